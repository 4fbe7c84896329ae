/*
 * Callback for prepareDocumentCamera: a failure reported as a string or as an ErrorBio, or a ready
 * Document opener that starts document capture.
 */
package com.privora.acessobio_android.onboarding.camera.document;

import com.privora.acessobio_android.onboarding.camera.UnicoCheckCameraOpener;
import com.privora.acessobio_android.services.dto.ErrorBio;

public interface DocumentCameraListener {

    void onCameraFailed(String errorDescription);

    void onDocumentFailed(ErrorBio error);

    void onCameraReady(UnicoCheckCameraOpener.Document camera);

}
