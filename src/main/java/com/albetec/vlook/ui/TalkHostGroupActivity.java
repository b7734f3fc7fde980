/*
 * Runs a group chat screen for one channel type: it loads the channel's messages and header from
 * the server, and lets a logged-in user send text, a press-and-hold voice recording or a chosen
 * picture. All three kinds of post go to the same talk_save endpoint, and each success path calls
 * getNewsList to reload the list. The shared fields typeString, audiofiletemppath, AudioTime and
 * SendMessage carry state between the input handlers, the background posting tasks and the list
 * merge in getNewsList. onCreate must run initView, then initviewexp, then initViewPager, because
 * each step uses views or lists the one before created. An expression picker of three grid pages
 * in a ViewPager appends image spans to the text input.
 */
package com.albetec.vlook.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.TalkList;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.utils.AudioUtils;
import com.albetec.vlook.utils.BitmapManager;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.Expressions;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.ImageUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.NetUtil;
import com.albetec.vlook.utilsVlook.SharePreferenceUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Acts as the click listener for the header, send, input, voice-toggle, expression and picture
 * buttons, all dispatched through onClick by view id.
 */
public class TalkHostGroupActivity extends BaseActivity {

	/**
	 * Replaced by a new instance on a page-1 load in getNewsList; its datas list is read and
	 * mutated directly by getNewsList, realupdate and onClick.
	 */
	TalkList adapter;//列表适配器
	ListView listView1;//列表
	private PullToRefreshListView mPullRefreshListView;//（下拉刷新、上拉加载更多）列表
	EditText message;
	Button submit;
	ViewPager viewPager; // android-support-v4中的滑动组件
	int catid = 0;// 栏目ID
	/**
	 * Comes from the "type" intent extra. getNewsList and getHeadTypeData always append it, so an
	 * empty value yields "&type=", while realupdate and the posting methods add it only when it is
	 * longer than one character.
	 */
	String typeString = "";// 栏目名称
	/**
	 * Goes into the getNewsList URL and decides whether a result replaces the adapter (1) or is
	 * merged into the existing rows.
	 */
	int page = 1;// 默认开始页
	/**
	 * Each name array runs parallel to its image array, and gridviewonclickListener reads both at
	 * the same position.
	 */
	private String[] expressionImageNames, expressionImageNames1,
			expressionImageNames2;
	private int[] expressionImages, expressionImages1, expressionImages2;
	private ProgressBar mProgressBar;
	private GridView gView1, gView2, gView3;// 表情控件
	AudioUtils audioUtils;
	// 图标菜单
	ImageButton back;
	private ImageView page0, page1, page2;// 表情分页
	ImageButton TalkAddExp;
	ImageButton choiceAudio;
	List<GridView> listGrid;// 表情容器
	LinearLayout layoutmore;
	// 语音
	Button AudioBT;
	private SharePreferenceUtil preferenceUtil;
	LinearLayout linearLayout_exp;// 表情布局
	/**
	 * These three flags track which bottom panel is open; the click and back-key handlers keep the
	 * more panel and the expression panel from being open together.
	 */
	boolean isopenmoreresid = false;// 是否点击更多
	boolean ISAUDIO = false;// 是否点击语音
	boolean isopenexpression = false;// 是否点击表情
	// 按下语音录制按钮时间
	long opentime;
	// 松开语音录制按钮结束时间
	long closetime;
	// 获取语音文件时间
	int AudioTime;
	// 语音文件本地目录
	String audiofiletemppath = "";
	private ImageView headTypeImage;
	private TextView headTypeTextView;

	/**
	 * Static, so the recording state is shared by every instance. It starts at 0, which differs
	 * from RECORD_ING (1), so the first press starts a recorder.
	 */
	static int RECODE_STATE = 0;
	static int RECORD_ING = 1;
	static int RECODE_ED = 2;
	/**
	 * Request code passed to SelectPicture and matched again in onActivityResult.
	 */
	static int SELECTPICKTURE = 1;
	/**
	 * Bound to the same R.id.message view as message, so expressions appended here become part of
	 * the text postTalk sends.
	 */
	EditText editText;
	/**
	 * Every message it receives triggers realupdate on the main thread; timerTask is its only
	 * sender.
	 */
	Handler handler;
	/**
	 * Written by getNewsList and realupdate just before starting their tasks; each background step
	 * reads the field when it runs.
	 */
	String listurl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talkgroup_activity);
		// Hides the soft keyboard for the window as soon as the layout is set.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		// adapter and the list view must exist before the list tasks start, and viewPager and
		// listGrid must exist before initViewPager fills them.
		initView();
		initviewexp();
		initViewPager();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				realupdate();
				super.handleMessage(msg);
			}
		};
		// The message list and the group header load in parallel; both tasks call
		// onRefreshComplete on the pull list.
		getNewsList();
		getHeadTypeData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void initView() {
		super.initView();
		header_title.setText("聊天室");
		ImageButton header_upload=(ImageButton)findViewById(R.id.header_upload);
		header_upload.setImageResource(R.drawable.talk_host_selector);
		header_upload.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView1 = mPullRefreshListView.getRefreshableView();
		listView1.setOnItemClickListener(clickListener);
		message = (EditText) findViewById(R.id.message);
		submit = (Button) findViewById(R.id.submit);
		back = (ImageButton) findViewById(R.id.goback);
		choiceAudio = (ImageButton) findViewById(R.id.talk_choice);
		AudioBT = (Button) findViewById(R.id.talk_audio);
		AudioBT.setOnTouchListener(onTouchListener);
		submit.setOnClickListener(this);
		message.setOnClickListener(this);
		back.setOnClickListener(this);

		choiceAudio.setOnClickListener(this);
		findViewById(R.id.talk_expressionbut).setOnClickListener(this);
		findViewById(R.id.talk_selectimage).setOnClickListener(this);
		layoutmore = (LinearLayout) findViewById(R.id.linearlayout_moreselect);
		// The "type" extra is kept only when present; otherwise typeString stays "".
		if (getIntent().getStringExtra("type") != null) {
			typeString = getIntent().getStringExtra("type");
		}
		if (getIntent().getStringExtra("title") != null) {
			if ("娱乐八卦群".equals(getIntent().getStringExtra("title"))) {
				header_title.setText("娱乐八卦群");
			} else {
				header_title.setText(getIntent().getStringExtra("title"));
			}
		}
		audioUtils = new AudioUtils(this);
		// Starts without rows, so the list view gets no adapter until the first page-1 result
		// arrives.
		adapter = new TalkList(this, app);
		mProgressBar = (ProgressBar) findViewById(R.id.header_progressBar);
		headTypeImage = (ImageView) findViewById(R.id.talk_group_type_imageview);
		headTypeTextView = (TextView) findViewById(R.id.talk_group_type_title);
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the input scrolls to the newest, last, row when any rows are loaded.
		case R.id.message:
			if (adapter.datas != null && adapter.datas.size() != 0) {
				listView1.setSelection(adapter.datas.size() - 1);
			}
			break;
		case R.id.submit: {

			// Logged-out users are sent to Login instead of posting, and the typed text stays in
			// the input.
			if (!ISLogin()) {
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
			} else {
				postTalk();
			}
		}
			break;
		// Toggles the more panel; either way the expression pager and its page dots are hidden.
		case R.id.talk_add: {
			if (isopenmoreresid) {
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			} else {
				isopenmoreresid = true;
				layoutmore.setVisibility(View.VISIBLE);
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			}
		}
			break;
		case R.id.talk_choice: {

			// Switches between keyboard mode and voice mode. Voice mode hides the text input, send
			// and add buttons and the expression pager, and shows the hold-to-record button.
			if (ISAUDIO) {
				ISAUDIO = false;
				choiceAudio.setImageResource(R.drawable.audioselect);
				TalkAddExp.setVisibility(View.VISIBLE);
				submit.setVisibility(View.VISIBLE);
				editText.setVisibility(View.VISIBLE);
				AudioBT.setVisibility(View.GONE);
			} else {
				ISAUDIO = true;
				AudioBT.setVisibility(View.VISIBLE);
				choiceAudio.setImageResource(R.drawable.keyboardicon);
				editText.setVisibility(View.GONE);
				TalkAddExp.setVisibility(View.GONE);
				submit.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			}
		}
			break;
		case R.id.talk_expressionbut: {
			// Opening the expression pager also closes the more panel; closing it leaves the more
			// panel as it was.
			if (isopenexpression) {
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			} else {
				isopenexpression = true;
				viewPager.setVisibility(View.VISIBLE);
				linearLayout_exp.setVisibility(View.VISIBLE);
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
			}
		}
			break;
		case R.id.header_upload:
			// Opens the group activity screen for the same channel type.
			intent = new Intent(TalkHostGroupActivity.this, HostActivity.class);//从小图标点去则进入群活动界面，并传过栏目
			intent.putExtra("type", typeString);
			startActivity(intent);
			break;
		case R.id.talk_selectimage:
				// The picture flow also requires login; the chosen file comes back through
				// onActivityResult under SELECTPICKTURE.
				if (!ISLogin()) {
					Intent intent = new Intent(this, Login.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(this, SelectPicture.class);
					startActivityForResult(intent, SELECTPICKTURE);
				}
			break;
		case R.id.goback:
			finish();
			break;

		}
	}

	/**
	 * Runs only when NetUtil reports a connection, and fetches the group detail map for
	 * typeString. On a null or empty map the header stays hidden.
	 */
	private void getHeadTypeData() {
		if (NetUtil.isNetConnected(this)) {
			new AsyncTask<Object, Object, Map<String, String>>() {
				protected void onPreExecute() {
					super.onPreExecute();
				};

				@Override
				protected Map<String, String> doInBackground(Object... params) {
					String URL = ConfigUtils.baseurl
							+ "index.php?c=talk&m=group&type=" + typeString;
					return Common.getDetail(URL);
				}

				protected void onPostExecute(Map<String, String> result) {
					mPullRefreshListView.onRefreshComplete();
					if (result != null && !result.isEmpty()) {
						findViewById(R.id.talk_group_type_layout).setVisibility(
								View.VISIBLE);
						BitmapManager bitmapManager = new BitmapManager();
						// The thumb is loaded only when its value is longer than 8 characters, so
						// short or placeholder strings leave the default image.
						if (result.get("thumb").length() > 8) {
							bitmapManager.loadBitmap(result.get("thumb"),
									headTypeImage);
						}
						// With no title extra, the header text is left unchanged. For the title
						// "娱乐八卦群" it shows that title; otherwise it shows the server description.
						if (getIntent().getStringExtra("title") != null) {
							if ("娱乐八卦群".equals(getIntent().getStringExtra(
									"title"))) {
								headTypeTextView.setText("娱乐八卦群");
							} else {
								headTypeTextView.setText(result
										.get("description"));
							}
						}
						super.onPostExecute(result);
					}
				}
			}.execute();
		}
	}

	/**
	 * 
	 * 获取列表
	 */
	public void getNewsList() {
		// The URL is built on the calling thread before the task starts, so the page and type
		// values used are those at call time.
		listurl = ConfigUtils.baseurl + "index.php?c=api&m=talk_list&page="
				+ page + "&type=" + typeString;
		// Offline calls only toast, and the current rows stay as they are.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			new AsyncTask<Object, Object, List<Map<String, String>>>() {

				protected void onPreExecute() {
					super.onPreExecute();
					mPullRefreshListView.setRefreshing();
				}

				@Override
				protected List<Map<String, String>> doInBackground(
						Object... params) {
					return Common.getList(listurl);
				}

				protected void onPostExecute(List<Map<String, String>> result) {
					mPullRefreshListView.onRefreshComplete();
					mProgressBar.setVisibility(View.GONE);
					// A null result hides the progress bar but leaves the adapter and rows
					// untouched.
					if (result != null) {
						if (page == 1) {
							adapter = new TalkList(TalkHostGroupActivity.this, result, app);
							listView1.setAdapter(adapter);
						} else {

							// SendMessage is set by a posting task, so after a post only the last
							// element of the reloaded page is appended, and the list scrolls to
							// it.
							if (SendMessage == true) {
								if (adapter.datas != null
										&& adapter.datas.size() != 0) {
									adapter.datas.add(
											adapter.datas.size(),
											result.get(result.size() - 1));
									adapter.notifyDataSetChanged();
									listView1.setSelection(adapter.datas.size() - 1);
								}
								SendMessage = false;
							} else {
								// Without a pending post, the result is treated as older history
								// and inserted at the top. Selecting result.size() keeps the
								// former first row in view; for example, 20 inserted rows select
								// index 20.
								adapter.datas.addAll(0, result);
								adapter.notifyDataSetChanged();
								listView1.setSelection(result.size());
							}

						}
						super.onPostExecute(result);
					}
				}
			}.execute();
		}
	}

	/**
	 * 聊天列表刷新
	 */
	private void realupdate() {
		// Always asks for page 1, so it sees only the newest messages and merges them by id.
		this.listurl = ConfigUtils.baseurl + "index.php?c=api&m=talk_list&page="
				+1;
		if (typeString.length() > 1) {
			this.listurl += "&type=" + typeString;
		}
		if (app.isNetworkConnected()) {
			new AsyncTask<Object, Object, List<Map<String, String>>>() {
				protected void onPreExecute() {
					super.onPreExecute();
				};

				@Override
				protected List<Map<String, String>> doInBackground(
						Object... params) {
					return Common.getList(listurl);
				}

				protected void onPostExecute(List<Map<String, String>> result) {
					if (result != null) {

						// The id of the last shown row, or 0 with no rows. Ids must be decimal
						// integer strings for Integer.valueOf.
						int id = 0;
						if (adapter.datas != null && adapter.datas.size() != 0) {
							id = Integer.valueOf(adapter.datas.get(adapter.datas.size() - 1).get("id"));
						}

						// On page 1 the whole page replaces datas; otherwise only newer ids are
						// appended.
						if (page == 1) {
							adapter.datas = result;
							adapter.notifyDataSetChanged();
						} else {
							int newid = 0;
								for (int i = 0; i < result.size(); i++) {
									newid = Integer.valueOf(result.get(i).get("id"));

									// Appends, in result order, every row with a higher id. For
									// example, with last id 105 and result ids 107, 106, 105, rows
									// 107 and 106 are appended.
									if (newid > id) {
										adapter.datas.add(
												adapter.datas.size(),
												result.get(i));
										adapter.notifyDataSetChanged();
										// 设置默认选中的项
										listView1.setSelection(adapter.datas.size() - 1);
									}
								}
						}
						super.onPostExecute(result);
					}
				}
			}.execute();
		}
	}

	/**
	 * 发表聊天
	 */
	public void postTalk() {
		// Needs a connection and non-empty text; otherwise nothing is sent, and only the offline
		// case shows a toast.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else if (!message.getText().toString().isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... param) {
					String url = ConfigUtils.baseurl
							+ "index.php?c=api&m=talk_save";
					if (typeString.length() > 1) {
						// 添加栏目类型
						url = url + "&type=" + typeString;

					}
					RequestParams requestParams = new RequestParams();
					// The text is read from the EditText on the background thread, at send time
					// rather than at tap time.
					requestParams.addBodyParameter("message", message.getText()
							.toString());
					requestParams.addBodyParameter("uid",
							String.valueOf(app.uid));
					requestParams.addBodyParameter("audio_time",
							String.valueOf(AudioTime));
					String data = "content_null";
					if (message.getText().toString().length() > 0) {
						data = HttpUtils.httpPost(url, requestParams);
						// Marks the next getNewsList result as a post reload so it appends one row
						// instead of inserting history.
						SendMessage = true;

					}

					return data;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					LogHelper.e(result);
					mProgressBar.setVisibility(View.GONE);
					// "content_null" is the marker returned when the message was empty at send
					// time. Any other result clears the input and the pending audio path, and fetches
					// the list again.
					if (!result.equals("content_null")) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("message", message.getText().toString());
						map.put("uid", app.uid);
						map.put("audio_time", AudioTime);
						audiofiletemppath="";
						message.setText("");
						getNewsList();
					}

				}
			}.execute();
			// The keyboard is hidden right after the task starts, without waiting for the upload
			// to finish.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 发表语音聊天
	 */
	public void postAudioTalk() {
		// Needs a connection and a recorded file path; otherwise nothing is sent, and only the
		// offline case shows a toast.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else if (!audiofiletemppath.toString().isEmpty()) {
			mProgressBar.setVisibility(View.VISIBLE);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... param) {
					String url = ConfigUtils.baseurl + "index.php?c=api&m=talk_save";
					if (typeString.length() > 1) {
						// 添加栏目类型
						url = url + "&type=" + typeString;
					}
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("uid", String.valueOf(app.uid));
					requestParams.addBodyParameter("audio_time",String.valueOf(AudioTime));
					// The file part is attached only for paths longer than 4 characters; uid and
					// audio_time are always sent.
					if (audiofiletemppath.length()> 4) {
						File file = new File(audiofiletemppath);
						requestParams.addBodyParameter("audio", file);
					}

					String data = "content_null";
					if (!audiofiletemppath.isEmpty()) {
						data = HttpUtils.httpPost(url, requestParams);
						SendMessage = true;
					}

					return data;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					mProgressBar.setVisibility(View.GONE);
					// On any result other than the marker, the path is cleared so the same file is
					// not sent again, and the list is reloaded.
					if (!result.equals("content_null")) {
						audiofiletemppath="";
						getNewsList();
					}

				}
			}.execute();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(
					getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Has no login check of its own; onClick checks login before starting SelectPicture. It
	 * uploads the file at path as "thumb".
	 */
	public void postTalkImage(final String path) {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... param) {
					String url = ConfigUtils.baseurl
							+ "index.php?c=api&m=talk_save";
					RequestParams requestParams = new RequestParams();
					if (typeString.length() > 1) {
						url = url + "&type=" + typeString;
					}
					// uid is added only when the application reports a non-empty one.
					if (!MyApplication.getInstance().uid.isEmpty()) {
						requestParams.addBodyParameter("uid",
								String.valueOf(app.uid));
					}

					if (path.length() > 4) {
						// 添加图片前先通过Bitmap进行压缩

						File file = new File(path);

						// When ImageUtils.ImageSize returns true, the image is resized by
						// ImageUtils.ZoomImageView, which is given the same path as input and
						// output, and the returned file is uploaded in place of the original.
						if (ImageUtils.ImageSize(file)) {
							file = ImageUtils.ZoomImageView(path, path);
							requestParams.addBodyParameter("thumb", file);
						} else {
							requestParams.addBodyParameter("thumb", file);
						}
						SendMessage = true;
					}
					// The post is sent even when no file was attached, and the list is reloaded
					// whatever the server returns.
					String data = "";
					// 将发言加入到后台服务器
					data = HttpUtils.httpPost(url, requestParams);

					return data;

				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					mProgressBar.setVisibility(View.GONE);
					getNewsList();
				}
			}.execute();
		}
	}

	/**
	 * Drives hold-to-record on the voice button. Press starts recording, vertical drag toggles
	 * cancel mode, and release either discards or posts the file.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Set while the finger is dragged far enough to show the cancel popup, and read on
		// release.
		boolean ISCANCEL =false;
		// 按下时的纵坐标，滑动时用来判断是否取消录音
		int Y1 = 0;
		@Override
		public boolean onTouch(View v, final MotionEvent event) {

			// While logged out, each press on the voice button starts Login once and no
			// recording begins.
			if (!ISLogin()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(TalkHostGroupActivity.this, Login.class);
					startActivity(intent);
				}
			} else {
				// Y2 holds the current vertical position during a move, for comparison with Y1.
				int Y2 = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Y1 = (int) Math.abs(event.getY());
					// 打开提示框
					audioUtils.ShowAudiopopupWindow(header_title);

					AudioBT.setBackgroundResource(R.drawable.audio_open);
					opentime = System.currentTimeMillis();
					// A second press while already recording reuses the running recorder and keeps
					// its path.
					if (RECODE_STATE != RECORD_ING) {
						RECODE_STATE = RECORD_ING;
						audiofiletemppath = AudioUtils.StartAudiorecorder();
						ISCANCEL = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					AudioTime = 0;
					audioUtils.DismissAudioPopupWindow();
					audioUtils.DismissCancelPopupWindow();
					AudioBT.setBackgroundResource(R.drawable.audio_close);

					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;
						AudioUtils.stopAudiorecorder();
					}
					closetime = System.currentTimeMillis();

					// Holds under one second are discarded; for example, 800 ms shows the retry
					// toast and deletes the file.
					if (closetime - opentime < 1000) {
						Toast.makeText(TalkHostGroupActivity.this, "录音时间小于1S，请重新录制！",
								Toast.LENGTH_LONG).show();

						File recordfile = new File(audiofiletemppath);
						if (recordfile.exists()) {
							recordfile.delete();
							audiofiletemppath="";
						}
					} else if (ISCANCEL) {
						toast("滑动取消录音！");
						File recordfile = new File(audiofiletemppath);
						if (recordfile.exists()) {
							recordfile.delete();
							audiofiletemppath="";
						}
					} else {
						// The division is done in float, so Math.round rounds to the nearest
						// second. For example, 2900 ms gives 3.
						AudioTime = Math.round((closetime - opentime) / 1000f);
						// 发表语音文件
						postAudioTalk();

					}
					break;
				// A system-cancelled gesture stops the recorder through cancelAudiorecorder and
				// drops the path without posting.
				case MotionEvent.ACTION_CANCEL:
					audioUtils.DismissAudioPopupWindow();
					audioUtils.DismissCancelPopupWindow();
					AudioBT.setBackgroundResource(R.drawable.audio_close);
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;
						AudioUtils.cancelAudiorecorder(audiofiletemppath);
						audiofiletemppath="";
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (RECODE_STATE == RECORD_ING) {
						Y2 = (int) Math.abs(event.getY());
						// Moving more than 80 pixels vertically from the press enters cancel mode.
						// For example, a press at y=40 and a move to y=130 gives 90, which swaps
						// the recording popup for the cancel popup.
						if (Math.abs(Y1 - Y2) > 80) {

							audioUtils.DismissAudioPopupWindow();
							if (!audioUtils.cancelPopupWindow.isShowing()) {
								audioUtils.ShowCancelPopupWindow(header_title);
								ISCANCEL = true;
							}
						} else {
							audioUtils.DismissCancelPopupWindow();
							if (!audioUtils.audioPopupWindow.isShowing()) {
								audioUtils.ShowAudiopopupWindow(header_title);
								ISCANCEL = false;
							}
						}

					}
					break;
				}
			}
			// Returning false lets the Button's own touch handling run; being clickable, it keeps
			// receiving the move and up events.
			return false;
		}
	};

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemid) {
			Map<String, String> map = (Map<String, String>) adapter
					.getItem(position);
		}
	};

	/**
	 * 初始化表情
	 */
	private void initviewexp() {

		// Must run before initViewPager, which adds grids to listGrid and sets the adapter on
		// viewPager.
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		editText = (EditText) findViewById(R.id.message);
		// 实例化表情资源
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		expressionImages1 = Expressions.expressionImgs1;
		expressionImageNames1 = Expressions.expressionImgNames1;
		expressionImages2 = Expressions.expressionImgs2;
		expressionImageNames2 = Expressions.expressionImgNames2;
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		// The add button's click is wired here, so talk_add reaches onClick only after this method
		// runs.
		TalkAddExp = (ImageButton) findViewById(R.id.talk_add);
		TalkAddExp.setOnClickListener(this);
		linearLayout_exp = (LinearLayout) findViewById(R.id.page_select);
		listGrid = new ArrayList<GridView>();
	}

	/**
	 * Only the first grid gets its adapter and click handler here; grids 2 and 3 are filled when
	 * their page is selected.
	 */
	private void initViewPager() {
		LayoutInflater inflater = getLayoutInflater();

		gView1 = (GridView) inflater.inflate(R.layout.talk_grid1, null);
		// 生成24个表情的列表项
		List<Map<String, Object>> expressList = new ArrayList<Map<String, Object>>();
		// Reads the first 24 entries, so each expression image array must hold at least 24.
		for (int i = 0; i < 24; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			expressList.add(listItem);
		}
		// 生成适配器
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, // 表情适配器
				expressList, // 和listItem构成映射列表项
				R.layout.talk_gridview_image, // 表情项布局
				new String[] { "image" },// 表情列表项的映射关系
				new int[] { R.id.imageView1 });
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gridviewonclickListener(expressionImages, expressionImageNames,
						position);
			}
		});
		listGrid.add(gView1);

		gView2 = (GridView) inflater.inflate(R.layout.talk_grid2, null);
		listGrid.add(gView2);
		gView3 = (GridView) inflater.inflate(R.layout.talk_grid3, null);
		listGrid.add(gView3);
		// 数据适配器
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			// 获取当前工具数
			@Override
			public int getCount() {
				return listGrid.size();
			}

			// 判断是否由对象生成界面
			@Override
			public boolean isViewFromObject(View view, Object obj) {
				// Each page view is also its own key object, so identity comparison matches a page
				// to its view.
				return view == obj;

			}

			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(listGrid.get(position));
			}

			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(listGrid.get(position));
				return listGrid.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager
				.setOnPageChangeListener(new TalkHostGroupActivity.GuidePageChangeListener());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	// 表情点击事件
	private void gridviewonclickListener(int[] Rid, String[] names,
			int position) {
		// The image index wraps with modulo, while the name is read at the raw position.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				Rid[position % Rid.length]);
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		// Drops the first and last characters of the name and covers the rest with the image. For
		// example, a 6-character name gives 4 characters spanned from 0 to 4.
		SpannableString spannableString = new SpannableString(
				names[position].substring(1, names[position].length() - 1));
		spannableString.setSpan(imageSpan, 0,
				names[position].length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.append(spannableString);
	}

	// 判断是否登录
	public boolean ISLogin() {
		boolean isuid = true; // 获取个人信息

		if (MyApplication.getInstance().uid.isEmpty()) {
			isuid = false;
		}
		return isuid;
	}

	/***
	 * 监听表情包的页面事件
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				// 生成24个表情的列表项
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages1[i]);
					listItems.add(listItem);
				}
				// 生成适配器
				SimpleAdapter simpleAdapter = new SimpleAdapter(
						TalkHostGroupActivity.this, // 表情适配器
						listItems, // 和listItem构成映射列表项
						R.layout.talk_gridview_image, // 表情项布局
						new String[] { "image" },// 表情列表项的映射关系
						new int[] { R.id.imageView1 });
				gView2.setAdapter(simpleAdapter);
				gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						gridviewonclickListener(expressionImages1,
								expressionImageNames1, position);
					}
				});
				break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
				// 生成24个表情的列表项
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages2[i]);
					listItems1.add(listItem);
				}
				// 生成适配器
				SimpleAdapter simpleAdapter1 = new SimpleAdapter(
						TalkHostGroupActivity.this, // 表情适配器
						listItems1, // 和listItem构成映射列表项
						R.layout.talk_gridview_image, // 表情项布局
						new String[] { "image" },// 表情列表项的映射关系
						new int[] { R.id.imageView1 });
				gView3.setAdapter(simpleAdapter1);
				gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						gridviewonclickListener(expressionImages2,
								expressionImageNames2, position);
					}
				});
				break;
			}

		}

	}

	/**
	 * Written by the posting tasks on their background threads, and read and reset on the main
	 * thread in getNewsList.
	 */
	boolean SendMessage = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 11 posts the file at cameraimagepath and 22 the one at pickimagepath, each
		// under SDcardPath. Other codes are ignored, and an issuccess of false shows a toast.
		if (requestCode == SELECTPICKTURE) {
			if (resultCode == 11) {
				boolean issuccess = data.getBooleanExtra("issuccess", false);
				if (issuccess) {
					String aaString = ConfigUtils.SDcardPath
							+ ConfigUtils.cameraimagepath;
					postTalkImage(aaString);
				} else {
					toast("拍照失败");
				}

			}
			if (resultCode == 22) {
				boolean issuccess = data.getBooleanExtra("issuccess", false);
				if (issuccess) {
					String aaString = ConfigUtils.SDcardPath
							+ ConfigUtils.pickimagepath;
					postTalkImage(aaString);
				} else {
					toast("拍照失败");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a panel open, Back closes both panels and skips super, so the activity stays. Only
		// with both closed does super handle Back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isopenexpression) {
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			} else if (isopenmoreresid) {
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			} else {
				return super.onKeyDown(keyCode, event);
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/** 触摸事件处理方法 */
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏软键盘
		return super.onTouchEvent(event);
	}

	/**
	 * Sends message 1 to handler so that realupdate runs on the main thread.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};

}
