/*
 * Immutable wrapper for a Migu token string read back by MiguAuthManager.
 */
package com.ixneren.migu;

/** A Migu login token. */
public class MiguToken {

    private final String value;

    public MiguToken(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
