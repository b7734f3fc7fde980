/*
 * Shows one host's radio programme as a paged, pull-to-refresh track list and drives playback by
 * sending intents to a music service. Host details, the track list, play counts and like or unlike
 * requests go over HTTP in AsyncTasks, whose onPostExecute updates the views. Playback progress,
 * track end and play or pause changes come back as broadcasts handled by PlayerReceiver. The
 * current track lives in listPosition, url, music_id, title_music and is_play, which onPause saves
 * to preferences and to MyApplication, and onResume reads back. initHeadActionBoth must run before
 * getListdata, because it binds the views and creates the adapter that the list load uses.
 */
package com.albetec.vlook.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.MyradioAdapter;
import com.albetec.vlook.adapter.MyradioFlowImageAdapter;
import com.albetec.vlook.data.MyradioKLActivityData;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.service.MmsService;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.ImageUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.NetUtil;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.albetec.vlook.utilsVlook.MediaUtil;
import com.albetec.vlook.utilsVlook.SharePreferenceUtil;
import com.albetec.vlook.utilsVlook.XGPushUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.FlowView.ViewFlow;

import java.util.List;
import java.util.Map;

/**
 * Each view id sent to onClick is routed through the switch in onClick, after BaseActivity's own
 * handling.
 */
public class MyRadioKLActivity extends BaseActivity {
	private ListView musicListView;
	private ImageView messageIV, playIV, likeHostIV, previousIV, volumeIV,
			nextIV, hostHeadIcon,musicAnimationIV;
	private TextView hostName, musicTitle, currentTimeProgress, endtimeTime;
	private SeekBar musicSeekBar;
	private RatingBar musicRating;
	/** 是否收听全部 **/
	private boolean is_music_program_listen_all = false;
	/**
	 * Tapping this icon flips is_music_program_listen_all. When the flag is set, a finished track
	 * moves on to the next one instead of stopping.
	 */
	private ImageView musicListenALl;// 收听全部图标
	private Animation showMusicProgram, unshowMusicProgram;
	private PopMenu mSelectMusicMenu;
	/**
	 * Tracks whether musicListView is currently shown by showMusicProgram, so each call toggles
	 * the list and picks the matching animation.
	 */
	private boolean is_isiable_music_program = false;
	/**
	 * is_play mirrors the service's play state for the button icon. is_like_host mirrors the
	 * server's favourite flag. is_upload_host is cleared by pull-to-refresh so that firstEnter
	 * does not auto-start a track after a manual reload.
	 */
	private boolean is_play = false, is_like_host = false,is_upload_host = true;
	private ProgressBar musicProgressBar;
	private MyradioAdapter mAdapter;
	/**
	 * The track fields hold the selected row's path, id and title. The host and group fields come
	 * from the launching intent's extras.
	 */
	private String url, host_name = "", host_id = "", group_id = "",
			group_tag = "", title_music = "";
	private String favoriteNum = "";
	/**
	 * -1 means no row has been chosen yet. next_music, previous_music and open_pause treat any
	 * negative value as "start at row 0".
	 */
	private int listPosition = -1;
	/**
	 * currentTime is updated from MUSIC_CURRENT broadcasts.
	 */
	private int currentTime, duration;
	private int flag;
	private AnimationDrawable musicAnimation;
	private PlayerReceiver playerReceiver;
	/**
	 * Helper that shows the comment dialog on a long press.
	 */
	private MyradioKLActivityData mKlActivityData;
	private SharePreferenceUtil mSharePreferenceUtil;
	private String music_id;
	private LayoutInflater mInflater;
	/**
	 * Broadcast action names. registerReceiver subscribes PlayerReceiver to UPDATE_ACTION,
	 * MUSIC_CURRENT, MUSIC_DURATION, MUSIC_FINISH and OPEN_BTN_CHANGE.
	 */
	public static final String UPDATE_ACTION = "com.vlook.action.UPDATE_ACTION";
	public static final String CTL_ACTION = "com.vlook.action.CTL_ACTION";
	public static final String OPEN_BTN_CHANGE = "com.vlook.action.OPEN_BTN_CHANGE";
	public static final String MUSIC_CURRENT = "com.vlook.action.MUSIC_CURRENT";
	public static final String MUSIC_DURATION = "com.vlook.action.MUSIC_DURATION";
	public static final String MUSIC_FINISH = "com.vlook.action.MUSIC_FINISH";
	public static final String SHOW_LRC = "com.vlook.action.SHOW_LRC";
	public static final String SHUFFLE_ACTION = "com.vlook.action.SHUFFLE_ACTION";
	public static final String REPEAT_ACTION = "com.vlook.action.REPEAT_ACTION";
	public static final String MUSIC_PLAYING = "com.vlook.action.MUSIC_PLAYING";
	/**电台广播**/
	private PullToRefreshListView mPullRefreshListView;
	/** 默认复选 热度排序 时间**/
	private int page = 1;
	/**
	 * Static, so the chosen sort order outlives this activity instance. 0, 1 and 2 select the
	 * audio_sort, audio_hot and audio_time endpoints in getListdata.
	 */
	public static int music_rank = 0 ;
	/** notify id **/
	public static final int myradio_notify_flag = 186;
	/** 电台头部广播图 **/
	private ViewFlow hostViewFlow;
	/**
	 * Recreated on each host-info load that returns at least one background picture.
	 */
	private MyradioFlowImageAdapter adapter;
	private TextView programTitle1,programTitle2;
	/**
	 * A row tap selects the row, starts it with play(), then updates the title, cover and
	 * notification with uploadMusicProgram. play() runs first so that is_play is already true when
	 * uploadMusicProgram reports the state.
	 */
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemid) {
			listPosition = position;
			Map<String, String> data = (Map<String, String>) ((Adapter) parent
					.getAdapter()).getItem(position);
			url = data.get("path");
			music_id = data.get("id");
			play();
			uploadMusicProgram(data);
		}
	};
	/**
	 * The row's "id" is passed together with the logged-in user's uid to the comment dialog.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Map<String, String> data = (Map<String, String>) ((Adapter) parent
					.getAdapter()).getItem(position);
			mKlActivityData.dialogComment(MyApplication.getInstance()
					.getSpUtil().getUid(), data.get("id"));
			// Returning true consumes the long press, so the row click does not also play
			// the track after the comment dialog is requested for the row's id.
			return true;
		}
	};
	/**
	 * The layout must be set before initHeadActionBoth looks up views, and getListdata needs the
	 * adapter and list view that initHeadActionBoth creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myradio_kl);
		initHeadActionBoth();
		getListdata();
	}

	/**
	 * The receiver is registered here and unregistered in onPause, so progress broadcasts update
	 * the views only while the activity is in the foreground.
	 */
	@Override
	protected void onResume() {
		// MmsService is stopped every time the radio screen comes to the front.
		Intent mMSIntent = new Intent(this, MmsService.class);
		stopService(mMSIntent);
		registerReceiver();
		// If the radio was already playing, the play state is restored and the saved track id is
		// refetched. getMusicDetial fills the title asynchronously, so the notification sent by
		// openMusicAnimation here uses whatever title_music holds at that moment.
		if (MyApplication.myradio_music_is_open) {
			is_play = true;
			mSharePreferenceUtil = new SharePreferenceUtil(this,
					ConfigUtils.Apk);
			openMusicAnimation();
			getMusicDetial(mSharePreferenceUtil.getMyradioMusicTD());
			playIV.setImageResource(R.drawable.myradio_bot_pause_kl_icon);
		}
		//个人中心音乐收藏成功进入电台直接播放该音乐
		if(getIntent().getStringExtra("userinfo_shoucang_id") != null)
		{
			Intent intent = new Intent();
			intent.setAction("com.vlook.media.MUSIC_SERVICE");
			intent.putExtra("url", getIntent().getStringExtra("userinfo_shoucang_id").toString());
			intent.setPackage("com.albetec.vlook");
			intent.putExtra("MSG", 1);// 播放消息
			startService(intent);
			url = getIntent().getStringExtra("userinfo_shoucang_id").toString();
			title_music = getIntent().getStringExtra("userinfo_shoucang_title");
			musicTitle.setText(getIntent().getStringExtra("userinfo_shoucang_title"));
			is_play = true;
			playIV.setImageResource(R.drawable.myradio_bot_pause_kl_icon);
		}
		// Set back to true so that a list load finishing after this resume may auto-play through
		// firstEnter again.
		is_upload_host = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Pairs with registerReceiver in onResume. The track is saved only when a title is known,
		// so an empty title keeps the previous saved track.
		unregisterReceiver(playerReceiver);
		if (!title_music.isEmpty()) {
			mSharePreferenceUtil.setMyradioMusicTitle(title_music);
			mSharePreferenceUtil.setMyradioMusicID(music_id);
			mSharePreferenceUtil.setMyradioMusicUrl(url);
		}
		// firstEnter compares this saved host with the current one, so coming back to the same
		// host does not restart playback.
		MyApplication.host_id = host_id;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * setIntent has to come before the reads so that getIntent returns the new extras. The header,
	 * views, host data and list are then all rebuilt for the possibly new host.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (getIntent().getStringExtra("host_id") != null) {
			host_id = getIntent().getStringExtra("host_id");
		}
		initHeadActionBoth();
		getListdata();
	}

	/**
	 * Applies the header, reads the host and group extras, binds views and listeners, creates the
	 * adapter and helpers, starts the host-info request and builds the sort menu. When there is no
	 * host_id extra, the fields keep their previous values.
	 */
	@Override
	public void initHeadActionBoth() {
		super.initHeadActionBoth();
		head_action_both_title.setText("我的收音机");
		head_action_both_rightButton.setVisibility(View.GONE);
		head_action_both_image.setImageResource(R.drawable.head_more_selector);
		head_action_both_image.setOnClickListener(this);
		head_action_both_image.setPadding(3, 3, 3, 3);
		if (getIntent().getStringExtra("host_id") != null) {
			host_name = getIntent().getStringExtra("host_name");
			host_id = getIntent().getStringExtra("host_id");
			group_id = getIntent().getStringExtra("group_id") + "";
			group_tag = getIntent().getStringExtra("group_tag") + "";
		} else {
			LogHelper.e("initHeadActionBothwithouta");
		}
		mInflater = LayoutInflater.from(this);
		findViewById();
		initOnClickListener();
		initdata();
		getHostMapdata();
		initPopMeun();
	}

	/**
	 * Entries 0 to 2 set music_rank and reload from page 1. Entry 3 opens HostInfoActivity for the
	 * current host. page is reset for every entry, including 3.
	 */
	private void initPopMeun() {
		mSelectMusicMenu = new PopMenu(this);
		mSelectMusicMenu.setPopBackground(R.drawable.head_bg);
		mSelectMusicMenu.addItems(new String[] { "默认", "热度", "时间", "个人资料" });
		mSelectMusicMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				page = 1;
				switch (index) {
				case 0:
					music_rank = 0;
					getListdata();
					break;
				case 1:
					music_rank = 1;
					getListdata();
					break;
				case 2:
					music_rank = 2;
					getListdata();
					break;
				case 3:
					Intent intent = new Intent(MyRadioKLActivity.this,
							HostInfoActivity.class);
					intent.putExtra("host_id", host_id);
					startActivity(intent);
					break;
				}
			}

		});
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// A new receiver object is made on each resume, and that is the instance onPause later
		// unregisters.
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_ACTION);
		filter.addAction(MUSIC_CURRENT);
		filter.addAction(MUSIC_DURATION);
		filter.addAction(MUSIC_FINISH);
		filter.addAction(OPEN_BTN_CHANGE);
		registerReceiver(playerReceiver, filter);
	}

	/**
	 * 更新通知布局的View
	 * 
	 * @param title
	 * @param is_play
	 */
	private void changeNotifitytitle(String title, boolean is_play) {
		// Sends the title, play state and host id to the notification service action, which draws
		// the playback notification.
		Intent intent = new Intent();
		intent.setAction("com.vlook.media.myradio_notifyservice");
		intent.setPackage("com.albetec.vlook");
		intent.putExtra("title", title);
		intent.putExtra("is_play", is_play);
		intent.putExtra("host_id", host_id);
		startService(intent);
	}

	/**
	 * Views are looked up from the layout set in onCreate. The two programme title views send
	 * their clicks to onClick.
	 */
	private void findViewById() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		musicTitle = (TextView) findViewById(R.id.myradio_activity_listen_title_tt);
		currentTimeProgress = (TextView) findViewById(R.id.myradio_activity_music_currenttime_tt);
		endtimeTime = (TextView) findViewById(R.id.myradio_activity_music_endtime_tt);
		hostName = (TextView) findViewById(R.id.myradio_activity_host_name_tt);
		musicAnimationIV = (ImageView) findViewById(R.id.myradio_music_anin_iv);
		musicListenALl = (ImageView) findViewById(R.id.myradio_activity_program_listen_all_iv);
		likeHostIV = (ImageView) findViewById(R.id.myradio_activity_like_iv);
		hostHeadIcon = (ImageView) findViewById(R.id.myradio_activity_hosticon_iv);
		playIV = (ImageView) findViewById(R.id.myradio_activity_bot_open_iv);
		musicSeekBar = (SeekBar) findViewById(R.id.myradio_activity_music_seekBar);
		musicProgressBar = (ProgressBar) findViewById(R.id.myradio_activity_like_progressBar);
		/** 电台头部广播图 **/
		hostViewFlow = (ViewFlow) findViewById(R.id.myradio_host_info_flowview);
		programTitle1 = (TextView) findViewById(R.id.myradio_program_title1);
		programTitle2 = (TextView) findViewById(R.id.myradio_program_title2);
		/** 设置顶部TextView可点击 **/
		programTitle1.setOnClickListener(this);
		programTitle2.setOnClickListener(this);
	}

	/**
	 * The seek bar gets its own listener, so that only user drags reach the service.
	 */
	private void initOnClickListener() {
		hostHeadIcon.setOnClickListener(this);
		musicListenALl.setOnClickListener(this);
		playIV.setOnClickListener(this);
		likeHostIV.setOnClickListener(this);
		musicSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
	}

	/**
	 * Pull-down (any mode other than 2) reloads page 1. Pull-up advances page only when online,
	 * then reloads. Both paths clear is_upload_host first, so firstEnter skips auto-play after a
	 * manual refresh.
	 */
	private void initdata() {
		musicListView = mPullRefreshListView.getRefreshableView();
		musicListView.setOnItemClickListener(clickListener);
		musicListView.setOnItemLongClickListener(itemLongClickListener);
		mAdapter = new MyradioAdapter(MyRadioKLActivity.this);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				is_upload_host = false;
				// 模式 2：上拉加载下一页
				if(mPullRefreshListView.getCurrentMode()==2){
					if (NetUtil.isNetConnected(MyRadioKLActivity.this)) {
						page += 1;
					}
					mPullRefreshListView.setRefreshing();
					getListdata();
				}else{
					page = 1;
					mPullRefreshListView.setRefreshing();
					getListdata();
				}
			}
		});
		// Both preference and data helpers are created here, before any request that reads the uid
		// from preferences.
		musicAnimation = (AnimationDrawable) getResources().getDrawable(
				R.anim.myradio_music_animation);
		showMusicProgram = AnimationUtils.loadAnimation(this,
				R.anim.myradio_listview_in);
		unshowMusicProgram = AnimationUtils.loadAnimation(this,
				R.anim.myradio_listview_out);
		mSharePreferenceUtil = new SharePreferenceUtil(this, ConfigUtils.Apk);
		mKlActivityData = new MyradioKLActivityData(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// The like icon toggles. The request runs first, and is_like_host only flips when the
		// server replies with status "0".
		case R.id.myradio_activity_like_iv:
			// 喜欢
			if (is_like_host) {
				// 取消喜欢
				favorite_delette();
			} else {
				// 添加关注
				favorite_add();
			}
			break;
		case R.id.myradio_activity_program_iv:
			showMusicProgram();
			break;
		case R.id.myradio_activity_hosticon_iv:
			// Opens the host's group chat and passes the host and group extras, unless the header
			// title text equals "MyRadio".
			if (!head_action_both_title.getText().toString()
					.equals("MyRadio")) {
				intent = new Intent(this, TalkGroupXGActivity.class);
				intent.putExtra("host_name", host_name);
				intent.putExtra("group_id", group_id);
				intent.putExtra("group_tag", group_tag);
				intent.putExtra("host_id", host_id);
				startActivity(intent);
			}
			break;
		case R.id.myradio_activity_bot_message_iv:
			if (!head_action_both_title.getText().toString()
					.equals("MyRadio")) {
				intent = new Intent(this, TalkActivity.class);
				intent.putExtra("title", head_action_both_title.getText()
						.toString());
				intent.putExtra("to_uid", host_id);
				startActivity(intent);
			}
			break;
		case R.id.myradio_activity_bot_previous_iv:
			previous_music();
			break;
		case R.id.myradio_activity_bot_open_iv:
			open_pause();
			break;
		case R.id.myradio_activity_bot_next_iv:
			next_music();
			break;
		case R.id.myradio_activity_bot_volume_iv:
			intent = new Intent(this, VolumeActivity.class);
			startActivity(intent);
			break;
		// Only the flag and its icon change here. PlayerReceiver reads the flag when a track
		// finishes.
		case R.id.myradio_activity_program_listen_all_iv:
			if (is_music_program_listen_all) {
				is_music_program_listen_all = false;
				musicListenALl
						.setImageResource(R.drawable.myradio_music_listen_all_icon1);
			} else {
				is_music_program_listen_all = true;
				musicListenALl
						.setImageResource(R.drawable.myradio_music_listen_all_icon2);
			}
			break;
		// Shows the sort and profile menu built in initPopMeun.
		case R.id.head_action_both_imageView:
			mSelectMusicMenu.showAsDropDown(head_action_both_image);
			break;
		default:
			break;
		}
	}

	/**
	 * 得到主播信息
	 */
	private void getHostMapdata() {
		// Fetches the host profile for the logged-in uid and host_id. A null or empty result
		// leaves the header and like icon unchanged.
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... arg0) {
				String host_info = ConfigUtils.baseurl
						+ "index.php?c=audio&m=zhubo_info&mid="
						+ mSharePreferenceUtil.getUid() + "&" + "zid="
						+ host_id;
				return Common.getMapContent(host_info);
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				super.onPostExecute(result);
				if (result != null && !result.isEmpty()) {
					head_action_both_title
							.setText(result.get("nickname") + "");
					favoriteNum = result.get("favoritenum") + "";
					getHeadIcon(result.get("avatar") + "");
					hostName.setText(result.get("nickname"));
					// The server's "favorite" value "1" means the user already likes this host,
					// and it sets both the flag and the icon.
					if (result.get("favorite").equals("1")) {
						is_like_host = true;
						likeHostIV
								.setImageResource(R.drawable.myradio_music_haslike_kl_icon);
					} else {
						is_like_host = false;
						likeHostIV
								.setImageResource(R.drawable.myradio_music_like_kl_icon);
					}
					/**是否有电台广播图片·**/
					String host_backgroundpic = result.get("backgroundpic");
					// The background picture field is split into a list of picture urls. The
					// banner is shown only when at least one url is present, and then it rotates
					// every 8000 ms (8 seconds).
					List<String> list = XGPushUtils.getTagsList(host_backgroundpic);
					if(list.size()>0){
						hostViewFlow.setVisibility(View.VISIBLE);
						adapter = new MyradioFlowImageAdapter(MyRadioKLActivity.this,list);
						hostViewFlow.setAdapter(adapter,list.size());	
						hostViewFlow.setmSideBuffer(list.size());
						hostViewFlow.setTimeSpan(8000L);
						hostViewFlow.startAutoFlowTimer();
					}
				}
			}
		}.execute();
	}

	/**
	 * 设置主播头像
	 */
	private void getHeadIcon(final String pathString) {
		// An empty path skips loading and keeps the current head icon.
		if (!pathString.isEmpty()) {
			// loadImageSync blocks, so it runs in doInBackground. A null bitmap falls back to
			// user_icon; otherwise the image is rounded before display.
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... arg0) {
					Bitmap bitmap;
					bitmap = ImageLoader.getInstance().loadImageSync(
							pathString,
							ImageLoaderHelper.getDisplayImageOptions());
					return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					if (result == null) {
						hostHeadIcon
								.setImageResource(R.drawable.user_icon);
					} else {
						hostHeadIcon.setImageBitmap(ImageUtils.getRoundBitmap(
								MyRadioKLActivity.this, result));
					}
				}
			}.execute();
		}
	}

	/**
	 * 获取列表数据
	 */
	private void getListdata() {
		// When offline, no request is made and only the refresh spinner is stopped.
		if (NetUtil.isNetConnected(this)) {
			head_both_progressBar.setVisibility(View.VISIBLE);
			new AsyncTask<Void, Void, List<Map<String, String>>>() {
				@Override
				protected List<Map<String, String>> doInBackground(Void... arg0) {
					String path = "";
					// The URL is picked by music_rank for host_id and page. For example,
					// music_rank 1 and page 3 calls audio_hot with page=3. Any other rank leaves
					// path empty.
					if(music_rank == 0)
					{
						path = ConfigUtils.baseurl
								+ "index.php?c=audio&m=audio_sort"
								+ "&uid=" + host_id+"&page="+page;
					}
					if(music_rank == 1)
					{
						path = ConfigUtils.baseurl
								+ "index.php?c=audio&m=audio_hot"
								+ "&uid=" + host_id+"&page="+page;
					}else if(music_rank == 2)
					{
						path = ConfigUtils.baseurl
								+ "index.php?c=audio&m=audio_time"
								+ "&uid=" + host_id+"&page="+page;
					}
					List<Map<String, String>> list = Common.getList(path);
					return list;
				}
				@Override
				protected void onPostExecute(List<Map<String, String>> result) {
					super.onPostExecute(result);
					// The spinner is stopped whatever the result. A null result changes nothing,
					// and an empty list only shows a toast and keeps the current rows.
					mPullRefreshListView.onRefreshComplete();
					head_both_progressBar.setVisibility(View.GONE);
					if (result != null) {
						LogHelper.e(result.toString());
						if (result.isEmpty()) {
							toast("加载完了...");
						} else {
							// Later pages are appended to the existing adapter. Page 1 replaces it
							// with a new adapter. is_hot is set for ranks 0 and 1 and left
							// untouched on the new adapter for rank 2.
							if(page>1){
								mAdapter.addMsgList(result);
							}else{
								mAdapter = new MyradioAdapter(MyRadioKLActivity.this,
										result);
								if(music_rank == 0)
								{
									mAdapter.is_hot = true;
								}
								else if(music_rank == 1)
								{
									mAdapter.is_hot  = false;
								}
								musicListView.setAdapter(mAdapter);
							}
							// Runs after every non-empty load, so auto-play is checked again on
							// each page.
							firstEnter();
						}
					}
				}
			}.execute();
		} else {
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Auto-plays only on WIFI, when the screen was not opened from the notification or a
	 * favourite, when the host differs from the one saved in onPause, and when the load was not a
	 * manual refresh. With listPosition still -1, next_music starts row 0.
	 */
	private void firstEnter() {
		// 连接类型 1：WIFI
		if (NetUtil.getConnectedType(this) == 1
				&& getIntent().getStringExtra("is_notify") == null
				&& getIntent().getStringExtra("userinfo_shoucang_id") == null 
				&& !MyApplication.host_id.equals(host_id)
				&& is_upload_host ) {
			next_music();
		}
	}

	/**
	 * Called when a track ends without listen-all. It clears the row highlight, rewinds the bar,
	 * marks the radio as closed app-wide and shows the play icon.
	 */
	private void resetMusic() {
		mAdapter.showCurrentPlay(-1);
		musicSeekBar.setProgress(0);
		MyApplication.myradio_music_is_open = false;
		playIV.setImageResource(R.drawable.myradio_bot_open_kl_icon);
	}

	/**
	 * Highlights listPosition, copies title, id and path into the current-track fields, loads the
	 * thumbnail into the animation view, and pushes the state to the notification.
	 */
	private void uploadMusicProgram(Map<String, String> data) {
		mAdapter.showCurrentPlay(listPosition);
		musicTitle.setText(data.get("title"));
		music_id = data.get("id");
		title_music = data.get("title");
		url = data.get("path");
		ImageLoader.getInstance().displayImage(data.get("thumb"),musicAnimationIV,
				ImageLoaderHelper.getDisplayImageOptions());
		openMusicAnimation();
	}

	/**
	 * Copies is_play into MyApplication.myradio_music_is_open, which onResume reads to restore
	 * playback state. It then sets the matching icon and notification.
	 */
	private void openMusicAnimation() {
		if (is_play) {
			MyApplication.myradio_music_is_open = true;
			playIV.setImageResource(R.drawable.myradio_bot_pause_kl_icon);
			changeNotifitytitle(title_music, true);
		} else {
			MyApplication.myradio_music_is_open = false;
			playIV.setImageResource(R.drawable.myradio_bot_open_kl_icon);
			changeNotifitytitle(title_music, false);
		}
	}

	/**
	 * Each call flips is_isiable_music_program and plays the in or out animation before changing
	 * visibility.
	 */
	private void showMusicProgram() {
		if (is_isiable_music_program) {
			is_isiable_music_program = false;
			musicListView.startAnimation(unshowMusicProgram);
			musicListView.setVisibility(View.GONE);
		} else {
			is_isiable_music_program = true;
			musicListView.startAnimation(showMusicProgram);
			musicListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pausing updates the notification through openMusicAnimation. Resuming needs either a chosen
	 * row or a non-empty list: a negative listPosition moves to 0, and the current url is sent
	 * with MSG 4.
	 */
	private void open_pause() {
		if (is_play) {
			is_play = false;
			playIV.setImageResource(R.drawable.myradio_bot_open_kl_icon);
			Intent intent = new Intent();
			intent.setAction("com.vlook.media.MUSIC_SERVICE");
			intent.setPackage("com.albetec.vlook");
			intent.putExtra("MSG", 2);// 暂停消息
			startService(intent);
			openMusicAnimation();
		} else {
			// A negative listPosition with an empty adapter means there is nothing to play.
			if (listPosition < 0 && mAdapter.getCount() == 0) {
				toast("暂无歌曲播放");
			} else {
				if (listPosition < 0 && mAdapter.getCount() > 0) {
					listPosition = 0;
				}
				is_play = true;
				playIV.setImageResource(R.drawable.myradio_bot_pause_kl_icon);
				Intent intent = new Intent();
				intent.setAction("com.vlook.media.MUSIC_SERVICE");
				intent.setPackage("com.albetec.vlook");
				intent.putExtra("url", url);
				intent.putExtra("MSG", 4);// 继续播放消息
				startService(intent);
			}
		}
	}

	/**
	 * Starts url at listPosition and then posts a play count for music_id. Callers must set url
	 * and music_id before calling. A negative listPosition only shows a toast.
	 */
	public void play() {
		if (listPosition < 0 || listPosition > mAdapter.getCount()) {
			toast("暂无歌曲播放");
		} else {
			is_play = true;
			playIV.setImageResource(R.drawable.myradio_bot_pause_kl_icon);
			Intent intent = new Intent();
			intent.setAction("com.vlook.media.MUSIC_SERVICE");
			intent.setPackage("com.albetec.vlook");
			intent.putExtra("url", url);// 设置播放路径
			intent.putExtra("listPosition", listPosition);
			intent.putExtra("MSG", 1);// 播放消息
			startService(intent);
			postPlay(music_id);
		}
	}

	/**
	 * seekbar 拖动改变音乐
	 */
	public void audioTrackChange(int progress) {
		Intent intent = new Intent();
		intent.setAction("com.vlook.media.MUSIC_SERVICE");
		intent.setPackage("com.albetec.vlook");
		intent.putExtra("url", url);
		intent.putExtra("listPosition", listPosition);
		intent.putExtra("MSG", 7);// 拖动操控消息
		intent.putExtra("progress", progress);// 传借滚动条的进度给Service
		startService(intent);
	}

	/**
	 * With 5 rows and listPosition 2, this plays row 1. At row 0 the index drops to -1, is put
	 * back to 0 and a toast is shown. A negative start plays row 0 through play(), which also
	 * posts a play count; later steps send MSG 1 directly and post none.
	 */
	public void previous_music() {
		if (mAdapter.getCount() == 0) {
			toast("暂无歌曲播放");
		} else {
			if (listPosition < 0 && mAdapter.getCount() > 0) {
				listPosition = 0;
				Map<String, String> map = (Map<String, String>) mAdapter
						.getItem(listPosition);
				url = map.get("path").toString();
				music_id = map.get("id").toString();
				play();
				uploadMusicProgram(map);
			} else {
				listPosition--;
				if (listPosition >= 0) {
					is_play = true;
					playIV.setImageResource(R.drawable.myradio_bot_pause_kl_icon);
					Map<String, String> map = (Map<String, String>) mAdapter
							.getItem(listPosition);
					url = map.get("path").toString();
					music_id = map.get("id").toString();
					Intent intent = new Intent();
					intent.setAction("com.vlook.media.MUSIC_SERVICE");
					intent.setPackage("com.albetec.vlook");
					intent.putExtra("url", url);
					intent.putExtra("listPosition", listPosition);// 当前播放列表位置
					intent.putExtra("MSG", 1);// 播放消息
					startService(intent);
					uploadMusicProgram(map);
				} else {
					listPosition = 0;
					Toast.makeText(this, "没有上一首了", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * With 5 rows and listPosition 3, this plays row 4. From row 4 the index would become 5,
	 * greater than 4, so it is held at 4 and a toast is shown. From -1 it plays row 0 through
	 * play().
	 */
	public void next_music() {
		if (mAdapter.getCount() == 0) {
			toast("暂无歌曲播放");
		} else {
			if (listPosition < 0 && mAdapter.getCount() > 0) {
				listPosition = 0;
				Map<String, String> map = (Map<String, String>) mAdapter
						.getItem(listPosition);
				url = map.get("path").toString();
				music_id = map.get("id").toString();
				play();
				uploadMusicProgram(map);
			} else {
				listPosition++;
				if (listPosition <= mAdapter.getCount() - 1) {
					is_play = true;
					playIV.setImageResource(R.drawable.myradio_bot_pause_kl_icon);
					Map<String, String> map = (Map<String, String>) mAdapter
							.getItem(listPosition);
					url = map.get("path").toString();
					music_id = map.get("id").toString();
					title_music = map.get("title");
					Intent intent = new Intent();
					intent.setAction("com.vlook.media.MUSIC_SERVICE");
					intent.setPackage("com.albetec.vlook");
					intent.putExtra("url", url);
					intent.putExtra("listPosition", listPosition);// 当前播放列表位置
					intent.putExtra("MSG", 1);// 播放消息
					startService(intent);
					uploadMusicProgram(map);
				} else {
					listPosition = mAdapter.getCount() - 1;
					Toast.makeText(this, "没有下一首了", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 统计歌曲播放次数
	 * 
	 * @param id
	 */
	private void postPlay(final String id) {
		// Sends the play-count request for one track id. Nothing on screen changes from the reply.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				String path = ConfigUtils.baseurl
						+ "index.php?c=audio&m=audio_plus&id=" + id;
				String result = HttpUtils.httpGet(path);
				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					Map<String, Object> map = Common.str2mapstr(result);
					if (((String) map.get("status")).equals("0")) {
					}
				}
			}
		}.execute();
	}

	/**
	 * 自己动画
	 */
	private void favorite_anin(boolean is) {
		// true swaps the like icon for the spinner while a like request is pending, and false
		// swaps it back.
		if (is) {
			likeHostIV.setVisibility(View.GONE);
			musicProgressBar.setVisibility(View.VISIBLE);
		} else {
			likeHostIV.setVisibility(View.VISIBLE);
			musicProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 收藏用户喜欢电台
	 */
	private void favorite_add() {
		// Nothing happens when offline. The spinner is hidden on any reply, and only status "0"
		// marks the host as liked.
		if (NetUtil.isNetConnected(this)) {
			favorite_anin(true);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... arg0) {
					String path = ConfigUtils.baseurl
							+ "index.php?c=audio&m=favorite_add" + "&zid="
							+ host_id + "&mid="
							+ mSharePreferenceUtil.getUid();
					LogHelper.e(path);
					String result = HttpUtils.httpGet(path);
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					favorite_anin(false);
					if (result != null) {
						Map<String, Object> map = Common.str2mapstr(result);
						if (((String) map.get("status")).equals("0")) {
							is_like_host = true;
							likeHostIV
									.setImageResource(R.drawable.myradio_music_haslike_kl_icon);
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * 取消收藏已喜欢的电台
	 */
	private void favorite_delette() {
		// The mirror of favorite_add. The icon only goes back to "not liked" when the server
		// answers with status "0".
		if (NetUtil.isNetConnected(this)) {
			favorite_anin(true);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... arg0) {
					String path = ConfigUtils.baseurl
							+ "index.php?c=audio&m=favorite_delete"
							+ "&zid=" + host_id + "&mid="
							+ mSharePreferenceUtil.getUid();
					String result = HttpUtils.httpGet(path);
					return result;
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					favorite_anin(false);
					if (result != null) {
						Map<String, Object> map = Common.str2mapstr(result);
						if (((String) map.get("status")).equals("0")) {
							is_like_host = false;
							likeHostIV
									.setImageResource(R.drawable.myradio_music_like_kl_icon);
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Restores the current track from the server by the id saved in preferences. An empty reply,
	 * or one that carries a "status" key, is treated as a failure and leaves the fields unchanged.
	 */
	private void getMusicDetial(final String id) {
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... arg0) {
				String path = ConfigUtils.baseurl
						+ "index.php?c=audio&m=audio_info&id=" + id;
				Map<String, String> map = Common.getMapContent(path);
				return map;
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.isEmpty()) {
						toast("无法获取信息");
					} else {
						if (result.containsKey("status")) {
							toast("无法获取信息");

						} else {
							musicTitle.setText(result.get("title"));
							music_id = result.get("id");
							title_music = result.get("title");
							url = result.get("path");
							ImageLoader.getInstance().displayImage(result.get("thumb"),musicAnimationIV,
									ImageLoaderHelper.getDisplayImageOptions());
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * The handler for broadcasts registered in registerReceiver. It runs only between onResume and
	 * onPause.
	 */
	public class PlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MUSIC_CURRENT)) {
				// A missing extra yields -1. Both max and progress are refreshed on each tick, so
				// the bar tracks the running track length.
				currentTime = intent.getIntExtra("currentTime", -1);
				currentTimeProgress.setText(MediaUtil
						.formatTime(currentTime));
				int duration = intent.getIntExtra("duration", -1);
				musicSeekBar.setMax(duration);
				musicSeekBar.setProgress(currentTime);
				endtimeTime.setText(MediaUtil
						.formatTime(duration));
			} else if (action.equals(MUSIC_DURATION)) {
				int duration = intent.getIntExtra("duration", -1);
				musicSeekBar.setMax(duration);
				endtimeTime.setText(MediaUtil
						.formatTime(duration));
			} else if (action.equals(UPDATE_ACTION)) {
			} else if (action.equals(MUSIC_FINISH)) {
				// With listen-all on, the next row starts, and at the last row next_music holds
				// the index and shows a toast. Otherwise playback is marked stopped and the bar
				// and highlight are reset.
				if (is_music_program_listen_all) {
					next_music();
					LogHelper.e("is_isiable_music_program");
				} else {
					is_play = false;
					resetMusic();
				}
			} else if (action.equals(OPEN_BTN_CHANGE)) {
				// A missing "is_open" extra counts as playing. This keeps is_play and the icon in
				// step with play or pause changes made outside this screen.
				boolean is_open = intent.getBooleanExtra("is_open", true);
				is_play = is_open;
				if (is_open) {
					playIV.setImageResource(R.drawable.myradio_bot_pause_kl_icon);
				} else {
					playIV.setImageResource(R.drawable.myradio_bot_open_kl_icon);
				}
			}
		}
	}

	/**
	 * Only progress changes on the music seek bar are acted on.
	 */
	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			switch (seekBar.getId()) {
			case R.id.myradio_activity_music_seekBar:
				// The receiver's own setProgress calls arrive with fromUser false, so they are not
				// sent back to the service as seeks.
				if (fromUser) {
					audioTrackChange(progress);// 如果是用户操作的话，就触发这个方法
				}
				break;
			default:
				break;
			}
		}
	}
}
