/*
 * Turns one camera frame's metric readings into exactly one DetectionEvent for a liveness
 * ActionDetector, unless an exception is thrown first. invoke first folds each numeric reading
 * into the detector's per-metric history using that metric's first aggregation, which yields a
 * score map. It then branches on the detector's phase: positioning checks placement and a timeout,
 * and the action phase checks quality, then action progress and the completion margin. The
 * detector's history, phase and captured frame are read and rewritten in place, so each call works
 * on the state left by the previous frame. The companion object holds the decoder that builds the
 * failure message for empty input.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.liveness.sdk.core.model.OzAction
import java.lang.reflect.Method
import kotlinx.coroutines.flow.FlowCollector

/**
 * Feeds one frame's metric readings into the detector history, evaluates the
 * current phase and emits the resulting event.
 */
internal class FrameEvaluation(
    private val readings: Map<String, MetricReading>,
    private val detector: ActionDetector,
    private val bitmap: Bitmap
) : suspend (FlowCollector<DetectionEvent>) -> Unit {

    override suspend fun invoke(collector: FlowCollector<DetectionEvent>) {
        // With no readings at all, the call emits a Failure and returns before any history, score
        // or phase is touched.
        if (readings.isEmpty()) {
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            // The shift comes from the sign of the clock reading: a positive value gives 0, zero
            // gives -1 and a negative value gives -2.
            val shift = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 1
            val mask = (KeyEvent.keyCodeFromString("") + 48972).toChar()
            val decoded = arrayOfNulls<Any>(1)
            // decryptString writes its text into decoded[0], which the next line casts to String.
            decryptString("", shift, "", "", mask, decoded)
            val message = (decoded[0] as String).intern()
            collector.emit(DetectionEvent.Failure(IllegalStateException(message)))
            return
        }

        // history maps each tracked metric to its stored FloatArray, and the loop replaces that
        // array per metric as it goes.
        val history = detector.history
        val scored = ArrayList<Pair<TrackedMetric, Float>>()
        for ((metric, values) in history) {
            // A metric whose reading is absent or is not a Value adds no score and keeps its
            // stored history untouched.
            val reading = readings[metric.readingKey()]
            // Only the first listed aggregation is used. A metric with none falls through to the
            // else branch of the when below.
            val aggregation = metric.aggregations().firstOrNull()
            val score = if (reading is MetricReading.Value) {
                if (aggregation == null) {
                    val next = checkSeed + 29
                    checkCounter = next % 128
                }
                val update: Pair<Float, FloatArray> = when (aggregation) {
                    // Cumulative metrics keep a single running value. The first frame stores the
                    // raw reading. Later, with history [4.0] and a reading of 6.0, the function
                    // sees [4.0, 6.0], and its result becomes both the score and the whole new
                    // history.
                    Aggregation.CUMULATIVE_FIRST, Aggregation.CUMULATIVE_SECOND -> {
                        val current = if (values.isEmpty()) {
                            reading.value()
                        } else {
                            (aggregation!!.function().invoke(values + reading.value()) as Number).toFloat()
                        }
                        current to floatArrayOf(current)
                    }
                    // Windowed metrics keep the last N values plus the new reading, where N is the
                    // count returned by TrackedMetric.dispatch. With N = 3 and history [1, 2, 3,
                    // 4] plus reading r, the function sees [2, 3, 4, r] and [2, 3, 4, r] is
                    // stored, so the history never grows past N + 1 entries.
                    Aggregation.WINDOWED_FIRST, Aggregation.WINDOWED_SECOND, Aggregation.WINDOWED_THIRD -> {
                        val window = values.takeLast(
                            TrackedMetric.dispatch(arrayOf<Any?>(metric), -1780709629, 1780709629,
                                System.identityHashCode(metric)) as Int
                        ).toFloatArray()
                        val function = aggregation!!.function()
                        val latest = floatArrayOf(reading.value())
                        val aggregated = (function.invoke(window + latest) as Number).toFloat()
                        aggregated to (values.takeLast(
                            TrackedMetric.dispatch(arrayOf<Any?>(metric), -1780709629, 1780709629,
                                System.identityHashCode(metric)) as Int
                        ).toFloatArray() + floatArrayOf(reading.value()))
                    }
                    else -> (values.lastOrNull() ?: 0.0f) to values
                }
                // In the fallback case the score is the last stored value, or 0 when the history
                // is empty, and the new reading is dropped.
                val (value, newValues) = update
                detector.history[metric] = newValues
                metric to value
            } else {
                null
            }
            if (score != null) {
                scored.add(score)
            }
        }
        // Only metrics that produced a score appear here, so the evaluate calls may receive fewer
        // entries than the history holds.
        val scores = scored.toMap()

        val isOneShot = detector.action == OzAction.OneShot
        val event: DetectionEvent = when (detector.phase) {
            ActionDetector.Phase.POSITIONING -> {
                val next = checkSeed + 23
                checkCounter = next % 128
                // Position evaluation returns an outcome paired with optional feedback. Any
                // outcome other than READY gets its feedback recorded on the detector.
                val (outcome, feedback) = detector.evaluate(ActionDetector.EvaluationMode.POSITION, readings, scores)
                if (outcome != EvaluationOutcome.READY) {
                    detector.recordPositionFeedback(feedback, readings, scores)
                }
                // A timeout check runs only when the first dispatch call returns a non-null limit.
                // When the current time minus the second dispatch value exceeds that limit,
                // TimedOut wins over every evaluation outcome, READY included.
                if ((ActionDetector.dispatch(arrayOf<Any?>(detector), 1001732104, -1001732104,
                        System.currentTimeMillis().toInt()) as Long?) != null
                    && System.currentTimeMillis()
                    - (ActionDetector.dispatch(arrayOf<Any?>(detector), -1825799875, 1825799879,
                        System.currentTimeMillis().toInt()) as Long)
                    > (ActionDetector.dispatch(arrayOf<Any?>(detector), 1001732104, -1001732104,
                        System.currentTimeMillis().toInt()) as Long)
                ) {
                    DetectionEvent.TimedOut
                } else {
                    if (outcome == null) {
                        val seed = checkSeed + 47
                        checkCounter = seed % 128
                        if (seed % 2 != 0) {
                            throw NullPointerException()
                        }
                    }
                    when (outcome) {
                        EvaluationOutcome.INTERRUPTED -> DetectionEvent.Interrupted
                        EvaluationOutcome.REJECTED -> DetectionEvent.PositionRejected
                        EvaluationOutcome.READY -> {
                            // Switching to ACTION here routes the next frame through the else
                            // branch of the phase check. A OneShot action stores this very frame
                            // as its capture at the moment positioning succeeds.
                            detector.phase = ActionDetector.Phase.ACTION
                            if (isOneShot) {
                                detector.captureFrame(bitmap)
                            }
                            DetectionEvent.PositionAccepted
                        }
                        else -> feedback?.event() ?: DetectionEvent.Pending
                    }
                }
            }
            else -> {
                // In the action phase, quality evaluation runs first, and an INTERRUPTED,
                // REJECTED, INVALID or FINISHED outcome ends this frame's evaluation before action
                // progress is checked.
                val (outcome, feedback) = detector.evaluate(ActionDetector.EvaluationMode.QUALITY, readings, scores)
                when (outcome) {
                    EvaluationOutcome.INTERRUPTED -> DetectionEvent.Interrupted
                    EvaluationOutcome.REJECTED, EvaluationOutcome.INVALID -> {
                        detector.recordActionFeedback(detector.action, feedback, readings, scores)
                        // The warning carries the same feedback that was just recorded for the
                        // current action.
                        DetectionEvent.Warning(feedback)
                    }
                    EvaluationOutcome.FINISHED -> {
                        // A FINISHED outcome without a stored frame yields Pending instead of a
                        // capture.
                        val captured = detector.takeCapturedFrame()
                        if (captured != null) DetectionEvent.FrameCaptured(captured) else DetectionEvent.Pending
                    }
                    else -> {
                        val completed = ActionDetector.Phase.COMPLETED
                        // The COMPLETED phase is set once the action is performed, and it then
                        // holds events back until the action window is nearly over.
                        if (detector.phase == completed) {
                            val seed = checkSeed + 5
                            checkCounter = seed % 128
                            val keepWaiting = if (seed % 2 != 0) {
                                ((detector.actionStartTime xor detector.actionDuration)
                                    and System.currentTimeMillis()) >= detector.completionMargin
                            } else {
                                // The code keeps waiting while the time left in the window is
                                // still at least completionMargin. With start 1000, duration 5000
                                // and margin 300, at time 5500 the remaining 500 gives Pending,
                                // and at 5800 the remaining 200 gives Completed.
                                detector.actionStartTime + detector.actionDuration - System.currentTimeMillis() >=
                                    detector.completionMargin
                            }
                            if (keepWaiting) DetectionEvent.Pending else DetectionEvent.Completed
                        } else {
                            // elapsed becomes true only once strictly more than actionDuration
                            // milliseconds have passed since actionStartTime.
                            val elapsed =
                                System.currentTimeMillis() - detector.actionStartTime > detector.actionDuration
                            val actionOutcome =
                                detector.evaluate(ActionDetector.EvaluationMode.ACTION, readings, scores).first
                            if (actionOutcome == null) {
                                val seed = checkCounter + 97
                                checkSeed = seed % 128
                                val next = checkSeed + 99
                                checkCounter = next % 128
                            }
                            when (actionOutcome) {
                                EvaluationOutcome.CAPTURE_FRAME -> {
                                    // The current bitmap is stored on the detector and only
                                    // released later through takeCapturedFrame.
                                    detector.captureFrame(bitmap)
                                    DetectionEvent.Pending
                                }
                                // A ready frame is held back until the action window has elapsed,
                                // so it is emitted at the end of the window rather than when it
                                // was captured.
                                EvaluationOutcome.FRAME_READY -> if (!elapsed) {
                                    DetectionEvent.Pending
                                } else {
                                    val seed = checkSeed + 19
                                    checkCounter = seed % 128
                                    if (seed % 2 == 0) {
                                        val captured = detector.takeCapturedFrame()
                                        if (captured != null) {
                                            DetectionEvent.FrameCaptured(captured)
                                        } else {
                                            DetectionEvent.Pending
                                        }
                                    } else {
                                        detector.takeCapturedFrame()
                                        throw NullPointerException()
                                    }
                                }
                                // A Scan action must run its full duration even after it is
                                // performed, while the other actions finish on the first PERFORMED
                                // frame.
                                EvaluationOutcome.PERFORMED -> if (detector.action == OzAction.Scan && !elapsed) {
                                    DetectionEvent.Pending
                                } else {
                                    // Setting COMPLETED sends later frames to the
                                    // completion-margin wait above.
                                    detector.phase = completed
                                    if (isOneShot) {
                                        // A OneShot action reports the current frame directly
                                        // instead of using a stored capture.
                                        DetectionEvent.FrameCaptured(bitmap)
                                    } else {
                                        DetectionEvent.ActionPerformed
                                    }
                                }
                                else -> if (elapsed) DetectionEvent.ActionTimedOut else DetectionEvent.Pending
                            }
                        }
                    }
                }
            }
        }
        // Each branch produces a single event, so one collector emission happens per call.
        collector.emit(event)
    }

    /**
     * These fields are static, so all FrameEvaluation instances share the decoder tables, counters
     * and keys.
     */
    companion object {
        private const val decodeMarker = 129
        /**
         * Consulted by decodeBytes as a table of byte deltas.
         */
        private var decodeTable: ByteArray? = ByteArray(0)
        private var sequenceCounter = 0
        private var sequenceNext = 1
        // Branch counters consulted by the guard checks above.
        private var checkCounter = 0
        private var checkSeed = 1
        /**
         * These three keys are mixed into every output character of decryptString.
         */
        private var decodeCharKey = '\u5d72'
        private var decodeLongKey = -1829952627283844906L
        private var decodeIntKey = 781933938

        // Builds a method name from the decode table into out[0].
        private fun decodeBytes(offset: Int, start: Short, count: Short, out: Array<Any?>) {
            val table = decodeTable
            // With offset, start and count all zero, as in the call from decryptString, length is
            // 1, so the loop stores the starting value as the only byte and returns without
            // reading the table.
            var index = offset * 3 + 4
            var value = start * 3 + 109
            val length = count * 2 + 1
            val bytes = ByteArray(length)
            if (table == null) {
                value += index
                index++
            }
            var position = 0
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                // The length check comes before the table read, so only length minus one deltas
                // are ever consumed.
                if (next == length) {
                    // This String constructor sets each char's high byte to the given value, so
                    // with 0 every byte becomes a char from 0 to 255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val b = table!![index]
                index++
                position = next
                // Each byte is a running sum of table deltas, truncated to 8 bits by toByte.
                value += b
            }
        }

        // Decodes an obfuscated string literal into out[0].
        private fun decryptString(
            table: String?,
            shift: Int,
            payload: String?,
            key: String?,
            mask: Char,
            out: Array<Any?>
        ) {
            val first = sequenceCounter + 47
            sequenceNext = first % 128
            val keySource = key?.toCharArray()
            val payloadChars: CharArray?
            if (payload != null) {
                val second = sequenceCounter + 51
                sequenceNext = second % 128
                if (second % 2 == 0) {
                    payload.toCharArray()
                    throw NullPointerException()
                }
                payloadChars = payload.toCharArray()
            } else {
                payloadChars = null
            }
            val tableSource = table?.toCharArray()
            val state = DecoderState()
            // The key and table arrays are working copies that the loop below rewrites, and key,
            // table and payload must all be non-null to get this far.
            val keyChars = keySource!!.copyOf()
            val tableChars = tableSource!!.copyOf()
            // Only the first key character is masked and only the third table character is
            // shifted, so the key needs at least one character and the table at least three.
            keyChars[0] = (keyChars[0].code xor mask.code).toChar()
            tableChars[2] = (tableChars[2].code + shift.toChar().code).toChar()
            // The output has exactly one character per payload character, and state.index walks
            // them in order.
            val result = CharArray(payloadChars!!.size)
            state.index = 0
            while (state.index < result.size) {
                try {
                    // Each helper method is looked up reflectively once and cached under a fixed
                    // integer key, so later characters and calls reuse the cached Method.
                    val cache = DecoderMethods.methodCache
                    var indexMethod = cache[1492673220]
                    if (indexMethod == null) {
                        indexMethod = (DecoderMethods.loadClass(
                            31 - TextUtils.lastIndexOf("", '0'),
                            (View.getDefaultSize(0, 0) + 12030).toChar(),
                            34 - KeyEvent.getDeadChar(0, 0)
                        ) as Class<*>).getMethod("", Any::class.java)
                        cache.put(1492673220, indexMethod)
                    }
                    // Both indices are read from the shared state object before it is advanced for
                    // this character.
                    val tableIndex = (indexMethod as Method).invoke(null, state) as Int
                    var keyIndexMethod = cache[620730065]
                    if (keyIndexMethod == null) {
                        val type = DecoderMethods.loadClass(
                            1880 - Color.red(0),
                            KeyEvent.normalizeMetaState(0).toChar(),
                            Color.blue(0) + 37
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        keyIndexMethod = type.getMethod(name[0] as String, Any::class.java)
                        cache.put(620730065, keyIndexMethod)
                    }
                    val keyIndex = (keyIndexMethod as Method).invoke(null, state) as Int

                    // The key is read at index mod 4, so it must hold at least four characters.
                    val scrambled = keyChars[state.index % 4].code * 32718
                    val tableChar = tableChars[tableIndex]
                    var advanceMethod = cache[-1136335441]
                    if (advanceMethod == null) {
                        val classId = 107 - View.MeasureSpec.getSize(0)
                        val length = PointF.length(0.0f, 0.0f)
                        val type = DecoderMethods.loadClass(
                            classId,
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar(),
                            53 - ImageFormat.getBitsPerPixel(0)
                        ) as Class<*>
                        advanceMethod = type.getMethod(
                            "", Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        cache.put(-1136335441, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, state, scrambled, tableChar.code)

                    val mixed = keyChars[keyIndex].code * 32718
                    val rotated = tableChars[tableIndex]
                    var mixMethod = cache[1781493585]
                    if (mixMethod == null) {
                        val type = DecoderMethods.loadClass(
                            (ViewConfiguration.getScrollBarSize() shr 8) + 338,
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 29362).toChar(),
                            41 - (Process.myTid() shr 22)
                        ) as Class<*>
                        mixMethod = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache.put(1781493585, mixMethod)
                    }
                    val mixedChar = (mixMethod as Method).invoke(null, mixed, rotated.code) as Char

                    // Writing back into the table and key means each output character depends on
                    // every earlier one, so the payload must be decoded from its first character.
                    tableChars[keyIndex] = mixedChar
                    val current = state.current
                    keyChars[keyIndex] = current
                    // The output character combines state.current, the payload character and the
                    // three companion keys, each folded with the same 64-bit constant, and keeps
                    // the low 16 bits.
                    val position = state.index
                    // -0x42221093D164A28EL has the bit pattern 0xbdddef6c2e9b5d72.
                    result[position] = (current.code.toLong()
                        xor payloadChars[position].code.toLong()
                        xor (decodeLongKey xor -0x42221093D164A28EL)
                        xor (decodeIntKey.toLong() xor -0x42221093D164A28EL).toInt().toLong()
                        xor (decodeCharKey.code.toLong() xor -0x42221093D164A28EL).toInt().toChar().code.toLong())
                        .toInt().toChar()
                    state.index = position + 1
                } catch (e: Throwable) {
                    // Reflective calls wrap a callee's exception, so its cause is rethrown when
                    // present to surface the original error.
                    throw e.cause ?: e
                }
            }
            // The result is a new String built from the decoded characters.
            out[0] = String(result)
        }
    }
}
