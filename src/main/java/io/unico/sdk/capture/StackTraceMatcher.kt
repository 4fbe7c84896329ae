/*
 * Tests whether a throwable's stack trace passes through any class whose name contains one of two
 * strings built once, when the companion object is first used. The init block fills the key and
 * table fields, then calls decode twice with lengths and shifts derived from platform calls on
 * constant arguments, and stores the interned results in prefixes. decode turns character pairs
 * into new pairs through an alphabet and a width fetched by reflection, keeping reflected methods
 * in ReflectionCache.methodCache so each lookup runs once. decodeName supplies reflective method
 * names, and the four state and counter fields only steer branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class StackTraceMatcher {
    companion object {
        /**
         * Source bytes read by decodeName; initKeys sets this to an empty array, so it is non-null
         * once init has run.
         */
        private var keyBytes: ByteArray? = null
        private var keyOffset = 0
        /**
         * Passed through the reflected int-to-char method in decode to obtain the width used for
         * all row and column arithmetic.
         */
        private var tableKey = '\u0000'
        /**
         * Alphabet copied and translated character by character in decode; initTable leaves it
         * empty, so that translation loop runs zero times.
         */
        private var table: CharArray? = null
        /**
         * These counters are reassigned modulo 128, so they stay within 0..127, and their parity
         * picks branches in init, decode and matchesStackTrace; they never feed into a decoded or
         * returned value.
         */
        private var decodeState = 0
        private var decodeCounter = 0
        private var checkState = 0
        private var checkCounter = 0
        /**
         * Assigned once at the end of decoding in the init block and read on every
         * matchesStackTrace call.
         */
        private val prefixes: List<String>

        init {
            // initKeys and initTable must run before the decode calls below, since decode reads
            // table and tableKey and decodeName reads keyBytes.
            initKeys()
            decodeState = 0
            decodeCounter = 1
            checkState = 0
            checkCounter = 1
            initTable()

            val pointLength = PointF.length(0.0f, 0.0f)
            // PointF.length(0, 0) is 0, so the sign test yields 0 and the length is 8; the same
            // sign-to-int pattern recurs below with platform calls on constant inputs.
            val firstLength = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 8
            val firstShift = (76 - ExpandableListView.getPackedPositionType(0L)).toByte()
            val first = arrayOfNulls<Any>(1)
            decode(firstLength, firstShift, "", first)
            // intern returns the canonical pooled instance for this content, so equal strings
            // share one object.
            val firstPrefix = (first[0] as String).intern()

            val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            // A positive timeout gives 28, zero gives 27, a negative one gives 26.
            val secondLength = (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) + 27
            // MeasureSpec.getSize(0) strips the mode bits from 0 and returns 0, so the shift is
            // 29.
            val secondShift = (View.MeasureSpec.getSize(0) + 29).toByte()
            val second = arrayOfNulls<Any>(1)
            decode(secondLength, secondShift, "", second)
            val secondPrefix = (second[0] as String).intern()

            // listOf keeps this order, so for each frame the first decoded string is tested before
            // the second.
            prefixes = listOf(firstPrefix, secondPrefix)

            // With checkState still 0 here, next is 67, which is odd, so the throw is not taken
            // and checkCounter becomes 67.
            val next = checkState + 67
            checkCounter = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Returns true when any frame of the throwable's stack trace belongs to a class
         * whose name contains one of the decoded prefixes.
         */
        @JvmStatic
        fun matchesStackTrace(e: Throwable): Boolean {
            val entry = checkState + 87
            checkCounter = entry % 128
            val stackTrace = e.stackTrace
            // Frames are scanned in the order getStackTrace returns them and the first hit ends
            // the scan; an empty trace skips the loop and yields false.
            for (element in stackTrace) {
                val step = checkCounter + 49
                checkState = step % 128
                if (step % 2 != 0) {
                    // Opaque-predicate trap
                    val trap = 61 / 0
                }
                // found is reset for each frame, so a hit on one frame is never carried to the
                // next.
                var found = false
                if (prefixes.isEmpty()) {
                    val next = checkCounter + 87
                    checkState = next % 128
                } else {
                    for (prefix in prefixes) {
                        val next = checkState + 13
                        checkCounter = next % 128
                        // contains matches the prefix anywhere in the fully qualified class name,
                        // not only at its start.
                        if (element.className.contains(prefix)) {
                            val hit = checkState + 111
                            checkCounter = hit % 128
                            found = true
                            break
                        }
                    }
                }
                if (found) {
                    val hit = checkState + 111
                    checkCounter = hit % 128
                    return true
                }
            }
            // Reached only when no frame's class name contains any prefix.
            return false
        }

        /**
         * Decodes an obfuscated string into out[0]. Pairs of characters are substituted
         * through the decoded table, then every character is xored with a fixed mask.
         */
        private fun decode(length: Int, shift: Byte, data: String?, out: Array<Any?>) {
            // A null data leaves chars null, while the pair loop and odd-length tail dereference
            // it with !!, so a non-null string is needed whenever length is above zero.
            val chars: CharArray?
            if (data != null) {
                val next = decodeCounter + 115
                decodeState = next % 128
                if (next % 2 != 0) {
                    data.toCharArray()
                    throw NullPointerException()
                }
                chars = data.toCharArray()
            } else {
                chars = null
            }
            // Carries the current pair index, its two characters, and the row and column values
            // that the branches below read.
            val state = CipherState()
            try {
                var alphabet = table
                // Each table character is mapped through the reflected int-to-char method; the
                // mapped copy replaces alphabet for this call only, and table itself is left
                // unchanged.
                if (alphabet != null) {
                    val size = alphabet.size
                    val decoded = CharArray(size)
                    for (i in 0 until size) {
                        val next = decodeCounter + 25
                        decodeState = next % 128
                        val args = arrayOf<Any?>(alphabet[i].code)
                        val cache = ReflectionCache.methodCache
                        // This lookup and the width lookup share key -1127445508, so whichever
                        // runs first stores the Method and the other reuses it.
                        var method = cache[-1127445508]
                        if (method == null) {
                            val first = 3224 - TextUtils.lastIndexOf("", '0')
                            val second = 36 - Color.green(0)
                            val maxVolume = AudioTrack.getMaxVolume()
                            method = (ReflectionCache.loadClass(
                                first,
                                second,
                                (28788 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            cache[-1127445508] = method
                        }
                        // invoke with a null receiver requires the target method to be static.
                        decoded[i] = (method as Method).invoke(null, *args) as Char
                    }
                    alphabet = decoded
                }

                val keyArgs = arrayOf<Any?>(tableKey.code)
                val keyCache = ReflectionCache.methodCache
                var keyMethod = keyCache[-1127445508]
                if (keyMethod == null) {
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val first = 3226 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                    val second = TextUtils.getOffsetAfter("", 0) + 36
                    val pointLength = PointF.length(0.0f, 0.0f)
                    keyMethod = (ReflectionCache.loadClass(
                        first,
                        second,
                        ((if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 28787).toChar()
                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                    keyCache[-1127445508] = keyMethod
                }
                // width is the row length of the alphabet grid: a character sits at row * width +
                // column, as the secondPosition line below computes.
                val width = ((keyMethod as Method).invoke(null, *keyArgs) as Char).code

                val result = CharArray(length)
                val end: Int
                // An odd length leaves one unpaired last character; on the even-parity branch it
                // is decoded alone by subtracting shift, and end = length - 1 keeps it out of
                // pairing.
                if (length % 2 != 0) {
                    val next = decodeCounter + 121
                    decodeState = next % 128
                    val current = decodeState
                    if (next % 2 != 0) {
                        end = length + 70
                        result[end] = (chars!![end].code ushr shift.toInt()).toChar()
                    } else {
                        end = length - 1
                        result[end] = (chars!![end].code - shift).toChar()
                    }
                    val after = current + 5
                    decodeCounter = after % 128
                } else {
                    // An even length pairs every character, for example length 8 gives pairs
                    // starting at 0, 2, 4 and 6.
                    end = length
                }

                // An end of 0 or 1 leaves no pair, so only the final xor pass touches result.
                if (end > 1) {
                    state.index = 0
                    while (true) {
                        val index = state.index
                        if (index >= end) {
                            break
                        }
                        val first = chars!![index]
                        state.first = first
                        val second = chars[index + 1]
                        state.second = second
                        // A pair of identical characters needs no grid lookup; each character just
                        // has shift subtracted.
                        if (first == second) {
                            result[index] = (first.code - shift).toChar()
                            result[index + 1] = (second.code - shift).toChar()
                        } else {
                            val columnArgs = arrayOf<Any?>(
                                state, state, width, state, state, width,
                                state, state, width, state, state, width, state
                            )
                            val cache = ReflectionCache.methodCache
                            var columnMethod = cache[-1691492177]
                            if (columnMethod == null) {
                                val owner = ReflectionCache.loadClass(
                                    1784 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                    45 - TextUtils.lastIndexOf("", '0', 0),
                                    (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                                ) as Class<*>
                                val nameSeed: Byte = 1
                                val nameKey = (nameSeed - 1).toByte()
                                val names = arrayOfNulls<Any>(1)
                                decodeName(nameSeed.toShort(), nameKey, nameKey.toInt(), names)
                                val intType = Int::class.javaPrimitiveType
                                columnMethod = owner.getMethod(
                                    names[0] as String,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java, Any::class.java, intType,
                                    Any::class.java
                                )
                                cache[-1691492177] = columnMethod
                            }
                            // The reflected method takes the state and width repeatedly and
                            // returns a column, which is compared with state.secondColumn to
                            // choose among same column, same row, or neither.
                            val column = (columnMethod as Method).invoke(null, *columnArgs) as Int
                            val secondColumn = state.secondColumn
                            if (column == secondColumn) {
                                val positionArgs = arrayOf<Any?>(
                                    state, state, width, width, state, state,
                                    width, width, state, width, state
                                )
                                var positionMethod = cache[2137547764]
                                if (positionMethod == null) {
                                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                    val threadTime = SystemClock.currentThreadTimeMillis()
                                    val owner = ReflectionCache.loadClass(
                                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 3070,
                                        30 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                        (ExpandableListView.getPackedPositionGroup(0L) + 40840).toChar()
                                    ) as Class<*>
                                    val nameSeed: Byte = 0
                                    val nameKey = nameSeed
                                    val names = arrayOfNulls<Any>(1)
                                    decodeName(nameSeed.toShort(), nameKey, nameKey.toInt(), names)
                                    val intType = Int::class.javaPrimitiveType
                                    positionMethod = owner.getMethod(
                                        names[0] as String,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, Any::class.java, intType, intType,
                                        Any::class.java, intType, Any::class.java
                                    )
                                    cache[2137547764] = positionMethod
                                }
                                val position = (positionMethod as Method).invoke(null, *positionArgs) as Int
                                // In the same-column case the first character comes from the index
                                // the reflected position method returns, while the second is
                                // computed directly as secondRow * width + secondColumn.
                                val secondPosition = state.secondRow * width + state.secondColumn
                                val target = state.index
                                result[target] = alphabet!![position]
                                result[target + 1] = alphabet[secondPosition]
                            } else {
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                // Same row: each column moves one step left with wrap-around;
                                // adding width - 1 before the modulo keeps it non-negative, e.g.
                                // with width 5, column 0 becomes (0 + 5 - 1) % 5 = 4 and column 3
                                // becomes 2.
                                if (firstRow == secondRow) {
                                    val next = decodeState + 19
                                    decodeCounter = next % 128
                                    state.firstColumn = (state.firstColumn + width - 1) % width
                                    val firstColumn = state.firstColumn
                                    state.secondColumn = (secondColumn + width - 1) % width
                                    val shiftedSecondColumn = state.secondColumn
                                    val target = state.index
                                    result[target] = alphabet!![firstRow * width + firstColumn]
                                    result[target + 1] = alphabet[secondRow * width + shiftedSecondColumn]
                                } else {
                                    // Different row and column: the two characters swap columns
                                    // and keep their rows, so the first takes secondColumn and the
                                    // second takes firstColumn.
                                    val secondPosition = secondRow * width + state.firstColumn
                                    val target = state.index
                                    result[target] = alphabet!![firstRow * width + secondColumn]
                                    result[target + 1] = alphabet[secondPosition]
                                }
                            }
                        }
                        // Stepping by two keeps index even, so for an even end the loop stops
                        // exactly at end.
                        state.index += 2
                    }
                }

                // The xor pass covers every position including the odd tail; xor with 0x359a
                // applied twice restores a character, so this step is its own inverse.
                var i = 0
                while (i < length) {
                    val next = decodeCounter + 61
                    decodeState = next % 128
                    val current = decodeState
                    result[i] = (result[i].code xor 0x359a).toChar()
                    i++
                    val after = current + 105
                    decodeCounter = after % 128
                }
                // The result goes back through out[0] rather than a return value, and callers cast
                // it to String.
                out[0] = String(result)
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions from the target in InvocationTargetException, so
                // rethrowing the cause surfaces the target's own exception; a throwable without a
                // cause is rethrown as is.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
        }

        /**
         * An empty table makes decode's translation loop do nothing, so only tableKey, through the
         * width, affects the grid arithmetic.
         */
        private fun initTable() {
            table = CharArray(0)
            tableKey = '\ub534'
        }

        /** Decodes a reflective method name from the key bytes into out[0]. */
        private fun decodeName(seed: Short, lengthKey: Byte, offsetKey: Int, out: Array<Any?>) {
            // The first output byte is seed + 112, and each later byte is the previous value minus
            // the next source byte, a running difference over keyBytes starting at position.
            val start = seed + 112
            val source = keyBytes
            // Output length is 1 - 3 * lengthKey; both callers pass 0, which gives a single byte.
            val size = 1 - lengthKey * 3
            // position starts at 4 - 2 * offsetKey, which is 4 for both callers, and advances by
            // one per later byte.
            var position = 4 - offsetKey * 2
            val bytes = ByteArray(size)
            var value = size - 1
            run block@{
                var last: Int
                var step: Int
                var written: Int
                if (source == null) {
                    last = value
                    step = position
                    written = 0
                } else {
                    val first = 0
                    bytes[first] = start.toByte()
                    written = first + 1
                    // first == value holds when size is 1, so a one-byte name returns before
                    // source is ever indexed.
                    if (first == value) {
                        return@block
                    }
                    step = source[position].toInt()
                    last = value
                    value = start
                }
                while (true) {
                    position++
                    val current = written
                    // toByte keeps only the low 8 bits, so the subtraction wraps around instead of
                    // failing on out-of-range values.
                    value += -step
                    bytes[current] = value.toByte()
                    written = current + 1
                    if (current == last) {
                        break
                    }
                    step = source!![position].toInt()
                }
            }
            // The String(byte[], int hibyte) constructor with hibyte 0 maps each byte b to the
            // char b & 0xff, one char per byte.
            out[0] = java.lang.String(bytes, 0).toString()
        }

        /**
         * An empty but non-null keyBytes makes decodeName take the branch that writes its first
         * byte from start.
         */
        private fun initKeys() {
            keyBytes = ByteArray(0)
            keyOffset = 254
        }
    }
}
