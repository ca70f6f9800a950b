/*
 * Keeps running work by WorkId; stopWork removes the runner under the lock, interrupts it outside
 * the lock, and returns false if the id is absent.
 */
package work

import model.WorkId

class WorkProcessor {
    val lock = Any()
    val listeners = mutableListOf<ExecutionListener>()
    val running = mutableMapOf<WorkId, WorkRunner>()

    fun stopWork(token: StartToken, reason: Int): Boolean {
        val runner = synchronized(lock) { running.remove(token.id) } ?: return false
        runner.interrupt(reason)
        return true
    }
}
