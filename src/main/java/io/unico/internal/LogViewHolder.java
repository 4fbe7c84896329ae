/*
 * Binds the activity_log layout: it inflates the layout, finds the clearButton, logText and
 * scrollView children, and wraps them together with the root LinearLayout. When a child is
 * missing, bind throws a NullPointerException whose message is a string from stringdecoder
 * followed by the missing view's resource name. stringdecoder runs each character through two
 * methods found by reflection and cached in ReflectionCache.methodCache; their names come from
 * get. The static counters are rewritten as methods run, and the parity of their sums decides
 * which branch executes.
 */
package io.unico.internal;

import binding.ViewFinder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import io.unico.liveness.sdk.R;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * View binding for the activity log layout.
 */
public final class LogViewHolder {
    /**
     * scratchOffset and scratchIndex drive the branch choice in stringdecoder; each loop pass sets
     * scratchOffset to (scratchIndex + 47 or 49) mod 128.
     */
    private static int scratchOffset = 0;
    private static int scratchIndex = 1;
    /**
     * Combined with each transformed character value in stringdecoder; one branch multiplies and
     * subtracts it, the other XORs it.
     */
    private static long secretKey = -4665394611307411652L;
    /**
     * flowStateA and flowStateB are rewritten by inflate, bind, getRootLayout and getRoot, each
     * time from the other plus a constant, modulo 128, so they stay within 0..127.
     */
    private static int flowStateA = 0;
    private static int flowStateB = 1;
    public final Button button;
    public final TextView logText;
    public final ScrollView scrollView;
    private final LinearLayout root;

    private LogViewHolder(LinearLayout root, Button button, TextView logText, ScrollView scrollView) {
        this.root = root;
        this.button = button;
        this.logText = logText;
        this.scrollView = scrollView;
    }

    /**
     * Inflates with no parent and without attaching, then binds the views.
     */
    public static LogViewHolder inflate(LayoutInflater inflater) {
        flowStateB = (flowStateA + 75) % 128;
        if ((flowStateA + 75) % 2 == 0) {}
        return inflate(inflater, null, false);
    }

    /**
     * Inflates activity_log against parent and, when attachToRoot is set, also adds the view to
     * parent. The branch is chosen by the parity of flowStateB + 111.
     */
    private static LogViewHolder inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        flowStateA = (flowStateB + 111) % 128;
        View view;
        if ((flowStateB + 111) % 2 != 0) {
            view = inflater.inflate(R.layout.activity_log, parent, true);
            if (attachToRoot) {
                parent.addView(view);
            }
        } else {
            view = inflater.inflate(R.layout.activity_log, parent, false);
            if (attachToRoot) {
                parent.addView(view);
            }
        }
        LogViewHolder viewHolder = bind(view);
        flowStateB = (flowStateA + 93) % 128;
        if ((flowStateA + 93) % 2 == 0) {
            throw new NullPointerException();
        }
        return viewHolder;
    }

    /**
     * Rebuilds a string in two passes over its characters. The first pass turns each char into a
     * long through a reflective transform call and mixes in secretKey. The second pass narrows
     * each long back to a char. result[0] receives the new String; a null s fails at
     * charArray.length.
     */
    private static void stringdecoder(String s, int key, Object[] result) {
        try {
            char[] charArray = s != null ? s.toCharArray() : null;
            DecodeState decodeState = new DecodeState();
            // base carries the key into the reflective calls, which receive decodeState as both of
            // their state arguments.
            decodeState.base = key;
            int length = charArray.length;
            long[] values = new long[length];
            // the per-character transform and the index step are resolved reflectively and cached
            decodeState.index = 0;
            while (decodeState.index < charArray.length) {
                // The parity of scratchIndex + 47 picks one of two branches. Both resolve the same
                // cached Method keys and differ only in how secretKey is mixed in.
                int flow = scratchIndex + 47;
                scratchOffset = flow % 128;
                char c = charArray[decodeState.index];
                Map methodCache = ReflectionCache.methodCache;
                Method transform = (Method) methodCache.get(486545053);
                if (flow % 2 != 0) {
                    // The class and method are looked up only when the cache misses, then stored
                    // under 486545053, so later characters and later calls reuse the same Method.
                    if (transform == null) {
                        Class<?> type = (Class<?>) ReflectionCache.loadClass(721
                                - (byte) KeyEvent.getModifierMetaStateMask(),
                                (char) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 40887),
                                TextUtils.getCapsMode("", 0, 0) + 39);
                        Object[] name = new Object[1];
                        get(1, (byte) 0, 0, name);
                        // The method name comes from get(1, ...). The transform takes the char
                        // code plus decodeState twice and returns a boxed Long.
                        transform = type.getMethod((String) name[0], int.class, Object.class, Object.class);
                        methodCache.put(486545053, transform);
                    }
                    long value = (Long) transform.invoke(null, (int) c, decodeState, decodeState);
                    values[decodeState.index] = value - secretKey * 560636520094096395L;
                    Method advance = (Method) methodCache.get(-400195982);
                    if (advance == null) {
                        Class<?> type = (Class<?>) ReflectionCache.loadClass(Color.rgb(0, 0, 0) + 16779254,
                                (char) (43295 - KeyEvent.normalizeMetaState(0)),
                                43 - (ViewConfiguration.getScrollBarSize() >> 8));
                        Object[] name = new Object[1];
                        get(0, (byte) 0, 0, name);
                        advance = type.getMethod((String) name[0], Object.class, Object.class);
                        methodCache.put(-400195982, advance);
                    }
                    // The loop body never changes decodeState.index itself, so this advance call
                    // must run on every pass or the loop would not end.
                    advance.invoke(null, decodeState, decodeState);
                } else {
                    if (transform == null) {
                        Class<?> type = (Class<?>) ReflectionCache.loadClass(722 - TextUtils.getTrimmedLength(""),
                                (char) (View.resolveSizeAndState(0, 0, 0) + 40887),
                                39 - (ViewConfiguration.getEdgeSlop() >> 16));
                        Object[] name = new Object[1];
                        get(1, (byte) 0, 0, name);
                        transform = type.getMethod((String) name[0], int.class, Object.class, Object.class);
                        methodCache.put(486545053, transform);
                    }
                    long value = (Long) transform.invoke(null, (int) c, decodeState, decodeState);
                    values[decodeState.index] = value ^ (secretKey ^ 0x7c7c7f1d451dc0bL);
                    Method advance = (Method) methodCache.get(-400195982);
                    if (advance == null) {
                        Class<?> type = (Class<?>) ReflectionCache.loadClass((ViewConfiguration.getScrollBarSize()
                                >> 8) + 2038, (char) (43294 - (byte) KeyEvent.getModifierMetaStateMask()),
                                TextUtils.lastIndexOf("", '0') + 44);
                        Object[] name = new Object[1];
                        get(0, (byte) 0, 0, name);
                        advance = type.getMethod((String) name[0], Object.class, Object.class);
                        methodCache.put(-400195982, advance);
                    }
                    advance.invoke(null, decodeState, decodeState);
                }
            }
            // Second pass: the same cached advance method steps the index here as well.
            char[] chars = new char[length];
            decodeState.index = 0;
            while (decodeState.index < charArray.length) {
                int flow = scratchIndex + 49;
                scratchOffset = flow % 128;
                Map methodCache = ReflectionCache.methodCache;
                if (flow % 2 != 0) {
                    // The cast keeps only the low 16 bits of each long.
                    chars[decodeState.index] = (char) values[decodeState.index];
                    Method advance = (Method) methodCache.get(-400195982);
                    if (advance == null) {
                        Class<?> type = (Class<?>) ReflectionCache.loadClass(TextUtils.getTrimmedLength("") + 2038,
                                (char) (43295 - TextUtils.getCapsMode("", 0, 0)),
                                Color.rgb(0, 0, 0) + 16777259);
                        Object[] name = new Object[1];
                        get(0, (byte) 0, 0, name);
                        advance = type.getMethod((String) name[0], Object.class, Object.class);
                        methodCache.put(-400195982, advance);
                    }
                    advance.invoke(null, decodeState, decodeState);
                    throw new NullPointerException();
                } else {
                    chars[decodeState.index] = (char) values[decodeState.index];
                    Method advance = (Method) methodCache.get(-400195982);
                    if (advance == null) {
                        long packedPosition = ExpandableListView.getPackedPositionForChild(0, 0);
                        Class<?> type = (Class<?>) ReflectionCache.loadClass(TextUtils.indexOf("", "") + 2038,
                                (char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 43295),
                                42 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1));
                        Object[] name = new Object[1];
                        get(0, (byte) 0, 0, name);
                        advance = type.getMethod((String) name[0], Object.class, Object.class);
                        methodCache.put(-400195982, advance);
                    }
                    advance.invoke(null, decodeState, decodeState);
                }
            }
            result[0] = new String(chars);
        }
        catch (Throwable exception) {
            // Reflective calls wrap whatever the target throws in InvocationTargetException, so
            // the cause is rethrown when there is one; sneakyThrow lets checked exceptions escape
            // without a throws clause.
            throw sneakyThrow((exception.getCause() != null) ? exception.getCause() : exception);
        }
    }

    /**
     * Looks up the three children in order and stops at the first one missing. root must be a
     * LinearLayout, since it is cast to one.
     */
    private static LogViewHolder bind(View root) {
        flowStateB = (flowStateA + 19) % 128;
        if ((flowStateA + 19) % 2 == 0) {
            final Button button = (Button) ViewFinder.findChildViewById(root, R.id.clearButton);
            throw new NullPointerException();
        }
        // id of the view looked up last, reported when it is missing
        int id = R.id.clearButton;
        final Button button = (Button) ViewFinder.findChildViewById(root, id);
        if (button != null) {
            id = R.id.logText;
            final TextView textView = (TextView) ViewFinder.findChildViewById(root, id);
            if (textView != null) {
                id = R.id.scrollView;
                final ScrollView scrollView = (ScrollView) ViewFinder.findChildViewById(root, id);
                if (scrollView != null) {
                    final LinearLayout linearLayout = (LinearLayout)root;
                    final LogViewHolder logViewHolder = new LogViewHolder(linearLayout, button, textView, scrollView);
                    flowStateB = (flowStateA + 57) % 128;
                    if ((flowStateA + 57) % 2 != 0) {
                        return logViewHolder;
                    }
                    throw new NullPointerException();
                }
            }
        }
        // getResourceName gives the full package:type/name form, which is appended to the decoded
        // prefix in the exception message.
        final String resourceName = root.getResources().getResourceName(id);
        final Object[] decoded = new Object[1];
        String s = "";
        int key = 20341 + (ViewConfiguration.getEdgeSlop() >> 16);
        stringdecoder(s, key, decoded);
        s = ((String) decoded[0]).intern().concat(resourceName);
        final NullPointerException ex = new NullPointerException(s);
        throw ex;
    }

    /**
     * Returns the root LinearLayout given at construction.
     */
    public LinearLayout getRootLayout() {
        flowStateA = (flowStateB + 19) % 128;
        final LinearLayout root = this.root;
        flowStateB = (flowStateA + 111) % 128;
        return root;
    }

    /**
     * Exposes the same root as a plain View.
     */
    public View getRoot() {
        flowStateB = (flowStateA + 55) % 128;
        if ((flowStateA + 55) % 2 != 0) {
            return getRootLayout();
        }
        getRootLayout();
        throw new NullPointerException();
    }

    private static int stringKey;
    /**
     * Set by initStringData and read by get.
     */
    private static byte[] stringData;

    /**
     * Builds a String of length = 1 - lengthSeed*4 bytes. The first byte is base*2 + 103, less
     * position when stringData is null, and each later byte subtracts the next stringData entry.
     * With lengthSeed 0, as every call here passes, only one byte is built and stringData is never
     * indexed: base 0 gives 103 and base 1 gives 105. new String(bytes, 0) uses 0 as the high
     * byte, so each char equals its byte's unsigned value.
     */
    private static void get(int base, byte offsetSeed, int lengthSeed, Object[] result) {
        final byte[] data = stringData;
        int position = 3 - offsetSeed * 3;
        int value = base * 2 + 103;
        final int length = 1 - lengthSeed * 4;
        final byte[] bytes = new byte[length];
        int index = 0;
        if (data == null) {
            value -= position;
        }
        while (true) {
            bytes[index] = (byte) value;
            index++;
            position++;
            if (index == length) {
                result[0] = new String(bytes, 0);
                return;
            }
            value -= data[position];
        }
    }

    /**
     * Called from the static initializer, so stringData is set before get first runs.
     */
    static void initStringData() {
        stringKey = 34;
        stringData = new byte[] {
        };
    }

    /**
     * The cast to T is erased at run time, so any Throwable, checked or not, is thrown unchanged.
     * The RuntimeException return type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        initStringData();
        // The counters are reset after initStringData, so each class load starts from the same
        // branch pattern.
        scratchIndex = 1;
        flowStateA = 0;
        flowStateB = 1;
    }
}
