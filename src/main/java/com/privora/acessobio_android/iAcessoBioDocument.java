/*
 * Callbacks for a document capture: success with the camera result, or an error as an ErrorBio or
 * as text.
 */
package com.privora.acessobio_android;

import com.privora.acessobio_android.services.dto.ErrorBio;
import com.privora.acessobio_android.services.dto.ResultCamera;

public interface iAcessoBioDocument {
    void onSuccessDocument(ResultCamera resultCamera);

    void onErrorDocument(ErrorBio error);

    void onErrorDocument(String error);
}
