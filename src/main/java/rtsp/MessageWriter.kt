/*
 * Joins message lines with the CRLF separator on the caller's thread and posts the bytes in a
 * DispatchTask to its own started 'RtspSender' handler thread.
 */
package rtsp

import android.os.Handler
import android.os.HandlerThread
import app.tasks.DispatchTask
import text.LineJoiner
import java.io.OutputStream

class MessageWriter(val output: OutputStream, val onFailure: (Exception) -> Unit) {
    val handler = Handler(HandlerThread("RtspSender").apply { start() }.looper)

    fun send(lines: List<*>) {
        val bytes = LineJoiner(RtspMessages.lineSeparator).join(lines).toByteArray()
        handler.post(DispatchTask(this, bytes, lines))
    }
}
