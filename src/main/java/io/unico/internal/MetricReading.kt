package io.unico.internal

/** One metric as read from a frame (or an image model's output): a value, or nothing when the frame gave none. */
internal sealed class MetricReading : ModelOutput {
    class Value(private val value: Float) : MetricReading() {
        fun value(): Float = value
    }

    object Missing : MetricReading()
}
