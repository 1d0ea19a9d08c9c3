/*
 * Posts a string body over HTTP in the background and reports the reply through a listener. It
 * reuses Fetcher's status codes, so both clients report failures the same way. The content type is
 * set on the instance before retain is called. retain logs the URL without its query and passes it
 * to retainWorker, which runs on AsyncTask's default executor, so listener calls arrive on that
 * thread.
 */
package com.lormeren.currency.http;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class Retainer {
    public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    public static final String CONTENT_TYPE_TEXT_HTML = "text/html";

    public interface RetainerListener {
        void onRetainResponse(String response);
        void onRetainFailed(Fetcher.HttpStatusCode httpStatusCode);
    }

    /**
     * While this is null, no Content-Type header is sent.
     */
    private String contentType = null;

    private void retainWorker(final String urlString, final String content, final RetainerListener listener) {
        final String requestContentType = contentType;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(urlString);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    // The value is captured when retain is called, so the value set before retain is
                    // the one used.
                    if (requestContentType != null) {
                        connection.setRequestProperty("Content-Type", requestContentType);
                    }
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.connect();

                    BufferedWriter out = new BufferedWriter(
                            new OutputStreamWriter(
                                    new BufferedOutputStream(connection.getOutputStream())));

                    // The OutputStreamWriter is built without a charset, so the body is encoded
                    // with the platform default.
                    out.write(content);
                    out.flush();
                    // The body is written and the stream closed before getResponseCode, because
                    // once the response is read no more output can be sent on the connection.
                    out.close();

                    Fetcher.HttpStatusCode statusCode = Fetcher.HttpStatusCode.valueOf(connection.getResponseCode());
                    if (statusCode == Fetcher.HttpStatusCode.STATUS_CODE_200) {
                        InputStream input = new BufferedInputStream(connection.getInputStream());
                        BufferedReader in = new BufferedReader(new InputStreamReader(input));
                        String buffer = "";
                        String line;
                        // As in Fetcher, readLine strips line breaks, and an empty body is turned
                        // into null below.
                        while ((line = in.readLine()) != null) {
                            buffer += line;
                        }
                        in.close();
                        connection.disconnect();

                        if (listener != null) {
                            listener.onRetainResponse(buffer.length() > 0 ? buffer : null);
                        }
                    } else {
                        // Non-200 codes are mapped as in Fetcher, so a 201 or 204 reply also
                        // counts as a failure, with STATUS_CODE_UNKNOWN.
                        if (listener != null) {
                            listener.onRetainFailed(statusCode);
                        }
                    }
                } catch (IOException e) {
                    // A bad URL or any I/O error during connect, write or read is reported as
                    // CONNECTION_FAILED.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onRetainFailed(Fetcher.HttpStatusCode.CONNECTION_FAILED);
                    }
                } finally {
                    // The finally disconnects on every path, including failures that happen after
                    // the connection was opened.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void retain(String urlString, String content, RetainerListener listener) {
        // The query may carry an auth token, so it is left out of the log
        int queryStart = urlString != null ? urlString.indexOf('?') : -1;
        System.out.println("Retainer retaining URL: " + (queryStart >= 0 ? urlString.substring(0, queryStart) : urlString));
        retainWorker(urlString, content, listener);
    }
}
