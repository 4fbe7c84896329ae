/*
 * Holds a set of nullable capture properties and gives them a custom toString that places each
 * property's value after a label rebuilt on every call. The labels come from two companion
 * decoders. decodeChars shifts, rotates and optionally reverses characters, and decodeLongs maps
 * entries of a character table through static methods looked up by reflection. Both decoders keep
 * their loop position in a per-call state object, and a reflectively invoked step routine moves
 * that position forward. invokeCached resolves those methods once per integer key into
 * ClassResolver.methodCache, and decodeName supplies the method names for the lookups.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Equality, hashCode and copy are generated over all 18 constructor properties, including the
 * private maxEms and zValue, while toString is written by hand below.
 */
data class CaptureData(val navigation: NavigationInfo?, val x: String?, val y: String?, val hintText: String?, val drawableText: String?, private val maxEms: Double?, private val zValue: Double?, val indexHolder: IndexInfo?, val obbDirHolder: ObbDirInfo?, val databaseName: String?, val previewView: Boolean?, val translationCallback: TranslationInfo?, val layoutDirection: Long?, val nestedAxes: String?, val recreateTask: RecreateTaskInfo?, val layoutRequest: LayoutRequestInfo?, val pages: List<PageInfo>?, val adapter: AdapterInfo?) {

    /**
     * Each label's arguments are folded from platform calls into plain numbers, and the decoded
     * text is interned. Nothing is kept between calls, so every toString decodes all 18 labels
     * again.
     */
    override fun toString(): String {
        val navigationLabel = decodeChars(155 - signOf(AudioTrack.getMinVolume()), "", true, 8 - Color.green(0), (ViewConfiguration.getKeyRepeatDelay() shr 16) + 24).intern()
        val navigationText = navigation.toString()
        val xLabel = decodeLongs((signOf(ViewConfiguration.getScrollFriction()) - 1).toChar(), Color.green(0), View.getDefaultSize(0, 0) + 12).intern()
        val yLabel = decodeLongs((signOf(SystemClock.elapsedRealtimeNanos()) - 1).toChar(), (ViewConfiguration.getEdgeSlop() shr 16) + 12, 9 - Drawable.resolveOpacity(0, 0)).intern()
        val hintTextLabel = decodeChars(152 - TextUtils.getCapsMode("", 0, 0), "", false, TextUtils.indexOf("", '0', 0, 0) + 6, 15 - Color.red(0)).intern()
        val drawableTextLabel = decodeLongs((signOf(AudioTrack.getMaxVolume()) + 43080).toChar(), ((Process.getThreadPriority(0) + 20) shr 6) + 21, TextUtils.indexOf("", '0', 0, 0) + 8).intern()
        val maxEmsLabel = decodeChars(View.getDefaultSize(0, 0) + 157, "", true, 7 - (ViewConfiguration.getKeyRepeatTimeout() shr 16), 19 - TextUtils.getOffsetAfter("", 0)).intern()
        val maxEmsText = maxEms.toString()
        val zValueLabel = decodeLongs((Process.getGidForName("") + 1).toChar(), 28 - View.MeasureSpec.makeMeasureSpec(0, 0), View.resolveSize(0, 0) + 17).intern()
        val zValueText = zValue.toString()
        val indexHolderLabel = decodeLongs((30127 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(), TextUtils.lastIndexOf("", '0', 0) + 46, 13 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).intern()
        val indexHolderText = indexHolder.toString()
        val obbDirHolderLabel = decodeChars(145 - View.MeasureSpec.getSize(0), "", false, 4 - (Process.myPid() shr 22), 8 - TextUtils.indexOf("", "", 0, 0)).intern()
        val obbDirHolderText = obbDirHolder.toString()
        val databaseNameLabel = decodeChars(signOf(ViewConfiguration.getGlobalActionKeyTimeout()) + 156, "", true, signOf(ExpandableListView.getPackedPositionForGroup(0)) + 6, (ViewConfiguration.getScrollBarSize() shr 8) + 18).intern()
        val previewViewLabel = decodeLongs(View.MeasureSpec.getSize(0).toChar(), Drawable.resolveOpacity(0, 0) + 58, -16777194 - Color.rgb(0, 0, 0)).intern()
        val previewViewText = previewView.toString()
        val translationCallbackLabel = decodeChars(KeyEvent.getDeadChar(0, 0) + 149, "", true, (ViewConfiguration.getJumpTapTimeout() shr 16) + 9, ExpandableListView.getPackedPositionGroup(0L) + 9).intern()
        val translationCallbackText = translationCallback.toString()
        val layoutDirectionLabel = decodeLongs(signOf(AudioTrack.getMinVolume()).toChar(), 80 - View.MeasureSpec.getMode(0), 12 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).intern()
        val layoutDirectionText = layoutDirection.toString()
        val nestedAxesLabel = decodeLongs(signOf(AudioTrack.getMinVolume()).toChar(), ((Process.getThreadPriority(0) + 20) shr 6) + 92, 15 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).intern()
        val recreateTaskLabel = decodeLongs(TextUtils.getOffsetBefore("", 0).toChar(), signOf(PointF.length(0.0f, 0.0f)) + 107, 8 - ExpandableListView.getPackedPositionType(0L)).intern()
        val recreateTaskText = recreateTask.toString()
        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val threadPriority = Process.getThreadPriority(0)
        val threadTime = SystemClock.currentThreadTimeMillis()
        val layoutRequestLabel = decodeChars(144 - signOf(actionKeyTimeout), "", true, ((threadPriority + 20) shr 6) + 9, (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 8).intern()
        val layoutRequestText = layoutRequest.toString()
        val pagesLabel = decodeLongs(((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 43723).toChar(), 115 - (ViewConfiguration.getFadingEdgeLength() shr 16), 12 - signOf(ViewConfiguration.getGlobalActionKeyTimeout())).intern()
        val pagesText = pages.toString()
        val adapterLabel = decodeLongs((ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(), signOf(AudioTrack.getMinVolume()) + 126, signOf(CdmaCellLocation.convertQuartSecToDecDegrees(0)) + 11).intern()
        // Labels and values alternate in constructor order. A null property appends "null",
        // because Kotlin's toString and string concatenation both render null that way. The
        // trailing "" adds nothing.
        return navigationLabel + navigationText + xLabel + x + yLabel + y + hintTextLabel + hintText + drawableTextLabel + drawableText + maxEmsLabel + maxEmsText + zValueLabel + zValueText + indexHolderLabel + indexHolderText + obbDirHolderLabel + obbDirHolderText + databaseNameLabel + databaseName + previewViewLabel + previewViewText + translationCallbackLabel + translationCallbackText + layoutDirectionLabel + layoutDirectionText + nestedAxesLabel + nestedAxes + recreateTaskLabel + recreateTaskText + layoutRequestLabel + layoutRequestText + pagesLabel + pagesText + adapterLabel + adapter + ""
    }

    private companion object {
        /**
         * These keys are passed unchanged to the resolved routines: CHAR_KEY on every character
         * step in decodeChars, and LONG_KEY on every value in decodeLongs.
         */
        private const val CHAR_KEY = -1693363976
        private const val LONG_KEY = -3579811155195165428L
        private val ENCODED_CHARS = charArrayOf()
        private val NAME_BYTES = byteArrayOf()

        /**
         * For example, -5L gives -1, 0L gives 0 and 7L gives 1.
         */
        private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

        /**
         * NaN fails both comparisons and falls through to -1, and -0.0f equals 0.0f, so it gives
         * 0.
         */
        private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

        /**
         * This follows the same rules as the Float version, so NaN gives -1 and -0.0 gives 0.
         */
        private fun signOf(value: Double): Int = if (value > 0.0) 1 else if (value == 0.0) 0 else -1

        // Looks up a cached reflective method (resolving it on first use) and invokes it statically,
        // rethrowing the underlying cause of any failure.
        private fun invokeCached(key: Int, args: Array<out Any?>, lookup: () -> Method): Any? {
            try {
                val cache = ClassResolver.methodCache
                // The lookup lambda runs only when the key is missing. Later calls with the same
                // key reuse the stored Method, even if the lambda would compute different
                // arguments.
                var method = cache[key]
                if (method == null) {
                    method = lookup()
                    cache[key] = method
                }
                // A null receiver means the resolved method is called as a static method, with the
                // args array spread as its parameters.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // When reflection wraps a failure, the cause is rethrown, so callers see the
                // routine's own exception. Failures without a cause, such as lookup errors, are
                // rethrown unchanged.
                throw e.cause ?: e
            }
        }

        // Restores a protected string from shifted characters; the resolved step routine advances state.index.
        private fun decodeChars(offset: Int, source: String?, reverse: Boolean, rotation: Int, length: Int): String {
            // A null source leaves input null, so the first iteration fails at the non-null
            // assertion whenever length is above zero.
            val input = source?.toCharArray()
            val state = CharCodecState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                state.current = input!![index]
                val shifted = (offset + state.current.code).toChar()
                result[index] = shifted
                result[index] = invokeCached(1734737886, arrayOf<Any?>(shifted.code, CHAR_KEY)) {
                    (ClassResolver.resolve(1359 - (Process.myTid() shr 22), 52 - signOf(ViewConfiguration.getGlobalActionKeyTimeout()), View.getDefaultSize(0, 0).toChar()) as Class<*>).getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                } as Char
                invokeCached(2129394492, arrayOf<Any?>(state, state)) {
                    (ClassResolver.resolve(3225 - TextUtils.getTrimmedLength(""), (ViewConfiguration.getTapTimeout() shr 16) + 36, (28786 - signOf(ExpandableListView.getPackedPositionForChild(0, 0))).toChar()) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                }
            }
            // This rotates left by rotation places. For example, "abcde" with rotation 2 copies
            // "ab" to the end and "cde" to the front, giving "cdeab". A rotation larger than
            // length makes arraycopy throw.
            if (rotation > 0) {
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, result, 0, length - state.rotation)
            }
            // Reversal runs after rotation, so the example above becomes "baedc". The order
            // matters, because reversing first would give a different string.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    reversed[index] = result[length - index - 1]
                    invokeCached(2129394492, arrayOf<Any?>(state, state)) {
                        (ClassResolver.resolve(TextUtils.getOffsetAfter("", 0) + 3225, 36 - View.MeasureSpec.getSize(0), (KeyEvent.normalizeMetaState(0) + 28787).toChar()) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    }
                }
                // The reversed buffer replaces result, which is why result is a var.
                result = reversed
            }
            return String(result)
        }

        // Restores a protected string from the encoded character table; the resolved step routine advances state.index.
        private fun decodeLongs(key: Char, offset: Int, length: Int): String {
            val state = LongCodecState()
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val encoded = ENCODED_CHARS[offset + index]
                // In the first pass, each table character's code is turned into a Long by one
                // routine. A second routine then combines that Long with the current position,
                // LONG_KEY and the key character.
                val value = invokeCached(-227177655, arrayOf<Any?>(encoded.code)) {
                    (ClassResolver.resolve(signOf(ViewConfiguration.getScrollFriction()) + 943, 59 - TextUtils.getOffsetAfter("", 0), (48347 - signOf(ExpandableListView.getPackedPositionForGroup(0))).toChar()) as Class<*>).getMethod(decodeName(0, 0x15, 0), Int::class.javaPrimitiveType)
                } as Long
                val position = state.index.toLong()
                values[index] = invokeCached(1361024280, arrayOf<Any?>(value, position, LONG_KEY, key.code)) {
                    val longType = Long::class.javaPrimitiveType
                    (ClassResolver.resolve(signOf(SystemClock.uptimeMillis()) + 3127, View.MeasureSpec.makeMeasureSpec(0, 0) + 28, Color.red(0).toChar()) as Class<*>).getMethod(decodeName(0, 0x19, 0), longType, longType, longType, Int::class.javaPrimitiveType)
                } as Long
                invokeCached(1381282073, arrayOf<Any?>(state, state)) {
                    (ClassResolver.resolve(2535 - KeyEvent.normalizeMetaState(0), TextUtils.getCapsMode("", 0, 0) + 27, (Process.myTid() shr 22).toChar()) as Class<*>).getMethod(decodeName(0, 0x16, 0), Any::class.java, Any::class.java)
                }
            }
            // In the second pass, each Long is narrowed to a char, keeping only its low 16 bits.
            // For example, 0x10041L becomes 65601 as an Int and then 0x0041 as a Char.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                chars[index] = values[index].toInt().toChar()
                invokeCached(1381282073, arrayOf<Any?>(state, state)) {
                    (ClassResolver.resolve(signOf(ViewConfiguration.getGlobalActionKeyTimeout()) + 2534, (ViewConfiguration.getLongPressTimeout() shr 16) + 27, ExpandableListView.getPackedPositionGroup(0L).toChar()) as Class<*>).getMethod(decodeName(0, 0x16, 0), Any::class.java, Any::class.java)
                }
            }
            return String(chars)
        }

        // Builds a reflective method name from the name byte table.
        private fun decodeName(first: Int, shift: Int, second: Int): String {
            // The first output byte is 122 - shift. Each later byte is the previous byte minus the
            // next NAME_BYTES entry, read from position 3 - 3*first onward.
            var current = 122 - shift
            val source = NAME_BYTES
            // The output length is 1 - 3*second. With second at 0 the name has one byte, and with
            // first at 0 reading would start at position 4.
            val length = 1 - second * 3
            var position = 3 - first * 3
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            while (true) {
                position++
                bytes[index] = current.toByte()
                // With length 1, the loop returns on its first pass without reading NAME_BYTES at
                // all.
                if (index == last) {
                    // Masking with 0xff maps negative bytes to characters 128–255 instead of
                    // sign-extending them.
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                index++
                current = -source[position] + current
            }
        }
    }
}
