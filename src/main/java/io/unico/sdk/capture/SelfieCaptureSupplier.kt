/*
 * Builds a SelfieCaptureComponent on each invoke by fetching CaptureSettings, CaptureSession,
 * CaptureEnvironment and CaptureRenderer from ServiceLocator and passing them to its constructor.
 * When a lookup returns null, that block builds a message with decodeString and throws
 * CaptureException prefixed by the class's simple name. decodeString shifts each character and
 * passes it through a Method that ClassResolver finds and that is stored in
 * ClassResolver.methodCache. It then rotates and may reverse the buffer. decodeName supplies that
 * Method's name from the byte table set in initTables. The counters below are mutable state shared
 * by every call.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/**
 * As a Kotlin object implementing () -> SelfieCaptureComponent, this single instance can be passed
 * wherever a component factory is expected, and its init block runs once, on first access.
 */
internal object SelfieCaptureSupplier : () -> SelfieCaptureComponent {

    /**
     * Delta table read by decodeName; initTables sets it before anything else runs.
     */
    private var encodedBytes: ByteArray? = null

    private var mask: Int = 0

    /**
     * Passed as the second int argument to the per-character reflective call in decodeString.
     */
    private var seed: Int = 0

    /**
     * counterA and counterB are reassigned modulo 128 throughout decodeString, so they stay within
     * 0..127.
     */
    private var counterA: Int = 0

    private var counterB: Int = 0

    private var lastIndex: Int = 0

    private var step: Int = 0

    /**
     * initTables must run before decodeName can read encodedBytes. With step set to 1 here,
     * lastIndex becomes (1 + 121) % 128 = 122.
     */
    init {
        initTables()
        counterA = 0
        counterB = 1
        lastIndex = 0
        step = 1
        seedInit()
        val i = step + 121
        lastIndex = i % 128
        i % 2
    }

    private fun seedInit() {
        seed = -1693363990
    }

    private fun initTables() {
        encodedBytes = byteArrayOf()
        mask = 255
    }

    // Decodes an obfuscated string and stores the result in values[0].
    private fun decodeString(offset: Int, encoded: String?, reverse: Boolean, rotation: Int, length: Int, values: Array<Any?>) {
        // Output goes to values[0]. The shifted character, then the reflective result, is written
        // at each position before rotation and reversal.
        val chars: CharArray? = encoded?.toCharArray()
        val state = DecoderState()
        var s = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val i2 = counterA + 83
            counterB = i2 % 128
            i2 % 2
            // chars is non-null-asserted on every pass, so a null encoded throws
            // NullPointerException once length is positive.
            state.current = chars!![state.index]
            // Adds offset to the raw code; for example, offset 138 and code 10 give 148.
            val character = (offset + state.current.code).toChar()
            s[state.index] = character
            val key = seed
            val methodCache = ClassResolver.methodCache
            val decoded: Char
            try {
                // Looked up by integer key, so the class and name resolution below runs only on
                // the first call and later calls reuse the cached Method.
                var method = methodCache.get(1734737886)
                if (method == null) {
                    val klass = ClassResolver.resolve(1359 - View.resolveSizeAndState(0, 0, 0),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 51,
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero, zero.toInt(), zero, nameOut)
                    method = klass.getMethod(nameOut[0] as String, Int::class.java, Int::class.java)
                    methodCache.put(1734737886, method)
                }
                // Invoked statically with a null receiver, taking the shifted code and seed; the
                // Char it returns replaces the shifted character.
                decoded = (method as Method).invoke(null, character.code, key) as Char
            } catch (e: Throwable) {
                // Rethrows the cause of a reflective failure, so callers see the underlying
                // exception rather than its wrapper.
                throw e.cause ?: e
            }
            s[state.index] = decoded
            try {
                // Nothing else in this loop changes state.index, so the loop ends only if this
                // call does.
                var method = methodCache.get(2129394492)
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    method = (ClassResolver.resolve((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 3225,
                        36 - (ViewConfiguration.getTapTimeout() shr 16),
                        (ExpandableListView.getPackedPositionGroup(0L) + 28787).toChar()) as Class<*>)
                        .getMethod("", Any::class.java, Any::class.java)
                    methodCache.put(2129394492, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by rotation: for length 5 and rotation 2, "abcde" becomes "cdeab". A
        // rotation above length makes arraycopy throw IndexOutOfBoundsException.
        if (rotation > 0) {
            state.shift = rotation
            val copy = CharArray(length)
            System.arraycopy(s, 0, copy, 0, length)
            System.arraycopy(copy, 0, s, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, s, 0, length - state.shift)
        }
        // Reversal runs after rotation, so the rotated buffer is the one that gets reversed.
        if (reverse) {
            val i2 = counterB + 85
            counterA = i2 % 128
            i2 % 2
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val i4 = counterA + 45
                counterB = i4 % 128
                i4 % 2
                reversed[state.index] = s[length - state.index - 1]
                try {
                    val methodCache = ClassResolver.methodCache
                    // Uses the same cache key as the forward loop, so a Method resolved there is
                    // reused; the index again moves only through this call.
                    var method = methodCache.get(2129394492)
                    if (method == null) {
                        val first = View.resolveSize(0, 0) + 3225
                        val second = View.combineMeasuredStates(0, 0) + 36
                        val minVolume = AudioTrack.getMinVolume()
                        method = (ClassResolver.resolve(first, second,
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 28787).toChar()) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        methodCache.put(2129394492, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            s = reversed
        }
        values[0] = String(s)
    }

    /**
     * With step fixed at 1, i2 is 76, which is even, so this branch returns the component.
     */
    override fun invoke(): SelfieCaptureComponent {
        val i = step + 37
        lastIndex = i % 128
        i % 2
        val component = createComponent()
        val i2 = step + 75
        lastIndex = i2 % 128
        if (i2 % 2 == 0) {
            return component
        }
        6 / 0
        return component
    }

    /**
     * Checks the four dependencies in a fixed order and throws on the first one missing, so later
     * lookups are skipped. Being public, it can also be called directly without touching
     * lastIndex.
     */
    fun createComponent(): SelfieCaptureComponent {
        // The message is the simple name followed by the interned decoded text; each of the four
        // fallbacks differs only in which class it names and how its arguments are computed.
        val settings = ServiceLocator.getOrNull(CaptureSettings::class) as CaptureSettings? ?: run {
            val name = CaptureSettings::class.simpleName
            val offset = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 138
            val rotation = TextUtils.getOffsetAfter("", 0) + 2
            val length = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 28
            val out = arrayOfNulls<Any>(1)
            decodeString(offset, "", true, rotation, length, out)
            throw CaptureException(name + (out[0] as String).intern())
        }
        val session = ServiceLocator.getOrNull(CaptureSession::class) as CaptureSession? ?: run {
            val name = CaptureSession::class.simpleName
            val offset = TextUtils.indexOf("", "", 0) + 138
            val rotation = 1 - MotionEvent.axisFromString("")
            val length = 28 - ((Process.getThreadPriority(0) + 20) shr 6)
            val out = arrayOfNulls<Any>(1)
            decodeString(offset, "", true, rotation, length, out)
            throw CaptureException(name + (out[0] as String).intern())
        }
        val environment = ServiceLocator.getOrNull(CaptureEnvironment::class) as CaptureEnvironment? ?: run {
            val name = CaptureEnvironment::class.simpleName
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val offset = 138 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1)
            val rotation = View.combineMeasuredStates(0, 0) + 2
            val length = TextUtils.indexOf("", "", 0, 0) + 28
            val out = arrayOfNulls<Any>(1)
            decodeString(offset, "", true, rotation, length, out)
            throw CaptureException(name + (out[0] as String).intern())
        }
        val renderer = ServiceLocator.getOrNull(CaptureRenderer::class) as CaptureRenderer? ?: run {
            val name = CaptureRenderer::class.simpleName
            val offset = ExpandableListView.getPackedPositionGroup(0L) + 138
            val rotation = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 2
            val length = TextUtils.getTrimmedLength("") + 28
            val out = arrayOfNulls<Any>(1)
            decodeString(offset, "", true, rotation, length, out)
            throw CaptureException(name + (out[0] as String).intern())
        }
        // Reached only when all four lookups returned non-null.
        return SelfieCaptureComponent(settings, session, environment, renderer)
    }

    // Builds a method name from the delta table.
    private fun decodeName(base: Byte, start: Int, size: Byte, out: Array<Any?>) {
        // Starting value is 122 - base * 4, length is 1 - size * 3, and reading starts at 4 -
        // start * 2. For example, size -1 gives length 4, so three deltas are added after the
        // first byte.
        val deltas = encodedBytes
        var position = 4 - start * 2
        val length = 1 - size * 3
        var value = 122 - base * 4
        val bytes = ByteArray(length)
        val last = length - 1
        var index: Int
        // Without a table, the starting value becomes the position plus last instead.
        if (deltas == null) {
            val previous = position
            position++
            value = previous + last
            index = 0
        } else {
            index = 0
        }
        while (true) {
            // Each byte is the running sum truncated to 8 bits.
            bytes[index] = value.toByte()
            if (index == last) {
                // The java.lang.String(byte[], hibyte) constructor with hibyte 0 turns each byte
                // into a char with a zero high byte.
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            index++
            val delta = deltas!![position]
            position++
            value += delta
        }
    }
}
