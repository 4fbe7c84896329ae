/*
 * Holds a license payload string and its master signature, which Gson fills through the
 * SerializedName keys because the class only ever sets them to null itself. component1 and
 * component2 expose the two fields for destructuring, equals and hashCode use both fields, and
 * toString puts them between two strings decoded at run time. Every public method updates the
 * shared companion counters accessCounter and accessPhase, and several branch on whether a counter
 * sum is even or odd. Decoding goes through decryptString, which resolves helper methods by
 * reflection, caches them in MethodResolver.cache and builds their names with decryptBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

public class LicensePayload {
    @SerializedName(value = "licensePayloadB64")
    private var licensePayloadB64: String? = null

    @SerializedName(value = "masterLicenseSignature")
    private var masterLicenseSignature: String? = null

    /**
     * Returns the payload only when accessPhase + 39 is even; for example, with accessPhase 1 the
     * sum is 40, accessCounter becomes 40 and the payload is returned, but with an even phase the
     * call throws NullPointerException.
     */
    public operator fun component1(): String? {
        val phase = accessPhase
        val first = phase + 107
        accessCounter = first % 128
        val payload = this.licensePayloadB64
        val second = phase + 39
        accessCounter = second % 128
        if (second % 2 == 0) {
            return payload
        }
        throw NullPointerException()
    }

    /**
     * Always returns the signature. For example, with accessCounter 0, accessPhase becomes 35 and
     * accessCounter becomes (35 + 85) % 128 = 120.
     */
    public operator fun component2(): String? {
        val first = accessCounter + 35
        val phase = first % 128
        accessPhase = phase
        val signature = this.masterLicenseSignature
        val second = phase + 85
        accessCounter = second % 128
        return signature
    }

    override fun equals(other: Any?): Boolean {
        var counter = accessCounter
        val step = counter + 25
        accessPhase = step % 128
        if (step % 2 == 0) {
            // always throws ArithmeticException
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val trap = 78 / 0
            if (this === other) {
                counter += 49
                accessPhase = counter % 128
                return true
            }
        } else if (this === other) {
            counter += 49
            accessPhase = counter % 128
            return true
        }
        // Kotlin's != calls equals and also handles null, so two payloads whose fields are both
        // null still count as equal.
        if (other is LicensePayload) {
            if (licensePayloadB64 != other.licensePayloadB64) {
                return false
            }
            if (masterLicenseSignature != other.masterLicenseSignature) {
                return false
            }
            return true
        }
        // Any object that is not a LicensePayload, including null, ends here and compares unequal.
        counter += 93
        accessPhase = counter % 128
        return false
    }

    /**
     * Both fields must be non-null on either branch, because the !! calls throw
     * NullPointerException otherwise.
     */
    override fun hashCode(): Int {
        val step = accessCounter + 21
        accessPhase = step % 128
        return if (step % 2 == 0) {
            (licensePayloadB64!!.hashCode() shr 59) - masterLicenseSignature!!.hashCode()
        } else {
            // The usual 31-multiplier mix of the two field hashes, chosen when accessCounter + 21
            // is odd.
            licensePayloadB64!!.hashCode() * 31 + masterLicenseSignature!!.hashCode()
        }
    }

    /**
     * Builds a prefix, the payload, a separator, the signature and a closing parenthesis. The key,
     * length and offset for each decoded piece come from sign comparisons of platform call
     * results, each giving -1, 0 or 1, added to fixed constants.
     */
    override fun toString(): String {
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val prefixKey = ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 25019).toChar()
        val prefixLength = KeyEvent.getModifierMetaStateMask().toByte() + 42
        val prefixOffset = 48 - AndroidCharacter.getMirror('0').code
        val prefixOut = arrayOfNulls<Any>(1)
        decryptString(prefixKey, prefixLength, prefixOffset, prefixOut)
        // intern() returns the pooled copy of the decoded prefix, so equal texts share one String
        // instance.
        val prefix = (prefixOut[0] as String).intern()
        val payload = this.licensePayloadB64
        val separatorKey = Color.red(0).toChar()
        val minVolume = AudioTrack.getMinVolume()
        val separatorLength = 25 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
        val separatorOffset = 40 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
        val separatorOut = arrayOfNulls<Any>(1)
        decryptString(separatorKey, separatorLength, separatorOffset, separatorOut)
        // Null fields show up as the text "null" in this concatenation and do not throw.
        val result = prefix + payload + (separatorOut[0] as String).intern() + masterLicenseSignature + ")"
        val step = accessPhase + 101
        accessCounter = step % 128
        return result
    }

    /**
     * State shared by all instances. None of these fields is synchronized, so concurrent calls
     * race on the counters.
     */
    private companion object {
        private var decodeKey: ByteArray? = null
        private var decodeSeed: Int = 0

        /**
         * Property initializers and init blocks run in textual order, so decodeKey and decodeSeed
         * are set before the counters below get their starting values.
         */
        init {
            initDecodeKey()
        }

        /**
         * Every update takes a sum % 128, which keeps these counters in 0..127 as long as they
         * start non-negative.
         */
        private var decryptCounter: Int = 0
        private var decryptPhase: Int = 1
        private var accessCounter: Int = 0
        private var accessPhase: Int = 1
        private var encodedChars: CharArray = charArrayOf()
        private var charKey: Long = 2158727249327849330L

        /**
         * Called once, from the companion's init block, when the class is first used.
         */
        private fun initDecodeKey() {
            decodeKey = byteArrayOf()
            decodeSeed = 88
        }

        // Builds a method name from the decode key table.
        private fun decryptBytes(count: Int, start: Short, seed: Byte, out: Array<Any?>) {
            // keyIndex starts at 3 - start * 3, which is 3 when start is 0. The first output byte
            // is seed + 97, and when decodeKey is null the byte is also reduced by keyIndex.
            var keyIndex = 3 - start * 3
            var value = seed + 97
            // count 0 gives a length of 1, so the loop stores a single byte and returns before it
            // reads from the key.
            val length = count * 2 + 1
            val key = decodeKey
            val target = ByteArray(length)
            var fill: Int
            if (key == null) {
                fill = 0
                value = -keyIndex + value
            } else {
                fill = 0
            }
            while (true) {
                val next = fill + 1
                target[fill] = value.toByte()
                if (next == length) {
                    // ISO_8859_1 turns each byte into exactly one char, so the name has length
                    // chars.
                    out[0] = String(target, Charsets.ISO_8859_1)
                    return
                }
                keyIndex++
                val keyByte = key!![keyIndex]
                fill = next
                value = -keyByte + value
            }
        }

        // Decodes a string from the encoded char table through reflectively resolved helpers.
        private fun decryptString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            // Works in two passes. The first turns each table char into a long through two
            // reflective helpers, and the second narrows those longs to chars. Only the helper
            // invoked with the cursor changes cursor.index in the first pass.
            val cursor = DecodeCursor()
            val values = LongArray(length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                if (index < length) {
                    val encoded = encodedChars[offset + index]
                    // Every helper is looked up at most once per cache id and then reused, as long
                    // as the cache keeps the entry.
                    val methodCache = MethodResolver.cache
                    val decoded: Long = try {
                        val args = arrayOf<Any?>(encoded.code)
                        var method = methodCache[-227177655]
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cpuTime = Process.getElapsedCpuTime()
                            val owner = MethodResolver.resolveClass(
                                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 943,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 59,
                                (48348 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(0, 0, decodeKey!!.size.toByte(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methodCache[-227177655] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Reflective calls wrap errors in InvocationTargetException. Rethrowing
                        // the cause passes the helper's own exception on to the caller.
                        throw e.cause ?: e
                    }
                    val position = cursor.index.toLong()
                    val seed = charKey
                    // Combines the decoded value with the char's position, the shared charKey and
                    // the caller's key.
                    val mixed: Long = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = seed
                        args[1] = position
                        args[0] = decoded
                        var method = methodCache[1361024280]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val owner = MethodResolver.resolveClass(
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 3127,
                                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 28,
                                Color.green(0).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(0, 0, 0, nameOut)
                            val name = nameOut[0] as String
                            val parameterTypes = arrayOfNulls<Class<*>>(4)
                            val longType = Long::class.javaPrimitiveType
                            parameterTypes[0] = longType
                            parameterTypes[1] = longType
                            parameterTypes[2] = longType
                            parameterTypes[3] = Int::class.javaPrimitiveType
                            method = owner.getMethod(name, *parameterTypes)
                            methodCache[1361024280] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Stores the value under the index read before the cursor helper runs, so it
                    // lines up with its source char.
                    values[index] = mixed
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = methodCache[1381282073]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val owner = MethodResolver.resolveClass(
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 2535,
                                27 - Color.green(0),
                                ExpandableListView.getPackedPositionGroup(0L).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decryptBytes(0, 0, 3, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methodCache[1381282073] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // The second pass starts again from index 0, and its steps advance
                    // decryptCounter and decryptPhase.
                    val chars = CharArray(length)
                    cursor.index = 0
                    val step = decryptPhase + 119
                    decryptCounter = step % 128
                    while (true) {
                        val charIndex = cursor.index
                        if (charIndex >= length) {
                            val text = String(chars)
                            val next = decryptCounter + 17
                            decryptPhase = next % 128
                            // out[0] is written only when decryptCounter + 17 is odd. When it is
                            // even, NullPointerException is thrown and out stays unset.
                            if (next % 2 != 0) {
                                out[0] = text
                                return
                            }
                            throw NullPointerException()
                        }
                        // toInt().toChar() keeps only the low 16 bits of each computed long.
                        chars[charIndex] = values[charIndex].toInt().toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val methodCache = MethodResolver.cache
                            // Uses the same cache id as the first pass, so the helper resolved
                            // there is normally reused here.
                            var method = methodCache[1381282073]
                            if (method == null) {
                                val cpuTime = Process.getElapsedCpuTime()
                                val classIndex = 2536 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                                val classLength = TextUtils.indexOf("", "", 0, 0) + 27
                                val minVolume = AudioTrack.getMinVolume()
                                val owner = MethodResolver.resolveClass(
                                    classIndex,
                                    classLength,
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decryptBytes(0, 0, 3, nameOut)
                                method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                methodCache[1381282073] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }
        }
    }
}
