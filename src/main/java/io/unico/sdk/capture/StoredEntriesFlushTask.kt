/*
 * Moves stored entries from a StoredEntriesStore to a StoredEntriesHandler as one boolean step.
 * iAcessoBioSelfie asks the companion's decodeString for two key strings. It reads the entries
 * under the first key into the caller's items list, passes the second key to the store, then
 * returns what the handler answers for items. decodeString first turns keyArray into round keys
 * through reflective accessors kept in DecoderClassResolver.closeOptionsMenu, then runs each
 * two-int block of its input through sixteen rounds. The companion's fields are shared by every
 * instance and are set once, in its init.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/** Reads the entries kept in a [StoredEntriesStore], clears them there and hands them to a [StoredEntriesHandler]; false when it gives no answer or a step fails. */
class StoredEntriesFlushTask(
    private val source: StoredEntriesStore,
    private val resultProvider: StoredEntriesHandler,
    private val items: MutableList<StoredEntry>,
) : BooleanTask {

    /**
     * The steps run in a fixed order: read the list, append to items, call getDrawableState with
     * the second key, ask the handler. A null list skips the loop but still runs the later steps.
     * A null answer from the handler and any Exception both end in false, so a caller cannot tell
     * them apart. Exceptions include one thrown while decoding a key and a ClassCastException from
     * an element that is not a String.
     */
    override fun iAcessoBioSelfie(): Boolean {
        try {
            // decodeString returns nothing. It fills slot 0 of this one-element array, which is
            // read back and cast to String on the next line.
            val listKey = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), 7 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), listKey)
            // The key is interned before the lookup. setX gives back a nullable collection, and
            // each of its elements is cast to String below.
            val elements = source.setX((listKey[0] as String).intern())
            if (elements != null) {
                for (element in elements) {
                    // items belongs to the caller. Entries are added after whatever it already
                    // holds and nothing here empties it, so running the task twice on one list
                    // hands the handler every earlier entry again.
                    items.add(StoredEntry(element as String))
                    val next = counter + 23
                    stateIndex = next % 128
                }
            }
            // A second out array, for the key that getDrawableState receives.
            val clearKey = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), 6 - TextUtils.indexOf("", '0'), clearKey)
            // This runs after the entries are copied into items and before the handler is asked.
            // If it throws, items keeps the new entries but the task returns false.
            source.getDrawableState((clearKey[0] as String).intern())
            // The elvis turns a null answer from the handler into false.
            val result = resultProvider.iAcessoBioSelfie(items) ?: return false
            val next = stateIndex + 79
            counter = next % 128
            return result
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * Shared state: encodedData feeds buildMethodName, keyArray holds the key words, and the
     * cursor and counter fields are stepped while decoding.
     */
    companion object {
        private var encodedData: ByteArray? = null
        private var seedValue: Int = 0
        private var cursorA: Int = 0
        private var cursorB: Int = 0
        private var stateIndex: Int = 0
        private var counter: Int = 0
        private var keyArray: IntArray? = null

        /**
         * initData runs first in init, so encodedData is a non-null empty array before any
         * accessor name is built.
         */
        private fun initData() {
            encodedData = byteArrayOf()
            seedValue = 53
        }

        /**
         * Runs once, when the companion is first used. keyArray is set here, and decodeString
         * resolves keys only while keyArray is non-null.
         */
        init {
            initData()
            cursorA = 0
            cursorB = 1
            stateIndex = 0
            counter = 1
            keyArray = intArrayOf()
        }

        /**
         * Decodes [encoded] block by block into a string of [charCount] chars stored in result[0].
         * The key table and the round helpers are resolved through cached reflective accessors.
         */
        private fun decodeString(
            encoded: IntArray,
            charCount: Int,
            result: Array<Any?>
        ) {
            // state carries the two 32-bit halves and the block index (setX) between the helper
            // calls. block holds one block as four 16-bit chars. decoded gets two chars per
            // encoded int, so four ints give eight chars.
            val state = FeistelBlockState()
            val block = CharArray(4)
            val decoded = CharArray(encoded.size * 2)

            // Each key word is replaced by what the accessor kept under 556071934 returns for it.
            // The table built here only fixes keyLength; the second pass below maps keyArray the
            // same way to fill roundKeys.
            val keys = keyArray
            var table: IntArray? = keys
            if (keys != null) {
                val start = cursorA + 105
                cursorB = start % 128
                val size = keys.size
                val resolved = IntArray(size)
                var index = 0
                while (index < size) {
                    val next = cursorB + 25
                    cursorA = next % 128
                    if (next % 2 != 0) {
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(keys[index])
                            val cache = DecoderClassResolver.closeOptionsMenu
                            // Accessors are kept in the shared cache under an int id. On a miss,
                            // the class comes from DecoderClassResolver.setX, the method is found
                            // by a name from buildMethodName, and the result is stored. Later
                            // keys, later calls and the other branch then reuse it, because both
                            // branches use the same id.
                            var accessor = cache[556071934]
                            if (accessor == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val holder = DecoderClassResolver.setX(
                                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 1995,
                                    27 - (ViewConfiguration.getTouchSlop() shr 8),
                                    (View.MeasureSpec.getMode(0) + 51863).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name = arrayOfNulls<Any>(1)
                                buildMethodName(first.toInt(), second.toInt(), second.toInt(), name)
                                accessor = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[556071934] = accessor
                            }
                            // Reflective invoke boxes the key and returns an Object, which is cast
                            // back to Int.
                            value = (accessor as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            // Reflection wraps a helper's exception in InvocationTargetException.
                            // Rethrowing its cause lets the helper's own exception reach
                            // iAcessoBioSelfie, whose catch turns it into false.
                            throw e.cause ?: e
                        }
                        resolved[index] = value
                        index %= 0
                    } else {
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(keys[index])
                            val cache = DecoderClassResolver.closeOptionsMenu
                            var accessor = cache[556071934]
                            if (accessor == null) {
                                val holder = DecoderClassResolver.setX(
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 1995,
                                    26 - TextUtils.indexOf("", '0', 0, 0),
                                    ((ViewConfiguration.getTouchSlop() shr 8) + 51863).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name = arrayOfNulls<Any>(1)
                                buildMethodName(first.toInt(), second.toInt(), second.toInt(), name)
                                accessor = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[556071934] = accessor
                            }
                            value = (accessor as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        resolved[index] = value
                        index++
                    }
                }
                table = resolved
            }
            // If keyArray is null, table and copySource both stay null and the !! here throws a
            // NullPointerException, which iAcessoBioSelfie also turns into false.
            val keyLength = table!!.size
            val roundKeys = IntArray(keyLength)

            val sourceKeys = keyArray
            var copySource: IntArray? = sourceKeys
            if (sourceKeys != null) {
                val size = sourceKeys.size
                val mapped = IntArray(size)
                var position = 0
                while (position < size) {
                    val next = cursorA + 41
                    cursorB = next % 128
                    if (next % 2 == 0) {
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(sourceKeys[position])
                            val cache = DecoderClassResolver.closeOptionsMenu
                            // Same cached accessor and same id as in the first pass, so once
                            // either pass has filled it, no further class loading happens.
                            var accessor = cache[556071934]
                            if (accessor == null) {
                                val base = 1995 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                val holder = DecoderClassResolver.setX(
                                    base,
                                    28 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                                    (ExpandableListView.getPackedPositionChild(0L) + 51864).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name = arrayOfNulls<Any>(1)
                                buildMethodName(first.toInt(), second.toInt(), second.toInt(), name)
                                accessor = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[556071934] = accessor
                            }
                            value = (accessor as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[position] = value
                        position = position ushr 1
                    } else {
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(sourceKeys[position])
                            val cache = DecoderClassResolver.closeOptionsMenu
                            var accessor = cache[556071934]
                            if (accessor == null) {
                                val base = Color.green(0) + 1995
                                val span = 26 - MotionEvent.axisFromString("")
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val holder = DecoderClassResolver.setX(
                                    base,
                                    span,
                                    (51863 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name = arrayOfNulls<Any>(1)
                                buildMethodName(first.toInt(), second.toInt(), second.toInt(), name)
                                accessor = holder.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[556071934] = accessor
                            }
                            value = (accessor as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[position] = value
                        position++
                    }
                }
                copySource = mapped
            }
            // roundKeys takes the first keyLength mapped words. The rounds and the final step read
            // indexes 0 through 17, so the key table needs at least 18 entries.
            System.arraycopy(copySource!!, 0, roundKeys, 0, keyLength)

            // state.setX is the index in encoded of the next block. The loop stops once it reaches
            // encoded.size, and an empty encoded array skips the loop entirely.
            state.setX = 0
            while (true) {
                var position = state.setX
                if (position >= encoded.size) {
                    break
                }
                val step = cursorB + 73
                cursorA = step % 128
                // Each block spans two ints. The first int gives block[0] (high 16 bits) and
                // block[1] (low 16 bits). The int at position + 1 gives block[2] and block[3], so
                // encoded must have an even length. For the word 0x00030005 the first two chars
                // are 3 and 5.
                val word = encoded[position]
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                block[2] = (encoded[position + 1] shr 16).toChar()
                position++
                block[3] = encoded[position].toChar()
                // The four chars join back into two 32-bit halves, left from block[0..1] and right
                // from block[2..3]. For chars 3 and 5 the left half is (3 shl 16) + 5 = 196613.
                state.iAcessoBioSelfie = (block[0].code shl 16) + block[1].code
                state.dispatchDisplayHint = (block[2].code shl 16) + block[3].code
                // FeistelBlockState.setX receives roundKeys once before the rounds and once again
                // after the block is written.
                FeistelBlockState.setX(roundKeys)

                // Sixteen mixing rounds over the two halves of the block
                var round = 0
                while (round < 16) {
                    val next = cursorA + 23
                    cursorB = next % 128
                    if (next % 2 != 0) {
                        // A round XORs the left half with roundKeys[round] and passes the result
                        // through dispatchDisplayHint. The accessor kept under 1314769320 then
                        // takes that value together with state, and its answer becomes the new
                        // right half.
                        state.iAcessoBioSelfie = state.iAcessoBioSelfie xor roundKeys[round]
                        val mixed = FeistelBlockState.dispatchDisplayHint(state.iAcessoBioSelfie)
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(state, mixed, state, state)
                            val cache = DecoderClassResolver.closeOptionsMenu
                            // Same caching pattern under a different id. The method found here
                            // takes four arguments: state, an int, and state twice more.
                            var accessor = cache[1314769320]
                            if (accessor == null) {
                                val base = 2105 - Color.argb(0, 0, 0, 0)
                                val span = TextUtils.indexOf("", "", 0) + 39
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val holder = DecoderClassResolver.setX(
                                    base,
                                    span,
                                    (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildMethodName(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
                                accessor = holder.getMethod(
                                    name[0] as String,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                cache[1314769320] = accessor
                            }
                            value = (accessor as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Order matters here: the old right half must move into left before value
                        // overwrites right, or the old right half would be lost.
                        state.iAcessoBioSelfie = state.dispatchDisplayHint
                        state.dispatchDisplayHint = value
                        round++
                    } else {
                        state.iAcessoBioSelfie = state.iAcessoBioSelfie xor roundKeys[round]
                        val mixed = FeistelBlockState.dispatchDisplayHint(state.iAcessoBioSelfie)
                        val value: Int
                        try {
                            val args = arrayOf<Any?>(state, mixed, state, state)
                            val cache = DecoderClassResolver.closeOptionsMenu
                            var accessor = cache[1314769320]
                            if (accessor == null) {
                                val maxVolume = AudioTrack.getMaxVolume()
                                val base = 2106 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
                                val span = 39 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                                val friction = ViewConfiguration.getScrollFriction()
                                val holder = DecoderClassResolver.setX(
                                    base,
                                    span,
                                    ((if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) - 1).toChar()
                                ) as Class<*>
                                val first: Byte = 0
                                val second = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildMethodName(first.toInt(), second.toInt(), (second - 1).toByte().toInt(), name)
                                accessor = holder.getMethod(
                                    name[0] as String,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                cache[1314769320] = accessor
                            }
                            value = (accessor as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.iAcessoBioSelfie = state.dispatchDisplayHint
                        state.dispatchDisplayHint = value
                        round += 105
                    }
                }

                // After the rounds the halves swap and take the last two keys: new right = left
                // XOR roundKeys[16], and new left = right XOR roundKeys[17].
                val left = state.iAcessoBioSelfie
                val right = state.dispatchDisplayHint
                val newRight = left xor roundKeys[16]
                state.dispatchDisplayHint = newRight
                val newLeft = right xor roundKeys[17]
                state.iAcessoBioSelfie = newLeft
                // ushr splits each half back into two 16-bit chars, and toChar keeps the low 16
                // bits. For 196613 this gives 3 and 5 again.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                FeistelBlockState.setX(roundKeys)
                // Chars go at twice the block's start index, so a block starting at encoded index
                // 2 fills decoded[4..7].
                val offset = state.setX
                decoded[offset * 2] = block[0]
                decoded[offset * 2 + 1] = block[1]
                decoded[offset * 2 + 2] = block[2]
                decoded[offset * 2 + 3] = block[3]

                // Advances the block position held by the state
                try {
                    // Nothing else in the loop writes state.setX, so this helper alone decides
                    // which block comes next and when the loop ends.
                    val args = arrayOf<Any?>(state, state)
                    val cache = DecoderClassResolver.closeOptionsMenu
                    var accessor = cache[-686089221]
                    if (accessor == null) {
                        val base = (KeyEvent.getMaxKeyCode() shr 16) + 58
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        accessor = (DecoderClassResolver.setX(
                            base,
                            46 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            (12587 - TextUtils.getOffsetBefore("", 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[-686089221] = accessor
                    }
                    (accessor as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // String(decoded, 0, charCount) takes the first charCount chars. charCount must not
            // exceed twice encoded.size, and any chars past charCount are dropped.
            result[0] = String(decoded, 0, charCount)
        }

        /**
         * Builds an accessor name from [encodedData] and stores it in result[0].
         */
        private fun buildMethodName(first: Int, second: Int, third: Int, result: Array<Any?>) {
            // Every call here passes first 0, so size is 1. The loop writes its single byte, 108 -
            // second while encodedData is non-null, and returns before it reads data.
            val data = encodedData
            var dataIndex = 4 - third * 3
            var current = 108 - second
            val size = 1 - first * 2
            val nameBytes = ByteArray(size)
            val last = size - 1
            var index: Int
            // With data null, the start value is shifted by dataIndex. Longer names would add each
            // following data byte to current, starting at 4 - third * 3.
            if (data == null) {
                current = dataIndex + current
                dataIndex++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                nameBytes[index] = current.toByte()
                if (index == last) {
                    // Each byte becomes one char with a zero high byte
                    result[0] = String(nameBytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                current += data!![dataIndex]
                dataIndex++
            }
        }
    }

}
