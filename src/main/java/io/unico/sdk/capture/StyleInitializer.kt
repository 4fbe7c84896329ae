/*
 * Supplies the StyleFormatter for CaptureFormatter's lazy property. invoke reads style, which
 * returns the instance registered in ServiceLocator or throws CaptureException carrying the class
 * name plus a message from decodeChars. That message comes from a 16-round block routine over
 * pairs of ints, with round keys derived from cipherKey through a cached reflected method.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method
import kotlin.jvm.internal.Reflection

internal object StyleInitializer : Function0<StyleFormatter> {

	// Static Initializer
	private var nameBytes: ByteArray? = null
	private var nameSeed = 0
	/**
	 * decodeChars reads roundKeys[0] to roundKeys[17], so whenever there is data to decode,
	 * cipherKey needs at least 18 entries.
	 */
	private var cipherKey: IntArray? = null

	// State counters of the obfuscated control flow
	private var cursor = 0
	private var cursorStep = 1
	private var stateIndex = 0
	private var stateStep = 1

	// Initialize
	init {
		initNameBytes()
		initKey()
		// stateIndex is 0 here, so step is 37 and stateStep becomes 37; because the step is odd,
		// init finishes.
		val step = stateIndex + 37
		stateStep = step % 128
		if (step % 2 == 0) throw null!!
	}

	// Properties
	val style: StyleFormatter
		get() {
			val step = stateIndex + 71
			stateStep = step % 128
			val instance = ServiceLocator.getOrNull(StyleFormatter::class)
			if (instance != null) {
				val current = stateStep
				val next = current + 93
				stateIndex = next % 128
				// When called from invoke on a first call, stateIndex is 6, so step is 77 and next
				// is 170, which is even and returns; stateIndex then becomes 102.
				if (next % 2 == 0) {
					val result = instance as StyleFormatter
					stateIndex = (current + 25) % 128
					return result
				}
				throw null!!
			}
			val name = StyleFormatter::class.qualifiedName
			// The second argument is how many decoded chars are kept, so it must not exceed twice
			// the size of the data array.
			val message = decodeChars(intArrayOf(), 28 - (ViewConfiguration.getScrollBarSize() shr 8))
			throw CaptureException(name + message.intern())
		}

	// Public Methods
	override fun invoke(): StyleFormatter {
		// stateStep is 37 after init, so step is 134 and stateIndex becomes 6; because the step is
		// even, the else branch runs.
		val step = stateStep + 97
		stateIndex = step % 128
		val style: StyleFormatter
		if (step % 2 != 0) {
			style = this.style
			val trap = 45 / 0
		} else {
			style = this.style
		}
		val next = stateStep + 117
		stateIndex = next % 128
		return style
	}

	// Private Methods

	// Decodes an obfuscated message from packed 32-bit blocks
	private fun decodeChars(data: IntArray, length: Int): String {
		// Each block takes two ints, splits them into 16-bit chars, rebuilds them as left and
		// right halves, runs 16 rounds and writes four chars at twice the block's position.
		// state.position is not advanced here; it changes only through the reflected call at the
		// end of each block.
		val state = BlockCipherState()
		val block = CharArray(4)
		val output = CharArray(data.size * 2)
		// This transformed copy of the key is used only for its size; the round key values come
		// from the second pass over cipherKey below.
		var key = cipherKey
		if (key != null) {
			val size = key.size
			val transformed = IntArray(size)
			val step = cursorStep + 33
			cursor = step % 128
			for (i in 0 until size) {
				val value = key[i]
				val result: Int
				try {
					val args = arrayOf<Any?>(value)
					val methods = ReflectionCache.methods
					var method = methods[556071934]
					if (method == null) {
						val maxVolume = AudioTrack.getMaxVolume()
						val owner = ReflectionCache.loadClass(
							(if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 1994,
							75 - AndroidCharacter.getMirror('0').code,
							(TextUtils.indexOf("", '0', 0, 0) + 51864).toChar()
						) as Class<*>
						method = owner.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
						methods[556071934] = method
					}
					result = (method as Method).invoke(null, *args) as Int
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				transformed[i] = result
			}
			key = transformed
		}
		val keyLength = key!!.size
		val roundKeys = IntArray(keyLength)
		var source = cipherKey
		if (source != null) {
			val size = source.size
			val transformed = IntArray(size)
			val step = cursorStep + 11
			cursor = step % 128
			for (i in 0 until size) {
				val value = source[i]
				val result: Int
				try {
					val args = arrayOf<Any?>(value)
					val methods = ReflectionCache.methods
					var method = methods[556071934]
					if (method == null) {
						val owner = ReflectionCache.loadClass(
							View.getDefaultSize(0, 0) + 1995,
							27 - TextUtils.getTrimmedLength(""),
							(51863 - View.combineMeasuredStates(0, 0)).toChar()
						) as Class<*>
						method = owner.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
						methods[556071934] = method
					}
					result = (method as Method).invoke(null, *args) as Int
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				transformed[i] = result
			}
			source = transformed
		}
		System.arraycopy(source!!, 0, roundKeys, 0, keyLength)
		state.position = 0
		while (state.position < data.size) {
			val step = cursorStep + 43
			cursor = step % 128
			val position = state.position
			val first = data[position]
			// shr 16 followed by toChar keeps bits 16 to 31, and toChar alone keeps bits 0 to 15;
			// for example, 0x00410042 gives 0x0041 and 0x0042.
			val c0 = (first shr 16).toChar()
			block[0] = c0
			val c1 = first.toChar()
			block[1] = c1
			val c2 = (data[position + 1] shr 16).toChar()
			block[2] = c2
			val c3 = data[position + 1].toChar()
			block[3] = c3
			// This rebuilds first exactly, since c1.code lies in 0 to 65535 and cannot carry into
			// the high half.
			state.left = (c0.code shl 16) + c1.code
			state.right = (c2.code shl 16) + c3.code
			BlockCipherState.prepareKey(roundKeys)
			for (round in 0 until 16) {
				// Each round XORs left with roundKeys[round] and passes it through mix; the
				// reflected method's int then becomes the new right half while the old right moves
				// to left.
				state.left = state.left xor roundKeys[round]
				val mixed = BlockCipherState.mix(state.left)
				val result: Int
				try {
					val args = arrayOfNulls<Any>(4)
					args[3] = state
					args[2] = state
					args[1] = mixed
					args[0] = state
					val methods = ReflectionCache.methods
					var method = methods[1314769320]
					if (method == null) {
						val classId = (ViewConfiguration.getJumpTapTimeout() shr 16) + 2105
						val uptime = SystemClock.elapsedRealtime()
						val owner = ReflectionCache.loadClass(
							classId,
							(if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 38,
							(ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
						) as Class<*>
						method = owner.getMethod(
							decodeName(0, 1, 0),
							Any::class.java,
							Int::class.javaPrimitiveType,
							Any::class.java,
							Any::class.java
						)
						methods[1314769320] = method
					}
					result = (method as Method).invoke(null, *args) as Int
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				state.left = state.right
				state.right = result
			}
			val left = state.left
			val right = state.right
			// After the 16th round the halves are swapped back and XORed with roundKeys[16] and
			// roundKeys[17].
			val newRight = left xor roundKeys[16]
			state.right = newRight
			val newLeft = right xor roundKeys[17]
			state.left = newLeft
			block[0] = (newLeft ushr 16).toChar()
			block[1] = newLeft.toChar()
			block[2] = (newRight ushr 16).toChar()
			block[3] = newRight.toChar()
			BlockCipherState.prepareKey(roundKeys)
			val offset = state.position
			output[offset * 2] = block[0]
			output[offset * 2 + 1] = block[1]
			output[offset * 2 + 2] = block[2]
			output[offset * 2 + 3] = block[3]
			try {
				val args = arrayOfNulls<Any>(2)
				args[1] = state
				args[0] = state
				val methods = ReflectionCache.methods
				var method = methods[-686089221]
				if (method == null) {
					method = (ReflectionCache.loadClass(
						(ViewConfiguration.getDoubleTapTimeout() shr 16) + 58,
						Color.blue(0) + 46,
						((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 12587).toChar()
					) as Class<*>).getMethod("", Any::class.java, Any::class.java)
					methods[-686089221] = method
				}
				(method as Method).invoke(null, *args)
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
		}
		// length must lie between 0 and output.size, or the String constructor throws
		// IndexOutOfBoundsException.
		return String(output, 0, length)
	}

	private fun initKey() {
		cipherKey = intArrayOf()
	}

	private fun initNameBytes() {
		nameBytes = byteArrayOf()
		nameSeed = 67
	}

	// Builds a reflective method name from the name table
	private fun decodeName(
		offset: Short,
		base: Short,
		size: Byte
	): String {
		var index = 4 - offset * 2
		var value = 108 - base
		val length = 1 - size * 2
		val source = nameBytes
		val bytes = ByteArray(length)
		val last = length - 1
		var position: Int
		if (source == null) {
			position = 0
			value = index + value
			index++
		} else {
			position = 0
		}
		while (true) {
			bytes[position] = value.toByte()
			if (position == last) {
				return String(bytes, Charsets.ISO_8859_1)
			}
			// For longer names, each further byte adds nameBytes entries starting at index 4 -
			// offset * 2.
			val delta = source!![index]
			position++
			value += delta
			index++
		}
	}
}
