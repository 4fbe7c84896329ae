package io.unico.sdk.capture

import io.unico.sdk.capture.CaptureException
import kotlin.jvm.internal.Lambda
import java.lang.reflect.Method

internal class ReferrerProvider private constructor() : Lambda<Referrer>(0), Function0<Referrer> {
    override fun invoke(): Referrer = resolveReferrer()

    fun resolveReferrer(): Referrer {
        val cachedValue = ServiceLocator.getOrNull(Referrer::class)
        if (cachedValue != null) {
            return cachedValue as Referrer
        }
        val out = arrayOfNulls<Any>(1)
        decodeString(null, null, 127, "", out)
        throw CaptureException(Referrer::class.simpleName + (out[0] as String).intern())
    }

    companion object {
        private var encodedBytes: ByteArray? = null

        private var seedValue = 0

        private var encodedChars: CharArray? = null

        private var keySeed = 0

        private var reversed = false

        private var initialized = false

        init {
            init0()
            initTables()
        }

        @JvmField
        val INSTANCE = ReferrerProvider()

        @JvmStatic
        internal fun init0() {
            encodedBytes = byteArrayOf()
            seedValue = 66
        }

        @JvmStatic
        internal fun initTables() {
            initialized = true
            reversed = true
            encodedChars = charArrayOf()
            keySeed = 1717532210
        }

        // Rebuilds a string from indices into the character table; the result is stored in out[0].
        private fun decodeString(indices: IntArray?, chars: String?, offset: Int, bytes: String?, out: Array<Any?>) {
            val byteIndices = bytes?.toByteArray(charset(""))
            val charIndices = chars?.toCharArray()
            val state = DecoderState()
            var table = encodedChars
            if (table != null) {
                val mapped = CharArray(table.size)
                for (i in table.indices) {
                    mapped[i] = mapChar(table[i])
                }
                table = mapped
            }
            val shift = mapSeed(keySeed)
            if (reversed) {
                val source = byteIndices!!
                val result = CharArray(source.size)
                state.limit = source.size
                state.index = 0
                while (state.index < state.limit) {
                    val index = state.index
                    result[index] = (table!![source[state.limit - 1 - index] + offset].code - shift).toChar()
                    advance(state)
                }
                out[0] = String(result)
                return
            }
            if (!initialized) {
                val source = indices!!
                val result = CharArray(source.size)
                state.limit = source.size
                var i = 0
                state.index = i
                while (i < state.limit) {
                    result[i] = (table!![source[state.limit - 1 - i] - offset].code - shift).toChar()
                    i++
                    state.index = i
                }
                out[0] = String(result)
                return
            }
            val source = charIndices!!
            val result = CharArray(source.size)
            state.limit = source.size
            state.index = 0
            while (state.index < state.limit) {
                val index = state.index
                result[index] = (table!![source[state.limit - 1 - index].code - offset].code - shift).toChar()
                advance(state)
            }
            out[0] = String(result)
        }

        private fun mapChar(c: Char): Char = try {
            var method = ReflectionCache.methods[-813560874]
            if (method == null) {
                val cls = ReflectionCache.loadClass(2233, 28, '\u0000') as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 2, name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methods[-813560874] = method
            }
            (method as Method).invoke(null, c.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        private fun mapSeed(seed: Int): Int = try {
            var method = ReflectionCache.methods[45616011]
            if (method == null) {
                val cls = ReflectionCache.loadClass(1477, 34, 63797.toChar()) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 1, name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methods[45616011] = method
            }
            (method as Method).invoke(null, seed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Moves the decoder state to the next position.
        private fun advance(state: DecoderState) {
            try {
                var method = ReflectionCache.methods[1223217429]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(2261, 39, '\u0000') as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods[1223217429] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a reflective member name from the encoded bytes; the result is stored in out[0].
        private fun decodeName(b: Byte, b2: Byte, b3: Byte, out: Array<Any?>) {
            val source = encodedBytes
            var position = b * 2 + 4
            var value = 118 - b3 * 2
            val length = b2 * 4 + 1
            val result = ByteArray(length)
            var count = 0
            if (source == null) {
                position++
                value = -length + value
            }
            while (true) {
                val next = count + 1
                result[count] = value.toByte()
                if (next == length) {
                    out[0] = String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                val delta = source!![position]
                position++
                count = next
                value = -delta + value
            }
        }
    }
}
