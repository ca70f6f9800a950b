/*
 * Robolectric walkthrough that sends OPTIONS into a byte buffer, feeds a canned reply through a
 * DispatchTask and prints the next message written. It then compresses a 640x480 JPEG toward
 * 320x240 and prints the size change.
 */
package example

import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import app.tasks.DispatchTask
import collect.ExtractorConstants
import collect.ImmutableStringList
import compress.CompressTask
import errors.PlaybackFailure
import io.flutter.plugin.common.MethodCall
import model.MessageHandler
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import rtsp.RtspConnection
import rtsp.SessionTiming
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DispatchTaskExample {
    @Test
    fun run() {
        val output = ByteArrayOutputStream()
        // One object serves as both session and playback listener and prints any error.
        val listener = object : RtspConnection.SessionListener, RtspConnection.PlaybackListener {
            override fun reportError(message: String, cause: Throwable?) = println("RTSP error: $message")
            override fun reportSessionInfo(timing: SessionTiming, tracks: ImmutableStringList) = Unit
            override fun onPlaybackStarted(startUs: Long, trackTimings: ImmutableStringList) = Unit
            override fun onPlaybackError(failure: PlaybackFailure) = println("Playback error: ${failure.message}")
        }
        val connection = RtspConnection(Uri.parse("rtsp://camera.example/live"), "example", listener, listener, output)
        val sender = connection.messageSender
        // Method 4 is OPTIONS, and this first request gets CSeq 0, the same value the canned reply
        // carries.
        sender.send(sender.buildRequest(4, null, ExtractorConstants.empty, connection.uri))
        val reply = listOf("RTSP/1.0 200 OK", "CSeq: 0", "Public: OPTIONS, DESCRIBE, SETUP, PLAY", "", "")
        DispatchTask(10, MessageHandler(connection), ImmutableStringList(reply)).run()
        // Writes run on the RtspSender handler thread, so its Looper is idled before output is
        // read.
        shadowOf(connection.messageChannel.handler.looper).idle()
        // Each message ends with a blank CRLF line, so splitting on a double CRLF puts the second
        // message written at index 1.
        println("Sent after the OPTIONS reply:\n" + output.toString().split("\r\n\r\n")[1])

        val image = ByteArrayOutputStream()
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, image)
        val call = MethodCall("compressWithList", listOf(image.toByteArray(), 320, 240, 80, 0, false, 0, false, 1))
        val task = CompressTask(call) { println("Compressed ${image.size()} bytes of JPEG to ${(it as ByteArray).size} bytes") }
        DispatchTask(20, task, RuntimeEnvironment.getApplication()).run()
        // The compression reply is posted to the main Looper and is printed only once that Looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
