/*
 * Supplies a map from String keys to values of any type.
 */
package io.unico.sdk.capture;

import java.util.Map;

public interface MapProvider extends DataProvider<Map<String, ? extends Object>> {
}
