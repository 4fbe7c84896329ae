/*
 * A FilterListener under a text-filter name, adding no members.
 */
package io.unico.sdk.capture;

public interface TextFilterAware extends FilterListener {
}
