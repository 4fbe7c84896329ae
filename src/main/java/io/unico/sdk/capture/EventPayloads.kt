/*
 * Builds maps that describe event targets and flow steps. The key names in these maps are not
 * literals: two private decoders produce them at runtime. Each public builder decodes a name into
 * a one-element out array, interns it, pairs it with a value taken from its arguments, and joins
 * the pairs with mapOf. The decoders read file-level state that initEncodedBytes and initFlags set
 * inside the keyName initializer. They also load helper methods by numeric id and keep them in
 * ReflectiveLoader.methodCache. Most calls advance the callCounter and decodeCounter pairs modulo
 * 128, and some counter parities throw instead of returning.
 */
@file:JvmName("EventPayloads")

package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.Pair
import kotlin.collections.mapOf
import java.lang.reflect.Method

private var encodedBytes: ByteArray? = null

private var keyOffset: Int = 0

/**
 * When true, decryptIndexed decodes from the bytes of its encoded argument and ignores indices and
 * keyString.
 */
private var useDirectPath: Boolean = false

/**
 * Read only when useDirectPath is false: false selects the indices path, true selects the
 * keyString path.
 */
private var plainOrder: Boolean = false

/**
 * Lookup table that decryptIndexed remaps character by character on every call; the stored array
 * itself is never replaced there.
 */
private var charTable: CharArray? = null

/**
 * Passed through a loaded helper to get the shift that decryptIndexed subtracts from each
 * looked-up character.
 */
private var seedValue: Int = 0

/**
 * Mixed with a fixed constant and XORed into every helper result in decryptKeyed.
 */
private var longKey: Long = 0L

/**
 * The two decode counters are kept in 0..127 by the % 128 updates, and their parity picks branches
 * in both decoders.
 */
private var decodeCounterA: Int = 0

private var decodeCounterB: Int = 1

/**
 * Updated by every public builder, and by keyName, with the same modulo-128 stepping; two builders
 * throw on a particular parity.
 */
private var callCounterA: Int = 0

private var callCounterB: Int = 1

/**
 * Top-level initializers run in source order, so this one runs after the state fields above
 * receive their defaults and then overwrites them; declaring it above those fields would let their
 * initializers reset the decoder state afterwards.
 */
private val keyName: String = run {
    initEncodedBytes()
    initFlags()
    val out = arrayOfNulls<Any>(1)
    // Drawable.resolveOpacity returns its argument when both arguments are equal, so
    // resolveOpacity(0, 0) is 0 and the key is 45119, the same key the builders use for their
    // constant values.
    decryptKeyed("", Drawable.resolveOpacity(0, 0) + 45119, out)
    val name = (out[0] as String).intern()
    // On the first run callCounterB is 1, so step is 40, callCounterA becomes 40 and the even step
    // lets the initializer return instead of throwing.
    val step = callCounterB + 39
    callCounterA = step % 128
    if (step % 2 != 0) {
        throw ArithmeticException("/ by zero")
    }
    name
}

// Decodes a string whose characters are mixed with the long key through reflectively loaded helpers.
private fun decryptKeyed(encoded: String?, key: Int, out: Array<Any?>) {
    val chars: CharArray?
    if (encoded != null) {
        // With decodeCounterA at 0, step is 49, which is odd, so decoding continues and
        // decodeCounterB becomes 49; an even step throws NullPointerException instead.
        val step = decodeCounterA + 49
        decodeCounterB = step % 128
        if (step % 2 == 0) {
            encoded.toCharArray()
            throw NullPointerException()
        }
        chars = encoded.toCharArray()
    } else {
        chars = null
    }
    // The state object carries the key and the current index into both reflected helpers, which
    // receive it as both of their object arguments.
    val state = XorDecodeState()
    state.key = key
    // A null encoded argument leaves chars null, so this line throws NullPointerException before
    // any decoding happens.
    val length = chars!!.size
    val decoded = LongArray(length)
    state.index = 0
    val step = decodeCounterB + 9
    decodeCounterA = step % 128
    // Nothing in this loop body changes state.index; the loop only moves on because the second
    // reflected call below receives state.
    while (state.index < chars.size) {
        val index = state.index
        val c = chars[index]
        val cache = ReflectiveLoader.methodCache
        val value: Long
        try {
            // Each helper is cached under a fixed id, so the class load and the getMethod lookup
            // happen only on the first miss; later calls reuse the cached Method.
            var method = cache.get(1773614294)
            if (method == null) {
                // MeasureSpec.getMode(0) is 0, so the second loader argument is 62; the shifted
                // platform values only adjust the other two arguments.
                val cls = ReflectiveLoader.loadClass(1151 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                        62 - View.MeasureSpec.getMode(0),
                        (15669 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()) as Class<*>
                val name = arrayOfNulls<Any>(1)
                obfuscateConstant(0, 0, 1, name)
                method = cls.getMethod(name[0] as String, Integer.TYPE, Any::class.java, Any::class.java)
                cache.put(1773614294, method)
            }
            // The target is null, so the call only works for a static method; the character code
            // is passed as an int and the result is unboxed as Long.
            value = (method as Method).invoke(null, c.code, state, state) as Long
        } catch (e: Throwable) {
            // Reflection wraps a helper's exception in InvocationTargetException; rethrowing the
            // cause lets the helper's own exception reach the caller, and the wrapper itself is
            // thrown when there is no cause.
            throw e.cause ?: e
        }
        // The mask is the same for every character, so each stored value differs from the helper
        // result only by this fixed XOR.
        decoded[index] = value xor (longKey xor 0xf21dcc7894fc6d17uL.toLong())
        try {
            var method = cache.get(1323580577)
            if (method == null) {
                val classId = 2589 - ExpandableListView.getPackedPositionGroup(0L)
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val maxVolume = AudioTrack.getMaxVolume()
                // The sign of the degrees value picks 27, 28 or 29 for the second argument, and
                // the sign of the maximum volume minus one gives the third.
                val cls = ReflectiveLoader.loadClass(classId,
                        28 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                        ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) - 1).toChar()) as Class<*>
                val name = arrayOfNulls<Any>(1)
                obfuscateConstant(0, 0, 0, name)
                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                cache.put(1323580577, method)
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    // This second pass keeps only the low 16 bits of each long, through toInt().toChar(), and
    // again relies on the helper to advance state.index.
    val result = CharArray(length)
    state.index = 0
    val secondStep = decodeCounterB + 51
    decodeCounterA = secondStep % 128
    while (state.index < chars.size) {
        val index = state.index
        result[index] = decoded[index].toInt().toChar()
        try {
            val cache = ReflectiveLoader.methodCache
            var method = cache.get(1323580577)
            if (method == null) {
                // This site shares cache id 1323580577 with the first loop, so its own argument
                // expressions are evaluated only if that id is still uncached.
                val cls = ReflectiveLoader.loadClass(2589 - Drawable.resolveOpacity(0, 0),
                        27 - android.os.Process.getGidForName(""),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()) as Class<*>
                val name = arrayOfNulls<Any>(1)
                obfuscateConstant(0, 0, 0, name)
                method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                cache.put(1323580577, method)
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
    // Callers read out[0] and cast it to String, so this must always be set before a normal
    // return.
    out[0] = String(result)
}

// Decodes a string by looking up characters of the shuffled table in reverse order.
private fun decryptIndexed(indices: IntArray?, keyString: String?, offset: Int, encoded: String?, out: Array<Any?>) {
    var bytes: ByteArray? = null
    // The counter is read once here; the later += 69 update only happens when encoded is present.
    var counter = decodeCounterA
    val step = counter + 79
    decodeCounterB = step % 128
    // Every caller in this file passes a non-null encoded, so bytes is filled on every shown call.
    if (encoded != null) {
        counter += 69
        decodeCounterB = counter % 128
        bytes = (encoded as java.lang.String).getBytes("")
    }
    val key = keyString?.toCharArray()
    val state = IndexDecodeState()
    var table = charTable
    // The remapped copy replaces only the local table, so charTable keeps its original characters
    // and every call repeats the remapping through the (int) -> Char helper.
    if (table != null) {
        val tableStep = decodeCounterA + 61
        decodeCounterB = tableStep % 128
        val length = table.size
        val copy = CharArray(length)
        for (position in 0 until length) {
            val loopStep = decodeCounterB + 79
            decodeCounterA = loopStep % 128
            val c = table[position]
            val mapped: Char
            try {
                val cache = ReflectiveLoader.methodCache
                var method = cache.get(-813560874)
                if (method == null) {
                    val cls = ReflectiveLoader.loadClass((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2233,
                            (android.os.Process.myPid() shr 22) + 28,
                            TextUtils.getOffsetAfter("", 0).toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    obfuscateConstant(0, 0, 11, name)
                    method = cls.getMethod(name[0] as String, Integer.TYPE)
                    cache.put(-813560874, method)
                }
                mapped = (method as Method).invoke(null, c.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            copy[position] = mapped
        }
        table = copy
    }
    val seed = seedValue
    val shift: Int
    try {
        val cache = ReflectiveLoader.methodCache
        // The shift is recomputed from seedValue on every call through a helper that takes one
        // int.
        var method = cache.get(45616011)
        if (method == null) {
            val classId = Color.argb(0, 0, 0, 0) + 1477
            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val cls = ReflectiveLoader.loadClass(classId,
                    java.lang.Long.signum(actionKeyTimeout) + 33,
                    (63797 - TextUtils.indexOf("", "", 0)).toChar()) as Class<*>
            val name = arrayOfNulls<Any>(1)
            obfuscateConstant(0, 0, 13, name)
            method = cls.getMethod(name[0] as String, Integer.TYPE)
            cache.put(45616011, method)
        }
        shift = (method as Method).invoke(null, seed) as Int
    } catch (e: Throwable) {
        throw e.cause ?: e
    }
    // The direct path reads the bytes back to front: with three bytes, index 0 uses bytes[2],
    // index 1 uses bytes[1] and index 2 uses bytes[0]. Each byte plus offset selects a table
    // character, and the shift is subtracted from it.
    if (useDirectPath) {
        state.length = bytes!!.size
        val result = CharArray(state.length)
        state.index = 0
        while (true) {
            val index = state.index
            var length = state.length
            // The loop ends here once the helper call has pushed state.index up to the byte count.
            if (index >= length) {
                out[0] = String(result)
                return
            }
            length--
            result[index] = table!![bytes[length - index] + offset] - shift
            try {
                val cache = ReflectiveLoader.methodCache
                var method = cache.get(1223217429)
                if (method == null) {
                    // Color.blue(0) is 0, so the class id is 2261, the base used at every load
                    // site for id 1223217429.
                    val classId = Color.blue(0) + 2261
                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                    val cls = ReflectiveLoader.loadClass(classId,
                            38 - java.lang.Long.signum(packedPosition),
                            View.combineMeasuredStates(0, 0).toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    obfuscateConstant(0, 0, 15, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(1223217429, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
    // This path walks indices in reverse, subtracts offset instead of adding it, and advances its
    // own position, so it makes no helper call.
    if (!plainOrder) {
        var position = 0
        state.length = indices!!.size
        val result = CharArray(state.length)
        while (true) {
            // The position is written into state.index and read back, so the state always shows
            // the character being produced.
            state.index = position
            position = state.index
            var length = state.length
            if (position >= length) {
                break
            }
            length--
            result[position] = table!![indices[length - position] - offset] - shift
            position++
        }
        out[0] = String(result)
        return
    }
    // The key path takes its characters from keyString, and throws NullPointerException if
    // keyString is null.
    state.length = key!!.size
    val result = CharArray(state.length)
    state.index = 0
    while (true) {
        val index = state.index
        var length = state.length
        if (index >= length) {
            out[0] = String(result)
            return
        }
        // The parity of decodeCounterB + 15, checked again for each character, chooses between the
        // two formulas below.
        val loopStep = decodeCounterB + 15
        decodeCounterA = loopStep % 128
        if (loopStep % 2 == 0) {
            length--
            result[index] = table!![key[length - index].code - offset] - shift
            try {
                val cache = ReflectiveLoader.methodCache
                var method = cache.get(1223217429)
                if (method == null) {
                    // Each site for id 1223217429 computes its own loader arguments, but only the
                    // first one evaluated on a cache miss is used.
                    val cls = ReflectiveLoader.loadClass(2261 - TextUtils.getOffsetBefore("", 0),
                            39 - View.resolveSizeAndState(0, 0, 0),
                            View.resolveSizeAndState(0, 0, 0).toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    obfuscateConstant(0, 0, 15, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(1223217429, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } else {
            result[index] = table!![key[length / 1 * index].code / offset] + shift
            try {
                val cache = ReflectiveLoader.methodCache
                var method = cache.get(1223217429)
                if (method == null) {
                    val cls = ReflectiveLoader.loadClass(2261 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                            39 - TextUtils.indexOf("", ""),
                            (TextUtils.lastIndexOf("", '0') + 1).toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    obfuscateConstant(0, 0, 15, name)
                    method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(1223217429, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }
}

/**
 * Unpacks the target, attributes and tag by position from args, and throws ClassCastException if
 * any element has another type. The result is a flat map of the target identifier, the tag and the
 * attributes.
 */
fun buildTargetFlatPayload(args: Array<Any?>, check: Int, checkInverse: Int, timestamp: Int): Any {
    val target = args[0] as EventTarget
    val attributes = args[1] as Map<*, *>
    val tag = args[2] as String
    val step = callCounterB + 105
    callCounterA = step % 128
    val identifierKey = arrayOfNulls<Any>(1)
    // View.resolveSize(0, 0) returns 0 for an unspecified measure spec, so the offset is 127.
    decryptIndexed(null, null, View.resolveSize(0, 0) + 127, "", identifierKey)
    val identifierEntry = Pair((identifierKey[0] as String).intern(), target.identifier())
    val tagKey = arrayOfNulls<Any>(1)
    decryptIndexed(null, null, TextUtils.getOffsetBefore("", 0) + 127, "", tagKey)
    val tagEntry = Pair((tagKey[0] as String).intern(), tag)
    val attributesKey = arrayOfNulls<Any>(1)
    decryptKeyed("", 32561 - View.MeasureSpec.getSize(0), attributesKey)
    val attributesEntry = Pair((attributesKey[0] as String).intern(), attributes)
    // The pairs are inserted in order, and if two decoded names are equal, mapOf keeps the later
    // value, which leaves fewer entries.
    val payload = mapOf(identifierEntry, tagEntry, attributesEntry)
    val endStep = callCounterA + 93
    callCounterB = endStep % 128
    return payload
}

/**
 * Sets the decoder state that both decoders read; in this file only the keyName initializer calls
 * it, after initEncodedBytes.
 */
private fun initFlags() {
    plainOrder = true
    useDirectPath = true
    charTable = charArrayOf()
    seedValue = 1717532446
    longKey = 5755073721078106505
}

/**
 * Builds a four-entry map: the attributes, a nested map holding the target identifier, a constant
 * name and value, and the tag.
 */
fun targetEventPayload(target: EventTarget, attributes: Map<String, Any>, tag: String): Map<String, Any> {
    val step = callCounterB + 37
    callCounterA = step % 128
    val attributesKey = arrayOfNulls<Any>(1)
    // Every builder decodes the attributes name from base key 32561, with a platform value shifted
    // down to adjust it.
    decryptKeyed("", (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 32561, attributesKey)
    val attributesEntry = Pair((attributesKey[0] as String).intern(), attributes)
    val targetKey = arrayOfNulls<Any>(1)
    decryptKeyed("", 1889 - KeyEvent.keyCodeFromString(""), targetKey)
    val targetName = (targetKey[0] as String).intern()
    val identifierKey = arrayOfNulls<Any>(1)
    decryptIndexed(null, null, (ViewConfiguration.getWindowTouchSlop() shr 8) + 127, "", identifierKey)
    // The target identifier sits in its own one-entry map under the decoded target name, not at
    // the top level.
    val targetEntry = Pair(targetName,
            mapOf(Pair((identifierKey[0] as String).intern(), target.identifier())))
    val constantKey = arrayOfNulls<Any>(1)
    decryptIndexed(null, null, (android.os.Process.myTid() shr 22) + 127, "", constantKey)
    val constantName = (constantKey[0] as String).intern()
    val constantValue = arrayOfNulls<Any>(1)
    // The constant value is decoded from the same base key 45119 that keyName uses.
    decryptKeyed("", 45119 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24), constantValue)
    val constantEntry = Pair(constantName, (constantValue[0] as String).intern())
    val tagKey = arrayOfNulls<Any>(1)
    decryptIndexed(null, null, (ViewConfiguration.getScrollDefaultDelay() shr 16) + 127, "", tagKey)
    val tagEntry = Pair((tagKey[0] as String).intern(), tag)
    val payload = mapOf(attributesEntry, targetEntry, constantEntry, tagEntry)
    // The final counter step is not checked, so this builder always returns once the map is built.
    val endStep = callCounterB + 79
    callCounterA = endStep % 128
    return payload as Map<String, Any>
}

/**
 * Builds the attributes, a nested step map with name, category, identifier and detail, a constant
 * entry, and the tag. It can throw after building all of them.
 */
fun flowStepEventPayload(step: FlowStep, attributes: Map<String, Any>, tag: String, detail: String): Map<String, Any> {
    val startStep = callCounterB + 117
    callCounterA = startStep % 128
    val attributesKey = arrayOfNulls<Any>(1)
    decryptKeyed("", (ViewConfiguration.getDoubleTapTimeout() shr 16) + 32561, attributesKey)
    val attributesEntry = Pair((attributesKey[0] as String).intern(), attributes)
    val stepKey = arrayOfNulls<Any>(1)
    // AndroidCharacter.getMirror returns a digit unchanged, so the code is 48 and the key is 1889,
    // the key the target builders use for their target name.
    decryptKeyed("", AndroidCharacter.getMirror('0').code + 1841, stepKey)
    val stepName = (stepKey[0] as String).intern()
    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
    val nameKey = arrayOfNulls<Any>(1)
    // getPackedPositionForChild sets the top bit of its result, so the value is negative, signum
    // gives -1 and the offset is 127.
    decryptIndexed(null, null, 126 - java.lang.Long.signum(packedPosition), "", nameKey)
    val nameEntry = Pair((nameKey[0] as String).intern(), step.name())
    val categoryKey = arrayOfNulls<Any>(1)
    decryptKeyed("", 37798 - TextUtils.indexOf("", '0', 0, 0), categoryKey)
    val categoryEntry = Pair((categoryKey[0] as String).intern(), step.category())
    val identifierKey = arrayOfNulls<Any>(1)
    decryptIndexed(null, null, KeyEvent.keyCodeFromString("") + 127, "", identifierKey)
    val identifierEntry = Pair((identifierKey[0] as String).intern(), step.identifier())
    // complexToFraction(0, 0.0f, 0.0f) is 0.0f, so its sign is 0 and the offset stays 127.
    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
    val detailKey = arrayOfNulls<Any>(1)
    decryptIndexed(null, null, 127 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1), "", detailKey)
    val detailEntry = Pair((detailKey[0] as String).intern(), detail)
    val stepEntry = Pair(stepName, mapOf(nameEntry, categoryEntry, identifierEntry, detailEntry))
    val uptime = SystemClock.uptimeMillis()
    val constantKey = arrayOfNulls<Any>(1)
    // Uptime is positive while the device runs, so signum gives 1 and the offset is 127.
    decryptIndexed(null, null, java.lang.Long.signum(uptime) + 126, "", constantKey)
    val constantName = (constantKey[0] as String).intern()
    val constantValue = arrayOfNulls<Any>(1)
    decryptKeyed("", KeyEvent.getDeadChar(0, 0) + 45119, constantValue)
    val constantEntry = Pair(constantName, (constantValue[0] as String).intern())
    val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
    val tagKey = arrayOfNulls<Any>(1)
    decryptIndexed(null, null, java.lang.Long.signum(actionKeyTimeout) + 126, "", tagKey)
    val tagEntry = Pair((tagKey[0] as String).intern(), tag)
    val payload = mapOf(attributesEntry, stepEntry, constantEntry, tagEntry)
    // An even final step throws ArithmeticException after the map is built, and the counters stay
    // updated.
    val endStep = callCounterA + 11
    callCounterB = endStep % 128
    if (endStep % 2 == 0) {
        throw ArithmeticException("/ by zero")
    }
    return payload as Map<String, Any>
}

/**
 * Packs the arguments in the order buildTargetFlatPayload unpacks them, then casts its Any result
 * back to a map.
 */
fun targetFlatPayload(target: EventTarget, attributes: Map<String, Any>, tag: String): Map<String, Any> {
    return buildTargetFlatPayload(arrayOf(target, attributes, tag), 7520940, -7520940,
            System.currentTimeMillis().toInt()) as Map<String, Any>
}

/**
 * Like targetEventPayload, except the nested target map also merges in target.extraAttributes().
 */
fun extendedEventPayload(target: ExtendedEventTarget, attributes: Map<String, Any>, tag: String): Map<String, Any> {
    val step = callCounterA + 51
    callCounterB = step % 128
    val attributesKey = arrayOfNulls<Any>(1)
    decryptKeyed("", (ViewConfiguration.getTouchSlop() shr 8) + 32561, attributesKey)
    val attributesEntry = Pair((attributesKey[0] as String).intern(), attributes)
    val targetKey = arrayOfNulls<Any>(1)
    decryptKeyed("", Color.green(0) + 1889, targetKey)
    val targetName = (targetKey[0] as String).intern()
    val identifierKey = arrayOfNulls<Any>(1)
    decryptIndexed(null, null, 127 - TextUtils.indexOf("", "", 0), "", identifierKey)
    val identifierEntry = Pair((identifierKey[0] as String).intern(), target.identifier())
    // With map plus map, entries from extraAttributes replace the identifier entry if they use the
    // same key.
    val targetEntry = Pair(targetName, mapOf(identifierEntry) + target.extraAttributes())
    val constantKey = arrayOfNulls<Any>(1)
    decryptIndexed(null, null, 127 - (android.os.Process.myTid() shr 22), "", constantKey)
    val constantName = (constantKey[0] as String).intern()
    val constantValue = arrayOfNulls<Any>(1)
    decryptKeyed("", TextUtils.lastIndexOf("", '0', 0, 0) + 45120, constantValue)
    val constantEntry = Pair(constantName, (constantValue[0] as String).intern())
    val tagKey = arrayOfNulls<Any>(1)
    decryptIndexed(null, null, 126 - android.os.Process.getGidForName(""), "", tagKey)
    val tagEntry = Pair((tagKey[0] as String).intern(), tag)
    val payload = mapOf(attributesEntry, targetEntry, constantEntry, tagEntry)
    val endStep = callCounterA + 99
    callCounterB = endStep % 128
    // Only an odd final step returns the map; an even step throws ArithmeticException, and the
    // counters have already moved.
    if (endStep % 2 != 0) {
        return payload as Map<String, Any>
    }
    throw ArithmeticException("/ by zero")
}

/**
 * Builds one flat five-entry map of the step's name, category, tag, identifier and attributes,
 * with no nested maps and no constant entry.
 */
fun flowStepFlatPayload(step: FlowStep, attributes: Map<String, Any>, tag: String): Map<String, Any> {
    val startStep = callCounterB + 109
    callCounterA = startStep % 128
    val scrollFriction = ViewConfiguration.getScrollFriction()
    val nameKey = arrayOfNulls<Any>(1)
    // Scroll friction is positive, so its sign is 1 and the offset is 127.
    decryptIndexed(null, null,
            128 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1), "", nameKey)
    val nameEntry = Pair((nameKey[0] as String).intern(), step.name())
    val categoryKey = arrayOfNulls<Any>(1)
    decryptKeyed("", (ViewConfiguration.getScrollBarSize() shr 8) + 37799, categoryKey)
    val categoryEntry = Pair((categoryKey[0] as String).intern(), step.category())
    val tagKey = arrayOfNulls<Any>(1)
    decryptIndexed(null, null, TextUtils.lastIndexOf("", '0', 0) + 128, "", tagKey)
    val tagEntry = Pair((tagKey[0] as String).intern(), tag)
    val identifierKey = arrayOfNulls<Any>(1)
    decryptIndexed(null, null, (ViewConfiguration.getLongPressTimeout() shr 16) + 127, "", identifierKey)
    val identifierEntry = Pair((identifierKey[0] as String).intern(), step.identifier())
    val attributesKey = arrayOfNulls<Any>(1)
    decryptKeyed("", TextUtils.indexOf("", "") + 32561, attributesKey)
    val attributesEntry = Pair((attributesKey[0] as String).intern(), attributes)
    val payload = mapOf(nameEntry, categoryEntry, tagEntry, identifierEntry, attributesEntry)
    val endStep = callCounterA + 109
    callCounterB = endStep % 128
    return payload as Map<String, Any>
}

// Builds a short method name from the start value and the encoded byte table.
private fun obfuscateConstant(first: Byte, second: Byte, value: Int, out: Array<Any?>) {
    // Every caller passes 0 for both first and second, so size is 1 and the loop writes value +
    // 103 as the only byte, returning before it reads the table.
    var position = 3 - second * 3
    val bytes = encodedBytes
    var current = value + 103
    val size = 1 - first * 2
    val result = ByteArray(size)
    var idx = -1
    val last = size - 1
    // Without a table, the start value is moved back by last; for a one-byte result last is 0, so
    // nothing changes.
    if (bytes == null) {
        idx = -1
        current = -last + current
    }
    while (true) {
        idx++
        result[idx] = current.toByte()
        if (idx == last) {
            // The deprecated String(byte[], int) constructor uses 0 as the high byte, so each byte
            // becomes one character in the 0..255 range.
            out[0] = java.lang.String(result, 0).toString()
            return
        }
        position++
        current = -bytes!![position] + current
    }
}

private fun initEncodedBytes() {
    encodedBytes = byteArrayOf()
    keyOffset = 149
}
