/*
 * Supplies an SdkInjections built from the InjectionDependencies registered in ServiceLocator, and
 * throws CaptureException when none is registered. Calling the object runs resolveInjections
 * between two counter updates. The failure message is finished by decodeString, which makes two
 * passes over its input: first a reflectively loaded method turns each character into a long using
 * a shared CipherState, then each long is narrowed back to a char. Reflected methods are cached in
 * HiddenClassLoader.methodCache under fixed integer keys, so the class load and getMethod run only
 * on a cache miss.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object LoadSdkInjectionsProvider : () -> SdkInjections {

    /**
     * The result is exactly what resolveInjections returns; the counter arithmetic around it never
     * touches the value.
     */
    override fun invoke(): SdkInjections {
        // After init sets callCounter to 42, the first call stores (42 + 49) % 128 = 91 in
        // returnCounter, then sets callCounter to (91 + 19) % 128 = 110.
        val before = callCounter + 49
        returnCounter = before % 128
        val injections = resolveInjections()
        val after = returnCounter + 19
        callCounter = after % 128
        return injections
    }

    fun resolveInjections(): SdkInjections {
        // A null from getOrNull reaches the elvis and throws; a non-null object of another type
        // fails the cast with ClassCastException instead.
        val helper = ServiceLocator.getOrNull(InjectionDependencies::class) as InjectionDependencies?
            ?: throw CaptureException(
                InjectionDependencies::class.qualifiedName +
                    decodeString("", 19230 - KeyEvent.getModifierMetaStateMask().toByte()).intern()
            )
        return SdkInjections(helper)
    }

    private val ENCODED_DATA: ByteArray? = byteArrayOf()
    private const val BYTE_OFFSET = 0x5a

    // Counters kept in step with every decode and invoke call
    private var decodeCounter = 0
    /**
     * The shown code only reads decodeCounterBase, so each step in decodeString is 1 + 103 = 104,
     * and 104 % 2 picks the even branch.
     */
    private var decodeCounterBase = 1
    private var callCounter = 0
    private var returnCounter = 1

    private var xorKey = -885226664329347395L

    /**
     * Runs once when the object is first used and sets callCounter to (1 + 41) % 128 = 42.
     */
    init {
        val step = returnCounter + 41
        callCounter = step % 128
    }

    // Builds a short ASCII name from the encoded table
    private fun decodeChars(base: Short, count: Short, start: Short): String {
        // With count 0, length is 1 - 0 = 1. The loop stores value once, sees index == last, and
        // returns before it reads data. So base 0 and base 1 give two different one-character
        // method names.
        var value = 104 - base
        val length = 1 - count * 3
        val data = ENCODED_DATA
        var position = start + 4
        val out = ByteArray(length)
        var index = -1
        val last = length - 1
        // For a one-byte result, last is 0, so this shift leaves value unchanged.
        if (data == null) {
            value += last
            index = -1
        }
        while (true) {
            index++
            out[index] = value.toByte()
            position++
            if (index == last) {
                // This String constructor puts each byte in a char whose high byte is 0.
                return java.lang.String(out, 0).toString()
            }
            value = data!![position] + value
        }
    }

    // Decodes an encrypted string; each character is transformed by a method resolved reflectively and cached
    private fun decodeString(input: String, seed: Int): String {
        val chars = input.toCharArray()
        val state = CipherState()
        state.key = seed
        val length = chars.size
        // Holds one long per input character, filled by the first pass and narrowed to chars by
        // the second.
        val lookup = LongArray(length)
        state.index = 0
        // Nothing here increments state.index; the loop moves forward only when the method cached
        // under 1323580577 updates the shared state.
        while (state.index < chars.size) {
            val index = state.index
            val step = decodeCounterBase + 103
            decodeCounter = step % 128
            val code = chars[index].code
            if (step % 2 != 0) {
                val value = try {
                    // The first branch to miss the cache loads and stores the method, so later
                    // characters in either branch reuse it.
                    var method = HiddenClassLoader.methodCache.get(1773614294)
                    if (method == null) {
                        val holder = HiddenClassLoader.load(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 1151,
                            TextUtils.getOffsetBefore("", 0) + 62,
                            (15669 - View.combineMeasuredStates(0, 0)).toChar()
                        ) as Class<*>
                        method = holder.getMethod(
                            decodeChars(0, 0, -1),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        HiddenClassLoader.methodCache.put(1773614294, method)
                    }
                    (method as Method).invoke(null, code, state, state) as Long
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                    // passes on the original exception.
                    throw e.cause ?: e
                }
                // This branch multiplies by the mask, while the even branch combines with it by
                // xor.
                lookup[index] = value * (xorKey xor 0xf21dcc7894fc6d17uL.toLong())
                try {
                    var method = HiddenClassLoader.methodCache.get(1323580577)
                    if (method == null) {
                        val holder = HiddenClassLoader.load(
                            2589 - (ViewConfiguration.getLongPressTimeout() shr 16),
                            KeyEvent.getDeadChar(0, 0) + 28,
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                        ) as Class<*>
                        method = holder.getMethod(decodeChars(1, 0, -1), Any::class.java, Any::class.java)
                        HiddenClassLoader.methodCache.put(1323580577, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val value = try {
                    var method = HiddenClassLoader.methodCache.get(1773614294)
                    if (method == null) {
                        val holder = HiddenClassLoader.load(
                            1151 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 62,
                            ((KeyEvent.getMaxKeyCode() shr 16) + 15669).toChar()
                        ) as Class<*>
                        method = holder.getMethod(
                            decodeChars(0, 0, -1),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        HiddenClassLoader.methodCache.put(1773614294, method)
                    }
                    (method as Method).invoke(null, code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The mask is xorKey xor a fixed constant; each long from the reflected method is
                // xor-ed with it.
                lookup[index] = value xor (xorKey xor 0xf21dcc7894fc6d17uL.toLong())
                try {
                    var method = HiddenClassLoader.methodCache.get(1323580577)
                    if (method == null) {
                        val first = 2589 - TextUtils.indexOf("", "", 0)
                        val second = 28 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val holder = HiddenClassLoader.load(
                            first,
                            second,
                            (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                        ) as Class<*>
                        method = holder.getMethod(decodeChars(1, 0, -1), Any::class.java, Any::class.java)
                        HiddenClassLoader.methodCache.put(1323580577, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        val out = CharArray(length)
        // The second pass restarts at 0 and also depends on the cached method to advance
        // state.index.
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= chars.size) {
                val result = String(out)
                val step = decodeCounterBase + 103
                decodeCounter = step % 128
                // The string is returned only when step is even; with step at 104, decoding
                // finishes by returning it.
                if (step % 2 == 0) {
                    return result
                }
                throw NullPointerException()
            }
            // Converting through Int keeps the low 16 bits of each long as the output character.
            out[index] = lookup[index].toInt().toChar()
            try {
                var method = HiddenClassLoader.methodCache.get(1323580577)
                if (method == null) {
                    val holder = HiddenClassLoader.load(
                        ExpandableListView.getPackedPositionChild(0L) + 2590,
                        28 - ExpandableListView.getPackedPositionType(0L),
                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                    ) as Class<*>
                    method = holder.getMethod(decodeChars(1, 0, -1), Any::class.java, Any::class.java)
                    HiddenClassLoader.methodCache.put(1323580577, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}
