package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/**
 * Supplies a StateUrlProvider: invoking the object calls didEnterBackgroundNotification, which
 * wraps a registered SaveState in a SavedStateUrlProvider, or else throws CaptureException with
 * the SaveState simple name plus a decoded string. decryptString works through key and table char
 * arrays one output char at a time; reflected helpers found through ReflectionCache derive indices
 * from a CipherState, update it, and return a swapped table char. Each output char is the carry
 * xor the encrypted char, further xored with charKey, intKey and longKey combined with KEY_MASK.
 * The init block must set stringBytes and the keys before any decode.
 */
internal object SaveStateUrlFactory : () -> StateUrlProvider {

	// 0xa42989001ed1bf84 as a signed long
	private const val KEY_MASK = -0x5bd676ffe12e407cL

	/**
	 * Byte source read by decodeName; set by initStringBytes.
	 */
	private var stringBytes: ByteArray? = null
	private var stringSeed = 0
	/**
	 * These three keys are combined with KEY_MASK for every output char.
	 */
	private var charKey = '\u0000'
	private var longKey = 0L
	private var intKey = 0
	private var cipherCounter = 0
	private var cipherParity = 0
	private var invokeCounter = 0
	private var invokeParity = 0

	/**
	 * initStringBytes and initKeys must run before any decode reads their fields.
	 */
	init {
		initStringBytes()
		cipherCounter = 0
		cipherParity = 1
		invokeCounter = 0
		invokeParity = 1
		initKeys()
		val step = invokeParity + 125
		invokeCounter = step % 128
		if (step % 2 != 0) {
			val quotient = 60 / 0
		}
	}

	// Decodes [encryptedText] with the key and table strings and stores the result in out[0].
	private fun decryptString(
		keyText: String?,
		encryptedText: String?,
		tableText: String?,
		offset: Int,
		seed: Char,
		out: Array<Any?>
	) {
		var counter = cipherCounter
		val startStep = counter + 93
		cipherParity = startStep % 128
		val tableChars: CharArray?
		if (tableText == null) {
			tableChars = null
		} else {
			counter += 51
			cipherParity = counter % 128
			if (counter % 2 == 0) {
				tableText.toCharArray()
				throw NullPointerException()
			}
			tableChars = tableText.toCharArray()
		}
		val encrypted = encryptedText?.toCharArray()
		val keyChars = keyText?.toCharArray()
		val state = CipherState()
		// keyText and encryptedText must be non-null, because the !! operators throw otherwise.
		val keyLength = keyChars!!.size
		val key = CharArray(keyLength)
		val tableLength = tableChars!!.size
		val table = CharArray(tableLength)
		// key and table are changed for every char below, so the work is done on copies.
		System.arraycopy(keyChars, 0, key, 0, keyLength)
		System.arraycopy(tableChars, 0, table, 0, tableLength)
		// seed alters key[0] and offset is added to table[2], so key needs at least 1 char and
		// table at least 3.
		key[0] = (key[0].code xor seed.code).toChar()
		table[2] = table[2] + offset.toChar().code
		val outputLength = encrypted!!.size
		val output = CharArray(outputLength)
		state.index = 0
		while (state.index < outputLength) {
			val cache: MutableMap<Any?, Any?>
			val tableIndex: Int
			val keyIndex: Int
			try {
				cache = ReflectionCache.methods
				// Two cached reflected methods read the table index and the key index from the
				// state for this char.
				var first = cache[1265898568]
				if (first == null) {
					val type = ReflectionCache.loadClass(
						2838 - (android.os.Process.myTid() shr 22),
						TextUtils.getOffsetAfter("", 0) + 27,
						(12528 - MotionEvent.axisFromString("")).toChar()
					) as Class<*>
					val low: Byte = 0
					val high = (low - 1).toByte()
					val name = arrayOfNulls<Any>(1)
					decodeName(low.toShort(), high.toInt(), (-high).toByte(), name)
					first = type.getMethod(name[0] as String, Any::class.java)
					cache[1265898568] = first
				}
				tableIndex = (first as Method).invoke(null, state) as Int
				var second = cache[744575383]
				if (second == null) {
					val classOffset = Color.alpha(0) + 2749
					val complex = TypedValue.complexToFloat(0)
					val type = ReflectionCache.loadClass(
						classOffset,
						(if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 28,
						TextUtils.indexOf("", "", 0).toChar()
					) as Class<*>
					val low: Byte = 0
					val high = (low - 1).toByte()
					val name = arrayOfNulls<Any>(1)
					decodeName(low.toShort(), high.toInt(), (high + 3).toByte(), name)
					second = type.getMethod(name[0] as String, Any::class.java)
					cache[744575383] = second
				}
				keyIndex = (second as Method).invoke(null, state) as Int
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
			// The key is cycled by index modulo 4, e.g. index 5 uses key[1], so key needs at least
			// 4 chars.
			val keyProduct = key[state.index % 4].code * 32718
			val tableChar = table[tableIndex]
			// This helper updates state from the key product and the table char; state.carry is
			// read after the swap.
			try {
				var method = cache[199378119]
				if (method == null) {
					val cpuTime = android.os.Process.getElapsedCpuTime()
					val type = ReflectionCache.loadClass(
						(if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 478,
						53 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
						(TextUtils.indexOf("", '0', 0, 0) + 23106).toChar()
					) as Class<*>
					val low: Byte = 0
					val size = stringBytes!!.size.toByte()
					val name = arrayOfNulls<Any>(1)
					decodeName(low.toShort(), (low - 1).toByte().toInt(), size, name)
					method = type.getMethod(
						name[0] as String,
						Any::class.java,
						Int::class.javaPrimitiveType,
						Int::class.javaPrimitiveType
					)
					cache[199378119] = method
				}
				(method as Method).invoke(null, state, keyProduct, tableChar.code)
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
			// The second helper gets the product of key[keyIndex] and the same table char and
			// returns the char to be stored.
			val swapProduct = key[keyIndex].code * 32718
			val swapChar = table[tableIndex]
			val swapped: Char
			try {
				var method = cache[-2076049582]
				if (method == null) {
					val type = ReflectionCache.loadClass(
						Color.red(0) + 1925,
						TextUtils.getCapsMode("", 0, 0) + 42,
						(22068 - TextUtils.getOffsetBefore("", 0)).toChar()
					) as Class<*>
					val low: Byte = 0
					val high = (low - 1).toByte()
					val name = arrayOfNulls<Any>(1)
					decodeName(low.toShort(), high.toInt(), (high + 1).toByte(), name)
					method = type.getMethod(
						name[0] as String,
						Int::class.javaPrimitiveType,
						Int::class.javaPrimitiveType
					)
					cache[-2076049582] = method
				}
				swapped = (method as Method).invoke(null, swapProduct, swapChar.code) as Char
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
			// Writing back into table and key makes each char's result depend on all earlier
			// chars.
			table[keyIndex] = swapped
			key[keyIndex] = state.carry
			val carry = key[keyIndex]
			val index = state.index
			// Only the low 16 bits survive the toChar below, so each xor term contributes only its
			// low 16 bits.
			val mixed = (carry.code xor encrypted[index].code).toLong() xor
				(longKey xor KEY_MASK) xor
				(intKey.toLong() xor KEY_MASK).toInt().toLong() xor
				(charKey.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
			output[index] = mixed.toInt().toChar()
			state.index = index + 1
		}
		// out[0] receives the result only when endStep is even.
		val result = String(output)
		val endStep = cipherParity + 17
		cipherCounter = endStep % 128
		if (endStep % 2 == 0) {
			out[0] = result
			return
		}
		throw NullPointerException()
	}

	/**
	 * Key values that decryptString combines with KEY_MASK.
	 */
	fun initKeys() {
		charKey = '\ubf84'
		intKey = 517062532
		longKey = -4100028899290751911L
	}

	/**
	 * Returns a provider when a SaveState is registered; otherwise it always throws.
	 */
	fun didEnterBackgroundNotification(): StateUrlProvider {
		val saved = DependencyRegistry.getOrNull(SaveState::class)
		if (saved != null) {
			return SavedStateUrlProvider(saved as SaveState)
		}
		val typeName = SaveState::class.simpleName
		val offset = ExpandableListView.getPackedPositionGroup(0L)
		// offset and seed come from platform calls on zero arguments, added to fixed numbers.
		val seed = (View.resolveSize(0, 0) + 60780).toChar()
		val out = arrayOfNulls<Any>(1)
		decryptString(
			"",
			"",
			"", offset, seed, out
		)
		throw CaptureException(typeName + (out[0] as String).intern())
	}

	/**
	 * An odd step returns the provider directly.
	 */
	override fun invoke(): StateUrlProvider {
		val step = invokeCounter + 113
		invokeParity = step % 128
		if (step % 2 != 0) {
			return didEnterBackgroundNotification()
		}
		didEnterBackgroundNotification()
		throw NullPointerException()
	}

	/**
	 * Builds 1-count*4 bytes: the first is 121-base, and each next one subtracts stringBytes at a
	 * position that starts at start+5 and moves up by one; count -1 gives 5 bytes.
	 */
	private fun decodeName(count: Short, start: Int, base: Byte, out: Array<Any?>) {
		var value = 121 - base
		val size = 1 - count * 4
		val bytes = stringBytes
		var position = start + 4
		val decoded = ByteArray(size)
		var written = -1
		val last = size - 1
		if (bytes == null) {
			written = -1
			value = -position + value
		}
		while (true) {
			written++
			decoded[written] = value.toByte()
			if (written == last) {
				// ISO-8859-1 gives one char per byte.
				out[0] = String(decoded, Charsets.ISO_8859_1)
				return
			}
			position++
			value = -bytes!![position] + value
		}
	}

	/**
	 * Must run before decodeName reads stringBytes.
	 */
	fun initStringBytes() {
		stringBytes = byteArrayOf()
		stringSeed = 179
	}
}
