/*
 * Holds an activation reply that Gson fills from the JSON keys code, activationToken and message.
 * Equality and hashing use all three fields, and toString prints them between three text pieces
 * built at run time. Each piece comes from decryptString, which reads a slice of encodedChars,
 * runs every char through methods found by reflection and cached in
 * ReflectionRegistry.methodCache, and then narrows the results to chars. decodeMethodName supplies
 * those methods' names from methodNameData, so the companion init must set methodNameData,
 * mixingKey and encodedChars before decryptString runs; creating any instance triggers that init
 * first.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName as JsonName
import java.lang.reflect.Method

class ActivationResponse {

    @field:JsonName("code")
    private var code: String? = null

    @field:JsonName("activationToken")
    private var activationToken: String? = null

    @field:JsonName("message")
    private var message: String? = null

    /**
     * Uses a structural comparison: two responses are equal only when token, message and code all
     * match by ==, and a null field equals only another null field.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ActivationResponse) {
            return false
        }

        if (activationToken != other.activationToken) {
            return false
        }

        if (message != other.message) {
            return false
        }

        if (code != other.code) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Folds the three hashes with multiplier 31, token first, so hashes 1, 2 and 3 give
        // (1*31+2)*31+3 = 1026.
        return (activationToken!!.hashCode() * 31 + message!!.hashCode()) * 31 + code!!.hashCode()
    }

    override fun toString(): String {
        // Each decryptString call takes a key, a start offset into encodedChars and a length, and
        // writes its result into this one-slot array. The arguments are computed from platform
        // calls at run time.
        val firstPart = arrayOfNulls<Any>(1)
        decryptString(
            (ImageFormat.getBitsPerPixel(0) + 1).toChar(),
            Drawable.resolveOpacity(0, 0),
            42 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            firstPart
        )
        val secondPart = arrayOfNulls<Any>(1)
        decryptString(
            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 42,
            TextUtils.lastIndexOf("", '0', 0, 0) + 11,
            secondPart
        )
        val thirdPart = arrayOfNulls<Any>(1)
        decryptString(
            Gravity.getAbsoluteGravity(0, 0).toChar(),
            52 - (ViewConfiguration.getPressedStateDuration() shr 16),
            (ViewConfiguration.getScrollBarSize() shr 8) + 7,
            thirdPart
        )
        // Kotlin string concatenation renders a null field as the text null, so this never fails
        // on missing fields. intern returns the pooled instance of each piece.
        return ((firstPart[0] as String).intern()
                + activationToken
                + (secondPart[0] as String).intern()
                + message
                + (thirdPart[0] as String).intern()
                + code
                + ")"
                )
    }

    /**
     * Gives read access to the parsed token; the result is null when the JSON had no
     * activationToken.
     */
    fun activationToken(): String? {
        return activationToken
    }

    companion object {
        /**
         * Holds the deltas that decodeMethodName subtracts, one per byte after the first.
         */
        private var methodNameData: ByteArray? = null
        private var methodNameBase = 0
        /**
         * Passed unchanged as the third long argument to the mixing method for every char.
         */
        private var mixingKey = 0L
        /**
         * Source chars for decryptString; any offset plus length must fit inside it, or indexing
         * throws.
         */
        private var encodedChars = CharArray(0)

        init {
            initMethodNameData()
            mixingKey = -5401707659810572955L
            encodedChars = charArrayOf()
        }

        internal fun initMethodNameData() {
            methodNameData = byteArrayOf()
            methodNameBase = 62
        }

        // Builds a string from encodedChars; the transform methods are loaded by reflection and cached.
        private fun decryptString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // The same IndexState is the loop counter and is passed to the advancing method, which
            // shares it with this loop.
            val state = IndexState()
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                val encoded = encodedChars[offset + position]
                val cache = ReflectionRegistry.methodCache
                val scrambled = try {
                    // On a cache miss, the code loads the class, decodes the method name and
                    // resolves a static method taking one int, then stores it so later chars skip
                    // the lookup.
                    var method = cache[-591996284]
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            KeyEvent.normalizeMetaState(0) + 2684,
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 29447).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 44
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 1, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-591996284] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Reflection wraps the target's exceptions; rethrowing the cause surfaces the
                    // original one, and failures without a cause are rethrown as they are.
                    throw e.cause ?: e
                }
                val index = state.index.toLong()
                val currentKey = mixingKey
                val mixed = try {
                    var method = cache[1636254147]
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            1209 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            View.combineMeasuredStates(0, 0) + 41
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, name)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                        cache[1636254147] = method
                    }
                    (method as Method).invoke(null, scrambled, index, currentKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = mixed
                // Nothing else in this loop changes state.index, so the loop ends only through
                // this call advancing it.
                try {
                    var method = cache[-1194205056]
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            1087 - KeyEvent.normalizeMetaState(0),
                            (18490 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                            35 - View.resolveSizeAndState(0, 0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 2, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1194205056] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass uses the same cached advancing method to walk the stored values
            // again.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                // toInt then toChar keeps the low 16 bits, so 0x10041 becomes char code 0x41.
                chars[position] = values[position].toInt().toChar()
                try {
                    val cache = ReflectionRegistry.methodCache
                    // Shares its cache key with the first loop's advancing call, so whichever runs
                    // first fills the entry.
                    var method = cache[-1194205056]
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            Color.green(0) + 1087,
                            (18491 - (Process.myPid() shr 22)).toChar(),
                            (KeyEvent.getMaxKeyCode() shr 16) + 35
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 2, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1194205056] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(chars)
        }

        /**
         * Builds count*3+1 bytes. The first byte is 2*seed+102, minus position when data is null,
         * and each later byte subtracts the next delta from data starting at start*4+4. With count
         * 0 it returns after one byte, before data is read.
         */
        private fun decodeMethodName(count: Int, start: Int, seed: Byte, out: Array<Any?>) {
            var value = seed * 2 + 102
            val data = methodNameData
            val length = count * 3 + 1
            var position = start * 4 + 4
            val bytes = ByteArray(length)
            val last = length - 1
            var index: Int
            if (data == null) {
                var next = position
                next++
                index = 0
                value = -position + value
                position = next
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // The hibyte constructor makes each char (0 shl 8) or the unsigned byte, so
                    // chars stay in 0 to 255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val delta = data!![position]
                position++
                index = next
                value = -delta + value
            }
        }
    }
}
