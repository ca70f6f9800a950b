/*
 * Freezes a MessageBuilder's headers into a read-only multimap and looks names up against a fixed
 * list of canonical spellings.
 */
package rtsp

import collect.ImmutableMap
import collect.ImmutableStringList
import collect.ListMultimap
import support.MessageBuilder

class HeaderMap(builder: MessageBuilder) {
    val headers = ListMultimap(ImmutableMap(builder.entries.mapValues { ImmutableStringList.copyOf(it.value) }))

    /**
     * When a header repeats, the last value is returned.
     */
    fun value(name: String) = headers.get(formatName(name)).lastOrNull() as String?

    companion object {
        private val names = listOf(
            "CSeq", "Session", "Transport", "Range", "RTP-Info", "Public",
            "Location", "WWW-Authenticate", "Authorization", "User-Agent"
        )

        // Unknown names come back unchanged, so 'cseq' finds 'CSeq', but a custom header must
        // match case exactly.
        fun formatName(name: String) = names.firstOrNull { it.equals(name, ignoreCase = true) } ?: name
    }
}
