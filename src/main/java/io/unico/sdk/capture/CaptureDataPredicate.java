/*
 * A Mapper from CaptureData to Boolean, used as a test on capture data.
 */
package io.unico.sdk.capture;

public interface CaptureDataPredicate extends Mapper<CaptureData, Boolean> {
}
