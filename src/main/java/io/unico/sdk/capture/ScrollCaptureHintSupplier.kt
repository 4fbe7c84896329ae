/*
 * Supplies a ScrollCaptureHint on demand: as a zero-argument Kotlin function object, invoke
 * delegates to resolveHint, which asks DrawableVerifier.findService for a ScrollCaptureHintImpl
 * and returns it when one exists. When none is found, resolveHint builds an error message from the
 * implementation's simple class name plus a suffix produced by decryptString, and throws
 * CaptureException. decryptString reverses a pair substitution over cipherTable. It reaches helper
 * methods through reflection and caches each resolved Method in ReflectionCache.methods under a
 * fixed int key, while buildMethodName produces the reflected names from byteTable. The init block
 * must set up both tables before any of this runs, and four counters are stepped modulo 128
 * throughout, with some branches chosen by their parity.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal object ScrollCaptureHintSupplier : Lambda<ScrollCaptureHint>(0), () -> ScrollCaptureHint {
    /**
     * Source bytes for buildMethodName; each byte after the first name byte is added onto a
     * running value to produce the next one.
     */
    private var byteTable: ByteArray? = null
    private var byteTableOffset = 0
    /**
     * These four counters are only ever assigned (x + constant) % 128, so they stay in 0..127;
     * decryptString and the entry points read their parity to pick branches.
     */
    private var decodeCounter = 0
    private var decodeToggle = 0
    private var invokeCounter = 0
    private var invokeToggle = 0
    /**
     * Substitution grid read row by row in decryptString, where a cell is found as row * width +
     * column.
     */
    private var cipherTable: CharArray? = null
    private var cipherKey = '\u0000'

    init {
        // Both tables are set up before anything else, because decryptString and buildMethodName
        // read them; the counters then get fixed starting values.
        initByteTable()
        decodeCounter = 0
        decodeToggle = 1
        invokeCounter = 0
        invokeToggle = 1
        initCipherTable()
        // With invokeToggle just set to 1, step is 66, so invokeCounter becomes 66 and the even
        // remainder skips the throw.
        val step = invokeToggle + 65
        invokeCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string with a pair-substitution table, then xors every char.
    private fun decryptString(length: Int, shift: Byte, encoded: String?, out: Array<Any?>) {
        // Stays null when encoded is null, so the later source!! reads throw NullPointerException
        // for any length above zero.
        val source: CharArray?
        if (encoded == null) {
            source = null
        } else {
            val step = decodeCounter + 27
            decodeToggle = step % 128
            source = encoded.toCharArray()
        }
        // Scratch object passed in many argument slots of the reflected helpers; after each call
        // the code reads firstRow, firstColumn, secondRow and secondColumn back from it for the
        // current pair.
        val state = PairCipherState()
        var table = cipherTable
        if (table != null) {
            val size = table.size
            val decoded = CharArray(size)
            // Each grid entry is passed through the reflected Int-to-Char method, building a
            // converted copy that replaces table for the lookups below.
            for (index in 0 until size) {
                val converted: Char
                try {
                    val cache = ReflectionCache.methods
                    // The Method is resolved only when this key is missing from the cache; later
                    // calls reuse the cached entry, so the class lookup runs once.
                    var method = cache.get(-1127445508)
                    if (method == null) {
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val classKey = (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 3224
                        val nameLength = 36 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = (ReflectionCache.loadClass(
                            classKey, nameLength,
                            ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 28787).toChar()
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache.put(-1127445508, method)
                    }
                    converted = (method as Method).invoke(null, table[index].code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps whatever the target throws in InvocationTargetException;
                    // rethrowing the cause surfaces the original exception, and any other failure
                    // is rethrown as is.
                    throw e.cause ?: e
                }
                decoded[index] = converted
            }
            table = decoded
        }
        val width: Char
        try {
            val cache = ReflectionCache.methods
            var method = cache.get(-1127445508)
            if (method == null) {
                val classKey = -16773991 - Color.rgb(0, 0, 0)
                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                method = (ReflectionCache.loadClass(
                    classKey,
                    (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 35,
                    (28787 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                cache.put(-1127445508, method)
            }
            // The grid's row width comes from converting cipherKey through the same method, and
            // every grid index below is computed with it.
            width = (method as Method).invoke(null, cipherKey.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val result = CharArray(length)
        val pairEnd: Int
        // An odd length leaves one unpaired final char that is only shifted back by shift; pairEnd
        // then excludes it, so the pair loop never reads past the end.
        if (length % 2 != 0) {
            pairEnd = length - 1
            result[pairEnd] = (source!![pairEnd].code - shift).toChar()
        } else {
            pairEnd = length
        }
        if (pairEnd > 1) {
            val step = decodeCounter + 79
            decodeToggle = step % 128
            // The start index follows the parity of decodeCounter + 79: a counter of 0 gives 79,
            // which is odd, so pairs start at index 0.
            state.index = if (step % 2 != 0) 0 else 1
            while (true) {
                val index = state.index
                if (index >= pairEnd) {
                    break
                }
                var counter = decodeCounter
                val loopStep = counter + 7
                decodeToggle = loopStep % 128
                val first = source!![index]
                state.first = first
                val second = source[index + 1]
                state.second = second
                // Identical chars in a pair skip the grid entirely; each is only shifted down by
                // shift.
                if (first == second) {
                    result[index] = (first.code - shift).toChar()
                    result[index + 1] = (second.code - shift).toChar()
                    counter += 9
                    decodeToggle = counter % 128
                } else {
                    val cache = ReflectionCache.methods
                    val firstLookup: Int
                    try {
                        val args = arrayOf<Any?>(
                            state, state, width.code, state, state, width.code, state,
                            state, width.code, state, state, width.code, state
                        )
                        var method = cache.get(-1691492177)
                        if (method == null) {
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val classKey = 1785 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)
                            val nameLength = 46 - ((Process.getThreadPriority(0) + 20) shr 6)
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = ReflectionCache.loadClass(
                                classKey, nameLength,
                                (1 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val names = arrayOfNulls<Any>(1)
                            // A count of 0 means a one-byte name taken from the seed 113 - offset;
                            // the second lookup's call differs only in offset, so its seed is one
                            // lower.
                            buildMethodName(zero.toShort(), minusOne.toShort(), (minusOne + 1).toByte().toShort(), names)
                            val name = names[0] as String
                            val intType = Int::class.javaPrimitiveType
                            val types = arrayOf<Class<*>?>(
                                Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                Any::class.java, intType, Any::class.java
                            )
                            method = owner.getMethod(name, *types)
                            cache.put(-1691492177, method)
                        }
                        // The returned Int is compared with state.firstColumn to choose which of
                        // three reconstructions below applies.
                        firstLookup = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val firstColumn = state.firstColumn
                    if (firstLookup != firstColumn) {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // Same row: both columns step one place left with wrap-around, and adding
                        // width - 1 before the modulo keeps the result non-negative (width 5,
                        // column 0 gives (0 + 4) % 5 = 4). The shifted columns are then taken
                        // crosswise into the result.
                        if (firstRow == secondRow) {
                            val rowStep = decodeToggle + 67
                            decodeCounter = rowStep % 128
                            state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                            val secondColumn = state.secondColumn
                            state.firstColumn = (firstColumn + width.code - 1) % width.code
                            val shiftedFirstColumn = state.firstColumn
                            val target = state.index
                            result[target] = table!![firstRow * width.code + secondColumn]
                            result[target + 1] = table[secondRow * width.code + shiftedFirstColumn]
                        } else {
                            // Different rows: each char is read at its own row and column,
                            // firstRow * width + firstColumn and secondRow * width + secondColumn.
                            val secondPosition = secondRow * width.code + state.secondColumn
                            val target = state.index
                            result[target] = table!![firstRow * width.code + firstColumn]
                            result[target + 1] = table[secondPosition]
                        }
                    } else {
                        val secondLookup: Int
                        try {
                            val args = arrayOf<Any?>(
                                state, state, width.code, width.code, state, state,
                                width.code, width.code, state, width.code, state
                            )
                            var method = cache.get(2137547764)
                            if (method == null) {
                                val classKey = 3069 - TextUtils.indexOf("", '0', 0, 0)
                                val maxVolume = AudioTrack.getMaxVolume()
                                val owner = ReflectionCache.loadClass(
                                    classKey,
                                    30 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                    ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 40840).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                val names = arrayOfNulls<Any>(1)
                                buildMethodName(zero.toShort(), minusOne.toShort(), (-minusOne).toByte().toShort(), names)
                                val name = names[0] as String
                                val intType = Int::class.javaPrimitiveType
                                val types = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                    Any::class.java, intType, intType, Any::class.java, intType,
                                    Any::class.java
                                )
                                method = owner.getMethod(name, *types)
                                cache.put(2137547764, method)
                            }
                            // This lookup returns a grid index directly, which is used for the
                            // first char; the second char sits at secondRow and firstColumn.
                            secondLookup = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondPosition = state.secondRow * width.code + state.firstColumn
                        val target = state.index
                        result[target] = table!![secondLookup]
                        result[target + 1] = table[secondPosition]
                    }
                }
                // Advancing by two keeps index on the start of a pair until it reaches pairEnd.
                state.index += 2
            }
        }
        var position = 0
        // A final pass xors chars with one of two masks. The parity of decodeToggle + 47 picks the
        // mask, and the odd case also moves position ahead by 120 instead of 1.
        while (position < length) {
            val step = decodeToggle + 47
            decodeCounter = step % 128
            if (step % 2 != 0) {
                result[position] = (result[position].code xor 0x10e3).toChar()
                position += 120
                continue
            }
            result[position] = (result[position].code xor 0x359a).toChar()
            position++
        }
        // The decoded text comes back through out[0] rather than a return value, and callers cast
        // it to String.
        out[0] = String(result)
    }

    private fun initCipherTable() {
        // decryptString converts cipherKey into the grid's row width.
        cipherTable = charArrayOf()
        cipherKey = '\ub536'
    }

    /**
     * Returns the registered ScrollCaptureHintImpl, or throws CaptureException whose message
     * starts with the implementation's simple class name; a null simpleName is concatenated as the
     * text "null".
     */
    fun resolveHint(): ScrollCaptureHint {
        val step = invokeToggle + 23
        invokeCounter = step % 128
        val service = DrawableVerifier.findService(ScrollCaptureHintImpl::class)
        if (service != null) {
            val hint = service as ScrollCaptureHintImpl
            val next = invokeCounter + 7
            invokeToggle = next % 128
            return hint
        }
        val name = ScrollCaptureHintImpl::class.simpleName
        // View.combineMeasuredStates(0, 0) returns 0, so the decoded suffix is 28 chars long.
        val length = View.combineMeasuredStates(0, 0) + 28
        val shift = (8 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toByte()
        val out = arrayOfNulls<Any>(1)
        decryptString(length, shift, "", out)
        // intern swaps the decoded suffix for its pooled canonical copy before it is appended to
        // the class name.
        throw CaptureException(name + (out[0] as String).intern())
    }

    override fun invoke(): ScrollCaptureHint {
        // On a first call invokeCounter is 66 from init, so step is 117; that odd value takes the
        // branch that returns the hint.
        val step = invokeCounter + 51
        invokeToggle = step % 128
        if (step % 2 != 0) {
            val hint = resolveHint()
            val next = invokeToggle + 89
            invokeCounter = next % 128
            return hint
        }
        resolveHint()
        throw NullPointerException()
    }

    /**
     * Produces count * 3 + 1 bytes. The first byte is the seed 113 - offset, and each later byte
     * adds the next byteTable entry onto the running value, starting the reads after index start +
     * 4.
     */
    private fun buildMethodName(count: Short, start: Short, offset: Short, out: Array<Any?>) {
        var value = 113 - offset
        var position = start + 4
        val table = byteTable
        val size = count * 3 + 1
        val decoded = ByteArray(size)
        var written: Int
        // A null table folds the start position into the seed.
        if (table == null) {
            written = 0
            value = position + value
        } else {
            written = 0
        }
        while (true) {
            position++
            val next = written + 1
            decoded[written] = value.toByte()
            if (next == size) {
                // The String(bytes, hibyte) constructor maps each byte b to the char (hibyte shl
                // 8) or (b and 0xff); a hibyte of 0 therefore gives chars in the range 0 to 255.
                out[0] = java.lang.String(decoded, 0).toString()
                return
            }
            val current = table!![position]
            written = next
            value = current + value
        }
    }

    private fun initByteTable() {
        // Called from init before any name is built, so byteTable is non-null whenever
        // buildMethodName reads it.
        byteTable = byteArrayOf()
        byteTableOffset = 112
    }
}
