package io.unico.sdk.capture;

public interface Repository {

	<T> T get(String key);

	<T> void put(String key, T value);
}
