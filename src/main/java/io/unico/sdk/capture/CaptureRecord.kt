/*
 * CaptureRecord holds a host, path, seed and mutable value, compares and hashes on all four, and
 * builds its text form by putting four label strings between them, which it rebuilds at run time
 * instead of keeping as literals. Each label comes from decodeChars, which reads a slice of the
 * companion's charData and passes each char through reflectively found methods. The Method objects
 * are kept in ReflectionCache.methodCache under fixed int keys, and their names come from
 * decodeString over encodedBytes. Both decoders hand back their result through a one-element out
 * array.
 */
package io.unico.sdk.capture

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class CaptureRecord(
    val host: String,
    private val path: String,
    private val seed: Long,
    var value: String
) {
    // The record's samples (DefaultSessionReporter reads them); nothing in this copy sets them.
    private var sampleSet: CaptureSamples? = null

    fun samples(): CaptureSamples? = sampleSet

    /**
     * Two records are equal only when all four properties match, including the private path and
     * seed; because value is a var, changing it after the record is put in a hash set or used as a
     * map key makes it unfindable there.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureRecord) return false

        if (host != other.host) return false
        if (path != other.path) return false
        if (seed != other.seed) return false
        if (value != other.value) return false

        return true
    }

    /**
     * Folds the four hashes in the same order as equals with the usual multiply-by-31 step,
     * wrapping on Int overflow, so equal records always hash alike.
     */
    override fun hashCode(): Int {
        var result = host.hashCode()
        result = 31 * result + path.hashCode()
        result = 31 * result + seed.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    /**
     * Each of the four labels needs a key char, a length and an offset into charData, computed
     * from View, ViewConfiguration, KeyEvent, MotionEvent and CdmaCellLocation calls, so the
     * values are only fixed at run time.
     */
    override fun toString(): String {
        val hostKey = (34661 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // The nested if gives 1, 0 or -1 from the sign of the scroll friction, so hostLength is
        // 21, 22 or 23.
        val hostLength = 22 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val scrollFriction1 = ViewConfiguration.getScrollFriction()
        val hostOffset = (if (scrollFriction1 > 0.0f) 1 else if (scrollFriction1 == 0.0f) 0 else -1) - 1
        val hostOut = arrayOfNulls<Any>(1)
        decodeChars(hostKey, hostLength, hostOffset, hostOut)
        // The cast relies on decodeChars having put a String in out[0]; intern returns the pooled
        // instance of that text.
        val hostPrefix = (hostOut[0] as String).intern()

        val pathKey = (MotionEvent.axisFromString("") + 17243).toChar()
        val pathLength = View.MeasureSpec.makeMeasureSpec(0, 0) + 12
        val pathOffset = 21 - (ViewConfiguration.getScrollBarSize() shr 8)
        val pathOut = arrayOfNulls<Any>(1)
        decodeChars(pathKey, pathLength, pathOffset, pathOut)
        val pathPrefix = (pathOut[0] as String).intern()

        val seedKey = (5596 - KeyEvent.normalizeMetaState(0)).toChar()
        val seedLength = 21 - (KeyEvent.getMaxKeyCode() shr 16)
        val seedOffset = 33 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val seedOut = arrayOfNulls<Any>(1)
        decodeChars(seedKey, seedLength, seedOffset, seedOut)
        val seedPrefix = (seedOut[0] as String).intern()

        val valueKey = View.combineMeasuredStates(0, 0).toChar()
        val valueLength = View.MeasureSpec.getMode(0) + 10
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val valueOffset = 54 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val valueOut = arrayOfNulls<Any>(1)
        decodeChars(valueKey, valueLength, valueOffset, valueOut)

        // The seed is added in its decimal Long form, and the record text is closed with a literal
        // parenthesis.
        return hostPrefix + host + pathPrefix + path + seedPrefix + seed +
            (valueOut[0] as String).intern() + value + ")"
    }

    /**
     * These tables are shared by every instance and read by both decoders, so changing them
     * changes every record's toString.
     */
    companion object {
        private var encodedBytes: ByteArray
        private var charData: CharArray
        private var longKey: Long = -8100240782755440365L
        private val keySeed: Int = 193
        init {
            encodedBytes = ByteArray(0)
            charData = CharArray(0)
        }

        /**
         * Builds count*3+1 bytes: the first is 101 minus base, and each later one is the previous
         * value minus the next entry of encodedBytes, read from index start*4+4 onward; for count
         * 2 and start 1 that gives 7 bytes from entries 8 through 13.
         */
        private fun decodeString(base: Int, count: Int, start: Short, out: Array<Any?>) {
            var current = 101 - base
            val size = count * 3 + 1
            val source = encodedBytes
            var position = start * 4 + 4
            val bytes = ByteArray(size)
            var written = 0
            while (true) {
                bytes[written] = current.toByte()
                if (++written == size) {
                    // every byte becomes the char with the same unsigned value
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // encodedBytes must reach index start*4+4+count*3, or this read throws
                // ArrayIndexOutOfBoundsException.
                val delta = source[position]
                position++
                current = -delta + current
            }
        }

        /**
         * Works in two passes over state.index: the first turns each char of charData[offset until
         * offset+length] into a Long through two reflective calls, and the second narrows each
         * Long back to a char and joins them into the result.
         */
        private fun decodeChars(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            val state = DecodeState()
            val mixed = LongArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                // The loop ends only when state.index reaches length, so it depends on the third
                // reflective call moving the index forward each round.
                if (index >= length) break
                // offset+length must stay within charData, or this read throws.
                val source = charData[offset + index]
                val scrambled = try {
                    val methodCache = ReflectionCache.methodCache
                    // The Method is looked up and cached the first time only; later calls reuse
                    // the one stored under this key.
                    var method = methodCache.get(-227177655)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            944 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            TextUtils.getCapsMode("", 0, 0) + 59,
                            (48347 - View.combineMeasuredStates(0, 0)).toChar()
                        ) as Class<*>
                        val nameBase: Byte = 0
                        val nameCount = nameBase
                        val name = arrayOfNulls<Any>(1)
                        decodeString(nameBase.toInt(), nameCount.toInt(), nameCount.toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(-227177655, method)
                    }
                    (method as Method).invoke(null, source.code) as Long
                } catch (e: Throwable) {
                    // Reflective invoke wraps failures in InvocationTargetException, so the cause
                    // is rethrown to give callers the real exception; other errors have no cause
                    // and are rethrown as they are.
                    throw e.cause ?: e
                }
                mixed[index] = try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache.get(1361024280)
                    if (method == null) {
                        val classId = TextUtils.indexOf("", "", 0, 0) + 3128
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val owner = ReflectionCache.loadClass(
                            classId,
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 27,
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        val nameBase = encodedBytes.size.toByte()
                        val nameCount = (nameBase - 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(nameBase.toInt(), nameCount.toInt(), nameCount.toShort(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        methodCache.put(1361024280, method)
                    }
                    (method as Method).invoke(null, scrambled, state.index.toLong(), longKey, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // the reflective call moves state.index on
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache.get(1381282073)
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass(
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 2534,
                            27 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                        ) as Class<*>
                        // keySeed and 7 is 1, so nameBase is 1 and nameCount is 0.
                        val nameBase = (keySeed and 7).toByte()
                        val nameCount = (nameBase - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(nameBase.toInt(), nameCount.toInt(), nameCount.toShort(), name)
                        // The method takes two Object parameters, and the same DecodeState is
                        // passed as both.
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            // The index must be reset here; left at length after the first pass, the second loop
            // would return an empty string at once.
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    out[0] = String(chars)
                    return
                }
                // toInt then toChar keeps only the low 16 bits of each mixed value.
                chars[index] = mixed[index].toInt().toChar()
                // the reflective call moves state.index on
                try {
                    val methodCache = ReflectionCache.methodCache
                    // Uses the same cache key as the index step in the first pass, so both loops
                    // share one cached Method.
                    var method = methodCache.get(1381282073)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            2535 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                            (ViewConfiguration.getScrollBarSize() shr 8) + 27,
                            KeyEvent.normalizeMetaState(0).toChar()
                        ) as Class<*>
                        val nameBase = (keySeed and 7).toByte()
                        val nameCount = (nameBase - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(nameBase.toInt(), nameCount.toInt(), nameCount.toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
    }
}
