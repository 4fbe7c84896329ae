// Stand-in for React Native: a promise that hands its value to one callback and its error, as a
// code and a message, to the other.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {

    private final Callback resolve;
    private final Callback reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public void resolve(Object value) {
        resolve.invoke(value);
    }

    @Override
    public void reject(String code, String message) {
        reject.invoke(code, message);
    }

    @Override
    public void reject(Throwable throwable) {
        reject(throwable.getClass().getSimpleName(), throwable.getMessage());
    }
}
