/*
 * Reads a URI's contents as text with a blocking URL read, then reports either the text or the
 * IOException to its listener, never both.
 */
package discovery

import android.net.Uri
import java.io.IOException
import java.net.URL

class DiscoveryHandler(val listener: Listener) {
    @Volatile
    var pending = false

    fun load(uri: Uri) {
        val text = try {
            URL(uri.toString()).readText()
        } catch (e: IOException) {
            listener.onLoadError(e)
            return
        }
        listener.onLoaded(text)
    }

    interface Listener {
        fun onLoaded(text: String)

        fun onLoadError(error: IOException)
    }
}
