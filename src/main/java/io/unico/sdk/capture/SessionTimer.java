package io.unico.sdk.capture;

/** A capture screen's time limit: started with a duration, cancelled when the screen ends first. */
public interface SessionTimer {
    void start(long millis);

    void cancel();
}
