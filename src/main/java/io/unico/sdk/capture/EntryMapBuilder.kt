/*
 * Builds a seven-entry string map from one caller argument, an entry provider, two constructor
 * strings and the app package name. Every key and two of the values are produced at run time by
 * the companion's decoding routines, not written as literals. The companion init first fills the
 * name table and keys, then decodes eight strings into its lateinit fields; toMap makes its own
 * decode calls each time it runs. decodeString and decodeChars resolve helper methods through
 * ReflectionCache and keep the found Method objects in its methodCache. Both also read and rewrite
 * shared counters in the companion, so the result of a later call can depend on which calls ran
 * before it.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import kotlin.Pair

import java.lang.reflect.Method

import kotlin.collections.mapOf

/**
 * Holds the context, the entry provider and two caller strings. Instances keep no other state,
 * because every counter, key and table lives in the companion and is shared by all instances.
 */
class EntryMapBuilder(
    private val context: Context,
    private val source: EntryProvider,
    private val primaryValue: String,
    private val secondaryValue: String
) {

    /**
     * Returns a map from decoded names to values: the argument, the provider's entry, a decoded
     * constant, primaryValue, secondaryValue, a decoded extra value and context.packageName.
     */
    fun toMap(value: String? = ""): Map<String, String> {
        // callSeed becomes (callParity + 91) mod 128, so with callParity at 0 it becomes 91. The
        // null branch below reads callSeed.
        val parity = callParity + 91
        callSeed = parity % 128
        // Seven slots, one per entry. Each slot is set below before requireNoNulls checks them.
        val pairs = arrayOfNulls<Pair<String, String>>(7)
        // A single-slot output array reused by every decode call. Each call overwrites out[0], so
        // its String must be read before the next call.
        val out = arrayOfNulls<Any>(1)
        // Each argument combines a constant with a platform query. The decoded text depends on all
        // five values, so changing any expression changes the key produced.
        decodeString(
            -48 - (KeyEvent.getMaxKeyCode() shr 16),
            KeyEvent.normalizeMetaState(0) - 1193259116,
            SystemClock.currentThreadTimeMillis().compareTo(-1L) - 890928631,
            (SystemClock.elapsedRealtimeNanos().compareTo(0L) - 116).toByte(),
            (16 - (ViewConfiguration.getTapTimeout() shr 16)).toShort(),
            out
        )
        // intern returns the pooled canonical instance, so equal names built in separate calls
        // share one String object.
        val argumentName = (out[0] as String).intern()
        // A null argument still yields an entry, with an empty value, and also advances callParity
        // from callSeed. For example, 91 + 105 = 196 gives 68. A non-null value leaves the
        // counters as set above.
        val argumentValue = if (value != null) {
            value
        } else {
            val step = callSeed + 105
            callParity = step % 128
            ""
        }
        pairs[0] = Pair(argumentName, argumentValue)
        // The provider supplies a ready-made pair. If its key equals another entry's key, mapOf
        // keeps the later value, so the map can hold fewer than seven entries.
        pairs[1] = source.entry()
        decodeString(
            ViewConfiguration.getScrollFriction().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } - 49,
            (KeyEvent.getMaxKeyCode() shr 16) - 1193259109,
            (ViewConfiguration.getKeyRepeatDelay() shr 16) - 890928615,
            (View.MeasureSpec.makeMeasureSpec(0, 0) - 81).toByte(),
            (android.os.Process.getElapsedCpuTime().compareTo(0L) + 23).toShort(),
            out
        )
        val constantName = (out[0] as String).intern()
        // The constant's value comes from the character routine rather than decodeString. The true
        // flag asks for the characters to be reversed after the rotation.
        decodeChars(
            TypedValue.complexToFraction(0, 0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 7,
            View.resolveSize(0, 0) + 114,
            3 - TextUtils.getOffsetAfter("", 0),
            "",
            true,
            out
        )
        pairs[2] = Pair(constantName, (out[0] as String).intern())
        decodeString(
            -48 - ExpandableListView.getPackedPositionGroup(0L),
            (ViewConfiguration.getEdgeSlop() shr 16) - 1193259101,
            -890928616 - TextUtils.indexOf("", '0', 0, 0),
            (-43 - (ViewConfiguration.getLongPressTimeout() shr 16)).toByte(),
            (40 - TextUtils.getOffsetBefore("", 0)).toShort(),
            out
        )
        // Key for primaryValue. The constructor value is stored unchanged.
        pairs[3] = Pair((out[0] as String).intern(), primaryValue)
        decodeString(
            -48 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            (ViewConfiguration.getScrollBarSize() shr 8) - 1193259089,
            KeyEvent.getDeadChar(0, 0) - 890928615,
            ((ViewConfiguration.getScrollDefaultDelay() shr 16) - 13).toByte(),
            (118 - CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 }).toShort(),
            out
        )
        pairs[4] = Pair((out[0] as String).intern(), secondaryValue)
        decodeChars(
            ExpandableListView.getPackedPositionType(0L) + 12,
            143 - (ViewConfiguration.getPressedStateDuration() shr 16),
            CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 } + 8,
            "",
            false,
            out
        )
        // Name and value of the extra entry come from two separate decodeChars calls, so extraName
        // must be captured before the second call overwrites out[0].
        val extraName = (out[0] as String).intern()
        decodeChars(
            ExpandableListView.getPackedPositionGroup(0L) + 16,
            ExpandableListView.getPackedPositionChild(0L) + 145,
            TextUtils.indexOf("", '0', 0) + 17,
            "",
            false,
            out
        )
        pairs[5] = Pair(extraName, (out[0] as String).intern())
        decodeChars(
            9 - SystemClock.uptimeMillis().compareTo(0L),
            (ViewConfiguration.getTouchSlop() shr 8) + 137,
            7 - (ViewConfiguration.getLongPressTimeout() shr 16),
            "",
            true,
            out
        )
        // The package name is read from the context supplied at construction, on every call.
        pairs[6] = Pair((out[0] as String).intern(), context.packageName)
        // mapOf keeps insertion order and, for a repeated key, the last value. requireNoNulls
        // would throw IllegalArgumentException for a null slot, but all seven slots are assigned
        // above.
        return mapOf(*pairs.requireNoNulls())
    }

    /**
     * State shared by all instances: tables, keys and counters, plus the decoded strings held in
     * lateinit fields.
     */
    companion object {
        /**
         * Applied by XOR to table entries and keys. After the XOR, toInt keeps the low 32 bits of
         * the result, and a further toByte or toShort keeps only the low 8 or 16 bits.
         */
        private const val XOR_MASK = 0x24b86a7566065f57L

        /**
         * Byte table that decodeName subtracts from a running value, one entry per extra
         * character. Set by initNameTable.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * indexKey, lengthKey, decodeKey and charKey are set only by initKeys. Each is passed to a
         * helper method or XORed with the mask before use.
         */
        private var indexKey = 0
        /**
         * Source table for decodeString. Its entries are read backwards from a computed start
         * index and XORed with the mask.
         */
        private var encodedBytes: ByteArray? = null
        private var decodeKey = 0
        private var encodedShorts: ShortArray? = null
        private var charKey = 0
        private var lengthKey = 0
        /**
         * Four shared counters kept in 0..127 by mod 128. Each update adds a constant to the other
         * counter of its pair, and the decode routines branch on whether that sum is even.
         */
        private var stepParity = 0
        private var stepSeed = 0
        private var callParity = 0
        private var callSeed = 0

        /**
         * Each of these is set once by the companion init below, in the order it lists them.
         */
        lateinit var argumentKey: String
        lateinit var packageKey: String
        lateinit var secondaryKey: String
        lateinit var primaryKey: String
        lateinit var constantKey: String
        lateinit var extraKey: String
        lateinit var extraValue: String
        lateinit var constantValue: String

        /**
         * Runs once, when the companion is first used. This is before toMap can read the counters
         * or tables.
         */
        init {
            // The name table must exist before any decode call, because each reflective lookup
            // builds its method name through decodeName. The keys come next because decodeString
            // reads lengthKey, indexKey and encodedBytes.
            initNameTable()
            // The counters start at 0 and 1. With stepSeed at 1, the first decodeChars call
            // computes 1 + 43 = 44, which is even, so it takes its decoding branch.
            stepParity = 0
            stepSeed = 1
            callParity = 0
            callSeed = 1
            initKeys()
            // The out slot is reused for all eight decodes. Each result is interned into its field
            // before the next call overwrites it.
            val out = arrayOfNulls<Any>(1)
            decodeString(
                ViewConfiguration.getZoomControlsTimeout().compareTo(0L) - 49,
                -1193259116 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                Color.rgb(0, 0, 0) - 874151414,
                (-115 - Gravity.getAbsoluteGravity(0, 0)).toByte(),
                (16 - View.combineMeasuredStates(0, 0)).toShort(),
                out
            )
            argumentKey = (out[0] as String).intern()
            decodeChars(
                (ViewConfiguration.getScrollBarSize() shr 8) + 8,
                ExpandableListView.getPackedPositionChild(0L) + 138,
                8 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                "",
                true,
                out
            )
            packageKey = (out[0] as String).intern()
            decodeString(
                (ViewConfiguration.getJumpTapTimeout() shr 16) - 48,
                -1193259089 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L),
                SystemClock.uptimeMillis().compareTo(0L) - 890928616,
                (-13 - View.getDefaultSize(0, 0)).toByte(),
                (View.getDefaultSize(0, 0) + 118).toShort(),
                out
            )
            secondaryKey = (out[0] as String).intern()
            decodeString(
                ImageFormat.getBitsPerPixel(0) - 47,
                TypedValue.complexToFloat(0).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } - 1193259101,
                (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 890928615,
                (-44 - TextUtils.lastIndexOf("", '0', 0)).toByte(),
                (40 - Color.red(0)).toShort(),
                out
            )
            primaryKey = (out[0] as String).intern()
            decodeString(
                (ViewConfiguration.getEdgeSlop() shr 16) - 48,
                (ViewConfiguration.getTapTimeout() shr 16) - 1193259109,
                -890928615 - TypedValue.complexToFloat(0).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
                (KeyEvent.normalizeMetaState(0) - 81).toByte(),
                (KeyEvent.getDeadChar(0, 0) + 24).toShort(),
                out
            )
            constantKey = (out[0] as String).intern()
            decodeChars(
                SystemClock.currentThreadTimeMillis().compareTo(-1L) + 11,
                (android.os.Process.myTid() shr 22) + 143,
                ExpandableListView.getPackedPositionGroup(0L) + 8,
                "",
                false,
                out
            )
            extraKey = (out[0] as String).intern()
            decodeChars(
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 16,
                144 - (ViewConfiguration.getLongPressTimeout() shr 16),
                16 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                "",
                false,
                out
            )
            extraValue = (out[0] as String).intern()
            decodeChars(
                7 - Color.alpha(0),
                114 - (ViewConfiguration.getPressedStateDuration() shr 16),
                3 - (ViewConfiguration.getPressedStateDuration() shr 16),
                "",
                true,
                out
            )
            constantValue = (out[0] as String).intern()
            // With callParity still 0, parity is 41, which is odd, so the throw is skipped and the
            // init finishes.
            val parity = callParity + 41
            callSeed = parity % 128
            if (parity % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        // Decodes a string from the encoded tables, resolving the helper methods reflectively.
        private fun decodeString(length: Int, offset: Int, key: Int, mask: Byte, shift: Short, out: Array<Any?>) {
            // Holds the read index, the running character and a loop count. The reflective helper
            // and the loop below share it.
            val state = DecodeState()
            val builder = StringBuilder()
            var count: Int
            try {
                // Lookups are cached under fixed integer keys. The first call loads the class and
                // builds the method name; later calls reuse the stored Method.
                val cache = ReflectionCache.methodCache
                var method = cache[-1088808784]
                if (method == null) {
                    val fraction = TypedValue.complexToFloat(0)
                    val type = ReflectionCache.loadClass(
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1151,
                        61 - TextUtils.indexOf("", '0'),
                        (15669 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0x11, 0, name)
                    method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                    cache[-1088808784] = method
                }
                // A static two-Int helper turns length and lengthKey into the character count. A
                // result of -1 switches to reading the count from the tables.
                count = (method as Method).invoke(null, length, lengthKey) as Int
            } catch (e: Throwable) {
                // Rethrowing the cause unwraps the InvocationTargetException raised by
                // Method.invoke, so callers see the helper's own exception. Any other failure
                // without a cause is rethrown as is.
                throw e.cause ?: e
            }
            // useTable also adds one to the start index computed further down.
            val useTable = count == -1
            if (useTable) {
                var table = encodedBytes
                if (table != null) {
                    // The parity of the step sum picks whether this pass starts at index 0 or 1.
                    // For example, stepSeed 1 gives 114, which is even, so the pass starts at 0.
                    val step = stepSeed + 113
                    stepParity = step % 128
                    // Each byte goes through a one-Int helper into a fresh array. The array
                    // replaces only the local table, which below decides only which branch runs.
                    val size = table.size
                    val decoded = ByteArray(size)
                    var index = if (step % 2 != 0) 1 else 0
                    while (index < size) {
                        val raw = table[index]
                        val decodedByte: Byte
                        try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[-420608873]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    2838 - Color.blue(0),
                                    28 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                                    ((android.os.Process.myPid() shr 22) + 12529).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0xc, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.java)
                                cache[-420608873] = method
                            }
                            decodedByte = (method as Method).invoke(null, raw.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = decodedByte
                        index++
                    }
                    table = decoded
                }
                if (table != null) {
                    val rawTable = encodedBytes
                    val position: Int
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1088808784]
                        if (method == null) {
                            val first = TextUtils.lastIndexOf("", '0', 0) + 1152
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val type = ReflectionCache.loadClass(
                                first,
                                62 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                (ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 15669).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0x11, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                            cache[-1088808784] = method
                        }
                        // The helper maps offset and indexKey to the position of the count byte in
                        // encodedBytes.
                        position = (method as Method).invoke(null, offset, indexKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // After toByte, only the low 8 bits of the XORed entry remain. The XORed
                    // lengthKey is added and the sum truncated to a byte, so the count lies in
                    // -128..127. A count of 0 or below yields an empty string.
                    count = ((rawTable!![position].toLong() xor XOR_MASK).toInt().toByte()
                            + (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                } else {
                    // Without a byte table, the count comes from the short table at offset plus
                    // the XORed indexKey, truncated to a Short.
                    count = ((encodedShorts!![offset + (indexKey.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                            .toInt().toShort()
                            + (lengthKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }
            if (count > 0) {
                // Start index for the backward read. For example, offset 10, count 5, XORed
                // indexKey 3 and the table path give 10 + 5 - 2 + 3 + 1 = 17.
                state.index = offset + count - 2 + (indexKey.toLong() xor XOR_MASK).toInt() + (if (useTable) 1 else 0)
                val result: Any
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-773666553]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2918 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 29,
                            (31083 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0xd, 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.java,
                            Int::class.java,
                            Any::class.java
                        )
                        cache[-773666553] = method
                    }
                    // The helper receives the state, key, decodeKey and builder. Its result must
                    // be a StringBuilder for the cast below, and state.current is then appended to
                    // it as the first character.
                    result = (method as Method).invoke(null, state, key, decodeKey, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                // previous seeds the running sum used by the loop below.
                state.previous = state.current
                // The copy made here affects only whether hasTable is true. The loop below reads
                // encodedBytes directly.
                var table = encodedBytes
                if (table != null) {
                    val step = stepSeed + 71
                    stepParity = step % 128
                    val size = table.size
                    val decoded = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val inner = stepSeed + 67
                        stepParity = inner % 128
                        if (inner % 2 != 0) {
                            decoded[index] = (table[index] - 2645981833535577943L).toInt().toByte()
                            index = index shl 1
                            continue
                        }
                        decoded[index] = (table[index].toLong() xor XOR_MASK).toInt().toByte()
                        index++
                    }
                    table = decoded
                }
                val hasTable = table != null
                // The first character is already appended, so counting starts at 1 and count - 1
                // more characters follow.
                state.count = 1
                while (state.count < count) {
                    if (hasTable) {
                        val next = (encodedBytes!![state.index--].toLong() xor XOR_MASK).toInt().toByte()
                        // Each character is the previous code plus the masked step. For example,
                        // previous 65, with next + shift truncating to 3 and mask 1, gives 3 xor 1
                        // = 2, so the new code is 67. The index has already moved one entry back.
                        state.current = (state.previous.code + ((next + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val next = (encodedShorts!![state.index--].toLong() xor XOR_MASK).toInt().toShort()
                        state.current = (state.previous.code + ((next + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // out[0] receives the builder's text, which is empty when count is 0 or below.
            out[0] = builder.toString()
        }

        // Shifts, rotates and optionally reverses the characters of the given text.
        private fun decodeChars(length: Int, base: Int, rotation: Int, text: String?, reverse: Boolean, out: Array<Any?>) {
            // Decoding continues only when stepSeed + 43 is even. Otherwise control falls through
            // to the NullPointerException at the end.
            val step = stepSeed + 43
            stepParity = step % 128
            if (step % 2 == 0) {
                val chars = text?.toCharArray()
                val state = ShiftState()
                // Each input character is shifted by base and passed through a two-Int helper with
                // charKey. The whole array is then rotated and optionally reversed.
                var result = CharArray(length)
                state.index = 0
                val next = stepParity + 37
                // stepSeed moves to (stepParity + 37) mod 128. Starting from stepSeed 1, this is
                // 44 + 37 = 81.
                stepSeed = next % 128
                while (true) {
                    val index = state.index
                    if (index >= length) {
                        // Rotation moves the array left by rotation places: length 5 and rotation
                        // 2 turn abcde into cdeab. A rotation of 0 or below leaves the order
                        // unchanged.
                        if (rotation > 0) {
                            state.offset = rotation
                            val copy = CharArray(length)
                            System.arraycopy(result, 0, copy, 0, length)
                            System.arraycopy(copy, 0, result, length - state.offset, state.offset)
                            System.arraycopy(copy, state.offset, result, 0, length - state.offset)
                        }
                        // Reversal fills a new array from the end of result, so the rotated text
                        // is read back to front.
                        if (reverse) {
                            val reversed = CharArray(length)
                            state.index = 0
                            while (true) {
                                val position = state.index
                                if (position >= length) {
                                    break
                                }
                                val inner = stepSeed + 21
                                stepParity = inner % 128
                                // This loop never advances state.index itself. The reflective
                                // helper invoked with the state must do so, or the loop does not
                                // end.
                                reversed[position] = result[length - position - 1]
                                try {
                                    val cache = ReflectionCache.methodCache
                                    var method = cache[2129394492]
                                    if (method == null) {
                                        method = (ReflectionCache.loadClass(
                                            SystemClock.uptimeMillis().compareTo(0L) + 3224,
                                            AndroidCharacter.getMirror('0').code - 12,
                                            (28787 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                        cache[2129394492] = method
                                    }
                                    (method as Method).invoke(null, state, state)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                val after = stepParity + 85
                                stepSeed = after % 128
                            }
                            result = reversed
                        }
                        // out[0] receives the finished text and the method returns. This is the
                        // only normal exit.
                        out[0] = String(result)
                        return
                    }
                    // chars is null when text is null, and then the !! throws on the first
                    // character.
                    state.source = chars!![index]
                    // Shift by base. For example, base 114 and source code 3 give 117 before the
                    // helper call.
                    val shifted = (base + state.source.code).toChar()
                    result[index] = shifted
                    val decoded: Char
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[1734737886]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                1358 - TextUtils.indexOf("", '0', 0),
                                50 - MotionEvent.axisFromString(""),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                            cache[1734737886] = method
                        }
                        // A two-Int helper combines the shifted code with charKey, and its Char
                        // result replaces the shifted value.
                        decoded = (method as Method).invoke(null, shifted.code, charKey) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // As in the reversal loop, state.index moves forward only through the helper
                    // invoked just below.
                    result[index] = decoded
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[2129394492]
                        if (method == null) {
                            // This uses the same cache key as the reversal loop, so whichever loop
                            // resolves it first stores the Method for both.
                            val maxVolume = AudioTrack.getMaxVolume()
                            val first = 3226 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                            val second = 36 - ExpandableListView.getPackedPositionGroup(0L)
                            method = (ReflectionCache.loadClass(
                                first,
                                second,
                                (28788 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[2129394492] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            throw NullPointerException()
        }

        // Builds a reflective method name from the name table.
        private fun decodeName(seed: Byte, shift: Byte, count: Int, out: Array<Any?>) {
            // The starting value is 122 minus shift, and it becomes the first byte.
            var value = 122 - shift
            val table = nameBytes
            // The length is 1 - 4 * count. All five calls pass count 0, which gives a one-byte
            // name.
            val size = 1 - count * 4
            var position = seed * 3 + 4
            val bytes = ByteArray(size)
            val last = size - 1
            val start: Int
            // With no table, the first value comes from the position instead; with seed 0 and
            // count 0 that is 4.
            if (table == null) {
                value = position + -last
                position++
                start = 0
            } else {
                start = 0
            }
            var index = start
            while (true) {
                bytes[index] = value.toByte()
                // With last at 0, the loop stores one byte and returns before it reads the table.
                if (index == last) {
                    // ISO-8859-1 maps each byte to the char with the same code, so the name
                    // consists of exactly the computed codes.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each further byte subtracts the next table entry from the running value.
                index++
                val delta = table!![position]
                position++
                value += -delta
            }
        }

        /**
         * Sets the keys and the byte table read by decodeString and decodeChars. It must run
         * before either one, which the companion init ensures.
         */
        @JvmStatic
        internal fun initKeys() {
            decodeKey = 1394352480
            lengthKey = 1711693688
            indexKey = 555347771
            encodedBytes = byteArrayOf()
            charKey = -1693363988
        }

        /**
         * Sets the name table read by decodeName, along with its seed value.
         */
        @JvmStatic
        internal fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 145
        }
    }
}
