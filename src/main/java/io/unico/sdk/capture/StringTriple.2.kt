package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import java.lang.reflect.Method

class StringTriple(first: String, second: String, third: String) {
    private val firstValue = first
    private val secondValue = second
    private val thirdValue = third

    fun getFirstValue(): String {
        val parity = accessParity
        accessCounter = (parity + 125) % 128
        val value = firstValue
        val check = parity + 37
        accessCounter = check % 128
        if (check % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    fun getSecondValue(): String {
        val check = accessParity + 117
        accessCounter = check % 128
        if (check % 2 == 0) {
            return secondValue
        }
        throw NullPointerException()
    }

    fun getThirdValue(): String {
        val parity = accessParity
        accessCounter = (parity + 67) % 128
        val value = thirdValue
        val check = parity + 119
        accessCounter = check % 128
        if (check % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    fun toMap(): Map<String, Any> {
        accessCounter = (accessParity + 91) % 128
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val firstOffset = 1 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
        val map = mapOf(
            decode("", firstOffset).intern() to firstValue,
            decode("", (ViewConfiguration.getLongPressTimeout() shr 16) + 1).intern() to secondValue,
            decode("", (ViewConfiguration.getTapTimeout() shr 16) + 1).intern() to thirdValue
        )
        accessCounter = (accessParity + 113) % 128
        return map
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val step = accessCounter + 97
            accessParity = step % 128
            return step % 2 != 0
        }
        if (other is StringTriple) {
            if (firstValue != other.firstValue) {
                accessCounter = (accessParity + 119) % 128
                return false
            }
            if (secondValue == other.secondValue) {
                return thirdValue == other.thirdValue
            }
        }
        return false
    }

    override fun hashCode(): Int {
        accessCounter = (accessParity + 17) % 128
        val result = (firstValue.hashCode() * 31 + secondValue.hashCode()) * 31 + thirdValue.hashCode()
        accessCounter = (accessParity + 125) % 128
        return result
    }

    override fun toString(): String {
        val prefix = decode("", 1 - Color.argb(0, 0, 0, 0)).intern()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val secondLabel = decode("", (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 1).intern()
        val thirdLabel = decode("", (ViewConfiguration.getLongPressTimeout() shr 16) + 1).intern()
        val text = prefix + firstValue + secondLabel + secondValue + thirdLabel + thirdValue + ""
        accessParity = (accessCounter + 89) % 128
        return text
    }

    companion object {
        // Rolling counters; the parity of accessParity decides whether the accessors return or throw.
        private var decodeCounter = 0
        private var decodeParity = 1
        private var accessCounter = 0
        private var accessParity = 1

        private const val DECODE_KEY = -4545930238429701615L

        private val encodedNames = byteArrayOf()

        // Decodes an encoded string; the per-character steps are looked up reflectively and cached.
        private fun decode(encoded: String?, offset: Int): String {
            decodeParity = (decodeCounter + 21) % 128
            val chars = encoded?.toCharArray()
            val state = DecodeState()
            val buffer = DecodeState.expand(DECODE_KEY xor 0x6816e5e238159b44L, chars, offset)
            state.index = 4
            while (state.index < buffer.size) {
                val index = state.index
                decodeCounter = (decodeParity + 73) % 128
                state.position = index - 4
                val mixed = (buffer[index].code xor buffer[index % 4].code).toLong()
                val position = (index - 4).toLong()
                val cache = ReflectionCache.methods
                val charValue: Char
                try {
                    var method = cache[1615051288]
                    if (method == null) {
                        val classIndex = TextUtils.getCapsMode("", 0, 0) + 479
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                            classIndex,
                            54 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            (Color.blue(0) + 23105).toChar()
                        ) as Class<*>
                        val seed = (encodedNames[1] - 1).toByte()
                        val name = decodeName(seed, seed.toShort(), seed.toShort())
                        method = owner.getMethod(name, java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        cache[1615051288] = method
                    }
                    charValue = (method as Method).invoke(null, mixed, position, DECODE_KEY) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                buffer[index] = charValue
                try {
                    var advance = cache[1760779253]
                    if (advance == null) {
                        val classIndex = 152 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        advance = (ReflectionCache.loadClass(
                            classIndex,
                            43 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                            ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 59470).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[1760779253] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(buffer, 4, buffer.size - 4)
        }

        // Rebuilds a method name from the encoded name bytes.
        private fun decodeName(lengthSeed: Byte, indexSeed: Short, valueSeed: Short): String {
            var index = 3 - indexSeed * 2
            val length = 1 - lengthSeed * 4
            val source = encodedNames
            var value = valueSeed * 2 + 106
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                position++
                value -= source[index]
            }
        }
    }
}
