/*
 * Supplies a CaptureSession to the service locator. Invoking the provider resolves four
 * dependencies from ServiceLocator and wraps them, with the stored user id, in a
 * DefaultCaptureSession. If a dependency is absent, missingDependency builds a CaptureException
 * whose message is the type's qualified name plus text produced by decrypt. decrypt works in two
 * stages: it maps character pairs through a char table obtained through cached reflective calls,
 * then xors each char with a constant. The companion's counters and tables are shared by every
 * instance.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/**
 * Implementing () -> Any lets this be registered as a provider, and invoke narrows the return type
 * to CaptureSession.
 */
internal class DatabaseListProvider(private val input: String) : () -> Any {

    // The session is only handed out on an even counter step; otherwise a NullPointerException is thrown.
    override fun invoke(): CaptureSession {
        // invokeCounter and invokeOffset live in the companion, so all instances advance the same
        // pair, and % 128 keeps both in 0..127.
        val first = invokeCounter + 79
        invokeOffset = first % 128
        // createSession runs after invokeOffset has moved, so if it throws, invokeOffset has
        // changed but invokeCounter has not.
        val session = createSession()
        val second = invokeOffset + 119
        invokeCounter = second % 128
        // Trace from the initial values: first = 0 + 79 = 79, so invokeOffset becomes 79. Then
        // second = 79 + 119 = 198, which is even, so the session is returned and invokeCounter
        // becomes 70. An even counter plus 79 is odd, and % 128 keeps that parity, so second comes
        // out even again.
        if (second % 2 == 0) {
            return session
        }
        throw NullPointerException()
    }

    /**
     * Dependencies are resolved in order, and the first missing one throws before later ones are
     * looked up, so this order decides which type is reported. A registered value of another type
     * fails the cast with ClassCastException instead of reaching the elvis branch.
     */
    private fun createSession(): CaptureSession {
        val checkApi: CheckApi = ServiceLocator.resolve(CheckApi::class) as CheckApi?
            ?: throw missingDependency(
                CheckApi::class.qualifiedName,
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 28,
                (Color.green(0) + 53).toByte(),
                ""
            )
        // input is the userId that CaptureInjections passed to the constructor.
        val userId: String = input
        val dependencies: FeatureReportMapper = ServiceLocator.resolve(FeatureReportMapper::class) as FeatureReportMapper?
            ?: throw missingDependency(
                FeatureReportMapper::class.qualifiedName,
                27 - TextUtils.indexOf("", '0', 0),
                (53 - sign(AudioTrack.getMinVolume())).toByte(),
                ""
            )
        val iAlertMessage: AlertMessage = ServiceLocator.resolve(AlertMessage::class) as AlertMessage?
            ?: throw missingDependency(
                AlertMessage::class.qualifiedName,
                ExpandableListView.getPackedPositionChild(0L) + 29,
                (53 - TextUtils.getCapsMode("", 0, 0)).toByte(),
                ""
            )
        val logger: Logger = ServiceLocator.resolve(Logger::class) as Logger?
            ?: throw missingDependency(
                Logger::class.qualifiedName,
                Color.alpha(0) + 28,
                (53 - TextUtils.indexOf("", "", 0)).toByte(),
                ""
            )

        // Arguments follow the resolution order, with the user id placed second.
        return DefaultCaptureSession(checkApi, userId, dependencies, iAlertMessage, logger)
    }

    /**
     * These fields belong to the companion, so they persist between calls and are shared across
     * all DatabaseListProvider instances.
     */
    companion object {

        private val nameBytes: ByteArray = byteArrayOf()
        private var decryptState: Int = 0
        private var decryptStep: Int = 1
        private var invokeCounter: Int = 0
        private var invokeOffset: Int = 1
        private var charTable: CharArray = charArrayOf()
        /**
         * decrypt passes tableKey through the same reflective method as the table entries and uses
         * the resulting char's code as the table's side length.
         */
        private var tableKey: Char = '\ub536'

        /**
         * Returns 1, 0 or -1. NaN fails both comparisons and yields -1.
         */
        private fun sign(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * decrypt writes into a one-slot array, and its text is interned and appended to the name.
         * A null qualifiedName, as for local or anonymous classes, is concatenated as the text
         * "null".
         */
        private fun missingDependency(name: String?, length: Int, shift: Byte, encoded: String): CaptureException {
            val result = arrayOfNulls<Any>(1)
            decrypt(length, shift, encoded, result)
            return CaptureException(name + (result[0] as String).intern())
        }

        // Rethrows the cause of a failed reflective call instead of the wrapper.
        private inline fun <T> unwrapping(block: () -> T): T {
            try {
                return block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Decodes a message by substituting character pairs through a square table, then xor-ing every char.
        private fun decrypt(length: Int, shift: Byte, encoded: String, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            val state = CharPairState()
            val source = charTable
            // table is a converted copy of charTable, one entry per source char. The conversion
            // Method is looked up only on a cache miss, stored in ReflectionCache.methodCache
            // under its key, and reused for every later entry.
            val table = CharArray(source.size)
            for (index in source.indices) {
                table[index] = unwrapping {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1127445508]
                    if (method == null) {
                        val classId = 3225 - TextUtils.indexOf("", "", 0)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = (ReflectionCache.loadClass(
                            classId,
                            sign(scrollFriction) + 35,
                            ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 28787).toChar()
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[-1127445508] = method
                    }
                    (method as Method).invoke(null, source[index].code) as Char
                }
            }
            // keyValue comes from the same cached method applied to tableKey. Its code becomes
            // size, which turns a row and column into the table index row * size + column.
            val keyValue: Char = unwrapping {
                val cache = ReflectionCache.methodCache
                var method = cache[-1127445508]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        3225 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        TextUtils.indexOf("", "", 0) + 36,
                        (28787 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[-1127445508] = method
                }
                (method as Method).invoke(null, tableKey.code) as Char
            }
            val size = keyValue.code
            val result = CharArray(length)
            val pairEnd: Int
            // With an odd length, the last char has no partner and only has shift subtracted. For
            // example, length 5 pairs indices 0-1 and 2-3 and handles index 4 alone.
            if (length % 2 != 0) {
                pairEnd = length - 1
                result[pairEnd] = (chars[pairEnd].code - shift).toChar()
            } else {
                pairEnd = length
            }
            // Each pass reads chars[index] and chars[index + 1] and records both on state before
            // the case analysis. chars must therefore hold at least pairEnd characters.
            if (pairEnd > 1) {
                state.index = 0
                while (state.index < pairEnd) {
                    val index = state.index
                    val firstChar = chars[index]
                    state.firstChar = firstChar
                    val secondChar = chars[index + 1]
                    state.secondChar = secondChar
                    // Identical pairs bypass the table and are only shifted down by shift.
                    if (firstChar == secondChar) {
                        result[index] = (firstChar.code - shift).toChar()
                        result[index + 1] = (secondChar.code - shift).toChar()
                    } else {
                        val cache = ReflectionCache.methodCache
                        // This call receives state and size among its arguments and returns a
                        // column. The branches below then read the row and column fields from
                        // state.
                        val column: Int = unwrapping {
                            val args = arrayOf<Any?>(
                                state, state, size, state, state, size, state, state, size, state, state, size, state
                            )
                            // On a cache miss, the class is loaded, the method name is built with
                            // decodeName, and the Method is matched by its exact parameter types
                            // before being cached.
                            var method = cache[-1691492177]
                            if (method == null) {
                                val classRef = ReflectionCache.loadClass(
                                    1784 - Gravity.getAbsoluteGravity(0, 0),
                                    46 - (KeyEvent.getMaxKeyCode() shr 16),
                                    KeyEvent.keyCodeFromString("").toChar()
                                ) as Class<*>
                                val low: Byte = 0
                                val high = (low + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(low.toInt(), high.toShort(), (high - 1).toByte().toInt(), name)
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = classRef.getMethod(
                                    name[0] as String,
                                    objectType, objectType, intType, objectType, objectType, intType,
                                    objectType, objectType, intType, objectType, objectType, intType, objectType
                                )
                                cache[-1691492177] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        }
                        val secondColumn = state.secondColumn
                        // There are three cases. If the column matches, the first index comes from
                        // a second reflective call. If the row matches, both columns shift left.
                        // Otherwise each char takes the other's column.
                        if (column == secondColumn) {
                            val tableIndex: Int = unwrapping {
                                val args = arrayOf<Any?>(
                                    state, state, size, size, state, state, size, size, state, size, state
                                )
                                var method = cache[2137547764]
                                if (method == null) {
                                    val classRef = ReflectionCache.loadClass(
                                        3069 - TextUtils.indexOf("", '0', 0),
                                        29 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                        (40840 - Color.red(0)).toChar()
                                    ) as Class<*>
                                    val low: Byte = 0
                                    val high: Byte = low
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(low.toInt(), high.toShort(), high.toInt(), name)
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    method = classRef.getMethod(
                                        name[0] as String,
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    cache[2137547764] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            }
                            // The second char's index is taken directly from state's second row
                            // and column, without a reflective call.
                            val secondIndex = state.secondRow * size + state.secondColumn
                            val position = state.index
                            result[position] = table[tableIndex]
                            result[position + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                decryptState = (decryptStep + 75) % 128
                                // Adding size - 1 and then taking % size moves one column left
                                // with wraparound. With size 5, column 0 becomes 4 and column 3
                                // becomes 2.
                                state.firstColumn = (state.firstColumn + size - 1) % size
                                state.secondColumn = (secondColumn + size - 1) % size
                                val position = state.index
                                result[position] = table[firstRow * size + state.firstColumn]
                                result[position + 1] = table[secondRow * size + state.secondColumn]
                            } else {
                                // With size 5, rows 1 and 3 and columns 2 and 4, the first char
                                // reads index 1*5+4 = 9 and the second reads 3*5+2 = 17.
                                val secondIndex = secondRow * size + state.firstColumn
                                val position = state.index
                                result[position] = table[firstRow * size + secondColumn]
                                result[position + 1] = table[secondIndex]
                            }
                        }
                    }
                    state.index += 2
                }
            }
            // The xor runs after the table stage on every char, including the unpaired last one
            // and the shifted identical pairs.
            for (i in 0 until length) {
                result[i] = (result[i].code xor 0x359a).toChar()
            }
            val text = String(result)
            decryptState = (decryptStep + 59) % 128
            // The function returns Unit, so the text goes through out[0], which the caller reads
            // and casts.
            out[0] = text
        }

        // Builds a method name from the name bytes; each byte becomes one char with a zero high byte.
        private fun decodeName(first: Int, second: Short, third: Int, out: Array<Any?>) {
            // size is 1 - third * 3, so with third 0 exactly one byte is written and the loop
            // returns before reading nameBytes. position starts at 3 - first * 2 and moves forward
            // once per byte.
            var position = 3 - first * 2
            val size = 1 - third * 3
            var value = second + 112
            val source = nameBytes
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            while (true) {
                // toByte keeps only the low 8 bits of value, and the 0xff mask later turns each
                // byte into a char in 0..255 instead of a sign-extended one.
                bytes[index] = value.toByte()
                position++
                if (index == last) {
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                value += -source[position]
            }
        }
    }
}
