package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class CipherState {
    public int count;
    public char current;
    public char currentChar;
    public char first;
    public int firstColumn;
    public int firstRow;
    public int index;
    public char keyChar;
    public int left;
    public int position;
    public char previous;
    public int right;
    public char second;
    public int secondColumn;
    public int secondRow;
    public int shift;
    public char value;

    public static void mixKey(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int transform(int value) {
        throw HiddenNames.hidden();
    }

    public static void expandKey(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int mix(int value) {
        throw HiddenNames.hidden();
    }
}
