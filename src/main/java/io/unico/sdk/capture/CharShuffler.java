package io.unico.sdk.capture;

public class CharShuffler {
   public int offset;
   public int count;

   // Reorders chars by the bits of mask: up to four matching chars go first, the rest from index 4 on.
   public static char[] shuffle(long mask, char[] chars, int bit) {
      char[] result = new char[chars.length];
      int front = 0;
      int back = 4;

      for(int index = 0; index < chars.length; ++index) {
         if (!((mask >>> index & 1L) == (long)bit) || front >= 4) {
            if (back >= result.length) {
               result[front] = chars[index];
               ++front;
               continue;
            }

            result[back] = chars[index];
            ++back;
            continue;
         }

         result[front] = chars[index];
         ++front;
      }

      return result;
   }
}
