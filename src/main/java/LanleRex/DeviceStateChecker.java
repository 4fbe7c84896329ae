/*
 * Answers three yes/no questions about the device through an Android Context: whether either of
 * two integer extras on a sticky broadcast holds a matching value, whether an external input
 * device is attached, and whether an external keyboard is attached. Each public check gets its
 * intent action, extra names and system service name from decodeString. decodeString rebuilds a
 * string from a pair-substitution table and a key, using helper methods found by reflection
 * through RuntimeLoader and cached in its methodCache. The static counters are shared by every
 * instance and every call, and their parity picks branches, so the path taken by decodeString and
 * hasExternalInputDevice depends on earlier calls.
 */
package LanleRex;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.input.InputManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Method;
import java.util.Map;

public class DeviceStateChecker {
    /**
     * Each update adds a constant to the partner counter and keeps the sum modulo 128, so these
     * values stay between 0 and 127.
     */
    private static int decodeCounter;
    /**
     * Starts at 1, so the first decodeString call computes 1 + 75 = 76, which is even and takes
     * the decoding path.
     */
    private static int decodeState = 1;
    private static int checkCounter;
    /**
     * Shared by the three public checks; only hasExternalInputDevice reads these counters to
     * choose a branch.
     */
    private static int checkState = 1;
    /**
     * Substitution table read in rows of width columns. When it is non-null, each entry is mapped
     * through a reflected helper before use.
     */
    private static char[] cipherTable = {};
    /**
     * Passed through the same helper as the table entries to produce the column count of the
     * table.
     */
    private static char cipherKey = '\u3621';
    /**
     * Used to read the sticky broadcast and to look up the input system service; it is kept for
     * the lifetime of the checker.
     */
    private Context context;

    public DeviceStateChecker(Context context) {
        this.context = context;
    }

    /**
     * Decodes an obfuscated string with a pair substitution table whose
     * helpers are loaded at runtime, and stores it in {@code result[0]}.
     */
    private static void decodeString(String encoded, byte shift, int length, Object[] result) {
        try {
            // Decoding runs only when decodeState + 75 is even; decodeCounter keeps that sum
            // modulo 128 for later branch choices.
            int branch = decodeState + 75;
            decodeCounter = branch % 128;
            if ((branch % 2 != 0 ? 1 : 0) != 1) {
                // A null encoded string is passed through as a null array.
                char[] input = (char[]) (encoded != null ? encoded.toCharArray() : encoded);
                // Holds the pair cursor, the current pair's characters and their rows and columns,
                // and is passed to the reflected helpers.
                PairCipherState state = new PairCipherState();
                char[] table = cipherTable;
                // Each entry is replaced by the helper's result in a new array, so cipherTable
                // itself is never changed.
                if (table != null) {
                    int tableLength = table.length;
                    char[] decodedTable = new char[tableLength];
                    for (int index = 0; index < tableLength; index++) {
                        char entry = table[index];
                        char decodedEntry;
                        try {
                            Object[] args = {(int) entry};
                            Map<Integer, Object> cache = RuntimeLoader.methodCache;
                            Object method = cache.get(2090679263);
                            // The helper Method is looked up only on a cache miss and stored under
                            // the same key, so later entries and later calls reuse it.
                            if (method == null) {
                                char classKey = (char) (ViewConfiguration.getLongPressTimeout() >> 16);
                                int classOffset = TextUtils.indexOf("", '0') + 519;
                                long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                                method = ((Class) RuntimeLoader.loadClass(classKey, classOffset,
                                        (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1) + 22))
                                        .getMethod("", int.class);
                                cache.put(2090679263, method);
                            }
                            decodedEntry = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            // Reflection wraps the helper's own exception, so rethrowing its cause
                            // makes the original exception surface instead of the wrapper.
                            Throwable cause = e.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw e;
                        }
                        decodedTable[index] = decodedEntry;
                    }
                    table = decodedTable;
                }
                // The key goes through the same cached helper as the table entries, and the result
                // is used as the table width in every index below.
                char key = cipherKey;
                char width;
                try {
                    Object[] args = {(int) key};
                    Map<Integer, Object> cache = RuntimeLoader.methodCache;
                    Object method = cache.get(2090679263);
                    if (method == null) {
                        float scrollFriction = ViewConfiguration.getScrollFriction();
                        float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                        float scrollFriction1 = ViewConfiguration.getScrollFriction();
                        method = ((Class) RuntimeLoader.loadClass((char) ((scrollFriction > 0.0F ? 1
                                : scrollFriction == 0.0F ? 0 : -1) - 1),
                                (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 518,
                                (scrollFriction1 > 0.0F ? 1 : scrollFriction1 == 0.0F ? 0 : -1) + 22))
                                .getMethod("", int.class);
                        cache.put(2090679263, method);
                    }
                    width = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                char[] output = new char[length];
                int pairedLength;
                // For odd lengths the last character is outside any pair and is only shifted back.
                // With length 5 and shift 3, input[4] becomes input[4] - 3, and pairs cover
                // indexes 0 to 3.
                if (length % 2 != 0) {
                    int oddBranch = decodeState + 87;
                    decodeCounter = oddBranch % 128;
                    int oddParity = oddBranch % 2;
                    pairedLength = length - 1;
                    output[pairedLength] = (char) (input[pairedLength] - shift);
                } else {
                    pairedLength = length;
                }
                // Pair decoding runs only when at least two characters are left to pair.
                if ((pairedLength > 1 ? 15 : 87) != 87) {
                    // Counter parity sets the start index. On a first call with even length,
                    // decodeCounter is 76, and 76 + 33 = 109 is odd, so pairing starts at index 0.
                    int pairBranch = decodeCounter + 33;
                    decodeState = pairBranch % 128;
                    if (pairBranch % 2 == 0) {
                        state.index = 1;
                    } else {
                        state.index = 0;
                    }
                    while (true) {
                        int position = state.index;
                        if ((position < pairedLength ? 57 : 28) == 28) {
                            break;
                        }
                        char first = input[position];
                        state.first = first;
                        char second = input[position + 1];
                        state.second = second;
                        // Identical characters in a pair skip the table, and each one is shifted
                        // back by shift.
                        if (first == second) {
                            output[position] = (char) (first - shift);
                            position++;
                            output[position] = (char) (second - shift);
                        } else {
                            Map<Integer, Object> cache;
                            int locatedColumn;
                            try {
                                // Values must line up with the thirteen parameter types declared
                                // below: positions 2, 5, 8 and 11 hold the int width, and the
                                // others hold the state object.
                                Object[] args = new Object[13];
                                args[12] = state;
                                args[11] = (int) width;
                                args[10] = state;
                                args[9] = state;
                                args[8] = (int) width;
                                args[7] = state;
                                args[6] = state;
                                args[5] = (int) width;
                                args[4] = state;
                                args[3] = state;
                                args[2] = (int) width;
                                args[1] = state;
                                args[0] = state;
                                cache = RuntimeLoader.methodCache;
                                Object method = cache.get(-568584484);
                                if (method == null) {
                                    Class locatorClass = (Class) RuntimeLoader.loadClass((char) (ViewConfiguration.getTouchSlop() >> 8),
                                            -16776881 - Color.rgb(0, 0, 0),
                                            22 - ExpandableListView.getPackedPositionChild(0L));
                                    Class[] parameterTypes = new Class[13];
                                    parameterTypes[0] = Object.class;
                                    parameterTypes[1] = Object.class;
                                    Class<Integer> intType = int.class;
                                    parameterTypes[2] = intType;
                                    parameterTypes[3] = Object.class;
                                    parameterTypes[4] = Object.class;
                                    parameterTypes[5] = intType;
                                    parameterTypes[6] = Object.class;
                                    parameterTypes[7] = Object.class;
                                    parameterTypes[8] = intType;
                                    parameterTypes[9] = Object.class;
                                    parameterTypes[10] = Object.class;
                                    parameterTypes[11] = intType;
                                    parameterTypes[12] = Object.class;
                                    method = locatorClass.getMethod("", parameterTypes);
                                    cache.put(-568584484, method);
                                }
                                // The returned column is compared with state.secondColumn to
                                // detect the same-column case. The rows and columns read next are
                                // taken from state after this call.
                                locatedColumn = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            int secondColumn = state.secondColumn;
                            // Unequal means the pair does not share a column, and the row
                            // comparison then picks one of two table rules.
                            if ((locatedColumn == secondColumn ? 1 : 0) != 1) {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                if (firstRow == secondRow) {
                                    // Same row: shift both columns back by one
                                    int firstShifted = state.firstColumn = (state.firstColumn + width - 1) % width;
                                    int secondShifted = state.secondColumn = (secondColumn + width - 1) % width;
                                    int target = state.index;
                                    // Adding width - 1 before the modulo wraps column 0 to the
                                    // last column. With width 5, (0 + 4) % 5 = 4, and each table
                                    // index is row * width + column.
                                    output[target] = table[firstRow * width + firstShifted];
                                    output[target + 1] = table[secondRow * width + secondShifted];
                                } else {
                                    // Different rows and columns: swap the columns
                                    int secondIndex = secondRow * width + state.firstColumn;
                                    int target = state.index;
                                    // Each output keeps its own row and takes the other
                                    // character's column. With width 5, first at row 1 column 0
                                    // and second at row 3 column 2, the outputs come from indexes
                                    // 1*5+2 = 7 and 3*5+0 = 15.
                                    output[target] = table[firstRow * width + secondColumn];
                                    output[target + 1] = table[secondIndex];
                                }
                            } else {
                                // Same-column case: another reflected helper supplies the first
                                // output's table index, and the second output uses the second
                                // character's stored row and column unchanged.
                                int shiftedIndex;
                                try {
                                    // Values must match the eleven parameter types declared below,
                                    // with the int width at positions 2, 3, 6, 7 and 9 and state
                                    // everywhere else.
                                    Object[] args = new Object[11];
                                    args[10] = state;
                                    args[9] = (int) width;
                                    args[8] = state;
                                    args[7] = (int) width;
                                    args[6] = (int) width;
                                    args[5] = state;
                                    args[4] = state;
                                    args[3] = (int) width;
                                    args[2] = (int) width;
                                    args[1] = state;
                                    args[0] = state;
                                    // cache was assigned by the locator call above, which always
                                    // completes before this branch is reached.
                                    Object method = cache.get(949398767);
                                    if (method == null) {
                                        char classKey = (char) (MotionEvent.axisFromString("") + 1);
                                        float minVolume = AudioTrack.getMinVolume();
                                        Class shifterClass = (Class) RuntimeLoader.loadClass(classKey,
                                                (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 495,
                                                22 - TextUtils.indexOf("", '0', 0));
                                        Class[] parameterTypes = new Class[11];
                                        parameterTypes[0] = Object.class;
                                        parameterTypes[1] = Object.class;
                                        Class<Integer> intType = int.class;
                                        parameterTypes[2] = intType;
                                        parameterTypes[3] = intType;
                                        parameterTypes[4] = Object.class;
                                        parameterTypes[5] = Object.class;
                                        parameterTypes[6] = intType;
                                        parameterTypes[7] = intType;
                                        parameterTypes[8] = Object.class;
                                        parameterTypes[9] = intType;
                                        parameterTypes[10] = Object.class;
                                        method = shifterClass.getMethod("", parameterTypes);
                                        cache.put(949398767, method);
                                    }
                                    shiftedIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    Throwable cause = e.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw e;
                                }
                                int secondIndex = state.secondRow * width + state.secondColumn;
                                int target = state.index;
                                output[target] = table[shiftedIndex];
                                output[target + 1] = table[secondIndex];
                            }
                        }
                        // Moves past both characters of the pair, whichever rule produced them.
                        state.index += 2;
                    }
                }
                // The final pass XORs every character with the same constant, including the odd
                // trailing one and those from equal pairs.
                for (int index = 0; (index < length ? 0 : 1) == 0; index++) {
                    int xorBranch = decodeCounter + 107;
                    decodeState = xorBranch % 128;
                    int xorParity = xorBranch % 2;
                    output[index] ^= 0x359a;
                }
                // The decoded text goes back through result[0] because the method returns nothing.
                result[0] = new String(output);
                return;
            }
            try {
                throw null;
            } catch (Throwable e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            // Any throwable, checked or unchecked, leaves through rethrow unchanged, so callers
            // see the helper's original exception without a throws clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * Reads the sticky broadcast for a decoded action and returns true when either of two decoded
     * integer extras holds a matching value.
     */
    public boolean isCharging() {
        byte filterShift = (byte) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 59);
        int filterLength = ExpandableListView.getPackedPositionGroup(0L) + 37;
        Object[] filterResult = new Object[1];
        decodeString("",
                filterShift, filterLength, filterResult);
        String filterName = ((String) filterResult[0]).intern();
        IntentFilter filter = new IntentFilter(filterName);
        // Registering a null receiver subscribes to nothing. It returns the most recent sticky
        // Intent matching the filter, or null if there is none.
        Intent intent = context.registerReceiver(null, filter);
        byte firstShift = (byte) (58 - ExpandableListView.getPackedPositionGroup(0L));
        int firstLength = (ViewConfiguration.getKeyRepeatDelay() >> 16) + 6;
        Object[] firstResult = new Object[1];
        decodeString("", firstShift, firstLength, firstResult);
        // A missing extra reads as -1, which matches neither 2 nor 5, so it counts as no match.
        int firstValue = intent.getIntExtra(((String) firstResult[0]).intern(), -1);
        int firstMatches;
        // Only the values 2 and 5 set firstMatches; the counter updates in both branches do not
        // affect the result.
        if (firstValue != 2 && firstValue != 5) {
            int branch = checkCounter + 29;
            checkState = branch % 128;
            int parity = branch % 2;
            firstMatches = 0;
        } else {
            int branch = checkCounter + 71;
            checkState = branch % 128;
            int parity = branch % 2;
            firstMatches = 1;
        }
        byte secondShift = (byte) (View.combineMeasuredStates(0, 0) + 71);
        int secondLength = (ViewConfiguration.getJumpTapTimeout() >> 16) + 7;
        Object[] secondResult = new Object[1];
        decodeString("", secondShift, secondLength, secondResult);
        int secondMatches;
        // The second extra matches only on the value 2, and a missing extra again reads as -1.
        if ((intent.getIntExtra(((String) secondResult[0]).intern(), -1) == 2 ? 75 : 33) != 75) {
            secondMatches = 0;
        } else {
            int branch = checkState + 95;
            checkCounter = branch % 128;
            int parity = branch % 2;
            secondMatches = 1;
        }
        // Both extras are always read, and a match on either one makes the method return true.
        return (secondMatches == 0 ? 0 : 1) != 0 || firstMatches != 0;
    }

    /**
     * Scans the ids from the decoded input service and returns true at the first device whose
     * source mask matches and that reports itself external.
     */
    public boolean hasExternalInputDevice() {
        int branch = checkCounter + 37;
        checkState = branch % 128;
        // checkCounter + 37 sets the API floor: an even sum needs API 33 or higher, an odd one API
        // 29, the level that added InputDevice.isExternal. With checkCounter 0 the sum is 37, so
        // API 29 is enough; below the floor the method returns false without scanning.
        if (branch % 2 == 0 ? (Build.VERSION.SDK_INT >= 33 ? 0 : 1) == 0 : Build.VERSION.SDK_INT >= 29) {
            Context context = this.context;
            byte serviceShift = (byte) (TextUtils.getOffsetAfter("", 0) + 66);
            double convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            int serviceLength = 5 - (convertQuartSecToDecDegrees > 0.0 ? 1 : convertQuartSecToDecDegrees == 0.0 ? 0 : -1);
            Object[] serviceResult = new Object[1];
            decodeString("", serviceShift, serviceLength, serviceResult);
            // The service name is decoded on every call, and the returned service is cast to
            // InputManager.
            InputManager inputManager = (InputManager) context.getSystemService(((String) serviceResult[0]).intern());
            int[] inputDeviceIds = inputManager.getInputDeviceIds();
            int length = inputDeviceIds.length;
            for (int index = 0; index < length; index++) {
                int deviceBranch = checkCounter + 7;
                checkState = deviceBranch % 128;
                InputDevice inputDevice;
                // For each device, checkCounter + 7 chooses the source value: an even sum needs
                // exactly 21834, an odd one exactly 257 (InputDevice.SOURCE_KEYBOARD). Because the
                // test is equality, a device that also reports other source bits is skipped.
                if ((deviceBranch % 2 == 0 ? 0 : 1) != 1) {
                    inputDevice = inputManager.getInputDevice(inputDeviceIds[index]);
                    if ((inputDevice.getSources() == 21834 ? 0 : 1) != 0) {
                        continue;
                    }
                } else {
                    inputDevice = inputManager.getInputDevice(inputDeviceIds[index]);
                    if (inputDevice.getSources() != 257) {
                        continue;
                    }
                }
                int externalBranch = checkState + 33;
                checkCounter = externalBranch % 128;
                int externalParity = externalBranch % 2;
                // Only a matching device that is also external ends the scan; an internal match
                // falls through to the next id.
                if (inputDevice.isExternal()) {
                    int resultBranch = checkCounter + 3;
                    checkState = resultBranch % 128;
                    int resultParity = resultBranch % 2;
                    return true;
                }
            }
        }
        // Reached when the API check fails, no ids exist, or no device matches.
        return false;
    }

    /**
     * Runs the same kind of scan with no counter-dependent branch: it needs API 29 and accepts
     * only external devices whose sources equal 257, InputDevice.SOURCE_KEYBOARD.
     */
    public boolean hasExternalKeyboard() {
        if ((Build.VERSION.SDK_INT >= 29 ? 1 : 0) != 0) {
            Context context = this.context;
            byte serviceShift = (byte) (66 - (ViewConfiguration.getEdgeSlop() >> 16));
            float scrollFriction = ViewConfiguration.getScrollFriction();
            int serviceLength = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 4;
            Object[] serviceResult = new Object[1];
            decodeString("", serviceShift, serviceLength, serviceResult);
            InputManager inputManager = (InputManager) context.getSystemService(((String) serviceResult[0]).intern());
            int[] inputDeviceIds = inputManager.getInputDeviceIds();
            int length = inputDeviceIds.length;
            int index = 0;
            while (index < length) {
                InputDevice inputDevice = inputManager.getInputDevice(inputDeviceIds[index]);
                // Exact equality with 257 means a keyboard that also reports other source bits is
                // not counted.
                if ((inputDevice.getSources() == 257 ? 0 : 1) == 0) {
                    int externalBranch = checkState + 43;
                    checkCounter = externalBranch % 128;
                    int externalParity = externalBranch % 2;
                    if ((inputDevice.isExternal() ? 22 : 6) != 6) {
                        int resultBranch = checkCounter + 87;
                        checkState = resultBranch % 128;
                        int resultParity = resultBranch % 2;
                        return true;
                    }
                }
                // The counter updates after each device change only shared state; they do not
                // alter which device is checked next.
                index++;
                int loopBranch = checkState + 85;
                checkCounter = loopBranch % 128;
                int loopParity = loopBranch % 2;
            }
        }
        // Returns false below API 29 or when no external device with exactly the keyboard source
        // exists.
        return false;
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is. The
        // declared RuntimeException is never returned; it only lets callers write throw
        // rethrow(e).
        throw (T) thrown;
    }
}
