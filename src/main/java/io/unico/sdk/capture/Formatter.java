/*
 * Turns a map with Object keys into a String through its single format method.
 */
package io.unico.sdk.capture;

import java.util.Map;

public interface Formatter {
    public String format(Map<Object, ? extends Object> p0);
}
