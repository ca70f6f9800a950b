/*
 * Wraps a WorkId for start and stop calls; ExecutionListener reports an executed WorkId along with
 * a reschedule flag.
 */
package work

import model.WorkId

class StartToken(val id: WorkId)

fun interface ExecutionListener {
    fun onExecuted(id: WorkId, needsReschedule: Boolean)
}
