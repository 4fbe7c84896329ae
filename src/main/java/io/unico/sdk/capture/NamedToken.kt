/*
 * Holds a name and a token and gives them value equality, a hash and a string form made of a
 * prefix, the name, a separator and the token. The prefix and separator come from decryptString,
 * which passes its input two chars at a time through sixteen rounds whose step functions are found
 * by reflection and cached in ReflectionCache.methodCache. Every member also steps the companion
 * counters flowSeed and flowState, which all instances share, so the order of calls on any
 * instance changes the state the others see.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class NamedToken(private val name: String, private val token: String) {
    override fun toString(): String {
        // The prefix length is 15 minus whatever group id Process.getGidForName reports for an
        // empty name, so it is only known at run time.
        val prefixLength = 15 - Process.getGidForName("")
        val prefix = arrayOfNulls<Any>(1)
        decryptString("", prefixLength, prefix)
        val start = (prefix[0] as String).intern()
        val threadTime = SystemClock.currentThreadTimeMillis()
        // Only the sign of the thread CPU time matters: values below -1 give a length of 7,
        // exactly -1 gives 6, and anything above -1, such as a reading of 1234 ms, gives 5.
        val separatorLength = 6 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
        val separator = arrayOfNulls<Any>(1)
        decryptString("", separatorLength, separator)
        val returnThis = start + name + (separator[0] as String).intern() + token + ""

        val i = flowSeed + 119
        flowState = i % 128
        if (i % 2 != 0) {
            val c = 3 / 0
            return returnThis
        }
        return returnThis
    }

    /**
     * Returns token while stepping both counters: flowState becomes (flowSeed + 3) mod 128 and
     * flowSeed becomes (flowState + 1) mod 128, so a starting flowSeed of 1 gives flowState 4 and
     * flowSeed 5.
     */
    fun getToken(): String {
        val i = flowSeed + 3
        flowState = i % 128
        val value = token
        val next = flowState + 1
        flowSeed = next % 128
        if (next % 2 != 0) {
            return value
        } else {
            val c = 63 / 0

            return value
        }
    }

    override fun hashCode(): Int {
        val i = indexOfChildStep()
        // This formula is used when indexOfChildStep returns an odd value: 72 plus the name hash
        // minus the token hash, with Int wraparound, so hashes 10 and 4 give 78.
        if (i % 2 != 0) {
            val hashCode = name.hashCode()
            val plus = 72.plus(hashCode)
            val hashCode2 = token.hashCode()

            return plus.minus(hashCode2)
        } else {
            // This formula is used when flowSeed is odd, as at the start where 1 gives 122: 31
            // times the name hash plus the token hash, so hashes 10 and 4 give 314.
            val hashCode = name.hashCode() * 31
            val hashCode2 = token.hashCode()
            val plus = hashCode.plus(hashCode2)
            return plus
        }
    }

    /**
     * Returns flowSeed + 121 without reducing it and stores only the mod-128 copy in flowState;
     * flowSeed is untouched, so the parity of the result is always the opposite of flowSeed's.
     */
    private fun indexOfChildStep(): Int {
        val i = flowSeed + 121
        flowState = i % 128
        return i
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val i = flowState + 25
            flowSeed = i % 128
            return true
        }
        if (other !is NamedToken) {
            return false
        }
        if (name != other.name) {
            val i3 = flowSeed + 29
            flowState = i3 % 128
            return i3 % 2 != 0
        }
        if (token == other.token) {
            return true
        }
        val i5 = flowSeed + 15
        flowState = i5 % 128
        return false
    }

    fun getName(): String {
        // From flowSeed 1, i is 96 and flowState becomes 96.
        val i = flowSeed + 95
        var i1 = i % 128
        flowState = i1
        if (i % 2 == 0) {
            val value = name
            // From flowState 96 this sets flowSeed to (96 + 69) mod 128, which is 37.
            i1 += 69
            flowSeed = i1 % 128
            return value
        }
        throw NullPointerException()
    }

    companion object {
        private var stateA: Int = 0
        private var stateB: Int = 1
        private val encodedData: ByteArray = byteArrayOf()
        private val dataOffset: Int = 0x3a
        /**
         * These counters live in the companion, so every NamedToken reads and writes the same
         * pair, and each update keeps them in 0..127.
         */
        private var flowSeed: Int = 1
        private var flowState: Int = 0
        /**
         * Each round key is XORed with a fixed 64-bit constant and cut to 16 bits before use,
         * while the tweaks are passed as plain ints to the reflected round functions.
         */
        private var secondRoundKey: Char = 0xf975.toChar()
        private var firstRoundTweak: Char = 0x762.toChar()
        private var firstRoundKey: Char = 0xdd2a.toChar()
        private var secondRoundTweak: Char = 0x3960.toChar()

        // Decodes an obfuscated string: 16 rounds per char pair, with the round functions
        // resolved reflectively and cached.
        private fun decryptString(target: String?, length: Int, result: Array<Any?>) {
            // With stateB at 1, stateA becomes 78, which is even, so the decoding branch runs.
            stateA = (stateB + 77) % 128
            if (stateA % 2 == 0) {
                val source: CharArray? = if (target != null) {
                    val chars = target.toCharArray()
                    stateA = (stateB + 45) % 128
                    chars
                } else {
                    null
                }
                // No code in this method moves cursor.position after it is set to 0, so the loop
                // ends only because the reflected advance call at the end of each pair moves it.
                val cursor = CipherCursor()
                val charArray = source!!
                val newArray = CharArray(charArray.size)
                cursor.position = 0
                val decryptedChars = CharArray(2)
                while (true) {
                    val c = cursor.position
                    if (c >= charArray.size) {
                        break
                    } else {
                        stateA = (stateB + 31) % 128
                        if (stateA % 2 == 0) {
                            decryptedChars[0] = charArray[c]
                            decryptedChars[1] = charArray[c + 1]
                        } else {
                            decryptedChars[0] = charArray[c]
                            decryptedChars[0] = charArray[c * 1]
                        }
                        try {
                            // temp1 is a plain Int that starts at 58224 and drops by 40503 each
                            // round without wrapping: it is 17721 after the first round, then
                            // -22782.
                            var temp1 = 58224
                            var decryptIndex = 0
                            val methodCache = ReflectionCache.methodCache
                            while (decryptIndex < 16) {
                                val right = decryptedChars[1]
                                val left = decryptedChars[0]
                                val mixed = (left.code + temp1) xor ((left.code shl 4) +
                                        (firstRoundKey.code.toLong() xor 0xfbafd38dcfab8954UL.toLong()).toInt().toChar().code)
                                val shifted = left.code ushr 5
                                var roundMethod = methodCache[-307286167]
                                if (roundMethod == null) {
                                    // On a cache miss the class is resolved from three values
                                    // computed from platform calls, and the method is cached so
                                    // that later rounds and pairs skip reflection.
                                    val roundClass = ReflectionCache.resolveClass(
                                        KeyEvent.getModifierMetaStateMask().toByte() + 3262,
                                        TextUtils.indexOf("", "", 0) + 60,
                                        (59899 - (Process.myTid() shr 22)).toChar()
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    roundMethod = roundClass.getMethod("", intType, intType, intType, intType)
                                    methodCache[-307286167] = roundMethod
                                }
                                // This is a static call with a null receiver whose arguments are
                                // the old right char, the mix, the left char shifted right by 5
                                // and the first tweak. The Char it returns becomes the new right
                                // char.
                                val charValue = (roundMethod as Method).invoke(
                                    null, right.code, mixed, shifted, firstRoundTweak.code
                                ) as Char
                                decryptedChars[1] = charValue

                                val left2 = decryptedChars[0]
                                val mixed2 = (charValue.code + temp1) xor ((charValue.code shl 4) +
                                        (secondRoundKey.code.toLong() xor 0xfbafd38dcfab8954UL.toLong()).toInt().toChar().code)
                                val shifted2 = charValue.code ushr 5
                                // This uses the same cache key as the first half-round, whose
                                // method is already stored by this point, so the resolution below
                                // runs only when that slot is empty.
                                var secondMethod = methodCache[-307286167]
                                if (secondMethod == null) {
                                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                    val timeoutSign = if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1
                                    val secondClass = ReflectionCache.resolveClass(
                                        timeoutSign + 3260,
                                        KeyEvent.normalizeMetaState(0) + 60,
                                        (KeyEvent.getModifierMetaStateMask().toByte() + 59900).toChar()
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    secondMethod = secondClass.getMethod("", intType, intType, intType, intType)
                                    methodCache[-307286167] = secondMethod
                                }
                                val charValue1 = (secondMethod as Method).invoke(
                                    null, left2.code, mixed2, shifted2, secondRoundTweak.code
                                ) as Char
                                decryptedChars[0] = charValue1
                                temp1 -= 40503
                                decryptIndex++
                            }
                            newArray[cursor.position] = decryptedChars[0]
                            newArray[cursor.position + 1] = decryptedChars[1]

                            var advanceMethod = methodCache[-1228853181]
                            if (advanceMethod == null) {
                                val classSeed = 767 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                val nameSeed = View.combineMeasuredStates(0, 0) + 59
                                val maxVolume = AudioTrack.getMaxVolume()
                                val volumeSign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
                                val advanceClass = ReflectionCache.resolveClass(
                                    classSeed,
                                    nameSeed,
                                    (volumeSign - 1).toChar()
                                ) as Class<*>
                                val seed = (encodedData[2] + 1).toByte()
                                val methodName = arrayOfNulls<Any>(1)
                                decodeBytes(seed.toInt(), seed.toInt(), seed.toShort(), methodName)
                                advanceMethod = advanceClass.getMethod(
                                    methodName[0] as String,
                                    Any::class.java,
                                    Any::class.java
                                )
                                methodCache[-1228853181] = advanceMethod
                            }
                            (advanceMethod as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            // Reflection wraps exceptions thrown by the invoked method, so the
                            // cause is rethrown when there is one, and otherwise the original
                            // throwable propagates.
                            throw e.cause ?: e
                        }
                        stateA = (stateB + 113) % 128
                    }
                }
                result[0] = newArray.concatToString(0, length)
            } else {
                throw NullPointerException()
            }
        }

        // Rebuilds a reflective member name from the bytes of encodedData.
        private fun decodeBytes(start: Int, length: Int, key: Short, dest: Array<Any?>) {
            // As an example, take start, length and key all equal to -3: value starts at 110,
            // reads begin after index 9 and size is 7. The result is 110 followed by running sums
            // that add encodedData bytes from index 10 through 15.
            var value = 98 - length * 4
            val source: ByteArray? = encodedData
            var sourceIndex = 3 - start * 2
            // size is 1 - 2 * key, so key 0 yields a single byte and returns before reading
            // encodedData, and a positive key gives a negative size, which ByteArray rejects.
            val size = 1 - key * 2
            val result = ByteArray(size)
            var resultIndex = 0
            if (source == null) {
                value = sourceIndex + size
            }

            while (true) {
                sourceIndex++
                val nextIndex = resultIndex + 1
                result[resultIndex] = value.toByte()
                if (nextIndex == size) {
                    dest[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val currentByte = source!![sourceIndex]
                resultIndex = nextIndex
                value += currentByte
            }
        }
    }
}
