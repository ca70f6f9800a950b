// Stand-in for WorkManager's ConstraintTrackingWorker: the lock, the unmet-constraints flag and the result.
package androidx.work.impl.workers

import concurrent.ResultFuture
import futures.SettableResult
import worker.Worker

class ConstraintTrackingWorker : Worker() {
    val k = Any()
    @Volatile
    var l = false
    val m = SettableResult()

    override fun requestResult(): ResultFuture = m
}
