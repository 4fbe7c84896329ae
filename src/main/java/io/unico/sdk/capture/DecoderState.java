/*
 * Groups public, mutable char and int fields used as working state, such as counters, positions,
 * rows, columns and seeds, with no behaviour of their own, so any holder of an instance can read
 * and write them directly.
 */
package io.unico.sdk.capture;

public class DecoderState {
    public char fill;
    public char pad;
    public int count;
    public int length;
    public int offset;
    public int index;
    public int start;
    public char current;
    public char first;
    public int firstColumn;
    public int firstRow;
    public int key;
    public int limit;
    public int position;
    public char previous;
    public int rotation;
    public char second;
    public int secondColumn;
    public int secondRow;
    public int seed;
    public int shift;

    /** Decoding step: hidden in this copy. */
    public static char[] prepare(long key, char[] chars, int offset) {
        throw io.unico.internal.HiddenNames.hidden();
    }
}
