package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

/**
 * Supplies a StateIdProvider on demand: invoking the object calls automaticHint, which returns a
 * SavedStateIdProvider around a SaveState found in DependencyRegistry, or else throws
 * CaptureException with a message built from the SaveState simple name plus a decoded string.
 * decryptString produces that string with a Feistel-style loop over FeistelBlock; it resolves
 * helper methods by reflection through ReflectionCache and gets their names from decodeName. Both
 * decoders read stringBytes and keySchedule, so the init block must fill these before any decode
 * runs. The counter and parity fields change between steps, and the round loop picks its branch
 * from them.
 */
internal object SaveStateIdFactory : () -> StateIdProvider {
	/**
	 * Byte source read by decodeName; set by initStringBytes.
	 */
	private var stringBytes: ByteArray? = null
	private var stringSeed = 0
	/**
	 * Key words that are passed through a reflected int-to-int method and then copied into the
	 * per-decode key array.
	 */
	private var keySchedule: IntArray? = null
	/**
	 * cipherCounter and cipherParity are updated throughout decryptString; the round loop branches
	 * on their parity.
	 */
	private var cipherCounter = 0
	private var cipherParity = 0
	private var invokeCounter = 0
	private var invokeParity = 0

	/**
	 * initStringBytes and initKeySchedule must run first, since every decode reads the fields they
	 * set.
	 */
	init {
		initStringBytes()
		cipherCounter = 0
		cipherParity = 1
		invokeCounter = 0
		invokeParity = 1
		initKeySchedule()
		val step = invokeParity + 23
		invokeCounter = step % 128
	}

	// Decodes a string of [length] characters from the int pairs in [data] and stores it in out[0].
	private fun decryptString(data: IntArray, length: Int, out: Array<Any?>) {
		// block carries the current pair index plus the left and right 32-bit halves between the
		// reflected helpers.
		val block = FeistelBlock()
		val halves = CharArray(4)
		// Each pass reads two ints and writes four chars at index*2, so a data array of 4 ints
		// gives room for 8 chars.
		val decoded = CharArray(data.size * 2)
		var schedule = keySchedule
		if (schedule != null) {
			val converted = IntArray(schedule.size)
			for (i in schedule.indices) {
				val value = schedule[i]
				converted[i] = try {
					val cache = ReflectionCache.methods
					// The method is resolved once and cached under this key, so later keys and
					// later decodes skip the lookup.
					var method = cache[556071934]
					if (method == null) {
						val type = ReflectionCache.loadClass(
							KeyEvent.getDeadChar(0, 0) + 1995,
							(ViewConfiguration.getLongPressTimeout() shr 16) + 27,
							(51863 - Color.blue(0)).toChar()
						) as Class<*>
						val first: Byte = 0
						val second = (first + 1).toByte()
						val name = arrayOfNulls<Any>(1)
						decodeName(first, second, (second - 1).toByte().toShort(), name)
						method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
						cache[556071934] = method
					}
					(method as Method).invoke(null, value) as Int
				} catch (e: Throwable) {
					// Rethrowing the cause surfaces the helper's own exception instead of the
					// reflection wrapper.
					throw e.cause ?: e
				}
			}
			schedule = converted
		}
		// keyCount comes from the converted schedule; the second conversion below supplies the
		// values that are copied into keys.
		val keyCount = schedule!!.size
		val keys = IntArray(keyCount)
		var source = keySchedule
		if (source != null) {
			val converted = IntArray(source.size)
			for (i in source.indices) {
				val value = source[i]
				converted[i] = try {
					val cache = ReflectionCache.methods
					var method = cache[556071934]
					if (method == null) {
						val type = ReflectionCache.loadClass(
							TextUtils.lastIndexOf("", '0', 0, 0) + 1996,
							26 - ExpandableListView.getPackedPositionChild(0L),
							((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 51863).toChar()
						) as Class<*>
						val first: Byte = 0
						val second = (first + 1).toByte()
						val name = arrayOfNulls<Any>(1)
						decodeName(first, second, (second - 1).toByte().toShort(), name)
						method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
						cache[556071934] = method
					}
					(method as Method).invoke(null, value) as Int
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
			val sourceStep = cipherParity + 37
			cipherCounter = sourceStep % 128
			source = converted
		}
		System.arraycopy(source, 0, keys, 0, keyCount)
		block.index = 0
		// block.index is not changed in this loop body; it is only passed to the reflected call at
		// the end of each pass.
		while (block.index < data.size) {
			val blockStep = cipherParity + 37
			cipherCounter = blockStep % 128
			var position = block.index
			val word = data[position]
			// Splits two ints into four 16-bit chars, e.g. word 0x12345678 gives 0x1234 and
			// 0x5678.
			halves[0] = (word shr 16).toChar()
			halves[1] = word.toChar()
			halves[2] = (data[position + 1] shr 16).toChar()
			position++
			halves[3] = data[position].toChar()
			// Rebuilds the two 32-bit halves from the four chars.
			block.left = (halves[0].code shl 16) + halves[1].code
			block.right = (halves[2].code shl 16) + halves[3].code
			// The keys are prepared before the rounds and again after each block.
			FeistelBlock.prepareKeys(keys)
			var round = 0
			while (round < 16) {
				val roundStep = cipherCounter + 29
				cipherParity = roundStep % 128
				// Both branches do the same round: xor the left half with keys[round], mix it,
				// combine it through the reflected helper, then swap the halves.
				if (roundStep % 2 != 0) {
					block.left = block.left xor keys[round]
					val mixed = FeistelBlock.roundFunction(block.left)
					val result = try {
						val cache = ReflectionCache.methods
						var method = cache[1314769320]
						if (method == null) {
							val classOffset = Drawable.resolveOpacity(0, 0) + 2105
							val packed = ExpandableListView.getPackedPositionForGroup(0)
							val type = ReflectionCache.loadClass(
								classOffset,
								(if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 39,
								KeyEvent.normalizeMetaState(0).toChar()
							) as Class<*>
							val first: Byte = 0
							val second = first
							val name = arrayOfNulls<Any>(1)
							decodeName(first, second, second.toShort(), name)
							method = type.getMethod(
								name[0] as String,
								Any::class.java,
								Int::class.javaPrimitiveType,
								Any::class.java,
								Any::class.java
							)
							cache[1314769320] = method
						}
						(method as Method).invoke(null, block, mixed, block, block) as Int
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					// Standard Feistel swap: the old right half becomes left, and the combined
					// value becomes right.
					block.left = block.right
					block.right = result
					round++
					continue
				}
				block.left = block.left xor keys[round]
				val mixed = FeistelBlock.roundFunction(block.left)
				val result = try {
					val cache = ReflectionCache.methods
					var method = cache[1314769320]
					if (method == null) {
						val classOffset = Color.blue(0) + 2105
						val elapsed = SystemClock.elapsedRealtime()
						val type = ReflectionCache.loadClass(
							classOffset,
							40 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
							(ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
						) as Class<*>
						val first: Byte = 0
						val second = first
						val name = arrayOfNulls<Any>(1)
						decodeName(first, second, second.toShort(), name)
						method = type.getMethod(
							name[0] as String,
							Any::class.java,
							Int::class.javaPrimitiveType,
							Any::class.java,
							Any::class.java
						)
						cache[1314769320] = method
					}
					(method as Method).invoke(null, block, mixed, block, block) as Int
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				block.left = block.right
				block.right = result
				round += 27
			}
			// The final step xors with keys[16] and keys[17], so keys must hold at least 18
			// entries.
			val left = block.left
			val right = block.right
			val newRight = left xor keys[16]
			block.right = newRight
			val newLeft = right xor keys[17]
			block.left = newLeft
			// ushr keeps the high 16 bits free of sign extension before the conversion to char.
			halves[0] = (newLeft ushr 16).toChar()
			halves[1] = newLeft.toChar()
			halves[2] = (newRight ushr 16).toChar()
			halves[3] = newRight.toChar()
			FeistelBlock.prepareKeys(keys)
			val index = block.index
			decoded[index * 2] = halves[0]
			decoded[index * 2 + 1] = halves[1]
			decoded[index * 2 + 2] = halves[2]
			decoded[index * 2 + 3] = halves[3]
			try {
				val cache = ReflectionCache.methods
				var method = cache[-686089221]
				if (method == null) {
					method = (ReflectionCache.loadClass(
						Color.green(0) + 58,
						(ViewConfiguration.getJumpTapTimeout() shr 16) + 46,
						(TextUtils.lastIndexOf("", '0', 0) + 12588).toChar()
					) as Class<*>).getMethod("", Any::class.java, Any::class.java)
					cache[-686089221] = method
				}
				(method as Method).invoke(null, block, block)
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
		}
		// Only the first length chars are kept, so length must not exceed data.size * 2.
		out[0] = String(decoded, 0, length)
	}

	fun initKeySchedule() {
		keySchedule = intArrayOf()
	}

	/**
	 * Returns a provider when a SaveState is registered; otherwise it always throws.
	 */
	fun automaticHint(): StateIdProvider {
		val saved = DependencyRegistry.getOrNull(SaveState::class)
		if (saved != null) {
			return SavedStateIdProvider(saved as SaveState)
		}
		val typeName = SaveState::class.simpleName
		val data = intArrayOf()
		val maxVolume = AudioTrack.getMaxVolume()
		// With a positive maximum volume the sign term is 1, so length is 28.
		val length = 29 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
		val out = arrayOfNulls<Any>(1)
		decryptString(data, length, out)
		// The decoded text is appended directly after the type's simple name.
		throw CaptureException(typeName + (out[0] as String).intern())
	}

	/**
	 * The counter updates around the call do not change the provider that is returned.
	 */
	override fun invoke(): StateIdProvider {
		val before = invokeParity + 91
		invokeCounter = before % 128
		val provider = automaticHint()
		val after = invokeParity + 33
		invokeCounter = after % 128
		return provider
	}

	/**
	 * Builds count*2+1 bytes: the first is second+107, and each next one is the previous value
	 * minus stringBytes at a position that starts at 4-first*3 and moves up by one; count 2 gives
	 * 5 bytes.
	 */
	private fun decodeName(first: Byte, second: Byte, count: Short, out: Array<Any?>) {
		var position = 4 - first * 3
		val bytes = stringBytes
		var value = second + 107
		val size = count * 2 + 1
		val decoded = ByteArray(size)
		var written = -1
		val last = size - 1
		if (bytes == null) {
			value = position + -value
			position++
		}
		while (true) {
			written++
			decoded[written] = value.toByte()
			if (written == last) {
				// ISO-8859-1 maps each byte to exactly one char, so the name has size chars.
				out[0] = String(decoded, Charsets.ISO_8859_1)
				return
			}
			value += -bytes!![position]
			position++
		}
	}

	/**
	 * Must run before decodeName reads stringBytes.
	 */
	fun initStringBytes() {
		stringBytes = byteArrayOf()
		stringSeed = 228
	}
}
