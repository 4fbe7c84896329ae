package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class AlphabetDecodeState {
    public int dispatchDisplayHint;
    public int getDrawableState;
    public int iAcessoBioSelfie;
    public int setX;
}
