/*
 * Supplies a stopManagingCursor value as a zero-argument function. invoke calls setX, which builds
 * the value from the UnicoCheckLoaderloadSdkInjections110 instance registered in ServiceLocator,
 * or throws CaptureException when none is registered. The exception message joins that class's
 * qualified name with text from decodeWords. decodeWords runs the word array through reflectively
 * resolved helpers, then processes its input in two-int blocks through sixteen mixing rounds on a
 * FeistelBlockState. Each helper Method is resolved once and kept in
 * DecoderClassResolver.closeOptionsMenu under a fixed integer key. The counters belong to the
 * whole object and change on every call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal object SdkInjectionsSupplier : Lambda<Any?>(0), Function0<Any?> {
    /**
     * Byte source for decodeName. When it is null, decodeName seeds its first byte from position
     * plus size instead of 108 minus start.
     */
    private var keyData: ByteArray? = null
    private var keyOffset = 0
    private var wordKeys: IntArray? = null
    /**
     * The two step counters are kept in 0..127 by % 128. The parity of stepCounterB plus an offset
     * picks the branch each loop iteration in decodeWords takes.
     */
    private var stepCounterA = 0
    private var stepCounterB = 1
    private var hintState = 0
    private var selfieState = 1

    /**
     * Runs once when the object is first loaded. It fills keyData and wordKeys and resets the
     * counters, then sets selfieState to (0 + 49) % 128 = 49.
     */
    init {
        initKeyData()
        stepCounterA = 0
        stepCounterB = 1
        hintState = 0
        selfieState = 1
        initWordKeys()
        selfieState = (hintState + 49) % 128
    }

    /**
     * Never returns null. It either returns getPaddingBottom of the registered loader or throws.
     */
    fun setX(): stopManagingCursor {
        val paper = ServiceLocator
        // getOrNull yields null when nothing is registered for this class key, which sends control
        // to the exception path.
        val cached = paper.getOrNull(UnicoCheckLoaderloadSdkInjections110::class)
        if (cached != null) {
            return getPaddingBottom(cached as UnicoCheckLoaderloadSdkInjections110)
        }

        val expected = UnicoCheckLoaderloadSdkInjections110::class.qualifiedName
        val decoded = IntArray(0)
        // decodeKey is passed to decodeWords as the number of chars to keep in the decoded string.
        val decodeKey = AndroidCharacter.getMirror('0').code - 20
        // Single-slot out-parameter. decodeWords stores its String in slot 0.
        val holder = arrayOfNulls<Any>(1)
        decodeWords(decoded, decodeKey, holder)
        // intern returns the pooled copy of the decoded text, which is then appended to the
        // qualified class name.
        val result = expected + (holder[0] as String).intern()
        throw CaptureException(result)
    }

    // Decodes packed words into a string; helper methods are resolved reflectively and cached.
    private fun decodeWords(ints: IntArray, count: Int, out: Array<Any?>) {
        // holder carries the current block's left and right 32-bit halves in iAcessoBioSelfie and
        // dispatchDisplayHint, and the block cursor in setX. It is also handed to the reflective
        // round and advance helpers.
        val holder = FeistelBlockState()
        val block = CharArray(4)
        // Two chars per input int, because each int splits into a high and a low 16-bit char.
        val chars = CharArray(ints.size * 2)
        var decodedWords = wordKeys
        if (decodedWords != null) {
            stepCounterA = (stepCounterB + 11) % 128
            val length = decodedWords.size
            val decrypted1 = IntArray(length)
            var index = 0
            // First pass: each wordKeys entry is mapped through the single-int helper cached under
            // 556071934, filling decrypted1.
            while (index < length) {
                val step = stepCounterB + 29
                stepCounterA = step % 128
                // Both branches look up the same cached method. They differ only in how the lookup
                // arguments are computed and how index moves.
                if (step % 2 != 0) {
                    val word = decodedWords[index]
                    decrypted1[index] = try {
                        val methodCache = DecoderClassResolver.closeOptionsMenu
                        var method = methodCache[556071934]
                        if (method == null) {
                            // Every platform call here returns 0 for these arguments
                            // (getAbsoluteGravity(0, 0), getOffsetBefore("", 0),
                            // keyCodeFromString("")), so the resolver always receives the same
                            // three values.
                            val clazz = DecoderClassResolver.setX(
                                1995 - Gravity.getAbsoluteGravity(0, 0),
                                TextUtils.getOffsetBefore("", 0) + 27,
                                (51863 - KeyEvent.keyCodeFromString("")).toChar()
                            ) as Class<*>
                            // b is -1 and b1 is 0, so decodeName gets seed -1, count 0 and start 0
                            // and produces a name of 0 * 3 + 1 = 1 byte.
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val wrapper1 = arrayOfNulls<Any>(1)
                            decodeName(b, b1.toInt(), b1.toInt(), wrapper1)
                            // The helper takes one primitive int. Caching it lets later calls skip
                            // class resolution and name decoding.
                            method = clazz.getMethod(wrapper1[0] as String, Int::class.javaPrimitiveType)
                            methodCache[556071934] = method
                        }
                        (method as Method).invoke(null, word) as Int
                    } catch (e: Throwable) {
                        // Method.invoke wraps a callee's exception in InvocationTargetException,
                        // so rethrowing the cause surfaces the helper's own exception.
                        throw e.cause ?: e
                    }
                    index = index shl 1
                } else {
                    val word = decodedWords[index]
                    decrypted1[index] = try {
                        val methodCache = DecoderClassResolver.closeOptionsMenu
                        var method = methodCache[556071934]
                        if (method == null) {
                            // These reduce to the other branch's arguments. The fade duration
                            // shifted right 16 is 0, getCapsMode on an empty string is 0, and a
                            // positive uptime gives 51864 - 1.
                            val first = 1995 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            val second = 27 - TextUtils.getCapsMode("", 0, 0)
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val clazz = DecoderClassResolver.setX(
                                first,
                                second,
                                (51864 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val wrapper1 = arrayOfNulls<Any>(1)
                            decodeName(b, b1.toInt(), b1.toInt(), wrapper1)
                            method = clazz.getMethod(wrapper1[0] as String, Int::class.javaPrimitiveType)
                            methodCache[556071934] = method
                        }
                        (method as Method).invoke(null, word) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    index++
                }
            }
            // From here on only the size of decodedWords is used. Its values are not read again.
            decodedWords = decrypted1
        }
        // The !! relies on wordKeys being non-null, which initWordKeys ensures during init.
        val length = decodedWords!!.size
        val decrypted = IntArray(length)
        var keys = wordKeys
        // Second pass: wordKeys goes through the same cached helper again, and its output becomes
        // the round-key array copied into decrypted.
        if (keys != null) {
            val keyCount = keys.size
            val overlay = IntArray(keyCount)
            var i2 = 0
            while (i2 < keyCount) {
                val step = stepCounterB + 23
                stepCounterA = step % 128
                if (step % 2 == 0) {
                    val word = keys[i2]
                    overlay[i2] = try {
                        val methodCache = DecoderClassResolver.closeOptionsMenu
                        var m = methodCache[556071934]
                        if (m == null) {
                            // The timing values shifted right and getTrimmedLength("") all come to
                            // 0 here, so this lookup also reduces to the same fixed triple.
                            val c1 = DecoderClassResolver.setX(
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1995,
                                27 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                (TextUtils.getTrimmedLength("") + 51863).toChar()
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val arr = arrayOfNulls<Any>(1)
                            decodeName(b, b1.toInt(), b1.toInt(), arr)
                            m = c1.getMethod(arr[0] as String, Int::class.javaPrimitiveType)
                            methodCache[556071934] = m
                        }
                        (m as Method).invoke(null, word) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    i2++
                } else {
                    val word = keys[i2]
                    overlay[i2] = try {
                        val methodCache = DecoderClassResolver.closeOptionsMenu
                        var m = methodCache[556071934]
                        if (m == null) {
                            // As in the other branch, the shifted touch slop and tap timeout and
                            // Color.argb(0, 0, 0, 0) contribute 0 to the three lookup arguments.
                            val c1 = DecoderClassResolver.setX(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 1995,
                                (ViewConfiguration.getTapTimeout() shr 16) + 27,
                                (Color.argb(0, 0, 0, 0) + 51863).toChar()
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val arr = arrayOfNulls<Any>(1)
                            decodeName(b, b1.toInt(), b1.toInt(), arr)
                            m = c1.getMethod(arr[0] as String, Int::class.javaPrimitiveType)
                            methodCache[556071934] = m
                        }
                        (m as Method).invoke(null, word) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    i2 += 0
                }
            }
            keys = overlay
        }
        // Both passes produce arrays sized like wordKeys, so length covers the whole key array.
        // The rounds below need at least 18 entries.
        System.arraycopy(keys, 0, decrypted, 0, length)
        holder.setX = 0
        // Each block consumes two ints, or four chars. holder.setX is the block cursor, and this
        // loop body never assigns it directly.
        while (holder.setX < ints.size) {
            var position = holder.setX
            stepCounterB = (stepCounterA + 19) % 128
            // Each int is split into its high and low 16 bits. For example, 0x00410042 gives block
            // chars 0x0041 and 0x0042.
            val high = ints[position]
            val part0cs = (high shr 16).toChar()
            block[0] = part0cs
            val part1cs = high.toChar()
            block[1] = part1cs
            val part2cs = (ints[position + 1] shr 16).toChar()
            block[2] = part2cs
            position++
            val part3cs = ints[position].toChar()
            block[3] = part3cs
            // Repacking the four chars rebuilds the two source ints as the left and right halves.
            holder.iAcessoBioSelfie = (part0cs.code shl 16) + part1cs.code
            holder.dispatchDisplayHint = (part2cs.code shl 16) + part3cs.code
            // FeistelBlockState.setX is applied to the key array before the rounds and again after
            // them, bracketing each block's use of the keys.
            FeistelBlockState.setX(decrypted)
            stepCounterA = (stepCounterB + 105) % 128
            var round = 0
            // Each of the sixteen rounds XORs the left half with decrypted[round], passes it
            // through dispatchDisplayHint, combines it via the reflective helper, and then swaps
            // the halves.
            while (round < 16) {
                holder.iAcessoBioSelfie = holder.iAcessoBioSelfie xor decrypted[round]
                val mixed = FeistelBlockState.dispatchDisplayHint(holder.iAcessoBioSelfie)
                val result = try {
                    val methodCache = DecoderClassResolver.closeOptionsMenu
                    var tempMethod = methodCache[1314769320]
                    if (tempMethod == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        // With positive scroll friction, the empty-string lastIndexOf result of -1
                        // and a dead char of 0, these arguments are fixed for every call.
                        val tempMod = DecoderClassResolver.setX(
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 2104,
                            38 - TextUtils.lastIndexOf("", '0', 0, 0),
                            KeyEvent.getDeadChar(0, 0).toChar()
                        ) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val tempArgs = arrayOfNulls<Any>(1)
                        // Here start is 1, so decodeName's first byte begins at 108 - 1 = 107
                        // instead of 108.
                        decodeName(b, b1.toInt(), (b1 + 1).toByte().toInt(), tempArgs)
                        // The helper's signature is (Any, int, Any, Any). holder fills all three
                        // object slots, so the helper can read or update the block state.
                        tempMethod = tempMod.getMethod(
                            tempArgs[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        methodCache[1314769320] = tempMethod
                    }
                    (tempMethod as Method).invoke(null, holder, mixed, holder, holder) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Round swap: the old right half becomes the new left half, and the helper's
                // result becomes the new right half.
                holder.iAcessoBioSelfie = holder.dispatchDisplayHint
                holder.dispatchDisplayHint = result
                round++
            }
            // After the rounds, the halves are crossed back and XORed with keys 16 and 17 to give
            // the output block.
            val left = holder.iAcessoBioSelfie
            val right = holder.dispatchDisplayHint
            val swappedLow = left xor decrypted[16]
            holder.dispatchDisplayHint = swappedLow
            val swappedHigh = right xor decrypted[17]
            holder.iAcessoBioSelfie = swappedHigh
            // The halves are split back into chars, high 16 bits first. ushr keeps the shift
            // unsigned before toChar truncates to 16 bits.
            block[0] = (swappedHigh ushr 16).toChar()
            block[1] = swappedHigh.toChar()
            block[2] = (swappedLow ushr 16).toChar()
            block[3] = swappedLow.toChar()
            FeistelBlockState.setX(decrypted)
            // Chars are written at twice the cursor, so block n fills chars 2n through 2n + 3.
            // This works only if the cursor advances by two ints per block.
            val offset = holder.setX
            chars[offset * 2] = block[0]
            chars[offset * 2 + 1] = block[1]
            chars[offset * 2 + 2] = block[2]
            chars[offset * 2 + 3] = block[3]
            try {
                val methodCache = DecoderClassResolver.closeOptionsMenu
                // Cached under its own key and called with holder twice. Apart from the round
                // helper, it is the only call in this loop that receives holder, so the loop's
                // progress depends on these helpers.
                var advance = methodCache[-686089221]
                if (advance == null) {
                    advance = (DecoderClassResolver.setX(
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 58,
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 46,
                        ((Process.myPid() shr 22) + 12587).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    methodCache[-686089221] = advance
                }
                (advance as Method).invoke(null, holder, holder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Keeps the first count chars. count larger than chars.size makes the String constructor
        // throw an index exception.
        out[0] = String(chars, 0, count)
    }

    private fun initWordKeys() {
        // Only this array's size and contents feed both passes in decodeWords, so the key array
        // length comes from here.
        wordKeys = intArrayOf()
    }

    /**
     * Builds a name of count * 3 + 1 bytes. The first byte is 108 - start, and each later byte
     * adds keyData[position] with position starting at seed + 5. Every byte is truncated to 8
     * bits.
     */
    private fun decodeName(seed: Byte, count: Int, start: Int, out: Array<Any?>) {
        val key = keyData
        val size = count * 3 + 1
        var position = seed + 4
        var accum = 108 - start
        val buffer = ByteArray(size)
        var index = 0
        // Without keyData the first byte becomes position + size. keyData is read only when size
        // exceeds 1.
        if (key == null) {
            accum = position + size
        }
        while (true) {
            buffer[index] = accum.toByte()
            if (++index == size) {
                // ISO_8859_1 maps each byte to the char with the same unsigned value, so the
                // string length equals size.
                out[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            position++
            accum += key!![position]
        }
    }

    /**
     * The step is (selfieState + 83). With the initial 49 it is 132, which is even, so setX runs
     * and hintState becomes 4. Then next is 57, which is odd, so the result is returned and
     * selfieState becomes 57.
     */
    override fun invoke(): Any? {
        val step = selfieState + 83
        hintState = step % 128
        if (step % 2 == 0) {
            val result = setX()
            val next = hintState + 53
            selfieState = next % 128
            if (next % 2 != 0) {
                return result
            }
            // Reached only when the second parity check comes out even after setX succeeded.
            throw NullPointerException()
        }
        // On an odd step setX still runs first, so a missing loader surfaces as CaptureException
        // before this throw.
        setX()
        throw NullPointerException()
    }

    /**
     * Must run before any decodeName call. init ensures this by calling it first.
     */
    private fun initKeyData() {
        keyData = byteArrayOf()
        keyOffset = 63
    }
}
