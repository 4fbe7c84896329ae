/*
 * Supplies a StateController on demand: calling the object looks up a SaveState through
 * ServiceLocator and wraps it in a new DefaultStateController. If no SaveState is registered,
 * createController builds a message with decodeString and throws CaptureException, prefixing the
 * message with the SaveState simple name. decodeString pairs up input characters and substitutes
 * them through a key grid, calling helper methods by reflection. Each helper Method is cached in
 * ReflectionLoader.methodCache under a fixed integer key, so it is resolved only once. init must
 * run first, because it loads the key material that decodeString reads.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

private object SaveStateProvider : () -> Any? {

    /* encrypted data */
    private var encodedBytes: ByteArray? = null
    private var encodedSeed: Int = 0
    /**
     * Key grid read by decodeString. Each entry passes through the reflective char mapper before
     * use, and indexes reach row * n + column, so the grid needs at least n * n entries.
     */
    private var keyChars: CharArray? = null
    /**
     * Mapped through the same reflective helper to give n, the grid width.
     */
    private var keyChar: Char = 0.toChar()
    /**
     * These counters are stored modulo 128 and stay within 0..127; none of them enters the
     * character arithmetic of the decoders.
     */
    private var counterA: Int = 0
    private var counterB: Int = 1
    private var dispatchHint: Int = 0
    private var drawState: Int = 1

    init {
        initEncoded(); counterA = 0; counterB = 1; dispatchHint = 0; drawState = 1; initKeys()
        // drawState has just been reset to 1, so step is 86 and dispatchHint becomes 86; 86 is
        // even, so the parity check does not throw.
        val step = drawState + 85
        dispatchHint = step % 128; if (step % 2 != 0) throw NullPointerException()
    }

    /**
     * Decodes the first length characters of encoded and stores the String in result[0].
     * Characters are handled in pairs: equal pairs are only shifted down by shift, and other pairs
     * are substituted through the mapped key grid of width n. Every output character is XORed with
     * 0x359a at the end.
     */
    private fun decodeString(length: Int, shift: Byte, encoded: String?, result: Array<Any?>) {
        val entry = counterA + 87
        counterB = entry % 128
        val chars: CharArray?
        if (entry % 2 == 0) {
            val quotient = 55 / 0
            chars = encoded?.toCharArray()
        } else {
            chars = encoded?.toCharArray()
        }
        // Holds the pair position, both characters and their row and column fields; the reflective
        // helpers read and write this object.
        val state = PairCipherState()
        // The key table is decoded into a local copy; the stored table stays untouched.
        var table = keyChars
        // When keyChars is null, table stays null, and the later table!! reads fail on any pair of
        // differing characters.
        if (table != null) {
            val size = table.size
            val decodedTable = CharArray(size)
            for (i in 0 until size) {
                val decodedChar = try {
                    val cache = ReflectionLoader.methodCache
                    // On a cache miss the class comes from ReflectionLoader, its static one-int
                    // method is resolved, and the Method is cached so later iterations reuse it.
                    var method = cache[-1127445508]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        // The platform calls all get zero inputs, so the arguments work out to
                        // loadClass(3225, 36, 28787 as a char).
                        method = (ReflectionLoader.loadClass(3225 - Color.red(0),
                                36 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                (28787 - View.MeasureSpec.getSize(0)).toChar()) as Class<*>)
                                .getMethod("", Int::class.javaPrimitiveType)
                        cache.put(-1127445508, method)
                    }
                    (method as Method).invoke(null, table[i].code) as Char
                } catch (e: Throwable) {
                    // Rethrows the helper's own exception instead of the reflection wrapper; the
                    // wrapper is rethrown only when it has no cause.
                    throw e.cause ?: e
                }
                decodedTable[i] = decodedChar
            }
            table = decodedTable
        }
        val key = try {
            val cache = ReflectionLoader.methodCache
            var method = cache[-1127445508]
            if (method == null) {
                val cpuTime = Process.getElapsedCpuTime()
                // When the CPU time is positive, the first argument is 3225; resolveSize gives 0
                // and indexOf gives -1, so the arguments equal those used in the loop and both
                // paths share the cached entry.
                method = (ReflectionLoader.loadClass(3226 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                        36 - View.resolveSize(0, 0), (TextUtils.indexOf("", '0') + 28788).toChar()) as Class<*>)
                        .getMethod("", Int::class.javaPrimitiveType)
                cache.put(-1127445508, method)
            }
            (method as Method).invoke(null, keyChar.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val n = key.code
        val output = CharArray(length)
        val pairedLength: Int
        // An odd last character has no partner, so it is only shifted and left out of pairing. For
        // example, length 5 gives pairedLength 4 and output[4] = chars[4] - shift.
        if (length % 2 != 0) {
            pairedLength = length - 1
            output[pairedLength] = (chars!![pairedLength].code - shift).toChar()
        } else {
            pairedLength = length
        }
        if (pairedLength > 1) {
            state.position = 0
            while (true) {
                val position = state.position
                if (position >= pairedLength) break
                val first = chars!![position]
                state.first = first
                val second = chars[position + 1]
                state.second = second
                if (first == second) {
                    val step = counterB + 3
                    counterA = step % 128
                    output[position] = (first.code - shift).toChar()
                    output[position + 1] = (second.code - shift).toChar()
                } else {
                    val cache = ReflectionLoader.methodCache
                    // The lookup result is compared with state.firstColumn, and the row and column
                    // fields read afterwards are the values in state after this call returns.
                    val located = try {
                        var method = cache[-1691492177]
                        if (method == null) {
                            val loaded = ReflectionLoader.loadClass((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1784,
                                    46 - TextUtils.getCapsMode("", 0, 0), TextUtils.getTrimmedLength("").toChar()) as Class<*>
                            val low: Byte = -1
                            val high = (low + 1).toByte()
                            val name = arrayOfNulls<Any?>(1)
                            // The method name comes from decodeChunk and is not written as a
                            // literal.
                            decodeChunk(low, high, (high + 1).toByte().toInt(), name)
                            val intType = Int::class.javaPrimitiveType
                            method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType, Any::class.java)
                            cache.put(-1691492177, method)
                        }
                        (method as Method).invoke(null, state, state, n, state, state, n, state, state, n, state, state, n, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val firstColumn = state.firstColumn
                    // The pair shares a column. A second helper returns the first output index,
                    // and the second index is secondRow * n + firstColumn. For example, n = 5,
                    // secondRow 3 and firstColumn 2 give 17.
                    if (located == firstColumn) {
                        val step = counterA + 23
                        counterB = step % 128
                        val index = try {
                            var method = cache[2137547764]
                            if (method == null) {
                                val complex = TypedValue.complexToFloat(0)
                                val loaded = ReflectionLoader.loadClass((if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 3070,
                                        28 - TextUtils.lastIndexOf("", '0', 0, 0),
                                        (TextUtils.indexOf("", "", 0, 0) + 40840).toChar()) as Class<*>
                                val low: Byte = -1
                                val high = (low + 1).toByte()
                                val name = arrayOfNulls<Any?>(1)
                                decodeChunk(low, high, high.toInt(), name)
                                val intType = Int::class.javaPrimitiveType
                                method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java, intType, Any::class.java)
                                cache.put(2137547764, method)
                            }
                            (method as Method).invoke(null, state, state, n, n, state, state, n, n, state, n, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * n + state.firstColumn
                        val target = state.position
                        output[target] = table!![index]
                        output[target + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // The pair shares a row. Each column moves one step left with wraparound;
                        // n is added before % n so the value never goes negative. For example, n =
                        // 5 and column 0 give (0 + 4) % 5 = 4. The two shifted columns are also
                        // swapped between the outputs.
                        if (firstRow == secondRow) {
                            state.secondColumn = (state.secondColumn + n - 1) % n
                            val secondColumn = state.secondColumn
                            state.firstColumn = (firstColumn + n - 1) % n
                            val shiftedFirstColumn = state.firstColumn
                            val target = state.position
                            output[target] = table!![firstRow * n + secondColumn]
                            output[target + 1] = table[secondRow * n + shiftedFirstColumn]
                            val step = counterB + 83
                            counterA = step % 128
                        } else {
                            // Here the rows differ, so each output reads the grid at the row and
                            // column that state holds for it.
                            val secondIndex = secondRow * n + state.secondColumn
                            val target = state.position
                            output[target] = table!![firstRow * n + firstColumn]
                            output[target + 1] = table[secondIndex]
                        }
                    }
                }
                // Moves on to the next pair; the loop stops at pairedLength.
                state.position += 2
            }
        }
        val exit = counterA + 25
        counterB = exit % 128
        for (i in 0 until length) {
            // The XOR also covers the unpaired tail character, so it is always the last step.
            output[i] = (output[i].code xor 0x359a).toChar()
        }
        result[0] = String(output)
    }

    /**
     * Builds a string from encodedBytes as a running difference. The first byte is start + 112,
     * and each later byte subtracts the next encoded byte, reading from offset + 5 onward. The
     * result has 1 - lengthFactor * 4 bytes. Each byte becomes one char with a zero high byte,
     * through the String(byte[], hibyte) constructor.
     */
    private fun decodeChunk(offset: Byte, lengthFactor: Byte, start: Int, result: Array<Any?>) {
        var index = offset + 4
        val bytes = encodedBytes
        var value = start + 112
        val size = 1 - lengthFactor * 4
        val decoded = ByteArray(size)
        var position = -1
        val last = size - 1
        if (bytes == null) {
            value = last + -index
            position = -1
        }
        while (true) {
            position++
            decoded[position] = value.toByte()
            index++
            if (position == last) {
                result[0] = java.lang.String(decoded, 0).toString()
                return
            }
            value += -bytes!![index]
        }
    }

    /**
     * Sets the key grid and the key character that decodeString maps into the width n.
     */
    private fun initKeys() { keyChars = CharArray(0); keyChar = '\ub535' }
    private fun initEncoded() { encodedBytes = ByteArray(0); encodedSeed = 152 }

    /**
     * Returns a controller around the registered SaveState. If none is found, it throws
     * CaptureException with the class simple name followed by the decoded text.
     */
    fun createController(): StateController {
        val found = ServiceLocator.find(SaveState::class)
        if (found != null) {
            return DefaultStateController(found as SaveState)
        }
        val name = SaveState::class.simpleName
        // Color.blue(0) is 0, so the message length is 28 and the shift is 57.
        val length = 28 - Color.blue(0)
        val shift = (57 - Color.blue(0)).toByte()
        val result = arrayOfNulls<Any?>(1)
        decodeString(length, shift, "", result)
        throw CaptureException(name + (result[0] as String).intern())
    }

    override fun invoke(): Any? {
        // On the first call after init, drawState 1 gives dispatchHint 120, and then drawState
        // becomes 123. Each call returns a newly built controller.
        val step = drawState + 119
        dispatchHint = step % 128
        val controller = createController()
        val next = dispatchHint + 3
        drawState = next % 128
        return controller
    }
}
