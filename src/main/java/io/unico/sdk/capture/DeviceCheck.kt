/*
 * Runs three device checks over one set of entries and reports what each one finds. runChecks gets
 * the entries from the source, asks the evaluator for PRIMARY, SECONDARY and TERTIARY results in
 * that order, and hands each result to report. report turns DETECTED and FAILED statuses into
 * events on the sink and into CheckLogger entries. describe builds the text of a result by joining
 * its type, a separator made by decode, and its detail. decode and its helpers look up static
 * methods through ReflectionRegistry and store them in its shared methods map under fixed keys, so
 * later calls reuse the cached Method.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.PointF
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class DeviceCheck(
    private val evaluator: CheckEvaluator,
    private val entriesSource: CheckEntriesSource,
    private val events: DeviceEventSink,
) : Check {
    /**
     * The Boolean from runChecks is returned boxed as Any to satisfy the Check contract.
     */
    override fun execute(): Any = runChecks()

    private fun runChecks(): Boolean {
        // When the source has no entries, no evaluation runs and the check reports false.
        val entries = entriesSource.entries() ?: return false

        // Every check type is evaluated; the last report decides the result
        report(evaluator.evaluate(CheckRequest(CheckType.PRIMARY, entries)))
        report(evaluator.evaluate(CheckRequest(CheckType.SECONDARY, entries)))
        // report always returns true, so the method returns true whenever entries exist, whatever
        // the statuses are.
        return report(evaluator.evaluate(CheckRequest(CheckType.TERTIARY, entries)))
    }

    /**
     * Publishes and logs the events that belong to the status of a single check result.
     */
    private fun report(result: CheckResult): Boolean {
        // A DETECTED result publishes two events and logs with true. A FAILED result publishes one
        // CHECK_FAILED event and logs with null. Any other status publishes and logs nothing.
        when (result.status()) {
            CheckStatus.DETECTED -> {
                val detected = true
                // The first event carries a Boolean flag, and the second carries the type-specific
                // event with the description text.
                events.publish(DeviceEvent(DeviceInfoResult.DETECTED, detected))
                events.publish(DeviceEvent(toEventType(result.type()), describe(result)))
                CheckLogger.log(detected, CheckLogEntry(toEventType(result.type()).name, describe(result)))
            }

            CheckStatus.FAILED -> {
                events.publish(DeviceEvent(DeviceInfoResult.CHECK_FAILED, describe(result)))
                CheckLogger.log(null, CheckLogEntry(toEventType(result.type()).name, describe(result)))
            }

            else -> {}
        }
        return true
    }

    companion object {
        /**
         * Passed as the second int argument to the reflectively invoked char transform in
         * transformChar.
         */
        private const val CHAR_KEY = -1693364140

        // Lookup table for the reflectively resolved method name
        private val NAME_TABLE = byteArrayOf()

        /**
         * The mapping is exhaustive over CheckType, so adding a type makes this when fail to
         * compile until the type is mapped.
         */
        private fun toEventType(type: CheckType): DeviceInfoResult = when (type) {
            CheckType.PRIMARY -> DeviceInfoResult.PRIMARY_DETECTED
            CheckType.SECONDARY -> DeviceInfoResult.SECONDARY_DETECTED
            CheckType.TERTIARY -> DeviceInfoResult.TERTIARY_DETECTED
        }

        private fun describe(result: CheckResult): String {
            val prefix = "${result.type()}"
            val scale = TypedValue.complexToFloat(0)
            // The key is 181 shifted by the sign of scale: 180 when scale is positive, 181 when it
            // is zero, 182 when it is negative.
            val separator = decode(
                181 - (if (scale > 0f) 1 else if (scale == 0f) 0 else -1),
                "",
                true,
                View.getDefaultSize(0, 0) + 3,
                ImageFormat.getBitsPerPixel(0) + 4,
            )
            return prefix + separator.intern() + result.detail()
        }

        /**
         * Decodes an encoded string: shifts and transforms each char, then optionally
         * rotates and reverses the result.
         */
        private fun decode(key: Int, encoded: String?, reverse: Boolean, rotation: Int, length: Int): String {
            val source = encoded?.toCharArray()
            val state = DecodeState()
            // The output length comes from the parameter, not from the source, so source must hold
            // at least length chars or the indexed read throws.
            var chars = CharArray(length)
            state.index = 0
            // The loop body never increments state.index itself. Progress depends on the
            // reflective advance call changing the shared DecodeState.
            while (state.index < length) {
                val position = state.index
                state.current = source!![position]
                val shifted = (key + state.current.code).toChar()
                chars[position] = shifted
                // The plain shifted char is overwritten at once by the reflective transform of its
                // code.
                chars[position] = transformChar(shifted.code)
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                advance(
                    state,
                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 3225,
                    TextUtils.getOffsetAfter("", 0) + 36,
                    (TextUtils.indexOf("", "") + 28787).toChar(),
                )
            }

            // Rotates left by rotation positions. For example, length 5, rotation 2 and "abcde"
            // give "cdeab". rotation must not exceed length, or arraycopy throws.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                System.arraycopy(copy, 0, chars, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, chars, 0, length - state.rotation)
            }

            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    // Writes the chars in reverse order, so "abc" becomes "cba". This runs after
                    // the rotation.
                    reversed[position] = chars[length - position - 1]
                    val timeout = ViewConfiguration.getZoomControlsTimeout()
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    advance(
                        state,
                        View.combineMeasuredStates(0, 0) + 3225,
                        37 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                        (28787 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                    )
                }
                chars = reversed
            }

            return String(chars)
        }

        private fun transformChar(value: Int): Char {
            try {
                // The Method is resolved once and kept in the shared registry map under this key.
                // If getMethod throws, nothing is cached and the next call retries.
                val methods = ReflectionRegistry.methods
                var method = methods[1734737886]
                if (method == null) {
                    val length = PointF.length(0f, 0f)
                    val owner = ReflectionRegistry.loadClass(
                        1359 - (if (length > 0f) 1 else if (length == 0f) 0 else -1),
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 51,
                        (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                    ) as Class<*>
                    val seed = (NAME_TABLE[2] + 1).toByte()
                    val name = decodeName(seed, seed.toInt(), seed)
                    method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods[1734737886] = method
                }
                // Invokes a static method that takes two ints, the char code and CHAR_KEY, and
                // returns a Char.
                return (method as Method).invoke(null, value, CHAR_KEY) as Char
            } catch (e: Throwable) {
                // Unwraps InvocationTargetException, so callers see the exception thrown inside
                // the target method and not the reflection wrapper.
                throw e.cause ?: e
            }
        }

        private fun advance(state: DecodeState, offset: Int, length: Int, key: Char) {
            try {
                val methods = ReflectionRegistry.methods
                var method = methods[2129394492]
                if (method == null) {
                    // The static method takes two Object parameters, and the same DecodeState is
                    // passed for both.
                    method = (ReflectionRegistry.loadClass(offset, length, key) as Class<*>)
                        .getMethod("", Any::class.java, Any::class.java)
                    methods[2129394492] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun decodeName(seed: Byte, offset: Int, lengthSeed: Byte): String {
            // The name length and the start position both come from the seeds. The first byte is
            // offset * 3 + 122, and each later byte subtracts the next table entry.
            val length = 1 - lengthSeed * 3
            val table = NAME_TABLE
            var value = offset * 3 + 122
            var position = 4 - seed * 4
            val bytes = ByteArray(length)
            var written = -1
            val last = length - 1
            if (table == null) {
                val next = position + 1
                value = position - value
                position = next
            }
            while (true) {
                written++
                bytes[written] = value.toByte()
                if (written == last) {
                    // Each byte is masked to 0..255, so every char of the name falls in that
                    // range.
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                val delta = table[position]
                position++
                value += -delta
            }
        }
    }
}
