// Stand-in for the FaceTec face scan SDK (com.facetec.sdk.FaceTecFaceScanResultCallback, not
// served): how the app ends a session (cancel) or hands it the server's scan result blob.
package com.facetec.sdk;

public interface FaceTecFaceScanResultCallback {
    void cancel();

    void proceedToNextStep(String scanResultBlob);
}
