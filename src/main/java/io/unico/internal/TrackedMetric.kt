package io.unico.internal

/**
 * A metric whose readings ActionDetector keeps: the key of its reading in a frame's readings, how
 * its history is aggregated and how many readings a windowed aggregation looks at.
 */
internal data class TrackedMetric(
    private val readingKey: String,
    private val aggregations: List<Aggregation> = emptyList(),
    private val window: Int = 1
) {
    fun readingKey(): String = readingKey

    fun aggregations(): List<Aggregation> = aggregations

    companion object {
        // Code (first + second) 0: the window size of the metric in args[0].
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            when (first + second) {
                0 -> (args[0] as TrackedMetric).window
                else -> throw IllegalArgumentException("unknown TrackedMetric dispatch code")
            }
    }
}
