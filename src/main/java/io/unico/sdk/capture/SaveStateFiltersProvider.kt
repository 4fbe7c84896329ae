/*
 * Supplies CaptureFilters on demand: invoke, or provide directly, looks up a CaptureState in
 * ServiceLocator and wraps it in DefaultCaptureFilters, and throws CaptureException with a built
 * message when none is registered. The message suffix comes from decodeString, which maps a shared
 * char table through static methods found by reflection and picks a transform for each position
 * from the bytes of its input. It then optionally rotates, reverses and shifts the chars. The
 * method names for those lookups come from decodeName, and every resolved Method is stored in
 * ReflectionCache.methodCache, so each key is looked up once. The counter fields stay in 0..127
 * through modulo 128 and are read and rewritten on each call, so the branch a decodeString call
 * takes can depend on earlier calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extending Lambda with arity 0 and implementing Function0 lets this object be passed wherever a
 * () -> CaptureFilters is expected.
 */
object SaveStateFiltersProvider : Lambda<CaptureFilters>(0), Function0<CaptureFilters> {

    /**
     * decodeName reads this byte table as a list of differences, starting from a computed index.
     */
    private var nameBytes: ByteArray? = null
    /**
     * Masked with 0xe or 5 to derive decodeName arguments, so it must be set before any
     * decodeString lookup that misses the cache.
     */
    private var nameSeed: Int = 0
    /**
     * decodeString maps a fresh copy of this table on each call and never reassigns the field
     * itself.
     */
    private var encodedChars: CharArray? = null
    /**
     * decodeCounter and decodeSeed are updated in turn modulo 128, and their parity chooses
     * branches inside decodeString.
     */
    private var decodeCounter: Int = 0
    private var decodeSeed: Int = 0
    /**
     * invokeCounter and invokeSeed are touched only by init and invoke and never affect the
     * filters that are returned.
     */
    private var invokeCounter: Int = 0
    private var invokeSeed: Int = 0

    /**
     * Runs on first access to the object; initNameBytes replaces the nameSeed of 0 set just
     * before, and initEncodedChars must run before any decodeString call.
     */
    init {
        nameSeed = 0
        initNameBytes()
        decodeCounter = 0
        decodeSeed = 1
        invokeCounter = 0
        invokeSeed = 1
        initEncodedChars()
        // invokeCounter is 0 here, so counter is 111 and invokeSeed becomes 111; 111 is odd, so
        // initialization finishes without throwing.
        val counter = invokeCounter + 111
        invokeSeed = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string from the encoded char table into out[0].
    private fun decodeString(
        encoded: String?,
        reverse: Boolean,
        params: IntArray,
        out: Array<Any?>
    ) {
        // Each char of encoded becomes one byte under ISO-8859-1, and each byte later flags which
        // transform its position uses; a null input skips that whole pass.
        var bytes: ByteArray? = null
        if (encoded != null) {
            bytes = encoded.toByteArray(charset("ISO-8859-1"))
            val counter = decodeSeed + 79
            decodeCounter = counter % 128
        }
        val cursor = DecodeCursor()
        // params needs at least four entries: the start offset in the table, the result length,
        // the amount subtracted from every char, and the rotation count.
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var chars = encodedChars
        if (chars != null) {
            val mapped = CharArray(chars.size)
            // Each table char goes through a static method that takes one int; the Method is
            // resolved only on a cache miss and then reused under key 982032542.
            for (i in chars.indices) {
                mapped[i] = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[982032542]
                    if (method == null) {
                        val target = ReflectionCache.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 1213,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 76,
                            (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                        ) as Class<*>
                        val first = (nameSeed and 0xe).toByte()
                        val second = (first - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second.toInt(), second.toInt(), name)
                        method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[982032542] = method
                    }
                    (method as Method).invoke(null, chars[i].code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps callee failures in InvocationTargetException, so
                    // rethrowing the cause surfaces the callee's own exception; every reflective
                    // call here follows this pattern.
                    throw e.cause ?: e
                }
            }
            chars = mapped
        }
        var result = CharArray(length)
        // If offset + length runs past the table size, arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(chars, offset, result, 0, length)
        if (bytes != null) {
            val decoded = CharArray(length)
            cursor.index = 0
            // previous starts as the NUL char and then holds the last decoded char, so each output
            // depends on the one before it.
            var previous = '\u0000'
            while (cursor.index < length) {
                val seed = decodeSeed
                decodeCounter = (seed + 23) % 128
                // A flag byte of exactly 1 selects the transform cached under -1736198367, and any
                // other byte selects the one under 214171600.
                if (bytes[cursor.index].toInt() == 1) {
                    val step = seed + 91
                    decodeCounter = step % 128
                    if (step % 2 != 0) {
                        val current = result[cursor.index]
                        decoded[cursor.index] = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1736198367]
                            if (method == null) {
                                val classId = (ViewConfiguration.getTapTimeout() shr 16) + 2946
                                val maxVolume = AudioTrack.getMaxVolume()
                                val target = ReflectionCache.loadClass(
                                    classId,
                                    39 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                    (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                                ) as Class<*>
                                val first = (nameSeed and 5).toByte()
                                val second = (first - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first.toInt(), second.toInt(), second.toInt(), name)
                                method = target.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[-1736198367] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        throw NullPointerException()
                    }
                    // This path and the odd-parity path above both resolve and store key
                    // -1736198367, so whichever runs first fills the cache for the other.
                    val current = result[cursor.index]
                    decoded[cursor.index] = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1736198367]
                        if (method == null) {
                            val target = ReflectionCache.loadClass(
                                2946 - Color.green(0),
                                38 - TextUtils.getOffsetBefore("", 0),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                            ) as Class<*>
                            val first = (nameSeed and 5).toByte()
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first.toInt(), second.toInt(), second.toInt(), name)
                            method = target.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-1736198367] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val current = result[cursor.index]
                    decoded[cursor.index] = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[214171600]
                        if (method == null) {
                            val target = ReflectionCache.loadClass(
                                58 - KeyEvent.getDeadChar(0, 0),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 46,
                                (12586 - TextUtils.indexOf("", '0')).toChar()
                            ) as Class<*>
                            method = target.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[214171600] = method
                        }
                        (method as Method).invoke(null, current.code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                previous = decoded[cursor.index]
                // Advances the cursor to the next position.
                try {
                    // Nothing else in this loop changes cursor.index, so whether the loop ends
                    // depends on this reflected call moving the cursor forward.
                    val cache = ReflectionCache.methodCache
                    var method = cache[-1749183908]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val target = ReflectionCache.loadClass(
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 2204,
                            (ViewConfiguration.getEdgeSlop() shr 16) + 28,
                            KeyEvent.normalizeMetaState(0).toChar()
                        ) as Class<*>
                        val first = 0.toByte()
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second.toInt(), second.toInt(), name)
                        method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1749183908] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = decoded
        }
        // The parity of decodeCounter + 61 decides which of the two rotations runs.
        if (rotation > 0) {
            val counter = decodeCounter + 61
            decodeSeed = counter % 128
            if (counter % 2 == 0) {
                val copy = CharArray(length)
                System.arraycopy(result, 1, copy, 0, length)
                System.arraycopy(copy, 1, result, length ushr rotation, rotation)
                System.arraycopy(copy, rotation, result, 0, length / rotation)
            } else {
                // This branch rotates left by rotation places: for length 5 and rotation 2,
                // "abcde" becomes "cdeab", because the first two chars move to index 3.
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, result, split, rotation)
                System.arraycopy(copy, rotation, result, 0, split)
            }
        }
        // Index i is mirrored to length - i - 1, so "abc" becomes "cba".
        if (reverse) {
            val counter = decodeCounter + 63
            decodeSeed = counter % 128
            val reversed = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                reversed[cursor.index] = result[length - cursor.index - 1]
                cursor.index++
            }
            result = reversed
        }
        // Runs after any reversal and lowers each char code by shift, so with shift 3 the char d
        // becomes a.
        if (shift > 0) {
            cursor.index = 0
            while (cursor.index < length) {
                result[cursor.index] = result[cursor.index] - shift
                cursor.index++
            }
        }
        out[0] = String(result)
    }

    /**
     * Sets the char table that decodeString reads; init calls it once.
     */
    private fun initEncodedChars() {
        encodedChars = charArrayOf()
    }

    /**
     * The CaptureState is resolved on every call, so a state registered after first use is still
     * found. When none is registered, the message is the class's qualified name followed by the
     * decoded and interned suffix.
     */
    fun provide(): CaptureFilters {
        val state = ServiceLocator.resolve(CaptureState::class)
        if (state != null) {
            return DefaultCaptureFilters(state as CaptureState)
        }
        val name = CaptureState::class.qualifiedName
        val params = intArrayOf()
        val out = arrayOfNulls<Any>(1)
        decodeString("", true, params, out)
        val message = name + (out[0] as String).intern()
        throw CaptureException(message)
    }

    /**
     * Updates invokeCounter before and after delegating to provide; a CaptureException from
     * provide propagates before the second update runs.
     */
    override fun invoke(): CaptureFilters {
        val before = invokeSeed + 17
        invokeCounter = before % 128
        val filters = provide()
        val after = invokeSeed + 77
        invokeCounter = after % 128
        return filters
    }

    // Builds a reflective member name from the name byte table into out[0].
    private fun decodeName(first: Int, second: Int, third: Int, out: Array<Any?>) {
        // The output length is 1 - 4 * second, so second 0 gives one byte and second -1 gives
        // five.
        val size = 1 - second * 4
        // value starts at first + 65, and each later byte adds the next table entry to the running
        // value.
        var value = first + 65
        val table = nameBytes
        // Reading starts at 4 - 2 * third, for example index 6 when third is -1.
        var tableIndex = 4 - third * 2
        val result = ByteArray(size)
        var index = -1
        val last = size - 1
        // Without a table, the first byte is derived from last and the start index instead; only a
        // one-byte result then avoids reading the table.
        if (table == null) {
            value = last + tableIndex
            tableIndex++
            index = -1
        }
        while (true) {
            index++
            result[index] = value.toByte()
            if (index == last) {
                // The String(bytes, hibyte) constructor with hibyte 0 maps each byte to the char
                // with the same low eight bits.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            val next = table!![tableIndex]
            tableIndex++
            value = next + value
        }
    }

    /**
     * Fills the difference table that decodeName reads and sets the nameSeed that the reflective
     * lookups mask.
     */
    private fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameSeed = 99
    }
}
