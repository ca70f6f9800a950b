// Stand-in for media3's AudioManagerCompat: takes the AudioManager on a background thread.
package androidx.media3.common.audio

import android.content.Context
import android.media.AudioManager
import androidx.media3.common.util.ConditionVariable

object AudioManagerCompat {
    @Volatile
    var audioManager: AudioManager? = null

    fun a(context: Context, condition: ConditionVariable) {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        condition.open()
    }
}
