// Stand-in for loopj's android-smart-image-view com.loopj.android.image.SmartImageTask: loads a
// SmartImage where it runs (off the main thread) and hands the bitmap, or null when the image
// can't be had, to its handler on the main thread, unless it was cancelled.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class SmartImageTask implements Runnable {
    private final Context context;
    private final SmartImage image;
    private OnCompleteHandler onCompleteHandler;
    private volatile boolean cancelled;

    public SmartImageTask(Context context, SmartImage image) {
        this.context = context;
        this.image = image;
    }

    public void setOnCompleteHandler(OnCompleteHandler handler) {
        this.onCompleteHandler = handler;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        final Bitmap bitmap = image == null ? null : image.getBitmap(context);
        final OnCompleteHandler handler = onCompleteHandler;
        if (!cancelled && handler != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!cancelled) {
                    handler.onComplete(bitmap);
                }
            });
        }
    }

    public abstract static class OnCompleteHandler {
        public abstract void onComplete(Bitmap bitmap);
    }
}
