/*
 * Holds an optional Double bottom and an optional Long marginTop as a value type, with equality,
 * hashing, a two-entry map form and a text form. The map keys and text labels come from the
 * companion's decode routine, which remaps a shared char table through static methods found by
 * reflection on classes from DynamicLoader and cached in its methodCache under fixed integer ids.
 * Most public methods also rewrite the companion counters flowSeed and flowState, which are shared
 * by every instance.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Both constructor values may be null, and every member below treats null as an ordinary value
 * rather than an error.
 */
class TitleMarginBottom(private val bottom: Double?, private val marginTop: Long?) {

    fun getBottom(): Double? {
        // The remainder keeps flowState within 0..127 for a non-negative step; with flowSeed 1,
        // step is 88 and flowState becomes 88.
        val step = flowSeed + 87
        flowState = step % 128
        // Both branches read the same field, so the value returned does not depend on the parity
        // of step.
        val value: Double?
        if (step % 2 != 0) {
            value = this.bottom
            @Suppress("DIVISION_BY_ZERO")
            val unused = 55 / 0
        } else {
            value = this.bottom
        }
        return value
    }

    fun toMap(): Map<String, Any?> {
        val step = flowSeed + 83
        flowState = step % 128
        // Each key is whatever decode yields, interned so that equal keys share one String
        // instance.
        val bottomEntry = decode("", false, intArrayOf()).intern() to bottom
        val marginTopEntry = decode("", false, intArrayOf()).intern() to marginTop
        // With mapOf, a later pair overrides an earlier one, so if both keys decoded equal, only
        // marginTop would remain.
        val map = mapOf(bottomEntry, marginTopEntry)
        val next = flowSeed + 107
        flowState = next % 128
        // Only an even counter value takes this early return.
        if (next % 2 == 0) {
            return map
        }
        @Suppress("DIVISION_BY_ZERO")
        val unused = 6 / 0
        return map
    }

    override fun equals(other: Any?): Boolean {
        // The identity check returns before any field is compared.
        if (this === other) {
            val step = flowSeed + 27
            flowState = step % 128
            return true
        }
        if (other !is TitleMarginBottom) {
            return false
        }
        // Boxed comparison, so NaN and -0.0 behave like Double.equals
        if ((bottom as Any?) != other.bottom) {
            return false
        }
        // The != on Long? calls equals, so two nulls match and boxed values compare by value, not
        // by reference.
        if (marginTop != other.marginTop) {
            val step = flowSeed + 87
            flowState = step % 128
            return false
        }
        val step = flowSeed + 101
        flowState = step % 128
        // An even step is the path that reports two matching objects as equal.
        if (step % 2 == 0) {
            return true
        }
        throw NullPointerException()
    }

    /**
     * Combines the fields as 31 times the hash of bottom plus the hash of marginTop, with a null
     * bottom counting as 0.
     */
    override fun hashCode(): Int {
        val bottom = this.bottom
        var result = 1
        val hash: Int
        if (bottom != null) {
            hash = bottom.hashCode()
        } else {
            val step = flowSeed + 107
            flowState = step % 128
            hash = 0
        }
        // Integer overflow wraps silently here; with bottom null and marginTop 5, base is 0 and
        // the sum is 5.
        val base = hash * 31
        val marginTop = this.marginTop
        if (marginTop == null) {
            val step = flowState + 3
            flowSeed = step % 128
            if (step % 2 != 0) {
                result = 0
            }
        } else {
            // Long.hashCode folds the high and low 32 bits, so small non-negative values hash to
            // themselves.
            result = marginTop.hashCode()
        }
        return base + result
    }

    override fun toString(): String {
        val prefix = decode("", true, intArrayOf()).intern()
        // Kotlin's toString on a null receiver gives the text null, and string concatenation does
        // the same for a null marginTop.
        val bottomText = bottom.toString()
        val separator = decode("", true, intArrayOf()).intern()
        val text = prefix + bottomText + separator + marginTop + ""
        val step = flowSeed + 43
        flowState = step % 128
        return text
    }

    companion object {
        /**
         * Read by decodeName as the source of the bytes that follow the first one.
         */
        private var nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 198
        private var decodeSeed = 0
        private var decodeState = 1
        private var flowState = 0
        private var flowSeed = 1
        /**
         * Source characters for decode, which never modifies this array and instead builds a
         * remapped copy on each call.
         */
        private var charTable: CharArray? = charArrayOf()

        /**
         * The key supplies the offset into the table, the result length, a shift and a rotation,
         * in that order, and the steps run as remap, optional chained conversion, rotation,
         * reversal, then shift.
         */
        private fun decode(data: String?, reverse: Boolean, key: IntArray): String {
            val bytes = data?.toByteArray(charset(""))
            val state = DecryptionState()
            val offset = key[0]
            val length = key[1]
            val shift = key[2]
            val rotation = key[3]
            var source = charTable
            // Each table char is passed through one cached single-argument method before the slice
            // is cut out.
            if (source != null) {
                val size = source.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    val original = source[i]
                    val converted: Char
                    try {
                        val args = arrayOf<Any?>(original.code)
                        val cache = DynamicLoader.methodCache
                        var method = cache[982032542]
                        // The method is resolved only on the first call and then served from the
                        // cache, which skips loadClass and getMethod on later calls.
                        if (method == null) {
                            val type = DynamicLoader.loadClass(
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 1213,
                                (ViewConfiguration.getTapTimeout() shr 16) + 76,
                                Drawable.resolveOpacity(0, 0).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 2).toByte()
                            val name = decodeName(first.toShort(), second, (second - 3).toByte().toShort())
                            method = type.getMethod(name, Int::class.javaPrimitiveType)
                            cache[982032542] = method
                        }
                        converted = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflective calls wrap exceptions thrown inside the target, so rethrowing
                        // the cause surfaces the original exception.
                        throw e.cause ?: e
                    }
                    mapped[i] = converted
                }
                source = mapped
            }
            var chars = CharArray(length)
            // Throws if offset plus length runs past the end of the remapped table.
            System.arraycopy(source, offset, chars, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                // Nothing in this loop body changes state.index except the reflective call at the
                // end, so the loop depends on that call to advance the index.
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        chars = decoded
                        break
                    }
                    // The byte at the same index chooses between two conversion methods, and a
                    // byte equal to 1 selects the second one.
                    if (bytes[index] != 1.toByte()) {
                        val current = chars[index]
                        val converted: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = DynamicLoader.methodCache
                            var method = cache[214171600]
                            if (method == null) {
                                val modeOffset = 58 - TextUtils.getCapsMode("", 0, 0)
                                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val cpuTime = Process.getElapsedCpuTime()
                                val type = DynamicLoader.loadClass(
                                    modeOffset,
                                    (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1) + 45,
                                    ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 12586).toChar()
                                ) as Class<*>
                                method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[214171600] = method
                            }
                            converted = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = converted
                    } else {
                        val current = chars[index]
                        val converted: Char
                        try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = DynamicLoader.methodCache
                            var method = cache[-1736198367]
                            if (method == null) {
                                val type = DynamicLoader.loadClass(
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2946,
                                    TextUtils.indexOf("", '0', 0, 0) + 39,
                                    (ViewConfiguration.getTouchSlop() shr 8).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                val name = decodeName(first.toShort(), second, (-second).toByte().toShort())
                                method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-1736198367] = method
                            }
                            converted = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = converted
                    }
                    // Feeding the just-decoded char into the next conversion chains the
                    // characters, so each output depends on its predecessor.
                    previous = decoded[state.index]
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = DynamicLoader.methodCache
                        var method = cache[-1749183908]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val type = DynamicLoader.loadClass(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 2205,
                                TextUtils.indexOf("", "", 0, 0) + 28,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = first
                            val name = decodeName(first.toShort(), second, (second - 1).toByte().toShort())
                            method = type.getMethod(name, Any::class.java, Any::class.java)
                            cache[-1749183908] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation; with length 5, rotation 2 and the text abcde, cut is 3,
            // the first two chars move to the end, and the result is cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val cut = length - rotation
                System.arraycopy(copy, 0, chars, cut, rotation)
                System.arraycopy(copy, rotation, chars, 0, cut)
                val step = decodeSeed + 107
                decodeState = step % 128
            }
            // Reversal writes into a fresh array so that no source char is overwritten before it
            // is read.
            if (reverse) {
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    state.index = index
                    index = state.index
                    if (index >= length) {
                        break
                    }
                    val step = decodeSeed + 113
                    decodeState = step % 128
                    reversed[index] = chars[length - index - 1]
                    index++
                }
                chars = reversed
            }
            if (shift > 0) {
                var index = 0
                while (true) {
                    state.index = index
                    index = state.index
                    if (index >= length) {
                        break
                    }
                    val step = decodeSeed + 25
                    decodeState = step % 128
                    if (step % 2 == 0) {
                        chars[index] = (chars[index].code shl key[2]).toChar()
                        index /= 1
                        continue
                    }
                    // Lowers the char code by the shift, so e (101) with a shift of 3 becomes b
                    // (98).
                    chars[index] = (chars[index].code - key[2]).toChar()
                    index++
                }
            }
            return String(chars)
        }

        /**
         * Builds a short ISO-8859-1 name from a starting byte, then adds successive deltas from
         * nameBytes.
         */
        private fun decodeName(start: Short, base: Byte, position: Short): String {
            val source = nameBytes
            // Every call in this class passes start 0, giving a size of 1.
            val size = 1 - start * 2
            var value = base + 65
            var index = position + 4
            val out = ByteArray(size)
            var written: Int
            // When nameBytes is null, the start value is recomputed from the size and the
            // position.
            if (source == null) {
                value = size + index
                written = 0
            } else {
                written = 0
            }
            while (true) {
                // With size 1, the loop returns after writing its first byte and never reads
                // source.
                val next = written + 1
                out[written] = value.toByte()
                index++
                if (next == size) {
                    // Each byte becomes the char with the same low eight bits
                    return String(out, Charsets.ISO_8859_1)
                }
                // Each further byte is the previous value plus the next delta, truncated to eight
                // bits when stored.
                val delta = source!![index]
                written = next
                value = delta + value
            }
        }
    }
}
