// Stand-in for Sentry's Android frame metrics collector: only taking the Choreographer.
package io.sentry.android.core.internal.util

import android.view.Choreographer
import io.sentry.ILogger
import io.sentry.SentryLevel

class SentryFrameMetricsCollector {
    var choreographer: Choreographer? = null

    companion object {
        fun a(collector: SentryFrameMetricsCollector, logger: ILogger) {
            try {
                collector.choreographer = Choreographer.getInstance()
            } catch (e: Throwable) {
                logger.log(SentryLevel.ERROR, "Choreographer is not available.", e)
            }
        }
    }
}
