package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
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

	private var encodedData: ByteArray? = byteArrayOf()
	private var encodedKey: Int = 91
	private var stateA: Int = 0
	private var stateB: Int = 1
	private var stateC: Int = 0
	private var stateD: Int = 1
	private var charTable: CharArray = charArrayOf()
	private var longKey: Long = -4170867622455520280L

	init {
		stateC = (stateD + 89) % 128
	}

	override fun invoke(): getOpPackageName {
		stateC = (stateD + 77) % 128
		val name = iAcessoBioSelfie()
		stateC = (stateD + 67) % 128
		return name
	}

	fun iAcessoBioSelfie(): getOpPackageName {
		stateD = (stateC + 101) % 128
		val instance = ServiceLocator.getOrNull(getOpPackageName::class)
		if (instance != null) {
			var counter = stateC
			stateD = (counter + 119) % 128
			if (instance != null) {
				val name = instance as getOpPackageName
				counter += 3
				stateD = counter % 128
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
			result[position] = value.toByte()
			if (position == last) {
				out[0] = String(result, Charsets.ISO_8859_1)
				return
			}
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
		val coroutineState = setDebugVisualizationsdk_8_8_0_serverBasedRelease()
		val values = LongArray(length)
		coroutineState.dispatchDisplayHint = 0
		stateB = (stateA + 91) % 128
		while (true) {
			val index = coroutineState.dispatchDisplayHint
			if (index >= length) {
				break
			}
			val branch = stateB + 47
			stateA = branch % 128
			if (branch % 2 != 0) {
				val symbol = charTable[offset * index]
				try {
					val methodCache = setFreezesText.closeOptionsMenu
					var method = methodCache[-227177655]
					if (method == null) {
						val type = setFreezesText.setX(
							944 - TextUtils.indexOf("", ""),
							ImageFormat.getBitsPerPixel(0) + 60,
							((KeyEvent.getMaxKeyCode() shr 16) + 48347).toChar()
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
						val type = setFreezesText.setX(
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
					values[index] = (mixMethod as Method).invoke(null, charValue, position, longKey, key.code) as Long

					var advanceMethod = methodCache[1381282073]
					if (advanceMethod == null) {
						val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
						val type = setFreezesText.setX(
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
					throw e.cause ?: e
				}
			} else {
				val symbol = charTable[offset + index]
				try {
					val methodCache = setFreezesText.closeOptionsMenu
					var method = methodCache[-227177655]
					if (method == null) {
						val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
						val type = setFreezesText.setX(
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
						val type = setFreezesText.setX(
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
						val type = setFreezesText.setX(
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
				val methodCache = setFreezesText.closeOptionsMenu
				var advanceMethod = methodCache[1381282073]
				if (advanceMethod == null) {
					val type = setFreezesText.setX(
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

}
