/*
 * Sends a payload as an authorized request. send fetches a token for the lookup key, turns a
 * successful result into a header value, and builds the request from the settings' URL, a path,
 * that header and the payload. The path and header name come from decodeLambdaString, and the
 * companion's two public strings come from decodeString during class initialisation. Both decoders
 * read companion tables set in the init block and resolve helper methods reflectively through
 * DecoderClassResolver. They check its shared map under fixed keys first and put each method found
 * there back under the same key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Takes the token source, the request builder and the settings that supply the URL; send uses all
 * three on each call.
 */
internal class TokenAuthorizedRequestSource(
    private val resolver: TokenRepository,
    private val requestBuilder: RequestBuilder,
    private val settings: RecordServiceFacade
) : SafeCallHandler(), AuthorizedRequestSource {

    companion object {
        /**
         * decodeMethodName reads further name bytes from this table, so it is touched only for
         * names longer than one byte.
         */
        private var nameTable: ByteArray? = null

        private var nameTableMarker: Int = 0

        /**
         * Together with useCharInput, this picks which input decodeString reads: bytes first, then
         * chars, and the codes array when both flags are false.
         */
        private var useByteInput: Boolean = false

        private var useCharInput: Boolean = false

        /**
         * decodeString indexes into this alphabet. Each call first maps every char through a
         * reflective method into a local copy, leaving this field unchanged.
         */
        private var alphabet: CharArray? = null

        /**
         * Passed through a reflective method to get the shift that decodeString subtracts from
         * every decoded char.
         */
        private var alphabetOffset: Int = 0

        private var lambdaNameTable: ByteArray? = null

        private var lambdaNameTableMarker: Int = 0

        /**
         * Read only by decodeLambdaString, where it is combined with a fixed mask and XORed into
         * each encoded value. It is set after the companion's two strings are decoded.
         */
        private var lambdaKey: Long = 0L

        /**
         * Set once in the init block from decodeString with shift 127, then interned.
         */
        @Deprecated("")
        lateinit var iAcessoBioSelfie: String

        /**
         * Set once in the init block from decodeString, also with shift 127, then interned.
         */
        @Deprecated("")
        lateinit var setX: String

        /**
         * The order matters: decodeString reads the cipher state and, through decodeMethodName,
         * the name table, so both are set before the first decode. The lambda table and key are
         * set last, because only decodeLambdaString, called from send, reads them.
         */
        init {
            initNameTable()
            initCipherState()
            val os: Array<Any?> = arrayOfNulls<Any>(1)
            // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216 as an int, so the shift passed
            // is -16777216 + 16777343 = 127.
            decodeString(null, null, Color.rgb(0, 0, 0) + 16777343, "", os)
            // The decoder writes its result into slot 0 of the array; intern returns the pooled
            // instance of that string.
            iAcessoBioSelfie = (os[0] as String).intern()
            val length = PointF.length(0.0f, 0.0f)
            val os2: Array<Any?> = arrayOfNulls<Any>(1)
            // PointF.length(0, 0) is 0, so the sign expression is 0 and this shift is also 127.
            decodeString(null, null, (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 127, "", os2)
            setX = (os2[0] as String).intern()
            initLambdaNameTable()
            lambdaKey = 3187833007297526247L
        }

        /**
         * Setting both flags to true makes decodeString take the byte-input path.
         */
        private fun initCipherState() {
            useCharInput = true
            useByteInput = true
            alphabet = charArrayOf()
            alphabetOffset = 1717532419
        }

        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableMarker = 160
        }

        private fun initLambdaNameTable() {
            lambdaNameTable = byteArrayOf()
            lambdaNameTableMarker = 56
        }

        // Maps the encoded input through the (reflectively transformed) alphabet; the cursor is advanced by a method looked up at runtime.
        private fun decodeString(codes: IntArray?, charSource: String?, shift: Int, byteSource: String?, out: Array<Any?>) {
            val bytes = if (byteSource != null) (byteSource as java.lang.String).getBytes("") else null
            val chars = charSource?.toCharArray()
            // The cursor's dispatchDisplayHint is the read position and getDrawableState is the
            // length; the byte and char loops read both back from it on each pass.
            val cursor = AlphabetDecodeState()
            var table = alphabet
            // When alphabet is null the table stays null, and the first decoded char throws
            // NullPointerException at table!!.
            if (table != null) {
                val length = table.size
                val decodedTable = CharArray(length)
                for (index in 0 until length) {
                    val c = table[index]
                    val decodedChar: Char
                    try {
                        val methods = DecoderClassResolver.closeOptionsMenu
                        // When the key is absent, the method is looked up on the class from
                        // DecoderClassResolver.setX by a one-character name from decodeMethodName.
                        var method = methods.get(-813560874)
                        if (method == null) {
                            // getMinVolume is 0.0, MeasureSpec.getSize(0) is 0 and
                            // getAbsoluteGravity(0, 0) is 0, so the arguments are 2233, 28 and
                            // char 0.
                            val minVolume = AudioTrack.getMinVolume()
                            val cls = DecoderClassResolver.setX(
                                2233 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                28 - View.MeasureSpec.getSize(0),
                                Gravity.getAbsoluteGravity(0, 0).toChar()
                            ) as Class<*>
                            val nameOut: Array<Any?> = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 2, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methods.put(-813560874, method)
                        }
                        // The method gets the char's code as an int, and its result is cast to
                        // Char, so it must return a char for each alphabet entry.
                        decodedChar = (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the invoked method's exception in
                        // InvocationTargetException. Rethrowing the cause hands callers the
                        // original exception, and any other failure is rethrown as is.
                        throw e.cause ?: e
                    }
                    decodedTable[index] = decodedChar
                }
                table = decodedTable
            }
            // alphabetShift is computed once per call from alphabetOffset and subtracted from
            // every output char.
            val offset = alphabetOffset
            val alphabetShift: Int
            try {
                val methods = DecoderClassResolver.closeOptionsMenu
                var method = methods.get(45616011)
                if (method == null) {
                    // getAbsoluteGravity(0, 0) is 0 and currentThreadTimeMillis is never below 0,
                    // so the first two arguments are 1477 and 34.
                    val classIndex = Gravity.getAbsoluteGravity(0, 0) + 1477
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val cls = DecoderClassResolver.setX(
                        classIndex,
                        35 - currentThreadTimeMillis.compareTo(-1L),
                        (TextUtils.lastIndexOf("", '0', 0) + 63798).toChar()
                    ) as Class<*>
                    val nameOut: Array<Any?> = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 1, 0, nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    methods.put(45616011, method)
                }
                alphabetShift = (method as Method).invoke(null, offset) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The input is read from its last element backwards: output position p takes input
            // index limit - 1 - p, so for three inputs the output comes from indices 2, 1, 0.
            if (useByteInput) {
                cursor.getDrawableState = bytes!!.size
                val result = CharArray(cursor.getDrawableState)
                cursor.dispatchDisplayHint = 0
                while (true) {
                    // Nothing in this loop moves dispatchDisplayHint, so it ends only once the
                    // reflectively invoked method advances the cursor to the length.
                    val position = cursor.dispatchDisplayHint
                    val limit = cursor.getDrawableState
                    if (position >= limit) {
                        break
                    }
                    // Bytes are signed, so with shift 127 the table index runs from -1 to 254.
                    // alphabetShift is then subtracted from the char found.
                    result[position] = (table!![bytes[limit - 1 - position] + shift].code - alphabetShift).toChar()
                    try {
                        val methods = DecoderClassResolver.closeOptionsMenu
                        var method = methods.get(1223217429)
                        if (method == null) {
                            val classIndex = TextUtils.getOffsetBefore("", 0) + 2261
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val cls = DecoderClassResolver.setX(
                                classIndex,
                                elapsedCpuTime.compareTo(0L) + 38,
                                TextUtils.getOffsetAfter("", 0).toChar()
                            ) as Class<*>
                            val nameOut: Array<Any?> = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methods.put(1223217429, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(result)
                return
            }
            // Reached only when useByteInput is false.
            if (useCharInput) {
                cursor.getDrawableState = chars!!.size
                val result = CharArray(cursor.getDrawableState)
                cursor.dispatchDisplayHint = 0
                while (true) {
                    val position = cursor.dispatchDisplayHint
                    val limit = cursor.getDrawableState
                    if (position >= limit) {
                        out[0] = String(result)
                        return
                    }
                    // Here the table index is the char's code minus shift, the reverse of the byte
                    // path's addition.
                    result[position] = (table!![chars[limit - 1 - position].code - shift].code - alphabetShift).toChar()
                    try {
                        val methods = DecoderClassResolver.closeOptionsMenu
                        var method = methods.get(1223217429)
                        if (method == null) {
                            // This lookup fills the same key as the byte loop's, so whichever loop
                            // runs first stores the method the other then finds. The platform
                            // calls give 0.0, 0.0 and a positive uptime, so the arguments are
                            // 2261, 39 and char 0.
                            val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val complex = TypedValue.complexToFloat(0)
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val cls = DecoderClassResolver.setX(
                                (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 2261,
                                39 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1),
                                (1 - elapsedRealtime.compareTo(0L)).toChar()
                            ) as Class<*>
                            val nameOut: Array<Any?> = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methods.put(1223217429, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // With both flags false, the codes array is used and the position advances locally
            // with no reflective call; a null codes array throws at codes!!.
            cursor.getDrawableState = codes!!.size
            val result = CharArray(cursor.getDrawableState)
            var position = 0
            while (true) {
                cursor.dispatchDisplayHint = position
                position = cursor.dispatchDisplayHint
                val limit = cursor.getDrawableState
                if (position >= limit) {
                    break
                }
                // This uses the same backwards read as above, with each code minus shift as the
                // table index.
                result[position] = (table!![codes[limit - 1 - position] - shift].code - alphabetShift).toChar()
                position++
            }
            out[0] = String(result)
        }

        // Builds the name of a reflectively called method from the name table.
        private fun decodeMethodName(lengthSeed: Byte, valueSeed: Int, indexSeed: Byte, out: Array<Any?>) {
            // The seeds set the start: index 4 - 3 * indexSeed, value 118 - 2 * valueSeed and
            // length 1 - 4 * lengthSeed. lengthSeed 0 gives length 1, and -1 gives 5.
            var index = 4 - indexSeed * 3
            val table = nameTable
            var value = 118 - valueSeed * 2
            val length = 1 - lengthSeed * 4
            val decoded = ByteArray(length)
            var position = -1
            val last = length - 1
            // A null table raises the start value by the index before stepping it. A one-byte name
            // still returns before the table is read.
            if (table == null) {
                value += index++
                position = -1
            }
            // Each byte after the first is the previous value plus the next table byte, narrowed
            // to a byte when stored.
            while (true) {
                position++
                decoded[position] = value.toByte()
                if (position == last) {
                    // The String(byte[], hibyte) constructor with hibyte 0 turns each byte into
                    // the char of the same unsigned value, from 0 to 255.
                    out[0] = java.lang.String(decoded, 0).toString()
                    return
                }
                val step = table!![index]
                index++
                value = step + value
            }
        }

        // Decodes a string used by the request lambda; each character is transformed and the cursor advanced reflectively.
        private fun decodeLambdaString(source: String?, seed: Int, out: Array<Any?>) {
            // A null source throws at chars!!. The seed is stored on the cursor before the first
            // reflective call, which receives that cursor.
            val chars = source?.toCharArray()
            val cursor = SeededDecodeState()
            cursor.setX = seed
            val length = chars!!.size
            val values = LongArray(length)
            cursor.iAcessoBioSelfie = 0
            // In the first pass, one reflective method turns each char code into a Long using the
            // cursor, and a second advances cursor.iAcessoBioSelfie. As in decodeString, the loop
            // ends only through that advance.
            while (true) {
                val position = cursor.iAcessoBioSelfie
                if (position >= chars.size) {
                    break
                }
                val c = chars[position]
                val encoded: Long
                try {
                    val methods = DecoderClassResolver.closeOptionsMenu
                    var method = methods.get(1773614294)
                    if (method == null) {
                        // resolveSizeAndState(0, 0, 0) is 0, so the class index is 1151.
                        val classIndex = View.resolveSizeAndState(0, 0, 0) + 1151
                        val nameLength = KeyEvent.keyCodeFromString("") + 62
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val cls = DecoderClassResolver.setX(
                            classIndex,
                            nameLength,
                            (15670 - elapsedCpuTime.compareTo(0L)).toChar()
                        ) as Class<*>
                        val nameOut: Array<Any?> = arrayOfNulls<Any>(1)
                        decodeLambdaMethodName(0, 1, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                        methods.put(1773614294, method)
                    }
                    encoded = (method as Method).invoke(null, c.code, cursor, cursor) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The mask is combined with lambdaKey on every char and gives the same value each
                // time, so each encoded value is XORed with one fixed number.
                values[position] = encoded xor (lambdaKey xor 0xf21dcc7894fc6d17uL.toLong())
                try {
                    val methods = DecoderClassResolver.closeOptionsMenu
                    var method = methods.get(1323580577)
                    if (method == null) {
                        // getLongPressTimeout shifted right by 16 is 0 for a timeout under 65536
                        // ms, and getMaxVolume is 1.0, so the arguments are 2589, 28 and char 0.
                        val classIndex = (ViewConfiguration.getLongPressTimeout() shr 16) + 2589
                        val maxVolume = AudioTrack.getMaxVolume()
                        val cls = DecoderClassResolver.setX(
                            classIndex,
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 27,
                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                        ) as Class<*>
                        val nameOut: Array<Any?> = arrayOfNulls<Any>(1)
                        decodeLambdaMethodName(0, 0, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methods.put(1323580577, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            // In the second pass, the position is reset to 0 and the same advancing method walks
            // the cursor again.
            cursor.iAcessoBioSelfie = 0
            while (true) {
                val position = cursor.iAcessoBioSelfie
                if (position >= chars.size) {
                    out[0] = String(result)
                    return
                }
                // toInt keeps the low 32 bits and toChar the low 16, so only the low 16 bits of
                // each value reach the output.
                result[position] = values[position].toInt().toChar()
                try {
                    val methods = DecoderClassResolver.closeOptionsMenu
                    var method = methods.get(1323580577)
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        // uptimeMillis is positive, giving 2589. The double-tap timeout shifted
                        // right by 16 is 0 for any timeout under 65536 ms, giving 28 and char 0,
                        // the same arguments and key as the first pass's lookup.
                        val cls = DecoderClassResolver.setX(
                            2590 - uptimeMillis.compareTo(0L),
                            28 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val nameOut: Array<Any?> = arrayOfNulls<Any>(1)
                        decodeLambdaMethodName(0, 0, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methods.put(1323580577, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds the name of a reflectively called method from the lambda's name table.
        private fun decodeLambdaMethodName(indexSeed: Short, valueSeed: Short, lengthSeed: Byte, out: Array<Any?>) {
            // The seeds give index 4 + 4 * indexSeed, value 103 + valueSeed and length 1 + 4 *
            // lengthSeed, so lengthSeed 0 yields a one-byte name whose value is 103 + valueSeed.
            var index = indexSeed * 4 + 4
            val table = lambdaNameTable
            var value = valueSeed + 103
            val length = lengthSeed * 4 + 1
            val decoded = ByteArray(length)
            val last = length - 1
            var position: Int
            // With a null table, the start value is lowered by the index and the index moves on by
            // one.
            if (table == null) {
                var nextIndex = index
                nextIndex++
                position = 0
                value = -index + value
                index = nextIndex
            } else {
                position = 0
            }
            // Each later byte is the previous value minus the next table byte, the opposite
            // direction from decodeMethodName.
            while (true) {
                decoded[position] = value.toByte()
                val nextPosition = position + 1
                if (position == last) {
                    out[0] = java.lang.String(decoded, 0).toString()
                    return
                }
                val step = table!![index]
                index++
                position = nextPosition
                value = -step + value
            }
        }
    }

    override suspend fun send(lookupKey: String, payload: String): CallResult<RequestResponse> {
        // The whole exchange, including exceptions the decoders rethrow, runs inside
        // SafeCallHandler's safeCall, which produces the CallResult.
        return safeCall {
            val outcome = resolver.fetchToken(lookupKey)
            // A successful outcome's value is cast to TokenResponse, and the header value comes
            // from TokenResponse.dispatch with that response and its identity hash. Any other
            // outcome still sends the request, with an empty header value.
            val header = if (outcome is Outcome.Success<*>) {
                val appearance = outcome.value() as TokenResponse
                TokenResponse.dispatch(
                    arrayOf<Any?>(appearance), -858084755, 858084755,
                    System.identityHashCode(appearance)
                ) as String
            } else {
                ""
            }
            // Each builder step returns the next builder, so the URL, path, headers and body are
            // chained in this order before execute.
            val request = requestBuilder.url(settings.getDrawableState())
            val os: Array<Any?> = arrayOfNulls<Any>(1)
            // A positive zoom-controls timeout makes compareTo return 1, so the path's seed is
            // 20249.
            decodeLambdaString("", ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 20248, os)
            val withPath = request.path((os[0] as String).intern())
            val os2: Array<Any?> = arrayOfNulls<Any>(1)
            // currentThreadTimeMillis is never below 0, so compareTo(-1L) is 1 and the header
            // name's seed is 39301.
            decodeLambdaString("", 39302 - SystemClock.currentThreadTimeMillis().compareTo(-1L), os2)
            // The headers map has one entry: the decoded name mapped to the token header value.
            val withHeaders = withPath.headers(mapOf((os2[0] as String).intern() to header))
            val withBody = withHeaders.body(RequestBody(payload))
            // execute is asked for a RequestResponse and its result is cast to that type, which
            // becomes the block's value.
            withBody.execute(RequestResponse::class.java) as RequestResponse
        }
    }
}
