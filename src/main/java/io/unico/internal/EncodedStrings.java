/*
 * Builds four interned strings when the class loads by passing each through decodeString, which
 * shifts every character by a salt, runs it through a transform method found by reflection, then
 * may rotate and reverse the result. The static initializer derives each call's key, salt and
 * length from Android framework calls combined with constants. Reflected Method objects are kept
 * in ReflectionTable.cache and are looked up only when missing, with their names produced by
 * decodeChunk from encodedBytes. initEncoding and initSeed have to run first, because decodeChunk
 * and decodeString read the fields they set.
 */
package io.unico.internal;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class EncodedStrings {
   /**
    * Assigned once, as false, at the end of the static initializer.
    */
   public static final Boolean FLAG;
   private static int cursorA;
   private static int cursorB;
   private static int stateA;
   private static int stateB;
   /**
    * Source for decodeChunk; set by initEncoding, which the static initializer calls before any
    * decoding.
    */
   private static byte[] encodedBytes;
   private static int keyOffset;
   private static int seed;
   private static String stringA;
   private static String stringB;
   private static String stringD;
   private static String stringC;

   static {
      initEncoding();
      cursorA = 0;
      cursorB = 1;
      stateA = 0;
      stateB = 1;

      // Sets seed, which decodeString passes as the second argument of every per-character
      // transform call.
      EncodedStrings.initSeed();

      long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
      // Maps the sign of the packed position to -1, 0 or 1 and negates it.
      int key = -(packedPosition < 0L ? -1 : (packedPosition == 0L ? 0 : 1));
      int salt = 100 + (ViewConfiguration.getWindowTouchSlop() >> 8);
      int length = 5 - (ViewConfiguration.getScrollBarSize() >> 8);
      Object[] decoded = new Object[1];

      // Results come back through a one-element array, which is why a fresh array is made before
      // each call.
      EncodedStrings.decodeString(true, key, "", salt, length, decoded);

      // Interning makes equal strings share one instance.
      stringA = ((String) decoded[0]).intern();
      key = -ExpandableListView.getPackedPositionChild(0L);
      salt = 153 + (ViewConfiguration.getScrollBarSize() >> 8);

      long threadTime = SystemClock.currentThreadTimeMillis();
      length = 12 - (threadTime < -1L ? -1 : (threadTime == -1L ? 0 : 1));
      decoded = new Object[1];

      EncodedStrings.decodeString(false, key, "", salt, length, decoded);

      stringB = ((String) decoded[0]).intern();
      key = 7 + TextUtils.indexOf("", '0');
      salt = 155 - (ViewConfiguration.getTapTimeout() >> 16);
      length = 7 + TextUtils.indexOf("", "", 0, 0);
      decoded = new Object[1];

      EncodedStrings.decodeString(true, key, "", salt, length, decoded);

      stringC = ((String) decoded[0]).intern();
      key = 11 - TextUtils.lastIndexOf("", '0', 0, 0);
      salt = 149 + View.resolveSizeAndState(0, 0, 0);
      length = 21 - View.resolveSize(0, 0);
      decoded = new Object[1];

      EncodedStrings.decodeString(true, key, "", salt, length, decoded);

      stringD = ((String) decoded[0]).intern();
      FLAG = false;
      // Keeps stateB within 0..127 by taking the sum modulo 128.
      final int tmp = stateA + 83;
      stateB = tmp % 128;
      final int parity = tmp % 2;
   }

   /**
    * Writes the decoded text into dest[0]; flag asks for a final reversal, and a positive key asks
    * for a left rotation by key characters.
    */
   private static void decodeString(boolean flag, int key, String value, int salt, int length, Object[] dest) {
      try {
         char[] data = null;
         if (value != null) {
            data = value.toCharArray();
            // The cursor counters are updated modulo 128 and so stay within 0..127.
            int next = cursorB + 121;
            cursorA = next % 128;
            int parity = next % 2;
         }

         // The reflective calls receive this object, so its index and current fields are shared
         // with them.
         DecodeState params = new DecodeState();
         char[] buf = new char[length];
         params.index = 0;

         // Each character is shifted by the salt and passed through a reflectively loaded
         // transform; a second reflective call then advances params.index.
         while (params.index < length) {
            int next = cursorA + 47;
            cursorB = next % 128;
            int parity = next % 2;

            int position = params.index;
            // Stores the salted character and records the raw source character in params.current
            // before transforming it.
            char shifted = buf[position] = (char) (salt + (params.current = data[position]));
            char transformed;
            try {
               Object[] args = new Object[2];
               args[1] = seed;
               args[0] = (int) shifted;
               Map cache = ReflectionTable.cache;
               // The Method is looked up and stored only when the cache has no entry for this key;
               // later iterations reuse it.
               Object method = cache.get(-682669314);
               if (method == null) {
                  Class target = (Class) ReflectionTable.loadClass((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 2805,
                        (char) (ImageFormat.getBitsPerPixel(0) + 48001), View.combineMeasuredStates(0, 0) + 25);
                  Object[] name = new Object[1];
                  decodeChunk((byte) 0, (byte) 1, (byte) 0, name);
                  method = target.getMethod((String) name[0], int.class, int.class);
                  cache.put(-682669314, method);
               }
               // The cast expects the transform to return a Character; its result replaces the
               // salted character.
               transformed = (Character) ((Method) method).invoke(null, args);
            } catch (Throwable e) {
               // Reflection wraps exceptions thrown by the target, so the underlying cause is
               // rethrown when one exists.
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }
            buf[position] = transformed;

            try {
               Object[] args = new Object[2];
               args[1] = params;
               args[0] = params;
               Map cache = ReflectionTable.cache;
               Object method = cache.get(2117455044);
               if (method == null) {
                  long groupPosition = ExpandableListView.getPackedPositionForGroup(0);
                  Class target = (Class) ReflectionTable.loadClass((groupPosition < 0L ? -1 : (groupPosition == 0L ? 0 : 1)) + 2424,
                        (char) TextUtils.getOffsetBefore("", 0), 34 - KeyEvent.keyCodeFromString(""));
                  Object[] name = new Object[1];
                  decodeChunk((byte) 0, (byte) 0, (byte) 0, name);
                  method = target.getMethod((String) name[0], Object.class, Object.class);
                  cache.put(2117455044, method);
               }
               ((Method) method).invoke(null, args);
            } catch (Throwable e) {
               Throwable cause = e.getCause();
               if (cause != null) {
                  throw cause;
               }
               throw e;
            }
         }

         // True only for a positive key, so zero or a negative key leaves the buffer unrotated.
         if ((key > 0 ? 50 : 97) == 50) {
            params.rotation = key;
            char[] copy = new char[length];
            System.arraycopy(buf, 0, copy, 0, length);
            // The first key characters move to the end and the rest shift to the front, so with
            // length 5 and key 2, "abcde" becomes "cdeab".
            System.arraycopy(copy, 0, buf, length - params.rotation, params.rotation);
            System.arraycopy(copy, params.rotation, buf, 0, length - params.rotation);
         }

         if (flag) {
            char[] reversed = new char[length];
            params.index = 0;

            int next = cursorA + 83;
            cursorB = next % 128;
            int parity = next % 2;

            // This loop never increments params.index itself, so it only ends because the
            // reflective call advances it.
            while (params.index < length) {
               // Mirrors the buffer: with length 4, position 0 takes the character at 3 and
               // position 3 takes the one at 0.
               reversed[params.index] = buf[length - params.index - 1];

               try {
                  Object[] args = new Object[2];
                  args[1] = params;
                  args[0] = params;
                  Map cache = ReflectionTable.cache;
                  Object method = cache.get(2117455044);
                  if (method == null) {
                     long elapsed = SystemClock.elapsedRealtimeNanos();
                     Class target = (Class) ReflectionTable.loadClass(2424 - Color.argb(0, 0, 0, 0),
                           (char) (ViewConfiguration.getWindowTouchSlop() >> 8),
                           (elapsed < 0L ? -1 : (elapsed == 0L ? 0 : 1)) + 33);
                     Object[] name = new Object[1];
                     decodeChunk((byte) 0, (byte) 0, (byte) 0, name);
                     method = target.getMethod((String) name[0], Object.class, Object.class);
                     cache.put(2117455044, method);
                  }
                  ((Method) method).invoke(null, args);
               } catch (Throwable e) {
                  Throwable cause = e.getCause();
                  if (cause != null) {
                     throw cause;
                  }
                  throw e;
               }
            }
            buf = reversed;
         }

         // Builds a new String from the final buffer, whether or not it was rotated or reversed.
         dest[0] = new String(buf);
      } catch (Throwable thrown) {
         // Every failure leaves as an unchecked throw, so callers such as the static initializer
         // need no throws clause.
         throw sneakyThrow(thrown);
      }
   }

   static void initSeed() {
      seed = 281096167;
   }

   /**
    * Starts from a value set by byteA, and each further output byte subtracts the next
    * encodedBytes entry from the running total, beginning at the offset set by byteB.
    */
   private static void decodeChunk(final byte byteC, final short byteA, final byte byteB, final Object[] dest) {
      int i = byteA * 55 + 67;
      int offset = 4 - byteB * 3;
      // With byteC of 0 the output is one byte long, so the loop returns before it reads
      // encodedBytes.
      int length = byteC * 4 + 1;
      byte[] encodedString = encodedBytes;
      byte[] outputBytes = new byte[length];
      int stopIndex = length - 1;
      int currentIndex = 0;

      // A null source moves the start value and the offset before the loop begins.
      if (encodedString == null) {
         i += -offset;
         ++offset;
      }

      while (true) {
         outputBytes[currentIndex] = (byte) i;

         // The string is produced as soon as the last slot is written, so exactly length bytes are
         // emitted.
         if (currentIndex == stopIndex) {
            dest[0] = new String(outputBytes, 0);
            return;
         }

         ++currentIndex;

         i += -encodedString[offset];
         ++offset;
      }
   }

   static void initEncoding() {
      encodedBytes = new byte[]{};
      keyOffset = 168;
   }

   /**
    * Type erasure lets the cast skip the checked-exception check, so any Throwable escapes
    * unchanged; the RuntimeException return type only lets callers write throw before the call.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
