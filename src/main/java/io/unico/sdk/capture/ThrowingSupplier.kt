/*
 * Supplies the CaptureModuleImpl registered in DependencyRegistry, or throws CaptureException
 * naming that class plus a decoded text suffix when none is registered. invoke delegates to
 * lookupStub, and both step shared companion counters whose parity picks the branch taken. The
 * message text comes from decodeString, which maps a character table through static methods found
 * by reflection via ReflectiveLookup and cached in its methodCache, and takes their names from
 * decodeName. The companion's init must fill nameBytes and the cipher table before INSTANCE
 * exists, because decoding reads both.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Supplies the registered [CaptureModuleImpl] from [DependencyRegistry].
 */
internal class ThrowingSupplier : Lambda<Any>(0), () -> Any {
    /**
     * With callSeed at 1, as init leaves it, step is 56, which is even, so this returns
     * lookupStub(); the odd branch calls lookupStub and then throws NullPointerException.
     */
    override fun invoke(): Any {
        val step = callSeed + 55
        callCounter = step % 128
        if (step % 2 == 0) {
            return lookupStub()
        }
        lookupStub()
        throw NullPointerException()
    }

    fun lookupStub(): CaptureModule {
        val found = DependencyRegistry.getOrNull(CaptureModuleImpl::class)
        if (found != null) {
            val seed = callSeed
            val step = seed + 53
            callCounter = step % 128
            if (step % 2 == 0) {
                val module = found as CaptureModuleImpl
                callCounter = (seed + 85) % 128
                callCounter = (seed + 49) % 128
                return module
            }
            throw NullPointerException()
        }
        // If nothing is registered, the exception message is the class's simple name followed by
        // the interned decoded suffix.
        val name = CaptureModuleImpl::class.simpleName
        // Color.rgb(0, 0, 0) is 0xFF000000, or -16777216, so length is -16777188 + 16777216 = 28.
        val length = -16777188 - Color.rgb(0, 0, 0)
        val key = (28 - TextUtils.indexOf("", "", 0)).toByte()
        val decoded = arrayOfNulls<Any>(1)
        decodeString(length, key, "", decoded)
        throw CaptureException(name + (decoded[0] as String).intern())
    }

    companion object {
        /**
         * Byte source that decodeName reads its deltas from.
         */
        private var nameBytes: ByteArray? = null
        private var nameBytesKey = 0
        /**
         * Character table that decodeString maps before looking up digraph pairs; width comes from
         * tableWidthKey.
         */
        private var cipherTable: CharArray? = null
        private var tableWidthKey = '\u0000'
        /**
         * Parity counters: each write to a *Counter is derived from the matching *Seed; callSeed
         * is set only in init.
         */
        private var decodeCounter = 0
        private var decodeSeed = 0
        private var callCounter = 0
        private var callSeed = 0

        @JvmField
        val INSTANCE: ThrowingSupplier

        /**
         * The order matters: tables are filled before INSTANCE is built, and callCounter ends at
         * (1 + 87) % 128 = 88.
         */
        init {
            initNameBytes()
            decodeCounter = 0
            decodeSeed = 1
            callCounter = 0
            callSeed = 1
            initTable()
            INSTANCE = ThrowingSupplier()
            callCounter = (callSeed + 87) % 128
        }

        // Decodes a string: digraph substitution over the cipher table, then an XOR mask.
        @JvmStatic
        private fun decodeString(length: Int, key: Byte, s: String?, out: Array<Any?>) {
            decodeCounter = (decodeSeed + 47) % 128
            val chars = s?.toCharArray()
            val state = CipherState()
            // Each table character is passed through a reflected static int-to-char method,
            // resolved once under a fixed cache key; the mapped copy is only held locally, so
            // cipherTable keeps its raw content.
            var table = cipherTable
            if (table != null) {
                val decodedTable = CharArray(table.size)
                for (index in table.indices) {
                    decodeSeed = (decodeCounter + 13) % 128
                    val decodedChar: Char
                    try {
                        val args = arrayOf<Any?>(table[index].code)
                        val cache = ReflectiveLookup.methodCache
                        var method = cache[-1127445508]
                        if (method == null) {
                            // complexToFraction(0, …) is 0.0 and AudioTrack.getMinVolume() is 0.0,
                            // so the sign terms are 0 and resolveClass gets 3225 and 36.
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val minVolume = AudioTrack.getMinVolume()
                            method = (ReflectiveLookup.resolveClass(
                                3225 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 36,
                                (28787 - KeyEvent.keyCodeFromString("")).toChar()
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[-1127445508] = method
                        }
                        // A null receiver means the method is static; the char result becomes that
                        // table slot.
                        decodedChar = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps failures in InvocationTargetException, so the cause is
                        // rethrown to surface the real error.
                        throw e.cause ?: e
                    }
                    decodedTable[index] = decodedChar
                }
                table = decodedTable
            }
            val widthKey = tableWidthKey
            val width: Char
            try {
                val args = arrayOf<Any?>(widthKey.code)
                val cache = ReflectiveLookup.methodCache
                var method = cache[-1127445508]
                if (method == null) {
                    method = (ReflectiveLookup.resolveClass(
                        3225 - Color.argb(0, 0, 0, 0),
                        36 - View.MeasureSpec.getMode(0),
                        ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 28787).toChar()
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[-1127445508] = method
                }
                width = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // An odd length decodes its last character alone by subtracting key: for length 5,
            // pairLength is 4 and result[4] = chars[4] − key.
            val result = CharArray(length)
            val pairLength: Int
            if (length % 2 != 0) {
                pairLength = length - 1
                result[pairLength] = (chars!![pairLength].code - key).toChar()
                decodeCounter = (decodeSeed + 107) % 128
            } else {
                pairLength = length
            }
            if (pairLength > 1) {
                state.index = 0
                // Pairs are decoded two characters at a time, with state holding the current index
                // and pair so the reflected helpers can read them.
                while (state.index < pairLength) {
                    val index = state.index
                    val first = chars!![index]
                    state.first = first
                    val second = chars[index + 1]
                    state.second = second
                    // A pair of equal characters has no table position to use, so each is shifted
                    // back by key.
                    if (first == second) {
                        result[index] = (first.code - key).toChar()
                        result[index + 1] = (second.code - key).toChar()
                    } else {
                        val cache: MutableMap<Any?, Any?>
                        val firstColumn: Int
                        try {
                            val args = arrayOf<Any?>(
                                state, state, width.code, state, state, width.code, state,
                                state, width.code, state, state, width.code, state
                            )
                            cache = ReflectiveLookup.methodCache
                            var method = cache[-1691492177]
                            if (method == null) {
                                val lookupClass = ReflectiveLookup.resolveClass(
                                    (Process.myTid() shr 22) + 1784,
                                    View.MeasureSpec.getMode(0) + 46,
                                    KeyEvent.keyCodeFromString("").toChar()
                                ) as Class<*>
                                // A count of 0 makes decodeName build a one-byte name, so its loop
                                // ends on the first pass without reading nameBytes.
                                val nameCount: Byte = 0
                                val nameBase: Byte = nameCount
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameCount.toShort(), nameBase.toShort(), nameBase.toInt(), name)
                                val intType = Int::class.javaPrimitiveType
                                method = lookupClass.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java
                                )
                                cache[-1691492177] = method
                            }
                            firstColumn = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // Same column: the first output comes from the second reflected helper,
                        // the second from secondRow * width + secondColumn.
                        if (firstColumn == secondColumn) {
                            decodeCounter = (decodeSeed + 113) % 128
                            val firstIndex: Int
                            try {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state
                                )
                                var method = cache[2137547764]
                                if (method == null) {
                                    val lookupClass = ReflectiveLookup.resolveClass(
                                        (Process.myPid() shr 22) + 3070,
                                        ExpandableListView.getPackedPositionChild(0L) + 30,
                                        (40840 - Color.red(0)).toChar()
                                    ) as Class<*>
                                    val nameCount: Byte = 0
                                    // Here base is 1 and offset is (1 − 1) = 0, so decodeName
                                    // again starts from position 4 and builds a single byte.
                                    val nameBase = (nameCount + 1).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(nameCount.toShort(), nameBase.toShort(), (nameBase - 1).toByte().toInt(), name)
                                    val intType = Int::class.javaPrimitiveType
                                    method = lookupClass.getMethod(
                                        name[0] as String,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    cache[2137547764] = method
                                }
                                firstIndex = (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            val pairIndex = state.index
                            result[pairIndex] = table!![firstIndex]
                            result[pairIndex + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            if (firstRow == secondRow) {
                                // Same row: each column moves one step left and wraps around, so
                                // with width 5 column 0 becomes (0 + 4) % 5 = 4.
                                val newFirstColumn = (state.firstColumn + width.code - 1) % width.code
                                state.firstColumn = newFirstColumn
                                val newSecondColumn = (secondColumn + width.code - 1) % width.code
                                state.secondColumn = newSecondColumn
                                val pairIndex = state.index
                                result[pairIndex] = table!![firstRow * width.code + newFirstColumn]
                                result[pairIndex + 1] = table[secondRow * width.code + newSecondColumn]
                            } else {
                                // Different rows and columns: each character takes the other's
                                // column in its own row, the corners of the rectangle.
                                val secondIndex = secondRow * width.code + state.firstColumn
                                val pairIndex = state.index
                                result[pairIndex] = table!![firstRow * width.code + secondColumn]
                                result[pairIndex + 1] = table[secondIndex]
                            }
                        }
                    }
                    // The index moves past both characters of the pair just written.
                    state.index += 2
                }
            }
            // Every output character, paired or single, is XORed with the same 16-bit mask as a
            // final step.
            for (idx in 0 until length) {
                result[idx] = (result[idx].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        @JvmStatic
        internal fun initTable() {
            // Called from init before any decoding; sets the table and the key that decodeString
            // turns into the width.
            cipherTable = charArrayOf()
            tableWidthKey = '\ub536'
        }

        // Rebuilds a member name from the byte table.
        @JvmStatic
        private fun decodeName(count: Short, base: Short, offset: Int, out: Array<Any?>) {
            // Output size is 2 * count + 1 bytes; reading starts at position 4 − 2 * offset, with
            // a running value of 113 − base. Each step writes the value and then subtracts the
            // next source byte. For count 1 and offset 0, three bytes are written, using source[4]
            // and source[5].
            var position = 4 - offset * 2
            var value = 113 - base
            val source = nameBytes
            val size = count * 2 + 1
            val bytes = ByteArray(size)
            var written: Int
            // When nameBytes is null, position and value are adjusted once before the loop, while
            // the non-null path starts writing right away.
            if (source == null) {
                var next = position
                next++
                value += -position
                position = next
                written = 0
            } else {
                written = 0
            }
            while (true) {
                val next = written + 1
                bytes[written] = value.toByte()
                if (next == size) {
                    // This String constructor widens each byte to a char with a zero high byte.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val delta = source!![position]
                position++
                value += -delta
                written = next
            }
        }

        @JvmStatic
        internal fun initNameBytes() {
            // Runs first in init, so decodeName has a source array before any lookup.
            nameBytes = byteArrayOf()
            nameBytesKey = 9
        }
    }
}
