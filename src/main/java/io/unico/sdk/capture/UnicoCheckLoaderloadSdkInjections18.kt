/*
 * Holds a Gson-mapped record made of a date-time, an endpoint, extra text, a success flag and a
 * nested body. The body's nested types carry a token, a validation time, feature flags and a list
 * of action entries. Each type compares and hashes all of its own fields. Each builds its text
 * form by joining field values with labels that its companion's decode routine produces at call
 * time. The decode routines resolve helper methods through ReflectionBridge.loadClass and
 * getMethod and keep each Method in ReflectionBridge.methodCache under a fixed int key. Each
 * companion also holds step counters in 0..127 that its members advance, shared by all instances
 * of that type.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class UnicoCheckLoaderloadSdkInjections18(
    @field:SerializedName(value = "dateTime") private val dateTime: String? = null,
    @field:SerializedName(value = "body") private val body: Body? = null,
    @field:SerializedName(value = "endPointValidate") private val endPointValidate: String? = null,
    @field:SerializedName(value = "extraBody") private val extraBody: String? = null,
    @field:SerializedName(value = "success") private val success: Boolean? = null,
) {

    override fun equals(other: Any?): Boolean {
        // Counter updates like this one only advance the companion's shared step state. The
        // comparison result does not depend on them.
        val step = accessState + 97
        accessStep = step % 128
        if (this === other) return true
        if (other !is UnicoCheckLoaderloadSdkInjections18) return false

        // Fields are checked in the order dateTime, endPointValidate, success, body, extraBody,
        // all by == (null-safe equals), so two nulls match. A dateTime mismatch skips straight to
        // the final false. body is compared through Body.equals.
        if (dateTime == other.dateTime) {
            if (endPointValidate != other.endPointValidate) return false
            if (success != other.success) {
                val next = accessState + 69
                accessStep = next % 128
                return false
            }
            if (body != other.body) return false
            if (extraBody == other.extraBody) return true
        }
        return false
    }

    /**
     * Combines the same five fields that equals compares, so equal objects hash equally. It
     * computes ((((h(dateTime)·31 + h(endPointValidate))·31 + h(success))·31 + h(body))·31 +
     * h(extraBody)), where a null field counts as 0. Example: with only extraBody = "a" set, every
     * earlier term is 0, so the result is "a".hashCode() = 97.
     */
    override fun hashCode(): Int {
        val dateTimeHash: Int
        if (dateTime == null) {
            dateTimeHash = 0
        } else {
            dateTimeHash = dateTime.hashCode()
            val step = accessState + 83
            accessStep = step % 128
        }
        // The running total is multiplied by 31 before each next field is added, so the position
        // of a field changes its weight. Swapping two field values therefore usually changes the
        // hash.
        var result = dateTimeHash * 31
        result = (result + (endPointValidate?.hashCode() ?: 0)) * 31
        val successHash: Int
        if (success == null) {
            val step = accessStep + 41
            accessState = step % 128
            successHash = 0
        } else {
            successHash = success.hashCode()
            val step = accessStep + 73
            accessState = step % 128
        }
        result = (result + successHash) * 31
        // body contributes Body.hashCode, which in turn folds in the Features and VersionData
        // hashes, so a change anywhere in the nested tree changes this value.
        result = (result + (body?.hashCode() ?: 0)) * 31
        return result + (extraBody?.hashCode() ?: 0)
    }

    /**
     * Produces, in order: label, dateTime, label, endPointValidate, label, success, label, body,
     * label, extraBody. String concatenation and Any?.toString print a null field as "null". body
     * is rendered by Body.toString. Only the labels come from decode; field values are inserted as
     * they are.
     */
    override fun toString(): String {
        // Each offset expression here evaluates to 127 with standard platform results.
        // Gravity.getAbsoluteGravity(0, 0) and View.resolveSize(0, 0) return 0.
        // KeyEvent.getMaxKeyCode() and the long-press timeout stay below 65536, so shifting them
        // right by 16 gives 0. Color.rgb(0, 0, 0) is 0xFF000000, which is -16777216, and adding
        // 16777343 gives 127. intern() returns the pooled instance of each label.
        val opening = decode(null, null, Gravity.getAbsoluteGravity(0, 0) + 127, "").intern()
        val afterDateTime = decode(null, null, 127 - (KeyEvent.getMaxKeyCode() shr 16), "").intern()
        val afterEndPoint = decode(null, null, View.resolveSize(0, 0) + 127, "").intern()
        val successText = success.toString()
        val afterSuccess = decode(null, null, Color.rgb(0, 0, 0) + 16777343, "").intern()
        val bodyText = body.toString()
        val afterBody = decode(null, null, 127 - (ViewConfiguration.getLongPressTimeout() shr 16), "").intern()
        // Fields appear in the text in a different order than they are declared: endPointValidate
        // follows dateTime, and body comes after success.
        val result = opening + dateTime + afterDateTime + endPointValidate + afterEndPoint + successText +
                afterSuccess + bodyText + afterBody + extraBody + ""
        val step = accessState + 69
        accessStep = step % 128
        if (step % 2 == 0) return result
        throw NullPointerException()
    }

    companion object {

        /**
         * Byte table that methodName adds to its running value when a helper name is longer than
         * one byte. It is replaced by initMethodNames during companion setup.
         */
        private var methodNameBytes: ByteArray? = null

        private var methodNameSeed: Int = 0

        /**
         * decodeStep and decodeState advance as (x + constant) % 128 while decode runs.
         * decodeState's parity chooses where the char branch starts writing, and decodeStep's
         * parity chooses the step taken in the int-code branch.
         */
        private var decodeStep: Int = 0

        private var decodeState: Int = 1

        /**
         * accessStep and accessState advance in the outer class's equals, hashCode and toString.
         * They start non-negative and only grow by positive steps before % 128, so they stay in
         * 0..127.
         */
        private var accessStep: Int = 0

        private var accessState: Int = 1

        /**
         * These flags select decode's branch. The byte branch is tried first and returns, so the
         * char branch runs only when decodeFromBytes is false. The int-code branch runs only when
         * both flags are false.
         */
        private var decodeFromChars: Boolean = true

        private var decodeFromBytes: Boolean = true

        /**
         * Source of the characters decode outputs. On each call, every entry is mapped through a
         * helper into a fresh array, and output characters are looked up in that mapped copy.
         */
        private var keyChars: CharArray? = charArrayOf()

        /**
         * Passed through a second helper once per decode call. The Int it returns is subtracted
         * from every looked-up character.
         */
        private var keyOffset: Int = 1717532644

        /**
         * Runs after the property initializers above it, so methodNameBytes and methodNameSeed
         * hold their setup values before any decode or methodName call can happen.
         */
        init {
            initMethodNames()
        }

        private fun initMethodNames() {
            methodNameBytes = byteArrayOf()
            methodNameSeed = 35
        }

        // Decodes a label through helper methods that are looked up by reflection and cached.
        private fun decode(codes: IntArray?, chars: String?, offset: Int, bytes: String?): String {
            val byteCodes = if (bytes != null) (bytes as java.lang.String).getBytes("") else null
            val charCodes = chars?.toCharArray()
            // cursor carries index and length into the helper called after each output character.
            // Nothing in this method advances cursor.index in the byte and char branches, so those
            // loops end only when the helper has moved it.
            val cursor = TableCursor()
            // When keyChars is non-null, it is mapped char by char through the helper cached under
            // -813560874 into a new array. That copy, not keyChars, becomes the lookup table, so
            // keyChars itself is never changed.
            var table = keyChars
            if (table != null) {
                val step = decodeStep + 89
                decodeState = step % 128
                val length = table.size
                val copy = CharArray(length)
                var index = 0
                while (index < length) {
                    val code = table[index]
                    val value = try {
                        val methodCache = ReflectionBridge.methodCache
                        // The class is loaded and the Method looked up only while the cache has no
                        // entry for this key. After the first store, later characters and later
                        // calls reuse the cached Method.
                        var method = methodCache[-813560874]
                        if (method == null) {
                            val loaded = ReflectionBridge.loadClass(
                                2233 - Gravity.getAbsoluteGravity(0, 0),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 28,
                                (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            // The call is methodName(-1, 0, 0). second = 0 gives size 2·0 + 1 = 1,
                            // so the helper name is one byte long and the name table is never
                            // read.
                            method = loaded.getMethod(
                                methodName(first, second, second.toInt()),
                                Int::class.javaPrimitiveType
                            )
                            methodCache[-813560874] = method
                        }
                        (method as Method).invoke(null, code.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps any exception thrown by the helper in an
                        // InvocationTargetException. Rethrowing its cause surfaces the helper's
                        // own exception. Failures that have no cause, such as a missing method or
                        // a bad cast, are rethrown unchanged.
                        throw e.cause ?: e
                    }
                    copy[index] = value
                    index++
                    val next = decodeStep + 15
                    decodeState = next % 128
                }
                table = copy
            }
            // keyOffset goes through the Int-to-Int helper cached under 45616011 exactly once per
            // decode call. The resulting keyValue is then used by whichever branch runs.
            val key = keyOffset
            val keyValue = try {
                val methodCache = ReflectionBridge.methodCache
                var method = methodCache[45616011]
                if (method == null) {
                    val loaded = ReflectionBridge.loadClass(
                        View.MeasureSpec.getSize(0) + 1477,
                        ImageFormat.getBitsPerPixel(0) + 35,
                        (63797 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    // This is again a one-byte name, because second is 0. It differs from the
                    // previous lookup only in that third is 1 instead of 0.
                    method = loaded.getMethod(
                        methodName(first, second, (second + 1).toByte().toInt()),
                        Int::class.javaPrimitiveType
                    )
                    methodCache[45616011] = method
                }
                (method as Method).invoke(null, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Byte branch: the output has one char per input byte and is filled front to back
            // while the input is read back to front, so slot i takes byteCodes[n - 1 - i]. Example
            // with n = 3: slot 0 reads byteCodes[2] and slot 2 reads byteCodes[0]. Each byte plus
            // offset indexes the mapped table.
            if (decodeFromBytes) {
                cursor.length = byteCodes!!.size
                val result = CharArray(cursor.length)
                cursor.index = 0
                while (true) {
                    val index = cursor.index
                    var last = cursor.length
                    // The loop returns the decoded string once cursor.index reaches cursor.length.
                    // last is recomputed from cursor.length on every pass, so the reverse read
                    // position stays tied to the current length.
                    if (index >= last) return String(result)
                    // Char minus Int is arithmetic on the UTF-16 code. Example: a table char 'd'
                    // (100) minus a keyValue of 3 yields 'a' (97).
                    last--
                    result[index] = table!![byteCodes[last - index] + offset] - keyValue
                    try {
                        val methodCache = ReflectionBridge.methodCache
                        // The helper cached under 1223217429 runs after every output char. The
                        // byte and char branches share this cache key, so whichever branch runs
                        // first stores the Method for both.
                        var method = methodCache[1223217429]
                        if (method == null) {
                            val loaded = ReflectionBridge.loadClass(
                                ExpandableListView.getPackedPositionGroup(0L) + 2261,
                                Color.blue(0) + 39,
                                Color.argb(0, 0, 0, 0).toChar()
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            method = loaded.getMethod(
                                methodName(first, second, (second + 2).toByte().toInt()),
                                Any::class.java,
                                Any::class.java
                            )
                            methodCache[1223217429] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Char branch: same reverse mapping as the byte branch, except each table index is the
            // input char's UTF-16 code minus offset instead of a byte plus offset.
            if (decodeFromChars) {
                val step = decodeState + 55
                decodeStep = step % 128
                cursor.length = charCodes!!.size
                val result = CharArray(cursor.length)
                cursor.index = if (step % 2 != 0) 1 else 0
                while (true) {
                    val index = cursor.index
                    var last = cursor.length
                    if (index >= last) return String(result)
                    last--
                    result[index] = table!![charCodes[last - index].code - offset] - keyValue
                    try {
                        val methodCache = ReflectionBridge.methodCache
                        var method = methodCache[1223217429]
                        if (method == null) {
                            // On this path the class-lookup arguments reach the same values as in
                            // the byte branch: 2261, 39 and char 0. The double-tap timeout shifted
                            // right by 16 is 0. A positive uptime compares to 0 as 1, giving 39,
                            // and a positive elapsed time gives 1 - 1 = 0. This matches the shared
                            // cache key.
                            val first = 2261 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val loaded = ReflectionBridge.loadClass(
                                first,
                                uptimeMillis.compareTo(0L) + 38,
                                (elapsedRealtimeNanos.compareTo(0L) - 1).toChar()
                            ) as Class<*>
                            val nameFirst: Byte = -1
                            val nameSecond = (nameFirst + 1).toByte()
                            method = loaded.getMethod(
                                methodName(nameFirst, nameSecond, (nameSecond + 2).toByte().toInt()),
                                Any::class.java,
                                Any::class.java
                            )
                            methodCache[1223217429] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Int-code branch, reached only when both flags are false. codes must be non-null, and
            // the output again has one char per code.
            var index = 0
            cursor.length = codes!!.size
            val result = CharArray(cursor.length)
            while (true) {
                cursor.index = index
                index = cursor.index
                var last = cursor.length
                if (index >= last) break
                val step = decodeStep + 65
                decodeState = step % 128
                if (step % 2 == 0) {
                    result[index] = (table!![codes[last shr 0 shr index] shr offset].code shl keyValue).toChar()
                    index = index shr 0
                    continue
                }
                // On this path, slot index takes codes[n - 1 - index] minus offset, looked up in
                // the mapped table, less keyValue. index then steps by one until it reaches the
                // length.
                last--
                result[index] = table!![codes[last - index] - offset] - keyValue
                index++
            }
            return String(result)
        }

        // Builds the name of a reflectively called helper method from the name table.
        private fun methodName(first: Byte, second: Byte, third: Int): String {
            // The first output byte is third·2 + 114 truncated to 8 bits. Each later byte adds the
            // next table entry to the running value. Because position is incremented before each
            // read, the first entry used is at first + 5.
            var value = third * 2 + 114
            var position = first + 4
            val table = methodNameBytes
            // size = second·2 + 1, which is odd for any non-negative second. All three callers in
            // this companion pass second = 0, so every name built here has size 1.
            val size = second * 2 + 1
            val result = ByteArray(size)
            var index = 0
            // With no table, the start value is replaced by position + size before the first byte
            // is written.
            if (table == null) {
                value = position + size
            }
            while (true) {
                // Each byte is widened with and 0xff when turned into a char, so every name char
                // falls in 0..255, like an ISO-8859-1 decoding.
                result[index] = value.toByte()
                position++
                if (++index == size) return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                value += table!![position]
            }
        }
    }

    /**
     * Holds nullable token, validateAt and features, each defaulting to null and filled by Gson
     * through its SerializedName key. Equality, hashing and the text form all use these three
     * fields in this order.
     */
    class Body(
        @field:SerializedName(value = "token") private val token: String? = null,
        @field:SerializedName(value = "validateAt") private val validateAt: String? = null,
        @field:SerializedName(value = "features") private val features: Features? = null,
    ) {

        /**
         * Returns token. Inside Body, the names accessStep and accessState resolve to Body's own
         * companion counters, not the outer class's.
         */
        fun getToken(): String? {
            val start = accessStep
            val step = start + 35
            accessState = step % 128
            val value = token
            val next = start + 7
            accessState = next % 128
            if (next % 2 != 0) return value
            throw NullPointerException()
        }

        /**
         * Two Body values are equal when token, validateAt and features all match by ==, checked
         * in that order and stopping at the first mismatch. features is compared through
         * Features.equals.
         */
        override fun equals(other: Any?): Boolean {
            val start = accessStep
            val step = start + 1
            val stepState = step % 128
            accessState = stepState
            if (this === other) {
                val next = start + 49
                accessState = next % 128
                return true
            }
            if (other !is Body) {
                val next = stepState + 9
                accessStep = next % 128
                return next % 2 != 0
            }
            if (token != other.token) return false
            if (validateAt != other.validateAt) {
                val next = accessStep + 69
                accessState = next % 128
                return false
            }
            return features == other.features
        }

        /**
         * Returns features after advancing this companion's accessState from accessStep.
         */
        fun getFeatures(): Features? {
            val step = accessStep + 21
            accessState = step % 128
            val value: Features?
            if (step % 2 != 0) {
                value = features
            } else {
                value = features
                val crash = 5 / 0
            }
            return value
        }

        /**
         * Computes (h(token)·31 + h(validateAt))·31 + h(features), with null counting as 0, over
         * the same three fields equals checks. Example: token = "a" with the other fields null
         * gives 97·31 = 3007, then 3007·31 = 93217, plus 0.
         */
        override fun hashCode(): Int {
            var featuresHash = 0
            val tokenHash = (token?.hashCode() ?: 0) * 31
            val validateAtHash = (tokenHash + (validateAt?.hashCode() ?: 0)) * 31
            if (features != null) {
                featuresHash = features.hashCode()
            } else {
                val start = accessState
                val first = start + 69
                accessStep = first % 128
                val second = start + 5
                accessStep = second % 128
            }
            val result = validateAtHash + featuresHash
            val step = accessStep + 29
            accessState = step % 128
            return result
        }

        /**
         * Returns validateAt. The two counter updates around the read chain from each other, and
         * the second update starts from the value written by the first.
         */
        fun getValidateAt(): String? {
            val step = accessState + 15
            val stepState = step % 128
            accessStep = stepState
            val value = validateAt
            val next = stepState + 43
            accessState = next % 128
            return value
        }

        /**
         * Produces label, token, label, validateAt, label, features. A null field prints as
         * "null". features is rendered by Features.toString, which also includes the version data.
         */
        override fun toString(): String {
            val opening = decode(
                (android.os.Process.myTid() shr 22) - 9,
                -443671759 - TextUtils.getOffsetAfter("", 0),
                Color.blue(0) - 25200269,
                (MotionEvent.axisFromString("") + 1).toByte(),
                (-12 - (ViewConfiguration.getLongPressTimeout() shr 16)).toShort()
            ).intern()
            val afterToken = decode(
                (ViewConfiguration.getDoubleTapTimeout() shr 16) - 7,
                TextUtils.indexOf("", "") - 443671749,
                -25200291 - (android.os.Process.myTid() shr 22),
                (ViewConfiguration.getScrollBarFadeDuration() shr 16).toByte(),
                (-85 - TextUtils.lastIndexOf("", '0', 0)).toShort()
            ).intern()
            // The third label's arguments are built separately but feed the same five-argument
            // decode as the first two labels.
            val first = Color.alpha(0) - 9
            val second = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 443671737
            val third = Color.alpha(0) - 25200291
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            // mask is the sign of TypedValue.complexToFraction(0, 0f, 0f), as -1, 0 or 1. A zero
            // complex value yields a fraction of 0, so mask is 0, and the xor with mask inside
            // decode leaves each step value unchanged.
            val mask = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toByte()
            val delta = (TextUtils.getTrimmedLength("") + 2).toShort()
            val afterValidateAt = decode(first, second, third, mask, delta).intern()
            val result = opening + token + afterToken + validateAt + afterValidateAt + features + ""
            val step = accessStep + 123
            accessState = step % 128
            if (step % 2 != 0) return result
            throw NullPointerException()
        }

        companion object {

            /**
             * Every table entry and several keys are xored with this constant after widening to
             * Long. Only the low 32 bits survive toInt, and only the low 8 bits survive toByte. So
             * a byte b effectively becomes b xor 0x57: for example, 0x10 becomes 0x47. For shorts,
             * the low 16 bits 0x5f57 apply.
             */
            private const val XOR_MASK = 0x24b86a7566065f57L

            /**
             * Byte table that methodName reads for names longer than one byte. It is replaced
             * during companion setup by initMethodNames.
             */
            private var methodNameBytes: ByteArray? = null

            private var methodNameSeed: Int = 0

            /**
             * 16-bit source table that decode reads instead of byteTable whenever byteTable is
             * null. Its entries are unmasked with the low 16 bits of XOR_MASK.
             */
            private var shortTable: ShortArray? = null

            /**
             * Counters advanced as (x + constant) % 128 during decode. They keep values in 0..127
             * because they start non-negative.
             */
            private var decodeStep: Int = 0

            private var decodeState: Int = 1

            private var accessStep: Int = 0

            private var accessState: Int = 1

            /**
             * Passed, together with decode's builderSeed, to the helper that supplies the first
             * character of each label.
             */
            private var builderKey: Int = 1736890776

            /**
             * Feeds the length helper. On the table path, its masked low 32 bits are also added to
             * the stored length value.
             */
            private var lengthKey: Int = 1711693635

            /**
             * Feeds the position helper. Its masked low 32 bits shift every table index that
             * decode computes.
             */
            private var indexKey: Int = 2088221592

            /**
             * Byte source for lengths and character steps. Its presence decides between the byte
             * and short tables throughout decode.
             */
            private var byteTable: ByteArray? = byteArrayOf()

            init {
                initMethodNames()
            }

            private fun initMethodNames() {
                methodNameBytes = byteArrayOf()
                methodNameSeed = 6
            }

            // Decodes a label by chaining each decoded character onto the previous one.
            private fun decode(lengthSeed: Int, start: Int, builderSeed: Int, mask: Byte, delta: Short): String {
                // cursor holds position, current, previous and count. The first character arrives
                // in cursor.current from the builder helper, and every later character is computed
                // here from cursor.previous.
                val cursor = DeltaCursor()
                val builder = StringBuilder()
                val lengthKeyValue = lengthKey
                // The helper cached under -1088808784 maps (lengthSeed, lengthKey) to an Int. A
                // result of -1 means the length must instead be read from a table.
                var length = try {
                    val methodCache = ReflectionBridge.methodCache
                    var method = methodCache[-1088808784]
                    if (method == null) {
                        val first = 1151 - TextUtils.getOffsetAfter("", 0)
                        val second = 62 - ExpandableListView.getPackedPositionGroup(0L)
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val loaded = ReflectionBridge.loadClass(
                            first,
                            second,
                            (elapsedCpuTime.compareTo(0L) + 15668).toChar()
                        ) as Class<*>
                        val nameFirst: Byte = 0
                        val nameSecond = nameFirst
                        method = loaded.getMethod(
                            methodName(nameFirst, nameSecond.toInt(), (nameSecond + 5).toByte().toInt()),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache[-1088808784] = method
                    }
                    (method as Method).invoke(null, lengthSeed, lengthKeyValue) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val fromTable: Boolean
                // Any length other than -1 is used as returned, including 0 or a negative value.
                // Those lead to no characters being appended below.
                if (length != -1) {
                    val step = decodeState + 99
                    decodeStep = step % 128
                    fromTable = false
                } else {
                    fromTable = true
                }
                if (fromTable) {
                    // On the table path, byteTable is first mapped byte by byte through the helper
                    // cached under -420608873. The length byte below is then read through table,
                    // which is bound to byteTable itself.
                    var bytes = byteTable
                    if (bytes != null) {
                        val copy = ByteArray(bytes.size)
                        for (index in 0 until bytes.size) {
                            val code = bytes[index]
                            val value = try {
                                val methodCache = ReflectionBridge.methodCache
                                var method = methodCache[-420608873]
                                if (method == null) {
                                    val first = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 2838
                                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                    val pointLength = PointF.length(0.0f, 0.0f)
                                    val loaded = ReflectionBridge.loadClass(
                                        first,
                                        28 - elapsedCpuTime.compareTo(0L),
                                        (12529 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toChar()
                                    ) as Class<*>
                                    val nameFirst: Byte = 0
                                    val nameSecond = nameFirst
                                    method = loaded.getMethod(
                                        methodName(nameFirst, nameSecond.toInt(), nameSecond.toInt()),
                                        Int::class.javaPrimitiveType
                                    )
                                    methodCache[-420608873] = method
                                }
                                (method as Method).invoke(null, code.toInt()) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            copy[index] = value
                        }
                        bytes = copy
                    }
                    if (bytes != null) {
                        val table = byteTable
                        val indexKeyValue = indexKey
                        // The position helper is the same Method as the length helper (cache key
                        // -1088808784), here applied to (start, indexKey). Whichever of the two
                        // lookups runs first fills the cache for both.
                        val position = try {
                            val methodCache = ReflectionBridge.methodCache
                            var method = methodCache[-1088808784]
                            if (method == null) {
                                val loaded = ReflectionBridge.loadClass(
                                    1150 - TextUtils.indexOf("", '0', 0),
                                    62 - View.combineMeasuredStates(0, 0),
                                    (ExpandableListView.getPackedPositionGroup(0L) + 15669).toChar()
                                ) as Class<*>
                                val nameFirst: Byte = 0
                                val nameSecond = nameFirst
                                method = loaded.getMethod(
                                    methodName(nameFirst, nameSecond.toInt(), (nameSecond + 5).toByte().toInt()),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                methodCache[-1088808784] = method
                            }
                            (method as Method).invoke(null, start, indexKeyValue) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Stored length = the low byte of (entry xor mask), plus the masked
                        // lengthKey, truncated to a signed byte, so it lands in -128..127.
                        // Example: an entry of 0x10 unmasks to 0x47 = 71; if the masked key were
                        // 5, the length would be 76.
                        length = ((table!![position].toLong() xor XOR_MASK).toInt().toByte() +
                                (lengthKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                    } else {
                        // Without byteTable, the length is a short read from shortTable at start
                        // plus the masked indexKey. The same unmasking and addition apply,
                        // truncated to 16 bits.
                        length = ((shortTable!![start + (indexKey.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                            .toInt().toShort() + (lengthKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                    }
                }
                // The read position starts at start + length - 2 + masked indexKey, plus one on
                // the table path. It moves downward as characters are produced, so table entries
                // are consumed in reverse order.
                if (length > 0) {
                    val position = start + length - 2 + (indexKey.toLong() xor XOR_MASK).toInt()
                    val extra: Int
                    if (fromTable) {
                        val step = decodeState + 95
                        decodeStep = step % 128
                        extra = 1
                    } else {
                        extra = 0
                    }
                    cursor.position = position + extra
                    val builderKeyValue = builderKey
                    // This helper receives the cursor, builderSeed, builderKey and the builder,
                    // and its return value is used as a StringBuilder. The first appended
                    // character is whatever cursor.current holds after it runs.
                    val appended = try {
                        val methodCache = ReflectionBridge.methodCache
                        var method = methodCache[-773666553]
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val loaded = ReflectionBridge.loadClass(
                                globalActionKeyTimeout.compareTo(0L) + 2916,
                                29 - Gravity.getAbsoluteGravity(0, 0),
                                (31083 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                            ) as Class<*>
                            val nameFirst: Byte = 0
                            val nameSecond = nameFirst
                            method = loaded.getMethod(
                                methodName(nameFirst, nameSecond.toInt(), (nameSecond + 1).toByte().toInt()),
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Any::class.java
                            )
                            methodCache[-773666553] = method
                        }
                        (method as Method).invoke(null, cursor, builderSeed, builderKeyValue, builder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (appended as StringBuilder).append(cursor.current)
                    // Each later character is the previous one plus a step, so previous must hold
                    // the first character before the loop starts.
                    cursor.previous = cursor.current
                    var bytes = byteTable
                    if (bytes != null) {
                        val copy = ByteArray(bytes.size)
                        for (index in 0 until bytes.size) {
                            copy[index] = (bytes[index].toLong() xor XOR_MASK).toInt().toByte()
                        }
                        val step = decodeStep + 29
                        decodeState = step % 128
                        bytes = copy
                    }
                    // useBytes is true exactly when byteTable is non-null. It chooses whether the
                    // remaining characters step through the byte table or the short table.
                    val useBytes = bytes != null
                    // count starts at 1 because the first character is already appended, so the
                    // builder ends with exactly length characters. Example: length 3 runs the loop
                    // for count 1 and 2.
                    cursor.count = 1
                    while (cursor.count < length) {
                        val step = decodeState + 55
                        decodeStep = step % 128
                        // Each step reads the entry at cursor.position, then decrements it,
                        // unmasks it, adds delta, truncates to the entry width, xors with mask,
                        // and adds the result to the previous char. Example: previous 'a' (97),
                        // unmasked entry 3, delta 2 and mask 0 give 97 + 5 = 102, 'f'.
                        if (useBytes) {
                            val value = (byteTable!![cursor.position--].toLong() xor XOR_MASK).toInt().toByte()
                            cursor.current = cursor.previous + ((value + delta).toByte().toInt() xor mask.toInt())
                        } else {
                            // Same step as the byte path, but truncation is to 16 bits, so step
                            // values up to ±32767 survive instead of ±127.
                            val value = (shortTable!![cursor.position--].toLong() xor XOR_MASK).toInt().toShort()
                            cursor.current = cursor.previous + ((value + delta).toShort().toInt() xor mask.toInt())
                        }
                        builder.append(cursor.current)
                        cursor.previous = cursor.current
                        cursor.count++
                    }
                }
                // When the length was 0 or negative, nothing was appended and an empty string is
                // returned.
                return builder.toString()
            }

            // Builds the name of a reflectively called helper method from the name table.
            private fun methodName(first: Byte, second: Int, third: Int): String {
                // The first byte is 110 - third. Each later byte adds the next table entry, read
                // from position 4 - first·4 onward, because position is incremented before each
                // read.
                var value = 110 - third
                var position = 3 - first * 4
                // size = second·4 + 1. Every caller in this companion passes second = 0, so names
                // are one byte long and the table is not read.
                val size = second * 4 + 1
                val table = methodNameBytes
                val result = ByteArray(size)
                val last = size - 1
                var index = 0
                // With no table, the first byte is shifted by last = size - 1, which is 0 for a
                // one-byte name.
                if (table == null) {
                    value = last + value
                }
                while (true) {
                    result[index] = value.toByte()
                    if (index == last) return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                    position++
                    index++
                    value += table!![position]
                }
            }
        }

        /**
         * Holds three nullable Boolean flags and a nullable versionData, each defaulting to null
         * and filled by Gson. Equality, hashing and the text form use all four in declaration
         * order.
         */
        class Features(
            @field:SerializedName(value = "statusLogs") private val statusLogs: Boolean? = null,
            @field:SerializedName(value = "geolocationsLogs") private val geolocationsLogs: Boolean? = null,
            @field:SerializedName(value = "isMigrated") private val isMigrated: Boolean? = null,
            @field:SerializedName(value = "versionData") private val versionData: VersionData? = null,
        ) {

            /**
             * Reads versionData after advancing this companion's accessStep from accessState.
             */
            fun getVersionData(): VersionData? {
                var start = accessState
                val step = start + 17
                accessStep = step % 128
                if (step % 2 == 0) {
                    val value = versionData
                    start += 11
                    accessStep = start % 128
                    if (start % 2 == 0) {
                        return value
                    }
                    throw NullPointerException()
                }
                throw NullPointerException()
            }

            /**
             * Two Features values are equal when statusLogs, geolocationsLogs, isMigrated and
             * versionData all match by ==, checked in that order. versionData is compared through
             * VersionData.equals.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Features) return false
                if (statusLogs != other.statusLogs) return false
                if (geolocationsLogs != other.geolocationsLogs) {
                    val step = accessStep + 37
                    accessState = step % 128
                    return step % 2 == 0
                }
                if (isMigrated != other.isMigrated) {
                    val step = accessStep + 121
                    accessState = step % 128
                    return false
                }
                if (versionData == other.versionData) return true
                val step = accessState + 25
                accessStep = step % 128
                return step % 2 != 0
            }

            fun getIsMigrated(): Boolean? {
                val start = accessStep
                val step = start + 37
                accessState = step % 128
                val value = isMigrated
                val next = start + 29
                accessState = next % 128
                return value
            }

            /**
             * Computes ((h(statusLogs)·31 + h(geolocationsLogs))·31 + h(isMigrated))·31 +
             * h(versionData), with null as 0. Example: statusLogs = true alone gives 1231·31 =
             * 38161, then ·31 = 1182991, then ·31 = 36672721.
             */
            override fun hashCode(): Int {
                val step = accessStep + 17
                accessState = step % 128
                var versionDataHash = 0
                val statusLogsHash = (statusLogs?.hashCode() ?: 0) * 31
                val geolocationsLogsHash: Int
                if (geolocationsLogs != null) {
                    geolocationsLogsHash = geolocationsLogs.hashCode()
                    val next = accessStep + 39
                    accessState = next % 128
                } else {
                    geolocationsLogsHash = 0
                }
                val combined = (statusLogsHash + geolocationsLogsHash) * 31
                val withMigrated = (combined + (isMigrated?.hashCode() ?: 0)) * 31
                if (versionData != null) {
                    versionDataHash = versionData.hashCode()
                    val next = accessStep + 53
                    accessState = next % 128
                }
                return withMigrated + versionDataHash
            }

            /**
             * Returns statusLogs. The stored counter reflects only the second update, because both
             * updates start from the same accessStep value.
             */
            fun getStatusLogs(): Boolean? {
                val start = accessStep
                val step = start + 89
                accessState = step % 128
                val value = statusLogs
                val next = start + 19
                accessState = next % 128
                return value
            }

            /**
             * Returns geolocationsLogs after two chained counter updates, the second starting from
             * the value the first produced.
             */
            fun getGeolocationsLogs(): Boolean? {
                val step = accessStep + 31
                val stepState = step % 128
                accessState = stepState
                val value = geolocationsLogs
                val next = stepState + 29
                accessStep = next % 128
                if (next % 2 == 0) {
                    return value
                }
                throw NullPointerException()
            }

            /**
             * Produces label, statusLogs, label, geolocationsLogs, label, isMigrated, label, then
             * versionData's own text with no trailing label. An absent flag prints as "null".
             */
            override fun toString(): String {
                // Each label uses a different key. Every expression shifts or resolves a small
                // platform value that comes out as 0, so the key equals the constant term in each
                // expression.
                val opening = decode("", (KeyEvent.getMaxKeyCode() shr 16) + 19777).intern()
                val statusLogsText = statusLogs.toString()
                val afterStatusLogs = decode("", (ViewConfiguration.getTouchSlop() shr 8) + 59509).intern()
                val geolocationsLogsText = geolocationsLogs.toString()
                val afterGeolocationsLogs = decode("", 58309 - Drawable.resolveOpacity(0, 0)).intern()
                val isMigratedText = isMigrated.toString()
                val afterIsMigrated = decode("", 36341 - Color.alpha(0)).intern()
                val result = opening + statusLogsText + afterStatusLogs + geolocationsLogsText + afterGeolocationsLogs +
                        isMigratedText + afterIsMigrated + versionData + ""
                val step = accessState + 125
                accessStep = step % 128
                return result
            }

            companion object {

                /**
                 * Byte table for helper names longer than one byte. It is replaced by
                 * initMethodNames during companion setup.
                 */
                private var methodNameBytes: ByteArray? = null

                /**
                 * Set to 211 by initMethodNames. decode derives name arguments from it as 211 and
                 * 5 = 1, then subtracts 1, so the names built from it stay one byte long.
                 */
                private var methodNameSeed: Int = 0

                private var decodeStep: Int = 0

                private var decodeState: Int = 1

                private var accessStep: Int = 0

                private var accessState: Int = 1

                /**
                 * Used in every first-pass step of decode. Depending on parity, it either forms
                 * the modulus decodeKey - 1000418723938669289 or is xored with a second constant
                 * before being xored with the helper's value.
                 */
                private var decodeKey: Long = 2790339842263188758L

                init {
                    initMethodNames()
                }

                private fun initMethodNames() {
                    methodNameBytes = byteArrayOf()
                    methodNameSeed = 211
                }

                // Decodes a label one character at a time with a keyed helper method.
                private fun decode(text: String?, key: Int): String {
                    val step = decodeState + 125
                    decodeStep = step % 128
                    // text must be non-null. values holds one Long per input char: it is filled in
                    // the first pass and turned into chars in the second.
                    val chars = text?.toCharArray()
                    val cursor = KeyedCursor()
                    // cursor.key is set before the cursor is handed to any helper, so every helper
                    // call in both passes receives it already set.
                    cursor.key = key
                    val length = chars!!.size
                    val values = LongArray(length)
                    cursor.index = 0
                    // First pass: each input char code goes through the helper cached under
                    // 1773614294 together with the cursor. Both parity branches below use that
                    // same helper and differ only in how they combine its Long result with
                    // decodeKey.
                    while (true) {
                        val index = cursor.index
                        // Once cursor.index passes the last char, the second pass restarts from
                        // index 0 and keeps the low 16 bits of each stored Long as a char.
                        if (index >= chars.size) {
                            val result = CharArray(length)
                            cursor.index = 0
                            while (true) {
                                val position = cursor.index
                                if (position >= chars.size) return String(result)
                                // toInt then toChar keeps only the low 16 bits. Example: a stored
                                // value 0x10061 becomes 0x0061, 'a'.
                                result[position] = values[position].toInt().toChar()
                                try {
                                    // The (cursor, cursor) helper cached under 1323580577 runs
                                    // after every step of both passes. Neither loop increments
                                    // cursor.index itself, so each loop ends only when that helper
                                    // has moved the index.
                                    val methodCache = ReflectionBridge.methodCache
                                    var method = methodCache[1323580577]
                                    if (method == null) {
                                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                        val loaded = ReflectionBridge.loadClass(
                                            currentThreadTimeMillis.compareTo(-1L) + 2588,
                                            globalActionKeyTimeout.compareTo(0L) + 27,
                                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                                        ) as Class<*>
                                        val nameFirst = (methodNameSeed and 5).toByte()
                                        val nameSecond = (nameFirst - 1).toByte()
                                        method = loaded.getMethod(
                                            methodName(nameFirst.toShort(), nameSecond, nameSecond.toShort()),
                                            Any::class.java,
                                            Any::class.java
                                        )
                                        methodCache[1323580577] = method
                                    }
                                    (method as Method).invoke(null, cursor, cursor)
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                val next = decodeStep + 3
                                decodeState = next % 128
                            }
                        }
                        val next = decodeStep + 97
                        decodeState = next % 128
                        val code = chars[index]
                        val methodCache = ReflectionBridge.methodCache
                        // The parity of decodeStep + 97 selects the modulo path when even and the
                        // xor path when odd.
                        if (next % 2 == 0) {
                            val value = try {
                                var method = methodCache[1773614294]
                                if (method == null) {
                                    val loaded = ReflectionBridge.loadClass(
                                        1150 - TextUtils.indexOf("", '0'),
                                        62 - KeyEvent.keyCodeFromString(""),
                                        (15668 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                                    ) as Class<*>
                                    val nameFirst: Byte = 0
                                    val nameSecond = nameFirst
                                    method = loaded.getMethod(
                                        methodName(nameFirst.toShort(), nameSecond, nameSecond.toShort()),
                                        Int::class.javaPrimitiveType,
                                        Any::class.java,
                                        Any::class.java
                                    )
                                    methodCache[1773614294] = method
                                }
                                (method as Method).invoke(null, code.code, cursor, cursor) as Long
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Kotlin % on Long keeps the sign of the dividend, so a negative
                            // helper value gives a negative remainder before the later truncation
                            // to a char.
                            values[index] = value % (decodeKey + -1000418723938669289L)
                            try {
                                var method = methodCache[1323580577]
                                if (method == null) {
                                    val first = 2589 - Color.blue(0)
                                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                    val loaded = ReflectionBridge.loadClass(
                                        first,
                                        29 - currentThreadTimeMillis.compareTo(-1L),
                                        (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                                    ) as Class<*>
                                    val nameFirst = (methodNameSeed and 5).toByte()
                                    val nameSecond = (nameFirst - 1).toByte()
                                    method = loaded.getMethod(
                                        methodName(nameFirst.toShort(), nameSecond, nameSecond.toShort()),
                                        Any::class.java,
                                        Any::class.java
                                    )
                                    methodCache[1323580577] = method
                                }
                                (method as Method).invoke(null, cursor, cursor)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        } else {
                            val value = try {
                                var method = methodCache[1773614294]
                                if (method == null) {
                                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                    val loaded = ReflectionBridge.loadClass(
                                        1152 - globalActionKeyTimeout.compareTo(0L),
                                        (android.os.Process.myPid() shr 22) + 62,
                                        (15669 - View.MeasureSpec.getMode(0)).toChar()
                                    ) as Class<*>
                                    val nameFirst: Byte = 0
                                    val nameSecond = nameFirst
                                    method = loaded.getMethod(
                                        methodName(nameFirst.toShort(), nameSecond, nameSecond.toShort()),
                                        Int::class.javaPrimitiveType,
                                        Any::class.java,
                                        Any::class.java
                                    )
                                    methodCache[1773614294] = method
                                }
                                (method as Method).invoke(null, code.code, cursor, cursor) as Long
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // 0xf21dcc7894fc6d17UL.toLong() reinterprets the unsigned literal's 64
                            // bits as a signed Long, so the xor uses exactly those bits.
                            values[index] = value xor (decodeKey xor 0xf21dcc7894fc6d17UL.toLong())
                            try {
                                var method = methodCache[1323580577]
                                if (method == null) {
                                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                    val loaded = ReflectionBridge.loadClass(
                                        2590 - currentThreadTimeMillis.compareTo(-1L),
                                        (ViewConfiguration.getJumpTapTimeout() shr 16) + 28,
                                        (-1 - TextUtils.indexOf("", '0')).toChar()
                                    ) as Class<*>
                                    val nameFirst = (methodNameSeed and 5).toByte()
                                    val nameSecond = (nameFirst - 1).toByte()
                                    method = loaded.getMethod(
                                        methodName(nameFirst.toShort(), nameSecond, nameSecond.toShort()),
                                        Any::class.java,
                                        Any::class.java
                                    )
                                    methodCache[1323580577] = method
                                }
                                (method as Method).invoke(null, cursor, cursor)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                    }
                }

                // Builds the name of a reflectively called helper method from the name table.
                private fun methodName(first: Short, second: Byte, third: Short): String {
                    // size = second·3 + 1. Every caller passes second = 0, so the name is the
                    // single byte 104 - first.
                    val size = second * 3 + 1
                    // Longer names would subtract table entries starting at position 4 - third·3,
                    // advancing one entry per byte.
                    var position = 4 - third * 3
                    var value = 104 - first
                    val table = methodNameBytes
                    val result = ByteArray(size)
                    var index = 0
                    // With no table, the start value is negated and added to position, which is
                    // then advanced past the slot it used.
                    if (table == null) {
                        value = -value + position++
                    }
                    while (true) {
                        val next = index + 1
                        result[index] = value.toByte()
                        if (next == size) return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                        val code = table!![position]
                        position++
                        value = -code + value
                        index = next
                    }
                }
            }

            /**
             * Wraps a nullable list of Action entries. List equality and hashing compare and
             * combine elements in order, through Action's own equals and hashCode.
             */
            class VersionData(
                @field:SerializedName(value = "actions") private val actions: List<Action>? = null,
            ) {

                /**
                 * Equality depends only on actions compared by ==, which for two lists means the
                 * same size and pairwise equal elements.
                 */
                override fun equals(other: Any?): Boolean {
                    val step = accessStep + 123
                    val stepState = step % 128
                    accessState = stepState
                    if (step % 2 != 0) {
                        if (this === other) return true
                        if (other !is VersionData) {
                            val first = stepState + 43
                            accessStep = first % 128
                            val second = stepState + 93
                            accessStep = second % 128
                            if (second % 2 != 0) {
                                val crash = 4 / 0
                                return false
                            }
                            return false
                        }
                        if (actions == other.actions) return true
                        val next = accessState + 21
                        accessStep = next % 128
                        return false
                    }
                    throw NullPointerException()
                }

                /**
                 * Returns actions.hashCode(), or 0 when actions is null. No 31 multiplier is
                 * applied because there is only one field.
                 */
                override fun hashCode(): Int {
                    var result = 0
                    if (actions == null) {
                        val step = accessState + 55
                        accessStep = step % 128
                    } else {
                        result = actions.hashCode()
                    }
                    val step = accessStep + 93
                    accessState = step % 128
                    return result
                }

                /**
                 * Returns actions. The second counter update starts from the state written by the
                 * first.
                 */
                fun getActions(): List<Action>? {
                    val step = accessStep + 45
                    val stepState = step % 128
                    accessState = stepState
                    val value: List<Action>?
                    if (step % 2 != 0) {
                        value = actions
                    } else {
                        value = actions
                        val crash = 79 / 0
                    }
                    val next = stepState + 1
                    accessStep = next % 128
                    return value
                }

                /**
                 * The label is decoded from 31 table entries starting at offset 0 with key char 0.
                 * PointF.length(0, 0) is 0, so its sign adds 0 to 31.
                 * Gravity.getAbsoluteGravity(0, 0) is 0, and a minimum fling velocity below 65536
                 * shifted right by 16 is 0. The list text follows the label.
                 */
                override fun toString(): String {
                    val key = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val gravity = Gravity.getAbsoluteGravity(0, 0)
                    val count = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 31
                    val result = decode(key, count, gravity).intern() + actions + ""
                    val step = accessState + 77
                    accessStep = step % 128
                    if (step % 2 == 0) return result
                    throw NullPointerException()
                }

                companion object {

                    private var methodNameBytes: ByteArray? = null

                    private var methodNameSeed: Int = 0

                    private var decodeStep: Int = 0

                    private var decodeState: Int = 1

                    private var accessStep: Int = 0

                    private var accessState: Int = 1

                    /**
                     * decode reads count entries starting at offset, so this table must hold at
                     * least offset + count chars.
                     */
                    private var charTable: CharArray = charArrayOf()

                    /**
                     * Passed unchanged to the mixing helper together with each element's value,
                     * index and key char.
                     */
                    private var decodeKey: Long = -9211908817091790793L

                    init {
                        initMethodNames()
                    }

                    private fun initMethodNames() {
                        methodNameBytes = byteArrayOf()
                        methodNameSeed = 57
                    }

                    // Decodes a slice of the character table with two chained helper methods.
                    private fun decode(key: Char, count: Int, offset: Int): String {
                        val cursor = LongCursor()
                        // values holds one mixed Long per output char. The second pass keeps the
                        // low 16 bits of each one.
                        val values = LongArray(count)
                        cursor.index = 0
                        val step = decodeStep + 17
                        decodeState = step % 128
                        while (true) {
                            val index = cursor.index
                            if (index >= count) break
                            // The char at offset + index goes through a one-argument helper
                            // (-227177655) to a Long. A four-argument helper (1361024280) then
                            // combines that Long with the index, decodeKey and the key char.
                            val code = charTable[offset + index]
                            val methodCache = ReflectionBridge.methodCache
                            val value = try {
                                var method = methodCache[-227177655]
                                if (method == null) {
                                    val loaded = ReflectionBridge.loadClass(
                                        944 - View.getDefaultSize(0, 0),
                                        59 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                        (Color.argb(0, 0, 0, 0) + 48347).toChar()
                                    ) as Class<*>
                                    // The first name argument is the length n of methodNameBytes,
                                    // so the table must be non-null here. With third = n - 4,
                                    // methodName's size works out to 1 - 2·(n - 4) = 9 - 2n. For
                                    // example, n = 4 gives a one-byte name.
                                    val nameFirst = methodNameBytes!!.size.toByte()
                                    val nameSecond = (nameFirst - 5).toByte()
                                    method = loaded.getMethod(
                                        methodName(nameFirst.toShort(), nameSecond, (nameSecond + 1).toByte().toShort()),
                                        Int::class.javaPrimitiveType
                                    )
                                    methodCache[-227177655] = method
                                }
                                (method as Method).invoke(null, code.code) as Long
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val position = cursor.index.toLong()
                            val decodeKeyValue = decodeKey
                            val mixed = try {
                                var method = methodCache[1361024280]
                                if (method == null) {
                                    val loaded = ReflectionBridge.loadClass(
                                        3128 - (ViewConfiguration.getScrollBarSize() shr 8),
                                        28 - KeyEvent.getDeadChar(0, 0),
                                        TextUtils.getCapsMode("", 0, 0).toChar()
                                    ) as Class<*>
                                    // nameFirst 0 and nameSecond -1 make third 0, so methodName's
                                    // size is 1 and the name is a single byte.
                                    val nameFirst: Byte = 0
                                    val nameSecond = (nameFirst - 1).toByte()
                                    method = loaded.getMethod(
                                        methodName(nameFirst.toShort(), nameSecond, (nameSecond + 1).toByte().toShort()),
                                        Long::class.javaPrimitiveType,
                                        Long::class.javaPrimitiveType,
                                        Long::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    methodCache[1361024280] = method
                                }
                                (method as Method).invoke(null, value, position, decodeKeyValue, key.code) as Long
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            values[index] = mixed
                            try {
                                var method = methodCache[1381282073]
                                if (method == null) {
                                    val loaded = ReflectionBridge.loadClass(
                                        (ViewConfiguration.getLongPressTimeout() shr 16) + 2535,
                                        27 - View.resolveSizeAndState(0, 0, 0),
                                        View.MeasureSpec.getMode(0).toChar()
                                    ) as Class<*>
                                    // Requires at least four bytes in methodNameBytes. With
                                    // nameFirst = entry 3 minus 1, third becomes nameFirst - 3,
                                    // giving a size of 7 - 2·nameFirst. For example, nameFirst 3
                                    // gives 1.
                                    val nameFirst = (methodNameBytes!![3] - 1).toByte()
                                    val nameSecond = (nameFirst - 4).toByte()
                                    method = loaded.getMethod(
                                        methodName(nameFirst.toShort(), nameSecond, (nameSecond + 1).toByte().toShort()),
                                        Any::class.java,
                                        Any::class.java
                                    )
                                    methodCache[1381282073] = method
                                }
                                (method as Method).invoke(null, cursor, cursor)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val next = decodeStep + 97
                            decodeState = next % 128
                        }
                        // Second pass: each stored Long is truncated to its low 16 bits and
                        // written as a char. The same advancing helper as the first pass runs
                        // after each char.
                        val result = CharArray(count)
                        cursor.index = 0
                        while (true) {
                            val index = cursor.index
                            if (index >= count) return String(result)
                            result[index] = values[index].toInt().toChar()
                            try {
                                val methodCache = ReflectionBridge.methodCache
                                var method = methodCache[1381282073]
                                if (method == null) {
                                    val loaded = ReflectionBridge.loadClass(
                                        2535 - View.MeasureSpec.getMode(0),
                                        KeyEvent.getModifierMetaStateMask().toByte() + 28,
                                        View.MeasureSpec.getMode(0).toChar()
                                    ) as Class<*>
                                    val nameFirst = (methodNameBytes!![3] - 1).toByte()
                                    val nameSecond = (nameFirst - 4).toByte()
                                    method = loaded.getMethod(
                                        methodName(nameFirst.toShort(), nameSecond, (nameSecond + 1).toByte().toShort()),
                                        Any::class.java,
                                        Any::class.java
                                    )
                                    methodCache[1381282073] = method
                                }
                                (method as Method).invoke(null, cursor, cursor)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                    }

                    // Builds the name of a reflectively called helper method from the name table.
                    private fun methodName(first: Short, second: Byte, third: Short): String {
                        // position starts at second + 4 and is incremented before each read, so
                        // the first table entry used is at second + 5. Each later byte subtracts
                        // that entry from the running value, which starts at first + 97.
                        var position = second + 4
                        var value = first + 97
                        // size = 1 - third·2, which is positive only for third ≤ 0. third = 0
                        // gives a one-byte name.
                        val size = 1 - third * 2
                        val table = methodNameBytes
                        val result = ByteArray(size)
                        var index = 0
                        // With no table, the start value becomes size - position.
                        if (table == null) {
                            value = -position + size
                        }
                        while (true) {
                            val next = index + 1
                            result[index] = value.toByte()
                            position++
                            if (next == size) return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                            val code = table!![position]
                            index = next
                            value = -code + value
                        }
                    }
                }
            }

            /**
             * Holds two Strings declared non-null, filled by Gson through their SerializedName
             * keys. equals, hashCode and toString use them without null checks.
             */
            class Action(
                @field:SerializedName(value = "warningMessage") private val warningMessage: String,
                @field:SerializedName(value = "action") private val action: String,
            ) {

                /**
                 * Equal when warningMessage and action both match. A warningMessage mismatch
                 * returns false without comparing action.
                 */
                override fun equals(other: Any?): Boolean {
                    if (this === other) return true
                    if (other !is Action) return false
                    if (warningMessage == other.warningMessage) {
                        if (action != other.action) {
                            val step = accessState + 57
                            accessStep = step % 128
                            return false
                        }
                        return true
                    }
                    val step = accessStep + 15
                    accessState = step % 128
                    return false
                }

                fun getWarningMessage(): String {
                    val step = accessStep + 103
                    accessState = step % 128
                    val value: String
                    if (step % 2 == 0) {
                        value = warningMessage
                        val crash = 83 / 0
                    } else {
                        value = warningMessage
                    }
                    return value
                }

                /**
                 * Computes warningMessage.hashCode()·31 + action.hashCode(). Example:
                 * warningMessage "a" (97) and action "b" (98) give 97·31 + 98 = 3105.
                 */
                override fun hashCode(): Int {
                    val step = accessState + 31
                    accessStep = step % 128
                    val result = warningMessage.hashCode() * 31 + action.hashCode()
                    val next = accessStep + 85
                    accessState = next % 128
                    return result
                }

                fun getAction(): String {
                    val step = accessState + 51
                    accessStep = step % 128
                    if (step % 2 == 0) {
                        return action
                    }
                    throw NullPointerException()
                }

                /**
                 * Produces label, warningMessage, label, action. decode's count argument sets how
                 * many of the decoded chars each label keeps.
                 */
                override fun toString(): String {
                    val opening = decode(intArrayOf(), (ViewConfiguration.getScrollDefaultDelay() shr 16) + 34).intern()
                    val afterWarningMessage = decode(intArrayOf(), 8 - TextUtils.indexOf("", '0', 0, 0)).intern()
                    val result = opening + warningMessage + afterWarningMessage + action + ""
                    val step = accessState + 39
                    accessStep = step % 128
                    if (step % 2 != 0) {
                        val crash = 43 / 0
                        return result
                    }
                    return result
                }

                companion object {

                    private var methodNameBytes: ByteArray? = null

                    private var methodNameSeed: Int = 0

                    private var decodeStep: Int = 0

                    private var decodeState: Int = 1

                    private var accessStep: Int = 0

                    private var accessState: Int = 1

                    /**
                     * Round-key source for decode. It is mapped through a helper into fresh arrays
                     * on each call and never changed in place. decode reads entries 0 through 17,
                     * so it needs at least 18.
                     */
                    private var keyTable: IntArray? = intArrayOf()

                    init {
                        initMethodNames()
                    }

                    private fun initMethodNames() {
                        methodNameBytes = byteArrayOf()
                        // Set to 151, which is odd, so decode's name arguments come out as 151 and
                        // 1 = 1 and nameSecond = 0, giving one-byte names.
                        methodNameSeed = 151
                    }

                    // Decodes packed 32-bit codes block by block over 16 keyed rounds.
                    private fun decode(codes: IntArray, count: Int): String {
                        val cursor = BlockCursor()
                        val block = CharArray(4)
                        // Each 32-bit code yields two chars, its high and low 16 bits, so result
                        // has codes.size·2 slots. Only the first count of them are returned.
                        val result = CharArray(codes.size * 2)
                        var keys = keyTable
                        // This mapped copy, made through the helper cached under 556071934,
                        // supplies only the length. roundKeys is filled from a second copy of
                        // keyTable mapped the same way.
                        if (keys != null) {
                            val step = decodeState + 17
                            val stepState = step % 128
                            decodeStep = stepState
                            val copy = IntArray(keys.size)
                            val next = stepState + 101
                            decodeState = next % 128
                            for (index in 0 until keys.size) {
                                val key = keys[index]
                                val value = try {
                                    val methodCache = ReflectionBridge.methodCache
                                    var method = methodCache[556071934]
                                    if (method == null) {
                                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                        val loaded = ReflectionBridge.loadClass(
                                            1996 - elapsedCpuTime.compareTo(0L),
                                            ExpandableListView.getPackedPositionChild(0L) + 28,
                                            ((android.os.Process.myTid() shr 22) + 51863).toChar()
                                        ) as Class<*>
                                        val nameFirst = (methodNameSeed and 1).toByte()
                                        val nameSecond = (nameFirst - 1).toByte()
                                        method = loaded.getMethod(
                                            methodName(nameFirst, nameSecond.toShort(), nameSecond.toShort()),
                                            Int::class.javaPrimitiveType
                                        )
                                        methodCache[556071934] = method
                                    }
                                    (method as Method).invoke(null, key) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                copy[index] = value
                            }
                            keys = copy
                        }
                        // keys is non-null here whenever keyTable was non-null, because the mapped
                        // copy replaced it.
                        val length = keys!!.size
                        val roundKeys = IntArray(length)
                        var sourceKeys = keyTable
                        if (sourceKeys != null) {
                            val step = decodeState + 77
                            decodeStep = step % 128
                            val copy = IntArray(sourceKeys.size)
                            for (index in 0 until sourceKeys.size) {
                                val key = sourceKeys[index]
                                val value = try {
                                    val methodCache = ReflectionBridge.methodCache
                                    var method = methodCache[556071934]
                                    if (method == null) {
                                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                        val loaded = ReflectionBridge.loadClass(
                                            1994 - packedPosition.compareTo(0L),
                                            27 - TextUtils.indexOf("", "", 0, 0),
                                            (TextUtils.lastIndexOf("", '0', 0) + 51864).toChar()
                                        ) as Class<*>
                                        val nameFirst = (methodNameSeed and 1).toByte()
                                        val nameSecond = (nameFirst - 1).toByte()
                                        method = loaded.getMethod(
                                            methodName(nameFirst, nameSecond.toShort(), nameSecond.toShort()),
                                            Int::class.javaPrimitiveType
                                        )
                                        methodCache[556071934] = method
                                    }
                                    (method as Method).invoke(null, key) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                copy[index] = value
                            }
                            sourceKeys = copy
                        }
                        // The first length entries are copied into roundKeys, so round processing
                        // never touches keyTable or its mapped copies.
                        System.arraycopy(sourceKeys, 0, roundKeys, 0, length)
                        cursor.index = 0
                        while (true) {
                            val index = cursor.index
                            if (index >= codes.size) return String(result, 0, count)
                            // Two consecutive codes form one 64-bit block, so codes needs an entry
                            // at index + 1. Each code is split into its high and low chars and
                            // rejoined, which gives back the original Int as left or right.
                            val code = codes[index]
                            val first = (code shr 16).toChar()
                            block[0] = first
                            val second = code.toChar()
                            block[1] = second
                            val third = (codes[index + 1] shr 16).toChar()
                            block[2] = third
                            val fourth = codes[index + 1].toChar()
                            block[3] = fourth
                            cursor.left = (first.code shl 16) + second.code
                            cursor.right = (third.code shl 16) + fourth.code
                            // prepareKeys is applied to roundKeys before the rounds of every
                            // block, and again after the output swap.
                            BlockCursor.prepareKeys(roundKeys)
                            // 16 Feistel rounds. left is xored with the round key, mix transforms
                            // it, and the helper cached under 1314769320 turns that result into
                            // the new right half, while the old right becomes left.
                            for (round in 0 until 16) {
                                cursor.left = cursor.left xor roundKeys[round]
                                val mixed = BlockCursor.mix(cursor.left)
                                val next = try {
                                    val methodCache = ReflectionBridge.methodCache
                                    var method = methodCache[1314769320]
                                    if (method == null) {
                                        val loaded = ReflectionBridge.loadClass(
                                            2105 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                            TextUtils.indexOf("", "", 0) + 39,
                                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                                        ) as Class<*>
                                        val nameFirst: Byte = 0
                                        val nameSecond = nameFirst
                                        method = loaded.getMethod(
                                            methodName(nameFirst, nameSecond.toShort(), nameSecond.toShort()),
                                            Any::class.java,
                                            Int::class.javaPrimitiveType,
                                            Any::class.java,
                                            Any::class.java
                                        )
                                        methodCache[1314769320] = method
                                    }
                                    (method as Method).invoke(null, cursor, mixed, cursor, cursor) as Int
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                cursor.left = cursor.right
                                cursor.right = next
                            }
                            // After the rounds, the halves are swapped and xored with
                            // roundKeys[16] and roundKeys[17], the usual Feistel output step. This
                            // is why at least 18 round keys are needed.
                            val left = cursor.left
                            val right = cursor.right
                            val newRight = left xor roundKeys[16]
                            cursor.right = newRight
                            val newLeft = right xor roundKeys[17]
                            cursor.left = newLeft
                            // ushr fills with zeros, so the high half comes out as an unsigned
                            // 16-bit char whatever the sign of the Int.
                            block[0] = (newLeft ushr 16).toChar()
                            block[1] = newLeft.toChar()
                            block[2] = (newRight ushr 16).toChar()
                            block[3] = newRight.toChar()
                            BlockCursor.prepareKeys(roundKeys)
                            // Slots start at cursor.index·2 because each Int supplies two chars.
                            // The block's four chars cover the two Ints at index and index + 1.
                            val position = cursor.index
                            result[position * 2] = block[0]
                            result[position * 2 + 1] = block[1]
                            result[position * 2 + 2] = block[2]
                            result[position * 2 + 3] = block[3]
                            // The (cursor, cursor) helper cached under -686089221 runs after each
                            // block. Nothing here advances cursor.index, so the block loop ends
                            // only when that helper has moved it.
                            try {
                                val methodCache = ReflectionBridge.methodCache
                                var method = methodCache[-686089221]
                                if (method == null) {
                                    method = (ReflectionBridge.loadClass(
                                        57 - TextUtils.lastIndexOf("", '0', 0),
                                        46 - TextUtils.getOffsetAfter("", 0),
                                        (KeyEvent.getModifierMetaStateMask().toByte() + 12588).toChar()
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                    methodCache[-686089221] = method
                                }
                                (method as Method).invoke(null, cursor, cursor)
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                        }
                    }

                    // Builds the name of a reflectively called helper method from the name table.
                    private fun methodName(first: Byte, second: Short, third: Short): String {
                        // The first byte is first + 107 truncated. Later bytes subtract table
                        // entries read from position 4 - third·3 onward, because position is
                        // incremented before each read.
                        var value = first + 107
                        val table = methodNameBytes
                        var position = 3 - third * 3
                        // size = second·4 + 1. Every caller in this companion passes second = 0,
                        // so each name is one byte long.
                        val size = second * 4 + 1
                        val result = ByteArray(size)
                        val last = size - 1
                        var index = 0
                        // With no table, the start value becomes last - value, where last = size -
                        // 1.
                        if (table == null) {
                            value = -value + last
                        }
                        while (true) {
                            position++
                            result[index] = value.toByte()
                            val next = index + 1
                            if (index == last) return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                            value = -table!![position] + value
                            index = next
                        }
                    }
                }
            }
        }
    }
}
