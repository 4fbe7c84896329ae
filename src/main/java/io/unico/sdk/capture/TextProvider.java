package io.unico.sdk.capture;

public interface TextProvider {
    String getText();
}
