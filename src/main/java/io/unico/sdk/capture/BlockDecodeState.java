package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class BlockDecodeState {
    public int count;
    public char current;
    public int index;
    public int left;
    public int position;
    public char previous;
    public int right;
    public int shift;

    public static void prepareKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int mixRound(int value) {
        throw HiddenNames.hidden();
    }

    public static void reverseKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int roundValue(int value) {
        throw HiddenNames.hidden();
    }
}
