/*
 * Supplies the NestedFling binding. invoke calls createNestedFling, which wraps the registered
 * UserService or throws CaptureException with a suffix from decodeString. decodeString maps each
 * charTable entry through one cached reflective method and derives delta from decodeKey through
 * another. It then reads one input in reverse order, payload bytes, text chars or int codes as the
 * two flags choose, producing table[input ± offset] minus delta per character. decodeBytes builds
 * the method names, and all Methods are cached in DecoderRuntime.methodCache.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object NestedFlingFactory : Function0<NestedFling> {
    private var encodedBytes: ByteArray? = null
    private var seedB: Int = 0
    /**
     * Both flags are set to true only in init, so decodeString always takes the payload-bytes
     * branch and returns from it. That is why createNestedFling can pass null codes and text.
     */
    private var decodeFromChars: Boolean = false
    private var charTable: CharArray? = null
    private var decodeFromBytes: Boolean = false
    private var decodeKey: Int = 0
    private var decodeCounterA: Int = 0
    private var decodeCounterB: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0

    init {
        this.encodedBytes = byteArrayOf()
        this.seedB = 65
        this.decodeCounterA = 0
        this.decodeCounterB = 1
        this.stateA = 0
        this.stateB = 1
        this.decodeFromChars = true
        this.decodeFromBytes = true
        this.charTable = charArrayOf()
        // Turned into delta by a reflected one-int method on each decodeString call.
        this.decodeKey = 1717532172
        // (0 + 75) % 128 gives stateB 75, which invoke reads and never changes.
        this.stateB = (stateA + 75) % 128
    }

    // Decodes an obfuscated string into out[0] through the character table.
    private fun decodeString(codes: IntArray?, text: String?, offset: Int, payload: String?, out: Array<Any?>) {
        // ISO-8859-1 gives one byte per character for codes 0 to 255, but the bytes are signed
        // when used as indices below.
        val bytes = payload?.toByteArray(Charsets.ISO_8859_1)
        val chars = text?.toCharArray()
        val state = TableDecodeState()
        var table = charTable
        if (table != null) {
            val counter = decodeCounterA + 121
            decodeCounterB = counter % 128
            val length = table.size
            val decodedTable = CharArray(length)
            // On the first call decodeCounterA is 0, so 121 is odd and mapping starts at entry 0.
            var position = if (counter % 2 == 0) 1 else 0
            while (position < length) {
                val entry = table[position]
                val decoded = try {
                    val cache = DecoderRuntime.methodCache
                    var method = cache[-813560874]
                    if (method == null) {
                        val owner = DecoderRuntime.loadClass(
                            2233 - KeyEvent.getDeadChar(0, 0),
                            KeyEvent.normalizeMetaState(0) + 28,
                            (-1 - android.os.Process.getGidForName("")).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 2, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[-813560874] = method
                    }
                    (method as Method).invoke(null, entry.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decodedTable[position] = decoded
                position++
            }
            table = decodedTable
        }
        val key = decodeKey
        val delta = try {
            val cache = DecoderRuntime.methodCache
            var method = cache[45616011]
            if (method == null) {
                val owner = DecoderRuntime.loadClass(
                    1477 - KeyEvent.keyCodeFromString(""),
                    SystemClock.currentThreadTimeMillis().compareTo(-1L) + 33,
                    ((KeyEvent.getMaxKeyCode() shr 16) + 63797).toChar()
                ) as Class<*>
                val nameOut = arrayOfNulls<Any>(1)
                decodeBytes(0, 0, 1, nameOut)
                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                cache[45616011] = method
            }
            (method as Method).invoke(null, key) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        if (decodeFromBytes) {
            val counter = decodeCounterA + 67
            decodeCounterB = counter % 128
            // A null payload throws NullPointerException here.
            state.length = bytes!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var last = state.length
                if (index >= last) {
                    out[0] = String(result)
                    return
                }
                // Index i reads bytes[length - 1 - i], so the payload is consumed back to front. A
                // signed byte is widened before offset is added; for example, -2 with offset 127
                // selects table index 125.
                last--
                result[index] = (table!![bytes[last - index] + offset].code - delta).toChar()
                // state.index is not incremented in this loop, so this reflected call on state
                // must advance it for the loop to reach its return.
                try {
                    val cache = DecoderRuntime.methodCache
                    var method = cache[1223217429]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = DecoderRuntime.loadClass(
                            2261 - (android.os.Process.myPid() shr 22),
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 38,
                            (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[1223217429] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        if (decodeFromChars) {
            val counter = decodeCounterA + 125
            decodeCounterB = counter % 128
            state.length = chars!!.size
            val result = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var last = state.length
                if (index >= last) {
                    out[0] = String(result)
                    return
                }
                last--
                result[index] = (table!![chars[last - index].code - offset].code - delta).toChar()
                try {
                    val cache = DecoderRuntime.methodCache
                    var method = cache[1223217429]
                    if (method == null) {
                        val owner = DecoderRuntime.loadClass(
                            2261 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            38 - ExpandableListView.getPackedPositionChild(0L),
                            (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[1223217429] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Here index is advanced locally and copied into state.index each turn. A null codes array
        // throws at codes!!.
        var index = 0
        state.length = codes!!.size
        val result = CharArray(state.length)
        while (true) {
            state.index = index
            index = state.index
            var last = state.length
            if (index >= last) {
                out[0] = String(result)
                return
            }
            last--
            result[index] = (table!![codes[last - index] - offset].code - delta).toChar()
            index++
        }
    }

    // Builds a reflective method name from the encoded bytes into out[0].
    private fun decodeBytes(stride: Byte, count: Int, seed: Int, out: Array<Any?>) {
        // Each following byte adds encodedBytes[idx] to the previous code. With count 0 the result
        // is one byte. Seeds 0, 1 and 2 start two apart, so the three lookups get different names.
        var code = 118 - seed * 2
        val encoded = encodedBytes
        var idx = 4 - stride * 4
        val length = 1 - count * 3
        val res = ByteArray(length)
        var position = 0
        if (encoded == null) {
            code = idx + code
            idx++
        }
        while (true) {
            res[position] = code.toByte()
            // The position is incremented before the length check, so exactly length bytes are
            // written.
            if (++position == length) {
                out[0] = String(res, Charsets.ISO_8859_1)
                return
            }
            val next = encoded!![idx]
            idx++
            code += next
        }
    }

    fun createNestedFling(): NestedFling {
        val service = ServiceRegistry.resolve(UserService::class)
        if (service != null) {
            return NestedFling(service as UserService)
        }
        val name = UserService::class.java.name
        val maxVolume = AudioTrack.getMaxVolume()
        // A positive maximum volume gives offset 127, and 0.0 gives 126.
        val offset = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 126
        val out208 = arrayOfNulls<Any>(1)
        decodeString(null, null, offset, "", out208)
        throw CaptureException(name + (out208[0] as String).intern())
    }

    override fun invoke(): NestedFling {
        // stateB stays 75, so this is always 150, which is even, and every call takes the else
        // branch.
        val counter = stateB + 75
        stateA = counter % 128
        val fling: NestedFling
        if (counter % 2 != 0) {
            fling = createNestedFling()
            // guard branch that always fails
            throw ArithmeticException("/ by zero")
        } else {
            fling = createNestedFling()
        }
        return fling
    }
}
