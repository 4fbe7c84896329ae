/*
 * Builds an encrypted JSON envelope for a PayloadRequest and signs payloads, handing the
 * cryptography to PayloadCipher and SessionKeyEncryptor. encrypt draws a fresh random key and IV
 * and encrypts the payload with them. It then writes the key and IV into primaryJson and passes
 * that text to the session-key encryptor. Finally it writes the encrypted payload, that result,
 * the key and the IV into secondaryJson and returns its text. JSON field names and the
 * random-string alphabet are produced at run time by decodeChars and decodeBlock, which call
 * helper methods found through ReflectiveLoader and cached there. The companion's counters and key
 * fields are static, shared by every instance and thread, and read and written without locking.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.security.SecureRandom
import java.util.Random
import kotlin.math.sign
import org.json.JSONObject

/**
 * Both JSONObjects are mutated on every encrypt call and never cleared. Fields from earlier calls
 * stay, and fields with the same name are overwritten.
 */
internal class SecureJsonEncoder(
	private val encoder: PayloadCipher,
	private val transformer: SessionKeyEncryptor,
	private val primaryJson: JSONObject,
	private val secondaryJson: JSONObject
) : PayloadEncryptor {

	/**
	 * primaryJson must be serialized before secondaryJson is filled, because result is the
	 * encrypted text of primaryJson. An exception from either cipher propagates and leaves the
	 * JSON objects partly updated.
	 */
	override fun encrypt(description: PayloadRequest): String {
		// stepA stays even. Starting at 0, 0+85 sets stepB to 85, randomString ends with stepB at
		// 65, and 65+13 sets stepA to 78. Each of encrypt, sign and randomString moves it by an
		// even amount modulo 128, so the odd check below and the even check in randomString are
		// not reached.
		val entry = stepA + 85
		stepB = entry % 128
		// 32 and 12 are counts of characters drawn from the decoded alphabet, not byte lengths.
		val key = randomString(32)
		val iv = randomString(12)
		val encryptedPayload = encoder.encrypt(description.payload, key, iv)

		// Each decoder writes its string into slot 0 of a one-element array, used as an out
		// parameter.
		val keyName = arrayOfNulls<Any>(1)
		decodeChars(
			Drawable.resolveOpacity(0, 0) + 292, "", false,
			ViewConfiguration.getZoomControlsTimeout().sign,
			(ViewConfiguration.getFadingEdgeLength() shr 16) + 1, keyName
		)
		// intern() returns the canonical String instance. JSONObject.put replaces any earlier
		// value stored under the same name.
		primaryJson.put((keyName[0] as String).intern(), key)
		val ivName = arrayOfNulls<Any>(1)
		decodeChars(
			(ViewConfiguration.getJumpTapTimeout() shr 16) + 293, "", false,
			View.resolveSize(0, 0) + 1, 1 - KeyEvent.getDeadChar(0, 0), ivName
		)
		primaryJson.put((ivName[0] as String).intern(), iv)

		val result = transformer.encrypt(primaryJson.toString())

		val payloadName = arrayOfNulls<Any>(1)
		decodeBlock("", 10 - ViewConfiguration.getGlobalActionKeyTimeout().sign, payloadName)
		secondaryJson.put((payloadName[0] as String).intern(), encryptedPayload)
		val resultName = arrayOfNulls<Any>(1)
		decodeChars(
			SystemClock.elapsedRealtimeNanos().sign + 299, "", true,
			9 - Color.green(0), (ViewConfiguration.getDoubleTapTimeout() shr 16) + 10, resultName
		)
		secondaryJson.put((resultName[0] as String).intern(), result)
		val secondKeyName = arrayOfNulls<Any>(1)
		decodeBlock("", Color.rgb(0, 0, 0) + 16777227, secondKeyName)
		secondaryJson.put((secondKeyName[0] as String).intern(), key)
		val secondIvName = arrayOfNulls<Any>(1)
		decodeBlock("", 10 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), secondIvName)
		secondaryJson.put((secondIvName[0] as String).intern(), iv)

		val json = secondaryJson.toString()
		val exit = stepB + 13
		stepA = exit % 128
		if (exit % 2 != 0) {
			throw ArithmeticException("/ by zero")
		}
		return json
	}

	/**
	 * Signs the UTF-8 bytes of the payload with the request's secret. Unlike encrypt, it touches
	 * neither JSON object.
	 */
	override fun sign(description: PayloadRequest): String {
		val entry = stepA + 75
		stepB = entry % 128
		val bytes = description.payload.toByteArray(Charsets.UTF_8)
		val signature = encoder.sign(bytes, secret = description.secret)
		val exit = stepB + 125
		stepA = exit % 128
		return signature
	}

	companion object {
		@Deprecated(message = "") @JvmField var randomCharacters: String = ""
		@Deprecated(message = "") @JvmField var payloadFieldName: String = ""
		@Deprecated(message = "") @JvmField var ivFieldName: String = ""
		@Deprecated(message = "") @JvmField var keyFieldName: String = ""
		@Deprecated(message = "") @JvmField var wrappedKeyFieldName: String = ""
		@Deprecated(message = "") @JvmField var sessionIvFieldName: String = ""
		@Deprecated(message = "") @JvmField var sessionKeyFieldName: String = ""
		/**
		 * Set by initLiteralTable. decodeLiteral reads literalBytes only when asked for more than
		 * one byte.
		 */
		@JvmStatic private var literalBytes: ByteArray? = null
		@JvmStatic private var literalOffset: Int = 0
		/**
		 * keyLow, keyMid, keySalt and keyHigh key decodeBlock, and seed keys decodeChars. All are
		 * assigned in initKeys.
		 */
		@JvmStatic private var keyLow: Char = '\u0000'
		@JvmStatic private var keyMid: Char = '\u0000'
		@JvmStatic private var keySalt: Char = '\u0000'
		@JvmStatic private var keyHigh: Char = '\u0000'
		@JvmStatic private var seed: Int = 0

		// Parity counters consulted by the guarded branches below
		@JvmStatic private var stateIndex: Int = 0
		/**
		 * stateCounter starts odd, and decodeBlock only ever sets it to an even stateIndex plus
		 * 99, so it stays odd. The entry parity checks in both decoders therefore pass.
		 */
		@JvmStatic private var stateCounter: Int = 1
		@JvmStatic private var stepA: Int = 0
		@JvmStatic private var stepB: Int = 1

		/**
		 * Runs once when the companion class is initialized, before any instance method; an
		 * exception here surfaces as ExceptionInInitializerError. initKeys must precede the decode
		 * calls, because decodeChars reads seed and decodeBlock reads the four key chars.
		 */
		init {
			initLiteralTable()
			stateIndex = 0
			stateCounter = 1
			stepA = 0
			stepB = 1
			initKeys()

			val characters = arrayOfNulls<Any>(1)
			decodeChars(
				277 - SystemClock.currentThreadTimeMillis().compareTo(-1L).sign, "", true,
				ExpandableListView.getPackedPositionChild(0L) + 12,
				(ViewConfiguration.getFadingEdgeLength() shr 16) + 70, characters
			)
			// encrypt does not read these fields; it decodes its own field names again on each
			// call.
			randomCharacters = (characters[0] as String).intern()

			val payloadName = arrayOfNulls<Any>(1)
			decodeBlock("", SystemClock.currentThreadTimeMillis().compareTo(-1L).sign + 8, payloadName)
			payloadFieldName = (payloadName[0] as String).intern()

			val ivName = arrayOfNulls<Any>(1)
			decodeBlock("", 10 - View.resolveSizeAndState(0, 0, 0), ivName)
			ivFieldName = (ivName[0] as String).intern()

			val keyName = arrayOfNulls<Any>(1)
			decodeBlock("", 10 - ImageFormat.getBitsPerPixel(0), keyName)
			keyFieldName = (keyName[0] as String).intern()

			val wrappedKeyName = arrayOfNulls<Any>(1)
			decodeChars(
				300 - View.MeasureSpec.getMode(0), "", true,
				9 - TextUtils.indexOf("", "", 0), Color.red(0) + 10, wrappedKeyName
			)
			wrappedKeyFieldName = (wrappedKeyName[0] as String).intern()

			val sessionIvName = arrayOfNulls<Any>(1)
			decodeChars(
				(ViewConfiguration.getJumpTapTimeout() shr 16) + 293, "", false,
				SystemClock.currentThreadTimeMillis().compareTo(-1L).sign,
				View.resolveSizeAndState(0, 0, 0) + 1, sessionIvName
			)
			sessionIvFieldName = (sessionIvName[0] as String).intern()

			val sessionKeyName = arrayOfNulls<Any>(1)
			decodeChars(
				(ViewConfiguration.getTapTimeout() shr 16) + 292, "", false,
				-TextUtils.indexOf("", '0'), (ViewConfiguration.getWindowTouchSlop() shr 8) + 1, sessionKeyName
			)
			sessionKeyFieldName = (sessionKeyName[0] as String).intern()

			// Only stepB changes here, leaving stepA at 0 for the first encrypt or sign.
			val exit = stepA + 69
			stepB = exit % 128
		}

		/**
		 * Decodes length chars. Each source char is shifted by offset and passed with seed through
		 * a cached reflective helper. The array is then rotated left by rotation and optionally
		 * reversed, and the result goes to results[0]. source is read at indexes 0 until length,
		 * so encoded must hold at least length chars.
		 */
		private fun decodeChars(
			offset: Int,
			encoded: String?,
			reverse: Boolean,
			rotation: Int,
			length: Int,
			results: Array<Any?>
		) {
			val entry = stateCounter + 125
			stateIndex = entry % 128
			if (entry % 2 != 0) {
				throw NullPointerException()
			}
			val source = encoded?.toCharArray()
			val state = CharDecodeState()
			var dest = CharArray(length)
			state.index = 0
			while (state.index < length) {
				val index = state.index
				state.current = source!![index]
				// The sum wraps modulo 65536 through toChar. For example, offset 300 on code 65500
				// gives 264.
				dest[index] = (offset + state.current.code).toChar()
				val shifted = dest[index]
				val key = seed
				val methodCache = ReflectiveLoader.methodCache
				dest[index] = try {
					// The Method is looked up once under this cache key and reused on later calls.
					var method = methodCache[1734737886]
					if (method == null) {
						val owner = ReflectiveLoader.loadClass(
							View.MeasureSpec.getSize(0) + 1359,
							TextUtils.indexOf("", '0', 0) + 52,
							KeyEvent.normalizeMetaState(0).toChar()
						) as Class<*>
						val low: Byte = 0
						val high: Byte = low
						val methodName = arrayOfNulls<Any>(1)
						decodeLiteral(low, high, high.toShort(), methodName)
						method = owner.getMethod(
							methodName[0] as String,
							Int::class.javaPrimitiveType,
							Int::class.javaPrimitiveType
						)
						methodCache[1734737886] = method
					}
					(method as Method).invoke(null, shifted.code, key) as Char
				} catch (e: Throwable) {
					// Unwraps the InvocationTargetException thrown by Method.invoke, so callers
					// see the helper's own exception.
					throw e.cause ?: e
				}
				// Advances the state's index
				try {
					var method = methodCache[2129394492]
					if (method == null) {
						method = (ReflectiveLoader.loadClass(
							(ViewConfiguration.getFadingEdgeLength() shr 16) + 3225,
							36 - View.combineMeasuredStates(0, 0),
							(AndroidCharacter.getMirror('0').code + 28739).toChar()
						) as Class<*>).getMethod("", Any::class.java, Any::class.java)
						methodCache[2129394492] = method
					}
					(method as Method).invoke(null, state, state)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
			// Rotates left: copy[shift..] moves to the front and the first shift chars move to the
			// end, so abcde with rotation 2 becomes cdeab. A rotation above length makes arraycopy
			// throw; zero or negative values skip this step.
			if (rotation > 0) {
				state.shift = rotation
				val copy = CharArray(length)
				System.arraycopy(dest, 0, copy, 0, length)
				System.arraycopy(copy, 0, dest, length - state.shift, state.shift)
				System.arraycopy(copy, state.shift, dest, 0, length - state.shift)
			}
			if (reverse) {
				val reversed = CharArray(length)
				state.index = 0
				// This loop never increments state.index itself. The reflective call below must
				// advance it, or the loop does not end.
				while (state.index < length) {
					val index = state.index
					reversed[index] = dest[length - index - 1]
					try {
						val methodCache = ReflectiveLoader.methodCache
						var method = methodCache[2129394492]
						if (method == null) {
							val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
							method = (ReflectiveLoader.loadClass(
								(if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 3225,
								Color.blue(0) + 36,
								(28788 - SystemClock.uptimeMillis().sign).toChar()
							) as Class<*>).getMethod("", Any::class.java, Any::class.java)
							methodCache[2129394492] = method
						}
						(method as Method).invoke(null, state, state)
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
				}
				dest = reversed
			}
			val decoded = String(dest)
			val exit = stateCounter + 97
			stateIndex = exit % 128
			if (exit % 2 != 0) {
				throw NullPointerException()
			}
			results[0] = decoded
		}

		/**
		 * Decodes encoded two chars at a time with 16 Feistel-style rounds keyed by the four key
		 * chars, then keeps the first length chars. encoded must be non-null and of even length,
		 * since each step reads data[position + 1]. length must not exceed its size.
		 */
		private fun decodeBlock(encoded: String?, length: Int, results: Array<Any?>) {
			val entry = stateCounter + 97
			stateIndex = entry % 128
			if (entry % 2 != 0) {
				throw NullPointerException()
			}
			val data = encoded!!.toCharArray()
			val state = BlockDecodeState()
			val output = CharArray(data.size)
			state.position = 0
			val block = CharArray(2)

			while (state.position < data.size) {
				var position = state.position
				block[0] = data[position]
				position++
				block[1] = data[position]
				// sum starts at 58224 and drops by 40503 each round: 17721, then -22782, ending at
				// -589824 after 16 rounds. It is an Int and is allowed to go negative.
				var sum = 58224
				val roundEntry = stateIndex + 99
				stateCounter = roundEntry % 128

				for (round in 0 until 16) {
					val step = stateCounter + 73
					stateIndex = step % 128
					val right = block[1]
					val left = block[0]
					// The mix adds sum to the left half and XORs that with the half shifted left
					// by 4 plus a key char folded to 16 bits by toChar.
					val mixLeft = (left.code + sum) xor
							((left.code shl 4) + (keySalt.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
					val shiftLeft = left.code ushr 5
					val highKey = keyHigh
					val methodCache = ReflectiveLoader.methodCache
					val newRight = try {
						var method = methodCache[-307286167]
						if (method == null) {
							val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
							val owner = ReflectiveLoader.loadClass(
								3261 - KeyEvent.keyCodeFromString(""),
								TextUtils.indexOf("", "") + 60,
								(59899 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
							) as Class<*>
							method = owner.getMethod(
								"",
								Int::class.javaPrimitiveType,
								Int::class.javaPrimitiveType,
								Int::class.javaPrimitiveType,
								Int::class.javaPrimitiveType
							)
							methodCache[-307286167] = method
						}
						(method as Method).invoke(null, right.code, mixLeft, shiftLeft, highKey.code) as Char
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					// The right half is replaced first, and the new right feeds the left half's
					// mix, so the two updates cannot be swapped.
					block[1] = newRight
					val currentLeft = block[0]
					val mixRight = (newRight.code + sum) xor
							((newRight.code shl 4) + (keyMid.code.toLong() xor 0xfbafd38dcfab8954uL.toLong()).toInt().toChar().code)
					val shiftRight = newRight.code ushr 5
					val lowKey = keyLow
					val newLeft = try {
						var method = methodCache[-307286167]
						if (method == null) {
							val owner = ReflectiveLoader.loadClass(
								(ViewConfiguration.getPressedStateDuration() shr 16) + 3261,
								Gravity.getAbsoluteGravity(0, 0) + 60,
								(59899 - TextUtils.indexOf("", "", 0)).toChar()
							) as Class<*>
							method = owner.getMethod(
								"",
								Int::class.javaPrimitiveType,
								Int::class.javaPrimitiveType,
								Int::class.javaPrimitiveType,
								Int::class.javaPrimitiveType
							)
							methodCache[-307286167] = method
						}
						(method as Method).invoke(null, currentLeft.code, mixRight, shiftRight, lowKey.code) as Char
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					block[0] = newLeft
					sum -= 40503
				}

				val blockIndex = state.position
				// Both chars of the finished block are written back at the position they were read
				// from.
				output[blockIndex] = block[0]
				output[blockIndex + 1] = block[1]
				// Advances the state's position
				try {
					val methodCache = ReflectiveLoader.methodCache
					var method = methodCache[-1228853181]
					if (method == null) {
						val owner = ReflectiveLoader.loadClass(
							Color.argb(0, 0, 0, 0) + 767,
							59 - (android.os.Process.myPid() shr 22),
							(android.os.Process.myTid() shr 22).toChar()
						) as Class<*>
						val low: Byte = 0
						val high: Byte = (low + 1).toByte()
						val methodName = arrayOfNulls<Any>(1)
						decodeLiteral(low, high, (high - 1).toShort(), methodName)
						method = owner.getMethod(methodName[0] as String, Any::class.java, Any::class.java)
						methodCache[-1228853181] = method
					}
					(method as Method).invoke(null, state, state)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				val exit = stateCounter + 103
				stateIndex = exit % 128
			}

			// Output chars beyond length are dropped.
			results[0] = String(output, 0, length)
		}

		private fun initKeys() {
			seed = -1693364218
			keyLow = '\u4ebf'
			keyMid = '\u57ee'
			keySalt = '\u7fa5'
			keyHigh = '\u2761'
		}

		/**
		 * Builds length chars, each picked uniformly by SecureRandom.nextInt from 0 until the
		 * decoded alphabet's size. The alphabet is decoded twice per char, once to size the range
		 * and once to read the char, so the second string must be at least as long as the first. A
		 * new SecureRandom is created on each call.
		 */
		private fun randomString(length: Int): String {
			val random: Random = SecureRandom()
			val builder = StringBuilder(length)

			for (i in 0 until length) {
				val step = stepA + 3
				stepB = step % 128
				val maxVolume = AudioTrack.getMaxVolume()
				val alphabet = arrayOfNulls<Any>(1)
				decodeChars(
					276 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), "", true,
					12 - ViewConfiguration.getZoomControlsTimeout().sign,
					(if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 69, alphabet
				)
				val index = random.nextInt((alphabet[0] as String).intern().length)
				val nextMaxVolume = AudioTrack.getMaxVolume()
				val characters = arrayOfNulls<Any>(1)
				decodeChars(
					(ViewConfiguration.getKeyRepeatDelay() shr 16) + 276, "", true,
					11 - (ViewConfiguration.getWindowTouchSlop() shr 8),
					(if (nextMaxVolume > 0.0f) 1 else if (nextMaxVolume == 0.0f) 0 else -1) + 69, characters
				)
				builder.append((characters[0] as String).intern()[index])
			}

			val result = builder.toString()
			val exit = stepA + 65
			stepB = exit % 128
			if (exit % 2 == 0) {
				throw ArithmeticException("/ by zero")
			}
			return result
		}

		/**
		 * Writes size = 1 - first * 4 bytes. It starts from value and adds one table byte per
		 * further output byte, reading from index 4 - third * 3 onward. Both calls here pass first
		 * 0, so size is 1, the loop returns after the first byte, and the table is never read.
		 */
		private fun decodeLiteral(first: Byte, second: Byte, third: Short, results: Array<Any?>) {
			val table = literalBytes
			var value = 122 - second * 24
			val size = 1 - first * 4
			var cursor = 3 - third * 3
			val output = ByteArray(size)
			var index = -1
			val last = size - 1
			if (table == null) {
				index = -1
				value += last
			}

			while (true) {
				cursor++
				index++
				output[index] = value.toByte()
				if (index == last) {
					// Each byte maps to the char with the same low 8 bits
					results[0] = String(output, Charsets.ISO_8859_1)
					return
				}
				value += table!![cursor]
			}
		}

		private fun initLiteralTable() {
			literalBytes = byteArrayOf()
			literalOffset = 219
		}
	}
}
