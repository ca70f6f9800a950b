/*
 * Holds one volatile current state, so other threads see the latest write.
 */
package trackers

class StateTracker {
    @Volatile
    var currentState: Any? = null
}
