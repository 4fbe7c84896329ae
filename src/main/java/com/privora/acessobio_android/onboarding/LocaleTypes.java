package com.privora.acessobio_android.onboarding;

/**
 * The SDK's languages; type is the locale tag handed to the session flow.
 */
public enum LocaleTypes {
    PT_BR("pt-BR"),
    EN_US("en-US");

    private final String type;

    LocaleTypes(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
