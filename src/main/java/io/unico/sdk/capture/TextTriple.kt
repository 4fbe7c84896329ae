/*
 * Holds three strings and returns them through first, second and third, with equals, hashCode and
 * toString defined over all three. Every accessor and override also advances one of two shared
 * companion counters, accessSeed or accessState, kept in 0..127 by modulo 128, and several take a
 * branch chosen by that sum's parity. toString gets its labels from decodeText, which maps a
 * character table through methods found by reflection and cached in ReflectionCache, then slices,
 * transforms, rotates, reverses and shifts the result. decodeString builds the method names those
 * lookups pass to getMethod, reading decodeKey, which initKeys sets when the companion
 * initializes.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Identity is decided by the three strings in their positions, so instances holding equal strings
 * in the same order compare equal and hash alike.
 */
public class TextTriple(firstValue: String, secondValue: String, thirdValue: String) {

    private val firstValue: String

    private val secondValue: String

    private val thirdValue: String

    /**
     * Copies the constructor parameters into the private fields; nothing in the class reassigns
     * them afterward.
     */
    init {
        this.firstValue = firstValue
        this.secondValue = secondValue
        this.thirdValue = thirdValue
    }

    public fun first(): String {
        // Example: with accessState 1, i is 94, accessSeed becomes 94, and the even sum selects
        // the else branch; both branches take value from firstValue.
        val i = accessState + 93
        accessSeed = i % 128
        val value: String
        if (i % 2 != 0) {
            value = firstValue
            78 / 0
        } else {
            value = firstValue
        }
        return value
    }

    /**
     * Checks identity, then type, then each string in field order, returning at the first
     * mismatch; each exit path also stores a new accessState derived from accessSeed.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val i = accessSeed + 85
            accessState = i % 128
            if (i % 2 == 0) {
                93 / 0
                return true
            }
            return true
        }
        if (other !is TextTriple) {
            return false
        }
        // The is check above already guarantees the type, so this cast cannot fail.
        val that = other as TextTriple
        if (this.firstValue != that.firstValue) {
            val seed = accessSeed
            accessState = (seed + 1) % 128
            val i = seed + 65
            accessState = i % 128
            if (i % 2 == 0) {
                73 / 0
                return false
            }
            return false
        }
        if (this.secondValue != that.secondValue) {
            accessState = (accessSeed + 71) % 128; return false
        }
        if (this.thirdValue != that.thirdValue) {
            accessState = (accessSeed + 13) % 128; return false
        }
        return true
    }

    override fun hashCode(): Int {
        accessState = (accessSeed + 5) % 128
        // Mixes the three hashes with multiplier 31 over the same fields equals compares; hashes
        // 1, 2 and 3 give (1*31+2)*31+3 = 1026, and Int arithmetic wraps silently on overflow.
        val i2 = (firstValue.hashCode() * 31 + secondValue.hashCode()) * 31 + thirdValue.hashCode()
        val i = accessSeed + 49
        accessState = i % 128
        if (i % 2 != 0) {
            return i2
        }
        20 / 0
        return i2
    }

    public fun second(): String {
        val value: String
        val state = accessState
        // Reads accessState once so both writes to accessSeed derive from the same value; the
        // second write, state+95 mod 128, replaces the first.
        accessSeed = (state + 69) % 128; value = secondValue; accessSeed = (state + 95) % 128; return value
    }

    public fun third(): String {
        val value: String
        // The parity of accessSeed+59 picks the branch; both branches read thirdValue.
        val i = accessSeed + 59
        accessState = i % 128
        if (i % 2 != 0) {
            value = thirdValue
        } else {
            value = thirdValue
            14 / 0
        }
        return value
    }

    override fun toString(): String {
        // Each label comes from its own decodeText call, which writes its result into slot 0 of a
        // one-element array; the output reads label, first, label, second, label, third.
        val prefixOut = arrayOfNulls<Any>(1)
        decodeText("", true, intArrayOf(), prefixOut)
        // intern returns the canonical pooled instance of the decoded label.
        val prefix = (prefixOut[0] as String).intern()
        val secondLabelOut = arrayOfNulls<Any>(1)
        decodeText("", true, intArrayOf(), secondLabelOut)
        val secondLabel = (secondLabelOut[0] as String).intern()
        val thirdLabelOut = arrayOfNulls<Any>(1)
        decodeText("", true, intArrayOf(), thirdLabelOut)
        val text = prefix + firstValue + secondLabel + secondValue + (thirdLabelOut[0] as String).intern() + thirdValue + ""
        val i = accessSeed + 99
        accessState = i % 128
        if (i % 2 != 0) {
            return text
        } else {
            throw NullPointerException()
        }
    }

    companion object {
        /**
         * Key bytes read by decodeString; null until initKeys runs from the companion initializer.
         */
        private var decodeKey: ByteArray? = null

        private var keyOffset: Int = 0

        // Rotating counters updated by the decoder and the accessors.
        private var decodeSeed: Int = 0

        private var decodeState: Int = 0

        private var accessSeed: Int = 0

        private var accessState: Int = 0

        /**
         * Character table that decodeText maps and slices; set by the companion initializer.
         */
        private var chars: CharArray? = null

        /**
         * initKeys runs first, then the counters and table are set, all before any companion
         * member is used.
         */
        init {
            initKeys()
            decodeSeed = 0
            decodeState = 1
            accessSeed = 0
            accessState = 1
            chars = charArrayOf()
        }

        // Decodes a slice of the character table; layout holds offset, length, shift and rotation.
        private fun decodeText(text: String?, reverse: Boolean, layout: IntArray, out: Array<Any?>) {
            decodeState = (decodeSeed + 117) % 128
            // When text is null there is no mask and the per-character pass below is skipped.
            val mask = text?.toByteArray(charset(""))
            val cursor = DecodeCursor()
            val offset = layout[0]
            val length = layout[1]
            val shift = layout[2]
            val rotation = layout[3]
            var table = chars
            if (table != null) {
                val step = decodeSeed + 45
                decodeState = step % 128
                val size = table.size
                val mapped = CharArray(size)
                var index = if (step % 2 == 0) 1 else 0
                while (index < size) {
                    val current = table[index]
                    mapped[index] = try {
                        val cache = ReflectionCache.methodCache
                        // Methods are cached under fixed integer keys, so the class lookup and
                        // name decoding run only on the first call.
                        var method = cache[982032542]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                1213 - TextUtils.indexOf("", ""),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 77,
                                (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
                            ) as Class<*>
                            val nameSeed: Byte = -1
                            val nameStep = (nameSeed + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeString(nameSeed.toInt(), nameStep.toShort(), nameStep.toInt(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[982032542] = method
                        }
                        (method as Method).invoke(null, current.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps a target's exception in InvocationTargetException;
                        // rethrowing the cause surfaces the original exception.
                        throw e.cause ?: e
                    }
                    index++
                }
                decodeState = (decodeSeed + 55) % 128
                table = mapped
            }
            var buffer = CharArray(length)
            // Copies length characters starting at offset; arraycopy throws
            // IndexOutOfBoundsException when offset plus length exceeds the table size.
            System.arraycopy(table, offset, buffer, 0, length)
            if (mask != null) {
                val decoded = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (true) {
                    val position = cursor.index
                    if (position >= length) {
                        buffer = decoded
                        break
                    }
                    val round = decodeState + 99
                    decodeSeed = round % 128
                    // The parity of decodeState+99 decides whether a mask byte of 1 or of 0
                    // selects the first two-argument method; the other value selects the second.
                    val flagged = if (round % 2 == 0) mask[position].toInt() == 1 else mask[position].toInt() == 0
                    if (flagged) {
                        val current = buffer[position]
                        decoded[position] = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1736198367]
                            if (method == null) {
                                val classIndex = TextUtils.indexOf("", "", 0, 0) + 2946
                                val minVolume = AudioTrack.getMinVolume()
                                val owner = ReflectionCache.loadClass(
                                    classIndex,
                                    38 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                    (android.os.Process.getGidForName("") + 1).toChar()
                                ) as Class<*>
                                val nameSeed: Byte = -1
                                val nameStep = (-nameSeed).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeString(nameSeed.toInt(), nameStep.toShort(), nameStep - 1, name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-1736198367] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = buffer[position]
                        decoded[position] = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[214171600]
                            if (method == null) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val owner = ReflectionCache.loadClass(
                                    (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 57,
                                    46 - TextUtils.indexOf("", ""),
                                    ((ViewConfiguration.getEdgeSlop() shr 16) + 12587).toChar()
                                ) as Class<*>
                                method = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[214171600] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous keeps the character just produced, so each position's transform
                    // depends on the one before it.
                    previous = decoded[cursor.index]
                    // The loop ends only when cursor.index reaches length, so it relies on this
                    // call, given the cursor twice, to advance the index.
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1749183908]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                AndroidCharacter.getMirror('0').code + 2157,
                                28 - TextUtils.getCapsMode("", 0, 0),
                                (TextUtils.indexOf("", '0') + 1).toChar()
                            ) as Class<*>
                            val nameSeed: Byte = -1
                            val nameStep = (nameSeed + 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeString(nameSeed.toInt(), nameStep.toShort(), nameStep - 2, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1749183908] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(buffer, 0, copy, 0, length)
                // Rotates left by rotation: for length 5, rotation 2, "abcde" copies "ab" to
                // positions 3..4 and "cde" to 0..2, giving "cdeab".
                val split = length - rotation
                System.arraycopy(copy, 0, buffer, split, rotation)
                System.arraycopy(copy, rotation, buffer, 0, split)
            }
            if (reverse) {
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    cursor.index = index
                    index = cursor.index
                    if (index >= length) {
                        break
                    }
                    // Mirrors the buffer into a new array, so "cdeab" becomes "baedc".
                    reversed[index] = buffer[length - index - 1]
                    index++
                }
                buffer = reversed
            }
            if (shift > 0) {
                decodeState = (decodeSeed + 99) % 128
                var index = 0
                while (true) {
                    cursor.index = index
                    index = cursor.index
                    if (index >= length) {
                        break
                    }
                    decodeState = (decodeSeed + 53) % 128
                    // Subtracts layout[2], the same value as shift, from each character code: 'd'
                    // (100) with shift 3 becomes 'a' (97).
                    buffer[index] = (buffer[index].code - layout[2]).toChar()
                    index++
                }
            }
            out[0] = String(buffer)
        }

        private fun decodeString(seed: Int, base: Short, lengthSeed: Int, out: Array<Any?>) {
            // The output length is 1 - 3*lengthSeed bytes, so lengthSeed -1 yields four bytes.
            val size = 1 - lengthSeed * 3
            var value = 67 - base
            val key = decodeKey
            var index = seed + 4
            val bytes = ByteArray(size)
            var position = 0
            // With no key the first byte becomes index minus value; otherwise each later byte
            // subtracts the next key byte, read from seed+5 onward.
            if (key == null) {
                value = index + -value
            }
            while (true) {
                bytes[position] = value.toByte()
                if (++position == size) {
                    // ISO-8859-1 maps each byte to one char, so the string has exactly size
                    // characters.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                value += -key!![index]
            }
        }

        /**
         * Called once from the companion initializer, before decodeText or decodeString can read
         * decodeKey.
         */
        private fun initKeys() {
            decodeKey = byteArrayOf()
            keyOffset = 65
        }
    }

}
