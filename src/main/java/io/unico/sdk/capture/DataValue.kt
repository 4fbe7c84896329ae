package io.unico.sdk.capture

import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class DataValue(@field:SerializedName("dataValue") private val dataValue: String) {

    fun dataValue(): String {
        val i = stateB + 67
        stateA = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        return dataValue
    }

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is DataValue) return false
            if (dataValue != other.dataValue) {
                val i = stateA + 25
                stateB = i % 128
                return false
            }
            val i = stateA + 17
            stateB = i % 128
            if (i % 2 != 0) {
                return true
            }
            throw NullPointerException()
        }
        val i = stateA + 19
        stateB = i % 128
        if (i % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return true
    }

    override fun hashCode(): Int {
        val i = stateB + 89
        stateA = i % 128
        val hashCode = dataValue.hashCode()
        if (i % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return hashCode
    }

    override fun toString(): String {
        val i = MotionEvent.axisFromString("") + 1
        val c1 = (63919 - TextUtils.getCapsMode("", 0, 0)).toChar()
        val out = arrayOfNulls<Any>(1)
        decryptString("", "", "\u0000\u0000\u0000\u0000", i, c1, out)
        val s = (out[0] as String).intern() + dataValue + ""
        val i1 = stateA + 65
        stateB = i1 % 128
        if (i1 % 2 == 0) {
            throw NullPointerException()
        }
        return s
    }

    companion object {

        private var cursorA: Int = 0
        private var cursorB: Int = 1
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var mask: Int = 0xFF
        private var encodedBytes: ByteArray = byteArrayOf()

        private var keyChar: Char = '\uBF84'
        private var keyInt: Int = 1099799052
        private var keyLong: Long = -6617607543834165372L

        /**
         * Decodes an obfuscated string into output[0], using helper methods that are
         * resolved by reflection and cached in [ReflectionCache.methodCache].
         */
        private fun decryptString(
            encryptedA: String,
            encryptedB: String,
            headerMarker: String,
            decryptedLength: Int,
            prime: Char,
            output: Array<Any?>
        ) {
            val i1 = cursorB + 31
            cursorA = i1 % 128
            if (i1 % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            val charArray = headerMarker.toCharArray()
            val i2 = cursorB + 77
            cursorA = i2 % 128
            val charArray2 = encryptedB.toCharArray()
            val charArray1 = encryptedA.toCharArray()
            val i3 = cursorA + 63
            cursorB = i3 % 128
            val up = CipherCursor()
            val length = charArray1.size
            val charArray3 = CharArray(length)
            val length2 = charArray.size
            val charArray4 = CharArray(length2)
            System.arraycopy(charArray1, 0, charArray3, 0, length)
            System.arraycopy(charArray, 0, charArray4, 0, length2)
            charArray3[0] = (charArray3[0].code xor prime.code).toChar()
            charArray4[2] = (charArray4[2].code + decryptedLength).toChar()
            val length3 = charArray2.size

            val charArray5 = CharArray(length3)
            up.position = 0
            while (up.position < length3) {
                val invoke: Int
                val invoke2: Int
                try {
                    val firstMethod = (ReflectionCache.methodCache[1265898568] ?: run {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val cls = ReflectionCache.resolveClass(
                            2838 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                            27 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            ((ViewConfiguration.getTouchSlop() shr 8) + 12529).toChar()
                        ) as Class<*>
                        val b = (mask and 3).toByte()
                        val b1 = (b - 4).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(b.toShort(), b1, (b1 + 1).toByte().toShort(), nameOut)
                        cls.getMethod(nameOut[0] as String, *arrayOf<Class<*>>(Any::class.java))
                            .also { it ->
                                ReflectionCache.methodCache[1265898568] = it
                            }
                    }) as Method
                    invoke = firstMethod.invoke(null, up) as Int
                    val secondMethod = (ReflectionCache.methodCache[744575383] ?: run {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val cls = ReflectionCache.resolveClass(
                            2750 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 28,
                            View.combineMeasuredStates(0, 0).toChar()
                        ) as Class<*>
                        val b = (mask and 2).toByte()
                        val b1 = (b - 3).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(b.toShort(), b1, (b1 + 1).toByte().toShort(), nameOut)
                        cls.getMethod(nameOut[0] as String, *arrayOf<Class<*>>(Any::class.java))
                            .also { it ->
                                ReflectionCache.methodCache[744575383] = it
                            }
                    }) as Method
                    invoke2 = secondMethod.invoke(null, up) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val i4 = charArray3[up.position % 4].code * 32718
                val c2 = charArray4[invoke]
                try {
                    val thirdMethod = (ReflectionCache.methodCache[199378119] ?: run {
                        val complexValue = TypedValue.complexToFloat(0)
                        val cls = ReflectionCache.resolveClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 479,
                            53 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1),
                            (23105 - KeyEvent.normalizeMetaState(0)).toChar()
                        ) as Class<*>
                        val b = 0.toByte()
                        val b1 = (b - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(b.toShort(), b1, (b1 + 1).toByte().toShort(), nameOut)
                        cls.getMethod(
                            nameOut[0] as String, *arrayOf<Class<*>>(
                                Any::class.java,
                                Int::class.javaPrimitiveType!!,
                                Int::class.javaPrimitiveType!!
                            )
                        ).also { it ->
                            ReflectionCache.methodCache[199378119] = it
                        }
                    }) as Method
                    thirdMethod.invoke(null, up, i4, c2.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val i5 = charArray3[invoke2].code * 32718

                val c3 = charArray4[invoke]

                val charValue: Char
                try {
                    val fourthMethod = (ReflectionCache.methodCache[-2076049582] ?: run {
                        val cls = ReflectionCache.resolveClass(
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1925,
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 42,
                            (22068 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                        ) as Class<*>
                        val b = encodedBytes.size.toByte()
                        val b1 = (b - 5).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(b.toShort(), b1, (b1 + 1).toByte().toShort(), nameOut)
                        cls.getMethod(
                            nameOut[0] as String,
                            *arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                        ).also { it ->
                            ReflectionCache.methodCache[-2076049582] = it
                        }
                    }) as Method
                    charValue = fourthMethod.invoke(null, i5, c3.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                charArray4[invoke2] = charValue

                val c4 = up.currentChar

                charArray3[invoke2] = c4

                val setX2 = up.position

                // Only the low 16 bits of each key survive the final char conversion.
                val key1 = (keyLong xor 0xA42989001ED1BF84u.toLong()).toInt()

                val key2 = (keyInt xor 0xA42989001ED1BF84u.toLong().toInt())

                val key3 = (keyChar.code.toLong() xor 0xA42989001ED1BF84u.toLong()).toInt().toChar().code

                charArray5[setX2] = (c4.code xor charArray2[setX2].code xor key1 xor key2 xor key3).toChar()

                up.position = setX2 + 1
            }

            output[0] = String(charArray5)
        }

        private fun decodeString(
            start: Short,
            length: Byte,
            offset: Short,
            out: Array<Any?>
        ) {
            var tempA = start + 117
            val data = encodedBytes
            val resultArray = ByteArray(1 - offset * 3)
            var dataIndex = length + 4
            var resultIndex = -1
            val lastIndex = resultArray.size - 1

            while (true) {
                dataIndex++
                resultIndex++
                resultArray[resultIndex] = tempA.toByte()
                if (resultIndex == lastIndex) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(resultArray.size) { (resultArray[it].toInt() and 0xFF).toChar() })
                    return
                }
                tempA += -data[dataIndex]
            }
        }
    }
}
