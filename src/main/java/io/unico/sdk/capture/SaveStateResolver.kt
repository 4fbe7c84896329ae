/*
 * Turns a registered SaveState service into a StateSelector, or fails with a CaptureException.
 * invoke updates two shared counters and calls resolve. resolve looks the service up in
 * ServiceRegistry and wraps it in SaveStateSelector. If no service is found, the exception message
 * is the class's simple name followed by text that decryptString builds. decryptString walks its
 * input one character at a time, mixing a key, a table and fixed constants with results from four
 * static methods; it fetches those methods by reflection, caches them in ReflectionCache.methods
 * and builds their names with decodeMethodName. The companion init block must run first, because
 * it sets the cipher bytes, the keys and the counters before creating INSTANCE.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal class SaveStateResolver private constructor () : Function0<StateSelector> {

    /**
     * The parity of childIndex + 123 picks the branch, and its remainder mod 128 is stored in
     * displayHintIndex. Example: after init, childIndex is 107, so the sum is 230, which is even;
     * resolve's result is returned and displayHintIndex becomes 102. On an odd sum, resolve still
     * runs and then a NullPointerException is thrown.
     */
    override fun invoke(): StateSelector {
        val intArray = childIndex + 123
        displayHintIndex = intArray.rem(128)
        if ((intArray % 2) == 0) {
            return resolve()
        }   else {
            resolve()
            throw NullPointerException()
        }
    }

    fun resolve(): StateSelector {
        // A non-null registry entry is cast to SaveState and wrapped. A null entry leads to the
        // exception path below.
        val service = ServiceRegistry.getInstance(SaveState::class)
        if (service != null) {
            return SaveStateSelector(service as SaveState)
        }   else {
            val className = SaveState::class.simpleName
            // These two platform-derived values become decryptString's tableShift and keyMask
            // arguments.
            val deadChar = KeyEvent.getDeadChar(0, 0)
            val mask = (7256 - View.combineMeasuredStates(0, 0)).toChar()
            val decrypted = arrayOfNulls<Any>(1)
            decryptString("",
                "",
                "", deadChar, mask, decrypted)
            // decryptString returns its text through the one-element array, which is why the
            // result is read from slot 0.
            val message: String = className + (decrypted[0] as String).intern()
            throw CaptureException(message)
        }
    }

    companion object {
        private const val KEY_MASK = -0x5bd676ffe12e407cL

        /**
         * This is the byte source for decodeMethodName, and its size is the offset used to name
         * the update method.
         */
        private var cipherBytes: ByteArray? = null
        private var cipherSeed: Int = 0
        private var keyLong: Long = 0L
        private var keyChar: Char = Char.MIN_VALUE
        private var keyInt: Int = 0
        /**
         * Each counter update takes the other counter plus a constant, modulo 128, so every
         * counter stays within 0..127.
         */
        private var sequenceIndex: Int = 0
        private var sequenceStep: Int = 0
        private var displayHintIndex: Int = 0
        private var childIndex: Int = 0

        @JvmField
        val INSTANCE: SaveStateResolver

        /**
         * initCipher and initKeys must run before anything decrypts, since both decryptString and
         * decodeMethodName read the fields they set. After INSTANCE is created, childIndex becomes
         * (0 + 107) % 128 = 107.
         */
        init {
            initCipher()
            sequenceIndex = 0
            sequenceStep = 1
            displayHintIndex = 0
            childIndex = 1
            initKeys()
            INSTANCE = SaveStateResolver()
            val next = displayHintIndex + 107
            childIndex = next % 128
        }

        private fun initCipher() {
            cipherBytes = byteArrayOf()
            cipherSeed = 20
        }

        private fun initKeys() {
            keyChar = '\ubf84'
            keyInt = 517062532
            keyLong = 5283521168653310902L
        }

        // Decodes a string using a key, a substitution table and helper methods loaded by reflection.
        private fun decryptString(
            keyText: String?,
            cipherText: String?,
            tableText: String?,
            tableShift: Int,
            keyMask: Char,
            out: Array<Any?>
        ) {
            // Example on the first call: sequenceStep is 1, so first is 72, which is even. No
            // exception is thrown and sequenceIndex becomes 72.
            val first = sequenceStep + 71
            sequenceIndex = first % 128
            if (first % 2 != 0) {
                throw NullPointerException()
            }
            val table: CharArray? = tableText?.toCharArray()
            val data: CharArray?
            if (cipherText != null) {
                val step = sequenceStep + 29
                sequenceIndex = step % 128
                if (step % 2 != 0) {
                    cipherText.toCharArray()
                    throw NullPointerException()
                }
                data = cipherText.toCharArray()
            } else {
                data = null
            }
            val key: CharArray?
            if (keyText != null) {
                var step = sequenceIndex + 63
                sequenceStep = step % 128
                key = keyText.toCharArray()
                step = sequenceStep + 33
                sequenceIndex = step % 128
            } else {
                key = null
            }
            val cursor = CipherCursor()
            // A null keyText, tableText or cipherText fails here or at the next two !! operators
            // with a NullPointerException.
            val keyLength = key!!.size
            val keyCopy = CharArray(keyLength)
            val tableLength = table!!.size
            val tableCopy = CharArray(tableLength)
            // The work is done on copies, so the caller's arrays are never altered. Only the first
            // key character is masked and only the third table character is shifted. This needs a
            // non-empty key and a table of at least three characters.
            System.arraycopy(key, 0, keyCopy, 0, keyLength)
            System.arraycopy(table, 0, tableCopy, 0, tableLength)
            keyCopy[0] = (keyCopy[0].code xor keyMask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + tableShift).toChar()
            val dataLength = data!!.size
            val result = CharArray(dataLength)
            // Each reflective method receives cursor itself, so cursor carries index and value
            // between them and this loop.
            cursor.index = 0
            while (cursor.index < dataLength) {
                val step = sequenceIndex + 73
                sequenceStep = step % 128
                try {
                    // Methods are cached under fixed integer keys. On a cache miss, the owner
                    // class comes from ReflectionCache.loadClass with three arguments computed
                    // from platform calls. The method name comes from decodeMethodName, and the
                    // result is stored for later iterations.
                    val methods = ReflectionCache.methods
                    var firstMethod = methods[1265898568]
                    if (firstMethod == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 2837,
                            27 - View.resolveSize(0, 0),
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 12529).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(zero, zero, (zero + 1).toByte().toShort(), name)
                        firstMethod = owner.getMethod(name[0] as String, Any::class.java)
                        methods[1265898568] = firstMethod
                    }
                    // Reflective methods are invoked with a null receiver, so they are static.
                    // firstIndex picks a table character, and secondIndex picks the key and table
                    // slots rewritten below.
                    val firstIndex = (firstMethod as Method).invoke(null, cursor) as Int
                    var secondMethod = methods[744575383]
                    if (secondMethod == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectionCache.loadClass(
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2749,
                            View.combineMeasuredStates(0, 0) + 28,
                            (ViewConfiguration.getTouchSlop() shr 8).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(zero, zero, (zero + 2).toByte().toShort(), name)
                        secondMethod = owner.getMethod(name[0] as String, Any::class.java)
                        methods[744575383] = secondMethod
                    }
                    val secondIndex = (secondMethod as Method).invoke(null, cursor) as Int

                    // Taking index % 4 reads key positions 0..3, so data longer than three
                    // characters needs a key of at least four characters.
                    val scaledKey = keyCopy[cursor.index % 4].code * 32718
                    val tableChar = tableCopy[firstIndex]
                    var updateMethod = methods[199378119]
                    if (updateMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 479,
                            53 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (23105 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameLength = cipherBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(zero, zero, nameLength.toShort(), name)
                        updateMethod = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[199378119] = updateMethod
                    }
                    (updateMethod as Method).invoke(null, cursor, scaledKey, tableChar.code)

                    val scaledSecond = keyCopy[secondIndex].code * 32718
                    val secondTableChar = tableCopy[firstIndex]
                    var mixMethod = methods[-2076049582]
                    if (mixMethod == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val owner = ReflectionCache.loadClass(
                            1926 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                            42 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            (TextUtils.getTrimmedLength("") + 22068).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(zero, zero, zero.toShort(), name)
                        mixMethod = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods[-2076049582] = mixMethod
                    }
                    val mixed = (mixMethod as Method).invoke(null, scaledSecond, secondTableChar.code) as Char

                    // Writing back into tableCopy and keyCopy makes each later character depend on
                    // the ones decoded before it.
                    tableCopy[secondIndex] = mixed
                    keyCopy[secondIndex] = cursor.value
                    val current = keyCopy[secondIndex]
                    val position = cursor.index
                    // The output character is the current key character XOR the data character,
                    // XOR three terms built from the key fields and KEY_MASK. Two of those terms
                    // are first truncated to Int, and one is also truncated to Char.
                    val decoded = (current.code xor data[position].code).toLong() xor
                            (keyLong xor KEY_MASK) xor
                            (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                            (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
                    // Only the low 16 bits of the combined Long survive the conversion to Char.
                    result[position] = decoded.toInt().toChar()
                    cursor.index = position + 1
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the target in InvocationTargetException,
                    // so the cause is rethrown to surface the target's own exception.
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            val decrypted = String(result)
            // Only an odd value stores the decoded string in out[0]; an even value throws a
            // NullPointerException instead.
            val last = sequenceIndex + 103
            sequenceStep = last % 128
            if (last % 2 != 0) {
                out[0] = decrypted
                return
            }
            throw NullPointerException()
        }

        // Builds a reflective method name from the cipher bytes.
        private fun decodeMethodName(start: Byte, lengthFactor: Byte, offset: Short, out: Array<Any?>) {
            // With start and lengthFactor at 0, as every caller passes, index is 3 and length is
            // 1. The loop then writes one byte of value 121 - offset and returns at once without
            // reading source.
            var index = 3 - start * 3
            var current = 121 - offset
            val source = cipherBytes
            val length = 1 - lengthFactor * 3
            val bytes = ByteArray(length)
            var position: Int
            if (source == null) {
                // When cipherBytes is null, the first byte becomes length - index instead of 121 -
                // offset.
                current = length + -index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                bytes[position] = current.toByte()
                if (next == length) {
                    // This String constructor takes a high byte of 0, so each character equals its
                    // byte's unsigned value.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                index++
                current += -source!![index]
                position = next
            }
        }
    }
}
