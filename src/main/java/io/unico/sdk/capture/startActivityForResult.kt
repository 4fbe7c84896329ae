package io.unico.sdk.capture

import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class CaptureSetting(private val enabled: Boolean, private val name: String, private val value: Int, private val detail: SettingDetail) : SettingEntry {

    fun isEnabled(): Boolean {
        return enabled
    }

    override fun toString(): String {
        val prefix = decode(null, null, KeyEvent.getDeadChar(0, 0) + 127, "").intern()
        val origin = PointF.length(0.0f, 0.0f)
        val nameLabel = decode(null, null, (if (origin > 0.0f) 1 else if (origin == 0.0f) 0 else -1) + 127, "").intern()
        val valueLabel = decode(null, null, TextUtils.indexOf("", '0', 0, 0) + 128, "").intern()
        val detailLabel = decode(null, null, 127 - View.resolveSize(0, 0), "").intern()
        return "$prefix$enabled$nameLabel$name$valueLabel$value" +
                "$detailLabel$detail"
    }

    fun getName(): String {
        return name
    }

    override fun hashCode(): Int {
        return ((((if (enabled) 1 else 0) * 31 + name.hashCode()) * 31 + value) * 31 + detail.hashCode())
    }

    fun getValue(): Int {
        return value
    }

    override fun equals(other: Any?): Boolean {
        when {
            this === other -> return true
            other !is CaptureSetting -> return false
            enabled != other.enabled -> return false
            name != other.name -> return false
            value != other.value -> return false
            detail != other.detail -> return false
        }
        return true
    }

    fun getDetail(): SettingDetail {
        return detail
    }

    companion object {
        private val nameBytes: ByteArray? = byteArrayOf()
        private val decodeChars = true
        private val decodeBytes = true
        private val charTable: CharArray? = charArrayOf()
        private val tableKey = 1717532538

        // Decodes an obfuscated string against the shared character table; the table entries,
        // the key and the index step are resolved through reflectively loaded helpers.
        private fun decode(codes: IntArray?, chars: String?, offset: Int, bytes: String?): String {
            val byteData = bytes?.toByteArray(charset(""))
            val charData = chars?.toCharArray()
            val state = DecodeState()
            var table = charTable
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (i in 0 until length) {
                    val args = arrayOf<Any?>(table[i].code)
                    try {
                        var method = ReflectionCache.methods[-813560874]
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ReflectionCache.loadClass(threadTime.compareTo(-1L) + 2232,
                                29 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                (1 - zoomTimeout.compareTo(0L)).toChar()) as Class<*>
                            method = type.getMethod(methodName(0, 0, 0), Int::class.javaPrimitiveType)
                            ReflectionCache.methods[-813560874] = method
                        }
                        mapped[i] = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            val key = tableKey
            val mask: Int
            try {
                val args = arrayOf<Any?>(key)
                var method = ReflectionCache.methods[45616011]
                if (method == null) {
                    val barSize = (ViewConfiguration.getScrollBarSize() shr 8) + 1477
                    val elapsed = SystemClock.elapsedRealtime()
                    val type = ReflectionCache.loadClass(barSize, 35 - elapsed.compareTo(0L),
                        (TextUtils.getOffsetBefore("", 0) + 63797).toChar()) as Class<*>
                    method = type.getMethod(methodName(0, 0, 1), Int::class.javaPrimitiveType)
                    ReflectionCache.methods[45616011] = method
                }
                mask = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            if (decodeBytes) {
                state.length = byteData!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    val index = state.index
                    result[index] = (table!![byteData[state.length - 1 - index] + offset].code - mask).toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        var method = ReflectionCache.methods[1223217429]
                        if (method == null) {
                            val type = ReflectionCache.loadClass((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2261,
                                View.getDefaultSize(0, 0) + 39, View.MeasureSpec.getSize(0).toChar()) as Class<*>
                            method = type.getMethod(methodName(0, 0, 2), Any::class.java, Any::class.java)
                            ReflectionCache.methods[1223217429] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                return String(result)
            }
            if (!decodeChars) {
                var position = 0
                state.length = codes!!.size
                val result = CharArray(state.length)
                while (true) {
                    state.index = position
                    if (position >= state.length) {
                        break
                    }
                    result[position] = (table!![codes[state.length - 1 - position] - offset].code - mask).toChar()
                    position++
                }
                return String(result)
            }
            state.length = charData!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                val index = state.index
                result[index] = (table!![charData[state.length - 1 - index].code - offset].code - mask).toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = ReflectionCache.methods[1223217429]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(2261 - TextUtils.indexOf("", "", 0, 0),
                            (ViewConfiguration.getTouchSlop() shr 8) + 39,
                            (1 - SystemClock.elapsedRealtime().compareTo(0L)).toChar()) as Class<*>
                        method = type.getMethod(methodName(0, 0, 2), Any::class.java, Any::class.java)
                        ReflectionCache.methods[1223217429] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result)
        }

        // Builds the name of a reflectively looked-up method from the name table.
        private fun methodName(count: Int, step: Byte, seed: Int): String {
            val length = count * 2 + 1
            var current = seed * 2 + 114
            var position = 3 - step * 4
            val source = nameBytes
            val result = ByteArray(length)
            var index = -1
            val last = length - 1
            if (source == null) {
                current = position + last
                index = -1
            }
            while (true) {
                index++
                position++
                result[index] = current.toByte()
                if (index == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                current += source!![position]
            }
        }
    }

}
