package io.unico.sdk.capture;

/** Failures of mapping a response onto a result. */
public abstract class MappingError extends Exception {
    private MappingError() {
    }

    /** The response's code is none of the known ones. */
    public static final class UnknownCode extends MappingError {
        public static final UnknownCode INSTANCE = new UnknownCode();

        private UnknownCode() {
        }
    }
}
