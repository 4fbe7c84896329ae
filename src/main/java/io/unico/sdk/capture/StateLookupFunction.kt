/*
 * Supplies a StateProvider as a zero-argument function: invoke() calls stateLookup(), which wraps
 * a CaptureDependencies instance from ServiceRegistry in a DefaultStateProvider. If none is
 * registered, it throws a CaptureException made of the qualified class name plus a decryptString
 * result. decryptString first maps tableChars through one reflected method and gets an int from
 * another. It then fills its output from the key bytes, the src chars or the codes array, reading
 * each back to front as indexes into the mapped table. Reflected methods are resolved once and
 * kept in DynamicLoader.methodCache under fixed keys, and decodeName builds their names from
 * encodedBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * As an object, its flags, table and counters are shared by every caller.
 */
internal object StateLookupFunction : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Read by decodeName, which adds its bytes one after another to build reflected method names.
     */
    private var encodedBytes: ByteArray? = byteArrayOf()

    private val keyOffset = 125

    /**
     * When set and reverseFlag is clear, decryptString decodes src and always returns from that
     * branch.
     */
    private var forwardFlag = true

    /**
     * Tested first in decryptString; when set, the key bytes are decoded and src and codes are
     * never read.
     */
    private var reverseFlag = true

    /**
     * Mapped char by char through a reflected method on every decryptString call; decoded values
     * index into the mapped copy, so each index must fall within its size.
     */
    private var tableChars: CharArray? = charArrayOf()

    /**
     * Argument to a reflected int method whose result is subtracted from every char looked up in
     * the table.
     */
    private var magic = 1_717_532_598

    // Counters that steer the opaque branches of the decoder
    private var counterA = 0

    private var counterB = 1

    // Counters that steer the opaque branch of invoke()
    private var invokeCounterA = 0

    private var invokeCounterB = 1

    /**
     * invokeCounterA starts at (1 + 41) % 128 = 42.
     */
    init {
        val i = invokeCounterB + 41
        invokeCounterA = i % 128
    }

    /**
     * Returns the state only when invokeCounterB + 99 is even; from the starting state, i = 42 +
     * 101 = 143 gives invokeCounterB 15, and i2 = 15 + 99 = 114 is even, so the first call
     * returns.
     */
    override fun invoke(): Any? {
        val i = invokeCounterA + 101
        invokeCounterB = i % 128
        val state = stateLookup()
        val i2 = invokeCounterB + 99
        invokeCounterA = i2 % 128
        if (i2 % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return state
    }

    fun stateLookup(): StateProvider {
        val dependencies = ServiceRegistry.resolve(CaptureDependencies::class)
        if (dependencies != null) {
            return DefaultStateProvider(dependencies as CaptureDependencies)
        }
        val name = CaptureDependencies::class.qualifiedName
        // offset is added to each key byte before it is used as a table index.
        val offset = 127 - (ViewConfiguration.getTouchSlop() shr 8)
        val out = arrayOfNulls<Any>(1)
        decryptString(null, null, offset, "", out)
        throw CaptureException(name + (out[0] as String).intern())
    }

    // Decodes an obfuscated string into out[0]; the character transforms are resolved reflectively
    private fun decryptString(
        codes: IntArray?,
        src: String?,
        offset: Int,
        key: String?,
        out: Array<Any?>
    ) {
        // bs and cs stay null when key or src is null; only the branch that reads one of them
        // dereferences it.
        val bs: ByteArray? = key?.toByteArray(Charsets.ISO_8859_1)
        val cs: CharArray? = src?.toCharArray()
        // Every branch keeps its index and length in the CharCursor. The reverseFlag and
        // forwardFlag loops never increment index themselves and depend on the reflected (Any,
        // Any) call that receives the cursor.
        val color = CharCursor()
        var table = tableChars
        // Writes the mapped chars into a fresh array, so tableChars itself is never changed.
        if (table != null) {
            val mapped = CharArray(table.size)
            for (index in table.indices) {
                val c = table[index]
                val charValue: Char
                try {
                    val args = arrayOf<Any?>(c.code)
                    val cache = DynamicLoader.methodCache
                    var method = cache[-813560874]
                    if (method == null) {
                        val owner = DynamicLoader.loadClass(
                            2233 - Color.blue(0),
                            28 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val names = arrayOfNulls<Any>(1)
                        // count 0 makes decodeName build a one-byte name, and seed 2 sets that
                        // byte.
                        decodeName(b.toInt(), b1, (b1 + 2).toByte().toShort(), names)
                        method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        cache[-813560874] = method
                    }
                    charValue = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[index] = charValue
            }
            table = mapped
        }

        // The int derived from magic is subtracted from each table char's code in every branch.
        val magicValue = magic
        val intValue: Int
        try {
            val args = arrayOf<Any?>(magicValue)
            val cache = DynamicLoader.methodCache
            var method = cache[45616011]
            if (method == null) {
                val owner = DynamicLoader.loadClass(
                    1477 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                    34 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                    ((ViewConfiguration.getScrollBarSize() shr 8) + 63797).toChar()
                ) as Class<*>
                val b: Byte = 0
                val b1: Byte = b
                val names = arrayOfNulls<Any>(1)
                decodeName(b.toInt(), b1, (b1 + 1).toByte().toShort(), names)
                method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                cache[45616011] = method
            }
            intValue = (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Reads bs from the last byte to the first: position i uses bs[length - 1 - i], so with
        // bytes [10, 20, 30] position 0 reads 30. Each signed byte (-128 to 127) plus offset
        // indexes the table.
        if (reverseFlag) {
            color.length = bs!!.size
            val decoded = CharArray(color.length)
            color.index = 0
            while (true) {
                val index = color.index
                var length = color.length
                if (index >= length) {
                    val result = String(decoded)
                    val i1 = counterA + 69
                    counterB = i1 % 128
                    // The result is stored only when counterA + 69 is odd; otherwise a
                    // NullPointerException is thrown.
                    if (i1 % 2 != 0) {
                        out[0] = result
                        return
                    }
                    throw NullPointerException()
                }
                val i1 = counterB + 109
                counterA = i1 % 128
                // Only the local copy is decremented, so the cursor's length stays intact for the
                // loop test.
                length--
                decoded[index] = (table!![bs[length - index] + offset].code - intValue).toChar()
                try {
                    val args = arrayOf<Any?>(color, color)
                    val cache = DynamicLoader.methodCache
                    var method = cache[1223217429]
                    if (method == null) {
                        val owner = DynamicLoader.loadClass(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 2262,
                            39 - (ViewConfiguration.getTapTimeout() shr 16),
                            TextUtils.indexOf("", "").toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val names = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), b1, b1.toShort(), names)
                        method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache[1223217429] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Same back-to-front walk over the src chars, but offset is subtracted before the lookup:
        // char code 200 with offset 127 reads table[73].
        if (forwardFlag) {
            color.length = cs!!.size
            val decoded = CharArray(color.length)
            color.index = 0
            while (true) {
                val index = color.index
                var length = color.length
                if (index >= length) {
                    out[0] = String(decoded)
                    return
                }
                length--
                decoded[index] = (table!![cs[length - index].code - offset].code - intValue).toChar()
                try {
                    val args = arrayOf<Any?>(color, color)
                    val cache = DynamicLoader.methodCache
                    var method = cache[1223217429]
                    if (method == null) {
                        val owner = DynamicLoader.loadClass(
                            2261 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            39 - ExpandableListView.getPackedPositionGroup(0L),
                            (TextUtils.lastIndexOf("", '0') + 1).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val names = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), b1, b1.toShort(), names)
                        method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache[1223217429] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Fallback over codes; this loop advances index itself, so no reflected call runs, and
        // each code minus offset indexes the table.
        var index = 0
        color.length = codes!!.size
        val decoded = CharArray(color.length)
        while (true) {
            // Writing index into the cursor and reading it back keeps color.index in step with the
            // local counter.
            color.index = index
            index = color.index
            var length = color.length
            if (index >= length) {
                break
            }
            length--
            decoded[index] = (table!![codes[length - index] - offset].code - intValue).toChar()
            index++
        }
        val result = String(decoded)
        val i2 = counterB + 37
        counterA = i2 % 128
        out[0] = result
    }

    // Builds a short method name from encodedBytes into out[0]
    private fun decodeName(count: Int, start: Byte, seed: Short, out: Array<Any?>) {
        // Name size is 3 * count + 1, so count 0 gives a one-byte name whose value is 118 - 2 *
        // seed.
        var value = 118 - seed * 2
        var position = 4 - start * 4
        val source = encodedBytes
        val size = count * 3 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var index: Int
        // With a null source, the first value becomes last + position; only a one-byte name avoids
        // reading source.
        if (source == null) {
            val first = position
            position++
            index = 0
            value = last + first
        } else {
            index = 0
        }
        // Each later byte adds the next source byte, reading from index 4 - 4 * start upward, so
        // byte k equals the start value plus the sum of the k bytes read.
        while (true) {
            bytes[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val step = source!![position]
            position++
            index = next
            value += step
        }
    }
}
