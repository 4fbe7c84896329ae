/*
 * Supplies a ColorSpec on demand through its single get method.
 */
package io.unico.sdk.capture;

public interface ColorProvider {
    public ColorSpec get();
}
