package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal object StringDecoder : () -> Any? {
  // Encoded bytes from which the reflective method names are built.
  private var encodedBytes: ByteArray? = null
  private var keyBase: Int = 0
  // Stores the array of characters used for string decoding.
  private var charTable: CharArray? = null

  private var stateA: Int = 0;
  private var stateB: Int = 1;
  private var flagState: Int = 0
  private var counter: Int = 1
  init {
    initKeyData()
    stateA = 0
    stateB = 1;
    flagState = 0;
    counter = 1
    initCharTable()
    val next = counter + 67;
    flagState = next % 128;
    if (next % 2 != 0) {
      throw NullPointerException()
    }
  }

  // Initialize the character table used for string decoding.
  internal fun initCharTable() {
    charTable = charArrayOf()
  }

  internal fun initKeyData() {
    encodedBytes = byteArrayOf()
    keyBase = 65
  }

  // Decodes the encrypted string and processes character manipulations; the result goes to objArr[0].
  @JvmStatic
  private fun decode(
    y: String?,
    z: Boolean,
    iArr: IntArray,
    objArr: Array<Any?>
  ) {
    var bytes: ByteArray? = null
    val step: Int = stateA + 15; stateB = step % 128
    // Converts input string 'y' into a byte array if not null.
    if (step % 2 == 0) {
      val unused = 82 / 0
      if (y != null) {
        bytes = y.toByteArray(Charsets.ISO_8859_1)
      }
    } else if (y != null) {
      bytes = y.toByteArray(Charsets.ISO_8859_1)
    }
    val indexHolder = IndexHolder()
    // Extracts decoding parameters from the integer array.
    val locId = iArr[0]
    val charCount = iArr[1]
    val offset = iArr[2]
    val shiftValue = iArr[3]
    // Maps every char of the table through a reflectively loaded method.
    var setYLocal = charTable
    if (setYLocal != null) {
      val length = setYLocal.size
      val yLocalIntArray = CharArray(length)
      var i = 0
      while (i < length) {
        val tableStep = stateB + 51
        stateA = tableStep % 128
        if (tableStep % 2 != 0) {
          val c = setYLocal[i]
          val charValue = try {
            val osStringDecoder = arrayOf<Any?>(c.code)
            val cache = ReflectionCache.methodCache
            var b = cache[982032542]
            if (b == null) {
              val cls = ReflectionCache.loadClass(1212 - MotionEvent.axisFromString(""), Color.green(0) + 76, ExpandableListView.getPackedPositionType(0L).toChar()) as Class<*>
              val first: Byte = 0
              val second = (first + 2).toByte()
              val nameHolder = arrayOfNulls<Any>(1)
              invoke(first.toInt(), second.toInt(), (second - 2).toByte(), nameHolder)
              b = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
              cache.put(982032542, b)
            }
            (b as Method).invoke(null, *osStringDecoder) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          yLocalIntArray[i] = charValue
          i = i ushr 0
        } else {
          val c = setYLocal[i]
          val charValue = try {
            val osStringDecoder = arrayOf<Any?>(c.code)
            val cache = ReflectionCache.methodCache
            var b = cache[982032542]
            if (b == null) {
              val cls = ReflectionCache.loadClass((ViewConfiguration.getScrollDefaultDelay() shr 16) + 1213, 76 - (ViewConfiguration.getFadingEdgeLength() shr 16), (ViewConfiguration.getTapTimeout() shr 16).toChar()) as Class<*>
              val first: Byte = 0
              val second = (first + 2).toByte()
              val nameHolder = arrayOfNulls<Any>(1)
              invoke(first.toInt(), second.toInt(), (second - 2).toByte(), nameHolder)
              b = cls.getMethod(nameHolder[0] as String, Int::class.javaPrimitiveType)
              cache.put(982032542, b)
            }
            (b as Method).invoke(null, *osStringDecoder) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          yLocalIntArray[i] = charValue
          i++
        }
      }
      setYLocal = yLocalIntArray
    }
    // Extract a section of the character table.
    var extractedChars = CharArray(charCount)
    System.arraycopy(setYLocal, locId, extractedChars, 0, charCount)
    if (bytes != null) {
      val decodedChars = CharArray(charCount)
      indexHolder.index = 0
      var previous = '\u0000'
      // Apply custom key-based transformation to decode characters.
      while (true) {
        val pos = indexHolder.index
        if (pos >= charCount) {
          extractedChars = decodedChars
          break
        }
        if (bytes[pos].toInt() == 1) {
          val current = extractedChars[pos]
          val charValue = try {
            val abortingLayoutChanges = arrayOfNulls<Any>(2)
            abortingLayoutChanges[1] = previous.code
            abortingLayoutChanges[0] = current.code
            val cache = ReflectionCache.methodCache
            var b1 = cache[-1736198367]
            if (b1 == null) {
              val cls = ReflectionCache.loadClass((ViewConfiguration.getFadingEdgeLength() shr 16) + 2946, 38 - (ViewConfiguration.getWindowTouchSlop() shr 8), (ViewConfiguration.getLongPressTimeout() shr 16).toChar()) as Class<*>
              val first: Byte = 0
              val second = (first + 1).toByte()
              val nameHolder = arrayOfNulls<Any>(1)
              invoke(first.toInt(), second.toInt(), (second - 1).toByte(), nameHolder)
              val name = nameHolder[0] as String
              b1 = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
              cache.put(-1736198367, b1)
            }
            (b1 as Method).invoke(null, *abortingLayoutChanges) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          decodedChars[pos] = charValue
        } else {
          val current = extractedChars[pos]
          val charValue = try {
            val abortingLayoutChanges = arrayOfNulls<Any>(2)
            abortingLayoutChanges[1] = previous.code
            abortingLayoutChanges[0] = current.code
            val cache = ReflectionCache.methodCache
            var b1 = cache[214171600]
            if (b1 == null) {
              val cls = ReflectionCache.loadClass(58 - (ViewConfiguration.getScrollBarSize() shr 8), 46 - View.combineMeasuredStates(0, 0), (12587 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar()) as Class<*>
              b1 = cls.getMethod("", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
              cache.put(214171600, b1)
            }
            (b1 as Method).invoke(null, *abortingLayoutChanges) as Char
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
          decodedChars[pos] = charValue
        }
        previous = decodedChars[indexHolder.index]
        try {
          val yLocalArray2 = arrayOf<Any?>(indexHolder, indexHolder)
          val cache = ReflectionCache.methodCache
          var b2 = cache[-1749183908]
          if (b2 == null) {
            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val minVolume = AudioTrack.getMinVolume()
            val cls = ReflectionCache.loadClass(2206 - currentThreadTimeMillis.compareTo(-1L), packedPositionForGroup.compareTo(0L) + 28, (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar()) as Class<*>
            val first: Byte = 0
            val second = first
            val nameHolder = arrayOfNulls<Any>(1)
            invoke(first.toInt(), second.toInt(), second, nameHolder)
            b2 = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
            cache.put(-1749183908, b2)
          }
          (b2 as Method).invoke(null, *yLocalArray2)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
    }
    // Shift characters in the array if shiftValue is greater than 0.
    if (shiftValue > 0) {
      val shiftStep = stateB + 95
      stateA = shiftStep % 128
      if (shiftStep % 2 != 0) {
        val tempChars = CharArray(charCount)
        System.arraycopy(extractedChars, 1, tempChars, 0, charCount)
        System.arraycopy(tempChars, 0, extractedChars, charCount + shiftValue, shiftValue)
        System.arraycopy(tempChars, shiftValue, extractedChars, 1, charCount shl shiftValue)
      } else {
        val tempChars = CharArray(charCount)
        System.arraycopy(extractedChars, 0, tempChars, 0, charCount)
        val splitIndex = charCount - shiftValue
        System.arraycopy(tempChars, 0, extractedChars, splitIndex, shiftValue)
        System.arraycopy(tempChars, shiftValue, extractedChars, 0, splitIndex)
      }
    }
    // Reverse the order of extractedChars if 'z' is true.
    if (z) {
      val reverseStep = stateB + 103
      stateA = reverseStep % 128
      val reversedChars: CharArray
      var l: Int
      if (reverseStep % 2 == 0) {
        reversedChars = CharArray(charCount)
        l = 0
      } else {
        reversedChars = CharArray(charCount)
        l = 1
      }
      while (true) {
        indexHolder.index = l
        l = indexHolder.index
        if (l >= charCount) {
          break
        }
        val innerStep = stateA + 21
        stateB = innerStep % 128
        reversedChars[l] = extractedChars[charCount - l - 1]
        l++
      }
      extractedChars = reversedChars
    }
    // If offset is greater than 0, subtract it from each ASCII value in extractedChars.
    if (offset > 0) {
      var n = 0
      while (true) {
        indexHolder.index = n
        n = indexHolder.index
        if (n >= charCount) {
          break
        }
        val innerStep = stateB + 43
        stateA = innerStep % 128
        extractedChars[n] = (extractedChars[n].code - iArr[2]).toChar()
        n++
      }
    }
    // Convert decoded data back to a String and store it in objArr[0].
    var str = String(extractedChars)
    val tailStep = stateA + 79
    stateB = tailStep % 128
    objArr[0] = str
  }

  // Builds a string from the encoded byte table and stores it in objArr[0].
  private fun invoke(i: Int, i1: Int, b: Byte, objArr: Array<Any?>) {
    // Extracts the necessary offset for decoding.
    var j = 4 - b * 2
    val size = i * 4 + 1
    val bytes = encodedBytes
    var key = i1 + 65
    val b2 = ByteArray(size)

    var k: Int
    if (bytes == null) {
      key = -key + j++
      k = 0
    } else {
      k = 0
    }
    while (true) {
      val m = k + 1
      b2[k] = key.toByte()
      if (m == size) {
        objArr[0] = String(b2, Charsets.ISO_8859_1)
        return
      }
      val delta = bytes!![j]
      j++
      key = -delta + key
      k = m
    }
  }

  override fun invoke(): Any {
    val i = counter + 85
    flagState = i % 128
    if (i % 2 == 0) {
      val g = activities
      val next = flagState + 95
      counter = next % 128
      if (next % 2 != 0) {
        return g
      }
      throw NullPointerException()
    }
    activities
    throw NullPointerException()
  }

  // Looks up the registered component and throws CaptureException when none is registered.
  val activities: Component
  get() {
    val i = counter + 33
    flagState = i % 128
    val obj: Any?
    if (i % 2 != 0) {
      obj = ServiceLocator.find(RegisteredComponent::class)
      val unused = 0 / 0
    } else {
      obj = ServiceLocator.find(RegisteredComponent::class)
    }
    if (obj == null) {
      val name = RegisteredComponent::class.qualifiedName
      val intArray = IntArray(0)
      val objArr = arrayOfNulls<Any>(1)
      decode(null, true, intArray, objArr)
      throw CaptureException(name + (objArr[0] as String).intern())
    }
    val component = obj as RegisteredComponent
    val next = flagState + 99
    counter = next % 128
    if (next % 2 != 0) {
      return component
    }
    throw NullPointerException()
  }
}
