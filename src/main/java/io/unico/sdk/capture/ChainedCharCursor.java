package io.unico.sdk.capture;

/** State of a string decoder: plain fields it reads and writes. */
public final class ChainedCharCursor {
    public int getDrawableState;
    public char iAcessoBioSelfie;
    public int setX;
    public char setY;
}
