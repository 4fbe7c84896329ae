/*
 * Gson deserializer that turns a JSON object into one of three OzAbstractMedia subtypes: an
 * OzVideo, an OzDocumentPhoto or an OzShotSet, chosen by a type field. Field names and error
 * messages are not written out as literals; each is produced just before use by one of two private
 * string decoders, decodeInts (a 16-round block decoder over int pairs) or decodeChars (a keyed
 * character stream). The step functions of both decoders are Methods looked up through
 * HiddenMethodCache.setX and cached in HiddenMethodCache.setAdapter under fixed integer keys.
 * Control runs deserialize, then parseMedia, then one subtype parser. A missing required field
 * ends in JsonParseException, and the static counters below are stepped along the way.
 */
package io.unico.internal;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.unico.liveness.sdk.core.model.OzAbstractMedia;
import io.unico.liveness.sdk.core.model.OzMediaTag;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import kotlin.collections.MapsKt;

/**
 * Keeps no instance fields, so every piece of state it reads or changes is static and shared by
 * all instances.
 */
public final class MediaDeserializer implements JsonDeserializer {

    /**
     * Byte table that decodeKey walks to build a method name; the static initializer sets it
     * through initKeys before any decoder can run.
     */
    private static byte[] key;
    private static final int seed = 172;
    /**
     * The four counters are stepped by the decoders and parsers; each write has the form (other
     * counter + constant) % 128, so from these starting values they stay within 0..127. For
     * example, sequenceB at 1 plus 77 gives sequenceA 78.
     */
    private static int sequenceA = 0;
    private static int sequenceB = 1;
    private static int stateValue = 0;
    private static int stateIndex = 1;
    /**
     * Source of decodeInts' round keys: each entry is passed through a reflectively found
     * int-to-int method before use, once for each of the two key passes.
     */
    private static int[] encodedInts = new int[]{};
    /**
     * decodeChars XORs each of these three fields with the same 64-bit constant and folds the
     * results into every output character.
     */
    private static char xorChar = '\u5d72';
    private static long xorLong = -4765389582770676366L;
    private static int xorInt = 331972112;

    static {
        // Runs at class load, so key is set before the first decodeKey call.
        initKeys();
    }

    // Decodes a string packed into int pairs with a 16-round cipher whose round functions are looked up reflectively.
    private static void decodeInts(int[] data, int charCount, Object[] out) {
        // data holds two ints for each four-character block. out[0] receives the text cut to
        // charCount, so charCount may be at most data.length * 2; four ints, for example, give at
        // most 8 chars.
        try {
            // Carries the two halves of the current block (leftHalf and cancel) and the block
            // cursor setY between the reflective round calls, which receive it as an argument.
            FeistelRoundState tracker = new FeistelRoundState();
            char[] block = new char[4];
            // Sized for every char that every block could yield; only the first charCount chars
            // reach the result.
            char[] output = new char[data.length * 2];
            int[] keys = encodedInts;
            Throwable failure;
            // Every reflective failure breaks out of this labelled block to the single
            // unwrap-and-rethrow path after it.
            decoding: {
                if (keys != null) {
                    int step = sequenceB + 77;
                    sequenceA = step % 128;
                    int keyCount;
                    int[] decodedKeys;
                    int index;
                    // The parity of sequenceB + 77 picks the slot where the first pass starts. An
                    // odd step starts at slot 1 and an even step at slot 0; with sequenceB at 1,
                    // the step is 78, which is even, so the pass starts at 0.
                    if ((step % 2 != 0 ? 61 : 30) != 30) {
                        keyCount = keys.length;
                        decodedKeys = new int[keyCount];
                        index = 1;
                    } else {
                        keyCount = keys.length;
                        decodedKeys = new int[keyCount];
                        index = 0;
                    }
                    for (; index < keyCount; index++) {
                        int loopStep = sequenceB + 43;
                        sequenceA = loopStep % 128;
                        int loopParity = loopStep % 2;
                        int encodedKey = keys[index];
                        int decodedKey;
                        try {
                            Object[] args = {encodedKey};
                            // Both key passes share cache key -1489075421, so whichever pass first
                            // looks up the int-to-int method fills the cache for the other and for
                            // later calls.
                            Map methodCache = HiddenMethodCache.setAdapter;
                            Object method = methodCache.get(-1489075421);
                            if (method == null) {
                                int classIndex = TextUtils.getOffsetAfter("", 0) + 267;
                                long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                method = ((Class) HiddenMethodCache.setX(classIndex,
                                        (char) (4924
                                        - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)),
                                        37 - (ViewConfiguration.getKeyRepeatTimeout() >> 16))).getMethod("", int.class);
                                methodCache.put(-1489075421, method);
                            }
                            // The target is invoked with a null receiver, so it must be static.
                            // Any exception it throws arrives wrapped in InvocationTargetException
                            // and is caught below.
                            decodedKey = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            // Keeps the failure and leaves the labelled block, so later keys are
                            // never decoded.
                            failure = e;
                            break decoding;
                        }
                        decodedKeys[index] = decodedKey;
                    }
                    keys = decodedKeys;
                }
                // roundKeys takes its length from the first pass but its content from the second
                // pass; both derive from encodedInts, so arraycopy copies exactly keyCount
                // entries.
                int keyCount = keys.length;
                int[] roundKeys = new int[keyCount];
                int[] sourceKeys = encodedInts;
                if ((sourceKeys != null ? 0 : 1) == 0) {
                    int sourceCount = sourceKeys.length;
                    int[] decodedSource = new int[sourceCount];
                    for (int index = 0; index < sourceCount; index++) {
                        int encodedKey = sourceKeys[index];
                        int decodedKey;
                        try {
                            Object[] args = {encodedKey};
                            Map methodCache = HiddenMethodCache.setAdapter;
                            Object method = methodCache.get(-1489075421);
                            if (method == null) {
                                int classIndex = 267 - TextUtils.getOffsetAfter("", 0);
                                char classKey = (char) (4923 - TextUtils.getTrimmedLength(""));
                                float complexToFloat = TypedValue.complexToFloat(0);
                                method = ((Class) HiddenMethodCache.setX(classIndex, classKey,
                                        37 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)))
                                        .getMethod("", int.class);
                                methodCache.put(-1489075421, method);
                            }
                            decodedKey = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decoding;
                        }
                        decodedSource[index] = decodedKey;
                    }
                    sourceKeys = decodedSource;
                }
                System.arraycopy(sourceKeys, 0, roundKeys, 0, keyCount);
                // setY counts ints into data, not chars. It starts at 0 for the first block.
                tracker.setY = 0;
                blocks: while (true) {
                    int position = tracker.setY;
                    // Nothing in this loop body writes setY, so the loop ends only when the
                    // two-argument call at the end of each block moves it to data.length or
                    // beyond.
                    if (position >= data.length) {
                        out[0] = new String(output, 0, charCount);
                        return;
                    }
                    // Each int splits into a high and a low 16-bit char, and the ints at position
                    // and position + 1 together form one 64-bit block. For example, 0x12345678
                    // splits into 0x1234 and 0x5678.
                    int word = data[position];
                    char high0 = block[0] = (char) (word >> 16);
                    char low0 = block[1] = (char) word;
                    char high1 = block[2] = (char) (data[position + 1] >> 16);
                    // The local index moves on so the next read takes the second int; tracker.setY
                    // itself is untouched here.
                    position++;
                    char low1 = block[3] = (char) data[position];
                    // Reassembling (high << 16) + low gives back the original int, because the low
                    // char is unsigned. leftHalf takes the first int of the block and cancel the
                    // second.
                    tracker.leftHalf = (high0 << 16) + low0;
                    tracker.cancel = (high1 << 16) + low1;
                    // The round keys are handed to FeistelRoundState.cancel both before the rounds
                    // and again after the block has been unpacked.
                    FeistelRoundState.cancel(roundKeys);
                    // Each of the 16 rounds XORs leftHalf with roundKeys[round] and passes it
                    // through FeistelRoundState.dispatchDisplayHint and a four-argument reflective
                    // call. It then moves the right half to the left and the call's result to the
                    // right. These rounds use roundKeys[0] to roundKeys[15].
                    for (int round = 0; round < 16; round++) {
                        int mixed = FeistelRoundState.dispatchDisplayHint(tracker.leftHalf ^= roundKeys[round]);
                        int next;
                        try {
                            Object[] args = new Object[4];
                            args[3] = tracker;
                            args[2] = tracker;
                            args[1] = mixed;
                            args[0] = tracker;
                            Map methodCache = HiddenMethodCache.setAdapter;
                            Object method = methodCache.get(-1456527497);
                            if (method == null) {
                                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                method = ((Class) HiddenMethodCache.setX(231
                                        - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1),
                                        (char) View.getDefaultSize(0, 0), 37 - (ViewConfiguration.getEdgeSlop() >> 16)))
                                        .getMethod("", Object.class, int.class, Object.class, Object.class);
                                methodCache.put(-1456527497, method);
                            }
                            // Cached under -1456527497. It receives the tracker three times plus
                            // the mixed value and returns the new right half.
                            next = (Integer) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break blocks;
                        }
                        tracker.leftHalf = tracker.cancel;
                        tracker.cancel = next;
                    }
                    // After the rounds, the halves are swapped back and XORed with roundKeys[16]
                    // and roundKeys[17]. roundKeys therefore needs at least 18 entries; with
                    // fewer, this line throws ArrayIndexOutOfBoundsException.
                    int left = tracker.leftHalf;
                    int right = tracker.cancel;
                    int newRight = left ^ roundKeys[16];
                    tracker.cancel = newRight;
                    int newLeft = right ^ roundKeys[17];
                    tracker.leftHalf = newLeft;
                    // Whether the shift is >>> or >>, the char cast keeps exactly 16 bits, so high
                    // and low come out unsigned.
                    block[0] = (char) (newLeft >>> 16);
                    block[1] = (char) newLeft;
                    block[2] = (char) (newRight >>> 16);
                    block[3] = (char) newRight;
                    FeistelRoundState.cancel(roundKeys);
                    // A block read at int index setY lands at chars setY * 2 to setY * 2 + 3. With
                    // setY 2, for example, it fills chars 4 to 7, which matches the array length
                    // of data.length * 2.
                    int offset = tracker.setY;
                    output[offset * 2] = block[0];
                    output[offset * 2 + 1] = block[1];
                    output[offset * 2 + 2] = block[2];
                    output[offset * 2 + 3] = block[3];
                    try {
                        Object[] args = new Object[2];
                        args[1] = tracker;
                        args[0] = tracker;
                        Map methodCache = HiddenMethodCache.setAdapter;
                        // This two-argument call, cached under -1712713066, receives only the
                        // tracker. It is the sole step per block that can move setY forward.
                        Object method = methodCache.get(-1712713066);
                        if (method == null) {
                            float length = PointF.length(0.0F, 0.0F);
                            method = ((Class) HiddenMethodCache.setX((length > 0.0F ? 1 : length == 0.0F ? 0 : -1)
                                    + 304, (char) (android.os.Process.myPid() >> 22),
                                    ImageFormat.getBitsPerPixel(0) + 35)).getMethod("", Object.class, Object.class);
                            methodCache.put(-1712713066, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break;
                    }
                    // Steps the shared counter once per finished block.
                    int step = sequenceA + 27;
                    sequenceB = step % 128;
                    int parity = step % 2;
                }
            }
            // Method.invoke wraps the target's own exception, so the cause, when present, is the
            // real error and is thrown as is. Otherwise the failure itself is thrown.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable thrown) {
            // Rethrows through the unchecked helper, so checked throwables leave without a throws
            // clause and without further wrapping.
            throw rethrow(thrown);
        }
    }

    // Decodes a string with a character stream keyed by the seed text and the state text.
    private static void decodeChars(char keyChar, String stateText, String seedText, int shift, String encodedText,
            Object[] out) {
        try {
            // Reads sequenceA and then advances sequenceB from it. Every branch below keeps the
            // counters within 0..127.
            int counter = sequenceA;
            int step = counter + 35;
            sequenceB = step % 128;
            int parity = step % 2;
            Object encodedSource;
            if ((encodedText != null ? 1 : 0) != 1) {
                encodedSource = encodedText;
            } else {
                counter += 53;
                sequenceB = counter % 128;
                int counterParity = counter % 2;
                // toCharArray gives a fresh array, so the loop reads encodedText's characters
                // without touching the string.
                encodedSource = encodedText.toCharArray();
            }
            char[] encoded = (char[]) encodedSource;
            char[] seedChars = seedText != null ? seedText.toCharArray() : null;
            Object stateSource;
            if ((stateText != null ? 1 : 0) != 0) {
                stateSource = stateText.toCharArray();
                int stateStep = sequenceA + 99;
                sequenceB = stateStep % 128;
                int stateParity = stateStep % 2;
            } else {
                stateSource = stateText;
            }
            char[] stateChars = (char[]) stateSource;
            // cursor.setX is the output position. The reflective calls receive the cursor and read
            // or update its fields; cursor.getVerticalPosition is where the stream character for
            // each step comes from.
            StreamCharCursor cursor = new StreamCharCursor();
            int seedLength = seedChars.length;
            // The seed and state chars are copied into fresh arrays because both are rewritten on
            // every step: state at seedIndexValue, seed at setX % 4.
            char[] seedCopy = new char[seedLength];
            int stateLength = stateChars.length;
            char[] stateCopy = new char[stateLength];
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength);
            System.arraycopy(stateChars, 0, stateCopy, 0, stateLength);
            // keyChar is XORed into the first seed char, and shift is added to the third state
            // char with the sum cut to 16 bits. seedText therefore needs at least one char and
            // stateText at least three.
            seedCopy[0] ^= keyChar;
            stateCopy[2] += (char) shift;
            // One output char is produced for each encoded char, so the result has the same length
            // as encodedText.
            int outputLength = encoded.length;
            char[] output = new char[outputLength];
            cursor.setX = 0;
            int loopStep = sequenceB + 19;
            sequenceA = loopStep % 128;
            int loopParity = loopStep % 2;
            // Each step runs two index reads, an update call and a mixing call, then XORs one
            // output char. A failure in any call leaves the step through the labelled block below.
            while (cursor.setX < outputLength) {
                Throwable failure;
                step: {
                    Map methodCache;
                    int stateIndexValue;
                    int seedIndexValue;
                    try {
                        Object[] args = {cursor};
                        methodCache = HiddenMethodCache.setAdapter;
                        // Cached under 1492673220. This method takes the cursor and returns the
                        // index used into stateCopy.
                        Object method = methodCache.get(1492673220);
                        if (method == null) {
                            float minVolume = AudioTrack.getMinVolume();
                            method = ((Class) HiddenMethodCache.setX(32
                                    - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                                    (char) (TextUtils.indexOf("", "", 0) + 12030),
                                    34 - (ViewConfiguration.getPressedStateDuration() >> 16)))
                                    .getMethod("", Object.class);
                            methodCache.put(1492673220, method);
                        }
                        stateIndexValue = (Integer) ((Method) method).invoke(null, args);
                        Object[] indexArgs = {cursor};
                        // The name of this method comes from decodeKey rather than a literal.
                        // Since the Method is cached under 620730065, decodeKey runs only on the
                        // first lookup miss.
                        Object indexMethod = methodCache.get(620730065);
                        if (indexMethod == null) {
                            int classIndex = Drawable.resolveOpacity(0, 0) + 1880;
                            char classKey = (char) (-1 - (byte) KeyEvent.getModifierMetaStateMask());
                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                            Class targetClass = (Class) HiddenMethodCache.setX(classIndex, classKey,
                                    (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 37);
                            byte zero = (byte) 0;
                            byte zeroCopy = (byte) zero;
                            Object[] methodName = new Object[1];
                            decodeKey(zero, zeroCopy, (byte) zeroCopy, methodName);
                            indexMethod = targetClass.getMethod((String) methodName[0], Object.class);
                            methodCache.put(620730065, indexMethod);
                        }
                        // The returned index selects which seed and state slots the rest of this
                        // step reads and rewrites.
                        seedIndexValue = (Integer) ((Method) indexMethod).invoke(null, indexArgs);
                    } catch (Throwable e) {
                        failure = e;
                        break step;
                    }
                    // The seed char at setX % 4 is multiplied by 32718. At setX 6, for example,
                    // seedCopy[2] is read, so seedText needs four chars once the output is longer
                    // than three.
                    int seedProduct = seedCopy[cursor.setX % 4] * 32718;
                    char stateChar = stateCopy[stateIndexValue];
                    try {
                        Object[] args = new Object[3];
                        args[2] = (int) stateChar;
                        args[1] = seedProduct;
                        args[0] = cursor;
                        // Cached under -1136335441. It takes the cursor and two ints, and its
                        // return value is ignored, so its effect is visible only through the
                        // cursor's fields.
                        Object method = methodCache.get(-1136335441);
                        if (method == null) {
                            Class targetClass = (Class) HiddenMethodCache.setX(107
                                    - ExpandableListView.getPackedPositionGroup(0L),
                                    (char) (ViewConfiguration.getPressedStateDuration() >> 16),
                                    View.getDefaultSize(0, 0) + 54);
                            Class[] parameterTypes = new Class[3];
                            parameterTypes[0] = Object.class;
                            parameterTypes[2] = parameterTypes[1] = int.class;
                            method = targetClass.getMethod("", parameterTypes);
                            methodCache.put(-1136335441, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break step;
                    }
                    int nextProduct = seedCopy[seedIndexValue] * 32718;
                    char nextStateChar = stateCopy[stateIndexValue];
                    char mixedChar;
                    try {
                        Object[] args = new Object[2];
                        args[1] = (int) nextStateChar;
                        args[0] = nextProduct;
                        // Cached under 1781493585. It mixes the product with the state char and
                        // returns a char, which replaces stateCopy at seedIndexValue.
                        Object method = methodCache.get(1781493585);
                        if (method == null) {
                            int classIndex = 338 - View.MeasureSpec.getSize(0);
                            char classKey = (char) (29362 - TextUtils.getCapsMode("", 0, 0));
                            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
                            Class targetClass = (Class) HiddenMethodCache.setX(classIndex, classKey,
                                    42 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1));
                            Class[] parameterTypes = new Class[2];
                            parameterTypes[1] = parameterTypes[0] = int.class;
                            method = targetClass.getMethod("", parameterTypes);
                            methodCache.put(1781493585, method);
                        }
                        mixedChar = (Character) ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        failure = e;
                        break step;
                    }
                    stateCopy[seedIndexValue] = mixedChar;
                    // The stream char read from the cursor is also written back into the seed, so
                    // the seed changes as the output grows.
                    char streamChar = seedCopy[seedIndexValue] = cursor.getVerticalPosition;
                    int position = cursor.setX;
                    // XORs the stream char with the encoded char and with the three masked static
                    // fields. The long result is narrowed through int to char, which keeps its low
                    // 16 bits.
                    output[position] = (char) (int) (streamChar ^ encoded[position] ^ (xorLong ^ 0xbdddef6c2e9b5d72L)
                            ^ (int) (xorInt ^ 0xbdddef6c2e9b5d72L)
                            ^ (char) (int) (xorChar ^ 0xbdddef6c2e9b5d72L));
                    // setX is written only here in this method, one position per finished step.
                    cursor.setX = position + 1;
                    continue;
                }
                // Same unwrapping as in decodeInts: the cause carried by the invoke wrapper is
                // thrown when present.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            out[0] = new String(output);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Requires the tag, the first string and the string list, each missing one giving a
     * JsonParseException. The second, third and fourth strings may be null, and a missing map
     * becomes empty. A null context yields a null tag and so ends in the final throw.
     */
    private static OzAbstractMedia.OzVideo parseVideo(JsonDeserializationContext context, JsonObject json) {
        OzMediaTag mediaTag;
        if (context != null) {
            char keyChar = (char) (39800 - KeyEvent.keyCodeFromString(""));
            int shift = View.resolveSize(0, 0) - 1632559449;
            Object[] result = new Object[1];
            // The field name is decoded and interned right before use. JsonObject.get returns null
            // for an absent field, and Gson's deserialize turns that null into a null value.
            decodeChars(keyChar, "\0\0\0\0", "", shift, "", result);
            mediaTag = (OzMediaTag) context.deserialize(json.get(((String) result[0]).intern()), OzMediaTag.class);
        } else {
            mediaTag = null;
        }
        if (mediaTag != null) {
            String firstString;
            if (context != null) {
                float complexToFloat = TypedValue.complexToFloat(0);
                // TypedValue.complexToFloat(0) is 0.0, so the sign term is 0 and the character
                // count is 9.
                int count = 9 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1);
                Object[] result = new Object[1];
                decodeInts(new int[]{}, count, result);
                firstString = (String) context.deserialize(json.get(((String) result[0]).intern()), String.class);
                // Steps stateIndex from stateValue; the parity it leaves feeds the branch that
                // reads the second string.
                int step = stateValue + 109;
                stateIndex = step % 128;
                int parity = step % 2;
            } else {
                firstString = null;
            }
            if (firstString != null) {
                String secondString;
                if (context != null) {
                    int step = stateIndex + 13;
                    stateValue = step % 128;
                    // The parity of stateIndex + 13 picks the character count. On an odd step,
                    // PointF.length(0, 1) is 1, the comparison term is 0 and the count is 37. On
                    // an even step, PointF.length(0, 0) is 0, giving a count of 12.
                    if (step % 2 != 0) {
                        float length = PointF.length(0.0F, 1.0F);
                        int count = (length > 1.0F ? 1 : length == 1.0F ? 0 : -1) + 37;
                        Object[] result = new Object[1];
                        decodeInts(new int[]{}, count, result);
                        secondString = (String) context.deserialize(json.get(((String) result[0]).intern()),
                                String.class);
                    } else {
                        float length = PointF.length(0.0F, 0.0F);
                        int count = (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 12;
                        Object[] result = new Object[1];
                        decodeInts(new int[]{}, count, result);
                        secondString = (String) context.deserialize(json.get(((String) result[0]).intern()),
                                String.class);
                    }
                } else {
                    int step = stateValue + 61;
                    stateIndex = step % 128;
                    int parity = step % 2;
                    secondString = null;
                }
                String thirdString;
                // The 72 and 22 comparison holds exactly when context is non-null, so the third
                // string is read only then.
                if ((context != null ? 72 : 22) != 22) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    char keyChar = (char) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 45019);
                    int shift = View.resolveSizeAndState(0, 0, 0);
                    Object[] result = new Object[1];
                    decodeChars(keyChar, "\0\0\0\0", "", shift, "", result);
                    thirdString = (String) context.deserialize(json.get(((String) result[0]).intern()), String.class);
                } else {
                    thirdString = null;
                }
                String fourthString;
                // This test is true only for a null context, which leaves the fourth string null.
                // Otherwise the else branch reads it.
                if ((context != null ? 72 : 67) != 72) {
                    fourthString = null;
                } else {
                    int step = stateValue + 27;
                    stateIndex = step % 128;
                    int parity = step % 2;
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    char keyChar = (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                            + 47120);
                    int shift = -1 - TextUtils.indexOf("", '0');
                    Object[] result = new Object[1];
                    decodeChars(keyChar, "\0\0\0\0", "", shift, "", result);
                    fourthString = (String) context.deserialize(json.get(((String) result[0]).intern()),
                            String.class);
                }
                List stringList;
                if (context != null) {
                    // TextUtils.indexOf("", '0', 0) is -1, so the count is 13 + 1 = 14.
                    int count = 13 - TextUtils.indexOf("", '0', 0);
                    Object[] result = new Object[1];
                    decodeInts(new int[]{}, count, result);
                    stringList = (List) context.deserialize(json.get(((String) result[0]).intern()),
                            TypeToken.getParameterized(List.class, String.class).getType());
                } else {
                    stringList = null;
                }
                if (stringList != null) {
                    Map stringMap;
                    if (context != null) {
                        int count = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 9;
                        Object[] result = new Object[1];
                        decodeInts(new int[]{}, count, result);
                        stringMap = (Map) context.deserialize(json.get(((String) result[0]).intern()),
                                TypeToken.getParameterized(Map.class, String.class, String.class).getType());
                    } else {
                        stringMap = null;
                    }
                    // The 42 and 27 test holds exactly when stringMap is null. A missing map then
                    // becomes an empty map.
                    if ((stringMap == null ? 42 : 27) != 27) {
                        int step = stateIndex + 17;
                        stateValue = step % 128;
                        if (step % 2 != 0) {
                            MapsKt.emptyMap();
                            try {
                                throw null;
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        stringMap = MapsKt.emptyMap();
                    }
                    // The fourth string goes after the list in the constructor, not next to the
                    // other strings.
                    return new OzAbstractMedia.OzVideo(mediaTag, firstString, secondString, thirdString, stringList,
                            fourthString, stringMap);
                }
                // Reached when the string list is missing: the decoded message becomes a
                // JsonParseException.
                int count = TextUtils.getOffsetAfter("", 0) + 47;
                Object[] result = new Object[1];
                decodeInts(new int[]{}, count, result);
                String message = ((String) result[0]).intern();
                throw new JsonParseException(message);
            }
            // '0' has no mirrored form, so getMirror returns '0' (48) and the message count is 42.
            // This path handles a missing first string.
            int count = AndroidCharacter.getMirror('0') - 6;
            Object[] result = new Object[1];
            decodeInts(new int[]{}, count, result);
            String message = ((String) result[0]).intern();
            throw new JsonParseException(message);
        }
        // complexToFraction(0, 0, 0) is 0, so the count is 36. This path handles a missing or null
        // media tag.
        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
        int count = 36 - (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1);
        Object[] result = new Object[1];
        decodeInts(new int[]{}, count, result);
        String message = ((String) result[0]).intern();
        throw new JsonParseException(message);
    }

    // Reads a string field of the object and hands it to the parser for the matching media subtype.
    private static OzAbstractMedia parseMedia(JsonElement element, Type type, JsonDeserializationContext context) {
        // The type argument is never read here; the choice of subtype rests only on the element's
        // contents.
        int step = stateValue + 15;
        stateIndex = step % 128;
        // An element that is not a JsonObject breaks out of this block to the last throw.
        notAnObject: {
            if ((step % 2 == 0 ? 35 : 15) != 15) {
                boolean isObject = element instanceof JsonObject;
                try {
                    int trap = 60 / 0;
                } catch (Throwable e) {
                    throw e;
                }
                if (!isObject) {
                    break notAnObject;
                }
            } else if ((element instanceof JsonObject ? 1 : 0) != 1) {
                break notAnObject;
            }
            JsonObject json = (JsonObject) element;
            // The type field's name comes from one two-int block. elapsedRealtime is positive on a
            // running device, so the count is 5 - 1 = 4, the full four chars of that block.
            int[] fieldKey = {1671921304, -1248803117};
            long elapsedRealtime = SystemClock.elapsedRealtime();
            int count = 5 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
            Object[] result = new Object[1];
            decodeInts(fieldKey, count, result);
            // When the field is absent, JsonObject.get returns null, and getAsString then fails
            // with a NullPointerException rather than a JsonParseException.
            String mediaType = json.get(((String) result[0]).intern()).getAsString();
            if ((mediaType != null ? 85 : 8) != 8) {
                // The hash is compared first and the decoded name is then checked with equals, so
                // two types whose hashes collide still map apart. Hash 112202875 leads to
                // parseVideo, 106642994 to parseDocumentPhoto and 3529466 to parseShotSet.
                int hashCode = mediaType.hashCode();
                OzAbstractMedia media;
                if (hashCode != 3529466) {
                    if (hashCode != 106642994) {
                        if (hashCode == 112202875) {
                            long elapsedRealtime1 = SystemClock.elapsedRealtime();
                            char keyChar = (char) ((elapsedRealtime1 < 0L ? -1 : elapsedRealtime1 == 0L ? 0 : 1)
                                    + 15761);
                            int shift = MotionEvent.axisFromString("") + 371818490;
                            Object[] name = new Object[1];
                            decodeChars(keyChar, "\0\0\0\0", "", shift, "", name);
                            if (mediaType.equals(((String) name[0]).intern())) {
                                media = parseVideo(context, json);
                                return media;
                            }
                        }
                    } else {
                        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                        char keyChar = (char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
                                + 35837);
                        int shift = (ViewConfiguration.getScrollDefaultDelay() >> 16) - 1866969165;
                        Object[] name = new Object[1];
                        decodeChars(keyChar, "\0\0\0\0", "", shift, "", name);
                        if (mediaType.equals(((String) name[0]).intern())) {
                            media = parseDocumentPhoto(context, json);
                            return media;
                        }
                    }
                } else {
                    int[] nameKey = {-800927585, 1067072066};
                    int nameCount = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 4;
                    Object[] name = new Object[1];
                    decodeInts(nameKey, nameCount, name);
                    if (mediaType.equals(((String) name[0]).intern())) {
                        media = parseShotSet(context, json);
                        // Steps the shared counter after a shot set has been built.
                        int nextStep = stateValue + 57;
                        stateIndex = nextStep % 128;
                        int parity = nextStep % 2;
                        return media;
                    }
                }
            }
            // Reached for an unknown type, or for a hash match whose text differs. Color.argb(0,
            // 0, 0, 0) is 0, so the message count is 28.
            int messageCount = Color.argb(0, 0, 0, 0) + 28;
            Object[] message = new Object[1];
            decodeInts(new int[]{}, messageCount, message);
            String text = ((String) message[0]).intern();
            throw new JsonParseException(text);
        }
        // Reached only for an element that is not a JSON object.
        int count = 28 - (android.os.Process.myTid() >> 22);
        Object[] result = new Object[1];
        decodeInts(new int[]{}, count, result);
        String message = ((String) result[0]).intern();
        throw new JsonParseException(message);
    }

    /**
     * Requires the tag, the first string and the string list, each missing one giving a
     * JsonParseException; a missing map becomes empty. A null context leaves the tag null and so
     * ends in the final throw.
     */
    private static OzAbstractMedia.OzDocumentPhoto parseDocumentPhoto(JsonDeserializationContext context,
            JsonObject json) {
        Object creator = OzAbstractMedia.OzDocumentPhoto.CREATOR;
        Map stringMap = null;
        OzMediaTag mediaTag;
        if (context != null) {
            char keyChar = (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 39800);
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            int shift = -1632559448 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
            Object[] result = new Object[1];
            decodeChars(keyChar, "\0\0\0\0", "", shift, "", result);
            mediaTag = (OzMediaTag) context.deserialize(json.get(((String) result[0]).intern()), OzMediaTag.class);
        } else {
            mediaTag = null;
        }
        if (mediaTag != null) {
            String firstString;
            if (context != null) {
                int count = ExpandableListView.getPackedPositionGroup(0L) + 9;
                Object[] result = new Object[1];
                decodeInts(new int[]{}, count, result);
                firstString = (String) context.deserialize(json.get(((String) result[0]).intern()), String.class);
            } else {
                firstString = null;
            }
            if (firstString != null) {
                List stringList;
                if (context != null) {
                    // TextUtils.indexOf("", "") is 0, so the count is 14.
                    int count = 14 - TextUtils.indexOf("", "");
                    Object[] result = new Object[1];
                    decodeInts(new int[]{}, count, result);
                    stringList = (List) context.deserialize(json.get(((String) result[0]).intern()),
                            TypeToken.getParameterized(List.class, String.class).getType());
                } else {
                    stringList = null;
                }
                if (stringList != null) {
                    if (context != null) {
                        // TextUtils.indexOf("", '0', 0) is -1, so the count is 9.
                        int count = 8 - TextUtils.indexOf("", '0', 0);
                        Object[] result = new Object[1];
                        decodeInts(new int[]{}, count, result);
                        stringMap = (Map) context.deserialize(json.get(((String) result[0]).intern()),
                                TypeToken.getParameterized(Map.class, String.class, String.class).getType());
                    }
                    // A map that is absent or was not read becomes Kotlin's empty map, so the
                    // photo never holds a null map.
                    Map resolvedMap = stringMap == null ? MapsKt.emptyMap() : stringMap;
                    return new OzAbstractMedia.OzDocumentPhoto(mediaTag, firstString, stringList, resolvedMap);
                }
                // Reached when the string list is missing; this message comes from the
                // character-stream decoder.
                char keyChar = (char) (20382 - View.MeasureSpec.makeMeasureSpec(0, 0));
                float complexToFloat = TypedValue.complexToFloat(0);
                int shift = (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) - 1481516488;
                Object[] result = new Object[1];
                decodeChars(keyChar, "\0\0\0\0", "", shift, "", result);
                String message = ((String) result[0]).intern();
                throw new JsonParseException(message);
            }
            // Reached when the first string is missing.
            int count = Drawable.resolveOpacity(0, 0) + 50;
            Object[] result = new Object[1];
            decodeInts(new int[]{}, count, result);
            String message = ((String) result[0]).intern();
            throw new JsonParseException(message);
        }
        // Reached when the media tag is missing or the context is null.
        int count = 44 - (KeyEvent.getMaxKeyCode() >> 16);
        Object[] result = new Object[1];
        decodeInts(new int[]{}, count, result);
        String message = ((String) result[0]).intern();
        throw new JsonParseException(message);
    }

    /**
     * Requires the tag, the first string and the string list, each missing one giving a
     * JsonParseException. The second string may be null and a missing map becomes empty; in the
     * constructor the second string sits between the list and the map.
     */
    private static OzAbstractMedia.OzShotSet parseShotSet(JsonDeserializationContext context, JsonObject json) {
        Object creator = OzAbstractMedia.OzShotSet.CREATOR;
        Map stringMap = null;
        OzMediaTag mediaTag;
        if (context != null) {
            long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
            char keyChar = (char) ((elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 39799);
            int shift = -1632559449 - TextUtils.getOffsetBefore("", 0);
            Object[] result = new Object[1];
            decodeChars(keyChar, "\0\0\0\0", "", shift, "", result);
            mediaTag = (OzMediaTag) context.deserialize(json.get(((String) result[0]).intern()), OzMediaTag.class);
        } else {
            mediaTag = null;
        }
        if (mediaTag != null) {
            String firstString;
            if (context != null) {
                char keyChar = (char) (ExpandableListView.getPackedPositionChild(0L) + 1);
                int shift = View.resolveSize(0, 0) - 372481161;
                Object[] result = new Object[1];
                decodeChars(keyChar, "\0\0\0\0", "", shift, "", result);
                firstString = (String) context.deserialize(json.get(((String) result[0]).intern()), String.class);
            } else {
                firstString = null;
            }
            if (firstString != null) {
                List stringList;
                if (context != null) {
                    float length = PointF.length(0.0F, 0.0F);
                    // PointF.length(0, 0) is 0, so the count is 14.
                    int count = 14 - (length > 0.0F ? 1 : length == 0.0F ? 0 : -1);
                    Object[] result = new Object[1];
                    decodeInts(new int[]{}, count, result);
                    stringList = (List) context.deserialize(json.get(((String) result[0]).intern()),
                            TypeToken.getParameterized(List.class, String.class).getType());
                } else {
                    stringList = null;
                }
                if (stringList != null) {
                    String secondString;
                    if (context != null) {
                        char keyChar = (char) (TextUtils.getOffsetAfter("", 0) + 47121);
                        // getMirror('0') returns '0' (48), so the shift is 0.
                        int shift = 48 - AndroidCharacter.getMirror('0');
                        Object[] result = new Object[1];
                        decodeChars(keyChar, "\0\0\0\0", "", shift, "", result);
                        secondString = (String) context.deserialize(json.get(((String) result[0]).intern()),
                                String.class);
                    } else {
                        secondString = null;
                    }
                    if (context != null) {
                        // TextUtils.indexOf("", '0', 0) is -1, so the count is 9.
                        int count = 8 - TextUtils.indexOf("", '0', 0);
                        Object[] result = new Object[1];
                        decodeInts(new int[]{}, count, result);
                        stringMap = (Map) context.deserialize(json.get(((String) result[0]).intern()),
                                TypeToken.getParameterized(Map.class, String.class, String.class).getType());
                    }
                    Map resolvedMap = stringMap == null ? MapsKt.emptyMap() : stringMap;
                    return new OzAbstractMedia.OzShotSet(mediaTag, firstString, stringList, secondString, resolvedMap);
                }
                // Reached when the string list is missing.
                int count = 49 - TextUtils.indexOf("", "", 0, 0);
                Object[] result = new Object[1];
                decodeInts(new int[]{}, count, result);
                String message = ((String) result[0]).intern();
                throw new JsonParseException(message);
            }
            // Reached when the first string is missing.
            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            int count = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 45;
            Object[] result = new Object[1];
            decodeInts(new int[]{}, count, result);
            String message = ((String) result[0]).intern();
            throw new JsonParseException(message);
        }
        // TextUtils.indexOf("", '0') is -1, so keyChar is 0. This path handles a missing tag or a
        // null context.
        char keyChar = (char) (-1 - TextUtils.indexOf("", '0'));
        int shift = ViewConfiguration.getScrollDefaultDelay() >> 16;
        Object[] result = new Object[1];
        decodeChars(keyChar, "\0\0\0\0", "", shift, "", result);
        String message = ((String) result[0]).intern();
        throw new JsonParseException(message);
    }

    @Override
    public Object deserialize(JsonElement element, Type type, JsonDeserializationContext context) {
        // Steps stateValue from stateIndex. Both branches that follow hand element and context to
        // parseMedia, which ignores the type argument.
        int step = stateIndex + 27;
        stateValue = step % 128;
        int parity = step % 2;
        int zero = 0;
        if ((parity != 0 ? 0 : 1) != 0) {
            OzAbstractMedia media = parseMedia(element, type, context);
            int nextStep = stateValue + 17;
            stateIndex = nextStep % 128;
            if ((nextStep % 2 != 0 ? 1 : zero) == 1) {
                return media;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }
        parseMedia(element, type, context);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Builds a short method name from the key table.
    private static void decodeKey(int first, byte second, int third, Object[] out) {
        // The output length is third * 4 + 1 and the first byte is 109 - first * 4. Each later
        // byte is the previous one minus table[index], with index starting at 4 - second * 4. With
        // second 0 and third 1, for example, it writes 5 bytes and reads table[4] to table[7].
        byte[] table = key;
        int value = 109 - first * 4;
        int index = 3 - second * 4;
        int size = third * 4 + 1;
        byte[] bytes = new byte[size];
        int position = -1;
        int last = size - 1;
        if (table == null) {
            // If key has not been set yet, the start value is mirrored to last - value before the
            // first byte is written.
            value = -value + last;
            position = -1;
        }
        while (true) {
            index++;
            position++;
            bytes[position] = (byte) value;
            // Returns right after the last byte is written, so the table entry after it is never
            // read.
            if (position == last) {
                // This String constructor sets each char's high byte to 0 and its low byte to the
                // byte, so the bytes become chars 0 to 255.
                out[0] = new String(bytes, 0);
                return;
            }
            value = -table[index] + value;
        }
    }

    /**
     * The static initializer calls this, so key is non-null before any decoder runs.
     */
    static void initKeys() {
        key = new byte[]{};
    }

    // Throws any Throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At each call site T is inferred as RuntimeException, so the compiler accepts the call.
        // The cast is erased at runtime, so the original throwable propagates unchanged, and the
        // declared return type lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
