// Stand-in for Flutter's FlutterEngine: no Dart VM, only the executor that channels send through.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor

class FlutterEngine(val context: Context, val args: Array<String>?, val autoRegister: Boolean) {
    private val dartExecutor = DartExecutor()

    fun getDartExecutor() = dartExecutor
}
