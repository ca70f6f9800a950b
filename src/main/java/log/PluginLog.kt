/*
 * Writes info logs under one tag only while CompressSettings.showLog is on.
 */
package log

import android.util.Log
import config.CompressSettings

object PluginLog {
    fun info(message: String) {
        if (CompressSettings.showLog) Log.i("ImageCompress", message)
    }
}
