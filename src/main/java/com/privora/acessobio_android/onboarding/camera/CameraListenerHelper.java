/*
 * Converts ErrorBio failures into calls on the string-only callback.
 */
package com.privora.acessobio_android.onboarding.camera;

import com.privora.acessobio_android.services.dto.ErrorBio;

public final class CameraListenerHelper {

    /**
     * Passes only the error's description to onCameraFailed(String). A null error throws
     * NullPointerException before the listener is called.
     */
    public static void notifyCameraFailed(CameraListener instance, ErrorBio error) {
        instance.onCameraFailed(error.getDescription());
    }

}
