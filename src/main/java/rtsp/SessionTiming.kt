/*
 * Parses an npt Range header into start and end milliseconds.
 */
package rtsp

import common.ParserException

class SessionTiming(val startMs: Long, val endMs: Long) {
    companion object {
        val defaultTiming = SessionTiming(0, -9223372036854775807L)
        private val pattern = Regex("npt=(now|\\d+(?:\\.\\d*)?)-(\\d+(?:\\.\\d*)?)?")

        /**
         * 'now' starts at 0 and a missing end gets the same marker as defaultTiming; 'npt=1.5-10'
         * gives 1500 and 10000, and anything else throws ParserException.
         */
        fun parse(value: String): SessionTiming {
            val match = pattern.matchEntire(value) ?: throw ParserException.create("Invalid range: $value", null)
            val start = match.groupValues[1]
            val end = match.groups[2]?.value
            return SessionTiming(
                if (start == "now") 0 else toMs(start),
                if (end == null) -9223372036854775807L else toMs(end)
            )
        }

        /**
         * Any fraction of a millisecond is truncated.
         */
        private fun toMs(seconds: String) = (seconds.toDouble() * 1000).toLong()
    }
}
