/*
 * Specializes DataSource to CaptureStatus values without adding members.
 */
package io.unico.sdk.capture;

public interface StatusSource extends DataSource<CaptureStatus> {
}
