package com.app.beautycam.service.errors;

import java.io.IOException;

/**
 * The server answered with a nonzero error code. Extends IOException like its siblings.
 */
public class ResponseError extends IOException {

    public ResponseError(String detailMessage, int code) {
        super(detailMessage + " (code = " + code + ")");
    }
}
