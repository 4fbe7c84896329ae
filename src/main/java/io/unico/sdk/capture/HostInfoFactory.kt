/*
 * Builds an AcessoBioConfigJsonHostInfo by wrapping the Context found in ServiceLocator in a
 * ContextHolder, and throws CaptureException when no Context is registered. The exception text is
 * the Context class name plus a suffix restored by decryptString. decryptString decodes pairs of
 * characters against a grid table. Before that, the grid's characters and its column count are
 * passed through static methods loaded via ClassProvider. Those methods are looked up once and
 * kept in ClassProvider.methodCache under fixed integer keys, with decodeBytes supplying names
 * from nameBytes. None of the three fields is written in this file, so every call starts from the
 * same table, key and name bytes.
 */
package io.unico.sdk.capture

import android.content.Context
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object HostInfoFactory :
    () -> AcessoBioConfigJsonHostInfo {
    /**
     * Source of name bytes for decodeBytes, which adds entries from index 4 onward into a running
     * value, one per name character.
     */
    private var nameBytes: ByteArray? = byteArrayOf()
    /**
     * Cipher grid stored row by row, key columns per row; decryptString unmasks a local copy and
     * never writes the result back to this field.
     */
    private var charTable: CharArray? = charArrayOf()
    /**
     * Masked grid width; its char code is passed through the unmask helper on every decryptString
     * call to give key.
     */
    private var tableKey = '\ub535'

    /**
     * Lets the object serve directly as the factory lambda registered in FactoryRegistrar; each
     * call builds a new host info.
     */
    override fun invoke(): AcessoBioConfigJsonHostInfo {
        return currentHostInfo()
    }

    private fun currentHostInfo(): AcessoBioConfigJsonHostInfo {
        // A missing Context becomes a CaptureException before anything is built; the length and
        // offset passed to decryptString are computed from platform calls at runtime.
        val context = ServiceLocator.find(Context::class)
            ?: throw CaptureException(
                Context::class.qualifiedName + decryptString(
                    ViewConfiguration.getZoomControlsTimeout().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 27,
                    (48 - Process.getGidForName("")).toByte(),
                    ""
                ).intern()
            )
        return AcessoBioConfigJsonHostInfo(
            ContextHolder(context)
        )
    }

    // Restores an encoded message with a pair cipher whose table and key are unmasked at runtime.
    private fun decryptString(length: Int, offset: Byte, string: String): String {
        // chars must hold at least length characters, since the odd tail and every pair index into
        // it directly.
        val chars = string.toCharArray()
        val pair = PairDecodeState()
        // Uses a local reference, so the unmasked copy below never replaces charTable; the table
        // must be non-null for any unequal pair, because those branches dereference it with !!.
        var table = charTable
        try {
            if (table != null) {
                val unmasked = CharArray(table.size)
                for (index in table.indices) {
                    val cache = ClassProvider.methodCache
                    // The helper is resolved on first use and cached, so later characters and
                    // later calls skip ClassProvider.loadClass entirely.
                    var unmask = cache[-1127445508]
                    if (unmask == null) {
                        val loaded = ClassProvider.loadClass(
                            AudioTrack.getMinVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 3225,
                            (ViewConfiguration.getEdgeSlop() shr 16) + 36,
                            (28787 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                        ) as Class<*>
                        unmask = loaded.getMethod("", Int::class.javaPrimitiveType)
                        cache[-1127445508] = unmask
                    }
                    // Each table char code goes through the static helper (null receiver) and must
                    // come back as a Char, or the cast throws.
                    unmasked[index] = (unmask as Method).invoke(null, table[index].code) as Char
                }
                table = unmasked
            }
            val keyCache = ClassProvider.methodCache
            // Shares cache key -1127445508 with the table unmask, so once either path stores a
            // method, that same method unmasks tableKey and this loadClass is skipped.
            var keyUnmask = keyCache[-1127445508]
            if (keyUnmask == null) {
                val loaded = ClassProvider.loadClass(
                    3225 - (ViewConfiguration.getEdgeSlop() shr 16),
                    36 - KeyEvent.keyCodeFromString(""),
                    ((ViewConfiguration.getEdgeSlop() shr 16) + 28787).toChar()
                ) as Class<*>
                keyUnmask = loaded.getMethod("", Int::class.javaPrimitiveType)
                keyCache[-1127445508] = keyUnmask
            }
            // key is the grid width: a table position is row * key + column, and column shifts
            // wrap modulo key.
            val key = ((keyUnmask as Method).invoke(null, tableKey.code) as Char).code

            val result = CharArray(length)
            val charsLength: Int
            // An odd length leaves one unpaired character, decoded alone by subtracting offset.
            // For length 5, charsLength is 4, result[4] = chars[4] - offset, and pairs (0,1) and
            // (2,3) follow.
            if (length % 2 != 0) {
                charsLength = length - 1
                result[charsLength] = chars[charsLength] - offset.toInt()
            } else {
                charsLength = length
            }
            // For length 0 or 1, charsLength is 0, so the pair loop is skipped and only the final
            // XOR pass runs.
            if (charsLength > 1) {
                pair.index = 0
                while (pair.index < charsLength) {
                    val index = pair.index
                    val first = chars[index]
                    pair.firstChar = first
                    val second = chars[index + 1]
                    pair.secondChar = second
                    // Equal characters skip the grid and are shifted back by offset, the same rule
                    // as the odd tail.
                    if (first != second) {
                        val objectType = Any::class.java
                        val intType = Int::class.javaPrimitiveType
                        val cache = ClassProvider.methodCache
                        // The locate helper gets the shared pair state and key in a fixed
                        // 13-argument pattern. Afterwards this code reads the row and column
                        // fields of pair, and compares the Int result with secondColumn to pick
                        // one of three placements.
                        var locate = cache[-1691492177]
                        if (locate == null) {
                            val loaded = ClassProvider.loadClass(
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1784,
                                45 - TextUtils.lastIndexOf("", '0', 0),
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                            ) as Class<*>
                            locate = loaded.getMethod(
                                decodeBytes(0, 1, 0),
                                objectType, objectType, intType, objectType, objectType, intType, objectType,
                                objectType, intType, objectType, objectType, intType, objectType
                            )
                            cache[-1691492177] = locate
                        }
                        val located = (locate as Method).invoke(
                            null, pair, pair, key, pair, pair, key, pair, pair, key, pair, pair, key, pair
                        ) as Int
                        val secondColumn = pair.secondColumn
                        if (located == secondColumn) {
                            // When the result equals secondColumn, the shift helper gives the
                            // table index of the first output character, while the second comes
                            // straight from secondRow and secondColumn.
                            var shift = cache[2137547764]
                            if (shift == null) {
                                val loaded = ClassProvider.loadClass(
                                    3070 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                    (ViewConfiguration.getScrollBarSize() shr 8) + 29,
                                    (40841 - Process.getElapsedCpuTime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }).toChar()
                                ) as Class<*>
                                shift = loaded.getMethod(
                                    decodeBytes(0, 0, 0),
                                    objectType, objectType, intType, intType, objectType, objectType, intType,
                                    intType, objectType, intType, objectType
                                )
                                cache[2137547764] = shift
                            }
                            val shifted = (shift as Method).invoke(
                                null, pair, pair, key, key, pair, pair, key, key, pair, key, pair
                            ) as Int
                            val secondIndex = pair.secondRow * key + pair.secondColumn
                            val target = pair.index
                            result[target] = table!![shifted]
                            result[target + 1] = table[secondIndex]
                        } else {
                            val firstRow = pair.firstRow
                            val secondRow = pair.secondRow
                            // Same row: both columns move one step left with wraparound. With key
                            // 5, column 0 becomes (0 + 4) % 5 = 4 and column 3 becomes 2. The new
                            // columns are also stored back on pair.
                            if (firstRow == secondRow) {
                                val firstColumn = (pair.firstColumn + key - 1) % key
                                pair.firstColumn = firstColumn
                                val shiftedSecondColumn = (secondColumn + key - 1) % key
                                pair.secondColumn = shiftedSecondColumn
                                val target = pair.index
                                result[target] = table!![firstRow * key + firstColumn]
                                result[target + 1] = table[secondRow * key + shiftedSecondColumn]
                            } else {
                                // Different rows: each character takes the other's column in its
                                // own row, so first reads (firstRow, secondColumn) and second
                                // reads (secondRow, firstColumn).
                                val secondIndex = secondRow * key + pair.firstColumn
                                val target = pair.index
                                result[target] = table!![firstRow * key + secondColumn]
                                result[target + 1] = table[secondIndex]
                            }
                        }
                    } else {
                        result[index] = first - offset.toInt()
                        result[index + 1] = second - offset.toInt()
                    }
                    // Advances a whole pair; charsLength is even, so index + 1 always stays in
                    // range.
                    pair.index += 2
                }
            }
            // The XOR with 0x359a covers every position, including the odd tail and equal pairs.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            return String(result)
        } catch (e: Throwable) {
            // Reflective calls wrap a helper's failure, so its cause is rethrown when present; any
            // Throwable without a cause is rethrown unchanged.
            throw e.cause ?: e
        }
    }

    // Builds the name of a runtime helper method from the name table.
    private fun decodeBytes(offsetSeed: Byte, valueSeed: Int, sizeSeed: Int): String {
        // size = 1 - 2 * sizeSeed. Both calls pass sizeSeed 0, giving a one-byte name whose byte
        // is valueSeed + 112, so nameBytes is not indexed. A sizeSeed of -1 would give three
        // bytes.
        val size = 1 - sizeSeed * 2
        var current = valueSeed + 112
        val table = nameBytes
        var tableIndex = 3 - offsetSeed * 4
        val result = ByteArray(size)
        val last = size - 1
        var written = 0
        // A null table only changes the first byte; a longer name would then fail at table!!.
        if (table == null) {
            current = tableIndex + last
        }
        while (true) {
            result[written] = current.toByte()
            if (written == last) {
                return String(result, Charsets.ISO_8859_1)
            }
            tableIndex++
            written++
            current = table!![tableIndex] + current
        }
    }
}
