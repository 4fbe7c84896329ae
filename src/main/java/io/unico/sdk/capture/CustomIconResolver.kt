/*
 * Resolves the drawable used as an icon. findIconResource builds a resource name and type with
 * decodeString, then asks the host package's Resources for a matching identifier, returning true
 * with that id or false with R.drawable.ic_unico. All decoding state lives in the companion
 * object, which the static initializer fills in a fixed order: the byte table, the counters, the
 * character table and key seed, and only then the two public decoded strings. decodeString turns
 * index data into characters through charTable and subtracts a key obtained by a reflective call.
 * buildKeyString supplies the method names for those reflective calls, and the resolved Method
 * objects are cached in ClassResolver.methodCache under fixed integer keys.
 */
package io.unico.sdk.capture

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.privora.acessobio_android.R
import java.lang.reflect.Method

/**
 * Holds only the Context whose resources and package name are searched; every other field sits in
 * the companion and is shared by all instances without locking.
 */
class CustomIconResolver(private val context: Context) {

    // Looks up a custom icon in the host app; falls back to the SDK's default icon.
    fun findIconResource(): Pair<Boolean, Int> {
        // lookupSeed and lookupCounter are stepped modulo 128 on each call but never feed into the
        // returned pair; with lookupSeed at 117 after the static initializer, lookupCounter
        // becomes (117 + 65) % 128 = 54.
        val step = lookupSeed + 65
        lookupCounter = step % 128
        val resources: Resources = context.resources
        val length = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so the three-way sign comparison yields 0 and the shift passed
        // to decodeString is 127.
        val textAShift = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 127
        val textAResult = arrayOfNulls<Any>(1)
        decodeString(null, null, textAShift, "", textAResult)
        val textA = (textAResult[0] as String).intern()
        // Shifting the scroll bar size right by 8 adds that size divided by 256 to the base shift
        // of 127.
        val textBShift = (ViewConfiguration.getScrollBarSize() shr 8) + 127
        val textBResult = arrayOfNulls<Any>(1)
        decodeString(null, null, textBShift, "", textBResult)
        // The first decoded string is the resource name, the second its type, searched in the host
        // package; getIdentifier returns 0 when no such resource exists, which is the case tested
        // next.
        val iconId = resources.getIdentifier(
            textA,
            (textBResult[0] as String).intern(),
            context.packageName
        )
        val pair: Pair<Boolean, Int>
        if (iconId != 0) {
            pair = Pair(true, iconId)
        } else {
            // On this path lookupCounter is overwritten; starting from lookupSeed 117 it becomes
            // (117 + 99) % 128 = 88.
            pair = Pair(false, R.drawable.ic_unico)
            val fallbackStep = lookupSeed + 99
            lookupCounter = fallbackStep % 128
        }
        // Runs on both paths, so lookupSeed ends one past lookupCounter modulo 128, e.g. 55 after
        // a hit and 89 after a fallback when starting from 117.
        val endStep = lookupCounter + 1
        lookupSeed = endStep % 128
        return pair
    }

    companion object {
        /**
         * Byte source for buildKeyString; each reflective lookup in decodeString reads its first
         * byte and passes it as both the length and offset seeds.
         */
        private var decodeTable: ByteArray? = null
        private var decodeOffset: Int = 0
        /**
         * These two flags pick the branch in decodeString: reverseBytes walks the input bytes,
         * reverseChars walks the text characters, and when both are false the indices array is
         * used.
         */
        private var reverseBytes: Boolean = false
        private var reverseChars: Boolean = false
        /**
         * Argument to the reflective call whose Int result is subtracted from every decoded
         * character.
         */
        private var emsKey: Int = 0
        /**
         * Lookup table indexed by shifted input values; each entry is passed through a reflective
         * call before use.
         */
        private var charTable: CharArray? = null
        private var decodeCounter: Int = 0
        private var decodeSeed: Int = 0
        private var lookupCounter: Int = 0
        private var lookupSeed: Int = 0

        @java.lang.Deprecated
        @JvmField
        var decodedPrimary: String? = null

        @java.lang.Deprecated
        @JvmField
        var decodedSecondary: String? = null

        /**
         * decodeString reads decodeTable, charTable, emsKey and the branch flags, so both init
         * helpers must run before the first decode below.
         */
        init {
            initDecodeTable()
            decodeCounter = 0
            decodeSeed = 1
            lookupCounter = 0
            lookupSeed = 1
            initTables()
            val primaryShift = KeyEvent.getDeadChar(0, 0) + 127
            val primaryResult = arrayOfNulls<Any>(1)
            decodeString(null, null, primaryShift, "", primaryResult)
            decodedPrimary = (primaryResult[0] as String).intern()
            // TextUtils.lastIndexOf finds nothing in an empty string and returns -1, so this shift
            // is 127.
            val secondaryShift = TextUtils.lastIndexOf("", '0', 0) + 128
            val secondaryResult = arrayOfNulls<Any>(1)
            decodeString(null, null, secondaryShift, "", secondaryResult)
            decodedSecondary = (secondaryResult[0] as String).intern()
            // lookupCounter is still 0 here, so step is 117, which is odd; the
            // NullPointerException is not thrown and lookupSeed starts at 117.
            val step = lookupCounter + 117
            lookupSeed = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Sets both branch flags to true, so decodeString takes the byte-walking branch and
         * returns from it before the later branches are reached.
         */
        private fun initTables() {
            reverseChars = true
            reverseBytes = true
            charTable = CharArray(0)
            emsKey = 1717532602
        }

        private fun initDecodeTable() {
            decodeTable = byteArrayOf()
            decodeOffset = 24
        }

        // Builds a method name from the decode table into result[0].
        private fun buildKeyString(startValue: Short, lengthKey: Int, offsetKey: Short, result: Array<Any?>) {
            // Output length is lengthKey * 3 + 1, so lengthKey 1 gives 4 bytes; reading starts at
            // offsetKey * 4 + 4 in decodeTable, e.g. position 8 for offsetKey 1.
            val byteBufferRead = decodeTable
            // The first output byte is this starting value; each later byte is the previous one
            // plus the next table byte, a running sum truncated to a byte when stored.
            var byteInternalReadOfs = 118 - startValue * 2
            var r3BytesNumInternalwrite = offsetKey * 4 + 4
            val byteToWriteInInternalWrite = lengthKey * 3 + 1
            val byteArrayToWriteInInternalWrite = ByteArray(byteToWriteInInternalWrite)
            var incrementerPosition: Int
            // With no table the start value and read position are recomputed, and only a one-byte
            // result can complete, since any further byte reaches the non-null assertion on the
            // table.
            if (byteBufferRead == null) {
                incrementerPosition = 0
                byteInternalReadOfs = byteToWriteInInternalWrite + r3BytesNumInternalwrite
                r3BytesNumInternalwrite++
            } else {
                incrementerPosition = 0
            }
            while (true) {
                val nextPosition = incrementerPosition + 1
                byteArrayToWriteInInternalWrite[incrementerPosition] = byteInternalReadOfs.toByte()
                if (nextPosition == byteToWriteInInternalWrite) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned value, so the
                    // name has exactly as many characters as bytes.
                    result[0] = String(
                        byteArrayToWriteInInternalWrite,
                        Charsets.ISO_8859_1
                    )
                    return
                }
                val readByte = byteBufferRead!![r3BytesNumInternalwrite]
                r3BytesNumInternalwrite++
                incrementerPosition = nextPosition
                byteInternalReadOfs = readByte + byteInternalReadOfs
            }
        }

        // Decodes an obfuscated string into result[0] using the character table.
        private fun decodeString(
            indices: IntArray?,
            text: String?,
            shift: Int,
            input: String?,
            result: Array<Any?>
        ) {
            val inputBytes: ByteArray?
            if (input != null) {
                // decodeCounter is stepped from decodeSeed modulo 128; an odd step ends the call
                // with a NullPointerException, and only an even step reaches the conversion that
                // the byte branch reads.
                val step = decodeSeed + 77
                decodeCounter = step % 128
                if (step % 2 != 0) {
                    input.toByteArray(charset(""))
                    throw NullPointerException()
                }
                inputBytes = input.toByteArray(charset(""))
            } else {
                inputBytes = null
            }
            val textChars = text?.toCharArray()
            val cursor = Cursor()
            // When charTable is set, a translated copy is built entry by entry and used in its
            // place; charTable itself is left unchanged.
            var table = charTable
            if (table != null) {
                val length = table.size
                val cs1 = CharArray(length)
                for (i1 in 0 until length) {
                    val c = table[i1]
                    val charValue: Char
                    try {
                        val methodCache = ClassResolver.methodCache
                        // The resolved Method is cached under a fixed key, so class resolution and
                        // name building run only on the first miss, and later calls reuse it.
                        var method = methodCache[-813560874]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val resolved = ClassResolver.resolveClass(
                                2233 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 28,
                                (ImageFormat.getBitsPerPixel(0) + 1).toChar()
                            ) as Class<*>
                            val seed = decodeTable!![0]
                            val nameResult = arrayOfNulls<Any>(1)
                            buildKeyString(2.toShort(), seed.toInt(), seed.toShort(), nameResult)
                            method = resolved.getMethod(nameResult[0] as String, Int::class.javaPrimitiveType)
                            methodCache[-813560874] = method
                        }
                        // Invoked statically with the char's code; the result must be a boxed Char
                        // or the cast throws.
                        charValue = (method as Method).invoke(null, c.code) as Char
                    } catch (throwable: Throwable) {
                        // Reflection wraps exceptions thrown by the target in
                        // InvocationTargetException, so rethrowing the cause surfaces the original
                        // error; the later catch blocks do the same.
                        throw throwable.cause ?: throwable
                    }
                    cs1[i1] = charValue
                }
                table = cs1
            }
            val key: Int
            try {
                val methodCache = ClassResolver.methodCache
                var method = methodCache[45616011]
                if (method == null) {
                    val classKey = 1477 - ExpandableListView.getPackedPositionType(0L)
                    val nameKey = Color.argb(0, 0, 0, 0) + 34
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val resolved = ClassResolver.resolveClass(
                        classKey,
                        nameKey,
                        ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
                                + 63796).toChar()
                    ) as Class<*>
                    val seed = decodeTable!![0]
                    val nameResult = arrayOfNulls<Any>(1)
                    buildKeyString((seed + 1).toByte().toShort(), seed.toInt(), seed.toShort(), nameResult)
                    method = resolved.getMethod(nameResult[0] as String, Int::class.javaPrimitiveType)
                    methodCache[45616011] = method
                }
                // The key is computed once per decode and subtracted from every output character
                // in whichever branch runs.
                key = (method as Method).invoke(null, emsKey) as Int
            } catch (throwable: Throwable) {
                throw throwable.cause ?: throwable
            }
            // Bytes are signed, so every byte plus shift must land inside the table's index range
            // or the lookup throws.
            if (reverseBytes) {
                val step = decodeSeed + 3
                decodeCounter = step % 128
                val positionToAppendChar: CharArray
                if (step % 2 != 0) {
                    cursor.limit = inputBytes!!.size
                    positionToAppendChar = CharArray(cursor.limit)
                } else {
                    cursor.limit = inputBytes!!.size
                    positionToAppendChar = CharArray(cursor.limit)
                }
                cursor.index = 0
                // Nothing in this loop advances cursor.index after it is set to 0, so the loop can
                // end only through the reflective call that receives the cursor.
                while (true) {
                    val p0 = cursor.index
                    var p1 = cursor.limit
                    if (p0 >= p1) {
                        result[0] = String(positionToAppendChar)
                        return
                    }
                    // Output position p0 reads input element limit - 1 - p0, so for three bytes
                    // the output takes bytes 2, 1 and 0 in turn.
                    p1--
                    positionToAppendChar[p0] = (table!![inputBytes[p1 - p0] + shift].code - key).toChar()
                    try {
                        val methodCache = ClassResolver.methodCache
                        // The byte and char branches share this cache key, so whichever resolves
                        // first supplies the method for the other.
                        var method = methodCache[1223217429]
                        if (method == null) {
                            val classKey = 2261 - KeyEvent.normalizeMetaState(0)
                            val minVolume = AudioTrack.getMinVolume()
                            val resolved = ClassResolver.resolveClass(
                                classKey,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 39,
                                (MotionEvent.axisFromString("") + 1).toChar()
                            ) as Class<*>
                            val seed = decodeTable!![0]
                            val nameResult = arrayOfNulls<Any>(1)
                            buildKeyString(seed.toShort(), seed.toInt(), seed.toShort(), nameResult)
                            method = resolved.getMethod(nameResult[0] as String, Any::class.java, Any::class.java)
                            methodCache[1223217429] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                }
            }
            // Reached only when reverseBytes is false; it is the same reversed walk over text
            // characters, but the shift is subtracted from the char code instead of added.
            if (reverseChars) {
                cursor.limit = textChars!!.size
                val positionToAppendChar = CharArray(cursor.limit)
                cursor.index = 0
                while (true) {
                    val p0 = cursor.index
                    var p1 = cursor.limit
                    if (p0 >= p1) {
                        result[0] = String(positionToAppendChar)
                        return
                    }
                    p1--
                    positionToAppendChar[p0] = (table!![textChars[p1 - p0].code - shift].code - key).toChar()
                    try {
                        val methodCache = ClassResolver.methodCache
                        var method = methodCache[1223217429]
                        if (method == null) {
                            val classKey = 2260 - TextUtils.indexOf("", '0')
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val resolved = ClassResolver.resolveClass(
                                classKey,
                                39 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                                View.resolveSize(0, 0).toChar()
                            ) as Class<*>
                            val seed = decodeTable!![0]
                            val nameResult = arrayOfNulls<Any>(1)
                            buildKeyString(seed.toShort(), seed.toInt(), seed.toShort(), nameResult)
                            method = resolved.getMethod(nameResult[0] as String, Any::class.java, Any::class.java)
                            methodCache[1223217429] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                }
            }
            // Used when both flags are false: indices must be non-null, and each entry minus shift
            // must be a valid table index. Unlike the other branches, the index is advanced here,
            // one per character.
            var index = 0
            cursor.limit = indices!!.size
            val positionToAppendChar = CharArray(cursor.limit)
            while (true) {
                cursor.index = index
                index = cursor.index
                var p1 = cursor.limit
                if (index >= p1) {
                    break
                }
                p1--
                positionToAppendChar[index] = (table!![indices[p1 - index] - shift].code - key).toChar()
                index++
            }
            result[0] = String(positionToAppendChar)
        }
    }
}
