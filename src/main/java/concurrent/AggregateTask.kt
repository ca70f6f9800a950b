/*
 * Joins several ResultFutures into one, completing with their values in input order, or cancelling
 * if any value is a CancelledState.
 */
package concurrent

import app.tasks.DispatchTask
import collect.ImmutableStringList
import collect.Packet
import futures.CancelledState

class AggregateTask(inputs: Packet) : ResultFuture() {
    private var remaining = inputs.size

    init {
        for (input in inputs) (input as ResultFuture).addListener(DispatchTask(7, this, inputs))
    }

    fun process(inputs: Packet) {
        synchronized(this) {
            // Only the call that brings the count to zero goes on; with three inputs, the first
            // two calls return early.
            if (--remaining > 0) return
        }
        val values = inputs.map { (it as ResultFuture).value }
        if (values.any { it is CancelledState }) cancel(false) else complete(ImmutableStringList.copyOf(values))
    }
}
