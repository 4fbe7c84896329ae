/*
 * Implements the Java JWT library's Algorithm so its verifier checks a token's RSA signature
 * against a fixed public key. The constructor passes decoded name and description strings to
 * Algorithm. verify builds the signing input from the ClaimSet given at construction, not from the
 * jwt argument, and checks it with java.security.Signature. It throws IllegalStateException when
 * the signature does not match. decode turns two-character blocks through 16 mixing rounds whose
 * steps are reflected helpers cached in StringDecoderRuntime's shared map.
 */
package io.unico.internal

import android.graphics.PointF
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.auth0.jwt.algorithms.Algorithm
import java.lang.reflect.Method
import java.security.Signature
import java.security.interfaces.RSAPublicKey
import kotlin.math.sign
import com.auth0.jwt.interfaces.DecodedJWT as c_2

class VerticalPositionSigner internal constructor(
    private val publicKey: RSAPublicKey,
    private val claims: ClaimSet
) : Algorithm(
    decode("", MotionEvent.axisFromString("") + 6).intern(),
    decode("", AndroidCharacter.getMirror('0').code - 35).intern()
) {

    /**
     * The jwt argument is not read. All segments come from the claims field.
     */
    override fun verify(jwt: c_2) {

        // Signature.getInstance throws NoSuchAlgorithmException if no installed provider supports
        // the decoded algorithm name.
        val signature = Signature.getInstance(
            decode("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 13).intern()
        )
        signature.initVerify(publicKey)

        // The signed input is header, then a dot, then payload, using the Base64url segment text
        // exactly as it appears in the token, without decoding it.
        signature.update(claims.getHeader().toByteArray(Charsets.UTF_8))
        signature.update('.'.code.toByte())
        signature.update(claims.getPayload().toByteArray(Charsets.UTF_8))

        // The signature segment is Base64url text, so it is decoded with URL_SAFE before
        // comparison. signature.verify returns false on a mismatch and may throw for malformed
        // signature bytes.
        if (!signature.verify(Base64.decode(claims.getSignature(), Base64.URL_SAFE))) {
            val length = PointF.length(0.0f, 0.0f)
            throw IllegalStateException(
                decode("", 19 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).intern()
            )
        }
    }

    /**
     * Returns an empty array for any payload, so this Algorithm can only verify and never produce
     * signatures.
     */
    override fun sign(payload: ByteArray): ByteArray {
        return ByteArray(0)
    }

    companion object {
        /**
         * The left keys go through keyPart before use, while the right keys are passed unchanged
         * to the reflected round method.
         */
        private const val FIRST_RIGHT_KEY = '\ued5f'
        private const val FIRST_LEFT_KEY = '\u702c'
        private const val SECOND_LEFT_KEY = '\u7e93'
        private const val SECOND_RIGHT_KEY = '\u6f89'

        /**
         * keyPart xors a key code with this 64-bit mask, then keeps only the low 16 bits of the
         * result.
         */
        private val KEY_MASK = 0xc731cd8068439425uL.toLong()

        private val methodNameBytes = byteArrayOf()

        // Rebuilds an obfuscated string two characters at a time in 16 mixing rounds.
        private fun decode(encoded: String, length: Int): String {
            val source = encoded.toCharArray()
            val state = BlockState()
            val result = CharArray(source.size)
            state.index = 0
            val block = CharArray(2)
            while (state.index < source.size) {
                block[0] = source[state.index]
                // Reads two characters at a time, so an odd-length source would run past its end
                // on the last pair.
                block[1] = source[state.index + 1]
                // sum falls by 40503 each round. After 16 rounds it is 58224 - 648048 = -589824,
                // which fits in an Int.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    val mixedLeft = (left.code + sum) xor ((left.code shl 4) + keyPart(FIRST_LEFT_KEY))
                    val newRight = mixRound(
                        {
                            StringDecoderRuntime.loadClass(
                                TextUtils.lastIndexOf("", '0', 0, 0) + 1767,
                                (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                                43 - ExpandableListView.getPackedPositionGroup(0L)
                            )
                        },
                        right.code, mixedLeft, left.code ushr 5, FIRST_RIGHT_KEY
                    )
                    block[1] = newRight
                    // This still equals left, because only block[1] has changed in this round so
                    // far.
                    val currentLeft = block[0]
                    val mixedRight = (newRight.code + sum) xor ((newRight.code shl 4) + keyPart(SECOND_LEFT_KEY))
                    val newLeft = mixRound(
                        {
                            StringDecoderRuntime.loadClass(
                                (ViewConfiguration.getLongPressTimeout() shr 16) + 1766,
                                (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                                43 - TextUtils.indexOf("", "")
                            )
                        },
                        currentLeft.code, mixedRight, newRight.code ushr 5, SECOND_RIGHT_KEY
                    )
                    block[0] = newLeft
                    sum -= 40503
                }
                val index = state.index
                result[index] = block[0]
                result[index + 1] = block[1]
                // The block is written to result before the reflected call advances state.index,
                // so the output lands at the pair's original position.
                rethrowingCause {
                    cachedMethod(-159481297) {
                        (StringDecoderRuntime.loadClass(
                            2334 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                            ViewConfiguration.getGlobalActionKeyTimeout().sign + 37
                        ) as Class<*>).getMethod(methodName(1, 0, 0), Any::class.java, Any::class.java)
                    }.invoke(null, state, state)
                }
            }
            // Keeps only the first length characters, dropping the rest of the last block when the
            // text length is shorter than the padded source.
            return String(result, 0, length)
        }

        /**
         * Because toInt and toChar truncate, the result is always in 0..65535 and depends only on
         * the low 16 bits of KEY_MASK.
         */
        private fun keyPart(key: Char): Int = (key.code.toLong() xor KEY_MASK).toInt().toChar().code

        /**
         * Passes value, mixed, shifted and the key code as four ints to a reflected method that
         * returns the new half. That method is resolved once per cache key.
         */
        private inline fun mixRound(loadClass: () -> Any?, value: Int, mixed: Int, shifted: Int, key: Char): Char =
            rethrowingCause {
                val intType = Int::class.javaPrimitiveType
                cachedMethod(960161967) {
                    (loadClass() as Class<*>).getMethod(methodName(0, 0, 0), intType, intType, intType, intType)
                }.invoke(null, value, mixed, shifted, key.code) as Char
            }

        private inline fun cachedMethod(cacheKey: Int, lookup: () -> Method): Method {
            val cache = StringDecoderRuntime.methodCache
            var method = cache[cacheKey]
            if (method == null) {
                method = lookup()
                cache[cacheKey] = method
            }
            return method as Method
        }

        private inline fun <T> rethrowingCause(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        /**
         * Unlike the other classes' builders, this one subtracts each methodNameBytes delta from
         * the running value. A count of 0 gives length 1, so only the starting byte is used.
         */
        private fun methodName(first: Int, start: Int, count: Int): String {
            var value = first * 2 + 97
            val length = 1 - count * 2
            var position = 3 - start * 4
            val bytes = ByteArray(length)
            bytes[0] = value.toByte()
            for (index in 1 until length) {
                position++
                value -= methodNameBytes[position]
                bytes[index] = value.toByte()
            }
            return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
        }
    }
}
