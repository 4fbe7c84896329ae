/*
 * Turns a capture result into tracking events. onResult passes the device report, then the
 * location report, each to its own private helper. Each helper that gets a non-null report builds
 * a TrackingEvent with a map of keyed fields and hands it to the EventTracker. When
 * sendImmediately is set, each tracked event is followed by a FLUSH send tagged with trackingId,
 * so a result carrying both reports triggers two flushes. onStatus stands apart and forwards an
 * INFO-level SDK status event to the tracker.
 */
package io.unico.sdk.capture

class TrackingResultListener(
    private val tracker: EventTracker,
    private val sendImmediately: Boolean,
    private val trackingId: String,
) : ResultListener<CaptureResult> {

    /**
     * Flags are wrapped in Nullables.orFalse, and the session id and timestamp in
     * Nullables.orEmpty. Two flags (emulator and mock location) are read through
     * DeviceReport.dispatch, with fixed integer arguments and the report's identity hash, instead
     * of through a getter.
     */
    private fun trackDeviceReport(report: DeviceReport?) {
        if (report != null) {
            tracker.track(
                TrackingEvent(
                    TrackingKey.DEVICE_EVENT.keyName(),
                    mapOf(
                        TrackingKey.ROOTED.keyName() to Nullables.orFalse(report.isRooted()),
                        TrackingKey.EMULATOR.keyName() to Nullables.orFalse(
                            DeviceReport.dispatch(
                                arrayOf<Any?>(report),
                                -1480113616,
                                1480113617,
                                System.identityHashCode(report),
                            ) as Boolean?,
                        ),
                        TrackingKey.DEBUGGER.keyName() to Nullables.orFalse(report.isDebuggerAttached()),
                        TrackingKey.DEVELOPER_OPTIONS.keyName() to Nullables.orFalse(report.isDeveloperOptionsEnabled()),
                        TrackingKey.ADB.keyName() to Nullables.orFalse(report.isAdbEnabled()),
                        TrackingKey.HOOKED.keyName() to Nullables.orFalse(report.isHooked()),
                        TrackingKey.VIRTUAL_SPACE.keyName() to Nullables.orFalse(report.isVirtualSpace()),
                        TrackingKey.SCREEN_CAPTURE.keyName() to Nullables.orFalse(report.isScreenCaptured()),
                        TrackingKey.MOCK_LOCATION.keyName() to Nullables.orFalse(
                            DeviceReport.dispatch(
                                arrayOf<Any?>(report),
                                1297660386,
                                -1297660386,
                                System.identityHashCode(report),
                            ) as Boolean?,
                        ),
                        TrackingKey.SESSION_ID.keyName() to Nullables.orEmpty(report.sessionId()),
                        TrackingKey.TIMESTAMP.keyName() to Nullables.orEmpty(report.timestamp()),
                    ),
                ),
            )
            // The flush runs only after a non-null report was tracked. With sendImmediately false,
            // nothing is sent here and the event is left with the tracker.
            if (sendImmediately) {
                tracker.send(TrackingAction.FLUSH, trackingId)
            }
        }
    }

    /**
     * A null result gives both helpers null, so nothing is tracked. The device event is always
     * tracked before the location event, and the method returns true in every case, including when
     * nothing was recorded.
     */
    override fun onResult(result: CaptureResult?): Boolean {
        trackDeviceReport(result?.deviceReport())
        trackLocationReport(result?.locationReport())

        return true
    }

    /**
     * Returns the tracker's answer unchanged, so callers get whatever trackStatus yields, null
     * included.
     */
    override fun onStatus(): Boolean? = tracker.trackStatus(
        StatusEvent(
            TrackingKey.STATUS_EVENT.keyName(),
            EventLevel.INFO,
            EventSource.SDK,
        ),
    )

    /**
     * Unlike the device event, no value here is defaulted. The session id, read via
     * LocationReport.dispatch, goes in as a nullable String, and the other fields go in as the
     * report returns them. report.coordinates() is dereferenced twice, once per coordinate.
     */
    private fun trackLocationReport(report: LocationReport?) {
        if (report != null) {
            tracker.track(
                TrackingEvent(
                    TrackingKey.LOCATION_EVENT.keyName(),
                    mapOf(
                        TrackingKey.SESSION_ID.keyName() to (
                            LocationReport.dispatch(
                                arrayOf<Any?>(report),
                                -349665348,
                                349665348,
                                System.identityHashCode(report),
                            ) as String?
                        ),
                        TrackingKey.TIMESTAMP.keyName() to report.timestamp(),
                        TrackingKey.PROVIDER.keyName() to report.provider(),
                        TrackingKey.ACCURACY.keyName() to report.accuracy(),
                        TrackingKey.LATITUDE.keyName() to report.coordinates().latitude(),
                        TrackingKey.LONGITUDE.keyName() to report.coordinates().longitude(),
                    ),
                ),
            )
            if (sendImmediately) {
                tracker.send(TrackingAction.FLUSH, trackingId)
            }
        }
    }
}
