/*
 * Extends TextReceiver without adding members, so it carries only TextReceiver's contract.
 */
package io.unico.sdk.capture;

public interface TextFilterable extends TextReceiver {
}
