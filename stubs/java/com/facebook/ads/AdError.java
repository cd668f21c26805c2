/*
 * Stand-in for the Facebook Audience Network SDK (an ad network, not served; plain stand-in):
 * the error a failed load answers with (this stand-in always fills).
 */
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "AdError " + errorCode + ": " + errorMessage;
    }
}
