package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class FeistelState {
    public char currentChar;
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int key;
    public char keyChar;
    public int left;
    public int length;
    public int offset;
    public int position;
    public int right;
    public int rotation;
    public char secondChar;
    public int secondColumn;
    public int secondRow;

    public static void permuteKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int roundFunction(int value) {
        throw HiddenNames.hidden();
    }

    public static void reverseKeys(Object keys) {
        throw HiddenNames.hidden();
    }
}
