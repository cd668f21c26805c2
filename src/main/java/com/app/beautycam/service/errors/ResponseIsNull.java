/*
 * IOException subclass for a null response, offering the usual four constructors that delegate to
 * IOException.
 */
package com.app.beautycam.service.errors;

import java.io.IOException;

public class ResponseIsNull extends IOException {

    public ResponseIsNull() {
    }

    public ResponseIsNull(String detailMessage) {
        super(detailMessage);
    }

    public ResponseIsNull(String message, Throwable cause) {
        super(message, cause);
    }

    public ResponseIsNull(Throwable cause) {
        super(cause);
    }
}
