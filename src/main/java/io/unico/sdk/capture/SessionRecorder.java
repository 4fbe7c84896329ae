/*
 * Receives session steps, options, messages, labels, codes, times, and start and finish signals;
 * three accept methods return a boolean for a state, payload or entry.
 */
package io.unico.sdk.capture;

public interface SessionRecorder {
    void onStep(SessionStep name);

    boolean acceptState(SessionState name);

    void onOption(SessionOption name);

    void onMessage(String firstName);

    boolean acceptPayload(CapturePayload name);

    void onLabel(String firstName);

    void onFinish();

    void onCode(int birthdayDay);

    void onStart();

    void onTime(long birthdayYear);

    boolean acceptEntry(SessionEntry name);

    void onTimes(long birthDateLastLogin, long birthDateEmail, long birthDateUser);
}
