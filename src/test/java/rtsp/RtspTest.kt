package rtsp

import android.net.Uri
import android.os.Looper
import app.tasks.DispatchTask
import collect.ExtractorConstants
import collect.ImmutableStringList
import common.ParserException
import errors.PlaybackFailure
import model.MessageHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.MessageBuilder
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RtspTest {
    private val output = ByteArrayOutputStream()
    private val errors = mutableListOf<String>()
    private val events = mutableListOf<Any?>()
    private val connection = RtspConnection(
        Uri.parse("rtsp://user:pass@host/stream"), "agent",
        object : RtspConnection.SessionListener {
            override fun reportError(message: String, cause: Throwable?) {
                errors.add(message)
            }

            override fun reportSessionInfo(timing: SessionTiming, tracks: ImmutableStringList) {
                events.add(timing)
                events.addAll(tracks)
            }
        },
        object : RtspConnection.PlaybackListener {
            override fun onPlaybackStarted(startUs: Long, trackTimings: ImmutableStringList) {
                events.add(startUs)
                events.addAll(trackTimings)
            }

            override fun onPlaybackError(failure: PlaybackFailure) {
                errors.add("playback: " + failure.message)
            }
        },
        output
    )

    private fun written(): String {
        shadowOf(connection.messageChannel.handler.looper).idle()
        return output.toString().also { output.reset() }
    }

    private fun request(method: Int) {
        val sender = connection.messageSender
        sender.send(sender.buildRequest(method, connection.sessionId, ExtractorConstants.empty, connection.uri))
        written()
    }

    private fun receive(vararg lines: String) {
        DispatchTask(10, MessageHandler(connection), ImmutableStringList(lines.toList())).run()
    }

    @Test
    fun optionsReplySendsDescribeWhenPublicAllowsIt() {
        request(4)
        receive("RTSP/1.0 200 OK", "CSeq: 0", "Public: OPTIONS, DESCRIBE", "", "")
        assertTrue(written().startsWith("DESCRIBE rtsp://host/stream RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: agent\r\n\r\n"))
        request(4)
        receive("RTSP/1.0 200 OK", "CSeq: 2", "Public: OPTIONS, PLAY", "", "")
        assertEquals(listOf("DESCRIBE not supported."), errors)
        assertEquals("", written())
    }

    @Test
    fun describeReplyReportsTimingAndTracks() {
        request(2)
        receive(
            "RTSP/1.0 200 OK", "CSeq: 0", "", "v=0", "a=range:npt=0-10.5", "m=video 0 RTP/AVP 96",
            "a=control:trackID=1", "m=audio 0 RTP/AVP 97", "a=control:rtsp://host/audio", "m=text 0 RTP/AVP 98", "a=control:t"
        )
        assertEquals(10500L, (events[0] as SessionTiming).endMs)
        assertEquals(listOf("rtsp://host/stream/trackID=1", "rtsp://host/audio"), events.drop(1).map { it.toString() })
        assertTrue(connection.described)
    }

    @Test
    fun badDescriptionsReachTheErrorListener() {
        for (body in listOf("m=application 0 RTP/AVP 96", "a=range:npt=later-", "not sdp")) {
            request(2)
            receive("RTSP/1.0 200 OK", "CSeq: ${connection.messageSender.nextCseq - 1}", "", body)
        }
        assertEquals("No playable track.", errors[0])
        assertEquals("SDP format error.", errors[1])
        assertTrue(errors[2].contains("not sdp"))
        assertEquals(false, connection.described)
    }

    @Test
    fun setupReplyStoresSessionAndSetsUpNextTrackThenPlays() {
        connection.pendingSetups.addAll(listOf(Uri.parse("rtsp://host/stream/a"), Uri.parse("rtsp://host/stream/b")))
        connection.continueSetup()
        assertTrue(written().contains("Transport: RTP/AVP/TCP;unicast;interleaved=0-1"))
        receive("RTSP/1.0 200 OK", "CSeq: 0", "Session: abc;timeout=60", "Transport: RTP/AVP/TCP", "", "")
        assertEquals("abc", connection.sessionId)
        val second = written()
        assertTrue(second.startsWith("SETUP rtsp://host/stream/b RTSP/1.0\r\n"))
        assertTrue(second.contains("Session: abc\r\nTransport: RTP/AVP/TCP;unicast;interleaved=2-3"))
        receive("RTSP/1.0 200 OK", "CSeq: 1", "Session: abc", "Transport: RTP/AVP/TCP", "", "")
        assertTrue(written().startsWith("PLAY rtsp://host/stream RTSP/1.0\r\nCSeq: 2\r\nUser-Agent: agent\r\nSession: abc\r\nRange: npt=0.000-"))
        request(10)
        receive("RTSP/1.0 200 OK", "CSeq: 3", "Session: a b", "Transport: RTP/AVP/TCP", "", "")
        assertTrue(errors.single().endsWith(": a b"))
    }

    @Test
    fun playReplyStartsPlaybackAndKeepsAlive() {
        connection.state = 1
        connection.sessionId = "abc"
        request(6)
        receive("RTSP/1.0 200 OK", "CSeq: 0", "Range: npt=5-", "RTP-Info: url=trackID=1;seq=10;rtptime=100", "", "")
        assertEquals(5000000L, events[0])
        val timing = events[1] as TrackTiming
        assertEquals(listOf("rtsp://host/stream/trackID=1", 10, 100L), listOf(timing.uri.toString(), timing.sequence, timing.rtpTimestamp))
        assertEquals(2, connection.state)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000))
        assertTrue(written().startsWith("OPTIONS rtsp://host/stream RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: agent\r\nSession: abc"))
        connection.state = 1
        request(6)
        receive("RTSP/1.0 200 OK", "CSeq: 2", "Range: npt=x", "", "")
        assertEquals(1, errors.size)
    }

    @Test
    fun pauseReplyPlaysFromPendingSeek() {
        connection.state = 2
        connection.pendingSeekUs = 3000000L
        request(5)
        receive("RTSP/1.0 200 OK", "CSeq: 0", "", "")
        assertEquals(1, connection.state)
        assertTrue(written().contains("Range: npt=3.000-"))
    }

    @Test
    fun unauthorizedIsRetriedOnceWithCredentials() {
        request(2)
        receive("RTSP/1.0 401 Unauthorized", "CSeq: 0", "WWW-Authenticate: Digest realm=\"r\", nonce=\"n\"", "", "")
        val retried = written()
        assertTrue(retried.startsWith("DESCRIBE rtsp://host/stream RTSP/1.0\r\nCSeq: 1\r\n"))
        assertTrue(retried.contains("Authorization: Digest username=\"user\", realm=\"r\", nonce=\"n\", uri=\"rtsp://host/stream\", response=\""))
        receive("RTSP/1.0 401 Unauthorized", "CSeq: 1", "WWW-Authenticate: Digest realm=\"r\", nonce=\"n\"", "", "")
        assertEquals(listOf("DESCRIBE 401"), errors)
    }

    @Test
    fun redirectAndErrorStatus() {
        request(2)
        receive("RTSP/1.0 302 Moved", "CSeq: 0", "Location: rtsp://other/live", "", "")
        assertTrue(written().startsWith("DESCRIBE rtsp://other/live RTSP/1.0\r\nCSeq: 1\r\n"))
        receive("RTSP/1.0 404 Not Found", "CSeq: 1", "", "")
        assertEquals(listOf("DESCRIBE 404"), errors)
    }

    @Test
    fun serverRequestIsAnswered405() {
        receive("GET_PARAMETER rtsp://host/stream RTSP/1.0", "CSeq: 9", "", "")
        assertEquals("RTSP/1.0 405 Method Not Allowed\r\nCSeq: 9\r\nUser-Agent: agent\r\n\r\n", written())
        assertEquals(10, connection.messageSender.nextCseq)
    }

    @Test
    fun malformedInputIsRejected() {
        val uri = Uri.parse("rtsp://host/stream")
        for (bad in listOf({ SessionTiming.parse("npt=abc") }, { RtpInfoParser.parse("seq=1", uri) },
            { RtpInfoParser.parse("url=a;seq=x", uri) }, { RtspMessages.parseAuthenticate("Bearer x") })) {
            assertTrue(runCatching(bad).exceptionOrNull() is ParserException)
        }
        assertTrue(runCatching { MessageBuilder(1).addLines(listOf("no colon")) }.exceptionOrNull() is IllegalArgumentException)
    }
}
