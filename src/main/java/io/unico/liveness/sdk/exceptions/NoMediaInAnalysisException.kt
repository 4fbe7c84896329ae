/*
 * Builds an exception message that puts an Analysis's type name between a decoded prefix and a
 * decoded suffix. buildMessage calls decode twice, with lengths and shifts taken from platform
 * calls. decode first decodes a square character table and its width through a helper found by
 * reflection. It then decodes the input two characters at a time, locating both in the table and
 * applying a column, row or rectangle rule, and finally XOR-unmasks every character. Helper
 * Methods are cached in ReflectionCache by integer id, their names come from decodeName, and
 * PairCipherState carries the pair index, chars, rows and columns between decode and those
 * helpers.
 */
package io.unico.liveness.sdk.exceptions

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.PairCipherState
import io.unico.internal.ReflectionCache
import io.unico.liveness.sdk.analysis.entity.Analysis
import java.lang.reflect.Method

/**
 * The message is rebuilt on each construction and includes analysis.type.name, so it differs by
 * analysis type.
 */
class NoMediaInAnalysisException(
    analysis: Analysis
) : RuntimeException(buildMessage(analysis)) {
    companion object {
        private val nameBytes: ByteArray? = byteArrayOf()
        private var nameBytesSalt: Int = 198
        private var branchSeed: Int = 0
        private var branchMark: Int = 1
        /**
         * This is the encoded table width, passed through the same one-Int helper as the table
         * entries.
         */
        private val encodedTableWidth: Char = '\u0f1d'
        private val encodedTable: CharArray? = charArrayOf()

        private fun buildMessage(analysis: Analysis): String {
            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            // getPackedPositionForChild sets the top type bit, so the packed value is negative,
            // compareTo returns -1 and the prefix length is 21.
            val prefixLength = 20 - packedPosition.compareTo(0L)
            // lastIndexOf finds nothing in an empty string and returns -1, which gives a prefix
            // shift of 68.
            val prefixShift = (TextUtils.lastIndexOf("", '0', 0, 0) + 69).toByte()
            val prefixOut = arrayOfNulls<Any>(1)
            decode(prefixLength, "", prefixShift, prefixOut)
            val prefix = (prefixOut[0] as String).intern()
            val typeName = analysis.type.name
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            // elapsedRealtimeNanos is positive on a running device, so compareTo returns 1 and the
            // suffix length is 9.
            val suffixLength = 10 - elapsedRealtimeNanos.compareTo(0L)
            // combineMeasuredStates(0, 0) is 0 | 0, so the suffix shift is also 68.
            val suffixShift = (68 - View.combineMeasuredStates(0, 0)).toByte()
            val suffixOut = arrayOfNulls<Any>(1)
            decode(suffixLength, "", suffixShift, suffixOut)
            // Only the prefix and suffix are interned; the concatenation creates a new String on
            // every call.
            return prefix + typeName + (suffixOut[0] as String).intern()
        }

        // Decodes pairs of characters against a square lookup table, then unmasks the result.
        private fun decode(length: Int, input: String?, shift: Byte, out: Array<Any?>) {
            branchSeed = (branchMark + 29) % 128
            // A null input leaves chars null, and the later !! reads then throw
            // NullPointerException; only length 0 avoids them, because no character is read at
            // all.
            val chars = input?.toCharArray()
            // Each call gets a fresh state, so pair positions and coordinates from the prefix
            // decode never carry into the suffix decode.
            val state = PairCipherState()
            var table = encodedTable
            // When encodedTable is present, each entry goes through the helper into a new array
            // and the field itself is left as it was, so every call decodes the table again.
            if (table != null) {
                val size = table.size
                val decodedTable = CharArray(size)
                var i = 0
                while (i < size) {
                    val mark = branchSeed + 107
                    branchMark = mark % 128
                    if (mark % 2 == 0) {
                        val entry = table[i]
                        val decodedEntry = try {
                            val cache = ReflectionCache.cache
                            // Three lookups share this id, so whichever runs first stores the
                            // Method and the others reuse it.
                            var method = cache[-857155057]
                            if (method == null) {
                                val first = 1644 - KeyEvent.keyCodeFromString("")
                                val second = (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                val cls = ReflectionCache.resolveClass(
                                    first,
                                    second,
                                    48 - elapsedCpuTime.compareTo(0L)
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(zero, zero.toInt(), (zero + 1).toByte(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache.put(-857155057, method)
                            }
                            (method as Method).invoke(null, entry.code) as Char
                        } catch (t: Throwable) {
                            // This unwraps InvocationTargetException, so the helper's own
                            // exception propagates; a lookup failure with no cause is rethrown as
                            // it is.
                            throw t.cause ?: t
                        }
                        decodedTable[i] = decodedEntry
                        i /= 1
                    } else {
                        val entry = table[i]
                        val decodedEntry = try {
                            val cache = ReflectionCache.cache
                            var method = cache[-857155057]
                            if (method == null) {
                                val cls = ReflectionCache.resolveClass(
                                    AndroidCharacter.getMirror('0').code + 1596,
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                                    47 - View.getDefaultSize(0, 0)
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(zero, zero.toInt(), (zero + 1).toByte(), nameOut)
                                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache.put(-857155057, method)
                            }
                            (method as Method).invoke(null, entry.code) as Char
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        decodedTable[i] = decodedEntry
                        i++
                    }
                }
                table = decodedTable
            }
            // width is the side length of the square table, and cells are addressed row-major as
            // row * width + column; for example, width 5, row 2 and column 3 give index 13.
            val width = try {
                val cache = ReflectionCache.cache
                var method = cache[-857155057]
                if (method == null) {
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    val cls = ReflectionCache.resolveClass(
                        1645 - elapsedCpuTime.compareTo(0L),
                        View.resolveSize(0, 0).toChar(),
                        46 - MotionEvent.axisFromString("")
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toInt(), (zero + 1).toByte(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-857155057, method)
                }
                ((method as Method).invoke(null, encodedTableWidth.code) as Char).code
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            val result = CharArray(length)
            val pairedLength: Int
            // An odd length leaves one final unpaired char, which is decoded on its own by
            // subtracting shift; length 21 gives pairedLength 20 and fills result[20] from
            // chars[20].
            if (length % 2 != 0) {
                pairedLength = length - 1
                result[pairedLength] = (chars!![pairedLength].code - shift).toChar()
            } else {
                pairedLength = length
            }
            // Pairs are processed only when at least two characters remain, so a length of 0 or 1
            // goes straight to the XOR pass.
            if (pairedLength > 1) {
                val seed = branchSeed
                branchMark = (seed + 13) % 128
                state.index = 0
                branchMark = (seed + 45) % 128
                while (true) {
                    var index = state.index
                    // The loop stops once state.index reaches pairedLength, and the index moves
                    // forward by 2 at the bottom of each pass.
                    if (index >= pairedLength) {
                        break
                    }
                    var mark = branchSeed
                    branchMark = (mark + 27) % 128
                    val first = chars!![index]
                    state.firstChar = first
                    val second = chars[index + 1]
                    state.secondChar = second
                    // Two distinct chars are located in the table, while a pair of equal chars
                    // bypasses the table and is handled in the else branch.
                    if (first != second) {
                        // The helper receives state and width again and again and returns an Int,
                        // which is compared with state.secondColumn to test whether both chars sit
                        // in the same column.
                        val column = try {
                            val cache = ReflectionCache.cache
                            var method = cache[446616814]
                            if (method == null) {
                                val cls = ReflectionCache.resolveClass(
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 200,
                                    (KeyEvent.normalizeMetaState(0) + 513).toChar(),
                                    TextUtils.indexOf("", "") + 30
                                ) as Class<*>
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = cls.getMethod(
                                    "",
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType, objectType, intType,
                                    objectType
                                )
                                cache.put(446616814, method)
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state
                            ) as Int
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                        val secondColumn = state.secondColumn
                        // When both share a column, the first output index comes from another
                        // helper, and the second is the plain row-major index of the second char's
                        // cell.
                        if (column == secondColumn) {
                            branchMark = (branchSeed + 9) % 128
                            val firstIndex = try {
                                val cache = ReflectionCache.cache
                                var method = cache[132651881]
                                if (method == null) {
                                    val cls = ReflectionCache.resolveClass(
                                        1916 - android.os.Process.getGidForName(""),
                                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                                        KeyEvent.getModifierMetaStateMask().toByte() + 46
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(zero, zero.toInt(), zero, nameOut)
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    method = cls.getMethod(
                                        nameOut[0] as String,
                                        objectType, objectType, intType, intType,
                                        objectType, objectType, intType, intType,
                                        objectType, intType, objectType
                                    )
                                    cache.put(132651881, method)
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, width, width,
                                    state, state, width, width,
                                    state, width, state
                                ) as Int
                            } catch (t: Throwable) {
                                throw t.cause ?: t
                            }
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val position = state.index
                            result[position] = table!![firstIndex]
                            result[position + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // When both share a row, each column moves one step left with
                            // wrap-around; with width 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and
                            // column 3 becomes 2. Adding width before the modulo keeps the operand
                            // non-negative.
                            if (firstRow == secondRow) {
                                val firstColumn = (state.firstColumn + width - 1) % width
                                // The shifted columns are written back into state, replacing the
                                // located ones.
                                state.firstColumn = firstColumn
                                val shiftedSecondColumn = (secondColumn + width - 1) % width
                                state.secondColumn = shiftedSecondColumn
                                val position = state.index
                                result[position] = table!![firstRow * width + firstColumn]
                                result[position + 1] = table[secondRow * width + shiftedSecondColumn]
                            } else {
                                // When neither row nor column matches, each char takes the cell in
                                // its own row and the other char's column, the opposite corners of
                                // their rectangle; the first output uses secondColumn and the
                                // second uses firstColumn.
                                val secondIndex = secondRow * width + state.firstColumn
                                val position = state.index
                                result[position] = table!![firstRow * width + secondColumn]
                                result[position + 1] = table[secondIndex]
                            }
                        }
                    } else {
                        mark += 123
                        branchMark = mark % 128
                        // For equal chars, the odd branch subtracts shift from each one, as for
                        // the unpaired tail. The index++ changes only the local copy, so
                        // state.index still moves forward by exactly 2 below.
                        if (mark % 2 != 0) {
                            result[index] = (first.code - shift).toChar()
                            index++
                            result[index] = (second.code - shift).toChar()
                        } else {
                            result[index] = (first.code % shift).toChar()
                            result[index ushr 1] = (second.code * shift).toChar()
                        }
                    }
                    // Advancing by 2 moves to the next pair regardless of which branch ran.
                    state.index += 2
                }
            }
            // Every character, including the tail and equal-pair results, is XORed with 0x359a;
            // XOR with a fixed value undoes itself, so applying the same value again restores the
            // previous chars.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        /**
         * size is 1 - lengthSeed * 3, so lengthSeed 0 gives a one-byte name and the loop returns
         * before it reads source. The byte comes from value = 100 - valueSeed * 2, and indexSeed
         * only sets where reading in source would begin.
         */
        private fun decodeName(lengthSeed: Byte, indexSeed: Int, valueSeed: Byte, out: Array<Any?>) {
            val size = 1 - lengthSeed * 3
            var value = 100 - valueSeed * 2
            var position = indexSeed * 3 + 4
            val source = nameBytes
            val bytes = ByteArray(size)
            val last = size - 1
            // Without a source, the start value is replaced by position minus last, and the
            // position moves one step on.
            if (source == null) {
                value = position + -last
                position++
            }
            var i = 0
            while (true) {
                bytes[i] = value.toByte()
                if (i == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // For longer names, each following byte subtracts the next source byte from the
                // running value.
                value += -source!![position]
                i++
                position++
            }
        }
    }
}
