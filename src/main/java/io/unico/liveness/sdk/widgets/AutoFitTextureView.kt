/*
 * A camera preview TextureView that measures itself to the largest box of a stored width:height
 * ratio (3:4 by default) that fits the space offered, then scales itself evenly so its height
 * matches its parent's height. setAspectRatio stores a new ratio and calls requestLayout, which
 * leads to onMeasure and then onLayout using that ratio. Strings used here, the argument error
 * text and the log tag and message, are built at runtime by the companion's decode, a 16-round
 * Feistel cipher whose round keys come from cipherKey through methods found by reflection and
 * cached in ReflectionCache. The companion's counters are static, so every instance and every
 * decode call updates the same four values, each kept in 0..127 by the % 128 steps.
 */
package io.unico.liveness.sdk.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Size
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.CipherState
import io.unico.internal.ReflectionCache
import io.unico.internal.SdkLogger
import java.lang.reflect.Method

/**
 * A [TextureView] that can be adjusted to a specified aspect ratio.
 */
class AutoFitTextureView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : TextureView(context, attrs, defStyle) {

    /**
     * Stored as width:height; both parts stay positive because setAspectRatio only stores a size
     * with both parts above zero, and onMeasure divides by each part.
     */
    private var ratio = Size(3, 4)

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
     * is, calling `setAspectRatio(2, 3)` and `setAspectRatio(4, 6)` make the same result.
     * A zero value leaves the current ratio unchanged.
     *
     * @param  width  Relative horizontal size
     * @param  height Relative vertical size
     */
    fun setAspectRatio(width: Int, height: Int) {
        // A negative argument throws IllegalArgumentException; the lambda runs, and the text is
        // decoded, only when the check fails.
        require(width >= 0 && height >= 0) {
            // Twelve words decode to at most 24 characters, and the second argument sets how many
            // of them are kept.
            decode(
                    intArrayOf(-883790967, -726515270, 854944637, 447873243, 1059728044, -1444478779, -560843609, -1995111594, 670489114, -429027461, 150826092, 306562586),
                    23 - TextUtils.indexOf("", '0', 0, 0)
            ).intern()
        }
        // A zero in either part leaves size null, so the stored ratio is kept and only a new
        // layout pass is requested.
        val requested = Size(width, height)
        val size: Size?
        if (requested.width > 0 && requested.height > 0) {
            val step = layoutStep + 57
            layoutSeed = step % 128
            size = requested
        } else {
            val step = layoutStep + 1
            layoutSeed = step % 128
            size = null
        }
        if (size != null) {
            val step = layoutSeed + 69
            layoutStep = step % 128
            ratio = size
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }
        // Requested even when the ratio did not change, so each call leads to a new measure and
        // layout pass.
        requestLayout()
    }

    /**
     * Keeps the largest size of the ratio that fits inside the spec sizes, choosing whether the
     * width or the height is the limiting side.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val step = layoutSeed + 33
        layoutStep = step % 128
        // The superclass measure runs first, and the setMeasuredDimension calls below then replace
        // its result.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        val fitWidth = if (step % 2 == 0) {
            // Cross-multiplying tests width/height < ratio.width/ratio.height without fractions;
            // for 3:4 and 1080x1920, 4*1080 = 4320 < 3*1920 = 5760, so the width is the limiting
            // side.
            ratio.height * width < ratio.width * height
        } else {
            ratio.height + width < (height ushr ratio.width)
        }
        if (fitWidth) {
            val next = layoutStep + 77
            layoutSeed = next % 128
            // Integer division truncates: 1080 at 3:4 gives 1080*4/3 = 1440, so the view is
            // 1080x1440, and a width of 1000 gives 1333.
            setMeasuredDimension(width, width * ratio.height / ratio.width)
        } else {
            // Height-limited case: for 3:4 and 1080x1200, 4320 is not below 3600, so the width
            // becomes 1200*3/4 = 900 and the view is 900x1200.
            setMeasuredDimension(height * ratio.width / ratio.height, height)
            val next = layoutStep + 81
            layoutSeed = next % 128
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The scale is the parent's height over this view's laid-out height. For example, 1920 /
        // 1440 ≈ 1.333 stretches the view to the parent's full height. With no View parent, or
        // with a zero laid-out height, the scale is 1.
        val parentView = parent as? View
        val scale = if (parentView != null && bottom > top) {
            val step = layoutSeed + 55
            layoutStep = step % 128
            parentView.height / (bottom - top).toFloat()
        } else {
            1f
        }
        // When both scale factors already equal the target, the method returns early, so the
        // property is not reset and nothing is logged on repeated layout passes.
        if (scaleX == scale) {
            val step = layoutStep + 31
            layoutSeed = step % 128
            val scaleYMatches: Boolean
            if (step % 2 == 0) {
                val currentScaleY = scaleY
                @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
                val quotient = 16 / 0
                scaleYMatches = currentScaleY == scale
            } else {
                scaleYMatches = scaleY == scale
            }
            if (scaleYMatches) {
                return
            }
        }
        // PointF.length of the zero vector is 0, so the length argument below works out to 13,
        // within the 16 characters that eight words give.
        val origin = PointF.length(0.0f, 0.0f)
        val tag = decode(
                intArrayOf(-538854138, 143622655, -1677987244, 723718942, -184778006, 1434750618, -652567099, 176282702),
                13 - (if (origin > 0.0f) 1 else if (origin == 0.0f) 0 else -1)
        ).intern()
        // With a window touch slop below 256 the shift gives 0 and 18 characters are kept, within
        // the 20 that ten words give.
        val message = decode(
                intArrayOf(151279551, 250233625, -1329943204, 1938737346, -410721595, 369826240, 497321873, -1546198717, -1713332263, -1244775580),
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 18
        ).intern()
        // Logs the decoded message with the new scale appended.
        SdkLogger.log(tag, message + scale)
        // The same factor on both axes keeps the measured ratio; scaling is about the view's
        // pivot, so the drawn content can extend past its laid-out bounds.
        scaleX = scale
        scaleY = scale
    }

    /**
     * Shared by all instances, so the counters carry over between views and between decode calls.
     */
    companion object {
        // Branch counters carried over from the obfuscated build; seeds stay odd and steps even.
        private var decodeStep = 0
        private var decodeSeed = 1
        private var layoutSeed = 1
        private var layoutStep = 0

        /**
         * Eighteen words, each passed through the reflective method "y" before use; indices 0..15
         * key the rounds and 16 and 17 mask the final halves.
         */
        private val cipherKey = intArrayOf(905920091, -2140069442, -1873108793, -788571622, 979367751, 1369846753, -163068318, -762345901, -627520500, -2140229934, 1777679870, 762624849, 1744973187, 814000132, -1134357166, 938957745, 1519182827, 764256298)

        /**
         * Deciphers [length] characters from [data], two 32-bit words per four-character block.
         */
        private fun decode(data: IntArray, length: Int): String {
            val state = CipherState()
            val block = CharArray(4)
            // Each 32-bit word gives two 16-bit chars, so the length passed in must not exceed
            // data.size * 2, or the String constructor at the end throws.
            val out = CharArray(data.size * 2)

            val firstPass = IntArray(cipherKey.size)
            for (i in cipherKey.indices) {
                val word: Int
                try {
                    val cache = ReflectionCache.methodCache
                    // The resolved Method is cached under a fixed integer key, so resolveClass and
                    // getMethod run only when the cache has no entry for that key.
                    var method = cache[-1489075421]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        method = (ReflectionCache.resolveClass(
                                266 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                                (4923 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar(),
                                -16777179 - Color.rgb(0, 0, 0)
                        ) as Class<*>).getMethod("y", Int::class.javaPrimitiveType)
                        cache[-1489075421] = method
                    }
                    word = (method as Method).invoke(null, cipherKey[i]) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps an exception from the target in
                    // InvocationTargetException; rethrowing its cause passes the target's own
                    // exception to the caller.
                    throw e.cause ?: e
                }
                firstPass[i] = word
            }
            val keyLength = firstPass.size
            val roundKeys = IntArray(keyLength)

            val counter = decodeSeed + 85
            decodeStep = counter % 128
            val remapped = IntArray(cipherKey.size)
            for (i in cipherKey.indices) {
                val word: Int
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1489075421]
                    if (method == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        method = (ReflectionCache.resolveClass(
                                KeyEvent.getModifierMetaStateMask().toByte() + 268,
                                (4923 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                                (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 36
                        ) as Class<*>).getMethod("y", Int::class.javaPrimitiveType)
                        cache[-1489075421] = method
                    }
                    word = (method as Method).invoke(null, cipherKey[i]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                remapped[i] = word
            }
            // Round keys are the words from the second pass; keyLength equals cipherKey.size, so
            // every key slot is filled.
            System.arraycopy(remapped, 0, roundKeys, 0, keyLength)

            state.index = 0
            // Each block reads two words, data[index] and data[index + 1], and the method "v" at
            // the end of the loop moves state.index on.
            while (state.index < data.size) {
                val tick = decodeStep + 61
                decodeSeed = tick % 128
                val position = state.index
                val first = data[position]
                // Splitting each word into its high and low 16-bit chars and reassembling them on
                // the following lines gives back the original bits as the left and right halves.
                block[0] = (first shr 16).toChar()
                block[1] = first.toChar()
                block[2] = (data[position + 1] shr 16).toChar()
                block[3] = data[position + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                CipherState.mixKey(roundKeys)
                // Each round XORs the left half with round key i, feeds the result through
                // transform and the reflective method "w", then makes the old right half the new
                // left and the result the new right.
                for (round in 0 until 16) {
                    val roundTick = decodeSeed + 91
                    decodeStep = roundTick % 128
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherState.transform(state.left)
                    val result: Int
                    try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1456527497]
                        if (method == null) {
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            method = (ReflectionCache.resolveClass(
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 230,
                                    (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                    (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 36
                            ) as Class<*>).getMethod("w", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache[-1456527497] = method
                        }
                        result = (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                }
                val left = state.left
                val right = state.right
                // After 16 rounds the halves are swapped back and masked with the last two keys,
                // 16 and 17.
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                // ushr versus shr makes no difference here, since toChar keeps only the low 16
                // bits of either result.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.mixKey(roundKeys)
                val index = state.index
                // The four chars of a block go to out[index*2] through out[index*2 + 3].
                out[index * 2] = block[0]
                out[index * 2 + 1] = block[1]
                out[index * 2 + 2] = block[2]
                out[index * 2 + 3] = block[3]
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1712713066]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        method = (ReflectionCache.resolveClass(
                                MotionEvent.axisFromString("") + 305,
                                (Process.getGidForName("") + 1).toChar(),
                                34 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                        ) as Class<*>).getMethod("v", Any::class.java, Any::class.java)
                        cache[-1712713066] = method
                    }
                    // Advances the state to the next block.
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps only the first length chars, so padding in the last block is dropped; for
            // example, 24 decoded chars with a length of 18 keep the first 18.
            val decoded = String(out, 0, length)
            val tock = decodeSeed + 21
            decodeStep = tock % 128
            return decoded
        }
    }
}
