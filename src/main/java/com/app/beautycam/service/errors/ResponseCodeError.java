/*
 * IOException subclass for an unexpected response code, with the four standard constructor forms
 * passing through to IOException.
 */
package com.app.beautycam.service.errors;

import java.io.IOException;

public class ResponseCodeError extends IOException {

    public ResponseCodeError() {
    }

    public ResponseCodeError(String detailMessage) {
        super(detailMessage);
    }

    public ResponseCodeError(String message, Throwable cause) {
        super(message, cause);
    }

    public ResponseCodeError(Throwable cause) {
        super(cause);
    }
}
