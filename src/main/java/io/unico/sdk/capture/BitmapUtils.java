/*
 * Turns a camera Image into a Bitmap that is rotated by a right angle and, on request, mirrored
 * left to right, and turns a Bitmap into a Base64 string of its JPEG bytes, optionally recycling
 * it. Both paths recycle bitmaps they consume, so a caller must not reuse a Bitmap that was
 * flipped or that it asked to be recycled. A private routine builds the message for a null bitmap
 * by walking static tables, calling helper methods it looks up by reflection and caches in a
 * shared map keyed by integer ids. Static counters are advanced on each call and their parity
 * chooses between branches.
 */
package io.unico.sdk.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.Image;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

public final class BitmapUtils {
    /**
     * Read by decodeString only when encodedBytes is null, indexed from the computed start
     * position downward.
     */
    private static short[] encodedChars;
    /**
     * When non-null, decodeString reads characters from this table instead of encodedChars.
     */
    private static byte[] encodedBytes;
    /**
     * Running deltas that decodeChars sums into method names; its first entry also sets the name
     * lengths passed to decodeChars.
     */
    private static byte[] keyBytes;
    private static int keyOffset;
    /**
     * Rolling counters kept in 0..127 by the % 128 updates; the parity of cursorA plus a constant
     * picks branches in decodeString.
     */
    private static int cursorA;
    private static int cursorB;
    /**
     * Same pattern as cursorA and cursorB, but advanced by the public bitmap methods.
     */
    private static int guardIndex;
    private static int guardStep;
    /**
     * Seeds handed to the reflective helpers or XORed with the shared mask to derive a start index
     * and a length.
     */
    private static int seedA;
    private static int seedB;
    private static int seedC;

    // Decodes an obfuscated string and stores it in result[0].
    private static void decodeString(int shortKey, int byteKey, int base, byte shift, short length, Object[] result) {
        try {
            // state carries index, current char, previous char and loop count between this method
            // and the reflective appender.
            DecodeState state = new DecodeState();
            StringBuilder builder = new StringBuilder();
            int seed = seedB;
            Throwable failure;
            decode: {
                int count;
                try {
                    Object[] args = new Object[2];
                    args[1] = seed;
                    args[0] = shortKey;
                    // Helpers are cached in the shared map by integer id, so the class lookup and
                    // name building below run only on the first miss for each id.
                    Map methodCache = ClassResolver.methodCache;
                    Object method = methodCache.get(-1088808784);
                    if (method == null) {
                        int classId = 1151 - (ViewConfiguration.getScrollBarSize() >> 8);
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        // The class is resolved from constants combined with platform queries; the
                        // method name comes from decodeChars and the lookup expects two int
                        // parameters.
                        Class resolved = (Class) ClassResolver.resolveClass(classId,
                                (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 61,
                                (char) (15668 - android.os.Process.getGidForName("")));
                        byte key = (byte) keyBytes[0];
                        Object[] nameHolder = new Object[1];
                        decodeChars((byte) 5, key, (byte) (key - 1), nameHolder);
                        String methodName = (String) nameHolder[0];
                        Class[] parameterTypes = new Class[2];
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = resolved.getMethod(methodName, parameterTypes);
                        methodCache.put(-1088808784, method);
                    }
                    // The helper's answer for (shortKey, seedB) is taken as the length; -1 means
                    // the length must be derived from the tables instead.
                    count = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                int unresolved;
                if (count == -1) {
                    unresolved = 1;
                } else {
                    unresolved = 0;
                }
                // The 29/68 comparison reduces to unresolved != 0, so this block runs only when
                // the helper returned -1.
                if ((unresolved != 0 ? 29 : 68) != 68) {
                    // Each table entry is passed through a second helper; the result only replaces
                    // bytes for the null check that follows.
                    byte[] bytes = encodedBytes;
                    if (bytes != null) {
                        int step = cursorA + 11;
                        int next = cursorB = step % 128;
                        int parity = step % 2;
                        int size = bytes.length;
                        byte[] decoded = new byte[size];
                        int nextStep = next + 59;
                        cursorA = nextStep % 128;
                        int nextParity = nextStep % 2;
                        for (int j = 0; j < size; j++) {
                            byte raw = bytes[j];
                            byte value;
                            try {
                                Object[] args = {(int) raw};
                                Map methodCache = ClassResolver.methodCache;
                                Object method = methodCache.get(-420608873);
                                if (method == null) {
                                    int classId = View.MeasureSpec.makeMeasureSpec(0, 0) + 2838;
                                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                    Class resolved = (Class) ClassResolver.resolveClass(classId,
                                            28
                                            - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1),
                                            (char) (12529 - TextUtils.indexOf("", "", 0, 0)));
                                    byte key = (byte) keyBytes[0];
                                    byte half = (byte) key;
                                    Object[] nameHolder = new Object[1];
                                    decodeChars(key, half, (byte) (half - 1), nameHolder);
                                    method = resolved.getMethod((String) nameHolder[0], int.class);
                                    methodCache.put(-420608873, method);
                                }
                                value = (Byte) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            decoded[j] = value;
                        }
                        bytes = decoded;
                    }
                    if (bytes != null) {
                        byte[] source = encodedBytes;
                        int indexSeed = seedC;
                        int position;
                        // The helper maps (byteKey, seedC) to a position in encodedBytes; that
                        // entry plus masked seedB is cast to byte, so the length wraps into
                        // -128..127 and a negative result skips decoding.
                        try {
                            Object[] args = new Object[2];
                            args[1] = indexSeed;
                            args[0] = byteKey;
                            Map methodCache = ClassResolver.methodCache;
                            Object method = methodCache.get(-1088808784);
                            if (method == null) {
                                float complexToFloat = TypedValue.complexToFloat(0);
                                Class resolved = (Class) ClassResolver.resolveClass((complexToFloat > 0.0F ? 1
                                        : complexToFloat == 0.0F ? 0 : -1) + 1151,
                                        (ViewConfiguration.getScrollDefaultDelay() >> 16) + 62,
                                        (char) (View.getDefaultSize(0, 0) + 15669));
                                byte key = (byte) keyBytes[0];
                                Object[] nameHolder = new Object[1];
                                decodeChars((byte) 5, key, (byte) (key - 1), nameHolder);
                                String methodName = (String) nameHolder[0];
                                Class[] parameterTypes = new Class[2];
                                parameterTypes[1] = parameterTypes[0] = int.class;
                                method = resolved.getMethod(methodName, parameterTypes);
                                methodCache.put(-1088808784, method);
                            }
                            position = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        count = (byte) ((byte) (int) (source[position] ^ 0x24b86a7566065f57L)
                                + (int) (seedB ^ 0x24b86a7566065f57L));
                    } else {
                        // Without a byte table the length comes from encodedChars at byteKey plus
                        // masked seedC, truncated to a short.
                        count = (short) ((short) (int) (encodedChars[byteKey
                                + (int) (seedC ^ 0x24b86a7566065f57L)] ^ 0x24b86a7566065f57L)
                                + (int) (seedB ^ 0x24b86a7566065f57L));
                    }
                }
                // A length of zero or below leaves builder empty, so result[0] is an empty string.
                if (count > 0) {
                    int step = cursorA + 77;
                    cursorB = step % 128;
                    int start;
                    int adjust;
                    // Parity of cursorA + 77 picks one of two start formulas; both add byteKey and
                    // the length, and adjust equals unresolved, so a derived length starts one
                    // entry higher.
                    if (step % 2 == 0) {
                        start = byteKey + count + 2 + (int) (seedC * 2645981833535577943L);
                        if ((unresolved != 0 ? 91 : 88) != 91) {
                            adjust = 0;
                        } else {
                            adjust = 1;
                        }
                    } else {
                        start = byteKey + count - 2 + (int) (seedC ^ 0x24b86a7566065f57L);
                        if (unresolved == 0) {
                            adjust = 0;
                        } else {
                            adjust = 1;
                        }
                    }
                    state.index = start + adjust;
                    int charSeed = seedA;
                    Object appended;
                    // The appender receives state, base, seedA and builder; its result must be a
                    // StringBuilder, and state.current as left by the call is appended to it as
                    // the first character.
                    try {
                        Object[] args = new Object[4];
                        args[3] = builder;
                        args[2] = charSeed;
                        args[1] = base;
                        args[0] = state;
                        Map methodCache = ClassResolver.methodCache;
                        Object method = methodCache.get(-773666553);
                        if (method == null) {
                            Class resolved = (Class) ClassResolver.resolveClass(2917 - Drawable.resolveOpacity(0, 0),
                                    (android.os.Process.getThreadPriority(0) + 20 >> 6) + 29,
                                    (char) ((ViewConfiguration.getTapTimeout() >> 16) + 31083));
                            byte key = keyBytes[0];
                            byte half = (byte) key;
                            Object[] nameHolder = new Object[1];
                            decodeChars((byte) (key + 1), half, (byte) (half - 1), nameHolder);
                            String methodName = (String) nameHolder[0];
                            Class[] parameterTypes = new Class[4];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            parameterTypes[3] = Object.class;
                            method = resolved.getMethod(methodName, parameterTypes);
                            methodCache.put(-773666553, method);
                        }
                        appended = ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break decode;
                    }
                    ((StringBuilder) appended).append(state.current);
                    state.previous = state.current;
                    // The masked copy only decides which table the loop reads; the loop itself
                    // reads encodedBytes again and applies the mask per entry.
                    byte[] bytes = encodedBytes;
                    if (bytes != null) {
                        int size = bytes.length;
                        byte[] decoded = new byte[size];
                        int j = 0;
                        while (j < size) {
                            int loopStep = cursorA + 61;
                            cursorB = loopStep % 128;
                            if (loopStep % 2 == 0) {
                                decoded[j] = (byte) (int) (bytes[j] ^ 0x24b86a7566065f57L);
                                j--;
                                continue;
                            }
                            decoded[j] = (byte) (int) (bytes[j] ^ 0x24b86a7566065f57L);
                            j++;
                        }
                        bytes = decoded;
                    }
                    int hasBytes = bytes != null ? 1 : 0;
                    // Starting at 1 counts the character already appended; each step moves
                    // state.index down and adds (raw + length) ^ shift to the previous char, so
                    // characters are cumulative deltas, e.g. previous 97 ('a'), raw 2, length 0
                    // and shift 0 give 99 ('c'); sums wrap modulo 65536 when cast to char.
                    state.count = 1;
                    while (state.count < count) {
                        if (hasBytes != 0) {
                            byte raw = (byte) (int) (encodedBytes[state.index--] ^ 0x24b86a7566065f57L);
                            state.current = (char) (state.previous + ((byte) (raw + length) ^ shift));
                        } else {
                            short raw = (short) (int) (encodedChars[state.index--] ^ 0x24b86a7566065f57L);
                            state.current = (char) (state.previous + ((short) (raw + length) ^ shift));
                            int loopStep = cursorA + 7;
                            cursorB = loopStep % 128;
                            int loopParity = loopStep % 2;
                        }
                        builder.append(state.current);
                        state.previous = state.current;
                        state.count++;
                    }
                }
                result[0] = builder.toString();
                return;
            }
            // Method.invoke wraps a helper's exception in InvocationTargetException, so the
            // underlying cause is rethrown when there is one.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow lets checked throwables leave this method without a throws clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * Converts the Image through the listener helper, then rotates by rotation through
     * BitmapRotator; when mirror is set the rotated bitmap is passed to flipHorizontal, which
     * recycles it and returns a new copy.
     */
    public static Bitmap toBitmap(Image image, int rotation, boolean mirror, Context context) {
        BitmapRotator rotator = new BitmapRotator();
        // The 19/33 comparison is true only when mirror is set.
        if ((mirror ? 19 : 33) != 33) {
            int step = guardIndex + 73;
            guardStep = step % 128;
            int marker = step % 2 == 0 ? 93 : 25;
            Bitmap bitmap = rotator.rotateByRightAngle(rotation, AcessoBioListener.toBitmap(image, context));
            if (marker == 25) {
                return flipHorizontal(bitmap);
            }
            flipHorizontal(bitmap);
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        // Without mirroring the rotated bitmap is returned as is.
        return rotator.rotateByRightAngle(rotation, AcessoBioListener.toBitmap(image, context));
    }

    /**
     * Returns the Base64 text of the JPEG, or null when anything in the inner block throws an
     * Exception. A null bitmap builds a message and throws IllegalArgumentException, but the inner
     * handler catches it, so the caller gets null rather than an exception.
     */
    public static String encodeToBase64(Bitmap bitmap, boolean recycle) {
        done: {
            String encoded;
            int skipRecycle;
            try {
                try {
                    if (bitmap == null) {
                        int shortKey = -35 - ExpandableListView.getPackedPositionType(0L);
                        int byteKey = -735914385 - ImageFormat.getBitsPerPixel(0);
                        int base = -1972603747 - (ViewConfiguration.getTouchSlop() >> 8);
                        byte shift = (byte) View.getDefaultSize(0, 0);
                        short length = (short) (ViewConfiguration.getLongPressTimeout() >> 16);
                        Object[] result = new Object[1];
                        decodeString(shortKey, byteKey, base, shift, length, result);
                        String message = ((String) result[0]).intern();
                        throw new IllegalArgumentException(message);
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Bitmaps over 3,000,000 bytes are compressed at quality 70, others at 90;
                    // e.g. a 1000x1000 ARGB_8888 bitmap holds 4,000,000 bytes and gets 70, while a
                    // 500x500 one holds 1,000,000 and gets 90.
                    if ((bitmap.getByteCount() > 3000000 ? 59 : 41) != 59) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                    } else {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
                    }
                    // Flag 2 is Base64.NO_WRAP, so the string has no line breaks.
                    encoded = Base64.encodeToString(stream.toByteArray(), 2);
                    // skipRecycle is 1 when the caller wants to keep the bitmap.
                    skipRecycle = recycle ? 0 : 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    break done;
                }
            } catch (Throwable e) {
                // Throwables that are not Exceptions still recycle the bitmap when asked, then
                // propagate.
                if (recycle) {
                    bitmap.recycle();
                }
                throw e;
            }
            // On success the bitmap is recycled only when recycle was true; it must not be used
            // afterwards.
            if (skipRecycle != 1) {
                int step = guardStep + 63;
                guardIndex = step % 128;
                if (step % 2 != 0) {
                    bitmap.recycle();
                    try {
                        int unused = 58 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    bitmap.recycle();
                }
            }
            return encoded;
        }
        // On the failure path the bitmap is still recycled when requested and not null, and null
        // is returned.
        if (recycle && bitmap != null) {
            bitmap.recycle();
            int step = guardIndex + 85;
            guardStep = step % 128;
            int parity = step % 2;
        }
        int step = guardStep + 109;
        guardIndex = step % 128;
        int parity = step % 2;
        return null;
    }

    /**
     * Mirrors across the vertical centre line by scaling x by -1 about (width/2, height/2), with
     * filtering on; e.g. at width 100 a pixel at x = 10 lands at x = 90. The input is recycled in
     * finally whether or not the copy succeeds, so callers must not reuse it.
     */
    private static Bitmap flipHorizontal(Bitmap bitmap) {
        Bitmap flipped;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Scaling about the centre rather than the origin keeps the mirrored image inside the
            // 0..width range instead of shifting it to negative x.
            matrix.postScale(-1.0F, 1.0F, width / 2.0F, height / 2.0F);
            flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            bitmap.recycle();
        }
        int step = guardIndex + 119;
        guardStep = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            return flipped;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Builds a string from keyBytes, used as a reflective method name.
    private static void decodeChars(short base, byte half, int start, Object[] result) {
        // position is incremented before each read, so the first delta comes from keyBytes[start +
        // 5]; decodeString passes start = key - 1, giving a first read at key + 4.
        int position = start + 4;
        byte[] key = keyBytes;
        // The first char is 110 - base; each later one adds the next keyBytes entry, so chars are
        // running sums truncated to a byte.
        int value = 110 - base;
        // Length is half * 2 + 1, e.g. half = 2 gives 5 chars.
        int size = half * 2 + 1;
        byte[] chars = new byte[size];
        int last = size - 1;
        int j;
        if (key == null) {
            // With no table the first value becomes last + start + 4 instead of 110 - base.
            value = last + position;
            j = 0;
        } else {
            j = 0;
        }
        while (true) {
            position++;
            chars[j] = (byte) value;
            if (j == last) {
                // new String(bytes, 0) uses the hibyte constructor, so each char is the byte's low
                // eight bits with a zero high byte.
                result[0] = new String(chars, 0);
                return;
            }
            j++;
            value = key[position] + value;
        }
    }

    /**
     * The unchecked cast to T lets any Throwable, checked or not, be thrown without a throws
     * clause; the RuntimeException return type lets callers write throw rethrow(e) so the compiler
     * sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        keyBytes = new byte[]{};
        keyOffset = 28;
        // The counters start within 0..127 and the % 128 updates keep them there.
        cursorA = 0;
        cursorB = 1;
        guardIndex = 0;
        guardStep = 1;
        seedA = 328586482;
        seedB = 1711693685;
        seedC = 1306228423;
        encodedBytes = new byte[]{};
    }
}
