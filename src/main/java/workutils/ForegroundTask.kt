/*
 * Pairs a SettableResult with a Worker and carries no logic of its own.
 */
package workutils

import futures.SettableResult
import worker.Worker

class ForegroundTask(val future: SettableResult, val worker: Worker)
