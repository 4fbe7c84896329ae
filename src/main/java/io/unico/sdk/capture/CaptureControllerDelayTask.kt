/*
 * Runs a coroutine body that, when started, calls LivenessCaptureController.onDelayElapsed for its
 * owner and completes with Unit. Control enters through invoke, which calls invokeWith; invokeWith
 * makes a fresh instance with create and runs its invokeSuspend with a successful Unit result.
 * Every step updates the companion's index and counter fields modulo 128, and their parity decides
 * whether a value is returned or a NullPointerException is thrown. Text for the other error paths
 * is built by decryptString, which reaches static methods through reflection and caches them in
 * DynamicClasses.methodCache under fixed integer keys.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.internal.ResultChecker
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

internal class CaptureControllerDelayTask(
	private val owner: LivenessCaptureController,
	continuation: Continuation<in CaptureControllerDelayTask>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), (Any?, Any?) -> Any? {

	/**
	 * Only read in this code, so it stays 0 and invokeSuspend takes the onDelayElapsed branch.
	 */
	private var label: Int = 0

	/**
	 * Trace from the companion's start values (index 0, counter 1) through invoke: counter becomes
	 * 35, index 4, create sets index 126, and invokeSuspend leaves counter 91. Here next = 126 +
	 * 91 = 217, which is odd, so the Unit is returned and a later invoke starts from the new
	 * counter values.
	 */
	private fun invokeWith(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
		val step = counter + 97
		index = step % 128
		val value = (create(scope, continuation) as CaptureControllerDelayTask).invokeSuspend(kotlin.Result.success(Unit))
		val next = index + 91
		counter = next % 128
		if ((if (next % 2 == 0) 14 else 48) == 48) {
			return value
		}
		throw NullPointerException()
	}

	/**
	 * The scope argument is ignored; the new instance keeps the same owner and resumes into
	 * completion.
	 */
	override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
		val task = CaptureControllerDelayTask(owner, completion as Continuation<CaptureControllerDelayTask>)
		val step = counter + 91
		index = step % 128
		return task as Continuation<Unit>
	}

	/**
	 * Throws ClassCastException if the arguments are not a CoroutineScope and a Continuation.
	 */
	override fun invoke(p1: Any?, p2: Any?): Any? {
		val step = index + 35
		counter = step % 128
		val value = invokeWith(p1 as CoroutineScope, p2 as Continuation<Unit>)
		val next = index + 87
		counter = next % 128
		return value
	}

	/**
	 * An odd index + 85 runs the body and an even one throws NullPointerException; after the first
	 * invoke, index is 126 and step is 211, which is odd.
	 */
	override fun invokeSuspend(result: kotlin.Result<Any?>): Any? {
		val step = index + 85
		counter = step % 128
		val parity = step % 2
		if ((if (parity == 0) 0 else 1) == 1) {
			COROUTINE_SUSPENDED
			if (label == 0) {
				// The result goes to ResultChecker first, so onDelayElapsed is called only if this
				// check returns.
				ResultChecker.throwOnFailure(result)
				LivenessCaptureController.onDelayElapsed(owner)
				val unit = Unit
				val next = index + 93
				counter = next % 128
				// The raw next is tested, not next % 128; both have the same parity because 128 is
				// even.
				if ((if (next % 2 == 0) 1 else 0) != 1) {
					return unit
				}
				throw NullPointerException()
			}
			// Only reached when label is not 0. The five decryptString arguments mix platform call
			// results with fixed constants, and the text produced becomes the exception message.
			val seed = -73 - ExpandableListView.getPackedPositionChild(0L)
			val minVolume = AudioTrack.getMinVolume()
			val position = 285612269 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
			val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
			val stepValue = packedPositionForGroup.compareTo(0L) + 57261935
			val xorKey = Drawable.resolveOpacity(0, 0).toByte()
			val shift = (-22 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toShort()
			val out = arrayOfNulls<Any>(1)
			decryptString(seed, position, stepValue, xorKey, shift, out)
			val message = (out[0] as String).intern()
			throw IllegalStateException(message)
		}
		COROUTINE_SUSPENDED
		throw NullPointerException()
	}

	companion object {
		private var nameBytes: ByteArray? = null
		private var nameSeed: Int = 0

		init {
			initNameTable()
		}

		/**
		 * Read only when byteTable is null.
		 */
		private var shortTable: ShortArray? = null
		private var decryptIndex: Int = 0
		private var decryptFlag: Int = 1
		/**
		 * Shared by all instances and rewritten on each call; their parity picks between returning
		 * and throwing.
		 */
		private var index: Int = 0
		private var counter: Int = 1
		/**
		 * These keys go to reflected methods or are XORed with the 64-bit mask and truncated to
		 * Int to serve as offsets.
		 */
		private var stepKey: Int = -1701830749
		private var shiftKey: Int = 1711693600
		private var offsetKey: Int = -1996507068
		private var byteTable: ByteArray? = ByteArray(0)

		// Decrypts an obfuscated string into out[0]
		private fun decryptString(seed: Int, position: Int, step: Int, xorKey: Byte, shift: Short, out: Array<Any?>) {
			val state = DecryptState()
			val builder = StringBuilder()
			val shiftKeyValue = shiftKey
			// The length comes from a reflected static (int, int) method called with seed and
			// shiftKey, which is looked up once and cached.
			var length: Int = try {
				val args = arrayOfNulls<Any>(2)
				args[1] = shiftKeyValue
				args[0] = seed
				val cache = DynamicClasses.methodCache
				var method: Any? = cache[-1088808784]
				if (method == null) {
					val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
					val scrollFriction = ViewConfiguration.getScrollFriction()
					val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
					val cls = DynamicClasses.loadClass(
						packedPositionForGroup.compareTo(0L) + 1151,
						(if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 61,
						(currentThreadTimeMillis.compareTo(-1L) + 15668).toChar()
					) as Class<*>
					val nameStart: Byte = 0
					val nameEnd = (nameStart + 5).toByte()
					val nameOut = arrayOfNulls<Any>(1)
					decodeName(nameStart.toShort(), nameEnd, (nameEnd - 5).toByte(), nameOut)
					val name = nameOut[0] as String
					method = cls.getMethod(name, Integer.TYPE, Integer.TYPE)
					cache[-1088808784] = method
				}
				(method as Method).invoke(null, *args) as Int
			} catch (e: Throwable) {
				// Method.invoke wraps a thrown exception in InvocationTargetException, so the
				// cause is rethrown to keep the original exception type.
				throw e.cause ?: e
			}
			val negative: Int
			// A length of -1 means the real length must be read from a table.
			if (length == -1) {
				val flow = decryptIndex + 97
				decryptFlag = flow % 128
				negative = 1
			} else {
				negative = 0
			}
			if (negative != 0) {
				val flow = decryptIndex + 79
				var flowNext = flow % 128
				decryptFlag = flowNext
				var table: ByteArray?
				if (flow % 2 == 0) {
					table = byteTable
					// Opaque branch: always throws ArithmeticException
					val trap = 72 / 0
				} else {
					table = byteTable
				}
				// Each byte is passed through a reflected single-int method. The decoded copy is
				// used only for the null test below, because the length read uses the raw
				// byteTable.
				if (table != null) {
					flowNext += 29
					decryptIndex = flowNext % 128
					val tableLength = table.size
					val decoded = ByteArray(tableLength)
					for (pos in 0 until tableLength) {
						val raw = table[pos]
						val value: Byte = try {
							val args = arrayOf<Any?>(raw.toInt())
							val cache = DynamicClasses.methodCache
							var method: Any? = cache[-420608873]
							if (method == null) {
								val classId = 2837 - TextUtils.indexOf("", '0')
								val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
								val cls = DynamicClasses.loadClass(
									classId,
									27 - packedPositionForGroup.compareTo(0L),
									(12529 - Color.red(0)).toChar()
								) as Class<*>
								val nameStart: Byte = 0
								val nameEnd: Byte = nameStart
								val nameOut = arrayOfNulls<Any>(1)
								decodeName(nameStart.toShort(), nameEnd, nameEnd, nameOut)
								method = cls.getMethod(nameOut[0] as String, Integer.TYPE)
								cache[-420608873] = method
							}
							(method as Method).invoke(null, *args) as Byte
						} catch (e: Throwable) {
							throw e.cause ?: e
						}
						decoded[pos] = value
					}
					table = decoded
				}
				if (table != null) {
					val rawTable = byteTable
					val offsetKeyValue = offsetKey
					val tableIndex: Int = try {
						val args = arrayOfNulls<Any>(2)
						args[1] = offsetKeyValue
						args[0] = position
						val cache = DynamicClasses.methodCache
						var method: Any? = cache[-1088808784]
						if (method == null) {
							val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
							val uptimeMillis = SystemClock.uptimeMillis()
							val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
							val cls = DynamicClasses.loadClass(
								elapsedRealtimeNanos.compareTo(0L) + 1150,
								63 - uptimeMillis.compareTo(0L),
								(zoomControlsTimeout.compareTo(0L) + 15668).toChar()
							) as Class<*>
							val nameStart: Byte = 0
							val nameEnd = (nameStart + 5).toByte()
							val nameOut = arrayOfNulls<Any>(1)
							decodeName(nameStart.toShort(), nameEnd, (nameEnd - 5).toByte(), nameOut)
							val name = nameOut[0] as String
							method = cls.getMethod(name, Integer.TYPE, Integer.TYPE)
							cache[-1088808784] = method
						}
						(method as Method).invoke(null, *args) as Int
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					length = ((rawTable!![tableIndex].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
							+ (shiftKey.toLong() xor 0x24b86a7566065f57L).toInt()).toByte().toInt()
					val flowEnd = decryptIndex + 67
					decryptFlag = flowEnd % 128
				} else {
					// Used when byteTable is null, and reads from shortTable instead.
					length = ((shortTable!![position + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()]
							.toLong() xor 0x24b86a7566065f57L).toInt().toShort()
							+ (shiftKey.toLong() xor 0x24b86a7566065f57L).toInt()).toShort().toInt()
				}
			}
			// A length of 0 or less skips decoding and leaves out[0] as an empty builder's text.
			if (length > 0) {
				val start = position + length - 2 + (offsetKey.toLong() xor 0x24b86a7566065f57L).toInt()
				val extra: Int
				if (negative != 0) {
					val flow = decryptIndex + 47
					decryptFlag = flow % 128
					extra = 1
				} else {
					extra = 0
				}
				state.position = start + extra
				val stepKeyValue = stepKey
				// The first character comes from a reflected four-argument method that receives
				// state and the builder; the code then appends state.current to the StringBuilder
				// that method returns.
				val appended: Any? = try {
					val args = arrayOfNulls<Any>(4)
					args[3] = builder
					args[2] = stepKeyValue
					args[1] = step
					args[0] = state
					val cache = DynamicClasses.methodCache
					var method: Any? = cache[-773666553]
					if (method == null) {
						val cls = DynamicClasses.loadClass(
							2917 - (ViewConfiguration.getTapTimeout() shr 16),
							(ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 29,
							(View.MeasureSpec.makeMeasureSpec(0, 0) + 31083).toChar()
						) as Class<*>
						val nameStart: Byte = 0
						val nameEnd = (nameStart + 1).toByte()
						val nameOut = arrayOfNulls<Any>(1)
						decodeName(nameStart.toShort(), nameEnd, (nameEnd - 1).toByte(), nameOut)
						val name = nameOut[0] as String
						method = cls.getMethod(name, Any::class.java, Integer.TYPE, Integer.TYPE, Any::class.java)
						cache[-773666553] = method
					}
					(method as Method).invoke(null, *args)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				(appended as StringBuilder).append(state.current)
				state.previous = state.current
				// This XOR-decoded copy is used only to set hasTable. The loop below still reads
				// the raw table.
				var keyTable = byteTable
				if (keyTable != null) {
					val flow = decryptIndex + 121
					decryptFlag = flow % 128
					val tableLength = keyTable.size
					val decoded = ByteArray(tableLength)
					for (pos in 0 until tableLength) {
						decoded[pos] = (keyTable[pos].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
					}
					keyTable = decoded
				}
				val hasTable = if (keyTable != null) 1 else 0
				state.count = 1
				// Characters are read backwards, since state.position is decremented. Each one is
				// the previous character plus ((value + shift) truncated, XOR xorKey). For
				// example, previous 65, value 3, shift 2 and xorKey 1 give 65 + (5 xor 1) = 69.
				while (state.count < length) {
					val flow = decryptIndex + 25
					decryptFlag = flow % 128
					// An odd flow appends a character, and an even one throws
					// NullPointerException.
					if ((if (flow % 2 == 0) 8 else 66) == 66) {
						if ((if (hasTable != 0) 0 else 1) != 0) {
							val value = (shortTable!![state.position--].toLong() xor 0x24b86a7566065f57L).toInt().toShort()
							state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
						} else {
							val value = (byteTable!![state.position--].toLong() xor 0x24b86a7566065f57L).toInt().toByte()
							state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
						}
						builder.append(state.current)
						state.previous = state.current
						state.count++
						continue
					}
					throw NullPointerException()
				}
			}
			out[0] = builder.toString()
		}

		/**
		 * Builds a string of length * 2 + 1 characters. The first is 110 - start, and each later
		 * one adds the next nameBytes delta read from offset * 4 + 4. Every call here passes
		 * length 0, so size is 1, nameBytes is not read, and the name is that single character.
		 */
		private fun decodeName(length: Short, start: Byte, offset: Byte, out: Array<Any?>) {
			var current = 110 - start
			val size = length * 2 + 1
			var cursor = offset * 4 + 4
			val source = nameBytes
			val bytes = ByteArray(size)
			var pos: Int
			// With no source table, the first character is size plus the starting cursor instead.
			if (source == null) {
				val previous = cursor
				cursor++
				pos = 0
				current = size + previous
			} else {
				pos = 0
			}
			while (true) {
				val next = pos + 1
				bytes[pos] = current.toByte()
				if (next == size) {
					// Each byte becomes a char with a zero high byte
					out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
					return
				}
				val delta = source!![cursor]
				cursor++
				pos = next
				current += delta
			}
		}

		/**
		 * Called only from the companion's init block, before decodeName can run.
		 */
		private fun initNameTable() {
			nameBytes = byteArrayOf()
			nameSeed = 230
		}
	}
}
