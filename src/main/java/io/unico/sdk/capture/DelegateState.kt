/*
 * Wraps a delegate object with an enabled flag and gives the pair value-style equality, hashing
 * and text. Every public method also moves the companion's stateA/stateB counters, which stay in
 * 0..127 and are shared by all instances; their parity picks the branch a call takes. hashCode
 * calls the delegate's hashCode through a cached reflective Method. toString builds its fixed text
 * pieces at run time with decodeString, which runs reflectively loaded helpers whose method names
 * decodeBytes produces.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Two instances are equal when their delegates are equal by equals and their flags match.
 */
class DelegateState(private val delegate: Any, private val enabled: Boolean) {

    // The stateA/stateB counters only decide which of the branches below runs.
    fun getDelegate(): Any {
        // With the starting stateB of 1, step is 96 and stateA becomes 96; next grows to 105, so
        // stateB becomes 105 and, because 105 is odd, the delegate is returned.
        val step = stateB + 95
        var next = step % 128
        stateA = next
        if (step % 2 == 0) {
            val delegate = this.delegate
            next += 9
            stateB = next % 128
            if (next % 2 != 0) {
                return delegate
            }
            val quotient = 97 / 0
            return delegate
        }
        throw NullPointerException()
    }

    fun isEnabled(): Boolean {
        // The counters do not change the result here; with stateA at 0, stateB becomes 93 and
        // stateA becomes (93 + 73) % 128 = 38.
        val step = stateA + 93
        val next = step % 128
        stateB = next
        val enabled = this.enabled
        stateA = (next + 73) % 128
        return enabled
    }

    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            // A non-DelegateState argument returns false without touching the counters.
            if (other !is DelegateState) return false
            // Kotlin's != calls the delegate's equals, so two different delegate objects can still
            // match.
            if (delegate != other.delegate) {
                stateB = (stateA + 49) % 128
                return false
            }
            if (enabled != other.enabled) {
                stateB = (stateA + 71) % 128
                return false
            }
            stateA = (stateB + 47) % 128
            return true
        }
        val step = stateA + 97
        stateB = step % 128
        return step % 2 != 0
    }

    override fun hashCode(): Int {
        // The delegate's hashCode is looked up and called reflectively.
        val delegateHash = try {
            // The Method is resolved once under its fixed cache key and reused by every later
            // call.
            val methodCache = HiddenClassResolver.methodCache
            var method = methodCache.get(1692370056)
            if (method == null) {
                method = (HiddenClassResolver.loadClass(
                    ((android.os.Process.myPid() shr 22) + 26210).toChar(),
                    31 - KeyEvent.getDeadChar(0, 0),
                    (ViewConfiguration.getTouchSlop() shr 8) + 329
                ) as Class<*>).getMethod("hashCode")
                methodCache.put(1692370056, method)
            }
            (method as Method).invoke(delegate) as Int
        } catch (e: Throwable) {
            // Rethrowing the cause lets an exception thrown inside the delegate's hashCode surface
            // as itself rather than wrapped by reflection.
            throw e.cause ?: e
        }
        // For example, a delegate hash of 10 gives 310, and the result is 311 when flag stays 1; a
        // disabled wrapper always adds 0.
        val result = delegateHash * 31
        var flag = if (enabled) 1 else 0
        if (flag != 0) {
            val step = stateA + 49
            stateB = step % 128
            flag = if (step % 2 == 0) 0 else 1
        }
        val hash = result + flag
        val next = stateA + 121
        stateB = next % 128
        if (next % 2 == 0) {
            val quotient = 25 / 0
            return hash
        }
        return hash
    }

    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
            View.resolveSize(0, 0) + 27,
            ExpandableListView.getPackedPositionGroup(0L),
            prefixOut
        )
        // Interning makes repeated calls share one String instance for each decoded piece.
        val prefix = (prefixOut[0] as String).intern()
        val delegateText = delegate.toString()
        val separatorOut = arrayOfNulls<Any>(1)
        decodeString(
            ((ViewConfiguration.getScrollBarSize() shr 8) + 26769).toChar(),
            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 18,
            SystemClock.elapsedRealtime().compareTo(0L) + 26,
            separatorOut
        )
        // The text is the prefix, the delegate's own toString, the separator, then true or false
        // and a closing parenthesis.
        val text = prefix + delegateText + (separatorOut[0] as String).intern() + enabled + ")"
        val step = stateB + 69
        stateA = step % 128
        if (step % 2 == 0) {
            return text
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * encodedTable is read by decodeBytes, and chars by decodeString at offset plus position.
         */
        private var encodedTable = byteArrayOf()
        private var encodedKey = 54
        /**
         * callIndex and nextCallIndex are counters that decodeString updates during both of its
         * passes.
         */
        private var callIndex = 0
        private var nextCallIndex = 1
        private var stateA = 0
        private var stateB = 1
        private var chars = charArrayOf()
        /**
         * seed goes to the mixing helper with each character, together with that character's
         * position and the key.
         */
        private var seed = 9031438635851897844

        // Decodes length chars of chars, starting at offset, into out[0].
        private fun decodeString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            // Neither loop advances cursor.position itself, so the helper called with the cursor
            // twice must move it forward, or the loop does not end.
            val cursor = DecodeCursor()
            val decoded = LongArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val position = cursor.position
                val encoded = chars[offset + position]
                // The first helper turns each character code into a long, and the second mixes
                // that long with the position, seed and key.
                val methodCache = HiddenClassLoader.methodCache
                val scrambled = try {
                    // decodeBytes supplies the method name only on the first lookup; after that
                    // the cached Method is used.
                    var method = methodCache.get(-227177655)
                    if (method == null) {
                        val type = HiddenClassLoader.loadClass(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 944,
                            59 - (android.os.Process.myTid() shr 22),
                            (48348 - SystemClock.elapsedRealtime().compareTo(0L)).toChar()
                        ) as Class<*>
                        val tableSize = encodedTable.size.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes((-1).toShort(), tableSize, (tableSize - 4).toByte().toInt(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(-227177655, method)
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixed = try {
                    var method = methodCache.get(1361024280)
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = HiddenClassLoader.loadClass(
                            3128 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 28,
                            View.MeasureSpec.getSize(0).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes((-1).toShort(), 0.toByte(), 0, nameOut)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(nameOut[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                        methodCache.put(1361024280, method)
                    }
                    (method as Method).invoke(null, scrambled, position.toLong(), seed, key.code) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decoded[position] = mixed
                try {
                    // The same cache key 1381282073 appears in three places, so the first one to
                    // run fills the cache and the other two reuse that Method.
                    var method = methodCache.get(1381282073)
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = HiddenClassLoader.loadClass(
                            2535 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            SystemClock.elapsedRealtime().compareTo(0L) + 26,
                            (Color.rgb(0, 0, 0) + 16777216).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes((-1).toShort(), 3.toByte(), 0, nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // callIndex is derived from nextCallIndex, which the second pass sets, so each
                // call's counters depend on earlier calls.
                callIndex = (nextCallIndex + 115) % 128
            }
            // The second pass keeps only the low 16 bits of each long; for example, 65L becomes
            // the char with code 65.
            val result = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                val position = cursor.position
                val step = callIndex + 107
                nextCallIndex = step % 128
                if (step % 2 == 0) {
                    result[position] = decoded[position].toInt().toChar()
                    try {
                        val methodCache = HiddenClassLoader.methodCache
                        var method = methodCache.get(1381282073)
                        if (method == null) {
                            val type = HiddenClassLoader.loadClass(
                                KeyEvent.getModifierMetaStateMask().toByte() + 2536,
                                27 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                (TextUtils.lastIndexOf("", '0') + 1).toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes((-1).toShort(), 3.toByte(), 0, nameOut)
                            method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            methodCache.put(1381282073, method)
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                result[position] = decoded[position].toInt().toChar()
                try {
                    val methodCache = HiddenClassLoader.methodCache
                    var method = methodCache.get(1381282073)
                    if (method == null) {
                        val type = HiddenClassLoader.loadClass(
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 2535,
                            TextUtils.lastIndexOf("", '0', 0) + 28,
                            Gravity.getAbsoluteGravity(0, 0).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes((-1).toShort(), 3.toByte(), 0, nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The caller reads the finished string from out[0] and casts it to String.
            out[0] = String(result)
        }

        private fun decodeBytes(indexBase: Short, valueBase: Byte, count: Int, out: Array<Any?>) {
            // count n gives 3n + 1 bytes; count 0 gives one byte and returns before any table
            // entry is read.
            val size = count * 3 + 1
            var value = valueBase + 97
            val table = encodedTable
            // index starts at indexBase + 4 and is incremented before each table read, so the
            // first entry read is at indexBase + 5.
            var index = indexBase + 4
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            if (table == null) {
                value = index + value
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // Each following byte is the running sum of the start value and the table entries
                // read so far, truncated to a byte when stored.
                value += table[index]
            }
        }
    }
}
