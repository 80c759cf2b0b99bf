/*
 * Plain Serializable holder for four strings: a status code, a transaction code, a payment URL and
 * an explanation, each read and written without checks. The status code is a String, so callers
 * must compare it as text rather than as a number.
 */
package com.zendatro.egazeti.models;

import java.io.Serializable;

public class DpoItem implements Serializable {

    String statusCode;
    String transactionCode;
    String paymentURL;
    String explanation;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public String getPaymentURL() {
        return paymentURL;
    }

    public void setPaymentURL(String paymentURL) {
        this.paymentURL = paymentURL;
    }
}
