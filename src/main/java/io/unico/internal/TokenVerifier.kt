/*
 * Checks a token's RSA signature against a given public key. verify splits the token on a
 * delimiter built by decode, parses it with the Android JWT library and wraps it in ClaimSet. It
 * then runs the Java JWT library's verifier with VerticalPositionSigner as the Algorithm and with
 * the issued-at check turned off. Success returns nothing, and any failure surfaces as an
 * exception from parsing or verification. decode builds each character through reflected helpers
 * that share StringDecoderRuntime's method cache.
 */
package io.unico.internal

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.auth0.android.jwt.JWT
import java.lang.reflect.Method
import java.security.interfaces.RSAPublicKey
import kotlin.math.sign

class TokenVerifier {

    companion object {
        /**
         * Combined by xor with a second constant to form the mask applied to every value from the
         * first decode pass.
         */
        private const val DECODE_SEED = -6483378222737851642L

        private val methodNameBytes = byteArrayOf()

        @JvmStatic
        fun verify(token: String, publicKey: RSAPublicKey) {
            val delimiter = decode("", 7108 - ExpandableListView.getPackedPositionForChild(0, 0).sign).intern()
            // The resulting list is passed to ClaimSet, which expects the header, payload and
            // signature segments at indexes 0, 1 and 2.
            val parts = token.split(delimiter)
            val jwt = JWT(token)
            val claimSet = ClaimSet(jwt, token, parts)
            val signer = VerticalPositionSigner(publicKey, claimSet)
            // The built verifier applies its claim checks such as expiry and not-before, and calls
            // signer.verify for the signature.
            com.auth0.jwt.JWT.require(signer).ignoreIssuedAt().build().verify(claimSet)
        }

        // Rebuilds an obfuscated string through helper methods that are resolved by reflection and cached.
        private fun decode(encoded: String, key: Int): String {
            // Runs two passes. The first maps each character code to a long through a reflected
            // method that also receives the state, then masks it. The second truncates each long
            // to a character.
            val source = encoded.toCharArray()
            val state = CharStreamState()
            // The key must be stored before the first reflected call, because that call receives
            // state as an argument.
            state.key = key
            val length = source.size
            val values = LongArray(length)
            state.index = 0
            while (state.index < source.size) {
                val index = state.index
                val current = source[index]
                val value = rethrowingCause {
                    cachedMethod(486545053) {
                        (StringDecoderRuntime.loadClass(
                            722 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            ((ViewConfiguration.getTapTimeout() shr 16) + 40887).toChar(),
                            39 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        ) as Class<*>).getMethod(
                            methodName(0, 0, -1),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                    }.invoke(null, current.code, state, state) as Long
                }
                // Both xors are on 64-bit values. Only the low 16 bits survive the later
                // toInt().toChar() conversion.
                values[index] = value xor (DECODE_SEED xor 0x7c7c7f1d451dc0bL)
                advance(state) {
                    StringDecoderRuntime.loadClass(
                        2038 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                        (Color.argb(0, 0, 0, 0) + 43295).toChar(),
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 43
                    )
                }
            }
            val result = CharArray(length)
            // The index is reset because the first pass left it wherever advance moved it.
            state.index = 0
            while (state.index < source.size) {
                val index = state.index
                // toInt keeps the low 32 bits and toChar keeps the low 16. For example, 0x10041
                // becomes 'A' (0x41).
                result[index] = values[index].toInt().toChar()
                advance(state) {
                    StringDecoderRuntime.loadClass(
                        2039 - SystemClock.uptimeMillis().sign,
                        ((KeyEvent.getMaxKeyCode() shr 16) + 43295).toChar(),
                        43 - TextUtils.getOffsetBefore("", 0)
                    )
                }
            }
            return String(result)
        }

        // Moves the decoding state on to the next character.
        private inline fun advance(state: CharStreamState, loadClass: () -> Any?) {
            rethrowingCause {
                cachedMethod(-400195982) {
                    (loadClass() as Class<*>).getMethod(methodName(1, 0, -1), Any::class.java, Any::class.java)
                }.invoke(null, state, state)
            }
        }

        /**
         * Uses the same StringDecoderRuntime.methodCache as ClaimSet and VerticalPositionSigner,
         * so these keys must not collide with theirs.
         */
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
                // Unwraps the InvocationTargetException from reflective invoke so that callers see
                // the target method's own exception.
                throw e.cause ?: e
            }

        /**
         * Starts from a byte derived from first and adds a methodNameBytes delta for each further
         * byte. A count of 0 gives a one-character name and never reads the table.
         */
        private fun methodName(first: Int, count: Int, start: Int): String {
            val length = count * 4 + 1
            var value = 105 - first * 2
            var position = start + 4
            val bytes = ByteArray(length)
            bytes[0] = value.toByte()
            for (index in 1 until length) {
                position++
                value += methodNameBytes[position]
                bytes[index] = value.toByte()
            }
            return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
        }
    }
}
