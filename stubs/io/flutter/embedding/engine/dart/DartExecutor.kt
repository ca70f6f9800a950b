// Stand-in for Flutter's DartExecutor: keeps the callback it was asked to run and the calls sent to Dart.
package io.flutter.embedding.engine.dart

import android.content.res.AssetManager
import io.flutter.plugin.common.MethodCall
import io.flutter.view.FlutterCallbackInformation

class DartExecutor {
    var runningCallback: DartCallback? = null
    val sent = mutableListOf<MethodCall>()

    fun executeDartCallback(callback: DartCallback) {
        runningCallback = callback
    }

    class DartCallback(val assets: AssetManager, val pathToBundle: String, val callback: FlutterCallbackInformation)
}
