/*
 * Carries a capture code that Gson writes under the JSON name "capture", plus a session key marked
 * transient so Gson leaves it out. Equality and hashing look only at the capture code. toString
 * gets its text prefix from the companion's decodeString. decodeString resolves helper methods by
 * reflection, caches them in ReflectionHelper.methodCache, and gets their names from decodeName.
 * The companion also holds mutable counters that equals, hashCode, toString and decodeString step
 * modulo 128, so these calls share state even across instances.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import com.google.gson.annotations.SerializedName

/**
 * Both values are fixed at construction, and sessionKey defaults when only the capture code is
 * given. Two requests with the same capture code but different session keys compare equal and hash
 * alike.
 */
class CaptureRequest(
    @field:SerializedName("capture")
    private val capture: String,
    /** The key the request's token is fetched for (CaptureProcessor); not sent. */
    @Transient
    private val sessionKey: String = "",
)
{
    fun code(): String = capture

    fun sessionKey(): String = sessionKey

    companion object {
        /**
         * Set once in init and assigned nowhere else, so it is non-null but holds no bytes; its
         * size feeds the base passed to decodeName for the char-value lookup.
         */
        private var keyBytes: ByteArray? = null
        private var keyMarker: Int = 0
        /**
         * Every update to these four counters takes a sum modulo 128, so they stay in 0..127; code
         * reads only their parity, to choose between branches.
         */
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 0
        private var counterA: Int = 0
        private var counterB: Int = 0
        /**
         * decodeString reads this at offset * index on its even branch and at offset + index on
         * its odd branch.
         */
        private var encodedChars: CharArray = charArrayOf()
        /**
         * Passed unchanged as the third argument of every per-character reflective call in
         * decodeString.
         */
        private var decodeSeed: Long = 0L

        /**
         * Runs once when the class is initialized, before any companion method reads these fields.
         */
        init {
            keyBytes = ByteArray(0)
            keyMarker = 216

            decodeCounterA = 0
            decodeCounterB = 1
            counterA = 0
            counterB = 1

            encodedChars = charArrayOf()
            decodeSeed = -6649497429633145050L
        }

        // Rebuilds a string from the encoded table through reflectively resolved helper methods.
        private fun decodeString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            // Works in two passes. In the first pass, for each position below length, one
            // reflective method turns a table char into a Long and a second combines it with the
            // position, decodeSeed and key into values[index]. In the second pass, each value is
            // narrowed to a Char and the finished String goes to out[0]. Both loops share the
            // cursor with a third reflective method taking (cursor, cursor); the loops never
            // increment cursor.index themselves, so they depend on that call to move forward.
            val cursor = DecodeCursor()
            val values = LongArray(length)
            cursor.index = 0
            // Example: decodeCounterB = 1 gives 48 % 128 = 48 for decodeCounterA.
            val start = decodeCounterB + 47
            decodeCounterA = start % 128
            var failure: Throwable? = null
            // The label lets a failure in either pass leave both loops at once through
            // break@outer, while each successful step uses continue@outer to re-read cursor.index.
            outer@ while (true) {
                val index = cursor.index
                // The first pass is over once the cursor has passed every position; a length of 0
                // lands here at once and yields a zero-length string.
                if (index >= length) {
                    val chars = CharArray(length)
                    // Reset so the second pass walks the same positions from 0.
                    cursor.index = 0
                    val reset = decodeCounterA + 3
                    decodeCounterB = reset % 128
                    while (true) {
                        val position = cursor.index
                        // This is the method's only normal exit; every other route ends in a
                        // rethrow below.
                        if (position >= length) {
                            out[0] = String(chars)
                            return
                        }
                        val step = decodeCounterA + 87
                        decodeCounterB = step % 128
                        if (step % 2 == 0) {
                            chars[position] = values[position].toInt().toChar()
                            try {
                                val args = arrayOf<Any?>(cursor, cursor)
                                // The method is looked up once and kept in methodCache under a
                                // fixed int key; later calls with that key skip loadClass,
                                // decodeName and getMethod.
                                var method = ReflectionHelper.methodCache[1381282073]
                                if (method == null) {
                                    // On a cache miss the loadClass arguments come from platform
                                    // calls with constant inputs; Color.blue(0) is 0, so the
                                    // second argument here is 27.
                                    val owner = ReflectionHelper.loadClass(
                                        (android.os.Process.myTid() shr 22) + 2535,
                                        Color.blue(0) + 27,
                                        (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 3, name)
                                    // Called with a null receiver below, so the method found must
                                    // be static and take two Object parameters.
                                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    ReflectionHelper.methodCache.put(1381282073, method)
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                failure = e
                                break@outer
                            }
                            throw NullPointerException()
                        }
                        // toInt then toChar keep only the low 16 bits, so for example a value of
                        // 65601 becomes the char with code 65.
                        chars[position] = values[position].toInt().toChar()
                        try {
                            val args = arrayOf<Any?>(cursor, cursor)
                            var method = ReflectionHelper.methodCache[1381282073]
                            if (method == null) {
                                val owner = ReflectionHelper.loadClass(
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2535,
                                    27 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                    (android.os.Process.getGidForName("") + 1).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 3, name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectionHelper.methodCache.put(1381282073, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            failure = e
                            break@outer
                        }
                    }
                } else {
                    // Parity of the stepped counter picks a branch. Both branches fill
                    // values[index] the same way and differ only in table indexing and in how the
                    // lookup arguments are written.
                    val step = decodeCounterA + 93
                    decodeCounterB = step % 128
                    if (step % 2 == 0) {
                        // Because of the multiplication, an offset of 0 reads element 0 at every
                        // position.
                        val encoded = encodedChars[offset * index]
                        val charValue: Long
                        try {
                            val args = arrayOf<Any?>(encoded.code)
                            var method = ReflectionHelper.methodCache[-227177655]
                            if (method == null) {
                                val owner = ReflectionHelper.loadClass(
                                    944 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                    Color.rgb(0, 0, 0) + 16777275,
                                    (TextUtils.getCapsMode("", 0, 0) + 48347).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                // keyBytes has size 0, so the base passed here is 0.
                                decodeName(0, 0, keyBytes!!.size.toByte().toInt(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionHelper.methodCache.put(-227177655, method)
                            }
                            // invoke returns the long boxed, and the cast requires the looked-up
                            // method to return long; otherwise the cast throws inside the try and
                            // the failure path takes over.
                            charValue = (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break@outer
                        }
                        val cursorIndex = cursor.index.toLong()
                        val seed = decodeSeed
                        val decoded: Long
                        try {
                            // The order is char value, current position, decodeSeed, key code;
                            // getMethod below must match it as long, long, long, int.
                            val args = arrayOf<Any?>(charValue, cursorIndex, seed, key.code)
                            var method = ReflectionHelper.methodCache[1361024280]
                            if (method == null) {
                                // lastIndexOf finds nothing in an empty string and returns -1, so
                                // the class argument is 3128 and the char argument below has code
                                // 0.
                                val classId = TextUtils.lastIndexOf("", '0', 0) + 3129
                                val nanos = SystemClock.elapsedRealtimeNanos()
                                val owner = ReflectionHelper.loadClass(
                                    classId,
                                    (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 27,
                                    (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Long::class.javaPrimitiveType,
                                    Long::class.javaPrimitiveType,
                                    Long::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionHelper.methodCache.put(1361024280, method)
                            }
                            decoded = (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break@outer
                        }
                        // Written before the advance call, so the slot matches the position just
                        // processed.
                        values[index] = decoded
                        try {
                            val args = arrayOf<Any?>(cursor, cursor)
                            var method = ReflectionHelper.methodCache[1381282073]
                            if (method == null) {
                                val owner = ReflectionHelper.loadClass(
                                    2535 - TextUtils.getOffsetAfter("", 0),
                                    27 - ExpandableListView.getPackedPositionType(0L),
                                    Color.argb(0, 0, 0, 0).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 3, name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectionHelper.methodCache.put(1381282073, method)
                            }
                            (method as Method).invoke(null, *args)
                            // Returns to the top to re-check cursor.index after the advance.
                            continue@outer
                        } catch (e: Throwable) {
                            failure = e
                            break@outer
                        }
                    } else {
                        // With offset 0 this reads encodedChars[index].
                        val encoded = encodedChars[offset + index]
                        val charValue: Long
                        try {
                            val args = arrayOf<Any?>(encoded.code)
                            var method = ReflectionHelper.methodCache[-227177655]
                            if (method == null) {
                                // indexOf on an empty string gives -1, so classId is 944, matching
                                // the even branch.
                                val classId = 943 - TextUtils.indexOf("", '0')
                                val packed = ExpandableListView.getPackedPositionForGroup(0)
                                val owner = ReflectionHelper.loadClass(
                                    classId,
                                    59 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                                    (TextUtils.indexOf("", "") + 48347).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, keyBytes!!.size.toByte().toInt(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionHelper.methodCache.put(-227177655, method)
                            }
                            charValue = (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break@outer
                        }
                        val cursorIndex = cursor.index.toLong()
                        val seed = decodeSeed
                        val decoded: Long
                        try {
                            val args = arrayOf<Any?>(charValue, cursorIndex, seed, key.code)
                            var method = ReflectionHelper.methodCache[1361024280]
                            if (method == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
                                val owner = ReflectionHelper.loadClass(
                                    (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 3127,
                                    27 - (if (packedChild < 0L) -1 else if (packedChild == 0L) 0 else 1),
                                    (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Long::class.javaPrimitiveType,
                                    Long::class.javaPrimitiveType,
                                    Long::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionHelper.methodCache.put(1361024280, method)
                            }
                            decoded = (method as Method).invoke(null, *args) as Long
                        } catch (e: Throwable) {
                            failure = e
                            break@outer
                        }
                        values[index] = decoded
                        try {
                            val args = arrayOf<Any?>(cursor, cursor)
                            var method = ReflectionHelper.methodCache[1381282073]
                            if (method == null) {
                                // getMirror leaves '0' unchanged (code 48), so classId is 2583 -
                                // 48 = 2535. With the 1.0f volume the second argument is 27, the
                                // same pair the other lookups for this cache key produce.
                                val classId = 2583 - AndroidCharacter.getMirror('0').code
                                val maxVolume = AudioTrack.getMaxVolume()
                                val owner = ReflectionHelper.loadClass(
                                    classId,
                                    28 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                    (android.os.Process.getGidForName("") + 1).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 3, name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                ReflectionHelper.methodCache.put(1381282073, method)
                            }
                            (method as Method).invoke(null, *args)
                            continue@outer
                        } catch (e: Throwable) {
                            failure = e
                            break@outer
                        }
                    }
                }
            }
            // Control reaches this point only through break@outer, which always assigns failure
            // first, so the assertion holds.
            val error = failure!!
            val cause = error.cause
            // Method.invoke wraps any exception thrown by the called method in
            // InvocationTargetException. Rethrowing its cause surfaces that original exception,
            // while lookup errors without a cause are thrown as they are.
            if (cause != null) {
                throw cause
            }
            throw error
        }

        // Builds a method name from the key bytes.
        private fun decodeName(start: Int, size: Byte, base: Int, out: Array<Any?>) {
            // Builds length = size * 4 + 1 bytes. The first byte is base + 97, and each later byte
            // adds the next keyBytes entry, read from start * 3 + 4 onward, to the running value.
            // Every call here passes size 0, so length is 1 and the loop writes one byte and
            // returns before reading keyBytes.
            var value = base + 97
            val source = keyBytes
            val length = size * 4 + 1
            var position = start * 3 + 4
            val result = ByteArray(length)
            val last = length - 1
            var index = 0
            // On a null keyBytes the read position shifts by one and the first byte also adds
            // last; init leaves the field non-null, so this branch is not taken.
            if (source == null) {
                position++
                value = last + value
            }
            while (true) {
                // toByte keeps the low 8 bits, so running sums past 127 wrap to negative bytes.
                result[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // The String(byte[], hibyte) constructor with hibyte 0 maps each byte b to the
                    // char with code b & 0xFF.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                val delta = source!![position]
                position++
                index = next
                value = delta + value
            }
        }
    }

    /**
     * Returns true for the same instance and false for anything that is not a CaptureRequest.
     * Between two requests only capture is compared. Each path also steps counterA or counterB
     * modulo 128.
     */
    override fun equals(other: Any?): Boolean {
        var result = false
        if (this !== other) {
            if (other !is CaptureRequest) {
                val step = counterB + 33
                counterA = step % 128
                return false
            }
            if (this.capture == other.capture) {
                val step = counterA + 19
                counterB = step % 128
                if (step % 2 != 0) {
                    return true
                }
                throw NullPointerException()
            }
            val step = counterA + 69
            var next = step % 128
            counterB = next
            if (step % 2 == 0) {
                result = true
            }
            next += 61
            counterA = next % 128
            if (next % 2 == 0) {
                return result
            }
            throw NullPointerException()
        }
        return true
    }

    /**
     * Built from capture alone, matching equals, so requests with equal capture codes hash alike.
     */
    override fun hashCode(): Int {
        val step = counterA + 113
        counterB = step % 128
        val hash: Int
        if (step % 2 == 0) {
            hash = capture.hashCode()
            throw ArithmeticException("/ by zero")
        } else {
            hash = capture.hashCode()
        }
        val next = counterB + 57
        counterA = next % 128
        if (next % 2 == 0) {
            return hash
        }
        throw NullPointerException()
    }

    /**
     * Produces a decoded prefix followed by capture and a closing parenthesis; sessionKey never
     * appears in the text.
     */
    override fun toString(): String {
        val key = (54528 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
        // getCapsMode with no requested modes returns 0, so 23 characters are decoded.
        val length = 23 - TextUtils.getCapsMode("", 0, 0)
        val packed = ExpandableListView.getPackedPositionForGroup(0)
        // getPackedPositionForGroup(0) packs group 0 into 0L, so the offset passed is 0.
        val offset = if (packed < 0L) -1 else if (packed == 0L) 0 else 1
        val out = arrayOfNulls<Any>(1)
        decodeString(key, length, offset, out)
        // Only the decoded prefix is interned, so repeated calls share one prefix instance, while
        // each call builds a new full string.
        val text = (out[0] as String).intern() + capture + ")"
        val step = counterB + 53
        counterA = step % 128
        return text
    }

}
