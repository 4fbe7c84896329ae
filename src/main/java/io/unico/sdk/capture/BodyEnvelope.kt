/*
 * Wraps a ResponseBody in a data class that Gson reads and writes under the JSON key "body".
 * toString builds a text prefix with the companion's decryptString, then appends the body.
 * decryptString gets its helper methods by reflection on first use and stores them in
 * ReflectionCache under fixed integer keys, so later calls skip the lookup. For each character it
 * offsets the code, maps it through one helper and moves the shared ShiftCipherState on through
 * another, then optionally rotates and reverses the result. The companion init sets keyBytes and
 * seed before any decoding runs.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import com.google.gson.annotations.SerializedName

data class BodyEnvelope(
    @field:SerializedName("body") val body: ResponseBody
) {

    override fun toString(): String {
        // The arguments come from framework calls. For example, a jump-tap timeout below 65536
        // shifts right by 16 to 0, which gives offset 175.
        val offset = 175 - (ViewConfiguration.getJumpTapTimeout() shr 16)
        val shift = 14 - ImageFormat.getBitsPerPixel(0)
        val complexToFloat = TypedValue.complexToFloat(0)
        // Maps the sign of the float to 1, 0 or -1 before adding 23. complexToFloat(0) has a zero
        // mantissa, so it yields 0.0f and count becomes 23.
        val count = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 23
        val result = arrayOfNulls<Any>(1)
        decryptString(offset, "", false, shift, count, result)
        // decryptString returns its text only through result[0], which is why a one-slot array is
        // passed and then cast here.
        return (result[0] as String).intern() + body + ""
    }

    companion object {
        private var keyBytes: ByteArray? = null
        private var seed = 0

        init {
            initKeys()
        }

        private val keyInt = -1693364082

        private fun initKeys() {
            keyBytes = ByteArray(0)
            seed = 239
        }

        // Decodes an obfuscated string: offsets each char, maps it through a reflective helper, then rotates and optionally reverses.
        private fun decryptString(`length`: Int, toBeDecrypted: String, shouldReverse: Boolean, shiftAmount: Int, reversedLength: Int, `result`: Array<Any?>) {
            val toBeDecryptedArray = toBeDecrypted.toCharArray()
            val state = ShiftCipherState()
            // The output is sized by reversedLength, not by the input's length, so the input must
            // have at least that many characters.
            var decryptedArray = CharArray(reversedLength)
            state.index = 0

            // This loop never increments state.index itself. It ends only if the helper invoked
            // below with (state, state) changes the index.
            while (state.index < reversedLength) {
                val index = state.index
                val current = toBeDecryptedArray[index]
                state.current = current
                // Adds the offset to the character code. For example, an offset of 175 and 'A'
                // (65) give code 240.
                val shifted = (`length` + current.code).toChar()
                decryptedArray[index] = shifted

                val replaced = try {
                    // Looks up the cached Method first. On a miss it loads the class, builds the
                    // method name with decodeBytes, resolves the method and stores it, so
                    // reflection runs once per key.
                    var method = ReflectionCache.methods[1734737886]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getTouchSlop() shr 8) + 1359,
                            ExpandableListView.getPackedPositionChild(0L) + 52,
                            (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, -1, name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[1734737886] = method
                    }
                    (method as Method).invoke(null, shifted.code, keyInt) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause surfaces the helper's own exception, and the same catch
                    // also covers class-loading failures.
                    throw e.cause ?: e
                }
                // The helper's result replaces the shifted character written just above.
                decryptedArray[index] = replaced

                try {
                    var method = ReflectionCache.methods[2129394492]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            (Process.myTid() shr 22) + 3225,
                            TextUtils.indexOf("", "", 0) + 36,
                            (TextUtils.getOffsetAfter("", 0) + 28787).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[2129394492] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Rotates left by shiftAmount through a temporary copy. With length 5 and shift 2,
            // "abcde" has its first two characters moved to the tail, then the rest moved to the
            // front, giving "cdeab".
            if (shiftAmount > 0) {
                state.shift = shiftAmount
                val temp = CharArray(reversedLength)
                java.lang.System.arraycopy(decryptedArray, 0, temp, 0, reversedLength)
                java.lang.System.arraycopy(temp, 0, decryptedArray, reversedLength - state.shift, state.shift)
                java.lang.System.arraycopy(temp, state.shift, decryptedArray, 0, reversedLength - state.shift)
            }

            // Reverses into a new array. As in the first loop, state.index only advances through
            // the reflective helper call.
            if (shouldReverse) {
                val tmp = CharArray(reversedLength)
                state.index = 0

                while (state.index < reversedLength) {
                    val index = state.index
                    tmp[index] = decryptedArray[reversedLength - index - 1]

                    try {
                        var method = ReflectionCache.methods[2129394492]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                View.MeasureSpec.getMode(0) + 3225,
                                (ViewConfiguration.getScrollBarSize() shr 8) + 36,
                                (TextUtils.indexOf("", '0', 0, 0) + 28788).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methods[2129394492] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                decryptedArray = tmp
            }

            result[0] = String(decryptedArray)
        }

        // Builds a method name from the key bytes.
        private fun decodeBytes(i: Int, length: Int, `array`: Int, x: Array<Any?>) {
            // A name has i*4+1 bytes. The first byte is 122 minus three times length. When i is 0,
            // as in toString's call, exactly one byte is written and keyBytes is never read.
            var position = `array` + 4
            var temp = 122 - length * 3
            val simpleByteArray = keyBytes
            val size = i * 4 + 1
            val finalByte = ByteArray(size)
            var index = -1
            val last = size - 1

            if (simpleByteArray == null) {
                // If keyBytes has not been set, the first byte is mirrored against the last index
                // instead.
                temp = last + -temp
            }

            while (true) {
                index++
                finalByte[index] = temp.toByte()
                if (index == last) {
                    // The two-argument String constructor takes each byte as the low half of a
                    // char, with a zero high byte.
                    x[0] = java.lang.String(finalByte, 0).toString()
                    return
                }
                position++
                temp += -simpleByteArray!![position]
            }
        }
    }
}
