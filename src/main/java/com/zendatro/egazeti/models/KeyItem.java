/*
 * Mutable holder for a single auth key string, with no validation.
 */
package com.zendatro.egazeti.models;

public class KeyItem {

    String authKey;

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }
}
