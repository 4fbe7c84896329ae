/*
 * Builds a Flow of DetectionEvent from a map of MetricReading values and the bitmap of a
 * TensorImage, packaged as a two-argument suspend lambda. invoke casts its arguments and hands
 * them to execute, which asks create for a fresh instance holding the map in argument and then
 * runs invokeSuspend on it with a successful Unit. In its initial state invokeSuspend passes
 * configHolder, the map and the bitmap to ActionProcessor.createFlow and returns that flow. Any
 * other state builds a message through decodeMessage and throws it as an IllegalStateException.
 * The companion keeps counters, key arrays and masks shared by every instance, and its init block
 * calls initKeys before any literal is built.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.unico.internal

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import org.tensorflow.lite.support.image.TensorImage
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.flow.Flow

/**
 * configHolder and source are copied unchanged into every instance that create makes, and the
 * arity 2 given to SuspendLambda matches the two parameters of invoke.
 */
internal class ConfigFlowLambda(
    private val configHolder: ActionProcessor,
    private val source: TensorImage,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Selects the branch taken in invokeSuspend; 0 is the starting state, the one that builds and
     * returns the flow.
     */
    private var label = 0
    /**
     * Holds the map handed to create and is read back, cast to Map<String, MetricReading>, in the
     * label 0 branch; it stays null on an instance that was not made by create.
     */
    private var argument: Any? = null

    /**
     * Argument types are checked only by the casts, so a wrong map or continuation type fails with
     * ClassCastException before any flow is built.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        callCounter = (callParity + 35) % 128
        val map = p1 as Map<String, MetricReading>
        val cont = p2 as Continuation<Flow<DetectionEvent>>
        val result = execute(map, cont)
        callCounter = (callParity + 95) % 128
        return result
    }

    /**
     * Does not touch the receiving instance; create copies configHolder and source into a new
     * instance, and the value returned is whatever that instance's invokeSuspend returns.
     */
    private fun execute(map: Map<String, MetricReading>, continuation: Continuation<Flow<DetectionEvent>>): Any? {
        callParity = (callCounter + 17) % 128
        val instance = create(map, continuation) as ConfigFlowLambda
        val result = instance.invokeSuspend(Result.success(Unit))
        val tick = callCounter + 89
        callParity = tick % 128
        if (tick % 2 == 0) {
            // Never reached: callCounter always stays even
            val unreachable = 22 / 0
        }
        return result
    }

    /**
     * Everything here is static, so the counters and arrays are shared by all instances and every
     * caller.
     */
    companion object {
        /**
         * Filled by initKeys and read by decodeLiteral, one element per output byte after the
         * first.
         */
        private var literalKey: ByteArray? = null
        private var literalSeed = 0
        /**
         * Read by decodeMessage only when messageBytes is null; each element is unmasked with xor
         * before use.
         */
        private var messageShorts: ShortArray? = null
        private var decodeCounter = 0
        private var decodeParity = 1
        /**
         * Every update to callCounter and callParity is a sum taken modulo 128, so starting from 0
         * and 1 both stay within 0..127.
         */
        private var callCounter = 0
        private var callParity = 1
        private var messageOffset = -709441100
        private var messageLengthKey = 674497206
        private var messageCharKey = -713570118
        /**
         * Nothing in this class assigns this field again; decodeMessage builds its unmasked copies
         * in local arrays and leaves the field as it is.
         */
        private var messageBytes: ByteArray? = byteArrayOf()

        /**
         * Values read from messageBytes, messageShorts, messageOffset and messageLengthKey are
         * XORed with this mask and then narrowed to Int, Byte or Short, so only the mask's low
         * bits reach the result.
         */
        private val xor: Long = 0xfa3f6020283402a0uL.toLong()

        /**
         * Runs once when the companion is first used, so literalKey is set before decodeMessage
         * can call decodeLiteral.
         */
        init {
            initKeys()
        }

        // Decodes an obfuscated message into out[0], resolving its helper methods reflectively.
        private fun decodeMessage(
            charSeed: Int,
            xorKey: Byte,
            decodeLiteralResult: Int,
            len: Int,
            shift: Short,
            out: Array<Any?>,
        ) {
            // The cursor carries position, count, current and previous characters between the
            // reflective helper call and the loop below.
            val cursor = DecodeCursor()
            val builder = StringBuilder()
            val lengthKey = messageLengthKey
            var failure: Throwable? = null

            // Any failed reflective call stores its Throwable and leaves this block through
            // return@code; the normal path writes out[0] and returns from the function.
            run code@{
                var length = try {
                    // Method lookups are cached in ClassResolver.methodCache by integer key, so
                    // the class load and name decoding happen only on first use; key 2146677616 is
                    // shared with the lookup further down, so whichever runs first fills it for
                    // both.
                    val cache = ClassResolver.methodCache
                    var method = cache[2146677616]
                    if (method == null) {
                        val type = ClassResolver.loadClass(
                            Drawable.resolveOpacity(0, 0) + 3113,
                            View.resolveSize(0, 0).toChar(),
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 39
                        ) as Class<*>
                        val nameOffset: Byte = -1
                        // nameLength is 0, so decodeLiteral sizes its buffer as 0 * 3 + 1 = 1,
                        // writes one byte and returns before it ever reads literalKey.
                        val nameLength = (nameOffset + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeLiteral(nameOffset.toInt(), nameLength.toInt(), (nameLength + 1).toByte().toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[2146677616] = method
                    }
                    (method as Method).invoke(null, len, lengthKey) as Int
                } catch (e: Throwable) {
                    failure = e
                    return@code
                }
                var packed = false
                // packed becomes true only when the helper returns -1 and decodeCounter + 1 is
                // odd; otherwise length keeps the helper's value.
                if (length == -1) {
                    val tick = decodeCounter + 1
                    decodeParity = tick % 128
                    packed = tick % 2 != 0
                }
                // Each byte of messageBytes is passed through a one-argument reflective helper
                // into a fresh array, and only the local reference is replaced.
                if (packed) {
                    var parity = decodeParity
                    decodeCounter = (parity + 9) % 128
                    var bytes = messageBytes
                    if (bytes != null) {
                        val size = bytes.size
                        val decoded = ByteArray(size)
                        parity += 67
                        decodeCounter = parity % 128
                        for (index in 0 until size) {
                            decodeParity = (decodeCounter + 3) % 128
                            val value = bytes[index]
                            decoded[index] = try {
                                val cache = ClassResolver.methodCache
                                var method = cache[1173643880]
                                if (method == null) {
                                    val type = ClassResolver.loadClass(
                                        TextUtils.lastIndexOf("", '0', 0, 0) + 1692,
                                        (56782 - KeyEvent.normalizeMetaState(0)).toChar(),
                                        39 - (ViewConfiguration.getTouchSlop() shr 8)
                                    ) as Class<*>
                                    val nameOffset: Byte = -1
                                    val nameLength = (nameOffset + 1).toByte()
                                    val name = arrayOfNulls<Any>(1)
                                    decodeLiteral(nameOffset.toInt(), nameLength.toInt(), nameLength.toShort(), name)
                                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    cache[1173643880] = method
                                }
                                (method as Method).invoke(null, value.toInt()) as Byte
                            } catch (e: Throwable) {
                                failure = e
                                return@code
                            }
                        }
                        bytes = decoded
                    }
                    if (bytes != null) {
                        val raw = messageBytes
                        val offset = messageOffset
                        // The array index comes from another reflective call with
                        // decodeLiteralResult and messageOffset, and it is used unchecked, so an
                        // out-of-range index throws ArrayIndexOutOfBoundsException.
                        val index = try {
                            val cache = ClassResolver.methodCache
                            var method = cache[2146677616]
                            if (method == null) {
                                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                                val type = ClassResolver.loadClass(
                                    elapsedRealtimeNanos.compareTo(0L) + 3112,
                                    (android.os.Process.myTid() shr 22).toChar(),
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 39
                                ) as Class<*>
                                val nameOffset: Byte = -1
                                val nameLength = (nameOffset + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeLiteral(nameOffset.toInt(), nameLength.toInt(), (nameLength + 1).toByte().toShort(), name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[2146677616] = method
                            }
                            (method as Method).invoke(null, decodeLiteralResult, offset) as Int
                        } catch (e: Throwable) {
                            failure = e
                            return@code
                        }
                        // The unmasked byte plus the unmasked length key is narrowed to a Byte,
                        // which keeps length within -128..127.
                        length = ((raw!![index].toLong() xor xor).toInt().toByte()
                                + (messageLengthKey.toLong() xor xor).toInt()).toByte().toInt()
                    } else {
                        // Without a byte array, the length comes from messageShorts at
                        // decodeLiteralResult plus the unmasked offset, narrowed to a Short.
                        length = ((messageShorts!![decodeLiteralResult + (messageOffset.toLong() xor xor).toInt()]
                            .toLong() xor xor).toInt().toShort()
                                + (messageLengthKey.toLong() xor xor).toInt()).toShort().toInt()
                    }
                }
                // A length of zero or less appends nothing, so out[0] receives the builder's
                // contents with no characters added.
                if (length > 0) {
                    // Sets the highest index to read; the loop later moves downward with
                    // position--, and the packed case starts one slot higher.
                    cursor.position = decodeLiteralResult + length - 2 + (messageOffset.toLong() xor xor).toInt() +
                            (if (packed) 1 else 0)
                    val charKey = messageCharKey
                    // The helper receives the cursor, charSeed, the snapshot of messageCharKey and
                    // the builder, and returns a StringBuilder; the first character appended is
                    // whatever cursor.current holds after that call.
                    val appended = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[1804863759]
                        if (method == null) {
                            val classIndex = 3151 - MotionEvent.axisFromString("")
                            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val type = ClassResolver.loadClass(
                                classIndex,
                                (currentThreadTimeMillis.compareTo(-1L) + 33060).toChar(),
                                42 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                            ) as Class<*>
                            method = type.getMethod(
                                "",
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Any::class.java
                            )
                            cache[1804863759] = method
                        }
                        (method as Method).invoke(null, cursor, charSeed, charKey, builder)
                    } catch (e: Throwable) {
                        failure = e
                        return@code
                    }
                    (appended as StringBuilder).append(cursor.current)
                    cursor.previous = cursor.current
                    // Builds an unmasked copy but keeps only whether it exists; the loop below
                    // reads messageBytes directly and unmasks each element itself.
                    var bytes = messageBytes
                    if (bytes != null) {
                        val parity = decodeCounter
                        decodeParity = (parity + 3) % 128
                        val size = bytes.size
                        val decoded = ByteArray(size)
                        decodeParity = (parity + 17) % 128
                        for (index in 0 until size) {
                            decodeCounter = (decodeParity + 9) % 128
                            decoded[index] = (bytes[index].toLong() xor xor).toInt().toByte()
                        }
                        bytes = decoded
                    }
                    val hasBytes = bytes != null
                    cursor.count = 1
                    // count starts at 1 because one character is already appended, so the loop
                    // adds length - 1 more; for length 4 it runs with count 1, 2 and 3, giving 4
                    // characters in all.
                    while (cursor.count < length) {
                        if (hasBytes) {
                            // Each new character is the previous character's code plus the
                            // shifted, narrowed value XORed with xorKey, so every character
                            // depends on the one before it.
                            val value = (messageBytes!![cursor.position--].toLong() xor xor).toInt().toByte()
                            cursor.current =
                                (cursor.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            val value = (messageShorts!![cursor.position--].toLong() xor xor).toInt().toShort()
                            cursor.current =
                                (cursor.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                        }
                        builder.append(cursor.current)
                        cursor.previous = cursor.current
                        cursor.count++
                    }
                }
                out[0] = builder.toString()
                return
            }
            // A failed reflective call is reported by its underlying cause when there is one
            val error = failure!!
            val cause = error.cause
            if (cause != null) throw cause
            throw error
        }

        // Decodes a short literal (such as a method name) into out[0].
        private fun decodeLiteral(offset: Int, len: Int, seed: Short, out: Array<Any?>) {
            // value starts at 66 - seed and index at offset + 4; index advances with position, so
            // the byte after each write is offset by literalKey at the next index.
            var value = 66 - seed
            val key = literalKey
            val size = len * 3 + 1
            var index = offset + 4
            val bytes = ByteArray(size)
            // With no key, the first byte becomes size - index instead; any buffer longer than one
            // byte then fails at key!! with NullPointerException.
            if (key == null) {
                value = size + -index
            }
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                position++
                index++
                if (position == size) {
                    // ISO_8859_1 maps each byte to exactly one char, so the string has size
                    // characters.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += -key!![index]
            }
        }

        /**
         * Calling this again restores the same empty key and seed of 16.
         */
        internal fun initKeys() {
            literalKey = byteArrayOf()
            literalSeed = 16
        }
    }

    /**
     * The completion is cast to Continuation<Any?> without a check, and value is stored untyped;
     * invokeSuspend performs the map cast later.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = ConfigFlowLambda(configHolder, source, completion as Continuation<Any?>)
        continuation.argument = value
        callParity = (callCounter + 29) % 128
        return continuation as Continuation<Unit>
    }

    /**
     * Both branches finish in one call, either returning the flow or throwing.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        callParity = (callCounter + 47) % 128
        when (label) {
            0 -> {
                // A failed Result passed in is rethrown here before any work starts.
                result.throwOnFailure()
                val map = argument as Map<String, MetricReading>
                // The bitmap is taken from source at this moment, so every run of the flow uses
                // the image the TensorImage holds now.
                val bitmap: Bitmap = source.getBitmap()
                val flow = ActionProcessor.createFlow(configHolder, map, bitmap)
                val tick = callCounter + 59
                callParity = tick % 128
                if (tick % 2 != 0) {
                    return flow
                }
                throw NullPointerException()
            }
            else -> {
                // Each argument for decodeMessage is a constant shifted by the sign (-1, 0 or 1)
                // or a high-bit shift of a platform value, and the decoded text becomes the
                // exception message.
                val minVolume = AudioTrack.getMinVolume()
                val offset = 45889097 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                val key = (-55 - zoomControlsTimeout.compareTo(0L)).toByte()
                val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                val start = 41759979 - packedPosition.compareTo(0L)
                val length = TextUtils.getCapsMode("", 0, 0) + 25
                val shift = (ViewConfiguration.getTapTimeout() shr 16).toShort()
                val out = arrayOfNulls<Any>(1)
                decodeMessage(offset, key, start, length, shift, out)
                throw IllegalStateException((out[0] as String).intern())
            }
        }
    }
}
