/*
 * Base for work whose subclasses supply their result as a ResultFuture.
 */
package worker

import concurrent.ResultFuture

abstract class Worker {
    abstract fun requestResult(): ResultFuture
}

class RetryResult
