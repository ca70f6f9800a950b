// Stand-in for Flutter's MethodChannel and MethodCall: calls go to the executor's sent list.
package io.flutter.plugin.common

import io.flutter.embedding.engine.dart.DartExecutor

class MethodChannel(val executor: DartExecutor, val name: String) {
    var handler: MethodCallHandler? = null

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        this.handler = handler
    }

    fun invokeMethod(method: String, arguments: Any?) {
        executor.sent.add(MethodCall(method, arguments))
    }

    fun interface Result {
        fun success(result: Any?)
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}

class MethodCall(val method: String, val arguments: Any?)
