/*
 * Supplies a CaptureComponent from ServiceLocator and, when none is registered, throws a
 * CaptureException. The exception message is the component's qualified name followed by text that
 * decode builds. decode gets its helper methods by reflection and stores them in
 * RuntimeClassProvider.methodCache under fixed int keys, so each is looked up only once. It then
 * combines those helpers with NAME_TABLE, CHAR_TABLE, MASK and the key constants. A DecodeState
 * object carries the index and characters between a helper call and the loop that adds the
 * remaining characters.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Reflection

/**
 * Acts as a no-argument function so it can be passed where a factory is expected; invoke simply
 * delegates to resolve.
 */
internal object CaptureComponentProvider : Function0<CaptureComponent> {

    /**
     * XORed with table bytes and key constants; the toInt and toByte truncations keep only the low
     * bits of each result.
     */
    private const val MASK = 0x24b86a7566065f57L
    private const val BUILDER_KEY = 1154776960
    private const val LENGTH_KEY = 1711693591
    private const val INDEX_KEY = -1583343724
    private val NAME_TABLE = byteArrayOf()
    private val CHAR_TABLE = byteArrayOf()

    override fun invoke(): CaptureComponent = resolve()

    fun resolve(): CaptureComponent {
        // A registered component is returned at once, so decode only runs on the failure path.
        val component = ServiceLocator.find(CaptureComponent::class)
        if (component != null) {
            return component as CaptureComponent
        }
        // qualifiedName is nullable; Kotlin's String?.plus turns a null into the text "null"
        // instead of throwing.
        val name = CaptureComponent::class.qualifiedName
        // The comparisons below turn this value into -1, 0 or 1, which is subtracted from the
        // offset argument.
        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
        throw CaptureException(
            name + decode(
                -65 - Color.blue(0),
                945403796 - (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1),
                -584196279 - TextUtils.indexOf("", "", 0),
                (MotionEvent.axisFromString("") + 1).toByte(),
                (TextUtils.indexOf("", '0', 0, 0) - 38).toShort()
            ).intern()
        )
    }

    // Rebuilds a text from the tables and keys above, using helper methods looked up at runtime.
    private fun decode(seed: Int, offset: Int, key: Int, mask: Byte, shift: Short): String {
        // Shared by the reflective helper and the loop below; index, current, previous and
        // position carry progress between them.
        val state = DecodeState()
        val builder = StringBuilder()
        @Suppress("UNCHECKED_CAST")
        val cache = RuntimeClassProvider.methodCache as MutableMap<Any, Any>
        var length = try {
            var method = cache[-1088808784]
            if (method == null) {
                val type = RuntimeClassProvider.loadClass(
                    TextUtils.getTrimmedLength("") + 1151,
                    KeyEvent.getDeadChar(0, 0) + 62,
                    ((ViewConfiguration.getPressedStateDuration() shr 16) + 15669).toChar()
                ) as Class<*>
                method = type.getMethod(
                    decodeName(0, 0, 0),
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                cache[-1088808784] = method
            }
            (method as Method).invoke(null, seed, LENGTH_KEY) as Int
        } catch (e: Throwable) {
            // Unwraps InvocationTargetException so the helper's own exception propagates; if there
            // is no cause, the original is rethrown.
            throw e.cause ?: e
        }

        // A length of -1 means the real length must be read from CHAR_TABLE.
        val useTable = length == -1
        if (useTable) {
            // Runs the byte conversion for every table entry; its results are not kept.
            for (value in CHAR_TABLE) {
                try {
                    var method = cache[-420608873]
                    if (method == null) {
                        val type = RuntimeClassProvider.loadClass(
                            (ViewConfiguration.getScrollBarSize() shr 8) + 2838,
                            26 - TextUtils.indexOf("", '0'),
                            ((Process.myTid() shr 22) + 12529).toChar()
                        ) as Class<*>
                        method = type.getMethod(decodeName(0, 0, 5), Int::class.javaPrimitiveType)
                        cache[-420608873] = method
                    }
                    (method as Method).invoke(null, value.toInt()) as Byte
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            val index = try {
                // Uses the same cache key as the first lookup, so this normally reuses the stored
                // Method.
                var method = cache[-1088808784]
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val type = RuntimeClassProvider.loadClass(
                        1151 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                        View.resolveSizeAndState(0, 0, 0) + 62,
                        ((ViewConfiguration.getLongPressTimeout() shr 16) + 15669).toChar()
                    ) as Class<*>
                    method = type.getMethod(
                        decodeName(0, 0, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1088808784] = method
                }
                (method as Method).invoke(null, offset, INDEX_KEY) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The byte read at index and the LENGTH_KEY term are each masked, then summed and
            // truncated to a byte, so the length falls in -128..127.
            length = ((CHAR_TABLE[index].toLong() xor MASK).toInt().toByte() +
                    (LENGTH_KEY.toLong() xor MASK).toInt()).toByte().toInt()
        }

        // A zero or negative length skips everything and returns an empty string.
        if (length > 0) {
            // Start of a backward walk through CHAR_TABLE; each later character uses one entry and
            // moves the index down by one.
            state.index = offset + length - 2 + (INDEX_KEY.toLong() xor MASK).toInt() + (if (useTable) 1 else 0)
            val target = try {
                var method = cache[-773666553]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val type = RuntimeClassProvider.loadClass(
                        2917 - ExpandableListView.getPackedPositionType(0L),
                        28 - Process.getGidForName(""),
                        ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 31082).toChar()
                    ) as Class<*>
                    // Resolves a four-argument helper that takes the state, key, BUILDER_KEY and
                    // the builder; its result is used as the builder to append to.
                    method = type.getMethod(
                        decodeName(0, 0, NAME_TABLE.size.toByte().toInt()),
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[-773666553] = method
                }
                (method as Method).invoke(null, state, key, BUILDER_KEY, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (target as StringBuilder).append(state.current)
            state.previous = state.current
            state.position = 1
            while (state.position < length) {
                // Post-decrement reads the current entry and then moves toward the start of the
                // table.
                val value = (CHAR_TABLE[state.index--].toLong() xor MASK).toInt().toByte()
                // Each character is derived from the one before it: for example, previous code 65,
                // value 2, shift 0 and mask 0 give code 67.
                state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                builder.append(state.current)
                state.previous = state.current
                state.position++
            }
        }
        return builder.toString()
    }

    // Builds a method name from the name table, one byte per character.
    private fun decodeName(first: Int, second: Int, base: Int): String {
        // Every shown call passes first = 0, so size is 1 and the loop returns right after storing
        // base + 105, without reading NAME_TABLE.
        var position = second * 3 + 4
        val size = 1 - first * 2
        var value = base + 105
        val bytes = ByteArray(size)
        var i = 0
        while (true) {
            bytes[i] = value.toByte()
            if (i == size - 1) {
                // Masking with 0xFF maps negative bytes to codes 128..255 instead of
                // sign-extending them.
                return String(CharArray(size) { (bytes[it].toInt() and 0xFF).toChar() })
            }
            // For longer names, each further byte is added to the running value, so the table
            // holds differences between successive character codes.
            val next = NAME_TABLE[position]
            i++
            position++
            value += next
        }
    }
}
