// Stand-in for Flutter's FlutterCallbackInformation: handles are looked up in a map instead of the Dart VM.
package io.flutter.view

class FlutterCallbackInformation(val callbackName: String, val callbackClassName: String, val callbackLibraryPath: String) {
    companion object {
        val callbacks = mutableMapOf<Long, FlutterCallbackInformation>()

        fun lookupCallbackInformation(handle: Long) = callbacks[handle]
    }
}
