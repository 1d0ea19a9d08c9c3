/*
 * Gets UrlLoader's one Response per execute, on the calling thread.
 */
package com.lormeren.appengine.http;

public interface IRequestCallback {
    void onResponse(Response response);
}
