package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class DecodeState {
    public int count;
    public char current;
    public char first;
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    public int index;
    public int key;
    public int length;
    public int offset;
    public int position;
    public char previous;
    public int rotation;
    public char second;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
    public int seed;
    public int shift;
    public char source;
    public char value;

    public static char[] expand(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }

    public static char[] prepare(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }
}
