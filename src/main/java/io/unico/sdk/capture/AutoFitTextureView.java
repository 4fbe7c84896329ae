/*
 * Exposes a string label property with a setter and a getter.
 */
package io.unico.sdk.capture;

public interface AutoFitTextureView {
    void setLabel(String value);
    String getLabel();
}
