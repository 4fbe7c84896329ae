/*
 * Supplies a ContextService wrapping the Context that VkDeviceBuilder returns, and throws
 * CaptureException with the Context class name plus a decoded suffix when none is available.
 * decode maps each character through a static method found by reflection and cached in
 * ReflectiveLoader.methodCache, then XORs it with key combined with a fixed constant. The init
 * block runs initKey first, so key is set before any decode call. advance moves the shared
 * DecoderState between characters, and methodName builds the reflected method's name as ISO-8859-1
 * bytes.
 */
package io.unico.sdk.capture

import android.content.Context
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object ContextServiceFactory : () -> ContextService {
    private var key = 0L
    private var keyLength = 18
    private val nameTable: ByteArray? = ByteArray(0)
    private val service: ContextService
        get() {
            // A non-null result is cast to Context on the next branch, so the lookup by
            // Context::class must return a Context instance.
            val context = VkDeviceBuilder.getOrNull(Context::class)
            if (context != null) {
                return ContextService(context as Context)
            }
            val name = Context::class.qualifiedName
            throw CaptureException(name + decode("", 65267).intern())
        }

    /**
     * Any Throwable from the service getter, including the CaptureException, reaches the caller
     * unchanged.
     */
    override fun invoke(): ContextService {
        return try {
            this.service
        } catch (cause: Throwable) {
            throw cause
        }
    }

    init {
        initKey()
    }

    private fun initKey() {
        key = -8544920946789850374L
    }

    // Decodes an obfuscated string one character at a time through reflectively loaded runtime helpers.
    private fun decode(encoded: String, seed: Int): String {
        val chars = encoded.toCharArray()
        val state = DecoderState()
        state.seed = seed
        val length = chars.size
        val values = LongArray(length)
        state.index = 0
        // The loop ends only once advance has moved state.index past the last character.
        while (state.index < chars.size) {
            val index = state.index
            val value = callRuntime(
                1773614294, 1151, 62, 15669.toChar(), 1,
                arrayOf<Class<*>>(Int::class.java, Any::class.java, Any::class.java),
                chars[index].code, state, state
            ) as Long
            // key comes from initKey, so it is the same for every character.
            values[index] = value xor (key xor 0xF21DCC7894FC6D17uL.toLong())
            advance(state)
        }
        val result = CharArray(length)
        state.index = 0
        while (state.index < chars.size) {
            val index = state.index
            // toInt keeps the low 32 bits and toChar the low 16 bits of each value.
            result[index] = values[index].toInt().toChar()
            advance(state)
        }
        return String(result)
    }

    // Moves the decoder state on to the next character.
    private fun advance(state: DecoderState) {
        callRuntime(
            1323580577, 2589, 28, '\u0000', 0,
            arrayOf<Class<*>>(Any::class.java, Any::class.java),
            state, state
        )
    }

    // Looks up (and caches) a static runtime method and invokes it, rethrowing the underlying cause on failure.
    private fun callRuntime(
        cacheKey: Int,
        classId: Int,
        classSize: Int,
        classTag: Char,
        nameSeed: Int,
        parameterTypes: Array<Class<*>>,
        vararg args: Any?
    ): Any? {
        try {
            val cache = ReflectiveLoader.methodCache
            // Each cacheKey is resolved by reflection once; later calls reuse the stored Method.
            var method = cache[cacheKey]
            if (method == null) {
                val runtimeClass = ReflectiveLoader.loadClass(classId, classSize, classTag) as Class<*>
                method = runtimeClass.getMethod(methodName(nameSeed, 0, 0), *parameterTypes)
                cache[cacheKey] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Throws the cause when there is one, so an InvocationTargetException from the invoke
            // call is replaced by what the target threw.
            throw e.cause ?: e
        }
    }

    // Builds a runtime method name from the name table.
    private fun methodName(seed: Int, count: Short, offset: Byte): String {
        var value = seed + 103
        val table = nameTable
        // callRuntime passes count 0, giving size 1: seed 1 yields value 104 as the only byte,
        // returned before nameTable is read.
        val size = count * 3 + 1
        var position = 3 - offset * 4
        val bytes = ByteArray(size)
        var index = -1
        val last = size - 1
        if (table == null) {
            value = last + position
            index = -1
        }
        while (true) {
            index++
            position++
            bytes[index] = value.toByte()
            if (index == last) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            // Each later byte adds the next nameTable entry to the running value.
            value += table!![position]
        }
    }
}
