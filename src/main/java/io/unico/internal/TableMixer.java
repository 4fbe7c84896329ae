package io.unico.internal;

/**
 * Holds three int components and helpers that work with a set of four substitution tables.
 */
public class TableMixer {

    public int hi;

    public int mid;

    public int lo;

    /**
     * Reverses an array.
     *
     * @param array the array.
     */
    public static void reverse(final int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            final int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }

    /**
     * Mixes the value through the four substitution tables, one byte per table.
     *
     * @param value the value to hash.
     * @return hashed value.
     */
    public static int hash(final int value) {
        final int[][] tables = SBoxes.instance.tables;
        return ((tables[0][(value >>> 0x18) & 0xFF] + tables[1][(value >>> 0x10) & 0xFF]) ^ (tables[2][(value >>> 8) & 0xFF])) + (tables[3][value & 0xFF]);
    }
}
