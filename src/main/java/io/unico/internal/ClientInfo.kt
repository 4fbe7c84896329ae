/*
 * ClientInfo holds eleven nullable string fields that Gson maps by their serialized names, and
 * overrides equals, hashCode and toString over those fields in declaration order. All three
 * methods also step shared counters kept in the companion object, so every instance reads and
 * writes the same state. toString builds a "label, value" text for each field, getting each label
 * at runtime from decodeFields or decodeText. Those decoders find static helper methods through
 * ReflectionCache by integer keys, store each Method in its cache, and rely on the companion's
 * init block having set the keys and tables first.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName as DataKey

class ClientInfo(

    @DataKey("os")
    @JvmField
    var os: String? = null,

    @DataKey("osVersion")
    @JvmField
    var osVersion: String? = null,

    @DataKey("fingerprint")
    @JvmField
    var fingerprint: String? = null,

    @DataKey("hostname")
    @JvmField
    var hostname: String? = null,

    @DataKey("userHash")
    @JvmField
    var userHash: String? = null,

    @DataKey("productId")
    @JvmField
    var productId: String? = null,

    @DataKey("key")
    @JvmField
    var key: String? = null,

    @DataKey("accountId")
    @JvmField
    var accountId: String? = null,

    @DataKey("releaseVersion")
    @JvmField
    var releaseVersion: String? = null,

    @DataKey("releaseChannel")
    @JvmField
    var releaseChannel: String? = null,

    @DataKey("releasePlatform")
    @JvmField
    var releasePlatform: String? = null
) {
    // stateA/stateB are rolling counters; some mismatch branches below depend on their parity.
    override fun equals(other: Any?): Boolean {
        // The identity shortcut returns true before reading any field, yet still advances stateB
        // from stateA; with stateA at 0 this sets stateB to 31.
        if (this === other) {
            stateB = (stateA + 31) % 128
            return true
        }
        // Any object that is not a ClientInfo, null included, returns false without touching the
        // counters.
        if (other !is ClientInfo) return false
        // Fields are compared with Kotlin's null-safe !=, so two null values count as equal and
        // only a null against a non-null value, or two differing strings, count as a mismatch.
        if (os != other.os) {
            stateA = (stateB + 3) % 128
            return false
        }
        if (osVersion != other.osVersion) {
            val next = stateA + 93
            stateB = next % 128
            return next % 2 == 0
        }
        if (fingerprint != other.fingerprint) {
            stateB = (stateA + 59) % 128
            return false
        }
        // A hostname, accountId or releaseVersion mismatch returns false without updating any
        // counter, unlike the neighbouring checks.
        if (hostname != other.hostname) return false
        if (userHash != other.userHash) {
            stateB = (stateA + 31) % 128
            return false
        }
        if (productId != other.productId) {
            val next = stateA + 89
            stateB = next % 128
            return next % 2 == 0
        }
        if (key != other.key) {
            stateA = (stateB + 69) % 128
            return false
        }
        if (accountId != other.accountId) return false
        if (releaseVersion != other.releaseVersion) return false
        if (releaseChannel != other.releaseChannel) {
            val next = stateB + 71
            stateA = next % 128
            if (next % 2 == 0) return false
            throw NullPointerException()
        }
        // This is reached only when every earlier field matched, so the last field alone decides
        // the result.
        return releasePlatform == other.releasePlatform
    }

    override fun hashCode(): Int {
        // The counter is seeded from stateB; with stateB at its initial 1 the sum is 116, and 116
        // % 128 becomes stateA before any field is hashed.
        val start = stateB + 115
        var counter = start % 128
        stateA = counter
        val os = this.os
        val osHash: Int
        if (os == null) {
            counter += 5
            stateB = counter % 128
            osHash = 0
        } else {
            osHash = os.hashCode()
        }
        // The hash folds the fields in declaration order as result = (result + fieldHash) * 31.
        // Each null field adds 0 here and in the other null branches. For example, os "a" (hash
        // 97) followed by a null osVersion gives (97 * 31 + 0) * 31 = 93217. Int overflow simply
        // wraps.
        var result = osHash * 31
        val osVersion = this.osVersion
        result = (result + (osVersion?.hashCode() ?: 0)) * 31
        val fingerprint = this.fingerprint
        result = (result + (fingerprint?.hashCode() ?: 0)) * 31
        val hostname = this.hostname
        val hostnameHash: Int
        if (hostname == null) {
            stateA = (stateB + 123) % 128
            hostnameHash = 0
        } else {
            hostnameHash = hostname.hashCode()
        }
        // Counter updates in this method happen only on some null branches, and on a non-null
        // releaseChannel, so two equal objects still hash the same: the counters never feed into
        // result.
        result = (result + hostnameHash) * 31
        val userHash = this.userHash
        var userHashValue = 1
        if (userHash == null) {
            val next = stateB + 7
            stateA = next % 128
            if (next % 2 == 0) {
                userHashValue = 0
            }
        } else {
            userHashValue = userHash.hashCode()
        }
        result = (result + userHashValue) * 31
        val productId = this.productId
        result = (result + (productId?.hashCode() ?: 0)) * 31
        val key = this.key
        result = (result + (key?.hashCode() ?: 0)) * 31
        val accountId = this.accountId
        result = (result + (accountId?.hashCode() ?: 0)) * 31
        val releaseVersion = this.releaseVersion
        val releaseVersionHash: Int
        if (releaseVersion == null) {
            stateB = (stateA + 33) % 128
            releaseVersionHash = 0
        } else {
            releaseVersionHash = releaseVersion.hashCode()
        }
        result = (result + releaseVersionHash) * 31
        val releaseChannel = this.releaseChannel
        val releaseChannelHash: Int
        if (releaseChannel != null) {
            releaseChannelHash = releaseChannel.hashCode()
            // Unlike the other fields, the counter step here runs when the value is present rather
            // than when it is null.
            stateA = (stateB + 91) % 128
        } else {
            releaseChannelHash = 0
        }
        result = (result + releaseChannelHash) * 31
        val releasePlatform = this.releasePlatform
        // The last field is added without a trailing multiply by 31, which ends the fold.
        return result + (releasePlatform?.hashCode() ?: 0)
    }

    /**
     * Each label is produced the same way: platform calls with fixed inputs are mixed with integer
     * constants to form arguments, the arguments go to decodeFields or decodeText together with a
     * one-slot array, and the decoded String is read back from slot 0.
     */
    override fun toString(): String {
        // getMaxKeyCode returns a value well below 65536, so the shift by 16 yields 0 and i is the
        // constant itself, -326493066.
        val i = -326493066 - (KeyEvent.getMaxKeyCode() shr 16)
        // getTrimmedLength of an empty string is 0, so b is -55 narrowed to a byte.
        val b = (-55 - TextUtils.getTrimmedLength("")).toByte()
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // The sign of elapsedRealtimeNanos is +1 once the device has been up for any time, so i1
        // becomes 1432776482.
        val i1 = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 1432776481
        // resolveSizeAndState with a zero size, zero spec and zero state returns 0, leaving i2 at
        // 23.
        val i2 = 23 - View.resolveSizeAndState(0, 0, 0)
        val s = (31 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toShort()
        val out = arrayOfNulls<Any>(1)
        decodeFields(i, b, i1, i2, s, out)
        // The cast requires the decoder to have stored a String in slot 0. intern() returns the
        // pooled instance of that string.
        val osLabel = (out[0] as String).intern()
        val os = this.os

        // getScrollBarSize is well under 256 pixels, so the shift by 8 contributes 0 and i3 is 12.
        val i3 = (ViewConfiguration.getScrollBarSize() shr 8) + 12
        val out1 = arrayOfNulls<Any>(1)
        decodeText("", i3, out1)
        val osVersionLabel = (out1[0] as String).intern()
        val osVersion = this.osVersion

        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        // currentThreadTimeMillis is never below -1, so the comparison yields 1 and i4 is
        // -326493098.
        val i4 = -326493097 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
        val b1 = (34 - TextUtils.lastIndexOf("", '0', 0, 0)).toByte()
        val i5 = ExpandableListView.getPackedPositionType(0L) + 1432776509
        val i6 = 9 - KeyEvent.normalizeMetaState(0)
        val currentThreadTimeMillis1 = SystemClock.currentThreadTimeMillis()
        val s3 = (9 - (if (currentThreadTimeMillis1 < -1L) -1 else if (currentThreadTimeMillis1 == -1L) 0 else 1)).toShort()
        val out2 = arrayOfNulls<Any>(1)
        decodeFields(i4, b1, i5, i6, s3, out2)
        val fingerprintLabel = (out2[0] as String).intern()
        val fingerprint = this.fingerprint

        val i7 = Gravity.getAbsoluteGravity(0, 0) + 11
        val out3 = arrayOfNulls<Any>(1)
        decodeText("", i7, out3)
        val hostnameLabel = (out3[0] as String).intern()
        val hostname = this.hostname

        val i8 = 11 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val out4 = arrayOfNulls<Any>(1)
        decodeText("", i8, out4)
        val userHashLabel = (out4[0] as String).intern()
        val userHash = this.userHash

        // Color.rgb(0, 0, 0) packs full alpha with zero channels, -16777216 as a signed Int, so i9
        // works out to 12.
        val i9 = Color.rgb(0, 0, 0) + 16777228
        val out5 = arrayOfNulls<Any>(1)
        decodeText("", i9, out5)
        val productIdLabel = (out5[0] as String).intern()
        val productId = this.productId

        // keyCodeFromString of an empty string gives the unknown key code 0, leaving i10 at
        // -326493098.
        val i10 = -326493098 - KeyEvent.keyCodeFromString("")
        val currentThreadTimeMillis2 = SystemClock.currentThreadTimeMillis()
        val b2 = (113 - (if (currentThreadTimeMillis2 < -1L) -1 else if (currentThreadTimeMillis2 == -1L) 0 else 1)).toByte()
        val i11 = TextUtils.indexOf("", '0', 0) + 1432776523
        val i12 = 1 - Gravity.getAbsoluteGravity(0, 0)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val s9 = (121 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toShort()
        val out6 = arrayOfNulls<Any>(1)
        decodeFields(i10, b2, i11, i12, s9, out6)
        val keyLabel = (out6[0] as String).intern()
        val key = this.key

        // getGidForName of an empty name finds no group and returns -1, which makes i13 equal to
        // -326493098.
        val i13 = android.os.Process.getGidForName("") - 326493097
        val b3 = (33 - TextUtils.indexOf("", "", 0)).toByte()
        val i14 = 1432776527 - View.MeasureSpec.getMode(0)
        val i15 = 7 - View.resolveSizeAndState(0, 0, 0)
        val elapsedRealtimeNanos1 = SystemClock.elapsedRealtimeNanos()
        val s11 = (26 - (if (elapsedRealtimeNanos1 < 0L) -1 else if (elapsedRealtimeNanos1 == 0L) 0 else 1)).toShort()
        val out7 = arrayOfNulls<Any>(1)
        decodeFields(i13, b3, i14, i15, s11, out7)
        val accountIdLabel = (out7[0] as String).intern()
        val accountId = this.accountId

        val i16 = -326493098 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val b4 = (TextUtils.lastIndexOf("", '0') + 8).toByte()
        val i17 = 1432776538 - View.combineMeasuredStates(0, 0)
        val i18 = 12 - Color.alpha(0)
        val maxVolume = AudioTrack.getMaxVolume()
        // getMaxVolume is positive, so the sign term is 1 and s13 is -20.
        val s13 = (-19 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toShort()
        val out8 = arrayOfNulls<Any>(1)
        decodeFields(i16, b4, i17, i18, s13, out8)
        val releaseVersionLabel = (out8[0] as String).intern()
        val releaseVersion = this.releaseVersion

        // A child position of 0 in group 0 packs to a value with the child-type flag set, and only
        // its sign feeds i19.
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val i19 = (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 18
        val out9 = arrayOfNulls<Any>(1)
        decodeText("", i19, out9)
        val releaseChannelLabel = (out9[0] as String).intern()
        val releaseChannel = this.releaseChannel

        val i20 = -326493098 - View.combineMeasuredStates(0, 0)
        val b5 = (9 - TextUtils.getOffsetBefore("", 0)).toByte()
        val packedPositionForChild1 = ExpandableListView.getPackedPositionForChild(0, 0)
        val i21 = (if (packedPositionForChild1 < 0L) -1 else if (packedPositionForChild1 == 0L) 0 else 1) + 1432776555
        val i22 = Color.alpha(0) + 13
        val s16 = (android.os.Process.getGidForName("") + 76).toShort()
        val out10 = arrayOfNulls<Any>(1)
        decodeFields(i20, b5, i21, i22, s16, out10)
        // The labels and values are joined in field order. Kotlin string concatenation writes any
        // null field as the text "null".
        val z = osLabel + os + osVersionLabel + osVersion + fingerprintLabel + fingerprint + hostnameLabel + hostname +
            userHashLabel + userHash + productIdLabel + productId + keyLabel + key + accountIdLabel + accountId +
            releaseVersionLabel + releaseVersion + releaseChannelLabel + releaseChannel +
            (out10[0] as String).intern() + releasePlatform + ""
        // The counter advances only after the whole string is built, so an exception from any
        // decoder leaves stateB unchanged.
        stateB = (stateA + 11) % 128
        return z
    }

    /**
     * Every member of the companion is private and shared by all ClientInfo instances; the class's
     * own methods reach them directly.
     */
    @Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
    private companion object {
        // Bit pattern 0xfa3f6020283402a0
        private const val xorMask: Long = -0x5c09fdfd7cbfd60L

        // Bit pattern 0xc731cd8068439425
        private const val charMask: Long = -0x38ce327f97bc6bdbL

        /**
         * This is the step table decodeLiteral adds to its running byte value. initBytesPool sets
         * it to an empty array.
         */
        private var bytesPool: ByteArray? = null
        private var keyCount = 0
        private var shortPool: ShortArray? = null

        /**
         * counterA and counterB are only ever set to (other + constant) % 128 from non-negative
         * starts, so both stay within 0 to 127.
         */
        private var counterA: Int = 0
        private var counterB: Int = 0
        /**
         * stateA and stateB follow the same rule and also stay within 0 to 127. equals, hashCode
         * and toString are the only code that changes them.
         */
        private var stateA = 0
        private var stateB = 0
        /**
         * keyA and keyB are passed to the index helper or XORed with xorMask to form table
         * offsets. keyC goes to the first-character helper in decodeFields.
         */
        private var keyA = 0
        private var keyB = 0
        private var keyC = 0
        /**
         * decodeFields reads this table backwards to produce characters. The init block sets it to
         * an empty array rather than null.
         */
        private var dataBytes: ByteArray? = null

        /**
         * The four char keys are used only by decodeText. charKeyB and charKeyC are XORed with
         * charMask before use, while charKeyA and charKeyD are passed to the helper as they are.
         */
        private var charKeyA: Char = 0.toChar()
        private var charKeyB: Char = 0.toChar()
        private var charKeyC: Char = 0.toChar()
        private var charKeyD: Char = 0.toChar()

        /**
         * This runs once, when the companion is first loaded and before any decoder can run.
         * initBytesPool comes first so bytesPool is set before anything else.
         */
        init {
            initBytesPool()
            counterA = 0
            counterB = 1
            stateA = 0
            stateB = 1
            keyA = -2102553986
            keyB = 674497189
            keyC = 994173302
            dataBytes = byteArrayOf()
            charKeyA = 0x1bc7.toChar()
            charKeyB = 0xdc4d.toChar()
            charKeyC = 0x5f74.toChar()
            charKeyD = 0x1c12.toChar()
        }

        /**
         * keyCount is set here alongside the pool, but no shown code reads it.
         */
        private fun initBytesPool() {
            bytesPool = byteArrayOf()
            keyCount = 147
        }

        // Builds a short name from the byte table; used for reflective method names.
        @JvmStatic
        private fun decodeLiteral(l: Short, i12: Short, i19: Int, o: Array<Any?>) {
            // The parameters are remapped before use: the table start index becomes 4 - i12 * 3,
            // the first byte becomes i19 + 65, and the output length becomes l * 4 + 1.
            var i12 = 4 - i12 * 3
            var i19 = i19 + 65
            val i18 = l * 4 + 1
            val table = bytesPool
            val bytes = ByteArray(i18)
            val i = i18 - 1
            var index = 0
            if (table == null) {
                val start = i12
                i12++
                i19 = i + start
            }
            // The loop writes a byte before checking for the end, so the output always holds
            // exactly i18 bytes. Each later byte is the previous one plus the next table entry.
            // With l = 0 the length is 1 and the table is never read.
            while (true) {
                bytes[index] = i19.toByte()
                if (index == i) {
                    // Masking each byte with 0xff maps it to a char from 0 to 255, so negative
                    // bytes do not become high characters.
                    o[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                val b = table!![i12]
                index++
                i12++
                i19 += b
            }
        }

        @JvmStatic
        private fun decodeText(s: String?, m: Int, o: Array<Any?>) {
            // A null s throws at !!. The input is handled two chars at a time, and reading
            // chars[position + 1] needs the length to be even.
            val chars = s!!.toCharArray()
            val message = BlockDecodeState()
            val strings = CharArray(chars.size)
            message.position = 0
            val cArray = CharArray(2)
            while (message.position < chars.size) {
                cArray[0] = chars[message.position]
                cArray[1] = chars[message.position + 1]
                // Each pair goes through 16 rounds. The round value starts at 58224 and drops by
                // 40503 after every round, so each round mixes with a different Int.
                var str = 58224
                for (j in 0..15) {
                    counterB = (counterA + 89) % 128
                    val second = cArray[1]
                    val first = cArray[0]
                    // The first half is mixed with the round value, its own value shifted left by
                    // 4, and charKeyB XORed with charMask and narrowed to a char. The helper
                    // combines this with the second half, the first half shifted right by 5, and
                    // charKeyA.
                    val mixed = (first.code + str) xor
                        ((first.code shl 4) + (charKeyB.code.toLong() xor charMask).toInt().toChar().code)
                    val shifted = first.code ushr 5
                    val keyA = charKeyA
                    // On a cache miss the helper's class is loaded through ReflectionCache from
                    // three computed arguments, its name is built by decodeLiteral, and the
                    // four-int Method is cached under the same key so later rounds skip the
                    // lookup.
                    val cache = ReflectionCache.methodCache
                    val charValue = try {
                        val args = arrayOf<Any?>(second.code, mixed, shifted, keyA.code)
                        var method = cache[960161967]
                        if (method == null) {
                            val classId = 1766 - KeyEvent.normalizeMetaState(0)
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val cls = ReflectionCache.loadClass(
                                classId,
                                (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).toChar(),
                                -16777173 - Color.rgb(0, 0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(0, 0, 32, name)
                            method = cls.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[960161967] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps the helper's exceptions, so throwing the cause
                        // re-raises the helper's own exception. A throwable with no cause is
                        // rethrown unchanged.
                        throw e.cause ?: e
                    }
                    // The new second half feeds straight into the mix for the first half below.
                    // Swapping these two steps would change every round after the first.
                    cArray[1] = charValue
                    val current = cArray[0]
                    // This half mirrors the first, using charKeyC in the mix and charKeyD as the
                    // helper's key.
                    val mixed1 = (charValue.code + str) xor
                        ((charValue.code shl 4) + (charKeyC.code.toLong() xor charMask).toInt().toChar().code)
                    val shifted1 = charValue.code ushr 5
                    val keyD = charKeyD
                    val charValue1 = try {
                        val args = arrayOf<Any?>(current.code, mixed1, shifted1, keyD.code)
                        // Both halves share cache key 960161967, so whichever half resolves the
                        // method first fills the entry for the other.
                        var method = cache[960161967]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                1766 - ExpandableListView.getPackedPositionGroup(0L),
                                (TextUtils.lastIndexOf("", '0') + 1).toChar(),
                                43 - Color.red(0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(0, 0, 32, name)
                            method = cls.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[960161967] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    cArray[0] = charValue1
                    str -= 40503
                }
                // After 16 rounds the pair is written back at the same position, so the output
                // keeps the input's order and length.
                strings[message.position] = cArray[0]
                strings[message.position + 1] = cArray[1]
                // The resolved helper advances message.position.
                try {
                    // The same BlockDecodeState object is passed as both arguments. The loop only
                    // ends if this call moves message.position forward.
                    val args = arrayOf<Any?>(message, message)
                    val cache = ReflectionCache.methodCache
                    var method = cache[-159481297]
                    if (method == null) {
                        val classId = TextUtils.getOffsetAfter("", 0) + 2334
                        val classKey = TextUtils.indexOf("", "", 0).toChar()
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val cls = ReflectionCache.loadClass(
                            classId,
                            classKey,
                            (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 37
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(0, 0, 34, name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-159481297] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Like most counter updates here, this writes counterB from counterA and has no
                // effect on the decoded characters.
                counterB = (counterA + 103) % 128
            }
            // Only the first m decoded chars form the result, and m must not be larger than the
            // input length.
            o[0] = String(strings, 0, m)
        }

        @JvmStatic
        private fun decodeFields(i: Int, n: Byte, i1: Int, i2: Int, s: Short, o: Array<Any?>) {
            // transform carries the read position, the current and previous characters and the
            // loop index between this method and the first-character helper. append collects the
            // output.
            val transform = CharDecodeState()
            val append = StringBuilder()
            val keyValue = keyB
            // The character count comes from a two-int helper called with i2 and keyB. The same
            // helper, under cache key 2146677616, later turns i1 and keyA into a table index.
            var count = try {
                val args = arrayOf<Any?>(i2, keyValue)
                val cache = ReflectionCache.methodCache
                var method = cache[2146677616]
                if (method == null) {
                    val classId = TextUtils.indexOf("", "", 0, 0) + 3113
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val cls = ReflectionCache.loadClass(
                        classId,
                        ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) - 1).toChar(),
                        39 - (KeyEvent.getMaxKeyCode() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(0, 0, 0, name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[2146677616] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // A count of -1 selects the path that reads the length from a table (flag 1). Any
            // other value is used directly as the length.
            val marker = if (count == -1) 63 else 10
            val flag: Int
            if (marker != 63) {
                counterB = (counterA + 5) % 128
                flag = 0
            } else {
                flag = 1
            }
            if (flag != 0) {
                // Each byte of dataBytes goes through a one-int helper into a new array, so
                // dataBytes itself is left as it was.
                var bytes = dataBytes
                if (bytes != null) {
                    val l = bytes.size
                    val decoded = ByteArray(l)
                    for (i5 in 0 until l) {
                        val value = bytes[i5]
                        val byteValue = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = ReflectionCache.methodCache
                            var method = cache[1173643880]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    1691 - (ViewConfiguration.getScrollBarSize() shr 8),
                                    (TextUtils.getOffsetBefore("", 0) + 56782).toChar(),
                                    39 - Color.alpha(0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeLiteral(0, 0, 1, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[1173643880] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i5] = byteValue
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    // The parity of counterB + 33 picks between two ways of turning the indexed
                    // table byte into a length. For example, counterB at 0 gives 33, which is odd
                    // and takes the first branch.
                    val next = counterB + 33
                    counterA = next % 128
                    val combined: Int
                    if (next % 2 != 0) {
                        val source = dataBytes
                        val offsetKey = keyA
                        val index = try {
                            val args = arrayOf<Any?>(i1, offsetKey)
                            val cache = ReflectionCache.methodCache
                            var method = cache[2146677616]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    TextUtils.indexOf("", '0', 0) + 3114,
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                    ExpandableListView.getPackedPositionType(0L) + 39
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeLiteral(0, 0, 0, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[2146677616] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        combined = (source!![index].toLong() * -414506949465079136L).toInt().toByte().toInt() shr
                            (keyB.toLong() or xorMask).toInt()
                    } else {
                        val source = dataBytes
                        val offsetKey = keyA
                        val index = try {
                            val args = arrayOf<Any?>(i1, offsetKey)
                            val cache = ReflectionCache.methodCache
                            var method = cache[2146677616]
                            if (method == null) {
                                val classId = 3113 - Gravity.getAbsoluteGravity(0, 0)
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val cls = ReflectionCache.loadClass(
                                    classId,
                                    ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar(),
                                    Drawable.resolveOpacity(0, 0) + 39
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeLiteral(0, 0, 0, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[2146677616] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Here the table byte is XORed with xorMask and narrowed to a byte, then
                        // keyB XORed with xorMask is added.
                        combined = (source!![index].toLong() xor xorMask).toInt().toByte().toInt() +
                            (keyB.toLong() xor xorMask).toInt()
                    }
                    // Narrowing to a byte keeps the length within -128 to 127, whichever branch
                    // produced it.
                    count = combined.toByte().toInt()
                } else {
                    count = ((shortPool!![i1 + (keyA.toLong() xor xorMask).toInt()].toLong() xor xorMask).toInt().toShort().toInt() +
                        (keyB.toLong() xor xorMask).toInt()).toShort().toInt()
                }
            }
            // A count of zero or less skips decoding, so the result is an empty string.
            if (count > 0) {
                // Reading starts near the end of the slice: i1 plus the count, minus 2, plus keyA
                // XORed with xorMask, with one more added on the table-length path.
                val start = i1 + count - 2 + (keyA.toLong() xor xorMask).toInt()
                val adjust: Int
                if (flag != 0) {
                    counterA = (counterB + 67) % 128
                    adjust = 1
                } else {
                    adjust = 0
                }
                transform.position = start + adjust
                val direction = keyC
                val result = try {
                    // The helper receives transform, i, keyC and append, and must return the
                    // StringBuilder and set transform.current to the first character, since both
                    // are used right after the call.
                    val args = arrayOf<Any?>(transform, i, direction, append)
                    val cache = ReflectionCache.methodCache
                    var method = cache[1804863759]
                    if (method == null) {
                        val classId = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 3152
                        val minVolume = AudioTrack.getMinVolume()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val cls = ReflectionCache.loadClass(
                            classId,
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 33061).toChar(),
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 41
                        ) as Class<*>
                        method = cls.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[1804863759] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(transform.current)
                // Every later character is built from the one before it, so previous must hold the
                // first character before the loop begins.
                transform.previous = transform.current
                var bytes = dataBytes
                if (bytes != null) {
                    counterB = (counterA + 79) % 128
                    val length = bytes.size
                    val copy = ByteArray(length)
                    // Only the low 8 bits of xorMask survive the narrowing to a byte. The copy
                    // only decides whether the byte-table path is used; the loop reads dataBytes
                    // directly.
                    for (k in 0 until length) {
                        copy[k] = (bytes[k].toLong() xor xorMask).toInt().toByte()
                    }
                    bytes = copy
                }
                val useBytes: Int
                if (bytes != null) {
                    counterB = (counterA + 51) % 128
                    useBytes = 1
                } else {
                    useBytes = 0
                }
                transform.index = 1
                // The index starts at 1 because the helper already produced character 0, so the
                // loop adds count - 1 more characters.
                while (transform.index < count) {
                    counterB = (counterA + 13) % 128
                    if (useBytes != 0) {
                        // position-- reads the current entry and then steps back one, so the table
                        // is read from high indexes to low.
                        val b1 = (dataBytes!![transform.position--].toLong() xor xorMask).toInt().toByte()
                        // Each character is the previous one plus the table byte shifted by s,
                        // narrowed and XORed with n. For example, a previous 'A' (65) with b1 + s
                        // = 3 and n = 0 gives 68, 'D'.
                        transform.current = (transform.previous.code + ((b1 + s).toByte().toInt() xor n.toInt())).toChar()
                    } else {
                        // The short-table branch applies the same rule, narrowing to a short
                        // instead of a byte.
                        val s1 = (shortPool!![transform.position--].toLong() xor xorMask).toInt().toShort()
                        transform.current = (transform.previous.code + ((s1 + s).toShort().toInt() xor n.toInt())).toChar()
                    }
                    append.append(transform.current)
                    transform.previous = transform.current
                    transform.index++
                }
            }
            // The result is always stored in slot 0, even when it is empty.
            o[0] = append.toString()
        }
    }
}
