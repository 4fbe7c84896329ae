package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

import java.util.HashMap;
import java.util.Map;

/** String-hiding helper: hidden names are not readable in this copy (see HiddenNames). */
public final class OnboardingClassResolver extends HiddenNames {
    /** Method cache of the camera openers (key: the caller's constant, value: a Method). */
    @SuppressWarnings("rawtypes")
    public static final Map documentHasImages = new HashMap<Integer, Object>();

    private OnboardingClassResolver() {
    }

    public static Class<?> setY(Object... args) {
        throw hidden();
    }
}
