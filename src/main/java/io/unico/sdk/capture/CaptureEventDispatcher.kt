/*
 * Routes capture events to a CaptureEventListener. A null or empty event name forwards the given
 * CaptureEvent as is. Any other name is tested against text built at run time by decodeText and
 * reported as MATCHED or UNMATCHED. decodeText depends on keys and tables that the companion's
 * init block sets through initNameTable and initKeys, so those must run first. Its helper methods
 * are looked up by reflection with names from decodeName and cached in ReflectionCache.methodCache
 * under fixed integer keys. The companion counters flowCursor, flowParity, decodeCursor and
 * decodeParity are shared by every instance and change on each call, so some branches depend on
 * earlier calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.text.contains

/**
 * dispatcher is the listener that receives every event this class resolves; each call that returns
 * normally makes at most one onEvent call on it.
 */
class CaptureEventDispatcher(private val dispatcher: CaptureEventListener) {

    /**
     * Returns false only when the name is null or empty and source is null. Every other path that
     * completes returns true after one listener call. Exceptions from the parity checks or from
     * the reflective lookups in decodeText propagate to the caller.
     */
    fun dispatch(eventName: String?, source: CaptureEvent?): Boolean {
        if (eventName != null) {
            // step both updates flowParity and decides whether to throw. With flowCursor 0, step
            // is 25, which is odd, so the call continues. With flowCursor 3, step is 28, which is
            // even, so a non-null name raises NullPointerException here.
            val step = flowCursor + 25
            flowParity = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }
        // isNullOrEmpty also smart-casts eventName to non-null after this block, which lets
        // dispatchDefault take a plain String.
        if (eventName.isNullOrEmpty()) {
            val step = flowCursor + 29
            flowParity = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            // With neither a name nor a source there is nothing to forward, so the call reports
            // false and moves flowCursor on from flowParity.
            if (source == null) {
                flowCursor = (flowParity + 51) % 128
                return false
            }
            dispatcher.onEvent(source)
            return true
        }

        dispatchDefault(eventName)
        return true
    }

    /**
     * Decodes the comparison text again on each call rather than reading matchText. It emits
     * MATCHED when eventName contains that text as a substring and UNMATCHED otherwise, so exactly
     * one event is sent per call.
     */
    private fun dispatchDefault(eventName: String) {
        val step = flowCursor + 117
        flowParity = step % 128
        val lengthSeed = (ViewConfiguration.getMinimumFlingVelocity() shr 16) - 70
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The comparison chain is a signum of the thread time, so index differs from its constant
        // base by at most one.
        val index = -1167027268 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // Same signum pattern on scroll friction: a positive friction subtracts one from the
        // constant, zero subtracts nothing, and a negative friction adds one.
        val charSeed = 1836277099 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val xorKey = (Drawable.resolveOpacity(0, 0) + 120).toByte()
        val addKey = (119 - Color.green(0)).toShort()
        val decoded = arrayOfNulls<Any>(1)
        decodeText(lengthSeed, index, charSeed, xorKey, addKey, decoded)
        if (eventName.contains((decoded[0] as String).intern())) {
            dispatcher.onEvent(CaptureEvent.MATCHED)
        } else {
            dispatcher.onEvent(CaptureEvent.UNMATCHED)
        }
        val endStep = flowParity + 125
        flowCursor = endStep % 128
    }

    companion object {
        /**
         * MASK is XORed or ANDed with stored keys and table entries before use. Only its low bits
         * survive the toInt, toShort and toByte narrowing that follows each use.
         */
        private const val MASK = 0x24b86a7566065f57L

        /**
         * Holds byte deltas that decodeName adds one after another to build method-name bytes;
         * initNameTable assigns it.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSeed = 0
        /**
         * encryptedBytes and encryptedShorts are the two possible sources of code units for
         * decodeText. The byte table is used whenever it is non-null, and the short table
         * otherwise.
         */
        private var encryptedBytes: ByteArray? = null
        /**
         * lengthKey and indexKey are XORed with MASK to give offsets for the length and the
         * starting index. charKey is passed unchanged to the reflective per-character helper.
         */
        private var lengthKey = 0
        private var encryptedShorts: ShortArray? = null
        private var indexKey = 0
        private var charKey = 0

        // Step counters that drive the branch pattern of the decoder and the dispatcher.
        private var decodeCursor = 0
        private var decodeParity = 1
        private var flowCursor = 0
        private var flowParity = 1

        /**
         * Assigned once in init from decodeText; dispatchDefault builds its own copy instead of
         * reading this field.
         */
        @Deprecated("")
        lateinit var matchText: String

        /**
         * initNameTable and initKeys must run before decodeText, because decodeText and decodeName
         * read the table, the keys and encryptedBytes. The parity check at the end can throw from
         * the initializer, which would fail class initialization. With the starting flowParity of
         * 1, step is 66, which is even, so the first load does not throw.
         */
        init {
            initNameTable()
            initKeys()
            val lengthSeed = Color.rgb(0, 0, 0) + 16777146
            val index = -1167027269 - ExpandableListView.getPackedPositionGroup(0L)
            val charSeed = (ViewConfiguration.getTouchSlop() shr 8) + 1836277098
            val xorKey = (Drawable.resolveOpacity(0, 0) + 120).toByte()
            val addKey = (View.MeasureSpec.makeMeasureSpec(0, 0) + 119).toShort()
            val decoded = arrayOfNulls<Any>(1)
            decodeText(lengthSeed, index, charSeed, xorKey, addKey, decoded)
            matchText = (decoded[0] as String).intern()
            val step = flowParity + 65
            flowCursor = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        /** Decodes an obfuscated string and stores it in out[0]. */
        private fun decodeText(
            lengthSeed: Int, index: Int, charSeed: Int, xorKey: Byte, addKey: Short,
            out: Array<Any?>,
        ) {
            // state carries index, current, previous and count between the reflective character
            // helper and the loop below.
            val state = DecodeState()
            val builder = StringBuilder()
            val lengthKeyValue = lengthKey
            // The base length comes from a cached reflective static method that takes two ints,
            // called with lengthSeed and lengthKey. The same cache key is reused by both index
            // lookups further down, so whichever call runs first fills the cache.
            var length = try {
                val cache = ReflectionCache.methodCache
                var method = cache[-1088808784]
                if (method == null) {
                    val classId = (ViewConfiguration.getScrollBarSize() shr 8) + 1151
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val type = ReflectionCache.loadClass(
                        classId,
                        62 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                        (15670 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 5, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-1088808784, method)
                }
                (method as Method).invoke(null, lengthSeed, lengthKeyValue) as Int
            } catch (e: Throwable) {
                // Reflection wraps errors raised inside the invoked method in
                // InvocationTargetException. Rethrowing the cause surfaces the original exception,
                // and lookup errors with no cause are rethrown unchanged.
                throw e.cause ?: e
            }
            // A result of -1 means the length must be read from one of the tables. In that case
            // fromBytes also shifts the starting index by one later.
            val fromBytes = length == -1
            if (fromBytes) {
                // Each byte goes through a one-int reflective helper into a new local array.
                // encryptedBytes itself is not modified; bytes is null here only if encryptedBytes
                // is null.
                var bytes = encryptedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val transformed = ByteArray(size)
                    for (pos in 0 until size) {
                        val raw = bytes[pos]
                        val value = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[-420608873]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    Color.rgb(0, 0, 0) + 16780054,
                                    27 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                    (12529 - Color.green(0)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache.put(-420608873, method)
                            }
                            (method as Method).invoke(null, raw.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[pos] = value
                    }
                    bytes = transformed
                }
                if (bytes == null) {
                    // With no byte table, the length is the encryptedShorts entry at index plus
                    // the indexKey offset, plus the lengthKey offset, narrowed to short.
                    val shortValue = (encryptedShorts!![index + (indexKey.toLong() xor MASK).toInt()].toLong() xor MASK).toShort()
                    length = (shortValue + (lengthKey.toLong() xor MASK).toInt()).toShort().toInt()
                } else {
                    // The parity of decodeCursor + 105 picks one of two ways to derive the length
                    // byte. Both get the table position from the same cached two-int helper using
                    // index and indexKey. With decodeCursor 0, step is 105, which is odd, so the
                    // XOR-and-add branch runs.
                    val step = decodeCursor + 105
                    decodeParity = step % 128
                    val decoded: Int
                    if (step % 2 == 0) {
                        val table = encryptedBytes
                        val indexKeyValue = indexKey
                        val position = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1088808784]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    Process.getGidForName("") + 1152,
                                    62 - Gravity.getAbsoluteGravity(0, 0),
                                    (15669 - TextUtils.indexOf("", "", 0)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 5, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache.put(-1088808784, method)
                            }
                            (method as Method).invoke(null, index, indexKeyValue) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded = (table!![position].toLong() and MASK).toByte().toInt() shr
                            (lengthKey.toLong() / 2645981833535577943L).toInt()
                    } else {
                        val table = encryptedBytes
                        val indexKeyValue = indexKey
                        val position = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1088808784]
                            if (method == null) {
                                val classId = (ViewConfiguration.getWindowTouchSlop() shr 8) + 1151
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val type = ReflectionCache.loadClass(
                                    classId,
                                    63 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                                    (15669 - Drawable.resolveOpacity(0, 0)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 5, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache.put(-1088808784, method)
                            }
                            (method as Method).invoke(null, index, indexKeyValue) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded = (table!![position].toLong() xor MASK).toByte() + (lengthKey.toLong() xor MASK).toInt()
                    }
                    // Narrowing to a byte limits length to the range -128 to 127. A length of zero
                    // or less skips decoding, and out[0] then receives an empty builder.
                    length = decoded.toByte().toInt()
                }
            }
            if (length > 0) {
                val step = decodeParity + 73
                decodeCursor = step % 128
                // Characters are read backwards. state.index starts at index + length - 2, plus
                // the indexKey offset, plus one when fromBytes is true, and the loop
                // post-decrements it. For example, index 10, length 4, offset 0 and fromBytes
                // false give a start of 12, and the loop reads 12, 11 and 10.
                state.index = index + length - 2 + (indexKey.toLong() xor MASK).toInt() + (if (fromBytes) 1 else 0)
                val charKeyValue = charKey
                // The first character comes from a reflective helper that receives state,
                // charSeed, charKey and the builder. Its result is cast to StringBuilder before
                // state.current is appended, so the helper must set state.current and return a
                // StringBuilder.
                val appended = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-773666553]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2917 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            29 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (31083 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java
                        )
                        cache.put(-773666553, method)
                    }
                    (method as Method).invoke(null, state, charSeed, charKeyValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.current)
                // previous seeds the running sum that every later character is added to.
                state.previous = state.current
                // Only the nullness of this XORed copy matters: it sets useBytes, and the loop
                // below reads encryptedBytes directly.
                var bytes = encryptedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val transformed = ByteArray(size)
                    for (pos in 0 until size) {
                        val innerStep = decodeCursor + 13
                        decodeParity = innerStep % 128
                        transformed[pos] = (bytes[pos].toLong() xor MASK).toByte()
                    }
                    bytes = transformed
                }
                val useBytes: Boolean
                if (bytes != null) {
                    val innerStep = decodeParity + 57
                    decodeCursor = innerStep % 128
                    useBytes = true
                } else {
                    useBytes = false
                }
                // count starts at 1 because one character is already appended, so a positive
                // length yields exactly length characters. Each later character is previous plus
                // ((table entry XOR MASK) + addKey, narrowed, then XOR xorKey), which makes the
                // characters a running sum of deltas.
                state.count = 1
                while (state.count < length) {
                    if (useBytes) {
                        val decoded = (encryptedBytes!![state.index--].toLong() xor MASK).toByte()
                        state.current = state.previous + ((decoded + addKey).toByte().toInt() xor xorKey.toInt())
                    } else {
                        val decoded = (encryptedShorts!![state.index--].toLong() xor MASK).toShort()
                        state.current = state.previous + ((decoded + addKey).toShort().toInt() xor xorKey.toInt())
                        val innerStep = decodeParity + 67
                        decodeCursor = innerStep % 128
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            out[0] = builder.toString()
        }

        /**
         * Sets the keys and the byte table that decodeText reads; the init block calls it before
         * the first decodeText call.
         */
        private fun initKeys() {
            charKey = -192217682
            lengthKey = 1711693586
            indexKey = 596194066
            encryptedBytes = byteArrayOf()
        }

        /** Builds a reflective method name from the name table and stores it in out[0]. */
        private fun decodeName(seed: Int, lengthFactor: Byte, offset: Short, out: Array<Any?>) {
            var cursor = seed * 3 + 4
            val size = 1 - lengthFactor * 3
            val table = nameTable
            var value = 110 - offset
            val bytes = ByteArray(size)
            val last = size - 1
            var pos: Int
            // With a null table the first byte becomes last + start instead of 110 - offset. Any
            // size above 1 would then fail at the table!! read.
            if (table == null) {
                val start = cursor
                cursor++
                pos = 0
                value = last + start
            } else {
                pos = 0
            }
            while (true) {
                bytes[pos] = value.toByte()
                val next = pos + 1
                if (pos == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![cursor]
                cursor++
                pos = next
                value += delta
            }
        }

        /**
         * Must run before decodeName, since a null nameTable changes the starting byte.
         */
        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableSeed = 107
        }
    }
}
