/*
 * Single query through which an implementer reports, as a boolean, whether it is ready.
 */
package io.unico.sdk.capture;

public interface ReadyCheck {

    public boolean isReady();
}
