package io.unico.liveness.sdk.network

import android.content.SharedPreferences
import android.util.Base64
import android.util.TypedValue
import android.view.ViewConfiguration
import io.unico.internal.ConnectionType
import io.unico.internal.ForensicsApiClient
import io.unico.internal.JsonSerializer
import io.unico.internal.ServiceConfig
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.network.model.Media
import kotlinx.coroutines.CoroutineScope

class OzForensicsService(
    private val scope: CoroutineScope,
    internal val config: ServiceConfig,
    private val nativeLibWrapper: NativeLibWrapper,
) {
    private var preferences: SharedPreferences? = null

    private suspend fun getFolderMediaInternal(folderId: String): List<Media> {
        val i = flowSeed + 45
        flowState = i % 128
        val apiClient: ForensicsApiClient = getApiClient()
        return apiClient.getFolderMedia(folderId)
    }

    /**
     * Stores the given connection, serialized and encrypted, under the preference key
     * that belongs to [type]. Yields null when no preferences or editor are available.
     */
    private fun saveConnection(type: ConnectionType, connection: OzConnection?): Result<Unit?> {
        val i = flowSeed + 109
        flowState = i % 128
        val parity = i % 2
        return runCatching<Unit?> {
            if (parity == 0) {
                throw NullPointerException()
            }
            val value = if (connection != null) {
                val json = JsonSerializer.getInstance().toJson(connection)
                val charset = Charsets.UTF_8
                val encoded = Base64.encode(json.toByteArray(charset), Base64.DEFAULT)
                String(Base64.encode(NativeLibWrapper.encrypt(encoded), Base64.DEFAULT), charset)
            } else {
                null
            }
            val editor = preferences?.edit() ?: return@runCatching null
            val i2 = flowSeed + 35
            flowState = i2 % 128
            // The preference key is decoded at runtime and differs per connection type
            val key = if (type == ConnectionType.PRIMARY) {
                val complexToFloat = TypedValue.complexToFloat(0)
                val length = 14 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                val out = arrayOfNulls<Any>(1)
                decodeString("", length,
                        out)
                (out[0] as String).intern()
            } else {
                val length = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 17
                val out = arrayOfNulls<Any>(1)
                decodeString("",
                        length, out)
                val decoded = (out[0] as String).intern()
                val i4 = flowSeed + 119
                flowState = i4 % 128
                decoded
            }
            val updated = editor.putString(key, value) ?: return@runCatching null
            val i4 = flowSeed + 89
            flowState = i4 % 128
            updated.apply()
        }
    }

    companion object {
        private var classNameTable: ByteArray? = null
        private var classNameKey = 0
        private var auxTable: ByteArray? = null
        private var auxKey = 0
        internal var flowSeed = 0
        internal var flowState = 0

        /** Rebuilds a string from [classNameTable] by accumulating offsets; result goes to out[0]. */
        private fun decodeTypeName(i: Int, i1: Int, b: Byte, out: Array<Any?>) {
            val length = 64 - i * 3
            var index = i1 * 3 + 4
            var value = b * 2 + 105
            val table = classNameTable
            val result = ByteArray(length)
            val last = length - 1
            var pos: Int
            if (table == null) {
                value = index++ + value + 3
                pos = 0
            } else {
                pos = 0
            }
            while (true) {
                result[pos] = value.toByte()
                val next = pos + 1
                if (pos == last) {
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                val delta = table!![index]
                index++
                value = value + delta + 3
                pos = next
            }
        }

        /** Rebuilds a string from [auxTable] by subtracting successive table values; result goes to out[0]. */
        private fun decodeAuxString(s: Short, b: Byte, s1: Short, out: Array<Any?>) {
            var index = 4 - b * 3
            val table = auxTable
            val start = 105 - s1 * 2
            var current = 1 - s * 4
            val result = ByteArray(current)
            run decode@{
                var delta: Int
                var pos: Int
                val end: Int
                if (table == null) {
                    delta = start
                    pos = 0
                    end = current
                } else {
                    result[0] = start.toByte()
                    pos = 1
                    if (pos == current) {
                        return@decode
                    }
                    delta = table[index].toInt()
                    end = current
                    current = start
                }
                while (true) {
                    index++
                    val at = pos
                    current += -delta
                    pos = at + 1
                    result[at] = current.toByte()
                    if (pos == end) {
                        break
                    }
                    delta = table!![index].toInt()
                }
            }
            out[0] = java.lang.String(result, 0).toString()
        }

        @JvmStatic
        internal fun initClassNameTable() {
            classNameTable = byteArrayOf()
            classNameKey = 135
        }

        @JvmStatic
        internal fun initAuxTable() {
            auxTable = byteArrayOf()
            auxKey = 0
        }
    }
}
