/*
 * Precondition helpers that throw IllegalArgumentException or IllegalStateException, with no
 * message, when the condition is false.
 */
package util

object Checks {
    fun checkArgument(condition: Boolean) {
        if (!condition) throw IllegalArgumentException()
    }

    fun checkState(condition: Boolean) {
        if (!condition) throw IllegalStateException()
    }
}
