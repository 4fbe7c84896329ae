package io.unico.internal

import android.graphics.Color
import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

internal class StringDecodeLambda() : suspend (FlowCollector<Map<String, MetricReading>>, Throwable) -> Unit {

	// The form the flow pipeline (ConfigFlowContinuation) builds it in: a lambda without completion.
	constructor(@Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : this()

	// Falls back to an empty settings map when the upstream flow fails.
	override suspend fun invoke(collector: FlowCollector<Map<String, MetricReading>>, cause: Throwable) {
		collector.emit(emptyMap())
	}

	companion object {

		private var stringTable: ByteArray? = null
		private var tableSize: Int = 0
		private var lastIndex: Int = 0
		private var seed: Int = 1
		private var keyCharA: Char = '\ue669'
		private var keyCharB: Char = '\u234b'
		private var keyCharC: Char = '\ub693'
		private var keyCharD: Char = '\uef5a'

		init {
			initTable()
		}

		// Decodes an obfuscated string two chars at a time, running 16 rounds of a reflective block cipher per pair.
		private fun decode(encoded: String, length: Int, out: Array<Any?>) {
			val chars = encoded.toCharArray()
			val cursor = DecodeCursor()
			val result = CharArray(chars.size)
			cursor.position = 0
			val pair = CharArray(2)
			val next = seed + 29
			lastIndex = next % 128
			next % 2
			while (cursor.position < chars.size) {
				var pos = cursor.position
				val step = seed + 1
				lastIndex = step % 128
				var round: Int
				if (step % 2 == 0) {
					pair[0] = chars[pos]
					pos++
					pair[1] = chars[pos]
					round = 0
				} else {
					pair[1] = chars[pos]
					pair[1] = chars[pos % 1]
					round = 1
				}
				var key = 58224
				while (round < 16) {
					val right = pair[1]
					val left = pair[0]
					val mix = (left.code + key) xor ((left.code shl 4) + (keyCharB.code.toLong() xor 0xc731cd8068439425uL.toLong()).toInt().toChar().code)
					val shifted = left.code ushr 5
					val keyA = keyCharA
					val decodedChar: Char = try {
						val args = arrayOfNulls<Any>(4)
						args[3] = keyA.code
						args[2] = shifted
						args[1] = mix
						args[0] = right.code
						val cache = ReflectionCache.methodCache
						var method = cache[960161967]
						if (method == null) {
							val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
							val cls = ReflectionCache.loadClass(1767
									- (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
									(TextUtils.lastIndexOf("", '0', 0) + 1).toChar(),
									TextUtils.getOffsetBefore("", 0) + 43) as Class<*>
							val zero: Byte = 0
							val zero1: Byte = zero
							val nameOut = arrayOfNulls<Any>(1)
							buildKeyString(zero.toInt(), zero1.toInt(), zero1.toInt(), nameOut)
							val name = nameOut[0] as String
							val intType = Int::class.javaPrimitiveType
							method = cls.getMethod(name, intType, intType, intType, intType)
							cache[960161967] = method
						}
						(method as Method).invoke(null, *args) as Char
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					pair[1] = decodedChar
					val firstChar = pair[0]
					val combined = (decodedChar.code + key) xor ((decodedChar.code shl 4) + (keyCharC.code.toLong() xor 0xc731cd8068439425uL.toLong()).toInt().toChar().code)
					val shr = decodedChar.code ushr 5
					val keyD = keyCharD
					val decodedChar2: Char = try {
						val args2 = arrayOfNulls<Any>(4)
						args2[3] = keyD.code
						args2[2] = shr
						args2[1] = combined
						args2[0] = firstChar.code
						val cache = ReflectionCache.methodCache
						var method = cache[960161967]
						if (method == null) {
							val cls = ReflectionCache.loadClass(1766
									- (ViewConfiguration.getKeyRepeatTimeout() shr 16), Color.green(0).toChar(),
									(ViewConfiguration.getDoubleTapTimeout() shr 16) + 43) as Class<*>
							val zero: Byte = 0
							val zero1: Byte = zero
							val nameOut = arrayOfNulls<Any>(1)
							buildKeyString(zero.toInt(), zero1.toInt(), zero1.toInt(), nameOut)
							val name = nameOut[0] as String
							val intType = Int::class.javaPrimitiveType
							method = cls.getMethod(name, intType, intType, intType, intType)
							cache[960161967] = method
						}
						(method as Method).invoke(null, *args2) as Char
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					pair[0] = decodedChar2
					key -= 40503
					round++
					val tail = seed + 43
					lastIndex = tail % 128
					tail % 2
				}
				val writePos = cursor.position
				result[writePos] = pair[0]
				result[writePos + 1] = pair[1]
				// Advances the cursor past the decoded pair.
				try {
					val args = arrayOfNulls<Any>(2)
					args[1] = cursor
					args[0] = cursor
					val cache = ReflectionCache.methodCache
					var method = cache[-159481297]
					if (method == null) {
						val cls = ReflectionCache.loadClass(2334
								- (ViewConfiguration.getWindowTouchSlop() shr 8),
								(Color.rgb(0, 0, 0) + 16777216).toChar(), 38 - (android.os.Process.myTid() shr 22)) as Class<*>
						val zero: Byte = 0
						val zero1: Byte = zero
						val nameOut = arrayOfNulls<Any>(1)
						buildKeyString(zero.toInt(), zero1.toInt(), (zero1 + 1).toByte().toInt(), nameOut)
						method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
						cache[-159481297] = method
					}
					(method as Method).invoke(null, *args)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				val after = seed + 87
				lastIndex = after % 128
				after % 2
			}
			out[0] = String(result, 0, length)
		}

		// Builds a short name from the string table by running subtraction over its bytes.
		private fun buildKeyString(start: Int, rawLength: Int, charA: Int, out: Array<Any?>) {
			val table = stringTable
			val length = (rawLength * 2) + 1
			var offset = (start * 4) + 4
			val base = (charA * 2) + 97
			val arr = ByteArray(length)
			var current = length - 1
			run {
				var delta: Int
				var written: Int
				val end: Int
				if (table == null) {
					delta = base
					written = 0
					end = current
				} else {
					val first = 0
					arr[first] = base.toByte()
					written = first + 1
					if (first == current) {
						return@run
					}
					delta = table[offset].toInt()
					end = current
					current = base
				}
				while (true) {
					offset++
					val pos = written
					current += -delta
					arr[pos] = current.toByte()
					written = pos + 1
					if (pos == end) {
						break
					}
					delta = table!![offset].toInt()
				}
			}
			out[0] = java.lang.String(arr, 0).toString()
		}

		private fun initTable() {
			stringTable = ByteArray(0)
			tableSize = 60
		}
	}

}
