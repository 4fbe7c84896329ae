package io.unico.internal;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class DecoderState {
    public int count;
    public char current;
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int left;
    public int length;
    public int offset;
    public int position;
    public char previous;
    public int right;
    public char secondChar;
    public int secondColumn;
    public int secondRow;

    public static char[] unpack(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }
}
