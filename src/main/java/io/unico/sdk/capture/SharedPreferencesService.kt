/*
 * Stores string entries in SharedPreferences under their key, with later saves to a non-blank key
 * appended onto the stored text after a separator, and reads them back split into a list.
 * Separators and reflected member names come from a private char-pair decoder in the companion
 * object. The decoder depends on key fields that the companion's init block assigns before the
 * decoded property is built. The decoder calls static methods through reflection and caches them
 * in ReflectionCache.methods for later calls.
 */
package io.unico.sdk.capture

import android.content.SharedPreferences
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class SharedPreferencesService(private val prefs: SharedPreferences) : KeyValueStorage {
    /**
     * Only String values are written; any other value type returns false and leaves the
     * preferences untouched. The result comes from commit(), which writes synchronously and
     * reports whether the write succeeded.
     */
    override fun save(entry: StorageEntry): Boolean {
        val editor = prefs.edit()
        return when (val value = entry.getValue()) {
            is String -> {
                // A missing key reads as the default "", so it takes the same first-write branch
                // as a blank stored value.
                val currentValue = prefs.getString(entry.getKey(), "")
                if (currentValue.isNullOrBlank()) {
                    editor.putString(entry.getKey(), value)
                } else {
                    // Append the new value to the stored ones, joined by the decoded separator
                    editor.putString(
                        entry.getKey(),
                        currentValue + decode("", 3 - TextUtils.indexOf("", "", 0, 0)).intern() + value
                    )
                }
                editor.commit()
            }
            else -> false
        }
    }

    /**
     * Unlike save, removal uses apply(), so it is asynchronous and reports no success or failure.
     */
    override fun clear(s: String) {
        prefs.edit().remove(s).apply()
    }

    /**
     * Returns null rather than an empty list when the key is missing or blank; otherwise every
     * part produced by splitValues becomes one element.
     */
    override fun load(s: String): List<Any>? {
        val value: String? = prefs.getString(s, "")
        return if (value.isNullOrBlank()) null else splitValues(value).toList()
    }

    companion object {
        /**
         * The unsigned literal is reinterpreted as a signed Long; decode XORs it with the mix keys
         * and keeps only the low 16 bits through toInt().toChar().
         */
        private val CHAR_MASK = 0xfbafd38dcfab8954uL.toLong()

        private var stringData: ByteArray? = null

        private var stringSeed: Int = 0

        private var firstCharRoundKey: Char = '\u0000'

        private var firstCharMixKey: Char = '\u0000'

        private var secondCharMixKey: Char = '\u0000'

        private var secondCharRoundKey: Char = '\u0000'

        init {
            initStringTable()
            initKeys()
        }

        @JvmField
        var decodedString: String = decode(
            "",
            CdmaCellLocation.convertQuartSecToDecDegrees(0).let { degrees ->
                if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
            } + 1
        ).intern()

        private fun initStringTable() {
            stringData = byteArrayOf()
            stringSeed = 103
        }

        private fun initKeys() {
            firstCharRoundKey = '\u7cbe'
            firstCharMixKey = '\uda60'
            secondCharMixKey = '\udd3f'
            secondCharRoundKey = '\ua8f4'
        }

        private fun splitValues(s: String): List<String> {
            // The requested decode length depends on the process id shifted right by 22, so it
            // varies with the running process.
            val separator = decode("", (Process.myPid() shr 22) + 1).intern()
            return s.split(separator)
        }

        /**
         * Decodes an obfuscated string in pairs of chars with a 16-round Feistel cipher
         * whose round function and position step are looked up by reflection.
         */
        private fun decode(s: String, length: Int): String {
            // Input is consumed two chars at a time and pair[1] is read from source[position + 1],
            // so an odd-length input throws ArrayIndexOutOfBoundsException on its last char.
            val source = s.toCharArray()
            val state = DecodeState()
            val result = CharArray(source.size)
            state.position = 0
            val pair = CharArray(2)
            while (state.position < source.size) {
                var position = state.position
                pair[0] = source[position]
                position++
                pair[1] = source[position]
                // The round constant starts at 58224 and drops by 40503 after each of the 16
                // rounds.
                var sum = 58224
                for (round in 0 until 16) {
                    val second = pair[1]
                    val first = pair[0]
                    val mixedFirst = (first.code + sum) xor
                        ((first.code shl 4) + (secondCharMixKey.code.toLong() xor CHAR_MASK).toInt().toChar().code)
                    val shiftedFirst = first.code ushr 5
                    val updatedSecond = try {
                        val args = arrayOf<Any?>(second.code, mixedFirst, shiftedFirst, secondCharRoundKey.code)
                        // Both halves look up the same cache key, so whichever branch misses first
                        // stores the method and every later round reuses it.
                        var method: Any? = ReflectionCache.methods[-307286167]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                3260 - KeyEvent.getModifierMetaStateMask().toByte(),
                                60 - View.MeasureSpec.getMode(0),
                                (59899 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod("", intType, intType, intType, intType)
                            ReflectionCache.methods[-307286167] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps failures of the invoked method in
                        // InvocationTargetException; rethrowing its cause surfaces the method's
                        // own exception.
                        throw e.cause ?: e
                    }
                    pair[1] = updatedSecond
                    val current = pair[0]
                    val mixedSecond = (updatedSecond.code + sum) xor
                        ((updatedSecond.code shl 4) + (firstCharMixKey.code.toLong() xor CHAR_MASK).toInt().toChar().code)
                    val shiftedSecond = updatedSecond.code ushr 5
                    val updatedFirst = try {
                        val args = arrayOf<Any?>(current.code, mixedSecond, shiftedSecond, firstCharRoundKey.code)
                        var method: Any? = ReflectionCache.methods[-307286167]
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val owner = ReflectionCache.loadClass(
                                (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 3260,
                                (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 59,
                                ((KeyEvent.getMaxKeyCode() shr 16) + 59899).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod("", intType, intType, intType, intType)
                            ReflectionCache.methods[-307286167] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The second half was already replaced with updatedSecond, so this half is
                    // mixed from the new value, not the one the round started with.
                    pair[0] = updatedFirst
                    sum -= 40503
                }
                val target = state.position
                result[target] = pair[0]
                result[target + 1] = pair[1]
                try {
                    // The reflected method receives the state object for both parameters; the loop
                    // never changes state.position itself, so it only ends if this call moves the
                    // position forward.
                    val args = arrayOf<Any?>(state, state)
                    var method: Any? = ReflectionCache.methods[-1228853181]
                    if (method == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 767,
                            59 - KeyEvent.getDeadChar(0, 0),
                            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).toChar()
                        ) as Class<*>
                        val low: Byte = -1
                        val high = (low + 1).toByte()
                        method = owner.getMethod(
                            stringAt(low.toShort(), high.toShort(), high.toInt()),
                            Any::class.java,
                            Any::class.java
                        )
                        // The cached method is found by the name stringAt builds from the byte
                        // table, with two Object parameters.
                        ReflectionCache.methods[-1228853181] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length decoded chars are kept; a length larger than the input size
            // throws instead of padding.
            return String(result, 0, length)
        }

        // Builds a short string from the byte table; each byte becomes one char with a zero high byte
        private fun stringAt(s: Short, s1: Short, i: Int): String {
            // An argument i yields 2 * i + 1 chars; for i = 1 that is three chars, so the table is
            // read twice before returning.
            val length = i * 2 + 1
            val table = stringData
            var index = s + 4
            var value = 98 - s1 * 4
            val out = ByteArray(length)
            val last = length - 1
            var pos = 0
            // Only a missing table changes the starting value; that branch still reaches table!!
            // on the second char and throws unless a single char is requested.
            if (table == null) {
                value = -value + last
            }
            while (true) {
                index++
                out[pos] = value.toByte()
                if (pos == last) {
                    // Masking with 0xff makes each byte a char from 0 to 255 instead of
                    // sign-extending negative bytes.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                pos++
                value = -table!![index] + value
            }
        }
    }
}
