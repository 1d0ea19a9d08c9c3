// Stand-in for loopj's android-smart-image-view com.loopj.android.image.WebImage: an image
// fetched from its URL.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Each call downloads anew here, while the library's WebImage keeps fetched images in a memory and
 * disk cache.
 */
public class WebImage implements SmartImage {
    private final String url;

    public WebImage(String url) {
        this.url = url;
    }

    @Override
    public Bitmap getBitmap(Context context) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
