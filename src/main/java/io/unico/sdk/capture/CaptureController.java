package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface CaptureController {
    void load();
    void setActive(boolean enabled);
    void render(ControllerState state);
    /**
     * This is a Kotlin suspend signature, so it returns either the text or the suspension marker.
     */
    Object fetchText(Continuation<? super String> continuation);
    void onEvent(ControllerEvent event);
    void clear();
}
