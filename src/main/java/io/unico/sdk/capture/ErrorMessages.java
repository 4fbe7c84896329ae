package io.unico.sdk.capture;

/**
 * Messages of the exceptions that the SDK's public side throws at its caller.
 */
public enum ErrorMessages {
    listenerNotImplemented("The context given to AcessoBio does not implement AcessoBioListener"),
    invalidDocumentType("Unknown document type");

    private final String message;

    ErrorMessages(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String text() {
        return message;
    }
}
