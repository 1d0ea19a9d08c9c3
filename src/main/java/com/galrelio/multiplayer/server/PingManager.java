package com.galrelio.multiplayer.server;

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the game server connection alive: once the ping period passes without a command sent for
 * the player, a ping command goes out, and again every period after it. A period of 0 or less
 * sends none.
 */
public class PingManager {
	private static final String PING_COMMAND = "ping";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int pingTimeInMs;

	private final Runnable ping = new Runnable() {
		@Override
		public void run() {
			if (ServerManager.INSTANCE.sendCommand(PING_COMMAND, null, false)) {
				handler.postDelayed(this, pingTimeInMs);
			}
		}
	};

	public void setPingTimeInMs(int pingTimeInMs) {
		this.pingTimeInMs = pingTimeInMs;
	}

	/** Starts the period again from now. */
	public void reset() {
		handler.removeCallbacks(ping);
		if (pingTimeInMs > 0) {
			handler.postDelayed(ping, pingTimeInMs);
		}
	}

	public void stop() {
		handler.removeCallbacks(ping);
	}
}
