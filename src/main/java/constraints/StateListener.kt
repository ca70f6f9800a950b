/*
 * Functional callback interface that receives an untyped state value on each change.
 */
package constraints

fun interface StateListener {
    fun onStateChanged(state: Any?)
}
