/*
 * Encodes either a String, or a byte array under an EncodingConfig, into a String.
 */
package io.unico.sdk.capture;

public interface ContentEncoder {
    String encode(String text);

    String encodeBytes(byte[] data, EncodingConfig config);
}
