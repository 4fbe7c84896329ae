package io.unico.sdk.capture;

import com.privora.acessobio_android.services.dto.ErrorBio;

/** Told when a camera screen fails and closes. */
public interface CaptureErrorListener {
    void onError(ErrorBio error);
}
