package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class CaptureDetails(
    private val primaryText: String,
    private val secondaryText: String,
    private val detailText: String,
    private val picture: CapturedPicture,
    private val extraText: String
) {

    fun detailText(): String {
        val state = accessorState
        val step = state + 123
        accessorStateAlt = step % 128
        val value = this.detailText
        val next = state + 63
        accessorStateAlt = next % 128
        return value
    }

    override fun equals(other: Any?): Boolean {
        val state = accessorState
        val result = true
        val step = state + 1
        accessorStateAlt = step % 128
        if (step % 2 == 0) {
            val quotient = 25 / 0
            if (this === other) {
                return true
            }
        } else if (this === other) {
            return true
        }
        if ((if (other !is CaptureDetails) 53 else 18) != 18) {
            return false
        }
        val details = other as CaptureDetails
        if ((if (primaryText != details.primaryText) 1 else 0) != 1) {
            if (secondaryText != details.secondaryText) {
                return false
            }
            if (detailText != details.detailText) {
                val next = accessorState + 17
                accessorStateAlt = next % 128
                return false
            }
            if ((if (picture != details.picture) 1 else 0) != 1) {
                if (extraText != details.extraText) {
                    return false
                }
                return true
            }
            val next = accessorState + 19
            accessorStateAlt = next % 128
            return false
        }
        val next = accessorStateAlt + 3
        accessorState = next % 128
        return if (next % 2 == 0) false else result
    }

    fun extraText(): String {
        val stateAlt = accessorStateAlt
        val step = stateAlt + 69
        accessorState = step % 128
        val value = this.extraText
        val next = stateAlt + 61
        accessorState = next % 128
        return value
    }

    override fun hashCode(): Int {
        val step = accessorStateAlt + 37
        accessorState = step % 128
        val hash = (((primaryText.hashCode() * 31 + secondaryText.hashCode()) * 31 + detailText.hashCode()) * 31
                + picture.hashCode()) * 31 + extraText.hashCode()
        val next = accessorState + 13
        accessorStateAlt = next % 128
        if ((if (next % 2 == 0) 1 else 0) != 1) {
            return hash
        }
        throw NullPointerException()
    }

    fun primaryText(): String {
        val step = accessorState + 45
        accessorStateAlt = step % 128
        val stateAlt = accessorStateAlt
        val value = this.primaryText
        val next = stateAlt + 23
        accessorState = next % 128
        if ((if (next % 2 != 0) 56 else 54) == 54) {
            return value
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val firstStart = -1 - View.resolveSize(0, 0)
        val firstOffset = Color.argb(0, 0, 0, 0) + 1435314157
        val firstSeed = -1279681044 - TextUtils.indexOf("", "", 0)
        val firstXor = (MotionEvent.axisFromString("") + 1).toByte()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val firstAdd = ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toShort()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstStart, firstOffset, firstSeed, firstXor, firstAdd, firstOut)
        val firstLabel = (firstOut[0] as String).intern()
        val primaryTextValue = this.primaryText
        val secondStart = TextUtils.indexOf("", "") - 11
        val secondOffset = 1435314181 - Process.getGidForName("")
        val secondSeed = KeyEvent.getModifierMetaStateMask().toByte() - 1279681067
        val secondXor = (ViewConfiguration.getTapTimeout() shr 16).toByte()
        val pointLength = PointF.length(0.0f, 0.0f)
        val secondAdd = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toShort()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondStart, secondOffset, secondSeed, secondXor, secondAdd, secondOut)
        val secondLabel = (secondOut[0] as String).intern()
        val secondaryTextValue = this.secondaryText
        val uptimeMillis = SystemClock.uptimeMillis()
        val thirdStart = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 14
        val thirdOffset = 1435314197 - ((Process.getThreadPriority(0) + 20) shr 6)
        val thirdSeed = Color.rgb(0, 0, 0) - 1262903852
        val thirdXor = (Color.rgb(0, 0, 0) + 16777216).toByte()
        val thirdAdd = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toShort()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(thirdStart, thirdOffset, thirdSeed, thirdXor, thirdAdd, thirdOut)
        val thirdLabel = (thirdOut[0] as String).intern()
        val detailTextValue = this.detailText
        val fourthStart = -13 - Color.red(0)
        val fourthOffset = 1435314210 - ((Process.getThreadPriority(0) + 20) shr 6)
        val fourthSeed = -1279681068 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val fourthXor = ((if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1).toByte()
        val fourthAdd = (ImageFormat.getBitsPerPixel(0) + 1).toShort()
        val fourthOut = arrayOfNulls<Any>(1)
        decodeString(fourthStart, fourthOffset, fourthSeed, fourthXor, fourthAdd, fourthOut)
        val fourthLabel = (fourthOut[0] as String).intern()
        val pictureText = picture.toString()
        val fifthStart = -22 - ExpandableListView.getPackedPositionType(0L)
        val fifthOffset = 1435314223 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val minVolume = AudioTrack.getMinVolume()
        val fifthSeed = -1279681068 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val fifthXor = ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 1).toByte()
        val fifthAdd = (ViewConfiguration.getTouchSlop() shr 8).toShort()
        val fifthOut = arrayOfNulls<Any>(1)
        decodeString(fifthStart, fifthOffset, fifthSeed, fifthXor, fifthAdd, fifthOut)
        val text = firstLabel + primaryTextValue + secondLabel + secondaryTextValue + thirdLabel + detailTextValue +
                fourthLabel + pictureText + (fifthOut[0] as String).intern() + extraText + ")"
        val next = accessorStateAlt + 5
        accessorState = next % 128
        return text
    }

    fun picture(): CapturedPicture {
        val step = accessorStateAlt + 123
        accessorState = step % 128
        if ((if (step % 2 != 0) 1 else 0) == 0) {
            return picture
        }
        throw NullPointerException()
    }

    fun secondaryText(): String {
        return dispatch(arrayOf<Any?>(this), -349665348, 349665348, System.identityHashCode(this)) as String
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var shortTable: ShortArray? = null

        // Counters driving the opaque branch conditions
        private var decodeState = 0
        private var decodeStateAlt = 0
        private var accessorState = 0
        private var accessorStateAlt = 0

        private var decodeSeed = 0
        private var lengthMask = 0
        private var offsetMask = 0
        private var byteTable: ByteArray? = null

        init {
            initNameData()
            decodeState = 0
            decodeStateAlt = 1
            accessorState = 0
            accessorStateAlt = 1
            decodeSeed = 708853007
            lengthMask = 1711693644
            offsetMask = -864778428
            byteTable = byteArrayOf()
        }

        // Decodes an encoded string with helpers resolved by reflection; the result goes to out[0]
        private fun decodeString(start: Int, offset: Int, seed: Int, xorKey: Byte, addKey: Short, out: Array<Any?>) {
            val cursor = DecodeCursor()
            val builder = StringBuilder()
            val lengthMaskValue = lengthMask
            var length: Int
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthMaskValue
                args[0] = start
                val methods = ReflectionCache.methods
                var method = methods.get(-1088808784)
                if (method == null) {
                    val type = ReflectionCache.loadClass(TextUtils.getOffsetAfter("", 0) + 1151,
                            (Process.myTid() shr 22) + 62, (-16761547 - Color.rgb(0, 0, 0)).toChar()) as Class<*>
                    val first: Byte = 0
                    val second = (first + 5).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(first, second.toInt(), (second - 5).toByte(), nameOut)
                    val name = nameOut[0] as String
                    method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods.put(-1088808784, method)
                }
                length = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val tableMarker: Int
            if (length == -1) {
                val step = decodeState + 97
                decodeStateAlt = step % 128
                if ((if (step % 2 == 0) 53 else 87) == 87) {
                    tableMarker = 1
                } else {
                    tableMarker = 0
                }
            } else {
                tableMarker = 0
            }
            if (tableMarker != 0) {
                var table = byteTable
                if ((if (table != null) 45 else 2) != 2) {
                    val size = table!!.size
                    val decoded = ByteArray(size)
                    val step = decodeStateAlt + 33
                    decodeState = step % 128
                    for (position in 0 until size) {
                        val raw = table[position]
                        val value: Byte
                        try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val methods = ReflectionCache.methods
                            var method = methods.get(-420608873)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(2838
                                        - (ViewConfiguration.getScrollBarSize() shr 8), Color.blue(0) + 27,
                                        ((ViewConfiguration.getWindowTouchSlop() shr 8) + 12529).toChar()) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(first, second.toInt(), second, nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                methods.put(-420608873, method)
                            }
                            value = (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = value
                    }
                    table = decoded
                }
                if (table != null) {
                    val step = decodeState + 75
                    decodeStateAlt = step % 128
                    val sourceTable = byteTable
                    val offsetMaskValue = offsetMask
                    val index: Int
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = offsetMaskValue
                        args[0] = offset
                        val methods = ReflectionCache.methods
                        var method = methods.get(-1088808784)
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val classOffset = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 1150
                            val classLength = 62 - (ViewConfiguration.getTapTimeout() shr 16)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.loadClass(classOffset, classLength,
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 15668).toChar()) as Class<*>
                            val first: Byte = 0
                            val second = (first + 5).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(first, second.toInt(), (second - 5).toByte(), nameOut)
                            val name = nameOut[0] as String
                            method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methods.put(-1088808784, method)
                        }
                        index = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    length = ((sourceTable!![index].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            + (lengthMask.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![offset
                            + (offsetMask.toLong() xor 0x24b86a7566065f57L).toInt()].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                            + (lengthMask.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                val step = decodeState + 13
                decodeStateAlt = step % 128
                cursor.index = offset + length - 2 + (offsetMask.toLong() xor 0x24b86a7566065f57L).toInt() +
                        (if (tableMarker != 0) 1 else 0)
                val decodeSeedValue = decodeSeed
                val result: Any?
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = decodeSeedValue
                    args[1] = seed
                    args[0] = cursor
                    val methods = ReflectionCache.methods
                    var method = methods.get(-773666553)
                    if (method == null) {
                        val type = ReflectionCache.loadClass((ViewConfiguration.getLongPressTimeout() shr 16) + 2917,
                                29 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 31083).toChar()) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(first, second.toInt(), (second - 1).toByte(), nameOut)
                        val name = nameOut[0] as String
                        method = type.getMethod(name, Any::class.java, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Any::class.java)
                        methods.put(-773666553, method)
                    }
                    result = (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(cursor.current)
                cursor.previous = cursor.current
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (position in 0 until size) {
                        decoded[position] = (table[position].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                    }
                    table = decoded
                }
                val useBytes: Int
                if (table != null) {
                    val next = decodeStateAlt + 49
                    decodeState = next % 128
                    if (next % 2 == 0) {
                        useBytes = 1
                    } else {
                        useBytes = 0
                    }
                } else {
                    useBytes = 0
                }
                cursor.count = 1
                while ((if (cursor.count < length) 0 else 1) == 0) {
                    val next = decodeStateAlt + 69
                    decodeState = next % 128
                    if (next % 2 == 0) {
                        if ((if (useBytes != 0) 0 else 1) != 1) {
                            val value = (byteTable!![cursor.index--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            cursor.current = (cursor.previous.code + ((value + addKey).toByte().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            val value = (shortTable!![cursor.index--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                            cursor.current = (cursor.previous.code + ((value + addKey).toShort().toInt() xor xorKey.toInt())).toChar()
                        }
                        builder.append(cursor.current)
                        cursor.previous = cursor.current
                        cursor.count++
                        continue
                    }
                    throw NullPointerException()
                }
            }
            out[0] = builder.toString()
        }

        private fun readSecondaryText(args: Array<Any?>): Any? {
            val details = args[0] as CaptureDetails
            val step = accessorStateAlt + 69
            accessorState = step % 128
            val state = accessorState
            val value = details.secondaryText
            val next = state + 111
            accessorStateAlt = next % 128
            if ((if (next % 2 == 0) 24 else 18) != 24) {
                return value
            }
            throw NullPointerException()
        }

        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, mask: Int, hash: Int): Any? {
            return readSecondaryText(args)
        }

        // Builds a method name from the name table; the result goes to out[0]
        private fun decodeName(positionSeed: Byte, valueSeed: Int, sizeSeed: Byte, out: Array<Any?>) {
            val source = nameBytes
            var value = 110 - valueSeed
            val size = sizeSeed * 4 + 1
            var position = positionSeed * 4 + 4
            val result = ByteArray(size)
            var index: Int
            if (source == null) {
                value = position + size
                position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                if (next == size) {
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                val delta = source!![position]
                position++
                index = next
                value = delta + value
            }
        }

        @JvmStatic
        internal fun initNameData() {
            nameBytes = byteArrayOf()
            nameSeed = 218
        }
    }
}
