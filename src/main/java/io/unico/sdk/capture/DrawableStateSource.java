/*
 * Supplies the current DrawableState and CaptureState through two accessors.
 */
package io.unico.sdk.capture;

public interface DrawableStateSource {

    DrawableState getDrawableState();

    CaptureState state();
}
