/*
 * Supplies the BaseUrlSource registered in the ServiceLocator as a no-argument function, whose one
 * instance is the static field dispatchDisplayHint. invoke hands off to setY, which returns the
 * registered source or throws a CaptureException. That exception's message is the interface's
 * qualified name followed by a string that decode builds. The companion's init fills the key and
 * table fields that decode and methodName read, and only then creates the instance. decode
 * resolves its helper methods by reflection, naming them with methodName and caching each Method
 * in DecoderClassResolver.closeOptionsMenu under a fixed int key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

/**
 * The private constructor keeps dispatchDisplayHint the only instance; Lambda(0) declares arity
 * zero to match Function0.
 */
internal class BaseUrlSourceSupplier private constructor() : Lambda<BaseUrlSource>(0),
    Function0<BaseUrlSource> {

    /**
     * Returns whatever setY returns; the counter updates around it never touch the result. From a
     * fresh start, init leaves callFlagHigh at 5, so step is 64 and callFlagLow becomes 64.
     */
    override fun invoke(): BaseUrlSource {
        val step = callFlagHigh + 59
        callFlagLow = step % 128
        val urlSource = setY()
        // Continuing the trace, with callFlagHigh at 123 after setY, next is 150 and callFlagLow
        // wraps to 22.
        val next = callFlagHigh + 27
        callFlagLow = next % 128
        return urlSource
    }

    /**
     * Looks the source up on every call rather than keeping it, so a source registered after an
     * earlier call is found on the next one.
     */
    fun setY(): BaseUrlSource {
        // A null result sends control to the error path below, which always ends in a throw.
        val instance = ServiceLocator.getOrNull(BaseUrlSource::class)
        if (instance != null) {
            // Continuing the trace from invoke, base 64 gives step 179, so callFlagHigh becomes
            // 51; then base becomes 123 and callFlagHigh is left at 123.
            var base = callFlagLow
            val step = base + 115
            callFlagHigh = step % 128
            if (step % 2 == 0) {
                val trap = 96 / 0
            }
            val urlSource = instance as BaseUrlSource
            base += 59
            callFlagHigh = base % 128
            return urlSource
        }
        // qualifiedName is nullable; a null would be printed as the text null at the head of the
        // message.
        val name = BaseUrlSource::class.qualifiedName
        val out = arrayOfNulls<Any>(1)
        // decode writes its string into out[0] instead of returning it, so the one-slot array must
        // exist before the call.
        decode((ViewConfiguration.getMinimumFlingVelocity() shr 16) - 14,
            (ViewConfiguration.getJumpTapTimeout() shr 16) - 872343854,
            TextUtils.indexOf("", "", 0, 0) - 18477810,
            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toByte(),
            (82 - TextUtils.getOffsetBefore("", 0)).toShort(), out)
        // intern returns the pooled copy of the built text.
        throw CaptureException(name + (out[0] as String).intern())
    }

    companion object {
        /**
         * methodNameBytes is the byte table that methodName subtracts from when it builds method
         * names; initMethodNameTable sets it.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0
        /**
         * getDrawableState, iAcessoBioSelfie and setX are int keys that decode passes to reflected
         * methods or xors with its long constant; iAcessoBioSelfie() sets all three.
         */
        private var getDrawableState = 0
        private var iAcessoBioSelfie = 0
        /**
         * indexOfChild is the short table decode falls back to when the byte table setY is null.
         */
        private var indexOfChild: ShortArray? = null
        private var setX = 0
        private var setY: ByteArray? = null
        /**
         * decode alone steps these two counters, and invoke, setY and init step the callFlag pair;
         * each step stores a value modulo 128, so all four stay in 0..127.
         */
        private var decodeFlagLow = 0
        private var decodeFlagHigh = 0
        private var callFlagLow = 0
        private var callFlagHigh = 0

        @JvmField
        val dispatchDisplayHint: BaseUrlSourceSupplier

        /**
         * The init block runs after the field initializers above it, so its values replace theirs.
         * The tables must be set before the instance exists, since any setY call may reach decode.
         */
        init {
            initMethodNameTable()
            decodeFlagLow = 0
            decodeFlagHigh = 1
            callFlagLow = 0
            callFlagHigh = 1
            iAcessoBioSelfie()
            dispatchDisplayHint = BaseUrlSourceSupplier()
            // With callFlagLow just set to 0, step is 5, which is odd, so the branch below is
            // skipped and callFlagHigh starts at 5.
            val step = callFlagLow + 5
            callFlagHigh = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string into out[0], resolving helper methods by reflection.
        private fun decode(lengthKey: Int, start: Int, seed: Int, mask: Byte, delta: Short, out: Array<Any?>) {
            // state carries the cursor (getDrawableState), the current char (setY), the previous
            // char (iAcessoBioSelfie) and the loop index (setX) between the reflected helper and
            // the loop below.
            val state = ChainedCharCursor()
            val builder = StringBuilder()
            val key = getDrawableState
            // The first reflected call turns lengthKey and the key getDrawableState into count,
            // the loop bound for the characters built; a result of -1 makes decode read the count
            // from a table instead.
            var count = try {
                val args = arrayOf<Any?>(lengthKey, key)
                // Methods are cached under fixed int keys, so the class lookup and name building
                // happen only while a key is still missing.
                val methodCache = DecoderClassResolver.closeOptionsMenu
                var method = methodCache.get(-1088808784)
                if (method == null) {
                    val owner = DecoderClassResolver.setX(1151 - View.MeasureSpec.getSize(0),
                        View.resolveSizeAndState(0, 0, 0) + 62, (Color.green(0) + 15669).toChar()) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    methodName(0, 0, -1, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType)
                    methodCache.put(-1088808784, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps what the target throws in an InvocationTargetException;
                // rethrowing the cause, or the exception itself when it has none, gives callers
                // the original error.
                throw e.cause ?: e
            }
            // fromTable records the -1 case; it later moves the start cursor on by one.
            val fromTable = if (count == -1) 1 else 0
            if (fromTable != 0) {
                var table = setY
                if (table != null) {
                    val size = table.size
                    val converted = ByteArray(size)
                    val step = decodeFlagLow + 25
                    decodeFlagHigh = step % 128
                    // Each byte of the table is passed to a second reflected one-int method, and
                    // its result goes into a new array. That copy only decides the null test
                    // below, because the count is read from the field setY itself.
                    for (index in 0 until size) {
                        val loopStep = decodeFlagLow + 5
                        decodeFlagHigh = loopStep % 128
                        val value = table[index]
                        val mapped = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val methodCache = DecoderClassResolver.closeOptionsMenu
                            var method = methodCache.get(-420608873)
                            if (method == null) {
                                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                val first = 2839 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
                                val second = 27 - View.MeasureSpec.getMode(0)
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val owner = DecoderClassResolver.setX(first, second,
                                    ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 12528)
                                        .toChar()) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                methodName(0, 5, -1, nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                methodCache.put(-420608873, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[index] = mapped
                    }
                    table = converted
                }
                if (table != null) {
                    val source = setY
                    val offsetKey = setX
                    val position = try {
                        val args = arrayOf<Any?>(start, offsetKey)
                        val methodCache = DecoderClassResolver.closeOptionsMenu
                        // Shares key -1088808784 with the first lookup, so once either place has
                        // resolved that two-int method, the other reuses it.
                        var method = methodCache.get(-1088808784)
                        if (method == null) {
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = DecoderClassResolver.setX(
                                (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 1150,
                                android.os.Process.getGidForName("") + 63,
                                ((KeyEvent.getMaxKeyCode() shr 16) + 15669).toChar()) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            methodName(0, 0, -1, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType)
                            methodCache.put(-1088808784, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The table byte and the key are each xored with the long constant and cut
                    // down to low bits, and the sum is cut to a byte, so count falls in -128..127.
                    count = ((source!![position].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            + (getDrawableState.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
                } else {
                    // Without the byte table, the count comes from indexOfChild at start plus an
                    // offset taken from setX, cut to a short, so it falls in -32768..32767.
                    count = ((indexOfChild!![start + (setX.toLong() xor 0x24b86a7566065f57L).toInt()].toLong()
                            xor 0x24b86a7566065f57L).toInt().toShort()
                            + (getDrawableState.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                }
            }
            // A count of zero or less skips all building, so out[0] receives the empty builder's
            // string.
            if (count > 0) {
                val step = decodeFlagHigh + 21
                decodeFlagLow = step % 128
                // The parity of step picks which formula sets the starting cursor.
                val base = if (step % 2 != 0) {
                    (start ushr count) * 3 / (setX.toLong() / 2645981833535577943L).toInt()
                } else {
                    start + count - 2 + (setX.toLong() xor 0x24b86a7566065f57L).toInt()
                }
                state.getDrawableState = base + (if (fromTable == 0) 0 else 1)
                val seedKey = iAcessoBioSelfie
                // The third reflected method gets the state, the seed, the key iAcessoBioSelfie
                // and the builder, and its return is used as a StringBuilder. The first char it
                // leaves in state.setY is appended and kept as the previous char.
                val appended = try {
                    val args = arrayOf<Any?>(state, seed, seedKey, builder)
                    val methodCache = DecoderClassResolver.closeOptionsMenu
                    var method = methodCache.get(-773666553)
                    if (method == null) {
                        val owner = DecoderClassResolver.setX((ViewConfiguration.getPressedStateDuration() shr 16) + 2917,
                            29 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (TextUtils.getOffsetAfter("", 0) + 31083).toChar()) as Class<*>
                        val tableSize = methodNameBytes!!.size.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        methodName(0, tableSize, (tableSize - 5).toByte().toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Any::class.java)
                        methodCache.put(-773666553, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (appended as StringBuilder).append(state.setY)
                state.iAcessoBioSelfie = state.setY
                var table = setY
                if (table != null) {
                    val size = table.size
                    val converted = ByteArray(size)
                    for (index in 0 until size) {
                        // toInt().toByte() keeps only the low eight bits, so each byte is xored
                        // with the constant's lowest byte; this copy only decides hasTable.
                        converted[index] = (table[index].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                    }
                    table = converted
                }
                val hasTable = table != null
                state.setX = 1
                val loopStep = decodeFlagHigh + 101
                decodeFlagLow = loopStep % 128
                // setX starts at 1 because one char is already appended, so the loop adds count -
                // 1 more.
                while (state.setX < count) {
                    if (hasTable) {
                        val charStep = decodeFlagHigh + 35
                        decodeFlagLow = charStep % 128
                        val next: Char
                        if (charStep % 2 != 0) {
                            val source = setY
                            val position = state.getDrawableState
                            // Adding 0 leaves the cursor where it is in this branch.
                            state.getDrawableState = position + 0
                            val value = (source!![position].toLong() or 0x24b86a7566065f57L).toInt().toByte()
                            next = (state.iAcessoBioSelfie.code shl
                                    ((value.toInt() shr delta.toInt()).toByte().toInt() xor mask.toInt())).toChar()
                        } else {
                            // The post-decrement reads the current position and then moves the
                            // cursor back one. Each char is the previous char's code plus (value +
                            // delta), cut to a byte and xored with mask: previous 65, value +
                            // delta 3 and mask 1 give 65 + 2 = 67.
                            val value = (setY!![state.getDrawableState--].toLong() xor 0x24b86a7566065f57L)
                                .toInt().toByte()
                            next = (state.iAcessoBioSelfie.code + ((value + delta).toByte().toInt() xor mask.toInt()))
                                .toChar()
                        }
                        state.setY = next
                    } else {
                        // The short table follows the same rule as the xor branch above, with
                        // (value + delta) cut to a short instead of a byte.
                        val value = (indexOfChild!![state.getDrawableState--].toLong() xor 0x24b86a7566065f57L)
                            .toInt().toShort()
                        state.setY = (state.iAcessoBioSelfie.code + ((value + delta).toShort().toInt() xor mask.toInt()))
                            .toChar()
                    }
                    builder.append(state.setY)
                    state.iAcessoBioSelfie = state.setY
                    state.setX++
                }
            }
            out[0] = builder.toString()
        }

        /**
         * Sets the three int keys and the byte table setY that decode reads; init calls it before
         * creating the instance.
         */
        internal fun iAcessoBioSelfie() {
            iAcessoBioSelfie = 1730128965
            getDrawableState = 1711693693
            setX = 1442363087
            setY = byteArrayOf()
        }

        // Builds a reflective method name from the byte table.
        private fun methodName(size: Short, seed: Byte, cursor: Short, out: Array<Any?>) {
            // Writes size * 3 + 1 bytes: the first is seed + 105, and each later byte is the
            // previous one minus table[position], with position starting at cursor + 5. Every call
            // here passes size 0, so total is 1, and the loop stores the start value and returns
            // before reading the table.
            var position = cursor + 4
            var value = seed + 105
            val table = methodNameBytes
            val total = size * 3 + 1
            val result = ByteArray(total)
            var index = 0
            // With no table, the start value becomes position minus value instead.
            if (table == null) {
                value = -value + position
            }
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                position++
                if (next == total) {
                    // ISO_8859_1 maps each byte to one char, so the name has exactly total
                    // characters.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value = -table!![position] + value
                index = next
            }
        }

        /**
         * init runs this first, so methodName has its table before any decode call.
         */
        internal fun initMethodNameTable() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 48
        }
    }
}
