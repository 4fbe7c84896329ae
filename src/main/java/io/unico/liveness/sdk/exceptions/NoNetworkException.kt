/*
 * An exception that builds its own message at construction by calling decryptString. decryptString
 * first maps every char of encodedChars through a reflectively loaded method, then slices a window
 * of it. If a flag string is given, it rewrites each char from the current char and the previous
 * output through one of two reflected methods, and it advances a shared DecodeState between chars.
 * It then optionally rotates, reverses and shifts the result. The reflected Method objects are
 * cached in ReflectionLoader.methodCache under fixed integer keys, so each class lookup runs once
 * per key. The companion's init calls initialize before the constructor can call decryptString.
 */
package io.unico.liveness.sdk.exceptions

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import io.unico.internal.DecodeState
import io.unico.internal.ReflectionLoader
import io.unico.internal.SignalDispatcher
import java.lang.reflect.Method

class NoNetworkException : Exception(decryptString("", intArrayOf(), true).intern()) {

    companion object {
        /**
         * Byte source read by decodeName; initialize sets it to an empty array.
         */
        private var encodedData: ByteArray? = null

        private var decodeOffset: Int = 0

        /**
         * Private and never reassigned here, so it stays 0. Every parity test below therefore sees
         * an odd sum: 95, 17, 27, 9, 69, 65 and 121 are all odd.
         */
        private var stepCounter: Int = 0

        private var stepResult: Int = 1

        private var sequenceSeed: Int = 0

        private var sequenceIndex: Int = 1

        private var encodedChars: CharArray? = charArrayOf()

        /**
         * Runs when the companion is first loaded, so encodedData and decodeOffset are set before
         * any constructor call reaches decryptString.
         */
        init {
            initialize()
        }

        // params: [0] start offset, [1] length, [2] shift subtracted from each char, [3] rotation
        private fun decryptString(text: String?, params: IntArray, reverse: Boolean): String {
            var counter = stepCounter
            val first = counter + 95
            stepResult = first % 128
            // With stepCounter at 0, first is 95, which is odd, so this throw is not reached.
            if (first % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            var data0: ByteArray? = null
            if (text != null) {
                counter += 17
                stepResult = counter % 128
                if (counter % 2 == 0) {
                    text.toByteArray(Charsets.ISO_8859_1)
                    throw NullPointerException()
                }
                // Each byte of text acts as a per-position flag in the combining loop, and
                // ISO-8859-1 keeps one byte per char.
                data0 = text.toByteArray(Charsets.ISO_8859_1)
            }
            val state = DecodeState()
            val startOffset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            // Every char of the whole table is transformed before the window at startOffset is
            // cut, so the cost grows with the table size rather than with length.
            var table = encodedChars
            if (table != null) {
                val step = stepCounter + 27
                stepResult = step % 128
                val size = table.size
                val decoded = CharArray(size)
                var index = if (step % 2 == 0) 1 else 0
                while (index < size) {
                    val loopStep = stepCounter + 9
                    stepResult = loopStep % 128
                    val current = table[index]
                    decoded[index] = try {
                        val cache = ReflectionLoader.methodCache
                        // The first miss loads the class and resolves the method, and later calls
                        // reuse the cached Method.
                        var method = cache.get(-1987163650)
                        if (method == null) {
                            val target = ReflectionLoader.loadClass(
                                517 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                (52027 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                                55 - Process.getGidForName("")
                            ) as Class<*>
                            method = target.getMethod(decodeName(0, 0, 0), Int::class.java)
                            cache.put(-1987163650, method)
                        }
                        (method as Method).invoke(null, current.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps thrown errors in InvocationTargetException, and
                        // rethrowing the cause lets the caller see the original exception.
                        throw e.cause ?: e
                    }
                    index++
                }
                table = decoded
            }
            var array = CharArray(length)
            // Takes length chars starting at startOffset; if that range passes the table's end,
            // arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(table, startOffset, array, 0, length)
            if (data0 != null) {
                val result = CharArray(length)
                state.position = 0
                var previous = '\u0000'
                while (true) {
                    val position = state.position
                    if (position >= length) {
                        array = result
                        break
                    }
                    val step = stepCounter + 69
                    stepResult = step % 128
                    // With step odd (69), a flag byte equal to 1 selects the first method and any
                    // other value selects the second.
                    val useFirst = if (step % 2 == 0) data0[position].toInt() == 0 else data0[position].toInt() == 1
                    if (useFirst) {
                        val current = array[position]
                        result[position] = try {
                            val cache = ReflectionLoader.methodCache
                            var method = cache.get(231230279)
                            if (method == null) {
                                val trimmedLength = TextUtils.getTrimmedLength("")
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val target = ReflectionLoader.loadClass(
                                    trimmedLength,
                                    ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 10907).toChar(),
                                    TextUtils.indexOf("", '0') + 33
                                ) as Class<*>
                                method = target.getMethod("", Int::class.java, Int::class.java)
                                cache.put(231230279, method)
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = array[position]
                        result[position] = try {
                            val cache = ReflectionLoader.methodCache
                            var method = cache.get(655644158)
                            if (method == null) {
                                val classId = TextUtils.indexOf("", "") + 482
                                val classKey = (5576 - Color.green(0)).toChar()
                                val complexValue = TypedValue.complexToFloat(0)
                                val target = ReflectionLoader.loadClass(
                                    classId,
                                    classKey,
                                    (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 35
                                ) as Class<*>
                                method = target.getMethod(decodeName(0, 0, 1), Int::class.java, Int::class.java)
                                cache.put(655644158, method)
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Reads the char just written, before the reflected call below moves
                    // state.position on to the next index.
                    previous = result[state.position]
                    // advances the decode state
                    try {
                        val cache = ReflectionLoader.methodCache
                        var method = cache.get(1933805122)
                        if (method == null) {
                            val target = ReflectionLoader.loadClass(
                                Color.rgb(0, 0, 0) + 16779370,
                                Drawable.resolveOpacity(0, 0).toChar(),
                                40 - (Process.myTid() shr 22)
                            ) as Class<*>
                            // The method is invoked with the same DecodeState as both arguments.
                            method = target.getMethod(decodeName(0, 0, 2), Any::class.java, Any::class.java)
                            cache.put(1933805122, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation: for length 5 and rotation 2, split is 3, copy[0..1] goes
            // to array[3..4] and copy[2..4] to array[0..2], so "abcde" becomes "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(array, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, array, split, rotation)
                System.arraycopy(copy, rotation, array, 0, split)
                val step = stepCounter + 65
                stepResult = step % 128
            }
            // Mirrors the array; for length 3, index 0 takes array[2], so "abc" becomes "cba".
            if (reverse) {
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    state.position = index
                    index = state.position
                    if (index >= length) {
                        break
                    }
                    reversed[index] = array[length - index - 1]
                    index++
                }
                array = reversed
            }
            if (shift > 0) {
                val step = stepCounter + 121
                stepResult = step % 128
                var index = if (step % 2 == 0) 1 else 0
                while (true) {
                    state.position = index
                    index = state.position
                    if (index >= length) {
                        break
                    }
                    // Subtracts the shift from each char code; for example 'e' with shift 4
                    // becomes 'a'.
                    array[index] = array[index] - params[2]
                    index++
                }
            }
            return String(array)
        }

        @JvmStatic
        fun triggerCancel(first: Long, second: Long) {
            // sequenceSeed is 0 and never reassigned here, so next is 91, which is odd, and the
            // dispatched code is 203; next % 128 is saved in sequenceIndex.
            val next = sequenceSeed + 91
            sequenceIndex = next % 128
            SignalDispatcher.dispatch(if (next % 2 == 0) 22930 else 203)
        }

        // builds a method name from encodedData; each char is the byte value with a zero high byte
        private fun decodeName(startKey: Byte, sizeKey: Short, valueKey: Short): String {
            val bytes = encodedData
            val size = sizeKey * 2 + 1
            var value = valueKey * 3 + 114
            var position = startKey * 3 + 4
            val out = ByteArray(size)
            var index: Int
            // If encodedData has not been set, the start value and position are adjusted; a size
            // above 1 would then reach bytes!! and throw NullPointerException.
            if (bytes == null) {
                val next = position + 1
                index = 0
                value = -position + value
                position = next
            } else {
                index = 0
            }
            while (true) {
                val next = index + 1
                out[index] = value.toByte()
                if (next == size) {
                    // Masking with 0xff maps bytes in 0..255 straight to chars, so negative bytes
                    // do not sign-extend.
                    return String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                }
                val current = bytes!![position]
                position++
                index = next
                value = -current + value
            }
        }

        /**
         * Called from the companion init; it resets encodedData to an empty array, so any
         * decodeName call with a size above 1 would index past its end.
         */
        internal fun initialize() {
            encodedData = byteArrayOf()
            decodeOffset = 28
        }
    }
}
