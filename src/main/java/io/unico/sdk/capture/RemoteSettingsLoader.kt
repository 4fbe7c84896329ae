/*
 * Loads SDK settings from a remote service and turns the response into an SdkSettings value,
 * reporting the result as an Outcome instead of throwing. The request path is a constant that is
 * not written out in the code; the companion's init builds it once with decodeString. decodeString
 * and methodName share the companion's mutable tables and counters. The three method getters
 * resolve their targets by reflection and keep them in the shared ReflectionRegistry.methodCache.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method

internal class RemoteSettingsLoader(private val requestBuilder: RequestBuilder, private val hostProvider: EnvironmentConfig) : SettingsLoader {

    override suspend fun loadSettings(map: Map<String, String>): Outcome<SdkSettings> =
        try {
            // Joins the host from hostProvider with ENDPOINT, sends the caller's map as params and
            // deserializes the reply into SettingsPayloads.Response.
            val response = requestBuilder.baseUrl(hostProvider.baseUrl())
                .endpoint(ENDPOINT).params(map).execute(SettingsPayloads.Response::class.java)

            // Every missing field falls back to a default. A null id or label becomes an empty
            // string and a null flag becomes false. Missing options become an empty list, so a
            // reply with null features yields three false flags and no entries.
            val result = SdkSettings(
                response.id() ?: "",
                response.label() ?: "",
                response.features()?.enabled() ?: false,
                response.features()?.mandatory() ?: false,
                response.features()?.visible() ?: false,
                response.features()?.options()?.items()?.map { leading ->
                    SdkSettings.Entry(leading.key(), leading.value())
                } ?: emptyList()
            )
            Outcome.Success(result)
        } catch (e: Exception) {
            // Any Exception raised by the request or the mapping becomes the same failure, with an
            // empty message and a fixed code.
            Outcome.Failure(FailureReason("", 73300))
        }

    private companion object {
        /**
         * The decoding state below is mutable and shared, and decodeString and methodName read it.
         * The counters change as a side effect of each decode.
         */
        private var methodNameBytes: ByteArray? = null
        private var methodNameSeed = 0
        private var encodedChars: CharArray = charArrayOf()
        private var charMask = 0L
        private var firstPassCounter = 0
        private var secondPassCounter = 1
        private var initCounter = 0
        private var initParity = 1

        @JvmField
        val ENDPOINT: String

        /**
         * The tables and charMask must be assigned before decodeString runs, because ENDPOINT is
         * computed from them inside this same block.
         */
        init {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 243
            encodedChars = charArrayOf()
            charMask = 8378240409571939530L
            ENDPOINT = decodeString(0.toChar(), 12, 0).intern()
            initParity = (initCounter + 59) % 128
        }

        // Decodifica uma string da tabela protegida usando métodos obtidos por reflexão.
        private fun decodeString(key: Char, length: Int, offset: Int): String {
            // The first pass expands each encoded char and then mixes it with its index, charMask
            // and key. The cursor moves only through advanceMethod, so both loops end only if that
            // invoked method raises cursor.index.
            val cursor = IndexHolder()
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                val step = secondPassCounter + 95
                firstPassCounter = step % 128
                val encoded = if (step % 2 == 0) encodedChars[offset + index] else encodedChars[offset shl index]
                val expanded = unwrapping { expandMethod().invoke(null, encoded.code) as Long }
                values[index] = unwrapping { mixMethod().invoke(null, expanded, index.toLong(), charMask, key.code) as Long }
                unwrapping { advanceMethod().invoke(null, cursor, cursor) }
            }
            // Each mixed long is cut to Int and then to Char, so only its low 16 bits reach the
            // string.
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                val step = firstPassCounter + 79
                secondPassCounter = step % 128
                chars[index] = values[index].toInt().toChar()
                unwrapping { advanceMethod().invoke(null, cursor, cursor) }
                if (step % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
            }
            val step = firstPassCounter + 65
            secondPassCounter = step % 128
            return String(chars)
        }

        /**
         * The method is resolved once under a fixed cache key. Its owner class comes from
         * ReflectionRegistry.loadClass and its name from methodName, and later calls reuse the
         * cached Method.
         */
        private fun expandMethod(): Method {
            val cache = ReflectionRegistry.methodCache
            var method = cache[-227177655] as Method?
            if (method == null) {
                val owner = ReflectionRegistry.loadClass(944, 59, 48347.toChar()) as Class<*>
                val tableSize = methodNameBytes!!.size.toByte()
                method = owner.getMethod(
                    methodName(-1, tableSize.toInt(), (tableSize - 4).toByte().toInt()),
                    Int::class.javaPrimitiveType
                )
                cache[-227177655] = method
            }
            return method
        }

        private fun mixMethod(): Method {
            val cache = ReflectionRegistry.methodCache
            var method = cache[1361024280] as Method?
            if (method == null) {
                val owner = ReflectionRegistry.loadClass(3128, 28, 0.toChar()) as Class<*>
                val longType = Long::class.javaPrimitiveType
                method = owner.getMethod(methodName(-1, 0, 0), longType, longType, longType, Int::class.javaPrimitiveType)
                cache[1361024280] = method
            }
            return method
        }

        private fun advanceMethod(): Method {
            val cache = ReflectionRegistry.methodCache
            var method = cache[1381282073] as Method?
            if (method == null) {
                val owner = ReflectionRegistry.loadClass(2535, 27, 0.toChar()) as Class<*>
                method = owner.getMethod(methodName(-1, 3, 0), Any::class.java, Any::class.java)
                cache[1381282073] = method
            }
            return method
        }

        // Monta o nome de um método a partir da tabela de bytes.
        private fun methodName(start: Int, seed: Int, count: Int): String {
            // Each byte after the first adds the next table entry to a running value. With count 0
            // the length is 1, so the loop stops before it reads the table.
            var position = start + 4
            var value = seed + 97
            val length = 1 - count * 3
            val table = methodNameBytes
            val bytes = ByteArray(length)
            var filled = 0
            if (table == null) {
                value += position
            }
            while (true) {
                position++
                bytes[filled] = value.toByte()
                if (++filled == length) {
                    break
                }
                value += table!![position]
            }
            // Masking with 0xff reads each byte as unsigned, so every char lies in 0 to 255.
            return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
        }

        // Repassa a causa original das falhas de reflexão.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Reflection wraps the invoked method's exception, so the code rethrows its cause.
                // If there is no cause, it rethrows the throwable itself.
                throw e.cause ?: e
            }
    }
}
