/*
 * CaptureEntry holds an integer key, a text label and an optional payload, and exposes them
 * through getters, value equality, a hash and a string form. Every accessor also updates two
 * counters in the companion, accessCounter and accessParity, kept in 0..127 by modulo 128, and
 * whether a sum is odd or even decides if the call returns or throws. toString gets its fixed text
 * from the companion's decode, which first converts the cipher table and key through static
 * methods resolved by reflection and cached in ClassResolver.methodCache, then maps pairs of input
 * characters through the table. decodeMethodName builds the names of two of those methods from
 * methodNameData, which initData fills when the companion loads.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The three properties are read-only, but the counters live in the companion, so a call on any
 * entry changes what the next call on any other entry does.
 */
class CaptureEntry(
        private val keyId: Int,
        private val text: String,
        private val data: Any?
) {

    // Its map's keys are hidden strings, not readable in this copy.
    fun toMap(): Map<String, Any?> = throw io.unico.internal.HiddenNames.hidden()

    /**
     * Starting from accessCounter 0, the first call computes 0 + 17 = 17, which is odd, so it
     * stores 17 in accessParity and returns keyId.
     */
    fun getKey(): Int {
        val counter = accessCounter + 17
        accessParity = counter % 128
        if (counter % 2 != 0) {
            return keyId
        }
        throw NullPointerException()
    }

    /**
     * Reads accessParity and writes accessCounter, the reverse of getKey; right after that first
     * getKey, 17 + 39 = 56 is even, so the label is returned.
     */
    fun getLabel(): String {
        val counter = accessParity + 39
        accessCounter = counter % 128
        if (counter % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return text
    }

    /**
     * Following the same getKey call, 17 + 19 = 36 is even, so the payload is returned and
     * accessCounter becomes 36.
     */
    fun getPayload(): Any? {
        val counter = accessParity + 19
        accessCounter = counter % 128
        if (counter % 2 == 0) {
            return data
        }
        throw NullPointerException()
    }

    /**
     * Compares by value: identity first, then type, then key, label and payload in that order,
     * stopping at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        val counter = accessCounter + 67
        var parity = counter % 128
        accessParity = parity
        // This runs before the identity check, so an even sum throws even when other is this; from
        // the starting value 0, 0 + 67 = 67 passes.
        if (counter % 2 == 0) throw NullPointerException()
        if (this === other) return true
        if (other !is CaptureEntry) return false

        // The local parity equals accessParity here, so this branch and the label branch both
        // leave accessCounter at (accessParity + 79) % 128.
        if (keyId != other.keyId) {
            parity += 79
            accessCounter = parity % 128
            return false
        }
        if (text != other.text) {
            accessCounter = (accessParity + 79) % 128
            return false
        }
        // The != on payloads calls equals with null handling, so two null payloads match; a
        // payload mismatch returns without touching accessCounter.
        if (data != other.data) return false
        accessCounter = (accessParity + 69) % 128
        return true
    }

    /**
     * Combines the fields with the usual multiply-by-31 scheme; for keyId 1, text "" (hash 0) and
     * a null payload, the result is 31 and then 961.
     */
    override fun hashCode(): Int {
        var result = keyId
        result = 31 * result + text.hashCode()
        // A null payload adds 0 and also updates accessCounter; a non-null payload adds its own
        // hash and leaves the counter alone.
        result = 31 * result + (data?.hashCode() ?: run {
            accessCounter = (accessParity + 113) % 128
            0
        })
        val counter = accessParity + 95
        accessCounter = counter % 128
        // With accessParity at its starting value 1, 1 + 95 = 96 is even, so the hash is returned.
        if (counter % 2 != 0) throw ArithmeticException("/ by zero")
        return result
    }

    /**
     * Builds the description from three decoded fixed pieces placed around keyId, text and data;
     * each decode call gets its length and offset from platform calls on zero or empty inputs.
     */
    override fun toString(): String {
        val first = arrayOfNulls<Any>(1)
        decode(TextUtils.lastIndexOf("", '0') + 15, (116 - (Process.myTid() shr 22)).toByte(), "", first)
        // decode returns its string through the one-element array, so the cast takes the value it
        // stored.
        val prefix = (first[0] as String).intern()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val second = arrayOfNulls<Any>(1)
        decode(10 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                (100 - AndroidCharacter.getMirror('0').code).toByte(), "", second)
        val labelSeparator = (second[0] as String).intern()
        val third = arrayOfNulls<Any>(1)
        decode(7 - TextUtils.indexOf("", "", 0), (110 - TextUtils.indexOf("", "", 0)).toByte(), "", third)
        // String concatenation renders a null payload as the text null.
        val description = prefix + keyId + labelSeparator + text + (third[0] as String).intern() + data + ""
        // The description is returned only when accessCounter + 125 is odd.
        val counter = accessCounter + 125
        accessParity = counter % 128
        if (counter % 2 != 0) {
            return description
        }
        throw ArithmeticException("/ by zero")
    }

    companion object {
        /**
         * Kotlin runs companion initializers and init blocks in source order, so initData sets
         * these two fields before the counters and cipher fields below get their starting values.
         */
        private var methodNameData: ByteArray? = null
        private var methodNameSeed: Int = 0

        init {
            initData()
        }

        private var decodeParity: Int = 0
        private var decodeCounter: Int = 1
        private var accessCounter: Int = 0
        private var accessParity: Int = 1
        /**
         * decode converts this table element by element into a local copy and never writes the
         * copy back to the field.
         */
        private var cipherTable: CharArray? = charArrayOf()
        /**
         * After conversion by the resolved method, the key's code serves as the row width of the
         * table, so row r and column c map to index r * key + c.
         */
        private var cipherKey: Char = '\ub535'

        // Decodes a string pairwise against the cipher table, whose size and key come from reflective lookups.
        private fun decode(length: Int, offset: Byte, encoded: String?, result: Array<Any?>) {
            // If encoded is null, any positive length makes the first character access throw
            // NullPointerException.
            val input = encoded?.toCharArray()
            // The context carries the position, the current character pair and the row and column
            // fields; these fields are not assigned in this function, so their values come from
            // DecodeContext or from the reflective calls that receive the context.
            val context = DecodeContext()
            var table = cipherTable
            if (table != null) {
                val size = table.size
                val converted = CharArray(size)
                for (index in 0 until size) {
                    converted[index] = try {
                        val cache = ClassResolver.methodCache
                        // The table conversion and the key conversion use the same cache slot, so
                        // whichever runs first stores the method and the other reuses it.
                        var method = cache[-1127445508]
                        if (method == null) {
                            val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (ClassResolver.resolve(
                                    ExpandableListView.getPackedPositionType(0L) + 3225,
                                    Gravity.getAbsoluteGravity(0, 0) + 36,
                                    ((if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 28787).toChar()
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[-1127445508] = method
                        }
                        (method as Method).invoke(null, table[index].code) as Char
                    } catch (e: Throwable) {
                        // Rethrowing the cause unwraps the reflection wrapper, so the caller sees
                        // the invoked method's own exception.
                        throw e.cause ?: e
                    }
                }
                table = converted
            }
            val key: Char = try {
                val cache = ClassResolver.methodCache
                var method = cache[-1127445508]
                if (method == null) {
                    val elapsed = SystemClock.elapsedRealtimeNanos()
                    method = (ClassResolver.resolve(
                            3226 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                            35 - MotionEvent.axisFromString(""),
                            (28787 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache[-1127445508] = method
                }
                (method as Method).invoke(null, cipherKey.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val output = CharArray(length)
            val end: Int
            // For an odd length the last character is only shifted by the offset; with length 7,
            // end becomes 6 and the pairs are 0-1, 2-3 and 4-5.
            if (length % 2 != 0) {
                decodeParity = (decodeCounter + 93) % 128
                end = length - 1
                output[end] = (input!![end].code - offset).toChar()
            } else {
                end = length
            }
            if (end > 1) {
                val counter = decodeCounter + 89
                decodeParity = counter % 128
                // The pair walk starts at position 1 or 0 depending on whether decodeCounter + 89
                // is odd.
                context.position = if (counter % 2 != 0) 1 else 0
                while (true) {
                    var position = context.position
                    if (position >= end) {
                        break
                    }
                    val first = input!![position]
                    context.firstChar = first
                    val second = input[position + 1]
                    context.secondChar = second
                    // A pair of identical characters skips the table and gets only the offset
                    // shift on both characters.
                    if (first == second) {
                        decodeCounter = (decodeParity + 97) % 128
                        output[position] = (first.code - offset).toChar()
                        position++
                        output[position] = (second.code - offset).toChar()
                    } else {
                        val cache = ClassResolver.methodCache
                        // The resolved method gets the context and the converted key, and its
                        // result is compared with context.secondColumn to choose among the three
                        // mapping cases.
                        val selected: Int = try {
                            val arguments = arrayOf<Any?>(context, context, key.code, context, context, key.code,
                                    context, context, key.code, context, context, key.code, context)
                            var method = cache[-1691492177]
                            if (method == null) {
                                val owner = ClassResolver.resolve(
                                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1784,
                                        46 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                        TextUtils.getOffsetAfter("", 0).toChar()
                                ) as Class<*>
                                // methodNameSeed is 167, so seed is 1 and start is 0 for this
                                // name.
                                val seed = (methodNameSeed and 1).toByte()
                                val start = (seed - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(seed.toInt(), start.toInt(), start, name)
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                        intType, Any::class.java, Any::class.java, intType, Any::class.java)
                                method = owner.getMethod(name[0] as String, *parameterTypes)
                                cache[-1691492177] = method
                            }
                            (method as Method).invoke(null, *arguments) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = context.secondColumn
                        // If the two rows are the same, each column moves left by one with
                        // wraparound; with key 5, column 0 becomes 4 and column 3 becomes 2.
                        if (selected != secondColumn) {
                            val firstRow = context.firstRow
                            val secondRow = context.secondRow
                            if (firstRow == secondRow) {
                                context.firstColumn = (context.firstColumn + key.code - 1) % key.code
                                val firstColumn = context.firstColumn
                                context.secondColumn = (secondColumn + key.code - 1) % key.code
                                val shiftedSecondColumn = context.secondColumn
                                val target = context.position
                                output[target] = table!![firstRow * key.code + firstColumn]
                                output[target + 1] = table[secondRow * key.code + shiftedSecondColumn]
                            } else {
                                val secondIndex = secondRow * key.code + context.firstColumn
                                val target = context.position
                                output[target] = table!![firstRow * key.code + secondColumn]
                                output[target + 1] = table[secondIndex]
                            }
                        } else {
                            // If the result equals secondColumn, a second resolved method supplies
                            // the first character's table index, and the second index comes
                            // straight from secondRow and secondColumn.
                            val firstIndex: Int = try {
                                val arguments = arrayOf<Any?>(context, context, key.code, key.code, context, context,
                                        key.code, key.code, context, key.code, context)
                                var method = cache[2137547764]
                                if (method == null) {
                                    val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                    val owner = ClassResolver.resolve(
                                            3070 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                            29 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                            ((if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 40839).toChar()
                                    ) as Class<*>
                                    val seed: Byte = 0
                                    val start: Byte = seed
                                    val name = arrayOfNulls<Any>(1)
                                    decodeMethodName(seed.toInt(), start.toInt(), start, name)
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(Any::class.java, Any::class.java, intType,
                                            intType, Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, intType, Any::class.java)
                                    method = owner.getMethod(name[0] as String, *parameterTypes)
                                    cache[2137547764] = method
                                }
                                (method as Method).invoke(null, *arguments) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = context.secondRow * key.code + context.secondColumn
                            val target = context.position
                            output[target] = table!![firstIndex]
                            output[target + 1] = table[secondIndex]
                        }
                    }
                    // Moves past the pair just written; the identical-pair branch advanced only a
                    // local copy of the position, so context.position is still the start of the
                    // pair.
                    context.position += 2
                }
            }
            var index = 0
            while (index < length) {
                // Every output character is XORed with 0x359a, including the odd last character
                // that skipped the pair mapping.
                output[index] = (output[index].code xor 0x359a).toChar()
                index++
                decodeParity = (decodeCounter + 75) % 128
            }
            val decoded = String(output)
            val counter = decodeParity + 31
            decodeCounter = counter % 128
            // The decoded string is stored in result only when decodeParity + 31 is odd.
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            result[0] = decoded
        }

        // Builds a reflective method name from the method name data.
        private fun decodeMethodName(seed: Int, lengthSeed: Int, start: Byte, result: Array<Any?>) {
            // The name's length is 1 - lengthSeed * 3; both callers pass lengthSeed 0, so the name
            // has one byte equal to seed + 112, and the loop returns before reading
            // methodNameData.
            var dataIndex = 4 - start * 4
            val bytesData = methodNameData
            val size = 1 - lengthSeed * 3
            val initial = seed + 112
            val bytes = ByteArray(size)
            var written = -1
            val last = size - 1
            var value: Int
            // With no data array, the first byte comes from last + dataIndex; otherwise it starts
            // at seed + 112, and each later byte is the previous byte plus the next data byte.
            if (bytesData == null) {
                written = -1
                value = last + dataIndex
                dataIndex++
            } else {
                value = initial
            }
            while (true) {
                written++
                bytes[written] = value.toByte()
                if (written == last) {
                    @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                    result[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val next = bytesData!![dataIndex]
                dataIndex++
                value = next + value
            }
        }

        /**
         * The companion's init block calls this once, when the class loads.
         */
        private fun initData() {
            methodNameData = byteArrayOf()
            methodNameSeed = 167
        }
    }
}
