/*
 * Holds seven nullable Boolean flags and returns each through an accessor that also steps two
 * shared companion counters, stateA and stateB. Several accessors return their flag only when the
 * stepped counter has a given parity and otherwise throw NullPointerException, so whether a call
 * returns depends on counter values left by earlier calls on any instance. equals and hashCode
 * walk the seven flags in declaration order. toString joins seven labels built by decryptStrings
 * with the flag values. decryptStrings builds characters through reflected methods that are looked
 * up once and cached in ReflectionCache.methods, and decodeMethodName supplies their names.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign

// The piece CaptureFlags.3: a class of seven flags that shared the name CaptureFlags (CaptureFlags.java holds three).
class CaptureFlagSet private constructor(
    private val first: Boolean? = false,
    private val second: Boolean? = false,
    private val third: Boolean? = false,
    private val fourth: Boolean? = false,
    private val fifth: Boolean? = false,
    private val sixth: Boolean? = false,
    private val seventh: Boolean? = false
) {

    /**
     * This is the only constructor reachable from outside the class, and it sets every flag to
     * false, so a flag can be null only through the private constructor.
     */
    constructor() : this(false, false, false, false, false, false, false)

    /**
     * Sets stateA from stateB + 9 and returns the flag only when that sum is even. With the
     * starting stateB of 1, the sum is 10, which is even, so it returns and stateB becomes (10 +
     * 49) % 128 = 59. Because stateA keeps the parity of the even sum, the new stateB is odd, so
     * back-to-back calls keep returning.
     */
    fun first(): Boolean? {
        val step = stateB + 9
        stateA = step % 128
        if (step % 2 == 0) {
            val value = first
            stateB = (stateA + 49) % 128
            return value
        }
        throw NullPointerException()
    }

    /**
     * Both counters are rewritten before the parity test, so a throw still leaves them changed.
     * With stateB at 1: 52 gives stateA = 52, then 167 gives stateB = 39; 167 is odd, so the flag
     * is returned.
     */
    fun second(): Boolean? {
        val step = stateB + 51
        stateA = step % 128
        val value = second
        val next = stateA + 115
        stateB = next % 128
        if (next % 2 != 0) return value
        throw NullPointerException()
    }

    /**
     * callThirdOf ignores every argument but the array, so the two numbers and the identity hash
     * have no effect on the result.
     */
    fun third(): Boolean? =
        callThirdOf(arrayOf<Any?>(this), 1659248538, -1659248538, System.identityHashCode(this)) as Boolean?

    fun fourth(): Boolean? {
        // Never throws. Both writes to stateB use the stateA read on the first line, so the second
        // write replaces the first. For example, a stateA of 0 leaves stateB at 93.
        val current = stateA
        stateB = (current + 111) % 128
        val value = fourth
        stateB = (current + 93) % 128
        return value
    }

    /**
     * Returns only when stateB + 117 is even, that is when stateB is odd. The starting stateB of 1
     * gives 118, so the call returns. It writes stateA only.
     */
    fun fifth(): Boolean? {
        val step = stateB + 117
        stateA = step % 128
        if (step % 2 == 0) return fifth
        throw NullPointerException()
    }

    /**
     * Returns when stateA + 119 is odd, that is when stateA is even. With stateA at 0, stateB is
     * set to 119 and then to 11 before the flag is returned.
     */
    fun sixth(): Boolean? {
        val current = stateA
        val step = current + 119
        stateB = step % 128
        if (step % 2 != 0) {
            val value = sixth
            stateB = (current + 11) % 128
            return value
        }
        throw NullPointerException()
    }

    /**
     * Returns when stateA + 109 is odd. With the starting stateA of 0, the sum is 109, so it
     * returns and leaves stateB at 109.
     */
    fun seventh(): Boolean? {
        val step = stateA + 109
        stateB = step % 128
        if (step % 2 != 0) return seventh
        throw NullPointerException()
    }

    /**
     * Compares the flags in declaration order and stops at the first mismatch. Some mismatch
     * branches also step a counter before returning false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // This check catches null as well as other types, since null is not a CaptureFlagSet.
        if (other !is CaptureFlagSet) return false

        if (first != other.first) return false
        if (second != other.second) {
            val step = stateB + 109
            stateA = step % 128
            stateB = (stateA + 35) % 128
            return false
        }
        if (third != other.third) {
            stateA = (stateB + 43) % 128
            return false
        }
        if (fourth != other.fourth) return false
        if (fifth != other.fifth) {
            stateA = (stateB + 125) % 128
            return false
        }
        if (sixth != other.sixth) {
            stateB = (stateA + 33) % 128
            return false
        }
        // Apart from identity, this branch is the only way to return true, and it happens only
        // after all seven flags matched.
        if (seventh == other.seventh) {
            stateB = (stateA + 115) % 128
            return true
        }
        return false
    }

    /**
     * Folds the seven flags with the usual multiply-by-31 step, with a null flag counting as 0 in
     * most positions. Boolean.hashCode(false) is 1237, so for the all-false default the first two
     * steps give 1237 and then 31 × 1237 + 1237 = 39584. The fold wraps on Int overflow.
     */
    override fun hashCode(): Int {
        var result = first?.hashCode() ?: 0
        result = 31 * result + (second?.hashCode() ?: run {
            stateA = (stateB + 29) % 128
            0
        })
        result = 31 * result + (third?.hashCode() ?: run {
            stateA = (stateB + 65) % 128
            0
        })
        result = 31 * result + (fourth?.hashCode() ?: run {
            // A null fourth flag contributes 1 when stateB + 115 is odd and 0 when it is even.
            val step = stateB + 115
            stateA = step % 128
            if (step % 2 != 0) 1 else 0
        })
        result = 31 * result + (fifth?.hashCode() ?: run {
            stateB = (stateA + 53) % 128
            0
        })
        result = 31 * result + (sixth?.hashCode() ?: run {
            stateB = (stateA + 93) % 128
            0
        })
        result = 31 * result + (seventh?.hashCode() ?: 0)
        return result
    }

    /**
     * Alternates a label from decryptStrings, interned, with each flag's value in declaration
     * order, then steps stateB before returning.
     */
    override fun toString(): String {
        val stringBuilder = StringBuilder()
        val array = IntArray(0)
        val decrypted = arrayOfNulls<Any>(1)
        decryptStrings("", true, array, decrypted)
        stringBuilder.append((decrypted.get(0) as String).intern())
        stringBuilder.append(first)
        val array2 = IntArray(0)
        val decrypted2 = arrayOfNulls<Any>(1)
        decryptStrings("", true, array2, decrypted2)
        stringBuilder.append((decrypted2.get(0) as String).intern())
        stringBuilder.append(second)
        val array3 = IntArray(0)
        val decrypted3 = arrayOfNulls<Any>(1)
        decryptStrings("", true, array3, decrypted3)
        stringBuilder.append((decrypted3.get(0) as String).intern())
        stringBuilder.append(third)
        val array4 = IntArray(0)
        val decrypted4 = arrayOfNulls<Any>(1)
        decryptStrings("", true, array4, decrypted4)
        stringBuilder.append((decrypted4.get(0) as String).intern())
        stringBuilder.append(fourth)
        val array5 = IntArray(0)
        val decrypted5 = arrayOfNulls<Any>(1)
        decryptStrings("", true, array5, decrypted5)
        stringBuilder.append((decrypted5.get(0) as String).intern())
        stringBuilder.append(fifth)
        val array6 = IntArray(0)
        val decrypted6 = arrayOfNulls<Any>(1)
        // Only the sixth label is built with the reversal step turned off.
        decryptStrings("", false, array6, decrypted6)
        stringBuilder.append((decrypted6.get(0) as String).intern())
        stringBuilder.append(sixth)
        val array7 = IntArray(0)
        val decrypted7 = arrayOfNulls<Any>(1)
        decryptStrings("", true, array7, decrypted7)
        stringBuilder.append((decrypted7.get(0) as String).intern())
        stringBuilder.append(seventh)
        stringBuilder.append("")
        stateB = (stateA + 109) % 128
        return stringBuilder.toString()
    }

    /**
     * These counters and tables belong to the companion, so every instance shares them.
     */
    companion object {

        /**
         * The byte source that decodeMethodName adds up when a name is longer than one byte.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        private var keySeed = 11
        /**
         * counterA and counterB are stepped only inside decryptStrings and never affect the flag
         * accessors.
         */
        private var counterA = 0
        private var counterB = 1
        /**
         * stateA and stateB start at 0 and 1. Every write to them takes % 128 of a non-negative
         * sum, so both stay within 0..127.
         */
        private var stateA = 0
        private var stateB = 1
        /**
         * The characters that decryptStrings maps and then cuts its output window from. charTable
         * itself is never modified; the mapping goes into a new array.
         */
        private var charTable: CharArray? = charArrayOf()

        /**
         * Forwards only args to thirdOf; tag, inverseTag and identity are not read.
         */
        @JvmStatic
        fun callThirdOf(args: Array<Any?>, tag: Int, inverseTag: Int, identity: Int): Any? = thirdOf(args)

        /**
         * r[0] must be a CaptureFlagSet, otherwise the cast throws ClassCastException. The flag is
         * returned when stateB + 35 is even, so the starting stateB of 1 gives 36 and the call
         * returns.
         */
        private fun thirdOf(r: Array<Any?>): Boolean? {
            val step = stateB + 35
            stateA = step % 128
            val odd = step % 2 != 0
            val value = (r[0] as CaptureFlagSet).third
            if (!odd) return value
            throw NullPointerException()
        }

        /**
         * Decodes an obfuscated string and stores it in result[0].
         */
        private fun decryptStrings(d: String?, reverse: Boolean, inverse: IntArray, result: Array<Any?>) {
            // A null d leaves array null, which skips the per-position decoding loop below.
            val array: ByteArray? = if (d != null) {
                counterB = (counterA + 53) % 128
                (d as java.lang.String).getBytes("")
            } else {
                null
            }
            val state = DecodeState()
            // inverse needs at least four entries: a start offset into the table, the output
            // length, an amount subtracted from every char, and a rotation count.
            val counter = inverse[0]
            val key = inverse[1]
            val xor = inverse[2]
            val shift = inverse[3]
            var mappedChars = charTable

            // When charTable is present, each of its chars is passed through a reflected one-int
            // method, and the mapped copy is used from here on.
            if (mappedChars != null) {
                counterA = (counterB + 53) % 128
                val length = mappedChars.size
                val newMappedChars = CharArray(length)
                for (i in 0 until length) {
                    val c = mappedChars[i]
                    newMappedChars[i] = try {
                        val cache = ReflectionCache.methods
                        var method = cache[982032542]
                        // The reflected method is looked up only while its cache slot is empty;
                        // later calls reuse the cached Method.
                        if (method == null) {
                            val classId = TextUtils.indexOf("", '0') + 1214
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cls = ReflectionCache.loadClass(
                                classId,
                                elapsedRealtime.sign + 75,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 2, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[982032542] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause of a reflective failure, such as the exception thrown
                        // inside the invoked method, or the exception itself when it has no cause.
                        throw e.cause ?: e
                    }
                }
                mappedChars = newMappedChars
            }

            // Takes key chars starting at offset counter. arraycopy throws if mappedChars is null
            // or if counter + key goes past its end.
            var buffer = CharArray(key)
            System.arraycopy(mappedChars, counter, buffer, 0, key)
            if (array != null) {
                val decoded = CharArray(key)
                state.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = state.index
                    if (index >= key) {
                        // Once every position is done, the decoded chars replace the window.
                        buffer = decoded
                        break
                    }
                    val current = buffer[index]
                    if (array[index] == 1.toByte()) {
                        decoded[index] = try {
                            val cache = ReflectionCache.methods
                            var method = cache[-1736198367]
                            if (method == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val classId = 2946 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                                val gravity = Gravity.getAbsoluteGravity(0, 0) + 38
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val cls = ReflectionCache.loadClass(
                                    classId,
                                    gravity,
                                    (elapsedRealtime.sign - 1).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 1, 0, name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1736198367] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[index] = try {
                            val cache = ReflectionCache.methods
                            var method = cache[214171600]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val cpuTime = Process.getElapsedCpuTime()
                                val cls = ReflectionCache.loadClass(
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 58,
                                    47 - cpuTime.sign,
                                    (12587 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                                ) as Class<*>
                                method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[214171600] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Carries this output into the next position, which chains every char to the
                    // one before it.
                    previous = decoded[state.index]
                    // Moves the state on to the next position.
                    try {
                        val cache = ReflectionCache.methods
                        var method = cache[-1749183908]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                2205 - View.resolveSize(0, 0),
                                KeyEvent.getModifierMetaStateMask().toByte() + 29,
                                View.MeasureSpec.getMode(0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1749183908] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by shift, which must not exceed key. For example, with key 5 and shift
            // 2, "abcde" becomes "cdeab".
            if (shift > 0) {
                val shiftBuffer = CharArray(key)
                System.arraycopy(buffer, 0, shiftBuffer, 0, key)
                val shiftCount = key - shift
                System.arraycopy(shiftBuffer, 0, buffer, shiftCount, shift)
                System.arraycopy(shiftBuffer, shift, buffer, 0, shiftCount)
            }
            if (reverse) {
                val step = counterB + 113
                counterA = step % 128
                val reversed: CharArray
                var i: Int
                if (step % 2 == 0) {
                    reversed = CharArray(key)
                    i = 0
                } else {
                    reversed = CharArray(key)
                    i = 1
                }
                while (true) {
                    state.index = i
                    i = state.index
                    if (i >= key) {
                        break
                    }
                    val next = counterA + 57
                    counterB = next % 128
                    if (next % 2 == 0) {
                        reversed[i] = buffer[key / i / 1]
                        i %= 0
                        continue
                    }
                    // Mirrors the position, so with key 3 "abc" becomes "cba".
                    reversed[i] = buffer[key - i - 1]
                    i++
                }
                buffer = reversed
            }
            // Lowers every char code by inverse[2]. For example, a value of 3 turns 'd' (100) into
            // 'a' (97).
            if (xor > 0) {
                counterB = (counterA + 1) % 128
                var i = 0
                while (true) {
                    state.index = i
                    i = state.index
                    if (i >= key) {
                        break
                    }
                    counterA = (counterB + 65) % 128
                    buffer[i] = (buffer[i].code - inverse[2]).toChar()
                    i++
                }
            }
            // Callers read result[0] and cast it to String.
            result.set(0, String(buffer))
        }

        /**
         * Builds a method name from [keyBytes] and stores it in result[0].
         */
        private fun decodeMethodName(lengthSeed: Short, base: Int, offsetSeed: Short, result: Array<Any?>) {
            // The output length is 1 - lengthSeed × 4 and reading starts at offsetSeed × 4 + 4.
            // Every caller here passes 0 for both seeds, so the name is a single byte equal to
            // base + 65 and keyBytes is never read.
            var offset = offsetSeed * 4 + 4
            val length = 1 - lengthSeed * 4
            var value = base + 65
            val source = keyBytes
            val out = ByteArray(length)
            var index = 0
            // A null keyBytes only shifts the offset and the starting value. It is dereferenced
            // only when more than one byte is needed.
            if (source == null) {
                offset++
                value = length + value
            }
            while (true) {
                val next = index + 1
                out[index] = value.toByte()
                // Stops once length bytes are written. A positive lengthSeed makes length
                // negative, and ByteArray then throws.
                if (next == length) {
                    result[0] = java.lang.String(out, 0).toString()
                    return
                }
                val b = source!![offset]
                offset++
                index = next
                // Keeps a running sum: each output byte is the previous value plus the next source
                // byte, truncated to a byte when stored.
                value = b + value
            }
        }
    }
}
