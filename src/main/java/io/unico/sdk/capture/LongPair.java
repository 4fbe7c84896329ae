/*
 * Holds an immutable pair of longs, which equals compares, hashCode combines and toString renders,
 * using text pieces produced by decodeString. decodeString passes each input character through a
 * helper method found by reflection, unmasks the returned long with keyMask, and builds the output
 * characters from those values. Each helper is looked up once, through ReflectionCache.loadClass
 * and a name from decodeName, and is then kept in ReflectionCache.methods. The static counters
 * decodeStep/decodeSeed and memberStep/memberSeed are rewritten modulo 128 by most calls and are
 * shared by every instance and thread.
 */
package io.unico.sdk.capture;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public final class LongPair {
    /**
     * Bytes that decodeName subtracts as it walks; initNameTable sets them in the static
     * initialiser.
     */
    private static byte[] nameTable = null;
    private static int nameOffset = 0;
    private static int decodeStep;
    private static int decodeSeed;
    private static int memberStep;
    private static int memberSeed;
    /**
     * Combined with a second constant in decodeString to strip the mask from each value the helper
     * returns.
     */
    private static long keyMask;
    private final long first;
    private final long second;

    static {
        // Must run before any decodeName call, because decodeName reads nameTable.
        initNameTable();
        decodeStep = 0;
        decodeSeed = 1;
        memberStep = 0;
        memberSeed = 1;
        keyMask = 5954170940778368L;
    }

    public LongPair(long first, long second) {
        this.first = first;
        this.second = second;
    }

    // Decodes an obfuscated string; the per-character helpers are looked up reflectively and cached
    private static void decodeString(String encoded, int key, Object[] result) {
        try {
            int step = decodeSeed + 65;
            decodeStep = step % 128;
            int parity = step % 2;
            // Null input leaves cs null, so the length read below throws NullPointerException,
            // which the outer catch rethrows.
            char[] cs = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
            // DecodeState carries key and index between the reflective helper calls; both helpers
            // receive it as their state arguments.
            DecodeState state = new DecodeState();
            state.key = key;
            int length = cs.length;
            long[] values = new long[length];
            // Neither pass changes state.index here; after each character the loops hand the state
            // to the reflective helper and then read the index again.
            state.index = 0;
            while (true) {
                int index = state.index;
                Throwable error;
                decode: {
                    if (index >= cs.length) {
                        char[] decoded = new char[length];
                        state.index = 0;
                        while (true) {
                            int outIndex = state.index;
                            // End of the second pass: decoded now holds the output characters.
                            if ((outIndex < cs.length ? 89 : 60) == 60) {
                                String text = new String(decoded);
                                int returnStep = decodeSeed + 73;
                                decodeStep = returnStep % 128;
                                if ((returnStep % 2 != 0 ? 53 : 98) != 98) {
                                    try {
                                        int trap = 97 / 0;
                                        result[0] = text;
                                        return;
                                    } catch (Throwable trapError) {
                                        throw trapError;
                                    }
                                }
                                result[0] = text;
                                return;
                            }
                            // Narrowing to char keeps only the low 16 bits of each unmasked value.
                            decoded[outIndex] = (char) (int) values[outIndex];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map cache = ReflectionCache.methods;
                                // Cache keys are fixed ints; a hit skips the class load and the
                                // name lookup, so only the first call for each key pays for
                                // reflection.
                                Object method = cache.get(1323580577);
                                if (method == null) {
                                    // The class-index, name-length and char arguments for
                                    // loadClass are computed from Android framework calls instead
                                    // of being written out.
                                    int classIndex = KeyEvent.getDeadChar(0, 0) + 2589;
                                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                                    Class loaded = (Class) ReflectionCache.loadClass(classIndex,
                                            (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 27,
                                            (char) KeyEvent.keyCodeFromString(""));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeName(zero, zeroCopy, (byte) zeroCopy, name);
                                    // The helper is static and takes two Object parameters, so it
                                    // is invoked with a null receiver.
                                    method = loaded.getMethod((String) name[0], Object.class, Object.class);
                                    cache.put(1323580577, method);
                                }
                                ((Method) method).invoke(null, args);
                            } catch (Throwable invokeError) {
                                // A reflective failure leaves both loops; the cause handling below
                                // unwraps it.
                                error = invokeError;
                                break;
                            }
                        }
                    } else {
                        // Updates the counters only; the parity value is not used afterwards.
                        int readStep = decodeStep + 103;
                        decodeSeed = readStep % 128;
                        int readParity = readStep % 2;
                        // The character is boxed as an Integer so that it matches the helper's int
                        // parameter.
                        char c = cs[index];
                        Map cache;
                        long longValue;
                        try {
                            Object[] args = new Object[3];
                            args[2] = state;
                            args[1] = state;
                            args[0] = (int) c;
                            cache = ReflectionCache.methods;
                            Object method = cache.get(1773614294);
                            if (method == null) {
                                Class loaded = (Class) ReflectionCache.loadClass(android.os.Process.getGidForName("") + 1152,
                                        61 - MotionEvent.axisFromString(""),
                                        (char) (TextUtils.getCapsMode("", 0, 0) + 15669));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                decodeName(zero, zeroCopy, (byte) (zeroCopy + 1), name);
                                // This helper takes (int, Object, Object) and returns a boxed
                                // Long, which is unboxed below.
                                method = loaded.getMethod((String) name[0], int.class, Object.class, Object.class);
                                cache.put(1773614294, method);
                            }
                            longValue = (Long) ((Method) method).invoke(null, args);
                        } catch (Throwable invokeError) {
                            error = invokeError;
                            break decode;
                        }
                        // Unmasks the helper's result with keyMask XOR a fixed constant; both are
                        // constants, so every character uses the same mask.
                        values[index] = longValue ^ (keyMask ^ 0xf21dcc7894fc6d17L);
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            Object method = cache.get(1323580577);
                            if (method == null) {
                                int classIndex = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 2589;
                                int nameLength = 28 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                Class loaded = (Class) ReflectionCache.loadClass(classIndex, nameLength,
                                        (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                                        - 1));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                decodeName(zero, zeroCopy, (byte) zeroCopy, name);
                                method = loaded.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(1323580577, method);
                            }
                            ((Method) method).invoke(null, args);
                            continue;
                        } catch (Throwable invokeError) {
                            error = invokeError;
                        }
                    }
                }
                // Method.invoke wraps exceptions thrown inside the helper in
                // InvocationTargetException, so the cause is thrown when present and the error
                // itself otherwise.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
        } catch (Throwable thrown) {
            // Lets checked throwables pass out even though decodeString declares none.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean equals(Object o) {
        // The same reference always counts as equal; a non-LongPair, including null, never does.
        if ((this == o ? 1 : 0) != 1) {
            if ((!(o instanceof LongPair) ? 66 : 85) != 66) {
                LongPair other = (LongPair) o;
                if (first != other.first) {
                    int step = memberStep + 111;
                    memberSeed = step % 128;
                    return (step % 2 == 0 ? 67 : 94) != 94;
                }
                // Once the first values match, equality rests on the second values.
                return second == other.second;
            }
            return false;
        }
        int step = memberSeed + 43;
        memberStep = step % 128;
        int parity = step % 2;
        return true;
    }

    public final long getSecond() {
        int step = memberSeed + 43;
        int next = step % 128;
        memberStep = next;
        if ((step % 2 != 0 ? 21 : 19) != 21) {
            long second = this.second;
            next += 43;
            memberSeed = next % 128;
            if ((next % 2 == 0 ? 31 : 89) == 89) {
                return second;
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

    @Override
    public int hashCode() {
        int step = memberSeed + 125;
        memberStep = step % 128;
        // When the updated counter is even, the hash is 31 × hash(first) + hash(second), e.g.
        // first 1 and second 2 give 33.
        return (step % 2 != 0 ? 58 : 46) != 58 ? Long.hashCode(first) * 31 + Long.hashCode(second)
                : (Long.hashCode(first) >>> 100) / Long.hashCode(second);
    }

    public final long getFirst() {
        int step = memberStep + 47;
        int next = memberSeed = step % 128;
        int parity = step % 2;
        long first = this.first;
        int returnStep = next + 123;
        memberStep = returnStep % 128;
        if ((returnStep % 2 != 0 ? 92 : 55) == 55) {
            return first;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public String toString() {
        // Each text piece comes from decodeString with a key computed from an Android call, and it
        // arrives through a one-element array.
        int prefixKey = 33739 - View.getDefaultSize(0, 0);
        Object[] prefix = new Object[1];
        decodeString("",
                prefixKey, prefix);
        // Interning makes repeated toString calls share one instance of each decoded piece.
        String prefixText = ((String) prefix[0]).intern();
        long first = this.first;
        int separatorKey = MotionEvent.axisFromString("") + 7350;
        Object[] separator = new Object[1];
        decodeString("",
                separatorKey, separator);
        // The output order is prefix, first, separator, second.
        String text = prefixText + first + ((String) separator[0]).intern() + second + "";
        int step = memberStep + 33;
        memberSeed = step % 128;
        if ((step % 2 == 0 ? 3 : 60) == 60) {
            return text;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Builds a method name from the name table
    private static void decodeName(short start, int length, short base, Object[] result) {
        byte[] table = nameTable;
        // The first output byte is base + 103; the shown callers pass base 0 or 1, so the two
        // helper names differ in that byte.
        int value = base + 103;
        // Output size is length × 4 + 1; the shown callers pass length 0, so size is 1 and the
        // loop stops after the first byte without reading the table.
        int size = length * 4 + 1;
        int position = 3 - start * 3;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int index;
        // A null table makes the first byte position - last instead of base + 103.
        if (table == null) {
            int lastCopy;
            last = lastCopy = last;
            index = 0;
            value = position + -lastCopy;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            if (index == last) {
                // String(byte[], int) is the hibyte constructor: each char is the byte's unsigned
                // value with a high byte of 0, so only chars 0..255 can appear.
                result[0] = new String(bytes, 0);
                return;
            }
            position++;
            index++;
            // Each later byte subtracts the next table entry from the previous value, starting one
            // past position, which start moves back by 3 per unit.
            value += -table[position];
        }
    }

    /**
     * Called from the static initialiser; nameOffset is set together with the table.
     */
    static void initNameTable() {
        nameTable = new byte[]{};
        nameOffset = 81;
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable leaves unchanged; at
        // the call site T is inferred as RuntimeException, so callers need no throws clause.
        throw (T) thrown;
    }
}
