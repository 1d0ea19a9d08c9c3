package com.galrelio.tranca;

import android.graphics.Bitmap;

import com.loopj.android.image.WebImage;

/**
 * Images fetched from the web, through the image loader the smart-layout image views use.
 */
public class ImageFactory {

	/**
	 * The image at the URL, or null when it can't be fetched. It blocks, so call it off the main
	 * thread.
	 */
	public static Bitmap getImage(String url) {
		return new WebImage(url).getBitmap(null);
	}
}
