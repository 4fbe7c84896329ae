/*
 * Builds one DeviceReportImpl from a SessionConfig that has only its second flag set. It reads
 * that report through DeviceReport.dispatch with two different key pairs.
 */
package io.unico.sdk.capture

import org.junit.Assert.assertEquals
import org.junit.Test

/** The device report's keyed flags: DeviceReport.dispatch reads the emulator and mock-location checks apart. */
class DeviceReportImplTest {

    @Test
    fun keyedFlagsReadTheirOwnChecks() {
        val session = SessionConfig(false, true, false, false, false, false, false)
        val options = CaptureSettingsOptions("", "", false, false, false, emptyList())
        val report: DeviceReport = DeviceReportImpl(session, options, "session", "time")

        // The same report answers true for one key pair and false for the other, so each pair
        // reaches its own check rather than one shared answer.
        assertEquals(true, DeviceReport.dispatch(arrayOf(report), -1480113616, 1480113617, 0))
        assertEquals(false, DeviceReport.dispatch(arrayOf(report), 1297660386, -1297660386, 0))
    }
}
