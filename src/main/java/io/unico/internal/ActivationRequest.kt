/*
 * Holds four activation fields that Gson maps to fixed JSON keys, with equals and hashCode based
 * on all four values. toString builds its field labels at runtime. decodeString turns a source
 * string and an integer key into characters: it calls a cached, reflectively resolved method once
 * per character and moves a CipherCursor on through a second cached method. decodeName builds
 * those method names from the byte table. Each override also updates the companion counters
 * branchState and branchSeed, and their parity decides which branch the next call takes.
 */
package io.unico.internal

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName as DataKey
import java.lang.reflect.Method

/**
 * increment defaults to 1 when no value is given; the constructor is private, so code outside the
 * class can't call it.
 */
class ActivationRequest private constructor(
    @JvmField @field:DataKey("activationId") var activationId: String,
    @JvmField @field:DataKey("productId") var productId: String,
    @JvmField @field:DataKey("accountId") var accountId: String,
    @JvmField @field:DataKey("increment") var increment: Int = 1
) {
    /**
     * Before comparing, it derives branchState from branchSeed. For example, branchSeed 1 gives
     * step 86, which is even, so the identity check runs in the first branch.
     */
    override fun equals(other: Any?): Boolean {
        val step = branchSeed + 85
        var state = step % 128
        branchState = state
        if (step % 2 == 0) {
            if (this === other) return true
        } else {
            val quotient = 12 / 0
            if (this === other) return true
        }
        if (other !is ActivationRequest) {
            state += 39
            branchSeed = state % 128
            return state % 2 == 0
        }
        // Fields are compared in declaration order, Strings by value, and the first mismatch
        // returns false.
        if (activationId != other.activationId) return false
        if (productId != other.productId) return false
        if (accountId != other.accountId) return false
        return increment == other.increment
    }

    override fun hashCode(): Int {
        val step = branchState + 113
        branchSeed = step % 128
        // Folds the four fields with the multiplier 31, giving ((a*31+b)*31+c)*31+increment for
        // field hashes a, b and c. Int overflow wraps silently. It uses the same fields as equals,
        // so equal objects hash alike.
        val result = ((activationId.hashCode() * 31 + productId.hashCode()) * 31 + accountId.hashCode()) * 31 + increment
        val next = branchState + 99
        branchSeed = next % 128
        return result
    }

    override fun toString(): String {
        val activationIdLabel = arrayOfNulls<Any>(1)
        // View.getDefaultSize(0, 0) returns 0 under an unspecified measure spec, so the key here
        // is 24593.
        decodeString("", 24593 - View.getDefaultSize(0, 0), activationIdLabel)
        val cpuTime = Process.getElapsedCpuTime()
        val productIdLabel = arrayOfNulls<Any>(1)
        decodeString("", java.lang.Long.signum(cpuTime) + 20730, productIdLabel)
        val accountIdLabel = arrayOfNulls<Any>(1)
        // TextUtils.indexOf returns -1 when the char isn't found, so this key is 3511.
        decodeString("", TextUtils.indexOf("", '0', 0) + 3512, accountIdLabel)
        val scale = TypedValue.complexToFloat(0)
        val incrementLabel = arrayOfNulls<Any>(1)
        decodeString("", (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) + 38851, incrementLabel)
        // Each decoded label is interned and placed before its field value. The trailing empty
        // string does not change the result.
        val text = (activationIdLabel[0] as String).intern() + activationId +
                (productIdLabel[0] as String).intern() + productId +
                (accountIdLabel[0] as String).intern() + accountId +
                (incrementLabel[0] as String).intern() + increment + ""
        val step = branchState + 11
        branchSeed = step % 128
        if (step % 2 == 0) {
            val quotient = 99 / 0
        }
        return text
    }

    private companion object {
        /**
         * decodeName reads this table. It is declared nullable, and decodeName shifts its start
         * point when it is null.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed = 116
        private var decodeState = 0
        private val decodeStep = 1
        private var branchState = 0
        private var branchSeed = 1
        private val xorKey = -4988895984049860469L

        // Decodes an obfuscated string with the help of reflectively resolved methods; the result goes to out[0].
        @JvmStatic
        private fun decodeString(source: String?, key: Int, out: Array<Any?>) {
            // A null source fails at this cast.
            val chars = source?.toCharArray() as CharArray
            // The cursor carries the key and the index and is passed to both reflective methods.
            // Neither loop increments index itself, so each loop moves forward only because the
            // invoked method changes cursor.index.
            val cursor = CipherCursor()
            cursor.key = key
            val length = chars.size
            // The first pass fills one long per input character, and the second pass narrows them.
            val mixed = LongArray(length)
            cursor.index = 0
            decodeState = (decodeStep + 11) % 128
            while (cursor.index < chars.size) {
                val position = cursor.index
                val ch = chars[position]
                val value = try {
                    // The cache is keyed by an integer id. On a miss, the owner class comes from
                    // ReflectiveLoader.loadClass and the name from decodeName, and the method is
                    // stored so later characters skip the lookup.
                    val cache = ReflectiveLoader.methodCache
                    var method = cache[486545053]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectiveLoader.loadClass(
                            722 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            (java.lang.Long.signum(groupPosition) + 40887).toChar(),
                            Color.red(0) + 39
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        // The resolved method takes an int and two objects: the character code,
                        // then the cursor twice.
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache.put(486545053, method)
                    }
                    (method as Method).invoke(null, ch.code, cursor, cursor) as Long
                } catch (e: Throwable) {
                    // Unwraps an InvocationTargetException so the callee's own exception
                    // propagates. A throwable without a cause is rethrown as it is.
                    throw e.cause ?: e
                }
                mixed[position] = value xor (xorKey xor 0x7c7c7f1d451dc0bL)
                advanceCursor(cursor) {
                    ReflectiveLoader.loadClass(
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2038,
                        ((ViewConfiguration.getEdgeSlop() shr 16) + 43295).toChar(),
                        43 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    )
                }
            }
            val result = CharArray(length)
            cursor.index = 0
            while (cursor.index < chars.size) {
                val position = cursor.index
                val step = decodeStep + 33
                decodeState = step % 128
                // toInt keeps the low 32 bits and toChar keeps the low 16.
                result[position] = mixed[position].toInt().toChar()
                if (step % 2 != 0) {
                    advanceCursor(cursor) {
                        ReflectiveLoader.loadClass(
                            TextUtils.getOffsetAfter("", 0) + 2038,
                            (43294 - TextUtils.lastIndexOf("", '0')).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 43
                        )
                    }
                    throw NullPointerException()
                }
                advanceCursor(cursor) {
                    ReflectiveLoader.loadClass(
                        ((Process.getThreadPriority(0) + 20) shr 6) + 2038,
                        (KeyEvent.keyCodeFromString("") + 43295).toChar(),
                        java.lang.Long.signum(ExpandableListView.getPackedPositionForChild(0, 0)) + 44
                    )
                }
                decodeState = (decodeStep + 81) % 128
            }
            // Callers read out[0] and cast it to String.
            out[0] = String(result)
        }

        // Moves the cursor on through the cached two-argument method, resolving it on first use.
        private fun advanceCursor(cursor: CipherCursor, loadOwner: () -> Any?) {
            try {
                val cache = ReflectiveLoader.methodCache
                var method = cache[-400195982]
                if (method == null) {
                    val owner = loadOwner() as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(-400195982, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                // Same unwrapping as in decodeString, so failures inside the cursor method surface
                // unchanged.
                throw e.cause ?: e
            }
        }

        // Builds a method name from the byte table; the result goes to out[0].
        @JvmStatic
        private fun decodeName(first: Short, second: Short, third: Short, out: Array<Any?>) {
            // Produces second*3+1 bytes. For example, second 2 gives 7 bytes and reads 6 table
            // entries starting at index first*3+4. With second 0 only the first byte is written
            // and the table is never read.
            val size = second * 3 + 1
            val table = nameBytes
            var index = first * 3 + 4
            // The first byte is 105 minus twice third, and each later byte adds the next table
            // entry to a running total.
            var value = 105 - third * 2
            val bytes = ByteArray(size)
            val last = size - 1
            var position = 0
            // When the table is null, the running value and the start index are shifted before the
            // loop.
            if (table == null) {
                value += index
                index++
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    // toByte keeps the low 8 bits, and ISO_8859_1 maps each byte to the char with
                    // the same unsigned value.
                    out[0] = String(bytes, 0, bytes.size, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![index]
                position++
                index++
                value += delta
            }
        }
    }
}
