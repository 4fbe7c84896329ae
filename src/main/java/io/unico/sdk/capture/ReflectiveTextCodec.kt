/*
 * Implements TextCodec by passing encode straight to the wrapped TextEncoder. The companion's
 * invokeLong resolves a static method by reflection once, caches it in
 * ReflectionHelper.methodCache and returns its result as a Long. The method's name is built by
 * decodeText.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method

class ReflectiveTextCodec(
    private val delegate: TextEncoder,
) : TextCodec {

    override fun encode(iv: String, value: String): String = delegate.encode(iv, value)

    companion object {
        private val encodedData: ByteArray? = byteArrayOf()

        // Builds a method name from the bytes of encodedData.
        private fun decodeText(base: Int, count: Byte, start: Int): String {
            // Size is count*2+1, and each later byte adds the next data byte to the running value;
            // with count 0 only one byte is written and data is never read.
            val size = count * 2 + 1
            var acc = 104 - base * 4
            val data = encodedData
            var index = 4 - start * 4
            val bytes = ByteArray(size)
            val last = size - 1
            var written = 0
            if (data == null) {
                index++
                acc += last
            }
            while (true) {
                bytes[written] = acc.toByte()
                val next = written + 1
                if (written == last) {
                    return String(bytes, Charsets.ISO_8859_1)
                }
                val step = data!![index]
                index++
                acc += step
                written = next
            }
        }

        // JvmStatic exposes this as a true static method to Java callers.
        @JvmStatic
        fun invokeLong(code: Int, first: Any?, second: Any?): Long {
            try {
                val cache = ReflectionHelper.methodCache
                var method = cache[1773614294]
                if (method == null) {
                    val owner = ReflectionHelper.loadClass(1151, 62, 15669.toChar()) as Class<*>
                    method = owner.getMethod(decodeText(0, 0, 0), Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                    cache[1773614294] = method
                }
                return (method as Method).invoke(null, code, first, second) as Long
            } catch (e: Throwable) {
                // Unwraps the reflective wrapper so the invoked method's own exception propagates.
                throw e.cause ?: e
            }
        }
    }
}
