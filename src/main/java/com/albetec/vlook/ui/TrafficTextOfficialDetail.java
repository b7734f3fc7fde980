/*
 * Shows official traffic reports in a pull-to-refresh list loaded page by page from the server.
 * From this screen the user can have the first one or two titles read aloud, report or share the
 * first item, and post a text or voice comment. initListView starts the first load, and
 * getNewsList fetches the page held in page_content on a background task, replacing the adapter
 * for page 1 and appending for later pages. The hold-to-talk touch listener records to a temporary
 * file and measures its length; postCommentData then uploads that file, the duration and any typed
 * text. onClick switches between text and voice input and between the comment bar and the action
 * bar.
 */
package com.albetec.vlook.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.TrafficDatialCommentAdapter;
import com.albetec.vlook.adapter.TrafficOfficailAdapter;
import com.albetec.vlook.data.CloseServiceData;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.service.MediaService;
import com.albetec.vlook.utils.AudioUtils;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utilsVlook.IntentUtils;
import com.albetec.vlook.utilsVlook.TTSUtils;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 官方路况
 */
public class TrafficTextOfficialDetail extends BaseActivity {
	public static Handler hanlerAudio;
	public Handler handler;
	private PullToRefreshListView mPullRefreshListView;

	private ListView mListView;
	private ListView listView;
	private Button PingLunAdd;
	private TrafficDatialCommentAdapter adapter;
	private TrafficOfficailAdapter mAdapter;
	private Map<String, String> map;
	private String path;

	private ImageView UserIcon;
	private TextView UserName;
	private String uid;
	public AnimationDrawable animationDrawable;

	private ProgressBar progressBar;
	private String audiourl;
	private String listurl;
	private TTSUtils mTtsUtils;
	private Intent mediaservice;
	private ImageView OfficialIcon;
	private int RequestCode = 1;
	/**
	 * page_content is the 1-based page that getNewsList requests. Pull-up increments it, and any
	 * failed or empty load rolls it back, so the next pull-up asks for the same page again.
	 */
	private int page_comment = 1;
	private int page_content = 1;

	private EditText pinglunEditText;
	private Button submit;
	private LinearLayout pinglunLayout;
	private LinearLayout bottomLayout;
	/**
	 * ISAUDIO is true while the hold-to-talk button replaces the text field and submit button.
	 * ISPINGLUN is true while the comment layout is shown and the action bar is hidden. onClick
	 * flips both flags.
	 */
	private boolean ISAUDIO = false;
	private boolean ISPINGLUN = true;
	private Dialog submitDialog;
	private Button audiobut;
	private ImageButton Textoraudio;
	/**
	 * audio_time holds the whole seconds of the last accepted recording, and 0 means none.
	 * audiofiletemppath is the file returned by StartAudiorecorder. It is reset to "" after a
	 * discard or a successful post.
	 */
	private int audio_time = 0;
	private String AudioTime = "";
	private String audiofiletemppath = "";
	private AudioUtils audioUtils;
	/**
	 * These are wall-clock milliseconds at press and at release. Their difference decides whether
	 * a take is too short to keep.
	 */
	private long opentime, closetime;
	/**
	 * RECODE_STATE is static and moves from 0 to RECORD_ING on press and to RECODE_ED on release
	 * or cancel. This stops a repeated ACTION_DOWN from starting a second recorder, and stops a
	 * release from stopping one that isn't running.
	 */
	private static int RECODE_STATE = 0;
	private static int RECORD_ING = 1;
	private static int RECODE_ED = 2;
	private ImageView gobackpinglun;
	 /**
	  * Hold-to-talk handler for audiobut. When the user is not logged in, a press opens Login and
	  * nothing is recorded. It always returns false, so the event is not consumed here.
	  */
	 private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
	 // ISCANCEL is true while the finger is beyond the slide threshold at release time. It decides
	 // between discarding the file and posting it.
	 boolean ISCANCEL = false;
	 int Y1 = 0;
	 @Override
	 public boolean onTouch(View v, MotionEvent event) {
	 if (!ISLogin()) {
	 if (event.getAction() == MotionEvent.ACTION_DOWN) {
	 Intent intent = new Intent(TrafficTextOfficialDetail.this, Login.class);
	 startActivity(intent);
	 }
	 } else {
	 switch (event.getAction()) {
	 case MotionEvent.ACTION_DOWN:
	 // The press position is taken relative to the button, and later moves are measured against
	 // it.
	 int i = (int) Math.abs(event.getY());
	 Y1 = i;
	 audioUtils.ShowAudiopopupWindow(UserIcon);
	 audiobut.setBackgroundResource(R.drawable.audio_open);
	 opentime = System.currentTimeMillis();
	 // The recorder starts only when none is running, so the path of a take in progress is not
	 // overwritten.
	 if (RECODE_STATE != RECORD_ING) {
	 RECODE_STATE = RECORD_ING;
	 audiofiletemppath = AudioUtils.StartAudiorecorder();
	 ISCANCEL = false;
	 }
	 break;
	 case MotionEvent.ACTION_MOVE:
	 if (RECODE_STATE == RECORD_ING) {
	 int Y2 = (int) Math.abs(event.getY());
	 // Y1 keeps the Y of the last ACTION_DOWN, so this compares the finger's distance from it with 80
	 // pixels. Beyond that, the cancel popup replaces the recording popup and releasing the finger
	 // discards the file.
	 if (Math.abs(Y1 - Y2) > 80) {
	 audioUtils.DismissAudioPopupWindow();
	 // Checking isShowing means the swap happens once per threshold crossing and ISCANCEL changes
	 // only on a real change of state.
	 if (!audioUtils.cancelPopupWindow.isShowing()) {
	 audioUtils.ShowCancelPopupWindow(UserIcon);
	 ISCANCEL = true;
	 }
	 } else {
	 audioUtils.DismissCancelPopupWindow();
	 if (!audioUtils.audioPopupWindow.isShowing()) {
	 audioUtils.ShowAudiopopupWindow(UserIcon);
	 ISCANCEL = false;
	 }
	 }
	 }

	 break;
	 case MotionEvent.ACTION_UP:
	 // The duration is cleared first, so a take that is discarded below never carries an old value
	 // into a later post.
	 audio_time = 0;
	 audioUtils.DismissAudioPopupWindow();
	 audioUtils.DismissCancelPopupWindow();
	 audiobut.setBackgroundResource(R.drawable.audio_close);
	 if (RECODE_STATE == RECORD_ING) {
	 RECODE_STATE = RECODE_ED;
	 AudioUtils.stopAudiorecorder();
	 }
	 closetime = System.currentTimeMillis();
	 // Example: a press at 10,000 ms and a release at 10,900 ms gives 900, which is under 1200, so
	 // the file is deleted. A release at 13,500 ms gives 3500, so audio_time becomes 3 because
	 // integer division drops the remainder, and the comment is posted.
	 if ((closetime - opentime) < 1200) {
	 Toast.makeText(TrafficTextOfficialDetail.this, "录音时间太短，请重新录制！", Toast.LENGTH_LONG).show();
	 File file = new File(audiofiletemppath);
	 if (file.exists()) {
	 file.delete();
	 audiofiletemppath = "";
	 }
	 } else {
	 if (ISCANCEL) {
	 // 取消录音，删除录音文件
	 toast("取消录音！");
	 File file = new File(audiofiletemppath);
	 if (file.exists()) {
	 file.delete();
	 audiofiletemppath = "";
	 }
	 } else {
	 //正常停止读入audio_time
	 page_comment = 1;
	 audio_time = (int) ((closetime - opentime) / 1000);
	 postCommentData();
	 }

	 }
	 break;
	 // A cancelled gesture discards the recording through cancelAudiorecorder and never posts.
	 case MotionEvent.ACTION_CANCEL:
	 audioUtils.DismissAudioPopupWindow();
	 audioUtils.DismissCancelPopupWindow();
	 audiobut.setBackgroundResource(R.drawable.audio_close);
	 if (RECODE_STATE == RECORD_ING) {
	 RECODE_STATE = RECODE_ED;
	 AudioUtils.cancelAudiorecorder(audiofiletemppath);
	 audiofiletemppath = "";
	 }
	 break;
	 }
	 }
	 return false;
	 }
	 };

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_official_detail);
		// initView must run first because it creates the views and audioUtils. initListView then
		// requests page 1 at once.
		initView();
		initListView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mTtsUtils exists only after playback has been requested, so the null check covers a
		// screen that never spoke.
		if (null != mTtsUtils) {
			mTtsUtils.onDestory();
		}

		// 停止播报
		stopService(mediaservice);
	}

	@Override
	public void initView() {
		super.initView();
		// header_title, context and app are inherited from BaseActivity.
		header_title.setText("路况详情");
		findViewById(R.id.trafficdetail_open_listen).setOnClickListener(this);
		findViewById(R.id.trafficdetail_report).setOnClickListener(this);
		findViewById(R.id.trafficdetail_zhuanbo).setOnClickListener(this);
		findViewById(R.id.trafficdetail_pinglun).setOnClickListener(this);
		findViewById(R.id.trafficdetail_shoucang).setOnClickListener(this);
		findViewById(R.id.trafficdetail_fenxiang).setOnClickListener(this);
		findViewById(R.id.header_upload).setOnClickListener(this);

		UserIcon = (ImageView) findViewById(R.id.trafficdetail_usericon);
		OfficialIcon = (ImageView) findViewById(R.id.trafficdetail_official);
		UserName = (TextView) findViewById(R.id.trafficdetail_name);
		OfficialIcon.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.trafficdetial_list);

		PingLunAdd = (Button) findViewById(R.id.trafficdetial_listadd);
		progressBar = (ProgressBar) findViewById(R.id.trafficdetial_listadd_proBar);
		PingLunAdd.setOnClickListener(this);
		Textoraudio = (ImageButton) findViewById(R.id.trafficdetail_Textoraudio);
		audiobut = (Button) findViewById(R.id.trafficdetail_pinglunaudio);
		pinglunEditText = (EditText) findViewById(R.id.trafficdetail_pingluncontentEdit);
		submit = (Button) findViewById(R.id.trafficdetail_submit);
		gobackpinglun = (ImageView) findViewById(R.id.trafficdetail_back);
		findViewById(R.id.trafficdetail_submit).setOnClickListener(this);
		Textoraudio.setOnClickListener(this);
		gobackpinglun.setOnClickListener(this);
		bottomLayout = (LinearLayout) findViewById(R.id.trafficdetail_bottomlayout);
		pinglunLayout = (LinearLayout) findViewById(R.id.trafficdetail_pinglunlayout);

		animationDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.image_animation);
		mediaservice = new Intent(context, MediaService.class);

		UserName.setText("官方路况");
        UserIcon.setImageResource(R.drawable.logo_1003);
		// audioUtils is created after the listener is attached. The listener reads it only on a
		// touch, and a touch can only come after initView has finished.
		audiobut.setOnTouchListener(onTouchListener);
		audioUtils=new AudioUtils(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_upload:
				Intent intent = new Intent(this, TrafficUpload.class);
				startActivity(intent);
				break;
			case R.id.goback:
				this.finish();
				break;
			case R.id.trafficdetail_open_listen:
				/**
				 * 关闭视屏播放 模块
				 */
				CloseServiceData.closeVideo(this);

				// The titles of the first item and, if present, the second item are joined with no
				// separator. Any earlier TTS instance is destroyed, so only one is ever speaking.
				if (mAdapter != null && mAdapter.getCount()>0)
				{
					toast("开始播报官方路况，请注意收听！");
					String data = mAdapter.GetItemData(0).get("title").toString();
					if(mAdapter.getCount()>1) {
						data += mAdapter.GetItemData(1).get("title").toString();
					}
					if (null != mTtsUtils) {
						mTtsUtils.onDestory();
					}
					mTtsUtils = new TTSUtils(this, 30, data);
					mTtsUtils.open_position = 0;
					mTtsUtils.speakUsefulText();
				}
				else
				{
					toast("暂无内容！");
				}
				break;
			case R.id.trafficdetial_listadd:
				Intent intent2 = new Intent(this, TrafficTextCommentActivity.class);
				intent2.putExtra("id", map.get("id").toString());
				this.startActivity(intent2);
				break;
			case R.id.trafficdetail_report:
				reportTrafficText();
				break;
			case R.id.trafficdetail_zhuanbo:
				toast("暂未开启。。。！");
				break;
			case R.id.trafficdetail_pinglun:
				IntentUtils.startActivity(this, TrafficTextOfficialCommentActivity.class);
				break;
			case R.id.trafficdetail_shoucang:
				toast("暂未开启！");
				break;
			case R.id.trafficdetail_fenxiang:
				showFont();
				break;
			case R.id.trafficdetail_Textoraudio:
				// Voice mode hides the text field, so the empty-text check in postCommentData,
				// which tests isShown, does not block a voice post.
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
			case R.id.trafficdetail_submit:
				if (!ISLogin()) {
					Intent intent4 = new Intent(this, Login.class);
					startActivity(intent4);
				} else {
					page_comment = 1;
					postCommentData();
				}
				break;
			case R.id.trafficdetail_back:
				if (ISPINGLUN) {
					ISPINGLUN = false;
					bottomLayout.setVisibility(View.VISIBLE);
					pinglunLayout.setVisibility(View.GONE);
					gobackpinglun.setImageResource(R.drawable.trafficdetial_gobackpinglun);
				} else {
					ISPINGLUN = true;
					bottomLayout.setVisibility(View.GONE);
					pinglunLayout.setVisibility(View.VISIBLE);
					gobackpinglun.setImageResource(R.drawable.trafficdetial_gobackmore);
				}
				break;
			case R.id.trafficdetail_maps:
				Intent mapintent = new Intent(this, MapsActivity.class);
				mapintent.putExtra("longlat", map.get("longlat"));
				startActivity(mapintent);
				break;
			case R.id.trafficdetail_imagecontent:
				Intent intent1 = new Intent(this, TrafficTextPreviewImage.class);
				intent1.putExtra("thumb", ConfigUtils.baseurl + map.get("thumb"));
				startActivity(intent1);
				break;
		}
	}


	private void initListView() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPullRefreshListView.getRefreshableView();

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 模式 1：下拉刷新，从第一页重新加载；否则加载下一页
				if (mPullRefreshListView.getCurrentMode() == 1) {
					page_content = 1;
					getNewsList();
				} else {
					page_content++;
					getNewsList();
				}
			}
		});
		getNewsList();
	}

	public void getNewsList() {
		// When offline, the refresh indicator is closed and a pull-up increment is undone so the
		// page is not skipped.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			mPullRefreshListView.onRefreshComplete();
			if (page_content > 1) {
				page_content--;
			}
		} else {
			new AsyncTask<Object, Object, List<Map<String, String>>>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mPullRefreshListView.setRefreshing();
				}

				@Override
				protected List<Map<String, String>> doInBackground(Object... params) {
					// Example: with page_content at 3, the request ends in "&page=3".
					String trafficpath = ConfigUtils.baseurl + "index.php?c=map&m=official_list&page=" + page_content;
					return Common.getList(trafficpath);
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> list) {
					mPullRefreshListView.onRefreshComplete();
					if (list != null) {
						// Page 1 replaces the adapter and drops earlier items. Later pages append
						// through uploadMsg, and an empty adapter is created first if page 1 never
						// loaded.
						if (page_content == 1) {
                            mAdapter = new TrafficOfficailAdapter(TrafficTextOfficialDetail.this, list);
                            mListView.setAdapter(mAdapter);
						} else {
                            if (mAdapter == null)
                            {
                                mAdapter = new TrafficOfficailAdapter(TrafficTextOfficialDetail.this, new ArrayList<Map<String, String>>());
                                mListView.setAdapter(mAdapter);
                            }
                            // An empty page marks the end of the data. Example: pages 1 and 2 are
                            // loaded, a pull-up asks for 3, the reply is empty, so page_content
                            // goes back to 2 and the toast appears.
                            if (list.isEmpty()) {
								page_content--;
								toast("信息加载完，暂无更多信息！");
							} else {
                                mAdapter.uploadMsg(list);
							}
						}
						super.onPostExecute(list);
					} else if (page_content > 1) {
						page_content--;
					}
				}
			}.execute();
		}
	}

	public void reportTrafficText() {
		// Only the first item is reported, with uid "0" and reportType "3". Nothing happens while
		// the list is empty.
		if (mAdapter != null && mAdapter.getCount()>0) {
			Map<String, String> map=mAdapter.GetItemData(0);
			Intent intent = new Intent(this, TrafficTextReport.class);
			intent.putExtra("report_id", map.get("id"));
			intent.putExtra("report_uid", "0");
			intent.putExtra("report_title", map.get("title"));
			intent.putExtra("reportType", "3");
			intent.putExtra("report_nickname", "官方路况");
			startActivity(intent);
		}
	}

	private void postCommentData() {
		// Empty text blocks the post only in text mode. In voice mode the post goes ahead with the
		// recording.
		if (pinglunEditText.isShown() && pinglunEditText.getText().toString().length() == 0) {
			toast("请输入评论内容。。。！");
		} else {
			showSubmitDialog();
			// Without a uid, Login is opened instead of posting.
			if (MyApplication.getInstance().uid.isEmpty()) {
				intent = new Intent(TrafficTextOfficialDetail.this, Login.class);
				startActivity(intent);
			} else {
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String url = ConfigUtils.baseurl + "index.php?c=api&m=official_comment_save";
						RequestParams param = new RequestParams();
						// The login check reads MyApplication's uid field, while the posted uid
						// comes from getSpUtil().getUid().
						param.addBodyParameter("uid", MyApplication.getInstance().getSpUtil().getUid());

						// Each part is optional. Text is sent when non-empty, the file when its
						// path is longer than 4 characters, so "" is skipped, and the duration
						// when nonzero. Text left in the hidden field goes along with a voice
						// post.
						if (pinglunEditText.getText().toString().length() > 0) {
							param.addBodyParameter("content", pinglunEditText.getText().toString());
						}
						if (audiofiletemppath.length() > 4) {
							param.addBodyParameter("audio", new File(audiofiletemppath));
						}
						if (audio_time != 0) {
							param.addBodyParameter("audio_time", String.valueOf(audio_time));
						}
						return HttpUtils.httpPost(url, param);
					}

					@Override
					protected void onPostExecute(String result) {
						if (submitDialog.isShowing()) {
							submitDialog.dismiss();
						}
						LogHelper.e(result);
						// Success means the reply contains no "error_code". Clearing the text,
						// path and duration keeps a later post from resending them, and the
						// comment list is then opened.
						if (!result.contains("error_code")) {
							toast("评论成功");
							pinglunEditText.setText("");
							audiofiletemppath = "";
							audio_time = 0;
							IntentUtils.startActivity(TrafficTextOfficialDetail.this,TrafficTextOfficialCommentActivity.class);
						} else {
							toast("评论失败！");
						}
						super.onPostExecute(result);
					}
				}.execute();
			}
		}
	}

	void showSubmitDialog() {
		// A new dialog is built on every call and replaces the field, so onPostExecute dismisses
		// the most recent one.
		submitDialog = new Dialog(this, R.style.Dialog);
		ProgressBar progressBar = new ProgressBar(this);
		TextView textView = new TextView(this);
		textView.setText("提交评论中请稍等！");
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(20f);
		LinearLayout mLinearLayout = new LinearLayout(getApplicationContext());
		// The spinner is fixed at 80 by 80 pixels.
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(80, 80);
		progressBar.setLayoutParams(lParams);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLinearLayout.addView(progressBar);
		mLinearLayout.addView(textView);
		mLinearLayout.setGravity(Gravity.CENTER);
		submitDialog.setContentView(mLinearLayout);
		submitDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestCode) {

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A user counts as logged in exactly when MyApplication's uid is non-empty.
	 */
	public boolean ISLogin() {
		if (MyApplication.getInstance().uid.isEmpty()) {
			return false;
		} else {
			return true;
		}
	}

	public void showFont() {
		// Only the first item's title is shared, and nothing happens while the list is empty.
		if (mAdapter != null && mAdapter.getCount()>0) {
			String description =mAdapter.GetItemData(0).get("title").toString();
			Intent mainIntent = new Intent(this, TrafficTextShare.class);
			mainIntent.putExtra("sharetext", description);
			startActivity(mainIntent);
		}
	}

	/**
	 * This click listener opens UserInfo for the uid and context given when it is constructed.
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
			Intent intent = new Intent(this.context, UserInfo.class);
			intent.putExtra("uid", uid);
			this.context.startActivity(intent);
		}
	}
}
