/*
 * Builds numbered RTSP requests and writes them out. buildRequest takes the next CSeq and adds an
 * Authorization header when both credentials and a challenge exist. send files the request in
 * pendingRequests under its CSeq, then serializes it. retry rebuilds the last request with the
 * current session and a fresh CSeq.
 */
package rtsp

import android.net.Uri
import collect.ResponseBuilder
import support.MessageBuilder

class MessageSender(val connection: RtspConnection) {
    var nextCseq = 0
    private var lastRequest: PendingRequest? = null

    fun buildRequest(method: Int, sessionId: String?, extraHeaders: Map<String, String>, uri: Uri): PendingRequest {
        val builder = MessageBuilder(connection.userAgent, sessionId, nextCseq++)
        val authInfo = connection.authInfo
        val userInfo = connection.userInfo
        if (authInfo != null && userInfo != null) {
            builder.add("Authorization", authInfo.authorization(userInfo, uri, method))
        }
        extraHeaders.forEach { (name, value) -> builder.add(name, value) }
        return PendingRequest(method, uri, extraHeaders, HeaderMap(builder))
    }

    fun send(request: PendingRequest) {
        connection.pendingRequests[request.headers.value("CSeq")!!.toInt()] = request
        lastRequest = request
        // The request line comes first, then one line per header value, then two empty strings,
        // which the CRLF join turns into the blank line ending the message.
        val lines = ResponseBuilder(8).add("${RtspMessages.methodName(request.method)} ${request.uri} RTSP/1.0")
        request.headers.headers.backingMap.forEach { (name, values) -> values.forEach { lines.add("$name: $it") } }
        connection.messageChannel.send(lines.add("").add("").build())
    }

    fun retry() {
        val request = checkNotNull(lastRequest)
        send(buildRequest(request.method, connection.sessionId, request.extraHeaders, request.uri))
    }
}

class PendingRequest(val method: Int, val uri: Uri, val extraHeaders: Map<String, String>, val headers: HeaderMap)
