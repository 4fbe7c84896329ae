package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class BlockDecoder {
    public char current;
    public int index;
    public int left;
    public int position;
    public char previous;
    public int right;

    public static void swapSubkeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int roundFunction(int value) {
        throw HiddenNames.hidden();
    }
}
