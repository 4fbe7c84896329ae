package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class BlockCipherState {
    public int col1;
    public int col2;
    public int first;
    public int index;
    public int key;
    public int left;
    public int length;
    public int position;
    public int right;
    public int row1;
    public int row2;
    public char second;
    public char value;

    public static void reverseKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int mix(int value) {
        throw HiddenNames.hidden();
    }

    public static void permuteKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int substitute(int value) {
        throw HiddenNames.hidden();
    }

    public static void shuffle(Object keys) {
        throw HiddenNames.hidden();
    }
}
