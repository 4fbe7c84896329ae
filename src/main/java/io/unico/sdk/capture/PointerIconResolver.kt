/*
 * Supplies a DependentComponent on demand: invoke() calls resolve(), which wraps a
 * ComponentDependency found in ServiceRegistry or otherwise throws a CaptureException. The
 * exception text is the dependency's qualified class name followed by a message that decryptChars
 * builds from a slice of the chars table. decryptChars passes each character through three static
 * methods. It looks them up by reflection through ReflectionSupport and caches them in its
 * methodCache under fixed integer keys, and decodeString produces their names from keyBytes. The
 * counters stepA to stepD are object-wide state that invoke and decryptChars update modulo 128 and
 * use to choose between branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import kotlin.jvm.internal.Lambda
import java.lang.reflect.Method

/**
 * Extends Lambda with arity 0 and implements Function0, so the object can be passed anywhere a
 * no-argument factory of DependentComponent is expected; invoke is that factory call.
 */
internal object PointerIconResolver : Lambda<DependentComponent>(0), Function0<DependentComponent> {
    /**
     * Source bytes for decodeString; the byte at index 1 seeds every method-name lookup in
     * decryptChars.
     */
    private val keyBytes: ByteArray
    private val xorKey: Int
    /**
     * Character table that decryptChars reads starting at its offset argument, moving forward or
     * backward by index.
     */
    private var chars: CharArray
    /**
     * Passed unchanged as the third argument of the mixing method for every character.
     */
    private var seed: Long
    /**
     * Each update of these counters takes a value modulo 128, so starting from these non-negative
     * values they stay in 0..127.
     */
    private var stepA: Int
    private var stepB: Int
    private var stepC: Int
    private var stepD: Int

    init {
        keyBytes = byteArrayOf()
        xorKey = 204
        chars = charArrayOf()
        seed = -3127553634390472319L
        stepA = 0
        stepB = 1
        stepC = 0
        stepD = 1
        // With stepC at 0 this gives (0 + 67) % 128 = 67, replacing the 1 assigned just above.
        stepD = (stepC + 67) % 128
    }

    /**
     * Builds a string of lengthSeed * 3 + 1 bytes as a running sum: the first byte is start + 97,
     * and each later byte adds the next source byte, read from index offsetSeed * 2 + 4 onward;
     * for lengthSeed 1 that is 4 bytes from 3 source bytes. The result goes into out[0] rather
     * than being returned.
     */
    private fun decodeString(lengthSeed: Byte, start: Int, offsetSeed: Short, out: Array<Any?>) {
        var value: Int = start + 97
        val source: ByteArray = keyBytes
        var position: Int = offsetSeed * 2 + 4
        val length: Int = lengthSeed * 3 + 1
        val result = ByteArray(length)
        val last: Int = length - 1
        var index: Int = 0
        if (source == null) {
            value = last + position
            ++position
            index = 0
        }
        while (true) {
            // toByte keeps the low 8 bits, so the running sum wraps modulo 256; ISO-8859-1 then
            // maps each byte to exactly one character.
            result[index] = value.toByte()
            // The loop stops right after writing index last, so exactly length bytes are written
            // and length - 1 source bytes are consumed.
            if (index == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            ++index
            val next = source[position]
            ++position
            value = next + value
        }
    }

    fun resolve(): DependentComponent {
        // A registered dependency short-circuits everything below; only a miss reaches the message
        // decoding and the throw.
        val dependency = ServiceRegistry.getOrNull(ComponentDependency::class)
        if (dependency != null) {
            return DependentComponent(dependency as ComponentDependency)
        }
        val className = ComponentDependency::class.qualifiedName
        // The three decryptChars arguments are derived from ViewConfiguration values: key from the
        // touch slop shifted right 8, length from 28 minus the top byte of the maximum drawing
        // cache size.
        val key = (ViewConfiguration.getTouchSlop() shr 8).toChar()
        val length = 28 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val friction = ViewConfiguration.getScrollFriction()
        // Subtracts the sign of the scroll friction: a positive friction gives offset 101, zero
        // gives 102.
        val offset = 102 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
        val message = decryptChars(key, length, offset)
        // The decoded message is appended directly after the class name; this code adds no
        // separator.
        throw CaptureException(className + message.intern())
    }

    override fun invoke(): DependentComponent {
        // The parity of stepC + 113 selects the branch. Starting from stepC 0: step is 113, which
        // is odd, so stepD becomes 113, the component is returned and stepC becomes (113 + 95) %
        // 128 = 80.
        val step = stepC + 113
        stepD = step % 128
        if (step % 2 != 0) {
            val component = resolve()
            stepC = (stepD + 95) % 128
            return component
        }
        // If resolve returns instead of throwing, this branch discards its result and throws
        // NullPointerException.
        resolve()
        throw NullPointerException()
    }

    // Decodes a message from [chars]; each character is transformed by helper methods loaded at runtime.
    private fun decryptChars(key: Char, length: Int, offset: Int): String {
        return try {
            // The loop never increments the index itself. It reads state.index, and the advance
            // method, called with state as both arguments, is what moves it forward; the loop ends
            // only once that index reaches length.
            val state = DecodeState()
            val values = LongArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) break
                // stepA is not changed inside this loop, so every character in one call takes the
                // same branch. Starting from stepA 0, step is 7, which is odd, so characters are
                // read forward from chars[offset].
                val step = stepA + 7
                stepB = step % 128
                if (step % 2 != 0) {
                    val charValue = chars[offset + index]
                    val methodCache = ReflectionSupport.methodCache
                    // On a cache miss the owner class is loaded with three arguments computed from
                    // platform values, the method name comes from decodeString, and the method is
                    // stored so later characters and later calls reuse it.
                    var charMethod = methodCache[-227177655]
                    if (charMethod == null) {
                        val owner = ReflectionSupport.loadClass(
                            944 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            59 - TextUtils.indexOf("", ""),
                            (48347 - (Process.myPid() shr 22)).toChar()
                        ) as Class<*>
                        val bytes = keyBytes
                        val first = bytes[1]
                        val out = arrayOfNulls<Any>(1)
                        decodeString(first, bytes.size.toByte().toInt(), first.toShort(), out)
                        charMethod = owner.getMethod(out[0] as String, Int::class.javaPrimitiveType)
                        methodCache[-227177655] = charMethod
                    }
                    // A null receiver means a static call; it takes the character code and returns
                    // a Long.
                    val charCode = (charMethod as Method).invoke(null, charValue.code) as Long

                    val position = state.index.toLong()
                    val seedValue = seed
                    var mixMethod = methodCache[1361024280]
                    if (mixMethod == null) {
                        val classId = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 3128
                        val nameId = 28 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        val complex = TypedValue.complexToFloat(0)
                        val owner = ReflectionSupport.loadClass(
                            classId,
                            nameId,
                            (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        val first = keyBytes[1]
                        val out = arrayOfNulls<Any>(1)
                        decodeString(first, first.toInt(), first.toShort(), out)
                        mixMethod = owner.getMethod(
                            out[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[1361024280] = mixMethod
                    }
                    // Mixes the character's Long with its position, the seed and the key's code;
                    // the result is kept per index for the second pass.
                    val mixed = (mixMethod as Method).invoke(null, charCode, position, seedValue, key.code) as Long
                    values[index] = mixed

                    var advanceMethod = methodCache[1381282073]
                    if (advanceMethod == null) {
                        val classId = 2535 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionSupport.loadClass(
                            classId,
                            28 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        ) as Class<*>
                        val first = keyBytes[1]
                        val out = arrayOfNulls<Any>(1)
                        decodeString(first, (first + 3).toByte().toInt(), first.toShort(), out)
                        advanceMethod = owner.getMethod(out[0] as String, Any::class.java, Any::class.java)
                        methodCache[1381282073] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } else {
                    // Mirrors the branch above but reads backward from chars[offset]. The two
                    // branches share the same cache keys, so whichever fills a slot first supplies
                    // that method to both.
                    val charValue = chars[offset - index]
                    val methodCache = ReflectionSupport.methodCache
                    var charMethod = methodCache[-227177655]
                    if (charMethod == null) {
                        val classId = 944 - Color.alpha(0)
                        val nameId = Gravity.getAbsoluteGravity(0, 0) + 59
                        val owner = ReflectionSupport.loadClass(
                            classId,
                            nameId,
                            (48348 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar()
                        ) as Class<*>
                        val bytes = keyBytes
                        val first = bytes[1]
                        val out = arrayOfNulls<Any>(1)
                        decodeString(first, bytes.size.toByte().toInt(), first.toShort(), out)
                        charMethod = owner.getMethod(out[0] as String, Int::class.javaPrimitiveType)
                        methodCache[-227177655] = charMethod
                    }
                    val charCode = (charMethod as Method).invoke(null, charValue.code) as Long

                    val position = state.index.toLong()
                    val seedValue = seed
                    var mixMethod = methodCache[1361024280]
                    if (mixMethod == null) {
                        val owner = ReflectionSupport.loadClass(
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 3128,
                            28 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        val first = keyBytes[1]
                        val out = arrayOfNulls<Any>(1)
                        decodeString(first, first.toInt(), first.toShort(), out)
                        mixMethod = owner.getMethod(
                            out[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[1361024280] = mixMethod
                    }
                    val mixed = (mixMethod as Method).invoke(null, charCode, position, seedValue, key.code) as Long
                    values[index] = mixed

                    var advanceMethod = methodCache[1381282073]
                    if (advanceMethod == null) {
                        val owner = ReflectionSupport.loadClass(
                            2535 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            27 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        ) as Class<*>
                        val first = keyBytes[1]
                        val out = arrayOfNulls<Any>(1)
                        decodeString(first, (first + 3).toByte().toInt(), first.toShort(), out)
                        advanceMethod = owner.getMethod(out[0] as String, Any::class.java, Any::class.java)
                        methodCache[1381282073] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                }
            }

            // The second pass only narrows the stored values; for example 0x10041 becomes the Int
            // 65601, and toChar keeps its low 16 bits, giving 'A'.
            val result = CharArray(length)
            // The first pass left the index at or past length, so it is reset before the advance
            // method steps through again.
            state.index = 0
            // Updates stepA for the next call; from stepB 7 it becomes (7 + 95) % 128 = 102, so
            // the next call's step is 109.
            val step = stepB + 95
            stepA = step % 128
            while (true) {
                val index = state.index
                if (index >= length) break
                result[index] = values[index].toInt().toChar()
                val methodCache = ReflectionSupport.methodCache
                var advanceMethod = methodCache[1381282073]
                if (advanceMethod == null) {
                    val classId = 2535 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                    val nameId = TextUtils.lastIndexOf("", '0', 0, 0) + 28
                    val owner = ReflectionSupport.loadClass(
                        classId,
                        nameId,
                        (1 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar()
                    ) as Class<*>
                    val first = keyBytes[1]
                    val out = arrayOfNulls<Any>(1)
                    decodeString(first, (first + 3).toByte().toInt(), first.toShort(), out)
                    advanceMethod = owner.getMethod(out[0] as String, Any::class.java, Any::class.java)
                    methodCache[1381282073] = advanceMethod
                }
                (advanceMethod as Method).invoke(null, state, state)
            }
            String(result)
        } catch (e: Throwable) {
            // Reflective calls wrap a helper's exception in InvocationTargetException, so the
            // cause is rethrown when present to surface the helper's own error.
            throw e.cause ?: e
        }
    }
}
