/*
 * Builds this RuntimeException's message at construction from charTable. buildMessage derives a
 * key char, start index and length from framework calls and passes them to decodeValues.
 * decodeValues makes two passes driven by a DecodeCounter. The first turns each table char into a
 * Long through two reflected static methods, mixing in the position, longKey and the key char. The
 * second narrows each Long to a Char. decodeSegment builds the reflected method names from
 * stringTable. The companion init must set stringTable, longKey and charTable before any
 * construction, and stateA and stateB are rewritten modulo 128 as the passes run.
 */
package io.unico.liveness.sdk.exceptions

import android.graphics.Color
import android.media.AudioTrack
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.DecodeCounter
import io.unico.internal.ReflectionCache
import java.lang.reflect.Method

/**
 * buildMessage runs again for every instance, so each construction repeats the full decode.
 */
class EmptyMediaListException : RuntimeException(buildMessage()) {
    companion object {
        private var stringTable: ByteArray? = null
        private var stringKey: Int = 0

        private var charTable: CharArray = charArrayOf()

        private var stateA: Int = 0
        private var stateB: Int = 0


        /**
         * Passed as the third long to the mixing method for every char.
         */
        private var longKey: Long = 0

        /**
         * Runs once at class initialization, before the first constructor call reaches
         * buildMessage.
         */
        init {
            initStringTable()

            stateA = 0
            stateB = 1
            longKey = 588132247776279876

            charTable = charArrayOf()
        }

        private fun buildMessage(): String {
            // The right shift by 16 keeps only the upper bits of the fade duration, added to a
            // fixed base.
            val key = ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 58775).toChar()
            val maxVolume = AudioTrack.getMaxVolume()
            // The sign of the maximum volume picks the start: positive gives 0, zero gives 1,
            // negative gives 2.
            val startIndex = 1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
            val length = 117 - AndroidCharacter.getMirror('0').code
            val os = arrayOfNulls<Any>(1)
            decodeValues(key, startIndex, length, os)
            return (os[0] as String).intern()
        }

        // Reflective calls surface the target's own exception instead of the wrapper.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        // Decodes each table char through reflective helpers into a long, then narrows the longs to chars.
        private fun decodeValues(
            key: Char,
            startIndex: Int,
            length: Int,
            os: Array<Any?>
        ) {
            // One counter drives both passes, so its index must be reset between them.
            val state = DecodeCounter()
            val longArray = LongArray(length)
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= length) {
                    break
                }
                val tick = stateB + 43
                stateA = tick % 128
                // startIndex plus length must stay within charTable, or this read throws.
                val encoded = charTable[startIndex + position]
                val value = unwrapping {
                    // Looked up once per cache id; later chars reuse the Method stored below.
                    var method = ReflectionCache.methods[-591996284]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            View.getDefaultSize(0, 0) + 2684,
                            (29447 - ExpandableListView.getPackedPositionType(0L)).toChar(),
                            43 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeSegment(b, b1.toShort(), (b1 - 1).toByte(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[-591996284] = method
                    }
                    (method as Method).invoke(null, encoded.code) as Long
                }
                // The position is passed as a long so the mixing method receives each char's
                // index.
                val offset = state.index.toLong()
                val seed = longKey
                // The reflected method takes three longs and an int: the mapped value, the
                // position, longKey and the key char's code.
                longArray[position] = unwrapping {
                    var method = ReflectionCache.methods[1636254147]
                    if (method == null) {
                        val group = ExpandableListView.getPackedPositionGroup(0L) + 1209
                        val marker = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val type = ReflectionCache.loadClass(
                            group,
                            marker,
                            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 41
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = b
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeSegment(b, b1.toShort(), b1, nameOut)
                        val longType = Long::class.javaPrimitiveType
                        method = type.getMethod(
                            nameOut[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[1636254147] = method
                    }
                    (method as Method).invoke(null, value, offset, seed, key.code) as Long
                }
                // state.index is not changed elsewhere in this loop, so this call, given the
                // counter twice, must advance it for the loop to end.
                unwrapping {
                    var method = ReflectionCache.methods[-1194205056]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            1087 - TextUtils.getTrimmedLength(""),
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 18491).toChar(),
                            -16777181 - Color.rgb(0, 0, 0)
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeSegment(b, b1.toShort(), (b1 - 2).toByte(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[-1194205056] = method
                    }
                    (method as Method).invoke(null, state, state)
                }
            }
            val charArray = CharArray(length)
            // The first pass left the index at length, so it must return to 0 before narrowing.
            state.index = 0
            while (true) {
                val position = state.index
                if (position >= length) {
                    os[0] = String(charArray)
                    return
                }
                // toInt then toChar keeps the low 16 bits, so 65601L becomes 65, which is 'A'.
                charArray[position] = longArray[position].toInt().toChar()
                unwrapping {
                    // Uses the same cache id as the advancing call in the first pass, so the
                    // Method found there is reused.
                    var method = ReflectionCache.methods[-1194205056]
                    if (method == null) {
                        val group = Gravity.getAbsoluteGravity(0, 0) + 1087
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionCache.loadClass(
                            group,
                            ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
                                    + 18490).toChar(),
                            35 - View.MeasureSpec.getMode(0)
                        ) as Class<*>
                        val b: Byte = 0
                        val b1 = (b + 2).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeSegment(b, b1.toShort(), (b1 - 2).toByte(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[-1194205056] = method
                    }
                    (method as Method).invoke(null, state, state)
                }
                val tick = stateB + 71
                stateA = tick % 128
            }
        }

        private fun decodeSegment(
            charsToSkip: Byte,
            firstCharIndex: Short,
            bytesToSkip: Byte,
            os: Array<Any?>
        ) {
            // Every call in this file passes bytesToSkip 0, giving size 1, so only the initial
            // value is written and stringTable is not read.
            val size = bytesToSkip * 2 + 1
            var value = firstCharIndex * 2 + 102
            var dataIndex = 4 - charsToSkip * 3
            val charsList = stringTable
            val chars = ByteArray(size)
            val lastCharIndex = size - 1
            var charsIndex: Int
            // A null table makes the start value dataIndex minus lastCharIndex instead of the
            // value from firstCharIndex.
            if (charsList == null) {
                val previous = dataIndex
                dataIndex++
                value = previous + -lastCharIndex
                charsIndex = 0
            } else {
                charsIndex = 0
            }
            while (true) {
                // toByte keeps the low 8 bits of the running value.
                chars[charsIndex] = value.toByte()
                if (charsIndex == lastCharIndex) {
                    // Each byte becomes the char with the same code (high byte zero).
                    os[0] = String(chars, Charsets.ISO_8859_1)
                    return
                }
                charsIndex++
                val next = charsList!![dataIndex]
                dataIndex++
                value += -next
            }
        }

        /**
         * Called from init so stringTable is set before buildMessage can reach decodeSegment.
         */
        internal fun initStringTable() {
            stringTable = byteArrayOf()
            stringKey = 148
        }
    }
}
