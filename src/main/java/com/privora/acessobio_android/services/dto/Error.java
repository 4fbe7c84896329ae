/*
 * Serializable pair of an integer error code and a text description, both fixed at construction
 * and readable only through getters.
 */
package com.privora.acessobio_android.services.dto;

import java.io.Serializable;

public class Error implements Serializable {

    private final int code;
    private final String description;

    public Error(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return this.code;
    }

    public String getDescription() { return this.description; }

}
