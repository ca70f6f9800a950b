/*
 * Robolectric tests with native graphics. Each runs compression through a DispatchTask, idles the
 * main Looper so the posted reply arrives, and then checks the returned bytes for size, rotation,
 * format and EXIF handling.
 */
package compress

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.os.Looper
import app.tasks.DispatchTask
import config.CompressSettings
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CompressTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun jpeg(orientation: Int? = null): ByteArray {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out)
        if (orientation == null) return out.toByteArray()
        val file = File(context.cacheDir, "source.jpg").apply { writeBytes(out.toByteArray()) }
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, "$orientation") }.saveAttributes()
        return file.readBytes()
    }

    private fun compress(bytes: ByteArray, rotate: Int = 0, autoRotate: Boolean = false, format: Int = 0, keepExif: Boolean = false): ByteArray? {
        // The 'none' default makes a missing reply fail the ByteArray cast instead of passing as
        // null.
        var reply: Any? = "none"
        val call = MethodCall("compressWithList", listOf(bytes, 100, 50, 80, rotate, autoRotate, format, keepExif, 1))
        DispatchTask(20, CompressTask(call) { reply = it }, context).run()
        shadowOf(Looper.getMainLooper()).idle()
        return reply as ByteArray?
    }

    private fun size(bytes: ByteArray?) = BitmapFactory.decodeByteArray(bytes, 0, bytes!!.size).let { listOf(it.width, it.height) }

    @Test
    fun jpegIsScaledDownToTheBounds() {
        val reply = compress(jpeg())
        // Scaling 400x200 by max(100/400, 50/200) = 0.25 gives 100x50, and byte 1 being 0xD8
        // confirms the JPEG start marker.
        assertEquals(listOf(100, 50), size(reply))
        assertEquals(0xD8.toByte(), reply!![1])
    }

    @Test
    fun rotationSwapsTheBounds() {
        // With auto-rotate, the expected 100x200 is the source scaled by 0.5 and turned; an
        // explicit 90 degrees gives 100x50 turned to 50x100.
        assertEquals(listOf(100, 200), size(compress(jpeg(6), autoRotate = true)))
        assertEquals(listOf(50, 100), size(compress(jpeg(), rotate = 90)))
    }

    @Test
    fun pngAndKeptExif() {
        // A PNG file starts with one byte followed by the ASCII letters PNG, so bytes 1 to 3
        // identify the format.
        assertEquals("PNG", String(compress(jpeg(), format = 1)!!, 1, 3))
        val kept = File(context.cacheDir, "kept.jpg").apply { writeBytes(compress(jpeg(6), keepExif = true)!!) }
        assertEquals(6, ExifInterface(kept.path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0))
    }

    @Test
    fun unsupportedFormatOrNoImageRepliesNull() {
        CompressSettings.showLog = true
        // Format 2 is absent from FormatRegistry; the test expects a null reply, with the
        // unsupported-format message as the last log line.
        assertNull(compress(jpeg(), format = 2))
        assertEquals("No support format.", ShadowLog.getLogs().last().msg)
        CompressSettings.showLog = false
        assertNull(compress("no image".toByteArray()))
        DispatchTask(21, null, ByteArray(1)).run()
    }
}
