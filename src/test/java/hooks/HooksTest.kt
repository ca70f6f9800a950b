/*
 * Robolectric tests for DispatchTask hooks. One checks that a BackDispatcher is registered only
 * once the activity is created. The others check how DownloadWorker instances get their executor
 * and n from a callback handle stored in preferences.
 */
package hooks

import activity.BackDispatcher
import androidx.fragment.app.FragmentActivity
import app.tasks.DispatchTask
import io.flutter.view.FlutterCallbackInformation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import vn.hunghd.flutterdownloader.DownloadWorker

@RunWith(RobolectricTestRunner::class)
class HooksTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Overrides the back dispatcher with one that just records the callbacks, so the test can
     * inspect and invoke them.
     */
    class BackActivity : FragmentActivity() {
        val callbacks = mutableListOf<OnBackInvokedCallback>()

        override fun getOnBackInvokedDispatcher() = object : OnBackInvokedDispatcher {
            override fun registerOnBackInvokedCallback(priority: Int, callback: OnBackInvokedCallback) {
                callbacks.add(callback)
            }

            override fun unregisterOnBackInvokedCallback(callback: OnBackInvokedCallback) {
                callbacks.remove(callback)
            }
        }
    }

    @Before
    fun resetEngine() {
        // Resets DownloadWorker.G before each test, so one test's value does not leak into the
        // next.
        DownloadWorker.G = null
    }

    @Test
    fun backDispatcherIsHookedWhenTheActivityIsCreated() {
        val controller = Robolectric.buildActivity(BackActivity::class.java)
        var backs = 0
        DispatchTask(22, controller.get(), BackDispatcher { backs++ }).run()
        // Running the task before create registers nothing; after create, exactly one callback
        // exists, and invoking it runs the fallback once.
        assertTrue(controller.get().callbacks.isEmpty())
        controller.create()
        controller.get().callbacks.single().onBackInvoked()
        assertEquals(1, backs)
    }

    @Test
    fun downloadEngineStartsOnceAndEachWorkerGetsItsChannel() {
        // Seeds preferences with handle 7 and maps 7 to callback information through
        // FlutterCallbackInformation.callbacks.
        context.getSharedPreferences("vn.hunghd.downloader.pref", 0).edit().putLong("callback_dispatcher_handle_key", 7L).commit()
        val info = FlutterCallbackInformation("callbackDispatcher", "", "main.dart")
        FlutterCallbackInformation.callbacks[7L] = info
        val first = DownloadWorker(context)
        // These arguments are queued before the task with context runs; the final assertion
        // expects only the later list in executor.sent.
        DispatchTask(24, first, arrayListOf(1)).run()
        DispatchTask(23, first, context).run()
        // The executor must be running the registered callback with the flutter_assets bundle
        // path.
        val executor = DownloadWorker.G!!.getDartExecutor()
        assertSame(info, executor.runningCallback!!.callback)
        assertEquals("flutter_assets", executor.runningCallback!!.pathToBundle)
        assertEquals("vn.hunghd/downloader_background", first.n!!.name)
        assertSame(first, first.n!!.handler)
        val second = DownloadWorker(context)
        DispatchTask(23, second, context).run()
        // A second worker shares the first worker's executor but gets a distinct n.
        assertSame(executor, second.n!!.executor)
        assertNotSame(first.n, second.n)
        DispatchTask(24, first, arrayListOf("id", 2, 50)).run()
        assertEquals(listOf("" to arrayListOf("id", 2, 50)), executor.sent.map { it.method to it.arguments })
    }

    @Test
    fun unknownCallbackHandleBindsNothing() {
        val worker = DownloadWorker(context)
        DispatchTask(23, worker, context).run()
        // With no stored handle, the worker logs the fatal lookup message and leaves n null.
        assertEquals("Fatal: failed to find callback", ShadowLog.getLogs().last().msg)
        assertNull(worker.n)
    }
}
