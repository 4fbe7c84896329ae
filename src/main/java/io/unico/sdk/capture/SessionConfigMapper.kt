/*
 * Builds a SessionInfo from a SessionConfig, taking most fields from the config's accessors and
 * two strings from SessionConfig.dispatch. When the first dispatch result is null,
 * decryptStringSlow rebuilds a fallback and returns it through a one-element array. That decoder
 * sends each character through two methods loaded by reflection and cached in
 * ReflectionRegistry.methodCache, and a single DecoderState links them. The counters and key are
 * process-wide and set by init.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

object SessionConfigMapper {
    private var seqA: Int = 0
    private var seqB: Int = 1
    private var cipherKey = -5106008476654216878L
    private var stringTableSize = 0
    private var stringTable: ByteArray? = null

    // Decodes an obfuscated string into os[0]; each step runs through reflectively loaded cipher methods.
    private fun decryptStringSlow(s: String?, i: Int, os: Array<Any?>) {
        val cs: CharArray? = if (s == null) null else {
            val i1 = seqB + 117
            seqA = i1 % 128
            if (i1 % 2 == 0) {
                s.toCharArray()
            } else {
                val chars = s.toCharArray()
                val i2 = 11 / 0
                chars
            }
        }
        val state = DecoderState()
        // prepare gets the masked key, the characters and i, and its returned array is decoded in
        // place.
        val chars =
            DecoderState.prepare(cipherKey xor 0x6816E5E238159B44L,
                cs,
                i)
        // The first four characters form a repeating XOR pad and are left out of the output.
        state.position = 4
        // The loop never advances state.position itself; it relies on the second invoked method to
        // move it.
        while (true) {
            val position = state.position
            if (position >= chars.size) {
                break
            }
            val i1 = seqA + 61
            seqB = i1 % 128
            val i2 = i1 % 2
            // For example, position 6 gives offset 2 and XORs with the pad char at index 2.
            val offset = position - 4
            state.offset = offset
            val l = (chars[position].code xor chars[position % 4].code).toLong()
            val l2 = offset.toLong()
            val key = cipherKey
            val cache = ReflectionRegistry.methodCache
            val charValue = try {
                var method = cache[1615051288]
                if (method == null) {
                    val cls = ReflectionRegistry.loadClass(
                        TextUtils.indexOf("", "", 0) + 479,
                        53 - View.resolveSize(0, 0),
                        (23105 - (android.os.Process.myPid() shr 22)).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = (b - 1).toByte()
                    val clazz = Long::class.javaPrimitiveType
                    // Takes three longs: the padded character, its offset and the unmasked
                    // cipherKey.
                    method = cls.getMethod(
                        decodeStringKeySlow(b.toShort(), b1, (b1 + 1).toByte()),
                        clazz,
                        clazz,
                        clazz
                    )
                    cache.put(1615051288, method)
                }
                (method as Method).invoke(null, l, l2, key) as Char
            } catch (th: Throwable) {
                // Unwraps the reflective wrapper so callers see the original exception.
                throw th.cause ?: th
            }
            // Only positions 4 and up are overwritten, so the pad characters stay intact for later
            // positions.
            chars[position] = charValue

            try {
                var method = cache[1760779253]
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    method = (ReflectionRegistry.loadClass(
                        152 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                        KeyEvent.keyCodeFromString("") + 43,
                        (TextUtils.indexOf("", "", 0, 0) + 59471).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache.put(1760779253, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (th: Throwable) {
                throw th.cause ?: th
            }
        }
        // Drops the four pad characters. A four-character array yields an empty string.
        os[0] = String(chars, 4, chars.size - 4)
    }

    @JvmStatic
    fun map(config: SessionConfig): SessionInfo =
        SessionInfo(SessionConfig.dispatch(
                arrayOf<Any?>(config), -67282353, 67282354, System.identityHashCode(config)) as String? ?: run {
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            // The sign of the timeout minus 1 gives i. A positive timeout gives 0, and zero gives
            // -1.
            val i = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) - 1
            val os = arrayOfNulls<Any>(1)
            // The decoded fallback is read back from os[0], then interned.
            decryptStringSlow("", i, os)
            (os[0] as String).intern()
        }, config.identifier(),
        config.displayName(),
        SessionOrigin.DEFAULT,
        config.version(),
        SessionConfig.dispatch(arrayOf<Any?>(config), 315534020, -315534020, System.identityHashCode(config)) as String?,
        config.platform(),
        config.packageName(),
        config.environment(),
        config.locale()
    )

    // Builds a reflective method name from the string table.
    private fun decodeStringKeySlow(s: Short, b: Byte, b1: Byte): String {
        // The one call here passes s 0, b -1 and b1 0. That makes the buffer one byte long, so the
        // loop returns on its first pass without reading the table.
        var i = b + 4
        var i1 = b1 * 2 + 106
        val i2 = 1 - s * 2
        val bs = stringTable
        val bs1 = ByteArray(i2)
        val i3 = i2 - 1
        var i4 = 0
        if (bs == null) {
            i1 = -i3 + i1
        }
        while (true) {
            bs1[i4] = i1.toByte()
            i++
            if (i4 == i3) {
                return String(bs1, Charsets.ISO_8859_1)
            }
            i4++
            i1 = -bs!![i] + i1
        }
    }

    /**
     * Runs when the object is first used, setting the table, counters and key before map can
     * decode.
     */
    init {
        initStringTable()
        seqA = 0
        seqB = 1
        cipherKey = -5106008476654216878L
    }

    private fun initStringTable() {
        stringTable = byteArrayOf()
        stringTableSize = 29
    }
}
