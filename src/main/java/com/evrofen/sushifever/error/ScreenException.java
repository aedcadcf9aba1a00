package com.evrofen.sushifever.error;

/**
 * An exception carrying a BillingResult, built directly or from a code and message.
 */
public class ScreenException extends Exception {
    BillingResult screen;

    public ScreenException(BillingResult screen){
        this(screen, null);
    }

    public BillingResult getScreen(){
        return screen;
    }

    public ScreenException(int code, String message){
        this(new BillingResult(code, message));
    }

    public ScreenException(BillingResult screen, Exception underlying){
        // screen must not be null, because its message becomes this exception's message.
        super(screen.getMessage(), underlying);
        this.screen = screen;
    }

    public ScreenException(int code, String message, Exception underlying){
        this(new BillingResult(code, message), underlying);
    }
}
