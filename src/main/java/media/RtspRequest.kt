/*
 * Mutable holder for a request kind and its status, headers and body.
 */
package media

class RtspRequest(val kind: Int) {
    var status = 0
    var headers: Any? = null
    var body: Any? = null
}
