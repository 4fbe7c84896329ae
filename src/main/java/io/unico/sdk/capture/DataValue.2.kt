package io.unico.sdk.capture

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName

private var stateB = 1

private var stateA = 0

public class DataValue(
    @field:SerializedName(value = "dataValue")
    private val dataValue: String,
) {
    public override fun toString(): String {
        val key: Char = (58357 - View.MeasureSpec.getSize(0)).toChar()
        val length = (ViewConfiguration.getEdgeSlop() shr 16) + 31
        val offset: Int = ViewConfiguration.getFadingEdgeLength() shr 16
        val result = arrayOfNulls<Any>(1)
        decodeChars(
            key,
            length,
            offset,
            result,
        )
        val text = ((result[0] as String).intern()) + (dataValue) + ")"
        val step = stateA + 47
        stateB = step % 128
        if (step % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    public override fun hashCode(): Int {
        val step = stateB + 63
        stateA = step % 128
        val hashCode = (dataValue).hashCode()
        val next = stateA + 69
        stateB = next % 128
        return hashCode
    }

    public override fun equals(other: Any?): Boolean {
        var counter = stateB
        val step = counter + 75
        stateA = step % 128
        if (step % 2 == 0) {
            if (this !== other) {
                if (other !is DataValue) {
                    return false
                }
                if (dataValue != other.dataValue) {
                    return false
                }
                val next = stateB + 69
                stateA = next % 128
                return true
            }
            counter += 97
            stateA = counter % 128
            return true
        }
        throw NullPointerException()
    }

    private companion object {
        private var mask: Long = -7026477244474283936L

        private var charTable: CharArray = charArrayOf()

        private var cursor = 0

        private var nextCursor = 1

        private var nameTable: ByteArray? = byteArrayOf()

        private var nameOffset = 41

        // Decodes a string from the char table using reflectively loaded helper methods.
        private fun decodeChars(
            key: Char,
            length: Int,
            offset: Int,
            result: Array<Any?>,
        ) {
            val position = DecodePosition()
            val decoded = LongArray(length)
            position.index = 0
            while (true) {
                val index = position.index
                if (index >= length) {
                    val combined = CharArray(length)
                    position.index = 0
                    while (true) {
                        val charIndex = position.index
                        if (charIndex >= length) {
                            val text = String(combined)
                            val step = nextCursor + 51
                            cursor = step % 128
                            if (step % 2 == 0) {
                                result[0] = text
                                return
                            }
                            throw NullPointerException()
                        }
                        val step = nextCursor + 7
                        cursor = step % 128
                        if (step % 2 == 0) {
                            combined[charIndex] = decoded[charIndex].toInt().toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = position
                                args[0] = position
                                val methodCache = ReflectionCache.methodCache
                                var method = methodCache[1381282073]
                                if (method == null) {
                                    val clazz = ReflectionCache.loadClass(
                                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2535,
                                        TextUtils.getOffsetAfter("", 0) + 27,
                                        View.combineMeasuredStates(0, 0).toChar(),
                                    ) as Class<*>
                                    val nameBase: Byte = 3
                                    val nameSeed = (nameBase - 3).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    unpackName(nameBase.toInt(), nameSeed, nameSeed.toInt(), name)
                                    method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    methodCache[1381282073] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } else {
                            combined[charIndex] = decoded[charIndex].toInt().toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = position
                                args[0] = position
                                val methodCache = ReflectionCache.methodCache
                                var method = methodCache[1381282073]
                                if (method == null) {
                                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                    val clazz = ReflectionCache.loadClass(
                                        2535 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                                        27 - (if (convertQuartSecToDecDegrees > 0.0) 1
                                        else if (convertQuartSecToDecDegrees == 0.0) 0 else -1),
                                        TextUtils.indexOf("", "", 0).toChar(),
                                    ) as Class<*>
                                    val nameBase: Byte = 3
                                    val nameSeed = (nameBase - 3).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    unpackName(nameBase.toInt(), nameSeed, nameSeed.toInt(), name)
                                    method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    methodCache[1381282073] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            throw ArithmeticException("/ by zero")
                        }
                    }
                } else {
                    val step = cursor + 95
                    nextCursor = step % 128
                    val encoded = charTable[offset + index]
                    val encodedValue: Long = try {
                        val args = arrayOf<Any?>(encoded.code)
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-227177655]
                        if (method == null) {
                            val classId = 944 - TextUtils.indexOf("", "", 0)
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val clazz = ReflectionCache.loadClass(
                                classId,
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 58,
                                (android.os.Process.getGidForName("") + 48348).toChar(),
                            ) as Class<*>
                            val nameBase = nameTable!!.size.toByte()
                            val nameSeed = (nameBase - 4).toByte()
                            val name = arrayOfNulls<Any>(1)
                            unpackName(nameBase.toInt(), nameSeed, nameSeed.toInt(), name)
                            method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache[-227177655] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val step2 = position.index.toLong()
                    val maskValue = mask
                    val mixed: Long = try {
                        val args = arrayOf<Any?>(encodedValue, step2, maskValue, key.code)
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[1361024280]
                        if (method == null) {
                            val clazz = ReflectionCache.loadClass(
                                TextUtils.indexOf("", '0', 0, 0) + 3129,
                                28 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            ) as Class<*>
                            val nameBase: Byte = 0
                            val nameSeed: Byte = nameBase
                            val name = arrayOfNulls<Any>(1)
                            unpackName(nameBase.toInt(), nameSeed, nameSeed.toInt(), name)
                            val longType = Long::class.javaPrimitiveType
                            method = clazz.getMethod(
                                name[0] as String,
                                longType,
                                longType,
                                longType,
                                Int::class.javaPrimitiveType,
                            )
                            methodCache[1361024280] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = mixed
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = position
                        args[0] = position
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[1381282073]
                        if (method == null) {
                            val classId = MotionEvent.axisFromString("") + 2536
                            val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val clazz = ReflectionCache.loadClass(
                                classId,
                                (if (convertQuartSecToDecDegrees > 0.0) 1
                                else if (convertQuartSecToDecDegrees == 0.0) 0 else -1) + 27,
                                View.resolveSize(0, 0).toChar(),
                            ) as Class<*>
                            val nameBase: Byte = 3
                            val nameSeed = (nameBase - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            unpackName(nameBase.toInt(), nameSeed, nameSeed.toInt(), name)
                            method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache[1381282073] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        // Builds a method name from the name table.
        @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun unpackName(
            base: Int,
            lengthSeed: Byte,
            offsetSeed: Int,
            result: Array<Any?>,
        ) {
            val length = lengthSeed * 3 + 1
            var offset = offsetSeed * 4 + 4
            var value = base + 97
            val bytes = nameTable
            val out = ByteArray(length)
            val last = length - 1
            var pos: Int
            if (bytes == null) {
                value = offset + -last
                pos = 0
                offset++
            } else {
                pos = 0
            }
            while (true) {
                out[pos] = value.toByte()
                val next = pos + 1
                if (pos == last) {
                    result[0] = java.lang.String(out, 0) as String
                    return
                }
                value += -bytes!![offset]
                pos = next
                offset++
            }
        }
    }
}
