/*
 * Supplies the PartitioningKeySource registered in the ServiceLocator as a no-argument function.
 * invoke delegates to dispatchDisplayHint, which returns the registered instance or throws
 * CaptureException. That exception's message is the type's qualified name followed by text built
 * by decode. decode transforms chars in pairs over 16 rounds, each calling a static four-int
 * method found through DecoderClassResolver and cached in DecoderClassResolver.closeOptionsMenu
 * under a fixed key. The companion's init sets the name table and round keys before creating the
 * one instance, setY.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

/**
 * Lambda(0) with Function0 makes the instance callable with no arguments, and the private
 * constructor leaves setY as the only instance.
 */
internal class PartitioningKeySourceSupplier private constructor() : Lambda<PartitioningKeySource>(0), Function0<PartitioningKeySource> {

    fun dispatchDisplayHint(): PartitioningKeySource {
        val step = callFlagLow + 49
        callFlagHigh = step % 128
        // A null lookup falls through to the exception below, and a non-null one is cast and
        // returned.
        val instance = ServiceLocator.getOrNull(PartitioningKeySource::class)
        if (instance != null) {
            var base = callFlagHigh
            val next = base + 7
            callFlagLow = next % 128
            val keySource = instance as PartitioningKeySource
            base += 101
            callFlagLow = base % 128
            return keySource
        }
        val name = PartitioningKeySource::class.qualifiedName
        val maxVolume = AudioTrack.getMaxVolume()
        // With AudioTrack.getMaxVolume() above zero the sign term is 1, so length is 29 - 1 = 28;
        // a zero maximum gives 29 and a negative one gives 30.
        val length = 29 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        val out = arrayOfNulls<Any>(1)
        decode("",
            length, out)
        throw CaptureException(name + (out[0] as String).intern())
    }

    override fun invoke(): PartitioningKeySource {
        val step = callFlagHigh + 37
        callFlagLow = step % 128
        val keySource = dispatchDisplayHint()
        val next = callFlagHigh + 79
        callFlagLow = next % 128
        // Starting from init, every step keeps callFlagLow even and callFlagHigh odd. For example,
        // the first call sets callFlagLow to 113 + 37 = 150 % 128 = 22, dispatchDisplayHint then
        // sets callFlagHigh to 71, and 71 + 79 = 150 is even, so the source is returned.
        if (next % 2 == 0) {
            return keySource
        }
        throw NullPointerException()
    }

    companion object {
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0
        private var dispatchDisplayHint = '\u0000'
        private var getDrawableState = '\u0000'
        private var iAcessoBioSelfie = '\u0000'
        private var setX = '\u0000'
        private var decodeFlagLow = 0
        private var decodeFlagHigh = 0
        /**
         * These counters are stepped modulo 128 by dispatchDisplayHint, invoke and init, and they
         * are read only for these steps and invoke's parity test.
         */
        private var callFlagLow = 0
        private var callFlagHigh = 0

        @JvmField
        val setY: PartitioningKeySourceSupplier

        init {
            // The name table and key chars must be set before setY is created, because the
            // instance's failure path runs decode and methodName, which read them.
            initMethodNameTable()
            decodeFlagLow = 0
            decodeFlagHigh = 1
            callFlagLow = 0
            callFlagHigh = 1
            setX()
            setY = PartitioningKeySourceSupplier()
            val step = callFlagLow + 113
            callFlagHigh = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string into out[0], processing two chars per block in 16 rounds.
        private fun decode(encoded: String, length: Int, out: Array<Any?>) {
            // result has the size of source, and each block writes its two decoded chars back into
            // the slots it was read from.
            val source = encoded.toCharArray()
            val state = PairBlockCursor()
            val result = CharArray(source.size)
            // state.setY is the block position, and decode never advances it after this reset. The
            // loop therefore ends only when the reflective call at the end of each block, which
            // receives state, moves it to source.size or beyond.
            state.setY = 0
            val block = CharArray(2)
            while (true) {
                var position = state.setY
                if (position >= source.size) {
                    break
                }
                block[0] = source[position]
                position++
                block[1] = source[position]
                // sum drops by 40503 each round, so successive rounds use 58224, 17721, -22782 and
                // onward.
                var sum = 58224
                val blockStep = decodeFlagLow + 93
                decodeFlagHigh = blockStep % 128
                var round = 0
                while (round < 16) {
                    val roundStep = decodeFlagLow + 95
                    decodeFlagHigh = roundStep % 128
                    val right = block[1]
                    val left = block[0]
                    // -0x4502c72305476acL has the bits of 0xfbafd38dcfab8954.
                    val mixedLeft = (left.code + sum) xor
                            ((left.code shl 4) + (getDrawableState.code.toLong() xor -0x4502c72305476acL).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    val leftKey = iAcessoBioSelfie
                    // The right half becomes the char the cached method returns for the right
                    // half, the mix, the left half shifted right by 5 and the iAcessoBioSelfie
                    // key, in that order.
                    val newRight = try {
                        val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, leftKey.code)
                        val methodCache = DecoderClassResolver.closeOptionsMenu
                        // Both halves use cache key -307286167, so the first lookup resolves and
                        // stores the method and every later round reuses it.
                        var method = methodCache.get(-307286167)
                        if (method == null) {
                            val owner = DecoderClassResolver.setX(3261 - KeyEvent.keyCodeFromString(""),
                                60 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                ((ViewConfiguration.getPressedStateDuration() shr 16) + 59899).toChar()) as Class<*>
                            method = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methodCache.put(-307286167, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the callee's exception, so its cause is rethrown to
                        // keep the original type, and an exception with no cause is rethrown as
                        // is.
                        throw e.cause ?: e
                    }
                    block[1] = newRight
                    val currentLeft = block[0]
                    // The left half is mixed with the already updated right half and the setX key,
                    // then updated with the dispatchDisplayHint key, so each round depends on the
                    // step before it.
                    val mixedRight = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (setX.code.toLong() xor -0x4502c72305476acL).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val rightKey = dispatchDisplayHint
                    val newLeft = try {
                        val args = arrayOf<Any?>(currentLeft.code, mixedRight, shiftedRight, rightKey.code)
                        val methodCache = DecoderClassResolver.closeOptionsMenu
                        var method = methodCache.get(-307286167)
                        if (method == null) {
                            val owner = DecoderClassResolver.setX(3261 - View.resolveSizeAndState(0, 0, 0),
                                (ViewConfiguration.getTapTimeout() shr 16) + 60,
                                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 59899).toChar()) as Class<*>
                            method = owner.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methodCache.put(-307286167, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                    round++
                    val nextStep = decodeFlagHigh + 41
                    decodeFlagLow = nextStep % 128
                }
                val slot = state.setY
                result[slot] = block[0]
                result[slot + 1] = block[1]
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methodCache = DecoderClassResolver.closeOptionsMenu
                    // The position step is cached under -1228853181, and on first use its method
                    // name is built by methodName instead of coming from a literal.
                    var method = methodCache.get(-1228853181)
                    if (method == null) {
                        val owner = DecoderClassResolver.setX((android.os.Process.myPid() shr 22) + 767,
                            59 - TextUtils.indexOf("", ""),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()) as Class<*>
                        val low = (methodNameSeed - 3).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        methodName(low.toInt(), low.toInt(), low, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(-1228853181, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars of result become the output, so length must not exceed
            // the size of source.
            out[0] = String(result, 0, length)
        }

        internal fun setX() {
            dispatchDisplayHint = '\uc46a'
            setX = '\u5dd7'
            getDrawableState = '\u0ac1'
            iAcessoBioSelfie = '\ua8a5'
        }

        // Builds a reflective method name from the byte table.
        private fun methodName(seed: Int, cursor: Int, size: Byte, out: Array<Any?>) {
            // total is 1 - size * 4 bytes, so a size of -1 gives 5; value starts at seed * 2 + 98
            // and position at cursor * 4 + 4.
            val total = 1 - size * 4
            var value = seed * 2 + 98
            var position = cursor * 4 + 4
            val table = methodNameBytes
            val result = ByteArray(total)
            val last = total - 1
            var index = 0
            if (table == null) {
                value = -value + position
                position++
            }
            while (true) {
                result[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each further byte is the previous value minus the table byte at position, so the
                // table needs total - 1 bytes after the start position.
                val step = table!![position]
                position++
                value = -step + value
                index = next
            }
        }

        internal fun initMethodNameTable() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 3
        }
    }
}
