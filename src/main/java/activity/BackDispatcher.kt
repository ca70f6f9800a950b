/*
 * Routes platform back invocations to an optional fallback action, which runs on every back event
 * once a dispatcher is registered.
 */
package activity

import android.window.OnBackInvokedDispatcher

class BackDispatcher(private val fallback: Runnable?) {
    fun setOnBackInvokedDispatcher(invoker: OnBackInvokedDispatcher) {
        invoker.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) { onBackPressed() }
    }

    fun onBackPressed() {
        fallback?.run()
    }
}
