// Stand-in for Sentry's replay view node: its bounds and whether it is masked.
package io.sentry.android.replay.viewhierarchy

class ViewHierarchyNode(val x: Int, val y: Int, val width: Int, val height: Int, val shouldMask: Boolean)
