package io.unico.sdk.capture;

public interface Validator {
    boolean check(String str, CheckContext context, CheckOptions options);
}
