/*
 * Adapts the liveness screen to the AndroidX Activity Result API. createIntent turns the requested
 * action list into the SDK's start intent, and parseResult maps the returned result code and
 * intent onto a LivenessResult.
 */
package io.unico.liveness.sdk.core

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import io.unico.liveness.sdk.core.model.OzAction

public class LivenessResultContract : ActivityResultContract<List<OzAction>, LivenessResult>() {

    public override fun parseResult(resultCode: Int, intent: Intent?): LivenessResult {
        // Only the timeout and user-close codes get their own results; any other non-OK code
        // becomes Error, carrying the code and the error read from the intent.
        val result = when (resultCode) {
            // An empty result list becomes null, so Success holds either a non-empty list or null.
            RESULT_OK -> LivenessResult.Success(OzLivenessSDK.getResultFromIntent(intent)?.takeIf { it.isNotEmpty() })
            OzLivenessResultCode.FACE_ALIGNMENT_TIMEOUT -> LivenessResult.Timeout
            OzLivenessResultCode.USER_CLOSED_LIVENESS -> LivenessResult.UserClosed
            else -> LivenessResult.Error(code = resultCode, exception = OzLivenessSDK.getErrorFromIntent(intent))
        }
        return result
    }

    public override fun createIntent(context: Context, input: List<OzAction>): Intent {
        return OzLivenessSDK.createStartIntent(actions = input)
    }

}
