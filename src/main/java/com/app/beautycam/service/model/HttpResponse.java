package com.app.beautycam.service.model;

/**
 * The envelope of every API reply: {"data": ..., "error": {"code": 0, "message": ""}}. A
 * missing error, or code 0, means success.
 */
public class HttpResponse<T> {

    private T data;
    private Error error;

    public T getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public static class Error {

        private int code;
        private String message;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
