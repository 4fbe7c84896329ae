package io.unico.liveness.sdk.screens

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewPropertyAnimator
import androidx.fragment.app.Fragment
import io.unico.internal.CapabilitiesListener
import io.unico.internal.DecoderState
import io.unico.internal.HintDisplay
import io.unico.internal.ReflectionCache
import java.lang.reflect.Method

class LivenessFragment : Fragment(), CapabilitiesListener {

    private var displayHintCancel: HintDisplay.Cancellation? = null
    private var animator: ViewPropertyAnimator? = null

    companion object {
        private var stateRound = 0
        private var stateParity = 0
        private var decodeRound = 0
        private var decodeParity = 0
        private var key = 0L
        private lateinit var encodedChars: CharArray

        /**
         * Decodes [length] characters of [encodedChars] starting at [offset] with the given [seed]
         * and stores the resulting string in out[0]. The helper methods are resolved reflectively
         * and cached in [ReflectionCache.methods].
         */
        private fun decodeString(seed: Char, offset: Int, length: Int, out: Array<Any?>) {
            // Nothing in this method increments state.position. Both loops rely on the reflective
            // call at the end of each pass to advance it, so a call that leaves it unchanged never
            // ends the loop.
            val state = DecoderState()
            val decoded = LongArray(length)
            state.position = 0
            while (state.position < length) {
                decodeParity = (decodeRound + 39) % 128
                val index = state.position
                // offset + length must not exceed encodedChars.size, and encodedChars must be
                // assigned before the first call, or this read throws.
                val encoded = encodedChars[offset + index]
                val value: Long = try {
                    // Each helper is resolved once per key and then served from
                    // ReflectionCache.methods, so later calls skip loadClass and getMethod.
                    var method = ReflectionCache.methods[-591996284]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2684 - Drawable.resolveOpacity(0, 0),
                            (29447 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 43
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        resolveName(b, b1, (b1 - 1).toByte(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[-591996284] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps the helper's exception in an InvocationTargetException.
                    // Rethrowing the cause surfaces the original exception, and anything without a
                    // cause is rethrown as is.
                    throw e.cause ?: e
                }
                val position = state.position.toLong()
                val currentKey = key
                // Each raw value is passed with its position, the shared key and the seed.
                val mixed: Long = try {
                    var method = ReflectionCache.methods[1636254147]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1209 - Color.red(0),
                            TextUtils.getCapsMode("", 0, 0).toChar(),
                            View.getDefaultSize(0, 0) + 41
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        resolveName(b, b1, (b1 - 2).toByte(), name)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(
                            name[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[1636254147] = method
                    }
                    (method as Method).invoke(null, value, position, currentKey, seed.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = mixed
                try {
                    // This cache slot is shared with the second loop. Whichever loop resolves it
                    // first stores the method, and the other loop reuses it without calling
                    // loadClass.
                    var method = ReflectionCache.methods[-1194205056]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val type = ReflectionCache.loadClass(
                            1088 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 18490).toChar(),
                            ((Process.getThreadPriority(0) + 20) shr 6) + 35
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        resolveName(b, b1, b1, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[-1194205056] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodeRound = (decodeParity + 101) % 128
            }
            val chars = CharArray(length)
            state.position = 0
            while (state.position < length) {
                decodeParity = (decodeRound + 71) % 128
                val index = state.position
                // Only the low 16 bits survive. For example, 0x10041L becomes 65601 as an Int,
                // which becomes 'A' (0x41).
                chars[index] = decoded[index].toInt().toChar()
                try {
                    var method = ReflectionCache.methods[-1194205056]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val type = ReflectionCache.loadClass(
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1087,
                            (18491 - Drawable.resolveOpacity(0, 0)).toChar(),
                            MotionEvent.axisFromString("") + 36
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        resolveName(b, b1, b1, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[-1194205056] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result goes back through a one-slot array, so out needs at least one element.
            // With length 0 no helper is called, and the result is an empty string.
            out[0] = String(chars)
        }
    }
}
