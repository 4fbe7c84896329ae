package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

import java.util.HashMap;
import java.util.Map;

/** String-hiding helper: hidden names are not readable in this copy (see HiddenNames). */
public final class DecoderClassResolver extends HiddenNames {
    /** Method cache of the callers (key: the caller's constant, value: a Method). */
    @SuppressWarnings("rawtypes")
    public static final Map closeOptionsMenu = new HashMap<Integer, Object>();

    private DecoderClassResolver() {
    }

    public static Class<?> setX(Object... args) {
        throw hidden();
    }
}
