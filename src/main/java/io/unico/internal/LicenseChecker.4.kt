package io.unico.internal

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import io.unico.liveness.sdk.customization.OzConfig
import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.security.LicenseSource
import io.unico.liveness.sdk.security.model.LicensePayload
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class LicenseChecker(
    private val scope: CoroutineScope,
    private val ozConfig: OzConfig,
    private val clientFactory: OnlineLicenseClientFactory,
    private val callbacks: LicenseCallbacks,
) {

    private var licensePayload: LicensePayload? = null
    private var onlineClient: OnlineLicenseClient? = null
    private var licenseError: Throwable? = null

    fun hasOnlineLicense(): Boolean {
        val entry = predicateCounter + 103
        predicateState = entry % 128
        refreshLicenseState()
        val payload = licensePayload
        if (entry % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
        var license: LicensePayload.OnlineLicense? = null
        if (payload != null) {
            val step = predicateState + 121
            predicateCounter = step % 128
            val configs = payload.configs
            if (configs != null) {
                val configStep = predicateState + 75
                predicateCounter = configStep % 128
                if (configStep % 2 == 0) {
                    configs.onlineLicense
                    throw NullPointerException()
                }
                license = configs.onlineLicense
            }
        }
        if (license != null) {
            val step = predicateState + 41
            predicateCounter = step % 128
            return true
        }
        return false
    }

    /**
     * Reads the license from the given sources in order and keeps the first one that verifies.
     * When a verified license declares an online license, a client for its API URL is created.
     */
    fun loadLicense(context: Context, sources: List<LicenseSource>, key: String?): LicensePayload {
        val result: Result<LicensePayload> = runCatching {
            licensePayload = null
            if (sources.isEmpty()) {
                val length = PointF.length(0.0f, 0.0f)
                val decoded = arrayOfNulls<Any>(1)
                decodeText(
                    23 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                    (116 - (KeyEvent.getMaxKeyCode() shr 16)).toByte(),
                    "",
                    decoded
                )
                throw LicenseException((decoded[0] as String).intern())
            }
            val results = sources.sortedWith(compareBy { it.ordinal }).map { source ->
                val step = predicateState + 61
                predicateCounter = step % 128
                readLicense(context, source, key)
            }
            var match: Result<LicensePayload>? = null
            for (candidate in results) {
                val step = predicateState + 5
                predicateCounter = step % 128
                if (step % 2 == 0) {
                    throw NullPointerException()
                }
                if (candidate.isSuccess) {
                    match = candidate
                    break
                }
            }
            var payload: LicensePayload? = null
            if (match != null) {
                val step = predicateCounter + 113
                predicateState = step % 128
                if (step % 2 != 0) {
                    throw NullPointerException()
                }
                payload = match.getOrNull()
            }
            if (payload == null) {
                throw LicenseException(results.joinToString(transform = { it.exceptionOrNull()?.message.orEmpty() }))
            }
            payload
        }
        if (result.isSuccess) {
            val step = predicateState + 91
            predicateCounter = step % 128
            val payload = result.getOrThrow()
            if (step % 2 == 0) {
                licensePayload = payload
                payload.configs
                throw NullPointerException()
            }
            licensePayload = payload
            ozConfig.setSelfieLengthFromLicense(payload.configs?.shortActionDuration)
            val onlineLicense = payload.configs?.onlineLicense
            if (onlineLicense != null) {
                val entry = predicateCounter + 103
                predicateState = entry % 128
                val apiUrl = onlineLicense.apiUrl ?: run {
                    val minVolume = AudioTrack.getMinVolume()
                    val decoded = arrayOfNulls<Any>(1)
                    decodeKeyedText(
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) - 1242779242,
                        (TextUtils.indexOf("", '0') - 57).toByte(),
                        1523615576 - TextUtils.indexOf("", '0', 0),
                        TextUtils.getOffsetBefore("", 0) - 65,
                        Color.green(0).toShort(),
                        decoded
                    )
                    (decoded[0] as String).intern()
                }
                val clientResult = runCatching {
                    val factory = clientFactory
                    val client = OnlineLicenseClientFactory.dispatch(
                        arrayOf<Any?>(factory, apiUrl),
                        1116230052,
                        -1116230052,
                        System.identityHashCode(factory)
                    ) as OnlineLicenseClient
                    val clientStep = predicateState + 105
                    predicateCounter = clientStep % 128
                    client
                }
                onlineClient = clientResult.getOrNull()
            }
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            val step = predicateState + 81
            predicateCounter = step % 128
            licenseError = error
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
        }
        return result.getOrThrow()
    }

    fun isWatermarkEnabled(): Boolean {
        val entry = predicateState + 3
        predicateCounter = entry % 128
        refreshLicenseState()
        val payload = licensePayload
        if (entry % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        if (payload == null) {
            return false
        }
        val features = payload.features ?: return false
        val step = predicateState + 125
        predicateCounter = step % 128
        return features.watermark == (step % 2 != 0)
    }

    private fun launchRequest(
        client: OnlineLicenseClient,
        first: String?,
        second: String?,
        callback: RequestCallback,
        value: Long,
        third: String?,
    ): Job {
        return dispatch(
            arrayOf<Any?>(this, client, first, second, callback, value, third),
            547784212,
            -547784211,
            System.identityHashCode(this)
        ) as Job
    }

    fun hasCustomLogo(): Boolean {
        refreshLicenseState()
        val customLogo = licensePayload?.configs?.customLogo
        val enabled: Boolean
        if (customLogo != null) {
            val step = predicateCounter + 31
            predicateState = step % 128
            enabled = customLogo
        } else {
            enabled = false
        }
        val exit = predicateCounter + 87
        predicateState = exit % 128
        if (exit % 2 != 0) {
            throw NullPointerException()
        }
        return enabled
    }

    fun checkState(): Boolean {
        return dispatch(arrayOf<Any?>(this), -1500851797, 1500851799, System.identityHashCode(this)) as Boolean
    }

    companion object {
        // Branch state shared by the guarded paths of this class.
        private var predicateState = 0
        private var predicateCounter = 0

        private fun notifyHook(first: Long, second: Long) {
            RuntimeHooks.trigger(201)
        }
    }
}
