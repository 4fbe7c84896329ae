/*
 * Encrypts text with a public key taken from a KeyProvider and returns the ciphertext as Base64
 * text. encrypt answers blank input with null; otherwise it asks the provider for the ENCRYPTION
 * key and hands that key's text to encryptWithPublicKey, which builds a key and a cipher through
 * the JCA and runs one doFinal. The algorithm and transformation names, and the two public static
 * strings, come from decodeString. decodeString depends on the key fields that initState sets and
 * on helper methods found by reflection and cached in ReflectionRegistry.methodCache. The
 * companion's counters and key fields are shared by every instance and every call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec

import javax.crypto.Cipher

import kotlin.text.contains

internal class PublicKeyEncryptor internal constructor(
    private val indicators: KeyProvider,
) : DataEncryptor {

    /**
     * Returns null for empty or whitespace-only input without touching the key provider; otherwise
     * any exception from key lookup, decoding or the cipher reaches the caller unchanged, since
     * nothing here catches it.
     */
    override fun encrypt(string: String): String? {
        val result: String?
        if (string.isBlank()) {
            val next = branchCounter + 3
            branchState = next % 128
            result = null
        } else {
            result = encryptWithPublicKey(
                publicKey = indicators.getKey(KeyType.ENCRYPTION).getPublicKey(),
                data = string,
            )
            val next = branchCounter + 35
            branchState = next % 128
        }
        return result
    }

    companion object {
        /**
         * Bytes that buildString subtracts one by one from its running value; they are read only
         * when a requested name is longer than one byte.
         */
        private var byteTable: ByteArray? = byteArrayOf()
        private val tableKey = 235
        /**
         * Counters updated on each decodeString call; the modulo keeps each within 0..127.
         */
        private var stateA = 0
        private var stateB = 1
        private var branchCounter = 0
        private var branchState = 1
        /**
         * Set by initState and mixed, after XOR with a fixed 64-bit constant, into every char that
         * decodeString produces, so they must be set before any decoding.
         */
        private var keyInt = 0
        private var keyChar: Char = '\u0000'
        private var keyLong: Long = 0

        /**
         * Exposed to Java as a static field and assigned once, during companion initialization,
         * from decodeString output.
         */
        @JvmField
        var decodedName: String

        @JvmField
        var decodedLabel: String

        /**
         * initState must run first because decodeString reads keyLong, keyInt and keyChar for
         * every output char.
         */
        init {
            initState()
            // For any tap timeout below 65536, shr 16 gives 0, so the shift is -1219701638;
            // transformationShift in encryptWithPublicKey uses the same two terms in the other
            // order and gets the same value.
            val nameShift = -1219701638 - (ViewConfiguration.getTapTimeout() shr 16)
            val nameMask = (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
            // decodeString reports its result through a one-element array, so the String cast
            // fails if it leaves the slot null.
            val name = arrayOfNulls<Any>(1)
            decodeString("", "", "", nameShift, nameMask, name)
            decodedName = (name[0] as String).intern()
            // Packed position 0L has no child bit, so its type is 0 and the shift is 564090345;
            // the algorithm shift in encryptWithPublicKey adds the same constant to
            // combineMeasuredStates(0, 0), which is 0.
            val labelShift = ExpandableListView.getPackedPositionType(0L) + 564090345
            val labelMask = (23367 - TextUtils.getCapsMode("", 0, 0)).toChar()
            val label = arrayOfNulls<Any>(1)
            decodeString("", "", "", labelShift, labelMask, label)
            decodedLabel = (label[0] as String).intern()
            val next = branchCounter + 73
            branchState = next % 128
        }

        /**
         * Expects the key as Base64 text of a DER-encoded X.509 SubjectPublicKeyInfo, encrypts the
         * UTF-8 bytes of data in a single doFinal and returns the ciphertext as Base64 text.
         */
        private fun encryptWithPublicKey(publicKey: String, data: String): String {
            // generatePublic throws InvalidKeySpecException if the decoded bytes are not a valid
            // key of the chosen algorithm.
            val publicKeyBytes = com.nimbusds.jose.util.Base64(publicKey).decode()
            val publicKeySpec = X509EncodedKeySpec(publicKeyBytes)
            val algorithmShift = View.combineMeasuredStates(0, 0) + 564090345
            // For any max key code below 65536, the shifted term is 0 and the mask is 23367.
            val algorithmMask = ((KeyEvent.getMaxKeyCode() shr 16) + 23367).toChar()
            val algorithm = arrayOfNulls<Any>(1)
            decodeString("", "", "", algorithmShift, algorithmMask, algorithm)
            // An algorithm name that the platform does not provide makes getInstance throw
            // NoSuchAlgorithmException.
            val keyFactory = KeyFactory.getInstance((algorithm[0] as String).intern())

            val publicKey = keyFactory.generatePublic(publicKeySpec)
            val transformationShift = (ViewConfiguration.getTapTimeout() shr 16) - 1219701638
            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
            val transformationMask =
                (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1).toChar()
            val transformation = arrayOfNulls<Any>(1)
            decodeString("", "", "", transformationShift, transformationMask, transformation)
            val cipher = (transformation[0] as String).intern()
            // A new Cipher is created on every call, so no cipher object is shared between
            // encryptions.
            val encoder = Cipher.getInstance(cipher)
            encoder.init(Cipher.ENCRYPT_MODE, publicKey)
            val dataBytes = data.toByteArray(StandardCharsets.UTF_8)
            val encryptedData = encoder.doFinal(dataBytes)
            // The Nimbus utility encodes with the standard Base64 alphabet; toString returns the
            // encoded text.
            val encryptedDataString = com.nimbusds.jose.util.Base64.encode(encryptedData).toString()
            val next = branchCounter + 99
            branchState = next % 128
            return encryptedDataString
        }

        // Decodes an obfuscated string constant into out[0].
        private fun decodeString(
            keyText: String?,
            input: String?,
            tableText: String?,
            shift: Int,
            mask: Char,
            out: Array<Any?>,
        ) {
            // Shared counters advance on every call; stateA and stateB stay within 0..127 because
            // of the modulo.
            val first = stateB + 57
            var next = first % 128
            stateA = next
            val tableChars: CharArray?
            if (tableText != null) {
                next += 99
                stateB = next % 128
                if (next % 2 == 0) {
                    tableText.toCharArray()
                    throw NullPointerException()
                }
                tableChars = tableText.toCharArray()
            } else {
                tableChars = null
            }
            val inputChars = input?.toCharArray()
            val keyChars: CharArray?
            if (keyText != null) {
                keyChars = keyText.toCharArray()
                val keyNext = stateB + 63
                stateA = keyNext % 128
            } else {
                keyChars = null
            }
            // keyText, tableText and input are required, because the !! checks below throw
            // NullPointerException when any of them is null.
            val state = DecodeState()
            val keyLength = keyChars!!.size
            // The working copies leave the caller's arrays untouched, and the loop rewrites
            // entries of both copies as it runs.
            val keyCopy = CharArray(keyLength)
            val tableLength = tableChars!!.size
            val tableCopy = CharArray(tableLength)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
            // Only the first key char is masked and only the third table char is shifted, so the
            // table needs at least three chars and the key at least one.
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            tableCopy[2] = tableCopy[2] + shift
            // The output has exactly as many chars as the input.
            val outputLength = inputChars!!.size
            val charArray = CharArray(outputLength)
            state.position = 0
            val loopNext = stateA + 121
            stateB = loopNext % 128
            // Each pass calls four reflected helpers in a fixed order: two return indexes computed
            // from state, one is called with state and two ints for its effect, and the last
            // returns the char stored back into the table.
            while (state.position < outputLength) {
                // Each Method is looked up once and kept in the shared cache under a fixed key, so
                // later passes and calls skip class loading and name building.
                val cache = ReflectionRegistry.methodCache
                val firstIndex = try {
                    var positionMethod = cache.get(1265898568)
                    if (positionMethod == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionRegistry.loadClass(
                            2837 - TextUtils.lastIndexOf("", '0'),
                            28 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            ((if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) + 12528).toChar(),
                        ) as Class<*>
                        val low: Byte = -1
                        val high = (-low).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // With base 1 and count 0, buildString produces a one-byte method name and
                        // never reads byteTable.
                        buildString(low.toShort(), high, (high - 1).toByte().toInt(), name)
                        positionMethod = owner.getMethod(name[0] as String, Any::class.java)
                        cache.put(1265898568, positionMethod)
                    }
                    (positionMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the helper's own exception, or the caught one
                    // when it has no cause.
                    throw e.cause ?: e
                }
                val secondIndex = try {
                    var indexMethod = cache.get(744575383)
                    if (indexMethod == null) {
                        val owner = ReflectionRegistry.loadClass(
                            2749 - ExpandableListView.getPackedPositionType(0L),
                            AndroidCharacter.getMirror('0').code - 20,
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                        ) as Class<*>
                        val low: Byte = -1
                        val high = (low + 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildString(low.toShort(), high, (high - 2).toByte().toInt(), name)
                        indexMethod = owner.getMethod(name[0] as String, Any::class.java)
                        cache.put(744575383, indexMethod)
                    }
                    (indexMethod as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // position % 4 cycles through 0, 1, 2 and 3, so the key copy needs at least four
                // chars once the output reaches four.
                val mixed = keyCopy[state.position % 4].code * 32718
                val tableChar = tableCopy[firstIndex]
                try {
                    var stepMethod = cache.get(199378119)
                    if (stepMethod == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionRegistry.loadClass(
                            479 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 53,
                            ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 23105).toChar(),
                        ) as Class<*>
                        // The base is the byte table's size as a byte, and the count passed to
                        // buildString is four less than that.
                        val size = byteTable!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildString((-1).toShort(), size, (size - 4).toByte().toInt(), name)
                        stepMethod = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache.put(199378119, stepMethod)
                    }
                    (stepMethod as Method).invoke(null, state, mixed, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixed2 = keyCopy[secondIndex].code * 32718
                val tableChar2 = tableCopy[firstIndex]
                val swapped = try {
                    var combineMethod = cache.get(-2076049582)
                    if (combineMethod == null) {
                        val owner = ReflectionRegistry.loadClass(
                            1925 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                            42 - View.resolveSize(0, 0),
                            (Color.green(0) + 22068).toChar(),
                        ) as Class<*>
                        val low: Byte = -1
                        val high = (low + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildString(low.toShort(), high, high.toInt(), name)
                        combineMethod = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache.put(-2076049582, combineMethod)
                    }
                    (combineMethod as Method).invoke(null, mixed2, tableChar2.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                tableCopy[secondIndex] = swapped
                // The key copy at secondIndex takes state.value, so later positions read a key
                // that earlier positions have rewritten.
                keyCopy[secondIndex] = state.value
                val current = state.value
                val position = state.position
                // Each output char is state.value XOR the input char XOR three terms built from
                // keyLong, keyInt and keyChar, each first XORed with the same 64-bit constant;
                // keyInt's term is cut to 32 bits, keyChar's to 16, and the final toInt().toChar()
                // keeps the low 16 bits.
                charArray[position] =
                    ((current.code xor inputChars[position].code).toLong() xor
                        (keyLong xor 0xA42989001ED1BF84uL.toLong()) xor
                        (keyInt.toLong() xor 0xA42989001ED1BF84uL.toLong()).toInt().toLong() xor
                        (keyChar.code.toLong() xor 0xA42989001ED1BF84uL.toLong()).toInt().toChar().code.toLong())
                        .toInt().toChar()
                state.position = position + 1
            }
            out[0] = String(charArray)
        }

        /**
         * Writes a string of 1 - count * 4 bytes into out[0], so count must be 0 or less;
         * otherwise ByteArray throws NegativeArraySizeException. The first byte is 121 - base, and
         * each later byte subtracts the next byteTable entry, starting at offset + 5; count -1
         * gives five bytes.
         */
        private fun buildString(offset: Short, base: Byte, count: Int, out: Array<Any?>) {
            var value = 121 - base
            val table: ByteArray? = byteTable
            var index = offset + 4
            val length = 1 - count * 4
            val bytes = ByteArray(length)
            var position = -1
            val last = length - 1
            if (table == null) {
                position = -1
                value = -index + value
            }
            while (true) {
                position++
                index++
                bytes[position] = value.toByte()
                if (position == last) {
                    // The hibyte constructor with 0 maps each byte to the char of its unsigned
                    // value, so a negative byte such as -1 becomes char 255.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                value = -table!![index] + value
            }
        }

        /**
         * Sets the three key fields that decodeString mixes into every output char; the companion
         * init calls it before any decoding.
         */
        private fun initState() {
            keyChar = '\ubf84'
            keyInt = 517062532
            keyLong = -5575977852872178600L
        }
    }
}
