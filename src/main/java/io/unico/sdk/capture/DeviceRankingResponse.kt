/*
 * Maps a JSON response, with a nested Body of two string fields, to a Gson-filled object and gives
 * value equality, hashing and a text form whose labels are built at runtime by decryptString
 * rather than written as literals. decryptString reads a character table and calls static helpers
 * found by reflection. It caches them in ReflectionRegistry.methodCache under fixed integer keys
 * and gets their method names from buildString over encodedBytes. Every method also moves shared
 * companion counters by additions modulo 128, and the parity of those sums picks branches. So the
 * path a call takes depends on the order of earlier calls across all instances. Body's members
 * resolve to Body's own companion, so the outer class and Body each keep a separate set of
 * counters.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Has no setters or constructor parameters, so the five fields hold values only when Gson fills
 * them by reflection; a plain instance keeps every field null.
 */
class DeviceRankingResponse {
    /**
     * Gson fills an Any target with its generic form of the JSON value, such as a map, a list, a
     * number or a string, so equals and hashCode here rely on those types' own equality.
     */
    @SerializedName("extraBody")
    private var extraBody: Any? = null

    @SerializedName("dateTime")
    private var dateTime: String? = null

    @SerializedName("success")
    private var success: Boolean? = null

    @SerializedName("body")
    private var body: Body? = null

    @SerializedName("endPointValidate")
    private var endPointValidate: String? = null

    /**
     * Checks identity first, then the type, then body, dateTime, endPointValidate, extraBody and
     * success in that order, stopping at the first difference. Kotlin's != compares with equals
     * and treats two nulls as equal.
     */
    override fun equals(other: Any?): Boolean {
        val step = stateIndex + 77
        var next = step % 128
        lastState = next
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        if (this === other) {
            return true
        }
        // A null other also lands here, because null is never an instance of
        // DeviceRankingResponse.
        if (other !is DeviceRankingResponse) {
            next += 125
            stateIndex = next % 128
            return false
        }
        // The comparison calls Body.equals, which moves Body's own counters rather than this
        // companion's.
        if (body != other.body) {
            val mismatch = lastState + 79
            stateIndex = mismatch % 128
            return mismatch % 2 == 0
        }
        if (dateTime != other.dateTime) {
            return false
        }
        if (endPointValidate == other.endPointValidate) {
            if (extraBody == other.extraBody) {
                return success == other.success
            }
            val mismatch = lastState + 45
            stateIndex = mismatch % 128
            if (mismatch % 2 == 0) {
                return true
            }
        }
        return false
    }

    /**
     * Combines the five field hashes with the usual multiplier 31 in the same field order equals
     * uses. The order matters, because swapping two fields changes the result.
     */
    override fun hashCode(): Int {
        val currentBody = body
        val bodyHash: Int
        if (currentBody == null) {
            val step = stateIndex + 53
            lastState = step % 128
            bodyHash = if (step % 2 != 0) 1 else 0
        } else {
            bodyHash = currentBody.hashCode()
        }
        val currentDateTime = dateTime
        val dateTimeHash: Int
        if (currentDateTime != null) {
            dateTimeHash = currentDateTime.hashCode()
        } else {
            val step = lastState + 97
            stateIndex = step % 128
            dateTimeHash = 0
        }
        // A null endPointValidate contributes 0, the same as the null paths for dateTime,
        // extraBody and success.
        val endPointHash = endPointValidate?.hashCode() ?: 0
        val currentExtraBody = extraBody
        val extraBodyHash: Int
        if (currentExtraBody == null) {
            val step = lastState + 55
            stateIndex = step % 128
            extraBodyHash = 0
        } else {
            extraBodyHash = currentExtraBody.hashCode()
        }
        val currentSuccess = success
        var successHash = 0
        if (currentSuccess != null) {
            successHash = currentSuccess.hashCode()
        } else {
            val step = lastState + 9
            stateIndex = step % 128
        }
        // Expands to bodyHash*31^4 + dateTimeHash*31^3 + endPointHash*31^2 + extraBodyHash*31 +
        // successHash, wrapping silently on Int overflow. For example, with only success set to
        // true (Boolean hash 1231) and a bodyHash of 0, the result is 1231; a bodyHash of 1 adds
        // 923521.
        return ((((bodyHash * 31 + dateTimeHash) * 31 + endPointHash) * 31 + extraBodyHash) * 31) + successHash
    }

    /**
     * Returns the parsed Body reference itself, which is null when the JSON had no body. The
     * counter updates run before the field is read.
     */
    fun getBody(): Body? {
        val state = lastState
        stateIndex = (state + 123) % 128
        val currentBody = body
        val step = state + 27
        stateIndex = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return currentBody
    }

    /**
     * Builds prefix, body, dateTime label, dateTime, endpoint label, endPointValidate, extraBody
     * label, extraBody, success label and success as one string. Each of the five labels comes
     * from decryptString.
     */
    override fun toString(): String {
        val parts = arrayOfNulls<Any>(1)
        // Each decryptString call writes its result into a one-element array used as an out
        // parameter, and the string is then interned. The length and byte arguments come from
        // expressions over platform calls instead of literals.
        decryptString((ViewConfiguration.getFadingEdgeLength() shr 16) + 20, (TextUtils.lastIndexOf("", '0', 0, 0) + 74).toByte(), "", parts)
        val prefix = (parts[0] as String).intern()
        val bodyText = body.toString()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val parts1 = arrayOfNulls<Any>(1)
        decryptString((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 10, (114 - TextUtils.indexOf("", '0', 0, 0)).toByte(), "", parts1)
        val dateTimeLabel = (parts1[0] as String).intern()
        val currentDateTime = dateTime
        val parts2 = arrayOfNulls<Any>(1)
        decryptString(19 - View.MeasureSpec.getSize(0), (24 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toByte(), "", parts2)
        val endPointLabel = (parts2[0] as String).intern()
        val currentEndPoint = endPointValidate
        val parts3 = arrayOfNulls<Any>(1)
        decryptString(11 - KeyEvent.getModifierMetaStateMask().toByte(), (Color.argb(0, 0, 0, 0) + 81).toByte(), "", parts3)
        val extraBodyLabel = (parts3[0] as String).intern()
        val extraBodyText = extraBody.toString()
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val parts4 = arrayOfNulls<Any>(1)
        decryptString((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 9, ((ViewConfiguration.getTapTimeout() shr 16) + 68).toByte(), "", parts4)
        // String templates print null fields as "null", so an empty instance still produces every
        // label in order.
        val result = "$prefix$bodyText$dateTimeLabel$currentDateTime$endPointLabel$currentEndPoint$extraBodyLabel$extraBodyText${(parts4[0] as String).intern()}$success"
        val step = stateIndex + 83
        lastState = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    /**
     * Holds the device identifier and ranking from the response's "body" object, filled by Gson
     * the same way as the outer fields.
     */
    class Body {
        @SerializedName("deviceID")
        private var deviceID: String? = null

        @SerializedName("ranking")
        private var ranking: String? = null

        /**
         * Compares identity, then type, then deviceID, then ranking. A deviceID difference returns
         * false before ranking is read.
         */
        override fun equals(other: Any?): Boolean {
            val index = stateIndex
            val step = index + 17
            lastState = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            if (this === other) {
                return true
            }
            if (other !is Body) {
                val mismatch = index + 1
                lastState = mismatch % 128
                return mismatch % 2 != 0
            }
            // The counter update in this branch runs before the early false return.
            if (deviceID != other.deviceID) {
                val mismatch = stateIndex + 35
                lastState = mismatch % 128
                return false
            }
            // The object is equal only when both deviceID and ranking match, with two nulls
            // counting as a match.
            if (ranking == other.ranking) {
                val match = stateIndex + 15
                lastState = match % 128
                return true
            }
            return false
        }

        /**
         * Reads ranking between two writes to lastState. The second write, from the same starting
         * index, is the value that remains.
         */
        fun getRanking(): String? {
            val index = stateIndex
            lastState = (index + 49) % 128
            val currentRanking = ranking
            lastState = (index + 55) % 128
            return currentRanking
        }

        /**
         * Gives deviceHash*31 + rankingHash, with null fields contributing 0. For example, a null
         * deviceID and a ranking of "A" (hash 65) give 65.
         */
        override fun hashCode(): Int {
            val step = lastState + 69
            var next = step % 128
            stateIndex = next
            val currentDeviceID = deviceID
            val deviceHash: Int
            if (currentDeviceID == null) {
                next += 53
                lastState = next % 128
                deviceHash = 0
            } else {
                deviceHash = currentDeviceID.hashCode()
            }
            return (deviceHash * 31) + (ranking?.hashCode() ?: 0)
        }

        /**
         * Returns deviceID as parsed, or null. Both counters move on the way, and each of the two
         * parity checks can throw before the value is returned.
         */
        fun getDeviceID(): String? {
            val step = stateIndex + 89
            var next = step % 128
            lastState = next
            val currentDeviceID = deviceID
            if (step % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            next += 45
            stateIndex = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return currentDeviceID
        }

        /**
         * Builds prefix, deviceID, a label and ranking. It uses the companion's char-and-two-int
         * decryptString, whose first argument is the mixing char, second the length and third the
         * table offset.
         */
        override fun toString(): String {
            val c1 = (19642 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
            val i1 = TextUtils.indexOf("", '0', 0, 0) + 23
            val complexToFloat = TypedValue.complexToFloat(0)
            val i2 = if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1
            val parts = arrayOfNulls<Any>(1)
            decryptString(c1, i1, i2, parts)
            val prefix = (parts[0] as String).intern()
            val currentDeviceID = deviceID
            val c2 = KeyEvent.getDeadChar(0, 0).toChar()
            val i3 = 9 - Process.getGidForName("")
            val i4 = 22 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
            val parts1 = arrayOfNulls<Any>(1)
            decryptString(c2, i3, i4, parts1)
            // Null fields print as "null" through the string template.
            val result = "$prefix$currentDeviceID${(parts1[0] as String).intern()}$ranking"
            val step = stateIndex + 1
            lastState = step % 128
            if (step % 2 == 0) {
                return result
            }
            throw NullPointerException()
        }

        companion object {
            /**
             * Read by buildString for helper method names, as successive byte steps. init0
             * replaces the null here with an array.
             */
            private var encodedBytes: ByteArray? = null

            private var keySeed = 0

            /**
             * Companion initializers run in text order, so init0 runs after encodedBytes and
             * keySeed are set to their defaults and before the counters below are initialized.
             * Moving this block above those two declarations would let their defaults overwrite
             * init0's values.
             */
            init {
                init0()
            }

            /**
             * stateCounter and stateToggle are moved only by decryptString here; lastState and
             * stateIndex by Body's other methods. All are shared by every Body instance.
             */
            private var stateCounter = 0

            private var stateToggle = 1

            private var lastState = 0

            private var stateIndex = 1

            /**
             * decryptString reads this table at offset i1 + index, so i1 + i must stay within its
             * length.
             */
            private var charTable: CharArray? = CharArray(0)

            /**
             * Passed unchanged as the key argument to the mixing helper for every character
             * position.
             */
            private var seedKey = 1929779867829920806L

            // Each character comes from a table entry mixed with the seed key by cached reflective helpers.
            private fun decryptString(c1: Char, i: Int, i1: Int, objArr: Array<Any?>) {
                // Works in two passes over counter.index. The first fills values with one mixed
                // long per position, and the second turns them into chars. Neither loop increments
                // the index itself; each round ends by invoking the helper cached under 1381282073
                // with counter, and progress depends on that call.
                val counter = LoopCounter()
                // One slot per output character, so i is also the length of the resulting string.
                val values = LongArray(i)
                counter.index = 0
                while (true) {
                    val index = counter.index
                    if (index >= i) {
                        val chars = CharArray(i)
                        counter.index = 0
                        while (true) {
                            val position = counter.index
                            if (position >= i) {
                                // Reached once every position is converted. The string goes out
                                // through objArr[0], the caller's one-element holder.
                                val result = String(chars)
                                val step = stateToggle + 25
                                stateCounter = step % 128
                                if (step % 2 != 0) {
                                    throw ArithmeticException("/ by zero")
                                }
                                objArr[0] = result
                                return
                            }
                            val step = stateToggle + 23
                            stateCounter = step % 128
                            // toInt().toChar() keeps only the low 16 bits of the mixed long. For
                            // example, 0x10041L becomes the char 0x0041.
                            chars[position] = values[position].toInt().toChar()
                            try {
                                val cache = ReflectionRegistry.methodCache
                                // The cache is looked up by a fixed key. Only the first call
                                // resolves the owner class through ReflectionRegistry.loadClass
                                // and the method name through buildString, and later calls reuse
                                // the stored Method.
                                var method = cache[1381282073]
                                if (method == null) {
                                    val owner = ReflectionRegistry.loadClass(2535 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 27, View.resolveSize(0, 0).toChar()) as Class<*>
                                    val b: Byte = 0
                                    val b1 = b
                                    val nameHolder = arrayOfNulls<Any>(1)
                                    buildString(b.toShort(), b1.toShort(), (b1 + 3).toByte(), nameHolder)
                                    // The method is looked up with two Object parameters and
                                    // invoked with a null receiver, which Java reflection allows
                                    // only for a static method.
                                    method = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                                    cache[1381282073] = method
                                }
                                (method as Method).invoke(null, counter, counter)
                            } catch (e: Throwable) {
                                // Method.invoke wraps a helper's exception in
                                // InvocationTargetException, so this rethrows the cause and
                                // callers see the helper's own exception.
                                throw e.cause ?: e
                            }
                        }
                    } else {
                        // The table character at offset i1 + index is the raw input for this
                        // position. The helper under -227177655 widens its code to a long.
                        val c2 = charTable!![i1 + index]
                        val longValue = try {
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[-227177655]
                            if (method == null) {
                                val i2 = 944 - View.MeasureSpec.getMode(0)
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                val owner = ReflectionRegistry.loadClass(i2, (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 58, ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 48346).toChar()) as Class<*>
                                val b: Byte = 0
                                // The final argument for the name lookup is taken from
                                // encodedBytes' length, truncated to a byte.
                                val b1 = encodedBytes!!.size.toByte()
                                val nameHolder = arrayOfNulls<Any>(1)
                                buildString(b.toShort(), b.toShort(), b1, nameHolder)
                                method = owner.getMethod(nameHolder[0] as String, Int::class.java)
                                cache[-227177655] = method
                            }
                            (method as Method).invoke(null, c2.code) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // The position is passed as a long together with seedKey and c1's code.
                        // The same table character therefore mixes differently at different
                        // positions.
                        val position = counter.index.toLong()
                        val key = seedKey
                        val mixed = try {
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[1361024280]
                            if (method == null) {
                                val owner = ReflectionRegistry.loadClass(TextUtils.lastIndexOf("", '0', 0, 0) + 3129, ImageFormat.getBitsPerPixel(0) + 29, Drawable.resolveOpacity(0, 0).toChar()) as Class<*>
                                val b: Byte = 0
                                val b1 = b
                                val nameHolder = arrayOfNulls<Any>(1)
                                buildString(b.toShort(), b1.toShort(), b1, nameHolder)
                                method = owner.getMethod(nameHolder[0] as String, Long::class.java, Long::class.java, Long::class.java, Int::class.java)
                                cache[1361024280] = method
                            }
                            (method as Method).invoke(null, longValue, position, key, c1.code) as Long
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Stored per position and read back in the second pass.
                        values[index] = mixed
                        try {
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[1381282073]
                            if (method == null) {
                                val owner = ReflectionRegistry.loadClass((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2535, View.MeasureSpec.getMode(0) + 27, Color.red(0).toChar()) as Class<*>
                                val b: Byte = 0
                                val b1 = b
                                val nameHolder = arrayOfNulls<Any>(1)
                                buildString(b.toShort(), b1.toShort(), (b1 + 3).toByte(), nameHolder)
                                method = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                                cache[1381282073] = method
                            }
                            (method as Method).invoke(null, counter, counter)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
            }

            /**
             * Writes size = 1 - 4*s1 bytes starting from b + 97, then moves the cursor i forward
             * and subtracts bArr[i] before each next byte. s1 must be 0 or negative, or the array
             * size goes negative. When s1 is 0 the size is 1, so the loop writes one byte and
             * returns without reading bArr.
             */
            private fun buildString(s: Short, s1: Short, b: Byte, objArr: Array<Any?>) {
                var i = 3 - s * 2
                val size = 1 - s1 * 4
                val bArr = encodedBytes
                var value = b + 97
                val bArr2 = ByteArray(size)
                val last = size - 1
                var pos = 0
                // A null encodedBytes replaces the b + 97 start with i - last.
                if (bArr == null) {
                    value = i + -last
                }
                while (true) {
                    bArr2[pos] = value.toByte()
                    if (pos == last) {
                        // Masking with 0xff maps each byte to a char from 0 to 255 rather than
                        // letting negative bytes sign-extend.
                        objArr[0] = String(CharArray(bArr2.size) { (bArr2[it].toInt() and 0xff).toChar() })
                        return
                    }
                    i++
                    val next = bArr!![i]
                    pos++
                    value += -next
                }
            }

            /**
             * Sets encodedBytes to a fresh array and keySeed; it is called only from the init
             * block above.
             */
            private fun init0() {
                encodedBytes = ByteArray(0)
                keySeed = 218
            }
        }
    }

    companion object {
        /**
         * Read by the outer buildString as the step table for helper method names.
         */
        private var encodedBytes: ByteArray? = null

        /**
         * Its low three bits choose the arguments for the name of the pair helper inside
         * decryptString.
         */
        private var keySeed = 0

        /**
         * Runs after encodedBytes and keySeed are initialized and before the counters, charTable
         * and seedChar. init0's values must be assigned after those two declarations so that their
         * defaults do not overwrite them.
         */
        init {
            init0()
        }

        /**
         * stateCounter and stateToggle are moved by decryptString, and lastState and stateIndex by
         * the outer class's methods. Every instance shares them.
         */
        private var stateCounter = 0

        private var stateToggle = 1

        private var lastState = 0

        private var stateIndex = 1

        /**
         * Mapped char by char into a per-call copy at the start of each decryptString call; the
         * array stored here is never replaced.
         */
        private var charTable: CharArray? = CharArray(0)

        /**
         * Mapped through the same helper as the table entries, and the result is the row width in
         * every row*width + column index.
         */
        private var seedChar = '\ub536'

        private fun buildString(s: Short, i: Int, s1: Short, objArr: Array<Any?>) {
            var sMax = s + 112
            val bArr = encodedBytes
            var b = s1 * 2 + 4
            val size = 1 - i * 2
            val bArr2 = ByteArray(size)
            val last = size - 1
            var b2 = 0
            // A null encodedBytes sets the start value to last + b and skips the first table slot.
            if (bArr == null) {
                sMax = last + b
                b++
            }
            while (true) {
                bArr2[b2] = sMax.toByte()
                if (b2 == last) {
                    objArr[0] = String(CharArray(bArr2.size) { (bArr2[it].toInt() and 0xff).toChar() })
                    return
                }
                val next = bArr!![b]
                b2++
                b++
                sMax += next
            }
        }

        // Decodes a label pairwise through the character table, using cached reflective helpers for the table positions.
        @Throws(Throwable::class)
        private fun decryptString(i: Int, b: Byte, s: String?, objArr: Array<Any?>) {
            // The encoded input is optional at this point, but every later branch that reads it
            // needs it to be non-null.
            val charArray = s?.toCharArray()
            // Carries the current pair and its row and column values to the reflective pair
            // helpers; firstRow, firstColumn, secondRow and secondColumn are read back from it
            // after each call.
            val androidRCallsContentItem = CipherState()
            var chars = charTable
            // Builds a mapped copy of the table for this call only, with each char sent through
            // the helper cached under -1127445508.
            if (chars != null) {
                val step = stateToggle + 31
                stateCounter = step % 128
                val cArr = CharArray(chars.size)
                var index = 0
                while (index < chars.size) {
                    val decoded = try {
                        val cache = ReflectionRegistry.methodCache
                        var method = cache[-1127445508]
                        if (method == null) {
                            method = (ReflectionRegistry.loadClass(ImageFormat.getBitsPerPixel(0) + 3226, 35 - Process.getGidForName(""), (Drawable.resolveOpacity(0, 0) + 28787).toChar()) as Class<*>).getMethod("", Int::class.java)
                            cache[-1127445508] = method
                        }
                        (method as Method).invoke(null, chars[index].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    cArr[index] = decoded
                    index++
                }
                chars = cArr
            }
            val c = seedChar
            // The mapped seedChar is the table width. For example, with width 5, row 2 and column
            // 3 address entry 13.
            val cArr2 = try {
                val cache = ReflectionRegistry.methodCache
                var method = cache[-1127445508]
                if (method == null) {
                    method = (ReflectionRegistry.loadClass(3225 - View.resolveSize(0, 0), ((Process.getThreadPriority(0) + 20) shr 6) + 36, (ImageFormat.getBitsPerPixel(0) + 28788).toChar()) as Class<*>).getMethod("", Int::class.java)
                    cache[-1127445508] = method
                }
                (method as Method).invoke(null, c.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val cArr3 = CharArray(i)
            var i2: Int
            // For an odd length, the last character is produced by its own step, and i2 becomes
            // the count of characters handled in pairs.
            if (i % 2 != 0) {
                val step = stateCounter + 55
                stateToggle = step % 128
                if (step % 2 == 0) {
                    i2 = i + 24
                    cArr3[i2] = (charArray!![i2].code shr b.toInt()).toChar()
                } else {
                    i2 = i - 1
                    // The unpaired last character is its input code minus b.
                    cArr3[i2] = (charArray!![i2].code - b).toChar()
                }
            } else {
                i2 = i
            }
            // Pairs are read as index and index + 1, so the loop needs i2 to be even, which both
            // paths above give when they reach it.
            if (i2 > 1) {
                androidRCallsContentItem.index = 0
                while (true) {
                    val index = androidRCallsContentItem.index
                    if (index >= i2) {
                        break
                    }
                    val cCharAt = charArray!![index]
                    androidRCallsContentItem.firstChar = cCharAt
                    val cCharAt2 = charArray[index + 1]
                    androidRCallsContentItem.secondChar = cCharAt2
                    // Two equal characters bypass the table: each is shifted down by b.
                    if (cCharAt == cCharAt2) {
                        val previous = stateCounter
                        val step = previous + 27
                        stateToggle = step % 128
                        cArr3[index] = (cCharAt.code - b).toChar()
                        cArr3[index + 1] = (cCharAt2.code - b).toChar()
                        stateToggle = (previous + 87) % 128
                    } else {
                        val v3 = try {
                            val cache = ReflectionRegistry.methodCache
                            var method = cache[-1691492177]
                            if (method == null) {
                                val owner = ReflectionRegistry.loadClass(1784 - (ViewConfiguration.getLongPressTimeout() shr 16), View.getDefaultSize(0, 0) + 46, (Process.myPid() shr 22).toChar()) as Class<*>
                                // keySeed and 7 keeps only the low three bits, and one less than
                                // that value is passed as both the length and the offset argument.
                                val b1 = (keySeed and 7).toByte()
                                val b2 = (b1 - 1).toByte()
                                val nameHolder = arrayOfNulls<Any>(1)
                                buildString(b1.toShort(), b2.toInt(), b2.toShort(), nameHolder)
                                method = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java, Int::class.java, Any::class.java, Any::class.java, Int::class.java, Any::class.java, Any::class.java, Int::class.java, Any::class.java, Any::class.java, Int::class.java, Any::class.java)
                                cache[-1691492177] = method
                            }
                            (method as Method).invoke(null, androidRCallsContentItem, androidRCallsContentItem, cArr2.code, androidRCallsContentItem, androidRCallsContentItem, cArr2.code, androidRCallsContentItem, androidRCallsContentItem, cArr2.code, androidRCallsContentItem, androidRCallsContentItem, cArr2.code, androidRCallsContentItem) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val firstColumn = androidRCallsContentItem.firstColumn
                        // When the helper's result equals firstColumn, a second helper gives the
                        // first output's table index. The second output uses secondRow*width +
                        // firstColumn.
                        if (v3 == firstColumn) {
                            val v1 = try {
                                val cache = ReflectionRegistry.methodCache
                                var method = cache[2137547764]
                                if (method == null) {
                                    val owner = ReflectionRegistry.loadClass(3070 - (ViewConfiguration.getFadingEdgeLength() shr 16), KeyEvent.getModifierMetaStateMask().toByte() + 30, (40840 - TextUtils.getOffsetAfter("", 0)).toChar()) as Class<*>
                                    val b1: Byte = 0
                                    val b2 = b1
                                    val nameHolder = arrayOfNulls<Any>(1)
                                    buildString(b1.toShort(), b2.toInt(), b2.toShort(), nameHolder)
                                    method = owner.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java, Int::class.java, Int::class.java, Any::class.java, Any::class.java, Int::class.java, Int::class.java, Any::class.java, Int::class.java, Any::class.java)
                                    cache[2137547764] = method
                                }
                                (method as Method).invoke(null, androidRCallsContentItem, androidRCallsContentItem, cArr2.code, cArr2.code, androidRCallsContentItem, androidRCallsContentItem, cArr2.code, cArr2.code, androidRCallsContentItem, cArr2.code, androidRCallsContentItem) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val v4 = androidRCallsContentItem.secondRow * cArr2.code + androidRCallsContentItem.firstColumn
                            val position = androidRCallsContentItem.index
                            cArr3[position] = chars!![v1]
                            cArr3[position + 1] = chars[v4]
                        } else {
                            val firstRow = androidRCallsContentItem.firstRow
                            val secondRow = androidRCallsContentItem.secondRow
                            // For different rows, each output reads its own row and column from
                            // the table as row*width + column.
                            if (firstRow != secondRow) {
                                val v5 = secondRow * cArr2.code + androidRCallsContentItem.secondColumn
                                val position = androidRCallsContentItem.index
                                cArr3[position] = chars!![firstRow * cArr2.code + firstColumn]
                                cArr3[position + 1] = chars[v5]
                                stateCounter = (stateToggle + 105) % 128
                            } else {
                                stateToggle = (stateCounter + 19) % 128
                                // For equal rows, each column moves one step left and wraps. With
                                // width 5, column 0 becomes 4 and column 3 becomes 2. The moved
                                // columns are also written back into the state object.
                                val v2 = (androidRCallsContentItem.secondColumn + cArr2.code - 1) % cArr2.code
                                androidRCallsContentItem.secondColumn = v2
                                val v6 = (firstColumn + cArr2.code - 1) % cArr2.code
                                androidRCallsContentItem.firstColumn = v6
                                val position = androidRCallsContentItem.index
                                cArr3[position] = chars!![firstRow * cArr2.code + v2]
                                cArr3[position + 1] = chars[secondRow * cArr2.code + v6]
                            }
                        }
                    }
                    // Advances past both characters of the pair just written.
                    androidRCallsContentItem.index += 2
                }
            }
            var i7 = 0
            // XORs each output char with a 16-bit mask. The parity of stateToggle + 71 picks the
            // mask and the step, and the odd branch jumps 73 positions ahead.
            while (i7 < i) {
                val step = stateToggle + 71
                stateCounter = step % 128
                if (step % 2 != 0) {
                    cArr3[i7] = (cArr3[i7].code xor 0x38de).toChar()
                    i7 += 73
                    continue
                }
                cArr3[i7] = (cArr3[i7].code xor 0x359a).toChar()
                i7++
            }
            val result = String(cArr3)
            val step = stateCounter + 7
            stateToggle = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            // Delivers the label through the caller's one-element holder, which toString then
            // casts and interns.
            objArr[0] = result
        }

        private fun init0() {
            encodedBytes = ByteArray(0)
            keySeed = 17
        }
    }
}
