/*
 * ElementSpec is a value holder for a named element with a private label, optional attributes,
 * payload, tag and parent, and a reflective Type, with equality and hashing over all seven fields.
 * getLabel does not read the field directly: it wraps the instance in a one-element array and
 * passes it through the companion's resolveLabel, which returns the label of whatever ElementSpec
 * sits in slot 0. toString joins the field values with separator strings built at run time by
 * decryptString and decryptChars, which hand back their result through slot 0 of a one-element out
 * array. Both helpers call static methods on classes returned by DynamicClasses.load, keep each
 * Method in DynamicClasses.methodCache under a fixed integer key, and get method names from
 * decodeBytes, which reads the companion's dataBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Holds seven constructor values; only label is private, so callers read it through getLabel,
 * while the companion can read it directly.
 */
class ElementSpec(
    val name: String,
    private val label: String,
    val attributes: Map<String, String>?,
    val payload: Any?,
    val tag: String?,
    val parent: ParentInfo?,
    val type: Type
) {

    /**
     * The three integer arguments are not read by resolveLabel, so the result is just this
     * instance's label, cast to String.
     */
    fun getLabel(): String {
        return resolveLabel(arrayOf<Any?>(this), 1394259109, -1394259109, System.identityHashCode(this)) as String
    }

    /**
     * Fields are compared in declaration order and the first mismatch returns false; nullable
     * fields use ==, so two nulls count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ElementSpec) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (label != other.label) {
            return false
        }
        if (attributes != other.attributes) {
            return false
        }
        if (payload != other.payload) {
            return false
        }
        if (tag != other.tag) {
            return false
        }
        if (parent != other.parent) {
            return false
        }
        return type == other.type
    }

    /**
     * Combines the same seven fields as equals with multiplier 31, with null counted as 0, so
     * equal instances hash alike. Example: name hash 1, label hash 2, all nullable fields null and
     * type hash 3 gives 33, 1023, 31713, 983103, 30476193 and finally 944761986.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = result * 31 + label.hashCode()
        result = result * 31 + (attributes?.hashCode() ?: 0)
        result = result * 31 + (payload?.hashCode() ?: 0)
        result = result * 31 + (tag?.hashCode() ?: 0)
        result = result * 31 + (parent?.hashCode() ?: 0)
        return result * 31 + type.hashCode()
    }

    /**
     * Each separator comes from a decoder call whose integer and char arguments are computed from
     * platform calls on empty or zero inputs; the decoded text is read from slot 0 of the out
     * array.
     */
    override fun toString(): String {
        val resolveSize = View.resolveSize(0, 0)
        val c = TextUtils.getOffsetAfter("", 0).toChar()
        val os = arrayOfNulls<Any>(1)
        decryptString("", "", "", resolveSize, c, os)
        // intern returns the pooled instance of the decoded string, so equal separators share one
        // object.
        val s = (os[0] as String).intern()

        val i = TextUtils.getOffsetAfter("", 0) + 6
        val i1 = TextUtils.indexOf("", '0') + 250
        val i2 = Color.red(0) + 1
        val os2 = arrayOfNulls<Any>(1)
        decryptChars(i, i1, i2, "", true, os2)
        val s1 = (os2[0] as String).intern()

        val i3 = 415428244 - (Process.myPid() shr 22)
        val c1 = (Process.getGidForName("") + 1).toChar()
        val os4 = arrayOfNulls<Any>(1)
        decryptString("", "", "", i3, c1, os4)
        val s2 = (os4[0] as String).intern()
        // Kotlin's Any?.toString() yields "null" for a null receiver, so a missing attributes map,
        // payload or parent prints as "null" rather than throwing.
        val s3 = attributes.toString()

        val i4 = 7 - KeyEvent.keyCodeFromString("")
        val i5 = 250 - TextUtils.lastIndexOf("", '0', 0)
        val uptimeMillis = SystemClock.uptimeMillis()
        val i6 = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 3
        val os6 = arrayOfNulls<Any>(1)
        decryptChars(i4, i5, i6, "", true, os6)
        val s4 = (os6[0] as String).intern()
        val s5 = payload.toString()

        val i7 = -865501904 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val c2 = (View.MeasureSpec.getSize(0) + 64999).toChar()
        val os8 = arrayOfNulls<Any>(1)
        decryptString("", "", "", i7, c2, os8)
        val s6 = (os8[0] as String).intern()

        val i8 = AndroidCharacter.getMirror('0').code - 41
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val i9 = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 250
        val maxVolume = AudioTrack.getMaxVolume()
        val i10 = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 3
        val os9 = arrayOfNulls<Any>(1)
        decryptChars(i8, i9, i10, "", false, os9)
        val s7 = (os9[0] as String).intern()
        val s8 = parent.toString()

        val i11 = -1264359147 - TextUtils.getOffsetAfter("", 0)
        val c3 = (16924 - KeyEvent.getDeadChar(0, 0)).toChar()
        val os10 = arrayOfNulls<Any>(1)
        decryptString("", "", "", i11, c3, os10)

        // Output order is separator, name, separator, label, then attributes, payload, tag, parent
        // and type, each after its own separator; a null tag is concatenated as "null".
        return s + name + s1 + label + s2 + s3 + s4 + s5 + s6 + tag + s7 + s8 +
                (os10[0] as String).intern() + type + ""
    }


    /**
     * The companion's mutable fields are shared by every call to the decoders, so all instances
     * see the same keys and data.
     */
    companion object {

        private var dataLength: Int = 10

        /**
         * Set to an empty array in the init block; decodeBytes reads from it and decryptString
         * reads its size.
         */
        private var dataBytes: ByteArray? = null

        private var seedInt: Int = -1693364113

        private var keyInt: Int = 517062532

        private var keyChar: Char = '\ubf84'

        /**
         * keyLong, keyInt and keyChar are each XORed with the same 64-bit mask before they mix
         * into every output char of decryptString.
         */
        private var keyLong: Long = -4390351185146460458L

        // Helper methods are resolved reflectively once and cached under a fixed key.
        private fun decryptString(s: String?, chars: String?, key9: String?, code: Int, char: Char, arr: Array<Any?>) {
            // All three inputs are force-unwrapped, so a null input throws; the output has one
            // char per char of chars.
            val seed1 = key9!!.toCharArray()
            val seed2 = chars!!.toCharArray()
            val en_code = s!!.toCharArray()

            val state = StreamCursor()
            val dup_data = en_code.copyOf()
            val dup_password = seed1.copyOf()
            // Only data char 0 and password char 2 are perturbed, so s needs at least one char and
            // key9 at least three.
            dup_data[0] = (dup_data[0].code xor char.code).toChar()
            dup_password[2] = (dup_password[2].code + code.toChar().code).toChar()

            val result = CharArray(seed2.size)
            state.index = 0
            // state.index is both the loop counter and the value handed to the reflective calls;
            // it advances only at the end of each pass.
            while (state.index < result.size) {
                // j, returned by a cached static method given the cursor, selects the password
                // char used in both mixing steps.
                val j = try {
                    val cache = DynamicClasses.methodCache
                    var method = cache[1265898568]
                    if (method == null) {
                        val classId = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2838
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = DynamicClasses.load(
                            classId,
                            27 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (TextUtils.indexOf("", "") + 12529).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 3, methodName)
                        method = cls.getMethod(methodName[0] as String, Any::class.java)
                        cache[1265898568] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Rethrows the cause of a reflective failure, such as the target's own
                    // exception wrapped in InvocationTargetException, or the throwable itself when
                    // there is no cause.
                    throw e.cause ?: e
                }
                val k = try {
                    val cache = DynamicClasses.methodCache
                    var method = cache[744575383]
                    if (method == null) {
                        val classId = TextUtils.indexOf("", '0', 0, 0) + 2750
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val cls = DynamicClasses.load(
                            classId,
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 27,
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 2, methodName)
                        method = cls.getMethod(methodName[0] as String, Any::class.java)
                        cache[744575383] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // Multiplies the data char at index mod 4 by 32718; for example, char code 2 gives
                // 65436.
                val mix = dup_data[state.index % 4].code * 32718
                val seedChar = dup_password[j]
                // This call gets the cursor, the mix and the password char code, and its return
                // value is dropped, so its effect can reach later steps only through state.
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = seedChar.code
                    args[1] = mix
                    args[0] = state
                    val cache = DynamicClasses.methodCache
                    var method = cache[199378119]
                    if (method == null) {
                        val cls = DynamicClasses.load(
                            View.MeasureSpec.getMode(0) + 479,
                            (ViewConfiguration.getTouchSlop() shr 8) + 53,
                            (TextUtils.indexOf("", "", 0) + 23105).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, methodName)
                        method = cls.getMethod(
                            methodName[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[199378119] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val mix2 = dup_data[k].code * 32718
                val seedChar2 = dup_password[j]
                val next = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = seedChar2.code
                    args[0] = mix2
                    val cache = DynamicClasses.methodCache
                    var method = cache[-2076049582]
                    if (method == null) {
                        val classId = -16775291 - Color.rgb(0, 0, 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val cls = DynamicClasses.load(
                            classId,
                            43 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (22067 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        // With dataBytes empty after init, the size argument here is 0; the
                        // force-unwrap requires dataBytes to be non-null.
                        decodeBytes(0, 0, dataBytes!!.size.toByte().toInt(), methodName)
                        method = cls.getMethod(
                            methodName[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-2076049582] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writes back into both working buffers at k, so later passes see the updated
                // password char and the cursor's value field, which this loop never assigns
                // itself.
                dup_password[k] = next
                dup_data[k] = state.value
                val current = dup_data[k]
                val position = state.index
                // XORs the updated data char, the matching char of chars and the three masked
                // keys; keyInt is cut to 32 bits and keyChar to 16, and the final toChar keeps the
                // low 16 bits.
                result[position] = (current.code.toLong() xor seed2[position].code.toLong() xor
                        (keyLong xor 0xa42989001ed1bf84uL.toLong()) xor
                        (keyInt.toLong() xor 0xa42989001ed1bf84uL.toLong()).toInt().toLong() xor
                        (keyChar.code.toLong() xor 0xa42989001ed1bf84uL.toLong()).toInt().toChar().code.toLong())
                    .toInt().toChar()
                state.index = position + 1
            }
            // The caller casts slot 0 to String.
            arr[0] = String(result)
        }

        /**
         * Takes i chars from isJson, offsets each by counter and replaces it with the result of a
         * reflective call seeded with seedInt. It then rotates left by key9 when key9 is positive
         * and reverses when isDecode is set. isJson must be non-null with at least i chars.
         */
        private fun decryptChars(i: Int, counter: Int, key9: Int, isJson: String?, isDecode: Boolean, arr: Array<Any?>) {
            val dup_data: CharArray? = isJson?.toCharArray()
            val state = ShiftCursor()

            var str = CharArray(i)
            state.index = 0
            while (state.index < i) {
                val position = state.index
                state.current = dup_data!![position]
                // Example: counter 250 and input char code 10 give char code 260.
                val x = (counter + state.current.code).toChar()
                str[position] = x
                // Only this transformed value stays in str; the offset char written just above is
                // overwritten.
                val y = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = seedInt
                    args[0] = x.code
                    val cache = DynamicClasses.methodCache
                    var method = cache[1734737886]
                    if (method == null) {
                        val classId = 1359 - (ViewConfiguration.getTouchSlop() shr 8)
                        val length = (ViewConfiguration.getLongPressTimeout() shr 16) + 51
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val cls = DynamicClasses.load(
                            classId,
                            length,
                            (1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        val methodName = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 5, methodName)
                        method = cls.getMethod(
                            methodName[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1734737886] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                str[position] = y
                // The loop body never increments state.index, so leaving the loop depends on this
                // call updating the cursor.
                try {
                    val cache = DynamicClasses.methodCache
                    var method = cache[2129394492]
                    if (method == null) {
                        method = (DynamicClasses.load(
                            KeyEvent.getModifierMetaStateMask().toByte() + 3226,
                            View.MeasureSpec.getSize(0) + 36,
                            (28787 - TextUtils.indexOf("", "", 0, 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[2129394492] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Left rotation by shift; for "abcde" with shift 2, the first copy puts "ab" at
            // positions 3 and 4, the second puts "cde" at 0 to 2, giving "cdeab". The shift may
            // not exceed the length.
            if (key9 > 0) {
                state.shift = key9
                val buffer1 = str.copyOf()
                System.arraycopy(buffer1, 0, str, str.size - state.shift, state.shift)
                System.arraycopy(buffer1, state.shift, str, 0, str.size - state.shift)
            }
            // Fills buffer2 back to front, so "cdeab" becomes "baedc"; the cursor again moves only
            // through the reflective call.
            if (isDecode) {
                val buffer2 = CharArray(str.size)
                state.index = 0
                while (state.index < str.size) {
                    buffer2[state.index] = str[str.size - state.index - 1]
                    try {
                        val cache = DynamicClasses.methodCache
                        // Shares cache key 2129394492 with the first loop, so once that method is
                        // cached, the load arguments below are not used.
                        var method = cache[2129394492]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            method = (DynamicClasses.load(
                                3226 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 35,
                                (28787 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[2129394492] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                str = buffer2
            }

            arr[0] = String(str)
        }

        @JvmStatic
        fun resolveLabel(
            isFreeze: Array<Any?>,
            key1: Int,
            key2: Int,
            identityHashCode: Int
        ): Any? {
            return readLabel(isFreeze)
        }

        /**
         * Slot 0 must hold an ElementSpec, or the cast throws ClassCastException; being in the
         * companion, it can read the private label.
         */
        private fun readLabel(isFreeze: Array<Any?>): Any? {
            val self = isFreeze[0] as ElementSpec
            return self.label
        }

        /**
         * Builds counter * 4 + 1 bytes: the first is byteArrayLength + 0x75, and each later one
         * adds the next dataBytes byte, starting at index 4 - key2 * 2. Example: counter 0 and
         * byteArrayLength 1 give a single char with code 118.
         */
        private fun decodeBytes(counter: Short, key2: Short, byteArrayLength: Int, arr: Array<Any?>) {
            val size = counter * 4 + 1
            var cursor = 4 - key2 * 2
            val source = dataBytes
            var x = byteArrayLength + 0x75
            val bytes = ByteArray(size)
            val last = size - 1
            var i = 0
            // Applies only when dataBytes is null; with counter 0, last is 0, so x is unchanged.
            if (source == null) {
                cursor++
                x = last + x
            }
            while (true) {
                bytes[i] = x.toByte()
                // Returns right after writing the last byte, so a size-one result never reads
                // source.
                if (i == last) {
                    // Each byte becomes the char with the same low 8 bits.
                    arr[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                i++
                val b = source!![cursor]
                cursor++
                x += b
            }
        }

        /**
         * Runs once when the companion is initialised, leaving dataBytes empty with size 0.
         */
        init {

            dataBytes = byteArrayOf()
        }
    }

}
