/*
 * Has no members; implementing a type only tags it as this type.
 */
package io.unico.sdk.capture;

public interface CaptureTag {
}
