package io.unico.internal

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Base64
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.google.gson.Gson

import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload

import java.io.File
import java.io.FileNotFoundException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class LicenseChecker(
  scope: CoroutineScope,
  private val config: OzConfig,
  today: TodayProvider = TodayProvider,
  clickable: LinkSource = LinkSource,
  wrapper: FrontHelper = FrontHelper,
  private val nativeLibWrapper: NativeLibWrapper = NativeLibWrapper,
  callback: CaptureCallback = CaptureCallback,
  private val reader: LicenseReader = LicenseReader(),
  private val configHolder: ConfigHolder = ConfigHolder(),
) {

  private val gson = Gson()

  private fun loadPayload(
    context: Context,
    source: LicenseSource,
    packageName: String,
  ): Result<LicensePayload> {
    var result: Result<LicensePayload> = runCatching {
      val content = when (source) {
        is LicenseSource.LicenseAssetId -> {
          var resources: Resources? = context.resources
          if (source.id != 0) {
            val next = branchSeed + 21
            branchState = next % 128
            if (next % 2 == 0) {
              throw NullPointerException()
            }
          } else {
            resources = null
          }
          val rawBytes = resources?.openRawResource(source.id)?.readBytes()
            ?: run {
              val messageOut = arrayOfNulls<Any>(1)
              decryptText(
                33 - SystemClock.elapsedRealtime().compareTo(0L),
                (ExpandableListView.getPackedPositionType(0L) + 12).toByte(),
                "",
                messageOut,
              )
              throw LicenseException((messageOut[0] as String).intern())
            }
          String(rawBytes)
        }
        is LicenseSource.LicenseFilePath -> {
          val fileBytes = File(source.path).readBytes()
          // An empty license file counts as missing.
          val rawBytes = if (fileBytes.isEmpty()) {
            null
          } else {
            val next = branchSeed + 51
            branchState = next % 128
            fileBytes
          }
          if (rawBytes != null) {
            String(rawBytes)
          } else {
            val prefixOut = arrayOfNulls<Any>(1)
            decryptString(
              -1242779270 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
              ((ViewConfiguration.getScrollDefaultDelay() shr 16) - 49).toByte(),
              1523615601 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
              TextUtils.lastIndexOf("", '0', 0, 0) - 62,
              (Color.rgb(0, 0, 0) + 16777216).toShort(),
              prefixOut,
            )
            val prefix = (prefixOut[0] as String).intern()
            val filePath = source.path
            val suffixOut = arrayOfNulls<Any>(1)
            decryptText(
              9 - TextUtils.lastIndexOf("", '0', 0, 0),
              (KeyEvent.keyCodeFromString("") + 90).toByte(),
              "",
              suffixOut,
            )
            throw LicenseException(prefix + filePath + (suffixOut[0] as String).intern())
          }
        }
      }
      val pathForMessage = (source as? LicenseSource.LicenseFilePath)?.path
      val wrapper = gson.fromJson(content, LicenseDocument::class.java)
      val payloadJson = String(Base64.decode(wrapper.payload, Base64.NO_WRAP))
      val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
      val typeOut = arrayOfNulls<Any>(1)
      decryptString(
        Color.blue(0) - 1242779241,
        ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) - 85).toByte(),
        1523615625 - Color.green(0),
        -38 - (Process.myTid() shr 22),
        (Process.myPid() shr 22).toShort(),
        typeOut,
      )
      val payload = gson.fromJson(payloadJson, Class.forName((typeOut[0] as String).intern())) as LicensePayload
      reader.validate(payload, context.packageName, pathForMessage, packageName)
      if (nativeLibWrapper.verifyLicense(wrapper)) {
        payload
      } else {
        val prefixOut = arrayOfNulls<Any>(1)
        decryptText(
          KeyEvent.keyCodeFromString("") + 35,
          (49 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L)).toByte(),
          "",
          prefixOut,
        )
        val builder = StringBuilder().append((prefixOut[0] as String).intern())
        val pathPart = pathForMessage?.let {
          val pathOut = arrayOfNulls<Any>(1)
          decryptText(
            4 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
            (View.MeasureSpec.getMode(0) + 96).toByte(),
            "",
            pathOut,
          )
          (pathOut[0] as String).intern() + it
        } ?: run {
          val next = branchState + 103
          branchSeed = next % 128
          ""
        }
        val withPath = builder.append(pathPart)
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val suffixOut = arrayOfNulls<Any>(1)
        decryptString(
          (ViewConfiguration.getLongPressTimeout() shr 16) - 1242779302,
          (58 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toByte(),
          1523615674 - TextUtils.indexOf("", '0'),
          -73 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
          View.getDefaultSize(0, 0).toShort(),
          suffixOut,
        )
        throw LicenseException(withPath.append((suffixOut[0] as String).intern()).toString())
      }
    }

    val error = result.exceptionOrNull()
    if (error == null) {
      val next = branchSeed + 29
      branchState = next % 128
    } else {
      // Every failure is turned into a LicenseException that carries the file path when there is one.
      result = runCatching {
        val pathForMessage = (source as? LicenseSource.LicenseFilePath)?.path
        if (error is FileNotFoundException) {
          val prefixOut = arrayOfNulls<Any>(1)
          decryptString(
            (ViewConfiguration.getJumpTapTimeout() shr 16) - 1242779270,
            (View.MeasureSpec.getMode(0) - 49).toByte(),
            1523615600 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
            KeyEvent.normalizeMetaState(0) - 63,
            TextUtils.indexOf("", "").toShort(),
            prefixOut,
          )
          val prefix = (prefixOut[0] as String).intern()
          val suffixOut = arrayOfNulls<Any>(1)
          decryptText(
            TextUtils.getOffsetBefore("", 0) + 10,
            (89 - TextUtils.lastIndexOf("", '0', 0, 0)).toByte(),
            "",
            suffixOut,
          )
          throw LicenseException(prefix + pathForMessage + (suffixOut[0] as String).intern())
        }
        if (error is com.google.gson.s_2) {
          val prefixOut = arrayOfNulls<Any>(1)
          decryptText(
            MotionEvent.axisFromString("") + 36,
            (48 - Color.blue(0)).toByte(),
            "",
            prefixOut,
          )
          val builder = StringBuilder().append((prefixOut[0] as String).intern())
          val pathPart = if (pathForMessage != null) {
            val pathOut = arrayOfNulls<Any>(1)
            decryptText(
              (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 4,
              (96 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)).toByte(),
              "",
              pathOut,
            )
            (pathOut[0] as String).intern() + pathForMessage
          } else {
            null
          }
          val withPath = builder.append(pathPart ?: "")
          val suffixOut = arrayOfNulls<Any>(1)
          decryptString(
            -1242779302 - ExpandableListView.getPackedPositionGroup(0L),
            ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) - 105).toByte(),
            1523615690 - TextUtils.getCapsMode("", 0, 0),
            -71 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
            (ViewConfiguration.getTapTimeout() shr 16).toShort(),
            suffixOut,
          )
          throw LicenseException(
            withPath.append((suffixOut[0] as String).intern()).append(error.message).append(')').toString()
          )
        }
        if (error is LicenseException) {
          throw error
        }
        val prefixOut = arrayOfNulls<Any>(1)
        decryptText(
          34 - TextUtils.lastIndexOf("", '0', 0),
          (48 - View.resolveSizeAndState(0, 0, 0)).toByte(),
          "",
          prefixOut,
        )
        val builder = StringBuilder().append((prefixOut[0] as String).intern())
        val pathPart = pathForMessage?.let {
          val pathOut = arrayOfNulls<Any>(1)
          decryptText(
            4 - Drawable.resolveOpacity(0, 0),
            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 96).toByte(),
            "",
            pathOut,
          )
          (pathOut[0] as String).intern() + it
        } ?: run {
          val next = branchState + 87
          branchSeed = next % 128
          ""
        }
        val withPath = builder.append(pathPart)
        val suffixOut = arrayOfNulls<Any>(1)
        decryptString(
          -1242779303 - Process.getGidForName(""),
          (-105 - TextUtils.getTrimmedLength("")).toByte(),
          ImageFormat.getBitsPerPixel(0) + 1523615691,
          -71 - Color.argb(0, 0, 0, 0),
          View.getDefaultSize(0, 0).toShort(),
          suffixOut,
        )
        throw LicenseException(
          withPath.append((suffixOut[0] as String).intern()).append(error.message).append(')').toString()
        )
      }
    }
    return result
  }

  fun isLicensed(): Boolean =
    dispatch(arrayOf<Any?>(this), 332104593, -332104590, System.identityHashCode(this)) as Boolean

  companion object {
    // Counters that steer the branch checks in this class.
    private var branchSeed = 0
    private var branchState = 0

    private val lookupTable: ByteArray? = byteArrayOf()
    private val lookupSeed = 121

    private fun launchCheck(args: Array<Any?>): Job {
      val checker = args[0] as LicenseChecker
      val trace = args[1] as LicenseTrace
      val first = args[2] as String
      val second = args[3] as String
      val listener = args[4] as TraceListener
      val delayMillis = (args[5] as Number).toLong()
      val third = args[6] as String
      val job = GlobalScope.launch(checker.configHolder.dispatcher()) {
        delay(delayMillis)
        trace.report(first, second, listener, third)
      }
      val next = branchSeed + 121
      branchState = next % 128
      if (next % 2 != 0) {
        return job
      }
      85 / 0
      return job
    }

    private fun decodeName(offsetSeed: Byte, lengthSeed: Short, valueSeed: Int, out: Array<Any?>) {
      val table = lookupTable
      var index = offsetSeed * 3 + 4
      var value = valueSeed + 65
      val length = 1 - lengthSeed * 4
      val bytes = ByteArray(length)
      var position = 0
      if (table == null) {
        value = index + length
        index++
      }
      while (true) {
        bytes[position] = value.toByte()
        if (++position == length) {
          out[0] = java.lang.String(bytes, 0) as String
          return
        }
        value += table!![index]
        index++
      }
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Throwable> rethrow(thrown: Throwable): RuntimeException = throw thrown as T

    private fun cancelTask(start: Long, end: Long) {
      JobCanceller.cancel(201)
    }
  }
}
