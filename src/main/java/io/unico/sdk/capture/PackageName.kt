/*
 * Wraps a package name string, bound to the JSON field "packageName" through Gson, with value
 * equality, hashing and a text form. toString builds its text by decoding a prefix with
 * decodeString and then appending the name. decodeString resolves three helper methods through
 * ReflectionSupport on first use and stores them in its shared method cache. decodeBytes turns
 * bytes of nameTable into those methods' names. All instances share the companion's step counters,
 * and every call to equals, hashCode or toString moves them, so a call's branch depends on which
 * calls came before it.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName

internal class PackageName(
    @field:SerializedName("packageName") private val packageName: String,
) {

    /**
     * Takes the comparing branch only when evenCallStep + 43 is odd. From fresh counters
     * (evenCallStep 0) next is 43, so the branch is taken and oddCallStep becomes 43.
     */
    override fun equals(other: Any?): Boolean {
        var step = evenCallStep
        val next = step + 43
        var nextState = next % 128
        oddCallStep = nextState
        if (next % 2 != 0) {
            if (this === other) {
                step += 19
                oddCallStep = step % 128
                return true
            }
            if (other !is PackageName) {
                nextState += 15
                evenCallStep = nextState % 128
                return nextState % 2 != 0
            }
            // other is smart-cast to PackageName here, so equality is String content equality of
            // the two names.
            return packageName == other.packageName
        }
        throw NullPointerException()
    }

    /**
     * The branch depends on oddCallStep, which equals sets. After a fresh equals that left
     * oddCallStep at 43, next is 48, which is even, so evenCallStep becomes 48 and the name's own
     * hash is returned. Equal names therefore give equal hashes whenever this branch is taken.
     */
    override fun hashCode(): Int {
        val next = oddCallStep + 5
        evenCallStep = next % 128
        if (next % 2 == 0) {
            return packageName.hashCode()
        }
        packageName.hashCode()
        throw NullPointerException()
    }

    override fun toString(): String {
        // key, length and offset are worked out from platform ViewConfiguration and Gravity calls,
        // and decodeString uses all three to produce the prefix.
        val key = ((ViewConfiguration.getPressedStateDuration() shr 16) + 64995).toChar()
        val length = 33 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val offset = Gravity.getAbsoluteGravity(0, 0)
        val out = arrayOfNulls<Any>(1)
        decodeString(key, length, offset, out)
        // The decoded prefix is interned, and the result is that prefix followed by packageName
        // and a closing parenthesis. The counter update after this line does not change the
        // returned text.
        val text = (out[0] as String).intern() + packageName + ")"
        val next = oddCallStep + 13
        evenCallStep = next % 128
        return text
    }

    private companion object {
        /**
         * nameTable is the byte source for decodeBytes, and nameSeed is masked with 5 to seed the
         * name of the advance method.
         */
        private var nameTable: ByteArray? = byteArrayOf()
        private var nameSeed = 163

        // Step counters that keep the branch predicates in a fixed parity.
        private var evenDecodeStep = 0
        private var oddDecodeStep = 1
        private var evenCallStep = 0
        private var oddCallStep = 1

        private var encodedChars = charArrayOf()
        /**
         * encodedChars holds the input characters read from offset onward, and decodeKey is passed
         * unchanged to the mixing method for every character.
         */
        private var decodeKey = -5730942334157174818L

        // Decodes a string from encodedChars with helper methods looked up through ReflectionSupport.
        private fun decodeString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            // holder is passed as both arguments of the advance method. Neither loop increments
            // holder.index itself, so each loop ends only because that call moves the index.
            val holder = IndexHolder()
            val decoded = LongArray(length)
            holder.index = 0
            while (holder.index < length) {
                val position = holder.index
                val step = oddDecodeStep + 53
                evenDecodeStep = step % 128
                // Reads one character from offset + position, so encodedChars must hold at least
                // offset + length entries.
                val encoded = encodedChars[offset + position]
                try {
                    val cache = ReflectionSupport.methodCache
                    // Each helper Method is looked up in ReflectionSupport.methodCache by a fixed
                    // integer key. On a miss its class is loaded and its name is decoded, and the
                    // result is stored so later characters and later calls skip the lookup.
                    var charMethod = cache[-227177655]
                    if (charMethod == null) {
                        val classId = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 944
                        val uptime = SystemClock.uptimeMillis()
                        val elapsed = SystemClock.elapsedRealtime()
                        val type = ReflectionSupport.loadClass(
                            classId,
                            uptime.compareTo(0L) + 58,
                            (48348 - elapsed.compareTo(0L)).toChar(),
                        ) as Class<*>
                        val seed: Byte = 0
                        val start = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed.toInt(), start, (start + 1).toByte().toShort(), name)
                        charMethod = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-227177655] = charMethod
                    }
                    // The per-character helper takes the character's code as an Int and returns a
                    // Long, which feeds the mixing step below.
                    val charValue = (charMethod as Method).invoke(null, encoded.code) as Long
                    val index = holder.index.toLong()
                    val keyValue = decodeKey
                    var mixMethod = cache[1361024280]
                    if (mixMethod == null) {
                        val type = ReflectionSupport.loadClass(
                            3128 - ExpandableListView.getPackedPositionType(0L),
                            TextUtils.lastIndexOf("", '0', 0) + 29,
                            Drawable.resolveOpacity(0, 0).toChar(),
                        ) as Class<*>
                        val seed = nameTable!!.size.toByte()
                        val start = (seed - 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed.toInt(), start, (start + 1).toByte().toShort(), name)
                        val longType = Long::class.javaPrimitiveType
                        mixMethod = type.getMethod(
                            name[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[1361024280] = mixMethod
                    }
                    // The decoded value for this position comes from the character's Long, its
                    // index, decodeKey and the key's code. It is stored in a LongArray until the
                    // second loop turns it into characters.
                    decoded[position] = (mixMethod as Method).invoke(null, charValue, index, keyValue, key.code) as Long
                    var advanceMethod = cache[1381282073]
                    if (advanceMethod == null) {
                        val type = ReflectionSupport.loadClass(
                            2535 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            Color.alpha(0) + 27,
                            TextUtils.indexOf("", "", 0, 0).toChar(),
                        ) as Class<*>
                        val seed = (nameSeed and 5).toByte()
                        val start = (-seed).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed.toInt(), start, (start + 1).toByte().toShort(), name)
                        advanceMethod = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1381282073] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    // Reflective invoke wraps an exception thrown by the target in
                    // InvocationTargetException. Rethrowing the cause lets the caller see the
                    // helper's own exception, and the Throwable itself is rethrown when it has no
                    // cause.
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            // holder.index is reset so the second loop walks the decoded values again from the
            // start, again advanced only by the same cached helper.
            holder.index = 0
            while (true) {
                val position = holder.index
                // The string is published through out[0] only after every position has been
                // filled.
                if (position >= length) {
                    out[0] = String(chars)
                    return
                }
                val step = evenDecodeStep + 1
                oddDecodeStep = step % 128
                if (step % 2 == 0) {
                    chars[position] = decoded[position].toInt().toChar()
                    try {
                        val cache = ReflectionSupport.methodCache
                        var advanceMethod = cache[1381282073]
                        if (advanceMethod == null) {
                            val type = ReflectionSupport.loadClass(
                                2535 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                Color.alpha(0) + 27,
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                            ) as Class<*>
                            val seed = (nameSeed and 5).toByte()
                            val start = (-seed).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(seed.toInt(), start, (start + 1).toByte().toShort(), name)
                            advanceMethod = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1381282073] = advanceMethod
                        }
                        (advanceMethod as Method).invoke(null, holder, holder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                // toInt().toChar() keeps the low 16 bits of each decoded Long as the character.
                chars[position] = decoded[position].toInt().toChar()
                try {
                    val cache = ReflectionSupport.methodCache
                    var advanceMethod = cache[1381282073]
                    if (advanceMethod == null) {
                        val type = ReflectionSupport.loadClass(
                            View.getDefaultSize(0, 0) + 2535,
                            27 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                        ) as Class<*>
                        val seed = (nameSeed and 5).toByte()
                        val start = (-seed).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed.toInt(), start, (start + 1).toByte().toShort(), name)
                        advanceMethod = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1381282073] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, holder, holder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a method name from the bytes of nameTable.
        private fun decodeBytes(seed: Int, start: Byte, count: Short, out: Array<Any?>) {
            // Builds length bytes of ISO-8859-1 text, so each byte becomes exactly one char.
            val table = nameTable
            var value = 101 - seed
            // length is 1 - 3 × count, so it is positive only when count is zero or negative. With
            // count 0 a single byte is produced and the table is never read.
            val length = 1 - count * 3
            // position starts four past start and moves forward by one before each later table
            // read.
            var position = start + 4
            val result = ByteArray(length)
            var index = 0
            // When nameTable is null the first value is taken from the start position instead of
            // from seed alone.
            if (table == null) {
                value = -value + position
            }
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                position++
                if (next == length) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each following byte is the previous value minus the next table byte, so every
                // output byte depends on all the bytes before it.
                value = -table!![position] + value
                index = next
            }
        }
    }
}
