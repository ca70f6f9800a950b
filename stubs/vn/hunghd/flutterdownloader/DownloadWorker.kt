// Stand-in for the downloader plugin's background worker: the shared engine, its channel and its log.
package vn.hunghd.flutterdownloader

import android.content.Context
import android.util.Log
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class DownloadWorker(val f: Context) : MethodChannel.MethodCallHandler {
    var n: MethodChannel? = null

    fun u(message: String) {
        Log.d("DownloadWorker", message)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.success(null)
    }

    companion object {
        val E = Any()
        var G: FlutterEngine? = null
    }
}
