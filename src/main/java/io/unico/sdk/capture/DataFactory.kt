/*
 * Supplies the requestDragAndDropPermissions value that the capture module registers, built from
 * the getExtraData instance held by ServiceLocator. When that instance is missing,
 * dispatchDisplayHint throws a CaptureException whose message joins the class's simple name with a
 * string built by decryptString. decryptString shifts each character by an offset, maps it through
 * decodeChars, and may then rotate and reverse the result. decodeChars and invokeDecoder find
 * their target methods by reflection through DecoderClassResolver and store them in its shared
 * cache, so each lookup runs once per key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.CaptureException

import java.lang.reflect.Method

/**
 * As a function returning requestDragAndDropPermissions, the object itself is registered with
 * ServiceLocator as that type's factory, and invoke just delegates to dispatchDisplayHint.
 */
internal object DataFactory : () -> requestDragAndDropPermissions {
    /**
     * Passed as the second argument to every reflective character call in decodeChars.
     */
    private var key = -1693364140
    private var encodedBytes: ByteArray? = ByteArray(0)

    /**
     * Builds the text of length characters and writes it into os[0], because the function returns
     * nothing.
     */
    private fun decryptString(offset: Int, s: String?, reverse: Boolean, shift: Int, length: Int, os: Array<Any?>) {
        val cs: CharArray? = s?.toCharArray()
        val feature = RotateDecodeState()
        var cs1 = CharArray(length)
        feature.getDrawableState = 0
        while (feature.getDrawableState < length) {
            cs1[feature.getDrawableState] = (offset + cs!![feature.getDrawableState].code).toChar()
            feature.dispatchDisplayHint = cs[feature.getDrawableState]
            cs1[feature.getDrawableState] = decodeChars(cs1[feature.getDrawableState])
            // The reflective call advances feature.getDrawableState.
            invokeDecoder(feature)
        }
        // Rotates the text left by shift; for example, with length 5 and shift 2, "abcde" becomes
        // "cdeab".
        if (shift > 0) {
            feature.setX = shift
            val cs2 = CharArray(length)
            System.arraycopy(cs1, 0, cs2, 0, length)
            System.arraycopy(cs2, 0, cs1, length - feature.setX, feature.setX)
            System.arraycopy(cs2, feature.setX, cs1, 0, length - feature.setX)
        }
        // This loop also depends on invokeDecoder to move the index forward, as the first loop
        // does.
        if (reverse) {
            val cs2 = CharArray(length)
            feature.getDrawableState = 0
            while (feature.getDrawableState < length) {
                cs2[feature.getDrawableState] = cs1[length - feature.getDrawableState - 1]
                invokeDecoder(feature)
            }
            cs1 = cs2
        }
        os[0] = String(cs1)
    }

    /**
     * On a cache miss, this resolves a class, looks up a static method taking two Objects, and
     * stores it under a fixed key so later calls skip the lookup.
     */
    private fun invokeDecoder(feature: RotateDecodeState) {
        try {
            val cache = DecoderClassResolver.closeOptionsMenu
            var value = cache[2129394492]
            if (value == null) {
                value = (DecoderClassResolver.setX(
                    ExpandableListView.getPackedPositionGroup(0L) + 3225,
                    36 - (ViewConfiguration.getTapTimeout() shr 16),
                    (Color.green(0) + 28787).toChar()
                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                cache[2129394492] = value
            }
            (value as Method).invoke(null, feature, feature)
        } catch (e: Throwable) {
            // Rethrows the underlying exception that the reflective invoke wrapped, or the
            // throwable itself when it has no cause.
            throw e.cause ?: e
        }
    }

    private fun decodeChars(c: Char): Char {
        try {
            val cache = DecoderClassResolver.closeOptionsMenu
            var value = cache[1734737886]
            if (value == null) {
                val length = PointF.length(0.0f, 0.0f)
                val owner = DecoderClassResolver.setX(
                    TextUtils.getOffsetBefore("", 0) + 1359,
                    KeyEvent.keyCodeFromString("") + 51,
                    (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, name)
                // The method name comes from decodeName, and the method takes two int parameters,
                // which receive the character code and key.
                value = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1734737886] = value
            }
            return (value as Method).invoke(null, c.code, key) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }

    /**
     * Writes into os[0] a name of s1*3+1 bytes, where each byte after the first subtracts the next
     * encodedBytes entry. With the arguments (0, 0, 0), the length is 1, so the loop returns
     * before it reads encodedBytes.
     */
    private fun decodeName(s: Short, s1: Short, b: Byte, os: Array<Any?>) {
        var i = 4 - s * 3
        val i1 = s1 * 3 + 1
        val bs = encodedBytes
        var i2 = 122 - b * 4
        val bs1 = ByteArray(i1)
        var i3 = -1
        val i4 = i1 - 1
        if (bs == null) {
            i3 = -1
            i2 = i++ + -i2
        }
        while (true) {
            i3 += 1
            bs1[i3] = i2.toByte()
            if (i3 == i4) {
                // ISO-8859-1 maps each byte to exactly one character, so the name keeps the
                // array's length.
                os[0] = String(bs1, Charsets.ISO_8859_1)
                return
            }
            val b1 = bs!![i]
            i++
            i2 += -b1
        }
    }

    override fun invoke(): requestDragAndDropPermissions = dispatchDisplayHint()

    /**
     * Builds a new wrapper on each call around whatever getExtraData instance is registered at
     * that moment.
     */
    fun dispatchDisplayHint(): requestDragAndDropPermissions {
        val data = ServiceLocator.getOrNull(getExtraData::class)
        if (data != null) {
            return requestDragAndDropPermissions(data as getExtraData)
        }
        val name = getExtraData::class.simpleName
        val os = arrayOfNulls<Any>(1)
        decryptString(
            236 - KeyEvent.normalizeMetaState(0), "",
            true, TextUtils.getOffsetAfter("", 0) + 1, KeyEvent.getModifierMetaStateMask().toByte() + 29, os
        )
        throw CaptureException(name + (os[0] as String).intern())
    }
}
