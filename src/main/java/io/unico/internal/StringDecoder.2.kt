package io.unico.internal

import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object StringDecoder : (String) -> String {
    // Decoder key; it is unmasked with a fixed XOR value before use.
    private val key = -8377079132527775498L

    private var nameTable: ByteArray? = byteArrayOf()

    override fun invoke(value: String): String {
        val seed = -TextUtils.indexOf("", '0', 0)
        val format = decode("", seed).intern()
        return TextFormatter.format(format, value)
    }

    private fun decode(encoded: String, seed: Int): String {
        val state = DecoderState()
        val chars = DecoderState.unpack(key xor 0x57033f0a09b3bc61L, encoded.toCharArray(), seed)
        state.position = 4
        while (state.position < chars.size) {
            val position = state.position
            val offset = position - 4
            state.offset = offset
            val mixed = (chars[position].code xor chars[position % 4].code).toLong()
            val index = offset.toLong()
            val decoded = try {
                var method = ReflectionLoader.methodCache[1397409488]
                if (method == null) {
                    val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val owner = ReflectionLoader.loadClass(
                        649 - TextUtils.indexOf("", '0', 0),
                        (TextUtils.indexOf("", "") + 58974).toChar(),
                        33 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)
                    ) as Class<*>
                    val base: Byte = 1
                    val start = (-base).toByte()
                    val name = methodName(base, start.toShort(), (start + 1).toByte().toInt())
                    method = owner.getMethod(
                        name,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    ReflectionLoader.methodCache[1397409488] = method
                }
                (method as Method).invoke(null, mixed, index, key) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            chars[position] = decoded
            try {
                var method = ReflectionLoader.methodCache[917216531]
                if (method == null) {
                    val quarterSeconds = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = ReflectionLoader.loadClass(
                        (if (quarterSeconds > 0.0) 1 else if (quarterSeconds == 0.0) 0 else -1) + 2727,
                        (Process.getGidForName("") + 8913).toChar(),
                        38 - (ViewConfiguration.getLongPressTimeout() shr 16)
                    ) as Class<*>
                    val base: Byte = 0
                    val start = (base - 1).toByte()
                    val name = methodName(base, start.toShort(), (start + 1).toByte().toInt())
                    method = owner.getMethod(name, Any::class.java, Any::class.java)
                    ReflectionLoader.methodCache[917216531] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(chars, 4, chars.size - 4)
    }

    private fun methodName(base: Byte, start: Short, count: Int): String {
        val length = 1 - count * 2
        var index = start + 4
        val table = nameTable
        var value = 72 - base
        val bytes = ByteArray(length)
        var written = 0
        if (table == null) {
            value = -index + length
        }
        while (true) {
            index++
            bytes[written] = value.toByte()
            if (++written == length) {
                // Each byte becomes one char in the range 0..255.
                return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
            }
            value = -table!![index] + value
        }
    }
}
