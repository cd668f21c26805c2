/*
 * IOException subclass for a response whose data is null, with the four standard constructors
 * delegating to IOException.
 */
package com.app.beautycam.service.errors;

import java.io.IOException;

public class ResponseDataIsNull extends IOException {

    public ResponseDataIsNull() {
    }

    public ResponseDataIsNull(String detailMessage) {
        super(detailMessage);
    }

    public ResponseDataIsNull(String message, Throwable cause) {
        super(message, cause);
    }

    public ResponseDataIsNull(Throwable cause) {
        super(cause);
    }
}
