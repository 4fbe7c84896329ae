/*
 * Suspending fetch of a FetchedActivity, which Java sees as a Continuation-taking method that
 * returns Object.
 */
package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface ActivityFetcher {

    Object fetchActivity(Continuation<? super FetchedActivity> $completion);
}
