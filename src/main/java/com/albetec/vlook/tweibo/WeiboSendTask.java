package com.albetec.vlook.tweibo;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a comment or a repost off the main thread. Only an errcode of "0" counts as sent: the screen
 * shows the action with "成功" and closes. A call that threw, or any other errcode, shows the action
 * with "失败".
 */
abstract class WeiboSendTask extends AsyncTask<Void, Void, String> {
	private final Activity screen;
	private final String action;

	WeiboSendTask(Activity screen, String action) {
		this.screen = screen;
		this.action = action;
	}

	/** The API call, which answers the weibo server's JSON status. */
	protected abstract String send() throws Exception;

	@Override
	protected String doInBackground(Void... params) {
		try {
			return send();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String status) {
		if (status == null) {
			Toast.makeText(screen, action + "失败", Toast.LENGTH_LONG).show();
			return;
		}
		try {
			if ("0".equals(new JSONObject(status).getString("errcode"))) {
				Toast.makeText(screen, action + "成功", Toast.LENGTH_LONG).show();
				screen.finish();
			} else {
				Toast.makeText(screen, action + "失败", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
