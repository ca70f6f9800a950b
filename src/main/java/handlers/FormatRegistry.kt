/*
 * Maps format codes to handlers; code 2 has no entry, so a lookup for it returns null.
 */
package handlers

import android.graphics.Bitmap
import format.FormatHandler

object FormatRegistry {
    val formats = mapOf(
        0 to FormatHandler(Bitmap.CompressFormat.JPEG),
        1 to FormatHandler(Bitmap.CompressFormat.PNG),
        3 to FormatHandler(Bitmap.CompressFormat.WEBP)
    )
}
