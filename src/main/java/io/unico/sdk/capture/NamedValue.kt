/*
 * Pairs a label with a payload; equality and hashing cover both fields, and toString wraps them in
 * text decoded at call time. The companion decodes a string by shifting each char by an offset and
 * passing it through a transform found by reflection and cached in ReflectionLoader.methodCache.
 * It can then rotate and reverse the result. The companion init runs init0, so keyBytes is set
 * before buildString reads it. Each toString call repeats both decodes, but the reflected methods
 * are looked up only once.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class NamedValue (private val label: String, private val payload: Any)
{
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (other !is NamedValue) return false
        // Both fields use their own equals. Because payload is non-null, its equals can always be
        // called.
        return label == other.label && payload == other.payload
    }

    val value get() = payload

    /**
     * Agrees with equals because it mixes the same two fields. Example: a label hash of 5 and a
     * payload hash of 7 give 5*31+7 = 162.
     */
    override fun hashCode() = label.hashCode() * 31 + payload.hashCode()

    val name get() = label

    override fun toString(): String {
        // This value only feeds the length argument of the first decode, through the sign of its
        // comparison with zero.
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val prefixHolder = arrayOfNulls<Any>(1)
        // Arguments are offset, source, reverse flag, rotation and length. The decoded prefix
        // depends on all five computed values, so changing any of these expressions changes the
        // text.
        decryptString(
            Drawable.resolveOpacity(0, 0) + 256,
            "",
            true,
            TextUtils.indexOf("", '0') + 12,
            15 - packedPosition.compareTo(0L),
            prefixHolder
        )
        val prefix = (prefixHolder[0] as String).intern()
        val currentLabel = label
        val length = PointF.length(0.0F, 0.0F)
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val separatorHolder = arrayOfNulls<Any>(1)
        decryptString(
            239 - (if (length > 0.0F) 1 else if (length == 0.0F) 0 else -1),
            "",
            true,
            elapsedRealtimeNanos.compareTo(0L) + 6,
            7 - View.resolveSizeAndState(0, 0, 0),
            separatorHolder
        )
        // The payload is joined through its own toString, after the decoded prefix, the label and
        // the decoded separator.
        return prefix + currentLabel + (separatorHolder[0] as String).intern() + payload + ""
    }

    companion object {
        /**
         * Read by buildString and, at index 1, by decryptString to seed the transform's method
         * name the first time it is looked up.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        /**
         * Passed as the second int argument to the transform for every char.
         */
        private const val charKey = -1693364124

        init { init0() }

        private fun init0() {
            keyBytes = byteArrayOf()
            keyOffset = 250
        }

        // Decodes an obfuscated literal: each char is shifted, passed through a reflectively
        // loaded transform, then the result is optionally rotated and reversed.
        private fun decryptString(
            offset: Int,
            encoded: String?,
            reverse: Boolean,
            rotation: Int,
            length: Int,
            out: Array<Any?>
        ) {
            val chars = encoded?.toCharArray()
            val state = CharDecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                state.current = chars!![index]
                // Example: an offset of 256 and a source char with code 10 give a shifted code of
                // 266 before the transform runs.
                val shifted = (offset + state.current.code).toChar()
                result[index] = shifted
                val methodCache = ReflectionLoader.methodCache
                val decoded = try {
                    // Its name comes from buildString, with keyBytes[1] - 1 used for all three
                    // seeds; the method is then cached. Its signature takes two primitive ints and
                    // returns a Char.
                    var transform = methodCache[1734737886]
                    if (transform == null) {
                        val loaded = ReflectionLoader.loadClass(
                            1359 - (ViewConfiguration.getEdgeSlop() shr 16),
                            51 - (ViewConfiguration.getTapTimeout() shr 16),
                            Color.alpha(0).toChar()
                        ) as Class<*>
                        val nameSeed = (keyBytes!![1] - 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        buildString(nameSeed.toShort(), nameSeed.toShort(), nameSeed.toShort(), nameHolder)
                        transform = loaded.getMethod(
                            nameHolder[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[1734737886] = transform
                    }
                    (transform as Method).invoke(null, shifted.code, charKey) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflection wrapper so the exception raised inside the invoked
                    // method reaches the caller.
                    throw e.cause ?: e
                }
                result[index] = decoded
                try {
                    // The advance method must move state.index forward; the loop has no other
                    // increment.
                    var advance = methodCache[2129394492]
                    if (advance == null) {
                        advance = (ReflectionLoader.loadClass(
                            3225 - (Process.myPid() shr 22),
                            36 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            (28787 - TextUtils.getOffsetBefore("", 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache[2129394492] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by rotation places; rotation must be at most length for the array
            // copies to stay in bounds. Example: with length 5 and rotation 2, abcde becomes
            // cdeab.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            // Reversal runs after rotation, so the order of the two steps matters. Example: abcde
            // with rotation 2 and reverse set gives baedc.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = result[length - index - 1]
                    try {
                        val methodCache = ReflectionLoader.methodCache
                        // Uses the same cache key as the first loop, so the advance method found
                        // there is reused here.
                        var advance = methodCache[2129394492]
                        if (advance == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val uptimeMillis1 = SystemClock.uptimeMillis()
                            advance = (ReflectionLoader.loadClass(
                                3226 - uptimeMillis.compareTo(0L),
                                uptimeMillis1.compareTo(0L) + 35,
                                ((ViewConfiguration.getScrollBarSize() shr 8) + 28787).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methodCache[2129394492] = advance
                        }
                        (advance as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            out[0] = String(result)
        }

        // Builds a name from the key bytes, each byte adding to a running value.
        private fun buildString(valueSeed: Short, lengthSeed: Short, positionSeed: Short, out: Array<Any?>)
        {
            // Writes lengthSeed*2+1 bytes. It starts at 122 - 3*valueSeed and adds table bytes
            // from index 4 - 4*positionSeed onward. Example: seeds of 0 give three bytes: 122,
            // then 122 + table[4], then that value plus table[5].
            val length = lengthSeed * 2 + 1
            val table = keyBytes
            var position = 3 - positionSeed * 4
            var value = 122 - valueSeed * 3
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            // With a null table, the start value is shifted by position. The later !! read means a
            // null table only works when length is 1.
            if (table == null) { value += position }
            while (true)
            {
                position++
                bytes[index] = value.toByte()
                if (index == last)
                    break
                index++
                value += table!![position]
            }
            out[0] = String(bytes, Charsets.ISO_8859_1)
        }
    }
}
