/*
 * Converter fixed to the type arguments Boolean and Result; it adds no members.
 */
package io.unico.sdk.capture;

public interface BooleanConverter extends Converter<Boolean, Result> {
}
