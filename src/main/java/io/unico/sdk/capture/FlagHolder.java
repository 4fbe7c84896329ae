package io.unico.sdk.capture;

public interface FlagHolder {
    void setFlag(boolean flag);

    boolean isFlag();
}
