/*
 * Runs a suspend block and returns its outcome as a CallResult. Any Exception thrown is caught: a
 * CaptureException is passed through unchanged, and any other is wrapped in a new CaptureException
 * carrying its message. Throwables that are not Exceptions still propagate. When the message is
 * null, the fallback text comes from a private decoder. The decoder maps pairs of characters
 * through a table whose entries, width and index lookups come from methods loaded reflectively and
 * cached by key in ReflectionCache.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Helper class used to return the response of a suspend function ([safeCall]) as a [CallResult]:
 * [CallResult.Success] when the function returns and [CallResult.Failure] when it throws.
 */
internal abstract class SafeCallHandler {

    suspend fun <T> safeCall(
        function: suspend () -> T
    ): CallResult<T> {
        return try {
            // The block's return value, including null when T is nullable, becomes the Success
            // payload.
            CallResult.Success(function())
        } catch (e: Exception) {
            // An exception already of the SDK's own type is returned as it is, so it is not
            // wrapped a second time.
            if (e is CaptureException) {
                CallResult.Failure(e)
            } else {
                // The original message is kept when present; the decoded fallback is built only
                // for a null message, and intern() lets equal fallbacks share one String instance.
                CallResult.Failure(
                    CaptureException(
                        e.message ?: decodeString(
                            13 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            "",
                            (117 - signOf(AudioTrack.getMinVolume())).toByte()
                        ).intern()
                    )
                )
            }
        }
    }

    private companion object {
        private val methodNameBytes = byteArrayOf()
        private val cipherTable = charArrayOf()
        /**
         * Its code is not used directly; it is passed through the same reflective Int-to-Char
         * mapping to produce the table width.
         */
        private const val cipherKey = '\ub535'

        /**
         * Decodes [encoded] pair by pair against a character table whose entries and width are
         * mapped through reflectively loaded helpers, then removes the final XOR mask.
         */
        private fun decodeString(length: Int, encoded: String, key: Byte): String {
            val input = encoded.toCharArray()
            // State is passed to the reflective lookups; its position and pair characters are set
            // here, and its row and column fields are read back after each lookup.
            val state = PairCipherState()

            // Lookups below read this mapped copy, not cipherTable's raw characters.
            val table = CharArray(cipherTable.size)
            for (index in cipherTable.indices) {
                table[index] = unwrapped {
                    cachedMethod(-1127445508) {
                        (ReflectionCache.loadClass(
                            3225 - Color.green(0),
                            35 - ExpandableListView.getPackedPositionChild(0L),
                            (signOf(PointF.length(0.0f, 0.0f)) + 28787).toChar()
                        ) as Class<*>).getMethod("", Integer.TYPE)
                    }.invoke(null, cipherTable[index].code) as Char
                }
            }

            // Width is the row length in every index computation below (index = row * width +
            // column). It uses the same cache key as the table mapping, so whichever resolves
            // first supplies the method for both.
            val width = unwrapped {
                cachedMethod(-1127445508) {
                    (ReflectionCache.loadClass(
                        signOf(SystemClock.elapsedRealtimeNanos()) + 3224,
                        (Process.myTid() shr 22) + 36,
                        ((Process.getThreadPriority(0) + 20 shr 6) + 28787).toChar()
                    ) as Class<*>).getMethod("", Integer.TYPE)
                }.invoke(null, cipherKey.code) as Char
            }.code

            val output = CharArray(length)
            val pairedLength: Int
            // An odd length leaves the last character without a partner, so it is shifted down by
            // key on its own; for example, length 5 pairs indices 0-3 and handles index 4 here.
            if (length % 2 != 0) {
                pairedLength = length - 1
                output[pairedLength] = (input[pairedLength].code - key).toChar()
            } else {
                pairedLength = length
            }

            // Skips the pair loop when there is no full pair, i.e. length 0 or 1.
            if (pairedLength > 1) {
                state.position = 0
                while (state.position < pairedLength) {
                    val position = state.position
                    val first = input[position]
                    state.firstChar = first
                    val second = input[position + 1]
                    state.secondChar = second
                    // A pair of identical characters bypasses the table, and both are shifted by
                    // key like the unpaired tail.
                    if (first == second) {
                        output[position] = (first.code - key).toChar()
                        output[position + 1] = (second.code - key).toChar()
                    } else {
                        val column = unwrapped {
                            cachedMethod(-1691492177) {
                                (ReflectionCache.loadClass(
                                    1785 - signOf(SystemClock.elapsedRealtimeNanos()),
                                    signOf(AudioTrack.getMinVolume()) + 46,
                                    View.MeasureSpec.getMode(0).toChar()
                                ) as Class<*>).getMethod(
                                    decodeMethodName(0, 0, 0),
                                    Any::class.java, Any::class.java, Integer.TYPE,
                                    Any::class.java, Any::class.java, Integer.TYPE,
                                    Any::class.java, Any::class.java, Integer.TYPE,
                                    Any::class.java, Any::class.java, Integer.TYPE,
                                    Any::class.java
                                )
                            }.invoke(
                                null,
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state, state, width,
                                state
                            ) as Int
                        }
                        val secondColumn = state.secondColumn
                        // The reflective call's Int result is compared with state.secondColumn,
                        // and equality selects this same-column case.
                        if (column == secondColumn) {
                            // Here the reflective call yields the table index for the first output
                            // directly, while the second is computed from secondRow and
                            // secondColumn.
                            val row = unwrapped {
                                cachedMethod(2137547764) {
                                    (ReflectionCache.loadClass(
                                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 3070,
                                        TextUtils.getTrimmedLength("") + 29,
                                        (View.MeasureSpec.makeMeasureSpec(0, 0) + 40840).toChar()
                                    ) as Class<*>).getMethod(
                                        decodeMethodName(0, 0, 1),
                                        Any::class.java, Any::class.java, Integer.TYPE, Integer.TYPE,
                                        Any::class.java, Any::class.java, Integer.TYPE, Integer.TYPE,
                                        Any::class.java, Integer.TYPE, Any::class.java
                                    )
                                }.invoke(
                                    null,
                                    state, state, width, width,
                                    state, state, width, width,
                                    state, width, state
                                ) as Int
                            }
                            // For example, width 5, secondRow 2 and secondColumn 3 give index 2 *
                            // 5 + 3 = 13.
                            val secondIndex = state.secondRow * width + state.secondColumn
                            output[state.position] = table[row]
                            output[state.position + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Same row: both columns move one step back, wrapping around
                                val firstColumn = (state.firstColumn + width - 1) % width
                                // The shifted columns are written back into state, replacing the
                                // earlier values.
                                state.firstColumn = firstColumn
                                val shiftedColumn = (secondColumn + width - 1) % width
                                state.secondColumn = shiftedColumn
                                output[state.position] = table[firstRow * width + firstColumn]
                                output[state.position + 1] = table[secondRow * width + shiftedColumn]
                            } else {
                                // Different rows and columns: the columns are swapped
                                val secondIndex = secondRow * width + state.firstColumn
                                // Each output keeps its own row and takes the other character's
                                // column: with width 5, (row 1, column 0) and (row 3, column 2)
                                // give indices 1 * 5 + 2 = 7 and 3 * 5 + 0 = 15.
                                output[state.position] = table[firstRow * width + secondColumn]
                                output[state.position + 1] = table[secondIndex]
                            }
                        }
                    }
                    // The loop ends when position reaches pairedLength, so an odd tail written
                    // earlier is left untouched.
                    state.position += 2
                }
            }

            // The same XOR mask is applied to every output character after all table work,
            // including the odd tail and same-character pairs.
            for (index in 0 until length) {
                output[index] = (output[index].code xor 0x359a).toChar()
            }
            return String(output)
        }

        private fun decodeMethodName(offset: Int, length: Short, seed: Short): String {
            // Each character is the running value truncated to a byte; after the first, the value
            // drops by the next byte of methodNameBytes.
            var value = 113 - seed
            // Index is incremented before each read, so the first byte read is at 4 - offset * 2.
            var index = 3 - offset * 2
            // With length 0, as both callers pass, size is 1, so only the starting value is
            // written and no byte is read.
            val size = length * 4 + 1
            val source = methodNameBytes
            val result = ByteArray(size)
            val last = size - 1
            var position = 0
            while (true) {
                index++
                result[position] = value.toByte()
                if (position == last) {
                    // Same as the deprecated String(bytes, 0): each byte becomes one char with a zero high byte
                    return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                }
                position++
                value += -source[index]
            }
        }

        /**
         * Resolves a Method once per key and stores it in the shared ReflectionCache.methods map;
         * later calls with that key reuse it without running resolve.
         */
        private inline fun cachedMethod(key: Int, resolve: () -> Method): Method {
            val methods = ReflectionCache.methods
            return (methods[key] ?: resolve().also { methods[key] = it }) as Method
        }

        /** Rethrows the cause of a failed reflective call instead of its wrapper. */
        private inline fun <R> unwrapped(block: () -> R): R =
            try {
                block()
            } catch (e: Throwable) {
                // For a reflective InvocationTargetException this throws the exception raised
                // inside the invoked method; a throwable with no cause is rethrown as it is.
                throw e.cause ?: e
            }

        /**
         * Returns 1, 0 or -1; NaN fails both comparisons and so gives -1.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * Same three-way sign for Long; Long.MIN_VALUE gives -1 because no negation is involved.
         */
        private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1
    }
}
