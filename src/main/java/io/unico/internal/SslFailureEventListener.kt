/*
 * Listens to OkHttp call events and, when a call fails because the peer could not be verified,
 * builds a message with decodeString and passes it to the reporter. decodeString copies a slice
 * from the char table and then transforms it in stages. Some stages call static methods found by
 * reflection, and decodeName builds the names of those methods from the byte table. Each reflected
 * Method is stored in DynamicClassLoader.methodCache under a fixed integer key, so it is looked up
 * only on first use. The companion's tables and counters are mutable state that every listener
 * instance and every call share.
 */
package io.unico.internal

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import okhttp3.Call
import okhttp3.EventListener
import java.io.IOException
import java.lang.reflect.Method
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * The private constructor takes the reporter directly, while the public no-argument constructor
 * uses EventReporter.DEFAULT.
 */
internal class SslFailureEventListener private constructor(private val reporter: EventReporter) : EventListener() {

    constructor() : this(EventReporter.DEFAULT)

    /**
     * The superclass hook runs first. Only SSLPeerUnverifiedException leads to a report, while any
     * other IOException just steps the counter below.
     */
    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        if (ioe is SSLPeerUnverifiedException) {
            // decodeString writes its result into this one-element array instead of returning it,
            // so the cast on the next line relies on out[0] having been set.
            val out = arrayOfNulls<Any>(1)
            decodeString("", intArrayOf(), false, out)
            // intern() hands the reporter the pooled canonical instance of the decoded text.
            reporter.report((out[0] as String).intern())
            // The % 128 keeps every counter in 0..127, for example failureState 100 gives 147 %
            // 128 = 19.
            val next = failureState + 47
            failureStateNext = next % 128
        }
        // This step runs after every failure, whether it was an SSL failure or not.
        val round = failureStateNext + 39
        failureState = round % 128
    }

    companion object {
        // Encoded bytes from which reflected method names are decoded.
        private var nameTable: ByteArray? = byteArrayOf()
        private const val NAME_TABLE_SEED = 213

        // Round counters stepped on each use; they never affect the decoded output.
        private var decodeState = 0
        private var decodeStateNext = 1
        private var failureState = 0
        private var failureStateNext = 1

        // Encoded characters from which strings are cut and decoded.
        private var charTable: CharArray? = charArrayOf()

        /**
         * Decodes a string from the char table: maps every char through a reflected
         * method, cuts out a slice, optionally chains it with [data] as flags, rotates,
         * reverses and shifts it, and stores the result in `out[0]`.
         */
        private fun decodeString(data: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
            // ISO_8859_1 turns each char of data into exactly one byte. flags is indexed by
            // position up to length - 1, so a non-null data must be at least length chars long.
            val flags = data?.toByteArray(Charsets.ISO_8859_1)
            val index = CipherIndex()
            // params holds, in order, the offset into the table, the slice length, the amount
            // subtracted per char and the rotation.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            // Only the local copy is replaced: each table char is passed through a static one-int
            // method, and charTable itself stays unchanged.
            if (table != null) {
                val next = decodeStateNext + 77
                decodeState = next % 128
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    mapped[i] = try {
                        val cache = DynamicClassLoader.methodCache
                        var method = cache[-1987163650]
                        if (method == null) {
                            // The class is loaded and the method resolved only when the cache has
                            // no entry. Later passes through the loop reuse the cached Method.
                            val cls = DynamicClassLoader.loadClass(
                                View.resolveSize(0, 0) + 517,
                                (52027 - Color.blue(0)).toChar(),
                                56 - KeyEvent.normalizeMetaState(0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 2, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-1987163650] = method
                        }
                        (method as Method).invoke(null, table[i].code) as Char
                    } catch (e: Throwable) {
                        // This unwraps the InvocationTargetException from Method.invoke, so
                        // callers see the exception thrown inside the reflected method.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            var chars = CharArray(length)
            // The slice runs from offset for length chars. If offset + length exceeds the table
            // size, arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(table, offset, chars, 0, length)
            // When flags are present, each char is combined with the previous output char. A flag
            // byte of 1 selects one two-int method and any other byte selects a second one.
            if (flags != null) {
                val result = CharArray(length)
                index.position = 0
                // The first char is chained with NUL, because no output exists before it.
                var previous = '\u0000'
                while (true) {
                    val pos = index.position
                    if (pos >= length) {
                        chars = result
                        break
                    }
                    if (flags[pos] == 1.toByte()) {
                        result[pos] = try {
                            val cache = DynamicClassLoader.methodCache
                            var method = cache[231230279]
                            if (method == null) {
                                val cls = DynamicClassLoader.loadClass(
                                    View.getDefaultSize(0, 0),
                                    (10907 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                    TextUtils.getTrimmedLength("") + 32
                                ) as Class<*>
                                method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[231230279] = method
                            }
                            (method as Method).invoke(null, chars[pos].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        result[pos] = try {
                            val cache = DynamicClassLoader.methodCache
                            var method = cache[655644158]
                            if (method == null) {
                                val cls = DynamicClassLoader.loadClass(
                                    View.MeasureSpec.makeMeasureSpec(0, 0) + 482,
                                    (KeyEvent.keyCodeFromString("") + 5576).toChar(),
                                    TextUtils.getOffsetBefore("", 0) + 35
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 1, name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[655644158] = method
                            }
                            (method as Method).invoke(null, chars[pos].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val next = decodeState + 69
                        decodeStateNext = next % 128
                    }
                    // previous is taken from the output, so each step chains on the decoded char
                    // rather than the encoded one.
                    previous = result[index.position]
                    // The reflected method advances index.position.
                    try {
                        val cache = DynamicClassLoader.methodCache
                        var method = cache[1933805122]
                        if (method == null) {
                            val cls = DynamicClassLoader.loadClass(
                                Gravity.getAbsoluteGravity(0, 0) + 2154,
                                View.resolveSizeAndState(0, 0, 0).toChar(),
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 40
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            // The method is looked up with two Object parameters, and the same
                            // index object is passed for both.
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1933805122] = method
                        }
                        (method as Method).invoke(null, index, index)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // This rotates the slice left by rotation. For example, with length 5 and rotation 2,
            // split is 3: copy[0..1] "ab" lands at 3..4 and copy[2..4] "cde" at 0..2, so "abcde"
            // becomes "cdeab". rotation must not exceed length.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // The reversal runs after the rotation, so the example "cdeab" becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                index.position = 0
                val next = decodeStateNext + 73
                decodeState = next % 128
                while (true) {
                    val pos = index.position
                    if (pos >= length) {
                        chars = reversed
                        break
                    }
                    reversed[pos] = chars[length - pos - 1]
                    index.position = pos + 1
                }
            }
            // Each char code is lowered by params[2]; for example, a shift of 1 turns 'b' into
            // 'a'. It runs after chaining, rotation and reversal.
            if (shift > 0) {
                var pos = 0
                while (true) {
                    index.position = pos
                    pos = index.position
                    if (pos >= length) {
                        break
                    }
                    val next = decodeState + 93
                    decodeStateNext = next % 128
                    chars[pos] = chars[pos] - params[2]
                    pos++
                }
            }
            // The result is built from the char array and returned only through out[0].
            out[0] = String(chars)
        }

        /** Decodes a reflected method name from the name table into `out[0]`. */
        private fun decodeName(count: Short, start: Byte, seed: Int, out: Array<Any?>) {
            // The table index starts at 3 - start * 4, which is 3 for start 0.
            var position = 3 - start * 4
            val table = nameTable
            var value = 120 - seed * 3
            // count 0, as in every call shown, gives size 1. The loop then writes only the
            // starting value and returns on its first pass.
            val size = 1 - count * 4
            val bytes = ByteArray(size)
            val last = size - 1
            var i = 0
            // Without a table, the starting value becomes position minus value instead.
            if (table == null) {
                value = position + -value
            }
            while (true) {
                // position is incremented before any table read, so the first byte read sits one
                // past the starting index.
                position++
                bytes[i] = value.toByte()
                if (i == last) {
                    // ISO_8859_1 maps each byte to the char with the same code in 0..255, so the
                    // name has one char per byte.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte subtracts the next table entry from the running value, and
                // toByte keeps only its low 8 bits.
                i++
                value += -table!![position]
            }
        }
    }
}
