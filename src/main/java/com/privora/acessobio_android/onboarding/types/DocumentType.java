package com.privora.acessobio_android.onboarding.types;

/**
 * The documents the document camera frames; the id travels in the capture intent's extras.
 * NONE (a free frame) is 0, what a missing extra reads as.
 */
public enum DocumentType {
    NONE(0),
    CNH(1),
    CNH_FRENTE(2),
    CNH_VERSO(3),
    RG_FRENTE(4),
    RG_VERSO(5),
    CPF(6);

    private final int id;

    DocumentType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
