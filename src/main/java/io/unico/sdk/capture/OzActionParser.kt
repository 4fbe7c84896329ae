/*
 * Turns a list of action names into OzAction values, and decodes the strings it compares against
 * at run time. The decoders read the companion fields set by initKeys and initState. They resolve
 * helper methods by reflection and cache them in ReflectionCache.methodCache under fixed integer
 * keys. They return their text through a one-element Array<Any?> holder instead of a return value.
 * The companion init decodes nine strings into the deprecatedName fields. parseActions decodes
 * each candidate name on demand and checks each input string against it. All state lives in
 * mutable companion fields shared by every caller.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.model.OzAction
import java.lang.reflect.Method

/**
 * Has no instance members, so every piece of state and logic sits in the companion object and is
 * shared by all callers and threads.
 */
class OzActionParser {
    companion object {
        /**
         * XORed with table entries and seeds before use; the results are narrowed with toInt,
         * toByte or toShort, so only the low 32, 16 or 8 bits of the mask affect any value.
         */
        private const val KEY_MASK = 0x24b86a7566065f57L

        /**
         * Source of the increments that decodeName adds between output bytes; initKeys sets it to
         * an empty array before any decode runs.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        /**
         * Lookup table that decodeChars remaps element by element and then indexes to produce each
         * output char.
         */
        private var chars: CharArray? = null
        /**
         * With useAltPath, chooses which loop in decodeChars runs; initState sets both to true, so
         * decodeChars goes straight to the byte-driven loop at the end.
         */
        private var reverseOrder: Boolean = false
        /**
         * Table that decodeString reads backwards, one masked byte per output char, when it is
         * non-null.
         */
        private var dataBytes: ByteArray? = null
        /**
         * Fixed seeds assigned in initState and passed to the reflective helpers in the decoders;
         * seedB and seedC are also XORed with KEY_MASK to offset counts and table positions.
         */
        private var seedA: Int = 0
        private var seedB: Int = 0
        private var shortData: ShortArray? = null
        private var seedC: Int = 0
        private var useAltPath: Boolean = false
        private var seedD: Int = 0
        /**
         * Counters kept in the range 0 to 127 by the modulo after each update; the decoders only
         * update them, and none of their values feeds into the decoded characters.
         */
        private var counterA = 0
        private var counterB = 1
        /**
         * Parity state shared by the companion init and parseActions; it starts at stateA = 0,
         * which makes the first step odd.
         */
        private var stateA = 0
        private var stateB = 1

        /**
         * Each deprecatedName field is written exactly once, during companion initialisation, with
         * an interned decoded string.
         */
        @JvmField
        @java.lang.Deprecated
        var deprecatedName1: String? = null

        @JvmField
        @java.lang.Deprecated
        var deprecatedName2: String? = null

        @JvmField
        @java.lang.Deprecated
        var deprecatedName3: String? = null

        @JvmField
        @java.lang.Deprecated
        var deprecatedName4: String? = null

        @JvmField
        @java.lang.Deprecated
        var deprecatedName5: String? = null

        @JvmField
        @java.lang.Deprecated
        var deprecatedName6: String? = null

        @JvmField
        @java.lang.Deprecated
        var deprecatedName7: String? = null

        @JvmField
        @java.lang.Deprecated
        var deprecatedName8: String? = null

        @JvmField
        @java.lang.Deprecated
        var deprecatedName9: String? = null

        /**
         * initKeys and initState must run before the first decode call. The decoders dereference
         * keyBytes, shortData and dataBytes with !!, and they read the seeds, so running in the
         * other order would decode with unset fields.
         */
        init {
            initKeys()
            initState()

            // Single-slot array that the decoder fills in; the caller reads slot 0 after the call
            // returns.
            val holder1 = arrayOfNulls<Any>(1)
            decodeString(
                KeyEvent.getDeadChar(0, 0).toShort(),
                SystemClock.currentThreadTimeMillis().compareTo(-1L) + 12,
                (3 - SystemClock.uptimeMillis().compareTo(0L)).toByte(),
                1832292434 - TextUtils.getCapsMode("", 0, 0),
                -1921840335 - TextUtils.getTrimmedLength(""),
                holder1
            )
            // The cast assumes decodeString always stores a String in slot 0, which it does on
            // every return path. intern lets equal strings share one instance.
            deprecatedName1 = (holder1[0] as String).intern()

            val complexToFloat = TypedValue.complexToFloat(0)
            val holder2 = arrayOfNulls<Any>(1)
            // This call and the other decodeChars calls pass null for indices and text and an
            // empty raw string, so only the offset argument differs between them.
            decodeChars(
                null, null,
                127 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                "",
                holder2
            )
            deprecatedName2 = (holder2[0] as String).intern()

            val holder3 = arrayOfNulls<Any>(1)
            decodeChars(null, null, (ViewConfiguration.getWindowTouchSlop() shr 8) + 127, "", holder3)
            deprecatedName3 = (holder3[0] as String).intern()

            val scrollFriction = ViewConfiguration.getScrollFriction()
            val holder4 = arrayOfNulls<Any>(1)
            decodeString(
                (KeyEvent.getMaxKeyCode() shr 16).toShort(),
                SystemClock.currentThreadTimeMillis().compareTo(-1L) + 12,
                (TextUtils.indexOf("", '0') - 20).toByte(),
                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1832292466,
                -1921840334 - SystemClock.elapsedRealtime().compareTo(0L),
                holder4
            )
            deprecatedName4 = (holder4[0] as String).intern()

            val holder5 = arrayOfNulls<Any>(1)
            decodeChars(null, null, 127 - (ViewConfiguration.getWindowTouchSlop() shr 8), "", holder5)
            deprecatedName5 = (holder5[0] as String).intern()

            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val holder6 = arrayOfNulls<Any>(1)
            decodeString(
                (ViewConfiguration.getLongPressTimeout() shr 16).toShort(),
                SystemClock.uptimeMillis().compareTo(0L) + 13,
                (50 - ExpandableListView.getPackedPositionChild(0L)).toByte(),
                1832292450 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                -1921840335 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                holder6
            )
            deprecatedName6 = (holder6[0] as String).intern()

            val holder7 = arrayOfNulls<Any>(1)
            decodeString(
                (ImageFormat.getBitsPerPixel(0) + 1).toShort(),
                13 - KeyEvent.getDeadChar(0, 0),
                (44 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte(),
                1832292417 - TextUtils.indexOf("", '0', 0),
                (ViewConfiguration.getWindowTouchSlop() shr 8) - 1921840335,
                holder7
            )
            deprecatedName7 = (holder7[0] as String).intern()

            val holder8 = arrayOfNulls<Any>(1)
            decodeChars(null, null, SystemClock.elapsedRealtimeNanos().compareTo(0L) + 126, "", holder8)
            deprecatedName8 = (holder8[0] as String).intern()

            val holder9 = arrayOfNulls<Any>(1)
            decodeChars(
                null, null,
                ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 128,
                "",
                holder9
            )
            deprecatedName9 = (holder9[0] as String).intern()

            // The first run computes 0 + 117 = 117. That is odd, so the check passes and stateB
            // becomes 117 before parseActions ever runs.
            val step = stateA + 117
            stateB = step % 128
            if ((if (step % 2 != 0) 1 else 0) != 1) {
                throw NullPointerException()
            }
        }

        /**
         * Builds a string from one of three sources: text read from the end, the indices array, or
         * the bytes of raw. Each source value is shifted by offset, looked up in the remapped
         * chars table, and reduced by a shift derived from seedD. The result goes into result[0].
         */
        private fun decodeChars(
            indices: IntArray?,
            text: String?,
            offset: Int,
            raw: String?,
            result: Array<Any?>
        ) {
            var bytes: ByteArray? = null
            // Only the raw path needs bytes. A null raw leaves bytes null, and the final loop
            // would then fail on its !! check.
            if (raw != null) {
                val step = counterA + 37
                counterB = step % 128
                bytes = (raw as java.lang.String).getBytes("")
            }
            val textChars = text?.toCharArray()
            val state = CharDecodeState()
            // Copies chars through a cached single-int reflective method, one char at a time, so
            // the lookups below use the transformed table and the shared field stays unchanged.
            var table = chars
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                var index = 0
                while (index < length) {
                    val c = table[index]
                    val charValue = try {
                        // The first call resolves the class through ReflectionCache.loadClass and
                        // the method name through decodeName, then stores the Method under key
                        // -813560874. Later calls skip both steps.
                        val cache = ReflectionCache.methodCache as MutableMap<Any?, Any?>
                        var method = cache[-813560874]
                        if (method == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val cls = ReflectionCache.loadClass(
                                ExpandableListView.getPackedPositionGroup(0L) + 2233,
                                28 - TextUtils.indexOf("", "", 0),
                                (1 - elapsedRealtimeNanos.compareTo(0L)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, keyBytes!!.size.toByte().toInt(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-813560874] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Reflective calls wrap the callee's exception in
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // error, falling back to the wrapper itself if there is no cause.
                        throw e.cause ?: e
                    }
                    mapped[index] = charValue
                    index++
                    val step = counterB + 51
                    counterA = step % 128
                }
                table = mapped
            }

            // The seed is copied before the call so that the same seedD value produces the shift
            // used for every output char.
            val seed = seedD
            val shift = try {
                val cache = ReflectionCache.methodCache as MutableMap<Any?, Any?>
                var method = cache[45616011]
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val cls = ReflectionCache.loadClass(
                        zoomControlsTimeout.compareTo(0L) + 1476,
                        34 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        (63797 - TextUtils.indexOf("", "")).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 2, name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[45616011] = method
                }
                (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Only the byte loop further down runs when useAltPath is true. Otherwise,
            // reverseOrder picks between reading text backwards and reading the indices array.
            if (!useAltPath) {
                if (reverseOrder) {
                    // The output length equals the text length, and text must be non-null here or
                    // the !! fails.
                    state.length = textChars!!.size
                    val out = CharArray(state.length)
                    state.position = 0
                    while (true) {
                        val position = state.position
                        var length = state.length
                        if (position >= length) {
                            result[0] = String(out)
                            return
                        }
                        val step = counterB + 23
                        counterA = step % 128
                        length--
                        out[position] = (table!![textChars[length - position].code - offset].code - shift).toChar()
                        try {
                            val cache = ReflectionCache.methodCache as MutableMap<Any?, Any?>
                            var method = cache[1223217429]
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val cls = ReflectionCache.loadClass(
                                    2262 - zoomControlsTimeout.compareTo(0L),
                                    (ViewConfiguration.getTapTimeout() shr 16) + 39,
                                    (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[1223217429] = method
                            }
                            // Advances the decode position
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // The indices path keeps its own loop index. It writes state.position before every
                // check, so the reflective advance is not used here.
                var index = 0
                state.length = indices!!.size
                val out = CharArray(state.length)
                while (true) {
                    state.position = index
                    index = state.position
                    var length = state.length
                    if (index >= length) {
                        break
                    }
                    val step = counterA + 3
                    counterB = step % 128
                    // Odd steps mirror the index and subtract the shift. Even steps use modulo
                    // instead and keep index unchanged, so the loop exits only after odd steps
                    // move it forward.
                    if (step % 2 != 0) {
                        length--
                        out[index] = (table!![indices[length - index] - offset].code - shift).toChar()
                        index++
                        continue
                    }
                    out[index] = (table!![indices[length * 0 + index] % offset].code % shift).toChar()
                    index *= 1
                }
                result[0] = String(out)
                return
            }

            // The byte path needs a non-null raw. Each byte is sign-extended, so a byte of -3 with
            // offset 127 selects table entry 124.
            state.length = bytes!!.size
            val out = CharArray(state.length)
            state.position = 0
            while (true) {
                val position = state.position
                var length = state.length
                if (position >= length) {
                    result[0] = String(out)
                    return
                }
                length--
                out[position] = (table!![bytes[length - position] + offset].code - shift).toChar()
                try {
                    val cache = ReflectionCache.methodCache as MutableMap<Any?, Any?>
                    var method = cache[1223217429]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            2261 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            39 - TextUtils.indexOf("", "", 0),
                            KeyEvent.keyCodeFromString("").toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1223217429] = method
                    }
                    // Advances the decode position
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Produces a string whose length comes from a reflective count. The first char comes from
         * a reflective helper; each later char is the previous char plus a masked table value
         * adjusted by delta and XORed with xorKey. The result goes into result[0], and an empty
         * string is produced when the count is not positive.
         */
        private fun decodeString(
            delta: Short,
            lengthSeed: Int,
            xorKey: Byte,
            tableIndex: Int,
            charSeed: Int,
            result: Array<Any?>
        ) {
            val state = DecodeState()
            val builder = StringBuilder()
            val seed = seedB
            // The count comes from a cached two-int reflective method applied to lengthSeed and
            // seedB. Any exception it throws is unwrapped and rethrown.
            var count = try {
                val cache = ReflectionCache.methodCache as MutableMap<Any?, Any?>
                var method = cache[-1088808784]
                if (method == null) {
                    val first = TextUtils.indexOf("", '0') + 1152
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val cls = ReflectionCache.loadClass(
                        first,
                        zoomControlsTimeout.compareTo(0L) + 61,
                        (15669 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 13, name)
                    method = cls.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1088808784] = method
                }
                (method as Method).invoke(null, lengthSeed, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // A count of -1 means the real length must be read from a table instead, and that
            // choice also shifts the start index by one later on.
            val fromTable: Int = if (count == -1) 1 else 0
            if (fromTable != 0) {
                // When dataBytes exists, a reflectively mapped copy is built; only its non-null
                // status decides which table the length is read from below.
                var localBytes = dataBytes
                if (localBytes != null) {
                    val step = counterB + 125
                    counterA = step % 128
                    val length = localBytes.size
                    val mapped = ByteArray(length)
                    var i = 0
                    while (i < length) {
                        val value = localBytes[i]
                        val byteValue = try {
                            val cache = ReflectionCache.methodCache as MutableMap<Any?, Any?>
                            var method = cache[-420608873]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    2837 - ImageFormat.getBitsPerPixel(0),
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 27,
                                    (12529 - View.MeasureSpec.getSize(0)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 8, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420608873] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[i] = byteValue
                        i++
                    }
                    localBytes = mapped
                }
                if (localBytes != null) {
                    val table = dataBytes
                    val direction = seedC
                    // The same cached two-int helper turns tableIndex and seedC into the position
                    // of the length entry in dataBytes.
                    val position = try {
                        val cache = ReflectionCache.methodCache as MutableMap<Any?, Any?>
                        var method = cache[-1088808784]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val cls = ReflectionCache.loadClass(
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1150,
                                MotionEvent.axisFromString("") + 63,
                                (KeyEvent.normalizeMetaState(0) + 15669).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 13, name)
                            method = cls.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-1088808784] = method
                        }
                        (method as Method).invoke(null, tableIndex, direction) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The masked byte at that position plus the low 32 bits of seedB XOR KEY_MASK
                    // is narrowed back to a byte, so the length stays between -128 and 127.
                    count = ((table!![position].toLong() xor KEY_MASK).toInt().toByte() +
                            (seedB.toLong() xor KEY_MASK).toInt()).toByte().toInt()
                } else {
                    // Without dataBytes, the length entry comes from shortData at tableIndex
                    // offset by the masked seedC. It is then narrowed to a short the same way.
                    count = ((shortData!![tableIndex + (seedC.toLong() xor KEY_MASK).toInt()].toLong() xor KEY_MASK)
                        .toInt().toShort() + (seedB.toLong() xor KEY_MASK).toInt()).toShort().toInt()
                }
            }
            // A count of zero or below skips decoding, so result[0] becomes the empty builder
            // text.
            if (count > 0) {
                val step = counterA + 83
                counterB = step % 128
                // The start index points at the last table entry belonging to this string, because
                // the loop below walks the table downward. Entries read from a table start one
                // slot further on.
                state.index = tableIndex + count - 2 + (seedC.toLong() xor KEY_MASK).toInt() +
                        (if (fromTable != 0) 1 else 0)
                val charStart = seedA
                val appended = try {
                    val cache = ReflectionCache.methodCache as MutableMap<Any?, Any?>
                    var method = cache[-773666553]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            KeyEvent.keyCodeFromString("") + 2917,
                            28 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (ExpandableListView.getPackedPositionType(0L) + 31083).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 9, name)
                        method = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[-773666553] = method
                    }
                    (method as Method).invoke(null, state, charSeed, charStart, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                state.previous = state.current
                var localBytes = dataBytes
                if (localBytes != null) {
                    val length = localBytes.size
                    val xored = ByteArray(length)
                    var i = 0
                    while (i < length) {
                        xored[i] = (localBytes[i].toLong() xor KEY_MASK).toInt().toByte()
                        i++
                        val loopStep = counterB + 77
                        counterA = loopStep % 128
                    }
                    localBytes = xored
                }
                // useBytes depends only on whether dataBytes is non-null. The loop below reads
                // dataBytes itself and applies the mask to each element.
                val useBytes: Int
                if (localBytes == null) {
                    useBytes = 0
                } else {
                    val branchStep = counterA + 11
                    counterB = branchStep % 128
                    useBytes = 1
                }
                state.count = 1
                val loopStart = counterB + 27
                counterA = loopStart % 128
                // Adds count - 1 more chars, reading the table downward through state.index--. For
                // example, a previous char code of 100, masked value plus delta of 3 and xorKey of
                // 1 gives 3 xor 1 = 2, so the next code is 102.
                while (state.count < count) {
                    if (useBytes != 0) {
                        val value = (dataBytes!![state.index--].toLong() xor KEY_MASK).toInt().toByte()
                        state.current = (state.previous.code + ((value + delta).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (shortData!![state.index--].toLong() xor KEY_MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + delta).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // This runs on every path, so callers always find a String in result[0], even when it
            // is empty.
            result[0] = builder.toString()
        }

        /**
         * Maps each input name to an OzAction in input order. It returns null as soon as any name
         * is unknown, and returns an empty list for an empty input.
         */
        @JvmStatic
        fun parseActions(list: List<String>): MutableList<OzAction>? {
            val actions = ArrayList<OzAction>(list.size)
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                // Each step adds 105 to stateA. stateA starts at 0 and is only ever set to an odd
                // stateB plus an odd constant, modulo 128, so it stays even and step stays odd.
                val step = stateA + 105
                stateB = step % 128
                if (step % 2 != 0) {
                    val value = iterator.next()
                    // The hash selects a candidate quickly. Because different strings can share a
                    // hash, each branch still decodes the expected name and compares it in full.
                    val action: OzAction = when (value.hashCode()) {
                        -946809003 -> {
                            val holder = arrayOfNulls<Any>(1)
                            decodeChars(null, null, 127 - ExpandableListView.getPackedPositionGroup(0L), "", holder)
                            // Kotlin's != on strings compares content with equals, so the
                            // comparison works whether or not the decoded string is interned.
                            if (value != (holder[0] as String).intern()) {
                                return null
                            }
                            OzAction.HeadDown
                        }
                        -946770155 -> {
                            val holder = arrayOfNulls<Any>(1)
                            decodeChars(null, null, 127 - TextUtils.indexOf("", "", 0), "", holder)
                            if (value != (holder[0] as String).intern()) {
                                return null
                            }
                            OzAction.EyeBlink
                        }
                        -946696107 -> {
                            // Read twice because the two sign tests feed two different arguments
                            // of the call below.
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val scrollFriction1 = ViewConfiguration.getScrollFriction()
                            val holder = arrayOfNulls<Any>(1)
                            decodeString(
                                (-1 - ExpandableListView.getPackedPositionChild(0L)).toShort(),
                                13 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1).toByte(),
                                1832292435 - (if (scrollFriction1 > 0.0f) 1 else if (scrollFriction1 == 0.0f) 0 else -1),
                                Color.argb(0, 0, 0, 0) - 1921840335,
                                holder
                            )
                            if (value != (holder[0] as String).intern()) {
                                // The parity counters are updated before returning null, so a
                                // failed match still changes the shared state that the next
                                // parseActions call reads.
                                val missStep = stateB + 65
                                stateA = missStep % 128
                                return null
                            }
                            OzAction.HeadUp
                        }
                        -946580806 -> {
                            val holder = arrayOfNulls<Any>(1)
                            decodeString(
                                (SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1).toShort(),
                                12 - KeyEvent.getModifierMetaStateMask().toByte(),
                                ((android.os.Process.myTid() shr 22) - 21).toByte(),
                                1832292468 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L),
                                ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) - 1921840335,
                                holder
                            )
                            if (value != (holder[0] as String).intern()) {
                                return null
                            }
                            // On a match, stateA becomes (stateB + 97) % 128. With stateB = 105
                            // that is 202 % 128 = 74, which keeps stateA even.
                            val hitStep = stateB + 97
                            stateA = hitStep % 128
                            OzAction.HeadLeft
                        }
                        -946374352 -> {
                            val holder = arrayOfNulls<Any>(1)
                            decodeString(
                                (TextUtils.lastIndexOf("", '0') + 1).toShort(),
                                12 - TextUtils.lastIndexOf("", '0', 0, 0),
                                (44 - ExpandableListView.getPackedPositionType(0L)).toByte(),
                                Color.alpha(0) + 1832292418,
                                Color.blue(0) - 1921840335,
                                holder
                            )
                            if (value != (holder[0] as String).intern()) {
                                val missStep = stateA + 23
                                stateB = missStep % 128
                                return null
                            }
                            OzAction.Scan
                        }
                        -209169715 -> {
                            val holder = arrayOfNulls<Any>(1)
                            decodeChars(null, null, TextUtils.lastIndexOf("", '0', 0, 0) + 128, "", holder)
                            if (value != (holder[0] as String).intern()) {
                                return null
                            }
                            OzAction.OneShot
                        }
                        711734529 -> {
                            val holder = arrayOfNulls<Any>(1)
                            decodeString(
                                TextUtils.indexOf("", "").toShort(),
                                15 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                                (52 - SystemClock.elapsedRealtime().compareTo(0L)).toByte(),
                                1832292450 - TextUtils.getTrimmedLength(""),
                                KeyEvent.normalizeMetaState(0) - 1921840335,
                                holder
                            )
                            if (value != (holder[0] as String).intern()) {
                                return null
                            }
                            OzAction.Blank
                        }
                        726427081 -> {
                            val holder = arrayOfNulls<Any>(1)
                            decodeChars(null, null, (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 127, "", holder)
                            if (value != (holder[0] as String).intern()) {
                                val missStep = stateB + 107
                                stateA = missStep % 128
                                return null
                            }
                            OzAction.HeadRight
                        }
                        727471797 -> {
                            val holder = arrayOfNulls<Any>(1)
                            decodeChars(null, null, Color.blue(0) + 127, "", holder)
                            if (value != (holder[0] as String).intern()) {
                                return null
                            }
                            OzAction.Smile
                        }
                        else -> return null
                    }
                    // Only reached after a full string match, so every element of the returned
                    // list corresponds to an exact input name.
                    actions.add(action)
                    continue
                }
                iterator.next().hashCode()
                throw NullPointerException()
            }
            return actions
        }

        /**
         * Sets the branch flags, the seeds and empty tables that the decoders read. It has to run
         * before any decode call, which the companion init ensures.
         */
        private fun initState() {
            reverseOrder = true
            useAltPath = true
            chars = CharArray(size = 0)
            seedD = 1717532164
            seedA = 344631826
            seedB = 1711693651
            seedC = -187748119
            dataBytes = ByteArray(size = 0)
        }

        /**
         * Writes bytes into a buffer of 1 - count * 3 entries. The first byte is 118 - base, and
         * each later byte adds the next entry of keyBytes starting at index start * 4 + 4. The
         * bytes are read back as ISO-8859-1 text.
         */
        private fun decodeName(count: Short, start: Int, base: Int, result: Array<Any?>) {
            var index = start * 4 + 4
            val source = keyBytes
            var value = 118 - base
            // With count 0, as in every call here, the buffer holds one byte, so the loop writes
            // 118 - base and returns at once. base 13 gives 105.
            val length = 1 - count * 3
            val out = ByteArray(length)
            var position = -1
            val last = length - 1
            // A null keyBytes replaces the first value with last plus the starting index. For a
            // one-byte buffer with start 0 that gives 0 + 4 = 4.
            if (source == null) {
                val previous = index
                index++
                value = last + previous
            }
            while (true) {
                position++
                out[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes one char with a zero high byte
                    result[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                // Reached only when more than one byte is needed. The running value then grows by
                // each signed key byte in turn.
                val delta = source!![index]
                index++
                value += delta
            }
        }

        /**
         * Runs first in the companion init. decodeName dereferences keyBytes with !! whenever it
         * needs more than one byte, so keyBytes must be set before that.
         */
        private fun initKeys() {
            keyBytes = ByteArray(size = 0)
            keyOffset = 106
        }
    }
}
