/*
 * Shows a paged, pull-to-refresh list of ask-the-way posts loaded from the server, and lets a
 * logged-in user post a question as text or as a hold-to-record voice clip. Text can include emoji
 * picked from a three-page grid pager, each inserted into the input as an image span.
 * Long-pressing a row opens a copy, share or report menu. The recording listener, postTalk and
 * getNewsList share the fields audiofiletemppath, AudioTime, page and adapter: a finished
 * recording sets the path and duration, postTalk sends them and clears them, then reloads the
 * list. onCreate must run initView, initviewexp and initViewPager in that order, because each uses
 * views or lists set up by the one before.
 */
package com.albetec.vlook.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Adapter;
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
import com.albetec.vlook.adapter.AskWayList;
import com.albetec.vlook.dao.ReportMessageDao;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.utils.AudioUtils;
import com.albetec.vlook.utils.ClipboardManagerUtils;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.Expressions;
import com.albetec.vlook.utils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AskWay extends BaseActivity {

	/**
	 * Recording state, held in a static field, so it is shared by every instance of this activity.
	 * It moves from 0 to RECORD_ING on press and to RECODE_ED on release or cancel. Only a move
	 * out of RECORD_ING stops or cancels the recorder.
	 */
	static int RECODE_STATE = 0;
	static int RECORD_ING = 1;
	static int RECODE_ED = 2;
	/**
	 * Request code passed to startActivityForResult when opening the picture picker.
	 */
	static int SELECTPICKTURE = 1;

	AskWayList adapter;

	Button submit, AudioBT;

	EditText message;

	ImageButton back;

	Boolean SendMessage = false;
	String to_uid = "";

	/**
	 * Hold-to-record handler for AudioBT. Pressing starts recording and shows the recording popup.
	 * Dragging more than 80 px vertically switches to the cancel popup. Releasing either discards
	 * the clip or posts it. Returning false leaves the button's own touch handling in place.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		boolean ISCANCEL = false;
		// Y position where the current press started
		int Y1 = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// When logged out, only ACTION_DOWN opens Login, so the following move and up events
			// of the same gesture do not start it again.
			if (!ISLogin()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(AskWay.this, Login.class);
					startActivity(intent);
				}
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					Y1 = (int) Math.abs(event.getY());
					audioUtils.ShowAudiopopupWindow(header_title);
					AudioBT.setBackgroundResource(R.drawable.audio_open);
					opentime = System.currentTimeMillis();
					// Guards against a second DOWN starting another recorder while one is running.
					// ISCANCEL is reset only when a new recording actually starts.
					if (RECODE_STATE != RECORD_ING) {
						RECODE_STATE = RECORD_ING;
						audiofiletemppath = AudioUtils.StartAudiorecorder();
						ISCANCEL = false;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (RECODE_STATE == RECORD_ING) {
						int Y2 = (int) Math.abs(event.getY());
						// Distance is measured from the press point. For example, pressing at
						// Y=300 and moving to Y=210 gives 90 > 80, so the cancel popup is shown;
						// moving back to Y=250 gives 50, which restores the recording popup and
						// clears ISCANCEL. The isShowing checks stop the popups being reshown on
						// every move event.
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
				case MotionEvent.ACTION_UP:
					// Cleared first so that a discarded clip never carries an earlier duration
					// into a later post.
					AudioTime = 0;
					audioUtils.DismissAudioPopupWindow();
					audioUtils.DismissCancelPopupWindow();
					AudioBT.setBackgroundResource(R.drawable.audio_close);
					if (RECODE_STATE == RECORD_ING) {
						RECODE_STATE = RECODE_ED;
						AudioUtils.stopAudiorecorder();
					}
					closetime = System.currentTimeMillis();
					// opentime was set on ACTION_DOWN. A press of 800 ms is rejected here: the
					// file is deleted and the path emptied, so no audio is posted.
					if (closetime - opentime < 1 * 1000) {
						Toast.makeText(AskWay.this, "录音时间小于1S，请重新录制！", Toast.LENGTH_LONG).show();
						File file = new File(audiofiletemppath);
						if (file.exists()) {
							file.delete();
							audiofiletemppath = "";
						}
					} else {
						if (ISCANCEL) {
							toast("滑动取消录音！");
							File file = new File(audiofiletemppath);
							if (file.exists()) {
								file.delete();
								audiofiletemppath = "";
							}
						} else {
							// The division is done in float, so Math.round rounds to the nearest
							// second. For example, 2900 ms gives 3.
							AudioTime = Math.round((closetime - opentime) / 1000f);
							// postTalk uploads the file at audiofiletemppath together with
							// AudioTime, and clears both once the request finishes.
							postTalk();
						}
					}

					break;
				// A cancelled gesture, for example one taken over by a parent view, drops the
				// recording through cancelAudiorecorder and posts nothing.
				case MotionEvent.ACTION_CANCEL:
					audioUtils.DismissAudioPopupWindow();
					audioUtils.DismissCancelPopupWindow();
					AudioBT.setBackgroundResource(R.drawable.audio_close);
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

	ListView listView1;
	ImageButton choiceAudio;
	boolean isopenmoreresid = false;
	boolean ISAUDIO = false;
	boolean isopenexpression = false;
	LinearLayout layoutmore;
	EditText editText;
	ImageButton TalkAddExp;
	private int[] expressionImages;
	private String[] expressionImageNames;
	private int[] expressionImages1;
	private String[] expressionImageNames1;
	private int[] expressionImages2;
	private String[] expressionImageNames2;
	private GridView gView1;
	private GridView gView2;
	private GridView gView3;
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	List<GridView> listGrid;
	ViewPager viewPager;
	LinearLayout linearLayout_exp;
	AudioUtils audioUtils;

	long opentime;
	long closetime;
	String audiofiletemppath = "";

	// 音频录制相关
	int AudioTime;

	int catid = 0;
	String typeString = "";

	/**
	 * Opens the detail screen for the tapped row, passing the row map's "id" value. The rows are
	 * the maps returned by the server list.
	 */
	public AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			Map<String, String> map = (Map<String, String>) adapter.getItem(arg2);

			intent = new Intent(AskWay.this, AskWayDetial.class);
			intent.putExtra("id", map.get("id"));
			startActivity(intent);
		}
	};

	// ListView
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * Page number (starting at 1) placed in the list URL. It is reset to 1 on pull-down refresh
	 * and increased when loading more.
	 */
	int page = 1;
	String listurl;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_askway);

		// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. The same call hides the keyboard again in
		// postTalk and onTouchEvent.
		InputMethodManager imeManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imeManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 2);

		// initView finds mPullRefreshListView, which is used just below. initviewexp assigns
		// viewPager and creates listGrid, which initViewPager then fills.
		initView();
		initviewexp();
		initViewPager();

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Mode 1 is handled as a pull-down refresh, which restarts at page 1 and
						// replaces the adapter. Any other mode loads more. page is increased only
						// when online; offline, getNewsList just shows a toast and ends the
						// refresh, so no page number is skipped.
						if (mPullRefreshListView.getCurrentMode() == 1) {
							page = 1;
							getNewsList();
						} else {
							if (app.isNetworkConnected()) {
								page++;
							}
							getNewsList();
						}
					}
				});

		// First load, for page 1.
		getNewsList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		super.initView();
		header_title.setText("问路");
		findViewById(R.id.header_upload).setOnClickListener(this);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView1 = mPullRefreshListView.getRefreshableView();
		listView1.setDivider(getResources().getDrawable(R.drawable.line));
		listView1.setOnItemClickListener(clickListener);
		listView1.setOnItemLongClickListener(new onItemLongClick());

		message = (EditText) findViewById(R.id.message);
		submit = (Button) findViewById(R.id.submit);
		back = (ImageButton) findViewById(R.id.goback);
		choiceAudio = (ImageButton) findViewById(R.id.askway_choice);

		AudioBT = (Button) findViewById(R.id.askway_audio);
		AudioBT.setOnTouchListener(onTouchListener);

		submit.setOnClickListener(this);
		message.setOnClickListener(this);
		back.setOnClickListener(this);
		choiceAudio.setOnClickListener(this);
		findViewById(R.id.askway_expressionbut).setOnClickListener(this);
		findViewById(R.id.askway_selectimage).setOnClickListener(this);
		layoutmore = (LinearLayout) findViewById(R.id.linearlayout_moreselect);

		audioUtils = new AudioUtils(this);

	}

	@Override
	public void onClick(View v) {
		// Toggles between voice and text input. Switching to voice also hides the emoji pager and
		// its page indicator.
		switch (v.getId()) {
		case R.id.askway_choice:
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

		case R.id.submit:
			if (!ISLogin()) {
				Intent intent = new Intent(AskWay.this, Login.class);
				startActivity(intent);
			} else {
				postTalk();
			}
			break;

		// Opening the emoji pager closes the "more" panel, so at most one of the two panels is
		// open after this click.
		case R.id.askway_expressionbut:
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
		case R.id.askway_selectimage:
			if (!ISLogin()) {
				Intent intent = new Intent(AskWay.this, Login.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(AskWay.this, SelectPicture.class);
				startActivityForResult(intent, SELECTPICKTURE);
			}
			break;
		case R.id.header_upload:

			intent = new Intent(AskWay.this, TrafficUpload.class);
			startActivity(intent);
			break;
		case R.id.goback:
			finish();
			break;
		}

	}

	/**
	 * Fetches the current page on a background thread through Common.getList. Page 1 replaces the
	 * adapter; later pages are appended to adapter.datas. A null result changes nothing except
	 * stopping the refresh animation.
	 */
	public void getNewsList() {

		// The URL is built before the network check and stored in listurl, which the background
		// task reads.
		listurl = ConfigUtils.baseurl + "index.php?c=askway&m=lists&page=" + page;
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			mPullRefreshListView.onRefreshComplete();
		} else {
			new AsyncTask<Object, Object, List<Map<String, String>>>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mPullRefreshListView.setRefreshing();
				}

				@Override
				protected List<Map<String, String>> doInBackground(Object... params) {

					List<Map<String, String>> list = Common.getList(listurl);

					return list;
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> result) {
					// 停止刷新动画
					mPullRefreshListView.onRefreshComplete();
					if (result != null) {
						if (page == 1) {
							adapter = new AskWayList(AskWay.this, result);
							listView1.setAdapter(adapter);
						} else {
							// Covers a later page arriving before any page-1 adapter exists, by
							// starting from an empty list.
							if (adapter == null) {
								adapter = new AskWayList(AskWay.this, new ArrayList<Map<String, String>>());
							}
							listView1.setAdapter(adapter);

							// An empty page means there is nothing more to load, so the list just
							// jumps to its last row. For example, with 20 rows loaded it selects
							// index 19.
							if (result.isEmpty()) {
								toast("路况信息加载完，暂无更多信息！");
								listView1.setSelection(adapter.datas.size() - 1);
							} else {
								adapter.datas.addAll(result);
								adapter.notifyDataSetChanged();
								listView1.setSelection(adapter.datas.size() - 1);
							}
						}
						super.onPostExecute(result);
					}

				}
			}.execute();
		}
	}

	/** 1，发布问路 **/
	public void postTalk() {
		// A post needs a recorded clip or non-empty text, and can carry both. Offline, the pending
		// clip path and duration are dropped, so the recording is not kept for a retry.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			audiofiletemppath = "";
			AudioTime = 0;
		} else if (audiofiletemppath.length() == 0 && message.getText().toString().isEmpty()) {
			toast("内容不能为空");
		} else {
			new AsyncTask<Void, Void, String>() {

				@Override
				protected String doInBackground(Void... param) {
					// The request sends the uid, the text as title, and the duration in seconds as
					// audio_time. audio_time is 0 for a text-only post.
					String url = ConfigUtils.baseurl + "index.php?c=askway&m=save";
					RequestParams requestParams = new RequestParams();
					requestParams.addBodyParameter("uid", String.valueOf(app.uid));
					requestParams.addBodyParameter("title", message.getText().toString());
					requestParams.addBodyParameter("audio_time", String.valueOf(AudioTime));

					// An empty path (length 0) fails this test, so text-only posts attach no file.
					if (audiofiletemppath.length() > 4) {
						requestParams.addBodyParameter("audio", new File(audiofiletemppath));
					}
					return HttpUtils.httpPost(url, requestParams);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Only the exact reply "ok" counts as success; any other reply is reported as
					// a failure.
					if (result.equals("ok")) {
						toast("发布成功！");
					} else {
						toast("发布失败！");
					}

					// The audio path, duration and text are cleared whether the post succeeded or
					// failed, then the list is reloaded.
					audiofiletemppath = "";
					AudioTime = 0;
					message.setText("");
					getNewsList();
				}

			}.execute();
			// The keyboard is hidden right after the upload starts, not when it completes.
			InputMethodManager imeManager = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imeManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 2);
		}
	}

	/**
	 * Loads three image-id and name array pairs from Expressions, with the names at the same index
	 * as their images. editText points to the same R.id.message view as message. The TalkAddExp
	 * button is hidden.
	 */
	private void initviewexp() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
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

		TalkAddExp = (ImageButton) findViewById(R.id.askway_add);
		TalkAddExp.setOnClickListener(this);
		TalkAddExp.setVisibility(View.GONE);

		linearLayout_exp = (LinearLayout) findViewById(R.id.page_select);

		listGrid = new ArrayList<GridView>();

	}

	/**
	 * Only the first grid is filled here. The second and third are given adapters when their page
	 * is selected. The pager adds and removes the grid views in listGrid by position, and since
	 * instantiateItem returns the view itself, isViewFromObject compares by identity.
	 */
	private void initViewPager() {

		LayoutInflater inflater = getLayoutInflater();
		gView1 = (GridView) inflater.inflate(R.layout.talk_grid1, null);
		/* 类①：ArrayList<HashMap<String,Object>> */
		List<Map<String, Object>> expressList = new ArrayList<Map<String, Object>>();
		// Reads indices 0 to 23, so each image array needs at least 24 entries.
		for (int i = 0; i < 24; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", expressionImages[i]);
			expressList.add(map);
		}
		/* 类②：SimpleAdapter */
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, expressList,
				R.layout.talk_gridview_image, new String[] { "image" },
				new int[] { R.id.imageView1 });
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gridviewonclickListener(expressionImages, expressionImageNames, position);
			}
		});
		listGrid.add(gView1);

		// 第二个表情页
		gView2 = (GridView) inflater.inflate(R.layout.talk_grid2, null);
		listGrid.add(gView2);

		// 第三个表情页
		gView3 = (GridView) inflater.inflate(R.layout.talk_grid3, null);
		listGrid.add(gView3);

		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return listGrid.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(listGrid.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(listGrid.get(position));
				return listGrid.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * Updates the page indicator dots and, for pages 1 and 2, builds a fresh grid adapter and
	 * click listener every time that page is selected.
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
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				/* 类①：ArrayList<HashMap<String,Object>> */
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages1[i]);
					listItems.add(listItem);
				}
				/* 类②：SimpleAdapter */
				SimpleAdapter simpleAdapter1 = new SimpleAdapter(AskWay.this, listItems,
						R.layout.talk_gridview_image, new String[] { "image" },
						new int[] { R.id.imageView1 });
				// The second grid gets its adapter only once page 1 has been selected at least
				// once.
				gView2.setAdapter(simpleAdapter1);
				gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						gridviewonclickListener(expressionImages1, expressionImageNames1, position);

					}
				});

				break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages2[i]);
					listItems1.add(listItem);
				}
				SimpleAdapter simpleAdapter2 = new SimpleAdapter(AskWay.this, listItems1,
						R.layout.talk_gridview_image, new String[] { "image" },
						new int[] { R.id.imageView1 });
				gView3.setAdapter(simpleAdapter2);
				gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						gridviewonclickListener(expressionImages2, expressionImageNames2, position);

					}
				});
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Appends an emoji to the end of editText. The image index wraps with modulo, but the name
	 * array is indexed with position directly. The name's first and last characters are removed
	 * and the image span covers all of the remaining text. For example, a 6-character name becomes
	 * 4 characters with the span on 0 to 4.
	 */
	private void gridviewonclickListener(int[] imageRID, String[] imagename, int position) {
		Bitmap bitmap = null;
		bitmap = BitmapFactory.decodeResource(getResources(),
				imageRID[position % imageRID.length]);
		ImageSpan imageSpan = new ImageSpan(AskWay.this, bitmap);
		SpannableString spannableString = new SpannableString(imagename[position].substring(1,
				imagename[position].length() - 1));
		spannableString.setSpan(imageSpan, 0, imagename[position].length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.append(spannableString);
	}

	/**
	 * A user counts as logged in when the application's uid is non-empty.
	 */
	public boolean ISLogin() {
		return !MyApplication.getInstance().uid.isEmpty();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Back first closes whichever panel is open. Both branches hide both panels and return false
	 * without calling super, so the activity stays open. Only when neither panel is open is back
	 * passed to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean bRet = false;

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
				bRet = super.onKeyDown(keyCode, event);
			}
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imeManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		imeManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 2);
		return super.onTouchEvent(event);
	}

	/**
	 * One builder is reused for every long press. Its title and items are set again before each
	 * show.
	 */
	private AlertDialog.Builder mOnItemBuilder;

	private class onItemLongClick implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
			Map<String, String> dataMap = (Map<String, String>) ((Adapter) adapterView
					.getAdapter()).getItem(position);
			getOnItemLongDialog(position, dataMap);
			// Returning true consumes the long press, so the item click handler does not also
			// fire.
			return true;
		}
	}

	private void getOnItemLongDialog(final int position, final Map<String, String> dataMap) {
		if (mOnItemBuilder == null) {
			mOnItemBuilder = new AlertDialog.Builder(this);
		}
		mOnItemBuilder.setTitle("操作");
		mOnItemBuilder.setItems(new String[] { "复制", "分享", "举报" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which matches the order of the item array: 0 copies the title, 1 shares
						// it (only when the title is non-empty), and 2 reports the row with type
						// "6".
						if (which == 0) {
							ClipboardManagerUtils.copy(dataMap.get("title"), AskWay.this);
						} else if (which == 1) {
							if (!dataMap.get("title").isEmpty()) {
								showFont(dataMap);
							}
						} else if (which == 2) {
							ReportMessageDao.reportMessageText(AskWay.this, dataMap, "6");
						}
					}
				});
		mOnItemBuilder.setNegativeButton("取消", null);
		mOnItemBuilder.show();
	}

	public void showFont(Map<String, String> dataMap) {
		// Starts the share screen with the row's title passed as "sharetext".
		Intent intent = new Intent(this, TrafficTextShare.class);
		intent.putExtra("sharetext", dataMap.get("title"));
		startActivity(intent);
	}

}
