/*
 * Records a key together with a property map and returns a boolean.
 */
package io.unico.sdk.capture;

import java.util.Map;

public interface PropertyRecorder {
    boolean record(String key, Map<Object, ?> properties);
}
