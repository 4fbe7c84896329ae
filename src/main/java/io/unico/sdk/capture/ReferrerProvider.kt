/*
 * Provides a registered Referrer or a CaptureViewModel from ServiceLocator, and throws
 * CaptureException with a suffix rebuilt at runtime when the needed entry is absent. Two parallel
 * decoders, decodeString and decodeIndexed, rebuild that suffix from a character table. Each first
 * maps every table character and derives a shift through static methods found by reflection and
 * cached under fixed integer keys. The names of those methods come from decodeName and
 * decodeBytes, which unfold a byte table of differences. Companion init blocks set the tables,
 * seeds and flags in declaration order, and stateCount, cursorCount, sequenceA and sequenceB are
 * shared counters advanced modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import kotlin.jvm.internal.Lambda
import java.lang.reflect.Method

internal class ReferrerProvider private constructor() : Lambda<Referrer>(0), Function0<Referrer> {
    /**
     * Delegates to resolveReferrer so the singleton can be passed wherever a Function0 provider of
     * Referrer is expected.
     */
    override fun invoke(): Referrer = resolveReferrer()

    fun resolveReferrer(): Referrer {
        // A Referrer already held by ServiceLocator is returned unchanged; nothing is cached here,
        // so each call queries the locator again.
        val cachedValue = ServiceLocator.getOrNull(Referrer::class)
        if (cachedValue != null) {
            return cachedValue as Referrer
        }
        // On a miss the one-slot array receives the decoded suffix, which is appended to the
        // simple class name to form the exception message; 127 is added to every byte index during
        // decoding.
        val out = arrayOfNulls<Any>(1)
        decodeString(null, null, 127, "", out)
        throw CaptureException(Referrer::class.simpleName + (out[0] as String).intern())
    }

    // Members of the ReferrerProvider piece (.2): the view model over the registered CaptureInteractor.
    fun viewModel(): Any? {
        // Steps the shared counters around provide(): cursorCount becomes (stateCount + 119) mod
        // 128, then stateCount becomes (cursorCount + 121) mod 128, so each call changes both
        // values.
        val i = stateCount + 119
        cursorCount = i % 128
        val result = provide()
        val i2 = cursorCount + 121
        stateCount = i2 % 128
        // With the companion's starting stateCount of 0, the first call yields cursorCount 119,
        // then i2 = 240 and stateCount 112; 240 is even, so the view model is returned.
        if (i2 % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    fun provide(): CaptureViewModel {
        // Each call with a registered interactor builds a new CaptureViewModel around it, so view
        // models are not shared between callers.
        val interactor = ServiceLocator.resolve(CaptureInteractor::class)
        if (interactor != null) {
            val captureInteractor = interactor as CaptureInteractor
            return CaptureViewModel(captureInteractor)
        }
        val name = CaptureInteractor::class.simpleName
        // AndroidCharacter.getMirror returns '0' unchanged because digits have no mirrored form,
        // so seedIndex is 175 - 48 = 127, the same offset resolveReferrer passes.
        val seedIndex = 175 - AndroidCharacter.getMirror('0').code
        val output = arrayOfNulls<Any>(1)
        decodeIndexed(null, null, seedIndex, "", output)
        throw CaptureException(name + (output[0] as String).intern())
    }

    companion object {
        /**
         * Difference table read by decodeName; each byte is subtracted from the running value to
         * produce the next name byte.
         */
        private var encodedBytes: ByteArray? = null

        private var seedValue = 0

        /**
         * Source table for decodeString; lookups go through a copy in which each character has
         * been passed through mapChar, and decodeString does not modify this array.
         */
        private var encodedChars: CharArray? = null

        /**
         * Input to mapSeed; the value mapSeed returns is subtracted from every character looked up
         * by decodeString.
         */
        private var keySeed = 0

        /**
         * When true, decodeString reads its indices from the bytes argument and ignores the other
         * two index sources.
         */
        private var reversed = false

        /**
         * Consulted only when reversed is false: false selects the IntArray indices, true selects
         * the characters of the chars string.
         */
        private var initialized = false

        /**
         * Runs before INSTANCE below is constructed, so these tables and flags are set before the
         * singleton exists.
         */
        init {
            init0()
            initTables()
        }

        /**
         * Exposed as a static field so Java callers reach the singleton without going through the
         * Companion accessor.
         */
        @JvmField
        val INSTANCE = ReferrerProvider()

        @JvmStatic
        internal fun init0() {
            encodedBytes = byteArrayOf()
            seedValue = 66
        }

        @JvmStatic
        internal fun initTables() {
            // With both flags set to true, decodeString takes its byte-index branch.
            initialized = true
            reversed = true
            encodedChars = charArrayOf()
            keySeed = 1717532210
        }

        // Rebuilds a string from indices into the character table; the result is stored in out[0].
        private fun decodeString(indices: IntArray?, chars: String?, offset: Int, bytes: String?, out: Array<Any?>) {
            val byteIndices = bytes?.toByteArray(charset(""))
            val charIndices = chars?.toCharArray()
            val state = DecoderState()
            // The mapped copy replaces only the local reference; every branch below dereferences
            // table with !!, so it requires a non-null encodedChars.
            var table = encodedChars
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    mapped[i] = mapChar(table[i])
                }
                table = mapped
            }
            // Computed once per call, then subtracted from every character read from the table.
            val shift = mapSeed(keySeed)
            // Branch order matters: reversed is checked before initialized, so the int and char
            // index paths run only when reversed is false.
            if (reversed) {
                val source = byteIndices!!
                val result = CharArray(source.size)
                state.limit = source.size
                state.index = 0
                // Inside this loop state.index changes only through the reflective advance call,
                // so the loop ends only once that call moves index up to limit.
                while (state.index < state.limit) {
                    val index = state.index
                    // Output is built in reverse: with three source bytes, result[0] reads
                    // source[2]. Source bytes are signed, so a byte above 127 becomes negative
                    // before offset is added.
                    result[index] = (table!![source[state.limit - 1 - index] + offset].code - shift).toChar()
                    advance(state)
                }
                out[0] = String(result)
                return
            }
            if (!initialized) {
                val source = indices!!
                val result = CharArray(source.size)
                state.limit = source.size
                var i = 0
                state.index = i
                while (i < state.limit) {
                    // The int path subtracts offset from each index instead of adding it, and
                    // steps its own counter rather than calling advance.
                    result[i] = (table!![source[state.limit - 1 - i] - offset].code - shift).toChar()
                    i++
                    state.index = i
                }
                out[0] = String(result)
                return
            }
            // Reached when reversed is false and initialized is true; the indices are the
            // character codes of chars.
            val source = charIndices!!
            val result = CharArray(source.size)
            state.limit = source.size
            state.index = 0
            while (state.index < state.limit) {
                val index = state.index
                // Same reversed order as the byte path, with the character code minus offset as
                // the table index.
                result[index] = (table!![source[state.limit - 1 - index].code - offset].code - shift).toChar()
                advance(state)
            }
            out[0] = String(result)
        }

        /**
         * Resolves a static one-int method on first use and caches it under a fixed key; its
         * result replaces each table character. The method name comes from decodeName with b3 = 2.
         */
        private fun mapChar(c: Char): Char = try {
            var method = ReflectionCache.methods[-813560874]
            if (method == null) {
                val cls = ReflectionCache.loadClass(2233, 28, '\u0000') as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 2, name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methods[-813560874] = method
            }
            (method as Method).invoke(null, c.code) as Char
        } catch (e: Throwable) {
            // Reflective invocation wraps the callee's exception in InvocationTargetException, so
            // rethrowing the cause surfaces the original exception to callers.
            throw e.cause ?: e
        }

        /**
         * Same lookup-and-cache pattern as mapChar, with its own key and decodeName b3 = 1; the
         * resolved method turns keySeed into the shift.
         */
        private fun mapSeed(seed: Int): Int = try {
            var method = ReflectionCache.methods[45616011]
            if (method == null) {
                val cls = ReflectionCache.loadClass(1477, 34, 63797.toChar()) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 1, name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methods[45616011] = method
            }
            (method as Method).invoke(null, seed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Moves the decoder state to the next position.
        private fun advance(state: DecoderState) {
            // Looks up a static method taking two Object parameters, named via decodeName with b3
            // = 0, and passes the same state object as both arguments.
            try {
                var method = ReflectionCache.methods[1223217429]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(2261, 39, '\u0000') as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods[1223217429] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a reflective member name from the encoded bytes; the result is stored in out[0].
        private fun decodeName(b: Byte, b2: Byte, b3: Byte, out: Array<Any?>) {
            // b sets the first source position (b * 2 + 4), b3 the starting value (118 - 2 * b3)
            // and b2 the length (b2 * 4 + 1); all three callers here pass b = b2 = 0, so each name
            // is one byte long.
            val source = encodedBytes
            var position = b * 2 + 4
            var value = 118 - b3 * 2
            val length = b2 * 4 + 1
            val result = ByteArray(length)
            var count = 0
            // Without a table, the start position moves on by one and the starting value drops by
            // length before the loop.
            if (source == null) {
                position++
                value = -length + value
            }
            // Each pass writes the current value and then subtracts the next source byte; with
            // length 5, for example, four bytes are read starting at position.
            while (true) {
                val next = count + 1
                result[count] = value.toByte()
                if (next == length) {
                    // Only the low eight bits of each byte are kept, so every output character
                    // lies in the range 0 to 255.
                    out[0] = String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                // Reached only when more than one byte is needed, so a one-byte name never reads
                // source.
                val delta = source!![position]
                position++
                count = next
                value = -delta + value
            }
        }

        // The piece's (.2) decoder state and decoders.
        private var viewModelNameBytes: ByteArray? = null
        private var viewModelKeySeed = 0
        /**
         * Source table for decodeIndexed, mapped character by character through a reflectively
         * resolved method before each use.
         */
        private var decodeChars: CharArray? = null
        /**
         * Consulted only when decodeFromBytes is false: true selects the characters of the seed
         * string, false selects the IntArray buffer.
         */
        private var decodeFromChars = false
        /**
         * Checked first in decodeIndexed; when true, the indices come from the bytes of the
         * sequence string.
         */
        private var decodeFromBytes = false
        /**
         * Passed to the reflectively resolved shift method to obtain the offset applied to every
         * decoded character.
         */
        private var decodeSeed = 0
        /**
         * sequenceA and sequenceB are updated alternately modulo 128 during decoding; their parity
         * picks the index formula on each loop pass.
         */
        private var sequenceA = 0
        private var sequenceB = 0
        /**
         * Counters read and written by viewModel.
         */
        private var stateCount = 0
        private var cursorCount = 0

        /**
         * Sets the table, flags and counters in this order; decodeInitChars sets both flags true,
         * so decodeIndexed starts on its byte path.
         */
        init {
            initEncoded()
            sequenceA = 0
            sequenceB = 1
            stateCount = 0
            cursorCount = 1
            decodeInitChars()
            val i = stateCount + 61
            cursorCount = i % 128
            // With stateCount 0 at this point, i is 61, which is odd, so this branch is skipped
            // and cursorCount ends at 61.
            if (i % 2 == 0) {
                val unused = 8 / 0
            }
        }

        private fun initEncoded() {
            viewModelNameBytes = byteArrayOf()
            viewModelKeySeed = 180
        }

        private fun decodeInitChars() {
            decodeFromChars = true
            decodeFromBytes = true
            decodeChars = charArrayOf()
            decodeSeed = 1717532429
        }

        // decodifica o texto a partir da tabela de caracteres; o resultado fica em decodeSpeed[0]
        private fun decodeIndexed(buffer: IntArray?, seed: String?, seedIndex: Int, sequence: String?, decodeSpeed: Array<Any?>) {
            // ISO-8859-1 encodes each character of sequence as exactly one byte, so segment has
            // the same length as the string.
            val segment = sequence?.toByteArray(Charsets.ISO_8859_1)
            val tail = seed?.toCharArray()
            val state = DecodeState()
            var table = decodeChars
            // Each character is replaced by the result of a cached reflective method in a new
            // array, so decodeChars itself stays unchanged.
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                // sequenceB is set from sequenceA + 101 before mapping and from sequenceA + 81
                // after each character, both modulo 128.
                val i1 = sequenceA + 101
                sequenceB = i1 % 128
                var i3 = 0
                while (i3 < length) {
                    val c = table[i3]
                    val value = try {
                        var method = MethodCache.methods[-813560874]
                        if (method == null) {
                            // The class-lookup arguments are computed from platform queries only
                            // on first resolution; after that the cached Method is reused.
                            val type = MethodCache.loadClass(
                                ImageFormat.getBitsPerPixel(0) + 2234,
                                KeyEvent.getModifierMetaStateMask().toByte() + 29,
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // Arguments 0, -1 and 0 give decodeBytes a size of 1 and a key index
                            // starting at 3; the name lookups in this method differ only in the
                            // first argument, which shifts the starting sum by 2 per step.
                            decodeBytes(b.toShort(), b1.toShort(), (b1 + 1).toByte().toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            MethodCache.methods[-813560874] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (error: Throwable) {
                        // Unwraps the reflective exception so the callee's own exception
                        // propagates.
                        throw error.cause ?: error
                    }
                    mapped[i3] = value
                    i3++
                    val i4 = sequenceA + 81
                    sequenceB = i4 % 128
                }
                table = mapped
            }
            val shiftSeed = decodeSeed
            // The offset is computed once per call from decodeSeed and used in every path below.
            val offset = try {
                var method = MethodCache.methods[45616011]
                if (method == null) {
                    val i1 = 1477 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val type = MethodCache.loadClass(
                        i1,
                        35 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                        (63797 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                    ) as Class<*>
                    val b: Byte = 1
                    val b1 = (-b).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b.toShort(), b1.toShort(), (b1 + 1).toByte().toShort(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    MethodCache.methods[45616011] = method
                }
                (method as Method).invoke(null, shiftSeed) as Int
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
            // decodeFromBytes is checked before decodeFromChars, so after the companion init the
            // byte path is the one taken.
            if (decodeFromBytes) {
                val i1 = sequenceB + 87
                sequenceA = i1 % 128
                // state.length and state.index drive the loop; the local length below is a copy,
                // so decrementing it never changes the bound.
                state.length = segment!!.size
                val result = CharArray(state.length)
                state.index = 0
                // As in decodeString, only the reflective call on state changes state.index here,
                // so that call decides when the loop ends.
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        decodeSpeed[0] = String(result)
                        return
                    }
                    // The parity of sequenceA + 63 decides, on each pass, which of the two index
                    // formulas fills result[index].
                    val i3 = sequenceA + 63
                    sequenceB = i3 % 128
                    if (i3 % 2 == 0) {
                        length += 0
                        result[index] = (table!![segment[length + index] * seedIndex].code shr offset).toChar()
                        try {
                            var method = MethodCache.methods[1223217429]
                            if (method == null) {
                                val type = MethodCache.loadClass(
                                    2260 - MotionEvent.axisFromString(""),
                                    39 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                    View.getDefaultSize(0, 0).toChar()
                                ) as Class<*>
                                val b: Byte = 2
                                val b1 = (b - 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(b.toShort(), b1.toShort(), (b1 + 1).toByte().toShort(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                MethodCache.methods[1223217429] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                    } else {
                        // Reads the segment in reverse: with a three-byte segment, length becomes
                        // 2 and index 0 takes segment[2], adding seedIndex before the lookup and
                        // subtracting offset after it, like decodeString's byte path.
                        length--
                        result[index] = (table!![segment[length - index] + seedIndex].code - offset).toChar()
                        try {
                            var method = MethodCache.methods[1223217429]
                            if (method == null) {
                                val type = MethodCache.loadClass(
                                    View.getDefaultSize(0, 0) + 2261,
                                    View.getDefaultSize(0, 0) + 39,
                                    (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                                ) as Class<*>
                                val b: Byte = 2
                                val b1 = (b - 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(b.toShort(), b1.toShort(), (b1 + 1).toByte().toShort(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                MethodCache.methods[1223217429] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                    }
                }
            } else {
                // Taken only when both flags are false; the IntArray buffer supplies the indices
                // and the loop advances its own counter.
                if (!decodeFromChars) {
                    var i1 = 0
                    state.length = buffer!!.size
                    val result = CharArray(state.length)
                    while (true) {
                        state.index = i1
                        i1 = state.index
                        var length = state.length
                        if (i1 >= length) {
                            break
                        }
                        // Reversed read with seedIndex subtracted: for a buffer of size 4, index 0
                        // uses buffer[3].
                        length--
                        result[i1] = (table!![buffer[length - i1] - seedIndex].code - offset).toChar()
                        i1++
                    }
                    decodeSpeed[0] = String(result)
                    return
                }
                // Char path: the indices are the character codes of the seed string, chosen under
                // the same parity rule as the byte path.
                state.length = tail!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        decodeSpeed[0] = String(result)
                        return
                    }
                    val i1 = sequenceB + 119
                    sequenceA = i1 % 128
                    if (i1 % 2 == 0) {
                        // The even case mirrors the int path, reading tail from the end and
                        // subtracting seedIndex before the table lookup.
                        length--
                        result[index] = (table!![tail[length - index].code - seedIndex].code - offset).toChar()
                        try {
                            var method = MethodCache.methods[1223217429]
                            if (method == null) {
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val i2 = 2262 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
                                val i3 = ExpandableListView.getPackedPositionGroup(0L) + 39
                                val maxVolume = AudioTrack.getMaxVolume()
                                val type = MethodCache.loadClass(
                                    i2,
                                    i3,
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                                ) as Class<*>
                                val b: Byte = 2
                                val b1 = (b - 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(b.toShort(), b1.toShort(), (b1 + 1).toByte().toShort(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                MethodCache.methods[1223217429] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                    } else {
                        result[index] = (table!![tail[(length shl 1) ushr index].code + seedIndex].code shr offset).toChar()
                        try {
                            var method = MethodCache.methods[1223217429]
                            if (method == null) {
                                val type = MethodCache.loadClass(
                                    TextUtils.indexOf("", '0', 0) + 2262,
                                    39 - Color.alpha(0),
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                                ) as Class<*>
                                val b: Byte = 2
                                val b1 = (b - 3).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(b.toShort(), b1.toShort(), (b1 + 1).toByte().toShort(), name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                MethodCache.methods[1223217429] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                    }
                }
            }
        }

        // monta o nome de um método a partir da tabela viewModelNameBytes
        private fun decodeBytes(iSeed: Short, jSeed: Short, kSeed: Short, output: Array<Any?>) {
            // size is kSeed * 4 + 1 and sum starts at iSeed * 2 + 114; every call passes kSeed 0,
            // so a single byte is produced.
            val size = kSeed * 4 + 1
            var sum = iSeed * 2 + 114
            val key = viewModelNameBytes
            // keyIndex is incremented before each read, so with jSeed -1 the first delta would be
            // read at index 4.
            var keyIndex = jSeed + 4
            val result = ByteArray(size)
            val end = size - 1
            var position = 0
            // Without a key table, the starting sum is reduced by the initial key index.
            if (key == null) {
                sum += -keyIndex
            }
            // Returns as soon as position reaches end, so for size 1 the key table is never
            // indexed.
            while (true) {
                keyIndex++
                result[position] = sum.toByte()
                if (position == end) {
                    // ISO-8859-1 maps each byte to the character with the same code, matching
                    // decodeName's low-eight-bit conversion.
                    output[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                sum += -key!![keyIndex]
            }
        }
    }
}
