/*
 * Holds one session report as sixteen optional values and renders it two ways: toString joins each
 * field with a label, and toMap keys each field by a label. toMap turns nested parts into maps
 * through their own toMap, the items through toMapList and enabled into a plain Boolean. Every
 * label is rebuilt on each call by one of the two companion decoders, decodeChars or decodeBlocks,
 * and interned. Both decoders call static methods found by reflection, cached by int key in
 * ClassResolver.methodCache through invokeCached. Both also advance the shared flowIndex/flowStep
 * counters, whose parity picks branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

// The piece CaptureConfig.3: a session report of sixteen values (DefaultSessionReporter builds a
// CaptureReport of the same sixteen, in this order), a class other than CaptureConfig.
data class CaptureReport(

    var firstText: String? = null,

    var secondText: String? = null,

    var thirdText: String? = null,

    var fourthText: String? = null,
    var firstNumber: Double? = null,
    var secondNumber: Double? = null,
    var details: CaptureDetails? = null,
    var faceTecActivity: FaceTecActivity? = null,
    var settings: ElapsedTime? = null,
    var options: CaptureOptions? = null,
    var enabled: Boolean? = null,
    var metadata: CaptureMetadata? = null,
    var attributes: CaptureContext? = null,
    var properties: CaptureProperties? = null,
    var items: List<CaptureItem>? = null,
    var extras: CaptureExtras? = null
) {
    /**
     * Treats null as false, so toMap always gets a Boolean, while toString prints the raw field,
     * which can be null.
     */
    private fun isEnabled(): Boolean {
        return enabled == true
    }

    /**
     * Labels are decoded afresh on every call, and the result runs label, field, label, field in
     * declaration order, closed by ")". The platform calls in the arguments reduce to constants on
     * a device: getKeyRepeatTimeout() shr 16 is 0 for any timeout under 65536 ms, so the first
     * label keeps 18 chars.
     */
    override fun toString(): String {
        val s = decodeBlocks(intArrayOf(), 18 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).intern()
        val s1 = decodeBlocks(intArrayOf(), 9 - ExpandableListView.getPackedPositionGroup(0L)).intern()
        // Color.rgb(0, 0, 0) is -16777216, so the offset is -1554427872 + 16777216 = -1537650656;
        // decodeChars adds 1537650715 to it, so the backward read starts at 59 + length - 2.
        val s3 = decodeChars(
            -65 - TextUtils.lastIndexOf("", '0'),
            -1554427872 - Color.rgb(0, 0, 0),
            (ViewConfiguration.getTouchSlop() shr 8) + 1015906142,
            (View.combineMeasuredStates(0, 0) + 101).toByte(),
            View.MeasureSpec.getSize(0).toShort()
        ).intern()
        val s4 = decodeBlocks(intArrayOf(), 7 - View.getDefaultSize(0, 0)).intern()
        // A positive AudioTrack.getMaxVolume() makes floatSign 1, so start is -60; a positive
        // scroll friction makes the shift floatSign - 1 = 0.
        val s6 = decodeChars(
            floatSign(AudioTrack.getMaxVolume()) - 61,
            TextUtils.getTrimmedLength("") - 1537650642,
            View.combineMeasuredStates(0, 0) + 1015906142,
            (-43 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toByte(),
            (floatSign(ViewConfiguration.getScrollFriction()) - 1).toShort()
        ).intern()
        // getModifierMetaStateMask() narrowed to a byte keeps only its low 8 bits; the offset is 0
        // - 1537650624, so the read starts at 91 + length - 2, and the shift -16777216 -
        // Color.rgb(0, 0, 0) is 0.
        val s9 = decodeChars(
            KeyEvent.getModifierMetaStateMask().toByte() - 61,
            Color.alpha(0) - 1537650624,
            1015906141 - TextUtils.lastIndexOf("", '0'),
            (-24 - View.MeasureSpec.makeMeasureSpec(0, 0)).toByte(),
            (-16777216 - Color.rgb(0, 0, 0)).toShort()
        ).intern()
        // complexToFraction(0, 0f, 0f) is 0, so floatSign gives 0 and 13 chars are kept.
        val s11 = decodeBlocks(intArrayOf(), 13 - floatSign(TypedValue.complexToFraction(0, 0.0f, 0.0f))).intern()
        // getMirror('0') returns '0' (code 48) because a digit has no mirror, so the offset is
        // -1537650608 and the read starts at 107 + length - 2; a packed child position has its
        // sign bit set, so compareTo gives -1 and the seed is 1015906142.
        val s14 = decodeChars(
            -71 - View.combineMeasuredStates(0, 0),
            -1537650560 - AndroidCharacter.getMirror('0').code,
            ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 1015906143,
            (TextUtils.indexOf("", "", 0) + 95).toByte(),
            (KeyEvent.getModifierMetaStateMask().toByte() + 1).toShort()
        ).intern()
        // 48 - 42 keeps 6 chars.
        val s16 = decodeBlocks(intArrayOf(), AndroidCharacter.getMirror('0').code - 42).intern()
        // The packed child position is negative, so compareTo gives -1 and 8 chars are kept.
        val s18 = decodeBlocks(intArrayOf(), ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 9).intern()
        // getFadingEdgeLength() shr 16 is 0 for any length below 65536, so 22 chars are kept.
        val s20 = decodeBlocks(intArrayOf(), (ViewConfiguration.getFadingEdgeLength() shr 16) + 22).intern()
        // getThreadPriority(0) + 20 lies in 0..39, so shifting by 6 gives 0 and start is -70;
        // lastIndexOf with an empty range gives -1, so the offset is -1537650601 and the read
        // starts at 114 + length - 2.
        val s23 = decodeChars(
            -70 - ((Process.getThreadPriority(0) + 20) shr 6),
            TextUtils.lastIndexOf("", '0', 0, 0) - 1537650600,
            TextUtils.getOffsetAfter("", 0) + 1015906142,
            (-94 - TextUtils.indexOf("", "")).toByte(),
            Color.green(0).toShort()
        ).intern()
        // lastIndexOf on an empty string is -1, so 14 chars are kept.
        val s25 = decodeBlocks(intArrayOf(), TextUtils.lastIndexOf("", '0', 0) + 15).intern()
        // makeMeasureSpec(0, 0) is 0, so 12 chars are kept.
        val s27 = decodeBlocks(intArrayOf(), View.MeasureSpec.makeMeasureSpec(0, 0) + 12).intern()
        // The packed group position for group 0 is 0, so start is -68, and the offset -1537650593
        // puts the read at 122 + length - 2.
        val s30 = decodeChars(
            -68 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
            -1537650593 - TextUtils.getOffsetBefore("", 0),
            1015906142 - (ViewConfiguration.getPressedStateDuration() shr 16),
            (-27 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toByte(),
            (ViewConfiguration.getLongPressTimeout() shr 16).toShort()
        ).intern()
        // PointF.length(0, 0) is 0, so 11 chars are kept.
        val s32 = decodeBlocks(intArrayOf(), 11 - floatSign(PointF.length(0.0f, 0.0f))).intern()
        // String concatenation prints a null field as "null".
        return s + firstText + s1 + secondText + s3 + thirdText + s4 + fourthText + s6 + firstNumber + s9 +
            secondNumber + s11 + details + s14 + faceTecActivity + s16 + settings + s18 + options + s20 +
            enabled + s23 + metadata + s25 + attributes + s27 + properties + s30 + items + s32 + extras + ")"
    }


    /**
     * Builds the map in field order, which mapOf keeps. A null nested part maps to null, items map
     * to a list that is empty when items is null, and enabled maps to isEnabled().
     */
    fun toMap(): Map<String, Any?> {
        // Offsets cancel as in toString: getOffsetAfter("", 0) is 0, so the first key's offset is
        // exactly -1537650715 and its read starts at length - 2 (length - 1 in table mode). Keys
        // from decodeBlocks keep outLength of two chars per int. The fourthText key has one
        // two-int block and keeps all 4 chars; the settings key keeps 3 of its 4, since window
        // touch slop shr 8 is 0.
        return mapOf(
            decodeChars(
                ImageFormat.getBitsPerPixel(0) - 69,
                TextUtils.getOffsetAfter("", 0) - 1537650715,
                floatSign(AudioTrack.getMaxVolume()) + 1015906213,
                (-2 - Color.red(0)).toByte(),
                View.MeasureSpec.getSize(0).toShort()
            ).intern() to firstText,
            decodeChars(
                -72 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                -1537650707 - Color.alpha(0),
                1015906197 - (ViewConfiguration.getTapTimeout() shr 16),
                (View.combineMeasuredStates(0, 0) + 24).toByte(),
                (ViewConfiguration.getKeyRepeatDelay() shr 16).toShort()
            ).intern() to secondText,
            decodeChars(
                -67 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                Color.blue(0) - 1537650702,
                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 1015906196,
                (-2 - Drawable.resolveOpacity(0, 0)).toByte(),
                (TextUtils.indexOf("", '0', 0) + 1).toShort()
            ).intern() to thirdText,
            decodeBlocks(intArrayOf(1810509560, -736403475), View.MeasureSpec.getMode(0) + 4).intern() to fourthText,
            decodeBlocks(intArrayOf(), Color.alpha(0) + 16).intern() to firstNumber,
            decodeChars(
                (KeyEvent.getMaxKeyCode() shr 16) - 65,
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 1537650691,
                1015906207 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                (24 - View.resolveSizeAndState(0, 0, 0)).toByte(),
                (ViewConfiguration.getTapTimeout() shr 16).toShort()
            ).intern() to secondNumber,
            decodeBlocks(intArrayOf(), (ViewConfiguration.getEdgeSlop() shr 16) + 10).intern() to details?.toMap(),
            decodeChars(
                MotionEvent.axisFromString("") - 73,
                -1537650678 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                Process.getGidForName("") + 1015906204,
                (-4 - TextUtils.getCapsMode("", 0, 0)).toByte(),
                TextUtils.getTrimmedLength("").toShort()
            ).intern() to faceTecActivity?.toMap(),
            decodeBlocks(
                intArrayOf(684732208, -1746976403),
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 3
            ).intern() to settings?.toMap(),
            decodeBlocks(
                intArrayOf(),
                ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) + 4
            ).intern() to options?.toMap(),
            decodeBlocks(intArrayOf(), 18 - TextUtils.lastIndexOf("", '0', 0, 0)).intern() to isEnabled(),
            decodeBlocks(
                intArrayOf(),
                5 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)
            ).intern() to metadata?.toMap(),
            decodeChars(
                -68 - (ViewConfiguration.getTapTimeout() shr 16),
                Color.rgb(0, 0, 0) - 1520873458,
                1015906197 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                (96 - ImageFormat.getBitsPerPixel(0)).toByte(),
                (-1 - ExpandableListView.getPackedPositionChild(0L)).toShort()
            ).intern() to attributes?.toMap(),
            decodeChars(
                Color.alpha(0) - 70,
                Gravity.getAbsoluteGravity(0, 0) - 1537650664,
                SystemClock.elapsedRealtimeNanos().compareTo(0L) + 1015906195,
                (TextUtils.indexOf("", "", 0) + 59).toByte(),
                (-1 - TextUtils.indexOf("", '0')).toShort()
            ).intern() to properties?.toMap(),
            decodeBlocks(intArrayOf(), TextUtils.getOffsetBefore("", 0) + 9).intern() to toMapList(items),
            decodeBlocks(intArrayOf(), Color.red(0) + 8).intern() to extras?.toMap()
        )
    }

    companion object {
        /**
         * After each xor, the narrowing keeps only the low bits of MASK: 0x57 for a byte, 0x5f57
         * for a short and 0x66065f57 for an int.
         */
        private const val MASK = 0x24b86a7566065f57L
        /**
         * Passed to the reflective call that supplies each decoded string's first char.
         */
        private const val CHAR_SEED = -1519067239
        /**
         * (LENGTH_SEED xor MASK).toInt() is 0x66065F18 xor 0x66065F57 = 0x4F = 79, the amount
         * added to a stored length byte or short.
         */
        private const val LENGTH_SEED = 1711693592
        /**
         * (OFFSET_SEED xor MASK).toInt() is 1537650715, which decodeChars adds to the caller's
         * offset; callers pass offsets near -1537650715, so the sum lands on a small table index.
         */
        private const val OFFSET_SEED = 1033957196
        /**
         * NAME_SEED and 0xf is 2 (226 is 0xE2), the seed decodeBlocks gives decodeName.
         */
        private const val NAME_SEED = 226

        /**
         * nameBytes feeds method names, byteTable and shortTable hold char runs, and keyTable
         * holds the round keys for decodeBlocks; shortTable is read only when byteTable is null.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private val shortTable: ShortArray? = null
        private val byteTable: ByteArray? = byteArrayOf()
        private val keyTable: IntArray? = intArrayOf()

        /**
         * Shared parity counters: every step sets one to (other + constant) % 128, so both stay in
         * 0..127; for example, the parity of flowStep + 85 decides table mode in decodeChars.
         */
        private var flowIndex = 0
        private var flowStep = 1

        /**
         * Returns an empty list for null items and otherwise one map per item, in order; toList()
         * hands back a copy, so the local list is not shared with callers.
         */
        private fun toMapList(items: List<CaptureItem>?): List<Map<String, Any?>?> {

            val list = ArrayList<Map<String, Any?>>()
            items?.forEach {
                list.add(it.toMap())
            }

            return list.toList()
        }

        /**
         * Maps a float to -1, 0 or 1; NaN fails both comparisons and yields -1. This lets
         * float-valued platform calls feed the integer arithmetic, e.g. a positive
         * AudioTrack.getMaxVolume() gives 1.
         */
        private fun floatSign(value: Float): Int {
            return if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1
        }

        // Looks up a reflected static method once, caches it and invokes it.
        private fun invokeCached(key: Int, vararg args: Any?, resolve: () -> Method): Any? {
            // Resolves the Method only on a cache miss, so each key's lookup runs once; a key must
            // always stand for the same method, because a cached entry is reused whatever resolve
            // would return.
            try {
                val cache = ClassResolver.methodCache
                var method = cache[key]
                if (method == null) {
                    method = resolve()
                    cache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Reflection wraps the callee's exception; rethrowing the cause surfaces the
                // original one, and e itself is rethrown when there is no cause.
                throw e.cause ?: e
            }
        }

        // Decodes an obfuscated string stored as a char run in the shared tables.
        private fun decodeChars(start: Int, offset: Int, seed: Int, xorKey: Byte, shift: Short): String {
            // The result has length chars. The first comes through a reflective call given state,
            // seed and CHAR_SEED. Each later char is the previous one plus ((stored value xor
            // MASK) + shift) xor xorKey, read backwards from state.index. A length of 0 or less
            // gives an empty string.
            val state = CharDecodeState()
            val builder = StringBuilder()
            // The length comes from a reflective call on start and LENGTH_SEED; the table branch
            // below can replace it only when that call returns -1.
            var length = invokeCached(-1088808784, start, LENGTH_SEED) {
                val type = ClassResolver.loadClass(
                    1152 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                    (ViewConfiguration.getEdgeSlop() shr 16) + 62,
                    (15669 - ExpandableListView.getPackedPositionType(0L)).toChar()
                ) as Class<*>
                val first = nameBytes!![0]
                type.getMethod(
                    decodeName(5, (first - 1).toByte().toShort(), first.toShort()),
                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                )
            } as Int
            var tableMode = false
            // Table mode is taken only when the length is -1 and flowStep + 85 is even.
            if (length == -1) {
                val step = flowStep + 85
                flowIndex = step % 128
                tableMode = step % 2 == 0
            }
            if (tableMode) {
                var table = byteTable
                if (table != null) {
                    // Each byte goes through the reflective call into a new array; table is local,
                    // so byteTable itself is not changed.
                    val size = table.size
                    val decoded = ByteArray(size)
                    val step = flowStep + 15
                    flowIndex = step % 128
                    for (index in 0 until size) {
                        val raw = table[index]
                        decoded[index] = invokeCached(-420608873, raw.toInt()) {
                            val type = ClassResolver.loadClass(
                                2838 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 27,
                                (TextUtils.indexOf("", '0') + 12530).toChar()
                            ) as Class<*>
                            val first = nameBytes!![0]
                            type.getMethod(
                                decodeName(first.toInt(), (first - 1).toByte().toShort(), first.toShort()),
                                Int::class.javaPrimitiveType
                            )
                        } as Byte
                    }
                    table = decoded
                }
                // table is null only when byteTable is null; the length then comes from shortTable
                // at offset + 1537650715, with the stored short xored with 0x5f57 and 79 added,
                // narrowed to a short.
                if (table == null) {
                    length = ((shortTable!![offset + (OFFSET_SEED.toLong() xor MASK).toInt()].toLong() xor MASK)
                        .toInt().toShort() + (LENGTH_SEED.toLong() xor MASK).toInt()).toShort().toInt()
                } else {
                    // Otherwise a reflective call maps offset to a position in the original
                    // byteTable. The byte there, xored with 0x57, plus 79 and narrowed to a byte,
                    // is the length; e.g. a byte that xors to 10 gives 89.
                    val source = byteTable
                    val position = invokeCached(-1088808784, offset, OFFSET_SEED) {
                        val type = ClassResolver.loadClass(
                            View.resolveSize(0, 0) + 1151,
                            floatSign(AudioTrack.getMinVolume()) + 62,
                            (15669 - Color.argb(0, 0, 0, 0)).toChar()
                        ) as Class<*>
                        val first = nameBytes!![0]
                        type.getMethod(
                            decodeName(5, (first - 1).toByte().toShort(), first.toShort()),
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                    } as Int
                    length = ((source!![position].toLong() xor MASK).toInt().toByte() +
                        (LENGTH_SEED.toLong() xor MASK).toInt()).toByte().toInt()
                }
            }
            if (length > 0) {
                // The backward read starts at offset + length - 2 + 1537650715, one further in
                // table mode; e.g. offset -1537650656 and length 10 give index 67.
                val end = offset + length - 2 + (OFFSET_SEED.toLong() xor MASK).toInt()
                val extra: Int
                if (tableMode) {
                    val step = flowIndex + 109
                    flowStep = step % 128
                    extra = 1
                } else {
                    extra = 0
                }
                state.index = end + extra
                // The returned value is cast to StringBuilder, and state.current is appended to it
                // right after, so the first char is whatever this call leaves in state.
                val target = invokeCached(-773666553, state, seed, CHAR_SEED, builder) {
                    val type = ClassResolver.loadClass(
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2917,
                        29 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        (TextUtils.indexOf("", '0', 0, 0) + 31084).toChar()
                    ) as Class<*>
                    val first = nameBytes!![0]
                    val second = (first + 1).toByte()
                    type.getMethod(
                        decodeName(second.toInt(), (-second).toByte().toShort(), first.toShort()),
                        Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java
                    )
                }
                (target as StringBuilder).append(state.current)
                state.previous = state.current
                // The xored copy decides only whether table is null, which sets the mode; the loop
                // below reads byteTable directly and applies the xor itself.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val step = flowIndex + 113
                        flowStep = step % 128
                        decoded[index] = (table[index].toLong() xor MASK).toInt().toByte()
                    }
                    table = decoded
                }
                val byteMode: Boolean
                if (table != null) {
                    val step = flowIndex + 81
                    flowStep = step % 128
                    byteMode = true
                } else {
                    byteMode = false
                }
                var count = 1
                // state.count is the number of chars appended so far, starting at 1 for the first;
                // the loop stops at length, so exactly length chars result.
                while (true) {
                    state.count = count
                    if (state.count >= length) {
                        break
                    }
                    val step = flowStep + 69
                    flowIndex = step % 128
                    if (byteMode) {
                        // The post-decrement reads the run from higher indices downward. Worked:
                        // previous 'a' (97), value 5, shift 0 and xorKey 2 give 97 + (5 xor 2) =
                        // 104; a negative xorKey is sign-extended before the xor.
                        val value = (byteTable!![state.index--].toLong() xor MASK).toInt().toByte()
                        state.current =
                            (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        // Same step over 16-bit entries: the stored short is xored with 0x5f57 and
                        // the shift is added before narrowing back to a short.
                        val value = (shortTable!![state.index--].toLong() xor MASK).toInt().toShort()
                        state.current =
                            (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    count = state.count + 1
                }
            }
            return builder.toString()
        }

        // Decodes an obfuscated string stored as 32-bit blocks with a 16-round block cipher.
        private fun decodeBlocks(blocks: IntArray, outLength: Int): String {
            // Reads blocks two ints at a time; each pair splits into four 16-bit halves that form
            // the left and right words. Sixteen rounds with reversed keys and two final keys give
            // four output chars per pair. The string is the first outLength of the 2 * blocks.size
            // chars, so outLength must not exceed that.
            val state = BlockDecodeState()
            val chars = CharArray(4)
            val out = CharArray(blocks.size * 2)
            // Each keyTable entry goes through a reflective call into a new array; keyTable itself
            // keeps its stored values.
            var keys = keyTable
            if (keys != null) {
                val step = flowStep + 39
                flowIndex = step % 128
                val size = keys.size
                val decoded = IntArray(size)
                var index = if (step % 2 != 0) 1 else 0
                while (index < size) {
                    val innerStep = flowStep + 67
                    flowIndex = innerStep % 128
                    if (innerStep % 2 != 0) {
                        val raw = keys[index]
                        decoded[index] = invokeCached(556071934, raw) {
                            val type = ClassResolver.loadClass(
                                Color.green(0) + 1995,
                                ((Process.getThreadPriority(0) + 20) shr 6) + 27,
                                (TextUtils.indexOf("", '0', 0, 0) + 51864).toChar()
                            ) as Class<*>
                            val first = (NAME_SEED and 0xf).toByte()
                            val second = nameBytes!![0]
                            type.getMethod(
                                decodeName(first.toInt(), (first - 3).toByte().toShort(), second.toShort()),
                                Int::class.javaPrimitiveType
                            )
                        } as Int
                        index = index shl 0
                    } else {
                        val raw = keys[index]
                        decoded[index] = invokeCached(556071934, raw) {
                            val type = ClassResolver.loadClass(
                                1995 - TextUtils.indexOf("", ""),
                                Process.getGidForName("") + 28,
                                (51863 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                            ) as Class<*>
                            val first = (NAME_SEED and 0xf).toByte()
                            val second = nameBytes!![0]
                            type.getMethod(
                                decodeName(first.toInt(), (first - 3).toByte().toShort(), second.toShort()),
                                Int::class.javaPrimitiveType
                            )
                        } as Int
                        index++
                    }
                }
                keys = decoded
            }
            // keys is used here only for its size; the round keys in keyCopy are transformed again
            // from keyTable below. Any non-empty input reads keyCopy[17], so at least 18 keys are
            // needed.
            val length = keys!!.size
            val keyCopy = IntArray(length)
            var source = keyTable
            if (source != null) {
                val step = flowStep + 11
                flowIndex = step % 128
                val size = source.size
                val decoded = IntArray(size)
                for (index in 0 until size) {
                    val raw = source[index]
                    decoded[index] = invokeCached(556071934, raw) {
                        val type = ClassResolver.loadClass(
                            SystemClock.elapsedRealtimeNanos().compareTo(0L) + 1994,
                            View.combineMeasuredStates(0, 0) + 27,
                            ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 51863).toChar()
                        ) as Class<*>
                        val first = (NAME_SEED and 0xf).toByte()
                        val second = nameBytes!![0]
                        type.getMethod(
                            decodeName(first.toInt(), (first - 3).toByte().toShort(), second.toShort()),
                            Int::class.javaPrimitiveType
                        )
                    } as Int
                }
                source = decoded
            }
            // keyCopy is a private copy, so the in-place reversals below never touch keyTable.
            System.arraycopy(source, 0, keyCopy, 0, length)
            state.position = 0
            while (true) {
                var position = state.position
                // Only the last reflective call in the loop moves state.position; once it reaches
                // blocks.size, the collected chars are returned.
                if (position >= blocks.size) {
                    return String(out, 0, outLength)
                }
                val block = blocks[position]
                chars[0] = (block shr 16).toChar()
                chars[1] = block.toChar()
                // Each pair reads blocks[position + 1], so blocks must have an even size.
                chars[2] = (blocks[position + 1] shr 16).toChar()
                position++
                chars[3] = blocks[position].toChar()
                state.left = (chars[0].code shl 16) + chars[1].code
                state.right = (chars[2].code shl 16) + chars[3].code
                // Reversing the keys before the rounds runs the schedule from its end; the second
                // reversal below restores the order for the next pair.
                BlockDecodeState.reverseKeys(keyCopy)
                for (round in 0 until 16) {
                    val step = flowIndex + 111
                    flowStep = step % 128
                    // One round: xor the left word with this round's key, mix it through
                    // roundValue and the reflective call, then the old right becomes the left and
                    // the result the new right.
                    state.left = state.left xor keyCopy[round]
                    val mixed = BlockDecodeState.roundValue(state.left)
                    val result = invokeCached(1314769320, state, mixed, state, state) {
                        val uptime = SystemClock.uptimeMillis()
                        val cpuTime = Process.getElapsedCpuTime()
                        val distance = PointF.length(0.0f, 0.0f)
                        val type = ClassResolver.loadClass(
                            2106 - uptime.compareTo(0L),
                            cpuTime.compareTo(0L) + 38,
                            floatSign(distance).toChar()
                        ) as Class<*>
                        val first: Byte = 3
                        val second = nameBytes!![0]
                        type.getMethod(
                            decodeName(first.toInt(), (first - 4).toByte().toShort(), second.toShort()),
                            Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                    } as Int
                    state.left = state.right
                    state.right = result
                }
                val left = state.left
                val right = state.right
                // After 16 rounds, the words swap roles and take the last two keys: right = left
                // xor keyCopy[16], left = right xor keyCopy[17].
                val newRight = left xor keyCopy[16]
                state.right = newRight
                val newLeft = right xor keyCopy[17]
                state.left = newLeft
                // ushr keeps the high half as unsigned 16 bits; each word yields two chars, high
                // half first.
                chars[0] = (newLeft ushr 16).toChar()
                chars[1] = newLeft.toChar()
                chars[2] = (newRight ushr 16).toChar()
                chars[3] = newRight.toChar()
                BlockDecodeState.reverseKeys(keyCopy)
                val current = state.position
                // Writes four chars from position * 2, lining up with the two ints just read; e.g.
                // position 2 fills out[4] through out[7].
                out[current * 2] = chars[0]
                out[current * 2 + 1] = chars[1]
                out[current * 2 + 2] = chars[2]
                out[current * 2 + 3] = chars[3]
                // The next pair's position comes from this call's update of state.position.
                invokeCached(-686089221, state, state) {
                    (ClassResolver.loadClass(
                        SystemClock.elapsedRealtime().compareTo(0L) + 57,
                        46 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                        (12587 - Drawable.resolveOpacity(0, 0)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }
            }
        }

        // Decodes the name of a reflected method from the name table.
        private fun decodeName(seed: Int, start: Short, size: Short): String {
            // Builds 1 - 2 * size bytes, so size must be 0 or negative: 0 gives one byte, -2 five.
            // The first byte is 110 - seed, and each later byte adds the next nameBytes entry.
            // index starts at start + 4 and moves before each read, so the first entry read is at
            // start + 5. Bytes are read as ISO-8859-1, one char each.
            val bytes = nameBytes
            val length = 1 - size * 2
            var index = start + 4
            var value = 110 - seed
            val result = ByteArray(length)
            val last = length - 1
            var position: Int
            // With no table, the first byte also includes start + 4.
            if (bytes == null) {
                value += index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                index++
                result[position] = value.toByte()
                val next = position + 1
                // The check comes after the write, so the last byte is stored before returning,
                // and the table is read only between bytes.
                if (position == last) {
                    return String(result, Charsets.ISO_8859_1)
                }
                value += bytes!![index]
                position = next
            }
        }
    }
}
