/*
 * Fetches a Boolean flag from a FlagRepository through FlagQueries.Defaults.fetchFlag and wraps it
 * in a UseCaseResult, as ResultUseCase's execute. execute casts its argument to Boolean? and
 * passes it to loadFlag. If fetching throws an Exception, loadFlag builds a message prefix with
 * decryptString and throws a new Exception. decryptString threads a CipherState through four
 * helpers resolved by reflection, reading their results to pick table and key positions and to
 * rewrite both copies. The companion init fills keyBytes and seed before the helpers' names are
 * built.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class FetchFlagUseCase(private val repository: FlagRepository) : ResultUseCase {

    /**
     * Only Exception is caught, so Errors thrown by the repository pass through unchanged.
     */
    private fun loadFlag(checkDetect: Boolean?): UseCaseResult = try {
        val flag = FlagQueries.Defaults.fetchFlag(repository, null, 1, null) as Boolean?

        UseCaseResult(flag)
    } catch (e: Exception) {
        val result = arrayOfNulls<Any>(1)
        decryptString(
            "",
            "",
            "\u0000\u0000\u0000\u0000",
            ExpandableListView.getPackedPositionGroup(0L) + 601159351,
            (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
            result
        )
        // The original exception is carried only as text in the new message. It is not attached as
        // the cause.
        throw Exception((result[0] as String).intern() + e)
    }

    override fun execute(androidx: Any?): Any? =
        loadFlag(checkDetect = androidx as Boolean?)

    companion object {
        // XOR_MASK is XORed with keyLong, keyInt and keyChar to give the three masks applied to
        // every output character.
        private const val XOR_MASK = -0x5bd676ffe12e407cL

        private var keyBytes: ByteArray? = null
        private var seed = 0

        init {
            initKeys()
        }

        private val keyChar = '\u11ea'
        private val keyInt = 517062532
        private val keyLong = -6617607543834165372L

        private fun initKeys() {
            keyBytes = ByteArray(0)
            seed = 35
        }

        // Decodes an obfuscated string; the per-character steps run through reflectively resolved helpers.
        private fun decryptString(key: String, data: String, table: String, offset: Int, xorChar: Char, result: Array<Any?>) {
            // The key and table are copied before they are changed, so the caller's strings stay
            // untouched while the copies are rewritten on each pass.
            val tableChars = table.toCharArray()
            val dataChars = data.toCharArray()
            val keyChars = key.toCharArray()
            val state = CipherState()
            val keyCopy = CharArray(keyChars.size)
            val tableCopy = CharArray(tableChars.size)
            java.lang.System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.size)
            java.lang.System.arraycopy(tableChars, 0, tableCopy, 0, tableChars.size)
            // Only the first key character is XORed with xorChar. offset is cut to its low 16 bits
            // by toChar before it is added to the table's third character.
            keyCopy[0] = (keyCopy[0].code xor xorChar.code).toChar()
            tableCopy[2] = (tableCopy[2].code + offset.toChar().code).toChar()
            val output = CharArray(dataChars.size)
            state.index = 0

            // Unlike the loop in BodyEnvelope, this one advances state.index itself at the end of
            // each pass.
            while (state.index < dataChars.size) {
                // Each helper receives the shared state, and its Int result picks a table position
                // here and a key position below.
                val tableIndex = try {
                    var method = ReflectionCache.methods[1265898568]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val timeout = ViewConfiguration.getZoomControlsTimeout()
                        val type = ReflectionCache.loadClass(
                            Color.alpha(0) + 2838,
                            27 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            (12530 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 1, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        ReflectionCache.methods[1265898568] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val keyIndex = try {
                    var method = ReflectionCache.methods[744575383]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = ReflectionCache.loadClass(
                            2749 - TextUtils.getOffsetBefore("", 0),
                            29 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            (MotionEvent.axisFromString("") + 1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 2, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        ReflectionCache.methods[744575383] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // Reads the key cyclically through positions 0 to 3, so the key copy must hold at
                // least four characters.
                val keyValue = keyCopy[state.index % 4].code * 32718
                val tableChar = tableCopy[tableIndex]
                try {
                    var method = ReflectionCache.methods[199378119]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            479 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            53 - TextUtils.indexOf("", "", 0, 0),
                            (((Process.getThreadPriority(0) + 20) shr 6) + 23105).toChar()
                        ) as Class<*>
                        // The name length comes from keyBytes' size cut to a byte. length minus 4
                        // becomes decodeBytes' count argument, and the name has that count times 4
                        // plus 1 bytes.
                        val length = keyBytes!!.size.toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, length.toInt(), (length - 4).toByte().toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[199378119] = method
                    }
                    (method as Method).invoke(null, state, keyValue, tableChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                val mixedKey = keyCopy[keyIndex].code * 32718
                val mixedTable = tableCopy[tableIndex]
                val replacement = try {
                    var method = ReflectionCache.methods[-2076049582]
                    if (method == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = ReflectionCache.loadClass(
                            1925 - (Process.myPid() shr 22),
                            42 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                            (22068 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[-2076049582] = method
                    }
                    (method as Method).invoke(null, mixedKey, mixedTable.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // Writing back into both copies at keyIndex lets later characters depend on
                // earlier ones, so the order of passes matters.
                tableCopy[keyIndex] = replacement
                keyCopy[keyIndex] = state.current
                val updatedKey = keyCopy[keyIndex]
                val index = state.index
                // The output is the data character XORed with the updated key character and three
                // constant masks. Because XOR undoes itself, applying the same masks twice
                // restores the input.
                val mixed = (updatedKey.code xor dataChars[index].code).toLong() xor (keyLong xor XOR_MASK)
                output[index] = ((keyInt.toLong() xor XOR_MASK).toInt().toLong()
                    xor mixed
                    xor (keyChar.code.toLong() xor XOR_MASK).toInt().toChar().code.toLong())
                    .toInt().toChar()
                state.index = index + 1
            }
            result[0] = String(output)
        }

        // Builds a method name from the key bytes.
        private fun decodeBytes(i: Int, offset: Int, androidx: Int, atualidade: Array<Any?>) {
            // As in BodyEnvelope, a zero count makes a one-byte name. Calls with offset 0, 1 and 2
            // give byte values 121, 120 and 119, so each helper gets a different name.
            var value = 121 - offset
            val size = androidx * 4 + 1
            var position = i * 3 + 4
            val bytes = keyBytes
            val output = ByteArray(size)
            var index = -1
            val last = size - 1
            // With no keyBytes, the start position is subtracted from the first byte and the
            // position moves on by one.
            if (bytes == null) {
                var next = position
                next++
                index = -1
                value = -position + value
                position = next
            }
            while (true) {
                index++
                output[index] = value.toByte()
                if (index == last) {
                    atualidade[0] = java.lang.String(output, 0).toString()
                    return
                }
                // Every later byte subtracts the next keyBytes entry from the running value.
                val current = bytes!![position]
                position++
                value = -current + value
            }
        }
    }
}
