/*
 * Declares a test of whether a Candidate is accepted, along with a Boolean flag that, being boxed,
 * may also be null.
 */
package io.unico.sdk.capture;

public interface AcceptanceCheck {
    Boolean getFlag();

    boolean isAccepted(Candidate candidate);
}
