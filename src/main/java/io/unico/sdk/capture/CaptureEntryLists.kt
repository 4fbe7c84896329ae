/*
 * Holds an optional integer code and three optional lists of CaptureEntry, and turns them into a
 * map or a display string whose keys and labels are rebuilt at run time from shared tables. toMap
 * and toString each call decode four times with arguments computed from platform calls and integer
 * constants, then pair the resulting strings with the properties. decode looks up static helper
 * methods by reflection, builds their names through decodeName, caches them in
 * ReflectionRegistry.methodCache, and reads character steps from the companion's tables. equals
 * and hashCode compare all four properties structurally.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Every property is nullable; toMap treats a null list like an empty one, while toString prints it
 * as null.
 */
class CaptureEntryLists(private val code:Int?, private val firstEntries:List<CaptureEntry>?, private val secondEntries:List<CaptureEntry>?, private val thirdEntries:List<CaptureEntry>?){
    companion object{
        /**
         * Every table element is xored with this key and truncated to a byte or short before use,
         * and the same key unmasks lengthKey and offsetKey wherever they are added to table values
         * or indices.
         */
        private const val XOR_KEY = 0x24b86a7566065f57L
        /**
         * Companion state is shared by all instances; decode and decodeName only read these tables
         * and keys and never write them.
         */
        private var nameTable :ByteArray? = ByteArray(0)
        private var nameTableMarker:Int = 20
        private var shortTable:ShortArray? = null
        /**
         * formatKey goes unchanged to the four-argument helper, while lengthKey and offsetKey go
         * to the two-int helper and, unmasked with XOR_KEY, are also added to table values and
         * indices.
         */
        private var formatKey = -770507337
        private var lengthKey = 1711693612
        private var offsetKey = -2006636640
        private var byteTable  : ByteArray? = ByteArray(0)

        // Rebuilds an obfuscated string from the lookup tables and stores it in result[0]
        private fun decode(lengthSeed:Int, offsetSeed:Int, formatSeed:Int, mask:Byte, shift:Short, result:Array<Any?>) {
            // DecodeState carries the read index, loop position and the previous and current
            // characters between this method and the four-argument helper, which receives it as
            // its first argument.
            val state = DecodeState()
            val builder = StringBuilder()

            // The first length comes from a static helper taking (lengthSeed, lengthKey); a result
            // of -1 means the length must instead be read from the tables below.
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthKey
                args[0] = lengthSeed
                // Methods are cached under fixed integer keys, so the class loading and name
                // building inside the null branch run only on the first call for each key.
                val cache = ReflectionRegistry.methodCache
                var method = cache[-1088808784]
                if (method == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    // The sign comparison folds packedPosition to -1, 0 or 1 before it is
                    // subtracted, so only its sign reaches the class arguments.
                    val owner = ReflectionRegistry.loadClass(
                        1151 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                        Gravity.getAbsoluteGravity(0, 0) + 62,
                        (Color.alpha(0) + 15669).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0.toByte(), 0.toByte(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1088808784] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in an InvocationTargetException;
                // rethrowing the cause lets callers see the helper's own exception, and failures
                // with no cause propagate unchanged.
                throw e.cause ?: e
            }

            // flagged also adds one to the starting read index computed below.
            val flagged = length == -1
            if (flagged) {
                var table = byteTable
                if (table != null) {
                    // Each byte of byteTable is run through a one-argument static helper, reached
                    // and cached the same way as the length helper, into a fresh array so the
                    // shared table itself is not changed.
                    val decoded = ByteArray(table.size)
                    for (index in table.indices) {
                        val value = table[index]
                        val converted = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[-420608873]
                            if (method == null) {
                                val uptime = SystemClock.uptimeMillis()
                                val uptimeAgain = SystemClock.uptimeMillis()
                                val owner = ReflectionRegistry.loadClass(
                                    2839 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                                    28 - (if (uptimeAgain < 0L) -1 else if (uptimeAgain == 0L) 0 else 1),
                                    (KeyEvent.normalizeMetaState(0) + 12529).toChar()
                                ) as Class<*>
                                val first = 0.toByte()
                                val second = (first + 5).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first.toInt(), second, (second - 5).toByte(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420608873] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = converted
                    }
                    table = decoded
                }

                if (table != null) {
                    val bytes = byteTable
                    // The offset into byteTable comes from the same two-int helper, this time
                    // given (offsetSeed, offsetKey).
                    val offset = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = offsetKey
                        args[0] = offsetSeed
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[-1088808784]
                        if (method == null) {
                            val owner = ReflectionRegistry.loadClass(
                                1151 - View.combineMeasuredStates(0, 0),
                                View.getDefaultSize(0, 0) + 62,
                                (15669 - View.combineMeasuredStates(0, 0)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0.toByte(), 0.toByte(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1088808784] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The masked byte at that offset plus the unmasked lengthKey, truncated back
                    // to a byte, becomes the length, so it lies in -128..127.
                    length = ((bytes!![offset].toLong() xor XOR_KEY).toInt().toByte() + (lengthKey.toLong() xor XOR_KEY).toInt()).toByte().toInt()
                } else {
                    // Without a byte table the length is read from shortTable at offsetSeed plus
                    // the unmasked offsetKey, keeping the result in the short range.
                    length = ((shortTable!![offsetSeed + (offsetKey.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY).toInt().toShort() + (lengthKey.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }

            // A length of zero or less skips all reading, so the builder stays empty and that is
            // what lands in result[0].
            if (length > 0) {
                // The loop reads backwards, so the index starts at this string's last element:
                // offsetSeed 10, length 4, unmasked offsetKey 0 and flagged false give index 12,
                // and the loop then reads 12, 11 and 10 for positions 1 to 3.
                state.index = offsetSeed + length - 2 + (offsetKey.toLong() xor XOR_KEY).toInt() + (if (flagged) 1 else 0)
                // The first character is taken from state.current after a four-argument helper has
                // been given state, formatSeed, formatKey and builder; the helper's return value
                // is cast to StringBuilder and that character is appended to it.
                val formatted = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = formatKey
                    args[1] = formatSeed
                    args[0] = state
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[-773666553]
                    if (method == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectionRegistry.loadClass(
                            2918 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1),
                            29 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (31083 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                        ) as Class<*>
                        // The helper's name comes from decodeName with base and size taken from
                        // nameTable's size, so changing that table changes which method is looked
                        // up.
                        val nameLength = nameTable!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, nameLength, (nameLength - 4).toByte(), name)
                        method = owner.getMethod(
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
                (formatted as StringBuilder).append(state.current)
                // previous must be set before the loop because each later character is computed as
                // an offset from it.
                state.previous = state.current

                var table = byteTable
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (index in table.indices) {
                        decoded[index] = (table[index].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    table = decoded
                }
                // The byte table is used whenever byteTable exists; shortTable is only read when
                // it is null.
                val useBytes = table != null

                // Position 0 was filled above, so the loop adds length minus one further
                // characters.
                state.position = 1
                while (state.position < length) {
                    if (useBytes) {
                        val value = (byteTable!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                        // Each character is the previous code plus the shifted table value xored
                        // with the mask: previous code 100, value plus shift 7 and mask 2 give 100
                        // + (7 xor 2) = 105.
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                        // Same step as the byte branch, but value plus shift is truncated to a
                        // short, allowing larger steps.
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }

                    builder.append(state.current)
                    state.previous = state.current
                    state.position++
                }
            }

            // The string is handed back through the one-element array, the same out-parameter form
            // decodeName uses.
            result[0] = builder.toString()
        }

        // Builds the name of a reflective helper method from the name table
        private fun decodeName(start:Int, base:Byte, size:Byte, result: Array<Any?>) {
            // Each step of start moves the first read back four slots and each step of size adds
            // four characters: start 0 and size -2 give position 4 and length 9, so the eight
            // bytes after the first are built from nameTable[4] through nameTable[11].
            var position = 4 - start * 4
            // The first character is base plus 105; every later one adds the next table value to
            // this running total.
            var value = base + 105
            val length = 1 - size * 4
            val table = nameTable
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            // Without a table the first character is raised by last and reading would begin one
            // slot later.
            if (table == null) {
                position++
                value += last
            }
            while (true) {
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one character, so the name has exactly
                    // length characters, each being the running total truncated to a byte.
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Table values are signed bytes, so the running total can fall as well as rise.
                val delta = table!![position]
                position++
                value += delta
                index = next
            }
        }

        /**
         * A null list yields an empty list, so toMap always has a list value for each entries key;
         * toList returns a read-only copy separate from the working ArrayList.
         */
        private fun toMapList(items: List<CaptureEntry>?): List<Map<String, Any?>> {
            val maps = ArrayList<Map<String, Any?>>()
            if (items != null) {
                for (item in items) {
                    maps.add(item.toMap())
                }
            }

            return maps.toList()
        }

    }

    /**
     * Equality is structural over all four properties; list equality compares elements in order
     * through CaptureEntry's own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureEntryLists) return false

        if (code != other.code) return false
        if (firstEntries != other.firstEntries) return false
        if (secondEntries != other.secondEntries) return false
        if (thirdEntries != other.thirdEntries) return false

        return true
    }

    /**
     * Combines the four hashes with multiplier 31, counting null as 0, consistent with equals:
     * code 2 with three null lists gives 2*31*31*31 = 59582.
     */
    override fun hashCode(): Int {
        var result = code?.hashCode() ?: 0
        result = 31 * result + (firstEntries?.hashCode() ?: 0)
        result = 31 * result + (secondEntries?.hashCode() ?: 0)
        result = 31 * result + (thirdEntries?.hashCode() ?: 0)
        return result
    }

    /**
     * Each key comes from one decode call whose five arguments mix platform calls with integer
     * constants; intern makes equal keys share one String instance.
     */
    fun toMap(): Map<String, Any?> {
        val complexFloat = TypedValue.complexToFloat(0)
        val firstSeed = -117 - (if (complexFloat > 0.0f) 1 else if (complexFloat == 0.0f) 0 else -1)
        val firstOffset = 295470857 - (ViewConfiguration.getEdgeSlop() shr 16)
        val firstFormat = (KeyEvent.getMaxKeyCode() shr 16) + 1273716098
        val firstMask = ((ViewConfiguration.getWindowTouchSlop() shr 8) - 36).toByte()
        val firstShift = (-104 - View.resolveSize(0, 0)).toShort()
        val firstKey = arrayOfNulls<Any>(1)
        decode(firstSeed, firstOffset, firstFormat, firstMask, firstShift, firstKey)
        val codeKey = (firstKey[0] as String).intern()

        val elapsedRealtime = SystemClock.elapsedRealtime()
        // Only the sign of elapsedRealtime, -1, 0 or 1, reaches the seed, so the actual uptime
        // does not change it.
        val secondSeed = -117 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
        val secondOffset = 295470862 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val secondFormat = TextUtils.indexOf("", '0', 0) + 1273716113
        val secondMask = ((ViewConfiguration.getScrollBarSize() shr 8) + 41).toByte()
        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val secondShift = (47 - (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1)).toShort()
        val secondKey = arrayOfNulls<Any>(1)
        decode(secondSeed, secondOffset, secondFormat, secondMask, secondShift, secondKey)
        val firstEntriesKey = (secondKey[0] as String).intern()
        // Entry lists go through toMapList, so nulls become empty lists and each CaptureEntry
        // becomes its own map.
        val firstMaps = toMapList(firstEntries)

        val complexFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val thirdSeed = -119 - (if (complexFraction > 0.0f) 1 else if (complexFraction == 0.0f) 0 else -1)
        val thirdOffset = 295470865 - ImageFormat.getBitsPerPixel(0)
        val thirdFormat = TextUtils.indexOf("", "", 0) + 1273716114
        val thirdMask = (83 - Process.getGidForName("")).toByte()
        val thirdShift = (TextUtils.getTrimmedLength("") + 42).toShort()
        val thirdKey = arrayOfNulls<Any>(1)
        decode(thirdSeed, thirdOffset, thirdFormat, thirdMask, thirdShift, thirdKey)
        val secondEntriesKey = (thirdKey[0] as String).intern()
        val secondMaps = toMapList(secondEntries)

        val fourthSeed = Gravity.getAbsoluteGravity(0, 0) - 120
        val fourthOffset = 295470869 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val fourthFormat = 1273716121 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val cpuTime = Process.getElapsedCpuTime()
        // As with elapsedRealtime, only the sign of the CPU time reaches the mask and the shift
        // below.
        val fourthMask = ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 74).toByte()
        val cpuTimeAgain = Process.getElapsedCpuTime()
        val fourthShift = ((if (cpuTimeAgain < 0L) -1 else if (cpuTimeAgain == 0L) 0 else 1) - 117).toShort()
        val fourthKey = arrayOfNulls<Any>(1)
        decode(fourthSeed, fourthOffset, fourthFormat, fourthMask, fourthShift, fourthKey)
        val thirdEntriesKey = (fourthKey[0] as String).intern()
        val thirdMaps = toMapList(thirdEntries)

        // mapOf keeps insertion order, so iteration yields the code first and then the three
        // lists; if two decoded keys were equal, the later pair would replace the earlier one.
        return mapOf(
            codeKey to code,
            firstEntriesKey to firstMaps,
            secondEntriesKey to secondMaps,
            thirdEntriesKey to thirdMaps
        )
    }

    /**
     * Builds the text by alternating four decoded labels with the property values, each label
     * built by its own decode call as in toMap.
     */
    override fun toString(): String {
        val firstSeed = TextUtils.getOffsetBefore("", 0) - 103
        val firstOffset = 295470871 - ((Process.getThreadPriority(0) + 20) shr 6)
        val firstFormat = ((Process.getThreadPriority(0) + 20) shr 6) + 1273716070
        val firstMask = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) - 72).toByte()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val firstShift = ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 61).toShort()
        val firstPart = arrayOfNulls<Any>(1)
        decode(firstSeed, firstOffset, firstFormat, firstMask, firstShift, firstPart)
        val codeLabel = (firstPart[0] as String).intern()
        val codeText = code.toString()

        val secondSeed = Color.green(0) - 115
        val secondOffset = 295470890 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val secondFormat = 1273716044 - (ViewConfiguration.getTapTimeout() shr 16)
        val secondMask = ((ViewConfiguration.getPressedStateDuration() shr 16) + 84).toByte()
        val secondShift = ((ViewConfiguration.getScrollDefaultDelay() shr 16) - 30).toShort()
        val secondPart = arrayOfNulls<Any>(1)
        decode(secondSeed, secondOffset, secondFormat, secondMask, secondShift, secondPart)
        val firstEntriesLabel = (secondPart[0] as String).intern()
        val firstEntriesText = firstEntries.toString()

        val thirdSeed = View.resolveSizeAndState(0, 0, 0) - 116
        val thirdOffset = (ViewConfiguration.getScrollBarSize() shr 8) + 295470897
        val thirdFormat = 1273716044 - (ViewConfiguration.getTouchSlop() shr 8)
        val thirdMask = (Color.rgb(0, 0, 0) + 16777239).toByte()
        val thirdShift = (-121 - Process.getGidForName("")).toShort()
        val thirdPart = arrayOfNulls<Any>(1)
        decode(thirdSeed, thirdOffset, thirdFormat, thirdMask, thirdShift, thirdPart)
        val secondEntriesLabel = (thirdPart[0] as String).intern()
        val secondEntriesText = secondEntries.toString()

        val fourthSeed = ExpandableListView.getPackedPositionType(0L) - 117
        val fourthOffset = TextUtils.indexOf("", "", 0) + 295470903
        val fourthFormat = Color.alpha(0) + 1273716044
        val fourthMask = (ExpandableListView.getPackedPositionChild(0L) + 3).toByte()
        val fourthShift = (TextUtils.getTrimmedLength("") + 45).toShort()
        val fourthPart = arrayOfNulls<Any>(1)
        decode(fourthSeed, fourthOffset, fourthFormat, fourthMask, fourthShift, fourthPart)
        val thirdEntriesLabel = (fourthPart[0] as String).intern()

        // thirdEntries is rendered by the string template itself, which prints a null list as
        // null, and a closing parenthesis ends the text.
        return "$codeLabel$codeText$firstEntriesLabel$firstEntriesText$secondEntriesLabel$secondEntriesText$thirdEntriesLabel$thirdEntries)"
    }

}
