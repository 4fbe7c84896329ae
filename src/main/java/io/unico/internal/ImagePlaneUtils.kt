/*
 * Checks buffer sizes and directness for four image-buffer operations, then hands the work to
 * NativeLibWrapper: cropped extraction from a plane, copying into a plane, byte-pair writes into a
 * ByteBuffer, and NV12 sampling. When the native call reports success the function returns; on a
 * failed size or directness check, or a native failure, it throws with a message built at runtime.
 * decodeChars and decodeLongs build those messages through methods looked up by reflection and
 * cached in ReflectionCache.methodCache under integer keys, and decodeName supplies some of the
 * method names. Module-level counters are rewritten modulo 128 on each pass, and their parity
 * picks some branches.
 */
package io.unico.internal

import android.graphics.Color
import android.graphics.Rect
import android.media.AudioTrack
import android.media.Image
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.NativeLibWrapper
import java.lang.reflect.Method
import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * Byte table that decodeName subtracts from, entry by entry, to build member names; its size also
 * supplies the base argument for decodeName in decodeLongs.
 */
private val decodeBytes: ByteArray? = byteArrayOf()
private val decodeSeed = 198
/**
 * Two pairs of counters kept modulo 128: decodeFlow* is touched by the private decoders,
 * publicFlow* by the public functions; their parity decides some branches.
 */
private var decodeFlowCounter = 0
private var decodeFlowState = 1
private var publicFlowCounter = 0
private var publicFlowState = 1
/**
 * decodeChars XORs these three constants with the same 64-bit mask, truncating each to a different
 * width before folding it into every decoded character.
 */
private val xorKeyChar = '\u5d72'
private val xorKeyLong = -3247828956063097409L
private val xorKeyInt = 781933938
/**
 * Passed unchanged to the second reflected call in decodeLongs for every position.
 */
private val longDecodeKey = -6662369712900461627L
/**
 * Read by decodeLongs at offset + position, so offset + length must not exceed its size.
 */
private val encodedTable = charArrayOf()

/**
 * Copies the rect region of a direct plane into output, starting at outputOffset with
 * outputPixelStride between written bytes, through native code. The region is sized as its width
 * and height shifted right by subsampleShift. A heap buffer, too small an output or a native
 * failure each end in an exception.
 */
fun extractPlaneCropped(plane: Image.Plane, output: ByteArray, outputOffset: Int, outputPixelStride: Int, subsampleShift: Int, rect: Rect) {
    val flow = publicFlowCounter + 27
    publicFlowState = flow % 128
    // The native call takes the plane's ByteBuffer directly, so a non-direct buffer is refused at
    // the final throw.
    if (plane.buffer.isDirect) {
        // The required size is the index of the last written byte plus one. For example, a 100x80
        // rect with shift 1 and stride 2 at offset 0 needs (50*40-1)*2+1 = 3999 bytes.
        if (output.size >= outputOffset + ((rect.width() shr subsampleShift) * (rect.height() shr subsampleShift) - 1) * outputPixelStride + 1) {
            if (NativeLibWrapper.extractPlaneCropped(plane.buffer, plane.rowStride, plane.pixelStride, rect.left, rect.top, rect.right, rect.bottom, output, outputOffset, outputPixelStride, subsampleShift)) {
                val next = publicFlowState + 11
                publicFlowCounter = next % 128
                // After a native success, the parity of the updated counter decides between
                // returning and throwing NullPointerException.
                if (next % 2 == 0) {
                    return
                }
                throw NullPointerException()
            }
            // The decoder arguments come from platform calls on fixed inputs; decodeChars leaves
            // the message in result[0], and it is interned before being thrown.
            val tableShift = -861321184 + ExpandableListView.getPackedPositionType(0L)
            val uptimeMillis = SystemClock.uptimeMillis()
            val keyMask = (1 - java.lang.Long.signum(uptimeMillis)).toChar()
            val result = arrayOfNulls<Any>(1)
            decodeChars("", tableShift, "", "", keyMask, result)
            throw RuntimeException((result[0] as String).intern())
        }
        // Output-size failure: the message comes from decodeLongs, with key, length and offset
        // derived from platform calls on fixed inputs.
        val complexToFloat = TypedValue.complexToFloat(0)
        val key = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val length = 26 - java.lang.Long.signum(zoomControlsTimeout)
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val offset = if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1
        val result = arrayOfNulls<Any>(1)
        decodeLongs(key, length, offset, result)
        throw IllegalArgumentException((result[0] as String).intern())
    }
    // Non-direct plane buffer: this message is also built by decodeChars.
    val elapsedCpuTime = Process.getElapsedCpuTime()
    val tableShift = 1 - java.lang.Long.signum(elapsedCpuTime)
    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
    val keyMask = (java.lang.Long.signum(packedPositionForChild) + 1).toChar()
    val result = arrayOfNulls<Any>(1)
    decodeChars("", tableShift, "", "", keyMask, result)
    throw IllegalArgumentException((result[0] as String).intern())
}

/**
 * Works in the opposite direction from extractPlaneCropped: it writes width x height samples from
 * a strided byte array into a direct plane buffer using the plane's own row and pixel strides.
 * Source size is checked first, then the buffer's directness, then the native result.
 */
fun copyPlane(source: ByteArray, sourceOffset: Int, sourceRowStride: Int, sourcePixelStride: Int, plane: Image.Plane, width: Int, height: Int) {
    val flow = publicFlowState + 53
    publicFlowCounter = flow % 128
    // Bound is the index of the last sample read plus one. For example, height 4, row stride 10,
    // offset 0, width 3 and pixel stride 2 give 3*10+0+2*2+1 = 35 bytes.
    if (source.size >= (height - 1) * sourceRowStride + sourceOffset + (width - 1) * sourcePixelStride + 1) {
        if (plane.buffer.isDirect) {
            if (NativeLibWrapper.copyPlane(source, sourceOffset, sourceRowStride, sourcePixelStride, plane.buffer, plane.rowStride, plane.pixelStride, width, height)) {
                val next = publicFlowCounter + 65
                publicFlowState = next % 128
                return
            }
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            val tableShift = -861321183 - java.lang.Long.signum(elapsedRealtimeNanos)
            val keyMask = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
            val result = arrayOfNulls<Any>(1)
            decodeChars("", tableShift, "", "", keyMask, result)
            throw RuntimeException((result[0] as String).intern())
        }
        // Non-direct destination buffer: the IllegalArgumentException message comes from
        // decodeChars.
        val tableShift = ViewConfiguration.getKeyRepeatDelay() shr 16
        val keyMask = View.resolveSize(0, 0).toChar()
        val result = arrayOfNulls<Any>(1)
        decodeChars("", tableShift, "", "", keyMask, result)
        throw IllegalArgumentException((result[0] as String).intern())
    }
    // Source too short: the message comes from decodeLongs.
    val minVolume = AudioTrack.getMinVolume()
    val key = ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 44005).toChar()
    val length = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 25
    val offset = 25 - View.MeasureSpec.getSize(0)
    val result = arrayOfNulls<Any>(1)
    decodeLongs(key, length, offset, result)
    throw IllegalArgumentException((result[0] as String).intern())
}

// Decodes an obfuscated string via reflected helper methods and stores it in result[0].
private fun decodeChars(tableText: String?, tableShift: Int, encodedText: String?, keyText: String?, keyMask: Char, result: Array<Any?>) {
    // Key and table arrays are copied before they are changed, so the caller's strings stay
    // untouched while the loop rewrites both arrays.
    val keySource = keyText?.toCharArray()
    val encoded = encodedText?.toCharArray()
    val tableSource: CharArray?
    if (tableText == null) {
        tableSource = null
    } else {
        // When decodeFlowState + 31 is odd, this path throws NullPointerException instead of
        // building the table.
        val flow = decodeFlowState + 31
        decodeFlowCounter = flow % 128
        if (flow % 2 != 0) {
            tableText.toCharArray()
            throw NullPointerException()
        }
        tableSource = tableText.toCharArray()
    }
    // The state object carries position and keyChar between this loop and the reflected methods,
    // which receive it as their argument.
    val state = CharDecodeState()
    val keyChars = CharArray(keySource!!.size)
    val table = CharArray(tableSource!!.size)
    System.arraycopy(keySource, 0, keyChars, 0, keySource.size)
    System.arraycopy(tableSource, 0, table, 0, tableSource.size)
    // Each message varies only the first key char (XORed with keyMask) and table[2] (shifted by
    // tableShift), and these changes happen before any character is produced.
    keyChars[0] = (keyChars[0].code xor keyMask.code).toChar()
    table[2] = (table[2].code + tableShift).toChar()
    val decoded = CharArray(encoded!!.size)
    state.position = 0
    // One iteration per encoded character; position is advanced explicitly at the end of the body.
    while (state.position < decoded.size) {
        val flow = decodeFlowState + 113
        decodeFlowCounter = flow % 128
        val cache = ReflectionCache.methodCache
        val tableIndex: Int
        val keyIndex: Int
        try {
            // Each reflected method is resolved once, then reused from the cache under its integer
            // key on later iterations and later calls.
            var method = cache[1492673220]
            if (method == null) {
                val maxVolume = AudioTrack.getMaxVolume()
                method = (ReflectionCache.resolveClass(33 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                    (ExpandableListView.getPackedPositionType(0L) + 12030).toChar(),
                    34 - View.combineMeasuredStates(0, 0)) as Class<*>).getMethod("", Any::class.java)
                cache[1492673220] = method
            }
            // The table index for this step is computed from the state by the reflected method.
            tableIndex = (method as Method).invoke(null, state) as Int
            var indexMethod = cache[620730065]
            if (indexMethod == null) {
                val classId = 1880 - View.MeasureSpec.getMode(0)
                val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val holder = ReflectionCache.resolveClass(classId,
                    (java.lang.Long.signum(globalActionKeyTimeout) - 1).toChar(),
                    TextUtils.indexOf("", "", 0) + 37) as Class<*>
                val names = arrayOfNulls<Any>(1)
                decodeName(7, 0, 0, names)
                indexMethod = holder.getMethod(names[0] as String, Any::class.java)
                cache[620730065] = indexMethod
            }
            // keyIndex selects the entries in keyChars and table that this step rewrites.
            keyIndex = (indexMethod as Method).invoke(null, state) as Int
        } catch (e: Throwable) {
            // Method.invoke wraps exceptions thrown by the target in InvocationTargetException;
            // rethrowing its cause lets callers see the original exception.
            throw e.cause ?: e
        }
        // Indexing by position % 4 means keyChars must hold at least four entries once the
        // position reaches 3.
        val mixedKey = keyChars[state.position % 4].code * 32718
        val tableChar = table[tableIndex]
        try {
            var method = cache[-1136335441]
            if (method == null) {
                val elapsedRealtime = SystemClock.elapsedRealtime()
                val holder = ReflectionCache.resolveClass(108 - java.lang.Long.signum(elapsedRealtime),
                    View.combineMeasuredStates(0, 0).toChar(), 54 - KeyEvent.normalizeMetaState(0)) as Class<*>
                method = holder.getMethod("", Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[-1136335441] = method
            }
            (method as Method).invoke(null, state, mixedKey, tableChar.code)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The same product is formed for the key char at keyIndex and passed with the table char
        // to the method that returns the replacement table char.
        val mixedKeyAtIndex = keyChars[keyIndex].code * 32718
        val tableCharAgain = table[tableIndex]
        val newTableChar: Char
        try {
            var method = cache[1781493585]
            if (method == null) {
                val holder = ReflectionCache.resolveClass(TextUtils.indexOf("", "", 0, 0) + 338,
                    (KeyEvent.keyCodeFromString("") + 29362).toChar(),
                    KeyEvent.getModifierMetaStateMask().toByte() + 42) as Class<*>
                method = holder.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1781493585] = method
            }
            newTableChar = (method as Method).invoke(null, mixedKeyAtIndex, tableCharAgain.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Writing back into table and keyChars makes each later position depend on every earlier
        // one, so characters must be decoded strictly in order.
        table[keyIndex] = newTableChar
        // keyChar is read from the state after the reflected call on the state, so it reflects
        // whatever that call stored there.
        val keyValue = state.keyChar
        keyChars[keyIndex] = keyValue
        val position = state.position
        // The output char is keyValue XOR the encoded char XOR the three masked constants,
        // truncated to 16 bits.
        decoded[position] = ((keyValue.code xor encoded[position].code).toLong()
            xor (xorKeyLong xor 0xbdddef6c2e9b5d72uL.toLong())
            xor (xorKeyInt.toLong() xor 0xbdddef6c2e9b5d72uL.toLong()).toInt().toLong()
            xor (xorKeyChar.code.toLong() xor 0xbdddef6c2e9b5d72uL.toLong()).toInt().toChar().code.toLong()).toInt().toChar()
        state.position = position + 1
        val flowEnd = decodeFlowState + 45
        decodeFlowCounter = flowEnd % 128
    }
    // If decodeFlowCounter + 79 is even, ArithmeticException is thrown here and result[0] is never
    // set.
    val text = String(decoded)
    val flow = decodeFlowCounter + 79
    decodeFlowState = flow % 128
    if (flow % 2 == 0) {
        throw ArithmeticException("/ by zero")
    }
    result[0] = text
}

// Decodes an obfuscated string from encodedTable via reflected helper methods and stores it in result[0].
private fun decodeLongs(key: Char, length: Int, offset: Int, result: Array<Any?>) {
    // First pass computes one Long per position; second pass narrows them to chars.
    val state = LongDecodeState()
    val values = LongArray(length)
    state.position = 0
    // The body never increments state.position itself, so this loop ends only if the reflected
    // call taking state twice moves it forward.
    while (state.position < length) {
        val position = state.position
        val encoded = encodedTable[offset + position]
        val cache = ReflectionCache.methodCache
        val mixed: Long
        try {
            var method = cache[-591996284]
            if (method == null) {
                val holder = ReflectionCache.resolveClass(2684 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                    (29447 - Color.blue(0)).toChar(), Color.argb(0, 0, 0, 0) + 43) as Class<*>
                // decodeSeed and 0xb gives 2, so start is 0 and decodeName is asked for a
                // single-byte name.
                val base = (decodeSeed and 0xb).toByte()
                val start = (base - 2).toByte()
                val names = arrayOfNulls<Any>(1)
                decodeName(base, start.toShort(), start, names)
                method = holder.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                cache[-591996284] = method
            }
            // Maps the encoded char code to a Long, which is then combined with the position,
            // longDecodeKey and key.
            mixed = (method as Method).invoke(null, encoded.code) as Long
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val index = state.position.toLong()
        val longKey = longDecodeKey
        val decodedValue: Long
        try {
            var method = cache[1636254147]
            if (method == null) {
                val holder = ReflectionCache.resolveClass(1209 - Color.blue(0),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 41) as Class<*>
                val names = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, names)
                val name = names[0] as String
                method = holder.getMethod(name, Long::class.javaPrimitiveType, Long::class.javaPrimitiveType,
                    Long::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1636254147] = method
            }
            decodedValue = (method as Method).invoke(null, mixed, index, longKey, key.code) as Long
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Values are stored by the position read before the state-advancing call, so each slot is
        // written once.
        values[position] = decodedValue
        try {
            var method = cache[-1194205056]
            if (method == null) {
                val holder = ReflectionCache.resolveClass(View.MeasureSpec.getMode(0) + 1087,
                    (18491 - Color.red(0)).toChar(), Process.getGidForName("") + 36) as Class<*>
                // The base and start for this name depend on the size of decodeBytes.
                val base = decodeBytes!!.size.toByte()
                val start = (base - 4).toByte()
                val names = arrayOfNulls<Any>(1)
                decodeName(base, start.toShort(), start, names)
                method = holder.getMethod(names[0] as String, Any::class.java, Any::class.java)
                cache[-1194205056] = method
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val flow = decodeFlowState + 69
        decodeFlowCounter = flow % 128
    }
    val chars = CharArray(length)
    state.position = 0
    // Second pass turns each stored Long into a char; this loop also depends on the reflected call
    // to advance state.position.
    while (true) {
        val position = state.position
        if (position >= length) {
            result[0] = String(chars)
            return
        }
        val flow = decodeFlowState + 85
        decodeFlowCounter = flow % 128
        // On an odd counter the character is still stored and the state advanced, but
        // NullPointerException follows.
        if (flow % 2 != 0) {
            chars[position] = values[position].toInt().toChar()
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[-1194205056]
                if (method == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val holder = ReflectionCache.resolveClass(java.lang.Long.signum(globalActionKeyTimeout) + 1086,
                        (18491 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                        (ViewConfiguration.getScrollBarSize() shr 8) + 35) as Class<*>
                    val base = decodeBytes!!.size.toByte()
                    val start = (base - 4).toByte()
                    val names = arrayOfNulls<Any>(1)
                    decodeName(base, start.toShort(), start, names)
                    method = holder.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    cache[-1194205056] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            throw NullPointerException()
        }
        // toInt().toChar() keeps only the low 16 bits of each decoded Long.
        chars[position] = values[position].toInt().toChar()
        try {
            val cache = ReflectionCache.methodCache
            var method = cache[-1194205056]
            if (method == null) {
                val classId = 1086 - MotionEvent.axisFromString("")
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val holder = ReflectionCache.resolveClass(classId,
                    ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 18491).toChar(),
                    35 - View.combineMeasuredStates(0, 0)) as Class<*>
                val base = decodeBytes!!.size.toByte()
                val start = (base - 4).toByte()
                val names = arrayOfNulls<Any>(1)
                decodeName(base, start.toShort(), start, names)
                method = holder.getMethod(names[0] as String, Any::class.java, Any::class.java)
                cache[-1194205056] = method
            }
            (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
    }
}

// Builds a member name from decodeBytes and stores it in result[0].
private fun decodeName(base: Byte, length: Short, start: Byte, result: Array<Any?>) {
    // The first output byte is base + 102; each later byte is the previous value minus the next
    // decodeBytes entry, taken in ascending order from source.
    var value = base + 102
    // The name has length*4+1 bytes. For example, length 2 gives 9 bytes and reads 8 table
    // entries; length 0 gives one byte and reads none.
    val size = length * 4 + 1
    val bytes = decodeBytes
    // The read position starts at 4 - start*4, so larger start values begin earlier in the table.
    var source = 4 - start * 4
    val out = ByteArray(size)
    val last = size - 1
    var index: Int
    // With a null table, the value is lowered by last and source moves one step before the loop.
    if (bytes == null) {
        value += -last
        index = 0
        source++
    } else {
        index = 0
    }
    while (true) {
        out[index] = value.toByte()
        val next = index + 1
        // The check comes after the store, so the last byte is written before the string is built
        // as ISO-8859-1 text, one char per byte.
        if (index == last) {
            result[0] = String(out, Charsets.ISO_8859_1)
            return
        }
        value += -bytes!![source]
        index = next
        source++
    }
}

/**
 * Native code writes count two-byte pairs from source, starting at offset, into a direct buffer at
 * its current position, then the position moves past them. Source length, directness and capacity
 * are each checked before the call.
 */
fun putPairsSwapped(buffer: ByteBuffer, source: ByteArray, offset: Int, count: Int) {
    val flow = publicFlowState + 29
    publicFlowCounter = flow % 128
    val length = source.size
    val byteCount = count * 2
    // count pairs span count*2 bytes. For example, count 5 at offset 3 needs a source of at least
    // 13 bytes.
    if (length >= offset + byteCount) {
        if (buffer.isDirect) {
            val position = buffer.position()
            val capacity = buffer.capacity()
            val end = byteCount + position
            // The buffer must hold those bytes from its current position; for example, position 8
            // with count 5 needs capacity 18.
            if (capacity >= end) {
                if (NativeLibWrapper.putPairsSwapped(buffer, position, source, offset, count)) {
                    (buffer as Buffer).position(end)
                    val next = publicFlowState + 79
                    publicFlowCounter = next % 128
                    return
                }
                val tableShift = TextUtils.getTrimmedLength("") - 861321184
                val keyMask = View.resolveSizeAndState(0, 0, 0).toChar()
                val result = arrayOfNulls<Any>(1)
                decodeChars("", tableShift, "", "", keyMask, result)
                throw RuntimeException((result[0] as String).intern())
            }
            // Capacity too small: the IllegalArgumentException message comes from decodeChars.
            val tableShift = -1 - MotionEvent.axisFromString("")
            val keyMask = (27925 - (Process.myTid() shr 22)).toChar()
            val result = arrayOfNulls<Any>(1)
            decodeChars("", tableShift, "", "", keyMask, result)
            throw IllegalArgumentException((result[0] as String).intern())
        }
        // Non-direct buffer: the message is also built by decodeChars.
        val tableShift = (Process.getThreadPriority(0) + 20) shr 6
        val keyMask = (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
        val result = arrayOfNulls<Any>(1)
        decodeChars("", tableShift, "", "", keyMask, result)
        throw IllegalArgumentException((result[0] as String).intern())
    }
    // Source too short for offset + count*2: the message comes from decodeLongs.
    val key = (View.resolveSize(0, 0) + 44005).toChar()
    val decodeLength = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 25
    val decodeOffset = 25 - Color.blue(0)
    val result = arrayOfNulls<Any>(1)
    decodeLongs(key, decodeLength, decodeOffset, result)
    throw IllegalArgumentException((result[0] as String).intern())
}

/**
 * Checks NV12 sizes and has native code write into output a frame whose width and height are
 * shifted right by shift. Both arrays are bounds-checked before the call.
 */
fun sampleNV12(source: ByteArray, output: ByteArray, width: Int, height: Int, shift: Int) {
    val flow = publicFlowState + 49
    publicFlowCounter = flow % 128
    // The counter's parity picks the source bound; on the even branch, a full NV12 frame of
    // width*height*3/2 bytes is required, for example 460800 bytes for 640x480.
    val sourceLargeEnough = if (flow % 2 != 0) {
        source.size >= ((width / height) shr 3) + 4
    } else {
        source.size >= width * height * 3 / 2
    }
    if (sourceLargeEnough) {
        // Output must hold the shifted frame in NV12 layout; with shift 1, a 640x480 source needs
        // 320*240*3/2 = 115200 bytes.
        if (output.size >= (width shr shift) * (height shr shift) * 3 / 2) {
            if (NativeLibWrapper.sampleNV12(output, source, width, height, shift)) {
                val next = publicFlowCounter + 31
                publicFlowState = next % 128
                return
            }
            // Native failure: the RuntimeException message comes from decodeChars.
            val tableShift = Process.getGidForName("") - 861321183
            val keyMask = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
            val result = arrayOfNulls<Any>(1)
            decodeChars("", tableShift, "", "", keyMask, result)
            throw RuntimeException((result[0] as String).intern())
        }
        // Output too small: the message comes from decodeLongs.
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val key = (java.lang.Long.signum(globalActionKeyTimeout) - 1).toChar()
        val decodeLength = 25 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val decodeOffset = KeyEvent.getModifierMetaStateMask().toByte() + 1
        val result = arrayOfNulls<Any>(1)
        decodeLongs(key, decodeLength, decodeOffset, result)
        throw IllegalArgumentException((result[0] as String).intern())
    }
    // Source too small: this message also comes from decodeLongs, with its own key and offset.
    val key = (44005 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
    val decodeLength = TextUtils.getCapsMode("", 0, 0) + 25
    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    val decodeOffset = 26 - java.lang.Long.signum(elapsedRealtimeNanos)
    val result = arrayOfNulls<Any>(1)
    decodeLongs(key, decodeLength, decodeOffset, result)
    throw IllegalArgumentException((result[0] as String).intern())
}
