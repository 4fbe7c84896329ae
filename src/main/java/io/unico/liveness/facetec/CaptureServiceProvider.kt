/*
 * Supplies the capture service as a no-argument function: invoke asks ServiceRegistry for a
 * CaptureService and returns it when one is registered, otherwise it throws a CaptureException
 * whose message is the type's simple name plus a suffix built at run time. The companion holds
 * static key characters and a byte buffer, set once in its initializer and read by decryptString
 * and decodeBytes. decryptString rebuilds text two chars at a time through methods it finds by
 * reflection and caches in DecodeCache.methodCache.
 */
package io.unico.liveness.facetec

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import io.unico.sdk.capture.CaptureService
import io.unico.sdk.capture.DecodeCache
import io.unico.sdk.capture.DecodeState
import io.unico.sdk.capture.ServiceRegistry
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * The private constructor leaves the companion's instance as the only object, and as a Function0
 * it can be passed wherever a CaptureService factory is expected.
 */
internal class CaptureServiceProvider private constructor(): Function0<CaptureService> {

    companion object {
        private var encodedBytes: ByteArray? = null
        private var seedValue: Int = 0
        val instance = CaptureServiceProvider()
        private var indexA: Int = 0
        private var indexB: Int = 1
        private var indexC: Int = 1
        private var indexD: Int = 0
        /**
         * charA to charD are the round keys of decryptString: charA and charB are mixed into the
         * terms for the two halves of a pair, and charC and charD are the last argument of the two
         * reflective calls.
         */
        private var charA: Char = 0.toChar()
        private var charB: Char = 0.toChar()
        private var charC: Char = 0.toChar()
        private var charD: Char = 0.toChar()

        init {
            // Runs first, so encodedBytes is non-null before decodeBytes can read it.
            init0()
            indexA = 0
            indexB = 1
            indexC = 0
            indexD = 1

            setCharValues()
            // indexD was just set to 1, so counter is 66, indexC becomes 66 and the even check
            // skips the throw.
            val counter = indexD + 65
            indexC = counter % 128
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
        }


        private fun setCharValues() {
            charC = '\ufe8d'
            charB = '\u57da'
            charA = '\u8785'
            charD = '\u26dd'
        }

        private fun init0() {
            encodedBytes = ByteArray(0)
            seedValue = 245
        }

        /**
         * Builds 1 - 2*third bytes: the first is 98 - 4*first, and each later one subtracts a
         * source byte from the previous value, reading from index second + 5 upward; the bytes are
         * stored in out[0] as a string.
         */
        private fun decodeBytes(first: Byte, second: Byte, third: Short, out: Array<Any?>) {
            var value = 98 - first * 4
            val source = encodedBytes
            val size = 1 - third * 2
            var position = second + 4
            val result = ByteArray(size)
            var written = -1
            val max = size - 1

            // Only taken when encodedBytes is unset, and folds the start position into the first
            // byte.
            if (source == null) {
                value = -value + position
                written = -1
            }
            while (true) {
                written++
                result[written] = value.toByte()
                position++
                if (written == max) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                // For the call in decryptString, third is 0, so size is 1 and the loop returns
                // before this read.
                value = -source!![position] + value
            }
        }
    }

    /**
     * Writes into out[0] the first length chars of the decoded input, processing pairs of chars
     * through 16 rounds each.
     */
    private fun decryptString(encoded: String?, length: Int, out: Array<Any?>) {
        indexA = (indexB + 33) % 128
        val charArray = encoded!!.toCharArray()
        val decodeState = DecodeState()
        val result = CharArray(charArray.size)
        decodeState.index = 0
        val prepared = CharArray(2)


        // Each pass handles one pair and depends on the reflective call at its end to move
        // decodeState.index past it.
        while (decodeState.index < charArray.size) {
            prepared[0] = charArray[decodeState.index]
            prepared[1] = charArray[decodeState.index + 1]
            // Drops by 40503 per round, so it ends a pair at -589824, within Int range.
            var accumulator = 58224

            var index = 0
            while (index < 16) {
                indexA = (indexB + 81) % 128
                val original1 = prepared[1]
                val original0 = prepared[0]
                val accumulatedValue = (original0.code + accumulator) xor
                        ((original0.code shl 4) + (charA.code.toLong() xor -0x4502c72305476acL).toInt().toChar().code)
                val originalShifted = original0.code ushr 5
                val cache = DecodeCache.methodCache

                // Both halves use the method cached under the same key, so whichever lookup runs
                // first resolves it and later rounds reuse it.
                prepared[1] = try {
                    var method = cache[-307286167]
                    if (method == null) {
                        val decoderClass = DecodeCache.resolveClass(
                                3261 - View.resolveSizeAndState(0, 0, 0),
                                59 - TextUtils.lastIndexOf("", '0', 0, 0),
                                (59899 - ExpandableListView.getPackedPositionType(0L)).toChar()
                        ) as Class<*>
                        method = decoderClass.getMethod("", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                        cache[-307286167] = method
                    }
                    (method as Method).invoke(null, original1.code, accumulatedValue, originalShifted, charD.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps errors from the target, so the cause is rethrown to surface
                    // the original error.
                    throw e.cause ?: e
                }

                val updated1 = prepared[1]
                val accumulatedValueSecond = (updated1.code + accumulator) xor
                        ((updated1.code shl 4) + (charB.code.toLong() xor -0x4502c72305476acL).toInt().toChar().code)
                val updatedShifted = updated1.code ushr 5

                prepared[0] = try {
                    var method = cache[-307286167]
                    if (method == null) {
                        val decoderClass = DecodeCache.resolveClass(
                                3261 - View.resolveSizeAndState(0, 0, 0),
                                60 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (59899 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                        ) as Class<*>
                        method = decoderClass.getMethod("", Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE)
                        cache[-307286167] = method
                    }
                    (method as Method).invoke(null, original0.code, accumulatedValueSecond, updatedShifted, charC.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                accumulator -= 40503
                index++
                indexA = (indexB + 53) % 128
            }

            result[decodeState.index] = prepared[0]
            result[decodeState.index + 1] = prepared[1]

            try {
                val cache = DecodeCache.methodCache
                var method = cache[-1228853181]
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    val stateClass = DecodeCache.resolveClass(
                            Color.green(0) + 767,
                            60 - zoomControlsTimeout.sign,
                            (1 - elapsedCpuTime.sign).toChar()
                    ) as Class<*>
                    val firstByte: Byte = 0
                    val secondByte = (firstByte - 1).toByte()
                    val methodName = arrayOfNulls<Any>(1)
                    // With first 0, second -1 and third 0, decodeBytes returns a one-char method
                    // name.
                    decodeBytes(firstByte, secondByte, (secondByte + 1).toByte().toShort(), methodName)
                    method = stateClass.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                    cache[-1228853181] = method
                }
                // Advances the decode position
                (method as Method).invoke(null, decodeState, decodeState)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Anything past length in result is dropped.
        out[0] = String(result, 0, length)
    }

    override fun invoke(): CaptureService {
        indexC = (indexD + 19) % 128
        // A registered service is returned as is, without any decoding.
        val service = ServiceRegistry.getService(CaptureService::class)
        if (service != null) {
            indexD = (indexC + 61) % 128
            indexC = (indexD + 25) % 128
            return service as CaptureService
        }
        val typeName = CaptureService::class.simpleName
        val decryptStringValue = arrayOfNulls<Any>(1)
        decryptString("", 27 - android.os.Process.getGidForName(""), decryptStringValue)
        // The suffix is interned, so repeated failures share one string instance.
        throw CaptureException(typeName + (decryptStringValue[0] as String).intern())
    }
}
