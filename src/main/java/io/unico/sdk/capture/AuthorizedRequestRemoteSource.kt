/*
 * Sends an authorized request: it fetches a token for the first argument, builds a request from
 * the configured base URL, and adds a path and a header name that it decodes locally. The token is
 * the header value and the second argument is the body, and the result is read as a
 * RequestResponse. The whole sequence runs inside safeCall, inherited from SafeCallHandler, which
 * wraps it into a CallResult. RequestStrings and the companion object each keep mutable static
 * state, such as cursors, tables and keys. That state is set in their init blocks, updated by
 * every decode call and combined with methods resolved by reflection. Those methods are cached in
 * ReflectionCache.methodCache under integer keys, and the cache is shared by both objects.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.Pair
import java.lang.reflect.Method
import kotlin.collections.mapOf

/**
 * Implements AuthorizedRequestSource by combining a TokenRepository (selfie), a RequestBuilder
 * (pivot) and an EnvironmentConfig (scroll).
 */
internal class AuthorizedRequestRemoteSource(
    private val selfie: TokenRepository,
    private val pivot: RequestBuilder,
    private val scroll: EnvironmentConfig
) : SafeCallHandler(),
    AuthorizedRequestSource {

    /**
     * The token is requested before the request is built, so a token failure still yields a
     * request, sent with an empty header value.
     */
    override suspend fun send(args1: String, args2: String): CallResult<RequestResponse> =
        safeCall {
            val tokenResult = selfie.requestToken(args1)
            // The header value is the token on success and empty otherwise
            val token = if (tokenResult is CallResult.Success) {
                tokenResult.value
            } else {
                ""
            }
            // pivot.url returns the builder that the path, headers, body and execute calls are
            // chained on.
            val request = pivot.url(scroll.baseUrl())
            // A one-element array serves as an out-parameter because decode returns nothing and
            // writes its string into index 0.
            val pathOut = arrayOfNulls<Any>(1)
            // getTrimmedLength of an empty string is 0, so the length argument works out to 7
            // characters kept.
            RequestStrings.decode("", TextUtils.getTrimmedLength("") + 7, pathOut)
            val withPath = request.path((pathOut[0] as String).intern())
            val headerOut = arrayOfNulls<Any>(1)
            // For any key repeat delay below 65536 the shift yields 0, so 5 characters are kept
            // for the header name.
            RequestStrings.decode("", 5 - (ViewConfiguration.getKeyRepeatDelay() shr 16), headerOut)
            // The header map has a single entry: the decoded name paired with the token, or with
            // the empty value when the token call failed.
            val pairs = arrayOf(Pair((headerOut[0] as String).intern(), token))
            // args2 is wrapped in a RequestBody, and execute's result is cast to RequestResponse
            // inside safeCall.
            withPath.headers(mapOf(*pairs))
                .body(RequestBody(args2))
                .execute(RequestResponse::class.java) as RequestResponse
        }

    /**
     * String tables and ciphers used by [send].
     */
    private object RequestStrings {
        /**
         * Set by initTables and read by decodeBytes as a table of running-sum increments.
         */
        private var decodeTable: ByteArray? = null
        private var tableKey: Int = 0
        /**
         * cursorA and cursorB are always reduced modulo 128, so between calls they stay in 0..127.
         */
        private var cursorA: Int = 0
        private var cursorB: Int = 0
        /**
         * These four characters are set once in init and feed the two halves of every round in
         * decode.
         */
        private var secondRoundKey: Char = '\u0000'
        private var secondRoundMask: Char = '\u0000'
        private var firstRoundMask: Char = '\u0000'
        private var firstRoundKey: Char = '\u0000'

        /**
         * Object initialization runs on first access, so the first decode call already sees these
         * cursor and key values.
         */
        init {
            initTables()
            cursorA = 0
            cursorB = 1
            secondRoundKey = '\uec84'
            secondRoundMask = '\uce5c'
            firstRoundMask = '\u2a65'
            firstRoundKey = '\uf0d9'
        }

        /**
         * Decodes [source] two characters at a time in 16 rounds, the round steps being resolved
         * reflectively, and keeps the first [length] characters.
         */
        fun decode(source: String?, length: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (source != null) {
                // On the first call cursorB is 1, so step is 12, cursorA becomes 12 and the even
                // branch is taken.
                val step = cursorB + 11
                cursorA = step % 128
                if (step % 2 != 0) {
                    chars = source.toCharArray()
                    val trap = 93 / 0
                } else {
                    chars = source.toCharArray()
                }
            } else {
                chars = null
            }
            // A null source reaches this line as null and fails here with a NullPointerException.
            val input = chars!!
            // The loop never advances state.index itself and relies on the reflective call after
            // each block to do so.
            val state = CipherState()
            val output = CharArray(input.size)
            state.index = 0
            val block = CharArray(2)
            // Each pass reads two characters. An odd-length input would therefore read one past
            // the end of the array on its last block.
            while (state.index < input.size) {
                cursorB = (cursorA + 37) % 128
                var position = state.index
                block[0] = input[position]
                position++
                block[1] = input[position]
                // sum starts at 58224 and drops by 40503 each round, so it is 17721 after round
                // one and -22782 after round two.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val right = block[1]
                    val left = block[0]
                    // Through toInt().toChar() only the low 16 bits of the xor survive, so only
                    // the last four hex digits of the long constant affect the added term.
                    val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (firstRoundMask.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    // The cache is shared with the companion object, so a method resolved in
                    // either place is reused everywhere under the same key.
                    val cache = ReflectionCache.methodCache
                    val newRight = try {
                        // Both halves of a round look up key -307286167, so the first half
                        // resolves and stores the method, and the second half hits the cache.
                        var method = cache[-307286167]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                3261 - Color.argb(0, 0, 0, 0),
                                View.getDefaultSize(0, 0) + 60,
                                ((android.os.Process.myTid() shr 22) + 59899).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            // The method is looked up with four int parameters and invoked with a
                            // null receiver, so it must be static.
                            method = type.getMethod("", intType, intType, intType, intType)
                            cache[-307286167] = method
                        }
                        (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, firstRoundKey.code) as Char
                    } catch (e: Throwable) {
                        // Reflective failures arrive wrapped in InvocationTargetException, so the
                        // cause is rethrown. When there is no cause, the original throwable is
                        // rethrown.
                        throw e.cause ?: e
                    }
                    // The right half is replaced first, and the new right value then feeds the
                    // computation of the new left half.
                    block[1] = newRight
                    val secondLeft = block[0]
                    val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (secondRoundMask.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val newLeft = try {
                        var method = cache[-307286167]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                Color.rgb(0, 0, 0) + 16780477,
                                60 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                (TextUtils.getTrimmedLength("") + 59899).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod("", intType, intType, intType, intType)
                            cache[-307286167] = method
                        }
                        (method as Method).invoke(null, secondLeft.code, mixedRight, shiftedRight, secondRoundKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                    round++
                    cursorB = (cursorA + 117) % 128
                }
                // The processed pair is written back at the same index it was read from, so output
                // keeps the input's length.
                val target = state.index
                output[target] = block[0]
                output[target + 1] = block[1]
                // The loop ends only if this call advances state.index, which is passed as both
                // arguments.
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1228853181]
                    if (method == null) {
                        // convertQuartSecToDecDegrees(0) is 0.0, so the sign term is 0 and the
                        // first argument is 767. Thread priorities run from -20 to 19, so adding
                        // 20 and shifting by 6 gives 0, and the second argument is 59.
                        val quarter = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ReflectionCache.loadClass(
                            767 - (if (quarter > 0.0) 1 else if (quarter == 0.0) 0 else -1),
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 59,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // With count 0 the name is a single byte computed from start alone, so the
                        // table is never indexed.
                        decodeBytes(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1228853181] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                cursorA = (cursorB + 35) % 128
            }
            // length must not exceed the source length, because String(output, 0, length) throws
            // when it runs past the array.
            out[0] = String(output, 0, length)
        }

        /**
         * Builds a member name from [decodeTable] as a running byte sum.
         */
        private fun decodeBytes(start: Short, count: Byte, offset: Int, out: Array<Any?>) {
            // Each byte is the previous one plus the next table entry, beginning at start * 2 +
            // 98. With count 1 and offset 0 the size is 4 and table[4] through table[6] are read.
            val size = count * 3 + 1
            var index = 3 - offset * 2
            val table = decodeTable
            var value = start * 2 + 98
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            // With no table, the first byte becomes last + index instead of the start value.
            if (table == null) {
                value = last + index
            }
            while (true) {
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    // This deprecated String constructor sets each char's high byte to 0, so each
                    // char is its byte taken as 0..255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                value = table!![index] + value
            }
        }

        /**
         * Called from init before the cursors and keys are set.
         */
        private fun initTables() {
            decodeTable = byteArrayOf()
            tableKey = 129
        }
    }

    private companion object {
        /**
         * Mirrors RequestStrings but adds charTable and decodeSeed, which decodeString reads.
         */
        private var decodeTable: ByteArray? = null
        private var tableKey: Int = 0
        private var charTable: CharArray? = null
        private var decodeSeed: Long = 0L
        private var cursorA: Int = 0
        private var cursorB: Int = 0
        private var stateIndex: Int = 0
        private var flipIndex: Int = 0

        @Deprecated("")
        @JvmField
        var keyName: String? = null

        @Deprecated("")
        @JvmField
        var tagName: String? = null

        /**
         * initTables and initChars must run before decodeString, which dereferences charTable and
         * decodeTable with !!.
         */
        init {
            initTables()
            cursorA = 0
            cursorB = 1
            stateIndex = 0
            flipIndex = 1
            initChars()
            // Color.alpha(0) is 0, so the key char is 51673. indexOf finds nothing and returns -1,
            // so length is 5. The priority shift gives an offset of 0.
            val key = (51673 - Color.alpha(0)).toChar()
            val length = 4 - TextUtils.indexOf("", '0')
            val offset = (android.os.Process.getThreadPriority(0) + 20) shr 6
            val keyOut = arrayOfNulls<Any>(1)
            decodeString(key, length, offset, keyOut)
            keyName = (keyOut[0] as String).intern()
            val tagKey = ExpandableListView.getPackedPositionType(0L).toChar()
            // lastIndexOf finds nothing and returns -1, so 7 characters are decoded for the tag.
            val tagLength = TextUtils.lastIndexOf("", '0', 0, 0) + 8
            val tagOffset = 5 - KeyEvent.keyCodeFromString("")
            val tagOut = arrayOfNulls<Any>(1)
            decodeString(tagKey, tagLength, tagOffset, tagOut)
            tagName = (tagOut[0] as String).intern()
            stateIndex = (flipIndex + 125) % 128
        }

        /**
         * Builds a string of [length] characters from [charTable] starting at [offset], mixing each
         * character with [key] and [decodeSeed] through reflectively resolved helpers.
         */
        private fun decodeString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            // cursor.index is advanced only by the reflective call at the end of each pass, never
            // by the loops themselves.
            val cursor = CharTableCursor()
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                cursorA = (cursorB + 105) % 128
                val index = cursor.index
                // charTable must hold at least offset + length characters, or this read fails.
                val source = charTable!![offset + index]
                val cache = ReflectionCache.methodCache
                // The helper takes one int and returns a Long. It is cached under -227177655.
                val mixed = try {
                    var method = cache[-227177655]
                    if (method == null) {
                        val quarter = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 944,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 59,
                            ((if (quarter > 0.0) 1 else if (quarter == 0.0) 0 else -1) + 48347).toChar()
                        ) as Class<*>
                        val size = decodeTable!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        // This decodeBytes takes (count, start, offset), unlike the RequestStrings
                        // version. With count 0, the single name byte is the table size plus 97.
                        decodeBytes(0, size.toInt(), (size - 5).toByte(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-227177655] = method
                    }
                    (method as Method).invoke(null, source.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val position = cursor.index.toLong()
                val seed = decodeSeed
                // The second helper combines the first result with the position, decodeSeed and
                // the key into the stored Long.
                val value = try {
                    var method = cache[1361024280]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = ReflectionCache.loadClass(
                            View.MeasureSpec.getMode(0) + 3128,
                            28 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, -1, name)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(
                            name[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1361024280] = method
                    }
                    (method as Method).invoke(null, mixed, position, seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = value
                // Key 1381282073 is shared with the second loop, so the second loop's lookup hits
                // the cache once this call has run.
                try {
                    var method = cache[1381282073]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            View.combineMeasuredStates(0, 0) + 2535,
                            TextUtils.lastIndexOf("", '0', 0, 0) + 28,
                            Gravity.getAbsoluteGravity(0, 0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 3, -1, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1381282073] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass narrows each Long to its low 16 bits. For example, 65601 (0x10041)
            // becomes the char with code 65.
            val chars = CharArray(length)
            // The index is reset because the first loop left it at length, and the same advancing
            // call moves it again.
            cursor.index = 0
            while (cursor.index < length) {
                cursorB = (cursorA + 105) % 128
                val index = cursor.index
                chars[index] = values[index].toInt().toChar()
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[1381282073]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = ReflectionCache.loadClass(
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 2534,
                            27 - Color.red(0),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 3, -1, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1381282073] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(chars)
        }

        /**
         * Builds a member name from [decodeTable] as a running byte sum.
         */
        private fun decodeBytes(count: Short, start: Int, offset: Byte, out: Array<Any?>) {
            // The first table read is at offset + 5, since index is incremented before use. With
            // count 3 and offset -1 the size is 7 and table[4] through table[9] are read.
            val table = decodeTable
            var index = offset + 4
            var value = start + 97
            val size = count * 2 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            if (table == null) {
                value = last + index
            }
            while (true) {
                index++
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                value = table!![index] + value
            }
        }

        private fun initTables() {
            decodeTable = byteArrayOf()
            tableKey = 56
        }

        /**
         * Fills charTable for decodeString and sets the seed passed into every call of its second
         * helper.
         */
        private fun initChars() {
            charTable = charArrayOf()
            decodeSeed = 3895997820167771820L
        }
    }
}
