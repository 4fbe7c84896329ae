/*
 * Holds a capture's context, screen texts and ConfigData, plus serialized payload fields and
 * client credentials, and hands the constructor values out through getters that also step two
 * counters. Those counters live in the companion, so all instances share them; each stays in
 * 0..127 and its parity picks the branch that later calls take. toString builds its labels through
 * decodeString and decodeCharString. Both decoders resolve helper methods by reflection, cache
 * them in ReflectionCache.methodCache and get the helper names from buildString. The companion's
 * init must run first, because it fills the tables those three functions read.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Every constructor value is nullable and is read only through the numbered getters, ctx, equals,
 * hashCode and toString; those last three are built from exactly these seven values, not from the
 * mutable properties declared in the body.
 */
class CaptureConfig(
    private val context: Context?,
    private val title: String?,
    private val previewHint: String?,
    private val helpMsgCodigo: String?,
    private val helpMsgCadastro: String?,
    private val helpMsgIncorreto: String?,
    private val configData: ConfigData?
) {

    /** An empty configuration, as the registry's providers build it (ColorBackgroundProvider). */
    constructor() : this(null, null, null, null, null, null, null)

    @field:SerializedName("facetecData") var facetecData: FacetecData? = null
    @field:SerializedName("dorothyData") var dorothyData: DorothyData? = null
    @field:SerializedName("uiText") var uiText: UiText? = null

    /** The client's credentials and project, which [routeConfig] checks before a capture starts. */
    var clientKey: String? = null
    var clientId: String? = null
    var project: CaptureProject? = null
    /**
     * Like the three credentials above it, token plays no part in equals, hashCode or toString,
     * and nothing in this class reads it.
     */
    var token: String? = null

    /**
     * Passes this instance as a one-element array to resolveContext, which drops its three Int
     * arguments and lets readContext pull the constructor context out; the result is then cast to
     * Context.
     */
    val ctx: Context
        get() = resolveContext(
            arrayOf<Any?>(this), -992843647, 992843647, System.identityHashCode(this)
        ) as Context

    /**
     * Both steps start from the toggleCounter value read on entry and both write previewCounter,
     * so the second write wins. From the initial toggleCounter of 1: 1 + 97 = 98 sets
     * previewCounter to 98, then 1 + 87 = 88 replaces it; the bare step % 2 lines have no effect,
     * and the title is returned unchanged.
     */
    val first: String?
        get() {
            val counter = toggleCounter
            val step = counter + 97
            previewCounter = step % 128
            step % 2
            val title = this.title
            val step2 = counter + 87
            previewCounter = step2 % 128
            step2 % 2
            return title
        }

    /**
     * Adds 59 to previewCounter and folds the sum into toggleCounter, then adds 101 to the same
     * starting value and folds that in too. From previewCounter 0: 59 is odd, so previewHint is
     * read in the else branch, and 0 + 101 = 101 sets toggleCounter to 101; 101 is odd, so the
     * hint is returned.
     */
    val second: String?
        get() {
            var counter = previewCounter
            val step = counter + 59
            toggleCounter = step % 128
            val previewHint: String?
            if (step % 2 == 0) {
                previewHint = this.previewHint
                val quotient = 98 / 0
            } else {
                previewHint = this.previewHint
            }
            counter += 101
            toggleCounter = counter % 128
            if (counter % 2 != 0) {
                return previewHint
            }
            throw NullPointerException()
        }

    /**
     * Chains two steps. previewCounter + 67 is folded into toggleCounter, and that folded value +
     * 103 goes back into previewCounter; the parity of the unfolded sum decides the return. From
     * previewCounter 0: toggleCounter becomes 67, then 67 + 103 = 170 leaves previewCounter at 42,
     * and 170 is even, so helpMsgCodigo is returned.
     */
    val third: String?
        get() {
            val step = previewCounter + 67
            val folded = step % 128
            toggleCounter = folded
            step % 2
            val helpMsgCodigo = this.helpMsgCodigo
            val step2 = folded + 103
            previewCounter = step2 % 128
            if (step2 % 2 == 0) {
                return helpMsgCodigo
            }
            throw NullPointerException()
        }

    /**
     * Works like third with the counters swapped. From toggleCounter 1: 80 goes into
     * previewCounter, then 80 + 119 = 199 leaves toggleCounter at 71, and 199 is odd, so
     * helpMsgCadastro is returned on the first branch.
     */
    val fourth: String?
        get() {
            val step = toggleCounter + 79
            val folded = step % 128
            previewCounter = folded
            step % 2
            val helpMsgCadastro = this.helpMsgCadastro
            val step2 = folded + 119
            toggleCounter = step2 % 128
            if (step2 % 2 != 0) {
                return helpMsgCadastro
            }
            val quotient = 76 / 0
            return helpMsgCadastro
        }

    /**
     * Both steps start from the same previewCounter value and both write toggleCounter, so only
     * the second lasts. From previewCounter 0: 87 is stored, then 39 replaces it; 39 is odd, so
     * helpMsgIncorreto is returned.
     */
    val fifth: String?
        get() {
            val counter = previewCounter
            val step = counter + 87
            toggleCounter = step % 128
            step % 2
            val helpMsgIncorreto = this.helpMsgIncorreto
            val step2 = counter + 39
            toggleCounter = step2 % 128
            if (step2 % 2 != 0) {
                return helpMsgIncorreto
            }
            throw NullPointerException()
        }

    /**
     * Takes a single step: previewCounter + 43 is folded into toggleCounter and its parity picks
     * the path. From previewCounter 0 the sum 43 is odd, so configData is returned as stored,
     * possibly null.
     */
    val config: ConfigData?
        get() {
            val step = previewCounter + 43
            toggleCounter = step % 128
            if (step % 2 != 0) {
                return configData
            }
            throw NullPointerException()
        }

    /**
     * Compares the seven constructor values in constructor order with Kotlin's == and !=, which
     * call equals and count two nulls as equal, and the first differing value ends the check. The
     * credentials, token and serialized properties are never compared, so configs that differ only
     * in those are not told apart here.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is CaptureConfig) {
            val step = previewCounter + 91
            toggleCounter = step % 128
            return step % 2 == 0
        }
        // Context is compared with equals, so two configs built on the same Context object, or
        // both on none, pass this step.
        if (context != other.context) {
            val step = toggleCounter + 53
            previewCounter = step % 128
            step % 2
            return false
        }
        if (title != other.title) {
            val step = toggleCounter + 79
            previewCounter = step % 128
            step % 2
            return false
        }
        if (previewHint != other.previewHint) {
            val step = previewCounter + 49
            toggleCounter = step % 128
            return step % 2 == 0
        }
        // The check goes on only when helpMsgCodigo matches. helpMsgCadastro, helpMsgIncorreto and
        // configData must then all match for a true result, and a differing helpMsgIncorreto falls
        // through to the final false after one counter step.
        if (helpMsgCodigo == other.helpMsgCodigo) {
            if (helpMsgCadastro != other.helpMsgCadastro) {
                return false
            }
            if (helpMsgIncorreto == other.helpMsgIncorreto) {
                return configData == other.configData
            }
            val step = toggleCounter + 95
            previewCounter = step % 128
            step % 2
        }
        return false
    }

    /**
     * Folds the seven constructor values with the usual multiply-by-31 scheme, with null counting
     * as 0. Kotlin's hashCode on a nullable receiver also yields 0 for null, so context,
     * helpMsgCadastro and helpMsgIncorreto need no explicit check. Worked example with only title
     * set to "a" (hash 97): 97 * 31 = 3007, * 31 = 93217, then three more * 31 steps give 2889727,
     * 89581537 and 2777027647. The last overflows Int and wraps to -1517939649.
     */
    override fun hashCode(): Int {
        val contextHash = context.hashCode() * 31
        val titleHash: Int
        if (title == null) {
            val step = toggleCounter + 57
            previewCounter = step % 128
            step % 2
            titleHash = 0
        } else {
            titleHash = title.hashCode()
        }
        val withTitle = (contextHash + titleHash) * 31
        val withPreviewHint = (withTitle + (previewHint?.hashCode() ?: 0)) * 31
        val withStrings = (((withPreviewHint + (helpMsgCodigo?.hashCode() ?: 0)) * 31
                + helpMsgCadastro.hashCode()) * 31 + helpMsgIncorreto.hashCode()) * 31
        // configData is added last, with no further * 31, so its hash only adds to the folded
        // total.
        val result = withStrings + (configData?.hashCode() ?: 0)
        val step = toggleCounter + 33
        previewCounter = step % 128
        step % 2
        return result
    }

    /**
     * Gives each of the seven constructor values a label, each produced into a one-element array
     * and interned, then joins label, value, label, value in constructor order. A null value shows
     * up as the text null, because String concatenation renders it that way. Only the context
     * label comes from decodeString, whose three arguments are computed from platform calls; the
     * other labels come from decodeCharString, with the reverse flag set per label.
     */
    override fun toString(): String {
        val tag = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
        val length = Color.rgb(0, 0, 0) + 16777250
        val start = -1 - TextUtils.indexOf("", '0', 0, 0)
        val contextDecoded = arrayOfNulls<Any>(1)
        decodeString(tag, length, start, contextDecoded)
        // intern swaps the freshly built label for the copy held in the JVM string pool, so
        // repeated toString calls end up holding one shared instance of each label.
        val contextLabel = (contextDecoded[0] as String).intern()
        val contextText = context.toString()
        val titleDecoded = arrayOfNulls<Any>(1)
        decodeCharString("", intArrayOf(), false, titleDecoded)
        val titleLabel = (titleDecoded[0] as String).intern()
        val title = this.title
        val previewHintDecoded = arrayOfNulls<Any>(1)
        decodeCharString("", intArrayOf(), false, previewHintDecoded)
        val previewHintLabel = (previewHintDecoded[0] as String).intern()
        val previewHint = this.previewHint
        val helpMsgCodigoDecoded = arrayOfNulls<Any>(1)
        decodeCharString("", intArrayOf(), true, helpMsgCodigoDecoded)
        val helpMsgCodigoLabel = (helpMsgCodigoDecoded[0] as String).intern()
        val helpMsgCodigo = this.helpMsgCodigo
        val helpMsgCadastroDecoded = arrayOfNulls<Any>(1)
        decodeCharString("", intArrayOf(), true, helpMsgCadastroDecoded)
        val helpMsgCadastroLabel = (helpMsgCadastroDecoded[0] as String).intern()
        val helpMsgCadastro = this.helpMsgCadastro
        val helpMsgIncorretoDecoded = arrayOfNulls<Any>(1)
        decodeCharString("", intArrayOf(), true, helpMsgIncorretoDecoded)
        val helpMsgIncorretoLabel = (helpMsgIncorretoDecoded[0] as String).intern()
        val helpMsgIncorreto = this.helpMsgIncorreto
        val configDataDecoded = arrayOfNulls<Any>(1)
        decodeCharString("", intArrayOf(), true, configDataDecoded)
        // configData is appended last through its own toString, after the label decoded just
        // above.
        val str = contextLabel + contextText + titleLabel + title + previewHintLabel + previewHint +
                helpMsgCodigoLabel + helpMsgCodigo + helpMsgCadastroLabel + helpMsgCadastro +
                helpMsgIncorretoLabel + helpMsgIncorreto + (configDataDecoded[0] as String).intern() +
                configData + ""
        // Steps the counters once more after the text is built, so calling toString shifts the
        // parity that later getters see.
        val step = previewCounter + 77
        toggleCounter = step % 128
        step % 2
        return str
    }

    /**
     * Holds state that every instance shares: the encoded tables the decoders read, the key passed
     * to the mixing helper, and four counters that stay in 0..127 because every write to them
     * takes a sum mod 128. Since these are companion fields, a call on one instance changes the
     * branch that the next call on any other instance takes.
     */
    companion object {
        private var encodedBytes: ByteArray? = null
        private var seedByte = 0
        private var decodeCounter = 0
        private var decodeToggle = 0
        private var previewCounter = 0
        private var toggleCounter = 0
        private var encodedChars: CharArray? = null
        private var keyLong: Long = 0
        private var charTable: CharArray? = null

        /**
         * Runs once when the class loads, so the tables are filled before buildString,
         * decodeString or decodeCharString can read them. seedByte is assigned here and then
         * assigned again inside initEncodedBytes, so the order of those two lines decides which
         * value lasts.
         */
        init {
            seedByte = 0
            initEncodedBytes()
            decodeCounter = 0
            decodeToggle = 1
            previewCounter = 0
            toggleCounter = 1
            encodedChars = charArrayOf()
            keyLong = -1904159807092490211L
            charTable = charArrayOf()
        }

        @JvmStatic
        fun resolveContext(args: Array<Any?>, selector: Int, checksum: Int, identityHash: Int): Any? {
            return readContext(args)
        }

        /**
         * Expects a CaptureConfig at args[0], and any other element type fails the cast with
         * ClassCastException. toggleCounter + 93 is folded into previewCounter and the sum's
         * parity picks the path: from the initial toggleCounter of 1 the sum is 94, which is even,
         * so the context is returned.
         */
        private fun readContext(args: Array<Any?>): Any? {
            val config = args[0] as CaptureConfig
            val step = toggleCounter + 93
            previewCounter = step % 128
            val context = config.context
            if (step % 2 == 0) {
                return context
            }
            throw NullPointerException()
        }

        // Decodes an obfuscated string, one long value per character, through reflectively resolved helpers
        private fun decodeString(
            tag: Char,
            length: Int,
            charsStart: Int,
            arr: Array<Any?>
        ) {
            // Works in two passes over length positions: the first fills out with one Long per
            // position, and the second narrows each Long to a char and builds the String. Both
            // passes move state.index only through the reflected call that receives state twice.
            // Nothing in this method increments it directly, so neither loop can end unless that
            // call moves it forward.
            val state = LongDecodeState()
            val out = LongArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    val outChars = CharArray(length)
                    state.index = 0
                    while (true) {
                        val position = state.index
                        if (position >= length) {
                            arr[0] = String(outChars)
                            return
                        }
                        val step = decodeToggle + 69
                        decodeCounter = step % 128
                        step % 2
                        // toInt().toChar() keeps only the low 16 bits of each Long, so a larger
                        // value wraps; for example, 0x10041 becomes char code 0x0041.
                        outChars[position] = out[position].toInt().toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            // Each helper is looked up once per Int key in
                            // ReflectionCache.methodCache and reused after that. The class and the
                            // method name, the latter from buildString, are computed only on a
                            // cache miss. Every place that needs a given helper uses the same key,
                            // so whichever site misses first fills the entry for all of them.
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[1381282073]
                            if (method == null) {
                                val classId = android.os.Process.getGidForName("") + 2536
                                val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                val cls = ReflectionCache.loadClass(
                                    classId,
                                    26 - (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1),
                                    (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                                ) as Class<*>
                                val nameSeed: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                buildString(35.toByte(), nameSeed.toShort(), nameSeed.toInt(), name)
                                // getMethod finds only public methods whose parameter types match
                                // exactly, here two Object parameters; invoke is called with a
                                // null receiver, so the resolved method has to be static.
                                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                methodCache[1381282073] = method
                            }
                            (method as Method).invoke(null, *args)
                        } catch (e: Throwable) {
                            // Method.invoke wraps an exception thrown inside the helper in
                            // InvocationTargetException, and rethrowing its cause lets the
                            // helper's own exception reach the caller. An exception that has no
                            // cause, such as one thrown by the lookup itself, is rethrown as it
                            // is.
                            throw e.cause ?: e
                        }
                    }
                }
                // The parity of decodeToggle + 105 picks one of two branches. Both make the same
                // three calls per position and differ only in how they compute the class-lookup
                // arguments on a cache miss; decodeCounter receives the folded sum.
                val step = decodeToggle + 105
                decodeCounter = step % 128
                if (step % 2 != 0) {
                    // Reads encodedChars from charsStart on, so charsStart + length must stay
                    // within its size. The char's code goes to a helper that returns a Long.
                    val encoded = encodedChars!![charsStart + index]
                    val methodCache = ReflectionCache.methodCache
                    val charValue = try {
                        val args = arrayOf<Any?>(encoded.code)
                        var method = methodCache[-227177655]
                        if (method == null) {
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cls = ReflectionCache.loadClass(
                                (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 943,
                                59 - View.MeasureSpec.getMode(0),
                                (TextUtils.getOffsetAfter("", 0) + 48347).toChar()
                            ) as Class<*>
                            val nameSeed: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildString(36.toByte(), nameSeed.toShort(), nameSeed.toInt(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache[-227177655] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The mixing helper receives that Long, the current position as a Long,
                    // keyLong and the tag's char code, in that order, and its Long result is what
                    // out holds for this position.
                    val position = state.index.toLong()
                    val key = keyLong
                    val mixed = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = tag.code
                        args[2] = key
                        args[1] = position
                        args[0] = charValue
                        var method = methodCache[1361024280]
                        if (method == null) {
                            val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val classId = 3128 - (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1)
                            val classKey = 27 - TextUtils.lastIndexOf("", '0', 0, 0)
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cls = ReflectionCache.loadClass(
                                classId, classKey,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar()
                            ) as Class<*>
                            val nameSeed: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildString(32.toByte(), nameSeed.toShort(), nameSeed.toInt(), name)
                            val methodName = name[0] as String
                            // The parameter array must match the helper's signature exactly, three
                            // primitive longs and then a primitive int, because getMethod does no
                            // widening or boxing when it matches types.
                            val parameterTypes = arrayOfNulls<Class<*>>(4)
                            val longType = Long::class.javaPrimitiveType
                            parameterTypes[0] = longType
                            parameterTypes[1] = longType
                            parameterTypes[2] = longType
                            parameterTypes[3] = Int::class.javaPrimitiveType
                            method = cls.getMethod(methodName, *parameterTypes)
                            methodCache[1361024280] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The result must be stored before the advancing call: out is indexed by the
                    // index read at the top of the loop, while the call that follows is what moves
                    // state.index on.
                    out[index] = mixed
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = methodCache[1381282073]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                2535 - TextUtils.getCapsMode("", 0, 0),
                                27 - Color.argb(0, 0, 0, 0),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                            ) as Class<*>
                            val nameSeed: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildString(35.toByte(), nameSeed.toShort(), nameSeed.toInt(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache[1381282073] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Makes the same three calls as the other branch. Once the helpers are cached,
                    // the differing class arguments are never computed again, and both branches
                    // behave alike.
                    val encoded = encodedChars!![charsStart + index]
                    val methodCache = ReflectionCache.methodCache
                    val charValue = try {
                        val args = arrayOf<Any?>(encoded.code)
                        var method = methodCache[-227177655]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val classId = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 944
                            val classKey = KeyEvent.normalizeMetaState(0) + 59
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cls = ReflectionCache.loadClass(
                                classId, classKey,
                                ((if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 48346).toChar()
                            ) as Class<*>
                            val nameSeed: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildString(36.toByte(), nameSeed.toShort(), nameSeed.toInt(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache[-227177655] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = state.index.toLong()
                    val key = keyLong
                    val mixed = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = tag.code
                        args[2] = key
                        args[1] = position
                        args[0] = charValue
                        var method = methodCache[1361024280]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 3128,
                                28 - KeyEvent.keyCodeFromString(""),
                                (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                            ) as Class<*>
                            val nameSeed: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildString(32.toByte(), nameSeed.toShort(), nameSeed.toInt(), name)
                            val methodName = name[0] as String
                            val parameterTypes = arrayOfNulls<Class<*>>(4)
                            val longType = Long::class.javaPrimitiveType
                            parameterTypes[0] = longType
                            parameterTypes[1] = longType
                            parameterTypes[2] = longType
                            parameterTypes[3] = Int::class.javaPrimitiveType
                            method = cls.getMethod(methodName, *parameterTypes)
                            methodCache[1361024280] = method
                        }
                        (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    out[index] = mixed
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        var method = methodCache[1381282073]
                        if (method == null) {
                            val classId = 2535 - (ViewConfiguration.getLongPressTimeout() shr 16)
                            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val cls = ReflectionCache.loadClass(
                                classId,
                                28 - (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                            ) as Class<*>
                            val nameSeed: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildString(35.toByte(), nameSeed.toShort(), nameSeed.toInt(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache[1381282073] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
        }

        // Decodes an obfuscated string from the char table: per-char transform, rotation, reversal and shift
        private fun decodeCharString(
            s: String?,
            keys: IntArray,
            reverse: Boolean,
            arr: Array<Any?>
        ) {
            // Reads start, length, shift and rotation from keys[0..3], so keys needs at least four
            // entries. The steps run in this order: map every charTable entry through a helper,
            // copy length chars from start, optionally pass each char through a per-char helper
            // chained on the previous output, rotate left by rotation, optionally reverse, and
            // finally subtract shift from each char.
            val step = decodeToggle + 29
            decodeCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            // bytes is null only when s is null, and then the per-char pass is skipped. Otherwise
            // bytes needs at least length entries, one flag per output char.
            val bytes = s?.toByteArray(charset(""))
            val state = CharDecodeState()
            val start = keys[0]
            val length = keys[1]
            val shift = keys[2]
            val rotation = keys[3]
            // Each table entry's code goes through a reflected Int-to-Char helper into a fresh
            // array, so charTable itself is left unchanged and the mapping is redone on every
            // call.
            var table = charTable
            if (table != null) {
                val tableLength = table.size
                val decodedTable = CharArray(tableLength)
                for (index in 0 until tableLength) {
                    val encoded = table[index]
                    val charValue = try {
                        val args = arrayOf<Any?>(encoded.code)
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[982032542]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getWindowTouchSlop() shr 8) + 1213,
                                View.combineMeasuredStates(0, 0) + 76,
                                (-1 - android.os.Process.getGidForName("")).toChar()
                            ) as Class<*>
                            // The helper's name seed is seedByte masked with 6, and the offset is
                            // that seed minus 2. That offset is passed to buildString as both its
                            // offset and its halfLength.
                            val nameSeed = (seedByte and 6).toByte()
                            val nameOffset = (nameSeed - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildString(nameSeed, nameOffset.toShort(), nameOffset.toInt(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methodCache[982032542] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decodedTable[index] = charValue
                }
                table = decodedTable
            }
            var chars = CharArray(length)
            // Keeps only length chars from position start; a start or length outside the table
            // makes arraycopy throw IndexOutOfBoundsException.
            System.arraycopy(table, start, chars, 0, length)
            if (bytes != null) {
                val decodedChars = CharArray(length)
                state.cursor = 0
                var previous = '\u0000'
                while (true) {
                    val position = state.cursor
                    if (position >= length) {
                        val toggleStep = decodeCounter + 77
                        decodeToggle = toggleStep % 128
                        toggleStep % 2
                        chars = decodedChars
                        break
                    }
                    if (bytes[position].toInt() == 1) {
                        val current = chars[position]
                        val charValue = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[-1736198367]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    2946 - (ViewConfiguration.getTouchSlop() shr 8),
                                    ImageFormat.getBitsPerPixel(0) + 39,
                                    (KeyEvent.getMaxKeyCode() shr 16).toChar()
                                ) as Class<*>
                                val nameSeed = (seedByte and 5).toByte()
                                val nameOffset = (nameSeed - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildString(nameSeed, nameOffset.toShort(), nameOffset.toInt(), name)
                                val methodName = name[0] as String
                                val parameterTypes = arrayOfNulls<Class<*>>(2)
                                parameterTypes[0] = Int::class.javaPrimitiveType
                                parameterTypes[1] = parameterTypes[0]
                                method = cls.getMethod(methodName, *parameterTypes)
                                methodCache[-1736198367] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedChars[position] = charValue
                    } else {
                        val current = chars[position]
                        val charValue = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[214171600]
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16) + 58,
                                    46 - (KeyEvent.getMaxKeyCode() shr 16),
                                    (12587 - (android.os.Process.myTid() shr 22)).toChar()
                                ) as Class<*>
                                val parameterTypes = arrayOfNulls<Class<*>>(2)
                                parameterTypes[0] = Int::class.javaPrimitiveType
                                parameterTypes[1] = parameterTypes[0]
                                method = cls.getMethod("", *parameterTypes)
                                methodCache[214171600] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decodedChars[position] = charValue
                    }
                    // previous is read back from decodedChars at state.cursor before the advancing
                    // call, while the cursor still points at the position just written.
                    previous = decodedChars[state.cursor]
                    // As in decodeString, state.cursor moves forward only inside this reflected
                    // call. The loop exits through the check at its top once the cursor reaches
                    // length, and decodedChars then replaces chars.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[-1749183908]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                2204 - TextUtils.indexOf("", '0', 0),
                                Color.red(0) + 28,
                                (-1 - TextUtils.indexOf("", '0')).toChar()
                            ) as Class<*>
                            val nameSeed: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildString(nameSeed, nameSeed.toShort(), nameSeed.toInt(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methodCache[-1749183908] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            var position: Int
            // Rotates left by rotation. With length 5, rotation 2 and chars abcde, the first two
            // chars of the copy go to index 3 and the rest go to index 0, giving cdeab. A rotation
            // larger than length makes split negative, and arraycopy then throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                position = 0
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            } else {
                position = 0
            }
            // Writes each char to its mirrored index, so abcde becomes edcba. Each round sets
            // state.cursor from position and reads it back, keeping the cursor equal to the index
            // being written.
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    state.cursor = position
                    position = state.cursor
                    if (position >= length) {
                        break
                    }
                    reversed[position] = chars[length - position - 1]
                    position++
                }
                chars = reversed
            }
            // Subtracts keys[2], the same value as shift, from every char code; for example, code
            // 101 with a shift of 3 becomes 98. Char minus Int wraps within 16 bits, so a code
            // below the shift wraps to the top of the char range. The two counter steps before the
            // loop both start from the same decodeToggle, so only the second one stays in
            // decodeCounter.
            if (shift > 0) {
                val toggle = decodeToggle
                val firstStep = toggle + 43
                decodeCounter = firstStep % 128
                firstStep % 2
                state.cursor = 0
                val secondStep = toggle + 49
                decodeCounter = secondStep % 128
                secondStep % 2
                while (true) {
                    var cursor = state.cursor
                    if (cursor >= length) {
                        break
                    }
                    chars[cursor] -= keys[2]
                    cursor++
                    state.cursor = cursor
                }
            }
            // The finished chars become the result in arr[0], where callers read it back and
            // intern it.
            arr[0] = String(chars)
        }

        // Builds a method name from the encoded byte deltas, each byte taken as a char with a zero high byte
        private fun buildString(
            seed: Byte,
            offset: Short,
            halfLength: Int,
            arr: Array<Any?>
        ) {
            // Produces 2 * halfLength + 1 chars. The first is seed + 65, and each later one adds
            // the next byte of encodedBytes, read from index 4 - offset * 3 onwards, to a running
            // counter. With halfLength 3 and offset 1, the result has 7 chars and the deltas come
            // from encodedBytes[1] to encodedBytes[6].
            val inner = encodedBytes
            var index = 4 - offset * 3
            val size = halfLength * 2 + 1
            var counter = seed + 65
            val result = ByteArray(size)
            var position = -1
            val last = size - 1
            if (inner == null) {
                index++
                counter += last
                position = -1
            }
            while (true) {
                position++
                result[position] = counter.toByte()
                if (position == last) {
                    // Building the String from chars rather than with String(ByteArray) avoids a
                    // charset decode, so bytes 0x80 to 0xFF map one-to-one onto chars.
                    arr[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                val delta = inner!![index]
                index++
                counter += delta
            }
        }

        @JvmStatic
        internal fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
            seedByte = 139
        }
    }

    /**
     * A capture's settings as CaptureStateUpdater copies them into CaptureState; [dispatch] is the
     * obfuscated code's static accessor of [enabled]. No file shows the other values' types.
     */
    class Snapshot(
        private val mode: Any?,
        private val style: Any?,
        private val enabled: Boolean?,
        private val delay: Any?,
        private val limit: Any?,
        private val visible: Any?,
    ) {
        /**
         * Each accessor returns its constructor value unchanged; enabled has no accessor of its
         * own and is read only through dispatch.
         */
        fun mode(): Any? = mode

        fun style(): Any? = style

        fun delay(): Any? = delay

        fun limit(): Any? = limit

        fun visible(): Any? = visible

        /**
         * dispatch ignores key, check and hash and casts args[0] to Snapshot, so any other element
         * type fails with ClassCastException; the Boolean? comes back as Any?, and a null one
         * stays null.
         */
        companion object {
            /** Reads whether the snapshot in args[0] is enabled. */
            @JvmStatic
            fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? = (args[0] as Snapshot).enabled
        }
    }
}
