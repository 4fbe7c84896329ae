/*
 * Holds a device-info result paired with an arbitrary payload and gives them value semantics:
 * equality checks the device-info reference and compares the payload with equals, and the hash
 * combines both. toString builds its text from two strings produced at run time by
 * decryptToResult. That method walks a char buffer and resolves its per-character step methods
 * through reflection, caching them in ReflectionCache.methods. decryptSlice builds the name of one
 * of those methods from the encodedBytes table. Every public method also updates the two companion
 * counters, which all instances share.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto.DeviceInfoResult
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class DeviceInfoEntry(
    private val deviceInfo: DeviceInfoResult,
    private val payload: Any
) {

    /**
     * Returns the payload given at construction, and updates the shared counter on each call.
     */
    fun currentPayload(): Any {
        val b1 = counterB + 83
        counter = b1 % 128
        val result = payload
        if (b1 % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        var b1 = (counter + 13) % 128
        counterB = b1
        if (this === other) return true
        if (other !is DeviceInfoEntry) {
            b1 += 123
            counter = b1 % 128
            return false
        }
        // deviceInfo is compared by reference, so two entries that wrap equal but distinct
        // DeviceInfoResult objects are not equal.
        if (deviceInfo !== other.deviceInfo) return false
        if (payload != other.payload) {
            counter = (counterB + 67) % 128
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        counterB = (counter + 121) % 128
        // Combines both fields with the usual 31 multiplier, so entries that are equal under
        // equals produce the same hash.
        val result = 31 * deviceInfo.hashCode() + payload.hashCode()
        val b3 = counter + 15
        counterB = b3 % 128
        if (b3 % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    fun currentDeviceInfo(): DeviceInfoResult {
        val b1 = counterB + 93
        counter = b1 % 128
        if (b1 % 2 != 0) {
            throw NullPointerException()
        }
        return deviceInfo
    }

    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        decryptToResult("", Gravity.getAbsoluteGravity(0, 0) + 1, prefix)
        val head = (prefix[0] as String).intern()
        val deviceInfoText = deviceInfo.toString()
        val nanos = SystemClock.elapsedRealtimeNanos()
        // The separator's seed is the sign of elapsedRealtimeNanos, collapsed to -1, 0 or 1.
        val sign = if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1
        val separator = arrayOfNulls<Any>(1)
        decryptToResult("", sign, separator)
        // Concatenates the decoded head, deviceInfo's text, the decoded separator and the
        // payload's text, in that order.
        val result = head + deviceInfoText + (separator[0] as String).intern() + payload + ""
        val b3 = counter + 17
        counterB = b3 % 128
        if (b3 % 2 == 0) {
            throw NullPointerException()
        }
        return result
    }

    companion object {
        /**
         * Byte table that decryptSlice reads and whose first byte decryptToResult uses;
         * initStatics resets it.
         */
        private var encodedBytes: ByteArray? = null

        private var cipherSeed = 0

        private var opIndex = 0

        private var opIndexAlt = 1

        /**
         * Companion state, so every DeviceInfoEntry and every call reads and writes the same two
         * counters.
         */
        private var counter = 0
        private var counterB = 1

        private var cipherKey = -4306304240975981569L

        /**
         * Runs from the companion init block, so the table and seed are in place before any
         * decode.
         */
        internal fun initStatics() {
            encodedBytes = byteArrayOf()
            cipherSeed = 106
        }

        init {
            initStatics()
        }

        // Decodes an obfuscated string and stores it in strArr[0].
        private fun decryptToResult(str: String?, i: Int, strArr: Array<Any?>) {
            var chars: CharArray? = null
            if (str != null) {
                val b1 = opIndexAlt + 79
                opIndex = b1 % 128
                if (b1 % 2 != 0) {
                    str.toCharArray()
                    throw NullPointerException()
                }
                chars = str.toCharArray()
            }
            val state = CipherState()
            // The key is xored with a fixed constant before it is passed to decode, together with
            // the chars and the seed i; the first four chars of the result act as a key block and
            // are kept out of the output.
            val cs = CipherState.decode(cipherKey xor 0x6816e5e238159b44L, chars, i)
            // Starts at index 4 because positions 0 to 3 hold that key block.
            state.position = 4
            while (true) {
                val pos = state.position
                if (pos >= cs.size) {
                    // Once every position has been processed, the chars from index 4 onward become
                    // the string stored in strArr[0].
                    strArr[0] = String(cs, 4, cs.size - 4)
                    return
                }
                val b2 = opIndex + 21
                opIndexAlt = b2 % 128
                val offset = pos - 4
                state.offset = offset
                // Each char is xored with the key-block char at pos % 4, cycling through the four;
                // for example, position 9 pairs with block char 1.
                val mixed = (cs[pos].code xor cs[pos % 4].code).toLong()
                val cache = ReflectionCache.methods
                val decoded: Char = try {
                    // The per-char method is looked up once and cached under a fixed key, so later
                    // calls skip the reflective lookup.
                    var decodeChar = cache[1615051288]
                    if (decodeChar == null) {
                        val cls = ReflectionCache.loadClass(
                            479 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            53 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (23104 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        val first = encodedBytes!![0]
                        val nameSeed = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decryptSlice(nameSeed, nameSeed.toShort(), (-first).toByte().toInt(), name)
                        decodeChar = cls.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        cache[1615051288] = decodeChar
                    }
                    (decodeChar as Method).invoke(null, mixed, offset.toLong(), cipherKey) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause, so an exception raised inside the reflected method
                    // surfaces as itself rather than wrapped by Method.invoke.
                    throw e.cause ?: e
                }
                cs[pos] = decoded
                try {
                    var advance = cache[1760779253]
                    if (advance == null) {
                        val classSeed = 151 - TextUtils.lastIndexOf("", '0', 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val volumeSign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
                        advance = (ReflectionCache.loadClass(
                            classSeed,
                            volumeSign + 42,
                            (View.combineMeasuredStates(0, 0) + 59471).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1760779253] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a string from the encoded byte table and stores it in outputArray[0].
        private fun decryptSlice(encodedByte: Byte, cipherSeed: Short, cipherOffset: Int, outputArray: Array<Any?>) {
            // Table reads start four bytes past cipherOffset, because offset is incremented before
            // each read.
            var offset = cipherOffset + 4
            var index = cipherSeed * 3 + 106
            // Output length grows as encodedByte falls; for example, encodedByte -2 gives 1 + 8 =
            // 9 bytes.
            val limit = 1 - encodedByte * 4
            val bytes = encodedBytes
            val output = ByteArray(limit)
            val last = limit - 1
            var i = 0
            if (bytes == null) {
                index += last
            }
            while (true) {
                // Each output byte is the running sum truncated to a byte, and after each write
                // the sum grows by the next table byte.
                output[i] = index.toByte()
                offset++
                if (i == last) {
                    // ISO-8859-1 maps each byte to the char with the same code from 0 to 255, so
                    // no byte is lost in the conversion.
                    outputArray[0] = String(output, Charsets.ISO_8859_1)
                    return
                }
                val next = bytes!![offset]
                i++
                index += next
            }
        }
    }
}
