/*
 * Wires the capture module into ServiceLocator and builds the parts its providers ask for.
 * setY(context, name) passes through dispatchDisplayHint(args, …) and returns a DependencyModule
 * whose block runs setX, which registers a provider per dependency type. The private builders
 * later resolve their inputs from that registry and throw CaptureException naming the missing type
 * plus a suffix decoded by decodeChars. decodeChars reads a char table loaded in init and calls
 * static methods resolved by reflection and cached in DecoderClassResolver.closeOptionsMenu, with
 * their names built by decodeName from decodeKey. Calls also advance the shared counters modulo
 * 128.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import java.nio.ByteBuffer
import kotlin.jvm.internal.Reflection

/**
 * The capture module's definitions: the module factory [SdkLoader] calls (through [MethodDispatcher])
 * and the builders its providers call for the parts they assemble from the registered instances.
 */
internal object CaptureModuleDefinitions {

    /**
     * Key bytes that decodeName subtracts into the method names it builds; initNameKey sets it
     * first in init, before any name is needed.
     */
    private var decodeKey: ByteArray? = null
    private var decodeSeed = 0
    /**
     * Seed passed as the third long argument of the second reflective call in decodeChars, so each
     * decoded char depends on it; set by the no-argument dispatchDisplayHint().
     */
    private var dispatchDisplayHint = 0L
    /**
     * Char table decodeChars reads at offset + index; it holds 1440 entries, so offset + count
     * must stay within that.
     */
    private var iAcessoBioSelfie: CharArray? = null
    /**
     * counterA and counterB step each other: each update is (other + constant) % 128, keeping both
     * in 0..127, and decodeChars branches on the parity of the step.
     */
    private var counterA = 0
    private var counterB = 0
    /**
     * Same scheme for the pair the public entry points and setX advance; e.g. with setY = 1, setY
     * + 25 = 26 makes getDrawableState 26.
     */
    private var getDrawableState = 0
    private var setY = 0

    /**
     * Order matters: the key and the table are loaded before any decodeChars call can need them,
     * and the counters are reset before the first step. Traced: setY = 1, so step = 120,
     * getDrawableState becomes 120, and the even step selects 36, which passes the check below.
     */
    init {
        initNameKey()
        counterA = 0
        counterB = 1
        getDrawableState = 0
        setY = 1
        dispatchDisplayHint()
        val step = setY + 119
        getDrawableState = step % 128
        if ((if (step % 2 != 0) 46 else 36) == 46) {
            throw NullPointerException()
        }
    }

    // Decodes a string from the packed character table through reflectively resolved helpers.
    @JvmStatic
    private fun decodeChars(key: Char, count: Int, offset: Int, out: Array<Any?>) {
        // Two passes over count chars starting at offset in the table: the first turns each char
        // into a long through two cached reflective calls (the char code, then that value together
        // with the position, the seed and the key char), and the second narrows each long to a
        // char. The string goes into out[0], so out needs at least one slot.
        val state = KeyedSliceCursor()
        val values = LongArray(count)
        state.dispatchDisplayHint = 0
        // The index lives in state.dispatchDisplayHint and nothing in this loop increments it; the
        // third reflective call, which receives state, is what moves it, so the loop ends only
        // when that call brings it to count.
        while ((if (state.dispatchDisplayHint < count) 10 else 33) == 10) {
            val index = state.dispatchDisplayHint
            val step = counterB + 47
            counterA = step % 128
            val source = iAcessoBioSelfie!![offset + index]
            // Methods are cached by int key, so each getMethod lookup runs only on a cache miss;
            // the three keys used here are shared by every decodeChars call.
            val cache = DecoderClassResolver.closeOptionsMenu
            val mixed = try {
                var method: Any? = cache.get(-227177655)
                if (method == null) {
                    val type = DecoderClassResolver.setX(
                        944 - TextUtils.getTrimmedLength(""),
                        Color.red(0) + 59,
                        (48347 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
                    ) as Class<*>
                    val shift: Byte = 0
                    val length: Byte = shift
                    val name = arrayOfNulls<Any>(1)
                    // With length 0, decodeName builds a one-byte name and returns before reading
                    // decodeKey.
                    decodeName(shift.toInt(), length, length.toInt(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-227177655, method)
                }
                (method as Method).invoke(null, source.code) as Long
            } catch (e: Throwable) {
                // Reflection wraps the callee's exception; rethrowing the cause surfaces the
                // original one, and e itself is rethrown when there is no cause.
                throw e.cause ?: e
            }
            val position = state.dispatchDisplayHint.toLong()
            val seed = dispatchDisplayHint
            val decoded = try {
                var method: Any? = cache.get(1361024280)
                if (method == null) {
                    val classIndex = (ViewConfiguration.getEdgeSlop() shr 16) + 3128
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    val type = DecoderClassResolver.setX(
                        classIndex,
                        28 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
                        (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
                    ) as Class<*>
                    val shift: Byte = 0
                    // Here start is the key's length, so the single name byte becomes 101 minus
                    // that length; the key itself is still not read.
                    val keyLength = decodeKey!!.size.toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(shift.toInt(), shift, keyLength.toInt(), name)
                    val longType = Long::class.javaPrimitiveType
                    // The signature (long, long, long, int) matches the arguments passed below:
                    // the first result, the position, the seed and the key char.
                    method = type.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
                    cache.put(1361024280, method)
                }
                (method as Method).invoke(null, mixed, position, seed, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Stored at the index read before the advance call below, so each slot gets the value
            // computed for its own position.
            values[index] = decoded
            try {
                var method: Any? = cache.get(1381282073)
                if (method == null) {
                    val type = DecoderClassResolver.setX(
                        2535 - KeyEvent.keyCodeFromString(""),
                        27 - KeyEvent.normalizeMetaState(0),
                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                    ) as Class<*>
                    val shift: Byte = 0
                    val length: Byte = shift
                    val name = arrayOfNulls<Any>(1)
                    // start is 1 here, so the one-byte name starts from 100 instead of 101; the
                    // method takes (Object, Object) and receives state twice.
                    decodeName(shift.toInt(), length, (length + 1).toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(1381282073, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val nextStep = counterA + 29
            counterB = nextStep % 128
        }
        // Second pass: the index restarts at 0 and again moves only through the same advance call.
        val chars = CharArray(count)
        state.dispatchDisplayHint = 0
        while (true) {
            val index = state.dispatchDisplayHint
            if (index >= count) {
                // Reached once the index is at count; e.g. count 28 yields a 28-char string.
                val result = String(chars)
                val step = counterB + 75
                counterA = step % 128
                if (step % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                out[0] = result
                return
            }
            val step = counterA + 45
            counterB = step % 128
            if ((if (step % 2 == 0) 1 else 0) == 1) {
                chars[index] = values[index].toInt().toChar()
                try {
                    val cache = DecoderClassResolver.closeOptionsMenu
                    var method: Any? = cache.get(1381282073)
                    if (method == null) {
                        val type = DecoderClassResolver.setX(
                            2535 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            TextUtils.indexOf("", '0', 0) + 28,
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                        ) as Class<*>
                        val shift: Byte = 0
                        val length: Byte = shift
                        val name = arrayOfNulls<Any>(1)
                        decodeName(shift.toInt(), length, (length + 1).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                throw NullPointerException()
            }
            // Each long keeps only its low 16 bits when narrowed to a char through toInt then
            // toChar.
            chars[index] = values[index].toInt().toChar()
            try {
                val cache = DecoderClassResolver.closeOptionsMenu
                var method: Any? = cache.get(1381282073)
                if (method == null) {
                    val type = DecoderClassResolver.setX(
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 2535,
                        27 - View.MeasureSpec.getMode(0),
                        View.MeasureSpec.makeMeasureSpec(0, 0).toChar()
                    ) as Class<*>
                    val shift: Byte = 0
                    val length: Byte = shift
                    val name = arrayOfNulls<Any>(1)
                    decodeName(shift.toInt(), length, (length + 1).toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(1381282073, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
    }

    /**
     * Takes its inputs packed in args: args[0] must be a Context and args[1] a String or null, or
     * the casts throw ClassCastException. It returns a DependencyModule whose block calls setX, so
     * registration happens when that block runs, not during this call.
     */
    @JvmStatic
    fun dispatchDisplayHint(
        args: Array<Any?>,
        tag: Int,
        negatedTag: Int,
        timestamp: Int
    ): Any? {
        val context = args[0] as Context
        val name = args[1] as String?
        val step = setY + 25
        getDrawableState = step % 128
        val animation = DependencyModule { setX() }
        val next = setY + 15
        getDrawableState = next % 128
        return animation
    }

    /**
     * Advances the counters and returns a new getDrawable from the private builder on every call;
     * it throws CaptureException when any of that builder's eight types is unresolved.
     */
    @JvmStatic
    fun getDrawableState(
        owner: CaptureModuleDefinitions
    ): getDrawable {
        val step = setY + 7
        getDrawableState = step % 128
        val drawableState = getDrawableState()
        val next = getDrawableState + 125
        setY = next % 128
        return drawableState
    }

    /**
     * Advances the counters and returns the getUniqueDrawingId from the private builder, which
     * either wraps the registered clearFocus or throws.
     */
    @JvmStatic
    fun iAcessoBioSelfie(
        owner: CaptureModuleDefinitions
    ): getUniqueDrawingId {
        val step = setY + 23
        getDrawableState = step % 128
        val id = iAcessoBioSelfie()
        val next = setY + 79
        getDrawableState = next % 128
        return id
    }

    // Registers a provider for each dependency type.
    @JvmStatic
    private fun setX() {
        // Binds each type to what supplies it: some get a provider object, others a lambda that
        // calls its supplier each time the registry invokes it.
        val step = getDrawableState + 71
        setY = step % 128
        ServiceLocator.register(
            supportFinishAfterTransition::class,
            setWebChromeClient5
        )
        ServiceLocator.register(
            DependencyHandle::class,
            DeferredSdkLoader
        )
        ServiceLocator.register(
            SelfieCaptureComponent::class,
            SelfieCaptureSupplier
        )
        ServiceLocator.register(
            clearFocus::class,
            setWebChromeClient17
        )
        // A new StepProvider is constructed every time this lambda runs.
        ServiceLocator.register(
            Step::class
        ) { StepProvider().invoke() }
        ServiceLocator.register(
            stopManagingCursor::class
        ) { SdkInjectionsSupplier.invoke() }
        ServiceLocator.register(
            setNextClusterForwardId::class,
            PositionProviderFunction
        )
        ServiceLocator.register(
            UnicoCheckLoaderInjections::class,
            UnicoCheckLoaderProvider
        )
        ServiceLocator.register(
            getDividerPadding::class
        ) { DividerPaddingSupplier.invoke() }
        ServiceLocator.register(
            PreviewResizer::class,
            PreviewResizerProvider
        )
        ServiceLocator.register(
            LocusContext::class,
            CaptureHandlerOne
        )
        // ImplementationModeProvider() is constructed once here, and that one instance is kept for
        // the type.
        ServiceLocator.register(
            ImplementationMode::class,
            ImplementationModeProvider()
        )
        ServiceLocator.register(
            InjectionsInternal::class,
            InjectionsProvider
        )
        ServiceLocator.register(
            ServiceLocatorResult::class,
            ServiceLocatorFunction
        )
        ServiceLocator.register(
            ServiceResolverResult::class,
            ServiceResolver
        )
        ServiceLocator.register(
            CaptureRepository::class,
            CaptureHandlerTen
        )
        ServiceLocator.register(
            onDrawScrollBars::class,
            DrawableStateSupplier
        )
        ServiceLocator.register(
            PreviewSurface::class,
            LazyFailure
        )
        ServiceLocator.register(
            CaptureComponent::class
        ) { CaptureHandlerFourteen.invoke() }
        ServiceLocator.register(
            TargetStateMapper::class,
            CaptureHandlerEleven
        )
        ServiceLocator.register(
            CaptureService::class
        ) { CaptureHandlerThirteen.invoke() }
        val next = setY + 55
        getDrawableState = next % 128
        if ((if (next % 2 != 0) 91 else 35) != 91) {
            return
        }
        throw NullPointerException()
    }

    /**
     * Builds UnicoCheckLoaderInjectionsImpl from five registry entries. The decode arguments
     * reduce to key 45202, count 28 and offset 102: lastIndexOf on an empty string is -1, and
     * getMaxKeyCode() is below 65536, so its shift is 0.
     */
    @JvmStatic
    private fun setY(): UnicoCheckLoaderInjectionsImpl {
        val key = (TextUtils.lastIndexOf("", '0', 0) + 45203).toChar()
        val count = TextUtils.lastIndexOf("", '0') + 29
        val offset = 102 - (KeyEvent.getMaxKeyCode() shr 16)
        val out = arrayOfNulls<Any>(1)
        decodeChars(key, count, offset, out)
        val suffix = (out[0] as String).intern()
        // Lookups run in this order, so when several types are unregistered the first one listed
        // is the one named in the message (qualified type name + suffix).
        val cursor = ServiceLocator.getOrNull(stopManagingCursor::class)
            ?: throw CaptureException(stopManagingCursor::class.qualifiedName + suffix)
        val finished = ServiceLocator.getOrNull(SelfieCaptureComponent::class)
            ?: throw CaptureException(SelfieCaptureComponent::class.qualifiedName + suffix)
        val id = ServiceLocator.getOrNull(setNextClusterForwardId::class)
            ?: throw CaptureException(setNextClusterForwardId::class.qualifiedName + suffix)
        val state = ServiceLocator.getOrNull(DependencyHandle::class)
            ?: throw CaptureException(DependencyHandle::class.qualifiedName + suffix)
        val step = ServiceLocator.getOrNull(Step::class)
            ?: throw CaptureException(Step::class.qualifiedName + suffix)
        // Each value is cast to the constructor's parameter type; an entry of another class fails
        // here with ClassCastException.
        return UnicoCheckLoaderInjectionsImpl(
            cursor as stopManagingCursor,
            finished as SelfieCaptureComponent,
            id as setNextClusterForwardId,
            state as DependencyHandle,
            step as Step<*, *>
        )
    }

    /**
     * Same pattern with eight lookups; the arguments again give key 45202 (indexOf of an empty
     * string in itself is 0), count 28 (keyCodeFromString on an empty string gives 0) and offset
     * 102, so the suffix is the same run setY() decodes.
     */
    @JvmStatic
    private fun getDrawableState(): getDrawable {
        val key = (45202 - TextUtils.indexOf("", "", 0, 0)).toChar()
        val count = KeyEvent.keyCodeFromString("") + 28
        val offset = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 102
        val out = arrayOfNulls<Any>(1)
        decodeChars(key, count, offset, out)
        val suffix = (out[0] as String).intern()
        val padding = ServiceLocator.getOrNull(getDividerPadding::class)
            ?: throw CaptureException(getDividerPadding::class.qualifiedName + suffix)
        val size = ServiceLocator.getOrNull(PreviewResizer::class)
            ?: throw CaptureException(PreviewResizer::class.qualifiedName + suffix)
        val injections = ServiceLocator.getOrNull(UnicoCheckLoaderInjections::class)
            ?: throw CaptureException(UnicoCheckLoaderInjections::class.qualifiedName + suffix)
        val transition = ServiceLocator.getOrNull(supportFinishAfterTransition::class)
            ?: throw CaptureException(supportFinishAfterTransition::class.qualifiedName + suffix)
        val list = ServiceLocator.getOrNull(getImageTintList::class)
            ?: throw CaptureException(getImageTintList::class.qualifiedName + suffix)
        val loaderInjections = ServiceLocator.getOrNull(LivenessResultMapper::class)
            ?: throw CaptureException(LivenessResultMapper::class.qualifiedName + suffix)
        val string = ServiceLocator.getOrNull(PreviewSurface::class)
            ?: throw CaptureException(PreviewSurface::class.qualifiedName + suffix)
        val right = ServiceLocator.getOrNull(setTextSelectHandleRight::class)
            ?: throw CaptureException(setTextSelectHandleRight::class.qualifiedName + suffix)
        return getDrawable(
            padding as getDividerPadding,
            size as PreviewResizer,
            injections as UnicoCheckLoaderInjections,
            transition as supportFinishAfterTransition,
            list as getImageTintList,
            loaderInjections as LivenessResultMapper,
            string as PreviewSurface,
            right as setTextSelectHandleRight
        )
    }

    /**
     * Returns at once when clearFocus is registered; only otherwise does it decode the suffix, and
     * that path always ends in CaptureException, so the result is never null.
     */
    @JvmStatic
    private fun iAcessoBioSelfie(): getUniqueDrawingId {
        val focus = ServiceLocator.getOrNull(clearFocus::class)
        if (focus != null) {
            return getUniqueDrawingId(focus as clearFocus)
        }
        val typeName = clearFocus::class.qualifiedName
        // With positive CPU time and uptime, count = 1 + 27 = 28 and offset = 1 + 101 = 102, the
        // same run the other builders decode.
        val key = (45202 - TextUtils.getCapsMode("", 0, 0)).toChar()
        val cpuTime = android.os.Process.getElapsedCpuTime()
        val count = (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 27
        val uptime = SystemClock.uptimeMillis()
        val offset = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 101
        val out = arrayOfNulls<Any>(1)
        decodeChars(key, count, offset, out)
        throw CaptureException(typeName + (out[0] as String).intern())
    }

    @JvmStatic
    fun dispatchDisplayHint(
        owner: CaptureModuleDefinitions
    ): UnicoCheckLoaderInjectionsImpl {
        // Public entry for the setY() builder; each call builds a new
        // UnicoCheckLoaderInjectionsImpl and advances the counters by 19 and then by 91, modulo
        // 128.
        val step = setY + 19
        getDrawableState = step % 128
        val min: UnicoCheckLoaderInjectionsImpl
        if ((if (step % 2 != 0) 1 else 0) != 1) {
            min = setY()
        } else {
            min = setY()
            throw ArithmeticException("/ by zero")
        }
        val next = setY + 91
        getDrawableState = next % 128
        if ((if (next % 2 != 0) 41 else 81) != 81) {
            throw ArithmeticException("/ by zero")
        }
        return min
    }

    // Loads the packed character table and the seed used by decodeChars.
    @JvmStatic
    private fun dispatchDisplayHint() {
        // asCharBuffer reads two bytes per char, big-endian by default, so filling 1440 chars
        // takes 2880 bytes; with fewer bytes, get throws BufferUnderflowException.
        val chars = CharArray(1440)
        ByteBuffer.wrap("".toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(chars, 0, 1440)
        iAcessoBioSelfie = chars
        dispatchDisplayHint = 755240558965023532L
    }

    /**
     * Public entry: packs context and name into the array dispatchDisplayHint unpacks;
     * currentTimeMillis is truncated to Int, which keeps only its low 32 bits.
     */
    @JvmStatic
    fun setY(
        context: Context,
        name: String?
    ): DependencyModule {
        return dispatchDisplayHint(
            arrayOf(context, name),
            953964736,
            -953964736,
            System.currentTimeMillis().toInt()
        ) as DependencyModule
    }

    // Builds a reflective method name from decodeKey.
    @JvmStatic
    private fun decodeName(shift: Int, length: Byte, start: Int, out: Array<Any?>) {
        // Builds a name of length * 4 + 1 bytes. The first byte is 101 - start, and each later
        // byte is the previous one minus the next decodeKey byte, read from index 4 - 2 * shift
        // onward. The hibyte String constructor with hibyte 0 turns each byte into a char in
        // 0..255. Example: length 0 gives a single byte and returns without touching the key.
        var index = 4 - shift * 2
        val size = length * 4 + 1
        val key = decodeKey
        var value = 101 - start
        val bytes = ByteArray(size)
        val last = size - 1
        var position: Int
        // Without a key, the first byte becomes index - (101 - start), and the index moves one
        // place.
        if (key == null) {
            position = 0
            value = index++ + -value
        } else {
            position = 0
        }
        while (true) {
            bytes[position] = value.toByte()
            val next = position + 1
            // The check comes after the write, so the last byte is stored before returning, and
            // the key is read only between bytes.
            if (position == last) {
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            val keyByte = key!![index]
            index++
            position = next
            value += -keyByte
        }
    }

    @JvmStatic
    private fun initNameKey() {
        // Runs first in init, so decodeName has a key before any name is built.
        decodeKey = byteArrayOf()
        decodeSeed = 87
    }
}
