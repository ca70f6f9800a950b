/*
 * Collects RTSP headers in insertion order as lists of values per name, with names normalized and
 * values trimmed.
 */
package support

import rtsp.HeaderMap
import util.Checks

class MessageBuilder(expectedSize: Int) {
    val entries = LinkedHashMap<String, MutableList<String>>(expectedSize)

    /**
     * Every request starts with CSeq and User-Agent, plus Session when one is given.
     */
    constructor(userAgent: String, sessionId: String?, cseq: Int) : this(4) {
        add("CSeq", cseq.toString())
        add("User-Agent", userAgent)
        if (sessionId != null) add("Session", sessionId)
    }

    fun add(name: String, value: String): MessageBuilder {
        entries.getOrPut(HeaderMap.formatName(name.trim())) { mutableListOf() }.add(value.trim())
        return this
    }

    fun addLines(lines: List<*>): MessageBuilder {
        for (line in lines) {
            // Splits at the first colon only, so a value such as a URL keeps its own colons, while
            // a line with no colon throws IllegalArgumentException.
            val parts = (line as String).split(":", limit = 2)
            Checks.checkArgument(parts.size == 2)
            add(parts[0], parts[1])
        }
        return this
    }
}
