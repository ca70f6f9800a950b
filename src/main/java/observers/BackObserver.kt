package observers

import activity.BackDispatcher
import androidx.fragment.app.L_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class BackObserver(val kind: Int, private val dispatcher: BackDispatcher, private val owner: L_2) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_CREATE) dispatcher.setOnBackInvokedDispatcher(owner.onBackInvokedDispatcher)
    }
}
