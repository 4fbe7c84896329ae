/*
 * Supplies the registered isDestroyed service as a getRelativeWidthsdk_8_8_0_serverBasedRelease
 * through a zero-argument function object, so callers can hold it as a provider and call invoke.
 * When ServiceLocator has no such service, an error text is built by decode and thrown inside a
 * CaptureException. decode treats its input two ints at a time as a 64-bit block and runs sixteen
 * keyed rounds, calling helper methods that DecoderClassResolver resolves and that are cached in
 * its closeOptionsMenu map. The init block must fill encodedBytes, keyOffset and tableY before
 * decode or buildName run, since both read this shared state.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import kotlin.jvm.internal.Lambda
import java.lang.reflect.Method

/**
 * The arity 0 passed to Lambda matches the no-argument invoke below.
 */
internal object DrawableStateProvider : Lambda<getRelativeWidthsdk_8_8_0_serverBasedRelease>(0),
    () -> getRelativeWidthsdk_8_8_0_serverBasedRelease {

    /**
     * Byte table read by buildName, which subtracts one byte from the running value for each name
     * byte after the first.
     */
    private var encodedBytes: ByteArray? = null
    /**
     * Only the lowest bit is used, as the seed for the round method's name; with 111 that bit is
     * 1, so nameKey is 1 and nameLength is 0.
     */
    private var keyOffset: Int = 0
    /**
     * Key table that decode maps entry by entry through a reflective int-to-int method before
     * copying it into subKeys.
     */
    private var tableY: IntArray? = null

    /**
     * Runs once on first access to the object, so the tables exist before drawableState can reach
     * decode.
     */
    init {
        initBytes()
        initTable()
    }

    // Looks up the registered isDestroyed service and fails when none is registered.
    val drawableState: getRelativeWidthsdk_8_8_0_serverBasedRelease
        get() {
            val service = ServiceLocator.getOrNull(isDestroyed::class)
            if (service == null) {
                val className = isDestroyed::class.simpleName
                val message = arrayOfNulls<Any>(1)
                // combineMeasuredStates(0, 0) is the bitwise OR of its arguments, 0, so the size
                // passed is 28; decode writes its text into message[0].
                decode(intArrayOf(), View.combineMeasuredStates(0, 0) + 28, message)
                // className is nullable, and Kotlin's nullable plus turns a null into the text
                // null before the decoded message is appended.
                throw CaptureException(className + (message[0] as String).intern())
            }
            // A stored instance of another type would fail this cast with ClassCastException.
            return service as isDestroyed
        }

    /**
     * Each call repeats the lookup; nothing is cached here.
     */
    override fun invoke(): getRelativeWidthsdk_8_8_0_serverBasedRelease = drawableState

    // Decodes the packed input words into a string of the given size and stores it in os[0].
    private fun decode(input: IntArray, size: Int, os: Array<Any?>) {
        // Holds the block halves iAcessoBioSelfie and dispatchDisplayHint and the read position
        // setX, all shared with the reflective helpers.
        val state = FeistelBlockState()
        val block = CharArray(4)
        // Each input int yields two chars, its high and low 16 bits, so output holds twice as many
        // chars as input has ints.
        val output = CharArray(input.size * 2)

        var keys = tableY
        if (keys != null) {
            val mapped = IntArray(keys.size)
            for (index in keys.indices) {
                val args = arrayOf<Any?>(keys[index])
                val value = try {
                    // The method is looked up only on the first miss for this key; later calls
                    // reuse the cached Method.
                    val methodCache = DecoderClassResolver.closeOptionsMenu
                    var method = methodCache[556071934]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val classIndex = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1995
                        val classLength = 26 - TextUtils.lastIndexOf("", '0', 0, 0)
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val holder = DecoderClassResolver.setX(
                            classIndex, classLength,
                            (51863 - packed.compareTo(0L)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildName(0, 0, 0, name)
                        // The resolved method takes one primitive int and is invoked statically,
                        // with a null receiver, once per key entry.
                        method = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache[556071934] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException so the caller sees the helper's own
                    // exception; an exception with no cause is rethrown as is.
                    throw e.cause ?: e
                }
                mapped[index] = value
            }
            // keys is read afterwards only for its size; its mapped values are not used again.
            keys = mapped
        }
        val length = keys!!.size
        val subKeys = IntArray(length)

        // A second mapping pass over tableY uses the same cache key, so the method is normally
        // already cached; these values are the ones copied into subKeys.
        var roundKeys = tableY
        if (roundKeys != null) {
            val mapped = IntArray(roundKeys.size)
            for (index in roundKeys.indices) {
                val args = arrayOf<Any?>(roundKeys[index])
                val value = try {
                    val methodCache = DecoderClassResolver.closeOptionsMenu
                    var method = methodCache[556071934]
                    if (method == null) {
                        val holder = DecoderClassResolver.setX(
                            1995 - TextUtils.getOffsetAfter("", 0),
                            27 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            (TextUtils.indexOf("", "", 0) + 51863).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildName(0, 0, 0, name)
                        method = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache[556071934] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[index] = value
            }
            roundKeys = mapped
        }
        // The loop below reads subKeys at indices 0 through 17.
        System.arraycopy(roundKeys, 0, subKeys, 0, length)

        // setX is the index into input; the while loop never raises it itself, so the advancing
        // helper at the end of each block is what moves it on.
        state.setX = 0
        while (state.setX < input.size) {
            val position = state.setX
            val word = input[position]
            // Splits the two ints into 16-bit chars and recombines them, for example 0x00410042
            // gives chars 0x41 and 0x42 and then 0x00410042 again.
            block[0] = (word shr 16).toChar()
            block[1] = word.toChar()
            block[2] = (input[position + 1] shr 16).toChar()
            block[3] = input[position + 1].toChar()
            state.iAcessoBioSelfie = (block[0].code shl 16) + block[1].code
            state.dispatchDisplayHint = (block[2].code shl 16) + block[3].code
            FeistelBlockState.setX(subKeys)
            // In each round the left half is XORed with that round's key and mixed, a reflective
            // helper combines the result with the state, and the halves swap, with the old right
            // becoming left and the returned value becoming the new right.
            for (round in 0 until 16) {
                state.iAcessoBioSelfie = state.iAcessoBioSelfie xor subKeys[round]
                val mixed = FeistelBlockState.dispatchDisplayHint(state.iAcessoBioSelfie)
                val args = arrayOf<Any?>(state, mixed, state, state)
                val value = try {
                    val methodCache = DecoderClassResolver.closeOptionsMenu
                    var method = methodCache[1314769320]
                    if (method == null) {
                        val holder = DecoderClassResolver.setX(
                            ExpandableListView.getPackedPositionChild(0L) + 2106,
                            39 - (KeyEvent.getMaxKeyCode() shr 16),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        ) as Class<*>
                        val nameKey = (keyOffset and 1).toByte()
                        val nameLength = (nameKey - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildName(nameKey, nameLength.toInt(), nameLength.toInt(), name)
                        method = holder.getMethod(
                            name[0] as String,
                            Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        methodCache[1314769320] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.iAcessoBioSelfie = state.dispatchDisplayHint
                state.dispatchDisplayHint = value
            }
            val left = state.iAcessoBioSelfie
            val right = state.dispatchDisplayHint
            // After the rounds the halves are swapped once more and XORed with subKeys[16] and
            // subKeys[17].
            val outRight = left xor subKeys[16]
            state.dispatchDisplayHint = outRight
            val outLeft = right xor subKeys[17]
            state.iAcessoBioSelfie = outLeft
            // ushr fills with zeros where shr copies the sign bit, but toChar keeps only the low
            // 16 bits, so both give the same char.
            block[0] = (outLeft ushr 16).toChar()
            block[1] = outLeft.toChar()
            block[2] = (outRight ushr 16).toChar()
            block[3] = outRight.toChar()
            FeistelBlockState.setX(subKeys)
            // Chars are written at twice the word position, covering the slots for ints position
            // and position + 1.
            val outPosition = state.setX
            output[outPosition * 2] = block[0]
            output[outPosition * 2 + 1] = block[1]
            output[outPosition * 2 + 2] = block[2]
            output[outPosition * 2 + 3] = block[3]
            // Advances the read position of the state.
            try {
                val args = arrayOf<Any?>(state, state)
                val methodCache = DecoderClassResolver.closeOptionsMenu
                var method = methodCache[-686089221]
                if (method == null) {
                    method = (DecoderClassResolver.setX(
                        SystemClock.elapsedRealtimeNanos().compareTo(0L) + 57,
                        TextUtils.getOffsetBefore("", 0) + 46,
                        (12587 - TextUtils.indexOf("", "", 0)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methodCache[-686089221] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // size may be shorter than output, which drops the trailing chars of the last block.
        os[0] = String(output, 0, size)
    }

    private fun initTable() {
        tableY = IntArray(0)
    }

    // Builds a member name from the encoded byte table and stores it in os[0].
    private fun buildName(seed: Byte, length: Int, offset: Int, os: Array<Any?>) {
        // With offset 0 reading starts after index 3, because index is incremented before each
        // table read.
        var index = 3 - offset * 3
        // With seed 0 the first byte is 108, and with seed 1, as from keyOffset, it is 107.
        var value = 108 - seed
        // The name has length * 3 + 1 bytes, so length 0 gives one byte and the loop returns
        // before it reads the table.
        val temp = length * 3 + 1
        val array = encodedBytes
        val bytes = ByteArray(temp)
        var iTemp2 = 0
        if (array == null) {
            value = -value + index
        }
        while (true) {
            index++
            bytes[iTemp2] = value.toByte()
            if (++iTemp2 == temp) {
                // This String constructor takes each char as the byte masked to 0..255, with a
                // high byte of 0.
                os[0] = java.lang.String(bytes, 0).toString()
                return
            }
            value = -array!![index] + value
        }
    }

    private fun initBytes() {
        // keyOffset is set here to 111, whose low bit decode uses as nameKey.
        encodedBytes = ByteArray(0)
        keyOffset = 111
    }
}
