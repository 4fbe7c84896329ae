/*
 * Holds one mutable boolean and gives it value semantics: equals compares the flag, hashCode maps
 * it to 1 or 0, and toString appends it to a text built by decrypt. Each accessor also advances
 * the shared static counters flowCounter and flowParity modulo 128, and the parity of those sums
 * picks which branch runs. decrypt turns an encoded string into plain text in two passes over its
 * characters, calling helper methods that it looks up by reflection and caches in
 * ReflectionCache.methods. decode builds those helper method names from methodNameData, so the
 * static initializer must call initStatics before any lookup runs.
 */
package io.unico.sdk.capture;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class FlagHolder {
    /**
     * Byte table that decode reads to build method names; initStatics sets it, so it is non-null
     * once the class has loaded.
     */
    private static byte[] methodNameData = null;
    private static int methodNameSeed = 0;
    /**
     * Static counters that decrypt advances modulo 128 on every call; they only steer which branch
     * runs and never reach the output text.
     */
    private static int decryptCounter;
    private static int decryptParity;
    /**
     * Static counters that the accessors advance modulo 128; like the decrypt counters, they only
     * pick between branches.
     */
    private static int flowCounter;
    private static int flowParity;
    /**
     * Combined with a fixed constant in decrypt to form the XOR mask applied to each value that
     * the first helper returns.
     */
    private static long cipherKey;
    private boolean value;

    static {
        // This must run first, because decode reads methodNameData and behaves differently when
        // the table is null.
        initStatics();
        decryptCounter = 0;
        decryptParity = 1;
        flowCounter = 0;
        flowParity = 1;
        cipherKey = -1688125850798311011L;
    }

    public FlagHolder(boolean value) {
        this.value = value;
    }

    public void setFlag(boolean flag) {
        this.value = flag;
    }

    public boolean isFlag() {
        return value;
    }

    // Decrypts an encoded string through helper methods resolved by reflection
    private static void decrypt(String encoded, int key, Object[] result) {
        try {
            // The parity of the counter sum picks one of two null checks before encoded is turned
            // into a char array.
            int step = decryptParity + 15;
            decryptCounter = step % 128;
            Object source;
            toChars: {
                if ((step % 2 != 0 ? 28 : 35) != 35) {
                    int notNull;
                    try {
                        int junk = 98 / 0;
                        notNull = encoded != null ? 1 : 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (notNull == 0) {
                        source = encoded;
                        break toChars;
                    }
                } else if ((encoded != null ? 85 : 59) != 85) {
                    source = encoded;
                    break toChars;
                }
                source = encoded.toCharArray();
                int next = decryptCounter + 83;
                decryptParity = next % 128;
                int parity = next % 2;
            }
            char[] chars = (char[]) source;
            // One CipherState carries the key and the current index, and both helpers receive this
            // same object in every call.
            CipherState state = new CipherState();
            state.key = key;
            int length = chars.length;
            // The first pass stores one long per input character here, and the second pass narrows
            // each of them to a char.
            long[] mixed = new long[length];
            state.index = 0;
            Throwable failure;
            while (true) {
                // Nothing in this method increments state.index; the loop moves on only through
                // the state object it passes to the second helper.
                int index = state.index;
                if (index >= chars.length) {
                    // The second pass starts again at index zero over the same state and fills the
                    // output characters one by one.
                    char[] decoded = new char[length];
                    state.index = 0;
                    while (true) {
                        int outIndex = state.index;
                        if ((outIndex < chars.length ? 1 : 0) == 0) {
                            result[0] = new String(decoded);
                            return;
                        }
                        int next = decryptCounter + 113;
                        decryptParity = next % 128;
                        int parity = next % 2;
                        // The cast keeps only the low 16 bits of each mixed value, which gives one
                        // UTF-16 char per input char.
                        decoded[outIndex] = (char) (int) mixed[outIndex];
                        try {
                            Object[] args = new Object[2];
                            args[1] = state;
                            args[0] = state;
                            // Methods are cached under fixed int keys, so the reflective lookup
                            // runs only on the first miss and later calls reuse the stored Method.
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(1323580577);
                            if (method == null) {
                                Class helper = (Class) ReflectionCache.loadClass((ViewConfiguration.getKeyRepeatTimeout() >> 16)
                                        + 2589, (ViewConfiguration.getDoubleTapTimeout() >> 16) + 28,
                                        (char) View.combineMeasuredStates(0, 0));
                                byte zero = (byte) 0;
                                byte zeroCopy = (byte) zero;
                                Object[] name = new Object[1];
                                decode(zero, zeroCopy, (byte) zeroCopy, name);
                                // The method is looked up by its decoded name with two Object
                                // parameters and invoked with a null receiver, so it must be
                                // static.
                                method = helper.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(1323580577, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable thrown) {
                            failure = thrown;
                            break;
                        }
                    }
                    break;
                }
                char current = chars[index];
                Map methods;
                long longValue;
                try {
                    Object[] args = new Object[3];
                    args[2] = state;
                    args[1] = state;
                    // The current char goes in widened to int, and the helper's boxed Long result
                    // is unboxed before the XOR.
                    args[0] = (int) current;
                    methods = ReflectionCache.methods;
                    Object method = methods.get(1773614294);
                    if (method == null) {
                        int start = TextUtils.lastIndexOf("", '0') + 1152;
                        int count = 62 - ExpandableListView.getPackedPositionType(0L);
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        Class helper = (Class) ReflectionCache.loadClass(start, count,
                                (char) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 15669));
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        Object[] name = new Object[1];
                        decode(zero, zeroCopy, (byte) (zeroCopy + 1), name);
                        method = helper.getMethod((String) name[0], int.class, Object.class, Object.class);
                        methods.put(1773614294, method);
                    }
                    longValue = (Long) ((Method) method).invoke(null, args);
                } catch (Throwable thrown) {
                    failure = thrown;
                    break;
                }
                // Each helper result is XORed with the same mask, cipherKey combined with a
                // constant, before it is stored.
                mixed[index] = longValue ^ (cipherKey ^ 0xf21dcc7894fc6d17L);
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = methods.get(1323580577);
                    if (method == null) {
                        Class helper = (Class) ReflectionCache.loadClass(2589 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                                ExpandableListView.getPackedPositionGroup(0L) + 28,
                                (char) View.MeasureSpec.makeMeasureSpec(0, 0));
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        Object[] name = new Object[1];
                        decode(zero, zeroCopy, (byte) zeroCopy, name);
                        method = helper.getMethod((String) name[0], Object.class, Object.class);
                        methods.put(1323580577, method);
                    }
                    ((Method) method).invoke(null, args);
                    continue;
                } catch (Throwable thrown) {
                    failure = thrown;
                }
                break;
            }
            // Method.invoke wraps a helper's exception in InvocationTargetException, so its cause
            // is thrown when present and the wrapper is thrown otherwise.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow lets the caught Throwable, checked or not, leave this method without a
            // throws clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * An identical reference returns true early; otherwise the result is true only for another
     * FlagHolder whose flag matches this one.
     */
    @Override
    public boolean equals(Object o) {
        int counter = FlagHolder.flowCounter;
        int i = counter + 125;
        int next = i % 128;
        flowParity = next;
        if (i % 2 == 0) {
            int same;
            try {
                int junk = 2 / 0;
                same = this == o ? 24 : 77;
            } catch (Throwable e) {
                throw e;
            }
            if (same != 77) {
                return true;
            }
        } else if ((this == o ? 50 : 84) == 50) {
            return true;
        }
        if ((!(o instanceof FlagHolder) ? 0 : 1) != 0) {
            FlagHolder other = (FlagHolder) o;
            if ((value != other.value ? 1 : 0) != 0) {
                counter += 121;
                flowParity = counter % 128;
                int parity = counter % 2;
                return false;
            }
            return true;
        }
        next += 101;
        FlagHolder.flowCounter = next % 128;
        int parity = next % 2;
        return false;
    }

    @Override
    public int hashCode() {
        int i = flowCounter + 71;
        int next = i % 128;
        flowParity = next;
        int parity = i % 2;
        int value = this.value ? 1 : 0;
        if ((value != 0 ? 37 : 58) != 58) {
            value = 1;
            next += 7;
            flowCounter = next % 128;
            int nextParity = next % 2;
        }
        return value;
    }

    public final boolean getValue() {
        int counter = FlagHolder.flowCounter;
        int i = counter + 71;
        flowParity = i % 128;
        int fallback = 2;
        if ((i % 2 == 0 ? 0 : 1) != 0) {
            boolean value = this.value;
            counter += 47;
            flowParity = counter % 128;
            if ((counter % 2 != 0 ? 74 : fallback) == 74) {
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

    @Override
    public String toString() {
        // The decrypted text is interned and followed by the flag as "true" or "false".
        int key = KeyEvent.getDeadChar(0, 0) + 22921;
        Object[] result = new Object[1];
        decrypt("", key, result);
        String text = ((String) result[0]).intern() + value + "";
        int next = flowCounter + 17;
        flowParity = next % 128;
        int parity = next % 2;
        return text;
    }

    // Builds a reflective method name from the name table
    private static void decode(short offset, short size, byte base, Object[] out) {
        // The starting character value is base plus 103, and each later byte subtracts the next
        // table entry from the running value.
        int current = base + 103;
        int position = 3 - offset * 4;
        byte[] table = methodNameData;
        // With size 0 the length is 1, so the loop writes one byte and returns before it reads the
        // table.
        int length = 1 - size * 2;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int index;
        if (table == null) {
            index = 0;
            current = -last + current;
        } else {
            index = 0;
        }
        while (true) {
            position++;
            bytes[index] = (byte) current;
            if (index == last) {
                // This deprecated String(byte[], int hibyte) constructor makes each byte a char
                // with a zero high byte.
                out[0] = new String(bytes, 0);
                return;
            }
            index++;
            current = -table[position] + current;
        }
    }

    /**
     * Resets the name table and its seed; the static initializer calls it before it sets the
     * counters.
     */
    static void initStatics() {
        methodNameData = new byte[]{};
        methodNameSeed = 174;
    }

    /**
     * Erasure makes the cast to T unchecked, so any Throwable propagates, and the declared
     * RuntimeException return only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
