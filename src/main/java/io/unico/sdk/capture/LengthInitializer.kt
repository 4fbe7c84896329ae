/*
 * Supplies the LengthFormatter for CaptureFormatter's lazy property. invoke reads length, which
 * returns the instance registered in ServiceLocator or throws CaptureException carrying the class
 * name plus a message from decodeChars. decodeChars maps each character through reflected methods
 * that decodeName names from nameBytes, and masks the results with keyValue.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Reflection

internal object LengthInitializer : Function0<LengthFormatter> {

    // Static Initializer
    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    private var keyValue: Long = 0L

    // State counters of the obfuscated control flow
    private var cursor = 0
    private var cursorStep = 1
    private var stateIndex = 0
    private var stateStep = 1

    // Initialize
    init {
        // Fills nameBytes and keyValue before any access to length can reach decodeChars or
        // decodeName.
        initNameBytes()
        initKey()
        val step = stateIndex + 39
        stateStep = step % 128
    }

    // Properties
    val length: LengthFormatter
        get() {
            val step = stateIndex + 19
            stateStep = step % 128
            // A null result skips the return and reaches the CaptureException below.
            val featureInstance = ServiceLocator.getOrNull(LengthFormatter::class)
            if (featureInstance != null) {
                val next = stateStep + 103
                stateIndex = next % 128
                // Only an even sum returns the instance; on a first call stateStep is 19 from the
                // line above, so next is 122.
                if (next % 2 == 0) {
                    return featureInstance as LengthFormatter
                }
                throw null!!
            }
            val name = LengthFormatter::class.qualifiedName
            val message = decodeChars("", View.resolveSizeAndState(0, 0, 0) + 2861)
            throw CaptureException(name + message.intern())
        }

    // Public Methods
    override fun invoke(): LengthFormatter {
        // On the first call stateIndex is still 0, so step is 117, which is odd and selects the
        // first branch.
        val step = stateIndex + 117
        stateStep = step % 128
        val obj: LengthFormatter
        if (step % 2 != 0) {
            obj = length
        } else {
            obj = length
            val trap = 42 / 0
        }
        return obj
    }

    // Private Methods

    // Decodes an obfuscated message character by character
    private fun decodeChars(encoded: String, seed: Int): String {
        // Works in two passes: the first turns each char code into a masked long through a
        // reflected method, and the second keeps the low 16 bits of each long as a char. Neither
        // loop increments state.index itself; it changes only through the reflected calls that
        // receive the state.
        val chars = encoded.toCharArray()
        val state = CharCipherState()
        state.seed = seed
        val size = chars.size
        val longs = LongArray(size)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            val c = chars[index]
            val methods = ReflectionCache.methods
            val value: Long
            try {
                val args = arrayOfNulls<Any>(3)
                args[2] = state
                args[1] = state
                args[0] = c.code
                // Each reflected Method is looked up once and stored under a fixed key in the
                // shared ReflectionCache.methods, so later calls skip loadClass and getMethod.
                var method = methods[1773614294]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        1151 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                        TextUtils.lastIndexOf("", '0', 0, 0) + 63,
                        (15669 - (Process.myTid() shr 22)).toChar()
                    ) as Class<*>
                    // The name comes from decodeName, and the parameter list must match exactly: a
                    // primitive int followed by two Object parameters.
                    method = owner.getMethod(
                        decodeName(0, -1, 0),
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    methods[1773614294] = method
                }
                value = (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions from the target in InvocationTargetException;
                // rethrowing its cause lets the original exception reach the caller.
                throw e.cause ?: e
            }
            // The mask is the same for every character: keyValue XOR a fixed 64-bit constant.
            longs[index] = value xor (keyValue xor 0xf21dcc7894fc6d17uL.toLong())
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                var method = methods[1323580577]
                if (method == null) {
                    val group = ExpandableListView.getPackedPositionGroup(0L) + 2589
                    val distance = PointF.length(0.0f, 0.0f)
                    val owner = ReflectionCache.loadClass(
                        group,
                        28 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1),
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                    ) as Class<*>
                    method = owner.getMethod(decodeName(0, -1, 1), Any::class.java, Any::class.java)
                    methods[1323580577] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val strings = CharArray(size)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            val step = cursorStep + 117
            cursor = step % 128
            // toInt keeps the low 32 bits and toChar the low 16, so the higher bits of each masked
            // long are dropped.
            strings[index] = longs[index].toInt().toChar()
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                val methods = ReflectionCache.methods
                var method = methods[1323580577]
                // This is the same cache key as in the first loop, so the Method stored there is
                // normally reused and this branch runs only when the entry is absent.
                if (method == null) {
                    val group = 2588 - ImageFormat.getBitsPerPixel(0)
                    val variant = (Process.myPid() shr 22) + 28
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectionCache.loadClass(
                        group,
                        variant,
                        (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                    ) as Class<*>
                    method = owner.getMethod(decodeName(0, -1, 1), Any::class.java, Any::class.java)
                    methods[1323580577] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val next = cursor + 1
            cursorStep = next % 128
        }
        return String(strings)
    }

    private fun initKey() {
        keyValue = -2535478622460623495L
    }

    private fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameSeed = 230
    }

    // Builds a reflective method name from the name table
    private fun decodeName(
        size: Byte,
        offset: Int,
        base: Short
    ): String {
        var value = 104 - base
        var index = offset + 4
        // Every call in this file passes size 0, so length is 1 and last is 0: one byte is written
        // and the loop returns before it reads nameBytes.
        val length = 1 - size * 4
        val source = nameBytes
        val bytes = ByteArray(length)
        val last = length - 1
        var position: Int
        // When nameBytes is null, last is added to the first byte; with last at 0 this adds
        // nothing.
        if (source == null) {
            position = 0
            value = last + value
        } else {
            position = 0
        }
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            // For longer names, each further byte adds the next nameBytes entry to the previous
            // value, starting at offset + 5.
            index++
            position++
            value = source!![index] + value
        }
    }
}
