package rtsp

import android.net.Uri
import collect.ResponseBuilder
import support.MessageBuilder

class MessageSender(val payload: RtspConnection) {
    var number = 0
    private var lastRequest: PendingRequest? = null

    fun buildRequest(method: Int, sessionId: String?, extraHeaders: Map<String, String>, uri: Uri): PendingRequest {
        val builder = MessageBuilder(payload.userAgent, sessionId, number++)
        val authInfo = payload.authInfo
        val userInfo = payload.userInfo
        if (authInfo != null && userInfo != null) {
            builder.add("Authorization", authInfo.authorization(userInfo, uri, method))
        }
        extraHeaders.forEach { (name, value) -> builder.add(name, value) }
        return PendingRequest(method, uri, extraHeaders, HeaderMap(builder))
    }

    fun send(request: PendingRequest) {
        payload.pendingRequests[request.headers.value("CSeq")!!.toInt()] = request
        lastRequest = request
        val lines = ResponseBuilder(8).add("${RtspMessages.methodName(request.method)} ${request.uri} RTSP/1.0")
        request.headers.headers.backingMap.forEach { (name, values) -> values.forEach { lines.add("$name: $it") } }
        payload.messageChannel.send(lines.add("").add("").build())
    }

    fun retry() {
        val request = checkNotNull(lastRequest)
        send(buildRequest(request.method, payload.sessionId, request.extraHeaders, request.uri))
    }
}

class PendingRequest(val method: Int, val uri: Uri, val extraHeaders: Map<String, String>, val headers: HeaderMap)
