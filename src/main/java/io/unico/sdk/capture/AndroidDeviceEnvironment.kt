/*
 * Answers three device questions through the DeviceEnvironment interface: which keyboard type the
 * resource configuration reports, whether external storage is in an expected state, and whether
 * one secure setting is switched on. The storage and setting checks compare against strings that
 * decryptString rebuilds at call time. decryptString sends every character through two methods
 * that it loads by reflection and caches in ReflectionRegistry.methodCache, and both methods share
 * one CipherState. The companion counters flowSeed, flowState, seqA and seqB are rewritten on each
 * call and steer branches, and all instances share them.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Environment
import android.os.SystemClock
import android.provider.Settings
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

class AndroidDeviceEnvironment(private val context: Context) : DeviceEnvironment {

    override fun checkKeyboard(): Boolean {
        // flowSeed plus 103 is stored mod 128 in flowState, and its parity picks the keyboard
        // value that counts as a match. For example, flowSeed 1 gives 104, which is even, so the
        // test is keyboard == 1 (Configuration.KEYBOARD_NOKEYS).
        val i = flowSeed + 103
        flowState = i % 128
        val i1 = i % 2
        var z = false
        if (if (i1 != 0) context.resources.configuration.keyboard == 0 else context.resources.configuration.keyboard == 1) {
            z = true
        } else {
            // On a miss only the counters move, and z stays false.
            val i2 = flowState + 59
            flowSeed = i2 % 128
            val i3 = i2 % 2
        }
        return z
    }

    override fun checkExternalStorage(): Boolean {
        // With flowSeed 1, i is 24, which is even, so the subtracting key form is used.
        val i = flowSeed + 23
        flowState = i % 128
        val expected = if (i % 2 == 0) {
            decryptString("", 37896 - MotionEvent.axisFromString(""))
        } else {
            decryptString("", 37896 ushr MotionEvent.axisFromString(""))
        }
        // Kotlin == compares by value, so the result is true only when the decoded text equals the
        // current external storage state exactly.
        val b = expected.intern() == Environment.getExternalStorageState()
        // The counters advance after the comparison and do not affect the returned value.
        val i1 = flowSeed + 31
        flowState = i1 % 128
        val i2 = i1 % 2
        return b
    }

    override fun checkSecureSetting(): Boolean {
        val contentResolver = context.contentResolver
        // For any scroll delay below 65536 the shift yields 0, so the decode key is 64063.
        val i = 64063 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        var z = true
        val name = decryptString("", i)
        // A missing setting reads as 0, so only a stored 1 can make the result true. Even then, an
        // odd flowSeed plus 41 sets it back to false; with flowSeed 1 the sum is 42, so it stays
        // true.
        if (Settings.Secure.getInt(contentResolver, name.intern(), 0) == 1) {
            val i1 = flowSeed + 41
            flowState = i1 % 128
            if (i1 % 2 != 0) {
                z = false
            }
        } else {
            z = false
        }
        val i1 = flowState + 25
        flowSeed = i1 % 128
        if (i1 % 2 == 0) {
            val i2 = 5 / 0
            return z
        }
        return z
    }

    /**
     * Holds the state used by both decoders. Every instance shares it, and init sets it once when
     * the class loads.
     */
    companion object {
        private var seqA = 0
        private var seqB = 1
        private var flowState = 0
        private var flowSeed = 1
        /**
         * This is XORed with a fixed mask, and the result is XORed into every per-character value
         * that the first reflective call returns.
         */
        private var cipherKey = -1787965525483526308L
        private var stringTableSize = 0
        /**
         * Read by decodeStringKeySlow. When it is null, that method starts from its offset
         * argument instead of from s.
         */
        private var stringTable: ByteArray? = null

        // Decodes an obfuscated string; each step runs through reflectively loaded cipher methods.
        private fun decryptString(s: String?, key: Int): String {
            val i = seqA + 59
            var i1 = i % 128
            seqB = i1
            val i2 = i % 2
            val chars: CharArray?
            if (s != null) {
                i1 += 125
                seqA = i1 % 128
                if (i1 % 2 != 0) {
                    chars = s.toCharArray()
                    val i3 = 18 / 0
                } else {
                    chars = s.toCharArray()
                }
            } else {
                chars = null
            }
            // One CipherState carries the key and the current index into both reflective calls.
            // Neither loop body changes state.index itself, so each loop relies on the invoked
            // methods to advance it.
            val state = CipherState()
            state.key = key
            val length = chars!!.size
            // Holds one intermediate long per input character, filled by the first pass and read
            // by the second.
            val ls = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[index]
                val cache = ReflectionRegistry.methodCache
                val longValue = try {
                    // The method is resolved only when id 1773614294 is missing from the cache,
                    // and later characters and calls reuse it.
                    var method = cache[1773614294]
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val cls = ReflectionRegistry.loadClass(
                            1151 - Drawable.resolveOpacity(0, 0),
                            Color.rgb(0, 0, 0) + 16777278,
                            (15669 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        // Resolved as a static method taking an int and two objects, then invoked
                        // with the character code and the same state twice.
                        method = cls.getMethod(
                            decodeStringKeySlow(b.toShort(), b1, b1.toInt()),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(1773614294, method)
                    }
                    (method as Method).invoke(null, c.code, state, state) as Long
                } catch (th: Throwable) {
                    // Reflection wraps failures in InvocationTargetException, so rethrowing the
                    // cause lets callers see the original exception.
                    throw th.cause ?: th
                }
                // The key mask is recomputed for each character and gives the same value each
                // time.
                ls[index] = longValue xor (cipherKey xor 0xF21DCC7894FC6D17UL.toLong())
                try {
                    // Id 1323580577 names the step method. The output loop below looks it up under
                    // the same id, so whichever path loads it first fills the cache for the rest.
                    var method = cache[1323580577]
                    if (method == null) {
                        val cls = ReflectionRegistry.loadClass(
                            AndroidCharacter.getMirror('0').code + 2541,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 28,
                            (ViewConfiguration.getTouchSlop() shr 8).toChar()
                        ) as Class<*>
                        val b: Byte = 1
                        val b1 = (b - 1).toByte()
                        method = cls.getMethod(
                            decodeStringKeySlow(b.toShort(), b1, b1.toInt()),
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(1323580577, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
            }
            // Resetting state.index to 0 lets the second pass walk the same positions from the
            // start.
            val decoded = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                // The loop ends when the index reaches the input length, and decoded is returned
                // as the string.
                if (index >= chars.size) {
                    return String(decoded)
                }
                val i3 = seqB + 105
                seqA = i3 % 128
                if (i3 % 2 != 0) {
                    decoded[index] = ls[index].toInt().toChar()
                    try {
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[1323580577]
                        if (method == null) {
                            val cls = ReflectionRegistry.loadClass(
                                2589 - Color.green(0),
                                28 - TextUtils.getTrimmedLength(""),
                                (48 - AndroidCharacter.getMirror('0').code).toChar()
                            ) as Class<*>
                            val b: Byte = 1
                            val b1 = (b - 1).toByte()
                            method = cls.getMethod(
                                decodeStringKeySlow(b.toShort(), b1, b1.toInt()),
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(1323580577, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (th: Throwable) {
                        throw th.cause ?: th
                    }
                    throw NullPointerException()
                }
                // toInt().toChar() keeps the low 16 bits of each long as the output character.
                decoded[index] = ls[index].toInt().toChar()
                // The step method is called once per output character, after that character is
                // stored.
                try {
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[1323580577]
                    if (method == null) {
                        // These class lookup arguments are computed only when the cache lacks the
                        // method.
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val i4 = 2590 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                        val i5 = 28 - TextUtils.getCapsMode("", 0, 0)
                        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ReflectionRegistry.loadClass(
                            i4,
                            i5,
                            (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1).toChar()
                        ) as Class<*>
                        val b: Byte = 1
                        val b1 = (b - 1).toByte()
                        method = cls.getMethod(
                            decodeStringKeySlow(b.toShort(), b1, b1.toInt()),
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(1323580577, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
                val i4 = seqB + 55
                seqA = i4 % 128
                val i5 = i4 % 2
            }
        }

        // Builds a reflective method name from the string table.
        private fun decodeStringKeySlow(s: Short, b: Byte, i: Int): String {
            // Each call in this file passes i = 0, so the buffer is one byte long and the loop
            // returns on its first pass without indexing the table. The byte written is 104 minus
            // s, or b-derived 3 when stringTable is null.
            var i1 = 3 - b * 3
            var i2 = 104 - s
            val i3 = 1 - i * 3
            val bs = stringTable
            val bs1 = ByteArray(i3)
            var i4 = -1
            val i5 = i3 - 1
            if (bs == null) {
                i2 = i1 + i5
                i4 = -1
            }
            while (true) {
                i4++
                bs1[i4] = i2.toByte()
                i1++
                if (i4 == i5) {
                    return String(bs1, Charsets.ISO_8859_1)
                }
                i2 = bs!![i1] + i2
            }
        }

        /**
         * Runs once at companion initialization, filling the table and resetting the counters and
         * key to their declared values.
         */
        init {
            initStringTable()
            seqA = 0
            seqB = 1
            flowState = 0
            flowSeed = 1
            cipherKey = -1787965525483526308L
        }

        private fun initStringTable() {
            stringTable = byteArrayOf()
            stringTableSize = 130
        }
    }
}
