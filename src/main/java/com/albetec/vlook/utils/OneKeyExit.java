/*
 * Keeps a flag that stays true for one second after each doExitInOneSecond call. A reset posted to
 * the main looper clears it.
 */
package com.albetec.vlook.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 再按一次退出：doExitInOneSecond 之后一秒内 isExit 为 true
 */
public class OneKeyExit {

	private boolean isExit = false;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable reset = new Runnable() {
		@Override
		public void run() {
			isExit = false;
		}
	};

	public boolean isExit() {
		return isExit;
	}

	public void doExitInOneSecond() {
		isExit = true;
		// Dropping the pending reset before posting a new one means a repeat call restarts the
		// full second, so an older reset cannot clear the flag early.
		handler.removeCallbacks(reset);
		handler.postDelayed(reset, 1000);
	}
}
