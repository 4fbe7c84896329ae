/*
 * Returns the registered implementations of two service types, getOpPackageName and
 * CaptureService. When a registry lookup finds nothing, it throws a CaptureException whose message
 * is the type's qualified name plus decoded text. Both lookup paths (invoke through
 * iAcessoBioSelfie, and provide) first step small counters kept in object fields modulo 128, then
 * query a registry, and build their error text only on a miss. That text comes from two
 * decodeString routines that combine fixed key tables with helper methods found by reflection.
 * Those helpers are resolved once, kept in an integer-keyed cache and named by decodeBytes or
 * decodeName. The init blocks run in textual order and set the tables and keys that decoding
 * reads.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.math.sign

/**
 * Resolves the registered [getOpPackageName] instance through [verifyDrawable].
 */
internal object CaptureServiceProvider : Lambda<getOpPackageName>(0), Function0<getOpPackageName> {

	/**
	 * Byte table read by decodeBytes. A call with count 0 returns before indexing it, so only
	 * longer names depend on its contents.
	 */
	private var encodedData: ByteArray? = byteArrayOf()
	private var encodedKey: Int = 91
	/**
	 * stateA to stateD are counters kept modulo 128. The parity of stateB + 47 picks a branch in
	 * the first decodeString, and stateC and stateD feed the return check in iAcessoBioSelfie.
	 */
	private var stateA: Int = 0
	private var stateB: Int = 1
	private var stateC: Int = 0
	private var stateD: Int = 1
	/**
	 * Source characters for the first decodeString, read at positions derived from offset and the
	 * running index.
	 */
	private var charTable: CharArray = charArrayOf()
	/**
	 * Fixed key passed unchanged as the third long argument of the reflective mixing method for
	 * every character.
	 */
	private var longKey: Long = -4170867622455520280L

	init {
		// With stateD at its initial 1, this leaves stateC at 90.
		stateC = (stateD + 89) % 128
	}

	/**
	 * Function0 entry point, so the object can be passed wherever a zero-argument factory of
	 * getOpPackageName is expected. It steps stateC before and after delegating to
	 * iAcessoBioSelfie.
	 */
	override fun invoke(): getOpPackageName {
		stateC = (stateD + 77) % 128
		val name = iAcessoBioSelfie()
		stateC = (stateD + 67) % 128
		return name
	}

	/**
	 * Worked trace through invoke: stateC is 78 on entry, so stateD becomes (78 + 101) % 128 = 51.
	 * On a hit, counter starts at 78, stateD becomes (78 + 119) % 128 = 69, then counter rises to
	 * 81. Because 81 is odd, the instance is returned.
	 */
	fun iAcessoBioSelfie(): getOpPackageName {
		stateD = (stateC + 101) % 128
		// A null result is treated as nothing registered and leads to the CaptureException built
		// below.
		val instance = ServiceLocator.getOrNull(getOpPackageName::class)
		if (instance != null) {
			var counter = stateC
			stateD = (counter + 119) % 128
			if (instance != null) {
				val name = instance as getOpPackageName
				counter += 3
				stateD = counter % 128
				// The parity of counter decides the outcome: odd returns the instance, while even
				// throws a NullPointerException.
				if (counter % 2 != 0) {
					return name
				}
				throw NullPointerException()
			}
			val message = arrayOfNulls<Any>(1)
			decodeString(
				(43976 - View.getDefaultSize(0, 0)).toChar(),
				96 - (ViewConfiguration.getScrollBarSize() shr 8),
				KeyEvent.getModifierMetaStateMask().toByte() + 1,
				message
			)
			throw NullPointerException((message[0] as String).intern())
		}
		// Miss path: the message is the qualified class name followed by text from decodeString.
		// The text is interned, so equal messages share one String instance.
		val typeName = getOpPackageName::class.qualifiedName
		val key = (40643 - TextUtils.getOffsetBefore("", 0)).toChar()
		val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
		val length = 27 - packedPositionForChild.sign
		val offset = 96 - TextUtils.indexOf("", "")
		val message = arrayOfNulls<Any>(1)
		decodeString(key, length, offset, message)
		throw CaptureException(typeName + (message[0] as String).intern())
	}

	/**
	 * Builds a string of [count] * 3 + 1 bytes from [encodedData], starting at [offset] * 4 + 4,
	 * and stores it in out[0].
	 */
	private fun decodeBytes(count: Int, offset: Int, seed: Short, out: Array<Any?>) {
		// The first byte is seed + 97, and each later byte adds the next table byte to a running
		// sum. Example: count 1 gives size 4 and, with offset 0, reads data[4], data[5] and
		// data[6] after writing the seed byte.
		val data = encodedData
		var index = offset * 4 + 4
		var value = seed + 97
		val size = count * 3 + 1
		val result = ByteArray(size)
		val last = size - 1
		var position: Int
		if (data == null) {
			var next = index
			next++
			position = 0
			value = index + value
			index = next
		} else {
			position = 0
		}
		while (true) {
			// The write comes before the end check, so the last slot is filled before the method
			// returns.
			result[position] = value.toByte()
			if (position == last) {
				// ISO_8859_1 maps each byte to exactly one char from 0 to 255, so the string
				// length equals size.
				out[0] = String(result, Charsets.ISO_8859_1)
				return
			}
			// The !! throws NullPointerException when the table is null and more than one byte is
			// requested.
			val step = data!![index]
			position++
			index++
			value = step + value
		}
	}

	/**
	 * Decodes [length] characters of [charTable] from [offset] with [key] through methods
	 * looked up by reflection, and stores the result in out[0].
	 */
	private fun decodeString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
		// coroutineState.dispatchDisplayHint serves as the loop index for both passes and is reset
		// to 0 before each one.
		val coroutineState = KeyedSliceCursor()
		val values = LongArray(length)
		coroutineState.dispatchDisplayHint = 0
		stateB = (stateA + 91) % 128
		// The loop changes no index itself. It ends only once dispatchDisplayHint, passed to the
		// third reflective method at the end of each step, reaches length.
		while (true) {
			val index = coroutineState.dispatchDisplayHint
			if (index >= length) {
				break
			}
			// The parity of stateB + 47 picks one of two branches. Each branch resolves the same
			// three cache keys, so both feed identical methods once cached.
			val branch = stateB + 47
			stateA = branch % 128
			if (branch % 2 != 0) {
				val symbol = charTable[offset * index]
				try {
					val methodCache = DecoderClassResolver.closeOptionsMenu
					// Methods are resolved only on a cache miss, through a class from
					// DecoderClassResolver.setX and a name from decodeBytes. Later calls in either
					// branch, or in the final pass, reuse the stored Method.
					var method = methodCache[-227177655]
					if (method == null) {
						val type = DecoderClassResolver.setX(
							944 - TextUtils.indexOf("", ""),
							ImageFormat.getBitsPerPixel(0) + 60,
							((KeyEvent.getMaxKeyCode() shr 16) + 48347).toChar()
						) as Class<*>
						val name = arrayOfNulls<Any>(1)
						decodeBytes(0, 0, encodedData!!.size.toByte().toShort(), name)
						method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
						methodCache[-227177655] = method
					}
					// invoke with a null receiver calls a static method. Its result must be a
					// boxed Long, otherwise the cast throws.
					val charValue = (method as Method).invoke(null, symbol.code) as Long

					val position = coroutineState.dispatchDisplayHint.toLong()
					var mixMethod = methodCache[1361024280]
					if (mixMethod == null) {
						val type = DecoderClassResolver.setX(
							View.MeasureSpec.makeMeasureSpec(0, 0) + 3128,
							27 - android.os.Process.getGidForName(""),
							(-1 - MotionEvent.axisFromString("")).toChar()
						) as Class<*>
						val name = arrayOfNulls<Any>(1)
						decodeBytes(0, 0, 0, name)
						val longType = Long::class.javaPrimitiveType
						mixMethod = type.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
						methodCache[1361024280] = mixMethod
					}
					// Each character's value mixes the converted table char, its position, longKey
					// and the key char's code.
					values[index] = (mixMethod as Method).invoke(null, charValue, position, longKey, key.code) as Long

					var advanceMethod = methodCache[1381282073]
					if (advanceMethod == null) {
						val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
						val type = DecoderClassResolver.setX(
							zoomControlsTimeout.sign + 2534,
							27 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
							(android.os.Process.myPid() shr 22).toChar()
						) as Class<*>
						val name = arrayOfNulls<Any>(1)
						decodeBytes(0, 0, 3, name)
						advanceMethod = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
						methodCache[1381282073] = advanceMethod
					}
					(advanceMethod as Method).invoke(null, coroutineState, coroutineState)
				} catch (e: Throwable) {
					// Method.invoke wraps the callee's exception in InvocationTargetException.
					// Rethrowing the cause surfaces the original error to callers.
					throw e.cause ?: e
				}
			} else {
				val symbol = charTable[offset + index]
				try {
					val methodCache = DecoderClassResolver.closeOptionsMenu
					var method = methodCache[-227177655]
					if (method == null) {
						val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
						val type = DecoderClassResolver.setX(
							945 - globalActionKeyTimeout.sign,
							58 - TextUtils.lastIndexOf("", '0', 0),
							(ExpandableListView.getPackedPositionChild(0L) + 48348).toChar()
						) as Class<*>
						val name = arrayOfNulls<Any>(1)
						decodeBytes(0, 0, encodedData!!.size.toByte().toShort(), name)
						method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
						methodCache[-227177655] = method
					}
					val charValue = (method as Method).invoke(null, symbol.code) as Long

					val position = coroutineState.dispatchDisplayHint.toLong()
					var mixMethod = methodCache[1361024280]
					if (mixMethod == null) {
						val first = (ViewConfiguration.getPressedStateDuration() shr 16) + 3128
						val second = 27 - android.os.Process.getGidForName("")
						val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
						val type = DecoderClassResolver.setX(
							first,
							second,
							(if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
						) as Class<*>
						val name = arrayOfNulls<Any>(1)
						decodeBytes(0, 0, 0, name)
						val longType = Long::class.javaPrimitiveType
						mixMethod = type.getMethod(name[0] as String, longType, longType, longType, Int::class.javaPrimitiveType)
						methodCache[1361024280] = mixMethod
					}
					values[index] = (mixMethod as Method).invoke(null, charValue, position, longKey, key.code) as Long

					var advanceMethod = methodCache[1381282073]
					if (advanceMethod == null) {
						val type = DecoderClassResolver.setX(
							2535 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
							27 - View.MeasureSpec.getMode(0),
							(TextUtils.lastIndexOf("", '0') + 1).toChar()
						) as Class<*>
						val name = arrayOfNulls<Any>(1)
						decodeBytes(0, 0, 3, name)
						advanceMethod = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
						methodCache[1381282073] = advanceMethod
					}
					(advanceMethod as Method).invoke(null, coroutineState, coroutineState)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
		}

		// Second pass: each output char is the low 16 bits of its mixed value, and the loop again
		// advances only through the reflective method.
		val chars = CharArray(length)
		coroutineState.dispatchDisplayHint = 0
		while (true) {
			val index = coroutineState.dispatchDisplayHint
			if (index >= length) {
				out[0] = String(chars)
				return
			}
			chars[index] = values[index].toInt().toChar()
			try {
				val methodCache = DecoderClassResolver.closeOptionsMenu
				var advanceMethod = methodCache[1381282073]
				if (advanceMethod == null) {
					val type = DecoderClassResolver.setX(
						(ViewConfiguration.getFadingEdgeLength() shr 16) + 2535,
						View.getDefaultSize(0, 0) + 27,
						Color.red(0).toChar()
					) as Class<*>
					val name = arrayOfNulls<Any>(1)
					decodeBytes(0, 0, 3, name)
					advanceMethod = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
					methodCache[1381282073] = advanceMethod
				}
				(advanceMethod as Method).invoke(null, coroutineState, coroutineState)
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
		}
	}

    // Members of the CaptureServiceProvider piece (.2): the registered CaptureService.
    private var encodedBytes: ByteArray? = null
    private var seedValue: Int = 0
    /**
     * Counters for the second piece, also kept modulo 128. Their parity picks branches in the
     * second decodeString.
     */
    private var serviceStateA: Int = 0
    private var serviceStateB: Int = 0
    private var indexState: Int = 0
    private var maxEmsState: Int = 0
    /**
     * displayHint, drawableState and offsetKey are fixed keys set by initKeys. displayHint and
     * offsetKey are XORed with a fixed 64-bit mask before use as offsets.
     */
    private var displayHint: Int = 0
    private var drawableState: Int = 0
    private var offsetKey: Int = 0
    /**
     * When non-null, selfieBytes selects the byte-table branches in the second decodeString;
     * otherwise shortTable is read.
     */
    private var selfieBytes: ByteArray? = null
    private var shortTable: ShortArray? = null

    /**
     * initEncodedBytes runs first so decodeName has its table, and initKeys then sets the keys.
     * maxEmsState ends at (0 + 91) % 128 = 91.
     */
    init {
        initEncodedBytes()
        serviceStateA = 0
        serviceStateB = 1
        indexState = 0
        maxEmsState = 1
        initKeys()
        val i = indexState + 91
        maxEmsState = i % 128
    }

    // Builds a string from the key tables; method lookups go through the shared reflection cache.
    private fun decodeString(
        lengthKey: Int,
        startIndex: Int,
        stateKey: Int,
        xorMask: Byte,
        delta: Short,
        result: Array<Any?>
    ) {
        // State and builder are local, so each call starts with an empty result. A length of zero
        // or less returns an empty string.
        val state = DecoderState()
        val builder = StringBuilder()
        val hint = displayHint

        // The output length comes from a reflective static method taking lengthKey and
        // displayHint. A result of -1 triggers the fallback below.
        var length: Int = try {
            val args = arrayOfNulls<Any>(2)
            args[1] = hint
            args[0] = lengthKey
            val cache = ReflectionCache.methods
            var method = cache[-1088808784]
            if (method == null) {
                val classOffset = 1151 - View.combineMeasuredStates(0, 0)
                val classLength = 62 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                val type = ReflectionCache.loadClass(
                    classOffset,
                    classLength,
                    (15669 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
                ) as Class<*>
                val first: Byte = 0
                val second: Byte = first
                val name = arrayOfNulls<Any>(1)
                decodeName(first, second.toShort(), second.toInt(), name)
                val methodName = name[0] as String
                val parameterTypes = arrayOfNulls<Class<*>>(2)
                parameterTypes[0] = Int::class.javaPrimitiveType
                parameterTypes[1] = parameterTypes[0]
                method = type.getMethod(methodName, *parameterTypes)
                cache.put(-1088808784, method)
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // flag records that the fallback ran. It later adds one to the starting table position.
        val flag = if (length == -1) 1 else 0
        if (flag != 0) {
            val counter = serviceStateA + 103
            serviceStateB = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            var bytes = selfieBytes
            if (bytes != null) {
                val size = bytes.size
                val mapped = ByteArray(size)
                // Each byte of selfieBytes passes through a reflective int-to-byte method into a
                // fresh copy, so selfieBytes itself is not modified.
                for (index in 0 until size) {
                    val value = bytes[index]
                    val mappedValue = try {
                        val args = arrayOf<Any?>(value.toInt())
                        val cache = ReflectionCache.methods
                        var method = cache[-420608873]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                View.MeasureSpec.getSize(0) + 2838,
                                View.MeasureSpec.getMode(0) + 27,
                                (12529 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first + 5).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second.toShort(), (second - 5).toByte().toInt(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-420608873, method)
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedValue
                }
                bytes = mapped
            }
            if (bytes != null) {
                val table = selfieBytes
                val keyValue = offsetKey
                // The same cached length method maps startIndex and offsetKey to the table slot
                // that holds the fallback length.
                val tableIndex: Int = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = keyValue
                    args[0] = startIndex
                    val cache = ReflectionCache.methods
                    var method = cache[-1088808784]
                    if (method == null) {
                        val classOffset = 1151 - (ViewConfiguration.getEdgeSlop() shr 16)
                        val classLength = TextUtils.indexOf("", '0', 0) + 63
                        val uptime = SystemClock.uptimeMillis()
                        val type = ReflectionCache.loadClass(
                            classOffset,
                            classLength,
                            ((if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 15668).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second.toShort(), second.toInt(), name)
                        val methodName = name[0] as String
                        val parameterTypes = arrayOfNulls<Class<*>>(2)
                        parameterTypes[0] = Int::class.javaPrimitiveType
                        parameterTypes[1] = parameterTypes[0]
                        method = type.getMethod(methodName, *parameterTypes)
                        cache.put(-1088808784, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Fallback length: the masked table byte plus the masked displayHint, truncated to
                // a signed byte, so the result lies in -128..127.
                length = ((table!![tableIndex].toLong() xor 0x24b86a7566065f57L).toInt().toByte() +
                        (displayHint.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
            } else {
                // Without a byte table, the length comes from shortTable at startIndex plus the
                // masked offsetKey, truncated to a 16-bit short.
                length = ((shortTable!![startIndex + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()]
                    .toLong() xor 0x24b86a7566065f57L).toInt().toShort() +
                        (displayHint.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
                val counter2 = serviceStateA + 93
                serviceStateB = counter2 % 128
            }
        }

        // Zero or a negative length skips decoding and leaves the builder empty.
        if (length > 0) {
            val base = startIndex + length - 2 + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()
            val extra: Int
            // Trace: with flag 1 the test compares 12 with 85 and sets extra to 1, while with flag
            // 0 it compares 85 with 85 and sets extra to 0.
            if ((if (flag != 0) 12 else 85) != 85) {
                val counter = serviceStateA + 35
                serviceStateB = counter % 128
                extra = 1
            } else {
                extra = 0
            }
            state.position = base + extra
            val key = drawableState
            // The first character comes from a reflective call that gets state, stateKey,
            // drawableState and builder. It must return the StringBuilder, and state.current then
            // holds that character.
            val appended = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = key
                args[1] = stateKey
                args[0] = state
                val cache = ReflectionCache.methods
                var method = cache[-773666553]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        TextUtils.indexOf("", '0', 0) + 2918,
                        28 - KeyEvent.getModifierMetaStateMask().toByte(),
                        (31082 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                    ) as Class<*>
                    val size = encodedBytes!!.size.toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, size.toShort(), (size - 4).toByte().toInt(), name)
                    val methodName = name[0] as String
                    val parameterTypes = arrayOfNulls<Class<*>>(4)
                    parameterTypes[0] = Any::class.java
                    parameterTypes[1] = Int::class.javaPrimitiveType
                    parameterTypes[2] = parameterTypes[1]
                    parameterTypes[3] = Any::class.java
                    method = type.getMethod(methodName, *parameterTypes)
                    cache.put(-773666553, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (appended as StringBuilder).append(state.current)
            state.previous = state.current

            // Only whether bytes is null feeds useBytes. The loop below reads selfieBytes and
            // shortTable directly.
            var bytes = selfieBytes
            if (bytes != null) {
                val size = bytes.size
                val mapped = ByteArray(size)
                for (index in 0 until size) {
                    mapped[index] = (bytes[index].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
                }
                bytes = mapped
            }
            val useBytes = if (bytes != null) 1 else 0
            state.index = 1

            // Each later character adds a transformed table value to the previous one, so one
            // wrong value shifts every following character.
            while (state.index < length) {
                if (useBytes != 0) {
                    val counter = serviceStateA + 67
                    serviceStateB = counter % 128
                    val previous: Char
                    val shifted: Int
                    if (counter % 2 == 0) {
                        val table = selfieBytes
                        val position = state.position
                        state.position = position + 0
                        val value = (table!![position] + 2645981833535577943L).toInt().toByte()
                        previous = state.previous
                        shifted = value - delta
                    } else {
                        // state.position-- reads the table backwards, one slot per character.
                        val value = (selfieBytes!![state.position--].toLong() xor 0x24b86a7566065f57L)
                            .toInt().toByte()
                        previous = state.previous
                        shifted = value + delta
                    }
                    // Example: previous code 100, shifted byte 3 and xorMask 1 give 3 xor 1 = 2,
                    // so the new char code is 102.
                    state.current = (previous.code + (shifted.toByte().toInt() xor xorMask.toInt())).toChar()
                } else {
                    // The short-table branch applies the same recurrence to 16-bit values.
                    val value = (shortTable!![state.position--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
                    state.current =
                        (state.previous.code + ((value + delta).toShort().toInt() xor xorMask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.index++
            }
        }

        result[0] = builder.toString()
    }

    /**
     * Sets the fixed keys and a non-null selfieBytes. This must run before the second
     * decodeString, which reads all of them.
     */
    internal fun initKeys() {
        drawableState = -445797177
        displayHint = 1711693675
        offsetKey = 538255658
        selfieBytes = byteArrayOf()
    }

    /**
     * With maxEmsState at 91 from init, i is 148, which is even, so the first branch runs and
     * indexState becomes 20. A found service is cast to CaptureService and returned.
     */
    @JvmStatic
    fun provide(): CaptureService {
        val i = maxEmsState + 57
        indexState = i % 128
        run lookup@{
            val service: Any?
            if (i % 2 == 0) {
                service = ServiceRegistry.find(CaptureService::class)
                if (service == null) {
                    return@lookup
                }
            } else {
                service = ServiceRegistry.find(CaptureService::class)
                val missing: Int
                val zero = 8 / 0
                missing = if (service != null) 0 else 1
                if (missing == 1) {
                    return@lookup
                }
            }
            if (service != null) {
                val counter = maxEmsState + 57
                indexState = counter % 128
                return service as CaptureService
            }
            val lengthKey = (ViewConfiguration.getTouchSlop() shr 8) + 53
            val uptime = SystemClock.uptimeMillis()
            val startIndex = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 1175682686
            val stateKey = 2090077406 - (ViewConfiguration.getWindowTouchSlop() shr 8)
            val xorMask = (44 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toByte()
            val delta = (ViewConfiguration.getPressedStateDuration() shr 16).toShort()
            val out = arrayOfNulls<Any>(1)
            decodeString(lengthKey, startIndex, stateKey, xorMask, delta, out)
            throw NullPointerException((out[0] as String).intern())
        }
        // No instance registered for the service type.
        val name = CaptureService::class.qualifiedName
        // Miss path: the message is the qualified type name plus text decoded from these derived
        // keys, interned before the throw.
        val lengthKey = -32 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
        val startIndex = -1175682574 - TextUtils.lastIndexOf("", '0', 0)
        val stateKey = 2090077328 - Gravity.getAbsoluteGravity(0, 0)
        val xorMask = (Drawable.resolveOpacity(0, 0) + 117).toByte()
        val delta = (TextUtils.lastIndexOf("", '0', 0) + 1).toShort()
        val out = arrayOfNulls<Any>(1)
        decodeString(lengthKey, startIndex, stateKey, xorMask, delta, out)
        throw CaptureException(name + (out[0] as String).intern())
    }

    // Builds a method name from running sums over the encoded byte table.
    private fun decodeName(offset: Byte, seed: Short, halfLength: Int, result: Array<Any?>) {
        // The first byte is seed + 105, then each step adds the next table byte. Example:
        // halfLength 2 with offset 0 gives size 5 and reads source[4] to source[7]. halfLength 0
        // gives one byte and no table read.
        var value = seed + 105
        val source = encodedBytes
        var position = 3 - offset * 2
        val size = halfLength * 2 + 1
        val bytes = ByteArray(size)
        val last = size - 1
        var index: Int
        if (source == null) {
            value = position + last
            index = 0
        } else {
            index = 0
        }
        while (true) {
            bytes[index] = value.toByte()
            position++
            val next = index + 1
            if (index == last) {
                // Masking with 0xff maps each signed byte to a char from 0 to 255, the same
                // mapping as ISO_8859_1.
                result[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            val step = source!![position]
            index = next
            value += step
        }
    }

    /**
     * Sets the table decodeName reads. It is called from init before initKeys.
     */
    internal fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        seedValue = 64
    }
}
