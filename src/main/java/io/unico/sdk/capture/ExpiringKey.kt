/*
 * Holds a key record that Gson fills from JSON: the key, its body, an expiry string and an expiry
 * timestamp. It exposes them through getters, equals, hashCode and toString. The companion builds
 * strings at run time: decryptString maps indices through a character table and adjusts each char
 * using methods found by reflection. buildLookupName produces those method names from
 * payloadBytes, and ReflectionCache keeps each resolved Method under an integer key. toString uses
 * this to get the separators placed between field values, and the getters and object methods also
 * update the shared counters guardA and guardB, whose parity decides some branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName

/**
 * Nothing in this class assigns the four fields, so their values come only from deserialization or
 * stay at their initial null and 0.
 */
class ExpiringKey {

    /**
     * The field: target puts SerializedName on the backing field, which is where Gson reads it to
     * match the JSON name.
     */
    @field:SerializedName("expiresAt")
    private var expiresAt: String? = null

    @field:SerializedName("keyBody")
    private var keyBody: String? = null

    /**
     * Unlike the other fields this one is non-null and starts at 0.
     */
    @field:SerializedName("expiresAtTimestamp")
    private var expiresAtTimestamp: Long = 0

    @field:SerializedName("key")
    private var key: String? = null

    companion object {
        private var payloadBytes: ByteArray? = null
        private var seedValue: Int = 0

        /**
         * Companion initializers run in source order, so this block runs after payloadBytes and
         * seedValue get their defaults and its assignments stay in place.
         */
        init {
            initPayload()
        }

        // Rolling counters; their parity keeps the guarded branches unreachable.
        private var cursorA: Int = 0
        private var cursorB: Int = 1
        private var guardA: Int = 0
        private var guardB: Int = 1
        private var secondPass: Boolean = true
        private var firstPass: Boolean = true
        /**
         * decryptString transforms a local copy of every entry on each call and leaves this array
         * itself unchanged.
         */
        private var charTable: CharArray? = CharArray(0)
        /**
         * Passed through a reflected Int-to-Int method to get the amount subtracted from every
         * decoded char.
         */
        private var offsetKey: Int = 1717532584

        // Builds a short name from the payload deltas; each byte becomes one Latin-1 character.
        private fun buildLookupName(primaryDelta: Int, secondaryDelta: Int, offset: Short, out: Array<Any?>) {
            // Read position in the payload; it is incremented before each read, so with offset 0
            // the first byte read is at index 4.
            var localOffset: Int = 3 - offset * 2
            val localPayload: ByteArray? = payloadBytes
            // The output length is always odd; with secondaryDelta 0 the name has one character,
            // and the loop returns right after writing it, so no payload byte is read.
            val localSize: Int = secondaryDelta * 2 + 1
            var localAccum: Int = primaryDelta * 2 + 114
            val localResult = ByteArray(localSize)
            var localCursor = 0
            // Without a payload the start value comes from the size and offset instead of
            // primaryDelta.
            if (localPayload == null) {
                localAccum = -localSize + localOffset
            }
            while (true) {
                val nextCursor = localCursor + 1
                localResult[localCursor] = localAccum.toByte()
                if (nextCursor == localSize) {
                    out[0] = String(CharArray(localSize) { (localResult[it].toInt() and 0xff).toChar() })
                    return
                }
                localOffset++
                val localDelta = localPayload!![localOffset]
                localCursor = nextCursor
                localAccum = -localDelta + localAccum
            }
        }

        private fun initPayload() {
            payloadBytes = byteArrayOf()
            seedValue = 238
        }

        // Decodes a string from byte, char or int indices into the character table.
        private fun decryptString(outIndices: IntArray?, p1Nulled: String?, offset: Int, secondNulled: String?, out: Array<Any?>) {
            val bytes: ByteArray? = secondNulled?.toByteArray(charset(""))
            val chars: CharArray? = p1Nulled?.toCharArray()
            // The cursor carries index and length for the loops below and is the argument handed
            // to the reflected step method.
            val cursor = DecodeCursor()
            var table: CharArray? = charTable
            if (table != null) {
                val length = table.size
                val decoded = CharArray(length)
                for (index in 0 until length) {
                    val code = table[index]
                    decoded[index] = try {
                        val args = arrayOf<Any?>(code.code)
                        val cache = ReflectionCache.methods
                        // The class and name are resolved only on a cache miss; later calls reuse
                        // the stored Method under the same key.
                        var method = cache[-813560874]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ReflectionCache.findClass(
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2233,
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 28,
                                (java.lang.Long.signum(zoomControlsTimeout) - 1).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            buildLookupName(first.toInt(), second.toInt(), second.toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.java)
                            cache[-813560874] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps an exception thrown by the invoked method in
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // exception.
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }

            // Computed once per call and subtracted from every char looked up below.
            val intValue: Int = try {
                val args = arrayOf<Any?>(offsetKey)
                val cache = ReflectionCache.methods
                var method = cache[45616011]
                if (method == null) {
                    val type = ReflectionCache.findClass(
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 1477,
                        Color.alpha(0) + 34,
                        (63797 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                    ) as Class<*>
                    val first: Byte = 1
                    val second = (first - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    buildLookupName(first.toInt(), second.toInt(), second.toShort(), name)
                    method = type.getMethod(name[0] as String, Int::class.java)
                    cache[45616011] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Byte input: reads back to front, so for 3 bytes decoded[0] uses bytes[2] and
            // decoded[2] uses bytes[0]. Each byte plus offset selects the table entry, and a
            // signed negative byte lowers that index.
            if (firstPass) {
                cursor.length = bytes!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        out[0] = String(decoded)
                        return
                    }
                    // Only updates the shared counter; it does not feed into the decoded char.
                    cursorA = (cursorB + 107) % 128
                    length--
                    decoded[index] = table!![bytes[length - index] + offset] - intValue
                    // Nothing else in this loop changes cursor.index, so the loop ends only when
                    // the reflected call, given the cursor twice, moves it forward.
                    try {
                        val cache = ReflectionCache.methods
                        var method = cache[1223217429]
                        if (method == null) {
                            val classIndex = 2260 - TextUtils.indexOf("", '0', 0)
                            val minVolume = AudioTrack.getMinVolume()
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = ReflectionCache.findClass(
                                classIndex,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 39,
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            // For seedValue 238, first is 2 and second is 0, so the built name is
                            // one character long.
                            val first = (seedValue and 3).toByte()
                            val second = (first - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildLookupName(first.toInt(), second.toInt(), second.toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1223217429] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Char input: same reversed order, but the char code minus offset selects the table
            // entry.
            if (secondPass) {
                cursor.length = chars!!.size
                val decoded = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var length = cursor.length
                    if (index >= length) {
                        out[0] = String(decoded)
                        return
                    }
                    length--
                    decoded[index] = table!![chars[length - index].code - offset] - intValue
                    try {
                        val cache = ReflectionCache.methods
                        var method = cache[1223217429]
                        if (method == null) {
                            val type = ReflectionCache.findClass(
                                ((Process.getThreadPriority(0) + 20) shr 6) + 2261,
                                39 - View.resolveSize(0, 0),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                            ) as Class<*>
                            val first = (seedValue and 3).toByte()
                            val second = (first - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildLookupName(first.toInt(), second.toInt(), second.toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            // Same cache key as the byte branch, so whichever branch resolves the
                            // method first stores it for the other.
                            cache[1223217429] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Int-array input: also reversed, with the element minus offset as table index; this
            // loop advances index itself instead of calling the reflected step.
            var index = 0
            cursor.length = outIndices!!.size
            val decoded = CharArray(cursor.length)
            while (true) {
                cursor.index = index
                index = cursor.index
                var length = cursor.length
                if (index >= length) {
                    out[0] = String(decoded)
                    return
                }
                cursorB = (cursorA + 5) % 128
                length--
                decoded[index] = table!![outIndices[length - index] - offset] - intValue
                index++
            }
        }
    }

    /**
     * With guardA at 0, step is 75 and counter is 65, both odd, so neither throw fires and the
     * field is returned; guardB ends at (guardA + 65) % 128.
     */
    fun getExpiresAt(): String? {
        var counter = guardA
        val step = counter + 75
        guardB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val value = expiresAt
        counter += 65
        guardB = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Throws when guardB + 37 is odd; with guardB at its initial 1 the sum is 38, so the timestamp
     * is returned. Leaves guardA at (guardB + 37) % 128 and guardB 35 above that.
     */
    fun getExpiresAtTimestamp(): Long {
        val step = guardB + 37
        var counter = step % 128
        guardA = counter
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        val value = expiresAtTimestamp
        counter += 35
        guardB = counter % 128
        return value
    }

    /**
     * The first guardB write is overwritten, so the net effect is guardB = (guardA + 81) % 128.
     */
    fun getKeyBody(): String? {
        val counter = guardA
        guardB = (counter + 113) % 128
        val value = keyBody
        guardB = (counter + 81) % 128
        return value
    }

    /**
     * Example: with guardA 0, guardB becomes 15 and guardA becomes 78.
     */
    fun getKey(): String? {
        val step = guardA + 15
        val counter = step % 128
        guardB = counter
        val value = key
        guardA = (counter + 63) % 128
        return value
    }

    /**
     * Fetches four separator strings from decryptString, each with an offset of 127 or 128
     * adjusted by a platform call result. It interleaves them with key, expiresAt,
     * expiresAtTimestamp and keyBody in that order, and a null field appears as the text null.
     */
    override fun toString(): String {
        val quarterSeconds = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val prefixOffset = 127 - (if (quarterSeconds > 0.0) 1 else if (quarterSeconds == 0.0) 0 else -1)
        val prefixOut = arrayOfNulls<Any>(1)
        decryptString(null, null, prefixOffset, "", prefixOut)
        // intern returns the pooled canonical instance of each separator string.
        val prefix = (prefixOut[0] as String).intern()
        val key = this.key
        val afterKeyOffset = 127 - TextUtils.indexOf("", "")
        val afterKeyOut = arrayOfNulls<Any>(1)
        decryptString(null, null, afterKeyOffset, "", afterKeyOut)
        val afterKey = (afterKeyOut[0] as String).intern()
        val expiresAt = this.expiresAt
        val afterExpiresAtOffset = TextUtils.lastIndexOf("", '0', 0, 0) + 128
        val afterExpiresAtOut = arrayOfNulls<Any>(1)
        decryptString(null, null, afterExpiresAtOffset, "", afterExpiresAtOut)
        val afterExpiresAt = (afterExpiresAtOut[0] as String).intern()
        val expiresAtTimestamp = this.expiresAtTimestamp
        val afterTimestampOffset = 127 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val afterTimestampOut = arrayOfNulls<Any>(1)
        decryptString(null, null, afterTimestampOffset, "", afterTimestampOut)
        val result = prefix + key + afterKey + expiresAt + afterExpiresAt + expiresAtTimestamp +
                (afterTimestampOut[0] as String).intern() + keyBody + ""
        guardB = (guardA + 119) % 128
        return result
    }

    /**
     * Compares all four fields; only a key mismatch also updates guardA, and a full match updates
     * guardB.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExpiringKey) return false
        if (key != other.key) {
            guardA = (guardB + 53) % 128
            return false
        }
        if (expiresAt != other.expiresAt) return false
        if (expiresAtTimestamp != other.expiresAtTimestamp) return false
        if (keyBody != other.keyBody) return false

        guardB = (guardA + 71) % 128
        return true
    }

    /**
     * The parity of guardB + 31 picks the formula: even gives the usual 31-multiplier combination
     * of all four fields, odd a different arithmetic mix. With guardB 1 the step is 32, so the
     * usual one is used. Both formulas dereference key, expiresAt and keyBody with !!, so a null
     * in any of them throws NullPointerException. The odd formula also throws ArithmeticException
     * when the hash of expiresAt is 0.
     */
    override fun hashCode(): Int {
        val step = guardB + 31
        guardA = step % 128
        val result = if (step % 2 == 0) {
            ((key!!.hashCode() * 31 + expiresAt!!.hashCode()) * 31 + expiresAtTimestamp.hashCode()) * 31 +
                    keyBody!!.hashCode()
        } else {
            (key!!.hashCode() % 93 / expiresAt!!.hashCode() + 33 + expiresAtTimestamp.hashCode() - 105) *
                    keyBody!!.hashCode()
        }
        guardA = (guardB + 9) % 128
        return result
    }
}
