/*
 * Bundles many unrelated posted actions into one Runnable. The constructor records an integer
 * kind, a target and an argument, and run() casts the target and argument to the types that kind
 * expects before performing the action. The kinds cover codec flush completion, work-scheduling
 * callbacks, media source updates and metrics forwarding, RTSP message handling, image
 * compression, Flutter channel setup and crash-reporting hooks. An instance holds no state beyond
 * its three fields, so any shared state lives in the target objects, and several of those are
 * locked while their fields change. The caller must pair each kind with matching target and
 * argument types, because a mismatch only surfaces as a cast failure when run() executes.
 */
package app.tasks

import media.PlaybackController
import media.RtspRequest

import collect.TrackList
import collect.Packet
import collect.ExtractorConstants
import collect.ResponseBuilder
import collect.ImmutableStringList

import concurrent.ResultFuture
import concurrent.AggregateTask

import rtsp.RtpInfoParser
import rtsp.SdpParser
import rtsp.RtspMessages
import rtsp.SessionTiming
import rtsp.RtspConnection
import rtsp.HeaderMap
import rtsp.KeepAliveTask
import rtsp.MessageWriter

import android.content.Context
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.net.Uri

import androidx.fragment.app.FragmentActivity
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.audio.AudioManagerCompat
import androidx.media3.common.util.ConditionVariable
import androidx.media3.exoplayer.analytics.MediaMetricsListener
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView
import androidx.work.impl.workers.ConstraintTrackingWorker

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.webviewflutter.JavaScriptChannel
import io.flutter.view.FlutterCallbackInformation
import io.sentry.Breadcrumb
import io.sentry.ILogger
import io.sentry.android.core.internal.util.SentryFrameMetricsCollector
import io.sentry.android.ndk.NdkScopeObserver
import io.sentry.android.replay.ScreenshotRecorder
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode
import io.sentry.protocol.User

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Locale

import common.ParserException
import errors.PlaybackFailure
import text.LineJoiner
import util.Checks
import util.MediaUtil
import support.MessageBuilder

import work.WorkProcessor
import work.WorkRunner
import work.StartToken
import model.WorkId
import model.MessageHandler
import futures.SettableResult
import futures.CancelledState
import scheduling.WorkTimer
import trackers.StateTracker
import constraints.StateListener
import workutils.ForegroundTask
import worker.RetryResult
import discovery.DiscoveryHandler
import extractor.SeekIndex
import extractor.UnseekableIndex
import exif.ExifReader
import handlers.FormatRegistry
import log.PluginLog
import config.CompressSettings
import compress.CompressTask
import activity.BackDispatcher
import observers.BackObserver
import engine.EngineInjector

import vn.hunghd.flutterdownloader.DownloadWorker

/**
 * Runnable that performs one of several posted actions, chosen by [kind], on [target] with [argument].
 */
class DispatchTask(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : Runnable {

    /**
     * Each branch casts target and argument with unchecked casts, so a wrong pairing throws
     * ClassCastException here rather than at construction. Any kind not matched by 0 through 28,
     * including negative values, falls into the final else branch.
     */
    override fun run() {
        when (kind) {
            // Completes one posted flush on a codec callback. The counter lets several flushes be
            // queued, and only the run that brings it to exactly zero does the work. For example,
            // two posted flushes set pendingFlushes to 2: the first run lowers it to 1 and
            // returns, and the second lowers it to 0, then flushes and restarts.
            0 -> run {
                val callback = target as CodecCallback
                val mediaCodec = argument as MediaCodec?
                synchronized(callback.lock) {
                    // A callback that is already shut down ignores the flush without touching the
                    // counter.
                    if (callback.shutDown) return@synchronized
                    callback.pendingFlushes--
                    if (callback.pendingFlushes > 0) return@synchronized
                    // A negative count means more completions ran than flushes were posted. That
                    // case is recorded as a pending IllegalStateException instead of being thrown
                    // on this thread.
                    if (callback.pendingFlushes < 0) {
                        val exception = IllegalStateException()
                        // The lock is already held here, and this re-entry on the same monitor
                        // succeeds because JVM monitors are reentrant.
                        synchronized(callback.lock) {
                            callback.pendingException = exception
                        }
                        return@synchronized
                    }
                    // The callback's own state is flushed before the codec is started again, so
                    // restarting happens only after the callback is reset.
                    callback.flush()
                    if (mediaCodec != null) {
                        try {
                            mediaCodec.start()
                        } catch (e: IllegalStateException) {
                            synchronized(callback.lock) {
                                callback.pendingException = e
                            }
                        } catch (e: Exception) {
                            val exception = IllegalStateException(e)
                            synchronized(callback.lock) {
                                callback.pendingException = exception
                            }
                        }
                    }
                }
            }
            1 -> run {
                val processor = target as WorkProcessor
                val workId = argument as WorkId
                // Every registered listener is told, under the processor's lock, that the work
                // item finished with a false flag. Holding the lock keeps the listener list from
                // changing mid-iteration.
                synchronized(processor.lock) {
                    for (listener in processor.listeners) {
                        listener.onExecuted(workId, false)
                    }
                }
            }
            2 -> run {
                val runner = target as WorkRunner
                val taskFuture = argument as ResultFuture
                // Propagates cancellation only. When the runner's result future is in the
                // cancelled state, the task's future is cancelled with interruption; otherwise
                // nothing happens.
                if (runner.resultFuture.value is CancelledState) {
                    taskFuture.cancel(true)
                }
            }
            3 -> run {
                val timer = target as WorkTimer
                val token = argument as StartToken
                timer.launcher.stopWork(token, 3)
            }
            4 -> run {
                // Each listener receives tracker.currentState, which is read again for every
                // listener rather than once before the loop.
                val listeners = target as MutableList<StateListener>
                val tracker = argument as StateTracker
                val iterator = listeners.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    next.onStateChanged(tracker.currentState)
                }
            }
            // Applies a freshly extracted seek index to the playback controller and reports the
            // resulting source info once.
            5 -> run {
                val playbackController = target as PlaybackController
                val seekIndex = argument as SeekIndex
                // The real seek index is used only when there is no stream metadata. Otherwise an
                // unseekable index built with the same sentinel duration value stands in.
                playbackController.seekMap = if (playbackController.streamMetadata == null) seekIndex else UnseekableIndex(-9223372036854775807L)
                playbackController.durationUs = seekIndex.getDurationUs()
                // Live means both an unknown length (-1) and a duration equal to the sentinel. A
                // stream with a known length, or with any real duration, is treated as not live.
                playbackController.isLive = playbackController.length == -1L && seekIndex.getDurationUs() == -9223372036854775807L
                playbackController.dataType = if (!playbackController.isLive) 1 else 7
                playbackController.listener.onSourceInfoRefreshed(playbackController.durationUs, seekIndex.isSeekable(), playbackController.isLive)
                // Preparation is finished on the first update only, and later index updates just
                // refresh the source info.
                if (!playbackController.prepared) {
                    playbackController.finishPrepare()
                }
            }
            6 -> run {
                val foregroundTask = target as ForegroundTask
                val resultFuture = argument as SettableResult
                // Either mirrors the foreground task's cancellation into the result, or chains the
                // result to the worker's requested result future.
                if (foregroundTask.future.value is CancelledState) {
                    resultFuture.cancel(true)
                } else {
                    resultFuture.setFuture(foregroundTask.worker.requestResult())
                }
            }
            7 -> run {
                val aggregateTask = target as AggregateTask
                aggregateTask.process(argument as Packet)
            }
            8 -> run {
                val worker = target as ConstraintTrackingWorker
                val resultFuture = argument as ResultFuture
                // Synchronizes on worker.k. When worker.l is true, a RetryResult is set directly
                // on worker.m; otherwise m is chained to the given future.
                synchronized(worker.k) {
                    if (worker.l) {
                        worker.m.set(RetryResult())
                    } else {
                        worker.m.setFuture(resultFuture)
                    }
                }
            }
            9 -> run {
                val discoveryHandler = target as DiscoveryHandler
                val uri = argument as Uri
                // The pending flag is cleared before load is called, so it is already false during
                // the load.
                discoveryHandler.pending = false
                discoveryHandler.load(uri)
            }
            // Handles one complete RTSP message, given as a list of lines. A first line that
            // matches the status-line pattern is treated as a response to one of this client's
            // requests, and anything else must be a request line from the server.
            10 -> {
                val messageHandler = target as MessageHandler
                val messageLines = argument as ImmutableStringList
                val noExtraHeaders = ExtractorConstants.empty
                val connection = messageHandler.owner as RtspConnection
                val sender = connection.messageSender
                val pendingRequests = connection.pendingRequests
                val statusMatcher = RtspMessages.statusLinePattern.matcher(messageLines[0] as CharSequence)
                if (statusMatcher.matches()) {
                    // Response to a request sent by this client
                    val responseStatus = Integer.parseInt(statusMatcher.toMatchResult().group(1)!!)
                    // The first empty line separates headers from body. The check requires that it
                    // exists and is not the first line, because indexOf returns -1 when it is
                    // missing.
                    val endIndex = messageLines.indexOf("")
                    Checks.checkArgument(endIndex > 0)
                    val headerLines = messageLines.subList(1, endIndex)
                    val headerBuilder = MessageBuilder(23)
                    headerBuilder.addLines(headerLines)
                    val headerMap = HeaderMap(headerBuilder)
                    val bodyJoiner = LineJoiner(RtspMessages.lineSeparator)
                    // The body is every line after the separator, rejoined with the protocol line
                    // separator. It can be empty when the separator is the last line.
                    val responseBody = bodyJoiner.join(messageLines.subList(endIndex + 1, messageLines.size))
                    // A missing CSeq header fails here with a NullPointerException, and a
                    // non-numeric value fails with NumberFormatException. Neither is a
                    // ParserException, so neither reaches the error dispatch below.
                    val cseq = headerMap.value("CSeq")!!.toInt()
                    val sessionListener = connection.sessionListener
                    val pending = pendingRequests[cseq]
                    // A response whose CSeq matches no pending request is dropped without further
                    // effect. A matched request is removed so that a repeated response is ignored.
                    if (pending != null) {
                        pendingRequests.remove(cseq)
                        val requestMethod = pending.method
                        try {
                            if (responseStatus != 200) {
                                if (responseStatus != 401) {
                                    // On a redirect the connection state is reset to 0 unless it
                                    // is -1. The request is then re-sent as kind 2 to the new
                                    // location, with user info moved out of the URI into userInfo.
                                    if (responseStatus == 301 || responseStatus == 302) {
                                        if (connection.state != -1) {
                                            connection.state = 0
                                        }
                                        val headerValue = headerMap.value("Location")
                                        if (headerValue == null) {
                                            sessionListener.reportError("Redirection without new location.", null)
                                            return
                                        }
                                        val parsedUri = Uri.parse(headerValue)
                                        connection.uri = RtspMessages.stripUserInfo(parsedUri)
                                        connection.userInfo = RtspMessages.parseUserInfo(parsedUri)
                                        sender.send(sender.buildRequest(2, connection.sessionId, noExtraHeaders, connection.uri))
                                        return
                                    }
                                } else if (connection.userInfo != null && !connection.authRetried) {
                                    val authValues = headerMap.headers.get(HeaderMap.formatName("WWW-Authenticate"))
                                    if (authValues.isEmpty()) {
                                        throw ParserException.create("Missing WWW-Authenticate header in a 401 response.", null)
                                    }
                                    // Use the first offered scheme of kind 2, else the last one
                                    var index = 0
                                    while (index < authValues.size) {
                                        val authInfo = RtspMessages.parseAuthenticate(authValues[index] as String)
                                        connection.authInfo = authInfo
                                        if (authInfo.scheme == 2) {
                                            break
                                        }
                                        index++
                                    }
                                    sender.retry()
                                    connection.authRetried = true
                                    return
                                }
                                // Every unhandled failure status becomes a PlaybackFailure named
                                // after the method and status. For example, a 404 on a request
                                // whose method name is DESCRIBE produces "DESCRIBE 404".
                                val methodName = RtspMessages.methodName(requestMethod)
                                RtspConnection.dispatchError(connection, PlaybackFailure("$methodName $responseStatus"))
                            } else {
                                when (requestMethod) {
                                    // Successful responses to these methods need no further
                                    // processing.
                                    1, 3, 7, 8, 9, 11, 12 -> {
                                    }
                                    2 -> {
                                        val parsedSessionDescription = SdpParser.parse(responseBody)
                                        // The session timing defaults when the description has no
                                        // range attribute. An unparsable range is reported as an
                                        // SDP format error instead of being dispatched as a
                                        // playback failure.
                                        var timing = SessionTiming.defaultTiming
                                        val rangeString = parsedSessionDescription.attributes["range"]
                                        if (rangeString != null) {
                                            try {
                                                timing = SessionTiming.parse(rangeString)
                                            } catch (e: ParserException) {
                                                sessionListener.reportError("SDP format error.", e)
                                                return
                                            }
                                        }
                                        val trackList = RtspConnection.buildTracks(parsedSessionDescription, connection.uri)
                                        // A description with no usable track is reported as an
                                        // error. Only a non-empty track list marks the connection
                                        // as described.
                                        if (trackList.isEmpty()) {
                                            sessionListener.reportError("No playable track.", null)
                                        } else {
                                            sessionListener.reportSessionInfo(timing, trackList)
                                            connection.described = true
                                        }
                                    }
                                    4 -> {
                                        val publicMethods = ImmutableStringList.copyOf(RtspMessages.parsePublicHeader(headerMap.value("Public")))
                                        // Once a keep-alive task exists, the session is already
                                        // playing, so an options response sends nothing further.
                                        if (connection.keepAlive != null) {
                                            return
                                        }
                                        // An empty Public list still leads to the describe request
                                        // being sent; only a non-empty list can cause the
                                        // unsupported error.
                                        if (!publicMethods.isEmpty() && !publicMethods.contains(2)) {
                                            sessionListener.reportError("DESCRIBE not supported.", null)
                                        } else {
                                            sender.send(sender.buildRequest(2, connection.sessionId, noExtraHeaders, connection.uri))
                                        }
                                    }
                                    5 -> {
                                        // Requires state 2 before this response and moves the
                                        // connection to state 1. A seek that was waiting on this
                                        // response is then started, converted from microseconds to
                                        // milliseconds.
                                        Checks.checkState(connection.state == 2)
                                        connection.state = 1
                                        connection.pausePending = false
                                        val pendingSeekUs = connection.pendingSeekUs
                                        // The sentinel value means no seek is pending; case 6
                                        // resets pendingSeekUs to it.
                                        if (pendingSeekUs != -9223372036854775807L) {
                                            connection.startPlayback(MediaUtil.usToMs(pendingSeekUs))
                                        }
                                    }
                                    6 -> {
                                        val rangeHeader = headerMap.value("Range")
                                        // A missing Range header uses the default timing. A
                                        // malformed one throws ParserException, which the outer
                                        // catch turns into a playback failure.
                                        val playbackRange = if (rangeHeader == null) SessionTiming.defaultTiming else SessionTiming.parse(rangeHeader)
                                        var rtpInfo: TrackList
                                        try {
                                            val rtpInfoHeader = headerMap.value("RTP-Info")
                                            rtpInfo = if (rtpInfoHeader == null) {
                                                TrackList.empty
                                            } else {
                                                RtpInfoParser.parse(rtpInfoHeader, connection.uri)
                                            }
                                        } catch (e: ParserException) {
                                            rtpInfo = TrackList.empty
                                        }
                                        val trackTimings = ImmutableStringList.copyOf(rtpInfo)
                                        // Requires state 1 before this response and moves the
                                        // connection to state 2.
                                        Checks.checkState(connection.state == 1)
                                        connection.state = 2
                                        // The keep-alive task is created at most once per
                                        // connection and first fires 30000 ms after posting. The
                                        // started flag stops it from being posted twice.
                                        if (connection.keepAlive == null) {
                                            connection.keepAlive = KeepAliveTask(connection)
                                            val heartbeatTask = connection.keepAlive
                                            if (heartbeatTask != null && !heartbeatTask.started) {
                                                heartbeatTask.started = true
                                                heartbeatTask.handler.postDelayed(heartbeatTask, 30000L)
                                            }
                                        }
                                        // Any pending seek is consumed by this response. The
                                        // listener then receives the range start converted from
                                        // milliseconds to microseconds.
                                        connection.pendingSeekUs = -9223372036854775807L
                                        val playbackListener = connection.playbackListener
                                        val startUs = MediaUtil.msToUs(playbackRange.startMs)
                                        playbackListener.onPlaybackStarted(startUs, trackTimings)
                                    }
                                    10 -> {
                                        val sessionHeader = headerMap.value("Session")
                                        val transportHeader = headerMap.value("Transport")
                                        // Both Session and Transport headers are mandatory, and a
                                        // missing one raises a ParserException that ends up in the
                                        // error dispatch.
                                        if (sessionHeader != null && transportHeader != null) {
                                            val sessionMatcher = RtspMessages.sessionPattern.matcher(sessionHeader)
                                            if (!sessionMatcher.matches()) {
                                                throw ParserException.create(sessionHeader, null)
                                            }
                                            val nextSessionId = sessionMatcher.toMatchResult().group(1)!!
                                            // The optional timeout group is parsed only to
                                            // validate it, and its value is not kept. For example,
                                            // a session header whose timeout part is not a number
                                            // fails with a ParserException carrying the header
                                            // text.
                                            val timeoutGroup = sessionMatcher.toMatchResult().group(2)
                                            if (timeoutGroup != null) {
                                                try {
                                                    Integer.parseInt(timeoutGroup)
                                                } catch (e: NumberFormatException) {
                                                    throw ParserException.create(sessionHeader, e)
                                                }
                                            }
                                            // Any state except -1 is accepted. The connection then
                                            // moves to state 1, stores the new session id, and
                                            // continues its setup sequence.
                                            Checks.checkState(connection.state != -1)
                                            connection.state = 1
                                            connection.sessionId = nextSessionId
                                            connection.continueSetup()
                                        } else {
                                            throw ParserException.create("Missing mandatory session or transport header", null)
                                        }
                                    }
                                    else -> throw IllegalStateException()
                                }
                            }
                        } catch (e: ParserException) {
                            // ParserExceptions from any branch above are converted into playback
                            // failures. Exceptions of other types from the checks leave this
                            // method.
                            RtspConnection.dispatchError(connection, PlaybackFailure(e))
                        }
                    }
                } else {
                    // Request sent by the server; answered with 405 Method Not Allowed
                    val requestMatcher = RtspMessages.requestLinePattern.matcher(messageLines[0] as CharSequence)
                    // A line that is neither a status line nor a request line fails this argument
                    // check.
                    Checks.checkArgument(requestMatcher.matches())
                    val headerEnd = messageLines.indexOf("")
                    Checks.checkArgument(headerEnd > 0)
                    val requestHeaderLines = messageLines.subList(1, headerEnd)
                    val requestHeaderBuilder = MessageBuilder(23)
                    requestHeaderBuilder.addLines(requestHeaderLines)
                    val requestHeaderMap = HeaderMap(requestHeaderBuilder)
                    val requestBodyJoiner = LineJoiner(RtspMessages.lineSeparator)
                    // The request's headers and body are parsed in the same way as a response's.
                    // Only the CSeq is used to build the reply.
                    val requestBody = requestBodyJoiner.join(messageLines.subList(headerEnd + 1, messageLines.size))
                    val requestCseq = requestHeaderMap.value("CSeq")!!.toInt()
                    val client = sender.connection
                    // The reply headers carry the client's user agent, its current session id and
                    // the server's CSeq, so the server can match the reply to its request.
                    val responseHeaders = HeaderMap(MessageBuilder(client.userAgent, client.sessionId, requestCseq))
                    val rtspResponse = RtspRequest(0)
                    rtspResponse.status = 405
                    rtspResponse.headers = responseHeaders
                    rtspResponse.body = ""
                    val rtspResponseHeaderMap = rtspResponse.headers as HeaderMap
                    val responseStatus = rtspResponse.status
                    // The CSeq header must be present before the response is serialized.
                    Checks.checkArgument(rtspResponseHeaderMap.value("CSeq") != null)
                    val responseBuilder = ResponseBuilder(4)
                    // Only the listed status codes have a reason phrase, and any other status
                    // throws IllegalArgumentException. With the fixed 405 above, the status line
                    // becomes "RTSP/1.0 405 Method Not Allowed".
                    val reasonPhrase = when (responseStatus) {
                        200 -> "OK"
                        301 -> "Move Permanently"
                        302 -> "Move Temporarily"
                        400 -> "Bad Request"
                        401 -> "Unauthorized"
                        404 -> "Not Found"
                        405 -> "Method Not Allowed"
                        454 -> "Session Not Found"
                        455 -> "Method Not Valid In This State"
                        456 -> "Header Field Not Valid"
                        457 -> "Invalid Range"
                        461 -> "Unsupported Transport"
                        500 -> "Internal Server Error"
                        505 -> "RTSP Version Not Supported"
                        else -> throw IllegalArgumentException()
                    }
                    responseBuilder.add("RTSP/1.0 $responseStatus $reasonPhrase")
                    val headerValues = rtspResponseHeaderMap.headers
                    // A header with several values produces one "name: value" line per value.
                    // Locale.US keeps the formatting independent of the device locale.
                    val headerKeys = headerValues.backingMap.keySet().unmodifiableIterator()
                    while (headerKeys.hasNext()) {
                        val headerKey = headerKeys.next() as String
                        val values = headerValues.get(headerKey)
                        values.forEach {
                            responseBuilder.add(String.format(Locale.US, "%s: %s", headerKey, it))
                        }
                    }
                    // The empty line ends the headers and is followed by the empty body before the
                    // message is sent.
                    responseBuilder.add("")
                    responseBuilder.add(rtspResponse.body as String)
                    client.messageChannel.send(responseBuilder.build())

                    // The client's next outgoing CSeq is raised above any CSeq the server has
                    // used, so later requests never reuse or fall below it. For example, with
                    // nextCseq 5 and a server CSeq of 9, the next request goes out as 10.
                    sender.nextCseq = Math.max(sender.nextCseq, requestCseq + 1)
                }
            }
            11 -> run {
                val writer = target as MessageWriter
                val bytes = argument as ByteArray
                try {
                    // A failed write is handed to the writer's failure handler instead of
                    // propagating out of run().
                    writer.output.write(bytes)
                } catch (e: Exception) {
                    writer.onFailure(e)
                }
            }
            12 -> run {
                val basePlayer = target as SimpleBasePlayer
                val playbackInfoUpdateFuture = argument as ResultFuture
                // Passes the player and the update future to a static helper of SimpleBasePlayer.
                SimpleBasePlayer.d(basePlayer, playbackInfoUpdateFuture)
            }
            13 -> run {
                AudioManagerCompat.a(target as Context, argument as ConditionVariable)
            }
            14 -> run {
                val metricsListener = target as MediaMetricsListener
                val trackChangeEvent = argument as TrackChangeEvent
                MediaMetricsListener.d(metricsListener, trackChangeEvent)
            }
            15 -> run {
                val metricsListener = target as MediaMetricsListener
                val networkEvent = argument as NetworkEvent
                MediaMetricsListener.c(metricsListener, networkEvent)
            }
            16 -> run {
                val metricsListener = target as MediaMetricsListener
                val playbackErrorEvent = argument as PlaybackErrorEvent
                MediaMetricsListener.a(metricsListener, playbackErrorEvent)
            }
            17 -> run {
                val metricsListener = target as MediaMetricsListener
                val playbackMetrics = argument as PlaybackMetrics
                MediaMetricsListener.b(metricsListener, playbackMetrics)
            }
            18 -> run {
                val metricsListener = target as MediaMetricsListener
                val playbackStateEvent = argument as PlaybackStateEvent
                MediaMetricsListener.e(metricsListener, playbackStateEvent)
            }
            19 -> run {
                val glSurfaceView = target as SphericalGLSurfaceView
                val surfaceTexture = argument as SurfaceTexture
                SphericalGLSurfaceView.b(glSurfaceView, surfaceTexture)
            }
            20 -> run {
                // Compresses image bytes for a method-channel call and replies with the result.
                // The call's arguments must be a list of nine values in this order: image bytes,
                // minimum width, minimum height, quality, extra rotation, auto-rotate flag, format
                // index, keep-EXIF flag and retry count.
                val compressTask = target as CompressTask
                val context = argument as Context
                val call = compressTask.call
                val args = call.arguments as List<*>
                val imageData = args[0] as ByteArray
                val minWidth = args[1] as Int
                val minHeight = args[2] as Int
                val quality = args[3] as Int
                val rotate = args[4] as Int
                val autoRotate = args[5] as Boolean
                val formatType = args[6] as Int
                val keepExif = args[7] as Boolean
                val numberOfRetries = args[8] as Int
                var rotationDegrees = 0
                // When EXIF rotation cannot be read, the error is swallowed and the rotation stays
                // 0, so the image is handled as upright.
                if (autoRotate) {
                    try {
                        val inputStream = ByteArrayInputStream(imageData)
                        val exifReader = ExifReader(inputStream)
                        rotationDegrees = exifReader.rotationDegrees()
                    } catch (_: Exception) {
                    }
                }
                var targetWidth: Int
                var targetHeight: Int
                // A quarter turn swaps the target dimensions. For example, minWidth 1920 and
                // minHeight 1080 with EXIF rotation 90 give targetWidth 1080 and targetHeight
                // 1920.
                if (rotationDegrees == 90 || rotationDegrees == 270) {
                    targetWidth = minHeight
                    targetHeight = minWidth
                } else {
                    targetWidth = minWidth
                    targetHeight = minHeight
                }
                // An unknown format index replies with null instead of throwing.
                val formatter = FormatRegistry.formats[formatType]
                if (formatter == null) {
                    PluginLog.info("No support format.")
                    compressTask.reply(null)
                } else {
                    // The requested rotation and the EXIF rotation are added together. For
                    // example, rotate 90 with EXIF 90 passes 180 to the formatter.
                    val totalRotation = rotate + rotationDegrees
                    val outputStream = ByteArrayOutputStream()
                    try {
                        formatter.handle(context, imageData, outputStream, targetWidth, targetHeight, quality, totalRotation, keepExif, numberOfRetries)
                        val result = outputStream.toByteArray()
                        compressTask.reply(result)
                    } catch (exception: Exception) {
                        if (CompressSettings.showLog) {
                            exception.printStackTrace()
                        }
                        compressTask.reply(null)
                    } finally {
                        outputStream.close()
                    }
                }
            }
            21 -> run {
                // A null result is skipped, so no reply is sent.
                val result = target as MethodChannel.Result?
                result?.success(argument)
            }
            22 -> run {
                val activity = target as FragmentActivity
                val dispatcher = argument as BackDispatcher
                // Attaches a BackObserver built with kind 1 to the activity's lifecycle.
                activity.getLifecycle().addObserver(
                    BackObserver(1, dispatcher, activity)
                )
            }
            23 -> {
                val downloadWorker: DownloadWorker = target as DownloadWorker
                val ctx: Context = argument as Context
                // Under the lock on DownloadWorker.E, a new FlutterEngine is assigned to the
                // static field G only while G is null. Later runs therefore reuse the existing
                // engine and skip the callback lookup.
                synchronized(DownloadWorker.E) {
                    if (DownloadWorker.G == null) {
                        val pref: SharedPreferences = ctx.getSharedPreferences("vn.hunghd.downloader.pref", 0)
                        // The callback handle is read from shared preferences and resolved before
                        // any Dart code runs.
                        val callbackHandle: Long = pref.getLong("callback_dispatcher_handle_key", 0L)
                        DownloadWorker.G = FlutterEngine(downloadWorker.f, null, false)
                        val callbackInfo: FlutterCallbackInformation? = FlutterCallbackInformation.lookupCallbackInformation(callbackHandle)
                        // When no callback information is found, downloadWorker.u is called, G is
                        // reset to null and the method returns before a channel is created. The
                        // next run then tries again with a fresh engine.
                        if (callbackInfo == null) {
                            downloadWorker.u("Fatal: failed to find callback")
                            DownloadWorker.G = null
                            return
                        }
                        val injector: EngineInjector = EngineInjector.instance()
                        val appBundlePath: String = injector.flutterLoader.findAppBundlePath()
                        val assets: AssetManager = downloadWorker.f.getAssets()
                        val engine = DownloadWorker.G
                        if (engine != null) {
                            // Starts the looked-up Dart callback on the new engine, using the app
                            // bundle path and the assets from downloadWorker.f.
                            engine.getDartExecutor()?.executeDartCallback(DartExecutor.DartCallback(assets, appBundlePath, callbackInfo))
                        }
                    }
                }
                // A new channel on G's executor is created on every run and stored in
                // downloadWorker.n. The worker itself handles incoming calls on it.
                val channel = MethodChannel(DownloadWorker.G!!.getDartExecutor(), "vn.hunghd/downloader_background")
                downloadWorker.n = channel
                channel.setMethodCallHandler(downloadWorker)
                return
            }
            24 -> run {
                val downloadWorker = target as DownloadWorker
                val dataList = argument as ArrayList<*>
                // Nothing is sent while downloadWorker.n is still null, which is the case until a
                // kind-23 run has stored a channel.
                val channel = downloadWorker.n
                if (channel != null) {
                    channel.invokeMethod("", dataList)
                }
            }
            25 -> run {
                val channel = target as JavaScriptChannel
                val message = argument as String
                JavaScriptChannel.a(channel, message)
            }
            26 -> run {
                SentryFrameMetricsCollector.a(target as SentryFrameMetricsCollector, argument as ILogger)
            }
            27 -> run {
                val ndkScopeObserver = target as NdkScopeObserver
                val breadcrumb = argument as Breadcrumb
                NdkScopeObserver.d(ndkScopeObserver, breadcrumb)
            }
            28 -> run {
                val ndkScopeObserver = target as NdkScopeObserver
                val user = argument as User
                NdkScopeObserver.a(ndkScopeObserver, user)
            }
            else -> run {
                val screenshotRecorder = target as ScreenshotRecorder
                val viewHierarchyNode = argument as ViewHierarchyNode
                ScreenshotRecorder.b(screenshotRecorder, viewHierarchyNode)
            }
        }
    }

    /**
     * Builds a kind-11 task, so run() writes the given bytes through the writer and routes any
     * failure to its failure handler.
     */
    constructor(writer: MessageWriter, bytes: ByteArray, list: List<*>) : this(
        kind = 11,
        target = writer,
        argument = bytes
    )
}
