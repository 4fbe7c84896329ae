/*
 * Submits a capture request: process fetches a token with the request's session key, writes the
 * token and any session key into the shared request context, then submits the request code to the
 * capture service and turns the reply into an Outcome. The companion holds two string routines.
 * One transforms a string two characters at a time over 16 rounds through a method that is loaded
 * by reflection and cached by key. The other builds the short method name used by that loading.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign

class CaptureProcessor(private val stateMachineSource: CaptureService, private val requestContext:
RequestContext, private val tokenRepository: TokenRepository
) : CaptureProcessing {

    companion object {

        /**
         * decryptBytes reads this as its source of per-step decrements, but with a one-byte output
         * it is never indexed.
         */
        private var keyBytes: ByteArray? = byteArrayOf()

        private val keySeed: Int = 0x8b

        private var stateIndex: Int = 0

        private var stateSeed: Int = 1

        private var secondRoundKey: Char = '\u6a82'

        private val secondMaskKey: Char = '\ufc3d'

        private var firstMaskKey: Char = '\uc94f'

        private var firstRoundKey: Char = '\uc02a'

        // Decrypts character pairs in 16 rounds; each half-round runs through a reflectively loaded method.
        private fun decryptString(str: String?, length: Int, result: Array<Any?>) {
            val step = stateIndex + 29
            stateSeed = step % 128
            // The !! throws on null input. The input length must be even, because each pass reads
            // a pair and an odd trailing character would index past the end.
            val input = str!!.toCharArray()
            val cursor = CipherCursor()
            val decoded = CharArray(input.size)
            cursor.position = 0
            val block = CharArray(2)
            while (cursor.position < input.size) {
                var position = cursor.position
                block[0] = input[position]
                position++
                block[1] = input[position]
                // The round constant starts at 58224 and drops by 40503 after each round, so round
                // 0 uses 58224, round 1 uses 17721 and round 2 uses -22782. After 16 rounds it
                // reaches -589824, well inside Int range.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val right = block[1]
                    val left = block[0]
                    // Mixes the left character with the round constant and a masked key. The
                    // loaded method receives the right character, this mix, the left value shifted
                    // right by 5 and the first round key, and returns the new right character.
                    val leftMix = (left.code + sum) xor ((left.code shl 4) +
                            (firstMaskKey.code.toLong() xor 0xfbafd38dcfab8954UL.toLong()).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val nextRight: Char
                    try {
                        val args = arrayOf<Any?>(right.code, leftMix, leftShift, firstRoundKey.code)
                        // Both half-rounds share cache key -307286167, so whichever half loads
                        // first stores the method and later lookups skip reflection.
                        var method = ReflectionLoader.methodCache[-307286167]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            // Under normal return values the arguments come to 3261, 60 and 59899:
                            // elapsed time is positive, so its sign is 1, and a double-tap timeout
                            // under 65536 ms shifts to 0.
                            val loaded = ReflectionLoader.loadClass(
                                3262 - elapsedRealtime.sign,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 60,
                                (View.MeasureSpec.getMode(0) + 59899).toChar()
                            ) as Class<*>
                            method = loaded.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            ReflectionLoader.methodCache[-307286167] = method
                        }
                        nextRight = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps thrown exceptions, so the cause is rethrown to surface
                        // the called method's own exception; with no cause the wrapper itself is
                        // rethrown.
                        throw e.cause ?: e
                    }
                    block[1] = nextRight
                    val currentLeft = block[0]
                    // Applies the same mixing to the new right character with the second mask key,
                    // producing the new left character.
                    val rightMix = (nextRight.code + sum) xor ((nextRight.code shl 4) +
                            (secondMaskKey.code.toLong() xor 0xfbafd38dcfab8954UL.toLong()).toInt().toChar().code)
                    val rightShift = nextRight.code ushr 5
                    val nextLeft: Char
                    try {
                        val args = arrayOf<Any?>(currentLeft.code, rightMix, rightShift, secondRoundKey.code)
                        var method = ReflectionLoader.methodCache[-307286167]
                        if (method == null) {
                            val loaded = ReflectionLoader.loadClass(
                                ImageFormat.getBitsPerPixel(0) + 3262,
                                Color.red(0) + 60,
                                (59899 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar()
                            ) as Class<*>
                            method = loaded.getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
                            ReflectionLoader.methodCache[-307286167] = method
                        }
                        nextLeft = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = nextLeft
                    sum -= 40503
                    round++
                }
                // The transformed pair is written back at the position it was read from, before
                // the cursor moves.
                val index = cursor.position
                decoded[index] = block[0]
                decoded[index + 1] = block[1]
                try {
                    // The cursor is passed as both arguments, and the outer loop ends only because
                    // this call moves its position past the input.
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = ReflectionLoader.methodCache[-1228853181]
                    if (method == null) {
                        // With a tap timeout under 65536 ms and positive CPU time, the first two
                        // arguments are 767 and 59.
                        val first = (ViewConfiguration.getTapTimeout() shr 16) + 767
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val loaded = ReflectionLoader.loadClass(
                            first,
                            60 - elapsedCpuTime.sign,
                            (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        val zero = 0.toByte()
                        val name = arrayOfNulls<Any>(1)
                        // All-zero arguments make decryptBytes build a one-character name, which
                        // is then looked up as a static method taking two Objects.
                        decryptBytes(zero.toInt(), zero.toShort(), zero.toShort(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionLoader.methodCache[-1228853181] = method
                    }
                    // Advances the cursor to the next pair
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length characters are kept, so length may not exceed the input size,
            // and any characters past it are dropped.
            val decrypted = String(decoded, 0, length)
            val parity = stateIndex + 93
            stateSeed = parity % 128
            // With stateIndex at its initial 0 the sum is 93, which is odd, so the result is
            // stored; an even sum would throw instead and leave result untouched.
            if (parity % 2 == 0) {
                throw NullPointerException()
            }
            result[0] = decrypted
        }

        /**
         * Writes 1 - 3 * offset bytes, so offset must not be positive. The first byte is 98 - 4 *
         * start, each later byte subtracts the next keyBytes entry from the running value, and the
         * bytes are read as ISO-8859-1. With offset 0 the length is 1, so the loop returns after
         * the first byte.
         */
        private fun decryptBytes(offset: Int, start: Short, step: Short, result: Array<Any?>) {
            var value = 98 - start * 4
            var index = 3 - step * 3
            val length = 1 - offset * 3
            val source = keyBytes
            val decoded = ByteArray(length)
            val last = length - 1
            var position = 0
            if (source == null) {
                value = last + -index
            }
            while (true) {
                decoded[position] = value.toByte()
                index++
                if (position == last) {
                    result[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += -source!![index]
            }
        }
    }

    override suspend fun process(arg: CaptureRequest): Outcome<Boolean> {
        return try {
            val keys = arg.sessionKey()
            val path = tokenRepository.fetchToken(keys)
            // A failed token fetch returns its reason before the context is touched.
            if (path is Outcome.Failure) return Outcome.Failure(path.reason())
            // A non-TokenResponse value raises ClassCastException, which the catch below does not
            // handle.
            val token = (path as Outcome.Success<*>).value() as TokenResponse
            // The dispatched value must be a String. The token is stored before submission because
            // the same context object is passed to submit.
            requestContext.setToken(
                TokenResponse.dispatch(arrayOf<Any>(token), -858084755, 858084755, System.identityHashCode(token)) as String
            )
            val sessionKey = arg.sessionKey()
            // A null session key leaves whatever key the context already holds.
            if (sessionKey != null) {
                requestContext.setSessionKey(sessionKey)
            }
            val code = arg.code()
            val response = stateMachineSource.submit(code, requestContext, CaptureResponse::class.java)
            // The service may return a CaptureException as a value or throw one; both end as
            // Failure, while any other exception propagates.
            if (response is CaptureException) {
                Outcome.Failure(response)
            } else {
                // Success carries only the validity flag, not the full response.
                Outcome.Success((response as CaptureResponse).isValid())
            }
        } catch (e: CaptureException) {
            Outcome.Failure(e)
        }
    }

}
