// Stand-in for Flutter's FlutterLoader: only the bundle path.
package io.flutter.embedding.engine.loader

class FlutterLoader {
    fun findAppBundlePath() = "flutter_assets"
}
