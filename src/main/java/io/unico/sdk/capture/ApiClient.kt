/*
 * Sends API calls by handing each request description to a RequestBuilder chain: base URL, then
 * method, then headers with one extra header added, then path, and finally execute with the
 * expected result type. The base URL comes from EnvironmentConfig and is resolved once, on first
 * use, then shared by request and addHeader. Failures are not thrown; the caught exception is
 * returned as the result, so callers must check the type of the Any? they get back. The extra
 * header's name and the marker it looks for are built when the companion object is initialised, by
 * decode. decode runs each character through methods that are loaded by reflection from
 * CipherRuntime and cached in its methodCache under fixed keys.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method
import java.lang.reflect.Type

import kotlin.text.contains

class ApiClient(
    private val requestFactory: RequestBuilder,
    private val configProvider: EnvironmentConfig
) : ApiRequester {
    /**
     * lazy ensures configProvider.baseUrl() runs at most once, and not before the first request
     * needs it.
     */
    private val baseUrl = lazy { configProvider.baseUrl() }

    private fun baseUrlValue() = baseUrl.value

    /**
     * Returns either the value from execute or the Exception that was caught, so both outcomes
     * arrive through the same Any? return value.
     */
    override suspend fun request(s: String,
                       interceptor: RequestConfig, type: Type): Any? = try {
        requestFactory.baseUrl(baseUrlValue())
            .method(interceptor.method())
            .headers(addHeader(interceptor.headers()))
            .path(s).execute(type)
    } catch (e: Exception) {
        e
    }

    /**
     * Writes into the caller's map and returns that same map, overwriting any existing entry under
     * HEADER_NAME; the value is the text "true" or "false", depending on whether the base URL
     * contains URL_MARKER.
     */
    private fun addHeader(hh: MutableMap<String, String>): MutableMap<String, String> {
        hh[HEADER_NAME] = baseUrlValue().contains(URL_MARKER).toString()
        return hh
    }

    companion object {
        private const val STRING_KEY = 5475437556144563479L
        private val methodNameTable = byteArrayOf()

        /**
         * Both constants are decoded during companion initialisation, so an exception in decode
         * surfaces when the class is first used.
         */
        private val URL_MARKER: String = decode("", 30829)
        private val HEADER_NAME: String = decode("", 3461)

        // Restores an encoded string constant through the cipher runtime, one character at a time.
        private fun decode(encoded: String, key: Int): String {
            try {
                val chars = encoded.toCharArray()
                val state = CipherState()
                state.key = key
                // The first pass stores one transformed code per character, and the second pass
                // turns the codes into chars; both passes rely on advance to move state.index
                // forward, because nothing else changes it.
                val codes = LongArray(chars.size)
                state.index = 0
                while (state.index < chars.size) {
                    val position = state.index
                    val cache = CipherRuntime.methodCache
                    // Reflection runs only when the cache has no entry under this key; later
                    // characters and calls reuse the stored Method.
                    var transform = cache[1773614294]
                    if (transform == null) {
                        val runtimeClass = CipherRuntime.loadClass(1151, 62, 15669.toChar()) as Class<*>
                        transform = runtimeClass.getMethod(
                            decodeMethodName(0, 0, 1),
                            Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                        )
                        cache[1773614294] = transform
                    }
                    val value = (transform as Method).invoke(null, chars[position].code, state, state) as Long
                    // Each code is masked with a fixed value derived from STRING_KEY before it is
                    // stored.
                    codes[position] = value xor (STRING_KEY xor 0xF21DCC7894FC6D17UL.toLong())
                    advance(state)
                }
                val result = CharArray(chars.size)
                // The index is reset so that the second pass walks the same positions from zero.
                state.index = 0
                while (state.index < chars.size) {
                    val position = state.index
                    result[position] = codes[position].toInt().toChar()
                    advance(state)
                }
                return String(result)
            } catch (e: Throwable) {
                // Unwrapping the cause replaces the reflective invocation wrapper with the
                // exception thrown inside the invoked method.
                throw e.cause ?: e
            }
        }

        // Moves the cipher state on to the next character.
        private fun advance(state: CipherState) {
            val cache = CipherRuntime.methodCache
            var step = cache[1323580577]
            if (step == null) {
                val runtimeClass = CipherRuntime.loadClass(2589, 28, 0.toChar()) as Class<*>
                step = runtimeClass.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                cache[1323580577] = step
            }
            (step as Method).invoke(null, state, state)
        }

        // Builds a runtime method name from the name table.
        private fun decodeMethodName(offset: Int, lengthFactor: Byte, base: Short): String {
            // With lengthFactor 0, as in both calls here, length is 1, so the loop never runs and
            // the table is never read; the name is one character with code base + 103.
            val length = 1 - lengthFactor * 4
            var position = offset * 4 + 4
            var value = base + 103
            val table = methodNameTable
            val bytes = ByteArray(length)
            var index = 0
            bytes[index] = value.toByte()
            while (index != length - 1) {
                value -= table[position]
                position++
                index++
                bytes[index] = value.toByte()
            }
            // Masking with 0xFF maps each byte to a char from 0 to 255, so negative bytes are not
            // sign-extended.
            return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
        }
    }
}
