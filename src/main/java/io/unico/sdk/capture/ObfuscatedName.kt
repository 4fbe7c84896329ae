/*
 * Holds a value and a suffix with value-based equality, and builds its text form at run time.
 * toString joins a prefix, the value, a separator, the suffix and ")". The prefix and separator
 * come from two decode calls, whose arguments are worked out from framework calls. decode looks up
 * helper methods by reflection and stores them in ReflectionCache.methodCache under fixed integer
 * keys, getting their names from decodeName. All instances share the companion's counters and key
 * tables, which the companion's init sets up before the first decode.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * equals and hashCode both use value and suffix, so two instances with the same pair are equal and
 * hash alike.
 */
class ObfuscatedName(
    private val value: String,
    private val suffix: String
) {

    fun value(): String {
        val counter = stateCounter
        // Both writes go to the shared companion counter and the second one overwrites the first,
        // so only (stateCounter + 85) % 128 remains. For example, stateCounter 0 leaves
        // stateCounterNext at 85.
        stateCounterNext = (counter + 121) % 128
        val result = value
        val next = counter + 85
        stateCounterNext = next % 128
        if (next % 2 != 0) {
            return result
        }
        try {
            val quotient = 63 / 0
            return result
        } catch (e: Throwable) {
            throw e
        }
    }

    /**
     * Returns suffix unchanged, and only the second counter write lasts. For example, stateCounter
     * 10 leaves stateCounterNext at 31.
     */
    fun suffix(): String {
        val counter = stateCounter
        stateCounterNext = (counter + 77) % 128
        val result = suffix
        stateCounterNext = (counter + 21) % 128
        return result
    }

    /**
     * An identical reference returns true and any other type returns false. Otherwise both value
     * and suffix must match. The counter writes never change the answer.
     */
    override fun equals(other: Any?): Boolean {
        var counter = stateCounter
        stateCounterNext = (counter + 101) % 128
        if (this === other) {
            counter += 67
            stateCounterNext = counter % 128
            return true
        }
        if (other !is ObfuscatedName) {
            counter += 83
            stateCounterNext = counter % 128
            return false
        }
        if (value != other.value) return false
        return suffix == other.suffix
    }

    override fun hashCode(): Int {
        // Unlike the other members, hashCode writes stateCounter itself. For example,
        // stateCounterNext 1 gives stateCounter 28 and then stateCounterNext 67.
        stateCounter = (stateCounterNext + 27) % 128
        var result = value.hashCode()
        // Combines the two hashes with the usual 31 multiplier, which stays consistent with
        // equals.
        result = 31 * result + suffix.hashCode()
        stateCounterNext = (stateCounter + 39) % 128
        return result
    }

    override fun toString(): String {
        val resolveSizeAndState = View.resolveSizeAndState(0, 0, 0)
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // Only the sign of the friction (1, 0 or -1) changes the base, so this argument stays
        // within one of it.
        val second = -706506890 + (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
        val maxVolume = AudioTrack.getMaxVolume()
        val third = 145683613 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        // The sign of the packed position plus one gives a key byte of 0, 1 or 2.
        val xorKey = ((if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1).toByte()
        // Only the high 16 bits of the maximum fling velocity feed the shift, less 19, narrowed to
        // a Short.
        val shift = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) - 19).toShort()
        // decode puts its result into the single slot of this array instead of returning it.
        val prefixOut = arrayOfNulls<Any>(1)
        decode(resolveSizeAndState, second, third, xorKey, shift, prefixOut)
        // Interning makes equal decoded prefixes share one String instance.
        val prefix = (prefixOut[0] as java.lang.String).intern()
        val value = this.value
        val elapsedCpuTime = Process.getElapsedCpuTime()
        // A positive CPU time gives -2, zero gives -1 and a negative one gives 0.
        val separatorSeed = -1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
        val length = PointF.length(0.0f, 0.0f)
        val separatorStart = -706506880 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
        val separatorChar = 145683576 - TextUtils.indexOf("", "", 0)
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // The sign minus one: a positive realtime gives a key of 0, zero gives -1, negative gives
        // -2.
        val separatorKey = ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 1).toByte()
        // Color.argb with all components at zero packs to 0, so the shift is -49.
        val separatorShift = (-49 - Color.argb(0, 0, 0, 0)).toShort()
        val separatorOut = arrayOfNulls<Any>(1)
        decode(separatorSeed, separatorStart, separatorChar, separatorKey, separatorShift, separatorOut)
        // The separator goes between the value and the suffix, and the closing parenthesis is
        // appended as a literal.
        val result = prefix + value + (separatorOut[0] as java.lang.String).intern() + suffix + ")"
        stateCounterNext = (stateCounter + 63) % 128
        return result
    }

    private companion object {
        /**
         * The table of running-sum steps read by decodeName. Its size also sets the starting byte
         * of one name in decode.
         */
        private var byteKeys: ByteArray? = null

        private var keyOffset = 0

        /**
         * Used by decode as the key table only when encryptedBytes is null.
         */
        private var shortKeys: ShortArray? = null

        /**
         * Step counters that decode moves forward modulo 128. The parity of cursor + 115 picks the
         * branch in the byte loop.
         */
        private var cursor = 0

        private var cursorNext = 0

        /**
         * Shared by every instance. The accessors, equals, hashCode and toString move these
         * forward modulo 128.
         */
        private var stateCounter = 0

        private var stateCounterNext = 0

        /**
         * Passed to the reflected helpers. offsetKey and indexKey are also XORed with the 64-bit
         * mask before they are used as offsets.
         */
        private var charKey = 0

        private var offsetKey = 0

        private var indexKey = 0

        /**
         * decode prefers this table over shortKeys whenever it is non-null.
         */
        private var encryptedBytes: ByteArray? = null

        /**
         * Runs once when the companion is first used, so byteKeys is set before decode or
         * decodeName read it.
         */
        init {
            initNameBytes()
            cursor = 0
            cursorNext = 1
            stateCounter = 0
            stateCounterNext = 1
            charKey = -1856547613
            offsetKey = 1711693661
            indexKey = 1276784606
            encryptedBytes = byteArrayOf()
        }

        // Rebuilds an encoded string, partly through helpers resolved by reflection.
        private fun decode(seed: Int, start: Int, charSeed: Int, xorKey: Byte, shift: Short, out: Array<Any?>) {
            // state carries the position, index, previous character and current character across
            // the reflected helper and the loop below. builder collects the output.
            val state = DecodeState()
            val builder = StringBuilder()
            // The length comes from a reflected static (int, int) method called with seed and
            // offsetKey. A result of -1 makes the code below read the length from the key tables
            // instead.
            var length: Int = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = offsetKey
                args[0] = seed
                val cache = ReflectionCache.methodCache
                // Methods are cached under fixed keys, so loading the class and decoding the name
                // happen only on the first miss.
                var method = cache[-1088808784]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        ImageFormat.getBitsPerPixel(0) + 1152,
                        TextUtils.getTrimmedLength("") + 62,
                        ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 15669).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(first.toShort(), second, second, nameOut)
                    method = type.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[-1088808784] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in InvocationTargetException, so
                // rethrowing the cause brings the helper's own exception to the surface.
                throw e.cause ?: e
            }
            val hasLength = if (length == -1) 0 else 1
            val flag: Int
            // flag is 1 only when the first helper returned -1. Only then is the length read from
            // a table, and the start position moves one further.
            if (hasLength != 1) {
                val step = cursorNext + 47
                cursor = step % 128
                flag = 1
            } else {
                flag = 0
            }
            if (flag != 0) {
                val step = cursorNext + 53
                var next = step % 128
                cursor = next
                var bytes = encryptedBytes
                // Each byte goes through a reflected static int-to-byte method into a new array.
                // The two branches look up the same cached method.
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    next += 95
                    cursorNext = next % 128
                    var index = 0
                    while (index < size) {
                        val turn = cursor + 115
                        cursorNext = turn % 128
                        if (turn % 2 == 0) {
                            val raw = bytes[index]
                            val value = try {
                                val args = arrayOf<Any?>(raw.toInt())
                                val cache = ReflectionCache.methodCache
                                var method = cache[-420608873]
                                if (method == null) {
                                    val type = ReflectionCache.loadClass(
                                        Color.alpha(0) + 2838,
                                        26 - TextUtils.lastIndexOf("", '0', 0, 0),
                                        ((Process.myPid() shr 22) + 12529).toChar()
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = (first + 5).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(first.toShort(), second, (second - 5).toByte(), nameOut)
                                    method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    cache[-420608873] = method
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[index] = value
                            index %= 0
                        } else {
                            val raw = bytes[index]
                            val value = try {
                                val args = arrayOf<Any?>(raw.toInt())
                                val cache = ReflectionCache.methodCache
                                var method = cache[-420608873]
                                if (method == null) {
                                    val base = TextUtils.getOffsetBefore("", 0) + 2838
                                    val minVolume = AudioTrack.getMinVolume()
                                    val type = ReflectionCache.loadClass(
                                        base,
                                        27 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                        (12529 - (Process.myPid() shr 22)).toChar()
                                    ) as Class<*>
                                    val first: Byte = 0
                                    val second = (first + 5).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(first.toShort(), second, (second - 5).toByte(), nameOut)
                                    method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    cache[-420608873] = method
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[index] = value
                            index++
                        }
                    }
                    // Only the local reference changes. The later reads still use encryptedBytes
                    // itself.
                    bytes = decoded
                }
                // With a byte table, the length is one entry at the position that the (int, int)
                // helper returns for start and indexKey. The entry is unmasked, added to the
                // unmasked offsetKey and narrowed to a byte. Without a byte table, the short entry
                // at start plus the unmasked indexKey is used.
                if (bytes != null) {
                    val lookupStep = cursor + 15
                    cursorNext = lookupStep % 128
                    val source = encryptedBytes
                    val key = indexKey
                    val position = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = key
                        args[0] = start
                        val cache = ReflectionCache.methodCache
                        var method = cache[-1088808784]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                View.MeasureSpec.getMode(0) + 1151,
                                62 - Color.green(0),
                                (15669 - TextUtils.getOffsetAfter("", 0)).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(first.toShort(), second, second, nameOut)
                            method = type.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[-1088808784] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    length = ((source!![position].toLong() xor 0x24b86a7566065f57L).toInt().toByte() +
                            (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
                } else {
                    length = ((shortKeys!![start + (indexKey.toLong() xor 0x24b86a7566065f57L).toInt()].toLong() xor
                            0x24b86a7566065f57L).toInt().toShort() +
                            (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips decoding, which leaves out[0] as an empty string.
            if (length > 0) {
                // Reading starts at the far end of the span: start + length - 2 plus the unmasked
                // indexKey, and one further when flag is set.
                state.position = start + length - 2 + (indexKey.toLong() xor 0x24b86a7566065f57L).toInt() +
                        (if (flag != 0) 1 else 0)
                // A reflected four-argument helper takes state, charSeed, charKey and builder and
                // sets state.current. Its result is cast to StringBuilder and receives that first
                // character.
                val result = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = charKey
                    args[1] = charSeed
                    args[0] = state
                    val cache = ReflectionCache.methodCache
                    var method = cache[-773666553]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            2916 - ExpandableListView.getPackedPositionChild(0L),
                            29 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            (TextUtils.indexOf("", "", 0) + 31083).toChar()
                        ) as Class<*>
                        // This method's name depends on the size of byteKeys as set by
                        // initNameBytes.
                        val size = byteKeys!!.size.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0.toShort(), size, (size - 4).toByte(), nameOut)
                        method = type.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[-773666553] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                // This unmasked copy only decides useBytes. The loop reads encryptedBytes directly
                // and unmasks each entry itself.
                var bytes = encryptedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (i in 0 until size) {
                        decoded[i] = (bytes[i].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                    }
                    bytes = decoded
                }
                val useBytes = if (bytes != null) 1 else 0
                state.index = 1
                // Each further character is the previous code plus the narrowed (key + shift) XOR
                // xorKey, so the characters form a running sum. For example, a previous 97 with a
                // step of 1 gives 98.
                while (state.index < length) {
                    if (useBytes != 0) {
                        // The position is decremented after each read, so successive characters
                        // come from lower table indices.
                        val key = (encryptedBytes!![state.position--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                        state.current = (state.previous.code + ((key + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val key = (shortKeys!![state.position--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                        state.current = (state.previous.code + ((key + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.index++
                }
            }
            out[0] = builder.toString()
        }

        // Builds a method name from the running sums of the name bytes.
        private fun decodeName(count: Short, base: Byte, offset: Byte, out: Array<Any?>) {
            // The first character code is base + 105, and the output holds count * 3 + 1 bytes.
            // Every call in decode passes count 0, so it writes one byte and returns before
            // reading byteKeys.
            var value = base + 105
            // index starts at 4 - 3 * offset and picks the next byteKeys entry to add.
            var index = 4 - offset * 3
            val source = byteKeys
            val size = count * 3 + 1
            val chars = ByteArray(size)
            val last = size - 1
            var position: Int
            if (source == null) {
                // With no table, the starting value is replaced by last + index.
                value = last + index
                index++
                position = 0
            } else {
                position = 0
            }
            while (true) {
                chars[position] = value.toByte()
                if (position == last) {
                    // The String(bytes, hibyte) constructor widens each byte to a char whose high
                    // byte is 0.
                    out[0] = java.lang.String(chars, 0).toString()
                    return
                }
                position++
                val next = source!![index]
                index++
                value = next + value
            }
        }

        /**
         * Called only from init. It sets the name table and keyOffset before any name is decoded.
         */
        private fun initNameBytes() {
            byteKeys = byteArrayOf()
            keyOffset = 139
        }
    }
}
