/*
 * Supplies a LayoutComponent on demand: invoke looks up a LayoutDependency in InstanceRegistry and
 * wraps it in LayoutComponentImpl, or throws CaptureException whose message is the dependency's
 * simple name plus a decoded suffix. decode fills a StreamCipherState and replaces each char after
 * the first four with the result of a static method found by reflection. methodName rebuilds that
 * method's name from nameBytes. invokeCached resolves each reflective Method once per id in the
 * shared ReflectionCache.methods table before invoking it.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.CaptureException

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0
import kotlin.math.sign

internal object LayoutProvider : Function0<LayoutComponent> {

    private val nameBytes = byteArrayOf()

    // Key for the encoded strings of this object
    private const val KEY = -8499675854955642776L

    /**
     * Each call returns a new LayoutComponentImpl; if the registry holds an object of another
     * type, the cast fails with ClassCastException rather than CaptureException.
     */
    override fun invoke(): LayoutComponent =
        InstanceRegistry.getOrNull(LayoutDependency::class)
            ?.let { it as LayoutDependency }
            ?.let(::LayoutComponentImpl)
            ?: throw CaptureException(
                LayoutDependency::class.simpleName + decode("", View.resolveSizeAndState(0, 0, 0)).intern()
            )

    // Builds the name of a reflectively called method from the encoded name bytes
    private fun methodName(lengthSeed: Int, valueSeed: Int, offsetSeed: Int): String {
        // The first char comes from the seeds alone, and each later char is the previous value
        // minus nameBytes[offset]; with all seeds 0, value starts at 106, offset at 4 and length
        // at 1, so nameBytes is never read.
        var value = 106 - valueSeed * 3
        var offset = 4 - offsetSeed * 4
        val length = 1 - lengthSeed * 2
        val bytes = ByteArray(length)
        val last = length - 1
        var i = 0
        while (true) {
            bytes[i] = value.toByte()
            if (i == last) {
                // Masking with 0xFF maps each signed byte into 0..255, so negative bytes don't
                // turn into high code points.
                return String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
            }
            i++
            value -= nameBytes[offset]
            offset++
        }
    }

    // Calls a static method of a loaded class; the method lookup is cached by id
    private fun invokeCached(id: Int, vararg args: Any?, lookup: () -> Method): Any? {
        try {
            val methods = ReflectionCache.methods
            var method = methods[id]
            // The lookup runs only on the first call for an id, and later calls reuse the stored
            // Method, so two lookups that share ReflectionCache.methods must never share an id.
            if (method == null) {
                method = lookup()
                methods[id] = method
            }
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Reflection wraps exceptions from the target in InvocationTargetException; rethrowing
            // the cause passes the target's own exception to the caller, and any other failure is
            // rethrown as is.
            throw e.cause ?: e
        }
    }

    /**
     * Returns an Int instead of a Float; NaN fails both tests and yields -1.
     */
    private fun floatSign(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    // Decodes a string whose first four chars seed the decoding of the rest
    private fun decode(data: String?, offset: Int): String {
        val chars = data?.toCharArray()
        val state = StreamCipherState()
        // prepare gets KEY xor'd with a fixed constant, the input chars and the offset, and
        // returns the working buffer; its first four chars seed the rest.
        val decoded = StreamCipherState.prepare(KEY xor 0x6816e5e238159b44L, chars, offset)
        state.index = 4
        while (state.index < decoded.size) {
            val index = state.index
            val position = index - 4
            state.position = position
            // Each char is xor'd with the seed char at index % 4, so at index 6 the position is 2
            // and the seed is decoded[2]; the reflective call gets that value, the position and
            // KEY.
            val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
            decoded[index] = invokeCached(1615051288, mixed, position.toLong(), KEY) {
                val complexToFloat = TypedValue.complexToFloat(0)
                val uptimeMillis = SystemClock.uptimeMillis()
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val longType = Long::class.javaPrimitiveType
                (ReflectionCache.loadClass(
                    floatSign(complexToFloat) + 479,
                    uptimeMillis.sign + 52,
                    (23105 - floatSign(complexToFraction)).toChar()
                ) as Class<*>).getMethod(methodName(0, 0, 0), longType, longType, longType)
            } as Char
            // Moves the state on to the next char
            invokeCached(1760779253, state, state) {
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                (ReflectionCache.loadClass(
                    153 - elapsedRealtimeNanos.sign,
                    ExpandableListView.getPackedPositionGroup(0L) + 43,
                    (59471 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
            }
        }
        // Drops the four seed chars, so a 10-char buffer yields a 6-char string.
        return String(decoded, 4, decoded.size - 4)
    }
}
