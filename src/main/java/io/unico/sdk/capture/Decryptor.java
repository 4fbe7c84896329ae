/*
 * Turns a DecryptionRequest into its decrypted String form.
 */
package io.unico.sdk.capture;

public interface Decryptor {
    String decrypt(DecryptionRequest request);
}
