package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class CaptureDetails {
    private var active = false
    private var state: CaptureState? = null
    private var label: String? = null
    private var description: String? = null
    private var detail: String? = null

    companion object {
        private var charTable: CharArray? = null
        private var cursorA: Int = 0
        private var cursorB: Int = 0
        private var keySeed: Int = 0
        private var keyBytes: ByteArray? = null
        private var callParity: Int = 0
        private var callCounter: Int = 0

        init {
            initKeys()
            cursorA = 0
            cursorB = 1
            callParity = 0
            callCounter = 1
            charTable = charArrayOf()
        }

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 180
        }

        // Builds a string from the shared char table as described by params and stores it in out[0]
        private fun decodeString(encoded: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            val array = encoded?.toByteArray(charset(""))
            val position = DecodeCursor()
            val secondInt = params[0] // Start
            val firstInt = params[1] // Length
            val thirdInt = params[2] // Offset
            val fourthInt = params[3] // Rotation
            var table = charTable
            if (table != null) {
                val step = cursorA + 7
                cursorB = step % 128
                val size: Int
                val decoded: CharArray
                var i: Int
                if (step % 2 == 0) {
                    size = table.size
                    decoded = CharArray(size)
                    i = 1
                } else {
                    size = table.size
                    decoded = CharArray(size)
                    i = 0
                }
                while (i < size) {
                    val loopStep = cursorB + 89
                    cursorA = loopStep % 128
                    if (loopStep % 2 == 0) {
                        val current = table[i]
                        val charValue = try {
                            val args = arrayOf<Any?>(current.code)
                            val cache = ClassResolver.methodCache
                            var method = cache[982032542]
                            if (method == null) {
                                val cls = ClassResolver.resolveClass(
                                    Drawable.resolveOpacity(0, 0) + 1213,
                                    76 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toShort(), b, b, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[982032542] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = charValue
                        i++
                    } else {
                        val current = table[i]
                        val charValue = try {
                            val args = arrayOf<Any?>(current.code)
                            val cache = ClassResolver.methodCache
                            var method = cache[982032542]
                            if (method == null) {
                                val first = 1213 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val cls = ClassResolver.resolveClass(
                                    first,
                                    77 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                    TextUtils.indexOf("", "", 0, 0).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toShort(), b, b, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[982032542] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = charValue
                        i = i shr 1
                    }
                }
                table = decoded
            }
            var chars = CharArray(firstInt)
            System.arraycopy(table, secondInt, chars, 0, firstInt)
            if (array != null) {
                val mixed = CharArray(firstInt)
                position.index = 0
                var c = '\u0000'
                while (true) {
                    val index = position.index
                    if (index >= firstInt) {
                        chars = mixed
                        break
                    }
                    if (array[index].toInt() == 1) {
                        val step = cursorA + 13
                        cursorB = step % 128
                        val current = chars[index]
                        val charValue = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = c.code
                            args[0] = current.code
                            val cache = ClassResolver.methodCache
                            var method = cache[-1736198367]
                            if (method == null) {
                                val first = 2945 - KeyEvent.getModifierMetaStateMask().toByte()
                                val length = PointF.length(0.0f, 0.0f)
                                val cls = ClassResolver.resolveClass(
                                    first,
                                    (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 38,
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toShort(), b, (b + 1).toByte(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1736198367] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[index] = charValue
                    } else {
                        val current = chars[index]
                        val charValue = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = c.code
                            args[0] = current.code
                            val cache = ClassResolver.methodCache
                            var method = cache[214171600]
                            if (method == null) {
                                val first = (ViewConfiguration.getScrollBarSize() shr 8) + 58
                                val second = Color.argb(0, 0, 0, 0) + 46
                                val length = PointF.length(0.0f, 0.0f)
                                val cls = ClassResolver.resolveClass(
                                    first,
                                    second,
                                    ((if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 12587).toChar()
                                ) as Class<*>
                                method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[214171600] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[index] = charValue
                    }
                    c = mixed[position.index]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = position
                        args[0] = position
                        val cache = ClassResolver.methodCache
                        var method = cache[-1749183908]
                        if (method == null) {
                            val cls = ClassResolver.resolveClass(
                                2205 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                28 - View.combineMeasuredStates(0, 0),
                                (MotionEvent.axisFromString("") + 1).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), b, (b + 2).toByte(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1749183908] = method
                        }
                        // Advances position.index
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var i = 0
            if (fourthInt > 0) {
                val buffer = CharArray(firstInt)
                System.arraycopy(chars, 0, buffer, 0, firstInt)
                val length = firstInt - fourthInt
                System.arraycopy(buffer, 0, chars, length, fourthInt)
                System.arraycopy(buffer, fourthInt, chars, 0, length)
            }
            if (reverse) {
                val buffer = CharArray(firstInt)
                while (true) {
                    position.index = i
                    i = position.index
                    if (i >= firstInt) {
                        chars = buffer
                        break
                    }
                    val step = cursorB + 27
                    cursorA = step % 128
                    buffer[i] = chars[firstInt - i - 1]
                    i++
                }
            }
            if (thirdInt > 0) {
                val step = cursorB + 69
                cursorA = step % 128
                position.index = if (step % 2 != 0) 1 else 0
                while (true) {
                    var index = position.index
                    if (index >= firstInt) {
                        break
                    }
                    chars[index] = (chars[index].code - params[2]).toChar()
                    index++
                    position.index = index
                    val loopStep = cursorB + 125
                    cursorA = loopStep % 128
                }
            }
            out[0] = String(chars)
        }

        // Builds a method name from keyBytes and stores it in out[0]
        private fun decodeName(indexSeed: Short, lengthSeed: Byte, valueSeed: Byte, out: Array<Any?>) {
            val key = keyBytes
            var index = 3 - indexSeed * 3
            val size = 1 - lengthSeed * 2
            var value = 67 - valueSeed
            val bytes = ByteArray(size)
            val last = size - 1
            var i = 0
            if (key == null) {
                value = last + -value
            }
            while (true) {
                index++
                bytes[i] = value.toByte()
                if (i == last) {
                    // Each byte becomes one char in the range 0..255
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val next = key!![index]
                i++
                value += -next
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        var counter = callCounter
        val step = counter + 97
        callParity = step % 128
        if (this !== other) {
            if (other !is CaptureDetails) {
                counter += 103
                callParity = counter % 128
                return false
            }
            if (this.label != other.label) {
                val next = callParity + 87
                callCounter = next % 128
                return false
            }
            if (this.description != other.description) {
                return false
            }
            if (this.active != other.active) {
                return false
            }
            if (this.state != other.state) {
                return false
            }
            return this.detail == other.detail
        }
        counter += 79
        callParity = counter % 128
        return true
    }

    override fun hashCode(): Int {
        val step = callCounter + 45
        callParity = step % 128
        val partial = (this.label!!.hashCode() * 31 + this.description!!.hashCode()) * 31
        var activeValue = if (this.active) 1 else 0
        if (activeValue != 0) {
            val next = callCounter + 83
            callParity = next % 128
            activeValue = 1
        }
        val result = ((partial + activeValue) * 31 + this.state!!.hashCode()) * 31 + this.detail!!.hashCode()
        val last = callCounter + 3
        callParity = last % 128
        if (last % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    fun isActive(): Boolean {
        val counter = callCounter
        val step = counter + 49
        callParity = step % 128
        val value = this.active
        val next = counter + 45
        callParity = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    override fun toString(): String {
        val out = arrayOfNulls<Any>(1)
        decodeString("", false, intArrayOf(), out)
        val prefix = (out[0] as String).intern()
        val label = this.label
        val out1 = arrayOfNulls<Any>(1)
        decodeString(null, true, intArrayOf(), out1)
        val descriptionLabel = (out1[0] as String).intern()
        val description = this.description
        val out2 = arrayOfNulls<Any>(1)
        decodeString(null, true, intArrayOf(), out2)
        val activeLabel = (out2[0] as String).intern()
        val active = this.active
        val out3 = arrayOfNulls<Any>(1)
        decodeString("", false, intArrayOf(), out3)
        val stateLabel = (out3[0] as String).intern()
        val stateText = this.state.toString()
        val out4 = arrayOfNulls<Any>(1)
        decodeString("", false, intArrayOf(), out4)
        val result = prefix + label + descriptionLabel + description + activeLabel + active + stateLabel +
                stateText + (out4[0] as String).intern() + this.detail + ""
        val step = callParity + 73
        callCounter = step % 128
        return result
    }
}
