/*
 * Combines a coroutine-style load of an Item Outcome by two strings with generic string-keyed get
 * and put.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface Repository {
    public Object load(String p0, String p1, Continuation<? super Outcome<Item>> p2);

	<T> T get(String key);

	<T> void put(String key, T value);
}
