// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.unico.internal

import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import org.tensorflow.lite.support.image.TensorImage
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.onEach
import java.lang.reflect.Method

/**
 * A two-argument suspend lambda that turns a TensorImage into a Flow of DetectionEvent. Each call
 * goes through create, which builds a fresh instance holding the argument, and that instance's
 * invokeSuspend does the work; the instance the caller holds only supplies configSource.
 */
internal class ConfigFlowContinuation(private val configSource: ActionProcessor, continuation: Continuation<*>?) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {
    /**
     * The state-machine label; 0 selects the flow-building branch of invokeSuspend.
     */
    private var label: Int
    /**
     * The TensorImage that create stores on the new instance and invokeSuspend reads back.
     */
    private var source: Any? = null

    init {
        label = 0
    }

    /**
     * Each call builds a new instance and starts it at once with a successful Unit resume value,
     * so calls don't share source or label.
     */
    private fun invoke(bitmapSource: TensorImage, continuation: Continuation<Flow<DetectionEvent>>): Any? {
        return (create(bitmapSource, continuation) as ConfigFlowContinuation).invokeSuspend(Result.success(Unit))
    }

    /**
     * The new instance keeps this instance's configSource and the caller's continuation; only the
     * argument changes.
     */
    override fun create(value: Any?, continuation: Continuation<*>): Continuation<Unit> {
        val lambda: ConfigFlowContinuation = ConfigFlowContinuation(configSource, continuation)
        lambda.source = value
        return lambda as Continuation<Unit>
    }

    /**
     * The Function2 bridge; a p1 that is not a TensorImage fails here with ClassCastException
     * before any flow is built.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return invoke(p1 as TensorImage, p2 as Continuation<Flow<DetectionEvent>>)
    }

    override fun invokeSuspend(obj: Result<Any?>): Any? {
        if (label == 0) {
            ResultChecker.throwOnFailure(obj.value)
            val bitmapSource = this.source as TensorImage
            // distinctUntilChanged drops a map equal to the one just before it, and conflate lets
            // a slow collector skip to the newest map. catch sits after both, so it handles
            // exceptions from buildFlow and these two operators, but not from the onEach or
            // flatMapLatest stages added below.
            val flow = ActionProcessor.buildFlow(this.configSource, bitmapSource).distinctUntilChanged().conflate().catch(StringDecodeLambda(null))
            val configSource = this.configSource
            // The side effect runs once per map that survives the filtering above, before that map
            // reaches flatMapLatest. The cast fixes the element type as Map of String to
            // MetricReading.
            val flow1 = flow.onEach(ConfigMapEmitter(configSource, null as Continuation<Any?>?) as suspend (Map<String, MetricReading>) -> Unit)
            val configSource2 = this.configSource
            // flatMapLatest cancels the inner flow built for the previous map when a new map
            // arrives. Building the chain doesn't suspend, so the cold flow itself is returned as
            // the lambda's result.
            return flow1.flatMapLatest(ConfigFlowLambda(configSource2, bitmapSource, null as Continuation<Any?>?) as suspend (Map<String, MetricReading>) -> Flow<DetectionEvent>)
        }
        val minVolume = AudioTrack.getMinVolume()
        // The sign of minVolume picks the length: positive gives 46, zero gives 47, negative gives
        // 48.
        val length = 47 - (if (minVolume > 0.0f) 1 else (if (minVolume == 0.0f) 0 else -1))
        // toByte keeps only the low 8 bits, so a sum above 127 wraps to a negative offset.
        val offset = (TextUtils.indexOf("", "", 0) + 81).toByte()
        // A one-slot array serves as the out-parameter that decodeString fills.
        val result = arrayOfNulls<Any?>(1)
        decodeString(length, "", offset, result)
        // intern returns the canonical String instance for this text before it becomes the
        // exception message.
        val message = (result[0] as String).intern()
        throw IllegalStateException(message)
    }

    companion object {
        private var decodeTable: ByteArray? = null
        private val decodeSeed = 68
        /**
         * Its code goes through the reflected method below, and the result is the row width of the
         * character grid held in table.
         */
        private val cipherKey: Char = 0xf1c.toChar()
        /**
         * Every entry is mapped through a reflected method before decoding; mappedTable has the
         * same size, so an empty table maps to an empty one.
         */
        private var cipherTable: CharArray = CharArray(0x0)

        init {
            decodeTable = ByteArray(0x0)
        }

        // Pairwise table cipher; its helper methods are looked up reflectively and cached by key
        private fun decodeString(length: Int, encoded: String?, offset: Byte, out: Array<Any?>) {
            // chars is null when encoded is null; it is only read when length is above 0, so
            // length 0 yields an empty string without touching it.
            val chars = encoded?.toCharArray()
            // Holds the current pair's two characters and the position index; the later branches
            // read its row and column fields after each reflected call.
            val state = CipherState()
            var table = cipherTable
            val mappedTable = CharArray(table.size)
            // Each character passes through a static method found once and cached under an integer
            // key, so the lookup and class load happen only on the first call.
            for (index in table.indices) {
                val mapped: Char = try {
                    val args = arrayOf<Any?>(table[index].code)
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache.get(-857155057)
                    if (method == null) {
                        // ReflectionCache loads the class from three computed arguments, and
                        // decodeLiteral builds the method name.
                        val cls = ReflectionCache.loadClass(1644 - TextUtils.indexOf("", ""),
                                (MotionEvent.axisFromString("") + 1).toChar(),
                                47 - (ViewConfiguration.getLongPressTimeout() shr 16)) as Class<*>
                        val nameSeed = 0.toByte()
                        val name = arrayOfNulls<Any?>(1)
                        decodeLiteral(nameSeed.toInt(), nameSeed.toInt(), nameSeed, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(-857155057, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps what the target throws in InvocationTargetException;
                    // rethrowing its cause passes the original exception on, and an exception with
                    // no cause is rethrown as it is.
                    throw e.cause ?: e
                }
                mappedTable[index] = mapped
            }
            table = mappedTable

            // The same cache key as the table mapping, so this lookup reuses the method cached
            // above.
            val key: Char = try {
                val args = arrayOf<Any?>(cipherKey.code)
                val methodCache = ReflectionCache.methodCache
                var method = methodCache.get(-857155057)
                if (method == null) {
                    val cls = ReflectionCache.loadClass(ExpandableListView.getPackedPositionType(0L) + 1644,
                            (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 47) as Class<*>
                    val nameSeed = 0.toByte()
                    val name = arrayOfNulls<Any?>(1)
                    decodeLiteral(nameSeed.toInt(), nameSeed.toInt(), nameSeed, name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    methodCache.put(-857155057, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            val decoded = CharArray(length)
            val pairLength: Int
            // An odd length leaves one trailing character with no partner; it is only shifted by
            // offset. For example, length 47 pairs indices 0 to 45 and handles index 46 alone.
            if (length % 2 != 0) {
                pairLength = length - 1
                decoded[pairLength] = chars!![pairLength] - offset.toInt()
            } else {
                pairLength = length
            }
            // pairLength is always even, so this means at least one pair.
            if (pairLength > 1) {
                state.index = 0
                while (state.index < pairLength) {
                    val position = state.index
                    state.first = chars!![position]
                    state.second = chars[position + 1]
                    // An identical pair skips the table and both characters are just shifted by
                    // offset.
                    if (state.first == state.second) {
                        decoded[position] = state.first - offset.toInt()
                        decoded[position + 1] = state.second - offset.toInt()
                    } else {
                        // A reflected method computes an index from state and key; comparing it
                        // with firstColumn below chooses between the two lookup cases.
                        val firstIndex: Int = try {
                            val args = arrayOf<Any?>(state, state, key.code, state, state, key.code, state, state,
                                    key.code, state, state, key.code, state)
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache.get(446616814)
                            if (method == null) {
                                val cls = ReflectionCache.loadClass(TextUtils.getTrimmedLength("") + 200,
                                        (513 - (ViewConfiguration.getScrollDefaultDelay() shr 16)).toChar(),
                                        Gravity.getAbsoluteGravity(0, 0) + 30) as Class<*>
                                val intType = Int::class.javaPrimitiveType
                                val paramTypes = arrayOf<Class<*>?>(Any::class.java, Any::class.java, intType,
                                        Any::class.java, Any::class.java, intType, Any::class.java, Any::class.java,
                                        intType, Any::class.java, Any::class.java, intType, Any::class.java)
                                method = cls.getMethod("", *paramTypes)
                                methodCache.put(446616814, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val firstColumn = state.firstColumn
                        if (firstIndex == firstColumn) {
                            // The first output character comes from a second reflected method; the
                            // second is read directly from the grid.
                            val sameColumnIndex: Int = try {
                                val args = arrayOf<Any?>(state, state, key.code, key.code, state, state, key.code,
                                        key.code, state, key.code, state)
                                val methodCache = ReflectionCache.methodCache
                                var method = methodCache.get(132651881)
                                if (method == null) {
                                    val classIndex = 1917 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                                    val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                    val cls = ReflectionCache.loadClass(classIndex,
                                            (if (complexToFraction > 0.0f) 1
                                            else if (complexToFraction == 0.0f) 0 else -1).toChar(),
                                            44 - MotionEvent.axisFromString("")) as Class<*>
                                    val nameSeed = 0.toByte()
                                    val name = arrayOfNulls<Any?>(1)
                                    decodeLiteral(nameSeed.toInt(), nameSeed.toInt(), (nameSeed + 1).toByte(), name)
                                    val intType = Int::class.javaPrimitiveType
                                    val paramTypes = arrayOf<Class<*>?>(Any::class.java, Any::class.java, intType,
                                            intType, Any::class.java, Any::class.java, intType, intType,
                                            Any::class.java, intType, Any::class.java)
                                    method = cls.getMethod(name[0] as String, *paramTypes)
                                    methodCache.put(132651881, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // Grid cells are laid out row by row, so the index is row times width
                            // plus column; with width 5, row 2 and column 3 it is 13.
                            val secondIndex = state.secondRow * key.code + state.firstColumn
                            val current = state.index
                            decoded[current] = table[sameColumnIndex]
                            decoded[current + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // When both characters share a row, each column moves one place left
                            // with wraparound; with width 5, column 0 becomes 4 and column 3
                            // becomes 2. The shifted columns are also written back into state.
                            if (firstRow == secondRow) {
                                val secondColumn = (state.secondColumn + key.code - 1) % key.code
                                state.secondColumn = secondColumn
                                val newFirstColumn = (firstColumn + key.code - 1) % key.code
                                state.firstColumn = newFirstColumn
                                val current = state.index
                                decoded[current] = table[firstRow * key.code + secondColumn]
                                decoded[current + 1] = table[secondRow * key.code + newFirstColumn]
                            } else {
                                // Otherwise each character is read at its own row and column.
                                val secondIndex = secondRow * key.code + state.secondColumn
                                val current = state.index
                                decoded[current] = table[firstRow * key.code + firstColumn]
                                decoded[current + 1] = table[secondIndex]
                            }
                        }
                    }
                    state.index += 2
                }
            }
            // The XOR runs over every position, including the odd trailing one, after the pair
            // step; applying the same XOR twice gives back the input.
            for (index in 0 until length) {
                decoded[index] = (decoded[index].code xor 0x359a).toChar()
            }
            out[0] = String(decoded)
        }

        // Builds a short literal from decodeTable, one byte per character
        private fun decodeLiteral(indexSeed: Int, lengthSeed: Int, valueSeed: Byte, out: Array<Any?>) {
            // The length is always odd: lengthSeed 0 gives 1 byte, lengthSeed 2 gives 5.
            val length = lengthSeed * 2 + 1
            var value = valueSeed * 2 + 98
            // With indexSeed 0, reading begins at table index 4.
            var index = 4 - indexSeed * 2
            val table = decodeTable
            val bytes = ByteArray(length)
            var count = 0
            if (table == null) {
                value = index++ + -value
            }
            // The first byte is the starting value; each later byte is the previous value minus
            // the next table byte, so a start of 10 followed by table bytes 3 and 2 gives 10, 7,
            // 5. With length 1 the loop returns before reading the table at all.
            while (true) {
                bytes[count] = value.toByte()
                if (++count == length) {
                    // ISO_8859_1 maps each byte to exactly one character from 0 to 255, so
                    // negative bytes become characters 128 to 255 rather than decoding errors.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val next = table!![index]
                index++
                value += -next
            }
        }
    }
}
