/*
 * Decodes an image, shrinks it toward minimum bounds, then rotates and re-encodes it in one
 * format. For JPEG it can also copy the EXIF tags, and on OutOfMemoryError it retries with a
 * larger sample size.
 */
package format

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream

class FormatHandler(val format: Bitmap.CompressFormat) {
    fun handle(
        context: Context, bytes: ByteArray, out: OutputStream, minWidth: Int, minHeight: Int,
        quality: Int, rotation: Int, keepExif: Boolean, retries: Int, sampleSize: Int = 1
    ) {
        val compressed = ByteArrayOutputStream()
        try {
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            val source = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options) ?: throw IOException("Not an image.")
            // Takes the larger ratio so both sides stay at or above their minimum, capped at 1 so
            // the image is never enlarged; a 400x200 source with bounds 100x50 gives 0.25, which
            // yields 100x50.
            val scale = minOf(1f, maxOf(minWidth.toFloat() / source.width, minHeight.toFloat() / source.height))
            val matrix = Matrix().apply {
                postScale(scale, scale)
                postRotate(rotation.toFloat())
            }
            Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true).compress(format, quality, compressed)
        } catch (e: OutOfMemoryError) {
            // Each retry doubles the sample size: with retries 2 the sizes go 1, 2, 4, and then
            // the error is rethrown.
            if (retries <= 0) throw e
            return handle(context, bytes, out, minWidth, minHeight, quality, rotation, keepExif, retries - 1, sampleSize * 2)
        }
        if (keepExif && format == Bitmap.CompressFormat.JPEG) {
            out.write(copyExif(context, bytes, compressed.toByteArray()))
        } else {
            compressed.writeTo(out)
        }
    }

    private fun copyExif(context: Context, source: ByteArray, target: ByteArray): ByteArray {
        // ExifInterface saves attributes to a file, so the encoded JPEG goes through a temp file
        // in the cache directory, which is deleted even on failure.
        val file = File.createTempFile("compress", ".jpg", context.cacheDir)
        try {
            file.writeBytes(target)
            val from = ExifInterface(ByteArrayInputStream(source))
            val to = ExifInterface(file.absolutePath)
            // Every public TAG_ constant is read through reflection, so any tag present in the
            // source is copied, including orientation.
            for (field in ExifInterface::class.java.fields) {
                if (!field.name.startsWith("TAG_")) continue
                val tag = field.get(null) as String
                from.getAttribute(tag)?.let { to.setAttribute(tag, it) }
            }
            to.saveAttributes()
            return file.readBytes()
        } finally {
            file.delete()
        }
    }
}
