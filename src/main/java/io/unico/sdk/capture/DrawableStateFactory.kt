/*
 * Supplies DrawableState as a Function0: invoke delegates to createDrawableState, which asks
 * DependencyResolver for a registered DrawableStateSource and wraps it in DrawableStateImpl. When
 * no source is registered, it builds an error message from the source type's simple name plus text
 * from decodeString and throws CaptureException. decodeString rebuilds characters from the hints
 * table through methods loaded by ReflectionLoader. Each Method is cached in
 * ReflectionLoader.methodCache under an integer key, and some method names come from decodeBytes
 * over encodedBytes. init must fill encodedBytes and hints and reset the shared tick/state
 * counters before any of this runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import java.nio.charset.Charset

internal object DrawableStateFactory : Function0<DrawableState> {

    /**
     * tickA and tickB are step counters kept in 0..127 by their (x + k) % 128 updates; the
     * rotation step in decodeString picks its branch from the parity of tickB + 97.
     */
    @JvmStatic
    private var tickB: Int = 0
    @JvmStatic
    private var stateB: Int = 0
    @JvmStatic
    private var encodedBytes: ByteArray? = null
    @JvmStatic
    private var tickA: Int = 0
    @JvmStatic
    private var stateA: Int = 0
    const private val mask = 190
    @JvmStatic
    private var hints: CharArray? = null

    // Builds a string from the character table; single steps go through reflectively loaded helpers
    private fun decodeString(s: String?, z: Boolean, any: IntArray, out: Array<Any?>) {
        // ISO-8859-1 turns each char into exactly one byte, giving one flag per position; a null s
        // yields null flags and skips the whole flag-driven pass.
        val flags: ByteArray? = s?.toByteArray(charset("ISO-8859-1"))
        val cursor = DecodeCursor()
        // any must hold at least four entries: offset into the table, count of chars, amount
        // subtracted from each char, and rotation distance.
        val offset = any[0]
        val length = any[1]
        val shift = any[2]
        val rotation = any[3]
        var table = hints
        // The mapped copy replaces only the local table; hints itself is left unchanged, so the
        // mapping is redone on every call.
        if (table != null) {
            tickA = (tickB + 81) % 128
            val size = table.size
            val decoded = CharArray(size)
            var index = 0
            while (index < size) {
                val c = table[index]
                try {
                    val args = arrayOf<Any?>(c.code)
                    // The Method is resolved once per cache key and then reused, so the class
                    // loading and name derivation below run only on a cache miss.
                    var method = ReflectionLoader.methodCache.get(982032542)
                    if (method == null) {
                        val cls = ReflectionLoader.loadClass(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 1213,
                            76 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            (MotionEvent.axisFromString("") + 1).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        // With s = 0, decodeBytes builds a one-byte name and returns before
                        // reading encodedBytes.
                        decodeBytes(zero, zero.toShort(), (zero + 2).toByte(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.java)
                        ReflectionLoader.methodCache.put(982032542, method)
                    }
                    decoded[index] = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions from the target in InvocationTargetException;
                    // rethrowing the cause lets the caller see the original exception.
                    throw e.cause ?: e
                }
                index++
                tickA = (tickB + 59) % 128
            }
            table = decoded
        }
        var chars = CharArray(length)
        // offset + length must lie inside the table, or arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(table, offset, chars, 0, length)
        if (flags != null) {
            val transformed = CharArray(length)
            cursor.index = 0
            var previous = '\u0000'
            while (true) {
                // index is re-read from cursor on each pass, and only the reflective call at the
                // end of the body moves it, so that call must run on every iteration or the loop
                // never ends.
                val index = cursor.index
                if (index >= length) {
                    chars = transformed
                    break
                }
                // A flag byte of 1 selects one two-argument method, and any other value selects
                // the other; both receive the current char and the previous output char.
                if (flags[index].toInt() == 1) {
                    val current = chars[index]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        var method = ReflectionLoader.methodCache.get(-1736198367)
                        if (method == null) {
                            val cls = ReflectionLoader.loadClass(
                                2946 - KeyEvent.normalizeMetaState(0),
                                View.MeasureSpec.getSize(0) + 38,
                                TextUtils.indexOf("", "", 0).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(zero, zero.toShort(), (zero + 1).toByte(), nameOut)
                            val name = nameOut[0] as String
                            method = cls.getMethod(name, Int::class.java, Int::class.java)
                            ReflectionLoader.methodCache.put(-1736198367, method)
                        }
                        transformed[index] = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val current = chars[index]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        var method = ReflectionLoader.methodCache.get(214171600)
                        if (method == null) {
                            val classId = 58 - Color.red(0)
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val cls = ReflectionLoader.loadClass(
                                classId,
                                (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 46,
                                (12587 - TextUtils.getCapsMode("", 0, 0)).toChar()
                            ) as Class<*>
                            method = cls.getMethod("", Int::class.java, Int::class.java)
                            ReflectionLoader.methodCache.put(214171600, method)
                        }
                        transformed[index] = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                previous = transformed[cursor.index]
                // Advances the cursor
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method = ReflectionLoader.methodCache.get(-1749183908)
                    if (method == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val cls = ReflectionLoader.loadClass(
                            (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 2204,
                            TextUtils.indexOf("", "") + 28,
                            (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(zero, zero.toShort(), zero, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionLoader.methodCache.put(-1749183908, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (rotation > 0) {
            val counter = tickB + 97
            tickA = counter % 128
            if (counter % 2 != 0) {
                val rotated = CharArray(length)
                System.arraycopy(chars, 1, rotated, 1, length)
                System.arraycopy(rotated, 0, chars, length * rotation, rotation)
                System.arraycopy(rotated, rotation, chars, 1, length shr rotation)
            } else {
                val rotated = CharArray(length)
                System.arraycopy(chars, 0, rotated, 0, length)
                // Even branch rotates left by rotation, e.g. length 5, rotation 2: "abcde" becomes
                // "cdeab"; rotation must not exceed length.
                val split = length - rotation
                System.arraycopy(rotated, 0, chars, split, rotation)
                System.arraycopy(rotated, rotation, chars, 0, split)
            }
        }
        // Reversal runs after rotation, so "cdeab" would become "baedc".
        if (z) {
            val reversed = CharArray(length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                if (index >= length) {
                    break
                }
                tickB = (tickA + 33) % 128
                reversed[index] = chars[length - index - 1]
                cursor.index = index + 1
            }
            chars = reversed
        }
        // Each char code is lowered by any[2], e.g. with a shift of 3, 'd' (100) becomes 'a' (97);
        // codes below the shift wrap through toChar.
        if (shift > 0) {
            tickA = (tickB + 17) % 128
            var index = 0
            while (true) {
                cursor.index = index
                index = cursor.index
                if (index >= length) {
                    break
                }
                chars[index] = (chars[index].code - any[2]).toChar()
                index++
            }
        }
        // The result is passed back through out[0] because the function returns Unit.
        out[0] = String(chars)
    }

    /**
     * Runs after every property initializer above it, so the values set here are not overwritten
     * by those initializers.
     */
    init {
        initEncodedBytes()
        tickA = 0
        tickB = 1
        stateA = 0
        stateB = 1
        initHints()
        // With stateB just set to 1, counter is 68, which is even, so the branch below is not
        // taken.
        val counter = stateB + 67
        stateA = counter % 128
        if (counter % 2 != 0) {
            32 / 0
        }
    }

    /**
     * With an empty table, decodeBytes can only produce names of size 1, since any longer name
     * reads encodedBytes[source].
     */
    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
    }

    // Derives a method name from the byte table
    private fun decodeBytes(b: Byte, s: Short, b2: Byte, os: Array<Any?>) {
        // s = 0 gives size 1 and s = 1 gives size 5; b sets where table reads begin, and b2 sets
        // the first byte's value.
        val size = s * 4 + 1
        var source = 3 - b * 2
        var value = b2 + 65
        val bs = encodedBytes
        val result = ByteArray(size)
        var index = -1
        val last = size - 1
        // A null table shifts the start value by last; index is already -1, so the reassignment
        // changes nothing.
        if (bs == null) {
            index = -1
            value = last + value
        }
        while (true) {
            // index and source are both pre-incremented, so the first write lands at 0 and the
            // first table read, if any, is encodedBytes[4 - 2 * b].
            index++
            source++
            result[index] = value.toByte()
            if (index == last) {
                // ISO-8859-1 maps each byte to one char, so the string length equals size.
                os[0] = String(result, Charset.forName("ISO-8859-1"))
                return
            }
            // Each byte is the previous value plus the next table entry, truncated by toByte on
            // the following write.
            value = bs!![source] + value
        }
    }

    /**
     * An empty hints array makes the mapping loop in decodeString run zero times.
     */
    private fun initHints() {
        hints = CharArray(0)
    }

    fun createDrawableState() : DrawableState {
        // A registered source short-circuits all message building; only the missing case reaches
        // decodeString.
        val o = DependencyResolver.resolveOrNull(DrawableStateSource::class)
        if (o != null) {
            return DrawableStateImpl(o as DrawableStateSource)
        }
        // simpleName may be null, and nullable string concatenation then writes the text "null" as
        // the prefix.
        val str: String? = DrawableStateSource::class.simpleName
        val any = IntArray(0)
        val os = arrayOfNulls<Any>(1)
        decodeString("", false, any, os)
        val str2 = os[0] as String
        throw CaptureException(str + str2.intern())
    }

    override fun invoke(): DrawableState {
        // These counter updates do not influence the returned DrawableState.
        stateA = (stateB + 91) % 128
        val drawableState = createDrawableState()
        stateA = (stateB + 105) % 128
        return drawableState
    }
}
