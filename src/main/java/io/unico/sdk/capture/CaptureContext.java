package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/** The capture's context; its values are reached through hidden dispatch, which throws in this copy. */
public class CaptureContext extends HiddenNames {
    public static Object dispatch(Object... args) {
        throw hidden();
    }
}
