/*
 * ClientConfig holds four connection strings (hostInfo, hostKey, authorization, userAgent) and,
 * through Gson's SerializedName, maps them to JSON keys of the same names. The accessors,
 * toString, equals and hashCode read those fields while also stepping two shared counters, stateA
 * and stateB, in the companion object, and some branches throw depending on the counters' parity.
 * toString builds its text by calling decodeString four times to produce the pieces placed before
 * and between the field values. decodeString decodes characters two at a time against a character
 * grid, using static helper methods it looks up once by reflection and caches in
 * ReflectionCache.methodCache under fixed integer keys. decodeLiteral builds the names of some of
 * those helper methods from seedBytes, which the companion's init fills through initSeeds.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * All four values are required, non-null constructor properties and stay private, so outside code
 * reads them only through the JvmName accessors below, and equality and hashing use all four.
 */
class ClientConfig(
    @field:SerializedName("hostInfo") private val hostInfo: String,
    @field:SerializedName("hostKey") private val hostKey: String,
    @field:SerializedName("authorization") private val authorization: String,
    @field:SerializedName("userAgent") private val userAgent: String
) {

    @JvmName("hostInfo")
    fun hostInfo(): String {
        // With stateB odd, counter is even, so the first parity check passes; for example stateB =
        // 1 gives counter 32 and stateA 32, then next 58 and stateA 58, and the field is returned.
        val counterBase = stateB
        val counter = counterBase + 31
        stateA = counter % 128
        val result = hostInfo
        if (counter % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        val next = counterBase + 57
        stateA = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    @JvmName("hostKey")
    fun hostKey(): String {
        // With stateB odd, stateA becomes even, so next = stateA + 1 is odd, stateB stays odd, and
        // the method returns the field.
        val counter = stateB + 11
        stateA = counter % 128
        val result = hostKey
        val next = stateA + 1
        stateB = next % 128
        if (next % 2 != 0) {
            return result
        }
        throw ArithmeticException("/ by zero")
    }

    @JvmName("authorization")
    fun authorization(): String {
        // With stateB odd, counter = stateB + 35 is even and the field is read; stateA is even, so
        // stateA + 13 is odd and the method returns.
        val counter = stateB + 35
        stateA = counter % 128
        if (counter % 2 == 0) {
            val result = authorization
            val next = stateA + 13
            stateB = next % 128
            if (next % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    @JvmName("userAgent")
    fun userAgent(): String {
        val counterBase = stateB
        // Both counters come from the same stateB snapshot, so with stateB odd, next = stateB + 19
        // is even and the field is returned.
        stateA = (counterBase + 45) % 128
        val result = userAgent
        val next = counterBase + 19
        stateA = next % 128
        if (next % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        // Each decodeString call takes a length and a byte key derived from platform calls, and
        // writes its decoded String into slot 0 of a one-element array, which is read right after
        // the call.
        val prefixLength = 36 - (ViewConfiguration.getScrollBarSize() shr 8)
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        // The sign comparison gives -1, 0 or 1, so this key is always in the range 2 to 4.
        val prefixKey = (3 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toByte()
        val prefixResult = arrayOfNulls<Any>(1)
        decodeString(prefixLength, prefixKey, "", prefixResult)
        val prefix = (prefixResult[0] as String).intern()

        val uptimeMillis = SystemClock.uptimeMillis()
        // Again the comparison yields only -1, 0 or 1, so the length is 10, 11 or 12 and the key
        // is 45, 46 or 47.
        val firstLength = 11 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
        val threadTimeMillis = SystemClock.currentThreadTimeMillis()
        val firstKey = (46 - (if (threadTimeMillis < -1L) -1 else if (threadTimeMillis == -1L) 0 else 1)).toByte()
        val firstResult = arrayOfNulls<Any>(1)
        decodeString(firstLength, firstKey, "", firstResult)
        val firstSeparator = (firstResult[0] as String).intern()

        val secondLength = KeyEvent.normalizeMetaState(0) + 16
        val secondKey = (View.resolveSize(0, 0) + 40).toByte()
        val secondResult = arrayOfNulls<Any>(1)
        decodeString(secondLength, secondKey, "", secondResult)
        val secondSeparator = (secondResult[0] as String).intern()

        val thirdLength = 12 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val thirdKey = ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 1).toByte()
        val thirdResult = arrayOfNulls<Any>(1)
        decodeString(thirdLength, thirdKey, "", thirdResult)

        // The four decoded pieces are placed as prefix, then one before each of hostKey,
        // authorization and userAgent, so the field values appear in constructor order.
        val text = prefix + hostInfo + firstSeparator + hostKey + secondSeparator + authorization +
            (thirdResult[0] as String).intern() + userAgent + ""
        // Only stateA is written here; with stateB odd, (stateB + 59) % 128 is even, which keeps
        // stateA even for the other methods' parity checks.
        stateA = (stateB + 59) % 128
        return text
    }

    override fun equals(other: Any?): Boolean {
        // A reference to the same instance skips all checks and falls through to return true.
        if (this !== other) {
            // For a non-ClientConfig argument the result depends on counter parity; with stateB
            // odd, counter is even, so the method returns false.
            if (other !is ClientConfig) {
                val counter = stateB + 107
                stateA = counter % 128
                return counter % 2 != 0
            }
            if (this.hostInfo != other.hostInfo) {
                stateB = (stateA + 123) % 128
                return false
            }
            if (this.hostKey != other.hostKey) {
                return false
            }
            if (this.authorization != other.authorization) {
                stateA = (stateB + 115) % 128
                return false
            }
            // The fields are compared in declaration order and the first mismatch returns; here
            // stateA is even, so counter is odd and the result is false.
            if (this.userAgent != other.userAgent) {
                val counter = stateA + 1
                stateB = counter % 128
                return counter % 2 == 0
            }
        }
        return true
    }

    override fun hashCode(): Int {
        // With stateA even, counter is odd, so the second branch runs and combines the four field
        // hashes with the usual multiplier 31.
        val counter = stateA + 47
        stateB = counter % 128
        // In the second branch the hashes fold left to right, for example h1 = 1, h2 = 2, h3 = 3,
        // h4 = 4 gives ((1·31 + 2)·31 + 3)·31 + 4 = 31808.
        val result = if (counter % 2 == 0) {
            ((((hostInfo.hashCode() / 65) shl hostKey.hashCode()) + 126 + authorization.hashCode()) shr 37) / userAgent.hashCode()
        } else {
            ((hostInfo.hashCode() * 31 + hostKey.hashCode()) * 31 + authorization.hashCode()) * 31 + userAgent.hashCode()
        }
        // stateA is still even, so next is odd and the computed hash is returned.
        val next = stateA + 121
        stateB = next % 128
        if (next % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    private companion object {
        /**
         * seedBytes is read by decodeLiteral when it builds method names, and seedValue supplies
         * the key for one of those names; both are set by initSeeds when the companion loads.
         */
        private var seedBytes: ByteArray? = null
        private var seedValue: Int = 0
        init { initSeeds() }

        // Obfuscation counters: sequenceA and stateA stay even, sequenceB and stateB stay odd,
        // so the guarded throws are not reached in single-threaded use.
        private var sequenceA = 0
        private var sequenceB = 1
        private var stateA = 0
        private var stateB = 1
        /**
         * Before decoding, each character of this grid is mapped through a reflectively loaded
         * helper, and the mapped copy is what pair lookups index into.
         */
        private var table: CharArray? = CharArray(0)
        /**
         * This character is passed through the same helper as the grid entries, and the result,
         * closeMap, serves as the grid's column count.
         */
        private var keyChar: Char = '\ub536'

        // Decodes an obfuscated string literal through a character grid resolved by reflection.
        private fun decodeString(offsetKey: Int, rowKey: Byte, content: String?, result: Array<in Any>) {
            val charArray: CharArray?
            if (content != null) {
                // With sequenceA even, counter is odd, so the content is copied to charArray and
                // no exception is thrown.
                val counter = sequenceA + 77
                sequenceB = counter % 128
                if (counter % 2 == 0) {
                    content.toCharArray()
                    throw NullPointerException()
                }
                charArray = content.toCharArray()
            } else {
                charArray = null
            }
            val state = DecodeState()
            // A mapped local copy is built so the shared table itself is never modified; an empty
            // table yields an empty copy.
            var tableLocal = table
            if (tableLocal != null) {
                sequenceB = (sequenceA + 57) % 128
                val size = tableLocal.size
                val localTable = CharArray(size)
                for (i in 0 until size) {
                    val args = arrayOf<Any?>(tableLocal[i].code)
                    localTable[i] = try {
                        // The method is looked up only on the first miss for its key and then
                        // reused from the cache on later calls.
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-1127445508]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                TextUtils.getOffsetAfter("", 0) + 3225,
                                ImageFormat.getBitsPerPixel(0) + 37,
                                (KeyEvent.getModifierMetaStateMask().toByte() + 28788).toChar()
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            methodCache[-1127445508] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps a thrown exception in an InvocationTargetException, so
                        // rethrowing its cause surfaces the helper's own exception to the caller.
                        throw e.cause ?: e
                    }
                }
                tableLocal = localTable
            }

            // closeMap.code is used below as the row width: a cell at row r and column c is at
            // index r · closeMap.code + c.
            val closeMap: Char = try {
                val args = arrayOf<Any?>(keyChar.code)
                val methodCache = ReflectionCache.methodCache
                var method = methodCache[-1127445508]
                if (method == null) {
                    method = (ReflectionCache.loadClass(
                        3225 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                        36 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        (28787 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    methodCache[-1127445508] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // When offsetKey is odd, the last character is handled alone by subtracting rowKey, so
            // the pair loop covers only the even-length prefix; for example offsetKey 11 gives 5
            // pairs plus index 10.
            val resultArray = CharArray(offsetKey)
            val processOddCount: Int
            if (offsetKey % 2 != 0) {
                sequenceA = (sequenceB + 5) % 128
                processOddCount = offsetKey - 1
                resultArray[processOddCount] = (charArray!![processOddCount].code - rowKey).toChar()
            } else {
                processOddCount = offsetKey
            }

            // The loop walks indices 0, 2, 4 and so on, advancing state.index by 2 at the end of
            // each pass, and stops once the index reaches processOddCount.
            if (processOddCount > 1) {
                state.index = 0
                while (true) {
                    var i = state.index
                    if (i >= processOddCount) {
                        break
                    }
                    val char1 = charArray!![i]
                    state.first = char1
                    val char2 = charArray[i + 1]
                    state.second = char2

                    // With sequenceA even, counter is odd, so equal characters take the second
                    // branch and each has rowKey subtracted; for example code 0x41 with rowKey 2
                    // becomes 0x3F.
                    if (char1 == char2) {
                        val counter = sequenceA + 119
                        sequenceB = counter % 128
                        if (counter % 2 == 0) {
                            resultArray[i] = (char1.code shr rowKey.toInt()).toChar()
                            resultArray[i shl 1] = (char2.code ushr rowKey.toInt()).toChar()
                        } else {
                            resultArray[i] = (char1.code - rowKey).toChar()
                            i++
                            resultArray[i] = (char2.code - rowKey).toChar()
                        }
                    } else {
                        // This helper receives the shared DecodeState and the column count; after
                        // it runs, the code reads firstRow, firstColumn, secondRow and
                        // secondColumn from the state and compares the returned value against
                        // firstColumn.
                        val valueMask: Int = try {
                            val args = arrayOf<Any?>(
                                state, state, closeMap.code, state, state, closeMap.code, state,
                                state, closeMap.code, state, state, closeMap.code, state
                            )
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[-1691492177]
                            if (method == null) {
                                val classKey = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1784
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val loaded = ReflectionCache.loadClass(
                                    classKey,
                                    46 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                    TextUtils.indexOf("", "", 0).toChar()
                                ) as Class<*>
                                val nameKey: Byte = 0
                                val nameOffset = (nameKey - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeLiteral(nameKey.toInt(), nameOffset.toInt(), (nameOffset + 1).toShort(), name)
                                val intType = Int::class.javaPrimitiveType
                                method = loaded.getMethod(
                                    name[0] as String,
                                    Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                    intType, Any::class.java, Any::class.java, intType, Any::class.java,
                                    Any::class.java, intType, Any::class.java
                                )
                                methodCache[-1691492177] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }

                        // When the helper's value equals firstColumn, a second reflective helper
                        // supplies the grid index for the first output character.
                        val firstColumn = state.firstColumn
                        if (valueMask == firstColumn) {
                            val valueTable: Int = try {
                                val args = arrayOf<Any?>(
                                    state, state, closeMap.code, closeMap.code, state, state,
                                    closeMap.code, closeMap.code, state, closeMap.code, state
                                )
                                val methodCache = ReflectionCache.methodCache
                                var method = methodCache[2137547764]
                                if (method == null) {
                                    val loaded = ReflectionCache.loadClass(
                                        (ViewConfiguration.getEdgeSlop() shr 16) + 3070,
                                        KeyEvent.keyCodeFromString("") + 29,
                                        (ExpandableListView.getPackedPositionType(0L) + 40840).toChar()
                                    ) as Class<*>
                                    val nameKey = (seedValue and 7).toByte()
                                    val nameOffset = (-nameKey).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeLiteral(nameKey.toInt(), nameOffset.toInt(), (nameOffset + 1).toShort(), name)
                                    val intType = Int::class.javaPrimitiveType
                                    method = loaded.getMethod(
                                        name[0] as String,
                                        Any::class.java, Any::class.java, intType, intType, Any::class.java,
                                        Any::class.java, intType, intType, Any::class.java, intType,
                                        Any::class.java
                                    )
                                    methodCache[2137547764] = method
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }

                            // The second output character is taken from the second row at the
                            // first character's column.
                            val j = state.secondRow * closeMap.code + state.firstColumn
                            val index = state.index
                            resultArray[index] = tableLocal!![valueTable]
                            resultArray[index + 1] = tableLocal[j]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Characters in different rows are each looked up at their own row and
                            // column in the grid.
                            if (firstRow != secondRow) {
                                val j = secondRow * closeMap.code + state.secondColumn
                                val index = state.index
                                resultArray[index] = tableLocal!![firstRow * closeMap.code + firstColumn]
                                resultArray[index + 1] = tableLocal[j]
                            } else {
                                sequenceA = (sequenceB + 75) % 128
                                // In the same row, both columns step one to the left and wrap
                                // around; for example with 5 columns, column 0 becomes (0 + 5 − 1)
                                // % 5 = 4, and each output uses the other character's shifted
                                // column.
                                state.secondColumn = (state.secondColumn + closeMap.code - 1) % closeMap.code
                                val secondColumn = state.secondColumn
                                state.firstColumn = (firstColumn + closeMap.code - 1) % closeMap.code
                                val shiftedFirstColumn = state.firstColumn
                                val index = state.index
                                resultArray[index] = tableLocal!![firstRow * closeMap.code + secondColumn]
                                resultArray[index + 1] = tableLocal[secondRow * closeMap.code + shiftedFirstColumn]
                            }
                        }
                    }

                    state.index += 2
                }
            }

            // Every output character, including the odd last one, is XORed with 0x359A as the
            // final step; XOR with the same value twice restores the input, so 0x359A XOR 0x359A =
            // 0.
            for (i in 0 until offsetKey) {
                resultArray[i] = (resultArray[i].code xor 0x359A).toChar()
            }

            // The result is handed back through slot 0 of the caller's array, since the method
            // itself returns nothing.
            val rs = String(resultArray)
            result[0] = rs
        }

        /**
         * This runs from the companion's init block, so seedBytes and seedValue are set before any
         * decodeLiteral or decodeString call.
         */
        private fun initSeeds() {
            seedBytes = byteArrayOf()
            seedValue = 97
        }

        // Builds a reflective method name from the seed bytes.
        private fun decodeLiteral(offsetKey: Int, rowKey: Int, index: Short, result: Array<in Any>) {
            // Both call sites pass index 0, so length is 1: one byte is written and the method
            // returns before seedBytes is ever read.
            val length = 1 - index * 3
            var byteIndex = rowKey + 4
            var primitive = 113 - offsetKey
            val buffer = seedBytes
            val rs = ByteArray(length)
            val size = length - 1
            var i = 0
            // When seedBytes is null, the starting byte comes from byteIndex plus size rather than
            // from offsetKey.
            if (buffer == null) {
                primitive = byteIndex + size
            }
            while (true) {
                rs[i] = primitive.toByte()
                byteIndex++
                if (i == size) {
                    val ch = String(rs, Charsets.ISO_8859_1)
                    result[0] = ch
                    return
                }
                i++
                primitive += buffer!![byteIndex]
            }
        }
    }
}
