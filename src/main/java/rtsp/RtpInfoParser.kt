/*
 * Parses an RTP-Info header into one TrackTiming per comma-separated entry, reading each entry's
 * url, seq and rtptime fields and resolving the url against the request URI.
 */
package rtsp

import android.net.Uri
import collect.TrackList
import common.ParserException

class TrackTiming(val uri: Uri, val sequence: Int?, val rtpTimestamp: Long?)

object RtpInfoParser {
    fun parse(header: String, uri: Uri) = TrackList.copyOf(header.split(",").map { entry ->
        var url: Uri? = null
        var sequence: Int? = null
        var rtpTimestamp: Long? = null
        for (field in entry.split(";")) {
            // A field without '=' gets an empty value, so a bare 'seq' fails the number parse and
            // becomes a ParserException.
            val value = field.substringAfter('=', "").trim()
            try {
                when (field.substringBefore('=').trim()) {
                    "url" -> url = RtspMessages.resolve(uri, value)
                    "seq" -> sequence = value.toInt()
                    "rtptime" -> rtpTimestamp = value.toLong()
                    else -> throw ParserException.create("Invalid RTP-Info field: $field", null)
                }
            } catch (e: NumberFormatException) {
                throw ParserException.create("Invalid RTP-Info field: $field", e)
            }
        }
        // seq and rtptime may be absent, but an entry without a url is rejected;
        // 'url=trackID=1;seq=45' gives url trackID=1, seq 45 and no timestamp.
        TrackTiming(url ?: throw ParserException.create("Missing url in RTP-Info: $entry", null), sequence, rtpTimestamp)
    })
}
