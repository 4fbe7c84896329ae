/*
 * Supplies the Filters binding. invoke calls createFilters, which wraps the registered UserService
 * or throws CaptureException with a suffix from decodeString. decodeString maps every charTable
 * entry, and the table width, through a cached one-int reflective method. It then walks the
 * payload two characters at a time, and reflected helpers locate each character's row and column
 * in the shared state. The output pair depends on whether the two share a column, a row, or
 * neither, and a final XOR runs over the whole buffer. decodeBytes builds the method names for the
 * two helper lookups.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object FiltersFactory : Function0<Filters> {
    private var encodedBytes: ByteArray? = null
    private var seedB: Int = 0
    /**
     * Becomes the table's row width only after the reflected method maps its code on each
     * decodeString call.
     */
    private var tableWidth: Char = '\u0000'
    private var charTable: CharArray? = null
    private var decodeCounterA: Int = 0
    private var decodeCounterB: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0

    init {
        this.seedB = 0
        this.encodedBytes = byteArrayOf()
        this.seedB = 119
        this.decodeCounterA = 0
        this.decodeCounterB = 1
        this.stateA = 0
        this.stateB = 1
        this.charTable = charArrayOf()
        this.tableWidth = '\ub535'
        // (1 + 105) % 128 gives stateA 106. stateB remains 1, which invoke relies on.
        this.stateA = (stateB + 105) % 128
    }

    // Decodes an obfuscated string into out[0] by pairs of characters on the table.
    private fun decodeString(length: Int, delta: Byte, payload: String?, out: Array<Any?>) {
        // On the first call decodeCounterB is 1, so 86 is even and decoding continues.
        val counter = decodeCounterB + 85
        decodeCounterA = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        // A null payload leaves chars null, so any odd tail or pair access throws via !!. Length 0
        // still returns an empty string.
        val chars = payload?.toCharArray()
        val state = PairDecodeState()
        var table = charTable
        // The mapped table is a new array on every call, and charTable itself is never replaced.
        if (table != null) {
            val size = table.size
            val decodedTable = CharArray(size)
            for (position in 0 until size) {
                val entry = table[position]
                val decoded = try {
                    val cache = DecoderRuntime.methodCache
                    var method = cache[-1127445508]
                    if (method == null) {
                        method = (DecoderRuntime.loadClass(
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 3225,
                            37 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                            ((ViewConfiguration.getTouchSlop() shr 8) + 28787).toChar()
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        cache[-1127445508] = method
                    }
                    (method as Method).invoke(null, entry.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodedTable[position] = decoded
            }
            table = decodedTable
        }
        // width is the row length: a character at row r and column c sits at table index r * width
        // + c.
        val width = try {
            val cache = DecoderRuntime.methodCache
            var method = cache[-1127445508]
            if (method == null) {
                val pointLength = PointF.length(0.0f, 0.0f)
                method = (DecoderRuntime.loadClass(
                    3225 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                    36 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    (28787 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                cache[-1127445508] = method
            }
            ((method as Method).invoke(null, tableWidth.code) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val result = CharArray(length)
        val pairEnd: Int
        // For an odd length the last character is shifted by delta on its own. For example, length
        // 5 gives pairEnd 4, so result[4] = chars[4] - delta, and pairs start at 0 and 2.
        if (length % 2 != 0) {
            pairEnd = length - 1
            result[pairEnd] = (chars!![pairEnd].code - delta).toChar()
        } else {
            pairEnd = length
        }
        if (pairEnd > 1) {
            state.index = 0
            while (state.index < pairEnd) {
                val index = state.index
                val pairCounter = decodeCounterB + 61
                decodeCounterA = pairCounter % 128
                state.first = chars!![index]
                state.second = if (pairCounter % 2 == 0) chars[index + 1] else chars[index]
                // Equal pairs skip the table and are only shifted by delta.
                if (state.first == state.second) {
                    result[index] = (state.first.code - delta).toChar()
                    result[index + 1] = (state.second.code - delta).toChar()
                } else {
                    val cache = DecoderRuntime.methodCache
                    // state.firstRow, secondRow, firstColumn and secondColumn are read after this
                    // call and are not assigned earlier in this method, so they come from the
                    // reflected helper. Its int result is compared with secondColumn.
                    val candidateColumn = try {
                        var method = cache[-1691492177]
                        if (method == null) {
                            val owner = DecoderRuntime.loadClass(
                                1783 - ExpandableListView.getPackedPositionChild(0L),
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 46,
                                ExpandableListView.getPackedPositionForGroup(0).compareTo(0L).toChar()
                            ) as Class<*>
                            // seedB 119 is odd, so nameBase is 1 and nameCount 0, and decodeBytes
                            // returns a one-byte name.
                            val nameBase = (seedB and 1).toByte()
                            val nameCount = (nameBase - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(nameBase.toInt(), nameCount.toShort(), nameCount, nameOut)
                            val objectType = Any::class.java
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod(
                                nameOut[0] as String,
                                objectType, objectType, intType, objectType, objectType, intType,
                                objectType, objectType, intType, objectType, objectType, intType, objectType
                            )
                            cache[-1691492177] = method
                        }
                        (method as Method).invoke(
                            null,
                            state, state, width, state, state, width,
                            state, state, width, state, state, width, state
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // In the same-column case the first index comes from another reflected helper,
                    // and the second is secondRow * width + secondColumn. For example, width 5,
                    // row 2 and column 3 give index 13.
                    if (candidateColumn == secondColumn) {
                        val columnCounter = decodeCounterB + 39
                        decodeCounterA = columnCounter % 128
                        val firstIndex = try {
                            var method = cache[2137547764]
                            if (method == null) {
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val owner = DecoderRuntime.loadClass(
                                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 3070,
                                    MotionEvent.axisFromString("") + 30,
                                    (Color.red(0) + 40840).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(0, 0, 0, nameOut)
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    objectType, objectType, intType, intType, objectType, objectType,
                                    intType, intType, objectType, intType, objectType
                                )
                                cache[2137547764] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width, width, state, state,
                                width, width, state, width, state
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * width + state.secondColumn
                        val position = state.index
                        result[position] = table!![firstIndex]
                        result[position + 1] = table[secondIndex]
                    } else {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        // In the same-row case both columns move one place left and wrap. With
                        // width 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3 becomes 2.
                        // Adding width first keeps the value non-negative, and the new columns are
                        // written back into state.
                        if (firstRow == secondRow) {
                            val rowCounter = decodeCounterA + 61
                            decodeCounterB = rowCounter % 128
                            state.firstColumn = (state.firstColumn + width - 1) % width
                            val firstColumn = state.firstColumn
                            state.secondColumn = (secondColumn + width - 1) % width
                            val shiftedSecondColumn = state.secondColumn
                            val position = state.index
                            result[position] = table!![firstRow * width + firstColumn]
                            result[position + 1] = table[secondRow * width + shiftedSecondColumn]
                        } else {
                            // Otherwise the columns are swapped. With width 5, (row 1, column 4)
                            // and (row 3, column 0) take indices 1 * 5 + 0 = 5 and 3 * 5 + 4 = 19,
                            // in that order.
                            val secondIndex = secondRow * width + state.firstColumn
                            val position = state.index
                            result[position] = table!![firstRow * width + secondColumn]
                            result[position + 1] = table[secondIndex]
                        }
                    }
                }
                // Advances by the pair size. The odd tail at pairEnd is never revisited.
                state.index += 2
            }
        }
        // Runs over every position, including the tail and the equal pairs. XOR with the same
        // constant undoes itself.
        for (position in 0 until length) {
            result[position] = (result[position].code xor 0x359a).toChar()
        }
        out[0] = String(result)
    }

    // Builds a reflective method name from the encoded bytes into out[0].
    private fun decodeBytes(base: Int, offset: Short, count: Byte, out: Array<Any?>) {
        // idx is incremented before each read, so the first byte read is at 4 - offset * 2. length
        // = 1 - count * 2, so count 0 yields one byte, and each further byte subtracts
        // encodedBytes[idx] from the previous code.
        var idx = 3 - offset * 2
        val length = 1 - count * 2
        var code = base + 112
        val encoded = encodedBytes
        val result = ByteArray(length)
        var position = -1
        val last = length - 1
        // With a null array and one byte, last is 0, so code is simply negated.
        if (encoded == null) {
            code = -code + last
        }
        while (true) {
            position++
            idx++
            result[position] = code.toByte()
            if (position == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            code = -encoded!![idx] + code
        }
    }

    fun createFilters(): Filters {
        val service = ServiceRegistry.resolve(UserService::class)
        if (service != null) {
            return Filters(service as UserService)
        }
        val name = UserService::class.java.name
        // A long-press timeout below 65536 leaves the length at 28. Color.blue(0) is 0, so delta
        // is 108.
        val length = 28 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val delta = (108 - Color.blue(0)).toByte()
        val out93 = arrayOfNulls<Any>(1)
        decodeString(length, delta, "", out93)
        throw CaptureException(name + (out93[0] as String).intern())
    }

    override fun invoke(): Filters {
        // stateB is written only in init, so this is always 1 + 25 = 26, which is even, and every
        // call returns createFilters() directly.
        val counter = stateB + 25
        stateA = counter % 128
        if (counter % 2 == 0) {
            return createFilters()
        }
        createFilters()
        throw NullPointerException()
    }
}
