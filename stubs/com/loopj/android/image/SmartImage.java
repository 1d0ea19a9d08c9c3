// Stand-in for loopj's android-smart-image-view com.loopj.android.image.SmartImage: an image
// source that a SmartImageTask loads off the main thread.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
    /** The image, or null when it can't be had. */
    Bitmap getBitmap(Context context);
}
