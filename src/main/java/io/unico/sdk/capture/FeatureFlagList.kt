/*
 * Holds a set of six boolean feature flags that Gson fills from a `flagList` object, and gives
 * both the wrapper and the inner set value-based `equals`, `hashCode` and `toString`. Equality and
 * hashing on the wrapper pass straight through to the inner `FeatureFlags`. Each `toString` builds
 * its text from strings made by private companion helpers, joined with the field values. Those
 * helpers run a fixed pipeline. They look up a method through `RuntimeLoader.loadClass`, build its
 * name with `decodeName` from a byte table, and store the `Method` in `RuntimeLoader.methodCache`
 * under an integer key so later calls skip the lookup. They then invoke it reflectively on each
 * character, passing a shared state object.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Lista de feature flags recebida na configuração do SDK.
 */
class FeatureFlagList(
    @field:SerializedName("flagList") val hint: FeatureFlags,
) {

    /**
     * Checks identity first, then the type, then the wrapped flags. Two lists are equal whenever
     * their `FeatureFlags` are equal, which matches `hashCode` below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeatureFlagList) return false
        if (hint != other.hint) return false
        return true
    }

    /**
     * Uses exactly the wrapped flags' hash, so lists that compare equal also hash equal.
     */
    override fun hashCode(): Int = hint.hashCode()

    override fun toString(): String {
        // The offset is computed at runtime from a platform call. The companion `decryptString`
        // adds it to, or subtracts it from, each source code before indexing its character table.
        val offset = -16777089 - Color.rgb(0, 0, 0)
        // A one-slot array acts as an output parameter, and the helper writes its resulting
        // `String` into slot 0.
        val out = arrayOfNulls<Any>(1)
        // Only the `bytesSource` argument is non-null here. In the helper, the `flagB` branch
        // reads that argument and returns before the branches that would dereference `chars` or
        // `codes`.
        decryptString(null, null, offset, "", out)
        // The helper's output is cast to `String` and interned, and then the inner flags' own
        // `toString` text is appended.
        return (out[0] as String).intern() + hint + ""
    }

    /**
     * Conjunto de seis feature flags, cada uma mapeada para uma chave do mapa de dados
     * (prefixo `android-feature-*-short-lived`).
     */
    class FeatureFlags(
        @field:SerializedName("android-feature-version-support-short-lived") val versionSupport: Boolean,
        @field:SerializedName("android-feature-send-sdk-session-id-collect-short-lived") val sendSessionId: Boolean,
        @field:SerializedName("android-feature-config-v2-short-lived") val configV2: Boolean,
        @field:SerializedName("android-feature-data-collect-liveness-provider-short-lived") val livenessProvider: Boolean,
        @field:SerializedName("android-feature-init-device-profiling-short-lived") val deviceProfiling: Boolean,
        @field:SerializedName("android-feature-send-rasp-config-short-lived") val raspConfig: Boolean,
    ) {

        /**
         * Compares all six flags, each exactly once. The order of the checks differs from the
         * declaration order, but that doesn't change the result.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FeatureFlags) return false
            if (raspConfig != other.raspConfig) return false
            if (livenessProvider != other.livenessProvider) return false
            if (deviceProfiling != other.deviceProfiling) return false
            if (sendSessionId != other.sendSessionId) return false
            if (configV2 != other.configV2) return false
            return versionSupport == other.versionSupport
        }

        /**
         * Builds the usual base-31 hash, with each flag contributing 0 or 1. With only
         * `raspConfig` true the result is 31^5 = 28629151, and with only `versionSupport` true it
         * is 1. Equal flag sets therefore always give equal hashes.
         */
        override fun hashCode(): Int {
            var result = if (raspConfig) 1 else 0
            result = result * 31 + (if (livenessProvider) 1 else 0)
            result = result * 31 + (if (deviceProfiling) 1 else 0)
            result = result * 31 + (if (sendSessionId) 1 else 0)
            result = result * 31 + (if (configV2) 1 else 0)
            result = result * 31 + (if (versionSupport) 1 else 0)
            return result
        }

        /**
         * Interleaves six helper-produced strings with the fields in the order raspConfig,
         * livenessProvider, deviceProfiling, sendSessionId, configV2, versionSupport. The text is
         * rebuilt on every call.
         */
        override fun toString(): String {
            val out0 = arrayOfNulls<Any>(1)
            // Each key argument is a base constant combined with a platform call on empty or zero
            // input. The out array receives the helper's string.
            decryptString("", TextUtils.indexOf("", "", 0) + 12323, out0)
            val opening = (out0[0] as String).intern()
            val out1 = arrayOfNulls<Any>(1)
            decryptString("", TextUtils.getCapsMode("", 0, 0) + 47017, out1)
            val afterRaspConfig = (out1[0] as String).intern()
            val out2 = arrayOfNulls<Any>(1)
            decryptString("", KeyEvent.normalizeMetaState(0) + 9091, out2)
            val afterLivenessProvider = (out2[0] as String).intern()
            // The thread CPU time only matters through its sign (-1, 0 or 1), so the key can take
            // one of three adjacent values.
            val threadTime = SystemClock.currentThreadTimeMillis()
            val out3 = arrayOfNulls<Any>(1)
            decryptString(
                "",
                11444 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                out3,
            )
            val afterDeviceProfiling = (out3[0] as String).intern()
            val out4 = arrayOfNulls<Any>(1)
            // Shifting right by 16 makes this term 0 for any double-tap timeout under 65536 ms.
            decryptString("", 44417 - (ViewConfiguration.getDoubleTapTimeout() shr 16), out4)
            val afterSendSessionId = (out4[0] as String).intern()
            val out5 = arrayOfNulls<Any>(1)
            decryptString("", 4903 - View.MeasureSpec.getSize(0), out5)
            val afterConfigV2 = (out5[0] as String).intern()
            // Each field is placed right after the separator string that precedes it, so the
            // separators and values must stay in this order.
            return opening + raspConfig + afterRaspConfig + livenessProvider + afterLivenessProvider +
                deviceProfiling + afterDeviceProfiling + sendSessionId + afterSendSessionId + configV2 +
                afterConfigV2 + versionSupport + ""
        }

        companion object {
            /**
             * Byte table that `decodeName` reads method-name bytes from, starting at `start + 5`.
             */
            private var keyBytes: ByteArray? = byteArrayOf()
            /**
             * Only the low bit of this value is used, as the seed passed to `decodeName`.
             */
            private var keyOffset: Int = 239
            /**
             * Combined by XOR with a second constant to form the 64-bit mask applied to every
             * transformed character. No code in this class reassigns it.
             */
            private var obfKey2: Long = -5178673190938016167L

            /**
             * Decodifica uma string: cada caractere é transformado por um método resolvido
             * via reflexão e combinado por XOR com a chave de 64 bits.
             */
            @JvmStatic
            private fun decryptString(encoded: String?, key: Int, out: Array<Any?>) {
                // A null `encoded` leaves `chars` null, so the `!!` below throws
                // `NullPointerException`.
                val chars = encoded?.toCharArray()
                // `LongCipherState` carries the key and the current index. It is passed to the
                // reflective methods as both of their object arguments.
                val state = LongCipherState()
                state.key = key
                val length = chars!!.size
                val values = LongArray(length)
                state.index = 0
                // The loop itself never changes `state.index`. Each iteration relies on the second
                // reflective call to advance it.
                while (state.index < chars.size) {
                    val index = state.index
                    val current = chars[index]
                    val value: Long = try {
                        // Passes the character code and the state. The invoked method returns a
                        // `Long` for this position.
                        val args = arrayOf<Any?>(current.code, state, state)
                        val cache = RuntimeLoader.methodCache
                        // The first call resolves the method and stores it under this cache key,
                        // and later characters and later calls reuse it.
                        var method = cache[1773614294]
                        if (method == null) {
                            val first = TextUtils.indexOf("", '0', 0) + 1152
                            val second = 62 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val owner = RuntimeLoader.loadClass(
                                first,
                                second,
                                ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 15668).toChar(),
                            ) as Class<*>
                            // The seed is the low bit of `keyOffset`, and `sizeKey` is one less.
                            // This makes the name length `1 - 2*sizeKey` in `decodeName` depend
                            // only on that bit.
                            val seed = (keyOffset and 1).toByte()
                            val sizeKey = (seed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed.toInt(), sizeKey.toShort(), (sizeKey - 1).toByte().toShort(), name)
                            // The method must accept (int, Object, Object), and its result must be
                            // castable to `Long` where it is invoked.
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                            )
                            cache[1773614294] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Unwraps the `InvocationTargetException` that reflection adds, so callers
                        // see the invoked method's own exception. If there is no cause, the
                        // reflection error itself is thrown.
                        throw e.cause ?: e
                    }
                    // XORs the returned value with the combined 64-bit mask and stores it per
                    // position for the second pass.
                    values[index] = value xor (obfKey2 xor 0xf21dcc7894fc6d17uL.toLong())
                    // Calls the step method with the state and ignores its return value. This call
                    // is what moves `state.index` to the next position.
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = RuntimeLoader.methodCache
                        var method = cache[1323580577]
                        if (method == null) {
                            // Only the sign of the packed position matters, and it feeds the class
                            // identifier and the char argument of `loadClass`.
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val first = 2588 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                            val second = TextUtils.lastIndexOf("", '0') + 29
                            val packedAgain = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = RuntimeLoader.loadClass(
                                first,
                                second,
                                ((if (packedAgain < 0L) -1 else if (packedAgain == 0L) 0 else 1) + 1).toChar(),
                            ) as Class<*>
                            val seed: Byte = 0
                            val sizeKey = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed.toInt(), sizeKey.toShort(), (sizeKey - 1).toByte().toShort(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1323580577] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Second pass: resets the index and turns each stored long into a character.
                val result = CharArray(length)
                state.index = 0
                while (state.index < chars.size) {
                    val index = state.index
                    // `toInt().toChar()` keeps only the low 16 bits of the masked value.
                    result[index] = values[index].toInt().toChar()
                    // Uses the same cache key as the first loop. Both loops run the same number of
                    // times, so whenever this body runs the method has already been stored once.
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = RuntimeLoader.methodCache
                        var method = cache[1323580577]
                        if (method == null) {
                            val owner = RuntimeLoader.loadClass(
                                ExpandableListView.getPackedPositionType(0L) + 2589,
                                28 - KeyEvent.normalizeMetaState(0),
                                TextUtils.indexOf("", "", 0).toChar(),
                            ) as Class<*>
                            val seed: Byte = 0
                            val sizeKey = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed.toInt(), sizeKey.toShort(), (sizeKey - 1).toByte().toShort(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1323580577] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Delivers the decoded characters through the output slot.
                out[0] = String(result)
            }

            /** Monta o nome de um método a partir da tabela de bytes. */
            @JvmStatic
            private fun decodeName(seed: Int, sizeKey: Short, start: Short, out: Array<Any?>) {
                // The name length is `1 - 2*sizeKey`. For example, `sizeKey` 0 gives 1 byte and -2
                // gives 5 bytes.
                val size = 1 - sizeKey * 2
                var value = seed + 103
                val source = keyBytes
                // `position` is incremented before each read, so the first table byte read is
                // `source[start + 5]`.
                var position = start + 4
                val result = ByteArray(size)
                var written = -1
                val last = size - 1
                // If there is no table, the starting value is shifted by `last`. A one-byte name
                // returns before any read, but a longer name reaches `source!!` and throws.
                if (source == null) {
                    value += last
                }
                // Each output byte is the running sum of `seed + 103` and the table bytes read so
                // far, truncated to 8 bits.
                while (true) {
                    written++
                    result[written] = value.toByte()
                    position++
                    if (written == last) {
                        // ISO-8859-1 maps each byte to exactly one character in 0–255, so the name
                        // length equals `size`.
                        out[0] = String(result, Charsets.ISO_8859_1)
                        return
                    }
                    value = source!![position] + value
                }
            }
        }
    }

    companion object {
        /**
         * These two flags choose the source branch: bytes when `flagB` is set, otherwise chars
         * when `flagA` is set, otherwise the code array.
         */
        private var flagA = true
        private var flagB = true
        /**
         * Character table that every branch indexes into. A non-null table is first mapped
         * character by character through a reflective method.
         */
        private var decodedChars: CharArray? = charArrayOf()
        /**
         * Passed to a reflective method whose `Int` result is subtracted from every looked-up
         * character.
         */
        private var seedValue: Int = 1717532431
        private var keyBytes: ByteArray? = byteArrayOf()
        /**
         * Only `keyOffset ushr 2` is used, which gives 2 for the value 9. It becomes the seed for
         * the step-method name.
         */
        private var keyOffset: Int = 9

        /**
         * Decodifica uma string usando a tabela de caracteres e um deslocamento obtido por
         * reflexão; a fonte é a string em bytes, a string em caracteres ou o array de códigos.
         */
        @JvmStatic
        private fun decryptString(codes: IntArray?, chars: String?, offset: Int, bytesSource: String?, out: Array<Any?>) {
            val bytes = bytesSource?.toByteArray(charset(""))
            val charArray = chars?.toCharArray()
            val state = CharCipherState()
            // The mapped copy replaces `table` only locally, and `decodedChars` itself is never
            // modified.
            var table = decodedChars
            if (table != null) {
                val mapped = CharArray(table.size)
                for (index in table.indices) {
                    val current = table[index]
                    mapped[index] = try {
                        val args = arrayOf<Any?>(current.code)
                        val cache = RuntimeLoader.methodCache
                        var method = cache[-813560874]
                        if (method == null) {
                            val first = (ViewConfiguration.getJumpTapTimeout() shr 16) + 2233
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val owner = RuntimeLoader.loadClass(
                                first,
                                29 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                Gravity.getAbsoluteGravity(0, 0).toChar(),
                            ) as Class<*>
                            val base = keyBytes!![1]
                            val negated = (-base).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName((base - 1).toByte().toShort(), negated, (negated + 1).toByte(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-813560874] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            val seed = seedValue
            // `shift` is computed once per call and applied to every output character.
            val shift: Int = try {
                val args = arrayOf<Any?>(seed)
                val cache = RuntimeLoader.methodCache
                var method = cache[45616011]
                if (method == null) {
                    val first = View.getDefaultSize(0, 0) + 1477
                    val second = 34 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = RuntimeLoader.loadClass(
                        first,
                        second,
                        ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 63797).toChar(),
                    ) as Class<*>
                    val base = keyBytes!![1]
                    val negated = (-base).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(base.toShort(), negated, (negated + 1).toByte(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[45616011] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // With both flags set to true as initialized, and nothing in the class changing them,
            // only this branch runs.
            if (flagB) {
                state.length = bytes!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[index] = table!![bytes[length - index] + offset] - shift
                    // As in the other helper, the loop never advances `state.index` itself. It
                    // relies on this reflective step to move it.
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = RuntimeLoader.methodCache
                        var method = cache[1223217429]
                        if (method == null) {
                            val owner = RuntimeLoader.loadClass(
                                2260 - TextUtils.lastIndexOf("", '0'),
                                -16777177 - Color.rgb(0, 0, 0),
                                Color.alpha(0).toChar(),
                            ) as Class<*>
                            val base = (keyOffset ushr 2).toByte()
                            val negated = (-keyBytes!![1]).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(base.toShort(), negated, (negated + 1).toByte(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1223217429] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Same reverse walk as the bytes branch, except that the offset is subtracted from
            // each character code instead of added.
            if (flagA) {
                state.length = charArray!!.size
                val result = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var length = state.length
                    if (index >= length) {
                        out[0] = String(result)
                        return
                    }
                    length--
                    result[index] = table!![charArray[length - index].code - offset] - shift
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = RuntimeLoader.methodCache
                        var method = cache[1223217429]
                        if (method == null) {
                            val first = 2261 - View.getDefaultSize(0, 0)
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val owner = RuntimeLoader.loadClass(
                                first,
                                (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 39,
                                (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                            ) as Class<*>
                            val base = (keyOffset ushr 2).toByte()
                            val negated = (-keyBytes!![1]).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(base.toShort(), negated, (negated + 1).toByte(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1223217429] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The code-array branch advances its own index with `index++`. Unlike the other
            // branches, it doesn't depend on a reflective step, and `state.index` only mirrors the
            // counter.
            var index = 0
            state.length = codes!!.size
            val result = CharArray(state.length)
            while (true) {
                state.index = index
                index = state.index
                var length = state.length
                if (index >= length) {
                    break
                }
                length--
                result[index] = table!![codes[length - index] - offset] - shift
                index++
            }
            out[0] = String(result)
        }

        /** Monta o nome de um método a partir da tabela de bytes. */
        @JvmStatic
        private fun decodeName(seed: Short, start: Byte, sizeKey: Byte, out: Array<Any?>) {
            // Callers pass `-b` as `start` and `1 - b` as `sizeKey`, where `b` is `keyBytes[1]`,
            // so the size `1 - 4*sizeKey` becomes `4b - 3`. For example, `b` = 2 gives a 5-byte
            // name.
            var position = start + 4
            var value = seed * 2 + 114
            val size = 1 - sizeKey * 4
            val source = keyBytes
            val result = ByteArray(size)
            var written = 0
            // Without a table the starting value grows by `size`. Any read after the first byte
            // then reaches `source!!` and throws.
            if (source == null) {
                value += size
            }
            while (true) {
                // `next` counts the bytes written, and the method returns as soon as `size` bytes
                // are in place.
                val next = written + 1
                result[written] = value.toByte()
                position++
                if (next == size) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Adds the next table byte to the running value. The value is truncated to a byte
                // only when it is stored.
                value += source!![position]
                written = next
            }
        }
    }
}
