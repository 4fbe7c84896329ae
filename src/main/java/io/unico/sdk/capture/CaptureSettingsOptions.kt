/*
 * Holds capture settings (two texts, three flags and a list of label/value items) with value
 * equality over all six fields and a toString built from labels decoded at run time. Each decoder
 * builds its output one character at a time, calling helper methods that are resolved through
 * ReflectionBridge.loadClass and kept in ReflectionBridge.methodCache under fixed integer keys, so
 * each helper is looked up only once. Item has its own decoder of the same kind, which also
 * rotates and can reverse its output. The decoders read device and timing values only to form
 * their arguments.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

// The second copy CaptureOptions.kt: two texts, three flags and items, a class other than CaptureOptions.java's
// seven flags. DeviceReportImpl reads its two flags; CaptureOptionsProvider builds it from items alone.
class CaptureSettingsOptions(private val first: String, private val second: String, private val flagA: Boolean, private val flagB: Boolean, private val flagC: Boolean, private val items: List<Item>) {

    /**
     * Leaves both texts empty and all three flags false, so two instances built from equal item
     * lists are equal and have the same hash.
     */
    constructor(items: List<Item>) : this("", "", false, false, false, items)

    /**
     * Compares the fields in declaration order and returns false at the first mismatch; items use
     * List equality, so their order and each Item's equals both matter.
     */
    override fun equals(m: Any?): Boolean {
        if (this === m) return true
        if (m !is CaptureSettingsOptions) return false
        if (this.first != m.first) return false
        if (this.second != m.second) return false
        if (this.flagA != m.flagA) return false
        if (this.flagB != m.flagB) return false
        if (this.flagC != m.flagC) return false
        return this.items == m.items
    }

    /**
     * Folds the six fields with multiplier 31, counting a flag as 1 when true and 0 when false;
     * with text hashes h1 and h2 and flags true, false, false, the first step gives
     * ((((h1*31+h2)*31+1)*31+0)*31+0), and the items' hash is added after one more *31.
     */
    override fun hashCode(): Int {
        val hashCode = (((this.first.hashCode() * 31 + this.second.hashCode()) * 31 + (if (this.flagA) 1 else 0)) * 31 + (if (this.flagB) 1 else 0)) * 31 + (if (this.flagC) 1 else 0)
        return hashCode * 31 + this.items.hashCode()
    }

    fun first(): String {
        return this.first
    }

    fun second(): String {
        return this.second
    }

    /**
     * Returns flagB. No accessor returns flagA, which only equals, hashCode and toString read.
     */
    fun maxFlag(): Boolean {
        return this.flagB
    }

    fun optionsFlag(): Boolean {
        return this.flagC
    }

    /**
     * Returns the same list reference the constructor received; this class makes no copy.
     */
    fun items(): List<Item> {
        return this.items
    }

    /**
     * Each label comes from decrypt with an offset and mask computed from a runtime reading, and
     * the sign ternaries reduce a reading to -1, 0 or 1 first: a positive elapsed CPU time gives
     * 470236109 - 1 = 470236108. intern() returns the pooled instance, so repeated calls share one
     * String per distinct label.
     */
    override fun toString(): String {
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val header = decrypt("", "", "\u0000\u0000\u0000\u0000",
            470236109 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()).intern()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val secondLabel = decrypt("", "", "\u0000\u0000\u0000\u0000",
            761786040 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
            ((ViewConfiguration.getEdgeSlop() shr 16) + 11840).toChar()).intern()
        val flagALabel = decrypt("", "", "\u0000\u0000\u0000\u0000",
            -2047566255 - View.resolveSize(0, 0),
            View.getDefaultSize(0, 0).toChar()).intern()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val flagBLabel = decrypt("", "", "\u0000\u0000\u0000\u0000",
            -677162412 + (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
            ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 9564).toChar()).intern()
        val scrollFriction1 = ViewConfiguration.getScrollFriction()
        val flagCLabel = decrypt("", "", "\u0000\u0000\u0000\u0000",
            354835139 - (if (scrollFriction1 > 0.0f) 1 else if (scrollFriction1 == 0.0f) 0 else -1),
            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 11198).toChar()).intern()
        val uptimeMillis = SystemClock.uptimeMillis()
        val itemsLabel = decrypt("", "", "\u0000\u0000\u0000\u0000",
            1 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 2470).toChar()).intern()
        // The header comes first, then each field's label followed by its value in declaration
        // order; the templates print flags as true or false and items as the list's text, which is
        // built from each Item.toString.
        return "$header$first$secondLabel$second$flagALabel$flagA$flagBLabel$flagB$flagCLabel$flagC$itemsLabel$items"
    }

    companion object {
        // Seed bytes for the reflectively resolved method names.
        private val nameBytes = byteArrayOf()
        /**
         * Only decrypt's per-character mix uses these constants, and each is xored with XOR_MASK
         * before use.
         */
        private const val CHAR_KEY = '\u0333'
        private const val INT_KEY = 517062532
        private const val LONG_KEY = -6617607543834165372L
        private const val XOR_MASK = -0x5bd676ffe12e407cL

        // Decodes an obfuscated string; the per-character steps run through helper methods looked up by reflection.
        private fun decrypt(key: String, data: String, seed: String, offset: Int, mask: Char): String {
            val seedChars = seed.toCharArray()
            val dataChars = data.toCharArray()
            val keyChars = key.toCharArray()
            val cursor = CipherCursor()
            // Works on copies, so the argument strings are left untouched while keyState and
            // seedState change as each output character is produced.
            val keyState = keyChars.copyOf()
            val seedState = seedChars.copyOf()
            // Before the loop, the mask is xored into the first key character and the offset is
            // added to the third seed character; only the offset's low 16 bits count, and the sum
            // wraps to a char.
            keyState[0] = (keyState[0].code xor mask.code).toChar()
            seedState[2] = (seedState[2].code + offset.toChar().code).toChar()
            val out = CharArray(dataChars.size)
            // cursor.index is both the loop counter and the output position, and it advances only
            // at the end of an iteration that completes; the helpers receive the cursor itself,
            // and cursor.current is read after they run.
            cursor.index = 0
            while (cursor.index < dataChars.size) {
                try {
                    // On a cache miss, the owning class is loaded with arguments computed from
                    // runtime readings, the method is found by a name from decodeName, and it is
                    // stored under the same fixed key, so later characters and later calls reuse
                    // it.
                    val cache = ReflectionBridge.methodCache
                    var seedIndexMethod = cache[1265898568]
                    if (seedIndexMethod == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ReflectionBridge.loadClass(View.getDefaultSize(0, 0) + 2838,
                            27 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                            (TextUtils.indexOf("", "", 0) + 12529).toChar()) as Class<*>
                        seedIndexMethod = owner.getMethod(decodeName(0, 1, 0), Any::class.java)
                        cache[1265898568] = seedIndexMethod
                    }
                    // The first two helpers each take the cursor and return an index: seedIndex
                    // picks the seed character mixed in, and keyIndex picks the key and seed slots
                    // that are overwritten further down.
                    val seedIndex = (seedIndexMethod as Method).invoke(null, cursor) as Int
                    var keyIndexMethod = cache[744575383]
                    if (keyIndexMethod == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionBridge.loadClass(
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 2749,
                            28 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            Color.green(0).toChar()) as Class<*>
                        keyIndexMethod = owner.getMethod(decodeName(0, 2, 0), Any::class.java)
                        cache[744575383] = keyIndexMethod
                    }
                    val keyIndex = (keyIndexMethod as Method).invoke(null, cursor) as Int
                    // keyState is read at index % 4, so only its first four slots take part in
                    // this product.
                    val scrambled = keyState[cursor.index % 4].code * 32718
                    val seedChar = seedState[seedIndex]
                    var advanceMethod = cache[199378119]
                    if (advanceMethod == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionBridge.loadClass(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 479,
                            -16777163 - Color.rgb(0, 0, 0),
                            (23105 - TextUtils.indexOf("", "", 0)).toChar()) as Class<*>
                        // The lengthSeed for this name is the table's size truncated to a byte,
                        // minus 4, and decodeName turns that into 1 - lengthSeed * 4 bytes.
                        val nameLength = nameBytes.size.toByte()
                        advanceMethod = owner.getMethod(decodeName(0, nameLength.toShort(), (nameLength - 4).toByte()),
                            Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[199378119] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, cursor, scrambled, seedChar.code)
                    val keyScrambled = keyState[keyIndex].code * 32718
                    val seedChar1 = seedState[seedIndex]
                    var stepMethod = cache[-2076049582]
                    if (stepMethod == null) {
                        val owner = ReflectionBridge.loadClass((ViewConfiguration.getTouchSlop() shr 8) + 1925,
                            TextUtils.indexOf("", "") + 42,
                            (22068 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()) as Class<*>
                        stepMethod = owner.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-2076049582] = stepMethod
                    }
                    // The step helper's char replaces seedState[keyIndex] and cursor.current
                    // replaces keyState[keyIndex], so each character changes the state the next
                    // one sees and decoding must run strictly in order.
                    val next = (stepMethod as Method).invoke(null, keyScrambled, seedChar1.code) as Char
                    seedState[keyIndex] = next
                    val current = cursor.current
                    keyState[keyIndex] = current
                    val pos = cursor.index
                    // The output is cursor.current xor the input character xor three masked
                    // constants. The INT_KEY and CHAR_KEY terms are narrowed to Int (the char term
                    // also to 16 bits) before being widened back, and toChar keeps only the low 16
                    // bits of the result.
                    val mixed = current.code.toLong() xor dataChars[pos].code.toLong() xor (LONG_KEY xor XOR_MASK) xor
                        (INT_KEY.toLong() xor XOR_MASK).toInt().toLong() xor
                        (CHAR_KEY.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()
                    out[pos] = mixed.toInt().toChar()
                    cursor.index = pos + 1
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException, so
                    // rethrowing its cause surfaces the helper's own exception; any other
                    // throwable has no cause and passes through unchanged.
                    throw e.cause ?: e
                }
            }
            return String(out)
        }

        // Builds a method name from the seed bytes.
        private fun decodeName(start: Int, base: Short, lengthSeed: Byte): String {
            // Writes size = 1 - lengthSeed * 4 bytes: the first byte is 121 - base, and each later
            // byte adds the next table byte, starting at start * 3 + 4. lengthSeed 0 gives one
            // byte without reading the table, and -1 gives five. The bytes are read as ISO-8859-1,
            // so each byte becomes one char.
            var index = start * 3 + 4
            var value = 121 - base
            val bytes = nameBytes
            val size = 1 - lengthSeed * 4
            val out = ByteArray(size)
            val last = size - 1
            var pos = 0
            while (true) {
                out[pos] = value.toByte()
                val nextPos = pos + 1
                if (pos == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                val delta = bytes[index]
                index++
                pos = nextPos
                value += delta
            }
        }
    }

    /**
     * A label/value pair with value equality over both strings: two items with the same label but
     * different values are not equal, and hashCode folds the two strings with 31 as the outer
     * class does.
     */
    class Item(private val label: String, private val value: String) {
        override operator fun equals(m: Any?): Boolean {
            if (this === m) return true
            if (m !is Item) return false
            if (this.label != m.label) return false
             return this.value == m.value
        }

        fun labelText(): String {
            return this.label
        }

        fun valueText(): String {
            return this.value
        }

        override fun hashCode(): Int {
            return 31 * this.label.hashCode() + this.value.hashCode()
        }

        /**
         * Joins a decoded prefix, the label, a decoded separator and the value; the decrypt
         * arguments come from runtime readings, and intern() pools the decoded pieces.
         */
        override fun toString(): String {
            val prefix = decrypt(279 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), "",
                false, TextUtils.getOffsetBefore("", 0) + 2, 20 - TextUtils.indexOf("", "")).intern()
            val separator = decrypt(TextUtils.lastIndexOf("", '0', 0) + 268, "", false,
                (ViewConfiguration.getScrollBarSize() shr 8) + 9,
                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 9).intern()
            return "$prefix$label$separator$value"
        }

        companion object {
            // Seed bytes for the reflectively resolved method names.
            private val nameBytes = byteArrayOf()
            /**
             * The second argument passed to the step helper for every character.
             */
            private const val KEY = -1693364112

            // Decodes an obfuscated string by shifting, rotating and optionally reversing its characters.
            private fun decrypt(offset: Int, text: String, reverse: Boolean, shift: Int, length: Int): String {
                try {
                    val source = text.toCharArray()
                    val cursor = RotationCursor()
                    var out = CharArray(length)
                    cursor.index = 0
                    // At each position the output starts as the source character plus offset,
                    // wrapped to 16 bits, and the step helper then maps it with KEY. Nothing in
                    // this loop increments cursor.index, so the loop relies on the advance helper,
                    // which receives the cursor twice.
                    while (cursor.index < length) {
                        val pos = cursor.index
                        cursor.current = source[pos]
                        out[pos] = (offset + source[pos].code).toChar()
                        val cache = ReflectionBridge.methodCache
                        var stepMethod = cache[1734737886]
                        if (stepMethod == null) {
                            val owner = ReflectionBridge.loadClass(1359 - TextUtils.getOffsetAfter("", 0),
                                TextUtils.getOffsetAfter("", 0) + 51,
                                ExpandableListView.getPackedPositionGroup(0L).toChar()) as Class<*>
                            stepMethod = owner.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[1734737886] = stepMethod
                        }
                        out[pos] = (stepMethod as Method).invoke(null, out[pos].code, KEY) as Char
                        var advanceMethod = cache[2129394492]
                        if (advanceMethod == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            advanceMethod = (ReflectionBridge.loadClass(
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 3224,
                                37 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                                (28787 - View.combineMeasuredStates(0, 0)).toChar()) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                            cache[2129394492] = advanceMethod
                        }
                        (advanceMethod as Method).invoke(null, cursor, cursor)
                    }
                    // Rotates left by shift: with length 5 and shift 2, ABCDE becomes CDEAB, so
                    // the first shift characters move to the end; shift must not exceed length.
                    if (shift > 0) {
                        cursor.shift = shift
                        val copy = CharArray(length)
                        System.arraycopy(out, 0, copy, 0, length)
                        System.arraycopy(copy, 0, out, length - cursor.shift, cursor.shift)
                        System.arraycopy(copy, cursor.shift, out, 0, length - cursor.shift)
                    }
                    // Reversing comes after the rotation, so with reverse set CDEAB becomes BAEDC;
                    // as in the first loop, the advance helper has to move cursor.index.
                    if (reverse) {
                        val reversed = CharArray(length)
                        cursor.index = 0
                        while (cursor.index < length) {
                            val pos = cursor.index
                            reversed[pos] = out[length - pos - 1]
                            val cache = ReflectionBridge.methodCache
                            var advanceMethod = cache[2129394492]
                            if (advanceMethod == null) {
                                advanceMethod = (ReflectionBridge.loadClass(3225 - KeyEvent.keyCodeFromString(""),
                                    36 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                    (AndroidCharacter.getMirror('0').code + 28739).toChar()) as Class<*>)
                                    .getMethod("", Any::class.java, Any::class.java)
                                cache[2129394492] = advanceMethod
                            }
                            (advanceMethod as Method).invoke(null, cursor, cursor)
                        }
                        out = reversed
                    }
                    return String(out)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Builds a method name from the seed bytes.
            private fun decodeName(start: Int, step: Byte, lengthSeed: Int): String {
                // Writes size = 1 - lengthSeed * 4 bytes: the first is 122 - start * 3, and each
                // later byte adds nameBytes[index]. index starts at 3 - step * 2 and grows before
                // each read, so the first table byte used sits at 4 - step * 2; lengthSeed 0
                // returns one byte without reading the table.
                var value = 122 - start * 3
                val size = 1 - lengthSeed * 4
                val bytes = nameBytes
                var index = 3 - step * 2
                val out = ByteArray(size)
                var pos = 0
                while (true) {
                    val nextPos = pos + 1
                    out[pos] = value.toByte()
                    index++
                    if (nextPos == size) {
                        return String(out, Charsets.ISO_8859_1)
                    }
                    value = bytes[index] + value
                    pos = nextPos
                }
            }
        }
    }
}
