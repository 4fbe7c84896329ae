/*
 * Creates a CaptureClient from a CaptureService found in ServiceLocator, and otherwise throws
 * CaptureException with the service's qualified name followed by a string built at runtime. That
 * string comes from decodeString, which turns each input char into a long through a method looked
 * up by reflection, XORs it with a mask derived from decodeKey, and then maps the results back to
 * chars. The names for those lookups come from decodeName, which reads nameData, and each resolved
 * Method is cached in ReflectionCache.methodCache under an integer id. The init block sets
 * nameData and decodeKey first, because both helpers read them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

object CaptureClientFactory {
    /**
     * Table of per-step deltas read by decodeName; it is set only by initNameData.
     */
    private var nameData: ByteArray? = null
    private var nameSeed = 0
    /**
     * Combined with a fixed constant in decodeString to form the mask applied to every reflective
     * result; it is set only by initDecodeKey.
     */
    private var decodeKey = 0L
    private var counter = 0
    private var counterSeed = 0
    private var initCounter = 0
    private var initCounterSeed = 1

    /**
     * Runs once, on first access to the object, so the first create() call already sees nameData
     * and decodeKey set.
     */
    init {
        initNameData()
        counter = 0
        counterSeed = 1
        initCounter = 0
        initCounterSeed = 1
        initDecodeKey()
        val i = initCounter + 91
        initCounterSeed = i % 128
        val parity = i % 2
    }

    // Decodes an encoded string through reflectively resolved helpers and stores it in out[0]
    private fun decodeString(encoded: String, key: Int, out: Array<Any?>) {
        try {
            val chars = encoded.toCharArray()
            val i = counterSeed + 83
            counter = i % 128
            val parity = i % 2
            // Nothing in either loop increments state.index; only the reflective step call
            // receives state, so each loop's progress rests on that call.
            val state = DecodeState()
            state.key = key
            val length = chars.size
            // Holds one long per input char; the first pass fills it and the second pass reads it.
            val values = LongArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val c = chars[index]
                val args = arrayOfNulls<Any>(3)
                args[2] = state
                args[1] = state
                args[0] = c.code
                val methodCache = ReflectionCache.methodCache
                // This is a lookup by fixed id. On a miss, the class is loaded, the method name is
                // built with decodeName, and the Method is stored so later chars reuse it.
                var method = methodCache[1773614294]
                if (method == null) {
                    // The platform calls feed fixed results into loadClass; for example,
                    // convertQuartSecToDecDegrees(0) yields 0.0, which makes the first argument 0
                    // + 1151.
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val cls = ReflectionCache.loadClass(
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1151,
                        TextUtils.indexOf("", '0', 0, 0) + 63,
                        (View.resolveSize(0, 0) + 15669).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = (b + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // With count 0, the name length is 1 - 0*2 = 1, so decodeName returns after
                    // its first byte without reading nameData.
                    decodeName(b.toShort(), b1, (b1 - 1).toByte().toInt(), name)
                    method = cls.getMethod(
                        name[0] as String,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    methodCache[1773614294] = method
                }
                val longValue = (method as Method).invoke(null, *args) as Long
                // decodeKey XOR the constant is the same for every char, so each stored long is
                // the helper's result XORed with one fixed mask.
                values[index] = longValue xor (decodeKey xor 0xf21dcc7894fc6d17uL.toLong())

                // Advances the decode state to the next character
                val stepArgs = arrayOfNulls<Any>(2)
                stepArgs[1] = state
                stepArgs[0] = state
                var stepMethod = methodCache[1323580577]
                if (stepMethod == null) {
                    val cls = ReflectionCache.loadClass(
                        2589 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        28 - View.MeasureSpec.getSize(0),
                        (MotionEvent.axisFromString("") + 1).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1: Byte = b
                    val name = arrayOfNulls<Any>(1)
                    decodeName(b.toShort(), b1, b1.toInt(), name)
                    stepMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[1323580577] = stepMethod
                }
                (stepMethod as Method).invoke(null, *stepArgs)
            }

            // The second pass keeps only the low 16 bits of each long, through toInt and then
            // toChar.
            val result = CharArray(length)
            // The index is reset because the first pass ended with it at or past the end; the step
            // call advances it again.
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                val i2 = counterSeed + 119
                counter = i2 % 128
                val parity2 = i2 % 2
                result[index] = values[index].toInt().toChar()

                val stepArgs = arrayOfNulls<Any>(2)
                stepArgs[1] = state
                stepArgs[0] = state
                val methodCache = ReflectionCache.methodCache
                var stepMethod = methodCache[1323580577]
                // This pass only runs for a non-empty input, after the first pass has already
                // stored this id, so the lookup is normally a cache hit.
                if (stepMethod == null) {
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val cls = ReflectionCache.loadClass(
                        2588 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                        28 - Gravity.getAbsoluteGravity(0, 0),
                        Color.green(0).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1: Byte = b
                    val name = arrayOfNulls<Any>(1)
                    decodeName(b.toShort(), b1, b1.toInt(), name)
                    stepMethod = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[1323580577] = stepMethod
                }
                (stepMethod as Method).invoke(null, *stepArgs)
            }
            out[0] = String(result)
        } catch (e: Throwable) {
            // Reflection failures are unwrapped to their cause, so callers see the helper's own
            // exception rather than the reflective wrapper.
            throw e.cause ?: e
        }
    }

    @JvmStatic
    fun create(): CaptureClient {
        // Returns as soon as ServiceLocator has a CaptureService; only the missing case builds the
        // error message.
        val service = ServiceLocator.getOrNull(CaptureService::class)
        if (service != null) {
            return CaptureClient(service as CaptureService)
        }
        val name = CaptureService::class.qualifiedName
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // For any positive uptime the key is 48612 - 1 = 48611; it is 48612 only when
        // elapsedRealtime is exactly zero.
        val key = 48612 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
        val out = arrayOfNulls<Any>(1)
        decodeString("", key, out)
        val message = name + (out[0] as String).intern()
        throw CaptureException(message)
    }

    @JvmStatic
    internal fun initDecodeKey() {
        decodeKey = 4615086154657904661L
    }

    // Builds a method name from the byte table; result goes to out[0]
    private fun decodeName(count: Short, start: Byte, offset: Int, out: Array<Any?>) {
        // Each output byte is the previous one plus the next nameData delta, starting from start +
        // 103. The length is 1 - 2*count, and each unit of offset moves the first read position
        // back four bytes.
        var value = start + 103
        val data = nameData
        var position = 4 - offset * 4
        val size = 1 - count * 2
        val result = ByteArray(size)
        val last = size - 1
        var index: Int
        // When nameData is null, the start value is shifted by last and the read position moves
        // one ahead; with length 1, neither change affects the result.
        if (data == null) {
            position++
            index = 0
            value = last + value
        } else {
            index = 0
        }
        while (true) {
            result[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val delta = data!![position]
            position++
            index = next
            value += delta
        }
    }

    @JvmStatic
    internal fun initNameData() {
        // The shown calls use count 0, which gives length 1, so they read no byte from this empty
        // table.
        nameData = byteArrayOf()
        nameSeed = 209
    }
}
