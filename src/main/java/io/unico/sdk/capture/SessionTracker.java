package io.unico.sdk.capture;

import java.util.ArrayList;
import java.util.List;

/** Records the session events the camera screens report, in order. */
public class SessionTracker {
    private static final List<SessionEvent> events = new ArrayList<>();

    public static synchronized void track(SessionEvent event) {
        events.add(event);
    }

    public static synchronized List<SessionEvent> events() {
        return new ArrayList<>(events);
    }
}
