package io.unico.liveness.sdk.screens

import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import io.unico.internal.LivenessScreen
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAction
import kotlin.collections.p_2

class LivenessFragment : Fragment(), LivenessScreen {

    private val allowDebugVisualization = OzLivenessSDK.config.allowDebugVisualization

    companion object {

        private var stringTable: ByteArray? = null
        private var stringTableSeed = 0
        private var branchCounter = 0

        private var byteTable: ByteArray? = null
        private var byteTableSeed = 0
        private var charTable: ByteArray? = null
        private var charTableSeed = 0
        private var flowCounter = 0
        private var flowState = 0

        fun create(actions: List<OzAction>): LivenessFragment {
            flowCounter = (flowState + 67) % 128
            OzLivenessSDK.licenseManager.checkLicense()
            val context = OzLivenessSDK.requireContext
            val permission = arrayOfNulls<Any>(1)
            decodeString(
                (6923 - TextUtils.indexOf("", "", 0, 0)).toChar(),
                KeyEvent.getDeadChar(0, 0),
                (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 25,
                permission
            )
            if (ContextCompat.checkSelfPermission(context, (permission[0] as String).intern()) != 0) {
                val message = arrayOfNulls<Any>(1)
                decodeString(
                    (AndroidCharacter.getMirror('0').code - 48).toChar(),
                    25 - (Process.myTid() shr 22),
                    TextUtils.lastIndexOf("", '0', 0) + 64,
                    message
                )
                throw IllegalStateException((message[0] as String).intern())
            } else {
                return LivenessFragment().apply {
                    arguments = bundleOf(
                        OzLivenessSDK.Extra.EXTRA_ACTIONS to p_2.m0(actions.map(OzAction::ordinal))
                    )
                }
            }
        }

        // Rebuilds a string into out[0] by adding each byteTable entry to a running value
        private fun decodeBytes(seed: Byte, offset: Int, length: Int, out: Array<Any?>) {
            val size = length + 1
            val start = offset + 4
            var value = seed + 97
            val table = byteTable
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            var position: Int
            if (table == null) {
                position = start + 1
                value = start + value - 6
                index = 0
            } else {
                index = 0
                position = start
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                index++
                val next = table!![position]
                position++
                value = value + next - 6
            }
        }

        // Rebuilds a string into out[0] by subtracting each charTable entry from a running value
        private fun CharScanner(offsetSeed: Byte, valueSeed: Byte, lengthSeed: Byte, out: Array<Any?>) {
            val size = lengthSeed * 4 + 1
            var position = 4 - offsetSeed * 3
            val table = charTable
            var value = 106 - valueSeed * 2
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            if (table == null) {
                position++
                value = -value + last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                bytes[index] = value.toByte()
                val nextIndex = index + 1
                if (index == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val next = table!![position]
                position++
                value = -next + value
                index = nextIndex
            }
        }

        private fun initByteTable() {
            byteTable = byteArrayOf()
            byteTableSeed = 23
        }

        private fun initCharTable() {
            charTable = byteArrayOf()
            charTableSeed = 209
        }

        private fun rethrow(thrown: Throwable): RuntimeException {
            throw thrown
        }
    }
}
