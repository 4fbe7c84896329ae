/*
 * Supplies SelfieSession instances: create looks up a SessionDataSource and a SessionSettings in
 * ServiceRegistry and wraps both in a DefaultSelfieSession. When a lookup fails, create builds an
 * error message by passing packed words through decodeBlock, then throws CaptureException with the
 * missing type's qualified name in front. decodeBlock runs a 16-round Feistel-style transform. Its
 * key preparation and helper calls go through methods resolved by reflection and memoised in
 * ReflectionCache.methodCache, and decodeLiteral produces those methods' names. The init block
 * fills encodedBytes and keySchedule through initKeys and resetKeySchedule, so both are set before
 * either decoder reads them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/**
 * @suppress
 */
internal object SelfieSessionSupplier : () -> SelfieSession {
    /**
     * Byte table that decodeLiteral walks with a running sum; initKeys assigns it.
     */
    private var encodedBytes: ByteArray? = null
    private var seed: Int = 0
    /**
     * Raw round keys; decodeBlock passes each one through a reflected Int-to-Int method before
     * using it, and resetKeySchedule replaces the array.
     */
    private var keySchedule: IntArray? = null
    /**
     * toggleIndex and toggleNext are each set to (other + constant) % 128 at several points in
     * decodeBlock, so they stay within 0..127.
     */
    private var toggleIndex: Int = 0
    private var toggleNext: Int = 0
    /**
     * stateA and stateB follow the same pattern: init and invoke set stateB to (123 + stateA) %
     * 128, which gives 123 while stateA is 0.
     */
    private var stateA: Int = 0
    private var stateB: Int = 0

    init {
        // initKeys and resetKeySchedule must run here, because decodeBlock and decodeLiteral read
        // the tables they assign.
        initKeys()
        toggleIndex = 0
        toggleNext = 1
        stateA = 0
        stateB = 1
        resetKeySchedule()
        val counter = stateA + 123
        stateB = counter % 128
        if ((if (counter % 2 == 0) 0 else 1) != 1) {
            val trap = 6 / 0
        }
    }

    // Decodes a string from packed 32-bit words, using the key schedule resolved through reflection.
    private fun decodeBlock(input: IntArray, count: Int, out: Array<Any?>) {
        // state carries the two 32-bit halves and the word index between rounds, and the reflected
        // helpers receive it as an argument.
        val state = CipherState()
        val chars4 = CharArray(4)
        // Each Int word packs two chars, so the buffer holds twice the input word count.
        val outChars = CharArray(input.size * 2)
        var keys = keySchedule
        // When a schedule exists, every raw key is replaced by the result of the reflected method,
        // and only these transformed values decide the round-key length.
        if (keys != null) {
            val t = toggleIndex + 35
            toggleNext = t % 128
            val length: Int
            val decryptedKeys: IntArray
            if ((if (t % 2 == 0) 1 else 0) != 1) {
                length = keys.size
                decryptedKeys = IntArray(length)
            } else {
                length = keys.size
                decryptedKeys = IntArray(length)
            }
            var i = 0
            while (i < length) {
                val key = keys[i]
                val value = try {
                    val cache = ReflectionCache.methodCache
                    // The Method is resolved once and stored under this key, so later keys and
                    // later calls reuse it.
                    var method = cache[556071934]
                    if (method == null) {
                        val first = 1995 - (Process.myTid() shr 22)
                        val second = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 27
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val type = ReflectionCache.resolveClass(
                            first,
                            second,
                            (51864 - java.lang.Long.signum(uptimeMillis)).toChar()
                        ) as Class<*>
                        val start: Byte = 0
                        val size: Byte = start
                        val name = arrayOfNulls<Any>(1)
                        // With size 0, decodeLiteral returns a one-character name in name[0],
                        // which becomes the method name looked up on the resolved class.
                        decodeLiteral(start.toShort(), size, (size + 1).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(556071934, method)
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so the cause is rethrown to surface the original
                    // error.
                    throw e.cause ?: e
                }
                decryptedKeys[i] = value
                i++
                val t2 = toggleNext + 45
                toggleIndex = t2 % 128
                val parity = t2 % 2
            }
            keys = decryptedKeys
        }
        // keys!! requires a schedule; finalRoundKeys takes its length from it.
        val length = keys!!.size
        val finalRoundKeys = IntArray(length)
        // The schedule is transformed a second time into savedKeys, and only these values are
        // copied into finalRoundKeys.
        var savedKeys = keySchedule
        if (savedKeys != null) {
            val t = toggleIndex + 23
            toggleNext = t % 128
            val savedLength: Int
            val decryptedKeys: IntArray
            if (t % 2 == 0) {
                savedLength = savedKeys.size
                decryptedKeys = IntArray(savedLength)
            } else {
                savedLength = savedKeys.size
                decryptedKeys = IntArray(savedLength)
            }
            for (i in 0 until savedLength) {
                val key = savedKeys[i]
                val value = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[556071934]
                    if (method == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val type = ReflectionCache.resolveClass(
                            java.lang.Long.signum(zoomControlsTimeout) + 1994,
                            27 - View.combineMeasuredStates(0, 0),
                            (51863 - ExpandableListView.getPackedPositionType(0L)).toChar()
                        ) as Class<*>
                        val start: Byte = 0
                        val size: Byte = start
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(start.toShort(), size, (size + 1).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(556071934, method)
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                decryptedKeys[i] = value
            }
            savedKeys = decryptedKeys
        }
        // arraycopy copies length entries, so savedKeys must be at least as long as keys; both
        // come from keySchedule, so the lengths match.
        System.arraycopy(savedKeys, 0, finalRoundKeys, 0, length)
        state.index = 0
        // The loop never advances state.index itself; it ends only once state.index reaches
        // input.size, so progress relies on the reflected call made after each block.
        while (true) {
            val index = state.index
            if (index < input.size) {
                val t = toggleNext + 89
                toggleIndex = t % 128
                val parity = t % 2
                val word = input[index]
                // Each block reads words index and index+1 and splits them into four 16-bit chars
                // before recombining them. For example, 0x00010002 splits into 0x0001 and 0x0002
                // and rejoins as 0x00010002.
                chars4[0] = (word shr 16).toChar()
                chars4[1] = word.toChar()
                chars4[2] = (input[index + 1] shr 16).toChar()
                chars4[3] = input[index + 1].toChar()
                state.left = (chars4[0].code shl 16) + chars4[1].code
                state.right = (chars4[2].code shl 16) + chars4[3].code
                // toggleKeys runs on the round keys both before and after the rounds of every
                // block.
                CipherState.toggleKeys(finalRoundKeys)
                // Each round xors the left half with its key, scrambles it, and passes the
                // scrambled value with state to a reflected helper. The halves then swap, so the
                // helper's result becomes the new right half.
                for (round in 0 until 16) {
                    state.left = state.left xor finalRoundKeys[round]
                    val mixed = CipherState.scramble(state.left)
                    val next = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[1314769320]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.resolveClass(
                                2106 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                39 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                ExpandableListView.getPackedPositionGroup(0L).toChar()
                            ) as Class<*>
                            val start: Byte = 0
                            val size: Byte = start
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(start.toShort(), size, size.toInt(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            cache.put(1314769320, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }
                val left = state.left
                val right = state.right
                // After the last round the halves swap back and are xored with keys 16 and 17, so
                // finalRoundKeys needs at least 18 entries.
                val newRight = left xor finalRoundKeys[16]
                state.right = newRight
                val newLeft = right xor finalRoundKeys[17]
                state.left = newLeft
                // ushr keeps the high half unsigned when the result is split back into chars.
                chars4[0] = (newLeft ushr 16).toChar()
                chars4[1] = newLeft.toChar()
                chars4[2] = (newRight ushr 16).toChar()
                chars4[3] = newRight.toChar()
                CipherState.toggleKeys(finalRoundKeys)
                val position = state.index
                // Four chars go to position*2 through position*2+3, matching the two input words
                // read at index and index+1.
                outChars[position * 2] = chars4[0]
                outChars[position * 2 + 1] = chars4[1]
                outChars[position * 2 + 2] = chars4[2]
                outChars[position * 2 + 3] = chars4[3]
                try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[-686089221]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            57 - TextUtils.indexOf("", '0', 0),
                            -16777170 - Color.rgb(0, 0, 0),
                            ((ViewConfiguration.getJumpTapTimeout() shr 16) + 12587).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache.put(-686089221, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                // count sets the length of the returned string, so any chars past it in the last
                // block are dropped.
                out[0] = String(outChars, 0, count)
                return
            }
        }
    }

    internal fun resetKeySchedule() {
        // The empty array still counts as present, so decodeBlock runs its transform over zero
        // keys.
        keySchedule = intArrayOf()
    }

    fun create(): SelfieSession {
        // Both services must be registered. The data source is checked first, so when both are
        // missing only SessionDataSource is named.
        val found = ServiceRegistry.find(SessionDataSource::class)
        if (found != null) {
            val dataSource = found as SessionDataSource
            val foundSettings = ServiceRegistry.find(SessionSettings::class)
            if (foundSettings != null) {
                val settings = foundSettings as SessionSettings
                return DefaultSelfieSession(dataSource, settings)
            }
            val className = SessionSettings::class.qualifiedName
            val input = intArrayOf()
            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            // signum of the timeout is 1 for any positive value, which gives count 28.
            val count = 29 - java.lang.Long.signum(globalActionKeyTimeout)
            val message = arrayOfNulls<Any>(1)
            decodeBlock(input, count, message)
            // The message is the qualified type name followed by the decoded text; intern returns
            // the pooled copy of that text.
            throw CaptureException(className + (message[0] as String).intern())
        }
        val className = SessionDataSource::class.qualifiedName
        val input = intArrayOf()
        // Color.alpha(0) is 0, so count is 28 here as well.
        val count = 28 - Color.alpha(0)
        val message = arrayOfNulls<Any>(1)
        decodeBlock(input, count, message)
        throw CaptureException(className + (message[0] as String).intern())
    }

    // Builds a reflected method name from the encoded byte table.
    private fun decodeLiteral(start: Short, size: Byte, offset: Int, out: Array<Any?>) {
        // lengthOffset is incremented before each table read, so with start 0 the first byte read
        // sits at index 4.
        var lengthOffset = 3 - start * 2
        var value = offset + 107
        val encoded = encodedBytes
        // The output holds size*4+1 bytes. Each step adds the next table byte to a running value,
        // so each char is a cumulative sum cut down to a byte.
        val output = ByteArray(size * 4 + 1)
        val stop = output.size - 1
        var index = 0
        if (encoded == null) {
            // Without a table the start value is shifted by stop; when stop is 0 the loop returns
            // before any table read.
            value = stop + value
        }
        while (true) {
            lengthOffset++
            output[index] = value.toByte()
            if (index == stop) {
                // ISO-8859-1 maps each byte to exactly one char, so the string has size*4+1 chars.
                out[0] = String(output, charset("ISO-8859-1"))
                return
            }
            index++
            value = encoded!![lengthOffset] + value
        }
    }

    internal fun initKeys() {
        encodedBytes = byteArrayOf()
        seed = 67
    }

    /**
     * Lets the object serve as a () -> SelfieSession: it updates stateB the same way init does,
     * then calls create.
     */
    override fun invoke(): SelfieSession {
        val counter = 123 + this.stateA
        this.stateB = counter % 128
        return if (counter % 2 == 0) {
            create().also { null!! }
        } else {
            create()
        }
    }
}
