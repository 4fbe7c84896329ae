/*
 * Reports facts about the device's active network: a transport label for Wi-Fi or cellular, the
 * downstream link bandwidth in kbps, and the first IPv4 address with its prefix length. The active
 * network is read once when the object is built, and each query then asks the connectivity manager
 * afresh for capabilities or link properties. The transport labels are not literals; decrypt
 * rebuilds them on every call by walking character tables through four methods found by reflection
 * and cached after their first lookup, with decodeName supplying those method names. All instances
 * share the companion counters, which each query method and decrypt advance as they run.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.PointF
import android.media.AudioTrack
import android.net.LinkAddress
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.net.Inet4Address

class ActiveNetworkInfoSource(context: Context) : NetworkInfoSource(context) {

    /**
     * A snapshot taken once at construction, so if the device later switches networks, every query
     * still describes this network; downstreamBandwidth checks it for null and returns null when
     * there was no active network.
     */
    private val network: Network? = connectivityManager.activeNetwork

    override fun connectionType(): String? {
        // Advances the shared counters. For example, with translationState at its initial 1,
        // layoutState becomes 32.
        val i = translationState + 31
        layoutState = i % 128
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
        // Wi-Fi is tested before cellular, so a network reporting both transports gets the Wi-Fi
        // label. Any other transport, or missing capabilities, yields null.
        return if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            val size = View.resolveSize(0, 0)
            val mask = (TextUtils.indexOf("", '0', 0) + 24886).toChar()
            val result = arrayOfNulls<Any>(1)
            // The label is written into result[0] by decrypt and then interned, so repeated calls
            // return one canonical String instance for equal text.
            decrypt("", "", "\u0000\u0000\u0000\u0000", size, mask, result)
            (result[0] as String).intern()
        } else if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            val i2 = translationState + 3
            layoutState = i2 % 128
            val result = arrayOfNulls<Any>(1)
            // The cellular label uses one of two decrypt argument sets, chosen by the parity of
            // the freshly advanced counter. The size and mask come from platform calls rather than
            // constants.
            if (i2 % 2 != 0) {
                val size = View.MeasureSpec.getSize(1)
                val mask = (29572 ushr (ViewConfiguration.getPressedStateDuration() - 36)).toChar()
                decrypt("", "", "\u0000\u0000\u0000\u0000", size, mask, result)
            } else {
                val size = View.MeasureSpec.getSize(0)
                val mask = (30492 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar()
                decrypt("", "", "\u0000\u0000\u0000\u0000", size, mask, result)
            }
            val type = (result[0] as String).intern()
            val i3 = translationState + 25
            layoutState = i3 % 128
            type
        } else {
            null
        }
    }

    override fun downstreamBandwidth(): String? {
        val i = layoutState + 19
        var i1 = i % 128
        translationState = i1
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        var bandwidth: String? = null
        val network = network
        // With no active network the capability lookup is skipped entirely and bandwidth stays
        // null.
        if (network != null) {
            i1 += 115
            layoutState = i1 % 128
            val networkCapabilities = connectivityManager.getNetworkCapabilities(network)
            if (i1 % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            if (networkCapabilities != null) {
                val i3 = translationState + 103
                layoutState = i3 % 128
                // The capability value is in kilobits per second and is returned as decimal text,
                // so 10000 becomes "10000"; missing capabilities leave the result null.
                bandwidth = networkCapabilities.linkDownstreamBandwidthKbps.toString()
                if (i3 % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
            }
            val i4 = layoutState + 67
            translationState = i4 % 128
        }
        return bandwidth
    }

    override fun ipAddress(): String? {
        val i = translationState + 119
        layoutState = i % 128
        val linkProperties = connectivityManager.getLinkProperties(network)
        if (i % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        // When the stored network has no link properties, there is no address to report.
        if (linkProperties == null) {
            return null
        }
        val linkAddresses: List<LinkAddress>? = linkProperties.linkAddresses
        if (linkAddresses != null) {
            val i3 = layoutState + 75
            translationState = i3 % 128
            if (i3 % 2 == 0) {
                linkAddresses.iterator()
                throw NullPointerException()
            }
            val iterator = linkAddresses.iterator()
            val i4 = translationState + 69
            layoutState = i4 % 128
            // first IPv4 address of the active network
            var address: LinkAddress? = null
            // Scans in list order and keeps the first IPv4 entry. IPv6 entries are passed over, so
            // a network with only IPv6 addresses gives null.
            while (iterator.hasNext()) {
                val candidate = iterator.next()
                if (candidate.address is Inet4Address) {
                    address = candidate
                    break
                }
            }
            return if (address != null) {
                // Concatenates the host address text, the literal shown and the prefix length as
                // decimal text, with no other formatting.
                address.address.hostAddress + "" + address.prefixLength.toString()
            } else {
                null
            }
        }
        return null
    }

    companion object {
        /**
         * decodeName subtracts entries from this table byte by byte, and its size also seeds the
         * fourth method name that decrypt looks up.
         */
        private var nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 139
        private var decryptBase = 0
        private var decryptStep = 1
        /**
         * layoutState and translationState are counters shared by all instances. Each query method
         * advances them modulo 128, and some branches test their parity.
         */
        private var layoutState = 0
        private var translationState = 1
        /**
         * charMask, intMask and longMask are each folded through KEY_MASK by XOR in decrypt's
         * output step.
         */
        private var charMask = '\u7000'
        private var intMask = 517062532
        private var longMask = -6617607543834165372L
        private val KEY_MASK = 0xA42989001ED1BF84uL.toLong()

        // Builds a string from the given character tables into out[0], using methods looked up at runtime.
        private fun decrypt(state: String, data: String, key: String, keyOffset: Int, stateMask: Char, out: Array<Any?>) {
            val step = decryptBase + 75
            decryptStep = step % 128
            val keyChars = key.toCharArray()
            val dataChars = data.toCharArray()
            val stateChars = state.toCharArray()
            val cipher = CipherState()
            val stateLength = stateChars.size
            val stateTable = CharArray(stateLength)
            val keyLength = keyChars.size
            val keyTable = CharArray(keyLength)
            // The loop rewrites these copied tables in place. The state table's first char is then
            // XORed with stateMask and the key table's third char is shifted by keyOffset, so both
            // arguments change the output.
            System.arraycopy(stateChars, 0, stateTable, 0, stateLength)
            System.arraycopy(keyChars, 0, keyTable, 0, keyLength)
            stateTable[0] = (stateTable[0].code xor stateMask.code).toChar()
            keyTable[2] = (keyTable[2].code + keyOffset).toChar()
            val dataLength = dataChars.size
            val result = CharArray(dataLength)
            cipher.index = 0
            val loopStep = decryptBase + 7
            decryptStep = loopStep % 128
            // Produces one output char per data char. cipher.index serves both as the loop
            // position and as state seen by the reflective calls, which receive cipher itself.
            while (cipher.index < dataLength) {
                val roundStep = decryptBase + 21
                decryptStep = roundStep % 128
                val methodCache = ReflectionCache.methodCache
                val keyIndex: Int
                val stateIndex: Int
                try {
                    // Each of the four methods is looked up only when its cache slot is empty,
                    // using a class from ReflectionCache.loadClass and a name built by decodeName.
                    // The result is stored so that later rounds and later calls skip the
                    // reflection.
                    var first = methodCache[1265898568]
                    if (first == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val cls = ReflectionCache.loadClass(
                            2839 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            28 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            (MotionEvent.axisFromString("") + 12530).toChar()
                        ) as Class<*>
                        val b = (nameSeed and 7).toByte()
                        val b1 = (b - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), b1.toShort(), b1.toShort(), name)
                        first = cls.getMethod(name[0] as String, Any::class.java)
                        methodCache[1265898568] = first
                    }
                    // The first two methods each take the cipher object and return an index:
                    // keyIndex picks from the key table and stateIndex from the state table.
                    keyIndex = (first as Method).invoke(null, cipher) as Int
                    var second = methodCache[744575383]
                    if (second == null) {
                        val classId = 2749 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        val length = PointF.length(0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            classId,
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 28,
                            (Process.myTid() shr 22).toChar()
                        ) as Class<*>
                        val b = (nameSeed and 6).toByte()
                        val b1 = (b - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), b1.toShort(), b1.toShort(), name)
                        second = cls.getMethod(name[0] as String, Any::class.java)
                        methodCache[744575383] = second
                    }
                    stateIndex = (second as Method).invoke(null, cipher) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException. Rethrowing the cause surfaces the original error,
                    // or the throwable itself when it has no cause.
                    throw e.cause ?: e
                }
                // The state char at index mod 4 is scaled by 32718 and passed, together with the
                // key char, to the third method; its return value is ignored.
                val roundValue = stateTable[cipher.index % 4].code * 32718
                val keyChar = keyTable[keyIndex]
                try {
                    var third = methodCache[199378119]
                    if (third == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val cls = ReflectionCache.loadClass(
                            480 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            52 - TextUtils.lastIndexOf("", '0'),
                            (KeyEvent.keyCodeFromString("") + 23105).toChar()
                        ) as Class<*>
                        val b = 0.toByte()
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), b1.toShort(), b1.toShort(), name)
                        third = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[199378119] = third
                    }
                    (third as Method).invoke(null, cipher, roundValue, keyChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The fourth method mixes the scaled state char at stateIndex with the same key
                // char read again. Its char result replaces the key table entry at stateIndex.
                val stateValue = stateTable[stateIndex].code * 32718
                val nextKeyChar = keyTable[keyIndex]
                val mixed: Char
                try {
                    var fourth = methodCache[-2076049582]
                    if (fourth == null) {
                        val cls = ReflectionCache.loadClass(
                            1925 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            TextUtils.indexOf("", '0', 0) + 43,
                            (22068 - Gravity.getAbsoluteGravity(0, 0)).toChar()
                        ) as Class<*>
                        val b = nameBytes!!.size.toByte()
                        val b1 = (b - 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toInt(), b1.toShort(), b1.toShort(), name)
                        fourth = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[-2076049582] = fourth
                    }
                    mixed = (fourth as Method).invoke(null, stateValue, nextKeyChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                keyTable[stateIndex] = mixed
                val current = cipher.value
                // The state table entry at that index takes cipher.value, so both tables change
                // each round and later rounds read the updated entries.
                stateTable[stateIndex] = current
                val index = cipher.index
                // The output char is cipher.value XOR the data char, further XORed with the three
                // masks, each folded through KEY_MASK. Narrowing to Int and then to Char keeps the
                // low 16 bits.
                val l = (current.code xor dataChars[index].code).toLong() xor (longMask xor KEY_MASK)
                val intPart = (intMask.toLong() xor KEY_MASK).toInt()
                val charPart = (charMask.code.toLong() xor KEY_MASK).toInt().toChar()
                result[index] = (intPart.toLong() xor l xor charPart.code.toLong()).toInt().toChar()
                cipher.index = index + 1
            }
            // The finished chars become the string placed in out[0], which callers cast to String.
            out[0] = String(result)
        }

        // Builds a method name from the name table into out[0].
        private fun decodeName(start: Int, count: Short, offset: Short, out: Array<Any?>) {
            val bytes = nameBytes
            // value starts at start plus 117, and the name is count*4+1 bytes long, so count 2
            // gives 9 bytes. offset moves where reading begins: with offset 0, the first table
            // byte read is bytes[4].
            var value = start + 117
            val length = count * 4 + 1
            var index = 3 - offset * 4
            val result = ByteArray(length)
            val last = length - 1
            if (bytes == null) {
                value += -last
            }
            var position = 0
            while (true) {
                index++
                result[position] = value.toByte()
                if (position == last) {
                    // ISO-8859-1 maps every byte to the char with the same unsigned code, so the
                    // name has exactly length chars.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += -bytes!![index]
            }
        }
    }
}
