/*
 * Holds typed references to the views of the activity_action layout, all found by id under one
 * RelativeLayout root. Callers get an instance from inflate, which inflates the layout without a
 * parent, or from bind, which checks each expected view in a fixed order and throws a
 * NullPointerException naming the first missing id. The text of that error comes from
 * decodeString. decodeString looks up helper methods reflectively through ReflectionHelper, caches
 * them by integer key, and uses decodeBytes to build method names. Static counters are advanced on
 * most calls and are shared by every instance.
 */
package io.unico.internal;

import binding.ViewFinder;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;

import com.airbnb.lottie.LottieAnimationView;

import io.unico.liveness.sdk.R;
import io.unico.liveness.sdk.widgets.AutoFitTextureView;
import io.unico.liveness.sdk.widgets.FaceFrameView;

import java.lang.reflect.Method;
import java.util.Map;

public final class ActivityActionBinding implements PreviewHost {
    /**
     * decodeCounter and decodeStep are written only by decodeString. Each update adds a constant
     * to one counter and stores the sum modulo 128 in the other, so from their start values they
     * always hold 0 to 127.
     */
    private static int decodeCounter;
    private static int decodeStep;
    /**
     * bindCounter and bindStep play the same role for bind, inflate, inflateAndAttach, getRoot and
     * getRootLayout. For example, bind adds 17 to bindStep, so from the initial 1 it stores 18 in
     * bindCounter.
     */
    private static int bindCounter;
    private static int bindStep;
    /**
     * Public view references are assigned once in the constructor, and bind passes only non-null
     * views.
     */
    public final TextView antiscamTxt;
    public final LottieAnimationView antiscamLottie;
    public final LottieAnimationView lottieView;
    public final AutoFitTextureView preview;
    public final PreviewView previewView;
    public final View statusBar;
    public final RelativeLayout toolbar;
    public final TextView tvTitle;
    public final TextView versionText;
    public final Button viewLog;
    /**
     * The root of the inflated layout, exposed through getRootLayout and through getRoot as a
     * plain View.
     */
    private final RelativeLayout rootLayout;
    public final TextView centerHint;
    public final FaceFrameView frameView;
    public final ImageButton ibClose;
    public final LinearLayout llAntiscam;
    public final TextView logText;
    public final ImageView logo;
    /**
     * Byte deltas read by decodeBytes; initDecodeData assigns them from the static initializer.
     */
    private static byte[] nameBytes = null;
    private static int nameKey = 0;
    /**
     * decodeString passes encodedWidth through a reflective int-to-char call to get the row width
     * of the lookup table, and maps encodedTable entry by entry the same way before using it.
     */
    private static char encodedWidth;
    private static char[] encodedTable;

    static {
        // initDecodeData runs first, so nameBytes and nameKey are set before the counters and
        // table fields are assigned.
        initDecodeData();
        decodeCounter = 0;
        decodeStep = 1;
        bindCounter = 0;
        bindStep = 1;
        encodedWidth = '\u0f1c';
        encodedTable = new char[]{};
    }

    /**
     * Private, so instances come only from bind, which supplies every view after checking it.
     */
    private ActivityActionBinding(RelativeLayout rootLayout, TextView centerHint, FaceFrameView frameView, ImageButton ibClose, LinearLayout llAntiscam, TextView logText, ImageView logo, LottieAnimationView antiscamLottie, LottieAnimationView lottieView, AutoFitTextureView preview, PreviewView previewView, View statusBar, RelativeLayout toolbar, TextView antiscamTxt, TextView tvTitle, TextView versionText, Button viewLog) {
        this.rootLayout = rootLayout;
        this.centerHint = centerHint;
        this.frameView = frameView;
        this.ibClose = ibClose;
        this.llAntiscam = llAntiscam;
        this.logText = logText;
        this.logo = logo;
        this.antiscamLottie = antiscamLottie;
        this.lottieView = lottieView;
        this.preview = preview;
        this.previewView = previewView;
        this.statusBar = statusBar;
        this.toolbar = toolbar;
        this.antiscamTxt = antiscamTxt;
        this.tvTitle = tvTitle;
        this.versionText = versionText;
        this.viewLog = viewLog;
    }

    /**
     * Inflates with attachToRoot false so that the parent only supplies layout parameters, then
     * adds the view to the parent itself when attachToParent is true, and finally checks the views
     * through bind.
     */
    private static ActivityActionBinding inflateAndAttach(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        View inflate = layoutInflater.inflate(R.layout.activity_action, viewGroup, false);
        // The ternary gives 5 only when attachToParent is true, so only then is the view added,
        // and viewGroup must be non-null in that case.
        if ((attachToParent ? 5 : 7) != 7) {
            int counter = bindCounter + 103;
            bindStep = counter % 128;
            int parity = counter % 2;
            viewGroup.addView(inflate);
        }
        // bind throws NullPointerException if any expected view id is missing from the inflated
        // tree.
        ActivityActionBinding binding = bind(inflate);
        int counter = bindCounter + 23;
        bindStep = counter % 128;
        int parity = counter % 2;
        return binding;
    }

    // Decodes an obfuscated string through a substitution table; the result is stored in result[0].
    private static void decodeString(int length, String encoded, byte offset, Object[] result) {
        // Reads the first length characters of encoded and writes exactly length characters of
        // output. Any throwable from the steps below ends in the outer catch, which rethrows it
        // unchecked.
        try {
            int step = decodeStep;
            int counter = step + 17;
            decodeCounter = counter % 128;
            int parity = counter % 2;
            Object source;
            // When encoded is null, chars stays null, so any length above zero fails at the first
            // character read, while length 0 reads no characters.
            if ((encoded != null ? 1 : 0) != 1) {
                source = encoded;
            } else {
                step += 97;
                decodeCounter = step % 128;
                if (step % 2 != 0) {
                    source = encoded.toCharArray();
                    try {
                        int unused = 6 / 0;
                    } catch (Throwable e) {
                        throw e;
                    }
                } else {
                    source = encoded.toCharArray();
                }
            }
            char[] chars = (char[]) source;
            // DecodeState carries the pair index and the current two characters to the reflective
            // helpers. After each helper call, the code reads row and column fields back from the
            // same object.
            DecodeState state = new DecodeState();
            char[] table = encodedTable;
            Throwable failure;
            decode: {
                // Each table entry is converted through a method found once and stored under key
                // -857155057 in ReflectionHelper.methodCache, so later calls skip loadClass and
                // getMethod.
                if (table != null) {
                    int next = decodeCounter + 33;
                    int stepValue = decodeStep = next % 128;
                    int nextParity = next % 2;
                    int tableLength = table.length;
                    char[] decodedTable = new char[tableLength];
                    int after = stepValue + 101;
                    decodeCounter = after % 128;
                    int afterParity = after % 2;
                    for (int index = 0; index < tableLength; index++) {
                        char c = table[index];
                        char charValue;
                        try {
                            Object[] args = {(int) c};
                            Map cache = ReflectionHelper.methodCache;
                            Object method = cache.get(-857155057);
                            if (method == null) {
                                int classId = 1644 - (ViewConfiguration.getEdgeSlop() >> 16);
                                long uptimeMillis = SystemClock.uptimeMillis();
                                Class type = (Class) ReflectionHelper.loadClass(classId,
                                        (char) ((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 1),
                                        47 - View.MeasureSpec.getMode(0));
                                byte nameSeed = (byte) 1;
                                byte nameLength = (byte) (nameSeed - 1);
                                Object[] name = new Object[1];
                                // decodeBytes writes the method name into name[0]. invoke is
                                // called with a null receiver, so the looked-up method must be
                                // static and take one int.
                                decodeBytes(nameSeed, nameLength, (byte) nameLength, name);
                                method = type.getMethod((String) name[0], int.class);
                                cache.put(-857155057, method);
                            }
                            // invoke wraps an exception thrown by the target method, and the catch
                            // keeps that wrapper in failure so that the code after the labeled
                            // block can rethrow its cause.
                            charValue = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable e) {
                            failure = e;
                            break decode;
                        }
                        decodedTable[index] = charValue;
                    }
                    // The converted copy replaces only the local table; encodedTable keeps its
                    // stored values, so every call converts them again.
                    table = decodedTable;
                }
                // width is the row length used in all the row*width+column index arithmetic below.
                char widthKey = encodedWidth;
                char width;
                try {
                    Object[] args = {(int) widthKey};
                    Map cache = ReflectionHelper.methodCache;
                    Object method = cache.get(-857155057);
                    if (method == null) {
                        // This lookup uses the same cache key as the table loop, so whichever of
                        // the two runs first fills the cache for both.
                        Class type = (Class) ReflectionHelper.loadClass(1644
                                - (ViewConfiguration.getLongPressTimeout() >> 16),
                                (char) (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                47 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
                        byte nameSeed = (byte) 1;
                        byte nameLength = (byte) (nameSeed - 1);
                        Object[] name = new Object[1];
                        decodeBytes(nameSeed, nameLength, (byte) nameLength, name);
                        method = type.getMethod((String) name[0], int.class);
                        cache.put(-857155057, method);
                    }
                    width = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    failure = e;
                    break decode;
                }
                // decoded has exactly length slots, and each pair step writes index and index+1,
                // so pairEnd must be even to stay in range.
                char[] decoded = new char[length];
                int pairEnd;
                // With an odd length the last character has no partner, so it is decoded alone by
                // subtracting offset. For length 7, pairEnd is 6: slot 6 is set here and pairs
                // start at 0, 2 and 4.
                if (length % 2 != 0) {
                    int next = decodeCounter + 39;
                    decodeStep = next % 128;
                    int nextParity = next % 2;
                    pairEnd = length - 1;
                    decoded[pairEnd] = (char) (chars[pairEnd] - offset);
                } else {
                    pairEnd = length;
                }
                // pairEnd is always even at this point, so this test means at least one full pair
                // exists; lengths 0 and 1 go straight to the mask loop.
                if (pairEnd > 1) {
                    state.index = 0;
                    while (true) {
                        int index = state.index;
                        if (index >= pairEnd) {
                            break;
                        }
                        int next = decodeCounter + 9;
                        int stepValue = next % 128;
                        decodeStep = stepValue;
                        int nextParity = next % 2;
                        // Both characters of the pair are stored in state so that the reflective
                        // helpers can read them.
                        char first = chars[index];
                        state.firstChar = first;
                        char second = chars[index + 1];
                        state.secondChar = second;
                        // A pair of identical characters bypasses the table: each character is
                        // shifted down by offset, the same rule used for an odd trailing
                        // character.
                        if (first == second) {
                            stepValue += 121;
                            decodeCounter = stepValue % 128;
                            int sameParity = stepValue % 2;
                            decoded[index] = (char) (first - offset);
                            index++;
                            decoded[index] = (char) (second - offset);
                        } else {
                            Map cache;
                            int column;
                            try {
                                // The 13 arguments, state and width in a fixed pattern, must match
                                // the parameterTypes order built below, or getMethod finds no
                                // match or invoke assigns values to the wrong parameters.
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
                                cache = ReflectionHelper.methodCache;
                                Object method = cache.get(446616814);
                                if (method == null) {
                                    Class type = (Class) ReflectionHelper.loadClass(android.os.Process.getGidForName("")
                                            + 201, (char) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 513),
                                            30 - (ViewConfiguration.getKeyRepeatDelay() >> 16));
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
                                    method = type.getMethod("", parameterTypes);
                                    cache.put(446616814, method);
                                }
                                // The int result is compared with state.secondColumn, read after
                                // the call, to choose among three cases.
                                column = (Integer) ((Method) method).invoke(null, args);
                            } catch (Throwable e) {
                                failure = e;
                                break decode;
                            }
                            int secondColumn = state.secondColumn;
                            // In the three cases, matching columns use a second cached helper for
                            // the first slot, equal rows shift both columns left, and any other
                            // pair swaps columns between the two rows.
                            if (column == secondColumn) {
                                int firstIndex;
                                try {
                                    // Eleven arguments in the order of the parameterTypes below;
                                    // the helper's result is used directly as an index into table.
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
                                    // This helper is cached under its own key, separate from the
                                    // column helper, so each one is looked up only once.
                                    Object method = cache.get(132651881);
                                    if (method == null) {
                                        int classId = 1916 - TextUtils.lastIndexOf("", '0', 0);
                                        char classKey = (char) (TextUtils.lastIndexOf("", '0', 0, 0) + 1);
                                        float complexToFloat = TypedValue.complexToFloat(0);
                                        Class type = (Class) ReflectionHelper.loadClass(classId, classKey,
                                                45 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1));
                                        byte nameSeed = (byte) 0;
                                        byte nameLength = (byte) nameSeed;
                                        Object[] name = new Object[1];
                                        decodeBytes(nameSeed, nameLength, (byte) nameLength, name);
                                        String methodName = (String) name[0];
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
                                        method = type.getMethod(methodName, parameterTypes);
                                        cache.put(132651881, method);
                                    }
                                    firstIndex = (Integer) ((Method) method).invoke(null, args);
                                } catch (Throwable e) {
                                    failure = e;
                                    break decode;
                                }
                                // The second character's slot comes straight from its row and
                                // column; for width 5, row 2 and column 3 give 2*5+3 = 13.
                                int secondIndex = state.secondRow * width + state.secondColumn;
                                int position = state.index;
                                decoded[position] = table[firstIndex];
                                decoded[position + 1] = table[secondIndex];
                            } else {
                                int firstRow = state.firstRow;
                                int secondRow = state.secondRow;
                                // The ternary gives 41 only when both rows match, so this branch
                                // handles two characters in the same row.
                                if ((firstRow == secondRow ? 41 : 51) != 51) {
                                    int rowNext = decodeStep + 85;
                                    decodeCounter = rowNext % 128;
                                    int rowParity = rowNext % 2;
                                    // Adding width before subtracting 1 keeps the modulo
                                    // non-negative, so column 0 wraps to the last column. For
                                    // width 5, (0+5-1)%5 = 4, and column 3 becomes 2. The shifted
                                    // columns are written back into state.
                                    int firstColumn = state.firstColumn = (state.firstColumn
                                            + width - 1) % width;
                                    int shiftedSecond = state.secondColumn = (secondColumn + width - 1) % width;
                                    int position = state.index;
                                    decoded[position] = table[firstRow * width + firstColumn];
                                    decoded[position + 1] = table[secondRow * width + shiftedSecond];
                                } else {
                                    // Rows and columns both differ, so each character takes the
                                    // other's column within its own row. With width 5, a first
                                    // character at row 1, column 4 and a second at row 3, column 0
                                    // map to slots 1*5+0 = 5 and 3*5+4 = 19.
                                    int secondIndex = secondRow * width + state.firstColumn;
                                    int position = state.index;
                                    decoded[position] = table[firstRow * width + secondColumn];
                                    decoded[position + 1] = table[secondIndex];
                                }
                            }
                        }
                        // state.index drives the loop, so the next pair starts two characters on.
                        state.index += 2;
                    }
                }
                // decodeStep is not changed inside this loop, so next has the same parity on every
                // pass and all passes take the same branch. On the even branch, every position
                // from 0 to length-1 is XORed with 0x359a.
                int position = 0;
                while (position < length) {
                    int next = decodeStep + 63;
                    decodeCounter = next % 128;
                    if ((next % 2 != 0 ? 41 : 64) != 64) {
                        decoded[position] ^= 0x1e7e;
                        position += 50;
                        continue;
                    }
                    decoded[position] ^= 0x359a;
                    position++;
                }
                // The method returns nothing, so the text goes back through result[0], and callers
                // pass a one-element array.
                result[0] = new String(decoded);
                return;
            }
            // Reached only by a break out of a failed reflective step. Unwrapping the cause
            // surfaces the helper's own exception instead of the reflection wrapper.
            Throwable cause = failure.getCause();
            if (cause != null) {
                throw cause;
            }
            throw failure;
        } catch (Throwable undeclared) {
            // rethrow lets a checked Throwable leave this method without a throws clause.
            throw rethrow(undeclared);
        }
    }

    /**
     * Looks up each expected view under rootView in a fixed order and returns a binding only when
     * all sixteen are found. rootView itself becomes the root field.
     */
    public static ActivityActionBinding bind(View rootView) {
        int counter = bindStep + 17;
        bindCounter = counter % 128;
        // The ternary gives 5 for an even sum, so the lookups run when counter is even; from the
        // initial bindStep of 1 the sum is 18.
        if ((counter % 2 != 0 ? 60 : 5) != 60) {
            // id is reassigned before each lookup, so when one returns null, id still names that
            // first missing view for the error below.
            int id = R.id.centerHint;
            TextView centerHint = (TextView) ViewFinder.findChildViewById(rootView, id);
            if (centerHint != null) {
                id = R.id.frame_view;
                FaceFrameView frameView = (FaceFrameView) ViewFinder.findChildViewById(rootView, id);
                if (frameView != null) {
                    id = R.id.ib_close;
                    ImageButton ibClose = (ImageButton) ViewFinder.findChildViewById(rootView, id);
                    if (ibClose != null) {
                        id = R.id.ll_antiscam;
                        LinearLayout llAntiscam = (LinearLayout) ViewFinder.findChildViewById(rootView, id);
                        if (llAntiscam != null) {
                            id = R.id.logText;
                            TextView logText = (TextView) ViewFinder.findChildViewById(rootView, id);
                            // A missing logText has its own branch, which only advances the
                            // counters before reaching the same error as the other missing views.
                            if (logText == null) {
                                int next = bindCounter + 83;
                                bindStep = next % 128;
                                int parity = next % 2;
                            } else {
                                id = R.id.logo;
                                ImageView logo = (ImageView) ViewFinder.findChildViewById(rootView, id);
                                if (logo != null) {
                                    id = R.id.lottie_antiscam;
                                    LottieAnimationView antiscamLottie = (LottieAnimationView) ViewFinder.findChildViewById(rootView, id);
                                    if (antiscamLottie != null) {
                                        id = R.id.lottie_view;
                                        LottieAnimationView lottieView = (LottieAnimationView) ViewFinder.findChildViewById(rootView, id);
                                        if (lottieView != null) {
                                            id = R.id.preview;
                                            AutoFitTextureView preview = (AutoFitTextureView) ViewFinder.findChildViewById(rootView, id);
                                            if (preview != null) {
                                                id = R.id.previewX;
                                                PreviewView previewView = (PreviewView) ViewFinder.findChildViewById(rootView, id);
                                                if (previewView != null) {
                                                    id = R.id.status_bar;
                                                    View statusBar = ViewFinder.findChildViewById(rootView, id);
                                                    if (statusBar != null) {
                                                        id = R.id.toolbar;
                                                        RelativeLayout toolbar = (RelativeLayout) ViewFinder.findChildViewById(rootView, id);
                                                        if (toolbar != null) {
                                                            id = R.id.tv_antiscam;
                                                            TextView antiscamTxt = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                            if (antiscamTxt != null) {
                                                                id = R.id.tv_title;
                                                                TextView tvTitle = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                if (tvTitle != null) {
                                                                    id = R.id.versionText;
                                                                    TextView versionText = (TextView) ViewFinder.findChildViewById(rootView, id);
                                                                    if (versionText != null) {
                                                                        id = R.id.viewLog;
                                                                        Button viewLog = (Button) ViewFinder.findChildViewById(rootView, id);
                                                                        if (viewLog != null) {
                                                                            // The cast throws ClassCastException if rootView is
                                                                            // not a RelativeLayout, even after every child was
                                                                            // found.
                                                                            RelativeLayout rootLayout = (RelativeLayout) rootView;
                                                                            return new ActivityActionBinding(rootLayout, centerHint, frameView, ibClose, llAntiscam, logText, logo, antiscamLottie, lottieView, preview, previewView, statusBar, toolbar, antiscamTxt, tvTitle, versionText, viewLog);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reports the resource name of the first view that was not found.
            String resourceName = rootView.getResources().getResourceName(id);
            // The message prefix is produced by decodeString with a length and offset computed
            // from system values, and the resource name is appended after it.
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            int messageLength = (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 30;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            byte messageOffset = (byte) ((elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 101);
            Object[] message = new Object[1];
            decodeString(messageLength, "", messageOffset, message);
            // intern returns the canonical copy of the prefix, and concat appends a resource name
            // of the form package:id/entry before the exception is thrown.
            String text = ((String) message[0]).intern().concat(resourceName);
            throw new NullPointerException(text);
        }
        TextView hintView = (TextView) ViewFinder.findChildViewById(rootView, R.id.centerHint);
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Inflates the layout with no parent and binds it, so the caller must attach getRoot() to a
     * parent or set it as content.
     */
    public static ActivityActionBinding inflate(LayoutInflater layoutInflater) {
        int counter = bindCounter + 11;
        bindStep = counter % 128;
        int parity = counter % 2;
        ActivityActionBinding binding = inflateAndAttach(layoutInflater, null, false);
        int next = bindStep + 91;
        bindCounter = next % 128;
        // The ternary gives 26 for an even sum, so the binding is returned when bindStep+91 is
        // even.
        if ((next % 2 != 0 ? 9 : 26) != 9) {
            return binding;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Delegates to getRootLayout and returns the same RelativeLayout typed as a View, advancing
     * the shared counters before and after.
     */
    public View getRoot() {
        int counter = bindCounter + 89;
        bindStep = counter % 128;
        int parity = counter % 2;
        RelativeLayout layout = getRootLayout();
        int next = bindCounter + 99;
        bindStep = next % 128;
        int nextParity = next % 2;
        return layout;
    }

    public RelativeLayout getRootLayout() {
        int counter = bindCounter + 125;
        bindStep = counter % 128;
        // The ternary gives 65 for an odd sum, so the root is returned when bindCounter+125 is
        // odd.
        if ((counter % 2 == 0 ? 33 : 65) != 33) {
            return this.rootLayout;
        }
        try {
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    // Builds a short string from nameBytes; used for reflectively looked-up method names.
    private static void decodeBytes(int seed, int count, short shift, Object[] result) {
        // Writes size = count*4+1 bytes. The first byte is value, and each later byte is the
        // previous one minus the next byte of nameBytes, read from index 4 - shift*3 onward. With
        // count 0 the array holds one byte, and the loop returns before reading nameBytes.
        byte[] source = nameBytes;
        int sourceIndex = 3 - shift * 3;
        int size = count * 4 + 1;
        int value = 100 - seed * 2;
        byte[] bytes = new byte[size];
        int last = size - 1;
        int index;
        // With nameBytes null, the start value is derived from the size and the start index
        // instead. Later bytes still read source, so only a one-byte result avoids touching it.
        if (source == null) {
            value = last + -sourceIndex;
            index = 0;
        } else {
            index = 0;
        }
        while (true) {
            bytes[index] = (byte) value;
            sourceIndex++;
            int next = index + 1;
            if (index == last) {
                // The hibyte String constructor sets each char to the unsigned byte value with a
                // zero high byte, so no charset is involved.
                result[0] = new String(bytes, 0);
                return;
            }
            byte delta = source[sourceIndex];
            index = next;
            value += -delta;
        }
    }

    /**
     * Sets nameBytes and nameKey; the static initializer calls it before assigning any other
     * static field.
     */
    static void initDecodeData() {
        nameBytes = new byte[]{};
        nameKey = 242;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged and
        // callers need neither a throws clause nor a catch.
        throw (T) thrown;
    }
}
