/*
 * Seeds a four-long state from two ints, then advances it by multiply-with-carry modulo
 * 2147483647.
 */
package io.unico.sdk.capture;

public class LcgGenerator {
    static long[] initState(int firstSeed, int secondSeed){

        long state[] = new long[4];

        state[0] = ((((long)firstSeed)&0xffffffffL)<<32) | (((long)secondSeed)&0xffffffffL);

        for(int i=1; i<4; i++){
            state[i] = f((state[i-1]), i);
        }


        return state;
    }

    private static long f(long w, int i) {
        return 1812433253L * (w ^ (w >> 30)) + i;
    }

    static void nextValue(long[] state, long[] carry, int i){

        long x = (state[i%4]*2147483085l + carry[(i+2)%4])%2147483647l;

        // The carry reads the old state[(i+3)%4], so it must be computed before the next line
        // overwrites that slot.
        carry[(i+3)%4] = (state[(3+i)%4]*2147483085l + carry[(i+2) % 4])/2147483647L;
        state[(i+3)%4] = x;
    }
}
