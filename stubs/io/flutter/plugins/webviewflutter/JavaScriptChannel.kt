// Stand-in for the WebView plugin's JavaScriptChannel: hands a page's message to Dart.
package io.flutter.plugins.webviewflutter

import io.flutter.plugin.common.MethodChannel

class JavaScriptChannel(val channel: MethodChannel, val name: String) {
    companion object {
        fun a(channel: JavaScriptChannel, message: String) {
            channel.channel.invokeMethod(channel.name, message)
        }
    }
}
