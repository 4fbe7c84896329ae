/*
 * Builds an IntentWrapperImpl around the Intent found in ServiceLocator, and throws
 * CaptureException when none is registered. The exception text is the Intent class name plus a
 * suffix from decryptString. decryptString maps each input value through a character table,
 * walking the input in reverse. First, the table and tableKey are unmasked by static helpers
 * loaded through ClassProvider and cached in ClassProvider.methodCache. decodeBytes builds the
 * helper method names from nameBytes. The two boolean fields choose which input is decoded;
 * neither is reassigned here, so every call takes the same path.
 */
package io.unico.sdk.capture

import android.content.Intent
import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object IntentWrapperFactory :
    () -> IntentWrapper {
    /**
     * Name bytes that decodeBytes subtracts one by one from a running value, starting at index 4.
     */
    private var nameBytes: ByteArray? = byteArrayOf()
    /**
     * Checked only after decodeFromBytes, so value is decoded only when decodeFromBytes is false.
     */
    private var decodeFromChars = true
    /**
     * Checked first: when true, the bytes of string are decoded and decryptString returns without
     * looking at value or permutation.
     */
    private var decodeFromBytes = true
    /**
     * Lookup table indexed by input value plus or minus shift; decryptString unmasks a copy and
     * leaves this field unchanged.
     */
    private var charTable: CharArray? = charArrayOf()
    /**
     * Masked offset, unmasked on each call into the key that is subtracted from every table
     * character.
     */
    private var tableKey = 1717532509

    override fun invoke(): IntentWrapper {
        return currentIntentWrapper()
    }

    private fun currentIntentWrapper(): IntentWrapper {
        // value and permutation are passed as null, so this call depends on decodeFromBytes being
        // true to avoid a !! failure; shift comes from Color.red(0) at runtime.
        val intent = ServiceLocator.find(Intent::class)
            ?: throw CaptureException(Intent::class.qualifiedName + decryptString(null, null, 127 - Color.red(0), "").intern())
        return IntentWrapperImpl(intent)
    }

    // Restores an encoded message by reading a runtime-unmasked table in reverse order.
    private fun decryptString(
        permutation: IntArray?,
        value: String?,
        shift: Int,
        string: String?
    ): String {
        // Both sources are converted up front; a null source stays null until its branch
        // dereferences it.
        val bytes: ByteArray? = string?.toByteArray(Charsets.ISO_8859_1)
        val chars: CharArray? = value?.toCharArray()
        val cursor = ReverseDecodeState()
        var table = charTable
        try {
            if (table != null) {
                val unmasked = CharArray(table.size)
                for (index in table.indices) {
                    val cache = ClassProvider.methodCache
                    // Resolved once and cached under -813560874; each table char code passes
                    // through it with a null receiver.
                    var unmask = cache[-813560874]
                    if (unmask == null) {
                        val loaded = ClassProvider.loadClass(
                            (ViewConfiguration.getEdgeSlop() shr 16) + 2233,
                            TextUtils.indexOf("", "", 0) + 28,
                            (ViewConfiguration.getScrollFriction().let { if (it > 0f) 1 else if (it == 0f) 0 else -1 } - 1).toChar()
                        ) as Class<*>
                        unmask = loaded.getMethod(decodeBytes(0, 0, 0), Int::class.javaPrimitiveType)
                        cache[-813560874] = unmask
                    }
                    unmasked[index] = (unmask as Method).invoke(null, table[index].code) as Char
                }
                table = unmasked
            }
            val keyCache = ClassProvider.methodCache
            // The key helper has its own cache slot, 45616011, and receives tableKey as an Int
            // rather than as a char code.
            var keyUnmask = keyCache[45616011]
            if (keyUnmask == null) {
                val loaded = ClassProvider.loadClass(
                    1478 - Process.getElapsedCpuTime().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 },
                    34 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                    (63797 - TextUtils.getCapsMode("", 0, 0)).toChar()
                ) as Class<*>
                keyUnmask = loaded.getMethod(decodeBytes(0, 0, 1), Int::class.javaPrimitiveType)
                keyCache[45616011] = keyUnmask
            }
            val key = (keyUnmask as Method).invoke(null, tableKey) as Int

            if (decodeFromBytes) {
                // Each step reads position length - 1 - index, so the output follows the input in
                // reverse: for 4 bytes, index 0 reads bytes[3] and index 3 reads bytes[0].
                // ISO_8859_1 bytes are signed, so values above 0x7F arrive negative, and shift
                // must bring them into table range.
                val size = bytes!!.size
                cursor.length = size
                val result = CharArray(size)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var remaining = cursor.length
                    if (index >= remaining) {
                        return String(result)
                    }
                    remaining--
                    result[index] = table!![bytes[remaining - index] + shift] - key
                    // The loop body never changes cursor.index, so termination depends on the
                    // advance helper, invoked with cursor twice.
                    val cache = ClassProvider.methodCache
                    var advance = cache[1223217429]
                    if (advance == null) {
                        val loaded = ClassProvider.loadClass(
                            Color.rgb(0, 0, 0) + 16779477,
                            ViewConfiguration.getZoomControlsTimeout().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 38,
                            TextUtils.indexOf("", "").toChar()
                        ) as Class<*>
                        advance = loaded.getMethod(decodeBytes(0, 0, 2), Any::class.java, Any::class.java)
                        cache[1223217429] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
            }
            if (decodeFromChars) {
                // Same reversed walk as the byte branch, but the table index is the char code
                // minus shift, not plus.
                val size = chars!!.size
                cursor.length = size
                val result = CharArray(size)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var remaining = cursor.length
                    if (index >= remaining) {
                        return String(result)
                    }
                    remaining--
                    result[index] = table!![chars[remaining - index].code - shift] - key
                    val cache = ClassProvider.methodCache
                    // Shares cache key 1223217429 with the byte branch, so this loadClass runs
                    // only if that slot is still empty.
                    var advance = cache[1223217429]
                    if (advance == null) {
                        val loaded = ClassProvider.loadClass(
                            ExpandableListView.getPackedPositionForGroup(0).let { if (it < 0L) -1 else if (it == 0L) 0 else 1 } + 2261,
                            39 - Color.green(0),
                            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                        ) as Class<*>
                        advance = loaded.getMethod(decodeBytes(0, 0, 2), Any::class.java, Any::class.java)
                        cache[1223217429] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                }
            }
            // Used when neither flag is set: permutation must be non-null, and the index advances
            // locally and is copied into cursor.index, with no helper call.
            val size = permutation!!.size
            cursor.length = size
            val result = CharArray(size)
            var index = 0
            while (true) {
                cursor.index = index
                index = cursor.index
                var remaining = cursor.length
                if (index >= remaining) {
                    return String(result)
                }
                remaining--
                result[index] = table!![permutation[remaining - index] - shift] - key
                index++
            }
        } catch (e: Throwable) {
            // Reflective failures are unwrapped to their cause before rethrowing, as in the other
            // decoder.
            throw e.cause ?: e
        }
    }

    // Builds the name of a runtime helper method from the name table.
    private fun decodeBytes(offsetSeed: Short, sizeSeed: Int, valueSeed: Byte): String {
        val table = nameBytes
        // All three calls pass sizeSeed 0, giving a one-byte name of valueSeed * 2 + 114. So
        // valueSeed 0, 1 and 2 give distinct names two codes apart without indexing nameBytes.
        val size = 1 - sizeSeed * 2
        var tableIndex = 4 - offsetSeed * 3
        var current = valueSeed * 2 + 114
        val result = ByteArray(size)
        val last = size - 1
        var written = 0
        if (table == null) {
            tableIndex++
            current = last + -current
        }
        while (true) {
            result[written] = current.toByte()
            if (written == last) {
                return String(result, Charsets.ISO_8859_1)
            }
            written++
            val next = table!![tableIndex]
            tableIndex++
            current += -next
        }
    }
}
