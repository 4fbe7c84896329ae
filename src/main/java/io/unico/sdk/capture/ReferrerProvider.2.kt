package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

@Suppress("UNCHECKED_CAST")
internal object ReferrerProvider : () -> Any? {
    private var encodedBytes: ByteArray? = null
    private var keySeed = 0
    private var decodeChars: CharArray? = null
    private var decodeFromChars = false
    private var decodeFromBytes = false
    private var decodeSeed = 0
    private var sequenceA = 0
    private var sequenceB = 0
    private var stateCount = 0
    private var cursorCount = 0

    init {
        initEncoded()
        sequenceA = 0
        sequenceB = 1
        stateCount = 0
        cursorCount = 1
        decodeInitChars()
        val i = stateCount + 61
        cursorCount = i % 128
        if (i % 2 == 0) {
            val unused = 8 / 0
        }
    }

    private fun initEncoded() {
        encodedBytes = byteArrayOf()
        keySeed = 180
    }

    private fun decodeInitChars() {
        decodeFromChars = true
        decodeFromBytes = true
        decodeChars = charArrayOf()
        decodeSeed = 1717532429
    }

    override fun invoke(): Any? {
        val i = stateCount + 119
        cursorCount = i % 128
        val result = provide()
        val i2 = cursorCount + 121
        stateCount = i2 % 128
        if (i2 % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    fun provide(): CaptureViewModel {
        val interactor = ServiceLocator.resolve(CaptureInteractor::class)
        if (interactor != null) {
            val captureInteractor = interactor as CaptureInteractor
            return CaptureViewModel(captureInteractor)
        }
        val name = CaptureInteractor::class.simpleName
        val seedIndex = 175 - AndroidCharacter.getMirror('0').code
        val output = arrayOfNulls<Any>(1)
        decodeIndexed(null, null, seedIndex, "", output)
        throw CaptureException(name + (output[0] as String).intern())
    }

    // decodifica o texto a partir da tabela de caracteres; o resultado fica em decodeSpeed[0]
    private fun decodeIndexed(buffer: IntArray?, seed: String?, seedIndex: Int, sequence: String?, decodeSpeed: Array<Any?>) {
        val segment = sequence?.toByteArray(Charsets.ISO_8859_1)
        val tail = seed?.toCharArray()
        val state = DecodeState()
        var table = decodeChars
        if (table != null) {
            val length = table.size
            val mapped = CharArray(length)
            val i1 = sequenceA + 101
            sequenceB = i1 % 128
            var i3 = 0
            while (i3 < length) {
                val c = table[i3]
                val value = try {
                    var method = MethodCache.methods[-813560874]
                    if (method == null) {
                        val type = MethodCache.loadClass(
                            ImageFormat.getBitsPerPixel(0) + 2234,
                            KeyEvent.getModifierMetaStateMask().toByte() + 29,
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1.toShort(), (b1 + 1).toByte().toShort(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        MethodCache.methods[-813560874] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                mapped[i3] = value
                i3++
                val i4 = sequenceA + 81
                sequenceB = i4 % 128
            }
            table = mapped
        }
        val shiftSeed = decodeSeed
        val offset = try {
            var method = MethodCache.methods[45616011]
            if (method == null) {
                val i1 = 1477 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val type = MethodCache.loadClass(
                    i1,
                    35 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                    (63797 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                ) as Class<*>
                val b: Byte = 1
                val b1 = (-b).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeBytes(b.toShort(), b1.toShort(), (b1 + 1).toByte().toShort(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                MethodCache.methods[45616011] = method
            }
            (method as Method).invoke(null, shiftSeed) as Int
        } catch (error: Throwable) {
            throw error.cause ?: error
        }
        if (decodeFromBytes) {
            val i1 = sequenceB + 87
            sequenceA = i1 % 128
            state.length = segment!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    decodeSpeed[0] = String(result)
                    return
                }
                val i3 = sequenceA + 63
                sequenceB = i3 % 128
                if (i3 % 2 == 0) {
                    length += 0
                    result[index] = (table!![segment[length + index] * seedIndex].code shr offset).toChar()
                    try {
                        var method = MethodCache.methods[1223217429]
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                2260 - MotionEvent.axisFromString(""),
                                39 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                View.getDefaultSize(0, 0).toChar()
                            ) as Class<*>
                            val b: Byte = 2
                            val b1 = (b - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b.toShort(), b1.toShort(), (b1 + 1).toByte().toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            MethodCache.methods[1223217429] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                } else {
                    length--
                    result[index] = (table!![segment[length - index] + seedIndex].code - offset).toChar()
                    try {
                        var method = MethodCache.methods[1223217429]
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                View.getDefaultSize(0, 0) + 2261,
                                View.getDefaultSize(0, 0) + 39,
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                            ) as Class<*>
                            val b: Byte = 2
                            val b1 = (b - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b.toShort(), b1.toShort(), (b1 + 1).toByte().toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            MethodCache.methods[1223217429] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
            }
        } else {
            if (!decodeFromChars) {
                var i1 = 0
                state.length = buffer!!.size
                val result = CharArray(state.length)
                while (true) {
                    state.index = i1
                    i1 = state.index
                    var length = state.length
                    if (i1 >= length) {
                        break
                    }
                    length--
                    result[i1] = (table!![buffer[length - i1] - seedIndex].code - offset).toChar()
                    i1++
                }
                decodeSpeed[0] = String(result)
                return
            }
            state.length = tail!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    decodeSpeed[0] = String(result)
                    return
                }
                val i1 = sequenceB + 119
                sequenceA = i1 % 128
                if (i1 % 2 == 0) {
                    length--
                    result[index] = (table!![tail[length - index].code - seedIndex].code - offset).toChar()
                    try {
                        var method = MethodCache.methods[1223217429]
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val i2 = 2262 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
                            val i3 = ExpandableListView.getPackedPositionGroup(0L) + 39
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = MethodCache.loadClass(
                                i2,
                                i3,
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                            ) as Class<*>
                            val b: Byte = 2
                            val b1 = (b - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b.toShort(), b1.toShort(), (b1 + 1).toByte().toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            MethodCache.methods[1223217429] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                } else {
                    result[index] = (table!![tail[(length shl 1) ushr index].code + seedIndex].code shr offset).toChar()
                    try {
                        var method = MethodCache.methods[1223217429]
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                TextUtils.indexOf("", '0', 0) + 2262,
                                39 - Color.alpha(0),
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                            ) as Class<*>
                            val b: Byte = 2
                            val b1 = (b - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b.toShort(), b1.toShort(), (b1 + 1).toByte().toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            MethodCache.methods[1223217429] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
            }
        }
    }

    // monta o nome de um método a partir da tabela encodedBytes
    private fun decodeBytes(iSeed: Short, jSeed: Short, kSeed: Short, output: Array<Any?>) {
        val size = kSeed * 4 + 1
        var sum = iSeed * 2 + 114
        val key = encodedBytes
        var keyIndex = jSeed + 4
        val result = ByteArray(size)
        val end = size - 1
        var position = 0
        if (key == null) {
            sum += -keyIndex
        }
        while (true) {
            keyIndex++
            result[position] = sum.toByte()
            if (position == end) {
                output[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            position++
            sum += -key!![keyIndex]
        }
    }
}
