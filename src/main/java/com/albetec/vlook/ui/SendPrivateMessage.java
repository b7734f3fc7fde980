/*
 * Screen for a one-to-one conversation with one other user: it loads the message history page by
 * page into a pull-to-refresh list and sends text, recorded voice clips and pictures. onCreate
 * reads the recipient from the intent, builds the views and the three-page emoticon pager, then
 * loads page 1. Each send (postTalk for text or audio, postTalkImage for pictures) resets page to
 * 1 and calls getNewsList. getNewsList replaces the whole list on page 1, and on later pages
 * either adds older rows above or appends the last row. The methods share page, audiofiletemppath,
 * AudioTime, the SendMessage flag and the static recording state RECODE_STATE.
 */
package com.albetec.vlook.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.SendPrivateMessageList;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.utils.AudioUtils;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.Expressions;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.ImageUtils;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SendPrivateMessage extends BaseActivity {
	private PullToRefreshListView mPullRefreshListView;
	ListView listView1;
	ImageButton back;
	/**
	 * Length of the last recording in whole seconds, sent as audio_time only when nonzero; cleared
	 * after a successful send and at every touch release.
	 */
	int AudioTime;
	SendPrivateMessageList adapter;
	Button submit, AudioBT;
	ImageButton choiceAudio;
	EditText message;
	int catid = 0;
	/**
	 * Taken from the "type" extra; appended to the image upload URL only when it is longer than
	 * one character.
	 */
	String typeString = "";
	String listurl;
	/**
	 * 1-based history page; 1 is the newest page and makes getNewsList rebuild the adapter.
	 */
	int page = 1;
	boolean isopenmoreresid = false;
	boolean ISAUDIO = false;
	boolean isopenexpression = false;
	/**
	 * Path of the recorded clip; postTalk counts any value longer than 4 characters as an
	 * attachment, and it is emptied after a send or a discard.
	 */
	String audiofiletemppath = "";

	LinearLayout layoutmore;

	/**
	 * Static, so it is shared by every instance of this activity; 0 before the first recording,
	 * then RECORD_ING (1) while recording and RECODE_ED (2) afterwards.
	 */
	static int RECODE_STATE = 0;
	/**
	 * Millisecond timestamps taken at touch release (closetime) and touch press (opentime); their
	 * difference gives the clip length.
	 */
	long closetime;
	long opentime;

	static int RECORD_ING = 1;
	static int RECODE_ED = 2;

	AudioUtils audioUtils;

	EditText editText;

	private int[] expressionImages; // 表情图片1
	private String[] expressionImageNames; // 图片名
	private int[] expressionImages1;
	private String[] expressionImageNames1;
	private int[] expressionImages2;
	private String[] expressionImageNames2;

	ViewPager viewPager;
	private GridView gView1, gView2, gView3;
	List<GridView> listGrid;

	private ImageView page0, page1, page2;
	LinearLayout linearLayout_exp;
	ImageButton TalkAddExp;

	/**
	 * Cancelled in onDestroy.
	 */
	final Timer timer = new Timer();
	Handler handler;

	/**
	 * Set during an image upload; getNewsList reads it only on pages above 1 and clears it after
	 * every non-null load.
	 */
	Boolean SendMessage = false;
	String sendusername = "";
	/**
	 * Stays empty when the intent has no "to_uid" extra; the name is read only when the id is
	 * present.
	 */
	String to_uid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.talk);

		// Flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
		InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imeManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 2);

		// getExtras() must not be null here, so this screen has to be started with extras.
		if (getIntent().getExtras().getString("to_uid") != null) {
			to_uid = getIntent().getExtras().getString("to_uid");
			sendusername = getIntent().getExtras().getString("name");
		}

		// Order matters: initView wires the list and buttons, initviewexp creates listGrid and
		// editText, initViewPager fills listGrid, and getNewsList then uses the list view.
		initView();
		initviewexp();
		initViewPager();
		getNewsList();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 初始化view
	 */
	@Override
	public void initView() {
		super.initView();
		// The title shows the recipient name, but a "title" extra set further down replaces it.
		header_title.setText(sendusername);
		findViewById(R.id.header_upload).setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView1 = mPullRefreshListView.getRefreshableView();
		listView1.setOnItemClickListener(clickListener);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// pulled down: the page before; pulled up: the newest page again
				page = mPullRefreshListView.getCurrentMode() == 2 ? 1 : page + 1;
				getNewsList();
			}
		});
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

		if (getIntent().getStringExtra("type") != null) {
			typeString = getIntent().getStringExtra("type");
		}

		if (getIntent().getStringExtra("title") != null) {
			header_title.setText(getIntent().getStringExtra("title"));
		}

		audioUtils = new AudioUtils(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message:
			if (adapter != null) {
				// Jumps to the last row, because older pages are inserted above and new messages
				// are appended at the end.
				listView1.setSelection(adapter.datas.size() - 1);
			}
			break;
		case R.id.submit:
			if (!ISLogin()) {
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
			} else {
				postTalk();
			}

			break;
		case R.id.talk_choice:
			// Voice mode hides the text box, the send button and the emoticon panel; going back to
			// text shows the text box and send button again but leaves the emoticon panel hidden.
			if (ISAUDIO) {
				ISAUDIO = false;
				choiceAudio.setImageResource(R.drawable.audioselect);
				submit.setVisibility(View.VISIBLE);
				editText.setVisibility(View.VISIBLE);
				AudioBT.setVisibility(View.GONE);
			} else {
				ISAUDIO = true;

				AudioBT.setVisibility(View.VISIBLE);
				choiceAudio.setImageResource(R.drawable.keyboardicon);
				editText.setVisibility(View.GONE);
				submit.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			}
			break;
		case R.id.talk_expressionbut:
			// Opening the emoticon panel also closes the "more" panel.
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
			break;
		case R.id.header_upload:
			intent = new Intent(this, TrafficUpload.class);
			startActivity(intent);
			break;
		case R.id.talk_selectimage:
			if (!ISLogin()) {
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, SelectPicture.class);
				// The picture screen's answer arrives in onActivityResult under SELECTPICKTURE.
				startActivityForResult(intent, SELECTPICKTURE);
			}
			break;
		case R.id.goback:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * ListVIew的点击事件
	 */
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long itemid) {
			Map<String, String> map = (Map<String, String>) adapter
					.getItem(position);
		}
	};

	/*
	 * 获取私信List
	 */
	public void getNewsList() {
		// The URL is rebuilt on every call so it carries the current page; from_uid is the
		// logged-in user.
		listurl = ConfigUtils.baseurl
				+ "index.php?c=api&m=message_p2p_list&from_uid="
				+ app.uid + "&to_uid=" + to_uid + "&page=" + page;
		// When offline, an increase made by a pull is undone so the next pull asks for the same
		// page again; page 1 never drops below 1.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			if (page > 1) {
				page--;
			}
			mPullRefreshListView.onRefreshComplete();
		} else {
			AsyncTask<Object, Object, List<Map<String, String>>> asyncTask = new AsyncTask<Object, Object, List<Map<String, String>>>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// Shows the refresh indicator for the whole request; onPostExecute or the
					// offline branch hides it.
					mPullRefreshListView.setRefreshing();
				}

				@Override
				protected List<Map<String, String>> doInBackground(
						Object... params) {

					// Runs off the UI thread; a null result leaves the list as it is.
					return Common.getList(listurl);
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> result) {
					mPullRefreshListView.onRefreshComplete();
					if (result != null) {
						// Page 1 builds a new adapter, replacing everything shown so far.
						if (page == 1) {
							adapter = new SendPrivateMessageList(
									SendPrivateMessage.this, result, app,
									sendusername);
							listView1.setAdapter(adapter);
							SendMessage = false;
						} else {
							// After an image upload only the last row of the result is appended,
							// and the list scrolls to it.
							if (SendMessage) {
								adapter.datas.add(adapter.datas.size(),
										result.get(result.size() - 1));
								adapter.notifyDataSetChanged();
								listView1.setSelection(adapter.datas.size() - 1);
								SendMessage = false;
							} else {
								// An older page goes in at index 0, above the rows already shown.
								adapter.datas.addAll(0, result);
								adapter.notifyDataSetChanged();
							}

						}
						super.onPostExecute(result);
					}
				}
			};

			asyncTask.execute();
		}
	}

	public void postTalk() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else if (!message.getText().toString().isEmpty() || audiofiletemppath.length() > 4) {
			AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... param) {
					String url = ConfigUtils.baseurl
							+ "index.php?c=api&m=message_save";

					RequestParams requestParams = new RequestParams();
					// The recording is attached as a file part named "audio".
					if (audiofiletemppath.length() > 4) {
						requestParams.addBodyParameter("audio", new File(
								audiofiletemppath));
					}
					requestParams.addBodyParameter("from_uid",
							String.valueOf(app.uid));
					requestParams.addBodyParameter("to_uid", to_uid);
					// The text is always sent as "title", even when it is empty for a voice-only
					// message.
					requestParams.addBodyParameter("title",
							message.getText().toString());

					if (AudioTime != 0) {
						requestParams.addBodyParameter("audio_time",
								String.valueOf(AudioTime));
					}
					return HttpUtils.httpPost(url, requestParams);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// On the "content_null" reply the draft text and recording are kept; any other
					// reply clears them and reloads page 1.
					if (result.equals("content_null")) {
						toast("内容不能为空！");
					} else {
						audiofiletemppath = "";
						AudioTime = 0;
						message.setText("");
						page = 1;
						getNewsList();

					}
				}
			};
			asyncTask.execute();

			// The keyboard is hidden as soon as the upload starts, not after it finishes.
			InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imeManager.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 2);
		}

	}

	public void postTalkImage(final String path) {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			// Opens the login screen when no user id is set; the upload below is started either
			// way.
			if (MyApplication.getInstance().uid.isEmpty()) {
				intent = new Intent(this, Login.class);
				startActivity(intent);
			}
			AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... param) {
					String url = ConfigUtils.baseurl
							+ "index.php?c=api&m=talk_save";
					if (typeString.length() > 1) {
						url += "&type=" + typeString;
					}

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("uid", app.uid);
					Map<String, File> files = new HashMap<String, File>();
					// Only a path longer than 4 characters is uploaded, as the "thumb" part; when
					// ImageUtils.ImageSize returns true, the file returned by ZoomImageView, with
					// the same path as source and target, is sent instead.
					if (path.length() > 4) {
						File file = new File(path);

						if (ImageUtils.ImageSize(file)) {
							file = ImageUtils.ZoomImageView(path, path);
							files.put("thumb", file);
						} else {
							files.put("thumb", file);
						}
						// Marks the next list load as one that follows an image upload.
						SendMessage = true;
					}
					return HttpUtils.httpPost(url, params, files);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Reloads page 1 whatever the server replied.
					page = 1;
					getNewsList();
				}
			};
			asyncTask.execute();

		}

	}

	/**
	 * 初始化显示表情的viewpager
	 */
	private void initviewexp() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Same view as message (R.id.message), so emoticons and typed text share one field.
		editText = (EditText) findViewById(R.id.message);

		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		expressionImages1 = Expressions.expressionImgs1;
		expressionImageNames1 = Expressions.expressionImgNames1;
		expressionImages2 = Expressions.expressionImgs2;
		expressionImageNames2 = Expressions.expressionImgNames2;

		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		TalkAddExp = (ImageButton) findViewById(R.id.talk_add);
		TalkAddExp.setOnClickListener(this);
		TalkAddExp.setVisibility(View.GONE);
		linearLayout_exp = (LinearLayout) findViewById(R.id.page_select);

		// Must exist before initViewPager, which fills it in page order.
		listGrid = new ArrayList<GridView>();
	}

	private void initViewPager() {
		LayoutInflater inflater = getLayoutInflater();

		// 初始化gridview1
		gView1 = (GridView) inflater.inflate(R.layout.talk_grid1, null);

		List<Map<String, Object>> expressList = new ArrayList<Map<String, Object>>();

		// Only the first page is filled here, with the first 24 images, so expressionImages needs
		// at least 24 entries; pages 2 and 3 are filled in onPageSelected.
		for (int i = 0; i < 24; i++) {
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("image", expressionImages[i]);
			expressList.add(map);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, expressList,
				R.layout.talk_gridview_image, new String[] { "image" },
				new int[] { R.id.imageView1 });
		gView1.setAdapter(simpleAdapter);
		// 添加item点击监听
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gridviewonclickListener(expressionImages, expressionImageNames,
						position);
			}
		});

		listGrid.add(gView1);

		// 初始化gridview2
		gView2 = (GridView) inflater.inflate(R.layout.talk_grid2, null);
		// The second and third grids start empty and get their adapters only when their page is
		// selected.
		listGrid.add(gView2);

		// 初始化gridview3
		gView3 = (GridView) inflater.inflate(R.layout.talk_grid3, null);

		listGrid.add(gView3);

		// 初始化数据
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			// 显示数量
			public int getCount() {
				// Always 3, one GridView per page.
				return listGrid.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// The page objects are the GridViews themselves, so identity is enough.
				return arg0 == arg1;
			}

			// 销毁数据
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(listGrid.get(position));
			}

			// 初始化数据
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(listGrid.get(position));
				// Returns the same GridView that was added, which isViewFromObject then matches.
				return listGrid.get(position);
			}
		};

		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 表情click事件
	 * 
	 * @param imageRID
	 * @param imagename
	 * @param position
	 */
	private void gridviewonclickListener(int[] imageRID, String[] imagename,
			int position) {
		// The image index wraps with modulo, but the name index below does not, so both arrays are
		// expected to match in length.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				imageRID[position % imageRID.length]);
		ImageSpan imageSpan = new ImageSpan(this, bitmap);
		// Drops the first and last characters of the name; a 7-character name gives 5 characters
		// of text.
		SpannableString spannableString = new SpannableString(imagename[position]
				.substring(1, imagename[position].length() - 1));
		// The span covers the whole stripped text (length - 2), so the bitmap is drawn in its
		// place while the text stays in the field's content.
		spannableString.setSpan(imageSpan, 0, imagename[position].length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.append(spannableString);
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Listener fields that keep their values across touch events: the cancel choice and the
		// starting Y position.
		boolean ISCANCEL = false;
		int Y1 = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (!ISLogin()) {
				// When not logged in, only the press opens the login screen; other events are
				// ignored.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(SendPrivateMessage.this, Login.class);
					startActivity(intent);
				}
			} else {

				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Remembers where the finger went down, for the swipe-to-cancel check in
					// ACTION_MOVE.
					int i = (int) Math.abs(event.getY());
					Y1 = i;
					audioUtils.ShowAudiopopupWindow(header_title);
					AudioBT.setBackgroundResource(R.drawable.audio_open);

					opentime = System.currentTimeMillis();
					// A new recording starts only when none is running; the recorder returns the
					// file path that postTalk later uploads.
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
					// A press shorter than 1000 ms, for example 800 ms, deletes the file and sends
					// nothing.
					if ((closetime - opentime) < 1000) {
						Toast.makeText(SendPrivateMessage.this,
								"录音时间小于1S，请重新录制！", Toast.LENGTH_LONG)
								.show();
						File file = new File(audiofiletemppath);
						if (file.exists()) {
							file.delete();
							audiofiletemppath = "";
						}
					} else {
						// ISCANCEL is set by the last ACTION_MOVE that crossed the 80-pixel
						// threshold.
						if (ISCANCEL) {
							toast("滑动取消录音！");
							File file = new File(audiofiletemppath);
							if (file.exists()) {
								file.delete();
								audiofiletemppath = "";
							}
						} else {
							// Rounds to the nearest second, so 2400 ms gives 2 and 2500 ms gives
							// 3; postTalk also sends any text in the field as the title.
							AudioTime = Math
									.round((closetime - opentime) / 1000f);
							postTalk();
						}
					}

					break;
				case MotionEvent.ACTION_CANCEL:
					audioUtils.DismissAudioPopupWindow();
					audioUtils.DismissCancelPopupWindow();
					AudioBT.setBackgroundResource(R.drawable.audio_close);
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;
						// A cancelled gesture discards the recording and clears its path, so
						// postTalk will not attach it.
						AudioUtils.cancelAudiorecorder(audiofiletemppath);
						audiofiletemppath = "";
					}
					break;
				// 在屏幕上滑动时由ACTION_DOWN转变为ACTION_MOVE，当松开时活动结束  
				case MotionEvent.ACTION_MOVE:
					if (RECODE_STATE == RECORD_ING) {
						int Y2 = (int) Math.abs(event.getY());
						// Moving more than 80 pixels up or down from the start switches to the
						// cancel popup; coming back inside the range restores the recording popup
						// and clears ISCANCEL.
						if (Math.abs(Y1 - Y2) > 80) {
							audioUtils.DismissAudioPopupWindow();
							if (!audioUtils.cancelPopupWindow.isShowing()) {
								audioUtils
										.ShowCancelPopupWindow(header_title);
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
			// Returns false so the button's own touch handling still runs.
			return false;
		}
	};

	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// Posts message 1 to handler each time it runs.
			handler.sendEmptyMessage(1);
		}
	};


	/**
	 * Request code that links the picture screen's result to this activity.
	 */
	static int SELECTPICKTURE = 1;

	public boolean ISLogin() {
		// A user counts as logged in when the application's uid is not empty.
		if (MyApplication.getInstance().uid.isEmpty()) {

			return false;
		} else {
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECTPICKTURE) {
			// Code 11 uploads the file at the camera image path and code 22 the one at the picked
			// image path; any other code uploads nothing, and data must be non-null for these two.
			if (resultCode == 11) {
				boolean issuccess = data.getBooleanExtra("issuccess", false);
				if (issuccess) {
					String path = ConfigUtils.SDcardPath
							+ ConfigUtils.cameraimagepath;
					postTalkImage(path);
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

	/**
	 * 
	 * 菜单、返回键响应
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// While a panel is open, Back closes both panels without calling super, so the
			// activity stays open; only a second Back reaches super.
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
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity hides the keyboard.
		InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imeManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 2);
		return super.onTouchEvent(event);
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int position) {
			// Moves the focused dot to the selected page; the grids for pages 2 and 3 get a fresh
			// adapter and click listener on every selection.
			switch (position) {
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

				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				// Fills page 2 from the first 24 entries of the second image set.
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages1[i]);

					listItems.add(listItem);
				}

				SimpleAdapter simpleAdapter = new SimpleAdapter(
						SendPrivateMessage.this, listItems,
						R.layout.talk_gridview_image, new String[] { "image" },
						new int[] { R.id.imageView1 });
				gView2.setAdapter(simpleAdapter);
				// 添加item点击监听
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
				List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
				// Fills page 3 from the first 24 entries of the third image set.
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages2[i]);

					listItems2.add(listItem);
				}

				SimpleAdapter simpleAdapter1 = new SimpleAdapter(
						SendPrivateMessage.this, listItems2,
						R.layout.talk_gridview_image, new String[] { "image" },
						new int[] { R.id.imageView1 });
				gView3.setAdapter(simpleAdapter1);
				// 添加item点击监听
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

}
