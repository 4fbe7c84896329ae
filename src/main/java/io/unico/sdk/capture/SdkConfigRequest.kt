package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The constructor is private, so only code inside this class can create instances. Each property
 * is a public JVM field whose backing field carries its Gson key, and the JSON key for packageName
 * is the literal packgeName as written, so JSON written or read through these annotations uses
 * that spelling.
 */
class SdkConfigRequest private constructor(
    @field:SerializedName("apiKey")
    @JvmField
    var apiKey: String,
    @field:SerializedName("packgeName")
    @JvmField
    var packageName: String,
    @field:SerializedName("language")
    @JvmField
    var language: String,
    @field:SerializedName("features")
    @JvmField
    var features: List<String>,
    @field:SerializedName("antiTamper")
    @JvmField
    var antiTamper: SecurityFlags? = null,
    @field:SerializedName("session")
    @JvmField
    var session: Session? = null,
    @field:SerializedName("mobileTech")
    @JvmField
    var mobileTech: String = run {
        /**
         * This default runs on each construction that passes no mobileTech. decodeBlocks writes
         * its text into the one-slot array, and View.resolveSizeAndState(0, 0, 0) returns 0 for an
         * unspecified spec of size 0, so the requested length is 7.
         */
        val out = arrayOfNulls<Any>(1)
        /**
         * The decoded text is interned on the next line, so equal decoded texts share one pooled
         * String instance.
         */
        decodeBlocks("", View.resolveSizeAndState(0, 0, 0) + 7, out)
        (out[0] as String).intern()
    },
) : ApiRequest {

    // Returns packageName unchanged. The arithmetic around it only moves the companion's
    // accessSeed and accessRound, both reduced modulo 128, and the returned value does not depend
    // on them.
    fun isOlderthan160(): String {
        val tick = accessSeed + 67
        accessRound = tick % 128
        val round = accessRound
        val parity = tick % 2
        val value = packageName
        val nextTick = round + 75
        accessSeed = nextTick % 128
        val nextParity = nextTick % 2
        return value
    }

    // Returns the reference held in features itself, so the caller gets the same list the request
    // serializes and compares in equals.
    fun isOlderthan1603(): List<String> {
        val tick = accessSeed + 91
        accessRound = tick % 128
        val round = accessRound
        val parity = tick % 2
        val value = features
        val nextTick = round + 15
        accessSeed = nextTick % 128
        val nextParity = nextTick % 2
        return value
    }

    // Steps accessRound by 35 modulo 128 before the language field is read, and the parity of that
    // tick picks the path.
    fun language(): String {
        val tick = accessSeed + 35
        accessRound = tick % 128
        if (tick % 2 != 0) {
            return language
        }
        throw NullPointerException()
    }

    // Both parity branches read the same apiKey field, so the parity of tick does not change which
    // value is chosen. Afterwards accessRound is recomputed from the local seed plus 75 modulo
    // 128, and the parity is not used further.
    fun apiKey(): String {
        var seed = accessSeed
        val tick = seed + 37
        accessRound = tick % 128
        val value: String
        if (tick % 2 == 0) {
            value = apiKey
            val trap = 5 / 0
        } else {
            value = apiKey
        }
        seed += 75
        accessRound = seed % 128
        val parity = seed % 2
        return value
    }


    // Compares the seven properties in declaration order with ==. In Kotlin == calls equals and
    // treats two nulls as equal, so the nested SecurityFlags and Session objects are compared
    // through their own equals methods, and the first property that differs ends the check with
    // false.
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val next = methodCounter + 79
            methodState = next % 128
            return next % 2 != 0
        }
        // A null argument also fails this type test, so equals(null) returns false here. Past this
        // line Kotlin smart-casts other, which lets the field reads below compile.
        if (other !is SdkConfigRequest) {
            val next = methodCounter + 27
            methodState = next % 128
            return false
        }
        // A mismatch of apiKey, the first property, returns false after stepping methodState. The
        // later checks follow the same order that hashCode uses.
        if (apiKey != other.apiKey) {
            val next = methodCounter + 35
            methodState = next % 128
            return false
        }
        if (packageName != other.packageName) {
            return false
        }
        if (language != other.language) {
            return false
        }
        if (features != other.features) {
            return false
        }
        if (antiTamper != other.antiTamper) {
            return false
        }
        if (session != other.session) {
            val next = methodState + 105
            methodCounter = next % 128
            return false
        }
        // mobileTech is compared last. Reaching this line means the other six properties already
        // matched.
        return mobileTech == other.mobileTech
    }

    // Folds the properties in the order equals compares them with the usual multiply-by-31 chain,
    // so two requests that are equal under equals also hash alike. Int overflow wraps without
    // error. With antiTamper and session both null, each adds 0, and the result is ((base + 0) *
    // 31 + 0) * 31 + mobileTech.hashCode().
    override fun hashCode(): Int {
        val base = (((apiKey.hashCode() * 31 + packageName.hashCode()) * 31 + language.hashCode()) * 31 +
            features.hashCode()) * 31
        // antiTamper is a mutable property, so Kotlin smart-casts only a local copy. Taking it
        // here also makes the null check and the hashCode call see the same reference.
        val antiTamper = this.antiTamper
        var sessionHash = 0
        val antiTamperHash: Int
        if (antiTamper != null) {
            antiTamperHash = antiTamper.hashCode()
        } else {
            val next = methodCounter + 95
            methodState = next % 128
            antiTamperHash = 0
        }
        // The anti-tamper hash is added to the folded first four properties and multiplied by 31
        // once more before session joins the chain.
        val partial = (base + antiTamperHash) * 31
        val session = this.session
        if (session != null) {
            sessionHash = session.hashCode()
            val next = methodState + 25
            methodCounter = next % 128
        }
        // mobileTech is the last term, added without a further multiply, which closes the chain.
        return (partial + sessionHash) * 31 + mobileTech.hashCode()
    }

    // Builds the text by alternating decoded literal pieces with property values: a prefix,
    // apiKey, the piece after it, packageName, and so on through session, ending with mobileTech.
    // Each piece is decoded again on every call, so the block and sequence decoders run each time,
    // although their reflective helpers come from the cache after the first lookup.
    override fun toString(): String {
        val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val prefixOut = arrayOfNulls<Any>(1)
        // getGlobalActionKeyTimeout compared with 0L gives -1, 0 or 1, so the length passed to
        // decodeBlocks is 42, 43 or 44, depending on the sign of that timeout.
        decodeBlocks("", actionTimeout.compareTo(0L) + 43, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val apiKeyValue = apiKey
        val afterApiKeyOut = arrayOfNulls<Any>(1)
        // The outer decodeSequence takes addend, lengthSeed, xorKey, startSeed and firstSeed in
        // that order. TextUtils.getTrimmedLength("") is 0 and Color.red(0) is 0, so the startSeed
        // here is 690107862 and the lengthSeed is -61.
        decodeSequence(
            (-1 - MotionEvent.axisFromString("")).toShort(),
            -61 - Color.red(0),
            (-24 - TextUtils.getTrimmedLength("")).toByte(),
            TextUtils.getTrimmedLength("") + 690107862,
            192904658 - View.getDefaultSize(0, 0),
            afterApiKeyOut,
        )
        // Each decoded piece is taken out of its one-slot array and interned, in the same way as
        // the prefix above.
        val afterApiKey = (afterApiKeyOut[0] as String).intern()
        val packageNameValue = packageName
        val afterPackageNameOut = arrayOfNulls<Any>(1)
        // Color.rgb(0, 0, 0) packs opaque black as 0xFF000000, which is -16777216 as an Int, so
        // adding 16777216 makes the addend 0.
        decodeSequence(
            (Color.rgb(0, 0, 0) + 16777216).toShort(),
            -61 - KeyEvent.normalizeMetaState(0),
            (TextUtils.indexOf("", "", 0, 0) + 39).toByte(),
            690107875 - TextUtils.lastIndexOf("", '0', 0, 0),
            SystemClock.currentThreadTimeMillis().compareTo(-1L) + 192904657,
            afterPackageNameOut,
        )
        val afterPackageName = (afterPackageNameOut[0] as String).intern()
        val languageValue = language
        val afterLanguageOut = arrayOfNulls<Any>(1)
        // Thread CPU time is never negative, so currentThreadTimeMillis().compareTo(-1L) is 1 and
        // this addend also comes out as 0.
        decodeSequence(
            (1 - SystemClock.currentThreadTimeMillis().compareTo(-1L)).toShort(),
            -61 - View.MeasureSpec.makeMeasureSpec(0, 0),
            ((android.os.Process.myPid() shr 22) - 47).toByte(),
            ExpandableListView.getPackedPositionType(0L) + 690107887,
            192904658 - Color.blue(0),
            afterLanguageOut,
        )
        val afterLanguage = (afterLanguageOut[0] as String).intern()
        // features is rendered through the list's own toString before it is placed after the
        // language piece.
        val featuresValue = features.toString()
        val afterFeaturesOut = arrayOfNulls<Any>(1)
        // The piece after features comes from the block decoder rather than the sequence decoder,
        // with a length derived from Process.getGidForName on an empty name.
        decodeBlocks("", android.os.Process.getGidForName("") + 14, afterFeaturesOut)
        val afterFeatures = (afterFeaturesOut[0] as String).intern()
        // antiTamper and session are nullable, and Kotlin's Any?.toString() yields the text null
        // for them, so an absent nested object still produces text instead of throwing.
        val antiTamperValue = antiTamper.toString()
        val afterAntiTamperOut = arrayOfNulls<Any>(1)
        // AndroidCharacter.getMirror('0') returns '0' itself because a digit has no mirror form,
        // so the requested length is 58 - 48 = 10.
        decodeBlocks("", 58 - AndroidCharacter.getMirror('0').code, afterAntiTamperOut)
        val afterAntiTamper = (afterAntiTamperOut[0] as String).intern()
        val sessionValue = session.toString()
        val afterSessionOut = arrayOfNulls<Any>(1)
        // As with the earlier pieces, the Color and TextUtils calls on zero or empty input shift
        // the constants by fixed amounts. Color.blue(0) is 0, so the xorKey byte here is 21.
        decodeSequence(
            (ViewConfiguration.getTouchSlop() shr 8).toShort(),
            MotionEvent.axisFromString("") - 60,
            (Color.blue(0) + 21).toByte(),
            AudioTrack.getMinVolume().compareTo(0.0f) + 690107898,
            TypedValue.complexToFloat(0).compareTo(0.0f) + 192904658,
            afterSessionOut,
        )
        // The pieces are joined in the same order the properties are declared, with mobileTech
        // last and no piece after it.
        val result = prefix + apiKeyValue + afterApiKey + packageNameValue + afterPackageName + languageValue +
            afterLanguage + featuresValue + afterFeatures + antiTamperValue + afterAntiTamper + sessionValue +
            (afterSessionOut[0] as String).intern() + mobileTech + ""
        // methodCounter is stepped only after the whole text has been built, so a failure inside a
        // decoder leaves this counter untouched.
        val next = methodCounter + 65
        methodState = next % 128
        if (next % 2 != 0) {
            return result
        }
        throw NullPointerException()
    }

    // Seven nullable flags sent under the antiTamper key. All are private vals, so outside this
    // class they are reached only through Gson's field access, equals, hashCode and toString.
    class SecurityFlags(
        @field:SerializedName("emulatorDetector")
        private val emulatorDetector: Boolean?,
        @field:SerializedName("virtualEnvironment")
        private val virtualEnvironment: Boolean?,
        @field:SerializedName("isDebuggable")
        private val isDebuggable: Boolean?,
        @field:SerializedName("isDebuggerConnected")
        private val isDebuggerConnected: Boolean?,
        @field:SerializedName("apkTamper")
        private val apkTamper: Boolean?,
        @field:SerializedName("hookDetector")
        private val hookDetector: Boolean?,
        @field:SerializedName("rootDetector")
        private val rootDetector: Boolean?,
    ) {
        /**
         * Compares the flags one by one with ==, so a null flag equals only another null flag. The
         * same instance returns true at once, and any other type, null included, returns false.
         */
        override fun equals(other: Any?): Boolean {
            var counter = methodCounter
            val entry = counter + 5
            methodState = entry % 128
            if (this === other) {
                return true
            }
            // The type test fails for null as well, so equals(null) ends here with false.
            if (other !is SecurityFlags) {
                counter += 107
                methodState = counter % 128
                return false
            }
            // The flag checks run in declaration order, the same order hashCode folds them.
            if (emulatorDetector != other.emulatorDetector) {
                return false
            }
            if (virtualEnvironment != other.virtualEnvironment) {
                return false
            }
            if (isDebuggable != other.isDebuggable) {
                return false
            }
            if (isDebuggerConnected != other.isDebuggerConnected) {
                val next = methodCounter + 119
                methodState = next % 128
                return false
            }
            if (apkTamper != other.apkTamper) {
                return false
            }
            if (hookDetector != other.hookDetector) {
                return false
            }
            // rootDetector is the last flag, so a match here means every flag matched.
            if (rootDetector == other.rootDetector) {
                return true
            }
            val next = methodState + 101
            methodCounter = next % 128
            return false
        }

        /**
         * Combines the seven flags with the multiply-by-31 chain in declaration order.
         * virtualEnvironment, apkTamper and rootDetector fall back to 0 through the elvis operator
         * when null. The other flags choose their null value on separate branches, and those
         * branches also step the counters.
         */
        override fun hashCode(): Int {
            var counter = methodCounter
            val entry = counter + 47
            methodState = entry % 128
            if (entry % 2 != 0) {
                var debuggerHash = 1
                val emulatorHash: Int
                if (emulatorDetector == null) {
                    val next = counter + 57
                    methodState = next % 128
                    emulatorHash = if (next % 2 == 0) 1 else 0
                    counter += 53
                    methodState = counter % 128
                } else {
                    emulatorHash = emulatorDetector.hashCode()
                }
                // Boolean.hashCode is 1231 for true and 1237 for false. A true virtualEnvironment
                // therefore adds 1231 to emulatorHash * 31 before the next multiply by 31.
                val afterVirtual = (emulatorHash * 31 + (virtualEnvironment?.hashCode() ?: 0)) * 31
                val debuggableHash: Int
                if (isDebuggable == null) {
                    debuggableHash = 0
                } else {
                    debuggableHash = isDebuggable.hashCode()
                    val next = methodState + 63
                    methodCounter = next % 128
                }
                // Each step adds one flag's hash and multiplies by 31, so later flags end up with
                // smaller powers of 31 than earlier ones.
                val afterDebuggable = (afterVirtual + debuggableHash) * 31
                if (isDebuggerConnected == null) {
                    val next = methodCounter + 89
                    methodState = next % 128
                    if (next % 2 != 0) {
                        debuggerHash = 0
                    }
                } else {
                    debuggerHash = isDebuggerConnected.hashCode()
                }
                // The debugger flag is folded in the same way, using whatever value the branch
                // above left in debuggerHash.
                val afterDebugger = (afterDebuggable + debuggerHash) * 31
                val afterApk = (afterDebugger + (apkTamper?.hashCode() ?: 0)) * 31
                val hookHash: Int
                if (hookDetector == null) {
                    val next = methodState + 81
                    methodCounter = next % 128
                    hookHash = 0
                } else {
                    hookHash = hookDetector.hashCode()
                }
                // hookDetector is folded in, then rootDetector is added on the next line without a
                // final multiply, which closes the chain.
                val afterHook = (afterApk + hookHash) * 31
                val result = afterHook + (rootDetector?.hashCode() ?: 0)
                val exit = methodCounter + 85
                methodState = exit % 128
                if (exit % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                return result
            }
            throw NullPointerException()
        }

        /**
         * Follows the same pattern as the outer toString, with decoded literal pieces between the
         * seven flag values. Each Boolean? is rendered through Any?.toString(), so an unset flag
         * appears as null, and rootDetector is joined directly by string concatenation.
         */
        override fun toString(): String {
            val prefixOut = arrayOfNulls<Any>(1)
            // This class's decodeSequence takes lengthSeed, startSeed, firstSeed, xorKey and
            // addend in that order, unlike the outer one. Color.argb(0, 0, 0, 0) is 0, so the
            // lengthSeed here is -105.
            decodeSequence(
                -105 - Color.argb(0, 0, 0, 0),
                KeyEvent.getModifierMetaStateMask().toByte() - 1905548845,
                (ViewConfiguration.getJumpTapTimeout() shr 16) + 434476041,
                (-84 - View.combineMeasuredStates(0, 0)).toByte(),
                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toShort(),
                prefixOut,
            )
            // The prefix opens the text before the first flag value is appended.
            val prefix = (prefixOut[0] as String).intern()
            val emulatorValue = emulatorDetector.toString()
            val afterEmulatorOut = arrayOfNulls<Any>(1)
            // Color.green(0) and Color.blue(0) are both 0, so the lengthSeed is -105, the
            // firstSeed is 434476020 and the xorKey byte is -107.
            decodeSequence(
                -105 - Color.green(0),
                (ViewConfiguration.getPressedStateDuration() shr 16) - 1905548818,
                Color.blue(0) + 434476020,
                (Color.blue(0) - 107).toByte(),
                View.combineMeasuredStates(0, 0).toShort(),
                afterEmulatorOut,
            )
            val afterEmulator = (afterEmulatorOut[0] as String).intern()
            val virtualValue = virtualEnvironment.toString()
            val afterVirtualOut = arrayOfNulls<Any>(1)
            // View.MeasureSpec.getSize(0) is 0, keeping the lengthSeed at -105. The startSeed
            // differs from the previous call, so this piece begins at a different table position.
            decodeSequence(
                -105 - View.MeasureSpec.getSize(0),
                SystemClock.elapsedRealtimeNanos().compareTo(0L) - 1905548798,
                TypedValue.complexToFloat(0).compareTo(0.0f) + 434476020,
                (89 - TextUtils.lastIndexOf("", '0', 0)).toByte(),
                (SystemClock.currentThreadTimeMillis().compareTo(-1L) - 1).toShort(),
                afterVirtualOut,
            )
            val afterVirtual = (afterVirtualOut[0] as String).intern()
            val debuggableValue = isDebuggable.toString()
            val afterDebuggableOut = arrayOfNulls<Any>(1)
            decodeSequence(
                android.os.Process.getGidForName("") - 104,
                PointF.length(0.0f, 0.0f).compareTo(0.0f) - 1905548782,
                434476020 - View.getDefaultSize(0, 0),
                (View.resolveSizeAndState(0, 0, 0) + 114).toByte(),
                (android.os.Process.myPid() shr 22).toShort(),
                afterDebuggableOut,
            )
            val afterDebuggable = (afterDebuggableOut[0] as String).intern()
            val debuggerValue = isDebuggerConnected.toString()
            val afterDebuggerOut = arrayOfNulls<Any>(1)
            decodeSequence(
                TextUtils.indexOf("", "", 0, 0) - 105,
                -1905548761 - KeyEvent.getModifierMetaStateMask().toByte(),
                (ViewConfiguration.getTouchSlop() shr 8) + 434476020,
                (ExpandableListView.getPackedPositionChild(0L) + 30).toByte(),
                (-1 - TextUtils.lastIndexOf("", '0', 0)).toShort(),
                afterDebuggerOut,
            )
            val afterDebugger = (afterDebuggerOut[0] as String).intern()
            val apkValue = apkTamper.toString()
            val afterApkOut = arrayOfNulls<Any>(1)
            decodeSequence(
                TextUtils.lastIndexOf("", '0') - 104,
                -1905548747 - ViewConfiguration.getScrollFriction().compareTo(0.0f),
                434476020 - (android.os.Process.myPid() shr 22),
                (-53 - TextUtils.lastIndexOf("", '0', 0)).toByte(),
                TextUtils.getTrimmedLength("").toShort(),
                afterApkOut,
            )
            val afterApk = (afterApkOut[0] as String).intern()
            val hookValue = hookDetector.toString()
            val afterHookOut = arrayOfNulls<Any>(1)
            decodeSequence(
                (ViewConfiguration.getDoubleTapTimeout() shr 16) - 105,
                ((android.os.Process.getThreadPriority(0) + 20) shr 6) - 1905548733,
                (ViewConfiguration.getWindowTouchSlop() shr 8) + 434476020,
                ((KeyEvent.getMaxKeyCode() shr 16) - 10).toByte(),
                ExpandableListView.getPackedPositionGroup(0L).toShort(),
                afterHookOut,
            )
            // The seven flag values and their pieces are joined in declaration order, with
            // rootDetector last and no decoded piece after it.
            val result = prefix + emulatorValue + afterEmulator + virtualValue + afterVirtual + debuggableValue +
                afterDebuggable + debuggerValue + afterDebugger + apkValue + afterApk + hookValue +
                (afterHookOut[0] as String).intern() + rootDetector + ""
            val next = methodCounter + 15
            methodState = next % 128
            if (next % 2 != 0) {
                return result
            }
            throw NullPointerException()
        }

        /**
         * Holds the decoding state for SecurityFlags: integer keys, the encoded tables and two
         * counter pairs, decoderCounter/decoderState and methodCounter/methodState. They are all
         * private to this companion and are set once in init, before any member of the class can
         * use them.
         */
        companion object {
            private var nameBytes: ByteArray? = null
            private var nameSeed: Int = 0
            private var encodedShorts: ShortArray? = null
            private var decoderCounter: Int = 0
            private var decoderState: Int = 0
            private var methodCounter: Int = 0
            private var methodState: Int = 0
            private var seedKey: Int = 0
            private var lengthKey: Int = 0
            private var offsetKey: Int = 0
            private var encodedBytes: ByteArray? = null

            /**
             * Runs when the companion is first initialized. The keys set here are read by
             * decodeSequence on every call, and encodedBytes is given a non-null array, which
             * sends decodeSequence to its byte-table paths both for the -1 length case and for the
             * characters after the first.
             */
            init {
                initNameBytes()
                decoderCounter = 0
                decoderState = 1
                methodCounter = 0
                methodState = 1
                seedKey = -2145635473
                lengthKey = 1711693631
                offsetKey = 395444601
                encodedBytes = byteArrayOf()
            }

            // Decodes a string from the encoded tables; the helpers are resolved by reflection and cached.
            private fun decodeSequence(
                lengthSeed: Int,
                startSeed: Int,
                firstSeed: Int,
                xorKey: Byte,
                addend: Short,
                out: Array<Any?>,
            ) {
                // DecoderState carries index, current, previous and count between the reflective
                // helpers and the loop below, and builder collects the output. lengthKey is read
                // once here and passed to the first helper call.
                val state = DecoderState()
                val builder = StringBuilder()
                val currentLengthKey = lengthKey
                var length: Int
                try {
                    // Looks up the helper under key -1088808784. On a miss it loads the helper's
                    // class, builds its name with buildMethodName and stores the Method, so later
                    // calls skip the class load. The helper is called with lengthSeed and
                    // lengthKey, and a result of -1 switches to the table-driven length below.
                    val cache = ReflectionBridge.methodCache
                    var method = cache[-1088808784]
                    if (method == null) {
                        val type = ReflectionBridge.loadClass(
                            1151 - Color.alpha(0),
                            62 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (15669 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                        ) as Class<*>
                        val seed: Byte = 0
                        val offset = seed
                        val nameOut = arrayOfNulls<Any>(1)
                        buildMethodName(seed.toInt(), offset.toInt(), offset.toShort(), nameOut)
                        val intType = Int::class.javaPrimitiveType
                        method = type.getMethod(nameOut[0] as String, intType, intType)
                        cache[-1088808784] = method
                    }
                    // Method.invoke is given null as the receiver, so the helper is called as a
                    // static method. Its boxed Int result is unboxed as the length.
                    length = (method as Method).invoke(null, lengthSeed, currentLengthKey) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps any exception the helper throws in
                    // InvocationTargetException. Rethrowing the cause surfaces the helper's own
                    // exception, and an exception with no cause, such as a failed lookup, is
                    // rethrown unchanged.
                    throw e.cause ?: e
                }
                // fromBytes records which path supplied the length. It later adds 1 to the start
                // position when the byte table was used.
                val fromBytes = length == -1
                if (fromBytes) {
                    // Each byte of encodedBytes is passed through a one-argument reflective helper
                    // into a new array of equal size, and the loop does nothing when the table is
                    // empty.
                    var bytes = encodedBytes
                    if (bytes != null) {
                        val size = bytes.size
                        val decoded = ByteArray(size)
                        for (i in 0 until size) {
                            val value = bytes[i]
                            val decodedByte: Byte
                            try {
                                val cache = ReflectionBridge.methodCache
                                var method = cache[-420608873]
                                if (method == null) {
                                    val type = ReflectionBridge.loadClass(
                                        (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2838,
                                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 27,
                                        (12529 - View.combineMeasuredStates(0, 0)).toChar(),
                                    ) as Class<*>
                                    val seed: Byte = 5
                                    val offset = (seed - 5).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    buildMethodName(seed.toInt(), offset.toInt(), offset.toShort(), nameOut)
                                    method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    cache[-420608873] = method
                                }
                                decodedByte = (method as Method).invoke(null, value.toInt()) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[i] = decodedByte
                        }
                        bytes = decoded
                    }
                    // When a byte table exists, the length comes from one entry of encodedBytes.
                    // Otherwise it comes from encodedShorts at a position derived from startSeed.
                    if (bytes != null) {
                        val next = decoderCounter + 117
                        decoderState = next % 128
                        val source = encodedBytes
                        val currentOffsetKey = offsetKey
                        val index: Int
                        try {
                            val cache = ReflectionBridge.methodCache
                            var method = cache[-1088808784]
                            if (method == null) {
                                val classIndex = TextUtils.getCapsMode("", 0, 0) + 1151
                                val complex = TypedValue.complexToFloat(0)
                                val type = ReflectionBridge.loadClass(
                                    classIndex,
                                    complex.compareTo(0.0f) + 62,
                                    (15669 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                ) as Class<*>
                                val seed: Byte = 0
                                val offset = seed
                                val nameOut = arrayOfNulls<Any>(1)
                                buildMethodName(seed.toInt(), offset.toInt(), offset.toShort(), nameOut)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(nameOut[0] as String, intType, intType)
                                cache[-1088808784] = method
                            }
                            // The same two-argument helper used for the length is reused here with
                            // startSeed and offsetKey, and it returns the index of the entry that
                            // holds the length.
                            index = (method as Method).invoke(null, startSeed, currentOffsetKey) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // toInt().toByte() keeps only the last 8 bits of the 64-bit mask, so the
                        // entry is XORed with 0x57. The sum with the unmasked lengthKey is cut
                        // back to a byte, so this length can only fall in -128..127.
                        length = ((source!![index].toLong() xor 0x24b86a7566065f57L).toInt().toByte() +
                            (lengthKey.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
                    } else {
                        // On the short-table path, the position is startSeed plus the unmasked
                        // offsetKey. The entry is XORed with 0x5f57, the low 16 bits that toShort
                        // keeps, and the total is cut to a Short, which bounds the length to
                        // -32768..32767.
                        length = ((encodedShorts!![startSeed + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()]
                            .toLong() xor 0x24b86a7566065f57L).toInt().toShort() +
                            (lengthKey.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                    }
                }
                // A length of zero or less skips decoding, and out[0] then receives the empty
                // builder's text.
                if (length > 0) {
                    var flow = decoderCounter
                    val step = flow + 7
                    decoderState = step % 128
                    // start is the last entry of the piece, and the remaining characters are read
                    // backwards from it, one per step. For example, with startSeed plus the
                    // unmasked offsetKey equal to 100 and a length of 4 on the byte path, start is
                    // 103 and the entries read are 103, 102 and 101.
                    val start = startSeed + length - 2 + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()
                    val extra: Int
                    if (fromBytes) {
                        flow += 53
                        decoderState = flow % 128
                        extra = 1
                    } else {
                        extra = 0
                    }
                    // The extra 1 from the byte path moves the backward read one entry later than
                    // on the short path.
                    state.index = start + extra
                    val currentSeedKey = seedKey
                    val target: Any?
                    try {
                        val cache = ReflectionBridge.methodCache
                        // The first character comes from a four-argument reflective helper, given
                        // the state, firstSeed, seedKey and the builder. The object it returns is
                        // cast to StringBuilder, and state.current as it stands after the call is
                        // appended.
                        var method = cache[-773666553]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val type = ReflectionBridge.loadClass(
                                2917 - minVolume.compareTo(0.0f),
                                29 - ExpandableListView.getPackedPositionGroup(0L),
                                (MotionEvent.axisFromString("") + 31084).toChar(),
                            ) as Class<*>
                            // nameBytes is filled in init, so its size is known by the time this
                            // lookup builds the helper's name from it.
                            val seed = nameBytes!!.size.toByte()
                            val offset = (seed - 4).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildMethodName(seed.toInt(), offset.toInt(), offset.toShort(), nameOut)
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod(nameOut[0] as String, Any::class.java, intType, intType, Any::class.java)
                            cache[-773666553] = method
                        }
                        target = (method as Method).invoke(null, state, firstSeed, currentSeedKey, builder)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    (target as StringBuilder).append(state.current)
                    // previous is seeded with the first character, because every later character
                    // is computed relative to the one before it.
                    state.previous = state.current
                    // Whether encodedBytes is non-null decides whether the remaining characters
                    // come from the byte table or the short table.
                    var bytes = encodedBytes
                    if (bytes != null) {
                        val size = bytes.size
                        val decoded = ByteArray(size)
                        for (i in 0 until size) {
                            decoded[i] = (bytes[i].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                        }
                        bytes = decoded
                    }
                    val useBytes: Boolean
                    if (bytes != null) {
                        val next = decoderState + 17
                        decoderCounter = next % 128
                        useBytes = true
                    } else {
                        useBytes = false
                    }
                    state.count = 1
                    // Each further character is the previous one plus ((entry + addend) xor
                    // xorKey), where entry + addend is cut to a byte or short before the XOR. With
                    // a previous 'A' (65), an unmasked entry of 2, an addend of 1 and an xorKey of
                    // 0, the next char is 65 + 3 = 68, which is 'D'.
                    while (state.count < length) {
                        if (useBytes) {
                            val next = decoderCounter + 43
                            decoderState = next % 128
                            // state.index-- reads the current entry and then steps back one
                            // position, walking the piece from its end toward its start.
                            val value = (encodedBytes!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            state.current = (state.previous.code + ((value + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            val value = (encodedShorts!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                            state.current = (state.previous.code + ((value + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                        }
                        builder.append(state.current)
                        state.previous = state.current
                        state.count++
                    }
                }
                // out is a one-slot array, so the caller receives the text through it rather than
                // as a return value.
                out[0] = builder.toString()
            }

            /**
             * Produces count * 3 + 1 bytes. The first byte is start + 105, and each later byte is
             * the previous byte minus the next nameBytes entry, read from index 4 - offset * 3
             * onward. With count 0, no table entry is read and the name is one byte long.
             */
            private fun buildMethodName(start: Int, offset: Int, count: Short, out: Array<Any?>) {
                var value = start + 105
                var index = 4 - offset * 3
                val size = count * 3 + 1
                val source = nameBytes
                val bytes = ByteArray(size)
                var i = 0
                if (source == null) {
                    value = -index + size
                    index++
                }
                while (true) {
                    val nextI = i + 1
                    bytes[i] = value.toByte()
                    if (nextI == size) {
                        // The deprecated String(byte[], hibyte) constructor with a high byte of 0
                        // turns each byte into the char of the same low 8 bits, so every name char
                        // falls in 0..255.
                        out[0] = java.lang.String(bytes, 0).toString()
                        return
                    }
                    val b = source!![index]
                    index++
                    i = nextI
                    value = -b + value
                }
            }

            /**
             * Called first from init, so nameBytes exists before any method name is built from it.
             */
            private fun initNameBytes() {
                nameBytes = byteArrayOf()
                nameSeed = 92
            }
        }
    }

    // Wraps the sdkSessionId sent under the session key. Equality and hashing depend only on that
    // id.
    class Session(
        @field:SerializedName("sdkSessionId")
        private val sdkSessionId: String,
    ) {
        /**
         * Two sessions are equal when they are the same instance or hold equal ids. Any other
         * type, null included, is unequal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                val next = methodCounter + 125
                methodState = next % 128
                return true
            }
            if (other !is Session) {
                val next = methodCounter + 51
                methodState = next % 128
                return false
            }
            if (sdkSessionId != other.sdkSessionId) {
                val next = methodCounter + 75
                methodState = next % 128
                return false
            }
            return true
        }

        /**
         * Uses the id's String hash, in line with equals, which also compares only the id.
         */
        override fun hashCode(): Int {
            val next = methodCounter + 13
            methodState = next % 128
            if (next % 2 != 0) {
                return sdkSessionId.hashCode()
            }
            sdkSessionId.hashCode()
            throw NullPointerException()
        }

        /**
         * Puts a prefix from decodeChars, which reads the companion's charTable, in front of the
         * id. The counter is stepped only after the text has been built.
         */
        override fun toString(): String {
            val params = intArrayOf()
            val out = arrayOfNulls<Any>(1)
            decodeChars("", true, params, out)
            val result = (out[0] as String).intern() + sdkSessionId + ""
            val next = methodCounter + 43
            methodState = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }

        /**
         * Session's own counters and char table, separate from the other companions even where the
         * names match. The init block sets them before decodeChars can run.
         */
        companion object {
            private var nameBytes: ByteArray? = null
            private var nameSeed: Int = 0
            private var decoderCounter: Int = 0
            private var decoderState: Int = 0
            private var methodCounter: Int = 0
            private var methodState: Int = 0
            private var charTable: CharArray? = null

            init {
                initNameBytes()
                decoderCounter = 0
                decoderState = 1
                methodCounter = 0
                methodState = 1
                charTable = charArrayOf()
            }

            // params holds the table offset, the char count, a subtracted shift and a rotation.
            private fun decodeChars(text: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
                // When text is given, its bytes supply one flag byte per output position for the
                // mixing pass below. With null text, that pass is skipped.
                var bytes: ByteArray? = null
                if (text != null) {
                    bytes = (text as java.lang.String).getBytes("")
                    val next = decoderState + 35
                    decoderCounter = next % 128
                }
                val cursor = CharCursor()
                val offset = params[0]
                val count = params[1]
                val shift = params[2]
                val rotation = params[3]
                var table = charTable
                // Every charTable entry is mapped through a one-argument reflective helper into a
                // new array. The stored table is not changed, so the mapping runs again on each
                // call.
                if (table != null) {
                    val size = table.size
                    val decoded = CharArray(size)
                    for (i in 0 until size) {
                        val next = decoderCounter + 117
                        decoderState = next % 128
                        val value = table[i]
                        val decodedChar: Char
                        try {
                            val cache = ReflectionBridge.methodCache
                            var method = cache[982032542]
                            if (method == null) {
                                val classIndex = ExpandableListView.getPackedPositionGroup(0L) + 1213
                                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                val type = ReflectionBridge.loadClass(
                                    classIndex,
                                    packed.compareTo(0L) + 77,
                                    (android.os.Process.getGidForName("") + 1).toChar(),
                                ) as Class<*>
                                val seed: Byte = -1
                                val nameOffset = (seed + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                buildMethodName(seed.toShort(), nameOffset.toShort(), nameOffset.toShort(), nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[982032542] = method
                            }
                            decodedChar = (method as Method).invoke(null, value.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = decodedChar
                    }
                    table = decoded
                }
                var chars = CharArray(count)
                // Copies count chars starting at offset from the mapped table. offset + count must
                // stay within the table, or arraycopy throws IndexOutOfBoundsException.
                System.arraycopy(table, offset, chars, 0, count)
                // In the mixing pass, each char is combined with the previous output char by one
                // of two reflective two-argument helpers, chosen by whether that position's flag
                // byte is 1. previous starts at U+0000 for the first position.
                if (bytes != null) {
                    val next = decoderCounter + 29
                    decoderState = next % 128
                    val mixed = CharArray(count)
                    cursor.position = 0
                    var previous = '\u0000'
                    while (true) {
                        val position = cursor.position
                        if (position >= count) {
                            chars = mixed
                            break
                        }
                        // The flag byte is read at the cursor's position, so text must supply at
                        // least count bytes.
                        if (bytes[position].toInt() == 1) {
                            val step = decoderState + 113
                            decoderCounter = step % 128
                            if (step % 2 != 0) {
                                val current = chars[position]
                                val value: Char
                                try {
                                    val cache = ReflectionBridge.methodCache
                                    var method = cache[-1736198367]
                                    if (method == null) {
                                        val type = ReflectionBridge.loadClass(
                                            2946 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                            38 - TextUtils.getTrimmedLength(""),
                                            TextUtils.indexOf("", "", 0).toChar(),
                                        ) as Class<*>
                                        val seed: Byte = -1
                                        val nameOffset = (-seed).toByte()
                                        val nameOut = arrayOfNulls<Any>(1)
                                        buildMethodName(seed.toShort(), nameOffset.toShort(), (nameOffset - 1).toByte().toShort(), nameOut)
                                        val intType = Int::class.javaPrimitiveType
                                        method = type.getMethod(nameOut[0] as String, intType, intType)
                                        cache[-1736198367] = method
                                    }
                                    value = (method as Method).invoke(null, current.code, previous.code) as Char
                                } catch (e: Throwable) {
                                    throw e.cause ?: e
                                }
                                mixed[position] = value
                                throw NullPointerException()
                            }
                            val current = chars[position]
                            val value: Char
                            try {
                                val cache = ReflectionBridge.methodCache
                                var method = cache[-1736198367]
                                if (method == null) {
                                    val type = ReflectionBridge.loadClass(
                                        View.MeasureSpec.makeMeasureSpec(0, 0) + 2946,
                                        Color.red(0) + 38,
                                        TextUtils.getOffsetBefore("", 0).toChar(),
                                    ) as Class<*>
                                    val seed: Byte = -1
                                    val nameOffset = (-seed).toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    buildMethodName(seed.toShort(), nameOffset.toShort(), (nameOffset - 1).toByte().toShort(), nameOut)
                                    val intType = Int::class.javaPrimitiveType
                                    method = type.getMethod(nameOut[0] as String, intType, intType)
                                    cache[-1736198367] = method
                                }
                                value = (method as Method).invoke(null, current.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mixed[position] = value
                        } else {
                            // Any flag byte other than 1 uses the helper keyed 214171600, called
                            // with the current char and the previous output char in that order.
                            val current = chars[position]
                            val value: Char
                            try {
                                val cache = ReflectionBridge.methodCache
                                var method = cache[214171600]
                                if (method == null) {
                                    val classIndex = Color.alpha(0) + 58
                                    val friction = ViewConfiguration.getScrollFriction()
                                    val type = ReflectionBridge.loadClass(
                                        classIndex,
                                        47 - friction.compareTo(0.0f),
                                        (12587 - View.MeasureSpec.getMode(0)).toChar(),
                                    ) as Class<*>
                                    val intType = Int::class.javaPrimitiveType
                                    method = type.getMethod("", intType, intType)
                                    cache[214171600] = method
                                }
                                value = (method as Method).invoke(null, current.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            mixed[position] = value
                        }
                        // The output just written becomes previous for the next position, which
                        // chains each result to the one before it. The loop has no increment of
                        // its own, so position changes only through the reflective call below,
                        // which receives the cursor as both arguments.
                        previous = mixed[cursor.position]
                        try {
                            val cache = ReflectionBridge.methodCache
                            var method = cache[-1749183908]
                            if (method == null) {
                                val type = ReflectionBridge.loadClass(
                                    2205 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                    ExpandableListView.getPackedPositionGroup(0L) + 28,
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar(),
                                ) as Class<*>
                                val seed: Byte = -1
                                val nameOffset = (seed + 3).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                buildMethodName(seed.toShort(), nameOffset.toShort(), (nameOffset - 2).toByte().toShort(), nameOut)
                                method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                cache[-1749183908] = method
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // Rotates left by rotation places: with count 5 and rotation 2, abcde becomes
                // cdeab. rotation must not exceed count, or split goes negative and arraycopy
                // throws.
                if (rotation > 0) {
                    val copy = CharArray(count)
                    System.arraycopy(chars, 0, copy, 0, count)
                    val split = count - rotation
                    System.arraycopy(copy, 0, chars, split, rotation)
                    System.arraycopy(copy, rotation, chars, 0, split)
                }
                // Reverses into a fresh array, where position i takes chars[count - 1 - i].
                if (reverse) {
                    val reversed = CharArray(count)
                    cursor.position = 0
                    while (cursor.position < count) {
                        reversed[cursor.position] = chars[count - cursor.position - 1]
                        cursor.position++
                    }
                    chars = reversed
                }
                // Subtracts the shift from every char code. The value is read again as params[2],
                // which is the same number as shift.
                if (shift > 0) {
                    cursor.position = 0
                    while (cursor.position < count) {
                        chars[cursor.position] = (chars[cursor.position].code - params[2]).toChar()
                        cursor.position++
                    }
                }
                // String(chars) copies the array, so later changes to chars would not affect the
                // returned text.
                out[0] = String(chars)
            }

            /**
             * Produces 1 - half * 2 bytes, so half must be zero or negative: half 0 gives one byte
             * and half -1 gives three. The first byte is 67 - offset, and each later byte
             * subtracts the next nameBytes entry, read from start + 5 onward. Every call in this
             * class passes half 0, so each name is a single byte.
             */
            private fun buildMethodName(start: Short, offset: Short, half: Short, out: Array<Any?>) {
                var index = start + 4
                val source = nameBytes
                val size = 1 - half * 2
                var value = 67 - offset
                val bytes = ByteArray(size)
                val last = size - 1
                var i = 0
                if (source == null) {
                    value = index + -value
                }
                while (true) {
                    bytes[i] = value.toByte()
                    if (i == last) {
                        out[0] = java.lang.String(bytes, 0).toString()
                        return
                    }
                    index++
                    i++
                    value += -source!![index]
                }
            }

            /**
             * Sets the name table that buildMethodName reads, together with nameSeed.
             */
            private fun initNameBytes() {
                nameBytes = byteArrayOf()
                nameSeed = 58
            }
        }
    }

    // Holds the outer class's decoding keys, tables and counters. Two init blocks and the property
    // initializers between them run in source order when the companion is first used, so each key
    // a decoder reads is set before that decoder runs.
    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed: Int = 0
        private var roundKeyLeft: Char = '\u0000'
        private var roundKeyRight: Char = '\u0000'
        private var offsetKey: Int = 0
        private var encodedBytes: ByteArray? = null
        private var seedKey: Int = 0
        private var encodedShorts: ShortArray? = null
        private var lengthKey: Int = 0
        private var roundTweakRight: Char = '\u0000'
        private var roundTweakLeft: Char = '\u0000'
        private var decoderCounter: Int = 0
        private var decoderState: Int = 0
        private var methodCounter: Int = 0
        private var methodState: Int = 0

        @field:java.lang.Deprecated
        @JvmField
        var constantText: String? = null

        /**
         * initNameBytes must come first because the reflective lookup inside decodeBlocks indexes
         * nameBytes[2]. initKeys must precede decodeBlocks because the first round reads
         * roundKeyLeft, roundKeyRight and both tweaks.
         */
        init {
            initNameBytes()
            decoderCounter = 0
            decoderState = 1
            methodCounter = 0
            methodState = 1
            initKeys()
            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
            val out = arrayOfNulls<Any>(1)
            // getZoomControlsTimeout is a positive duration, so compareTo(0L) is 1 and the
            // requested length is 7.
            decodeBlocks("", 8 - zoomTimeout.compareTo(0L), out)
            constantText = (out[0] as String).intern()
            val next = methodCounter + 51
            methodState = next % 128
        }

        // Decrypts two chars per block over 16 rounds; the round function is looked up by reflection.
        private fun decodeBlocks(text: String, length: Int, out: Array<Any?>) {
            // Reads the text two chars at a time, so its length must be even. With an odd length,
            // the read of the second char of the last pair runs past the end of the array.
            val entry = decoderState + 73
            decoderCounter = entry % 128
            val chars = text.toCharArray()
            val state = CipherState()
            val result = CharArray(chars.size)
            state.position = 0
            val block = CharArray(2)
            while (state.position < chars.size) {
                var index = state.position
                block[0] = chars[index]
                index++
                block[1] = chars[index]
                // sum starts at 58224, which is 16 × 40503 reduced modulo 65536, and drops by
                // 40503 each round. After the sixteenth round its low 16 bits are back at 0.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val right = block[1]
                    val left = block[0]
                    // Only the low 16 bits of the 64-bit mask survive toInt().toChar(), so the
                    // round key used is roundKeyLeft xor 0x8954. That key is added to left shifted
                    // left by 4, and the result is XORed with left plus sum.
                    val leftMix = (left.code + sum) xor ((left.code shl 4) +
                        (roundKeyLeft.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val tweakLeft = roundTweakLeft
                    val mixedRight: Char
                    try {
                        val cache = ReflectionBridge.methodCache
                        var method = cache[-307286167]
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val type = ReflectionBridge.loadClass(
                                pointLength.compareTo(0.0f) + 3261,
                                degrees.compareTo(0.0) + 60,
                                (59898 - TextUtils.lastIndexOf("", '0', 0)).toChar(),
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod("", intType, intType, intType, intType)
                            cache[-307286167] = method
                        }
                        // The four-argument helper keyed -307286167 takes right, the mixed value,
                        // left shifted right by 5 and the left tweak. Its char result replaces
                        // block[1] before the second half-round reads it.
                        mixedRight = (method as Method).invoke(null, right.code, leftMix, leftShift, tweakLeft.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[1] = mixedRight
                    val first = block[0]
                    // The second half-round mirrors the first with the halves swapped. The new
                    // right char is mixed with roundKeyRight, unmasked the same way, and with the
                    // right tweak to produce the new block[0].
                    val rightMix = (mixedRight.code + sum) xor ((mixedRight.code shl 4) +
                        (roundKeyRight.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
                    val rightShift = mixedRight.code ushr 5
                    val tweakRight = roundTweakRight
                    val mixedLeft: Char
                    try {
                        val cache = ReflectionBridge.methodCache
                        var method = cache[-307286167]
                        if (method == null) {
                            val realtime = SystemClock.elapsedRealtimeNanos()
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ReflectionBridge.loadClass(
                                realtime.compareTo(0L) + 3260,
                                60 - fraction.compareTo(0.0f),
                                (59900 - zoomTimeout.compareTo(0L)).toChar(),
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod("", intType, intType, intType, intType)
                            cache[-307286167] = method
                        }
                        mixedLeft = (method as Method).invoke(null, first.code, rightMix, rightShift, tweakRight.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = mixedLeft
                    // Stepping sum down once per round keeps both half-rounds of the same round on
                    // the same sum value.
                    sum -= 40503
                    round++
                }
                // The finished pair is written back to the positions it was read from. The outer
                // loop has no increment of its own, so state.position moves only through the
                // reflective call keyed -1228853181 below, which receives the state as both
                // arguments.
                val position = state.position
                result[position] = block[0]
                result[position + 1] = block[1]
                try {
                    val cache = ReflectionBridge.methodCache
                    var method = cache[-1228853181]
                    if (method == null) {
                        val complex = TypedValue.complexToFloat(0)
                        val type = ReflectionBridge.loadClass(
                            complex.compareTo(0.0f) + 767,
                            View.MeasureSpec.getSize(0) + 59,
                            View.resolveSize(0, 0).toChar(),
                        ) as Class<*>
                        val seed = (nameBytes!![2] + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildMethodName(seed, seed.toInt(), seed.toInt(), nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[-1228853181] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // String(result, 0, length) keeps only the first length chars. A length larger than
            // the text throws IndexOutOfBoundsException.
            val decoded = String(result, 0, length)
            val next = decoderCounter + 113
            decoderState = next % 128
            out[0] = decoded
        }

        // Decodes a string from the encoded tables; the helpers are resolved by reflection and cached.
        private fun decodeSequence(
            addend: Short,
            lengthSeed: Int,
            xorKey: Byte,
            startSeed: Int,
            firstSeed: Int,
            out: Array<Any?>,
        ) {
            // Follows the same flow as the SecurityFlags decoder, but with the parameters in the
            // order addend, lengthSeed, xorKey, startSeed, firstSeed. Helper names here are built
            // from nameBytes[2] + 1.
            val state = DecoderState()
            val builder = StringBuilder()
            val currentLengthKey = lengthKey
            var length: Int
            try {
                val cache = ReflectionBridge.methodCache
                var method = cache[-1088808784]
                if (method == null) {
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val classIndex = 1151 - pointLength.compareTo(0.0f)
                    val nameLength = 62 - TextUtils.getTrimmedLength("")
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val type = ReflectionBridge.loadClass(
                        classIndex,
                        nameLength,
                        (degrees.compareTo(0.0) + 15669).toChar(),
                    ) as Class<*>
                    val nameByte = nameBytes!![2]
                    val seed = (nameByte + 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    // (seed or 7) forces the three low bits on. The other lookups use or 0xc and
                    // or 0xb instead, so each helper gets a different name offset.
                    buildMethodName(seed, (seed.toInt() or 7).toByte().toInt(), (nameByte + 1).toByte().toInt(), nameOut)
                    val intType = Int::class.javaPrimitiveType
                    method = type.getMethod(nameOut[0] as String, intType, intType)
                    cache[-1088808784] = method
                }
                length = (method as Method).invoke(null, lengthSeed, currentLengthKey) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // -1 again means the length is read from a table rather than returned directly by the
            // helper.
            val fromBytes = length == -1
            if (fromBytes) {
                var bytes = encodedBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (i in 0 until size) {
                        val value = bytes[i]
                        val decodedByte: Byte
                        try {
                            val cache = ReflectionBridge.methodCache
                            var method = cache[-420608873]
                            if (method == null) {
                                val classIndex = TextUtils.indexOf("", '0') + 2839
                                val cpuTime = android.os.Process.getElapsedCpuTime()
                                val type = ReflectionBridge.loadClass(
                                    classIndex,
                                    28 - cpuTime.compareTo(0L),
                                    ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 12529).toChar(),
                                ) as Class<*>
                                val nameByte = nameBytes!![2]
                                val seed = (nameByte + 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                buildMethodName(seed, (seed.toInt() or 0xc).toByte().toInt(), (nameByte + 1).toByte().toInt(), nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[-420608873] = method
                            }
                            decodedByte = (method as Method).invoke(null, value.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[i] = decodedByte
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    val source = encodedBytes
                    val currentOffsetKey = offsetKey
                    val index: Int
                    try {
                        val cache = ReflectionBridge.methodCache
                        var method = cache[-1088808784]
                        if (method == null) {
                            val classIndex = 1151 - TextUtils.indexOf("", "", 0, 0)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionBridge.loadClass(
                                classIndex,
                                63 - maxVolume.compareTo(0.0f),
                                (15669 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                            ) as Class<*>
                            val nameByte = nameBytes!![2]
                            val seed = (nameByte + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildMethodName(seed, (seed.toInt() or 7).toByte().toInt(), (nameByte + 1).toByte().toInt(), nameOut)
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod(nameOut[0] as String, intType, intType)
                            cache[-1088808784] = method
                        }
                        index = (method as Method).invoke(null, startSeed, currentOffsetKey) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // lengthKey xor the mask's low 32 bits gives the additive correction. The byte
                    // cut wraps, so 120 + 10 becomes -126, which then fails the length > 0 test
                    // and leaves the output empty.
                    length = ((source!![index].toLong() xor 0x24b86a7566065f57L).toInt().toByte() +
                        (lengthKey.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
                } else {
                    // startSeed plus the unmasked offsetKey must be a valid index into
                    // encodedShorts.
                    length = ((encodedShorts!![startSeed + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()]
                        .toLong() xor 0x24b86a7566065f57L).toInt().toShort() +
                        (lengthKey.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                // As in the nested decoder, the remaining characters are read backwards from this
                // position, one entry per character after the first.
                val start = startSeed + length - 2 + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()
                val extra: Int
                if (fromBytes) {
                    val next = decoderCounter + 45
                    decoderState = next % 128
                    extra = 1
                } else {
                    extra = 0
                }
                state.index = start + extra
                val currentSeedKey = seedKey
                val target: Any?
                try {
                    val cache = ReflectionBridge.methodCache
                    var method = cache[-773666553]
                    if (method == null) {
                        val classIndex = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2917
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val type = ReflectionBridge.loadClass(
                            classIndex,
                            threadTime.compareTo(-1L) + 28,
                            (degrees.compareTo(0.0) + 31083).toChar(),
                        ) as Class<*>
                        val nameByte = nameBytes!![2]
                        val seed = (nameByte + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildMethodName(seed, (seed.toInt() or 0xb).toByte().toInt(), (nameByte + 1).toByte().toInt(), nameOut)
                        val intType = Int::class.javaPrimitiveType
                        method = type.getMethod(nameOut[0] as String, Any::class.java, intType, intType, Any::class.java)
                        cache[-773666553] = method
                    }
                    // The returned object is cast to StringBuilder, and state.current as left
                    // after the call becomes the first character of the output.
                    target = (method as Method).invoke(null, state, firstSeed, currentSeedKey, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(state.current)
                state.previous = state.current
                var bytes = encodedBytes
                if (bytes != null) {
                    val next = decoderState + 11
                    decoderCounter = next % 128
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (i in 0 until size) {
                        decoded[i] = (bytes[i].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                    }
                    bytes = decoded
                }
                // Here the byte table is used only when decoderState + 15 comes out even.
                // Otherwise the remaining characters come from encodedShorts.
                val useBytes: Boolean
                if (bytes != null) {
                    val next = decoderState + 15
                    decoderCounter = next % 128
                    useBytes = next % 2 == 0
                } else {
                    useBytes = false
                }
                state.count = 1
                while (state.count < length) {
                    var flow = decoderState
                    val step = flow + 125
                    var stepState = step % 128
                    decoderCounter = stepState
                    if (useBytes) {
                        flow += 83
                        decoderCounter = flow % 128
                        val next: Char
                        if (flow % 2 == 0) {
                            val value = (encodedBytes!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            next = (state.previous.code + ((value + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            val source = encodedBytes!!
                            val index = state.index
                            state.index = index % 0
                            val value = (source[index] % 2645981833535577943L).toInt().toByte()
                            next = (state.previous.code shl ((value + addend).toByte().toInt() xor xorKey.toInt())).toChar()
                        }
                        state.current = next
                    } else {
                        // On the short-table path, the delta is ((entry + addend) cut to a Short)
                        // xor xorKey, added to the previous char, with state.index stepping back
                        // one entry per character.
                        val value = (encodedShorts!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                        state.current = (state.previous.code + ((value + addend).toShort().toInt() xor xorKey.toInt())).toChar()
                        stepState += 65
                        decoderState = stepState % 128
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // A non-positive length leaves the builder empty, so out[0] receives empty text.
            out[0] = builder.toString()
        }

        /**
         * Sets the four 16-bit round keys and tweaks read by decodeBlocks and the integer keys
         * read by decodeSequence. No other code in this class writes any of them.
         */
        private fun initKeys() {
            roundTweakRight = '\u67d7'
            roundKeyRight = '\u49c2'
            roundKeyLeft = '\u4fd0'
            roundTweakLeft = '\u2872'
            seedKey = -1836655347
            lengthKey = 1711693675
            offsetKey = -1327786627
            encodedBytes = byteArrayOf()
        }

        /**
         * Produces seed * 4 + 1 bytes. The first byte is offset + 98, and each later byte is the
         * previous byte minus the next nameBytes entry, read from index 4 - position * 4 onward.
         */
        private fun buildMethodName(seed: Byte, offset: Int, position: Int, out: Array<Any?>) {
            var index = 3 - position * 4
            var value = offset + 98
            // seed is a Byte but is multiplied as an Int here, so a negative seed makes size
            // negative and ByteArray creation fails.
            val size = seed * 4 + 1
            val source = nameBytes
            val bytes = ByteArray(size)
            val last = size - 1
            var i = 0
            if (source == null) {
                value = -value + index
            }
            while (true) {
                bytes[i] = value.toByte()
                index++
                if (i == last) {
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val b = source!![index]
                i++
                value = -b + value
            }
        }

        /**
         * Sets the table that buildMethodName reads, together with nameSeed. It is called first in
         * the init block above.
         */
        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 140
        }

        /**
         * As a 64-bit pattern this is 0xfbafd38dcfab8954, the same mask decodeBlocks writes out in
         * hex. Both block decoders therefore unmask their keys with its low 16 bits, 0x8954.
         */
        private const val BLOCK_KEY_MASK = -0x04502c72305476acL

        private var keyBytes: ByteArray? = null
        private var keyBase = 0
        private var blockKey3 = '\u0000'
        private var charTable: CharArray? = null
        private var blockKey1 = '\u0000'
        private var blockKey0 = '\u0000'
        private var blockKey2 = '\u0000'
        private var cipherSeed = 0
        private var cipherRound = 0
        /**
         * accessSeed and accessRound are stepped by the accessor methods of the request and always
         * stay in 0..127 because each update is reduced modulo 128.
         */
        private var accessSeed = 0
        private var accessRound = 0

        /**
         * Declared without an initializer. The second init block assigns it, so it holds its
         * decoded text once the companion has finished initializing.
         */
        @JvmField
        @Deprecated("")
        var legacyValue: String

        /**
         * Runs after the first init block and the property initializers above it. initKeyBytes and
         * initBlockKeys fill keyBytes, charTable and the block keys before decodeTable reads
         * charTable.
         */
        init {
            initKeyBytes()
            cipherSeed = 0
            cipherRound = 1
            accessSeed = 0
            accessRound = 1
            initBlockKeys()
            val out = arrayOfNulls<Any>(1)
            decodeTable("", false, intArrayOf(), out)
            legacyValue = (out[0] as String).intern()
            val tick = accessSeed + 63
            accessRound = tick % 128
            val parity = tick % 2
        }

        /**
         * keyBytes is the table decodeName reads, and keyBase is set alongside it.
         */
        private fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keyBase = 158
        }

        /**
         * charTable feeds decodeTable. The four block keys feed decodeKeyBlocks, where blockKey0
         * and blockKey2 are unmasked with BLOCK_KEY_MASK and blockKey1 and blockKey3 are passed to
         * the helper as they are.
         */
        private fun initBlockKeys() {
            charTable = charArrayOf()
            blockKey3 = '\ud452'
            blockKey2 = '\ucac6'
            blockKey0 = '\u1b5e'
            blockKey1 = '\uf50f'
        }

        /**
         * Decodes a string by mapping the character table, optionally mixing it with the
         * source bytes, rotating, reversing and shifting it; the result goes to out[0].
         */
        private fun decodeTable(source: String?, reverse: Boolean, params: IntArray, out: Array<Any?>) {
            // A null source skips the mixing pass. Otherwise its bytes supply one flag per output
            // position, so source must hold at least length bytes.
            val bytes: ByteArray? = if (source != null) (source as java.lang.String).getBytes("") else null
            val holder = IndexCursor()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            if (table != null) {
                val tableLength = table.size
                val mapped = CharArray(tableLength)
                for (index in 0 until tableLength) {
                    val tick = cipherSeed + 57
                    cipherRound = tick % 128
                    // Both parity branches map the char through the helper keyed 982032542 and
                    // differ only in how the class-lookup arguments are computed, so the mapped
                    // value does not depend on the branch.
                    if (tick % 2 == 0) {
                        val original = table[index]
                        val mappedChar = try {
                            val args = arrayOf<Any?>(original.code)
                            val methods = ReflectionCache.methods
                            var method = methods[982032542]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    Process.getGidForName("") + 1214,
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 76,
                                    (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x1f, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methods[982032542] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = mappedChar
                    } else {
                        val original = table[index]
                        val mappedChar = try {
                            val args = arrayOf<Any?>(original.code)
                            val methods = ReflectionCache.methods
                            var method = methods[982032542]
                            if (method == null) {
                                val first = 1212 - TextUtils.lastIndexOf("", '0', 0, 0)
                                val second = 76 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                                val minVolume = AudioTrack.getMinVolume()
                                val type = ReflectionCache.loadClass(
                                    first,
                                    second,
                                    (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x1f, name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methods[982032542] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mapped[index] = mappedChar
                    }
                }
                val tick = cipherRound + 25
                cipherSeed = tick % 128
                val parity = tick % 2
                table = mapped
            }
            var chars = CharArray(length)
            // offset + length must lie within the mapped table, or arraycopy throws
            // IndexOutOfBoundsException.
            System.arraycopy(table, offset, chars, 0, length)
            if (bytes != null) {
                val result = CharArray(length)
                holder.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = holder.index
                    if (index >= length) {
                        val tick = cipherSeed + 91
                        cipherRound = tick % 128
                        val parity = tick % 2
                        chars = result
                        break
                    }
                    // Flag byte 1 selects the helper keyed -1736198367, and any other value
                    // selects 214171600. Both receive the current char first and the previous
                    // output char second.
                    if (bytes[index].toInt() == 1) {
                        val current = chars[index]
                        val mixed = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val methods = ReflectionCache.methods
                            var method = methods[-1736198367]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    2946 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                    38 - (ViewConfiguration.getScrollBarSize() shr 8),
                                    Color.green(0).toChar(),
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x20, name)
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod(name[0] as String, intType, intType)
                                methods[-1736198367] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[index] = mixed
                    } else {
                        val current = chars[index]
                        val mixed = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val methods = ReflectionCache.methods
                            var method = methods[214171600]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    58 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    46 - KeyEvent.getDeadChar(0, 0),
                                    ((ViewConfiguration.getTapTimeout() shr 16) + 12587).toChar(),
                                ) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                method = type.getMethod("", intType, intType)
                                methods[214171600] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        result[index] = mixed
                    }
                    // previous chains to the char just written. The holder moves only through the
                    // reflective call below, which receives it as both arguments, so the loop's
                    // exit at index >= length depends on that call.
                    previous = result[holder.index]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = holder
                        args[0] = holder
                        val methods = ReflectionCache.methods
                        var method = methods[-1749183908]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                2205 - ExpandableListView.getPackedPositionType(0L),
                                28 - (ViewConfiguration.getFadingEdgeLength() shr 16),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x21, name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[-1749183908] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Rotates left by rotation places: with length 4 and rotation 1, wxyz becomes xyzw.
            // rotation must not exceed length, or split goes negative and arraycopy throws.
            if (rotation > 0) {
                val tick = cipherRound + 67
                cipherSeed = tick % 128
                val parity = tick % 2
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // On the branch that advances, reversed[position] takes chars[length - position - 1],
            // mirroring the array end to end.
            if (reverse) {
                val tick = cipherSeed + 45
                cipherRound = tick % 128
                val reversed = CharArray(length)
                var position = 0
                holder.index = position
                while (true) {
                    position = holder.index
                    if (position >= length) {
                        break
                    }
                    val innerTick = cipherRound + 123
                    cipherSeed = innerTick % 128
                    if (innerTick % 2 != 0) {
                        reversed[position] = chars[length - position + 0]
                        holder.index = position shl 0
                        continue
                    }
                    reversed[position] = chars[length - position - 1]
                    position++
                    holder.index = position
                }
                chars = reversed
            }
            // Each char code drops by the shift: with a shift of 3, d (100) becomes a (97).
            if (shift > 0) {
                var index = 0
                while (true) {
                    holder.index = index
                    index = holder.index
                    if (index >= length) {
                        break
                    }
                    chars[index] = (chars[index].code - params[2]).toChar()
                    index++
                }
            }
            // String(chars) copies the array, and the result is handed back through out[0].
            out[0] = String(chars)
        }

        /**
         * Decodes a string two characters at a time with a 16-round block cipher keyed by
         * the block keys; the first [length] characters go to out[0].
         */
        private fun decodeKeyBlocks(source: String?, length: Int, out: Array<Any?>) {
            // A null source fails at input!!, and the text must have an even length because each
            // pass reads a pair. The loop ends when the cursor reaches the end, and only the
            // reflective cursor call at the end of each pass moves it.
            val input = source?.toCharArray()
            val cursor = BlockCursor()
            val decoded = CharArray(input!!.size)
            cursor.offset = 0
            val block = CharArray(2)
            while (true) {
                var offset = cursor.offset
                if (offset >= input.size) {
                    out[0] = String(decoded, 0, length)
                    return
                }
                block[0] = input[offset]
                offset++
                block[1] = input[offset]
                // Uses the same sum schedule as decodeBlocks, so both block decoders apply 16
                // rounds with identical sum values.
                var sum = 58224
                val tick = cipherRound + 103
                cipherSeed = tick % 128
                val parity = tick % 2
                var round = 0
                while (round < 16) {
                    val roundTick = cipherSeed + 17
                    cipherRound = roundTick % 128
                    val roundParity = roundTick % 2
                    val high = block[1]
                    val low = block[0]
                    // blockKey0, unmasked to its low 16 bits, is added to low shifted left by 4,
                    // and the result is XORed with low plus sum. The helper then folds high, this
                    // value, low shifted right by 5 and blockKey1 into the new high char.
                    val mixed = (low.code + sum) xor
                        ((low.code shl 4) + (blockKey0.code.toLong() xor BLOCK_KEY_MASK).toInt().toChar().code)
                    val shifted = low.code ushr 5
                    val firstKey = blockKey1
                    val firstResult = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = firstKey.code
                        args[2] = shifted
                        args[1] = mixed
                        args[0] = high.code
                        val methods = ReflectionCache.methods
                        var method = methods[-307286167]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "") + 3261,
                                60 - TextUtils.getTrimmedLength(""),
                                (TextUtils.lastIndexOf("", '0') + 59900).toChar(),
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod("", intType, intType, intType, intType)
                            methods[-307286167] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[1] = firstResult
                    val other = block[0]
                    // The second half-round feeds the new high char through blockKey2 and
                    // blockKey3 in the same way to produce the new low char.
                    val mixedNext = (firstResult.code + sum) xor
                        ((firstResult.code shl 4) + (blockKey2.code.toLong() xor BLOCK_KEY_MASK).toInt().toChar().code)
                    val shiftedNext = firstResult.code ushr 5
                    val secondKey = blockKey3
                    val secondResult = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = secondKey.code
                        args[2] = shiftedNext
                        args[1] = mixedNext
                        args[0] = other.code
                        val methods = ReflectionCache.methods
                        var method = methods[-307286167]
                        if (method == null) {
                            val first = View.resolveSize(0, 0) + 3261
                            val minVolume = AudioTrack.getMinVolume()
                            val type = ReflectionCache.loadClass(
                                first,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 60,
                                (59899 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(),
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod("", intType, intType, intType, intType)
                            methods[-307286167] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = secondResult
                    sum -= 40503
                    round++
                }
                // The decoded pair goes back to its original offsets, so output positions line up
                // with input positions before the final trim to length.
                val blockOffset = cursor.offset
                decoded[blockOffset] = block[0]
                decoded[blockOffset + 1] = block[1]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val methods = ReflectionCache.methods
                    var method = methods[-1228853181]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            767 - KeyEvent.getDeadChar(0, 0),
                            58 - KeyEvent.getModifierMetaStateMask().toByte(),
                            TextUtils.indexOf("", "").toChar(),
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-1228853181] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /** Builds a reflective method name from the key bytes; the result goes to out[0]. */
        private fun decodeName(base: Short, count: Int, seed: Short, out: Array<Any?>) {
            // Builds count * 4 + 1 bytes. The first byte is 98 - seed, and each later byte adds
            // the next keyBytes entry, read from index 4 - base * 3 onward. Every call in this
            // class passes count 0, so each name is a single byte set by seed alone, and keyBytes
            // is not read.
            var index = 3 - base * 3
            val size = count * 4 + 1
            val key = keyBytes
            var value = 98 - seed
            val result = ByteArray(size)
            val last = size - 1
            var position: Int
            if (key == null) {
                value = index + value
                position = 0
            } else {
                position = 0
            }
            // index is advanced before each write so that, for longer names, the next keyBytes
            // read lines up with the byte that follows.
            while (true) {
                index++
                result[position] = value.toByte()
                val next = position + 1
                if (position == last) {
                    // With a high byte of 0, the String(byte[], hibyte) constructor maps each byte
                    // to the char with the same low 8 bits.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                value += key!![index]
                position = next
            }
        }
    }
}
