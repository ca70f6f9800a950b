// Stand-in for media3's SphericalGLSurfaceView: no GL view, only the surface it hands to the player.
package androidx.media3.exoplayer.video.spherical

import android.graphics.SurfaceTexture
import android.view.Surface

class SphericalGLSurfaceView {
    var surface: Surface? = null
    var surfaceTexture: SurfaceTexture? = null

    companion object {
        fun b(view: SphericalGLSurfaceView, texture: SurfaceTexture) {
            view.surface?.release()
            view.surfaceTexture = texture
            view.surface = Surface(texture)
        }
    }
}
