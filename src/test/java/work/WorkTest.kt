package work

import app.tasks.DispatchTask
import androidx.work.impl.workers.ConstraintTrackingWorker
import collect.Packet
import concurrent.AggregateTask
import constraints.StateListener
import futures.CancelledState
import futures.SettableResult
import model.WorkId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import scheduling.WorkTimer
import trackers.StateTracker
import worker.RetryResult
import worker.Worker
import workutils.ForegroundTask

class WorkTest {
    private val id = WorkId("spec", 1)

    @Test
    fun executedWorkTellsEveryListener() {
        val processor = WorkProcessor()
        val heard = mutableListOf<Pair<WorkId, Boolean>>()
        repeat(2) { processor.listeners.add(ExecutionListener { id, reschedule -> heard.add(id to reschedule) }) }
        DispatchTask(1, processor, id).run()
        assertEquals(listOf(id to false, id to false), heard)
    }

    @Test
    fun timedOutWorkIsStoppedAndItsCancellationReachesTheTaskFuture() {
        val processor = WorkProcessor()
        val runner = WorkRunner()
        processor.running[id] = runner
        DispatchTask(3, WorkTimer(processor), StartToken(id)).run()
        assertEquals(3, runner.stopReason)
        assertTrue(processor.running.isEmpty())
        assertFalse(processor.stopWork(StartToken(id), 3))
        val taskFuture = SettableResult()
        DispatchTask(2, runner, taskFuture).run()
        assertTrue(taskFuture.value is CancelledState)
        assertFalse(taskFuture.set("late"))
        val untouched = SettableResult()
        DispatchTask(2, WorkRunner(), untouched).run()
        assertNull(untouched.value)
    }

    @Test
    fun listenersReadTheTrackerStateAtCallTime() {
        val tracker = StateTracker()
        tracker.currentState = "a"
        val seen = mutableListOf<Any?>()
        val listeners = mutableListOf(StateListener { seen.add(it); tracker.currentState = "b" }, StateListener { seen.add(it) })
        DispatchTask(4, listeners, tracker).run()
        assertEquals(listOf("a", "b"), seen)
    }

    @Test
    fun foregroundStepFollowsTheWorkerOrCancels() {
        val worker = object : Worker() {
            val result = SettableResult()

            override fun requestResult() = result
        }
        val followed = SettableResult()
        DispatchTask(6, ForegroundTask(SettableResult(), worker), followed).run()
        assertNull(followed.value)
        worker.result.set("done")
        assertEquals("done", followed.value)
        val step = SettableResult()
        step.cancel(true)
        val cancelled = SettableResult()
        DispatchTask(6, ForegroundTask(step, worker), cancelled).run()
        assertTrue(cancelled.value is CancelledState)
    }

    @Test
    fun aggregateCompletesOnItsLastInputInOrder() {
        val inputs = List(3) { SettableResult() }
        val aggregate = AggregateTask(Packet(inputs))
        inputs[2].set("c")
        inputs[0].set("a")
        assertNull(aggregate.value)
        inputs[1].set("b")
        assertEquals(listOf("a", "b", "c"), (aggregate.value as List<*>).toList())
        val other = List(2) { SettableResult() }
        val cancelled = AggregateTask(Packet(other))
        other[0].cancel(false)
        other[1].set("x")
        assertTrue(cancelled.value is CancelledState)
    }

    @Test
    fun constraintWorkerRetriesWhenUnmetElseForwards() {
        val unmet = ConstraintTrackingWorker()
        unmet.l = true
        DispatchTask(8, unmet, SettableResult()).run()
        assertTrue(unmet.m.value is RetryResult)
        val met = ConstraintTrackingWorker()
        val delegate = SettableResult()
        DispatchTask(8, met, delegate).run()
        delegate.set("ok")
        assertEquals("ok", met.m.value)
    }
}
