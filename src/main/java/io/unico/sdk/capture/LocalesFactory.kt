/*
 * Builds Locales from three values found in ServiceLocator: Context, MetricsParams and
 * AcessoBioConfigJsonHostInfo. They are checked in that order, so the first missing one decides
 * which CaptureException is thrown. Each message is the missing class name plus a suffix from
 * variant, selected by a different seed. variant runs each encoded character through a helper
 * loaded via ClassProvider and cached in ClassProvider.methodCache. It then XORs the result with a
 * mask built from keyMask and narrows it to a character in a second pass.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object LocalesFactory :
    () -> Locales {
    /**
     * Bytes subtracted in turn from the running value in decodeBytes, read from index 4 when
     * offsetSeed is 0.
     */
    private var nameBytes: ByteArray? = byteArrayOf()
    /**
     * XORed with a fixed constant for every character; never reassigned here, so the combined mask
     * is the same on every call.
     */
    private var keyMask = 7687360162302583920L

    override fun invoke(): Locales {
        return currentLocales()
    }

    private fun currentLocales(): Locales {
        // The seed passed to variant selects which message is restored; each lookup computes its
        // seed from a platform call at runtime.
        val context = ServiceLocator.find(Context::class)
            ?: throw CaptureException(Context::class.qualifiedName + variant("", 33889 - TextUtils.indexOf("", "", 0, 0)).intern())
        val metricsParams = ServiceLocator.find(MetricsParams::class)
            ?: throw CaptureException(MetricsParams::class.qualifiedName + variant("", 33888 - ExpandableListView.getPackedPositionChild(0L)).intern())
        val hostInfo = ServiceLocator.find(AcessoBioConfigJsonHostInfo::class)
            ?: throw CaptureException(
                AcessoBioConfigJsonHostInfo::class.qualifiedName + variant(
                    "",
                    ViewConfiguration.getScrollFriction().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 33888
                ).intern()
            )

        return Locales(context, metricsParams, hostInfo)
    }

    // Restores an encoded message; every character passes through helper methods loaded at runtime.
    private fun variant(encoded: String, seed: Int): String {
        val chars = encoded.toCharArray()
        // decode is passed twice to each helper; seed is set before any helper is called.
        val decode = DecodeState()
        decode.seed = seed
        val length = chars.size
        val targetArray = LongArray(length)
        decode.index = 0
        try {
            // The loop body only reads decode.index; moving it forward is left to the advance
            // helper.
            while (decode.index < chars.size) {
                val index = decode.index
                val key = chars[index]
                val cache = ClassProvider.methodCache
                var function = cache[1773614294]
                if (function == null) {
                    val loaded = ClassProvider.loadClass(
                        TextUtils.getOffsetBefore("", 0) + 1151,
                        62 - TextUtils.indexOf("", ""),
                        (TextUtils.indexOf("", '0', 0) + 15670).toChar()
                    ) as Class<*>
                    function = loaded.getMethod(
                        decodeBytes(0, 0, 1),
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    cache[1773614294] = function
                }
                // The helper returns a Long for each char code, which is XORed with keyMask xor
                // 0xF21DCC7894FC6D17, recomputed identically on every iteration.
                val value = (function as Method).invoke(null, key.code, decode, decode) as Long
                targetArray[index] = value xor (keyMask xor 0xF21DCC7894FC6D17uL.toLong())
                var advance = cache[1323580577]
                if (advance == null) {
                    val loaded = ClassProvider.loadClass(
                        2589 - Color.red(0),
                        28 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                    ) as Class<*>
                    // Shares cache key 1323580577 with the second pass, so whichever pass runs
                    // first loads the class.
                    advance = loaded.getMethod(decodeBytes(0, 0, 0), Any::class.java, Any::class.java)
                    cache[1323580577] = advance
                }
                (advance as Method).invoke(null, decode, decode)
            }
            // The second pass narrows each value: toInt then toChar keeps the low 16 bits, so
            // 0x12345678 becomes the char 0x5678.
            val key2 = CharArray(length)
            decode.index = 0
            while (decode.index < chars.size) {
                val index = decode.index
                key2[index] = targetArray[index].toInt().toChar()
                val cache = ClassProvider.methodCache
                var advance = cache[1323580577]
                if (advance == null) {
                    val loaded = ClassProvider.loadClass(
                        CdmaCellLocation.convertQuartSecToDecDegrees(0).let { if (it > 0.0) 1 else if (it == 0.0) 0 else -1 } + 2589,
                        ViewConfiguration.getScrollFriction().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } + 27,
                        View.MeasureSpec.getSize(0).toChar()
                    ) as Class<*>
                    advance = loaded.getMethod(decodeBytes(0, 0, 0), Any::class.java, Any::class.java)
                    cache[1323580577] = advance
                }
                (advance as Method).invoke(null, decode, decode)
            }
            return String(key2)
        } catch (e: Throwable) {
            // Reflective failures are unwrapped to their cause before rethrowing.
            throw e.cause ?: e
        }
    }

    // Builds the name of a runtime helper method from the name table.
    private fun decodeBytes(sizeSeed: Byte, offsetSeed: Short, valueSeed: Short): String {
        var current = valueSeed + 103
        // size = 1 - 4 * sizeSeed. Both calls pass sizeSeed 0, giving a single byte of valueSeed +
        // 103, so valueSeed 1 and 0 give different names without reading nameBytes.
        val size = 1 - sizeSeed * 4
        val table = nameBytes
        var tableIndex = 3 - offsetSeed * 2
        val result = ByteArray(size)
        var written = 0
        if (table == null) {
            current = tableIndex + -size
        }
        while (true) {
            // tableIndex advances before the size check, so with offsetSeed 0 the first entry
            // subtracted is at index 4.
            tableIndex++
            val next = written + 1
            result[written] = current.toByte()
            if (next == size) {
                return String(result, Charsets.ISO_8859_1)
            }
            current += -table!![tableIndex]
            written = next
        }
    }
}
