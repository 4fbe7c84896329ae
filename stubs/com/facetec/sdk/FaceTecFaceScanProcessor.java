// Stand-in for the FaceTec face scan SDK (com.facetec.sdk.FaceTecFaceScanProcessor, not served):
// the app's side of a session, given the scan when the user has finished it.
package com.facetec.sdk;

public interface FaceTecFaceScanProcessor {
    void processSessionWhileFaceTecSDKWaits(FaceTecSessionResult sessionResult,
            FaceTecFaceScanResultCallback faceScanResultCallback);
}
