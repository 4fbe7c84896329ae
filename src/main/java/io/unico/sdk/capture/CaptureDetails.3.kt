package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CaptureDetails(
    private val firstFlag: Boolean?,
    private val secondFlag: Boolean?,
    private val thirdFlag: Boolean?,
    private val firstValue: String?,
    private val secondValue: String?,
    private val requiredValue: String,
    private val thirdValue: String?,
    private val fourthValue: String?,
    private val fifthValue: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureDetails) return false

        if (firstFlag != other.firstFlag) return false
        if (secondFlag != other.secondFlag) return false
        if (thirdFlag != other.thirdFlag) return false
        if (firstValue != other.firstValue) return false
        if (secondValue != other.secondValue) return false
        if (requiredValue != other.requiredValue) return false
        if (thirdValue != other.thirdValue) return false
        if (fourthValue != other.fourthValue) return false
        if (fifthValue != other.fifthValue) return false

        return true
    }

    override fun hashCode(): Int {
        var result = firstFlag?.hashCode() ?: 0
        result = 31 * result + (secondFlag?.hashCode() ?: 0)
        result = 31 * result + (thirdFlag?.hashCode() ?: 0)
        result = 31 * result + (firstValue?.hashCode() ?: 0)
        result = 31 * result + (secondValue?.hashCode() ?: 0)
        result = 31 * result + requiredValue.hashCode()
        result = 31 * result + (thirdValue?.hashCode() ?: 0)
        result = 31 * result + (fourthValue?.hashCode() ?: 0)
        result = 31 * result + (fifthValue?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val firstShift = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1
        val firstOut = arrayOfNulls<Any>(1)
        decodeKeyed("", firstShift, firstOut)
        val firstLabel = (firstOut[0] as String).intern()
        val firstFlagText = firstFlag.toString()

        val secondShift = -TextUtils.lastIndexOf("", '0', 0)
        val secondOut = arrayOfNulls<Any>(1)
        decodeKeyed("", secondShift, secondOut)
        val secondLabel = (secondOut[0] as String).intern()
        val secondFlagText = secondFlag.toString()

        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val thirdShift = 1 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
        val thirdOut = arrayOfNulls<Any>(1)
        decodeKeyed("", thirdShift, thirdOut)
        val thirdLabel = (thirdOut[0] as String).intern()
        val thirdFlagText = thirdFlag.toString()

        val fourthShift = 127 - KeyEvent.normalizeMetaState(0)
        val fourthOut = arrayOfNulls<Any>(1)
        decodeTable(null, null, fourthShift, "", fourthOut)
        val fourthLabel = (fourthOut[0] as String).intern()

        val minVolume = AudioTrack.getMinVolume()
        val fifthShift = 1 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val fifthOut = arrayOfNulls<Any>(1)
        decodeKeyed("", fifthShift, fifthOut)
        val fifthLabel = (fifthOut[0] as String).intern()

        val sixthShift = 127 - Color.green(0)
        val sixthOut = arrayOfNulls<Any>(1)
        decodeTable(null, null, sixthShift, "", sixthOut)
        val sixthLabel = (sixthOut[0] as String).intern()

        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val seventhShift = if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1
        val seventhOut = arrayOfNulls<Any>(1)
        decodeKeyed("", seventhShift, seventhOut)
        val seventhLabel = (seventhOut[0] as String).intern()

        val eighthShift = Color.green(0) + 127
        val eighthOut = arrayOfNulls<Any>(1)
        decodeTable(null, null, eighthShift, "", eighthOut)
        val eighthLabel = (eighthOut[0] as String).intern()

        val ninthShift = 1 - Color.green(0)
        val ninthOut = arrayOfNulls<Any>(1)
        decodeKeyed("", ninthShift, ninthOut)
        val ninthLabel = (ninthOut[0] as String).intern()

        return firstLabel + firstFlagText + secondLabel + secondFlagText + thirdLabel + thirdFlagText +
            fourthLabel + firstValue + fifthLabel + secondValue + sixthLabel + requiredValue +
            seventhLabel + thirdValue + eighthLabel + fourthValue + ninthLabel + fifthValue + ""
    }

    fun secondValue(): String? = secondValue

    fun fourthValue(): String? = fourthValue

    fun firstValue(): String? =
        readFirstValue(arrayOf<Any?>(this), -1421518859, 1421518859, System.identityHashCode(this)) as String?

    fun requiredValue(): String = requiredValue

    fun fifthValue(): String? = fifthValue

    fun thirdValue(): String? = thirdValue

    companion object {

        private val nameBytes: ByteArray? = byteArrayOf()
        private var nameSeed = 82
        private val cipherKey = 6427558488071308969L
        private val useCharInput = true
        private val useByteInput = true
        private val substitutionTable: CharArray? = charArrayOf()
        private val tableShift = 1717532571

        @JvmStatic
        fun readFirstValue(args: Array<Any?>, key: Int, check: Int, identity: Int): Any? {
            val details = args[0] as CaptureDetails
            return details.firstValue
        }

        /**
         * Decodes a keyed string literal, each character passing through reflected helper methods.
         */
        private fun decodeKeyed(encoded: String?, shift: Int, out: Array<Any?>) {
            val chars = encoded?.toCharArray()
            val state = KeyedDecoderState()
            val decoded = KeyedDecoderState.prepare(cipherKey xor 0x6816e5e238159b44L, chars, shift)
            state.position = 4
            while (true) {
                val position = state.position
                if (position >= decoded.size) {
                    out[0] = String(decoded, 4, decoded.size - 4)
                    return
                }
                val keyIndex = position - 4
                state.keyIndex = keyIndex
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                val next = try {
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[1615051288]
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            (android.os.Process.myPid() shr 22) + 479,
                            View.resolveSizeAndState(0, 0, 0) + 53,
                            (23105 - View.resolveSizeAndState(0, 0, 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, -1, name)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(name[0] as String, longType, longType, longType)
                        cache[1615051288] = method
                    }
                    (method as Method).invoke(null, mixed, keyIndex.toLong(), cipherKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[position] = next
                try {
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[1760779253]
                    if (method == null) {
                        method = (ReflectionRegistry.loadClass(
                            152 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            ExpandableListView.getPackedPositionChild(0L) + 44,
                            (59470 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1760779253] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Decodes a string literal by looking its characters up in the substitution table.
         */
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeTable(encoded: String?, codes: IntArray?, shift: Int, encodedBytes: String?, out: Array<Any?>) {
            val bytes = (encodedBytes as java.lang.String?)?.getBytes("")
            val chars = encoded?.toCharArray()
            val state = TableDecoderState()
            var table = substitutionTable
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                var index = 0
                while (index < length) {
                    val source = table[index]
                    val mappedChar = try {
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[-813560874]
                        if (method == null) {
                            val type = ReflectionRegistry.loadClass(
                                2233 - View.MeasureSpec.getMode(0),
                                28 - TextUtils.getTrimmedLength(""),
                                AndroidCharacter.getMirror('0') - 48
                            ) as Class<*>
                            val nameLength = nameBytes!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, nameLength, (nameLength - 5).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-813560874] = method
                        }
                        (method as Method).invoke(null, source.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                    index++
                }
                table = mapped
            }
            val shiftValue = try {
                val cache = ReflectionRegistry.methodCache
                var method = cache[45616011]
                if (method == null) {
                    val type = ReflectionRegistry.loadClass(
                        1477 - KeyEvent.keyCodeFromString(""),
                        34 - ExpandableListView.getPackedPositionType(0L),
                        (63797 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 5, -1, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[45616011] = method
                }
                (method as Method).invoke(null, tableShift) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (!useByteInput) {
                if (useCharInput) {
                    state.length = chars!!.size
                    val result = CharArray(state.length)
                    state.position = 0
                    while (true) {
                        val position = state.position
                        val length = state.length
                        if (position >= length) {
                            out[0] = String(result)
                            return
                        }
                        result[position] = table!![chars[length - 1 - position].code - shift] - shiftValue
                        try {
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[1223217429]
                            if (method == null) {
                                val axis = MotionEvent.axisFromString("") + 2262
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val type = ReflectionRegistry.loadClass(
                                    axis,
                                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 39,
                                    (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 6, -1, name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[1223217429] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                state.length = codes!!.size
                val result = CharArray(state.length)
                var position = 0
                while (true) {
                    state.position = position
                    position = state.position
                    val length = state.length
                    if (position >= length) {
                        break
                    }
                    result[position] = table!![codes[length - 1 - position] - shift] - shiftValue
                    position++
                }
                out[0] = String(result)
                return
            }
            state.length = bytes!!.size
            val result = CharArray(state.length)
            state.position = 0
            while (true) {
                val position = state.position
                val length = state.length
                if (position >= length) {
                    out[0] = String(result)
                    return
                }
                result[position] = table!![bytes[length - 1 - position] + shift] - shiftValue
                try {
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[1223217429]
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            2261 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            39 - TextUtils.indexOf("", "", 0, 0),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 6, -1, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1223217429] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Builds a reflected method name from [nameBytes].
         */
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
        private fun decodeName(count: Int, start: Byte, offset: Int, out: Array<Any?>) {
            val length = 1 - count * 4
            var index = offset + 4
            var value = start * 2 + 106
            val source = nameBytes
            val result = ByteArray(length)
            val last = length - 1
            var position = 0
            if (source == null) {
                value = -last + value
            }
            while (true) {
                index++
                result[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                val step = source!![index]
                position = next
                value = -step + value
            }
        }
    }
}
