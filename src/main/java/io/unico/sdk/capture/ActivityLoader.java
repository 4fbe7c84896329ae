package io.unico.sdk.capture;

import kotlin.coroutines.Continuation;

public interface ActivityLoader {
   Object load(Continuation<? super DorothyActivity> continuation);
}
