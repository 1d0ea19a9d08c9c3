package com.lormeren.smartads.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that can be paused and resumed. resume starts or continues it from the time still
 * remaining, pause freezes that time, and reset stops it and restores the full duration. The
 * listener is told once, on the main looper, when the time runs out; a finished timer stays
 * finished until reset.
 */
public class StateConsciousTimer {

    public interface ConsciousTimerListener {
        void onTimerFinished();
    }

    private final long durationMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish = this::finish;
    private ConsciousTimerListener listener;
    private long remainingMs;
    private long resumedAt = -1;

    public StateConsciousTimer(long durationMs) {
        this.durationMs = durationMs;
        this.remainingMs = durationMs;
    }

    public ConsciousTimerListener getListener() {
        return listener;
    }

    public void setListener(ConsciousTimerListener listener) {
        this.listener = listener;
    }

    public synchronized void resume() {
        if (resumedAt >= 0 || remainingMs <= 0) {
            return;
        }
        resumedAt = SystemClock.uptimeMillis();
        handler.postDelayed(finish, remainingMs);
    }

    public synchronized void pause() {
        if (resumedAt < 0) {
            return;
        }
        handler.removeCallbacks(finish);
        remainingMs = getRemainingToFinish();
        resumedAt = -1;
    }

    public synchronized void reset() {
        handler.removeCallbacks(finish);
        resumedAt = -1;
        remainingMs = durationMs;
    }

    public synchronized long getRemainingToFinish() {
        if (resumedAt < 0) {
            return remainingMs;
        }
        return Math.max(0, remainingMs - (SystemClock.uptimeMillis() - resumedAt));
    }

    private void finish() {
        synchronized (this) {
            resumedAt = -1;
            remainingMs = 0;
        }
        if (listener != null) {
            listener.onTimerFinished();
        }
    }
}
