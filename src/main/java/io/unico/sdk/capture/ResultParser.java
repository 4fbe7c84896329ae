/*
 * Turns an ApiResponse into a CodedResult by pairing the response's value with one of four code
 * kinds. Codes.parse reads the value and code null-safely, buckets the code by hashCode, and
 * confirms each candidate with equals against a string that decodeString rebuilds at call time.
 * decodeString gets its length, first char and table offsets from static methods it finds by
 * reflection and caches in ReflectionCache.methodCache, then builds the remaining chars from
 * encodedBytes as chained deltas. decodeChunk supplies the method names for those lookups. All
 * state is static and set in the class initializer, and any unmatched code ends in
 * MappingError.UnknownCode.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

/** Parses a result: IntentResultParser the liveness screen's, {@link Codes} a response's one-letter code. */
public interface ResultParser {
    /**
     * Takes no argument, so an implementation must supply its own input.
     */
    ParseResult parse();

    /**
     * Adds nothing to Codes.parse, so both share the same null handling and throw UnknownCode for
     * the same inputs.
     */
    static CodedResult parse(ApiResponse response) throws MappingError.UnknownCode {
        return Codes.parse(response);
    }

/**
 * As a member of an interface, this class is implicitly public and static; its fields are static
 * too, so every parse call shares them.
 */
final class Codes {
    /**
     * Source bytes that decodeString walks backwards from state.index, and also passes element by
     * element through a reflected converter.
     */
    private static byte[] encodedBytes;
    /**
     * Read only by decodeChunk, and only when a name needs more than one char.
     */
    private static byte[] keyBytes;
    private static int keySeed;

    /**
     * Assigned only in the static block, so each branch test below that adds a constant to it sees
     * the same sum on every call.
     */
    private static int branchCounter;
    private static int branchState;
    /**
     * Second int argument, after appendValue, for the reflected first-char call in decodeString.
     */
    private static int appendSeed;
    /**
     * Read in place of encodedBytes when that array is null.
     */
    private static short[] encodedShorts;
    /**
     * Paired with lengthKey for the reflected length call, and mixed into the length read from the
     * tables.
     */
    private static int lengthSeed;
    /**
     * Paired with offset for the reflected position call; XORed with the long constant, it also
     * shifts state.index.
     */
    private static int offsetSeed;

    static {
        initKeyBytes();
        branchCounter = 0;
        branchState = 1;
        appendSeed = -2099605537;
        lengthSeed = 1711693668;
        offsetSeed = -735736475;
        // Non-null, so decodeString takes the byte-table paths rather than reading encodedShorts.
        encodedBytes = new byte[]{87, 87, 87, 87};
    }

    // Decodes an obfuscated string and stores it in out[0].
    private static void decodeString(int lengthKey, int offset, int appendValue, byte mask, short shift, Object[] out) {
        // The outer try rethrows whatever escapes the body through sneakyThrow, so checked
        // exceptions from reflection reach the caller undeclared; the labelled block records the
        // first reflective failure and jumps to the unwrap step.
        try {
            // DecodeState carries index, count, previous and current across the reflected
            // first-char call and the loop below.
            DecodeState state = new DecodeState();
            StringBuilder builder = new StringBuilder();
            int lengthSeedValue = lengthSeed;
            Throwable failure;
            // Any failure in a reflective step sets failure and breaks out here, skipping the
            // write to out[0], which is then left untouched.
            decoding: {
                int length;
                int marker;
                try {
                    Object[] args = new Object[2];
                    args[1] = lengthSeedValue;
                    args[0] = lengthKey;
                    Map methodCache = ReflectionCache.methodCache;
                    // A cached Method is stored under a fixed int key, so the lookup block runs
                    // only on the first miss; both position lookups reuse this key, so whichever
                    // path runs first fills it for the others.
                    Object method = methodCache.get(-1088808784);
                    if (method == null) {
                        // The class key, name length and char passed to ReflectionCache.loadClass
                        // come from platform calls on zero arguments, each folded to -1, 0 or 1 by
                        // the sign comparisons.
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        int classKey = (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 1151;
                        int classLength = 62 - (KeyEvent.getMaxKeyCode() >> 16);
                        long threadTime = SystemClock.currentThreadTimeMillis();
                        Class type = (Class) ReflectionCache.loadClass(classKey, classLength,
                                (char) ((threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1) + 15668));
                        byte zero = (byte) 0;
                        byte zeroCopy = (byte) zero;
                        Object[] name = new Object[1];
                        // With a count of 0, decodeChunk returns a one-char name derived from base
                        // 5, which differs from base 0 and base 1 used by the other two lookups.
                        decodeChunk(zero, zeroCopy, (byte) (zeroCopy + 5), name);
                        String methodName = (String) name[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod(methodName, parameterTypes);
                        methodCache.put(-1088808784, method);
                    }
                    // The static target is invoked with a null receiver and returns an Integer; a
                    // result of -1 sends decoding to the table branch, and any other value is kept
                    // as the length.
                    length = (Integer) ((Method) method).invoke(null, args);
                    marker = length == -1 ? 0 : 37;
                } catch (Throwable thrown) {
                    failure = thrown;
                    break decoding;
                }
                int fromTable;
                if (marker != 37) {
                    int next = branchCounter + 123;
                    branchState = next % 128;
                    int parity = next % 2;
                    fromTable = 1;
                } else {
                    fromTable = 0;
                }
                // Entered only when fromTable is 1, that is, when the reflected length was -1.
                if ((fromTable != 0 ? 0 : 1) == 0) {
                    int counter = branchCounter;
                    int next = counter + 85;
                    branchState = next % 128;
                    int parity = next % 2;
                    byte[] table = Codes.encodedBytes;
                    // Equivalent to table != null. The converted copy goes into a local only;
                    // Codes.encodedBytes keeps its original bytes, and the later reads use those.
                    if ((table != null ? 19 : 40) != 40) {
                        counter += 17;
                        branchState = counter % 128;
                        int tableParity = counter % 2;
                        int tableLength = table.length;
                        byte[] decoded = new byte[tableLength];
                        for (int index = 0; index < tableLength; index++) {
                            byte encoded = table[index];
                            byte decodedByte;
                            try {
                                // Each byte is widened to int and passed through a reflected
                                // static int-to-Byte method, which is cached under its own key.
                                Object[] args = {(int) encoded};
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(-420608873);
                                if (method == null) {
                                    Class type = (Class) ReflectionCache.loadClass(2838 - TextUtils.getOffsetBefore("", 0),
                                            27 - Color.red(0), (char) (12529 - View.getDefaultSize(0, 0)));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeChunk(zero, zeroCopy, (byte) zeroCopy, name);
                                    method = type.getMethod((String) name[0], int.class);
                                    methodCache.put(-420608873, method);
                                }
                                decodedByte = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decoding;
                            }
                            decoded[index] = decodedByte;
                        }
                        table = decoded;
                    }
                    // table was just checked or replaced with a non-null copy, so this branch is
                    // taken whenever encodedBytes is non-null, and encodedShorts is read only
                    // otherwise.
                    if (table != null) {
                        int step = branchCounter + 45;
                        branchState = step % 128;
                        int value;
                        // branchCounter is 0, so step is 45 and odd, which makes the XOR form in
                        // the else branch the one that runs.
                        if (step % 2 == 0) {
                            byte[] source = Codes.encodedBytes;
                            int offsetSeedValue = Codes.offsetSeed;
                            int position;
                            try {
                                Object[] args = new Object[2];
                                args[1] = offsetSeedValue;
                                args[0] = offset;
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(-1088808784);
                                if (method == null) {
                                    long uptime = SystemClock.uptimeMillis();
                                    Class type = (Class) ReflectionCache.loadClass((uptime < 0L ? -1
                                            : uptime == 0L ? 0 : 1) + 1150, Color.alpha(0) + 62,
                                            (char) (15668 - TextUtils.lastIndexOf("", '0', 0, 0)));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeChunk(zero, zeroCopy, (byte) (zeroCopy + 5), name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = type.getMethod(methodName, parameterTypes);
                                    methodCache.put(-1088808784, method);
                                }
                                // position indexes encodedBytes directly; if it is out of range,
                                // the read on the next line throws outside this try, and the outer
                                // catch rethrows it.
                                position = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decoding;
                            }
                            value = (byte) (int) (source[position] / 2645981833535577943L)
                                    >> (int) (lengthSeed % 2645981833535577943L);
                        } else {
                            byte[] source = Codes.encodedBytes;
                            int offsetSeedValue = Codes.offsetSeed;
                            int position;
                            try {
                                Object[] args = new Object[2];
                                args[1] = offsetSeedValue;
                                args[0] = offset;
                                Map methodCache = ReflectionCache.methodCache;
                                Object method = methodCache.get(-1088808784);
                                if (method == null) {
                                    int classKey = KeyEvent.normalizeMetaState(0) + 1151;
                                    float complex = TypedValue.complexToFloat(0);
                                    Class type = (Class) ReflectionCache.loadClass(classKey,
                                            (complex > 0.0F ? 1 : complex == 0.0F ? 0 : -1) + 62,
                                            (char) (15669 - Color.blue(0)));
                                    byte zero = (byte) 0;
                                    byte zeroCopy = (byte) zero;
                                    Object[] name = new Object[1];
                                    decodeChunk(zero, zeroCopy, (byte) (zeroCopy + 5), name);
                                    String methodName = (String) name[0];
                                    Class[] parameterTypes = new Class[2];
                                    parameterTypes[1] = parameterTypes[0] = int.class;
                                    method = type.getMethod(methodName, parameterTypes);
                                    methodCache.put(-1088808784, method);
                                }
                                position = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decoding;
                            }
                            value = (byte) (int) (source[position] ^ 0x24b86a7566065f57L)
                                    + (int) (lengthSeed ^ 0x24b86a7566065f57L);
                        }
                        // Narrowing to byte keeps a table-derived length within -128 to 127; zero
                        // or negative values produce no chars.
                        length = (byte) value;
                    } else {
                        // Same scheme over encodedShorts, narrowed to short instead of byte.
                        length = (short) ((short) (int) (encodedShorts[offset
                                + (int) (Codes.offsetSeed ^ 0x24b86a7566065f57L)]
                                ^ 0x24b86a7566065f57L) + (int) (lengthSeed ^ 0x24b86a7566065f57L));
                    }
                }
                // Equivalent to length > 0; otherwise nothing is appended and out[0] receives a
                // zero-length string.
                if ((length > 0 ? 11 : 43) != 43) {
                    // Start of the backward walk: offset plus length minus 2, shifted by the XORed
                    // offsetSeed, plus 1 on the table path. For example, if that shift were 0,
                    // offset 10 and length 3 on the table path start the reads at 12, then step
                    // down to 11.
                    state.index = offset + length - 2
                            + (int) (Codes.offsetSeed ^ 0x24b86a7566065f57L) + (fromTable != 0 ? 1 : 0);
                    int appendSeedValue = Codes.appendSeed;
                    Object appended;
                    try {
                        Object[] args = new Object[4];
                        // Argument order matches the parameter types built below: state, two ints,
                        // builder.
                        args[3] = builder;
                        args[2] = appendSeedValue;
                        args[1] = appendValue;
                        args[0] = state;
                        Map methodCache = ReflectionCache.methodCache;
                        // This four-argument call has its own cache key, and its name comes from
                        // base 1.
                        Object method = methodCache.get(-773666553);
                        if (method == null) {
                            int classKey = ImageFormat.getBitsPerPixel(0) + 2918;
                            int classLength = 29 - (ViewConfiguration.getTapTimeout() >> 16);
                            long elapsed = SystemClock.elapsedRealtimeNanos();
                            Class type = (Class) ReflectionCache.loadClass(classKey, classLength,
                                    (char) ((elapsed < 0L ? -1 : elapsed == 0L ? 0 : 1) + 31082));
                            byte zero = (byte) 0;
                            byte zeroCopy = (byte) zero;
                            Object[] name = new Object[1];
                            decodeChunk(zero, zeroCopy, (byte) (zeroCopy + 1), name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            parameterTypes[3] = Object.class;
                            method = type.getMethod(methodName, parameterTypes);
                            methodCache.put(-773666553, method);
                        }
                        // The result is cast to StringBuilder and state.current is appended to it
                        // as the first char, so the reflected method must return a StringBuilder.
                        appended = ((Method) method).invoke(null, args);
                    } catch (Throwable thrown) {
                        failure = thrown;
                        break decoding;
                    }
                    ((StringBuilder) appended).append(state.current);
                    // Each later char is an offset from previous, so previous must be seeded here
                    // before the loop runs.
                    state.previous = state.current;
                    byte[] table = Codes.encodedBytes;
                    // Equivalent to table != null; the XORed copy stays local, and the loop below
                    // reads Codes.encodedBytes directly.
                    if ((table != null ? 43 : 6) == 43) {
                        int step = branchCounter + 113;
                        branchState = step % 128;
                        int tableLength;
                        byte[] decoded;
                        int index;
                        // branchCounter is 0, so step is 113 and odd, and the copy starts at index
                        // 0.
                        if (step % 2 == 0) {
                            tableLength = table.length;
                            decoded = new byte[tableLength];
                            index = 1;
                        } else {
                            tableLength = table.length;
                            decoded = new byte[tableLength];
                            index = 0;
                        }
                        for (; (index < tableLength ? 91 : 75) != 75; index++) {
                            decoded[index] = (byte) (int) (table[index] ^ 0x24b86a7566065f57L);
                        }
                        table = decoded;
                    }
                    // useBytes chooses between encodedBytes and encodedShorts for every char of
                    // this string.
                    int useBytes = table != null ? 1 : 0;
                    // count starts at 1 because the first char came from the reflected call; the
                    // loop adds length - 1 more, so the result holds length chars.
                    state.count = 1;
                    while (state.count < length) {
                        if (useBytes != 0) {
                            int step = branchCounter + 81;
                            branchState = step % 128;
                            int parity = step % 2;
                            // The post-decrement walks encodedBytes from high index to low, and
                            // each byte is XORed with the constant's low byte, shifted and masked.
                            // For example, if that transformed value is 3 and previous is 100,
                            // current becomes 103; a value of -2 gives 98.
                            byte encoded = (byte) (int) (Codes.encodedBytes[state.index--]
                                    ^ 0x24b86a7566065f57L);
                            state.current = (char) (state.previous + ((byte) (encoded + shift) ^ mask));
                        } else {
                            // Short variant of the same step, used on the encodedShorts path.
                            short encoded = (short) (int) (encodedShorts[state.index--] ^ 0x24b86a7566065f57L);
                            state.current = (char) (state.previous + ((short) (encoded + shift) ^ mask));
                        }
                        builder.append(state.current);
                        state.previous = state.current;
                        state.count++;
                    }
                }
                // Reached both after a full decode and when the length was not positive.
                out[0] = builder.toString();
                return;
            }
            // Method.invoke wraps a target's exception in InvocationTargetException, so a present
            // cause is rethrown in place of the wrapper; any other failure that has a cause is
            // unwrapped the same way.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // sneakyThrow throws its argument itself, so this throw statement only marks the path
            // as ending and never completes.
            throw sneakyThrow(undeclared);
        }
    }

    // Builds a result from the response's value and its one-letter code.
    public static CodedResult parse(ApiResponse response) throws MappingError.UnknownCode {
        String code = null;
        ApiResponse.Data data;
        String value;
        // A null response or null data both leave value null, which is then replaced by an empty
        // string; a missing code is handled separately and still ends in UnknownCode.
        if (response != null && (data = response.getData()) != null) {
            value = data.getValue();
        } else {
            value = null;
        }
        if (value == null) {
            value = "";
        }
        // Reads getData again because data is assigned only when the first check got past a null
        // response.
        if (response != null) {
            ApiResponse.Data codeData = response.getData();
            if (codeData != null) {
                code = codeData.getCode();
            }
        }
        mapping: {
            if (code != null) {
                CodedResult.Details.Code kind;
                // For a one-char string, hashCode equals that char's code, so each case admits
                // single-char codes; a longer string with the same hash fails the equals check and
                // ends in UnknownCode.
                switch (code.hashCode()) {
                    case 65:
                        {
                            // Each case builds the decodeString arguments from platform calls on
                            // zero or empty inputs; changing any of these expressions changes the
                            // string the code is compared against.
                            int lengthKey = TextUtils.getTrimmedLength("") - 50;
                            int offset = 1306275277 - TextUtils.lastIndexOf("", '0', 0, 0);
                            float scrollFriction = ViewConfiguration.getScrollFriction();
                            int appendValue = 455290810 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            byte mask = (byte) (-101
                                    - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1));
                            float maxVolume = AudioTrack.getMaxVolume();
                            short shift = (short) (1 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
                            Object[] decoded = new Object[1];
                            // The comparison string is rebuilt on every parse; only the reflected
                            // Method lookups are cached.
                            decodeString(lengthKey, offset, appendValue, mask, shift, decoded);
                            // A match sets kind and leaves only the switch, reaching the return; a
                            // mismatch breaks the outer label and throws.
                            if (code.equals(((String) decoded[0]).intern())) {
                                kind = CodedResult.Details.Code.A;
                                break;
                            }
                            break mapping;
                        }
                    case 66:
                        {
                            int lengthKey = -50 - KeyEvent.keyCodeFromString("");
                            int offset = 1306275278 - (ViewConfiguration.getTouchSlop() >> 8);
                            int appendValue = (ViewConfiguration.getScrollBarSize() >> 8) + 455290810;
                            byte mask = (byte) (-23 - View.resolveSize(0, 0));
                            short shift = (short) TextUtils.getCapsMode("", 0, 0);
                            Object[] decoded = new Object[1];
                            decodeString(lengthKey, offset, appendValue, mask, shift, decoded);
                            if (code.equals(((String) decoded[0]).intern())) {
                                kind = CodedResult.Details.Code.B;
                                break;
                            }
                            break mapping;
                        }
                    case 67:
                        {
                            long uptime = SystemClock.uptimeMillis();
                            int lengthKey = (uptime < 0L ? -1 : uptime == 0L ? 0 : 1) - 51;
                            long threadTime = SystemClock.currentThreadTimeMillis();
                            int offset = (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)
                                    + 1306275277;
                            int appendValue = 455290810 - TextUtils.indexOf("", '0', 0);
                            byte mask = (byte) (-24 - ExpandableListView.getPackedPositionGroup(0L));
                            short shift = (short) View.resolveSize(0, 0);
                            Object[] decoded = new Object[1];
                            decodeString(lengthKey, offset, appendValue, mask, shift, decoded);
                            if (code.equals(((String) decoded[0]).intern())) {
                                kind = CodedResult.Details.Code.C;
                                break;
                            }
                            break mapping;
                        }
                    case 68:
                        {
                            int lengthKey = -50 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
                            int offset = 1306275278 - Color.blue(0);
                            int appendValue = 455290812 - Gravity.getAbsoluteGravity(0, 0);
                            byte mask = (byte) (72 - Drawable.resolveOpacity(0, 0));
                            short shift = (short) TextUtils.indexOf("", "");
                            Object[] decoded = new Object[1];
                            decodeString(lengthKey, offset, appendValue, mask, shift, decoded);
                            if (code.equals(((String) decoded[0]).intern())) {
                                kind = CodedResult.Details.Code.D;
                                break;
                            }
                            break mapping;
                        }
                    // Hashes outside 65 to 68 go straight to UnknownCode.
                    default:
                        break mapping;
                }
                // kind is definitely assigned here, because every path into this line passed a
                // matching equals check.
                return new CodedResult(value, kind);
            }
        }
        // Thrown for a null response, data or code, for an unknown hash, or for a failed equals
        // check; the same shared instance is thrown each time.
        throw MappingError.UnknownCode.INSTANCE;
    }

    // Decodes a short name from the key bytes and stores it in out[0].
    private static void decodeChunk(int count, byte keyIndex, int base, Object[] out) {
        // current starts at 110 minus base. With count 0 the length is 1, so the loop writes that
        // single value and returns before reading key, which is why the empty keyBytes array is
        // never indexed by the calls in decodeString.
        int current = 110 - base;
        int length = count * 2 + 1;
        byte[] key = keyBytes;
        int keyPosition = keyIndex * 3 + 4;
        byte[] chars = new byte[length];
        int position;
        if (key == null) {
            current = keyPosition + length;
            position = 0;
            keyPosition++;
        } else {
            position = 0;
        }

        while (true) {
            int nextPosition = position + 1;
            // The byte is written before the end test, so every call stores at least one byte, and
            // each later byte adds the next key delta.
            chars[position] = (byte) current;
            if (nextPosition == length) {
                // The String constructor with high byte 0 maps each byte to the char of its
                // unsigned value.
                out[0] = new String(chars, 0);
                return;
            }

            // For longer names each step adds a signed key byte, so the chars are chained deltas
            // from the first one.
            current += key[keyPosition];
            position = nextPosition;
            keyPosition++;
        }
    }

    /**
     * Called from the static block; because it reassigns keyBytes and keySeed, any later call
     * resets both.
     */
    static void initKeyBytes() {
        keyBytes = new byte[]{};
        keySeed = 24;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
}
