/*
 * Supplies a DataService built around the DataRepository registered in ServiceLocator; invoke
 * calls findService, which throws a CaptureException naming DataRepository when none is
 * registered. The exception suffix comes from decodeString, which sends each input char through a
 * reflected per-char method and a reflected advance method. Both methods are loaded through
 * ClassLoaderHelper, named by decodeBytes from encodedBytes and cached in
 * ClassLoaderHelper.methodCache. Each stage result is XORed with stateKey and a fixed constant
 * before it is narrowed to a char. The companion init fills encodedBytes and stateKey before
 * INSTANCE is created.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal class BindingServiceFactory : Lambda<DataService>(0), Function0<DataService> {

    override fun invoke(): DataService {
        val counter = stateB + 57
        stateA = counter % 128
        // When the counter is even, findService's result is returned and stateB advances modulo
        // 128.
        if (counter % 2 == 0) {
            val service = findService()
            stateB = (stateA + 7) % 128
            return service
        }
        findService()
        throw NullPointerException()
    }

    fun findService(): DataService {
        // A missing registration leads to the error branch instead of building a DataService.
        val _dataRepository = ServiceLocator.findInstance(DataRepository::class)
        if (_dataRepository != null) {
            val dataRepository = _dataRepository as DataRepository
            return DataService(dataRepository)
        } else {
            val name = DataRepository::class.qualifiedName
            // slot becomes the shift of the KeyedCipherState that decodeString passes to the
            // reflected calls.
            val slot = 11393 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val out = arrayOfNulls<Any>(1)
            decodeString("", slot, out)
            // A null qualifiedName appears as the text null before the decoded suffix.
            throw CaptureException(name + (out[0] as String).intern())
        }
    }

    companion object {

        private var encodedBytes: ByteArray? = null
        private var bytesSalt = 0

        private var slotA = 0

        private var slotB = 1

        private var stateA = 0

        private var stateB = 1

        private var stateKey: Long = 0L

        @JvmField
        val INSTANCE: BindingServiceFactory

        /**
         * Produces seed*2+1 ISO-8859-1 bytes: the first byte is offset + 103, and each later byte
         * subtracts the next encodedBytes entry, read from index length*4+4. For example, seed 0
         * gives count 1, so offset 5 yields the single byte 108 and encodedBytes is never read.
         */
        private fun decodeBytes(
            seed: Byte,
            length: Byte,
            offset: Int,
            os: Array<Any?>,
        ) {
            var value = offset + 103
            val source = encodedBytes
            val count = seed * 2 + 1
            var index = length * 4 + 4
            val bytes = ByteArray(count)
            // A null source resets value to index - count; only a count of 1 avoids the !!
            // dereference below.
            if (source == null) {
                value = -count + index
                index++
            }
            var position = 0
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == count) {
                    os[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value = -source!![index] + value
                index++
                position = next
            }
        }

        // Decodes an obfuscated string through helper methods resolved by reflection.
        private fun decodeString(
            s: String?,
            slot: Int,
            os: Array<Any?>,
        ) {
            val counter = slotA
            val next = counter + 101
            slotB = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            var charArray: CharArray? = null
            if (s != null) {
                slotB = (counter + 99) % 128
                charArray = s.toCharArray()
            }
            val state = KeyedCipherState()
            state.shift = slot
            // s must be non-null, because the !! throws NullPointerException when s is null.
            val input = charArray!!
            val length = input.size
            val ls = LongArray(length)
            state.index = 0
            slotA = (slotB + 119) % 128
            while (state.index < input.size) {
                val index = state.index
                val encoded = input[index]
                val decoded = try {
                    val cache = ClassLoaderHelper.methodCache
                    var method = cache[1773614294]
                    if (method == null) {
                        val cls = ClassLoaderHelper.loadClass(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 1151,
                            android.os.Process.getGidForName("") + 63,
                            (View.MeasureSpec.getSize(0) + 15669).toChar(),
                        ) as Class<*>
                        // The first byte of encodedBytes is used as seed, as length and, plus one,
                        // as offset when the method name is decoded.
                        val seed = encodedBytes!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed, seed, (seed + 1).toByte().toInt(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java,
                        )
                        cache[1773614294] = method
                    }
                    (method as Method).invoke(null, encoded.code, state, state) as Long
                } catch (e: Throwable) {
                    // Rethrowing the cause surfaces the callee's exception instead of the
                    // reflection wrapper.
                    throw e.cause ?: e
                }
                // The mask stateKey xor the constant is the same for every char, so each output
                // depends only on the reflected stage value.
                ls[index] = decoded xor (stateKey xor -0x0DE233876B0392E9L)
                try {
                    val cache = ClassLoaderHelper.methodCache
                    // This advance method shares its cache key with the second loop, so one lookup
                    // serves both passes.
                    var method = cache[1323580577]
                    if (method == null) {
                        val first = TextUtils.getOffsetBefore("", 0) + 2589
                        val second = TextUtils.indexOf("", "") + 28
                        val timeout = ViewConfiguration.getZoomControlsTimeout()
                        val cls = ClassLoaderHelper.loadClass(
                            first,
                            second,
                            ((if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) - 1).toChar(),
                        ) as Class<*>
                        val seed = encodedBytes!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed, seed, seed.toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1323580577] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass keeps the low 16 bits of each stored Long as the output char.
            val cs = CharArray(length)
            state.index = 0
            while (state.index < input.size) {
                val index = state.index
                slotA = (slotB + 109) % 128
                cs[index] = ls[index].toInt().toChar()
                try {
                    val cache = ClassLoaderHelper.methodCache
                    var method = cache[1323580577]
                    if (method == null) {
                        val cls = ClassLoaderHelper.loadClass(
                            (ViewConfiguration.getTouchSlop() shr 8) + 2589,
                            View.combineMeasuredStates(0, 0) + 28,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                        ) as Class<*>
                        val seed = encodedBytes!![0]
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed, seed, seed.toInt(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1323580577] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result comes back through os[0] instead of a return value.
            os[0] = String(cs)
        }

        private fun initBytes() {
            encodedBytes = byteArrayOf()
            bytesSalt = 189
        }

        private fun initKey() {
            stateKey = 8481061955828823846L
        }

        /**
         * encodedBytes and stateKey are set before INSTANCE exists, so any decoding reached
         * through the instance sees them.
         */
        init {
            initBytes()
            initKey()
            INSTANCE = BindingServiceFactory()
            stateB = (stateA + 11) % 128
        }
    }
}
