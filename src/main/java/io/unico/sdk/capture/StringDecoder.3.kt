package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class StringDecoder(private val config: CaptureTextConfig) {
    companion object {
        private val keyBytes: ByteArray? = byteArrayOf()
        private val keyOffset = 78
        private var stateBytes: ByteArray? = null
        private var decodeCounter = 0
        private var decodeParity = 1
        private var accessCounter = 0
        private var accessParity = 1
        private var modeKey = -1631604667
        private var countKey = 1711669580
        private var offsetKey = -843132576
        private var shortTable = ShortArray(0)

        // Decodes an encoded string through reflectively resolved helpers and stores it in out[0].
        @JvmStatic
        private fun decodeChars(countSeed: Int, offset: Int, mode: Int, xorKey: Byte, shift: Short, out: Array<Any?>) {
            try {
                val state = DecodeState()
                val builder = StringBuilder()
                var countMethod = ReflectionCache.methodCache[-1088808784]
                if (countMethod == null) {
                    val cls = ReflectionCache.resolveClass(
                        1151 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        ExpandableListView.getPackedPositionGroup(0L) + 62,
                        (15669 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                    ) as Class<*>
                    val nameLength: Byte = 5
                    val nameOffset = (nameLength - 5).toByte()
                    val name = arrayOfNulls<Any>(1)
                    buildString(nameLength.toInt(), nameOffset, nameOffset.toShort(), name)
                    countMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache[-1088808784] = countMethod
                }
                var count = (countMethod as Method).invoke(null, countSeed, countKey) as Int
                val useTable: Int
                if (count == -1) {
                    val base = decodeCounter
                    val first = base + 29
                    decodeParity = first % 128
                    val second = base + 95
                    decodeParity = second % 128
                    useTable = 1
                } else {
                    useTable = 0
                }
                if (useTable != 0) {
                    val check = decodeParity + 21
                    decodeCounter = check % 128
                    if (check % 2 != 0) {
                        throw NullPointerException()
                    }
                    var bytes = stateBytes
                    if (bytes != null) {
                        val length = bytes.size
                        val transformed = ByteArray(length)
                        var i = 0
                        while (i < length) {
                            val step = decodeParity + 93
                            decodeCounter = step % 128
                            if (step % 2 != 0) {
                                var byteMethod = ReflectionCache.methodCache[-420608873]
                                if (byteMethod == null) {
                                    val cls = ReflectionCache.resolveClass(
                                        2837 - KeyEvent.getModifierMetaStateMask().toByte(),
                                        27 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                        (12529 - (Process.myPid() shr 22)).toChar()
                                    ) as Class<*>
                                    val nameLength: Byte = 0
                                    val nameOffset = nameLength
                                    val name = arrayOfNulls<Any>(1)
                                    buildString(nameLength.toInt(), nameOffset, nameOffset.toShort(), name)
                                    byteMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    ReflectionCache.methodCache[-420608873] = byteMethod
                                }
                                transformed[i] = (byteMethod as Method).invoke(null, bytes[i].toInt()) as Byte
                                i = i ushr 1
                                continue
                            }
                            var byteMethod = ReflectionCache.methodCache[-420608873]
                            if (byteMethod == null) {
                                val classId = 2838 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = ReflectionCache.resolveClass(
                                    classId,
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 27,
                                    ((Process.myPid() shr 22) + 12529).toChar()
                                ) as Class<*>
                                val nameLength: Byte = 0
                                val nameOffset = nameLength
                                val name = arrayOfNulls<Any>(1)
                                buildString(nameLength.toInt(), nameOffset, nameOffset.toShort(), name)
                                byteMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache[-420608873] = byteMethod
                            }
                            transformed[i] = (byteMethod as Method).invoke(null, bytes[i].toInt()) as Byte
                            i++
                        }
                        bytes = transformed
                    }
                    if (bytes != null) {
                        val table = stateBytes
                        var indexMethod = ReflectionCache.methodCache[-1088808784]
                        if (indexMethod == null) {
                            val cls = ReflectionCache.resolveClass(
                                1151 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                -16777154 - Color.rgb(0, 0, 0),
                                (Drawable.resolveOpacity(0, 0) + 15669).toChar()
                            ) as Class<*>
                            val nameLength: Byte = 5
                            val nameOffset = (nameLength - 5).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildString(nameLength.toInt(), nameOffset, nameOffset.toShort(), name)
                            indexMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[-1088808784] = indexMethod
                        }
                        val index = (indexMethod as Method).invoke(null, offset, offsetKey) as Int
                        count = ((table!![index].toLong() xor 0x24b86a7566065f57L).toInt().toByte() +
                                (countKey.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
                    } else {
                        count = ((shortTable[offset + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()].toLong()
                                xor 0x24b86a7566065f57L).toInt().toShort() +
                                (countKey.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                    }
                }
                if (count > 0) {
                    val step = decodeCounter + 89
                    decodeParity = step % 128
                    val start = if (step % 2 == 0) {
                        offset shl count shl 2 shl (offsetKey.toLong() or 0x24b86a7566065f57L).toInt()
                    } else {
                        offset + count - 2 + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()
                    }
                    state.index = start + if (useTable == 0) 0 else 1
                    var appendMethod = ReflectionCache.methodCache[-773666553]
                    if (appendMethod == null) {
                        val cls = ReflectionCache.resolveClass(
                            2917 - Gravity.getAbsoluteGravity(0, 0),
                            Process.getGidForName("") + 30,
                            (31083 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                        ) as Class<*>
                        val nameLength: Byte = 1
                        val nameOffset = (nameLength - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildString(nameLength.toInt(), nameOffset, nameOffset.toShort(), name)
                        appendMethod = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        ReflectionCache.methodCache[-773666553] = appendMethod
                    }
                    val target = (appendMethod as Method).invoke(null, state, mode, modeKey, builder)
                    (target as StringBuilder).append(state.current)
                    state.previous = state.current
                    var bytes = stateBytes
                    if (bytes != null) {
                        val entry = decodeParity + 45
                        decodeCounter = entry % 128
                        val length = bytes.size
                        val decoded = ByteArray(length)
                        var i = if (entry % 2 != 0) 1 else 0
                        while (i < length) {
                            decoded[i] = (bytes[i].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            i++
                        }
                        val exit = decodeParity + 13
                        decodeCounter = exit % 128
                        bytes = decoded
                    }
                    val hasBytes = bytes != null
                    state.count = 1
                    while (state.count < count) {
                        val loopStep = decodeCounter + 33
                        decodeParity = loopStep % 128
                        if (!hasBytes) {
                            val value = (shortTable[state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                            state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            val value = (stateBytes!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        state.count++
                    }
                }
                out[0] = builder.toString()
            } catch (e: Throwable) {
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }

        // Builds a short method name from the key bytes and stores it in out[0].
        @JvmStatic
        private fun buildString(start: Int, lengthFactor: Byte, positionFactor: Short, out: Array<Any?>) {
            val length = lengthFactor * 4 + 1
            var value = 110 - start
            var position = positionFactor * 2 + 4
            val bytes = keyBytes
            val result = ByteArray(length)
            val last = length - 1
            var index: Int
            if (bytes == null) {
                val previousPosition = position
                index = 0
                position++
                value = last - previousPosition
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                index++
                val delta = bytes!![position]
                position++
                value -= delta
            }
        }
    }

    // Returns the configured text, or a built-in default when none is set.
    fun decodeFirst(): String {
        val entry = accessParity + 9
        accessCounter = entry % 128
        if (entry % 2 == 0) {
            var text = config.getPrimaryText()
            if (text == null) {
                val step = accessCounter + 79
                accessParity = step % 128
                val seed = -24092 - (ViewConfiguration.getTouchSlop() shr 8)
                val offset = 1413968379 - (ViewConfiguration.getTapTimeout() shr 16)
                val threadTime = SystemClock.currentThreadTimeMillis()
                val mode = 122032445 - threadTime.compareTo(-1L)
                val xorKey = (MotionEvent.axisFromString("") + 1).toByte()
                val shift = (105 - ((Process.getThreadPriority(0) + 20) shr 6)).toShort()
                val out = arrayOfNulls<Any>(1)
                decodeChars(seed, offset, mode, xorKey, shift, out)
                text = (out[0] as String).intern()
            }
            val exit = accessCounter + 41
            accessParity = exit % 128
            if (exit % 2 == 0) {
                52 / 0
            }
            return text
        }
        config.getPrimaryText()
        throw NullPointerException()
    }

    // Returns the configured text, or a built-in default when none is set.
    fun decodeSecond(): String {
        val entry = accessCounter + 37
        accessParity = entry % 128
        if (entry % 2 != 0) {
            var text = config.getSecondaryText()
            if (text == null) {
                val seed = -24092 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                val offset = View.resolveSizeAndState(0, 0, 0) + 1413968442
                val elapsed = SystemClock.elapsedRealtime()
                val mode = elapsed.compareTo(0L) + 122032449
                val maxVolume = AudioTrack.getMaxVolume()
                val xorKey = (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toByte()
                val length = PointF.length(0.0f, 0.0f)
                val shift = ((if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 37).toShort()
                val out = arrayOfNulls<Any>(1)
                decodeChars(seed, offset, mode, xorKey, shift, out)
                text = (out[0] as String).intern()
            }
            val exit = accessParity + 121
            accessCounter = exit % 128
            if (exit % 2 == 0) {
                return text
            }
            throw NullPointerException()
        }
        config.getSecondaryText()
        throw NullPointerException()
    }

    // Returns the configured text, or a built-in default when none is set.
    fun decodeThird(): String {
        val entry = accessParity + 3
        accessCounter = entry % 128
        var text = config.getTertiaryText()
        if (text == null) {
            val step = accessParity + 73
            accessCounter = step % 128
            val seed = -24092 - Color.red(0)
            val offset = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1413968329
            val mode = 122032435 - KeyEvent.normalizeMetaState(0)
            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val xorKey = (packedPosition.compareTo(0L) + 1).toByte()
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val shift = (-59 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toShort()
            val out = arrayOfNulls<Any>(1)
            decodeChars(seed, offset, mode, xorKey, shift, out)
            text = (out[0] as String).intern()
        }
        return text
    }
}
