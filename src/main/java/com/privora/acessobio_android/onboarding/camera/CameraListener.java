/*
 * Callback passed to prepareCamera. It reports a failure either as a plain description or as an
 * ErrorBio, or it hands over a ready Camera to open.
 */
package com.privora.acessobio_android.onboarding.camera;

import com.privora.acessobio_android.services.dto.ErrorBio;

public interface CameraListener {

    void onCameraFailed(String errorDescription);

    void onCameraFailed(ErrorBio error);

    void onCameraReady(UnicoCheckCameraOpener.Camera camera);

}
