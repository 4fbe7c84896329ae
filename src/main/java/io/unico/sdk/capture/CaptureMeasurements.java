/*
 * Holds seven float measurements that the constructor sets once, and exposes them through the
 * accessors first() to seventh(). It also gives value-based equals and hashCode, and a toString
 * that joins text labels with the field values. Every accessor and object method also moves two
 * static counters that all instances share, and the parity of a step can pick the branch that
 * runs. The labels come from decodeString, which passes each character through methods found by
 * reflection and cached in ReflectionCache.methodCache; decodeName builds their names from
 * nameTable. Static setup fills nameTable first, then the counters, encodedChars and decodeKey.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public final class CaptureMeasurements {
    /**
     * Byte deltas read by decodeName, where each entry is added to a running value to make the
     * next character of a reflective method name.
     */
    private static byte[] nameTable;
    private static int nameTableSeed;
    // Step counters advanced on every call; their parity selects the branch taken.
    private static int decodeCounter;
    /**
     * Paired with decodeCounter. decodeString reads one of the pair to write the other on each
     * character step. Only positive constants are added before each % 128, so both stay in 0..127.
     */
    private static int decodeState;
    /**
     * Counter pair that the accessors, equals, hashCode, toString and values update. Being static,
     * it is shared by every instance, so the branch an accessor takes depends on the calls made
     * before it on any object. Values stay in 0..127 because of the % 128 reductions.
     */
    private static int accessCounter;
    private static int accessState;
    /**
     * Source characters for decodeString. Each call reads length entries starting at its offset,
     * so every label slice toString asks for must lie inside this array.
     */
    private static char[] encodedChars;
    /**
     * Passed unchanged as the third argument of the per-character mixing call in decodeString, for
     * every string decoded.
     */
    private static long decodeKey;

    /**
     * Returned by seventh(). It is the last field compared in equals, folded into hashCode and
     * printed by toString. None of these fields is reassigned after construction.
     */
    private final float borderHexColor;


    /**
     * Returned by sixthFieldOf(); it is sixth in comparing, hashing and printing order.
     */
    private final float darkOpacityModifier;


    /**
     * Returned by fourth(); it is fourth in comparing, hashing and printing order.
     */
    private final float dopacity;


    /**
     * Returned by second(); it is second in comparing, hashing and printing order.
     */
    private final float f;


    /**
     * Returned by fifth(); it is fifth in comparing, hashing and printing order.
     */
    private final float fb;


    /**
     * Returned by third(); it is third in comparing, hashing and printing order.
     */
    private final float fdopacity;


    /**
     * Returned by first() through firstOf and values. It leads the sequences in equals, hashCode
     * and toString.
     */
    private final float fmodifier;

    static {
        // initNameTable runs before the counters are set, so nameTable exists before any
        // decodeName call. The starting values matter: with accessState 1, a first call to third()
        // computes step 34.
        initNameTable();
        decodeCounter = 0;
        decodeState = 1;
        accessCounter = 0;
        accessState = 1;
        encodedChars = new char[]{};
        decodeKey = 6036085692109741131L;
    }

    /**
     * The parameter order (fmodifier, f, fdopacity, dopacity, fb, darkOpacityModifier,
     * borderHexColor) is the order used by first() to seventh(), equals, hashCode and toString,
     * not the order the fields are declared in. Swapping two arguments builds an unequal object
     * unless their values match. Nothing is validated, so NaN and infinities are stored as given.
     */
    public CaptureMeasurements(float fmodifier, float f, float fdopacity, float dopacity, float fb,
            float darkOpacityModifier, float borderHexColor) {
        this.fmodifier = fmodifier;
        this.f = f;
        this.fdopacity = fdopacity;
        this.dopacity = dopacity;
        this.fb = fb;
        this.darkOpacityModifier = darkOpacityModifier;
        this.borderHexColor = borderHexColor;
    }

    /**
     * tag, check and identity are never read. The result is whatever values returns, so args must
     * be non-empty and hold a CaptureMeasurements at index 0; otherwise the index access or the
     * cast throws.
     */
    public static Object firstOf(Object[] args, int tag, int check, int identity) {
        return values(args);
    }

    public final float first() {
        // The tag, its negation and the identity hash are accepted by firstOf but unused. The
        // Float that values boxes is unboxed here.
        return ((Float) firstOf(new Object[]{this}, 2054651894, -2054651894, System.identityHashCode(this)))
                .floatValue();
    }

    public final float second() {
        // Reads accessState, writes accessCounter, then writes accessState again from that
        // counter. The parity values are never used, so f is returned on every call. Example:
        // accessState 1 gives step 4, accessCounter 4 and then accessState 7.
        int step = accessState + 3;
        int counter = accessCounter = step % 128;
        int parity = step % 2;
        float f = this.f;
        int next = counter + 3;
        accessState = next % 128;
        int nextParity = next % 2;
        return f;
    }

    public final float third() {
        // fdopacity is returned when step is even. Example: accessState 1 gives step 34, so
        // accessCounter becomes 34; the step is even, so accessState becomes (34 + 101) % 128 = 7
        // and the field is returned.
        int step = accessState + 33;
        int counter = step % 128;
        accessCounter = counter;
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            float f = this.fdopacity;
            counter += 101;
            accessState = counter % 128;
            int parity = counter % 2;
            return f;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final float fourth() {
        // Unlike second(), this reads accessCounter and writes accessState first, and it returns
        // dopacity on every call. Example: accessCounter 0 gives accessState 61, then
        // accessCounter (61 + 33) % 128 = 94.
        int step = accessCounter + 61;
        int counter = accessState = step % 128;
        int parity = step % 2;
        float f = this.dopacity;
        int next = counter + 33;
        accessCounter = next % 128;
        int nextParity = next % 2;
        return f;
    }

    public final float fifth() {
        // fb is returned when next is even. Example: accessCounter 0 gives step 99, so accessState
        // is 99; next is 100, so accessCounter becomes 100, which is even, and fb is returned.
        int step = accessCounter + 99;
        int counter = accessState = step % 128;
        int parity = step % 2;
        float f = this.fb;
        int next = counter + 1;
        accessCounter = next % 128;
        if ((next % 2 != 0 ? 57 : 45) != 57) {
            return f;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final float sixthFieldOf() {
        // darkOpacityModifier is returned when step is odd. Example: accessCounter 0 gives step
        // 15, which is odd, so the field is returned and accessCounter becomes 30.
        int step = accessCounter + 15;
        int counter = step % 128;
        accessState = counter;
        if ((step % 2 == 0 ? 19 : 48) != 19) {
            float f = this.darkOpacityModifier;
            counter += 15;
            accessCounter = counter % 128;
            int parity = counter % 2;
            return f;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    public final float seventh() {
        // borderHexColor is returned when step is odd, and accessCounter is left unchanged.
        // Example: accessCounter 4 gives 15, which is odd, so the field is returned.
        int step = accessCounter + 11;
        accessState = step % 128;
        if ((step % 2 == 0 ? 0 : 1) != 0) {
            return borderHexColor;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference goes straight to the final return of true. A null argument or one of
        // another type fails instanceof and reaches return false.
        if ((this == obj ? 1 : 0) != 1) {
            if ((!(obj instanceof CaptureMeasurements) ? 1 : 0) != 1) {
                CaptureMeasurements ocr_credentials = (CaptureMeasurements) obj;
                // Float.compare is used rather than ==, so two NaN fields count as equal while
                // 0.0f and -0.0f do not. This matches floatToIntBits in hashCode, so equal objects
                // get equal hashes.
                if (Float.compare(fmodifier, ocr_credentials.fmodifier) != 0) {
                    // The counter updates on each mismatch path change only the shared state,
                    // never the result.
                    int step = accessCounter + 27;
                    accessState = step % 128;
                    return false;
                }
                if ((Float.compare(f, ocr_credentials.f) != 0 ? 5 : 71) != 71) {
                    int step = accessState + 21;
                    accessCounter = step % 128;
                    int parity = step % 2;
                    return false;
                }
                if (Float.compare(fdopacity, ocr_credentials.fdopacity) != 0) {
                    int step = accessCounter + 81;
                    accessState = step % 128;
                    return false;
                }
                if (Float.compare(dopacity, ocr_credentials.dopacity) != 0) {
                    int step = accessState + 115;
                    accessCounter = step % 128;
                    return false;
                }
                if (Float.compare(fb, ocr_credentials.fb) != 0) {
                    int state = accessState;
                    int step = state + 125;
                    accessCounter = step % 128;
                    int parity = step % 2;
                    int next = state + 23;
                    accessCounter = next % 128;
                    if (next % 2 == 0) {
                        return false;
                    }
                    try {
                        throw null;
                    } catch (Throwable e) {
                        throw e;
                    }
                }
                // When darkOpacityModifier matches, the result is the borderHexColor comparison; a
                // mismatch falls through to return false.
                if ((Float.compare(darkOpacityModifier, ocr_credentials.darkOpacityModifier) != 0 ? 28 : 10) != 28) {
                    return Float.compare(borderHexColor, ocr_credentials.borderHexColor) == 0;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int step = accessCounter + 77;
        accessState = step % 128;
        int parity = step % 2;
        // Horner-style fold: each step multiplies the running value by 31 and adds the next
        // field's bits, and int overflow wraps silently. Example: all fields 0.0f give 0; if only
        // borderHexColor is 1.0f, the hash is its bits 0x3F800000 = 1065353216.
        int hash = (((((Float.floatToIntBits(fmodifier) * 31 + Float.floatToIntBits(f)) * 31
                + Float.floatToIntBits(fdopacity)) * 31 + Float.floatToIntBits(dopacity)) * 31
                + Float.floatToIntBits(fb)) * 31 + Float.floatToIntBits(darkOpacityModifier)) * 31
                + Float.floatToIntBits(borderHexColor);
        // This assignment replaces the accessState written before the hash, so only the second
        // step has any lasting effect.
        int next = accessCounter + 117;
        accessState = next % 128;
        int nextParity = next % 2;
        return hash;
    }

    @Override
    public String toString() {
        // Each label comes from decodeString, with a key, length and offset computed from Android
        // framework queries combined with constants. Each label is read from its own slice of
        // encodedChars and then interned.
        char prefixKey = (char) (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        int prefixLength = 28 - MotionEvent.axisFromString("");
        int prefixOffset = ExpandableListView.getPackedPositionType(0L);
        Object[] prefixResult = new Object[1];
        decodeString(prefixKey, prefixLength, prefixOffset, prefixResult);
        String prefix = ((String) prefixResult[0]).intern();
        float fmodifier = this.fmodifier;
        char fKey = (char) View.MeasureSpec.getMode(0);
        int fLength = (ViewConfiguration.getEdgeSlop() >> 16) + 15;
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        int fOffset = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 28;
        Object[] fResult = new Object[1];
        decodeString(fKey, fLength, fOffset, fResult);
        String fLabel = ((String) fResult[0]).intern();
        float f = this.f;
        char fdopacityKey = (char) (ViewConfiguration.getTapTimeout() >> 16);
        int fdopacityLength = (byte) KeyEvent.getModifierMetaStateMask() + 23;
        int fdopacityOffset = (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 44;
        Object[] fdopacityResult = new Object[1];
        decodeString(fdopacityKey, fdopacityLength, fdopacityOffset, fdopacityResult);
        String fdopacityLabel = ((String) fdopacityResult[0]).intern();
        float fdopacity = this.fdopacity;
        char dopacityKey = (char) (26450 - TextUtils.lastIndexOf("", '0', 0));
        int dopacityLength = 22 - (ViewConfiguration.getScrollBarFadeDuration() >> 16);
        float minVolume = AudioTrack.getMinVolume();
        int dopacityOffset = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 66;
        Object[] dopacityResult = new Object[1];
        decodeString(dopacityKey, dopacityLength, dopacityOffset, dopacityResult);
        String dopacityLabel = ((String) dopacityResult[0]).intern();
        float dopacity = this.dopacity;
        char fbKey = (char) (31957 - View.MeasureSpec.getMode(0));
        int fbLength = Color.argb(0, 0, 0, 0) + 23;
        int fbOffset = 87 - ExpandableListView.getPackedPositionChild(0L);
        Object[] fbResult = new Object[1];
        decodeString(fbKey, fbLength, fbOffset, fbResult);
        String fbLabel = ((String) fbResult[0]).intern();
        float fb = this.fb;
        char modifierKey = (char) (ViewConfiguration.getWindowTouchSlop() >> 8);
        int modifierLength = (ViewConfiguration.getLongPressTimeout() >> 16) + 26;
        int modifierOffset = (ViewConfiguration.getEdgeSlop() >> 16) + 111;
        Object[] modifierResult = new Object[1];
        decodeString(modifierKey, modifierLength, modifierOffset, modifierResult);
        String modifierLabel = ((String) modifierResult[0]).intern();
        float darkOpacityModifier = this.darkOpacityModifier;
        char borderKey = (char) (18322 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
        long elapsedRealtime = SystemClock.elapsedRealtime();
        int borderLength = 24 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
        int borderOffset = (android.os.Process.myPid() >> 22) + 137;
        Object[] borderResult = new Object[1];
        decodeString(borderKey, borderLength, borderOffset, borderResult);
        // Labels and field values alternate in constructor order. Floats are printed through
        // string concatenation's float formatting, and the text ends with a closing parenthesis.
        String text = prefix + fmodifier + fLabel + f + fdopacityLabel + fdopacity + dopacityLabel + dopacity + fbLabel
                + fb + modifierLabel + darkOpacityModifier + ((String) borderResult[0]).intern() + borderHexColor + ")";
        // Counter step only; it does not change the returned text.
        int step = accessCounter + 81;
        accessState = step % 128;
        int parity = step % 2;
        return text;
    }

    /**
     * A ClassCastException here means args[0] was not a CaptureMeasurements. When the step is odd,
     * fmodifier is autoboxed to Float because the return type is Object.
     */
    private static Object values(Object[] args) {
        CaptureMeasurements ocr_credentials = (CaptureMeasurements) args[0];
        int step = accessCounter + 57;
        accessState = step % 128;
        int even = step % 2 == 0 ? 1 : 0;
        float f = ocr_credentials.fmodifier;
        if (even == 1) {
            try {
                int unused = 46 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return f;
    }

    // Decodes an obfuscated string from encodedChars through reflectively loaded helpers.
    private static void decodeString(char keyChar, int length, int offset, Object[] result) {
        try {
            // Works in two phases. First each encoded character goes through two reflective calls
            // and the results fill mixed. Then each long is narrowed to a char and the string is
            // stored in result[0].
            DecodeCursor cursor = new DecodeCursor();
            // One long per output character. A length of 0 skips both loops' bodies and yields an
            // empty string; a negative length throws NegativeArraySizeException before any
            // decoding.
            long[] mixed = new long[length];
            cursor.index = 0;
            Throwable failure;
            while (true) {
                // The loop condition is re-read from cursor.index on each pass. Nothing in this
                // method increments it, so the loop ends only if the two-argument reflective call
                // that receives the cursor changes it.
                int index = cursor.index;
                if ((index < length ? 80 : 56) == 56) {
                    // The second phase starts once every position is filled. The index is reset to
                    // 0 so the same cursor call drives this loop too.
                    char[] chars = new char[length];
                    cursor.index = 0;
                    while (true) {
                        int charIndex = cursor.index;
                        if ((charIndex < length ? 1 : 0) == 0) {
                            String text = new String(chars);
                            int step = decodeCounter + 99;
                            decodeState = step % 128;
                            int parity = step % 2;
                            result[0] = text;
                            return;
                        }
                        int step = decodeState + 123;
                        decodeCounter = step % 128;
                        int parity = step % 2;
                        // Narrowing keeps only the low 16 bits of the mixed value.
                        chars[charIndex] = (char) (int) mixed[charIndex];
                        try {
                            Object[] advanceArgs = new Object[2];
                            advanceArgs[1] = cursor;
                            advanceArgs[0] = cursor;
                            // Lookups are cached in ReflectionCache.methodCache under fixed
                            // integer keys. Only the first miss loads the owner class through
                            // loadClass and builds the name through decodeName; later calls reuse
                            // the entry. Both phases and both branches use the same key, so
                            // whichever runs first fills it for all.
                            Map cache = ReflectionCache.methodCache;
                            Object method = cache.get(1381282073);
                            if (method == null) {
                                Class owner = (Class) ReflectionCache.loadClass(2535 - TextUtils.getTrimmedLength(""),
                                        27 - Drawable.resolveOpacity(0, 0),
                                        (char) (ViewConfiguration.getTouchSlop() >> 8));
                                byte start = (byte) 0;
                                byte size = (byte) start;
                                Object[] name = new Object[1];
                                decodeName(start, size, (byte) (size + 3), name);
                                method = owner.getMethod((String) name[0], Object.class, Object.class);
                                cache.put(1381282073, method);
                            }
                            ((Method) method).invoke(null, advanceArgs);
                        } catch (Throwable e) {
                            failure = e;
                            // Any exception ends the inner loop with failure set. The break that
                            // follows then leaves the outer loop so the failure is rethrown.
                            break;
                        }
                    }
                    // Reached only after a failure, because the inner loop otherwise returns.
                    break;
                }
                int step = decodeState + 77;
                decodeCounter = step % 128;
                // An even step takes this branch, which reads encodedChars at offset + index.
                if ((step % 2 != 0 ? 0 : 1) != 0) {
                    char encoded = encodedChars[offset + index];
                    Map cache;
                    long charValue;
                    try {
                        // First stage: the character is widened to int and passed to a one-int
                        // method returning Long, which is unboxed into charValue.
                        Object[] charArgs = {(int) encoded};
                        cache = ReflectionCache.methodCache;
                        Object method = cache.get(-227177655);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(-16776272 - Color.rgb(0, 0, 0),
                                    59 - ExpandableListView.getPackedPositionType(0L),
                                    (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 48347));
                            byte start = (byte) 0;
                            byte seed = (byte) nameTable.length;
                            Object[] name = new Object[1];
                            decodeName(start, (byte) start, seed, name);
                            method = owner.getMethod((String) name[0], int.class);
                            cache.put(-227177655, method);
                        }
                        charValue = (Long) ((Method) method).invoke(null, charArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    // The mixing call receives the character value, its position, the shared
                    // decodeKey and this string's keyChar as an int; its long result is stored at
                    // mixed[index].
                    long position = cursor.index;
                    long key = decodeKey;
                    long mixedValue;
                    try {
                        Object[] mixArgs = new Object[4];
                        mixArgs[3] = (int) keyChar;
                        mixArgs[2] = key;
                        mixArgs[1] = position;
                        mixArgs[0] = charValue;
                        Object method = cache.get(1361024280);
                        if (method == null) {
                            int classId = 3128 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                            int classLength = 28 - (ViewConfiguration.getTapTimeout() >> 16);
                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                            Class owner = (Class) ReflectionCache.loadClass(classId, classLength,
                                    (char) (1 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)));
                            byte start = (byte) 0;
                            byte size = (byte) start;
                            Object[] name = new Object[1];
                            // Every decodeName call here passes halfLength 0, so each method name
                            // is one character long. The three cached methods are told apart by
                            // their seeds: 3 for the cursor call, nameTable.length for the
                            // character call and 0 for the mixing call.
                            decodeName(start, size, (byte) size, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            parameterTypes[3] = int.class;
                            method = owner.getMethod(methodName, parameterTypes);
                            cache.put(1361024280, method);
                        }
                        mixedValue = (Long) ((Method) method).invoke(null, mixArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    mixed[index] = mixedValue;
                    try {
                        Object[] advanceArgs = new Object[2];
                        advanceArgs[1] = cursor;
                        advanceArgs[0] = cursor;
                        Object method = cache.get(1381282073);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(2535 - (android.os.Process.myTid() >> 22),
                                    -16777189 - Color.rgb(0, 0, 0), (char) Color.green(0));
                            byte start = (byte) 0;
                            byte size = (byte) start;
                            Object[] name = new Object[1];
                            decodeName(start, size, (byte) (size + 3), name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(1381282073, method);
                        }
                        ((Method) method).invoke(null, advanceArgs);
                        // A successful step goes on to the next index. A failure falls through to
                        // the break after the branch.
                        continue;
                    } catch (Throwable e) {
                        failure = e;
                    }
                } else {
                    char encoded = encodedChars[offset >> index];
                    Map cache;
                    long charValue;
                    try {
                        Object[] charArgs = {(int) encoded};
                        cache = ReflectionCache.methodCache;
                        Object method = cache.get(-227177655);
                        if (method == null) {
                            Class owner = (Class) ReflectionCache.loadClass(944 - (ViewConfiguration.getEdgeSlop() >> 16),
                                    59 - Color.blue(0), (char) (48347 - ExpandableListView.getPackedPositionType(0L)));
                            byte start = (byte) 0;
                            byte seed = (byte) nameTable.length;
                            Object[] name = new Object[1];
                            decodeName(start, (byte) start, seed, name);
                            method = owner.getMethod((String) name[0], int.class);
                            cache.put(-227177655, method);
                        }
                        charValue = (Long) ((Method) method).invoke(null, charArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    long position = cursor.index;
                    long key = decodeKey;
                    long mixedValue;
                    try {
                        Object[] mixArgs = new Object[4];
                        mixArgs[3] = (int) keyChar;
                        mixArgs[2] = key;
                        mixArgs[1] = position;
                        mixArgs[0] = charValue;
                        Object method = cache.get(1361024280);
                        if (method == null) {
                            int classId = (ViewConfiguration.getFadingEdgeLength() >> 16) + 3128;
                            int classLength = 27 - TextUtils.indexOf("", '0', 0);
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            Class owner = (Class) ReflectionCache.loadClass(classId, classLength,
                                    (char) (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1));
                            byte start = (byte) 0;
                            byte size = (byte) start;
                            Object[] name = new Object[1];
                            decodeName(start, size, (byte) size, name);
                            String methodName = (String) name[0];
                            Class[] parameterTypes = new Class[4];
                            Class<Long> longType = long.class;
                            parameterTypes[0] = longType;
                            parameterTypes[1] = longType;
                            parameterTypes[2] = longType;
                            parameterTypes[3] = int.class;
                            method = owner.getMethod(methodName, parameterTypes);
                            cache.put(1361024280, method);
                        }
                        mixedValue = (Long) ((Method) method).invoke(null, mixArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    mixed[index] = mixedValue;
                    try {
                        Object[] advanceArgs = new Object[2];
                        advanceArgs[1] = cursor;
                        advanceArgs[0] = cursor;
                        Object method = cache.get(1381282073);
                        if (method == null) {
                            int classId = TextUtils.indexOf("", "", 0) + 2535;
                            long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                            Class owner = (Class) ReflectionCache.loadClass(classId,
                                    28 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1),
                                    (char) (ViewConfiguration.getMaximumFlingVelocity() >> 16));
                            byte start = (byte) 0;
                            byte size = (byte) start;
                            Object[] name = new Object[1];
                            decodeName(start, size, (byte) (size + 3), name);
                            method = owner.getMethod((String) name[0], Object.class, Object.class);
                            cache.put(1381282073, method);
                        }
                        ((Method) method).invoke(null, advanceArgs);
                        continue;
                    } catch (Throwable e) {
                        failure = e;
                    }
                }
                break;
            }
            // Method.invoke wraps exceptions from the target in InvocationTargetException.
            // getCause unwraps them so the caller sees the original exception; other failures are
            // thrown as they are.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow lets checked Throwables leave this method without a throws clause.
            throw rethrow(undeclared);
        }
    }

    // Builds a method name from the running sums of nameTable.
    private static void decodeName(int start, short halfLength, int seed, Object[] result) {
        // Output bytes are running sums. The first is seed + 97, and each next one adds
        // nameTable[position], starting at position 4 - 2 * start. The length is 2 * halfLength +
        // 1. Example: halfLength 0 gives size 1, so the loop stores one byte and returns at index
        // 0 without reading the table. Casting to byte keeps the low 8 bits.
        int current = seed + 97;
        int position = 4 - start * 2;
        byte[] table = nameTable;
        int size = halfLength * 2 + 1;
        byte[] out = new byte[size];
        int index = -1;
        int last = size - 1;
        if (table == null) {
            position++;
            index = -1;
            current = last + current;
        }
        while (true) {
            index++;
            out[index] = (byte) current;
            if (index == last) {
                // The String(byte[], int hibyte) constructor makes each char from byte & 0xff with
                // a high byte of 0, so negative bytes become chars 128 to 255.
                result[0] = new String(out, 0);
                return;
            }
            byte delta = table[position];
            position++;
            current = delta + current;
        }
    }

    /**
     * Package-private and run by the static initializer before the counters are set; it resets
     * both the table and its seed.
     */
    static void initNameTable() {
        nameTable = new byte[]{};
        nameTableSeed = 111;
    }

    /**
     * The cast to T is erased at run time, so the original Throwable is rethrown unchanged. T is
     * inferred as RuntimeException at the call site, so checked exceptions need no declaration.
     * The return type lets callers write throw rethrow(...), although this method never returns
     * normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
