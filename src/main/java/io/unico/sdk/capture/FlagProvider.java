package io.unico.sdk.capture;

public interface FlagProvider {
    boolean isFlagSet();
}
