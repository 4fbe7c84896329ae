/*
 * Groups boolean validity checks, overloaded to take nothing, a Double, ChildArgs or FocusArgs.
 */
package io.unico.sdk.capture;

public interface Checker {
    public boolean isValid();
    public boolean isValid(Double p0);
    public boolean validate(ChildArgs p0);
    public boolean validate(FocusArgs p0);
}
