/*
 * Supplies an ImplementationMode when asked. invoke and findImplementationMode look up an
 * ImplementationModeService through ServiceLocator and wrap it in an ImplementationModeAdapter.
 * The implementationMode property does the same for an ImplementationModeSource found through
 * DrawableVerifier. If nothing is registered, each path throws CaptureException: the message is
 * the type's name followed by text built by a private companion decoder. The companion holds
 * counters that the decoders and invoke update modulo 128 on each call, plus key characters and
 * tables the decoders read. Each decoder resolves its helper methods reflectively once and caches
 * them in ReflectionCache under fixed integer keys.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Implements a zero-argument Kotlin function returning ImplementationMode, so the shared instance
 * fits anywhere a () -> ImplementationMode factory is expected; Lambda(0) declares that arity.
 */
internal class ImplementationModeProvider internal constructor() : Lambda<ImplementationMode>(0), () -> ImplementationMode {

    /**
     * Resolves ImplementationModeSource, not the service that invoke uses. A null lookup falls
     * through the elvis operator to the exception, whose message starts with the qualified name
     * rather than the simple name.
     */
    val implementationMode: ImplementationMode
        get() {
            val source = DrawableVerifier.lookup(ImplementationModeSource::class)
            // The cast narrows the lookup result before wrapping it. An object of another type
            // would fail here with ClassCastException.
            return source?.let { ImplementationModeAdapter(it as ImplementationModeSource) }
                ?: throw CaptureException(
                    ImplementationModeSource::class.qualifiedName + decodeInts(
                        intArrayOf(),
                        View.resolveSize(0, 0) + 28
                    ).intern()
                )
        }

    companion object {
        /**
         * Step table read by the four-argument decodeBytes, which adds successive entries to a
         * running byte value.
         */
        private val cipherBytes: ByteArray? = ByteArray(0)
        private const val cipherSeed = 213
        /**
         * decodeString updates stateA and stateB in turn, each as the other plus a constant modulo
         * 128, so both stay within 0..127.
         */
        private var stateA = 0
        private var stateB = 1
        /**
         * invoke and the companion init chain lastState and cursor the same way. For example, init
         * sets cursor to (0 + 95) % 128 = 95.
         */
        private var lastState = 0
        private var cursor = 1
        /**
         * Key characters for the pairwise rounds of decodeString. keyChar and keySeed enter the
         * shifted mixes, and keyAlt and encodedStrings go as the last argument to the reflective
         * step.
         */
        private var encodedStrings = '\u2e60'
        private var keySeed = '\u0c93'
        private var keyChar = '\u8640'
        private var keyAlt = '\uc1a0'

        @JvmField
        val instance = ImplementationModeProvider()

        init {
            val next = lastState + 95
            cursor = next % 128
        }

        // Decodes the text pairwise over 16 rounds; each round step is resolved reflectively.
        private fun decodeString(encoded: String?, length: Int, result: Array<Any?>) {
            // A null text leaves chars null, and the !! below then throws NullPointerException.
            // Both parity branches split a non-null text into its chars.
            val chars: CharArray?
            if (encoded != null) {
                // Advances stateB from stateA modulo 128; only the parity of the sum chooses the
                // branch.
                val next = stateA + 49
                stateB = next % 128
                if (next % 2 == 0) {
                    chars = encoded.toCharArray()
                    28 / 0
                } else {
                    chars = encoded.toCharArray()
                }
            } else {
                chars = null
            }
            val source = chars!!
            // The cursor's position is not moved by this loop; the reflective call at the end of
            // each pass moves it.
            val cursorState = DecodeCursor()
            // output has the same size as the source, but only the first length chars are
            // returned, so length must not exceed source.size.
            val output = CharArray(source.size)
            cursorState.position = 0
            // pair holds the two chars that are transformed together in every round.
            val pair = CharArray(2)
            while (true) {
                var position = cursorState.position
                if (position >= source.size) {
                    result[0] = String(output, 0, length)
                    return
                }
                // The parity of the advanced counter chooses how the pair is loaded and which
                // round the inner loop starts from.
                val next = stateB + 97
                stateA = next % 128
                // delta starts at 58224 and drops by 40503 after each round, so the second round
                // uses 17721.
                var delta = 58224
                var round: Int
                if (next % 2 == 0) {
                    pair[0] = source[position]
                    position++
                    pair[1] = source[position]
                    round = 0
                } else {
                    pair[0] = source[position]
                    pair[1] = source[position shr 1]
                    round = 1
                }
                // Each round updates pair[1] from pair[0], then updates pair[0] from the new
                // pair[1], so the two halves feed each other.
                while (round < 16) {
                    val second = pair[1]
                    val first = pair[0]
                    // The key term is taken through Long, Int and Char, which keeps only its low
                    // 16 bits before it is added to first shifted left by 4.
                    val mixedFirst = (first.code + delta) xor ((first.code shl 4) +
                            (keyChar.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val shiftedFirst = first.code ushr 5
                    val decodedSecond = try {
                        val args = arrayOf<Any?>(second.code, mixedFirst, shiftedFirst, keyAlt.code)
                        // Both half-steps use cache key -307286167, so whichever half-step
                        // resolves the method first also serves the other.
                        val cache = ReflectionCache.methodCache
                        var method = cache.get(-307286167)
                        if (method == null) {
                            // loadClass gets three arguments built from platform calls plus fixed
                            // offsets. The resolved method takes four ints and is invoked static,
                            // with a null receiver.
                            val clazz = ReflectionCache.loadClass(
                                View.resolveSizeAndState(0, 0, 0) + 3261,
                                61 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
                                (59899 - Drawable.resolveOpacity(0, 0)).toChar()
                            ) as Class<*>
                            method = clazz.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(-307286167, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause of a reflective failure, so callers see the exception
                        // the invoked method raised. A throwable with no cause is rethrown as it
                        // is.
                        throw e.cause ?: e
                    }
                    // pair[1] is written back before the second mix, so the second half-step sees
                    // the value just produced.
                    pair[1] = decodedSecond
                    val firstAgain = pair[0]
                    val mixedSecond = (decodedSecond.code + delta) xor ((decodedSecond.code shl 4) +
                            (keySeed.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val shiftedSecond = decodedSecond.code ushr 5
                    val decodedFirst = try {
                        val args = arrayOf<Any?>(firstAgain.code, mixedSecond, shiftedSecond, encodedStrings.code)
                        val cache = ReflectionCache.methodCache
                        var method = cache.get(-307286167)
                        if (method == null) {
                            val uptime = SystemClock.uptimeMillis()
                            val uptimeAgain = SystemClock.uptimeMillis()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            // This resolution path builds the same kind of arguments from uptime
                            // and CdmaCellLocation instead of view sizes; its result goes into the
                            // same cache slot.
                            val clazz = ReflectionCache.loadClass(
                                uptime.compareTo(0L) + 3260,
                                uptimeAgain.compareTo(0L) + 59,
                                ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 59899).toChar()
                            ) as Class<*>
                            method = clazz.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(-307286167, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = decodedFirst
                    delta -= 40503
                    round++
                }
                // The two decoded chars land at the cursor's current position, before the call
                // below advances it.
                val outputPosition = cursorState.position
                output[outputPosition] = pair[0]
                output[outputPosition + 1] = pair[1]
                // Advances cursorState through a cached static method that receives the cursor
                // twice, under cache key -1228853181.
                try {
                    val args = arrayOf<Any?>(cursorState, cursorState)
                    val cache = ReflectionCache.methodCache
                    var method = cache.get(-1228853181)
                    if (method == null) {
                        val classId = 767 - ((Process.getThreadPriority(0) + 20) shr 6)
                        val classSize = 59 - Color.argb(0, 0, 0, 0)
                        val minVolume = AudioTrack.getMinVolume()
                        val clazz = ReflectionCache.loadClass(
                            classId,
                            classSize,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        // With first 0 and second -1, the name length is 1 - 0 * 3 = 1, so
                        // decodeBytes writes one byte and returns without reading its table.
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeBytes(first.toShort(), second, (second + 1).toByte(), names)
                        method = clazz.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1228853181, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        private fun decodeBytes(seed: Short, offset: Byte, count: Byte, result: Array<Any?>) {
            val source = cipherBytes
            // Output length is 1 - 3 * count. A count of 0 gives one byte, -1 gives four, and any
            // positive count makes the array size negative, which throws
            // NegativeArraySizeException.
            val length = 1 - count * 3
            var value = seed * 3 + 98
            var index = offset + 4
            val output = ByteArray(length)
            var position = -1
            val last = length - 1
            // Without a table, the start value becomes index + last, and only a one-byte result
            // finishes without dereferencing the table.
            if (source == null) {
                value = index + last
                position = -1
            }
            // Running sum: each byte after the first adds the next table entry to the previous
            // value. toByte keeps the low 8 bits, and ISO-8859-1 maps each byte to one char.
            while (true) {
                position++
                output[position] = value.toByte()
                index++
                if (position == last) {
                    result[0] = String(output, Charsets.ISO_8859_1)
                    return
                }
                value += source!![index]
            }
        }

        /**
         * Step table for the three-argument decodeBytes.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()

        /**
         * Masked with 5 when a method name is resolved inside decodeInts: 155 and 5 = 1.
         */
        private var byteKey: Int = 155

        /**
         * Counters that decodeInts updates modulo 128 while it converts keys.
         */
        private var blockStateA: Int = 0
        private var blockStateB: Int = 1
        private var stateC: Int = 0
        private var stateD: Int = 1

        /**
         * Key material for decodeInts. Each entry goes through a reflective int-to-int conversion
         * before use, and the copy made from it must hold at least 18 entries because rounds read
         * subkeys[0..17].
         */
        private var cachedInts: IntArray? = intArrayOf()


        /**
         * Sets stateC to (1 + 45) % 128 = 46.
         */
        init {
            val counter = stateD + 45
            stateC = counter % 128
        }

        // Block-wise decoding: 16 rounds, then the last two subkeys are mixed in
        private fun decodeInts(encoded: IntArray, length: Int): String {
            // The whole body sits in one try, so any reflective failure is unwrapped to its cause
            // in the catch at the end.
            try {
                val state = BlockState()
                val block = CharArray(4)
                // Each input int becomes two 16-bit chars, so the output holds twice as many chars
                // as there are ints.
                val output = CharArray(encoded.size * 2)

                // The converted copy built from cachedInts is read only for its size. A null
                // cachedInts skips the conversion, and keys!! then throws.
                var keys = cachedInts
                if (keys != null) {
                    val counter = blockStateB + 17
                    blockStateA = counter % 128
                    val keyLength = keys.size
                    val decodedKeys = IntArray(keyLength)
                    for (i in 0 until keyLength) {
                        val key = keys[i]
                        // The int conversion is cached under 556071934 in ReflectionCache.methods;
                        // both conversion loops share that slot.
                        var convert = ReflectionCache.methods[556071934]
                        if (convert == null) {
                            val type = ReflectionCache.loadClass(
                                Process.getGidForName("") + 1996,
                                TextUtils.indexOf("", '0') + 28,
                                (51863 - View.resolveSizeAndState(0, 0, 0)).toChar()
                            ) as Class<*>
                            convert = type.getMethod(decodeBytes(0, 0, 0), Int::class.javaPrimitiveType)
                            ReflectionCache.methods[556071934] = convert
                        }
                        decodedKeys[i] = (convert as Method).invoke(null, key) as Int
                    }
                    keys = decodedKeys
                }

                val keyCount = keys!!.size
                val subkeys = IntArray(keyCount)
                // cachedInts is converted a second time, and these results fill subkeys.
                var source = cachedInts
                if (source != null) {
                    val sourceLength = source.size
                    val decoded = IntArray(sourceLength)
                    val counter = blockStateB + 101
                    blockStateA = counter % 128
                    var i = 0
                    while (i < sourceLength) {
                        val key = source[i]
                        var convert = ReflectionCache.methods[556071934]
                        if (convert == null) {
                            val type = ReflectionCache.loadClass(
                                1995 - Color.alpha(0),
                                27 - View.MeasureSpec.makeMeasureSpec(0, 0),
                                (51863 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                            ) as Class<*>
                            convert = type.getMethod(decodeBytes(0, 0, 0), Int::class.javaPrimitiveType)
                            ReflectionCache.methods[556071934] = convert
                        }
                        decoded[i] = (convert as Method).invoke(null, key) as Int
                        i++
                        val next = blockStateA + 69
                        blockStateB = next % 128
                    }
                    source = decoded
                }
                // Copies keyCount converted entries; every block reuses this one subkeys array.
                System.arraycopy(source, 0, subkeys, 0, keyCount)

                state.index = 0
                while (true) {
                    val index = state.index
                    if (index >= encoded.size) {
                        break
                    }
                    // Each block consumes encoded[index] and encoded[index + 1]. The index is
                    // moved only by the reflective advance call, so the array length must fit its
                    // steps.
                    val word = encoded[index]
                    // Splitting into 16-bit halves and joining them again restores the word. For
                    // example, 0x00012345 becomes chars 0x0001 and 0x2345, and left rebuilds
                    // 0x00012345.
                    block[0] = (word shr 16).toChar()
                    block[1] = word.toChar()
                    block[2] = (encoded[index + 1] shr 16).toChar()
                    block[3] = encoded[index + 1].toChar()
                    state.left = (block[0].code shl 16) + block[1].code
                    state.right = (block[2].code shl 16) + block[3].code
                    // reverseKeys runs on subkeys once before the rounds and once after each
                    // block.
                    BlockState.reverseKeys(subkeys)

                    // Each of the 16 rounds XORs left with the round's subkey, mixes it with
                    // BlockState.round and combines the result reflectively. Then the halves
                    // shift: left takes the old right and right takes the combined value.
                    for (round in 0 until 16) {
                        state.left = state.left xor subkeys[round]
                        val mixed = BlockState.round(state.left)

                        var combine = ReflectionCache.methods[1314769320]
                        if (combine == null) {
                            val first = 2105 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val elapsed = SystemClock.elapsedRealtime()
                            val type = ReflectionCache.loadClass(
                                first,
                                (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 38,
                                ((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>
                            // start is 155 and 5 = 1 and count is 0, so the method name comes out
                            // one byte long.
                            val start = (byteKey and 5).toByte()
                            val count = (start - 1).toByte()
                            combine = type.getMethod(
                                decodeBytes(start.toInt(), count.toInt(), count.toInt()),
                                Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                            )
                            ReflectionCache.methods[1314769320] = combine
                        }
                        val result = (combine as Method).invoke(null, state, mixed, state, state) as Int

                        state.left = state.right
                        state.right = result
                    }

                    val left = state.left
                    val right = state.right
                    // After the rounds, subkeys[16] and subkeys[17] whiten the swapped halves:
                    // right becomes left XOR k16 and left becomes right XOR k17.
                    val newRight = left xor subkeys[16]
                    state.right = newRight
                    val newLeft = right xor subkeys[17]
                    state.left = newLeft
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    BlockState.reverseKeys(subkeys)

                    // index counts ints, so the block at index i fills chars 2i through 2i + 3.
                    val position = state.index
                    output[position * 2] = block[0]
                    output[position * 2 + 1] = block[1]
                    output[position * 2 + 2] = block[2]
                    output[position * 2 + 3] = block[3]

                    // The advance method is cached under -686089221 and moves state.index to the
                    // next block.
                    var advance = ReflectionCache.methods[-686089221]
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            58 - Color.argb(0, 0, 0, 0),
                            TextUtils.lastIndexOf("", '0') + 47,
                            (12587 - ExpandableListView.getPackedPositionGroup(0L)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[-686089221] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }

                // Returns only the first length chars, so length must not exceed twice the size of
                // encoded.
                return String(output, 0, length)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun decodeBytes(start: Int, offset: Int, count: Int): String {
            // The start value is 108 - start and the output length is 2 * count + 1, so count 0
            // yields one byte.
            var value = 108 - start
            val source = encodedBytes
            val length = count * 2 + 1
            // index starts at 3 - 3 * offset and is incremented before each read, so the first
            // table read uses entry 4 - 3 * offset.
            var index = 3 - offset * 3
            val result = ByteArray(length)
            val last = length - 1
            var position: Int

            if (source == null) {
                value += last
                position = 0
            } else {
                position = 0
            }

            while (true) {
                index++
                result[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    // The java.lang.String constructor with a high byte of 0 turns each byte into
                    // one char with a zero upper half.
                    return java.lang.String(result, 0).toString()
                }
                value += source!![index]
                position = next
            }
        }
    }

    override fun invoke(): ImplementationMode {
        // Advances lastState from cursor modulo 128. Both parity branches resolve the mode through
        // findImplementationMode.
        val next = cursor + 115
        lastState = next % 128
        val implementationMode: ImplementationMode
        if (next % 2 != 0) {
            implementationMode = findImplementationMode()
            87 / 0
        } else {
            implementationMode = findImplementationMode()
        }
        return implementationMode
    }

    /**
     * Returns the registered service wrapped in an adapter. Without one it throws
     * CaptureException, so callers never get null.
     */
    fun findImplementationMode(): ImplementationMode {
        val service = ServiceLocator.findInstance(ImplementationModeService::class)
        if (service != null) {
            return ImplementationModeAdapter(service as ImplementationModeService)
        }
        // The message joins the service's simple name with decodeString output of length 28 plus
        // Drawable.resolveOpacity(0, 0).
        val name = ImplementationModeService::class.simpleName
        val length = Drawable.resolveOpacity(0, 0) + 28
        val decoded = arrayOfNulls<Any>(1)
        decodeString("", length, decoded)
        // intern returns the pooled copy of the decoded suffix.
        throw CaptureException(name + (decoded[0] as String).intern())
    }
}
