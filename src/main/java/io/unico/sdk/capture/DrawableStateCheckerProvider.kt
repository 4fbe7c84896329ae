/*
 * Supplies the DrawableStateChecker registered in ServiceLocator; when none is registered, the
 * error path builds a CaptureException from the class's simple name plus text from a private
 * character decoder. A pair of private counters steers provide through parity checks. The decoder
 * keeps its cursor in a CipherState and shifts each input char by an offset. It then maps the char
 * through a reflectively found helper together with cipherKey, and may rotate and reverse the
 * buffer at the end. Those helpers are looked up once and kept in ReflectionRegistry.methodCache.
 * The init block runs initTables and initCipherKey before any decoding can happen.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.math.sign

internal object DrawableStateCheckerProvider {
    /**
     * Byte table read by decodeMethodName; initTables sets it to an empty array, so it is non-null
     * after initialization.
     */
    private var methodNameBytes: ByteArray? = null
    private var methodNameSeed = 0
    /**
     * Passed as the second argument to the character mapping helper for every decoded character;
     * set once by initCipherKey during init.
     */
    private var cipherKey = 0

    // Counters driving the string decoder and the opaque branches below.
    private var cipherParity = 0
    private var cipherStep = 1
    private var stateCounter = 0
    private var stateToggle = 1

    /**
     * Table and key setup come first because decrypt and decodeMethodName read them. With
     * stateCounter still 0, step is 55, so stateToggle becomes 55 and the odd step skips the
     * throw.
     */
    init {
        initTables()
        initCipherKey()
        val step = stateCounter + 55
        stateToggle = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    fun provide(): DrawableStateChecker {
        // Parity rule: stateCounter starts at 0 and is only ever set to (odd stateToggle + 61) %
        // 128, an even number, so step is always odd and this branch is taken. Example: the first
        // call gives step 81, next 142 and stateCounter 14; the second gives step 95, next 156 and
        // stateCounter 28.
        val step = stateCounter + 81
        stateToggle = step % 128
        if (step % 2 != 0) {
            // A resolved object that is not a DrawableStateChecker fails the cast below with
            // ClassCastException instead of being returned.
            val instance = ServiceLocator.resolve(DrawableStateChecker::class)
            if (instance != null) {
                val next = stateToggle + 61
                stateCounter = next % 128
                if (next % 2 == 0) {
                    return instance as DrawableStateChecker
                }
                throw NullPointerException()
            }
            // Path for when nothing is registered. The decoder's offset, rotation and length come
            // from platform calls on fixed inputs, and the decoded text is appended to the class's
            // simple name.
            val className = DrawableStateChecker::class.simpleName
            val offset = ExpandableListView.getPackedPositionGroup(0L) + 99
            val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val rotation = childPosition.sign + 10
            val length = TextUtils.getCapsMode("", 0, 0) + 28
            val message = arrayOfNulls<Any>(1)
            decrypt(offset, "", true, rotation, length, message)
            throw CaptureException(className + (message[0] as java.lang.String).intern())
        }
        // Reached only when stateCounter is odd, which the parity rule above excludes; it still
        // queries ServiceLocator before throwing.
        ServiceLocator.resolve(DrawableStateChecker::class)
        throw NullPointerException()
    }

    private fun initCipherKey() {
        cipherKey = -1693364019
    }

    /**
     * Must run before decodeMethodName reads past its first byte, which dereferences
     * methodNameBytes with !!.
     */
    private fun initTables() {
        methodNameBytes = byteArrayOf()
        methodNameSeed = 135
    }

    // Decodes an obfuscated string and stores it in out[0].
    private fun decrypt(offset: Int, encoded: String, reverse: Boolean, rotation: Int, length: Int, out: Array<Any?>) {
        // Preconditions: encoded needs at least length chars, because source[index] is read for
        // each index below length. rotation must not exceed length, or the arraycopy calls throw
        // IndexOutOfBoundsException.
        val source = encoded.toCharArray()
        val state = CipherState()
        var result = CharArray(length)
        // Nothing in this method increments state.index. Each pass relies on the helper invoked
        // with (state, state) at its end to move the cursor, or the loop would not finish.
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= length) {
                // Left rotation by rotation places: with length 5 and rotation 2, 'abcde' becomes
                // 'cdeab', because the first two chars are copied to the end and the rest move to
                // the front.
                if (rotation > 0) {
                    state.shift = rotation
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                    System.arraycopy(copy, state.shift, result, 0, length - state.shift)
                    cipherParity = (cipherStep + 113) % 128
                }
                // Reversal runs after rotation, so the 'cdeab' example ends as 'baedc'; this loop
                // also advances state.index only through the reflective helper.
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (state.index < length) {
                        val position = state.index
                        reversed[position] = result[length - position - 1]
                        try {
                            // The helper is looked up once per cache key and reused from
                            // ReflectionRegistry.methodCache afterwards; the class coordinates are
                            // computed from platform calls on fixed inputs.
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[2129394492]
                            if (method == null) {
                                val complexValue = TypedValue.complexToFloat(0)
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val complexSign = if (complexValue > 0f) 1 else if (complexValue == 0f) 0 else -1
                                val degreesSign = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
                                method = (ReflectionRegistry.resolveClass(
                                    3225 - complexSign,
                                    36 - degreesSign,
                                    ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 28787).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[2129394492] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            // Reflection wraps exceptions thrown by the helper in
                            // InvocationTargetException, so its cause is rethrown to surface the
                            // original error; failures without a cause, such as a missing method,
                            // are rethrown as they are.
                            throw e.cause ?: e
                        }
                    }
                    result = reversed
                }
                // The finished buffer is the method's only output, stored as a String in out[0].
                out[0] = String(result)
                return
            }
            cipherStep = (cipherParity + 59) % 128
            state.current = source[index]
            // Each char is first shifted by offset, e.g. offset 3 turns code 65 into 68, and then
            // replaced by the mapping helper's result for that code and cipherKey.
            val decodedChar = (offset + state.current.code).toChar()
            result[index] = decodedChar
            val key = cipherKey
            val cache = ReflectionRegistry.methodCache
            val mapped = try {
                // The mapping helper is cached under its own key; its name comes from
                // decodeMethodName, it takes two ints, and its result must be a Char or the cast
                // throws.
                var method = cache[1734737886]
                if (method == null) {
                    val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val classIndex = timeout.sign + 1358
                    val nameIndex = android.os.Process.getGidForName("") + 52
                    val uptime = SystemClock.uptimeMillis()
                    val owner = ReflectionRegistry.resolveClass(classIndex, nameIndex, (uptime.sign - 1).toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                    cache[1734737886] = method
                }
                (method as Method).invoke(null, decodedChar.code, key) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Overwrites the shifted char written above, so only the mapped value survives in the
            // result.
            result[index] = mapped
            try {
                // This is the same (state, state) helper the reversal loop uses, kept under the
                // same cache key, so whichever loop runs first performs the lookup.
                var method = cache[2129394492]
                if (method == null) {
                    val classIndex = 3224 - TextUtils.lastIndexOf("", '0', 0, 0)
                    val nameIndex = TextUtils.lastIndexOf("", '0') + 37
                    val minVolume = AudioTrack.getMinVolume()
                    val volumeSign = if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1
                    method = (ReflectionRegistry.resolveClass(classIndex, nameIndex, (volumeSign + 28787).toChar())
                            as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[2129394492] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Builds the name of the character mapping method and stores it in out[0].
    private fun decodeMethodName(first: Byte, second: Int, third: Short, out: Array<Any?>) {
        // With first, second and third all 0, as decrypt passes them, position is 4, length is 1
        // and value is 122, so the loop stores one byte and returns before methodNameBytes is
        // read.
        var position = 4 - first * 2
        val length = 1 - third * 4
        var value = second * 2 + 122
        val bytes = methodNameBytes
        val decoded = ByteArray(length)
        var index = 0
        // Taken only if initTables has not run; then the starting value drops by length and table
        // reads start one entry later.
        if (bytes == null) {
            value += -length
            position++
        }
        while (true) {
            val next = index + 1
            // Each output byte is the running value, and later bytes subtract successive table
            // entries: with value 122 and entries 1 and 2, the bytes are 122, 121, 119.
            decoded[index] = value.toByte()
            if (next == length) {
                // Bytes are read as unsigned 0..255 and turned into chars one to one, so no
                // charset is involved.
                out[0] = String(CharArray(length) { (decoded[it].toInt() and 0xFF).toChar() })
                return
            }
            value += -bytes!![position]
            position++
            index = next
        }
    }
}
