package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class PrefixedCharCursor {
    public int dispatchDisplayHint;
    public int iAcessoBioSelfie;

    public static char[] getDrawableState(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }
}
