/*
 * Part of the Google Play in-app billing stand-in (see IabHelper): Base64 decoding, handed on to
 * the platform's android.util.Base64.
 */
package com.app.beautycam.utils.biling;

public class Base64 {

    public static byte[] decode(String source) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
