package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign
import com.google.gson.annotations.SerializedName

/**
 * Holds the key body, serialized under the name "keyBody".
 */
class KeyBody(@field:SerializedName("keyBody") private val keyBody: String) {
    companion object {
        private var nameBytes: ByteArray? = null
        private var keyOffset: Int = 0

        // Counters that drive the branch conditions below.
        private var rotateIndexB = 0
        /**
         * Every update of these counters takes the value mod 128, so it stays in 0..127, and the
         * branches test only whether a sum is even or odd.
         */
        private var rotateIndexA = 1
        private var stateIndex = 0
        private var stateCounter = 1

        private var encodedChars: CharArray = charArrayOf()
        /**
         * Passed unchanged as the third argument to the mix method for every character.
         */
        private var charKey: Long = -4256543971204908421L

        /**
         * Runs when the companion object is first initialized, so nameBytes is non-null before
         * decodeChars dereferences it with !!.
         */
        init {
            initTables()
        }

        private fun initTables() {
            nameBytes = byteArrayOf()
            keyOffset = 233
        }

        /**
         * Decodes [length] characters of [encodedChars] starting at [offset] through reflectively
         * resolved methods and stores the resulting string in [out].
         */
        private fun decodeChars(seed: Char, length: Int, offset: Int, out: Array<Any?>) {
            // state.index is the cursor for both passes below, and the reflected advance method
            // receives this same object.
            val state = DecodeState()
            val values = LongArray(length)
            state.index = 0
            rotateIndexB = (rotateIndexA + 109) % 128
            // First pass. Only the reflected advance call can change state.index here, so the loop
            // ends only if that call moves the index forward.
            while (state.index < length) {
                val index = state.index
                val encoded = encodedChars[offset + index]
                val decoded: Long
                try {
                    val methodCache = ReflectionCache.methodCache
                    var toLongMethod = methodCache[-227177655]
                    if (toLongMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            945 - SystemClock.uptimeMillis().sign,
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 59,
                            (TextUtils.getOffsetAfter("", 0) + 48347).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // nameBytes is empty, so this seed is 0, the same seed the mix method
                        // lookup uses below.
                        deobfuscator(0, 0, nameBytes!!.size.toByte().toInt(), name)
                        toLongMethod = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache[-227177655] = toLongMethod
                    }
                    // A static call (null receiver) that takes the character code as an Int and
                    // returns a Long.
                    val charValue = (toLongMethod as Method).invoke(null, encoded.code) as Long

                    var mixMethod = methodCache[1361024280]
                    if (mixMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            3129 - SystemClock.elapsedRealtimeNanos().sign,
                            Gravity.getAbsoluteGravity(0, 0) + 28,
                            ExpandableListView.getPackedPositionForGroup(0).sign.toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        deobfuscator(0, 0, 0, name)
                        mixMethod = owner.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[1361024280] = mixMethod
                    }
                    // The mix call combines the converted character, its position, charKey and the
                    // seed code, and the result is stored at the same index.
                    decoded = (mixMethod as Method).invoke(
                        null, charValue, index.toLong(), charKey, seed.code
                    ) as Long
                    values[index] = decoded

                    var advanceMethod = methodCache[1381282073]
                    if (advanceMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            KeyEvent.keyCodeFromString("") + 2535,
                            ViewConfiguration.getZoomControlsTimeout().sign + 26,
                            (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        deobfuscator(0, 0, 3, name)
                        // The method takes two Object parameters, and each call passes the same
                        // state object as both arguments.
                        advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[1381282073] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    // Reflective calls wrap a thrown exception in InvocationTargetException.
                    // Rethrowing the cause surfaces the original exception, and e itself is
                    // rethrown when there is no cause.
                    throw e.cause ?: e
                }
                rotateIndexA = (rotateIndexB + 33) % 128
            }

            // Second pass: toInt().toChar() keeps the low 16 bits of each Long, so 0x10041 becomes
            // the char 0x0041.
            val chars = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    out[0] = String(chars)
                    return
                }
                // The parity of rotateIndexA + 11 picks the branch. For example, rotateIndexA = 34
                // gives 45, which is odd, so the state is advanced and then an ArithmeticException
                // is thrown. An even sum only advances the state.
                val step = rotateIndexA + 11
                rotateIndexB = step % 128
                chars[index] = values[index].toInt().toChar()
                if (step % 2 != 0) {
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var advanceMethod = methodCache[1381282073]
                        // This uses the same cache key as the first pass, so it is resolved here
                        // only if that key is not yet cached.
                        if (advanceMethod == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val owner = ReflectionCache.loadClass(
                                View.resolveSizeAndState(0, 0, 0) + 2535,
                                28 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1),
                                Color.green(0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            deobfuscator(0, 0, 3, name)
                            advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache[1381282073] = advanceMethod
                        }
                        (advanceMethod as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw ArithmeticException("/ by zero")
                } else {
                    try {
                        val methodCache = ReflectionCache.methodCache
                        var advanceMethod = methodCache[1381282073]
                        if (advanceMethod == null) {
                            val owner = ReflectionCache.loadClass(
                                2536 - ViewConfiguration.getZoomControlsTimeout().sign,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 27,
                                View.resolveSize(0, 0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            deobfuscator(0, 0, 3, name)
                            advanceMethod = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache[1381282073] = advanceMethod
                        }
                        (advanceMethod as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                rotateIndexB = (rotateIndexA + 21) % 128
            }
        }

        /**
         * Builds a method name from [nameBytes] and stores it in [out].
         */
        private fun deobfuscator(count: Short, start: Int, seed: Int, out: Array<Any?>) {
            // With count 0 and start 0, length is 1 and position is 3, so the loop writes one byte
            // from value and returns before it reads the table. A negative count gives a longer
            // name, for example count -1 gives length 3.
            var position = 3 - start * 2
            val length = 1 - count * 2
            var value = seed + 97
            val table = nameBytes
            val bytes = ByteArray(length)
            var written = 0
            if (table == null) {
                // When there is no table, the first byte comes from length + position instead of
                // the seed.
                value = length + position
            }
            while (true) {
                val next = written + 1
                bytes[written] = value.toByte()
                if (next == length) {
                    // ISO_8859_1 maps each byte to one char with the same low 8 bits.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += table!![position]
                written = next
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        // Each call updates stateIndex from stateCounter before any comparison.
        val step = stateCounter + 85
        var index = step % 128
        stateIndex = index
        // The same reference returns true without changing stateCounter.
        if (this !== other) {
            if (other is KeyBody) {
                if (keyBody != other.keyBody) {
                    return false
                }
                val next = stateCounter + 97
                stateIndex = next % 128
                // Example: stateCounter 1 gives next = 98, which is even, so a KeyBody with a
                // matching string returns true.
                if (next % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return true
            }
            // For an argument that is not a KeyBody, the result depends on parity. stateCounter 1
            // gives index 86, then 109, which is odd, so the call returns false and stateCounter
            // becomes 109.
            index += 23
            stateCounter = index % 128
            return index % 2 == 0
        }
        return true
    }

    override fun hashCode(): Int {
        // Example with stateCounter 1: step is 110 (even) and next is 92 (even), so the call
        // returns keyBody.hashCode(). An odd sum at either check throws NullPointerException
        // instead.
        val step = stateCounter + 109
        stateIndex = step % 128
        if (step % 2 == 0) {
            val hash = keyBody.hashCode()
            val next = stateCounter + 91
            stateIndex = next % 128
            if (next % 2 == 0) {
                return hash
            }
            throw NullPointerException()
        }
        keyBody.hashCode()
        throw NullPointerException()
    }

    override fun toString(): String {
        // The seed, length and offset come from platform calls on empty or zero arguments plus
        // constants, and MeasureSpec.getSize(0) makes the offset 0.
        val seed = (KeyEvent.keyCodeFromString("") + 3950).toChar()
        val length = TextUtils.indexOf("", '0') + 29
        val offset = View.MeasureSpec.getSize(0)
        val out = arrayOfNulls<Any>(1)
        decodeChars(seed, length, offset, out)
        // intern returns the pooled instance of the decoded label. The result is that label, then
        // keyBody, then ")".
        val text = (out[0] as String).intern() + keyBody + ")"
        // Example: stateIndex 0 gives 49, which is odd, so the call returns the text and sets
        // stateCounter to 49. An even sum throws NullPointerException instead.
        val step = stateIndex + 49
        stateCounter = step % 128
        if (step % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }
}
