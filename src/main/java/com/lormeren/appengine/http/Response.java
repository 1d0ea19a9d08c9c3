package com.lormeren.appengine.http;

/**
 * The answer to a Request: the HTTP status (-1 when no answer came) and the body (null when
 * there is none).
 */
public class Response {
    private final int httpStatus;
    private final String body;

    Response(int httpStatus, String body) {
        this.httpStatus = httpStatus;
        this.body = body;
    }

    public int getHttpStatus() {
        return httpStatus;
    }

    public String getBody() {
        return body;
    }
}
