/*
 * Holds one RTSP session's state and drives it through its MessageSender. continueSetup sends a
 * SETUP for each queued track, each on its own interleaved channel pair, and sends PLAY once the
 * queue is empty. Writer failures go to the session listener until described is set, and to the
 * playback listener afterwards.
 */
package rtsp

import android.net.Uri
import collect.ImmutableStringList
import errors.PlaybackFailure
import java.io.OutputStream
import java.util.Locale

class RtspConnection(
    uri: Uri,
    val userAgent: String,
    val sessionListener: SessionListener,
    val playbackListener: PlaybackListener,
    output: OutputStream
) {
    /**
     * Credentials are stripped so requests carry a clean URI, while userInfo is parsed from the
     * original constructor argument.
     */
    var uri: Uri = RtspMessages.stripUserInfo(uri)
    var userInfo = RtspMessages.parseUserInfo(uri)
    var authInfo: AuthInfo? = null
    var authRetried = false
    var state = -1
    var sessionId: String? = null
    var described = false
    var keepAlive: KeepAliveTask? = null
    var pendingSeekUs = -9223372036854775807L
    var pausePending = false
    val pendingRequests = mutableMapOf<Int, PendingRequest>()
    val pendingSetups = ArrayDeque<Uri>()
    val messageChannel = MessageWriter(output) { dispatchError(this, PlaybackFailure(it)) }
    val messageSender = MessageSender(this)
    private var setupCount = 0

    fun startPlayback(offsetMs: Long) {
        // Locale.US keeps the decimal point a dot; 1500 ms gives 'npt=1.500-'.
        val range = String.format(Locale.US, "npt=%.3f-", offsetMs / 1000.0)
        messageSender.send(messageSender.buildRequest(6, sessionId, mapOf("Range" to range), uri))
    }

    fun continueSetup() {
        val track = pendingSetups.removeFirstOrNull() ?: return startPlayback(0)
        if (state == -1) state = 0
        // Each track takes the next even channel and the odd one after it: the first SETUP uses
        // 0-1, the second 2-3.
        val channel = 2 * setupCount++
        val transport = "RTP/AVP/TCP;unicast;interleaved=$channel-${channel + 1}"
        messageSender.send(messageSender.buildRequest(10, sessionId, mapOf("Transport" to transport), track))
    }

    interface SessionListener {
        fun reportError(message: String, cause: Throwable?)

        fun reportSessionInfo(timing: SessionTiming, tracks: ImmutableStringList)
    }

    interface PlaybackListener {
        fun onPlaybackStarted(startUs: Long, trackTimings: ImmutableStringList)

        fun onPlaybackError(failure: PlaybackFailure)
    }

    companion object {
        fun dispatchError(connection: RtspConnection, failure: PlaybackFailure) {
            if (connection.described) {
                connection.playbackListener.onPlaybackError(failure)
            } else {
                connection.sessionListener.reportError(failure.message.orEmpty(), failure)
            }
        }

        /**
         * Only audio and video sections with a control attribute yield track URIs, which are
         * resolved against the session URI.
         */
        fun buildTracks(sdp: SessionDescription, uri: Uri) = ImmutableStringList.copyOf(
            sdp.media.filter { it.type == "audio" || it.type == "video" }
                .mapNotNull { it.attributes["control"] }
                .map { RtspMessages.resolve(uri, it) }
        )
    }
}
