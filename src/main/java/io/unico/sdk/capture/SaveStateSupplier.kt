/*
 * Supplies an offsetDescendantRectToMyCoords by looking up the registered saveState in
 * ServiceLocator and mapping it through getMax, and throws CaptureException naming saveState when
 * none is registered. The message suffix comes from decode, which walks its input two characters
 * at a time through 16 mixing rounds per pair. Each half-round and each cursor step is done by a
 * static method found by reflection through DecoderClassResolver.setX and kept in the shared
 * DecoderClassResolver.closeOptionsMenu cache under fixed ids, so only the first call pays for the
 * lookup. Every reflective call goes through unwrapping, so callers see the invoked method's own
 * exception.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Because it is a no-argument function returning offsetDescendantRectToMyCoords, it can be
 * registered in ServiceLocator as the provider for that type.
 */
internal object SaveStateSupplier : () -> offsetDescendantRectToMyCoords {

    // Cache ids of the reflectively resolved helpers in DecoderClassResolver.closeOptionsMenu
    private const val ROUND_METHOD_ID = -307286167
    private const val ADVANCE_METHOD_ID = -1228853181

    /**
     * Only the low 16 bits of this mask reach the keys, since maskedKey narrows the xor result to
     * a Char.
     */
    private val KEY_MASK = 0xfbafd38dcfab8954uL.toLong()

    /**
     * The MASK keys enter the mix through maskedKey, while the ROUND keys are passed unchanged as
     * the fourth argument of the reflected round method.
     */
    private const val FIRST_MASK_KEY = '\u8662'
    private const val FIRST_ROUND_KEY = '\uba5e'
    private const val SECOND_MASK_KEY = '\u241c'
    private const val SECOND_ROUND_KEY = '\uf9a3'

    private val NAME_BYTES = byteArrayOf()
    private const val NAME_SEED = 1

    override fun invoke(): offsetDescendantRectToMyCoords {

        val currentFragment = ServiceLocator.getOrNull(saveState::class)

        // The message is the qualified class name followed by the decoded suffix, and intern()
        // returns the pooled copy of that string.
        return currentFragment?.let { getMax(it) }
            ?: throw CaptureException(
                saveState::class.qualifiedName +
                    decode("", TextUtils.getOffsetBefore("", 0) + 28).intern()
            )
    }

    // Rethrows the underlying cause of a failed reflective call
    private inline fun <T> unwrapping(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            // A failure inside a reflectively invoked method arrives wrapped, with the real error
            // as its cause, so the cause is rethrown. A Throwable that has no cause is rethrown
            // unchanged.
            throw e.cause ?: e
        }

    /**
     * Narrowing Long to Int and then to Char keeps the low 16 bits, so the result is key.code xor
     * those bits, a value from 0 to 65535.
     */
    private fun maskedKey(key: Char): Int = (key.code.toLong() xor KEY_MASK).toInt().toChar().code

    // Decodes an obfuscated string two characters at a time in 16 rounds each
    private fun decode(encoded: String, length: Int): String {
        val input = encoded.toCharArray()
        val state = PairBlockCursor()
        val output = CharArray(input.size)
        // After this reset only the reflected advance call changes setY, so the loop ends only
        // when that call moves the cursor forward. Each pass reads two characters starting at
        // setY.
        state.setY = 0
        val block = CharArray(2)
        while (state.setY < input.size) {
            var position = state.setY
            block[0] = input[position]
            position++
            block[1] = input[position]
            // sum starts at 58224 and drops by 40503 after each round: round 0 uses 58224, round 1
            // uses 17721 and round 2 uses -22782.
            var sum = 58224
            for (round in 0 until 16) {
                val right = block[1]
                val left = block[0]
                // The new right half is derived from the old right and a mix of the left half, and
                // the new left is then derived from that new right, so the two half-rounds cannot
                // be swapped.
                val firstMix = (left.code + sum) xor ((left.code shl 4) + maskedKey(FIRST_MASK_KEY))
                val firstShift = left.code ushr 5
                val newRight = unwrapping {
                    val cache = DecoderClassResolver.closeOptionsMenu
                    var method = cache[ROUND_METHOD_ID]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        // With a zero fraction, a fade duration under 65536 ms and no meta state,
                        // the arguments come to 3261, 60 and the char 59899.
                        val owner = DecoderClassResolver.setX(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 3261,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 60,
                            (KeyEvent.normalizeMetaState(0) + 59899).toChar()
                        ) as Class<*>
                        method = owner.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                        cache[ROUND_METHOD_ID] = method
                    }
                    (method as Method).invoke(null, right.code, firstMix, firstShift, FIRST_ROUND_KEY.code) as Char
                }
                // The new right half is stored before the second mix reads it, so the second
                // half-round sees this round's value.
                block[1] = newRight
                val secondLeft = block[0]
                val secondMix = (newRight.code + sum) xor ((newRight.code shl 4) + maskedKey(SECOND_MASK_KEY))
                val secondShift = newRight.code ushr 5
                val newLeft = unwrapping {
                    val cache = DecoderClassResolver.closeOptionsMenu
                    var method = cache[ROUND_METHOD_ID]
                    if (method == null) {
                        // On a running device with positive clocks and timeout each sign is 1,
                        // which gives the same 3261, 60 and 59899 as the first half-round, so both
                        // branches resolve the same owner for the shared slot.
                        val owner = DecoderClassResolver.setX(
                            SystemClock.elapsedRealtime().sign + 3260,
                            61 - SystemClock.uptimeMillis().sign,
                            (ViewConfiguration.getZoomControlsTimeout().sign + 59898).toChar()
                        ) as Class<*>
                        method = owner.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                        cache[ROUND_METHOD_ID] = method
                    }
                    (method as Method).invoke(null, secondLeft.code, secondMix, secondShift, SECOND_ROUND_KEY.code) as Char
                }
                block[0] = newLeft
                sum -= 40503
            }
            // Output is written at the same setY the pair was read from, so each pair is decoded
            // in place.
            val target = state.setY
            output[target] = block[0]
            output[target + 1] = block[1]
            // Moves the decoding state on to the next pair
            unwrapping {
                val cache = DecoderClassResolver.closeOptionsMenu
                var method = cache[ADVANCE_METHOD_ID]
                if (method == null) {
                    val friction = ViewConfiguration.getScrollFriction()
                    // With positive scroll friction, resolveSizeAndState(0, 0, 0) returning 0 and
                    // indexOf on an empty string returning -1, the arguments are 767, 59 and the
                    // char with code 0.
                    val owner = DecoderClassResolver.setX(
                        (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 766,
                        59 - View.resolveSizeAndState(0, 0, 0),
                        (-1 - TextUtils.indexOf("", '0')).toChar()
                    ) as Class<*>
                    // NAME_SEED - 1 is 0, so methodName receives start, size and offset all equal
                    // to 0.
                    val seed = (NAME_SEED - 1).toByte()
                    // The advance method takes two Object parameters, and the same cursor is
                    // passed as both.
                    method = owner.getMethod(methodName(seed.toShort(), seed, seed.toShort()), Any::class.java, Any::class.java)
                    cache[ADVANCE_METHOD_ID] = method
                }
                (method as Method).invoke(null, state, state)
            }
        }
        // length, not input.size, sets how many decoded characters are returned.
        return String(output, 0, length)
    }

    // Builds a method name from the seed values and NAME_BYTES
    private fun methodName(start: Short, size: Byte, offset: Short): String {
        // value starts at 98 - 2*start, the byte count is 1 - 4*size and reading begins at 4 -
        // 2*offset. With all seeds 0 these are 98, 1 byte and index 4.
        var value = 98 - start * 2
        val bytes = NAME_BYTES
        val length = 1 - size * 4
        var index = 4 - offset * 2
        val result = ByteArray(length)
        val last = length - 1
        var position = 0
        while (true) {
            result[position] = value.toByte()
            // A one-byte result returns on the first pass, before any NAME_BYTES entry is read.
            // Longer results add each following byte to the running value.
            if (position == last) {
                // The String(byte[], hibyte) constructor puts 0 in each char's high byte, so each
                // byte becomes one char of the name.
                return java.lang.String(result, 0).toString()
            }
            position++
            val next = bytes[index]
            index++
            value = next + value
        }
    }
}
