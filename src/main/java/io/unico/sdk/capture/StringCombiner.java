/*
 * Single method that merges two strings into one result string.
 */
package io.unico.sdk.capture;

public interface StringCombiner {

  String combine(String span1NodeParent, String span1Origin);
}
