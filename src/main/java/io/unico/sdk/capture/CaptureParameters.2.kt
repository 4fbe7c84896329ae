package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

public class CaptureParameters(
    private val firstValue: String?,
    private val secondValue: String?,
    private val thirdValue: String?,
    private val kind: CaptureKind?,
    private val fifthValue: String?,
    private val sixthValue: String?,
    private val seventhValue: String?,
    private val eighthValue: String?,
    private val ninthValue: String?,
    private val tenthValue: String?
) {

    fun toMap(): Map<String, Any?> {
        val counter = flowCounter + 59
        flowToggle = counter % 128
        return mapOf(
            decodeString(
                key = (Color.argb(0, 0, 0, 0) + 21823).toChar(),
                length = 1 - TextUtils.lastIndexOf("", '0', 0, 0),
                offset = TextUtils.getOffsetBefore("", 0)).intern() to
                this.firstValue,
            decodeString(
                key = (37333 - View.MeasureSpec.getMode(0)).toChar(),
                length = 53 - AndroidCharacter.getMirror('0').code,
                offset = ImageFormat.getBitsPerPixel(0) + 3).intern() to
                this.secondValue,
            decodeString(
                key = (PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 35636).toChar(),
                length = (ViewConfiguration.getEdgeSlop() shr 16) + 6,
                offset = AudioTrack.getMaxVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 6).intern() to
                this.thirdValue,
            decodeString(
                key = TextUtils.indexOf("", "", 0).toChar(),
                length = 1 - KeyEvent.getModifierMetaStateMask().toByte(),
                offset = View.resolveSizeAndState(0, 0, 0) + 13).intern() to
                this.kind?.run {
                    val kindCounter = flowToggle + 7
                    flowCounter = kindCounter % 128
                    stringValue()
                },
            decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = false).intern() to
                this.fifthValue,
            decodeString(
                key = (36126 + Color.green(0)).toChar(),
                length = 3 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                offset = 14 - ExpandableListView.getPackedPositionChild(0L)).intern() to
                this.sixthValue,
            decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = false).intern() to
                this.seventhValue,
            decodeString(
                key = (ViewConfiguration.getScrollFriction().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } - 1).toChar(),
                length = AndroidCharacter.getMirror('0').code - 35,
                offset = 17 - (ViewConfiguration.getTapTimeout() shr 16)).intern() to
                this.eighthValue,
            decodeString(
                key = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                length = ImageFormat.getBitsPerPixel(0) + 22,
                offset = 31 + ExpandableListView.getPackedPositionChild(0L)).intern() to
                this.ninthValue,
            decodeString(
                key = (-1 + SystemClock.uptimeMillis().compareTo(0L)).toChar(),
                length = 12 + SystemClock.elapsedRealtime().compareTo(0L),
                offset = 51 + (ViewConfiguration.getTapTimeout() shr 16)).intern() to
                this.tenthValue
        )
    }

    public override fun toString(): String {
        val text = decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = true).intern() +
            this.firstValue +
            decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = true).intern() +
            this.secondValue +
            decodeString(
                key = (44137 - ImageFormat.getBitsPerPixel(0)).toChar(),
                length = 8 - TextUtils.indexOf("", '0', 0),
                offset = 64 - (ViewConfiguration.getFadingEdgeLength() shr 16)).intern() +
            this.thirdValue +
            decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = false).intern() +
            this.kind +
            decodeString(
                key = (4090 - Color.green(0)).toChar(),
                length = 6 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                offset = 73 - (ViewConfiguration.getScrollBarSize() shr 8)).intern() +
            this.fifthValue +
            decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = false).intern() +
            this.sixthValue +
            decodeString(
                key = TypedValue.complexToFraction(0, 0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }.toChar(),
                length = TextUtils.lastIndexOf("", '0', 0, 0) + 15,
                offset = 79 + (ViewConfiguration.getKeyRepeatTimeout() shr 16)).intern() +
            this.seventhValue +
            decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = false).intern() +
            this.eighthValue +
            decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = true).intern() +
            this.ninthValue +
            decodeString(
                key = (-1 + SystemClock.elapsedRealtime().compareTo(0L)).toChar(),
                length = 15 + ViewConfiguration.getScrollFriction().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 },
                offset = 92 + SystemClock.elapsedRealtimeNanos().compareTo(0L)).intern() +
            this.tenthValue +
            ""
        val counter = flowCounter + 3
        flowToggle = counter % 128
        return text
    }

    public override fun equals(other: Any?): Boolean {
        val counter = flowCounter + 107
        flowToggle = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        return when {
            this === other -> true
            other !is CaptureParameters -> false
            this.firstValue != other.firstValue -> {
                val mismatchCounter = flowCounter + 79
                flowToggle = mismatchCounter % 128
                false
            }

            this.secondValue != other.secondValue -> false
            this.thirdValue != other.thirdValue -> false
            this.kind !== other.kind -> {
                val mismatchCounter = flowCounter + 1
                flowToggle = mismatchCounter % 128
                false
            }

            this.fifthValue != other.fifthValue -> {
                val mismatchCounter = flowToggle + 105
                flowCounter = mismatchCounter % 128
                false
            }

            this.sixthValue != other.sixthValue -> false
            this.seventhValue != other.seventhValue -> {
                val mismatchCounter = flowCounter + 77
                flowToggle = mismatchCounter % 128
                false
            }

            this.eighthValue != other.eighthValue -> false
            this.ninthValue != other.ninthValue -> false
            this.tenthValue != other.tenthValue -> false
            else -> true
        }
    }

    public override fun hashCode(): Int {
        val counter = flowToggle + 51
        flowCounter = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        var result = (this.firstValue?.hashCode() ?: 0) * 31
        val secondHash = if (this.secondValue == null) {
            val nullCounter = flowCounter + 69
            flowToggle = nullCounter % 128
            0
        } else {
            this.secondValue.hashCode()
        }
        result = (result + secondHash) * 31
        val thirdHash = if (this.thirdValue == null) {
            0
        } else {
            val hash = this.thirdValue.hashCode()
            val valueCounter = flowToggle + 27
            flowCounter = valueCounter % 128
            hash
        }
        result = (result + thirdHash) * 31
        val kindHash = if (this.kind != null) {
            this.kind.hashCode()
        } else {
            val nullCounter = flowCounter + 99
            flowToggle = nullCounter % 128
            0
        }
        result = (result + kindHash) * 31
        result = (result + (this.fifthValue?.hashCode() ?: 0)) * 31
        result = (result + (this.sixthValue?.hashCode() ?: 0)) * 31
        result = (result + (this.seventhValue?.hashCode() ?: 0)) * 31
        val eighthHash = if (this.eighthValue == null) {
            val nullCounter = flowCounter + 121
            flowToggle = nullCounter % 128
            0
        } else {
            this.eighthValue.hashCode()
        }
        result = (result + eighthHash) * 31
        val ninthHash = if (this.ninthValue != null) {
            val hash = this.ninthValue.hashCode()
            val valueCounter = flowCounter + 99
            flowToggle = valueCounter % 128
            hash
        } else {
            val nullCounter = flowCounter + 101
            flowToggle = nullCounter % 128
            0
        }
        result = (result + ninthHash) * 31
        val tenthHash = if (this.tenthValue == null) {
            val nullCounter = flowToggle + 65
            flowCounter = nullCounter % 128
            0
        } else {
            this.tenthValue.hashCode()
        }
        return result + tenthHash
    }

    private companion object {
        private val nameTable: ByteArray? = byteArrayOf()
        private val nameTableSeed = 209

        // Counters shared by the string decoders.
        private var decodeCounter = 0
        private var decodeToggle = 1

        // Counters shared by the instance members.
        private var flowCounter = 0
        private var flowToggle = 1

        private val charPool = charArrayOf()
        private val charSeed = -5933954215465012892L
        private val tableChars: CharArray? = charArrayOf()

        // Decodes a string by mixing each pooled char through reflectively resolved helpers.
        private fun decodeString(key: Char, length: Int, offset: Int): String {
            val cursor = CharCursor()
            val codes = LongArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val position = cursor.position
                val counter = decodeToggle + 117
                decodeCounter = counter % 128
                val encoded = charPool[offset + position]
                val mixed = try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[-227177655]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            Color.argb(0, 0, 0, 0) + 944,
                            ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 60,
                            (48347 - Color.alpha(0)).toChar()) as Class<*>
                        method = type.getMethod(decodeName(0, 0, -1), Int::class.javaPrimitiveType)
                        methodCache.put(-227177655, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val cursorPosition = cursor.position.toLong()
                val seed = charSeed
                val scrambled = try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[1361024280]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            3127 - ExpandableListView.getPackedPositionChild(0L),
                            27 - TextUtils.lastIndexOf("", '0'),
                            (-16777216 - Color.rgb(0, 0, 0)).toChar()) as Class<*>
                        val tableSize = nameTable!!.size.toByte()
                        val name = decodeName(0, tableSize.toInt(), (tableSize - 5).toByte().toInt())
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(name, longType, longType, longType, Int::class.javaPrimitiveType)
                        methodCache.put(1361024280, method)
                    }
                    (method as Method).invoke(null, mixed, cursorPosition, seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                codes[position] = scrambled
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[1381282073]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            View.MeasureSpec.getSize(0) + 2535,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 27,
                            (SystemClock.uptimeMillis().compareTo(0L) - 1).toChar()) as Class<*>
                        method = type.getMethod(decodeName(0, 1, -1), Any::class.java, Any::class.java)
                        methodCache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val position = cursor.position
                val counter = decodeToggle + 53
                decodeCounter = counter % 128
                chars[position] = codes[position].toInt().toChar()
                if (counter % 2 != 0) {
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[1381282073]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                SystemClock.elapsedRealtimeNanos().compareTo(0L) + 2534,
                                27 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                (TextUtils.indexOf("", '0', 0) + 1).toChar()) as Class<*>
                            method = type.getMethod(decodeName(0, 1, -1), Any::class.java, Any::class.java)
                            methodCache.put(1381282073, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[1381282073]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2535 - TextUtils.getCapsMode("", 0, 0),
                            SystemClock.uptimeMillis().compareTo(0L) + 26,
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar()) as Class<*>
                        method = type.getMethod(decodeName(0, 1, -1), Any::class.java, Any::class.java)
                        methodCache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val decoded = String(chars)
            val counter = decodeCounter + 85
            decodeToggle = counter % 128
            if (counter % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return decoded
        }

        // Decodes a slice of the char table, optionally masked, rotated, reversed and shifted.
        private fun decodeStringHashed(id: String?, keys: IntArray, newVisibility: Boolean): String {
            val mask = if (id != null) (id as java.lang.String).getBytes("") else null
            val cursor = TableCursor()
            val start = keys[0]
            val length = keys[1]
            val shift = keys[2]
            val rotation = keys[3]
            var table = tableChars
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                val sizeCounter = decodeCounter + 87
                decodeToggle = sizeCounter % 128
                var index = 0
                while (index < size) {
                    val counter = decodeCounter + 51
                    decodeToggle = counter % 128
                    if (counter % 2 == 0) {
                        val encoded = table[index]
                        decoded[index] = try {
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[982032542]
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val type = ReflectionCache.loadClass(
                                    1214 - zoomControlsTimeout.compareTo(0L),
                                    elapsedRealtimeNanos.compareTo(0L) + 75,
                                    View.resolveSize(0, 0).toChar()) as Class<*>
                                method = type.getMethod(decodeName(0, 0x22, -1), Int::class.javaPrimitiveType)
                                methodCache.put(982032542, method)
                            }
                            (method as Method).invoke(null, encoded.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index += 0
                    } else {
                        val encoded = table[index]
                        decoded[index] = try {
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[982032542]
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val type = ReflectionCache.loadClass(
                                    1213 - (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1),
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 76,
                                    TextUtils.getTrimmedLength("").toChar()) as Class<*>
                                method = type.getMethod(decodeName(0, 0x22, -1), Int::class.javaPrimitiveType)
                                methodCache.put(982032542, method)
                            }
                            (method as Method).invoke(null, encoded.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index++
                    }
                }
                table = decoded
            }
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            if (mask != null) {
                val result = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                while (true) {
                    val position = cursor.position
                    if (position >= length) {
                        chars = result
                        break
                    }
                    if (mask[position] == 1.toByte()) {
                        val counter = decodeToggle + 79
                        decodeCounter = counter % 128
                        val encoded = chars[position]
                        result[position] = try {
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[-1736198367]
                            if (method == null) {
                                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val type = ReflectionCache.loadClass(
                                    currentThreadTimeMillis.compareTo(-1L) + 2945,
                                    elapsedRealtimeNanos.compareTo(0L) + 37,
                                    (ViewConfiguration.getEdgeSlop() shr 16).toChar()) as Class<*>
                                val name = decodeName(0, 0x23, -1)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(name, intType, intType)
                                methodCache.put(-1736198367, method)
                            }
                            (method as Method).invoke(null, encoded.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val encoded = chars[position]
                        result[position] = try {
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[214171600]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    58 - (ViewConfiguration.getTapTimeout() shr 16),
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 46,
                                    (View.resolveSizeAndState(0, 0, 0) + 12587).toChar()) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod("", intType, intType)
                                methodCache.put(214171600, method)
                            }
                            (method as Method).invoke(null, encoded.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    previous = result[cursor.position]
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-1749183908]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0) + 2205,
                                28 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                (1 - Process.getElapsedCpuTime().compareTo(0L)).toChar()) as Class<*>
                            method = type.getMethod(decodeName(0, 0x24, -1), Any::class.java, Any::class.java)
                            methodCache.put(-1749183908, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (rotation > 0) {
                val counter = decodeCounter + 49
                decodeToggle = counter % 128
                if (counter % 2 == 0) {
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    System.arraycopy(copy, 0, chars, length % rotation, rotation)
                    System.arraycopy(copy, rotation, chars, 1, length shr rotation)
                } else {
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    val remaining = length - rotation
                    System.arraycopy(copy, 0, chars, remaining, rotation)
                    System.arraycopy(copy, rotation, chars, 0, remaining)
                }
            }
            if (newVisibility) {
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    cursor.position = index
                    index = cursor.position
                    if (index >= length) {
                        break
                    }
                    reversed[index] = chars[length - index - 1]
                    index++
                }
                val counter = decodeCounter + 37
                decodeToggle = counter % 128
                chars = reversed
            }
            if (shift > 0) {
                var index = 0
                while (true) {
                    cursor.position = index
                    index = cursor.position
                    if (index >= length) {
                        break
                    }
                    val counter = decodeCounter + 55
                    decodeToggle = counter % 128
                    chars[index] = (chars[index].code - keys[2]).toChar()
                    index++
                }
            }
            return String(chars)
        }

        // Builds a reflective member name from the name table.
        private fun decodeName(lengthSeed: Int, valueSeed: Int, indexSeed: Int): String {
            var index = indexSeed + 4
            val size = 1 - lengthSeed * 2
            val table = nameTable
            var value = 101 - valueSeed
            val out = ByteArray(size)
            val last = size - 1
            var position: Int
            if (table == null) {
                value += index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                index++
                out[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                value += table!![index]
                position = next
            }
        }
    }
}
