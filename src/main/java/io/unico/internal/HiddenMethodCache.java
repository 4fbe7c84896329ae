package io.unico.internal;

import java.util.HashMap;
import java.util.Map;

/** String-hiding helper: hidden names are not readable in this copy (see HiddenNames). */
public final class HiddenMethodCache extends HiddenNames {
    /** Method cache of the callers (key: the caller's constant, value: a Method). */
    @SuppressWarnings("rawtypes")
    public static final Map setAdapter = new HashMap<Integer, Object>();

    private HiddenMethodCache() {
    }

    public static Class<?> setX(Object... args) {
        throw hidden();
    }
}
