package io.unico.liveness.sdk.customization

import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.annotation.DrawableRes
import androidx.annotation.FontRes
import androidx.annotation.IntRange
import androidx.annotation.Px
import androidx.annotation.StyleRes
import io.unico.internal.CipherState
import io.unico.internal.DecodeState
import io.unico.internal.ReflectionCache
import io.unico.liveness.sdk.R
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * [ToolbarCustomization] is a dataclass which stores all the fields
 * necessary for customization of the visual settings of the top toolbar portion of the view.
 */
data class ToolbarCustomization @JvmOverloads constructor(
    /**
     * Represents a resource integer value for an icon resource displayed as the close button in the
     * toolbar.
     * Default icon: [R.drawable.ic_default_close]
     *
     * @see [closeButtonColor]
     */
    @DrawableRes
    var closeButtonIcon: Int? = R.drawable.ic_default_close,
    /**
     * Sets the color of the icon that is set as the close button.
     * Default color: [R.color.icons_color]
     *
     * @see [closeButtonIcon]
     */
    var closeButtonColor: Color = Color.ColorRes(R.color.icons_color),
    /**
     * Sets the title text in the toolbar.
     *
     * @see [titleFont]
     * @see [titleSize]
     * @see [titleFontStyle]
     * @see [titleColor]
     * @see [titleAlpha]
     * @see [isTitleCentered]
     * @see [titleStyle]
     */
    var titleText: String? = decode(
        887715217 - android.graphics.Color.argb(0, 0, 0, 0),
        (View.combineMeasuredStates(0, 0) + 91).toByte(),
        View.getDefaultSize(0, 0) - 668999561,
        ExpandableListView.getPackedPositionChild(0L) - 24,
        (-109 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toShort(),
    ).interned(),
    /**
     * Represents a resource integer value for a font resource applied to the title text in the
     * toolbar.
     *
     * @see [titleText]
     * @see [titleSize]
     * @see [titleFontStyle]
     * @see [titleColor]
     * @see [titleAlpha]
     * @see [isTitleCentered]
     * @see [titleStyle]
     */
    @FontRes
    var titleFont: Int? = null,
    /**
     * Sets the size for the text appearing in the toolbar title, in pixels.
     *
     * @see [titleText]
     * @see [titleFont]
     * @see [titleFontStyle]
     * @see [titleColor]
     * @see [titleAlpha]
     * @see [isTitleCentered]
     * @see [titleStyle]
     */
    @Px
    var titleSize: Int? = null,
    /**
     * Sets the font style property of the title text.
     *
     * @see [titleText]
     * @see [titleFont]
     * @see [titleSize]
     * @see [titleColor]
     * @see [titleAlpha]
     * @see [isTitleCentered]
     * @see [titleStyle]
     */
    var titleFontStyle: Int? = null,
    /**
     * Sets the color of the title text.
     * Default color: [R.color.text_color]
     *
     * @see [titleText]
     * @see [titleFont]
     * @see [titleSize]
     * @see [titleFontStyle]
     * @see [titleAlpha]
     * @see [isTitleCentered]
     * @see [titleStyle]
     */
    var titleColor: Color = Color.ColorRes(R.color.text_color),
    /**
     * Sets the alpha property of the title text.
     *
     * @see [titleText]
     * @see [titleFont]
     * @see [titleSize]
     * @see [titleFontStyle]
     * @see [titleColor]
     * @see [isTitleCentered]
     * @see [titleStyle]
     */
    @IntRange(from = 0, to = 255)
    var titleAlpha: Int? = null,
    /**
     * Sets the toggle necessary to center the title in the toolbar.
     * Default flag: true
     *
     * @see [titleText]
     * @see [titleFont]
     * @see [titleSize]
     * @see [titleFontStyle]
     * @see [titleColor]
     * @see [titleAlpha]
     * @see [titleStyle]
     */
    var isTitleCentered: Boolean = true,
    /**
     * Represents a resource integer value for a style resource applied to the title text in the
     * toolbar.
     *
     * @see [titleText]
     * @see [titleFont]
     * @see [titleSize]
     * @see [titleFontStyle]
     * @see [titleColor]
     * @see [titleAlpha]
     * @see [isTitleCentered]
     */
    @StyleRes
    var titleStyle: Int? = R.style.Sdk_Text_Primary,
    /**
     * Sets the color for the background of the toolbar.
     *
     * @see [backgroundAlpha]
     */
    var backgroundColor: Color = Color.ColorRes(R.color.color_surface),
    /**
     * Sets the alpha for the background of the toolbar.
     *
     * @see [backgroundColor]
     */
    @IntRange(from = 0, to = 255)
    var backgroundAlpha: Int = 0,
) {

    override fun toString(): String {
        return decipher("", (ViewConfiguration.getEdgeSlop() shr 16) + 37).interned() +
            closeButtonIcon +
            decipher("", 19 - ExpandableListView.getPackedPositionType(0L)).interned() +
            closeButtonColor +
            decipher("", TextUtils.indexOf("", '0') + 13).interned() +
            titleText +
            decipher("", 13 - ViewConfiguration.getGlobalActionKeyTimeout().sign).interned() +
            titleFont +
            decode(
                887715185 - View.MeasureSpec.getMode(0),
                (-30 - (Process.myPid() shr 22)).toByte(),
                -668999554 - Drawable.resolveOpacity(0, 0),
                View.resolveSize(0, 0) - 21,
                (ExpandableListView.getPackedPositionForChild(0, 0).sign + 106).toShort(),
            ).interned() +
            titleSize +
            decode(
                KeyEvent.getDeadChar(0, 0) + 887715185,
                (Gravity.getAbsoluteGravity(0, 0) - 110).toByte(),
                -668999544 - Process.getGidForName(""),
                -16 - Drawable.resolveOpacity(0, 0),
                (TextUtils.lastIndexOf("", '0') - 39).toShort(),
            ).interned() +
            titleFontStyle +
            decode(
                TextUtils.lastIndexOf("", '0', 0, 0) + 887715186,
                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 105).toByte(),
                -668999528 - MotionEvent.axisFromString(""),
                -21 - TextUtils.indexOf("", '0'),
                (45 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toShort(),
            ).interned() +
            titleColor +
            decode(
                ExpandableListView.getPackedPositionForChild(0, 0).sign + 887715186,
                ((ViewConfiguration.getFadingEdgeLength() shr 16) + 110).toByte(),
                ImageFormat.getBitsPerPixel(0) - 668999514,
                -20 - TextUtils.indexOf("", ""),
                (-105 - TextUtils.indexOf("", '0', 0, 0)).toShort(),
            ).interned() +
            titleAlpha +
            decipher("", TextUtils.getTrimmedLength("") + 18).interned() +
            isTitleCentered +
            decipher("", 13 - android.graphics.Color.blue(0)).interned() +
            titleStyle +
            decode(
                TextUtils.lastIndexOf("", '0', 0) + 887715186,
                (53 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toByte(),
                View.resolveSizeAndState(0, 0, 0) - 668999503,
                View.MeasureSpec.getMode(0) - 15,
                (117 - ExpandableListView.getPackedPositionForGroup(0).sign).toShort(),
            ).interned() +
            backgroundColor +
            decipher("", 18 - (ViewConfiguration.getJumpTapTimeout() shr 16)).interned() +
            backgroundAlpha +
            ""
    }

    private companion object {
        private const val LENGTH_SEED = 265559337
        private const val VALUE_SEED = 674497153
        private const val BUILDER_SEED = -484276197
        private const val FIRST_ROUND_KEY = '\ub91d'
        private const val FIRST_MIX_KEY = '\u05e4'
        private const val SECOND_MIX_KEY = '\udfda'
        private const val SECOND_ROUND_KEY = '\uf0dd'
        private val MASK = 0xfa3f6020283402a0uL.toLong()
        private val CIPHER_MASK = 0xc731cd8068439425uL.toLong()

        private val nameTable: ByteArray? = byteArrayOf()
        private val byteTable: ByteArray? = byteArrayOf()
        private val shortTable: ShortArray? = null
        private val intType: Class<*> = Int::class.javaPrimitiveType!!

        private fun String.interned(): String = (this as java.lang.String).intern()

        /**
         * Looks up a cached static method, loading its owner class on first use, and invokes it.
         * Failures are rethrown as their cause when one is present.
         */
        private fun invokeCached(
            key: Int,
            classId: Int,
            classSeed: Char,
            classLength: Int,
            methodName: () -> String,
            parameterTypes: Array<Class<*>>,
            vararg args: Any?,
        ): Any? {
            try {
                val cache = ReflectionCache.methods
                var method = cache[key]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(classId, classSeed, classLength) as Class<*>
                    method = owner.getMethod(methodName(), *parameterTypes)
                    cache[key] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        /** Builds a short method name from the name table. */
        private fun decodeName(lengthKey: Short, startKey: Short, offsetKey: Int): String {
            var current = 99 - startKey
            val table = nameTable
            val length = 1 - lengthKey * 3
            var index = 3 - offsetKey * 3
            val bytes = ByteArray(length)
            var position = 0
            if (table == null) {
                current = -length + index
            }
            while (true) {
                val next = position + 1
                bytes[position] = current.toByte()
                index++
                if (next == length) {
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                position = next
                current = -table!![index] + current
            }
        }

        /** Rebuilds an obfuscated string from the key tables with the help of reflectively loaded routines. */
        private fun decode(seed: Int, xorKey: Byte, offset: Int, lengthKey: Int, shift: Short): String {
            val state = DecodeState()
            val builder = StringBuilder()
            var size = invokeCached(
                2146677616,
                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 3113,
                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 39,
                { decodeName(0, 0x22, 0) },
                arrayOf(intType, intType),
                lengthKey,
                VALUE_SEED,
            ) as Int
            val fromBytes = size == -1
            if (fromBytes) {
                val source = byteTable
                if (source != null) {
                    // Each byte goes through the loaded transform; only the table's presence is used afterwards.
                    for (value in source) {
                        invokeCached(
                            1173643880,
                            (Process.myPid() shr 22) + 1691,
                            (((Process.getThreadPriority(0) + 20) shr 6) + 56782).toChar(),
                            KeyEvent.normalizeMetaState(0) + 39,
                            { decodeName(0, 0x21, 0) },
                            arrayOf(intType),
                            value.toInt(),
                        ) as Byte
                    }
                    val index = invokeCached(
                        2146677616,
                        (ViewConfiguration.getEdgeSlop() shr 16) + 3113,
                        (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                        39 - android.graphics.Color.argb(0, 0, 0, 0),
                        { decodeName(0, 0x22, 0) },
                        arrayOf(intType, intType),
                        offset,
                        LENGTH_SEED,
                    ) as Int
                    size = ((source[index].toLong() xor MASK).toInt().toByte() +
                        (VALUE_SEED.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    size = ((shortTable!![offset + (LENGTH_SEED.toLong() xor MASK).toInt()].toLong() xor MASK)
                        .toInt().toShort() + (VALUE_SEED.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            if (size > 0) {
                state.position = offset + size - 2 + (LENGTH_SEED.toLong() xor MASK).toInt() + (if (fromBytes) 1 else 0)
                val result = invokeCached(
                    1804863759,
                    3152 - android.graphics.Color.green(0),
                    (33061 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 42,
                    { "" },
                    arrayOf(Any::class.java, intType, intType, Any::class.java),
                    state,
                    seed,
                    BUILDER_SEED,
                    builder,
                ) as StringBuilder
                result.append(state.current)
                state.previous = state.current
                val useBytes = byteTable != null
                state.count = 1
                while (state.count < size) {
                    if (useBytes) {
                        val value = (byteTable!![state.position--].toLong() xor MASK).toInt().toByte()
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.position--].toLong() xor MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            return builder.toString()
        }

        /** Deciphers pairs of characters in sixteen rounds using reflectively loaded round functions. */
        private fun decipher(input: String, length: Int): String {
            val chars = input.toCharArray()
            val state = CipherState()
            val output = CharArray(chars.size)
            state.index = 0
            val block = CharArray(2)
            val roundTypes = arrayOf(intType, intType, intType, intType)
            while (state.index < chars.size) {
                val start = state.index
                block[0] = chars[start]
                block[1] = chars[start + 1]
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (FIRST_MIX_KEY.code.toLong() xor CIPHER_MASK).toInt().toChar().code)
                    block[1] = invokeCached(
                        960161967,
                        1766 - (ViewConfiguration.getPressedStateDuration() shr 16),
                        Drawable.resolveOpacity(0, 0).toChar(),
                        43 - TextUtils.getCapsMode("", 0, 0),
                        {
                            val key = nameTable!![3]
                            decodeName(0, key.toShort(), (key - 2).toByte().toInt())
                        },
                        roundTypes,
                        right.code,
                        mixed,
                        left.code ushr 5,
                        FIRST_ROUND_KEY.code,
                    ) as Char
                    val updated = block[1]
                    val mixedBack = (updated.code + sum) xor
                        ((updated.code shl 4) + (SECOND_MIX_KEY.code.toLong() xor CIPHER_MASK).toInt().toChar().code)
                    val pointLength = PointF.length(0.0f, 0.0f)
                    block[0] = invokeCached(
                        960161967,
                        ((Process.getThreadPriority(0) + 20) shr 6) + 1766,
                        (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                        (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 43,
                        {
                            val key = nameTable!![3]
                            decodeName(0, key.toShort(), (key - 2).toByte().toInt())
                        },
                        roundTypes,
                        block[0].code,
                        mixedBack,
                        updated.code ushr 5,
                        SECOND_ROUND_KEY.code,
                    ) as Char
                    sum -= 40503
                }
                output[state.index] = block[0]
                output[state.index + 1] = block[1]
                invokeCached(
                    -159481297,
                    View.combineMeasuredStates(0, 0) + 2334,
                    (1 - ViewConfiguration.getZoomControlsTimeout().sign).toChar(),
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 38,
                    { decodeName(0, 0, 0) },
                    arrayOf(Any::class.java, Any::class.java),
                    state,
                    state,
                )
            }
            return String(output, 0, length)
        }
    }
}
