/*
 * Supplies a ServiceProvider as a zero-argument function: invoke() calls lookup(), which asks
 * ServiceRegistry for a CaptureDependencies instance and wraps it in a DefaultServiceProvider.
 * When nothing is registered, lookup() builds a message suffix with decryptString and throws a
 * CaptureException made of the class's qualified name plus that suffix. decryptString returns its
 * text through a one-element out array. It loads its per-character transforms with
 * DynamicLoader.loadClass and reflection, and caches each Method in DynamicLoader.methodCache
 * under a fixed integer key. decodeName supplies a reflected method name built from encodedBytes,
 * and the counter fields are object-wide state updated modulo 128 on each call.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.math.sign

/**
 * Extends Lambda with arity 0 and implements Function0, so it can be passed wherever a () -> Any?
 * is expected; as an object, its counters are shared by every caller.
 */
internal object ServiceLookupFunction : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Read by decodeName, which subtracts its bytes one after another to build each character of a
     * method name.
     */
    private var encodedBytes: ByteArray? = byteArrayOf()

    private val keyOffset = 191

    /**
     * Passed as the second int argument to the reflected per-character transform in decryptString.
     */
    private var magic = -1_693_364_136

    // Counters that steer the opaque branches of the decoder
    private var counterA: Int = 0

    private var counterB: Int = 1

    // Counters that steer the opaque branch of invoke()
    private var invokeCounterA = 0

    private var invokeCounterB = 1

    /**
     * Sets invokeCounterA from the starting invokeCounterB when the object initializes: (1 + 1) %
     * 128 = 2.
     */
    init {
        val i = invokeCounterB + 1
        invokeCounterA = i % 128
    }

    /**
     * Returns lookup()'s provider unchanged and only moves the counters: from the starting state,
     * invokeCounterA becomes 22 and invokeCounterB becomes (22 + 113) % 128 = 7.
     */
    override fun invoke(): Any? {
        val i = invokeCounterB + 21
        invokeCounterA = i % 128
        val provider = lookup()
        val i2 = invokeCounterA + 113
        invokeCounterB = i2 % 128
        return provider
    }

    /**
     * Returns normally only when CaptureDependencies resolves; otherwise it always ends by
     * throwing CaptureException.
     */
    fun lookup(): ServiceProvider {
        val dependencies = ServiceRegistry.resolve(CaptureDependencies::class)
        if (dependencies != null) {
            return DefaultServiceProvider(dependencies as CaptureDependencies)
        }
        val name = CaptureDependencies::class.qualifiedName
        val shift = 248 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val rotation = 21 - View.MeasureSpec.getSize(0)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        // Maps degrees to its sign (-1, 0 or 1) and adds 28, so length is 27, 28 or 29 and sets
        // the size of the decoded array.
        val length = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 28
        val out = arrayOfNulls<Any>(1)
        decryptString(shift, "", false, rotation, length, out)
        // Kotlin's String?.plus turns a null qualified name into the text "null" rather than
        // failing.
        throw CaptureException(name + (out[0] as String).intern())
    }

    // Decodes an obfuscated string into out[0]: shifts each char, transforms it reflectively,
    // then optionally rotates and reverses the result
    private fun decryptString(
        shift: Int,
        src: String?,
        reversed: Boolean,
        rotation: Int,
        length: Int,
        out: Array<Any?>
    ) {
        val cs: CharArray? = src?.toCharArray()
        // The loop never increments feature.index itself, so moving to the next position depends
        // on the reflected (Any, Any) call that receives the cursor on every pass.
        val feature = RotationCursor()
        var decoded = CharArray(length)
        feature.index = 0
        val i2 = counterA + 89
        counterB = i2 % 128
        while (true) {
            val index = feature.index
            if (index >= length) {
                // Rotates left by rotation: with length 5 and rotation 2, ABCDE becomes CDEAB,
                // because copy[0..1] fills the last two slots and copy[2..4] fills the front.
                if (rotation > 0) {
                    feature.rotation = rotation
                    val copy = CharArray(length)
                    System.arraycopy(decoded, 0, copy, 0, length)
                    val tail = feature.rotation
                    System.arraycopy(copy, 0, decoded, length - tail, tail)
                    val head = feature.rotation
                    System.arraycopy(copy, head, decoded, 0, length - head)
                }
                // Position i takes decoded[length - 1 - i], so CDEAB becomes BAEDC.
                if (reversed) {
                    val i4 = counterB + 47
                    counterA = i4 % 128
                    val reversedChars = CharArray(length)
                    feature.index = 0
                    while (true) {
                        val position = feature.index
                        if (position >= length) {
                            decoded = reversedChars
                            break
                        }
                        reversedChars[position] = decoded[length - position - 1]
                        try {
                            val args = arrayOf<Any?>(feature, feature)
                            // The cache is keyed by a fixed integer, so loadClass and getMethod
                            // run only on the first miss for that key.
                            val cache = DynamicLoader.methodCache
                            var method = cache[2129394492]
                            if (method == null) {
                                val first = TextUtils.lastIndexOf("", '0') + 3226
                                val second = 36 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                method = (DynamicLoader.loadClass(
                                    first, second,
                                    (28788 - globalActionKeyTimeout.sign).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[2129394492] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            // Method.invoke wraps the callee's exception in
                            // InvocationTargetException; rethrowing its cause surfaces the
                            // original exception, or the caught one when it has no cause.
                            throw e.cause ?: e
                        }
                    }
                }
                out[0] = String(decoded)
                return
            }
            val i4 = counterA + 59
            counterB = i4 % 128
            feature.current = cs!![index]
            // Offsets the source char by shift before the transform: shift 3 and 'a' (code 97)
            // give code 100.
            val c = (shift + feature.current.code).toChar()
            decoded[index] = c
            val magicValue = magic
            val cache: MutableMap<Any?, Any?>
            val charValue: Char
            try {
                val args = arrayOf<Any?>(c.code, magicValue)
                // The cache reference assigned here is reused by the second reflected call for key
                // 2129394492.
                cache = DynamicLoader.methodCache
                var method = cache[1734737886]
                if (method == null) {
                    val first = 1359 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                    val second = 50 - KeyEvent.getModifierMetaStateMask().toByte()
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val owner = DynamicLoader.loadClass(
                        first, second,
                        (globalActionKeyTimeout.sign - 1).toChar()
                    ) as Class<*>
                    // decodeName receives first 0, second -1 and third 0, so it builds a one-byte
                    // name.
                    val b: Byte = 0
                    val b1 = (b - 1).toByte()
                    val names = arrayOfNulls<Any>(1)
                    decodeName(b.toShort(), b1.toShort(), (b1 + 1).toByte().toInt(), names)
                    method = owner.getMethod(
                        names[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[1734737886] = method
                }
                // The transform must return a boxed Char; any other result makes the cast throw a
                // ClassCastException, which has no cause and is rethrown as it is.
                charValue = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            decoded[index] = charValue
            try {
                val args = arrayOf<Any?>(feature, feature)
                var method = cache[2129394492]
                if (method == null) {
                    val first = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 3225
                    val second = 36 - ((Process.getThreadPriority(0) + 20) shr 6)
                    val uptimeMillis = SystemClock.uptimeMillis()
                    method = (DynamicLoader.loadClass(
                        first, second,
                        (uptimeMillis.sign + 28786).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[2129394492] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    // Builds a short method name from encodedBytes into out[0]
    private fun decodeName(first: Short, second: Short, third: Int, out: Array<Any?>) {
        // Name size is 1 - 2 * first, so first 0 gives one byte and -1 gives three bytes.
        var position = second + 4
        var value = 122 - third * 4
        val size = 1 - first * 2
        val source = encodedBytes
        val bytes = ByteArray(size)
        val last = size - 1
        var index: Int
        if (source == null) {
            index = 0
            value = position + -value
        } else {
            index = 0
        }
        while (true) {
            // After the first byte, each pass subtracts the next source byte, reading from index
            // second + 5 upward, so byte k equals the start value minus the sum of the k bytes
            // read.
            position++
            bytes[index] = value.toByte()
            if (index == last) {
                // ISO_8859_1 maps each byte to the char with the same unsigned value.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            value += -source!![position]
        }
    }
}
