/*
 * Carries one request's result to its callback: the url, request code and extras set when the task
 * starts, then the status code, Set-Cookie name/value pairs and body that the task fills in.
 * Headers and status can be set only within the package.
 */
package com.smart.p2p.superfile.request;

import android.support.v4.util.ArrayMap;

import java.io.Serializable;
import java.util.Map;

/**
 * 请求响应
 */
public final class Response implements Serializable {

    private int statusCode;
    /**
     * Null when the reply had no Set-Cookie header.
     */
    private ArrayMap<String, String> headers;
    private byte[] body;
    private Map<String, Object> extras;
    private int requestCode;
    private String url;

    public Response(String url, byte[] body, int requestCode, Map<String, Object> extras) {
        super();
        this.url = url;
        this.body = body;
        this.requestCode = requestCode;
        this.extras = extras;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    void setHeaders(ArrayMap<String, String> headers) {
        this.headers = headers;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
