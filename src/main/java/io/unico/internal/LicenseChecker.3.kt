package io.unico.internal

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.security.model.LicensePayload
import kotlinx.coroutines.CoroutineScope

internal class LicenseChecker(
    private val licenseService: LicenseService,
    private val precacheService: PrecacheService,
    private val scope: CoroutineScope,
    private val clockProvider: ClockProvider,
    val secureStorage: SecureStorage
) {
    private var licensePayload: LicensePayload? = null
    private var failure: Throwable? = null

    fun checkLicense() {
        // Read the field once so the null check and the rest of the call see the same value.
        val currentPayload = licensePayload
        if (currentPayload == null) {
            // The message parts are stored encoded and decoded on demand
            val prefix = arrayOfNulls<Any>(1)
            decodeString(
                -1242779270 - (android.os.Process.myPid() shr 22),
                (47 - View.MeasureSpec.getMode(0)).toByte(),
                1523615511 - ViewConfiguration.getZoomControlsTimeout().compareTo(0L),
                -61 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                View.resolveSizeAndState(0, 0, 0).toShort(),
                prefix
            )
            val prefixText = (prefix[0] as String).intern()
            // A recorded failure's message takes precedence; the decoded fallback text is used
            // only when there is no failure or it has no message.
            val detail = failure?.message ?: run {
                val fallback = arrayOfNulls<Any>(1)
                decodeString(
                    TextUtils.indexOf("", "") - 1242779279,
                    (ExpandableListView.getPackedPositionChild(0L) - 35).toByte(),
                    1523615536 - TextUtils.lastIndexOf("", '0', 0, 0),
                    KeyEvent.getModifierMetaStateMask().toByte() - 47,
                    (ViewConfiguration.getPressedStateDuration() shr 16).toShort(),
                    fallback
                )
                (fallback[0] as String).intern()
            }
            // The exception is thrown only while no payload is held; once one is present this
            // returns without effect.
            throw LicenseException(prefixText + detail + ")")
        }
    }

    fun resolveLicenseMode(): LicenseMode {
        val mode = licensePayload
            ?.configs
            ?.let {
                // Precedence: an online license wins over a master key. A missing payload, configs
                // or both fields all yield MASTER.
                if (it.onlineLicense != null) LicenseMode.ONLINE
                else if (it.masterLicenceKey != null) LicenseMode.OFFLINE
                else LicenseMode.MASTER
            }

        return mode ?: LicenseMode.MASTER
    }

    val onDeviceLiveness: Boolean
        get() {
            // Throws when no payload is held, so no flag value is returned in that state.
            checkLicense()

            return licensePayload?.features?.onDeviceLiveness == true
        }

    val showVersionNumber: Boolean
        get() {
            checkLicense()

            // Defaults to true when features or the flag is absent, unlike onDeviceLiveness, which
            // defaults to false.
            return licensePayload?.features?.showVersionNumber ?: true
        }
}
