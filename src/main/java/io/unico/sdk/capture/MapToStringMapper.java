/*
 * Specializes Mapper to render a string-keyed map into a String.
 */
package io.unico.sdk.capture;

import java.util.Map;

public interface MapToStringMapper extends Mapper<Map<String, ? extends Object>, String> {
}
