/*
 * UrlLoader sends the constant's name as the HTTP request method.
 */
package com.lormeren.appengine.http;

public enum HttpMethod {
    GET
}
