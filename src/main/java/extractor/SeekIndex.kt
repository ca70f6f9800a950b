/*
 * Describes a media duration and whether it can be seeked; UnseekableIndex reports a fixed
 * duration and is never seekable.
 */
package extractor

interface SeekIndex {
    fun getDurationUs(): Long

    fun isSeekable(): Boolean
}

class UnseekableIndex(private val durationUs: Long) : SeekIndex {
    override fun getDurationUs() = durationUs

    override fun isSeekable() = false
}
