/*
 * Stand-in for the iFlytek MSC SynthesizerPlayer (not the real SDK): no sound. playText calls onPlayBegin,
 * then onEnd(null) on the main thread after 50 ms per character; pause/resume hold and restart that time.
 * cancel() and destory() drop what is pending and are safe at any time.
 */
package com.iflytek.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class SynthesizerPlayer {
	private static final long MS_PER_CHAR = 50;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SynthesizerPlayerListener listener;
	private long endAt;
	private long remaining = -1;

	private final Runnable end = new Runnable() {
		@Override
		public void run() {
			SynthesizerPlayerListener l = listener;
			listener = null;
			if (l != null) {
				l.onEnd(null);
			}
		}
	};

	public static SynthesizerPlayer createSynthesizerPlayer(Context context, String params) {
		return new SynthesizerPlayer();
	}

	public void setVoiceName(String name) {
	}

	public void setVolume(int volume) {
	}

	public void playText(String text, String params, SynthesizerPlayerListener l) {
		cancel();
		listener = l;
		l.onPlayBegin();
		long time = MS_PER_CHAR * text.length();
		endAt = SystemClock.uptimeMillis() + time;
		handler.postDelayed(end, time);
	}

	public void pause() {
		if (listener != null && remaining < 0) {
			handler.removeCallbacks(end);
			remaining = Math.max(0, endAt - SystemClock.uptimeMillis());
			listener.onPlayPaused();
		}
	}

	public void resume() {
		if (listener != null && remaining >= 0) {
			endAt = SystemClock.uptimeMillis() + remaining;
			handler.postDelayed(end, remaining);
			remaining = -1;
			listener.onPlayResumed();
		}
	}

	public void cancel() {
		handler.removeCallbacks(end);
		listener = null;
		remaining = -1;
	}

	public void destory() {
		cancel();
	}
}
