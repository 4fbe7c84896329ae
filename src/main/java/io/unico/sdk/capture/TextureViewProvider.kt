/*
 * Supplies an AutoFitTextureView. A TextureViewComponent from preferences is wrapped in
 * ComponentTextureView; without one, invoke decodes a message suffix and throws CaptureException
 * with the class's simple name in front. decryptString gets a char array from
 * CharDecoderState.prepare and uses its first four chars as a repeating mask for the rest. Each
 * remaining char is decoded by a reflected helper cached in ReflectionCache.methods, and a second
 * reflected call moves the loop forward.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object TextureViewProvider : () -> AutoFitTextureView {

    private val key: Long = -7804395912808971313L
    private val encodedBytes: ByteArray? = byteArrayOf()

    override fun invoke(): AutoFitTextureView {
        val component = preferences.find(TextureViewComponent::class)
        if (component != null) {
            return ComponentTextureView(component as TextureViewComponent)
        }
        val name = TextureViewComponent::class.simpleName
        val result = arrayOfNulls<Any>(1)
        decryptString("", 1 - ExpandableListView.getPackedPositionGroup(0L), result)
        throw CaptureException(name + (result[0] as String).intern())
    }

    // Decodes an obfuscated string through helper methods that are resolved by reflection and cached
    private fun decryptString(encrypted: String, seed: Int, result: Array<Any?>) {
        val state = CharDecoderState()
        // prepare receives key combined with a fixed constant, while the per-char helper below
        // receives key unchanged.
        val decoded = CharDecoderState.prepare(key xor 0x6816e5e238159b44L, encrypted.toCharArray(), seed)
        // Starting at 4 leaves indices 0–3 untouched so they can serve as the mask; for example,
        // index 6 is mixed with decoded[2] and decoded with offset 2.
        state.index = 4
        while (state.index < decoded.size) {
            val index = state.index
            state.offset = index - 4
            val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
            val offset = state.offset.toLong()
            try {
                val methods = ReflectionCache.methods
                var decodeChar = methods[1615051288]
                if (decodeChar == null) {
                    val type = ReflectionCache.loadClass(
                        478 - TextUtils.lastIndexOf("", '0'),
                        53 - Drawable.resolveOpacity(0, 0),
                        (TextUtils.indexOf("", "", 0, 0) + 23105).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    // This helper is resolved once and cached under its key; decodeName with size
                    // 0 yields a one-byte name.
                    decodeChar = type.getMethod(name[0] as String, java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                    methods[1615051288] = decodeChar
                }
                decoded[index] = (decodeChar as Method).invoke(null, mixed, offset, key) as Char

                var advance = methods[1760779253]
                if (advance == null) {
                    val type = ReflectionCache.loadClass(
                        View.combineMeasuredStates(0, 0) + 152,
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 43,
                        (59472 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toChar()
                    ) as Class<*>
                    advance = type.getMethod("", Any::class.java, Any::class.java)
                    methods[1760779253] = advance
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                // Unwraps the exception that Method.invoke wraps around a helper failure; this
                // catch covers one iteration, not the building of the result.
                throw e.cause ?: e
            }
        }
        // Drops the four mask chars, so the result holds decoded.size - 4 chars.
        result[0] = String(decoded, 4, decoded.size - 4)
    }

    // Builds the name of a reflectively called method from the encoded byte table
    private fun decodeName(base: Int, start: Short, size: Int, result: Array<Any?>) {
        // Each byte after the first is the running value minus the next table entry, read from
        // index 4 onward when start is 0.
        var value = base * 4 + 106
        val source = encodedBytes
        var position = 4 - start * 3
        // Size 0 gives length 1, so the loop stores one byte and returns before touching the
        // table.
        val length = 1 - size * 4
        val bytes = ByteArray(length)
        var count = 0
        if (source == null) {
            value = -position + length
            position++
        }
        while (true) {
            val next = count + 1
            bytes[count] = value.toByte()
            if (next == length) {
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val b = source!![position]
            position++
            count = next
            value = -b + value
        }
    }
}
