/*
 * Holds the optional font, size, style, color, alpha and margin settings for the SDK's version
 * label and renders them as text. toString builds its label strings through decode, which rewrites
 * a char array in place. Each character passes through two helper methods found by reflection and
 * stored in ReflectionCache.methods. The names of those helpers come from methodName.
 */
package io.unico.liveness.sdk.customization

import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.CharCipher
import io.unico.internal.ReflectionCache
import io.unico.liveness.sdk.R
import java.lang.reflect.Method

data class VersionLabelCustomization @JvmOverloads constructor(
    var textFont: Int? = null,
    var textSize: Int? = null,
    var textFontStyle: Int? = null,
    var textColor: Color = Color.ColorRes(R.color.icons_color),
    var textAlpha: Int? = null,
    val textStyle: Int = R.style.Sdk_Text_Version,
    var marginRight: Int? = null
) {
    /**
     * Joins each label with its field value, and null fields print as "null". marginRight is left
     * out here, though the data class equals and hashCode still include it.
     */
    override fun toString(): String {
        val fontLabel = decode("", KeyEvent.getDeadChar(0, 0)).intern()
        val font = textFont.toString()
        val sizeLabel = decode("", TextUtils.indexOf("", "")).intern()
        val size = textSize.toString()
        val fontStyleLabel = decode("", -1 - TextUtils.indexOf("", '0', 0, 0)).intern()
        val fontStyle = textFontStyle.toString()
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val colorLabel = decode("", packedPosition.compareTo(0L) + 1).intern()
        val color = textColor.toString()
        val alphaLabel = decode("", TextUtils.indexOf("", "", 0)).intern()
        val alpha = textAlpha.toString()
        val styleLabel = decode("", ViewConfiguration.getTouchSlop() shr 8).intern()
        return fontLabel + font + sizeLabel + size + fontStyleLabel + fontStyle + colorLabel + color +
            alphaLabel + alpha + styleLabel + textStyle + ""
    }

    companion object {
        // Seed table read while rebuilding reflective method names.
        private val keyBytes: ByteArray = ByteArray(0)

        private const val keySeed = -7011936291421063385L

        // Restores an obfuscated string literal, one character at a time, through reflectively loaded helpers.
        private fun decode(encoded: String, key: Int): String {
            // state carries position and offset between this loop and the reflective advance
            // helper.
            val state = CharCipher()
            val chars = CharCipher.prepare(keySeed xor 0x57033f0a09b3bc61L, encoded.toCharArray(), key)
            // Output starts at index 4 because the first four chars act as the rolling key read at
            // index % 4. The final String call drops them.
            state.position = 4
            while (state.position < chars.size) {
                val index = state.position
                val offset = index - 4
                state.offset = offset
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                try {
                    val methods = ReflectionCache.methods
                    // After the first lookup the Method is kept under a fixed int key, so later
                    // characters and calls reuse it instead of loading the class again.
                    var mixMethod = methods[1397409488]
                    if (mixMethod == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 650,
                            (58973 - TextUtils.indexOf("", '0', 0)).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 32
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        mixMethod = type.getMethod(methodName(0, 0, 1), longType, longType, longType)
                        methods[1397409488] = mixMethod
                    }
                    // The result replaces the char in place. It is computed from the mixed value,
                    // the output offset and the raw keySeed, whereas prepare received keySeed xor
                    // a constant.
                    chars[index] = (mixMethod as Method).invoke(null, mixed, offset.toLong(), keySeed) as Char

                    // Nothing else in the loop changes state.position, so the loop ends only when
                    // this helper moves it to chars.size or beyond.
                    var advanceMethod = methods[917216531]
                    if (advanceMethod == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 2727,
                            (8912 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                            KeyEvent.normalizeMetaState(0) + 38
                        ) as Class<*>
                        advanceMethod = type.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                        methods[917216531] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException, so
                    // rethrowing the cause surfaces the helper's own error.
                    throw e.cause ?: e
                }
            }
            return String(chars, 4, chars.size - 4)
        }

        // Rebuilds the name of a reflectively called helper method.
        private fun methodName(count: Byte, start: Short, base: Byte): String {
            val source = keyBytes
            // Each count adds three bytes after the first. With count 0 the loop writes one byte
            // and returns before reading source.
            val length = count * 3 + 1
            var value = 72 - base
            var position = start * 3 + 4
            val out = ByteArray(length)
            var index = -1
            val last = length - 1
            while (true) {
                index++
                out[index] = value.toByte()
                if (index == last) {
                    return String(out, Charsets.ISO_8859_1)
                }
                // Each later byte is the previous value minus the next table entry, reading from
                // index start * 3 + 4 onward.
                val step = source[position]
                position++
                value -= step
            }
        }
    }
}
