/*
 * Looks up the registered setNavigationIcon in ServiceLocator so it can serve as a lazy
 * initializer, and throws CaptureException with the class name and a decoded suffix when none is
 * registered. invoke delegates to dispatchDisplayHint, and the parity of a counter sum decides
 * whether the result is returned. The companion's init sets the byte table, the counters and a
 * 64-bit key before it creates the single instance. decode expands its input through
 * PrefixedCharCursor into a buffer whose first four chars are a prefix, maps every later char
 * through a helper found by reflection, and returns only the part after the prefix.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class setScrollIndicators4 private constructor() : Lambda<setNavigationIcon>(0), Function0<setNavigationIcon> {

    /**
     * The cast throws ClassCastException if another type is stored under this key. When nothing is
     * found, MeasureSpec.getSize(0) supplies the seed for decode.
     */
    fun dispatchDisplayHint(): setNavigationIcon {
        val step = callFlagHigh + 11
        callFlagLow = step % 128
        val instance = ServiceLocator.getOrNull(setNavigationIcon::class)
        if (instance != null) {
            val next = callFlagHigh + 37
            callFlagLow = next % 128
            return instance as setNavigationIcon
        }
        val name = setNavigationIcon::class.qualifiedName
        val size = View.MeasureSpec.getSize(0)
        val out = arrayOfNulls<Any>(1)
        decode("",
            size, out)
        throw CaptureException(name + (out[0] as String).intern())
    }

    /**
     * Example: after init callFlagHigh is 41, so step is 130, which is even, and the service is
     * returned. On an odd step the lookup still runs and then NullPointerException is thrown.
     */
    override fun invoke(): setNavigationIcon {
        val step = callFlagHigh + 89
        callFlagLow = step % 128
        if (step % 2 == 0) {
            val icon = dispatchDisplayHint()
            val next = callFlagLow + 17
            callFlagHigh = next % 128
            return icon
        }
        dispatchDisplayHint()
        throw NullPointerException()
    }

    companion object {
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0
        /**
         * The 64-bit key is XORed with a fixed mask before PrefixedCharCursor receives it, and it
         * is passed to the per-character helper without the mask.
         */
        private var getDrawableState = 0L
        /**
         * Each flag is always assigned as a sum modulo 128, so it stays within 0..127.
         */
        private var decodeFlagLow = 0
        private var decodeFlagHigh = 0
        private var callFlagLow = 0
        private var callFlagHigh = 0

        @JvmField
        val setY: setScrollIndicators4

        /**
         * The key must be set before the instance is created, because decode reads it as soon as
         * dispatchDisplayHint fails a lookup.
         */
        init {
            initMethodNameTable()
            decodeFlagLow = 0
            decodeFlagHigh = 1
            callFlagLow = 0
            callFlagHigh = 1
            setY()
            setY = setScrollIndicators4()
            val step = callFlagLow + 41
            callFlagHigh = step % 128
        }

        // Decodes an obfuscated string into out[0], resolving helper methods by reflection.
        private fun decode(encoded: String, seed: Int, out: Array<Any?>) {
            val step = decodeFlagLow + 25
            decodeFlagHigh = step % 128
            val source = encoded.toCharArray()
            val charStep = decodeFlagLow + 45
            decodeFlagHigh = charStep % 128
            val state = PrefixedCharCursor()
            // The first four chars of the buffer are a prefix used for mixing, and the work starts
            // at position 4.
            val chars = PrefixedCharCursor.getDrawableState(getDrawableState xor 0x6816e5e238159b44L, source, seed)
            state.dispatchDisplayHint = 4
            // The loop ends once position reaches chars.size. The position moves only through the
            // second reflective call, which receives state twice.
            while (true) {
                val position = state.dispatchDisplayHint
                if (position >= chars.size) {
                    // Four prefix chars are dropped, so a buffer of exactly four chars yields an
                    // empty string.
                    out[0] = String(chars, 4, chars.size - 4)
                    return
                }
                val loopStep = decodeFlagHigh + 103
                decodeFlagLow = loopStep % 128
                state.iAcessoBioSelfie = position - 4
                val index = state.iAcessoBioSelfie
                // Each char is XORed with the prefix char at position % 4: positions 4 and 8 use
                // chars[0], and 5 and 9 use chars[1]. The helper then receives that value, the
                // index position - 4 and the key, all as longs.
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                val key = getDrawableState
                val mapped = try {
                    val args = arrayOf<Any?>(mixed, index.toLong(), key)
                    val methodCache = DecoderClassResolver.closeOptionsMenu
                    var method = methodCache.get(1615051288)
                    // The Method is resolved once for each cache key and then reused for every
                    // later character.
                    if (method == null) {
                        val first = 479 - ExpandableListView.getPackedPositionType(0L)
                        val second = 52 - KeyEvent.getModifierMetaStateMask().toByte()
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = DecoderClassResolver.setX(first, second,
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 23105).toChar()) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        methodName(0, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                        methodCache.put(1615051288, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException from Method.invoke so the caller sees
                    // the helper's own exception.
                    throw e.cause ?: e
                }
                chars[position] = mapped
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methodCache = DecoderClassResolver.closeOptionsMenu
                    var method = methodCache.get(1760779253)
                    if (method == null) {
                        val first = View.resolveSizeAndState(0, 0, 0) + 152
                        val second = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 43
                        val uptimeMillis = SystemClock.uptimeMillis()
                        method = (DecoderClassResolver.setX(first, second,
                            (59472 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar()) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        methodCache.put(1760779253, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Sets the key that decode reads, so it must run before any decode.
         */
        internal fun setY() {
            getDrawableState = 2067828403079759984L
        }

        // Builds a reflective method name from the byte table.
        private fun methodName(size: Byte, cursor: Int, seed: Byte, out: Array<Any?>) {
            // Produces size*3+1 bytes as a running difference: each byte after the first subtracts
            // the next table entry from the previous value. A null table lowers the start value by
            // last. The bytes are read as ISO_8859_1, one char per byte.
            var position = 3 - cursor * 2
            var value = seed * 2 + 106
            val total = size * 3 + 1
            val table = methodNameBytes
            val result = ByteArray(total)
            val last = total - 1
            var index = 0
            if (table == null) {
                value = -last + value
            }
            while (true) {
                position++
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                value = -table!![position] + value
            }
        }

        /**
         * Called first in the companion's init, so methodName finds a non-null table.
         */
        internal fun initMethodNameTable() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 36
        }
    }
}
