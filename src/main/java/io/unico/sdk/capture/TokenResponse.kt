/*
 * TokenResponse holds one token that Gson fills from the "Token" JSON field, and equality and
 * hashing use only that token. toString gets its text prefix from decodeChars, which reads a slice
 * of the companion's char table, and then adds the token and a closing parenthesis. decodeChars
 * looks up static helper methods by reflection the first time they are needed, keeps them in the
 * shared method cache under fixed int keys, and passes a LongDecodeState whose index is moved
 * forward by advance. decodeBytes builds the method names that those lookups need.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName

data class TokenResponse(
	@field:SerializedName("Token") val token: String,
) {

    companion object {
        /** The outlined accessor its callers use: args[0] is the response, the answer its token. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, a: Int, b: Int, c: Int): Any = (args[0] as TokenResponse).token

        private var dataSeed = 144
        /**
         * Passed unchanged as the third long argument to the per-character decoding helper for
         * every character.
         */
        private var bigValue = 8646025756908252311L
        private var encodedChars = charArrayOf()
        private var encodedData: ByteArray? = ByteArray(0)

        // Reflective calls fail with a wrapper; the underlying cause is thrown instead.
        private inline fun <T> unwrapping(block: () -> T): T {
            try {
                return block()
            } catch (e: Throwable) {
                // When the throwable has no cause, the original throwable is rethrown unchanged.
                throw e.cause ?: e
            }
        }

        // Builds a lookup name from the encoded byte table.
        @JvmStatic
        private fun decodeBytes(base: Int, offset: Byte, count: Byte, out: Array<Any?>) {
            // Output size grows three bytes per count step plus one, so count 2 yields 7 bytes,
            // and count 0 yields a single byte with no table read.
            val length: Int = count * 3 + 1
            val data = encodedData
            // The position is incremented before each read, so the first table byte used is
            // data[offset + 5].
            var position: Int = offset + 4
            var value: Int = 101 - base
            val bytes = ByteArray(length)
            val last: Int = length - 1
            var index = 0
            // With no table present, the starting value is raised by the last index instead.
            if (data == null) {
                value += last
            }
            // Each byte after the first is the previous value plus the next table byte. Only the
            // low 8 bits are stored, and ISO-8859-1 maps each byte to exactly one char.
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                index++
                value = data!![position] + value
            }
        }

        // Moves the decode cursor forward through a reflectively resolved helper.
        @JvmStatic
        private fun advance(state: LongDecodeState, loadType: () -> Any?) {
            unwrapping {
                val methodCache = ReflectionCache.methodCache
                // The name is built and resolved only when the cache has no entry, and later calls
                // reuse the stored Method.
                var method = methodCache[1381282073]
                if (method == null) {
                    val type = loadType() as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(1, (-1).toByte(), 0.toByte(), name)
                    // The helper is static because it is invoked with a null receiver, and it
                    // receives the same state object for both of its Object parameters.
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[1381282073] = method
                }
                (method as Method).invoke(null, state, state)
            }
        }

        // Each encoded char is expanded and decrypted to a long, then narrowed back to a char.
        @JvmStatic
        private fun decodeChars(key: Char, count: Int, start: Int, out: Array<Any?>) {
            // The loop never increments the index itself. It depends on advance to move
            // state.index forward, and it exits once the index reaches count.
            val state = LongDecodeState()
            val values = LongArray(count)
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= count) {
                    break
                }
                // Characters are read from encodedChars[start] up to encodedChars[start + count -
                // 1].
                val encoded: Char = encodedChars[start + position]
                val mixed: Long = unwrapping {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[-227177655]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.loadClass(
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 943,
                            59 - TextUtils.getOffsetBefore("", 0),
                            (48347 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, (-1).toByte(), 0.toByte(), name)
                        method = type.getMethod(name[0] as String, Int::class.java)
                        methodCache[-227177655] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                }
                val index: Long = state.index.toLong()
                val internalSeed: Long = bigValue
                val decodedValue: Long = unwrapping {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[1361024280]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val type = ReflectionCache.loadClass(
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 3127,
                            28 - TextUtils.getOffsetBefore("", 0),
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                        ) as Class<*>
                        // The arguments used to build this method name come from the current size
                        // of encodedData.
                        val lengthByte: Byte = encodedData!!.size.toByte()
                        val offsetByte: Byte = (lengthByte - 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(lengthByte.toInt(), offsetByte, (offsetByte + 1).toByte(), name)
                        val longType = Long::class.java
                        // The helper takes (long, long, long, int) and is called with the mixed
                        // value, the current position, bigValue and the key's code.
                        method = type.getMethod(name[0] as String, longType, longType, longType, Int::class.java)
                        methodCache[1361024280] = method
                    }
                    (method as Method).invoke(null, mixed, index, internalSeed, key.code) as Long
                }
                values[position] = decodedValue
                advance(state) {
                    ReflectionCache.loadClass(
                        2535 - Color.green(0),
                        27 - TextUtils.getTrimmedLength(""),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                    )
                }
            }
            // In the second pass, each long is narrowed to an Int and then to a Char, which keeps
            // only its low 16 bits.
            val chars = CharArray(count)
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= count) {
                    break
                }
                chars[position] = values[position].toInt().toChar()
                advance(state) {
                    ReflectionCache.loadClass(
                        2535 - Color.alpha(0),
                        View.MeasureSpec.getMode(0) + 27,
                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                    )
                }
            }
            // The caller reads the result from out[0].
            out[0] = String(chars)
        }

        init {
            dataSeed = 144
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TokenResponse) return false
        // Only the token is compared, so two responses with the same token are equal.
        if (token != other.token) return false
        return true
    }

    override fun hashCode(): Int {
        return token.hashCode()
    }

    override fun toString(): String {
        // Key, count and start are all computed from platform calls and then passed to
        // decodeChars.
        val notificationText: Char = (View.resolveSize(0, 0)).toChar()
        val maxMemory: Int = 34 + TextUtils.indexOf("", "", 0)
        val currentIndex: Int = ViewConfiguration.getFadingEdgeLength() shr 16
        val decodedFiles: Array<Any?> = arrayOfNulls(1)
        decodeChars(notificationText, maxMemory, currentIndex, decodedFiles)
        // intern returns the pooled canonical instance of the decoded prefix.
        val decodeFiles: String = (decodedFiles[0] as String).intern()
        // The output is the decoded prefix, then the raw token, then ")".
        return decodeFiles + token + ")"
    }
}
