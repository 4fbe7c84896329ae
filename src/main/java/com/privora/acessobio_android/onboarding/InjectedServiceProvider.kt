/*
 * Returns the InjectedService registered in DependencyContainer when called as a zero-argument
 * lambda. If none is registered, it throws a CaptureException naming the service type, followed by
 * a message produced by decryptString. decryptString walks the data one character at a time,
 * asking reflectively found methods for two table indexes and for the mixing steps, then XORs each
 * state character with the data and three derived keys. Method names come from decodeBytes over
 * keyBytes, and each resolved method is kept in ClassResolver.methodCache. Kotlin runs init on
 * first access, which fills the key fields and the parity counters that invoke, createAdapter and
 * decryptString update.
 */
package com.privora.acessobio_android.onboarding

import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.CaptureException

import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ClassResolver
import io.unico.sdk.capture.DependencyContainer
import io.unico.sdk.capture.Injectable
import io.unico.sdk.capture.InjectedService

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

internal object InjectedServiceProvider : Lambda<Injectable>(0), Function0<Injectable> {

    /**
     * keyBytes is the source decodeBytes reads, and its size sets the length of one method name.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset: Int = 0
    /**
     * drawableKey, charKey and longKey only feed the final XOR in decryptString, each first XORed
     * with the same constant.
     */
    private var drawableKey: Int = 0
    private var charKey: Char = '\u0000'
    private var longKey: Long = 0L

    // These counters only steer opaque branches.
    private var counterA: Int = 0
    private var counterB: Int = 1

    /**
     * dispatchHintIndex and selfieIndex are parity counters as well; every update keeps
     * dispatchHintIndex even, and that parity decides the branch createAdapter takes.
     */
    private var dispatchHintIndex: Int = 0
    private var selfieIndex: Int = 1

    /**
     * Starting from selfieIndex 1, step is 30, so dispatchHintIndex starts even at 30.
     */
    init {
        initKeys()
        setKeys()
        val step = selfieIndex + 29
        dispatchHintIndex = step % 128
        val parity = step % 2
    }

    private fun setKeys() {
        charKey = '\u937c';
        drawableKey = 517062532;
        longKey = -6617607543834165372L;
    }

    private fun rethrow(thrown: Throwable): Nothing {
        throw thrown
    }

    // Deciphers dataText into out[0]; the mixing steps are resolved reflectively.
    private fun decryptString(seedText: String?, dataText: String?, tableText: String?, tableShift: Int, seedMask: Char, out: Array<Any?>) {
        // Any failure, including a NullPointerException from a null input, is rethrown unchanged
        // through rethrow.
        try {
            val table = tableText?.toCharArray()
            val data: CharArray?
            if (dataText != null) {
                // On the first call counterA is 0, so step is 69, which is odd; the data is taken
                // by the else branch, and counterB becomes 69.
                val step = counterA + 69
                counterB = step % 128
                if (step % 2 == 0) {
                    data = dataText.toCharArray()
                    val trap = 52 / 0
                } else {
                    data = dataText.toCharArray()
                }
            } else {
                data = null
            }
            val seed: CharArray?
            if (seedText != null) {
                // With counterB at 69, step is 114, which is even, so the seed is read normally
                // and counterA becomes 114; the loop below keeps counterA even.
                val step = counterB + 45
                counterA = step % 128
                if (step % 2 != 0) {
                    seedText.toCharArray()
                    throw NullPointerException()
                }
                seed = seedText.toCharArray()
            } else {
                seed = null
            }
            val state = CipherState()
            // seed, table and data must not be null. seed needs at least one character and table
            // at least three, since seedCopy[0] and tableCopy[2] are changed next.
            val seedLength = seed!!.size
            val seedCopy = CharArray(seedLength)
            val tableLength = table!!.size
            val tableCopy = CharArray(tableLength)
            System.arraycopy(seed, 0, seedCopy, 0, seedLength)
            System.arraycopy(table, 0, tableCopy, 0, tableLength)
            // Only the first seed character is masked and only the third table character is
            // shifted; for example, tableShift 5 turns an 'a' at index 2 into 'f'.
            seedCopy[0] = (seedCopy[0].code xor seedMask.code).toChar()
            tableCopy[2] = (tableCopy[2].code + tableShift.toChar().code).toChar()
            val dataLength = data!!.size
            val result = CharArray(dataLength)
            state.index = 0
            try {
                while (state.index < dataLength) {
                    // Each of the four methods is resolved on first need, from a ClassResolver
                    // class and a name from decodeBytes. It is then cached under its own key, so
                    // later characters reuse it.
                    val methodCache = ClassResolver.methodCache

                    var indexMethod = methodCache.get(1265898568)
                    if (indexMethod == null) {
                        val resolved = ClassResolver.resolve(2837 - ExpandableListView.getPackedPositionChild(0L),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 28,
                            (12529 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()) as Class<*>
                        val nameLength: Byte = 3
                        val nameOffset = (nameLength - 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameLength.toShort(), nameOffset.toInt(), nameOffset.toInt(), name)
                        indexMethod = resolved.getMethod(name[0] as String, Any::class.java)
                        methodCache.put(1265898568, indexMethod)
                    }
                    // Two reflective calls read the state: one returns the index read from
                    // tableCopy, the other the index at which seedCopy and tableCopy are written.
                    val tableIndex = (indexMethod as Method).invoke(null, state) as Int

                    var pairIndexMethod = methodCache.get(744575383)
                    if (pairIndexMethod == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val classId = 2749 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
                        val classSize = 27 - android.os.Process.getGidForName("")
                        val minVolume = AudioTrack.getMinVolume()
                        val resolved = ClassResolver.resolve(classId, classSize,
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()) as Class<*>
                        val nameLength: Byte = 2
                        val nameOffset = (nameLength - 2).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameLength.toShort(), nameOffset.toInt(), nameOffset.toInt(), name)
                        pairIndexMethod = resolved.getMethod(name[0] as String, Any::class.java)
                        methodCache.put(744575383, pairIndexMethod)
                    }
                    val pairIndex = (pairIndexMethod as Method).invoke(null, state) as Int

                    // The seed is cycled by index % 4, so data of four or more characters needs a
                    // seed of at least four; for example, index 6 reads seedCopy[2]. Each seed
                    // character is multiplied by 32718 as an Int.
                    val firstValue = seedCopy[state.index % 4].code * 32718
                    val firstChar = tableCopy[tableIndex]
                    val updateArgs = arrayOfNulls<Any>(3)
                    updateArgs[2] = firstChar.code
                    updateArgs[1] = firstValue
                    updateArgs[0] = state
                    var updateMethod = methodCache.get(199378119)
                    if (updateMethod == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val minVolume = AudioTrack.getMinVolume()
                        val resolved = ClassResolver.resolve(479
                                - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 53,
                            (23105 - (android.os.Process.myPid() shr 22)).toChar()) as Class<*>
                        val nameLength: Byte = 0
                        val nameOffset = nameLength
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameLength.toShort(), nameOffset.toInt(), nameOffset.toInt(), name)
                        val methodName = name[0] as String
                        val parameterTypes = arrayOfNulls<Class<*>>(3)
                        parameterTypes[0] = Any::class.java
                        parameterTypes[1] = Int::class.javaPrimitiveType
                        parameterTypes[2] = parameterTypes[1]
                        updateMethod = resolved.getMethod(methodName, *parameterTypes)
                        methodCache.put(199378119, updateMethod)
                    }
                    (updateMethod as Method).invoke(null, *updateArgs)

                    // After the update call has worked on state, the second mix takes
                    // seedCopy[pairIndex] times 32718 and the same tableCopy[tableIndex]
                    // character, and the method must return a Char.
                    val secondValue = seedCopy[pairIndex].code * 32718
                    val secondChar = tableCopy[tableIndex]
                    val combineArgs = arrayOfNulls<Any>(2)
                    combineArgs[1] = secondChar.code
                    combineArgs[0] = secondValue
                    var combineMethod = methodCache.get(-2076049582)
                    if (combineMethod == null) {
                        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val childPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val resolved = ClassResolver.resolve(1925
                                - (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1),
                            (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 41,
                            (22067
                                - (if (childPosition < 0L) -1 else if (childPosition == 0L) 0 else 1)).toChar()) as Class<*>
                        val nameLength = keyBytes!!.size.toByte()
                        val nameOffset = (nameLength - 4).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(nameLength.toShort(), nameOffset.toInt(), nameOffset.toInt(), name)
                        val methodName = name[0] as String
                        val parameterTypes = arrayOfNulls<Class<*>>(2)
                        parameterTypes[0] = Int::class.javaPrimitiveType
                        parameterTypes[1] = parameterTypes[0]
                        combineMethod = resolved.getMethod(methodName, *parameterTypes)
                        methodCache.put(-2076049582, combineMethod)
                    }
                    val combined = (combineMethod as Method).invoke(null, *combineArgs) as Char

                    // Both arrays are written at pairIndex, so later characters see the combined
                    // value and the current state character there.
                    tableCopy[pairIndex] = combined
                    val stateChar = state.current
                    seedCopy[pairIndex] = stateChar
                    val position = state.index
                    // The output character is state.current XOR the data character XOR three key
                    // values, each made from longKey, drawableKey or charKey XORed with the same
                    // constant. drawableKey's value is cut to Int and charKey's to Char before
                    // joining, and the whole result is cut to Char.
                    result[position] = ((stateChar.code xor data[position].code).toLong()
                            xor (longKey xor -0x5BD676FFE12E407CL)
                            xor (drawableKey.toLong() xor -0x5BD676FFE12E407CL).toInt().toLong()
                            xor (charKey.code.toLong() xor -0x5BD676FFE12E407CL).toInt().toChar().code.toLong()).toInt().toChar()
                    state.index = position + 1
                    val step = counterB + 41
                    counterA = step % 128
                    val parity = step % 2
                }
            } catch (e: Throwable) {
                // Method.invoke wraps exceptions in InvocationTargetException, so its cause is
                // thrown to surface the method's own exception.
                val cause = e.cause
                if (cause != null) {
                    throw cause
                }
                throw e
            }
            out[0] = String(result)
        } catch (undeclared: Throwable) {
            rethrow(undeclared)
        }
   }

    /**
     * When the service is registered, dispatchHintIndex is even, so step is odd and the service is
     * returned. For example, from the starting value 30, step is 135, selfieIndex becomes 7 and
     * dispatchHintIndex becomes 106, which is still even. Every update keeps it even, so this path
     * is taken on each call.
     */
    fun createAdapter(): Injectable {
        val container = DependencyContainer
        val item = container.getOrNull(InjectedService::class);

        if (item != null) {
            val step = dispatchHintIndex + 105
            var stepMod = step % 128
            selfieIndex = stepMod
            if ((step % 2) != 0) {
                val answer1: InjectedService = item as InjectedService;
                stepMod += 99
                dispatchHintIndex = stepMod % 128
                if ((stepMod % 2) != 0) {
                    val trap = 28 / 0
                }
                return answer1;
            }
            throw NullPointerException()
        }
        // The message is the service's qualified name followed by the deciphered text, interned.
        val key = InjectedService::class.qualifiedName;
        val shift = ViewConfiguration.getKeyRepeatTimeout() shr 16
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val mask = ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 9737).toChar()
        val decoded = arrayOfNulls<Any>(1)
        decryptString("","","\u0000\u0000\u0000\u0000", shift, mask,
            decoded);
        val actualKey = key + (decoded[0] as String).intern();
        throw CaptureException(actualKey)
    }

    override fun invoke(): Injectable {
        // invoke only moves selfieIndex and, after the call, dispatchHintIndex. For example, with
        // dispatchHintIndex 30, selfieIndex becomes 71, then createAdapter sets it to 7, and
        // dispatchHintIndex ends at 80.
        val before = dispatchHintIndex + 41
        selfieIndex = before % 128
        val beforeParity = before % 2
        val result: Injectable = createAdapter()
        val after = selfieIndex + 73
        dispatchHintIndex = after % 128
        val afterParity = after % 2
        return result
    }

    private fun decodeBytes(
        base: Short,
        lengthIndex: Int,
        offsetIndex: Int,
        out: Array<Any?>
    ) {
        // Builds lengthIndex * 4 + 1 bytes. The first is base + 117, and each next byte subtracts
        // the following source byte, reading from offsetIndex * 3 + 4. For example, lengthIndex 1
        // and offsetIndex 2 give five bytes, subtracting source[10] through source[13] in turn.
        var value = base + 117
        val length = lengthIndex * 4 + 1
        var position = offsetIndex * 3 + 4
        val source = keyBytes
        val bytes = ByteArray(length)
        val last = length - 1
        var written = 0
        // With no source, the first value becomes position minus that value and reading starts one
        // byte later; source!! then throws NullPointerException for any name longer than one byte.
        if (source == null) {
            value = -value + position++
        }
        while (true) {
            bytes[written] = value.toByte()
            val next = written + 1
            if (written == last) {
                // A high byte of 0 maps every byte to the char of the same value.
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            val delta = source!![position]
            position++
            value = -delta + value
            written = next
        }
    }

    /**
     * Fills the source for decodeBytes; init calls this before setKeys.
     */
    private fun initKeys() {
        keyBytes = byteArrayOf()
        keyOffset = 133
    }

}
