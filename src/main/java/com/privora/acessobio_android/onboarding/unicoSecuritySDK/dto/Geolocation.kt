/*
 * Holds the latitude and longitude that UnicoSecuritySDK.getDeviceInfo produces, and builds its
 * text form from two strings decrypted at call time. decrypt walks its input two characters at a
 * time through 16 rounds. The step inside each round and the cursor advance are methods fetched by
 * reflection and kept in ReflectionCache.methodCache, and decodeMethodName supplies the name of
 * the advancing method.
 */
package com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.DecryptionCursor
import io.unico.sdk.capture.ReflectionCache
import java.lang.reflect.Method

/**
 * Encapsulates the latitude and longitude returned by UnicoSecuritySDK
 */
data class Geolocation(
    val latitude: Double,
    val longitude: Double
) {
    companion object {
        /**
         * Holds the byte deltas that decodeMethodName adds to its running value; the companion
         * init sets it to an empty array.
         */
        private var methodNameTable: ByteArray? = null
        private var secondRoundKey: Char = '\ubae5'
        private var secondMixKey: Char = '\ue8f3'
        private var firstMixKey: Char = '\u12c6'
        private var firstRoundKey: Char = '\u603e'
        /**
         * Only the low 16 bits of this mask affect the rounds, because each XOR with a mix key is
         * masked with 0xFFFF.
         */
        private val KEY_MASK: Long = 0xfbafd38dcfab8954uL.toLong()

        init {
            methodNameTable = ByteArray(0)
        }

        /**
         * Decodes an encrypted string in two-character blocks; each block goes through
         * 16 rounds whose core step is a method resolved by reflection and cached.
         */
        private fun decrypt(encrypted: String, length: Int): String {
            val chars = encrypted.toCharArray()
            val cursor = DecryptionCursor()
            val output = CharArray(chars.size)
            // Progress lives in the cursor rather than a local counter, because the reflective
            // call at the end of each block is what moves it.
            cursor.index = 0
            val block = CharArray(2)
            while (true) {
                var index = cursor.index
                if (index >= chars.size) {
                    // The result is cut to length, so length must not exceed the input size.
                    return String(output, 0, length)
                }
                // Each block reads two characters, so an odd-length input would index past the
                // array when reading the second one.
                block[0] = chars[index]
                index++
                block[1] = chars[index]
                // The round constant starts at 58224 and drops by 40503 after each round, so the
                // second round uses 17721 and the third uses -22782.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0].code
                    // Mixes the left half with the round constant and a left-shifted copy of
                    // itself. This value, the left half shifted right by 5 and firstRoundKey feed
                    // the reflective step that replaces the right half.
                    val leftMix = (left + sum) xor
                            ((left shl 4) + ((firstMixKey.code.toLong() xor KEY_MASK).toInt() and 0xFFFF))
                    val leftShifted = left ushr 5
                    val roundKey = firstRoundKey
                    try {
                        val methodCache = ReflectionCache.methodCache
                        // The Method is cached under a fixed key, so the class load and lookup
                        // happen only on a cache miss; the second half-step reads the same key and
                        // reuses it.
                        var method = methodCache.get(-307286167)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val loaded = ReflectionCache.loadClass(
                                TextUtils.indexOf("", '0') + 3262,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 60,
                                ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 59899).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = loaded.getMethod("", intType, intType, intType, intType)
                            methodCache.put(-307286167, method)
                        }
                        block[1] = (method as Method).invoke(
                            null, right.code, leftMix, leftShifted, roundKey.code
                        ) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause, so an exception raised inside the invoked method
                        // surfaces as itself rather than wrapped by reflection.
                        throw e.cause ?: e
                    }

                    val newRight = block[1].code
                    val oldLeft = block[0]
                    // Uses the same mix as the first half-step, but keyed with secondMixKey and
                    // applied to the freshly updated right half, so the two half-steps of a round
                    // must run in this order.
                    val rightMix = (newRight + sum) xor
                            ((newRight shl 4) + ((secondMixKey.code.toLong() xor KEY_MASK).toInt() and 0xFFFF))
                    val rightShifted = newRight ushr 5
                    val secondKey = secondRoundKey
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache.get(-307286167)
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val loaded = ReflectionCache.loadClass(
                                (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 3260,
                                (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 59,
                                (Drawable.resolveOpacity(0, 0) + 59899).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = loaded.getMethod("", intType, intType, intType, intType)
                            methodCache.put(-307286167, method)
                        }
                        block[0] = (method as Method).invoke(
                            null, oldLeft.code, rightMix, rightShifted, secondKey.code
                        ) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 40503
                }
                val position = cursor.index
                output[position] = block[0]
                output[position + 1] = block[1]
                // Advances the cursor to the next block
                try {
                    val methodCache = ReflectionCache.methodCache
                    // The advancing method has its own cache key and gets its name from
                    // decodeMethodName on a miss. The loop ends only once this call moves
                    // cursor.index to or past the input length.
                    var method = methodCache.get(-1228853181)
                    if (method == null) {
                        val loaded = ReflectionCache.loadClass(
                            (ViewConfiguration.getTouchSlop() shr 8) + 767,
                            KeyEvent.getModifierMetaStateMask().toByte() + 60,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(zero.toShort(), minusOne, (minusOne + 1).toShort(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(-1228853181, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Builds an ISO-8859-1 string of lengthSeed*3+1 bytes: the first byte is the starting
         * value, and each later byte adds the next methodNameTable entry, read from index
         * offsetSeed+5 onward. At the call above lengthSeed is 0, so the length is 1 and the loop
         * returns before the table is read.
         */
        private fun decodeMethodName(lengthSeed: Short, offsetSeed: Byte, valueSeed: Short, out: Array<Any?>) {
            var value = valueSeed * 3 + 98
            var offset = offsetSeed + 4
            val table = methodNameTable
            val length = lengthSeed * 3 + 1
            val bytes = ByteArray(length)
            var written = 0
            // Applies only while the table is unset, which the companion init prevents.
            if (table == null) {
                value = offset + value
            }
            while (true) {
                offset++
                val next = written + 1
                bytes[written] = value.toByte()
                if (next == length) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![offset]
                written = next
                value += delta
            }
        }
    }

    /**
     * Joins a decrypted prefix, the latitude, a decrypted separator and the longitude; interning
     * makes repeated calls share one String per distinct decrypted text.
     */
    override fun toString(): String {
        val prefix = decrypt("", TextUtils.indexOf("", '0', 0) + 22).intern()
        val separator = decrypt("", 12 - View.getDefaultSize(0, 0)).intern()
        return prefix + latitude + separator + longitude + ""
    }
}
