/*
 * Screen-level navigation helpers. One returns to the existing main tab screen, and one asks for
 * confirmation before AppManager ends the app.
 */
package com.albetec.vlook.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.albetec.vlook.AppManager;
import com.albetec.vlook.R;
import com.albetec.vlook.ui.MainTabActivity;

public class UIHelper {

	/**
	 * 回到主页：MainTabActivity 之上的界面都关闭，已有的 MainTabActivity 不重建
	 */
	public static void showHome(Activity activity) {
		Intent intent = new Intent(activity, MainTabActivity.class);
		// Without SINGLE_TOP, CLEAR_TOP would finish and recreate the existing MainTabActivity
		// instead of reusing it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	/**
	 * 退出确认框，确认后退出程序
	 */
	public static void Exit(final Activity activity) {
		// Uses the custom R.style.Dialog theme with the dialog_exit layout. The message text is
		// set in code.
		final Dialog dialog = new Dialog(activity, R.style.Dialog);
		dialog.setContentView(R.layout.dialog_exit);
		((TextView) dialog.findViewById(R.id.exit_content)).setText("确定要退出微路吗？");
		dialog.findViewById(R.id.bt_exit_yes).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before AppExit ends the activity, so its window is not
				// left attached to a finishing activity.
				dialog.dismiss();
				AppManager.getAppManager().AppExit(activity);
			}
		});
		dialog.findViewById(R.id.bt_exit_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
