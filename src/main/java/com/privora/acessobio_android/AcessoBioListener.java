package com.privora.acessobio_android;

import com.privora.acessobio_android.services.dto.ErrorBio;

/**
 * The host's listener for the SDK's core (AcessoBio takes it, or a context that implements it).
 * The core reports its errors here; the name follows iAcessoBioDocument's onErrorDocument.
 */
public interface AcessoBioListener {

    void onErrorAcessoBio(ErrorBio errorBio);
}
