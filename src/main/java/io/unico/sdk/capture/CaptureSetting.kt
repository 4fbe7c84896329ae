/*
 * Holds one named setting (a label, a boolean flag and an integer count) plus an optional
 * SettingDetail that only the secondary constructor attaches. Its text forms and map keys are not
 * stored as literals. toDetailString builds its pieces with SettingText.decode, and toMap and
 * toString build theirs with the companion's decodeString. Both decoders look up their helper
 * methods by reflection through ReflectionCache and memoize them under fixed integer keys, so the
 * class loading happens only on a cache miss. The companion's memberCounter and memberState are
 * plain static vars shared by every instance, and toMap, hashCode, equals and toString rewrite
 * them on each call. equals and hashCode branch on those shared counters, while the field values
 * only feed the results.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The primary constructor takes (label, flag, count) in that order, and an instance built with it
 * keeps a null detail.
 */
class CaptureSetting(
    private val label: String,
    private val flag: Boolean,
    private val count: Int,
) : SettingEntry {

    /**
     * Only the secondary constructor assigns this, and no other member writes it, so it is fixed
     * once construction ends.
     */
    private var detail: SettingDetail? = null

    /**
     * The parameter order differs from the primary constructor: enabled comes before name. They
     * are forwarded as (name, enabled, value), and detail is assigned after the primary
     * constructor has run.
     */
    constructor(enabled: Boolean, name: String, value: Int, detail: SettingDetail) : this(name, enabled, value) {
        this.detail = detail
    }

    fun isEnabled(): Boolean {
        return flag
    }

    fun getName(): String {
        return label
    }

    fun getValue(): Int {
        return count
    }

    /**
     * Returns null for any instance built through the primary constructor.
     */
    fun getDetail(): SettingDetail? {
        return detail
    }

    /** Text form that also names the detail. */
    fun toDetailString(): String {
        // Each label is decoded by SettingText.decode with null codes and chars and an empty byte
        // string. The offset is 127 or 128, adjusted by platform calls made with zero or empty
        // arguments.
        val prefix = SettingText.decode(null, null, KeyEvent.getDeadChar(0, 0) + 127, "").intern()
        // origin is the length of a zero vector. Its sign selects 1, 0 or -1, which is added to
        // 127 for the name label's offset.
        val origin = PointF.length(0.0f, 0.0f)
        val nameLabel = SettingText.decode(null, null, (if (origin > 0.0f) 1 else if (origin == 0.0f) 0 else -1) + 127, "").intern()
        val valueLabel = SettingText.decode(null, null, TextUtils.indexOf("", '0', 0, 0) + 128, "").intern()
        val detailLabel = SettingText.decode(null, null, 127 - View.resolveSize(0, 0), "").intern()
        // The pieces are joined in this order: prefix, flag, name label, label, value label,
        // count, detail label, detail. A null detail renders as the text "null" through the string
        // template.
        return "$prefix$flag$nameLabel$label$valueLabel$count" +
                "$detailLabel$detail"
    }

    /**
     * Returns a three-entry map of label, flag and count, each under a key decoded by
     * decodeString; detail is left out. If two decoded keys were equal, mapOf would keep only the
     * later pair.
     */
    fun toMap(): Map<String, Any> {
        // The shared counters are updated before and after the map is built, but the map's
        // contents do not depend on them.
        val step = memberState + 65
        memberCounter = step % 128
        val labelKey = arrayOfNulls<Any>(1)
        // decodeString returns nothing. It stores its string in slot 0 of the one-element array,
        // which is then cast and interned.
        decodeString(intArrayOf(), KeyEvent.getDeadChar(0, 0) + 13, labelKey)
        val labelPair = (labelKey[0] as String).intern() to label
        val flagKey = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), View.resolveSizeAndState(0, 0, 0) + 6, flagKey)
        val flagPair = (flagKey[0] as String).intern() to flag
        val countKey = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), (KeyEvent.getMaxKeyCode() shr 16) + 5, countKey)
        val countPair = (countKey[0] as String).intern() to count
        val map = mapOf<String, Any>(labelPair, flagPair, countPair)
        val nextStep = memberState + 3
        memberCounter = nextStep % 128
        return map
    }

    /**
     * The result is (base + flagBit) * 31 + count, and detail never contributes. For example, with
     * an even step, label hash h, flag true and count 2, the result is (h*31 + 1)*31 + 2.
     */
    override fun hashCode(): Int {
        val step = memberState + 7
        memberCounter = step % 128
        var flagBit = 1
        val base: Int
        // The parity of the shared counter picks the base. An even step multiplies the label hash
        // by 31, and an odd step keeps only its top two bits via ushr 30.
        if (step % 2 == 0) {
            base = label.hashCode() * 31
            val flagValue = if (flag) 1 else 0
            // When flag is false, flagBit becomes 0 and the method returns at once without
            // touching memberState.
            if (flagValue == 0) {
                flagBit = flagValue
                return (base + flagBit) * 31 + count
            }
        } else {
            base = label.hashCode() ushr 30
            val flagValue = if (flag) 1 else 0
            if (flagValue == 0) {
                flagBit = flagValue
                return (base + flagBit) * 31 + count
            }
        }
        // Only reached when flag is true, so flagBit is still 1. memberState is written twice, and
        // the second write is the one that stays.
        val counter = memberCounter
        memberState = (counter + 81) % 128
        memberState = (counter + 111) % 128
        return (base + flagBit) * 31 + count
    }

    /**
     * Compares, in order, identity, type, label, flag, count and detail. Each mismatch returns
     * early after nudging a shared counter.
     */
    override fun equals(other: Any?): Boolean {
        // memberState is set from memberCounter + 1, and the parity of that step decides whether
        // the comparisons below run at all.
        val step = memberCounter + 1
        var state = step % 128
        memberState = state
        if (step % 2 != 0) {
            // Identity shortcut, taken before any field is read.
            if (this === other) {
                return true
            }
            // The type check also smart-casts other, so its private fields can be read below.
            // CaptureSetting is not open, so no subclass can reach this check.
            if (other !is CaptureSetting) {
                state += 73
                memberCounter = state % 128
                return false
            }
            if (label != other.label) {
                val next = memberState + 25
                memberCounter = next % 128
                return false
            }
            if (flag != other.flag) {
                val next = memberState + 87
                memberCounter = next % 128
                return false
            }
            if (count != other.count) {
                val next = memberCounter + 51
                memberState = next % 128
                return next % 2 == 0
            }
            // Kotlin's != on nullable values is null-safe and calls SettingDetail.equals, so two
            // null details count as equal.
            if (detail != other.detail) {
                return false
            }
            return true
        }
        throw NullPointerException()
    }

    /**
     * Builds a decoded prefix, then the label, a separator, the flag, a second separator, the
     * count and a closing ")". Unlike toDetailString, detail is never included.
     */
    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), KeyEvent.getDeadChar(0, 0) + 36, prefix)
        val prefixText = (prefix[0] as String).intern()
        val labelValue = label
        val flagSeparator = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), 8 - TextUtils.indexOf("", '0'), flagSeparator)
        val flagSeparatorText = (flagSeparator[0] as String).intern()
        val flagValue = flag
        val countSeparator = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), KeyEvent.getDeadChar(0, 0) + 8, countSeparator)
        val result = prefixText + labelValue + flagSeparatorText + flagValue +
            (countSeparator[0] as String).intern() + count + ")"
        val step = memberState + 45
        memberCounter = step % 128
        if (step % 2 == 0) {
            return result
        }
        val zero = 51 / 0
        return result
    }

    /**
     * Holds state shared by all instances: the tables the two decoders read and four counters that
     * are plain vars with no locking.
     */
    private companion object {
        /**
         * This byte table is read by decodeName. A null table changes decodeName's starting value
         * and position.
         */
        private var nameBytes: ByteArray? = byteArrayOf()
        private var nameSeed = 34

        // Counters that steer the obfuscated control flow.
        private var decodeCounter = 0
        private var decodeState = 1
        private var memberCounter = 0
        private var memberState = 1

        /**
         * decodeString passes each entry of this table through a reflectively found Int-to-Int
         * method, and the results become its round keys.
         */
        private var keyTable: IntArray? = intArrayOf()

        // Decodes an encrypted string: the key table is resolved through reflectively loaded
        // methods, then each pair of ints runs through 16 cipher rounds into two char pairs.
        private fun decodeString(data: IntArray, length: Int, out: Array<Any?>) {
            // block carries the two 32-bit halves and the block index through the rounds and into
            // the reflective helpers that receive it.
            val block = CipherBlock()
            val quad = CharArray(4)
            // The output buffer holds two chars per input int. The length argument must not exceed
            // data.size * 2, or the final String(chars, 0, length) throws
            // IndexOutOfBoundsException.
            val chars = CharArray(data.size * 2)
            // The first pass maps every keyTable entry through the cached helper. The resulting
            // table then supplies only its size, which matches keyTable's length.
            var table = keyTable
            if (table != null) {
                val step = decodeState + 65
                decodeCounter = step % 128
                val size = table.size
                val resolved = IntArray(size)
                var index = 0
                while (index < size) {
                    val entry = table[index]
                    val value: Int
                    try {
                        val args = arrayOf<Any?>(entry)
                        val cache = ReflectionCache.methodCache
                        // The Method is memoized in ReflectionCache.methodCache under a fixed key,
                        // so the class load and name decoding run only when the cache has no
                        // entry.
                        var method: Any? = cache.get(556071934)
                        if (method == null) {
                            val fraction = TypedValue.complexToFloat(0)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            // The class arguments are constants shifted by sign tests on platform
                            // values, and each sign test yields -1, 0 or 1.
                            val owner = ReflectionCache.loadClass(
                                1995 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                28 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                (TextUtils.indexOf("", "", 0, 0) + 51863).toChar(),
                            ) as Class<*>
                            val nameIndex: Byte = 1
                            val nameOffset = (nameIndex - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // decodeName writes the method name into name[0]. With seed 1 and
                            // width 0, its size is 1 - 0*4 = 1, so the name is a single byte.
                            decodeName(nameIndex, nameOffset.toInt(), nameOffset, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(556071934, method)
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps a helper's failure in InvocationTargetException.
                        // Rethrowing the cause surfaces the helper's own exception, or the
                        // original throwable when there is no cause.
                        throw e.cause ?: e
                    }
                    resolved[index] = value
                    index++
                    val nextStep = decodeCounter + 45
                    decodeState = nextStep % 128
                }
                table = resolved
            }
            val size = table!!.size
            val roundKeys = IntArray(size)
            // The second pass over keyTable produces the values that become roundKeys. The branch
            // taken for each entry follows the parity of the shared decode counter.
            var source = keyTable
            if (source != null) {
                val step = decodeCounter + 85
                decodeState = step % 128
                val sourceSize = source.size
                val expanded = IntArray(sourceSize)
                var index = 0
                while (index < sourceSize) {
                    val branchStep = decodeCounter + 125
                    decodeState = branchStep % 128
                    if (branchStep % 2 == 0) {
                        val entry = source[index]
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(entry)
                            val cache = ReflectionCache.methodCache
                            var method: Any? = cache.get(556071934)
                            if (method == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val owner = ReflectionCache.loadClass(
                                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1995,
                                    26 - TextUtils.lastIndexOf("", '0'),
                                    (51863 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                                ) as Class<*>
                                val nameIndex: Byte = 1
                                val nameOffset = (nameIndex - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameIndex, nameOffset.toInt(), nameOffset, name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(556071934, method)
                            }
                            value = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        expanded[index] = value
                        index = index shr 1
                    } else {
                        val entry = source[index]
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(entry)
                            val cache = ReflectionCache.methodCache
                            var method: Any? = cache.get(556071934)
                            if (method == null) {
                                val first = View.MeasureSpec.getSize(0) + 1995
                                val second = 27 - TextUtils.indexOf("", "")
                                val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val owner = ReflectionCache.loadClass(
                                    first,
                                    second,
                                    ((if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 51862).toChar(),
                                ) as Class<*>
                                val nameIndex: Byte = 1
                                val nameOffset = (nameIndex - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameIndex, nameOffset.toInt(), nameOffset, name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(556071934, method)
                            }
                            value = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        expanded[index] = value
                        index++
                    }
                }
                source = expanded
            }
            // roundKeys must hold at least 18 entries. The rounds use indices 0 to 15, and the
            // final whitening uses 16 and 17.
            System.arraycopy(source, 0, roundKeys, 0, size)
            block.index = 0
            // Each iteration consumes two ints from data and yields four chars. block.index is the
            // cursor, but this function only ever sets it to 0; the helper called at the end of
            // each iteration is what receives block.
            while (true) {
                var position = block.index
                if (position >= data.size) {
                    out[0] = String(chars, 0, length)
                    return
                }
                // Each int is split into its high and low 16 bits as chars. For example,
                // 0x00410042 gives 0x0041 and 0x0042.
                val word = data[position]
                val first = (word shr 16).toChar()
                quad[0] = first
                val second = word.toChar()
                quad[1] = second
                val third = (data[position + 1] shr 16).toChar()
                quad[2] = third
                // Reading data[position + 1] requires an even number of ints from the cursor
                // onward, because an odd trailing int would index past the end.
                position++
                val fourth = data[position].toChar()
                quad[3] = fourth
                // Reassembling first<<16 + second gives back the bits of data[position], and right
                // is rebuilt the same way from the next int.
                block.left = (first.code shl 16) + second.code
                block.right = (third.code shl 16) + fourth.code
                CipherBlock.applyKey(roundKeys)
                // Sixteen Feistel-style rounds run here. Left is xored with the round key and
                // mixed by roundFunction, a reflective helper combines the mixed value with block
                // into a new value, and the halves then shift so that value becomes right.
                for (round in 0 until 16) {
                    block.left = block.left xor roundKeys[round]
                    val mixed = CipherBlock.roundFunction(block.left)
                    val value: Int
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = block
                        args[2] = block
                        args[1] = mixed
                        args[0] = block
                        val cache = ReflectionCache.methodCache
                        var method: Any? = cache.get(1314769320)
                        if (method == null) {
                            val classIndex = 2105 - (Process.myTid() shr 22)
                            val classWidth = 38 - TextUtils.indexOf("", '0', 0, 0)
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.loadClass(
                                classIndex,
                                classWidth,
                                ((if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 1).toChar(),
                            ) as Class<*>
                            val nameIndex: Byte = 0
                            val nameOffset: Byte = nameIndex
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameIndex, nameOffset.toInt(), nameOffset, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                            )
                            cache.put(1314769320, method)
                        }
                        value = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block.left = block.right
                    block.right = value
                }
                val left = block.left
                val right = block.right
                // Output whitening: the last left, xored with key 16, becomes right, and the last
                // right, xored with key 17, becomes left.
                val outRight = left xor roundKeys[16]
                block.right = outRight
                val outLeft = right xor roundKeys[17]
                block.left = outLeft
                // ushr splits each half into two 16-bit chars without carrying the sign bit into
                // the high char.
                quad[0] = (outLeft ushr 16).toChar()
                quad[1] = outLeft.toChar()
                quad[2] = (outRight ushr 16).toChar()
                quad[3] = outRight.toChar()
                CipherBlock.applyKey(roundKeys)
                val offset = block.index
                // The four chars are written starting at block.index * 2, into the buffer that
                // becomes the result once the cursor passes data.size.
                chars[offset * 2] = quad[0]
                chars[offset * 2 + 1] = quad[1]
                chars[offset * 2 + 2] = quad[2]
                chars[offset * 2 + 3] = quad[3]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = block
                    args[0] = block
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache.get(-686089221)
                    if (method == null) {
                        val classIndex = 58 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (ReflectionCache.loadClass(
                            classIndex,
                            45 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                            (12586 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(-686089221, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a reflective method name from the byte table.
        private fun decodeName(seed: Byte, offset: Int, width: Byte, out: Array<Any?>) {
            // Produces size = 1 - width*4 bytes. The first byte is seed + 107, and each later byte
            // subtracts the next nameBytes entry, read from offset*2 + 4 onward. With width 0 only
            // one byte is made, and the table is never read.
            var value = seed + 107
            var position = offset * 2 + 4
            val size = 1 - width * 4
            val source = nameBytes
            val bytes = ByteArray(size)
            var index: Int
            // A null table shifts the start position and rebases the value to size minus it. When
            // size is 1, the loop returns before it would dereference the table.
            if (source == null) {
                position++
                value = -value + size
                index = 0
            } else {
                index = 0
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == size) {
                    // The deprecated java.lang.String(bytes, hibyte) constructor with hibyte 0
                    // turns each byte into a char with a zero high byte.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val delta = source!![position]
                position++
                value = -delta + value
                index = next
            }
        }
    }

    /**
     * Singleton holding the character table, the key and the branch switches for decode. Every
     * field is a val, so decode reads fixed settings on every call.
     */
    private object SettingText {
        private val nameBytes: ByteArray? = byteArrayOf()
        private val decodeChars = true
        /**
         * decode tests decodeBytes first, then decodeChars, and the first matching branch returns.
         */
        private val decodeBytes = true
        private val charTable: CharArray? = charArrayOf()
        /**
         * This key is passed through a reflective Int-to-Int helper, and the result is the mask
         * subtracted from every looked-up char.
         */
        private val tableKey = 1717532538

        // Decodes an obfuscated string against the shared character table; the table entries,
        // the key and the index step are resolved through reflectively loaded helpers.
        fun decode(codes: IntArray?, chars: String?, offset: Int, bytes: String?): String {
            // All inputs are nullable. Each branch dereferences only its own input with !!, so
            // callers must supply the input that matches the active branch.
            val byteData = bytes?.toByteArray(charset(""))
            val charData = chars?.toCharArray()
            val state = DecodeState()
            var table = charTable
            // charTable entries are mapped one by one through a cached reflective Int-to-Char
            // helper, and the mapped copy is the table indexed below.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (i in 0 until length) {
                    val args = arrayOf<Any?>(table[i].code)
                    try {
                        // ReflectionCache.methods memoizes each helper under a fixed key, so the
                        // class load and the methodName call happen only when that key is missing.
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
            // The byte branch walks the input in reverse, so for length 3, result[0] comes from
            // byteData[2]. Each byte plus offset indexes the table, and mask is then subtracted
            // from the char found there.
            if (decodeBytes) {
                state.length = byteData!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    val index = state.index
                    // The loop body never increments state.index itself. Only the reflective
                    // helper, which receives state twice, can move the loop forward.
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
            // The code branch mirrors the byte branch, but it subtracts offset from each code
            // before indexing and advances its own position.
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
            // The char branch uses the same reverse walk, indexing the table with each char's code
            // minus offset, and advances state only through the shared helper.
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
            // Builds length = count*2 + 1 bytes, starting from seed*2 + 114. Each later byte adds
            // the next nameBytes entry, read from position 3 - step*4 + 1 onward. With count 0
            // only the first byte is written, so the table is never read.
            val length = count * 2 + 1
            var current = seed * 2 + 114
            var position = 3 - step * 4
            val source = nameBytes
            val result = ByteArray(length)
            var index = -1
            val last = length - 1
            // A null table replaces the starting value with position + last. That table is not
            // read when count is 0, because the loop returns after the first byte.
            if (source == null) {
                current = position + last
                index = -1
            }
            while (true) {
                index++
                position++
                result[index] = current.toByte()
                if (index == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the name's length equals
                    // the byte count.
                    return String(result, Charsets.ISO_8859_1)
                }
                current += source!![position]
            }
        }
    }

}
