/*
 * Global switch for plugin logging, volatile so that a change is seen across threads.
 */
package config

object CompressSettings {
    @Volatile
    var showLog = false
}
