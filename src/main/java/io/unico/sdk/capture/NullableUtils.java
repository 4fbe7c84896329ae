/*
 * Maps null inputs to false: a null Boolean becomes false, and a null String becomes
 * Boolean.FALSE, while a non-null string is returned as is.
 */
package io.unico.sdk.capture;

public final class NullableUtils {

    public static final boolean toBooleanOrFalse(Boolean bool) {
        return bool != null ? bool : false;
    }

    public static final Object valueOrFalse(String string) {
        return string != null ? string : Boolean.FALSE;
    }
}
