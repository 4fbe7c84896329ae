/*
 * Holds capture settings in one of three shapes picked by the constructor, and turns them into
 * maps and text whose keys and labels are rebuilt at run time from packed character tables. The
 * primary constructor keeps three numbers, a second constructor keeps ten strings plus a kind, and
 * a third keeps a list of seven collaborators; the shape field routes toString, equals and
 * hashCode to the numeric or the string versions. Every key and label comes out of decodeText,
 * decodeString or decodeStringHashed, which call helper methods resolved by reflection through
 * ReflectionCache and store each Method in ReflectionCache.methodCache under a fixed integer key,
 * several of which the decoders share. Companion counters are rewritten on most calls, and each
 * write keeps them within 0..127 by taking a sum modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.Pair
import kotlin.collections.mapOf

/**
 * The three numeric fields are set only through the primary constructor; both secondary
 * constructors pass null for all three, so objects of the string or use-case shape report null for
 * every numeric entry in asMap and in the numeric toString.
 */
class CaptureParameters(
    private val primaryValue: Int?,
    private val secondaryValue: Int?,
    private val decimalValue: Double?
) {
    // Which constructor built this: 1 (the primary), 2 (the texts and the kind), 3 (the use cases).
    private var shape = 1
    /**
     * Filled only by the use-case constructor, in parameter order from configurationUseCase to
     * analyticsUseCase; asMap, toString, equals and hashCode do not read it.
     */
    private var useCases: List<Any>? = null

    /**
     * Delegating to the primary constructor with three nulls runs every property initializer
     * first, including the string fields declared further down, so the writes in this body are the
     * last ones and shape ends as 3.
     */
    constructor(
        configurationUseCase: ConfigurationUseCase,
        livenessUseCase: LivenessUseCase,
        locationUseCase: LocationUseCase,
        apiClient: ApiClientFactory,
        errorMapper: ErrorMapper,
        imageUseCase: ImageUseCase,
        analyticsUseCase: AnalyticsUseCase,
    ) : this(null, null, null) {
        shape = 3
        // listOf keeps the parameter order, so an index into this read-only list maps directly to
        // a constructor parameter position.
        useCases = listOf(configurationUseCase, livenessUseCase, locationUseCase, apiClient, errorMapper, imageUseCase, analyticsUseCase)
    }
    /**
     * These ten fields are set to null during the primary constructor's initializer pass and
     * written only by the ten-argument constructor, whose body runs after that pass; objects of
     * the other shapes keep all of them null.
     */
    private var firstValue: String? = null
    private var secondValue: String? = null
    private var thirdValue: String? = null
    /**
     * Compared by reference in equals2, hashed with its own hashCode in hashCode2, and turned into
     * text through stringValue in toMap and through its toString in toString2.
     */
    private var kind: CaptureKind? = null
    private var fifthValue: String? = null
    private var sixthValue: String? = null
    private var seventhValue: String? = null
    private var eighthValue: String? = null
    private var ninthValue: String? = null
    private var tenthValue: String? = null

    /**
     * Passes null numbers to the primary constructor, then records shape 2 so toString, equals and
     * hashCode switch to their string-based versions; every argument is stored as given, nulls
     * included, with no checks.
     */
    constructor(firstValue: String?, secondValue: String?, thirdValue: String?, kind: CaptureKind?, fifthValue: String?, sixthValue: String?, seventhValue: String?, eighthValue: String?, ninthValue: String?, tenthValue: String?) : this(null, null, null) {
        shape = 2
        this.firstValue = firstValue
        this.secondValue = secondValue
        this.thirdValue = thirdValue
        this.kind = kind
        this.fifthValue = fifthValue
        this.sixthValue = sixthValue
        this.seventhValue = seventhValue
        this.eighthValue = eighthValue
        this.ninthValue = ninthValue
        this.tenthValue = tenthValue
    }


    /**
     * Builds a three-entry map from the numeric fields. Each key is written by decodeText into a
     * one-slot out array, cast to String and interned so equal keys share one pooled instance; the
     * first key is decoded with no mask text and reversed, the second with a mask text and
     * reversed, the third with a mask text and not reversed.
     */
    fun asMap(): Map<String, Any?> {
        // stateA and stateB stay within 0..127 because every write takes a sum of non-negative
        // values modulo 128.
        stateA = (stateB + 9) % 128
        // requireNoNulls below throws IllegalArgumentException if any of these three slots is
        // still empty, so every slot has to be filled before the map is built.
        val pairs = arrayOfNulls<Pair<*, *>>(3)
        val firstKey = arrayOfNulls<Any>(1)
        decodeText(null, true, intArrayOf(), firstKey)
        pairs[0] = Pair((firstKey[0] as String).intern(), primaryValue)
        val secondKey = arrayOfNulls<Any>(1)
        decodeText("", true, intArrayOf(), secondKey)
        pairs[1] = Pair((secondKey[0] as String).intern(), secondaryValue)
        val thirdKey = arrayOfNulls<Any>(1)
        decodeText("", false, intArrayOf(), thirdKey)
        pairs[2] = Pair((thirdKey[0] as String).intern(), decimalValue)
        // mapOf keeps the pairs in insertion order; if two decoded keys come out equal, the later
        // pair's value replaces the earlier one and the map has fewer than three entries.
        @Suppress("UNCHECKED_CAST")
        val map = mapOf(*pairs.requireNoNulls()) as Map<String, Any?>
        val step = stateB + 33
        stateA = step % 128
        if (step % 2 == 0) {
            return map
        }
        throw NullPointerException()
    }

    /**
     * For shape 2 the text comes from toString2. Otherwise three decoded labels are interleaved
     * with the fields as prefix, primaryValue, separator, secondaryValue, label, decimalValue;
     * Int?.toString() and String.plus both render a null field as the text null instead of
     * throwing.
     */
    override fun toString(): String {
        if (shape == 2) return toString2()
        val prefixOut = arrayOfNulls<Any>(1)
        decodeText("", false, intArrayOf(), prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val first = primaryValue.toString()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeText("", false, intArrayOf(), separatorOut)
        val separator = (separatorOut[0] as String).intern()
        val second = secondaryValue.toString()
        val lastOut = arrayOfNulls<Any>(1)
        decodeText("", false, intArrayOf(), lastOut)
        val text = prefix + first + separator + second + (lastOut[0] as String).intern() + decimalValue + ""
        val step = stateA + 117
        stateB = step % 128
        if (step % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    /**
     * Shape 2 hands off to equals2. Otherwise the check is identity first, then type, then
     * primaryValue, secondaryValue and decimalValue in that order, stopping at the first mismatch;
     * nullable values compare by value, so two nulls match while 1 against null does not.
     */
    override fun equals(other: Any?): Boolean {
        if (shape == 2) return equals2(other)
        var sz = stateB
        val i = sz + 17
        stateA = i % 128
        if (this === other) {
            sz += 53
            stateA = sz % 128
            return true
        }
        if (other !is CaptureParameters) {
            return false
        }
        if (primaryValue != other.primaryValue) {
            val next = stateB + 35
            stateA = next % 128
            return false
        }
        if (secondaryValue != other.secondaryValue) {
            return false
        }
        if (decimalValue != other.decimalValue) {
            val next = stateB + 77
            stateA = next % 128
            return false
        }
        val next = stateA + 37
        stateB = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return true
    }

    /**
     * Shape 2 hands off to hashCode2. Otherwise the three numeric fields fold as (h1 * 31 + h2) *
     * 31 + h3 with 0 for each null, matching the fields equals compares. For primaryValue 1,
     * secondaryValue 2 and a null decimalValue: firstPart = 31, secondPart = (31 + 2) * 31 = 1023,
     * result = 1023 + 0 = 1023.
     */
    override fun hashCode(): Int {
        if (shape == 2) return hashCode2()
        var decimalHash = 0
        val firstPart = (primaryValue?.hashCode() ?: 0) * 31
        val secondPart = (firstPart + (secondaryValue?.hashCode() ?: 0)) * 31
        // A null decimal leaves decimalHash at 0; the counter writes in this branch do not touch
        // any value that feeds the result.
        if (decimalValue == null) {
            val step = stateB + 55
            stateA = step % 128
            val next = stateA + 87
            stateB = next % 128
        } else {
            decimalHash = decimalValue.hashCode()
        }
        // Int arithmetic wraps on overflow, so large boxed hashes can give a negative result,
        // which hashCode allows.
        val result = secondPart + decimalHash
        val tail = stateB + 75
        stateA = tail % 128
        return result
    }

    /**
     * Holds state shared by every instance: the tables the decoders read, the reflective name
     * builders and four pairs of counters. As companion vars these are process-wide, and nothing
     * here synchronizes access to them.
     */
    private companion object {
        /**
         * Starts empty and is not reassigned in this class, so the per-char conversion loop in
         * decodeText runs over zero elements and leaves the converted table empty.
         */
        private var charTable: CharArray = charArrayOf()
        /**
         * Null until initTables replaces it with an empty array; buildLookupName reads it only
         * when asked for a name longer than one byte.
         */
        private var byteTable: ByteArray? = null
        private var tableKey: Int = 0
        private var cursorA: Int = 0
        private var cursorB: Int = 1
        private var stateA: Int = 0
        private var stateB: Int = 1

        /**
         * Runs once, when the companion is first initialized, before any decoder can read
         * byteTable or tableKey.
         */
        init {
            initTables()
        }

        // Builds a reflective member name from the byte table
        private fun buildLookupName(sizeKey: Byte, base: Int, offsetKey: Byte, out: Array<Any?>) {
            // The output holds sizeKey * 4 + 1 bytes: the first is base + 65 and each later one
            // adds the next table byte to the running value, reading from index 4 - offsetKey * 4
            // onward because position is incremented before each read. With sizeKey 0, as every
            // caller here passes, the size is 1, so the loop stores the starting value and returns
            // without reading the table.
            var value = base + 65
            var position = 3 - offsetKey * 4
            val table = byteTable
            val size = sizeKey * 4 + 1
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // Without a table the starting value is shifted by last, which is zero for a one-byte
            // name; a longer name needs a non-null table, since the read below uses !! and throws
            // NullPointerException on null.
            if (table == null) {
                value = last + value
            }
            while (true) {
                result[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // ISO_8859_1 maps each byte to the char with the same unsigned value, so the
                    // name has exactly size chars; a running value above 127 wraps to a negative
                    // byte through toByte and still decodes back to 128..255.
                    out[0] = String(result, 0, result.size, Charsets.ISO_8859_1)
                    return
                }
                position++
                val delta = table!![position]
                index = next
                value = delta + value
            }
        }

        /**
         * Called only from the companion initializer; it leaves byteTable non-null but empty.
         */
        private fun initTables() {
            byteTable = ByteArray(0)
            tableKey = 221
        }

        // Rebuilds a string from the char table; resolved methods are cached by numeric key
        private fun decodeText(text: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            // params is read as start, count, shift and rotate, so it needs at least four elements
            // or these reads throw ArrayIndexOutOfBoundsException. A non-null text becomes mask
            // bytes, one per slice position; a null text skips the mask pass entirely and leaves
            // the slice as copied.
            val bytes = text?.toByteArray(charset(""))
            val cursor = IndexHolder()
            val start = params[0]
            val count = params[1]
            val shift = params[2]
            val rotate = params[3]
            var table: CharArray = charTable
            // Holds the first failure from any reflective step; return@l1 leaves the run block at
            // once and the code after it rethrows, so out[0] is written only when every step
            // succeeded.
            var e: Throwable? = null
            run l1@{
                val length = table.size
                val converted = CharArray(length)
                var index = 0
                // First pass converts each table char through a helper that takes the char code as
                // an int and returns a Char; both branches resolve and cache it under 982032542,
                // the same key decodeStringHashed uses, so whichever decoder runs first pays for
                // the lookup.
                while (index < length) {
                    val step = cursorA + 31
                    cursorB = step % 128
                    if (step % 2 != 0) {
                        val c = table[index]
                        val charValue: Char
                        try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ReflectionCache.methodCache
                            // On a cache miss the class comes from ReflectionCache.loadClass, the
                            // member name from buildLookupName, and the resolved Method is stored
                            // back under the same key so later chars and later calls skip the
                            // lookup.
                            var method = cache[982032542]
                            if (method == null) {
                                val classId = TextUtils.getCapsMode("", 0, 0) + 1213
                                val d = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val loaded = ReflectionCache.loadClass(
                                    classId,
                                    76 - (if (d > 0.0) 1 else if (d == 0.0) 0 else -1),
                                    (-1 - MotionEvent.axisFromString("")).toChar()
                                ) as Class<*>
                                val sizeKey: Byte = 0
                                val seed = (sizeKey + 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                buildLookupName(sizeKey, seed.toInt(), (seed - 2).toByte(), nameOut)
                                // getMethod finds only public methods and matches on the name plus
                                // one primitive int parameter, so a boxed Integer signature would
                                // not match.
                                method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType!!)
                                cache[982032542] = method
                            }
                            // invoke with a null receiver requires a static method; a failure
                            // thrown inside the helper arrives wrapped in
                            // InvocationTargetException, which is why the rethrow at the end
                            // unwraps one cause.
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e1: Throwable) {
                            e = e1
                            return@l1
                        }
                        converted[index] = charValue
                        index++
                    } else {
                        val c = table[index]
                        val charValue: Char
                        try {
                            val args = arrayOf<Any?>(c.code)
                            val cache = ReflectionCache.methodCache
                            var method = cache[982032542]
                            if (method == null) {
                                val loaded = ReflectionCache.loadClass(
                                    1212 - ImageFormat.getBitsPerPixel(0),
                                    (KeyEvent.getMaxKeyCode() shr 16) + 76,
                                    View.resolveSizeAndState(0, 0, 0).toChar()
                                ) as Class<*>
                                val sizeKey: Byte = 0
                                val seed = (sizeKey + 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                buildLookupName(sizeKey, seed.toInt(), (seed - 2).toByte(), nameOut)
                                method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType!!)
                                cache[982032542] = method
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e1: Throwable) {
                            e = e1
                            return@l1
                        }
                        converted[index] = charValue
                        index %= 1
                    }
                }
                table = converted
                var chars = CharArray(count)
                // Copies count chars starting at start from the converted table; start + count
                // past the table's end makes arraycopy throw ArrayIndexOutOfBoundsException. chars
                // is then replaced by the mask and reverse steps, which build new arrays, while
                // rotate and shift work in place.
                System.arraycopy(table, start, chars, 0, count)
                // Mask pass: each output char depends on the mask byte at its index and on c, the
                // previously decoded char, which starts as the zero char, so decoding is chained
                // from left to right.
                if (bytes != null) {
                    val step = cursorB + 37
                    cursorA = step % 128
                    val decoded = CharArray(count)
                    var c = '\u0000'
                    cursor.index = 0
                    while (true) {
                        val idx = cursor.index
                        if (idx >= count) {
                            chars = decoded
                            break
                        }
                        // bytes is indexed by slice position, so the mask text must encode to at
                        // least count bytes; a byte equal to 1 selects the helper cached under
                        // -1736198367, any other byte the helper cached under 214171600.
                        if (bytes[idx].toInt() == 1) {
                            val branchStep = cursorB + 73
                            cursorA = branchStep % 128
                            if (branchStep % 2 != 0) {
                                val source = chars[idx]
                                val oddValue: Char
                                try {
                                    val args = arrayOfNulls<Any>(2)
                                    args[1] = c.code
                                    args[0] = source.code
                                    val cache = ReflectionCache.methodCache
                                    var method = cache[-1736198367]
                                    if (method == null) {
                                        val classId = View.resolveSizeAndState(0, 0, 0) + 2946
                                        val classKey = 38 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                        val loaded = ReflectionCache.loadClass(
                                            classId,
                                            classKey,
                                            ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar()
                                        ) as Class<*>
                                        val sizeKey: Byte = 0
                                        val seed = (sizeKey + 1).toByte()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        buildLookupName(sizeKey, seed.toInt(), (seed - 1).toByte(), nameOut)
                                        val name = nameOut[0] as String
                                        method = loaded.getMethod(name, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                                        cache[-1736198367] = method
                                    }
                                    oddValue = (method as Method).invoke(null, *args) as Char
                                } catch (e1: Throwable) {
                                    e = e1
                                    return@l1
                                }
                                decoded[idx] = oddValue
                                throw NullPointerException()
                            }
                            // Both mask helpers take the slice char and the previous output char
                            // as two ints, in that argument order, and return the output Char.
                            val source = chars[idx]
                            val charValue: Char
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = c.code
                                args[0] = source.code
                                val cache = ReflectionCache.methodCache
                                var method = cache[-1736198367]
                                if (method == null) {
                                    val loaded = ReflectionCache.loadClass(
                                        2946 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                        38 - (android.os.Process.myTid() shr 22),
                                        View.MeasureSpec.getMode(0).toChar()
                                    ) as Class<*>
                                    val sizeKey: Byte = 0
                                    val seed = (sizeKey + 1).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    buildLookupName(sizeKey, seed.toInt(), (seed - 1).toByte(), nameOut)
                                    val name = nameOut[0] as String
                                    method = loaded.getMethod(name, Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                                    cache[-1736198367] = method
                                }
                                charValue = (method as Method).invoke(null, *args) as Char
                            } catch (e1: Throwable) {
                                e = e1
                                return@l1
                            }
                            decoded[idx] = charValue
                        } else {
                            val source = chars[idx]
                            val charValue: Char
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = c.code
                                args[0] = source.code
                                val cache = ReflectionCache.methodCache
                                var method = cache[214171600]
                                if (method == null) {
                                    val loaded = ReflectionCache.loadClass(
                                        58 - (android.os.Process.getThreadPriority(0) + 20 shr 6),
                                        46 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                        (12587 - TextUtils.indexOf("", "", 0)).toChar()
                                    ) as Class<*>
                                    method = loaded.getMethod("", Int::class.javaPrimitiveType!!, Int::class.javaPrimitiveType!!)
                                    cache[214171600] = method
                                }
                                charValue = (method as Method).invoke(null, *args) as Char
                            } catch (e1: Throwable) {
                                e = e1
                                return@l1
                            }
                            decoded[idx] = charValue
                            val nextStep = cursorA + 11
                            cursorB = nextStep % 128
                        }
                        // c takes the char just written so the next position mixes against it. The
                        // loop has no increment of its own: cursor.index changes only through the
                        // reflective call below, which receives the cursor as both arguments, so
                        // the loop's progress depends on that call.
                        c = decoded[cursor.index]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1749183908]
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val loaded = ReflectionCache.loadClass(
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 2204,
                                    Drawable.resolveOpacity(0, 0) + 28,
                                    TextUtils.getOffsetAfter("", 0).toChar()
                                ) as Class<*>
                                val sizeKey: Byte = 0
                                val seed = sizeKey
                                val nameOut = arrayOfNulls<Any>(1)
                                buildLookupName(sizeKey, seed.toInt(), seed, nameOut)
                                // The cursor helper is looked up with two Object parameters, so
                                // the IndexHolder passes as both arguments without conversion.
                                method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache[-1749183908] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e1: Throwable) {
                            e = e1
                            return@l1
                        }
                    }
                }
                // Rotates left by rotate positions: the first rotate chars move to the end. For
                // count 5, rotate 2 and chars abcde, copy[0..2) lands at index 3 and copy[2..5) at
                // index 0, giving cdeab; a rotate above count makes split negative and arraycopy
                // throws.
                if (rotate > 0) {
                    val copy = CharArray(count)
                    System.arraycopy(chars, 0, copy, 0, count)
                    val split = count - rotate
                    System.arraycopy(copy, 0, chars, split, rotate)
                    System.arraycopy(copy, rotate, chars, 0, split)
                }
                // Index i of the new array receives the char at count - 1 - i; cursor.index is
                // written and read back each step, but pos alone drives the loop.
                if (reverse) {
                    val reversed = CharArray(count)
                    var pos = 0
                    while (true) {
                        cursor.index = pos
                        pos = cursor.index
                        if (pos >= count) {
                            break
                        }
                        reversed[pos] = chars[count - pos - 1]
                        pos++
                    }
                    chars = reversed
                }
                // Subtracts params[2], the same value as shift, from every char code; a result
                // below zero wraps modulo 65536 through toChar. For shift 3 a char with code 100
                // becomes code 97.
                if (shift > 0) {
                    cursor.index = 0
                    val step = cursorA + 55
                    cursorB = step % 128
                    while (true) {
                        val idx = cursor.index
                        if (idx >= count) {
                            break
                        }
                        chars[idx] = (chars[idx].code - params[2]).toChar()
                        cursor.index = idx + 1
                    }
                }
                // The steps run in a fixed order of convert, slice, mask, rotate, reverse, shift;
                // reordering them changes the output, because masking depends on position and
                // rotate and reverse do not commute.
                out[0] = String(chars)
                return
            }
            // Unwraps one level: a reflective failure usually comes as InvocationTargetException,
            // so its cause is rethrown to surface the helper's own exception, and a failure with
            // no cause is rethrown as it is.
            val cause = e!!.cause
            if (cause != null) {
                throw cause
            }
            throw e!!
        }

        /**
         * Empty, so decodeName can only return one-byte names, which it builds without reading
         * this table.
         */
        private val nameTable: ByteArray? = byteArrayOf()
        private val nameTableSeed = 209

        // Counters shared by the string decoders.
        private var decodeCounter = 0
        private var decodeToggle = 1

        // Counters shared by the instance members.
        private var flowCounter = 0
        private var flowToggle = 1

        /**
         * decodeString reads charPool[offset + position], so offset + length must stay within this
         * array's size.
         */
        private val charPool = charArrayOf()
        /**
         * Passed unchanged as the third long argument to the scramble helper for every position of
         * every decodeString call.
         */
        private val charSeed = -5933954215465012892L
        private val tableChars: CharArray? = charArrayOf()

        // Decodes a string by mixing each pooled char through reflectively resolved helpers.
        private fun decodeString(key: Char, length: Int, offset: Int): String {
            // Each pooled char code goes through a helper returning a Long; that Long, the
            // position, charSeed and the key's code then go through a second helper whose Long
            // result is stored. A second pass keeps the low 16 bits of each stored value as the
            // output char. Failures are rethrown at once as their cause, or as themselves when
            // there is none.
            val cursor = CharCursor()
            val codes = LongArray(length)
            cursor.position = 0
            // The condition reads cursor.position, which changes only inside the reflective call
            // at the end of each iteration; position is captured first so both helpers see the
            // index from before that call.
            while (cursor.position < length) {
                val position = cursor.position
                val counter = decodeToggle + 117
                decodeCounter = counter % 128
                // An offset + position outside charPool throws ArrayIndexOutOfBoundsException
                // here, before any helper is resolved.
                val encoded = charPool[offset + position]
                val mixed = try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[-227177655]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            Color.argb(0, 0, 0, 0) + 944,
                            ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 60,
                            (48347 - Color.alpha(0)).toChar()) as Class<*>
                        // decodeName with length seed 0 returns a one-byte name; the helper must
                        // be public and take one primitive int, and invoke with a null receiver
                        // needs it to be static.
                        method = type.getMethod(decodeName(0, 0, -1), Int::class.javaPrimitiveType)
                        methodCache.put(-227177655, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val cursorPosition = cursor.position.toLong()
                val seed = charSeed
                val scrambled = try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[1361024280]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            3127 - ExpandableListView.getPackedPositionChild(0L),
                            27 - TextUtils.lastIndexOf("", '0'),
                            (-16777216 - Color.rgb(0, 0, 0)).toChar()) as Class<*>
                        // nameTable is empty, so tableSize is 0 and the name request becomes
                        // decodeName(0, 0, -5); the !! throws NullPointerException if nameTable is
                        // null.
                        val tableSize = nameTable!!.size.toByte()
                        val name = decodeName(0, tableSize.toInt(), (tableSize - 5).toByte().toInt())
                        val longType = Long::class.javaPrimitiveType
                        // Three long parameters and one int, matching the argument order mixed,
                        // position, seed and key code passed on each call.
                        method = type.getMethod(name, longType, longType, longType, Int::class.javaPrimitiveType)
                        methodCache.put(1361024280, method)
                    }
                    (method as Method).invoke(null, mixed, cursorPosition, seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                codes[position] = scrambled
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[1381282073]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            View.MeasureSpec.getSize(0) + 2535,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 27,
                            (SystemClock.uptimeMillis().compareTo(0L) - 1).toChar()) as Class<*>
                        method = type.getMethod(decodeName(0, 1, -1), Any::class.java, Any::class.java)
                        methodCache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Second pass: toInt().toChar() keeps the low 16 bits of each Long, so a stored value
            // of 65601 (0x10041) becomes char code 65 (0x41).
            val chars = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val position = cursor.position
                val counter = decodeToggle + 53
                decodeCounter = counter % 128
                chars[position] = codes[position].toInt().toChar()
                if (counter % 2 != 0) {
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[1381282073]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                SystemClock.elapsedRealtimeNanos().compareTo(0L) + 2534,
                                27 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                (TextUtils.indexOf("", '0', 0) + 1).toChar()) as Class<*>
                            method = type.getMethod(decodeName(0, 1, -1), Any::class.java, Any::class.java)
                            methodCache.put(1381282073, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                // Advances the cursor through the helper cached under 1381282073; when length is
                // above zero the first pass has already cached it, so no new lookup happens here.
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[1381282073]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2535 - TextUtils.getCapsMode("", 0, 0),
                            SystemClock.uptimeMillis().compareTo(0L) + 26,
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar()) as Class<*>
                        method = type.getMethod(decodeName(0, 1, -1), Any::class.java, Any::class.java)
                        methodCache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val decoded = String(chars)
            val counter = decodeCounter + 85
            decodeToggle = counter % 128
            if (counter % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return decoded
        }

        // Decodes a slice of the char table, optionally masked, rotated, reversed and shifted.
        private fun decodeStringHashed(id: String?, keys: IntArray, newVisibility: Boolean): String {
            // Follows the decodeText pipeline: convert tableChars through the one-int helper, copy
            // keys[1] chars from keys[0], mask using id, rotate by keys[3], reverse when
            // newVisibility is true, then subtract keys[2]. keys needs at least four elements. It
            // returns the string directly, skips conversion for a null table and rethrows each
            // failure's cause at once.
            val mask = if (id != null) (id as java.lang.String).getBytes("") else null
            val cursor = TableCursor()
            val start = keys[0]
            val length = keys[1]
            val shift = keys[2]
            val rotation = keys[3]
            var table = tableChars
            // A null tableChars leaves table null, and the slice copy below then throws
            // NullPointerException, so a non-null table is needed to get any result.
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                val sizeCounter = decodeCounter + 87
                decodeToggle = sizeCounter % 128
                var index = 0
                // Both branches resolve and cache the one-int helper under 982032542, the key
                // decodeText also uses, so one resolution serves both decoders.
                while (index < size) {
                    val counter = decodeCounter + 51
                    decodeToggle = counter % 128
                    if (counter % 2 == 0) {
                        val encoded = table[index]
                        decoded[index] = try {
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[982032542]
                            if (method == null) {
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val type = ReflectionCache.loadClass(
                                    1214 - zoomControlsTimeout.compareTo(0L),
                                    elapsedRealtimeNanos.compareTo(0L) + 75,
                                    View.resolveSize(0, 0).toChar()) as Class<*>
                                method = type.getMethod(decodeName(0, 0x22, -1), Int::class.javaPrimitiveType)
                                methodCache.put(982032542, method)
                            }
                            (method as Method).invoke(null, encoded.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index += 0
                    } else {
                        val encoded = table[index]
                        decoded[index] = try {
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[982032542]
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val type = ReflectionCache.loadClass(
                                    1213 - (if (complexToFloat > 0f) 1 else if (complexToFloat == 0f) 0 else -1),
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 76,
                                    TextUtils.getTrimmedLength("").toChar()) as Class<*>
                                method = type.getMethod(decodeName(0, 0x22, -1), Int::class.javaPrimitiveType)
                                methodCache.put(982032542, method)
                            }
                            (method as Method).invoke(null, encoded.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        index++
                    }
                }
                table = decoded
            }
            // Copies keys[1] chars from index keys[0]; a start plus length past the table's end
            // makes arraycopy throw ArrayIndexOutOfBoundsException.
            var chars = CharArray(length)
            System.arraycopy(table, start, chars, 0, length)
            // As in decodeText, mask byte 1 selects the helper cached under -1736198367 and any
            // other byte the one under 214171600; both take the slice char and the previous output
            // char, which starts as the zero char, so the mask must cover at least length bytes.
            if (mask != null) {
                val result = CharArray(length)
                cursor.position = 0
                var previous = '\u0000'
                while (true) {
                    val position = cursor.position
                    if (position >= length) {
                        chars = result
                        break
                    }
                    if (mask[position] == 1.toByte()) {
                        val counter = decodeToggle + 79
                        decodeCounter = counter % 128
                        val encoded = chars[position]
                        result[position] = try {
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[-1736198367]
                            if (method == null) {
                                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val type = ReflectionCache.loadClass(
                                    currentThreadTimeMillis.compareTo(-1L) + 2945,
                                    elapsedRealtimeNanos.compareTo(0L) + 37,
                                    (ViewConfiguration.getEdgeSlop() shr 16).toChar()) as Class<*>
                                val name = decodeName(0, 0x23, -1)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(name, intType, intType)
                                methodCache.put(-1736198367, method)
                            }
                            (method as Method).invoke(null, encoded.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val encoded = chars[position]
                        result[position] = try {
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[214171600]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    58 - (ViewConfiguration.getTapTimeout() shr 16),
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 46,
                                    (View.resolveSizeAndState(0, 0, 0) + 12587).toChar()) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod("", intType, intType)
                                methodCache.put(214171600, method)
                            }
                            (method as Method).invoke(null, encoded.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous takes the char just written before the cursor helper runs, so it
                    // reads the current position; the loop advances only through that helper.
                    previous = result[cursor.position]
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-1749183908]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0) + 2205,
                                28 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                (1 - Process.getElapsedCpuTime().compareTo(0L)).toChar()) as Class<*>
                            method = type.getMethod(decodeName(0, 0x24, -1), Any::class.java, Any::class.java)
                            methodCache.put(-1749183908, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (rotation > 0) {
                val counter = decodeCounter + 49
                decodeToggle = counter % 128
                if (counter % 2 == 0) {
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    System.arraycopy(copy, 0, chars, length % rotation, rotation)
                    System.arraycopy(copy, rotation, chars, 1, length shr rotation)
                } else {
                    // The first rotation chars move to the end: for length 4, rotation 1 and chars
                    // wxyz, copy[0..1) lands at index 3 and copy[1..4) at index 0, giving xyzw.
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    val remaining = length - rotation
                    System.arraycopy(copy, 0, chars, remaining, rotation)
                    System.arraycopy(copy, rotation, chars, 0, remaining)
                }
            }
            // Index i of the reversed array receives the char from length - 1 - i.
            if (newVisibility) {
                val reversed = CharArray(length)
                var index = 0
                while (true) {
                    cursor.position = index
                    index = cursor.position
                    if (index >= length) {
                        break
                    }
                    reversed[index] = chars[length - index - 1]
                    index++
                }
                val counter = decodeCounter + 37
                decodeToggle = counter % 128
                chars = reversed
            }
            // keys[2] is the same value as shift; each code drops by it and wraps modulo 65536
            // through toChar when it goes below zero.
            if (shift > 0) {
                var index = 0
                while (true) {
                    cursor.position = index
                    index = cursor.position
                    if (index >= length) {
                        break
                    }
                    val counter = decodeCounter + 55
                    decodeToggle = counter % 128
                    chars[index] = (chars[index].code - keys[2]).toChar()
                    index++
                }
            }
            return String(chars)
        }

        // Builds a reflective member name from the name table.
        private fun decodeName(lengthSeed: Int, valueSeed: Int, indexSeed: Int): String {
            // The name has 1 - lengthSeed * 2 bytes, the first being 101 - valueSeed and each
            // later one adding nameTable[indexSeed + 5 + k], since index is incremented before
            // each read. Every caller here passes lengthSeed 0, giving one byte with no table
            // read; a positive lengthSeed makes the size negative and ByteArray throws
            // NegativeArraySizeException.
            var index = indexSeed + 4
            val size = 1 - lengthSeed * 2
            val table = nameTable
            var value = 101 - valueSeed
            val out = ByteArray(size)
            val last = size - 1
            var position: Int
            // A missing table shifts the first byte by index; this only matters for longer names,
            // which with a null table would fail at the !! read.
            if (table == null) {
                value += index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                index++
                out[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    // ISO_8859_1 keeps the char count equal to the byte count.
                    return String(out, Charsets.ISO_8859_1)
                }
                value += table!![index]
                position = next
            }
        }
    }

    /**
     * Builds a ten-entry map in field order from firstValue to tenthValue; the fifth and seventh
     * keys come from decodeStringHashed, the rest from decodeString, and each is interned. mapOf
     * keeps insertion order, and a repeated key lets the later value replace the earlier one.
     * Every decodeString argument adds a literal to a platform call result, and the key char,
     * length and offset pick the span of charPool to decode.
     */
    fun toMap(): Map<String, Any?> {
        val counter = flowCounter + 59
        flowToggle = counter % 128
        return mapOf(
            decodeString(
                key = (Color.argb(0, 0, 0, 0) + 21823).toChar(),
                length = 1 - TextUtils.lastIndexOf("", '0', 0, 0),
                offset = TextUtils.getOffsetBefore("", 0)).intern() to
                this.firstValue,
            decodeString(
                key = (37333 - View.MeasureSpec.getMode(0)).toChar(),
                length = 53 - AndroidCharacter.getMirror('0').code,
                offset = ImageFormat.getBitsPerPixel(0) + 3).intern() to
                this.secondValue,
            decodeString(
                key = (PointF.length(0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 35636).toChar(),
                length = (ViewConfiguration.getEdgeSlop() shr 16) + 6,
                offset = AudioTrack.getMaxVolume().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 6).intern() to
                this.thirdValue,
            decodeString(
                key = TextUtils.indexOf("", "", 0).toChar(),
                length = 1 - KeyEvent.getModifierMetaStateMask().toByte(),
                offset = View.resolveSizeAndState(0, 0, 0) + 13).intern() to
                this.kind?.run {
                    // Reached only for a non-null kind: a null kind skips this block through the
                    // safe call, and its entry's value is null. The counter write does not affect
                    // the entry, which holds stringValue's result.
                    val kindCounter = flowToggle + 7
                    flowCounter = kindCounter % 128
                    stringValue()
                },
            decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = false).intern() to
                this.fifthValue,
            decodeString(
                key = (36126 + Color.green(0)).toChar(),
                length = 3 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                offset = 14 - ExpandableListView.getPackedPositionChild(0L)).intern() to
                this.sixthValue,
            decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = false).intern() to
                this.seventhValue,
            decodeString(
                key = (ViewConfiguration.getScrollFriction().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } - 1).toChar(),
                length = AndroidCharacter.getMirror('0').code - 35,
                offset = 17 - (ViewConfiguration.getTapTimeout() shr 16)).intern() to
                this.eighthValue,
            decodeString(
                key = (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                length = ImageFormat.getBitsPerPixel(0) + 22,
                offset = 31 + ExpandableListView.getPackedPositionChild(0L)).intern() to
                this.ninthValue,
            decodeString(
                key = (-1 + SystemClock.uptimeMillis().compareTo(0L)).toChar(),
                length = 12 + SystemClock.elapsedRealtime().compareTo(0L),
                offset = 51 + (ViewConfiguration.getTapTimeout() shr 16)).intern() to
                this.tenthValue
        )
    }

    /**
     * Interleaves ten decoded labels with the ten fields in field order, each label placed before
     * its field. String concatenation renders a null field as the text null, and kind contributes
     * its own toString. The labels before firstValue, secondValue and ninthValue are decoded with
     * reversal.
     */
    private fun toString2(): String {
        val text = decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = true).intern() +
            this.firstValue +
            decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = true).intern() +
            this.secondValue +
            decodeString(
                key = (44137 - ImageFormat.getBitsPerPixel(0)).toChar(),
                length = 8 - TextUtils.indexOf("", '0', 0),
                offset = 64 - (ViewConfiguration.getFadingEdgeLength() shr 16)).intern() +
            this.thirdValue +
            decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = false).intern() +
            this.kind +
            decodeString(
                key = (4090 - Color.green(0)).toChar(),
                length = 6 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                offset = 73 - (ViewConfiguration.getScrollBarSize() shr 8)).intern() +
            this.fifthValue +
            decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = false).intern() +
            this.sixthValue +
            decodeString(
                key = TypedValue.complexToFraction(0, 0f, 0f).let { if (it > 0f) 1 else if (it == 0f) 0 else -1 }.toChar(),
                length = TextUtils.lastIndexOf("", '0', 0, 0) + 15,
                offset = 79 + (ViewConfiguration.getKeyRepeatTimeout() shr 16)).intern() +
            this.seventhValue +
            decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = false).intern() +
            this.eighthValue +
            decodeStringHashed(
                id = "",
                keys = intArrayOf(),
                newVisibility = true).intern() +
            this.ninthValue +
            decodeString(
                key = (-1 + SystemClock.elapsedRealtime().compareTo(0L)).toChar(),
                length = 15 + ViewConfiguration.getScrollFriction().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 },
                offset = 92 + SystemClock.elapsedRealtimeNanos().compareTo(0L)).intern() +
            this.tenthValue +
            ""
        // The counter write runs after the text is complete and does not change it.
        val counter = flowCounter + 3
        flowToggle = counter % 128
        return text
    }

    private fun equals2(other: Any?): Boolean {
        val counter = flowCounter + 107
        flowToggle = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        // Compares fields in declaration order and stops at the first mismatch. Strings compare by
        // value, so two nulls match and equal contents in different instances match; kind compares
        // by reference, so two distinct kind objects never match here even when their equals would
        // say they do.
        return when {
            this === other -> true
            other !is CaptureParameters -> false
            this.firstValue != other.firstValue -> {
                val mismatchCounter = flowCounter + 79
                flowToggle = mismatchCounter % 128
                false
            }

            this.secondValue != other.secondValue -> false
            this.thirdValue != other.thirdValue -> false
            this.kind !== other.kind -> {
                val mismatchCounter = flowCounter + 1
                flowToggle = mismatchCounter % 128
                false
            }

            this.fifthValue != other.fifthValue -> {
                val mismatchCounter = flowToggle + 105
                flowCounter = mismatchCounter % 128
                false
            }

            this.sixthValue != other.sixthValue -> false
            this.seventhValue != other.seventhValue -> {
                val mismatchCounter = flowCounter + 77
                flowToggle = mismatchCounter % 128
                false
            }

            this.eighthValue != other.eighthValue -> false
            this.ninthValue != other.ninthValue -> false
            this.tenthValue != other.tenthValue -> false
            else -> true
        }
    }

    /**
     * Folds the ten fields as result = (result + hash) * 31, with 0 for each null, in the order
     * equals2 compares them, and Int overflow wraps. With only tenthValue set, every earlier
     * product is 0 and the result is tenthValue.hashCode(); with only ninthValue set it is
     * ninthValue.hashCode() * 31.
     */
    private fun hashCode2(): Int {
        val counter = flowToggle + 51
        flowCounter = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        var result = (this.firstValue?.hashCode() ?: 0) * 31
        val secondHash = if (this.secondValue == null) {
            val nullCounter = flowCounter + 69
            flowToggle = nullCounter % 128
            0
        } else {
            this.secondValue.hashCode()
        }
        result = (result + secondHash) * 31
        val thirdHash = if (this.thirdValue == null) {
            0
        } else {
            val hash = this.thirdValue.hashCode()
            val valueCounter = flowToggle + 27
            flowCounter = valueCounter % 128
            hash
        }
        result = (result + thirdHash) * 31
        // The counter writes in these null and non-null branches do not reach the result; only the
        // field hashes and the multiplications by 31 do.
        val kindHash = if (this.kind != null) {
            this.kind.hashCode()
        } else {
            val nullCounter = flowCounter + 99
            flowToggle = nullCounter % 128
            0
        }
        result = (result + kindHash) * 31
        result = (result + (this.fifthValue?.hashCode() ?: 0)) * 31
        result = (result + (this.sixthValue?.hashCode() ?: 0)) * 31
        result = (result + (this.seventhValue?.hashCode() ?: 0)) * 31
        val eighthHash = if (this.eighthValue == null) {
            val nullCounter = flowCounter + 121
            flowToggle = nullCounter % 128
            0
        } else {
            this.eighthValue.hashCode()
        }
        result = (result + eighthHash) * 31
        val ninthHash = if (this.ninthValue != null) {
            val hash = this.ninthValue.hashCode()
            val valueCounter = flowCounter + 99
            flowToggle = valueCounter % 128
            hash
        } else {
            val nullCounter = flowCounter + 101
            flowToggle = nullCounter % 128
            0
        }
        result = (result + ninthHash) * 31
        val tenthHash = if (this.tenthValue == null) {
            val nullCounter = flowToggle + 65
            flowCounter = nullCounter % 128
            0
        } else {
            this.tenthValue.hashCode()
        }
        return result + tenthHash
    }
}
