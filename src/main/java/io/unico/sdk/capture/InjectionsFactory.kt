/*
 * Provides a singleton zero-argument function that produces the SDK's injection object. invoke
 * calls createInjections, which asks DependencyRegistry for an InjectionSource and wraps it in
 * DefaultInjections. When none is registered, it decodes a text suffix, appends it to the source's
 * qualified class name and throws CaptureException. Decoding runs through static methods found by
 * reflection via ReflectionLoader, named with decodeName and cached by fixed integer keys. The
 * init block runs initNames and initCipher before any decoding, because decode and decodeName read
 * the tables and key they set.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extending Lambda and implementing Function0 lets this object be passed wherever a () -> Any
 * provider is expected.
 */
internal object InjectionsFactory : Lambda<Any>(0), Function0<Any> {
    /**
     * Table read by decodeName, which sums its entries into method-name bytes; decode also uses
     * its size to derive decodeName arguments.
     */
    private var nameBytes: ByteArray? = null
    private var nameSeed: Int = 0
    /**
     * Must be assigned by initCipher before decode indexes into it, otherwise access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var encodedChars: CharArray
    private var cipherKey: Long = 0L
    /**
     * These counter pairs are always reduced with % 128, so they stay in 0..127, and their parity
     * selects branches.
     */
    private var decodeCounter: Int = 0
    private var decodeState: Int = 0
    private var callCounter: Int = 0
    private var callState: Int = 0

    /**
     * Object init runs once, on first access, so both tables exist before any call to decode or
     * decodeName.
     */
    init {
        initNames()
        decodeCounter = 0
        decodeState = 1
        callCounter = 0
        callState = 1
        initCipher()
        // With callCounter at 0, step is 9 and callState becomes 9.
        val step = callCounter + 9
        callState = step % 128
        step % 2
    }

    // Decodes an obfuscated string through cipher routines loaded by reflection.
    private fun decode(key: Char, length: Int, offset: Int, out: Array<Any?>) {
        // decoder.index is advanced only by the reflected method invoked with decoder, so each
        // loop depends on that call to make progress.
        val decoder = DecoderState()
        val values = LongArray(length)
        decoder.index = 0
        // The first pass turns each encoded char into a long, mixes it with its position,
        // cipherKey and key, and stores it in values.
        while (true) {
            val index = decoder.index
            if (index >= length) {
                break
            }
            val step = decodeCounter + 13
            decodeState = step % 128
            // decodeCounter is not changed inside this loop, so every iteration of one call takes
            // the same branch; with decodeCounter 0, step is 13, which is odd, so the first branch
            // runs.
            if ((if (step % 2 == 0) 0 else 1) != 0) {
                // The caller must keep offset + length within encodedChars.
                val encoded = encodedChars[offset + index]
                val charValue = try {
                    val args = arrayOf<Any?>(encoded.code)
                    val cache = ReflectionLoader.methodCache
                    // On a cache miss the class is loaded and the method resolved once, then
                    // stored, so later iterations and calls skip reflection.
                    var method = cache[-227177655]
                    if (method == null) {
                        val loaded = ReflectionLoader.loadClass(
                            944 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            59 - TextUtils.indexOf("", ""),
                            (48347 - View.getDefaultSize(0, 0)).toChar()
                        ) as Class<*>
                        // Taking the size as a byte wraps it for tables longer than 127 entries.
                        val size = nameBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0.toByte(), size.toShort(), (size - 5).toByte().toShort(), name)
                        method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-227177655] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (error: Throwable) {
                    // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                    // lets callers see the invoked method's own exception.
                    throw error.cause ?: error
                }
                val position = decoder.index.toLong()
                val cipher = cipherKey
                val mixed = try {
                    // The argument order (charValue, position, cipherKey, key code) matches the
                    // long, long, long, int parameter types resolved below.
                    val args = arrayOfNulls<Any>(4)
                    args[3] = key.code
                    args[2] = cipher
                    args[1] = position
                    args[0] = charValue
                    val cache = ReflectionLoader.methodCache
                    var method = cache[1361024280]
                    if (method == null) {
                        val classId = (KeyEvent.getMaxKeyCode() shr 16) + 3128
                        val classSize = Color.red(0) + 28
                        val angle = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val loaded = ReflectionLoader.loadClass(
                            classId,
                            classSize,
                            (if (angle > 0.0) 1 else if (angle == 0.0) 0 else -1).toChar()
                        ) as Class<*>
                        val seed = 0.toByte()
                        val shift = seed
                        val name = arrayOfNulls<Any>(1)
                        // A seed of 0 makes decodeName build a one-byte name without reading the
                        // table.
                        decodeName(seed, shift.toShort(), (shift - 1).toByte().toShort(), name)
                        val methodName = name[0] as String
                        val types = arrayOfNulls<Class<*>>(4)
                        val longType = Long::class.javaPrimitiveType
                        types[0] = longType
                        types[1] = longType
                        types[2] = longType
                        types[3] = Int::class.javaPrimitiveType
                        method = loaded.getMethod(methodName, *types)
                        cache[1361024280] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                values[index] = mixed
                try {
                    val args = arrayOfNulls<Any>(2)
                    // The same decoder object fills both parameters.
                    args[1] = decoder
                    args[0] = decoder
                    val cache = ReflectionLoader.methodCache
                    var method = cache[1381282073]
                    if (method == null) {
                        val loaded = ReflectionLoader.loadClass(
                            2535 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            27 - Color.alpha(0),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        ) as Class<*>
                        val seed = 0.toByte()
                        val shift = (seed + 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed, shift.toShort(), (shift - 4).toByte().toShort(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1381282073] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
            } else {
                val encoded = encodedChars[offset % index]
                // This branch mirrors the first with different loadClass argument expressions. It
                // shares the same cache keys, so whichever branch resolves a method first supplies
                // it to both.
                val charValue = try {
                    val args = arrayOf<Any?>(encoded.code)
                    val cache = ReflectionLoader.methodCache
                    var method = cache[-227177655]
                    if (method == null) {
                        val loaded = ReflectionLoader.loadClass(
                            944 - Color.red(0),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 59,
                            (48346 - android.os.Process.getGidForName("")).toChar()
                        ) as Class<*>
                        val size = nameBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0.toByte(), size.toShort(), (size - 5).toByte().toShort(), name)
                        method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-227177655] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                val position = decoder.index.toLong()
                val cipher = cipherKey
                val mixed = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = key.code
                    args[2] = cipher
                    args[1] = position
                    args[0] = charValue
                    val cache = ReflectionLoader.methodCache
                    var method = cache[1361024280]
                    if (method == null) {
                        val loaded = ReflectionLoader.loadClass(
                            3128 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            28 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            Color.green(0).toChar()
                        ) as Class<*>
                        val seed = 0.toByte()
                        val shift = seed
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed, shift.toShort(), (shift - 1).toByte().toShort(), name)
                        val methodName = name[0] as String
                        val types = arrayOfNulls<Class<*>>(4)
                        val longType = Long::class.javaPrimitiveType
                        types[0] = longType
                        types[1] = longType
                        types[2] = longType
                        types[3] = Int::class.javaPrimitiveType
                        method = loaded.getMethod(methodName, *types)
                        cache[1361024280] = method
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
                values[index] = mixed
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = decoder
                    args[0] = decoder
                    val cache = ReflectionLoader.methodCache
                    var method = cache[1381282073]
                    if (method == null) {
                        val loaded = ReflectionLoader.loadClass(
                            2535 - View.getDefaultSize(0, 0),
                            27 - Gravity.getAbsoluteGravity(0, 0),
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                        ) as Class<*>
                        val seed = 0.toByte()
                        val shift = (seed + 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed, shift.toShort(), (shift - 4).toByte().toShort(), name)
                        method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1381282073] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
            }
            // Only decodeState moves here, and it is kept within 0..127.
            val tail = decodeCounter + 11
            decodeState = tail % 128
            tail % 2
        }
        // The second pass converts each mixed long into a char and collects the result.
        val chars = CharArray(length)
        decoder.index = 0
        // decodeCounter is derived from decodeState, so the next call's branch depends on this
        // call. For example, after the first loop decodeState is 11 (0 + 11), so decodeCounter
        // becomes 118 and the next call's step is 131, which is odd.
        val step = decodeState + 107
        decodeCounter = step % 128
        step % 2
        while (true) {
            val index = decoder.index
            if (index >= length) {
                // out works as a one-slot return holder, and the method returns as soon as it is
                // filled.
                out[0] = String(chars)
                return
            }
            // toInt().toChar() keeps only the low 16 bits of each mixed value.
            chars[index] = values[index].toInt().toChar()
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = decoder
                args[0] = decoder
                val cache = ReflectionLoader.methodCache
                var method = cache[1381282073]
                if (method == null) {
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val loaded = ReflectionLoader.loadClass(
                        (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 2536,
                        75 - AndroidCharacter.getMirror('0').code,
                        Color.green(0).toChar()
                    ) as Class<*>
                    val seed = 0.toByte()
                    val shift = (seed + 3).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(seed, shift.toShort(), (shift - 4).toByte().toShort(), name)
                    method = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache[1381282073] = method
                }
                (method as Method).invoke(null, *args)
            } catch (error: Throwable) {
                throw error.cause ?: error
            }
        }
    }

    /**
     * Called from init after initNames, and it sets the only data that decode reads besides
     * nameBytes.
     */
    internal fun initCipher() {
        encodedChars = charArrayOf()
        cipherKey = 8571861663834361797L
    }

    fun createInjections(): SdkInjections {
        // A null result means nothing is registered. A non-null result is cast, so an object of
        // another type would fail with ClassCastException.
        val found = DependencyRegistry.resolve(InjectionSource::class)
        if (found != null) {
            val source = found as InjectionSource
            return DefaultInjections(source)
        }
        // qualifiedName is null for local or anonymous classes, and concatenation would then
        // insert "null".
        val className = InjectionSource::class.qualifiedName
        val key = TextUtils.getOffsetAfter("", 0).toChar()
        // Color.red(0) is 0, so the decoded suffix is 28 chars long.
        val length = Color.red(0) + 28
        val offset = Gravity.getAbsoluteGravity(0, 0) + 87
        val out = arrayOfNulls<Any>(1)
        decode(key, length, offset, out)
        // intern returns the pooled instance of the full message string.
        val message = className + (out[0] as String).intern()
        throw CaptureException(message)
    }

    override fun invoke(): Any {
        // Only callCounter is updated here, from callState. Any exception from createInjections
        // passes out of invoke unchanged.
        val first = callState + 57
        callCounter = first % 128
        first % 2
        val injections = createInjections()
        val second = callState + 9
        callCounter = second % 128
        if ((if (second % 2 != 0) 46 else 50) != 46) {
            return injections
        }
        val fault = 34 / 0
        return injections
    }

    // Builds a method name from the encoded byte table.
    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
    private fun decodeName(seed: Byte, shift: Short, start: Short, out: Array<Any?>) {
        // position starts at start + 4 and is pre-incremented before each write, so the first
        // table read is at start + 5.
        var position = start + 4
        var value = shift + 97
        val source = nameBytes
        // The output length is seed * 3 + 1, so a seed of 0 gives one byte and a seed of 1 gives
        // four.
        val size = seed * 3 + 1
        val result = ByteArray(size)
        val last = size - 1
        var index: Int
        if (source == null) {
            // With no table, the first byte is derived from last and position instead of shift.
            value = last + position
            index = 0
        } else {
            index = 0
        }
        while (true) {
            position++
            result[index] = value.toByte()
            if (index == last) {
                // The deprecated String(bytes, hibyte) constructor maps each byte to a char whose
                // high byte is 0, which is why DEPRECATION is suppressed.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            index++
            value += source!![position]
        }
    }

    /**
     * Runs first in init, because decodeName and decode read nameBytes.
     */
    internal fun initNames() {
        nameBytes = byteArrayOf()
        nameSeed = 8
    }
}
