/*
 * Maps a CaptureEnvelope to a CaptureResult by matching the name of its content against decoded
 * strings, then picks one of three CaptureResultMapper functions. Decoding sends each char through
 * two methods found by reflection and cached in ReflectionLoader.methodCache, so only the first
 * decode pays for the lookups. The companion init runs init0 and initXorKey before its first
 * decryptString call, because decoding reads xorKey and name building reads keyBytes. resolve
 * returns null for any name it does not match.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.ViewConfiguration

import java.lang.reflect.Method

class CaptureResultResolver {

    companion object {
        /**
         * Byte table read by buildString when it builds a reflected method name; init0 sets it.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset = 0
        /**
         * Used twice: XORed with a fixed constant to prepare the decode state, and passed
         * unchanged as the third argument of the per-char transform.
         */
        private var xorKey = 0L

        /**
         * Set in the companion init, which runs before outside code can touch the companion, so
         * these lateinit values are filled before any read.
         */
        lateinit var primaryType: String

        lateinit var secondaryType: String

        lateinit var tertiaryType: String

        init {
            init0()
            initXorKey()
            val primaryHolder = arrayOfNulls<Any>(1)
            decryptString("", (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1, primaryHolder)
            primaryType = (primaryHolder[0] as String).intern()
            val secondaryHolder = arrayOfNulls<Any>(1)
            decryptString("", 1 - (ViewConfiguration.getEdgeSlop() shr 16), secondaryHolder)
            secondaryType = (secondaryHolder[0] as String).intern()
            val tertiaryHolder = arrayOfNulls<Any>(1)
            // Color.red(0) is 0, so this seed is 1. The decoded text depends on the seed, so
            // changing any of these seed expressions changes the string.
            decryptString("", 1 - Color.red(0), tertiaryHolder)
            tertiaryType = (tertiaryHolder[0] as String).intern()
        }

        private fun init0() {
            keyBytes = byteArrayOf()
            keyOffset = 239
        }

        private fun initXorKey() {
            xorKey = 211719107003605541L
        }

        // Decodes an obfuscated literal; chars after the 4-char header go through a reflectively loaded transform.
        private fun decryptString(encoded: String?, seed: Int, out: Array<Any?>) {
            // The first four chars of the prepared array act as a header. Body char i is XORed
            // with header char i % 4, and only chars from index 4 onward are decoded and returned.
            val chars = encoded?.toCharArray()
            val state = LongDecodeState()
            // prepare's output length sets the loop bound; the loop and the final String call
            // assume at least four chars.
            val drawableState = LongDecodeState.prepare(xorKey xor 0x6816e5e238159b44L, chars, seed)
            state.index = 4
            while (state.index < drawableState.size) {
                val index = state.index
                state.offset = index - 4
                // Example: at index 6 the char is XORed with header char 6 % 4 = 2, and body
                // position 2 is passed to the transform with the key.
                val mixed = (drawableState[index].code xor drawableState[index % 4].code).toLong()
                val position = state.offset.toLong()
                val key = xorKey
                val methodCache = ReflectionLoader.methodCache
                val decoded = try {
                    // Looked up once by the name buildString produces, then cached under a fixed
                    // key. Its signature takes three primitive longs and returns a Char.
                    var transform = methodCache[1615051288]
                    if (transform == null) {
                        val loaded = ReflectionLoader.loadClass(
                            479 - Color.blue(0),
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 53,
                            (23105 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar()
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        buildString(0, 0, 0, nameHolder)
                        val longType = Long::class.javaPrimitiveType
                        transform = loaded.getMethod(nameHolder[0] as String, longType, longType, longType)
                        methodCache[1615051288] = transform
                    }
                    (transform as Method).invoke(null, mixed, position, key) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflection wrapper so callers see the exception thrown inside
                    // the invoked method itself.
                    throw e.cause ?: e
                }
                drawableState[index] = decoded
                try {
                    // The advance method receives the state object twice and must move state.index
                    // forward. The while loop has no other increment, so only this call can end
                    // it.
                    var advance = methodCache[1760779253]
                    if (advance == null) {
                        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val minVolume = AudioTrack.getMinVolume()
                        advance = (ReflectionLoader.loadClass(
                            (if (convertQuartSecToDecDegrees > 0.0) 1
                            else if (convertQuartSecToDecDegrees == 0.0) 0 else -1) + 152,
                            currentThreadTimeMillis.compareTo(-1L) + 42,
                            ((if (minVolume > 0.0F) 1 else if (minVolume == 0.0F) 0 else -1) + 59471).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache[1760779253] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four-char header from the output.
            out[0] = String(drawableState, 4, drawableState.size - 4)
        }

        // Builds a name from the key bytes, each byte subtracted from a running value.
        private fun buildString(
            positionSeed: Byte,
            lengthSeed: Byte,
            valueSeed: Int,
            out: Array<Any?>
        ) {
            // Writes lengthSeed*3+1 bytes. The first byte is 106 - 2*valueSeed, and each later
            // byte is the previous value minus the next table byte, starting at index
            // 2*positionSeed+4. With all seeds 0, as the only caller passes, it writes one byte
            // and returns before reading the table.
            var value = 106 - valueSeed * 2
            val length = lengthSeed * 3 + 1
            val table = keyBytes
            var position = positionSeed * 2 + 4
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            var delta: Int
            // With a null table, the first step subtracts position instead of a table byte. Any
            // later step dereferences the table with !!, so a null table works only for a one-byte
            // result.
            if (table == null) {
                value = last
                delta = position
            } else {
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has as many chars
                    // as bytes were written.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                delta = table[position].toInt()
            }
            while (true) {
                position++
                value -= delta
                bytes[index] = value.toByte()
                if (index == last) {
                    break
                }
                index++
                delta = table!![position].toInt()
            }
            out[0] = String(bytes, Charsets.ISO_8859_1)
        }

        @JvmStatic
        fun resolve(available: CaptureEnvelope): CaptureResult? {
            val type = available.content().name
            val holder = arrayOfNulls<Any>(1)
            // Switching on hashCode first means names that match no case skip decoding. The
            // equality check after decoding rules out hash collisions.
            when (type.hashCode()) {
                -1734390947 -> {
                    // Each branch decodes its comparison string again on every call; it does not
                    // read the cached primaryType fields.
                    decryptString("", -Process.getGidForName(""), holder)
                    if (type == (holder[0] as String).intern()) {
                        return CaptureResultMapper.mapPrimary(available)
                    }
                }
                -374342539 -> {
                    decryptString("", ViewConfiguration.getGlobalActionKeyTimeout().compareTo(0L), holder)
                    if (type == (holder[0] as String).intern()) {
                        return CaptureResultMapper.mapSecondary(available)
                    }
                }
                69040 -> {
                    decryptString("", -TextUtils.lastIndexOf("", '0'), holder)
                    if (type == (holder[0] as String).intern()) {
                        return CaptureResultMapper.mapTertiary(available)
                    }
                }
            }
            // Reached for unknown names, and for names whose hash matches but whose decoded string
            // differs.
            return null
        }
    }
}
