/*
 * Callback for the selfie camera: a failure reported as a string or as an ErrorBio, or a ready
 * Selfie opener that starts selfie capture.
 */
package com.privora.acessobio_android.onboarding.camera.selfie;

import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;
import com.privora.acessobio_android.services.dto.ErrorBio;

public interface SelfieCameraListener {

    void onCameraFailed(String errorDescription);

    void onSelfieFailed(ErrorBio error);

    void onCameraReady(UnicoCheckCameraOpener.Selfie camera);

}
