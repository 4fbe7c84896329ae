/*
 * Defines the operations on a capture session: starting, stopping, releasing and clearing it;
 * reporting steps, options, codes and times; storing files; building and submitting requests and
 * results; and requesting a session with headers, a body and a token.
 */
package io.unico.sdk.capture;

public interface SessionRepository {
    void clearData();

    /**
     * submit, isReady and isEnabled return a boxed Boolean, so unboxing a null returned by an
     * implementation throws NullPointerException.
     */
    Boolean submit(SubmitRequest yuv, String spannedString);

    void submitPending();

    void submitResult(Boolean crossEntropyBool, SubmitCallback collection);

    Boolean isReady();

    void setTimestamp(long timeInMillis);

    boolean matchesState(SessionState name);

    String getStoragePath();

    Boolean isEnabled();

    void applySettings(SessionSettings name);

    String buildRequest(boolean realEyesFileHash, String userId, boolean isStreamOutputIPlaySensor24H, UnicoCheckCameraOpenerDocument developmentID);

    void start();

    void startStep(SessionStep name);

    void selectOption(SessionOption selectedId);

    boolean storeFile(String filePath, String domain);

    void stop();

    void reportCode(int key);

    void reportCode(int key, String randomUniqueUserId);

    void reportTimes(long userId, long developmentID, long faceLivenessCheckMode);

    void release();

    /** Requests a session with the headers, the request's body and the access token (empty without one). */
    SessionResponse requestSession(java.util.Map<String, String> headers, SessionRequestBody request, String accessToken);
}
