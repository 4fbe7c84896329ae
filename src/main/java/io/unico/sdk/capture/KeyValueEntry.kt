/*
 * Holds a key and an arbitrary value, and gives them value equality, a map form and a text form
 * whose field names and labels are built at run time by decode. decode turns each character into a
 * number through a static method found by reflection, mixes it with a fixed key, and stores the
 * looked-up methods in RuntimeClasses.methodCache. decodeName supplies the names passed to
 * getMethod. The companion counters cursorA, cursorB, decodeCounterA and decodeCounterB are shared
 * by every instance and changed on almost every call, so the branches that test their parity
 * depend on earlier calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.Pair
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Immutable pair; the value is typed Any, so it can never be null, and equals, hashCode and toMap
 * all use it as given.
 */
class KeyValueEntry(
    private val key: String,
    private val value: Any
) {

    /**
     * When the references differ and other is a KeyValueEntry, the entries are equal only when
     * both key and value compare equal with ==, which calls the value's own equals.
     */
    override fun equals(other: Any?): Boolean {
        var i = cursorB
        val i2 = i + 95
        cursorA = i2 % 128
        if (this !== other) {
            if (other !is KeyValueEntry) {
                i += 49
                cursorA = i % 128
                return (i % 2 != 0)
            }
            val keyValue = other as KeyValueEntry
            if (key != keyValue.key) {
                return false
            }
            return value == keyValue.value
        }
        i += 73
        cursorA = i % 128
        return true
    }

    /**
     * Builds a two-entry map that holds key and value under names produced by decode. Each name's
     * key argument is computed from platform calls, so it is worked out on every call rather than
     * stored.
     */
    fun toMap(): Map<String, Any> {
        val i = cursorB + 23
        cursorA = i % 128
        val pairs = arrayOfNulls<Pair<String, Any>>(2)
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val firstKey = elapsedRealtimeNanos.sign + 47296
        val firstName = arrayOfNulls<Any>(1)
        decode("", firstKey, firstName)
        pairs[0] = Pair((firstName[0] as String).intern(), key)
        val secondKey = 60383 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val secondName = arrayOfNulls<Any>(1)
        decode("", secondKey, secondName)
        pairs[1] = Pair((secondName[0] as String).intern(), value)
        // requireNoNulls throws if a slot in pairs was never filled; both slots are set above.
        // mapOf keeps insertion order, so the key entry comes before the value entry.
        val map = mapOf(*pairs.requireNoNulls())
        val i4 = cursorA + 91
        cursorB = i4 % 128
        return map
    }

    override fun hashCode(): Int {
        val i = cursorA + 61
        cursorB = i % 128
        // Combines the same two fields that equals compares, so equal entries hash alike; for
        // example, hashes 2 and 5 give 2 * 31 + 5 = 67.
        val hashedValue = key.hashCode() * 31 + value.hashCode()
        val i3 = cursorA + 73
        cursorB = i3 % 128
        return hashedValue
    }

    /**
     * Joins a decoded prefix, the key, a decoded separator and the value's toString into one
     * string. Each decoded piece is interned before use.
     */
    override fun toString(): String {
        val prefixKey = -16740507 - Color.rgb(0, 0, 0)
        val prefix = arrayOfNulls<Any>(1)
        decode("", prefixKey, prefix)
        val s = (prefix[0] as String).intern()
        val separatorKey = 32039 - AndroidCharacter.getMirror('0').code
        val separator = arrayOfNulls<Any>(1)
        decode("", separatorKey, separator)
        val text = s + key + (separator[0] as String).intern() + value + ""
        val i = cursorA + 59
        cursorB = i % 128
        if (i % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * decodeName reads from this table with a running position. It is never reassigned, so
         * every name comes from the same bytes.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 139
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        /**
         * cursorA and cursorB are shared by all instances. Every update takes a value modulo 128
         * of a non-negative sum, so they stay in 0..127.
         */
        private var cursorA = 0
        private var cursorB = 1
        /**
         * Before each stored character, decode XORs the reflected result with this value combined
         * with a second fixed constant.
         */
        private val decodeKey = -3876854362837549081L

        // Decodes a string through transforms loaded at runtime and cached by id.
        private fun decode(encoded: String?, key: Int, out: Array<Any?>) {
            // decodeCounterB starts at 1, so the first call computes 42, which is even and takes
            // the decoding path.
            val i = decodeCounterB + 41
            decodeCounterA = i % 128
            if (i % 2 == 0) {
                val chars = (if (encoded != null) {
                    encoded.toCharArray().also {
                        decodeCounterA = (decodeCounterB + 59) % 128
                    }
                } else {
                    encoded
                }) as CharArray
                // A single DecodeState is passed, twice, to every reflected call. These calls are
                // the only place that can change its index, so state must be shared rather than
                // copied.
                val state = DecodeState()
                state.key = key
                val length = chars.size
                val mixed = LongArray(length)
                state.index = 0
                decodeCounterB = (decodeCounterA + 57) % 128
                // The loop never increments state.index itself. It ends only because the second
                // reflected call, id 1323580577, moves the index forward.
                while (state.index < chars.size) {
                    val index = state.index
                    decodeCounterB = (decodeCounterA + 39) % 128
                    val c = chars[index]
                    // Methods are cached under fixed integer ids. The first lookup loads the class
                    // and resolves the method, and later characters reuse the cached Method
                    // without doing that again.
                    val cache = RuntimeClasses.methodCache
                    val transformed = try {
                        val args = arrayOf<Any?>(c.code, state, state)
                        var method = cache[1773614294]
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val first = 1152 - uptimeMillis.sign
                            val second = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 62
                            val maxVolume = AudioTrack.getMaxVolume()
                            val cls = RuntimeClasses.loadClass(
                                first, second,
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 15668).toChar()
                            ) as Class<*>
                            val seed = (nameSeed and 5).toByte()
                            val lengthParam = (seed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed, lengthParam.toInt(), (lengthParam - 1).toByte(), name)
                            method = cls.getMethod(name[0] as String, Int::class.java, Any::class.java, Any::class.java)
                            cache[1773614294] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException. Rethrowing the cause lets callers see the
                        // original exception, and the error itself is rethrown when it has no
                        // cause.
                        throw e.cause ?: e
                    }
                    // The reflected call returns a Long for the character code. Each slot of mixed
                    // corresponds to the character at the same index.
                    mixed[index] = transformed xor (decodeKey xor 0xf21dcc7894fc6d17UL.toLong())
                    try {
                        val args = arrayOf<Any?>(state, state)
                        var method = cache[1323580577]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val cls = RuntimeClasses.loadClass(
                                2589 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                28 - View.combineMeasuredStates(0, 0),
                                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val lengthParam = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed, lengthParam.toInt(), (lengthParam - 1).toByte(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1323580577] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The second pass resets state.index and walks the same length again. It copies
                // each mixed value into result and advances the index through the same cached
                // method as the first pass.
                val result = CharArray(length)
                state.index = 0
                while (state.index < chars.size) {
                    val index = state.index
                    val i3 = decodeCounterB + 9
                    decodeCounterA = i3 % 128
                    if (i3 % 2 != 0) {
                        // toInt().toChar() keeps only the low 16 bits of the mixed Long, so any
                        // higher bits the transform produced are dropped.
                        result[index] = mixed[index].toInt().toChar()
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val cache = RuntimeClasses.methodCache
                            var method = cache[1323580577]
                            if (method == null) {
                                val cls = RuntimeClasses.loadClass(
                                    2588 - ExpandableListView.getPackedPositionChild(0L),
                                    28 - KeyEvent.getDeadChar(0, 0),
                                    (ViewConfiguration.getTouchSlop() shr 8).toChar()
                                ) as Class<*>
                                val seed: Byte = 0
                                val lengthParam = seed
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed, lengthParam.toInt(), (lengthParam - 1).toByte(), name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[1323580577] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        0 / 0
                    } else {
                        result[index] = mixed[index].toInt().toChar()
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val cache = RuntimeClasses.methodCache
                            var method = cache[1323580577]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = RuntimeClasses.loadClass(
                                    2589 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                    28 - Color.alpha(0),
                                    ExpandableListView.getPackedPositionType(0L).toChar()
                                ) as Class<*>
                                val seed: Byte = 0
                                val lengthParam = seed
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed, lengthParam.toInt(), (lengthParam - 1).toByte(), name)
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[1323580577] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // The result goes out through the one-slot array rather than a return value, which
                // is why callers read out[0] and cast it to String.
                out[0] = String(result)
                return
            }
            throw NullPointerException()
        }

        // Builds a method name from the seed bytes.
        private fun decodeName(seed: Byte, lengthParam: Int, offset: Byte, out: Array<Any?>) {
            // Produces size = 1 - lengthParam * 3 bytes. Each byte after the first is the previous
            // value minus table[position], with position advancing once per byte.
            val table = nameBytes
            var position = offset + 4
            var current = seed + 103
            // With lengthParam 0, as at every call site here, size is 1 - 0 * 3 = 1. The loop
            // stores one byte and returns before it ever indexes the table.
            val size = 1 - lengthParam * 3
            val bytes = ByteArray(size)
            val last = size - 1
            if (table == null) {
                current = last + -position
            }
            var index = 0
            while (true) {
                position++
                bytes[index] = current.toByte()
                if (index == last) {
                    // Masking with 0xff maps negative bytes to 128..255, so each char has the
                    // unsigned value of its byte.
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                current += -table!![position]
            }
        }
    }
}
