package io.unico.sdk.capture;

/**
 * A Mapper from ViewGroup to Boolean, used as a test on view groups.
 */
public interface ViewGroupPredicate extends Mapper<ViewGroup, Boolean> {
}
