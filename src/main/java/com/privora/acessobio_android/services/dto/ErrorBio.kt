/*
 * An error value pairs a numeric code with a description, and its text form joins both with two
 * strings that are rebuilt at runtime instead of stored as literals. toString gets each of those
 * strings from decryptString through a one-slot output array, then interns it. decryptString reads
 * each input character through a method found by reflection, mixes the result with the key field,
 * and steps a shared StringCipherState with a second reflective method. Both methods are found
 * once and then reused from ReflectionLoader.cache. decryptName builds the method names that the
 * lookups use.
 */
package com.privora.acessobio_android.services.dto

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.ReflectionLoader
import io.unico.sdk.capture.StringCipherState
import java.lang.reflect.Method

/**
 * Being a data class, equals, hashCode and copy use both code and description; only toString is
 * written by hand.
 */
data class ErrorBio(val code: Int, val description: String) {

    override fun toString(): String {
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val os = arrayOfNulls<Any>(1)
        // decryptString returns nothing and writes its result into os[0], so the array must have
        // at least one slot.
        decryptString("", (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 34457, os)
        // intern makes equal decoded strings share one canonical instance.
        val prefix = (os[0] as String).intern()
        val os1 = arrayOfNulls<Any>(1)
        decryptString("", TextUtils.lastIndexOf("", '0', 0, 0) + 2412, os1)
        // The text reads in this order: prefix, numeric code, separator, then description.
        return prefix + code + (os1[0] as String).intern() + description + ""
    }

    companion object {

        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        /**
         * decryptString XORs this key with a fixed mask before applying it to each decoded value.
         */
        private var key: Long = -2196122838127676309L

        init {
            keyBytes = ByteArray(0)
            keyOffset = 38
        }

        // Builds the name of a reflectively looked-up method from keyBytes.
        private fun decryptName(i: Int, i2: Int, b: Byte, os: Array<Any?>) {
            // Name length is i * 2 + 1, so every call here passes i = 0 and gets a one-character
            // name.
            val length = i * 2 + 1
            var value = i2 + 103
            val bytes = keyBytes
            var j = 4 - b * 4
            val byteArray = ByteArray(length)
            if (bytes == null) {
                value += j
                j++
            }
            var k = 0
            while (true) {
                byteArray[k] = value.toByte()
                k++
                if (k == length) {
                    // Masking with 0xff turns each byte into a char from 0 to 255 without sign
                    // extension.
                    os[0] = String(CharArray(length) { (byteArray[it].toInt() and 0xff).toChar() })
                    return
                }
                // Every later character is a running sum of bytes from keyBytes, starting at index
                // j = 4 - b * 4.
                value += bytes!![j]
                j++
            }
        }

        /**
         * s must be non-null because of the !! call, and offset becomes the state's starting seed.
         */
        private fun decryptString(s: String?, offset: Int, os: Array<Any?>) {
            val charArray = s!!.toCharArray()
            val state = StringCipherState()
            state.seed = offset
            val size = charArray.size
            val longArray = LongArray(size)
            state.index = 0

            // Decode every character through the reflectively loaded cipher step
            while (state.index < charArray.size) {
                val c = charArray[state.index]
                val longValue: Long
                try {
                    val cache = ReflectionLoader.cache
                    // The Method is looked up once and stored under this fixed cache key, so later
                    // calls skip the class load and the name decoding.
                    var method = cache[1773614294]
                    if (method == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val cls = ReflectionLoader.loadClass(
                            ((Process.getThreadPriority(0) + 20) shr 6) + 1151,
                            TextUtils.indexOf("", '0', 0, 0) + 63,
                            ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 15668).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decryptName(0, 1, 0.toByte(), name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        cache[1773614294] = method
                    }
                    // The character code and the shared state go in, and the call returns a long
                    // that is the raw decoded value.
                    longValue = (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // Reflection wraps thrown errors, so the cause is rethrown when there is one
                    // and callers see the underlying exception.
                    throw e.cause ?: e
                }

                // Each decoded value is XORed with the masked key before it is stored.
                longArray[state.index] = longValue xor (key xor 0xf21dcc7894fc6d17uL.toLong())

                // Advance to the next character
                try {
                    val cache = ReflectionLoader.cache
                    var method = cache[1323580577]
                    if (method == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val cls = ReflectionLoader.loadClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2589,
                            27 - TextUtils.lastIndexOf("", '0'),
                            ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) - 1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decryptName(0, 0, 0.toByte(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1323580577] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Convert decoded values to characters
            val charArray2 = CharArray(size)
            state.index = 0
            while (state.index < charArray.size) {
                // toInt().toChar() keeps only the low 16 bits of each decoded long.
                charArray2[state.index] = longArray[state.index].toInt().toChar()
                try {
                    val cache = ReflectionLoader.cache
                    // This shares cache key 1323580577 with the first loop, so whichever loop runs
                    // first fills the entry for both.
                    var method = cache[1323580577]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = ReflectionLoader.loadClass(
                            2588 - TextUtils.lastIndexOf("", '0', 0),
                            28 - TextUtils.indexOf("", "", 0),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decryptName(0, 0, 0.toByte(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1323580577] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The finished string is handed back through the caller's array.
            os[0] = String(charArray2)
        }
    }
}
