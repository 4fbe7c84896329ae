package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class BlockState {
    public int index;
    public int left;
    public int right;

    public static void permuteKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int roundFunction(int value) {
        throw HiddenNames.hidden();
    }
}
