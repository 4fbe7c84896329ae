/*
 * Holds a Geolocation together with two nullable integers and a nullable flag, and exposes them
 * through getters and value-based equals, hashCode and toString. Most methods also step the shared
 * companion counters stateA and stateB by adding a constant and reducing modulo 128, so a call on
 * any instance changes what the next call reads. toString joins the field values with separator
 * strings built by decodeString. decodeString in turn uses decodeBytes and reflective methods
 * loaded through DynamicLoader and cached by integer key. The counters are plain static fields
 * with no synchronization.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto.Geolocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * All four constructor values are private vals, read only by the getters and the value methods
 * below, so an instance never changes after construction.
 */
class GeolocationInfo(
    private val location: Geolocation,
    private val dispatchHint: Int?,
    private val bioSelfie: Int?,
    private val flagValue: Boolean?
) {

    /**
     * The parity of stateA + 109 picks the branch. Starting from stateA = 0, step is 109 (odd), so
     * stateB becomes 109 and the location is returned. stateA then becomes (109 + 107) % 128 = 88.
     */
    fun getGeolocation(): Geolocation {
        val step = stateA + 109
        var next = step % 128
        stateB = next
        val result: Geolocation
        if (step % 2 == 0) {
            result = location
            // Throws ArithmeticException on even steps
            91 / 0
        } else {
            result = location
        }
        next += 107
        stateA = next % 128
        return result
    }

    /**
     * Returns flagValue unchanged and only moves the counters. With stateB = 1, stateA becomes 50
     * and stateB becomes (50 + 55) % 128 = 105.
     */
    fun getFlag(): Boolean? {
        val step = stateB + 49
        val next = step % 128
        stateA = next
        val result = flagValue
        val after = next + 55
        stateB = after % 128
        return result
    }

    /**
     * The value is returned only after two parity checks on stateA. From stateA = 0, step is 27
     * (odd) and counter becomes 91 (odd), so stateB ends at 91 and bioSelfie is returned.
     */
    fun getSecondInt(): Int? {
        var counter = stateA
        val step = counter + 27
        stateB = step % 128
        if (step % 2 != 0) {
            val result = bioSelfie
            counter += 91
            stateB = counter % 128
            if (counter % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * With stateB = 1, step is 124 (even), so stateA becomes 124 and dispatchHint is returned as
     * is.
     */
    fun getFirstInt(): Int? {
        val step = stateB + 123
        stateA = step % 128
        if (step % 2 != 0) {
            // Throws ArithmeticException on odd steps
            45 / 0
        }
        return dispatchHint
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = stateB + 73
            stateA = step % 128
            return step % 2 == 0
        }
        // After the identity check, the fields are compared in the order location, dispatchHint,
        // bioSelfie, flagValue, and the method returns false at the first mismatch. Nullable Int
        // and Boolean values compare by value with !=, so two nulls count as equal.
        if (other !is GeolocationInfo) {
            return false
        }
        if (location != other.location) {
            return false
        }
        if (dispatchHint != other.dispatchHint) {
            val step = stateA + 87
            stateB = step % 128
            return false
        }
        if (bioSelfie != other.bioSelfie) {
            val step = stateA + 61
            stateB = step % 128
            if (step % 2 != 0) {
                return false
            }
            // Throws ArithmeticException on even steps
            16 / 0
            return false
        }
        if (flagValue != other.flagValue) {
            return false
        }
        val step = stateA + 107
        stateB = step % 128
        return true
    }

    /**
     * Uses the usual 31-multiplier chain, with null fields adding 0 and Int overflow wrapping
     * silently. For example, location hash 2, dispatchHint null, bioSelfie 5 and flagValue null
     * give 62, then 1922, then (1922 + 5) * 31 = 59737.
     */
    override fun hashCode(): Int {
        val step = stateA + 35
        stateB = step % 128
        val locationHash = location.hashCode() * 31
        val hintHash: Int
        if (dispatchHint == null) {
            hintHash = 0
        } else {
            hintHash = dispatchHint.hashCode()
            val next = stateA + 105
            stateB = next % 128
        }
        val partial = (locationHash + hintHash) * 31
        val selfieHash: Int
        if (bioSelfie == null) {
            val next = stateA + 55
            stateB = next % 128
            selfieHash = 0
        } else {
            selfieHash = bioSelfie.hashCode()
        }
        val total = (partial + selfieHash) * 31
        return total + (flagValue?.hashCode() ?: 0)
    }

    /**
     * Four separator strings come from decodeString, each with its own shift, salt and one-slot
     * out array, and are interned before use. The shift and salt for each are computed from
     * framework calls and constants.
     */
    override fun toString(): String {
        val headShift = TextUtils.getOffsetAfter("", 0)
        val headSalt = (TextUtils.getOffsetAfter("", 0) + 19439).toChar()
        val headOut = arrayOfNulls<Any>(1)
        decodeString("",
                "",
                "", headShift, headSalt, headOut)
        val head = (headOut[0] as String).intern()
        val locationText = location.toString()
        val afterLocationShift = ViewConfiguration.getKeyRepeatDelay() shr 16
        val afterLocationSalt = (27291 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar()
        val afterLocationOut = arrayOfNulls<Any>(1)
        decodeString("",
                "",
                "", afterLocationShift, afterLocationSalt, afterLocationOut)
        val afterLocation = (afterLocationOut[0] as String).intern()
        // Calling toString on a nullable Int yields "null" when the value is absent, and the same
        // holds for flagValue in the concatenation below.
        val hintText = dispatchHint.toString()
        val afterFirstShift = -852683438 - android.os.Process.getGidForName("")
        val afterFirstSalt = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
        val afterFirstOut = arrayOfNulls<Any>(1)
        decodeString("", "",
                "", afterFirstShift, afterFirstSalt, afterFirstOut)
        val afterFirstInt = (afterFirstOut[0] as String).intern()
        val selfieText = bioSelfie.toString()
        val afterSecondShift = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1626858164
        val afterSecondSalt = (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
        val afterSecondOut = arrayOfNulls<Any>(1)
        decodeString("", "",
                "", afterSecondShift, afterSecondSalt, afterSecondOut)
        val text = head + locationText + afterLocation + hintText + afterFirstInt + selfieText +
                (afterSecondOut[0] as String).intern() + flagValue + ""
        val step = stateA + 117
        stateB = step % 128
        return text
    }

    /**
     * counterA and counterB are stepped only by decodeString, while stateA and stateB are stepped
     * by the instance methods. The xor fields and keyBytes feed the two decoders.
     */
    companion object {
        private var counterA: Int = 0
        private var counterB: Int = 1
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var xorChar: Char = '\uBF84'
        private var xorInt: Int = 517062532
        private var xorLong: Long = -8661043158976595829L
        private var keyBytes: ByteArray = ByteArray(0)
        private var keySalt: Int = 7

        /**
         * Builds length * 3 + 1 bytes, starting from 121 - seed. Each later byte subtracts the
         * next keyBytes entry, beginning at index offset + 5, because keyIndex is bumped before it
         * is first read. With length 0 the size is 1, so the loop writes the start value and
         * returns before reading keyBytes.
         */
        private fun decodeBytes(offset: Short, seed: Int, length: Short, out: Array<Any?>) {
            val size = length * 3 + 1
            var value = 121 - seed
            var keyIndex = offset + 4
            val source = keyBytes
            val bytes = ByteArray(size)
            var pos = -1
            val last = size - 1
            while (true) {
                pos++
                bytes[pos] = value.toByte()
                keyIndex++
                if (pos == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the string length equals
                    // size.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Key bytes are signed, so a negative entry raises the value. toByte keeps only
                // the low 8 bits of the running Int.
                value += -source[keyIndex]
            }
        }

        /**
         * Works on copies of the seed and key chars so the caller's arrays are untouched. seed[0]
         * is XORed with salt and key[2] is shifted by keyShift, so the seed needs at least one
         * char and the key at least three. Each encoded char goes through four reflective calls
         * that update or read the shared CipherState.
         */
        private fun decodeString(seedText: String, encodedText: String, keyText: String, keyShift: Int, salt: Char, out: Array<Any?>) {
            val firstStep = counterA + 83
            counterB = firstStep % 128
            val keyChars = keyText.toCharArray()
            val encoded = encodedText.toCharArray()
            val seedChars = seedText.toCharArray()
            val secondStep = counterB + 119
            counterA = secondStep % 128
            val state = CipherState()

            val seedLen = seedChars.size
            val seedCopy = CharArray(seedLen)
            val keyLen = keyChars.size
            val keyCopy = CharArray(keyLen)
            seedChars.copyInto(seedCopy, 0, 0, seedLen)
            keyChars.copyInto(keyCopy, 0, 0, keyLen)
            seedCopy[0] = (seedCopy[0].code xor salt.code).toChar()
            keyCopy[2] = (keyCopy[2].code + keyShift).toChar()

            val result = CharArray(encoded.size)
            // xorLong, xorInt and xorChar are each XORed with this mask before use. The Int and
            // Char forms are truncated by toInt and toChar, so only their low 32 and 16 bits take
            // part.
            val mask = 0xA42989001ED1BF84uL.toLong()
            state.index = 0
            while (state.index < encoded.size) {
                // Each reflective Method is looked up once under a fixed cache key and then reused
                // by later iterations and later calls.
                val cache = DynamicLoader.methodCache
                val firstIndex = try {
                    var method = cache[1265898568]
                    if (method == null) {
                        val type = DynamicLoader.loadClass(2837 - TextUtils.indexOf("", '0', 0),
                                ExpandableListView.getPackedPositionGroup(0L) + 27,
                                (12528 - android.os.Process.getGidForName("")).toChar()) as Class<*>
                        val low: Byte = -1
                        val high = (-low).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(low.toShort(), high.toInt(), (high - 1).toByte().toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        cache[1265898568] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // invoke wraps failures in InvocationTargetException, so rethrowing its cause
                    // lets callers see the original exception.
                    throw e.cause ?: e
                }
                val secondIndex = try {
                    var method = cache[744575383]
                    if (method == null) {
                        val classId = 2749 - (ViewConfiguration.getTapTimeout() shr 16)
                        val elapsed = SystemClock.elapsedRealtimeNanos()
                        val type = DynamicLoader.loadClass(classId,
                                29 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                                View.resolveSizeAndState(0, 0, 0).toChar()) as Class<*>
                        val low: Byte = -1
                        val high = (low + 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(low.toShort(), high.toInt(), (high - 2).toByte().toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        cache[744575383] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // state.index % 4 reads seed slots 0 to 3 only. A char code of at most 65535 times
                // 32718 is 2144174130, which still fits in an Int.
                val mixed = seedCopy[state.index % 4].code * 32718
                val keyChar = keyCopy[firstIndex]
                try {
                    var method = cache[199378119]
                    if (method == null) {
                        val type = DynamicLoader.loadClass(479 - TextUtils.indexOf("", "", 0, 0),
                                View.combineMeasuredStates(0, 0) + 53,
                                ((ViewConfiguration.getFadingEdgeLength() shr 16) + 23105).toChar()) as Class<*>
                        val sizeByte = keyBytes.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes((-1).toShort(), sizeByte.toInt(), (sizeByte - 4).toByte().toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[199378119] = method
                    }
                    (method as Method).invoke(null, state, mixed, keyChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val mixedSecond = seedCopy[secondIndex].code * 32718
                val keyCharSecond = keyCopy[firstIndex]
                val decoded = try {
                    var method = cache[-2076049582]
                    if (method == null) {
                        val classId = TextUtils.indexOf("", "") + 1925
                        val classSize = 41 - KeyEvent.getModifierMetaStateMask().toByte()
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = DynamicLoader.loadClass(classId, classSize,
                                ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 22068).toChar()) as Class<*>
                        val low: Byte = -1
                        val high = (low + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(low.toShort(), high.toInt(), high.toShort(), name)
                        method = type.getMethod(name[0] as String,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-2076049582] = method
                    }
                    (method as Method).invoke(null, mixedSecond, keyCharSecond.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The order matters here. The key slot is replaced first, then the seed slot takes
                // state.value from the call above. The output char is then computed from that
                // fresh seed char, so each position depends on the state produced in the same
                // iteration.
                keyCopy[secondIndex] = decoded
                seedCopy[secondIndex] = state.value
                val seedChar = seedCopy[secondIndex]
                val index = state.index
                result[index] = ((seedChar.code xor encoded[index].code).toLong()
                        xor (xorLong xor mask)
                        xor (xorInt.toLong() xor mask).toInt().toLong()
                        xor (xorChar.code.toLong() xor mask).toInt().toChar().code.toLong()).toInt().toChar()
                // The index is advanced here by hand because the reflective calls receive the same
                // state object and read its index.
                state.index = index + 1
            }
            // The result always has the same length as the encoded input.
            out[0] = String(result)
        }
    }
}
