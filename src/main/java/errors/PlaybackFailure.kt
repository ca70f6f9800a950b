/*
 * IOException for playback errors, built from either a message or a cause.
 */
package errors

import java.io.IOException

class PlaybackFailure : IOException {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}
