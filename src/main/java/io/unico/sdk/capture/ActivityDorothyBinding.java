/*
 * Binds the views of the activity_dorothy layout: inflateBinding inflates the layout without a
 * parent, bind looks up each required child by id, and the private constructor stores each view
 * under two field names. If a child is missing, bind throws a NullPointerException whose message
 * is a decoded prefix followed by that view's resource name. decodeString turns a char array into
 * text pair by pair over 16 rounds, calling round and cursor methods found by reflection and
 * cached in ReflectionCache.methodCache. Several static counters are shared by the methods and
 * advanced modulo 128 on many calls.
 */
package io.unico.sdk.capture;

import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import binding.ViewFinder;

import com.privora.acessobio_android.R;

import java.lang.reflect.Method;
import java.util.Map;

public final class ActivityDorothyBinding {

    /**
     * keyC and keyB are mixed into the first and second half of each decode round; keyD and keyA
     * are passed as the last argument to the reflected round method.
     */
    private static char keyB = '\ua33c';

    private static char keyD = '\u9967';

    /**
     * viewState, adapterState, stateIndex and stateNext are shared counters; each update stores a
     * sum modulo 128, so for non-negative sums they stay in 0..127.
     */
    private static int viewState = 0;

    /**
     * payload is the byte source decodeName walks through; initPayload sets it and payloadSalt
     * from the static initializer.
     */
    private static byte[] payload;
    private static int payloadSalt;

    private static int stateNext = 1;

    private static char keyC = '\u010c';

    private static char keyA = '\u06b6';

    private static int adapterState = 1;

    private static int stateIndex = 0;

    static {
        // Runs once when the class loads, before bind can reach decodeName.
        initPayload();
    }

    /**
     * The public fields hold the views found by bind; rootLayout is the inflated root view itself,
     * not a child.
     */
    public final ConstraintLayout rootLayout;

    public final LinearLayout loadingContainer;

    public final android.widget.TextView message;

    public final ProgressBar progress;

    public final ProgressBar progressBarCapture;

    public final android.widget.Button tryAgainButton;

    public final LinearLayout tryAgainContainer;

    public final android.widget.TextView waitMessage;

    /**
     * root backs rootView() and getRoot(); bind passes the same ConstraintLayout as both root and
     * rootLayout, so the two fields hold the same view.
     */
    private final ConstraintLayout root;

    public final android.widget.ImageView retryIcon;

    // The names DorothyActivity reads; each is one of the views above.
    public final ConstraintLayout container;

    public final ProgressBar captureProgressBar;

    public final ProgressBar predictProgressBar;

    public final LinearLayout predictLoadingLayout;

    public final LinearLayout tryAgainLayout;

    public final android.widget.ImageView alertIcon;

    public final android.widget.TextView titleText;

    public final android.widget.TextView messageText;

    /**
     * Stores each view twice: under its layout-based name and under the alias DorothyActivity
     * reads, e.g. progress also becomes predictProgressBar and waitMessage becomes messageText.
     * Only bind calls this, and only after every lookup returned non-null.
     */
    private ActivityDorothyBinding(
  ConstraintLayout root,
  android.widget.ImageView retryIcon, LinearLayout loadingContainer, android.widget.TextView message, ProgressBar progress, android.widget.Button tryAgainButton, LinearLayout tryAgainContainer, android.widget.TextView waitMessage, ConstraintLayout rootLayout, ProgressBar progressBarCapture) {
        this.root = root;
        this.retryIcon = retryIcon;
        this.loadingContainer = loadingContainer;
        this.message = message;
        this.progress = progress;
        this.tryAgainButton = tryAgainButton;
        this.tryAgainContainer = tryAgainContainer;
        this.waitMessage = waitMessage;
        this.rootLayout = rootLayout;
        this.progressBarCapture = progressBarCapture;
        this.container = rootLayout;
        this.captureProgressBar = progressBarCapture;
        this.predictProgressBar = progress;
        this.predictLoadingLayout = loadingContainer;
        this.tryAgainLayout = tryAgainContainer;
        this.alertIcon = retryIcon;
        this.titleText = message;
        this.messageText = waitMessage;
    }

    /**
     * Public entry point; delegates to inflateBinding, which inflates without a parent.
     */
    public static ActivityDorothyBinding inflate(LayoutInflater inflater) {
        return inflateBinding(inflater);
    }

    // Decodes an encoded string pair by pair in 16 rounds, with the round function resolved by reflection.
    private static void decodeString(String encoded, int length, Object[] out) {
        // encoded is read in two-char pairs, so its length must be even, or reading pair[1] runs
        // past the end. length is how many decoded chars go into out[0] and must not exceed the
        // input length. A null encoded gives a null array that fails at input.length. Every
        // failure, including those of the reflected calls, is rethrown unchecked through
        // sneakyThrow.
        try {
            int counter = stateIndex;
            int next = counter + 115;
            stateNext = next % 128;
            Object source;
            if (encoded != null) {
                counter += 125;
                stateNext = counter % 128;
                if (counter % 2 == 0) {
                    encoded.toCharArray();
                    throw null;
                }
                source = encoded.toCharArray();
                next = stateIndex + 59;
                stateNext = next % 128;
            } else {
                source = encoded;
            }
            char[] input = (char[]) source;
            // cursor.position is the index of the current pair in both input and result.
            DecodeCursor cursor = new DecodeCursor();
            char[] result = new char[input.length];
            cursor.position = 0;
            char[] pair = new char[2];
            pairs:
            while (true) {
                int position = cursor.position;
                if (position >= input.length) {
                    break;
                }
                pair[0] = input[position];
                position++;
                pair[1] = input[position];
                // sum starts at 58224 and drops by 40503 after each round, so each of the 16
                // rounds mixes in a different value.
                int sum = 58224;
                int round = 0;
                Throwable failure;
                while (true) {
                    if (round < 16) {
                        int step = stateIndex + 59;
                        stateNext = step % 128;
                        char high = pair[1];
                        char low = pair[0];
                        // Precedence makes this (low + sum) XOR ((low << 4) + key), where the key
                        // is keyC XORed with a long constant and cut to 16 bits by the char cast.
                        int mixed = low + sum ^ (low << 4) + (char) (int) (keyC ^ 0xfbafd38dcfab8954L);
                        int shifted = low >>> 5;
                        char key = keyD;
                        Map methodCache;
                        char first;
                        try {
                            // The round method receives the other half, the mixed value, low
                            // shifted right by 5, and keyD, and returns the new char for pair[1].
                            Object[] args = new Object[4];
                            args[3] = (int) key;
                            args[2] = shifted;
                            args[1] = mixed;
                            args[0] = (int) high;
                            methodCache = ReflectionCache.methodCache;
                            // The method is looked up once under a fixed cache key and reused; on
                            // a miss, the class comes from ReflectionCache.loadClass, and its
                            // four-int method is fetched and stored under that key.
                            Object method = methodCache.get(-307286167);
                            if (method == null) {
                                Class type = (Class) ReflectionCache.loadClass(View.MeasureSpec.makeMeasureSpec(0, 0) + 3261,
                                        TextUtils.indexOf("", "", 0, 0) + 60,
                                        (char) (59899 - Drawable.resolveOpacity(0, 0)));
                                Class[] params = new Class[4];
                                Class<Integer> intType = int.class;
                                params[0] = intType;
                                params[1] = intType;
                                params[2] = intType;
                                params[3] = intType;
                                method = type.getMethod("", params);
                                methodCache.put(-307286167, method);
                            }
                            first = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break;
                        }
                        // pair[1] is updated first, so the second half of the round mixes the new
                        // value into pair[0].
                        pair[1] = first;
                        char other = pair[0];
                        int mixedSecond = first + sum
                                ^ (first << 4) + (char) (int) (keyB ^ 0xfbafd38dcfab8954L);
                        int shiftedSecond = first >>> 5;
                        char keySecond = keyA;
                        char second;
                        try {
                            Object[] args = new Object[4];
                            args[3] = (int) keySecond;
                            args[2] = shiftedSecond;
                            args[1] = mixedSecond;
                            args[0] = (int) other;
                            // This uses the same cache key as the first half, so whichever half
                            // misses first stores the method for both.
                            Object method = methodCache.get(-307286167);
                            if (method == null) {
                                float pointLength = PointF.length(0.0F, 0.0F);
                                int classId = 3261 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
                                int classSize = TextUtils.indexOf("", "", 0, 0) + 60;
                                long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                                Class type = (Class) ReflectionCache.loadClass(classId, classSize,
                                        (char) (59898
                                        - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)));
                                Class[] params = new Class[4];
                                Class<Integer> intType = int.class;
                                params[0] = intType;
                                params[1] = intType;
                                params[2] = intType;
                                params[3] = intType;
                                method = type.getMethod("", params);
                                methodCache.put(-307286167, method);
                            }
                            second = (Character) ((Method) method).invoke(null, args);
                        } catch (Throwable t) {
                            failure = t;
                            break;
                        }
                        pair[0] = second;
                        sum -= 40503;
                        round++;
                        continue;
                    }
                    // After 16 rounds, the decoded pair is written at the same index it was read
                    // from.
                    int target = cursor.position;
                    result[target] = pair[0];
                    result[target + 1] = pair[1];
                    try {
                        // The same cursor is passed as both arguments. cursor is local, so this
                        // call is the only place that can change cursor.position, which the outer
                        // loop compares with the input length to stop.
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Map methodCache = ReflectionCache.methodCache;
                        Object method = methodCache.get(-1228853181);
                        if (method == null) {
                            Class type = (Class) ReflectionCache.loadClass(767 - View.resolveSizeAndState(0, 0, 0),
                                    (ViewConfiguration.getTapTimeout() >> 16) + 59, (char) KeyEvent.getDeadChar(0, 0));
                            byte zero = (byte) 0;
                            byte sameZero = (byte) zero;
                            Object[] name = new Object[1];
                            // With three zero arguments, decodeName builds a one-byte name from
                            // its starting value alone and does not read payload.
                            decodeName(zero, sameZero, (byte) sameZero, name);
                            method = type.getMethod((String) name[0], Object.class, Object.class);
                            methodCache.put(-1228853181, method);
                        }
                        ((Method) method).invoke(null, args);
                        // Goes back to the outer loop, which rereads cursor.position for the next
                        // pair.
                        continue pairs;
                    } catch (Throwable t) {
                        failure = t;
                    }
                    break;
                }
                // Reached only through a caught failure. A cause is present when the reflected
                // method itself threw, and that cause is thrown in place of the reflection
                // wrapper.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw failure;
            }
            // result has room for the whole input, but only the first length chars become the
            // string.
            out[0] = new String(result, 0, length);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Passes a null parent and attachToParent false, so the inflated view is never added to a
     * parent here.
     */
    public static io.unico.sdk.capture.ActivityDorothyBinding inflateBinding(LayoutInflater inflater) {
        int state = adapterState + 95;
        viewState = state % 128;

        io.unico.sdk.capture.ActivityDorothyBinding binding = inflateWithParent(inflater, null, false);
        state = viewState + 35;
        adapterState = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return binding;

    }

    /**
     * attachToParent true needs a non-null parent, since the view is then added with
     * parent.addView. inflate is called with attach false in both branches, so the view is added
     * at most once. The two branches do the same work and differ only in counter parity.
     */
    private static io.unico.sdk.capture.ActivityDorothyBinding inflateWithParent(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        int state = adapterState + 81;
        viewState = state % 128;
        View view;
        if (state % 2 != 0) {
            view = inflater.inflate(R.layout.activity_dorothy, parent, false);
            if ((attachToParent ? 96 : 42) != 42) {
                parent.addView(view);
            }
        } else {
            view = inflater.inflate(R.layout.activity_dorothy, parent, false);
            if ((attachToParent ? 6 : 42) != 42) {
                parent.addView(view);
            }
        }

        ActivityDorothyBinding binding = bind(view);
        int next = adapterState + 115;
        viewState = next % 128;
        return binding;
    }

    /**
     * Looks up each required child in a fixed order, setting missingId before each lookup. The
     * first null result skips the rest, so missingId names the first missing view. The root is
     * cast to ConstraintLayout, which throws ClassCastException if the layout's root is another
     * type.
     */
    private static io.unico.sdk.capture.ActivityDorothyBinding bind(View view) {
        int state = viewState + 107;
        adapterState = state % 128;
        int missingId = R.id.dorothy_retry_icon;
        android.widget.ImageView retryIcon =
                (android.widget.ImageView) ViewFinder.findChildViewById(view, missingId);
        if (retryIcon != null) {
            missingId = R.id.dorothy_retry_loading_container;
            LinearLayout loadingContainer =
                    (LinearLayout) ViewFinder.findChildViewById(view, missingId);
            if (loadingContainer != null) {
                missingId = R.id.dorothy_retry_message;
                android.widget.TextView message =
                        (android.widget.TextView) ViewFinder.findChildViewById(view, missingId);
                if (message != null) {
                    missingId = R.id.dorothy_retry_progress;
                    ProgressBar progress =
                            (ProgressBar) ViewFinder.findChildViewById(view, missingId);
                    if (progress != null) {
                        missingId = R.id.dorothy_retry_try_again_button;
                        android.widget.Button tryAgainButton =
                                (android.widget.Button) ViewFinder.findChildViewById(view, missingId);
                        if (tryAgainButton != null) {
                            missingId = R.id.dorothy_retry_try_again_container;
                            LinearLayout tryAgainContainer =
                                    (LinearLayout) ViewFinder.findChildViewById(view, missingId);
                            if (tryAgainContainer != null) {
                                missingId = R.id.dorothy_retry_wait_message;
                                android.widget.TextView waitMessage =
                                        (android.widget.TextView) ViewFinder.findChildViewById(view, missingId);
                                if (waitMessage != null) {
                                    ConstraintLayout rootLayout = (ConstraintLayout) view;
                                    missingId = R.id.unico_progressBar_capture;
                                    ProgressBar progressBarCapture =
                                            (ProgressBar) ViewFinder.findChildViewById(view, missingId);
                                    if (progressBarCapture != null) {
                                        // rootLayout is passed both as root and as rootLayout.
                                        return new ActivityDorothyBinding(rootLayout, retryIcon,
                                                loadingContainer, message, progress, tryAgainButton, tryAgainContainer, waitMessage, rootLayout, progressBarCapture);
                                    }
                                    state = viewState + 113;
                                    adapterState = state % 128;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            state = viewState + 73;
            adapterState = state % 128;
        }

        // A required view is missing: report it by its resource name.
        String resourceName = view.getResources().getResourceName(missingId);
        // PointF.length(0, 0) is 0, so the sign term is 0 and prefixLength is 31, the count of
        // decoded chars placed before the resource name.
        float pointLength = PointF.length(0.0F, 0.0F);
        int prefixLength = 31 - (pointLength > 0.0F ? 1 : pointLength == 0.0F ? 0 : -1);
        Object[] decoded = new Object[1];
        decodeString("",
                prefixLength, decoded);
        // The resource name of the missing id is appended to the interned decoded prefix to form
        // the exception message.
        String errorMessage = ((String) decoded[0]).intern().concat(resourceName);
        throw new NullPointerException(errorMessage);
    }

    /**
     * Returns the view held in root; the shared counters are advanced around the read.
     */
    public ConstraintLayout rootView() {
        int state = viewState + 91;
        int next = state % 128;
        adapterState = next;

        if (state % 2 == 0) {
            throw null;
        }

        ConstraintLayout rootView = this.root;
        next += 57;
        viewState = next % 128;

        if (next % 2 != 0) {
            throw null;
        }

        return rootView;

    }

    /**
     * Returns the root as a plain View, obtained through rootView().
     */
    public View getRoot() {
        int state = adapterState + 107;
        viewState = state % 128;

        boolean odd = state % 2 != 0;

        ConstraintLayout rootView;
        if (odd) {
            rootView = this.rootView();

            try {
                state = 35 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            rootView = this.rootView();
        }

        return rootView;
    }

    /**
     * Builds a string of 1 - size*2 bytes. The first byte is base*4 + 98, and each later byte adds
     * the next payload entry, starting at index 4 - offset*2. When payload is null, the start
     * value becomes index + last instead. String(byte[], int) with high byte 0 turns each byte
     * into one char from 0 to 255.
     */
    private static void decodeName(short base, int offset, byte size, Object[] out) {
        int value = base * 4 + 98;
        int index = 3 - offset * 2;
        int length = 1 - size * 2;
        byte[] source = payload;
        byte[] decoded = new byte[length];
        int position = -1;
        int last = length - 1;
        if (source == null) {
            value = index + last;
            position = -1;
        }
        while (true) {
            position++;
            index++;
            decoded[position] = (byte) value;
            if (position == last) {
                out[0] = new String(decoded, 0);
                return;
            }
            value += source[index];
        }
    }

    /**
     * Called from the static initializer; it replaces payload and payloadSalt each time it runs.
     */
    static void initPayload() {
        payload = new byte[]{};
        payloadSalt = 164;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the throwable leaves unchanged. The RuntimeException
        // return type lets callers write throw sneakyThrow(...) to satisfy the compiler's flow
        // checks.
        throw (T) thrown;
    }
}
