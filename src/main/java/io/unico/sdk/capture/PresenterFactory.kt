/*
 * Builds a DefaultPresenter from the CaptureDependencies found in DependencyRegistry and offers it
 * through a shared zero-argument function instance whose invoke() delegates to create(). Without
 * registered dependencies, create() throws CaptureException, whose message joins the class name
 * with text from decryptText. decryptText consumes the cipher text char by char and drives four
 * reflected methods cached in ReflectionCache.methods under the same int keys
 * CursorDrawableFactory uses; decodeBytes builds their names. Companion init blocks run top to
 * bottom, so the key constants are in place before instance is created and before the guard block
 * runs.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class PresenterFactory : Lambda<Presenter>(0), Function0<Presenter> {
    companion object {
        /**
         * This mask unmasks longKey, intKey and charKey each time an output char is formed.
         */
        private const val XOR_MASK = -0x5bd676ffe12e407cL

        /**
         * decodeBytes subtracts these entries from a running value to form method names.
         */
        private var data: ByteArray? = byteArrayOf()
        /**
         * Only its low three bits are used, when naming the key-index method: 0x5a is 90, and 90
         * and 7 is 2.
         */
        private var seed = 0x5a

        // Step counters that steer the guard branches.
        private var decryptSteps = 0
        /**
         * Every update to these counters wraps modulo 128.
         */
        private var decryptTurns = 1
        private var invokeSteps = 0
        private var invokeTurns = 1

        /**
         * initConstants replaces these values in the first init block.
         */
        private var charKey = '\u0000'
        private var intKey = 0
        private var longKey = 0L

        init {
            initConstants()
        }

        @JvmField
        val instance: PresenterFactory = PresenterFactory()

        init {
            // invokeTurns is still 1, so step is 22 and invokeSteps becomes 22; because 22 is
            // even, nothing is thrown.
            val step = invokeTurns + 21
            invokeSteps = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        private fun initConstants() {
            charKey = '\ubf84'
            intKey = 517062532
            longKey = 4793255369508779914L
        }

        // Rebuilds the name of a reflected method from [data].
        private fun decodeBytes(start: Int, count: Int, offset: Int, decodedString: Array<Any?>) {
            val table = data
            // The first byte is 121 minus start. Each later byte subtracts the next data entry
            // from the running value.
            var value = 121 - start
            // The length is offset * 3 + 1; offset 0 gives one byte and offset 2 gives seven. Here
            // offset sets the length and count sets the read position, the reverse of
            // CursorDrawableFactory's version.
            val size = offset * 3 + 1
            // Reading starts at count * 4 + 4; for example, count 0 starts at index 4.
            var index = count * 4 + 4
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            // Without data, the first byte becomes index - last and reading moves one entry on.
            if (table == null) {
                value = index - last
                index++
            }
            while (true) {
                // Only the low 8 bits of the running value are kept in each byte.
                bytes[position] = value.toByte()
                if (position == last) {
                    // One char per byte, with a zero high byte.
                    decodedString[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                val next = table!![index]
                index++
                value -= next
            }
        }

        // Decrypts [cipherText] with [key] and the substitution [table]; the steps run through reflected methods.
        private fun decryptText(key: String, cipherText: String, table: String, shift: Int, mask: Char, decryptedText: Array<Any?>) {
            // decryptSteps is always even at this point: it starts at 0 and is only set to an odd
            // decryptTurns plus 15 or plus 21, modulo 128. So start is odd and the throw is not
            // taken.
            val start = decryptSteps + 41
            decryptTurns = start % 128
            if (start % 2 == 0) {
                throw NullPointerException()
            }
            val tableChars = table.toCharArray()
            val next = decryptTurns + 15
            decryptSteps = next % 128
            val cipherChars = cipherText.toCharArray()
            val keyChars = key.toCharArray()
            val state = CipherCursor()
            // keyBytes and variationBytes are working copies; each round rewrites one entry of
            // each.
            val keyBytes = keyChars.copyOf()
            val variationBytes = tableChars.copyOf()
            // For these two pre-loop adjustments, key must be non-empty and table at least three
            // chars long.
            keyBytes[0] = (keyBytes[0].code xor mask.code).toChar()
            variationBytes[2] = (variationBytes[2].code + shift.toChar().code).toChar()

            val n = cipherChars.size
            val output = CharArray(n)
            state.index = 0
            // Each round reads a table position and a key position from reflected calls, rewrites
            // both working arrays and emits one output char.
            while (state.index < n) {
                val loopStep = decryptTurns + 21
                decryptSteps = loopStep % 128
                val methods = ReflectionCache.methods
                val tablePosition: Int
                val keyPosition: Int
                try {
                    // Each int key is looked up once across both factories, and every later round
                    // and call reuses the cached Method.
                    var tableIndexMethod = methods[1265898568]
                    if (tableIndexMethod == null) {
                        // The class comes from three arguments that combine constants with
                        // platform call results; the method takes one Object parameter.
                        val type = ReflectionCache.findClass(
                            KeyEvent.normalizeMetaState(0) + 2838,
                            27 - View.MeasureSpec.getMode(0),
                            (12528 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                        ) as Class<*>
                        val nameStart: Byte = 1
                        val nameOffset = (nameStart - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameStart.toInt(), nameOffset.toInt(), nameOffset.toInt(), name)
                        tableIndexMethod = type.getMethod(name[0] as String, Any::class.java)
                        methods[1265898568] = tableIndexMethod
                    }
                    // This reflected call reads the cursor and returns the variationBytes position
                    // read this round.
                    tablePosition = (tableIndexMethod as Method).invoke(null, state) as Int
                    var keyIndexMethod = methods[744575383]
                    if (keyIndexMethod == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val classId = 2750 - zoomControlsTimeout.compareTo(0L)
                        val classVariant = 76 - AndroidCharacter.getMirror('0').code
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.findClass(
                            classId,
                            classVariant,
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar()
                        ) as Class<*>
                        // seed and 7 is 2, so nameOffset is 0 and decodeBytes yields a one-byte
                        // name.
                        val nameStart = (seed and 7).toByte()
                        val nameOffset = (nameStart - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameStart.toInt(), nameOffset.toInt(), nameOffset.toInt(), name)
                        keyIndexMethod = type.getMethod(name[0] as String, Any::class.java)
                        methods[744575383] = keyIndexMethod
                    }
                    // This returns the position overwritten in keyBytes and variationBytes at the
                    // end of the round.
                    keyPosition = (keyIndexMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException from Method.invoke so callers see the
                    // reflected method's own exception, or the original throwable when there is no
                    // cause.
                    throw e.cause ?: e
                }
                // index % 4 reuses the first four key chars, so key needs at least four; for
                // example, index 6 reads keyBytes[2].
                val mixed = keyBytes[state.index % 4].code * 32718
                val tableChar = variationBytes[tablePosition]
                try {
                    // The step method receives the cursor, the mixed key value and the table char,
                    // and its return is discarded. It can affect this loop only through state.
                    var stepMethod = methods[199378119]
                    if (stepMethod == null) {
                        val type = ReflectionCache.findClass(
                            (Process.myPid() shr 22) + 479,
                            TextUtils.indexOf("", '0', 0, 0) + 54,
                            (23106 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toChar()
                        ) as Class<*>
                        // These name parameters come from the size of data, so the decoded length
                        // follows that size.
                        val nameStart = data!!.size.toByte()
                        val nameOffset = (nameStart - 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameStart.toInt(), nameOffset.toInt(), nameOffset.toInt(), name)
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
                    // The substitution call turns the mixed key value and the table char into the
                    // char stored at keyPosition in variationBytes.
                    var substituteMethod = methods[-2076049582]
                    if (substituteMethod == null) {
                        val type = ReflectionCache.findClass(
                            1925 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 42,
                            (KeyEvent.getDeadChar(0, 0) + 22068).toChar()
                        ) as Class<*>
                        val nameStart: Byte = 0
                        val nameOffset = nameStart
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameStart.toInt(), nameOffset.toInt(), nameOffset.toInt(), name)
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
                // state.value becomes the next key char at keyPosition and feeds the output, so
                // every char depends on all the rounds before it.
                val current = state.value
                keyBytes[keyPosition] = current
                val index = state.index
                // The cipher char is XORed with state.value and the unmasked longKey. Then the low
                // 32 bits of the unmasked intKey and the low 16 bits of the unmasked charKey are
                // applied, and toChar keeps 16 bits.
                val mixedKey = current.code.toLong() xor cipherChars[index].code.toLong() xor (longKey xor XOR_MASK)
                output[index] = ((intKey.toLong() xor XOR_MASK).toInt().toLong() xor mixedKey
                        xor (charKey.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = index + 1
            }
            // The result is returned through the first slot of the out-parameter array.
            decryptedText[0] = String(output)
        }
    }

    fun create(): Presenter {
        // A non-null result is cast and wrapped in a new DefaultPresenter on each call.
        val dependencies = DependencyRegistry.resolve(CaptureDependencies::class)
        if (dependencies != null) {
            return DefaultPresenter(dependencies as CaptureDependencies)
        } else {
            // If decryptText throws here, its exception escapes in place of CaptureException.
            val className = CaptureDependencies::class.qualifiedName
            val decryptedInfo = arrayOfNulls<Any>(1)
            // MeasureSpec.getMode(0) is UNSPECIFIED, which is 0, so the third table char is raised
            // by 0.
            val shift = View.MeasureSpec.getMode(0)
            val table = ""
            val cipherText = ""
            val key = ""
            // The mask is 27502 minus the pressed-state duration shifted right by 16, which
            // subtracts 0 for any duration under 65536.
            val c = 27502 - (ViewConfiguration.getPressedStateDuration() shr 16)
            decryptText(
                key = key,
                cipherText = cipherText,
                table = table,
                shift = shift,
                mask = c.toChar(),
                decryptedText = decryptedInfo
            )
            // intern hands back the pooled copy of the decrypted text before concatenation.
            val message = className + (decryptedInfo[0] as String).intern()
            throw CaptureException(message)
        }
    }

    override fun invoke(): Presenter {
        // invokeSteps stays even: it is 22 after init, then an odd invokeTurns plus 115, modulo
        // 128. So next is always even and the presenter is returned without throwing.
        val step = invokeSteps + 15
        invokeTurns = step % 128
        val presenter = create()
        val next = invokeTurns + 115
        invokeSteps = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return presenter
    }
}
