package io.unico.internal

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.Gson
import io.unico.liveness.sdk.core.NativeLibWrapper
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.security.model.LicensePayload
import java.lang.reflect.Method
import kotlinx.coroutines.CoroutineScope

class LicenseChecker private constructor(
    private val scope: CoroutineScope,
    private val config: OzConfig,
    private val decoder: PayloadDecoder,
    private val linkDecoder: LinkDecoder,
    private val stringDecoder: StringDecoder,
    private val nativeLib: NativeLibWrapper,
    private val callback: LicenseCallback,
    private val slotDecoder: SlotDecoder,
    private val configAnnotations: ConfigAnnotations
) {
    private var session: LicenseSession? = null
    private var failure: Throwable? = null
    private var payload: LicensePayload? = null
    private val gson = Gson()

    companion object {
        private var lookupBytes: ByteArray? = null
        private var lookupBase = 0
        private var indexKey = 0
        private var decodeTable: ByteArray? = null
        private var charTable: CharArray? = null
        private var shortTable: ShortArray? = null
        private var decodeSeed = 0
        private var charKey = '\u0000'
        private var valueKey = 0
        private var counterA = 0
        private var counterB = 0
        private var flagCounter = 0
        private var stateFlag = 0

        @Deprecated("Internal decoded entry")
        private val decodedA: String

        @Deprecated("Internal decoded entry")
        private val decodedB: String

        @Deprecated("Internal decoded entry")
        private val decodedC: String

        @Deprecated("Internal decoded entry")
        private val decodedD: String

        init {
            initStatics()
            counterA = 0
            counterB = 1
            flagCounter = 0
            stateFlag = 1
            initDecodeTables()

            val textA = arrayOfNulls<Any>(1)
            decodeString(
                -1242779247 - View.MeasureSpec.makeMeasureSpec(0, 0),
                ((ViewConfiguration.getTapTimeout() shr 16) + 55).toByte(),
                1523615706 - TextUtils.indexOf("", '0', 0),
                (ViewConfiguration.getTapTimeout() shr 16) - 53,
                (ViewConfiguration.getDoubleTapTimeout() shr 16).toShort(),
                textA
            )
            decodedA = (textA[0] as String).intern()

            val pointLength = PointF.length(0.0f, 0.0f)
            val startB = -1242779242 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)
            val keyB = (-58 - Color.green(0)).toByte()
            val lengthKeyB = 1523615576 - TextUtils.lastIndexOf("", '0', 0, 0)
            val uptime = SystemClock.uptimeMillis()
            val seedB = (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) - 66
            val complexValue = TypedValue.complexToFloat(0)
            val shiftB = (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1).toShort()
            val textB = arrayOfNulls<Any>(1)
            decodeString(startB, keyB, lengthKeyB, seedB, shiftB, textB)
            decodedB = (textB[0] as String).intern()

            val textC = arrayOfNulls<Any>(1)
            decodeString(
                View.MeasureSpec.makeMeasureSpec(0, 0) - 1242779249,
                (46 - (KeyEvent.getMaxKeyCode() shr 16)).toByte(),
                ImageFormat.getBitsPerPixel(0) + 1523615743,
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) - 83,
                Color.alpha(0).toShort(),
                textC
            )
            decodedC = (textC[0] as String).intern()

            val lengthD = 54 - KeyEvent.normalizeMetaState(0)
            val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val keyD = ((if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 36).toByte()
            val textD = arrayOfNulls<Any>(1)
            decodeText(lengthD, keyD, "", textD)
            decodedD = (textD[0] as String).intern()

            val check = flagCounter + 29
            stateFlag = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
        }

        private fun triggerCancel(first: Long, second: Long) {
            Canceller.cancel(201)
        }

        /**
         * Decodes one encoded string constant and stores it in out[0].
         */
        private fun decodeString(seed: Int, xorKey: Byte, start: Int, lengthKey: Int, shift: Short, out: Array<Any?>) {
            val axes = DecodeAxes()
            val builder = StringBuilder()
            val key = valueKey
            // The length is resolved through a reflectively loaded helper, cached by id
            var length = try {
                val methods = MethodCache.methods
                var method = methods[2146677616]
                if (method == null) {
                    val cls = MethodCache.loadClass(
                        3113 - TextUtils.getOffsetAfter("", 0),
                        ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                        39 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeMethodName(0, 0, 0, name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methods[2146677616] = method
                }
                (method as Method).invoke(null, lengthKey, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // -1 means the real length is stored in one of the tables
            val lengthInTable = length == -1
            if (lengthInTable) {
                val step = counterA + 87
                counterB = step % 128
                var table = decodeTable
                if (step % 2 == 0) {
                    val trap = 5 / 0
                }
                if (table != null) {
                    val size = table.size
                    val copy = ByteArray(size)
                    var i = 0
                    while (i < size) {
                        val loopStep = counterB + 51
                        counterA = loopStep % 128
                        if (loopStep % 2 != 0) {
                            val current = table[i]
                            val value = try {
                                val methods = MethodCache.methods
                                var method = methods[1173643880]
                                if (method == null) {
                                    val cls = MethodCache.loadClass(
                                        1690 - TextUtils.indexOf("", '0'),
                                        (TextUtils.lastIndexOf("", '0', 0) + 56783).toChar(),
                                        TextUtils.getOffsetAfter("", 0) + 39
                                    ) as Class<*>
                                    val name = arrayOfNulls<Any>(1)
                                    decodeMethodName(0, 0, 1, name)
                                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                    methods[1173643880] = method
                                }
                                (method as Method).invoke(null, current.toInt()) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            copy[i] = value
                            i += 0
                            continue
                        }
                        val current = table[i]
                        val value = try {
                            val methods = MethodCache.methods
                            var method = methods[1173643880]
                            if (method == null) {
                                val cpuTime = Process.getElapsedCpuTime()
                                val offset = 1692 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                                val marker = (TextUtils.indexOf("", '0', 0) + 56783).toChar()
                                val packed = ExpandableListView.getPackedPositionForGroup(0)
                                val cls = MethodCache.loadClass(
                                    offset,
                                    marker,
                                    39 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 1, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                methods[1173643880] = method
                            }
                            (method as Method).invoke(null, current.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        copy[i] = value
                        i++
                    }
                    table = copy
                }
                if (table != null) {
                    val bytes = decodeTable
                    val index = indexKey
                    val position = try {
                        val methods = MethodCache.methods
                        var method = methods[2146677616]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val cls = MethodCache.loadClass(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 3113,
                                Color.green(0).toChar(),
                                39 - TextUtils.indexOf("", "", 0, 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            methods[2146677616] = method
                        }
                        (method as Method).invoke(null, start, index) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    length = ((bytes!![position].toLong() xor -414506949465079136L).toInt().toByte() +
                        (valueKey.toLong() xor -414506949465079136L).toInt()).toByte().toInt()
                } else {
                    length = ((shortTable!![start + (indexKey.toLong() xor -414506949465079136L).toInt()].toLong() xor
                        -414506949465079136L).toInt().toShort() +
                        (valueKey.toLong() xor -414506949465079136L).toInt()).toShort().toInt()
                }
            }

            if (length > 0) {
                val base = start + length - 2 + (indexKey.toLong() xor -414506949465079136L).toInt()
                val extra: Int
                if (lengthInTable) {
                    val step = counterA + 43
                    counterB = step % 128
                    extra = 1
                } else {
                    extra = 0
                }
                axes.position = base + extra
                val seedValue = decodeSeed
                val result = try {
                    val methods = MethodCache.methods
                    var method = methods[1804863759]
                    if (method == null) {
                        val offset = 3152 - ((Process.getThreadPriority(0) + 20) shr 6)
                        val minVolume = AudioTrack.getMinVolume()
                        val cls = MethodCache.loadClass(
                            offset,
                            ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 33061).toChar(),
                            (ViewConfiguration.getTouchSlop() shr 8) + 42
                        ) as Class<*>
                        method = cls.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        methods[1804863759] = method
                    }
                    (method as Method).invoke(null, axes, seed, seedValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(axes.ch)
                axes.prevCh = axes.ch

                var bytes = decodeTable
                if (bytes != null) {
                    val size = bytes.size
                    val copy = ByteArray(size)
                    var i = 0
                    while (i < size) {
                        val step = counterB + 87
                        counterA = step % 128
                        if (step % 2 == 0) {
                            copy[i] = (bytes[i].toLong() xor -414506949465079136L).toInt().toByte()
                            i++
                            continue
                        }
                        copy[i] = (bytes[i].toLong() - -414506949465079136L).toInt().toByte()
                        i = i shl 0
                    }
                    val after = counterB + 85
                    counterA = after % 128
                    bytes = copy
                }
                val useBytes = bytes != null

                axes.index = 1
                while (axes.index < length) {
                    var step = counterA
                    val next = step + 85
                    counterB = next % 128
                    if (next % 2 == 0) {
                        val trap = 98 / 0
                    }
                    if (!useBytes) {
                        val value = (shortTable!![axes.position--].toLong() xor -414506949465079136L).toInt().toShort()
                        axes.ch = (axes.prevCh.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        step += 99
                        counterB = step % 128
                        val c: Char
                        if (step % 2 == 0) {
                            val raw = decodeTable
                            val current = axes.position
                            axes.position = current % 0
                            val value = (raw!![current] / -414506949465079136L).toInt().toByte()
                            c = (axes.prevCh.code ushr ((value - shift).toByte().toInt() xor xorKey.toInt())).toChar()
                        } else {
                            val value = (decodeTable!![axes.position--].toLong() xor -414506949465079136L).toInt().toByte()
                            c = (axes.prevCh.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                        }
                        axes.ch = c
                    }
                    builder.append(axes.ch)
                    axes.prevCh = axes.ch
                    axes.index++
                }
            }
            out[0] = builder.toString()
        }
    }
}
