/*
 * Supplies the EnvironmentVerifier for EnvironmentValidator's lazy holder: invoke delegates to
 * resolve, which returns the instance found in ServiceRegistry or throws a CaptureException naming
 * the verifier type. That exception message gets its suffix from decodeString. decodeString
 * obtains its length and first character from static helper methods found by reflection and cached
 * in ReflectionCache.methods, then builds the remaining characters from the encoded tables.
 * decodeMethodName produces those helpers' names from the name table. Object-level counters,
 * advanced modulo 128, choose branches by parity, so the path taken depends on how many calls came
 * before.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import kotlin.jvm.internal.Reflection
import java.lang.reflect.Method

/**
 * Looks up the registered [EnvironmentVerifier]; the error message for a missing
 * registration is stored encoded and decoded on demand.
 */
internal object EnvironmentVerifierProvider : () -> EnvironmentVerifier {

    /**
     * Increment table for decodeMethodName: after the first byte, each byte of a name is the
     * previous one plus the next table entry.
     */
    private var methodNameBytes: ByteArray? = null
    private var methodNameSeed = 0
    /**
     * offsetKey, lengthKey and charKey are passed raw to the reflective helpers, but in direct
     * index arithmetic they are XORed with the 64-bit constant and truncated to Int, so only its
     * low 32 bits matter.
     */
    private var offsetKey = 0
    private var lengthKey = 0
    /**
     * encodedBytes and encodedShorts are the two character sources; fromBytes in decodeString
     * picks which one the loop reads.
     */
    private var encodedBytes: ByteArray? = null
    private var charKey = 0
    private var encodedShorts: ShortArray? = null
    /**
     * decodeSeed and decodeMix are shared by every decodeString call; each step adds a constant,
     * keeps the value modulo 128 and branches on its parity.
     */
    private var decodeSeed = 0
    private var decodeMix = 0
    /**
     * invokeSeed and invokeMix play the same role for invoke and resolve.
     */
    private var invokeSeed = 0
    private var invokeMix = 0

    /**
     * The tables and keys are set here before any decoding can run, because both decode functions
     * read them.
     */
    init {
        initNameTable()
        decodeSeed = 0
        decodeMix = 1
        invokeSeed = 0
        invokeMix = 1
        initKeys()
        // invokeMix becomes 117 while invokeSeed stays 0, and invoke starts from invokeSeed, so
        // the first invoke sees 0.
        val step = invokeSeed + 117
        invokeMix = step % 128
        val parity = step % 2
    }

    // Decodes an encoded string through reflectively resolved helpers into out[0].
    private fun decodeString(seed: Int, offset: Int, key: Int, mask: Byte, shift: Short, out: Array<Any?>) {
        // The state object carries index, count, previous and current between this function and
        // the reflective helper.
        val state = DecodeState()
        val builder = StringBuilder()
        val currentLengthKey = lengthKey
        // The length comes from a two-int helper applied to (seed, raw lengthKey).
        var length = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = currentLengthKey
            args[0] = seed
            val methods = ReflectionCache.methods
            var method = methods[-1088808784]
            // The method is looked up and stored only when no entry exists under this key, so
            // later calls reuse the cached Method.
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    1151 - KeyEvent.keyCodeFromString(""),
                    62 - Color.argb(0, 0, 0, 0),
                    ((Process.myTid() shr 22) + 15669).toChar()
                ) as Class<*>
                val first = (-1).toByte()
                val second = (first + 1).toByte()
                val name = arrayOfNulls<Any>(1)
                // With count 0, decodeMethodName yields a one-byte name whose byte is base + 105;
                // base is 0 here.
                decodeMethodName(first.toShort(), second.toShort(), second, name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                methods[-1088808784] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // The cause is rethrown so that callers see the helper's own exception rather than the
            // reflection wrapper.
            throw e.cause ?: e
        }
        // A result of -1 means the length is recomputed from the tables below, and the start index
        // later gains 1.
        val negative = length == -1
        if (negative) {
            val step = decodeMix + 121
            decodeSeed = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            var bytes = encodedBytes
            if (bytes != null) {
                val size = bytes.size
                val decoded = ByteArray(size)
                // Every byte passes through a single-int helper, and its Byte result fills the
                // same position of a new array.
                var i = 0
                while (i < size) {
                    val round = decodeSeed + 81
                    decodeMix = round % 128
                    if (round % 2 == 0) {
                        val value = bytes[i]
                        val result = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val methods = ReflectionCache.methods
                            var method = methods[-420608873]
                            if (method == null) {
                                val classId = (ViewConfiguration.getWindowTouchSlop() shr 8) + 2838
                                val classSize = ExpandableListView.getPackedPositionType(0L) + 27
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val owner = ReflectionCache.loadClass(
                                    classId,
                                    classSize,
                                    (12529 - fraction.compareTo(0.0f)).toChar()
                                ) as Class<*>
                                val first = (-1).toByte()
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                // Here base is 5, so the one-byte name's byte is 110.
                                decodeMethodName(first.toShort(), second.toShort(), (second + 5).toByte(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methods[-420608873] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = result
                        i--
                        continue
                    }
                    val value = bytes[i]
                    val result = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val methods = ReflectionCache.methods
                        var method = methods[-420608873]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                KeyEvent.getDeadChar(0, 0) + 2838,
                                27 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                (KeyEvent.normalizeMetaState(0) + 12529).toChar()
                            ) as Class<*>
                            val first = (-1).toByte()
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(first.toShort(), second.toShort(), (second + 5).toByte(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[-420608873] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i] = result
                    i++
                }
                bytes = decoded
            }
            // The length is re-read from encodedBytes at an index that the two-int helper computes
            // from (offset, raw offsetKey).
            if (bytes != null) {
                val source = encodedBytes
                val currentOffsetKey = offsetKey
                val index = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = currentOffsetKey
                    args[0] = offset
                    val methods = ReflectionCache.methods
                    var method = methods[-1088808784]
                    if (method == null) {
                        val classId = 1151 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        val classSize = (Process.myTid() shr 22) + 62
                        val elapsed = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            classSize,
                            (elapsed.compareTo(0L) + 15668).toChar()
                        ) as Class<*>
                        val first = (-1).toByte()
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(first.toShort(), second.toShort(), second, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[-1088808784] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The stored byte plus the unmasked lengthKey is truncated to a byte, so the new
                // length lies in -128..127, and a non-positive value appends nothing.
                length = ((source!![index].toLong() xor 0x24b86a7566065f57L).toInt().toByte() +
                        (lengthKey.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
            } else {
                // Without a byte table, the shorts table is read at offset plus the unmasked
                // offsetKey and truncated to Short.
                length = ((encodedShorts!![offset + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()].toLong()
                        xor 0x24b86a7566065f57L).toInt().toShort() +
                        (lengthKey.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
            }
        }
        // Decoding happens only for a positive length; otherwise out[0] receives the empty
        // builder.
        if (length > 0) {
            val step = decodeMix + 123
            decodeSeed = step % 128
            val parity = step % 2
            // The loop reads the table backwards from this index. For example, offset 10, length
            // 3, an unmasked offsetKey of 0 and no -1 sentinel give 11, so entries 11 and then 10
            // supply characters 2 and 3.
            state.index = offset + length - 2 +
                    (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt() +
                    (if (negative) 1 else 0)
            val currentCharKey = charKey
            // The helper gets state, key, raw charKey and the builder. Its result is cast to
            // StringBuilder and state.current is appended, so it must set state.current and return
            // a StringBuilder.
            val target = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = currentCharKey
                args[1] = key
                args[0] = state
                val methods = ReflectionCache.methods
                var method = methods[-773666553]
                if (method == null) {
                    val classId = ExpandableListView.getPackedPositionChild(0L) + 2918
                    val classSize = 77 - AndroidCharacter.getMirror('0').code
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = ReflectionCache.loadClass(
                        classId,
                        classSize,
                        (degrees.compareTo(0.0) + 31083).toChar()
                    ) as Class<*>
                    val first = (-1).toByte()
                    val nameLength = methodNameBytes!!.size.toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(first.toShort(), (first + 1).toByte().toShort(), nameLength, name)
                    method = owner.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    methods[-773666553] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (target as StringBuilder).append(state.current)
            // Each later character is an offset from the previous one, so the first character
            // seeds the chain.
            state.previous = state.current
            var bytes = encodedBytes
            if (bytes != null) {
                val size = bytes.size
                val decoded = ByteArray(size)
                for (i in 0 until size) {
                    val round = decodeMix + 37
                    decodeSeed = round % 128
                    if (round % 2 != 0) {
                        decoded[i] = (bytes[i].toLong() + 2645981833535577943L).toInt().toByte()
                    } else {
                        decoded[i] = (bytes[i].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                    }
                }
                bytes = decoded
            }
            val fromBytes: Boolean
            // If encodedBytes is null, fromBytes is false and characters come from encodedShorts;
            // otherwise the counter's parity decides.
            if (bytes != null) {
                val round = decodeSeed + 107
                decodeMix = round % 128
                fromBytes = round % 2 != 0
            } else {
                val round = decodeMix + 13
                decodeSeed = round % 128
                val roundParity = round % 2
                fromBytes = false
            }
            // Count starts at 1 because the first character is already appended, so exactly length
            // - 1 more are read.
            state.count = 1
            while (state.count < length) {
                val round = decodeMix + 3
                decodeSeed = round % 128
                val roundParity = round % 2
                if (fromBytes) {
                    val value = (encodedBytes!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                    // Next char = previous code + ((entry + shift, truncated) xor mask); for
                    // example, previous 'a' (97) with a truncated value xor mask of 1 gives 'b'.
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val value = (encodedShorts!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                    // Same rule for the short table, except the sum is truncated to Short instead
                    // of Byte.
                    state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        // The result is returned through out[0] rather than as a return value.
        out[0] = builder.toString()
    }

    /**
     * The keys and byte table are assigned here, during init, before any decodeString call.
     */
    private fun initKeys() {
        charKey = 1631432646
        lengthKey = 1711693614
        offsetKey = -1758528243
        encodedBytes = byteArrayOf()
    }

    fun resolve(): EnvironmentVerifier {
        // A registered instance is returned directly; a missing one falls through to the
        // exception.
        val found = ServiceRegistry.find(EnvironmentVerifier::class)
        if (found != null) {
            // Starting from invokeSeed 0, step is 59, which is odd, so the verifier is returned
            // and invokeMix ends at 29.
            var seed = invokeSeed
            val step = seed + 59
            invokeMix = step % 128
            if (step % 2 != 0) {
                val verifier = found as EnvironmentVerifier
                seed += 29
                invokeMix = seed % 128
                val parity = seed % 2
                return verifier
            }
            throw NullPointerException()
        }
        // The type's qualified name starts the message; decodeString supplies the rest.
        val name = EnvironmentVerifier::class.qualifiedName
        val message = arrayOfNulls<Any>(1)
        // Every argument is a fixed base adjusted by a platform call result, and mask and shift
        // are narrowed to Byte and Short.
        decodeString(
            -122 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            248995324 + ViewConfiguration.getScrollFriction().compareTo(0.0f),
            -121368688 - SystemClock.uptimeMillis().compareTo(0L),
            (-97 - Color.red(0)).toByte(),
            (MotionEvent.axisFromString("") - 57).toShort(),
            message
        )
        // The decoded text is interned before it is joined to the name.
        throw CaptureException(name + (message[0] as String).intern())
    }

    /**
     * Traced from the starting counters: step 39 is odd, so resolve runs and leaves invokeMix at
     * 29; next = 29 + 83 = 112 sets invokeSeed to 112, which is even, and the verifier is
     * returned.
     */
    override fun invoke(): EnvironmentVerifier {
        val step = invokeSeed + 39
        invokeMix = step % 128
        val verifier: EnvironmentVerifier
        if (step % 2 != 0) {
            verifier = resolve()
        } else {
            verifier = resolve()
            val crash = 60 / 0
        }
        val next = invokeMix + 83
        invokeSeed = next % 128
        if (next % 2 != 0) {
            val crash = 20 / 0
            return verifier
        }
        return verifier
    }

    // Builds a reflective method name from the name table into out[0].
    private fun decodeMethodName(start: Short, count: Short, base: Byte, out: Array<Any?>) {
        // The result size is 1 - count * 3, so count must be zero or negative: 0 gives one byte,
        // -1 gives four, and any positive count makes the array size negative.
        val table = methodNameBytes
        val size = 1 - count * 3
        // The first byte is base + 105; when the table is null, last is added as well.
        var value = base + 105
        var position = start + 4
        val result = ByteArray(size)
        val last = size - 1
        var index: Int
        if (table == null) {
            index = 0
            value = last + value
        } else {
            index = 0
        }
        while (true) {
            // With start -1, the first table entry read is at index 5, because position is start +
            // 4 and is incremented before use.
            position++
            result[index] = value.toByte()
            if (index == last) {
                // The hibyte constructor with 0 maps each byte to the char of its unsigned value.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            index++
            value += table!![position]
        }
    }

    /**
     * methodNameSeed is set here alongside the table that decodeMethodName walks.
     */
    private fun initNameTable() {
        methodNameBytes = byteArrayOf()
        methodNameSeed = 199
    }
}
