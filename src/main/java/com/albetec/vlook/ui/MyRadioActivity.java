/*
 * An Android screen that plays a host's audio programs. It loads the host profile and a paged,
 * sortable program list from a web API in AsyncTasks, then drives playback by starting a music
 * service with intents carrying an integer "MSG" code. The service reports position, duration,
 * finish and play/pause state back through broadcasts handled by PlayerReceiver. The fields
 * listPosition, url, music_id, title_music and is_play tie list selection, service commands and UI
 * together, and MyApplication.myradio_music_is_open carries the playing state across instances.
 * onCreate and initHeadActionBoth must build views, adapter and preferences before any request
 * runs. onResume registers the receiver and reloads the last program, and onPause unregisters it
 * and saves that program.
 */
package com.albetec.vlook.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.MyradioAdapter;
import com.albetec.vlook.adapter.MyradioFlowImageAdapter;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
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

public class MyRadioActivity extends BaseActivity {

	private PopMenu mSelectMusicMenu;// 节目列表排序选择菜单
	/**
	 * A new instance is created on each onResume and unregistered in onPause, so this field always
	 * holds the one currently registered.
	 */
	private PlayerReceiver playerReceiver;
	/**
	 * Last playback position received in a MUSIC_CURRENT broadcast, in the same units the service
	 * uses for the seek bar.
	 */
	private int currentTime;
	private int duration;
	/**
	 * Only UPDATE_ACTION, MUSIC_CURRENT, MUSIC_DURATION, MUSIC_FINISH and OPEN_BTN_CHANGE are
	 * registered by this screen's receiver.
	 */
	public static final String UPDATE_ACTION = "com.vlook.action.UPDATE_ACTION"; // 更新动作
	public static final String SHUFFLE_ACTION = "com.vlook.action.SHUFFLE_ACTION"; // 随机动作
	public static final String REPEAT_ACTION = "com.vlook.action.REPEAT_ACTION"; // 重复动作
	public static final String MUSIC_CURRENT = "com.vlook.action.MUSIC_CURRENT"; // 音乐当前时间改变动作
	public static final String MUSIC_DURATION = "com.vlook.action.MUSIC_DURATION"; // 音乐时长动作
	public static final String MUSIC_FINISH = "com.vlook.action.MUSIC_FINISH"; // 音乐播放完毕动作
	public static final String CTL_ACTION = "com.vlook.action.CTL_ACTION"; // 控制动作
	public static final String OPEN_BTN_CHANGE = "com.vlook.action.OPEN_BTN_CHANGE"; // 播放暂停时音乐播放状态改变
	public static final String SHOW_LRC = "com.vlook.action.SHOW_LRC"; // 通知显示歌词
	private ImageView playIV, previousIV, nextIV, volumeIV, likeHostIV,
			musicProgramIV, messageIV, musicAnimationIV;
	private SeekBar musicSeekBar;
	private RatingBar musicRating;
	private ProgressBar musicProgressBar;
	/**
	 * True while the program list panel is shown; only showMusicProgram flips it, so the panel
	 * animates in and out alternately.
	 */
	private boolean is_isiable_music_program = false;
	/**
	 * is_play is set by the play controls and by the OPEN_BTN_CHANGE and MUSIC_FINISH broadcasts,
	 * and openMusicAnimation reads it to pick icon, animation and notification state. is_like_host
	 * follows the server's favorite flag.
	 */
	private boolean is_play = false, is_like_host = false;
	private Animation showMusicProgram, unshowMusicProgram;
	private TextView musicTitle, hostName, hostIntroduction,
			currentTimeProgress, endtimeTime;
	private ImageView hostHeadIcon;
	private ViewFlow hostViewFlow;
	private ListView musicListView;
	private MyradioAdapter mAdapter;
	private SharePreferenceUtil mSharePreferenceUtil;
	/**
	 * url is the stream path of the current program, sent to the service and saved in onPause.
	 */
	private String url, artist;
	private int flag;
	/**
	 * Id of the current program, used by postPlay and persisted in onPause for getMusicDetial on
	 * the next onResume.
	 */
	private String music_id;
	public static final int myradio_notify_flag = 186;
	/**
	 * Sort order of the program list: 0 uses the audio_hot endpoint, 1 uses audio_time; it also
	 * sets the adapter's is_hot flag.
	 */
	private int music_rank = 0;
	private Notification mNotification;
	private NotificationManager notificationManager;
	/**
	 * host_id comes from the "host_id" intent extra and stays empty if none was given; title_music
	 * stays empty until a program is loaded, and onPause saves nothing while it is empty.
	 */
	private String host_id = "", title_music = "";
	private AnimationDrawable musicAnimation;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * -1 means no program selected yet; open_pause, previous_music and next_music treat a negative
	 * value as "start at item 0".
	 */
	private int listPosition = -1;
	/**
	 * One-based page of the list request; page 1 replaces the adapter, and any higher page appends
	 * to it.
	 */
	private int page = 1;
	private MyradioFlowImageAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myradio);
		initHeadActionBoth();
		// Must follow initHeadActionBoth, which finds the pull-refresh view and creates the
		// adapter, host_id and preferences this request uses.
		getListdata();
	}

	@Override
	protected void onResume() {
		// Registered on every resume and paired with unregisterReceiver in onPause, so broadcasts
		// only update the UI while the screen is in the foreground.
		registerReceiver();
		// Both branches reload the program saved in preferences by id; only the global playing
		// flag decides whether is_play, the animation and the pause icon are restored.
		if (MyApplication.myradio_music_is_open) {
			is_play = true;
			mSharePreferenceUtil = new SharePreferenceUtil(this,ConfigUtils.Apk);
			openMusicAnimation();
			getMusicDetial(mSharePreferenceUtil.getMyradioMusicTD());
			playIV.setImageResource(R.drawable.myradio_bot_pause_icon);

		} else {
			getMusicDetial(mSharePreferenceUtil.getMyradioMusicTD());
			playIV.setImageResource(R.drawable.myradio_bot_open_icon);

		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Matches the registration in onResume; unregistering a receiver that was never registered
		// would throw.
		unregisterReceiver(playerReceiver);
		// Saves id, title and url only once a program has been shown, so the next onResume can
		// fetch it again by id.
		if (!title_music.isEmpty()) {
			mSharePreferenceUtil.setMyradioMusicTitle(title_music);
			mSharePreferenceUtil.setMyradioMusicID(music_id);
			mSharePreferenceUtil.setMyradioMusicUrl(url);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new extras; only host_id is updated here,
		// and nothing is refetched in this method.
		setIntent(intent);
		if (getIntent().getStringExtra("host_id") != null) {
			host_id = getIntent().getStringExtra("host_id");
			LogHelper.w("onNewIntent:" + host_id);
		} else {
			LogHelper.w("onNewIntent:without");
		}
	}

	@Override
	public void initHeadActionBoth() {
		super.initHeadActionBoth();
		// "MyRadio" is a placeholder until getHostMapdata sets the host nickname; onClick uses it
		// to tell whether host info has loaded.
		head_action_both_title.setText("MyRadio");
		head_action_both_rightButton.setVisibility(View.GONE);
		head_action_both_image.setImageResource(R.drawable.head_more_selector);
		head_action_both_image.setOnClickListener(this);
		head_action_both_image.setPadding(3, 3, 3, 3);
		// host_id must be read before getHostMapdata and getListdata build their URLs from it.
		if (getIntent().getStringExtra("host_id") != null)
			host_id = getIntent().getStringExtra("host_id");
		else
			LogHelper.e("initHeadActionBothwithouta");
		// Views are found first because the listeners and initdata use them, and initdata creates
		// mSharePreferenceUtil, which getHostMapdata reads in the background.
		findViewById();
		initOnClickListener();
		initdata();
		getHostMapdata();
		initPopMeun();
	}

	/**
	 * 弹出窗口
	 */
	private void initPopMeun() {
		// Item 0 sorts by popularity and item 1 by time; each choice resets page to 1 so the new
		// result replaces the list instead of being appended.
		mSelectMusicMenu = new PopMenu(this);
		mSelectMusicMenu.setPopBackground(R.drawable.head_bg);
		// 添加选择项
		mSelectMusicMenu.addItems(new String[] { "热度", "时间" });
		// 为选择框设置监听
		mSelectMusicMenu
				.setOnItemClickListener(new PopMenu.OnItemClickListener() {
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
						}
					}
				});
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// A fresh receiver each call means the one unregistered in onPause is always the one
		// registered here.
		playerReceiver = new PlayerReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_ACTION);
		filter.addAction(MUSIC_CURRENT);
		filter.addAction(MUSIC_DURATION);
		filter.addAction(MUSIC_FINISH);
		filter.addAction(OPEN_BTN_CHANGE);
		registerReceiver(playerReceiver, filter);
	}

	// 注册通知
	private void registerNotification() {
		// Builds a notification that cannot be swiped away and whose tap reopens this screen with
		// the current host_id; it is only built here, not posted.
		mNotification = new Notification(android.R.drawable.ic_media_play,
				"MyRadio", System.currentTimeMillis());
		Intent intent = new Intent(this, MyRadioActivity.class);
		intent.putExtra("host_id", host_id);
		// With request code 0 and FLAG_UPDATE_CURRENT, an existing PendingIntent is reused with
		// its extras replaced by the new host_id.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = pi;
		mNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.myradio_notification_layout);
		mNotification.contentView.setTextViewText(
				R.id.myradio_notification_layout_title, "Myradio");
		mNotification.contentView.setImageViewResource(
				R.id.myradio_notification_layout_open, R.drawable.news_open);
		mNotification.flags = Notification.FLAG_NO_CLEAR;
	}

	private void changeNotifitytitle(String title, boolean isopen) {
		// Sends the title, play state and host id to the notification service in this package;
		// openMusicAnimation calls this on every play/pause change.
		Intent intent = new Intent();
		intent.setAction("com.vlook.media.myradio_notifyservice");
		intent.setPackage("com.albetec.vlook");
		intent.putExtra("title", title);
		intent.putExtra("is_play", isopen);
		intent.putExtra("host_id", host_id);
		startService(intent);
	}

	/**
	 * Initial all of views.
	 */
	private void findViewById() {
		// Must run after setContentView, or every lookup returns null.
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		musicTitle = (TextView) findViewById(R.id.myradio_activity_listen_title_tt);
		currentTimeProgress = (TextView) findViewById(R.id.myradio_activity_music_currenttime_tt);
		endtimeTime = (TextView) findViewById(R.id.myradio_activity_music_endtime_tt);
		hostName = (TextView) findViewById(R.id.myradio_activity_host_name_tt);
		hostIntroduction = (TextView) findViewById(R.id.myradio_activity_host_introduction_tt);
		musicAnimationIV = (ImageView) findViewById(R.id.myradio_music_anin_iv);
		likeHostIV = (ImageView) findViewById(R.id.myradio_activity_like_iv);
		musicProgramIV = (ImageView) findViewById(R.id.myradio_activity_program_iv);
		hostHeadIcon = (ImageView) findViewById(R.id.myradio_activity_hosticon_iv);
		messageIV = (ImageView) findViewById(R.id.myradio_activity_bot_message_iv);
		previousIV = (ImageView) findViewById(R.id.myradio_activity_bot_previous_iv);
		playIV = (ImageView) findViewById(R.id.myradio_activity_bot_open_iv);
		nextIV = (ImageView) findViewById(R.id.myradio_activity_bot_next_iv);
		volumeIV = (ImageView) findViewById(R.id.myradio_activity_bot_volume_iv);
		musicSeekBar = (SeekBar) findViewById(R.id.myradio_activity_music_seekBar);
		musicRating = (RatingBar) findViewById(R.id.myradio_activity_music_ratingBar);
		musicProgressBar = (ProgressBar) findViewById(R.id.myradio_activity_like_progressBar);
		hostViewFlow=(ViewFlow)findViewById(R.id.myradio_host_info_flowview);
	}

	/**
	 * Set the OnclickListeners
	 */
	private void initOnClickListener() {
		// The activity handles all these buttons itself in onClick by view id; the seek bar gets
		// its own listener.
		previousIV.setOnClickListener(this);
		playIV.setOnClickListener(this);
		nextIV.setOnClickListener(this);
		volumeIV.setOnClickListener(this);
		likeHostIV.setOnClickListener(this);
		musicProgramIV.setOnClickListener(this);
		messageIV.setOnClickListener(this);
		musicSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
	}

	private void initdata() {
		musicListView = mPullRefreshListView.getRefreshableView();
		// The list takes half the screen width, right-aligned, and starts hidden until
		// showMusicProgram reveals it.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				MyApplication.display_width / 2, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT;
		musicListView.setLayoutParams(lp);
		musicListView.setVisibility(View.GONE);
		musicListView.setOnItemClickListener(clickListener);
		musicListView.setBackgroundResource(R.drawable.myradio_music_list_bg);
		// An empty adapter so getCount is 0 and the play controls can check it before any list has
		// loaded.
		mAdapter = new MyradioAdapter(this);
		musicAnimation = (AnimationDrawable) getResources().getDrawable(
				R.anim.myradio_music_animation);
		showMusicProgram = AnimationUtils.loadAnimation(this,
				R.anim.myradio_listview_in);
		unshowMusicProgram = AnimationUtils.loadAnimation(this,
				R.anim.myradio_listview_out);
		mSharePreferenceUtil = new SharePreferenceUtil(this, ConfigUtils.Apk);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Mode 2 is treated as a load-more: page is raised and results are
						// appended. Any other mode reloads from page 1.
						if (mPullRefreshListView.getCurrentMode() == 2) {
							page = page + 1;
							getListdata();
						} else {
							page = 1;
							getListdata();
						}
					}
				});
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own shared header clicks before this switch.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.myradio_activity_like_iv:
			if (is_like_host) {
				favorite_delette();
			} else {
				favorite_add();
			}
			break;
		case R.id.myradio_activity_program_iv:
			showMusicProgram();
			break;
		case R.id.myradio_activity_bot_message_iv:
			// While the title still reads "MyRadio" the host profile has not loaded, so chat opens
			// only after the host nickname is shown, addressed to host_id.
			if (!head_action_both_title.getText().toString().equals("MyRadio")) {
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
		// The header image opens the sort menu built in initPopMeun.
		case R.id.head_action_both_imageView:
			mSelectMusicMenu.showAsDropDown(head_action_both_image);
			break;
		}
	}

	/**
	 * 获取主播信息
	 */
	private void getHostMapdata() {

		new AsyncTask<Void, Void, Map<String, String>>() {

			@Override
			protected Map<String, String> doInBackground(Void... arg0) {
				// mid is the signed-in user's uid and zid the host, so the reply includes whether
				// this user has favorited the host.
				String host_info = ConfigUtils.baseurl
						+ "index.php?c=audio&m=zhubo_info"
						+ "&mid="+mSharePreferenceUtil.getUid()+"&zid=" + host_id;
				return Common.getMapContent(host_info);
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				super.onPostExecute(result);
				// A null or empty reply leaves the header placeholder, icon and like state
				// unchanged.
				if (result != null && !result.isEmpty()) {
					head_action_both_title.setText(result.get("nickname") + "");
					ImageLoader.getInstance().displayImage(
							result.get("avatar") + "", hostHeadIcon,
							ImageLoaderHelper.getUsericonDisplayImageOptions());
					hostIntroduction.setText(result.get("content"));
					// "1" marks the host as favorited; any other value shows the unliked icon.
					if (result.get("favorite").equals("1")) {
						is_like_host = true;
						likeHostIV
								.setImageResource(R.drawable.myradio_music_haslike_icon);
					} else {
						is_like_host = false;
						likeHostIV
								.setImageResource(R.drawable.myradio_music_like_icon);
					}
					String host_backgroundpic = result.get("backgroundpic");
					LogHelper.e(host_backgroundpic);
					// The backgroundpic string is turned into a list of image addresses for the
					// flow view.
					List<String> list=XGPushUtils.getTagsList(host_backgroundpic);
					LogHelper.e(list.size()+" |size| "+list.toString());
					hostViewFlow.setVisibility(View.VISIBLE);
					adapter=new MyradioFlowImageAdapter(MyRadioActivity.this,list);
					// The side buffer matches the image count, and the flow advances automatically
					// every 8000 ms.
					hostViewFlow.setAdapter(adapter, list.size());
					hostViewFlow.setmSideBuffer(list.size()); // 实际图片张数，
					hostViewFlow.setTimeSpan(8000);
					hostViewFlow.startAutoFlowTimer();
				}
			}
		}.execute();
	}

	/**
	 * 获取列表信息
	 */
	private void getListdata() {
		// Offline, no request is made and no toast is shown; the refresh indicator is simply
		// closed.
		if (NetUtil.isNetConnected(this)) {
			head_both_progressBar.setVisibility(View.VISIBLE);
			// Shows the pull-to-refresh indicator; onPostExecute clears it whatever the result.
			mPullRefreshListView.setRefreshing();
			new AsyncTask<Void, Void, List<Map<String, String>>>() {

				@Override
				protected List<Map<String, String>> doInBackground(Void... arg0) {
					String path = "";
					if (music_rank == 0) {
						path = ConfigUtils.baseurl
								+ "index.php?c=audio&m=audio_hot"
								+ "&uid="+ host_id+"&page=" + page;

					} else if (music_rank == 1) {
						path = ConfigUtils.baseurl
								+ "index.php?c=audio&m=audio_time"
								+ "&uid="+ host_id+"&page=" + page;
					}
					LogHelper.e(path);
					return Common.getList(path);
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> result) {
					super.onPostExecute(result);
					mPullRefreshListView.onRefreshComplete();
					head_both_progressBar.setVisibility(View.GONE);
					// A null or empty page leaves the current list as it is.
					if (result != null && !result.isEmpty()) {
						// For example, page 2 from a pull-up appends to the loaded items, while
						// page 1 builds a new adapter so a re-sort replaces the whole list.
						if (page > 1) {
							mAdapter.addMsgList(result);
						} else {
							mAdapter = new MyradioAdapter(
									MyRadioActivity.this, result);
							if (music_rank==0) {
								mAdapter.is_hot=true;
							}else if(music_rank==1){
								mAdapter.is_hot=false;
							}
							musicListView.setAdapter(mAdapter);
						}
					}
				}
			}.execute();
		} else {
			// A load-more that cannot run gives back the page it raised.
			if (page > 1) {
				page--;
			}
			mPullRefreshListView.onRefreshComplete();
		}

	}

	/**
	 * 重置播放音乐状态
	 */
	private void resetMusic() {
		// -1 clears the highlighted row. listPosition itself is kept, so the play button starts
		// the same item again.
		mAdapter.showCurrentPlay(-1);
		musicSeekBar.setProgress(0);
		musicAnimationIV
				.setImageResource(R.drawable.myradio_music_listen_title_icon);
		musicAnimation.stop();
		// Keeps the global flag in step, so the next onResume does not restore a playing state.
		MyApplication.myradio_music_is_open=false;
		playIV.setImageResource(R.drawable.myradio_bot_open_icon);
	}

	/**
	 * 更新当前播放节目的显示信息
	 */
	private void uploadMusicProgram(Map<String, String> data) {
		// Callers must set listPosition first, since this highlights that row.
		mAdapter.showCurrentPlay(listPosition);
		musicTitle.setText(data.get("title"));
		music_id = data.get("id");
		title_music = data.get("title");
		// The host name field shows the program title here.
		hostName.setText(title_music);
		// url is read later by the service intents and saved in onPause.
		url = data.get("path");
		hostIntroduction.setText(data.get("brief"));
		ImageLoader.getInstance().displayImage(data.get("thumb"),
				hostHeadIcon, ImageLoaderHelper.getDisplayImageOptions());
		// Applies the current is_play to the animation, icon, global flag and notification
		// service.
		openMusicAnimation();

	}

	// 听对象头像中间的动画
	private void openMusicAnimation() {
		// is_play alone decides the branch, so callers set it before calling.
		if (is_play) {
			musicAnimationIV.setImageDrawable(musicAnimation);
			musicAnimation.start();
			MyApplication.myradio_music_is_open = true;
			playIV.setImageResource(R.drawable.myradio_bot_pause_icon);
			changeNotifitytitle(title_music, true);
		} else {
			musicAnimationIV
					.setImageResource(R.drawable.myradio_music_listen_title_icon);
			musicAnimation.stop();
			MyApplication.myradio_music_is_open = false;
			playIV.setImageResource(R.drawable.myradio_bot_open_icon);
			changeNotifitytitle(title_music, false);
		}
	}

	/**
	 * 显示/隐藏listview
	 */
	private void showMusicProgram() {

		// The animation starts before the visibility change, so the hide animation still plays on
		// the view that becomes GONE.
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
	 * 播放 暂停 音乐
	 */
	private void open_pause() {
		// Pausing sends MSG 2 to the service, then openMusicAnimation stops the animation and
		// clears the global flag.
		if (is_play) {
			is_play = false;
			playIV.setImageResource(R.drawable.myradio_bot_open_icon);
			Intent intent = new Intent();
			intent.setAction("com.vlook.media.MUSIC_SERVICE");
			intent.setPackage("com.albetec.vlook");
			intent.putExtra("MSG", 2);
			startService(intent);
			openMusicAnimation();
		} else {
			// Nothing selected and nothing loaded means there is nothing to play.
			if (listPosition < 0 && mAdapter.getCount() == 0) {
				toast("暂无歌曲播放");
			} else {
				// For example, listPosition -1 with 10 loaded items becomes 0, so the first
				// program plays.
				if (listPosition < 0 && mAdapter.getCount() > 0) {
					listPosition = 0;
				}
				is_play = true;
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) mAdapter
						.getItem(listPosition);
				// uploadMusicProgram must come first because it sets url from the map, which the
				// MSG 4 intent below sends.
				uploadMusicProgram(map);
				playIV.setImageResource(R.drawable.myradio_bot_pause_icon);
				Intent intent = new Intent();
				intent.setAction("com.vlook.media.MUSIC_SERVICE");
				intent.setPackage("com.albetec.vlook");
				intent.putExtra("url", url);
				intent.putExtra("MSG", 4);
				startService(intent);
			}
		}
	}

	/**
	 * 点击列表播放首选项
	 */
	public void play() {
		// Callers set url, music_id and listPosition beforehand; this sends MSG 1 with url and
		// position, then reports the play through postPlay.
		if (listPosition >= 0 && listPosition <= mAdapter.getCount()) {
			is_play = true;
			playIV.setImageResource(R.drawable.myradio_bot_open_icon);
			Intent intent = new Intent();
			intent.setAction("com.vlook.media.MUSIC_SERVICE");
			intent.setPackage("com.albetec.vlook");
			intent.putExtra("url", url);
			intent.putExtra("listPosition", listPosition);
			intent.putExtra("MSG", 1);
			startService(intent);
			postPlay(music_id);
		} else {
			toast("暂无歌曲播放");
		}
	}


	public void audioTrackChange(int progress) {
		// MSG 7 asks the service to seek; progress is in seek bar units, which match the service's
		// times because the bar's max is set to the broadcast duration.
		Intent intent = new Intent();
		intent.setAction("com.vlook.media.MUSIC_SERVICE");
		intent.setPackage("com.albetec.vlook");
		intent.putExtra("url", url);
		intent.putExtra("listPosition", listPosition);
		intent.putExtra("MSG", 7);
		intent.putExtra("progress", progress);
		startService(intent);
	}

	/**
	 * 点击上一首按钮后事件处理函数
	 */
	public void previous_music() {
		// With no items loaded nothing changes; the adapter count is the only guard.
		if (mAdapter.getCount() == 0) {
			toast("暂无歌曲播放");
		} else {
			// The first press with nothing selected plays item 0 rather than stepping back.
			if (listPosition < 0 && mAdapter.getCount() > 0) {
				listPosition = 0;
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) mAdapter
						.getItem(0);
				url = map.get("path").toString();
				music_id = map.get("id").toString();
				play();
				// The program's playtimes count is shown directly as the rating.
				musicRating.setRating(Integer.valueOf(map.get("playtimes")));
				uploadMusicProgram(map);
			} else {
				// For example, at 0 the index drops to -1, so it is put back to 0 with a toast and
				// playback is left as it was.
				listPosition--;
				if (listPosition >= 0) {
					is_play = true;
					playIV.setImageResource(R.drawable.myradio_bot_open_icon);
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) mAdapter
							.getItem(listPosition);
					url = map.get("path").toString();
					music_id = map.get("id").toString();
					Intent intent = new Intent();
					intent.setAction("com.vlook.media.MUSIC_SERVICE");
					intent.setPackage("com.albetec.vlook");
					intent.putExtra("url", url);
					intent.putExtra("listPosition", listPosition);
					intent.putExtra("MSG", 1);
					startService(intent);
					// Unlike play, this path sends MSG 1 directly and does not call postPlay.
					musicRating.setRating(Integer.valueOf(map.get("playtimes")));
					uploadMusicProgram(map);
				} else {
					listPosition = 0;
					Toast.makeText(MyRadioActivity.this, "没有上一首了", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * 点击下一首按钮后事件处理函数
	 */
	public void next_music() {
		if (mAdapter.getCount() == 0) {
			toast("暂无歌曲播放");
		} else {
			// The first press with nothing selected plays item 0 rather than item 1.
			if (listPosition < 0 && mAdapter.getCount() > 0) {
				listPosition = 0;
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) mAdapter
						.getItem(0);
				url = map.get("path").toString();
				music_id = map.get("id").toString();
				play();
				musicRating.setRating(Integer.valueOf(map.get("playtimes")));
				uploadMusicProgram(map);
			} else {
				// For example, with 5 items at position 4 the index becomes 5, which is past the
				// last item, so it is clamped back to 4 with a toast.
				listPosition++;
				if (listPosition <= mAdapter.getCount() - 1) {
					is_play = true;
					playIV.setImageResource(R.drawable.myradio_bot_open_icon);
					@SuppressWarnings("unchecked")
					Map<String, String> map = (Map<String, String>) mAdapter
							.getItem(listPosition);
					url = map.get("path").toString();
					music_id = map.get("id").toString();
					title_music = map.get("title");
					Intent intent = new Intent();
					intent.setAction("com.vlook.media.MUSIC_SERVICE");
					intent.setPackage("com.albetec.vlook");
					intent.putExtra("url", url);
					intent.putExtra("listPosition", listPosition);
					intent.putExtra("MSG", 1);
					startService(intent);
					musicRating.setRating(Integer.valueOf(map.get("playtimes")));
					uploadMusicProgram(map);
				} else {
					listPosition = mAdapter.getCount() - 1;
					Toast.makeText(MyRadioActivity.this, "没有下一首了", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * 增加播放记录
	 */
	private void postPlay(final String id) {

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... arg0) {
				// Reports one play of the given program id to the audio_plus endpoint.
				String path = ConfigUtils.baseurl
						+ "index.php?c=audio&m=audio_plus&id=" + id;
				LogHelper.e(path);
				return HttpUtils.httpGet(path);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					Map<String, String> map = Common.str2mapstr(result);
					map.get("status").equals("0");
				}
			}
		}.execute();
	}

	/**
	 * 收藏主播请求时的加载状态
	 */
	private void favorite_anin(boolean b) {
		// Hides the like icon behind a progress bar while a favorite request runs; both requests
		// restore it in onPostExecute before checking the result.
		if (b) {
			likeHostIV.setVisibility(View.GONE);
			musicProgressBar.setVisibility(View.VISIBLE);
		} else {
			likeHostIV.setVisibility(View.VISIBLE);
			musicProgressBar.setVisibility(View.GONE);
		}
	}

	private void favorite_add() {
		// Offline, nothing happens and no feedback is shown.
		if (NetUtil.isNetConnected(this)) {
			favorite_anin(true);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... arg0) {
					String path = ConfigUtils.baseurl
							+ "index.php?c=audio&m=favorite_add&zid="
							+ host_id+"&mid="+mSharePreferenceUtil.getUid();
					LogHelper.e(path);
					return HttpUtils.httpGet(path);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					favorite_anin(false);
					if (result != null) {
						Map<String, String> map = Common.str2mapstr(result);
						// Status "0" is success; any other status or a null reply leaves the like
						// state unchanged.
						if (map.get("status").equals("0")) {
							is_like_host = true;
							likeHostIV
									.setImageResource(R.drawable.myradio_music_haslike_icon);
						}
					}
				}
			}.execute();
		}
	}

	private void favorite_delette() {
		// Same flow as favorite_add, against favorite_delete; success clears the like state.
		if (NetUtil.isNetConnected(this)) {
			favorite_anin(true);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... arg0) {
					String path = ConfigUtils.baseurl
							+ "index.php?c=audio&m=favorite_delete&zid="
							+ host_id+"&mid="+mSharePreferenceUtil.getUid();
					return HttpUtils.httpGet(path);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					favorite_anin(false);
					if (result != null) {
						Map<String, String> map = Common.str2mapstr(result);
						if (map.get("status").equals("0")) {
							is_like_host = false;
							likeHostIV
									.setImageResource(R.drawable.myradio_music_like_icon);
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * 获取音乐信息
	 */
	private void getMusicDetial(final String id) {
		// The id comes from preferences, so this shows the last program saved by onPause.
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... arg0) {
				String path = ConfigUtils.baseurl + "index.php?c=audio&m=audio_info&id=" + id;
				return Common.getMapContent(path);
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				super.onPostExecute(result);
				if (result != null) {
					// An empty map or one carrying a "status" key is treated as an error reply,
					// and a toast is shown.
					if (result.isEmpty() || result.containsKey("status")) {
						toast("无法获取信息");
					}else{
						musicTitle.setText(result.get("title"));
						music_id = result.get("id");
						title_music = result.get("title");
						hostName.setText(title_music);
						url = result.get("path");
						hostIntroduction.setText(result.get("brief"));
						// Shows playtimes as the rating, as the list handlers do.
						musicRating.setRating(Integer.valueOf(result.get("playtimes")));
						ImageLoader.getInstance().displayImage(result.get("thumb"), hostHeadIcon, ImageLoaderHelper.getDisplayImageOptions());
					}
				}
			}
		}.execute();
	}

	// 用来点击是列表的事件
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long itemid) {
			// listPosition is set first because play and uploadMusicProgram both read it.
			listPosition = position;
			Map<String, String> data = (Map<String, String>) (((Adapter) parent
					.getAdapter()).getItem(position));
			// url and music_id must be set before play, which sends url to the service and
			// music_id to postPlay.
			url = data.get("path");
			music_id = data.get("id");
			play();
			uploadMusicProgram(data);
			musicRating.setRating(Integer.valueOf(data.get("playtimes")));
		}
	};

	/**
	 * 接收信息，广播
	 * 
	 */
	public class PlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast only updates this screen's state; commands go back to the service
			// through separate intents.
			String action = intent.getAction();
			if (action.equals(MUSIC_CURRENT)) {
				// A missing extra yields -1.
				currentTime = intent.getIntExtra("currentTime", -1);
				currentTimeProgress.setText(MediaUtil
						.formatTime(currentTime));
				int duration = intent.getIntExtra("duration", -1);
				// The max is reset on every tick so the bar's units follow the service, and it is
				// set before the progress so the new position is not clamped to an old max.
				musicSeekBar.setMax(duration);
				musicSeekBar.setProgress(currentTime);
				endtimeTime.setText(MediaUtil.formatTime(duration));
			} else if (action.equals(MUSIC_DURATION)) {
				// Sets only the total length; the position arrives with later MUSIC_CURRENT
				// broadcasts.
				int duration = intent.getIntExtra("duration", -1);
				musicSeekBar.setMax(duration);
				endtimeTime.setText(MediaUtil.formatTime(duration));
			} else if (action.equals(UPDATE_ACTION)) {

			} else if (action.equals(MUSIC_FINISH)) {
				// is_play is cleared before resetMusic so later play/pause presses start playback
				// instead of pausing.
				is_play = false;
				resetMusic();
			} else if (action.equals(OPEN_BTN_CHANGE)) {
				// The icon and is_play follow this broadcast. A missing extra
				// counts as open.
				boolean is_open = intent.getBooleanExtra("is_open", true);
				is_play = is_open;
				if (is_open)
					playIV.setImageResource(R.drawable.myradio_bot_pause_icon);
				else
					playIV.setImageResource(R.drawable.myradio_bot_open_icon);
			}
		}
	}

	/**
	 * 进度条拖动监听类
	 */
	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 设置当前播放时间
			switch (seekBar.getId()) {
			case R.id.myradio_activity_music_seekBar:
				// Only user drags seek; the setProgress calls from MUSIC_CURRENT also fire this
				// listener and would otherwise send a seek back to the service on every tick.
				if (fromUser) {
					audioTrackChange(progress);
				}
				break;
			}
		}

		// 开始拖动进度条
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		// 停止拖动进度条
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}

}
