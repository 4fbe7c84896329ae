package io.unico.sdk.capture;

/**
 * A function from an input to a result (DocumentCameraOpener, SubjectCheckAdapter). The input is
 * taken as Object, as the implementations receive it, and cast by them.
 */
public interface Transform<T, R> {

    R apply(Object input);
}
