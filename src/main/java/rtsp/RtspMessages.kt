/*
 * RTSP text helpers: line patterns, mapping between method names and 1-based codes, credential
 * handling, WWW-Authenticate parsing and control URL resolution. AuthInfo builds Basic or Digest
 * Authorization values from a parsed challenge.
 */
package rtsp

import android.net.Uri
import common.ParserException
import java.security.MessageDigest
import java.util.Base64
import java.util.regex.Pattern

object RtspMessages {
    val statusLinePattern: Pattern = Pattern.compile("RTSP/1\\.0 (\\d+) (.+)")
    val requestLinePattern: Pattern = Pattern.compile("([A-Z_]+) (.*) RTSP/1\\.0")
    /**
     * 'abc123;timeout=60' gives the id abc123 in group 1 and 60 in group 2.
     */
    val sessionPattern: Pattern = Pattern.compile("([\\w$\\-_.+]+)(?:;\\s?timeout=(\\d+))?")
    const val lineSeparator = "\r\n"
    private val methods = listOf(
        "ANNOUNCE", "DESCRIBE", "GET_PARAMETER", "OPTIONS", "PAUSE", "PLAY",
        "PLAY_NOTIFY", "RECORD", "REDIRECT", "SETUP", "SET_PARAMETER", "TEARDOWN"
    )
    private val authParameter = Regex("(\\w+)=\"([^\"]*)\"")

    fun stripUserInfo(uri: Uri): Uri {
        val userInfo = uri.encodedUserInfo ?: return uri
        // Removes the user-info prefix and its '@' from the encoded authority, keeping host and
        // port.
        return uri.buildUpon().encodedAuthority(uri.encodedAuthority!!.removePrefix("$userInfo@")).build()
    }

    fun parseUserInfo(uri: Uri): UserInfo? {
        val parts = uri.userInfo?.split(":", limit = 2) ?: return null
        // With no ':' the password is empty; limit 2 keeps any further colons inside the password.
        return UserInfo(parts[0], parts.getOrElse(1) { "" })
    }

    fun parseAuthenticate(header: String): AuthInfo {
        val scheme = header.substringBefore(' ')
        // Collects every name="value" pair; realm is always required, Digest also needs nonce, and
        // opaque defaults to empty.
        val parameters = authParameter.findAll(header).associate { it.groupValues[1] to it.groupValues[2] }
        val realm = parameters["realm"]
        val nonce = parameters["nonce"]
        return when {
            realm == null -> throw ParserException.create("Invalid WWW-Authenticate header: $header", null)
            scheme.equals("Basic", ignoreCase = true) -> AuthInfo(1, realm, "", "")
            scheme.equals("Digest", ignoreCase = true) && nonce != null -> AuthInfo(2, realm, nonce, parameters["opaque"].orEmpty())
            else -> throw ParserException.create("Invalid WWW-Authenticate header: $header", null)
        }
    }

    /**
     * Codes are 1-based positions in methods, so 4 is OPTIONS, 6 is PLAY and 10 is SETUP, while
     * parseMethod returns 0 for an unknown name.
     */
    fun methodName(method: Int) = methods[method - 1]

    fun parseMethod(name: String) = methods.indexOf(name) + 1

    fun parsePublicHeader(value: String?) = value?.split(",")?.map { parseMethod(it.trim()) }.orEmpty()

    fun resolve(base: Uri, reference: String): Uri {
        if (reference == "*") return base
        val parsed = Uri.parse(reference)
        return if (parsed.scheme != null) parsed else base.buildUpon().appendEncodedPath(reference).build()
    }
}

class UserInfo(val username: String, val password: String)

class AuthInfo(val scheme: Int, val realm: String, val nonce: String, val opaque: String) {
    fun authorization(userInfo: UserInfo, uri: Uri, method: Int): String {
        if (scheme == 1) {
            return "Basic " + Base64.getEncoder().encodeToString("${userInfo.username}:${userInfo.password}".toByteArray())
        }
        // The Digest response hashes the hash of user, realm and password together with nonce and
        // the hash of method and URI, each written as 32 lowercase hex characters.
        val first = md5("${userInfo.username}:$realm:${userInfo.password}")
        val second = md5("${RtspMessages.methodName(method)}:$uri")
        val response = md5("$first:$nonce:$second")
        val opaquePart = if (opaque.isEmpty()) "" else ", opaque=\"$opaque\""
        return "Digest username=\"${userInfo.username}\", realm=\"$realm\", nonce=\"$nonce\", uri=\"$uri\", response=\"$response\"$opaquePart"
    }

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
