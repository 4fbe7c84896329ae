/*
 * Encrypts and decrypts text payloads with a javax.crypto Cipher, taking the key and IV either
 * from a KeyMaterialProvider or from a KeySlot. The transformation, key algorithm and charset
 * names are not plain literals: the companion rebuilds them at run time with decodePairs and
 * decodeXor, which call helper methods found by reflection and cached in
 * DecoderRegistry.methodCache. encrypt, and the provider branch of decrypt, go through
 * loadKeyAndIv, then build a SecretKeySpec and an IvParameterSpec and run doFinal. All decoder
 * state lives in the companion, and its init block must set the name table and keys before any
 * string is decoded.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Serves both PayloadCrypto and SessionKeyEncryptor from one provider. Key material is read again
 * on every call, and no key or Cipher is kept on the instance.
 */
class PayloadCipher(private val keyProvider: KeyMaterialProvider) : PayloadCrypto, SessionKeyEncryptor {

    /**
     * decrypt passes this as the IV when it is given KeySlot.PRIMARY; secondaryIv plays the same
     * role for KeySlot.SECONDARY.
     */
    private val primaryIv = byteArrayOf()
    private val secondaryIv = byteArrayOf()

    // Key and IV bytes taken from the key provider.
    inner class KeyAndIv(
        private val key: ByteArray,
        private val iv: ByteArray
    ) {
        // Both accessors hand back the stored arrays themselves, so a caller that writes into them
        // changes this holder's bytes.
        fun key(): ByteArray = key
        fun iv(): ByteArray = iv
    }

    /**
     * Fetches fresh material from the provider on each call and turns keyText and ivText into
     * UTF-8 bytes. The key is checked first, so a missing key fails before the IV is looked at. A
     * null value throws NullPointerException instead of returning a partial holder.
     */
    private fun loadKeyAndIv(): KeyAndIv {
        val material = keyProvider.loadKeyMaterial()
        return KeyAndIv(
            material.keyText()?.toByteArray(Charsets.UTF_8) ?: throw NullPointerException(run {
                val out = arrayOfNulls<Any>(1)
                decodeXor("", (android.os.Process.myTid() shr 22) + 44983, out)
                (out[0] as String).intern()
            }),
            material.ivText()?.toByteArray(Charsets.UTF_8) ?: throw NullPointerException(run {
                val out = arrayOfNulls<Any>(1)
                decodeXor("", 44983 - TextUtils.indexOf("", "", 0, 0), out)
                (out[0] as String).intern()
            })
        )
    }

    /**
     * Builds a new Cipher on every call, so calls share no cipher state. It encodes s with a
     * charset whose name is decoded here, encrypts the bytes with the provider's key and IV, and
     * returns the ciphertext as standard Base64 text. Errors from getInstance, init or doFinal are
     * not caught here and reach the caller.
     */
    override fun encrypt(s: String): String {
        val keyAndIv = loadKeyAndIv()
        val transformationOut = arrayOfNulls<Any>(1)
        decodePairs("", 19 - TextUtils.lastIndexOf("", '0', 0), transformationOut)
        // The transformation name is decoded again on each call instead of being read from the
        // companion's transformation field.
        val instance = Cipher.getInstance((transformationOut[0] as String).intern())
        val key = keyAndIv.key()
        val algorithmOut = arrayOfNulls<Any>(1)
        decodeXor("", (ViewConfiguration.getLongPressTimeout() shr 16) + 22817, algorithmOut)
        val spec = SecretKeySpec(key, (algorithmOut[0] as String).intern())
        val ivSpec = IvParameterSpec(keyAndIv.iv())
        // init has to run before doFinal. A key or IV whose length the decoded algorithm rejects
        // makes init throw.
        instance.init(Cipher.ENCRYPT_MODE, spec, ivSpec)
        val charsetOut = arrayOfNulls<Any>(1)
        decodeXor("", 46171 - ExpandableListView.getPackedPositionType(0L), charsetOut)
        val charset = Charset.forName((charsetOut[0] as String).intern())
        // nimbusds Base64.encode returns a Base64 object, and toString gives its text form.
        val encoded = com.nimbusds.jose.util.Base64.encode(instance.doFinal(s.toByteArray(charset))).toString()
        // Only the shared flow counters change here, and they stay in 0..127. The returned text
        // does not depend on them.
        val step = flowCounterA + 67
        flowCounterB = step % 128
        return encoded
    }

    /**
     * Picks the key and IV by slot. PRIMARY and SECONDARY use the slot's keyBytes with the
     * matching IV field. null, or any other slot, falls back to the provider's key and IV. A
     * failed decryption gives null, because decryptWith catches the exception.
     */
    override fun decrypt(bs: ByteArray, parent: KeySlot?): String? {
        val step = flowCounterB + 25
        flowCounterA = step % 128
        val result = when (parent) {
            KeySlot.PRIMARY -> decryptWith(bs, parent.keyBytes(), primaryIv)
            KeySlot.SECONDARY -> decryptWith(bs, parent.keyBytes(), secondaryIv)
            else -> {
                val keyAndIv = loadKeyAndIv()
                decryptWith(bs, keyAndIv.key(), keyAndIv.iv())
            }
        }
        val check = flowCounterB + 71
        flowCounterA = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /** Encrypts with the given key and IV, as [AesGcmCipher] does (SecureJsonEncoder); null when it can't. */
    fun encrypt(payload: String, key: String?, iv: String?): String? = AesGcmCipher().encrypt(payload, key, iv)

    /** Signs the bytes with the secret by HS256, the signature [JwtEncoder] makes; Base64url text (SecureJsonEncoder). */
    fun sign(bytes: ByteArray, secret: String): String =
        com.nimbusds.jose.util.Base64URL.encode(com.auth0.jwt.algorithms.Algorithm.HMAC256(secret).sign(bytes)).toString()

    /**
     * Holds static decoder state shared by every instance and thread. That state covers the name
     * table, the pair and mask keys, and the counters that the decoders and the public methods
     * update.
     */
    companion object {
        // Read by decodeName, and set only by initNameTable.
        private var nameTable: ByteArray? = null
        private var nameTableSize = 0
        // The four pair keys feed the round functions in decodePairs.
        private var pairKeyB = '\u0000'
        private var pairKeyD = '\u0000'
        private var pairKeyA = '\u0000'
        private var pairKeyC = '\u0000'
        // decodeXor mixes this into every decoded character value in its first pass.
        private var xorKey = 0L
        // Each update is a non-negative sum taken modulo 128, so these counters always stay in
        // 0..127.
        private var decoderCounterA = 0
        private var decoderCounterB = 0
        private var flowCounterA = 0
        private var flowCounterB = 0

        // Exposed as static fields to Java callers. They are decoded once when the class loads.
        @JvmField
        val charsetName: String
        @JvmField
        val transformation: String
        // Decoded in init alongside the public names. encrypt and decryptWith decode their own
        // copies instead of reading this field.
        private val keyAlgorithm: String

        // initNameTable and initKeys must run first, because decodeXor and decodePairs read the
        // table and keys. The three vals are declared without initializers, so they have to be
        // assigned in this block.
        init {
            initNameTable()
            decoderCounterA = 0
            decoderCounterB = 1
            flowCounterA = 0
            flowCounterB = 1
            initKeys()
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val charsetOut = arrayOfNulls<Any>(1)
            decodeXor("", 46172 - globalActionKeyTimeout.compareTo(0L), charsetOut)
            charsetName = (charsetOut[0] as String).intern()
            val transformationOut = arrayOfNulls<Any>(1)
            decodePairs("", TextUtils.getOffsetBefore("", 0) + 20, transformationOut)
            transformation = (transformationOut[0] as String).intern()
            val algorithmOut = arrayOfNulls<Any>(1)
            decodeXor("", (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 22817, algorithmOut)
            keyAlgorithm = (algorithmOut[0] as String).intern()
            val step = flowCounterB + 55
            flowCounterA = step % 128
        }

        @JvmStatic
        internal fun initKeys() {
            // Both decoders read these constants, so any change here alters every string decoded
            // after it.
            pairKeyD = '\u1eae'
            pairKeyC = '\uc2c0'
            pairKeyA = '\u7301'
            pairKeyB = '\u8e93'
            xorKey = -928777464184574873L
        }

        @JvmStatic
        internal fun initNameTable() {
            // decodeName reads bytes from this array by index whenever it builds a name longer
            // than one byte.
            nameTable = byteArrayOf()
            nameTableSize = 254
        }

        // Decodes an embedded string stored as 16-round ciphered character pairs.
        private fun decodePairs(s: String, length: Int, out: Array<Any?>) {
            val entry = decoderCounterA + 31
            decoderCounterB = entry % 128
            val chars = s.toCharArray()
            val converted = decoderCounterA + 87
            decoderCounterB = converted % 128
            val state = PairDecoderState()
            val decoded = CharArray(chars.size)
            state.position = 0
            val pair = CharArray(2)
            // Nothing else in this loop writes state.position, so the loop ends only when the
            // reflected call at the bottom moves it forward.
            while (state.position < chars.size) {
                var position = state.position
                val step = decoderCounterA + 121
                decoderCounterB = step % 128
                var sum = 58224
                if (step % 2 == 0) {
                    pair[1] = chars[position]
                    pair[0] = chars[position / 1]
                } else {
                    // Takes the characters at position and position + 1, so s has to hold whole
                    // pairs or this read goes past the end.
                    pair[0] = chars[position]
                    position++
                    pair[1] = chars[position]
                }
                for (round in 0 until 16) {
                    val roundStep = decoderCounterB + 71
                    decoderCounterA = roundStep % 128
                    val high = pair[1]
                    val low = pair[0]
                    // Adds the sum to the low half, then XORs that with the low half shifted left
                    // by 4 plus a 16-bit value taken from pairKeyA. toChar keeps only the low 16
                    // bits of the masked key.
                    val mixed = (low.code + sum) xor
                        ((low.code shl 4) + (pairKeyA.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val shifted = low.code ushr 5
                    val keyB = pairKeyB
                    val first: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = keyB.code
                        args[2] = shifted
                        args[1] = mixed
                        args[0] = high.code
                        val cache = DecoderRegistry.methodCache
                        // Both half-rounds look up id -307286167, so whichever half first resolves
                        // the helper fills the cache for the other. Every later round and call
                        // skips reflection.
                        var method = cache.get(-307286167)
                        if (method == null) {
                            val classId = -16773955 - Color.rgb(0, 0, 0)
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = DecoderRegistry.resolveClass(
                                classId,
                                zoomControlsTimeout.compareTo(0L) + 59,
                                (59899 - View.resolveSizeAndState(0, 0, 0)).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod("", intType, intType, intType, intType)
                            cache.put(-307286167, method)
                        }
                        // The helper is invoked with a null receiver, so it must be a static
                        // method returning Char.
                        first = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Unwraps the InvocationTargetException so that the helper's own exception
                        // reaches the caller.
                        throw e.cause ?: e
                    }
                    // The new high half is written back before the second half-round, which then
                    // mixes from this value and not from the old one.
                    pair[1] = first
                    val low2 = pair[0]
                    val mixed2 = (first.code + sum) xor
                        ((first.code shl 4) + (pairKeyC.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val shifted2 = first.code ushr 5
                    val keyD = pairKeyD
                    val second: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = keyD.code
                        args[2] = shifted2
                        args[1] = mixed2
                        args[0] = low2.code
                        val cache = DecoderRegistry.methodCache
                        var method = cache.get(-307286167)
                        if (method == null) {
                            val owner = DecoderRegistry.resolveClass(
                                3260 - KeyEvent.getModifierMetaStateMask().toByte(),
                                TextUtils.indexOf("", '0', 0, 0) + 61,
                                (Color.green(0) + 59899).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod("", intType, intType, intType, intType)
                            cache.put(-307286167, method)
                        }
                        second = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = second
                    // The sum falls by the same step after each of the 16 rounds. After round 1 it
                    // is 58224 − 40503 = 17721.
                    sum -= 40503
                }
                val position1 = state.position
                // Stores the finished pair at the pair's starting index. The decoded characters
                // therefore line up one-to-one with s.
                decoded[position1] = pair[0]
                decoded[position1 + 1] = pair[1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = DecoderRegistry.methodCache
                    var method = cache.get(-1228853181)
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val owner = DecoderRegistry.resolveClass(
                            elapsedCpuTime.compareTo(0L) + 766,
                            Color.blue(0) + 59,
                            View.MeasureSpec.getSize(0).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val names = arrayOfNulls<Any>(1)
                        // All three arguments are zero, which makes decodeName build a one-byte
                        // name.
                        decodeName(b, b1, b1, names)
                        method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1228853181, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Cuts the result to length characters, so a trailing pair can carry one spare
            // character. length must not exceed the size of s, or the String constructor throws.
            out[0] = String(decoded, 0, length)
        }

        // Decodes an embedded string whose characters are masked with a per-string key.
        private fun decodeXor(s: String, key: Int, out: Array<Any?>) {
            val chars = s.toCharArray()
            val state = XorDecoderState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.position = 0
            val entry = decoderCounterB + 51
            decoderCounterA = entry % 128
            while (true) {
                val position = state.position
                if (position >= chars.size) {
                    break
                }
                val step = decoderCounterB + 49
                decoderCounterA = step % 128
                // The parity of decoderCounterB + 49 picks between the two masking formulas, so
                // the shared counter takes part in every character.
                if (step % 2 == 0) {
                    val c = chars[position]
                    val value: Long
                    try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = state
                        args[1] = state
                        args[0] = c.code
                        val cache = DecoderRegistry.methodCache
                        var method = cache.get(1773614294)
                        if (method == null) {
                            val owner = DecoderRegistry.resolveClass(
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1151,
                                61 - TextUtils.lastIndexOf("", '0', 0),
                                (15669 - View.MeasureSpec.getMode(0)).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val names = arrayOfNulls<Any>(1)
                            decodeName(b, (b.toInt() or 6).toByte(), b, names)
                            // The helper takes the character code plus the state twice and returns
                            // the Long used as the raw value.
                            method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache.put(1773614294, method)
                        }
                        value = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // XORs the helper's result with xorKey, which has first been masked by a fixed
                    // constant.
                    values[position] = value xor (xorKey xor 0xf21dcc7894fc6d17uL.toLong())
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache = DecoderRegistry.methodCache
                        var method = cache.get(1323580577)
                        if (method == null) {
                            val classId = 2589 - View.resolveSize(0, 0)
                            val nameLength = (ViewConfiguration.getJumpTapTimeout() shr 16) + 28
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val owner = DecoderRegistry.resolveClass(
                                classId,
                                nameLength,
                                (currentThreadTimeMillis.compareTo(-1L) - 1).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b + 5).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeName(b, b1, (b1 - 5).toByte(), names)
                            method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache.put(1323580577, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val c = chars[position]
                    val value: Long
                    try {
                        val args = arrayOfNulls<Any>(3)
                        args[2] = state
                        args[1] = state
                        args[0] = c.code
                        val cache = DecoderRegistry.methodCache
                        var method = cache.get(1773614294)
                        if (method == null) {
                            val classId = 1151 - View.getDefaultSize(0, 0)
                            val nameLength = 61 - TextUtils.indexOf("", '0', 0)
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val owner = DecoderRegistry.resolveClass(
                                classId,
                                nameLength,
                                (15670 - elapsedRealtimeNanos.compareTo(0L)).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val names = arrayOfNulls<Any>(1)
                            decodeName(b, (b.toInt() or 6).toByte(), b, names)
                            method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache.put(1773614294, method)
                        }
                        value = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The other branch adds xorKey divided by a fixed constant instead of XORing.
                    values[position] = value + xorKey / -1000418723938669289L
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache = DecoderRegistry.methodCache
                        var method = cache.get(1323580577)
                        if (method == null) {
                            val classId = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2589
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val owner = DecoderRegistry.resolveClass(
                                classId,
                                29 - uptimeMillis.compareTo(0L),
                                (android.os.Process.myTid() shr 22).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b + 5).toByte()
                            val names = arrayOfNulls<Any>(1)
                            decodeName(b, b1, (b1 - 5).toByte(), names)
                            method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                            cache.put(1323580577, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Converting only starts after every value has been computed, because the first pass
            // must finish with all masks applied.
            val decoded = CharArray(length)
            state.position = 0
            while (true) {
                val position = state.position
                if (position >= chars.size) {
                    out[0] = String(decoded)
                    return
                }
                // toInt().toChar() keeps the low 16 bits of each value as the character.
                decoded[position] = values[position].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = DecoderRegistry.methodCache
                    var method = cache.get(1323580577)
                    if (method == null) {
                        val classId = Color.green(0) + 2589
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = DecoderRegistry.resolveClass(
                            classId,
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 28,
                            (48 - AndroidCharacter.getMirror('0').code).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 5).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeName(b, b1, (b1 - 5).toByte(), names)
                        method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache.put(1323580577, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a short member name from the name table.
        private fun decodeName(b: Byte, b1: Byte, b2: Byte, out: Array<Any?>) {
            val size = 1 - b2 * 2
            var index = b * 4 + 4
            val table = nameTable
            var value = b1 + 98
            val bytes = ByteArray(size)
            val last = size - 1
            var i = 0
            // With a null table, last is added and the index moves on one. For the one-byte names
            // used here, last is 0, so the value stays the same.
            if (table == null) {
                value += last
                index++
            }
            while (true) {
                bytes[i] = value.toByte()
                val next = i + 1
                if (i == last) {
                    // java.lang.String(bytes, 0) turns each byte into one character whose high
                    // byte is 0.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                value = table!![index] + value
                index++
                i = next
            }
        }

        // Decrypts bs with the given key and IV and reads the plaintext as UTF-8. Any Exception
        // from getInstance, init or doFinal is caught. Because result is only set after doFinal
        // succeeds, such a failure returns null.
        private fun decryptWith(bs: ByteArray, key: ByteArray, iv: ByteArray): String? {
            var result: String? = null
            try {
                val transformationOut = arrayOfNulls<Any>(1)
                decodePairs("", (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 20, transformationOut)
                val instance: Cipher = Cipher.getInstance((transformationOut[0] as String).intern())
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val algorithmOut = arrayOfNulls<Any>(1)
                decodeXor("", 22817 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1), algorithmOut)
                instance.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, (algorithmOut[0] as String).intern()), IvParameterSpec(iv))
                // UTF-8 is fixed here, while encrypt encodes with the charset it decodes at run
                // time.
                result = String(instance.doFinal(bs), StandardCharsets.UTF_8)
            } catch (ignored: Exception) {
                return result
            }
            // The flow counters move only on the success path, because the catch returns before
            // reaching this line.
            val step = flowCounterB + 97
            flowCounterA = step % 128
            return result
        }
    }
}
