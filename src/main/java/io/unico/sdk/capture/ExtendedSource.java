/*
 * Marker subtype of Source that declares no members of its own.
 */
package io.unico.sdk.capture;

public interface ExtendedSource extends Source {

}
