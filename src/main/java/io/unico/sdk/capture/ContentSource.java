/*
 * Declares a named source that can be reset, report readiness and openness, accept conditions or
 * contexts, apply itself to targets, and resolve or look up Boolean or String values.
 */
package io.unico.sdk.capture;

public interface ContentSource {

	String name();

	void reset();

	boolean isReady();

	boolean accept(CaptureCondition condition);

	boolean accept(CaptureContext context);

	boolean apply(ApplyTarget target);

	boolean apply(ViewGroup group);

	boolean isReady(ReadinessCheck check);

	Boolean resolve(PathSpec path);

	Boolean resolve(ResolveTarget target);

	Boolean lookup(String key);

	String resolve(CaptureConfig config, String value, boolean flag, UnicoCheckCameraOpenerDocument document);

	boolean isOpen();
}
