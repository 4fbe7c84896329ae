package io.unico.sdk.capture;

public interface Decryptor {
    DecryptorResult create(DecryptorOptions options);
}
