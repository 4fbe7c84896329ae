package io.unico.sdk.capture

import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.CaptureException
import java.lang.reflect.Method

internal class CaptureRepositoryProvider : () -> Any? {

    override fun invoke(): Any? {
        return create()
    }

    fun create(): CaptureRepository {
        val dataSource = DependencyRegistry.resolve(CaptureDataSource::class)
        if (dataSource != null) {
            return CaptureRepository.Default(dataSource as CaptureDataSource)
        }
        val className = CaptureDataSource::class.qualifiedName
        val message = arrayOfNulls<Any>(1)
        decryptMessage(
            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 62303).toChar(),
            76 - AndroidCharacter.getMirror('0').code,
            ExpandableListView.getPackedPositionGroup(0L) + 89,
            message
        )
        throw CaptureException(className + (message[0] as String).intern())
    }

    companion object {
        private var nameBytes: ByteArray? = byteArrayOf()
        private var nameSeed = 1
        private var charTable = charArrayOf()
        private var charKey = 4048663122355700695L

        /**
         * Shared instance registered by [CaptureModule].
         */
        @JvmField
        val instance = CaptureRepositoryProvider()

        /**
         * Decodes the text appended to the error thrown when no data source is registered.
         */
        private fun decryptMessage(key: Char, length: Int, offset: Int, result: Array<Any?>) {
            val cursor = IndexCursor()
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val position = cursor.index
                val encoded = charTable[offset + position]
                val decoded = try {
                    val args = arrayOf<Any?>(encoded.code)
                    val methodCache = HiddenCallResolver.methodCache
                    var method = methodCache.get(-227177655)
                    if (method == null) {
                        val owner = HiddenCallResolver.resolveClass(
                            944 - KeyEvent.normalizeMetaState(0),
                            58 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (48347 - TextUtils.getTrimmedLength("")).toChar()
                        ) as Class<*>
                        val first = (-nameSeed).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decryptName(first.toShort(), (first + 1).toByte(), nameBytes!!.size.toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        methodCache.put(-227177655, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val index = cursor.index.toLong()
                val mixed = try {
                    val args = arrayOf<Any?>(decoded, index, charKey, key.code)
                    val methodCache = HiddenCallResolver.methodCache
                    var method = methodCache.get(1361024280)
                    if (method == null) {
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val owner = HiddenCallResolver.resolveClass(
                            3129 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                            28 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        ) as Class<*>
                        val first = (-nameSeed).toByte()
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decryptName(first.toShort(), second, second.toInt(), name)
                        val longType = Long::class.javaPrimitiveType
                        method = owner.getMethod(
                            name[0] as String,
                            longType,
                            longType,
                            longType,
                            Int::class.javaPrimitiveType
                        )
                        methodCache.put(1361024280, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[position] = mixed
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val methodCache = HiddenCallResolver.methodCache
                    var method = methodCache.get(1381282073)
                    if (method == null) {
                        val owner = HiddenCallResolver.resolveClass(
                            2535 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            27 - TextUtils.getCapsMode("", 0, 0),
                            TextUtils.getOffsetAfter("", 0).toChar()
                        ) as Class<*>
                        val first = (-nameSeed).toByte()
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decryptName(first.toShort(), second, (second + 3).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val chars = CharArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                val position = cursor.index
                chars[position] = values[position].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val methodCache = HiddenCallResolver.methodCache
                    var method = methodCache.get(1381282073)
                    if (method == null) {
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val owner = HiddenCallResolver.resolveClass(
                            2535 - View.resolveSizeAndState(0, 0, 0),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 27,
                            (1 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        val first = (-nameSeed).toByte()
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decryptName(first.toShort(), second, (second + 3).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(1381282073, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result[0] = String(chars)
        }

        /**
         * Decodes a method name used by the hidden calls above.
         */
        private fun decryptName(seed: Short, lengthKey: Byte, start: Int, result: Array<Any?>) {
            var position = seed + 4
            val source = nameBytes
            var value = start + 97
            val length = 1 - lengthKey * 2
            val bytes = ByteArray(length)
            val last = length - 1
            if (source == null) {
                value = position + last
            }
            var index = 0
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    result[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                position++
                value += source!![position]
                index++
            }
        }
    }
}
