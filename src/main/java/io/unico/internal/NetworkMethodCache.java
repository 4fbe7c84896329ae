package io.unico.internal;

/** String-hiding helper: hidden names are not readable in this copy (see HiddenNames). */
public final class NetworkMethodCache extends HiddenNames {
    private NetworkMethodCache() {
    }
}
