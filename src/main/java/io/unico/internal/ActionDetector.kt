package io.unico.internal

import android.graphics.Bitmap
import io.unico.liveness.sdk.core.model.OzAction

/**
 * Decides, frame by frame, where one liveness action stands. It keeps the history of every tracked
 * metric (FrameEvaluation aggregates it into scores) and judges the scores with its rules: the
 * first rule of the evaluated mode whose test holds gives the outcome and the feedback.
 */
internal class ActionDetector(
    val action: OzAction,
    trackedMetrics: Collection<TrackedMetric>,
    private val rules: Map<EvaluationMode, List<Rule>>,
    /** How long the face may take to be placed, in milliseconds; null waits for ever. */
    private val positioningTimeout: Long? = null,
    /** How long the user has to perform the action, in milliseconds. */
    val actionDuration: Long = 5000L,
    /** Time that has to be left of the action for it to count as completed early. */
    val completionMargin: Long = 0L
) {
    enum class Phase { POSITIONING, ACTION, COMPLETED }

    enum class EvaluationMode { POSITION, QUALITY, ACTION }

    /** A test on one metric's score; when it holds, the frame gets [outcome] and [feedback]. */
    class Rule(
        val metric: TrackedMetric,
        val test: (Float) -> Boolean,
        val outcome: EvaluationOutcome,
        val feedback: DetectionFeedback? = null
    )

    val history: MutableMap<TrackedMetric, FloatArray> =
        trackedMetrics.associateWith { FloatArray(0) }.toMutableMap()

    private var positioningStart: Long = System.currentTimeMillis()

    /** When the action phase began, in milliseconds. */
    var actionStartTime: Long = 0L
        private set

    var phase: Phase = Phase.POSITIONING
        set(value) {
            if (value == Phase.ACTION && field != Phase.ACTION) {
                actionStartTime = System.currentTimeMillis()
            }
            field = value
        }

    private var capturedFrame: Bitmap? = null

    /** Feedback given so far, with the action it was given for (null while positioning). */
    val feedbackLog: MutableList<Pair<OzAction?, DetectionFeedback?>> = ArrayList()

    fun evaluate(
        mode: EvaluationMode,
        readings: Map<String, MetricReading>,
        scores: Map<TrackedMetric, Float>
    ): Pair<EvaluationOutcome?, DetectionFeedback?> {
        for (rule in rules[mode].orEmpty()) {
            val score = scores[rule.metric] ?: continue
            if (rule.test(score)) {
                return rule.outcome to rule.feedback
            }
        }
        return null to null
    }

    fun recordPositionFeedback(
        feedback: DetectionFeedback?,
        readings: Map<String, MetricReading>,
        scores: Map<TrackedMetric, Float>
    ) {
        feedbackLog.add(null to feedback)
    }

    fun recordActionFeedback(
        action: OzAction,
        feedback: DetectionFeedback?,
        readings: Map<String, MetricReading>,
        scores: Map<TrackedMetric, Float>
    ) {
        feedbackLog.add(action to feedback)
    }

    fun captureFrame(bitmap: Bitmap) {
        capturedFrame = bitmap
    }

    /** The frame kept by captureFrame, handed out once. */
    fun takeCapturedFrame(): Bitmap? {
        val frame = capturedFrame
        capturedFrame = null
        return frame
    }

    /** Starts over: positioning again, with empty histories and no kept frame. */
    fun reset() {
        history.keys.forEach { history[it] = FloatArray(0) }
        phase = Phase.POSITIONING
        positioningStart = System.currentTimeMillis()
        capturedFrame = null
    }

    companion object {
        // Code (first + second) 0: the positioning timeout (Long?); 4: when positioning began.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            val detector = args[0] as ActionDetector
            return when (first + second) {
                0 -> detector.positioningTimeout
                4 -> detector.positioningStart
                else -> throw IllegalArgumentException("unknown ActionDetector dispatch code")
            }
        }
    }
}
