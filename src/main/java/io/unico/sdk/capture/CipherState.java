/*
 * Carries a decoder's working state between calls. The providers' string decoders set key from the
 * call's key argument and step index through the input. They pass the same instance as both object
 * arguments of each reflected call, so those calls can read and move it. Each static method here
 * ends by throwing what HiddenNames.hidden() returns, so a call to one never returns a value.
 */
package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class CipherState {
    public char carry;
    public int count;
    public char current;
    public char first;
    public char firstChar;
    public int firstColumn;
    public int firstRow;
    /**
     * Loop cursor for both decoding passes; callers reset it to 0 before the second pass and read
     * it at each step instead of keeping a local counter.
     */
    public int index;
    public int key;
    public char lastChar;
    public int left;
    public int offset;
    public int position;
    public char previous;
    public int right;
    public char second;
    public char secondChar;
    public int secondColumn;
    public int secondRow;
    public int shift;
    public char value;

    public static char[] decode(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }

    public static void prepareKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int mix(int value) {
        throw HiddenNames.hidden();
    }

    public static void permuteKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int scramble(int value) {
        throw HiddenNames.hidden();
    }

    public static int roundFunction(int value) {
        throw HiddenNames.hidden();
    }

    public static int round(int value) {
        throw HiddenNames.hidden();
    }

    public static int feistel(int value) {
        throw HiddenNames.hidden();
    }

    public static void toggleKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static char[] prepare(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }

    public static void flipKey(Object keys) {
        throw HiddenNames.hidden();
    }

    public static void swapKeys(Object keys) {
        throw HiddenNames.hidden();
    }
}
