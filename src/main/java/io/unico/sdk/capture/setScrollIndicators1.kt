/*
 * Looks up the registered getFilters implementation in ServiceLocator so it can serve as a lazy
 * initializer, and throws CaptureException when nothing is registered. invoke and setX both update
 * two shared counters, callFlagLow and callFlagHigh, and the parity of each sum picks the branch
 * that runs. The companion's init installs the byte table, resets the counters and sets the decode
 * key before it creates the single instance, so decode and methodName find their state ready on
 * first use. decode and methodName build text by character and byte arithmetic, using helper
 * methods found by reflection and cached in DecoderClassResolver.closeOptionsMenu.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

/**
 * The private constructor makes the companion's dispatchDisplayHint the only instance, and arity 0
 * lets that instance be passed straight to lazy().
 */
internal class setScrollIndicators1 private constructor() : Lambda<getFilters>(0), Function0<getFilters> {

    override fun invoke(): getFilters {
        // Example: after init callFlagLow is 0, so step is 87 and callFlagHigh becomes 87. setX
        // then sets callFlagLow to 172 % 128 = 44, and next is 51.
        val step = callFlagLow + 87
        callFlagHigh = step % 128
        val filters = setX()
        val next = callFlagLow + 7
        callFlagHigh = next % 128
        // The instance is returned only when next is odd. An even sum ends the call with
        // NullPointerException even though a service was found.
        if (next % 2 != 0) {
            return filters
        }
        throw NullPointerException()
    }

    /**
     * Both branches make the same locator lookup; the parity of step only selects the path.
     */
    fun setX(): getFilters {
        val step = callFlagHigh + 85
        callFlagLow = step % 128
        val instance: Any?
        if (step % 2 != 0) {
            instance = ServiceLocator.getOrNull(getFilters::class)
            val trap = 97 / 0
        } else {
            instance = ServiceLocator.getOrNull(getFilters::class)
        }
        if (instance != null) {
            // The cast throws ClassCastException if the locator holds an object of another type
            // under this class key.
            val filters = instance as getFilters
            val next = callFlagLow + 67
            callFlagHigh = next % 128
            return filters
        }
        // When nothing is registered, the message is the qualified class name followed by the text
        // decode writes to out[0]. Its offset, rotation and length arguments are built from
        // platform return values.
        val name = getFilters::class.qualifiedName
        val out = arrayOfNulls<Any>(1)
        decode((ViewConfiguration.getKeyRepeatDelay() shr 16) + 144,
            "",
            false, KeyEvent.getModifierMetaStateMask().toByte() + 4,
            27 - TextUtils.lastIndexOf("", '0', 0, 0), out)
        // intern() returns the pooled canonical copy of the decoded text.
        throw CaptureException(name + (out[0] as String).intern())
    }

    companion object {
        /**
         * Read only by methodName; a null table changes its starting value.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0
        /**
         * Key passed to the first reflective helper in decode. It stays 0 until
         * dispatchDisplayHint() sets it.
         */
        private var getDrawableState = 0
        /**
         * Each flag is always assigned as a sum modulo 128, so it stays within 0..127.
         */
        private var decodeFlagLow = 0
        private var decodeFlagHigh = 0
        private var callFlagLow = 0
        private var callFlagHigh = 0

        @JvmField
        val dispatchDisplayHint: setScrollIndicators1

        /**
         * The order is required: the table and key must exist before anything can call decode or
         * methodName, and the counters must be reset before the first arithmetic step reads them.
         */
        init {
            initMethodNameTable()
            decodeFlagLow = 0
            decodeFlagHigh = 1
            callFlagLow = 0
            callFlagHigh = 1
            dispatchDisplayHint()
            dispatchDisplayHint = setScrollIndicators1()
            val step = callFlagLow + 55
            callFlagHigh = step % 128
        }

        // Decodes an obfuscated string into out[0], resolving helper methods by reflection.
        private fun decode(offset: Int, encoded: String, reverse: Boolean, rotation: Int, length: Int, out: Array<Any?>) {
            val step = decodeFlagHigh + 95
            decodeFlagLow = step % 128
            val source: CharArray
            if (step % 2 != 0) {
                source = encoded.toCharArray()
                val trap = 69 / 0
            } else {
                source = encoded.toCharArray()
            }
            // state carries the loop index (getDrawableState), the current character
            // (dispatchDisplayHint) and the rotation amount (setX).
            val state = RotateDecodeState()
            var result = CharArray(length)
            state.getDrawableState = 0
            // The loop body never increments state.getDrawableState itself. The index moves only
            // through the second reflective call, which receives state as both arguments.
            while (state.getDrawableState < length) {
                val index = state.getDrawableState
                state.dispatchDisplayHint = source[index]
                // Each character is shifted by offset and then replaced by the helper's result for
                // that shifted code and key.
                val shifted = (offset + state.dispatchDisplayHint.code).toChar()
                result[index] = shifted
                val key = getDrawableState
                val mapped = try {
                    val args = arrayOf<Any?>(shifted.code, key)
                    val methodCache = DecoderClassResolver.closeOptionsMenu
                    // The Method is looked up once for each cache key and then stored, so later
                    // characters skip resolving the class and the name.
                    var method = methodCache.get(1734737886)
                    if (method == null) {
                        // The class arguments mix fixed numbers with platform values whose sign is
                        // reduced to -1, 0 or 1.
                        val first = 1359 - View.resolveSizeAndState(0, 0, 0)
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = DecoderClassResolver.setX(first,
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 50,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        methodName(0, -1, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType)
                        methodCache.put(1734737886, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions in InvocationTargetException. Rethrowing the
                    // cause brings the helper's own exception to the caller.
                    throw e.cause ?: e
                }
                result[index] = mapped
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methodCache = DecoderClassResolver.closeOptionsMenu
                    var method = methodCache.get(2129394492)
                    if (method == null) {
                        val first = -16773991 - Color.rgb(0, 0, 0)
                        val pointLength = PointF.length(0.0f, 0.0f)
                        method = (DecoderClassResolver.setX(first,
                            36 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                            (28787 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        methodCache.put(2129394492, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by rotation. For length 5 and rotation 2, "abcde" becomes "cdeab". The
            // copy is needed because both arraycopy calls must read the order from before the
            // rotation.
            if (rotation > 0) {
                val rotateStep = decodeFlagHigh + 53
                decodeFlagLow = rotateStep % 128
                state.setX = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.setX, state.setX)
                System.arraycopy(copy, state.setX, result, 0, length - state.setX)
                val afterStep = decodeFlagLow + 125
                decodeFlagHigh = afterStep % 128
            }
            // Builds the reverse, with reversed[i] = result[length - i - 1], so "cdeab" becomes
            // "baedc". The index again advances only through the reflective call.
            if (reverse) {
                val reverseStep = decodeFlagLow + 121
                decodeFlagHigh = reverseStep % 128
                val reversed = CharArray(length)
                state.getDrawableState = if (reverseStep % 2 != 0) 0 else 1
                while (state.getDrawableState < length) {
                    val index = state.getDrawableState
                    reversed[index] = result[length - index - 1]
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val methodCache = DecoderClassResolver.closeOptionsMenu
                        var method = methodCache.get(2129394492)
                        if (method == null) {
                            method = (DecoderClassResolver.setX(Color.red(0) + 3225,
                                TextUtils.indexOf("", '0', 0, 0) + 37,
                                (TextUtils.indexOf("", "") + 28787).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                            methodCache.put(2129394492, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            out[0] = String(result)
        }

        /**
         * Sets the key that decode passes to its first helper, so it must run before any decode.
         */
        internal fun dispatchDisplayHint() {
            getDrawableState = -1693363984
        }

        // Builds a reflective method name from the byte table.
        private fun methodName(size: Byte, cursor: Byte, count: Byte, out: Array<Any?>) {
            // Produces count*4+1 bytes as a running sum: each byte after the first adds the next
            // table entry to the previous value. The first table entry read is at cursor+5. The
            // bytes are read as ISO_8859_1, which maps each byte to exactly one char.
            val table = methodNameBytes
            var value = 122 - size * 3
            var position = cursor + 4
            val total = count * 4 + 1
            val result = ByteArray(total)
            val last = total - 1
            var index = 0
            if (table == null) {
                value += position
            }
            while (true) {
                result[index] = value.toByte()
                position++
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                value = table!![position] + value
            }
        }

        /**
         * Called first in the companion's init, so methodNameBytes is no longer null when
         * methodName runs.
         */
        internal fun initMethodNameTable() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 242
        }
    }
}
