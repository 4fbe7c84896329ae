/*
 * Holds an immutable pair of doubles with value equality, hashing, accessors and a text form whose
 * fixed parts are produced at run time by decryptString. The public methods also advance the
 * shared static counters hintState and indexState, keeping them below 128. decryptString resolves
 * its helper methods by reflection through ReflectionCache and caches each Method under an integer
 * key. It applies a digraph-table substitution and then a per-character XOR, while decodeName
 * supplies the reflected method names from encodedData. The static initializer runs initStatics
 * before anything reads encodedData or encodedSeed.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class DoublePair {
    /**
     * Byte source that decodeName walks; initStatics sets it to an empty array.
     */
    private static byte[] encodedData = null;
    private static int encodedSeed = 0;
    /**
     * stateA and stateB are step counters that decryptString rewrites, each kept in 0..127 by the
     * modulo.
     */
    private static int stateA;
    private static int stateB;
    /**
     * hintState and indexState are step counters for the instance methods; every DoublePair and
     * every thread shares them, with no synchronization.
     */
    private static int hintState;
    private static int indexState;
    /**
     * Substitution table read row by row with rowSize columns; decryptString maps each entry
     * through a reflected char-to-char method before using it.
     */
    private static char[] charTable;
    /**
     * Mapped through the same reflected method to give the table's row width, rowSize.
     */
    private static char keyChar;
    private final double first;
    private final double second;

    static {
        // Runs before the counters below are assigned, so encodedData is non-null once the class
        // is initialized.
        initStatics();
        stateA = 0;
        stateB = 1;
        hintState = 0;
        indexState = 1;
        charTable = new char[]{};
        keyChar = '\ub535';
    }

    public DoublePair(double first, double second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Compares both components with Double.compare, so NaN equals NaN while 0.0 and -0.0 differ,
     * unlike ==.
     */
    @Override
    public boolean equals(Object that) {
        int step = hintState + 115;
        indexState = step % 128;
        boolean equal = true;
        if (step % 2 == 0) {
            int failure = 74 / 0;
        }
        if (this == that) {
            return true;
        }
        // instanceof is false for null, so a pair never equals null.
        if (!(that instanceof DoublePair)) {
            return false;
        }
        DoublePair other = (DoublePair) that;
        // Example: (1.0, 2.0) against (1.5, 2.0) returns false here without looking at second.
        if (Double.compare(first, other.first) != 0) {
            return false;
        }
        if (Double.compare(second, other.second) != 0) {
            int next = indexState + 45;
            hintState = next % 128;
            if (next % 2 == 0) {
                equal = false;
            }
        }
        return equal;
    }

    /**
     * On the odd-step branch the hash is hashCode(first) * 31 + hashCode(second). Example: with
     * hintState 0 the step is 19, which is odd, so that formula is chosen.
     */
    @Override
    public int hashCode() {
        int step = hintState + 19;
        indexState = step % 128;
        int hash = step % 2 == 0
                ? Double.hashCode(first) - 89 >> Double.hashCode(second)
                : Double.hashCode(first) * 31 + Double.hashCode(second);
        int next = indexState + 53;
        hintState = next % 128;
        return hash;
    }

    /**
     * Returns the stored first component unchanged; only the shared counters move, by 47 and then
     * 97, modulo 128.
     */
    public final double getFirst() {
        int step = hintState + 47;
        indexState = step % 128;
        double value = first;
        int next = indexState + 97;
        hintState = next % 128;
        return value;
    }

    /**
     * Reads the stored second component and advances the counters by 111 and then 93, modulo 128.
     */
    public final double getSecond() {
        int step = hintState + 111;
        indexState = step % 128;
        double value = second;
        int next = indexState + 93;
        hintState = next % 128;
        if (next % 2 == 0) {
            return value;
        }
        throw null;
    }

    /**
     * Builds prefix + first + separator + second. decryptString produces prefix and separator, and
     * both are interned; each decode gets a length and a key byte computed from platform calls.
     */
    @Override
    public String toString() {
        int prefixLength = TextUtils.indexOf("", "") + 27;
        byte prefixKey = (byte) (TextUtils.getTrimmedLength("") + 23);
        Object[] prefixOut = new Object[1];
        // decryptString reports its result in out[0] rather than returning it, hence the
        // one-element array.
        decryptString(prefixLength, prefixKey, "", prefixOut);
        String prefix = ((String) prefixOut[0]).intern();
        int separatorLength = KeyEvent.getDeadChar(0, 0) + 12;
        float maxVolume = AudioTrack.getMaxVolume();
        byte separatorKey = (byte) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 64);
        Object[] separatorOut = new Object[1];
        decryptString(separatorLength, separatorKey, "", separatorOut);
        // The doubles are appended by string concatenation, so they use Double.toString formatting
        // such as 2.0 or NaN.
        String text = prefix + first + ((String) separatorOut[0]).intern() + second + "";
        int next = indexState + 79;
        hintState = next % 128;
        return text;
    }

    /**
     * Sets encodedData to an empty array and encodedSeed to 190; the static initializer calls it.
     */
    static void initStatics() {
        encodedData = new byte[0];
        encodedSeed = 190;
    }

    /**
     * Decodes an encoded string with a digraph substitution table and stores the result in out[0].
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void decryptString(int length, byte key, String input, Object[] out) {
        try {
            // A null input is kept as null; with length 0 nothing reads data and the result is an
            // empty string.
            char[] data = input != null ? input.toCharArray() : null;
            DecodeState state = new DecodeState();
            // Works on a mapped copy, so charTable itself is not modified.
            char[] table = charTable;
            if (table != null) {
                int len = table.length;
                char[] mapped = new char[len];
                int pos = 0;
                while (pos < len) {
                    int step = stateA + 87;
                    stateB = step % 128;
                    if (step % 2 == 0) {
                        char c = table[pos];
                        try {
                            Object[] args = new Object[]{(int) c};
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(-1127445508);
                            if (method == null) {
                                method = ((Class) ReflectionCache.loadClass(
                                        3225 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                                        AndroidCharacter.getMirror('0') - 12,
                                        (char) (28787 - TextUtils.getTrimmedLength("")))).getMethod("", int.class);
                                methodCache.put(-1127445508, method);
                            }
                            mapped[pos] = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable failure) {
                            Throwable cause = failure.getCause();
                            throw cause != null ? cause : failure;
                        }
                        pos--;
                        continue;
                    }
                    // Passes each table character as an int to the cached reflected method and
                    // stores its Character result at the same position.
                    char c = table[pos];
                    try {
                        Object[] args = new Object[]{(int) c};
                        Map methodCache = ReflectionCache.methodCache;
                        // Looks up the Method once under a fixed key and reuses it from
                        // ReflectionCache.methodCache on later calls.
                        Object method = methodCache.get(-1127445508);
                        if (method == null) {
                            method = ((Class) ReflectionCache.loadClass(3225 - Color.alpha(0),
                                    (KeyEvent.getMaxKeyCode() >> 16) + 36,
                                    (char) (28787 - (ViewConfiguration.getKeyRepeatTimeout() >> 16))))
                                    .getMethod("", int.class);
                            methodCache.put(-1127445508, method);
                        }
                        mapped[pos] = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable failure) {
                        Throwable cause = failure.getCause();
                        throw cause != null ? cause : failure;
                    }
                    pos++;
                }
                table = mapped;
            }

            char rowSize;
            try {
                Object[] args = new Object[]{(int) keyChar};
                Map methodCache = ReflectionCache.methodCache;
                Object method = methodCache.get(-1127445508);
                if (method == null) {
                    method = ((Class) ReflectionCache.loadClass(3225 - (android.os.Process.myTid() >> 22),
                            36 - (ViewConfiguration.getDoubleTapTimeout() >> 16),
                            (char) (ExpandableListView.getPackedPositionGroup(0L) + 28787)))
                            .getMethod("", int.class);
                    methodCache.put(-1127445508, method);
                }
                // rowSize is the table's column count; a row and column address a cell as row *
                // rowSize + column.
                rowSize = (Character) ((Method) method).invoke(null, args);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                throw cause != null ? cause : failure;
            }

            char[] result = new char[length];
            int pairLength;
            // Even lengths are processed entirely in pairs. An odd length leaves the last
            // character outside the pairs and decodes it by subtracting key alone.
            if (length % 2 == 0) {
                pairLength = length;
            } else {
                pairLength = length - 1;
                // Example: length 5 gives pairLength 4, so result[4] = data[4] - key.
                result[pairLength] = (char) (data[pairLength] - key);
            }

            // A pairLength of 0 or 1 skips the loop; each iteration consumes two characters
            // starting at state.index.
            if (pairLength > 1) {
                state.index = 0;
                while (true) {
                    int index = state.index;
                    if (index >= pairLength) {
                        break;
                    }
                    int step = stateB + 33;
                    stateA = step % 128;
                    char firstChar = data[index];
                    state.firstChar = firstChar;
                    char secondChar = data[index + 1];
                    state.secondChar = secondChar;
                    // A doubled character skips the table lookup; both copies are shifted down by
                    // key.
                    if (firstChar == secondChar) {
                        result[index] = (char) (firstChar - key);
                        index++;
                        result[index] = (char) (secondChar - key);
                    } else {
                        Map methodCache;
                        int located;
                        try {
                            // The reflected locator receives the shared DecodeState and rowSize
                            // and reads and sets row and column fields on state. Its int result is
                            // compared with state.secondColumn to choose a case.
                            Object[] args = new Object[]{state, state, (int) rowSize, state, state, (int) rowSize,
                                    state, state, (int) rowSize, state, state, (int) rowSize, state};
                            methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(-1691492177);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(1832 - AndroidCharacter.getMirror('0'),
                                        46 - ExpandableListView.getPackedPositionGroup(0L),
                                        (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1));
                                byte nameSeed = (byte) 0;
                                byte nameOffset = nameSeed;
                                Object[] name = new Object[1];
                                // decodeName produces the method name only on the first call;
                                // afterwards the Method comes from the cache.
                                decodeName(nameSeed, nameOffset, nameOffset, name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class, int.class,
                                        Object.class, Object.class, int.class, Object.class, Object.class, int.class,
                                        Object.class, Object.class, int.class, Object.class);
                                methodCache.put(-1691492177, method);
                            }
                            located = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable failure) {
                            Throwable cause = failure.getCause();
                            throw cause != null ? cause : failure;
                        }
                        int secondColumn = state.secondColumn;
                        // When located equals state.secondColumn, a second reflected call computes
                        // the first table index, and the second index is computed from
                        // state.secondRow and state.secondColumn.
                        if (located == secondColumn) {
                            int firstIndex;
                            try {
                                Object[] args = new Object[]{state, state, (int) rowSize, (int) rowSize, state, state,
                                        (int) rowSize, (int) rowSize, state, (int) rowSize, state};
                                Object method = methodCache.get(2137547764);
                                if (method == null) {
                                    long threadTime = SystemClock.currentThreadTimeMillis();
                                    int classId = 3071 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1);
                                    int classLength = 29 - (ViewConfiguration.getTouchSlop() >> 8);
                                    long uptime = SystemClock.elapsedRealtime();
                                    Class owner = (Class) ReflectionCache.loadClass(classId, classLength,
                                            (char) ((uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 40839));
                                    byte nameSeed = (byte) 1;
                                    byte nameOffset = (byte) (nameSeed - 1);
                                    Object[] name = new Object[1];
                                    decodeName(nameSeed, nameOffset, nameOffset, name);
                                    method = owner.getMethod((String) name[0], Object.class, Object.class, int.class,
                                            int.class, Object.class, Object.class, int.class, int.class, Object.class,
                                            int.class, Object.class);
                                    methodCache.put(2137547764, method);
                                }
                                firstIndex = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable failure) {
                                Throwable cause = failure.getCause();
                                throw cause != null ? cause : failure;
                            }
                            int secondIndex = state.secondRow * rowSize + state.secondColumn;
                            int target = state.index;
                            result[target] = table[firstIndex];
                            result[target + 1] = table[secondIndex];
                        } else {
                            int firstRow = state.firstRow;
                            int secondRow = state.secondRow;
                            // When both are in the same row, both columns move one step left and
                            // wrap. Example: with rowSize 5, column 0 becomes (0 + 5 - 1) % 5 = 4
                            // and column 3 becomes 2. The shifted columns are written back into
                            // state.
                            if (firstRow == secondRow) {
                                int shift = stateB + 65;
                                stateA = shift % 128;
                                int firstColumn = state.firstColumn = (state.firstColumn + rowSize - 1) % rowSize;
                                int shiftedSecond = state.secondColumn = (secondColumn + rowSize - 1) % rowSize;
                                int target = state.index;
                                result[target] = table[firstRow * rowSize + firstColumn];
                                result[target + 1] = table[secondRow * rowSize + shiftedSecond];
                            } else {
                                // When the rows differ, the columns swap: the first output takes
                                // the first row with the second column, and the second output
                                // takes the second row with the first column.
                                int secondIndex = secondRow * rowSize + state.firstColumn;
                                int target = state.index;
                                result[target] = table[firstRow * rowSize + secondColumn];
                                result[target + 1] = table[secondIndex];
                            }
                        }
                    }
                    // Advances past both characters of the pair; in the doubled-character case
                    // index++ changed only the local copy, not state.index.
                    state.index += 2;
                }
            }

            int step = stateB + 31;
            stateA = step % 128;
            // The final pass XORs every decoded character, including an odd trailing one, with the
            // fixed mask before the String is built.
            for (int i = 0; i < length; i++) {
                result[i] ^= 0x359a;
            }
            out[0] = new String(result);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a reflected method name from the encoded byte table.
     */
    @SuppressWarnings("deprecation")
    private static void decodeName(byte seed, short offset, byte lengthKey, Object[] out) {
        // The first output byte is 113 - seed; each later byte is the running value minus the next
        // source byte.
        int value = 113 - seed;
        byte[] source = encodedData;
        // The output is 1 - lengthKey * 3 bytes long. With lengthKey 0, as both callers pass, the
        // buffer holds one byte and the loop returns before reading source.
        int count = 1 - lengthKey * 3;
        // Reading of source starts at index 4 - offset * 4.
        int pos = 4 - offset * 4;
        byte[] buffer = new byte[count];
        int written;
        if (source == null) {
            value = pos + -count;
            pos++;
            written = 0;
        } else {
            written = 0;
        }
        while (true) {
            int nextWritten = written + 1;
            buffer[written] = (byte) value;
            if (nextWritten == count) {
                // The String(byte[], int) constructor builds each char from high byte 0 and the
                // buffer byte, so bytes map to chars 0..255 with no charset involved.
                out[0] = new String(buffer, 0);
                return;
            }
            byte delta = source[pos];
            pos++;
            written = nextWritten;
            value += -delta;
        }
    }

    /**
     * Erasure makes the cast unchecked at run time, so any Throwable, checked or not, is thrown as
     * is. The RuntimeException return type only lets callers write throw rethrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
