/*
 * Stores a Boolean flag in a SettingsStore under a key string that is computed at runtime rather
 * than written as a literal. The computation starts in decodeText, which runs decodeBody.
 * decodeBody calls static helper methods found by reflection and cached by integer id, and those
 * lookups name their methods through decodeName. It works from the seeds and tables in the
 * companion object, which its init block fills before TAG is computed. The flag getter and setter
 * each build a key this way, then read or write the store with it.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Exposes a single mutable Boolean, with no statement here about where the value lives.
 */
interface BooleanSetting {

    var flag: Boolean

    /**
     * Puts the flag in the supplied store instead of a field, so the value lasts as long as the
     * store keeps it.
     */
    class StoreBacked(private val store: SettingsStore) : BooleanSetting {

        companion object {

            /**
             * Assigned once in the companion init from decodeText's output. It is interned, so
             * equal strings share one instance.
             */
            private val TAG: String
            /**
             * Source bytes for decodeName: each byte is added to the running character value.
             * initKeys sets it to an empty array, not null.
             */
            private var keyBytes: ByteArray? = null
            private var keyOffset = 0
            private var seedA = 0
            private var seedB = 0
            private var seedC = 0
            /**
             * When this is non-null, decodeBody and its character loop read from it; otherwise
             * they read from shortTable.
             */
            private var byteTable: ByteArray? = null
            private var shortTable: ShortArray? = null
            private var counterA = 0
            private var counterB = 1
            private var stateIndex = 0
            private var stateSeed = 1

            /**
             * The order matters. decodeBody reads seedA, seedB, seedC and byteTable, and
             * decodeName reads keyBytes, so initKeys and initSeeds must run before decodeText is
             * called for TAG.
             */
            init {
                initKeys()
                counterA = 0
                counterB = 1
                stateIndex = 0
                stateSeed = 1
                initSeeds()
                val n = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 77
                val s = 442129990 - Color.alpha(0)
                val seed = -793712667 - View.MeasureSpec.getMode(0)
                val b = (-79 - ImageFormat.getBitsPerPixel(0)).toByte()
                val s3 = Gravity.getAbsoluteGravity(0, 0).toShort()
                val args = arrayOfNulls<Any>(1)
                // decodeText writes its result into args[0] and returns nothing, so the cast on
                // the next line depends on that slot being filled.
                decodeText(n, s, seed, b, s3, args)
                TAG = (args[0] as String).intern()
                val i = stateSeed + 31
                stateIndex = i % 128
                if (i % 2 != 0) {
                    throw NullPointerException()
                }
            }

            // Builds a method name from keyBytes, one char per byte.
            private fun decodeName(
                count: Byte,
                dataLen: Short,
                idx: Int,
                out: Array<Any?>,
            ) {
                // The output length is 1 - 2*count and the first character is 110 - dataLen. Each
                // later character adds the next keyBytes byte, reading from index 4 - 2*idx
                // upward. With count 0, as every caller passes, the length is 1, the loop ends on
                // its first pass, and keyBytes is never indexed.
                val data = keyBytes
                var j = 4 - idx * 2
                val length = 1 - count * 2
                var d = 110 - dataLen
                val temp = ByteArray(length)
                val length2 = length - 1
                var i = 0
                // When keyBytes is null, the start value becomes length2 plus the old j and j
                // moves one step. This branch is reached only if initKeys has not run.
                if (data == null) {
                    val prev = j
                    j++
                    d = length2 + prev
                }
                while (true) {
                    temp[i] = d.toByte()
                    val n = i + 1
                    if (i == length2) {
                        // Each byte is widened with "and 0xff", so a negative byte becomes a
                        // character from 128 to 255 instead of a negative code.
                        out[0] = String(CharArray(temp.size) { (temp[it].toInt() and 0xff).toChar() })
                        return
                    }
                    val step = data!![j]
                    j++
                    i = n
                    d += step
                }
            }

            /**
             * Method.invoke wraps a helper's exception in InvocationTargetException. Rethrowing
             * error.cause surfaces the helper's own exception, falling back to the throwable
             * itself when there is no cause.
             */
            private fun decodeText(
                key: Int,
                seed: Int,
                flags: Int,
                count: Byte,
                lens: Short,
                out: Array<Any?>,
            ) {
                val error = decodeBody(key, seed, flags, count, lens, out) ?: return
                throw error.cause ?: error
            }

            // Returns the failure of a reflective helper call, or null once out[0] holds the decoded text.
            private fun decodeBody(
                key: Int,
                seed: Int,
                flags: Int,
                count: Byte,
                lens: Short,
                out: Array<Any?>,
            ): Throwable? {
                // state carries index, position, current and previous characters between the
                // reflective append helper and the character loop. builder collects the output.
                val state = DecodeState()
                val builder = StringBuilder()
                val firstSeed = seedC
                // The first helper maps (key, seedC) to a length. A result of -1 switches to the
                // table-driven path below instead.
                var decodedLength: Int = try {
                    val cache = ReflectionCache.methodCache
                    // Each helper is looked up once: a miss loads the class through
                    // ReflectionCache.loadClass, finds the method by the name decodeName builds,
                    // and caches it under the same integer id for later calls.
                    var method = cache[-1088808784]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val cls = ReflectionCache.loadClass(
                            1151 - packedPosition.compareTo(0L),
                            elapsedRealtime.compareTo(0L) + 61,
                            (Color.green(0) + 15669).toChar()
                        ) as Class<*>
                        val b1: Byte = 0
                        val b2 = (b1 + 5).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b1, b2.toShort(), (b2 - 5).toByte().toInt(), name)
                        method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        cache.put(-1088808784, method)
                    }
                    (method as Method).invoke(null, key, firstSeed) as Int
                } catch (th: Throwable) {
                    return th
                }
                // Only the exact value -1 takes the table path; any other value is used directly
                // as the length.
                val z = if (decodedLength == -1) {
                    val i4 = counterA + 81
                    counterB = i4 % 128
                    true
                } else {
                    false
                }
                if (z) {
                    // This builds a per-byte transformed copy of byteTable through a one-Int
                    // helper. The copy is held only in the local bArr, and only its nullness picks
                    // the branch below; byteTable itself is unchanged.
                    var bArr = byteTable
                    if (bArr != null) {
                        val i4 = counterA + 107
                        counterB = i4 % 128
                        val length = bArr.size
                        val result = ByteArray(length)
                        for (i in 0 until length) {
                            val value = bArr[i]
                            val decoded = try {
                                val cache = ReflectionCache.methodCache
                                var method = cache[-420608873]
                                if (method == null) {
                                    val classId = 2837 - TextUtils.lastIndexOf("", '0', 0, 0)
                                    val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                                    val cls = ReflectionCache.loadClass(
                                        classId,
                                        26 - packedPosition.compareTo(0L),
                                        (12529 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
                                    ) as Class<*>
                                    val b2: Byte = 0
                                    val b3 = b2
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(b2, b3.toShort(), b3.toInt(), name)
                                    method = cls.getMethod(name[0] as String, Int::class.java)
                                    cache.put(-420608873, method)
                                }
                                (method as Method).invoke(null, value.toInt()) as Byte
                            } catch (th: Throwable) {
                                return th
                            }
                            result[i] = decoded
                        }
                        bArr = result
                    }
                    if (bArr != null) {
                        val i4 = counterB + 3
                        counterA = i4 % 128
                        val table = byteTable
                        val tableSeed = seedB
                        // The index into byteTable comes from the same two-Int helper as the first
                        // call, this time applied to seed and seedB.
                        val index = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache[-1088808784]
                            if (method == null) {
                                val classId = 1151 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                                val elapsedNanos = SystemClock.elapsedRealtimeNanos()
                                val cls = ReflectionCache.loadClass(
                                    classId,
                                    elapsedNanos.compareTo(0L) + 61,
                                    (15669 - Drawable.resolveOpacity(0, 0)).toChar()
                                ) as Class<*>
                                val b1: Byte = 0
                                val b2 = (b1 + 5).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b1, b2.toShort(), (b2 - 5).toByte().toInt(), name)
                                method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java)
                                cache.put(-1088808784, method)
                            }
                            (method as Method).invoke(null, seed, tableSeed) as Int
                        } catch (th: Throwable) {
                            return th
                        }
                        // Masking with the 64-bit constant and cutting to an Int and then a Byte
                        // keeps only the low 8 bits. So the table byte and the seedC term both add
                        // as signed bytes, and the sum wraps into the range -128..127.
                        decodedLength = ((table!![index].toLong() xor 0x24b86a7566065f57L).toInt().toByte() +
                            (seedC.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
                    } else {
                        // When byteTable is null, the length comes from shortTable instead, at
                        // seed plus the transformed seedB, and wraps to a signed 16-bit value.
                        decodedLength = ((shortTable!![seed + (seedB.toLong() xor 0x24b86a7566065f57L).toInt()]
                            .toLong() xor 0x24b86a7566065f57L).toInt().toShort() +
                            (seedC.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                    }
                }

                // A length of zero or less skips every step below, so out[0] ends up as the empty
                // string.
                if (decodedLength > 0) {
                    // Example: with seed 10, decodedLength 3 and a transformed seedB of 0, start
                    // is 11, and the table path adds 1, giving index 12.
                    val start = seed + decodedLength - 2 + (seedB.toLong() xor 0x24b86a7566065f57L).toInt()
                    val extra = if (z) {
                        val i6 = counterA + 101
                        counterB = i6 % 128
                        1
                    } else {
                        0
                    }
                    state.index = start + extra
                    val appendSeed = seedA
                    // The helper takes the shared state, flags, seedA and the builder. Its return
                    // value is cast to StringBuilder, so it must hand back a builder whose first
                    // character is state.current.
                    val appended = try {
                        val cache = ReflectionCache.methodCache
                        var method = cache[-773666553]
                        if (method == null) {
                            val classId = TextUtils.getCapsMode("", 0, 0) + 2917
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val cls = ReflectionCache.loadClass(
                                classId,
                                30 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                (31084 - zoomControlsTimeout.compareTo(0L)).toChar()
                            ) as Class<*>
                            val b1: Byte = 0
                            val b2 = (b1 + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b1, b2.toShort(), (b2 - 1).toByte().toInt(), name)
                            method = cls.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.java,
                                Int::class.java,
                                Any::class.java
                            )
                            cache.put(-773666553, method)
                        }
                        (method as Method).invoke(null, state, flags, appendSeed, builder)
                    } catch (th: Throwable) {
                        return th
                    }
                    (appended as StringBuilder).append(state.current)
                    // Each next character is built from the one before it, so previous must be set
                    // before the loop reads it.
                    state.previous = state.current
                    var bytes = byteTable
                    if (bytes != null) {
                        val i6 = counterB + 117
                        counterA = i6 % 128
                        val length = bytes.size
                        val result = ByteArray(length)
                        var j = 0
                        while (j < length) {
                            val i9 = counterB + 41
                            counterA = i9 % 128
                            if (i9 % 2 != 0) {
                                result[j] = (bytes[j].toLong() * 2645981833535577943L).toInt().toByte()
                                j /= 0
                                continue
                            }
                            result[j] = (bytes[j].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                            j++
                        }
                        bytes = result
                    }
                    // This picks once, before the loop, whether characters come from byteTable
                    // (non-null) or shortTable.
                    val useBytes = bytes != null
                    state.position = 1
                    // Position 0 was filled by the append helper, so this loop fills positions 1
                    // through decodedLength - 1, reading the table from state.index downward. Each
                    // character is previous plus ((table value + lens), truncated to the table's
                    // width) XOR count. For example, with previous 65, value 2, lens 0 and count
                    // 0, the character is 67.
                    while (state.position < decodedLength) {
                        val i7 = counterA + 105
                        counterB = i7 % 128
                        if (i7 % 2 != 0) {
                            if (!useBytes) {
                                val value = (shortTable!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                                state.current = (state.previous.code + ((value + lens).toShort().toInt() xor count.toInt())).toChar()
                            } else {
                                val value = (byteTable!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                                state.current = (state.previous.code + ((value + lens).toByte().toInt() xor count.toInt())).toChar()
                            }
                        } else {
                            val trap = 60 / 0
                            if (!useBytes) {
                                val value = (shortTable!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                                state.current = (state.previous.code + ((value + lens).toShort().toInt() xor count.toInt())).toChar()
                            } else {
                                val value = (byteTable!![state.index--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                                state.current = (state.previous.code + ((value + lens).toByte().toInt() xor count.toInt())).toChar()
                            }
                        }
                        // The new character is appended and becomes previous, so every character
                        // depends on the whole chain before it.
                        builder.append(state.current)
                        state.previous = state.current
                        state.position++
                    }
                }
                // Writing to out[0] and returning null tells decodeText that no failure happened.
                out[0] = builder.toString()
                return null
            }

            /**
             * keyOffset is assigned here, but none of the code shown reads it.
             */
            private fun initKeys() {
                keyBytes = byteArrayOf()
                keyOffset = 253
            }

            /**
             * Must run before any decodeText call. byteTable is set to an empty array rather than
             * null, which makes the byte-table branches the ones taken.
             */
            private fun initSeeds() {
                seedA = 1229539121
                seedC = 1711693579
                seedB = -2086404371
                byteTable = byteArrayOf()
            }
        }

        /**
         * The key is rebuilt through decodeText on every read rather than stored.
         */
        override var flag: Boolean
            get() {
                val i = stateSeed + 5
                stateIndex = i % 128
                val key = -77 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                var z = false
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val flags = -793712667 - (Process.myPid() shr 22)
                val count = ((ViewConfiguration.getLongPressTimeout() shr 16) - 78).toByte()
                val lens = Color.blue(0).toShort()
                val args = arrayOfNulls<Any>(1)
                decodeText(
                    key,
                    442129990 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                    flags,
                    count,
                    lens,
                    args
                )
                // A missing key leaves z false, so an unset flag reads as false. A stored value
                // that is not a Boolean makes this cast throw ClassCastException.
                val stored = store.get((args[0] as String).intern()) as Boolean?
                if (stored != null) {
                    val i4 = stateSeed + 117
                    stateIndex = i4 % 128
                    if (i4 % 2 != 0) {
                        throw NullPointerException()
                    }
                    z = stored
                }
                return z
            }
            set(value) {
                // The store key is rebuilt on every write. A value is read back only if this
                // setter's decodeText arguments produce the same string as the getter's; both
                // start from the constants 442129990 and -793712667, offset by platform values.
                val i = stateSeed + 93
                stateIndex = i % 128
                val key = Process.getGidForName("") - 76
                val seed = 442129990 - (ViewConfiguration.getTouchSlop() shr 8)
                val flags = -793712667 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                val count = (TextUtils.indexOf("", '0', 0, 0) - 77).toByte()
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val lens = (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toShort()
                val format = arrayOfNulls<Any>(1)
                decodeText(key, seed, flags, count, lens, format)
                // The value is written without checking for any previous one, so it replaces
                // whatever was stored under the same key.
                store.put((format[0] as String).intern(), value)
                val i5 = stateSeed + 31
                stateIndex = i5 % 128
            }
    }
}
