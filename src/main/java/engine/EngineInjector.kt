/*
 * Process-wide singleton holding one FlutterLoader, reachable only through instance().
 */
package engine

import io.flutter.embedding.engine.loader.FlutterLoader

class EngineInjector private constructor() {
    val flutterLoader = FlutterLoader()

    companion object {
        private val shared = EngineInjector()

        fun instance() = shared
    }
}
