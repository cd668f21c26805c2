package com.app.beautycam.service.errors;

import java.io.IOException;

/**
 * The reply body could not be parsed. Extends IOException, so IOException handlers catch it too.
 */
public class ResponseParseError extends IOException {

    public ResponseParseError() {
    }

    public ResponseParseError(Throwable cause) {
        super(cause);
    }
}
