package com.galrelio.tranca;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches an image from a URL. Blocks, so it must not run on the main thread.
 */
public class ImageFactory {

	/**
	 * Returns null when the URL can't be read or holds no image.
	 */
	public static Bitmap getImage(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}
}
