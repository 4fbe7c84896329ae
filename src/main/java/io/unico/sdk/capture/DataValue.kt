/*
 * Wraps one string that Gson fills from the JSON key dataValue and gives it value semantics:
 * equals and hashCode both rest on that string, and toString joins a prefix built at run time with
 * the value and a closing parenthesis. Each public method advances two file-level counters modulo
 * 128, and all but hashCode check the parity of the sum and throw on the other parity, so their
 * outcome depends on counter state left by earlier calls. The prefix comes from decodeChars, which
 * walks a char table through helper methods found by reflection and cached in
 * ReflectionCache.methodCache under fixed integer keys. Helper names are rebuilt from byte tables
 * by unpackName and decodeString, and decryptString runs a separate cursor-driven XOR pass over
 * its string arguments.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Shared by every instance; each method reads one counter, adds a constant and stores the sum
 * modulo 128 in the other, so after their first update both stay in 0..127.
 */
private var stateB = 1

/**
 * With the initial values, a first toString call reads 0 here, gets step 47, which is odd, and
 * returns its text; after dataValue sets this to 68, the step is 115 and is odd too.
 */
private var stateA = 0

/**
 * Gson fills the private field by its serialized name, so renaming the Kotlin property does not
 * change the JSON key.
 */
public class DataValue(
    @field:SerializedName(value = "dataValue")
    private val dataValue: String,
) {
    /**
     * Returns the string only when stateB + 67 is even, that is when stateB is odd; from stateB =
     * 1 the sum is 68, stateA becomes 68 and the value comes back, while an even stateB leads to
     * NullPointerException.
     */
    fun dataValue(): String {
        val i = stateB + 67
        stateA = i % 128
        if (i % 2 != 0) {
            throw NullPointerException()
        }
        return dataValue
    }

    public override fun toString(): String {
        // MeasureSpec.getSize(0) is 0, so the key is the fixed char 58357; key, length and offset
        // together select which run of the char table decodeChars reads.
        val key: Char = (58357 - View.MeasureSpec.getSize(0)).toChar()
        // Any edge slop below 65536 shifts down to 0, which gives a length of 31 chars.
        val length = (ViewConfiguration.getEdgeSlop() shr 16) + 31
        // Likewise, a fading edge length below 65536 gives offset 0, so reading starts at the head
        // of the char table.
        val offset: Int = ViewConfiguration.getFadingEdgeLength() shr 16
        // decodeChars hands its string back through this one-element array rather than a return
        // value.
        val result = arrayOfNulls<Any>(1)
        decodeChars(
            key,
            length,
            offset,
            result,
        )
        // The decoded prefix is interned so equal prefixes share one String instance; the wrapped
        // value and a closing parenthesis follow it.
        val text = ((result[0] as String).intern()) + (dataValue) + ")"
        // Returns only when stateA is even so that stateA + 47 is odd; an odd stateA leads to
        // NullPointerException, and stateB is updated in both cases.
        val step = stateA + 47
        stateB = step % 128
        if (step % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    /**
     * Hashes only dataValue, matching equals, which compares only that field; the counter updates
     * around it do not change the result and no parity check is made.
     */
    public override fun hashCode(): Int {
        val step = stateB + 63
        stateA = step % 128
        val hashCode = (dataValue).hashCode()
        val next = stateA + 69
        stateB = next % 128
        return hashCode
    }

    public override fun equals(other: Any?): Boolean {
        // Proceeds only when stateB + 75 is even, i.e. when stateB is odd; from the initial stateB
        // = 1 the sum is 76, and an odd sum throws NullPointerException.
        var counter = stateB
        val step = counter + 75
        stateA = step % 128
        if (step % 2 == 0) {
            // Identity short-circuits to true, while any other object that is not a DataValue,
            // null included, gives false.
            if (this !== other) {
                if (other !is DataValue) {
                    return false
                }
                // Kotlin != on two Strings compares contents, so distinct instances holding equal
                // text are equal.
                if (dataValue != other.dataValue) {
                    return false
                }
                val next = stateB + 69
                stateA = next % 128
                return true
            }
            // The identity path also bumps stateA, here from stateB + 97 instead of the + 69 used
            // on the content path.
            counter += 97
            stateA = counter % 128
            return true
        }
        throw NullPointerException()
    }

    private companion object {
        /**
         * Passed unchanged to the mixing helper for every char in decodeChars, together with the
         * char index and the key.
         */
        private var mask: Long = -7026477244474283936L

        /**
         * Source chars for decodeChars, read at offset + index for each index below the requested
         * length.
         */
        private var charTable: CharArray = charArrayOf()

        /**
         * cursor and nextCursor form a second counter pair, private to the companion and advanced
         * the same way as stateA and stateB.
         */
        private var cursor = 0

        private var nextCursor = 1

        /**
         * Byte table that unpackName subtracts from while rebuilding names; decodeChars also uses
         * its size as a name base.
         */
        private var nameTable: ByteArray? = byteArrayOf()

        private var nameOffset = 41

        // Decodes a string from the char table using reflectively loaded helper methods.
        private fun decodeChars(
            key: Char,
            length: Int,
            offset: Int,
            result: Array<Any?>,
        ) {
            // The position object is the loop counter for both phases: the loops read
            // position.index but never change it, so each pass relies on the helper under key
            // 1381282073, which receives the position as both arguments, to move it forward.
            val position = DecodePosition()
            // Phase one fills decoded with one Long per output char; phase two narrows each Long
            // to a Char.
            val decoded = LongArray(length)
            position.index = 0
            while (true) {
                val index = position.index
                // Phase two starts once all length entries are filled; the index is reset so the
                // same advance helper drives the second walk.
                if (index >= length) {
                    val combined = CharArray(length)
                    position.index = 0
                    while (true) {
                        val charIndex = position.index
                        if (charIndex >= length) {
                            val text = String(combined)
                            // The finished string is handed out only when nextCursor + 51 is even;
                            // otherwise NullPointerException is thrown and result[0] stays unset.
                            val step = nextCursor + 51
                            cursor = step % 128
                            if (step % 2 == 0) {
                                result[0] = text
                                return
                            }
                            throw NullPointerException()
                        }
                        val step = nextCursor + 7
                        cursor = step % 128
                        // Both parity branches store the same char and look up the helper under
                        // the same cache key and name, so whichever runs first fills the cache for
                        // the other; the odd branch ends by throwing ArithmeticException after the
                        // call.
                        if (step % 2 == 0) {
                            // toInt().toChar() keeps only the low 16 bits of the mixed Long; for
                            // example 0x10041 becomes 0x0041.
                            combined[charIndex] = decoded[charIndex].toInt().toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = position
                                args[0] = position
                                // The lookup runs once; after the first resolution the cached
                                // Method is reused and the class and name are not rebuilt.
                                val methodCache = ReflectionCache.methodCache
                                var method = methodCache[1381282073]
                                if (method == null) {
                                    val clazz = ReflectionCache.loadClass(
                                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2535,
                                        TextUtils.getOffsetAfter("", 0) + 27,
                                        View.combineMeasuredStates(0, 0).toChar(),
                                    ) as Class<*>
                                    // A name seed of 0 asks unpackName for a one-byte name (0 * 3
                                    // + 1), so its loop writes a single byte and reads no table
                                    // entry.
                                    val nameBase: Byte = 3
                                    val nameSeed = (nameBase - 3).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    unpackName(nameBase.toInt(), nameSeed, nameSeed.toInt(), name)
                                    // getMethod finds only public methods, and invoke is later
                                    // called with a null receiver, which requires the helper to be
                                    // static.
                                    method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    methodCache[1381282073] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                // Reflection wraps the helper's own exception in
                                // InvocationTargetException; rethrowing its cause lets callers see
                                // the original exception, and e itself when there is no cause.
                                throw e.cause ?: e
                            }
                        } else {
                            combined[charIndex] = decoded[charIndex].toInt().toChar()
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = position
                                args[0] = position
                                val methodCache = ReflectionCache.methodCache
                                var method = methodCache[1381282073]
                                if (method == null) {
                                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                    val clazz = ReflectionCache.loadClass(
                                        2535 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                                        27 - (if (convertQuartSecToDecDegrees > 0.0) 1
                                        else if (convertQuartSecToDecDegrees == 0.0) 0 else -1),
                                        TextUtils.indexOf("", "", 0).toChar(),
                                    ) as Class<*>
                                    val nameBase: Byte = 3
                                    val nameSeed = (nameBase - 3).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    unpackName(nameBase.toInt(), nameSeed, nameSeed.toInt(), name)
                                    method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    methodCache[1381282073] = method
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            throw ArithmeticException("/ by zero")
                        }
                    }
                } else {
                    // Phase one, for the char at offset + index: convert its code to a Long, mix
                    // that with the index, mask and key, store it, then advance the position.
                    val step = cursor + 95
                    nextCursor = step % 128
                    val encoded = charTable[offset + index]
                    val encodedValue: Long = try {
                        // The char is passed boxed as its Int code, matching the primitive int
                        // parameter the helper is looked up with.
                        val args = arrayOf<Any?>(encoded.code)
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-227177655]
                        if (method == null) {
                            val classId = 944 - TextUtils.indexOf("", "", 0)
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val clazz = ReflectionCache.loadClass(
                                classId,
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 58,
                                (android.os.Process.getGidForName("") + 48348).toChar(),
                            ) as Class<*>
                            // Here the name base is the size of nameTable and the seed is that
                            // base minus 4, so resizing the table changes which name is rebuilt.
                            val nameBase = nameTable!!.size.toByte()
                            val nameSeed = (nameBase - 4).toByte()
                            val name = arrayOfNulls<Any>(1)
                            unpackName(nameBase.toInt(), nameSeed, nameSeed.toInt(), name)
                            method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache[-227177655] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The index is widened to Long to fit the helper's (long, long, long, int)
                    // signature; Method.invoke unboxes each argument to that type.
                    val step2 = position.index.toLong()
                    val maskValue = mask
                    val mixed: Long = try {
                        val args = arrayOf<Any?>(encodedValue, step2, maskValue, key.code)
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[1361024280]
                        if (method == null) {
                            val clazz = ReflectionCache.loadClass(
                                TextUtils.indexOf("", '0', 0, 0) + 3129,
                                28 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            ) as Class<*>
                            // Base and seed are both 0, giving a one-byte name through the same
                            // path as the advance helper but from a different base.
                            val nameBase: Byte = 0
                            val nameSeed: Byte = nameBase
                            val name = arrayOfNulls<Any>(1)
                            unpackName(nameBase.toInt(), nameSeed, nameSeed.toInt(), name)
                            val longType = Long::class.javaPrimitiveType
                            method = clazz.getMethod(
                                name[0] as String,
                                longType,
                                longType,
                                longType,
                                Int::class.javaPrimitiveType,
                            )
                            methodCache[1361024280] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Stored before the advance call, so the slot written matches the index read
                    // at the start of this pass.
                    decoded[index] = mixed
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = position
                        args[0] = position
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[1381282073]
                        if (method == null) {
                            val classId = MotionEvent.axisFromString("") + 2536
                            val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val clazz = ReflectionCache.loadClass(
                                classId,
                                (if (convertQuartSecToDecDegrees > 0.0) 1
                                else if (convertQuartSecToDecDegrees == 0.0) 0 else -1) + 27,
                                View.resolveSize(0, 0).toChar(),
                            ) as Class<*>
                            val nameBase: Byte = 3
                            val nameSeed = (nameBase - 3).toByte()
                            val name = arrayOfNulls<Any>(1)
                            unpackName(nameBase.toInt(), nameSeed, nameSeed.toInt(), name)
                            method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache[1381282073] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        // Builds a method name from the name table.
        @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun unpackName(
            base: Int,
            lengthSeed: Byte,
            offsetSeed: Int,
            result: Array<Any?>,
        ) {
            // Length grows by three per seed step: seed 0 gives 1 byte, seed 1 gives 4.
            val length = lengthSeed * 3 + 1
            // The table read position starts at offsetSeed * 4 + 4 and moves on by one for each
            // further byte.
            var offset = offsetSeed * 4 + 4
            // Each byte is a running value: it starts at base + 97 and every later byte is the
            // previous one minus the next table byte.
            var value = base + 97
            val bytes = nameTable
            val out = ByteArray(length)
            val last = length - 1
            var pos: Int
            // Without a table the start value comes from offset and the last index instead, and
            // the read position skips ahead by one.
            if (bytes == null) {
                value = offset + -last
                pos = 0
                offset++
            } else {
                pos = 0
            }
            while (true) {
                out[pos] = value.toByte()
                val next = pos + 1
                // The check follows the write, so the last byte is stored before returning and the
                // table is read only length - 1 times.
                if (pos == last) {
                    // The String(byte[], hibyte) constructor with hibyte 0 maps each byte to the
                    // char with the same low 8 bits, so byte -1 becomes char 255.
                    result[0] = java.lang.String(out, 0) as String
                    return
                }
                // Subtraction runs in Int, and toByte at the next write keeps only the low 8 bits,
                // so running values outside the byte range wrap.
                value += -bytes!![offset]
                pos = next
                offset++
            }
        }


        /**
         * Counter pair for decryptString, separate from the other two pairs; from cursorB = 1 its
         * first check sees 32 and passes.
         */
        private var cursorA: Int = 0
        private var cursorB: Int = 1
        /**
         * Masked with 3 and with 2 to give the name bases of the first two helper lookups, which
         * are 3 and 2 while the mask is 0xFF.
         */
        private var nameMask: Int = 0xFF
        /**
         * Byte table read by decodeString; its size is also the name base of the fourth helper
         * lookup.
         */
        private var encodedBytes: ByteArray = byteArrayOf()

        /**
         * keyChar, keyInt and keyLong are each XORed with the same 64-bit constant to form the
         * per-char XOR mask in decryptString.
         */
        private var keyChar: Char = '\uBF84'
        private var keyInt: Int = 1099799052
        private var keyLong: Long = -6617607543834165372L

        /**
         * Decodes an obfuscated string into output[0], using helper methods that are
         * resolved by reflection and cached in [ReflectionCache.methodCache].
         */
        private fun decryptString(
            encryptedA: String,
            encryptedB: String,
            headerMarker: String,
            decryptedLength: Int,
            prime: Char,
            output: Array<Any?>
        ) {
            // Proceeds only when cursorB + 31 is even; an odd sum throws ArithmeticException
            // before any input is read.
            val i1 = cursorB + 31
            cursorA = i1 % 128
            if (i1 % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            // The loop writes back into both working arrays, so it works on copies of headerMarker
            // and encryptedA.
            val charArray = headerMarker.toCharArray()
            val i2 = cursorB + 77
            cursorA = i2 % 128
            val charArray2 = encryptedB.toCharArray()
            val charArray1 = encryptedA.toCharArray()
            val i3 = cursorA + 63
            cursorB = i3 % 128
            val up = CipherCursor()
            val length = charArray1.size
            val charArray3 = CharArray(length)
            val length2 = charArray.size
            val charArray4 = CharArray(length2)
            System.arraycopy(charArray1, 0, charArray3, 0, length)
            System.arraycopy(charArray, 0, charArray4, 0, length2)
            // Before the loop the first working char is XORed with prime and the third header char
            // is raised by decryptedLength, so headerMarker needs at least three chars and
            // encryptedA at least one.
            charArray3[0] = (charArray3[0].code xor prime.code).toChar()
            charArray4[2] = (charArray4[2].code + decryptedLength).toChar()
            val length3 = charArray2.size

            // One output char is produced per encryptedB char, at the same index.
            val charArray5 = CharArray(length3)
            up.position = 0
            // up.position is both the loop counter and the output index; the two index helpers
            // read the cursor and return the indices invoke and invoke2.
            while (up.position < length3) {
                val invoke: Int
                val invoke2: Int
                try {
                    val firstMethod = (ReflectionCache.methodCache[1265898568] ?: run {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val cls = ReflectionCache.resolveClass(
                            2838 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                            27 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            ((ViewConfiguration.getTouchSlop() shr 8) + 12529).toChar()
                        ) as Class<*>
                        val b = (nameMask and 3).toByte()
                        val b1 = (b - 4).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(b.toShort(), b1, (b1 + 1).toByte().toShort(), nameOut)
                        cls.getMethod(nameOut[0] as String, *arrayOf<Class<*>>(Any::class.java))
                            .also { it ->
                                ReflectionCache.methodCache[1265898568] = it
                            }
                    }) as Method
                    // invoke indexes the header copy and invoke2 indexes both copies, so each
                    // returned index must lie inside the array it is used on or an
                    // ArrayIndexOutOfBoundsException follows.
                    invoke = firstMethod.invoke(null, up) as Int
                    val secondMethod = (ReflectionCache.methodCache[744575383] ?: run {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val cls = ReflectionCache.resolveClass(
                            2750 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 28,
                            View.combineMeasuredStates(0, 0).toChar()
                        ) as Class<*>
                        val b = (nameMask and 2).toByte()
                        val b1 = (b - 3).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(b.toShort(), b1, (b1 + 1).toByte().toShort(), nameOut)
                        cls.getMethod(nameOut[0] as String, *arrayOf<Class<*>>(Any::class.java))
                            .also { it ->
                                ReflectionCache.methodCache[744575383] = it
                            }
                    }) as Method
                    invoke2 = secondMethod.invoke(null, up) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The working char is chosen by position modulo 4, cycling over the first four
                // chars of the encryptedA copy; position 5, for example, reads index 1.
                val i4 = charArray3[up.position % 4].code * 32718
                val c2 = charArray4[invoke]
                try {
                    val thirdMethod = (ReflectionCache.methodCache[199378119] ?: run {
                        val complexValue = TypedValue.complexToFloat(0)
                        val cls = ReflectionCache.resolveClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 479,
                            53 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1),
                            (23105 - KeyEvent.normalizeMetaState(0)).toChar()
                        ) as Class<*>
                        val b = 0.toByte()
                        val b1 = (b - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(b.toShort(), b1, (b1 + 1).toByte().toShort(), nameOut)
                        cls.getMethod(
                            nameOut[0] as String, *arrayOf<Class<*>>(
                                Any::class.java,
                                Int::class.javaPrimitiveType!!,
                                Int::class.javaPrimitiveType!!
                            )
                        ).also { it ->
                            ReflectionCache.methodCache[199378119] = it
                        }
                    }) as Method
                    // The third helper gets the cursor and two ints and its return value is not
                    // used; currentChar is read from the cursor only after this call.
                    thirdMethod.invoke(null, up, i4, c2.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val i5 = charArray3[invoke2].code * 32718

                val c3 = charArray4[invoke]

                val charValue: Char
                try {
                    val fourthMethod = (ReflectionCache.methodCache[-2076049582] ?: run {
                        val cls = ReflectionCache.resolveClass(
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 1925,
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 42,
                            (22068 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                        ) as Class<*>
                        val b = encodedBytes.size.toByte()
                        val b1 = (b - 5).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeString(b.toShort(), b1, (b1 + 1).toByte().toShort(), nameOut)
                        cls.getMethod(
                            nameOut[0] as String,
                            *arrayOf<Class<*>>(Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                        ).also { it ->
                            ReflectionCache.methodCache[-2076049582] = it
                        }
                    }) as Method
                    // The fourth helper turns the scaled char and a header char into a Char that
                    // replaces charArray4[invoke2], so later positions see the updated header.
                    charValue = fourthMethod.invoke(null, i5, c3.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                charArray4[invoke2] = charValue

                // This char is also written into the working copy at invoke2, carrying state
                // forward to the next position.
                val c4 = up.currentChar

                charArray3[invoke2] = c4

                val setX2 = up.position

                // Only the low 16 bits of each key survive the final char conversion.
                val key1 = (keyLong xor 0xA42989001ED1BF84u.toLong()).toInt()

                // key2 XORs keyInt with the low 32 bits of the constant, the same bits that key1's
                // toInt keeps from the 64-bit XOR.
                val key2 = (keyInt xor 0xA42989001ED1BF84u.toLong().toInt())

                val key3 = (keyChar.code.toLong() xor 0xA42989001ED1BF84u.toLong()).toInt().toChar().code

                // Each output char is the cursor's char XORed with the encryptedB char at the same
                // position and with the three keys, cut to 16 bits by toChar.
                charArray5[setX2] = (c4.code xor charArray2[setX2].code xor key1 xor key2 xor key3).toChar()

                // Advancing here, after all helpers ran, is what ends the loop at length3.
                up.position = setX2 + 1
            }

            // The result goes out through output[0]; an empty encryptedB gives an empty string
            // without calling any helper.
            output[0] = String(charArray5)
        }

        /**
         * Rebuilds a name like unpackName but from encodedBytes: the first byte is start + 117,
         * each later byte subtracts the next table byte, and the length is 1 - offset * 3.
         */
        private fun decodeString(
            start: Short,
            length: Byte,
            offset: Short,
            out: Array<Any?>
        ) {
            var tempA = start + 117
            val data = encodedBytes
            // Callers pass offset as length + 1, so an offset of 0 gives a one-byte result and the
            // loop returns on its first pass without touching encodedBytes.
            val resultArray = ByteArray(1 - offset * 3)
            // The read index starts at length + 4 and is bumped before each pass, so the first
            // byte read is at length + 5.
            var dataIndex = length + 4
            var resultIndex = -1
            val lastIndex = resultArray.size - 1

            while (true) {
                dataIndex++
                resultIndex++
                resultArray[resultIndex] = tempA.toByte()
                // The write precedes this check, so the final byte is stored and the table is read
                // one time fewer than the result length.
                if (resultIndex == lastIndex) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(resultArray.size) { (resultArray[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Subtraction runs in Int; the byte conversion on the next write keeps only the
                // low 8 bits.
                tempA += -data[dataIndex]
            }
        }
    }
}
