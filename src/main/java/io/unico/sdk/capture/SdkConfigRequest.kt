package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class SdkConfigRequest private constructor(
    @field:SerializedName("apiKey") private val apiKey: String,
    @field:SerializedName("packgeName") private val packgeName: String,
    @field:SerializedName("language") private val language: String,
    @field:SerializedName("features") private val features: List<String>,
    @field:SerializedName("mobileTech") @JvmField var mobileTech: String = run {
        val out = arrayOfNulls<Any>(1)
        decodeTable("", false, intArrayOf(), out)
        (out[0] as String).intern()
    },
) : ApiRequest {

    fun isOlderthan160(): String {
        val tick = accessSeed + 67
        accessRound = tick % 128
        val round = accessRound
        val parity = tick % 2
        val value = packgeName
        val nextTick = round + 75
        accessSeed = nextTick % 128
        val nextParity = nextTick % 2
        return value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SdkConfigRequest) {
            return false
        }
        if (apiKey == other.apiKey) {
            if (packgeName != other.packgeName) {
                val tick = accessRound + 73
                accessSeed = tick % 128
                val parity = tick % 2
                return false
            }
            if (language != other.language) {
                return false
            }
            if (features != other.features) {
                return false
            }
            if (mobileTech != other.mobileTech) {
                return false
            }
            return true
        }
        val round = accessRound
        val tick = round + 89
        accessSeed = tick % 128
        val parity = tick % 2
        val nextTick = round + 31
        accessSeed = nextTick % 128
        if (nextTick % 2 != 0) {
            val trap = 57 / 0
            return false
        }
        return false
    }

    fun isOlderthan1603(): List<String> {
        val tick = accessSeed + 91
        accessRound = tick % 128
        val round = accessRound
        val parity = tick % 2
        val value = features
        val nextTick = round + 15
        accessSeed = nextTick % 128
        val nextParity = nextTick % 2
        return value
    }

    override fun hashCode(): Int {
        val tick = accessRound + 91
        accessSeed = tick % 128
        val parity = tick % 2
        val result = (((apiKey.hashCode() * 31 + packgeName.hashCode()) * 31 + language.hashCode()) * 31 +
            features.hashCode()) * 31 + mobileTech.hashCode()
        val nextTick = accessSeed + 119
        accessRound = nextTick % 128
        val nextParity = nextTick % 2
        return result
    }

    fun language(): String {
        val tick = accessSeed + 35
        accessRound = tick % 128
        if (tick % 2 != 0) {
            return language
        }
        throw NullPointerException()
    }

    fun apiKey(): String {
        var seed = accessSeed
        val tick = seed + 37
        accessRound = tick % 128
        val value: String
        if (tick % 2 == 0) {
            value = apiKey
            val trap = 5 / 0
        } else {
            value = apiKey
        }
        seed += 75
        accessRound = seed % 128
        val parity = seed % 2
        return value
    }

    override fun toString(): String {
        val headLength = 28 - TextUtils.getTrimmedLength("")
        val headOut = arrayOfNulls<Any>(1)
        decodeBlocks("", headLength, headOut)
        val head = (headOut[0] as String).intern()
        val apiKey = this.apiKey
        val afterApiKeyOut = arrayOfNulls<Any>(1)
        decodeTable("", false, intArrayOf(), afterApiKeyOut)
        val afterApiKey = (afterApiKeyOut[0] as String).intern()
        val packgeName = this.packgeName
        val afterPackageNameLength = View.MeasureSpec.makeMeasureSpec(0, 0) + 11
        val afterPackageNameOut = arrayOfNulls<Any>(1)
        decodeBlocks("", afterPackageNameLength, afterPackageNameOut)
        val afterPackageName = (afterPackageNameOut[0] as String).intern()
        val language = this.language
        val afterLanguageLength = 11 - TextUtils.indexOf("", "")
        val afterLanguageOut = arrayOfNulls<Any>(1)
        decodeBlocks("", afterLanguageLength, afterLanguageOut)
        val afterLanguage = (afterLanguageOut[0] as String).intern()
        val featuresText = features.toString()
        val afterFeaturesOut = arrayOfNulls<Any>(1)
        decodeTable("", true, intArrayOf(), afterFeaturesOut)
        val text = head + apiKey + afterApiKey + packgeName + afterPackageName + language + afterLanguage +
            featuresText + (afterFeaturesOut[0] as String).intern() + mobileTech + ""
        val tick = accessSeed + 57
        accessRound = tick % 128
        if (tick % 2 != 0) {
            return text
        }
        throw NullPointerException()
    }

    private companion object {
        private const val BLOCK_KEY_MASK = -0x04502c72305476acL

        private var keyBytes: ByteArray? = null
        private var keyBase = 0
        private var blockKey3 = '\u0000'
        private var charTable: CharArray? = null
        private var blockKey1 = '\u0000'
        private var blockKey0 = '\u0000'
        private var blockKey2 = '\u0000'
        private var cipherSeed = 0
        private var cipherRound = 0
        private var accessSeed = 0
        private var accessRound = 0

        @JvmField
        @Deprecated("")
        var legacyValue: String

        init {
            initKeyBytes()
            cipherSeed = 0
            cipherRound = 1
            accessSeed = 0
            accessRound = 1
            initBlockKeys()
            val out = arrayOfNulls<Any>(1)
            decodeTable("", false, intArrayOf(), out)
            legacyValue = (out[0] as String).intern()
            val tick = accessSeed + 63
            accessRound = tick % 128
            val parity = tick % 2
        }

        private fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keyBase = 158
        }

        private fun initBlockKeys() {
            charTable = charArrayOf()
            blockKey3 = '\ud452'
            blockKey2 = '\ucac6'
            blockKey0 = '\u1b5e'
            blockKey1 = '\uf50f'
        }

        /**
         * Decodes a string by mapping the character table, optionally mixing it with the
         * source bytes, rotating, reversing and shifting it; the result goes to out[0].
         */
        private fun decodeTable(source: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            val bytes: ByteArray? = if (source != null) (source as java.lang.String).getBytes("") else null
            val holder = IndexCursor()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            if (table != null) {
                val tableLength = table.size
                val mapped = CharArray(tableLength)
                for (index in 0 until tableLength) {
                    val tick = cipherSeed + 57
                    cipherRound = tick % 128
                    if (tick % 2 == 0) {
                        val original = table[index]
                        val mappedChar = try {
                            val args = arrayOf<Any?>(original.code)
                            val methods = ReflectionCache.methods
                            var method = methods[982032542]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    Process.getGidForName("") + 1214,
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 76,
                                    (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x1f, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methods[982032542] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = mappedChar
                    } else {
                        val original = table[index]
                        val mappedChar = try {
                            val args = arrayOf<Any?>(original.code)
                            val methods = ReflectionCache.methods
                            var method = methods[982032542]
                            if (method == null) {
                                val first = 1212 - TextUtils.lastIndexOf("", '0', 0, 0)
                                val second = 76 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                val minVolume = AudioTrack.getMinVolume()
                                val type = ReflectionCache.loadClass(
                                    first,
                                    second,
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x1f, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methods[982032542] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = mappedChar
                    }
                }
                val tick = cipherRound + 25
                cipherSeed = tick % 128
                val parity = tick % 2
                table = mapped
            }
            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val result = CharArray(length)
                holder.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = holder.index
                    if (index >= length) {
                        val tick = cipherSeed + 91
                        cipherRound = tick % 128
                        val parity = tick % 2
                        chars = result
                        break
                    }
                    if (bytes[index].toInt() == 1) {
                        val current = chars[index]
                        val mixed = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val methods = ReflectionCache.methods
                            var method = methods[-1736198367]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    2946 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                    38 - (ViewConfiguration.getScrollBarSize() shr 8),
                                    Color.green(0).toChar(),
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x20, name)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(name[0] as String, intType, intType)
                                methods[-1736198367] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[index] = mixed
                    } else {
                        val current = chars[index]
                        val mixed = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val methods = ReflectionCache.methods
                            var method = methods[214171600]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    58 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    46 - KeyEvent.getDeadChar(0, 0),
                                    ((ViewConfiguration.getTapTimeout() shr 16) + 12587).toChar(),
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod("", intType, intType)
                                methods[214171600] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[index] = mixed
                    }
                    previous = result[holder.index]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = holder
                        args[0] = holder
                        val methods = ReflectionCache.methods
                        var method = methods[-1749183908]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2205 - ExpandableListView.getPackedPositionType(0L),
                                28 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x21, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[-1749183908] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (rotation > 0) {
                val tick = cipherRound + 67
                cipherSeed = tick % 128
                val parity = tick % 2
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            if (reverse) {
                val tick = cipherSeed + 45
                cipherRound = tick % 128
                val reversed = CharArray(length)
                var position = 0
                holder.index = position
                while (true) {
                    position = holder.index
                    if (position >= length) {
                        break
                    }
                    val innerTick = cipherRound + 123
                    cipherSeed = innerTick % 128
                    if (innerTick % 2 != 0) {
                        reversed[position] = chars[length - position + 0]
                        holder.index = position shl 0
                        continue
                    }
                    reversed[position] = chars[length - position - 1]
                    position++
                    holder.index = position
                }
                chars = reversed
            }
            if (shift > 0) {
                var index = 0
                while (true) {
                    holder.index = index
                    index = holder.index
                    if (index >= length) {
                        break
                    }
                    chars[index] = (chars[index].code - params[2]).toChar()
                    index++
                }
            }
            out[0] = String(chars)
        }

        /**
         * Decodes a string two characters at a time with a 16-round block cipher keyed by
         * the block keys; the first [length] characters go to out[0].
         */
        private fun decodeBlocks(source: String?, length: Int, out: Array<Any?>) {
            val input = source?.toCharArray()
            val cursor = BlockCursor()
            val decoded = CharArray(input!!.size)
            cursor.offset = 0
            val block = CharArray(2)
            while (true) {
                var offset = cursor.offset
                if (offset >= input.size) {
                    out[0] = String(decoded, 0, length)
                    return
                }
                block[0] = input[offset]
                offset++
                block[1] = input[offset]
                var sum = 58224
                val tick = cipherRound + 103
                cipherSeed = tick % 128
                val parity = tick % 2
                var round = 0
                while (round < 16) {
                    val roundTick = cipherSeed + 17
                    cipherRound = roundTick % 128
                    val roundParity = roundTick % 2
                    val high = block[1]
                    val low = block[0]
                    val mixed = (low.code + sum) xor
                        ((low.code shl 4) + (blockKey0.code.toLong() xor BLOCK_KEY_MASK).toInt().toChar().code)
                    val shifted = low.code ushr 5
                    val firstKey = blockKey1
                    val firstResult = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = firstKey.code
                        args[2] = shifted
                        args[1] = mixed
                        args[0] = high.code
                        val methods = ReflectionCache.methods
                        var method = methods[-307286167]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "") + 3261,
                                60 - TextUtils.getTrimmedLength(""),
                                (TextUtils.lastIndexOf("", '0') + 59900).toChar(),
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod("", intType, intType, intType, intType)
                            methods[-307286167] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[1] = firstResult
                    val other = block[0]
                    val mixedNext = (firstResult.code + sum) xor
                        ((firstResult.code shl 4) + (blockKey2.code.toLong() xor BLOCK_KEY_MASK).toInt().toChar().code)
                    val shiftedNext = firstResult.code ushr 5
                    val secondKey = blockKey3
                    val secondResult = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = secondKey.code
                        args[2] = shiftedNext
                        args[1] = mixedNext
                        args[0] = other.code
                        val methods = ReflectionCache.methods
                        var method = methods[-307286167]
                        if (method == null) {
                            val first = View.resolveSize(0, 0) + 3261
                            val minVolume = AudioTrack.getMinVolume()
                            val type = ReflectionCache.loadClass(
                                first,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 60,
                                (59899 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod("", intType, intType, intType, intType)
                            methods[-307286167] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = secondResult
                    sum -= 40503
                    round++
                }
                val blockOffset = cursor.offset
                decoded[blockOffset] = block[0]
                decoded[blockOffset + 1] = block[1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val methods = ReflectionCache.methods
                    var method = methods[-1228853181]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            767 - KeyEvent.getDeadChar(0, 0),
                            58 - KeyEvent.getModifierMetaStateMask().toByte(),
                            TextUtils.indexOf("", "").toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-1228853181] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /** Builds a reflective method name from the key bytes; the result goes to out[0]. */
        private fun decodeName(base: Short, count: Int, seed: Short, out: Array<Any?>) {
            var index = 3 - base * 3
            val size = count * 4 + 1
            val key = keyBytes
            var value = 98 - seed
            val result = ByteArray(size)
            val last = size - 1
            var position: Int
            if (key == null) {
                value = index + value
                position = 0
            } else {
                position = 0
            }
            while (true) {
                index++
                result[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                value += key!![index]
                position = next
            }
        }
    }
}
