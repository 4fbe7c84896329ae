/*
 * Resolves a Base64-encoded value into a host string by decoding it to text and passing it, with a
 * key string assembled at runtime, to the injected HostResolver. The key comes from decodeString
 * in the companion object, which reads shared static state: an integer key, a name byte table and
 * several counters. The companion's init block sets that state before any decoding, and it also
 * builds configKey with the same decoding call. decodeString finds its per-character helpers by
 * reflection and stores each Method in ReflectionCache.methods, so later calls reuse it instead of
 * searching again.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class AcessoBioConfigJsonHostInfo(
    private val hostResolver: HostResolver
) {

    /**
     * The key is rebuilt on every call rather than kept. MeasureSpec.getSize(0), Color.blue(0) and
     * Color.alpha(0) are each 0, so decoding uses offset 290, rotation 6 and length 17.
     */
    fun resolveHost(encoded: String): String {
        var result = ""
        val resolver = hostResolver
        val offset = View.MeasureSpec.getSize(0) + 290
        val rotation = Color.blue(0) + 6
        val length = 17 - Color.alpha(0)
        val keyOut = arrayOfNulls<Any>(1)
        decodeString(offset, "", false, rotation, length, keyOut)
        val key = (keyOut[0] as String).intern()
        // The input is Base64 text, decoded with the Nimbus JOSE utility before it reaches the
        // resolver together with the key.
        val decoded: String = com.nimbusds.jose.util.Base64(encoded).decodeToString()
        val resolved = resolver.resolve(key, decoded)
        if (resolved == null) {
            // With accessCounter at its initial 0, step is 57, which is odd, so a null resolution
            // returns the empty string instead of throwing.
            val step = accessCounter + 57
            accessParity = step % 128
            // Counter guard: throws only when the step value is even
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        } else {
            result = resolved
        }
        return result
    }

    companion object {
        /**
         * decodeName walks this byte table to derive each byte after the first. Init sets it to an
         * empty array, not null.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * This integer key is passed with every character to the first reflective helper in
         * decodeString.
         */
        private var cipherKey = 0
        private var decodeCounter = 0
        private var decodeParity = 0
        private var accessCounter = 0
        private var accessParity = 0

        @JvmField
        var configKey: String

        /**
         * Order matters here: initNameBytes and initCipherKey run before decodeString, which reads
         * cipherKey and, when a Method is not yet cached, calls decodeName, which reads nameBytes.
         */
        init {
            initNameBytes()
            decodeCounter = 0
            decodeParity = 1
            accessCounter = 0
            accessParity = 1
            initCipherKey()
            // TextUtils.getTrimmedLength("") is 0, and shifting each ViewConfiguration value right
            // by 16 gives 0 when that value is below 65536. The result is the same 290, 6 and 17
            // used in resolveHost.
            val offset = 290 - TextUtils.getTrimmedLength("")
            val rotation = 6 - (ViewConfiguration.getFadingEdgeLength() shr 16)
            val length = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 17
            val keyOut = arrayOfNulls<Any>(1)
            decodeString(offset, "", false, rotation, length, keyOut)
            configKey = (keyOut[0] as String).intern()
            val step = accessCounter + 107
            accessParity = step % 128
            val parity = step % 2
        }

        private fun initCipherKey() {
            cipherKey = -1693364098
        }

        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 20
        }

        // Decodes an obfuscated string; each character passes through reflectively resolved helpers
        private fun decodeString(
            offset: Int,
            encoded: String?,
            reverse: Boolean,
            rotation: Int,
            length: Int,
            out: Array<Any?>
        ) {
            // A null input leaves source null, so source!! fails on the first character unless
            // length is 0.
            val source: CharArray?
            if (encoded == null) {
                source = null
            } else {
                val step = decodeCounter + 63
                decodeParity = step % 128
                val parity = step % 2
                source = encoded.toCharArray()
            }
            // Neither loop increments state.index itself. Each pass relies on the reflective
            // helper that receives state to advance it; without that, the loop would not end.
            val state = CharDecodeState()
            var result = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    break
                }
                val step = decodeParity + 97
                decodeCounter = step % 128
                val parity = step % 2
                state.current = source!![index]
                // For example, offset 290 and a source char of code 65 give 355. The value is
                // stored provisionally and then replaced by the helper's result.
                val mixed = (offset + state.current.code).toChar()
                result[index] = mixed
                val key = cipherKey
                val cache = ReflectionCache.methods
                val decodedChar: Char
                // The helper is a static method taking (Int, Int) and returning a Char. It is
                // looked up only on a cache miss and then stored under key 1734737886.
                try {
                    val args = arrayOf<Any?>(mixed.code, key)
                    var method = cache[1734737886]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectionCache.loadClass(
                            (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 1359,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 51,
                            View.resolveSize(0, 0).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        // The method name comes from decodeName(0, 0, 0), which yields a
                        // one-character string without reading nameBytes.
                        decodeName(0, 0, 0, nameOut)
                        method = owner.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1734737886] = method
                    }
                    // Invoking with a null receiver means the helper is static; its result is
                    // unboxed to Char.
                    decodedChar = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a failure inside the helper in InvocationTargetException.
                    // Rethrowing the cause passes the helper's own exception to callers.
                    throw e.cause ?: e
                }
                result[index] = decodedChar
                try {
                    // The same state object is passed as both arguments, and the return value is
                    // ignored, so only the helper's effect on state matters to the loop.
                    val args = arrayOf<Any?>(state, state)
                    var method = cache[2129394492]
                    if (method == null) {
                        val offsetAfter = TextUtils.getOffsetAfter("", 0) + 3225
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (ReflectionCache.loadClass(
                            offsetAfter,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 36,
                            (TextUtils.indexOf("", '0') + 28788).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[2129394492] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates the array left by rotation. With length 5, rotation 2 and "abcde",
            // copy[0..2) lands at result[3..5) and copy[2..5) at result[0..3), giving "cdeab". A
            // rotation larger than length makes arraycopy throw IndexOutOfBoundsException.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val tail = state.rotation
                System.arraycopy(copy, 0, result, length - tail, tail)
                val head = state.rotation
                System.arraycopy(copy, head, result, 0, length - head)
                val step = decodeCounter + 75
                decodeParity = step % 128
                val parity = step % 2
            }
            // Reverses the already-rotated array, so "cdeab" becomes "baedc". Swapping the two
            // steps would produce a different string.
            if (reverse) {
                val step = decodeCounter + 35
                decodeParity = step % 128
                val reversed = CharArray(length)
                state.index = 0
                while (true) {
                    val position = state.index
                    if (position >= length) {
                        result = reversed
                        break
                    }
                    reversed[position] = result[length - position - 1]
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = ReflectionCache.methods
                        var method = cache[2129394492]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                TextUtils.lastIndexOf("", '0') + 3226,
                                36 - (ViewConfiguration.getScrollBarSize() shr 8),
                                (View.resolveSizeAndState(0, 0, 0) + 28787).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[2129394492] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The result returns through out[0] instead of a return value; every caller here casts
            // it to String and interns it.
            out[0] = String(result)
        }

        /**
         * Builds 1 - seed * 4 bytes. The first is base * 4 + 122, and each later byte adds the
         * next nameBytes entry, starting at index 4 - offset * 4, to the previous value.
         */
        private fun decodeName(seed: Byte, offset: Int, base: Byte, out: Array<Any?>) {
            val length = 1 - seed * 4
            val bytes = nameBytes
            var position = 4 - offset * 4
            var value = base * 4 + 122
            val result = ByteArray(length)
            var index: Int
            if (bytes == null) {
                position++
                index = 0
                value = length + value
            } else {
                index = 0
            }
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                // For example, decodeName(0, 0, 0) gives length 1, so the loop stores one byte and
                // returns before reading the table.
                if (next == length) {
                    // Each byte is masked with 0xFF, so negative bytes map to chars 128..255
                    // instead of sign-extended values.
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                    return
                }
                val delta = bytes!![position]
                position++
                index = next
                value = delta + value
            }
        }
    }

}
