/*
 * Holds a nullable label and six nullable flags with value semantics: equals compares all seven
 * fields in order, hashCode folds them with the factor 31, and toString joins each value after a
 * text prefix built at run time. Each prefix comes from decodeString. It gets its character count
 * and first character from reflected methods, which are looked up once and kept in
 * ReflectionCache.methodCache. It then derives every later character from the previous one and a
 * key table entry. decodeBytes builds the names of those reflected methods. The getters, equals,
 * hashCode and toString step the counters kept in the companion, so every instance changes the
 * same counter values.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.math.sign

// The second copy CaptureFlags.kt: a label and six flags, a class other than CaptureFlags.java's three flags.
class LabeledCaptureFlags(
    private val label: String?,
    private val valueA: Boolean?,
    private val valueB: Boolean?,
    private val valueC: Boolean?,
    private val valueD: Boolean?,
    private val valueE: Boolean?,
    private val valueF: Boolean?,
) {
    /**
     * The companion's init block fills the key tables and keys when the class is first
     * initialised, so they are in place before any toString call reaches decodeString.
     */
    companion object {
        /**
         * The byte table that decodeBytes reads; only initData sets it.
         */
        private var encodedData: ByteArray? = null
        private var encodedSeed: Int = 0
        /**
         * The per-character table decodeString falls back to when keyBytes is null; both the count
         * lookup and the character loop index it with the cursor's index.
         */
        private var keyShorts: ShortArray? = null
        /**
         * When this is non-null, decodeString takes its byte-table branches, both for the count
         * and for each character.
         */
        private var keyBytes: ByteArray? = null
        /**
         * keyA goes to the reflected first-character call, keyB is paired with the count key and
         * added to a table-derived count, and keyC shifts the starting index; each is XORed with
         * the long constant before use, except keyA.
         */
        private var keyA: Int = 0
        private var keyB: Int = 0
        private var keyC: Int = 0
        // Counters driving the opaque control-flow branches.
        private var decodeSlotA = 0
        private var decodeSlotB = 1
        /**
         * slotA and slotB are stepped by the getters, equals, hashCode and toString; every update
         * is taken modulo 128, so both stay in 0..127, as do the decode slots.
         */
        private var slotA = 0
        private var slotB = 1

        // Builds a method name from the encoded byte table into out[0].
        private fun decodeBytes(length: Int, offset: Short, seed: Int, out: Array<Any?>) {
            // The running value starts at seed + 105 and each pass writes it as the next byte,
            // then subtracts the next table entry, read from offset + 5 onward.
            var current = seed + 105
            val data = encodedData
            // size = length * 3 + 1, so length 2 gives 7 bytes; length 0 gives one byte, and the
            // loop returns on its first pass without reading the table.
            val size = length * 3 + 1
            var index = offset + 4
            val result = ByteArray(size)
            val last = size - 1
            var position: Int
            // With a null table the start value becomes last - current; the table is only
            // dereferenced once a second byte is needed.
            if(data == null) {
                position = 0
                current = last - current
            }else{
                position = 0
            }
            while(true){
                index++
                result[position] = current.toByte()
                val next = position + 1
                if(position == last){
                    // ISO-8859-1 maps each byte to the char with the same code (0..255), so the
                    // string has exactly size characters.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val step = data!![index]
                position = next
                current += -step
            }
        }
        private fun initData() {
            encodedData = byteArrayOf()
            encodedSeed = 103
        }

        // Decodes an obfuscated string into out[0].
        private fun decodeString(lengthKey: Int, startIndex: Int, tableKey: Int, mask: Byte, addend: Short, out: Array<Any?>) {
            // The cursor carries index, position, current and previous character from the
            // reflected first-character call into the loop below.
            val push = DecodeCursor()
            val sb = StringBuilder()
            // count comes from a reflected static (int, int) method applied to lengthKey and keyB;
            // a result of -1 switches to the table-based count below.
            var count = try {
                val args = arrayOf<Any?>(lengthKey, keyB)
                val cache = ReflectionCache.methodCache
                // The Method is looked up only while its cache slot is empty and is stored
                // afterwards, so later calls reuse it; the offset lookup below uses the same key
                // and parameter types.
                var method = cache[-1088808784]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        (ViewConfiguration.getTapTimeout() shr 16) + 1151,
                        62 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 15669).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(zero.toInt(), minusOne.toShort(), (minusOne + 1).toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1088808784] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps the target's exception in InvocationTargetException;
                // rethrowing the cause surfaces the original exception, and a throwable without a
                // cause is rethrown as is.
                throw e.cause ?: e
            }
            val reversed: Boolean
            // reversed also adds 1 to the starting index computed below.
            if (count == -1) {
                decodeSlotB = (decodeSlotA + 103) % 128
                reversed = true
            } else {
                reversed = false
            }
            if (reversed) {
                var slot = (decodeSlotB + 85) % 128
                decodeSlotA = slot
                // Each key byte is passed through a reflected static (int) -> byte method into a
                // new array; keyBytes itself is not modified.
                var seed: ByteArray? = keyBytes
                if (seed != null) {
                    slot += 49
                    decodeSlotB = slot % 128
                    val length = seed.size
                    val s = ByteArray(length)
                    for (i in 0 until length) {
                        val value = seed[i]
                        s[i] = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = ReflectionCache.methodCache
                            var method = cache[-420608873]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    TextUtils.getOffsetBefore("", 0) + 2838,
                                    26 - KeyEvent.getModifierMetaStateMask().toByte(),
                                    (Process.getElapsedCpuTime().sign + 12528).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val minusOne = (zero - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeBytes(zero.toInt(), minusOne.toShort(), (minusOne.toInt() and 5).toByte().toInt(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420608873] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    seed = s
                }
                // With a byte table, the count is the entry at a reflected offset plus keyB,
                // narrowed to a byte, so it falls in -128..127. Without one, the count is read
                // from keyShorts and narrowed to a short.
                if (seed != null) {
                    val table = keyBytes
                    val offset = try {
                        val args = arrayOf<Any?>(startIndex, keyC)
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1088808784]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                1151 - View.MeasureSpec.getMode(0),
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 62,
                                (KeyEvent.normalizeMetaState(0) + 15669).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val minusOne = (zero - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(zero.toInt(), minusOne.toShort(), (minusOne + 1).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1088808784] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // XORing with the 64-bit constant and calling toInt() keeps the low 32 bits;
                    // toByte() then keeps the low 8.
                    count = ((table!![offset].toLong() xor 0x24b86a7566065f57L).toInt().toByte() + (keyB.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
                }
                else{
                    count = ((keyShorts!![startIndex + (keyC.toLong() xor 0x24b86a7566065f57L).toInt()].toLong() xor 0x24b86a7566065f57L).toInt().toShort() + (keyB.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                }
            }
            // A count of zero or below appends nothing, and the result is an empty string.
            if (count > 0) {
                decodeSlotB = (decodeSlotA + 57) % 128
                // Worked example: startIndex 10, count 5, a keyC term of 0 and reversed false
                // start the index at 10 + 5 - 2 = 13.
                push.index = startIndex + count - 2 + (keyC.toLong() xor 0x24b86a7566065f57L).toInt() + (if (reversed) 1 else 0)
                val target = try {
                    // The reflected (Any, int, int, Any) method receives the cursor, tableKey,
                    // keyA and the builder; its return is cast to StringBuilder, and the character
                    // appended is whatever push.current holds after the call.
                    val args = arrayOf<Any?>(push, tableKey, keyA, sb)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-773666553]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            ViewConfiguration.getGlobalActionKeyTimeout().sign + 2916,
                            29 - (Process.myPid() shr 22),
                            (View.resolveSizeAndState(0, 0, 0) + 31083).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        // This method name is built from the table size narrowed to a byte, not
                        // from a fixed seed as in the other lookups.
                        val size = encodedData!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(zero.toInt(), (zero - 1).toByte().toShort(), size.toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[-773666553] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(push.current)
                push.previous = push.current
                // This XOR copy only decides hasBytes; the loop below reads keyBytes itself.
                var s2: ByteArray? = keyBytes
                if (s2 != null) {
                    val length = s2.size
                    val s = ByteArray(length)
                    for (i in 0 until length) {
                        s[i] = (s2[i].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                    }
                    s2 = s
                }
                val hasBytes = s2 != null
                // Position starts at 1 because the first character is already appended, so the
                // loop adds count - 1 more; count 5 gives four passes.
                push.position = 1
                while (push.position < count) {
                    var slot = decodeSlotA
                    decodeSlotB = (slot + 59) % 128
                    // Each character depends on the one before it through push.previous, so
                    // characters must be produced in order from the first.
                    if (hasBytes) {
                        slot += 71
                        decodeSlotB = slot % 128
                        val c: Char
                        // The branch follows the parity of the stepped counter. Even uses ushr on
                        // the previous code and leaves the index where it is. Odd adds to the
                        // previous code and moves the index back by one.
                        if (slot % 2 == 0) {
                            val table = keyBytes
                            val position = push.index
                            push.index = position / 1
                            // Subtracting the long constant and keeping the low 8 bits gives this
                            // branch's table value, which is then adjusted by addend and XORed
                            // with mask.
                            val value = (table!![position] - 2645981833535577943L).toInt().toByte()
                            c = (push.previous.code ushr ((value - addend).toByte().toInt() xor mask.toInt())).toChar()
                        } else {
                            val value = (keyBytes!![push.index--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            c = (push.previous.code + ((value + addend).toByte().toInt() xor mask.toInt())).toChar()
                        }
                        push.current = c
                    }
                    else {
                        // Same add-then-XOR step as the odd byte branch, but narrowed to 16 bits
                        // and read from keyShorts.
                        val value = (keyShorts!![push.index--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                        push.current = (push.previous.code + ((value + addend).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    sb.append(push.current)
                    push.previous = push.current
                    push.position++
                }
            }
            val decoded = sb.toString()
            // The counter sum is stored modulo 128 in decodeSlotA, and its parity decides the
            // return path.
            val step = decodeSlotB + 57
            decodeSlotA = step % 128
            if (step % 2 == 0) {
                out[0] = decoded
                return
            }
            throw NullPointerException()
        }

        /**
         * initData runs first, so encodedData is set before any decodeBytes call can read it.
         */
        init {
            initData()

            keyA = 1376025961
            keyB = 1711693648
            keyC = -325441881
            keyBytes = byteArrayOf()
        }

        @JvmStatic
        fun readValueD(args: Array<Any?>, tag: Int, tagComplement: Int, identityHash: Int): Any? {
            val instance = args[0] as LabeledCaptureFlags
            slotA = (slotB + 119) % 128
            val result = instance.valueD
            slotB = (slotA + 17) % 128
            return result
        }
    }

    /**
     * Each getter returns its constructor value as stored; the counter updates around it only
     * change the shared slots.
     */
    val flagAField: Boolean? get() {
        val snapshot = slotA
        slotB = (snapshot + 103) % 128
        val result = this.valueA
        slotB = (snapshot + 79) % 128
        return result
    }
    val flagBField: Boolean? get() {
        slotB = (slotA + 59) % 128
        val result = this.valueB
        slotA = (slotB + 119) % 128
        return result
    }
    val flagCField: Boolean? get() {
        val step = slotB + 51
        slotA = step % 128
        val result = this.valueC
        if (step % 2 != 0) {
            52 / 0
        }
        return result
    }
    val flagEField: Boolean? get() {
        slotA = (slotB + 25) % 128
        val result = this.valueE
        slotB = (slotA + 27) % 128
        return result
    }
    val flagFField: Boolean? get() {
        val step = slotA + 39
        slotB = step % 128
        val result = this.valueF
        if (step % 2 == 0) {
            22 / 0
        }
        slotA = (slotB + 33) % 128
        return result
    }
    val labelField: String? get() {
        val snapshot = slotA
        slotB = (snapshot + 57) % 128
        val result = this.label
        val step = snapshot + 37
        slotB = step % 128
        if (step % 2 == 0) {
            2 / 0
        }
        return result
    }
    /**
     * Routes through the companion's readValueD with this instance in a one-element array, then
     * casts the Any? result back to Boolean?.
     */
    val flagDField: Boolean? get() = readValueD(arrayOf<Any?>(this), -1154330362, 1154330362, System.identityHashCode(this)) as Boolean?
    override fun equals(other: Any?): Boolean {
        // The same instance is equal without reading any field. Otherwise all seven fields must
        // match with ==, which counts two nulls as equal and a null against a value as unequal.
        if(this === other){
            return true
        }
        if(other !is LabeledCaptureFlags){
            slotB = (slotA + 103) % 128
            return false
        }
        val fff = other as LabeledCaptureFlags
        if(label != fff.label){
            return false
        }
        if(valueA != fff.valueA){
            slotB = (slotA + 87) % 128
            return false
        }
        if(valueB != fff.valueB){
            return false
        }
        if(valueC != fff.valueC){
            return false
        }
        if(valueD != fff.valueD){
            slotB = (slotA + 71) % 128
            return false
        }
        if(valueE != fff.valueE){
            return false
        }
        if(valueF != fff.valueF){
            return false
        }
        return true
    }
    /**
     * Folds like a data class: start from the label's hash, then for each flag multiply by 31 and
     * add its hash, with null counting as 0. Boolean.hashCode gives 1231 for true, so a null
     * label, valueF true and the rest null hash to 1231.
     */
    override fun hashCode(): Int {
        val hash: Int
        if (label == null) {
            hash = 0
        } else {
            hash = label.hashCode()
            slotB = (slotA + 31) % 128
        }
        // Int multiplication wraps on overflow, which is acceptable for a hash.
        val res = (hash * 31 + (valueA?.hashCode() ?: 0)) * 31
        val res2 = (res + (valueB?.hashCode() ?: 0)) * 31
        val res3 = (res2 + (valueC?.hashCode() ?: 0)) * 31
        val hashD: Int
        if (valueD == null) {
            slotB = (slotA + 81) % 128
            hashD = 0
        } else {
            hashD = valueD.hashCode()
        }
        val res4 = (res3 + hashD) * 31
        val res5 = (res4 + (valueE?.hashCode() ?: 0)) * 31
        val finalHash = if(valueF == null){
            slotA = (slotB + 55) % 128
            0
        }else{
            valueF.hashCode()
        }
        return res5 + finalHash
    }
    override fun toString(): String {
        // These Android calls only supply arguments to the decodeString calls; each call yields
        // the prefix for one field.
        val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val pointLength = PointF.length(0.0f, 0.0f)
        val out1 = arrayOfNulls<Any>(1)
        decodeString(
            -9 - childPosition.sign,
            1969456656 - KeyEvent.getDeadChar(0, 0),
            ((Process.getThreadPriority(0) + 20) shr 6) - 872554987,
            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toByte(),
            View.MeasureSpec.getMode(0).toShort(),
            out1
        )
        // intern() returns the pooled copy, so repeated toString calls share one String per
        // prefix.
        val labelPrefix = (out1[0] as String).intern()
        val out2 = arrayOfNulls<Any>(1)
        decodeString(
            View.resolveSizeAndState(0, 0, 0) - 8,
            1969456677 - TextUtils.lastIndexOf("", '0'),
            -872555026 - (Process.myPid() shr 22),
            Color.green(0).toByte(),
            Gravity.getAbsoluteGravity(0, 0).toShort(),
            out2
        )
        val valueAPrefix = (out2[0] as String).intern()
        val out3 = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getKeyRepeatDelay() shr 16) - 8,
            View.getDefaultSize(0, 0) + 1969456693,
            KeyEvent.getModifierMetaStateMask().toByte() - 872555025,
            (ViewConfiguration.getFadingEdgeLength() shr 16).toByte(),
            (-1 - TextUtils.indexOf("", '0')).toShort(),
            out3
        )
        val valueBPrefix = (out3[0] as String).intern()
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val out4 = arrayOfNulls<Any>(1)
        decodeString(
            -7 - zoomTimeout.sign,
            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1969456704,
            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 872555027,
            (-1 - TextUtils.indexOf("", '0')).toByte(),
            (Process.myPid() shr 22).toShort(),
            out4
        )
        val valueCPrefix = (out4[0] as String).intern()
        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val out5 = arrayOfNulls<Any>(1)
        decodeString(
            KeyEvent.keyCodeFromString("") - 8,
            1969456711 - groupPosition.sign,
            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) - 872555026,
            TextUtils.getOffsetBefore("", 0).toByte(),
            (-1 - TextUtils.lastIndexOf("", '0', 0)).toShort(),
            out5
        )
        val valueDPrefix = (out5[0] as String).intern()
        val out6 = arrayOfNulls<Any>(1)
        decodeString(
            KeyEvent.getModifierMetaStateMask().toByte() - 7,
            1969456723 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
            Color.rgb(0, 0, 0) - 855777810,
            (48 - AndroidCharacter.getMirror('0').code).toByte(),
            (-1 - ExpandableListView.getPackedPositionChild(0L)).toShort(),
            out6
        )
        val valueEPrefix = (out6[0] as String).intern()
        val out7 = arrayOfNulls<Any>(1)
        decodeString(
            -8 - Color.argb(0, 0, 0, 0),
            1969456730 - TextUtils.getCapsMode("", 0, 0),
            -872555026 - TextUtils.indexOf("", "", 0, 0),
            TextUtils.indexOf("", "").toByte(),
            (Process.getGidForName("") + 1).toShort(),
            out7
        )
        // In string concatenation a null field prints as null; the closing parenthesis is the only
        // literal text.
        val result = labelPrefix + label +
            valueAPrefix + valueA +
            valueBPrefix + valueB +
            valueCPrefix + valueC +
            valueDPrefix + valueD +
            valueEPrefix + valueE +
            (out7[0] as String).intern() + valueF +
            ")"
        // The same shared counter step as the getters; its parity decides the return path.
        val step = slotA + 21
        slotB = step % 128
        if (step % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }
}
