package io.unico.sdk.capture;

/**
 * Single-method callback that receives one String result through onResult.
 */
public interface StringCallback {
    void onResult(String value);
}
