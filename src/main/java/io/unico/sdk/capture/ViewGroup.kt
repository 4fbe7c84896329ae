/*
 * Holds a nullable number and two nullable strings as a value type, with equality and hashing over
 * all three fields, and builds a text form and a three-entry map whose separators and keys are
 * produced at run time by the companion decode routine. decode passes each character of a shared
 * alphabet through a reflectively resolved method and derives the table width from keyChar the
 * same way. It then rewrites input characters two at a time using row and column positions held in
 * a DecoderState, and finally XORs every output character with a fixed mask. Reflected Method
 * objects are cached in ClassResolver.methodCache under fixed integer keys, so each lookup runs on
 * first use only, and decodeName supplies the method name for two of those lookups.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Equality compares number, label and extra in that order, so two instances whose three fields are
 * all null are equal.
 */
class ViewGroup(private val number: Int?, private val label: String?, private val extra: String?) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ViewGroup) return false
        if (number != other.number) return false
        if (label != other.label) return false
        if (extra != other.extra) return false
        return true
    }

    /**
     * Combines the three field hashes with multiplier 31, treating null as 0; for example number 2
     * with null label and extra gives (2*31+0)*31+0 = 1922, and equal fields always give equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = number?.hashCode() ?: 0
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (extra?.hashCode() ?: 0)
        return result
    }

    /**
     * Concatenates three run-time decoded separators with the fields; a null field prints as the
     * text null through Kotlin's string conversion.
     */
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        // decode reports its result through the single-element array rather than a return value,
        // so prefix[0] is only filled after this call.
        decode(14 - KeyEvent.getDeadChar(0, 0), (32 - KeyEvent.keyCodeFromString("")).toByte(), "", prefix)
        val labelPart = arrayOfNulls<Any>(1)
        decode(
            Process.getGidForName("") + 9,
            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 93).toByte(),
            "",
            labelPart
        )
        // Long.compareTo yields -1, 0 or 1, so the offset byte for the third separator ranges over
        // 23 to 25 depending on how the thread time compares with -1.
        val threadTime = SystemClock.currentThreadTimeMillis()
        val extraPart = arrayOfNulls<Any>(1)
        decode(
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 10,
            (threadTime.compareTo(-1L) + 24).toByte(),
            "",
            extraPart
        )
        // intern() returns the pooled instance of each decoded piece; the casts rely on decode
        // having stored a String in slot 0.
        return (prefix[0] as String).intern() + number.toString() + (labelPart[0] as String).intern() + label +
            (extraPart[0] as String).intern() + extra
    }

    /**
     * Returns a read-only map from three decoded keys to the raw fields, keeping null values as
     * entries; if two decoded keys were equal, mapOf would keep only the last pair.
     */
    fun toMap(): Map<String, Any?> {
        // compareTo contributes -1, 0 or 1 to the length passed for the first key.
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val numberKey = arrayOfNulls<Any>(1)
        decode(
            globalActionKeyTimeout.compareTo(0L) + 3,
            (50 - TextUtils.getOffsetAfter("", 0)).toByte(),
            "",
            numberKey
        )
        val labelKey = arrayOfNulls<Any>(1)
        decode(
            5 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            (TextUtils.indexOf("", '0') + 127).toByte(),
            "",
            labelKey
        )
        val extraKey = arrayOfNulls<Any>(1)
        decode(
            KeyEvent.keyCodeFromString("") + 7,
            (98 - TextUtils.getOffsetBefore("", 0)).toByte(),
            "",
            extraKey
        )
        return mapOf(
            (numberKey[0] as String).intern() to number,
            (labelKey[0] as String).intern() to label,
            (extraKey[0] as String).intern() to extra
        )
    }

    companion object {
        /**
         * Source bytes for decodeName, read one by one at increasing positions and subtracted from
         * a running value.
         */
        private var nameBytes: ByteArray? = byteArrayOf()
        private var nameSeed = 46
        /**
         * Character table for decode, transformed element by element before each use; when null
         * the transform is skipped.
         */
        private var alphabet: CharArray? = charArrayOf()
        /**
         * Passed through the reflected one-int method in decode to yield keySize.
         */
        private var keyChar = '\ub535'

        // Decodes an obfuscated string: pairwise table substitution followed by an XOR mask.
        private fun decode(length: Int, offset: Byte, encoded: String?, out: Array<Any?>) {
            // input is read only by index, so it must hold at least length characters.
            val input = encoded?.toCharArray()
            // DecoderState carries the pair index, both characters and their rows and columns, and
            // is handed to the reflected helpers as arguments so they and this loop work on the
            // same values.
            val state = DecoderState()
            var table = alphabet
            // The mapped copy replaces table for this call only; the companion alphabet field
            // itself is left unchanged.
            if (table != null) {
                val size = table.size
                val mapped = CharArray(size)
                for (i in 0 until size) {
                    mapped[i] = try {
                        // The same cache key and method serve the keySize lookup below, so
                        // whichever runs first resolves and stores it.
                        var method = ClassResolver.methodCache[-1127445508]
                        if (method == null) {
                            method = (ClassResolver.resolveClass(
                                3225 - TextUtils.getTrimmedLength(""),
                                MotionEvent.axisFromString("") + 37,
                                (MotionEvent.axisFromString("") + 28788).toChar()
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[-1127445508] = method
                        }
                        (method as Method).invoke(null, table[i].code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the target in
                        // InvocationTargetException, so the underlying cause is rethrown when
                        // present.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            // keySize is the table width used in every index below as row * keySize + column.
            val keySize = try {
                var method = ClassResolver.methodCache[-1127445508]
                if (method == null) {
                    method = (ClassResolver.resolveClass(
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 3225,
                        36 - ExpandableListView.getPackedPositionGroup(0L),
                        (28787 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    ClassResolver.methodCache[-1127445508] = method
                }
                ((method as Method).invoke(null, keyChar.code) as Char).code
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val pairEnd: Int
            // With an odd length the last character has no partner, so it is only shifted down by
            // offset; length 5 gives pairEnd 4, pairs at 0-1 and 2-3, and index 4 handled here.
            if (length % 2 != 0) {
                pairEnd = length - 1
                result[pairEnd] = (input!![pairEnd].code - offset).toChar()
            } else {
                pairEnd = length
            }
            // A pairEnd of 0 skips the pair loop entirely.
            if (pairEnd > 1) {
                state.index = 0
                while (state.index < pairEnd) {
                    val index = state.index
                    val first = input!![index]
                    state.first = first
                    val second = input[index + 1]
                    state.second = second
                    // A pair of identical characters bypasses the table and each character is
                    // shifted down by offset instead.
                    if (first != second) {
                        // The helper's result is compared with state.secondColumn read after the
                        // call, and the row and column fields used below are also read from state.
                        val column = try {
                            val args = arrayOf<Any?>(
                                state, state, keySize, state, state, keySize,
                                state, state, keySize, state, state, keySize, state
                            )
                            var method = ClassResolver.methodCache[-1691492177]
                            if (method == null) {
                                val resolved = ClassResolver.resolveClass(
                                    1784 - TextUtils.getTrimmedLength(""),
                                    TextUtils.getTrimmedLength("") + 46,
                                    ExpandableListView.getPackedPositionType(0L).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                // With count 0, decodeName's size of count*2+1 yields a
                                // one-character method name.
                                decodeName(zero, minusOne.toInt(), (-minusOne).toByte().toShort(), nameOut)
                                val name = nameOut[0] as String
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = resolved.getMethod(
                                    name,
                                    objectType, objectType, intType, objectType, objectType, intType,
                                    objectType, objectType, intType, objectType, objectType, intType, objectType
                                )
                                ClassResolver.methodCache[-1691492177] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // In this branch the first character's table index comes from a second
                        // reflected helper, while the second character's index uses its row and
                        // column as they stand.
                        if (column == secondColumn) {
                            // Both characters share a column
                            val firstIndex = try {
                                val args = arrayOf<Any?>(
                                    state, state, keySize, keySize, state, state,
                                    keySize, keySize, state, keySize, state
                                )
                                var method = ClassResolver.methodCache[2137547764]
                                if (method == null) {
                                    val resolved = ClassResolver.resolveClass(
                                        3070 - ExpandableListView.getPackedPositionType(0L),
                                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 29,
                                        (40840 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val minusOne = (zero - 1).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    // The seed here is 0, unlike the 1 passed in the column
                                    // lookup, so this lookup gets a different name.
                                    decodeName(zero, minusOne.toInt(), (minusOne + 1).toByte().toShort(), nameOut)
                                    val name = nameOut[0] as String
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    method = resolved.getMethod(
                                        name,
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    ClassResolver.methodCache[2137547764] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * keySize + state.secondColumn
                            val target = state.index
                            result[target] = table!![firstIndex]
                            result[target + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Both characters share a row: shift columns back by one
                                val firstColumn = (state.firstColumn + keySize - 1) % keySize
                                // The shifted columns are written back to state as well as used
                                // locally.
                                state.firstColumn = firstColumn
                                val shiftedSecondColumn = (secondColumn + keySize - 1) % keySize
                                state.secondColumn = shiftedSecondColumn
                                val target = state.index
                                result[target] = table!![firstRow * keySize + firstColumn]
                                result[target + 1] = table[secondRow * keySize + shiftedSecondColumn]
                            } else {
                                // Rectangle case: swap columns
                                val secondIndex = secondRow * keySize + state.firstColumn
                                val target = state.index
                                result[target] = table!![firstRow * keySize + secondColumn]
                                result[target + 1] = table[secondIndex]
                            }
                        }
                    } else {
                        result[index] = (first.code - offset).toChar()
                        result[index + 1] = (second.code - offset).toChar()
                    }
                    // The index lives on state because the helpers receive state, so advancing it
                    // here is what moves them to the next pair.
                    state.index += 2
                }
            }
            // The XOR runs after all substitution and covers every position, including the
            // trailing odd character and identical pairs.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        /**
         * Builds count*2+1 characters: the first is seed+112, and each following one subtracts the
         * nameBytes entry at the next position, the first read being at start+5.
         */
        private fun decodeName(count: Byte, start: Int, seed: Short, out: Array<Any?>) {
            val size = count * 2 + 1
            val data = nameBytes
            var value = seed + 112
            var position = start + 4
            val bytes = ByteArray(size)
            // Without a byte table, the first value is position minus size instead of the
            // seed-based value.
            if (data == null) {
                value = position + -size
            }
            var i = 0
            while (true) {
                val next = i + 1
                // value is an Int that keeps accumulating; only its low 8 bits are stored here.
                bytes[i] = value.toByte()
                if (next == size) {
                    // Masking with 0xff widens each byte to a char in 0..255 rather than a
                    // sign-extended negative value.
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                value += -data!![position]
                i = next
            }
        }
    }
}
