/*
 * Parses SDP text into session attributes and media sections; lines other than m= and a= are
 * skipped.
 */
package rtsp

import common.ParserException

class MediaSection(val type: String, val port: String, val transport: String, val formats: List<String>) {
    val attributes = mutableMapOf<String, String>()
}

class SessionDescription {
    val attributes = mutableMapOf<String, String>()
    val media = mutableListOf<MediaSection>()
}

object SdpParser {
    fun parse(text: String): SessionDescription {
        val session = SessionDescription()
        var section: MediaSection? = null
        for (line in text.lines()) {
            if (line.isBlank()) continue
            // Every non-blank line must be a character followed by '=', or the whole parse fails.
            if (line.length < 2 || line[1] != '=') throw ParserException.create("Malformed SDP line: $line", null)
            // An a= flag without ':' is stored with an empty value, a repeated name keeps the last
            // value, and attributes before any m= line go to the session.
            val value = line.substring(2).trim()
            if (line[0] == 'm') {
                val parts = value.split(" ")
                if (parts.size < 4) throw ParserException.create("Malformed SDP media line: $line", null)
                // A media line needs a type, port, transport and at least one format, as in
                // 'm=video 0 RTP/AVP 96'.
                section = MediaSection(parts[0], parts[1], parts[2], parts.drop(3))
                session.media.add(section)
            } else if (line[0] == 'a') {
                (section?.attributes ?: session.attributes)[value.substringBefore(':')] = value.substringAfter(':', "")
            }
        }
        return session
    }
}
