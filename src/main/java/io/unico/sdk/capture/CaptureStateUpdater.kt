/*
 * Copies each value of a CaptureConfig.Snapshot into its matching CaptureState holder, reading the
 * enabled flag through CaptureConfig.Snapshot.dispatch keyed by the snapshot's identity hash
 * rather than through an accessor.
 */
package io.unico.sdk.capture

object CaptureStateUpdater {
    @JvmStatic
    fun update(`instance`: CaptureConfig.Snapshot) {
        CaptureState.mode.set(`instance`.mode())
        CaptureState.style.set(`instance`.style())
        CaptureState.enabled.set(CaptureConfig.Snapshot.dispatch(arrayOf<Any>(`instance`), 1188202510, -1188202510, System.identityHashCode(`instance`)) as kotlin.Boolean?)
        CaptureState.delay.set(`instance`.delay())
        CaptureState.limit.set(`instance`.limit())
        CaptureState.visible.set(`instance`.visible())
    }
}
