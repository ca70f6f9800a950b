/*
 * Records the stop reason, then cancels the result future with interruption allowed.
 */
package work

import futures.SettableResult

class WorkRunner {
    val resultFuture = SettableResult()
    var stopReason = 0

    fun interrupt(reason: Int) {
        stopReason = reason
        resultFuture.cancel(true)
    }
}
