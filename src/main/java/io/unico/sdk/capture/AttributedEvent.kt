/*
 * Wraps an event name and an attribute map as a value object whose equality, hashing and text form
 * are built from both. Every public method first updates callCounter and lastCounter in the
 * companion, which all instances share without synchronization, so concurrent calls interleave
 * their updates. toString builds its text from pieces made by decode, which maps key characters,
 * subtracts a shift returned by a reflectively invoked method and reads its input back to front.
 * Reflected methods are looked up only when ReflectionCache.methodCache has no entry for their
 * key, and are then stored there for later calls.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

internal class AttributedEvent (
    private val name: String,
    attributes: Map<String, Any>,
) : BaseEvent(name) {
    /**
     * The map is held by reference, so later changes to the caller's map, if it is mutable, show
     * up in equals, hashCode and toString.
     */
    private val attributes = attributes

    // Every member advances the shared call counters; some counter parities make the call fail.
    override fun eventName(): String {
        val counter = callCounter + 87
        lastCounter = counter % 128
        // Worked example: with callCounter 0, counter is 87, lastCounter becomes 87 and
        // callCounter becomes (87 + 37) % 128 = 124.
        callCounter = (lastCounter + 37) % 128
        return name
    }

    fun getAttributes(): Map<String, Any> {
        var current = callCounter
        val check = current + 39
        lastCounter = check % 128
        // The map is returned only when callCounter + 39 is odd, that is when callCounter is even;
        // with callCounter 124 the check is 163, so it returns.
        if (check % 2 != 0) {
            current += 53
            lastCounter = current % 128
            return attributes
        }
        throw NullPointerException()
    }

    override fun equals(other: Any?): Boolean {
        val step = (callCounter + 45) % 128
        lastCounter = step
        // Identity is tested first, so an object compared with itself returns true before any name
        // or map work.
        if (this === other) {
            return true
        }
        if (other !is AttributedEvent) {
            callCounter = (step + 75) % 128
            return false
        }
        // Both sides are read through eventName, which advances callCounter on each call, so the
        // counter state after equals depends on how far the comparison got.
        if (eventName() != other.eventName()) {
            val check = callCounter + 13
            lastCounter = check % 128
            if (check % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return false
        }
        var result = true
        if (attributes != other.attributes) {
            var current = callCounter
            val check = current + 45
            lastCounter = check % 128
            result = check % 2 == 0
            current += 85
            lastCounter = current % 128
            if (current % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }
        return result
    }

    override fun hashCode(): Int {
        val counter = callCounter + 71
        lastCounter = counter % 128
        // Combines the name hash h and the map hash a as 31 * h + a; Int overflow wraps silently,
        // so the result can be negative.
        val hash = eventName().hashCode() * 31 + attributes.hashCode()
        val check = callCounter + 67
        lastCounter = check % 128
        if (check % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return hash
    }

    override fun toString(): String {
        // decode gets null codes and chars, so only the byte branch can run, which holds while
        // useReverseCopy stays true; intern returns the pooled instance of the decoded text.
        val leading = decode(null, null, (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 127, "").intern()
        val nameText = eventName()
        val middle = decode(null, null, 128 - ViewConfiguration.getZoomControlsTimeout().sign, "").intern()
        // The map contributes its own toString form between the decoded pieces.
        val text = leading + nameText + middle + attributes + ""
        val counter = callCounter + 53
        lastCounter = counter % 128
        return text
    }

    /**
     * These fields are shared by every instance and carry state between calls to decode and
     * decodeName.
     */
    private companion object {
        private var lastCounter: Int = 1
        private var encodedBytes: ByteArray? = byteArrayOf()
        private var useReverseCopy: Boolean = true
        private var seedValue: Int = 1717532458
        private var mutationStep: Int = 1
        private var isForward: Boolean = true
        private var mutationIndex: Int = 0
        private var callCounter: Int = 0
        private var keyChars: CharArray? = charArrayOf()
        private var keySeed: Int = 146

        // Decodes an obfuscated string through the key table, using reflectively resolved helpers.
        private fun decode(codes: IntArray?, chars: String?, offset: Int, bytes: String?): String {
            // With mutationStep at its initial 1, entryCounter is 58, which is even, so decoding
            // proceeds.
            val entryCounter = mutationStep + 57
            mutationIndex = entryCounter % 128
            if (entryCounter % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            // ISO_8859_1 gives one byte per char, and Kotlin bytes are signed, so chars above 127
            // become negative values before offset is added.
            val byteCodes = bytes?.toByteArray(Charsets.ISO_8859_1)
            val charCodes = chars?.toCharArray()
            val state = DecodeState()
            var key = keyChars
            // When a key table exists, each of its chars is replaced by the Char that the
            // reflected method returns for that char's code, and the new array is used for all
            // lookups below.
            if (key != null) {
                val copyCounter = mutationStep + 29
                mutationIndex = copyCounter % 128
                val mapped = CharArray(key.size)
                for (keyIndex in key.indices) {
                    mapped[keyIndex] = try {
                        var method = ReflectionCache.methodCache[-813560874]
                        if (method == null) {
                            val type = ReflectionCache.resolveClass(
                                2233 - TextUtils.indexOf("", "", 0, 0),
                                28 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                            ) as Class<*>
                            method = type.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[-813560874] = method
                        }
                        (method as Method).invoke(null, key[keyIndex].code) as Char
                    } catch (throwable: Throwable) {
                        // Method.invoke wraps failures in InvocationTargetException, so the cause
                        // is rethrown to surface the underlying exception.
                        throw throwable.cause ?: throwable
                    }
                }
                key = mapped
            }
            val seed = seedValue
            // The shift comes from passing seedValue to a reflected method and is subtracted from
            // every looked-up key char.
            val shift = try {
                var method = ReflectionCache.methodCache[45616011]
                if (method == null) {
                    val type = ReflectionCache.resolveClass(
                        TextUtils.lastIndexOf("", '0', 0) + 1478,
                        33 - ExpandableListView.getPackedPositionForChild(0, 0).sign,
                        (63798 - SystemClock.uptimeMillis().sign).toChar(),
                    ) as Class<*>
                    method = type.getMethod(decodeName(0, 1, 0), Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache[45616011] = method
                }
                (method as Method).invoke(null, seed) as Int
            } catch (throwable: Throwable) {
                throw throwable.cause ?: throwable
            }
            // Output position i takes input element length - 1 - i, so for length 3 position 0
            // reads element 2 and the result comes out reversed.
            if (useReverseCopy) {
                state.length = byteCodes!!.size
                val plainChars = CharArray(state.length)
                state.index = 0
                // This loop never increments state.index itself; it ends only if the reflected
                // call that receives state advances it.
                while (state.index < state.length) {
                    val index = state.index
                    plainChars[index] = (key!![byteCodes[state.length - 1 - index] + offset].code - shift).toChar()
                    try {
                        var method = ReflectionCache.methodCache[1223217429]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.resolveClass(
                                2261 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                40 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                (-1 - MotionEvent.axisFromString("")).toChar(),
                            ) as Class<*>
                            method = type.getMethod(decodeName(0, 2, 0), Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[1223217429] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                }
                return String(plainChars)
            }
            // Unlike the other two branches, this one subtracts offset from int codes and advances
            // state.index directly.
            if (!isForward) {
                state.length = codes!!.size
                val plainChars = CharArray(state.length)
                state.index = 0
                while (state.index < state.length) {
                    val position = state.index
                    plainChars[position] = (key!![codes[state.length - 1 - position] - offset].code - shift).toChar()
                    state.index = position + 1
                }
                return String(plainChars)
            }
            // The char branch looks up each char code minus offset in the key; as in the byte
            // branch, the index is advanced only through the reflected call.
            state.length = charCodes!!.size
            val plainChars = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                val index = state.index
                plainChars[index] = (key!![charCodes[state.length - 1 - index].code - offset].code - shift).toChar()
                try {
                    var method = ReflectionCache.methodCache[1223217429]
                    if (method == null) {
                        val type = ReflectionCache.resolveClass(
                            2260 - TextUtils.indexOf("", '0'),
                            40 - ViewConfiguration.getZoomControlsTimeout().sign,
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                        ) as Class<*>
                        method = type.getMethod(decodeName(0, 2, 0), Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[1223217429] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (throwable: Throwable) {
                    throw throwable.cause ?: throwable
                }
            }
            return String(plainChars)
        }

        // Builds a short member name from the encoded byte table.
        private fun decodeName(count: Int, base: Byte, start: Short): String {
            // value starts at base * 2 + 114 and position at start * 2 + 4; each later byte adds
            // the table entry at position to the running value.
            var value = base * 2 + 114
            var position = start * 2 + 4
            val table = encodedBytes
            // A count of 0 gives a one-byte result, so the loop body never runs and the table is
            // not read; every call in decode passes count 0.
            val size = count * 4 + 1
            val result = ByteArray(size)
            val last = size - 1
            // With no table, position and value are shifted once before the first byte is written.
            if (table == null) {
                position++
                value += last
            }
            var index = 0
            result[index] = value.toByte()
            while (index != last) {
                index++
                value += table!![position]
                position++
                result[index] = value.toByte()
            }
            // ISO_8859_1 turns each byte into exactly one char, so the name has size chars.
            return String(result, Charsets.ISO_8859_1)
        }
    }
}
