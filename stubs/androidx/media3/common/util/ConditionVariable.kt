// Stand-in for media3's ConditionVariable: a gate that is opened once the audio manager is taken.
package androidx.media3.common.util

class ConditionVariable {
    @Volatile
    var isOpen = false
        private set

    fun open() {
        isOpen = true
    }
}
