/*
 * Collects device and build details from android.os.Build, an installation id held in
 * KeyValueStore, and strings produced at runtime by decryptString, and packs them into ClientInfo
 * and AnalyticsEvent objects. decryptString looks up its helper methods by reflection through
 * ReflectionCache and caches each one under a fixed integer id, so only the first call pays for
 * the lookup. describe picks its result from the sum of its two int arguments: getDeviceName
 * passes a pair summing to 1 and gets brand or manufacturer plus model, and getBuildDisplay passes
 * a pair summing to 0 and gets Build.DISPLAY.
 */
package io.unico.internal

import android.graphics.Color
import android.media.AudioTrack
import android.os.Build
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.core.OzLivenessSDK
import java.lang.reflect.Method
import java.util.UUID
import kotlin.math.sign

object DeviceInfoProvider {
    /**
     * XORed with cancelKey, verticalKey and controlKey in decryptString, so changing any of these
     * four values changes every output char.
     */
    private const val KEY_MASK = -0x42221093D164A28EL

    /**
     * decodeString subtracts from this array, and its first read is at index i + 5, because offset
     * starts at i + 4 and is incremented before the read.
     */
    private val keyBytes: ByteArray? = byteArrayOf()
    /**
     * This field, verticalKey and controlKey are each masked with KEY_MASK and folded into every
     * char that decryptString produces.
     */
    private var cancelKey: Long = 3622312446862046053L
    private var verticalKey: Int = 781933938
    private var controlKey: Char = '\u5d72'

    private fun getDevice(): String {
        return Build.DEVICE ?: ""
    }

    /**
     * Builds a byte string of length 1 - 3 * b. It starts from 2 * s + 109, and each later byte is
     * the previous value minus keyBytes[offset]. With b = 0 the length is 1, and the loop returns
     * after the first byte without reading keyBytes.
     */
    private fun decodeString(s: Short, b: Byte, i: Int, os: Array<Any?>) {
        val bytes = keyBytes
        var value = s * 2 + 109
        val length = 1 - b * 3
        var offset = i + 4
        val out = ByteArray(length)
        if (bytes == null) {
            value = -value + length
        }
        var pos = 0
        while (true) {
            val next = pos + 1
            // Only the low 8 bits of value are kept, so a running value outside the byte range
            // wraps.
            out[pos] = value.toByte()
            offset++
            if (next == length) {
                // every byte becomes one char, as with a zero high byte
                os[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            value = -bytes!![offset] + value
            pos = next
        }
    }

    /**
     * Produces one output char per char of s1. Working copies of the key (s2) and the table (s)
     * are changed as it goes, and the loop state lives in a CipherState.
     */
    private fun decryptString(
        s: String,
        i: Int,
        s1: String,
        s2: String,
        c: Char,
        os: Array<Any?>
    ) {
        val keyChars = s2.toCharArray()
        val dataChars = s1.toCharArray()
        val tableChars = s.toCharArray()
        val state = CipherState()
        val key = keyChars.copyOf()
        val table = tableChars.copyOf()
        // Mixing c into the first key char and i into the third table char makes the same strings
        // give different output for different c and i.
        key[0] = (key[0].code xor c.code).toChar()
        table[2] = (table[2].code + i).toChar()
        val length = dataChars.size
        val result = CharArray(length)
        state.index = 0
        while (state.index < length) {
            try {
                // Each helper Method is stored under its own id, so the platform calls that build
                // its loadClass arguments run only on a cache miss.
                val methodCache = ReflectionCache.methodCache

                var tableIndexMethod = methodCache[1492673220]
                if (tableIndexMethod == null) {
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                    tableIndexMethod = (ReflectionCache.loadClass(
                        elapsedRealtime.sign + 31,
                        (packedPosition.sign + 12030).toChar(),
                        ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 34
                    ) as Class<*>).getMethod("", Any::class.java)
                    methodCache[1492673220] = tableIndexMethod
                }
                val tableIndex = (tableIndexMethod as Method).invoke(null, state) as Int

                var keyIndexMethod = methodCache[620730065]
                if (keyIndexMethod == null) {
                    val classId = Color.argb(0, 0, 0, 0) + 1880
                    val classKey = View.getDefaultSize(0, 0).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    // Reduces the maximum volume to its sign (-1, 0 or 1) by explicit comparisons.
                    val volumeSign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
                    val keyIndexClass = ReflectionCache.loadClass(classId, classKey, 38 - volumeSign) as Class<*>
                    val nameHolder = arrayOfNulls<Any>(1)
                    // The method name comes from decodeString rather than a literal.
                    decodeString(0, 0, -1, nameHolder)
                    keyIndexMethod = keyIndexClass.getMethod(nameHolder[0] as String, Any::class.java)
                    methodCache[620730065] = keyIndexMethod
                }
                val keyIndex = (keyIndexMethod as Method).invoke(null, state) as Int

                // index % 4 cycles over key[0] to key[3]; for example, index 5 uses key[1].
                val mixedKey = key[state.index % 4].code * 32718
                val tableChar = table[tableIndex]
                var updateMethod = methodCache[-1136335441]
                if (updateMethod == null) {
                    val updateClass = ReflectionCache.loadClass(
                        107 - View.resolveSize(0, 0),
                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar(),
                        54 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                    ) as Class<*>
                    updateMethod = updateClass.getMethod("", Any::class.java, Int::class.java, Int::class.java)
                    methodCache[-1136335441] = updateMethod
                }
                (updateMethod as Method).invoke(null, state, mixedKey, tableChar.code)

                val mixedKeyAtIndex = key[keyIndex].code * 32718
                val tableCharAgain = table[tableIndex]
                var charMethod = methodCache[1781493585]
                if (charMethod == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val degreesSign = if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1
                    val charClass = ReflectionCache.loadClass(
                        338 - degreesSign,
                        (TextUtils.indexOf("", '0', 0) + 29363).toChar(),
                        KeyEvent.normalizeMetaState(0) + 41
                    ) as Class<*>
                    charMethod = charClass.getMethod("", Int::class.java, Int::class.java)
                    methodCache[1781493585] = charMethod
                }
                // The new char goes into table[keyIndex], so later iterations see the changed
                // table.
                val nextChar = (charMethod as Method).invoke(null, mixedKeyAtIndex, tableCharAgain.code) as Char

                table[keyIndex] = nextChar
                key[keyIndex] = state.keyChar
                val keyChar = key[keyIndex]
                val index = state.index
                val mixed = (keyChar.code xor dataChars[index].code).toLong() xor
                    (cancelKey xor KEY_MASK) xor
                    (verticalKey.toLong() xor KEY_MASK).toInt().toLong() xor
                    (controlKey.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
                result[index] = mixed.toInt().toChar()
                state.index = index + 1
            } catch (e: Throwable) {
                // reflective calls report the real failure as the cause
                throw e.cause ?: e
            }
        }
        os[0] = String(result)
    }

    /**
     * Returns the brand and model when i + i1 is 1, else the build display id.
     */
    @JvmStatic
    fun describe(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any {
        // The int sum can wrap. For example, getBuildDisplay passes 1975265098 and -1975265098,
        // which sum to 0 and lead here, while getDeviceName passes -529786184 and 529786185, which
        // sum to 1 and build the name.
        if (i + i1 != 1) {
            return readBuildDisplay(os)
        }
        val builder = StringBuilder()
        val brand = getBrand()
        var useBrand = false
        // The brand is used only when it is nonempty and differs from the decrypted string;
        // otherwise the manufacturer is used.
        if (brand.isNotEmpty()) {
            val currentThreadTime = SystemClock.currentThreadTimeMillis()
            val holder = arrayOfNulls<Any>(1)
            decryptString(
                "",
                Gravity.getAbsoluteGravity(0, 0) + 1681220004,
                "",
                "",
                (currentThreadTime.compareTo(-1L) - 1).toChar(),
                holder
            )
            // In Kotlin, != compares content through equals, so intern does not affect this test.
            useBrand = brand != (holder[0] as String).intern()
        }
        // The result has the form "<brand or manufacturer> <model>", joined by a single space.
        val nameBuilder = builder.append(if (useBrand) brand else getManufacturer()).append(' ')
        val model = getModel()
        // An empty Build.MODEL is replaced by a decrypted fallback string.
        val modelName = if (model.isNotEmpty()) {
            model
        } else {
            val holder = arrayOfNulls<Any>(1)
            decryptString(
                "",
                1681220003 - TextUtils.indexOf("", '0'),
                "",
                "",
                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar(),
                holder
            )
            (holder[0] as String).intern()
        }
        return nameBuilder.append(modelName).toString()
    }

    @JvmStatic
    fun getModel(): String {
        return Build.MODEL ?: ""
    }

    @JvmStatic
    fun getBrand(): String {
        return Build.BRAND ?: ""
    }

    private fun getDeviceLabel(): String {
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val os = arrayOfNulls<Any>(1)
        decryptString(
            "",
            1429399005 - Color.alpha(0),
            "",
            "",
            (zoomControlsTimeout.sign + 34199).toChar(),
            os
        )
        // intern returns the canonical pooled instance of the decrypted text.
        return (os[0] as String).intern()
    }

    @JvmStatic
    fun getManufacturer(): String {
        return Build.MANUFACTURER ?: ""
    }

    private fun getSdkVersion(): String {
        return Build.VERSION.SDK_INT.toString()
    }

    /**
     * Looks up a stored id under a decrypted key and uses a random UUID when the lookup returns
     * null. Either way, it writes the id back.
     */
    private fun getInstallationId(): String {
        val keyHolder = arrayOfNulls<Any>(1)
        decryptString(
            "",
            ViewConfiguration.getJumpTapTimeout() shr 16,
            "",
            "",
            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
            keyHolder
        )
        var id = KeyValueStore.lookup(
            arrayOf<Any?>((keyHolder[0] as String).intern()),
            -36414369,
            36414369,
            System.currentTimeMillis().toInt()
        ) as String?
        if (id == null) {
            id = UUID.randomUUID().toString()
        }
        val nameHolder = arrayOfNulls<Any>(1)
        decryptString(
            "",
            SystemClock.elapsedRealtimeNanos().sign - 1,
            "",
            "",
            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
            nameHolder
        )
        // The write happens on every call, whether the id was found or newly generated.
        KeyValueStore.putAll(Pair((nameHolder[0] as String).intern(), id))
        return id
    }

    private fun getDeviceName(): String {
        // The two ints sum to 1, so describe returns brand or manufacturer plus model; the time
        // argument is not read on that path.
        return describe(arrayOfNulls(0), -529786184, 529786185, System.currentTimeMillis().toInt()) as String
    }

    @JvmStatic
    fun getBuildDisplay(): String {
        return describe(arrayOfNulls(0), 1975265098, -1975265098, System.currentTimeMillis().toInt()) as String
    }

    @Suppress("UNUSED_PARAMETER")
    private fun readBuildDisplay(os: Array<Any?>): Any {
        // The os argument is ignored, and Build.DISPLAY is returned as is.
        val display: String = Build.DISPLAY
        return display
    }

    @JvmStatic
    fun buildClientInfo(s: String?, s1: String?, s2: String?): ClientInfo {
        val cpuTime = android.os.Process.getElapsedCpuTime()
        val scrollFriction = ViewConfiguration.getScrollFriction()
        val frictionSign = if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1
        val firstHolder = arrayOfNulls<Any>(1)
        // frictionSign - 1 is -2, -1 or 0; negative values wrap to high chars when converted.
        decryptString("", cpuTime.sign + 1319390037, "", "", (frictionSign - 1).toChar(), firstHolder)
        val firstValue = (firstHolder[0] as String).intern()
        val release = Build.VERSION.RELEASE
        // getInstallationId runs three times in this method, and each call does its own lookup and
        // write. doubleId joins the results of two of those calls.
        val doubleId = getInstallationId() + getInstallationId()
        val deviceName = getDeviceName()
        val installationId = getInstallationId()
        val label = getDeviceLabel()
        // take(256) caps the package name at 256 chars and leaves shorter names unchanged.
        val packageName = getPackageName().take(256)
        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val lastHolder = arrayOfNulls<Any>(1)
        decryptString(
            "",
            TextUtils.lastIndexOf("", '0') + 1319390039,
            "",
            "",
            (actionKeyTimeout.sign - 1).toChar(),
            lastHolder
        )
        val lastValue = (lastHolder[0] as String).intern()
        return ClientInfo(
            firstValue, release, doubleId, deviceName, installationId, s, s1, s2,
            label, packageName, lastValue
        )
    }

    /**
     * The constructor arguments are positional, so their order must match Device's parameters.
     */
    private fun buildDevice(): AnalyticsEvent.Metadata.Device {
        return AnalyticsEvent.Metadata.Device(
            getManufacturer(),
            getDevice(),
            getModel(),
            getBuildDisplay(),
            getDeviceLabel(),
            getSdkVersion(),
            getInstallationId()
        )
    }

    @JvmStatic
    fun buildEvent(z: Boolean): AnalyticsEvent {
        // The Boolean travels as "true" or "false" in the metadata status field.
        val flag = z.toString()
        val sessionId = OzLivenessSDK.eventSessionId
        val device = buildDevice()
        val metadata = AnalyticsEvent.Metadata(device, status = flag, sessionId = sessionId)
        return AnalyticsEvent(metadata = metadata)
    }

    @JvmStatic
    fun getPackageName(): String {
        // buildClientInfo truncates this value, while other callers receive it in full.
        return OzLivenessSDK.requireContext.packageName
    }
}
