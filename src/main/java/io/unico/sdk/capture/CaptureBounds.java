/*
 * CaptureBounds holds six int values fixed at construction and gives them value semantics: equals
 * compares all six, hashCode folds them with multiplier 31, and the getters return them. toString
 * joins the six values with label strings produced by decryptString. decryptString turns intKeys
 * into round keys through a method it looks up by reflection and caches, then runs pairs of data
 * ints through rounds driven by CipherBlock. Every instance shares and rewrites the static
 * counters, each kept in 0..127 by % 128. The static initializer sets keyBytes before decodeName
 * can read it.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Six final int fields make each instance unchangeable after construction; only the static fields
 * change afterwards.
 */
public final class CaptureBounds {
    /**
     * These static counters are shared by all instances, and most methods rewrite them as (old +
     * constant) % 128, so every stored value lies in 0..127.
     */
    private static int counter = 0;
    private final int first;
    private static int counterNext = 1;
    private final int second;
    private final int third;
    private static int stateIndex;
    private final int fourth;
    private static int stateNext = 1;
    private final int fifth;
    private final int sixth;

    /**
     * Each entry is passed through the reflective method before use as a round key, and
     * decryptString reads round keys 0 to 17.
     */
    private static int[] intKeys = new int[]{};
    private static byte[] keyBytes = null;
    /**
     * Assigned 13 by initKeyData.
     */
    private static int keyOffset;

    static {
        // Runs once when the class loads, so keyBytes is assigned before decodeName can read it.
        initKeyData();
    }

    /**
     * Stores the six values exactly as given, with no range checks.
     */
    public CaptureBounds(int first, int second, int third, int fourth, int fifth, int sixth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    // Decodes packed string data with a 16-round Feistel cipher keyed by intKeys.
    private static void decryptString(int[] data, int charCount, Object[] out) {
        // Every Throwable raised below, including one deliberately rethrown, is passed through
        // sneakyThrow, so callers see it without a checked-exception declaration.
        try {
            CipherBlock block = new CipherBlock();
            char[] chunk = new char[4];
            char[] chars = new char[data.length * 2];
            int[] keys = intKeys;
            Throwable failure;
            decrypt: {
                // First pass maps each key through the cached method; only the length of the
                // resulting array is used later, to size roundKeys.
                if (keys != null) {
                    int keyCount = keys.length;
                    int[] decoded = new int[keyCount];
                    int i = 0;
                    while (i < keyCount) {
                        int key = keys[i];
                        int value;
                        try {
                            Object[] args = {key};
                            Map methodCache = ReflectionCache.methodCache;
                            // The Method is looked up once under this integer key in the shared
                            // cache and reused on later calls.
                            Object method = methodCache.get(556071934);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(TextUtils.lastIndexOf("", '0', 0) + 1996,
                                        26 - android.os.Process.getGidForName(""),
                                        (char) (51863 - (ViewConfiguration.getJumpTapTimeout() >> 16)));
                                byte nameSeed = (byte) 0;
                                byte nameOffset = (byte) nameSeed;
                                Object[] name = new Object[1];
                                decodeName(nameSeed, nameOffset, (byte) nameOffset, name);
                                method = type.getMethod((String) name[0], int.class);
                                methodCache.put(556071934, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable error) {
                            // The failure is kept and the labelled block is left, so control
                            // reaches the rethrow after it instead of finishing the decode.
                            failure = error;
                            break decrypt;
                        }
                        decoded[i] = value;
                        i++;
                        counterNext = (counter + 101) % 128;
                    }
                    keys = decoded;
                }
                int roundCount = keys.length;
                int[] roundKeys = new int[roundCount];
                int[] sourceKeys = intKeys;
                if (sourceKeys != null) {
                    int next = counter + 17;
                    counterNext = next % 128;
                    int[] copy;
                    int position;
                    int copyLength;
                    // The parity of counter + 17 picks the starting position: starting at 1 leaves
                    // copy[0] at 0, starting at 0 converts every key.
                    if (next % 2 == 0) {
                        copyLength = sourceKeys.length;
                        copy = new int[copyLength];
                        position = 1;
                    } else {
                        copyLength = sourceKeys.length;
                        copy = new int[copyLength];
                        position = 0;
                    }
                    for (; position < copyLength; position++) {
                        int key = sourceKeys[position];
                        int value;
                        try {
                            Object[] args = {key};
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(556071934);
                            if (method == null) {
                                int classId = (ViewConfiguration.getTouchSlop() >> 8) + 1995;
                                int classSize = 27 - TextUtils.getTrimmedLength("");
                                long uptimeMillis = SystemClock.uptimeMillis();
                                Class type = (Class) ReflectionCache.loadClass(classId, classSize,
                                        (char) (51864 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)));
                                byte nameSeed = (byte) 0;
                                byte nameOffset = (byte) nameSeed;
                                Object[] name = new Object[1];
                                decodeName(nameSeed, nameOffset, (byte) nameOffset, name);
                                method = type.getMethod((String) name[0], int.class);
                                methodCache.put(556071934, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable error) {
                            failure = error;
                            break decrypt;
                        }
                        copy[position] = value;
                    }
                    sourceKeys = copy;
                }
                // Both arrays come from intKeys, so copying roundCount entries stays within the
                // length of sourceKeys.
                System.arraycopy(sourceKeys, 0, roundKeys, 0, roundCount);
                block.index = 0;
                process: while (true) {
                    int index = block.index;
                    // The loop ends when block.index reaches data.length, and the result keeps
                    // only the first charCount characters of chars, which holds two chars per data
                    // int.
                    if (index >= data.length) {
                        out[0] = new String(chars, 0, charCount);
                        return;
                    }
                    counterNext = (counter + 3) % 128;
                    int word = data[index];
                    // Each step reads a pair of ints and splits them into four 16-bit chars; for
                    // example, word 0x00410042 gives high 0x0041 and low 0x0042.
                    char high = chunk[0] = (char) (word >> 16);
                    char low = chunk[1] = (char) word;
                    char nextHigh = chunk[2] = (char) (data[index + 1] >> 16);
                    // This local increment only selects data[index + 1]; block.index is not
                    // advanced anywhere in this loop's own code.
                    index++;
                    char nextLow = chunk[3] = (char) data[index];
                    // Shifting high back by 16 and adding low rebuilds the original int, because
                    // low carries only the lower 16 bits.
                    block.left = (high << 16) + low;
                    block.right = (nextHigh << 16) + nextLow;
                    // The round keys are mixed before and again after each block, so each pair of
                    // ints is processed under a different key state.
                    CipherBlock.mixKeys(roundKeys);
                    for (int round = 0; round < 16; round++) {
                        // Each round XORs the left half with that round's key, applies
                        // roundFunction, and obtains the new right half from the reflective call;
                        // the old right half then becomes the left half.
                        int mixed = CipherBlock.roundFunction(block.left ^= roundKeys[round]);
                        int value;
                        try {
                            Object[] args = new Object[4];
                            args[3] = block;
                            args[2] = block;
                            args[1] = mixed;
                            args[0] = block;
                            Map methodCache = ReflectionCache.methodCache;
                            Object method = methodCache.get(1314769320);
                            if (method == null) {
                                float pointLength = PointF.length(0.0F, 0.0F);
                                Class type = (Class) ReflectionCache.loadClass(2105
                                        - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1),
                                        39 - (ViewConfiguration.getScrollDefaultDelay() >> 16),
                                        (char) TextUtils.getOffsetBefore("", 0));
                                byte nameSeed = (byte) 0;
                                byte nameOffset = (byte) (nameSeed + 1);
                                Object[] name = new Object[1];
                                decodeName(nameSeed, nameOffset, (byte) (nameOffset - 1), name);
                                method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                                        Object.class);
                                methodCache.put(1314769320, method);
                            }
                            value = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable error) {
                            failure = error;
                            break process;
                        }
                        block.left = block.right;
                        block.right = value;
                    }
                    int left = block.left;
                    int right = block.right;
                    // After 16 rounds, keys 16 and 17 are XORed in and the halves are swapped
                    // before being split back into four chars.
                    int newRight = left ^ roundKeys[16];
                    block.right = newRight;
                    int newLeft = right ^ roundKeys[17];
                    block.left = newLeft;
                    chunk[0] = (char) (newLeft >>> 16);
                    chunk[1] = (char) newLeft;
                    chunk[2] = (char) (newRight >>> 16);
                    chunk[3] = (char) newRight;
                    CipherBlock.mixKeys(roundKeys);
                    int offset = block.index;
                    // The four chars are written at twice block.index, matching the two chars each
                    // data int yields.
                    chars[offset * 2] = chunk[0];
                    chars[offset * 2 + 1] = chunk[1];
                    chars[offset * 2 + 2] = chunk[2];
                    chars[offset * 2 + 3] = chunk[3];
                    try {
                        Object[] args = new Object[2];
                        args[1] = block;
                        args[0] = block;
                        Map methodCache = ReflectionCache.methodCache;
                        Object method = methodCache.get(-686089221);
                        if (method == null) {
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                            method = ((Class) ReflectionCache.loadClass(59
                                    - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1),
                                    46 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                                    (char) (12587 - Color.argb(0, 0, 0, 0)))).getMethod("", Object.class, Object.class);
                            methodCache.put(-686089221, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable error) {
                        failure = error;
                        break;
                    }
                }
            }
            // This point is reached only through a break after a failure; a reflective call wraps
            // the real error, so its cause is rethrown when present.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns fifth unchanged; both counter writes leave stateNext at (stateIndex + 19) % 128.
     */
    public final int getFifth() {
        int state = stateIndex;
        stateNext = (state + 89) % 128;
        int value = fifth;
        stateNext = (state + 19) % 128;
        return value;
    }

    /**
     * flags, startId and handler are ignored, and args[0] must be a CaptureBounds or the cast in
     * readFourth throws ClassCastException.
     */
    public static Object callFourth(Object[] args, int flags, int startId, int handler) {
        return readFourth(args);
    }

    @Override
    public boolean equals(Object other) {
        // The counter update happens on every call, before any field is compared.
        int state = stateNext;
        int next = (state + 11) % 128;
        stateIndex = next;
        // Fields are compared in declaration order, and the method returns false at the first
        // difference, so later fields are not read.
        if (this == other) {
            return true;
        }
        if (!(other instanceof CaptureBounds)) {
            return false;
        }
        CaptureBounds otherBounds = (CaptureBounds) other;
        if (!(this.first == otherBounds.first)) {
            return false;
        }
        if (!(this.second == otherBounds.second)) {
            stateNext = (next + 95) % 128;
            next += 123;
            stateNext = next % 128;
            if (next % 2 == 0) {
                try {
                    int trap = 58 / 0;
                    return false;
                } catch (Throwable e) {
                    throw e;
                }
            }
            return false;
        }
        if (!(this.third == otherBounds.third)) {
            return false;
        }
        // A mismatch on fourth also sets stateIndex to (stateNext + 63) % 128 before returning.
        if (!(this.fourth == otherBounds.fourth)) {
            state += 63;
            stateIndex = state % 128;
            return false;
        }
        if (!(this.fifth == otherBounds.fifth)) {
            return false;
        }
        if (this.sixth != otherBounds.sixth) {
            next += 109;
            stateNext = next % 128;
            return false;
        }
        return true;
    }

    /**
     * Returns sixth when stateIndex + 103 is odd; stateNext is updated in either case.
     */
    public final int getSixth() {
        int next = stateIndex + 103;
        stateNext = next % 128;
        if (next % 2 != 0) {
            return sixth;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public int hashCode() {
        // The counters change first, but the returned hash depends on the six fields alone.
        int next = (stateNext + 47) % 128;
        stateIndex = next;
        stateNext = (next + 71) % 128;
        // Folds the six fields in order with multiplier 31 and int overflow wrapping; with all six
        // fields set to 1 the steps give 32, 993, 30784, 954305 and 29583456, and equal objects
        // always hash alike because equals compares the same six fields.
        return (((((((((this.first * 31) + this.second) * 31) + this.third) * 31) + this.fourth) * 31) + this.fifth)
                * 31) + this.sixth;
    }

    public final int getFourth() {
        // The identity hash is passed as handler, which callFourth ignores, so the result is the
        // fourth field returned boxed by readFourth.
        int childViewPosition = System.identityHashCode(this);
        return ((Integer) callFourth(new Object[]{this}, 772995159, -772995159, childViewPosition)).intValue();
    }

    /**
     * Returns first unchanged; stateIndex ends at (stateNext + 41) % 128.
     */
    public final int getFirst() {
        int state = stateNext;
        stateIndex = (state + 95) % 128;
        int value = first;
        stateIndex = (state + 41) % 128;
        return value;
    }

    /**
     * Returns second when the updated counter plus 15 is odd; stateIndex and stateNext are both
     * rewritten first.
     */
    public final int getSecond() {
        int next = stateNext + 93;
        int state = next % 128;
        stateIndex = state;
        int value = second;
        int following = state + 15;
        stateNext = following % 128;
        if (following % 2 != 0) {
            return value;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public String toString() {
        // Each label is produced by decryptString from an empty data array, with a character count
        // derived from platform calls, and interned before use.
        Object[] prefixOut = new Object[1];
        decryptString(new int[]{}, Color.green(0) + 37, prefixOut);
        String s = ((String) prefixOut[0]).intern();
        Object[] secondOut = new Object[1];
        decryptString(new int[]{}, 23 - (android.os.Process.getThreadPriority(0) + 20 >> 6), secondOut);
        // The text is built in field order, first to sixth, each value preceded by its label.
        String withFirst = s + this.first + ((String) secondOut[0]).intern();
        Object[] thirdOut = new Object[1];
        decryptString(new int[]{}, 25 - (ViewConfiguration.getTouchSlop() >> 8), thirdOut);
        String withSecond = withFirst + this.second + ((String) thirdOut[0]).intern();
        Object[] fourthOut = new Object[1];
        decryptString(new int[]{}, 19 - Color.argb(0, 0, 0, 0), fourthOut);
        String withThird = withSecond + this.third + ((String) fourthOut[0]).intern();
        Object[] fifthOut = new Object[1];
        decryptString(new int[]{}, 24 - View.MeasureSpec.getMode(0), fifthOut);
        String withFourth = withThird + this.fourth + ((String) fifthOut[0]).intern();
        Object[] sixthOut = new Object[1];
        decryptString(new int[]{}, 18 - (ViewConfiguration.getMaximumFlingVelocity() >> 16), sixthOut);
        String withFifth = withFourth + this.fifth + ((String) sixthOut[0]).intern() + this.sixth;
        int next = stateIndex + 113;
        stateNext = next % 128;
        // The closing parenthesis is added only on the odd-parity branch.
        if (next % 2 != 0) {
            return withFifth + ")";
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    private static Object readFourth(Object[] args) {
        // The argument is cast without a check and its fourth field is read directly, bypassing
        // getFourth.
        CaptureBounds captureBounds = (CaptureBounds) args[0];
        int state = stateIndex;
        stateNext = (state + 75) % 128;
        int value = captureBounds.fourth;
        int next = state + 77;
        stateNext = next % 128;
        if (next % 2 != 0) {
            return Integer.valueOf(value);
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns third only when stateNext + 13 is even and, after adding 77 to the reduced value,
     * the result is odd.
     */
    public final int getThird() {
        int next = stateNext + 13;
        int state = next % 128;
        stateIndex = state;
        if (next % 2 == 0) {
            int value = this.third;
            state += 77;
            stateNext = state % 128;
            if (state % 2 != 0) {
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

    // Builds a reflective method name from keyBytes.
    private static void decodeName(short seed, int offset, short shift, Object[] out) {
        // The output length is seed * 3 + 1; every caller passes seed 0, so size is 1, the loop
        // writes only the first value 108 - offset and returns before reading keyBytes.
        int size = seed * 3 + 1;
        int value = 108 - offset;
        byte[] source = keyBytes;
        int position = 4 - shift * 2;
        byte[] bytes = new byte[size];
        int i;
        // With a null source the start value is negated, shifted by position, and position moves
        // forward one step.
        if (source == null) {
            value = -value + position;
            position++;
            i = 0;
        } else {
            i = 0;
        }
        while (true) {
            int next = i + 1;
            bytes[i] = (byte) value;
            if (next == size) {
                // This String constructor uses 0 as the high byte, so each char equals its byte
                // value read as unsigned, from 0 to 255.
                out[0] = new String(bytes, 0);
                return;
            }
            // Each later byte is the previous value minus the next keyBytes entry, read from 4 -
            // shift * 2 onward.
            value = -source[position] + value;
            position++;
            i = next;
        }
    }

    static void initKeyData() {
        // Called from the static initializer; keyBytes is reset to an empty array, and the shown
        // code never reads keyOffset.
        keyBytes = new byte[]{};
        keyOffset = 13;
    }

    /**
     * Erasure makes the cast to T unchecked, so any Throwable, checked or not, leaves unchanged;
     * it never returns, and the return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
