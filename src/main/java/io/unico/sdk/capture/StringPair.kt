/*
 * Holds a fixed pair of strings, primary and secondary, with equality and hashing over both fields
 * and a toString that joins them between two strings that raw decodes at run time. Every public
 * member advances flowCursor or flowStep. These counters live in the companion, so all instances
 * share them. Each method checks the parity of a counter sum and either returns normally or
 * throws. raw decodes text one char at a time through four static methods it finds by reflection,
 * takes their names from resource, and caches them in ReflectionCache.methods after the first
 * lookup.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both fields are private vals, so a pair never changes after construction, and outside code reads
 * them only through getPrimary and getSecondary.
 */
public final class StringPair public constructor(private val primary: String, private val secondary: String) {
    public constructor() : this("", "")


    /**
     * Companion members are static, so every StringPair and every call of raw and resource reads
     * and writes the same counters and key fields, with no synchronization.
     */
    private companion object {
        private const val KEY_MASK: Long = -0x5BD676FFE12E407CL

        // Byte table that resource reads from; its size also feeds the name lookup for the last
        // reflective method in raw.
        private var payload: ByteArray? = byteArrayOf()

        private var payloadTag: Int = 76

        // raw advances opCursor and opStep modulo 128, and neither of them feeds into the chars
        // raw produces.
        private var opCursor: Int = 0

        private var opStep: Int = 1

        // Flow counters; a step of the wrong parity throws instead of returning.
        private var flowCursor: Int = 0

        private var flowStep: Int = 1

        // keyChar, keyInt and keyLong are each xored with KEY_MASK before raw folds them into
        // every output char.
        private var keyChar: Char = '\u2f1a'

        private var keyInt: Int = 517062532

        private var keyLong: Long = -6617607543834165372L

        // Builds a method name from the payload table, one byte per char with a zero high byte.
        private fun resource(offset: Short, length: Byte, cipherLength: Short, out: Array<Any?>) {
            val fork: ByteArray? = payload
            // The output length is length*4+1 chars. The loop stores the running sum before it
            // reads payload, so with length 0, as every call site passes, the single char comes
            // from cipherLength+117 alone and payload is never touched.
            val idx: Int = length * 4 + 1
            var cipherLengthVar: Int = cipherLength + 117
            var offsetVar: Int = offset * 4 + 4
            val strings: ByteArray = ByteArray(idx)
            var written: Int = 0
            if (fork == null) {
                cipherLengthVar = offsetVar + idx
                offsetVar = offsetVar + 1
            }
            while (true) {
                strings[written] = cipherLengthVar.toByte()
                written = written + 1
                if (written == idx) {
                    // Masking with 0xff maps bytes above 127 to chars 128 to 255 instead of
                    // negative codes.
                    out[0] = String(CharArray(strings.size) { (strings[it].toInt() and 0xff).toChar() })
                    return
                }
                // Reads start at offset*4+4. Char k is cipherLength+117 plus the k payload bytes
                // read so far, truncated to a byte.
                val next: Byte = fork!![offsetVar]
                offsetVar = offsetVar + 1
                cipherLengthVar = cipherLengthVar + next
            }
        }

        // Decodes a string; the per-char steps are looked up by reflection and cached.
        private fun raw(key: String?, cipher: String?, seed: String?, delta: Int, mask: Char, out: Array<Any?>) {
            // Advances opCursor and opStep modulo 128 before touching the inputs; with opStep 1,
            // opCursor becomes 76.
            var counter: Int = opStep
            opCursor = (counter + 75) % 128
            val seedChars: CharArray?
            if (seed != null) {
                counter = counter + 105
                opCursor = counter % 128
                seedChars = seed.toCharArray()
                if (counter % 2 != 0) {
                    val trap = 31 / 0
                }
            } else {
                seedChars = null
            }
            val cipherChars: CharArray? = cipher?.toCharArray()
            val keyChars: CharArray?
            if (key != null) {
                keyChars = key.toCharArray()
                opStep = (opCursor + 53) % 128
            } else {
                keyChars = null
            }
            val cursor: CursorState = CursorState()
            // key, seed and cipher must be non-null, or these !! operators throw
            // NullPointerException.
            val keyLength: Int = keyChars!!.size
            val keyCopy: CharArray = CharArray(keyLength)
            val seedLength: Int = seedChars!!.size
            val seedCopy: CharArray = CharArray(seedLength)
            // Works on copies, so the caller's strings stay unchanged and each call starts from
            // the same key and seed.
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength)
            // Only key char 0 is xored with mask and only seed char 2 is shifted by delta, so key
            // needs at least one char and seed at least three.
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            seedCopy[2] = (seedCopy[2].code + delta.toChar().code).toChar()
            val textLength: Int = cipherChars!!.size
            val result: CharArray = CharArray(textLength)
            // The cursor object carries the current index between the reflective calls and also
            // supplies nextChar, which is read back after them.
            cursor.index = 0
            while (cursor.index < textLength) {
                val methods = ReflectionCache.methods
                val seedIndex: Int
                val keyIndex: Int
                try {
                    // Each reflective method is looked up once under a fixed integer key in
                    // ReflectionCache.methods, then reused for every later char and call.
                    var indexMethod: Any? = methods[1265898568]
                    if (indexMethod == null) {
                        val owner = ReflectionCache.loadClass((KeyEvent.getMaxKeyCode() shr 16) + 2838,
                                View.MeasureSpec.getSize(0) + 27,
                                (ExpandableListView.getPackedPositionGroup(0L) + 12529).toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        resource(0, 0, 3, name)
                        indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                        methods[1265898568] = indexMethod
                    }
                    seedIndex = (indexMethod as Method).invoke(null, cursor) as Int
                    var secondMethod: Any? = methods[744575383]
                    if (secondMethod == null) {
                        val classId: Int = (android.os.Process.myTid() shr 22) + 2749
                        val nameLength: Int = 28 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        val fraction: Float = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = ReflectionCache.loadClass(classId, nameLength,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        resource(0, 0, 2, name)
                        secondMethod = owner.getMethod(name[0] as String, Any::class.java)
                        methods[744575383] = secondMethod
                    }
                    keyIndex = (secondMethod as Method).invoke(null, cursor) as Int
                } catch (e: Throwable) {
                    // Rethrows the cause when there is one, so a failure inside an invoked method
                    // reaches callers as its own exception rather than as a reflection wrapper.
                    throw e.cause ?: e
                }
                // The key position cycles through indices 0 to 3, so for any non-empty cipher the
                // key must hold at least four chars.
                val keyProduct: Int = keyCopy[cursor.index % 4].code * 32718
                val seedChar: Char = seedCopy[seedIndex]
                try {
                    var mixMethod: Any? = methods[199378119]
                    if (mixMethod == null) {
                        val owner = ReflectionCache.loadClass(479 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                53 - KeyEvent.getDeadChar(0, 0),
                                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 23105).toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        resource(0, 0, 0, name)
                        // This method takes the cursor and two ints, and its return value is not
                        // used, so any effect it has must come through the cursor.
                        mixMethod = owner.getMethod(name[0] as String, Any::class.java,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[199378119] = mixMethod
                    }
                    (mixMethod as Method).invoke(null, cursor, keyProduct, seedChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val seedProduct: Int = keyCopy[keyIndex].code * 32718
                val nextSeedSource: Char = seedCopy[seedIndex]
                val nextSeed: Char
                try {
                    var charMethod: Any? = methods[-2076049582]
                    if (charMethod == null) {
                        val owner = ReflectionCache.loadClass(TextUtils.indexOf("", "", 0) + 1925,
                                42 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                (22067 - ImageFormat.getBitsPerPixel(0)).toChar()) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        resource(0, 0, payload!!.size.toByte().toShort(), name)
                        charMethod = owner.getMethod(name[0] as String,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[-2076049582] = charMethod
                    }
                    nextSeed = (charMethod as Method).invoke(null, seedProduct, nextSeedSource.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Seed and key are rewritten at keyIndex for every char, so each output char
                // depends on all earlier steps, and the read of keyCopy[keyIndex] must follow
                // these stores.
                seedCopy[keyIndex] = nextSeed
                keyCopy[keyIndex] = cursor.nextChar
                val keyed: Char = keyCopy[keyIndex]
                val position: Int = cursor.index
                // Each output char is the updated key char xored with the cipher char and the
                // three companion key values, each unmasked with KEY_MASK, then truncated to 16
                // bits.
                val mix: Long = keyed.code.toLong() xor cipherChars[position].code.toLong() xor (keyLong xor KEY_MASK)
                result[position] = ((keyInt.toLong() xor KEY_MASK).toInt().toLong() xor mix
                        xor (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                cursor.index = position + 1
            }
            out[0] = String(result)
        }
    }

    public fun getSecondary(): String {
        // Returns only when flowStep+31 is even; with the initial flowStep of 1 the sum is 32, so
        // secondary is returned.
        val current: Int = flowStep
        flowCursor = (current + 99) % 128
        val value: String = secondary
        val step: Int = current + 31
        flowCursor = step % 128
        if (step % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    public final override fun equals(other: Any?): Boolean {
        // Checks reference identity, then type, then both fields, and proceeds only when
        // flowCursor+63 is odd, as with the initial flowCursor of 0, which gives 63.
        val step: Int = flowCursor + 63
        flowStep = step % 128
        if (step % 2 != 0) {
            if (this === other) {
                return true
            }
            if (other is StringPair) {
                if (primary == other.primary) {
                    if (secondary != other.secondary) {
                        // Both stores in this branch target flowCursor, so only the second one,
                        // flowStep+29 modulo 128, remains.
                        val current: Int = flowStep
                        flowCursor = (current + 17) % 128
                        flowCursor = (current + 29) % 128
                        return false
                    }
                    flowCursor = (flowStep + 121) % 128
                    return true
                }
            }
            return false
        }
        throw NullPointerException()
    }

    public fun getPrimary(): String {
        // Both branches read primary, but only an odd flowCursor+39 reaches the return. flowStep
        // becomes that sum modulo 128, then flowCursor becomes flowStep+117 modulo 128; from
        // flowCursor 0 this gives flowStep 39 and flowCursor 28.
        val step: Int = flowCursor + 39
        var next: Int = step % 128
        flowStep = next
        val value: String
        if (step % 2 != 0) {
            value = primary
        } else {
            value = primary
            val trap = 55 / 0
        }
        next = next + 117
        flowCursor = next % 128
        return value
    }

    public final override fun hashCode(): Int {
        flowCursor = (flowStep + 23) % 128
        // Combines the same two fields that equals compares, so equal pairs hash alike; primary
        // "a" (97) with secondary "b" (98) gives 97*31+98 = 3105.
        val result: Int = primary.hashCode() * 31 + secondary.hashCode()
        // Returns only when flowStep+9 is even, which holds for any odd flowStep, such as the
        // initial 1.
        val step: Int = flowStep + 9
        flowCursor = step % 128
        if (step % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    public final override fun toString(): String {
        // The prefix and the separator both come from raw with fixed text, while delta and mask
        // are built from platform calls; intern keeps one shared instance of each result.
        val prefixDelta: Int = TextUtils.lastIndexOf("", '0', 0) + 2035964925
        val prefixMask: Char = (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
        val prefixOut = arrayOfNulls<Any>(1)
        raw("",
                "",
                "\u0000\u0000\u0000\u0000", prefixDelta, prefixMask, prefixOut)
        val prefix: String = (prefixOut[0] as String).intern()
        val value: String = primary
        val elapsedCpuTime: Long = android.os.Process.getElapsedCpuTime()
        val separatorDelta: Int = 259077138 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
        val separatorMask: Char = View.MeasureSpec.getSize(0).toChar()
        val separatorOut = arrayOfNulls<Any>(1)
        raw("",
                "",
                "\u0000\u0000\u0000\u0000", separatorDelta, separatorMask, separatorOut)
        // The result reads prefix, primary, separator, secondary, and the trailing empty string
        // adds nothing.
        val text: String = prefix + value + (separatorOut[0] as String).intern() + secondary + ""
        // As in getSecondary, the method returns only for an odd flowStep and otherwise throws
        // NullPointerException.
        val step: Int = flowStep + 23
        flowCursor = step % 128
        if (step % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }
}
