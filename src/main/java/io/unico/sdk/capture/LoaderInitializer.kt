/*
 * Supplies the CaptureService for a lazy delegate: invoking the object looks the service up in
 * ServiceLocator and, when none is registered, throws a CaptureException whose message suffix
 * comes from decryptString. decryptString copies a slice of the chars table, passes characters
 * through helper methods loaded by reflection and cached in ReflectionCache.methods under fixed
 * integer keys, then optionally rotates, reverses and shifts the slice. decodeBytes rebuilds
 * helper method names from encodedBytes as running sums. The init block must call initEncoded and
 * initChars before anything else, because both decoders read the fields those two methods set.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/**
 * Resolves the [CaptureService] from the [ServiceLocator]; carries the decoder for its encoded messages.
 */
internal object LoaderInitializer : () -> CaptureService {
    /**
     * Source for decodeBytes: after the first output byte, each step adds the next byte here to a
     * running value.
     */
    private var encodedBytes: ByteArray? = null
    /**
     * Masked with 0xa or 1 to form the base that decryptString passes to decodeBytes when it
     * rebuilds a helper name.
     */
    private var keyOffset = 0
    /**
     * Table that decryptString slices from params[0] for params[1] characters.
     */
    private var chars: CharArray? = null
    /**
     * The cursor and state counters are advanced by adding a constant and reducing mod 128, so
     * they stay in 0..127.
     */
    private var cursorA = 0
    private var cursorB = 1
    private var stateA = 0
    private var stateB = 1

    init {
        initEncoded()
        initChars()
        val step = stateA + 67
        stateB = step % 128
        val parity = step % 2
    }

    /**
     * Decodes an encoded string from the character table into out[0]; reflective helpers are resolved once
     * and cached in [ReflectionCache.methods].
     */
    private fun decryptString(source: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
        val step = cursorA + 89
        var counter = step % 128
        cursorB = counter
        val parity = step % 2
        // The source is read as ISO-8859-1 bytes; later, a byte equal to 1 selects the first
        // mixing helper for that position, and any other value selects the second.
        val bytes: ByteArray? = if (source != null) {
            counter += 91
            cursorA = counter % 128
            if (counter % 2 != 0) {
                source.toByteArray(Charsets.ISO_8859_1)
                throw NullPointerException()
            }
            source.toByteArray(Charsets.ISO_8859_1)
        } else {
            null
        }
        val cursor = IndexHolder()
        // params holds offset, length, shift and rotation in that order; offset plus length must
        // lie within the table or arraycopy throws.
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var table = chars
        // When a table is present, each character first goes through a one-argument helper,
        // producing a converted copy of the whole table.
        if (table != null) {
            val decodedTable = CharArray(table.size)
            for (position in 0 until table.size) {
                val tableStep = cursorA + 51
                cursorB = tableStep % 128
                val tableParity = tableStep % 2
                val code = table[position]
                decodedTable[position] = try {
                    val args = arrayOf<Any?>(code.code)
                    val cache = ReflectionCache.methods
                    // Because lookup uses a fixed key, the class is loaded and the name rebuilt
                    // only on the first call; later calls reuse the cached Method.
                    var method = cache[982032542]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1213 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 76,
                            View.resolveSize(0, 0).toChar()
                        ) as Class<*>
                        // With keyOffset 215, 215 and 0xa gives 2, so base is 2 and count is 0.
                        val base = (keyOffset and 0xa).toByte()
                        val count = (base - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(base.toInt(), count.toInt(), count.toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(982032542, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflection wrapper so that the helper's own exception reaches
                    // the caller.
                    throw e.cause ?: e
                }
            }
            table = decodedTable
        }
        var result = CharArray(length)
        // Copies length characters starting at offset; a length of 0 gives an empty result.
        System.arraycopy(table, offset, result, 0, length)
        if (bytes != null) {
            val mixed = CharArray(length)
            // Each output character depends on the current slice character and on the previously
            // mixed one, so positions are handled strictly in order; previous starts at code 0.
            cursor.index = 0
            var previous = '\u0000'
            while (true) {
                val position = cursor.index
                if (position >= length) {
                    result = mixed
                    break
                }
                if (bytes[position].toInt() == 1) {
                    val current = result[position]
                    mixed[position] = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val cache = ReflectionCache.methods
                        var method = cache[-1736198367]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                (android.os.Process.myTid() shr 22) + 2946,
                                Color.blue(0) + 38,
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                            ) as Class<*>
                            val base = (keyOffset and 1).toByte()
                            val count = (base - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(base.toInt(), count.toInt(), count.toInt(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(-1736198367, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val current = result[position]
                    mixed[position] = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = previous.code
                        args[0] = current.code
                        val cache = ReflectionCache.methods
                        var method = cache[214171600]
                        if (method == null) {
                            val first = View.MeasureSpec.makeMeasureSpec(0, 0) + 58
                            val second = 46 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val type = ReflectionCache.loadClass(
                                first,
                                second,
                                (12588 - threadTime.compareTo(-1L)).toChar()
                            ) as Class<*>
                            method = type.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache.put(214171600, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Read before the helper call, so previous holds the character just written at the
                // current index.
                previous = mixed[cursor.index]
                // The reflective helper advances the cursor
                try {
                    // Both arguments are the same IndexHolder; the loop ends only when
                    // cursor.index reaches length, so it relies on this call to move the index.
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ReflectionCache.methods
                    var method = cache[-1749183908]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2205 - ExpandableListView.getPackedPositionGroup(0L),
                            27 - android.os.Process.getGidForName(""),
                            (KeyEvent.getMaxKeyCode() shr 16).toChar()
                        ) as Class<*>
                        val base: Byte = 0
                        val count: Byte = base
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(base.toInt(), count.toInt(), count.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1749183908, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        var index: Int
        // Moves the first rotation characters to the end: with length 5 and rotation 2, abcde
        // becomes cdeab, since split is 3.
        if (rotation > 0) {
            val rotated = CharArray(length)
            index = 0
            System.arraycopy(result, 0, rotated, 0, length)
            val split = length - rotation
            System.arraycopy(rotated, 0, result, split, rotation)
            System.arraycopy(rotated, rotation, result, 0, split)
        } else {
            index = 0
        }
        // Writes result back to front into a new array, so cdeab becomes baedc.
        if (reverse) {
            val reversed = CharArray(length)
            while (true) {
                cursor.index = index
                index = cursor.index
                if (index >= length) {
                    break
                }
                reversed[index] = result[length - index - 1]
                index++
            }
            result = reversed
        }
        // Subtracts params[2] from every character code; with shift 3, 'd' becomes 'a'.
        if (shift > 0) {
            val shiftStep = cursorB + 59
            cursorA = shiftStep % 128
            val shiftParity = shiftStep % 2
            var position = 0
            while (true) {
                cursor.index = position
                position = cursor.index
                if (position >= length) {
                    break
                }
                result[position] = result[position] - params[2]
                position++
            }
        }
        // The decoded text is returned through out[0], because the method itself returns Unit.
        out[0] = String(result)
    }

    private fun initChars() {
        chars = CharArray(0)
    }

    /**
     * Allows the object to serve as the initializer passed to kotlin's lazy; the lookup itself
     * happens in create.
     */
    override fun invoke(): CaptureService {
        val step = stateA + 89
        stateB = step % 128
        if (step % 2 != 0) {
            return create()
        }
        create()
        throw NullPointerException()
    }

    fun create(): CaptureService {
        val step = stateA + 59
        stateB = step % 128
        val parity = step % 2
        // A registered instance is returned directly; otherwise control falls through to build the
        // error.
        val service = ServiceLocator.find(CaptureService::class)
        if (service != null) {
            val next = stateB + 95
            stateA = next % 128
            val nextParity = next % 2
            return service as CaptureService
        }
        val name = CaptureService::class.simpleName
        val out = arrayOfNulls<Any>(1)
        decryptString(null, true, intArrayOf(), out)
        // The message is the simple class name followed by the decoded suffix, interned.
        throw CaptureException(name + (out[0] as String).intern())
    }

    /**
     * Decodes a method name from [encodedBytes] into out[0]; each byte maps to one character.
     */
    private fun decodeBytes(base: Int, index: Int, count: Int, out: Array<Any?>) {
        // decodeBytes starts reading encodedBytes at index*4+4; its first output byte is base+65.
        var position = index * 4 + 4
        val source = encodedBytes
        var value = base + 65
        // count sets the output length: count 0 gives one byte, and each lower count adds three.
        val size = 1 - count * 3
        val decoded = ByteArray(size)
        var written: Int
        if (source == null) {
            value += position
            position++
            written = 0
        } else {
            written = 0
        }
        while (true) {
            val next = written + 1
            decoded[written] = value.toByte()
            if (next == size) {
                // ISO-8859-1 maps each byte to exactly one character.
                out[0] = String(decoded, Charsets.ISO_8859_1)
                return
            }
            // Each following byte is the previous value plus the next source byte; with base 1 and
            // source bytes 2 and 3, the output is 66, 68, 71.
            value += source!![position]
            position++
            written = next
        }
    }

    /**
     * Sets the inputs read by decodeBytes and by the name rebuilding in decryptString; it runs
     * from init before the other setup.
     */
    private fun initEncoded() {
        encodedBytes = ByteArray(0)
        keyOffset = 215
    }
}
