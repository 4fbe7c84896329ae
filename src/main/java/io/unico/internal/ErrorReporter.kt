/*
 * Turns a failure into an OzException and passes it to a StatusListener. report chooses by the
 * throwable's type: an unverified SSL peer gets a fixed message and an OzException passes through.
 * An HttpException has its error body parsed with the shared Gson into ErrorResponse, and anything
 * else goes to errMapper. Message text comes from decryptErrorText, which transforms two chars at
 * a time over 16 rounds through decodeHalf and advancePairCursor. Both resolve a static Method
 * once and keep it in ReflectionCache.methods under a fixed key.
 */
package io.unico.internal

import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.liveness.sdk.core.StatusListener
import io.unico.liveness.sdk.exceptions.OzException

import java.lang.reflect.Method

import javax.net.ssl.SSLPeerUnverifiedException

import kotlin.math.sign

import retrofit2.HttpException

internal object ErrorReporter {
    private const val KEY_A = '\ufc2b'

    private const val KEY_B = '\u7692'

    private const val KEY_C = '\u1007'

    private const val KEY_D = '\ucb4b'

    private const val KEY_MASK = -0x38ce327f97bc6bdbL

    // Byte table read by decodeErrorName.
    private val ERROR_NAME_DATA = byteArrayOf()

    fun report(listener: StatusListener<*>?, throwable: Throwable, errMapper: (Throwable) -> OzException) {
        // With a null listener nothing is built and the throwable is dropped.
        if (listener != null) {
            val exception = when (throwable) {
                is SSLPeerUnverifiedException -> OzException(
                    decryptErrorText("", ExpandableListView.getPackedPositionForChild(0, 0).sign + 39).intern()
                )
                is OzException -> throwable
                is HttpException -> runCatching {
                    // Any null along the chain, such as no response or no error body, leaves error
                    // null; a Gson parse error throws inside runCatching.
                    val error = throwable.response()?.errorBody()?.string()?.let { body ->
                        getGson().fromJson(body, ErrorResponse::class.java)
                    }
                    // When error is null the string templates produce the text "null", so the
                    // message still builds.
                    OzException(
                        throwable.code(),
                        "${error?.message}" +
                            decryptErrorText("", 2 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).intern() +
                            "${error?.message}" +
                            decryptErrorText("", TextUtils.getCapsMode("", 0, 0) + 2).intern() +
                            "${error?.errorCode()})"
                    )
                }.getOrDefault(OzException(throwable))
                else -> errMapper(throwable)
            }
            // A non-null listener gets a single onError per report call.
            listener.onError(exception)
        }
    }

    // Decodes an obfuscated message two chars at a time through the reflective helpers in ReflectionCache.
    private fun decryptErrorText(data: String, length: Int): String {
        // Chars are consumed in pairs and each step reads chars[index + 1], so data must have an
        // even length.
        val chars = data.toCharArray()
        val cursor = PairCursor()
        val out = CharArray(chars.size)
        cursor.index = 0
        val pair = CharArray(2)
        while (cursor.index < chars.size) {
            val index = cursor.index
            pair[0] = chars[index]
            pair[1] = chars[index + 1]
            // delta falls by 40503 per round, going 58224, then 17721, then -22782, and so on for
            // 16 rounds.
            var delta = 58224
            for (round in 0 until 16) {
                val first = pair[0]
                val mixed = (first.code + delta) xor
                    ((first.code shl 4) + (KEY_A.code.toLong() xor KEY_MASK).toInt().toChar().code)
                // pair[1] is updated from pair[0] first, and pair[0] then from the new pair[1];
                // swapping these steps changes every result.
                pair[1] = decodeHalf(pair[1].code, mixed, first.code ushr 5, KEY_B.code)
                val second = pair[1]
                val mixed2 = (second.code + delta) xor
                    ((second.code shl 4) + (KEY_C.code.toLong() xor KEY_MASK).toInt().toChar().code)
                pair[0] = decodeHalf(pair[0].code, mixed2, second.code ushr 5, KEY_D.code)
                delta -= 40503
            }
            val position = cursor.index
            out[position] = pair[0]
            out[position + 1] = pair[1]
            advancePairCursor(cursor)
        }
        // Only the first length chars are returned, so trailing chars of the last pair can be
        // dropped; length must not exceed the length of data.
        return String(out, 0, length)
    }

    /**
     * Combines the four ints through a static method with four int parameters, resolved on first
     * use, and returns its char.
     */
    private fun decodeHalf(value: Int, mixed: Int, shifted: Int, key: Int): Char {
        try {
            val methods = ReflectionCache.methods
            var method = methods.get(960161967)
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    1766 - ExpandableListView.getPackedPositionType(0L),
                    View.combineMeasuredStates(0, 0).toChar(),
                    43 - (ViewConfiguration.getScrollBarSize() shr 8)
                ) as Class<*>
                method = type.getMethod(
                    decodeErrorName(1, 0, 0),
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                methods.put(960161967, method)
            }
            return (method as Method).invoke(null, value, mixed, shifted, key) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Passes cursor as both Object arguments; the loop in decryptErrorText ends only when this
     * call moves cursor.index past the last pair.
     */
    private fun advancePairCursor(cursor: PairCursor) {
        try {
            val methods = ReflectionCache.methods
            var method = methods.get(-159481297)
            if (method == null) {
                val type = ReflectionCache.loadClass(
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2334,
                    (AndroidCharacter.getMirror('0').code - 48).toChar(),
                    38 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                ) as Class<*>
                method = type.getMethod(decodeErrorName(0, 0, 0), Any::class.java, Any::class.java)
                methods.put(-159481297, method)
            }
            (method as Method).invoke(null, cursor, cursor)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * With count 0, as in both calls here, length is 1, so it returns a single char of code 99 -
     * seed * 2 without reading data; seed 1 gives 97.
     */
    private fun decodeErrorName(seed: Int, count: Int, start: Int): String {
        val data = ERROR_NAME_DATA
        var index = 4 - start * 4
        val length = 1 - count * 2
        var value = 99 - seed * 2
        val bytes = ByteArray(length)
        val last = length - 1
        var position = 0
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                return asciiString(bytes)
            }
            value += -data[index]
            index++
            position++
        }
    }
}
