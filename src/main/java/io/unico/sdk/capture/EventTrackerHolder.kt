/*
 * Keeps one process-wide event tracker and forwards tracking, report and status calls to it. A
 * tracker exists only after obtain has run. Before that, each forwarding method returns null,
 * except trackFile, which returns false, so callers must read null as "no tracker yet".
 */
package io.unico.sdk.capture

internal object EventTrackerHolder {

    /**
     * Volatile so that a tracker stored by obtain on one thread is seen by forwarding calls on
     * other threads.
     */
    @Volatile
    private var instance: EventTracker? = null

    fun currentId(): String? {
        return instance?.currentId()
    }

    fun flush() {
        instance?.flush()
    }

    fun trackLock(lock: LockEvent): Boolean? {
        return instance?.trackLock(lock)
    }

    fun obtain(
        sdkModule: SdkModule,
    ): EventTracker {
        // If no tracker is stored, one is created from the given module while this object's lock
        // is held, and then stored. Once a tracker is stored, later calls return it and ignore
        // their module argument.
        return instance ?: synchronized(this) {
            sdkModule.createTracker().also { instance = it }
        }
    }

    fun trackFile(file: TrackedFile): Boolean {
        // The elvis operator turns the missing-tracker case into false, unlike the other
        // forwarders, which return null.
        return instance?.trackFile(file) ?: false
    }

    fun trackLabel(label: LabelEvent): Boolean? {
        return instance?.trackLabel(label)
    }

    fun trackMessage(result: String?): Boolean? {
        return instance?.trackMessage(result)
    }

    fun trackResult(unicoResult: ResultEvent): Boolean? {
        return instance?.trackResult(unicoResult)
    }

    fun isAvailable(): Boolean? {
        return instance?.isAvailable()
    }

    fun trackEventType(eventType: TrackedEventType): Boolean? {
        return instance?.trackEventType(eventType)
    }

    fun buildReport(
        selfieCaptureRequestContext: CaptureRequestContext,
        analysisServerRawJSON: String?,
        onAfterSent: Boolean = true,
        onAfterSentRepresention: UnicoCheckCameraOpenerDocument? = null,
    ): String? {
        return instance?.buildReport(
            selfieCaptureRequestContext,
            analysisServerRawJSON,
            onAfterSent,
            onAfterSentRepresention
        )
    }

    fun isEnabled(): Boolean? {
        return instance?.isEnabled()
    }

    fun trackAudit(getAudit: AuditEvent): Boolean? {
        return instance?.trackAudit(getAudit)
    }

    fun trackTheme(
        unicoTheme: ThemeEvent
    ): Boolean? {
        return instance?.trackTheme(unicoTheme)
    }

}
