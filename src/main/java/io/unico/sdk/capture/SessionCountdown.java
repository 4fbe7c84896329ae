package io.unico.sdk.capture;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** A SessionTimer that runs its action on the main thread once the time is up, unless cancelled. */
public class SessionCountdown implements SessionTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable fire;

    public SessionCountdown(Function0<Unit> onTimeout) {
        this.fire = onTimeout::invoke;
    }

    @Override
    public void start(long millis) {
        handler.removeCallbacks(fire);
        handler.postDelayed(fire, millis);
    }

    @Override
    public void cancel() {
        handler.removeCallbacks(fire);
    }
}
