/*
 * Holds three optional lists of MappableEntry and exposes them as a map, as a string and through
 * value equality. toMap pairs each list, turned into per-entry maps by toMaps, with an interned
 * key from decryptString, and toString joins each list's own text with separators from the same
 * routine. decryptString transforms its input two characters at a time through a round method
 * found reflectively and kept in MethodCache. It then moves its DecodeCursor with a second cached
 * method, whose name buildLookupName assembles. equals and hashCode look only at the three lists.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal class EntryLists(
    private val firstList: List<MappableEntry>?,
    private val secondList: List<MappableEntry>?,
    private val thirdList: List<MappableEntry>?) {


    /**
     * Values come from toMaps, so a null list appears as an empty list, never as null.
     */
    fun toMap(): Map<String, Any> = mapOf(
        decryptString("", Color.argb(0, 0, 0, 0) + 1).intern() to firstList.toMaps(),
        decryptString("", 1 - View.getDefaultSize(0, 0)).intern() to secondList.toMaps(),
        decryptString("", (ViewConfiguration.getJumpTapTimeout() shr 16) + 1).intern() to thirdList.toMaps(),
    )


    /**
     * Kotlin's nullable toString turns a null list into the text "null" here, not an empty string.
     */
    override fun toString(): String = decryptString("", 29 - ImageFormat.getBitsPerPixel(0)).intern() +
        firstList.toString() +
        decryptString("", TypedValue.complexToFraction(0, 0.0f, 0.0f).let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 } + 4).intern() +
        secondList.toString() +
        decryptString("", 4 - (ViewConfiguration.getWindowTouchSlop() shr 8)).intern() +
        thirdList.toString()


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so a subclass instance is never equal even with
        // the same lists.
        if (other == null || this::class != other::class) return false
        other as EntryLists
        
        
        // List equality compares elements in order, and two null lists count as equal.
        if (firstList != other.firstList) return false
        if (secondList != other.secondList) return false
        if (thirdList != other.thirdList) return false
        
        
        return true
    }


    /**
     * Uses the usual multiplier of 31 with null as 0, matching equals; for example, three null
     * lists hash to 0.
     */
    override fun hashCode(): Int {
        var result = (firstList?.hashCode() ?: 0)
        result = 31 * result + (secondList?.hashCode() ?: 0)
        result = 31 * result + (thirdList?.hashCode() ?: 0)
        return result
    }

    private companion object {
        /**
         * Read by buildLookupName as byte offsets; when null, that method picks a different start
         * value and index.
         */
        private var decodeKeyBytes: ByteArray? = ByteArray(0)

        /**
         * XORed with two fixed character codes to derive xorKeyA and xorKeyB; the Int-to-Char
         * conversion keeps only the low 16 bits.
         */
        private val keyMask = 0xFBAFD38DCFAB8954uL.toLong()

        private val xorKeyA = ('\ude25'.code.toLong() xor keyMask).toInt().toChar()
        private val xorKeyB = ('\u7ae6'.code.toLong() xor keyMask).toInt().toChar()
        /**
         * Passed as the fourth argument to the first half-round, and roundKeyB to the second.
         */
        private val roundKeyA = '\u7e7a'
        private val roundKeyB = '\uc0ae'


        // Decodes the characters pairwise in 16 rounds; each half-round is computed by a reflectively loaded method.
        private fun decryptString(s: String, i: Int): String {
            val encryptedChars = s.toCharArray()
            val cursor = DecodeCursor()
            // Has the same length as the input; the final string is cut to i characters.
            val resultChars = CharArray(encryptedChars.size)

            cursor.index = 0
            val chunkChars = CharArray(2)

            // Each step reads index and index + 1, so the loop relies on an even-length input.
            while (cursor.index < encryptedChars.size) {
                chunkChars[0] = encryptedChars[cursor.index]
                chunkChars[1] = encryptedChars[cursor.index + 1]
                
                // Starts at 58224 and drops by 40503 after each round, going negative in Int
                // arithmetic: 58224, 17721, then -22782.
                var delta = 58224
                repeat(16) {
                    val v1 = chunkChars[1].code
                    val v0 = chunkChars[0].code
                    // Mixes the left character with delta and xorKeyA; the round method also gets
                    // v0 shifted right by 5 and roundKeyA, and returns the new right character.
                    val mixedLeft = (v0 + delta) xor ((v0 shl 4) + xorKeyA.code)
                    val methods = MethodCache.methods
                    val updatedV1: Char = try {
                        val args = arrayOf<Any?>(v1, mixedLeft, v0 ushr 5, roundKeyA.code)
                        // Loads the class and method only on first use and caches them under a
                        // fixed id, so later rounds and calls skip reflection.
                        var method = methods[-307286167]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cls = MethodCache.loadClass(
                                3261 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                108 - AndroidCharacter.getMirror('0').code,
                                (59899 - Color.alpha(0)).toChar()) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod("", intType, intType, intType, intType)
                            methods.put(-307286167, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause when present, such as a target exception wrapped by
                        // Method.invoke, and otherwise the caught throwable itself.
                        throw e.cause ?: e
                    }
                    chunkChars[1] = updatedV1

                    val currentV0 = chunkChars[0].code
                    // Uses the right character just updated, so the two half-rounds must run in
                    // this order.
                    val mixedRight = (updatedV1.code + delta) xor ((updatedV1.code shl 4) + xorKeyB.code)
                    val updatedV0: Char = try {
                        val args = arrayOf<Any?>(currentV0, mixedRight, updatedV1.code ushr 5, roundKeyB.code)
                        // Uses the same id as the first half-round, so a method loaded there is
                        // reused here.
                        var method = methods[-307286167]
                        if (method == null) {
                            val cls = MethodCache.loadClass(
                                TextUtils.getCapsMode("", 0, 0) + 3261,
                                TextUtils.indexOf("", "", 0) + 60,
                                (59899 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod("", intType, intType, intType, intType)
                            methods.put(-307286167, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    chunkChars[0] = updatedV0
                    
                    delta -= 40503
                }

                // Stores the pair only after all 16 rounds, at the same positions it was read
                // from.
                resultChars[cursor.index] = chunkChars[0]
                resultChars[cursor.index + 1] = chunkChars[1]
                
                // Advances the cursor through a reflectively loaded method.
                try {
                    // The loop ends only if this call moves cursor.index forward, because nothing
                    // else in the loop changes it.
                    val args = arrayOf<Any?>(cursor, cursor)
                    val methods = MethodCache.methods
                    var method = methods[-1228853181]
                    if (method == null) {
                        val classIndex = TextUtils.indexOf("", '0', 0) + 768
                        val elapsed = SystemClock.elapsedRealtime()
                        val cls = MethodCache.loadClass(
                            classIndex,
                            60 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                            (ViewConfiguration.getTapTimeout() shr 16).toChar()) as Class<*>
                        val out = arrayOfNulls<Any>(1)
                        // With zero arguments, size is 1, so the name gets only its start value
                        // and decodeKeyBytes is never read.
                        buildLookupName(0, 0.toByte(), 0.toShort(), out)
                        method = cls.getMethod(out[0] as String, Any::class.java, Any::class.java)
                        methods.put(-1228853181, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Keeps only the first i characters, so i must not exceed the input length.
            return String(resultChars, 0, i)
        }

        /**
         * Builds lengthFactor * 3 + 1 characters: the first is 98 - base * 4, and each later one
         * adds the byte of decodeKeyBytes at an index that starts at 4 - keyOffset * 2 and rises
         * by one per character.
         */
        private fun buildLookupName(base: Int, keyOffset: Byte, lengthFactor: Short, out: Array<Any?>) {
            var lastByte = 98 - base * 4
            val size = lengthFactor * 3 + 1
            val keys = decodeKeyBytes
            var key = 4 - keyOffset * 2
            val name = ByteArray(size)
            var index = 0
            // Without key bytes, the start value becomes size + key and the index moves one place
            // on.
            if (keys == null) {
                lastByte = size + key
                key++
            }
            while (true) {
                name[index] = lastByte.toByte()
                if (++index == size) {
                    break
                }
                lastByte += keys!![key]
                key++
            }
            // Maps each byte through its unsigned value, so negative bytes become characters 128
            // to 255.
            out[0] = String(CharArray(name.size) { name[it].toInt().and(255).toChar() })
        }



        /**
         * Treats a null list as empty and converts each entry with its own toMap, keeping the
         * order.
         */
        private fun List<MappableEntry>?.toMaps(): List<Map<String, Any?>> = this.orEmpty().map {
            it.toMap()
        }
    }
}
