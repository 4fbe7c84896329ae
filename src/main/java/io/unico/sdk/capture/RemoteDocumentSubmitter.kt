/*
 * Sends a captured document to a remote endpoint and maps the reply to a DocumentResult. submit
 * adds the terms hash and client id to the caller's parameter map, turns the document into a
 * request body, points the request builder at the provider's current target and path, and executes
 * it expecting a DocumentResponse. The parameter keys and the path are companion strings decoded
 * once when the class is initialised. The decoding goes through methods that are looked up by
 * reflection and cached in ReflectionCache, and methodName assembles those method names from
 * nameTable.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal class RemoteDocumentSubmitter(
    private val factory: RequestBuilder,
    private val clientId: String,
    private val buttonSource: DocumentBodyMapper,
    private val converter: DocumentResponseMapper,
    private val provider: TargetProvider,
) : DocumentSubmitter {

    override suspend fun submit(
        paramsMap: MutableMap<String, String>, document: CapturedDocument, termsHash: String
    ): DocumentResult {
        try {
            // The caller's map is changed in place, so it holds both added entries after the call,
            // and any values already under those keys are overwritten.
            paramsMap[termsHashKey] = termsHash
            paramsMap[clientIdKey] = clientId

            val body = buttonSource.toBody(document)
            // The target is read from the provider on every submission, so a changed target
            // applies to the next call.
            val requestor = factory.withTarget(provider.target())

            val request =
                requestor.path(requestPath).params(paramsMap)

            val requestBuilder = request.body(body)

            // Any reply that is not a DocumentResponse is rejected before it reaches the
            // converter.
            return when (val response = requestBuilder.execute(DocumentResponse::class.java)) {
                is DocumentResponse -> converter.toResult(response)
                else -> throw SubmissionException.InvalidResponse
            }
        } catch (e: Exception) {
            // Every exception in the try block surfaces to the caller as RequestFailed without the
            // original attached. That includes the InvalidResponse thrown above and failures in
            // either mapper.
            throw SubmissionException.RequestFailed
        }
    }
    companion object {
        // Table the reflective method names are built from
        private var nameTable: ByteArray? = byteArrayOf()
        private val charKey = -6151693378782620790L
        private val longKey = -5296669572146267799L

        @JvmField
        @Deprecated("")
        var clientIdKey: String = decodeLongs("", 33871 - (Process.myTid() shr 22)).intern()

        @JvmField
        @Deprecated("")
        var termsHashKey: String = decodeChars("", View.MeasureSpec.getSize(0)).intern()

        @JvmField
        @Deprecated("")
        var requestPath: String = decodeLongs("", AndroidCharacter.getMirror('0').code + 44303).intern()

        // Decodes an encoded string literal; the first four chars of the prepared buffer only seed the key
        private fun decodeChars(input: String, seed: Int): String {
            val chars = input.toCharArray()
            val state = CharDecoderState()
            // prepare returns the working buffer. Its first four chars serve only as a rotating
            // key, which is why decoding and the returned string both start at position 4.
            val decoded = CharDecoderState.prepare(charKey xor 0x6816e5e238159b44L, chars, seed)
            state.index = 4
            while (state.index < decoded.size) {
                val index = state.index
                state.offset = index - 4
                // Each char is XORed with one of the four key chars, picked by index % 4. For
                // index 9, that is buffer[1].
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                decoded[index] = try {
                    val methods = ReflectionCache.methods
                    // The Method is cached under a fixed integer key, so the class load and
                    // getMethod run only while the cache lacks that entry, and later chars reuse
                    // it.
                    var method = methods[1615051288]
                    if (method == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(
                            478 - MotionEvent.axisFromString(""),
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 53,
                            (TextUtils.indexOf("", '0', 0) + 23106).toChar()
                        ) as Class<*>
                        method = type.getMethod(
                            methodName(-1, 0, 0),
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE,
                            java.lang.Long.TYPE
                        )
                        methods[1615051288] = method
                    }
                    (method as Method).invoke(null, mixed, (index - 4).toLong(), charKey) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the invoked method. Rethrowing the
                    // cause surfaces the original, and the wrapper itself is thrown when there is
                    // no cause.
                    throw e.cause ?: e
                }
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[1760779253]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        method = (ReflectionCache.loadClass(
                            152 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            (ViewConfiguration.getTapTimeout() shr 16) + 43,
                            (59471 - TextUtils.getOffsetAfter("", 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methods[1760779253] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four key chars, so a buffer of exactly four chars gives an empty string.
            return String(decoded, 4, decoded.size - 4)
        }

        // Decodes an encoded string literal char by char through a long-valued key stream
        private fun decodeLongs(input: String, seed: Int): String {
            val chars = input.toCharArray()
            val state = LongDecoderState()
            state.seed = seed
            val length = chars.size
            // The first pass stores one long per input char and the second pass narrows them, so
            // both passes walk the same length.
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val symbol = chars[index]
                val mixed = try {
                    val methods = ReflectionCache.methods
                    var method = methods[1773614294]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val type = ReflectionCache.loadClass(
                            1151 - (Process.myPid() shr 22),
                            View.MeasureSpec.getSize(0) + 62,
                            ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 15669).toChar()
                        ) as Class<*>
                        method = type.getMethod(
                            methodName(-1, 2, 0),
                            Integer.TYPE,
                            Any::class.java,
                            Any::class.java
                        )
                        methods[1773614294] = method
                    }
                    (method as Method).invoke(null, symbol.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The returned long is then XORed with longKey combined with a fixed constant.
                values[index] = mixed xor (longKey xor 0xf21dcc7894fc6d17uL.toLong())
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[1323580577]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val type = ReflectionCache.loadClass(
                            2589 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            28 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                        ) as Class<*>
                        method = type.getMethod(methodName(-1, 3, 0), Any::class.java, Any::class.java)
                        methods[1323580577] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            // The index is reset so the same advancing call can drive the second pass. That pass
            // uses the same cache key as the first, so the Method found there is reused.
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // toInt().toChar() keeps only the low 16 bits of each long.
                result[index] = values[index].toInt().toChar()
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[1323580577]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2589 - TextUtils.getCapsMode("", 0, 0),
                            28 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (-1 - Process.getGidForName("")).toChar()
                        ) as Class<*>
                        method = type.getMethod(methodName(-1, 3, 0), Any::class.java, Any::class.java)
                        methods[1323580577] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(result)
        }

        // Builds a reflective method name from the name table
        private fun methodName(start: Int, base: Byte, count: Byte): String {
            val table = nameTable
            var position = start + 4
            // The name length is 1 - count * 4, so count 0 gives length 1 and count -1 gives 5. A
            // positive count makes the size negative, and ByteArray then throws.
            val size = 1 - count * 4
            // The first byte is 106 - base. Each later byte is the previous byte plus the next
            // table entry, and table reads start at index start + 5.
            var value = 106 - base
            val bytes = ByteArray(size)
            var index = 0
            if (table == null) {
                // Without a table, only the first byte is shifted by position. Any longer name
                // then fails at the table read.
                value = position + value
            }
            while (true) {
                position++
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == size) {
                    // Bytes are read as unsigned, so each one maps to a char from 0 to 255. Every
                    // call in this class passes count 0, so the single first byte is returned
                    // before the table is read.
                    return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                value += table!![position]
                index = next
            }
        }
    }
}
