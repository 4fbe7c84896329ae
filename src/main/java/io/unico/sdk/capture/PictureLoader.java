/*
 * Suspending load of a CapturedPicture, exposed to Java as a Continuation-taking method.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface PictureLoader {

  Object loadPicture(Continuation<? super CapturedPicture> continuation);
}
