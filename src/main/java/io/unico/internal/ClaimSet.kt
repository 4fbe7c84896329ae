/*
 * Adapts a token parsed by the Android JWT library to the Java JWT library's DecodedJWT interface
 * (c_2), so that library's verifier can check it. Registered claims are read from the wrapped JWT,
 * and the raw header, payload and signature segments are taken from the parts list by position.
 * Claim lookups are wrapped in ClaimWrapper. The lookup keys for getAlgorithm, getKeyId and
 * getType are rebuilt at run time by decode. decode calls helper methods found by reflection
 * through StringDecoderRuntime and stores them in its shared methodCache under fixed integer keys.
 */
package io.unico.internal

import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.auth0.android.jwt.JWT
import java.lang.reflect.Method
import java.util.Date
import kotlin.math.sign
import com.auth0.jwt.interfaces.Claim as a_2
import com.auth0.jwt.interfaces.DecodedJWT as c_2

/**
 * parts must hold at least three segments in header, payload, signature order, because getHeader,
 * getPayload and getSignature index 0, 1 and 2 and throw on a shorter list.
 */
class ClaimSet internal constructor(
    private val claims: JWT,
    private val token: String,
    private val parts: List<String>
) : c_2 {
    /**
     * The key is rebuilt by decode and interned on every call, and the result is null when the
     * header has no such key.
     */
    override fun getAlgorithm(): String? = claims.header[
        decode(
            true,
            3 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
            "",
            ExpandableListView.getPackedPositionChild(0L) + 285,
            3 - TextUtils.indexOf("", "", 0)
        ).intern()
    ]

    override fun getAudience(): List<String>? = claims.audience

    /**
     * A new ClaimWrapper is created on each call, so two lookups of the same name return distinct
     * wrapper objects.
     */
    override fun getClaim(name: String): a_2 = ClaimWrapper(claims.getClaim(name))

    override fun getClaims(): Map<String, a_2> {
        // Builds one entry per payload claim name, each wrapped through getClaim, and returns a
        // read-only copy.
        return claims.claims.keys.associateWith { getClaim(it) }.toMap()
    }

    override fun getContentType(): String? = null

    override fun getExpiresAt(): Date? = claims.expiresAt

    override fun getHeader(): String = parts[0]

    override fun getHeaderClaim(name: String): a_2? = null

    override fun getId(): String? = claims.id

    override fun getIssuedAt(): Date? = claims.issuedAt

    override fun getIssuer(): String? = claims.issuer

    /**
     * Unlike getAlgorithm and getType, this reads from the payload claims rather than the header
     * map, then converts the claim with asString.
     */
    override fun getKeyId(): String? = claims.getClaim(
        decode(
            true,
            MotionEvent.axisFromString("") + 4,
            "",
            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 291,
            3 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        ).intern()
    ).asString()

    override fun getNotBefore(): Date? = claims.notBefore

    override fun getPayload(): String = parts[1]

    override fun getSignature(): String = parts[2]

    override fun getSubject(): String? = claims.subject

    override fun getToken(): String = token

    override fun getType(): String? {
        // The sign of the scroll friction gives -1, 0 or 1, and adding 2 turns that into a length
        // of 1, 2 or 3 for decode.
        val scrollFriction = ViewConfiguration.getScrollFriction()
        return claims.header[
            decode(
                false,
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2,
                "",
                298 - (ViewConfiguration.getEdgeSlop() shr 16),
                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 2
            ).intern()
        ]
    }

    companion object {
        /**
         * Passed as the second int argument to the reflected character method, once per decoded
         * character.
         */
        private const val DECODE_KEY = 281096035

        /**
         * methodName reads deltas from this table only when it builds a name longer than one
         * character.
         */
        private val methodNameBytes = byteArrayOf()

        // Rebuilds an obfuscated string: shifts each character, then optionally rotates and reverses the result.
        private fun decode(reverse: Boolean, rotation: Int, encoded: String, offset: Int, length: Int): String {
            // The first pass adds offset to each source character and passes the result, together
            // with DECODE_KEY, to a reflected method that returns the output character. The
            // optional rotation pass and reversal pass then run in that order.
            val source = encoded.toCharArray()
            val state = ShiftState()
            var result = CharArray(length)
            state.index = 0
            // state.index changes only through the reflected call in advance, so whether this loop
            // ends depends on that call.
            while (state.index < length) {
                val index = state.index
                state.current = source[index]
                val shifted = (offset + state.current.code).toChar()
                // The Method is looked up once under its cache key, and later calls reuse it
                // without running the loadClass arguments again.
                result[index] = rethrowingCause {
                    val intType = Int::class.javaPrimitiveType
                    cachedMethod(-682669314) {
                        (StringDecoderRuntime.loadClass(
                            2805 - TextUtils.indexOf("", "", 0, 0),
                            (48000 - ((Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                            24 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>).getMethod(methodName(0, 0, 1), intType, intType)
                    }.invoke(null, shifted.code, DECODE_KEY) as Char
                }
                advance(state) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    StringDecoderRuntime.loadClass(
                        KeyEvent.getDeadChar(0, 0) + 2424,
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 34
                    )
                }
            }
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                // Rotates left by rotation. For example, with length 5 and rotation 2, "abcde"
                // becomes "cdeab": copy[0..1] goes to positions 3..4 and copy[2..4] goes to
                // positions 0..2. A rotation larger than length makes arraycopy throw.
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    // Mirrors the array, so for length 4, position 0 takes result[3] and position
                    // 3 takes result[0].
                    reversed[index] = result[length - index - 1]
                    advance(state) {
                        StringDecoderRuntime.loadClass(
                            (Process.myTid() shr 22) + 2424,
                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                            ExpandableListView.getPackedPositionForChild(0, 0).sign + 35
                        )
                    }
                }
                result = reversed
            }
            return String(result)
        }

        // Moves the decoding state on to the next character.
        private inline fun advance(state: ShiftState, loadClass: () -> Any?) {
            rethrowingCause {
                cachedMethod(2117455044) {
                    (loadClass() as Class<*>).getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                }.invoke(null, state, state)
            }
        }

        private inline fun cachedMethod(cacheKey: Int, lookup: () -> Method): Method {
            // The cache is shared with TokenVerifier and VerticalPositionSigner, so each cacheKey
            // must identify one method across all callers. A key reused by another caller would
            // return that caller's method.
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
                // Reflective invoke wraps the target's exception in InvocationTargetException, so
                // this rethrows the underlying cause, or e itself when there is no cause.
                throw e.cause ?: e
            }

        /**
         * The first byte comes from first, and each later byte adds the next methodNameBytes delta
         * to a running value. Masking with 0xff maps each byte to a character from 0 to 255. With
         * count 0 the length is 1, and the table is never read.
         */
        private fun methodName(start: Int, count: Int, first: Int): String {
            var position = 3 - start * 4
            val length = 1 - count * 3
            var value = first * 55 + 67
            val bytes = ByteArray(length)
            bytes[0] = value.toByte()
            position++
            for (index in 1 until length) {
                value += methodNameBytes[position]
                bytes[index] = value.toByte()
                position++
            }
            return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
        }
    }
}
