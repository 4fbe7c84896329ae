/*
 * Builds a CaptureController around the CaptureInteractor registered in DependencyRegistry, or
 * throws CaptureException when none is registered. The exception text is the interactor's
 * qualified name plus a suffix that decryptMessage decodes. Decoding first maps keyTable through a
 * reflective static call and copies the result into roundKeys. It then turns each pair of int
 * words into four chars through 16 rounds and two final key xors. Every reflective Method is
 * looked up once and kept in HiddenCallResolver.methodCache under a fixed int key, and decryptName
 * rebuilds the method names from nameBytes.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/**
 * Implements the no-argument function type, so a caller holding it as () -> Any? gets a new
 * controller from each invoke.
 */
internal class CaptureControllerProvider : () -> Any? {

    override fun invoke(): Any? {
        return create()
    }

    /**
     * Each call wraps the current registry entry in a new CaptureController. The interactor must
     * be registered first; otherwise no controller is made and the call throws.
     */
    fun create(): CaptureController {
        val interactor = DependencyRegistry.resolve(CaptureInteractor::class)
        if (interactor != null) {
            // The unchecked cast throws ClassCastException if the registry returns an object of
            // another type.
            return CaptureController(interactor as CaptureInteractor)
        }
        val className = CaptureInteractor::class.qualifiedName
        val encoded = intArrayOf()
        // length is the number of decoded chars kept for the message text.
        val length = 28 - View.MeasureSpec.makeMeasureSpec(0, 0)
        // One-element out-parameter: decryptMessage stores the decoded String in message[0].
        val message = arrayOfNulls<Any>(1)
        decryptMessage(encoded, length, message)
        throw CaptureException(className + (message[0] as String).intern())
    }

    companion object {
        private var nameBytes: ByteArray? = byteArrayOf()
        private var keyTable: IntArray? = intArrayOf()

        /**
         * Shared instance registered by [CaptureModule].
         */
        @JvmField
        val instance = CaptureControllerProvider()

        /**
         * Decodes the text appended to the error thrown when no interactor is registered.
         */
        private fun decryptMessage(encoded: IntArray, length: Int, result: Array<Any?>) {
            // state carries the left and right halves and blockIndex, and it is the object handed
            // to the reflective calls inside each block.
            val state = BlockCipherState()
            val block = CharArray(4)
            // Holds two chars per int word, because each word is split into its high and low 16
            // bits.
            val chars = CharArray(encoded.size * 2)
            // The mapped copy replaces keys while keyTable stays unchanged. Afterwards only its
            // size is read, at keyCount, and mapping keeps the size, so keyCount equals keyTable's
            // length.
            var keys = keyTable
            if (keys != null) {
                val decoded = IntArray(keys.size)
                for (i in keys.indices) {
                    val value = keys[i]
                    val mapped = try {
                        val args = arrayOf<Any?>(value)
                        val methodCache = HiddenCallResolver.methodCache
                        // The fixed key makes class resolution, decryptName and getMethod run only
                        // on a cache miss. The second loop uses the same key, so it reuses the
                        // Method cached here.
                        var method = methodCache.get(556071934)
                        if (method == null) {
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val owner = HiddenCallResolver.resolveClass(
                                1996 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                                27 - Gravity.getAbsoluteGravity(0, 0),
                                (51863 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decryptName(0, 0, 1, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache.put(556071934, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps the target's own exception in
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // error, and a throwable with no cause is rethrown as is.
                        throw e.cause ?: e
                    }
                    decoded[i] = mapped
                }
                keys = decoded
            }
            val keyCount = keys!!.size
            // roundKeys is a separate array filled by arraycopy, so nothing prepareKeys does to it
            // reaches keyTable.
            val roundKeys = IntArray(keyCount)
            var sourceKeys = keyTable
            if (sourceKeys != null) {
                val decoded = IntArray(sourceKeys.size)
                for (i in sourceKeys.indices) {
                    val value = sourceKeys[i]
                    val mapped = try {
                        val args = arrayOf<Any?>(value)
                        val methodCache = HiddenCallResolver.methodCache
                        var method = methodCache.get(556071934)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val owner = HiddenCallResolver.resolveClass(
                                1995 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 27,
                                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 51863).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decryptName(0, 0, 1, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache.put(556071934, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i] = mapped
                }
                sourceKeys = decoded
            }
            System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)
            state.blockIndex = 0
            // Nothing in this loop body increments blockIndex. The state is passed to the
            // reflective call at the end of each block.
            while (state.blockIndex < encoded.size) {
                var position = state.blockIndex
                // Each block reads two words, encoded[position] and encoded[position + 1], and
                // splits each into high and low chars. For example, word 0x00410042 gives high
                // 0x0041 and low 0x0042.
                val word = encoded[position]
                val high = (word shr 16).toChar()
                block[0] = high
                val low = word.toChar()
                block[1] = low
                val nextHigh = (encoded[position + 1] shr 16).toChar()
                block[2] = nextHigh
                position++
                val nextLow = encoded[position].toChar()
                block[3] = nextLow
                // Since chars are unsigned 16-bit values, (high shl 16) + low rebuilds the
                // original word: 0x0041 shl 16 plus 0x0042 is 0x00410042.
                state.left = (high.code shl 16) + low.code
                state.right = (nextHigh.code shl 16) + nextLow.code
                // prepareKeys runs on roundKeys both before and after the rounds of every block.
                BlockCipherState.prepareKeys(roundKeys)
                // Each round xors left with roundKeys[round] and passes it through roundFunction,
                // and a reflective call combines the result into next. The old right then becomes
                // left and next becomes right. With indices 16 and 17 used below, roundKeys needs
                // at least 18 entries.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockCipherState.roundFunction(state.left)
                    val next = try {
                        val args = arrayOf<Any?>(state, mixed, state, state)
                        val methodCache = HiddenCallResolver.methodCache
                        var method = methodCache.get(1314769320)
                        if (method == null) {
                            val owner = HiddenCallResolver.resolveClass(
                                2105 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                39 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                (-1 - MotionEvent.axisFromString("")).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decryptName(0, 0, 0, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            methodCache.put(1314769320, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                // The final step swaps the halves and xors each with one of the last two keys:
                // newRight = left xor roundKeys[16], newLeft = right xor roundKeys[17].
                val left = state.left
                val right = state.right
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                // ushr takes the high 16 bits without sign extension, and toChar keeps the low 16
                // bits.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockCipherState.prepareKeys(roundKeys)
                // A block at word index i writes chars 2i through 2i + 3, matching two chars per
                // word. For example, i = 2 fills chars 4 to 7.
                val offset = state.blockIndex
                chars[offset * 2] = block[0]
                chars[offset * 2 + 1] = block[1]
                chars[offset * 2 + 2] = block[2]
                chars[offset * 2 + 3] = block[3]
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methodCache = HiddenCallResolver.methodCache
                    var method = methodCache.get(-686089221)
                    if (method == null) {
                        method = (HiddenCallResolver.resolveClass(
                            58 - ExpandableListView.getPackedPositionGroup(0L),
                            TextUtils.indexOf("", "", 0) + 46,
                            (12586 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache.put(-686089221, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars of the buffer become the result.
            result[0] = String(chars, 0, length)
        }

        /**
         * Decodes a method name used by the hidden calls above.
         */
        private fun decryptName(offsetKey: Int, lengthKey: Int, start: Short, result: Array<Any?>) {
            // bytes[0] is start + 107, and each later byte adds nameBytes[position] to the
            // previous one. position starts at 3 - 3 * offsetKey and is incremented before each
            // byte, so the first read is at index 4 - 3 * offsetKey. With lengthKey 0 the length
            // is 1, so only start + 107 is produced.
            var value = start + 107
            val length = lengthKey * 3 + 1
            var position = 3 - offsetKey * 3
            val source = nameBytes
            val bytes = ByteArray(length)
            val last = length - 1
            // With a null source the first value shifts by last, which is 0 for a one-byte name.
            // source!! is only reached after the first byte.
            if (source == null) {
                value = last + value
            }
            var index = 0
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    // The Java String(byte[], hibyte) constructor with hibyte 0 maps each byte to
                    // the char with the same unsigned value, 0 to 255.
                    result[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                index++
                value = source!![position] + value
            }
        }
    }
}
