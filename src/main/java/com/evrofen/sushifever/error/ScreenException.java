/*
 * Exception that carries a BillingResult; every constructor ends in the (result, underlying) form,
 * which uses the result's message as its own message and stores the result for getResult.
 */
package com.evrofen.sushifever.error;

public class ScreenException extends Exception {
    BillingResult result;

    public ScreenException(BillingResult result){
        this(result, null);
    }

    public BillingResult getResult(){
        return result;
    }

    /**
     * Builds the BillingResult from code and message.
     */
    public ScreenException(int code, String message){
        this(new BillingResult(code, message));
    }

    public ScreenException(BillingResult result, Exception underlying){
        // result must not be null, because its message becomes this exception's message.
        super(result.getMessage(), underlying);
        this.result = result;
    }

    public ScreenException(int code, String message, Exception underlying){
        this(new BillingResult(code, message), underlying);
    }
}
