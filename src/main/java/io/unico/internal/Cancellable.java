/*
 * Lets a caller ask whether a piece of work has been cancelled.
 */
package io.unico.internal;

public interface Cancellable {
    boolean isCancelled();
}
