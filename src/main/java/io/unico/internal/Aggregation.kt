package io.unico.internal

/**
 * How a tracked metric's history turns into its score. Cumulative kinds fold every reading so far,
 * windowed kinds only the last TrackedMetric.window readings (FrameEvaluation picks the slice).
 */
internal enum class Aggregation(private val function: (FloatArray) -> Float) {
    CUMULATIVE_FIRST(Sum),
    CUMULATIVE_SECOND(WeightedMean),
    WINDOWED_FIRST(Sum),
    WINDOWED_SECOND(WeightedMean),
    WINDOWED_THIRD(SumIfTenElements);

    fun function(): (FloatArray) -> Float = function
}
