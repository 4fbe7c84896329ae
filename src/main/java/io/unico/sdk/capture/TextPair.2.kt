package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class TextPair(private val prefix: String, private val suffix: String) {

    override fun equals(other: Any?): Boolean {
        val step = lastState + 51
        nextState = step % 128
        if (this === other) return true
        if (other !is TextPair) return false
        if (prefix != other.prefix) {
            val mismatchStep = nextState + 19
            lastState = mismatchStep % 128
            return false
        }
        if (suffix == other.suffix) return true
        val suffixStep = nextState + 55
        lastState = suffixStep % 128
        return false
    }

    override fun hashCode(): Int {
        val step = nextState + 23
        lastState = step % 128
        val result = prefix.hashCode() * 31 + suffix.hashCode()
        val nextStep = nextState + 99
        lastState = nextStep % 128
        if (nextStep % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val headShift = 126 - KeyEvent.getModifierMetaStateMask().toByte()
        val head = arrayOfNulls<Any>(1)
        decodeString(null, null, headShift, "", head)
        val headText = (head[0] as String).intern()
        val prefix = this.prefix
        val uptimeMillis = SystemClock.uptimeMillis()
        val middleShift = 128 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
        val middle = arrayOfNulls<Any>(1)
        decodeString(null, null, middleShift, "", middle)
        val result = headText + prefix + (middle[0] as String).intern() + suffix + ""
        val step = lastState + 99
        nextState = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    companion object {
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0

        init {
            initKeys()
        }

        private var callCounter = 0
        private var callIndex = 1
        private var lastState = 0
        private var nextState = 1
        private var reverseOrder = true
        private var useKeyBytes = true
        private var alphabet: CharArray? = CharArray(0)
        private var seed = 1717532425

        private fun initKeys() {
            keyBytes = ByteArray(0)
            keyOffset = 208
        }

        /**
         * Decodes an obfuscated string through the substitution table, reading it from [str],
         * [text] or [keyBytes] depending on the flags, and stores the result in output[0].
         */
        private fun decodeString(str: IntArray?, text: String?, length: Int, keyBytes: String?, output: Array<Any?>) {
            var counter = callCounter
            val step = counter + 11
            callIndex = step % 128
            if (step % 2 != 0) {
                var bytes: ByteArray? = null
                if (keyBytes != null) {
                    counter += 53
                    callIndex = counter % 128
                    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                    bytes = (keyBytes as java.lang.String).getBytes("")
                }
                val source = text?.toCharArray()
                val state = DecodeState()
                var table = alphabet
                if (table != null) {
                    val tableStep = callCounter + 105
                    callIndex = tableStep % 128
                    val size = table.size
                    val decoded = CharArray(size)
                    var index = if (tableStep % 2 == 0) 1 else 0
                    while (index < size) {
                        val c = table[index]
                        // Each table entry is mapped through a method looked up at runtime
                        val charValue = try {
                            val cache = ClassResolver.methodCache
                            var method = cache[-813560874]
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val type = ClassResolver.resolve(
                                    2233 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                    28 - TextUtils.getTrimmedLength(""),
                                    Color.red(0).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 2).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildMethodName(first.toInt(), second, (second - 2).toByte(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-813560874] = method
                            }
                            (method as Method).invoke(null, c.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = charValue
                        index++
                    }
                    table = decoded
                }
                val decodedSeed = try {
                    val cache = ClassResolver.methodCache
                    var method = cache[45616011]
                    if (method == null) {
                        val type = ClassResolver.resolve(
                            KeyEvent.keyCodeFromString("") + 1477,
                            ImageFormat.getBitsPerPixel(0) + 35,
                            (63797 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildMethodName(first.toInt(), second, (second - 1).toByte(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[45616011] = method
                    }
                    (method as Method).invoke(null, seed) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                if (!useKeyBytes) {
                    if (reverseOrder) {
                        state.length = source!!.size
                        val decodedStr = CharArray(state.length)
                        state.index = 0
                        while (true) {
                            val index = state.index
                            var end = state.length
                            if (index >= end) {
                                output[0] = String(decodedStr)
                                return
                            }
                            end--
                            decodedStr[index] = table!![source[end - index].code - length] - decodedSeed
                            // Advances the decode state through a method looked up at runtime
                            try {
                                val cache = ClassResolver.methodCache
                                var method = cache[1223217429]
                                if (method == null) {
                                    val type = ClassResolver.resolve(
                                        KeyEvent.normalizeMetaState(0) + 2261,
                                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 39,
                                        View.resolveSizeAndState(0, 0, 0).toChar()
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = first
                                    val name = arrayOfNulls<Any>(1)
                                    buildMethodName(first.toInt(), second, second, name)
                                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    cache[1223217429] = method
                                }
                                (method as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                    }
                    state.length = str!!.size
                    val decodedStr = CharArray(state.length)
                    var index = 0
                    while (true) {
                        state.index = index
                        index = state.index
                        var end = state.length
                        if (index >= end) {
                            break
                        }
                        val loopStep = callCounter + 59
                        callIndex = loopStep % 128
                        end--
                        decodedStr[index] = table!![str[end - index] - length] - decodedSeed
                        index++
                    }
                    output[0] = String(decodedStr)
                    return
                }
                val bytesStep = callCounter + 81
                callIndex = bytesStep % 128
                state.length = bytes!!.size
                val decodedStr = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var end = state.length
                    if (index >= end) {
                        output[0] = String(decodedStr)
                        return
                    }
                    end--
                    decodedStr[index] = table!![bytes[end - index] + length] - decodedSeed
                    try {
                        val cache = ClassResolver.methodCache
                        var method = cache[1223217429]
                        if (method == null) {
                            val type = ClassResolver.resolve(
                                TextUtils.indexOf("", "") + 2261,
                                39 - View.getDefaultSize(0, 0),
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = first
                            val name = arrayOfNulls<Any>(1)
                            buildMethodName(first.toInt(), second, second, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1223217429] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            throw NullPointerException()
        }

        /** Builds a method name from [keyBytes] and stores it in output[0]. */
        private fun buildMethodName(counter: Int, seed: Byte, key: Byte, output: Array<Any?>) {
            val length: Int = 1 - counter * 4
            val keyBytes: ByteArray? = keyBytes
            var j = 118 - seed * 2
            var position = 3 - key * 2
            val chars = ByteArray(length)
            val last = length - 1
            var i = 0
            if (keyBytes == null) {
                j += position
            }
            while (true) {
                chars[i] = j.toByte()
                position++
                if (i == last) {
                    output[0] = String(chars, Charsets.ISO_8859_1)
                    return
                }
                i++
                j = keyBytes!![position] + j
            }
        }
    }
}
