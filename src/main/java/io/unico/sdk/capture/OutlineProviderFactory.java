/*
 * Factory contract whose one method returns an OutlineProvider on demand.
 */
package io.unico.sdk.capture;

public interface OutlineProviderFactory {
    OutlineProvider provideOutline();
}
