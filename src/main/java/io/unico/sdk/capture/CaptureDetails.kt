/*
 * Holds one of three field sets for a capture record and sends equals, hashCode and toString to
 * the variant that matches the constructor used, which is recorded in shape. The text labels in
 * toString are built at run time by companion decoders. These decoders read companion tables and
 * call helper methods found by reflection, and each Method is cached under a fixed integer key so
 * the lookup happens only once. Companion counters such as cursorA, callParity and accessorState
 * are static state shared by every instance, and many calls advance them. Several getters and
 * variant methods branch on the parity of these counters and either return or throw, so the number
 * and order of earlier calls affects what they do.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Fields are grouped by shape: the lateinit texts and picture belong to shape 2, the nullable
 * flags and values plus requiredValue belong to shape 3, and active, state, label, description and
 * detail belong to shape 1.
 */
class CaptureDetails {
    // Which constructor built this: 1 (none), 2 (texts and a picture), 3 (flags and values).
    private var shape = 1
    /**
     * This field is lateinit, so reading it on an instance not built by the five-argument
     * constructor throws UninitializedPropertyAccessException; equals2, hashCode2, toString2 and
     * the text getters all read it.
     */
    private lateinit var primaryText: String
    private lateinit var secondaryText: String
    private lateinit var detailText: String
    private lateinit var picture: CapturedPicture
    private lateinit var extraText: String
    /**
     * These default to null, and only the nine-argument constructor assigns the shape 3 fields;
     * equals3 and hashCode3 treat null as an ordinary value.
     */
    private var firstFlag: Boolean? = null
    private var secondFlag: Boolean? = null
    private var thirdFlag: Boolean? = null
    private var firstValue: String? = null
    private var secondValue: String? = null
    /**
     * Unlike its neighbours this field is lateinit and non-null, so equals3 and hashCode3 read it
     * without a null check and need a shape 3 instance.
     */
    private lateinit var requiredValue: String
    private var thirdValue: String? = null
    private var fourthValue: String? = null
    private var fifthValue: String? = null

    /**
     * This constructor leaves shape at 1, so equals, hashCode and toString fall through to the
     * shape 1 logic over active, state, label, description and detail at their defaults.
     */
    constructor()

    // Its map's keys are hidden strings, not readable in this copy.
    fun toMap(): Map<String, Any?> = throw io.unico.internal.HiddenNames.hidden()

    /**
     * shape is set first so that equals, hashCode and toString on this instance go to equals2,
     * hashCode2 and toString2.
     */
    constructor(primaryText: String, secondaryText: String, detailText: String, picture: CapturedPicture, extraText: String) {
        shape = 2
        this.primaryText = primaryText
        this.secondaryText = secondaryText
        this.detailText = detailText
        this.picture = picture
        this.extraText = extraText
    }

    /**
     * Sets shape to 3; every argument except requiredValue may be null and is stored as given.
     */
    constructor(firstFlag: Boolean?, secondFlag: Boolean?, thirdFlag: Boolean?, firstValue: String?, secondValue: String?, requiredValue: String, thirdValue: String?, fourthValue: String?, fifthValue: String?) {
        shape = 3
        this.firstFlag = firstFlag
        this.secondFlag = secondFlag
        this.thirdFlag = thirdFlag
        this.firstValue = firstValue
        this.secondValue = secondValue
        this.requiredValue = requiredValue
        this.thirdValue = thirdValue
        this.fourthValue = fourthValue
        this.fifthValue = fifthValue
    }

    /**
     * These fields hold shape 1 state and start at false and null; equals, hashCode and toString
     * read them only when shape is 1.
     */
    private var active = false
    private var state: CaptureState? = null
    private var label: String? = null
    private var description: String? = null
    private var detail: String? = null

    /**
     * Companion state is static and shared by all instances and threads; its property initializers
     * and init blocks run in declaration order when the companion is first loaded.
     */
    companion object {
        /**
         * Holds the source characters for the first decodeString; when the table is null, the
         * per-character mapping step is skipped.
         */
        private var charTable: CharArray? = null
        /**
         * cursorA and cursorB are mod-128 counters; each decoding step derives a new value from
         * one and stores it in the other, and the parity of these sums chooses branches.
         */
        private var cursorA: Int = 0
        private var cursorB: Int = 0
        private var keySeed: Int = 0
        private var keyBytes: ByteArray? = null
        /**
         * callParity and callCounter play the same role for the shape 1 equals, hashCode, isActive
         * and toString; callCounter starts at 1.
         */
        private var callParity: Int = 0
        private var callCounter: Int = 0

        /**
         * initKeys runs first; then the cursors and counters get fixed starting values and
         * charTable gets an empty array.
         */
        init {
            initKeys()
            cursorA = 0
            cursorB = 1
            callParity = 0
            callCounter = 1
            charTable = charArrayOf()
        }

        /**
         * Sets the key bytes that decodeName reads, and keySeed; it is called only from the
         * companion init.
         */
        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 180
        }

        // Builds a string from the shared char table as described by params and stores it in out[0]
        private fun decodeString(encoded: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            // The steps run in a fixed order, each on the previous output: optional mapping of
            // every table char through a reflected one-int helper, a copy of Length chars from
            // Start, optional chaining driven by the encoded flag bytes, a left rotation by
            // Rotation, optional reversal, then subtraction of Offset.
            val array = encoded?.toByteArray(charset(""))
            // position is the index shared with the reflected helpers; the chaining loop and the
            // Offset loop both read their index from it.
            val position = DecodeCursor()
            // params must hold at least four entries; the Offset step later reads params[2] again
            // directly instead of using thirdInt.
            val secondInt = params[0] // Start
            val firstInt = params[1] // Length
            val thirdInt = params[2] // Offset
            val fourthInt = params[3] // Rotation
            // table starts as the shared charTable, but the mapping writes into a fresh array, so
            // charTable itself is never changed.
            var table = charTable
            if (table != null) {
                val step = cursorA + 7
                cursorB = step % 128
                val size: Int
                val decoded: CharArray
                var i: Int
                if (step % 2 == 0) {
                    size = table.size
                    decoded = CharArray(size)
                    i = 1
                } else {
                    size = table.size
                    decoded = CharArray(size)
                    i = 0
                }
                // Each pass sets cursorA from cursorB + 89, and that sum's parity chooses the
                // branch; the even branch moves i on by one, the odd branch halves it.
                while (i < size) {
                    val loopStep = cursorB + 89
                    cursorA = loopStep % 128
                    if (loopStep % 2 == 0) {
                        val current = table[i]
                        val charValue = try {
                            val args = arrayOf<Any?>(current.code)
                            val cache = ClassResolver.methodCache
                            // Key 982032542 caches the helper that maps one char code to a char;
                            // the first call resolves the class and the method name, and later
                            // passes skip reflection.
                            var method = cache[982032542]
                            if (method == null) {
                                val cls = ClassResolver.resolveClass(
                                    Drawable.resolveOpacity(0, 0) + 1213,
                                    76 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                    (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                // decodeName with all-zero seeds builds the method name; it has to
                                // run after the class is resolved and before getMethod.
                                decodeName(b.toShort(), b, b, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[982032542] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps helper exceptions in InvocationTargetException,
                            // so throwing the cause surfaces the helper's own exception; when
                            // there is no cause, the original throwable is rethrown.
                            throw e.cause ?: e
                        }
                        decoded[i] = charValue
                        i++
                    } else {
                        val current = table[i]
                        val charValue = try {
                            val args = arrayOf<Any?>(current.code)
                            val cache = ClassResolver.methodCache
                            var method = cache[982032542]
                            if (method == null) {
                                val first = 1213 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val cls = ClassResolver.resolveClass(
                                    first,
                                    77 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                    TextUtils.indexOf("", "", 0, 0).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toShort(), b, b, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[982032542] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = charValue
                        i = i shr 1
                    }
                }
                table = decoded
            }
            // Copies Length chars starting at Start; a Start or Length outside the table makes
            // System.arraycopy throw IndexOutOfBoundsException.
            var chars = CharArray(firstInt)
            System.arraycopy(table, secondInt, chars, 0, firstInt)
            // When chaining, each output char depends on its input char and the previous output
            // char, so positions must be handled in order from 0 upward.
            if (array != null) {
                val mixed = CharArray(firstInt)
                position.index = 0
                var c = '\u0000'
                while (true) {
                    val index = position.index
                    if (index >= firstInt) {
                        chars = mixed
                        break
                    }
                    // A flag byte of exactly 1 selects the helper cached under -1736198367, and
                    // any other byte value selects the one under 214171600; both receive the
                    // current char code and c.
                    if (array[index].toInt() == 1) {
                        val step = cursorA + 13
                        cursorB = step % 128
                        val current = chars[index]
                        val charValue = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = c.code
                            args[0] = current.code
                            val cache = ClassResolver.methodCache
                            var method = cache[-1736198367]
                            if (method == null) {
                                val first = 2945 - KeyEvent.getModifierMetaStateMask().toByte()
                                val length = PointF.length(0.0f, 0.0f)
                                val cls = ClassResolver.resolveClass(
                                    first,
                                    (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 38,
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toShort(), b, (b + 1).toByte(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1736198367] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[index] = charValue
                    } else {
                        val current = chars[index]
                        val charValue = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = c.code
                            args[0] = current.code
                            val cache = ClassResolver.methodCache
                            var method = cache[214171600]
                            if (method == null) {
                                val first = (ViewConfiguration.getScrollBarSize() shr 8) + 58
                                val second = Color.argb(0, 0, 0, 0) + 46
                                val length = PointF.length(0.0f, 0.0f)
                                val cls = ClassResolver.resolveClass(
                                    first,
                                    second,
                                    ((if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 12587).toChar()
                                ) as Class<*>
                                method = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[214171600] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[index] = charValue
                    }
                    // c is read from mixed before the advance helper runs, so it holds the char
                    // just written; reading after the advance would point at the next slot, which
                    // is still empty.
                    c = mixed[position.index]
                    try {
                        // Both arguments are the same DecodeCursor, and the chaining loop ends
                        // only once this helper moves position.index to Length or beyond.
                        val args = arrayOfNulls<Any>(2)
                        args[1] = position
                        args[0] = position
                        val cache = ClassResolver.methodCache
                        var method = cache[-1749183908]
                        if (method == null) {
                            val cls = ClassResolver.resolveClass(
                                2205 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                28 - View.combineMeasuredStates(0, 0),
                                (MotionEvent.axisFromString("") + 1).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), b, (b + 2).toByte(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1749183908] = method
                        }
                        // Advances position.index
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // i is reused later as the reversal index.
            var i = 0
            // Rotates left by Rotation. With Length 5, Rotation 2 and chars "abcde", length is 3,
            // so buffer[0..2) "ab" lands at chars[3..5) and buffer[2..5) "cde" at chars[0..3),
            // giving "cdeab". A Rotation above Length gives a negative copy length and throws.
            if (fourthInt > 0) {
                val buffer = CharArray(firstInt)
                System.arraycopy(chars, 0, buffer, 0, firstInt)
                val length = firstInt - fourthInt
                System.arraycopy(buffer, 0, chars, length, fourthInt)
                System.arraycopy(buffer, fourthInt, chars, 0, length)
            }
            // Reverses into a new buffer, so "cdeab" becomes "baedc"; position.index is kept equal
            // to i on each pass.
            if (reverse) {
                val buffer = CharArray(firstInt)
                while (true) {
                    position.index = i
                    i = position.index
                    if (i >= firstInt) {
                        chars = buffer
                        break
                    }
                    val step = cursorB + 27
                    cursorA = step % 128
                    buffer[i] = chars[firstInt - i - 1]
                    i++
                }
            }
            // Subtracts Offset from char codes; with Offset 3, a char with code 100 becomes code
            // 97.
            if (thirdInt > 0) {
                val step = cursorB + 69
                cursorA = step % 128
                // An odd cursorB + 69 starts the subtraction at index 1 and leaves the first char
                // unshifted; an even sum starts at 0.
                position.index = if (step % 2 != 0) 1 else 0
                while (true) {
                    var index = position.index
                    if (index >= firstInt) {
                        break
                    }
                    // The char code is converted back with toChar, so a result below zero wraps
                    // into the 16-bit char range.
                    chars[index] = (chars[index].code - params[2]).toChar()
                    index++
                    position.index = index
                    val loopStep = cursorB + 125
                    cursorA = loopStep % 128
                }
            }
            // The result leaves through the one-element out array because the function returns
            // Unit.
            out[0] = String(chars)
        }

        // Builds a method name from keyBytes and stores it in out[0]
        private fun decodeName(indexSeed: Short, lengthSeed: Byte, valueSeed: Byte, out: Array<Any?>) {
            val key = keyBytes
            // The starting values come from the seeds: index is 3 - 3*indexSeed, size is 1 -
            // 2*lengthSeed, and value is 67 - valueSeed. A lengthSeed of 0 gives size 1, so only
            // the start value is written and keyBytes is never read; a lengthSeed of -2 gives size
            // 5.
            var index = 3 - indexSeed * 3
            val size = 1 - lengthSeed * 2
            var value = 67 - valueSeed
            val bytes = ByteArray(size)
            val last = size - 1
            var i = 0
            // When keyBytes is null, the start value becomes last minus value; with size 1, last
            // is 0.
            if (key == null) {
                value = last + -value
            }
            while (true) {
                // index is advanced before each write, so the first key byte read is at 4 -
                // 3*indexSeed.
                index++
                bytes[i] = value.toByte()
                if (i == last) {
                    // Each byte becomes one char in the range 0..255
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value minus the next key byte, cut to a signed
                // byte when stored.
                val next = key!![index]
                i++
                value += -next
            }
        }

        /**
         * nameBytes holds the deltas that decodeName2 adds, and nameSeed is set with it in
         * initNameData.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * The second decodeString reads shortTable in place of byteTable when byteTable is null.
         */
        private var shortTable: ShortArray? = null

        // Counters driving the opaque branch conditions
        private var decodeState = 0
        /**
         * Each of these is a mod-128 counter: decodeState and decodeStateAlt steer the second
         * decodeString, and accessorState and accessorStateAlt steer the getters and the shape 2
         * methods.
         */
        private var decodeStateAlt = 0
        private var accessorState = 0
        private var accessorStateAlt = 0

        /**
         * decodeSeed goes unchanged to the builder helper. lengthMask and offsetMask go unchanged
         * to the length helper, and when used in arithmetic they are XOR-folded with the 64-bit
         * constant and cut to Int.
         */
        private var decodeSeed = 0
        private var lengthMask = 0
        private var offsetMask = 0
        /**
         * byteTable is the main source of encoded values; each read XORs an entry with the same
         * 64-bit constant and keeps the low byte.
         */
        private var byteTable: ByteArray? = null

        /**
         * This block runs after the property initializers above it, because the companion
         * initializes in declaration order, and it then overwrites the counters, seeds and
         * byteTable with fixed values.
         */
        init {
            initNameData()
            decodeState = 0
            decodeStateAlt = 1
            accessorState = 0
            accessorStateAlt = 1
            decodeSeed = 708853007
            lengthMask = 1711693644
            offsetMask = -864778428
            byteTable = byteArrayOf()
        }

        // Decodes an encoded string with helpers resolved by reflection; the result goes to out[0]
        private fun decodeString(start: Int, offset: Int, seed: Int, xorKey: Byte, addKey: Short, out: Array<Any?>) {
            // The flow is as follows. A reflected helper turns start into a length, and a length
            // of -1 may switch to a length stored in a table. Then, for a positive length, chars
            // are produced one at a time, each from the previous char plus a table value adjusted
            // by addKey and xorKey, walking the table backwards from cursor.index.
            val cursor = DecodeCursor()
            val builder = StringBuilder()
            val lengthMaskValue = lengthMask
            var length: Int
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthMaskValue
                args[0] = start
                val methods = ReflectionCache.methods
                // Key -1088808784 caches the two-int helper that yields the length; the same key
                // is used again below with offset, so both calls share one Method.
                var method = methods.get(-1088808784)
                if (method == null) {
                    val type = ReflectionCache.loadClass(TextUtils.getOffsetAfter("", 0) + 1151,
                            (Process.myTid() shr 22) + 62, (-16761547 - Color.rgb(0, 0, 0)).toChar()) as Class<*>
                    val first: Byte = 0
                    val second = (first + 5).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    // These decodeName2 seeds give valueSeed 5 and zero position and size seeds,
                    // which builds a one-char name.
                    decodeName2(first, second.toInt(), (second - 5).toByte(), nameOut)
                    val name = nameOut[0] as String
                    method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods.put(-1088808784, method)
                }
                length = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val tableMarker: Int
            // Only a length of -1 can switch to a table-stored length, and the parity of
            // decodeState + 97 decides. An odd sum selects 87 and sets tableMarker to 1; with
            // decodeState 0 the sum is 97, so the table path is taken.
            if (length == -1) {
                val step = decodeState + 97
                decodeStateAlt = step % 128
                if ((if (step % 2 == 0) 53 else 87) == 87) {
                    tableMarker = 1
                } else {
                    tableMarker = 0
                }
            } else {
                tableMarker = 0
            }
            if (tableMarker != 0) {
                var table = byteTable
                // The values 45 and 2 only encode whether byteTable is non-null.
                if ((if (table != null) 45 else 2) != 2) {
                    val size = table!!.size
                    val decoded = ByteArray(size)
                    val step = decodeStateAlt + 33
                    decodeState = step % 128
                    // Each byte goes through the one-int helper cached under -420608873 into a new
                    // array; byteTable itself stays as it was.
                    for (position in 0 until size) {
                        val raw = table[position]
                        val value: Byte
                        try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val methods = ReflectionCache.methods
                            var method = methods.get(-420608873)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(2838
                                        - (ViewConfiguration.getScrollBarSize() shr 8), Color.blue(0) + 27,
                                        ((ViewConfiguration.getWindowTouchSlop() shr 8) + 12529).toChar()) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val nameOut = arrayOfNulls<Any>(1)
                                // Zero seeds give a one-char name here.
                                decodeName2(first, second.toInt(), second, nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                methods.put(-420608873, method)
                            }
                            value = (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = value
                    }
                    table = decoded
                }
                // The stored length is read at an index that the same length helper computes from
                // offset and offsetMask. The entry and lengthMask are each XOR-folded, summed and
                // cut to a byte, so this length lies in -128..127.
                if (table != null) {
                    val step = decodeState + 75
                    decodeStateAlt = step % 128
                    // sourceTable is the original byteTable, not the mapped copy in table, so the
                    // mapping above does not affect this read.
                    val sourceTable = byteTable
                    val offsetMaskValue = offsetMask
                    val index: Int
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = offsetMaskValue
                        args[0] = offset
                        val methods = ReflectionCache.methods
                        var method = methods.get(-1088808784)
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val classOffset = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 1150
                            val classLength = 62 - (ViewConfiguration.getTapTimeout() shr 16)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.loadClass(classOffset, classLength,
                                    ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 15668).toChar()) as Class<*>
                            val first: Byte = 0
                            val second = (first + 5).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName2(first, second.toInt(), (second - 5).toByte(), nameOut)
                            val name = nameOut[0] as String
                            method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methods.put(-1088808784, method)
                        }
                        index = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    length = ((sourceTable!![index].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            + (lengthMask.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
                } else {
                    // Without a byte table, the length comes from shortTable at offset plus the
                    // folded offsetMask, cut to a Short, so it lies in -32768..32767.
                    length = ((shortTable!![offset
                            + (offsetMask.toLong() xor 0x24b86a7566065f57L).toInt()].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                            + (lengthMask.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less produces no chars, and out[0] receives the text of the
            // still-empty builder.
            if (length > 0) {
                val step = decodeState + 13
                decodeStateAlt = step % 128
                // cursor.index starts at the last table slot of the run and moves downward with
                // each read; tableMarker adds one when the table-stored length was used.
                cursor.index = offset + length - 2 + (offsetMask.toLong() xor 0x24b86a7566065f57L).toInt() +
                        (if (tableMarker != 0) 1 else 0)
                val decodeSeedValue = decodeSeed
                val result: Any?
                try {
                    // The four-argument helper receives cursor, seed, decodeSeed and builder and
                    // returns the builder. cursor.current is appended after the call, so the first
                    // char is whatever the helper leaves there.
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = decodeSeedValue
                    args[1] = seed
                    args[0] = cursor
                    val methods = ReflectionCache.methods
                    var method = methods.get(-773666553)
                    if (method == null) {
                        val type = ReflectionCache.loadClass((ViewConfiguration.getLongPressTimeout() shr 16) + 2917,
                                29 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 31083).toChar()) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName2(first, second.toInt(), (second - 1).toByte(), nameOut)
                        val name = nameOut[0] as String
                        method = type.getMethod(name, Any::class.java, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Any::class.java)
                        methods.put(-773666553, method)
                    }
                    result = (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(cursor.current)
                cursor.previous = cursor.current
                // Builds an XOR-folded copy of byteTable that is used only to test for presence;
                // the loop below reads byteTable directly and folds each entry as it reads.
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (position in 0 until size) {
                        decoded[position] = (table[position].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                    }
                    table = decoded
                }
                val useBytes: Int
                // Byte input needs byteTable to be present and decodeStateAlt + 49 to be even;
                // otherwise shortTable is read.
                if (table != null) {
                    val next = decodeStateAlt + 49
                    decodeState = next % 128
                    if (next % 2 == 0) {
                        useBytes = 1
                    } else {
                        useBytes = 0
                    }
                } else {
                    useBytes = 0
                }
                cursor.count = 1
                // count starts at 1 because the first char is already appended, so the loop adds
                // length - 1 chars and the result holds length chars.
                while ((if (cursor.count < length) 0 else 1) == 0) {
                    val next = decodeStateAlt + 69
                    decodeState = next % 128
                    // A pass goes on only when decodeStateAlt + 69 is even; an odd sum throws
                    // NullPointerException.
                    if (next % 2 == 0) {
                        if ((if (useBytes != 0) 0 else 1) != 1) {
                            val value = (byteTable!![cursor.index--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            // Each char is the previous char plus ((value + addKey) cut to a byte,
                            // XOR xorKey); with previous code 100, value 5, addKey 0 and xorKey 0,
                            // the new code is 105.
                            cursor.current = (cursor.previous.code + ((value + addKey).toByte().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            // The short path works the same way but cuts value + addKey to a
                            // Short, so larger table values survive.
                            val value = (shortTable!![cursor.index--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                            cursor.current = (cursor.previous.code + ((value + addKey).toShort().toInt() xor xorKey.toInt())).toChar()
                        }
                        builder.append(cursor.current)
                        cursor.previous = cursor.current
                        cursor.count++
                        continue
                    }
                    throw NullPointerException()
                }
            }
            out[0] = builder.toString()
        }

        /**
         * Reads args[0] as a CaptureDetails; because secondaryText is lateinit, an instance that
         * is not shape 2 throws before the parity check.
         */
        private fun readSecondaryText(args: Array<Any?>): Any? {
            val details = args[0] as CaptureDetails
            val step = accessorStateAlt + 69
            accessorState = step % 128
            val state = accessorState
            val value = details.secondaryText
            val next = state + 111
            accessorStateAlt = next % 128
            // Returns only when accessorState + 111 is odd, which selects 18; an even sum selects
            // 24 and throws NullPointerException. With the initial counters, step is 70,
            // accessorState becomes 70 and next is 181, so the value is returned.
            if ((if (next % 2 == 0) 24 else 18) != 24) {
                return value
            }
            throw NullPointerException()
        }

        /**
         * key, mask and hash are ignored; every call goes to readSecondaryText.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, mask: Int, hash: Int): Any? {
            return readSecondaryText(args)
        }

        // Builds a method name from the name table; the result goes to out[0]
        private fun decodeName2(positionSeed: Byte, valueSeed: Int, sizeSeed: Byte, out: Array<Any?>) {
            // value is 110 - valueSeed, size is 4*sizeSeed + 1, and position is 4*positionSeed +
            // 4; with sizeSeed 0 only the start value is written and nameBytes is not read.
            val source = nameBytes
            var value = 110 - valueSeed
            val size = sizeSeed * 4 + 1
            var position = positionSeed * 4 + 4
            val result = ByteArray(size)
            var index: Int
            // When nameBytes is null, the start value is replaced by position + size, and position
            // moves on by one.
            if (source == null) {
                value = position + size
                position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                if (next == size) {
                    // The String(bytes, hibyte) constructor with hibyte 0 maps each byte to the
                    // char with the same low 8 bits and a zero high byte, so every char lies in
                    // 0..255.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                // Each later byte is the previous value plus the next delta, cut to a byte on
                // write.
                val delta = source!![position]
                position++
                index = next
                value = delta + value
            }
        }

        /**
         * Called from the second companion init; it resets nameBytes and nameSeed.
         */
        @JvmStatic
        internal fun initNameData() {
            nameBytes = byteArrayOf()
            nameSeed = 218
        }


        /**
         * nameBytes3 supplies the deltas subtracted in decodeName3, and decodeTable also uses its
         * size as a name seed.
         */
        private val nameBytes3: ByteArray? = byteArrayOf()
        private var nameSeed3 = 82
        /**
         * decodeKeyed uses cipherKey twice: XORed with a 64-bit constant for prepare, and raw as
         * the third argument of the per-char helper.
         */
        private val cipherKey = 6427558488071308969L
        /**
         * decodeTable picks its input from these flags: bytes when useByteInput is true, otherwise
         * chars when useCharInput is true, otherwise the int codes.
         */
        private val useCharInput = true
        private val useByteInput = true
        /**
         * substitutionTable is mapped char by char into a fresh array before lookup, so the stored
         * table is never changed.
         */
        private val substitutionTable: CharArray? = charArrayOf()
        /**
         * A reflected helper turns tableShift into shiftValue before any lookup.
         */
        private val tableShift = 1717532571

        /**
         * Only args[0] is read; key, check and identity are ignored.
         */
        @JvmStatic
        fun readFirstValue(args: Array<Any?>, key: Int, check: Int, identity: Int): Any? {
            val details = args[0] as CaptureDetails
            return details.firstValue
        }

        /**
         * Decodes a keyed string literal, each character passing through reflected helper methods.
         */
        private fun decodeKeyed(encoded: String?, shift: Int, out: Array<Any?>) {
            val chars = encoded?.toCharArray()
            val state = KeyedDecoderState()
            // prepare returns the working array. Its first four chars act as a repeating header
            // that every later char is XORed with, and they are dropped from the result.
            val decoded = KeyedDecoderState.prepare(cipherKey xor 0x6816e5e238159b44L, chars, shift)
            state.position = 4
            while (true) {
                // Each pass reads state.position afresh, because only the advancing helper at the
                // bottom of the loop changes it.
                val position = state.position
                if (position >= decoded.size) {
                    // The first four chars are skipped, so a working array of exactly four chars
                    // yields a zero-length result.
                    out[0] = String(decoded, 4, decoded.size - 4)
                    return
                }
                // keyIndex counts from zero at the first char after the header.
                val keyIndex = position - 4
                state.keyIndex = keyIndex
                // position % 4 selects the header char: position 6 pairs with header char 2, and
                // position 8 with header char 0.
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                // The three-long helper gets the mixed value, keyIndex and the raw cipherKey and
                // returns the decoded char, which overwrites the working array in place.
                val next = try {
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[1615051288]
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            (android.os.Process.myPid() shr 22) + 479,
                            View.resolveSizeAndState(0, 0, 0) + 53,
                            (23105 - View.resolveSizeAndState(0, 0, 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName3(0, 0, -1, name)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(name[0] as String, longType, longType, longType)
                        cache[1615051288] = method
                    }
                    (method as Method).invoke(null, mixed, keyIndex.toLong(), cipherKey) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[position] = next
                // state is passed as both arguments, and the loop ends only once this call moves
                // state.position to the array size or beyond.
                try {
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[1760779253]
                    if (method == null) {
                        method = (ReflectionRegistry.loadClass(
                            152 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            ExpandableListView.getPackedPositionChild(0L) + 44,
                            (59470 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1760779253] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Decodes a string literal by looking its characters up in the substitution table.
         */
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
        private fun decodeTable(encoded: String?, codes: IntArray?, shift: Int, encodedBytes: String?, out: Array<Any?>) {
            // The flow is as follows: map substitutionTable through a reflected one-int helper,
            // turn tableShift into shiftValue, then fill the result in reverse input order. Each
            // output char is the table entry at the input value adjusted by shift, minus
            // shiftValue.
            val bytes = (encodedBytes as java.lang.String?)?.getBytes("")
            val chars = encoded?.toCharArray()
            val state = TableDecoderState()
            var table = substitutionTable
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                var index = 0
                while (index < length) {
                    val source = table[index]
                    val mappedChar = try {
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[-813560874]
                        if (method == null) {
                            val type = ReflectionRegistry.loadClass(
                                2233 - View.MeasureSpec.getMode(0),
                                28 - TextUtils.getTrimmedLength(""),
                                AndroidCharacter.getMirror('0') - 48
                            ) as Class<*>
                            // The name seeds come from the size of nameBytes3, so changing that
                            // array changes which method name is built.
                            val nameLength = nameBytes3!!.size.toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName3(0, nameLength, (nameLength - 5).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-813560874] = method
                        }
                        (method as Method).invoke(null, source.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                    index++
                }
                table = mapped
            }
            // shiftValue is computed once per call and subtracted from every output char.
            val shiftValue = try {
                val cache = ReflectionRegistry.methodCache
                var method = cache[45616011]
                if (method == null) {
                    val type = ReflectionRegistry.loadClass(
                        1477 - KeyEvent.keyCodeFromString(""),
                        34 - ExpandableListView.getPackedPositionType(0L),
                        (63797 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName3(0, 5, -1, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[45616011] = method
                }
                (method as Method).invoke(null, tableShift) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // With useByteInput true, the byte path at the end runs and the two paths here are
            // skipped.
            if (!useByteInput) {
                if (useCharInput) {
                    state.length = chars!!.size
                    val result = CharArray(state.length)
                    state.position = 0
                    while (true) {
                        val position = state.position
                        val length = state.length
                        if (position >= length) {
                            out[0] = String(result)
                            return
                        }
                        // The output is filled in reverse: position 0 takes the last input char,
                        // whose code minus shift indexes the table, and a Char minus an Int stays
                        // a Char.
                        result[position] = table!![chars[length - 1 - position].code - shift] - shiftValue
                        try {
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[1223217429]
                            if (method == null) {
                                val axis = MotionEvent.axisFromString("") + 2262
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val type = ReflectionRegistry.loadClass(
                                    axis,
                                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 39,
                                    (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName3(0, 6, -1, name)
                                method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache[1223217429] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // The int-code path moves its own counter on and does not call the advancing
                // helper.
                state.length = codes!!.size
                val result = CharArray(state.length)
                var position = 0
                while (true) {
                    state.position = position
                    position = state.position
                    val length = state.length
                    if (position >= length) {
                        break
                    }
                    // With three codes, position 0 reads codes[2], position 1 reads codes[1], and
                    // position 2 reads codes[0].
                    result[position] = table!![codes[length - 1 - position] - shift] - shiftValue
                    position++
                }
                out[0] = String(result)
                return
            }
            state.length = bytes!!.size
            val result = CharArray(state.length)
            state.position = 0
            while (true) {
                val position = state.position
                val length = state.length
                if (position >= length) {
                    out[0] = String(result)
                    return
                }
                // The byte path adds shift instead of subtracting it; bytes are signed, so a byte
                // of -5 with shift 127 indexes table entry 122.
                result[position] = table!![bytes[length - 1 - position] + shift] - shiftValue
                // The byte loop ends only when this helper moves state.position up to
                // state.length.
                try {
                    val cache = ReflectionRegistry.methodCache
                    var method = cache[1223217429]
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            2261 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            39 - TextUtils.indexOf("", "", 0, 0),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName3(0, 6, -1, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1223217429] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Builds a reflected method name from [nameBytes3].
         */
        @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
        private fun decodeName3(count: Int, start: Byte, offset: Int, out: Array<Any?>) {
            // length is 1 - 4*count, index is offset + 4, and value is 2*start + 106; a count of 0
            // gives length 1, so only the start value is written and nameBytes3 is not read.
            val length = 1 - count * 4
            var index = offset + 4
            var value = start * 2 + 106
            val source = nameBytes3
            val result = ByteArray(length)
            val last = length - 1
            var position = 0
            // When nameBytes3 is null, the start value is reduced by last.
            if (source == null) {
                value = -last + value
            }
            while (true) {
                index++
                result[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                // Each later byte is the previous value minus the next entry, read from index
                // offset + 5 onward.
                val step = source!![index]
                position = next
                value = -step + value
            }
        }
    }

    /**
     * Only this instance's shape chooses the variant.
     */
    override fun equals(other: Any?): Boolean {
        if (shape == 2) return equals2(other)
        if (shape == 3) return equals3(other)
        // For shape 1 the counter updates do not change the result: identity returns true, and
        // otherwise label, description, active, state and detail are compared in that order.
        var counter = callCounter
        val step = counter + 97
        callParity = step % 128
        if (this !== other) {
            if (other !is CaptureDetails) {
                counter += 103
                callParity = counter % 128
                return false
            }
            if (this.label != other.label) {
                val next = callParity + 87
                callCounter = next % 128
                return false
            }
            if (this.description != other.description) {
                return false
            }
            if (this.active != other.active) {
                return false
            }
            if (this.state != other.state) {
                return false
            }
            return this.detail == other.detail
        }
        counter += 79
        callParity = counter % 128
        return true
    }

    /**
     * The shape 1 hash is a chain with multiplier 31 over label, description, active (1 or 0),
     * state and detail; a null label, description, state or detail hashes to 0 through Kotlin's
     * nullable hashCode.
     */
    override fun hashCode(): Int {
        if (shape == 2) return hashCode2()
        if (shape == 3) return hashCode3()
        val step = callCounter + 45
        callParity = step % 128
        val partial = (this.label.hashCode() * 31 + this.description.hashCode()) * 31
        var activeValue = if (this.active) 1 else 0
        if (activeValue != 0) {
            val next = callCounter + 83
            callParity = next % 128
            activeValue = 1
        }
        val result = ((partial + activeValue) * 31 + this.state.hashCode()) * 31 + this.detail.hashCode()
        val last = callCounter + 3
        callParity = last % 128
        // Returns only when callCounter + 3 is even: with the starting callCounter of 1 the sum is
        // 4, so the hash is returned, while an even callCounter throws NullPointerException.
        if (last % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    /**
     * Returns active only when callCounter + 45 is even: with callCounter 1 the sum is 46, while
     * an even callCounter throws ArithmeticException.
     */
    fun isActive(): Boolean {
        val counter = callCounter
        val step = counter + 49
        callParity = step % 128
        val value = this.active
        val next = counter + 45
        callParity = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return value
    }

    /**
     * Interleaves five decoded labels with label, description, active, state and detail; null
     * fields print as "null".
     */
    override fun toString(): String {
        if (shape == 2) return toString2()
        if (shape == 3) return toString3()
        val out = arrayOfNulls<Any>(1)
        decodeString("", false, intArrayOf(), out)
        // intern returns the pooled copy of each decoded label.
        val prefix = (out[0] as String).intern()
        val label = this.label
        val out1 = arrayOfNulls<Any>(1)
        decodeString(null, true, intArrayOf(), out1)
        val descriptionLabel = (out1[0] as String).intern()
        val description = this.description
        val out2 = arrayOfNulls<Any>(1)
        decodeString(null, true, intArrayOf(), out2)
        val activeLabel = (out2[0] as String).intern()
        val active = this.active
        val out3 = arrayOfNulls<Any>(1)
        decodeString("", false, intArrayOf(), out3)
        val stateLabel = (out3[0] as String).intern()
        val stateText = this.state.toString()
        val out4 = arrayOfNulls<Any>(1)
        decodeString("", false, intArrayOf(), out4)
        val result = prefix + label + descriptionLabel + description + activeLabel + active + stateLabel +
                stateText + (out4[0] as String).intern() + this.detail + ""
        // Updating callCounter here changes the parity that hashCode and isActive test later.
        val step = callParity + 73
        callCounter = step % 128
        return result
    }

    /**
     * Reads the lateinit detailText, so only a shape 2 instance returns; the counter updates never
     * change the result.
     */
    fun detailText(): String {
        val state = accessorState
        val step = state + 123
        accessorStateAlt = step % 128
        val value = this.detailText
        val next = state + 63
        accessorStateAlt = next % 128
        return value
    }

    /**
     * When accessorState + 1 is even, the expression 25 / 0 throws ArithmeticException before any
     * comparison; when the sum is odd, the identity check runs first.
     */
    private fun equals2(other: Any?): Boolean {
        val state = accessorState
        val result = true
        val step = state + 1
        accessorStateAlt = step % 128
        if (step % 2 == 0) {
            val quotient = 25 / 0
            if (this === other) {
                return true
            }
        } else if (this === other) {
            return true
        }
        // The values 53 and 18 only encode whether other is a CaptureDetails.
        if ((if (other !is CaptureDetails) 53 else 18) != 18) {
            return false
        }
        val details = other as CaptureDetails
        // The 1/0 wrappers invert the tests: the block runs when primaryText matches, and then
        // secondaryText, detailText, picture and extraText must each match for true.
        if ((if (primaryText != details.primaryText) 1 else 0) != 1) {
            if (secondaryText != details.secondaryText) {
                return false
            }
            if (detailText != details.detailText) {
                val next = accessorState + 17
                accessorStateAlt = next % 128
                return false
            }
            if ((if (picture != details.picture) 1 else 0) != 1) {
                if (extraText != details.extraText) {
                    return false
                }
                return true
            }
            val next = accessorState + 19
            accessorStateAlt = next % 128
            return false
        }
        val next = accessorStateAlt + 3
        accessorState = next % 128
        return if (next % 2 == 0) false else result
    }

    /**
     * Returns the lateinit extraText; the counter updates never change the result.
     */
    fun extraText(): String {
        val stateAlt = accessorStateAlt
        val step = stateAlt + 69
        accessorState = step % 128
        val value = this.extraText
        val next = stateAlt + 61
        accessorState = next % 128
        return value
    }

    /**
     * Hashes primaryText, secondaryText, detailText, picture and extraText with multiplier 31; the
     * hash is returned only when accessorState + 13 is odd, and an even sum throws
     * NullPointerException.
     */
    private fun hashCode2(): Int {
        val step = accessorStateAlt + 37
        accessorState = step % 128
        val hash = (((primaryText.hashCode() * 31 + secondaryText.hashCode()) * 31 + detailText.hashCode()) * 31
                + picture.hashCode()) * 31 + extraText.hashCode()
        val next = accessorState + 13
        accessorStateAlt = next % 128
        if ((if (next % 2 == 0) 1 else 0) != 1) {
            return hash
        }
        throw NullPointerException()
    }

    /**
     * Returns only when accessorStateAlt + 23 is even, which selects 54; an odd sum selects 56 and
     * throws NullPointerException.
     */
    fun primaryText(): String {
        val step = accessorState + 45
        accessorStateAlt = step % 128
        val stateAlt = accessorStateAlt
        val value = this.primaryText
        val next = stateAlt + 23
        accessorState = next % 128
        if ((if (next % 2 != 0) 56 else 54) == 54) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * Each label comes from the five-argument decodeString, with start, offset, seed, xorKey and
     * addKey computed from platform query results combined with constants. The labels are
     * interleaved with the five shape 2 fields, and a closing ")" ends the text.
     */
    private fun toString2(): String {
        val firstStart = -1 - View.resolveSize(0, 0)
        val firstOffset = Color.argb(0, 0, 0, 0) + 1435314157
        val firstSeed = -1279681044 - TextUtils.indexOf("", "", 0)
        val firstXor = (MotionEvent.axisFromString("") + 1).toByte()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val firstAdd = ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toShort()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstStart, firstOffset, firstSeed, firstXor, firstAdd, firstOut)
        val firstLabel = (firstOut[0] as String).intern()
        val primaryTextValue = this.primaryText
        val secondStart = TextUtils.indexOf("", "") - 11
        val secondOffset = 1435314181 - Process.getGidForName("")
        val secondSeed = KeyEvent.getModifierMetaStateMask().toByte() - 1279681067
        val secondXor = (ViewConfiguration.getTapTimeout() shr 16).toByte()
        val pointLength = PointF.length(0.0f, 0.0f)
        val secondAdd = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toShort()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondStart, secondOffset, secondSeed, secondXor, secondAdd, secondOut)
        val secondLabel = (secondOut[0] as String).intern()
        val secondaryTextValue = this.secondaryText
        val uptimeMillis = SystemClock.uptimeMillis()
        val thirdStart = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) - 14
        val thirdOffset = 1435314197 - ((Process.getThreadPriority(0) + 20) shr 6)
        val thirdSeed = Color.rgb(0, 0, 0) - 1262903852
        val thirdXor = (Color.rgb(0, 0, 0) + 16777216).toByte()
        val thirdAdd = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toShort()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(thirdStart, thirdOffset, thirdSeed, thirdXor, thirdAdd, thirdOut)
        val thirdLabel = (thirdOut[0] as String).intern()
        val detailTextValue = this.detailText
        val fourthStart = -13 - Color.red(0)
        val fourthOffset = 1435314210 - ((Process.getThreadPriority(0) + 20) shr 6)
        val fourthSeed = -1279681068 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val fourthXor = ((if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1).toByte()
        val fourthAdd = (ImageFormat.getBitsPerPixel(0) + 1).toShort()
        val fourthOut = arrayOfNulls<Any>(1)
        decodeString(fourthStart, fourthOffset, fourthSeed, fourthXor, fourthAdd, fourthOut)
        val fourthLabel = (fourthOut[0] as String).intern()
        val pictureText = picture.toString()
        val fifthStart = -22 - ExpandableListView.getPackedPositionType(0L)
        val fifthOffset = 1435314223 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val minVolume = AudioTrack.getMinVolume()
        val fifthSeed = -1279681068 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val fifthXor = ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 1).toByte()
        val fifthAdd = (ViewConfiguration.getTouchSlop() shr 8).toShort()
        val fifthOut = arrayOfNulls<Any>(1)
        decodeString(fifthStart, fifthOffset, fifthSeed, fifthXor, fifthAdd, fifthOut)
        val text = firstLabel + primaryTextValue + secondLabel + secondaryTextValue + thirdLabel + detailTextValue +
                fourthLabel + pictureText + (fifthOut[0] as String).intern() + extraText + ")"
        // Updating accessorState here changes the parity that the shape 2 getters test on their
        // next call.
        val next = accessorStateAlt + 5
        accessorState = next % 128
        return text
    }

    /**
     * Returns picture only when accessorStateAlt + 123 is even; an odd sum throws
     * NullPointerException.
     */
    fun picture(): CapturedPicture {
        val step = accessorStateAlt + 123
        accessorState = step % 128
        if ((if (step % 2 != 0) 1 else 0) == 0) {
            return picture
        }
        throw NullPointerException()
    }

    /**
     * Goes through dispatch, which ignores the numeric arguments and reads secondaryText under the
     * parity rule of readSecondaryText.
     */
    fun secondaryText(): String {
        return dispatch(arrayOf<Any?>(this), -349665348, 349665348, System.identityHashCode(this)) as String
    }

    /**
     * A plain field-by-field comparison with no counter use; nullable fields are equal when both
     * are null.
     */
    private fun equals3(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureDetails) return false

        if (firstFlag != other.firstFlag) return false
        if (secondFlag != other.secondFlag) return false
        if (thirdFlag != other.thirdFlag) return false
        if (firstValue != other.firstValue) return false
        if (secondValue != other.secondValue) return false
        if (requiredValue != other.requiredValue) return false
        if (thirdValue != other.thirdValue) return false
        if (fourthValue != other.fourthValue) return false
        if (fifthValue != other.fifthValue) return false

        return true
    }

    /**
     * Null fields add 0. With every flag and value null, the result is requiredValue's hash times
     * 31 cubed, because only the three fields after it multiply further.
     */
    private fun hashCode3(): Int {
        var result = firstFlag?.hashCode() ?: 0
        result = 31 * result + (secondFlag?.hashCode() ?: 0)
        result = 31 * result + (thirdFlag?.hashCode() ?: 0)
        result = 31 * result + (firstValue?.hashCode() ?: 0)
        result = 31 * result + (secondValue?.hashCode() ?: 0)
        result = 31 * result + requiredValue.hashCode()
        result = 31 * result + (thirdValue?.hashCode() ?: 0)
        result = 31 * result + (fourthValue?.hashCode() ?: 0)
        result = 31 * result + (fifthValue?.hashCode() ?: 0)
        return result
    }

    /**
     * Alternates decodeKeyed and decodeTable to build nine interned labels, each placed before one
     * shape 3 field; null values print as "null".
     */
    private fun toString3(): String {
        val firstShift = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1
        val firstOut = arrayOfNulls<Any>(1)
        // Each shift argument is computed from a platform query result combined with a constant.
        decodeKeyed("", firstShift, firstOut)
        val firstLabel = (firstOut[0] as String).intern()
        val firstFlagText = firstFlag.toString()

        val secondShift = -TextUtils.lastIndexOf("", '0', 0)
        val secondOut = arrayOfNulls<Any>(1)
        decodeKeyed("", secondShift, secondOut)
        val secondLabel = (secondOut[0] as String).intern()
        val secondFlagText = secondFlag.toString()

        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        val thirdShift = 1 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
        val thirdOut = arrayOfNulls<Any>(1)
        decodeKeyed("", thirdShift, thirdOut)
        val thirdLabel = (thirdOut[0] as String).intern()
        val thirdFlagText = thirdFlag.toString()

        val fourthShift = 127 - KeyEvent.normalizeMetaState(0)
        val fourthOut = arrayOfNulls<Any>(1)
        decodeTable(null, null, fourthShift, "", fourthOut)
        val fourthLabel = (fourthOut[0] as String).intern()

        val minVolume = AudioTrack.getMinVolume()
        val fifthShift = 1 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val fifthOut = arrayOfNulls<Any>(1)
        decodeKeyed("", fifthShift, fifthOut)
        val fifthLabel = (fifthOut[0] as String).intern()

        val sixthShift = 127 - Color.green(0)
        val sixthOut = arrayOfNulls<Any>(1)
        decodeTable(null, null, sixthShift, "", sixthOut)
        val sixthLabel = (sixthOut[0] as String).intern()

        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val seventhShift = if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1
        val seventhOut = arrayOfNulls<Any>(1)
        decodeKeyed("", seventhShift, seventhOut)
        val seventhLabel = (seventhOut[0] as String).intern()

        val eighthShift = Color.green(0) + 127
        val eighthOut = arrayOfNulls<Any>(1)
        decodeTable(null, null, eighthShift, "", eighthOut)
        val eighthLabel = (eighthOut[0] as String).intern()

        val ninthShift = 1 - Color.green(0)
        val ninthOut = arrayOfNulls<Any>(1)
        decodeKeyed("", ninthShift, ninthOut)
        val ninthLabel = (ninthOut[0] as String).intern()

        return firstLabel + firstFlagText + secondLabel + secondFlagText + thirdLabel + thirdFlagText +
            fourthLabel + firstValue + fifthLabel + secondValue + sixthLabel + requiredValue +
            seventhLabel + thirdValue + eighthLabel + fourthValue + ninthLabel + fifthValue + ""
    }

    fun secondValue(): String? = secondValue

    fun fourthValue(): String? = fourthValue

    /**
     * Unlike its neighbours, this getter goes through readFirstValue, which ignores everything
     * except the instance.
     */
    fun firstValue(): String? =
        readFirstValue(arrayOf<Any?>(this), -1421518859, 1421518859, System.identityHashCode(this)) as String?

    fun requiredValue(): String = requiredValue

    fun fifthValue(): String? = fifthValue

    fun thirdValue(): String? = thirdValue
}
