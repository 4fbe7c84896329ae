/*
 * Builds a CaptureInteractor around the CaptureUseCase that ServiceLocator holds, and throws a
 * CaptureException when none is registered. The exception's message is the use case's simple name
 * followed by text from decodeString. decodeString maps a character table through static methods
 * that it finds by reflection and caches in MethodCache.methods under fixed keys. decodeBytes
 * builds those methods' names from encodedBytes. Its counters and flags are plain mutable fields
 * that every call shares, and each call moves them, so later calls can take different branches.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/**
 * Implementing () -> Any? lets callers use the object as a supplier; invoke hands its work to
 * provide.
 */
@Suppress("UNCHECKED_CAST")
internal object UseCaseInteractorProvider : () -> Any? {
    /**
     * The byte table decodeBytes adds up into method names; set once by initEncoded.
     */
    private var encodedBytes: ByteArray? = null
    private var keySeed = 0
    /**
     * Together with performEncode, this picks the part of decodeString that builds the output.
     * When performEncode is true, the key bytes are used. Otherwise this flag chooses the shift
     * string over the int array.
     */
    private var decodeMap = false
    private var performEncode = false
    /**
     * The argument passed to the reflected int method whose result becomes count in decodeString.
     */
    private var decodeReversed = 0
    /**
     * The character table decodeString maps, then indexes with each shifted input code.
     */
    private var input: CharArray? = null
    /**
     * sequenceA and sequenceB are bumped on each pass and their parity picks branches; nothing
     * synchronizes them.
     */
    private var sequenceA = 0
    private var sequenceB = 0
    private var stateCount = 0
    private var cursorCount = 0

    /**
     * initEncoded and decodeCharMapper must run before any decodeString call, because they set the
     * table, the flags and the seed it reads.
     */
    init {
        initEncoded()
        sequenceA = 0
        sequenceB = 1
        stateCount = 0
        cursorCount = 1
        decodeCharMapper()
        // With cursorCount set to 1 just above, i is 20, so stateCount starts at 20.
        val i = cursorCount + 19
        stateCount = i % 128
    }

    private fun initEncoded() {
        encodedBytes = byteArrayOf()
        keySeed = 47
    }

    private fun decodeCharMapper() {
        decodeMap = true
        performEncode = true
        input = charArrayOf()
        decodeReversed = 1717532420
    }

    /**
     * cursorCount is only set in init, so i is 1 + 73 = 74, which is even, and the branch
     * returning provide() is the one taken.
     */
    override fun invoke(): Any? {
        val i = cursorCount + 73
        stateCount = i % 128
        if (i % 2 == 0) {
            return provide()
        }
        provide()
        throw NullPointerException()
    }

    /**
     * Resolves the use case by its class each time it is called, so a use case registered later is
     * picked up on the next call.
     */
    fun provide(): CaptureInteractor {
        val useCase = ServiceLocator.resolve(CaptureUseCase::class)
        if (useCase != null) {
            val captureUseCase = useCase as CaptureUseCase
            return CaptureInteractor(captureUseCase)
        }
        // Failure path: the message is the class's simple name joined to the decoded suffix,
        // interned.
        val name = CaptureUseCase::class.simpleName
        val shiftKey = 127 - TextUtils.indexOf("", "")
        val output = arrayOfNulls<Any>(1)
        decodeString(null, null, shiftKey, "", output)
        throw CaptureException(name + (output[0] as String).intern())
    }

    // decodifica o texto a partir da tabela de caracteres; o resultado fica em output[0]
    private fun decodeString(data: IntArray?, shift: String?, shiftKey: Int, key: String?, output: Array<Any?>) {
        // ISO_8859_1 gives exactly one byte per character, so keyBytes has the same length as key.
        val keyBytes: ByteArray? = if (key != null) {
            val i1 = sequenceA + 107
            sequenceB = i1 % 128
            val bytes = key.toByteArray(Charsets.ISO_8859_1)
            if (i1 % 2 == 0) {
                val unused = 51 / 0
            }
            bytes
        } else {
            null
        }
        // These characters feed the decodeMap branch; with no shift string that branch fails on
        // its not-null assertion.
        val dataChars: CharArray? = if (shift != null) {
            val i1 = sequenceB + 25
            sequenceA = i1 % 128
            if (i1 % 2 != 0) {
                shift.toCharArray()
                throw NullPointerException()
            }
            shift.toCharArray()
        } else {
            null
        }
        // The index and length here are read by the loops below and passed twice to the reflected
        // two-argument method.
        val state = DecodeState()
        var table = input
        // Each table character is swapped for the char that a static int-to-char method returns.
        // The Method is cached under -813560874, so the class is loaded and the name decoded only
        // on the first use.
        if (table != null) {
            val length = table.size
            val mapped = CharArray(length)
            var i1 = 0
            while (i1 < length) {
                val i2 = sequenceB + 51
                sequenceA = i2 % 128
                if (i2 % 2 != 0) {
                    val c = table[i1]
                    val value = try {
                        var method = MethodCache.methods[-813560874]
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                2232 - TextUtils.lastIndexOf("", '0', 0),
                                (ViewConfiguration.getTapTimeout() shr 16) + 28,
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = b
                            val name = arrayOfNulls<Any>(1)
                            // decodeBytes writes the method name into name[0]; the calls in this
                            // file pass lengths 0, 1 and 2, one for each of the three cached
                            // methods.
                            decodeBytes(b, b1.toShort(), b1.toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            MethodCache.methods[-813560874] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (error: Throwable) {
                        // Reflection wraps what the target throws in InvocationTargetException, so
                        // its cause is rethrown to keep the original exception visible.
                        throw error.cause ?: error
                    }
                    mapped[i1] = value
                    i1 = i1 ushr 1
                } else {
                    val c = table[i1]
                    val value = try {
                        var method = MethodCache.methods[-813560874]
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                (KeyEvent.getMaxKeyCode() shr 16) + 2233,
                                android.os.Process.getGidForName("") + 29,
                                TextUtils.indexOf("", "").toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = b
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b, b1.toShort(), b1.toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            MethodCache.methods[-813560874] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                    mapped[i1] = value
                    i1++
                }
            }
            // From here on, lookups go through the mapped table, not the raw input.
            table = mapped
        }
        val seed = decodeReversed
        // count is what the int-to-int method cached under 45616011 returns for decodeReversed;
        // each output character is shifted by it.
        val count = try {
            var method = MethodCache.methods[45616011]
            if (method == null) {
                val i1 = 1477 - View.getDefaultSize(0, 0)
                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                val type = MethodCache.loadClass(
                    i1,
                    34 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                    ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 63797).toChar()
                ) as Class<*>
                val b: Byte = 0
                val b1 = b
                val name = arrayOfNulls<Any>(1)
                decodeBytes(b, b1.toShort(), (b1 + 1).toByte().toInt(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                MethodCache.methods[45616011] = method
            }
            (method as Method).invoke(null, seed) as Int
        } catch (error: Throwable) {
            throw error.cause ?: error
        }
        // init sets performEncode to true, so by default this branch is skipped and the key-byte
        // loop further down builds the output.
        if (!performEncode) {
            if (decodeMap) {
                // This branch requires a shift string; its length fixes the output length.
                state.length = dataChars!!.size
                val buffer = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        output[0] = String(buffer)
                        return
                    }
                    length--
                    buffer[index] = (table!![dataChars[length - index].code - shiftKey].code - count).toChar()
                    try {
                        // This loop never changes state.index itself, so it ends only through the
                        // state that this reflected call is given.
                        var method = MethodCache.methods[1223217429]
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                2261 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 39,
                                (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = b
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b, b1.toShort(), (b1 + 2).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            MethodCache.methods[1223217429] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                }
            }
            // This branch requires the int array; output is built the same way, reading data from
            // its end.
            state.length = data!!.size
            val buffer = CharArray(state.length)
            var i1 = 0
            while (true) {
                state.index = i1
                i1 = state.index
                var length = state.length
                if (i1 >= length) {
                    break
                }
                val i2 = sequenceA + 101
                sequenceB = i2 % 128
                if (i2 % 2 != 0) {
                    length--
                    buffer[i1] = (table!![data[length - i1] - shiftKey].code - count).toChar()
                    i1++
                    continue
                }
                buffer[i1] = (table!![data[(length shr 1) shr i1] % shiftKey].code shl count).toChar()
                i1 = i1 shr 1
            }
            output[0] = String(buffer)
            return
        }
        // This branch requires key; an empty key yields an empty buffer at once, because index 0
        // is not below length 0.
        state.length = keyBytes!!.size
        val buffer = CharArray(state.length)
        state.index = 0
        while (true) {
            val index = state.index
            var length = state.length
            if (index >= length) {
                output[0] = String(buffer)
                return
            }
            // The parity of sequenceA + 13 picks the index formula. Both sides then hand state to
            // the same cached method to move on.
            val i1 = sequenceA + 13
            sequenceB = i1 % 128
            if (i1 % 2 == 0) {
                length += 0
                buffer[index] = (table!![keyBytes[length ushr index] % shiftKey].code ushr count).toChar()
                try {
                    var method = MethodCache.methods[1223217429]
                    if (method == null) {
                        val type = MethodCache.loadClass(
                            2261 - View.resolveSize(0, 0),
                            TextUtils.indexOf("", "", 0, 0) + 39,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b, b1.toShort(), (b1 + 2).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        MethodCache.methods[1223217429] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
            } else {
                // Reads keyBytes back to front; the signed byte plus shiftKey indexes the table
                // before count is subtracted.
                length--
                buffer[index] = (table!![keyBytes[length - index] + shiftKey].code - count).toChar()
                try {
                    var method = MethodCache.methods[1223217429]
                    if (method == null) {
                        val type = MethodCache.loadClass(
                            2261 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 39,
                            TextUtils.getOffsetBefore("", 0).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b, b1.toShort(), (b1 + 2).toByte().toInt(), name)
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

    // monta o nome de um método a partir da tabela encodedBytes
    private fun decodeBytes(iter: Byte, add: Short, length: Int, output: Array<Any?>) {
        // The result holds 1 - iter * 4 bytes. With iter 0 that is one byte, so the loop stops
        // after its first write without reading the table.
        val size = 1 - iter * 4
        val key = encodedBytes
        // Each output byte is a running sum. It starts from a value set by length, and each
        // further byte adds the next encodedBytes entry after keyIndex.
        var sum = length * 2 + 114
        var keyIndex = 3 - add * 4
        val result = ByteArray(size)
        var position = -1
        val end = size - 1
        // With no table, the start index is folded into the sum instead.
        if (key == null) {
            sum = keyIndex + sum
        }
        while (true) {
            position++
            result[position] = sum.toByte()
            keyIndex++
            if (position == end) {
                // ISO_8859_1 turns each byte into one character, so the name has exactly size
                // characters.
                output[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            sum += key!![keyIndex]
        }
    }
}
