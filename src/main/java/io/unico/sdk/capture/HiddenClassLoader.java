package io.unico.sdk.capture;

import io.unico.internal.HiddenNames;

/** String-hiding helper: hidden names are not readable in this copy (see HiddenNames). */
public final class HiddenClassLoader extends HiddenNames {
    private HiddenClassLoader() {
    }
}
