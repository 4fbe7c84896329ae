/*
 * Holds an authentication session read from JSON, where Gson's SerializedName (imported as
 * DataKey) binds each field to a snake_case key such as expire_date or session_id, along with a
 * nested User that carries its own profile fields. Equality and hashing cover every mapped field,
 * and the session delegates its user comparison to User.equals and User.hashCode. Each toString
 * builds its text by placing the field values between labels that private decoders in the
 * companion objects produce at call time. Those decoders look up helper methods reflectively and
 * keep them in MethodResolver.methodCache. Many members also step counters held in the companion
 * objects, so those counters are process-wide state shared by every instance.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import com.google.gson.annotations.SerializedName as DataKey

class AuthSession {

    /**
     * Nullable Double, so a missing expiry stays null, and toString prints it as the text null.
     */
    @DataKey("expire_date") internal var expireDate: Double? = null
    @DataKey("access_token") internal var accessToken: String? = null
    /**
     * Nested profile; the session's equals compares it with User.equals and its hashCode folds in
     * User.hashCode.
     */
    @JvmField @DataKey("user") var user: User? = null
    /**
     * Non-null Int, so equals compares it directly and hashCode multiplies it in without a null
     * check.
     */
    @JvmField @DataKey("session_id") var sessionId: Int = 0
    @DataKey("expire_token") internal var expireToken: String? = null
    @JvmField @DataKey("user_id") var userId: String? = null

    companion object {
        /**
         * Source of the per-block subkeys used by decode: every entry passes through a reflected
         * int-to-int method, and decode then reads slots 0 to 17 of the mapped schedule.
         */
        private var encodedInts: IntArray = intArrayOf()
        // Counters that drive opaque branch predicates
        private var decodeIndex: Int = 0
        private var decodeStep: Int = 1
        /**
         * cursorA and cursorB are stepped from each other as (x + constant) % 128 in the session's
         * getters, equals, hashCode and toString, so both stay in 0..127.
         */
        private var cursorA: Int = 0
        private var cursorB: Int = 1

        // Decrypts packed ints with a 16-round Feistel cipher; key schedule and round step are resolved reflectively
        private fun decode(input: IntArray, length: Int, out: Array<Any?>) {
            // block carries the two 32-bit halves and the current input index, and it is handed,
            // untyped, to the reflected round and per-block helpers.
            val block = FeistelBlock()
            val quad = CharArray(4)
            // Each input int packs two chars, one in its high 16 bits and one in its low 16 bits,
            // so the output needs twice as many chars as there are input ints; it is then cut to
            // length.
            val output = CharArray(input.size * 2)
            var keys = encodedInts
            val sized = IntArray(keys.size)
            for (k in keys.indices) {
                val key = keys[k]
                sized[k] = try {
                    val cache = MethodResolver.methodCache
                    // The resolved Method is stored under -1489075421, so the class load and
                    // getMethod run only while that entry is empty; the second pass below reads
                    // the same entry.
                    var method = cache[-1489075421]
                    if (method == null) {
                        val first = (KeyEvent.getMaxKeyCode() shr 16) + 267
                        val second = (4923 - KeyEvent.getDeadChar(0, 0)).toChar()
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        method = (MethodResolver.loadClass(first, second,
                                (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 36) as Class<*>)
                                .getMethod("", Int::class.javaPrimitiveType)
                        cache[-1489075421] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the callee throws in InvocationTargetException,
                    // so rethrowing the cause surfaces the callee's own exception; a failed lookup
                    // has no cause and is rethrown as is.
                    throw e.cause ?: e
                }
            }
            keys = sized
            val schedule = IntArray(keys.size)
            var source = encodedInts
            val mapped = IntArray(source.size)
            for (k in source.indices) {
                // decodeStep is only read in this object, so with its initial value 1 this writes
                // 78 to decodeIndex on every iteration.
                val step = decodeStep + 77
                decodeIndex = step % 128
                val key = source[k]
                mapped[k] = try {
                    val cache = MethodResolver.methodCache
                    var method = cache[-1489075421]
                    if (method == null) {
                        method = (MethodResolver.loadClass(266 - TextUtils.indexOf("", '0', 0, 0),
                                (KeyEvent.keyCodeFromString("") + 4923).toChar(),
                                37 - View.combineMeasuredStates(0, 0)) as Class<*>)
                                .getMethod("", Int::class.javaPrimitiveType)
                        cache[-1489075421] = method
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            source = mapped
            // Both arrays hold encodedInts.size entries, so the whole mapped key list becomes the
            // schedule.
            System.arraycopy(source, 0, schedule, 0, keys.size)
            // Nothing in this loop body writes block.index besides this reset, so the loop depends
            // on the reflected call at the end of each block to move it forward.
            block.index = 0
            while (block.index < input.size) {
                var position = block.index
                val packed = input[position]
                // Two consecutive ints give four chars: the high and low halves of input[i], then
                // of input[i+1]. For example, the value 0x00410042 yields the chars with codes
                // 0x41 and 0x42.
                val c1 = (packed shr 16).toChar()
                quad[0] = c1
                val c2 = packed.toChar()
                quad[1] = c2
                val c3 = (input[position + 1] shr 16).toChar()
                quad[2] = c3
                position++
                val c4 = input[position].toChar()
                quad[3] = c4
                // Repacking the chars rebuilds the two 32-bit halves exactly, so left equals
                // input[i] and right equals input[i+1].
                block.left = (c1.code shl 16) + c2.code
                block.right = (c3.code shl 16) + c4.code
                // Runs once before the rounds and again after each block's output is formed,
                // always on the same schedule array.
                FeistelBlock.permuteKeys(schedule)
                var round = 0
                while (round < 16) {
                    val step = decodeStep + 33
                    decodeIndex = step % 128
                    // Each round XORs the left half with that round's subkey and passes it through
                    // roundFunction; the reflected helper then combines that value with block to
                    // produce the new right half.
                    block.left = block.left xor schedule[round]
                    val mixed = FeistelBlock.roundFunction(block.left)
                    val next = try {
                        val cache = MethodResolver.methodCache
                        var method = cache[-1456527497]
                        if (method == null) {
                            // The branch depends on the parity of step. With decodeStep fixed at
                            // 1, step is 34 and even, so the second lookup is the one used.
                            val type = if (step % 2 != 0) {
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                MethodResolver.loadClass(231 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                        TextUtils.getOffsetBefore("", 0) + 37) as Class<*>
                            } else {
                                MethodResolver.loadClass(230 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                        Color.blue(0).toChar(),
                                        TextUtils.indexOf("", "", 0) + 37) as Class<*>
                            }
                            method = type.getMethod("", Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java)
                            cache[-1456527497] = method
                        }
                        (method as Method).invoke(null, block, mixed, block, block) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The halves swap: the old right becomes the new left, and the helper's result
                    // becomes the new right.
                    block.left = block.right
                    block.right = next
                    // With step at 34 the round counter advances by 1, giving 16 rounds over
                    // schedule[0..15]; an odd step would jump by 31 and stop after one round.
                    round += if (step % 2 != 0) 31 else 1
                }
                val left = block.left
                val right = block.right
                // After the rounds the halves are swapped back and each is XORed with a final key:
                // new right = left ^ schedule[16] and new left = right ^ schedule[17].
                val newRight = left xor schedule[16]
                block.right = newRight
                val newLeft = right xor schedule[17]
                block.left = newLeft
                // The unsigned shift splits each 32-bit half into a high and a low 16-bit char,
                // the reverse of the packing above.
                quad[0] = (newLeft ushr 16).toChar()
                quad[1] = newLeft.toChar()
                quad[2] = (newRight ushr 16).toChar()
                quad[3] = newRight.toChar()
                FeistelBlock.permuteKeys(schedule)
                val slot = block.index
                // The four chars go to output[index*2 .. index*2+3], matching two input ints per
                // block; for block.index 2 this fills output[4..7] from input[2] and input[3].
                output[slot * 2] = quad[0]
                output[slot * 2 + 1] = quad[1]
                output[slot * 2 + 2] = quad[2]
                output[slot * 2 + 3] = quad[3]
                try {
                    val cache = MethodResolver.methodCache
                    var method = cache[-1712713066]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        method = (MethodResolver.loadClass(304 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 34) as Class<*>)
                                .getMethod("", Any::class.java, Any::class.java)
                        cache[-1712713066] = method
                    }
                    (method as Method).invoke(null, block, block)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, which drops any chars beyond the requested
            // length; length must not exceed input.size * 2.
            out[0] = String(output, 0, length)
        }
    }

    /**
     * Profile of the session's user. Every field is private, and no accessors are declared here,
     * so outside code reaches them only through equals, hashCode and toString.
     */
    class User {
        companion object {
            /**
             * Delta table for decodeString: after the start value, each further byte is the
             * previous byte plus the next entry read from here.
             */
            private var encodedBytes: ByteArray = byteArrayOf()
            private var decodeKey: Int = 66
            // Counters that drive opaque branch predicates
            private var decodeIndex: Int = 0
            private var decodeStep: Int = 1
            /**
             * cursorC and cursorD are stepped from each other in equals, hashCode and toString,
             * and % 128 keeps both in 0..127.
             */
            private var cursorC: Int = 0
            private var cursorD: Int = 1
            /**
             * Passed as the second int argument to the reflected char transform in decodeStrings.
             */
            private var seed: Int = 281096157
        }

        @DataKey("user_id") private var userId: String? = null
        @DataKey("user_type") private var userType: String? = null
        @DataKey("first_name") private var firstName: String? = null
        @DataKey("last_name") private var lastName: String? = null
        @DataKey("middle_name") private var middleName: String? = null
        @DataKey("email") private var email: String? = null
        @DataKey("company_id") private var companyId: String? = null
        @DataKey("is_admin") private var isAdmin: Boolean? = null
        @DataKey("is_service") private var isService: Boolean? = null

        private fun decodeString(indexSeed: Short, lengthSeed: Byte, valueSeed: Short, out: Array<Any?>) {
            // The three seeds fix the read offset, the output length and the first byte. For
            // example, lengthSeed -1 gives size 5: the start value plus four running-sum deltas
            // taken from bytes[index..index+3].
            var index = 4 - indexSeed * 2
            // lengthSeed must be 0 or less. A seed of 1 makes size -3, and ByteArray then throws.
            val size = 1 - lengthSeed * 4
            var value = 122 - valueSeed * 55
            val bytes = encodedBytes
            val array = ByteArray(size)
            val last = size - 1
            var position = 0
            while (true) {
                // value is an Int, but only its low 8 bits are stored, so running sums wrap modulo
                // 256.
                array[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(size) { (array[it].toInt() and 0xFF).toChar() })
                    return
                }
                val delta = bytes[index]
                index++
                position++
                value += delta
            }
        }

        // Restores a string by offsetting and transforming each char, then rotating and optionally reversing the result
        private fun decodeStrings(reverse: Boolean, shift: Int, encoded: String?, offset: Int, length: Int, out: Array<Any?>) {
            var step = decodeStep
            val entry = step + 5
            decodeIndex = entry % 128
            // chars stays null only when encoded is null; the loop then fails at the !! on its
            // first pass unless length is 0.
            val chars: CharArray?
            if (encoded != null) {
                step += 3
                decodeIndex = step % 128
                chars = encoded.toCharArray()
            } else {
                chars = null
            }
            // cursor carries the current index and char, and is passed twice to the reflected
            // helper at the bottom of the loop.
            val cursor = CharCursor()
            var result = CharArray(length)
            cursor.index = 0
            val start = decodeStep + 75
            decodeIndex = start % 128
            while (true) {
                val index = cursor.index
                // The loop ends only when cursor.index reaches length. The body never increments
                // it directly, so the reflected call after the transform has to move it.
                if (index >= length) {
                    break
                }
                val next = decodeStep + 19
                decodeIndex = next % 128
                val current = chars!![index]
                cursor.current = current
                // The offset is added to the char code and the sum is truncated back to 16 bits;
                // for example, offset 102 on code 0 gives code 102, which then goes to the
                // transform.
                val shifted = (offset + current.code).toChar()
                result[index] = shifted
                val cache = MethodResolver.methodCache
                val transformed = try {
                    var method = cache[-682669314]
                    if (method == null) {
                        val type = MethodResolver.loadClass(Color.argb(0, 0, 0, 0) + 2805,
                                (47999 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                                25 - Color.blue(0)) as Class<*>
                        val zeroByte: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        // The method name to look up comes from decodeString with all seeds zero,
                        // which produces a one-char string.
                        decodeString(zeroByte.toShort(), zeroByte, zeroByte.toShort(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[-682669314] = method
                    }
                    (method as Method).invoke(null, shifted.code, seed) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[index] = transformed
                try {
                    var method = cache[2117455044]
                    if (method == null) {
                        val size = 2424 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = MethodResolver.loadClass(size,
                                ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar(),
                                34 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)) as Class<*>
                        val zeroByte: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeString(zeroByte.toShort(), zeroByte, (zeroByte + 1).toByte().toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[2117455044] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            if (shift > 0) {
                val next = decodeStep + 87
                decodeIndex = next % 128
                // Rotates left by shift: chars from index shift onward move to the front, and the
                // first shift chars move to the end. With length 5 and shift 2, abcde becomes
                // cdeab; shift must not exceed length.
                cursor.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
                System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
            }
            // Reversal runs after rotation, so the order of the two steps matters: cdeab reversed
            // is baedc.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val position = cursor.index
                    reversed[position] = result[length - position - 1]
                    try {
                        val cache = MethodResolver.methodCache
                        // This uses the same cache key, 2117455044, as the forward loop, so
                        // whichever path runs first fills the entry for both.
                        var method = cache[2117455044]
                        if (method == null) {
                            val type = MethodResolver.loadClass(2424 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                                    TextUtils.getOffsetBefore("", 0) + 34) as Class<*>
                            val zeroByte: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeString(zeroByte.toShort(), zeroByte, (zeroByte + 1).toByte().toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[2117455044] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = reversed
            }
            out[0] = String(result)
        }

        override
        /**
         * Compares the nine fields in declaration order and returns false at the first mismatch;
         * the counter updates on some branches do not change the result.
         */
        fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is User) {
                return false
            }
            // String and Boolean fields are compared with structural equality, so two nulls count
            // as equal.
            if (this.userId == other.userId) {
                if (this.userType != other.userType) {
                    val step = cursorD + 37
                    cursorC = step % 128
                    return false
                }
                if (this.firstName != other.firstName) {
                    val step = cursorD + 1
                    cursorC = step % 128
                    return false
                }
                if (this.lastName != other.lastName) {
                    val step = cursorD + 65
                    cursorC = step % 128
                    return false
                }
                if (this.middleName != other.middleName) {
                    return false
                }
                if (this.email == other.email) {
                    if (this.companyId != other.companyId) {
                        return false
                    }
                    if (this.isAdmin != other.isAdmin) {
                        return false
                    }
                    if (this.isService != other.isService) {
                        val step = cursorD + 125
                        val mixed = step % 128
                        cursorC = mixed
                        val next = mixed + 65
                        cursorD = next % 128
                        return false
                    }
                    return true
                }
                val step = cursorD + 59
                cursorC = step % 128
                return false
            }
            val step = cursorC + 55
            cursorD = step % 128
            return false
        }

        override
        fun hashCode(): Int {
            // Folds the fields with the same 31-multiplier recurrence, in the same order equals
            // checks them, so equal Users get equal hashes whenever isService is set.
            val step = cursorC + 55
            cursorD = step % 128
            // userId is force-unwrapped, so hashing a User without a user_id throws
            // NullPointerException.
            var result = this.userId!!.hashCode() * 31
            val type = this.userType
            val userTypeHash: Int
            if (type == null) {
                val next = cursorD + 59
                cursorC = next % 128
                userTypeHash = 0
            } else {
                userTypeHash = type.hashCode()
            }
            // Each step computes result = (result + fieldHash) * 31, and the last field is added
            // without a trailing multiply; a null field contributes 0 except isService, as noted
            // below.
            result = (result + userTypeHash) * 31
            result = (result + (this.firstName?.hashCode() ?: 0)) * 31
            result = (result + (this.lastName?.hashCode() ?: 0)) * 31
            result = (result + (this.middleName?.hashCode() ?: 0)) * 31
            result = (result + (this.email?.hashCode() ?: 0)) * 31
            result = (result + (this.companyId?.hashCode() ?: 0)) * 31
            result = (result + (this.isAdmin?.hashCode() ?: 0)) * 31
            val service = this.isService
            val isServiceHash: Int
            if (service == null) {
                val next = cursorD + 89
                cursorC = next % 128
                // a missing flag hashes as 1 on an odd step, else 0
                isServiceHash = if (next % 2 != 0) 1 else 0
            } else {
                isServiceHash = service.hashCode()
                val next = cursorC + 51
                cursorD = next % 128
            }
            return result + isServiceHash
        }

        override
        /**
         * Builds the text from nine labels produced by decodeStrings, each given a rotation, an
         * offset and a length computed from platform calls, and places them between the nine
         * fields.
         */
        fun toString(): String {
            val out1 = arrayOfNulls<Any>(1)
            decodeStrings(false, 3 - TextUtils.getTrimmedLength(""), "", View.resolveSizeAndState(0, 0, 0) + 102,
                    12 - Color.alpha(0), out1)
            // Interning makes every call share one String instance per label.
            val piece1 = (out1[0] as String).intern()
            val uptime = SystemClock.uptimeMillis()
            val out2 = arrayOfNulls<Any>(1)
            decodeStrings(true, Drawable.resolveOpacity(0, 0) + 9, "", 98 - TextUtils.indexOf("", '0'),
                    (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 10, out2)
            val piece2 = (out2[0] as String).intern()
            val out3 = arrayOfNulls<Any>(1)
            decodeStrings(true, 5 - Color.red(0), "", TextUtils.getCapsMode("", 0, 0) + 97,
                    11 - android.os.Process.getGidForName(""), out3)
            val piece3 = (out3[0] as String).intern()
            val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            val out4 = arrayOfNulls<Any>(1)
            decodeStrings(true, (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1) + 10, "",
                    TextUtils.getTrimmedLength("") + 95, 11 - (ViewConfiguration.getLongPressTimeout() shr 16), out4)
            val piece4 = (out4[0] as String).intern()
            val friction = ViewConfiguration.getScrollFriction()
            val out5 = arrayOfNulls<Any>(1)
            decodeStrings(false, View.resolveSizeAndState(0, 0, 0) + 1, "",
                    (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 95,
                    12 - TextUtils.lastIndexOf("", '0', 0, 0), out5)
            val piece5 = (out5[0] as String).intern()
            val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
            val out6 = arrayOfNulls<Any>(1)
            decodeStrings(true, (if (keyTimeout < 0L) -1 else if (keyTimeout == 0L) 0 else 1) + 1, "",
                    90 - (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1),
                    View.MeasureSpec.getSize(0) + 8, out6)
            val piece6 = (out6[0] as String).intern()
            val out7 = arrayOfNulls<Any>(1)
            decodeStrings(true, 11 - MotionEvent.axisFromString(""), "", Gravity.getAbsoluteGravity(0, 0) + 97,
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 12, out7)
            val piece7 = (out7[0] as String).intern()
            val maxVolume = AudioTrack.getMaxVolume()
            val out8 = arrayOfNulls<Any>(1)
            decodeStrings(false, 3 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1), "",
                    91 - TextUtils.lastIndexOf("", '0', 0, 0), TextUtils.getOffsetAfter("", 0) + 10, out8)
            val piece8 = (out8[0] as String).intern()
            // Boolean?.toString gives true, false or null, matching how the other fields print
            // through templates.
            val adminText = isAdmin.toString()
            val keyTimeoutAgain = ViewConfiguration.getGlobalActionKeyTimeout()
            val out9 = arrayOfNulls<Any>(1)
            decodeStrings(true, 6 - Color.alpha(0), "", 96 - TextUtils.lastIndexOf("", '0', 0, 0),
                    (if (keyTimeoutAgain < 0L) -1 else if (keyTimeoutAgain == 0L) 0 else 1) + 11, out9)
            // The fields sit between the labels in declaration order, and null fields render as
            // null through string templates.
            val text = "$piece1$userId$piece2$userType$piece3$firstName$piece4$lastName$piece5$middleName" +
                    "$piece6$email$piece7$companyId$piece8$adminText${(out9[0] as String).intern()}$isService"
            val step = cursorD + 101
            cursorC = step % 128
            if (step % 2 == 0) {
                return text
            }
            throw NullPointerException()
        }
    }

    /**
     * Every getter steps the shared cursorA/cursorB pair before touching its field.
     */
    fun getExpireDate(): Double? {
        val step = cursorB + 19
        cursorA = step % 128
        if (step % 2 == 0) {
            return expireDate
        }
        throw NullPointerException()
    }

    fun getAccessToken(): String? {
        val step = cursorB + 51
        cursorA = step % 128
        val token = accessToken
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return token
    }

    fun getExpireToken(): String? {
        var base = cursorA
        val step = base + 69
        cursorB = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val token = expireToken
        base += 67
        cursorB = base % 128
        if (base % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return token
    }

    override
    /**
     * Checks sessionId, userId, accessToken, expireToken, expireDate and then user through
     * User.equals, returning false at the first difference; the identity case skips all checks and
     * goes to the end.
     */
    fun equals(other: Any?): Boolean {
        val step = cursorB + 47
        var mixed = step % 128
        cursorA = mixed
        if (this !== other) {
            if (other !is AuthSession) {
                return false
            }
            if (this.sessionId != other.sessionId) {
                return false
            }
            if (this.userId == other.userId) {
                if (this.accessToken == other.accessToken) {
                    if (this.expireToken != other.expireToken) {
                        return false
                    }
                    // Widening to Any? makes this an equals call on boxed Doubles, so two nulls
                    // match, NaN equals NaN, and 0.0 differs from -0.0.
                    val otherExpireDate: Any? = other.expireDate
                    if (this.expireDate != otherExpireDate) {
                        return false
                    }
                    if (this.user == other.user) {
                        return true
                    }
                }
                return false
            }
            val next = cursorA + 59
            cursorB = next % 128
            return false
        }
        mixed += 87
        cursorB = mixed % 128
        return mixed % 2 != 0
    }

    override
    fun hashCode(): Int {
        val sessionIdHash = this.sessionId * 31
        // accessToken is force-unwrapped, so hashing a session without an access_token throws
        // NullPointerException; userId falls back to 0 when null.
        val userIdHash = ((sessionIdHash + (this.userId?.hashCode() ?: 0)) * 31 + this.accessToken!!.hashCode()) * 31
        val token = this.expireToken
        val expireTokenHash: Int
        if (token == null) {
            val step = cursorA + 97
            val mixed = step % 128
            cursorB = mixed
            // a missing token hashes as 0 on an odd step, else 1
            expireTokenHash = if (step % 2 != 0) 0 else 1
            val next = mixed + 27
            cursorA = next % 128
        } else {
            expireTokenHash = token.hashCode()
        }
        // This uses the same fold, (acc + fieldHash) * 31, applied in the order equals compares
        // the fields.
        val accessTokenHash = (userIdHash + expireTokenHash) * 31
        val date = this.expireDate
        val expireDateHash: Int
        if (date == null) {
            val step = cursorA + 45
            cursorB = step % 128
            expireDateHash = 0
        } else {
            // Double.hashCode mixes both 32-bit halves of the value's bit pattern.
            expireDateHash = date.hashCode()
        }
        val userHash = (accessTokenHash + expireDateHash) * 31
        // User.hashCode itself force-unwraps userId, so a non-null user without a user_id throws
        // here too.
        return userHash + (this.user?.hashCode() ?: 0)
    }

    override
    /**
     * Places six labels produced by decode between sessionId, userId, accessToken, expireToken,
     * expireDate and user; each label's length comes from arithmetic on platform calls.
     */
    fun toString(): String {
        val out1 = arrayOfNulls<Any>(1)
        decode(intArrayOf(), 23 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), out1)
        val piece1 = (out1[0] as String).intern()
        val session = this.sessionId
        val out2 = arrayOfNulls<Any>(1)
        decode(intArrayOf(), 9 - (KeyEvent.getMaxKeyCode() shr 16), out2)
        val piece2 = (out2[0] as String).intern()
        val id = this.userId
        val out3 = arrayOfNulls<Any>(1)
        decode(intArrayOf(), 14 - View.MeasureSpec.makeMeasureSpec(0, 0), out3)
        val piece3 = (out3[0] as String).intern()
        val token = this.accessToken
        val pointLength = PointF.length(0.0f, 0.0f)
        val out4 = arrayOfNulls<Any>(1)
        decode(intArrayOf(), (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 14, out4)
        val piece4 = (out4[0] as String).intern()
        val refreshToken = this.expireToken
        val out5 = arrayOfNulls<Any>(1)
        decode(intArrayOf(), 12 - TextUtils.indexOf("", '0', 0, 0), out5)
        val piece5 = (out5[0] as String).intern()
        // Calling toString on a Double? yields the text null when the date is missing, instead of
        // throwing.
        val dateText = expireDate.toString()
        val out6 = arrayOfNulls<Any>(1)
        decode(intArrayOf(), 7 - KeyEvent.normalizeMetaState(0), out6)
        val text = "$piece1$session$piece2$id$piece3$token$piece4$refreshToken$piece5$dateText" +
                "${(out6[0] as String).intern()}$user"
        val step = cursorB + 107
        cursorA = step % 128
        return text
    }
}
