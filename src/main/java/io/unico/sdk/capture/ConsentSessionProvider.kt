/*
 * Builds a CaptureSession from dependencies resolved in DependencyRegistry in a fixed order:
 * SessionCreator, ProviderModel, ConsentManager, ConsentInstance. A missing one ends the lookup
 * there with a CaptureException whose message is the type's qualified name plus a suffix that
 * decryptString decodes. The object's init fills encodedData, keyOffset and keySeed before any
 * decoding. The decoder steps a CipherState through reflected helpers cached by id in
 * ReflectionBridge.methodCache and names them with buildDecodedString.
 */
package io.unico.sdk.capture

import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Reflection

/**
 * Internal factory responsible for assembling a capture session from its
 * four dependencies.
 */
internal object ConsentSessionProvider : Function0<CaptureSession> {
    /**
     * Combined with a fixed constant to form the mask that decryptString xors onto each
     * transformed char.
     */
    private var keySeed = 0L
    private var encodedData: ByteArray? = null
    private var keyOffset = 0
    /**
     * guardIndex and guardCounter are stepped modulo 128 by decryptString; their parity picks its
     * branches.
     */
    private var guardIndex = 0
    private var guardCounter = 1
    /**
     * stateToggle is only read, never assigned after its initial 1, so every parity test based on
     * it comes out the same.
     */
    private var stateIndex = 0
    private var stateToggle = 1

    /**
     * init0 and setY must run first so encodedData and keySeed are set before any decoding; with
     * stateToggle at 1, i is 114, which is even, so the branch is skipped.
     */
    init {
        init0()
        setY()
        // Counter-driven branch; the odd path divides by zero.
        val i = stateToggle + 113
        stateIndex = i % 128
        if (i % 2 != 0) {
            val unused = 54 / 0
        }
    }

    /**
     * Builds a new [CaptureSession] using the dependency implementations
     * registered in [DependencyRegistry].
     *
     * @throws CaptureException if any required dependency is not registered
     */
    fun createSession(): CaptureSession {
        // Each lookup runs only if the previous one succeeded, so the exception names the first
        // missing dependency in this order.
        val creator = DependencyRegistry.resolve(SessionCreator::class) as SessionCreator?
            ?: run {
                val name = SessionCreator::class.qualifiedName
                val suffix = arrayOfNulls<Any>(1)
                // The key passed to decryptString is 31307 adjusted by a platform call; each of
                // the four suffixes is decoded the same way into suffix[0].
                decryptString("", 31307 - (Process.myPid() shr 22), suffix)
                throw CaptureException(name + (suffix[0] as String).intern())
            }
        val providerModel = DependencyRegistry.resolve(ProviderModel::class) as ProviderModel?
            ?: run {
                val name = ProviderModel::class.qualifiedName
                val suffix = arrayOfNulls<Any>(1)
                decryptString("", Drawable.resolveOpacity(0, 0) + 31307, suffix)
                throw CaptureException(name + (suffix[0] as String).intern())
            }
        val consentManager = DependencyRegistry.resolve(ConsentManager::class) as ConsentManager?
            ?: run {
                val name = ConsentManager::class.qualifiedName
                val suffix = arrayOfNulls<Any>(1)
                decryptString("", 31306 - TextUtils.lastIndexOf("", '0', 0), suffix)
                throw CaptureException(name + (suffix[0] as String).intern())
            }

        val consentInstance = DependencyRegistry.resolve(ConsentInstance::class) as ConsentInstance?
            ?: run {
                val name = ConsentInstance::class.qualifiedName
                val suffix = arrayOfNulls<Any>(1)
                decryptString("", 31306 - TextUtils.indexOf("", '0'), suffix)
                throw CaptureException(name + (suffix[0] as String).intern())
            }

        return CaptureSession(
            creator,
            providerModel,
            consentManager,
            consentInstance
        )
    }

    override fun invoke(): CaptureSession {
        // Counter-driven branch; the odd path throws after building a session.
        val i = stateToggle + 83
        stateIndex = i % 128
        if (i % 2 == 0) {
            return createSession()
        }
        createSession()
        throw NullPointerException()
    }

    private fun init0() {
        encodedData = byteArrayOf()
        keyOffset = 123
    }

    /**
     * Builds a method name from [encodedData]: the first character comes from
     * [valueSeed], each further one adds the next key byte.
     */
    private fun buildDecodedString(lengthSeed: Int, valueSeed: Int, offsetSeed: Int): String {
        // lengthSeed 0 gives a one-byte name from valueSeed alone; lengthSeed 1 gives 4 bytes,
        // with key bytes read from 2 × offsetSeed + 4 on.
        val totalLen = (lengthSeed * 3) + 1
        var offset = (offsetSeed * 2) + 4
        var value = valueSeed + 103
        val bytes = ByteArray(totalLen)
        val key = encodedData
        var writeIndex = 0
        if (key == null) {
            value = totalLen + offset
            offset += 1
        }
        do {
            bytes[writeIndex++] = value.toByte()
            if (writeIndex == totalLen) {
                // Each byte becomes one character with a zero high byte.
                return String(CharArray(totalLen) { (bytes[it].toInt() and 0xff).toChar() })
            }
            value += key!![offset++].toInt()
        } while (true)
    }

    private fun setY() {
        keySeed = 9221523693136132137L
    }

    /**
     * Decodes [input] into `output[0]`; every character is passed through
     * reflectively loaded transforms keyed by [offset] and [keySeed].
     */
    private fun decryptString(input: String, offset: Int, output: Array<Any?>) {
        // On the first call guardIndex is 0, so i is 81, which is odd, and the guard is skipped;
        // guardCounter becomes 81.
        val i = guardIndex + 81
        guardCounter = i % 128
        if (i % 2 == 0) {
            val unused = 97 / 0
        }
        val chars = input.toCharArray()
        val state = CipherState()
        state.key = offset
        val length = chars.size
        val encrypted = LongArray(length)
        state.index = 0
        try {
            // The loop ends only when the reflected advance call, given the state as both
            // arguments, moves state.index; nothing else here changes it.
            while (state.index < chars.size) {
                val index = state.index
                // The transform is loaded once under id 1773614294, named by buildDecodedString(0,
                // 1, 0), and takes the char code plus the state twice.
                val transform = ReflectionBridge.methodCache.getOrPut(1773614294) {
                    val clazz = ReflectionBridge.loadClass(
                        (ViewConfiguration.getEdgeSlop() shr 16) + 1151,
                        ExpandableListView.getPackedPositionGroup(0L) + 62,
                        ((ViewConfiguration.getScrollBarSize() shr 8) + 15669).toChar()
                    ) as Class<*>
                    clazz.getMethod(
                        buildDecodedString(0, 1, 0),
                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                    )
                } as Method
                val result = transform.invoke(null, chars[index].code, state, state) as Long
                // Each transformed long is unmasked with keySeed xor a fixed constant; the second
                // pass keeps its low 16 bits as the char.
                val mask = keySeed xor -0x0de233876b0392e9L
                encrypted[index] = result xor mask
                val advance = ReflectionBridge.methodCache.getOrPut(1323580577) {
                    val clazz = ReflectionBridge.loadClass(
                        2589 - TextUtils.indexOf("", "", 0),
                        SystemClock.elapsedRealtime().compareTo(0L) + 27,
                        (-1 - MotionEvent.axisFromString("")).toChar()
                    ) as Class<*>
                    clazz.getMethod(buildDecodedString(0, 0, 0), Any::class.java, Any::class.java)
                } as Method
                advance.invoke(null, state, state)
            }
            val resultChars = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val index = state.index
                // After the first call's header, guardCounter 81 gives i1 = 124, which is even, so
                // the regular advance runs and guardIndex becomes 124.
                val i1 = guardCounter + 43
                guardIndex = i1 % 128
                resultChars[index] = encrypted[index].toInt().toChar()
                if (i1 % 2 != 0) {
                    val advance = ReflectionBridge.methodCache.getOrPut(1323580577) {
                        val clazz = ReflectionBridge.loadClass(
                            ExpandableListView.getPackedPositionForGroup(0).compareTo(0L) + 2589,
                            28 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                        ) as Class<*>
                        clazz.getMethod(buildDecodedString(0, 0, 0), Any::class.java, Any::class.java)
                    } as Method
                    advance.invoke(null, state, state)
                    throw NullPointerException()
                }
                val advance = ReflectionBridge.methodCache.getOrPut(1323580577) {
                    val clazz = ReflectionBridge.loadClass(
                        2588 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                        TextUtils.lastIndexOf("", '0') + 29,
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                    ) as Class<*>
                    clazz.getMethod(buildDecodedString(0, 0, 0), Any::class.java, Any::class.java)
                } as Method
                advance.invoke(null, state, state)
            }
            output[0] = String(resultChars)
        } catch (e: Throwable) {
            // Rethrowing the cause passes on the helper's own exception instead of reflection's
            // wrapper.
            throw e.cause ?: e
        }
    }
}
