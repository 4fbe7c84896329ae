/*
 * Converts values of type P to R, and apply forwards to map, so an implementation supplies only
 * map. DefaultImpls.applyDefault calls apply after optionally replacing the input with null
 * according to a bit mask, and it throws UnsupportedOperationException with a decoded message when
 * a non-null marker is passed. The message comes from decodeBlocks, a 16-round Feistel-style
 * decode over pairs of ints. Its key resolution, round combining and per-block finishing are
 * reflected helpers resolved through ClassResolver and cached in ClassResolver.methodCache, with
 * names produced by decodeName from nameTable. The static counters are shared mutable state
 * rewritten on each call.
 */
package io.unico.sdk.capture;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewConfiguration;

import java.lang.reflect.Method;
import java.util.Map;

public interface Mapper<P, R> {

    R map(P input);

    /**
     * Only delegates, so overriding map changes both entry points.
     */
    default R apply(P input) { return map(input); }

    final class DefaultImpls {
        /**
         * Byte source for decodeName; it is reassigned by initNameTable during class
         * initialization.
         */
        private static byte[] nameTable = null;
        private static int nameShift = 0;
        /**
         * Each counter update takes a sum modulo 128, keeping the values in 0..127 from their
         * starting points.
         */
        private static int decodeCounterLow;
        private static int decodeCounterHigh;
        private static int callCounterLow;
        private static int callCounterHigh;
        /**
         * Raw key values. decodeBlocks passes each one through a reflected int-to-int helper
         * before use, and needs at least 18 entries: 16 round keys plus two finishing keys at
         * indexes 16 and 17.
         */
        private static int[] keySchedule;

        static {
            // Must run before any decodeName call so the table is assigned.
            initNameTable();
            decodeCounterLow = 0;
            decodeCounterHigh = 1;
            callCounterLow = 0;
            callCounterHigh = 1;
            keySchedule = new int[]{};
        }

        // Decodes the block-encrypted characters into a string stored in out[0].
        private static void decodeBlocks(int[] blocks, int length, Object[] out) {
            try {
                // Holds the left and right halves and the block offset, and is shared with the
                // reflected helpers.
                CipherBlock block = new CipherBlock();
                // Scratch space for the four 16-bit chars that one pair of ints unpacks to.
                char[] word = new char[4];
                // Each int yields two chars, so blocks of two ints fill four chars; the length
                // argument later trims the result.
                char[] chars = new char[blocks.length * 2];
                int[] keys = DefaultImpls.keySchedule;
                Throwable error;
                resolveKeys: {
                    // Each key goes through the reflected helper into a fresh array, so
                    // keySchedule itself is not modified. Only this array's length is used
                    // afterward, as keyCount; the values placed in roundKeys come from the second
                    // pass over keySchedule below.
                    if (keys != null) {
                        int flow = decodeCounterLow + 33;
                        decodeCounterHigh = flow % 128;
                        int[] resolved;
                        int count;
                        if (flow % 2 == 0) {
                            count = keys.length;
                            resolved = new int[count];
                        } else {
                            count = keys.length;
                            resolved = new int[count];
                        }
                        for (int k = 0; k < count; k++) {
                            int step = decodeCounterLow + 123;
                            decodeCounterHigh = step % 128;
                            int stepParity = step % 2;
                            int key = keys[k];
                            int resolvedKey;
                            try {
                                Object[] args = {key};
                                Map cache = ClassResolver.methodCache;
                                // Looks up a lazily cached helper: on a miss, the class is
                                // resolved through ClassResolver, its name is decoded with
                                // decodeName and the Method is stored under a fixed key.
                                Object method = cache.get(556071934);
                                if (method == null) {
                                    long elapsedRealtime = SystemClock.elapsedRealtime();
                                    int classId = 1996 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1);
                                    int classLength = TextUtils.lastIndexOf("", '0', 0, 0) + 28;
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    Class type = (Class) ClassResolver.resolveClass(classId, classLength,
                                            (char) (51864 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)));
                                    byte start = (byte) 1;
                                    byte nameOffset = (byte) -start;
                                    Object[] name = new Object[1];
                                    decodeName(start, nameOffset, (byte) (nameOffset + 1), name);
                                    method = type.getMethod((String) name[0], int.class);
                                    cache.put(556071934, method);
                                }
                                resolvedKey = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                // Any failure leaves resolveKeys and reaches the cause-unwrapping
                                // code at the end.
                                error = thrown;
                                break resolveKeys;
                            }
                            resolved[k] = resolvedKey;
                        }
                        keys = resolved;
                    }
                    // roundKeys is sized to the resolved key count.
                    int keyCount = keys.length;
                    int[] roundKeys = new int[keyCount];
                    int[] schedule = DefaultImpls.keySchedule;
                    // The 47/48 comparison is true exactly when the schedule is non-null.
                    if ((schedule != null ? 47 : 48) != 48) {
                        int scheduleLength = schedule.length;
                        int[] resolvedSchedule = new int[scheduleLength];
                        int k = 0;
                        while (k < scheduleLength) {
                            int key = schedule[k];
                            int resolvedKey;
                            try {
                                Object[] args = {key};
                                Map cache = ClassResolver.methodCache;
                                // Uses the same cache key as the first pass, so whichever pass
                                // resolves the helper first supplies it to the other.
                                Object method = cache.get(556071934);
                                if (method == null) {
                                    Class type = (Class) ClassResolver.resolveClass(Color.rgb(0, 0, 0) + 16779211,
                                            27 - (ViewConfiguration.getEdgeSlop() >> 16),
                                            (char) (51863 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)));
                                    byte start = (byte) 1;
                                    byte nameOffset = (byte) -start;
                                    Object[] name = new Object[1];
                                    decodeName(start, nameOffset, (byte) (nameOffset + 1), name);
                                    method = type.getMethod((String) name[0], int.class);
                                    cache.put(556071934, method);
                                }
                                resolvedKey = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable thrown) {
                                error = thrown;
                                break resolveKeys;
                            }
                            resolvedSchedule[k] = resolvedKey;
                            k++;
                            int step = decodeCounterHigh + 103;
                            decodeCounterLow = step % 128;
                            int stepParity = step % 2;
                        }
                        schedule = resolvedSchedule;
                    }
                    // Both arrays come from keySchedule and have the same length, so all keyCount
                    // entries are copied.
                    System.arraycopy(schedule, 0, roundKeys, 0, keyCount);
                    // block.offset is not incremented anywhere in this method; the local offset++
                    // below only selects the second int of the pair.
                    block.offset = 0;
                    rounds: while (true) {
                        int offset = block.offset;
                        if (offset < blocks.length) {
                            int step = decodeCounterHigh + 113;
                            decodeCounterLow = step % 128;
                            int stepParity = step % 2;
                            // Unpacks two ints into four 16-bit chars (0x00410042 gives 0x0041 and
                            // 0x0042), so blocks needs an even length or the last pair reads past
                            // the end.
                            int first = blocks[offset];
                            char high = word[0] = (char) (first >> 16);
                            char low = word[1] = (char) first;
                            char nextHigh = word[2] = (char) (blocks[offset + 1] >> 16);
                            offset++;
                            char nextLow = word[3] = (char) blocks[offset];
                            // Reassembling high << 16 plus low gives back the original int,
                            // including negative values.
                            block.left = (high << 16) + low;
                            block.right = (nextHigh << 16) + nextLow;
                            // The round keys are mixed before and after each block, so each block
                            // is decoded with a different key state and the blocks must be
                            // processed in order.
                            CipherBlock.mixKeys(roundKeys);
                            // In each of the 16 rounds, left is XORed with that round's key and
                            // passed through round; the helper combines the result with the block
                            // into a new right half, and then the halves swap.
                            for (int roundIndex = 0; roundIndex < 16; roundIndex++) {
                                int mixed = CipherBlock.round(block.left ^= roundKeys[roundIndex]);
                                int swapped;
                                try {
                                    Object[] args = new Object[4];
                                    args[3] = block;
                                    args[2] = block;
                                    args[1] = mixed;
                                    args[0] = block;
                                    Map cache = ClassResolver.methodCache;
                                    Object method = cache.get(1314769320);
                                    if (method == null) {
                                        Class type = (Class) ClassResolver.resolveClass(2105
                                                - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                                TextUtils.lastIndexOf("", '0') + 40,
                                                (char) (ViewConfiguration.getLongPressTimeout() >> 16));
                                        byte start = (byte) 0;
                                        byte nameOffset = (byte) (start - 1);
                                        Object[] name = new Object[1];
                                        decodeName(start, nameOffset, (byte) (nameOffset + 1), name);
                                        method = type.getMethod((String) name[0], Object.class, int.class, Object.class,
                                                Object.class);
                                        cache.put(1314769320, method);
                                    }
                                    swapped = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable thrown) {
                                    error = thrown;
                                    break rounds;
                                }
                                block.left = block.right;
                                block.right = swapped;
                            }
                            int left = block.left;
                            int right = block.right;
                            // Final step: the last swap is undone and the halves are XORed with
                            // keys 16 and 17.
                            int newRight = left ^ roundKeys[16];
                            block.right = newRight;
                            int newLeft = right ^ roundKeys[17];
                            block.left = newLeft;
                            // Splits the halves back into four chars, high half first.
                            word[0] = (char) (newLeft >>> 16);
                            word[1] = (char) newLeft;
                            word[2] = (char) (newRight >>> 16);
                            word[3] = (char) newRight;
                            CipherBlock.mixKeys(roundKeys);
                            int position = block.offset;
                            // Writes four chars starting at position * 2: a block at offset 2
                            // fills chars 4 to 7.
                            chars[position * 2] = word[0];
                            chars[position * 2 + 1] = word[1];
                            chars[position * 2 + 2] = word[2];
                            chars[position * 2 + 3] = word[3];
                            // This finishing helper receives the block twice and its return value
                            // is ignored; after it runs, the loop continues with the next block.
                            try {
                                Object[] args = new Object[2];
                                args[1] = block;
                                args[0] = block;
                                Map cache = ClassResolver.methodCache;
                                Object method = cache.get(-686089221);
                                if (method == null) {
                                    float maxVolume = AudioTrack.getMaxVolume();
                                    method = ((Class) ClassResolver.resolveClass((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1)
                                            + 57, 46 - Color.argb(0, 0, 0, 0),
                                            (char) (Gravity.getAbsoluteGravity(0, 0) + 12587)))
                                            .getMethod("", Object.class, Object.class);
                                    cache.put(-686089221, method);
                                }
                                ((Method) method).invoke(null, args);
                                continue;
                            } catch (Throwable thrown) {
                                // Leaves the rounds loop and falls through to the cause-unwrapping
                                // code.
                                error = thrown;
                                break;
                            }
                        }
                        // Only the first length chars become the string, so length must not exceed
                        // chars.length.
                        out[0] = new String(chars, 0, length);
                        return;
                    }
                }
                // Method.invoke wraps helper exceptions, so the cause is rethrown when present.
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            } catch (Throwable undeclared) {
                // Rethrows checked exceptions without declaring them.
                throw rethrowUnchecked(undeclared);
            }
        }

        // Calls apply with defaulted arguments; a non-null marker is rejected.
        public static Object applyDefault(Mapper mapper, Object input, int mask, Object marker) {
            // The parity of flow picks the path: with callCounterHigh at its initial 1, flow is 2,
            // which is even, so the mapping path runs.
            int flow = callCounterHigh + 1;
            int next = flow % 128;
            callCounterLow = next;
            if ((flow % 2 != 0 ? 1 : 0) == 0) {
                if (marker == null) {
                    // Bit 0 of mask set means the input is replaced by null: masks 1 and 3 pass
                    // null, mask 2 keeps the input.
                    if (((mask & 1) != 0 ? 95 : 4) != 4) {
                        next += 91;
                        callCounterHigh = next % 128;
                        int parity = next % 2;
                        input = null;
                    }
                    // Delegates to apply, which calls map.
                    return mapper.apply(input);
                }
                // A non-null marker is rejected with an UnsupportedOperationException whose
                // message decodeBlocks produces and which is interned.
                int[] blocks = {};
                int length = 82 - Drawable.resolveOpacity(0, 0);
                Object[] out = new Object[1];
                decodeBlocks(blocks, length, out);
                String message = ((String) out[0]).intern();
                throw new UnsupportedOperationException(message);
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        }

        // Decodes an obfuscated name from the name table into out[0].
        private static void decodeName(short start, int offset, short size, Object[] out) {
            // Reads nameTable from offset + 4, and the first byte is start + 107. Each later byte
            // subtracts the next table byte from the running value. The output length is 1 - size
            // * 3, so size 0 gives 1 byte and size -1 gives 4, while size 1 gives -2 and
            // NegativeArraySizeException.
            int position = offset + 4;
            int value = start + 107;
            byte[] table = nameTable;
            int length = 1 - size * 3;
            byte[] bytes = new byte[length];
            int last = length - 1;
            int index;
            // A null table replaces the starting value with last - position.
            if (table == null) {
                value = -position + last;
                index = 0;
            } else {
                index = 0;
            }
            while (true) {
                // The cast keeps the low 8 bits of the running value.
                bytes[index] = (byte) value;
                if (index == last) {
                    // The high byte is 0, so each byte becomes a char in 0..255.
                    out[0] = new String(bytes, 0);
                    return;
                }
                position++;
                index++;
                value = -table[position] + value;
            }
        }

        /**
         * Invoked from the static initializer before any decode.
         */
        static void initNameTable() {
            nameTable = new byte[]{};
            nameShift = 24;
        }

        /**
         * The unchecked cast lets any Throwable leave without a throws clause; the return type
         * exists only so callers can write throw.
         */
        private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
