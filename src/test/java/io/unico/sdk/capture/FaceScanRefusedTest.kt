package io.unico.sdk.capture

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A face scan session is refused by the SDK's licence check: the launcher reports the failure. */
@RunWith(RobolectricTestRunner::class)
class FaceScanRefusedTest {
    @Test
    fun refusedLaunchReportsFailure() {
        var failures = 0
        var results = 0
        FaceScanSessionLauncher("token", RuntimeEnvironment.getApplication(), { results++ }, { failures++ })
        assertEquals(1, failures)
        assertEquals(0, results)
    }
}
