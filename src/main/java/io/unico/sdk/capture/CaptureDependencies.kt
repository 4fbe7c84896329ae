/*
 * Bundles the capture collaborators into one value object, registers its module with
 * ServiceLocator as soon as it is built, and resolves the registered CaptureComponent lazily
 * through OverlayLookup the first time getService is called. The toString override interleaves
 * each collaborator's own text with labels that the companion decodes on every call. decryptString
 * and decodeCharArray resolve their helper methods by reflection through ReflectionCache and store
 * each resolved Method in its method cache under a fixed integer key, so later calls skip the
 * lookup. Those two and decodeByteString all return their string in slot 0 of a caller-supplied
 * one-element array.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * As a data class, equals, hashCode and copy come from the six constructor properties; copy goes
 * through the primary constructor, so each copy runs the init block and registers module again.
 */
data class CaptureDependencies(
    val context: Context,
    val module: CaptureModule,
    val handler: CaptureHandler,
    val provider: CaptureProvider,
    val manager: CaptureManager,
    val service: CaptureService,
) : CaptureDependency {
    /**
     * Kotlin runs initializers in declaration order, so this registration happens before
     * lazyComponent exists and therefore before any lookup can ask ServiceLocator for a
     * CaptureComponent.
     */
    init {
        ServiceLocator.loadModules(listOf(module))
    }

    /**
     * OverlayLookup is a zero-argument function object, so it serves directly as the initializer.
     * The default lazy is synchronized, so a successful lookup runs at most once per instance; if
     * it throws, nothing is stored and the next access retries.
     */
    private val lazyComponent: Lazy<CaptureComponent> = lazy(OverlayLookup)

    /**
     * Every read goes through the lazy, so only the first read pays for the lookup and later reads
     * return the same component.
     */
    private val captureComponent: CaptureComponent
        get() = lazyComponent.value

    /** The service of the registered [CaptureComponent] (the held [service] is the one built with these parts). */
    @JvmName("componentService")
    fun getService(): CaptureService = captureComponent.provideService()


    /**
     * Replaces the generated data-class text. Labels are decoded afresh on every call rather than
     * stored, and the parts are joined in constructor order: context, module, handler, provider,
     * manager, then service.
     */
    override fun toString(): String {
        // The decoders return through this one-slot array; the cast to String below works because
        // the decoder has filled slot 0 by the time it returns, and any failure inside it
        // propagates out of toString.
        val prefixOut = arrayOfNulls<Any>(1)
        // The offset and mask arguments are recomputed from ViewConfiguration and TextUtils on
        // each call; shr 16 keeps only the bits of the queried value above bit 15.
        decryptString(
            "",
            "",
            "\u0000\u0000\u0000\u0000",
            ViewConfiguration.getKeyRepeatDelay() shr 16,
            (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
            prefixOut
        )
        // intern returns the pooled instance of the decoded text, so repeated calls share one
        // String object for each distinct label.
        val prefix = (prefixOut[0] as String).intern()
        val contextText = context.toString()

        // Each if-else chain below is a three-way sign test mapping a value to 1, 0 or -1, so the
        // argument depends only on whether the query is positive, zero or negative; the
        // thread-time test compares against -1 rather than 0.
        val minVolume = AudioTrack.getMinVolume()
        val threadTime = SystemClock.currentThreadTimeMillis()
        val moduleOut = arrayOfNulls<Any>(1)
        decodeCharArray(
            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
            if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1,
            16 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
            moduleOut
        )
        val moduleLabel = (moduleOut[0] as String).intern()
        val moduleText = module.toString()

        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val handlerOut = arrayOfNulls<Any>(1)
        decodeCharArray(
            TextUtils.indexOf("", "").toChar(),
            15 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
            (if (actionKeyTimeout < 0L) -1 else if (actionKeyTimeout == 0L) 0 else 1) + 8,
            handlerOut
        )
        val handlerLabel = (handlerOut[0] as String).intern()
        val handlerText = handler.toString()

        val providerOut = arrayOfNulls<Any>(1)
        decodeCharArray(
            (18917 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
            24 - (ViewConfiguration.getTapTimeout() shr 16),
            TextUtils.indexOf("", '0', 0) + 15,
            providerOut
        )
        val providerLabel = (providerOut[0] as String).intern()
        val providerText = provider.toString()

        val elapsedRealtime = SystemClock.elapsedRealtime()
        val managerOut = arrayOfNulls<Any>(1)
        decodeCharArray(
            ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1).toChar(),
            38 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
            9 - Gravity.getAbsoluteGravity(0, 0),
            managerOut
        )
        val managerLabel = (managerOut[0] as String).intern()
        val managerText = manager.toString()

        val cpuTime = android.os.Process.getElapsedCpuTime()
        val serviceOut = arrayOfNulls<Any>(1)
        decryptString(
            "",
            "",
            "\u0000\u0000\u0000\u0000",
            -1448639861 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
            (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar(),
            serviceOut
        )
        val serviceLabel = (serviceOut[0] as String).intern()

        // String concatenation calls toString on each collaborator, including service, which is
        // appended directly instead of through a text variable.
        return prefix + contextText + moduleLabel + moduleText + handlerLabel + handlerText +
            providerLabel + providerText + managerLabel + managerText + serviceLabel + service + ""
    }

    /**
     * The companion keeps the key material and the decoding helpers shared by every instance; the
     * fields are private and are read here but set only by their initializers.
     */
    companion object {
        /**
         * dataBytes feeds decodeByteString and charData feeds decodeCharArray; keyLong, keyInt and
         * keyChar enter decryptString's output step after XOR with KEY_MASK, and keyLong2 goes to
         * the reflected decode helper in decodeCharArray.
         */
        private var dataBytes: ByteArray = byteArrayOf()
        private var keyChar: Char = '㰘'
        private var keyInt: Int = 517062532
        private var keyLong: Long = -6617607543834165372L
        private var charData: CharArray = charArrayOf()
        private var keyLong2: Long = 4002146911388821744L

        // 0xa42989001ed1bf84 as a signed long
        private const val KEY_MASK: Long = -0x5bd676ffe12e407cL

        // Decodes an obfuscated string into out[0] using a reflectively resolved key stream.
        private fun decryptString(keyText: String?, inputText: String?, stateText: String?, offset: Int, mask: Char, out: Array<Any?>) {
            // Each text argument is dereferenced with !!, so a null argument fails with
            // NullPointerException before any decoding starts.
            val state = stateText!!.toCharArray()
            val input = inputText!!.toCharArray()
            val key = keyText!!.toCharArray()
            val keyStream = KeyStreamState()
            // The key and state are worked on in copies because both are rewritten position by
            // position; adjusting keyCopy[0] and stateCopy[2] requires at least one key char and
            // three state chars.
            val keyCopy = CharArray(key.size)
            val stateCopy = CharArray(state.size)
            System.arraycopy(key, 0, keyCopy, 0, key.size)
            System.arraycopy(state, 0, stateCopy, 0, state.size)
            keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
            stateCopy[2] = (stateCopy[2].code + offset).toChar()
            val output = CharArray(input.size)
            keyStream.index = 0
            // keyStream.index is both the loop counter and state the reflected helpers receive, so
            // it is advanced only after a position is fully processed.
            while (keyStream.index < input.size) {
                try {
                    // Each Method is looked up once under its fixed integer key and reused from
                    // the cache for later characters and later calls.
                    val cache = ReflectionCache.methodCache
                    var firstMethod = cache.get(1265898568)
                    if (firstMethod == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = ReflectionCache.loadClass(
                            2839 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 26,
                            (12529 - Color.argb(0, 0, 0, 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeByteString(0, 0, 0x17, name)
                        firstMethod = type.getMethod(name[0] as String, Any::class.java)
                        cache.put(1265898568, firstMethod)
                    }
                    // The first helper derives an index from the key-stream state; it is used to
                    // read stateCopy, so it has to fall inside the state array.
                    val firstIndex = (firstMethod as Method).invoke(null, keyStream) as Int

                    var secondMethod = cache.get(744575383)
                    if (secondMethod == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val type = ReflectionCache.loadClass(
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2749,
                            28 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            (TextUtils.lastIndexOf("", '0', 0) + 1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeByteString(0, 0, 0x16, name)
                        secondMethod = type.getMethod(name[0] as String, Any::class.java)
                        cache.put(744575383, secondMethod)
                    }
                    // The second helper gives the index at which the key and state copies are
                    // rewritten for this position.
                    val secondIndex = (secondMethod as Method).invoke(null, keyStream) as Int

                    // index % 4 cycles through the first four key chars, so the key must hold at
                    // least four; the char code is multiplied by 32718 before going to the advance
                    // helper.
                    val keyProduct = keyCopy[keyStream.index % 4].code * 32718
                    val stateChar = stateCopy[firstIndex]
                    var advanceMethod = cache.get(199378119)
                    if (advanceMethod == null) {
                        val type = ReflectionCache.loadClass(
                            479 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 53,
                            (23105 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeByteString(0, 0, 0x14, name)
                        advanceMethod = type.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
                        cache.put(199378119, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, keyStream, keyProduct, stateChar.code)

                    val mixProduct = keyCopy[secondIndex].code * 32718
                    val mixChar = stateCopy[firstIndex]
                    var mixMethod = cache.get(-2076049582)
                    if (mixMethod == null) {
                        val type = ReflectionCache.loadClass(
                            1925 - View.MeasureSpec.getMode(0),
                            View.resolveSize(0, 0) + 42,
                            (TextUtils.indexOf("", '0', 0) + 22069).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeByteString(0, 0, 0x18, name)
                        mixMethod = type.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        cache.put(-2076049582, mixMethod)
                    }
                    // The mixing helper combines the scaled key char at secondIndex with the state
                    // char at firstIndex into one char.
                    val mixed = (mixMethod as Method).invoke(null, mixProduct, mixChar.code) as Char

                    // Writing the mixed char into the state and the key-stream value into the key
                    // makes each later position depend on the earlier ones, so positions must be
                    // processed in order.
                    stateCopy[secondIndex] = mixed
                    val next = keyStream.value
                    keyCopy[secondIndex] = next
                    val position = keyStream.index
                    // The output char is the key-stream value XOR the input char, further XORed
                    // with keyLong, keyInt and keyChar after each is XORed with KEY_MASK; the Int
                    // and Char terms are cut to 32 and 16 bits before widening, and the final
                    // toInt().toChar() keeps the low 16 bits.
                    output[position] = ((next.code xor input[position].code).toLong() xor
                        (keyLong xor KEY_MASK) xor
                        (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                        (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                    keyStream.index = position + 1
                } catch (e: Throwable) {
                    // Method.invoke wraps anything the target throws in InvocationTargetException;
                    // rethrowing the cause surfaces the original exception, while failures with no
                    // cause are rethrown unchanged.
                    throw e.cause ?: e
                }
            }
            // The decoded chars become a new String in the caller's slot.
            out[0] = String(output)
        }

        // Decodes an obfuscated string from charData[offset until offset + length] into out[0].
        private fun decodeCharArray(seed: Char, offset: Int, length: Int, out: Array<Any?>) {
            // Decoding takes two passes: the first turns each char of charData from offset up to
            // offset + length into a long through reflected helpers, the second narrows those
            // longs to chars; offset + length must not exceed charData.size.
            val sequence = SequenceState()
            val values = LongArray(length)
            sequence.index = 0
            try {
                while (sequence.index < length) {
                    val position = sequence.index
                    val encoded = charData[offset + position]
                    val cache = ReflectionCache.methodCache
                    var expandMethod = cache.get(-227177655)
                    if (expandMethod == null) {
                        val type = ReflectionCache.loadClass(
                            KeyEvent.getDeadChar(0, 0) + 944,
                            59 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            (KeyEvent.normalizeMetaState(0) + 48347).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // The helper name comes from decodeByteString, with the size of dataBytes
                        // as the base byte.
                        decodeByteString(0, 0, dataBytes.size.toByte(), name)
                        expandMethod = type.getMethod(name[0] as String, Int::class.java)
                        cache.put(-227177655, expandMethod)
                    }
                    val expanded = (expandMethod as Method).invoke(null, encoded.code) as Long

                    val currentIndex = sequence.index.toLong()
                    var decodeMethod = cache.get(1361024280)
                    if (decodeMethod == null) {
                        val classId = 3128 - (ViewConfiguration.getEdgeSlop() shr 16)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.loadClass(
                            classId,
                            29 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            KeyEvent.getDeadChar(0, 0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeByteString(0, 0, 0, name)
                        decodeMethod = type.getMethod(
                            name[0] as String,
                            Long::class.java,
                            Long::class.java,
                            Long::class.java,
                            Int::class.java
                        )
                        cache.put(1361024280, decodeMethod)
                    }
                    // The expanded code, the position as a long, keyLong2 and the seed's code are
                    // the decode helper's four inputs, and its long result is kept for the second
                    // pass.
                    val decoded = (decodeMethod as Method).invoke(null, expanded, currentIndex, keyLong2, seed.code) as Long
                    values[position] = decoded

                    // Neither loop increments sequence.index itself; this reflected step, given
                    // the state twice, is what moves it, so each loop ends only if that call
                    // advances the index.
                    var stepMethod = cache.get(1381282073)
                    if (stepMethod == null) {
                        val classId = 2535 - View.MeasureSpec.getSize(0)
                        val classLength = 27 - View.combineMeasuredStates(0, 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val type = ReflectionCache.loadClass(
                            classId,
                            classLength,
                            (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeByteString(0, 0, 3, name)
                        stepMethod = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(1381282073, stepMethod)
                    }
                    (stepMethod as Method).invoke(null, sequence, sequence)
                }

                // toInt().toChar() keeps the low 16 bits of each decoded long.
                val chars = CharArray(length)
                sequence.index = 0
                while (sequence.index < length) {
                    val position = sequence.index
                    chars[position] = values[position].toInt().toChar()
                    val cache = ReflectionCache.methodCache
                    // Uses the same cache key as the first pass, so the step method resolved there
                    // is reused.
                    var stepMethod = cache.get(1381282073)
                    if (stepMethod == null) {
                        val type = ReflectionCache.loadClass(
                            2535 - TextUtils.indexOf("", ""),
                            TextUtils.indexOf("", "", 0) + 27,
                            View.MeasureSpec.getSize(0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeByteString(0, 0, 3, name)
                        stepMethod = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(1381282073, stepMethod)
                    }
                    (stepMethod as Method).invoke(null, sequence, sequence)
                }
                out[0] = String(chars)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        @JvmStatic
        fun dispatch(args: Array<Any?>, seed: Int, check: Int, identityHash: Int): Any? =
            ((args[0] as CaptureDependencies).context)

        // Builds a method name from dataBytes; each byte becomes one Latin-1 character.
        @JvmStatic
        private fun decodeByteString(start: Short, lengthFactor: Int, base: Byte, out: Array<Any?>) {
            // Builds length = 1 - 2 * lengthFactor bytes as a running sum: the first is base + 97
            // and each later byte adds the next dataBytes entry to the previous one. With
            // lengthFactor 0, which every call here passes, the length is 1 and the loop stops
            // before reading dataBytes.
            val bArr = dataBytes
            val length = 1 - lengthFactor * 2
            val bArr1 = ByteArray(length)
            var prevChar = base + 97
            // Reads start at index 4 - 4 * start, since sumInd is incremented before each read;
            // with start 0 that is index 4.
            var sumInd = 3 - start * 4
            var arrInd = 0
            val lArr = length - 1
            while (true) {
                sumInd += 1
                // toByte keeps the low 8 bits of the running sum, and ISO-8859-1 maps each byte to
                // the char with the same unsigned value.
                bArr1[arrInd] = prevChar.toByte()
                val nextInd = arrInd + 1
                if (arrInd == lArr) {
                    break
                }
                prevChar = bArr[sumInd] + prevChar
                arrInd = nextInd
            }
            out[0] = String(bArr1, Charsets.ISO_8859_1)
        }
    }

}
