/*
 * Holds a background color and alpha for the SDK's customizable background, and renders them as
 * text in toString. That text is built around two literals produced by decrypt. decrypt runs each
 * character through methods found by reflection and stored in ReflectionCache.methodCache under
 * fixed integer keys, with method names supplied by decodeName from nameTable. Because of the
 * cache, each lookup happens only on the first character that reaches it, and later characters and
 * calls reuse the stored Method.
 */
package io.unico.liveness.sdk.customization

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.ReflectionCache
import io.unico.internal.StringCipher
import io.unico.liveness.sdk.R
import java.lang.reflect.Method

/**
 * JvmOverloads generates Java constructors that let callers omit trailing defaulted values; both
 * properties are mutable and, as data-class properties, take part in equals and hashCode.
 */
data class BackgroundCustomization @JvmOverloads constructor(
    var backgroundColor: Color = Color.ColorRes(R.color.outside_background_color),
    var backgroundAlpha: Int = 56
) {
    /**
     * Concatenates the decoded prefix, the color's own text, the decoded separator and the alpha,
     * in that order.
     */
    override fun toString(): String {
        val prefix = decrypt("", View.resolveSizeAndState(0, 0, 0)).intern()
        val color = backgroundColor.toString()
        val separator = decrypt("", KeyEvent.normalizeMetaState(0)).intern()
        return prefix + color + separator + backgroundAlpha + ""
    }

    companion object {
        private val nameTable: ByteArray? = byteArrayOf()
        private const val nameSeed = 89
        private const val cipherSeed = 4403914650184046945L

        // Decodes an encoded string literal; each character is unmixed by a method looked up reflectively.
        private fun decrypt(encoded: String?, offset: Int): String {
            val chars = encoded?.toCharArray()
            val cipher = StringCipher()
            // The first four decoded characters act as a key: the loop starts at index 4, each
            // later character is xored with decoded[index % 4], so index 9 pairs with decoded[1],
            // and the returned string omits them.
            val decoded = StringCipher.transform(cipherSeed xor 0x57033f0a09b3bc61L, chars, offset)
            // The loop's counter lives in the cipher object and is moved forward only by the
            // reflective call below, so the loop relies on that call advancing it.
            cipher.index = 4
            while (cipher.index < decoded.size) {
                val index = cipher.index
                val position = index - 4
                // relativeIndex holds the position counted from the end of the four-character key,
                // matching the position argument passed to the per-character method.
                cipher.relativeIndex = position
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val cache = ReflectionCache.methodCache
                val charValue: Char
                try {
                    val args = arrayOf<Any?>(mixed, position.toLong(), cipherSeed)
                    var charMethod = cache.get(1397409488)
                    if (charMethod == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            650 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            (58974 - packedPositionForGroup.compareTo(0L)).toChar(),
                            android.graphics.Color.green(0) + 32
                        ) as Class<*>
                        val first = (nameSeed and 7).toByte()
                        val second = (first - 1).toByte()
                        val name = decodeName(first.toInt(), second.toShort(), second.toInt())
                        charMethod = owner.getMethod(
                            name,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        cache.put(1397409488, charMethod)
                    }
                    // Method.invoke wraps errors thrown by the target, so both catch blocks
                    // rethrow the cause to surface the original exception.
                    charValue = (charMethod as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[index] = charValue
                try {
                    val args = arrayOf<Any?>(cipher, cipher)
                    var advanceMethod = cache.get(917216531)
                    if (advanceMethod == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass(
                            globalActionKeyTimeout.compareTo(0L) + 2726,
                            (8912 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                            38 - TextUtils.getOffsetAfter("", 0)
                        ) as Class<*>
                        // The advance method is looked up once and cached under its own key,
                        // independently of the per-character method.
                        val name = decodeName(0, 0, 0)
                        advanceMethod = owner.getMethod(name, Any::class.java, Any::class.java)
                        cache.put(917216531, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // A decoded array of exactly four characters yields an empty result, and a shorter one
            // makes this constructor throw.
            return String(decoded, 4, decoded.size - 4)
        }

        // Builds a reflective method name from the seed values and the delta table.
        private fun decodeName(first: Int, count: Short, start: Int): String {
            // A count of 0 gives a length of 1, so the loop returns after writing the first byte
            // without reading the table.
            val length = 1 - count * 2
            val table = nameTable
            var position = start * 4 + 4
            var value = 72 - first
            val out = ByteArray(length)
            val last = length - 1
            var i = 0
            if (table == null) {
                value = last + position
                position++
            }
            while (true) {
                out[i] = value.toByte()
                val next = i + 1
                if (i == last) {
                    // Masking with 0xFF maps each byte to a character from 0 to 255 rather than
                    // sign-extending negative bytes.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                }
                // Each later byte is the previous value plus the next table entry, read in order
                // from the starting position.
                val delta = table!![position]
                position++
                i = next
                value += delta
            }
        }
    }
}
