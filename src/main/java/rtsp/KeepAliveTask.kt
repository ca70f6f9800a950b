/*
 * Sends an OPTIONS request (method 4) on the connection's session every 30 seconds, rescheduling
 * itself on the Looper of the thread that created it, which must have one.
 */
package rtsp

import android.os.Handler
import android.os.Looper
import collect.ExtractorConstants

class KeepAliveTask(val connection: RtspConnection) : Runnable {
    var started = false
    val handler = Handler(Looper.myLooper()!!)

    override fun run() {
        val sender = connection.messageSender
        sender.send(sender.buildRequest(4, connection.sessionId, ExtractorConstants.empty, connection.uri))
        handler.postDelayed(this, 30000L)
    }
}
