/*
 * Builds a CapturePresenter around the registered CaptureInteractor, or throws CaptureException
 * with the interactor's qualified name plus a decoded suffix. decryptMessage shifts each input
 * char by shift and replaces it with the result of a cached reflective call on that char and
 * charKey. It can then rotate the buffer left by rotation and reverse it. A RotationCursor holds
 * the index and current char and is passed to another cached reflective call after each char, and
 * decryptName rebuilds the reflective method names from nameBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal class CapturePresenterProvider : () -> Any? {

    override fun invoke(): Any? {
        return create()
    }

    /**
     * Each call wraps the currently registered interactor in a new CapturePresenter.
     */
    fun create(): CapturePresenter {
        val interactor = DependencyRegistry.resolve(CaptureInteractor::class)
        if (interactor != null) {
            return CapturePresenter(interactor as CaptureInteractor)
        }
        val className = CaptureInteractor::class.qualifiedName
        val message = arrayOfNulls<Any>(1)
        decryptMessage(
            -16777012 - Color.rgb(0, 0, 0),
            "",
            true,
            TextUtils.getCapsMode("", 0, 0) + 11,
            27 - TextUtils.lastIndexOf("", '0', 0),
            message
        )
        throw CaptureException(className + (message[0] as String).intern())
    }

    companion object {
        private var nameBytes: ByteArray? = byteArrayOf()
        private var charKey = -1693364044

        /**
         * Shared instance registered by [CaptureModule].
         */
        @JvmField
        val instance = CapturePresenterProvider()

        /**
         * Decodes the text appended to the error thrown when no interactor is registered.
         */
        private fun decryptMessage(
            shift: Int,
            encoded: String?,
            reverse: Boolean,
            rotation: Int,
            length: Int,
            result: Array<Any?>
        ) {
            // source!! is reached on the first iteration, so a null encoded works only when length
            // is 0; otherwise encoded needs at least length chars.
            val source = encoded?.toCharArray()
            val state = RotationCursor()
            var chars = CharArray(length)
            state.index = 0
            // Nothing in this loop body increments index. The cursor is passed to the reflective
            // call at the end of each step.
            while (state.index < length) {
                val position = state.index
                state.current = source!![position]
                // The sum is truncated to 16 bits; for example, shift 3 and char code 97 give 100.
                val shifted = (shift + state.current.code).toChar()
                chars[position] = shifted
                val mapped = try {
                    val args = arrayOf<Any?>(shifted.code, charKey)
                    val methodCache = HiddenCallResolver.methodCache
                    var method = methodCache.get(1734737886)
                    if (method == null) {
                        val owner = HiddenCallResolver.resolveClass(
                            (ViewConfiguration.getTapTimeout() shr 16) + 1359,
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 51,
                            View.MeasureSpec.getMode(0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decryptName(0, 0, 0, name)
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod(name[0] as String, intType, intType)
                        methodCache.put(1734737886, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The mapped char overwrites the shifted one stored just above at the same
                // position.
                chars[position] = mapped
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methodCache = HiddenCallResolver.methodCache
                    var method = methodCache.get(2129394492)
                    if (method == null) {
                        method = (HiddenCallResolver.resolveClass(
                            android.os.Process.getGidForName("") + 3226,
                            36 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 28787).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache.put(2129394492, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                // Together these copies rotate the buffer left by rotation. For example, "abcde"
                // with rotation 2 becomes "cdeab"; rotation must not exceed length.
                System.arraycopy(copy, 0, chars, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, chars, 0, length - state.rotation)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    reversed[position] = chars[length - position - 1]
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val methodCache = HiddenCallResolver.methodCache
                        // The same cache key as the forward loop means the Method is resolved once
                        // for both loops.
                        var method = methodCache.get(2129394492)
                        if (method == null) {
                            method = (HiddenCallResolver.resolveClass(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 3225,
                                36 - TextUtils.indexOf("", "", 0),
                                (28787 - View.resolveSizeAndState(0, 0, 0)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methodCache.put(2129394492, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = reversed
            }
            // The whole buffer of length chars becomes the decoded text.
            result[0] = String(chars)
        }

        /**
         * Decodes a method name used by the hidden calls above.
         */
        private fun decryptName(lengthKey: Int, offsetKey: Byte, start: Short, result: Array<Any?>) {
            // bytes[0] is 122 - 2 * start, and each later byte subtracts nameBytes[position], with
            // the first read at index 4 - 2 * offsetKey. With lengthKey 0 only one byte is made,
            // so start 0 gives 122.
            var value = 122 - start * 2
            val length = lengthKey * 3 + 1
            var position = 3 - offsetKey * 2
            val source = nameBytes
            val bytes = ByteArray(length)
            val last = length - 1
            // With a null source the value becomes last - value, which for a one-byte name is the
            // negated value; source!! is only reached after the first byte.
            if (source == null) {
                value = last + -value
            }
            var index = 0
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    result[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                index++
                value += -source!![position]
            }
        }
    }
}
