/*
 * Pairs a boolean check against an EvalContext with a context-free evaluate returning a boxed
 * Boolean.
 */
package io.unico.sdk.capture;

public interface Evaluator {
    public boolean check(EvalContext p0);
    public Boolean evaluate();
}
