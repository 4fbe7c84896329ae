/*
 * Builds SdkInjections from two lookups. findInjections first needs an ImplementationMode from
 * ServiceLocator, then an SdkInjectionsService, and combines both into an SdkInjectionsLoaderImpl.
 * If either is missing, it throws CaptureException naming the missing type, followed by text from
 * decodeChars. decodeChars produces each char through two cached reflective steps fed by charKeys,
 * longKey and the key char, and decodeBytes supplies the reflective method names. invoke updates
 * the counters modulo 128 around the lookup.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Implements a zero-argument function returning SdkInjections; Lambda(0) declares that arity.
 */
internal class SdkInjectionsProvider : Lambda<SdkInjections>(0), () -> SdkInjections {
    companion object {
        private val cipherBytes: ByteArray? = ByteArray(0)
        /**
         * Masked with 7 when the counter-advance method is resolved: 9 and 7 = 1.
         */
        private const val cipherSeed = 9
        private var stateA = 0
        private var stateB = 1
        private var lastState = 0
        private var cursor = 1
        /**
         * decodeChars reads charKeys[offset + index] for each index below length, so offset +
         * length must not exceed its size.
         */
        private var charKeys = CharArray(0)
        /**
         * Passed as the third argument to the combining step for every char.
         */
        private var longKey = -8261829058729728331L

        @JvmField
        val instance = SdkInjectionsProvider()

        /**
         * Sets cursor to (0 + 33) % 128 = 33.
         */
        init {
            val next = lastState + 33
            cursor = next % 128
        }

        // Decodes each character through reflectively resolved steps, then narrows the results to chars.
        private fun decodeChars(key: Char, length: Int, offset: Int, result: Array<Any?>) {
            // The counter is moved only by the reflective advance call, which receives it twice.
            val counter = DecodeCounter()
            // The first pass stores one long per position, and the second pass narrows each long
            // to a char.
            val values = LongArray(length)
            counter.index = 0
            while (true) {
                val index = counter.index
                if (index >= length) {
                    break
                }
                val next = stateB + 95
                stateA = next % 128
                val encoded = charKeys[offset + index]
                // The first step maps the char code to a long and is cached under -227177655. Its
                // name comes from decodeBytes(0, 0, 0), which has length 1 - 0 * 2 = 1.
                val mixed = try {
                    val args = arrayOf<Any?>(encoded.code)
                    val cache = ReflectionCache.methodCache
                    var method = cache.get(-227177655)
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarSize() shr 8) + 944,
                            58 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (48347 - (ViewConfiguration.getJumpTapTimeout() shr 16)).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toInt(), second.toShort(), names)
                        method = clazz.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        cache.put(-227177655, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val position = counter.index.toLong()
                // The second step combines the mixed value, the position, longKey and the key char
                // code, and is cached under 1361024280.
                val combined = try {
                    val args = arrayOf<Any?>(mixed, position, longKey, key.code)
                    val cache = ReflectionCache.methodCache
                    var method = cache.get(1361024280)
                    if (method == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val clazz = ReflectionCache.loadClass(
                            3129 - zoomTimeout.compareTo(0L),
                            Color.green(0) + 28,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        ) as Class<*>
                        // count is the table size minus 4, so the name length 1 - 2 * count works
                        // out to 9 - 2 * size and stays positive only while the size is at most 4.
                        val first = cipherBytes!!.size.toByte()
                        val second = (first - 4).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toInt(), second.toShort(), names)
                        val name = names[0] as String
                        method = clazz.getMethod(
                            name,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(1361024280, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = combined
                try {
                    val args = arrayOf<Any?>(counter, counter)
                    val cache = ReflectionCache.methodCache
                    var method = cache.get(1381282073)
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            2535 - (KeyEvent.getMaxKeyCode() shr 16),
                            Color.argb(0, 0, 0, 0) + 27,
                            Color.alpha(0).toChar()
                        ) as Class<*>
                        // first is 1 and second is 0, so the advance method's name comes out one
                        // byte long.
                        val first = (cipherSeed and 7).toByte()
                        val second = (first - 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toInt(), second.toShort(), names)
                        method = clazz.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            counter.index = 0
            val next = stateA + 77
            stateB = next % 128
            while (true) {
                val index = counter.index
                if (index >= length) {
                    result[0] = String(chars)
                    return
                }
                // Narrowing keeps the low 16 bits. For example, 0x10041L becomes 'A' (0x0041).
                chars[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(counter, counter)
                    val cache = ReflectionCache.methodCache
                    var method = cache.get(1381282073)
                    if (method == null) {
                        val clazz = ReflectionCache.loadClass(
                            2535 - Color.argb(0, 0, 0, 0),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 27,
                            Color.red(0).toChar()
                        ) as Class<*>
                        val first = (cipherSeed and 7).toByte()
                        val second = (first - 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(first, second.toInt(), second.toShort(), names)
                        method = clazz.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        private fun decodeBytes(seed: Byte, offset: Int, count: Short, result: Array<Any?>) {
            val source = cipherBytes
            var value = 101 - seed
            // Output length is 1 - 2 * count. Count 0 gives one byte, and each negative step adds
            // two.
            val length = 1 - count * 2
            var index = 4 - offset * 3
            val output = ByteArray(length)
            val last = length - 1
            var position: Int
            // Without a table, the start value becomes index + last, and only a one-byte result
            // finishes without reading the table.
            if (source == null) {
                val start = index
                index++
                value = start + last
                position = 0
            } else {
                position = 0
            }
            // Running sum: each later byte adds the next table entry, and ISO-8859-1 turns each
            // byte into one char.
            while (true) {
                output[position] = value.toByte()
                val nextPosition = position + 1
                if (position == last) {
                    result[0] = String(output, Charsets.ISO_8859_1)
                    return
                }
                val step = source!![index]
                index++
                value += step
                position = nextPosition
            }
        }
    }

    override fun invoke(): SdkInjections {
        // Starting from the init value 33, lastState becomes (33 + 51) % 128 = 84, then cursor
        // becomes (84 + 115) % 128 = 71.
        val next = cursor + 51
        lastState = next % 128
        val provide = findInjections()
        val after = lastState + 115
        cursor = after % 128
        return provide
    }

    /**
     * Both lookups must succeed; otherwise the method throws, so it never returns null.
     */
    fun findInjections(): SdkInjections {
        val mode = ServiceLocator.findInstance(ImplementationMode::class)
        if (mode != null) {
            val implementationMode = mode as ImplementationMode
            val service = ServiceLocator.findInstance(SdkInjectionsService::class)
            if (service != null) {
                return SdkInjectionsLoaderImpl(implementationMode, service as SdkInjectionsService)
            }
            val name = SdkInjectionsService::class.simpleName
            // The key char, length and offset are built from platform values plus fixed constants,
            // and decodeChars reads charKeys starting at that offset.
            val key = (Color.blue(0) + 61932).toChar()
            val length = (ViewConfiguration.getJumpTapTimeout() shr 16) + 28
            val offset = 88 - TextUtils.getTrimmedLength("")
            val decoded = arrayOfNulls<Any>(1)
            decodeChars(key, length, offset, decoded)
            throw CaptureException(name + (decoded[0] as String).intern())
        }
        // Runs when no ImplementationMode is registered; the service lookup is never tried.
        val name = ImplementationMode::class.simpleName
        val key = (61932 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()
        // Color.red(0) and TextUtils.indexOf("", "") are 0, so the length is 28 and the offset is
        // 88, and charKeys[88..115] is read.
        val length = Color.red(0) + 28
        val offset = TextUtils.indexOf("", "") + 88
        val decoded = arrayOfNulls<Any>(1)
        decodeChars(key, length, offset, decoded)
        throw CaptureException(name + (decoded[0] as String).intern())
    }
}
