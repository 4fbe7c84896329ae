/*
 * Supplies a StateWrapper that wraps the SaveState from StateLookup.find, or throws
 * CaptureException with the class name followed by a string from decodeString. decodeString asks
 * DecodeState.prepare for a char buffer, passing encodedStrings xor a constant. It then rewrites
 * each char from index 4 onward with a statically invoked Method, resolved through ClassResolver
 * and cached in ClassResolver.methodCache, and returns the buffer minus its first four chars.
 * decodeBytes supplies the reflected method name from keyBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal class SaveStateWrapperFactory : () -> StateWrapper {
    override fun invoke(): StateWrapper = create()
    /**
     * The run block is reached only when find yields null, so create never returns null.
     */
    fun create(): StateWrapper = StateLookup.find(SaveState::class)
        ?.let(::SaveStateWrapper)
        ?: run {
            val name = SaveState::class.simpleName
            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
            val result = arrayOfNulls<Any>(1)
            // The count argument is computed at runtime from a packed list position.
            decodeString("", -packed.compareTo(0L), result)
            throw CaptureException(name + (result[0] as String).intern())
        }

    companion object {
        private val keyBytes: ByteArray = byteArrayOf()

        /**
         * Used in two ways: xor-ed with a constant for prepare, and passed raw as the third
         * argument of each per-char call.
         */
        private var encodedStrings: Long = 9006604071707285057L

        // Decodes a protected string; the helper methods are resolved reflectively and cached.
        @JvmStatic
        private fun decodeString(florinRealWorkingPromo: String, consequent: Int, separatedStory: Array<Any?>) {
            val itemTimes = florinRealWorkingPromo.toCharArray()
            val decoder = DecodeState()
            val declineOrder = encodedStrings xor 0x6816E5E238159B44L
            val multipleFailedAppreciation = DecodeState.prepare(declineOrder, itemTimes, consequent)
            // Slots 0 to 3 are never rewritten, and each later char is xor-ed with slot index % 4.
            // For example, index 9 mixes with slot 1 and gets offset 5.
            decoder.index = 4
            while (decoder.index < multipleFailedAppreciation.size) {
                val index = decoder.index
                val shifted = index - 4
                decoder.offset = shifted
                val mixed = (multipleFailedAppreciation[index].code xor multipleFailedAppreciation[index % 4].code).toLong()
                val key = encodedStrings
                try {
                    val cache = ClassResolver.methodCache
                    var decodeMethod = cache[1615051288]
                    if (decodeMethod == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val length = PointF.length(0.0f, 0.0f)
                        val decoderClass = ClassResolver.resolve(
                            480 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 53,
                            (23105 - Color.red(0)).toChar()
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, nameHolder)
                        decodeMethod = decoderClass.getMethod(
                            nameHolder[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        cache[1615051288] = decodeMethod
                    }
                    // The result is written back in place; only slots 0 to 3 are read for mixing,
                    // so rewritten slots never feed later characters.
                    multipleFailedAppreciation[index] = (decodeMethod as Method).invoke(null, mixed, shifted.toLong(), key) as Char
                    var advanceMethod = cache[1760779253]
                    if (advanceMethod == null) {
                        advanceMethod = (ClassResolver.resolve(
                            (ViewConfiguration.getScrollBarSize() shr 8) + 152,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 43,
                            (59471 - Color.green(0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1760779253] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, decoder, decoder)
                } catch (e: Throwable) {
                    // Unwraps InvocationTargetException from the reflective calls; a throwable
                    // without a cause is rethrown as is.
                    throw e.cause ?: e
                }
            }
            // Drops the four key slots, so a 10-char buffer yields a 6-char String.
            separatedStory[0] = String(multipleFailedAppreciation, 4, multipleFailedAppreciation.size - 4)
        }

        // Builds a method name from the key bytes, one Latin-1 character per byte.
        private fun decodeBytes(doubleAuxColumn: Int, longIweatherSystem: Int, rogueBasementLong: Byte, returnProjection: Array<Any?>) {
            // The buffer holds 4*first+1 bytes and starts at 106 minus twice the second argument.
            // keyPosition is incremented before use, so the first keyBytes read is at 4 - 2*third.
            // With (0, 0, 0), as called above, the size is 1 and the loop returns after storing
            // the starting byte, without reading keyBytes.
            var keyPosition = 3 - rogueBasementLong * 2
            var value = 106 - longIweatherSystem * 2
            val size = doubleAuxColumn * 4 + 1
            val loseJaguar = ByteArray(size)
            val last = size - 1
            var isolatedAccessoryTape = 0
            while (true) {
                keyPosition++
                loseJaguar[isolatedAccessoryTape] = value.toByte()
                if (isolatedAccessoryTape == last) {
                    returnProjection[0] = String(loseJaguar, Charsets.ISO_8859_1)
                    return
                }
                value += keyBytes[keyPosition]
                isolatedAccessoryTape++
            }
        }
    }
}
