/*
 * Models a closed set of cases: four holder classes that carry a Bitmap, a Throwable, an optional
 * TrackerInfo, or a position with an optional Icon, and eight singleton objects with no data.
 * Every holder keeps its value private behind a getter, compares and hashes by that value, and
 * builds toString from a label made by a private decode routine in its own companion object,
 * followed by the stored value. Those decode routines turn packed char, byte or int data into text
 * and hand rounds or single characters to methods found by reflection through a class loader
 * helper. Each Method is stored in a cache under a fixed integer key, so the lookup runs only when
 * that key is still empty. Each companion also keeps counters that getters, equals, hashCode and
 * toString advance modulo 128; their parity picks the branch that runs, so results depend on
 * earlier calls on any instance of the same class.
 */
package io.unico.internal

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.customization.Icon
import java.lang.reflect.Method

/**
 * The subclasses below are the only direct cases, so a when over this type can list them all; none
 * of the holders is a data class, so equality, hashing and text are written by hand in each.
 */
sealed class StringDecoder {
    /**
     * Carries one Bitmap; two holders compare equal when their bitmaps compare equal with
     * Bitmap.equals, and the text form is a decoded label followed by the bitmap's own toString.
     */
    class BitmapHolder(
        bitmap: Bitmap
    ) : StringDecoder() {
        private val storedBitmap = bitmap

        val bitmap: Bitmap
            get() {
                // The result depends on the shared accessCounter: step = accessCounter + 95 is
                // stored modulo 128 into accessState, and only an odd step returns the bitmap.
                // With the starting accessCounter 0 the step is 95, accessState becomes 95 and the
                // bitmap is returned; with accessCounter 1 the step is 96 and NullPointerException
                // is thrown instead.
                val step = accessCounter + 95
                accessState = step % 128
                if (step % 2 != 0) {
                    return storedBitmap
                }
                throw NullPointerException()
            }

        override fun equals(other: Any?): Boolean {
            var state = accessState
            val step = state + 109
            accessCounter = step % 128
            // Distinct objects are handled first: a value that is not a BitmapHolder yields false,
            // and another holder yields the result of comparing the two stored bitmaps with ==,
            // which calls Bitmap.equals.
            if (this !== other) {
                if (other !is BitmapHolder) {
                    state += 85
                    accessCounter = state % 128
                    return false
                }
                return storedBitmap == other.storedBitmap
            }
            // Reached only when other is this object; the answer is the parity of accessState +
            // 117, so with accessState 1 the sum is 118 and true comes back, while with
            // accessState 0 the sum is 117 and false comes back.
            state += 117
            accessCounter = state % 128
            return state % 2 == 0
        }

        override fun hashCode(): Int {
            // An odd step, meaning accessCounter is even, returns the bitmap's hash and then sets
            // accessState from accessCounter + 5; accessCounter itself is not changed, so two
            // calls in a row see the same parity. An even step evaluates the hash and then throws
            // NullPointerException.
            val step = accessCounter + 69
            accessState = step % 128
            if (step % 2 != 0) {
                val hash = storedBitmap.hashCode()
                val next = accessCounter + 5
                accessState = next % 128
                return hash
            }
            storedBitmap.hashCode()
            throw NullPointerException()
        }

        override fun toString(): String {
            // The label comes from decode with this int source and a requested length;
            // Color.red(0) extracts bits 16 to 23 of zero, which is 0, so the length is 22
            // characters.
            val data = intArrayOf()
            val length = Color.red(0) + 22
            val out = arrayOfNulls<Any>(1)
            decode(data, length, out)
            // When decode returns normally it has stored a String in out[0], which is what makes
            // this cast hold; intern gives the pooled instance of the label before the bitmap text
            // is appended.
            val text = (out[0] as String).intern() + storedBitmap + ""
            val step = accessState + 59
            accessCounter = step % 128
            return text
        }

        /**
         * State here is per class, not per instance: all BitmapHolder objects share these
         * counters, the key array and the decode routine.
         */
        companion object {
            /**
             * decodeCounter and decodeState are touched only by decode, where they alternate as
             * the two halves of a step counter kept modulo 128.
             */
            private var decodeCounter = 0
            private var decodeState = 1
            /**
             * accessState and accessCounter are advanced by the getter, equals, hashCode and
             * toString; their starting values 1 and 0 decide which branch the first calls take.
             */
            private var accessState = 1
            private var accessCounter = 0
            /**
             * Raw round keys; decode never uses them directly but first maps every entry through a
             * reflected int-to-int method, and the rounds read the mapped values at indexes 0
             * through 17.
             */
            private val roundKeys: IntArray? = intArrayOf()

            // Decodes a string from pairs of 32-bit words with a 16-round Feistel network; result goes to out[0]
            private fun decode(data: IntArray, length: Int, out: Array<Any?>) {
                // FeistelState carries the block index and the left and right halves; it is the
                // object passed to the reflected round and step methods, so those methods receive
                // the same fields this loop reads and writes.
                val state = FeistelState()
                // Scratch for one block: four 16-bit chars, the high and low halves of two
                // consecutive int words.
                val block = CharArray(4)
                // Every int word yields two chars, so data with 6 words gives 12 slots.
                val result = CharArray(data.size * 2)
                var keys = roundKeys
                // When roundKeys is null this pass is skipped and keys stays null, so the !! on
                // the size read below throws NullPointerException.
                if (keys != null) {
                    val keyCount = keys.size
                    val decodedKeys = IntArray(keyCount)
                    for (keyIndex in 0 until keyCount) {
                        val key = keys[keyIndex]
                        // Each key is replaced by the Int the reflected method returns for it; the
                        // array built here has the same length as roundKeys.
                        decodedKeys[keyIndex] = try {
                            val cache = HiddenClassLoader.methodCache
                            var method = cache[-1489075421]
                            // On a cache miss the class is loaded once, its public method taking
                            // one int is looked up, and the result is stored, so later keys and
                            // later decodes skip the lookup.
                            if (method == null) {
                                // The loadClass arguments come from platform calls with fixed
                                // inputs: TextUtils.lastIndexOf on an empty text gives -1, so the
                                // first is 267; a tap timeout shifted right by 16 is 0 for any
                                // timeout under 65536 ms, so the char is 4923; TextUtils.indexOf
                                // over an empty range gives -1, so the last is 37.
                                method = (HiddenClassLoader.loadClass(
                                    TextUtils.lastIndexOf("", '0') + 268,
                                    ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 4923).toChar(),
                                    TextUtils.indexOf("", '0', 0, 0) + 38
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                cache[-1489075421] = method
                            }
                            (method as Method).invoke(null, key) as Int
                        } catch (e: Throwable) {
                            // Method.invoke wraps whatever the target throws in
                            // InvocationTargetException; rethrowing its cause lets callers see the
                            // original exception type, while an exception without a cause is
                            // rethrown as is.
                            throw e.cause ?: e
                        }
                    }
                    val step = decodeState + 97
                    decodeCounter = step % 128
                    keys = decodedKeys
                }
                // count equals roundKeys.size; it bounds both the working copy and the arraycopy
                // below.
                val count = keys!!.size
                // Holds the keys the rounds actually read; it is filled by System.arraycopy, so it
                // is a separate array from roundKeys and from both mapped arrays.
                val workingKeys = IntArray(count)
                // Second mapping pass over roundKeys with the same reflected method and cache
                // entry; its output, not the first pass's, is what gets copied into workingKeys.
                var source = roundKeys
                if (source != null) {
                    val step = decodeState + 79
                    decodeCounter = step % 128
                    val sourceCount = source.size
                    val decodedSource = IntArray(sourceCount)
                    var sourceIndex = 0
                    while (sourceIndex < sourceCount) {
                        // The arm taken for each entry follows the parity of decodeState + 79;
                        // with decodeState 1 the sum is 80, even, so the second arm runs and
                        // sourceIndex moves forward by one.
                        val branch = decodeState + 79
                        decodeCounter = branch % 128
                        if (branch % 2 != 0) {
                            val key = source[sourceIndex]
                            decodedSource[sourceIndex] = try {
                                val cache = HiddenClassLoader.methodCache
                                var method = cache[-1489075421]
                                if (method == null) {
                                    val uptime = SystemClock.uptimeMillis()
                                    // Same class arguments as the other two sites: the jump-tap
                                    // timeout shifted right by 16 is 0 for values under 65536,
                                    // Color.alpha(0) is 0, and a positive uptime makes
                                    // compareTo(0L) return 1, giving 267, 4923 and 37.
                                    method = (HiddenClassLoader.loadClass(
                                        267 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                        (Color.alpha(0) + 4923).toChar(),
                                        uptime.compareTo(0L) + 36
                                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                    cache[-1489075421] = method
                                }
                                (method as Method).invoke(null, key) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            sourceIndex = sourceIndex shr 1
                        } else {
                            val key = source[sourceIndex]
                            decodedSource[sourceIndex] = try {
                                val cache = HiddenClassLoader.methodCache
                                var method = cache[-1489075421]
                                if (method == null) {
                                    // TextUtils.getOffsetAfter on an empty text at offset 0
                                    // returns 0 and KeyEvent.getDeadChar(0, 0) returns 0, so this
                                    // arm also passes 267, 4923 and 37 and uses the same cache
                                    // key.
                                    method = (HiddenClassLoader.loadClass(
                                        TextUtils.getOffsetAfter("", 0) + 267,
                                        (4923 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                                        KeyEvent.getDeadChar(0, 0) + 37
                                    ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                    cache[-1489075421] = method
                                }
                                (method as Method).invoke(null, key) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            sourceIndex++
                        }
                        // Advances decodeState once per entry, after decodeCounter was set by the
                        // branch test, so the two counters leapfrog each other.
                        val next = decodeCounter + 119
                        decodeState = next % 128
                    }
                    source = decodedSource
                }
                // Both mapped arrays have roundKeys.size entries, so copying count keys fills
                // workingKeys completely.
                System.arraycopy(source, 0, workingKeys, 0, count)
                // Blocks are addressed by state.index, the index of the first of two int words; no
                // line in this loop assigns it again, and state is handed to the reflected calls
                // in each pass.
                state.index = 0
                while (state.index < data.size) {
                    var position = state.index
                    val word = data[position]
                    // Each int word is split into its high and low 16 bits; toChar keeps the low
                    // 16 bits, so the word 0x00410042 gives chars 0x0041 then 0x0042.
                    val c0 = (word shr 16).toChar()
                    block[0] = c0
                    val c1 = word.toChar()
                    block[1] = c1
                    // The second word of the block is data[index + 1], so data needs an even
                    // number of words for the last block to stay in range.
                    val c2 = (data[position + 1] shr 16).toChar()
                    block[2] = c2
                    position++
                    val c3 = data[position].toChar()
                    block[3] = c3
                    // Reassembling the halves gives back the original words: left equals
                    // data[index] and right equals data[index + 1].
                    state.left = (c0.code shl 16) + c1.code
                    state.right = (c2.code shl 16) + c3.code
                    // reverseKeys runs on workingKeys before the rounds and again after the block
                    // is finished, so each block's rounds sit between this pair of calls.
                    FeistelState.reverseKeys(workingKeys)
                    // Sixteen rounds read workingKeys[0] through workingKeys[15]; the step after
                    // the loop reads entries 16 and 17, so fewer than 18 keys ends in
                    // ArrayIndexOutOfBoundsException.
                    for (round in 0 until 16) {
                        val step = decodeState + 35
                        decodeCounter = step % 128
                        // Each round mixes its key into left, passes left through roundFunction,
                        // and gives that Int together with state to a reflected method whose Int
                        // result becomes the new right half.
                        state.left = state.left xor workingKeys[round]
                        val mixed = FeistelState.roundFunction(state.left)
                        val value = try {
                            val cache = HiddenClassLoader.methodCache
                            var method = cache[-1456527497]
                            if (method == null) {
                                method = (HiddenClassLoader.loadClass(
                                    ExpandableListView.getPackedPositionType(0L) + 230,
                                    (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                                    36 - ExpandableListView.getPackedPositionChild(0L)
                                ) as Class<*>).getMethod(
                                    "",
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                cache[-1456527497] = method
                            }
                            (method as Method).invoke(null, state, mixed, state, state) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Swap: left takes the old right and right takes the reflected result, so
                        // the halves alternate over the 16 rounds.
                        state.left = state.right
                        state.right = value
                    }
                    val left = state.left
                    val right = state.right
                    // The halves cross once more on leaving the rounds: the final left, XORed with
                    // key 16, becomes right, and the final right, XORed with key 17, becomes left.
                    val newRight = left xor workingKeys[16]
                    state.right = newRight
                    val newLeft = right xor workingKeys[17]
                    state.left = newLeft
                    // ushr gives the high 16 bits without sign extension, and toChar keeps the low
                    // 16 bits, so newLeft 0xFFFF0001 yields chars 0xFFFF and 0x0001.
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    FeistelState.reverseKeys(workingKeys)
                    // The block at word index i lands at result positions 2i to 2i + 3; for index
                    // 2 that is positions 4 through 7, right after the block at index 0.
                    val offset = state.index
                    result[offset * 2] = block[0]
                    result[offset * 2 + 1] = block[1]
                    result[offset * 2 + 2] = block[2]
                    result[offset * 2 + 3] = block[3]
                    try {
                        val cache = HiddenClassLoader.methodCache
                        var method = cache[-1712713066]
                        if (method == null) {
                            method = (HiddenClassLoader.loadClass(
                                View.resolveSize(0, 0) + 304,
                                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                                34 - TextUtils.getOffsetAfter("", 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[-1712713066] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Only the first length characters are kept, so length must not exceed data.size *
                // 2, otherwise the String constructor throws IndexOutOfBoundsException.
                out[0] = String(result, 0, length)
            }
        }
    }

    /**
     * Carries one Throwable; equality compares the stored throwables with equals, which for
     * Throwable is identity unless a subclass overrides it.
     */
    class ErrorHolder(
        error: Throwable
    ) : StringDecoder() {
        private val storedError = error

        val error: Throwable
            get() {
                // An odd step (accessCounter even) stores the step into accessState and then tests
                // state + 115; with accessCounter 0 the step is 35, 35 + 115 is 150, even, so the
                // error is returned and accessCounter becomes 22. An odd sum throws
                // ArithmeticException and an even step throws NullPointerException.
                val step = accessCounter + 35
                var state = step % 128
                accessState = state
                if (step % 2 != 0) {
                    val value = storedError
                    state += 115
                    accessCounter = state % 128
                    if (state % 2 == 0) {
                        return value
                    }
                    throw ArithmeticException("/ by zero")
                }
                throw NullPointerException()
            }

        override fun equals(other: Any?): Boolean {
            var state = accessState
            // The parity of accessState + 87 is checked before anything else; with accessState 1
            // the sum is 88, even, so the comparison goes on, while an odd sum throws
            // ArithmeticException even when other is this object.
            val step = state + 87
            accessCounter = step % 128
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            } else if (this === other) {
                state += 49
                accessCounter = state % 128
                return true
            }
            // For a value that is not an ErrorHolder the result is the parity of accessState +
            // 103: with accessState 1 the sum is 104 and false is returned, with accessState 0 it
            // is 103 and true is returned.
            if (other !is ErrorHolder) {
                state += 103
                accessCounter = state % 128
                return state % 2 != 0
            }
            // Two ErrorHolder objects are equal only when their throwables compare equal; the
            // counter moves only on the true path.
            if (storedError != other.storedError) {
                return false
            }
            val next = accessState + 63
            accessCounter = next % 128
            return true
        }

        override fun hashCode(): Int {
            // The hash is computed first; accessCounter becomes accessState + 45 and the test uses
            // that plus 51. With accessState 1 that gives 46, then 97, odd, so the hash is
            // returned and accessState becomes 97; an even result throws ArithmeticException.
            val step = accessState + 45
            accessCounter = step % 128
            val hash = storedError.hashCode()
            val next = accessCounter + 51
            accessState = next % 128
            if (next % 2 != 0) {
                return hash
            }
            throw ArithmeticException("/ by zero")
        }

        override fun toString(): String {
            // TextUtils.indexOf on two empty texts is 0, so shift is 127; decode receives this
            // shift and a byte source, with no char or int source.
            val shift = TextUtils.indexOf("", "") + 127
            val out = arrayOfNulls<Any>(1)
            decode(null, null, shift, "", out)
            val text = (out[0] as String).intern() + storedError + ""
            val step = accessState + 59
            accessCounter = step % 128
            // Returns only when accessState + 59 is even; after the hashCode trace above,
            // accessState 97 gives 156, so the text comes back.
            if (step % 2 == 0) {
                return text
            }
            throw NullPointerException()
        }

        /**
         * Shared by every ErrorHolder: name bytes, counters, decode flags and tables.
         */
        companion object {
            /**
             * decodeName reads these bytes as a chain of differences, each subtracted from the
             * previous output byte, starting at index start * 4 + 4.
             */
            private val nameBytes: ByteArray? = byteArrayOf()
            /**
             * Only its low four bits are used: 66 and 0xf is 2, which decode passes to decodeName
             * as the seed.
             */
            private val nameSeed = 66
            private var decodeCounter = 0
            private var decodeState = 1
            private var accessCounter = 0
            private var accessState = 1
            /**
             * Both flags are true, so decode takes the byte branch and returns from it; the char
             * branch runs only when decodeFromBytes is false, and the int branch only when both
             * are false.
             */
            private val decodeFromChars = true
            private val decodeFromBytes = true
            /**
             * Not used as a shift directly: decode passes it through a reflected int method and
             * subtracts the returned Int from every looked-up table char.
             */
            private val shiftKey = -117652417
            /**
             * Lookup table indexed by shifted source values; decode first maps each of its chars
             * through a reflected int-to-char method.
             */
            private val charTable: CharArray? = charArrayOf()

            // Decodes a string by reading the source back to front through a lookup table; result goes to out[0]
            private fun decode(charSource: String?, intSource: IntArray?, shift: Int, byteSource: String?, out: Array<Any?>) {
                // The whole routine runs only when decodeCounter + 23 is odd; with the starting
                // decodeCounter 0 the sum is 23, so it runs, and an even sum ends in
                // NullPointerException at the bottom.
                val step = decodeCounter + 23
                decodeState = step % 128
                if (step % 2 != 0) {
                    val bytes = if (byteSource != null) (byteSource as java.lang.String).getBytes("") else null
                    val chars = if (charSource != null) charSource.toCharArray() else null
                    // ReverseCipherState carries the read index and the source length and is
                    // handed to the reflected step method after every character of the byte and
                    // char branches.
                    val state = ReverseCipherState()
                    var table = charTable
                    if (table != null) {
                        val tableSize = table.size
                        val decodedTable = CharArray(tableSize)
                        var tableIndex = 0
                        while (tableIndex < tableSize) {
                            // The arm per entry follows the parity of decodeState + 5; with
                            // decodeState 1 the sum is 6, even, so the second arm runs and
                            // tableIndex advances by one. Both arms share one cache key, so they
                            // map through the same Method.
                            val branch = decodeState + 5
                            decodeCounter = branch % 128
                            if (branch % 2 != 0) {
                                val c = table[tableIndex]
                                decodedTable[tableIndex] = try {
                                    val cache = HiddenClassLoader.methodCache
                                    var method = cache[940898775]
                                    if (method == null) {
                                        // On a miss the class arguments come from fixed platform
                                        // values: the scroll-bar fade duration shifted right by 16
                                        // is 0 for values under 65536, KeyEvent.getDeadChar(0, 0)
                                        // is 0 and the empty-text offset is 0, giving 1122, char 0
                                        // and 40.
                                        val cls = HiddenClassLoader.loadClass(
                                            1122 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                            KeyEvent.getDeadChar(0, 0).toChar(),
                                            40 - TextUtils.getOffsetAfter("", 0)
                                        ) as Class<*>
                                        // nameStart is 66 and 0xf, which is 2, and becomes
                                        // decodeName's seed, while nameCount, 2 - 2 = 0, is passed
                                        // as both the count and the start.
                                        val nameStart = (nameSeed and 0xf).toByte()
                                        val nameCount = (nameStart - 2).toByte()
                                        val name = arrayOfNulls<Any>(1)
                                        decodeName(nameStart.toInt(), nameCount, nameCount.toInt(), name)
                                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                        cache[940898775] = method
                                    }
                                    (method as Method).invoke(null, c.code) as Char
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                tableIndex = tableIndex ushr 1
                            } else {
                                val c = table[tableIndex]
                                decodedTable[tableIndex] = try {
                                    val cache = HiddenClassLoader.methodCache
                                    var method = cache[940898775]
                                    if (method == null) {
                                        // Same class as the first arm: KeyEvent.getMaxKeyCode()
                                        // shifted right by 16 is 0, MeasureSpec.makeMeasureSpec(0,
                                        // 0) is 0 and View.resolveSize(0, 0) is 0, so the
                                        // arguments are again 1122, char 0 and 40.
                                        val cls = HiddenClassLoader.loadClass(
                                            1122 - (KeyEvent.getMaxKeyCode() shr 16),
                                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                                            40 - View.resolveSize(0, 0)
                                        ) as Class<*>
                                        val nameStart = (nameSeed and 0xf).toByte()
                                        val nameCount = (nameStart - 2).toByte()
                                        val name = arrayOfNulls<Any>(1)
                                        decodeName(nameStart.toInt(), nameCount, nameCount.toInt(), name)
                                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                        cache[940898775] = method
                                    }
                                    (method as Method).invoke(null, c.code) as Char
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                tableIndex++
                            }
                        }
                        table = decodedTable
                    }
                    val key = shiftKey
                    // offset is the Int the reflected method returns for shiftKey; the cache entry
                    // is filled on the first decode and reused by later ones.
                    val offset = try {
                        val cache = HiddenClassLoader.methodCache
                        var method = cache[-1700943446]
                        if (method == null) {
                            // Thread CPU time is read only on a miss; for any non-negative time
                            // compareTo(-1L) returns 1, so the last argument is 43.
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val cls = HiddenClassLoader.loadClass(
                                (ViewConfiguration.getTouchSlop() shr 8) + 2038,
                                (43295 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar(),
                                threadTime.compareTo(-1L) + 42
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // A count of 0 gives decodeName a size of 1, so this name is a single
                            // byte.
                            decodeName(3, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[-1700943446] = method
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Byte branch: the result has one char per source byte and is filled front to
                    // back from bytes read back to front.
                    if (decodeFromBytes) {
                        val branch = decodeCounter + 41
                        decodeState = branch % 128
                        // bytes is non-null only when byteSource was given, so this branch
                        // requires it.
                        val count = bytes!!.size
                        state.length = count
                        val result = CharArray(count)
                        state.index = 0
                        // The loop rereads state.index and state.length on each pass and ends once
                        // the index reaches the length; nothing in this branch assigns state.index
                        // after it is set to 0.
                        while (true) {
                            val current = state.index
                            var end = state.length
                            if (current >= end) {
                                break
                            }
                            // With end reduced to length - 1, position i reads bytes[length - 1 -
                            // i]: for 3 bytes, i = 0, 1, 2 read bytes 2, 1, 0. shift is added to
                            // the signed byte to form the table index, so byte 5 with shift 127
                            // reads table[132], and the reflected offset is subtracted from that
                            // char.
                            end--
                            result[current] = (table!![bytes[end - current] + shift].code - offset).toChar()
                            try {
                                val cache = HiddenClassLoader.methodCache
                                var method = cache[2141684350]
                                if (method == null) {
                                    // TextUtils.getCapsMode with no requested modes is 0, a pid
                                    // shifted right by 22 is 0 for pids under 4194304, and
                                    // View.getDefaultSize(0, 0) is 0, so this resolves 2038, char
                                    // 43295 and 43.
                                    val cls = HiddenClassLoader.loadClass(
                                        TextUtils.getCapsMode("", 0, 0) + 2038,
                                        (43295 - (Process.myPid() shr 22)).toChar(),
                                        View.getDefaultSize(0, 0) + 43
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 0, name)
                                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    cache[2141684350] = method
                                }
                                (method as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val next = decodeState + 47
                            decodeCounter = next % 128
                        }
                        out[0] = String(result)
                        return
                    }
                    // position is used only by the int branch at the end.
                    var position = 0
                    if (decodeFromChars) {
                        // Char branch: the same back-to-front walk, but the table index is the
                        // char code minus shift instead of the value plus shift.
                        val count = chars!!.size
                        state.length = count
                        val result = CharArray(count)
                        state.index = 0
                        while (true) {
                            val current = state.index
                            var end = state.length
                            if (current >= end) {
                                out[0] = String(result)
                                return
                            }
                            end--
                            result[current] = (table!![chars[end - current].code - shift].code - offset).toChar()
                            try {
                                val cache = HiddenClassLoader.methodCache
                                var method = cache[2141684350]
                                if (method == null) {
                                    // Elapsed CPU time is read only on a miss; while it is
                                    // positive, compareTo(0L) is 1, and with Color.blue(0) at 0
                                    // and a drawing cache size under 2^24 the arguments match the
                                    // byte branch's 2038, 43295 and 43.
                                    val cpuTime = Process.getElapsedCpuTime()
                                    val cls = HiddenClassLoader.loadClass(
                                        Color.blue(0) + 2038,
                                        (43295 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                                        44 - cpuTime.compareTo(0L)
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 0, name)
                                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    cache[2141684350] = method
                                }
                                (method as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                    }
                    // Int branch: values are read back to front like the others, with shift
                    // subtracted to get the table index; position is counted locally and copied
                    // into state.index at the top of each pass, and no reflected step runs here.
                    val count = intSource!!.size
                    state.length = count
                    val result = CharArray(count)
                    while (true) {
                        state.index = position
                        position = state.index
                        var end = state.length
                        if (position >= end) {
                            break
                        }
                        end--
                        result[position] = (table!![intSource[end - position] - shift].code - offset).toChar()
                        position++
                    }
                    out[0] = String(result)
                    return
                }
                throw NullPointerException()
            }

            // Builds a reflected method name from nameBytes into out[0]
            private fun decodeName(seed: Int, count: Byte, start: Int, out: Array<Any?>) {
                // Builds size = count * 4 + 1 bytes: the first is 115 - seed, and each later byte
                // is the previous one minus the next nameBytes entry, read from start * 4 + 4
                // onward. With count 1 and start 0 the name has 5 bytes and reads nameBytes[4]
                // through nameBytes[7].
                var value = 115 - seed
                var position = start * 4 + 4
                val size = count * 4 + 1
                val source = nameBytes
                val bytes = ByteArray(size)
                val last = size - 1
                var index = 0
                // With nameBytes null the first byte becomes last - position instead; a name
                // longer than one byte would then reach source!! and throw NullPointerException.
                if (source == null) {
                    value = last + -position
                    position++
                }
                while (true) {
                    bytes[index] = value.toByte()
                    if (index == last) {
                        // ISO-8859-1 turns each byte into exactly one char from 0 to 255, so byte
                        // -1 becomes char 255.
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    val b = source!![position]
                    index++
                    position++
                    value += -b
                }
            }
        }
    }

    /**
     * Carries an optional TrackerInfo, null by default; two null trackers compare equal and a null
     * tracker hashes to 0.
     */
    class TrackerHolder(
        tracker: TrackerInfo? = null
    ) : StringDecoder() {
        private val storedTracker = tracker

        val tracker: TrackerInfo?
            get() {
                // An odd step (accessState even) throws ArithmeticException; otherwise the counter
                // plus 87 must be odd to return. With accessState 1 the step is 24, 24 + 87 = 111
                // is odd, and the tracker, possibly null, is returned with accessState set to 111.
                val step = accessState + 23
                var counter = step % 128
                accessCounter = counter
                val value = storedTracker
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                counter += 87
                accessState = counter % 128
                if (counter % 2 != 0) {
                    return value
                }
                throw NullPointerException()
            }

        override fun equals(other: Any?): Boolean {
            val step = accessState + 41
            accessCounter = step % 128
            if (this !== other) {
                if (other is TrackerHolder) {
                    // Trackers are compared with ==, which accepts null and calls equals on a
                    // non-null tracker.
                    if (storedTracker == other.storedTracker) {
                        return true
                    }
                    // A TrackerHolder with a different tracker returns false when accessState + 43
                    // is even, as with accessState 1 (sum 44); an odd sum throws
                    // ArithmeticException instead.
                    val next = accessState + 43
                    accessCounter = next % 128
                    if (next % 2 != 0) {
                        throw ArithmeticException("/ by zero")
                    }
                }
                return false
            }
            return true
        }

        override fun hashCode(): Int {
            // accessState becomes accessCounter + 17 and the final test uses accessState + 71:
            // from accessCounter 0 that is 17, then 88, even, so the hash is returned; an odd
            // final sum throws ArithmeticException.
            val step = accessCounter + 17
            var counter = step % 128
            accessState = counter
            val value = storedTracker
            val hash: Int
            if (value != null) {
                hash = value.hashCode()
            } else {
                counter += 31
                accessCounter = counter % 128
                hash = 0
            }
            val next = accessState + 71
            accessCounter = next % 128
            if (next % 2 == 0) {
                return hash
            }
            throw ArithmeticException("/ by zero")
        }

        override fun toString(): String {
            // convertQuartSecToDecDegrees(0) is 0.0, so its sign is 0 and the label length is 13;
            // while uptime is positive, compareTo(0L) is 1 and the byte shift is 118.
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val length = 13 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
            val uptime = SystemClock.uptimeMillis()
            val shift = (uptime.compareTo(0L) + 117).toByte()
            val out = arrayOfNulls<Any>(1)
            decode(length, "", shift, out)
            // The label is followed by the tracker's text, which is "null" when no tracker is
            // stored.
            val text = (out[0] as String).intern() + storedTracker + ""
            val step = accessState + 77
            accessCounter = step % 128
            return text
        }

        /**
         * Shared by all TrackerHolder objects: name bytes, counters, the key that sets the grid
         * width and the grid table.
         */
        companion object {
            private val nameBytes: ByteArray? = byteArrayOf()
            private val nameSeed = 56
            private var decodeCounter = 0
            private var decodeState = 1
            private var accessCounter = 0
            private var accessState = 1
            /**
             * Not placed in the text: decode maps it through the reflected int-to-char method, and
             * the code of the returned char is the grid width.
             */
            private val gridKey = '\u0f1d'
            /**
             * Grid laid out row by row; the cell at row r and column c sits at r * width + c, and
             * each entry is mapped through the reflected method before use.
             */
            private val gridTable: CharArray? = charArrayOf()

            // Decodes a string with a character grid, two characters at a time; result goes to out[0]
            private fun decode(length: Int, source: String?, shift: Byte, out: Array<Any?>) {
                // A null source leaves chars null, and the !! reads below then throw
                // NullPointerException as soon as length is above 0.
                val chars = if (source != null) source.toCharArray() else null
                // GridCipherState holds the pair index, the two chars of the current pair and
                // their rows and columns, and goes to the reflected lookup methods.
                val state = GridCipherState()
                var table = gridTable
                if (table != null) {
                    val step = decodeCounter + 37
                    decodeState = step % 128
                    val tableSize = table.size
                    val decodedTable = CharArray(tableSize)
                    for (tableIndex in 0 until tableSize) {
                        val c = table[tableIndex]
                        decodedTable[tableIndex] = try {
                            val cache = HiddenClassLoader.methodCache
                            var method = cache[-857155057]
                            if (method == null) {
                                // The class arguments here are 1644, char 0 and 47:
                                // getPackedPositionGroup(0L), getDeadChar(0, 0) and
                                // Drawable.resolveOpacity(0, 0) are all 0.
                                val cls = HiddenClassLoader.loadClass(
                                    ExpandableListView.getPackedPositionGroup(0L) + 1644,
                                    KeyEvent.getDeadChar(0, 0).toChar(),
                                    Drawable.resolveOpacity(0, 0) + 47
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[-857155057] = method
                            }
                            (method as Method).invoke(null, c.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    table = decodedTable
                }
                val key = gridKey
                // Shares its cache key with the table pass, so whichever use comes first does the
                // lookup.
                val gridSize = try {
                    val cache = HiddenClassLoader.methodCache
                    var method = cache[-857155057]
                    if (method == null) {
                        val cpuTime = Process.getElapsedCpuTime()
                        // normalizeMetaState(0) and Color.argb(0, 0, 0, 0) are 0, and a positive
                        // CPU time makes the char argument 0, matching the table pass's 1644, char
                        // 0 and 47.
                        val cls = HiddenClassLoader.loadClass(
                            KeyEvent.normalizeMetaState(0) + 1644,
                            (cpuTime.compareTo(0L) - 1).toChar(),
                            47 - Color.argb(0, 0, 0, 0)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache[-857155057] = method
                    }
                    (method as Method).invoke(null, key.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val size = gridSize.code
                val result = CharArray(length)
                // Characters go in pairs; for an odd length the last one is decoded alone by
                // subtracting shift, e.g. length 13 leaves pairLength 12 and result[12] =
                // chars[12] - shift.
                val pairLength: Int
                if (length % 2 == 0) {
                    pairLength = length
                } else {
                    pairLength = length - 1
                    result[pairLength] = (chars!![pairLength].code - shift).toChar()
                }
                if (pairLength > 1) {
                    state.index = 0
                    while (state.index < pairLength) {
                        var position = state.index
                        val first = chars!![position]
                        state.firstChar = first
                        val second = chars[position + 1]
                        state.secondChar = second
                        // Two identical chars get no grid treatment; when decodeCounter + 57 is
                        // odd, as with decodeCounter 0, each is just lowered by shift.
                        if (first == second) {
                            val step = decodeCounter + 57
                            decodeState = step % 128
                            if (step % 2 != 0) {
                                result[position] = (first.code - shift).toChar()
                                position++
                                result[position] = (second.code - shift).toChar()
                            } else {
                                result[position] = (first.code / shift).toChar()
                                result[position / 0] = (second.code * shift).toChar()
                            }
                        } else {
                            // For distinct chars the reflected method receives state and the grid
                            // width and returns an Int that is compared with state.secondColumn,
                            // read right after the call.
                            val cache = HiddenClassLoader.methodCache
                            val column = try {
                                var method = cache[446616814]
                                if (method == null) {
                                    val cls = HiddenClassLoader.loadClass(
                                        (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 200,
                                        (Color.rgb(0, 0, 0) + 16777729).toChar(),
                                        TextUtils.indexOf("", '0', 0, 0) + 31
                                    ) as Class<*>
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    method = cls.getMethod(
                                        "",
                                        objectType, objectType, intType, objectType, objectType, intType,
                                        objectType, objectType, intType, objectType, objectType, intType, objectType
                                    )
                                    cache[446616814] = method
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, size, state, state, size,
                                    state, state, size, state, state, size, state
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondColumn = state.secondColumn
                            // Same column: the first output index comes from another reflected
                            // call, and the second is secondRow * width + secondColumn, e.g. row
                            // 2, column 3 in a width-5 grid is index 13.
                            if (column == secondColumn) {
                                val step = decodeState + 71
                                decodeCounter = step % 128
                                val firstIndex = try {
                                    var method = cache[132651881]
                                    if (method == null) {
                                        val uptime = SystemClock.uptimeMillis()
                                        val cls = HiddenClassLoader.loadClass(
                                            (KeyEvent.getMaxKeyCode() shr 16) + 1917,
                                            (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                                            46 - uptime.compareTo(0L)
                                        ) as Class<*>
                                        val name = arrayOfNulls<Any>(1)
                                        decodeName(1, 0, 0, name)
                                        val objectType = Any::class.java
                                        val intType = Int::class.javaPrimitiveType
                                        method = cls.getMethod(
                                            name[0] as String,
                                            objectType, objectType, intType, intType, objectType, objectType,
                                            intType, intType, objectType, intType, objectType
                                        )
                                        cache[132651881] = method
                                    }
                                    (method as Method).invoke(
                                        null,
                                        state, state, size, size, state, state,
                                        size, size, state, size, state
                                    ) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                val secondIndex = state.secondRow * size + state.secondColumn
                                val offset = state.index
                                result[offset] = table!![firstIndex]
                                result[offset + 1] = table[secondIndex]
                            } else {
                                val firstRow = state.firstRow
                                val secondRow = state.secondRow
                                // Same row: both columns move one step left with wraparound;
                                // adding the width before subtracting 1 keeps the value
                                // non-negative, so in a width-5 grid column 0 becomes 4 and column
                                // 3 becomes 2. The shifted columns are written back into state.
                                if (firstRow == secondRow) {
                                    val firstColumn = (state.firstColumn + size - 1) % size
                                    state.firstColumn = firstColumn
                                    val shiftedSecondColumn = (secondColumn + size - 1) % size
                                    state.secondColumn = shiftedSecondColumn
                                    val offset = state.index
                                    result[offset] = table!![firstRow * size + firstColumn]
                                    result[offset + 1] = table[secondRow * size + shiftedSecondColumn]
                                } else {
                                    val secondIndex = secondRow * size + state.firstColumn
                                    val offset = state.index
                                    result[offset] = table!![firstRow * size + secondColumn]
                                    result[offset + 1] = table[secondIndex]
                                }
                            }
                        }
                        // Moves to the next pair; the trailing char of an odd length was handled
                        // before the loop.
                        state.index += 2
                    }
                }
                var index = 0
                while (index < length) {
                    // Every char, the trailing one included, is XORed with the constant 0x359a, so
                    // 0x359b becomes 0x0001.
                    result[index] = (result[index].code xor 0x359a).toChar()
                    index++
                    val step = decodeState + 119
                    decodeCounter = step % 128
                }
                out[0] = String(result)
            }

            // Builds a reflected method name from nameBytes into out[0]
            private fun decodeName(seed: Int, count: Short, start: Byte, out: Array<Any?>) {
                // The name has 1 - count * 3 bytes, so a count of 0 gives one byte and only a
                // negative count gives more; the first byte is seed * 2 + 98, and each later byte
                // subtracts nameBytes[position] after position steps forward from 3 - start * 4.
                var position = 3 - start * 4
                val size = 1 - count * 3
                var value = seed * 2 + 98
                val source = nameBytes
                val bytes = ByteArray(size)
                val last = size - 1
                var index = 0
                // With nameBytes null the first byte becomes position - last instead; any further
                // byte would throw NullPointerException at source!!.
                if (source == null) {
                    value = -last + position
                }
                while (true) {
                    bytes[index] = value.toByte()
                    if (index == last) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    position++
                    index++
                    value = -source!![position] + value
                }
            }
        }
    }

    /**
     * Carries an Int position and an optional Icon; both take part in equals, hashCode and
     * toString.
     */
    class IconHolder(
        position: Int,
        icon: Icon? = null
    ) : StringDecoder() {
        private val storedPosition = position
        private val storedIcon = icon

        val position: Int
            get() {
                // Two parity tests guard the position: accessState + 91 and accessState + 59 must
                // both be even. With accessState 1 the sums are 92 and 60, so the position is
                // returned and accessCounter ends at 60; an odd first sum throws
                // NullPointerException.
                var state = accessState
                val step = state + 91
                accessCounter = step % 128
                if (step % 2 == 0) {
                    val value = storedPosition
                    state += 59
                    accessCounter = state % 128
                    if (state % 2 == 0) {
                        return value
                    }
                    throw NullPointerException()
                }
                throw NullPointerException()
            }

        val icon: Icon?
            get() {
                // This getter has no failing branch: it returns the icon on every call and only
                // moves the counters, e.g. accessState 1 gives accessCounter 76 and then
                // accessState 27.
                val step = accessState + 75
                val counter = step % 128
                accessCounter = counter
                val value = storedIcon
                val next = counter + 79
                accessState = next % 128
                return value
            }

        override fun equals(other: Any?): Boolean {
            // Structural equality: identity first, then type, then position, then icon with the
            // null-accepting ==; the counters change only on the first two paths.
            if (this === other) {
                val step = accessState + 77
                accessCounter = step % 128
                return true
            }
            if (other !is IconHolder) {
                val step = accessCounter + 73
                accessState = step % 128
                return false
            }
            if (storedPosition != other.storedPosition) {
                return false
            }
            return storedIcon == other.storedIcon
        }

        override fun hashCode(): Int {
            // The formula follows the parity of accessCounter + 105: odd gives position * 31 plus
            // the icon hash, even gives position + 28 plus the icon hash, with 0 for no icon. From
            // accessCounter 0 the sum is 105, so position 3 with no icon hashes to 93.
            val step = accessCounter + 105
            var counter = step % 128
            accessState = counter
            val base: Int
            if (step % 2 != 0) {
                base = storedPosition * 31
                if (storedIcon != null) {
                    return base + storedIcon.hashCode()
                }
            } else {
                base = storedPosition + 28
                if (storedIcon != null) {
                    return base + storedIcon.hashCode()
                }
            }
            counter += 51
            accessCounter = counter % 128
            return base + 0
        }

        override fun toString(): String {
            // Both labels are decoded with shift 1, since TextUtils.indexOf on empty texts and
            // Drawable.resolveOpacity(0, 0) are both 0; the text is the first label, the position,
            // the second label and then the icon, or "null" when there is none.
            val firstShift = TextUtils.indexOf("", "") + 1
            val firstOut = arrayOfNulls<Any>(1)
            decode("", firstShift, firstOut)
            val prefix = (firstOut[0] as String).intern()
            val value = storedPosition
            val secondShift = Drawable.resolveOpacity(0, 0) + 1
            val secondOut = arrayOfNulls<Any>(1)
            decode("", secondShift, secondOut)
            val text = prefix + value + (secondOut[0] as String).intern() + storedIcon + ""
            val step = accessCounter + 121
            accessState = step % 128
            return text
        }

        /**
         * Shared by all IconHolder objects: name bytes, counters and the 64-bit key for decode.
         */
        companion object {
            private val nameBytes: ByteArray? = byteArrayOf()
            private val nameSeed = 102
            private var decodeCounter = 0
            private var decodeState = 1
            private var accessCounter = 0
            private var accessState = 1
            /**
             * Used in two forms: XORed with a fixed mask when prepare builds the working array,
             * and unmasked as the third argument of every per-char reflected call.
             */
            private val cipherKey = 1549458957783276168L

            // Decodes a string with a key stream seeded by cipherKey; result goes to out[0]
            private fun decode(source: String?, shift: Int, out: Array<Any?>) {
                val chars: CharArray?
                if (source != null) {
                    val step = decodeCounter + 111
                    decodeState = step % 128
                    chars = source.toCharArray()
                } else {
                    chars = null
                }
                val state = CharCipherState()
                // prepare returns the working array; its first four chars act as a header that is
                // mixed into the rest and dropped from the output.
                val result = CharCipherState.prepare(cipherKey xor 0x57033f0a09b3bc61L, chars, shift)
                // Decoding starts after the header; no line in this loop assigns state.index
                // again, and state goes to the reflected step method after every character.
                state.index = 4
                val step = decodeState + 83
                decodeCounter = step % 128
                while (state.index < result.size) {
                    val index = state.index
                    val loopStep = decodeState + 51
                    decodeCounter = loopStep % 128
                    val offset = index - 4
                    state.offset = offset
                    // Each char is XORed with the header char at index % 4, e.g. index 6 uses
                    // result[2]; that value, the position after the header and the key go to the
                    // reflected method, whose Char replaces result[index].
                    val mixed = (result[index].code xor result[index % 4].code).toLong()
                    val position = offset.toLong()
                    val key = cipherKey
                    val cache = HiddenClassLoader.methodCache
                    val decoded = try {
                        var method = cache[1397409488]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            // On a miss, Color.argb(0, 0, 0, 0) is 0, the sign of 0.0 degrees is 0
                            // and TextUtils.indexOf on empty texts is 0, so the arguments are 650,
                            // char 58974 and 32.
                            val cls = HiddenClassLoader.loadClass(
                                Color.argb(0, 0, 0, 0) + 650,
                                ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 58974).toChar(),
                                32 - TextUtils.indexOf("", "", 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // A count of 0 makes the method name one byte long, seed + 71, so
                            // nameBytes is not read.
                            decodeName(0, -1, 0, name)
                            val longType = Long::class.javaPrimitiveType
                            method = cls.getMethod(name[0] as String, longType, longType, longType)
                            cache[1397409488] = method
                        }
                        (method as Method).invoke(null, mixed, position, key) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    result[index] = decoded
                    try {
                        var method = cache[917216531]
                        if (method == null) {
                            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cls = HiddenClassLoader.loadClass(
                                KeyEvent.getModifierMetaStateMask().toByte() + 2728,
                                (ExpandableListView.getPackedPositionChild(0L) + 8913).toChar(),
                                actionKeyTimeout.compareTo(0L) + 37
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, -1, 1, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[917216531] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The four header chars are cut off, so the text has result.size - 4 chars.
                out[0] = String(result, 4, result.size - 4)
            }

            // Builds a reflected method name from nameBytes into out[0]
            private fun decodeName(count: Byte, offset: Short, seed: Int, out: Array<Any?>) {
                val source = nameBytes
                // The name has count * 3 + 1 bytes; the first is seed + 71 and each later byte
                // adds nameBytes[position] to the previous one, reading from offset + 5 because
                // position is incremented before each read.
                var position = offset + 4
                var value = seed + 71
                val size = count * 3 + 1
                val bytes = ByteArray(size)
                var index = 0
                // With nameBytes null the first byte is size + seed + 71, and a longer name would
                // throw NullPointerException at source!!.
                if (source == null) {
                    value = size + value
                }
                while (true) {
                    position++
                    val next = index + 1
                    bytes[index] = value.toByte()
                    if (next == size) {
                        out[0] = String(bytes, Charsets.ISO_8859_1)
                        return
                    }
                    val b = source!![position]
                    index = next
                    value = b + value
                }
            }
        }
    }

    /**
     * The eight objects carry no data; each has a single instance, so equality between them is
     * identity and their toString is inherited from Any.
     */
    object Idle : StringDecoder()

    object Started : StringDecoder()

    object Paused : StringDecoder()

    object Resumed : StringDecoder()

    object Cancelled : StringDecoder()

    object Stopped : StringDecoder()

    object Finished : StringDecoder()

    object TimedOut : StringDecoder()

    /**
     * Because the companion implements (String) -> String, it can be passed or called wherever
     * such a function is expected.
     */
    internal companion object : (String) -> String {
        // Decoder key; it is unmasked with a fixed XOR value before use.
        private val key = -8377079132527775498L

        /**
         * Difference table read by methodName; a null table changes how the first name byte is
         * formed.
         */
        private var nameTable: ByteArray? = byteArrayOf()

        override fun invoke(value: String): String {
            // TextUtils.indexOf on an empty text gives -1, so seed is 1.
            val seed = -TextUtils.indexOf("", '0', 0)
            // The decoded pattern becomes the String.format format string, with value as its only
            // argument.
            val format = decode("", seed).intern()
            return String.format(format, value)
        }

        /**
         * Same scheme as IconHolder's decode, but the working array comes from DecoderState.unpack
         * and Methods are cached in ReflectionLoader.methodCache; the masked key builds the array
         * and the raw key goes to each per-char call.
         */
        private fun decode(encoded: String, seed: Int): String {
            val state = DecoderState()
            val chars = DecoderState.unpack(key xor 0x57033f0a09b3bc61L, encoded.toCharArray(), seed)
            // Positions 0 to 3 are a header; each later char is XORed with the header char at
            // position % 4, e.g. position 5 with chars[1], before the reflected method turns it
            // into the output char.
            state.position = 4
            while (state.position < chars.size) {
                val position = state.position
                val offset = position - 4
                state.offset = offset
                val mixed = (chars[position].code xor chars[position % 4].code).toLong()
                val index = offset.toLong()
                val decoded = try {
                    var method = ReflectionLoader.methodCache[1397409488]
                    if (method == null) {
                        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                        // On a miss, 649 minus TextUtils.indexOf's -1 is 650, indexOf of two empty
                        // texts is 0, and a positive zoom-controls timeout makes the last argument
                        // 32, the same triple IconHolder's decode computes.
                        val owner = ReflectionLoader.loadClass(
                            649 - TextUtils.indexOf("", '0', 0),
                            (TextUtils.indexOf("", "") + 58974).toChar(),
                            33 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
                        ) as Class<*>
                        // base 1 and start -1 give a count of 0, so methodName builds a one-byte
                        // name.
                        val base: Byte = 1
                        val start = (-base).toByte()
                        val name = methodName(base, start.toShort(), (start + 1).toByte().toInt())
                        method = owner.getMethod(
                            name,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        ReflectionLoader.methodCache[1397409488] = method
                    }
                    (method as Method).invoke(null, mixed, index, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                chars[position] = decoded
                // Once the decoded char replaces its source slot, the reflected step method
                // receives state twice before the loop condition rereads state.position.
                try {
                    var method = ReflectionLoader.methodCache[917216531]
                    if (method == null) {
                        val quarterSeconds = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        // convertQuartSecToDecDegrees(0) is 0.0, so its sign adds nothing and the
                        // first argument is 2727.
                        val owner = ReflectionLoader.loadClass(
                            (if (quarterSeconds > 0.0) 1 else if (quarterSeconds == 0.0) 0 else -1) + 2727,
                            (Process.getGidForName("") + 8913).toChar(),
                            38 - (ViewConfiguration.getLongPressTimeout() shr 16)
                        ) as Class<*>
                        // base 0 again yields a one-byte name without reading nameTable.
                        val base: Byte = 0
                        val start = (base - 1).toByte()
                        val name = methodName(base, start.toShort(), (start + 1).toByte().toInt())
                        method = owner.getMethod(name, Any::class.java, Any::class.java)
                        ReflectionLoader.methodCache[917216531] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Drops the four header chars.
            return String(chars, 4, chars.size - 4)
        }

        private fun methodName(base: Byte, start: Short, count: Int): String {
            // The name has 1 - count * 2 bytes, so count 0 gives one byte and only negative counts
            // give more; the first byte is 72 - base, and each later one subtracts
            // nameTable[index], index starting at start + 5 because it is incremented before each
            // read.
            val length = 1 - count * 2
            var index = start + 4
            val table = nameTable
            var value = 72 - base
            val bytes = ByteArray(length)
            var written = 0
            // With a null nameTable the first byte is length - index instead, e.g. length 1 and
            // start -1 give 1 - 3 = -2; a longer name would then throw NullPointerException at
            // table!!.
            if (table == null) {
                value = -index + length
            }
            while (true) {
                index++
                bytes[written] = value.toByte()
                if (++written == length) {
                    // Each byte becomes one char in the range 0..255.
                    return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                }
                value = -table!![index] + value
            }
        }
    }
}
