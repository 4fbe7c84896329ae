/*
 * Adds a fixed set of HTTP headers to every outgoing OkHttp request, mixing device details with
 * header names and constant values that are decoded at run time. intercept reads brand,
 * manufacturer and model through DeviceInfoProvider, and the locale and package name through the
 * optional Context, falling back to decoded strings when a value is empty. It then calls
 * decryptWords and decryptChars to build each header, and hands the finished request to
 * chain.proceed. Both decoders look up their helper methods by reflection through ReflectionCache,
 * get those method names from decryptBytes, and cache each Method under a numeric id. intercept
 * and the decoders share the companion's counters and tables, so the companion init has to run
 * before any header is built.
 */
package io.unico.internal

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.Locale
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Holds only an optional Context. A null context is allowed: the language header and both
 * package-name headers then carry empty strings instead of failing.
 */
internal class HeaderInterceptor(private val context: Context?) : Interceptor {
    /**
     * Builds one new request from chain.request() using twelve addHeader calls. addHeader appends,
     * so any headers already present under the same names are kept next to the new ones rather
     * than replaced. It returns whatever chain.proceed yields without inspecting it.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        // sequenceA is only ever written as a value % 128 starting from 0, so start falls in
        // 77..204. The % 128 keeps sequenceB in 0..127.
        val start = sequenceA + 77
        sequenceB = start % 128
        val primaryName: String
        val hasPrimaryName: Boolean
        if (start % 2 == 0) {
            primaryName = DeviceInfoProvider.getBrand()
            val length = primaryName.length
            // Always throws ArithmeticException
            val quotient = 21 / 0
            hasPrimaryName = length > 0
        } else {
            // The brand counts as present only when it is non-empty.
            primaryName = DeviceInfoProvider.getBrand()
            hasPrimaryName = primaryName.length > 0
        }
        // This only advances the shared counter and does not affect which name is chosen.
        if (hasPrimaryName) {
            val next = sequenceA + 113
            sequenceB = next % 128
        }
        var keepPrimaryName = false
        if (hasPrimaryName) {
            // A non-empty brand is still dropped when it equals this decoded default string. In
            // that case the manufacturer is tried instead. In Kotlin, != calls equals, so intern()
            // does not change the outcome of the comparison.
            val defaultName = arrayOfNulls<Any>(1)
            decryptWords(IntArray(0), (ViewConfiguration.getWindowTouchSlop() shr 8) + 7, defaultName)
            if (primaryName != (defaultName[0] as String).intern()) {
                val next = sequenceB + 57
                sequenceA = next % 128
                keepPrimaryName = true
            }
        }
        // name ends up as the brand if kept, else a non-empty manufacturer, else the decoded
        // fallback. It is therefore never null by the time it goes into the combined
        // name-and-version header.
        var name: String? = if (keepPrimaryName) primaryName else null
        if (name == null) {
            // The manufacturer is read only when the brand is empty or matched the decoded
            // default.
            val fallbackName: String = DeviceInfoProvider.getManufacturer()
            name = if (fallbackName.length > 0) fallbackName else null
            if (name == null) {
                val out = arrayOfNulls<Any>(1)
                decryptWords(IntArray(0), (ViewConfiguration.getPressedStateDuration() shr 16) + 7, out)
                name = (out[0] as String).intern()
            }
        }

        // The model is kept only when it is non-empty and the advanced counter is odd. With
        // sequenceA at 0, next is 109, which is odd, so the model is used. With sequenceA at 1,
        // next is 110, and the decoded fallback replaces even a non-empty model.
        val versionName: String = DeviceInfoProvider.getModel()
        var keepVersion = false
        if (versionName.length > 0) {
            val next = sequenceA + 109
            sequenceB = next % 128
            keepVersion = next % 2 != 0
        }
        var version: String? = if (keepVersion) versionName else null
        // version is null here either because the model was empty or because the parity check
        // rejected it. Both cases get the same decoded fallback string.
        if (version == null) {
            val next = sequenceA + 89
            sequenceB = next % 128
            val out = arrayOfNulls<Any>(1)
            decryptWords(IntArray(0), ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 7, out)
            version = (out[0] as String).intern()
        }

        // locale stays null whenever the context, its Resources or its Configuration is missing.
        // The language header then sends an empty string.
        val locale: Locale?
        if (context != null) {
            val step = sequenceA + 61
            sequenceB = step % 128
            if (step % 2 == 0) {
                context.resources
                throw NullPointerException()
            }
            val resources: Resources? = context.resources
            if (resources != null) {
                val next = sequenceB + 97
                sequenceA = next % 128
                if (next % 2 != 0) {
                    resources.configuration
                    throw NullPointerException()
                }
                val configuration: Configuration? = resources.configuration
                locale = if (configuration != null) {
                    // From API 24 the first entry of the LocaleList is the primary locale. Older
                    // releases expose only the single deprecated locale field.
                    if (Build.VERSION.SDK_INT >= 24) {
                        configuration.locales[0]
                    } else {
                        @Suppress("DEPRECATION")
                        configuration.locale
                    }
                } else {
                    null
                }
            } else {
                locale = null
            }
        } else {
            locale = null
        }

        // Each addHeader result is assigned back to builder, so all twelve headers build up on one
        // builder that is built just before proceed.
        var builder = chain.request().newBuilder()

        val firstKeyOut = arrayOfNulls<Any>(1)
        // decryptChars takes a seed char, a length and an offset into charTable.
        // Gravity.getAbsoluteGravity(0, 0) returns 0, so the seed here is char 25123.
        decryptChars(
            (Gravity.getAbsoluteGravity(0, 0) + 25123).toChar(),
            22 - (ViewConfiguration.getLongPressTimeout() shr 16),
            android.os.Process.myPid() shr 22,
            firstKeyOut
        )
        val firstKey = (firstKeyOut[0] as String).intern()
        val firstValueOut = arrayOfNulls<Any>(1)
        decryptChars(
            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
            7 - View.getDefaultSize(0, 0),
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 22,
            firstValueOut
        )
        // The value is interned and sent exactly as decoded. Nothing from the device goes into
        // this first header.
        builder = builder.addHeader(firstKey, (firstValueOut[0] as String).intern())

        val releaseKeyOut = arrayOfNulls<Any>(1)
        // View.resolveSizeAndState(0, 0, 0) returns 0, so decryptWords is asked for 24 characters
        // for this header name.
        decryptWords(IntArray(0), 24 - View.resolveSizeAndState(0, 0, 0), releaseKeyOut)
        // The header value is the platform release string from Build.VERSION.RELEASE, sent
        // unchanged.
        builder = builder.addHeader((releaseKeyOut[0] as String).intern(), Build.VERSION.RELEASE)

        val nameVersionKeyOut = arrayOfNulls<Any>(1)
        // convertQuartSecToDecDegrees(0) is 0.0. The nested if maps it to its sign (1, 0 or -1),
        // so the requested length is 20.
        val quartSecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        decryptWords(
            IntArray(0),
            20 - (if (quartSecDegrees > 0.0) 1 else if (quartSecDegrees == 0.0) 0 else -1),
            nameVersionKeyOut
        )
        // name and version are joined with a single space. A brand X and a rejected model, for
        // example, give X followed by the decoded version fallback.
        builder = builder.addHeader((nameVersionKeyOut[0] as String).intern(), "$name $version")

        val languageKeyOut = arrayOfNulls<Any>(1)
        // makeMeasureSpec(0, 0) is 0, so this name is 20 characters long.
        decryptWords(IntArray(0), View.MeasureSpec.makeMeasureSpec(0, 0) + 20, languageKeyOut)
        val languageKey = (languageKeyOut[0] as String).intern()
        // Locale.getLanguage gives the language code, such as en. A missing locale sends an empty
        // string instead of omitting the header.
        val language = locale?.language
        builder = builder.addHeader(languageKey, language ?: "")

        val packageKeyOut = arrayOfNulls<Any>(1)
        decryptWords(IntArray(0), (ViewConfiguration.getDoubleTapTimeout() shr 16) + 21, packageKeyOut)
        val packageKey = (packageKeyOut[0] as String).intern()
        // packageName is read straight from the context. It falls back to an empty string only
        // when the context is null.
        val packageName = context?.packageName
        builder = builder.addHeader(packageKey, packageName ?: "")

        val sixthKeyOut = arrayOfNulls<Any>(1)
        // The nested if maps the timeout to its sign, -1, 0 or 1. The requested length is
        // therefore 20, 19 or 18.
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        decryptWords(
            IntArray(0),
            19 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
            sixthKeyOut
        )
        val sixthKey = (sixthKeyOut[0] as String).intern()
        val sixthValueOut = arrayOfNulls<Any>(1)
        // TextUtils.lastIndexOf on an empty string finds nothing and returns -1, so this value has
        // length 5.
        decryptChars(
            (View.MeasureSpec.getSize(0) + 28790).toChar(),
            TextUtils.lastIndexOf("", '0') + 6,
            28 - KeyEvent.getModifierMetaStateMask().toByte(),
            sixthValueOut
        )
        builder = builder.addHeader(sixthKey, (sixthValueOut[0] as String).intern())

        val seventhKeyOut = arrayOfNulls<Any>(1)
        // Color.red(0) is 0, so the name is 16 characters long.
        decryptWords(IntArray(0), 16 - Color.red(0), seventhKeyOut)
        val seventhKey = (seventhKeyOut[0] as String).intern()
        val seventhValueOut = arrayOfNulls<Any>(1)
        decryptWords(IntArray(0), 5 - (android.os.Process.myTid() shr 22), seventhValueOut)
        builder = builder.addHeader(seventhKey, (seventhValueOut[0] as String).intern())

        val eighthKeyOut = arrayOfNulls<Any>(1)
        // getPackedPositionChild(0L) returns -1 because packed position 0 is a group position, so
        // the seed is char 0. getTrimmedLength("") is 0, giving offset 34.
        decryptChars(
            (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
            KeyEvent.getModifierMetaStateMask().toByte() + 21,
            TextUtils.getTrimmedLength("") + 34,
            eighthKeyOut
        )
        val eighthKey = (eighthKeyOut[0] as String).intern()
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val eighthValueOut = arrayOfNulls<Any>(1)
        // The seed is 28789 plus the sign of the zoom timeout. Drawable.resolveOpacity(0, 0)
        // returns 0 when both arguments are equal, so the offset is 29.
        decryptChars(
            ((if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 28789).toChar(),
            5 - (android.os.Process.myTid() shr 22),
            29 - Drawable.resolveOpacity(0, 0),
            eighthValueOut
        )
        builder = builder.addHeader(eighthKey, (eighthValueOut[0] as String).intern())

        val ninthKeyOut = arrayOfNulls<Any>(1)
        // The offset is 54 because resolveOpacity(0, 0) is 0. The name is read from a different
        // part of charTable than the values at offset 29.
        decryptChars(
            (39767 - MotionEvent.axisFromString("")).toChar(),
            22 - (android.os.Process.myPid() shr 22),
            Drawable.resolveOpacity(0, 0) + 54,
            ninthKeyOut
        )
        val ninthKey = (ninthKeyOut[0] as String).intern()
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val ninthValueOut = arrayOfNulls<Any>(1)
        // complexToFraction(0, 0f, 0f) is 0.0f, which makes the seed 28790. normalizeMetaState(0)
        // and getDefaultSize(0, 0) are both 0, giving length 5 at offset 29. That is the same
        // slice of charTable the eighth value reads, decoded with a seed that can differ only by
        // the sign term.
        decryptChars(
            ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 28790).toChar(),
            5 - KeyEvent.normalizeMetaState(0),
            View.getDefaultSize(0, 0) + 29,
            ninthValueOut
        )
        builder = builder.addHeader(ninthKey, (ninthValueOut[0] as String).intern())

        val tenthKeyOut = arrayOfNulls<Any>(1)
        // TextUtils.indexOf on an empty string returns -1, so this name is 20 characters long.
        decryptWords(IntArray(0), TextUtils.indexOf("", '0', 0, 0) + 21, tenthKeyOut)
        val tenthKey = (tenthKeyOut[0] as String).intern()
        val tenthValueOut = arrayOfNulls<Any>(1)
        decryptWords(IntArray(0), 5 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), tenthValueOut)
        builder = builder.addHeader(tenthKey, (tenthValueOut[0] as String).intern())

        val secondPackageKeyOut = arrayOfNulls<Any>(1)
        // Color.rgb(0, 0, 0) is opaque black, -16777216, so the length argument works out to 24.
        decryptChars(
            ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 7860).toChar(),
            Color.rgb(0, 0, 0) + 16777240,
            76 - (android.os.Process.myTid() shr 22),
            secondPackageKeyOut
        )
        val secondPackageKey = (secondPackageKeyOut[0] as String).intern()
        // The same package name is sent a second time under a different header name. A null
        // context again gives an empty string.
        val secondPackageName: String?
        if (context != null) {
            val step = sequenceA + 95
            sequenceB = step % 128
            if (step % 2 == 0) {
                secondPackageName = context.packageName
                // Always throws ArithmeticException
                val quotient = 58 / 0
            } else {
                secondPackageName = context.packageName
            }
        } else {
            secondPackageName = null
        }
        builder = builder.addHeader(secondPackageKey, secondPackageName ?: "")

        // Any thread time above -1 makes the sign term 1, so the seed is char 0. The quart-second
        // sign is 0, giving offset 100, and resolveOpacity(0, 0) gives length 14.
        val threadTime = SystemClock.currentThreadTimeMillis()
        val quartSecDegrees1 = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val uuidKeyOut = arrayOfNulls<Any>(1)
        decryptChars(
            (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
            Drawable.resolveOpacity(0, 0) + 14,
            (if (quartSecDegrees1 > 0.0) 1 else if (quartSecDegrees1 == 0.0) 0 else -1) + 100,
            uuidKeyOut
        )
        // Each call to intercept sends a new random UUID in its standard 36-character text form.
        // The request is built and proceeded in this same expression.
        val response = chain.proceed(builder.addHeader((uuidKeyOut[0] as String).intern(), UUID.randomUUID().toString()).build())
        // This counter step runs only if chain.proceed returns normally. An exception from proceed
        // skips it and propagates to the caller.
        val last = sequenceA + 15
        sequenceB = last % 128
        return response
    }

    /**
     * These fields belong to the companion, so every HeaderInterceptor instance and every call to
     * intercept reads and writes the same values.
     */
    companion object {
        /**
         * The byte source for decryptBytes. initStringTable replaces null with an array before any
         * decode runs.
         */
        private var stringTable: ByteArray? = null
        /**
         * Only the low three bits are used, as the nameKey for the counter-step method name. 106
         * and 7 is 2.
         */
        private var tableKey: Int = 0
        /**
         * All four counters are written only as a sum % 128 after init, so they stay within
         * 0..127. cursorA and cursorB are stepped by the decoders, sequenceA and sequenceB by
         * intercept.
         */
        private var cursorA: Int
        private var cursorB: Int
        private var sequenceA: Int
        private var sequenceB: Int
        /**
         * The round-key source for decryptWords. Each entry goes through a reflective int-to-int
         * method before use. When any input is decoded, the result must hold at least 18 keys: 16
         * rounds plus two final keys.
         */
        private var wordTable: IntArray?
        private var charKey: Long
        /**
         * decryptChars reads this at offset + position, so offset + length must stay within its
         * size.
         */
        private var charTable: CharArray

        /**
         * The property initializers run before this block. tableKey therefore goes from 0 to 0
         * again and then to 106 inside initStringTable. Reversing the two statements would leave
         * it at 0.
         */
        init {
            tableKey = 0
            initStringTable()
            cursorA = 0
            cursorB = 1
            sequenceA = 0
            sequenceB = 1
            wordTable = IntArray(0)
            // charKey is never changed after this point. It is passed unchanged as the third long
            // to every per-character decode.
            charKey = -314544370051640976L
            charTable = CharArray(0)
        }

        // Decodes a string from pairs of 32-bit words using the round keys in wordTable
        private fun decryptWords(input: IntArray, count: Int, output: Array<Any?>) {
            // cipher carries the left and right halves and the current word index into input
            // across the reflective calls. cs holds one decoded block of four chars.
            val cipher = CipherState()
            val cs = CharArray(4)
            // The output buffer holds two chars per input word, so an empty input gives an empty
            // buffer.
            val cs1 = CharArray(input.size * 2)
            var words = wordTable
            if (words != null) {
                val length = words.size
                val decoded = IntArray(length)
                var i = 0
                while (i < length) {
                    // Each step advances cursorA, and its parity picks one of two lookups that
                    // resolve the same cached method.
                    val step = cursorB + 9
                    cursorA = step % 128
                    if (step % 2 != 0) {
                        val word = words[i]
                        val value = try {
                            // Cache id -1489075421 is shared by both passes and all four branches.
                            // Whichever branch resolves first stores the Method, and every later
                            // call skips resolveClass and getMethod.
                            var method = ReflectionCache.methodCache[-1489075421]
                            if (method == null) {
                                val complexToFloat = TypedValue.complexToFloat(0)
                                // complexToFloat(0) is 0.0f, so the sign term is 0 and classIndex
                                // is 267.
                                val classIndex = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 267
                                val classKey = (4923 - (android.os.Process.myPid() shr 22)).toChar()
                                val complexToFloat1 = TypedValue.complexToFloat(0)
                                method = (ReflectionCache.resolveClass(
                                    classIndex,
                                    classKey,
                                    (if (complexToFloat1 > 0.0f) 1 else if (complexToFloat1 == 0.0f) 0 else -1) + 37
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache[-1489075421] = method
                            }
                            (method as Method).invoke(null, word) as Int
                        } catch (e: Throwable) {
                            // Method.invoke wraps exceptions thrown by the target in
                            // InvocationTargetException. Rethrowing the cause surfaces the
                            // original exception. Lookup errors have no cause and propagate
                            // unchanged.
                            throw e.cause ?: e
                        }
                        decoded[i] = value
                        i = i ushr 1
                        continue
                    }
                    val word = words[i]
                    val value = try {
                        var method = ReflectionCache.methodCache[-1489075421]
                        if (method == null) {
                            // This branch resolves the class from the same literals, 267, 4923 and
                            // 37, offset by platform terms instead of sign terms.
                            method = (ReflectionCache.resolveClass(
                                267 - (ViewConfiguration.getEdgeSlop() shr 16),
                                (TextUtils.indexOf("", "", 0) + 4923).toChar(),
                                37 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                            ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[-1489075421] = method
                        }
                        (method as Method).invoke(null, word) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[i] = value
                    i++
                }
                // Only the length of words is used after this point. The keys themselves come from
                // the second pass.
                words = decoded
            }
            // A null wordTable skips the first pass and leaves words null, so the !! throws
            // NullPointerException.
            val length = words!!.size
            val keys = IntArray(length)
            var words1 = wordTable
            if (words1 != null) {
                val length1 = words1.size
                val decoded = IntArray(length1)
                var i = 0
                while (i < length1) {
                    val step = cursorA + 83
                    cursorB = step % 128
                    if (step % 2 != 0) {
                        val word = words1[i]
                        val value = try {
                            var method = ReflectionCache.methodCache[-1489075421]
                            if (method == null) {
                                // getCapsMode on an empty string returns 0, and PointF.length(0,
                                // 0) is 0.0f. The lookup therefore uses 267 and 37 again.
                                val classIndex = TextUtils.getCapsMode("", 0, 0) + 267
                                val classKey = ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 4923).toChar()
                                val pointLength = PointF.length(0.0f, 0.0f)
                                method = (ReflectionCache.resolveClass(
                                    classIndex,
                                    classKey,
                                    37 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache[-1489075421] = method
                            }
                            (method as Method).invoke(null, word) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = value
                        i++
                    } else {
                        val word = words1[i]
                        val value = try {
                            var method = ReflectionCache.methodCache[-1489075421]
                            if (method == null) {
                                // Color.argb(0, 0, 0, 0) and Color.red(0) are both 0, so this
                                // branch matches the one above.
                                val classIndex = 267 - Color.argb(0, 0, 0, 0)
                                val classKey = (Color.red(0) + 4923).toChar()
                                val pointLength = PointF.length(0.0f, 0.0f)
                                method = (ReflectionCache.resolveClass(
                                    classIndex,
                                    classKey,
                                    37 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
                                ) as Class<*>).getMethod("", Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache[-1489075421] = method
                            }
                            (method as Method).invoke(null, word) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = value
                        i %= 1
                    }
                }
                words1 = decoded
            }
            // Both passes read the same wordTable, so words1 and keys have the same length.
            System.arraycopy(words1, 0, keys, 0, length)
            // index counts 32-bit words in input, not output characters.
            cipher.index = 0

            // Each block uses input[index] and input[index + 1], so input has to hold an even
            // number of words.
            while (cipher.index < input.size) {
                val index = cipher.index
                val step = cursorB + 87
                cursorA = step % 128
                val first = input[index]
                // Each word splits into its high and low 16 bits. For example, 0x00410042 gives
                // chars 0x0041 and 0x0042, and left rebuilds 0x00410042 from them.
                val c0 = (first shr 16).toChar()
                cs[0] = c0
                val c1 = first.toChar()
                cs[1] = c1
                val c2 = (input[index + 1] shr 16).toChar()
                cs[2] = c2
                val c3 = input[index + 1].toChar()
                cs[3] = c3
                cipher.left = (c0.code shl 16) + c1.code
                cipher.right = (c2.code shl 16) + c3.code
                // CipherState.expandKey gets the keys array before the rounds and again after the
                // block is finished.
                CipherState.expandKey(keys)
                // Sixteen Feistel rounds. Each round XORs keys[round] into left and passes the
                // mixed value to the reflective four-argument method. That method's int result
                // becomes the new right half, and the old right half moves to left.
                for (round in 0 until 16) {
                    cipher.left = cipher.left xor keys[round]
                    val mixed = CipherState.mix(cipher.left)
                    val value = try {
                        var method = ReflectionCache.methodCache[-1456527497]
                        if (method == null) {
                            // Color.rgb(0, 0, 0) is -16777216, so classIndex works out to 230.
                            val classIndex = -16776986 - Color.rgb(0, 0, 0)
                            val classKey = (android.os.Process.myTid() shr 22).toChar()
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            method = (ReflectionCache.resolveClass(
                                classIndex,
                                classKey,
                                38 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
                            ) as Class<*>).getMethod(
                                "",
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectionCache.methodCache[-1456527497] = method
                        }
                        (method as Method).invoke(null, cipher, mixed, cipher, cipher) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    cipher.left = cipher.right
                    cipher.right = value
                }
                val left = cipher.left
                val right = cipher.right
                // The halves are swapped back after the last round, and each is XORed with one of
                // the two final keys, keys[16] and keys[17].
                val newRight = left xor keys[16]
                cipher.right = newRight
                val newLeft = right xor keys[17]
                cipher.left = newLeft
                // ushr fills with zeros, so the high half stays an unsigned 16-bit value even when
                // newLeft is negative.
                cs[0] = (newLeft ushr 16).toChar()
                cs[1] = newLeft.toChar()
                cs[2] = (newRight ushr 16).toChar()
                cs[3] = newRight.toChar()
                CipherState.expandKey(keys)
                val position = cipher.index
                // Output chars land at twice the word index, which matches the two chars per input
                // word allotted in cs1.
                cs1[position * 2] = cs[0]
                cs1[position * 2 + 1] = cs[1]
                cs1[position * 2 + 2] = cs[2]
                cs1[position * 2 + 3] = cs[3]
                // This is the only call in the loop that receives cipher after the block is
                // written. The loop ends only once cipher.index reaches input.size.
                try {
                    var method = ReflectionCache.methodCache[-1712713066]
                    if (method == null) {
                        // TextUtils.indexOf on an empty string returns -1, so classIndex is 304.
                        val classIndex = 303 - TextUtils.indexOf("", '0', 0)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        method = (ReflectionCache.resolveClass(
                            classIndex,
                            ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toChar(),
                            Color.red(0) + 34
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-1712713066] = method
                    }
                    (method as Method).invoke(null, cipher, cipher)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first count chars are kept, so count must not exceed input.size * 2.
            output[0] = String(cs1, 0, count)
        }

        // Decodes a string from charTable, one reflective step per character
        private fun decryptChars(seed: Char, length: Int, offset: Int, output: Array<Any?>) {
            // counter.position drives both loops below. It is read for the charTable index and
            // passed to the stage-two decode.
            val counter = CounterState()
            // One long per output character holds the stage-two result before it is narrowed to a
            // char.
            val ls = LongArray(length)
            counter.position = 0
            while (counter.position < length) {
                val position = counter.position
                // The parity of the step chooses how the charTable index is formed.
                val step = cursorB + 121
                cursorA = step % 128
                if (step % 2 != 0) {
                    val encoded = charTable[offset / position]
                    val mixed = try {
                        // Stage one passes the char code through an int-to-long method. nameStart
                        // is -1, so decryptBytes gets a b of 0 and returns a one-character name
                        // without reading stringTable.
                        var method = ReflectionCache.methodCache[-591996284]
                        if (method == null) {
                            // getPackedPositionGroup(0L) is 0, so classIndex is 2684.
                            val classIndex = 2684 - ExpandableListView.getPackedPositionGroup(0L)
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cls = ReflectionCache.resolveClass(
                                classIndex,
                                ((if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 29447).toChar(),
                                44 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
                            ) as Class<*>
                            val nameKey: Byte = 1
                            val nameStart = (-nameKey).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decryptBytes(nameKey.toShort(), nameStart.toShort(), (nameStart + 1).toByte(), methodName)
                            method = cls.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[-591996284] = method
                        }
                        (method as Method).invoke(null, encoded.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Stage two combines the stage-one long with the position, charKey and the
                    // seed's char code, using a method cached under 1636254147.
                    val decoded = try {
                        var method = ReflectionCache.methodCache[1636254147]
                        if (method == null) {
                            // TextUtils.indexOf with an empty needle returns the start, 0, so
                            // classIndex is 1209.
                            val classIndex = 1209 - TextUtils.indexOf("", "")
                            val classKey = TextUtils.indexOf("", "", 0, 0).toChar()
                            // AudioTrack.getMaxVolume() is 1.0f, so the sign term is 1 and the
                            // last argument is 41.
                            val maxVolume = AudioTrack.getMaxVolume()
                            val cls = ReflectionCache.resolveClass(
                                classIndex,
                                classKey,
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 40
                            ) as Class<*>
                            val nameKey: Byte = 0
                            val nameStart = (nameKey - 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decryptBytes(nameKey.toShort(), nameStart.toShort(), (nameStart + 1).toByte(), methodName)
                            val longType = Long::class.javaPrimitiveType
                            method = cls.getMethod(
                                methodName[0] as String,
                                longType,
                                longType,
                                longType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache[1636254147] = method
                        }
                        (method as Method).invoke(null, mixed, counter.position.toLong(), charKey, seed.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    ls[position] = decoded
                    // The third call receives counter and is the only call here that could move
                    // position forward. Method id -1194205056 is shared with the other branch and
                    // with the second loop.
                    try {
                        var method = ReflectionCache.methodCache[-1194205056]
                        if (method == null) {
                            val cls = ReflectionCache.resolveClass(
                                1087 - (android.os.Process.myPid() shr 22),
                                (TextUtils.getOffsetAfter("", 0) + 18491).toChar(),
                                34 - MotionEvent.axisFromString("")
                            ) as Class<*>
                            // With tableKey at 106, nameKey is 2 and nameStart is -1. That again
                            // gives b of 0 and a one-character name.
                            val nameKey = (tableKey and 7).toByte()
                            val nameStart = (nameKey - 3).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decryptBytes(nameKey.toShort(), nameStart.toShort(), (nameStart + 1).toByte(), methodName)
                            method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[-1194205056] = method
                        }
                        (method as Method).invoke(null, counter, counter)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // This branch reads the encoded char at offset + position, so position 0 reads
                    // charTable[offset].
                    val encoded = charTable[offset + position]
                    val mixed = try {
                        var method = ReflectionCache.methodCache[-591996284]
                        if (method == null) {
                            val cls = ReflectionCache.resolveClass(
                                2684 - (ViewConfiguration.getScrollBarSize() shr 8),
                                (29447 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                43 - (ViewConfiguration.getTapTimeout() shr 16)
                            ) as Class<*>
                            val nameKey: Byte = 1
                            val nameStart = (-nameKey).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decryptBytes(nameKey.toShort(), nameStart.toShort(), (nameStart + 1).toByte(), methodName)
                            method = cls.getMethod(methodName[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[-591996284] = method
                        }
                        (method as Method).invoke(null, encoded.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val decoded = try {
                        var method = ReflectionCache.methodCache[1636254147]
                        if (method == null) {
                            // View.resolveSize(0, 0) and resolveSizeAndState(0, 0, 0) are both 0,
                            // so the lookup starts from 1209 and char 0.
                            val classIndex = View.resolveSize(0, 0) + 1209
                            val classKey = View.resolveSizeAndState(0, 0, 0).toChar()
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val cls = ReflectionCache.resolveClass(
                                classIndex,
                                classKey,
                                42 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                            ) as Class<*>
                            val nameKey: Byte = 0
                            val nameStart = (nameKey - 1).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decryptBytes(nameKey.toShort(), nameStart.toShort(), (nameStart + 1).toByte(), methodName)
                            val longType = Long::class.javaPrimitiveType
                            method = cls.getMethod(
                                methodName[0] as String,
                                longType,
                                longType,
                                longType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache[1636254147] = method
                        }
                        (method as Method).invoke(null, mixed, counter.position.toLong(), charKey, seed.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    ls[position] = decoded
                    try {
                        var method = ReflectionCache.methodCache[-1194205056]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            // getMaxVolume() is 1.0f, so the first argument is 1087, matching the
                            // other branch's 1087 minus the pid term.
                            val cls = ReflectionCache.resolveClass(
                                1088 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                (18491 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                                (android.os.Process.myPid() shr 22) + 35
                            ) as Class<*>
                            val nameKey = (tableKey and 7).toByte()
                            val nameStart = (nameKey - 3).toByte()
                            val methodName = arrayOfNulls<Any>(1)
                            decryptBytes(nameKey.toShort(), nameStart.toShort(), (nameStart + 1).toByte(), methodName)
                            method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[-1194205056] = method
                        }
                        (method as Method).invoke(null, counter, counter)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The second loop narrows the stored longs into chars, again advancing only through
            // the counter call.
            val cs = CharArray(length)
            counter.position = 0

            while (counter.position < length) {
                val position = counter.position
                val step = cursorB + 59
                cursorA = step % 128
                // Only the low 16 bits survive. 0x10041, for example, becomes char 0x0041.
                cs[position] = ls[position].toInt().toChar()
                try {
                    var method = ReflectionCache.methodCache[-1194205056]
                    if (method == null) {
                        // resolveOpacity(0, 0) and normalizeMetaState(0) are both 0. lastIndexOf
                        // on an empty string returns -1, so the last argument is 35.
                        val cls = ReflectionCache.resolveClass(
                            1087 - Drawable.resolveOpacity(0, 0),
                            (KeyEvent.normalizeMetaState(0) + 18491).toChar(),
                            34 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>
                        val nameKey = (tableKey and 7).toByte()
                        val nameStart = (nameKey - 3).toByte()
                        val methodName = arrayOfNulls<Any>(1)
                        decryptBytes(nameKey.toShort(), nameStart.toShort(), (nameStart + 1).toByte(), methodName)
                        method = cls.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-1194205056] = method
                    }
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val next = cursorB + 1
                cursorA = next % 128
            }
            // The result always has exactly length characters, taken in position order.
            output[0] = String(cs)
        }

        // Decodes a method name from stringTable
        private fun decryptBytes(s: Short, s1: Short, b: Byte, output: Array<Any?>) {
            // index starts at s1 + 4 and is incremented before each read, so the first table byte
            // used is at s1 + 5.
            var index = s1 + 4
            val bs = stringTable
            // size is b * 2 + 1, so a b of 0 gives one byte and a b of 3 gives seven.
            val size = b * 2 + 1
            // The first byte comes from s alone, computed as an Int and narrowed only when stored.
            var value = s * 2 + 102
            val bytes = ByteArray(size)
            val last = size - 1
            var i = 0
            // Without a table, the first byte is derived from the start index and the last
            // position instead.
            if (bs == null) {
                value = index + -last
            }
            while (true) {
                // toByte keeps only the low 8 bits, so 300, for example, is stored as 44.
                bytes[i] = value.toByte()
                // The loop stops right after writing position last, so exactly size bytes are
                // filled. A one-byte name never reads stringTable.
                if (i == last) {
                    // Each byte becomes a char with a zero high byte
                    output[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Each following byte is the previous value minus the next table byte. bs!! throws
                // NullPointerException once a name longer than one byte is needed without a table.
                index++
                i++
                value += -bs!![index]
            }
        }

        /**
         * Called from the companion init after tableKey is first set, so the 106 written here is
         * the value the decoders see.
         */
        private fun initStringTable() {
            stringTable = ByteArray(0)
            tableKey = 106
        }
    }
}
