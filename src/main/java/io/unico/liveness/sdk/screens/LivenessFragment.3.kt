package io.unico.liveness.sdk.screens

import androidx.fragment.app.Fragment
import io.unico.internal.LivenessView
import io.unico.internal.LivenessSession
import io.unico.liveness.sdk.core.OzLivenessSDK
import java.nio.ByteBuffer

private var emptyBytes: ByteArray? = null
private var dataKeyA: Int = 0
private var flowIndex: Int = 0
private var flowStep: Int = 0

private fun initDecoderKeys() {
  emptyBytes = ByteArray(0)
  dataKeyA = 102
}

class LivenessFragment : Fragment(), LivenessView {
  private val allowDebugVisualization = OzLivenessSDK.config.allowDebugVisualization
  private var cancelHandle: LivenessSession.Handle? = null

  companion object {
    private var encodedDataB: ByteArray? = null
    private var dataKeyB: Int = 0
    private var encodedDataC: ByteArray? = null
    private var dataKeyC: Int = 0
    private var companionFlowIndex: Int = 0
    private var companionFlowStep: Int = 0
    private var verticalPosition: Int = 0
    private var yOffset: Int = 0
    private var timestampSeed: Long = 0L
    private var decodedChars: CharArray? = null

    init {
      dataKeyB = 0
      encodedDataC = null
      initDecoderTables()
      companionFlowIndex = 0
      companionFlowStep = 1
      initDecoderKeys()
      verticalPosition = 0
      yOffset = 1
      timestampSeed = 7559205939109909220L
      // Reads the packed character table as UTF-16 chars from the ISO-8859-1 bytes
      val chars = CharArray(1340)
      ByteBuffer.wrap(""
        .toByteArray(charset("ISO-8859-1"))).asCharBuffer().get(chars, 0, 1340)
      decodedChars = chars
    }
  }
}
