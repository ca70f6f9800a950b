/*
 * Lifecycle observer that registers the BackDispatcher with the activity's back-invoked dispatcher
 * on ON_CREATE, so back handling starts only after creation.
 */
package observers

import activity.BackDispatcher
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class BackObserver(val kind: Int, private val dispatcher: BackDispatcher, private val owner: FragmentActivity) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) dispatcher.setOnBackInvokedDispatcher(owner.onBackInvokedDispatcher)
    }
}
