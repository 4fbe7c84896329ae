package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class FeistelBlockState {
    public int dispatchDisplayHint;
    public int iAcessoBioSelfie;
    public int setX;

    public static void setX(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int dispatchDisplayHint(int value) {
        throw HiddenNames.hidden();
    }
}
