/*
 * Supplies the CaptureComponent registered with ServiceLocator as a zero-argument function, which
 * CaptureDependencies hands to lazy. invoke delegates to lookup, which returns the registered
 * component or throws a CaptureException whose message is the component's simple name followed by
 * text from decodeString. The singleton keeps small counters that each call steps by a constant
 * modulo 128, and their parity picks between branches, so the branch taken depends on earlier
 * calls. decodeString maps a character table through reflected helpers cached in ReflectionCache
 * and reads its source back to front.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extending Lambda with arity 0 and implementing () -> CaptureComponent lets this object be passed
 * wherever a function type is expected, as in lazy(OverlayLookup).
 */
internal object OverlayLookup : Lambda<CaptureComponent>(0), () -> CaptureComponent {

    /**
     * cipherBytes holds the differences read by decodeBytes, and its first byte seeds the names of
     * the reflected helpers.
     */
    private var cipherBytes: ByteArray? = null
    private var keySeed: Int = 0
    private var dispatchFlag: Boolean = false
    /**
     * seedValue goes to a reflected helper whose result becomes the shift subtracted from every
     * decoded char.
     */
    private var seedValue: Int = 0
    private var reverseFlag: Boolean = false
    private var charTable: CharArray? = null
    /**
     * Every update to these four counters adds a constant and takes % 128, so they stay in 0..127;
     * their parity chooses branches in init, decodeString, invoke and lookup.
     */
    private var opIndexA: Int = 0
    private var opIndexB: Int = 0
    private var flowA: Int = 0
    private var flowB: Int = 0

    /**
     * initTables runs first, then the counters are reset, then initKeys sets the decode flags.
     * With flowB just set to 1, step is 74, so flowA becomes 74 and the even value skips the
     * throw.
     */
    init {
        initTables()
        opIndexA = 0
        opIndexB = 1
        flowA = 0
        flowB = 1
        initKeys()
        val step = flowB + 73
        flowA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string into out[0]; the reflective helpers are resolved once and cached.
    private fun decodeString(codes: IntArray?, chars: String?, offset: Int, packed: String?, out: Array<Any?>) {
        // When packed is given, its bytes feed the reverseFlag mode; charSource feeds the last
        // mode and stays null when chars is null.
        val bytes = packed?.toByteArray(charset(""))
        val charSource: CharArray?
        if (chars != null) {
            val step = opIndexA + 69
            opIndexB = step % 128
            if (step % 2 == 0) {
                chars.toCharArray()
                throw NullPointerException()
            }
            charSource = chars.toCharArray()
        } else {
            charSource = null
        }
        val state = DecodeState()
        // When charTable is set, a copy is built with each entry passed through a reflected
        // Int-to-Char helper, and the copy replaces the table for this call only; charTable itself
        // is not changed. The start index depends on the parity of step.
        var table = charTable
        if (table != null) {
            val step = opIndexA + 45
            opIndexB = step % 128
            val length = table.size
            val mapped = CharArray(length)
            var k = if (step % 2 != 0) 0 else 1
            while (k < length) {
                val c = table[k]
                val mappedChar: Char
                try {
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache.get(-813560874)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2233,
                            TextUtils.lastIndexOf("", '0', 0) + 29,
                            (ImageFormat.getBitsPerPixel(0) + 1).toChar()
                        ) as Class<*>
                        // The helper name is derived from cipherBytes[0] minus one.
                        val key = (cipherBytes!![0] - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(key.toShort(), key.toInt(), key, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-813560874, method)
                    }
                    mappedChar = (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                mapped[k] = mappedChar
                k++
            }
            table = mapped
        }
        val seed = seedValue
        val shift: Int
        try {
            val cache = ReflectionCache.methodCache
            var method: Any? = cache.get(45616011)
            if (method == null) {
                val cls = ReflectionCache.loadClass(
                    1477 - (ViewConfiguration.getScrollBarSize() shr 8),
                    34 - View.MeasureSpec.getSize(0),
                    (63797 - Color.green(0)).toChar()
                ) as Class<*>
                val key = cipherBytes!![0]
                val key2 = (key - 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeBytes(key.toShort(), key2.toInt(), key2, name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                cache.put(45616011, method)
            }
            // The shift computed here from seedValue is subtracted from each table char in every
            // mode below.
            shift = (method as Method).invoke(null, seed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Three modes, tried in this order: reverseFlag reads packed bytes, a false dispatchFlag
        // reads codes, otherwise chars are read. Each writes result[i] from the source element at
        // length - 1 - i, with that element plus or minus offset used as a table index; for a
        // source of length 3, result[0] comes from element 2 and result[2] from element 0.
        if (reverseFlag) {
            val step = opIndexB + 93
            opIndexA = step % 128
            val parity = step % 2
            // bytes!! means this mode needs a non-null packed argument.
            state.length = bytes!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    out[0] = String(result)
                    return
                }
                length--
                result[index] = (table!![bytes[length - index] + offset].code - shift).toChar()
                // The loop body never increments state.index; this reflected step, called with the
                // state twice, has to advance it or the loop does not end.
                try {
                    val cache = ReflectionCache.methodCache
                    var method: Any? = cache.get(1223217429)
                    if (method == null) {
                        val pidPart = (Process.myPid() shr 22) + 2261
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            pidPart,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 39,
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        ) as Class<*>
                        val key = (cipherBytes!![0] + 1).toByte()
                        val key2 = (key - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(key.toShort(), key2.toInt(), key2, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(1223217429, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // This mode advances with the local counter k, copying it into state.index each pass, so
        // it needs no reflected step.
        if (!dispatchFlag) {
            state.length = codes!!.size
            val result = CharArray(state.length)
            var k = 0
            while (true) {
                state.index = k
                k = state.index
                var length = state.length
                if (k >= length) {
                    break
                }
                length--
                result[k] = (table!![codes[length - k] - offset].code - shift).toChar()
                k++
            }
            out[0] = String(result)
            return
        }
        // Both parity branches size the result from charSource in the same way.
        val step = opIndexB + 23
        opIndexA = step % 128
        val result: CharArray
        if (step % 2 != 0) {
            state.length = charSource!!.size
            result = CharArray(state.length)
        } else {
            state.length = charSource!!.size
            result = CharArray(state.length)
        }
        state.index = 0
        while (true) {
            val index = state.index
            var length = state.length
            if (index >= length) {
                out[0] = String(result)
                return
            }
            length--
            result[index] = (table!![charSource[length - index].code - offset].code - shift).toChar()
            // Same reflected step and cache key as the packed-bytes mode; it moves state.index
            // forward.
            try {
                val cache = ReflectionCache.methodCache
                var method: Any? = cache.get(1223217429)
                if (method == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val cls = ReflectionCache.loadClass(
                        (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 2260,
                        39 - TextUtils.indexOf("", "", 0, 0),
                        Color.blue(0).toChar()
                    ) as Class<*>
                    val key = (cipherBytes!![0] + 1).toByte()
                    val key2 = (key - 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(key.toShort(), key2.toInt(), key2, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(1223217429, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * With reverseFlag true, decodeString takes the packed-bytes mode first; charTable starts with
     * no entries for the mapping pass, and seedValue is the input to the shift helper.
     */
    private fun initKeys() {
        dispatchFlag = true
        reverseFlag = true
        charTable = charArrayOf()
        seedValue = 1717532475
    }

    /**
     * lazy calls this on first access. On the first call after init, flowA is 74, so step is 157
     * and flowB 29; the odd step takes the else branch, lookup sets flowB to 77, and flowA ends at
     * 34 from 77 + 85 = 162.
     */
    override fun invoke(): CaptureComponent {
        val step = flowA + 83
        flowB = step % 128
        val component: CaptureComponent
        if (step % 2 == 0) {
            component = lookup()
            val quotient = 18 / 0
        } else {
            component = lookup()
        }
        val next = flowB + 85
        flowA = next % 128
        val parity = next % 2
        return component
    }

    /**
     * On an odd step, which the first call takes (74 + 51 = 125), a registered component is
     * returned and a missing one raises CaptureException.
     */
    fun lookup(): CaptureComponent {
        val step = flowA + 51
        flowB = step % 128
        if (step % 2 != 0) {
            val found = ServiceLocator.get(CaptureComponent::class)
            if (found != null) {
                val next = flowA + 3
                flowB = next % 128
                val parity = next % 2
                if (found != null) {
                    return found as CaptureComponent
                }
                val out = arrayOfNulls<Any>(1)
                decodeString(null, null, TextUtils.indexOf("", "") + 127, "", out)
                throw NullPointerException((out[0] as String).intern())
            }
            // The message is the component's simple name followed by text decoded with offset 127,
            // since View.MeasureSpec.getMode(0) is 0.
            val className = CaptureComponent::class.simpleName
            val out = arrayOfNulls<Any>(1)
            decodeString(null, null, 127 - View.MeasureSpec.getMode(0), "", out)
            throw CaptureException(className + (out[0] as String).intern())
        }
        ServiceLocator.get(CaptureComponent::class)
        throw NullPointerException()
    }

    /**
     * Builds size = 1 - 4 * count bytes as a running sum: the first is base * 2 + 114 and each
     * later one adds cipherBytes[position] to the previous, starting at position 4 - 4 * start.
     * For count 0 the size is 1 and the loop returns after the first byte without reading
     * cipherBytes; bytes become chars through ISO-8859-1.
     */
    private fun decodeBytes(base: Short, count: Int, start: Byte, out: Array<Any?>) {
        var value = base * 2 + 114
        val size = 1 - count * 4
        val source = cipherBytes
        var position = 4 - start * 4
        val result = ByteArray(size)
        val last = size - 1
        var k: Int
        if (source == null) {
            value += last
            k = 0
            position++
        } else {
            k = 0
        }
        while (true) {
            result[k] = value.toByte()
            if (k == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            k++
            value = source!![position] + value
            position++
        }
    }

    /**
     * init calls this before resetting the counters and before initKeys.
     */
    private fun initTables() {
        cipherBytes = byteArrayOf()
        keySeed = 100
    }
}
