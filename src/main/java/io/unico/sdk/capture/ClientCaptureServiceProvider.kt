/*
 * Supplies the capture service as a no-argument function: it looks up the registered CaptureClient
 * and wraps it, or throws a CaptureException whose text ends in a decoded suffix. The decoder runs
 * two passes over a CipherState and gets its two helper methods by reflection through
 * cipherMethod. cipherMethod caches each helper by id and builds its name with decodeName from
 * nameTable.
 */
package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object ClientCaptureServiceProvider : () -> CaptureService {
    private const val CIPHER_SEED = 5841056797787140874L
    private val CIPHER_MASK = 0xf21dcc7894fc6d17uL.toLong()
    private const val NAME_TABLE_BASE = 2
    private val nameTable = byteArrayOf()

    private const val MIX_METHOD_ID = 1773614294
    private const val ADVANCE_METHOD_ID = 1323580577

    /**
     * When no client is registered, the message starts with the client's qualified class name and
     * ends with the decoded suffix.
     */
    fun resolve(): CaptureService {
        val client = DependencyRegistry.getOrNull(CaptureClient::class)
        if (client != null) {
            return CaptureService(client as CaptureClient)
        }
        val message = CaptureClient::class.qualifiedName + decrypt("", 16547).intern()
        throw CaptureException(message)
    }

    override fun invoke(): CaptureService = resolve()

    // Decodes an obfuscated string: each char is mixed through the runtime cipher, then the state is advanced.
    private fun decrypt(text: String, key: Int): String {
        val chars = text.toCharArray()
        val state = CipherState()
        state.key = key
        val values = LongArray(chars.size)
        state.index = 0
        try {
            // This loop ends only when the reflected advance call moves state.index, since nothing
            // else in the loop changes it.
            while (state.index < chars.size) {
                val index = state.index
                val mix = cipherMethod(
                    MIX_METHOD_ID, 1151, 62, Char(15669),
                    NAME_TABLE_BASE - 1, NAME_TABLE_BASE - 2,
                    Int::class.java, Any::class.java, Any::class.java
                )
                val mixed = mix.invoke(null, chars[index].code, state, state) as Long
                values[index] = mixed xor (CIPHER_SEED xor CIPHER_MASK)
                advance(state)
            }
            val result = CharArray(chars.size)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // toInt().toChar() keeps only the low 16 bits of each unmasked long, e.g. 0x12345
                // becomes the char 0x2345.
                result[index] = values[index].toInt().toChar()
                advance(state)
            }
            return String(result)
        } catch (e: Throwable) {
            // Reflection wraps a helper's exception in InvocationTargetException; rethrowing its
            // cause passes on the helper's own exception.
            throw e.cause ?: e
        }
    }

    private fun advance(state: CipherState) {
        cipherMethod(
            ADVANCE_METHOD_ID, 2589, 28, Char(0),
            NAME_TABLE_BASE - 2, NAME_TABLE_BASE - 2,
            Any::class.java, Any::class.java
        ).invoke(null, state, state)
    }

    // Looks up a cipher method by id, resolving and caching it on first use.
    private fun cipherMethod(
        id: Int,
        classId: Int,
        classLength: Int,
        classKey: Char,
        nameSeed: Int,
        nameOffset: Int,
        vararg parameterTypes: Class<*>
    ): Method {
        val cache = CipherRuntime.methodCache
        // The first use of an id loads the owner class and finds the method by its decoded name
        // and parameter types; later calls reuse the cached Method.
        var method = cache[id]
        if (method == null) {
            val owner = CipherRuntime.loadClass(classId, classLength, classKey) as Class<*>
            method = owner.getMethod(decodeName(nameSeed, nameOffset.toShort(), nameOffset.toByte()), *parameterTypes)
            cache[id] = method
        }
        return method as Method
    }

    private fun decodeName(seed: Int, offset: Short, length: Byte): String {
        val table = nameTable
        // size is 1 - 3 × length, so a length of 0 gives a one-byte name. The first byte is seed +
        // 103, and each later byte subtracts the next table byte, read from position 4 - 4 ×
        // offset on; bytes are read unsigned into chars.
        var position = 4 - offset * 4
        var current = seed + 103
        val size = 1 - length * 3
        val bytes = ByteArray(size)
        val last = size - 1
        var index = 0
        while (true) {
            bytes[index] = current.toByte()
            if (index == last) {
                return String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
            }
            index++
            val next = table[position]
            position++
            current = -next + current
        }
    }
}
