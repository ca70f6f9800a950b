/*
 * IOException raised on malformed input; create simply forwards the message and cause to the
 * constructor.
 */
package common

import java.io.IOException

class ParserException(message: String?, cause: Throwable?) : IOException(message, cause) {
    companion object {
        fun create(message: String?, cause: Throwable?) = ParserException(message, cause)
    }
}
