/*
 * Builds a device-check report by copying nine flags when it is constructed: seven come from a
 * SessionConfig and two from CaptureSettingsOptions. Each DeviceReport query is answered from
 * those copies, and the label and hint strings are returned as the session id and the timestamp.
 * The display and options flags are read through the companion dispatch, which picks a field from
 * the sum of its two integer keys. Equality and hashing look only at the four constructor values.
 * The text form is put together from strings that decodeString builds at runtime through helper
 * methods it looks up by reflection and caches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

// The piece CaptureSettings.3, a class other than CaptureSettings: the device checks' report that
// TrackingResultListener tracks (its two keyed flags answer DeviceReport.dispatch's keys), from seven
// flags of a SessionConfig, two of its options, a session id and a timestamp.
class DeviceReportImpl(private val session: SessionConfig, private val options: CaptureSettingsOptions, private val label: String, private val hint: String) : DeviceReport {

    /**
     * Each backing field starts at false, but init replaces it. The fields are declared above
     * init, so their false initializers run first and cannot overwrite what init stores.
     */
    private var sessionValue: Boolean? = false
    private var displayValue: Boolean? = false
    private var visibleValue: Boolean? = false
    private var resolvedValue: Boolean? = false
    private var indexValue: Boolean? = false
    private var extraValue: Boolean? = false
    private var focusValue: Boolean? = false
    private var maxValue: Boolean? = false
    private var optionsValue: Boolean? = false

    val sessionFlag: Boolean? get() = sessionValue
    /**
     * The keys sum to 1 in wrapping Int arithmetic, so dispatch returns displayValue. The identity
     * hash is used as the salt and does not change which branch is taken.
     */
    val displayFlag: Boolean? get() = dispatch(arrayOf<Any?>(this), -1480113616, 1480113617, System.identityHashCode(this)) as Boolean?
    val visibleFlag: Boolean? get() = visibleValue
    val resolvedFlag: Boolean? get() = resolvedValue
    val indexFlag: Boolean? get() = indexValue
    val extraFlag: Boolean? get() = extraValue
    val focusFlag: Boolean? get() = focusValue
    val maxFlag: Boolean? get() = maxValue
    /**
     * These keys sum to 0, so dispatch takes its other branch and returns optionsValue.
     */
    val optionsFlag: Boolean? get() = dispatch(arrayOf<Any?>(this), 1297660386, -1297660386, System.identityHashCode(this)) as Boolean?
    val labelText: String get() = label
    val hintText: String get() = hint

    /**
     * Every query answers from the getters above, so each result is the value copied in init. The
     * session id and timestamp are simply the label and hint passed to the constructor.
     */
    override fun isRooted(): Boolean? = sessionFlag
    override fun isEmulator(): Boolean? = displayFlag
    override fun isDebuggerAttached(): Boolean? = visibleFlag
    override fun isDeveloperOptionsEnabled(): Boolean? = resolvedFlag
    override fun isAdbEnabled(): Boolean? = indexFlag
    override fun isHooked(): Boolean? = extraFlag
    override fun isVirtualSpace(): Boolean? = focusFlag
    override fun isScreenCaptured(): Boolean? = maxFlag
    override fun isMockLocation(): Boolean? = optionsFlag
    override fun sessionId(): String? = labelText
    override fun timestamp(): String? = hintText

    /**
     * The flags are read only once, here, so later changes to session or options are not seen by
     * this report.
     */
    init {
        sessionValue = session.sessionFlag()
        displayValue = session.displayFlag()
        visibleValue = session.visibleFlag()
        // The developer-options value comes through SessionConfig's own dispatch, with keys that
        // sum to 0. Its result must be a Boolean or null, or the cast throws ClassCastException.
        resolvedValue = SessionConfig.dispatch(arrayOf<Any?>(session), -968070062, 968070062, System.identityHashCode(session)) as Boolean?
        indexValue = session.indexFlag()
        extraValue = session.extraFlag()
        focusValue = session.focusFlag()
        maxValue = options.maxFlag()
        optionsValue = options.optionsFlag()
    }

    /**
     * Two reports are equal when their session, options, label and hint are equal. The copied flag
     * fields are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceReportImpl) return false
        if (session != other.session) return false
        if (options != other.options) return false
        if (label != other.label) return false
        if (hint != other.hint) return false
        return true
    }

    /**
     * Folds the same four values as equals, multiplying by 31 at each step, so reports that are
     * equal also hash alike.
     */
    override fun hashCode(): Int {
        var result = session.hashCode()
        result = 31 * result + options.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + hint.hashCode()
        return result
    }

    /**
     * The result interleaves four labels, each decoded at runtime and interned, with the text of
     * session and options and with label and hint. Each offset expression here evaluates to 1 for
     * its constant platform arguments; for example, Color.green(0) is 0.
     */
    override fun toString(): String {
        val prefixOut = arrayOfNulls<Any>(1)
        decodeString("", Color.green(0) + 1, prefixOut)
        val prefix = (prefixOut[0] as String).intern()
        val sessionText = session.toString()
        val optionsLabelOut = arrayOfNulls<Any>(1)
        decodeString("", 49 - AndroidCharacter.getMirror('0').code, optionsLabelOut)
        val optionsLabel = (optionsLabelOut[0] as String).intern()
        val optionsText = options.toString()
        val labelLabelOut = arrayOfNulls<Any>(1)
        decodeString("", 1 - View.getDefaultSize(0, 0), labelLabelOut)
        val labelLabel = (labelLabelOut[0] as String).intern()
        val hintLabelOut = arrayOfNulls<Any>(1)
        decodeString("", View.MeasureSpec.getSize(0) + 1, hintLabelOut)
        return prefix + sessionText + optionsLabel + optionsText + labelLabel + label + (hintLabelOut[0] as String).intern() + hint + ""
    }

    companion object {
        private val nameBytes: ByteArray? = byteArrayOf()
        private const val cipherKey = 8982590829724498049L

        /** Returns the display flag when the mixed expression evaluates to 1, otherwise the options flag. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? {
            // The mixed expression equals first + second for every salt, so only the keys choose
            // the branch. For example, -1480113616 + 1480113617 = 1, which reads displayValue; any
            // other sum reads optionsValue.
            return if (first * 628 + second * 628 + (second or salt or first.inv()) * -627 + ((second.inv() or salt).inv() or first) * -627 + ((first or salt).inv() or (second or salt.inv()).inv()) * 627 != 1) {
                readOptionsValue(args)
            } else {
                (args[0] as DeviceReportImpl).displayValue
            }
        }

        private fun readOptionsValue(args: Array<Any?>): Any? = (args[0] as DeviceReportImpl).optionsValue

        /** Decodes an obfuscated string through reflectively loaded helpers and stores it in out[0]. */
        private fun decodeString(encoded: String?, offset: Int, out: Array<Any?>) {
            // The first four decoded characters act as a key block. Each later character is XORed
            // with the key character at position % 4 and replaced by the reflected method's
            // result, and the final string drops the key block.
            val chars = encoded?.toCharArray()
            val state = CipherState()
            val decoded = CipherState.decode(cipherKey xor 0x6816e5e238159b44L, chars, offset)
            // The loop itself never advances state.position, so it ends only through the step
            // method invoked on state at the end of each pass. state.index counts from the first
            // output character.
            state.position = 4
            while (state.position < decoded.size) {
                val position = state.position
                state.index = position - 4
                val mixed = (decoded[position].code xor decoded[position % 4].code).toLong()
                val index = state.index.toLong()
                try {
                    // Looked-up methods are cached in ReflectionCache.methods under a fixed key.
                    // The class load and getMethod lookup therefore run only while that slot is
                    // empty.
                    var method = ReflectionCache.methods[1615051288]
                    if (method == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionCache.loadClass(
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 479,
                            53 - TextUtils.indexOf("", ""),
                            (23104 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(0.toShort(), 0.toByte(), (-1).toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE)
                        ReflectionCache.methods[1615051288] = method
                    }
                    decoded[position] = (method as Method).invoke(null, mixed, index, cipherKey) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a failure of the invoked method in an exception whose cause
                    // is the real error. Rethrowing the cause surfaces that error, or the wrapper
                    // itself when it has no cause.
                    throw e.cause ?: e
                }
                try {
                    var step = ReflectionCache.methods[1760779253]
                    if (step == null) {
                        val classId = TextUtils.indexOf("", '0') + 153
                        val elapsed = SystemClock.elapsedRealtime()
                        step = (ReflectionCache.loadClass(
                            classId,
                            44 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                            (59471 - (ViewConfiguration.getTapTimeout() shr 16)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[1760779253] = step
                    }
                    (step as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(decoded, 4, decoded.size - 4)
        }

        /** Builds a reflective method name from the embedded byte table and stores it in out[0]. */
        private fun decodeName(seed: Short, length: Byte, start: Short, out: Array<Any?>) {
            // size is length * 4 + 1, and the loop writes exactly size bytes; each byte after the
            // first is the previous value minus the next table byte. With length 0, as in the call
            // above, size is 1, so the loop returns after storing the first value and before
            // nameBytes is read.
            var value = seed * 3 + 106
            var index = start + 4
            val bytes = nameBytes
            val size = length * 4 + 1
            val result = ByteArray(size)
            // When there is no table, the starting value is taken from size and index instead of
            // from the seed.
            if (bytes == null) {
                value = size - index
            }
            var position = 0
            while (true) {
                index++
                val next = position + 1
                result[position] = value.toByte()
                if (next == size) {
                    // Masking with 0xff maps each byte to a char from 0 to 255 instead of a
                    // negative value.
                    out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                position = next
                value -= bytes!![index]
            }
        }
    }
}
