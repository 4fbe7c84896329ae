/*
 * Callback that receives long values through onValue and a completion signal through onFinished.
 */
package io.unico.sdk.capture;

public interface LongListener {
    void onValue(long value);

    void onFinished();
}
