package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Holds the capture [session] stored under the `productionKeyMobile` key.
 */
public data class CaptureSettings(
    @field:SerializedName("productionKeyMobile") public val session: CaptureSession
) {
    override fun toString(): String {
        val i = 53 - KeyEvent.keyCodeFromString("")
        val os = arrayOfNulls<Any>(1)
        decodeString("", i, os)
        val s = (os[0] as String).intern() + session + ""
        // Counter check; the failing branch is only reached in an inconsistent counter state
        val i1 = childIndex + 87
        nextIndex = i1 % 128
        if (i1 % 2 == 0) {
            try {
                val i2 = 94 / 0
                return s
            } catch (e: Throwable) {
                throw e
            }
        }
        return s
    }
    private companion object {
        const val keyCharX: Char = '\ucb22'
        const val keyCharMid: Char = '\u2642'
        const val keyCharY: Char = '\uac22'
        const val keyCharZ: Char = '\ua0c8'

        /** Decodes [s] in 16-round blocks of two chars and stores the first [i] chars in `os[0]`. */
        fun decodeString(s: String?, i: Int, os: Array<Any?>) {
            val i1 = counterB + 79
            counterA = i1 % 128
            val cs = s!!.toCharArray()
            val cursor = DecodeCursor()
            val cs1 = CharArray(cs.size)
            cursor.position = 0
            val cs2 = CharArray(2)
            while (cursor.position < cs.size) {
                val start = cursor.position
                cs2[0] = cs[start]
                cs2[1] = cs[start + 1]
                var i2 = 58224
                var i5 = 0
                while (i5 < 16) {
                    val c1 = cs2[1]
                    val c2 = cs2[0]
                    val i6 = (c2.code + i2) xor ((c2.code shl 4) +
                            (keyCharY.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val i7 = c2.code ushr 5
                    val dispatchChar = keyCharZ
                    val os1 = arrayOfNulls<Any>(4)
                    os1[3] = dispatchChar.code
                    os1[2] = i7
                    os1[1] = i6
                    os1[0] = c1.code
                    val charValue = invokeDecoder(os1)
                    cs2[1] = charValue
                    val c3 = cs2[0]
                    val i8 = (charValue.code + i2) xor ((charValue.code shl 4) +
                            (keyCharMid.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val i9 = charValue.code ushr 5
                    val xChar = keyCharX
                    val os2 = arrayOfNulls<Any>(4)
                    os2[3] = xChar.code
                    os2[2] = i9
                    os2[1] = i8
                    os2[0] = c3.code
                    cs2[0] = invokeDecoder(os2)
                    i2 -= 40503
                    i5++
                }
                cs1[start] = cs2[0]
                cs1[start + 1] = cs2[1]
                advanceCursor(cursor)
            }
            os[0] = String(cs1, 0, i)
        }

        /** Runs one decoder round through the reflectively loaded round function. */
        fun invokeDecoder(os: Array<Any?>): Char {
            try {
                val methodCache = ReflectiveLoader.methodCache
                var o = methodCache[-307286167]
                if (o == null) {
                    val c = ReflectiveLoader.loadClass(
                        3261 - KeyEvent.normalizeMetaState(0),
                        Color.blue(0) + 60,
                        (TextUtils.indexOf("", "", 0) + 59899).toChar()
                    ) as Class<*>
                    val intType = Int::class.javaPrimitiveType
                    o = c.getMethod("", intType, intType, intType, intType)
                    methodCache[-307286167] = o
                }
                return (o as Method).invoke(null, *os) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /** Moves [cursor] to the next block through the reflectively loaded step function. */
        fun advanceCursor(cursor: DecodeCursor) {
            try {
                val methodCache = ReflectiveLoader.methodCache
                var o = methodCache[-1228853181]
                if (o == null) {
                    val c = ReflectiveLoader.loadClass(
                        View.resolveSize(0, 0) + 767,
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 59,
                        View.getDefaultSize(0, 0).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = b
                    val os2 = arrayOfNulls<Any>(1)
                    decodeBytes(b, b1.toShort(), b1.toShort(), os2)
                    o = c.getMethod(os2[0] as String, Any::class.java, Any::class.java)
                    methodCache[-1228853181] = o
                }
                (o as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        var byteTable: ByteArray? = null
        var tableSize = 0
        var counterA = 0
        private var counterB = 1
        var childIndex = 0
        private var nextIndex = 1

        init {
            byteTable = ByteArray(0)
            tableSize = 120
            counterA = 0
            counterB = 1
            childIndex = 0
            nextIndex = 1
        }

        fun decodeBytes(b: Byte, s: Short, s1: Short, os: Array<Any?>) {
            var i = 98 - (s1 * 2)
            val i1 = (s * 4) + 1
            var i2 = 3 - (b * 4)
            val bs = byteTable
            val bs1 = ByteArray(i1)
            val i3 = i1 - 1
            var i4 = 0
            if (bs == null) {
                i += i2
            }
            bs1[i4] = i.toByte()
            i2++
            if (i4 == i3) {
                os[0] = String(bs1, Charsets.ISO_8859_1)
                return
            }
            i4++
            i += bs!![i2]
            while (true) {
                bs1[i4] = i.toByte()
                i2++
                if (i4 == i3) {
                    break
                }
                i4++
                i += bs[i2]
            }
            os[0] = String(bs1, Charsets.ISO_8859_1)
        }
    }
}
