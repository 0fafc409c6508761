/*
 * Keeps the failed request's path and HTTP status next to the message built from them. It extends
 * IOException, so it can be thrown from inside an OkHttp interceptor.
 */
package com.ralnoro.consumer.spider.rest;

import java.io.IOException;

/**
 * A 4xx answer from the mobile service (ApiClientFactory's error interceptor).
 */
public class ServerUnavailableException extends IOException {

    private final String path;
    private final int httpCode;

    public ServerUnavailableException(String path, int httpCode) {
        super("ServerUnavailableException with code " + httpCode + " when accessing " + path);
        this.path = path;
        this.httpCode = httpCode;
    }

    public String getPath() {
        return path;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
