/*
 * Static helpers for a block transform over int words: mix scrambles one word through four
 * substitution boxes, one box per byte, and reverse flips an int array in place.
 */
package io.unico.sdk.capture;

public class CipherBlock {
   public int left;
   public int right;
   public int round;
   public int index;
   public int offset;

   // Round function over the four substitution boxes.
   public static int mix(int value) {
      // Operator precedence makes this ((S0 + S1) ^ S2) + S3, with the XOR applied before the last
      // add; for value 0x01020304 the four boxes are read at indices 1, 2, 3 and 4.
      return (CipherTables.Boxes.sBoxes[0][value >>> 24 & 255] + CipherTables.Boxes.sBoxes[1][value >>> 16 & 255] ^ CipherTables.Boxes.sBoxes[2][value >>> 8 & 255]) + CipherTables.Boxes.sBoxes[3][value & 255];
   }

   /**
    * Swaps pairs from both ends toward the middle; an odd-length array keeps its centre element,
    * and empty or single-element arrays are left unchanged.
    */
   public static void reverse(int[] values) {
      for(int index = 0; index < values.length / 2; ++index) {
         int swap = values[index];
         values[index] = values[values.length - index - 1];
         values[values.length - index - 1] = swap;
      }

   }

   // Key-schedule and round steps of the string decoders: hidden in this copy.
   public static void mixKeys(int[] keys) {
      throw io.unico.internal.HiddenNames.hidden();
   }

   public static void applyKey(int[] keys) {
      throw io.unico.internal.HiddenNames.hidden();
   }

   public static int roundFunction(int value) {
      throw io.unico.internal.HiddenNames.hidden();
   }

   public static int round(int value) {
      throw io.unico.internal.HiddenNames.hidden();
   }
}
