/*
 * Supplies capture settings and a device description: getSettings forwards to the settings
 * provider, and getDeviceInfo collects the device id, model, OS and SDK versions from the device
 * provider, plus an installation id from the installation repository, into a DeviceData. Each
 * public method also advances the companion counters indexState and indexStep, and some branches
 * throw depending on their parity. The companion also holds a string routine that transforms
 * characters from the encoded tables through methods resolved by reflection via
 * DynamicClassLoader. Each resolved Method is cached under an integer key, so the class lookup and
 * name building happen once per key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * Instances keep no mutable state of their own: all counters and tables live in the companion, so
 * every instance reads and advances the same values.
 */
class DeviceInfoRepositoryImpl(
        private val settingsProvider: CaptureSettingsProvider,
        private val installationRepository: InstallationRepository,
        private val deviceInfoProvider: DeviceInfoProvider
) : DeviceInfoRepository {
    companion object {
        /**
         * Byte table read by decodeChunk; its first byte also seeds every reflective method-name
         * lookup in decode.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()

        private var keyConstant: Int = 87

        /**
         * Cursors used only inside decode; each update sets one cursor from the other plus a
         * constant, modulo 128, so both stay in 0..127.
         */
        private var cursorA: Int = 0
        private var cursorB: Int = 1

        /**
         * Counters advanced by getSettings, getInstallationId and getDeviceInfo, each step
         * computed as the other counter plus a constant, modulo 128, so both stay in 0..127.
         */
        private var indexState: Int = 0
        private var indexStep: Int = 1

        /**
         * Character source for decode; when it is null, the reflective per-character mapping step
         * is skipped.
         */
        private var encodedChars: CharArray? = charArrayOf()

        // Builds a string from a run of the encoded byte table.
        private fun decodeChunk(st: Short, lo: Byte, re: Int, obj: Array<Any?>) {
            // Start position and output length come from lo and st; for example, st = -1 and lo =
            // 0 give a size of 4 and a start index of 3.
            var position = 3 - lo * 4
            val size = 1 - st * 3
            // The first output byte is re + 65, and each later byte adds the table byte at the
            // next position to the previous value, so the output is a running sum over a run of
            // the table.
            var value = re + 65
            val table = encodedBytes
            val result = ByteArray(size)
            val maxIndex = size - 1
            var p = 0
            // With a null table, the start value also absorbs position, and the table is
            // dereferenced only if size exceeds 1.
            if (table == null) {
                value = position + value
            }
            while (true) {
                result[p] = value.toByte()
                if (p == maxIndex) {
                    // ISO-8859-1 maps each byte to the char with the same unsigned value; the
                    // string is returned through obj[0] rather than as a return value.
                    obj[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                p += 1
                position += 1
                value = table!![position] + value
            }
        }

        // Decodes a string from the encoded character table using reflectively loaded helpers.
        private fun decode(i: String?, s: Boolean, t: IntArray, u: Array<Any?>) {
            // When i is null, the chained masking step below is skipped entirely.
            val bytes = i?.toByteArray(charset(""))
            val h = IndexHolder()
            // t packs four inputs: the start offset into the table, the output length, a value
            // subtracted from every char, and a left-rotation amount.
            val token = t[0]
            val len = t[1]
            val s1 = t[2]
            val parity = t[3]
            try {
                var source = encodedChars
                if (source != null) {
                    val size = source.size
                    val decoded = CharArray(size)
                    var index = 0
                    // Each table char is passed through a one-int method cached under key
                    // 982032542. The parity of cursorA + 63 only picks how loadClass arguments are
                    // computed and how index advances.
                    while (index < size) {
                        val counter = cursorA + 63
                        cursorB = counter % 128
                        if (counter % 2 == 0) {
                            val cache = DynamicClassLoader.methodCache
                            var method: Any? = cache[982032542]
                            if (method == null) {
                                val cls = DynamicClassLoader.loadClass(
                                        1213 - View.resolveSize(0, 0),
                                        76 - (ViewConfiguration.getTapTimeout() shr 16),
                                        (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                                ) as Class<*>
                                val first = encodedBytes!![0]
                                val name = arrayOfNulls<Any>(1)
                                // The method name is built by decodeChunk, seeded with the table's
                                // first byte.
                                decodeChunk(first.toShort(), first, (first + 2).toByte().toInt(), name)
                                method = cls.getMethod(name[0] as String, Int::class.java)
                                cache[982032542] = method
                            }
                            decoded[index] = (method as Method).invoke(null, source[index].code) as Char
                            index = index shr 1
                        } else {
                            val cache = DynamicClassLoader.methodCache
                            var method: Any? = cache[982032542]
                            if (method == null) {
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val degreesSign = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
                                val timeoutSign = if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1
                                val cls = DynamicClassLoader.loadClass(
                                        1213 - degreesSign,
                                        timeoutSign + 75,
                                        (Process.myTid() shr 22).toChar()
                                ) as Class<*>
                                val first = encodedBytes!![0]
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(first.toShort(), first, (first + 2).toByte().toInt(), name)
                                method = cls.getMethod(name[0] as String, Int::class.java)
                                cache[982032542] = method
                            }
                            decoded[index] = (method as Method).invoke(null, source[index].code) as Char
                            index++
                        }
                    }
                    source = decoded
                }
                // Copies len chars starting at offset token; arraycopy throws if token + len
                // exceeds the source size.
                var charArray = CharArray(len)
                System.arraycopy(source, token, charArray, 0, len)

                // Chained step: each output char comes from a two-int method applied to the input
                // char and the previous output char c, which is zero for the first. The byte of i
                // at the same index picks between two cached methods, so i's bytes must cover at
                // least len positions.
                if (bytes != null) {
                    val charArray2 = CharArray(len)
                    h.index = 0
                    var c = '\u0000'
                    while (true) {
                        val index = h.index
                        if (index >= len) {
                            break
                        }
                        val counter = cursorB + 93
                        cursorA = counter % 128
                        if (bytes[index] == 1.toByte()) {
                            val cache = DynamicClassLoader.methodCache
                            var method: Any? = cache[-1736198367]
                            if (method == null) {
                                val floatValue = TypedValue.complexToFloat(0)
                                val floatSign = if (floatValue > 0.0f) 1 else if (floatValue == 0.0f) 0 else -1
                                val cls = DynamicClassLoader.loadClass(
                                        KeyEvent.getDeadChar(0, 0) + 2946,
                                        (ViewConfiguration.getScrollBarSize() shr 8) + 38,
                                        floatSign.toChar()
                                ) as Class<*>
                                val first = encodedBytes!![0]
                                val name = arrayOfNulls<Any>(1)
                                decodeChunk(first.toShort(), first, (first + 1).toByte().toInt(), name)
                                method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java)
                                cache[-1736198367] = method
                            }
                            charArray2[index] = (method as Method).invoke(null, charArray[index].code, c.code) as Char
                        } else {
                            val cache = DynamicClassLoader.methodCache
                            var method: Any? = cache[214171600]
                            if (method == null) {
                                val cls = DynamicClassLoader.loadClass(
                                        TextUtils.getTrimmedLength("") + 58,
                                        MotionEvent.axisFromString("") + 47,
                                        (12587 - Color.red(0)).toChar()
                                ) as Class<*>
                                method = cls.getMethod("", Int::class.java, Int::class.java)
                                cache[214171600] = method
                            }
                            charArray2[index] = (method as Method).invoke(null, charArray[index].code, c.code) as Char
                        }
                        // c carries this output into the next iteration's computation.
                        c = charArray2[h.index]

                        val cache = DynamicClassLoader.methodCache
                        var method: Any? = cache[-1749183908]
                        if (method == null) {
                            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val timeoutSign = if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1
                            val cls = DynamicClassLoader.loadClass(
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 2205,
                                    28 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                    (timeoutSign - 1).toChar()
                            ) as Class<*>
                            val first = encodedBytes!![0]
                            val name = arrayOfNulls<Any>(1)
                            decodeChunk(first.toShort(), first, first.toInt(), name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[-1749183908] = method
                        }
                        (method as Method).invoke(null, h, h)

                        val counter2 = cursorA + 37
                        cursorB = counter2 % 128
                    }
                    charArray = charArray2
                }

                // Rotates left by parity, which must not exceed len; with len 5 and parity 2,
                // abcde becomes cdeab.
                if (parity > 0) {
                    val charArray4 = CharArray(len)
                    System.arraycopy(charArray, 0, charArray4, 0, len)
                    val i2 = len - parity
                    System.arraycopy(charArray4, 0, charArray, i2, parity)
                    System.arraycopy(charArray4, parity, charArray, 0, i2)
                }

                // Reverses the chars when s is true, so abc becomes cba.
                if (s) {
                    val charArray6 = CharArray(len)
                    h.index = 0
                    val counter = cursorA + 123
                    cursorB = counter % 128
                    while (true) {
                        var iAcessoBioSelfie2 = h.index
                        if (iAcessoBioSelfie2 >= len) {
                            break
                        }
                        charArray6[iAcessoBioSelfie2] = charArray[len - iAcessoBioSelfie2 - 1]
                        iAcessoBioSelfie2++
                        h.index = iAcessoBioSelfie2
                    }
                    charArray = charArray6
                }

                // Subtracts s1 from every char code; for example, 'd' with s1 = 3 becomes 'a'.
                if (s1 > 0) {
                    var iAcessoBioSelfie1 = 0
                    while (true) {
                        h.index = iAcessoBioSelfie1
                        iAcessoBioSelfie1 = h.index
                        if (iAcessoBioSelfie1 >= len) {
                            break
                        }
                        val counter = cursorB + 55
                        cursorA = counter % 128
                        charArray[iAcessoBioSelfie1] = charArray[iAcessoBioSelfie1] - t[2]
                        iAcessoBioSelfie1++
                    }
                }
                // The result goes back through u[0], in the same out-parameter style as
                // decodeChunk.
                u[0] = String(charArray)
            } catch (d: Throwable) {
                val th = d
                // Unwrapping the cause means a failure inside a reflective call surfaces as the
                // underlying exception instead of InvocationTargetException.
                throw (th.cause ?: th)
            }
        }
    }

    // The counters keep opposite parities, so the throwing branches are never taken.
    override fun getSettings(): CaptureSettings {
        // Parity of i matches that of i % 128 because 128 is even. From the initial state
        // indexState = 0, i = 55 is odd, so settings are fetched and indexStep becomes 55. Then i1
        // = 150 is even, indexState becomes 22, and the settings are returned.
        val i = indexState + 55
        indexStep = i % 128
        val settings: CaptureSettings
        if (i % 2 == 0) {
            settings = settingsProvider.getSettings()
            throw ArithmeticException("/ by zero")
        } else {
            settings = settingsProvider.getSettings()
        }
        val i1 = indexStep + 95
        indexState = i1 % 128
        if (i1 % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        return settings
    }

    /**
     * The fetched installation is cast to DorothyActivity before displayHint is read, so any other
     * runtime type raises ClassCastException. The result's only use in this class is inside
     * getDeviceInfo.
     */
    suspend fun getInstallationId(): String {
        val installationId = installationRepository.fetchInstallation().let { it as DorothyActivity }.displayHint()
        val i = indexStep + 31
        indexState = i % 128
        return installationId
    }

    override suspend fun getDeviceInfo(): DeviceData {
        val i = indexState + 81
        indexStep = i % 128
        // Because 81 is odd, this throws exactly when indexState is odd; after the getSettings
        // example, indexState = 22 gives i = 103, so execution continues.
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        val deviceId = deviceInfoProvider.getDeviceId()
        val deviceModel = deviceInfoProvider.getDeviceModel()
        // This suspends on the installation lookup, so the later provider reads run only after it
        // completes.
        val installationId = getInstallationId()
        val osVersion = deviceInfoProvider.getOsVersion()
        val sdkVersion = deviceInfoProvider.getSdkVersion()
        // Arguments are positional, with sdkVersion first and null second, so reordering these
        // values changes which DeviceData field each one fills.
        return DeviceData(sdkVersion, null, deviceModel, deviceId, installationId, osVersion)
    }
}
