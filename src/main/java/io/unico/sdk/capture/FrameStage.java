/*
 * A Stage that takes FrameData as input and yields untyped Object output.
 */
package io.unico.sdk.capture;

public interface FrameStage extends Stage<FrameData, Object> {
}
