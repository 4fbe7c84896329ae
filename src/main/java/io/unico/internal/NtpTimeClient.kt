/*
 * Measures the offset between the device clock and a network time server with a single SNTP
 * exchange over UDP, keeping the last successful offset. cancel() picks a host from the list,
 * requestTime sends a 48-byte request stamped with the local time, then reads the reply's
 * timestamps and checks its header through checkStatus. Host names and error texts come from
 * decode, which needs the seed and byte table that init sets. Kotlin runs initializers in
 * declaration order, so init finishes before the host list is built.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import kotlin.math.sign
import kotlin.random.Random

object NtpTimeClient {

    /**
     * Read by methodName; initEncodedBytes sets it to an empty array.
     */
    private lateinit var methodNameBytes: ByteArray

    /**
     * XORed with a constant and then into every transformed character value in decode.
     */
    private var seed: Long = 0

    /**
     * Last offset obtained in milliseconds; it stays 0 until a request succeeds.
     */
    private var cachedTime: Long = 0

    init {
        initEncodedBytes()
        initSeed()
    }

    // Time servers, one of them is picked at random per request
    private val dispatchDisplayHint: List<String> = listOf(
            decode("", 46274 - ViewConfiguration.getGlobalActionKeyTimeout().sign).intern(),
            decode("", 37507 - AudioTrack.getMinVolume().sign.toInt()).intern(),
            decode("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 6301).intern(),
            decode("", 61602 - TextUtils.indexOf("", '0', 0)).intern())

    private fun initEncodedBytes() {
        methodNameBytes = byteArrayOf()
    }

    private fun initSeed() {
        seed = 8625626455632570762L
    }

    // Decodes an encoded string; the per-character transform and the index step are resolved reflectively
    private fun decode(encoded: String, key: Int): String {
        // Key and index live in a shared state object that the reflective methods receive.
        val chars = encoded.toCharArray()
        val state = LongCipherState()
        state.key = key
        val length = chars.size
        val values = LongArray(length)
        state.index = 0
        // The loop body never increments state.index itself, so the loop moves on only if the step
        // method changes it.
        while (state.index < chars.size) {
            val index = state.index
            val value = try {
                val cache = HiddenMethodCache.setAdapter
                // The Method is looked up once and stored in HiddenMethodCache.setAdapter under a
                // fixed key, so later characters and calls skip the reflection lookup.
                var transform = cache[486545053]
                if (transform == null) {
                    val owner = HiddenMethodCache.setX(
                            723 - SystemClock.elapsedRealtime().sign,
                            (40887 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                            Color.blue(0) + 39) as Class<*>
                    transform = owner.getMethod(methodName(0, 0, 1),
                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache[486545053] = transform
                }
                (transform as Method).invoke(null, chars[index].code, state, state) as Long
            } catch (e: Throwable) {
                // Method.invoke wraps errors thrown by the target in InvocationTargetException;
                // rethrowing the cause surfaces the original error.
                throw e.cause ?: e
            }
            values[index] = value xor (seed xor 0x7c7c7f1d451dc0bL)
            try {
                val cache = HiddenMethodCache.setAdapter
                var step = cache[-400195982]
                if (step == null) {
                    val owner = HiddenMethodCache.setX(
                            2038 - View.MeasureSpec.getMode(0),
                            (43296 - ViewConfiguration.getZoomControlsTimeout().sign).toChar(),
                            42 - android.os.Process.getGidForName("")) as Class<*>
                    step = owner.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                    cache[-400195982] = step
                }
                (step as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The first loop leaves state.index at the end, so it is reset before the second pass.
        // toInt().toChar() keeps the low 16 bits of each value.
        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            result[index] = values[index].toInt().toChar()
            try {
                val cache = HiddenMethodCache.setAdapter
                var step = cache[-400195982]
                if (step == null) {
                    val owner = HiddenMethodCache.setX(
                            2037 - TextUtils.indexOf("", '0', 0, 0),
                            (43295 - PointF.length(0f, 0f).sign.toInt()).toChar(),
                            42 - KeyEvent.getModifierMetaStateMask().toByte()) as Class<*>
                    step = owner.getMethod(methodName(0, 0, 0), Any::class.java, Any::class.java)
                    cache[-400195982] = step
                }
                (step as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(result)
    }

    // Builds the name of a reflectively called method from the encoded bytes
    private fun methodName(start: Byte, size: Int, first: Byte): String {
        // The running value starts at first*2+103, so first=1 gives 105. Each later byte subtracts
        // the next table entry, read from index 4 - start*3.
        var value = first * 2 + 103
        // With size 0 the length is 1, so the loop writes one byte and breaks before reading the
        // table.
        val length = size * 2 + 1
        val table = methodNameBytes
        var index = 4 - start * 3
        val out = ByteArray(length)
        var position = 0
        while (true) {
            out[position] = value.toByte()
            if (position == length - 1) break
            position++
            value += -table[index]
            index++
        }
        // Masking with 0xff turns each byte into a char in 0..255 instead of a negative code.
        return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
    }

    /**
     * Returns the clock offset in milliseconds, or null when any step throws, including a timeout,
     * lookup failure or a rejected reply.
     */
    private fun requestTime(host: String): Long? {
        try {
            DatagramSocket().use { socket ->
                val address = InetSocketAddress(host, 123)
                socket.connect(address)
                // receive() throws SocketTimeoutException after 15 s without a reply; the catch
                // below turns it into null.
                socket.soTimeout = 15000

                // The same buffer holds the request and then the reply, so the reply overwrites
                // the request bytes.
                val buffer = ByteArray(48)
                val request = DatagramPacket(buffer, buffer.size, address)

                // 27 is 0x1B: leap indicator 0, version 3, mode 3 (client).
                buffer[0] = 27

                val requestTicks = System.currentTimeMillis()
                // elapsedRealtime is monotonic, so the round-trip time cannot be skewed by
                // wall-clock changes during the exchange.
                val requestTime = SystemClock.elapsedRealtime()
                // The local send time goes into the transmit-timestamp field at offset 40. The
                // server echoes it back at offset 24.
                buffer.setX(40, requestTicks)

                socket.send(request)

                val response = DatagramPacket(buffer, buffer.size)
                socket.receive(response)

                val responseTicks = requestTicks + (SystemClock.elapsedRealtime() - requestTime)
                val originateTime = buffer.setX(24)
                val responseTicks2 = buffer.setX(32)
                val transmitTime = buffer.setX(40)
                // Worked example: originate 1000, receive 1600, transmit 1610, local arrival 1020.
                // That gives ((1600-1000)+(1610-1020))/2 = (600+590)/2 = 595 ms.
                val clockOffset = (responseTicks2 - originateTime + (transmitTime - responseTicks)) / 2

                // li is the top two bits of byte 0, vn the low three bits of byte 0, and mode all
                // of byte 1 as 0..255.
                val li = 3 and (buffer[0].toInt() shr 6)
                val vn = buffer[0].toInt() and 0x07
                val mode = buffer[1].toInt() and 0xff

                checkStatus(li, vn, mode, transmitTime)

                return clockOffset
            }
        } catch (e: Exception) {
            // Returning null lets cancel() keep the previous cached offset.
            e.printStackTrace()
        }
        return null
    }

    /**
     * Big-endian unsigned 32-bit read. The first byte is widened to Long before the shift, so
     * bytes 0x80 00 00 00 give 2147483648, not a negative number.
     */
    private fun ByteArray.read32(index: Int): Long =
            ((this[index].toLong() and 0xff) shl 24) +
                    ((this[index + 1].toInt() and 0xff) shl 16) +
                    ((this[index + 2].toInt() and 0xff) shl 8) +
                    (this[index + 3].toInt() and 0xff)

    // Reads an NTP timestamp (seconds since 1900 and a 32-bit fraction) as Unix milliseconds
    private fun ByteArray.setX(index: Int): Long {
        // 2208988800 is the number of seconds from 1900 to 1970. A fraction of 0x80000000 adds 500
        // ms. An all-zero stamp yields 0.
        val seconds = read32(index)
        val fraction = read32(index + 4)
        if (seconds == 0L && fraction == 0L) return 0
        return (seconds - 2208988800) * 1000 + fraction * 1000 / 4294967296
    }

    /**
     * Writes the low 32 bits big-endian; higher bits of value are dropped.
     */
    private fun ByteArray.setY(index: Int, value: Long) {
        this[index] = (value shr 24).toByte()
        this[index + 1] = (value shr 16).toByte()
        this[index + 2] = (value shr 8).toByte()
        this[index + 3] = (value shr 0).toByte()
    }

    private fun ByteArray.setX(index: Int, time: Long) {
        // cancel reads only the array; the two key arguments and offsetHint are ignored there.
        cancel(arrayOf<Any?>(this, index, time), -129761183, 129761183, index)
    }

    // Writes a Unix time in milliseconds as an NTP timestamp into args[0] at offset args[1]
    @JvmStatic
    fun cancel(args: Array<Any?>, key: Int, keyComplement: Int, offsetHint: Int): Any? {
        // args must hold a ByteArray, an index and a time in that order, or the casts throw
        // ClassCastException.
        val buffer = args[0] as ByteArray
        val index = (args[1] as Number).toInt()
        val time = (args[2] as Number).toLong()
        if (time == 0L) {
            // A zero time writes eight zero bytes, matching the read side, which maps all-zero
            // back to 0.
            buffer.fill(0, index, index + 8)
        } else {
            val timeSeconds = time / 1000
            val seconds = timeSeconds + 2208988800
            buffer.setY(index, seconds)
            // Worked example: time 1500 gives seconds 2208988801, remainder 500 and fraction
            // 500*4294967296/1000 = 2147483648.
            val timeMilliseconds = time - timeSeconds * 1000
            var fraction = timeMilliseconds * 4294967296 / 1000
            // The low 8 bits get a random value in 0..254. One fraction unit is about 0.23 ns, so
            // this shifts the stamp by under 60 ns.
            fraction = fraction and 0xFFFFFF00L or ((Math.random() * 255.0).toLong() and 0xffL)
            buffer.setY(index + 4, fraction)
        }
        return null
    }

    private fun checkStatus(li: Int, vn: Int, mode: Int, transmitTime: Long) {
        // Checks run in order and the first failure throws. li 3 is rejected, vn must be 4 or 5,
        // and mode must be 1..15, so 0 and 16..255 throw.
        when {
            li == 3 -> throw Exception(decode("", AudioTrack.getMaxVolume().sign.toInt() + 22158).intern())
            vn != 4 && vn != 5 -> throw Exception(
                    decode("", (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 32869).intern() + vn)
            mode != 0 && mode <= 15 -> {
            }
            else -> throw Exception(
                    decode("", (ViewConfiguration.getLongPressTimeout() shr 16) + 63029).intern() + mode)
        }

        // A zero transmit timestamp is rejected even when the header checks pass.
        if (transmitTime == 0L) throw Exception(decode("", 25523 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern())
    }

    // Returns the clock offset from a random server, or the last known one if the request fails
    @JvmStatic
    fun cancel(): Long {
        // This blocks for up to the 15 s socket timeout. A failed request leaves cachedTime
        // unchanged.
        requestTime(dispatchDisplayHint.random(Random.Default))?.let { cachedTime = it }

        return cachedTime
    }
}
