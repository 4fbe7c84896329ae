package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class FeistelHalvesState {
    public int index;
    public int left;
    public int right;

    public static void prepareKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int mixHalf(int value) {
        throw HiddenNames.hidden();
    }
}
