/*
 * Measures a TextureView so its size follows a width-to-height ratio set by the caller, shrinking
 * whichever side would overflow the space the parent offers. setAspectRatio stores the ratio and
 * requests a new layout, and onMeasure then reads it; a zero ratio side leaves the parent's size
 * unchanged. Both methods step shared static counters kept modulo 128, whose parity chooses
 * between branches. A negative argument gets its exception message from decryptString, which maps
 * each character through a method found by reflection and cached in ReflectionCache, then rotates
 * and may reverse the result.
 */
package com.privora.acessobio_android.utils.camera;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;

import io.unico.sdk.capture.CipherState;
import io.unico.sdk.capture.ReflectionCache;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AutoFitTextureView extends TextureView {
    /**
     * Byte table read by decodeBytesToString to build the name of the reflected character-mapping
     * method; set by initKeys when the class loads.
     */
    private static byte[] keyBytes;
    private static int keySeed;
    /**
     * Branch counters for decryptString; each update is taken modulo 128, so values stay in 0..127
     * and only their parity steers control flow.
     */
    private static int sCallIndexA = 0;
    private static int sCallIndexB = 1;
    /**
     * Branch counters shared by setAspectRatio and onMeasure, updated the same way as the pair
     * above.
     */
    private static int sIndexC = 0;
    private static int sIndexD = 1;
    /**
     * Passed as the second int argument to the reflected mapping method for every character.
     */
    private static int sKey = -1693364067;

    static {
        // Runs once at class load, so the table and seed exist before decryptString can read them.
        initKeys();
    }

    /**
     * Only the proportion matters; 0 in either field means no ratio, and onMeasure keeps the
     * parent's size.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    /**
     * Delegates with null attributes and default style 0.
     */
    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that is,
     * calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     *
     * @param width  Relative horizontal size
     * @param height Relative vertical size
     */
    public void setAspectRatio(int width, int height) {
        // Steps the shared counter before validating; its parity picks the branch below.
        int state = sIndexD;
        int counter = state + 93;
        sIndexC = counter % 128;
        if (counter % 2 == 0) {
            // A negative width skips storing and falls through to build and throw
            // IllegalArgumentException.
            if ((width >= 0 ? 66 : 93) == 66) {
                state += 17;
                sIndexC = state % 128;
                if (state % 2 != 0) {
                    throw null;
                }
                // Zero is accepted here and later makes onMeasure ignore the ratio.
                if (height >= 0) {
                    this.mRatioWidth = width;
                    this.mRatioHeight = height;
                    // Triggers a fresh measure pass so onMeasure sees the new ratio.
                    requestLayout();
                    int next = sIndexC + 1;
                    sIndexD = next % 128;
                    int parity = next % 2;
                    return;
                }
            }
            // Length, character offset and rotation for decryptString come from platform calls on
            // constant inputs.
            int length = TextUtils.lastIndexOf("", '0', 0) + 25;
            double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            int charOffset = 181 - (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1);
            long uptime = SystemClock.uptimeMillis();
            int rotation = (uptime < 0L ? -1 : uptime == 0L ? 0 : 1) + 5;
            Object[] result = new Object[1];
            decryptString(length, charOffset, rotation,
                    "",
                    true, result);
            String message = ((String) result[0]).intern();
            throw new IllegalArgumentException(message);
        }
        throw null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both parity branches do the same work: measure normally, read the offered sizes, and
        // stop early when no ratio is set.
        int counter = sIndexD + 65;
        sIndexC = counter % 128;
        int width;
        int height;
        if (counter % 2 != 0) {
            // The superclass measures first so a measured size exists even on the early-return
            // paths.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // getSize returns the pixel size from the spec whatever its mode.
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            if ((this.mRatioWidth != 0 ? 8 : 97) != 8) {
                setMeasuredDimension(width, height);
                return;
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = MeasureSpec.getSize(heightMeasureSpec);
            if ((this.mRatioWidth != 0 ? 0 : 1) != 0) {
                setMeasuredDimension(width, height);
                return;
            }
        }
        int state = sIndexC;
        int next = state + 37;
        sIndexD = next % 128;
        // Both arms test the same thing; a zero ratio height must be excluded because it is a
        // divisor below.
        if (next % 2 == 0 ? this.mRatioHeight != 0 : this.mRatioHeight != 0) {
            int ratioWidth = this.mRatioWidth;
            int ratioHeight = this.mRatioHeight;
            // Compares the offered width with the width the ratio would need at full height; the
            // products are taken before dividing, so integer truncation happens once.
            if (width < height * ratioWidth / ratioHeight) {
                state += 99;
                sIndexD = state % 128;
                if (state % 2 == 0) {
                    setMeasuredDimension(width, width % ratioHeight * ratioWidth);
                    return;
                }
                // Width is the limiting side, so height follows it: offered 1080x1920 with ratio
                // 3:4 needs 1440 width at full height, 1080 < 1440, so height = 4*1080/3 = 1440
                // and the view is 1080x1440.
                setMeasuredDimension(width, ratioHeight * width / ratioWidth);
                return;
            }
            // Height is the limiting side: offered 1080x1080 with ratio 4:3 gives 1080*4/3 = 1440,
            // not less than 1080, so width = 4*1080/3 = 1440 and the view is 1440x1080.
            setMeasuredDimension(ratioWidth * height / ratioHeight, height);
            return;
        }
        // Reached when the ratio height is zero; the parent's size is kept.
        setMeasuredDimension(width, height);
    }

    static void initKeys() {
        // Sets the table read by decodeBytesToString and the seed value.
        keyBytes = new byte[]{};
        keySeed = 201;
    }

    /**
     * Decodes an obfuscated string: each character is shifted and transformed through a
     * reflectively resolved method, then optionally rotated and reversed.
     */
    private static void decryptString(int length, int charOffset, int rotation, String encoded,
                                      boolean reverse, Object[] result) {
        try {
            // Steps the call counters; their parity chooses branches below.
            int counter = sCallIndexB + 35;
            int next = counter % 128;
            sCallIndexA = next;
            int parity = counter % 2;
            Object chars;
            // A null string is passed through as null, so reading any character fails unless
            // length is zero.
            if ((encoded != null ? 27 : 59) != 59) {
                next += 107;
                sCallIndexB = next % 128;
                if ((next % 2 == 0 ? 1 : 0) != 0) {
                    encoded.toCharArray();
                    throw null;
                }
                chars = encoded.toCharArray();
            } else {
                chars = encoded;
            }
            char[] source = (char[]) chars;
            // Holds the loop index, the current source character and the rotation offset, and is
            // handed to the reflected calls so they can read and change it.
            CipherState state = new CipherState();
            char[] output = new char[length];
            state.index = 0;
            Throwable failure;
            decode:
            while (true) {
                int index = state.index;
                // The loop ends only when index reaches length, which depends on the reflected
                // call after each character advancing state.index.
                if (index >= length) {
                    if (rotation > 0) {
                        int rotateCounter = sCallIndexA + 121;
                        sCallIndexB = rotateCounter % 128;
                        int rotateParity = rotateCounter % 2;
                        // Rotates left by rotation: the first offset characters move to the end,
                        // so "abcde" with rotation 2 becomes "cdeab"; rotation must not exceed
                        // length or arraycopy throws.
                        state.offset = rotation;
                        char[] copy = new char[length];
                        System.arraycopy(output, 0, copy, 0, length);
                        int offset = state.offset;
                        System.arraycopy(copy, 0, output, length - offset, offset);
                        int offsetAgain = state.offset;
                        System.arraycopy(copy, offsetAgain, output, 0, length - offsetAgain);
                    }
                    if (reverse) {
                        int reverseCounter = sCallIndexB + 81;
                        sCallIndexA = reverseCounter % 128;
                        char[] reversed;
                        if ((reverseCounter % 2 != 0 ? 0 : 1) != 1) {
                            reversed = new char[length];
                        } else {
                            reversed = new char[length];
                        }
                        // Reverses the buffer, reversed[i] = output[length-1-i], so "abc" becomes
                        // "cba".
                        state.index = 0;
                        while (true) {
                            int position = state.index;
                            if ((position < length ? 20 : 24) == 24) {
                                output = reversed;
                                break;
                            }
                            reversed[position] = output[length - position - 1];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                // Methods are cached by integer key, so each reflective lookup
                                // happens once per process.
                                Map cache = ReflectionCache.methods;
                                Object method = cache.get(2129394492);
                                if (method == null) {
                                    method = ((Class) ReflectionCache.loadClass(TextUtils.indexOf("", '0', 0, 0) + 3226,
                                            36 - Color.alpha(0), (char) (28787 - TextUtils.indexOf("", ""))))
                                            .getMethod("", Object.class, Object.class);
                                    cache.put(2129394492, method);
                                }
                                // advances the cipher state's index
                                ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                        }
                    }
                    result[0] = new String(output);
                    return;
                }
                // Shifts the source character by charOffset and records the original in
                // state.current; with offset 181, 'A' (65) becomes 246 before mapping.
                char shifted = output[index] = (char) (charOffset + (state.current = source[index]));
                int key = sKey;
                Map cache;
                char decoded;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) shifted;
                    cache = ReflectionCache.methods;
                    Object method = cache.get(1734737886);
                    if (method == null) {
                        int classId = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 1359;
                        double degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        Class type = (Class) ReflectionCache.loadClass(classId,
                                (degrees > 0.0 ? 1 : degrees == 0.0 ? 0 : -1) + 51,
                                (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1));
                        // The method name is built from the first table byte via
                        // decodeBytesToString.
                        byte first = keyBytes[0];
                        byte firstCopy = first;
                        Object[] nameHolder = new Object[1];
                        decodeBytesToString(first, firstCopy, firstCopy, nameHolder);
                        String name = (String) nameHolder[0];
                        Class[] parameterTypes = new Class[2];
                        // Two int parameters match the arguments: the shifted character and sKey.
                        parameterTypes[1] = parameterTypes[0] = int.class;
                        method = type.getMethod(name, parameterTypes);
                        cache.put(1734737886, method);
                    }
                    // The mapped character replaces the shifted one in the output buffer.
                    decoded = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break;
                }
                output[index] = decoded;
                try {
                    Object[] args = new Object[2];
                    args[1] = state;
                    args[0] = state;
                    Object method = cache.get(2129394492);
                    if (method == null) {
                        method = ((Class) ReflectionCache.loadClass(View.MeasureSpec.getSize(0) + 3225,
                                (ViewConfiguration.getWindowTouchSlop() >> 8) + 36,
                                (char) (28787 - (android.os.Process.myTid() >> 22))))
                                .getMethod("", Object.class, Object.class);
                        cache.put(2129394492, method);
                    }
                    ((Method) method).invoke(null, args);
                    // Goes on to the next character once the state has advanced.
                    continue;
                } catch (Throwable e) {
                    failure = e;
                }
                break;
            }
            // Reflection wraps exceptions from the invoked method in InvocationTargetException;
            // unwrapping the cause rethrows the original error.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // rethrow lets checked throwables escape without a throws clause.
            throw rethrow(thrown);
        }
    }

    private static void decodeBytesToString(int count, short seed, int start, Object[] result) {
        // The output holds 1 - 4*count bytes; for example count -1 gives 5 bytes.
        int size = 1 - count * 4;
        int value = 122 - start * 3;
        byte[] data = keyBytes;
        int position = 4 - seed * 3;
        byte[] bytes = new byte[size];
        int written = -1;
        int last = size - 1;
        if (data == null) {
            position++;
            value = last + -value;
        }
        while (true) {
            written++;
            // The first byte is the start value; each later byte subtracts the next table entry
            // from the running value.
            bytes[written] = (byte) value;
            if (written == last) {
                // This deprecated constructor uses high byte 0, so each char is the byte read as
                // unsigned, in 0..255.
                result[0] = new String(bytes, 0);
                return;
            }
            byte delta = data[position];
            position++;
            value += -delta;
        }
    }

    /** Throws any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the original throwable propagates unchanged;
        // the RuntimeException return type lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
