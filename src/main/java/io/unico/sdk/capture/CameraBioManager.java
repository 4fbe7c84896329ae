package io.unico.sdk.capture;

import com.privora.acessobio_android.services.dto.ErrorBio;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Told how the selfie camera went: its picture, errors, the user's cancel, timeouts. */
public interface CameraBioManager {
    /** The selfie was taken; the receiver calls close once it has taken the result. */
    void onSuccess(SelfieResult result, Function0<Unit> close);

    void onError(ErrorBio error);

    void onUserCancel();

    void onTimeout();

    /** Automatic capture found no face in time: the screen now shows the capture button. */
    void onSwitchToManualCapture();
}
