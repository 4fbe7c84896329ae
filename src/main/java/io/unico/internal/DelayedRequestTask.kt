/*
 * Waits a fixed delay, then sends three strings through the RequestService under the queued
 * request's id. If the send throws, runCatching captures the failure and nothing further happens.
 * After a successful send of a FINAL request, it notifies ECDSA256 with the license, builds a
 * string with decodeString and stores it in KeyValueStore mapped to true. decodeString resolves
 * helper methods by reflection and caches them in ClassResolver.methodCache by fixed integer keys,
 * so lookup cost is paid only on the first miss. decodeMethodName supplies those helpers' names.
 */
package io.unico.internal

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Holds one pending send: the delay, the service, the queued request whose id and type drive the
 * send, three payload values, and the license passed on after a FINAL send.
 */
internal class DelayedRequestTask(
    private val durationMillis: Long,
    private val trace: RequestService,
    private val enabled: QueuedRequest,
    private val firstValue: String,
    private val secondValue: String,
    private val thirdValue: String,
    private val license: ECDSA256
) {

    /**
     * Shared tables read by decodeString and decodeMethodName; methodNameBytes is nullable, and
     * decodeMethodName branches on that.
     */
    companion object {
        private val methodNameBytes: ByteArray? = byteArrayOf()
        private val encodedChars = charArrayOf()
        private const val decodeKey: Long = -6965620459449208925L
    }

    /**
     * Any exception from delay or send ends up in result instead of propagating, so a failed send
     * simply skips the follow-up.
     */
    suspend fun run(scope: CoroutineScope) {
        val result = runCatching {
            delay(durationMillis)
            trace.send(enabled.id, RequestPayload(firstValue, secondValue, thirdValue))
        }
        if (result.isSuccess) {
            // Only FINAL requests trigger the license notification and the stored flag.
            if (enabled.type == QueuedRequest.Type.FINAL) {
                ECDSA256.onFinalRequestSent(license)
                val c = KeyEvent.getDeadChar(0, 0).toChar()
                val i = ViewConfiguration.getMaximumDrawingCacheSize() shr 24
                val i2 = TextUtils.lastIndexOf("", '0', 0) + 61
                val obj = arrayOfNulls<Any>(1)
                // i is the start offset into encodedChars and i2 the number of characters; the
                // result comes back in obj[0].
                decodeString(c, i, i2, obj)
                KeyValueStore.putAll((obj[0] as String).intern() to true)
            }
        }
    }

    // Decodes an obfuscated string through helper methods that are resolved by reflection.
    private fun decodeString(c: Char, i: Int, i2: Int, objArr: Array<Any?>) {
        // Helper failures surface wrapped by Method.invoke, so the catch below rethrows the
        // underlying cause when there is one.
        try {
            val state = DecodeState()
            // One Long per output character from the first pass, narrowed to chars in the second.
            val values = LongArray(i2)
            state.index = 0
            // state.index only moves through the reflective advance helper called with state, so
            // the loop depends on that helper to terminate.
            while (state.index < i2) {
                val index = state.index
                val encoded = encodedChars[i + index]
                val cache = ClassResolver.methodCache
                // A cached Method skips resolveClass and getMethod; key -1194205056 is shared by
                // both loops, so the second loop usually hits the cache.
                var decodeMethod = cache[-591996284]
                if (decodeMethod == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val cls = ClassResolver.resolveClass(
                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 2684,
                        (29447 - View.getDefaultSize(0, 0)).toChar(),
                        (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 42
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 1, name)
                    decodeMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-591996284] = decodeMethod
                }
                // A null receiver means a static call taking the char's code and returning a Long.
                val decoded = (decodeMethod as Method).invoke(null, encoded.code) as Long
                val position = state.index.toLong()
                val key = decodeKey
                var mixMethod = cache[1636254147]
                if (mixMethod == null) {
                    val cls = ClassResolver.resolveClass(
                        TextUtils.indexOf("", '0', 0) + 1210,
                        (48 - AndroidCharacter.getMirror('0').code).toChar(),
                        41 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 2, name)
                    val longType = Long::class.javaPrimitiveType
                    mixMethod = cls.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                    cache[1636254147] = mixMethod
                }
                // Combines the decoded value with its position, decodeKey and the code of c.
                values[index] = (mixMethod as Method).invoke(null, decoded, position, key, c.code) as Long
                var advanceMethod = cache[-1194205056]
                if (advanceMethod == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val cls = ClassResolver.resolveClass(
                        1088 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        (TextUtils.getTrimmedLength("") + 18491).toChar(),
                        KeyEvent.keyCodeFromString("") + 35
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0, name)
                    advanceMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1194205056] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, state, state)
            }
            val chars = CharArray(i2)
            state.index = 0
            while (state.index < i2) {
                val index = state.index
                // toInt().toChar() keeps only the low 16 bits of each Long.
                chars[index] = values[index].toInt().toChar()
                val cache = ClassResolver.methodCache
                var advanceMethod = cache[-1194205056]
                if (advanceMethod == null) {
                    val cls = ClassResolver.resolveClass(
                        ImageFormat.getBitsPerPixel(0) + 1088,
                        (18539 - AndroidCharacter.getMirror('0').code).toChar(),
                        35 - KeyEvent.keyCodeFromString("")
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0, name)
                    advanceMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[-1194205056] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, state, state)
            }
            // The result travels through objArr[0] rather than a return value.
            objArr[0] = String(chars)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Decodes the name of a reflectively invoked helper method.
    private fun decodeMethodName(b: Byte, b1: Byte, i: Int, objArr: Array<Any?>) {
        // Output length depends only on b1: with b1 = 0 it is 1, so the loop returns after the
        // first byte without reading source.
        val length = 1 - b1 * 2
        var index = b * 4 + 4
        var value = 106 - i * 2
        val source = methodNameBytes
        val out = ByteArray(length)
        var position = 0
        if (source == null) {
            value = index + -value
            index++
        }
        while (true) {
            out[position] = value.toByte()
            if (++position == length) {
                objArr[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            // Each later byte is the running value minus the next source byte.
            value += -source!![index]
            index++
        }
    }
}
