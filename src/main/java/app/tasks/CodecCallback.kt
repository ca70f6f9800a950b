/*
 * Collects MediaCodec's asynchronous callbacks into queues of free input and output buffer indices
 * plus the latest codec error, guarded by one shared lock so another thread can poll them.
 */
package app.tasks

import android.media.MediaCodec
import android.media.MediaFormat

class CodecCallback : MediaCodec.Callback() {
    val lock = Any()
    var shutDown = false
    var pendingFlushes = 0L
    /**
     * Holds only the most recent error, because each onError replaces the earlier one.
     */
    var pendingException: IllegalStateException? = null
    val availableInputs = ArrayDeque<Int>()
    val availableOutputs = ArrayDeque<Int>()

    override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
        synchronized(lock) { availableInputs.addLast(index) }
    }

    override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
        synchronized(lock) { availableOutputs.addLast(index) }
    }

    override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
        synchronized(lock) { pendingException = e }
    }

    /**
     * Format changes are ignored; only buffer indices and errors are recorded.
     */
    override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
    }

    fun flush() {
        availableInputs.clear()
        availableOutputs.clear()
    }
}
