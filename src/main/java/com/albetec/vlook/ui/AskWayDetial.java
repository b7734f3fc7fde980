/*
 * Shows one ask-way post, loaded by the "id" extra, together with its answers, and lets a
 * logged-in user reply with text or a hold-to-record voice clip. onCreate builds the detail URL,
 * initView binds views and shows a loading dialog, and initnetwork fetches the post in the
 * background. initdate then fills the header and calls getnewListdate, which loads the first page
 * of answers into the list and resizes it to fit inside the ScrollView. postData uploads a reply
 * and, on success, reloads the answers and bumps the shown count. The static hanlerAudio lets
 * other code stop the play animation, and onDestroy clears it.
 */
package com.albetec.vlook.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.TrafficDatialCommentAdapter;
import com.albetec.vlook.service.MediaService;
import com.albetec.vlook.utils.AudioUtils;
import com.albetec.vlook.utils.BitmapManager;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utilsVlook.TrafficMaps;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AskWayDetial extends BaseActivity {
	ImageView UserIcon;
	TextView UserName;
	TextView content, AudioTimeTV;
	public ImageView AudioContent;
	TextView time;
	TextView distance;

	TextView PLnum;
	/**
	 * Set to 1 before every reply so that getnewListdate builds a fresh adapter instead of
	 * appending to the old one.
	 */
	int page = 1;
	ListView listView;
	Button PingLunAdd;
	ProgressBar progressBar;
	TrafficDatialCommentAdapter adapter;
	String path, listurl;
	/**
	 * Holds the post's detail fields from the server, or an empty map when the request returned
	 * null; postData, the answer list URL and the "more answers" button all read its "id" entry.
	 */
	Map<String, String> map;
	ScrollView scrollView;
	String uid;
	String tid;
	// 评论布局相关内容
	LinearLayout bottomLayout;
	ImageButton Textoraudio;
	Button audiobut;
	EditText pinglunEditText;
	Button submit;
	// 回复显示
	LinearLayout pinglunLayout;

	AudioUtils audioUtils;

	ImageView ImageContent;

	// 录音
	long opentime, closetime;
	/**
	 * The recording state is static, so it is shared by every instance: 0 is initial, 1 is
	 * recording and 2 is stopped. The touch listener checks it so a recorder is started once per
	 * press and is stopped or cancelled only while recording.
	 */
	static int RECODE_STATE = 0;
	static int RECORD_ING = 1;
	static int RECODE_ED = 2;
	Dialog submitDialog;
	/**
	 * True while the hold-to-record button is shown; the Textoraudio button flips it and swaps
	 * which input is visible.
	 */
	boolean ISAUDIO = true;
	boolean ISPINGLUN = true;
	/**
	 * Any message sent to this handler stops the play animation and restores the static audio
	 * icon. It is created in onCreate and nulled in onDestroy.
	 */
	public static Handler hanlerAudio;
	public AnimationDrawable animationDrawable;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_askway_detail);

		String id = getIntent().getStringExtra("id");
		path = ConfigUtils.baseurl
				+ "index.php?c=askway&m=get_one&id="
				+ id;
		initView();
		initnetwork();
		// Posted so the scroll runs after the first layout pass, leaving the post header at the
		// top.
		scrollView.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		hanlerAudio = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (animationDrawable != null) {

					animationDrawable.stop();
				}
				if (AudioContent != null) {

					AudioContent.setImageResource(R.drawable.audio_icon);
				}
			}
		};
		audioUtils = new AudioUtils(this);
	}

	Intent mediaservice;
	ProgressDialog progressDialog;

	@Override
	public void initView() {
		super.initView();
		header_title.setText("问路详情");
		findViewById(R.id.header_upload).setOnClickListener(this);

		UserIcon = (ImageView) findViewById(R.id.askway_detial_usericon);
		UserName = (TextView) findViewById(R.id.askway_detial_name);
		content = (TextView) findViewById(R.id.askway_detial_textcontent);
		AudioContent = (ImageView) findViewById(R.id.askway_detial_audio);
		AudioTimeTV = (TextView) findViewById(R.id.askway_detial_audio_time);
		time = (TextView) findViewById(R.id.askway_detial_time);
		distance = (TextView) findViewById(R.id.askway_detial_location);
		PLnum = (TextView) findViewById(R.id.askway_detial_plnum);
		listView = (ListView) findViewById(R.id.askway_detial_list);
		PingLunAdd = (Button) findViewById(R.id.askway_detial_listadd);
		progressBar = (ProgressBar) findViewById(R.id.askway_detial_listadd_proBar);

		AudioContent.setOnClickListener(this);

		PingLunAdd.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.askway_detial_scrollView);
		Textoraudio = (ImageButton) findViewById(R.id.askway_detial_Textoraudio);
		audiobut = (Button) findViewById(R.id.askway_detial_pinglunaudio);
		pinglunEditText = (EditText) findViewById(R.id.askway_detial_pingluncontentEdit);
		submit = (Button) findViewById(R.id.askway_detial_submit);
		findViewById(R.id.askway_detial_submit).setOnClickListener(this);
		Textoraudio.setOnClickListener(this);
		audiobut.setOnTouchListener(onTouchListener);

		pinglunLayout = (LinearLayout) findViewById(R.id.askway_detial_pinglunlayout);
		// One AnimationDrawable is loaded here and reused for every playback; onClick puts it into
		// AudioContent, and hanlerAudio stops it.
		animationDrawable = (AnimationDrawable) context.getResources()
				.getDrawable(R.drawable.image_animation);

		mediaservice = new Intent(context, MediaService.class);
		progressDialog = new ProgressDialog(this);
		// The dialog is shown here and dismissed when the detail request finishes or when there is
		// no network.
		progressDialog.setTitle("");
		progressDialog.setMessage("数据加载中，请稍后。。。");
		progressDialog.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.askway_detial_audio:// 播放声音

			// Message 0 goes to the comment adapter's static handler before this post's own audio
			// is started.
			if (TrafficDatialCommentAdapter.handler != null) {
				TrafficDatialCommentAdapter.handler.sendEmptyMessage(0);
			}
			// audiourl is set only by initdate when the post's audio field is longer than 8
			// characters, so a tap does nothing before the detail has loaded.
			if (audiourl != null) {

				AudioContent.setImageDrawable(animationDrawable);

				mediaservice.putExtra("path", ConfigUtils.baseurl + audiourl);

				startService(mediaservice);

				getMainLooper();
				// The animation is started from an idle handler on this thread's queue, so it
				// begins once the new drawable has been handled. Returning false removes the
				// handler after a single run.
				Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

					@Override
					public boolean queueIdle() {
						animationDrawable.start();
						return false;
					}
				});
			}
			break;
		case R.id.askway_detial_listadd:
			Intent intent = new Intent(this, TrafficTextCommentActivity.class);
			// This needs the detail map, because the button only appears after the answer list has
			// loaded.
			intent.putExtra("id", map.get("id").toString());
			intent.putExtra("askway", true);
			startActivity(intent);
			break;
		case R.id.askway_detial_Textoraudio:
			if (ISAUDIO) {
				ISAUDIO = false;
				Textoraudio.setImageResource(R.drawable.audioselect);
				audiobut.setVisibility(View.GONE);
				pinglunEditText.setVisibility(View.VISIBLE);
				submit.setVisibility(View.VISIBLE);

			} else {
				ISAUDIO = true;
				Textoraudio.setImageResource(R.drawable.keyboardicon);
				audiobut.setVisibility(View.VISIBLE);
				pinglunEditText.setVisibility(View.GONE);
				submit.setVisibility(View.GONE);

			}
			break;
		case R.id.askway_detial_submit:// 提交
			// A user who is not logged in is sent to Login and nothing is posted.
			if (!ISLogin()) {
				Intent intent2 = new Intent(this, Login.class);
				startActivity(intent2);
			} else {
				page = 1;
				postData();
			}
			break;
		case R.id.header_upload:
			Intent intent2 = new Intent(this, TrafficUpload.class);
			startActivity(intent2);
			break;
		case R.id.goback:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Press starts a recording and shows the recording popup. Dragging more than 80 px up or down
	 * switches to cancel mode. Release either discards the clip or uploads it, and a system cancel
	 * aborts the recorder. Returning false lets the button keep its own touch handling.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// 按下时的纵坐标，用于判断上滑取消
		int Y1 = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Users who are not logged in never start a recording; the login screen opens when
			// they release.
			if (!ISLogin()) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent = new Intent(AskWayDetial.this, Login.class);
					startActivity(intent);
				}
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					audio_time = 0;
					audioUtils.DismissAudioPopupWindow();
					audioUtils.DismissCancelPopupWindow();
					audiobut.setBackgroundResource(R.drawable.audio_close);
					if (RECODE_STATE == RECORD_ING) {

						RECODE_STATE = RECODE_ED;
						AudioUtils.stopAudiorecorder();
					}
					closetime = System.currentTimeMillis();

					// A press shorter than 1200 ms is rejected, whatever the recorder state. For
					// example, 900 ms shows the toast and deletes the temporary file.
					if ((closetime - opentime) < 1200) {
						Toast.makeText(AskWayDetial.this, "录音时间太短，请重新录制！",
								Toast.LENGTH_LONG).show();

						File file = new File(audiofiletemppath);
						if (file.exists()) {
							file.delete();
							audiofiletemppath = "";
						}
					} else {
						if (ISCANCEL) {
							toast("取消录音！");
							// 删除录后后不满意的录音文件
							File file = new File(audiofiletemppath);
							if (file.exists()) {
								file.delete();
								audiofiletemppath = "";
							}
						} else {
							page = 1;
							// The duration is truncated to whole seconds, so 3700 ms is sent as 3.
							audio_time = (int) ((closetime - opentime) / 1000);
							// 只有满意后才开始上传录音文件。
							postData();
						}
					}
					break;
				case MotionEvent.ACTION_DOWN:
					Y1 = (int) Math.abs(event.getY());
					audioUtils.ShowAudiopopupWindow(PLnum);
					audiobut.setBackgroundResource(R.drawable.audio_open);
					opentime = System.currentTimeMillis();
					if (RECODE_STATE != RECORD_ING) {
						RECODE_STATE = RECORD_ING;
						audiofiletemppath = AudioUtils.StartAudiorecorder();
						ISCANCEL = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (RECODE_STATE == RECORD_ING) {
						int Y2 = (int) Math.abs(event.getY());
						// Both Y values are taken as absolute values before they are compared. For
						// example, a press at 200 moved to 110 differs by 90, which shows the
						// cancel popup and sets ISCANCEL. Moving back to 150 differs by 50, which
						// restores the recording popup and clears it.
						if (Math.abs(Y1 - Y2) > 80) {
							audioUtils.DismissAudioPopupWindow();
							// The isShowing checks mean each popup is shown, and ISCANCEL changed,
							// only when the drag crosses the threshold rather than on every move
							// event.
							if (!audioUtils.cancelPopupWindow.isShowing()) {
								audioUtils.ShowCancelPopupWindow(PLnum);
								ISCANCEL = true;
							}
						} else {
							audioUtils.DismissCancelPopupWindow();
							if (!audioUtils.audioPopupWindow.isShowing()) {
								audioUtils.ShowAudiopopupWindow(PLnum);
								ISCANCEL = false;
							}
						}

					}
					break;
				case MotionEvent.ACTION_CANCEL:
					audioUtils.DismissAudioPopupWindow();
					audioUtils.DismissCancelPopupWindow();
					audiobut.setBackgroundResource(R.drawable.audio_close);
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;
						// The path is cleared after cancelling, so a later postData sends no audio
						// file.
						AudioUtils.cancelAudiorecorder(audiofiletemppath);
						audiofiletemppath = "";
					}
					break;

				default:
					break;
				}
			}
			return false;
		}
	};
	boolean ISCANCEL = false;// 是否取消录音

	private void initnetwork() {

		// Without a network the dialog closes and map stays null, so postData refuses to reply.
		if (!app.isNetworkConnected()) {
			progressDialog.dismiss();
			toast("请先连接网络");
		} else {
			new AsyncTask<Void, Object, Map<String, String>>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Map<String, String> doInBackground(Void... params) {
					Map<String, String> result = Common.getMapContent(path);
					return result;
				}

				@Override
				protected void onPostExecute(Map<String, String> result) {
					progressDialog.dismiss();
					// A null response leaves an empty map; initdate is skipped, and postData later
					// reports failure.
					if (result == null) {
						map = new HashMap<String, String>();
					} else {
						map = result;
						initdate();
					}
				}
			}.execute();
		}

	}

	String audiourl;

	private void initdate() {

		if (map != null && !map.isEmpty()) {

			// A uid of "0" marks a post by a visitor, which shows the visitor label instead of a
			// nickname.
			if (map.get("uid").equals("0")) {
				UserName.setText("游客");
			} else {
				UserName.setText(map.get("nickname"));
			}
			// An avatar value longer than 4 characters is treated as a server-relative path;
			// anything shorter uses the default icon.
			if (map.get("avatar").length() > 4) {
				BitmapManager bmpManager = new BitmapManager();
				bmpManager.loadBitmap(
						(ConfigUtils.baseurl + map.get("avatar")).toString(),
						UserIcon);
			} else {
				UserIcon.setImageResource(R.drawable.user_icon);
			}

			UserIcon.setOnClickListener(new userIconOnLister(this, map
					.get("uid")));

			content.setText(map.get("title"));
			if (map.get("audio").length() > 8) {
				AudioContent.setVisibility(View.VISIBLE);
				audiourl = map.get("audio").toString();
				AudioTimeTV.setVisibility(View.VISIBLE);

				AudioTimeTV.setText(map.get("audio_time")
						+ "\"");
			} else {
				AudioContent.setVisibility(View.GONE);
				AudioTimeTV.setVisibility(View.GONE);
			}
			time.setText(map.get("addtime"));
			// The count shown here is the one postData increments after each successful reply.
			PLnum.setText("评论 | " + map.get("comments") + " 条");
			distance.setText(TrafficMaps.addMapDistance(app.longlat,
					map.get("longlat")));
			getnewListdate();
		}
	}

	public void getnewListdate() {
		// The URL always asks for page 1, whatever the page field holds.
		listurl = ConfigUtils.baseurl
				+ "index.php?c=askway&m=answer_list_askid&askid="
				+ map.get("id").toString() + "&page=" + 1;

		progressBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Object, List<Map<String, String>>>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected List<Map<String, String>> doInBackground(Void... params) {
				List<Map<String, String>> result = Common.getList(listurl);

				return result;
			}

			@Override
			protected void onPostExecute(List<Map<String, String>> result) {

				progressBar.setVisibility(View.GONE);
				if (result != null) {

					// More than 4 answers shows the button that opens the full comment list.
					if (result.size() > 4) {
						PingLunAdd.setVisibility(View.VISIBLE);
					} else {
						PingLunAdd.setVisibility(View.GONE);
					}
					// On page 1 a new adapter replaces the old one. When more than 4 answers come
					// back it is capped at 4 rows; for example, 7 answers show 4 rows plus the
					// button.
					if (page == 1) {
						adapter = new TrafficDatialCommentAdapter(
								AskWayDetial.this, result);

						if (result.size() > 4) {
							adapter.setCount(4);
						}
						listView.setAdapter(adapter);

					} else {
						if (adapter == null) {
							adapter = new TrafficDatialCommentAdapter(
									AskWayDetial.this, result);
							listView.setAdapter(adapter);
						} else {
							adapter.uploadMsg(result);
						}
					}

					// The resize happens only when rows came back, so the list shows fully inside
					// the ScrollView.
					if (result.size() != 0) {
						setListViewHeightBasedOnChildren(listView);
					}
					super.onPostExecute(result);
				}
			}
		}.execute();

	}

	public void postData() {

		// isShown is true only in text mode, so in audio mode an empty text field does not block
		// the upload.
		if (pinglunEditText.isShown() && pinglunEditText.getText().toString().length() == 0) {
			toast("请输入评论内容。。。！");
			return;
		}
		if (map == null || map.isEmpty()) {
			toast("回复失败！");
			return;
		}
		// The dialog is shown before the login check and is dismissed in onPostExecute.
		showSubmitDialog();
		if (MyApplication.getInstance().uid.isEmpty()) {

			intent = new Intent(this, Login.class);
			startActivity(intent);
		} else {
			uid = String.valueOf(app.uid);
		}

		// The post id is sent as askway_id.
		tid = map.get("id");

		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPostExecute(String result) {
				if (submitDialog.isShowing()) {
					submitDialog.dismiss();
				}

				// Any response other than the literal "fail" counts as success. For example, a
				// stored count of "3" becomes 4, and the label shows "回复 | 4 条".
				if (!result.equals("fail")) {
					toast("回复成功");
					pinglunEditText.setText("");
					// Clearing the path and duration keeps the next text reply from re-sending the
					// last clip.
					audiofiletemppath = "";
					audio_time = 0;
					getnewListdate();
					// Adds one to the stored count and keeps the new count in the map.
					int num = Integer.valueOf(map.get("comments")) + 1;
					map.put("comments", String.valueOf(num));
					PLnum.setText("回复 | " + num + " 条");
				} else {
					toast("回复失败！");
				}

				super.onPostExecute(result);
			}

			@Override
			protected String doInBackground(Void... arg0) {
				String url = ConfigUtils.baseurl
						+ "index.php?c=askway&m=answer_save";
				RequestParams requestParams = new RequestParams();

				requestParams.addBodyParameter("uid",
						String.valueOf(app.uid));

				if (uid != null) {
					requestParams.addBodyParameter("uid", uid);
				}
				if (tid != null) {
					requestParams.addBodyParameter("askway_id", tid);
				}
				// Text is sent only when the field has content.
				if (pinglunEditText.getText().toString().length() > 0) {
					requestParams.addBodyParameter("content", pinglunEditText
							.getText().toString());
				}
				Map<String, Object> FileParamsMap = new HashMap<String, Object>();
				// A path of 4 characters or fewer, including the "" left after a discard, attaches
				// no audio file.
				if (audiofiletemppath.length() > 4) {

					requestParams.addBodyParameter("audio", new File(
							audiofiletemppath));
				}

				// The duration is non-zero only after a kept recording, because release resets it
				// to 0 before measuring.
				if (audio_time != 0) {
					requestParams.addBodyParameter("audio_time",
							String.valueOf(audio_time));
				}

				return HttpUtils.httpPost(url,
						requestParams);
			}
		}.execute();

	}

	/**
	 * Opens UserInfo for the uid captured when the listener was created, so each avatar keeps its
	 * own user.
	 */
	public class userIconOnLister implements View.OnClickListener {
		String uid = "";
		Context context;

		public userIconOnLister(Context context, String uid) {
			this.uid = uid;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, UserInfo.class);
			intent.putExtra("uid", uid);
			context.startActivity(intent);

		}

	}

	/**
	 * Row heights are measured with unspecified specs on freshly inflated views. Each row gets 5
	 * px extra, then the dividers between rows and 26 px are added. For example, 3 rows of 100 px
	 * with 2 px dividers give 315 + 4 + 26 = 345 px.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			totalHeight += 5;// 加上间隔
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		params.height = params.height + 13 * 2;
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stopping the service ends playback. The static handler is cleared and nulled so no stale
		// reference to this activity remains.
		stopService(mediaservice);
		if (hanlerAudio != null) {
			hanlerAudio.removeCallbacksAndMessages(null);
			hanlerAudio = null;
		}
	}

	/**
	 * A new dialog is built for each submit: an 80x80 spinner beside white 20sp text, centred
	 * horizontally.
	 */
	void showSubmitDialog() {
		submitDialog = new Dialog(this, R.style.Dialog);
		ProgressBar progressBar = new ProgressBar(AskWayDetial.this);

		TextView textView = new TextView(AskWayDetial.this);
		textView.setText("提交评论中请稍等！");
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(20);

		LinearLayout layout = new LinearLayout(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(80, 80);
		progressBar.setLayoutParams(params);
		layout.setOrientation(LinearLayout.HORIZONTAL);// 设置现行布局的方向
		layout.addView(progressBar);
		layout.addView(textView);
		layout.setGravity(Gravity.CENTER);
		submitDialog.setContentView(layout);
		submitDialog.show();

	}

	int RequestCode = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A result for request code 1 with RESULT_OK reloads the answer list from page 1.
		if (requestCode == RequestCode && resultCode == Activity.RESULT_OK) {
			getnewListdate();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	int audio_time = 0;
	String AudioTime = "";
	String audiofiletemppath = "";

	// 判断是否登录
	public boolean ISLogin() {
		if (MyApplication.getInstance().uid.isEmpty())
			return false;
		return true;
	}

}
