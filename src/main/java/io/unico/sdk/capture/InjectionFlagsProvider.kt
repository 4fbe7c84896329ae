/*
 * Builds an InjectionFlags from six checks on the given context, then registers a listener so that
 * later reports can set its mismatch flag. Each check calls a static method found by reflection.
 * The class comes from ClassRegistry.resolveClass, given numbers built from platform calls on
 * empty or zero inputs. The method name comes from stringBytes through decodeString. The Method
 * found is cached in ClassRegistry.methodCache under a fixed key, so later instances skip both
 * steps. A check counts as set when its Int answer is non-zero, and currentFlags hands out the
 * result.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * All work happens in the constructor, so constructing an instance runs the six checks and the
 * registration; any failure there propagates out of the constructor.
 */
class InjectionFlagsProvider(context: Context) {

    private companion object {
        private val stringSeed: Int = 194
        /**
         * The encoded table that decodeString reads every method name from; it lives in the
         * companion, so all instances share it.
         */
        private var stringBytes: ByteArray = ByteArray(0)
    }

    /**
     * Written once by init and later changed only through setMismatch in updateMismatch.
     */
    private var injectionFlags: InjectionFlags? = null

    init {
        // The six checks run in argument order, and their results fill check1 to check6. The
        // mismatch field starts false and changes only from the monitor callback.
        this.injectionFlags = InjectionFlags(
            isSet(run {
                val methodCache = ClassRegistry.methodCache
                try {
                    val args = arrayOf<Any?>(context)
                    // Each check has its own fixed cache key. A hit skips both class resolution
                    // and name decoding, so the decoding below runs at most once per key while the
                    // cache keeps the entry.
                    var method = methodCache.get(464238452)
                    if (method == null) {
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val type = ClassRegistry.resolveClass(
                            579 + TextUtils.indexOf("", "", 0),
                            38 - View.MeasureSpec.getSize(0),
                            (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        // The key is the byte at index 40, and the length is one below it. The
                        // first, third and fourth checks decode with these same arguments and
                        // differ only in the class they resolve.
                        val key = stringBytes[40]
                        val length = (key - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(length.toInt(), length, key, name)
                        // The method must be public and take exactly one Context. getMethod throws
                        // if the decoded name does not match, and that error is rethrown below.
                        method = type.getMethod(name[0] as String, Context::class.java)
                        methodCache.put(464238452, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (throwable: Throwable) {
                    // Method.invoke wraps whatever the target throws, so the cause is rethrown to
                    // surface the original error. A throwable with no cause, such as a lookup
                    // failure, is rethrown as is.
                    val cause = throwable.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw throwable
                }
            }),
            isSet(run {
                val methodCache = ClassRegistry.methodCache
                try {
                    val args = arrayOf<Any?>(context)
                    var method = methodCache.get(133746900)
                    if (method == null) {
                        val type = ClassRegistry.resolveClass(
                            1440 - MotionEvent.axisFromString(""),
                            36 - Drawable.resolveOpacity(0, 0),
                            View.resolveSize(0, 0).toChar()
                        ) as Class<*>
                        val bytes = stringBytes
                        // The length is the negated byte at index 35, and the key and offset are
                        // the bytes at 16 and 49. The sixth check uses the same arguments.
                        val length = (-bytes[35]).toByte()
                        val key = bytes[16]
                        val offset = bytes[49]
                        val name = arrayOfNulls<Any>(1)
                        decodeString(length.toInt(), key, offset, name)
                        method = type.getMethod(name[0] as String, Context::class.java)
                        methodCache.put(133746900, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (throwable: Throwable) {
                    val cause = throwable.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw throwable
                }
            }),
            isSet(run {
                val methodCache = ClassRegistry.methodCache
                try {
                    val args = arrayOf<Any?>(context)
                    var method = methodCache.get(-1471798372)
                    if (method == null) {
                        val type = ClassRegistry.resolveClass(
                            532 - KeyEvent.keyCodeFromString(""),
                            47 - Color.alpha(0),
                            (Color.green(0) + 49654).toChar()
                        ) as Class<*>
                        val key = stringBytes[40]
                        val length = (key - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(length.toInt(), length, key, name)
                        method = type.getMethod(name[0] as String, Context::class.java)
                        methodCache.put(-1471798372, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (throwable: Throwable) {
                    val cause = throwable.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw throwable
                }
            }),
            isSet(run {
                val methodCache = ClassRegistry.methodCache
                try {
                    var method = methodCache.get(1629652208)
                    if (method == null) {
                        val type = ClassRegistry.resolveClass(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 532,
                            Color.green(0) + 47,
                            (49654 - TextUtils.getCapsMode("", 0, 0)).toChar()
                        ) as Class<*>
                        val key = stringBytes[40]
                        val length = (key - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeString(length.toInt(), length, key, name)
                        // This target takes no parameters and is invoked with none, unlike the
                        // other five, which get the context.
                        method = type.getMethod(name[0] as String)
                        methodCache.put(1629652208, method)
                    }
                    (method as Method).invoke(null) as Int
                } catch (throwable: Throwable) {
                    val cause = throwable.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw throwable
                }
            }),
            isSet(run {
                val methodCache = ClassRegistry.methodCache
                try {
                    val args = arrayOf<Any?>(context)
                    var method = methodCache.get(-1633365607)
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val type = ClassRegistry.resolveClass(
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 479,
                            TextUtils.lastIndexOf("", '0') + 54,
                            (23105 - ExpandableListView.getPackedPositionType(0L)).toChar()
                        ) as Class<*>
                        val bytes = stringBytes
                        val length = (-bytes[35]).toByte()
                        val offset = (bytes[40] - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // The key here is the length with bit 8 set, and the offset is the byte at
                        // 40 minus one.
                        decodeString(length.toInt(), (length.toInt() or 8).toByte(), offset, name)
                        method = type.getMethod(name[0] as String, Context::class.java)
                        methodCache.put(-1633365607, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (throwable: Throwable) {
                    val cause = throwable.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw throwable
                }
            }),
            isSet(run {
                val methodCache = ClassRegistry.methodCache
                try {
                    val args = arrayOf<Any?>(context)
                    var method = methodCache.get(660638829)
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = ClassRegistry.resolveClass(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 617,
                            27 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            ExpandableListView.getPackedPositionGroup(0L).toChar()
                        ) as Class<*>
                        val bytes = stringBytes
                        val length = (-bytes[35]).toByte()
                        val key = bytes[16]
                        val offset = bytes[49]
                        val name = arrayOfNulls<Any>(1)
                        decodeString(length.toInt(), key, offset, name)
                        method = type.getMethod(name[0] as String, Context::class.java)
                        methodCache.put(660638829, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (throwable: Throwable) {
                    val cause = throwable.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw throwable
                }
            }),
            false
        )
        // The listener calls back into this instance; each report of two values replaces the
        // mismatch flag.
        val imageStateInjections = this
        InjectionMonitor.Listener { left, right ->
            imageStateInjections.updateMismatch(left, right)
        }.let { callback ->
            val methodCache = ClassRegistry.methodCache
            try {
                // The slots match the parameter types given to getMethod below, with the context
                // first and the listener second. The return value of the registration call is
                // ignored.
                val args = arrayOfNulls<Any>(2)
                args[1] = callback
                args[0] = context
                var method = methodCache.get(184481080)
                if (method == null) {
                    val cpuTime = android.os.Process.getElapsedCpuTime()
                    val type = ClassRegistry.resolveClass(
                        717 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 51,
                        ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 41993).toChar()
                    ) as Class<*>
                    val bytes = stringBytes
                    val length = bytes[34]
                    val key = (-bytes[25]).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // The offset is three below the key, and the key is the negated byte at index
                    // 25.
                    decodeString(length.toInt(), key, (key - 3).toByte(), name)
                    method = type.getMethod(
                        name[0] as String,
                        Context::class.java,
                        InjectionMonitor.Listener::class.java
                    )
                    methodCache.put(184481080, method)
                }
                (method as Method).invoke(null, *args)
            } catch (throwable: Throwable) {
                val cause = throwable.cause
                if (cause != null) {
                    throw cause
                }
                throw throwable
            }
        }
    }

    /**
     * Not null once construction returns, because init either sets the field or throws.
     */
    fun currentFlags(): InjectionFlags? = this.injectionFlags

    // Builds a string from the encoded byte table, starting at the given offset.
    private fun decodeString(seed: Int, key: Byte, offset: Byte, buffer: Array<Any?>) {
        // The size is seed*3+4 bytes. For example, a seed of 2 gives 10 bytes, and an offset of 0
        // makes the table reads start at index 40.
        var position = 39 - offset * 3
        val size = seed * 3 + 4
        // The first output byte is 115 minus the key; for example, a key of 5 gives 110.
        var current = 115 - key
        val bytes: ByteArray? = stringBytes
        val result = ByteArray(size)
        var index: Int
        if (bytes == null) {
            index = 0
            current = position + -size - 1
        } else {
            index = 0
        }
        while (true) {
            // The position advances before the read, so the first table byte read is one past the
            // starting position.
            position++
            val next = index + 1
            result[index] = current.toByte()
            // The loop stops after writing exactly size bytes, so the table is read size-1 times.
            // Each byte maps to one char under ISO_8859_1.
            if (next == size) {
                buffer[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val encoded = bytes!![position]
            index = next
            // Each next byte is the previous one minus the encoded byte minus 1. For example, 110
            // followed by an encoded 3 gives 106, and the result wraps to a byte on store.
            current = current + -encoded - 1
        }
    }

    /**
     * Only 0 reads as false; any other answer, such as 1 or -1, reads as true.
     */
    private fun isSet(value: Int) = value != 0

    private fun updateMismatch(left: Int, right: Int) {
        // Equal values clear the flag and unequal ones set it. For example, (3,3) gives false and
        // (3,4) gives true. Each report overrides the one before it.
        this.injectionFlags?.setMismatch(left != right)
    }
}
