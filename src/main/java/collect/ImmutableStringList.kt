/*
 * Thin wrappers that expose lists, collections and maps through Kotlin delegation, plus a builder
 * that gathers lines and turns them into an ImmutableStringList.
 */
package collect

class ImmutableStringList(items: List<Any?>) : List<Any?> by items {
    companion object {
        val empty = ImmutableStringList(emptyList())

        /**
         * Copies the iterable into a new list, so later changes to the source do not show through.
         */
        fun copyOf(items: Iterable<*>) = ImmutableStringList(items.toList())
    }
}

typealias TrackList = ImmutableStringList

class Packet(items: Collection<Any?>) : Collection<Any?> by items {
    fun unmodifiableIterator(): Iterator<Any?> = iterator()
}

class ImmutableMap(map: Map<String, List<Any?>>) : Map<String, List<Any?>> by map {
    fun keySet() = Packet(keys)
}

class ListMultimap(val backingMap: ImmutableMap) {
    /**
     * A missing key yields an empty list rather than null.
     */
    fun get(key: String): List<Any?> = backingMap[key] ?: emptyList()
}

class ResponseBuilder(expectedSize: Int) {
    private val lines = ArrayList<Any?>(expectedSize)

    fun add(line: Any?): ResponseBuilder {
        lines.add(line)
        return this
    }

    /**
     * Builds from a copy of the lines, so lines added after build do not change an earlier result.
     */
    fun build() = ImmutableStringList(lines.toList())
}

object ExtractorConstants {
    val empty: Map<String, String> = emptyMap()
}
