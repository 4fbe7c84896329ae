/*
 * Checks that LivenessResultContract.parseResult turns two OzLivenessResultCode values into
 * LivenessResult.Timeout and LivenessResult.UserClosed.
 */
package io.unico.liveness.sdk.core

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The liveness screen's result codes become the results the contract hands back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LivenessResultContractTest {

    @Test
    fun resultCodesMapToTimeoutAndUserClosed() {
        val contract = LivenessResultContract()
        // The intent is null in both calls, so each mapping comes from the result code alone.
        assertEquals(LivenessResult.Timeout, contract.parseResult(OzLivenessResultCode.FACE_ALIGNMENT_TIMEOUT, null))
        assertEquals(LivenessResult.UserClosed, contract.parseResult(OzLivenessResultCode.USER_CLOSED_LIVENESS, null))
    }
}
