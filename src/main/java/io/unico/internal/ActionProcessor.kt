package io.unico.internal

import android.content.Context
import android.graphics.Bitmap
import android.util.Size
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.OzConfig
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull
import org.tensorflow.lite.support.image.TensorImage
import kotlinx.coroutines.runBlocking

/**
 * Runs one liveness action: every analysed frame goes through FrameEvaluation with the action's
 * ActionDetector, and the per-frame events come out of [detections] as the events the liveness
 * screen reacts to (FaceFitted, NotCentered, PhotoTaken, VideoRecorded, Timeout, ...).
 */
internal class ActionProcessor(
    val action: OzAction,
    private val detector: ActionDetector,
    private val modelVersion: String? = null,
    private val preferredSize: Size? = null,
    private val frameRelativeHeight: Float = 0.6f,
    private val imageModel: MultiOutputImageModel? = null
) : ConfigProvider {
    private val events = MutableSharedFlow<DetectionEvent>(extraBufferCapacity = 64)
    val detections: Flow<DetectionEvent> = events

    /** Where ConfigFlowCollector hands the events of the image pipeline (ConfigFlowContinuation). */
    val eventCollector: FlowCollector<DetectionEvent> get() = events

    /** Each image's readings as the image pipeline read them (ConfigMapEmitter emits them here). */
    private val readings = MutableSharedFlow<Map<String, MetricReading>>(extraBufferCapacity = 64)

    override fun configFlow(): Flow<Map<String, MetricReading>> = readings

    @Volatile
    private var released = false
    private var startTime = System.currentTimeMillis()
    private var previewFrameTime = 0L

    fun preferredSize(): Size? = preferredSize

    fun frameRelativeHeight(): Float = frameRelativeHeight

    fun modelVersion(): String? = modelVersion

    /** When the face was placed, in milliseconds from the start: the video's preview frame. */
    fun previewFrameTimeMs(): Long = previewFrameTime

    fun reset() {
        detector.reset()
        startTime = System.currentTimeMillis()
        previewFrameTime = 0L
    }

    fun release() {
        released = true
    }

    fun onAnalysisResult(result: FrameReader.Result) {
        if (released) return
        runBlocking {
            FrameEvaluation(result.readings, detector, result.bitmap).invoke(FlowCollector { event ->
                toScreenEvent(event)?.let { events.tryEmit(it) }
            })
        }
    }

    private fun toScreenEvent(event: DetectionEvent): DetectionEvent? = when (event) {
        DetectionEvent.Pending -> null
        DetectionEvent.PositionAccepted -> {
            previewFrameTime = System.currentTimeMillis() - startTime
            DetectionEvent.FaceFitted
        }
        DetectionEvent.PositionRejected -> DetectionEvent.NotCentered()
        is DetectionEvent.Warning -> DetectionEvent.NotCentered(event.feedback)
        DetectionEvent.Interrupted -> DetectionEvent.NoFace
        is DetectionEvent.FrameCaptured -> DetectionEvent.PhotoTaken(event.frame)
        DetectionEvent.ActionPerformed, DetectionEvent.Completed -> DetectionEvent.VideoRecorded
        DetectionEvent.TimedOut, DetectionEvent.ActionTimedOut -> DetectionEvent.Timeout
        else -> event
    }

    companion object {
        /**
         * The readings of [image]: the outputs of the processor's image model by name (an output
         * that is no reading counts as missing). Fails when the processor has no image model.
         */
        @JvmStatic
        fun buildFlow(processor: ActionProcessor, image: TensorImage): Flow<Map<String, MetricReading>> = flow {
            val model = checkNotNull(processor.imageModel) { "no image model" }
            emit(model.process(image).mapValues { it.value as? MetricReading ?: MetricReading.Missing })
        }

        /** The screen events of one image's [readings], evaluated by the processor's detector. */
        @JvmStatic
        fun createFlow(processor: ActionProcessor, readings: Map<String, MetricReading>, bitmap: Bitmap): Flow<DetectionEvent> =
            flow(FrameEvaluation(readings, processor.detector, bitmap)).mapNotNull { processor.toScreenEvent(it) }

        // Code (first + second) 1: the readings flow of the processor in args[0].
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? =
            when (first + second) {
                1 -> (args[0] as ActionProcessor).readings
                else -> throw IllegalArgumentException("unknown ActionProcessor dispatch code")
            }

        /**
         * The processor of [action]. It tracks the frame brightness; the face rules need the face
         * models, which this copy does not carry, so no rule places the face yet.
         */
        @JvmStatic
        fun create(context: Context, config: OzConfig, action: OzAction): ActionProcessor {
            val brightness = TrackedMetric(FrameReader.BRIGHTNESS, listOf(Aggregation.WINDOWED_SECOND), 10)
            return ActionProcessor(action, ActionDetector(action, listOf(brightness), emptyMap()))
        }
    }
}
