/*
 * A data class of two nullable flags, both false by default, whose equality and hash come from
 * those flags alone. Its text form joins the flags with a prefix and a separator decoded at run
 * time. decodeString turns a string into text two characters at a time, running each pair through
 * 16 rounds whose mixing routine and cursor step are found by reflection and cached in
 * ReflectionCache.methodCache. decodeBytes builds the cursor step's name from encodedData. The
 * companion's character fields are the keys and arguments of those rounds.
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

// The piece CaptureFlags.4: a class of two flags that shared the name CaptureFlags (CaptureFlags.java holds three).
data class CaptureFlagPair(
    val primaryFlag: Boolean? = false,
    val secondaryFlag: Boolean? = false,
) {

    private companion object {
        /**
         * secondRoundKey and firstRoundKey are mixed with the same 64-bit constant and cut to a
         * char before a round uses them. firstRoundArg and secondRoundArg go to the round routine
         * unchanged.
         */
        private var secondRoundKey = '\u2B9A'
        private var firstRoundArg = '\u3314'
        private var secondRoundArg = '\u7898'
        private var dataSeed = 117
        private var firstRoundKey = '\u68F0'
        /**
         * The table decodeBytes reads. When it is null, decodeBytes shifts its start value by the
         * position instead.
         */
        private var encodedData: ByteArray? = ByteArray(0)

        // Reflective calls fail with a wrapper; the underlying cause is thrown instead.
        private inline fun <T> unwrapping(block: () -> T): T {
            try {
                return block()
            } catch (e: Throwable) {
                // Method.invoke wraps what a routine throws in an InvocationTargetException, so
                // its cause is thrown instead. An exception with no cause is thrown as it is.
                throw e.cause ?: e
            }
        }

        // Builds a lookup name from the encoded byte table.
        private fun decodeBytes(count: Short, offset: Short, base: Int, out: Array<Any?>) {
            val data = encodedData
            // length is count * 4 + 1 bytes, so decodeString's call with count 0 builds one byte,
            // and its offset of -1 starts the table position at 3.
            val length = count * 4 + 1
            var position = offset + 4
            var value = 98 - base * 3
            val bytes = ByteArray(length)
            var index = 0
            if (data == null) {
                value = -position + value
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                // Stops as soon as the last byte is written, so a one-byte name returns before the
                // table is read. Each further byte subtracts the next table entry from the running
                // value.
                if (next == length) {
                    // ISO_8859_1 turns each byte into the char of the same value from 0 to 255, so
                    // no byte is lost or merged.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                val delta = data!![position]
                index = next
                value = -delta + value
            }
        }

        // Decodes the string two chars at a time in 16 rounds; the round function and
        // the cursor step are resolved reflectively and cached.
        private fun decodeString(encoded: String, length: Int, out: Array<Any?>) {
            val source = encoded.toCharArray()
            val state = PairDecodeState()
            // The output has the input's size, but only its first length characters become the
            // result, so length must not exceed the input's size.
            val decoded = CharArray(source.size)
            state.index = 0
            val block = CharArray(2)
            while (true) {
                val position = state.index
                if (position >= source.size) {
                    out[0] = String(decoded, 0, length)
                    return
                }
                block[0] = source[position]
                // Reads the character after position, so an input of odd length throws
                // ArrayIndexOutOfBoundsException on its last block.
                block[1] = source[position + 1]
                // sum starts at 58224 and drops by 40503 after each round. The rounds therefore
                // use 58224, 17721, -22782 and so on, and sum ends at -589824 after the sixteenth.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val right = block[1]
                    val left = block[0]
                    // The first half mixes the left character with sum and the first key. The
                    // routine gets the right character, this mix, the left character shifted right
                    // by 5 and firstRoundArg, and returns the new right character.
                    val firstMix = (left.code + sum) xor
                            ((left.code shl 4) +
                                    (firstRoundKey.code.toLong() xor 0xFBAFD38DCFAB8954uL.toLong())
                                        .toInt().toChar().code)
                    val firstShift = left.code ushr 5
                    val newRight = unwrapping {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-307286167]
                        if (method == null) {
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val type = ReflectionCache.loadClass(
                                3261 - View.combineMeasuredStates(0, 0),
                                60 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 59898).toChar(),
                            ) as Class<*>
                            val intType = Int::class.java
                            method = type.getMethod("", intType, intType, intType, intType)
                            methodCache[-307286167] = method
                        }
                        (method as Method).invoke(null, right.code, firstMix, firstShift, firstRoundArg.code) as Char
                    }
                    block[1] = newRight
                    // The second half works the same way in the other direction: it mixes the new
                    // right character and rewrites the left one. The two halves must therefore run
                    // in this order.
                    val current = block[0]
                    val secondMix = (newRight.code + sum) xor
                            ((newRight.code shl 4) +
                                    (secondRoundKey.code.toLong() xor 0xFBAFD38DCFAB8954uL.toLong())
                                        .toInt().toChar().code)
                    val secondShift = newRight.code ushr 5
                    val newLeft = unwrapping {
                        val methodCache = ReflectionCache.methodCache
                        // Both halves share this cache key, so whichever resolves first supplies
                        // the routine for both. Each set of loader arguments only matters when the
                        // cache is still empty.
                        var method = methodCache[-307286167]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.loadClass(
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 3261,
                                61 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                (View.resolveSizeAndState(0, 0, 0) + 59899).toChar(),
                            ) as Class<*>
                            val intType = Int::class.java
                            method = type.getMethod("", intType, intType, intType, intType)
                            methodCache[-307286167] = method
                        }
                        (method as Method).invoke(null, current.code, secondMix, secondShift, secondRoundArg.code) as Char
                    }
                    block[0] = newLeft
                    sum -= 40503
                    round++
                }
                // The pair is written back at the block's position before the cursor step, which
                // is what moves state.index on. Without that call the outer loop would never
                // advance.
                val target = state.index
                decoded[target] = block[0]
                decoded[target + 1] = block[1]
                unwrapping {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[-1228853181]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionCache.loadClass(
                            766 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 58,
                            (1 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)).toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0.toShort(), (-1).toShort(), 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[-1228853181] = method
                    }
                    (method as Method).invoke(null, state, state)
                }
            }
        }

        init {
            dataSeed = 117
        }
    }

    /**
     * Two flags match when both are null or both hold the same value, so null never equals false.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CaptureFlagPair) {
            return false
        }
        if (primaryFlag != other.primaryFlag) {
            return false
        }
        return secondaryFlag == other.secondaryFlag
    }

    override fun hashCode(): Int {
        val first: Int = primaryFlag?.hashCode() ?: 0
        val second: Int = secondaryFlag?.hashCode() ?: 0
        // For example, true and false give 1231 * 31 + 1237 = 39398, and two null flags give 0.
        return first * 31 + second
    }

    override fun toString(): String {
        val prefix: Array<Any?> = arrayOfNulls(1)
        // A window touch slop below 256 shifts to 0, which asks for 31 characters of decoded
        // prefix.
        decodeString("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 31, prefix)
        val prefixText: String = (prefix[0] as String).intern()
        val primaryText: String = primaryFlag.toString()
        val separator: Array<Any?> = arrayOfNulls(1)
        decodeString("", TextUtils.lastIndexOf("", '0') + 13, separator)
        // The text is prefix, first flag, separator and second flag, and a null flag prints as
        // null.
        return prefixText + primaryText + (separator[0] as String).intern() + secondaryFlag + ""
    }
}
