/*
 * Supplies a CaptureFacade on demand: each invoke resolves a CaptureEngine from Injector and wraps
 * it with a new CaptureCallbacks. When no engine is bound, it throws CaptureException instead. The
 * message is the engine type's simple name followed by text that decode rebuilds from keyChars and
 * key. decode calls three helper methods found by reflection through MethodCache and keeps them in
 * MethodCache.cache under fixed integer keys, so later passes reuse them. methodName builds the
 * names used for those lookups from nameBytes. The state counters change on every call but never
 * affect what invoke returns.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration

import io.unico.sdk.capture.CaptureException

import io.unico.sdk.capture.CaptureCallbacks
import io.unico.sdk.capture.CaptureEngine
import io.unico.sdk.capture.CaptureFacade
import io.unico.sdk.capture.IndexCounter
import io.unico.sdk.capture.Injector
import io.unico.sdk.capture.MethodCache

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0

internal object CaptureFacadeProvider : Function0<CaptureFacade> {
    /**
     * Source bytes that methodName adds one by one, from a start position, to build helper method
     * names.
     */
    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    /**
     * Passed unchanged to the second helper for every character that decode rebuilds, while
     * keyChars supplies the encoded input read from an offset.
     */
    private var key = 0L
    private var keyChars: CharArray = charArrayOf()
    /**
     * Paired counters advanced by fixed steps modulo 128, so each stays within 0..127; they only
     * feed each other and decide no result.
     */
    private var decodeState = 0
    private var decodeMirror = 0
    private var invokeState = 0
    private var invokeMirror = 0

    /**
     * initNameBytes runs first so that nameBytes is set before methodName reads it; after initKey,
     * invokeState becomes (1 + 115) % 128 = 116.
     */
    init {
        initNameBytes()
        decodeState = 0
        decodeMirror = 1
        invokeState = 0
        invokeMirror = 1
        initKey()
        val step = invokeMirror + 115
        invokeState = step % 128
    }

    private fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameSeed = 185
    }

    private fun initKey() {
        keyChars = charArrayOf()
        key = -7593797981813876389L
    }

    override fun invoke(): CaptureFacade {
        // Starting from invokeState 116 after init, the first call sets invokeMirror to 239 % 128
        // = 111, then invokeState to 140 % 128 = 12.
        val entry = invokeState + 123
        invokeMirror = entry % 128
        val facade = createFacade()
        val exit = invokeMirror + 29
        invokeState = exit % 128
        return facade
    }

    private fun createFacade(): CaptureFacade {
        // Only a null result here leads to the exception path below; otherwise the resolved engine
        // is cast and wrapped.
        val engine = Injector.resolve(CaptureEngine::class)
        if (engine != null) {
            return CaptureFacade(engine as CaptureEngine, CaptureCallbacks())
        }
        // The three decode arguments combine the constants here with platform readings, each
        // reduced by a shift or a sign test.
        val typeName = CaptureEngine::class.simpleName
        val seed = ((ViewConfiguration.getTapTimeout() shr 16) + 60312).toChar()
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val length = 29 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
        val minVolume = AudioTrack.getMinVolume()
        val offset = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 86
        // intern returns the pooled instance of the decoded text before it is appended to the type
        // name.
        val message = typeName + decode(seed, length, offset).intern()
        throw CaptureException(message)
    }

    // Rethrows the cause of a failed reflective call in place of its wrapper.
    private inline fun <T> unwrapped(block: () -> T): T {
        try {
            return block()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    // Rebuilds an encoded string from the key table through helper methods loaded by reflection.
    private fun decode(seed: Char, length: Int, offset: Int): String {
        // counter is the loop index shared with the third helper, which receives it twice; nothing
        // else in the loop changes counter.index, so each pass advances only through that call.
        val counter = IndexCounter()
        val values = LongArray(length)
        counter.index = 0
        val entry = decodeState + 79
        decodeMirror = entry % 128
        while (counter.index < length) {
            val position = counter.index
            // Encoded characters are read from keyChars starting at offset, so offset + length
            // must stay within the table.
            val encoded = keyChars[offset + position]
            val mixed = unwrapped {
                // Each helper is looked up only when its key is missing, then stored, so later
                // characters and later decode calls read it from the cache.
                var method = MethodCache.cache[-227177655]
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val helper = MethodCache.loadClass(
                        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 943,
                        59 - (ViewConfiguration.getEdgeSlop() shr 16),
                        (View.resolveSizeAndState(0, 0, 0) + 48347).toChar()
                    ) as Class<*>
                    method = helper.getMethod(
                        methodName(0, 0, nameBytes!!.size.toByte()),
                        Int::class.javaPrimitiveType
                    )
                    MethodCache.cache.put(-227177655, method)
                }
                (method as Method).invoke(null, encoded.code) as Long
            }
            // The position is widened to Long to match the second helper's (long, long, long, int)
            // signature.
            val index = counter.index.toLong()
            val value = unwrapped {
                var method = MethodCache.cache[1361024280]
                if (method == null) {
                    val complexToFloat = TypedValue.complexToFloat(0)
                    val helper = MethodCache.loadClass(
                        3128 - Drawable.resolveOpacity(0, 0),
                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 28,
                        View.MeasureSpec.getSize(0).toChar()
                    ) as Class<*>
                    method = helper.getMethod(
                        methodName(0, 0, 0),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    MethodCache.cache.put(1361024280, method)
                }
                (method as Method).invoke(null, mixed, index, key, seed.code) as Long
            }
            // Results stay as Long until every position is computed; the second loop narrows them
            // to characters.
            values[position] = value
            unwrapped {
                // This uses the same cache key as the lookup in the second loop, so whichever runs
                // first fills the entry for both.
                var method = MethodCache.cache[1381282073]
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val helper = MethodCache.loadClass(
                        2536 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                        (Process.myTid() shr 22) + 27,
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                    ) as Class<*>
                    method = helper.getMethod(methodName(0, 0, 3), Any::class.java, Any::class.java)
                    MethodCache.cache.put(1381282073, method)
                }
                (method as Method).invoke(null, counter, counter)
            }
            val step = decodeState + 95
            decodeMirror = step % 128
        }
        val chars = CharArray(length)
        // counter is reset so that the same helper steps it through the positions a second time.
        counter.index = 0
        val next = decodeMirror + 109
        decodeState = next % 128
        while (counter.index < length) {
            val position = counter.index
            // toInt().toChar() keeps only the low 16 bits of each computed value.
            chars[position] = values[position].toInt().toChar()
            unwrapped {
                var method = MethodCache.cache[1381282073]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val helper = MethodCache.loadClass(
                        2535 - Drawable.resolveOpacity(0, 0),
                        26 - TextUtils.lastIndexOf("", '0'),
                        (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                    ) as Class<*>
                    method = helper.getMethod(methodName(0, 0, 3), Any::class.java, Any::class.java)
                    MethodCache.cache.put(1381282073, method)
                }
                (method as Method).invoke(null, counter, counter)
            }
        }
        return String(chars)
    }

    // Builds the name of a helper method from the name byte table.
    private fun methodName(count: Int, start: Byte, seed: Byte): String {
        // The name has count * 4 + 1 bytes: the first is seed + 97, and each later byte is the
        // previous one plus the next source byte, read from 4 - start * 4. Every call here passes
        // count 0, so the loop returns right after writing that first byte.
        val source = nameBytes
        val length = count * 4 + 1
        var value = seed + 97
        var position = 4 - start * 4
        val result = ByteArray(length)
        var index = -1
        val last = length - 1
        // With no source table, the first byte is raised by position and reading would begin one
        // byte later.
        if (source == null) {
            var next = position
            next++
            index = -1
            value = position + value
            position = next
        }
        while (true) {
            index++
            result[index] = value.toByte()
            if (index == last) {
                // ISO_8859_1 maps each byte to the char of the same unsigned value, so bytes
                // become name characters one to one.
                return String(result, Charsets.ISO_8859_1)
            }
            val step = source!![position]
            position++
            value = step + value
        }
    }
}
