/*
 * Supplies the capture SDK's internal injections object on demand. Invoking the singleton calls
 * createInjections, which asks DependencyRegistry for a registered SdkInjections and wraps it in
 * SdkInjectionsAdapter. When nothing is registered, it builds a message with decode and throws
 * CaptureException, prefixed with the class's simple name. decode relies on the character table
 * and width key that init sets up, and it looks up helper methods reflectively through
 * HiddenClassLoader, caching them in that loader's shared methodCache. The counter fields change
 * modulo 128 as decode and invoke run, but no decoded character is computed from them.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/**
 * Implementing () -> InjectionsInternal lets the object itself be passed wherever a factory
 * function is expected; calling it runs invoke().
 */
internal object InjectionsProvider : () -> InjectionsInternal {
    /**
     * Read only by methodName, which steps through it byte by byte; init fills it through initSeed
     * before anything else runs.
     */
    private var seedValue: ByteArray? = null
    private var size: Int = 0
    /**
     * Its code is passed through the reflected helper in decode to get the grid width used for all
     * row and column arithmetic there.
     */
    private var widthKey: Char = ' '
    /**
     * decode never writes this field: it translates a private copy on every call, so the stored
     * table stays as initChars left it.
     */
    private var table: CharArray? = null
    /**
     * These counters are only written from each other; the decoded output never depends on them.
     */
    private var decodeCounter: Int = 0
    private var decodeCounterNext: Int = 0
    private var invokeCounter: Int = 0
    private var invokeCounterNext: Int = 0

    /**
     * Kotlin finishes this block before the object's first use, so decode always sees the seed,
     * table and width key already assigned.
     */
    init {
        initSeed()
        decodeCounter = 0
        decodeCounterNext = 1
        invokeCounter = 0
        invokeCounterNext = 1
        initChars()
        invokeCounterNext = (invokeCounter + 105) % 128
    }

    // Builds the name of a reflectively looked-up method from the seed bytes.
    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    private fun methodName(index: Byte, count: Short, offset: Short): String {
        // Output length is count * 3 + 1, and each byte after the first adds the next seed byte to
        // the running value. With count 0 the length is 1, so the loop returns right after writing
        // the starting value and never reads the seed.
        var position = index * 4 + 4
        val seed = seedValue
        val length = count * 3 + 1
        var value = 113 - offset
        val bytes = ByteArray(length)
        var written: Int
        if (seed == null) {
            val next = position + 1
            written = 0
            value = position + value
            position = next
        } else {
            written = 0
        }
        while (true) {
            val next = written + 1
            bytes[written] = value.toByte()
            if (next == length) {
                // The deprecated String(bytes, hibyte) constructor with hibyte 0 turns each byte b
                // into the char b and 0xFF, one char per byte.
                return java.lang.String(bytes, 0).toString()
            }
            val step = seed!![position]
            position++
            written = next
            value = step + value
        }
    }

    // Decodes a pair-substitution encoded string with the character table and the decoded width.
    private fun decode(length: Int, shift: Byte, encoded: String?, out: Array<Any?>) {
        // A null encoded string is tolerated only when length is 0; otherwise the first chars!!
        // read throws NullPointerException.
        val chars = encoded?.toCharArray()
        val state = PairCipherState()
        var grid = table
        // Each table character is mapped through a reflected Int-to-Char helper into a fresh
        // array, and that copy becomes the grid for this call only.
        if (grid != null) {
            decodeCounterNext = (decodeCounter + 55) % 128
            val count = grid.size
            val decoded = CharArray(count)
            for (i in 0 until count) {
                val c = grid[i]
                val value = try {
                    val cache = HiddenClassLoader.methodCache
                    // The same cache key is used again for the width lookup below, so whichever
                    // lookup runs first stores the Method and the other reuses it.
                    var method = cache[-1127445508]
                    if (method == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        method = (HiddenClassLoader.loadClass(
                            3225 - TextUtils.indexOf("", ""),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 36,
                            ((if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
                                    + 28787).toChar()
                        ) as Class<*>).getMethod("", Int::class.java)
                        cache[-1127445508] = method
                    }
                    (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps the InvocationTargetException from
                    // Method.invoke, so callers see the helper's own exception.
                    throw e.cause ?: e
                }
                decoded[i] = value
            }
            decodeCounterNext = (decodeCounter + 43) % 128
            grid = decoded
        }
        // The grid is treated as rows of this width: a cell at row r and column c is read from
        // index r * width + c.
        val width = try {
            val cache = HiddenClassLoader.methodCache
            var method = cache[-1127445508]
            if (method == null) {
                method = (HiddenClassLoader.loadClass(
                    TextUtils.getOffsetBefore("", 0) + 3225,
                    36 - (ViewConfiguration.getScrollBarSize() shr 8),
                    (TextUtils.lastIndexOf("", '0', 0, 0) + 28788).toChar()
                ) as Class<*>).getMethod("", Int::class.java)
                cache[-1127445508] = method
            }
            ((method as Method).invoke(null, widthKey.code) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val result = CharArray(length)
        val evenLength: Int
        // For an odd length, the last character is only shifted down by shift. For example, length
        // 5 gives evenLength 4, index 4 is shifted, and indices 0 to 3 are decoded as two pairs.
        if (length % 2 != 0) {
            decodeCounter = (decodeCounterNext + 93) % 128
            evenLength = length - 1
            result[evenLength] = (chars!![evenLength].code - shift).toChar()
        } else {
            evenLength = length
        }
        // With fewer than two characters left, there is no pair to decode, so only the shift and
        // the final XOR apply.
        if (evenLength > 1) {
            decodeCounter = (decodeCounterNext + 5) % 128
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= evenLength) {
                    break
                }
                val first = chars!![index]
                state.firstChar = first
                val second = chars[index + 1]
                state.secondChar = second
                // A pair of identical characters skips the grid and is only shifted down by shift,
                // like an odd trailing character.
                if (first == second) {
                    result[index] = (first.code - shift).toChar()
                    result[index + 1] = (second.code - shift).toChar()
                } else {
                    val cache = HiddenClassLoader.methodCache
                    // The helper gets state and width, and it returns a column. After the call,
                    // the code reads the rows and columns from state, so the lookups below depend
                    // on the values the helper left there.
                    val column = try {
                        var method = cache[-1691492177]
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val loaded = HiddenClassLoader.loadClass(
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1784,
                                TextUtils.indexOf("", '0') + 47,
                                (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1))
                                    .toChar()
                            ) as Class<*>
                            method = loaded.getMethod(
                                methodName(0, 0, 0),
                                *arrayOf<Class<*>>(
                                    Any::class.java, Any::class.java, Int::class.java,
                                    Any::class.java, Any::class.java, Int::class.java,
                                    Any::class.java, Any::class.java, Int::class.java,
                                    Any::class.java, Any::class.java, Int::class.java,
                                    Any::class.java
                                )
                            )
                            cache[-1691492177] = method
                        }
                        (method as Method).invoke(
                            null,
                            state, state, width,
                            state, state, width,
                            state, state, width,
                            state, state, width,
                            state
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val firstColumn = state.firstColumn
                    if (column != firstColumn) {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // When both the columns and the rows differ, each character is taken from
                        // the grid at its own stored row and column.
                        if (firstRow != secondRow) {
                            val secondCell = secondRow * width + state.secondColumn
                            val pairIndex = state.index
                            result[pairIndex] = grid!![firstRow * width + firstColumn]
                            result[pairIndex + 1] = grid[secondCell]
                        } else {
                            // When both are in the same row, both columns move one step left with
                            // wrap-around. With width 5, column 0 becomes (0 + 4) % 5 = 4. The
                            // first output uses the first row with the second's shifted column,
                            // and the second output does the reverse.
                            state.secondColumn = (state.secondColumn + width - 1) % width
                            val shiftedSecondColumn = state.secondColumn
                            state.firstColumn = (firstColumn + width - 1) % width
                            val shiftedFirstColumn = state.firstColumn
                            val pairIndex = state.index
                            result[pairIndex] = grid!![firstRow * width + shiftedSecondColumn]
                            result[pairIndex + 1] = grid[secondRow * width + shiftedFirstColumn]
                        }
                    } else {
                        // When the columns match, a second reflected helper supplies the first
                        // character's cell index, and the second character comes from its own row
                        // at the first column.
                        val cell = try {
                            var method = cache[2137547764]
                            if (method == null) {
                                val loaded = HiddenClassLoader.loadClass(
                                    3069 - TextUtils.indexOf("", '0', 0, 0),
                                    29 - KeyEvent.getDeadChar(0, 0),
                                    (40839 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                                ) as Class<*>
                                method = loaded.getMethod(
                                    methodName(0, 0, 1),
                                    *arrayOf<Class<*>>(
                                        Any::class.java, Any::class.java, Int::class.java,
                                        Int::class.java, Any::class.java, Any::class.java,
                                        Int::class.java, Int::class.java, Any::class.java,
                                        Int::class.java, Any::class.java
                                    )
                                )
                                cache[2137547764] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width,
                                width, state, state,
                                width, width, state,
                                width, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondCell = state.secondRow * width + state.firstColumn
                        val pairIndex = state.index
                        result[pairIndex] = grid!![cell]
                        result[pairIndex + 1] = grid[secondCell]
                        decodeCounterNext = (decodeCounter + 123) % 128
                    }
                }
                // The pair loop moves two characters at a time, so with evenLength even it stops
                // exactly at evenLength.
                state.index += 2
            }
        }
        for (i in 0 until length) {
            decodeCounterNext = (decodeCounter + 15) % 128
            // Every output character, whether shifted or read from the grid, is finally XORed with
            // the same fixed mask.
            result[i] = (result[i].code xor 0x359a).toChar()
        }
        // The result goes back through out[0] rather than a return value, so callers must cast it
        // to String.
        out[0] = String(result)
    }

    private fun initSeed() {
        seedValue = ByteArray(0)
        size = 118
    }

    private fun initChars() {
        table = CharArray(0)
        widthKey = '\ub535'
    }

    fun createInjections(): InjectionsInternal {
        // A registered SdkInjections is cast and wrapped on each call; the adapter object is not
        // cached here.
        val injections = DependencyRegistry.resolve(SdkInjections::class)
        if (injections != null) {
            return SdkInjectionsAdapter(injections as SdkInjections)
        }
        val name = SdkInjections::class.simpleName
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val out = arrayOfNulls<Any>(1)
        decode(
            TextUtils.indexOf("", '0', 0, 0) + 29,
            (56 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toByte(),
            "",
            out
        )
        // The class's simple name comes first, so the thrown message reads as the missing
        // dependency's name followed by the decoded text.
        throw CaptureException(name + (out[0] as String).intern())
    }

    /**
     * Every invocation runs createInjections again, so a registration made later is picked up by
     * the next call.
     */
    override operator fun invoke(): InjectionsInternal {
        invokeCounterNext = (invokeCounter + 99) % 128
        val injections = createInjections()
        val next = invokeCounter + 41
        invokeCounterNext = next % 128
        if (next % 2 != 0) {
            return injections
        }
        // Not reached while invokeCounter keeps its initial value.
        @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
        val never = 88 / 0
        return injections
    }
}
