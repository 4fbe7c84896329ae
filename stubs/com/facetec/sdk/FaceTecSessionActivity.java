// Stand-in for the FaceTec face scan SDK (com.facetec.sdk.FaceTecSessionActivity, not served): the
// screen of a face scan session. A session needs an SDK whose licence check passed; the
// stand-in's check refuses every key (see FaceTecSDK), so launching a session always fails, and
// the callers report that failure.
package com.facetec.sdk;

import android.content.Context;

public final class FaceTecSessionActivity {

    private FaceTecSessionActivity() {
    }

    public static void createAndLaunchSession(Context context, FaceTecFaceScanProcessor processor,
            String sessionToken) {
        throw new IllegalStateException("The FaceTec SDK is not initialized: its licence check refused the key");
    }
}
