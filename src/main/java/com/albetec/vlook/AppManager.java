/*
 * Keeps one process-wide stack of open activities so the whole app can be closed at once.
 * Activities register with addActivity and leave through finishActivity, and AppExit pops and
 * finishes every one still on the stack.
 */
package com.albetec.vlook;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Activity栈管理，用于退出应用
 */
public class AppManager {

	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void finishActivity(Activity activity) {
		// finish is called only when the activity was on the stack and is not already finishing,
		// so an unregistered activity is left alone.
		if (activityStack.remove(activity) && !activity.isFinishing()) {
			activity.finish();
		}
	}

	// 结束所有Activity并退出应用
	public void AppExit(Context context) {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// The caller's own activity is finished as well, even if it never registered.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
