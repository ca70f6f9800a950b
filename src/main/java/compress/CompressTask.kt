/*
 * Holds a method call and its result handle, and posts reply bytes to the main thread as a
 * DispatchTask.
 */
package compress

import android.os.Handler
import android.os.Looper
import app.tasks.DispatchTask
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class CompressTask(val call: MethodCall, val result: MethodChannel.Result?) {
    fun reply(bytes: ByteArray?) {
        Handler(Looper.getMainLooper()).post(DispatchTask(21, result, bytes))
    }
}
