/*
 * Looks up an Integer id for a city name; the boxed return type lets implementations return null.
 */
package io.unico.sdk.capture;

public interface IdResolver {

    Integer resolveId(String cityName);
}
