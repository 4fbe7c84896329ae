/*
 * Supplies a MessageProvider on demand: invoke delegates to resolve, which wraps a
 * DecodedErrorMessage found in DependencyRegistry or else throws a CaptureException whose text
 * comes from decodeString. The companion holds shared mutable decoding state (payload arrays,
 * offsets, keys and a name table) that its init block fills before INSTANCE is built. decodeString
 * calls helper methods through reflection, naming them with decodeName and caching each Method in
 * ReflectionCache.methods under a fixed integer key. It then walks the payload backward, producing
 * each character as a step from the previous one.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * The Lambda arity of 0 and the () -> MessageProvider supertype let INSTANCE be passed wherever a
 * no-argument provider factory is expected.
 */
internal class DecodedErrorThrower : Lambda<MessageProvider>(0), () -> MessageProvider {

    /**
     * Calling the lambda can therefore throw CaptureException, just as resolve can.
     */
    override fun invoke(): MessageProvider {
        return resolve()
    }

    // Returns a provider for the registered message, or throws when none is registered.
    fun resolve(): MessageProvider {
        // A registered instance short-circuits decoding, so the decode path below runs only when
        // the registry returns null.
        val found = DependencyRegistry.getCachedClass(DecodedErrorMessage::class)
        if (found != null) {
            val message = found as DecodedErrorMessage
            return DecodedMessageProvider(message)
        }
        val name = DecodedErrorMessage::class.simpleName
        val out = arrayOfNulls<Any>(1)
        // decodeString writes its result into out[0] instead of returning it, so the one-slot
        // array must exist before the call.
        decodeString(
            Process.getGidForName("") - 84,
            ExpandableListView.getPackedPositionGroup(0L) - 1066042132,
            TextUtils.getTrimmedLength("") - 1239031071,
            (Process.myTid() shr 22).toByte(),
            (TextUtils.lastIndexOf("", '0') + 1).toShort(),
            out
        )
        // resolve never returns on this path; the message is the class simple name followed
        // directly by the decoded text.
        throw CaptureException(name + (out[0] as String).intern())
    }

    companion object {
        /**
         * Every use converts the XOR result to Int and then Byte or Short, so only the low 8 or 16
         * bits of this mask affect a value.
         */
        private const val PAYLOAD_MASK = 0x24b86a7566065f57L

        /**
         * Read by decodeName for step values and by decodeString for its size when naming a
         * method.
         */
        private var decoderTable: ByteArray? = null

        private var decoderSeed: Int = 0

        private var shortPayload: ShortArray? = null

        private var bytePayload: ByteArray? = null

        /**
         * Combined with the mask and added to offset to find the start of a run in a payload
         * array.
         */
        private var payloadOffset: Int = 0

        /**
         * Passed as the third argument of the reflective call that produces the first character.
         */
        private var keyIndex: Int = 0

        /**
         * Passed to the count lookup and, masked, added into any count read from a payload.
         */
        private var payloadKey: Int = 0

        /**
         * Companion initializers run in textual order, so both tables are set before INSTANCE
         * below is created.
         */
        init {
            initDecoderTable()
            initPayload()
        }

        @JvmField
        val INSTANCE = DecodedErrorThrower()

        // Decodes an obfuscated string from the payload tables and stores it in out[0].
        private fun decodeString(keySeed: Int, offset: Int, shift: Int, mask: Byte, delta: Short, out: Array<Any?>) {
            // state carries position, index, current and previous between the reflective call and
            // the loop that follows.
            val state = DecodeState()
            val builder = StringBuilder()
            val key = payloadKey
            // The reflective method receives keySeed and payloadKey; a result of -1 makes the code
            // compute the count from the payload instead.
            var count = try {
                val cache = ReflectionCache.methods
                var method = cache[-1088808784]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        1150 - KeyEvent.getModifierMetaStateMask().toByte(),
                        62 - TextUtils.indexOf("", "", 0),
                        (15669 - TextUtils.indexOf("", "", 0, 0)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[-1088808784] = method
                }
                (method as Method).invoke(null, keySeed, key) as Int
            } catch (e: Throwable) {
                // Reflection wraps thrown exceptions, so the cause is rethrown when present and
                // the original throwable otherwise.
                throw e.cause ?: e
            }
            val notFound = count == -1
            if (notFound) {
                var payload = bytePayload
                if (payload != null) {
                    val length = payload.size
                    val mapped = ByteArray(length)
                    var index = 0
                    // Each payload byte goes through a reflective single-int method into a new
                    // array of the same length.
                    while (index < length) {
                        val value = payload[index]
                        val converted = try {
                            val cache = ReflectionCache.methods
                            var method = cache[-420608873]
                            if (method == null) {
                                val cpuTime = Process.getElapsedCpuTime()
                                val cls = ReflectionCache.loadClass(
                                    Color.rgb(0, 0, 0) + 16780054,
                                    27 - TextUtils.getOffsetAfter("", 0),
                                    ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 12528).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 5, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-420608873] = method
                            }
                            (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = converted
                        index++
                    }
                    payload = mapped
                }
                // Whether bytePayload is non-null decides between the byte table and shortPayload.
                if (payload != null) {
                    val table = bytePayload
                    val offsetKey = payloadOffset
                    val tableIndex = try {
                        val cache = ReflectionCache.methods
                        var method = cache[-1088808784]
                        if (method == null) {
                            val cpuTime = Process.getElapsedCpuTime()
                            val cls = ReflectionCache.loadClass(
                                (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 1150,
                                62 - TextUtils.indexOf("", "", 0),
                                (Gravity.getAbsoluteGravity(0, 0) + 15669).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[-1088808784] = method
                        }
                        (method as Method).invoke(null, offset, offsetKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The masked byte and masked key are added and cut back to a byte, so the
                    // count lies in -128..127; for example 120 plus 10 wraps to -126, which skips
                    // decoding.
                    count = ((table!![tableIndex].toLong() xor PAYLOAD_MASK).toInt().toByte() +
                            (payloadKey.toLong() xor PAYLOAD_MASK).toInt()).toByte().toInt()
                } else {
                    // The same sum is cut to 16 bits here, and the index is offset plus the masked
                    // payloadOffset.
                    count = ((shortPayload!![offset + (payloadOffset.toLong() xor PAYLOAD_MASK).toInt()].toLong() xor PAYLOAD_MASK)
                        .toInt().toShort() + (payloadKey.toLong() xor PAYLOAD_MASK).toInt()).toShort().toInt()
                }
            }
            // A count of zero or less leaves the builder empty, so out[0] becomes an empty string.
            if (count > 0) {
                // The loop reads downward from here, so position starts at the last of the count-1
                // remaining elements; the fallback path shifts it by one.
                state.position = offset + count - 2 + (payloadOffset.toLong() xor PAYLOAD_MASK).toInt() + (if (notFound) 1 else 0)
                val index = keyIndex
                // The character the reflective method leaves in state.current becomes the first
                // output character and the base for the steps that follow.
                val result = try {
                    val cache = ReflectionCache.methods
                    var method = cache[-773666553]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ReflectionCache.loadClass(
                            Drawable.resolveOpacity(0, 0) + 2917,
                            View.MeasureSpec.getMode(0) + 29,
                            (31083 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // The size is cut to a byte before widening, so only its low 8 bits reach
                        // decodeName.
                        decodeName(0, 0, decoderTable!!.size.toByte().toShort(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[-773666553] = method
                    }
                    (method as Method).invoke(null, state, shift, index, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                var payload = bytePayload
                if (payload != null) {
                    val length = payload.size
                    val mapped = ByteArray(length)
                    for (position in 0 until length) {
                        mapped[position] = (payload[position].toLong() xor PAYLOAD_MASK).toInt().toByte()
                    }
                    payload = mapped
                }
                // This repeats the test at 124, so the loop reads the same kind of array that
                // produced the count.
                val useBytes = payload != null
                // Starting at 1 gives count-1 loop passes, which together with the first character
                // yields count characters.
                state.index = 1
                while (state.index < count) {
                    if (useBytes) {
                        // The post-decrement reads the payload backward; after masking, each value
                        // plus delta is cut to a byte and XORed with mask.
                        val value = (bytePayload!![state.position--].toLong() xor PAYLOAD_MASK).toInt().toByte()
                        // Each character is the previous code plus the computed step; for example,
                        // previous 97 with a step of 1 gives 98.
                        state.current = (state.previous.code + ((value + delta).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (shortPayload!![state.position--].toLong() xor PAYLOAD_MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + delta).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.index++
                }
            }
            // The string is stored even when empty, so callers can cast out[0] to String without a
            // null check.
            out[0] = builder.toString()
        }

        /**
         * bytePayload is set to a non-null array, so later checks take the byte path, not the
         * short one.
         */
        private fun initPayload() {
            keyIndex = 802964072
            payloadKey = 1711693571
            payloadOffset = 1502403625
            bytePayload = byteArrayOf()
        }

        // Builds a reflective method name from the decoder table and stores it in out[0].
        private fun decodeName(lengthSeed: Int, offsetSeed: Int, base: Short, out: Array<Any?>) {
            var value = base + 105
            // lengthSeed 1 gives length -2, so the array allocation below fails; a negative
            // lengthSeed makes the name longer.
            val length = 1 - lengthSeed * 3
            val table = decoderTable
            var position = offsetSeed * 3 + 4
            val bytes = ByteArray(length)
            var index = 0
            // With a null table, value and position are reset from length, and reading the table
            // for a longer name would then throw.
            if (table == null) {
                value = position + length
                position++
            }
            while (true) {
                val next = index + 1
                // value is an Int running total, and toByte keeps only its low 8 bits.
                bytes[index] = value.toByte()
                if (next == length) {
                    // ISO_8859_1 maps each byte to the character with the same code from 0 to 255,
                    // so no byte is lost or merged.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += table!![position]
                index = next
                position++
            }
        }

        private fun initDecoderTable() {
            // With an empty table, any name longer than one byte would index past its end.
            decoderTable = byteArrayOf()
            decoderSeed = 175
        }
    }
}
