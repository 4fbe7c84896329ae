package com.privora.acessobio_android;

import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.services.dto.ResultCamera;

/**
 * Receives a selfie capture's result, as iAcessoBioDocument does for a document.
 */
public interface iAcessoBioSelfie {

    void onSuccessSelfie(ResultCamera result);

    void onErrorSelfie(ErrorBio errorBio);
}
