package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class StringPair private constructor(
    @JvmField var first: String = "",
    @JvmField var second: String = "",
) {
    constructor() : this("", "")

    override fun equals(other: Any?): Boolean {
        var state = flowIndex
        val step = state + 103
        flowStep = step % 128
        if (step % 2 == 0) {
            throw ArithmeticException("/ by zero")
        } else if (this === other) {
            return true
        }
        if (other !is StringPair) {
            state += 93
            flowStep = state % 128
            return state % 2 == 0
        }
        if (first != other.first) {
            val check = flowIndex + 37
            flowStep = check % 128
            return check % 2 == 0
        }
        return second == other.second
    }

    override fun hashCode(): Int {
        val step = flowIndex + 85
        flowStep = step % 128
        val result = first.hashCode() * 31 + second.hashCode()
        val check = flowIndex + 97
        flowStep = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    override fun toString(): String {
        val prefix = decrypt(
            "",
            "",
            "\u0000\u0000\u0000\u0000",
            (ViewConfiguration.getPressedStateDuration() shr 16) - 1004983200,
            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 11606).toChar(),
        ).intern()
        val separator = decrypt(
            "",
            "",
            "\u0000\u0000\u0000\u0000",
            ViewConfiguration.getScrollBarFadeDuration() shr 16,
            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
        ).intern()
        val result = prefix + first + separator + second + ""
        val step = flowStep + 107
        flowIndex = step % 128
        return result
    }

    private companion object {
        private const val KEY_MASK = -0x5bd676ffe12e407cL

        private var nameBytes: ByteArray? = null
        private var nameSeed = 0

        init {
            initNameTable()
        }

        private var decryptCounterA = 0
        private var decryptCounterB = 1
        private var flowIndex = 0
        private var flowStep = 1
        private var keyChar = '\u0e5f'
        private var keyInt = 517062532
        private var keyLong = -6617607543834165372L

        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 186
        }

        // Decodes a string; the cipher steps live in helper classes that are
        // resolved reflectively and cached by a numeric key.
        private fun decrypt(state: String?, data: String?, table: String?, shift: Int, mask: Char): String {
            val step = decryptCounterB + 101
            decryptCounterA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            val tableChars = table?.toCharArray()
            val dataChars = if (data != null) {
                val check = decryptCounterA + 113
                decryptCounterB = check % 128
                if (check % 2 == 0) {
                    data.toCharArray()
                    throw NullPointerException()
                }
                data.toCharArray()
            } else {
                null
            }
            val stateChars = if (state != null) {
                val check = decryptCounterA + 77
                decryptCounterB = check % 128
                if (check % 2 == 0) {
                    state.toCharArray()
                    throw NullPointerException()
                }
                state.toCharArray()
            } else {
                null
            }
            val cipher = CipherState()
            val stateLength = stateChars!!.size
            val stateCopy = CharArray(stateLength)
            val tableLength = tableChars!!.size
            val tableCopy = CharArray(tableLength)
            System.arraycopy(stateChars, 0, stateCopy, 0, stateLength)
            System.arraycopy(tableChars, 0, tableCopy, 0, tableLength)
            stateCopy[0] = (stateCopy[0].code xor mask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + shift).toChar()
            val outLength = dataChars!!.size
            val out = CharArray(outLength)
            cipher.index = 0
            while (cipher.index < outLength) {
                try {
                    val cache = ReflectionCache.methodCache
                    var tableIndexMethod = cache[1265898568]
                    if (tableIndexMethod == null) {
                        val classId = TextUtils.indexOf("", '0', 0, 0) + 2839
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ReflectionCache.loadClass(
                            classId,
                            26 - packedPosition.compareTo(0L),
                            (View.MeasureSpec.getSize(0) + 12529).toChar(),
                        ) as Class<*>
                        tableIndexMethod = owner.getMethod(decodeName(3, 0, 0), Any::class.java)
                        cache[1265898568] = tableIndexMethod
                    }
                    val tableIndex = (tableIndexMethod as Method).invoke(null, cipher) as Int

                    var stateIndexMethod = cache[744575383]
                    if (stateIndexMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            Color.argb(0, 0, 0, 0) + 2749,
                            27 - TextUtils.indexOf("", '0', 0),
                            (48 - AndroidCharacter.getMirror('0').code).toChar(),
                        ) as Class<*>
                        val seed = (nameSeed and 7).toByte()
                        val lengthCode = (seed - 2).toByte()
                        stateIndexMethod = owner.getMethod(decodeName(seed, lengthCode, lengthCode.toInt()), Any::class.java)
                        cache[744575383] = stateIndexMethod
                    }
                    val stateIndex = (stateIndexMethod as Method).invoke(null, cipher) as Int

                    val mixed = stateCopy[cipher.index % 4].code * 32718
                    val tableChar = tableCopy[tableIndex]
                    var advanceMethod = cache[199378119]
                    if (advanceMethod == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 479,
                            Color.rgb(0, 0, 0) + 16777269,
                            (23105 - Color.red(0)).toChar(),
                        ) as Class<*>
                        advanceMethod = owner.getMethod(
                            decodeName(0, 0, 0),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[199378119] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, cipher, mixed, tableChar.code)

                    val mixedState = stateCopy[stateIndex].code * 32718
                    val nextTableChar = tableCopy[tableIndex]
                    var combineMethod = cache[-2076049582]
                    if (combineMethod == null) {
                        val length = PointF.length(0.0f, 0.0f)
                        val classId = 1925 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
                        val nameLength = Process.getGidForName("") + 43
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ReflectionCache.loadClass(
                            classId,
                            nameLength,
                            (22067 - packedPosition.compareTo(0L)).toChar(),
                        ) as Class<*>
                        val seed = nameBytes!!.size.toByte()
                        val lengthCode = (seed - 4).toByte()
                        combineMethod = owner.getMethod(
                            decodeName(seed, lengthCode, lengthCode.toInt()),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[-2076049582] = combineMethod
                    }
                    val combined = (combineMethod as Method).invoke(null, mixedState, nextTableChar.code) as Char

                    tableCopy[stateIndex] = combined
                    stateCopy[stateIndex] = cipher.value
                    val value = cipher.value
                    val position = cipher.index
                    out[position] = (
                        (value.code xor dataChars[position].code).toLong()
                            xor (keyLong xor KEY_MASK)
                            xor (keyInt.toLong() xor KEY_MASK).toInt().toLong()
                            xor (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
                        ).toInt().toChar()
                    cipher.index = position + 1
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(out)
        }

        // Rebuilds a reflective member name from the byte table.
        private fun decodeName(seed: Byte, lengthCode: Byte, offsetCode: Int): String {
            val source = nameBytes
            var current = seed + 117
            var position = 4 - offsetCode * 2
            val length = lengthCode * 3 + 1
            val decoded = ByteArray(length)
            val last = length - 1
            var index = 0
            if (source == null) {
                current = last + -position
                position++
            }
            decoded[index] = current.toByte()
            while (index != last) {
                current += -source!![position]
                position++
                index++
                decoded[index] = current.toByte()
            }
            return String(decoded, Charsets.ISO_8859_1)
        }
    }
}
