package io.unico.sdk.capture;

/** P and R: what a sub-interface validates and gives (StringValidator, CaptureModeValidator); check uses neither. */
public interface Validator<P, R> {
    boolean check(String str, CheckContext context, CheckOptions options);
}
