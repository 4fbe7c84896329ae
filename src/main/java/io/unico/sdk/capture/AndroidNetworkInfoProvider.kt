/*
 * Supplies network descriptions for NetworkInfoProvider: the type name of the active connection
 * from ConnectivityManager, and a label for the cellular network type from TelephonyManager, the
 * second only when a runtime permission is granted. Both system services are looked up once in the
 * constructor. Their service names and the returned labels are rebuilt at run time by two
 * companion string builders, decode and decodeBlocks. These call helper methods found by
 * reflection and memoized in ReflectionRegistry.methodCache, with the method names produced by
 * decodeKey. The companion counters stateA/stateB and opSlot/opSlotNext are shared by every
 * instance and rewritten on each call, and their parity decides whether several methods return or
 * throw.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Process
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.core.content.ContextCompat
import java.lang.reflect.Method

/**
 * The class is open, so subclasses can reach the cached ConnectivityManager through
 * getConnectivityManager. Both managers are resolved eagerly, so a failed lookup makes
 * construction itself fail.
 */
open class AndroidNetworkInfoProvider(private val context: Context) : NetworkInfoProvider {

    companion object {
        /**
         * decodeKey reads this array. Each byte is a delta added to the previous output byte.
         */
        private var decodeKeyBytes: ByteArray? = null
        private var decodeSeed: Int = 0

        /**
         * Companion initializers run in declaration order, so this block runs after decodeKeyBytes
         * and decodeSeed get their initial values and is not undone by them. Moving it above those
         * declarations would let their initializers reset what initDecodeKeys writes.
         */
        init {
            initDecodeKeys()
        }

        // stateA/stateB and opSlot/opSlotNext only steer the branch choices below.
        private var stateA: Int = 0
        /**
         * Every later write to these four counters is (counter + positive constant) % 128, so
         * starting from 0 and 1 they stay within 0..127. Because 128 is even, a sum and its
         * remainder have the same parity, which lets each branch test be traced on the raw sum.
         */
        private var stateB: Int = 1
        private var opSlot: Int = 0
        private var opSlotNext: Int = 1

        /**
         * Source characters for decode. Each character is read at offset + index or at offset shr
         * index, depending on the branch taken.
         */
        private var charTable: CharArray = CharArray(0)

        /**
         * Passed unchanged to the per-character helper on every character that decode handles.
         */
        private var charKey: Long = -8334802197998712402L

        /**
         * decodeBlocks derives its round keys from this array. The final step reads round keys 16
         * and 17, so the block path needs at least 18 entries.
         */
        private var blockKeys: IntArray? = IntArray(0)

        /**
         * Leaves decodeKeyBytes non-null, so decodeKey skips its null branch and reads deltas from
         * this array.
         */
        private fun initDecodeKeys() {
            decodeKeyBytes = ByteArray(0)
            decodeSeed = 105
        }

        // Rebuilds a string from [charTable] through reflected helper methods.
        private fun decode(keyChar: Char, offset: Int, length: Int): String {
            val state = CharDecodeState()
            val blocks = LongArray(length)
            state.index = 0
            // stateB is set once here, and the loop below writes only stateA. The parity test on
            // step therefore picks the same branch for every character in one call.
            val start = stateA + 103
            stateB = start % 128
            // Nothing in this method increments state.index, so the loop ends only because the
            // reflected call at the end of each branch advances it past length.
            while (true) {
                val index = state.index
                if (index >= length) {
                    break
                }
                val step = stateB + 121
                stateA = step % 128
                // The odd branch reads charTable[offset shr index] and the even branch reads
                // charTable[offset + index]. For example, with offset 12 and index 2, the odd
                // branch reads slot 3 and the even branch reads slot 14.
                if (step % 2 != 0) {
                    val code = charTable[offset shr index]
                    val longValue = try {
                        val args = arrayOf<Any?>(code.code)
                        val methodCache = ReflectionRegistry.methodCache
                        // The first use of a cache key loads the class, resolves the method by the
                        // name from decodeKey and stores it. Later calls, from either branch,
                        // reuse the stored Method because both branches use the same key.
                        var method = methodCache[-227177655]
                        if (method == null) {
                            val classId = 944 - View.resolveSizeAndState(0, 0, 0)
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val type = ReflectionRegistry.loadClass(
                                classId,
                                59 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                (48347 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
                            ) as Class<*>
                            method = type.getMethod(decodeKey(0, 7, 0), Int::class.javaPrimitiveType)
                            methodCache.put(-227177655, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws in
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // exception, while a failure with no cause, such as a lookup error,
                        // propagates as it is.
                        throw e.cause ?: e
                    }
                    val position = state.index.toLong()
                    val key = charKey
                    val decoded = try {
                        val args = arrayOf<Any?>(longValue, position, key, keyChar.code)
                        val methodCache = ReflectionRegistry.methodCache
                        var method = methodCache[1361024280]
                        if (method == null) {
                            val classId = Color.green(0) + 3128
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ReflectionRegistry.loadClass(
                                classId,
                                29 - zoomControlsTimeout.compareTo(0L),
                                Color.red(0).toChar()
                            ) as Class<*>
                            val name = decodeKey(0, 0xb, 0)
                            val longType = Long::class.javaPrimitiveType
                            method = type.getMethod(name, longType, longType, longType, Int::class.javaPrimitiveType)
                            methodCache.put(1361024280, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Slot index receives the helper's result for the character at position index.
                    // The second pass reads these slots back in the same order.
                    blocks[index] = decoded
                    try {
                        // The same state object is passed as both arguments. The only effect this
                        // loop relies on is that state.index moves forward.
                        val args = arrayOf<Any?>(state, state)
                        val methodCache = ReflectionRegistry.methodCache
                        var method = methodCache[1381282073]
                        if (method == null) {
                            val type = ReflectionRegistry.loadClass(
                                View.resolveSize(0, 0) + 2535,
                                ExpandableListView.getPackedPositionType(0L) + 27,
                                (Color.rgb(0, 0, 0) + 16777216).toChar()
                            ) as Class<*>
                            method = type.getMethod(decodeKey(0, 8, 0), Any::class.java, Any::class.java)
                            methodCache.put(1381282073, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // The even branch repeats the three helper calls of the odd branch with the
                    // same cache keys, so whichever branch runs first fills the cache for both.
                    val code = charTable[offset + index]
                    val longValue = try {
                        val args = arrayOf<Any?>(code.code)
                        val methodCache = ReflectionRegistry.methodCache
                        var method = methodCache[-227177655]
                        if (method == null) {
                            val classId = 944 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val type = ReflectionRegistry.loadClass(
                                classId,
                                60 - globalActionKeyTimeout.compareTo(0L),
                                ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 48347).toChar()
                            ) as Class<*>
                            method = type.getMethod(decodeKey(0, 7, 0), Int::class.javaPrimitiveType)
                            methodCache.put(-227177655, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = state.index.toLong()
                    val key = charKey
                    val decoded = try {
                        val args = arrayOf<Any?>(longValue, position, key, keyChar.code)
                        val methodCache = ReflectionRegistry.methodCache
                        var method = methodCache[1361024280]
                        if (method == null) {
                            val classId = 3128 - (ViewConfiguration.getTouchSlop() shr 8)
                            val nameLength = 28 - KeyEvent.keyCodeFromString("")
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionRegistry.loadClass(
                                classId,
                                nameLength,
                                ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()
                            ) as Class<*>
                            val name = decodeKey(0, 0xb, 0)
                            val longType = Long::class.javaPrimitiveType
                            method = type.getMethod(name, longType, longType, longType, Int::class.javaPrimitiveType)
                            methodCache.put(1361024280, method)
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    blocks[index] = decoded
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val methodCache = ReflectionRegistry.methodCache
                        var method = methodCache[1381282073]
                        if (method == null) {
                            val type = ReflectionRegistry.loadClass(
                                2534 - TextUtils.indexOf("", '0', 0, 0),
                                27 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                View.combineMeasuredStates(0, 0).toChar()
                            ) as Class<*>
                            method = type.getMethod(decodeKey(0, 8, 0), Any::class.java, Any::class.java)
                            methodCache.put(1381282073, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            val dest = CharArray(length)
            // The first pass left state.index at length, so it is reset before the narrowing pass
            // reuses the same advance helper.
            state.index = 0
            val phase = stateA + 65
            stateB = phase % 128
            while (true) {
                val index = state.index
                if (index >= length) {
                    return String(dest)
                }
                // toInt().toChar() keeps only the low 16 bits of the long. For example, 0x10041L
                // becomes the char 0x0041.
                dest[index] = blocks[index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methodCache = ReflectionRegistry.methodCache
                    var method = methodCache[1381282073]
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            2535 - KeyEvent.getDeadChar(0, 0),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 27,
                            TextUtils.getTrimmedLength("").toChar()
                        ) as Class<*>
                        method = type.getMethod(decodeKey(0, 8, 0), Any::class.java, Any::class.java)
                        methodCache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Decrypts packed 32-bit words with a 16-round Feistel network keyed by [blockKeys].
        private fun decodeBlocks(data: IntArray, length: Int): String {
            val state = BlockDecodeState()
            val block = CharArray(4)
            // Each input int yields two chars, so out holds 2 * data.size chars. The length passed
            // in must not exceed that.
            val out = CharArray(data.size * 2)
            // This pass maps each blockKeys entry through reflected helper 556071934. Afterwards
            // only the size of the resulting array is used, to size roundKeys.
            var keys = blockKeys
            if (keys != null) {
                val size = keys.size
                val transformed = IntArray(size)
                var i = 0
                while (i < size) {
                    val key = keys[i]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val methodCache = ReflectionRegistry.methodCache
                        var method = methodCache[556071934]
                        if (method == null) {
                            val type = ReflectionRegistry.loadClass(
                                1995 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                                27 - View.combineMeasuredStates(0, 0),
                                (51863 - TextUtils.indexOf("", "", 0, 0)).toChar()
                            ) as Class<*>
                            method = type.getMethod(decodeKey(0, 0, 0), Int::class.javaPrimitiveType)
                            methodCache.put(556071934, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[i] = value
                    i++
                    val step = stateA + 103
                    stateB = step % 128
                }
                keys = transformed
            }
            // keys is still null only if blockKeys was null, and in that case this non-null
            // assertion throws NullPointerException.
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)
            // The round keys are rebuilt from blockKeys with the same helper rather than taken
            // from the first pass.
            var sourceKeys = blockKeys
            if (sourceKeys != null) {
                val step = stateB + 11
                stateA = step % 128
                val size = sourceKeys.size
                val transformed = IntArray(size)
                // When step is odd the loop starts at 1, so transformed[0] keeps its default 0 and
                // that 0 becomes round key 0.
                var i = if (step % 2 != 0) 1 else 0
                while (i < size) {
                    val next = stateA + 83
                    stateB = next % 128
                    val key = sourceKeys[i]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val methodCache = ReflectionRegistry.methodCache
                        var method = methodCache[556071934]
                        if (method == null) {
                            val classId = 1994 - TextUtils.lastIndexOf("", '0')
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = ReflectionRegistry.loadClass(
                                classId,
                                uptimeMillis.compareTo(0L) + 26,
                                (51864 - globalActionKeyTimeout.compareTo(0L)).toChar()
                            ) as Class<*>
                            method = type.getMethod(decodeKey(0, 0, 0), Int::class.javaPrimitiveType)
                            methodCache.put(556071934, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[i] = value
                    i++
                }
                sourceKeys = transformed
            }
            System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount)
            state.position = 0
            // The loop ends once state.position reaches data.size. Only the reflected call at the
            // end of each block moves state.position forward, because the increment below changes
            // a local copy.
            while (true) {
                var position = state.position
                if (position >= data.size) {
                    break
                }
                val step = stateA + 9
                stateB = step % 128
                // Each block reads data[position] and data[position + 1], so data must hold an
                // even number of words or the second read goes out of bounds.
                val word = data[position]
                val c0 = (word shr 16).toChar()
                block[0] = c0
                val c1 = word.toChar()
                block[1] = c1
                val c2 = (data[position + 1] shr 16).toChar()
                block[2] = c2
                position++
                val c3 = data[position].toChar()
                block[3] = c3
                // Shifting c0 back up and adding c1 rebuilds the word's exact bits, because a char
                // holds an unsigned 16-bit half. For example, word 0x00050003 gives c0 = 5 and c1
                // = 3, and left becomes 0x00050003 again. left and right therefore equal the two
                // input words.
                state.left = (c0.code shl 16) + c1.code
                state.right = (c2.code shl 16) + c3.code
                BlockDecodeState.prepareKeys(roundKeys)
                // Each round XORs round key number round into left and mixes the result. The
                // reflected helper then produces the new right half, and the old right half moves
                // into left.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockDecodeState.mixRound(state.left)
                    val value = try {
                        val args = arrayOf<Any?>(state, mixed, state, state)
                        val methodCache = ReflectionRegistry.methodCache
                        var method = methodCache[1314769320]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionRegistry.loadClass(
                                2106 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                39 - TextUtils.indexOf("", "", 0),
                                (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                            ) as Class<*>
                            method = type.getMethod(
                                decodeKey(0, 1, 0),
                                Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                            )
                            methodCache.put(1314769320, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = value
                }
                val left = state.left
                val right = state.right
                // The closing step swaps the halves and XORs them with round keys 16 and 17, so
                // roundKeys needs at least 18 entries.
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                // ushr splits each half without sign extension. The high 16 bits go first and the
                // low 16 bits second.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                BlockDecodeState.prepareKeys(roundKeys)
                val offset = state.position
                // Output goes to offset * 2 onward. If state.position advances by 2 per block,
                // each pair of words fills four chars with no overlap, which matches out's size of
                // 2 * data.size.
                out[offset * 2] = block[0]
                out[offset * 2 + 1] = block[1]
                out[offset * 2 + 2] = block[2]
                out[offset * 2 + 3] = block[3]
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methodCache = ReflectionRegistry.methodCache
                    var method = methodCache[-686089221]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val classId = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 58
                        val nameLength = 46 - (ViewConfiguration.getTapTimeout() shr 16)
                        val maxVolume = AudioTrack.getMaxVolume()
                        method = (ReflectionRegistry.loadClass(
                            classId,
                            nameLength,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 12586).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        methodCache.put(-686089221, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(out, 0, length)
        }

        // Builds a reflected method name from [decodeKeyBytes].
        private fun decodeKey(indexBase: Short, valueBase: Int, lengthBase: Byte): String {
            var value = 108 - valueBase
            // keyIndex is incremented before its first use, so with indexBase 0 the first delta
            // read comes from index 4.
            var keyIndex = 3 - indexBase * 4
            val keyBytes = decodeKeyBytes
            val size = 1 - lengthBase * 4
            val byteBuffer = ByteArray(size)
            val last = size - 1
            var position = 0
            // A null array folds keyIndex into the starting value instead. Any later delta read
            // would then fail on the non-null assertion.
            if (keyBytes == null) {
                value = keyIndex + value
            }
            while (true) {
                byteBuffer[position] = value.toByte()
                keyIndex++
                if (position == last) {
                    // value.toByte() keeps the low 8 bits, and ISO-8859-1 maps each byte to the
                    // char with the same unsigned code.
                    return String(byteBuffer, Charsets.ISO_8859_1)
                }
                position++
                value = keyBytes!![keyIndex] + value
            }
        }
    }

    private val connectivityManager: ConnectivityManager
    private val telephonyManager: TelephonyManager

    init {
        val connectivityKey = Color.alpha(0).toChar()
        val connectivityOffset = TextUtils.getCapsMode("", 0, 0)
        val connectivityLength = Gravity.getAbsoluteGravity(0, 0) + 12
        // getSystemService takes the rebuilt name, interned so that equal names share one
        // instance. The non-null cast throws if the service is missing or has another type, which
        // aborts construction.
        connectivityManager = context.getSystemService(
            decode(connectivityKey, connectivityOffset, connectivityLength).intern()
        ) as ConnectivityManager
        val telephonyKey = (18276 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val telephonyOffset = elapsedCpuTime.compareTo(0L) + 11
        val telephonyLength = 5 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        // The telephony lookup follows the same pattern, so construction needs both services to be
        // available.
        telephonyManager = context.getSystemService(
            decode(telephonyKey, telephonyOffset, telephonyLength).intern()
        ) as TelephonyManager
    }

    /**
     * The manager is returned only when opSlot is even on entry. For example, opSlot 0 gives step
     * 43 (stored in opSlotNext) and next 134, so opSlot becomes 6 and the manager is returned. An
     * odd opSlot makes next odd and the method throws.
     */
    protected fun getConnectivityManager(): ConnectivityManager {
        val step = opSlot + 43
        val slot = step % 128
        opSlotNext = slot
        val connectivityManager = this.connectivityManager
        val next = slot + 91
        opSlot = next % 128
        if (next % 2 == 0) {
            return connectivityManager
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * opSlotNext is not written in this method, and 99 and 91 have the same parity, so a value is
     * returned only when opSlotNext is odd on entry. For example, 1 gives 100 and then 92, both
     * even, so the type name is returned. With an even opSlotNext the final test throws.
     */
    override fun activeNetworkTypeName(): String? {
        var activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        val typeName: String?
        if (activeNetworkInfo != null) {
            // A NetworkInfo that exists but is not connected counts as no network, so the result
            // is null.
            if (!activeNetworkInfo.isConnected) {
                activeNetworkInfo = null
            }
            if (activeNetworkInfo != null) {
                val step = opSlotNext + 99
                opSlot = step % 128
                if (step % 2 != 0) {
                    activeNetworkInfo.typeName
                    throw NullPointerException()
                }
                typeName = activeNetworkInfo.typeName
                val next = opSlotNext + 35
                opSlot = next % 128
            } else {
                typeName = null
            }
        } else {
            typeName = null
        }
        val step = opSlotNext + 91
        opSlot = step % 128
        if (step % 2 == 0) {
            return typeName
        }
        throw NullPointerException()
    }

    /**
     * Returns null only when opSlot is even on entry. For example, opSlot 0 gives step 79, which
     * is odd, and then slot 75, which is also odd, so null is returned and opSlotNext ends at 75.
     * An odd opSlot throws.
     */
    override fun networkDetail(): String? {
        var slot = opSlot
        val step = slot + 79
        opSlotNext = step % 128
        if (step % 2 != 0) {
            slot += 75
            opSlotNext = slot % 128
            if (slot % 2 != 0) {
                return null
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * Returns null only when opSlotNext is odd on entry. For example, 1 gives step 50 and then
     * slot 30, both even, so null is returned and opSlot becomes 30.
     */
    override fun networkExtra(): String? {
        var slot = opSlotNext
        val step = slot + 49
        opSlot = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        slot += 29
        opSlot = slot % 128
        if (slot % 2 == 0) {
            return null
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * Checks a permission, then maps TelephonyManager.networkType to a label rebuilt by decode or
     * decodeBlocks. Unlisted types give null.
     */
    override fun networkTypeName(): String? {
        val context = this.context
        val accessNameLength = 35 - (ViewConfiguration.getTouchSlop() shr 8)
        val accessName = decodeBlocks(intArrayOf(), accessNameLength).intern()
        val accessState = ContextCompat.checkSelfPermission(context, accessName)
        var s: String? = null
        // checkSelfPermission returns PackageManager.PERMISSION_GRANTED, which is 0, when granted.
        // When it is denied, null is returned only if opSlotNext is odd, and telephonyManager is
        // never read.
        if (accessState != 0) {
            val step = opSlotNext + 39
            opSlot = step % 128
            if (step % 2 == 0) {
                return null
            }
            throw NullPointerException()
        }
        // The values are TelephonyManager's NETWORK_TYPE_* constants. For example, 0 is
        // NETWORK_TYPE_UNKNOWN, 13 is NETWORK_TYPE_LTE, 18 is NETWORK_TYPE_IWLAN and 20 is
        // NETWORK_TYPE_NR.
        val networkType = telephonyManager.networkType
        // Type 18 bypasses both tests and reaches the final decodeBlocks path, which type 13 also
        // uses.
        if (networkType != 18) {
            if (networkType == 20) {
                val key = (TextUtils.lastIndexOf("", '0') + 5906).toChar()
                val offset = ImageFormat.getBitsPerPixel(0) + 22
                val length = 2 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                return decode(key, offset, length).intern()
            }
            // Each listed group gets its own rebuilt label. Every type within a group returns the
            // same string.
            when (networkType) {
                0 -> {
                    val length = 7 - Color.blue(0)
                    return decodeBlocks(intArrayOf(), length).intern()
                }
                1, 2, 4, 7, 11 -> {
                    val key = TextUtils.getOffsetAfter("", 0).toChar()
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val offset = currentThreadTimeMillis.compareTo(-1L) + 16
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val length = packedPositionForGroup.compareTo(0L) + 2
                    return decode(key, offset, length).intern()
                }
                3, 5, 6, 8, 9, 10, 12, 14, 15 -> {
                    val key = (60201 - MotionEvent.axisFromString("")).toChar()
                    val offset = TextUtils.indexOf("", "", 0, 0) + 19
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val length = elapsedRealtimeNanos.compareTo(0L) + 1
                    return decode(key, offset, length).intern()
                }
                // The empty branch lets type 13 fall out of the when and reach the final path
                // shared with type 18.
                13 -> {
                }
                else -> {
                    // Any type not listed returns s, which is still null at this point.
                    val step = opSlotNext + 113
                    opSlot = step % 128
                    return s
                }
            }
        }
        // The shared path for types 13 and 18 runs decodeBlocks on one fixed pair of words, so it
        // produces at most four chars.
        val length = AndroidCharacter.getMirror('0').code - 46
        s = decodeBlocks(intArrayOf(709319026, 2076013134), length).intern()
        return s
    }
}
