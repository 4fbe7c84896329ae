/*
 * Supplies the RecordWriter that RecordServiceFacade resolves lazily: invoke asks ServiceLocator
 * for a registered RecordWriter and returns it, or throws CaptureException with the type's
 * qualified name plus a text built at run time by decode. decode builds that text one character at
 * a time from an input read in reverse, mapped through a char table and shifted by an integer from
 * a helper method; the helpers are found by reflection and cached under integer keys. The
 * companion's init must set up the name table and decode mode before the single instance is built,
 * since decode reads both.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

/**
 * Private constructor: the only instance is the companion's dispatchDisplayHint, and as a
 * zero-argument Function0 it can be passed straight to lazy().
 */
internal class RecordWriterSupplier private constructor() : Lambda<RecordWriter>(0),
    Function0<RecordWriter> {

    fun iAcessoBioSelfie(): RecordWriter {
        // callFlagLow and callFlagHigh are shared companion counters; each call moves them, and
        // their parity picks between the two lookup branches.
        val step = callFlagLow + 57
        callFlagHigh = step % 128
        val instance: Any?
        if (step % 2 == 0) {
            instance = ServiceLocator.getOrNull(RecordWriter::class)
            val trap = 48 / 0
        } else {
            instance = ServiceLocator.getOrNull(RecordWriter::class)
        }
        // A registered writer is returned at once; a missing one is not an error until the message
        // is built below.
        if (instance != null) {
            val mode = instance as RecordWriter
            val next = callFlagLow + 87
            callFlagHigh = next % 128
            return mode
        }
        val name = RecordWriter::class.qualifiedName
        // Zero quarter-seconds converts to 0.0 degrees, so the sign term is 0 and offset is 127.
        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val offset = (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1) + 127
        val out = arrayOfNulls<Any>(1)
        decode(null, null, offset,
            "",
            out)
        // The message is the qualified name (possibly null, which concatenates as text) followed
        // by the interned decoded text.
        throw CaptureException(name + (out[0] as String).intern())
    }

    /**
     * invoke only wraps iAcessoBioSelfie and moves the counters, so lazy(...) in
     * RecordServiceFacade runs this lookup once per facade.
     */
    override fun invoke(): RecordWriter {
        val step = callFlagLow + 117
        callFlagHigh = step % 128
        val mode = iAcessoBioSelfie()
        val next = callFlagHigh + 57
        callFlagLow = next % 128
        return mode
    }

    companion object {
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0
        /**
         * The key handed to the shift helper in decode; set by setY.
         */
        private var getDrawableState = 0
        private var iAcessoBioSelfie = false
        private var setX = false
        /**
         * Character table decode indexes into; a null table skips the remapping step.
         */
        private var setY: CharArray? = null
        private var decodeFlagLow = 0
        private var decodeFlagHigh = 0
        private var callFlagLow = 0
        private var callFlagHigh = 0

        /**
         * The singleton RecordServiceFacade passes to lazy().
         */
        @JvmField
        val dispatchDisplayHint: RecordWriterSupplier

        /**
         * Order matters: the name table and the decode mode and table are set before the instance
         * exists, so any decode call sees them.
         */
        init {
            initMethodNameTable()
            decodeFlagLow = 0
            decodeFlagHigh = 1
            callFlagLow = 0
            callFlagHigh = 1
            setY()
            dispatchDisplayHint = RecordWriterSupplier()
            val step = callFlagHigh + 117
            callFlagLow = step % 128
            // With callFlagHigh set to 1 just above, step is 118, which is even, so init
            // completes.
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string into out[0], resolving helper methods by reflection.
        private fun decode(codes: IntArray?, chars: String?, offset: Int, latin1: String?, out: Array<Any?>) {
            var bytes: ByteArray? = null
            // A non-null latin1 string is turned into bytes, one per character, for the byte path
            // below.
            if (latin1 != null) {
                val step = decodeFlagLow + 93
                decodeFlagHigh = step % 128
                if (step % 2 == 0) {
                    latin1.toByteArray(Charsets.ISO_8859_1)
                    throw NullPointerException()
                }
                bytes = latin1.toByteArray(Charsets.ISO_8859_1)
            }
            val source = chars?.toCharArray()
            val state = AlphabetDecodeState()
            var table = setY
            // Each table character is replaced by the result of a reflected helper taking its
            // code, so the table used below is the remapped copy.
            if (table != null) {
                val size = table.size
                val converted = CharArray(size)
                var index = 0
                while (index < size) {
                    val value = table[index]
                    val mapped = try {
                        val args = arrayOf<Any?>(value.code)
                        // Reflected methods are looked up once and stored in
                        // DecoderClassResolver.closeOptionsMenu under a fixed integer key, so
                        // later calls skip getMethod.
                        val methodCache = DecoderClassResolver.closeOptionsMenu
                        var method = methodCache.get(-813560874)
                        if (method == null) {
                            val owner = DecoderClassResolver.setX(2232 - KeyEvent.getModifierMetaStateMask().toByte(),
                                28 - TextUtils.indexOf("", ""), Color.green(0).toChar()) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            methodName(0, 0, 0, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methodCache.put(-813560874, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the helper's exception; rethrowing its cause surfaces
                        // the original error.
                        throw e.cause ?: e
                    }
                    converted[index] = mapped
                    index++
                    val step = decodeFlagLow + 99
                    decodeFlagHigh = step % 128
                }
                table = converted
            }
            // The same shift is subtracted from every output character of this call.
            val key = getDrawableState
            val shift = try {
                val args = arrayOf<Any?>(key)
                val methodCache = DecoderClassResolver.closeOptionsMenu
                var method = methodCache.get(45616011)
                if (method == null) {
                    val first = 1476 - TextUtils.indexOf("", '0', 0)
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val owner = DecoderClassResolver.setX(first,
                        35 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                        (Color.rgb(0, 0, 0) + 16841013).toChar()) as Class<*>
                    val low = (methodNameSeed and 3).toByte()
                    val high = (low - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    methodName(low.toShort(), high, high, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    methodCache.put(45616011, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Mode choice: iAcessoBioSelfie true uses the latin1 bytes; otherwise setX true uses
            // chars, and setX false uses the codes array.
            if (!iAcessoBioSelfie) {
                if (setX) {
                    val step = decodeFlagLow + 25
                    decodeFlagHigh = step % 128
                    // On this path source must be non-null, or the !! throws.
                    state.getDrawableState = source!!.size
                    val result = CharArray(state.getDrawableState)
                    state.dispatchDisplayHint = if (step % 2 == 0) 1 else 0
                    while (true) {
                        val position = state.dispatchDisplayHint
                        val count = state.getDrawableState
                        if (position >= count) {
                            break
                        }
                        // Output position p reads input position count-1-p, so the input is
                        // consumed back to front.
                        result[position] = (table!![source[count - 1 - position].code - offset].code - shift).toChar()
                        // Nothing in this loop body changes state.dispatchDisplayHint except this
                        // reflected call with state, so the loop ends only through it.
                        try {
                            val args = arrayOf<Any?>(state, state)
                            val methodCache = DecoderClassResolver.closeOptionsMenu
                            var method = methodCache.get(1223217429)
                            if (method == null) {
                                val owner = DecoderClassResolver.setX(View.MeasureSpec.getSize(0) + 2261,
                                    Color.argb(0, 0, 0, 0) + 39,
                                    View.resolveSizeAndState(0, 0, 0).toChar()) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                methodName(2, 0, 0, nameOut)
                                method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                methodCache.put(1223217429, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val loopStep = decodeFlagLow + 69
                        decodeFlagHigh = loopStep % 128
                    }
                    out[0] = String(result)
                    return
                }
                // The codes path keeps its own counter and advances it each pass, so it needs no
                // helper call to finish.
                var position = 0
                state.getDrawableState = codes!!.size
                val result = CharArray(state.getDrawableState)
                while (true) {
                    state.dispatchDisplayHint = position
                    position = state.dispatchDisplayHint
                    val count = state.getDrawableState
                    if (position >= count) {
                        break
                    }
                    result[position] = (table!![codes[count - 1 - position] - offset].code - shift).toChar()
                    position++
                }
                out[0] = String(result)
                return
            }
            // Byte path, the one setY selects; bytes must be non-null here.
            state.getDrawableState = bytes!!.size
            val result = CharArray(state.getDrawableState)
            state.dispatchDisplayHint = 0
            val step = decodeFlagLow + 109
            decodeFlagHigh = step % 128
            while (true) {
                val position = state.dispatchDisplayHint
                val count = state.getDrawableState
                if (position >= count) {
                    out[0] = String(result)
                    return
                }
                // Bytes are signed, so a Latin-1 char above 127 reads negative: a byte of -56 with
                // offset 127 gives index 71.
                result[position] = (table!![bytes[count - 1 - position] + offset].code - shift).toChar()
                // As on the chars path, only this reflected call with state moves the position
                // forward.
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methodCache = DecoderClassResolver.closeOptionsMenu
                    var method = methodCache.get(1223217429)
                    if (method == null) {
                        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = DecoderClassResolver.setX(
                            (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1)
                                    + 2261,
                            TextUtils.indexOf("", "", 0, 0) + 39,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        methodName(2, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1223217429, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * Sets both mode flags true, so decode takes the byte path, and installs the table and
         * shift key.
         */
        internal fun setY() {
            setX = true
            iAcessoBioSelfie = true
            setY = charArrayOf()
            getDrawableState = 1717532612
        }

        // Builds a reflective method name from the byte table.
        private fun methodName(seed: Short, cursor: Byte, size: Byte, out: Array<Any?>) {
            // A cursor of 0 starts reading the table at index 4; each step back of the cursor
            // moves the start by 4.
            var position = 4 - cursor * 4
            val total = size * 2 + 1
            var value = seed * 2 + 114
            val table = methodNameBytes
            val result = ByteArray(total)
            val last = total - 1
            var index = 0
            // initMethodNameTable sets a non-null table, so this branch runs only if methodName is
            // called before it.
            if (table == null) {
                val previous = position
                position++
                value = previous + -last
            }
            // Writes the current value, then subtracts the next table byte; with total 1 it
            // returns after the first byte and reads no table entry.
            while (true) {
                result[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val step = table!![position]
                position++
                value += -step
                index = next
            }
        }

        /**
         * Must run before methodName; called first in the companion's init.
         */
        internal fun initMethodNameTable() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 93
        }
    }
}
