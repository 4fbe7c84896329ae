/*
 * Produces a Kotlin Pair of strings from a PairRequest, exposes a label, and holds a
 * ProviderCallback that can be replaced through its getter and setter.
 */
package io.unico.sdk.capture;

import kotlin.Pair;

public interface PairProvider {

    Pair<String, String> getPair(PairRequest dictionary);

    String getLabel();

    ProviderCallback getCallback();

    void setCallback(ProviderCallback provision);
}
