/*
 * Builds the message of a runtime exception raised for a media item by joining a decoded prefix,
 * the name of the media's file and a decoded suffix. The companion keeps shared mutable decode
 * state (a byte array, a substitution table, a key char and two step counters), which its
 * initializer sets before any message is built. buildMessage calls decryptString twice.
 * decryptString finds helper methods by reflection through ReflectionRegistry, caches each Method
 * under a fixed int key, and calls decodeString to get the method names.
 */
package io.unico.liveness.sdk.exceptions

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import io.unico.internal.DecryptState
import io.unico.internal.ReflectionRegistry
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import java.lang.reflect.Method

/**
 * The message is computed before the RuntimeException constructor runs, and it needs the
 * companion's decode state, which the companion initializer has already filled.
 */
class NoSuchMediaException(media: OzAbstractMedia) :
    RuntimeException(buildMessage(media)) {

    companion object {
        /**
         * Source bytes walked by decodeString. When null, decodeString takes the branch that never
         * reads them.
         */
        private var decodeBytes: ByteArray? = null
        private var decodeSeed = 0
        /**
         * stepIndex and stepCounter are reduced with % 128 wherever they are updated, so they stay
         * in 0..127. Their parity picks branches in decryptString, so each call depends on the
         * calls before it.
         */
        private var stepIndex = 0
        private var stepCounter = 0
        /**
         * Mapped through the reflected char method to give keyCode, the width of the substitution
         * grid.
         */
        private var cancelKey = '\u0000'
        /**
         * Read as a grid indexed row * keyCode + column, after each char is mapped through the
         * reflected method.
         */
        private var substitutionTable: CharArray? = null

        /**
         * initDecodeData runs first, so decodeBytes is set before the counters and table are given
         * their starting values.
         */
        init {
            initDecodeData()
            stepIndex = 0
            stepCounter = 1
            cancelKey = '\u0f1c'
            substitutionTable = charArrayOf()
        }

        /**
         * Each decryptString call writes its text into a one-slot array. For any pid below
         * 4,194,304, the shift by 22 gives 0, so the first key is 99.
         */
        private fun buildMessage(media: OzAbstractMedia): String {
            val prefixHolder = arrayOfNulls<Any>(1)
            decryptString(
                14 - TextUtils.getOffsetBefore("", 0),
                "",
                ((Process.myPid() shr 22) + 99).toByte(),
                prefixHolder
            )
            // The cast needs decryptString to have filled slot 0. intern returns the pooled copy
            // of the decoded text.
            val prefix = (prefixHolder[0] as String).intern()
            val name = media.mediaFile.name
            val suffixHolder = arrayOfNulls<Any>(1)
            // For a scrollbar size below 256 the length is 20, and for a jump-tap timeout below
            // 65536 the key is 109.
            decryptString(
                20 - (ViewConfiguration.getScrollBarSize() shr 8),
                "",
                ((ViewConfiguration.getJumpTapTimeout() shr 16) + 109).toByte(),
                suffixHolder
            )
            return prefix + name + (suffixHolder[0] as String).intern()
        }

        // Failures inside reflective calls are rethrown as their cause when one exists.
        private inline fun <T> unwrapCause(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Method.invoke wraps a thrown exception in InvocationTargetException, so
                // rethrowing the cause gives callers the helper's own exception.
                throw e.cause ?: e
            }

        /**
         * Decodes length chars of input into result[0]. It updates the step counters, maps the
         * table and key through a reflected method, and decodes a trailing odd char alone. It then
         * decodes pairs on a grid: same-row pairs shift one column left, and other pairs trade
         * columns. Finally it XORs every char with 0x359a.
         */
        private fun decryptString(
            length: Int,
            input: String?,
            key: Byte,
            result: Array<Any?>
        ) {
            // From the starting stepCounter of 1, step is 122, and that value is stored in
            // stepIndex.
            var step = (stepCounter + 121) % 128
            stepIndex = step
            val decodedChars: CharArray?
            if (input == null) {
                decodedChars = null
            } else {
                step += 101
                stepCounter = step % 128
                // Continuing from 122: step becomes 223 and stepCounter becomes 95. Because 223 is
                // odd, the call goes on instead of throwing.
                if (step % 2 == 0) {
                    input.toCharArray()
                    throw NullPointerException()
                }
                decodedChars = input.toCharArray()
            }
            // ctx carries the pair position, both chars and their rows and columns between this
            // loop and the reflected helpers it passes ctx to.
            val ctx = DecryptState()
            var lookupTable = substitutionTable
            // The initializer sets an empty table, so this loop runs zero times and the converted
            // table is empty too.
            if (lookupTable != null) {
                val size = lookupTable.size
                val converted = CharArray(size)
                for (index in 0 until size) {
                    val code = lookupTable[index].code
                    converted[index] = unwrapCause {
                        val methodCache = ReflectionRegistry.methodCache
                        // On a cache miss, the Method is resolved once and stored under the same
                        // key, so later calls skip the class and name lookup.
                        val method = methodCache[-857155057]
                            ?: run {
                                val targetClass = ReflectionRegistry.findClass(
                                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1644,
                                    (TextUtils.indexOf("", '0', 0) + 1).toChar(),
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 47
                                ) as Class<*>
                                val nameArray = arrayOfNulls<Any>(1)
                                // With characterCount 0, decodeString builds a one-byte name
                                // without reading decodeBytes.
                                decodeString(0, 0, 0, nameArray)
                                targetClass.getMethod(nameArray[0] as String, Int::class.javaPrimitiveType)
                                    .also {
                                        methodCache[-857155057] = it
                                    }
                            }
                        (method as Method).invoke(null, code) as Char
                    }
                }
                lookupTable = converted
            }
            val keyChar = cancelKey
            val currentDecodeKey = unwrapCause {
                val methodCache = ReflectionRegistry.methodCache
                val method = methodCache[-857155057]
                    ?: run {
                        // PointF.length(0, 0) is 0, so classId is 1644. lastIndexOf on "" is -1,
                        // so classKey is char 0. A non-negative thread time gives 47. These are
                        // the same arguments the table lookup above builds from its platform
                        // values.
                        val distance = PointF.length(0.0f, 0.0f)
                        val classId = (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 1644
                        val classKey = (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val targetClass = ReflectionRegistry.findClass(
                            classId,
                            classKey,
                            48 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                        ) as Class<*>
                        val nameArray = arrayOfNulls<Any>(1)
                        decodeString(0, 0, 0, nameArray)
                        targetClass.getMethod(nameArray[0] as String, Int::class.javaPrimitiveType)
                            .also {
                                methodCache[-857155057] = it
                            }
                    }
                (method as Method).invoke(null, keyChar.code) as Char
            }
            // keyCode is the number of columns in each grid row, used both in the row * keyCode
            // index and as the modulus for column shifts.
            val keyCode = currentDecodeKey.code
            val resultChars = CharArray(length)
            val pairLength: Int
            // From the state above, oddStep is 133 and stepCounter becomes 5. Since 133 is odd, a
            // length of 15 gives pairLength 14, and char 14 is decoded by subtracting key.
            if (length % 2 != 0) {
                val oddStep = stepIndex + 11
                stepCounter = oddStep % 128
                if (oddStep % 2 != 0) {
                    pairLength = length - 1
                    resultChars[pairLength] = (decodedChars!![pairLength].code - key).toChar()
                } else {
                    pairLength = length + 96
                    resultChars[pairLength] = (decodedChars!![pairLength].code + key).toChar()
                }
            } else {
                pairLength = length
            }
            // Characters are decoded two at a time through the substitution table.
            if (pairLength > 1) {
                // Each pass handles the chars at position and position + 1 and then advances by 2,
                // so only pairLength chars go through the grid.
                ctx.index = 0
                while (true) {
                    val position = ctx.index
                    if (position >= pairLength) {
                        break
                    }
                    val first = decodedChars!![position]
                    ctx.firstChar = first
                    val second = decodedChars[position + 1]
                    ctx.secondChar = second
                    if (first != second) {
                        val methodCache = ReflectionRegistry.methodCache
                        // The helper receives ctx. ctx.secondColumn is read only after the call,
                        // so any value the helper stores there is the value compared.
                        val lookupColumn = unwrapCause {
                            val args = arrayOf<Any?>(
                                ctx, ctx, keyCode, ctx, ctx, keyCode, ctx,
                                ctx, keyCode, ctx, ctx, keyCode, ctx
                            )
                            val method = methodCache[446616814]
                                ?: run {
                                    val uptime = SystemClock.uptimeMillis()
                                    val targetClass = ReflectionRegistry.findClass(
                                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 200,
                                        (514 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar(),
                                        30 - (ViewConfiguration.getTouchSlop() shr 8)
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    val parameterTypes = arrayOf<Class<*>?>(
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType,
                                        Any::class.java
                                    )
                                    targetClass.getMethod("", *parameterTypes)
                                        .also {
                                            methodCache[446616814] = it
                                        }
                                }
                            (method as Method).invoke(null, *args) as Int
                        }
                        val secondColumn = ctx.secondColumn
                        if (lookupColumn == secondColumn) {
                            // Both chars are in the same column. The first index comes from a
                            // second reflected helper, and the second index comes from the stored
                            // row and column.
                            val targetIndex = unwrapCause {
                                val args = arrayOf<Any?>(
                                    ctx, ctx, keyCode, keyCode, ctx, ctx,
                                    keyCode, keyCode, ctx, keyCode, ctx
                                )
                                val method = methodCache[132651881]
                                    ?: run {
                                        val targetClass = ReflectionRegistry.findClass(
                                            1917 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                            Color.alpha(0).toChar(),
                                            TextUtils.indexOf("", '0') + 46
                                        ) as Class<*>
                                        val nameArray = arrayOfNulls<Any>(1)
                                        decodeString(0, 0, 1, nameArray)
                                        val intType = Int::class.javaPrimitiveType
                                        val parameterTypes = arrayOf<Class<*>?>(
                                            Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, intType, Any::class.java
                                        )
                                        targetClass.getMethod(nameArray[0] as String, *parameterTypes)
                                            .also {
                                                methodCache[132651881] = it
                                            }
                                    }
                                (method as Method).invoke(null, *args) as Int
                            }
                            // For example, keyCode 5, secondRow 2 and secondColumn 3 give index
                            // 13.
                            val secondIndex = ctx.secondRow * keyCode + ctx.secondColumn
                            val target = ctx.index
                            resultChars[target] = lookupTable!![targetIndex]
                            resultChars[target + 1] = lookupTable[secondIndex]
                        } else {
                            val firstRow = ctx.firstRow
                            val secondRow = ctx.secondRow
                            // Same row: each column moves one to the left, wrapping around. With
                            // keyCode 5, column 0 becomes (0 + 4) % 5 = 4.
                            if (firstRow == secondRow) {
                                val shiftedFirst = (ctx.firstColumn + keyCode - 1) % keyCode
                                ctx.firstColumn = shiftedFirst
                                val shiftedSecond = (secondColumn + keyCode - 1) % keyCode
                                ctx.secondColumn = shiftedSecond
                                val target = ctx.index
                                resultChars[target] = lookupTable!![firstRow * keyCode + shiftedFirst]
                                resultChars[target + 1] = lookupTable[secondRow * keyCode + shiftedSecond]
                                val rowStep = stepCounter + 119
                                stepIndex = rowStep % 128
                            } else {
                                // Different rows and columns: each char keeps its own row and
                                // takes the other char's column.
                                val secondIndex = secondRow * keyCode + ctx.firstColumn
                                val target = ctx.index
                                resultChars[target] = lookupTable!![firstRow * keyCode + secondColumn]
                                resultChars[target + 1] = lookupTable[secondIndex]
                                val crossStep = stepIndex + 41
                                stepCounter = crossStep % 128
                            }
                        }
                    } else {
                        // Equal chars skip the grid. With key 99, a char code of 200 becomes 101.
                        resultChars[position] = (first.code - key).toChar()
                        resultChars[position + 1] = (second.code - key).toChar()
                    }
                    ctx.index += 2
                }
            }
            // The XOR also covers the trailing char written by the odd-length step.
            for (i in 0 until length) {
                resultChars[i] = (resultChars[i].code xor 0x359a).toChar()
            }
            result[0] = String(resultChars)
        }

        /**
         * Produces 1 - 3 * characterCount bytes. It starts from keyShift * 2 + 98 and subtracts
         * successive decodeBytes entries from position + 1 onward. Each running value is kept as
         * one byte and read as ISO-8859-1, so every byte becomes exactly one char.
         */
        private fun decodeString(characterCount: Byte, bytesToDecode: Byte, keyShift: Byte, decodedArray: Array<Any?>) {
            var currentValue = keyShift * 2 + 98
            val encodedBytes = decodeBytes
            var position = 3 - bytesToDecode * 3
            val size = 1 - characterCount * 3
            val charArray = ByteArray(size)
            val lastIndex = size - 1
            var charIndex = 0
            // With no byte array, the start value becomes lastIndex - position, and the !! below
            // is reached only when more than one byte is needed.
            if (encodedBytes == null) {
                currentValue = lastIndex - position
            }
            while (true) {
                position++
                charArray[charIndex] = currentValue.toByte()
                if (charIndex == lastIndex) {
                    decodedArray[0] = String(charArray, Charsets.ISO_8859_1)
                    return
                }
                val encoded = encodedBytes!![position]
                charIndex++
                currentValue -= encoded
            }
        }

        /**
         * Called from the companion initializer. It sets decodeBytes to an empty array, so any
         * decodeString call that needs more than one byte would index past its end.
         */
        @JvmStatic
        internal fun initDecodeData() {
            decodeBytes = byteArrayOf()
            decodeSeed = 183
        }
    }
}
