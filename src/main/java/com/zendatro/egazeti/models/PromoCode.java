/*
 * Serializable pair of a client phone and a code; both are plain strings stored and returned
 * without validation.
 */
package com.zendatro.egazeti.models;

import java.io.Serializable;

public class PromoCode implements Serializable {

    String clientPhone;
    String code;


    public String getClientPhone() {
        return clientPhone;
    }

    public void setClientPhone(String clientPhone) {
        this.clientPhone = clientPhone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
