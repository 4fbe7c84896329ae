/*
 * Supplies the SdkDependency registered in DependencyContainer, wrapped in a new
 * SdkDependencyHolder, each time the object is invoked as a zero-argument function. When none is
 * registered, it throws CaptureException with a message made of the dependency's qualified name
 * followed by text that decodeString builds at run time. decodeString passes characters through
 * static methods that it finds by reflection on classes from ClassResolver. decodeMethodName
 * supplies the names of those methods, and the Method objects are kept in the shared
 * ClassResolver.methodCache. init has to fill encodedBytes and keyChars before either decoder
 * runs, and the tick/tock counters are shared state that the decoders and invoke update.
 */
package com.privora.acessobio_android.onboarding

import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.CaptureException

import io.unico.sdk.capture.ClassResolver
import io.unico.sdk.capture.DecodeCursor
import io.unico.sdk.capture.DependencyContainer
import io.unico.sdk.capture.SdkDependency
import io.unico.sdk.capture.SdkDependencyHolder

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Each invoke repeats the lookup, and nothing from a successful call is kept between calls.
 */
internal object SdkDependencyProvider : Lambda<SdkDependencyHolder>(0), Function0<SdkDependencyHolder> {
    /**
     * Step table for decodeMethodName: each entry is added to the previous byte to get the next
     * one.
     */
    private var encodedBytes: ByteArray? = null
    private var keySeed: Int = 0
    /**
     * Source table for decodeString. Every entry first goes through the reflective one-argument
     * method, and then the slice start..start+length becomes the working string.
     */
    private var keyChars: CharArray? = null

    /**
     * Counters kept modulo 128. The parity of decodeTick decides whether the shift step touches
     * the first char, and invokeTick feeds invoke.
     */
    private var decodeTick = 0
    private var decodeTock = 1
    private var invokeTick = 0
    private var invokeTock = 1

    /**
     * Runs once, before any member is used, so both tables are set before any decode call. It
     * leaves invokeTick at (1 + 77) % 128 = 78.
     */
    init {
        initEncoded()
        decodeTick = 0
        decodeTock = 1
        invokeTick = 0
        invokeTock = 1
        setKeyChars()
        val counter = invokeTock + 77
        invokeTick = counter % 128
    }

    private fun initEncoded() {
        encodedBytes = byteArrayOf()
        keySeed = 205
    }

    private fun setKeyChars() {
        keyChars = charArrayOf()
    }

    // Looks a reflective method up once and keeps it in the shared cache under the given key.
    @Suppress("UNCHECKED_CAST")
    private inline fun cachedMethod(key: Int, lookup: () -> Method): Method {
        // The cache is shared with other users of ClassResolver, so each key must stand for
        // exactly one method. The lookup runs only on a miss, and this method never replaces a
        // stored entry.
        val cache = ClassResolver.methodCache as MutableMap<Any?, Any?>
        var method = cache[key]
        if (method == null) {
            method = lookup()
            cache[key] = method
        }
        return method as Method
    }

    // Failures of the reflective calls are rethrown as their cause when they have one.
    private inline fun <T> unwrapCause(block: () -> T): T =
        try {
            // Method.invoke wraps an exception thrown by the called method in
            // InvocationTargetException, so rethrowing the cause lets callers see the method's own
            // exception.
            block()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

    // Builds a string from the key table: per-char transform, rotation, reversal and shift.
    private fun decodeString(
        str: String?,
        reverse: Boolean,
        intBuffer: IntArray,
        objectBuffer: Array<Any?>
    ) {
        // Each char of str becomes one ISO-8859-1 byte that acts as a flag for its position, so
        // str needs at least length chars.
        val byteArray: ByteArray? = if (str != null) {
            decodeTock = (decodeTick + 79) % 128
            str.toByteArray(Charsets.ISO_8859_1)
        } else {
            null
        }
        val cursor = DecodeCursor()
        // intBuffer must hold at least four entries: start, length, shift and rotation, in that
        // order. start + length must not exceed the table size.
        val start = intBuffer[0]
        val length = intBuffer[1]
        val shift = intBuffer[2]
        val rotation = intBuffer[3]
        var table: CharArray? = keyChars
        if (table != null) {
            val size = table.size
            val mapped = CharArray(size)
            var position = 0
            while (position < size) {
                val c = table[position]
                // Each table char goes, by its code, through a static method that returns a Char.
                // That method is looked up only once, under key 982032542.
                mapped[position] = unwrapCause {
                    val method = cachedMethod(982032542) {
                        (ClassResolver.resolveClass(
                            (ViewConfiguration.getScrollBarSize() shr 8) + 1213,
                            76 - TextUtils.indexOf("", "", 0),
                            (AndroidCharacter.getMirror('0').code - 48).toChar()
                        ) as Class<*>).getMethod(decodeMethodName(0, 0, 0), Int::class.javaPrimitiveType)
                    }
                    method.invoke(null, c.code) as Char
                }
                position++
            }
            decodeTock = (decodeTick + 109) % 128
            table = mapped
        }
        // The mapped table is rebuilt on every call, and only its slice is worked on from here.
        var chars = CharArray(length)
        table!!.copyInto(chars, 0, start, start + length)
        if (byteArray != null) {
            decodeTick = (decodeTock + 119) % 128
            val decoded = CharArray(length)
            cursor.index = 0
            var previous = 0.toChar()
            while (cursor.index < length) {
                val position = cursor.index
                // A flag byte of 1 picks one two-argument method, and any other value picks a
                // second one. Both get the current char and the previously decoded one, so each
                // output char depends on the one before it.
                if (byteArray[position] == 1.toByte()) {
                    val current = chars[position]
                    decoded[position] = unwrapCause {
                        val method = cachedMethod(-1736198367) {
                            (ClassResolver.resolveClass(
                                (ViewConfiguration.getTapTimeout() shr 16) + 2946,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 38,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                            ) as Class<*>).getMethod(
                                decodeMethodName(0, 1, 0),
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                            )
                        }
                        method.invoke(
                            null,
                            current.code,
                            previous.code
                        ) as Char
                    }
                } else {
                    val current = chars[position]
                    decoded[position] = unwrapCause {
                        val method = cachedMethod(214171600) {
                            (ClassResolver.resolveClass(
                                57 - MotionEvent.axisFromString(""),
                                46 - ExpandableListView.getPackedPositionGroup(0L),
                                ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 12587).toChar()
                            ) as Class<*>).getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                        }
                        method.invoke(
                            null,
                            current.code,
                            previous.code
                        ) as Char
                    }
                }
                // The chain starts from char 0 and carries forward the decoded value, not the
                // input char.
                previous = decoded[cursor.index]
                // Advances the cursor.
                unwrapCause {
                    val method = cachedMethod(-1749183908) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        (ClassResolver.resolveClass(
                            2205 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 27,
                            (TextUtils.indexOf("", '0', 0) + 1).toChar()
                        ) as Class<*>).getMethod(
                            decodeMethodName(0, 2, 0),
                            Any::class.java,
                            Any::class.java
                        )
                    }
                    // The cursor object is passed in both slots. The loop body never moves
                    // cursor.index itself, so the loop ends only if this call moves it forward.
                    method.invoke(
                        null,
                        cursor,
                        cursor
                    )
                }
            }
            chars = decoded
        }
        // Rotates left by rotation, which must not exceed length: with length 5 and rotation 2,
        // split is 3, and "abcde" becomes "cdeab".
        if (rotation > 0) {
            val copy = CharArray(length)
            chars.copyInto(copy, 0, 0, length)
            val split = length - rotation
            copy.copyInto(chars, split, 0, rotation)
            copy.copyInto(chars, 0, rotation, rotation + split)
        }
        // Reversal comes after rotation, so the rotated "cdeab" becomes "baedc".
        if (reverse) {
            val reversed = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                reversed[cursor.index] =
                    chars[length - cursor.index - 1]
                cursor.index++
            }
            chars = reversed
        }
        // Subtracts shift from each char code: shift 3 turns 'd' (100) into 'a' (97). When
        // decodeTick + 123 is even, the loop starts at index 1 and the first char keeps its code.
        if (shift > 0) {
            val counter = decodeTick + 123
            decodeTock = counter % 128
            cursor.index = if (counter % 2 == 0) 1 else 0
            while (cursor.index < length) {
                chars[cursor.index] =
                    (chars[cursor.index].code - intBuffer[2]).toChar()
                cursor.index++
            }
        }
        // The result goes back through objectBuffer[0], which the caller reads and casts to
        // String.
        objectBuffer[0] = String(chars)
    }

    private fun loadStructure(): SdkDependencyHolder {
        val instance: Any? = DependencyContainer.getOrNull(SdkDependency::class)
        if (instance != null) {
            return SdkDependencyHolder(instance as SdkDependency)
        }
        // The message starts with the dependency's qualified name, and decodeString supplies the
        // rest through objectBuffer[0].
        val name = SdkDependency::class.qualifiedName
        val objectBuffer = arrayOfNulls<Any>(1)
        decodeString("", true, IntArray(0), objectBuffer)
        throw CaptureException(name + (objectBuffer[0] as String).intern())
    }

    override fun invoke(): SdkDependencyHolder {
        // invokeTick is written only in init, so counter is 78 + 125 = 203 on every call and
        // invokeTock becomes 75.
        val counter = invokeTick + 125
        invokeTock = counter % 128
        // The lookup happens on every call, so a dependency registered after an earlier failure is
        // found on the next call.
        val structure = loadStructure()
        if (counter % 2 == 0) {
            // Not reached: the counter stays odd after initialization.
            94 / 0
        }
        return structure
    }

    // Rebuilds a short name from the encoded bytes.
    private fun decodeMethodName(lengthSeed: Int, valueSeed: Int, indexSeed: Int): String {
        // A name starts with the byte 67 - valueSeed, and each further byte adds the next table
        // step, read from index indexSeed * 2 + 4 onward.
        val table = encodedBytes
        var index = indexSeed * 2 + 4
        var value = 67 - valueSeed
        // lengthSeed must be 0 or negative, giving lengths 1, 5, 9 and so on. Every call here
        // passes 0, so the loop writes one byte and returns before it reads the table, and the
        // three names differ only through valueSeed.
        val length = 1 - lengthSeed * 4
        val out = ByteArray(length)
        var position = 0
        // A null table only moves the start value and index; any name longer than one byte still
        // reads the table.
        if (table == null) {
            value = length + index
            index++
        }
        while (true) {
            val next = position + 1
            out[position] = value.toByte()
            if (next == length) {
                return String(out, Charsets.ISO_8859_1)
            }
            val step = table!![index]
            index++
            position = next
            value += step
        }
    }
}
