/*
 * Builds a LoadCaptureUseCase from a CaptureRepository and a CaptureConfig looked up in
 * ServiceLocator. When either lookup returns null, it throws a CaptureException naming the missing
 * type. The message text is the type's simple name plus a suffix from decodeText, which maps
 * charTable, copies a slice of it, optionally mixes it char by char, then rotates, reverses and
 * shifts it. Several steps call static methods found by reflection through MethodCache.loadClass.
 * These are stored in MethodCache.methods under fixed keys and reused on later calls, and their
 * names come from decodeBytes. The counter fields are updated modulo 128 as calls run, and the
 * parity of sequenceB chooses the branch taken while mapping.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

@Suppress("UNCHECKED_CAST")
internal object ErrorDocumentProvider : () -> Any? {
    /**
     * Key bytes read by decodeBytes; init sets this to a non-null array before any decode runs, so
     * decodeBytes skips its null branch.
     */
    private var encodedBytes: ByteArray? = null
    private var keySeed = 0
    /**
     * Source chars for decodeText; when non-null, every char is first passed through a reflected
     * method, and then the slice is taken from the mapped copy.
     */
    private var charTable: CharArray? = null
    /**
     * Counters kept in 0..127, because each update stores a sum modulo 128; sequenceB is set to 1
     * in init and never reassigned in this object, which fixes the branch decodeText takes while
     * mapping.
     */
    private var sequenceA = 0
    private var sequenceB = 0
    private var stateCount = 0
    private var cursorCount = 0

    init {
        // initEncoded and setupCharTable must run here, before provide can reach decodeText and
        // decodeBytes, since those read the fields they fill.
        initEncoded()
        sequenceA = 0
        sequenceB = 1
        stateCount = 0
        cursorCount = 1
        setupCharTable()
        // stateCount was just set to 0, so i is 117, which is odd, and the NullPointerException
        // below is not thrown.
        val i = stateCount + 117
        cursorCount = i % 128
        if (i % 2 == 0) {
            throw NullPointerException()
        }
    }

    private fun initEncoded() {
        encodedBytes = byteArrayOf()
        keySeed = 240
    }

    private fun setupCharTable() {
        charTable = charArrayOf()
    }

    override fun invoke(): Any? {
        // With stateCount left at 0, cursorCount becomes 15 here and 33 after the call; the result
        // is whatever provide returns, and any CaptureException from provide passes straight
        // through.
        val i = stateCount + 15
        cursorCount = i % 128
        val result = provide()
        val i2 = stateCount + 33
        cursorCount = i2 % 128
        return result
    }

    fun provide(): CaptureUseCase {
        // The repository is checked first and the config second, so a missing repository is
        // reported even when the config is also missing; only when both resolve is the use case
        // built, from the repository.
        val repository = ServiceLocator.resolve(CaptureRepository::class)
        if (repository != null) {
            val captureRepository = repository as CaptureRepository
            val config = ServiceLocator.resolve(CaptureConfig::class)
            if (config != null) {
                val captureConfig = config as CaptureConfig
                return LoadCaptureUseCase(captureRepository)
            }
            val name = CaptureConfig::class.simpleName
            val data = intArrayOf()
            val output = arrayOfNulls<Any>(1)
            decodeText("", true, data, output)
            // The message is the missing type's simple name followed by the decoded suffix, which
            // is interned before concatenation.
            throw CaptureException(name + (output[0] as String).intern())
        }
        val name = CaptureRepository::class.simpleName
        val data = intArrayOf()
        val output = arrayOfNulls<Any>(1)
        decodeText("", true, data, output)
        throw CaptureException(name + (output[0] as String).intern())
    }

    // decodifica o texto: copia um trecho da tabela, mistura, rotaciona, inverte e desloca
    private fun decodeText(text: String?, reversed: Boolean, data: IntArray, output: Array<Any?>) {
        // data supplies start, count, shift and rotation in slots 0 to 3, and output receives the
        // result in slot 0; text, when non-null, becomes bytes that choose a mixing method for
        // each char.
        val i = sequenceB + 105
        sequenceA = i % 128
        val bytes = if (text != null) (text as java.lang.String).getBytes("") else null
        val position = DecodePosition()
        val start = data[0]
        val count = data[1]
        val shift = data[2]
        val rotation = data[3]
        var table = charTable
        if (table != null) {
            val length = table.size
            val mapped = CharArray(length)
            var i6 = 0
            // sequenceB stays 1, so i7 is 20, which is even, and every pass takes the first branch
            // and advances i6; the mapped table replaces the local copy only, not charTable
            // itself.
            while (i6 < length) {
                val i7 = sequenceB + 19
                sequenceA = i7 % 128
                if (i7 % 2 == 0) {
                    val c = table[i6]
                    val value = try {
                        // The reflected method is cached under this key, so class loading and name
                        // decoding happen only on the first miss; both branches use the same key.
                        var method = MethodCache.methods[982032542]
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                Color.blue(0) + 1213,
                                ImageFormat.getBitsPerPixel(0) + 77,
                                (Color.rgb(0, 0, 0) + 16777216).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = b
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b.toShort(), b1, (b1 + 2).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            MethodCache.methods[982032542] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (error: Throwable) {
                        // Reflection wraps exceptions thrown by the target, so the cause is
                        // rethrown to surface the original error.
                        throw error.cause ?: error
                    }
                    mapped[i6] = value
                    i6++
                } else {
                    val c = table[i6]
                    val value = try {
                        var method = MethodCache.methods[982032542]
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                Gravity.getAbsoluteGravity(0, 0) + 1213,
                                76 - KeyEvent.normalizeMetaState(0),
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = b
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b.toShort(), b1, (b1 + 2).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            MethodCache.methods[982032542] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                    mapped[i6] = value
                    i6 *= 0
                }
            }
            table = mapped
        }
        var chars = CharArray(count)
        // Takes count chars starting at start; start plus count must not exceed the table length,
        // or arraycopy throws.
        System.arraycopy(table, start, chars, 0, count)
        // Each mixed char depends on its own input char and on the previous mixed char, starting
        // from NUL, so the chars must be processed in order; a byte equal to 1 selects the second
        // reflected method and any other value selects the first.
        if (bytes != null) {
            val mixed = CharArray(count)
            position.index = 0
            val i6 = sequenceB + 81
            sequenceA = i6 % 128
            var previous = '\u0000'
            while (true) {
                val index = position.index
                if (index >= count) {
                    chars = mixed
                    break
                }
                val i8 = sequenceB + 45
                sequenceA = i8 % 128
                if (bytes[index].toInt() != 1) {
                    val current = chars[index]
                    val value = try {
                        var method = MethodCache.methods[214171600]
                        if (method == null) {
                            val type = MethodCache.loadClass(
                                58 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                45 - MotionEvent.axisFromString(""),
                                (TextUtils.indexOf("", "") + 12587).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod("", intType, intType)
                            MethodCache.methods[214171600] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                    mixed[index] = value
                } else {
                    val current = chars[index]
                    val value = try {
                        var method = MethodCache.methods[-1736198367]
                        if (method == null) {
                            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                            val type = MethodCache.loadClass(
                                (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 2947,
                                TextUtils.indexOf("", '0', 0, 0) + 39,
                                (TextUtils.indexOf("", '0', 0) + 1).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = b
                            val name = arrayOfNulls<Any>(1)
                            decodeBytes(b.toShort(), b1, (b1 + 1).toByte().toInt(), name)
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod(name[0] as String, intType, intType)
                            MethodCache.methods[-1736198367] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (error: Throwable) {
                        throw error.cause ?: error
                    }
                    mixed[index] = value
                }
                // previous is read only after mixed has been written, which chains each freshly
                // produced char into the next step.
                previous = mixed[position.index]
                // The loop has no increment of its own, so it relies on this call with position to
                // move position.index forward; otherwise the same index would be processed again
                // and again.
                try {
                    var method = MethodCache.methods[-1749183908]
                    if (method == null) {
                        val i10 = 2205 - TextUtils.getTrimmedLength("")
                        val i11 = 27 - android.os.Process.getGidForName("")
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val type = MethodCache.loadClass(
                            i10,
                            i11,
                            (1 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = b
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(b.toShort(), b1, b1.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        MethodCache.methods[-1749183908] = method
                    }
                    (method as Method).invoke(null, position, position)
                } catch (error: Throwable) {
                    throw error.cause ?: error
                }
            }
        }
        var flipIndex = 0
        // Rotates left by rotation: with count 5 and rotation 2, abcde is copied so that ab lands
        // at indices 3 and 4 and cde at 0 to 2, giving cdeab; rotation must not exceed count.
        if (rotation > 0) {
            val copy = CharArray(count)
            System.arraycopy(chars, 0, copy, 0, count)
            val i7 = count - rotation
            System.arraycopy(copy, 0, chars, i7, rotation)
            System.arraycopy(copy, rotation, chars, 0, i7)
        }
        // Fills a new array in reverse order, so abc becomes cba; position.index is written and
        // read back but only mirrors flipIndex.
        if (reversed) {
            val flipped = CharArray(count)
            while (true) {
                position.index = flipIndex
                flipIndex = position.index
                if (flipIndex >= count) {
                    break
                }
                flipped[flipIndex] = chars[count - flipIndex - 1]
                flipIndex++
            }
            chars = flipped
        }
        // Subtracts data[2], the same value as shift, from every char code; with shift 3, 'd'
        // (100) becomes 'a' (97).
        if (shift > 0) {
            val i7 = sequenceB + 25
            sequenceA = i7 % 128
            var i9 = 0
            while (true) {
                position.index = i9
                i9 = position.index
                if (i9 >= count) {
                    break
                }
                val i10 = sequenceB + 85
                sequenceA = i10 % 128
                chars[i9] = (chars[i9].code - data[2]).toChar()
                i9++
            }
        }
        // The result is handed back through output[0] rather than returned.
        output[0] = String(chars)
    }

    // monta o nome de um método a partir da tabela encodedBytes
    private fun decodeBytes(count: Short, offset: Byte, seed: Int, output: Array<Any?>) {
        // Produces count * 3 + 1 bytes: the first is seed + 65, and each later one is the previous
        // value minus the next key byte, read from index 4 - offset * 2 upward; with count 0, one
        // byte is written and the key is never read.
        var sum = seed + 65
        var keyIndex = 4 - offset * 2
        val size = count * 3 + 1
        val key = encodedBytes
        val result = ByteArray(size)
        var position = -1
        val end = size - 1
        // When encodedBytes is null, the starting value becomes end minus the starting key index,
        // and the key index moves up by one.
        if (key == null) {
            val previous = keyIndex
            keyIndex++
            sum = end + -previous
        }
        while (true) {
            position++
            result[position] = sum.toByte()
            if (position == end) {
                // ISO-8859-1 maps every byte to exactly one char, so the name has exactly size
                // chars.
                output[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val value = key!![keyIndex]
            keyIndex++
            sum += -value
        }
    }
}
