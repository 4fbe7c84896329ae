package io.unico.sdk.capture

import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

data class CaptureState(
    val background: BackgroundMode,
    val emptyView: EmptyViewState,
    val label: String?
)
{
    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        decodeChars("", false, intArrayOf(), prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeChars("", false, intArrayOf(), separatorOut)
        val separator = (separatorOut[0] as String).intern()
        val suffixOut = arrayOfNulls<Any>(1)
        decodeChars(null, true, intArrayOf(), suffixOut)
        return prefix + background + separator + emptyView + (suffixOut[0] as String).intern() + label + ""
    }
    
    companion object {
        private val decodeTable: ByteArray? = ByteArray(0)
        private val decodeSeed: Int = 172
        private val chars: CharArray = charArrayOf()

        // Decodes a string from the character table; params holds offset, length, shift and rotation
        private fun decodeChars(value: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            val byteValue: ByteArray? = value?.toByteArray(Charsets.ISO_8859_1)
            val relative = IndexHolder()
            val offset = params[0]
            val length1 = params[1]
            val shift = params[2]
            val rotate = params[3]
            var cur: CharArray = chars

            // every table entry is first mapped through a reflectively loaded method
            val length = cur.size
            val mapped = CharArray(length)
            for (i in 0 until length) {
                mapped[i] = try {
                    var method = ReflectionLoader.methodCache[982032542]
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val loaded = ReflectionLoader.loadClass(
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 1212,
                            TextUtils.lastIndexOf("", '0', 0) + 77,
                            (MotionEvent.axisFromString("") + 1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildKey(-1, 0, 2, name)
                        method = loaded.getMethod(name[0] as String, Int::class.java)
                        ReflectionLoader.methodCache[982032542] = method
                    }
                    (method as Method).invoke(null, cur[i].code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            cur = mapped

            var result = CharArray(length1)
            System.arraycopy(cur, offset, result, 0, length1)
            if (byteValue != null) {
                val decoded = CharArray(length1)
                relative.index = 0
                var previous = '\u0000'

                while (relative.index < length1) {
                    val index = relative.index
                    if (byteValue[index].toInt() == 1) {
                        decoded[index] = try {
                            var method = ReflectionLoader.methodCache[-1736198367]
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val loaded = ReflectionLoader.loadClass(
                                    2946 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                    38 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                    TextUtils.getOffsetAfter("", 0).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                buildKey(-1, 0, 1, name)
                                method = loaded.getMethod(name[0] as String, Int::class.java, Int::class.java)
                                ReflectionLoader.methodCache[-1736198367] = method
                            }
                            (method as Method).invoke(null, result[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[index] = try {
                            var method = ReflectionLoader.methodCache[214171600]
                            if (method == null) {
                                val loaded = ReflectionLoader.loadClass(
                                    58 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                    KeyEvent.getModifierMetaStateMask().toByte() + 47,
                                    (12587 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                                ) as Class<*>
                                method = loaded.getMethod("", Int::class.java, Int::class.java)
                                ReflectionLoader.methodCache[214171600] = method
                            }
                            (method as Method).invoke(null, result[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }

                    previous = decoded[relative.index]
                    try {
                        var method = ReflectionLoader.methodCache[-1749183908]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val loaded = ReflectionLoader.loadClass(
                                2204 - TextUtils.lastIndexOf("", '0', 0, 0),
                                28 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            buildKey(-1, 0, 0, name)
                            method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionLoader.methodCache[-1749183908] = method
                        }
                        (method as Method).invoke(null, relative, relative)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }

                result = decoded
            }

            if (rotate > 0) {
                val copy = CharArray(length1)
                System.arraycopy(result, 0, copy, 0, length1)
                val split = length1 - rotate
                System.arraycopy(copy, 0, result, split, rotate)
                System.arraycopy(copy, rotate, result, 0, split)
            }

            if (reverse) {
                val reversed = CharArray(length1)
                relative.index = 0
                while (relative.index < length1) {
                    reversed[relative.index] = result[length1 - relative.index - 1]
                    relative.index++
                }

                result = reversed
            }

            if (shift > 0) {
                relative.index = 0
                while (relative.index < length1) {
                    result[relative.index] = (result[relative.index].code - params[2]).toChar()
                    relative.index++
                }
            }

            out[0] = String(result)
        }

        // Builds a method name from the decode table
        private fun buildKey(start: Byte, step: Byte, offset: Int, out: Array<Any?>) {
            var index = start + 4
            val table = decodeTable
            var k = offset + 65
            val length = step * 3 + 1
            val key = ByteArray(length)
            val last = length - 1
            if (table == null) {
                k = index + -last
            }
            var i = 0
            while (true) {
                key[i] = k.toByte()
                if (i == last) break
                index++
                i++
                k += -table!![index]
            }
            out[0] = String(CharArray(key.size) { (key[it].toInt() and 0xff).toChar() })
        }
    }
}
