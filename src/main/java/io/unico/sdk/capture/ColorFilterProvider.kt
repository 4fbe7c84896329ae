/*
 * Supplies a CaptureColorFilter when called as a function. A ColorFilterComponent found in
 * preferences is wrapped in ComponentColorFilter and returned. Otherwise invoke decodes a message
 * suffix with decryptString and throws CaptureException. decryptString turns each entry of
 * encodedChars into a Long through helper methods looked up by reflection, then narrows those
 * Longs to chars. Each helper is fetched once and kept in ReflectionCache.methods under a fixed
 * integer key, and decodeName builds the method names that getMethod needs.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object ColorFilterProvider : () -> CaptureColorFilter {

    /**
     * Passed unchanged as the third argument of every call to the reflected value decoder.
     */
    private val key: Long = 4876231123419179522L
    private val encodedChars: CharArray = charArrayOf()
    private val encodedBytes: ByteArray? = byteArrayOf()

    override fun invoke(): CaptureColorFilter {
        // A registered component wins, so the decoding below runs only when no
        // ColorFilterComponent is found.
        val component = preferences.find(ColorFilterComponent::class)
        if (component != null) {
            return ComponentColorFilter(component as ColorFilterComponent)
        }
        val name = ColorFilterComponent::class.simpleName
        // This parameter and the next two are computed at runtime from platform calls rather than
        // written as constants.
        val cipherKey = (ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L) - 1).toChar()
        val length = TextUtils.getTrimmedLength("") + 28
        val start = 116 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val result = arrayOfNulls<Any>(1)
        decryptString(cipherKey, length, start, result)
        // The message is the component class's simple name followed by the interned decoded text,
        // so this path never returns normally.
        throw CaptureException(name + (result[0] as String).intern())
    }

    // Decodes an obfuscated string through helper methods that are resolved by reflection and cached
    private fun decryptString(cipherKey: Char, length: Int, start: Int, result: Array<Any?>) {
        // state.index is the counter for both passes; it is reset to 0 before each pass and moved
        // forward only by the reflected advance method.
        val state = LongDecoderState()
        val values = LongArray(length)
        state.index = 0
        try {
            // The loop ends only when the advance call raises state.index to length, and each read
            // is encodedChars[start + index], so start + length must not exceed that array's size.
            while (state.index < length) {
                val index = state.index
                val encodedChar = encodedChars[start + index]
                val methods = ReflectionCache.methods

                // A null cache entry triggers loadClass, decodeName and getMethod once, and the
                // Method is stored under the same key for later iterations and later calls.
                var charToLong = methods[-227177655]
                if (charToLong == null) {
                    val type = ReflectionCache.loadClass(
                        944 - View.MeasureSpec.getSize(0),
                        59 - Gravity.getAbsoluteGravity(0, 0),
                        (48346 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    // The size argument here is 0, so decodeName builds a one-byte name (length =
                    // 1 - 0 * 3 = 1).
                    decodeName(0, 0, encodedBytes!!.size.toByte(), name)
                    charToLong = type.getMethod(name[0] as String, Integer.TYPE)
                    methods[-227177655] = charToLong
                }
                // Static call, hence the null receiver; the char's Int code is boxed and the Long
                // result is unboxed.
                val charValue = (charToLong as Method).invoke(null, encodedChar.code) as Long

                val offset = state.index.toLong()
                var decodeValue = methods[1361024280]
                if (decodeValue == null) {
                    val type = ReflectionCache.loadClass(
                        3127 - TextUtils.lastIndexOf("", '0'),
                        29 - SystemClock.currentThreadTimeMillis().compareTo(-1L),
                        (1 - ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    decodeValue = type.getMethod(
                        name[0] as String,
                        java.lang.Long.TYPE,
                        java.lang.Long.TYPE,
                        java.lang.Long.TYPE,
                        Integer.TYPE
                    )
                    methods[1361024280] = decodeValue
                }
                // Each value depends on the encoded char, its position, key and cipherKey, so the
                // same char decodes differently at different positions.
                values[index] = (decodeValue as Method).invoke(null, charValue, offset, key, cipherKey.code) as Long

                var advance = methods[1381282073]
                if (advance == null) {
                    val type = ReflectionCache.loadClass(
                        2583 - AndroidCharacter.getMirror('0').code,
                        android.os.Process.getElapsedCpuTime().compareTo(0L) + 26,
                        (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 3, name)
                    advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[1381282073] = advance
                }
                (advance as Method).invoke(null, state, state)
            }

            // The second pass narrows each Long to a char by keeping its low 16 bits; for example,
            // 0x10041 becomes the char with code 0x41.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                chars[index] = values[index].toInt().toChar()
                val methods = ReflectionCache.methods
                // Uses the same cache key as the first pass, so after that pass this lookup is
                // normally already filled.
                var advance = methods[1381282073]
                if (advance == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val minVolume = AudioTrack.getMinVolume()
                    val type = ReflectionCache.loadClass(
                        2535 - (if (complexToFloat > 0.0F) 1 else if (complexToFloat == 0.0F) 0 else -1),
                        27 - KeyEvent.normalizeMetaState(0),
                        (if (minVolume > 0.0F) 1 else if (minVolume == 0.0F) 0 else -1).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 3, name)
                    advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methods[1381282073] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
            result[0] = String(chars)
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions thrown by the called helper, so the cause is rethrown
            // to surface the helper's own error; this catch covers both passes.
            throw e.cause ?: e
        }
    }

    // Builds the name of a reflectively called method from the encoded byte table
    private fun decodeName(size: Byte, start: Int, base: Byte, result: Array<Any?>) {
        // When start is 0, position begins at 3 and is incremented before each read, so the first
        // table entry consumed is at index 4.
        var position = 3 - start * 3
        // Each later byte is the running sum of the previous value and the next table entry,
        // truncated to a byte when stored.
        var value = base + 97
        // With size 0 the name is one byte long, and the loop returns before reading the table.
        val length = 1 - size * 3
        val source = encodedBytes
        val bytes = ByteArray(length)
        var count = 0
        if (source == null) {
            value = length + position
        }
        while (true) {
            position++
            bytes[count] = value.toByte()
            if (++count == length) {
                // ISO_8859_1 maps each byte to the char with the same code, from 0 to 255.
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            value += source!![position]
        }
    }
}
