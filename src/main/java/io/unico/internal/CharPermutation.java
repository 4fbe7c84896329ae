/*
 * Reorders a char array according to the bits of a long.
 */
package io.unico.internal;

public class CharPermutation {
    public int index;
    public int flag;

    /**
     * Chars whose bit k equals bit fill slots 0-3, and the others fill from slot 4; once one side
     * is full, chars go to the other side. For example, "abcdef" with input 0b101 and bit 1
     * becomes "acefbd".
     */
    public static char[] toApi(long input, char[] chars, int bit)
    {
        char[] output = new char[chars.length];
        int i = 0;
        int j = 4;
        for (int k = 0; k < chars.length; k++) {
            if ((input >>> k & 1L) == bit && i < 4) {
                output[i] = chars[k];
                i++;
            } else if (j < output.length) {
                output[j] = chars[k];
                j++;
            } else {
                output[i] = chars[k];
                i++;
            }
        }
        return output;
    }
}
