/*
 * Holds three immutable boolean flags and gives them value semantics: equals compares all three,
 * hashCode combines them with multipliers of 31, and toString joins them with label text built at
 * run time by decodeText. Every public method also steps the static counters accessCounterA and
 * accessCounterB modulo 128, and their parity selects which branch runs, so these counters are
 * state shared by all instances. decodeText builds strings from the static encodedChars table
 * through reflective character transforms whose Method objects are cached in
 * ReflectionCache.methodCache under fixed integer keys, and decodeBytes builds method names from
 * keyBytes. The static initializer runs initKeys and seeds every counter before any of this is
 * used.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class CaptureFlags {
  /**
   * First flag, set once in the constructor and read by getFlagA, equals, hashCode and toString.
   */
  private final boolean flagA;
  /**
   * Adds 97 to accessCounterA and stores the sum modulo 128 in accessCounterB, then adds 35 more
   * and stores that modulo 128 back in accessCounterA; the parities of both sums pick the branch.
   * Example: with accessCounterA at 0 the first sum is 97 (odd), so flagA is read, next becomes
   * 132, accessCounterA becomes 4, and since 132 is even the flag is returned.
   */
  public final boolean getFlagA() {
    int step = accessCounterA + 97;
    int next = step % 128;
    accessCounterB = next;
    int parity = step % 2;
    int zero = 0;
    if ((parity == 0 ? 0 : 1) == 1) {
      boolean value = this.flagA;
      next += 35;
      accessCounterA = next % 128;
      if ((next % 2 != 0 ? 1 : zero) == 0) {
        return value;
      }
      try {
        throw null;
      } catch (Throwable e) {
        throw e;
      }
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * Second flag, compared in equals only after flagA matches.
   */
  private final boolean flagB;
  /**
   * Mirrors getFlagA with the counters swapped and steps of 121 and 7. Example: with
   * accessCounterB at 1 the step is 122 (even), so accessCounterA becomes 122, next becomes 129,
   * accessCounterB returns to 1, and because 129 is odd flagB is returned.
   */
  public final boolean getFlagB() {
    int step = accessCounterB + 121;
    int next = step % 128;
    accessCounterA = next;
    if ((step % 2 != 0 ? 56 : 52) != 56) {
      boolean value = this.flagB;
      next += 7;
      accessCounterB = next % 128;
      if ((next % 2 == 0 ? 15 : 66) != 15) {
        return value;
      }
      try {
        throw null;
      } catch (Throwable e) {
        throw e;
      }
    }
    try {
      throw null;
    } catch (Throwable e) {
      throw e;
    }
  }

  /**
   * Third flag, the last term of hashCode and the last value in toString.
   */
  private final boolean flagC;
  /**
   * Reads accessCounterA without changing it and writes accessCounterB from it twice. Example:
   * with accessCounterA at 4 the step is 25 (odd), so flagC is read; counter then becomes 11,
   * accessCounterB becomes 11, and since 11 is odd the flag is returned.
   */
  public final boolean getFlagC() {
    int counter = CaptureFlags.accessCounterA;
    int step = counter + 21;
    accessCounterB = step % 128;
    boolean value;
    if ((step % 2 == 0 ? 48 : 0) != 0) {
      value = this.flagC;
      try {
        int quotient = 18 / 0;
      } catch (Throwable e) {
        throw e;
      }
    } else {
      value = this.flagC;
    }
    // counter still holds the entry value of accessCounterA, so this write replaces the one made
    // from step.
    counter += 7;
    accessCounterB = counter % 128;
    if ((counter % 2 == 0 ? 58 : 30) != 30) {
      try {
        int quotient = 96 / 0;
        return value;
      } catch (Throwable e) {
        throw e;
      }
    }
    return value;
  }

  /**
   * Copies the three arguments into the final fields, which no method changes afterwards.
   */
  public CaptureFlags(
      boolean flagA,
      boolean flagB,
      boolean flagC
  ) {
    this.flagA = flagA;
    this.flagB = flagB;
    this.flagC = flagC;
  }

  // Builds a string from the shared char table; method lookups are cached by key.
  private static void decodeText(String encoded, boolean reverse, int[] params, Object[] out) {
    // Wraps the whole decode so that any checked Throwable is rethrown unchanged through
    // ThrowableUtils at the end.
    try {
      Object fallback = encoded;
      // decodeStateB plus 119 is stored modulo 128 in decodeStateA, and only an even sum runs the
      // decode body; with the initial decodeStateB of 1 the sum is 120, so the body runs.
      int step = decodeStateB + 119;
      decodeStateA = step % 128;
      if ((step % 2 != 0 ? 0 : 1) == 1) {
        byte[] mask = (byte[]) (encoded != null ? encoded.getBytes("") : fallback);
        IndexHolder holder = new IndexHolder();
        // params is read as offset, length, shift and rotation, in that order; shift and rotation
        // each gate a later pass.
        int offset = params[0];
        int length = params[1];
        int shift = params[2];
        int rotation = params[3];
        char[] table = CaptureFlags.encodedChars;
        Throwable failure;
        // Any reflective failure breaks out of this labeled block to the rethrow code after it,
        // with the caught Throwable held in failure; normal completion returns from inside the
        // block.
        decode: {
          // When a table exists, each of its chars first goes through a cached one-int reflective
          // method, and the translated copy replaces table for this call only; the static
          // encodedChars array is not reassigned.
          if (table != null) {
            int tableStep = decodeStateB + 13;
            decodeStateA = tableStep % 128;
            int tableParity = tableStep % 2;
            int tableLength = table.length;
            char[] translated = new char[tableLength];
            for (int index = 0; index < tableLength; index++) {
              int charStep = decodeStateB + 89;
              decodeStateA = charStep % 128;
              int charParity = charStep % 2;
              char source = table[index];
              char result;
              try {
                Object[] args = {(int) source};
                Map cache = ReflectionCache.methodCache;
                // The lookup under a fixed key means the class is loaded and the method resolved
                // only on the first miss, not for every char.
                Object method = cache.get(982032542);
                if (method == null) {
                  Class clazz = (Class) ReflectionCache.loadClass(ImageFormat.getBitsPerPixel(0) + 1214,
                      76 - TextUtils.getOffsetAfter("", 0),
                      (char) View.resolveSizeAndState(0, 0, 0));
                  byte zero = (byte) 0;
                  byte zeroCopy = (byte) zero;
                  Object[] nameOut = new Object[1];
                  decodeBytes(zero, zeroCopy, (byte) (zeroCopy + 2), nameOut);
                  method = clazz.getMethod((String) nameOut[0], int.class);
                  cache.put(982032542, method);
                }
                // Invoked statically with a null receiver and the char widened to int; the result
                // is unboxed as a Character.
                result = (Character) ((Method) method).invoke(null, args);
              } catch (Throwable thrown) {
                failure = thrown;
                break decode;
              }
              translated[index] = result;
            }
            table = translated;
          }
          // Copies length chars starting at offset from the possibly translated table, so offset
          // plus length must lie within the table.
          char[] chars = new char[length];
          System.arraycopy(table, offset, chars, 0, length);
          // With a mask, each position goes through one of two cached two-int methods, chosen by
          // whether its mask byte is 1; each takes the current char and the char produced just
          // before it, so every output depends on the previous one.
          if (mask != null) {
            char[] mixed = new char[length];
            holder.index = 0;
            // previous starts at the zero char, so the first position chains from zero.
            char previous = '\0';
            while (true) {
              int position = holder.index;
              if (position >= length) {
                chars = mixed;
                break;
              }
              if (mask[position] == 1) {
                char current = chars[position];
                char result;
                try {
                  Object[] args = new Object[2];
                  args[1] = (int) previous;
                  args[0] = (int) current;
                  Map cache = ReflectionCache.methodCache;
                  Object method = cache.get(-1736198367);
                  if (method == null) {
                    Class clazz = (Class) ReflectionCache.loadClass((ViewConfiguration.getTouchSlop() >> 8)
                        + 2946, ExpandableListView.getPackedPositionType(0L) + 38,
                        (char) (ViewConfiguration.getTouchSlop() >> 8));
                    byte zero = (byte) 0;
                    byte zeroCopy = (byte) zero;
                    Object[] nameOut = new Object[1];
                    decodeBytes(zero, zeroCopy, (byte) (zeroCopy + 1), nameOut);
                    String name = (String) nameOut[0];
                    Class[] types = new Class[2];
                    types[1] = types[0] = int.class;
                    method = clazz.getMethod(name, types);
                    cache.put(-1736198367, method);
                  }
                  result = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                  failure = thrown;
                  break decode;
                }
                mixed[position] = result;
              } else {
                char current = chars[position];
                char result;
                try {
                  Object[] args = new Object[2];
                  args[1] = (int) previous;
                  args[0] = (int) current;
                  Map cache = ReflectionCache.methodCache;
                  Object method = cache.get(214171600);
                  if (method == null) {
                    Class clazz = (Class) ReflectionCache.loadClass((ViewConfiguration.getLongPressTimeout()
                        >> 16) + 58, 46 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                        (char) (12587 - (ViewConfiguration.getWindowTouchSlop() >> 8)));
                    Class[] types = new Class[2];
                    types[1] = types[0] = int.class;
                    method = clazz.getMethod("", types);
                    cache.put(214171600, method);
                  }
                  result = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                  failure = thrown;
                  break decode;
                }
                mixed[position] = result;
              }
              // The char just written becomes the chaining input for the next position.
              previous = mixed[holder.index];
              // holder.index is not incremented anywhere else in this loop, so moving on to the
              // next position depends on this call changing it.
              try {
                Object[] args = new Object[2];
                args[1] = holder;
                args[0] = holder;
                Map cache = ReflectionCache.methodCache;
                Object method = cache.get(-1749183908);
                if (method == null) {
                  Class clazz = (Class) ReflectionCache.loadClass(2205 - Color.alpha(0),
                      28 - View.MeasureSpec.getSize(0),
                      (char) (ViewConfiguration.getTouchSlop() >> 8));
                  byte zero = (byte) 0;
                  byte zeroCopy = (byte) zero;
                  Object[] nameOut = new Object[1];
                  decodeBytes(zero, zeroCopy, (byte) zeroCopy, nameOut);
                  method = clazz.getMethod((String) nameOut[0], Object.class, Object.class);
                  cache.put(-1749183908, method);
                }
                ((Method) method).invoke(null, args);
              } catch (Throwable thrown) {
                failure = thrown;
                break decode;
              }
            }
          }
          // When decodeStateA plus 87 is odd, the chars rotate left by rotation places, which must
          // not exceed length; for example, length 5 and rotation 2 turn abcde into cdeab.
          if (rotation > 0) {
            int rotateStep = decodeStateA + 87;
            decodeStateB = rotateStep % 128;
            if (rotateStep % 2 == 0) {
              char[] copy = new char[length];
              System.arraycopy(chars, 0, copy, 1, length);
              System.arraycopy(copy, 0, chars, length % rotation, rotation);
              System.arraycopy(copy, rotation, chars, 1, length - rotation);
            } else {
              char[] copy = new char[length];
              System.arraycopy(chars, 0, copy, 0, length);
              int tail = length - rotation;
              System.arraycopy(copy, 0, chars, tail, rotation);
              System.arraycopy(copy, rotation, chars, 0, tail);
            }
          }
          // Reverses the chars into a new array; with length 3, index 0 takes the char from index
          // 2, index 1 keeps its char, and index 2 takes the char from index 0.
          if (reverse) {
            char[] reversed = new char[length];
            holder.index = 0;
            while (true) {
              int position = holder.index;
              if (position >= length) {
                break;
              }
              reversed[position] = chars[length - position - 1];
              position++;
              holder.index = position;
            }
            chars = reversed;
          }
          // With a positive shift, each even step of decodeStateB plus 79 subtracts shift from the
          // char at the current position and then moves on; for example, shift 3 turns 'd' into
          // 'a'.
          if ((shift > 0 ? 1 : 0) != 0) {
            int position = 0;
            while (true) {
              holder.index = position;
              position = holder.index;
              if (position >= length) {
                break;
              }
              int shiftStep = decodeStateB + 79;
              decodeStateA = shiftStep % 128;
              if (shiftStep % 2 != 0) {
                chars[position] += params[3];
                position >>= 1;
                continue;
              }
              chars[position] -= params[2];
              position++;
            }
          }
          // The result leaves through out[0], since the method returns void.
          String decoded = new String(chars);
          int endStep = decodeStateA + 5;
          decodeStateB = endStep % 128;
          int endParity = endStep % 2;
          out[0] = decoded;
          return;
        }
        // Method.invoke wraps failures in InvocationTargetException, so the cause is rethrown when
        // there is one; otherwise the caught Throwable itself is thrown.
        Throwable cause = failure.getCause();
        if (cause != null) {
          throw cause;
        }
        throw failure;
      }
      try {
        throw null;
      } catch (Throwable thrown) {
        throw thrown;
      }
    } catch (Throwable undeclared) {
      // ThrowableUtils rethrows the original Throwable unchanged, so callers see the real
      // exception type even though decodeText declares none.
      throw ThrowableUtils(undeclared);
    }
  }

  /**
   * Counts each flag as 0 or 1 and returns ((a*31)+b)*31+c. The non-throwing branch needs
   * accessCounterB plus 9 to be even, which makes the counter odd; counter plus 17 is then even,
   * so a true flagB always adds 1. Example: with all three flags true the result is (31+1)*31+1 =
   * 993.
   */
  @Override
  public int hashCode() {
    int counter = CaptureFlags.accessCounterB;
    int step = counter + 9;
    accessCounterA = step % 128;
    int parity = step % 2;
    int zero = 0;
    int one = 1;
    int first;
    if (parity != 0) {
      first = this.flagA ? 1 : 0;
      int marker;
      try {
        int quotient = 0 / 0;
        marker = first != 0 ? 77 : 10;
      } catch (Throwable e) {
        throw e;
      }
      if (marker != 10) {
        first = 1;
      }
    } else {
      first = this.flagA ? 1 : 0;
      if ((first != 0 ? 0 : 1) != 1) {
        first = 1;
      }
    }
    int partial = first * 31;
    int second = this.flagB ? 1 : 0;
    if (second != 0) {
      counter += 17;
      accessCounterA = counter % 128;
      second = counter % 2 == 0 ? 1 : zero;
    }
    int combined = (partial + second) * 31;
    int third = this.flagC ? 1 : 0;
    return combined + (third == 0 ? third : one);
  }

  /**
   * Returns true when other is this same instance, or a CaptureFlags whose three flags all match.
   * Any other type, null included, fails instanceof and gives false, and every exit steps
   * accessCounterB from the entry counter.
   */
  @Override
  public boolean equals(Object other) {
    int counter = CaptureFlags.accessCounterA;
    int step = counter + 93;
    accessCounterB = step % 128;
    if (step % 2 == 0) {
      try {
        int quotient = 65 / 0;
      } catch (Throwable e) {
        throw e;
      }
      if (this == other) {
        return true;
      }
    } else if ((this == other ? 1 : 0) != 0) {
      return true;
    }
    // Each ternary pair maps a boolean test to two markers, so the check comes down to the
    // instanceof test and the three field comparisons.
    if ((!(other instanceof CaptureFlags) ? 87 : 17) != 87) {
      CaptureFlags flags = (CaptureFlags) other;
      if ((flagA != flags.flagA ? 0 : 1) != 0) {
        if ((flagB != flags.flagB ? 60 : 20) != 60
            && (flagC != flags.flagC ? 54 : 22) != 54) {
          counter += 121;
          accessCounterB = counter % 128;
          int parity = counter % 2;
          return true;
        }
        return false;
      }
      counter += 91;
      accessCounterB = counter % 128;
      int parity = counter % 2;
      return false;
    }
    counter += 111;
    accessCounterB = counter % 128;
    int parity = counter % 2;
    return false;
  }

  /**
   * Joins three decoded labels with flagA, flagB and flagC, in that order. Each label comes from
   * decodeText and is interned, so repeated calls share the same label instances.
   */
  @Override
  public String toString() {
    int[] params = {};
    Object[] out = new Object[1];
    decodeText("", true, params, out);
    String first = ((String) out[0]).intern();
    boolean valueA = this.flagA;
    int[] params1 = {};
    Object[] out1 = new Object[1];
    decodeText("", true, params1, out1);
    String second = ((String) out1[0]).intern();
    boolean valueB = this.flagB;
    int[] params2 = {};
    Object[] out2 = new Object[1];
    decodeText("", true, params2, out2);
    String text = first + valueA + second + valueB + ((String) out2[0]).intern() + flagC + "";
    int step = accessCounterB + 87;
    accessCounterA = step % 128;
    int parity = step % 2;
    return text;
  }

  static {
    // initKeys must run before decodeBytes can be reached, because it sets up keyBytes; the paired
    // counters start at 0 and 1 and the char table starts empty.
    initKeys();
    decodeStateA = 0;
    decodeStateB = 1;
    accessCounterA = 0;
    accessCounterB = 1;
    encodedChars = new char[]{};
  }

  /**
   * The unchecked cast to T lets a checked Throwable leave without a throws clause; the method
   * never returns normally, and callers write throw only to satisfy the compiler.
   */
  private static <T extends Throwable> RuntimeException ThrowableUtils(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Table of byte deltas that decodeBytes subtracts; it is set by initKeys.
   */
  private static byte[] keyBytes;
  private static int keyOffset;
  /**
   * Stepped modulo 128 by decodeText, where their parity picks branches.
   */
  private static int decodeStateA;
  private static int decodeStateB;
  /**
   * Stepped modulo 128 by the getters, equals, hashCode and toString, and shared by all instances.
   */
  private static int accessCounterA;
  private static int accessCounterB;
  private static char[] encodedChars;

  /**
   * Builds count*4+1 bytes: the first is seed+65, and each later byte subtracts the next keyBytes
   * entry, read from index start*3+4 onward. The bytes become chars with a zero high byte through
   * String(byte[], int). Example: count 0 gives a single char with value seed+65.
   */
  private static void decodeBytes(short count, int start, int seed, Object[] out) {
    byte[] key = keyBytes;
    int size = count * 4 + 1;
    int value = seed + 65;
    int position = start * 3 + 4;
    byte[] result = new byte[size];
    int last = size - 1;
    int index;
    if (key == null) {
      int next = position;
      next++;
      index = 0;
      value = -position + value;
      position = next;
    } else {
      index = 0;
    }
    while (true) {
      result[index] = (byte) value;
      int following = index + 1;
      if (index == last) {
        out[0] = new String(result, 0);
        return;
      }
      byte delta = key[position];
      position++;
      index = following;
      value = -delta + value;
    }
  }

  /**
   * Sets the key table and keyOffset; the static initializer calls this before anything else.
   */
  static void initKeys() {
    keyBytes = new byte[]{};
    keyOffset = 81;
  }
}
