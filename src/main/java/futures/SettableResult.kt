/*
 * A ResultFuture completed by hand with set, or with another future's value once that future
 * finishes.
 */
package futures

import concurrent.ResultFuture

class SettableResult : ResultFuture() {
    fun set(result: Any?) = complete(result)

    fun setFuture(other: ResultFuture) {
        other.addListener { complete(other.value) }
    }
}

class CancelledState(val mayInterruptIfRunning: Boolean)
