/*
 * Holds two nullable Int components with value equality, a 31-based hash, a map view and a text
 * form. The map keys and the text prefix and separator are rebuilt on each call by decodeChars.
 * decodeChars reads chars from encodedChars, runs each through methods looked up by reflection and
 * cached in ReflectionCache.methodCache, and hands back the String through a one-slot array. The
 * names for those lookups come from decodeName, which rebuilds bytes from encodedBytes. Companion
 * counters shared by all instances are updated on most calls but never enter the hash value.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

@Suppress("ALL")
class IntValuePair(
    private val firstValue: Int?,
    private val secondValue: Int?
) {
    /**
     * After the identity and type checks, the first component is compared, then the second; Int?
     * comparison with != goes through equals, so two null components count as equal.
     */
    override fun equals(other: Any?): Boolean {
        var counter = flagIndexAlt
        flagIndex = (counter + 113) % 128
        var z = true
        if (this === other) {
            counter += 7
            flagIndex = counter % 128
            return if (counter % 2 != 0) false else z
        }
        if (other !is IntValuePair) {
            return false
        }
        // A mismatch in the first component returns before the second component is looked at.
        if (firstValue != other.firstValue) {
            flagIndexAlt = (flagIndex + 111) % 128
            return false
        }
        if (secondValue != other.secondValue) {
            val check = flagIndexAlt + 7
            flagIndex = check % 128
            if (check % 2 == 0) {
                z = false
            }
        }
        return z
    }

    /**
     * Uses 31 * h1 + h2 with null mapped to 0, so (2, 3) gives 2 * 31 + 3 = 65 and (null, 3) gives
     * 3; it covers the same two components that equals compares.
     */
    override fun hashCode(): Int {
        val intValueHashCode: Int
        var intSecondValue = 0

        if (firstValue == null) {
            flagIndex = (flagIndexAlt + 99) % 128
            intValueHashCode = 0
        } else {
            intValueHashCode = firstValue.hashCode()
            flagIndexAlt = (flagIndex + 83) % 128
        }

        val intValue = intValueHashCode * 31
        if (secondValue != null) {
            intSecondValue = secondValue.hashCode()
            flagIndexAlt = (flagIndex + 89) % 128
        }

        return intValue + intSecondValue
    }

    /**
     * Builds a two-entry map with decoded keys and the raw components as values, nulls included;
     * if both decoded keys were equal, mapOf would keep only the second pair.
     */
    fun asMap(): Map<String, Any?> {
        flagIndex = (flagIndexAlt + 13) % 128
        val firstKey = arrayOfNulls<Any?>(1)
        // Color.argb(0, 0, 0, 0) is 0, so the key char is 17997; the chunk is 1 as long as the key
        // repeat delay stays below 65536 ms.
        decodeChars(
            (17997 - Color.argb(0, 0, 0, 0)).toChar(),
            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 1,
            ExpandableListView.getPackedPositionType(0L),
            firstKey
        )
        // intern() returns the pooled instance, so repeated calls share one String object for this
        // key.
        val pair = (firstKey[0] as String).intern() to firstValue
        val secondChar = (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
        // axisFromString returns -1 for an unknown name, so the empty label gives a second key of
        // length 1.
        val secondChunk = -MotionEvent.axisFromString("")
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val secondKey = arrayOfNulls<Any?>(1)
        // compareTo(0L) yields -1, 0 or 1 by the sign of the timeout, so a positive zoom timeout
        // starts the read at index 1.
        decodeChars(secondChar, secondChunk, zoomControlsTimeout.compareTo(0L), secondKey)
        val pairSecond = (secondKey[0] as String).intern() to secondValue
        val mapResult = mapOf(pair, pairSecond)
        val check = flagIndex + 9
        flagIndexAlt = check % 128
        if (check % 2 != 0) {
            return mapResult
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val prefix = arrayOfNulls<Any?>(1)
        // Prefix is 13 chars from index 2: getOffsetBefore on an empty string at 0 is 0, and
        // getMirror leaves '0' (code 48) unchanged.
        decodeChars(
            (31541 - View.MeasureSpec.getSize(0)).toChar(),
            13 - TextUtils.getOffsetBefore("", 0),
            AndroidCharacter.getMirror('0').code - 46,
            prefix
        )
        val prefixText = (prefix[0] as String).intern()
        // toString() on Int? is the null-safe extension, so a null component prints as null
        // instead of throwing.
        val firstText = firstValue.toString()
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val separatorChar = (globalActionKeyTimeout.compareTo(0L) + 38837).toChar()
        // The separator is 4 chars when keyCodeFromString gives 0 for the empty name; lastIndexOf
        // on an empty string is -1, so the read starts at index 15.
        val separatorChunk = 4 - KeyEvent.keyCodeFromString("")
        val separatorOffset = TextUtils.lastIndexOf("", '0', 0) + 16
        val separator = arrayOfNulls<Any?>(1)
        decodeChars(separatorChar, separatorChunk, separatorOffset, separator)
        val result = prefixText + firstText + (separator[0] as String).intern() + secondValue + ")"
        val check = flagIndex + 101
        flagIndexAlt = check % 128
        if (check % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    companion object {
        // Counters mixed into each call to vary the control flow.
        private var flagIndex = 0
        private var flagIndexAlt = 1

        /**
         * Byte source for decodeName; its size is also the pool argument of one decodeName call in
         * decodeChars.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()
        private var seedValue = 186

        private var opCounter = 0
        private var opCounterAlt = 1
        /**
         * Char source for decodeChars; every index numColors + position that is read must lie
         * inside this array.
         */
        private var encodedChars = charArrayOf()
        /**
         * Passed unchanged as the third argument of the mixing call for every decoded char.
         */
        private var decodedLong = -9064396600880198916L

        // Decodes the name of a reflectively called method from encodedBytes.
        private fun decodeName(
            poolSize: Byte,
            offset: Byte,
            totalChunks: Short,
            outputArray: Array<Any?>
        ) {
            // Output length is 1 - 3 * totalChunks, so totalChunks 0 yields 1 byte and -2 yields
            // 7; a positive value gives a negative size, and ByteArray then throws.
            val length = 1 - totalChunks * 3
            var bIndex = 101 - poolSize
            // position is incremented before each read, so reading from source begins at offset +
            // 5.
            var position = offset + 4
            val source = encodedBytes
            val array = ByteArray(length)
            var idx = 0
            if (source == null) {
                bIndex += -position
            }
            // Each later byte is the previous byte minus source[position], a running difference; a
            // length of 1 returns before source is touched.
            while (true) {
                position++
                val next = idx + 1
                array[idx] = bIndex.toByte()
                if (next == length) {
                    // The (bytes, 0) constructor uses 0 as the high byte, mapping each byte to a
                    // char in 0..255 without a charset.
                    outputArray[0] = java.lang.String(array, 0).toString()
                    return
                }
                bIndex += -source!![position]
                idx = next
            }
        }

        // Decodes a string from encodedChars through reflectively loaded helpers.
        private fun decodeChars(variableChar: Char, chunk: Int, numColors: Int, output: Array<Any?>) {
            // Two passes over one DecodeCursor: the first turns each source char into a long
            // through reflective calls, the second narrows each long to a char. output[0] then
            // receives a String of chunk chars.
            val variableCharArray = DecodeCursor()
            val longIntArray = LongArray(chunk)
            try {
                variableCharArray.position = 0
                opCounterAlt = (opCounter + 97) % 128
                // Only the advance call at the end of this loop can change position, so the loop
                // ends only if that reflective call moves the cursor.
                while (variableCharArray.position < chunk) {
                    val myIdx = variableCharArray.position
                    opCounter = (opCounterAlt + 97) % 128
                    val encodedChar = encodedChars[numColors + myIdx]
                    val cache = ReflectionCache.methodCache
                    // Each Method is resolved once and stored in ReflectionCache.methodCache under
                    // a fixed int key, so later calls skip class loading and name decoding.
                    var charMethod = cache[-227177655]
                    if (charMethod == null) {
                        val classOffset = (ViewConfiguration.getFadingEdgeLength() shr 16) + 944
                        // Thread priorities run from -20 to 19, so priority + 20 is 0..39 and shr
                        // 6 is 0, giving 59.
                        val classLength = 59 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val loadedClass = ReflectionCache.loadClass(
                            classOffset,
                            classLength,
                            (elapsedCpuTime.compareTo(0L) + 48346).toChar()
                        ) as Class<*>
                        val nameFirst: Byte = 0
                        val nameSecond = (nameFirst - 1).toByte()
                        val name = arrayOfNulls<Any?>(1)
                        decodeName(nameFirst, nameSecond, (nameSecond + 1).toByte().toShort(), name)
                        charMethod = loadedClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-227177655] = charMethod
                    }
                    // invoke with a null receiver only works for a static method; it takes the
                    // char code as an int and returns a Long.
                    val charValue = (charMethod as Method).invoke(null, encodedChar.code) as Long

                    val cursorPosition = variableCharArray.position.toLong()
                    val key = decodedLong
                    var mixMethod = cache[1361024280]
                    if (mixMethod == null) {
                        val classOffset = 3128 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                        val classLength = 28 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val loadedClass = ReflectionCache.loadClass(
                            classOffset,
                            classLength,
                            packedPosition.compareTo(0L).toChar()
                        ) as Class<*>
                        // The pool argument is encodedBytes' size, so the name resolved here
                        // depends on that array's length at the first lookup.
                        val nameFirst = encodedBytes!!.size.toByte()
                        val nameSecond = (nameFirst - 5).toByte()
                        val name = arrayOfNulls<Any?>(1)
                        decodeName(nameFirst, nameSecond, (nameSecond + 1).toByte().toShort(), name)
                        val longType = Long::class.javaPrimitiveType
                        mixMethod = loadedClass.getMethod(
                            name[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1361024280] = mixMethod
                    }
                    // Mixed values stay as longs until every char is processed; the second pass
                    // narrows them.
                    longIntArray[myIdx] =
                        (mixMethod as Method).invoke(null, charValue, cursorPosition, key, variableChar.code) as Long

                    // The advance method takes the cursor as both arguments; the second pass uses
                    // the same cache key, so whichever pass resolves it first serves both.
                    var advanceMethod = cache[1381282073]
                    if (advanceMethod == null) {
                        val loadedClass = ReflectionCache.loadClass(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 2535,
                            27 - KeyEvent.getDeadChar(0, 0),
                            (TextUtils.indexOf("", '0') + 1).toChar()
                        ) as Class<*>
                        val nameFirst: Byte = 1
                        val nameSecond = (-nameFirst).toByte()
                        val name = arrayOfNulls<Any?>(1)
                        decodeName(nameFirst, nameSecond, (nameSecond + 1).toByte().toShort(), name)
                        advanceMethod = loadedClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1381282073] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, variableCharArray, variableCharArray)
                }

                // toInt().toChar() keeps only the low 16 bits, so 0x10041L becomes 'A'.
                val chars = CharArray(chunk)
                variableCharArray.position = 0
                opCounterAlt = (opCounter + 93) % 128
                while (true) {
                    val myIdx = variableCharArray.position
                    if (myIdx >= chunk) {
                        // A chunk of 0 skips both loops' bodies and yields an empty String.
                        output[0] = String(chars)
                        return
                    }
                    val check = opCounter + 125
                    opCounterAlt = check % 128
                    chars[myIdx] = longIntArray[myIdx].toInt().toChar()
                    val cache = ReflectionCache.methodCache
                    var advanceMethod = cache[1381282073]
                    if (advanceMethod == null) {
                        val classOffset: Int
                        val classLength: Int
                        val classKey: Char
                        // Both branches reproduce the first pass's class arguments 2535, 27 and
                        // char 0; for example, Color.rgb(0, 0, 0) is -16777216, so -16777189 minus
                        // it is 27.
                        if (check % 2 == 0) {
                            classOffset = TextUtils.lastIndexOf("", '0') + 2536
                            classLength = TextUtils.getCapsMode("", 0, 0) + 27
                            classKey = (-1 - MotionEvent.axisFromString("")).toChar()
                        } else {
                            classOffset = android.os.Process.getGidForName("") + 2536
                            classLength = -16777189 - Color.rgb(0, 0, 0)
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            classKey = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar()
                        }
                        val loadedClass = ReflectionCache.loadClass(classOffset, classLength, classKey) as Class<*>
                        val nameFirst: Byte = 1
                        val nameSecond = (-nameFirst).toByte()
                        val name = arrayOfNulls<Any?>(1)
                        decodeName(nameFirst, nameSecond, (nameSecond + 1).toByte().toShort(), name)
                        advanceMethod = loadedClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1381282073] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, variableCharArray, variableCharArray)
                    if (check % 2 == 0) {
                        throw NullPointerException()
                    }
                }
            } catch (e: Throwable) {
                // Method.invoke wraps failures of the called method in InvocationTargetException;
                // rethrowing the cause surfaces the original exception, and other throwables pass
                // through unchanged.
                throw e.cause ?: e
            }
        }
    }
}
