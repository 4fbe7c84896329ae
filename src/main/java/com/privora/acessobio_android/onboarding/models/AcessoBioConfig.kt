/*
 * Holds the six string settings of a connection and produces two views of them.
 * getDecryptedHostKey returns the host key either unchanged or after passing it through the
 * supplied Decryptor, depending on whether the identifying fields are blank. toString pairs each
 * field with a label rebuilt at runtime by the companion's decoders. Those decoders drive their
 * per-character work through reflected methods: each one is resolved once through
 * RuntimeClassResolver, cached by an integer id and named by bytes decoded from methodNameBytes.
 */
package com.privora.acessobio_android.onboarding.models

import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.CipherMode
import io.unico.sdk.capture.DecryptionRequest
import io.unico.sdk.capture.Decryptor
import io.unico.sdk.capture.RuntimeClassResolver
import io.unico.sdk.capture.StringCipherState
import io.unico.sdk.capture.TableCipherState

import java.lang.reflect.Method

/**
 * Being a data class, equals, hashCode and copy cover all six fields, while toString is replaced
 * below.
 */
data class AcessoBioConfig(
    val projectNumber: String,
    val projectId: String,
    val mobileSdkAppId: String,
    val bundleIdentifier: String,
    val hostInfo: String,
    val hostKey: String,
) {
    fun getDecryptedHostKey(client: Decryptor): String {
        // bundleIdentifier is not part of this check, so a value there alone never triggers
        // decryption.
        val identifiersEmpty =
            listOf(
                projectNumber,
                projectId,
                mobileSdkAppId,
                hostInfo,
            ).all { it.isEmpty() }

        // For example, if all four fields are empty, hostKey comes back unchanged; if only
        // projectId is "x", the key goes to the client.
        if (identifiersEmpty) {
            return hostKey
        } else {
            // Failures thrown by client.decrypt are not caught here and reach the caller.
            val decryptedHostKey = client.decrypt(DecryptionRequest(hostKey, CipherMode.DEFAULT))

            return decryptedHostKey
        }
    }

    override fun toString(): String {
        // Each label is built from a decoder plus an integer derived from platform calls, then
        // interned so equal labels share one String instance.
        val projectNumberPrefix =
            decryptString("", 2 - (ViewConfiguration.getPressedStateDuration() shr 16)).intern()
        val projectIdPrefix =
            decryptTable(
                (KeyEvent.keyCodeFromString("") + 30298).toChar(),
                TextUtils.getTrimmedLength(""),
                12 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            ).intern()
        val maxVolume = AudioTrack.getMaxVolume()
        // The sign of the maximum volume (1, 0 or -1) is added to 16 to form the slice length
        // passed to decryptTable.
        val volumeSign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
        val mobileSdkAppIdPrefix =
            decryptTable(
                (Gravity.getAbsoluteGravity(0, 0) + 39303).toChar(),
                (KeyEvent.getMaxKeyCode() shr 16) + 12,
                volumeSign + 16,
            ).intern()
        val bundleIdentifierPrefix =
            decryptString("", java.lang.Long.signum(android.os.Process.getElapsedCpuTime()) + 22852).intern()
        val hostInfoPrefix = decryptString("", 40351 - TextUtils.indexOf("", "")).intern()
        val hostKeyPrefix =
            decryptString("", java.lang.Long.signum(SystemClock.elapsedRealtime()) + 30892).intern()
        // The result alternates label and raw value for all six fields, so hostKey appears in its
        // stored form.
        return projectNumberPrefix + projectNumber +
            projectIdPrefix + projectId +
            mobileSdkAppIdPrefix + mobileSdkAppId +
            bundleIdentifierPrefix + bundleIdentifier +
            hostInfoPrefix + hostInfo +
            hostKeyPrefix + hostKey +
            ""
    }

    private companion object {
        private const val CHAR_KEY = -7299597938531196915L
        private const val TABLE_KEY = -2010908816304900525L
        /**
         * Both arrays are read by the decoders: encodedTable by decryptTable and methodNameBytes
         * by decodeName and the reflected-method builders.
         */
        private val encodedTable = charArrayOf()
        private val methodNameBytes = byteArrayOf()

        // Decodes an encoded string with the keyed per-character cipher.
        private fun decryptString(encoded: String, key: Int): String {
            // The method makes two passes over the characters; both depend on the reflected
            // advance method moving state.index forward, or the loops never end.
            val chars = encoded.toCharArray()
            val state = StringCipherState()
            state.key = key
            val length = chars.size
            val values = LongArray(length)
            state.index = 0
            try {
                while (state.index < chars.size) {
                    val index = state.index
                    // The reflected mix method receives the character code and the same state
                    // object in both object slots.
                    val mixed = stringMixMethod().invoke(null, chars[index].code, state, state) as Long
                    // The mixed value is XORed with a key formed from CHAR_KEY and a fixed
                    // constant before it is stored.
                    values[index] = mixed xor (CHAR_KEY xor 0xf21dcc7894fc6d17uL.toLong())
                    stringAdvanceMethod().invoke(null, state, state)
                }
                val result = CharArray(length)
                // The index is reset so the second pass walks the same positions from zero.
                state.index = 0
                while (state.index < chars.size) {
                    val index = state.index
                    // Only the low 16 bits of each stored long survive the conversion to Char.
                    result[index] = values[index].toInt().toChar()
                    stringAdvanceMethod().invoke(null, state, state)
                }
                return String(result)
            } catch (e: Throwable) {
                // Errors inside a reflected call arrive wrapped, so the underlying cause is
                // rethrown when there is one.
                throw e.cause ?: e
            }
        }

        // Decodes a slice of the encoded character table.
        private fun decryptTable(seed: Char, offset: Int, length: Int): String {
            // offset + length must stay within encodedTable, or the read below throws
            // ArrayIndexOutOfBoundsException.
            val state = TableCipherState()
            val values = LongArray(length)
            state.index = 0
            try {
                while (state.index < length) {
                    val index = state.index
                    val tableChar = encodedTable[offset + index]
                    val scrambled = tableScrambleMethod().invoke(null, tableChar.code) as Long
                    // Each value combines the scrambled table character with its position,
                    // TABLE_KEY and the seed character's code.
                    values[index] =
                        tableMixMethod().invoke(null, scrambled, state.index.toLong(), TABLE_KEY, seed.code) as Long
                    tableAdvanceMethod().invoke(null, state, state)
                }
                val result = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    result[index] = values[index].toInt().toChar()
                    tableAdvanceMethod().invoke(null, state, state)
                }
                return String(result)
            } catch (e: Throwable) {
                // As in decryptString, the wrapped cause is unwrapped before rethrowing.
                throw e.cause ?: e
            }
        }

        // Looks up a reflected method in the shared cache, creating it on first use.
        private fun cachedMethod(id: Int, create: () -> Method): Method {
            // The cache is keyed by the integer id, so each builder below runs at most once per id
            // as long as its result stays cached.
            val cache = RuntimeClassResolver.methodCache
            var method = cache[id]
            // The check and the store are separate steps, so two threads missing at the same time
            // can both build the method, and the later store replaces the earlier one.
            if (method == null) {
                method = create()
                cache[id] = method
            }
            return method as Method
        }

        /**
         * The parameter list (int, Object, Object) must match the invoke call in decryptString.
         */
        private fun stringMixMethod(): Method =
            cachedMethod(1773614294) {
                val type = RuntimeClassResolver.resolveClass(
                    KeyEvent.getDeadChar(0, 0) + 1151,
                    62 - View.MeasureSpec.getSize(0),
                    ((ViewConfiguration.getEdgeSlop() shr 16) + 15669).toChar(),
                ) as Class<*>
                // The first name byte minus one is truncated to a byte, so the value is
                // sign-extended before decodeName uses it.
                val shifted = (methodNameBytes[0] - 1).toByte().toInt()
                type.getMethod(
                    decodeName(shifted, shifted, shifted),
                    Int::class.javaPrimitiveType,
                    Any::class.java,
                    Any::class.java,
                )
            }

        /**
         * The lookup uses (Object, Object) to match the invoke calls that pass the state object
         * twice.
         */
        private fun stringAdvanceMethod(): Method =
            cachedMethod(1323580577) {
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val fractionSign = if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1
                val type = RuntimeClassResolver.resolveClass(
                    fractionSign + 2589,
                    KeyEvent.getDeadChar(0, 0) + 28,
                    (java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 1).toChar(),
                ) as Class<*>
                val first = methodNameBytes[0].toInt()
                val shifted = (first - 1).toByte().toInt()
                type.getMethod(decodeName(shifted, shifted, first), Any::class.java, Any::class.java)
            }

        /**
         * The single int parameter takes the table character's code in decryptTable.
         */
        private fun tableScrambleMethod(): Method =
            cachedMethod(-227177655) {
                val type = RuntimeClassResolver.resolveClass(
                    944 - ExpandableListView.getPackedPositionType(0L),
                    59 - java.lang.Long.signum(ExpandableListView.getPackedPositionForGroup(0)),
                    ((ViewConfiguration.getTouchSlop() shr 8) + 48347).toChar(),
                ) as Class<*>
                val shifted = (methodNameBytes[0] - 1).toByte().toInt()
                type.getMethod(
                    decodeName(shifted, shifted, (shifted + 3).toByte().toInt()),
                    Int::class.javaPrimitiveType,
                )
            }

        /**
         * The lookup uses (long, long, long, int) to match the scrambled value, the index,
         * TABLE_KEY and the seed code.
         */
        private fun tableMixMethod(): Method =
            cachedMethod(1361024280) {
                val type = RuntimeClassResolver.resolveClass(
                    3128 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                    28 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                    (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                ) as Class<*>
                val shifted = (methodNameBytes[0] - 1).toByte().toInt()
                val longType = Long::class.javaPrimitiveType
                type.getMethod(
                    decodeName(shifted, shifted, (shifted or 7).toByte().toInt()),
                    longType,
                    longType,
                    longType,
                    Int::class.javaPrimitiveType,
                )
            }

        /**
         * This method uses the array size as its third name argument, unlike the other builders.
         */
        private fun tableAdvanceMethod(): Method =
            cachedMethod(1381282073) {
                val type = RuntimeClassResolver.resolveClass(
                    AndroidCharacter.getMirror('0').code + 2487,
                    27 - TextUtils.indexOf("", ""),
                    KeyEvent.keyCodeFromString("").toChar(),
                ) as Class<*>
                val shifted = (methodNameBytes[0] - 1).toByte().toInt()
                type.getMethod(
                    decodeName(shifted, shifted, methodNameBytes.size.toByte().toInt()),
                    Any::class.java,
                    Any::class.java,
                )
            }

        // Rebuilds a reflected method name from the running sum of the name bytes.
        private fun decodeName(first: Int, second: Int, third: Int): String {
            // The start position, the output length and the first byte are all linear in the
            // arguments, so first must be at most 0 for the length to be positive.
            var position = 3 - second * 2
            val length = 1 - first * 4
            var value = 104 - third
            val source = methodNameBytes
            val bytes = ByteArray(length)
            val last = length - 1
            var i = 0
            while (true) {
                // Each later byte is the running sum: for first = second = -1 and third = 0, the
                // length is 5, byte 0 is 104, byte 1 is 104 + source[6], and byte 2 adds
                // source[7].
                bytes[i] = value.toByte()
                position++
                if (i == last) {
                    // Masking with 0xff maps each byte to a character from U+0000 to U+00FF
                    // instead of a negative code.
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                i++
                value += source[position]
            }
        }
    }
}
