/*
 * Builds a DefaultCursorDrawable from the CaptureDependencies held by DependencyRegistry and
 * exposes it through a shared zero-argument function instance whose invoke() calls create(). When
 * no dependencies come back, create() builds an error message from the dependency class name plus
 * text produced by decryptText, then throws CaptureException. decryptText walks the cipher text
 * one char at a time and calls four reflected methods, which it looks up once and caches in
 * ReflectionCache.methods; decodeBytes rebuilds each method name from data. The companion's init
 * blocks run in source order, so initConstants sets the key fields before instance exists and
 * before any decryption can read them.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class CursorDrawableFactory : Lambda<CursorDrawable>(0), Function0<CursorDrawable> {
    companion object {
        /**
         * Each of longKey, intKey and charKey is XORed with this mask before being folded into
         * every output char; PresenterFactory holds the same value.
         */
        private const val XOR_MASK = -0x5bd676ffe12e407cL

        /**
         * Read by decodeBytes as a running sum; it is nullable, and decodeBytes picks a different
         * starting value when it is null.
         */
        private var data: ByteArray? = byteArrayOf()
        private var seed = 17

        // Step counters that steer the guard branches.
        private var decryptSteps = 0
        /**
         * Every update to these counters takes the result modulo 128, so they stay between 0 and
         * 127.
         */
        private var decryptTurns = 1
        private var invokeSteps = 0
        private var invokeTurns = 1

        /**
         * initConstants overwrites these defaults in the first companion init block, before
         * instance is created.
         */
        private var charKey = '\u0000'
        private var intKey = 0
        private var longKey = 0L

        init {
            initConstants()
        }

        @JvmField
        val instance: CursorDrawableFactory = CursorDrawableFactory()

        init {
            // invokeSteps is still 0 here, so step is 31 and invokeTurns becomes 31; because 31 is
            // odd, the block does not throw.
            val step = invokeSteps + 31
            invokeTurns = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }

        private fun initConstants() {
            charKey = '\ubf84'
            intKey = -197456259
            longKey = -6617607543834165372L
        }

        // Rebuilds the name of a reflected method from [data].
        private fun decodeBytes(start: Short, count: Int, offset: Byte, decodedString: Array<Any?>) {
            // The first byte is start plus 117. Each later byte adds the next data entry to a
            // running total, so every byte depends on all the earlier ones.
            var value = start + 117
            // The result length is 1 - count * 4. A count of 0 gives a single byte, which is
            // written before data is ever read; a count of -1 gives five bytes.
            val size = 1 - count * 4
            val table = data
            // Reading of data begins at offset * 3 + 4; for example, offset 0 starts at index 4.
            var index = offset * 3 + 4
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            // With no table, the first byte becomes last + index instead, and reading starts one
            // entry later.
            if (table == null) {
                value = last + index
                index++
            }
            while (true) {
                // toByte keeps only the low 8 bits of the running total, so sums above 127 wrap
                // around.
                bytes[position] = value.toByte()
                if (position == last) {
                    // One char per byte, with a zero high byte.
                    decodedString[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                val next = table!![index]
                index++
                value += next
            }
        }

        // Decrypts [cipherText] with [key] and the substitution [table]; the steps run through reflected methods.
        private fun decryptText(key: String, cipherText: String, table: String, shift: Int, mask: Char, decryptedText: Array<Any?>) {
            // These counter updates are modulo-128 bookkeeping; no branch in this method reads
            // them.
            val start = decryptSteps + 89
            var turn = start % 128
            decryptTurns = turn
            turn += 85
            decryptSteps = turn % 128
            val tableChars = table.toCharArray()
            val next = decryptTurns + 117
            decryptSteps = next % 128
            val cipherChars = cipherText.toCharArray()
            val keyChars = key.toCharArray()
            val state = CipherCursor()
            // keyBytes and variationBytes are mutable working copies, and each round rewrites one
            // entry of each.
            val keyBytes = keyChars.copyOf()
            val variationBytes = tableChars.copyOf()
            // These two steps run before the loop: the first key char is XORed with mask and the
            // third table char is raised by shift. So key needs at least one char and table at
            // least three.
            keyBytes[0] = (keyBytes[0].code xor mask.code).toChar()
            variationBytes[2] = (variationBytes[2].code + shift.toChar().code).toChar()

            val n = cipherChars.size
            val output = CharArray(n)
            // state carries the loop position that the reflected methods read, and also the value
            // that feeds each output char. index advances by exactly one per output char.
            state.index = 0
            val loopStep = decryptSteps + 75
            decryptTurns = loopStep % 128
            while (state.index < n) {
                // ReflectionCache.methods is also used by PresenterFactory under the same int
                // keys. Whichever class resolves a key first stores its Method, and every later
                // round and call reuses it.
                val methods = ReflectionCache.methods
                val tablePosition: Int
                val keyPosition: Int
                try {
                    var tableIndexMethod = methods[1265898568]
                    if (tableIndexMethod == null) {
                        // The class is resolved from three arguments that mix constants with
                        // platform call results, and the method name comes from decodeBytes. The
                        // lookup expects a single Object parameter.
                        val type = ReflectionCache.findClass(
                            TextUtils.indexOf("", "") + 2838,
                            SystemClock.uptimeMillis().compareTo(0L) + 26,
                            (12530 - Process.getElapsedCpuTime().compareTo(0L)).toChar()
                        ) as Class<*>
                        val nameStart: Byte = 3
                        val nameOffset = (nameStart - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameStart.toShort(), nameOffset.toInt(), nameOffset, name)
                        tableIndexMethod = type.getMethod(name[0] as String, Any::class.java)
                        methods[1265898568] = tableIndexMethod
                    }
                    // The reflected method reads the cursor and returns the variationBytes
                    // position used this round.
                    tablePosition = (tableIndexMethod as Method).invoke(null, state) as Int
                    var keyIndexMethod = methods[744575383]
                    if (keyIndexMethod == null) {
                        val type = ReflectionCache.findClass(
                            2749 - View.MeasureSpec.getSize(0),
                            29 - SystemClock.elapsedRealtime().compareTo(0L),
                            View.resolveSize(0, 0).toChar()
                        ) as Class<*>
                        val nameStart: Byte = 2
                        val nameOffset = (nameStart - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameStart.toShort(), nameOffset.toInt(), nameOffset, name)
                        keyIndexMethod = type.getMethod(name[0] as String, Any::class.java)
                        methods[744575383] = keyIndexMethod
                    }
                    // This returns the position that the round overwrites in both keyBytes and
                    // variationBytes.
                    keyPosition = (keyIndexMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException. Rethrowing the
                    // cause surfaces the reflected method's own exception, or the original
                    // throwable if there is no cause.
                    throw e.cause ?: e
                }
                // index % 4 cycles through the first four key chars, so key must hold at least
                // four; for example, index 5 uses keyBytes[1].
                val mixed = keyBytes[state.index % 4].code * 32718
                val tableChar = variationBytes[tablePosition]
                try {
                    // The step method gets the cursor, the mixed key value and the table char. Its
                    // return value is ignored, so any effect it has reaches this loop only through
                    // state.
                    var stepMethod = methods[199378119]
                    if (stepMethod == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = ReflectionCache.findClass(
                            TextUtils.indexOf("", '0', 0, 0) + 480,
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 53,
                            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 23105).toChar()
                        ) as Class<*>
                        val nameStart: Byte = 0
                        val nameOffset = nameStart
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameStart.toShort(), nameOffset.toInt(), nameOffset, name)
                        stepMethod = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[199378119] = stepMethod
                    }
                    (stepMethod as Method).invoke(null, state, mixed, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val keyMixed = keyBytes[keyPosition].code * 32718
                val nextTableChar = variationBytes[tablePosition]
                val replacement: Char
                try {
                    // The substitution method maps the mixed key value and the table char to a
                    // replacement char. That char is then stored into variationBytes at
                    // keyPosition.
                    var substituteMethod = methods[-2076049582]
                    if (substituteMethod == null) {
                        val type = ReflectionCache.findClass(
                            1924 - TextUtils.lastIndexOf("", '0', 0, 0),
                            43 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 22068).toChar()
                        ) as Class<*>
                        // Here the name parameters come from the length of data, so the decoded
                        // name length depends on how many entries data holds.
                        val nameStart = data!!.size.toByte()
                        val nameOffset = (nameStart - 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameStart.toShort(), nameOffset.toInt(), nameOffset, name)
                        substituteMethod = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[-2076049582] = substituteMethod
                    }
                    replacement = (substituteMethod as Method).invoke(null, keyMixed, nextTableChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                variationBytes[keyPosition] = replacement
                // state.value becomes the new key char at keyPosition and also enters the output
                // XOR. This chains each round to all the rounds before it.
                val current = state.value
                keyBytes[keyPosition] = current
                val index = state.index
                // The output char is the XOR of state.value, the cipher char, longKey, the low 32
                // bits of intKey and the low 16 bits of charKey, with each key first XORed with
                // XOR_MASK. The final toChar keeps the low 16 bits.
                output[index] = (current.code.toLong() xor cipherChars[index].code.toLong() xor (longKey xor XOR_MASK)
                        xor (intKey.toLong() xor XOR_MASK).toInt().toLong()
                        xor (charKey.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = index + 1
            }
            // decryptedText is an out-parameter, and the result goes into its first slot.
            decryptedText[0] = String(output)
        }
    }

    override fun invoke(): CursorDrawable {
        // Nothing in this class assigns invokeSteps, so next is always 7. Since 7 is odd, the
        // drawable is returned, and step and next only update invokeTurns.
        val step = invokeSteps + 55
        invokeTurns = step % 128
        val drawable = create()
        val next = invokeSteps + 7
        invokeTurns = next % 128
        if (next % 2 != 0) {
            return drawable
        }
        throw NullPointerException()
    }

    fun create(): CursorDrawable {
        // A non-null result is cast to CaptureDependencies and wrapped in a new
        // DefaultCursorDrawable on every call.
        val dependencies = DependencyRegistry.resolve(CaptureDependencies::class)
        if (dependencies != null) {
            return DefaultCursorDrawable(dependencies as CaptureDependencies)
        } else {
            // On this path, the message is the qualified class name followed by the decrypted
            // text. If decryptText itself throws, that exception propagates instead of
            // CaptureException.
            val className = CaptureDependencies::class.qualifiedName
            val decryptedInfo = arrayOfNulls<Any>(1)
            // Long.compareTo yields -1, 0 or 1, so shift always falls in that range.
            val shift = ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
            val table = "\u0000\u0000\u0000\u0000"
            val cipherText = ""
            val key = ""
            // mask is 34244 plus the thread id shifted right by 22 bits; any thread id below
            // 4194304 adds 0.
            val c = ((Process.myTid() shr 22) + 34244).toChar()
            decryptText(
                key = key,
                cipherText = cipherText,
                table = table,
                shift = shift,
                mask = c,
                decryptedText = decryptedInfo
            )
            // intern returns the pooled canonical copy of the decrypted text before it is
            // appended.
            val message =
                className + (decryptedInfo[0] as String).intern()
            throw CaptureException(message)
        }
    }
}
