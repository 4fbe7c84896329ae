package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class FeistelBlock {
    public int index;
    public int left;
    public int right;

    public static void prepareKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int roundFunction(int value) {
        throw HiddenNames.hidden();
    }
}
