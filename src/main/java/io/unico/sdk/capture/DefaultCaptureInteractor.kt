/*
 * Connects a capture session to a listener and runs slow work in coroutines on the injected
 * dispatcher. setup stores the identifier and key on the session and launches a location fetch
 * whose result reaches the listener. start checks session readiness against the environment, then
 * launches a config fetch that delivers a RemoteConfig. configure stores a mode and label that
 * applyConfiguration later sends, and addStep builds up a step list pushed to the session on every
 * call. The companion decodes strings with routines resolved by reflection and cached by integer
 * key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.reflect.Method
import com.privora.acessobio_android.services.dto.ErrorBio

/**
 * Most overrides forward straight to session or listener; the only instance state is the
 * configured mode and label plus the accumulated steps.
 */
class DefaultCaptureInteractor(
  dispatcher: CoroutineDispatcher = Dispatchers.IO,
  private val session: CaptureSession,
  private val environmentProvider: EnvironmentProvider,
  private val locationProvider: LocationProvider,
  private val listener: CaptureListener,
  private val remoteConfigMapper: RemoteConfigMapper,
  private val remoteConfigRepository: ConfigRepository,
  private val tokenProvider: TokenProvider
) : CaptureInteractor, CoroutineScope {
  /**
   * Static helpers and constants shared by every instance; tag is computed once, when the
   * companion is first initialized.
   */
  companion object {
    // 0xfbafd38dcfab8954
    private const val ROUND_MASK = -0x04502C72305476ACL
    /**
     * XOR with this Long followed by toInt keeps only the low 32 bits, and a further toByte or
     * toShort keeps only the low 8 or 16.
     */
    private const val TEXT_MASK = 0x24b86a7566065f57L
    private const val CONFIG_SEED = 654634024
    private const val CONFIG_KEY = 1711693585
    private const val CONFIG_OFFSET = 506461405

    /**
     * Read by decodeName; if it were null, decodeName would take its starting value from the
     * length and index instead.
     */
    private val nameTable: ByteArray? = byteArrayOf()
    private val leftKey = '\ud7bb'
    private val leftMask = '\u1b9e'
    private val rightMask = '\uf4d8'
    private val rightKey = '\uf4ed'

    private val configNameTable: ByteArray? = byteArrayOf()
    /**
     * decodeConfigText reads this array only on paths where configBytes is null.
     */
    private val configShorts: ShortArray? = null
    private val configBytes: ByteArray? = byteArrayOf()

    @Deprecated("")
    @JvmField
    var tag: String = decrypt("", 8 - Drawable.resolveOpacity(0, 0)).intern()

    /**
     * Gives -1, 0 or 1 for a negative, zero or positive Long.
     */
    private fun signOf(value: Long): Int = if (value < 0L) -1 else if (value == 0L) 0 else 1

    /**
     * Any other value falls through to -1, so NaN also gives -1 because every comparison with NaN
     * is false.
     */
    private fun signOf(value: Float): Int = if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    // Resolves a method once through the shared cache and invokes it statically,
    // rethrowing the underlying cause of any failure.
    private fun invokeCached(key: Int, vararg args: Any?, lookup: () -> Method): Any? {
      // The first call for a key stores the looked-up Method and later calls reuse it; a lookup
      // that throws is not stored, so it runs again next time.
      try {
        val cache = ReflectionLoader.methodCache
        var method = cache[key]
        if (method == null) {
          method = lookup()
          cache[key] = method
        }
        // A null receiver means the resolved method must be static.
        return (method as Method).invoke(null, *args)
      } catch (e: Throwable) {
        // Reflection wraps errors thrown by the target in an exception whose cause is the real
        // error, so the cause is thrown when present.
        throw e.cause ?: e
      }
    }

    // Decodes a string protected by a 16-round pair cipher whose round functions are resolved by reflection.
    private fun decrypt(encrypted: String, length: Int): String {
      // Characters are processed two at a time, with each pair treated as a left and right half.
      val chars = encrypted.toCharArray()
      val cursor = DecryptCursor()
      val result = CharArray(chars.size)
      cursor.position = 0
      val pair = CharArray(2)
      while (cursor.position < chars.size) {
        pair[0] = chars[cursor.position]
        // Reading position + 1 means the input must have an even length.
        pair[1] = chars[cursor.position + 1]
        // sum drops by 40503 after each round: 58224, then 17721, then -22782, and so on.
        var sum = 58224
        for (round in 0 until 16) {
          val right = pair[1]
          val left = pair[0]
          // toChar keeps only the low 16 bits of the masked term before it is added.
          val leftMix = (left.code + sum) xor
            ((left.code shl 4) + (rightMask.code.toLong() xor ROUND_MASK).toInt().toChar().code)
          // Both half-updates share key -307286167, so one reflected four-int method serves every
          // round after its first lookup.
          pair[1] = invokeCached(-307286167, right.code, leftMix, left.code ushr 5, rightKey.code) {
            val intType = Int::class.javaPrimitiveType
            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
            (ReflectionLoader.loadClass(
              Color.green(0) + 3261,
              60 - (ViewConfiguration.getLongPressTimeout() shr 16),
              (59898 - signOf(packedPosition)).toChar()
            ) as Class<*>).getMethod("", intType, intType, intType, intType)
          } as Char
          // The left half is mixed from the right half just updated, so swapping the two updates
          // would change every output.
          val newRight = pair[1]
          val rightMix = (newRight.code + sum) xor
            ((newRight.code shl 4) + (leftMask.code.toLong() xor ROUND_MASK).toInt().toChar().code)
          pair[0] = invokeCached(-307286167, left.code, rightMix, newRight.code ushr 5, leftKey.code) {
            val intType = Int::class.javaPrimitiveType
            (ReflectionLoader.loadClass(
              3261 - (ViewConfiguration.getFadingEdgeLength() shr 16),
              Color.rgb(0, 0, 0) + 16777276,
              (View.resolveSizeAndState(0, 0, 0) + 59899).toChar()
            ) as Class<*>).getMethod("", intType, intType, intType, intType)
          } as Char
          sum -= 40503
        }
        // Each decoded pair is written back at the positions it was read from.
        result[cursor.position] = pair[0]
        result[cursor.position + 1] = pair[1]
        // Advances the cursor to the next pair.
        invokeCached(-1228853181, cursor, cursor) {
          val cpuTime = android.os.Process.getElapsedCpuTime()
          val maxVolume = AudioTrack.getMaxVolume()
          (ReflectionLoader.loadClass(
            768 - signOf(cpuTime),
            signOf(maxVolume) + 58,
            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
          ) as Class<*>).getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
        }
      }
      // Only the first length characters are kept, so a shorter length drops trailing characters.
      return String(result, 0, length)
    }

    // Builds a method name from the running sums of nameTable.
    private fun decodeName(valueSeed: Byte, lengthSeed: Byte, indexSeed: Byte): String {
      // The length is always odd; with a lengthSeed of 0 it is 1, so the loop writes one byte and
      // returns without reading the table.
      val length = lengthSeed * 2 + 1
      var index = 4 - indexSeed * 3
      var value = 98 - valueSeed * 2
      val table = nameTable
      val bytes = ByteArray(length)
      val last = length - 1
      var position = 0
      // This branch runs only when the table is null, and it moves the start value and index.
      if (table == null) {
        value = last + index
        index++
      }
      while (true) {
        // toByte keeps the low 8 bits of the running value, so sums past 127 wrap.
        bytes[position] = value.toByte()
        if (position == last) {
          // ISO-8859-1 maps each byte to one character, so negative bytes become characters 128 to
          // 255.
          return String(bytes, Charsets.ISO_8859_1)
        }
        // Each byte after the first is the previous value plus the next table entry.
        val next = table!![index]
        position++
        index++
        value += next
      }
    }

    // Decodes a text from configBytes or configShorts, delegating its first character to a reflected routine.
    private fun decodeConfigText(seed: Int, offset: Int, step: Int, xorKey: Byte, shift: Short): String {
      val state = DecryptState()
      val builder = StringBuilder()
      // The first reflected call computes the count; a result of -1 switches the count to being
      // read from the config tables.
      var count = invokeCached(-1088808784, seed, CONFIG_KEY) {
        val intType = Int::class.javaPrimitiveType
        val uptime = SystemClock.uptimeMillis()
        val complex = TypedValue.complexToFloat(0)
        (ReflectionLoader.loadClass(
          signOf(uptime) + 1150,
          signOf(complex) + 62,
          (15669 - Gravity.getAbsoluteGravity(0, 0)).toChar()
        ) as Class<*>).getMethod(decodeConfigMethodName(0, 0, 0), intType, intType)
      } as Int
      val fromBytes = count == -1
      if (fromBytes) {
        var bytes = configBytes
        if (bytes != null) {
          val decoded = ByteArray(bytes.size)
          for (i in bytes.indices) {
            // Each byte is passed through a reflected one-int routine into a new array, leaving
            // configBytes itself unchanged.
            decoded[i] = invokeCached(-420608873, bytes[i].toInt()) {
              (ReflectionLoader.loadClass(
                TextUtils.indexOf("", "", 0) + 2838,
                26 - TextUtils.lastIndexOf("", '0', 0),
                (12529 - View.resolveSizeAndState(0, 0, 0)).toChar()
              ) as Class<*>).getMethod(decodeConfigMethodName(5, 0, 0), Int::class.javaPrimitiveType)
            } as Byte
          }
          bytes = decoded
        }
        count = if (bytes != null) {
          // When bytes are present, the reflected two-int routine computes the index of the stored
          // count in configBytes.
          val index = invokeCached(-1088808784, offset, CONFIG_OFFSET) {
            val intType = Int::class.javaPrimitiveType
            val pointLength = PointF.length(0.0f, 0.0f)
            (ReflectionLoader.loadClass(
              1150 - TextUtils.indexOf("", '0'),
              62 - ExpandableListView.getPackedPositionGroup(0L),
              (15669 - signOf(pointLength)).toChar()
            ) as Class<*>).getMethod(decodeConfigMethodName(0, 0, 0), intType, intType)
          } as Int
          ((configBytes!![index].toLong() xor TEXT_MASK).toInt().toByte() +
            (CONFIG_KEY.toLong() xor TEXT_MASK).toInt()).toByte().toInt()
        } else {
          ((configShorts!![offset + (CONFIG_OFFSET.toLong() xor TEXT_MASK).toInt()].toLong() xor TEXT_MASK)
            .toInt().toShort() + (CONFIG_KEY.toLong() xor TEXT_MASK).toInt()).toShort().toInt()
        }
      }
      // A count of zero or less skips decoding, so the result is an empty string.
      if (count > 0) {
        // Characters are read backward from this index, one step lower on each pass.
        state.index = offset + count - 2 + (CONFIG_OFFSET.toLong() xor TEXT_MASK).toInt() + (if (fromBytes) 1 else 0)
        // The reflected routine receives the state, step, seed and builder, and its return value
        // must be a StringBuilder or the cast below throws.
        val first = invokeCached(-773666553, state, step, CONFIG_SEED, builder) {
          val intType = Int::class.javaPrimitiveType
          // configNameTable must be non-null here, and its size is truncated to a byte.
          val tableSize = configNameTable!!.size.toByte()
          val lengthSeed = (tableSize - 4).toByte()
          (ReflectionLoader.loadClass(
            Color.green(0) + 2917,
            28 - ExpandableListView.getPackedPositionChild(0L),
            (31083 - (KeyEvent.getMaxKeyCode() shr 16)).toChar()
          ) as Class<*>).getMethod(
            decodeConfigMethodName(tableSize.toShort(), lengthSeed, lengthSeed.toShort()),
            Any::class.java,
            intType,
            intType,
            Any::class.java
          )
        }
        (first as StringBuilder).append(state.current)
        // Each later character is stored as an offset from the one before, so previous must be set
        // first.
        state.previous = state.current
        var bytes = configBytes
        if (bytes != null) {
          val decoded = ByteArray(bytes.size)
          for (i in bytes.indices) {
            decoded[i] = (bytes[i].toLong() xor TEXT_MASK).toInt().toByte()
          }
          bytes = decoded
        }
        // The copy above only decides which branch runs: useBytes depends solely on whether
        // configBytes is non-null.
        val useBytes = bytes != null
        state.count = 1
        // count - 1 more characters follow the first; for example, a count of 3 gives the first
        // character plus two from this loop.
        while (state.count < count) {
          if (useBytes) {
            val value = (configBytes!![state.index--].toLong() xor TEXT_MASK).toInt().toByte()
            // toChar wraps the running sum at 16 bits.
            state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
          } else {
            val value = (configShorts!![state.index--].toLong() xor TEXT_MASK).toInt().toShort()
            state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
          }
          // builder is appended to after the reflected call, so it ends with all characters from
          // this loop.
          builder.append(state.current)
          state.previous = state.current
          state.count++
        }
      }
      return builder.toString()
    }

    // Builds a method name from the running differences of configNameTable.
    private fun decodeConfigMethodName(valueSeed: Short, lengthSeed: Byte, indexSeed: Short): String {
      // Each byte after the first is the previous value minus the next table entry; a lengthSeed
      // of 0 gives a one-byte name.
      var index = 4 - indexSeed * 4
      var value = valueSeed + 105
      val length = lengthSeed * 3 + 1
      val table = configNameTable
      val bytes = ByteArray(length)
      var position = 0
      if (table == null) {
        value = length + -index
        index++
      }
      while (true) {
        bytes[position] = value.toByte()
        // The pre-increment means exactly length bytes are written before the method returns.
        if (++position == length) {
          return String(bytes, Charsets.ISO_8859_1)
        }
        val next = table!![index]
        index++
        value += -next
      }
    }
  }

  /**
   * Holds only the injected dispatcher, IO by default, so every launch in this class runs on it.
   */
  override val coroutineContext: CoroutineContext = dispatcher

  /**
   * These defaults stay in place until configure is called.
   */
  private var captureMode: CaptureMode = CaptureMode.DEFAULT
  private var captureLabel: String = decrypt("", TextUtils.indexOf("", "", 0) + 6).intern()

  /**
   * Kept between addStep calls, so a null flag leaves the earlier value.
   */
  private var stepsEnabled = false
  private val steps: MutableList<CaptureStep> = mutableListOf()

  /**
   * Returns before the location is known; the result reaches the listener later.
   */
  private fun fetchLocation() {
    launch(coroutineContext) {
      val savedState = locationProvider.fetchLocation()
      val id = savedState?.country
      val property = savedState?.altitude
      val hostId = savedState?.address
      val name = savedState?.city
      val state = savedState?.postalCode
      val child = savedState?.latitude
      val version = savedState?.longitude
      val host = savedState?.provider
      val color = savedState?.state
      val name2 = savedState?.accuracy
      val hwnd = savedState?.district
      // A null result from the provider still produces a LocationInfo with every field null, and
      // the fields are matched by the named arguments.
      listener.onLocation(
        LocationInfo(latitude = child, longitude = version, altitude = property, accuracy = name2, address = hostId, district = hwnd, city = name, state = color, country = id, postalCode = state, provider = host)
      )
    }
  }

  /**
   * Always returns true at once, because the config arrives later through onRemoteConfig.
   */
  private fun loadConfiguration(): Boolean {
    val pixels = launch(coroutineContext) {
      // Any Exception from fetching or mapping falls back to an empty map, so the listener is
      // still called.
      val codePoints = try {
        remoteConfigMapper.toMap(remoteConfigRepository.fetchConfig())
      } catch (e: Exception) {
        emptyMap()
      }
      val seed = -62 - TextUtils.getCapsMode("", 0, 0)
      val offset = -2015994762 - TextUtils.getOffsetAfter("", 0)
      val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
      val step = -1090695947 - signOf(elapsedRealtimeNanos)
      val pointLength = PointF.length(0.0f, 0.0f)
      val xorKey = signOf(pointLength).toByte()
      val shift = (-44 - ExpandableListView.getPackedPositionChild(0L)).toShort()
      // The decoded text is interned before it is paired with the config map.
      listener.onRemoteConfig(
        RemoteConfig(decodeConfigText(seed, offset, step, xorKey, shift).intern(), codePoints)
      )
    }
    return true
  }

  override fun close() {
    listener.onClose()
  }

  override fun requestLabel(): String = listener.currentLabel()

  override fun reportError(
    languageIndex: Int,
    encoded: String
  ) {
    listener.onError(ErrorBio(languageIndex, encoded))
  }

  override fun cancelCapture() {
    listener.onCancel()
  }

  /**
   * The cast throws inside the coroutine if the token is null or not a String, and onToken is then
   * skipped.
   */
  override fun requestToken() {
    launch {
      val itv = tokenProvider.fetchToken()
      val ls = itv as String
      listener.onToken(ls)
    }
  }

  /**
   * Returns false without fetching config when the session is not ready; otherwise it returns
   * loadConfiguration's true, and never null.
   */
  override fun start(): Boolean? {
    val getMaxAvailableWidth = session.isReady(environmentProvider.environment())
    return if (getMaxAvailableWidth) {
      loadConfiguration()
    } else false
  }

  override fun stop() {
    listener.onStop()
  }

  override fun validate(selected: CaptureRequest): Boolean {
    return session.validate(selected)
  }

  /**
   * Only stores the values; nothing reaches the listener until applyConfiguration runs.
   */
  override fun configure(defaultValue: CaptureMode, getCurrent: String): Boolean? {
    this.captureMode = defaultValue
    this.captureLabel = getCurrent
    return true
  }

  override fun applyConfiguration(): Boolean? {
    // The source is always CaptureSource.DEFAULT.
    val isNameCompressible = listener.onConfiguration(
      CaptureConfiguration(this.captureLabel, this.captureMode, CaptureSource.DEFAULT)
    )
    return isNameCompressible
  }

  override fun setup(
    urls: String,
    password: String
  ): Boolean {
    // The identifier and key are set before the location fetch is launched, and the method always
    // returns true.
    session.setIdentifier(urls)
    session.setKey(password)
    fetchLocation()
    return true
  }

  override fun setStartTime(token: Long) {
    session.setStartTime(token)
  }

  override fun reset() {
    session.reset()
  }

  override fun deliverResult(mode: CaptureResult) {
    listener.onResult(mode)
  }

  override fun addStep(
    cameraDetected: Boolean?,
    documentOrigin: CaptureStep
  ) {
    // Steps are appended in call order, including duplicates.
    this.steps.add(documentOrigin)
    this.stepsEnabled = cameraDetected ?: this.stepsEnabled
    // The session is sent all steps so far on every call.
    this.session.setSteps(CaptureSteps(this.stepsEnabled, this.steps))
  }

  override fun setDelay(delaySelfie: Int) {
    this.session.setDelay(delaySelfie)
  }

  override fun processDocument(
    isForceDisk: Boolean,
    response: String?,
    stage: Boolean,
    mode: UnicoCheckCameraOpenerDocument
  ): String {
    // The session is marked before the result is built, even if building it fails.
    session.markDocumentCaptured()
    var side = DocumentSide.FRONT
    // Only a true flag selects the back side; false keeps the front side.
    if (isForceDisk) {
      side = DocumentSide.BACK
    }
    return listener.buildDocumentResult(side, response, stage, mode)
  }

  override fun setTimings(
    id: Long,
    keyEvent: Long,
    RememberAccountChecked: Long
  ) {
    // The three values are passed in the order they were received.
    return this.session.setTimings(id, keyEvent, RememberAccountChecked)
  }

  override fun track(vb: CaptureEvent) {
    return this.session.track(vb)
  }

  override fun setMetrics(d: CaptureMetrics) {
    return this.session.setMetrics(d)
  }
}
