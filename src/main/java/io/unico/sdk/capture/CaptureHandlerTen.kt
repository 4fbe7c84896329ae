/*
 * Builds a CaptureRepository on each invocation by looking up a registered CaptureDataSource and
 * wrapping it in CaptureRepositoryImpl. When no data source is registered, it throws
 * CaptureException with a generated message instead. The message text comes from decodeString,
 * which rebuilds characters pair by pair against a character table. The names of the helper
 * methods it calls reflectively come from decodeName, which reads the byte table. Reflected
 * methods are resolved through ReflectionCache and stored in its methodCache by integer key, so
 * later calls reuse them. The init block must fill the byte and character tables before either
 * decoder runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object CaptureHandlerTen : () -> CaptureRepository {
    /**
     * Source bytes for decodeName: each output byte after the first is the previous value minus
     * the next entry here.
     */
    private var byteTable: ByteArray? = null
    private var byteTableKey: Int = 0
    /**
     * Key character that the reflected int-to-char method turns into the table width, which all
     * row and column arithmetic in decodeString uses.
     */
    private var tableKey: Char = '\u0000'
    /**
     * Character table indexed as row * width + column; decodeString maps every entry through the
     * reflected method before reading from it.
     */
    private var encodedTable: CharArray? = null
    /**
     * decodeCounter and invokeCounter are rewritten as (step + constant) % 128, which keeps them
     * in 0..127; the step fields are assigned only in init, where both become 1.
     */
    private var decodeCounter: Int = 0
    private var decodeStep: Int = 0
    private var invokeCounter: Int = 0
    private var invokeStep: Int = 0

    /**
     * Order matters here: the byte table is set first and the character table later, both before
     * any decoding. With invokeStep at 1, the final step gives invokeCounter = 52 % 128 = 52.
     */
    init {
        initByteTable()
        decodeCounter = 0
        decodeStep = 1
        invokeCounter = 0
        invokeStep = 1
        initCharTable()
        val next = invokeStep + 51
        invokeCounter = next % 128
        val parity = next % 2
    }

    // Decodes an encrypted string of the given length into out[0] using a digraph table.
    private fun decodeString(count: Int, shift: Byte, encoded: String?, out: Array<Any?>) {
        // The encoded text becomes a char array only when it is non-null; the pair loop later
        // dereferences it with !!.
        val chars: CharArray?
        if (encoded != null) {
            val next = decodeStep + 25
            decodeCounter = next % 128
            val parity = next % 2
            chars = encoded.toCharArray()
        } else {
            chars = null
        }
        // Shared cursor that holds the current pair index and characters; it is handed to the
        // reflected helpers, and its row and column fields are read back after those calls.
        val cursor = DecodeState()
        var table = encodedTable
        // When a table is set, every entry is replaced by the char the reflected method returns
        // for its code, in a new array, so encodedTable itself keeps its original values.
        if (table != null) {
            val size = table.size
            val decodedTable = CharArray(size)
            var index = 0
            // The 23/44 comparison is equivalent to index < size.
            while ((if (index < size) 23 else 44) == 23) {
                val value = table[index]
                val decoded = try {
                    val args = arrayOf<Any?>(value.code)
                    val methods = ReflectionCache.methodCache
                    // The int-to-char method is looked up by cache key, its class is loaded
                    // through ReflectionCache only on a miss, and it is stored for later calls.
                    var method = methods[-1127445508]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            Color.red(0) + 3225,
                            36 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            (28787 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                        ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                        methods[-1127445508] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (error: Throwable) {
                    // Rethrowing the cause lets an exception raised inside the invoked method
                    // surface as itself rather than wrapped by reflection.
                    throw error.cause ?: error
                }
                decodedTable[index] = decoded
                index++
            }
            table = decodedTable
        }
        val key = tableKey
        // The same cached method turns tableKey into the width; every row * width + column index
        // below depends on this value.
        val tableWidth = try {
            val args = arrayOf<Any?>(key.code)
            val methods = ReflectionCache.methodCache
            var method = methods[-1127445508]
            if (method == null) {
                val distance = PointF.length(0.0f, 0.0f)
                method = (ReflectionCache.loadClass(
                    (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 3225,
                    36 - TextUtils.indexOf("", "", 0),
                    ((ViewConfiguration.getPressedStateDuration() shr 16) + 28787).toChar()
                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                methods[-1127445508] = method
            }
            (method as Method).invoke(null, *args) as Char
        } catch (error: Throwable) {
            throw error.cause ?: error
        }
        val result = CharArray(count)
        val end: Int
        // For an odd count, the last character is handled alone by subtracting shift, and the pair
        // loop stops before it; for count 5, end is 4 and result[4] = chars[4] - shift.
        if ((if (count % 2 != 0) 36 else 29) != 36) {
            end = count
        } else {
            end = count - 1
            result[end] = chars!![end] - shift.toInt()
        }
        // Pairs are processed only when at least two characters lie before end.
        if (end > 1) {
            var step = decodeStep
            val next = step + 61
            decodeCounter = next % 128
            if (next % 2 != 0) {
            }
            // The pair walk starts at index 0. Since end is always even, stepping by 2 keeps index
            // and index + 1 below end.
            cursor.index = 0
            step += 79
            decodeCounter = step % 128
            val parity = step % 2
            while (true) {
                val index = cursor.index
                if (index >= end) {
                    break
                }
                val loopStep = decodeStep + 73
                decodeCounter = loopStep % 128
                val loopParity = loopStep % 2
                val first = chars!![index]
                cursor.firstChar = first
                val second = chars[index + 1]
                cursor.secondChar = second
                // A pair of identical characters skips the table entirely, and both characters are
                // shifted down by shift.
                if (first == second) {
                    result[index] = first - shift.toInt()
                    result[index + 1] = second - shift.toInt()
                } else {
                    val methods = ReflectionCache.methodCache
                    // The reflected helper receives the cursor and the width and returns a column
                    // position, which is compared with secondColumn below.
                    val position = try {
                        val args = arrayOf<Any?>(
                            cursor, cursor, tableWidth.code, cursor, cursor, tableWidth.code, cursor,
                            cursor, tableWidth.code, cursor, cursor, tableWidth.code, cursor
                        )
                        var method = methods[-1691492177]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                1784 - Color.red(0),
                                (android.os.Process.myTid() shr 22) + 46,
                                (48 - AndroidCharacter.getMirror('0').code).toChar()
                            ) as Class<*>
                            val low = 0.toByte()
                            val high = (low + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // The helper's method name is produced from the byte table by
                            // decodeName rather than written literally.
                            decodeName(low.toShort(), high.toInt(), (high - 1).toByte(), name)
                            val methodName = name[0] as String
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod(
                                methodName,
                                Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                Any::class.java, intType, Any::class.java
                            )
                            methods[-1691492177] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                    val secondColumn = cursor.secondColumn
                    // The 21/6 test means position differs from secondColumn.
                    if ((if (position == secondColumn) 21 else 6) != 21) {
                        val firstRow = cursor.firstRow
                        val secondRow = cursor.secondRow
                        // Same row: both columns move one step left with wraparound and are
                        // written back to the cursor. For width 5, column 0 becomes (0 + 5 - 1) %
                        // 5 = 4, and column 3 becomes 2.
                        if (firstRow == secondRow) {
                            cursor.firstColumn = (cursor.firstColumn + tableWidth.code - 1) % tableWidth.code
                            val firstColumn = cursor.firstColumn
                            cursor.secondColumn = (secondColumn + tableWidth.code - 1) % tableWidth.code
                            val shiftedColumn = cursor.secondColumn
                            val target = cursor.index
                            result[target] = table!![firstRow * tableWidth.code + firstColumn]
                            result[target + 1] = table!![secondRow * tableWidth.code + shiftedColumn]
                        } else {
                            // Different rows: each character keeps its own row but takes the
                            // other's column, so the first uses secondColumn and the second uses
                            // firstColumn.
                            val swapped = secondRow * tableWidth.code + cursor.firstColumn
                            val target = cursor.index
                            result[target] = table!![firstRow * tableWidth.code + secondColumn]
                            result[target + 1] = table!![swapped]
                        }
                    } else {
                        // Here position equals secondColumn: a second reflected helper supplies
                        // the first output index, and the second index comes straight from the
                        // cursor's secondRow and secondColumn.
                        val tableIndex = try {
                            val args = arrayOf<Any?>(
                                cursor, cursor, tableWidth.code, tableWidth.code, cursor, cursor,
                                tableWidth.code, tableWidth.code, cursor, tableWidth.code, cursor
                            )
                            var method = methods[2137547764]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val type = ReflectionCache.loadClass(
                                    3070 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                    android.os.Process.getGidForName("") + 30,
                                    (40840 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar()
                                ) as Class<*>
                                val low = 0.toByte()
                                val high = low
                                val name = arrayOfNulls<Any>(1)
                                decodeName(low.toShort(), high.toInt(), high, name)
                                val methodName = name[0] as String
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(
                                    methodName,
                                    Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                    Any::class.java, intType, intType, Any::class.java, intType,
                                    Any::class.java
                                )
                                methods[2137547764] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (error: Throwable) {
                            throw error.cause ?: error
                        }
                        val nextIndex = cursor.secondRow * tableWidth.code + cursor.secondColumn
                        val target = cursor.index
                        result[target] = table!![tableIndex]
                        result[target + 1] = table!![nextIndex]
                    }
                }
                cursor.index += 2
            }
        }
        // The final pass covers all count characters, including the odd tail, with one XOR mask;
        // applying the same XOR twice restores the input.
        for (position in 0 until count) {
            result[position] = (result[position].code xor 0x359a).toChar()
        }
        // The caller reads the decoded string from out[0].
        out[0] = String(result)
    }

    private fun initCharTable() {
        // Sets the character table and its key; init runs this after the byte table so
        // decodeString has a table to use.
        encodedTable = charArrayOf()
        tableKey = '\ub535'
    }

    fun createRepository(): CaptureRepository {
        // Only a registered CaptureDataSource yields a repository; the cast below expects
        // findInstance to return that type.
        val instance = ServiceLocator.findInstance(CaptureDataSource::class)
        if (instance != null) {
            val dataSource = instance as CaptureDataSource
            return CaptureRepositoryImpl(dataSource)
        }
        // No data source: the error message is the class simple name, which prints as null if
        // absent, followed by the decoded text.
        val simpleName: String? = CaptureDataSource::class.simpleName
        val threadTime = SystemClock.currentThreadTimeMillis()
        val length = 29 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
        // The length and shift are derived from platform calls and passed to decodeString along
        // with the text to decode.
        val shift = (108 - (ViewConfiguration.getEdgeSlop() shr 16)).toByte()
        val decoded = arrayOfNulls<Any>(1)
        decodeString(length, shift, "", decoded)
        // intern returns the pooled copy of the decoded text before it is concatenated.
        val message = simpleName + (decoded[0] as String).intern()
        // Callers of invoke receive this exception whenever nothing is registered.
        throw CaptureException(message)
    }

    override fun invoke(): CaptureRepository {
        // Bookkeeping around the call: with invokeStep at 1, invokeCounter becomes 38 before
        // createRepository and 88 after it.
        val next = invokeStep + 37
        invokeCounter = next % 128
        val parity = next % 2
        val repository = createRepository()
        val after = invokeStep + 87
        invokeCounter = after % 128
        val afterParity = after % 2
        return repository
    }

    // Decodes a reflected method name from the byte table into out[0].
    private fun decodeName(count: Short, start: Int, offset: Byte, out: Array<Any?>) {
        // The output holds count * 4 + 1 bytes, so count 1 gives 5. The value starts at start +
        // 112 and the read position at 3 - offset * 4.
        val length = count * 4 + 1
        var value = start + 112
        val bytes = byteTable
        var position = 3 - offset * 4
        val result = ByteArray(length)
        var index: Int
        if (bytes == null) {
            // Without a byte table, the starting value is lowered by the starting position.
            value += -position
            index = 0
        } else {
            index = 0
        }
        while (true) {
            // The position advances before each write, so the first table byte read is one past
            // the starting position; with offset 0 that is index 4.
            position++
            result[index] = value.toByte()
            if (++index == length) {
                // The hibyte constructor turns each byte into a char whose high byte is zero.
                out[0] = java.lang.String(result, 0)
                return
            }
            // Each next value is the previous one minus the table entry; the value is truncated to
            // a byte only when it is stored.
            value += -bytes!![position]
        }
    }

    private fun initByteTable() {
        // Sets the byte table read by decodeName and its key; init runs this first.
        byteTable = byteArrayOf()
        byteTableKey = 14
    }
}
