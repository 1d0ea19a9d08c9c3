/*
 * Builds a URL query string one key/value pair at a time.
 */
package com.lormeren.currency.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlParams {
    private StringBuilder builder = null;

    /**
     * Values are UTF-8 URL-encoded but keys are used as given. The first pair has no separator and
     * each later one is prefixed with &, so adding token "a b" and then x "1" gives token=a+b&x=1.
     */
    public void addParam(String key, String value) {
        if (builder == null) {
            String paramString;
            try {
                paramString = key + "=" + URLEncoder.encode(value, "UTF-8");
                builder = new StringBuilder();
                builder.append(paramString);
            } catch (UnsupportedEncodingException ignored) {
            }
        } else {
            try {
                builder.append("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        // With no pairs added, the result is an empty string, not null.
        return builder != null ? builder.toString(): "";
    }
}
