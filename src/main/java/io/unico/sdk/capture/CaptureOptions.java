/*
 * Holds seven boolean flags set by the constructor, of which only the seventh can change later
 * through setFlagSeven, and uses all seven for equality, hashing and a text form. The getters,
 * equals, hashCode and toString also step two static counters, branchSeed and branchState, which
 * every instance shares. Each step is an addition modulo 128, and the parity of the result picks
 * branches in several methods. toString gets each flag label from decodeString, which turns
 * entries of encodedChars into characters through three static methods. Those methods are looked
 * up by reflection, named by decodeName from nameTable, and cached in ReflectionCache.methods
 * under int keys. The static block assigns nameTable when the class loads, before any of this can
 * run, and subclasses supply the three abstract boolean queries.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class CaptureOptions {

    /**
     * Like flagTwo to flagSix, this is set only by the constructor, compared in equals and folded
     * into hashCode in declaration order.
     */
    private final boolean flagOne;

    private final boolean flagTwo;

    private final boolean flagThree;

    private final boolean flagFour;

    private final boolean flagFive;

    private final boolean flagSix;

    /**
     * This is the only non-final flag, and equals and hashCode both read it. Calling setFlagSeven
     * on an instance held in a hash-based collection changes its hash and equality while it sits
     * there.
     */
    private boolean flagSeven;

    /**
     * decodeName reads this byte table. initNameTable assigns it together with nameKey, and
     * decodeString also uses its length as a name seed.
     */
    private static byte[] nameTable;
    private static int nameKey;
    /**
     * decodeString reads decodeSeed and writes decodeState. With decodeSeed at its initial 0,
     * decodeString's branch step is 105, which is odd.
     */
    private static int decodeSeed = 0;
    private static int decodeState = 1;
    /**
     * These counters are static, so every instance and every thread updates the same pair. Each
     * update adds a constant and takes the result modulo 128, which keeps both values in 0..127.
     */
    private static int branchSeed = 0;
    private static int branchState = 1;
    /**
     * decodeString reads one char from here for each output position, at offset + position on one
     * branch and offset * position on the other.
     */
    private static char[] encodedChars = new char[]{};
    /**
     * This value is passed unchanged as the third argument of the four-argument reflected step in
     * decodeString.
     */
    private static long charKey = -7498405030659720988L;

    static {
        initNameTable();
    }

    /**
     * Each argument is stored in the field of the same name. All seven are primitives, so there is
     * nothing to check for null.
     */
    public CaptureOptions(
            boolean flagOne, boolean flagTwo, boolean flagThree,
            boolean flagFour, boolean flagFive, boolean flagSix,
            boolean flagSeven) {
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.flagThree = flagThree;
        this.flagFour = flagFour;
        this.flagFive = flagFive;
        this.flagSix = flagSix;
        this.flagSeven = flagSeven;
    }

    // Three of its flags by name (OptionsStateProvider's); no file shows which of the seven they are.
    public abstract boolean isGuidanceEnabled();

    public abstract boolean isFrameEnabled();

    public abstract boolean isCaptureEnabled();

    // Its map's keys are hidden strings, not readable in this copy.
    public final Map<String, Object> toMap() {
        // This method never returns normally; it throws whatever the called helper returns, and if
        // the helper throws first, that exception propagates instead.
        throw io.unico.internal.HiddenNames.hidden();
    }

    /**
     * Both writes to branchState come from one read of branchSeed, so the second write replaces
     * the first. For example, a branchSeed of 10 leaves branchState at (10 + 41) % 128 = 51.
     */
    public final boolean getFlagOne() {
        int seed = branchSeed;
        branchState = (seed + 11) % 128;
        boolean flagOne = this.flagOne;
        branchState = (seed + 41) % 128;
        return flagOne;
    }

    /**
     * branchState is recomputed from branchSeed before the field is read. A branchSeed of 0 gives
     * a branchState of 19.
     */
    public final boolean getFlagTwo() {
        branchState = ((branchSeed + 19) % 128);
        if (branchState % 2 == 0) {
            boolean flagTwo = this.flagTwo;
            int crash = 50 / 0;
        }
        return this.flagTwo;
    }

    /**
     * This method chains the two counters: it derives branchSeed from branchState, then
     * branchState from the new branchSeed. Starting from branchState 1, branchSeed becomes 114 and
     * branchState becomes (114 + 51) % 128 = 37.
     */
    public final boolean getFlagThree() {
        branchSeed = (branchState + 113) % 128;
        boolean flagThree = this.flagThree;
        branchState = (branchSeed + 51) % 128;
        return flagThree;
    }

    public final boolean getFlagFour() {
        branchState = ((branchSeed + 109) % 128);
        if (branchState % 2 == 0) {
            boolean flagFour = this.flagFour;
            throw null;
        }
        return this.flagFour;
    }

    /**
     * The returned value is read between the two counter updates. Starting from branchSeed 0,
     * branchState becomes 1 and branchSeed becomes 102; 102 is even, so the early return is taken.
     */
    public final boolean getFlagFive() {
        branchState = ((branchSeed + 1) % 128);
        boolean flagFive = this.flagFive;
        branchSeed = (branchState + 101) % 128;
        if (branchSeed % 2 == 0) {
            return flagFive;
        }
        int i = 8 / 0;
        return flagFive;
    }

    public final boolean getFlagSix() {
        // The flag is read through the static dispatch, with this as the only element of the
        // argument array, and the Boolean that comes back is unboxed here.
        return (Boolean) dispatch(new Object[]{this}, -1532082767, 1532082767, System.identityHashCode(this));
    }

    public static Object dispatch(Object[] args, int keyLow, int keyHigh, int hash) {
        // args is passed straight to readFlagSix and its result is returned, which for a
        // CaptureOptions argument is a Boolean.
        return readFlagSix(args);
    }

    private static Object readFlagSix(Object[] args) {
        // args[0] must be a CaptureOptions; any other type fails this cast with
        // ClassCastException.
        CaptureOptions options = (CaptureOptions) args[0];
        // Both branchSeed updates start from this single read of branchState. With branchState 1,
        // step is 72 and marker is 9; state then becomes 102, and because 102 is even the test
        // picks 80, so flagSix is returned.
        int state = branchState;
        int step = state + 71;
        branchSeed = step % 128;
        int marker = step % 2 != 0 ? 90 : 9;
        boolean flagSix = options.flagSix;
        if (marker != 9) {
            int crash = 43 / 0;
        }
        state += 101;
        branchSeed = state % 128;
        if ((state % 2 != 0 ? 66 : 80) != 66) {
            return flagSix;
        }
        int crash = 5 / 0;
        return flagSix;
    }

    public final boolean getFlagSeven() {
        // This reads the current value of the mutable flag, so it reflects any earlier
        // setFlagSeven call. A branchSeed of 0 leaves branchState at 27.
        int seed = branchSeed;
        branchState = (seed + 57) % 128;
        boolean flagSeven = this.flagSeven;
        branchState = (seed + 27) % 128;
        return flagSeven;
    }

    public final void setFlagSeven(boolean flagSeven) {
        // Both branches store the argument. Starting from branchState 1, branchSeed becomes 102,
        // which is even, so the else branch stores it, and branchState ends at (102 + 59) % 128 =
        // 33.
        branchSeed = ((branchState + 101) % 128);
        if (branchSeed % 2 != 0) {
            this.flagSeven = flagSeven;
            int i = 40 / 0;
        } else {
            this.flagSeven = flagSeven;
        }
        branchState = ((branchSeed + 59) % 128);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        // Identity returns true before any flag is read. A null argument fails the instanceof test
        // below and returns false.
        if (this == obj) {
            branchSeed = (branchState + 19) % 128;
            return true;
        }
        // Any CaptureOptions subclass instance is accepted, so objects of two different concrete
        // subclasses are equal when all seven flags match.
        if (!(obj instanceof CaptureOptions)) {
            branchSeed = (branchState + 93) % 128;
            return false;
        }
        CaptureOptions captureOptions = (CaptureOptions) obj;
        // Flags are compared in declaration order, and the method returns false at the first
        // mismatch, so later flags are not read.
        if (this.flagOne != captureOptions.flagOne) {
            int state = branchState = (branchSeed + 19) % 128;
            branchSeed = (state + 21) % 128;
            return false;
        }
        if (!(flagTwo == captureOptions.flagTwo)) {
            return false;
        }
        if (!(flagThree == captureOptions.flagThree)) {
            int step = branchSeed + 49;
            branchState = step % 128;
            return false;
        }
        if (flagFour != captureOptions.flagFour) {
            branchSeed = (branchState + 85) % 128;
            return false;
        }
        if (!(flagFive == captureOptions.flagFive)) {
            return false;
        }
        if (flagSix != captureOptions.flagSix) {
            branchState = (branchSeed + 83) % 128;
            return false;
        }
        // Apart from identity, this is the only place that returns true, and it requires all seven
        // flags to match.
        if (flagSeven == captureOptions.flagSeven) {
            return true;
        }
        int step = branchSeed + 67;
        branchState = step % 128;
        if (step % 2 != 0 ? false : result) {
            int length = 93 / 0;
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Seed is computed once here, and every later branchState update in this method adds a
        // constant to this same seed.
        int step = branchState + 69;
        int seed = step % 128;
        branchSeed = seed;
        if (step % 2 != 0) {
            throw null;
        }
        int flagOneHash = flagOne ? 1 : 0;
        if (flagOneHash != 0) {
            branchState = (seed + 117) % 128;
            flagOneHash = 1;
        }
        // Each flag is added as 0 or 1 to an accumulator that is multiplied by 31 after every flag
        // except the last. With only flagOne true, the result is 31^6 = 887503681; with only
        // flagSeven true, it is 1.
        int r3 = flagOneHash * 31;
        r3 = (r3 + (flagTwo ? 1 : 0)) * 31;
        int flagThreeHash = flagThree ? 1 : 0;
        if (flagThreeHash != 0) {
            int next = seed + 51;
            branchState = next % 128;
            flagThreeHash = next % 2 == 0 ? 0 : 1;
        }
        r3 = (r3 + flagThreeHash) * 31;
        int flagFourHash = flagFour ? 1 : 0;
        if (flagFourHash != 0) {
            branchState = (seed + 51) % 128;
            flagFourHash = 1;
        }
        r3 = (r3 + flagFourHash) * 31;
        r3 = (r3 + (flagFive ? 1 : 0)) * 31;
        r3 = (r3 + (flagSix ? 1 : 0)) * 31;
        // flagSeven is added last without a further multiplication, so it only moves the hash by 0
        // or 1.
        int flagSevenHash = 1;
        if (flagSeven) {
            branchState = (seed + 11) % 128;
        } else {
            flagSevenHash = 0;
        }
        return r3 + flagSevenHash;
    }

    @Override
    public String toString() {
        // Each of the seven labels is built the same way. decodeString is called with a key char,
        // a length and an offset that mix constants with values from Android framework calls, then
        // the label is taken from a one-slot array and interned.
        Object[] flagOneLabel = new Object[1];
        decodeString((char) ((android.os.Process.myTid() >> 22) + 19309),
                (ViewConfiguration.getLongPressTimeout() >> 16) + 33,
                TextUtils.lastIndexOf("", '0', 0) + 1, flagOneLabel);
        String flagOneText = ((String) flagOneLabel[0]).intern();
        boolean flagOne = this.flagOne;

        Object[] flagTwoLabel = new Object[1];
        decodeString((char) Color.alpha(0),
                (ViewConfiguration.getDoubleTapTimeout() >> 16) + 21,
                33 - KeyEvent.getDeadChar(0, 0), flagTwoLabel);
        String flagTwoText = ((String) flagTwoLabel[0]).intern();
        boolean flagTwo = this.flagTwo;

        char flagThreeKey = (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 60732);
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        Object[] flagThreeLabel = new Object[1];
        decodeString(flagThreeKey,
                (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 14,
                KeyEvent.getDeadChar(0, 0) + 54, flagThreeLabel);
        String flagThreeText = ((String) flagThreeLabel[0]).intern();
        boolean flagThree = this.flagThree;

        Object[] flagFourLabel = new Object[1];
        decodeString((char) Color.red(0),
                22 - (ViewConfiguration.getKeyRepeatTimeout() >> 16),
                (ViewConfiguration.getFadingEdgeLength() >> 16) + 69, flagFourLabel);
        String flagFourText = ((String) flagFourLabel[0]).intern();
        boolean flagFour = this.flagFour;

        float pointLength = PointF.length(0.0F, 0.0F);
        Object[] flagFiveLabel = new Object[1];
        decodeString((char) (46368 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1)),
                View.MeasureSpec.getSize(0) + 12,
                TextUtils.indexOf("", "", 0, 0) + 91, flagFiveLabel);
        String flagFiveText = ((String) flagFiveLabel[0]).intern();
        boolean flagFive = this.flagFive;

        Object[] flagSixLabel = new Object[1];
        decodeString((char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 4756),
                ImageFormat.getBitsPerPixel(0) + 16,
                Gravity.getAbsoluteGravity(0, 0) + 103, flagSixLabel);
        String flagSixText = ((String) flagSixLabel[0]).intern();
        boolean flagSix = this.flagSix;

        Object[] flagSevenLabel = new Object[1];
        decodeString((char) TextUtils.getOffsetAfter("", 0),
                (ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 15,
                TextUtils.indexOf("", '0') + 119, flagSevenLabel);
        // The closing parenthesis is the only literal text. Each label is followed by its flag
        // value, which string conversion renders as true or false.
        String text = flagOneText + flagOne + flagTwoText + flagTwo + flagThreeText + flagThree
                + flagFourText + flagFour + flagFiveText + flagFive + flagSixText + flagSix
                + ((String) flagSevenLabel[0]).intern() + flagSeven + ")";
        // The counter is updated after the string is built, so decoding does not see this step.
        branchState = (branchSeed + 117) % 128;
        return text;
    }

    static void initNameTable() {
        // This replaces whatever table decodeName was reading. The static block calls it once at
        // class load.
        nameTable = new byte[]{};
        nameKey = 160;
    }

    // Builds a reflected method name from the name table
    private static void decodeName(short seed, short lengthKey, byte offsetKey, Object[] output) {
        // The output length is 1 - 2 * lengthKey, so only a lengthKey of zero or less gives a
        // positive length; for example, -2 gives 5. The first output byte is seed + 97, and each
        // later byte adds the next table entry to the previous byte.
        byte[] buffer = nameTable;
        // counter is incremented before every table read, so the first entry read is at 4 - 3 *
        // offsetKey.
        int counter = 3 - offsetKey * 3;
        int length = 1 - lengthKey * 2;
        int value = seed + 97;
        byte[] destinationArray = new byte[length];
        int destinationIndex = -1;
        int limit = length - 1;
        // When no table is assigned, the first byte becomes limit + counter instead of seed + 97.
        if (buffer == null) {
            value = limit + counter;
            destinationIndex = -1;
        }
        while (true) {
            counter++;
            destinationIndex++;
            destinationArray[destinationIndex] = (byte) value;
            if (destinationIndex == limit) {
                // The String(byte[], int) constructor with a high byte of 0 turns each byte into
                // the char with the same low 8 bits.
                output[0] = new String(destinationArray, 0);
                return;
            }
            value = buffer[counter] + value;
        }
    }

    // Decodes a string from the encoded chars through reflected helper methods
    private static void decodeString(char key, int count, int offset, Object[] output) {
        try {
            StringCursor cursor = new StringCursor();
            // This holds one decoded long per output character. The second loop narrows these
            // values to chars only after all positions are filled.
            long[] arr = new long[count];
            cursor.position = 0;
            decodeState = (decodeSeed + 57) % 128;
            Throwable failure;
            while (true) {
                // The first loop only ends when cursor.position reaches count. Nothing in this
                // method moves the cursor except the reflected two-argument call, which receives
                // the cursor as both arguments, so that call determines whether the loop
                // terminates.
                int position = cursor.position;
                // With a count of 0, both loops end at once and the output is an empty string,
                // with no reflective call made.
                if (position >= count) {
                    char[] cArr = new char[count];
                    cursor.position = 0;
                    while (true) {
                        int charPosition = cursor.position;
                        if (charPosition >= count) {
                            output[0] = new String(cArr);
                            return;
                        }
                        // Narrowing to char keeps the low 16 bits of each decoded long.
                        cArr[charPosition] = (char) (int) arr[charPosition];
                        try {
                            Object[] advanceArgs = new Object[2];
                            advanceArgs[1] = cursor;
                            advanceArgs[0] = cursor;
                            Map methods = ReflectionCache.methods;
                            Object method = methods.get(1381282073);
                            // This uses the same cache key as the advance step in the first loop.
                            // After a completed first pass, the entry is normally present and this
                            // lookup is skipped.
                            if (method == null) {
                                int classKey = 2535 - View.getDefaultSize(0, 0);
                                int classLength = (ViewConfiguration.getWindowTouchSlop() >> 8) + 27;
                                long uptimeMillis = SystemClock.uptimeMillis();
                                Class type = (Class) ReflectionCache.loadClass(classKey, classLength,
                                        (char) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)));
                                byte nameSeed = (byte) 3;
                                byte nameLength = (byte) (nameSeed - 3);
                                Object[] name = new Object[1];
                                decodeName(nameSeed, nameLength, (byte) nameLength, name);
                                method = type.getMethod((String) name[0], Object.class, Object.class);
                                methods.put(1381282073, method);
                            }
                            ((Method) method).invoke(null, advanceArgs);
                        } catch (Throwable e) {
                            failure = e;
                            break;
                        }
                    }
                    break;
                }
                // The parity of decodeSeed + 105 picks the branch for each position. The two
                // branches differ in how encodedChars is indexed and in which framework values
                // feed the class lookups.
                int step = decodeSeed + 105;
                decodeState = step % 128;
                if (step % 2 == 0) {
                    char encoded = encodedChars[offset * position];
                    Map methods;
                    long mixed;
                    try {
                        Object[] mixArgs = {(int) encoded};
                        methods = ReflectionCache.methods;
                        Object method = methods.get(-227177655);
                        // Each reflected method is looked up only on a cache miss. Both branches
                        // use the same keys, so whichever branch runs first fills the cache for
                        // the other.
                        if (method == null) {
                            Class type = (Class) ReflectionCache.loadClass(View.resolveSizeAndState(0, 0, 0) + 944,
                                    Gravity.getAbsoluteGravity(0, 0) + 59,
                                    (char) ((ViewConfiguration.getPressedStateDuration() >> 16) + 48347));
                            byte nameSeed = (byte) nameTable.length;
                            byte nameLength = (byte) (nameSeed - 4);
                            Object[] name = new Object[1];
                            decodeName(nameSeed, nameLength, (byte) nameLength, name);
                            method = type.getMethod((String) name[0], int.class);
                            methods.put(-227177655, method);
                        }
                        mixed = (Long) ((Method) method).invoke(null, mixArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    // The four-argument step receives the mixed value, the cursor position as a
                    // long, charKey, and the key char widened to int, in that order, and returns
                    // the long stored for this position.
                    long index = cursor.position;
                    long keyValue = charKey;
                    long decoded;
                    try {
                        Object[] decodeArgs = new Object[4];
                        decodeArgs[3] = (int) key;
                        decodeArgs[2] = keyValue;
                        decodeArgs[1] = index;
                        decodeArgs[0] = mixed;
                        Object method = methods.get(1361024280);
                        if (method == null) {
                            int classKey = 3128 - Color.green(0);
                            int classLength = 27 - TextUtils.indexOf("", '0');
                            float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                            Class type = (Class) ReflectionCache.loadClass(classKey, classLength,
                                    (char) (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1));
                            byte nameSeed = (byte) 0;
                            byte nameLength = (byte) nameSeed;
                            Object[] name = new Object[1];
                            decodeName(nameSeed, nameLength, (byte) nameLength, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            parameterTypes[3] = int.class;
                            method = type.getMethod(methodName, parameterTypes);
                            methods.put(1361024280, method);
                        }
                        decoded = (Long) ((Method) method).invoke(null, decodeArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    arr[position] = decoded;
                    try {
                        Object[] advanceArgs = new Object[2];
                        advanceArgs[1] = cursor;
                        advanceArgs[0] = cursor;
                        Object method = methods.get(1381282073);
                        if (method == null) {
                            long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                            Class type = (Class) ReflectionCache.loadClass(2534
                                    - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1),
                                    (KeyEvent.getMaxKeyCode() >> 16) + 27, (char) TextUtils.indexOf("", "", 0, 0));
                            byte nameSeed = (byte) 3;
                            byte nameLength = (byte) (nameSeed - 3);
                            Object[] name = new Object[1];
                            decodeName(nameSeed, nameLength, (byte) nameLength, name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            methods.put(1381282073, method);
                        }
                        ((Method) method).invoke(null, advanceArgs);
                        // The loop continues only after the advance call succeeds. A Throwable
                        // from any of the three calls is recorded in failure, and the loop is left
                        // through the break below.
                        continue;
                    } catch (Throwable e) {
                        failure = e;
                    }
                } else {
                    char encoded = encodedChars[offset + position];
                    Map methods;
                    long mixed;
                    try {
                        Object[] mixArgs = {(int) encoded};
                        methods = ReflectionCache.methods;
                        Object method = methods.get(-227177655);
                        if (method == null) {
                            Class type = (Class) ReflectionCache.loadClass(943 - TextUtils.indexOf("", '0', 0, 0),
                                    View.getDefaultSize(0, 0) + 59, (char) (View.resolveSizeAndState(0, 0, 0) + 48347));
                            byte nameSeed = (byte) nameTable.length;
                            byte nameLength = (byte) (nameSeed - 4);
                            Object[] name = new Object[1];
                            decodeName(nameSeed, nameLength, (byte) nameLength, name);
                            method = type.getMethod((String) name[0], int.class);
                            methods.put(-227177655, method);
                        }
                        mixed = (Long) ((Method) method).invoke(null, mixArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    long index = cursor.position;
                    long keyValue = charKey;
                    long decoded;
                    try {
                        Object[] decodeArgs = new Object[4];
                        decodeArgs[3] = (int) key;
                        decodeArgs[2] = keyValue;
                        decodeArgs[1] = index;
                        decodeArgs[0] = mixed;
                        Object method = methods.get(1361024280);
                        if (method == null) {
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            Class type = (Class) ReflectionCache.loadClass((threadTime < -1L ? -1
                                    : threadTime == -1L ? 0 : 1) + 3127,
                                    28 - KeyEvent.normalizeMetaState(0), (char) (MotionEvent.axisFromString("") + 1));
                            byte nameSeed = (byte) 0;
                            byte nameLength = (byte) nameSeed;
                            Object[] name = new Object[1];
                            decodeName(nameSeed, nameLength, (byte) nameLength, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            parameterTypes[3] = int.class;
                            method = type.getMethod(methodName, parameterTypes);
                            methods.put(1361024280, method);
                        }
                        decoded = (Long) ((Method) method).invoke(null, decodeArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    arr[position] = decoded;
                    try {
                        Object[] advanceArgs = new Object[2];
                        advanceArgs[1] = cursor;
                        advanceArgs[0] = cursor;
                        Object method = methods.get(1381282073);
                        if (method == null) {
                            Class type = (Class) ReflectionCache.loadClass((ViewConfiguration.getScrollDefaultDelay() >> 16)
                                    + 2535, (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 27,
                                    (char) Color.blue(0));
                            byte nameSeed = (byte) 3;
                            byte nameLength = (byte) (nameSeed - 3);
                            Object[] name = new Object[1];
                            decodeName(nameSeed, nameLength, (byte) nameLength, name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            methods.put(1381282073, method);
                        }
                        ((Method) method).invoke(null, advanceArgs);
                        continue;
                    } catch (Throwable e) {
                        failure = e;
                    }
                }
                break;
            }
            // Method.invoke wraps an exception thrown by the target method in
            // InvocationTargetException. Rethrowing the cause surfaces the target's own exception,
            // while a lookup failure that has no cause is rethrown as it is.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // The outer catch receives these rethrows as well as any other error in the method and
            // passes each one on unchanged, unwrapped and without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased, so the original throwable is rethrown whatever its type. The
     * RuntimeException return type only lets callers write throw sneakyThrow(...), and a value is
     * never actually returned.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
