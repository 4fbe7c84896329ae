/*
 * Entry point for preparing a capture camera. Callers pass a listener together with either an
 * AcessoBioConfigDataSource or a private key string, and the listener types expose callbacks for a
 * ready camera or a failure. Only prepareCamera and the data-source prepareDocumentCamera are not
 * deprecated.
 */
package com.privora.acessobio_android.onboarding.camera;

import com.privora.acessobio_android.onboarding.AcessoBioConfigDataSource;
import com.privora.acessobio_android.onboarding.camera.document.DocumentCameraListener;
import com.privora.acessobio_android.onboarding.camera.selfie.SelfieCameraListener;

public interface UnicoCheckCamera {

    void prepareCamera(AcessoBioConfigDataSource dataSource, CameraListener listener);

    void prepareDocumentCamera(AcessoBioConfigDataSource dataSource, DocumentCameraListener listener);

    @Deprecated
    void prepareSelfieCamera(AcessoBioConfigDataSource dataSource, SelfieCameraListener listener);

    @Deprecated
    void prepareDocumentCamera(String privateKey, DocumentCameraListener listener);

    @Deprecated
    void prepareSelfieCamera(String privateKey, SelfieCameraListener listener);

}
