/*
 * Holds a nullable name and value with value-based equality and hashing, and exposes them as a
 * two-entry map or as text. The map keys and the text's prefix and separator are not literals:
 * each comes from the private decode routine. That routine rebuilds a string from an encoded
 * input, a character table and an integer shift, using helper methods found by reflection. Methods
 * it looks up are stored in ReflectionCache.methods under integer keys and reused on later calls.
 * The companion's roundCounter and roundRemainder are shared mutable counters that every decode
 * call updates without synchronization, so which branch runs depends on earlier calls.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

class SecureEntry(
    private val name: String?,
    private val value: Any?,
) {

    /**
     * Both fields are compared with ==, so two entries whose name and value are both null are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SecureEntry) return false
        if (name != other.name) return false
        if (value != other.value) return false
        return true
    }

    /**
     * Both keys are decoded again on every read and interned, so repeated reads return the same
     * key instances, in the order name then value.
     */
    val fields: Map<String, Any?>
        get() {
            val nameKey = decode(null, null, (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 127, "").intern()
            val valueKey = decode(null, null, ExpandableListView.getPackedPositionForChild(0, 0).sign + 128, "").intern()
            return mapOf(nameKey to name, valueKey to value)
        }

    /**
     * Uses the usual 31-multiplier scheme, consistent with equals, where a null field adds 0; for
     * example, name null and value null give 0.
     */
    override fun hashCode(): Int {
        var result = name?.hashCode() ?: 0
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    /**
     * A null name or value is printed as "null" by string concatenation.
     */
    override fun toString(): String {
        val prefix = decode(null, null, -16777089 - Color.rgb(0, 0, 0), "").intern()
        val separator = decode(null, null, 127 - Drawable.resolveOpacity(0, 0), "").intern()
        return prefix + name + separator + value + ""
    }

    private companion object {
        /**
         * Deltas that methodName subtracts one by one to build reflective method names.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        private const val NAME_SEED = 87
        private var roundCounter = 0
        private var roundRemainder = 1
        private val decodeChars = true
        private val decodeBytes = true
        /**
         * Character table that decode maps through a reflective helper before using it as its
         * alphabet.
         */
        private val table: CharArray? = charArrayOf()
        /**
         * Argument passed to the reflective helper that returns the shift subtracted from every
         * output character.
         */
        private val tableKey = 1717532668

        // Decodes an obfuscated string through the alphabet table and the reflectively cached helper methods.
        private fun decode(ints: IntArray?, chars: String?, offset: Int, encoded: String?): String {
            // When roundCounter plus 125 is even, the call throws NullPointerException before
            // doing any decoding.
            val entryStep = roundCounter + 125
            roundRemainder = entryStep % 128
            if (entryStep % 2 == 0) {
                throw NullPointerException()
            }
            val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val charSource = if (chars != null) {
                val step = roundCounter + 5
                roundRemainder = step % 128
                chars.toCharArray()
            } else {
                null
            }
            // Carries index and length between this loop and the reflective advance helper, which
            // is invoked with the cursor as both arguments.
            val cursor = DecodeCursor()
            val source = table
            var alphabet: CharArray? = source
            // Each table character's code is passed to a static helper that returns its
            // replacement Char; if table is null, alphabet stays null.
            if (source != null) {
                val length = source.size
                val mapped = CharArray(length)
                var index = 0
                while (index < length) {
                    val step = roundRemainder + 5
                    roundCounter = step % 128
                    val code = source[index].code
                    if (step % 2 != 0) {
                        mapped[index] = invokeUnwrapped {
                            cachedMethod(-813560874, 0, 0, arrayOf(Int::class.java)) {
                                ReflectionCache.loadClass(
                                    2233 - TextUtils.getTrimmedLength(""),
                                    ExpandableListView.getPackedPositionType(0L) + 28,
                                    (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar()
                                )
                            }.invoke(null, code)
                        } as Char
                        index %= 0
                    } else {
                        mapped[index] = invokeUnwrapped {
                            cachedMethod(-813560874, 0, 0, arrayOf(Int::class.java)) {
                                ReflectionCache.loadClass(
                                    TextUtils.indexOf("", "") + 2233,
                                    27 - TextUtils.indexOf("", '0', 0),
                                    (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                                )
                            }.invoke(null, code)
                        } as Char
                        index++
                    }
                }
                alphabet = mapped
            }

            // 87 and 1 is 1, so the lookup seed is 1 and the length byte passed on is 0.
            val shiftSeed = (NAME_SEED and 1).toByte()
            val shift = invokeUnwrapped {
                cachedMethod(45616011, shiftSeed, (shiftSeed - 1).toByte(), arrayOf(Int::class.java)) {
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    ReflectionCache.loadClass(
                        Drawable.resolveOpacity(0, 0) + 1477,
                        34 - TextUtils.indexOf("", "", 0, 0),
                        (63796 - packed.sign).toChar()
                    )
                }.invoke(null, tableKey)
            } as Int

            // 87 and 0xa is 2, so the length byte passed on is 2 minus 2, which is 0.
            val advanceSeed = (NAME_SEED and 0xa).toByte()
            // The flags choose the input: characters when decodeBytes is false and decodeChars is
            // true, the int array when both are false, and the encoded bytes otherwise.
            if (!decodeBytes) {
                if (decodeChars) {
                    val step = roundRemainder + 1
                    roundCounter = step % 128
                    // A null chars argument makes this throw NullPointerException.
                    val input = charSource!!
                    cursor.length = input.size
                    val out = CharArray(cursor.length)
                    cursor.index = 0
                    // This loop never increments cursor.index itself, so it ends only when the
                    // advance helper moves the cursor to its length.
                    while (true) {
                        val position = cursor.index
                        var remaining = cursor.length
                        if (position >= remaining) {
                            return String(out)
                        }
                        remaining--
                        out[position] = (alphabet!![input[remaining - position].code - offset].code - shift).toChar()
                        invokeUnwrapped {
                            cachedMethod(1223217429, advanceSeed, (advanceSeed - 2).toByte(), arrayOf(Any::class.java, Any::class.java)) {
                                val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                                ReflectionCache.loadClass(
                                    TextUtils.lastIndexOf("", '0', 0) + 2262,
                                    40 - zoomTimeout.sign,
                                    Drawable.resolveOpacity(0, 0).toChar()
                                )
                            }.invoke(null, cursor, cursor)
                        }
                    }
                }
                // The int path reads input from its last element backwards and uses a local
                // position instead of the advance helper.
                var position = 0
                val input = ints!!
                cursor.length = input.size
                val out = CharArray(cursor.length)
                while (true) {
                    cursor.index = position
                    position = cursor.index
                    var remaining = cursor.length
                    if (position >= remaining) {
                        break
                    }
                    val step = roundCounter + 1
                    roundRemainder = step % 128
                    if (step % 2 == 0) {
                        out[position] = (alphabet!![input[(remaining % 1) ushr position] shr offset].code shr shift).toChar()
                        position *= 0
                        continue
                    }
                    remaining--
                    out[position] = (alphabet!![input[remaining - position] - offset].code - shift).toChar()
                    position++
                }
                return String(out)
            }

            val step = roundCounter + 69
            roundRemainder = step % 128
            // A null encoded argument makes this throw NullPointerException.
            val input = bytes!!
            cursor.length = input.size
            val out = CharArray(cursor.length)
            cursor.index = 0
            // Output position p reads input[length - 1 - p], adds offset and indexes the alphabet,
            // so the text comes out reversed; for length 3, position 0 reads input[2] and position
            // 2 reads input[0].
            while (true) {
                val position = cursor.index
                var remaining = cursor.length
                if (position >= remaining) {
                    return String(out)
                }
                remaining--
                out[position] = (alphabet!![input[remaining - position] + offset].code - shift).toChar()
                invokeUnwrapped {
                    cachedMethod(1223217429, advanceSeed, (advanceSeed - 2).toByte(), arrayOf(Any::class.java, Any::class.java)) {
                        ReflectionCache.loadClass(
                            Color.alpha(0) + 2261,
                            KeyEvent.keyCodeFromString("") + 39,
                            Color.argb(0, 0, 0, 0).toChar()
                        )
                    }.invoke(null, cursor, cursor)
                }
                // The shared counters advance once for each character written.
                val nextStep = roundRemainder + 67
                roundCounter = nextStep % 128
            }
        }

        // Reflection failures surface as their cause when there is one.
        private fun invokeUnwrapped(block: () -> Any?): Any? =
            try {
                // Method.invoke wraps a helper's exception in InvocationTargetException, so
                // rethrowing the cause surfaces the helper's own exception.
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        private fun cachedMethod(
            key: Int,
            nameSeed: Byte,
            nameLength: Byte,
            parameterTypes: Array<Class<*>>,
            owner: () -> Any?,
        ): Method {
            // On a cache hit the owner lambda is not run and the name and parameter arguments are
            // ignored, so the first call for a key fixes the method that all later calls with that
            // key receive.
            val cache = ReflectionCache.methods
            var method = cache[key]
            if (method == null) {
                val ownerClass = owner() as Class<*>
                method = ownerClass.getMethod(methodName(nameSeed.toInt(), nameLength, nameLength), *parameterTypes)
                cache[key] = method
            }
            return method as Method
        }

        /**
         * The name has 1 - lengthKey * 3 bytes, so a length byte of 0 gives one byte and negative
         * values give longer names. The first byte is seed * 2 + 114, and each later byte is the
         * previous one minus nameBytes[position].
         */
        private fun methodName(seed: Int, positionKey: Byte, lengthKey: Byte): String {
            val length = 1 - lengthKey * 3
            var position = 3 - positionKey * 2
            var current = seed * 2 + 114
            val source = nameBytes
            val out = ByteArray(length)
            var index = 0
            // Without a delta array, the starting value becomes length - position.
            if (source == null) {
                current = -position + length
            }
            while (true) {
                val next = index + 1
                out[index] = current.toByte()
                // Position is incremented before it is used, so the first delta read is at 4 -
                // positionKey * 2.
                position++
                if (next == length) {
                    // Each byte is masked with 0xff, so values 128 to 255 become chars 128 to 255
                    // instead of negative codes.
                    return String(CharArray(length) { (out[it].toInt() and 0xff).toChar() })
                }
                val delta = source!![position]
                index = next
                current = -delta + current
            }
        }
    }
}
