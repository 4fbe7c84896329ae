/*
 * Starts a liveness capture activity from a host activity, turns its result into a LivenessResult,
 * and either hands it to a listener at once or first asks a repository for approval. Construction
 * sets the repository level and registers an activity-result launcher; start() goes through the
 * companion's route dispatcher, which launches the capture intent built from the action list. A
 * success with a positive level goes through launchSession, which requests approval on the IO
 * dispatcher and then runs the caller's callback and the delivery on the main dispatcher; other
 * results are delivered right away, and failures also finish the activity. The strings placed in
 * the capture metadata come from companion decoders that resolve helper methods by reflection and
 * share one method cache. Static parity counters shared by all instances are updated along the
 * way, and several steps throw when a counter sum has a given parity.
 */
package io.unico.sdk.capture

import android.content.Intent
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import io.unico.liveness.dorothy.presentation.DorothyActivity
import io.unico.liveness.sdk.core.LivenessResult
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAction
import java.lang.reflect.Method
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * level decides whether a successful capture waits for repository approval (level > 0) and is also
 * copied into the metadata; launchSession ignores the String that callback returns, and title is
 * what route hands to repository.request.
 */
internal class LivenessCaptureLauncher(
    private val activity: DorothyActivity,
    private val actions: List<OzAction>,
    private val listener: CaptureResultListener?,
    private val level: Int,
    private val callback: suspend (LivenessResult) -> String,
    private val onChanged: (Boolean) -> Unit,
    private val title: String,
    private val mainDispatcher: CoroutineDispatcher = Dispatchers.Main,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CoroutineScope {

    /**
     * The context holds only the dispatcher and no Job, so coroutines started from this scope get
     * no parent job from it and run on the IO dispatcher unless a launch supplies another.
     */
    private val scopeContext: CoroutineContext = ioDispatcher

    /**
     * Stays null until the repository answers an approval request, then holds that answer.
     */
    private var previewView: Boolean? = null

    /**
     * The repository is created on first read of the repository property, which happens in the
     * init block below.
     */
    private val repositoryLazy = lazy { LivenessRepository() }

    private val repository: LivenessRepository
        get() {
            // Every read of repository passes through these counter updates, and the read throws
            // NullPointerException instead of returning when the exit sum is even.
            val entry = flowParityB + 27
            flowParityA = entry % 128
            val value = repositoryLazy.value
            val exit = flowParityA + 23
            flowParityB = exit % 128
            if (exit % 2 == 0) throw NullPointerException()
            return value
        }

    /**
     * Property initializers and init blocks run in declaration order, so the level is set on the
     * repository before the launcher below is registered and before any result can arrive.
     */
    init {
        repository.setLevel(level)
    }

    /**
     * AndroidX requires registerForActivityResult before the activity reaches STARTED and throws
     * IllegalStateException otherwise, so this class must be constructed while the activity is
     * being created.
     */
    private val launcher: ActivityResultLauncher<Intent> =
        activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val chosenWorkflows = LivenessResultParser(ActivityResultCode(result.resultCode)).parse(result.data)
            val isSuccess = chosenWorkflows is LivenessResult.Success

            // A successful capture is sent for approval first when a level is set
            if (isSuccess) {
                // Example: a Success with level 2 goes to launchSession and returns with nothing
                // delivered yet, because delivery happens later from the coroutine; a Success with
                // level 0 falls through to immediate delivery.
                if (level > 0) {
                    launchSession(chosenWorkflows)
                    val exit = flowParityA + 25
                    flowParityB = exit % 128
                    if (exit % 2 == 0) throw NullPointerException()
                    // The labeled return leaves only this result lambda, skipping the immediate
                    // delivery and the finish call below.
                    return@registerForActivityResult
                }
            }
            // Reached for every non-success result and for successes when level is 0 or negative.
            deliverResult(chosenWorkflows)
            // Failures finish the activity here right after delivery; for successes, finishing is
            // left to the completion lambda given to the listener.
            if (!isSuccess) {
                val step = flowParityB + 73
                flowParityA = step % 128
                activity.finish()
            }
        }

    fun start() {
        // first + second is -2028573328 + 2028573328 = 0, not 1, so route calls launchCapture; the
        // identity hash in the third slot never changes the branch.
        route(arrayOf<Any?>(this), -2028573328, 2028573328, System.identityHashCode(this))
    }

    /**
     * When the entry sum is even this throws before the listener is called, so nothing is
     * delivered.
     */
    private fun deliverResult(chosenWorkflows: LivenessResult) {
        val entry = flowParityA + 83
        flowParityB = entry % 128
        if (entry % 2 == 0) throw NullPointerException()
        // With a null listener the safe call skips the whole call, so buildContent never runs and
        // the activity is not finished here; the trailing lambda lets the listener finish the
        // activity once it is done with the result.
        listener?.onCaptureResult(chosenWorkflows, buildContent()) { activity.finish() }
        val exit = flowParityB + 1
        flowParityA = exit % 128
    }

    /**
     * Returns as soon as the coroutine is launched; the approval, callback and delivery all happen
     * later.
     */
    private fun launchSession(chosenWorkflows: LivenessResult) {
        // Reading coroutineContext runs its parity guard, so the launch itself can throw before
        // any coroutine starts.
        launch(coroutineContext) {
            // first + second is 446645070 + -446645069 = 1, so route calls readTitle and the title
            // becomes the request argument.
            repository.request(
                route(arrayOf<Any?>(this@LivenessCaptureLauncher), 446645070, -446645069,
                    System.currentTimeMillis().toInt()) as String
            ) { approved ->
                previewView = approved
                onChanged(approved)
                // launch merges this scope's context with mainDispatcher, which replaces the IO
                // dispatcher, so the callback and listener run on the main dispatcher; the
                // coroutineContext getter and its guard run again here.
                this@LivenessCaptureLauncher.launch(mainDispatcher) {
                    // The suspend callback must finish before delivery; if it throws,
                    // deliverResult is skipped.
                    callback(chosenWorkflows)
                    deliverResult(chosenWorkflows)
                }
            }
        }
        // This counter update runs right after launch returns and does not wait for the coroutine.
        val exit = flowParityA + 53
        flowParityB = exit % 128
        if (exit % 2 == 0) throw NullPointerException()
    }

    /**
     * Assembles the metadata from three decoded strings, the level and two stored repository
     * values read at call time.
     */
    private fun buildContent(): CaptureMetadata {
        // On the approval path this runs after the repository has answered, because deliverResult
        // is called only from the approval continuation.
        val storedCode = repository.storedCode()
        val storedFlag = repository.storedFlag()

        // Arguments follow the decoder's order of offset, encoded text, reverse flag, rotation and
        // length, each built from a platform call on fixed input.
        val primary = arrayOfNulls<Any>(1)
        decodeShifted(
            (ViewConfiguration.getWindowTouchSlop() shr 8) + 148,
            "",
            true,
            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 7,
            7 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
            primary
        )
        // The decoder writes out[0] on every normal return, so the cast fails only if the slot is
        // left empty by an exception.
        val first = (primary[0] as String).intern()

        val secondary = arrayOfNulls<Any>(1)
        decodeKeyed("", TextUtils.getOffsetAfter("", 0) + 17443, secondary)
        val second = (secondary[0] as String).intern()

        val tertiary = arrayOfNulls<Any>(1)
        decodeShifted(
            KeyEvent.keyCodeFromString("") + 87,
            "",
            true,
            -TextUtils.indexOf("", '0'),
            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 5,
            tertiary
        )
        val third = (tertiary[0] as String).intern()

        val geolocation = Geolocation(first, second, third)
        // A stored code of 0 is passed as null; any other value, for example 5, is passed
        // unchanged.
        return CaptureMetadata(geolocation, level, if (storedCode == 0) null else storedCode, storedFlag)
    }

    /**
     * On an odd step the getter returns the IO dispatcher context and updates the counters; on an
     * even step it throws NullPointerException, which reaches every caller of launch in this
     * class.
     */
    override val coroutineContext: CoroutineContext
        get() {
            var step = flowParityA + 13
            flowParityB = step % 128
            if (step % 2 != 0) {
                val context = scopeContext
                step = flowParityB + 115
                flowParityA = step % 128
                return context
            }
            throw NullPointerException()
        }

    /**
     * All fields here are static, so every launcher instance and thread shares the key material,
     * the decoded strings and both counter pairs without synchronization.
     */
    private companion object {

        /**
         * Read by decodeShifted and decodeMethodName; loadKeyBytes sets it to an empty array.
         */
        private var plainTextBytes: ByteArray? = null
        private var plainTextOffset: Int = 0

        /**
         * textSeedLong is part of the XOR mask in decodeKeyed and textSeedInt is passed to the
         * character-mapping method in decodeShifted.
         */
        private var textSeedLong: Long = 0L
        private var textSeedInt: Int = 0

        // Counters for the string decoders; guards throw on an unexpected parity
        private var decoderParityA = 0
        private var decoderParityB = 0

        // Counters for the capture flow; guards throw on an unexpected parity
        private var flowParityA = 0
        private var flowParityB = 0

        /**
         * Assigned once in the companion init block from the three decoder calls.
         */
        val geolocationTertiary: String
        val geolocationSecondary: String
        val geolocationPrimary: String

        /**
         * Runs once when the class is initialized; key bytes and seeds are loaded before any
         * decoder runs because the decoders read them.
         */
        init {
            loadKeyBytes()
            decoderParityA = 0
            decoderParityB = 1
            flowParityA = 0
            flowParityB = 1
            loadKeys()

            val tertiaryOffset = 87 - TextUtils.indexOf("", "")
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            // Maps the timeout's sign to -1, 0 or 1 before it is used as the rotation.
            val tertiaryRotation = if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1
            val tertiaryLength = ExpandableListView.getPackedPositionType(0L) + 5
            val tertiary = arrayOfNulls<Any>(1)
            decodeShifted(tertiaryOffset, "", true, tertiaryRotation, tertiaryLength, tertiary)
            geolocationTertiary = (tertiary[0] as String).intern()

            // toByte keeps only the low 8 bits of the meta-state mask before the constant is
            // added.
            val secondarySeed = KeyEvent.getModifierMetaStateMask().toByte() + 17444
            val secondary = arrayOfNulls<Any>(1)
            decodeKeyed("", secondarySeed, secondary)
            geolocationSecondary = (secondary[0] as String).intern()

            val primaryOffset = ExpandableListView.getPackedPositionGroup(0L) + 148
            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
            val primaryRotation =
                (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 8
            val primaryLength = 7 - Color.red(0)
            val primary = arrayOfNulls<Any>(1)
            decodeShifted(primaryOffset, "", true, primaryRotation, primaryLength, primary)
            geolocationPrimary = (primary[0] as String).intern()

            // Last counter update of class initialization.
            val step = flowParityB + 117
            flowParityA = step % 128
        }

        // Dispatches to readTitle when first + second equals 1, otherwise to launchCapture
        fun route(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // The weighted sum reduces to first + second: bit by bit the two masked terms together
            // add first + (-second - 1), and with notFirst = -first - 1 every remaining term
            // cancels, so third never affects which branch is taken.
            val notFirst = first.inv()
            val notThird = third.inv()
            return if (first * -665 + second * 334 + notFirst * -333 +
                ((notFirst or notThird).inv() or (second or third).inv()) * 333 +
                ((notFirst or third).inv() or (second or notThird).inv()) * 333 != 1
            ) launchCapture(args) else readTitle(args)
        }

        /**
         * Returns the launcher's title as Any, which launchSession casts to String.
         */
        private fun readTitle(args: Array<Any?>): Any? {
            val captureLauncher = args[0] as LivenessCaptureLauncher
            val entry = flowParityA + 123
            flowParityB = entry % 128
            val title = captureLauncher.title
            val exit = flowParityB + 1
            flowParityA = exit % 128
            // Throws ArithmeticException when the exit sum is odd, in which case the title is not
            // returned.
            if (exit % 2 != 0) throw ArithmeticException("divide by zero")
            return title
        }

        /**
         * Launches the capture activity built from the action list; its result arrives in the
         * callback registered on launcher.
         */
        private fun launchCapture(args: Array<Any?>): Any? {
            val captureLauncher = args[0] as LivenessCaptureLauncher
            val entry = flowParityA + 19
            flowParityB = entry % 128
            captureLauncher.launcher.launch(OzLivenessSDK.createStartIntent(captureLauncher.actions))
            val exit = flowParityA + 5
            flowParityB = exit % 128
            // The intent is already launched before this guard, so an exception here does not
            // cancel the capture.
            if (exit % 2 == 0) throw ArithmeticException("divide by zero")
            return null
        }

        /**
         * Called from the companion init after the counters are reset and before the geolocation
         * strings are decoded.
         */
        fun loadKeys() {
            textSeedInt = -1693364000
            textSeedLong = 7226204037353683885L
        }

        /**
         * Sets the byte source to an empty array and the offset to 210.
         */
        fun loadKeyBytes() {
            plainTextBytes = byteArrayOf()
            plainTextOffset = 210
        }

        // Adds offset to each char, maps it through a reflectively resolved method,
        // then rotates and optionally reverses the result
        private fun decodeShifted(
            offset: Int,
            encoded: String?,
            reverse: Boolean,
            rotation: Int,
            length: Int,
            out: Array<Any?>
        ) {
            // Throws NullPointerException when the entry sum is odd, before any decoding starts.
            val entry = decoderParityB + 1
            decoderParityA = entry % 128
            if (entry % 2 != 0) throw NullPointerException()

            val chars = encoded?.toCharArray()
            val state = ShiftDecoderState()
            // The output length comes from the length argument, not from encoded, so encoded must
            // hold at least length characters.
            var decoded = CharArray(length)
            state.index = 0
            val start = decoderParityA + 101
            decoderParityB = start % 128

            // The loop body never increments state.index itself; progress depends on the
            // reflectively resolved method that receives state.
            while (state.index < length) {
                val index = state.index
                state.current = chars!![index]
                // The shift wraps to 16 bits through toChar; for example, offset 5 and a character
                // with code 65 give code 70.
                val shifted = (offset + state.current.code).toChar()
                decoded[index] = shifted
                // The cache maps fixed integer keys to resolved methods; the first call resolves
                // the method and stores it, later calls reuse it, and decodeKeyed shares the same
                // cache.
                val cache = HiddenClassLoader.methodCache
                decoded[index] = try {
                    var method = cache[1734737886]
                    if (method == null) {
                        val owner = HiddenClassLoader.loadClass(
                            View.MeasureSpec.getSize(0) + 1359,
                            ImageFormat.getBitsPerPixel(0) + 52,
                            KeyEvent.keyCodeFromString("").toChar()
                        ) as Class<*>
                        val first = (-plainTextBytes!![2]).toByte()
                        val second: Byte = -1
                        val name = arrayOfNulls<Any>(1)
                        // The method name is built by decodeMethodName from fixed byte arguments
                        // and the key bytes.
                        decodeMethodName(first.toInt(), second.toShort(), (second + 1).toByte(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[1734737886] = method
                    }
                    (method as Method).invoke(null, shifted.code, textSeedInt) as Char
                } catch (e: Throwable) {
                    // Reflective calls wrap the target's exception in InvocationTargetException;
                    // rethrowing the cause lets callers see the original exception.
                    throw e.cause ?: e
                }
                try {
                    var method = cache[2129394492]
                    if (method == null) {
                        val classId = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 3225
                        val classSize = View.resolveSizeAndState(0, 0, 0) + 36
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        method = (HiddenClassLoader.loadClass(
                            classId,
                            classSize,
                            ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 28787).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[2129394492] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // A rotation of 0 or less leaves the order unchanged; a rotation greater than length
            // makes arraycopy throw IndexOutOfBoundsException.
            if (rotation > 0) {
                val step = decoderParityA + 53
                decoderParityB = step % 128
                state.rotation = rotation
                val copy = CharArray(length)
                System.arraycopy(decoded, 0, copy, 0, length)
                // The first rotation characters move to the end and the rest shift to the front;
                // for example, "abcde" with rotation 2 becomes "cdeab".
                System.arraycopy(copy, 0, decoded, length - state.rotation, state.rotation)
                System.arraycopy(copy, state.rotation, decoded, 0, length - state.rotation)
            }

            // Reversal runs after rotation, so the order of the two steps changes the result.
            if (reverse) {
                val step = decoderParityB + 23
                decoderParityA = step % 128
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val index = state.index
                    val next = decoderParityA + 85
                    decoderParityB = next % 128
                    if (next % 2 == 0) {
                        reversed[index] = decoded[length * index * 1]
                        try {
                            val cache = HiddenClassLoader.methodCache
                            var method = cache[2129394492]
                            if (method == null) {
                                method = (HiddenClassLoader.loadClass(
                                    MotionEvent.axisFromString("") + 3226,
                                    36 - View.combineMeasuredStates(0, 0),
                                    (28786 - ImageFormat.getBitsPerPixel(0)).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[2129394492] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Mirrors the array; for example, "cdeab" reversed becomes "baedc".
                        reversed[index] = decoded[length - index - 1]
                        try {
                            val cache = HiddenClassLoader.methodCache
                            var method = cache[2129394492]
                            if (method == null) {
                                method = (HiddenClassLoader.loadClass(
                                    3224 - Process.getGidForName(""),
                                    36 - TextUtils.indexOf("", "", 0),
                                    (((Process.getThreadPriority(0) + 20) shr 6) + 28787).toChar()
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                cache[2129394492] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // Later steps see the reversed array in place of the rotated one.
                decoded = reversed
            }

            // The result is handed back through the single-slot array rather than a return value.
            out[0] = String(decoded)
        }

        // Mixes each char with a seed through a reflectively resolved method and the long key
        private fun decodeKeyed(encoded: String?, seed: Int, out: Array<Any?>) {
            // A null encoded makes chars null, and the non-null assertion below throws
            // NullPointerException.
            val chars = encoded?.toCharArray()
            val state = KeyedDecoderState()
            state.seed = seed
            // Both passes use the character count of encoded, so an empty string yields an empty
            // result without calling any reflective method.
            val length = chars!!.size
            val values = LongArray(length)
            state.index = 0

            while (state.index < chars.size) {
                val index = state.index
                val step = decoderParityA + 73
                decoderParityB = step % 128
                val current = chars[index]
                val cache = HiddenClassLoader.methodCache
                val mixed = try {
                    var method = cache[1773614294]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = HiddenClassLoader.loadClass(
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1150,
                            -16777154 - Color.rgb(0, 0, 0),
                            (15669 - Drawable.resolveOpacity(0, 0)).toChar()
                        ) as Class<*>
                        val first: Byte = 1
                        val second = (-first).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(first.toInt(), second.toShort(), (second + 1).toByte(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[1773614294] = method
                    }
                    (method as Method).invoke(null, current.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The same XOR mask, textSeedLong combined with the fixed constant, is applied to
                // every position.
                values[index] = mixed xor (textSeedLong xor 0xf21dcc7894fc6d17uL.toLong())
                try {
                    var method = cache[1323580577]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = HiddenClassLoader.loadClass(
                            2590 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                            28 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(first.toInt(), second.toShort(), (second + 1).toByte(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1323580577] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // The second pass turns each mixed long back into a character in the same order.
            val decoded = CharArray(length)
            state.index = 0
            val afterMix = decoderParityB + 55
            decoderParityA = afterMix % 128

            while (state.index < chars.size) {
                val index = state.index
                val step = decoderParityA + 11
                decoderParityB = step % 128
                // toInt keeps the low 32 bits and toChar the low 16; for example, 0x10041 becomes
                // the character with code 65.
                decoded[index] = values[index].toInt().toChar()
                try {
                    val cache = HiddenClassLoader.methodCache
                    var method = cache[1323580577]
                    if (method == null) {
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = HiddenClassLoader.loadClass(
                            2590 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 28,
                            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(first.toInt(), second.toShort(), (second + 1).toByte(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1323580577] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val tail = decoderParityB + 107
                decoderParityA = tail % 128
            }

            // Written only after both passes finish.
            out[0] = String(decoded)
        }

        // Builds a method name from running sums over the key bytes
        private fun decodeMethodName(base: Int, start: Short, size: Byte, out: Array<Any?>) {
            // Each output byte is the running sum of the starting value and the key bytes read so
            // far, truncated to 8 bits.
            var value = base + 103
            var position = start + 4
            val source = plainTextBytes
            // The byte count is 1 - 2 * size: size 0 gives one byte and size -1 gives three.
            val length = 1 - size * 2
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            // With no key bytes the starting value absorbs position once; a length above 1 would
            // then throw at the non-null read below.
            if (source == null) {
                value += position
            }
            while (true) {
                bytes[index] = value.toByte()
                // With a length of 1 the method writes the first byte and returns without reading
                // the key bytes.
                if (index == last) {
                    // Each byte becomes a char with a zero high byte
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // position starts at start + 4 and is incremented before each read, so the first
                // key byte read is at start + 5.
                position++
                value = source!![position] + value
                index++
            }
        }
    }
}
