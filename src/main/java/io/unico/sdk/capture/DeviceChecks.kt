/*
 * Runs precondition checks and reports each failure to a callback. The public checks read device
 * build fields, a runtime permission, and whether a context, owner or handler is present. On
 * failure they build an ErrorBio from an ErrorType, invoke a method found by reflection and cached
 * in CallbackLoader.methodCache on the given LifecycleOwner, then return false. The strings they
 * compare against come from two private decoders, which call reflected helpers cached in
 * DecoderLoader.methodCache. Counters held in the object change on every call, and their parity
 * picks branches, some of which throw NullPointerException, so the order of calls affects the
 * outcome.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.privora.acessobio_android.iAcessoBioDocument
import com.privora.acessobio_android.iAcessoBioSelfie
import com.privora.acessobio_android.services.dto.ErrorBio
import java.lang.reflect.Method

/**
 * As a Kotlin object it has one instance, so one set of keys and counters serves every caller; the
 * init block runs once, on first access.
 */
object DeviceChecks {

    /**
     * Byte table read by decodeBytes, and at index 3 by decodeKeyed when it builds reflected
     * method names.
     */
    private var keyBytes: ByteArray? = null
    private var keyByteCount = 0

    /**
     * Key chars and XOR words filled by setKeys; decodeString mixes keyCharA to keyCharD into its
     * rounds, and decodeKeyed folds keyCharE, xorInt and xorLong into each output char.
     */
    private var keyCharA: Char = '\u0000'
    private var keyCharB: Char = '\u0000'
    private var keyCharC: Char = '\u0000'
    private var keyCharD: Char = '\u0000'
    private var keyCharE: Char = '\u0000'
    private var xorInt: Int = 0
    private var xorLong: Long = 0

    /**
     * Two pairs of counters, each kept below 128 by taking a sum mod 128; the decoders update
     * cursorA and cursorB, the public checks update callCounter and callToggle, and the parity of
     * each sum picks a branch.
     */
    private var cursorA: Int = 0
    private var cursorB: Int = 0
    private var callCounter = 0
    private var callToggle = 0

    /**
     * Sets the starting counters before any check runs. With callToggle at 1, step is 50, so
     * callCounter becomes 50 and the even step skips the throw.
     */
    init {
        initKeyBytes()
        cursorA = 0
        cursorB = 1
        callCounter = 0
        callToggle = 1
        setKeys()
        val step = callToggle + 49
        callCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * Leaves keyBytes non-null, which keeps decodeBytes out of its null branch.
     */
    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keyByteCount = 138
    }

    /**
     * Both decoders read these values, so this must run before either one is called.
     */
    private fun setKeys() {
        keyCharD = '\u4c2c'
        keyCharC = '\u630a'
        keyCharA = '\u4c76'
        keyCharB = '\uac73'
        keyCharE = '\ubf84'
        xorInt = 517062532
        xorLong = 5682012177949459585L
    }

    // Decodes pairs of chars in 16 rounds; the round steps are loaded by reflection.
    private fun decodeString(encoded: String, length: Int): String {
        // Entry gate: the parity of the sum decides whether decoding runs or NullPointerException
        // is thrown. From the starting cursorA of 0, start is 107, which is odd, so a first call
        // decodes and sets cursorB to 107.
        val start = cursorA + 107
        cursorB = start % 128
        if (start % 2 != 0) {
            val chars = encoded.toCharArray()
            val cursor = BlockCursor()
            val decoded = CharArray(chars.size)
            cursor.position = 0
            val block = CharArray(2)
            // Each key char is XORed with this mask and then narrowed to Char, so only the low 16
            // bits of the result feed a round.
            val roundMask = 0xfbafd38dcfab8954uL.toLong()
            // Each pass handles one two-char block at cursor.position; the position moves only
            // through the reflected call at the end of the pass.
            while (cursor.position < chars.size) {
                val position = cursor.position
                // cursorA also moves once per block. From 0, step is 109, which is odd, so the
                // block is read in order, and cursorA becomes (109 + 57) % 128 = 38 for the next
                // block.
                val step = cursorA + 109
                var next = step % 128
                cursorB = next
                if (step % 2 != 0) {
                    block[0] = chars[position]
                    block[1] = chars[position + 1]
                } else {
                    block[1] = chars[position]
                    block[1] = chars[position shl 0]
                }
                // Round constant: it starts at 58224 and drops by 40503 each round, so after 16
                // rounds it reaches 58224 - 16 * 40503 = -589824; Int arithmetic keeps this exact.
                var sum = 58224
                next += 57
                cursorA = next % 128
                // Each round first replaces the right half using the left half, then replaces the
                // left half using the new right half, so the order of the two updates matters.
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    val mixed = (left.code + sum) xor
                        ((left.code shl 4) + (keyCharA.code.toLong() xor roundMask).toInt().toChar().code)
                    val methodCache = DecoderLoader.methodCache
                    val newRight = try {
                        // The reflected helper is looked up once and stored under this key. Both
                        // halves use the same key, so the second lookup in a round normally hits
                        // the cache.
                        var method = methodCache[-307286167]
                        if (method == null) {
                            val cls = DecoderLoader.loadClass(
                                TextUtils.lastIndexOf("", '0', 0, 0) + 3262,
                                59 - TextUtils.indexOf("", '0', 0, 0),
                                (KeyEvent.normalizeMetaState(0) + 59899).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod("", intType, intType, intType, intType)
                            methodCache[-307286167] = method
                        }
                        (method as Method).invoke(null, right.code, mixed, left.code ushr 5, keyCharB.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps thrown exceptions in InvocationTargetException;
                        // rethrowing the cause lets callers see the helper's own exception.
                        throw e.cause ?: e
                    }
                    // The new right half must be stored before mixed2 is computed, because the
                    // left update reads it.
                    block[1] = newRight
                    val left2 = block[0]
                    val mixed2 = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (keyCharC.code.toLong() xor roundMask).toInt().toChar().code)
                    val newLeft = try {
                        var method = methodCache[-307286167]
                        if (method == null) {
                            val cls = DecoderLoader.loadClass(
                                3261 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                60 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                ((ViewConfiguration.getTouchSlop() shr 8) + 59899).toChar()
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod("", intType, intType, intType, intType)
                            methodCache[-307286167] = method
                        }
                        (method as Method).invoke(null, left2.code, mixed2, newRight.code ushr 5, keyCharD.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                }
                // Output chars land at the same indices as the input block, so decoded keeps the
                // input's layout.
                val blockPosition = cursor.position
                decoded[blockPosition] = block[0]
                decoded[blockPosition + 1] = block[1]
                // Advances the cursor to the next block.
                try {
                    val methodCache = DecoderLoader.methodCache
                    var method = methodCache[-1228853181]
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val cls = DecoderLoader.loadClass(
                            elapsedRealtimeNanos.compareTo(0L) + 766,
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 59,
                            (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                        ) as Class<*>
                        // The name of the cursor-advancing method comes from decodeBytes with
                        // these arguments.
                        val name = decodeBytes(0, 0, 0)
                        method = cls.getMethod(name, Any::class.java, Any::class.java)
                        methodCache[-1228853181] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are returned; the rest of decoded is dropped.
            return String(decoded, 0, length)
        } else {
            // An even start ends here without touching the input.
            throw NullPointerException()
        }
    }

    // Decodes the data chars with a key stream built from the seed and key chars.
    private fun decodeKeyed(seedChar: Char, seed: String, keyShift: Int, data: String, key: String): String {
        // Same gate as in decodeString, but inverted: an odd sum throws. For example, a cursorB of
        // 1 gives 56, which is even, so decoding proceeds.
        val start = cursorB + 55
        cursorA = start % 128
        if (start % 2 != 0) {
            throw NullPointerException()
        }
        val keyChars = key.toCharArray()
        val dataChars = data.toCharArray()
        val seedChars = seed.toCharArray()
        val state = CipherState()
        val seedLength = seedChars.size
        val seeds = CharArray(seedLength)
        val keyLength = keyChars.size
        val keys = CharArray(keyLength)
        // The loop rewrites seeds and keys in place, so it works on its own arrays.
        System.arraycopy(seedChars, 0, seeds, 0, seedLength)
        System.arraycopy(keyChars, 0, keys, 0, keyLength)
        // The seedChar and keyShift arguments alter one seed char and one key char, so the same
        // seed and key decode differently for different arguments.
        seeds[0] = (seeds[0].code xor seedChar.code).toChar()
        keys[2] = (keys[2].code + keyShift.toChar().code).toChar()
        val dataLength = dataChars.size
        val output = CharArray(dataLength)
        val xorMask = 0xa42989001ed1bf84uL.toLong()
        state.index = 0
        // Each pass produces one output char at state.index; state carries the running value
        // between the reflected calls.
        while (state.index < dataLength) {
            val step = cursorA + 15
            cursorB = step % 128
            val methodCache = DecoderLoader.methodCache
            // keyIndex and seedIndex come from reflected helpers that read state, and they index
            // keys and seeds, so each must fall inside those arrays.
            val keyIndex = try {
                var method = methodCache[1265898568]
                if (method == null) {
                    val cls = DecoderLoader.loadClass(
                        2838 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        27 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (TextUtils.lastIndexOf("", '0', 0, 0) + 12530).toChar()
                    ) as Class<*>
                    val name = decodeBytes(22, 0, 0)
                    method = cls.getMethod(name, Any::class.java)
                    methodCache[1265898568] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val seedIndex = try {
                var method = methodCache[744575383]
                if (method == null) {
                    val first = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2749
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val cls = DecoderLoader.loadClass(
                        first,
                        globalActionKeyTimeout.compareTo(0L) + 27,
                        View.getDefaultSize(0, 0).toChar()
                    ) as Class<*>
                    // This method name comes from decodeBytes seeded with keyBytes[3] plus one;
                    // the next lookup uses keyBytes[3] minus one.
                    val name = decodeBytes((keyBytes!![3] + 1).toByte().toShort(), 0, 0)
                    method = cls.getMethod(name, Any::class.java)
                    methodCache[744575383] = method
                }
                (method as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The seed is taken at index % 4, so only the first four seeds feed this product; for
            // example, index 5 reads seeds[1].
            val product = seeds[state.index % 4].code * 32718
            val keyChar = keys[keyIndex]
            // Nothing is used from this call's return; it updates state, whose value is read after
            // the next call.
            try {
                var method = methodCache[199378119]
                if (method == null) {
                    val cls = DecoderLoader.loadClass(
                        Color.green(0) + 479,
                        53 - ExpandableListView.getPackedPositionGroup(0L),
                        ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 23105).toChar()
                    ) as Class<*>
                    val name = decodeBytes((keyBytes!![3] - 1).toByte().toShort(), 0, 0)
                    method = cls.getMethod(
                        name,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methodCache[199378119] = method
                }
                (method as Method).invoke(null, state, product, keyChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val seedProduct = seeds[seedIndex].code * 32718
            val keyChar2 = keys[keyIndex]
            val mixed = try {
                var method = methodCache[-2076049582]
                if (method == null) {
                    val cls = DecoderLoader.loadClass(
                        1925 - View.resolveSizeAndState(0, 0, 0),
                        android.os.Process.getGidForName("") + 43,
                        (TextUtils.getOffsetBefore("", 0) + 22068).toChar()
                    ) as Class<*>
                    val name = decodeBytes(23, 0, 0)
                    method = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methodCache[-2076049582] = method
                }
                (method as Method).invoke(null, seedProduct, keyChar2.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Feedback step: the mixed char replaces a key and state.value replaces a seed at
            // seedIndex, so each later char depends on the earlier ones.
            keys[seedIndex] = mixed
            val seedValue = state.value
            seeds[seedIndex] = seedValue
            val index = state.index
            // The Long XOR result is narrowed to Int and then to Char, so only its low 16 bits
            // survive.
            output[index] = ((seedValue.code xor dataChars[index].code).toLong() xor
                (xorLong xor xorMask) xor
                (xorInt.toLong() xor xorMask).toInt().toLong() xor
                (keyCharE.code.toLong() xor xorMask).toInt().toChar().code.toLong()).toInt().toChar()
            // Advancing state.index here is what ends the loop once it reaches dataLength.
            state.index = index + 1
        }
        val decoded = String(output)
        // Exit gate: the decoded string is returned only when cursorB + 31 is even; otherwise
        // NullPointerException is thrown after all the work is done.
        val end = cursorB + 31
        cursorA = end % 128
        if (end % 2 == 0) {
            return decoded
        }
        throw NullPointerException()
    }

    /**
     * Always true once the owner is non-null.
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun checkOwnerArgs(args: Array<Any?>, dispatchKey: Int, dispatchCheck: Int, timestamp: Int): Any {
        // Only args[0] is read; the other parameters never affect the result.
        val owner = args[0]
        val entry = callToggle + 121
        callCounter = entry % 128
        // The !! throws NullPointerException on a null owner, so this method never returns false.
        owner!!
        val exit = callToggle + 13
        callCounter = exit % 128
        return true
    }

    /**
     * Compares build properties with decoded markers; on a match reports an error and returns false.
     */
    @JvmStatic
    fun checkBuildProperties(lifecycleScope: LifecycleOwner): Boolean {
        // Only updates the shared counters; the checks below do not depend on this entry sum.
        val entry = callCounter + 121
        callToggle = entry % 128
        val brand = Build.BRAND
        // Labeled block: any marker match jumps past it with return@matched to the error path, and
        // getting through every check reaches return true inside the block.
        run matched@{
            // Brand and device must both match before this pair counts; a brand match alone falls
            // through to the fingerprint checks.
            if (brand.startsWith(decodeString("", TextUtils.indexOf("", "") + 7).intern())) {
                val device = Build.DEVICE
                if (device.startsWith(decodeString("", 7 - (KeyEvent.getMaxKeyCode() shr 16)).intern())) {
                    return@matched
                }
            }
            val fingerprint = Build.FINGERPRINT
            // The fingerprint checks use startsWith, so only a match at the start of the field
            // counts.
            if (fingerprint.startsWith(decodeString("", (ViewConfiguration.getTouchSlop() shr 8) + 7).intern())) {
                return@matched
            }
            val fingerprintStep = callToggle + 97
            callCounter = fingerprintStep % 128
            if (fingerprint.startsWith(decodeString("", 7 - TextUtils.getOffsetAfter("", 0)).intern())) {
                return@matched
            }
            val hardware = Build.HARDWARE
            // Most of the remaining checks use contains, so a marker found anywhere in the field
            // counts.
            if (hardware.contains(
                    decodeKeyed(
                        Color.argb(0, 0, 0, 0).toChar(), "",
                        TypedValue.complexToFloat(0).compareTo(0.0f), "", ""
                    ).intern()
                )
            ) {
                return@matched
            }
            if (hardware.contains(
                    decodeKeyed(
                        (10357 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(), "",
                        SystemClock.elapsedRealtime().compareTo(0L) - 1, "", ""
                    ).intern()
                )
            ) {
                return@matched
            }
            // This hardware check alone uses ==, which for Kotlin strings means equals, so the
            // whole field must match; intern changes no result here.
            if (hardware == decodeKeyed(
                    (((android.os.Process.getThreadPriority(0) + 20) shr 6) + 28465).toChar(), "",
                    CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0), "", ""
                ).intern()
            ) {
                return@matched
            }
            if (hardware.contains(
                    decodeKeyed(
                        (53249 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(), "",
                        KeyEvent.keyCodeFromString("") - 858705767, "", ""
                    ).intern()
                )
            ) {
                return@matched
            }
            val model = Build.MODEL
            if (model.contains(
                    decodeKeyed(
                        (ViewConfiguration.getTouchSlop() shr 8).toChar(), "",
                        -1 - ImageFormat.getBitsPerPixel(0), "", ""
                    ).intern()
                )
            ) {
                return@matched
            }
            if (model.contains(decodeString("", 56 - AndroidCharacter.getMirror('0').code).intern())) {
                return@matched
            }
            if (model.contains(
                    decodeKeyed(
                        (SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1).toChar(), "",
                        TextUtils.getTrimmedLength("") + 1789646690, "", ""
                    ).intern()
                )
            ) {
                return@matched
            }
            val modelStep = callCounter + 97
            callToggle = modelStep % 128
            // The parity of modelStep picks the decoded length, and with it the marker tested, so
            // the result can depend on earlier calls.
            if (modelStep % 2 == 0) {
                if (model.contains(decodeString("", 2 - TextUtils.indexOf("", '`', 1)).intern())) {
                    return@matched
                }
            } else {
                if (model.contains(decodeString("", 6 - TextUtils.indexOf("", '0', 0)).intern())) {
                    return@matched
                }
            }
            val manufacturer = Build.MANUFACTURER
            if (manufacturer.contains(
                    decodeString("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 10).intern()
                )
            ) {
                return@matched
            }
            val product = Build.PRODUCT
            if (product.contains(
                    decodeKeyed(
                        ExpandableListView.getPackedPositionType(0L).toChar(), "",
                        TextUtils.lastIndexOf("", '0', 0) + 1, "", ""
                    ).intern()
                )
            ) {
                return@matched
            }
            if (product.contains(
                    decodeKeyed(
                        (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(), "",
                        View.combineMeasuredStates(0, 0), "", ""
                    ).intern()
                )
            ) {
                return@matched
            }
            if (product.contains(
                    decodeKeyed(
                        (23301 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(), "",
                        KeyEvent.getDeadChar(0, 0) - 2121030424, "", ""
                    ).intern()
                )
            ) {
                return@matched
            }
            val productStep = callCounter + 5
            callToggle = productStep % 128
            if (product.contains(decodeString("", TextUtils.indexOf("", '0', 0) + 8).intern())) {
                return@matched
            }
            val opacityStep = callCounter + 103
            callToggle = opacityStep % 128
            // As with the model check, the parity of opacityStep picks which decoded length is
            // used.
            if (opacityStep % 2 == 0) {
                if (product.contains(decodeString("", 10 - Drawable.resolveOpacity(0, 0)).intern())) {
                    return@matched
                }
            } else {
                if (product.contains(decodeString("", 7 - Drawable.resolveOpacity(0, 0)).intern())) {
                    return@matched
                }
            }
            if (product.contains(decodeString("", 8 - (ViewConfiguration.getJumpTapTimeout() shr 16)).intern())) {
                return@matched
            }
            val lateStep = callToggle + 99
            callCounter = lateStep % 128
            if (product.contains(
                    decodeKeyed(
                        ExpandableListView.getPackedPositionType(0L).toChar(), "",
                        -774096937 - TextUtils.indexOf("", '0'), "", ""
                    ).intern()
                )
            ) {
                return@matched
            }
            if (product.contains(
                    decodeKeyed(
                        (TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 53249).toChar(), "",
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 858705767, "", ""
                    ).intern()
                )
            ) {
                return@matched
            }
            val board = Build.BOARD
            if (board.contains(
                    decodeKeyed(
                        (53249 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(), "",
                        -858705768 - android.os.Process.getGidForName(""), "", ""
                    ).intern()
                )
            ) {
                return@matched
            }
            val bootloader = Build.BOOTLOADER
            if (bootloader.contains(
                    decodeKeyed(
                        (View.getDefaultSize(0, 0) + 53249).toChar(), "",
                        TextUtils.indexOf("", "", 0, 0) - 858705767, "", ""
                    ).intern()
                )
            ) {
                return@matched
            }
            // No marker matched.
            return true
        }
        // Reached only through return@matched.
        val error = ErrorType.BUILD_CHECK_FAILED
        val bio = ErrorBio(error.code(), error.message())
        try {
            val methodCache = CallbackLoader.methodCache
            // Every report path in this object shares key 250202944, so whichever runs first loads
            // and caches the callback and the others reuse it; their differing loadClass arguments
            // matter only on that first load.
            var method = methodCache[250202944]
            if (method == null) {
                method = (CallbackLoader.loadClass(
                    (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                    31 - View.MeasureSpec.getSize(0),
                    (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 747
                ) as Class<*>).getMethod("", ErrorBio::class.java)
                methodCache[250202944] = method
            }
            (method as Method).invoke(lifecycleScope, bio)
            // false is returned only after the callback returns normally; a callback exception is
            // rethrown instead.
            return false
        } catch (th: Throwable) {
            throw th.cause ?: th
        }
    }

    /**
     * Checks that a runtime permission is granted; reports an error otherwise.
     */
    @JvmStatic
    fun checkPermissionAndReport(context: Context, lifecycleScope: LifecycleOwner): Boolean {
        // The parity of entry picks the decodeString length, and with it the permission name that
        // is checked.
        val entry = callCounter + 77
        callToggle = entry % 128
        if (entry % 2 == 0) {
            val length = 118 ushr TextUtils.indexOf("", 'J', 0, 1)
            // checkSelfPermission returns 0, PERMISSION_GRANTED, only when the permission is
            // granted; only that case returns true without a report.
            if (ContextCompat.checkSelfPermission(context, decodeString("", length).intern()) == 0) {
                return true
            }
        } else {
            val length = TextUtils.indexOf("", '0', 0, 0) + 26
            if (ContextCompat.checkSelfPermission(context, decodeString("", length).intern()) == 0) {
                return true
            }
        }
        // Denied path: report through the callback, then return false.
        val error = ErrorType.PERMISSION_DENIED
        val bio = ErrorBio(error.code(), error.message())
        try {
            val methodCache = CallbackLoader.methodCache
            var method = methodCache[250202944]
            if (method == null) {
                method = (CallbackLoader.loadClass(
                    (TextUtils.indexOf("", '0') + 1).toChar(),
                    31 - View.MeasureSpec.makeMeasureSpec(0, 0),
                    Color.green(0) + 747
                ) as Class<*>).getMethod("", ErrorBio::class.java)
                methodCache[250202944] = method
            }
            (method as Method).invoke(lifecycleScope, bio)
        } catch (th: Throwable) {
            throw th.cause ?: th
        }
        val exit = callCounter + 67
        callToggle = exit % 128
        return false
    }

    /**
     * Reports an error when the selfie handler is missing.
     */
    @JvmStatic
    fun reportSelfie(
        result: iAcessoBioSelfie?,
        lifecycleScope: LifecycleOwner,
    ): Boolean {
        val entry = callToggle + 79
        callCounter = entry % 128
        // Stays true unless the handler is null and the report succeeds; a non-null handler skips
        // the report entirely.
        var valid = true
        if (result == null) {
            val error = ErrorType.SELFIE_HANDLER_MISSING
            val bio = ErrorBio(error.code(), error.message())
            try {
                val methodCache = CallbackLoader.methodCache
                var method = methodCache[250202944]
                if (method == null) {
                    val length = PointF.length(0.0f, 0.0f)
                    method = (CallbackLoader.loadClass(
                        length.compareTo(0.0f).toChar(),
                        KeyEvent.normalizeMetaState(0) + 31,
                        747 - (ViewConfiguration.getEdgeSlop() shr 16)
                    ) as Class<*>).getMethod("", ErrorBio::class.java)
                    methodCache[250202944] = method
                }
                (method as Method).invoke(lifecycleScope, bio)
                valid = false
            } catch (th: Throwable) {
                throw th.cause ?: th
            }
        }
        val exit = callCounter + 3
        callToggle = exit % 128
        return valid
    }

    /**
     * Wraps the owner in a one-element array for checkOwnerArgs. The two fixed ints and the time
     * truncated to Int are ignored there, so this returns true or throws NullPointerException on a
     * null owner.
     */
    @JvmStatic
    fun checkOwner(lifecycleScope: LifecycleOwner?): Boolean =
        checkOwnerArgs(
            arrayOf<Any?>(lifecycleScope), -1407786944, 1407786944,
            System.currentTimeMillis().toInt()
        ) as Boolean

    /**
     * Reports an error when no context is given.
     */
    @JvmStatic
    fun reportIfContextMissing(
        context: Context?,
        lifecycleScope: LifecycleOwner
    ): Boolean {
        val entry = callToggle + 77
        callCounter = entry % 128
        // Returns true for a non-null context; for null, it reports CONTEXT_MISSING and returns
        // false.
        var valid = true
        if (context == null) {
            val error = ErrorType.CONTEXT_MISSING
            val bio = ErrorBio(error.code(), error.message())
            try {
                val methodCache = CallbackLoader.methodCache
                var method = methodCache[250202944]
                if (method == null) {
                    method = (CallbackLoader.loadClass(
                        (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                        View.resolveSize(0, 0) + 31,
                        747 - (KeyEvent.getMaxKeyCode() shr 16)
                    ) as Class<*>).getMethod("", ErrorBio::class.java)
                    methodCache[250202944] = method
                }
                (method as Method).invoke(lifecycleScope, bio)
                valid = false
            } catch (th: Throwable) {
                throw th.cause ?: th
            }
        }
        val exit = callToggle + 63
        callCounter = exit % 128
        return valid
    }

    /**
     * Reports an error when the document handler is missing.
     */
    @JvmStatic
    fun reportIfDocumentMissing(
        document: iAcessoBioDocument?,
        lifecycleScope: LifecycleOwner
    ): Boolean {
        // An even entry throws NullPointerException before the document is examined. If this is
        // the first call after init, callCounter is 50 and entry is 79, which is odd, so the call
        // proceeds.
        val entry = callCounter + 29
        callToggle = entry % 128
        var valid = true
        if (entry % 2 != 0) {
            if (document == null) {
                val error = ErrorType.DOCUMENT_HANDLER_MISSING
                val bio = ErrorBio(error.code(), error.message())
                try {
                    val methodCache = CallbackLoader.methodCache
                    var method = methodCache[250202944]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = (CallbackLoader.loadClass(
                            (1 - scrollFriction.compareTo(0.0f)).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 31,
                            747 - View.resolveSizeAndState(0, 0, 0)
                        ) as Class<*>).getMethod("", ErrorBio::class.java)
                        methodCache[250202944] = method
                    }
                    (method as Method).invoke(lifecycleScope, bio)
                    valid = false
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
            } else {
                val exit = callCounter + 41
                callToggle = exit % 128
            }
            // A non-null document gives true; a null one gives false after the report.
            return valid
        }
        throw NullPointerException()
    }

    // Builds a Latin-1 string from a running difference over the key bytes.
    private fun decodeBytes(seed: Short, offsetSeed: Int, lengthSeed: Int): String {
        // With lengthSeed 0, as at every call in this object, size is 1 and last is 0, so the loop
        // writes one byte derived from seed + 98 and returns before reading keyBytes.
        val size = 1 - lengthSeed * 3
        val bytes = keyBytes
        var value = seed + 98
        var index = 4 - offsetSeed * 2
        val decoded = ByteArray(size)
        var position = -1
        val last = size - 1
        // When keyBytes is null, the first byte becomes index minus the start value instead.
        if (bytes == null) {
            value = -value + index
            index++
            position = -1
        }
        while (true) {
            position++
            decoded[position] = value.toByte()
            if (position == last) {
                // Latin-1 maps each byte to one char with the same code, so the string has exactly
                // size chars.
                return String(decoded, Charsets.ISO_8859_1)
            }
            // Each later byte is the previous value minus the next table byte, a running
            // difference.
            value = -bytes!![index] + value
            index++
        }
    }
}
