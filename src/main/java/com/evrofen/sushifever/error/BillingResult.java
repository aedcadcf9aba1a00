package com.evrofen.sushifever.error;

/**
 * The outcome of a store request: the store's response code and a message that says what
 * happened.
 */
public class BillingResult {
    int code;
    String message;

    public BillingResult(int code, String message){
        this.code = code;
        this.message = message;
    }

    public String getMessage(){
        return message + " (response " + code + ")";
    }
}
