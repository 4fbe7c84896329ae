/*
 * Resolves the challenge service from the service locator, and implements the function type so it
 * can serve as a lazy initializer. When no service is registered, it throws a CaptureException
 * whose message is the service's qualified name followed by text produced by decode. decode maps a
 * character table, transforms the key and walks its input from the last element to the first. Each
 * reflective helper it uses is looked up by numeric id in a shared cache, and is loaded and cached
 * on first use. decodeName builds the names of those helpers from nameBytes.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object ServiceLookup : () -> ChallengeContract.Service {
    /**
     * Supplies the step values that decodeName subtracts after the first byte.
     */
    private var nameBytes: ByteArray?
    private var nameSeed: Int
    /**
     * These two flags choose decode's input branch. Bytes are checked first, so with both set the
     * character input is never read.
     */
    private var useCharInput: Boolean
    private var useByteInput: Boolean
    /**
     * The lookup table for decoded characters. decode maps a copy of it through a helper and
     * leaves this field unchanged.
     */
    private var alphabet: CharArray?
    private var key: Int

    init {
        nameBytes = byteArrayOf()
        nameSeed = 151
        useCharInput = true
        useByteInput = true
        alphabet = charArrayOf()
        key = 1717532175
    }

    // Decodes an obfuscated string into out[0]; the table, the key and each step go through cached reflective methods.
    private fun decode(
        encodedInts: IntArray?,
        encodedChars: String?,
        offset: Int,
        encodedBytes: String?,
        out: Array<Any?>
    ) {
        val bytes = encodedBytes?.toByteArray(Charsets.ISO_8859_1)
        val chars = encodedChars?.toCharArray()
        // Holds the index and length shared with the step helper, which receives this cursor and
        // moves the loop forward.
        val cursor = DecodeCursor()
        var table = alphabet
        if (table != null) {
            val length = table.size
            val mapped = CharArray(length)
            for (index in 0 until length) {
                val mappedChar = try {
                    // The numeric id keys the shared method cache, so the class load and name
                    // building run only when the id is missing.
                    var method = ReflectionCache.methods[-813560874]
                    if (method == null) {
                        val classIndex = TextUtils.getCapsMode("", 0, 0) + 2233
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass(
                            classIndex,
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 27,
                            (Process.myPid() shr 22).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // Passing second = 0 gives decodeName a start value of 114.
                        decodeName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(-813560874, method)
                    }
                    (method as Method).invoke(null, table[index].code) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflective wrapper so callers see the helper's own exception,
                    // and rethrows the throwable itself when it has no cause.
                    throw e.cause ?: e
                }
                mapped[index] = mappedChar
            }
            table = mapped
        }

        // The key is not used directly. It goes through another cached helper, and the result is
        // what each decoded character has subtracted.
        val keyValue = try {
            var method = ReflectionCache.methods[45616011]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 1477,
                    ExpandableListView.getPackedPositionType(0L) + 34,
                    (63796 - MotionEvent.axisFromString("")).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 1, 0, name)
                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methods.put(45616011, method)
            }
            (method as Method).invoke(null, key) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Byte input takes priority. Its characters were read as ISO-8859-1 above, so each one
        // becomes exactly one signed byte before the offset is added.
        if (useByteInput) {
            cursor.length = bytes!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                // Elements are read from the end, so output position 0 uses the last input
                // element. Subtracting an Int from a Char yields a Char.
                decoded[cursor.index] = table!![bytes[cursor.length - 1 - cursor.index] + offset] - keyValue
                try {
                    var method = ReflectionCache.methods[1223217429]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            2260 - KeyEvent.getModifierMetaStateMask().toByte(),
                            39 - ExpandableListView.getPackedPositionType(0L),
                            (-1 - TextUtils.indexOf("", '0')).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 2, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(1223217429, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Returns at once so that the character and int branches cannot overwrite out[0].
            out[0] = String(decoded)
            return
        }

        if (useCharInput) {
            cursor.length = chars!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                // Unlike the byte branch, this branch subtracts the offset from each character
                // code.
                decoded[cursor.index] = table!![chars[cursor.length - 1 - cursor.index].code - offset] - keyValue
                try {
                    var method = ReflectionCache.methods[1223217429]
                    if (method == null) {
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val owner = ReflectionCache.loadClass(
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 2261,
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 38,
                            TextUtils.indexOf("", "", 0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 2, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(1223217429, method)
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(decoded)
            return
        }

        // The int branch is the only one that advances the cursor locally, with no reflective
        // call.
        cursor.length = encodedInts!!.size
        val decoded = CharArray(cursor.length)
        cursor.index = 0
        while (cursor.index < cursor.length) {
            decoded[cursor.index] = table!![encodedInts[cursor.length - 1 - cursor.index] - offset] - keyValue
            cursor.index++
        }
        out[0] = String(decoded)
    }

    // Builds a reflective method name from the given seeds into out[0].
    private fun decodeName(first: Byte, second: Int, third: Byte, out: Array<Any?>) {
        val source = nameBytes
        // The seeds set the layout: index = first*3+4, start = second*2+114, and length =
        // 1-third*2. For example, (0, 2, 0) gives index 4, start 118 and length 1.
        var index = first * 3 + 4
        val start = second * 2 + 114
        var value = 1 - third * 2
        val result = ByteArray(value)
        run {
            var position: Int
            var step: Int
            val size: Int
            if (source == null) {
                position = 0
                step = index
                size = value
            } else {
                // With a source present, the first output byte is start, and each later byte is
                // the previous value minus the next step read from the source.
                result[0] = start.toByte()
                position = 1
                // With a length of 1, as every call here uses, only the start byte is written and
                // the source is never read.
                if (position == value) {
                    return@run
                }
                step = source[index].toInt()
                size = value
                value = start
            }
            while (true) {
                index++
                value -= step
                result[position++] = value.toByte()
                if (position == size) {
                    break
                }
                step = source!![index].toInt()
            }
        }
        // ISO-8859-1 turns each byte into one character, so the name has exactly as many
        // characters as the array has bytes.
        out[0] = String(result, Charsets.ISO_8859_1)
    }

    /**
     * Delegates to resolve, so each invocation does a fresh lookup. The lazy property in the
     * client calls it only once.
     */
    override fun invoke(): ChallengeContract.Service = resolve()

    fun resolve(): ChallengeContract.Service {
        val found = ServiceLocator.find(ChallengeContract.Service::class)
        if (found == null) {
            val name = ChallengeContract.Service::class.qualifiedName
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            // The offset is 126 plus the sign of the clock, so a positive elapsedRealtimeNanos
            // gives 127.
            val offset = (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 126
            val objArr = arrayOfNulls<Any>(1)
            decode(null, null, offset, "", objArr)
            // The qualified name is concatenated before the decoded text, and the decoded part is
            // interned before it is appended.
            throw CaptureException(name + (objArr[0] as String).intern())
        }
        return found as ChallengeContract.Service
    }
}
