/*
 * An IOException that records the HTTP status and path of a failed server call, so code that
 * throws or catches IOException can carry them.
 */
package com.pelvivio.runner.dataset.retrofit.exception;

import java.io.IOException;

public class ServerException extends IOException {
    private int httpCode;
    /**
     * Holds the message that getMessage returns; Throwable's own message stays unset, because
     * neither constructor passes one to super.
     */
    private String message;
    private String path;

    public ServerException(String path, int httpCode) {
        // Builds a default message; for example, path "/x" and code 500 give "ServerException with
        // code 500 when accessing /x".
        this("ServerException with code " + httpCode + " when accessing " + path, path, httpCode);
    }

    public ServerException(String message, String path, int httpCode) {
        this.message = message;
        this.path = path;
        this.httpCode = httpCode;
    }

    public int getHttpCode() {
        return httpCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "ServerException{" + "path='" + path + '\'' + ", httpCode=" + httpCode + ", message='" + message + '\'' + '}';
    }
}
