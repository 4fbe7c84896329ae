/*
 * Shows the text held by LogBuffer in a scrolling view, scrolls it to the bottom, and empties both
 * the buffer and the view when the button is pressed. Before the screen is built,
 * attachBaseContext and onCreate run several rounds of the same pattern. Each round reads a static
 * long stamp and reuses a stored result array when the stamp is not -1 and the clock is still
 * within a fixed offset of it; otherwise it builds a new array through reflection and stores both
 * the array and the current clock value. Each round then compares the first int of cells 0 and 1,
 * calls a reporting method with their xor when they differ, and passes a slot from the array to an
 * update method. Class and method names come from the companion decoders, which read the byte
 * tables set in the companion initializer. Resolved Method objects are cached in
 * ReflectiveLoader.cache under int keys, and the companion counters advance modulo 128 along the
 * way.
 */
package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.unico.liveness.sdk.customization.UICustomization
import io.unico.liveness.sdk.screens.LivenessFragment
import java.lang.reflect.Constructor
import java.lang.reflect.Method

/**
 * The framework calls attachBaseContext before onCreate, so its two rounds always finish before
 * the four rounds in onCreate. Because the companion holds all the tables and counters, every
 * instance of this activity in the process shares them, and a recreated activity sees the counters
 * where the last one left them.
 */
class LogActivity : AppCompatActivity() {

    /**
     * Static state shared by the decoders and the lifecycle methods. Nothing here is tied to one
     * activity instance, so cached arrays written to static fields through reflection and these
     * counters outlive a single activity.
     */
    companion object {
        /**
         * Byte table read by unpackNameA. The lifecycle methods also index it directly at
         * positions 5, 15, 22, 26 and 29 to derive unpackNameA arguments, so those positions must
         * exist or every round fails with an index error turned into RuntimeException.
         */
        private var dataA: ByteArray? = null
        /**
         * Copied into the local stateKey, or used directly in onCreate, and ORed with 0xc or with
         * 9. With the value 32 these give start offsets 44 and 41, so the two field names built
         * from them begin at different table positions.
         */
        private var offsetA: Int = 0
        /**
         * Byte table read by unpackNameB and indexed directly, at positions up to 160, on the
         * mismatch-report paths of attachBaseContext and onCreate.
         */
        private var dataB: ByteArray? = null
        /**
         * Masked with 0x3f0 in attachBaseContext to give an unpackNameB offset. With 175 (0xAF),
         * the mask keeps 0xA0, so the offset is 160.
         */
        private var keyB: Int = 0
        /**
         * Byte table read by unpackNameC when it builds a name longer than one byte.
         */
        private var dataC: ByteArray? = null
        private var keyC: Int = 0
        /**
         * cursorA and cursorB form a pair: each step adds a constant to one of them and stores the
         * sum modulo 128 in the other. Both start non-negative and only have positive constants
         * added, so they stay in 0..127.
         */
        private var cursorA: Int = 0
        private var cursorB: Int = 0
        /**
         * branchCounter and branchToggle are the same kind of pair as the cursors. They are used
         * by the lifecycle methods, onClearClick and scrollToBottom, and they also stay in 0..127.
         */
        private var branchCounter: Int = 0
        private var branchToggle: Int = 0
        /**
         * Passed as the second argument of the per-character reflected call in decryptSegment, so
         * every character decoded there is combined with the same value.
         */
        private var charKey: Int = 0
        /**
         * XORed with a fixed constant and then with every Long that the per-character call in
         * decryptLongs returns, before each value is cut down to a character.
         */
        private var longKey: Long = 0L

        /**
         * Runs once when the class is initialised, before any lifecycle method or click handler
         * can reach the decoders. It must leave all three tables assigned, because the decoders
         * dereference them with !! and the lifecycle methods index dataA and dataB directly.
         */
        init {
            initDataC()
            cursorA = 0
            cursorB = 1
            initDataB()
            initDataA()
            branchCounter = 0
            branchToggle = 1
            // The two keys are assigned last. Nothing in this initializer reads them, so their
            // order relative to the tables does not matter. They only have to be set before the
            // first decode.
            charKey = 281096173
            longKey = -8160312978418875591L
        }

        // Decodes a shifted, optionally rotated and reversed character string into out[0].
        private fun decryptSegment(reverse: Boolean, rotation: Int, input: String?, key: Int, length: Int, out: Array<Any?>) {
            // Steps the shared cursor pair: cursorA plus 27, reduced modulo 128, becomes cursorB.
            val first = cursorA + 27
            var second = first % 128
            cursorB = second
            if (first % 2 == 0) {
                val trap = 97 / 0
            }
            // A null input stays null here and only fails later, when the loop reads it. Only the
            // non-null path advances cursorA again.
            val source: CharArray? = if (input == null) {
                null
            } else {
                second += 31
                cursorA = second % 128
                val chars = input.toCharArray()
                if (second % 2 != 0) {
                    val trap = 86 / 0
                }
                chars
            }
            // The cursor object carries index, current and shift. It is passed by reference to the
            // reflected advance call, which is the only thing in this loop that can move index. If
            // that call does not advance index, the loop never ends.
            val cursor = CharCursor()
            // Declared var because the reverse step replaces the whole array instead of changing
            // it in place.
            var result = CharArray(length)
            cursor.index = 0
            while (true) {
                val index = cursor.index
                if (index >= length) {
                    break
                }
                val step = cursorB + 101
                cursorA = step % 128
                // The character is read through the cursor so that the reflected helpers, which
                // receive the same cursor, can see it.
                cursor.current = source!![index]
                // Int-to-Char conversion keeps the low 16 bits of the sum. For example, key 3 and
                // character code 65 give code 68, and a sum of 65539 wraps to code 3.
                val c = (key + cursor.current.code).toChar()
                // Provisional value. It is overwritten below by the character the reflected call
                // returns, so only that returned value reaches the output.
                result[index] = c
                // The reflected call receives the shifted code and charKey and must return a Char;
                // a different return type fails the cast. The Method is resolved once, on a miss
                // in ReflectiveLoader.cache under -682669314. After that, the loadClass argument
                // computation below is skipped for the life of the process.
                val decoded = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = charKey
                    args[0] = c.code
                    val cache = ReflectiveLoader.cache
                    var method = cache.get(-682669314)
                    if (method == null) {
                        // The owner class comes from ReflectiveLoader.loadClass with three
                        // arguments derived from platform queries. The resulting Class is cast
                        // without a check, so a non-Class result throws ClassCastException.
                        val owner = ReflectiveLoader.loadClass(Color.green(0) + 2805,
                                (48000 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toChar(),
                                25 - View.MeasureSpec.getMode(0)) as Class<*>
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        // unpackNameC is called with length 0, which makes a one-byte name taken
                        // only from the seed. The table is not read.
                        unpackNameC(zero, zero.toInt(), (zero.toInt() or 0x37).toByte(), names)
                        method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType)
                        cache.put(-682669314, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException. Rethrowing the cause passes the helper's own
                    // exception to the caller. Errors raised before invoke have no cause and are
                    // rethrown unchanged.
                    throw e.cause ?: e
                }
                result[index] = decoded
                // Advance step: the same cursor object is passed as both arguments. Its Method is
                // cached under 2117455044, and the two reverse branches below use the same key, so
                // whichever site resolves it first decides which Method all three use.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ReflectiveLoader.cache
                    var method = cache.get(2117455044)
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = ReflectiveLoader.loadClass(uptimeMillis.compareTo(0L) + 2423,
                                (zoomControlsTimeout.compareTo(0L) - 1).toChar(),
                                34 - Color.blue(0)) as Class<*>
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        unpackNameC(zero, zero.toInt(), zero, names)
                        method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache.put(2117455044, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by `rotation` using two arraycopy calls from a snapshot. For example,
            // "abcde" with shift 2 becomes "cdeab". The shift must be between 1 and length. A
            // larger shift gives a negative copy length, and arraycopy throws
            // IndexOutOfBoundsException.
            if (rotation > 0) {
                val step = cursorA + 73
                cursorB = step % 128
                cursor.shift = rotation
                // A full copy is needed because the source and destination ranges overlap when
                // copying within one array.
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                val shift = cursor.shift
                // The first `shift` characters of the snapshot go to the tail of the result.
                System.arraycopy(copy, 0, result, length - shift, shift)
                val shiftAgain = cursor.shift
                // The remaining length minus shift characters go to the front, finishing the
                // rotation.
                System.arraycopy(copy, shiftAgain, result, 0, length - shiftAgain)
            }
            // Reversal writes into a new array and swaps it in only when the loop ends, so reads
            // from `result` inside the loop always see the unreversed text.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                val step = cursorA + 37
                cursorB = step % 128
                while (true) {
                    val index = cursor.index
                    if (index >= length) {
                        result = reversed
                        break
                    }
                    val next = cursorB + 37
                    cursorA = next % 128
                    if (next % 2 != 0) {
                        reversed[index] = result[(length shr index) % 0]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val cache = ReflectiveLoader.cache
                            var method = cache.get(2117455044)
                            if (method == null) {
                                val x = 2424 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                                val y = Color.argb(0, 0, 0, 0).toChar()
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val owner = ReflectiveLoader.loadClass(x, y,
                                        zoomControlsTimeout.compareTo(0L) + 33) as Class<*>
                                val zero: Byte = 0
                                val names = arrayOfNulls<Any>(1)
                                unpackNameC(zero, zero.toInt(), zero, names)
                                method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                                cache.put(2117455044, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Mirrors the index: with length 3, positions 0, 1, 2 take characters 2,
                        // 1, 0, so "abc" becomes "cba". The cursor again advances only through the
                        // reflected call.
                        reversed[index] = result[length - index - 1]
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = cursor
                            args[0] = cursor
                            val cache = ReflectiveLoader.cache
                            var method = cache.get(2117455044)
                            if (method == null) {
                                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val owner = ReflectiveLoader.loadClass(globalActionKeyTimeout.compareTo(0L) + 2423,
                                        (android.os.Process.myTid() shr 22).toChar(),
                                        View.getDefaultSize(0, 0) + 34) as Class<*>
                                val zero: Byte = 0
                                val names = arrayOfNulls<Any>(1)
                                unpackNameC(zero, zero.toInt(), zero, names)
                                method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                                cache.put(2117455044, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }
            // The output is written into the caller's one-element holder, so callers read out[0]
            // and cast it to String.
            out[0] = String(result)
        }

        // Decodes a string whose characters are mixed with a long key into out[0].
        private fun decryptLongs(input: String?, key: Int, out: Array<Any?>) {
            // Steps the cursor pair: cursorB plus 5, modulo 128, becomes cursorA.
            val first = cursorB + 5
            cursorA = first % 128
            if (first % 2 != 0) {
                throw NullPointerException()
            }
            val chars: CharArray? = input?.toCharArray()
            val cursor = LongCursor()
            // The key reaches the per-character helper only through the cursor object, which is
            // passed as both of its object arguments.
            cursor.key = key
            val length = chars!!.size
            val values = LongArray(length)
            // The loop bound is the input size, and the index is kept in the cursor so the
            // reflected advance call can move it.
            cursor.index = 0
            val second = cursorB + 3
            cursorA = second % 128
            while (true) {
                val index = cursor.index
                if (index >= chars.size) {
                    break
                }
                val c = chars[index]
                // Each character code, with the cursor, is passed to a Method cached under
                // 486545053. Its result must be a Long or the cast fails.
                val decoded = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = cursor
                    args[1] = cursor
                    args[0] = c.code
                    val cache = ReflectiveLoader.cache
                    var method = cache.get(486545053)
                    if (method == null) {
                        val x = View.getDefaultSize(0, 0) + 722
                        val y = (40887 - TextUtils.indexOf("", "")).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        val owner = ReflectiveLoader.loadClass(x, y,
                                39 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)) as Class<*>
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        // Name lookup with length 0, so the name is a single byte from the seed.
                        unpackNameC(zero, zero.toInt(), (zero.toInt() or 0x26).toByte(), names)
                        method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java)
                        cache.put(486545053, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The combined key is the same on every iteration. For example, if the helper
                // returns 0x1234 and the combined key is 0x0F, the stored value is 0x123B.
                values[index] = decoded xor (longKey xor 0x7c7c7f1d451dc0bL)
                // Advance call for the first pass, cached under -400195982. The second pass uses
                // the same key, so one Method advances both loops.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ReflectiveLoader.cache
                    var method = cache.get(-400195982)
                    if (method == null) {
                        val owner = ReflectiveLoader.loadClass((ViewConfiguration.getLongPressTimeout() shr 16) + 2038,
                                (43295 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                                View.MeasureSpec.getSize(0) + 43) as Class<*>
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        unpackNameC(zero, zero.toInt(), (zero.toInt() or 0x24).toByte(), names)
                        method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache.put(-400195982, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The output array has the input's length, not the number of characters visited, so
            // the two passes must visit the same positions.
            val result = CharArray(length)
            // The index is reset because the first pass leaves it at the input size. Without the
            // reset, the second loop would exit at once and return an array of zero characters.
            cursor.index = 0
            while (true) {
                val index = cursor.index
                if (index >= chars.size) {
                    // The string is written and the method returns from inside the loop. This is
                    // the only way out of this method.
                    out[0] = String(result)
                    return
                }
                // toInt().toChar() keeps the low 16 bits of each value. For example, 0x10041
                // becomes the character with code 0x41.
                result[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ReflectiveLoader.cache
                    var method = cache.get(-400195982)
                    if (method == null) {
                        val owner = ReflectiveLoader.loadClass(TextUtils.indexOf("", "") + 2038,
                                (43295 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                43 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)) as Class<*>
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        unpackNameC(zero, zero.toInt(), (zero.toInt() or 0x24).toByte(), names)
                        method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache.put(-400195982, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Steps the cursor pair once per character in the second pass.
                val step = cursorA + 85
                cursorB = step % 128
            }
        }

        // Builds a name from the first byte table into out[0].
        private fun unpackNameA(start: Int, offset: Short, length: Short, out: Array<Any?>) {
            var index = offset + 4
            var value = start + 99
            val source = dataA
            // Example: length -2 gives size 2 and last 1. With start 1, byte 0 is 100 and byte 1
            // is 100 + source[offset + 4] - 6.
            val size = length + 4
            val result = ByteArray(size)
            var pos = -1
            val last = size - 1
            // When there is no table, the first step is taken from the index instead of a table
            // byte. The next table read still uses !! and throws if more than one byte is needed.
            if (source == null) {
                value = index + value - 6
                index++
                pos = -1
            }
            while (true) {
                pos++
                result[pos] = value.toByte()
                // The check comes after the write, so exactly `size` bytes are written before
                // returning.
                if (pos == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Reads the table at the current index and then moves forward. The offset plus
                // size must stay inside the table or this throws ArrayIndexOutOfBoundsException.
                value = value + source!![index] - 6
                index++
            }
        }

        // Builds a name from the second byte table into out[0].
        private fun unpackNameB(offset: Short, length: Short, seed: Short, out: Array<Any?>) {
            var value = seed + 99
            var index = offset + 4
            val source = dataB
            // Example: length 62 gives size 2, with bytes seed + 99 and seed + 99 - source[offset
            // + 5] - 1.
            val size = 64 - length
            val result = ByteArray(size)
            var pos: Int
            if (source == null) {
                pos = 0
                value = value + -size - 1
            } else {
                pos = 0
            }
            while (true) {
                val next = pos + 1
                result[pos] = value.toByte()
                // The index moves forward even on the last pass, before the size check, so the
                // final increment is never followed by a read.
                index++
                if (next == size) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val b = source!![index]
                pos = next
                value = value + -b - 1
            }
        }

        // Builds a name from the third byte table into out[0].
        private fun unpackNameC(length: Byte, offset: Int, seed: Byte, out: Array<Any?>) {
            var index = 3 - offset * 2
            var value = seed + 67
            val size = 1 - length * 2
            val source = dataC
            val result = ByteArray(size)
            var pos: Int
            // Without a table, the first byte comes from the start index minus the seed value
            // instead.
            if (source == null) {
                value = index + -value
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                val next = pos + 1
                result[pos] = value.toByte()
                if (next == size) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // The index is increased before the read, so the first table byte used is at the
                // start index plus one.
                index++
                value += -source!![index]
                pos = next
            }
        }

        /**
         * Button handler. It runs a LogBuffer.dispatch call on the shared buffer instance, passing
         * a code pair and the buffer's identity hash, and then empties the text view. The view is
         * cleared on the main thread right after the call returns.
         */
        private fun onClearClick(binding: LogViewHolder, view: View) {
            // Steps the lifecycle counter pair before the buffer call.
            val step = branchToggle + 111
            branchCounter = step % 128
            val buffer = LogBuffer.instance
            // The two int codes sum to 1, while the pair used in onCreate to read the text sums to
            // 0. The identity hash is computed from the same instance that is passed in the array.
            LogBuffer.dispatch(arrayOf<Any?>(buffer), 1284098485, -1284098484, System.identityHashCode(buffer))
            // Clears only the view. What LogBuffer keeps depends on the dispatch call above.
            binding.logText.text = ""
            val next = branchToggle + 33
            branchCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Posted from onCreate rather than called directly, so that the ScrollView has been laid
         * out and its height is no longer 0.
         */
        private fun scrollToBottom(binding: LogViewHolder) {
            val step = branchCounter + 89
            branchToggle = step % 128
            val scrollView: ScrollView = binding.scrollView
            // Scrolls vertically by the view's own height. ScrollView.scrollTo clamps the offset
            // to the range its child allows, so a larger value cannot scroll past the end.
            scrollView.scrollTo(0, scrollView.height)
            val next = branchCounter + 61
            branchToggle = next % 128
            if (next % 2 == 0) {
                val trap = 40 / 0
            }
        }

        /**
         * Sets the table that unpackNameA reads and the offset that the lifecycle methods OR into
         * start positions. It is called from the companion initializer after the other two tables
         * are set.
         */
        private fun initDataA() {
            dataA = byteArrayOf()
            offsetA = 32
        }

        /**
         * Sets the table and key used by unpackNameB and the mismatch paths that index dataB.
         */
        private fun initDataB() {
            dataB = byteArrayOf()
            keyB = 175
        }

        /**
         * Sets the table used by unpackNameC. It runs first in the companion initializer, before
         * the cursor counters are set.
         */
        private fun initDataC() {
            dataC = byteArrayOf()
            keyC = 210
        }
    }

    /**
     * Runs two rounds before onCreate: one builds or reuses a result array called the table, and
     * one does the same for a second array called entries. In each round, a stored array is reused
     * only while its stamp is not -1 and the stamp plus an offset is at least the clock value.
     * Otherwise a new array is computed, stored in a static field, and stamped with the current
     * clock. Both rounds end with a check of cells 0 and 1, an optional report, and an update
     * call.
     */
    public override fun attachBaseContext(context: Context?) {
        // super runs first, so the ContextWrapper base is attached before this activity is passed
        // to the reflected registry calls below.
        super.attachBaseContext(context)
        val bytes: ByteArray
        val stateKey: Int
        val useStored: Boolean
        // Any Exception while reading the stamp or the clock becomes a RuntimeException without a
        // message or cause, so the original failure does not appear in the stack trace.
        try {
            // The stamp field is found by a name from unpackNameA with start bytes[5], offset
            // stateKey or 0xc, and length bytes[29]. The stamp-writing step below uses the same
            // three arguments, so read and write name the same field.
            val type = ReflectiveLoader.loadClass(ExpandableListView.getPackedPositionChild(0L) + 483,
                    (View.getDefaultSize(0, 0) + 5576).toChar(), 34 - android.os.Process.getGidForName("")) as Class<*>
            bytes = dataA!!
            val b = bytes[5]
            stateKey = offsetA
            val b1 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), (stateKey or 0xc).toByte().toShort(), b1.toShort(), fieldName)
            // getLong(null) reads a static long field. An instance field, or a field of another
            // type, makes the reflective read throw, and the catch below turns that into
            // RuntimeException.
            val stamp = type.getField(fieldName[0] as String).getLong(null)
            // A stamp of -1 means nothing is stored, so the table is computed again.
            if (stamp == -1L) {
                useStored = false
            } else {
                // Decodes the clock's class name from a 22-character segment with rotation, and
                // its method name with decryptLongs. The no-argument static method is invoked and
                // its result cast to Long.
                val rotation = 4 - TextUtils.lastIndexOf("", '0', 0, 0)
                val key = 154 - TextUtils.indexOf("", '0', 0, 0)
                val length = ExpandableListView.getPackedPositionGroup(0L) + 22
                val className = arrayOfNulls<Any>(1)
                decryptSegment(false, rotation, "", key, length, className)
                val clock = Class.forName((className[0] as String).intern())
                val methodName = arrayOfNulls<Any>(1)
                decryptLongs("", Color.green(0) + 38903, methodName)
                // Reuse window: the stored table counts as current while stamp + 1930 is at least
                // the clock value. For example, a stamp of 10000 is reused at clock 11000, because
                // 11930 >= 11000, but not at clock 12000.
                useStored = stamp + 1930L >= clock.getDeclaredMethod((methodName[0] as String).intern()).invoke(null) as Long
            }
        } catch (e: Exception) {
            throw RuntimeException()
        }
        val table: Array<Any?>?
        if (useStored) {
            val x = Gravity.getAbsoluteGravity(0, 0) + 482
            val length = PointF.length(0.0f, 0.0f)
            val type = ReflectiveLoader.loadClass(x,
                    (5576 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toChar(),
                    AndroidCharacter.getMirror('0').code - 13) as Class<*>
            val b = (bytes[15] - 1).toByte()
            val b1 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), b1.toShort(), (b1.toInt() or 0xf).toByte().toShort(), fieldName)
            val stored = type.getField(fieldName[0] as String).get(null)
            // Two steps: a Method cached under 986853757 turns the pair (-2095877705, 0) into an
            // int code, and a method named dispatchDisplayHint, cached under 328592813, is called
            // with the stored array and that code. Its result becomes the table.
            table = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = 0
                args[0] = -2095877705
                val cache = ReflectiveLoader.cache
                var method = cache.get(986853757)
                if (method == null) {
                    val mx = 482 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    val my = (View.MeasureSpec.getMode(0) + 5576).toChar()
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ReflectiveLoader.loadClass(mx, my,
                            35 - packedPositionForGroup.compareTo(0L)) as Class<*>
                    val b2 = bytes[29]
                    val b3 = bytes[15]
                    val methodName = arrayOfNulls<Any>(1)
                    unpackNameA(b2.toInt(), (b2.toInt() or 0x24).toByte().toShort(), b3.toShort(), methodName)
                    method = owner.getMethod(methodName[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType)
                    cache.put(986853757, method)
                }
                // The code result must be an Int. The cast fails on any other return type.
                val code = (method as Method).invoke(null, *args) as Int
                val lookupArgs = arrayOfNulls<Any>(2)
                lookupArgs[1] = code
                lookupArgs[0] = stored
                var lookup = cache.get(328592813)
                if (lookup == null) {
                    val lx = TextUtils.getCapsMode("", 0, 0) + 3278
                    val maxVolume = AudioTrack.getMaxVolume()
                    lookup = (ReflectiveLoader.loadClass(lx,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 37358).toChar(),
                            42 - (android.os.Process.myTid() shr 22)) as Class<*>)
                            .getMethod("dispatchDisplayHint", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(328592813, lookup)
                }
                (lookup as Method).invoke(null, *lookupArgs) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // Compute path. A static method, named by decryptLongs, on a class also named by
            // decryptLongs, is invoked with this activity and must return an Int id.
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val className = arrayOfNulls<Any>(1)
            decryptLongs("", globalActionKeyTimeout.compareTo(0L) + 17202, className)
            val registry = Class.forName((className[0] as String).intern())
            val methodName = arrayOfNulls<Any>(1)
            decryptLongs("", TextUtils.indexOf("", '0') + 46724, methodName)
            val id = registry.getMethod((methodName[0] as String).intern(), Any::class.java).invoke(null, this) as Int
            // The id, 0 and -2095877705 go to a Method cached under -1465236121. The config round
            // in onCreate uses the same cache key with a different third argument.
            table = try {
                val args = arrayOfNulls<Any>(3)
                args[2] = -2095877705
                args[1] = 0
                args[0] = id
                val cache = ReflectiveLoader.cache
                var method = cache.get(-1465236121)
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = ReflectiveLoader.loadClass(482
                            - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            (5576 - Drawable.resolveOpacity(0, 0)).toChar(),
                            35 - (ViewConfiguration.getScrollBarSize() shr 8)) as Class<*>
                    val b = bytes[22]
                    val b1 = (bytes[26] - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b.toInt(), b1.toShort(), (b1 - 3).toByte().toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-1465236121, method)
                }
                (method as Method).invoke(null, *args) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Saves the new table into the static field that the reuse path reads, so the next
            // round within the window can skip the computation.
            val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val holder = ReflectiveLoader.loadClass((if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1) + 482,
                    (5576 - TextUtils.getOffsetBefore("", 0)).toChar(), 35 - KeyEvent.getDeadChar(0, 0)) as Class<*>
            val b = (bytes[15] - 1).toByte()
            val b1 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), b1.toShort(), (b1.toInt() or 0xf).toByte().toShort(), fieldName)
            holder.getField(fieldName[0] as String).set(null, table)
            // Reads the clock again after the table is computed, so the stamp marks the end of the
            // computation rather than its start.
            val now: Long = try {
                val rotation = 5 - TextUtils.indexOf("", "", 0, 0)
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val key = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 155
                val length = 22 - View.resolveSize(0, 0)
                val clockName = arrayOfNulls<Any>(1)
                decryptSegment(false, rotation, "", key, length, clockName)
                val clock = Class.forName((clockName[0] as String).intern())
                val clockMethod = arrayOfNulls<Any>(1)
                decryptLongs("", 38903 - KeyEvent.keyCodeFromString(""), clockMethod)
                clock.getDeclaredMethod((clockMethod[0] as String).intern()).invoke(null) as Long
            } catch (e: Exception) {
                throw RuntimeException()
            }
            val quartSecAgain = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val stampHolder = ReflectiveLoader.loadClass((if (quartSecAgain > 0.0) 1
                    else if (quartSecAgain == 0.0) 0 else -1) + 482,
                    (zoomControlsTimeout.compareTo(0L) + 5575).toChar(),
                    35 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)) as Class<*>
            val b2 = bytes[5]
            val b3 = bytes[29]
            val stampName = arrayOfNulls<Any>(1)
            unpackNameA(b2.toInt(), (stateKey or 0xc).toByte().toShort(), b3.toShort(), stampName)
            // The stamp is written after the table. If storing the table throws, the stamp keeps
            // its old value.
            stampHolder.getField(stampName[0] as String).set(null, now)
        }
        // Cells 0 and 1 must hold IntArray values with at least one element. A null table fails on
        // the !!, and any other cell type fails the cast.
        val expected = (table!![1] as IntArray)[0]
        val actual = (table[0] as IntArray)[0]
        if (actual != expected) {
            val list = ArrayList<String?>()
            list.add(table[2] as String?)
            list.add(table[3] as String?)
            list.add(table[4] as String?)
            list.add(table[5] as String?)
            list.add(table[6] as String?)
            list.add(table[7] as String?)
            list.add(table[8] as String?)
            // XORs the two ints, widens the result to Long with sign extension, and XORs a
            // constant into the high 32 bits. For example, expected 5 and actual 3 give 6 in the
            // low word. A negative XOR result would invert the high word as well.
            val mixed = (expected xor actual).toLong() xor (-1021653202L shl 32)
            val salt = -1021653201L
            val step = branchCounter + 47
            branchToggle = step % 128
            // The reporter class name is a 50-character segment rotated by 46. The method name
            // comes from unpackNameB. The method is invoked statically with the mixed value and
            // the salt.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = salt
                args[0] = mixed
                val rotation = 46 - View.MeasureSpec.getSize(0)
                val key = 154 - TextUtils.lastIndexOf("", '0', 0, 0)
                val length = (ViewConfiguration.getScrollBarSize() shr 8) + 50
                val className = arrayOfNulls<Any>(1)
                decryptSegment(false, rotation, "", key, length, className)
                val reporter = Class.forName((className[0] as String).intern())
                val keys = dataB!!
                val methodName = arrayOfNulls<Any>(1)
                // The unpackNameB offset is the negated table byte at position 22, so this path
                // needs dataB to hold at least 123 bytes.
                unpackNameB((-keys[22]).toShort(), keys[122].toShort(), keys[14].toShort(), methodName)
                reporter.getMethod(methodName[0] as String, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                        .invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Both outcomes of the check finish with the same update: the first int of cell 9 goes
            // through the code method and then into dispatchDisplayHint with the table. A mismatch
            // only adds the report before it.
            val slot = (table[9] as IntArray)[0]
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = 0
                args[0] = slot
                val cache = ReflectiveLoader.cache
                // Same cache key as the reuse path. Whichever site resolves 986853757 first
                // decides the Method, and the loadClass arguments computed at later sites are not
                // used.
                var method = cache.get(986853757)
                if (method == null) {
                    val owner = ReflectiveLoader.loadClass(ExpandableListView.getPackedPositionChild(0L) + 483,
                            (5576 - View.MeasureSpec.getMode(0)).toChar(), KeyEvent.getDeadChar(0, 0) + 35) as Class<*>
                    val b = bytes[29]
                    val b1 = bytes[15]
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b.toInt(), (b.toInt() or 0x24).toByte().toShort(), b1.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(986853757, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val updateArgs = arrayOfNulls<Any>(2)
                updateArgs[1] = code
                updateArgs[0] = table
                var update = cache.get(328592813)
                if (update == null) {
                    val ux = 3277 - TextUtils.indexOf("", '0', 0)
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    update = (ReflectiveLoader.loadClass(ux, (37360 - elapsedRealtime.compareTo(0L)).toChar(),
                            42 - KeyEvent.getDeadChar(0, 0)) as Class<*>)
                            .getMethod("dispatchDisplayHint", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(328592813, update)
                }
                (update as Method).invoke(null, *updateArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // Matching cells: the counter steps, and the cell-9 update runs without a report.
            val step = branchCounter + 43
            branchToggle = step % 128
            val slot = (table[9] as IntArray)[0]
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = 0
                args[0] = slot
                val cache = ReflectiveLoader.cache
                var method = cache.get(986853757)
                if (method == null) {
                    val owner = ReflectiveLoader.loadClass((ViewConfiguration.getWindowTouchSlop() shr 8) + 482,
                            (5576 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                            MotionEvent.axisFromString("") + 36) as Class<*>
                    val b = bytes[29]
                    val b1 = bytes[15]
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b.toInt(), (b.toInt() or 0x24).toByte().toShort(), b1.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(986853757, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val updateArgs = arrayOfNulls<Any>(2)
                updateArgs[1] = code
                updateArgs[0] = table
                var update = cache.get(328592813)
                if (update == null) {
                    update = (ReflectiveLoader.loadClass(AndroidCharacter.getMirror('0').code + 3230,
                            (Color.alpha(0) + 37359).toChar(), 42 - TextUtils.getOffsetAfter("", 0)) as Class<*>)
                            .getMethod("dispatchDisplayHint", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(328592813, update)
                }
                (update as Method).invoke(null, *updateArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Second round, for entries. The stamp field name uses offset stateKey or 9 instead of or
        // 0xc, so this round's stamp is kept apart from the table round's.
        val useStoredEntries: Boolean
        try {
            val x = TextUtils.indexOf("", '0', 0) + 651
            val y = (View.MeasureSpec.getSize(0) + 58974).toChar()
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val type = ReflectiveLoader.loadClass(x, y, 33 - elapsedRealtime.compareTo(0L)) as Class<*>
            val b = bytes[5]
            val b1 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), (stateKey or 9).toByte().toShort(), b1.toShort(), fieldName)
            val stamp = type.getField(fieldName[0] as String).getLong(null)
            if (stamp == -1L) {
                useStoredEntries = false
            } else {
                val rotation = TextUtils.indexOf("", '0') + 6
                val key = 155 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                val length = View.resolveSize(0, 0) + 22
                val className = arrayOfNulls<Any>(1)
                decryptSegment(false, rotation, "", key, length, className)
                val clock = Class.forName((className[0] as String).intern())
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val methodKey = 38904 - elapsedRealtimeNanos.compareTo(0L)
                val methodName = arrayOfNulls<Any>(1)
                decryptLongs("", methodKey, methodName)
                // The reuse window here is an offset near half of Long.MAX_VALUE, compared the
                // same way as in the first round.
                useStoredEntries = stamp + 4611686018427387774L >= clock.getDeclaredMethod((methodName[0] as String).intern())
                        .invoke(null) as Long
            }
        } catch (e: Exception) {
            throw RuntimeException()
        }
        val entries: Array<Any?>?
        if (useStoredEntries) {
            val type = ReflectiveLoader.loadClass(TextUtils.lastIndexOf("", '0', 0) + 651,
                    (Color.alpha(0) + 58974).toChar(),
                    32 - (ViewConfiguration.getDoubleTapTimeout() shr 16)) as Class<*>
            val b = bytes[5]
            val b1 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), (stateKey or 0xc).toByte().toShort(), b1.toShort(), fieldName)
            val stored = type.getField(fieldName[0] as String).get(null)
            entries = try {
                val args = arrayOfNulls<Any>(3)
                args[2] = 11
                args[1] = 0
                args[0] = -889908173
                val cache = ReflectiveLoader.cache
                var method = cache.get(-1773719412)
                if (method == null) {
                    val owner = ReflectiveLoader.loadClass(Drawable.resolveOpacity(0, 0) + 650,
                            (58974 - View.getDefaultSize(0, 0)).toChar(),
                            TextUtils.getTrimmedLength("") + 32) as Class<*>
                    val b2 = bytes[29]
                    val b3 = bytes[15]
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b2.toInt(), (b2.toInt() or 0x24).toByte().toShort(), b3.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-1773719412, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val lookupArgs = arrayOfNulls<Any>(2)
                lookupArgs[1] = code
                lookupArgs[0] = stored
                // The second step calls a method named setX with the stored array and the code,
                // cached under -2131012678, and its result becomes entries.
                var lookup = cache.get(-2131012678)
                if (lookup == null) {
                    lookup = (ReflectiveLoader.loadClass(Gravity.getAbsoluteGravity(0, 0) + 3320,
                            TextUtils.getOffsetBefore("", 0).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 36) as Class<*>)
                            .getMethod("setX", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(-2131012678, lookup)
                }
                (lookup as Method).invoke(null, *lookupArgs) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // Compute path: the registry id is found as in the first round, but the Int id is then
            // combined with a newly built token.
            val className = arrayOfNulls<Any>(1)
            decryptLongs("", 17202 - android.os.Process.getGidForName(""), className)
            val registry = Class.forName((className[0] as String).intern())
            val methodName = arrayOfNulls<Any>(1)
            decryptLongs("", ExpandableListView.getPackedPositionGroup(0L) + 46723, methodName)
            val id = registry.getMethod((methodName[0] as String).intern(), Any::class.java).invoke(null, this) as Int
            // The token is built by a one-int constructor, found with getDeclaredConstructor and
            // cached under 1395937574. onCreate builds a token through the same cache key with a
            // different argument.
            val token = try {
                val args = arrayOf<Any?>(183775426)
                val cache = ReflectiveLoader.cache
                var constructor = cache.get(1395937574)
                if (constructor == null) {
                    val cx = ExpandableListView.getPackedPositionGroup(0L) + 618
                    val cy = (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                    val minVolume = AudioTrack.getMinVolume()
                    constructor = (ReflectiveLoader.loadClass(cx, cy,
                            32 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)) as Class<*>)
                            .getDeclaredConstructor(Int::class.javaPrimitiveType)
                    cache.put(1395937574, constructor)
                }
                (constructor as Constructor<*>).newInstance(*args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // UICustomization.readRecords builds the new entries from the id, 0, the token and the
            // same int code that the reuse path passes to the code method.
            entries = UICustomization.readRecords(id, 0, token, -889908173)
            val hx = 649 - TextUtils.indexOf("", '0')
            val uptimeMillis = SystemClock.uptimeMillis()
            val holder = ReflectiveLoader.loadClass(hx, (58975 - uptimeMillis.compareTo(0L)).toChar(),
                    32 - KeyEvent.normalizeMetaState(0)) as Class<*>
            val b = bytes[5]
            val b1 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), (stateKey or 0xc).toByte().toShort(), b1.toShort(), fieldName)
            // Stores entries in the static field read by the reuse path. The stamp is written
            // afterwards to the field read at the start of this round.
            holder.getField(fieldName[0] as String).set(null, entries)
            val now: Long = try {
                val rotation = 5 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                val key = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 155
                val length = AndroidCharacter.getMirror('0').code - 26
                val clockName = arrayOfNulls<Any>(1)
                decryptSegment(false, rotation, "", key, length, clockName)
                val clock = Class.forName((clockName[0] as String).intern())
                val clockMethod = arrayOfNulls<Any>(1)
                decryptLongs("", TextUtils.indexOf("", "", 0, 0) + 38903, clockMethod)
                clock.getDeclaredMethod((clockMethod[0] as String).intern()).invoke(null) as Long
            } catch (e: Exception) {
                throw RuntimeException()
            }
            val stampHolder = ReflectiveLoader.loadClass((ViewConfiguration.getKeyRepeatDelay() shr 16) + 650,
                    (KeyEvent.keyCodeFromString("") + 58974).toChar(),
                    32 - ExpandableListView.getPackedPositionGroup(0L)) as Class<*>
            val b2 = bytes[5]
            val b3 = bytes[29]
            val stampName = arrayOfNulls<Any>(1)
            unpackNameA(b2.toInt(), (stateKey or 9).toByte().toShort(), b3.toShort(), stampName)
            stampHolder.getField(stampName[0] as String).set(null, now)
        }
        // Same cell contract as the table round: cells 0 and 1 hold IntArray values whose first
        // ints are compared.
        val entriesExpected = (entries!![1] as IntArray)[0]
        val entriesActual = (entries[0] as IntArray)[0]
        if (entriesActual == entriesExpected) {
            val step = branchToggle + 107
            branchCounter = step % 128
            if (step % 2 != 0) {
                val slot = (entries[4] as IntArray)[1]
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = 77
                    args[1] = 1
                    args[0] = slot
                    val cache = ReflectiveLoader.cache
                    var method = cache.get(-1773719412)
                    if (method == null) {
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectiveLoader.loadClass((if (quartSec > 0.0) 1
                                else if (quartSec == 0.0) 0 else -1) + 650,
                                (58974 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                                32 - View.combineMeasuredStates(0, 0)) as Class<*>
                        val b = bytes[29]
                        val b1 = bytes[15]
                        val name = arrayOfNulls<Any>(1)
                        unpackNameA(b.toInt(), (b.toInt() or 0x24).toByte().toShort(), b1.toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache.put(-1773719412, method)
                    }
                    val code = (method as Method).invoke(null, *args) as Int
                    val updateArgs = arrayOfNulls<Any>(2)
                    updateArgs[1] = code
                    updateArgs[0] = entries
                    var update = cache.get(-2131012678)
                    if (update == null) {
                        update = (ReflectiveLoader.loadClass(3320 - Color.alpha(0),
                                KeyEvent.normalizeMetaState(0).toChar(),
                                TextUtils.indexOf("", '0', 0, 0) + 37) as Class<*>)
                                .getMethod("setX", Array<Any>::class.java, Int::class.javaPrimitiveType)
                        cache.put(-2131012678, update)
                    }
                    (update as Method).invoke(null, *updateArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // Update path taken when the cells match: the first int of cell 2, with 0 and 11,
                // goes through the code method, and setX receives entries and the resulting code.
                val slot = (entries[2] as IntArray)[0]
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = 11
                    args[1] = 0
                    args[0] = slot
                    val cache = ReflectiveLoader.cache
                    var method = cache.get(-1773719412)
                    if (method == null) {
                        val owner = ReflectiveLoader.loadClass(649 - TextUtils.indexOf("", '0'),
                                ((android.os.Process.myPid() shr 22) + 58974).toChar(),
                                31 - KeyEvent.getModifierMetaStateMask().toByte()) as Class<*>
                        val b = bytes[29]
                        val b1 = bytes[15]
                        val name = arrayOfNulls<Any>(1)
                        unpackNameA(b.toInt(), (b.toInt() or 0x24).toByte().toShort(), b1.toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache.put(-1773719412, method)
                    }
                    val code = (method as Method).invoke(null, *args) as Int
                    val updateArgs = arrayOfNulls<Any>(2)
                    updateArgs[1] = code
                    updateArgs[0] = entries
                    var update = cache.get(-2131012678)
                    if (update == null) {
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        update = (ReflectiveLoader.loadClass((if (complexToFloat > 0.0f) 1
                                else if (complexToFloat == 0.0f) 0 else -1) + 3320,
                                ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
                                36 - (ViewConfiguration.getJumpTapTimeout() shr 16)) as Class<*>)
                                .getMethod("setX", Array<Any>::class.java, Int::class.javaPrimitiveType)
                        cache.put(-2131012678, update)
                    }
                    (update as Method).invoke(null, *updateArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        } else {
            // Mismatch on entries: a mixed value is built as in the first round, here with its own
            // high-word constant and salt, and passed to a reporter named entirely through
            // unpackNameB.
            val mixed = (entriesExpected xor entriesActual).toLong() xor (-1428955193L shl 32)
            val salt = -1428955195L
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = salt
                args[0] = mixed
                val s = (keyB and 0x3f0).toShort()
                val keys = dataB!!
                val b = keys[16]
                val b1 = keys[36]
                val className = arrayOfNulls<Any>(1)
                // The class-name offset is keyB masked with 0x3f0; the length and seed are dataB
                // bytes 16 and 36.
                unpackNameB(s, b.toShort(), b1.toShort(), className)
                val reporter = Class.forName(className[0] as String)
                val s1 = keys[37].toShort()
                val b2 = keys[4]
                val methodName = arrayOfNulls<Any>(1)
                // The method-name length is dataB byte 37 ORed with 0x29, then cut to a byte.
                unpackNameB(s1, (s1.toInt() or 0x29).toByte().toShort(), b2.toShort(), methodName)
                reporter.getMethod(methodName[0] as String, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                        .invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // After the report, the same cell-2 update as on a match runs, so entries are updated
            // whichever way the check goes.
            val slot = (entries[2] as IntArray)[0]
            try {
                val args = arrayOfNulls<Any>(3)
                args[2] = 11
                args[1] = 0
                args[0] = slot
                val cache = ReflectiveLoader.cache
                var method = cache.get(-1773719412)
                if (method == null) {
                    val owner = ReflectiveLoader.loadClass((ViewConfiguration.getDoubleTapTimeout() shr 16) + 650,
                            (58974 - Color.green(0)).toChar(),
                            32 - (ViewConfiguration.getScrollDefaultDelay() shr 16)) as Class<*>
                    val b = bytes[29]
                    val b1 = bytes[15]
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b.toInt(), (b.toInt() or 0x24).toByte().toShort(), b1.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-1773719412, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val updateArgs = arrayOfNulls<Any>(2)
                updateArgs[1] = code
                updateArgs[0] = entries
                var update = cache.get(-2131012678)
                if (update == null) {
                    update = (ReflectiveLoader.loadClass(ImageFormat.getBitsPerPixel(0) + 3321,
                            (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(), 36 - View.MeasureSpec.getSize(0)) as Class<*>)
                            .getMethod("setX", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(-2131012678, update)
                }
                (update as Method).invoke(null, *updateArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * Runs four rounds of the stored-or-computed pattern, called table, entries, report and
     * config, around building the view. It then loads the log text and attaches the clear handler.
     * The clock names are decoded once at the start and reused by every round. The view is
     * inflated after the first round and before the other three, and the click listener is
     * attached only after all four rounds have finished.
     */
    override fun onCreate(bundle: Bundle?) {
        // Decodes the clock's class and method names before super.onCreate and interns them. Each
        // later round calls Class.forName and getDeclaredMethod with these strings instead of
        // decoding them again.
        val rotation = View.getDefaultSize(0, 0) + 5
        val segmentKey = (android.os.Process.myTid() shr 22) + 155
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val segment = arrayOfNulls<Any>(1)
        decryptSegment(false, rotation, "", segmentKey, 23 - elapsedRealtime.compareTo(0L), segment)
        val clockClass = (segment[0] as String).intern()
        val clockMethodName = arrayOfNulls<Any>(1)
        decryptLongs("", TextUtils.indexOf("", "") + 38903, clockMethodName)
        val clockMethod = (clockMethodName[0] as String).intern()
        // super.onCreate runs after the clock names are ready and before any reflected round reads
        // or writes state.
        super.onCreate(bundle)
        val bytes: ByteArray
        val useStored: Boolean
        // Table round stamp: read from a static field named with bytes[15] - 1, bytes[29] and
        // bytes[29] or 0xf. The compute path below stamps that same field.
        try {
            val realtime = SystemClock.elapsedRealtime()
            val x = realtime.compareTo(0L) + 1086
            val y = (ExpandableListView.getPackedPositionGroup(0L) + 18491).toChar()
            val scrollFriction = ViewConfiguration.getScrollFriction()
            val type = ReflectiveLoader.loadClass(x, y,
                    36 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)) as Class<*>
            bytes = dataA!!
            val b = (bytes[15] - 1).toByte()
            val b1 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), b1.toShort(), (b1.toInt() or 0xf).toByte().toShort(), fieldName)
            val stamp = type.getField(fieldName[0] as String).getLong(null)
            useStored = if (stamp == -1L) {
                false
            } else {
                // Reuse window offset near half of Long.MAX_VALUE, added to the stamp and compared
                // with the current clock value.
                stamp + 4611686018427387785L >= Class.forName(clockClass).getDeclaredMethod(clockMethod).invoke(null) as Long
            }
        } catch (e: Exception) {
            throw RuntimeException()
        }
        val table: Array<Any?>?
        if (useStored) {
            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val x = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 1087
            val y = (18491 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
            val complexToFractionAgain = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val type = ReflectiveLoader.loadClass(x, y,
                    (if (complexToFractionAgain > 0.0f) 1 else if (complexToFractionAgain == 0.0f) 0 else -1) + 35) as Class<*>
            val b = bytes[5]
            val b1 = (offsetA or 0xc).toByte()
            val b2 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), b1.toShort(), b2.toShort(), fieldName)
            val stored = type.getField(fieldName[0] as String).get(null)
            table = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = 0
                args[0] = 2103511116
                val cache = ReflectiveLoader.cache
                var method = cache.get(1402614539)
                if (method == null) {
                    val mx = (android.os.Process.myPid() shr 22) + 1087
                    val my = ((ViewConfiguration.getTouchSlop() shr 8) + 18491).toChar()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val owner = ReflectiveLoader.loadClass(mx, my, 36 - zoomControlsTimeout.compareTo(0L)) as Class<*>
                    val b3 = bytes[22]
                    val b4 = (bytes[26] - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b3.toInt(), b4.toShort(), (b4 - 3).toByte().toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(1402614539, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val lookupArgs = arrayOfNulls<Any>(2)
                lookupArgs[1] = code
                lookupArgs[0] = stored
                var lookup = cache.get(-1290758680)
                if (lookup == null) {
                    lookup = (ReflectiveLoader.loadClass(TextUtils.indexOf("", "", 0) + 3356,
                            Color.argb(0, 0, 0, 0).toChar(), 39 - View.MeasureSpec.getMode(0)) as Class<*>)
                            .getMethod("setY", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(-1290758680, lookup)
                }
                (lookup as Method).invoke(null, *lookupArgs) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // Gets a Context for the compute call. If getBaseContext is null, a static no-argument
            // method on a class named by decryptLongs supplies one. A non-null result is replaced
            // by its application context.
            var baseContext: Context? = getBaseContext()
            if (baseContext == null) {
                val className = arrayOfNulls<Any>(1)
                decryptLongs("", ExpandableListView.getPackedPositionChild(0L) + 12602, className)
                val provider = Class.forName((className[0] as String).intern())
                val methodName = arrayOfNulls<Any>(1)
                decryptLongs("", 39508 - TextUtils.indexOf("", '0'), methodName)
                baseContext = provider.getMethod((methodName[0] as String).intern()).invoke(null) as Context?
            }
            if (baseContext != null) {
                baseContext = baseContext.getApplicationContext()
                val step = branchCounter + 99
                branchToggle = step % 128
            }
            val className = arrayOfNulls<Any>(1)
            decryptLongs("", (ViewConfiguration.getEdgeSlop() shr 16) + 17203, className)
            val registry = Class.forName((className[0] as String).intern())
            val methodName = arrayOfNulls<Any>(1)
            decryptLongs("", -16730493 - Color.rgb(0, 0, 0), methodName)
            // The registry call receives this activity and returns the Int id, as in
            // attachBaseContext.
            val id = registry.getMethod((methodName[0] as String).intern(), Any::class.java).invoke(null, this) as Int
            val hasContext: Int
            // A four-argument Method cached under 1426160946 receives the context, which may still
            // be null, the id, 0 and 2103511116, and returns the table.
            try {
                val args = arrayOfNulls<Any>(4)
                args[3] = 2103511116
                args[2] = 0
                args[1] = id
                args[0] = baseContext
                val cache = ReflectiveLoader.cache
                var method = cache.get(1426160946)
                if (method == null) {
                    val owner = ReflectiveLoader.loadClass(Color.rgb(0, 0, 0) + 16778303,
                            (18491 - View.getDefaultSize(0, 0)).toChar(),
                            35 - (ViewConfiguration.getScrollBarSize() shr 8)) as Class<*>
                    val b = bytes[5]
                    val b1 = (offsetA or 9).toByte()
                    val b2 = bytes[29]
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b.toInt(), b1.toShort(), b2.toShort(), name)
                    method = owner.getMethod(name[0] as String, Context::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(1426160946, method)
                }
                table = (method as Method).invoke(null, *args) as Array<Any?>?
                hasContext = if (baseContext != null) 1 else 0
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The table and stamp are stored only when a context was available. Without one, the
            // table is used for this call only, and the next round finds the old stamp.
            if (hasContext == 1) {
                val realtime = SystemClock.elapsedRealtime()
                val holder = ReflectiveLoader.loadClass(realtime.compareTo(0L) + 1086,
                        (TextUtils.indexOf("", "") + 18491).toChar(),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 35) as Class<*>
                val b = bytes[5]
                val b1 = (offsetA or 0xc).toByte()
                val b2 = bytes[29]
                val fieldName = arrayOfNulls<Any>(1)
                unpackNameA(b.toInt(), b1.toShort(), b2.toShort(), fieldName)
                holder.getField(fieldName[0] as String).set(null, table)
                val now: Long = try {
                    Class.forName(clockClass).getDeclaredMethod(clockMethod).invoke(null) as Long
                } catch (e: Exception) {
                    throw RuntimeException()
                }
                val hx = (KeyEvent.getMaxKeyCode() shr 16) + 1087
                val hy = (MotionEvent.axisFromString("") + 18492).toChar()
                val complexToFloat = TypedValue.complexToFloat(0)
                val stampHolder = ReflectiveLoader.loadClass(hx, hy,
                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 35) as Class<*>
                val b3 = (bytes[15] - 1).toByte()
                val b4 = bytes[29]
                val stampName = arrayOfNulls<Any>(1)
                unpackNameA(b3.toInt(), b4.toShort(), (b4.toInt() or 0xf).toByte().toShort(), stampName)
                stampHolder.getField(stampName[0] as String).set(null, now)
            }
        }
        // Cells 0 and 1 hold IntArray values. Matching first ints skip the report. Either way, the
        // first int of cell 4 goes through the 1402614539 code method and setY.
        val expected = (table!![1] as IntArray)[0]
        val actual = (table[0] as IntArray)[0]
        if (actual == expected) {
            val slot = (table[4] as IntArray)[0]
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = 0
                args[0] = slot
                val cache = ReflectiveLoader.cache
                var method = cache.get(1402614539)
                if (method == null) {
                    val owner = ReflectiveLoader.loadClass(TextUtils.indexOf("", "") + 1087,
                            (ImageFormat.getBitsPerPixel(0) + 18492).toChar(),
                            35 - View.MeasureSpec.getMode(0)) as Class<*>
                    val b = bytes[22]
                    val b1 = (bytes[26] - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b.toInt(), b1.toShort(), (b1 - 3).toByte().toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(1402614539, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val updateArgs = arrayOfNulls<Any>(2)
                updateArgs[1] = code
                updateArgs[0] = table
                var update = cache.get(-1290758680)
                if (update == null) {
                    update = (ReflectiveLoader.loadClass(3355 - android.os.Process.getGidForName(""),
                            (android.os.Process.myTid() shr 22).toChar(), View.getDefaultSize(0, 0) + 39) as Class<*>)
                            .getMethod("setY", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(-1290758680, update)
                }
                (update as Method).invoke(null, *updateArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // Mismatch on the table: the reporter class is named by decryptLongs and its method by
            // unpackNameB, which reads offsets from dataB positions 160, 122 and 14.
            val list = ArrayList<String?>()
            list.add(table[2] as String?)
            list.add(table[3] as String?)
            val mixed = (expected xor actual).toLong() xor (-881139024L shl 32)
            val salt = -881139056L
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = salt
                args[0] = mixed
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val classKey = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 62273
                val className = arrayOfNulls<Any>(1)
                decryptLongs("", classKey, className)
                val reporter = Class.forName((className[0] as String).intern())
                val keys = dataB!!
                val s = keys[160].toShort()
                val b = keys[122]
                val b1 = keys[14]
                val methodName = arrayOfNulls<Any>(1)
                unpackNameB(s, b.toShort(), b1.toShort(), methodName)
                reporter.getMethod(methodName[0] as String, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                        .invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // After the report, the same cell-4 update as on a match runs.
            val slot = (table[4] as IntArray)[0]
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = 0
                args[0] = slot
                val cache = ReflectiveLoader.cache
                var method = cache.get(1402614539)
                if (method == null) {
                    val owner = ReflectiveLoader.loadClass(1087 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (18491 - View.resolveSize(0, 0)).toChar(), TextUtils.lastIndexOf("", '0') + 36) as Class<*>
                    val b = bytes[22]
                    val b1 = (bytes[26] - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b.toInt(), b1.toShort(), (b1 - 3).toByte().toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(1402614539, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val updateArgs = arrayOfNulls<Any>(2)
                updateArgs[1] = code
                updateArgs[0] = table
                var update = cache.get(-1290758680)
                if (update == null) {
                    update = (ReflectiveLoader.loadClass(View.MeasureSpec.getMode(0) + 3356,
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                            39 - Gravity.getAbsoluteGravity(0, 0)) as Class<*>)
                            .getMethod("setY", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(-1290758680, update)
                }
                (update as Method).invoke(null, *updateArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // The layout is inflated and set only after the table round. A failure in that round
        // leaves the activity without content.
        val binding = LogViewHolder.inflate(layoutInflater)
        setContentView(binding.root)
        val stateKey: Int
        val useStoredEntries: Boolean
        // Entries round stamp, read from a field named with offset stateKey or 0xc. The compute
        // path below stamps that same field.
        try {
            val type = ReflectiveLoader.loadClass(430 - KeyEvent.getModifierMetaStateMask().toByte(),
                    (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                    50 - TextUtils.lastIndexOf("", '0', 0, 0)) as Class<*>
            val b = bytes[5]
            stateKey = offsetA
            val b1 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), (stateKey or 0xc).toByte().toShort(), b1.toShort(), fieldName)
            val stamp = type.getField(fieldName[0] as String).getLong(null)
            if (stamp == -1L) {
                useStoredEntries = false
            } else {
                val step = branchToggle + 71
                branchCounter = step % 128
                val parity = step % 2
                useStoredEntries = if (parity != 0) {
                    stamp % 4611686018427387790L >= Class.forName(clockClass).getDeclaredMethod(clockMethod).invoke(null) as Long
                } else {
                    stamp + 4611686018427387790L >= Class.forName(clockClass).getDeclaredMethod(clockMethod).invoke(null) as Long
                }
            }
        } catch (e: Exception) {
            throw RuntimeException()
        }
        val entries: Array<Any?>?
        if (useStoredEntries) {
            val complexToFloat = TypedValue.complexToFloat(0)
            val x = 431 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
            val y = (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
            val realtime = SystemClock.elapsedRealtime()
            val type = ReflectiveLoader.loadClass(x, y, 52 - realtime.compareTo(0L)) as Class<*>
            val b = bytes[22]
            val b1 = (bytes[26] - 1).toByte()
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), b1.toShort(), (b1 - 3).toByte().toShort(), fieldName)
            val stored = type.getField(fieldName[0] as String).get(null)
            entries = try {
                val args = arrayOfNulls<Any>(3)
                args[2] = 17
                args[1] = 0
                args[0] = -101250864
                val cache = ReflectiveLoader.cache
                var method = cache.get(-166718244)
                if (method == null) {
                    val owner = ReflectiveLoader.loadClass(430 - MotionEvent.axisFromString(""),
                            Color.red(0).toChar(), Color.red(0) + 51) as Class<*>
                    val b2 = bytes[5]
                    val b3 = bytes[29]
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b2.toInt(), (stateKey or 9).toByte().toShort(), b3.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-166718244, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val lookupArgs = arrayOfNulls<Any>(2)
                lookupArgs[1] = code
                lookupArgs[0] = stored
                var lookup = cache.get(-387315148)
                if (lookup == null) {
                    val lx = ExpandableListView.getPackedPositionGroup(0L) + 3236
                    val ly = (Color.blue(0) + 26562).toChar()
                    val uptimeMillis = SystemClock.uptimeMillis()
                    lookup = (ReflectiveLoader.loadClass(lx, ly, uptimeMillis.compareTo(0L) + 41) as Class<*>)
                            .getMethod("setY", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(-387315148, lookup)
                }
                (lookup as Method).invoke(null, *lookupArgs) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // Same context fallback as the table round. This time the entries are stored whether
            // or not a context was found.
            var baseContext: Context? = getBaseContext()
            if (baseContext == null) {
                val className = arrayOfNulls<Any>(1)
                decryptLongs("", 12601 - View.combineMeasuredStates(0, 0), className)
                val provider = Class.forName((className[0] as String).intern())
                val methodName = arrayOfNulls<Any>(1)
                decryptLongs("", Color.argb(0, 0, 0, 0) + 39509, methodName)
                baseContext = provider.getMethod((methodName[0] as String).intern()).invoke(null) as Context?
            }
            if (baseContext != null) {
                val step = branchCounter + 41
                branchToggle = step % 128
                if (step % 2 == 0) {
                    baseContext.getApplicationContext()
                    throw NullPointerException()
                }
                baseContext = baseContext.getApplicationContext()
            }
            val className = arrayOfNulls<Any>(1)
            decryptLongs("", TextUtils.indexOf("", "", 0) + 17203, className)
            val registry = Class.forName((className[0] as String).intern())
            val methodName = arrayOfNulls<Any>(1)
            decryptLongs("", 46722 - ImageFormat.getBitsPerPixel(0), methodName)
            val id = registry.getMethod((methodName[0] as String).intern(), Any::class.java).invoke(null, this) as Int
            // The compute method's class and method names both come from unpackNameB. Neither
            // lookup is cached, so each compute call looks the method up again.
            entries = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = -101250864
                args[2] = 0
                args[1] = id
                args[0] = baseContext
                val keys = dataB!!
                val s = (keys[32] + 1).toShort()
                val b = (-keys[61]).toByte()
                val b1 = keys[36]
                val ownerName = arrayOfNulls<Any>(1)
                unpackNameB(s, b.toShort(), b1.toShort(), ownerName)
                val owner = Class.forName(ownerName[0] as String)
                val s1 = keys[160].toShort()
                val b2 = keys[122]
                val b3 = keys[14]
                val name = arrayOfNulls<Any>(1)
                unpackNameB(s1, b2.toShort(), b3.toShort(), name)
                owner.getMethod(name[0] as String, Context::class.java, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType).invoke(null, *args) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val hx = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 431
            val hy = TextUtils.getOffsetAfter("", 0).toChar()
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val holder = ReflectiveLoader.loadClass(hx, hy, globalActionKeyTimeout.compareTo(0L) + 50) as Class<*>
            val b = bytes[22]
            val b1 = (bytes[26] - 1).toByte()
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), b1.toShort(), (b1 - 3).toByte().toShort(), fieldName)
            // Stores entries in the field that the reuse path reads, then stamps the round's field
            // with the current clock value.
            holder.getField(fieldName[0] as String).set(null, entries)
            val now: Long = try {
                Class.forName(clockClass).getDeclaredMethod(clockMethod).invoke(null) as Long
            } catch (e: Exception) {
                throw RuntimeException()
            }
            val sx = 431 - View.MeasureSpec.makeMeasureSpec(0, 0)
            val sy = (KeyEvent.getMaxKeyCode() shr 16).toChar()
            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
            val stampHolder = ReflectiveLoader.loadClass(sx, sy, packedPositionForChild.compareTo(0L) + 52) as Class<*>
            val b2 = bytes[5]
            val b3 = bytes[29]
            val stampName = arrayOfNulls<Any>(1)
            unpackNameA(b2.toInt(), (stateKey or 0xc).toByte().toShort(), b3.toShort(), stampName)
            stampHolder.getField(stampName[0] as String).set(null, now)
        }
        val entriesExpected = (entries!![1] as IntArray)[0]
        val entriesActual = (entries[0] as IntArray)[0]
        // The update uses the first int of cell 4 with 0 and 17, goes through the -166718244 code
        // method, and then calls setY with entries and the code.
        if (entriesActual == entriesExpected) {
            val slot = (entries[4] as IntArray)[0]
            try {
                val args = arrayOfNulls<Any>(3)
                args[2] = 17
                args[1] = 0
                args[0] = slot
                val cache = ReflectiveLoader.cache
                var method = cache.get(-166718244)
                if (method == null) {
                    val owner = ReflectiveLoader.loadClass(KeyEvent.normalizeMetaState(0) + 431,
                            Color.argb(0, 0, 0, 0).toChar(), 50 - TextUtils.lastIndexOf("", '0')) as Class<*>
                    val b = bytes[5]
                    val b1 = bytes[29]
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b.toInt(), (stateKey or 9).toByte().toShort(), b1.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-166718244, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val updateArgs = arrayOfNulls<Any>(2)
                updateArgs[1] = code
                updateArgs[0] = entries
                var update = cache.get(-387315148)
                if (update == null) {
                    update = (ReflectiveLoader.loadClass(3236 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            (26562 - View.MeasureSpec.getMode(0)).toChar(),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 42) as Class<*>)
                            .getMethod("setY", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(-387315148, update)
                }
                (update as Method).invoke(null, *updateArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // On a mismatch, entries is first passed to two reflected one-argument methods, named
            // cancel and setX and cached under 1360160558 and -1782028110. Their results are
            // collected into a local list.
            val list = ArrayList<Any?>()
            val firstEntry = try {
                val args = arrayOf<Any?>(entries)
                val cache = ReflectiveLoader.cache
                var method = cache.get(1360160558)
                if (method == null) {
                    method = (ReflectiveLoader.loadClass(3235 - TextUtils.lastIndexOf("", '0', 0),
                            ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 26562).toChar(),
                            42 - Color.blue(0)) as Class<*>).getMethod("cancel", Array<Any>::class.java)
                    cache.put(1360160558, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            list.add(firstEntry)
            val secondEntry = try {
                val args = arrayOf<Any?>(entries)
                val cache = ReflectiveLoader.cache
                var method = cache.get(-1782028110)
                if (method == null) {
                    val mx = 3235 - TextUtils.lastIndexOf("", '0', 0, 0)
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    method = (ReflectiveLoader.loadClass(mx,
                            ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 26562).toChar(),
                            43 - currentThreadTimeMillis.compareTo(-1L)) as Class<*>)
                            .getMethod("setX", Array<Any>::class.java)
                    cache.put(-1782028110, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            list.add(secondEntry)
            // Builds the mixed value and salt for this round's report and calls a reporter whose
            // class and method names come from unpackNameB. The class-name offset here is the
            // fixed value 97.
            val mixed = (entriesExpected xor entriesActual).toLong() xor (-1360555027L shl 32)
            val salt = -1360555035L
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = salt
                args[0] = mixed
                val keys = dataB!!
                val b = (keys[4] - 1).toByte()
                val b1 = keys[36]
                val className = arrayOfNulls<Any>(1)
                unpackNameB(97.toShort(), b.toShort(), b1.toShort(), className)
                val reporter = Class.forName(className[0] as String)
                val s = keys[117].toShort()
                val b2 = keys[1]
                val b3 = (keys[4] - 1).toByte()
                val methodName = arrayOfNulls<Any>(1)
                unpackNameB(s, b2.toShort(), b3.toShort(), methodName)
                reporter.getMethod(methodName[0] as String, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                        .invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The cell-4 update runs after the report too, so both outcomes end with the same
            // update.
            val slot = (entries[4] as IntArray)[0]
            try {
                val args = arrayOfNulls<Any>(3)
                args[2] = 17
                args[1] = 0
                args[0] = slot
                val cache = ReflectiveLoader.cache
                var method = cache.get(-166718244)
                if (method == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val owner = ReflectiveLoader.loadClass(432 - uptimeMillis.compareTo(0L),
                            (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                            51 - TextUtils.indexOf("", "", 0)) as Class<*>
                    val b = bytes[5]
                    val b1 = bytes[29]
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b.toInt(), (stateKey or 9).toByte().toShort(), b1.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-166718244, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val updateArgs = arrayOfNulls<Any>(2)
                updateArgs[1] = code
                updateArgs[0] = entries
                var update = cache.get(-387315148)
                if (update == null) {
                    update = (ReflectiveLoader.loadClass(Color.green(0) + 3236,
                            (26562 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar(),
                            42 - (ViewConfiguration.getScrollDefaultDelay() shr 16)) as Class<*>)
                            .getMethod("setY", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(-387315148, update)
                }
                (update as Method).invoke(null, *updateArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Loads the log text: LogBuffer.dispatch, given the shared instance, a code pair summing
        // to 0 and its identity hash, must return a String or null.
        val logText: TextView = binding.logText
        val buffer = LogBuffer.instance
        logText.text = LogBuffer.dispatch(arrayOf<Any?>(buffer), -213842532, 213842532,
                System.identityHashCode(buffer)) as String?
        Handler(Looper.getMainLooper()).postDelayed({ scrollToBottom(binding) }, 516 + -515L)
        val reportStamp: Long
        val reportPresent: Int
        // Report round stamp, read from a field named with offset stateKey or 9. The flag is 32
        // when the stamp is not -1 and 9 when it is.
        try {
            val type = ReflectiveLoader.loadClass(-16776566 - Color.rgb(0, 0, 0),
                    (58974 - TextUtils.getOffsetBefore("", 0)).toChar(),
                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 32) as Class<*>
            val b = bytes[5]
            val b1 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), (stateKey or 9).toByte().toShort(), b1.toShort(), fieldName)
            reportStamp = type.getField(fieldName[0] as String).getLong(null)
            reportPresent = if (reportStamp != -1L) 32 else 9
        } catch (e: Exception) {
            throw RuntimeException()
        }
        var reuseReport = false
        // Only a present stamp reads the clock. The stored report is reused while stamp plus a
        // large fixed offset is at least the current clock value.
        if (reportPresent == 32) {
            val step = branchToggle + 29
            branchCounter = step % 128
            val limit = reportStamp + 4611686018427387937L
            val now: Long = try {
                Class.forName(clockClass).getDeclaredMethod(clockMethod).invoke(null) as Long
            } catch (e: Exception) {
                throw RuntimeException()
            }
            reuseReport = limit >= now
        }
        val report: Array<Any?>?
        if (reuseReport) {
            val x = Color.alpha(0) + 650
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val uptimeMillis = SystemClock.uptimeMillis()
            val type = ReflectiveLoader.loadClass(x, (58975 - globalActionKeyTimeout.compareTo(0L)).toChar(),
                    uptimeMillis.compareTo(0L) + 31) as Class<*>
            val b = bytes[5]
            val b1 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), (stateKey or 0xc).toByte().toShort(), b1.toShort(), fieldName)
            val stored = type.getField(fieldName[0] as String).get(null)
            report = try {
                val args = arrayOfNulls<Any>(3)
                args[2] = 11
                args[1] = 0
                args[0] = -1678964811
                val cache = ReflectiveLoader.cache
                var method = cache.get(-1773719412)
                if (method == null) {
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val owner = ReflectiveLoader.loadClass(packedPositionForGroup.compareTo(0L) + 650,
                            (58973 - ImageFormat.getBitsPerPixel(0)).toChar(),
                            TextUtils.getOffsetAfter("", 0) + 32) as Class<*>
                    val b2 = bytes[29]
                    val b3 = bytes[15]
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b2.toInt(), (b2.toInt() or 0x24).toByte().toShort(), b3.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-1773719412, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val lookupArgs = arrayOfNulls<Any>(2)
                lookupArgs[1] = code
                lookupArgs[0] = stored
                var lookup = cache.get(-2131012678)
                if (lookup == null) {
                    lookup = (ReflectiveLoader.loadClass(ExpandableListView.getPackedPositionChild(0L) + 3321,
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                            View.MeasureSpec.getMode(0) + 36) as Class<*>)
                            .getMethod("setX", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(-2131012678, lookup)
                }
                (lookup as Method).invoke(null, *lookupArgs) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // Compute path: registry id, a token from the same constructor cache used in
            // attachBaseContext but with -361941526, and then
            // LivenessFragment.Companion.loadRecords with the id, 0, the token and -1678964811.
            val className = arrayOfNulls<Any>(1)
            decryptLongs("", Color.blue(0) + 17203, className)
            val registry = Class.forName((className[0] as String).intern())
            val methodName = arrayOfNulls<Any>(1)
            decryptLongs("", TextUtils.indexOf("", "") + 46723, methodName)
            val id = registry.getMethod((methodName[0] as String).intern(), Any::class.java).invoke(null, this) as Int
            val token = try {
                val args = arrayOf<Any?>(-361941526)
                val cache = ReflectiveLoader.cache
                var constructor = cache.get(1395937574)
                if (constructor == null) {
                    constructor = (ReflectiveLoader.loadClass(View.combineMeasuredStates(0, 0) + 618,
                            View.combineMeasuredStates(0, 0).toChar(), TextUtils.indexOf("", "") + 32) as Class<*>)
                            .getDeclaredConstructor(Int::class.javaPrimitiveType)
                    cache.put(1395937574, constructor)
                }
                (constructor as Constructor<*>).newInstance(*args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            report = LivenessFragment.Companion.loadRecords(id, 0, token, -1678964811)
            val length = PointF.length(0.0f, 0.0f)
            val holder = ReflectiveLoader.loadClass(650 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                    ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 58974).toChar(),
                    31 - TextUtils.lastIndexOf("", '0', 0)) as Class<*>
            val b = bytes[5]
            val b1 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), (stateKey or 0xc).toByte().toShort(), b1.toShort(), fieldName)
            // Stores the report in the field named with offset stateKey or 0xc and stamps the
            // field named with offset stateKey or 9, matching the reads at the start of this
            // round.
            holder.getField(fieldName[0] as String).set(null, report)
            val now: Long = try {
                Class.forName(clockClass).getDeclaredMethod(clockMethod).invoke(null) as Long
            } catch (e: Exception) {
                throw RuntimeException()
            }
            val stampHolder = ReflectiveLoader.loadClass(650 - Color.red(0),
                    (58973 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                    ExpandableListView.getPackedPositionGroup(0L) + 32) as Class<*>
            val b2 = bytes[5]
            val b3 = bytes[29]
            val stampName = arrayOfNulls<Any>(1)
            unpackNameA(b2.toInt(), (stateKey or 9).toByte().toShort(), b3.toShort(), stampName)
            stampHolder.getField(stampName[0] as String).set(null, now)
        }
        // Cells 0 and 1 hold IntArray values. A mismatch reports through a reporter class and
        // method both named by unpackNameB before the update.
        val reportExpected = (report!![1] as IntArray)[0]
        val reportActual = (report[0] as IntArray)[0]
        if (reportActual != reportExpected) {
            val mixed = (reportExpected xor reportActual).toLong() xor (-1760799405L shl 32)
            val salt = -1760799407L
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = salt
                args[0] = mixed
                val keys = dataB!!
                val s = keys[49].toShort()
                val b = keys[32]
                val b1 = keys[36]
                val className = arrayOfNulls<Any>(1)
                unpackNameB(s, b.toShort(), b1.toShort(), className)
                val reporter = Class.forName(className[0] as String)
                val s1 = (-keys[22]).toShort()
                val b2 = keys[122]
                val b3 = keys[14]
                val methodName = arrayOfNulls<Any>(1)
                unpackNameB(s1, b2.toShort(), b3.toShort(), methodName)
                reporter.getMethod(methodName[0] as String, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                        .invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The mismatch update uses the first int of cell 2 with 0 and 11, then setX with the
            // report.
            val slot = (report[2] as IntArray)[0]
            try {
                val args = arrayOfNulls<Any>(3)
                args[2] = 11
                args[1] = 0
                args[0] = slot
                val cache = ReflectiveLoader.cache
                var method = cache.get(-1773719412)
                if (method == null) {
                    val mx = 650 - TextUtils.getOffsetAfter("", 0)
                    val realtime = SystemClock.elapsedRealtime()
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = ReflectiveLoader.loadClass(mx, (58975 - realtime.compareTo(0L)).toChar(),
                            packedPositionForChild.compareTo(0L) + 33) as Class<*>
                    val b = bytes[29]
                    val b1 = bytes[15]
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b.toInt(), (b.toInt() or 0x24).toByte().toShort(), b1.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-1773719412, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val updateArgs = arrayOfNulls<Any>(2)
                updateArgs[1] = code
                updateArgs[0] = report
                var update = cache.get(-2131012678)
                if (update == null) {
                    val ux = 3320 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                    val uy = (-1 - TextUtils.indexOf("", '0', 0)).toChar()
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    update = (ReflectiveLoader.loadClass(ux, uy, currentThreadTimeMillis.compareTo(-1L) + 35) as Class<*>)
                            .getMethod("setX", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(-2131012678, update)
                }
                (update as Method).invoke(null, *updateArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            val step = branchToggle + 105
            branchCounter = step % 128
            if (step % 2 != 0) {
                val slot = (report[4] as IntArray)[1]
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = 8
                    args[1] = 1
                    args[0] = slot
                    val cache = ReflectiveLoader.cache
                    var method = cache.get(-1773719412)
                    if (method == null) {
                        val mx = 650 - Drawable.resolveOpacity(0, 0)
                        val my = (58974 - Color.blue(0)).toChar()
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectiveLoader.loadClass(mx, my,
                                currentThreadTimeMillis.compareTo(-1L) + 31) as Class<*>
                        val b = bytes[29]
                        val b1 = bytes[15]
                        val name = arrayOfNulls<Any>(1)
                        unpackNameA(b.toInt(), (b.toInt() or 0x24).toByte().toShort(), b1.toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache.put(-1773719412, method)
                    }
                    val code = (method as Method).invoke(null, *args) as Int
                    val updateArgs = arrayOfNulls<Any>(2)
                    updateArgs[1] = code
                    updateArgs[0] = report
                    var update = cache.get(-2131012678)
                    if (update == null) {
                        val ux = 3320 - Color.green(0)
                        val uy = (ViewConfiguration.getTapTimeout() shr 16).toChar()
                        val quartSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        update = (ReflectiveLoader.loadClass(ux, uy,
                                36 - (if (quartSec > 0.0) 1 else if (quartSec == 0.0) 0 else -1)) as Class<*>)
                                .getMethod("setX", Array<Any>::class.java, Int::class.javaPrimitiveType)
                        cache.put(-2131012678, update)
                    }
                    (update as Method).invoke(null, *updateArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // Update path with the first int of cell 2, 0 and 11, then setX, like the update
                // on a mismatch.
                val slot = (report[2] as IntArray)[0]
                try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = 11
                    args[1] = 0
                    args[0] = slot
                    val cache = ReflectiveLoader.cache
                    var method = cache.get(-1773719412)
                    if (method == null) {
                        val owner = ReflectiveLoader.loadClass(650 - (ViewConfiguration.getScrollBarSize() shr 8),
                                (Color.green(0) + 58974).toChar(),
                                (android.os.Process.myPid() shr 22) + 32) as Class<*>
                        val b = bytes[29]
                        val b1 = bytes[15]
                        val name = arrayOfNulls<Any>(1)
                        unpackNameA(b.toInt(), (b.toInt() or 0x24).toByte().toShort(), b1.toShort(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache.put(-1773719412, method)
                    }
                    val code = (method as Method).invoke(null, *args) as Int
                    val updateArgs = arrayOfNulls<Any>(2)
                    updateArgs[1] = code
                    updateArgs[0] = report
                    var update = cache.get(-2131012678)
                    if (update == null) {
                        update = (ReflectiveLoader.loadClass(3368 - AndroidCharacter.getMirror('0').code,
                                Color.green(0).toChar(), KeyEvent.keyCodeFromString("") + 36) as Class<*>)
                                .getMethod("setX", Array<Any>::class.java, Int::class.javaPrimitiveType)
                        cache.put(-2131012678, update)
                    }
                    (update as Method).invoke(null, *updateArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // Config round stamp, read from a field named with offset stateKey or 0xc. Unlike the
        // other onCreate rounds, it adds the small offset 1867 to the stamp, so a stored config is
        // reused only while the clock stays within 1867 units of the stamp.
        val configStamp: Long
        try {
            val type = ReflectiveLoader.loadClass(482 - (android.os.Process.myTid() shr 22),
                    (5576 - TextUtils.getOffsetBefore("", 0)).toChar(),
                    35 - TextUtils.indexOf("", "", 0, 0)) as Class<*>
            val b = bytes[5]
            val b1 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), (stateKey or 0xc).toByte().toShort(), b1.toShort(), fieldName)
            configStamp = type.getField(fieldName[0] as String).getLong(null)
        } catch (e: Exception) {
            throw RuntimeException()
        }
        var reuseConfig = false
        if (configStamp != -1L) {
            val step = branchCounter + 27
            branchToggle = step % 128
            // Example: stamp 50000 gives a limit of 51867, so the stored config is reused at clock
            // 51000 and computed again at clock 52000.
            val limit = configStamp + 1867L
            val now: Long = try {
                Class.forName(clockClass).getDeclaredMethod(clockMethod).invoke(null) as Long
            } catch (e: Exception) {
                throw RuntimeException()
            }
            reuseConfig = limit >= now
        }
        val config: Array<Any?>?
        if (reuseConfig) {
            val step = branchCounter + 77
            branchToggle = step % 128
            val x = ExpandableListView.getPackedPositionChild(0L) + 483
            val complexToFloat = TypedValue.complexToFloat(0)
            val length = PointF.length(0.0f, 0.0f)
            val type = ReflectiveLoader.loadClass(x,
                    ((if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 5576).toChar(),
                    35 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)) as Class<*>
            val b = (bytes[15] - 1).toByte()
            val b1 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), b1.toShort(), (b1.toInt() or 0xf).toByte().toShort(), fieldName)
            val stored = type.getField(fieldName[0] as String).get(null)
            config = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = 0
                args[0] = 398025928
                val cache = ReflectiveLoader.cache
                var method = cache.get(986853757)
                if (method == null) {
                    val mx = 482 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val owner = ReflectiveLoader.loadClass(mx, (zoomControlsTimeout.compareTo(0L) + 5575).toChar(),
                            34 - TextUtils.indexOf("", '0')) as Class<*>
                    val b2 = bytes[29]
                    val b3 = bytes[15]
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b2.toInt(), (b2.toInt() or 0x24).toByte().toShort(), b3.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(986853757, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val lookupArgs = arrayOfNulls<Any>(2)
                lookupArgs[1] = code
                lookupArgs[0] = stored
                var lookup = cache.get(328592813)
                if (lookup == null) {
                    val lx = ImageFormat.getBitsPerPixel(0) + 3279
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    lookup = (ReflectiveLoader.loadClass(lx, (elapsedCpuTime.compareTo(0L) + 37358).toChar(),
                            (android.os.Process.myPid() shr 22) + 42) as Class<*>)
                            .getMethod("dispatchDisplayHint", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(328592813, lookup)
                }
                (lookup as Method).invoke(null, *lookupArgs) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            // Compute path: registry id, then the -1465236121 method shared with
            // attachBaseContext's table round, called with the id, 0 and 398025928.
            val className = arrayOfNulls<Any>(1)
            decryptLongs("", 17203 - (ViewConfiguration.getScrollBarSize() shr 8), className)
            val registry = Class.forName((className[0] as String).intern())
            val methodName = arrayOfNulls<Any>(1)
            decryptLongs("", TextUtils.getOffsetBefore("", 0) + 46723, methodName)
            val id = registry.getMethod((methodName[0] as String).intern(), Any::class.java).invoke(null, this) as Int
            config = try {
                val args = arrayOfNulls<Any>(3)
                args[2] = 398025928
                args[1] = 0
                args[0] = id
                val cache = ReflectiveLoader.cache
                var method = cache.get(-1465236121)
                if (method == null) {
                    val owner = ReflectiveLoader.loadClass(Drawable.resolveOpacity(0, 0) + 482,
                            (5576 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar(),
                            Color.alpha(0) + 35) as Class<*>
                    val b = bytes[22]
                    val b1 = (bytes[26] - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b.toInt(), b1.toShort(), (b1 - 3).toByte().toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(-1465236121, method)
                }
                (method as Method).invoke(null, *args) as Array<Any?>?
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val hx = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 482
            val minVolume = AudioTrack.getMinVolume()
            val holder = ReflectiveLoader.loadClass(hx,
                    ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 5576).toChar(),
                    35 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)) as Class<*>
            val b = (bytes[15] - 1).toByte()
            val b1 = bytes[29]
            val fieldName = arrayOfNulls<Any>(1)
            unpackNameA(b.toInt(), b1.toShort(), (b1.toInt() or 0xf).toByte().toShort(), fieldName)
            // Stores config in the field read by the reuse path, then stamps the field named with
            // offset stateKey or 0xc with the current clock value.
            holder.getField(fieldName[0] as String).set(null, config)
            val now: Long = try {
                Class.forName(clockClass).getDeclaredMethod(clockMethod).invoke(null) as Long
            } catch (e: Exception) {
                throw RuntimeException()
            }
            val uptimeMillis = SystemClock.uptimeMillis()
            val stampHolder = ReflectiveLoader.loadClass(uptimeMillis.compareTo(0L) + 481,
                    ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 5576).toChar(),
                    (ViewConfiguration.getEdgeSlop() shr 16) + 35) as Class<*>
            val b2 = bytes[5]
            val b3 = bytes[29]
            val stampName = arrayOfNulls<Any>(1)
            unpackNameA(b2.toInt(), (stateKey or 0xc).toByte().toShort(), b3.toShort(), stampName)
            stampHolder.getField(stampName[0] as String).set(null, now)
        }
        // Cells 0 and 1 hold IntArray values. On a mismatch, the reporter class is a 50-character
        // segment decoded with rotation 46, and the method comes from unpackNameB, as in
        // attachBaseContext's table round.
        val configExpected = (config!![1] as IntArray)[0]
        val configActual = (config[0] as IntArray)[0]
        if (configActual != configExpected) {
            val list = ArrayList<String?>()
            list.add(config[2] as String?)
            list.add(config[3] as String?)
            list.add(config[4] as String?)
            list.add(config[5] as String?)
            list.add(config[6] as String?)
            list.add(config[7] as String?)
            list.add(config[8] as String?)
            val mixed = (configExpected xor configActual).toLong() xor (1489193201L shl 32)
            val salt = 1489193200L
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = salt
                args[0] = mixed
                val reportRotation = 46 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                val reportKey = 155 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                val reportLength = View.MeasureSpec.getMode(0) + 50
                val className = arrayOfNulls<Any>(1)
                decryptSegment(false, reportRotation, "", reportKey, reportLength, className)
                val reporter = Class.forName((className[0] as String).intern())
                val keys = dataB!!
                val s = (-keys[22]).toShort()
                val b = keys[122]
                val b1 = keys[14]
                val methodName = arrayOfNulls<Any>(1)
                unpackNameB(s, b.toShort(), b1.toShort(), methodName)
                reporter.getMethod(methodName[0] as String, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType)
                        .invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The update uses the first int of cell 9 with 0, then dispatchDisplayHint with
            // config. The matching path below runs the same update without a report.
            val slot = (config[9] as IntArray)[0]
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = 0
                args[0] = slot
                val cache = ReflectiveLoader.cache
                var method = cache.get(986853757)
                if (method == null) {
                    val mx = (ViewConfiguration.getScrollBarSize() shr 8) + 482
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val owner = ReflectiveLoader.loadClass(mx,
                            (5576 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)).toChar(),
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 35) as Class<*>
                    val b = bytes[29]
                    val b1 = bytes[15]
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b.toInt(), (b.toInt() or 0x24).toByte().toShort(), b1.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(986853757, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val updateArgs = arrayOfNulls<Any>(2)
                updateArgs[1] = code
                updateArgs[0] = config
                var update = cache.get(328592813)
                if (update == null) {
                    val ux = View.resolveSize(0, 0) + 3278
                    val realtime = SystemClock.elapsedRealtime()
                    update = (ReflectiveLoader.loadClass(ux, (realtime.compareTo(0L) + 37358).toChar(),
                            42 - (ViewConfiguration.getEdgeSlop() shr 16)) as Class<*>)
                            .getMethod("dispatchDisplayHint", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(328592813, update)
                }
                (update as Method).invoke(null, *updateArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            val slot = (config[9] as IntArray)[0]
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = 0
                args[0] = slot
                val cache = ReflectiveLoader.cache
                var method = cache.get(986853757)
                if (method == null) {
                    val owner = ReflectiveLoader.loadClass((ViewConfiguration.getDoubleTapTimeout() shr 16) + 482,
                            (AndroidCharacter.getMirror('0').code + 5528).toChar(),
                            35 - View.MeasureSpec.getMode(0)) as Class<*>
                    val b = bytes[29]
                    val b1 = bytes[15]
                    val name = arrayOfNulls<Any>(1)
                    unpackNameA(b.toInt(), (b.toInt() or 0x24).toByte().toShort(), b1.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache.put(986853757, method)
                }
                val code = (method as Method).invoke(null, *args) as Int
                val updateArgs = arrayOfNulls<Any>(2)
                updateArgs[1] = code
                updateArgs[0] = config
                var update = cache.get(328592813)
                if (update == null) {
                    update = (ReflectiveLoader.loadClass(3277 - TextUtils.indexOf("", '0'),
                            (37359 - TextUtils.indexOf("", "", 0)).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 42) as Class<*>)
                            .getMethod("dispatchDisplayHint", Array<Any>::class.java, Int::class.javaPrimitiveType)
                    cache.put(328592813, update)
                }
                (update as Method).invoke(null, *updateArgs)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Attached last, so onClearClick cannot run until every round has finished and the log
        // text has been set.
        binding.button.setOnClickListener { view -> onClearClick(binding, view) }
    }

    /**
     * Steps the lifecycle counter pair and records the parity of the sum before super.onPause,
     * then steps the pair again after it.
     */
    override fun onPause() {
        val step = branchCounter + 25
        branchToggle = step % 128
        val odd = step % 2 != 0
        super.onPause()
        if (odd) {
            val next = branchCounter + 7
            branchToggle = next % 128
            if (next % 2 != 0) {
                return
            }
            val trap = 73 / 0
            return
        }
        throw NullPointerException()
    }

    /**
     * Steps branchToggle into branchCounter before super.onResume and steps the pair back
     * afterwards.
     */
    override fun onResume() {
        val step = branchToggle + 27
        branchCounter = step % 128
        super.onResume()
        val next = branchCounter + 97
        branchToggle = next % 128
        if (next % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    /**
     * Steps the counter pair and records its parity before super.onStart runs.
     */
    public override fun onStart() {
        val step = branchToggle + 49
        branchCounter = step % 128
        val odd = step % 2 != 0
        super.onStart()
        if (odd) {
            val trap = 2 / 0
        }
    }
}
