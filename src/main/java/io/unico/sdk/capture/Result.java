package io.unico.sdk.capture;

/**
 * What a {@link BooleanConverter} converts a Boolean into; its callers use no members of it.
 * Kotlin files of this package name the standard library's type as {@code kotlin.Result}, since
 * this one hides it there.
 */
public interface Result {
}
