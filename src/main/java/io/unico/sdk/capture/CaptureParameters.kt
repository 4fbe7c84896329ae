package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.Pair
import java.lang.reflect.Method
import kotlin.collections.mapOf

class CaptureParameters(
    private val primaryValue: Int?,
    private val secondaryValue: Int?,
    private val decimalValue: Double?
) {

    fun asMap(): Map<String, Any?> {
        stateA = (stateB + 9) % 128
        val pairs = arrayOfNulls<Pair<*, *>>(3)
        val firstKey = arrayOfNulls<Any>(1)
        decodeText(null, true, intArrayOf(), firstKey)
        pairs[0] = Pair((firstKey[0] as String).intern(), primaryValue)
        val secondKey = arrayOfNulls<Any>(1)
        decodeText("", true, intArrayOf(), secondKey)
        pairs[1] = Pair((secondKey[0] as String).intern(), secondaryValue)
        val thirdKey = arrayOfNulls<Any>(1)
        decodeText("", false, intArrayOf(), thirdKey)
        pairs[2] = Pair((thirdKey[0] as String).intern(), decimalValue)
        @Suppress("UNCHECKED_CAST")
        val map = mapOf(*pairs.requireNoNulls()) as Map<String, Any?>
        val step = stateB + 33
        stateA = step % 128
        if (step % 2 == 0) {
            return map
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        decodeText("", false, intArrayOf(), prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val first = primaryValue.toString()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeText("", false, intArrayOf(), separatorOut)
        val separator = (separatorOut[0] as String).intern()
        val second = secondaryValue.toString()
        val lastOut = arrayOfNulls<Any>(1)
        decodeText("", false, intArrayOf(), lastOut)
        val text = prefix + first + separator + second + (lastOut[0] as String).intern() + decimalValue + ""
        val step = stateA + 117
        stateB = step % 128
        if (step % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    override fun equals(other: Any?): Boolean {
        var sz = stateB
        val i = sz + 17
        stateA = i % 128
        if (this === other) {
            sz += 53
            stateA = sz % 128
            return true
        }
        if (other !is CaptureParameters) {
            return false
        }
        if (primaryValue != other.primaryValue) {
            val next = stateB + 35
            stateA = next % 128
            return false
        }
        if (secondaryValue != other.secondaryValue) {
            return false
        }
        if (decimalValue != other.decimalValue) {
            val next = stateB + 77
            stateA = next % 128
            return false
        }
        val next = stateA + 37
        stateB = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return true
    }

    override fun hashCode(): Int {
        var decimalHash = 0
        val firstPart = (primaryValue?.hashCode() ?: 0) * 31
        val secondPart = (firstPart + (secondaryValue?.hashCode() ?: 0)) * 31
        if (decimalValue == null) {
            val step = stateB + 55
            stateA = step % 128
            val next = stateA + 87
            stateB = next % 128
        } else {
            decimalHash = decimalValue.hashCode()
        }
        val result = secondPart + decimalHash
        val tail = stateB + 75
        stateA = tail % 128
        return result
    }

    private companion object {
        private var charTable: CharArray = charArrayOf()
        private var byteTable: ByteArray? = null
        private var tableKey: Int = 0
        private var cursorA: Int = 0
        private var cursorB: Int = 1
        private var stateA: Int = 0
        private var stateB: Int = 1

        init {
            initTables()
        }

        // Builds a reflective member name from the byte table
        private fun buildLookupName(sizeKey: Byte, base: Int, offsetKey: Byte, out: Array<Any?>) {
            var value = base + 65
            var position = 3 - offsetKey * 4
            val table = byteTable
            val size = sizeKey * 4 + 1
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            if (table == null) {
                value = last + value
            }
            while (true) {
                result[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    out[0] = String(result, 0, result.size, Charsets.ISO_8859_1)
                    return
                }
                position++
                val delta = table!![position]
                index = next
                value = delta + value
            }
        }

        private fun initTables() {
            byteTable = ByteArray(0)
            tableKey = 221
        }

        // Rebuilds a string from the char table; resolved methods are cached by numeric key
        private fun decodeText(text: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            val bytes = text?.toByteArray(charset(""))
            val cursor = IndexHolder()
            val start = params[0]
            val count = params[1]
            val shift = params[2]
            val rotate = params[3]
            var table: CharArray = charTable
            var e: Throwable? = null
            run l1@{
                val length = table.size
                val converted = CharArray(length)
                var index = 0
                while (index < length) {
                    val step = cursorA + 31
                    cursorB = step % 128
                    if (step % 2 != 0) {
                        val c = table[index]
                        val charValue: Char
                        try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache[982032542]
                            if (method == null) {
                                val classId = TextUtils.getCapsMode("", 0, 0) + 1213
                                val d = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val loaded = ReflectionCache.loadClass(
                                    classId,
                                    76 - (if (d > 0.0) 1 else if (d == 0.0) 0 else -1),
                                    (-1 - MotionEvent.axisFromString("")).toChar()
                                ) as Class<*>
                                val sizeKey: Byte = 0
                                val seed = (sizeKey + 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                buildLookupName(sizeKey, seed.toInt(), (seed - 2).toByte(), nameOut)
                                method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType!!)
                                cache[982032542] = method
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e1: Throwable) {
                            e = e1
                            return@l1
                        }
                        converted[index] = charValue
                        index++
                    } else {
                        val c = table[index]
                        val charValue: Char
                        try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache[982032542]
                            if (method == null) {
                                val loaded = ReflectionCache.loadClass(
                                    1212 - ImageFormat.getBitsPerPixel(0),
                                    (KeyEvent.getMaxKeyCode() shr 16) + 76,
                                    View.resolveSizeAndState(0, 0, 0).toChar()
                                ) as Class<*>
                                val sizeKey: Byte = 0
                                val seed = (sizeKey + 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                buildLookupName(sizeKey, seed.toInt(), (seed - 2).toByte(), nameOut)
                                method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType!!)
                                cache[982032542] = method
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e1: Throwable) {
                            e = e1
                            return@l1
                        }
                        converted[index] = charValue
                        index %= 1
                    }
                }
                table = converted
                var chars = CharArray(count)
                System.arraycopy(table, start, chars, 0, count)
                if (bytes != null) {
                    val step = cursorB + 37
                    cursorA = step % 128
                    val decoded = CharArray(count)
                    var c = '\u0000'
                    cursor.index = 0
                    while (true) {
                        val idx = cursor.index
                        if (idx >= count) {
                            chars = decoded
                            break
                        }
                        if (bytes[idx].toInt() == 1) {
                            val branchStep = cursorB + 73
                            cursorA = branchStep % 128
                            if (branchStep % 2 != 0) {
                                val source = chars[idx]
                                val oddValue: Char
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = c.code
                                    args[0] = source.code
                                    val cache = ReflectionCache.methodCache
                                    var method = cache[-1736198367]
                                    if (method == null) {
                                        val classId = View.resolveSizeAndState(0, 0, 0) + 2946
                                        val classKey = 38 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                        val loaded = ReflectionCache.loadClass(
                                            classId,
                                            classKey,
                                            ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar()
                                        ) as Class<*>
                                        val sizeKey: Byte = 0
                                        val seed = (sizeKey + 1).toByte()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        buildLookupName(sizeKey, seed.toInt(), (seed - 1).toByte(), nameOut)
                                        val name = nameOut[0] as String
                                        method = loaded.getMethod(name, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                                        cache[-1736198367] = method
                                    }
                                    oddValue = (method as Method).invoke(null, *args) as Char
                                } catch (e1: Throwable) {
                                    e = e1
                                    return@l1
                                }
                                decoded[idx] = oddValue
                                throw NullPointerException()
                            }
                            val source = chars[idx]
                            val charValue: Char
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = c.code
                                args[0] = source.code
                                val cache = ReflectionCache.methodCache
                                var method = cache[-1736198367]
                                if (method == null) {
                                    val loaded = ReflectionCache.loadClass(
                                        2946 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                        38 - (android.os.Process.myTid() shr 22),
                                        View.MeasureSpec.getMode(0).toChar()
                                    ) as Class<*>
                                    val sizeKey: Byte = 0
                                    val seed = (sizeKey + 1).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    buildLookupName(sizeKey, seed.toInt(), (seed - 1).toByte(), nameOut)
                                    val name = nameOut[0] as String
                                    method = loaded.getMethod(name, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                                    cache[-1736198367] = method
                                }
                                charValue = (method as Method).invoke(null, *args) as Char
                            } catch (e1: Throwable) {
                                e = e1
                                return@l1
                            }
                            decoded[idx] = charValue
                        } else {
                            val source = chars[idx]
                            val charValue: Char
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = c.code
                                args[0] = source.code
                                val cache = ReflectionCache.methodCache
                                var method = cache[214171600]
                                if (method == null) {
                                    val loaded = ReflectionCache.loadClass(
                                        58 - (android.os.Process.getThreadPriority(0) + 20 shr 6),
                                        46 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                        (12587 - TextUtils.indexOf("", "", 0)).toChar()
                                    ) as Class<*>
                                    method = loaded.getMethod("", Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                                    cache[214171600] = method
                                }
                                charValue = (method as Method).invoke(null, *args) as Char
                            } catch (e1: Throwable) {
                                e = e1
                                return@l1
                            }
                            decoded[idx] = charValue
                            val nextStep = cursorA + 11
                            cursorB = nextStep % 128
                        }
                        c = decoded[cursor.index]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1749183908]
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val loaded = ReflectionCache.loadClass(
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 2204,
                                    Drawable.resolveOpacity(0, 0) + 28,
                                    TextUtils.getOffsetAfter("", 0).toChar()
                                ) as Class<*>
                                val sizeKey: Byte = 0
                                val seed = sizeKey
                                val nameOut = arrayOfNulls<Any>(1)
                                buildLookupName(sizeKey, seed.toInt(), seed, nameOut)
                                method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache[-1749183908] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e1: Throwable) {
                            e = e1
                            return@l1
                        }
                    }
                }
                if (rotate > 0) {
                    val copy = CharArray(count)
                    System.arraycopy(chars, 0, copy, 0, count)
                    val split = count - rotate
                    System.arraycopy(copy, 0, chars, split, rotate)
                    System.arraycopy(copy, rotate, chars, 0, split)
                }
                if (reverse) {
                    val reversed = CharArray(count)
                    var pos = 0
                    while (true) {
                        cursor.index = pos
                        pos = cursor.index
                        if (pos >= count) {
                            break
                        }
                        reversed[pos] = chars[count - pos - 1]
                        pos++
                    }
                    chars = reversed
                }
                if (shift > 0) {
                    cursor.index = 0
                    val step = cursorA + 55
                    cursorB = step % 128
                    while (true) {
                        val idx = cursor.index
                        if (idx >= count) {
                            break
                        }
                        chars[idx] = (chars[idx].code - params[2]).toChar()
                        cursor.index = idx + 1
                    }
                }
                out[0] = String(chars)
                return
            }
            val cause = e!!.cause
            if (cause != null) {
                throw cause
            }
            throw e!!
        }
    }
}
