package io.unico.internal

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAction

/** Screen that runs the liveness actions passed in its start intent. */
internal class LivenessActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun createIntent(context: Context, actions: List<OzAction>): Intent =
            Intent(context, LivenessActivity::class.java)
                .putExtra(OzLivenessSDK.Extra.EXTRA_ACTIONS, actions.map(OzAction::ordinal).toIntArray())
    }
}
