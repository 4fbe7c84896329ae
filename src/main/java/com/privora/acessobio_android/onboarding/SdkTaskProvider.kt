/*
 * Supplies an SdkService by finding a registered SdkServiceImpl through ServiceRegistry, and
 * throws CaptureException when none exists. Its message suffix comes from decodeString, which
 * works in two passes. The first pass transforms each char through a static method found by
 * reflection on a class loaded by DynamicLoader, then XORs the result with a key. The second pass
 * keeps the low 16 bits of each value. Methods are cached in DynamicLoader.methodCache under fixed
 * integer keys, so each is looked up once, and their names come from buildName.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import io.unico.sdk.capture.DecoderState
import io.unico.sdk.capture.DynamicLoader
import io.unico.sdk.capture.SdkService
import io.unico.sdk.capture.SdkServiceImpl
import io.unico.sdk.capture.ServiceRegistry
import java.lang.reflect.Method

/**
 * Implements () -> Any, so callers get the service by invoking the object like a lambda.
 */
internal object SdkTaskProvider : () -> Any {

    private val nameBytes = byteArrayOf()

    /**
     * nameSeed and 5 is 1, because 59 is binary 111011; decodeString uses that as the seed for
     * buildName.
     */
    private val nameSeed = 59

    /**
     * Combined by XOR with the constant on the mask line, this gives the value XORed into every
     * mixed char.
     */
    private val decodeKey = -5019139684081592242L

    // Flow counters that steer the string decoder and the resolver branches.
    private var decoderCounter = 0
    private var decoderState = 1
    private var invokeCounter = 0
    private var invokeState = 1

    init {
        // Runs once at first access, so invokeState starts at (0 + 119) % 128 = 119.
        invokeState = (invokeCounter + 119) % 128
    }

    /**
     * Method.invoke wraps exceptions from the called method, so the cause is thrown; with no
     * cause, e itself is rethrown.
     */
    private fun rethrowCause(e: Throwable): Nothing = throw (e.cause ?: e)

    // Decodes a string by passing each char through reflectively loaded mixer methods.
    private fun decodeString(encoded: String, key: Int, out: Array<Any?>) {
        decoderState = (decoderCounter + 89) % 128
        val chars = encoded.toCharArray()
        // One DecoderState is shared by both passes and passed as both object arguments, so the
        // reflected methods read and change its key and index.
        val state = DecoderState()
        state.key = key
        val length = chars.size
        val values = LongArray(length)
        state.index = 0
        // This loop never increments state.index itself; it ends only because the advance method
        // moves the index forward.
        while (state.index < chars.size) {
            val index = state.index
            val cache = DynamicLoader.methodCache
            val mixed: Long
            try {
                var mixer = cache.get(1773614294)
                if (mixer == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    // Under normal platform values these arguments are constant:
                    // getPackedPositionGroup(0L) is 0, so the first is 1151. A positive uptime
                    // makes the third (15670 - 1).toChar().
                    val loaded = DynamicLoader.loadClass(
                        1151 - ExpandableListView.getPackedPositionGroup(0L),
                        62 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                        (15670 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar()
                    ) as Class<*>
                    // With seed 1 and offset 0, buildName gets lengthSeed 0, so it returns a
                    // one-byte name and never reads nameBytes.
                    val seed = (nameSeed and 5).toByte()
                    val offset = (seed - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    buildName(seed, offset.toInt(), offset.toShort(), name)
                    mixer = loaded.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    cache.put(1773614294, mixer)
                }
                // The receiver is null because the method is static; it takes the char code and
                // returns a Long.
                mixed = (mixer as Method).invoke(null, chars[index].code, state, state) as Long
            } catch (e: Throwable) {
                rethrowCause(e)
            }
            values[index] = mixed xor (decodeKey xor 0xf21dcc7894fc6d17uL.toLong())
            try {
                var advance = cache.get(1323580577)
                if (advance == null) {
                    val length1 = PointF.length(0.0f, 0.0f)
                    // PointF.length(0, 0) is 0, getSize(0) is 0 and getBitsPerPixel(0) is -1, so
                    // the arguments are 2589, 28 and char 0. The second pass computes the same
                    // values, which keeps the shared cache key consistent.
                    val loaded = DynamicLoader.loadClass(
                        2589 - (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1),
                        28 - View.MeasureSpec.getSize(0),
                        (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                    ) as Class<*>
                    val seed: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    buildName(seed, seed.toInt(), seed.toShort(), name)
                    advance = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(1323580577, advance)
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                rethrowCause(e)
            }
        }
        val result = CharArray(length)
        state.index = 0
        // The second pass also depends on advance to step state.index, starting again from 0.
        while (state.index < chars.size) {
            val index = state.index
            decoderCounter = (decoderState + 57) % 128
            // Only the low 16 bits of each decoded long survive the toInt().toChar() narrowing.
            result[index] = values[index].toInt().toChar()
            try {
                val cache = DynamicLoader.methodCache
                var advance = cache.get(1323580577)
                if (advance == null) {
                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val loaded = DynamicLoader.loadClass(
                        2589 - Color.argb(0, 0, 0, 0),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 28,
                        (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar()
                    ) as Class<*>
                    val seed: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    buildName(seed, seed.toInt(), seed.toShort(), name)
                    advance = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(1323580577, advance)
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                rethrowCause(e)
            }
        }
        val decoded = String(result)
        val step = decoderCounter + 65
        decoderState = step % 128
        // out[0] is set only on this branch, so callers read it only after a normal return.
        if (step % 2 != 0) {
            out[0] = decoded
            return
        }
        throw NullPointerException()
    }

    private fun resolveStrategy(): SdkService {
        invokeCounter = (invokeState + 25) % 128
        val instance = ServiceRegistry.findInstance(SdkServiceImpl::class)
        if (instance != null) {
            val service = instance as SdkServiceImpl
            invokeCounter = (invokeState + 25) % 128
            return service
        }
        val name = SdkServiceImpl::class.simpleName
        val out = arrayOfNulls<Any>(1)
        // Color.argb(0, 0, 0, 0) is 0, so the key passed is 48157.
        decodeString("", Color.argb(0, 0, 0, 0) + 48157, out)
        // Because resolveStrategy throws here, a missing SdkServiceImpl propagates from invoke as
        // CaptureException.
        throw CaptureException(name + (out[0] as String).intern())
    }

    override fun invoke(): Any {
        val step = invokeState + 99
        invokeCounter = step % 128
        if (step % 2 == 0) {
            val strategy = resolveStrategy()
            val next = invokeCounter + 69
            invokeState = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return strategy
        }
        resolveStrategy()
        throw NullPointerException()
    }

    // Builds a reflective method name from the seed bytes.
    private fun buildName(base: Byte, offset: Int, lengthSeed: Short, out: Array<Any?>) {
        // The first byte is base + 103, and each later byte subtracts the nameBytes entry at
        // position, which starts at offset * 4 + 4. The length is 1 - lengthSeed * 4, so
        // lengthSeed 0 yields one byte. ISO_8859_1 maps each byte to exactly one char.
        val data = nameBytes
        var value = base + 103
        val size = 1 - lengthSeed * 4
        var position = offset * 4 + 4
        val bytes = ByteArray(size)
        var written = 0
        while (true) {
            val next = written + 1
            bytes[written] = value.toByte()
            if (next == size) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += -data[position]
            position++
            written = next
        }
    }
}
