/*
 * Holds a folder identifier and a list of Media as an immutable value, with data-class style
 * accessors, destructuring, copy, equality, hashing and a text form. Most members first advance
 * one of two counters in the companion object, which every instance shares. On one parity of the
 * new value they throw instead of returning. toString builds its text from two fragments that
 * decryptString produces by running a sixteen-round block routine over int arrays, using the
 * companion key table and methods reached by reflection through ClassCache.
 */
package io.unico.liveness.sdk.core.model

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.BlockCipherState
import io.unico.internal.ClassCache
import io.unico.liveness.sdk.network.model.Media
import java.lang.reflect.Method

/**
 * Both constructor values are stored once in private fields and never reassigned, so equals and
 * hashCode depend only on what was passed in.
 */
class OzUploadResult(
    folderId: String,
    sourceMedia: List<Media>
) {

    private val storedFolderId: String = folderId
    private val storedSourceMedia: List<Media> = sourceMedia

    val folderId: String
        get() {
            // Example: with oddCounter at its initial 1, next is 60, evenCounter becomes 60, and
            // because 60 is even the stored id is returned.
            val next = oddCounter + 59
            evenCounter = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return storedFolderId
        }

    val sourceMedia: List<Media>
        get() {
            val even = evenCounter
            // Starting from evenCounter 0, next is 81, which is odd, so oddCounter is briefly 81
            // and is then overwritten with (0 + 55) % 128 = 55 before returning.
            val next = even + 81
            oddCounter = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            oddCounter = (even + 55) % 128
            return storedSourceMedia
        }

    /**
     * Supports val (id, media) = result destructuring; with oddCounter 1 the sum is 82, which is
     * even, so the id is returned.
     */
    operator fun component1(): String {
        val next = oddCounter + 81
        evenCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return storedFolderId
    }

    /**
     * With evenCounter 0 the sum is 107, which is odd, so the list is returned and oddCounter
     * becomes 107.
     */
    operator fun component2(): List<Media> {
        val next = evenCounter + 107
        oddCounter = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return storedSourceMedia
    }

    fun copy(
        folderId: String = storedFolderId,
        sourceMedia: List<Media> = run {
            // This counter update runs only when the caller omits sourceMedia, because default
            // expressions are evaluated only in that case.
            evenCounter = (oddCounter + 51) % 128
            storedSourceMedia
        }
    ): OzUploadResult {
        // The new instance is built before the counter check, so a throw discards it.
        val result = OzUploadResult(folderId, sourceMedia)
        val next = evenCounter + 29
        oddCounter = next % 128
        if (next % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        val next = oddCounter + 27
        evenCounter = next % 128
        // Only the identity shortcut adjusts oddCounter again; the other two exits leave it at its
        // previous value.
        if (this === other) {
            oddCounter = (next % 128 + 17) % 128
            return true
        }
        if (other !is OzUploadResult) {
            return false
        }
        // List equality compares the Media elements pairwise and in order, so the same items in a
        // different order are not equal.
        return storedFolderId == other.storedFolderId && storedSourceMedia == other.storedSourceMedia
    }

    override fun hashCode(): Int {
        val next = oddCounter + 113
        evenCounter = next % 128
        return if (next % 2 != 0) {
            (storedFolderId.hashCode() ushr 124) % storedSourceMedia.hashCode()
        } else {
            // Combines the two field hashes with the usual multiplier 31; for example, hashes 5
            // and 7 give 5 * 31 + 7 = 162.
            storedFolderId.hashCode() * 31 + storedSourceMedia.hashCode()
        }
    }

    override fun toString(): String {
        // decryptString hands back its String through this one-element array rather than a return
        // value.
        val prefix = arrayOfNulls<Any>(1)
        // The length argument is 24 whenever the process id is below 2^22, because the shift then
        // yields 0.
        decryptString(
            intArrayOf(1341175652, -119412199, -960904260, 780413159, -444608361, 1283942979, -92609988, -1887236853, -2143541021, -297693145, 1473815401, -646430401),
            (Process.myPid() shr 22) + 24,
            prefix
        )
        // intern makes repeated calls share one pooled String for the fragment.
        val prefixText = (prefix[0] as String).intern()
        val folder = storedFolderId
        val separator = arrayOfNulls<Any>(1)
        // The length argument is 14 while the key repeat timeout stays below 65536, since the
        // shift is then 0.
        decryptString(
            intArrayOf(-1915382716, 827702314, -1792416959, -1429504221, -572959416, -438341589, 305379219, -2100367271),
            14 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            separator
        )
        // The media list adds its own toString output, and the closing parenthesis is appended
        // literally.
        val text = prefixText + folder + (separator[0] as String).intern() + storedSourceMedia + ")"
        val next = evenCounter + 89
        oddCounter = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return text
    }

    companion object {
        /**
         * offsetA and offsetB are only ever derived from each other inside decryptString, and each
         * result is kept in the range 0 to 127.
         */
        private var offsetA = 0
        private var offsetB = 1
        /**
         * These two counters are shared across all instances and threads; oddCounter starts at 1
         * and evenCounter at 0.
         */
        private var oddCounter = 1
        private var evenCounter = 0
        /**
         * Eighteen entries: slots 0 to 15 feed the sixteen rounds, and slots 16 and 17 are applied
         * after them.
         */
        private var keys = intArrayOf(490523085, 541564957, -2135515424, 182504713, 323675651, -44491919, 556731189, 910404451, 1104345833, 357599495, -239657084, -329043490, -1853712088, 990049757, -762954307, 1958328628, 716779413, -2106815920)

        /**
         * Writes the first len chars of the output into result[0]. Each block reads two ints, so
         * encrypted needs an even size, and len may not exceed encrypted.size * 2.
         */
        private fun decryptString(encrypted: IntArray, len: Int, result: Array<Any?>) {
            val tracker = BlockCipherState()
            val outputBytes = CharArray(4)
            val resultChars = CharArray(encrypted.size * 2)

            // First decoding pass; only the size of the decoded table is used
            val decodedKeys = IntArray(keys.size)
            for (index in keys.indices) {
                offsetB = (offsetA + 63) % 128
                val decoded = try {
                    // Reflection runs only when the cache key misses; later calls reuse the stored
                    // Method.
                    var method = ClassCache.methodCache[-1489075421]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        method = (ClassCache.loadClass(
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 266,
                            (4923 - Color.alpha(0)).toChar(),
                            37 - ExpandableListView.getPackedPositionGroup(0L)
                        ) as Class<*>).getMethod("y", Int::class.javaPrimitiveType)
                        ClassCache.methodCache[-1489075421] = method
                    }
                    (method as Method).invoke(null, keys[index]) as Int
                } catch (e: Throwable) {
                    // Rethrows the cause so callers see the invoked method's own exception rather
                    // than the reflection wrapper.
                    throw e.cause ?: e
                }
                decodedKeys[index] = decoded
            }

            val sourceChecksums = IntArray(decodedKeys.size)
            // The transformed keys are copied into sourceChecksums so that permuteKeys changes
            // that working copy and not the companion keys array.
            val roundKeys = IntArray(keys.size)
            for (index in keys.indices) {
                val decoded = try {
                    var method = ClassCache.methodCache[-1489075421]
                    if (method == null) {
                        method = (ClassCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 267,
                            (TextUtils.lastIndexOf("", '0') + 4924).toChar(),
                            View.resolveSizeAndState(0, 0, 0) + 37
                        ) as Class<*>).getMethod("y", Int::class.javaPrimitiveType)
                        ClassCache.methodCache[-1489075421] = method
                    }
                    (method as Method).invoke(null, keys[index]) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                roundKeys[index] = decoded
            }
            System.arraycopy(roundKeys, 0, sourceChecksums, 0, sourceChecksums.size)

            // Extract blocks of 2
            tracker.index = 0

            // Nothing in this loop body moves tracker.index except the reflected "v" call at its
            // end.
            while (tracker.index < encrypted.size) {
                // Each int is split into its high and low 16-bit halves, stored as chars.
                outputBytes[0] = (encrypted[tracker.index] shr 16).toChar()
                outputBytes[1] = encrypted[tracker.index].toChar()
                outputBytes[2] = (encrypted[tracker.index + 1] shr 16).toChar()
                outputBytes[3] = encrypted[tracker.index + 1].toChar()

                // Example: 0x00010002 splits into chars 1 and 2 and recombines as (1 shl 16) + 2 =
                // 65538.
                tracker.left = (outputBytes[0].code shl 16) + outputBytes[1].code
                tracker.right = (outputBytes[2].code shl 16) + outputBytes[3].code

                // permuteKeys runs on the same array before and after each block, so later blocks
                // see the changed order.
                BlockCipherState.permuteKeys(sourceChecksums)

                // Perform round steps
                for (count in 0..15) {
                    offsetB = (offsetA + 65) % 128
                    // Round count uses slot count, so the sixteen rounds consume slots 0 through
                    // 15 in turn.
                    tracker.left = tracker.left xor sourceChecksums[count]
                    val dispatchHint = BlockCipherState.substitute(tracker.left)

                    val mixed = try {
                        var method = ClassCache.methodCache[-1456527497]
                        if (method == null) {
                            method = (ClassCache.loadClass(
                                230 - Color.alpha(0),
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                Color.alpha(0) + 37
                            ) as Class<*>).getMethod("w", Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            ClassCache.methodCache[-1456527497] = method
                        }
                        (method as Method).invoke(null, tracker, dispatchHint, tracker, tracker) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The halves swap after every round: the old right becomes left, and the mixed
                    // value becomes right.
                    tracker.left = tracker.right
                    tracker.right = mixed
                }

                // Reverse subkeys
                val d = tracker.left
                // After the rounds, the halves are swapped once more and combined with slots 17
                // and 16.
                tracker.left = tracker.right xor sourceChecksums[17]
                tracker.right = d xor sourceChecksums[16]

                // ushr keeps the high half free of sign bits before the cast to char.
                outputBytes[0] = (tracker.left ushr 16).toChar()
                outputBytes[1] = tracker.left.toChar()
                outputBytes[2] = (tracker.right ushr 16).toChar()
                outputBytes[3] = tracker.right.toChar()

                BlockCipherState.permuteKeys(sourceChecksums)

                val j = tracker.index
                // The block at index j fills chars j*2 through j*2+3, so two ints yield four
                // chars.
                resultChars[j * 2] = outputBytes[0]
                resultChars[j * 2 + 1] = outputBytes[1]
                resultChars[j * 2 + 2] = outputBytes[2]
                resultChars[j * 2 + 3] = outputBytes[3]

                // Advances the tracker to the next block
                try {
                    var method = ClassCache.methodCache[-1712713066]
                    if (method == null) {
                        val first = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 304
                        val minVolume = AudioTrack.getMinVolume()
                        method = (ClassCache.loadClass(
                            first,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                            34 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        ) as Class<*>).getMethod("v", Any::class.java, Any::class.java)
                        ClassCache.methodCache[-1712713066] = method
                    }
                    (method as Method).invoke(null, tracker, tracker)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Chars beyond len are dropped from the result.
            val text = String(resultChars, 0, len)
            // Example: with offsetA 0, the rounds set offsetB to 65, so offsetA becomes (65 + 75)
            // % 128 = 12.
            offsetA = (offsetB + 75) % 128
            result[0] = text
        }
    }
}
