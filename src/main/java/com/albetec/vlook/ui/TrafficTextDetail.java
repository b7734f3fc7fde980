/*
 * Shows one traffic report, chosen by the id extra, and then its first comments. From here the
 * user can play the report's audio, open its image, its author or the full comment list, and write
 * a comment. onCreate binds the views and starts getReport only when the network is up. Only a
 * non-empty report map leads to showReport and then getComments. The map field set there is read
 * by the click cases that showReport wires and by onActivityResult. The static hanlerAudio lets
 * other code stop the report's audio animation, and onDestroy stops MediaService and clears that
 * handler.
 */
package com.albetec.vlook.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.TrafficDatialCommentAdapter;
import com.albetec.vlook.service.MediaService;
import com.albetec.vlook.utils.BitmapManager;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.ExpressionUtil;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.albetec.vlook.utilsVlook.MainUtil;
import com.albetec.vlook.utilsVlook.TrafficMaps;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * One traffic report (extra "id") with its first comments. Comments are written in
 * TrafficTextPingLun; the full list is in TrafficTextCommentActivity.
 */
public class TrafficTextDetail extends BaseActivity {
	/**
	 * Any message stops the audio animation of the report (sent by MediaService when the clip ends
	 * and by the comment adapters before a comment plays).
	 */
	public static Handler hanlerAudio;
	/**
	 * Request code for TrafficTextPingLun; onActivityResult acts only on this code together with
	 * RESULT_OK.
	 */
	private static final int PINGLUN = 1;
	private String id;
	private Map<String, String> map;
	private ImageView userIcon, imageContent, audioContent;
	private TextView userName, content, audioTime, roadState, time, distance, plNum;
	private ListView listView;
	private View listAdd;
	private ProgressBar progressBar;
	/**
	 * Null until the first audio tap, which is why hanlerAudio checks it before stopping.
	 */
	private AnimationDrawable animationDrawable;
	/**
	 * One intent is reused for every playback, and the same intent stops the service in onDestroy.
	 */
	private Intent mediaservice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_text_detail);
		id = getIntent().getStringExtra("id");
		userIcon = (ImageView) findViewById(R.id.trafficdetail_usericon);
		userName = (TextView) findViewById(R.id.trafficdetail_name);
		content = (TextView) findViewById(R.id.trafficdetail_textcontent);
		imageContent = (ImageView) findViewById(R.id.trafficdetail_imagecontent);
		audioContent = (ImageView) findViewById(R.id.trafficdetail_audio);
		audioTime = (TextView) findViewById(R.id.trafficdetail_audio_time);
		roadState = (TextView) findViewById(R.id.trafficdetail_roadstate);
		time = (TextView) findViewById(R.id.trafficdetail_time);
		distance = (TextView) findViewById(R.id.trafficdetail_location);
		plNum = (TextView) findViewById(R.id.trafficdetial_plnum);
		listView = (ListView) findViewById(R.id.trafficdetial_list);
		listAdd = findViewById(R.id.trafficdetial_listadd);
		progressBar = (ProgressBar) findViewById(R.id.trafficdetial_listadd_proBar);
		findViewById(R.id.trafficdetail_back).setOnClickListener(this);
		listAdd.setOnClickListener(this);
		mediaservice = new Intent(this, MediaService.class);
		// Created on the main thread in each onCreate, replacing any earlier static instance, so
		// stop messages reach the newest detail screen.
		hanlerAudio = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (animationDrawable != null) {
					animationDrawable.stop();
				}
				audioContent.setImageResource(R.drawable.audio_icon);
			}
		};
		// Without a network only the toast shows and map stays null; the back and more buttons
		// still work, since onCreate wires them.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			getReport();
		}
	}

	private void getReport() {
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... params) {
				// getMapContent gives null on a network or parse failure, and an empty map for an
				// empty array or a non-object value; onPostExecute treats both the same.
				return Common.getMapContent(ConfigUtils.baseurl
						+ "index.php?c=map&m=traffictext_one&id=" + id);
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				// On failure the layout's placeholder views stay and no comments are requested.
				if (result == null || result.isEmpty()) {
					toast("暂无路况信息！");
				} else {
					map = result;
					showReport();
					getComments();
				}
			}
		}.execute();
	}

	private void showReport() {
		findViewById(R.id.trafficdetail_pinglun).setOnClickListener(this);
		userIcon.setOnClickListener(this);
		imageContent.setOnClickListener(this);
		audioContent.setOnClickListener(this);
		userName.setText(map.get("nickname"));
		// An avatar path longer than 4 characters is loaded from baseurl; anything shorter, such
		// as an empty string, shows the default icon.
		if (map.get("avatar").length() > 4) {
			new BitmapManager().loadBitmap(ConfigUtils.baseurl + map.get("avatar"), userIcon);
		} else {
			userIcon.setImageResource(R.drawable.user_icon);
		}
		// The pattern matches f000 to f099 and f100 to f107, and ExpressionUtil turns each match
		// into the drawable of the same name.
		content.setText(ExpressionUtil.getExpressionString(this, map.get("title"),
				"f0[0-9]{2}|f10[0-7]"));
		roadState.setText(map.get("typename"));
		// The color resource id comes from MainUtil.setTrafficTextColor for the type name.
		roadState.setTextColor(getResources().getColor(
				MainUtil.setTrafficTextColor(map.get("typename"))));
		// As in the list rows: thumb and audio paths under 8 characters mean none.
		if (map.get("thumb").length() < 8) {
			imageContent.setVisibility(View.GONE);
		} else {
			imageContent.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(ConfigUtils.baseurl + map.get("thumb"),
					imageContent, ImageLoaderHelper.getDisplayImageOptions());
		}
		if (map.get("audio").length() < 8) {
			audioContent.setVisibility(View.GONE);
			audioTime.setVisibility(View.GONE);
		} else {
			audioContent.setVisibility(View.VISIBLE);
			audioTime.setVisibility(View.VISIBLE);
			// For example, audio_time "12" is shown as 12".
			audioTime.setText(map.get("audio_time") + "\"");
		}
		time.setText(map.get("addtime"));
		// TrafficMaps formats the distance between the user's app.longlat and the report's
		// longlat.
		distance.setText(TrafficMaps.addMapDistance(app.longlat, map.get("longlat")));
		plNum.setText("评论 | " + map.get("comments") + " 条");
	}

	/**
	 * Shows the first 4 comments; more opens the full list.
	 */
	private void getComments() {
		// Shown on each load, including the reload after a new comment, and hidden in
		// onPostExecute whatever the result.
		progressBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, List<Map<String, String>>>() {
			@Override
			protected List<Map<String, String>> doInBackground(Void... params) {
				return Common.getList(ConfigUtils.baseurl
						+ "index.php?c=api&m=comment_list_tid&tid=" + id);
			}

			@Override
			protected void onPostExecute(List<Map<String, String>> result) {
				progressBar.setVisibility(View.GONE);
				// A null result (failed request) leaves any earlier list in place; an empty list
				// sets an empty adapter and hides the more button.
				if (result != null) {
					TrafficDatialCommentAdapter adapter = new TrafficDatialCommentAdapter(
							TrafficTextDetail.this, result);
					// With 7 comments the adapter shows 4 and the more button appears; with
					// exactly 4, all are shown and the button is hidden.
					if (result.size() > 4) {
						adapter.setCount(4);
					}
					listAdd.setVisibility(result.size() > 4 ? View.VISIBLE : View.GONE);
					listView.setAdapter(adapter);
					// The height is computed from the rows of the adapter just set, so this must
					// follow setAdapter.
					AskWayDetial.setListViewHeightBasedOnChildren(listView);
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.trafficdetail_back:
			finish();
			break;
		case R.id.trafficdetail_usericon:
			intent = new Intent(this, UserInfo.class);
			intent.putExtra("uid", map.get("uid"));
			startActivity(intent);
			break;
		case R.id.trafficdetail_imagecontent:
			intent = new Intent(this, TrafficTextPreviewImage.class);
			intent.putExtra("thumb", ConfigUtils.baseurl + map.get("thumb"));
			startActivity(intent);
			break;
		case R.id.trafficdetail_audio:
			// A comment that is playing stops its animation; MediaService then plays this clip.
			if (TrafficDatialCommentAdapter.handler != null) {
				TrafficDatialCommentAdapter.handler.sendEmptyMessage(0);
			}
			// A fresh animation on every tap, kept in the field so hanlerAudio can stop it.
			animationDrawable = (AnimationDrawable) getResources().getDrawable(
					R.drawable.image_animation);
			audioContent.setImageDrawable(animationDrawable);
			animationDrawable.start();
			// The path extra is overwritten on each tap, so startService delivers the current
			// clip's URL.
			mediaservice.putExtra("path", ConfigUtils.baseurl + map.get("audio"));
			startService(mediaservice);
			break;
		case R.id.trafficdetial_listadd:
			intent = new Intent(this, TrafficTextCommentActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			break;
		case R.id.trafficdetail_pinglun:
			// An empty uid means no logged-in user, so the login screen opens instead and no
			// result is awaited.
			if (app.uid.isEmpty()) {
				startActivity(new Intent(this, Login.class));
			} else {
				intent = new Intent(this, TrafficTextPingLun.class);
				intent.putExtra("tid", id);
				intent.putExtra("uid", app.uid);
				// Started with PINGLUN so that a saved comment raises the count and reloads the
				// list.
				startActivityForResult(intent, PINGLUN);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PINGLUN && resultCode == Activity.RESULT_OK) {
			// The count is raised locally rather than by refetching the report, e.g. "3" becomes
			// "4", and then only the comments are reloaded.
			map.put("comments", String.valueOf(Integer.valueOf(map.get("comments")) + 1));
			plNum.setText("评论 | " + map.get("comments") + " 条");
			getComments();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any audio this screen started.
		stopService(mediaservice);
		if (hanlerAudio != null) {
			// Drops queued messages and clears the static field, so it no longer points at this
			// destroyed screen's handler.
			hanlerAudio.removeCallbacksAndMessages(null);
			hanlerAudio = null;
		}
		super.onDestroy();
	}
}
