/*
 * Holds a capture's name, mode and status, and exposes them through accessors, equals, hashCode
 * and toString. A companion object keeps shared counters that these members advance modulo 128.
 * toString builds its text from three strings produced by decodeInto. decodeInto slices charTable,
 * maps characters through static methods loaded by reflection and cached in
 * ClassResolver.methodCache, and then applies rotation, reversal and shift steps chosen by its key
 * array. buildLookupName supplies the names of those reflective methods from encodedBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CaptureDescriptor(private val name: String, private val mode: CaptureMode, private val status: CaptureStatus) {

    /**
     * Steps the shared counters before returning name. Starting from stateA 0, step is 41, stateB
     * becomes 41 and stateA becomes (41 + 25) % 128 = 66.
     */
    fun getName(): String {
        val step: Int = stateA + 41
        val next = step % 128
        stateB = next
        val value = name
        stateA = (next + 25) % 128
        return value
    }

    private companion object {
        /**
         * Byte source that buildLookupName subtracts from when it builds a name longer than one
         * byte.
         */
        private var encodedBytes: ByteArray? = null
        private var keyValue: Int = 0

        // Counters only steer the control flow, their parity never changes
        var counter: Int = 0
        var counterNext: Int = 0
        /**
         * stateA and stateB are advanced by getName, getStatus, getMode, equals, hashCode and
         * toString. hashCode and getMode pick their branch by the parity of these sums.
         */
        var stateA: Int = 0
        var stateB: Int = 0

        /**
         * Character pool that decodeInto copies its slice from, after first passing each character
         * through a reflective method.
         */
        var charTable: CharArray? = null

        /**
         * The companion's init runs once, before the class's static state is first used, so
         * initKeys, the starting counters and charTable are in place before the first accessor
         * call.
         */
        init {
            initKeys()
            counter = 0
            counterNext = 1
            stateA = 0
            stateB = 1
            charTable = CharArray(0)
        }

        fun initKeys(): Unit {
            encodedBytes = ByteArray(0)
            keyValue = 129
        }

        // Decodes an obfuscated string from charTable and stores it in out[0]
        private fun decodeInto(text: String?, reverse: Boolean, key: IntArray, out: Array<Any?>): Unit {
            // The entry check throws NullPointerException when counter + 55 is even, that is when
            // counter is odd. With the initial counter of 0 the sum is 55, so execution continues.
            val entry = counter + 55
            counterNext = entry % 128
            if (entry % 2 == 0) {
                throw NullPointerException()
            }
            val mask: ByteArray? = text?.toByteArray(charset(""))
            val cursor = IndexHolder()
            // key must hold offset, length, shift and rotation in slots 0 to 3. A shorter array
            // throws ArrayIndexOutOfBoundsException here.
            val offset: Int = key[0]
            val length: Int = key[1]
            val shift: Int = key[2]
            val rotation: Int = key[3]
            var table: CharArray? = charTable
            // When charTable is set, each character is replaced by the Char returned from a static
            // method that takes one Int. The Method is found by reflection once and then reused
            // from methodCache.
            if (table != null) {
                val decoded = CharArray(table.size)
                for (index in table.indices) {
                    decoded[index] = try {
                        val args = arrayOf<Any?>(table[index].code)
                        var method = ClassResolver.methodCache[982032542]
                        if (method == null) {
                            val cls: Class<*> = ClassResolver.loadClass(
                                1212 - TextUtils.indexOf("", '0', 0, 0),
                                TextUtils.lastIndexOf("", '0', 0) + 77,
                                View.MeasureSpec.getSize(0).toChar()
                            ) as Class<*>
                            val base: Byte = 0
                            val limit = (base + 2).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            // Passes a length of 0, so buildLookupName returns a one-byte name
                            // without reading encodedBytes.
                            buildLookupName(base.toShort(), limit.toShort(), (limit - 2).toByte(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[982032542] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the callee's exceptions in
                        // InvocationTargetException. Rethrowing the cause surfaces the called
                        // method's own exception to the caller.
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }
            var chars = CharArray(length)
            // offset + length must fit inside the table, otherwise arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(table, offset, chars, 0, length)
            // With a mask, each output character depends on the current input and the previous
            // output character, so indices must be processed in order. A mask byte of 1 selects
            // one two-Int method, and any other value selects another.
            if (mask != null) {
                val transformed = CharArray(length)
                cursor.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = cursor.index
                    if (index >= length) {
                        chars = transformed
                        break
                    }
                    if (mask[index].toInt() == 1) {
                        val current = chars[index]
                        transformed[index] = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = ClassResolver.methodCache[-1736198367]
                            if (method == null) {
                                val cls: Class<*> = ClassResolver.loadClass(
                                    View.MeasureSpec.getSize(0) + 2946,
                                    38 - View.resolveSize(0, 0),
                                    (48 - AndroidCharacter.getMirror('0').code).toChar()
                                ) as Class<*>
                                val base: Byte = 0
                                val limit = (base + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                buildLookupName(base.toShort(), limit.toShort(), (limit - 1).toByte(), nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ClassResolver.methodCache[-1736198367] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = chars[index]
                        transformed[index] = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method = ClassResolver.methodCache[214171600]
                            if (method == null) {
                                val cls: Class<*> = ClassResolver.loadClass(
                                    ExpandableListView.getPackedPositionGroup(0L) + 58,
                                    46 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                    (12587 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                                ) as Class<*>
                                method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                ClassResolver.methodCache[214171600] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val step = counterNext + 5
                        counter = step % 128
                    }
                    // Feeds this output into the next index as previous, which chains the results.
                    previous = transformed[cursor.index]
                    // Advances the cursor
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = ClassResolver.methodCache[-1749183908]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val sign = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
                            val cls: Class<*> = ClassResolver.loadClass(
                                sign + 2205,
                                ExpandableListView.getPackedPositionGroup(0L) + 28,
                                Color.alpha(0).toChar()
                            ) as Class<*>
                            val base: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            buildLookupName(base.toShort(), base.toShort(), base, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ClassResolver.methodCache[-1749183908] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation places. For length 5 and rotation 2, split is 3, so abcde
            // becomes cdeab. A rotation larger than length gives a negative split, and arraycopy
            // then throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reverses the character order, so for length 3, abc becomes cba.
            if (reverse) {
                val step = counter + 83
                counterNext = step % 128
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[(length - cursor.index) - 1]
                    cursor.index++
                }
                chars = reversed
            }
            // Subtracts key[2] from every character code. For a shift of 3, code 100 becomes 97.
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    val step = counterNext + 87
                    counter = step % 128
                    chars[cursor.index] = (chars[cursor.index].code - key[2]).toChar()
                    cursor.index++
                }
            }
            // The result is returned through out[0], which callers read and cast to String.
            out[0] = String(chars)
        }

        // Builds a reflective method name from encodedBytes
        fun buildLookupName(length: Short, start: Short, offset: Byte, out: Array<Any?>): Unit {
            var position = 3 - (offset * 3)
            val size: Int = length * 4 + 1
            var current: Int = start + 65
            val source: ByteArray? = encodedBytes
            val bytes = ByteArray(size)
            var index = 0
            // When encodedBytes is null, the first byte becomes position - size instead. Only a
            // one-byte name then avoids the non-null assertion in the loop.
            if (source == null) {
                current = -size + position
            }
            while (true) {
                val next = index + 1
                bytes[index] = current.toByte()
                position++
                if (next == size) {
                    // ISO_8859_1 maps each byte to exactly one char, so the name has exactly size
                    // characters.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index = next
                current = -source!![position] + current
            }
        }
    }

    /**
     * Compares name structurally but mode and status by reference. Identical references return
     * true at once, and any other type or any mismatched field returns false.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is CaptureDescriptor) {
                val step = stateB + 47
                stateA = step % 128
                return false
            }
            if (name != other.name) {
                return false
            }
            if (mode !== other.mode) {
                val step = stateB + 105
                stateA = step % 128
                return false
            }
            if (status !== other.status) {
                return false
            }
        }
        return true
    }

    override fun hashCode(): Int {
        // The formula follows the parity of stateB + 107. An even step gives the usual
        // 31-multiplier combination of name, mode and status, and an odd step gives a shift-based
        // value. With stateB at its initial 1, step is 108, so the 31-multiplier formula applies.
        val step = stateB + 107
        stateA = step % 128
        return if (step % 2 != 0) {
            (name.hashCode() ushr 63) % mode.hashCode() shr 0 ushr status.hashCode()
        } else {
            (((name.hashCode() * 31) + mode.hashCode()) * 31) + status.hashCode()
        }
    }

    fun getMode(): CaptureMode {
        // Returns mode only when stateB + 59 and stateB + 3 are both even, and otherwise throws
        // NullPointerException. With stateB at 1 these sums are 60 and 4, so mode is returned.
        var current = stateB
        val step = current + 59
        stateA = step % 128
        if (step % 2 == 0) {
            val value = mode
            current += 3
            stateA = current % 128
            if (current % 2 == 0) {
                return value
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    fun getStatus(): CaptureStatus {
        // Starting from stateA 0, step 73 becomes stateB, and stateA becomes (73 + 41) % 128 =
        // 114.
        val step = stateA + 73
        val next = step % 128
        stateB = next
        val value = status
        stateA = (next + 41) % 128
        return value
    }

    override fun toString(): String {
        // Joins the pieces in the order first piece, name, second piece, mode, third piece,
        // status. The second and third pieces are built with reverse set. Each piece is interned,
        // so equal texts share one String instance across calls.
        val firstOut = arrayOfNulls<Any>(1)
        decodeInto("", false, intArrayOf(), firstOut)
        val firstPart = (firstOut[0] as String).intern()
        val secondOut = arrayOfNulls<Any>(1)
        decodeInto("", true, intArrayOf(), secondOut)
        val secondPart = (secondOut[0] as String).intern()
        val modeText = mode.toString()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeInto("", true, intArrayOf(), thirdOut)
        val result = firstPart + name + secondPart + modeText + (thirdOut[0] as String).intern() + status + ""
        val step = stateA + 107
        stateB = step % 128
        return result
    }
}
