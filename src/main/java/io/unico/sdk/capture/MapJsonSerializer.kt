/*
 * Turns a Map<String, Any?> into JSON-like text. convert casts its argument and hands it to
 * serializeNullable, which, on the branch its counter parity selects, passes a non-null map to
 * serializeMap and returns null for a null one. serializeMap and serializeIterable each write an
 * opening piece, then every element through appendValue with separators between elements, then a
 * closing piece. appendValue picks a format by runtime type and calls back into those two methods
 * for nested maps and iterables. All fixed pieces of text are built at run time by the companion
 * helpers decodeString and decodeSegment, which find further helper methods by reflection and
 * cache them in ReflectionRegistry.methodCache under integer keys.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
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

/** Serializes maps, iterables and plain values into a JSON-like string. */
class MapJsonSerializer : ValueConverter {
    /**
     * Builds the text for one iterable: an opening piece from decodeString, each item through
     * appendValue, a separator after every item except the last, and a closing piece from
     * decodeSegment. The two separator branches differ only in how the offset handed to
     * decodeString is derived, and the parity of stateToggle + 9 picks between them.
     */
    private fun <T> serializeIterable(iterable: Iterable<T>): String {
        val start = TextUtils.indexOf("", "") + 127
        val opening = arrayOfNulls<Any>(1)
        // decodeString returns its output only through slot 0 of the array it is given, so the
        // cast on the next line expects it to have stored a String there; a null slot would make
        // that cast throw.
        decodeString(null, null, start, "", opening)
        // intern() returns the pooled instance of the decoded text, so repeated calls share one
        // String object for the same content.
        val builder = StringBuilder((opening[0] as String).intern())
        iterable.forEachIndexed { index, item ->
            appendValue(builder, item)
            // count() runs once per item: for a Collection it returns size, and for other
            // iterables it walks the whole sequence again. With three items, separators follow
            // indexes 0 and 1 only, giving two.
            if (index < iterable.count() - 1) {
                // stateToggle and stateIndex are companion counters. Each update adds a constant
                // and reduces the sum % 128, so from their non-negative starting values they stay
                // within 0..127; for example 120 + 9 = 129 becomes 1.
                val next = stateToggle + 9
                stateIndex = next % 128
                val separator: Any?
                if (next % 2 != 0) {
                    val offset = 82 ushr TextUtils.getOffsetBefore("", 1)
                    val objects = arrayOfNulls<Any>(1)
                    decodeString(null, null, offset, "", objects)
                    separator = objects[0]
                } else {
                    val offset = TextUtils.getOffsetBefore("", 0) + 127
                    val objects = arrayOfNulls<Any>(1)
                    decodeString(null, null, offset, "", objects)
                    separator = objects[0]
                }
                builder.append((separator as String).intern())
            }
            // After each item stateToggle is recomputed from stateIndex, so the next item's parity
            // test depends on the value left by this one.
            stateToggle = (stateIndex + 37) % 128
        }
        // Each of the five values passed to decodeSegment is a constant adjusted by a platform
        // call. decodeSegment applies addend and mask to every character, uses lengthKey for its
        // length lookup, and uses startKey and indexKey for positions.
        val addend = (KeyEvent.getDeadChar(0, 0) + 54).toShort()
        val lengthKey = -80 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val mask = Gravity.getAbsoluteGravity(0, 0).toByte()
        val startKey = 688116821 - (ViewConfiguration.getEdgeSlop() shr 16)
        val indexKey = 240249848 - Drawable.resolveOpacity(0, 0)
        val objects = arrayOfNulls<Any>(1)
        decodeSegment(addend, lengthKey, mask, startKey, indexKey, objects)
        // The closing piece is appended once after the loop, so an empty iterable yields the
        // opening piece followed directly by the closing one.
        val result = builder.append((objects[0] as String).intern()).toString()
        val next = stateIndex + 1
        stateToggle = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    /**
     * Null-aware wrapper used by convert. When stateIndex + 103 is odd, a non-null map is passed
     * to serializeMap and a null map leaves result as null.
     */
    private fun serializeNullable(map: Map<String, Any?>?): String? {
        val next = stateIndex + 103
        stateToggle = next % 128
        if (next % 2 != 0) {
            var result: String? = null
            if (map != null) {
                result = serializeMap(map)
                stateToggle = (stateIndex + 51) % 128
            }
            return result
        }
        throw NullPointerException()
    }

    /**
     * Entry point required by ValueConverter. The nullable cast checks only that obj is a Map or
     * null: any other type throws ClassCastException here, and keys are not checked to be Strings.
     */
    @Suppress("UNCHECKED_CAST")
    override fun convert(obj: Any?): Any? {
        stateToggle = (stateIndex + 25) % 128
        // A null obj passes the nullable cast and reaches serializeNullable as null.
        val result = serializeNullable(obj as Map<String, Any?>?)
        val next = stateToggle + 39
        stateIndex = next % 128
        if (next % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Writes each entry as a double quote, the key, a piece from decodeSegment, and the value
     * through appendValue, with separators between entries only. Entries follow the iteration
     * order of map.entries, which is insertion order for a LinkedHashMap.
     */
    private fun <V> serializeMap(map: Map<String, V>): String {
        val start = TextUtils.indexOf("", "", 0, 0) + 127
        val opening = arrayOfNulls<Any>(1)
        decodeString(null, null, start, "", opening)
        val builder = StringBuilder((opening[0] as String).intern())
        map.entries.forEachIndexed { index, entry ->
            val key = entry.key
            // These values are recomputed for every entry, so decodeSegment runs once per entry to
            // produce the text between key and value.
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val addend = (complexToFraction.compareTo(0.0f) - 19).toShort()
            val lengthKey = (ViewConfiguration.getWindowTouchSlop() shr 8) - 79
            val mask = (android.os.Process.myTid() shr 22).toByte()
            val uptimeMillis = SystemClock.uptimeMillis()
            val startKey = uptimeMillis.compareTo(0L) + 688116815
            val indexKey = ImageFormat.getBitsPerPixel(0) + 240249790
            val objects = arrayOfNulls<Any>(1)
            decodeSegment(addend, lengthKey, mask, startKey, indexKey, objects)
            // The key goes between the quotes as it is. Unlike String values, it does not pass
            // through the replace step in appendValue.
            builder.append("\"" + key + (objects[0] as String).intern())
            appendValue(builder, entry.value)
            // map.size is read directly, so nothing is iterated again. Two entries give one
            // separator.
            if (index < map.size - 1) {
                val next = stateIndex + 77
                stateToggle = next % 128
                val separator: Any?
                if (next % 2 == 0) {
                    val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val offset = 104 shl convertQuartSecToDecDegrees.compareTo(0.0)
                    val separatorObjects = arrayOfNulls<Any>(1)
                    decodeString(null, null, offset, "", separatorObjects)
                    separator = separatorObjects[0]
                } else {
                    val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val offset = convertQuartSecToDecDegrees.compareTo(0.0) + 127
                    val separatorObjects = arrayOfNulls<Any>(1)
                    decodeString(null, null, offset, "", separatorObjects)
                    separator = separatorObjects[0]
                }
                builder.append((separator as String).intern())
            }
            // Counters are reduced % 128 again after each entry, so the parity tests for the next
            // entry depend on this one.
            stateIndex = (stateToggle + 101) % 128
        }
        // Closing piece for the object, appended once after the loop; an empty map yields the
        // opening piece followed directly by this one.
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val addend = (59 - elapsedRealtime.compareTo(0L)).toShort()
        val lengthKey = -80 - (android.os.Process.myPid() shr 22)
        val mask = Color.red(0).toByte()
        val startKey = 688116816 - TextUtils.indexOf("", '0')
        val indexKey = TextUtils.getTrimmedLength("") + 240249880
        val objects = arrayOfNulls<Any>(1)
        decodeSegment(addend, lengthKey, mask, startKey, indexKey, objects)
        return builder.append((objects[0] as String).intern()).toString()
    }

    /**
     * Chooses a format by runtime type. An `is` check never matches null, so a null value falls
     * through to the else branch. Char is written directly in quotes, and Number and Boolean use
     * their toString form without quotes.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <V> appendValue(contentBuilder: StringBuilder, obj: V) {
        when (obj) {
            is Char -> contentBuilder.append("\"$obj\"")
            is String -> {
                // Before a String is quoted, every occurrence of the decodeString piece is
                // replaced with the decodeSegment piece. Kotlin's replace changes all occurrences,
                // not just the first.
                val quoteOffset = 127 - Color.alpha(0)
                val quoteObjects = arrayOfNulls<Any>(1)
                decodeString(null, null, quoteOffset, "", quoteObjects)
                val oldValue = (quoteObjects[0] as String).intern()
                val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val addend = (convertQuartSecToDecDegrees.compareTo(0.0) + 46).toShort()
                val minVolume = AudioTrack.getMinVolume()
                val lengthKey = -79 - minVolume.compareTo(0.0f)
                val mask = (ViewConfiguration.getWindowTouchSlop() shr 8).toByte()
                val startKey = 688116817 - Color.alpha(0)
                val indexKey = View.getDefaultSize(0, 0) + 240249847
                val objects = arrayOfNulls<Any>(1)
                decodeSegment(addend, lengthKey, mask, startKey, indexKey, objects)
                contentBuilder.append("\"" + obj.replace(oldValue, (objects[0] as String).intern()) + "\"")
            }
            is Number -> contentBuilder.append(obj)
            is Boolean -> contentBuilder.append(obj)
            is Map<*, *> -> {
                // Nested maps recurse into serializeMap. Because the cast is unchecked, the keys
                // are treated as Strings without being checked.
                val next = stateToggle + 97
                stateIndex = next % 128
                if (next % 2 == 0) {
                    contentBuilder.append(serializeMap(obj as Map<String, Any?>))
                } else {
                    contentBuilder.append(serializeMap(obj as Map<String, Any?>))
                    throw ArithmeticException("/ by zero")
                }
            }
            is Iterable<*> -> {
                // Nested iterables recurse into serializeIterable, which calls appendValue again
                // for each item, so the depth of recursion follows the nesting of the data.
                val next = stateIndex + 111
                stateToggle = next % 128
                if (next % 2 == 0) {
                    contentBuilder.append(serializeIterable(obj))
                    throw NullPointerException()
                }
                contentBuilder.append(serializeIterable(obj))
            }
            is Enum<*> -> contentBuilder.append("\"${obj.name}\"")
            else -> {
                // Reached for null and for any type not matched above. All of these get the same
                // text from decodeSegment, and the value's own toString is not used.
                val addend = (View.MeasureSpec.getSize(0) + 100).toShort()
                val lengthKey = (android.os.Process.myPid() shr 22) - 77
                val mask = (TextUtils.lastIndexOf("", '0', 0) + 1).toByte()
                val startKey = 688116818 - KeyEvent.keyCodeFromString("")
                val indexKey = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 240249865
                val objects = arrayOfNulls<Any>(1)
                decodeSegment(addend, lengthKey, mask, startKey, indexKey, objects)
                contentBuilder.append((objects[0] as String).intern())
            }
        }
        // The counter update at the end runs after every branch that returns normally.
        stateIndex = (stateToggle + 43) % 128
    }

    /**
     * Static decoding state and helpers shared by every MapJsonSerializer instance.
     */
    companion object {
        /**
         * Byte table read by decodeLiteral; only keyBytes_init assigns it.
         */
        private var keyBytes: ByteArray? = null
        private var keyBase: Int = 0

        /**
         * Companion initializers run in source order, so this block runs before the properties
         * declared below it receive their values. keyBytes_init must therefore touch only keyBytes
         * and keyBase, because the initializers below would overwrite anything it wrote to later
         * properties.
         */
        init {
            keyBytes_init()
        }

        private var obfShorts: ShortArray? = null
        /**
         * Counters advanced inside the decoders. Like stateIndex and stateToggle, they are reduced
         * % 128 on every write.
         */
        private var guardA: Int = 0
        private var guardB: Int = 1
        /**
         * Parity counters used by the serializing methods. They are static, so calls on any
         * instance and from any thread update the same values, and this code takes no lock.
         */
        private var stateIndex: Int = 0
        private var stateToggle: Int = 1
        /**
         * stateFlag and stateFlagB choose decodeString's loop. Both are private and nothing here
         * reassigns them, so the byte loop under stateFlagB is the one that runs.
         */
        private var stateFlag: Boolean = true
        private var stateFlagB: Boolean = true
        /**
         * Character table that decodeString remaps and then indexes. It starts empty.
         */
        private var decodeTable: CharArray? = charArrayOf()
        /**
         * Integer seeds passed to the reflective helpers. decodeSegment also XORs seedDispatch and
         * seedDeleteDb with a fixed constant to derive positions and lengths.
         */
        private var seedY = 1717532495
        private var seedIndex = -1750578382
        private var seedDeleteDb = 1711693572+2
        private var seedDispatch = -1325763354+1
        /**
         * Byte source for decodeSegment. It starts as a non-null array and is never reassigned
         * here, so decodeSegment's null checks on it take the non-null side.
         */
        private var extraBytes: ByteArray? = byteArrayOf()

        private fun keyBytes_init() {
            keyBytes = byteArrayOf()
            keyBase = 36
        }

        /**
         * Produces one string into result[0]. It remaps decodeTable character by character, gets
         * an integer from a reflective helper seeded with seedY, then fills the output by indexing
         * the table with input values shifted by offset and subtracting that integer.
         */
        private fun decodeString(codes: IntArray?, text: String?, offset: Int, encoded: String?, result: Array<Any?>) {
            // ISO-8859-1 turns each char up to 255 into exactly one byte; chars outside that range
            // become the charset's replacement byte. Either way bytes has one entry per character.
            val bytes = encoded?.toByteArray(Charsets.ISO_8859_1)
            val charArray: CharArray?
            if (text != null) {
                guardB = (guardA + 13) % 128
                charArray = text.toCharArray()
            } else {
                charArray = null
            }
            // The index and length live in this shared state object, so advance, which receives
            // it, works on the same position as the loop.
            val state = CharCipherState()
            var table = decodeTable
            // The remapped characters go into a fresh array that replaces only the local table, so
            // decodeTable itself is left unchanged.
            if (table != null) {
                guardA = (guardB + 119) % 128
                val length = table.size
                val mapped = CharArray(length)
                for (index in 0 until length) {
                    val c = table[index]
                    // Each table character is mapped through a lazily resolved, cached reflective method.
                    val charValue = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = ReflectionRegistry.methodCache
                        // The class and method name are resolved only on the first call for this
                        // key; every later call reuses the cached Method.
                        var method = cache[-813560874]
                        if (method == null) {
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cls = ReflectionRegistry.loadClass(
                                complexToFraction.compareTo(0.0f) + 2233,
                                28 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                TextUtils.indexOf("", "", 0).toChar()
                            ) as Class<*>
                            // keyBase is 36 after keyBytes_init, so b is 36 ushr 2 = 9.
                            val b = (keyBase ushr 2).toByte()
                            val b1: Byte = -1
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(b, b1.toInt(), (b1 + 1).toByte().toShort(), name)
                            // getMethod finds only public methods, here one taking a primitive
                            // int. invoke(null, ...) requires that method to be static.
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-813560874] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps any exception thrown by the called method in
                        // InvocationTargetException. Rethrowing the cause brings back the original
                        // exception, and a throwable without a cause is rethrown as it is.
                        throw e.cause ?: e
                    }
                    mapped[index] = charValue
                }
                table = mapped
            }
            // seedY is read once, and the helper's result is subtracted from every output
            // character below.
            val y = seedY
            val intValue = try {
                val args = arrayOf<Any?>(y)
                val cache = ReflectionRegistry.methodCache
                var method = cache[45616011]
                if (method == null) {
                    val cls = ReflectionRegistry.loadClass(
                        1477 - TextUtils.indexOf("", ""),
                        android.os.Process.getGidForName("") + 35,
                        (View.resolveSizeAndState(0, 0, 0) + 63797).toChar()
                    ) as Class<*>
                    val b: Byte = -1
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(11, b.toInt(), (b + 1).toByte().toShort(), name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[45616011] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Reads source from its end: with three bytes, index 0 uses source[2] and index 2 uses
            // source[0]. The loop never changes state.index itself and stops only when state.index
            // reaches state.length, so it depends on advance to move forward.
            if (stateFlagB) {
                guardB = (guardA + 37) % 128
                val source = bytes!!
                state.length = source.size
                val out = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        result[0] = String(out)
                        return
                    }
                    guardA = (guardB + 103) % 128
                    // length is a local copy reduced by one on each pass, so length - index is the
                    // mirrored position counted from the end.
                    length--
                    out[index] = (table!![source[length - index] + offset].code - intValue).toChar()
                    // advance receives the same CharCipherState every time. Its class id arguments
                    // matter only until its Method is cached.
                    advance(state, TextUtils.lastIndexOf("", '0', 0) + 2262,
                        TypedValue.complexToFloat(0).compareTo(0.0f) + 39,
                        TextUtils.getOffsetBefore("", 0).toChar())
                }
            }
            if (!stateFlag) {
                val source = codes!!
                state.length = source.size
                val out = CharArray(state.length)
                var index = 0
                while (true) {
                    state.index = index
                    index = state.index
                    var length = state.length
                    if (index >= length) {
                        break
                    }
                    length--
                    out[index] = (table!![source[length - index] - offset].code - intValue).toChar()
                    index++
                }
                result[0] = String(out)
                return
            }
            val source = charArray!!
            state.length = source.size
            val out = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    result[0] = String(out)
                    return
                }
                val next = guardA + 19
                guardB = next % 128
                if (next % 2 == 0) {
                    out[index] = (table!![source[(length ushr 0) * index].code shl offset].code / intValue).toChar()
                    advance(state, 2260 - ImageFormat.getBitsPerPixel(0),
                        39 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        (ViewConfiguration.getTouchSlop() shr 8).toChar())
                } else {
                    length--
                    out[index] = (table!![source[length - index].code - offset].code - intValue).toChar()
                    advance(state, Drawable.resolveOpacity(0, 0) + 2261,
                        39 - View.getDefaultSize(0, 0),
                        (android.os.Process.getThreadPriority(0) + 20 shr 6).toChar())
                }
            }
        }

        // Steps the cipher state through the cached reflective method; the class id arguments
        // are only used when the method is not cached yet.
        private fun advance(state: CharCipherState, classId: Int, classSize: Int, classKey: Char) {
            try {
                // The same state object fills both argument slots, so the helper receives it
                // twice.
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = state
                val cache = ReflectionRegistry.methodCache
                var method = cache[1223217429]
                if (method == null) {
                    val cls = ReflectionRegistry.loadClass(classId, classSize, classKey) as Class<*>
                    val b: Byte = -1
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(13, b.toInt(), (b + 1).toByte().toShort(), name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[1223217429] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /**
         * Builds one string into result[0]. A reflective helper supplies a length, and -1 switches
         * to reading the length from stored data. For a positive length, another helper receives
         * the segment state and dArr, and the StringBuilder it returns gets the first character.
         * Every later character is the previous one plus a step taken from a table.
         */
        private fun decodeSegment(addend: Short, lengthKey: Int, mask: Byte, startKey: Int, indexKey: Int, result: Array<Any?>) {
            val s = SegmentCipherState()
            val dArr = StringBuilder()
            val offset = seedDeleteDb
            // lengthKey and seedDeleteDb go to a cached two-int helper. The same cache key is used
            // again below with startKey, so both lookups share one Method.
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = offset
                args[0] = lengthKey
                val cache = ReflectionRegistry.methodCache
                var method = cache[-1088808784]
                if (method == null) {
                    val cls = ReflectionRegistry.loadClass(
                        1151 - KeyEvent.normalizeMetaState(0),
                        62 - TextUtils.getOffsetAfter("", 0),
                        (15669 - ExpandableListView.getPackedPositionType(0L)).toChar()
                    ) as Class<*>
                    val b1: Byte = 0
                    val b2 = (b1 - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(b1, b2.toInt(), (b2 + 1).toByte().toShort(), name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1088808784] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // A helper result of -1 means the length must come from stored data. fromBytes records
            // this as 1 or 0, and later adds 1 to the start position.
            val fromBytes = if (length == -1) 1 else 0
            if (fromBytes != 0) {
                val counter = guardB
                guardA = (counter + 93) % 128
                var bytes = extraBytes
                // Each stored byte is mapped through another cached helper into a fresh array, and
                // extraBytes itself stays unchanged.
                if (bytes != null) {
                    val size = bytes.size
                    val mapped = ByteArray(size)
                    guardA = (counter + 123) % 128
                    for (index in 0 until size) {
                        val b1 = bytes[index]
                        val byteValue = try {
                            val args = arrayOf<Any?>(b1.toInt())
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[-420608873]
                            if (method == null) {
                                val classId = 2838 - TextUtils.getCapsMode("", 0, 0)
                                val classSize = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 27
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val cls = ReflectionRegistry.loadClass(
                                    classId, classSize, (12529 - complexToFloat.compareTo(0.0f)).toChar()
                                ) as Class<*>
                                val b2: Byte = -1
                                val name = arrayOfNulls<Any>(1)
                                decodeLiteral(5, b2.toInt(), (b2 + 1).toByte().toShort(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420608873] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = byteValue
                    }
                    bytes = mapped
                }
                // With no byte table, the length comes from obfShorts; otherwise it comes from
                // extraBytes at a position a helper derives from startKey and seedDispatch. Either
                // way the value is XORed with a fixed constant, offset by a seed and narrowed to
                // Short or Byte, so it can be zero or negative.
                if (bytes == null) {
                    val keyed = (obfShorts!![startKey + (seedDispatch.toLong() xor 0x24b86a7566065f57L).toInt()]
                        .toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                    length = (keyed + (seedDeleteDb.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                } else {
                    val sourceBytes = extraBytes
                    val dispatch = seedDispatch
                    val position = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = dispatch
                        args[0] = startKey
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[-1088808784]
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val cls = ReflectionRegistry.loadClass(
                                1152 - uptimeMillis.compareTo(0L),
                                62 - Color.argb(0, 0, 0, 0),
                                (15669 - KeyEvent.normalizeMetaState(0)).toChar()
                            ) as Class<*>
                            val b1: Byte = 0
                            val b2 = (b1 - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(b1, b2.toInt(), (b2 + 1).toByte().toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1088808784] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val keyed = (sourceBytes!![position].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                    length = (keyed + (seedDeleteDb.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
                }
            }
            // A length of zero or less skips decoding entirely, leaving dArr empty, so result[0]
            // becomes an empty string.
            if (length > 0) {
                // position starts near startKey + length and goes down by one per character, so
                // the table is read backwards.
                val position = startKey + length - 2 + (seedDispatch.toLong() xor 0x24b86a7566065f57L).toInt()
                val extra: Int
                if (fromBytes != 0) {
                    guardB = (guardA + 65) % 128
                    extra = 1
                } else {
                    extra = 0
                }
                // When the length came from stored data, fromBytes adds one to the start; for
                // example, a computed position of 10 becomes 11.
                s.position = position + extra
                val segmentKey = seedIndex
                // The helper receives s, indexKey, seedIndex and dArr. Its return value is cast to
                // StringBuilder and gets s.current, which then becomes the previous character for
                // the running sum.
                val target = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = dArr
                    args[2] = segmentKey
                    args[1] = indexKey
                    args[0] = s
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[-773666553]
                    if (method == null) {
                        val classId = (ViewConfiguration.getJumpTapTimeout() shr 16) + 2917
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ReflectionRegistry.loadClass(
                            classId,
                            30 - zoomControlsTimeout.compareTo(0L),
                            (31083 - convertQuartSecToDecDegrees.compareTo(0.0)).toChar()
                        ) as Class<*>
                        val b1 = keyBytes!!.size.toByte()
                        val b2 = (b1 - 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(b1, b2.toInt(), (b2 + 1).toByte().toShort(), name)
                        method = cls.getMethod(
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
                (target as StringBuilder).append(s.current)
                s.previous = s.current
                var bytes = extraBytes
                if (bytes != null) {
                    val size = bytes.size
                    val mapped = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val next = guardB + 57
                        guardA = next % 128
                        if (next % 2 == 0) {
                            mapped[index] = (bytes[index].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            index++
                            continue
                        }
                        mapped[index] = (bytes[index] / 2645981833535577943L).toInt().toByte()
                        index += 0
                    }
                    bytes = mapped
                }
                // useBytes makes the loop below read extraBytes instead of obfShorts. It is 1
                // whenever the remapped bytes exist.
                val useBytes: Int
                if (bytes != null) {
                    guardB = (guardA + 97) % 128
                    useBytes = 1
                } else {
                    useBytes = 0
                }
                // count runs from 1 to length - 1, so this loop appends length - 1 characters;
                // with length 4 it appends three.
                s.count = 1
                while (s.count < length) {
                    if (useBytes != 1) {
                        // Each character is the previous one plus a signed step: the table value
                        // plus addend, narrowed to Short, then XORed with mask. With a previous
                        // code of 100, value + addend = 5 and mask 0, the new character has code
                        // 105.
                        val value = (obfShorts!![s.position--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                        s.current = (s.previous.code + ((value + addend).toShort().toInt() xor mask.toInt())).toChar()
                    } else {
                        // Same step as the Short branch, except the sum is narrowed to Byte, so
                        // the step stays within -128..127.
                        val value = (extraBytes!![s.position--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                        s.current = (s.previous.code + ((value + addend).toByte().toInt() xor mask.toInt())).toChar()
                        guardA = (guardB + 41) % 128
                    }
                    dArr.append(s.current)
                    s.previous = s.current
                    s.count += 1
                }
            }
            // result[0] holds everything appended to dArr, whether or not the first character went
            // to the same builder.
            val sb2 = dArr.toString()
            result[0] = sb2
        }

        /**
         * Builds an ISO-8859-1 string of count * 4 + 1 bytes. The first byte is b + 105, and each
         * later byte adds the next keyBytes entry, starting at offset + 5, to the running value.
         * With count 0 the size is 1, so one byte is written and the method returns before reading
         * keyBytes. A null keyBytes would first raise value by size.
         */
        private fun decodeLiteral(b: Byte, offset: Int, count: Short, result: Array<Any?>) {
            var value = b + 105
            val bytes = keyBytes
            val size = count * 4 + 1
            var num = offset + 4
            val o = ByteArray(size)
            if (bytes == null) {
                value += size
            }
            var position = 0
            while (true) {
                num++
                val next = position + 1
                o[position] = value.toByte()
                if (next == size) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned value, so the
                    // string has exactly size characters.
                    result[0] = String(o, Charsets.ISO_8859_1)
                    return
                }
                value += bytes!![num]
                position = next
            }
        }
    }
}
