package io.unico.sdk.capture;

import java.util.UUID;

/** Identifiers the capture tags its work with. */
public final class Identifiers {
    private Identifiers() {
    }

    /** The identifier of this run of the app: made once, the same for every reader. */
    public static final class Current {
        public static final Current INSTANCE = new Current();
        private final String value = UUID.randomUUID().toString();

        private Current() {
        }

        public String value() {
            return value;
        }
    }
}
