/*
 * Supplies the CaptureListener that the lazy delegate in CaptureInitializer needs. resolve returns
 * the instance registered in ServiceLocator, or else throws CaptureException whose message joins
 * the listener's qualified name with text decoded at runtime. Decoding runs CipherState.decode and
 * then transforms each character through static methods found by reflection, caching each Method
 * in ReflectionCache.methods under a fixed key. buildName assembles method names from running sums
 * over data.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.CaptureException

import java.lang.reflect.Method

/**
 * Being a zero-argument function lets this object be passed straight to lazy as the initializer.
 */
internal object ListenerFactory : () -> CaptureListener {
    private val data: ByteArray? = byteArrayOf()
    private val offset: Int = 24
    private var cursor = 0
    private var slotA = 1
    private var slotB = 0
    private var slotC = 1
    /**
     * XORed with a constant before CipherState.decode, and passed unchanged as the third argument
     * of each per-character reflective call.
     */
    private var nextCursor: Long = -8597500698256518463L

    init {
        val check = slotC + 79
        slotB = check % 128
        if (check % 2 != 0) {
            64 / 0
        }
    }

    // Monta o nome do método a partir de `data`; o resultado vai em result[0].
    private fun buildName(length: Short, value: Byte, index: Byte, result: Array<Any?>) {
        // With length 0, value 0 and index 0, size is 1, position starts at 4 and current at 106,
        // so the loop stores one byte and returns.
        val size = length * 3 + 1
        var position = index * 3 + 4
        var current = value * 3 + 106
        val source = data
        val bytes = ByteArray(size)
        val last = size - 1
        var i = 0
        if (source == null) {
            val start = position
            position++
            current = last + start
        }
        // Each pass stores the low byte of current; later bytes are running sums of source bytes
        // read from position onward.
        while (true) {
            bytes[i] = current.toByte()
            if (i == last) {
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            i++
            val step = source!![position]
            position++
            current += step
        }
    }

    // Decifra uma string embutida; o resultado vai em result[0].
    private fun decryptString(encoded: String?, seed: Int, result: Array<Any?>) {
        slotA = (cursor + 117) % 128
        val chars = encoded?.toCharArray()
        val state = CipherState()
        // The first four decoded chars act as a key: every char from index 4 is XORed with
        // decoded[index % 4] before the reflective transform.
        val decoded = CipherState.decode(nextCursor xor 0x6816e5e238159b44L, chars, seed)
        state.index = 4
        while (state.index < decoded.size) {
            val index = state.index
            state.position = index - 4
            val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
            val position = (index - 4).toLong()
            val key = nextCursor
            val cache = ReflectionCache.methods
            val decodedChar = try {
                // Looked up once and cached under a fixed key, so later characters and later calls
                // reuse the same Method.
                var method = cache[1615051288]
                if (method == null) {
                    val owner = ReflectionCache.findClass(
                        479 - ExpandableListView.getPackedPositionGroup(0L),
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 53,
                        ((ViewConfiguration.getWindowTouchSlop() shr 8) + 23105).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    buildName(0, 0, 0, name)
                    val longType = Long::class.javaPrimitiveType
                    // The target must be a public static method taking three primitive longs,
                    // since it is invoked with a null receiver.
                    method = owner.getMethod(name[0] as String, longType, longType, longType)
                    cache[1615051288] = method
                }
                (method as Method).invoke(null, mixed, position, key) as Char
            } catch (e: Throwable) {
                // Reflection wraps what the target threw; rethrowing the cause surfaces the
                // original exception, or the wrapper when no cause exists.
                throw e.cause ?: e
            }
            decoded[index] = decodedChar
            try {
                var method = cache[1760779253]
                if (method == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    method = (ReflectionCache.findClass(
                        152 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 42,
                        (59471 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[1760779253] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            slotA = (cursor + 25) % 128
        }
        // Drops the four key chars, so exactly four decoded chars give an empty string.
        result[0] = String(decoded, 4, decoded.size - 4)
    }

    fun resolve(): CaptureListener {
        slotC = (slotB + 37) % 128
        val found = ServiceLocator.getOrNull(CaptureListener::class)
        if (found != null) {
            slotB = (slotC + 51) % 128
            return found as CaptureListener
        }
        val name = CaptureListener::class.qualifiedName
        val message = arrayOfNulls<Any>(1)
        // TextUtils.indexOf finds no '0' in an empty string and returns -1, so the seed passed is
        // 1.
        decryptString("", -TextUtils.indexOf("", '0'), message)
        throw CaptureException(name + (message[0] as String).intern())
    }

    override fun invoke(): CaptureListener {
        slotC = (slotB + 81) % 128
        // lazy calls this only on first access to listener; resolve either returns a listener or
        // throws.
        val listener = resolve()
        val check = slotB + 21
        slotC = check % 128
        if (check % 2 != 0) {
            return listener
        }
        throw NullPointerException()
    }
}
