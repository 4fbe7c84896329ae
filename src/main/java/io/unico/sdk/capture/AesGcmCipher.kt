/*
 * Encrypts text to Base64 and decrypts Base64 bytes back to UTF-8 text, using a javax.crypto
 * Cipher in GCM mode with a 128-bit tag and a key and IV taken as the UTF-8 bytes of caller
 * strings. The algorithm and transformation names are not literals: each is rebuilt at run time by
 * decodeString. decodeString maps every char of a shared char table through methods found by
 * reflection and cached in ReflectionCache, then cuts out a slice and may rotate, reverse and
 * shift it. buildName supplies those reflective method names from keyBytes. All of this state
 * lives in the companion object and is shared by every instance.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Implements KeyedPayloadCipher. Instances hold no fields, so all behaviour comes from the
 * arguments and the companion's shared state.
 */
class AesGcmCipher : KeyedPayloadCipher {
    /**
     * Only response is read: its key and IV strings feed decryptBytes. A missing response yields
     * null rather than an exception.
     */
    override fun decrypt(
        cipherText: ByteArray,
        request: DecryptionContext?,
        response: CipherKeys?): String? {
        if (response != null) {

            // The double-bang throws NullPointerException when the key is null. The key length in
            // UTF-8 bytes must suit the decoded algorithm, or Cipher.init later rejects it.
            val secretBytes = response.getKey()!!.toByteArray(Charsets.UTF_8)
            val algorithm = arrayOfNulls<Any>(1)
            decodeString("", true, intArrayOf(), algorithm)
            // The algorithm name for the key spec is decoded fresh on every call rather than read
            // from the companion fields.
            val secretKey = SecretKeySpec(secretBytes, (algorithm[0] as String).intern())

            // The IV string is used as raw UTF-8 bytes. Decryption only succeeds with the exact IV
            // used by encrypt.
            val iv = response.getIv()!!.toByteArray(Charsets.UTF_8)
            return decryptBytes(cipherText, secretKey, iv)

        }
        // Reached only when response is null.
        return null
    }

    override fun encrypt(plainText: String, key: String?, iv: String?): String? {
        // Blank plaintext or a null, blank or empty IV returns null. The key is only checked for
        // null or empty, so a key made of spaces passes this check.
        if (plainText.isBlank() || key.isNullOrEmpty() || iv.isNullOrBlank()) {
            return null
        }

        val secretBytes = key.toByteArray(Charsets.UTF_8)
        val algorithm = arrayOfNulls<Any>(1)
        decodeString("", true, intArrayOf(), algorithm)
        val secretKey = SecretKeySpec(secretBytes, (algorithm[0] as String).intern())
        // GCM accepts any non-empty IV length, and this IV string is never blank at this point.
        // Reusing one key and IV pair for two plaintexts weakens GCM.
        val ivBytes = iv.toByteArray(Charsets.UTF_8)

        // Any Cipher exception from encryptString propagates to the caller.
        return encryptString(plainText, secretKey, ivBytes)
    }

    /**
     * The returned text holds the ciphertext followed by the 16-byte tag. For example, a 10-byte
     * UTF-8 plaintext yields 26 bytes before Base64.
     */
    private fun encryptString(
        plainText: String?,
        secretKey: SecretKeySpec,
        iv: ByteArray
    ): String {
        val transformation = arrayOfNulls<Any>(1)
        decodeString("", true, intArrayOf(), transformation)
        // Cipher.getInstance throws NoSuchAlgorithmException or NoSuchPaddingException if the
        // decoded transformation is not available on the device.
        val cipher = Cipher.getInstance((transformation[0] as String).intern())
        // The tag length is 128 bits. decryptBytes uses the same value, and the two must match for
        // a round trip.
        val gcmParameterSpec = GCMParameterSpec(128, iv)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmParameterSpec)

        val encryptedBytes = cipher.doFinal(plainText!!.toByteArray(Charsets.UTF_8))
        // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline. decryptBytes
        // decodes with the same flag.
        val encoded = Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
        // Opaque counter update; the odd branch never runs with the initial counter values
        val step = counterLimit + 81
        counter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return encoded
    }

    /**
     * Expects the Base64 bytes that encryptString produced, with the same key and IV.
     */
    private fun decryptBytes(
        cipherText: ByteArray,
        secretKey: SecretKeySpec,
        iv: ByteArray
    ): String {
        val transformation = arrayOfNulls<Any>(1)
        decodeString("", true, intArrayOf(), transformation)
        val cipher = Cipher.getInstance((transformation[0] as String).intern())
        val gcmParameterSpec = GCMParameterSpec(128, iv)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmParameterSpec)

        // doFinal checks the GCM tag. A wrong key, a wrong IV or altered data throws
        // AEADBadTagException instead of returning text.
        val decryptedBytes = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT))
        val decrypted = String(decryptedBytes, Charsets.UTF_8)
        val step = counterLimit + 7
        // Shares counter with the other methods, so every decryption changes state that later
        // calls read.
        counter = step % 128
        return decrypted
    }


    /**
     * These fields are static to the class, so every AesGcmCipher instance and every thread sees
     * the same values.
     */
    companion object {

        /**
         * Byte table read by buildName. Each name byte after the first adds one entry from it to
         * the previous byte.
         */
        private var keyBytes: ByteArray? = byteArrayOf()
        /**
         * Only its low bits are read, in buildName calls: with 111, and-ing with 1 gives 1 and
         * and-ing with 2 gives 2.
         */
        private var keyOffset = 111
        private var stateA = 0
        private var stateB = 1
        private var counter = 0
        private var counterLimit = 1
        /**
         * Source chars for every decoded string. decodeString maps the whole table before slicing
         * it.
         */
        private var charTable: CharArray = charArrayOf()

        /**
         * JvmField exposes this to Java as a plain static field with no getter. It is assigned
         * once, in init.
         */
        @JvmField
        var cipherName: String

        private val cipherTransformation: String

        /**
         * Runs once when the class loads, before any instance method can run. Both names are
         * interned, so equal strings share one instance.
         */
        init {
            val decoded = arrayOfNulls<Any>(1)
            decodeString("", true, intArrayOf(), decoded)
            cipherName = (decoded[0] as String).intern()
            val decodedTransformation = arrayOfNulls<Any>(1)
            decodeString("", true, intArrayOf(), decodedTransformation)
            cipherTransformation = (decodedTransformation[0] as String).intern()
            // Opaque counter update; the odd branch never runs with the initial counter values
            val step = counterLimit + 19
            counter = step % 128
            if (step % 2 != 0) {
                val ignored = 46 / 0
            }
        }

        // Decodes an obfuscated string from the char table; offsets hold start, length, subtrahend and rotation
        private fun decodeString(input: String?, shouldCopy: Boolean, offsets: IntArray, output: Array<Any?>) {
            // The bytes of input choose, per position, which reflective transform applies. A null
            // input skips that pass entirely.
            val numbersAsSymbols = if (input != null) (input as java.lang.String).getBytes("") else null
            val shouldLog = IndexHolder()
            // offsets holds, in order, the start of the slice in the table, its length, a value
            // subtracted from every char, and a rotation count.
            val index1d = offsets[0]
            val tableLength = offsets[1]
            val logStartIndex = offsets[2]
            val shiftOperand = offsets[3]
            var reversed = charTable
            val decodedTable = CharArray(reversed.size)
            for (position in reversed.indices) {
                val charCode = reversed[position]
                val decodedChar = try {
                    // Looked up once per process. The first call loads the class and finds the
                    // method by a name from buildName, then caches it so later calls skip
                    // reflection.
                    var method = ReflectionCache.methodCache[982032542]
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            -16776003 - Color.rgb(0, 0, 0),
                            75 - ExpandableListView.getPackedPositionChild(0L),
                            View.resolveSizeAndState(0, 0, 0).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val size: Byte = seed
                        val name = arrayOfNulls<Any>(1)
                        // With seed and size both 0, buildName makes a one-byte name from its
                        // starting value and never reads keyBytes.
                        buildName(seed.toInt(), size, size.toInt(), name)
                        method = clazz.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache[982032542] = method
                    }
                    (method as Method).invoke(null, charCode.code) as Char
                } catch (e: Throwable) {
                    // Unwraps InvocationTargetException so callers see the exception thrown inside
                    // the invoked method.
                    throw e.cause ?: e
                }
                decodedTable[position] = decodedChar
            }
            reversed = decodedTable

            var substring = CharArray(tableLength)
            // Throws IndexOutOfBoundsException unless start plus length fits inside the table.
            System.arraycopy(reversed, index1d, substring, 0, tableLength)
            if (numbersAsSymbols != null) {
                val base = stateA
                val firstStep = base + 73
                stateB = firstStep % 128
                val previousSituation = CharArray(tableLength)
                shouldLog.index = 0
                val secondStep = base + 37
                stateB = secondStep % 128
                // Carries the previous output char into each transform, so every char's result
                // depends on the one decoded before it.
                var previous = '\u0000'
                // The loop exits only when shouldLog.index reaches tableLength. That index changes
                // only through the reflective call at the end of each pass.
                while (true) {
                    val position = shouldLog.index
                    if (position >= tableLength) {
                        substring = previousSituation
                        break
                    }
                    // A byte of 1 selects one cached method; any other byte value selects a
                    // different one.
                    if (numbersAsSymbols[position].toInt() == 1) {
                        val step = stateB + 71
                        stateA = step % 128
                        if (step % 2 != 0) {
                            val current = substring[position]
                            previousSituation[position] = try {
                                var method = ReflectionCache.methodCache[-1736198367]
                                if (method == null) {
                                    val classId = 2946 - View.combineMeasuredStates(0, 0)
                                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val clazz = ReflectionCache.loadClass(
                                        classId,
                                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 38,
                                        TextUtils.indexOf("", "").toChar()
                                    ) as Class<*>
                                    // With keyOffset at 111, seed is 1 and size 0, so the name is
                                    // one byte with start value 66.
                                    val seed = (keyOffset and 1).toByte()
                                    val size = (seed - 1).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    buildName(seed.toInt(), size, size.toInt(), name)
                                    method = clazz.getMethod(
                                        name[0] as String,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    ReflectionCache.methodCache[-1736198367] = method
                                }
                                (method as Method).invoke(null, current.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            throw NullPointerException()
                        }
                        val current = substring[position]
                        previousSituation[position] = try {
                            var method = ReflectionCache.methodCache[-1736198367]
                            if (method == null) {
                                val clazz = ReflectionCache.loadClass(
                                    2946 - (ViewConfiguration.getScrollBarSize() shr 8),
                                    38 - (ViewConfiguration.getEdgeSlop() shr 16),
                                    View.resolveSize(0, 0).toChar()
                                ) as Class<*>
                                val seed = (keyOffset and 1).toByte()
                                val size = (seed - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildName(seed.toInt(), size, size.toInt(), name)
                                method = clazz.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache[-1736198367] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val current = substring[position]
                        previousSituation[position] = try {
                            var method = ReflectionCache.methodCache[214171600]
                            if (method == null) {
                                val classId = 58 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
                                val nameLength = 46 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                                val complex = TypedValue.complexToFloat(0)
                                val clazz = ReflectionCache.loadClass(
                                    classId,
                                    nameLength,
                                    ((if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 12587).toChar()
                                ) as Class<*>
                                method = clazz.getMethod(
                                    "",
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache[214171600] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Read before the index moves, so it is the char just written at this
                    // position.
                    previous = previousSituation[shouldLog.index]
                    // Advances the shared index
                    try {
                        var method = ReflectionCache.methodCache[-1749183908]
                        if (method == null) {
                            val classId = 2205 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val packed = ExpandableListView.getPackedPositionForGroup(0)
                            val clazz = ReflectionCache.loadClass(
                                classId,
                                29 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1),
                                (if (packed < 0L) -1 else if (packed == 0L) 0 else 1).toChar()
                            ) as Class<*>
                            // With keyOffset at 111, seed is 2 and size 0, giving a one-byte name
                            // that starts from 65.
                            val seed = (keyOffset and 2).toByte()
                            val size = (seed - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildName(seed.toInt(), size, size.toInt(), name)
                            method = clazz.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[-1749183908] = method
                        }
                        (method as Method).invoke(null, shouldLog, shouldLog)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            if (shiftOperand > 0) {
                val step = stateB + 61
                stateA = step % 128
                if (step % 2 != 0) {
                    val buffer1 = CharArray(tableLength)
                    System.arraycopy(substring, 1, buffer1, 1, tableLength)
                    System.arraycopy(buffer1, 0, substring, tableLength shl shiftOperand, shiftOperand)
                    System.arraycopy(buffer1, shiftOperand, substring, 0, tableLength + shiftOperand)
                } else {
                    // Rotates the slice left by shiftOperand. For "abcde" with shift 2, split is
                    // 3: "ab" goes to positions 3 and 4 and "cde" to 0 to 2, giving "cdeab". A
                    // shift larger than the length makes arraycopy throw.
                    val buffer1 = CharArray(tableLength)
                    System.arraycopy(substring, 0, buffer1, 0, tableLength)
                    val split = tableLength - shiftOperand
                    System.arraycopy(buffer1, 0, substring, split, shiftOperand)
                    System.arraycopy(buffer1, shiftOperand, substring, 0, split)
                }
            }

            // Reverses the slice. For example, "cdeab" becomes "baedc".
            if (shouldCopy) {
                val buffer1 = CharArray(tableLength)
                shouldLog.index = 0
                while (true) {
                    var count = shouldLog.index
                    if (count >= tableLength) {
                        break
                    }
                    // The source index runs from tableLength minus 1 down to 0 as count rises.
                    buffer1[count] = substring[tableLength - count - 1]
                    count++
                    shouldLog.index = count
                }
                substring = buffer1
            }

            // Subtracts offsets[2] from every char code. For example, 'd' (100) minus 3 gives 'a'
            // (97).
            if (logStartIndex > 0) {
                var count = 0
                while (true) {
                    shouldLog.index = count
                    count = shouldLog.index
                    if (count >= tableLength) {
                        break
                    }
                    substring[count] = substring[count] - offsets[2]
                    count++
                }
            }

            // Callers cast this slot to String and intern it.
            output[0] = String(substring)
        }

        // Builds a reflective member name from the byte table
        private fun buildName(invocationCount: Int, sizeShift: Byte, dataLength: Int, output: Array<Any?>) {
            var current = 67 - invocationCount
            val length = sizeShift * 3 + 1
            val table = keyBytes
            var position = dataLength * 3 + 4
            val bytes = ByteArray(length)
            val last = length - 1
            var index: Int
            if (table == null) {
                current = last + position
                position++
                index = 0
            } else {
                index = 0
            }
            // With length 1 the loop writes one byte and returns at once, without touching the
            // table.
            while (true) {
                bytes[index] = current.toByte()
                if (index == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the name length equals the
                    // byte count.
                    output[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                val next = table!![position]
                position++
                current = next + current
            }
        }
    }
}
