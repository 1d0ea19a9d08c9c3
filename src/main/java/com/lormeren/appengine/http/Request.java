/*
 * Holds the method and URL, which UrlLoader reads through package access.
 */
package com.lormeren.appengine.http;

public class Request {
    final HttpMethod method;
    final String url;

    public Request(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }
}
