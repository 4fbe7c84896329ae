/*
 * Bundles a decoder's working state as public mutable fields, so a caller and the static steps can
 * share one object. The steps take their key holder as a plain Object, roundFunction and mix each
 * map one int to an int, and expand takes a long key, a char array and an offset.
 */
package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/** State of a string decoder: plain fields it reads and writes. Decoding steps throw (hidden in this copy). */
public final class BlockCipherState {
    public int blockIndex;
    public char current;
    public int index;
    public int key;
    public int left;
    public int offset;
    public int position;
    public int right;
    public int rotation;

    public static void prepareKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int roundFunction(int value) {
        throw HiddenNames.hidden();
    }

    public static void permuteKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static void prepareKey(Object keys) {
        throw HiddenNames.hidden();
    }

    public static int mix(int value) {
        throw HiddenNames.hidden();
    }

    public static void mixKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    public static void flipKeys(Object keys) {
        throw HiddenNames.hidden();
    }

    /**
     * Only expand declares an array result, built from a long key, a char array and a start
     * offset.
     */
    public static char[] expand(long key, char[] chars, int offset) {
        throw HiddenNames.hidden();
    }
}
