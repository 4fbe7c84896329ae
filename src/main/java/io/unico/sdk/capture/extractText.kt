/*
 * Holds a fixed record of a name, three integers and a label, with equals and hashCode over all
 * five fields and a toString that places them between decoded label strings. The accessors also
 * step the companion's shared counters stateA and stateB modulo 128. On several paths the parity
 * of the new counter decides between returning the value and throwing NullPointerException, so an
 * outcome depends on the calls made before it. Label text comes from decodeString, which slices a
 * character table, maps each char through methods found by reflection and cached in
 * DecoderClassResolver.closeOptionsMenu, then rotates, reverses and shifts the slice. decodeText
 * builds the names of those reflected methods from the byte table.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration

import java.lang.reflect.Method

class extractText {

    /**
     * Set once in the constructor and returned by dispatchDisplayHint; the first field compared in
     * equals and hashed in hashCode.
     */
    private val name: String

    /**
     * Returned by setY.
     */
    private val code: Int

    /**
     * Read only through the companion getDrawableState, which setX calls.
     */
    private val size: Int

    /**
     * Returned by iAcessoBioSelfie when the counter check passes.
     */
    private val level: Int

    /**
     * Returned by the instance getDrawableState and appended last in toString.
     */
    private val label: String

    constructor(name: String, code: Int, size: Int, level: Int, label: String) {
        this.name = name
        this.code = code
        this.size = size
        this.level = level
        this.label = label
    }

    fun dispatchDisplayHint(): String {
        // With stateB at its start value 0 this sets stateA to 31, then stateB to (31 + 27) % 128
        // = 58; the returned name does not depend on either counter.
        stateA = (stateB + 31) % 128
        val string = name
        stateB = (stateA + 27) % 128
        return string
    }

    override fun toString(): String {
        // Each label is decoded into a one-element holder array, read back from index 0, cast to
        // String and interned before it is concatenated.
        val first = arrayOfNulls<Any>(1)
        decodeString("", false, intArrayOf(), first)
        val prefix = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeString("", false, intArrayOf(), second)
        val codeLabel = (second[0] as String).intern()
        val third = arrayOfNulls<Any>(1)
        decodeString("", true, intArrayOf(), third)
        val sizeLabel = (third[0] as String).intern()
        val fourth = arrayOfNulls<Any>(1)
        decodeString("", true, intArrayOf(), fourth)
        val levelLabel = (fourth[0] as String).intern()
        val fifth = arrayOfNulls<Any>(1)
        decodeString("", true, intArrayOf(), fifth)
        val text = prefix + this.name + codeLabel + this.code + sizeLabel + this.size + levelLabel + this.level +
            (fifth[0] as String).intern() + this.label + ""
        // The text is returned only when stateB + 73 is odd. For example, stateB 58 gives 131,
        // which is odd, so text is returned; an even sum throws instead.
        val counter = stateB + 73
        stateA = counter % 128
        if (counter % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    override fun equals(other: Any?): Boolean {
        // Equality is decided only when stateA + 11 is even; otherwise NullPointerException is
        // thrown before any field is read.
        val counter = stateA + 11
        stateB = counter % 128
        if (counter % 2 == 0) {
            // Identity short-circuits to true; otherwise the fields are compared in order name,
            // code, size, level, label, and the first mismatch returns false.
            if (this !== other) {
                if (other !is extractText) {
                    return false
                }
                if (this.name != other.name) {
                    stateA = (stateB + 91) % 128
                    return false
                }
                if (this.code != other.code) {
                    return false
                }
                if (this.size != other.size) {
                    return false
                }
                if (this.level != other.level) {
                    return false
                }
                if (this.label != other.label) {
                    return false
                }
                stateB = (stateA + 29) % 128
            }
            return true
        }
        throw NullPointerException()
    }

    override fun hashCode(): Int {
        stateB = (stateA + 51) % 128
        // Java-style polynomial with multiplier 31 over the same five fields equals compares, so
        // equal records hash alike. For example, with both string hashes 0 and code 1, size 2,
        // level 3, the hash is ((1·31 + 2)·31 + 3)·31 = 31806.
        val hash = ((((this.name.hashCode() * 31 + this.code) * 31 + this.size) * 31 + this.level) * 31) + this.label.hashCode()
        stateA = (stateB + 119) % 128
        return hash
    }

    fun iAcessoBioSelfie(): Int {
        // The starting stateA is kept in counter so both updates of stateB are derived from it;
        // the second update overwrites the first.
        val counter = stateA
        stateB = (counter + 55) % 128
        val value = this.level
        val next = counter + 73
        stateB = next % 128
        if (next % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * Wraps this instance in an array and delegates to the four-argument companion
     * getDrawableState, which ignores its three Int arguments and returns size boxed as Any, hence
     * the cast.
     */
    fun setX(): Int =
        extractText.getDrawableState(arrayOf<Any?>(this), -961935425, 961935425, System.identityHashCode(this)) as Int

    fun setY(): Int {
        val counter = stateA
        stateB = (counter + 5) % 128
        // Both stateB updates come from the same starting stateA, so only (counter + 93) % 128
        // remains afterwards.
        val value = this.code
        stateB = (counter + 93) % 128
        return value
    }

    fun getDrawableState(): String {
        // The label is returned only when stateA + 53 is even.
        val counter = stateA + 53
        stateB = counter % 128
        if (counter % 2 == 0) {
            return this.label
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte table read by decodeText; assigned in initBytes from the init block below.
         */
        private var encryptedBytes: ByteArray? = null

        private var payloadKey: Int = 0

        /**
         * Companion initializers run in declaration order, so this block runs before sequenceA,
         * stateA and the others get their initial values; initBytes writes only the two fields
         * declared above it.
         */
        init {
            initBytes()
        }

        // Rolling counters shared by all accessors; an odd value on some paths ends in a NullPointerException.
        private var sequenceA: Int = 0

        private var sequenceB: Int = 1

        /**
         * stateA and stateB hold values from 0 to 127 after any update, because every step is
         * reduced modulo 128.
         */
        private var stateB: Int = 0

        private var stateA: Int = 1

        /**
         * Source table that decodeString slices; when it is non-null each entry is first mapped
         * before slicing.
         */
        private var chars: CharArray? = charArrayOf()

        /**
         * Builds a string from a slice of the character table: each char is mapped through reflectively
         * resolved helpers, then optionally rotated, reversed and shifted down by params[2].
         */
        @JvmStatic
        private fun decodeString(str: String?, reversed: Boolean, params: IntArray, result: Array<Any?>) {
            sequenceA = (sequenceB + 63) % 128
            // A null str skips the per-character decoding pass; otherwise each byte of str
            // chooses, by index, which of two reflected decoders handles that position.
            val bytes = str?.toByteArray(charset(""))
            // Holds the loop index in its iAcessoBioSelfie field so that the reflected step call
            // below can advance it.
            val relative = TableSlicePosition()
            // params must hold at least four entries: the start index into the table, the slice
            // length, a downward shift and a rotation count. start + length must stay within the
            // table.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = chars
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    val current = table[i]
                    val value = try {
                        val args = arrayOf<Any?>(current.code)
                        val cache = DecoderClassResolver.closeOptionsMenu
                        // Reflected methods are looked up once per cache key and then reused; the
                        // owner class and method name are resolved only on a cache miss.
                        var method = cache[982032542]
                        if (method == null) {
                            val owner = DecoderClassResolver.setX(
                                1213 - TextUtils.getCapsMode("", 0, 0),
                                76 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                Color.blue(0).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeText(zero, zero, (zero + 2).toShort(), nameHolder)
                            method = owner.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
                            cache.put(982032542, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrows the underlying cause, such as the target exception wrapped by
                        // Method.invoke, so callers see the original error rather than the
                        // reflection wrapper.
                        throw e.cause ?: e
                    }
                    mapped[i] = value
                }
                table = mapped
            }
            var slice = CharArray(length)
            System.arraycopy(table, start, slice, 0, length)
            if (bytes != null) {
                val decoded = CharArray(length)
                relative.iAcessoBioSelfie = 0
                var previous = '\u0000'
                while (true) {
                    val index = relative.iAcessoBioSelfie
                    if (index >= length) {
                        slice = decoded
                        break
                    }
                    // A flag byte of exactly 1 selects one decoder; any other byte value selects
                    // the other, and both receive the current char and the previously decoded
                    // char.
                    if (bytes[index].toInt() == 1) {
                        val current = slice[index]
                        decoded[index] = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = DecoderClassResolver.closeOptionsMenu
                            var method = cache[-1736198367]
                            if (method == null) {
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val owner = DecoderClassResolver.setX(
                                    2946 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                    38 - Drawable.resolveOpacity(0, 0),
                                    (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameHolder = arrayOfNulls<Any>(1)
                                decodeText(zero, zero, (zero + 1).toShort(), nameHolder)
                                method = owner.getMethod(
                                    nameHolder[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(-1736198367, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = slice[index]
                        decoded[index] = try {
                            val args = arrayOf<Any?>(current.code, previous.code)
                            val cache = DecoderClassResolver.closeOptionsMenu
                            var method = cache[214171600]
                            if (method == null) {
                                val first = 57 - TextUtils.lastIndexOf("", '0')
                                val second = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 46
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val owner = DecoderClassResolver.setX(
                                    first,
                                    second,
                                    (12587 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar()
                                ) as Class<*>
                                method = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache.put(214171600, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    previous = decoded[relative.iAcessoBioSelfie]
                    // Advances the shared position held in relative
                    try {
                        // The loop's only exit is index reaching length, so it relies on this call
                        // to advance relative.iAcessoBioSelfie.
                        val args = arrayOf<Any?>(relative, relative)
                        val cache = DecoderClassResolver.closeOptionsMenu
                        var method = cache[-1749183908]
                        if (method == null) {
                            val owner = DecoderClassResolver.setX(
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2205,
                                28 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                (ViewConfiguration.getTouchSlop() shr 8).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeText(zero, zero, zero.toShort(), nameHolder)
                            method = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                            cache.put(-1749183908, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation places. For example, "abcde" with rotation 2 gives split 3:
            // copy[0..1] lands at slice[3..4] and copy[2..4] at slice[0..2], which yields "cdeab".
            if (rotation > 0) {
                sequenceB = (sequenceA + 107) % 128
                val copy = CharArray(length)
                System.arraycopy(slice, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, slice, split, rotation)
                System.arraycopy(copy, rotation, slice, 0, split)
            }
            if (reversed) {
                sequenceA = (sequenceB + 37) % 128
                val flipped = CharArray(length)
                var position = 0
                while (true) {
                    // The index passes through the shared holder on each step, so the holder ends
                    // equal to length.
                    relative.iAcessoBioSelfie = position
                    position = relative.iAcessoBioSelfie
                    if (position >= length) {
                        break
                    }
                    // Mirrors the slice into a new array, so "abc" becomes "cba".
                    flipped[position] = slice[length - position - 1]
                    position++
                }
                slice = flipped
            }
            if (shift > 0) {
                var position = 0
                while (true) {
                    relative.iAcessoBioSelfie = position
                    position = relative.iAcessoBioSelfie
                    if (position >= length) {
                        break
                    }
                    // Lowers every char code by the shift. For example, 'd' (100) with shift 3
                    // becomes 'a' (97).
                    slice[position] = (slice[position].code - params[2]).toChar()
                    position++
                }
            }
            // Callers read the decoded text back from result[0].
            result[0] = String(slice)
        }

        /** Builds a short name by running differences over the byte table. */
        @JvmStatic
        private fun decodeText(midPos1: Byte, upPos4: Byte, leftPos2: Short, result: Array<Any?>) {
            // The starting accumulator is also used as the first read position in the byte table.
            var accumulator = 4 - upPos4 * 3
            // The output length is midPos1 * 4 + 1, so a midPos1 of 0 yields exactly one byte and
            // the loop is never entered.
            val size = midPos1 * 4 + 1
            val source = encryptedBytes
            var step = leftPos2 + 65
            val out = ByteArray(size)
            var written: Int
            var cursor: Int
            var done = false
            if (source == null) {
                written = 0
                cursor = accumulator
            } else {
                cursor = accumulator
                accumulator = step
                // The first output byte is always leftPos2 + 65, narrowed to a byte.
                out[0] = accumulator.toByte()
                written = 1
                if (written == size) {
                    done = true
                } else {
                    step = source[cursor].toInt()
                }
            }
            if (!done) {
                while (true) {
                    // Each further byte is the previous value minus the next table byte. For
                    // example, an accumulator of 70 and a table byte of 3 give 67.
                    accumulator -= step
                    cursor++
                    out[written++] = accumulator.toByte()
                    if (written == size) {
                        break
                    }
                    step = source!![cursor].toInt()
                }
            }
            // Every byte becomes one char with a zero high byte
            result[0] = String(out, Charsets.ISO_8859_1)
        }

        @JvmStatic
        fun getDrawableState(dataArray: Array<Any?>, newSize: Int, size: Int, hash: Int): Any {
            // The three Int arguments are accepted but unused; only dataArray[0] matters.
            return getDrawableState(dataArray)
        }

        @JvmStatic
        private fun getDrawableState(dataArray: Array<Any?>): Any {
            // dataArray[0] must be an extractText, or the cast throws ClassCastException.
            val item = dataArray[0] as extractText
            stateA = (stateB + 85) % 128
            val value = item.size
            val counter = stateA + 5
            stateB = counter % 128
            // size is returned only when stateA + 5 is even.
            if (counter % 2 == 0) {
                return value
            }
            throw NullPointerException()
        }

        @JvmStatic
        internal fun initBytes() {
            encryptedBytes = byteArrayOf()
            payloadKey = 18
        }
    }

}
