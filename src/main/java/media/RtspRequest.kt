package media

class RtspRequest(val kind: Int) {
    var number = 0
    var headers: Any? = null
    var payload: Any? = null
}
