/*
 * Holds an optional href and spacing pair and builds its string form from text assembled at
 * runtime instead of literals. toString asks decodeChars for a prefix and a separator. decodeChars
 * walks charTable and turns each entry into a character through three static methods it finds by
 * reflection. decodeName supplies the names of those methods from bytesData. Resolved Method
 * objects are kept in ReflectionLoader.methodCache under fixed integer keys, so later calls reuse
 * them instead of loading classes and building names again.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Equality and hashing come from both nullable properties; only toString is replaced.
 */
data class CaptureDataPair(
    val href: CaptureHref? = null,
    val spacing: CaptureSpacing? = null,
) {
    companion object {
        /**
         * Source of the running differences that decodeName turns into method names; its size also
         * seeds the name of the mixing method.
         */
        private val bytesData: ByteArray? = byteArrayOf()
        /**
         * Only its low two bits are used: 173 and 3 gives 1, so the cursor-advance method name is
         * built with decodeName(1, 0, 0).
         */
        private const val keyByte: Int = 173

        private val charTable: CharArray = charArrayOf()
        /**
         * Passed unchanged as the third argument of the mixing method for every character.
         */
        private const val seedValue: Long = -9088740651611106699L

        // Decodes `length` characters of charTable starting at `offset`, using helper methods resolved by reflection
        private fun decodeChars(key: Char, length: Int, offset: Int, result: Array<Any?>) {
            // Shared cursor whose index drives both loops; between the two resets to zero, it is
            // moved only by the reflected advance method, which receives the cursor as both
            // arguments.
            val tableInstance = DecodeCursor()
            val calculations = LongArray(length)
            tableInstance.index = 0
            // With a length of zero, neither loop runs and result receives a string with no
            // characters.
            while (tableInstance.index < length) {
                val index = tableInstance.index
                val encoded = charTable[offset + index]
                val methodCache = ReflectionLoader.methodCache

                val charValue = try {
                    // On a cache miss, the class is loaded, the method name is built and the
                    // method is stored, so later characters skip that work.
                    var charMethod = methodCache[-227177655]
                    if (charMethod == null) {
                        val global = ReflectionLoader.loadClass(
                            KeyEvent.keyCodeFromString("") + 944,
                            AndroidCharacter.getMirror('0').code + 11,
                            (48347 - Drawable.resolveOpacity(0, 0)).toChar()
                        ) as Class<*>
                        val nameResult = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, nameResult)
                        charMethod = global.getMethod(nameResult[0] as String, Int::class.javaPrimitiveType)
                        methodCache[-227177655] = charMethod
                    }
                    (charMethod as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Reflection wraps failures of the called method, so the cause is rethrown to
                    // surface the original exception.
                    throw e.cause ?: e
                }

                val mixedValue = try {
                    var mixMethod = methodCache[1361024280]
                    if (mixMethod == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val global = ReflectionLoader.loadClass(
                            3128 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            29 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                            (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                        ) as Class<*>
                        // The array size is truncated to a byte; the index and length seeds are
                        // four less than that.
                        val seedByte = bytesData!!.size.toByte()
                        val indexByte = (seedByte - 4).toByte()
                        val nameResult = arrayOfNulls<Any>(1)
                        decodeName(seedByte.toInt(), indexByte.toInt(), indexByte.toInt(), nameResult)
                        mixMethod = global.getMethod(
                            nameResult[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[1361024280] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, charValue, index.toLong(), seedValue, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                calculations[index] = mixedValue

                // Advances the cursor to the next position
                try {
                    var advanceMethod = methodCache[1381282073]
                    if (advanceMethod == null) {
                        val global = ReflectionLoader.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 2535,
                            27 - ExpandableListView.getPackedPositionGroup(0L),
                            KeyEvent.normalizeMetaState(0).toChar()
                        ) as Class<*>
                        // 173 and 3 gives 1, and 1 minus 1 gives 0, so the name is a single byte,
                        // 101 minus 1, equal to 100.
                        val seedByte = (keyByte and 3).toByte()
                        val indexByte = (seedByte - 1).toByte()
                        val nameResult = arrayOfNulls<Any>(1)
                        decodeName(seedByte.toInt(), indexByte.toInt(), indexByte.toInt(), nameResult)
                        advanceMethod = global.getMethod(nameResult[0] as String, Any::class.java, Any::class.java)
                        methodCache[1381282073] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, tableInstance, tableInstance)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            val characterArray = CharArray(length)
            // Reset is required because the first loop leaves the index at length, which would
            // otherwise skip this loop.
            tableInstance.index = 0
            while (tableInstance.index < length) {
                val index = tableInstance.index
                // Each Long is narrowed to Int and then to Char, which keeps only its low 16 bits.
                characterArray[index] = calculations[index].toInt().toChar()
                try {
                    val methodCache = ReflectionLoader.methodCache
                    var advanceMethod = methodCache[1381282073]
                    if (advanceMethod == null) {
                        val global = ReflectionLoader.loadClass(
                            TextUtils.indexOf("", "", 0) + 2535,
                            android.os.Process.getGidForName("") + 28,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                        ) as Class<*>
                        val seedByte = (keyByte and 3).toByte()
                        val indexByte = (seedByte - 1).toByte()
                        val nameResult = arrayOfNulls<Any>(1)
                        decodeName(seedByte.toInt(), indexByte.toInt(), indexByte.toInt(), nameResult)
                        advanceMethod = global.getMethod(nameResult[0] as String, Any::class.java, Any::class.java)
                        methodCache[1381282073] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, tableInstance, tableInstance)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // The string is returned through the caller's one-slot array.
            result[0] = String(characterArray)
        }

        // Builds a method name from bytesData by running differences
        private fun decodeName(valueSeed: Int, indexSeed: Int, lengthSeed: Int, result: Array<Any?>) {
            // A lengthSeed of 0 gives length 1, so only the first byte is written and the loop
            // returns before reading source.
            val length = lengthSeed * 3 + 1
            val source = bytesData
            var index = 4 - indexSeed * 2
            // The first byte is 101 minus valueSeed; each later byte is the previous value minus
            // the next source byte.
            var value = 101 - valueSeed
            val array = ByteArray(length)
            val last = length - 1
            var position = 0
            if (source == null) {
                value = index + -last
                index++
            }
            while (true) {
                // toByte keeps the low 8 bits, so the running difference wraps instead of
                // overflowing the array type.
                array[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps each byte to exactly one character, so the name has length
                    // characters.
                    result[0] = String(array, charset("ISO-8859-1"))
                    return
                }
                position++
                value += -source!![index]
                index++
            }
        }

    }


    override fun toString(): String {
        val boundClassName = run {
            val keyChar = (TextUtils.getOffsetAfter("", 0) + 60960).toChar()
            val maxVolume = AudioTrack.getMaxVolume()
            // A positive maximum volume gives 27 minus 1, equal to 26 characters; zero gives 27.
            val length = 27 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val offset = ViewConfiguration.getTapTimeout() shr 16
            val decoded = arrayOfNulls<Any>(1)
            decodeChars(keyChar, length, offset, decoded)
            (decoded[0] as String).intern()
        }

        // Kotlin's nullable toString turns a missing href into the text null instead of throwing.
        val constantValue = href.toString()

        val downEvent = View.resolveSize(0, 0).toChar()
        val separatorLength = Color.blue(0) + 19
        val separatorOffset = android.os.Process.getGidForName("") + 27
        val maxSeekBufferDurationInSecondless = run {
            val decoded = arrayOfNulls<Any>(1)
            decodeChars(downEvent, separatorLength, separatorOffset, decoded)
            (decoded[0] as String).intern()
        }

        // String concatenation calls toString on spacing, so null also appears as the text null.
        val htmlDescriptionSummary = spacing

        val animationStartTime = ")"

        // The order is prefix, href, separator, spacing, then a closing parenthesis.
        return boundClassName + constantValue + maxSeekBufferDurationInSecondless + htmlDescriptionSummary + animationStartTime
    }

}
