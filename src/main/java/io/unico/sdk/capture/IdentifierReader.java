/*
 * Static accessor that returns the value held by Identifiers.Current's INSTANCE.
 */
package io.unico.sdk.capture;

public final class IdentifierReader {

    public static String read() {
        return ((Identifiers.Current) null).INSTANCE.value();
    }

}
