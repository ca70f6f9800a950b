// Stand-in for Sentry's replay ScreenshotRecorder: collects the bounds to mask instead of drawing them.
package io.sentry.android.replay

import android.graphics.Rect
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode

class ScreenshotRecorder {
    val masked = mutableListOf<Rect>()

    companion object {
        fun b(recorder: ScreenshotRecorder, node: ViewHierarchyNode) {
            if (node.shouldMask) recorder.masked.add(Rect(node.x, node.y, node.x + node.width, node.y + node.height))
        }
    }
}
