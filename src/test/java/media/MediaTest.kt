package media

import android.media.MediaCodec
import android.media.MediaFormat
import android.net.Uri
import app.tasks.CodecCallback
import app.tasks.DispatchTask
import discovery.DiscoveryHandler
import extractor.SeekIndex
import extractor.UnseekableIndex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    @Test
    fun lastPendingFlushClearsQueuesAndRestartsCodec() {
        val codec = MediaCodec.createByCodecName("any")
        codec.configure(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), null, null, 0)
        val callback = CodecCallback()
        callback.onInputBufferAvailable(codec, 1)
        callback.onOutputBufferAvailable(codec, 2, MediaCodec.BufferInfo())
        callback.pendingFlushes = 2
        DispatchTask(0, callback, codec).run()
        assertEquals(listOf(1), callback.availableInputs.toList())
        assertEquals(-1, codec.dequeueInputBuffer(0))
        DispatchTask(0, callback, codec).run()
        assertTrue(callback.availableInputs.isEmpty() && callback.availableOutputs.isEmpty())
        assertNull(callback.pendingException)
        assertEquals(0, codec.dequeueInputBuffer(0))
        DispatchTask(0, callback, codec).run()
        assertTrue(callback.pendingException is IllegalStateException)
    }

    @Test
    fun seekMapArrivesOnceForProgressivePlayback() {
        val reports = mutableListOf<Any>()
        val listener = object : PlaybackController.Listener {
            override fun onSourceInfoRefreshed(durationUs: Long, isSeekable: Boolean, isLive: Boolean) {
                reports.add(listOf(durationUs, isSeekable, isLive))
            }

            override fun onPrepared(controller: PlaybackController) {
                reports.add("prepared")
            }
        }
        val index = object : SeekIndex {
            override fun getDurationUs() = -9223372036854775807L

            override fun isSeekable() = true
        }
        val live = PlaybackController(listener, -1L, null)
        DispatchTask(5, live, index).run()
        DispatchTask(5, live, index).run()
        assertSame(index, live.seekMap)
        assertEquals(7, live.dataType)
        assertEquals(listOf(listOf(-9223372036854775807L, true, true), "prepared", listOf(-9223372036854775807L, true, true)), reports)
        val withMetadata = PlaybackController(listener, 100L, "metadata")
        DispatchTask(5, withMetadata, UnseekableIndex(5000L)).run()
        assertFalse(withMetadata.seekMap!!.isSeekable() || withMetadata.isLive)
        assertEquals(5000L, withMetadata.durationUs)
    }

    @Test
    fun delayedPlaylistLoadHandsOverTextOrError() {
        val loaded = mutableListOf<Any>()
        val handler = DiscoveryHandler(object : DiscoveryHandler.Listener {
            override fun onLoaded(text: String) {
                loaded.add(text)
            }

            override fun onLoadError(error: IOException) {
                loaded.add(error)
            }
        })
        handler.pending = true
        val file = File.createTempFile("playlist", ".m3u8").apply { writeText("#EXTM3U") }
        DispatchTask(9, handler, Uri.fromFile(file)).run()
        assertFalse(handler.pending)
        file.delete()
        DispatchTask(9, handler, Uri.fromFile(file)).run()
        assertEquals("#EXTM3U", loaded[0])
        assertTrue(loaded[1] is FileNotFoundException)
    }
}
