// Stand-in for media3's SimpleBasePlayer: only the set of pending state operations.
package androidx.media3.common

import concurrent.ResultFuture

class SimpleBasePlayer {
    val pendingOperations = mutableSetOf<ResultFuture>()

    companion object {
        fun d(player: SimpleBasePlayer, future: ResultFuture) {
            player.pendingOperations.remove(future)
        }
    }
}
