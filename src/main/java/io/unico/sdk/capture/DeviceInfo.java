/*
 * Reports device and OS details: model, manufacturer, SDK level and version string, security patch
 * and one system property. The single implementation reads android.os.Build or System on every
 * call and caches none of these values. The system property's key is built at runtime by
 * decryptChars, a per-character loop whose step helpers are found by reflection through
 * ClassResolver and kept in ClassResolver.methodCache; the reflected method names come from
 * decryptString over keyBytes. All static fields are shared mutable state: initKeys, run from the
 * static initializer, must set keyBytes and keyOffset before any decode, and every getter rewrites
 * the stateHead and stateTail counters.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public interface DeviceInfo {

    /**
     * The implementation returns null when its SDK level check fails, so callers must accept null.
     */
    String getSecurityPatch();

    int getSdkInt();

    String getSdkVersion();

    String getModel();

    String getManufacturer();

    String getSystemProperty();

    final class AndroidDeviceInfo implements DeviceInfo {
        /**
         * Byte source that decryptString reads; it is reassigned by initKeys during class
         * initialization, after this null initializer has run.
         */
        private static byte[] keyBytes = null;
        /**
         * Masked to seed decryptString's arguments: 87 & 0xb gives 3 and 87 & 0xa gives 2.
         */
        private static int keyOffset = 87;
        /**
         * Each counter update takes a sum modulo 128, so from their starting values these fields
         * stay in 0..127.
         */
        private static int counterA;
        private static int counterB;
        private static int stateHead;
        private static int stateTail;
        /**
         * Each mask is XORed with one fixed 64-bit constant in decryptChars, and only that
         * combination reaches an output character.
         */
        private static char maskChar;
        private static int maskInt;
        private static long maskLong;

        static {
            // Must run first so that decryptString sees the key table and offset assigned here and
            // not the null default.
            initKeys();
            counterA = 0;
            counterB = 1;
            stateHead = 0;
            stateTail = 1;
            maskChar = '\u3331';
            maskInt = 517062532;
            maskLong = -6617607543834165372L;
        }

        // Decodes the obfuscated characters of second into out[0].
        private static void decryptChars(String first, String second, String third, int shift, char key, Object[] out) {
            try {
                // The second argument goes through toCharArray only when non-null; a null first or
                // third fails at .length below, and the outer catch rethrows that exception.
                char[] thirdChars = (char[]) (third != null ? third.toCharArray() : third);
                char[] secondChars = (char[]) ((second != null ? 0 : 1) != 0 ? second : second.toCharArray());
                char[] firstChars = (char[]) ((first != null ? 66 : 41) != 41 ? first.toCharArray() : first);
                // Passed to every reflected helper; this method advances position and reads back
                // current after the helpers have run.
                CipherCursor state = new CipherCursor();
                int firstLength = firstChars.length;
                // Both copies are written inside the loop, through key seeding and the per-step
                // write-backs, so the decode works on its own arrays.
                char[] copyA = new char[firstLength];
                int thirdLength = thirdChars.length;
                char[] copyB = new char[thirdLength];

                System.arraycopy(firstChars, 0, copyA, 0, firstLength);
                System.arraycopy(thirdChars, 0, copyB, 0, thirdLength);
                // Seeds the copies with the caller's key and shift, so the first argument needs at
                // least one char and the third needs at least three.
                copyA[0] ^= key;
                copyB[2] += (char) shift;

                int secondLength = secondChars.length;
                // The result holds one output char per char of the second argument.
                char[] result = new char[secondLength];
                state.position = 0;

                while (state.position < secondLength) {
                    int next = counterB + 23;
                    counterA = next % 128;
                    int parity = next % 2;
                    Throwable throwable;
                    step: {
                        Map cache;
                        int index1;
                        int index2;
                        try {
                            Object[] args = {state};
                            // Helpers are looked up by fixed int keys in the shared cache. On a
                            // miss, the declaring class is resolved through ClassResolver, the
                            // method name is decoded with decryptString and the Method is stored,
                            // so later steps and later calls skip the reflective lookup.
                            cache = ClassResolver.methodCache;
                            Object method = cache.get(1265898568);
                            if (method == null) {
                                Class type = (Class) ClassResolver.resolveClass(Color.argb(0, 0, 0, 0) + 2838,
                                        (ViewConfiguration.getLongPressTimeout() >> 16) + 27,
                                        (char) ((ViewConfiguration.getEdgeSlop() >> 16) + 12529));
                                // The start byte comes from keyOffset (3 here), and offset and
                                // size are derived from it before the name is decoded.
                                byte start = (byte) (keyOffset & 0xb);
                                byte offset = (byte) (start - 4);
                                method = type.getMethod(decryptString(start, offset, (byte) (offset + 1)), Object.class);
                                cache.put(1265898568, method);
                            }
                            // The returned index selects a cell of copyB, so it must lie inside
                            // the third argument's length.
                            index1 = (Integer) ((Method) method).invoke(null, args);
                            Object[] args2 = {state};
                            Object method2 = cache.get(744575383);
                            if (method2 == null) {
                                long elapsedRealtime = SystemClock.elapsedRealtime();
                                Class type = (Class) ClassResolver.resolveClass((elapsedRealtime < 0L ? -1
                                        : elapsedRealtime == 0L ? 0 : 1) + 2748,
                                        View.MeasureSpec.makeMeasureSpec(0, 0) + 28,
                                        (char) (ViewConfiguration.getTouchSlop() >> 8));
                                byte start = (byte) (keyOffset & 0xa);
                                byte offset = (byte) (start - 3);
                                method2 = type.getMethod(decryptString(start, offset, (byte) (offset + 1)), Object.class);
                                cache.put(744575383, method2);
                            }
                            // This second index is used on both copyA and copyB in the steps that
                            // follow.
                            index2 = (Integer) ((Method) method2).invoke(null, args2);
                        } catch (Throwable t) {
                            // Any failure in lookup or invocation leaves the step block and goes
                            // to the cause-unwrapping code after it.
                            throwable = t;
                            break step;
                        }

                        // position % 4 cycles through the first four cells of copyA (position 5
                        // reads index 1), so the first argument needs four chars once a fourth
                        // step is reached.
                        int mixed = copyA[state.position % 4] * 32718;
                        char ch = copyB[index1];
                        try {
                            // The helper takes (state, int, int) and its return value is
                            // discarded, so it acts on the decode only through the shared state.
                            Object[] args = new Object[3];
                            args[2] = (int) ch;
                            args[1] = mixed;
                            args[0] = state;
                            Object method = cache.get(199378119);
                            if (method == null) {
                                Class type = (Class) ClassResolver.resolveClass(ExpandableListView.getPackedPositionType(0L)
                                        + 479, Color.alpha(0) + 53, (char) (Color.argb(0, 0, 0, 0) + 23105));
                                byte start = (byte) 0;
                                byte offset = (byte) (start - 1);
                                String name = decryptString(start, offset, (byte) (offset + 1));
                                Class[] types = new Class[3];
                                types[0] = Object.class;
                                // The parameter types follow the argument order: Object, int, int.
                                types[2] = types[1] = int.class;
                                method = type.getMethod(name, types);
                                cache.put(199378119, method);
                            }
                            ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            throwable = t;
                            break step;
                        }

                        int mixed2 = copyA[index2] * 32718;
                        char ch2 = copyB[index1];
                        char decoded;
                        try {
                            // This helper takes two ints and returns a Character, which is written
                            // back into copyB at index2.
                            Object[] args = new Object[2];
                            args[1] = (int) ch2;
                            args[0] = mixed2;
                            Object method = cache.get(-2076049582);
                            if (method == null) {
                                Class type = (Class) ClassResolver.resolveClass((ViewConfiguration.getTouchSlop() >> 8) + 1925,
                                        42 - KeyEvent.keyCodeFromString(""),
                                        (char) (android.os.Process.getGidForName("") + 22069));
                                // The name arguments are derived from keyBytes.length, so changing
                                // the table's size changes which name gets decoded.
                                byte start = (byte) keyBytes.length;
                                byte offset = (byte) (start - 5);
                                String name = decryptString(start, offset, (byte) (offset + 1));
                                Class[] types = new Class[2];
                                types[1] = types[0] = int.class;
                                method = type.getMethod(name, types);
                                cache.put(-2076049582, method);
                            }
                            decoded = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            throwable = t;
                            break step;
                        }

                        // Writing back into copyB and copyA makes later steps depend on earlier
                        // ones, so characters cannot be decoded independently.
                        copyB[index2] = decoded;
                        char value = copyA[index2] = state.current;
                        int pos = state.position;
                        // Each output char is current XOR the input char XOR the three masks, each
                        // of which is first XORed with the same constant; the result is truncated
                        // to 16 bits.
                        result[pos] = (char) (int) (value ^ secondChars[pos] ^ (maskLong ^ 0xa42989001ed1bf84L)
                                ^ (int) (maskInt ^ 0xa42989001ed1bf84L)
                                ^ (char) (int) (maskChar ^ 0xa42989001ed1bf84L));
                        // Advances by one from the position read after the helpers ran.
                        state.position = pos + 1;

                        int nextCounter = counterB + 17;
                        counterA = nextCounter % 128;
                        int mod = nextCounter % 2;
                        continue;
                    }
                    // Method.invoke wraps a helper's exception in InvocationTargetException, so
                    // the cause is rethrown when present to surface the helper's own error.
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw throwable;
                }
                // Callers read the decoded string back from out[0].
                out[0] = new String(result);
            } catch (Throwable ex) {
                // Rethrows checked exceptions unchanged without a throws clause.
                throw sneakyThrow(ex);
            }
        }

        /**
         * Returns Build.MODEL directly; the counter writes around it do not change the value.
         */
        @Override
        public String getModel() {
            int next = stateHead + 23;
            stateTail = next % 128;
            int parity = next % 2;
            String model = Build.MODEL;
            int next2 = stateHead + 81;
            stateTail = next2 % 128;
            int parity2 = next2 % 2;
            return model;
        }

        /**
         * Returns Build.MANUFACTURER directly; only the shared counters change.
         */
        @Override
        public String getManufacturer() {
            int next = stateTail + 41;
            stateHead = next % 128;
            int parity = next % 2;
            String manufacturer = Build.MANUFACTURER;
            int next2 = stateHead + 57;
            stateTail = next2 % 128;
            int parity2 = next2 % 2;
            return manufacturer;
        }

        /**
         * Builds the property key with decryptChars, reads it back from the out array and passes
         * it to System.getProperty, which returns null when no such property is set.
         */
        @Override
        public String getSystemProperty() {
            int next = stateHead + 97;
            stateTail = next % 128;
            int parity = next % 2;
            int deadChar = KeyEvent.getDeadChar(0, 0);
            char key = (char) View.getDefaultSize(0, 0);
            Object[] out;
            Object[] outRef = out = new Object[1];
            decryptChars(
                    "",
                    "",
                    "\0\0\0\0",
                    deadChar,
                    key,
                    out);
            String property = System.getProperty(((String) outRef[0]).intern());
            int next2 = stateHead + 17;
            stateTail = next2 % 128;
            int parity2 = next2 % 2;
            return property;
        }

        /**
         * Returns Build.VERSION.SDK_INT, the device's API level.
         */
        @Override
        public int getSdkInt() {
            int next = stateTail + 89;
            stateHead = next % 128;
            int parity = next % 2;
            int rev = Build.VERSION.SDK_INT;
            int next2 = stateTail + 83;
            stateHead = next2 % 128;
            int parity2 = next2 % 2;
            int r41 = parity2 != 0 ? 52 : 29;
            if (r41 != 29) {
                try {
                    int x = 50 / 0;
                } catch (Throwable throwable) {
                    throw throwable;
                }
            }
            return rev;
        }

        /**
         * The parity of stateHead + 43 chooses the SDK threshold: with stateHead 0 the sum 43 is
         * odd and the level must be at least 23, while with stateHead 1 the sum 44 is even and it
         * must be at least 8. If the check fails, null is returned.
         */
        @Override
        public String getSecurityPatch() {
            int next = stateHead + 43;
            stateTail = next % 128;
            int parity = next % 2;
            String patch = null;
            if ((parity == 0 ? getSdkInt() >= 8 : (getSdkInt() >= 23 ? 12 : 93) != 93)) {
                int next2 = stateTail + 23;
                stateHead = next2 % 128;
                if ((next2 % 2 != 0 ? 1 : 0) == 1) {
                    String unused = Build.VERSION.SECURITY_PATCH;
                    try {
                        throw null;
                    } catch (Throwable throwable) {
                        throw throwable;
                    }
                }
                patch = Build.VERSION.SECURITY_PATCH;
            }
            return patch;
        }

        /**
         * Returns SDK_INT as a decimal string (API 33 gives "33") when stateTail + 35 is even;
         * with the initial stateTail of 1 the sum is 36, so the value is returned.
         */
        @Override
        public String getSdkVersion() {
            int next = stateTail + 35;
            stateHead = next % 128;
            int parity = next % 2;
            if ((parity != 0 ? 30 : 74) != 30) {
                return String.valueOf(Build.VERSION.SDK_INT);
            }
            String.valueOf(Build.VERSION.SDK_INT);
            try {
                throw null;
            } catch (Throwable throwable) {
                throw throwable;
            }
        }

        // Decodes an obfuscated name from the key bytes.
        private static String decryptString(short start, short offset, int size) {
            // Reads keyBytes from offset + 4 and emits size * 2 + 1 bytes (size 2 gives 5 bytes).
            // The first byte is start + 117, and each later byte adds the next table byte to the
            // running value, which makes the output a prefix sum over the table.
            int pos = offset + 4;
            int length = size * 2 + 1;
            byte[] bytes = keyBytes;

            int value = start + 117;
            byte[] result = new byte[length];
            int last = length - 1;
            int j;

            // A null table shifts the starting value by pos; a non-null table leaves it unchanged.
            if (bytes == null) {
                value += pos;
                j = 0;
            } else {
                j = 0;
            }

            while (true) {
                // The cast keeps only the low 8 bits, so overflow of the running sum wraps within
                // a byte.
                result[j] = (byte) value;
                pos++;
                if (j == last) {
                    // This String constructor uses 0 as the high byte, so each byte becomes a char
                    // in 0..255.
                    return new String(result, 0);
                }
                j++;
                value = bytes[pos] + value;
            }
        }

        /**
         * Invoked from the static initializer before any decode; calling it again restores the
         * same table and offset.
         */
        static void initKeys() {
            keyBytes = new byte[]{};
            keyOffset = 87;
        }

        /**
         * The unchecked cast lets any Throwable, checked ones included, escape without a throws
         * clause. It never returns; the RuntimeException return type only allows callers to write
         * throw sneakyThrow(...).
         */
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            throw (T) t;
        }
    }
}
