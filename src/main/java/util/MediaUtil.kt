/*
 * Converts between micro- and milliseconds, passing one marker value through unscaled.
 */
package util

object MediaUtil {
    fun usToMs(timeUs: Long) = if (timeUs == -9223372036854775807L) timeUs else timeUs / 1000

    fun msToUs(timeMs: Long) = if (timeMs == -9223372036854775807L) timeMs else timeMs * 1000
}
