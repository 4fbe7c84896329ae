/*
 * Declares a contract that turns a byte array plus options and model into a string, with a second
 * three-string lookup, and a nested static helper class. `decryptWithDefaults` either nulls
 * arguments according to bit flags and forwards to the instance's `decrypt`, or, given a non-null
 * last argument, builds a message with `decodeBlock` and throws it. `decodeBlock` first unwraps
 * the static key schedule through a reflectively resolved int-to-int method. It then runs sixteen
 * swap-and-mix rounds per pair of ints, calling further reflective methods cached in
 * `ReflectionCache.methodCache`. `buildName` supplies those method names from the byte table that
 * `initKeys` fills during class initialization.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public interface Decrypter {
    String decrypt(byte data[], DecryptOptions isfrontcameraneeded, DecryptModel modelv2);

    String lookup(String mimeType, String format, String data);

    /**
     * Holds class-wide state: a name byte table filled by `initKeys`, two pairs of counters kept
     * in 0..127 by the modulo steps in the methods below, and the key schedule that `decodeBlock`
     * reads.
     */
    final class DefaultImpls {
        /**
         * Field initializers and the static block run in textual order, so this null is replaced
         * by `initKeys` before any method of the class can run.
         */
        private static byte[] nameBytes = null;
        private static int nameSeed = 0;
        private static int flowState;
        private static int flowStep;
        private static int defaultsState;
        private static int defaultsStep;
        /**
         * Stored in wrapped form; `decodeBlock` passes each element through a reflective method
         * before using it as a round key.
         */
        private static int[] keySchedule;

        static {
            // `buildName` reads `nameBytes`, so `initKeys` must run before any lookup; placing it
            // first in the static block ensures that.
            initKeys();
            flowState = 0;
            flowStep = 1;
            defaultsState = 0;
            defaultsStep = 1;
            keySchedule = new int[]{};
        }

        // Decodes a string from pairs of ints, 16 rounds per block, using the key schedule.
        private static void decodeBlock(int[] encoded, int outputLength, Object[] out) {
            // Every failure, including the checked exceptions from reflection, ends in
            // `rethrowUnchecked`, so the method needs no throws clause.
            try {
                BlockCipherState state = new BlockCipherState();
                char[] block = new char[4];
                // Each int yields two chars (its high and low 16 bits), so n ints fill 2n chars;
                // `outputLength` later trims the string.
                char[] chars = new char[encoded.length * 2];
                int[] keys = DefaultImpls.keySchedule;
                Throwable failure;
                // Any failure while unwrapping keys records the throwable and breaks out of this
                // labeled block to the rethrow after it.
                decode: {
                    if (keys != null) {
                        int keyCount = keys.length;
                        int[] unwrapped = new int[keyCount];
                        int step = flowStep + 95;
                        flowState = step % 128;
                        int parity = step % 2;
                        int index = 0;
                        while (index < keyCount) {
                            int innerStep = flowStep + 25;
                            flowState = innerStep % 128;
                            // Both branches look up the same cache key and invoke the method with
                            // the current key; which branch runs depends only on the counter's
                            // parity.
                            if (innerStep % 2 != 0) {
                                int key = keys[index];
                                int value;
                                try {
                                    Object[] args = {key};
                                    Map cache = ReflectionCache.methodCache;
                                    // The resolved Method is cached under a fixed key, so class
                                    // resolution and `buildName` run only on a cache miss; later
                                    // calls reuse the cached Method.
                                    Object method = cache.get(556071934);
                                    if (method == null) {
                                        Class type = (Class) ReflectionCache.resolveClass(1995
                                                - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                                (ViewConfiguration.getTouchSlop() >> 8) + 27,
                                                (char) ((ViewConfiguration.getDoubleTapTimeout() >> 16) + 51863));
                                        byte seed = (byte) 0;
                                        byte offset = (byte) seed;
                                        Object[] name = new Object[1];
                                        // Here count and offset are both 0, so `buildName` makes a
                                        // one-byte name: size = 1 - 0*3 = 1.
                                        buildName(seed, offset, (byte) (offset - 1), name);
                                        method = type.getMethod((String) name[0], int.class);
                                        cache.put(556071934, method);
                                    }
                                    // A null receiver means the target must be static; the boxed
                                    // Integer result is unboxed into `unwrapped`.
                                    value = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    // Reflection wraps exceptions thrown by the target; the
                                    // handler after the labeled block throws the wrapped cause in
                                    // preference to the wrapper.
                                    failure = thrown;
                                    break decode;
                                }
                                unwrapped[index] = value;
                                index >>= 0;
                            } else {
                                int key = keys[index];
                                int value;
                                try {
                                    Object[] args = {key};
                                    Map cache = ReflectionCache.methodCache;
                                    Object method = cache.get(556071934);
                                    if (method == null) {
                                        Class type = (Class) ReflectionCache.resolveClass((ViewConfiguration.getDoubleTapTimeout()
                                                >> 16) + 1995, TextUtils.getCapsMode("", 0, 0) + 27,
                                                (char) (Color.green(0) + 51863));
                                        byte seed = (byte) 0;
                                        byte offset = (byte) seed;
                                        Object[] name = new Object[1];
                                        buildName(seed, offset, (byte) (offset - 1), name);
                                        method = type.getMethod((String) name[0], int.class);
                                        cache.put(556071934, method);
                                    }
                                    value = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break decode;
                                }
                                unwrapped[index] = value;
                                index++;
                            }
                        }
                        // From here on, `keys` holds unwrapped values, and its length fixes how
                        // many round keys are copied.
                        keys = unwrapped;
                    }
                    int totalKeys = keys.length;
                    int[] roundKeys = new int[totalKeys];
                    // The schedule is unwrapped a second time, and it is this copy whose values go
                    // into `roundKeys`.
                    int[] source = DefaultImpls.keySchedule;
                    if (source != null) {
                        int step = flowStep + 5;
                        flowState = step % 128;
                        int parity = step % 2;
                        int sourceCount = source.length;
                        int[] unwrappedSource = new int[sourceCount];
                        // The 82/55 comparison reduces to index < sourceCount.
                        for (int index = 0; (index < sourceCount ? 82 : 55) == 82; index++) {
                            int innerStep = flowState + 79;
                            flowStep = innerStep % 128;
                            int innerParity = innerStep % 2;
                            int key = source[index];
                            int value;
                            try {
                                Object[] args = {key};
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(556071934);
                                if (method == null) {
                                    float minVolume = AudioTrack.getMinVolume();
                                    Class type = (Class) ReflectionCache.resolveClass((minVolume > 0.0F ? 1
                                            : minVolume == 0.0F ? 0 : -1) + 1995,
                                            (ViewConfiguration.getFadingEdgeLength() >> 16) + 27,
                                            (char) (51863 - TextUtils.getCapsMode("", 0, 0)));
                                    byte seed = (byte) 0;
                                    byte offset = (byte) seed;
                                    Object[] name = new Object[1];
                                    buildName(seed, offset, (byte) (offset - 1), name);
                                    method = type.getMethod((String) name[0], int.class);
                                    cache.put(556071934, method);
                                }
                                value = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break decode;
                            }
                            unwrappedSource[index] = value;
                        }
                        source = unwrappedSource;
                    }
                    System.arraycopy(source, 0, roundKeys, 0, totalKeys);
                    // Only the reflective calls that receive state can move `state.index` inside
                    // the loop; the local position increments are never written back.
                    state.index = 0;
                    // Each pass decodes one block. The loop returns normally once `state.index`
                    // reaches `encoded.length`, while a failed reflective call breaks out to the
                    // rethrow below.
                    rounds: while (true) {
                        int position = state.index;
                        if (position < encoded.length) {
                            int step = flowState + 105;
                            flowStep = step % 128;
                            int parity = step % 2;
                            int first = encoded[position];
                            char high = block[0] = (char) (first >> 16);
                            char low = block[1] = (char) first;
                            // Reads `encoded[position + 1]`, so `encoded` must hold an even number
                            // of ints.
                            char nextHigh = block[2] = (char) (encoded[position + 1] >> 16);
                            position++;
                            char nextLow = block[3] = (char) encoded[position];
                            // Reassembling the two chars restores the original int: for
                            // 0x12345678, high is 0x1234, low is 0x5678, and left is 0x12345678
                            // again.
                            state.left = (high << 16) + low;
                            state.right = (nextHigh << 16) + nextLow;
                            BlockCipherState.prepareKeys(roundKeys);
                            int roundStep = flowStep + 17;
                            flowState = roundStep % 128;
                            int roundParity = roundStep % 2;
                            int round = 0;
                            // `roundKeys` needs at least 18 entries: rounds use indices 0..15, and
                            // 16 and 17 are applied after the loop.
                            while (round < 16) {
                                // The `^=` stores the key-mixed value back into `state.left`
                                // before the reflective call, which receives state along with the
                                // mixed int.
                                int mixed = BlockCipherState.roundFunction(state.left ^= roundKeys[round]);
                                int value;
                                try {
                                    Object[] args = new Object[4];
                                    args[3] = state;
                                    args[2] = state;
                                    args[1] = mixed;
                                    args[0] = state;
                                    Map cache = ReflectionCache.methodCache;
                                    Object method = cache.get(1314769320);
                                    if (method == null) {
                                        int classId = 2105 - (KeyEvent.getMaxKeyCode() >> 16);
                                        float complexToFloat = TypedValue.complexToFloat(0);
                                        Class type = (Class) ReflectionCache.resolveClass(classId,
                                                39 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                                                (char) Color.green(0));
                                        byte seed = (byte) 1;
                                        byte offset = (byte) (seed - 1);
                                        Object[] name = new Object[1];
                                        buildName(seed, offset, (byte) (offset - 1), name);
                                        method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                                                Object.class);
                                        cache.put(1314769320, method);
                                    }
                                    value = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    failure = thrown;
                                    break rounds;
                                }
                                // Halves swap each round: the old right becomes left, and the
                                // reflective result becomes the new right.
                                state.left = state.right;
                                state.right = value;
                                round++;
                                int loopStep = flowState + 43;
                                flowStep = loopStep % 128;
                                int loopParity = loopStep % 2;
                            }
                            // After the sixteenth round the halves are un-swapped and mixed with
                            // the last two keys: right becomes left ^ k16, and left becomes right
                            // ^ k17.
                            int left = state.left;
                            int right = state.right;
                            int newRight = left ^ roundKeys[16];
                            state.right = newRight;
                            int newLeft = right ^ roundKeys[17];
                            state.left = newLeft;
                            // The unsigned shift splits each half into two 16-bit chars; for
                            // 0xABCD1234 these are 0xABCD and then 0x1234.
                            block[0] = (char) (newLeft >>> 16);
                            block[1] = (char) newLeft;
                            block[2] = (char) (newRight >>> 16);
                            block[3] = (char) newRight;
                            BlockCipherState.prepareKeys(roundKeys);
                            int blockIndex = state.index;
                            // The ints at positions i and i+1 map to chars 2i..2i+3; for example,
                            // index 0 fills chars 0..3 and index 2 fills chars 4..7.
                            chars[blockIndex * 2] = block[0];
                            chars[blockIndex * 2 + 1] = block[1];
                            chars[blockIndex * 2 + 2] = block[2];
                            chars[blockIndex * 2 + 3] = block[3];
                            try {
                                Object[] args = new Object[2];
                                args[1] = state;
                                args[0] = state;
                                Map cache = ReflectionCache.methodCache;
                                Object method = cache.get(-686089221);
                                if (method == null) {
                                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                    long zoomControlsTimeout1 = ViewConfiguration.getZoomControlsTimeout();
                                    method = ((Class) ReflectionCache.resolveClass((zoomControlsTimeout < 0L ? -1
                                            : zoomControlsTimeout == 0L ? 0 : 1) + 57,
                                            47 - (zoomControlsTimeout1 < 0L ? -1 : zoomControlsTimeout1 == 0L ? 0 : 1),
                                            (char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 12587)))
                                            .getMethod("", Object.class, Object.class);
                                    cache.put(-686089221, method);
                                }
                                ((Method) method).invoke(null, args);
                                // Restarts the loop so the next block is read from whatever
                                // `state.index` now holds.
                                continue;
                            } catch (Throwable thrown) {
                                failure = thrown;
                                break;
                            }
                        }
                        // `outputLength` must not exceed `chars.length` (twice `encoded.length`),
                        // or the String constructor throws; a smaller value drops trailing chars.
                        out[0] = new String(chars, 0, outputLength);
                        return;
                    }
                }
                // A wrapper exception carries the real failure as its cause, which is thrown
                // instead of the wrapper when present.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            } catch (Throwable undeclared) {
                throw rethrowUnchecked(undeclared);
            }
        }

        /**
         * Bit 2 of flags replaces the options with null, and bit 4 replaces the model; for
         * example, flags 6 nulls both and flags 0 passes both through. A non-null last argument
         * skips the call entirely.
         */
        public static String decryptWithDefaults(Decrypter instance, byte data[],
                DecryptOptions isfrontcameraneeded, DecryptModel modelv2, int flags, Object defaultImpls) {
            if (defaultImpls == null) {
                if ((flags & 2) != 0) {
                    int step = defaultsState + 79;
                    DefaultImpls.defaultsStep = step % 128;
                    int parity = step % 2;
                    isfrontcameraneeded = null;
                }
                // The 80/53 ternary reduces to (flags & 4) != 0.
                if (((flags & 4) != 0 ? 80 : 53) != 53) {
                    int current = DefaultImpls.defaultsStep;
                    int step = current + 107;
                    defaultsState = step % 128;
                    int parity = step % 2;
                    int nextStep = current + 121;
                    defaultsState = nextStep % 128;
                    int nextParity = nextStep % 2;
                    modelv2 = null;
                }
                return instance.decrypt(data, isfrontcameraneeded, modelv2);
            }
            int[] encoded = {};
            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
            // The result is 81 plus the sign of the timeout (-1, 0 or 1), so it is 80, 81 or 82.
            int length = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 81;
            Object[] out = new Object[1];
            decodeBlock(encoded, length, out);
            // Interning returns the canonical instance of the decoded text, which becomes the
            // exception message.
            String message = ((String) out[0]).intern();
            throw new UnsupportedOperationException(message);
        }

        // Builds a reflective member name from the byte table.
        private static void buildName(int base, byte count, short offset, Object[] out) {
            byte[] table = nameBytes;
            // Each unit of count removes three bytes from a base of one; every call in
            // `decodeBlock` passes count 0, which gives a single byte.
            int size = 1 - count * 3;
            int position = offset + 4;
            int value = 108 - base;
            byte[] bytes = new byte[size];
            int filled;
            // The branches differ only in the starting value: when there is no table, size is
            // added to it.
            if (table == null) {
                value += size;
                filled = 0;
            } else {
                filled = 0;
            }
            while (true) {
                position++;
                bytes[filled] = (byte) value;
                if (++filled == size) {
                    // The hibyte constructor with 0 maps each byte b to the char (b & 0xFF).
                    out[0] = new String(bytes, 0);
                    return;
                }
                // Later bytes are running sums of table entries; position is incremented before
                // each read, so the first entry read is at offset + 5.
                value += table[position];
            }
        }

        static void initKeys() {
            nameBytes = new byte[]{};
            nameSeed = 118;
        }

        /**
         * The cast to T is erased at runtime, so any Throwable, checked or not, propagates
         * unchanged. The RuntimeException return type only lets callers write `throw` before the
         * call.
         */
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
