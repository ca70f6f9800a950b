// Stand-in for androidx.fragment's FragmentActivity: an Activity with a small lifecycle registry.
package androidx.fragment.app

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

open class FragmentActivity : Activity() {
    private val registry = Registry()

    fun getLifecycle() = registry

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registry.create()
    }

    class Registry : Lifecycle(), LifecycleOwner {
        private val observers = mutableListOf<LifecycleEventObserver>()
        override var currentState = State.INITIALIZED
        override val lifecycle: Lifecycle get() = this

        override fun addObserver(observer: LifecycleObserver) {
            observers.add(observer as LifecycleEventObserver)
            if (currentState.isAtLeast(State.CREATED)) observer.onStateChanged(this, Event.ON_CREATE)
        }

        override fun removeObserver(observer: LifecycleObserver) {
            observers.remove(observer)
        }

        fun create() {
            currentState = State.CREATED
            observers.toList().forEach { it.onStateChanged(this, Event.ON_CREATE) }
        }
    }
}
