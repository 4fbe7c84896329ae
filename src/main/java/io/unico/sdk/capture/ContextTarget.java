/*
 * Marker interface that adds no members to BaseTarget and only narrows the target type.
 */
package io.unico.sdk.capture;

public interface ContextTarget extends BaseTarget {

}
