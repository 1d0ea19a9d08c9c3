/*
 * Performs HTTP GET requests in the background and reports the result through a listener: the
 * whole body on a 200 reply, or a coarse status code otherwise. fetch logs the URL without its
 * query and hands off to fetchWorker, which runs on AsyncTask's default executor. Listener methods
 * therefore run on that background thread, not on the caller's.
 */
package com.lormeren.currency.http;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Fetcher {
    public enum HttpStatusCode {
        STATUS_CODE_UNKNOWN,
        STATUS_CODE_200,
        STATUS_CODE_400,
        STATUS_CODE_500,
        CONNECTION_FAILED;

        /**
         * Only 200, 400 and 500 are mapped; any other code, such as 404 or 204, becomes
         * STATUS_CODE_UNKNOWN, which callers treat as a failure.
         */
        public static HttpStatusCode valueOf(int statusCode) {
            switch (statusCode) {
                case 200:
                    return STATUS_CODE_200;
                case 400:
                    return STATUS_CODE_400;
                case 500:
                    return STATUS_CODE_500;
                default:
                    return STATUS_CODE_UNKNOWN;
            }
        }

        /**
         * STATUS_CODE_UNKNOWN and CONNECTION_FAILED have no single HTTP code and give -1.
         */
        public int rawValue() {
            switch (this) {
                case STATUS_CODE_200:
                    return 200;
                case STATUS_CODE_400:
                    return 400;
                case STATUS_CODE_500:
                    return 500;
                default:
                    return -1;
            }
        }
    }

    public interface FetcherListener {
        void onFetchResponse(String response);
        void onFetchFailed(HttpStatusCode httpStatusCode);
    }

    private void fetchWorker(final String urlString, final FetcherListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection;
                try {
                    URL url = new URL(urlString);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setDoInput(true);
                    connection.connect();
    
                    HttpStatusCode statusCode = HttpStatusCode.valueOf(connection.getResponseCode());
                    // Only a 200 counts as success, and the body is read only in that case.
                    if (statusCode == HttpStatusCode.STATUS_CODE_200) {
                        InputStream input = new BufferedInputStream(connection.getInputStream());
                        BufferedReader in = new BufferedReader(new InputStreamReader(input));
                        String buffer = "";
                        String line;
                        try {
                            while ((line = in.readLine()) != null) {
                                // readLine drops line terminators, so a body made of the lines a
                                // and b arrives as ab.
                                buffer += line;
                            }
                        } finally {
                            in.close();
                            connection.disconnect();
                        }

                        if (listener != null) {
                            // An empty body is reported as null, which the currency code treats as
                            // no stored data.
                            listener.onFetchResponse(buffer.length() > 0 ? buffer: null);
                        }
                    } else {
                        connection.disconnect();
                        if (listener != null) {
                            listener.onFetchFailed(statusCode);
                        }
                    }
                } catch (IOException e) {
                    // An unparsable URL, being a MalformedURLException, ends here too, as does any
                    // I/O failure while connecting or reading; all are reported as
                    // CONNECTION_FAILED.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFetchFailed(HttpStatusCode.CONNECTION_FAILED);
                    }
                }
            }
        });
    }

    public void fetch(String urlString, FetcherListener listener) {
        // The query may carry an auth token, so it is left out of the log
        int queryStart = urlString != null ? urlString.indexOf('?') : -1;
        System.out.println("Fetcher fetching URL: " + (queryStart >= 0 ? urlString.substring(0, queryStart) : urlString));
        fetchWorker(urlString, listener);
    }
}
