/*
 * Exposes one boolean; isFlagSet and isEnabled both simply return getFlag.
 */
package io.unico.sdk.capture;

public interface FlagProvider {
    boolean getFlag();

    default boolean isFlagSet() {
        return getFlag();
    }

    default boolean isEnabled() {
        return getFlag();
    }
}
