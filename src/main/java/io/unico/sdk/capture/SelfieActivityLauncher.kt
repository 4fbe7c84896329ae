/*
 * Starts the selfie activity configured from a CaptureFrame. handle first copies the frame's
 * options, appearance, timeouts and features into the held intent as extras. Each extra key is a
 * string built at runtime by decodeChars or decodeLabel and then interned. It then passes itself,
 * the frame and a new FrameCaptureCallback to the companion's call, which hands the callback to
 * the activity object, points the intent at that object's class and starts it. The companion
 * shares step counters across all methods, and a method cache in DynamicLoader is filled lazily by
 * the helpers. The extras must be in place before call runs, because startActivity sends the
 * intent as it stands at that moment.
 */
package io.unico.sdk.capture

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.privora.acessobio_android.activities.SelfieXActivity
import java.lang.reflect.Method

/**
 * Copies the frame's settings into the selfie intent and starts the selfie activity.
 */
class SelfieActivityLauncher(private val selfieActivity: SelfieXActivity, private val selfieIntent: Intent) :
    FrameHandler {

    companion object {
        // Table used to build reflective method names.
        private val methodNameTable: ByteArray? = byteArrayOf()
        private val keyTableSeed = 56
        /**
         * Read by decodeLabel instead of labelBytes when the byte path is not taken, with indexes
         * shifted by the unmasked labelIndexKey.
         */
        private var shortTable: ShortArray? = null

        // Counters that drive the decoders' branch checks.
        private var decoderFlowIndex = 0
        private var decoderFlowState = 1
        private var handlerFlowIndex = 0
        private var handlerFlowState = 1

        /**
         * decodeLabel passes this key unchanged to its reflected first-character step.
         */
        private var labelHintKey = -1374737938
        /**
         * Masked with the 64-bit constant in decodeLabel and truncated to Int, it becomes the
         * offset added to a table value to give a label length.
         */
        private var labelOffsetKey = 1711693606
        /**
         * Masked the same way, it gives the offset added to startIndex when the label tables are
         * indexed.
         */
        private var labelIndexKey = 1482424570
        /**
         * decodeLabel reads this table from right to left. Each byte is XORed with the 64-bit
         * constant, and only its low 8 bits survive the conversion to Byte.
         */
        private var labelBytes: ByteArray? = byteArrayOf()
        /**
         * decodeChars reads this as a row-major grid of characters. A cell is found as row * width
         * + column.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * decodeChars maps this through a reflected Int-to-Char method to get the grid width.
         */
        private var charTableKey = '\ub536'

        /**
         * The selector, check and hash arguments are ignored, and the call always goes to
         * launchActivity. args must hold a SelfieActivityLauncher, a CaptureFrame and a
         * CaptureCallback, in that order, or the casts throw ClassCastException.
         */
        @JvmStatic
        fun call(args: Array<Any?>, selector: Int, check: Int, hash: Int): Any? {
            return launchActivity(args)
        }

        @JvmStatic
        private fun launchActivity(args: Array<Any?>): Any? {
            val launcher = args[0] as SelfieActivityLauncher
            val frame = args[1] as CaptureFrame
            val callback = args[2] as CaptureCallback
            val step = handlerFlowState + 1
            handlerFlowIndex = step % 128
            // The callback is set on the activity object before the intent is sent.
            launcher.selfieActivity.setCameraBioManager(callback)
            // The Context comes from CaptureFrame.call on the frame and is fetched once for
            // setClass and again for startActivity. setClass uses the runtime class of
            // selfieActivity, so the intent targets exactly that class.
            launcher.selfieIntent.setClass(
                CaptureFrame.call(arrayOf<Any?>(frame), -2002852593, 2002852593, System.identityHashCode(frame)) as Context,
                launcher.selfieActivity.javaClass
            )
            (CaptureFrame.call(arrayOf<Any?>(frame), -2002852593, 2002852593, System.identityHashCode(frame)) as Context)
                .startActivity(launcher.selfieIntent)
            val tail = handlerFlowState + 1
            handlerFlowIndex = tail % 128
            if (tail % 2 != 0) {
                val quotient = 32 / 0
                return null
            }
            return null
        }

        /** Builds a method name from the name table into [out]. */
        @JvmStatic
        private fun decodeKeyString(start: Short, count: Byte, seed: Short, out: Array<Any?>) {
            // Builds count * 4 + 1 bytes. The first byte is 113 - seed, and each later byte
            // subtracts the next table byte, read from index 3 - 3 * start onward. The bytes are
            // read as ISO-8859-1. With count 0 the size is 1, so the loop stores the single byte
            // 113 - seed and returns before it reads the table. For example, seed 8 gives one byte
            // of value 105.
            var index = 3 - start * 3
            val size = count * 4 + 1
            var value = 113 - seed
            val table = methodNameTable
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            // When the table is null the start value is mirrored around last. With any count above
            // 0 the later table read would then fail.
            if (table == null) {
                value = last + -value
            }
            while (true) {
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += -table!![index]
            }
        }

        /** Decodes a string by substituting character pairs through the character table. */
        @JvmStatic
        private fun decodeChars(length: Int, text: String?, shift: Byte, out: Array<Any?>) {
            // The flow counters only advance here and do not affect the output, except at the
            // even-parity branch below.
            var flow = decoderFlowIndex
            val step = flow + 65
            decoderFlowState = step % 128
            val chars: CharArray?
            if (text != null) {
                flow += 31
                decoderFlowState = flow % 128
                if (flow % 2 == 0) {
                    text.toCharArray()
                    throw NullPointerException()
                }
                chars = text.toCharArray()
            } else {
                chars = null
            }
            val state = CharPairState()
            // Each grid cell is passed through a reflected static Int-to-Char method. Only the
            // local copy changes; charTable keeps its original contents.
            var table = charTable
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (index in 0 until size) {
                    val value = table[index]
                    decoded[index] = try {
                        val args = arrayOf<Any?>(value.code)
                        // The Method is looked up by integer key in DynamicLoader.methodCache. On
                        // a miss, the class is loaded and the method resolved and stored, so later
                        // calls skip the lookup.
                        val cache = DynamicLoader.methodCache
                        var method: Any? = cache[-1127445508]
                        if (method == null) {
                            method = (DynamicLoader.load(
                                3225 - (ViewConfiguration.getTapTimeout() shr 16),
                                35 - MotionEvent.axisFromString(""),
                                (TextUtils.getOffsetAfter("", 0) + 28787).toChar()
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache.put(-1127445508, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps errors from the invoked method, so its cause is
                        // rethrown to surface the original exception.
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }
            val tableKey = charTableKey
            // The grid width is charTableKey mapped through the same cached method as the cells.
            // It shares cache key -1127445508, so whichever lookup runs first fills the entry.
            val width: Char = try {
                val args = arrayOf<Any?>(tableKey.code)
                val cache = DynamicLoader.methodCache
                var method: Any? = cache[-1127445508]
                if (method == null) {
                    method = (DynamicLoader.load(
                        3225 - View.resolveSizeAndState(0, 0, 0),
                        KeyEvent.getDeadChar(0, 0) + 36,
                        (28786 - TextUtils.indexOf("", '0', 0)).toChar()
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    cache.put(-1127445508, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val pairEnd: Int
            // For an odd length, the last character is only shifted down by shift and the pairs
            // cover the rest. For example, length 5 gives pairEnd 4: result[4] = chars[4] - shift,
            // and pairs (0,1) and (2,3) are handled in the loop.
            if (length % 2 != 0) {
                pairEnd = length - 1
                result[pairEnd] = (chars!![pairEnd].code - shift).toChar()
            } else {
                pairEnd = length
            }
            // Pairs are consumed two characters at a time through state.index, so a length of 0 or
            // 1 skips this loop.
            if (pairEnd > 1) {
                state.index = 0
                while (true) {
                    var index = state.index
                    if (index >= pairEnd) {
                        break
                    }
                    var flowValue = decoderFlowIndex
                    val pairStep = flowValue + 5
                    decoderFlowState = pairStep % 128
                    val first = chars!![index]
                    state.first = first
                    val second = chars[index + 1]
                    state.second = second
                    // A pair of two equal characters is not looked up in the grid; each character
                    // is shifted down by shift (see the else branch).
                    if (first != second) {
                        val cache = DynamicLoader.methodCache
                        // The reflected call gets the shared state and the width. Afterwards the
                        // row and column fields of state are read, and the returned position is
                        // compared with state.secondColumn.
                        val firstPosition: Int = try {
                            val args = arrayOfNulls<Any>(13)
                            args[12] = state
                            args[11] = width.code
                            args[10] = state
                            args[9] = state
                            args[8] = width.code
                            args[7] = state
                            args[6] = state
                            args[5] = width.code
                            args[4] = state
                            args[3] = state
                            args[2] = width.code
                            args[1] = state
                            args[0] = state
                            var method: Any? = cache[-1691492177]
                            if (method == null) {
                                val typeSeed = TextUtils.indexOf("", "", 0, 0) + 1784
                                val complexToFloat = TypedValue.complexToFloat(0)
                                val threadMillis = SystemClock.currentThreadTimeMillis()
                                val type = DynamicLoader.load(
                                    typeSeed,
                                    (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 46,
                                    (1 - (if (threadMillis < -1L) -1 else if (threadMillis == -1L) 0 else 1)).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeKeyString(zero.toShort(), zero, zero.toShort(), nameOut)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(
                                    nameOut[0] as String,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                cache.put(-1691492177, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // In this case a second reflected call returns the grid index for the
                        // first character. The second character uses secondRow * width +
                        // secondColumn directly.
                        if (firstPosition == secondColumn) {
                            val firstIndex: Int = try {
                                val args = arrayOfNulls<Any>(11)
                                args[10] = state
                                args[9] = width.code
                                args[8] = state
                                args[7] = width.code
                                args[6] = width.code
                                args[5] = state
                                args[4] = state
                                args[3] = width.code
                                args[2] = width.code
                                args[1] = state
                                args[0] = state
                                var method: Any? = cache[2137547764]
                                if (method == null) {
                                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val type = DynamicLoader.load(
                                        (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 3070,
                                        KeyEvent.normalizeMetaState(0) + 29,
                                        (ExpandableListView.getPackedPositionType(0L) + 40840).toChar()
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeKeyString(zero.toShort(), zero, (zero + 1).toShort(), nameOut)
                                    val intType = Int::class.javaPrimitiveType
                                    method = type.getMethod(
                                        nameOut[0] as String,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    cache.put(2137547764, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondIndex = state.secondRow * width.code + state.secondColumn
                            val at = state.index
                            result[at] = table!![firstIndex]
                            result[at + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // When both characters share a row, each column moves one step left
                            // and wraps. With width 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and
                            // column 3 becomes 2.
                            if (firstRow == secondRow) {
                                state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                                val firstColumn = state.firstColumn
                                state.secondColumn = (secondColumn + width.code - 1) % width.code
                                val shiftedSecondColumn = state.secondColumn
                                val at = state.index
                                result[at] = table!![firstRow * width.code + firstColumn]
                                result[at + 1] = table[secondRow * width.code + shiftedSecondColumn]
                            } else {
                                // When the rows differ, each character keeps its row and takes the
                                // other's column. With width 5, first (1,2) and second (3,0) map
                                // to cells 1 * 5 + 0 = 5 and 3 * 5 + 2 = 17.
                                val secondIndex = secondRow * width.code + state.firstColumn
                                val at = state.index
                                result[at] = table!![firstRow * width.code + secondColumn]
                                result[at + 1] = table[secondIndex]
                            }
                        }
                    } else {
                        flowValue += 71
                        decoderFlowState = flowValue % 128
                        result[index] = (first.code - shift).toChar()
                        index++
                        result[index] = (second.code - shift).toChar()
                    }
                    // state.index moves past both characters of the pair; the equal-pair branch
                    // only advanced its local copy.
                    state.index += 2
                    val tail = decoderFlowIndex + 3
                    decoderFlowState = tail % 128
                }
            }
            // Every character, including an odd trailing one, is XORed with 0x359a as the last
            // step.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        /** Decodes an extra key from the label tables into [out]. */
        @JvmStatic
        private fun decodeLabel(lengthSeed: Int, startIndex: Int, hintSeed: Int, xorKey: Byte, addKey: Short, out: Array<Any?>) {
            // Builds a label one character at a time. The first character comes from a reflected
            // call, and each later character is the previous one plus a masked table value. The
            // result is written to out[0], and it is empty when the computed length is not
            // positive.
            val state = LabelDecodeState()
            val builder = StringBuilder()
            val offsetKey = labelOffsetKey
            // The first length comes from a reflected (Int, Int) -> Int method applied to
            // lengthSeed and labelOffsetKey. The same cache key is used later for the table index.
            var length: Int = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = offsetKey
                args[0] = lengthSeed
                val cache = DynamicLoader.methodCache
                var method: Any? = cache[-1088808784]
                if (method == null) {
                    val type = DynamicLoader.load(
                        1151 - View.getDefaultSize(0, 0),
                        TextUtils.getOffsetAfter("", 0) + 62,
                        (-16761547 - Color.rgb(0, 0, 0)).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeKeyString(zero.toShort(), zero, (zero.toInt() or 8).toShort(), nameOut)
                    method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-1088808784, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val readTable: Boolean
            // The table is consulted only when that length is -1 and the step counter is even.
            // Otherwise the reflected length stands and readTable stays false.
            if (length == -1) {
                val step = decoderFlowState + 47
                decoderFlowIndex = step % 128
                readTable = step % 2 == 0
            } else {
                readTable = false
            }
            if (readTable) {
                // A copy of labelBytes is mapped through a reflected Int-to-Byte method. Only
                // whether it is null decides the branch below.
                var bytes = labelBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val value = bytes[index]
                        decoded[index] = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = DynamicLoader.methodCache
                            var method: Any? = cache[-420608873]
                            if (method == null) {
                                val type = DynamicLoader.load(
                                    Gravity.getAbsoluteGravity(0, 0) + 2838,
                                    (ViewConfiguration.getEdgeSlop() shr 16) + 27,
                                    (12528 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeKeyString(zero.toShort(), zero, (zero + 3).toShort(), nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache.put(-420608873, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    val step = decoderFlowIndex + 69
                    decoderFlowState = step % 128
                    // The raw labelBytes field is indexed here, not the mapped copy.
                    val table = labelBytes
                    val indexKey = labelIndexKey
                    val tableIndex: Int = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = indexKey
                        args[0] = startIndex
                        val cache = DynamicLoader.methodCache
                        var method: Any? = cache[-1088808784]
                        if (method == null) {
                            val type = DynamicLoader.load(
                                1151 - (KeyEvent.getMaxKeyCode() shr 16),
                                61 - TextUtils.indexOf("", '0', 0),
                                ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 15669).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeKeyString(zero.toShort(), zero, (zero.toInt() or 8).toShort(), nameOut)
                            method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache.put(-1088808784, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // XOR with the long constant followed by toInt().toByte() keeps the low byte.
                    // Adding the masked offset and truncating to Byte limits the length to
                    // -128..127.
                    length = ((table!![tableIndex].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            + (labelOffsetKey.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
                } else {
                    // This path reads shortTable with the masked labelIndexKey added to
                    // startIndex, and it truncates to Short instead of Byte.
                    length = ((shortTable!![startIndex + (labelIndexKey.toLong() xor 0x24b86a7566065f57L).toInt()].toLong()
                            xor 0x24b86a7566065f57L).toInt().toShort()
                            + (labelOffsetKey.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                }
            }
            // A length of 0 or less leaves builder empty, so out[0] becomes "".
            if (length > 0) {
                val step = decoderFlowIndex + 121
                decoderFlowState = step % 128
                // This points at the last table entry of the label, which is then read backwards.
                // For example, startIndex 10, length 4 and a masked index offset k give 10 + 4 - 2
                // + k = 12 + k, plus 1 when the table path was taken.
                state.position = startIndex + length - 2 + (labelIndexKey.toLong() xor 0x24b86a7566065f57L).toInt() +
                        (if (readTable) 1 else 0)
                val hintKey = labelHintKey
                // The reflected step receives state, hintSeed, labelHintKey and builder. The
                // object it returns is cast to StringBuilder and receives state.current as the
                // first character.
                val target: Any? = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = hintKey
                    args[1] = hintSeed
                    args[0] = state
                    val cache = DynamicLoader.methodCache
                    var method: Any? = cache[-773666553]
                    if (method == null) {
                        val type = DynamicLoader.load(
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2917,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 29,
                            ((ViewConfiguration.getTapTimeout() shr 16) + 31083).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val tableSize = methodNameTable!!.size.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeKeyString(zero.toShort(), zero, tableSize.toShort(), nameOut)
                        method = type.getMethod(
                            nameOut[0] as String,
                            Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Any::class.java
                        )
                        cache.put(-773666553, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(state.current)
                // Each character is computed from the previous one, so previous must be seeded
                // before the loop.
                state.previous = state.current
                var bytes = labelBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val loopStep = decoderFlowState + 49
                        decoderFlowIndex = loopStep % 128
                        if (loopStep % 2 != 0) {
                            decoded[index] = (bytes[index].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            index += 0
                            continue
                        }
                        decoded[index] = (bytes[index].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                        index++
                    }
                    bytes = decoded
                }
                val useBytes = bytes != null
                // The loop starts at 1 because the first character is already appended, so exactly
                // length characters are produced.
                state.index = 1
                while (state.index < length) {
                    val loopStep = decoderFlowState + 39
                    decoderFlowIndex = loopStep % 128
                    if (useBytes) {
                        val value = (labelBytes!![state.position--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                        // Each character is the previous code plus ((value + addKey) truncated,
                        // then XOR xorKey), so the output is a running sum. For example, previous
                        // 100, value 5, addKey 2 and xorKey 1 give (7 xor 1) = 6, so the next code
                        // is 106. position counts down, reading the table right to left.
                        state.current = (state.previous.code + ((value + addKey).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.position--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                        state.current = (state.previous.code + ((value + addKey).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.index++
                }
            }
            out[0] = builder.toString()
        }
    }

    /**
     * Writes seven appearance extras, each under a key built just before it. The key arguments
     * come from constant offsets plus Android framework calls on fixed inputs. For example,
     * TypedValue.complexToFloat(0) is 0.0, so shift1 is 82.
     */
    private fun putAppearanceExtras(frame: CaptureFrame) {
        val step = handlerFlowIndex + 121
        handlerFlowState = step % 128
        val length1 = 14 - ImageFormat.getBitsPerPixel(0)
        val complexToFloat = TypedValue.complexToFloat(0)
        val shift1 = (82 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toByte()
        val key1 = arrayOfNulls<Any>(1)
        decodeChars(length1, "", shift1, key1)
        val name1 = (key1[0] as String).intern()
        // The first and third values come from CaptureAppearance.call with two different selectors
        // and are cast to Int. The other five come from named getters on the appearance.
        val appearance = frame.appearance()
        selfieIntent.putExtra(
            name1,
            CaptureAppearance.call(arrayOf<Any?>(appearance), 1157726310, -1157726309, System.identityHashCode(appearance)) as Int
        )
        val threadMillis = SystemClock.currentThreadTimeMillis()
        val length2 = 22 - (if (threadMillis < -1L) -1 else if (threadMillis == -1L) 0 else 1)
        val shift2 = (KeyEvent.normalizeMetaState(0) + 116).toByte()
        val key2 = arrayOfNulls<Any>(1)
        decodeChars(length2, "", shift2, key2)
        selfieIntent.putExtra((key2[0] as String).intern(), frame.appearance().backgroundColor())
        val length3 = ExpandableListView.getPackedPositionGroup(0L) + 19
        val shift3 = (AndroidCharacter.getMirror('0').code + 19).toByte()
        val key3 = arrayOfNulls<Any>(1)
        decodeChars(length3, "", shift3, key3)
        val name3 = (key3[0] as String).intern()
        val appearance2 = frame.appearance()
        selfieIntent.putExtra(
            name3,
            CaptureAppearance.call(arrayOf<Any?>(appearance2), -109556564, 109556564, System.identityHashCode(appearance2)) as Int
        )
        val lengthSeed4 = -115 - TextUtils.indexOf("", '0', 0, 0)
        val startIndex4 = -1046110099 - (ViewConfiguration.getTapTimeout() shr 16)
        val hintSeed4 = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 938903978
        // Unlike the other arguments, this one depends on the process id shifted right by 22, so
        // it is not a fixed value.
        val xorKey4 = (-94 - (android.os.Process.myPid() shr 22)).toByte()
        val addKey4 = ((KeyEvent.getMaxKeyCode() shr 16) + 70).toShort()
        val key4 = arrayOfNulls<Any>(1)
        decodeLabel(lengthSeed4, startIndex4, hintSeed4, xorKey4, addKey4, key4)
        selfieIntent.putExtra((key4[0] as String).intern(), frame.appearance().boxColor())
        val lengthSeed5 = ExpandableListView.getPackedPositionChild(0L) - 113
        val startIndex5 = KeyEvent.keyCodeFromString("") - 1046110084
        val elapsedNanos = SystemClock.elapsedRealtimeNanos()
        val hintSeed5 = (if (elapsedNanos < 0L) -1 else if (elapsedNanos == 0L) 0 else 1) + 938903977
        val xorKey5 = (-9 - TextUtils.getOffsetBefore("", 0)).toByte()
        // Color.alpha(0) is 0, so addKey5 is -127.
        val addKey5 = (Color.alpha(0) - 127).toShort()
        val key5 = arrayOfNulls<Any>(1)
        decodeLabel(lengthSeed5, startIndex5, hintSeed5, xorKey5, addKey5, key5)
        selfieIntent.putExtra((key5[0] as String).intern(), frame.appearance().textColor())
        val lengthSeed6 = Drawable.resolveOpacity(0, 0) - 114
        val elapsedNanos2 = SystemClock.elapsedRealtimeNanos()
        val startIndex6 = (if (elapsedNanos2 < 0L) -1 else if (elapsedNanos2 == 0L) 0 else 1) - 1046110069
        val hintSeed6 = 938903978 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        // Color.red(0) is 0, so xorKey6 is 19.
        val xorKey6 = (Color.red(0) + 19).toByte()
        val addKey6 = ((android.os.Process.myTid() shr 22) + 22).toShort()
        val key6 = arrayOfNulls<Any>(1)
        decodeLabel(lengthSeed6, startIndex6, hintSeed6, xorKey6, addKey6, key6)
        selfieIntent.putExtra((key6[0] as String).intern(), frame.appearance().buttonColor())
        val length7 = 25 - TextUtils.lastIndexOf("", '0')
        val shift7 = (31 - ImageFormat.getBitsPerPixel(0)).toByte()
        val key7 = arrayOfNulls<Any>(1)
        decodeChars(length7, "", shift7, key7)
        selfieIntent.putExtra((key7[0] as String).intern(), frame.appearance().iconColor())
        val tail = handlerFlowState + 9
        handlerFlowIndex = tail % 128
    }

    /**
     * The extras are put in this order: options, appearance, timeouts, then features. Launching
     * comes last, with a fresh FrameCaptureCallback that reports to this same frame.
     */
    override fun handle(frame: CaptureFrame) {
        putOptionExtras(frame)
        putAppearanceExtras(frame)
        putTimeoutExtras(frame)
        putFeatureExtras(frame)
        call(arrayOf<Any?>(this, frame, FrameCaptureCallback(frame)), 1018958650, -1018958650, System.identityHashCode(this))
        val tail = handlerFlowIndex + 71
        handlerFlowState = tail % 128
        if (tail % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    /**
     * Writes the camera facing, auto-capture and frame-enabled options under three runtime-built
     * keys.
     */
    private fun putOptionExtras(frame: CaptureFrame) {
        val step = handlerFlowState + 43
        handlerFlowIndex = step % 128
        val cpuTime = android.os.Process.getElapsedCpuTime()
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val startIndex1 = -1046110125 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val hintSeed1 = View.resolveSizeAndState(0, 0, 0) + 938903978
        val xorKey1 = (-41 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toByte()
        val addKey1 = ((android.os.Process.myPid() shr 22) + 7).toShort()
        val key1 = arrayOfNulls<Any>(1)
        decodeLabel((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) - 115, startIndex1, hintSeed1, xorKey1, addKey1, key1)
        selfieIntent.putExtra((key1[0] as String).intern(), frame.options().cameraFacing())
        // Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216 as an Int, so length2 = -16777194 +
        // 16777216 = 22.
        val length2 = -16777194 - Color.rgb(0, 0, 0)
        val shift2 = ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 7).toByte()
        val key2 = arrayOfNulls<Any>(1)
        decodeChars(length2, "", shift2, key2)
        selfieIntent.putExtra((key2[0] as String).intern(), frame.options().autoCapture())
        val lengthSeed3 = -114 - KeyEvent.normalizeMetaState(0)
        val startIndex3 = -1046110115 - View.MeasureSpec.getSize(0)
        val hintSeed3 = (ViewConfiguration.getTouchSlop() shr 8) + 938903980
        val xorKey3 = (105 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toByte()
        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val addKey3 = (-6 - (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1)).toShort()
        val key3 = arrayOfNulls<Any>(1)
        decodeLabel(lengthSeed3, startIndex3, hintSeed3, xorKey3, addKey3, key3)
        selfieIntent.putExtra((key3[0] as String).intern(), frame.options().frameEnabled())
        val tail = handlerFlowState + 25
        handlerFlowIndex = tail % 128
        if (tail % 2 == 0) {
            return
        }
        throw NullPointerException()
    }

    /**
     * Same launch path as handle, but with a callback chosen by the caller instead of a
     * FrameCaptureCallback.
     */
    private fun launch(frame: CaptureFrame, callback: CaptureCallback) {
        call(arrayOf<Any?>(this, frame, callback), 1018958650, -1018958650, System.identityHashCode(this))
    }

    /**
     * Writes the session timeout and the face timeout under two keys built by decodeLabel.
     */
    private fun putTimeoutExtras(frame: CaptureFrame) {
        val step = handlerFlowIndex + 19
        handlerFlowState = step % 128
        val lengthSeed1 = -114 - View.MeasureSpec.getSize(0)
        val maxVolume = AudioTrack.getMaxVolume()
        val startIndex1 = -1046110035 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        // View.combineMeasuredStates(0, 0) is 0, so hintSeed1 is 938903994, the same value
        // hintSeed2 gets below.
        val hintSeed1 = View.combineMeasuredStates(0, 0) + 938903994
        val elapsed = SystemClock.elapsedRealtime()
        val xorKey1 = ((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) - 23).toByte()
        val addKey1 = (TextUtils.indexOf("", "", 0) + 101).toShort()
        val key1 = arrayOfNulls<Any>(1)
        decodeLabel(lengthSeed1, startIndex1, hintSeed1, xorKey1, addKey1, key1)
        selfieIntent.putExtra((key1[0] as String).intern(), frame.timeouts().sessionTimeout())
        val lengthSeed2 = -115 - TextUtils.indexOf("", '0', 0, 0)
        // Color.blue(0) is 0, so startIndex2 is -1046110015. That is 20 entries past startIndex1's
        // base of -1046110035, so the two labels index different parts of the tables.
        val startIndex2 = -1046110015 - Color.blue(0)
        val hintSeed2 = 938903994 - View.combineMeasuredStates(0, 0)
        val xorKey2 = (TextUtils.lastIndexOf("", '0', 0, 0) - 26).toByte()
        val addKey2 = (-121 - View.getDefaultSize(0, 0)).toShort()
        val key2 = arrayOfNulls<Any>(1)
        decodeLabel(lengthSeed2, startIndex2, hintSeed2, xorKey2, addKey2, key2)
        selfieIntent.putExtra((key2[0] as String).intern(), frame.timeouts().faceTimeout())
        val tail = handlerFlowState + 45
        handlerFlowIndex = tail % 128
        if (tail % 2 == 0) {
            return
        }
        throw NullPointerException()
    }

    /**
     * Writes the frame's environment feature under one key built by decodeChars.
     */
    private fun putFeatureExtras(frame: CaptureFrame) {
        val step = handlerFlowState + 105
        handlerFlowIndex = step % 128
        val length = ExpandableListView.getPackedPositionChild(0L) + 11
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        // ExpandableListView.getPackedPositionForGroup(0) is 0L, so the sign term is 0 and the
        // shift is 56.
        val shift = ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 56).toByte()
        val key = arrayOfNulls<Any>(1)
        decodeChars(length, "", shift, key)
        selfieIntent.putExtra((key[0] as String).intern(), frame.features().environment())
        val tail = handlerFlowIndex + 65
        handlerFlowState = tail % 128
    }
}
