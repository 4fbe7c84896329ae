/*
 * Models a capture result as either a Success holding a value or a Failure holding a
 * FailureReason. Each subclass builds its toString prefix at runtime in a private companion decode
 * routine. That routine resolves static helper methods through ReflectionRegistry.loadClass, using
 * a method name assembled by decodeName. It caches each helper in ReflectionRegistry.methodCache
 * under a fixed integer key and invokes it. Every accessor and overridden method also rewrites the
 * companion's callCounter and callParity fields, modulo 128. These fields are shared by all
 * instances of that subclass.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * The private constructor is reachable only from inside this class, so Success and Failure are the
 * only kinds of Outcome.
 */
abstract class Outcome<T> private constructor() {

    /**
     * Holds the value of a successful capture; equality and hashing depend on that value alone.
     */
    class Success<T>(private val value: T) : Outcome<T>() {
        override fun toString(): String {
            // These three tokens steer decode: the first goes to the length helper, the second
            // selects the table offset, and the third is passed to the per-string helper.
            val lengthToken = (ViewConfiguration.getKeyRepeatDelay() shr 16) - 108
            val offsetToken = 235788874 - (ViewConfiguration.getTouchSlop() shr 8)
            val keyToken = -1829890168 - (ViewConfiguration.getEdgeSlop() shr 16)
            val mask = Color.argb(0, 0, 0, 0).toByte()
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            // Maps the sign of complexToFraction onto -1, 0 or 1 and narrows it to a Short, which
            // decode adds to every raw table entry.
            val shift = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toShort()
            // decode reports its text through this one-slot array instead of a return value.
            val out = arrayOfNulls<Any>(1)
            decode(lengthToken, offsetToken, keyToken, mask, shift, out)

            // The interned prefix is joined with the value's string form; a null value is appended
            // as the text null.
            val text = (out[0] as String).intern() + value + ""
            // Advances the shared counter pair, and the parity of the sum decides the exit path.
            val step = callCounter + 95
            callParity = step % 128
            if (step % 2 != 0) {
                return text
            }
            // Even parity ends in a division by zero.
            throw ArithmeticException("/ by zero")
        }

        /**
         * Checks identity first, then matches any Success whose value is equal by ==. Two Success
         * objects both holding null therefore compare equal, and the type argument is not
         * compared.
         */
        override fun equals(other: Any?): Boolean {
            val step = callParity + 55
            var counter = step % 128
            callCounter = counter
            if (this === other) {
                counter += 67
                callParity = counter % 128
                return true
            }
            if (other is Success<*>) {
                if (value == other.value) {
                    return true
                }
                val next = callParity + 89
                callCounter = next % 128
            }
            return false
        }

        /**
         * Uses the value's hash, or 0 for null, so objects that equals treats as the same also
         * hash the same.
         */
        override fun hashCode(): Int {
            val current = value
            var result = 0
            if (current != null) {
                result = current.hashCode()
            } else {
                val step = callCounter + 115
                callParity = step % 128
            }
            val step = callCounter + 39
            callParity = step % 128
            return result
        }

        /**
         * Returns the stored value. Both counter updates start from the same callParity snapshot,
         * so the second write to callCounter replaces the first.
         */
        fun value(): T {
            val parity = callParity
            val first = parity + 23
            callCounter = first % 128
            val current = value
            val second = parity + 55
            callCounter = second % 128
            if (second % 2 == 0) {
                return current
            }
            throw NullPointerException()
        }

        /**
         * These fields are shared by every Success instance. The tables and keys never change,
         * while the counters are rewritten on each call.
         */
        private companion object {
            /**
             * Entries and keys below are XORed with this mask before use. Only the low bits
             * survive the later toInt, toByte or toShort narrowing.
             */
            private const val XOR_MASK = 0x24b86a7566065f57L
            private val decodeTable: ByteArray? = byteArrayOf()
            private val decodeSeed = 135
            private val charTable: ShortArray? = null
            private var decodeCounter = 0
            private var decodeParity = 1
            private var callCounter = 0
            private var callParity = 1
            private val cipherKey = 186103708
            private val lengthKey = 1711693613
            private val offsetKey = -1745585439
            private val byteTable: ByteArray? = byteArrayOf()

            // Rebuilds an obfuscated string with the help of reflectively resolved methods.
            private fun decode(lengthToken: Int, offsetToken: Int, keyToken: Int, mask: Byte, shift: Short, out: Array<Any?>) {
                // Asks a reflective two-int helper for the text length. A result of -1 switches to
                // table mode, where the length is read from byteTable or charTable instead.
                // Characters are then produced one by one into builder, and the finished text goes
                // to out[0].
                val state = DecodeState()
                val builder = StringBuilder()
                var length = try {
                    val args = arrayOf<Any?>(lengthToken, lengthKey)
                    val cache = ReflectionRegistry.methodCache
                    // Once loaded, the helper stays in the shared cache under this key. The offset
                    // lookup below uses the same key, so both calls reuse one Method.
                    var method = cache[-1088808784]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        // The class is found from three arguments computed from platform
                        // constants. The method is then looked up by the decoded name with two
                        // primitive int parameters.
                        val type = ReflectionRegistry.loadClass(
                            1150 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                            62 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (Color.alpha(0) + 15669).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 5, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-1088808784] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Unwraps reflection failures to their cause, so the exception thrown inside
                    // the helper surfaces rather than its InvocationTargetException wrapper.
                    throw e.cause ?: e
                }
                val fromTable = length == -1

                if (fromTable) {
                    var table = byteTable
                    if (table != null) {
                        // Each byte is mapped through a one-int helper into a fresh array, and
                        // byteTable itself stays as it was.
                        val decoded = ByteArray(table.size)
                        for (position in table.indices) {
                            val raw = table[position]
                            val decodedByte = try {
                                val args = arrayOf<Any?>(raw.toInt())
                                val cache = ReflectionRegistry.methodCache
                                var method = cache[-420608873]
                                if (method == null) {
                                    val type = ReflectionRegistry.loadClass(
                                        2838 - (ViewConfiguration.getTapTimeout() shr 16),
                                        27 - (Process.myTid() shr 22),
                                        (12529 - View.combineMeasuredStates(0, 0)).toChar()
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 0, name)
                                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    cache[-420608873] = method
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[position] = decodedByte
                        }
                        table = decoded
                    }
                    // The mapped copy only shows that a table exists. The length byte is read from
                    // the original byteTable, at the index that the offset helper returns.
                    if (table != null) {
                        val original = byteTable
                        val index = try {
                            val args = arrayOf<Any?>(offsetToken, offsetKey)
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[-1088808784]
                            if (method == null) {
                                val type = ReflectionRegistry.loadClass(
                                    ExpandableListView.getPackedPositionChild(0L) + 1152,
                                    62 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 15669).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 5, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[-1088808784] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The stored byte and lengthKey are each XORed with XOR_MASK, summed and
                        // narrowed to a signed byte. A sum that passes 127 wraps negative, and the
                        // loop below is then skipped.
                        length = ((original!![index].toLong() xor XOR_MASK).toInt().toByte() +
                                (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                    } else {
                        // This branch runs when byteTable is null and reads charTable instead; the
                        // !! throws NullPointerException when charTable is null as well.
                        length = ((charTable!![offsetToken + (offsetKey.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK).toInt().toShort() +
                                (lengthKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                    }
                }

                // A length of zero or less skips all decoding, so out[0] receives an empty string.
                if (length > 0) {
                    // start is where reading begins. The loop reads entries in descending order
                    // from it through state.index--.
                    val start = offsetToken + length - 2 + (offsetKey.toLong() xor XOR_MASK).toInt()
                    val adjustment: Int
                    if (fromTable) {
                        val step = decodeParity + 1
                        decodeCounter = step % 128
                        // In table mode an even step shifts the start by one entry; otherwise the
                        // start stays unchanged.
                        adjustment = if (step % 2 == 0) 1 else 0
                    } else {
                        adjustment = 0
                    }
                    state.index = start + adjustment
                    val key = cipherKey
                    val result = try {
                        // The helper receives state, keyToken, cipherKey and builder. Its result
                        // is cast back to StringBuilder before state.current is appended, so it
                        // must return a StringBuilder.
                        val args = arrayOf<Any?>(state, keyToken, key, builder)
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[-773666553]
                        if (method == null) {
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = ReflectionRegistry.loadClass(
                                2918 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                                Gravity.getAbsoluteGravity(0, 0) + 29,
                                (View.resolveSize(0, 0) + 31083).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, name)
                            method = type.getMethod(
                                name[0] as String,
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
                    // previous holds the last emitted char, because each later char is built as a
                    // delta from it.
                    state.previous = state.current

                    var table = byteTable
                    if (table != null) {
                        val decoded = ByteArray(table.size)
                        for (position in table.indices) {
                            val step = decodeParity + 9
                            decodeCounter = step % 128
                            // This XORed copy is only tested for null, while the loop reads
                            // byteTable directly.
                            decoded[position] = (table[position].toLong() xor XOR_MASK).toInt().toByte()
                        }
                        table = decoded
                    }
                    val hasTable = table != null

                    // count starts at 1 because the first char came from the helper.
                    state.count = 1
                    // For example, with previous 'A' (65), raw plus shift narrowing to 2 and mask
                    // 1, 2 xor 1 is 3, which gives 'D' (68).
                    while (state.count < length) {
                        val step = decodeCounter + 23
                        var counter = step % 128
                        decodeParity = counter
                        if (hasTable) {
                            // Narrowing to Byte before and after adding shift keeps the delta
                            // within -128..127 ahead of the XOR with mask.
                            val raw = (byteTable!![state.index--].toLong() xor XOR_MASK).toInt().toByte()
                            state.current = (state.previous.code + ((raw + shift).toByte().toInt() xor mask.toInt())).toChar()
                        } else {
                            // The char branch has the same logic with Short narrowing, so deltas
                            // span -32768..32767.
                            val raw = (charTable!![state.index--].toLong() xor XOR_MASK).toInt().toShort()
                            state.current = (state.previous.code + ((raw + shift).toShort().toInt() xor mask.toInt())).toChar()
                            counter += 111
                            decodeCounter = counter % 128
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        state.count++
                        val next = decodeCounter + 119
                        decodeParity = next % 128
                    }
                }

                val text = builder.toString()
                val step = decodeCounter + 27
                decodeParity = step % 128
                // An empty builder yields an empty string here.
                out[0] = text
            }

            // Builds a method name from the lookup table.
            private fun decodeName(step: Byte, count: Short, base: Int, out: Array<Any?>) {
                // Builds size = count*3+1 bytes. The first byte is 110 - base, and each following
                // byte subtracts decodeTable[position], starting at position 4 - step*2 and moving
                // up. With count 0 the name is that single first byte.
                val size = count * 3 + 1
                val table = decodeTable
                var position = 4 - step * 2
                val bytes = ByteArray(size)
                var current: Int
                var written = 0
                var delta: Int
                if (table == null) {
                    current = position
                    delta = size
                } else {
                    current = 110 - base
                    bytes[written++] = current.toByte()
                    // The delta is read only when more bytes remain, so a one-byte name never
                    // touches the table.
                    delta = if (written == size) 0 else table[position].toInt()
                }
                if (table == null || written != size) {
                    while (true) {
                        current -= delta
                        position++
                        bytes[written++] = current.toByte()
                        if (written == size) {
                            break
                        }
                        delta = table!![position].toInt()
                    }
                }
                // ISO_8859_1 turns each byte into the char with the same unsigned code 0–255, so
                // the name keeps one char per byte.
                out[0] = String(bytes, Charsets.ISO_8859_1)
            }
        }
    }

    /**
     * Holds the FailureReason of a failed capture. The secondary constructor wraps a
     * CaptureException's message into a new reason.
     */
    class Failure<T>(private val reason: FailureReason) : Outcome<T>() {
        constructor(exception: CaptureException) : this(FailureReason(exception.message))

        override fun toString(): String {
            val seed = ExpandableListView.getPackedPositionGroup(0L) + 1
            val out = arrayOfNulls<Any>(1)
            // An empty encoded string and a seed are passed in, and CharCipher.prepare builds the
            // chars from them.
            decode("", seed, out)
            // The interned prefix is joined with the reason's string form.
            val text = (out[0] as String).intern() + reason + ""
            val step = callCounter + 105
            callParity = step % 128
            if (step % 2 != 0) {
                return text
            }
            throw NullPointerException()
        }

        /**
         * Checks identity, then rejects non-Failure objects, then compares reasons with equals;
         * the type argument plays no part.
         */
        override fun equals(other: Any?): Boolean {
            var parity = callParity
            val step = parity + 65
            var counter = step % 128
            callCounter = counter
            if (step % 2 == 0) {
                if (this === other) {
                    counter += 93
                    callParity = counter % 128
                    return true
                }
            } else {
                // Odd parity ends in a division by zero.
                throw ArithmeticException("/ by zero")
            }
            if (other !is Failure<*>) {
                parity += 69
                callCounter = parity % 128
                return false
            }
            if (reason != other.reason) {
                return false
            }
            val next = callParity + 39
            callCounter = next % 128
            return true
        }

        /**
         * Hashes the reason alone, matching how equals compares Failure objects.
         */
        override fun hashCode(): Int {
            val step = callParity + 101
            callCounter = step % 128
            val result = reason.hashCode()
            val next = callCounter + 61
            callParity = next % 128
            if (next % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }

        /**
         * Returns the stored reason after advancing the shared counters.
         */
        fun reason(): FailureReason {
            val step = callParity + 119
            callCounter = step % 128
            if (step % 2 == 0) {
                return reason
            }
            throw NullPointerException()
        }

        /**
         * Shared by every Failure instance; the four counters are rewritten on each call.
         */
        private companion object {
            private val decodeTable: ByteArray? = byteArrayOf()
            private val decodeSeed = 120
            private var decodeCounter = 0
            private var decodeParity = 1
            private var callCounter = 0
            private var callParity = 1
            private val cipherKey = -4068999051285663591L

            // Rebuilds an obfuscated string with the help of reflectively resolved methods.
            private fun decode(encoded: String?, seed: Int, out: Array<Any?>) {
                // A null encoded string stays a null char array, and CharCipher.prepare receives
                // it either way.
                val chars: CharArray?
                if (encoded == null) {
                    chars = null
                } else {
                    chars = encoded.toCharArray()
                    val step = decodeParity + 23
                    decodeCounter = step % 128
                }
                val cipher = CharCipher()
                // The working array comes from prepare, with cipherKey XORed with a constant, the
                // chars and the seed. Its first four chars serve as a repeating key, and the
                // payload starts at index 4.
                val decoded = CharCipher.prepare(cipherKey xor 0x6816e5e238159b44L, chars, seed)
                cipher.position = 4
                val start = decodeCounter + 71
                decodeParity = start % 128
                // Only the second reflective helper, which receives the cipher, can move
                // cipher.position forward and end this loop, because the loop never advances it.
                while (true) {
                    val position = cipher.position
                    if (position >= decoded.size) {
                        break
                    }
                    val step = decodeCounter + 21
                    decodeParity = step % 128
                    val offset = position - 4
                    cipher.offset = offset
                    // The current char is XORed with one of the four key chars at position % 4.
                    // For example, position 6 pairs with decoded[2].
                    val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                    val offsetValue = offset.toLong()
                    val key = cipherKey
                    // A three-long helper turns the mixed char, its offset from 4 and cipherKey
                    // into the plain char, which then replaces the original in place.
                    val charValue = try {
                        val args = arrayOf<Any?>(mixed, offsetValue, key)
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[1615051288]
                        if (method == null) {
                            val classOffset = 479 - View.MeasureSpec.makeMeasureSpec(0, 0)
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = ReflectionRegistry.loadClass(
                                classOffset,
                                52 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1),
                                (23105 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(
                                name[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType
                            )
                            cache[1615051288] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[position] = charValue
                    try {
                        // The cipher is passed as both arguments, and the helper is cached under
                        // its own key.
                        val args = arrayOf<Any?>(cipher, cipher)
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[1760779253]
                        if (method == null) {
                            method = (ReflectionRegistry.loadClass(
                                Color.argb(0, 0, 0, 0) + 152,
                                43 - (Process.myTid() shr 22),
                                (59471 - TextUtils.indexOf("", "", 0)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[1760779253] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Drops the four key chars. A working array of exactly four chars yields an empty
                // string.
                val text = String(decoded, 4, decoded.size - 4)
                val end = decodeParity + 1
                decodeCounter = end % 128
                if (end % 2 == 0) {
                    out[0] = text
                    return
                }
                throw NullPointerException()
            }

            // Builds a method name from the lookup table.
            private fun decodeName(base: Short, count: Int, start: Short, out: Array<Any?>) {
                // Builds size = count*4+1 bytes. The first byte is 106 - base*4, and each
                // following byte adds the signed entry decodeTable[index], starting at start*3+4.
                // With count 0 only the first byte is written.
                val size = count * 4 + 1
                var current = 106 - base * 4
                var index = start * 3 + 4
                val table = decodeTable
                val bytes = ByteArray(size)
                val last = size - 1
                var written = 0
                // With no table the index and first byte are shifted by the starting index. A
                // one-byte name still returns before any table read.
                if (table == null) {
                    val skipped = index
                    index++
                    current += skipped
                }
                while (true) {
                    bytes[written] = current.toByte()
                    if (written == last) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    // The delta is a signed Byte, so table entries can move the code down as well
                    // as up.
                    val delta = table!![index]
                    written++
                    index++
                    current += delta
                }
            }
        }
    }
}
