/*
 * A minimal one-shot future: the first complete or cancel stores the value and runs the queued
 * listeners, and any listener added later runs at once on the caller's thread.
 */
package concurrent

import futures.CancelledState

open class ResultFuture {
    @Volatile
    var value: Any? = null
        private set
    private var done = false
    private val listeners = mutableListOf<Runnable>()

    fun addListener(listener: Runnable) {
        synchronized(listeners) {
            if (!done) {
                listeners.add(listener)
                return
            }
        }
        listener.run()
    }

    fun cancel(mayInterruptIfRunning: Boolean) = complete(CancelledState(mayInterruptIfRunning))

    protected fun complete(result: Any?): Boolean {
        synchronized(listeners) {
            // Later completions are ignored and return false, so the first value wins.
            if (done) return false
            done = true
            value = result
        }
        listeners.forEach { it.run() }
        listeners.clear()
        return true
    }
}
