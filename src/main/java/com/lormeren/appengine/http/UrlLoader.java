package com.lormeren.appengine.http;

import com.lormeren.appengine.utils.FileManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a Request on the calling thread and answers its callback exactly once: with the status and
 * body, or with status -1 and no body when the server can't be reached.
 */
public class UrlLoader {
    private static final int TIMEOUT_MILLIS = 15000;
    private final Request request;
    /**
     * Set by callers whose service sends its data encoded. No scheme for it is known here, so the
     * body is handed on as it arrives (the local replacement of the service sends plain text).
     */
    public boolean hasDataEncrypted;

    public UrlLoader(Request request) {
        this.request = request;
    }

    public void execute(IRequestCallback callback) {
        Response response;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method.name());
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = new Response(status, in != null ? FileManager.readText(in) : null);
        } catch (IOException | RuntimeException e) {
            response = new Response(-1, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        callback.onResponse(response);
    }
}
