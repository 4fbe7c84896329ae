/*
 * Holds ten nullable strings with per-field accessors, value equality, a hash code and a labelled
 * text form, and every accessor also advances two shared counters, stateA and stateB, in the
 * companion object. Each counter is written as a sum modulo 128, so it stays in 0..127, and
 * several accessors return their field or throw depending on the parity of a counter at entry.
 * Results can therefore depend on the order of earlier calls on any instance. first() and sixth()
 * go through dispatch, which picks the field from the sum of two integers. toString builds its
 * labels with decodeText and decodeBytes, which run characters through methods looked up by
 * reflection and kept in HiddenClasses.methodCache.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The ten constructor values are stored as private read-only properties without checks, so any of
 * them may be null. Equality and the hash code use all ten in declaration order.
 */
class CaptureStrings(
    private val first: String?,
    private val second: String?,
    private val third: String?,
    private val fourth: String?,
    private val fifth: String?,
    private val sixth: String?,
    private val seventh: String?,
    private val eighth: String?,
    private val ninth: String?,
    private val tenth: String?
) {
    fun eighth(): String? {
        // The counter parity follows stateA: counter has the parity of stateA + 61, and exit flips
        // it by adding 41. So exit is even exactly when stateA is even on entry. For example,
        // stateA 0 gives entry 61, stateB 61 and exit 102, which is even, so the field is returned
        // and stateA becomes 102.
        val entry = stateA + 61
        val counter = entry % 128
        stateB = counter
        val value = eighth
        val exit = counter + 41
        stateA = exit % 128
        // An odd exit, meaning stateA was odd on entry, reaches the throw below instead of
        // returning eighth.
        if (exit % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    fun third(): String? {
        // Returns only when stateB is odd on entry. For example, stateB 1 gives entry 36, which is
        // even, then counter 36 + 65 = 101, which is odd, so third is returned and stateB becomes
        // 101.
        val entry = stateB + 35
        var counter = entry % 128
        stateA = counter
        if (entry % 2 == 0) {
            val value = third
            counter += 65
            stateB = counter % 128
            // Adding the odd 65 to an even counter always gives an odd value, so this check passes
            // whenever the outer parity check did.
            if (counter % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * Runs the comparison only when stateB is odd on entry, so that stateB + 71 is even. Otherwise
     * it throws. Fields are compared with Kotlin ==, which compares string contents and treats two
     * nulls as equal.
     */
    override fun equals(other: Any?): Boolean {
        val base = stateB
        val counter = base + 71
        stateA = counter % 128
        if (counter % 2 == 0) {
            // The identity check comes before the type check, so comparing an object with itself
            // returns true without reading any fields.
            if (this === other) {
                val next = base + 39
                stateA = next % 128
                return true
            }
            if (other !is CaptureStrings) {
                return false
            }
            if (first != other.first) {
                val next = stateA + 95
                stateB = next % 128
                return false
            }
            if (second != other.second) {
                return false
            }
            // In this branch stateA was just set to an even value. For example, stateB 1 gives
            // counter 72, so next is 72 + 61 = 133, which is odd, and a mismatch in third yields
            // false.
            if (third != other.third) {
                val next = stateA + 61
                stateB = next % 128
                return next % 2 == 0
            }
            if (fourth != other.fourth) {
                return false
            }
            if (fifth != other.fifth) {
                return false
            }
            // The remaining four fields are compared only after sixth matches. A mismatch in sixth
            // falls through to the false below.
            if (sixth == other.sixth) {
                if (seventh != other.seventh) {
                    return false
                }
                if (eighth != other.eighth) {
                    return false
                }
                if (ninth != other.ninth) {
                    return false
                }
                return tenth == other.tenth
            }
            return false
        }
        throw NullPointerException()
    }

    /**
     * Returns fourth on every call. The first write to stateA is replaced by the second, so the
     * net effect is stateA = (stateB + 89) % 128.
     */
    fun fourth(): String? {
        val base = stateB
        stateA = (base + 9) % 128
        val value = fourth
        stateA = (base + 89) % 128
        return value
    }

    fun seventh(): String? {
        // When stateA is even on entry, entry is odd and the first branch is taken. Either way,
        // stateA ends as the branch counter plus 91, reduced modulo 128.
        val entry = stateA + 59
        var counter = entry % 128
        stateB = counter
        val value: String?
        if (entry % 2 != 0) {
            value = seventh
        } else {
            value = seventh
            55 / 0
        }
        counter += 91
        stateA = counter % 128
        return value
    }

    /**
     * Uses the usual 31-multiplier chain in declaration order, and Int overflow wraps silently.
     * For example, first = "a" (hash 97) starts the result at 97 * 31 = 3007 before second's hash
     * is added. A null field adds 0, except ninth, which is handled below.
     */
    override fun hashCode(): Int {
        var tenthHash = 0
        var result = (if (first == null) 0 else first.hashCode()) * 31
        val secondHash: Int
        if (second == null) {
            // Counter updates inside the null branches change only the shared state, not the
            // returned hash.
            stateA = (stateB + 111) % 128
            secondHash = 0
        } else {
            secondHash = second.hashCode()
        }
        result = (result + secondHash) * 31
        // The 1 stays as ninth's contribution when ninth is null and the parity test below fails.
        // That happens when stateA is odd, because stateA + 103 is then even.
        var ninthHash = 1
        result = (result + (if (third == null) 0 else third.hashCode())) * 31
        val fourthHash: Int
        if (fourth == null) {
            stateB = (stateA + 43) % 128
            fourthHash = 0
        } else {
            fourthHash = fourth.hashCode()
        }
        result = (result + fourthHash) * 31
        result = (result + (if (fifth == null) 0 else fifth.hashCode())) * 31
        result = (result + (if (sixth == null) 0 else sixth.hashCode())) * 31
        result = (result + (if (seventh == null) 0 else seventh.hashCode())) * 31
        result = (result + (if (eighth == null) 0 else eighth.hashCode())) * 31
        if (ninth != null) {
            ninthHash = ninth.hashCode()
        } else {
            val counter = stateA + 103
            stateB = counter % 128
            if (counter % 2 != 0) {
                ninthHash = 0
            }
        }
        result = (result + ninthHash) * 31
        if (tenth == null) {
            stateA = (stateB + 47) % 128
        } else {
            tenthHash = tenth.hashCode()
        }
        // tenth is added without the final multiply by 31, which ends the chain. tenthHash stays 0
        // when tenth is null.
        return result + tenthHash
    }

    fun first(): String? {
        // -67282353 + 67282354 = 1, so dispatch takes the branch that reads first. The identity
        // hash only fills the salt argument, which cancels out of the test.
        return dispatch(arrayOf(this), -67282353, 67282354, System.identityHashCode(this)) as String?
    }

    fun ninth(): String? {
        // Always returns ninth. The first stateB write is replaced, leaving stateB = (stateA + 13)
        // % 128.
        val base = stateA
        stateB = (base + 119) % 128
        val value = ninth
        stateB = (base + 13) % 128
        return value
    }

    fun tenth(): String? {
        // stateA + 23 is odd exactly when stateA is even on entry. Only then is tenth returned;
        // otherwise the call throws.
        val counter = stateA + 23
        stateB = counter % 128
        if (counter % 2 != 0) {
            return tenth
        }
        throw NullPointerException()
    }

    fun fifth(): String? {
        // Returns normally when stateA is even on entry, because stateA + 107 is then odd. The
        // first stateB write is replaced by the second.
        val base = stateA
        stateB = (base + 35) % 128
        val value = fifth
        val counter = base + 107
        stateB = counter % 128
        if (counter % 2 != 0) {
            return value
        }
        82 / 0
        return value
    }

    fun sixth(): String? {
        // 315534020 + (-315534020) = 0, which is not 1, so dispatch hands the call to sixthField.
        return dispatch(arrayOf(this), 315534020, -315534020, System.identityHashCode(this)) as String?
    }

    /**
     * Interleaves ten labels with the ten fields in declaration order. A null field appears as the
     * text "null" through string concatenation, and the trailing empty string adds nothing. Each
     * shift and mask pair is computed from framework calls with constant inputs and passed to
     * decodeText. There the shift is added to table char 2 and the mask is XORed into key char 0.
     */
    override fun toString(): String {
        val firstShift = ExpandableListView.getPackedPositionGroup(0L)
        val firstMask = (TextUtils.getOffsetAfter("", 0) + 1634).toChar()
        val firstPart = arrayOfNulls<Any>(1)
        decodeText("", "", "", firstShift, firstMask, firstPart)
        val firstLabel = (firstPart[0] as String).intern()

        val secondPart = arrayOfNulls<Any>(1)
        decodeBytes("", intArrayOf(), false, secondPart)
        val secondLabel = (secondPart[0] as String).intern()

        val minVolume = AudioTrack.getMinVolume()
        // The sign of AudioTrack.getMinVolume(), mapped to -1, 0 or 1, is subtracted from the
        // constant to form the table shift.
        val thirdShift = 327506501 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val thirdMask = (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
        val thirdPart = arrayOfNulls<Any>(1)
        decodeText("", "", "", thirdShift, thirdMask, thirdPart)
        val thirdLabel = (thirdPart[0] as String).intern()

        val fourthPart = arrayOfNulls<Any>(1)
        decodeBytes("", intArrayOf(), true, fourthPart)
        val fourthLabel = (fourthPart[0] as String).intern()

        val fifthShift = ViewConfiguration.getScrollBarSize() shr 8
        val fifthMask = (61489 - View.MeasureSpec.getSize(0)).toChar()
        val fifthPart = arrayOfNulls<Any>(1)
        decodeText("", "", "", fifthShift, fifthMask, fifthPart)
        val fifthLabel = (fifthPart[0] as String).intern()

        val sixthShift = -1418627566 - View.MeasureSpec.getMode(0)
        val sixthMask = (View.MeasureSpec.makeMeasureSpec(0, 0) + 36475).toChar()
        val sixthPart = arrayOfNulls<Any>(1)
        decodeText("", "", "", sixthShift, sixthMask, sixthPart)
        val sixthLabel = (sixthPart[0] as String).intern()

        val seventhPart = arrayOfNulls<Any>(1)
        decodeBytes("", intArrayOf(), true, seventhPart)
        val seventhLabel = (seventhPart[0] as String).intern()

        val eighthPart = arrayOfNulls<Any>(1)
        decodeBytes("", intArrayOf(), true, eighthPart)
        val eighthLabel = (eighthPart[0] as String).intern()

        val ninthShift = View.MeasureSpec.getSize(0)
        val ninthMask = Color.alpha(0).toChar()
        val ninthPart = arrayOfNulls<Any>(1)
        decodeText("", "", "", ninthShift, ninthMask, ninthPart)
        val ninthLabel = (ninthPart[0] as String).intern()

        val tenthPart = arrayOfNulls<Any>(1)
        decodeBytes("", intArrayOf(), false, tenthPart)
        val text = firstLabel + first + secondLabel + second + thirdLabel + third + fourthLabel + fourth +
                fifthLabel + fifth + sixthLabel + sixth + seventhLabel + seventh + eighthLabel + eighth +
                ninthLabel + ninth + (tenthPart[0] as String).intern() + tenth + ""
        // The counter step comes after the text is built, so it has no effect on the returned
        // value.
        stateB = (stateA + 85) % 128
        return text
    }

    fun second(): String? {
        // Returns normally when stateB is odd, which makes stateB + 95 even. Of the two stateA
        // writes, only (stateB + 95) % 128 remains.
        val base = stateB
        stateA = (base + 61) % 128
        val value = second
        val counter = base + 95
        stateA = counter % 128
        if (counter % 2 == 0) {
            return value
        }
        85 / 0
        return value
    }

    companion object {
        /**
         * Filled by initKeyBytes. decodeMethodName reads it after the first byte of a name, and
         * its size sets one of the name bases in decodeText.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0
        /**
         * cursorA and cursorB are counters stepped only by the decode helpers, separate from
         * stateA and stateB, which the accessors use.
         */
        private var cursorA: Int = 0
        private var cursorB: Int = 0
        /**
         * Shared by all instances and changed without synchronisation. Concurrent calls can
         * interleave their updates and change which parity branch another call takes.
         */
        private var stateA: Int = 0
        private var stateB: Int = 0
        /**
         * keyChar, keyInt and keyLong are combined with a fixed mask in the final XOR of each
         * character decodeText produces.
         */
        private var keyChar: Char = '\u0000'
        private var keyInt: Int = 0
        private var keyLong: Long = 0L
        /**
         * Source table for decodeBytes. When it is non-null, each entry is mapped through a
         * reflective helper before use.
         */
        private var charTable: CharArray? = null

        init {
            // Runs first so that keyBytes is set before anything in the companion can call
            // decodeMethodName.
            initKeyBytes()
            cursorA = 0
            cursorB = 1
            stateA = 0
            stateB = 1
            keyChar = '\u5a01'
            keyInt = 517062532
            keyLong = -6617607543834165372L
            charTable = charArrayOf()
        }

        // The arithmetic reduces to a + b: a sum of 1 reads the first value, anything else the sixth.
        @JvmStatic
        fun dispatch(args: Array<Any?>, a: Int, b: Int, salt: Int): Any? {
            // The masks below are pieces of an expression that adds up to a + b for any salt. Per
            // bit, the three masked terms contribute a - b with weight 590, which together with
            // -589a + 591b gives a + b, with wraparound.
            val notB = b.inv()
            val notSalt = salt.inv()
            val mixed = (notB or a).inv() or (notB or notSalt).inv() or (notSalt or a).inv()
            val notA = a.inv()
            val result: Any?
            if (a * -589 + b * 591 + ((salt or (notA or b)).inv() or mixed) * 590 + mixed * -1180 +
                ((notA or notSalt).inv() or (b or notSalt).inv()) * 590 != 1
            ) {
                // Any sum other than 1 lands here, including the 0 that sixth() passes.
                result = sixthField(args)
            } else {
                // args[0] must be a CaptureStrings, or the cast throws ClassCastException. The
                // first stateB write is replaced by the second.
                val target = args[0] as CaptureStrings
                val base = stateA
                stateB = (base + 41) % 128
                result = target.first
                stateB = (base + 113) % 128
            }
            return result
        }

        private fun sixthField(args: Array<Any?>): Any? {
            val target = args[0] as CaptureStrings
            // Returns the target's sixth only when stateA is even on entry. Then counter is odd
            // and adding 117 makes exit even. For example, stateA 0 gives counter 71 and exit 188.
            val entry = stateA + 71
            val counter = entry % 128
            stateB = counter
            val value = target.sixth
            val exit = counter + 117
            stateA = exit % 128
            if (exit % 2 == 0) {
                return value
            }
            throw NullPointerException()
        }

        // Decodes an obfuscated string into result[0] with helpers looked up by reflection.
        private fun decodeText(
            keyText: String?,
            cipherText: String?,
            tableText: String?,
            tableShift: Int,
            keyMask: Char,
            result: Array<Any?>
        ) {
            // Every input must be non-null, because of the !! checks below. The key needs at least
            // one char, plus four once the output reaches four positions, since index position % 4
            // is read. The table needs at least three chars.
            val entry = cursorA + 47
            var counter = entry % 128
            cursorB = counter
            val tableSource: CharArray?
            if (tableText != null) {
                counter += 21
                cursorA = counter % 128
                tableSource = tableText.toCharArray()
            } else {
                tableSource = null
            }
            val cipherChars = cipherText?.toCharArray()
            val keySource: CharArray?
            if (keyText == null) {
                keySource = null
            } else {
                cursorA = (cursorB + 123) % 128
                keySource = keyText.toCharArray()
            }
            val state = TextCipherState()
            val keyLength = keySource!!.size
            // Works on copies because keyChars and tableChars are rewritten at keyIndex on each
            // step.
            val keyChars = CharArray(keyLength)
            val tableLength = tableSource!!.size
            val tableChars = CharArray(tableLength)
            System.arraycopy(keySource, 0, keyChars, 0, keyLength)
            System.arraycopy(tableSource, 0, tableChars, 0, tableLength)
            keyChars[0] = (keyChars[0].code xor keyMask.code).toChar()
            tableChars[2] = (tableChars[2].code + tableShift.toChar().code).toChar()
            val outputLength = cipherChars!!.size
            val output = CharArray(outputLength)
            state.position = 0
            // Each pass produces output[state.position]. The two index helpers and the step helper
            // read and update the shared TextCipherState, so they must run in this order.
            while (state.position < outputLength) {
                val cache = HiddenClasses.methodCache
                val tableIndex: Int
                val keyIndex: Int
                try {
                    // A cache miss loads the owner class through HiddenClasses.loadClass, builds
                    // the method name with decodeMethodName and stores the Method. Later
                    // iterations and calls reuse the stored Method.
                    var tableIndexMethod: Any? = cache[1265898568]
                    if (tableIndexMethod == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = HiddenClasses.loadClass(
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 2837,
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 27,
                            ((ViewConfiguration.getTouchSlop() shr 8) + 12529).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 1, name)
                        tableIndexMethod = owner.getMethod(name[0] as String, Any::class.java)
                        cache[1265898568] = tableIndexMethod
                    }
                    tableIndex = (tableIndexMethod as Method).invoke(null, state) as Int
                    var keyIndexMethod: Any? = cache[744575383]
                    if (keyIndexMethod == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = HiddenClasses.loadClass(
                            2750 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                            28 - Color.red(0),
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 2, name)
                        keyIndexMethod = owner.getMethod(name[0] as String, Any::class.java)
                        cache[744575383] = keyIndexMethod
                    }
                    keyIndex = (keyIndexMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a thrown exception in InvocationTargetException, so the
                    // cause is rethrown to surface the helper's own exception.
                    throw e.cause ?: e
                }
                // The first four key chars are used in turn, each multiplied by 32718 in Int
                // arithmetic before being passed to the step helper.
                val mixed = keyChars[state.position % 4].code * 32718
                val tableChar = tableChars[tableIndex]
                try {
                    var stepMethod: Any? = cache[199378119]
                    if (stepMethod == null) {
                        val owner = HiddenClasses.loadClass(
                            KeyEvent.keyCodeFromString("") + 479,
                            53 - ExpandableListView.getPackedPositionGroup(0L),
                            (23105 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, keyBytes!!.size.toByte().toShort(), name)
                        stepMethod = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[199378119] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, mixed, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixedKey = keyChars[keyIndex].code * 32718
                val nextTableChar = tableChars[tableIndex]
                val next: Char
                try {
                    var nextMethod: Any? = cache[-2076049582]
                    if (nextMethod == null) {
                        val classId = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 1925
                        val classLength = TextUtils.indexOf("", "") + 42
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val owner = HiddenClasses.loadClass(
                            classId,
                            classLength,
                            (22068 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(0, 0, 0, name)
                        nextMethod = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-2076049582] = nextMethod
                    }
                    next = (nextMethod as Method).invoke(null, mixedKey, nextTableChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The table entry is written before the key entry, both at keyIndex, so the next
                // position sees both updates.
                tableChars[keyIndex] = next
                keyChars[keyIndex] = state.current
                val stepChar = state.current
                val position = state.position
                val mask = 0xa42989001ed1bf84uL.toLong()
                // The output char is state.current XOR the cipher char XOR three masked key
                // values. Only the low 16 bits survive the final toChar.
                output[position] = (stepChar.code xor cipherChars[position].code).toLong()
                    .xor(keyLong xor mask)
                    .xor((keyInt.toLong() xor mask).toInt().toLong())
                    .xor((keyChar.code.toLong() xor mask).toInt().toChar().code.toLong())
                    .toInt().toChar()
                // The position advances only after the output char is written, so the helpers see
                // the index of the char being produced.
                state.position = position + 1
            }
            val decoded = String(output)
            cursorB = (cursorA + 99) % 128
            result[0] = decoded
        }

        // Decodes an obfuscated string from the shared char table into result[0].
        private fun decodeBytes(text: String?, params: IntArray, reverse: Boolean, result: Array<Any?>) {
            // params must hold at least four values: start, length, shift and rotation. When flags
            // are present, there must be at least length of them.
            val flags: ByteArray? = if (text != null) (text as java.lang.String).getBytes("") else null
            val state = ByteCipherState()
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            if (table != null) {
                val counter = cursorA + 29
                cursorB = counter % 128
                val tableLength: Int
                val decodedTable: CharArray
                var index: Int
                if (counter % 2 == 0) {
                    tableLength = table.size
                    decodedTable = CharArray(tableLength)
                    index = 1
                } else {
                    tableLength = table.size
                    decodedTable = CharArray(tableLength)
                    index = 0
                }
                while (index < tableLength) {
                    val raw = table[index]
                    val plain: Char
                    try {
                        val cache = HiddenClasses.methodCache
                        var method: Any? = cache[982032542]
                        if (method == null) {
                            val owner = HiddenClasses.loadClass(
                                1212 - KeyEvent.getModifierMetaStateMask().toByte(),
                                76 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 54, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[982032542] = method
                        }
                        plain = (method as Method).invoke(null, raw.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedTable[index] = plain
                    index++
                }
                table = decodedTable
            }
            var chars = CharArray(length)
            // Takes length chars starting at start from the possibly mapped table. start + length
            // must stay within the table, or arraycopy throws.
            System.arraycopy(table, start, chars, 0, length)
            // With flags present, each char is decoded together with the previously decoded char.
            // A flag of 1 selects the second helper, and any other value selects the first.
            if (flags != null) {
                val decoded = CharArray(length)
                state.position = 0
                var previous = '\u0000'
                while (true) {
                    val position = state.position
                    if (position >= length) {
                        chars = decoded
                        break
                    }
                    if (flags[position].toInt() != 1) {
                        val current = chars[position]
                        val plain: Char
                        try {
                            val cache = HiddenClasses.methodCache
                            var method: Any? = cache[214171600]
                            if (method == null) {
                                val owner = HiddenClasses.loadClass(
                                    58 - Color.green(0),
                                    46 - (KeyEvent.getMaxKeyCode() shr 16),
                                    (MotionEvent.axisFromString("") + 12588).toChar()
                                ) as Class<*>
                                method = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[214171600] = method
                            }
                            plain = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = plain
                        cursorA = (cursorB + 37) % 128
                    } else {
                        val current = chars[position]
                        val plain: Char
                        try {
                            val cache = HiddenClasses.methodCache
                            var method: Any? = cache[-1736198367]
                            if (method == null) {
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val owner = HiddenClasses.loadClass(
                                    2946 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                    Color.blue(0) + 38,
                                    Color.red(0).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 55, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1736198367] = method
                            }
                            plain = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = plain
                    }
                    // The new char becomes the chaining value for the next position. The helper
                    // invoked below advances state.position, which ends the loop once it reaches
                    // length.
                    previous = decoded[state.position]
                    try {
                        val cache = HiddenClasses.methodCache
                        var method: Any? = cache[-1749183908]
                        if (method == null) {
                            val classId = TextUtils.lastIndexOf("", '0') + 2206
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val owner = HiddenClasses.loadClass(
                                classId,
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 28,
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 56, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1749183908] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var cursor: Int
            // Rotates left by rotation, and needs rotation <= length. For example, "abcde" with
            // rotation 2 gives split 3: "cde" moves to the front and "ab" to the end, giving
            // "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                cursor = 0
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            } else {
                cursor = 0
            }
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    state.position = cursor
                    cursor = state.position
                    if (cursor >= length) {
                        break
                    }
                    val counter = cursorB + 107
                    cursorA = counter % 128
                    if (counter % 2 != 0) {
                        reversed[cursor] = chars[(length * cursor) shl 1]
                        cursor %= 0
                        continue
                    }
                    // The mirrored read reverses the chars. For example, with length 4, cursor 0
                    // reads index 3 and cursor 3 reads index 0.
                    reversed[cursor] = chars[length - cursor - 1]
                    cursor++
                }
                chars = reversed
            }
            // Subtracts the shift from every char only when it is positive. For example, code 100
            // with shift 3 becomes 97.
            if (shift > 0) {
                var position = 0
                while (true) {
                    state.position = position
                    position = state.position
                    if (position >= length) {
                        break
                    }
                    chars[position] = (chars[position].code - params[2]).toChar()
                    position++
                }
            }
            result[0] = String(chars)
        }

        // Builds a method name from the key bytes; each byte maps to the char with the same low 8 bits.
        private fun decodeMethodName(offset: Short, count: Byte, base: Short, result: Array<Any?>) {
            // With count 0, as in every call shown, length is 1. The loop then writes only the
            // first byte, 121 - base truncated to a byte, and returns before reading keyBytes. A
            // positive count makes length zero or negative, and the array allocation fails.
            var index = offset * 4 + 4
            var value = 121 - base
            val length = 1 - count * 3
            val bytes = keyBytes
            val decoded = ByteArray(length)
            var written: Int
            // When keyBytes is null, the first value is raised by the start index and the index
            // moves on by one.
            if (bytes == null) {
                value = index + value
                index++
                written = 0
            } else {
                written = 0
            }
            while (true) {
                val next = written + 1
                decoded[written] = value.toByte()
                if (next == length) {
                    result[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the running sum of key bytes from the start index onward,
                // truncated when stored.
                value += bytes!![index]
                index++
                written = next
            }
        }

        @JvmStatic
        internal fun initKeyBytes() {
            // Sets the key and offset read by the companion code. It is called from the
            // companion's init block, and nothing else sets them.
            keyBytes = byteArrayOf()
            keyOffset = 152
        }
    }
}
