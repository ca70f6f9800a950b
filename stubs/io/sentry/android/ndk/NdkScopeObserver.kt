// Stand-in for Sentry's NDK scope observer: keeps what it would hand to the native scope.
package io.sentry.android.ndk

import io.sentry.Breadcrumb
import io.sentry.protocol.User

class NdkScopeObserver {
    val breadcrumbs = mutableListOf<Breadcrumb>()
    var user: User? = null

    companion object {
        fun d(observer: NdkScopeObserver, breadcrumb: Breadcrumb) {
            observer.breadcrumbs.add(breadcrumb)
        }

        fun a(observer: NdkScopeObserver, user: User) {
            observer.user = user
        }
    }
}
