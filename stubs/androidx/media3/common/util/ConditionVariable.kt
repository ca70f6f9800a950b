// Stand-in for media3's ConditionVariable: a gate that blocks until opened.
package androidx.media3.common.util

class ConditionVariable {
    private val lock = Object()
    @Volatile
    var isOpen = false
        private set

    fun open() = synchronized(lock) {
        isOpen = true
        lock.notifyAll()
    }

    fun block() = synchronized(lock) {
        while (!isOpen) lock.wait()
    }
}
