/*
 * Generates and advances four-word long key arrays: createKeys seeds one array from two ints, and
 * advanceKeys steps a pair of arrays in place, as DecryptingInputStream does before XORing each
 * block.
 */
package io.unico.internal;

public class KeyStream {
    static void advanceKeys(final long[] keys, final long[] keys2, final int i) {
        final long n = keys[i % 4] * 2147483085L;
        final int n2 = (i + 2) % 4;
        final long n3 = n + keys2[n2];
        final int n4 = (i + 3) % 4;
        // The carry is computed from keys[n4] before the next line overwrites it, so swapping
        // these lines would change the output.
        keys2[n4] = (keys[n4] * 2147483085L + keys2[n2]) / 2147483647L;
        keys[n4] = n3 % 2147483647L;
    }

    private static long nextKey(final long long1, final int n) {
        return mix(long1, 1812433253L, 30, n);
    }

    private static long mix(final long n, final long n2, final int n3, final int n4) {
        return n2 * (n ^ n >> n3) + n4;
    }

    static long[] createKeys(final int n, final int n2) {
        final long[] array = new long[4];
        // n fills the high 32 bits and n2 the low 32, both masked so that negative ints do not
        // sign-extend.
        array[0] = (n2 & 0xFFFFFFFFL) | (n & 0xFFFFFFFFL) << 32;
        for (int i = 1; i < 4; ++i) {
            // Each later word is 1812433253 times (previous XOR previous shifted right by 30),
            // plus its index.
            array[i] = nextKey(array[i - 1], i);
        }
        return array;
    }
}
