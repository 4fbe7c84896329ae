/*
 * Supplies InterpolatorComponent from a singleton function object. invoke calls create, which
 * wraps the InstrumentationComponent resolved from DependencyContainer, and throws
 * CaptureException with a text built by decodeString when none is registered. decodeString shifts
 * each character by an offset and passes it, with charKey, through a reflectively loaded method,
 * then optionally rotates and reverses the buffer. The reflected Method objects are cached in
 * RuntimeClasses.methods. The counter pairs updated mod 128 never feed into a returned value.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import io.unico.sdk.capture.CaptureException

import java.lang.reflect.Method

import kotlin.math.sign

internal object InterpolatorFactory : () -> InterpolatorComponent {

    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    private var charKey = 0
    private var decodeCounter = 0
    private var decodeMirror = 0
    private var callCounter = 0
    private var callMirror = 0

    /**
     * Runs once, on first access to the object. With callMirror set to 1, step is 84, so
     * callCounter becomes 84 and the even step skips the throw.
     */
    init {
        initNameTable()
        decodeCounter = 0
        decodeMirror = 1
        callCounter = 0
        callMirror = 1
        resetCharKey()
        val step = callMirror + 83
        callCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Decodes an encoded string through reflectively loaded helpers and stores the result in out[0].
    private fun decodeString(
        offset: Int,
        encoded: String?,
        reverse: Boolean,
        rotation: Int,
        length: Int,
        out: Array<Any?>,
    ) {
        // Precondition: encoded is non-null and holds at least length characters, otherwise
        // source!! or the index below throws.
        val source = encoded?.toCharArray()
        val cursor = DecodeCursor()
        var result = CharArray(length)
        cursor.index = 0
        // This loop has no increment of its own; it ends only if the advance call at the bottom
        // moves cursor.index up to length.
        while (cursor.index < length) {
            val index = cursor.index
            cursor.current = source!![index]
            result[index] = (offset + cursor.current.code).toChar()
            val mapped = result[index]
            val cache = RuntimeClasses.methods
            val transformed: Char
            try {
                // The transform Method is looked up once and stored in the shared cache under a
                // fixed key; later characters and later strings reuse it.
                var transform = cache[1734737886]
                if (transform == null) {
                    val owner = RuntimeClasses.load(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 1359,
                        51 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                    ) as Class<*>
                    val seed = (nameBytes!![1] - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(seed.toInt(), seed.toShort(), seed.toShort(), nameOut)
                    val methodName = nameOut[0] as String
                    transform = owner.getMethod(methodName, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[1734737886] = transform
                }
                transformed = (transform as Method).invoke(null, mapped.code, charKey) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps errors in InvocationTargetException; rethrowing the cause
                // surfaces the helper's own exception, or the original throwable when there is no
                // cause.
                throw e.cause ?: e
            }
            result[index] = transformed
            try {
                var advance = cache[2129394492]
                if (advance == null) {
                    val classId = 3225 - TextUtils.getCapsMode("", 0, 0)
                    val classSize = (KeyEvent.getMaxKeyCode() shr 16) + 36
                    val uptimeMillis = SystemClock.uptimeMillis()
                    advance = (RuntimeClasses.load(
                        classId,
                        classSize,
                        (uptimeMillis.sign + 28786).toChar(),
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    cache[2129394492] = advance
                }
                (advance as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by rotation: for length 5, rotation 2 and buffer abcde, the last two slots
        // get ab and the first three get cde, giving cdeab. A rotation above length makes an
        // arraycopy length negative and throws.
        if (rotation > 0) {
            val step = decodeCounter + 77
            decodeMirror = step % 128
            cursor.shift = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
            System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
        }
        // Reversal runs after rotation, so cdeab becomes baedc.
        if (reverse) {
            val step = decodeMirror + 65
            decodeCounter = step % 128
            val reversed = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val index = cursor.index
                reversed[index] = result[length - index - 1]
                try {
                    val cache = RuntimeClasses.methods
                    var advance = cache[2129394492]
                    if (advance == null) {
                        advance = (RuntimeClasses.load(
                            View.getDefaultSize(0, 0) + 3225,
                            36 - Drawable.resolveOpacity(0, 0),
                            (28787 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[2129394492] = advance
                    }
                    (advance as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = decodeCounter + 97
                decodeMirror = next % 128
            }
            result = reversed
        }
        out[0] = String(result)
    }

    /**
     * The fixed key passed as the second argument to every transform call.
     */
    private fun resetCharKey() {
        charKey = -1693364031
    }

    /**
     * Returns a component only when the container already holds an InstrumentationComponent; there
     * is no fallback instance.
     */
    fun create(): InterpolatorComponent {
        val instrumentation = DependencyContainer.resolve(InstrumentationComponent::class)
        if (instrumentation != null) {
            return InterpolatorComponent(
                instrumentation = instrumentation,
            )
        }
        val className = InstrumentationComponent::class.simpleName
        val offset = 143 - AndroidCharacter.getMirror('0').code
        val rotation = 12 - Drawable.resolveOpacity(0, 0)
        val length = TextUtils.indexOf("", "", 0, 0) + 28
        val out = arrayOfNulls<Any>(1)
        decodeString(offset, "", true, rotation, length, out)
        // The message is the instrumentation class's simple name followed by the decoded, interned
        // text.
        throw CaptureException(className + (out[0] as String).intern())
    }

    /**
     * The counter updates around create do not change the returned component; exceptions from
     * create pass straight through.
     */
    override fun invoke(): InterpolatorComponent {
        val step = callCounter + 71
        callMirror = step % 128
        val interpolator = create()
        val next = callMirror + 57
        callCounter = next % 128
        return interpolator
    }

    // Builds a method name from the byte table and stores it in out[0].
    private fun decodeName(step: Int, lengthSeed: Short, offsetSeed: Short, out: Array<Any?>) {
        // Worked example: step 1, lengthSeed 1 and offsetSeed 0 give length 3, first byte 118 and
        // table reads starting at index 4. Each later byte is the previous value plus the next
        // table entry, kept as Int and truncated by toByte.
        var index = offsetSeed * 2 + 4
        val length = lengthSeed * 2 + 1
        var value = 122 - step * 4
        val source = nameBytes
        val bytes = ByteArray(length)
        var position = -1
        val last = length - 1
        if (source == null) {
            index++
            value += last
            position = -1
        }
        while (true) {
            position++
            bytes[position] = value.toByte()
            if (position == last) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val delta = source!![index]
            index++
            value = delta + value
        }
    }

    private fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 243
    }
}
