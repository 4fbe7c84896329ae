/*
 * Provides a factory that returns a handle around the registered dependency, or throws a capture
 * exception whose message joins the dependency's simple class name with a string decoded at
 * runtime. Decoding is a 16-round Feistel-style block cipher. Its key schedule is first passed
 * entry by entry through a static method resolved by reflection. Each pair of encrypted ints then
 * becomes four 16-bit chars. Every reflected method is fetched once per integer key and kept in
 * the shared ReflectionSupport cache. The names it is fetched by are rebuilt from the seed byte
 * array.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/**
 * Looks up the registered [RegisteredDependency] and wraps it in a [DependencyHandle].
 * Fails with a [CaptureException] when nothing is registered for it.
 */
internal object DeferredSdkLoader : () -> DependencyHandle {
    // Seed bytes from which the reflected method names are rebuilt.
    private val methodNameBytes: ByteArray? = byteArrayOf()
    private const val METHOD_NAME_SEED = 171

    // Encrypted key schedule of the string cipher.
    private val keySchedule: IntArray = intArrayOf()

    override fun invoke(): DependencyHandle {
        // A non-null result is cast straight to RegisteredDependency, so an entry of another type
        // fails here with a ClassCastException rather than the capture exception.
        val dependency = DependencyRegistry.getOrNull(RegisteredDependency::class)
        if (dependency != null) {
            return RegisteredDependencyHandle(dependency as RegisteredDependency)
        }
        // The decoded suffix's length argument comes from a runtime expression, and the joined
        // message is interned before it is thrown.
        val message = RegisteredDependency::class.simpleName +
            decodeString(intArrayOf(), (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 28).intern()
        throw CaptureException(message)
    }

    // Looks the method up once per key, invokes it statically and unwraps the cause of any failure.
    private fun invokeCached(key: Int, lookup: () -> Method, vararg args: Any?): Any? {
        try {
            // The cache is shared across calls, so the lookup lambda runs only the first time its
            // key is seen.
            val cache = ReflectionSupport.methods
            var method = cache[key]
            if (method == null) {
                method = lookup()
                cache[key] = method
            }
            // A null receiver means every cached method is invoked as a static method.
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Rethrowing the cause unwraps reflection's wrapper exception, so callers see the
            // original failure; a throwable without a cause is rethrown as is.
            throw e.cause ?: e
        }
    }

    /**
     * A NaN input fails both tests and yields -1.
     */
    private fun floatSign(value: Float): Int = if (value > 0f) 1 else if (value == 0f) 0 else -1

    /**
     * Compares against the pivot, so longSign(5, -1) returns 1.
     */
    private fun longSign(value: Long, pivot: Long): Int = if (value < pivot) -1 else if (value == pivot) 0 else 1

    private fun keyMethodName(): String {
        // 171 and 5 is 1, so this passes seed 1, offset -1 and length 0.
        val seed = (METHOD_NAME_SEED and 5).toByte()
        val negated = (-seed).toByte()
        return decodeMethodName(seed.toShort(), negated, (negated + 1).toByte())
    }

    private fun roundMethodName(): String {
        val seed: Byte = 0
        val shifted = (seed - 1).toByte()
        return decodeMethodName(seed.toShort(), shifted, (shifted + 1).toByte())
    }

    private fun decodeString(encrypted: IntArray, length: Int): String {
        val state = CipherState()
        val block = CharArray(4)
        val out = CharArray(encrypted.size * 2)

        // Both passes use cache key 556071934, so the second lookup lambda runs only if the first
        // pass resolved nothing.
        var schedule = keySchedule
        val firstPass = IntArray(schedule.size)
        for (i in schedule.indices) {
            firstPass[i] = invokeCached(556071934, {
                (ReflectionSupport.resolveClass(
                    1995 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                    27 - Color.alpha(0),
                    (51863 - KeyEvent.keyCodeFromString("")).toChar(),
                ) as Class<*>).getMethod(keyMethodName(), Int::class.javaPrimitiveType)
            }, schedule[i]) as Int
        }
        // After this, schedule is read only for its size, which bounds the copy into keys.
        schedule = firstPass

        val keys = IntArray(schedule.size)
        var source = keySchedule
        val secondPass = IntArray(source.size)
        for (i in source.indices) {
            secondPass[i] = invokeCached(556071934, {
                (ReflectionSupport.resolveClass(
                    floatSign(AudioTrack.getMinVolume()) + 1995,
                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 27,
                    (KeyEvent.getDeadChar(0, 0) + 51863).toChar(),
                ) as Class<*>).getMethod(keyMethodName(), Int::class.javaPrimitiveType)
            }, source[i]) as Int
        }
        source = secondPass
        // The rounds read keys[0] to keys[15] and the whitening reads keys[16] and keys[17], so
        // the schedule needs at least 18 entries.
        System.arraycopy(source, 0, keys, 0, schedule.size)

        state.index = 0
        while (state.index < encrypted.size) {
            var position = state.index
            val word = encrypted[position]
            // Splitting into halves and recombining leaves left equal to the first int and right
            // equal to the second; for example 0x00410042 gives chars 0x0041 and 0x0042, which
            // rebuild 0x00410042.
            block[0] = (word shr 16).toChar()
            block[1] = word.toChar()
            // Each block reads two ints, so an array of odd length fails on its last block.
            block[2] = (encrypted[position + 1] shr 16).toChar()
            position++
            block[3] = encrypted[position].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // Keys are permuted before and after each block, so every block sees a different key
            // order.
            CipherState.permuteKeys(keys)
            for (round in 0 until 16) {
                state.left = state.left xor keys[round]
                val mixed = CipherState.feistel(state.left)
                val next = invokeCached(1314769320, {
                    (ReflectionSupport.resolveClass(
                        2106 - longSign(SystemClock.currentThreadTimeMillis(), -1L),
                        38 - KeyEvent.getModifierMetaStateMask().toByte(),
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                    ) as Class<*>).getMethod(
                        roundMethodName(),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java,
                    )
                }, state, mixed, state, state) as Int
                // Standard Feistel swap: the old right half becomes left, and the round result
                // becomes the new right.
                state.left = state.right
                state.right = next
            }
            val left = state.left
            val right = state.right
            // Final whitening with the last two keys, also swapping the halves back.
            val newRight = left xor keys[16]
            state.right = newRight
            val newLeft = right xor keys[17]
            state.left = newLeft
            // ushr keeps the high half free of sign bits.
            block[0] = (newLeft ushr 16).toChar()
            block[1] = newLeft.toChar()
            block[2] = (newRight ushr 16).toChar()
            block[3] = newRight.toChar()
            CipherState.permuteKeys(keys)
            val offset = state.index
            // Writing at index*2 gives two chars per int, so the block at index i fills out[2i]
            // through out[2i+3].
            out[offset * 2] = block[0]
            out[offset * 2 + 1] = block[1]
            out[offset * 2 + 2] = block[2]
            out[offset * 2 + 3] = block[3]
            // Advances the state to the next block.
            invokeCached(-686089221, {
                (ReflectionSupport.resolveClass(
                    58 - (ViewConfiguration.getScrollBarSize() shr 8),
                    floatSign(PointF.length(0.0f, 0.0f)) + 46,
                    (floatSign(TypedValue.complexToFloat(0)) + 12587).toChar(),
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
            }, state, state)
        }
        // Trims any padding beyond the requested length.
        return String(out, 0, length)
    }

    private fun decodeMethodName(seed: Short, offset: Byte, length: Byte): String {
        var value = seed + 107
        // The name has length*3+1 chars, so length 0 yields one char and returns before the seed
        // array is read.
        val size = length * 3 + 1
        val bytes = methodNameBytes
        var position = offset + 4
        val out = ByteArray(size)
        // With no seed bytes, the first value comes from the position and size instead of the
        // seed.
        if (bytes == null) {
            value = position - size
        }
        var index = 0
        while (true) {
            out[index] = value.toByte()
            if (++index == size) {
                // Each byte becomes one char with a zero high byte.
                return String(CharArray(size) { (out[it].toInt() and 0xFF).toChar() })
            }
            // Each following char is the previous value minus the next seed byte, starting at
            // offset+5.
            position++
            value -= bytes!![position]
        }
    }
}
