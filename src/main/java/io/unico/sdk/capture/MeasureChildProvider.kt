/*
 * Builds a CaptureRepositoryImpl from three data sources looked up in ServiceLocator. When any
 * lookup returns null, it throws a CaptureException made of the missing type's simple name and a
 * decoded suffix. decodeText works on its input two chars at a time, runs 16 rounds of reflected
 * arithmetic seeded by four state chars, then keeps the first outputLength chars. Reflected
 * methods are cached in MethodCache.methods under fixed keys, and their names come from
 * decodeBytes. invoke keeps stateCount even, which is what lets it return the result.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

@Suppress("UNCHECKED_CAST")
internal object MeasureChildProvider : () -> Any? {
    private var encodedBytes: ByteArray? = null
    private var keySeed = 0
    /**
     * Four 16-bit state values set in decodeSeedSetup; decodeState and roundState are xored with a
     * constant and narrowed to a char in each round, while the two Mix values go straight to the
     * reflected method.
     */
    private var decodeState = '\u0000'
    private var decodeStateMix = '\u0000'
    private var roundState = '\u0000'
    private var roundStateMix = '\u0000'
    /**
     * Counters kept in 0..127, because each update stores a sum modulo 128.
     */
    private var sequenceA = 0
    private var sequenceB = 0
    private var stateCount = 0
    private var cursorCount = 0

    init {
        // initEncoded and decodeSeedSetup must finish here, before decodeText or decodeBytes read
        // the fields they fill.
        initEncoded()
        sequenceA = 0
        sequenceB = 1
        stateCount = 0
        cursorCount = 1
        decodeSeedSetup()
        // stateCount is 0, so i is 103, which is odd, and the division by zero is skipped.
        val i = stateCount + 103
        cursorCount = i % 128
        if (i % 2 == 0) {
            val unused = 49 / 0
        }
    }

    private fun initEncoded() {
        encodedBytes = byteArrayOf()
        keySeed = 81
    }

    private fun decodeSeedSetup() {
        roundStateMix = '\u8edb'
        roundState = '\u3c69'
        decodeState = '\u82c0'
        decodeStateMix = '\ua306'
    }

    override fun invoke(): Any? {
        // stateCount starts even, and since 128 is even, i2 = (stateCount + 59) % 128 + 9 has the
        // parity of stateCount + 68, so i2 stays even and the result is returned; on the first
        // call cursorCount is 59, i2 is 68 and stateCount becomes 68.
        val i = stateCount + 59
        cursorCount = i % 128
        val result = provide()
        val i2 = cursorCount + 9
        stateCount = i2 % 128
        if (i2 % 2 == 0) {
            return result
        }
        throw NullPointerException()
    }

    fun provide(): CaptureRepository {
        // The lookups run in the order remote, local, settings; the first null ends the call with
        // an exception naming that type, so the later sources are not resolved.
        val remote = ServiceLocator.resolve(CaptureDataSource::class)
        if (remote != null) {
            val remoteSource = remote as CaptureDataSource
            val local = ServiceLocator.resolve(CaptureLocalDataSource::class)
            if (local != null) {
                val localSource = local as CaptureLocalDataSource
                val settings = ServiceLocator.resolve(CaptureSettingsDataSource::class)
                if (settings != null) {
                    val settingsSource = settings as CaptureSettingsDataSource
                    return CaptureRepositoryImpl(remoteSource, localSource, settingsSource)
                }
                val name = CaptureSettingsDataSource::class.simpleName
                // The length passed to decodeText sets how many decoded chars the message keeps,
                // and it must not exceed the length of the input text.
                val length = TextUtils.indexOf("", '0') + 29
                val output = arrayOfNulls<Any>(1)
                decodeText("", length, output)
                throw CaptureException(name + (output[0] as String).intern())
            }
            val name = CaptureLocalDataSource::class.simpleName
            val length = KeyEvent.getDeadChar(0, 0) + 28
            val output = arrayOfNulls<Any>(1)
            decodeText("", length, output)
            throw CaptureException(name + (output[0] as String).intern())
        }
        val name = CaptureDataSource::class.simpleName
        val length = TextUtils.lastIndexOf("", '0', 0, 0) + 29
        val output = arrayOfNulls<Any>(1)
        decodeText("", length, output)
        throw CaptureException(name + (output[0] as String).intern())
    }

    // decodifica o texto cifrado em pares de caracteres, com 16 rodadas por par
    private fun decodeText(text: String?, outputLength: Int, output: Array<Any?>) {
        // text must be non-null with an even length, because chars are read in pairs at position
        // and position + 1.
        val start = sequenceB + 23
        sequenceA = start % 128
        val chars = text?.toCharArray()
        val cursor = DecodeCursor()
        val message = CharArray(chars!!.size)
        cursor.position = 0
        val pair = CharArray(2)
        val next = sequenceA + 55
        sequenceB = next % 128
        while (true) {
            var position = cursor.position
            if (position >= chars.size) {
                // Keeps only the first outputLength decoded chars and drops the rest.
                output[0] = String(message, 0, outputLength)
                return
            }
            pair[0] = chars[position]
            position++
            pair[1] = chars[position]
            // key starts at 58224 and drops by 40503 each round, so round 1 uses 17721; it is
            // reset for every pair.
            var key = 58224
            var round = 0
            try {
                while (round < 16) {
                    val step = sequenceB + 125
                    sequenceA = step % 128
                    val high = pair[1]
                    val low = pair[0]
                    // Each round first replaces pair[1] using pair[0], then replaces pair[0] using
                    // the new pair[1], so the two halves must be updated in this order; the char
                    // conversion narrows the xor with the constant to 16 bits.
                    val mixed = (low.code + key) xor
                            ((low.code shl 4) + (decodeState.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val shifted = low.code ushr 5
                    val extra = decodeStateMix
                    // Looked up once and cached under this key; the second lookup in the round
                    // uses the same key, so after the first miss both calls reuse one method.
                    var method = MethodCache.methods[-307286167]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = MethodCache.loadClass(
                            3261 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                            Color.rgb(0, 0, 0) + 16777276,
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 59899).toChar()
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = type.getMethod("", intType, intType, intType, intType)
                        MethodCache.methods[-307286167] = method
                    }
                    val value = (method as Method).invoke(null, high.code, mixed, shifted, extra.code) as Char
                    pair[1] = value
                    val low2 = pair[0]
                    val mixed2 = (value.code + key) xor
                            ((value.code shl 4) + (roundState.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val shifted2 = value.code ushr 5
                    val extra2 = roundStateMix
                    var method2 = MethodCache.methods[-307286167]
                    if (method2 == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = MethodCache.loadClass(
                            3261 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                            60 - ExpandableListView.getPackedPositionGroup(0L),
                            (59899 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar()
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method2 = type.getMethod("", intType, intType, intType, intType)
                        MethodCache.methods[-307286167] = method2
                    }
                    pair[0] = (method2 as Method).invoke(null, low2.code, mixed2, shifted2, extra2.code) as Char
                    key -= 40503
                    round++
                }
            } catch (error: Throwable) {
                // Rethrows the cause to surface the exception the reflected target threw, rather
                // than its reflection wrapper.
                throw error.cause ?: error
            }
            val index = cursor.position
            // The decoded pair is stored at the cursor's current position, before the cursor
            // moves.
            message[index] = pair[0]
            message[index + 1] = pair[1]
            // The loop has no increment of its own, so moving cursor.position to the next pair
            // depends on this reflected call.
            try {
                var method = MethodCache.methods[-1228853181]
                if (method == null) {
                    val type = MethodCache.loadClass(
                        Drawable.resolveOpacity(0, 0) + 767,
                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 59,
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                    ) as Class<*>
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(b.toShort(), b1.toInt(), b1.toInt(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    MethodCache.methods[-1228853181] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
        }
    }

    // monta o nome de um método a partir da tabela encodedBytes
    private fun decodeBytes(mode: Short, length: Int, index: Int, output: Array<Any?>) {
        // Writes index * 3 + 1 bytes starting from 98 - length * 2; each later byte subtracts a
        // key byte, and because the key index is incremented before reading, the first byte read
        // is at mode + 5.
        val key = encodedBytes
        var keyIndex = mode + 4
        val size = index * 3 + 1
        var value = 98 - length * 2
        val result = ByteArray(size)
        var position = -1
        val end = size - 1
        // A null key replaces the starting value with end minus (mode + 4).
        if (key == null) {
            value = -keyIndex + end
            position = -1
        }
        while (true) {
            position++
            result[position] = value.toByte()
            if (position == end) {
                // ISO-8859-1 gives one char per byte, so the name has exactly size chars.
                output[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            keyIndex++
            value = -key!![keyIndex] + value
        }
    }
}
