/*
 * Tracks the preparation state of a media source; finishPrepare marks it prepared and notifies the
 * listener only after a seek map has been set, and otherwise does nothing.
 */
package media

import extractor.SeekIndex

class PlaybackController(val listener: Listener, val length: Long, val streamMetadata: Any?) {
    var seekMap: SeekIndex? = null
    var durationUs = -9223372036854775807L
    var isLive = false
    var dataType = 1
    var prepared = false

    fun finishPrepare() {
        if (seekMap == null) return
        prepared = true
        listener.onPrepared(this)
    }

    interface Listener {
        fun onSourceInfoRefreshed(durationUs: Long, isSeekable: Boolean, isLive: Boolean)

        fun onPrepared(controller: PlaybackController)
    }
}
