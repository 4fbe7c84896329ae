package io.unico.sdk.capture;

public interface Readiness {
	boolean isReady();
}
