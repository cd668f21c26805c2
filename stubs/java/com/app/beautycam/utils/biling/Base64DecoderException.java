/*
 * Part of the Google Play in-app billing stand-in (see IabHelper): thrown when a Base64 text
 * can't be decoded.
 */
package com.app.beautycam.utils.biling;

public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message) {
        super(message);
    }
}
