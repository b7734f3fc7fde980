/*
 * Shows a radio screen that lists stations fetched from the server and plays the chosen stream
 * through a bound MmsService. onStart starts and binds the service, and onServiceConnected stores
 * it and registers a callback whose events are relayed through mHandler to update the status text
 * and play toggle. Picking a station, by list tap, previous/next or the intent index, fills the
 * radio_* fields and calls startRadio, which prepares the stream asynchronously; start() runs only
 * once the prepared message arrives. Each play also posts two statistics requests and saves the
 * station tag in shared preferences.
 */
package com.albetec.vlook.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.yo2.aquarium.logutils.Slog;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.RadioList;
import com.albetec.vlook.service.IPlaybackCallback3;
import com.albetec.vlook.service.MmsService;
import com.albetec.vlook.service.MyradioNotifyService;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.seltalix.media.MmsPlayer;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;
import java.util.Map;

public class RadioActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView txt_name;
	/**
	 * Static, so the last station title survives across instances of this screen and is shown
	 * again when the list reloads.
	 */
	private static String radio_name = "";
	/**
	 * Static list position of the current station; -1 means nothing chosen yet, which disables the
	 * previous/next buttons.
	 */
	private static int currentRadioIndex = -1;
	private RadioList adapter;
	private ListView radio_list;
	/**
	 * True when the launching intent carried a "radio" extra; it makes onServiceConnected begin
	 * playback without a tap.
	 */
	private boolean fromSpeaker = false;
	private String radio = "name_910";
	private int radio_id = 0;
	private String radio_mms = "mms://203.0.113.10/910";

	private MmsService mPlaybackService3;
	private ToggleButton mPlay;
	private TextView mCurrentInfo;
	private boolean mIsBound;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio);
		initView();
		getRadioList();
		speakHelperIndex = getIntent().getIntExtra("speakHelperIndex", 100);
	}

	public void initView() {
		super.initView();
		header_title.setText("听广播");
		txt_name = (TextView) findViewById(R.id.radio_name);
		mCurrentInfo = (TextView) findViewById(R.id.mCurrentInfo);
		mPlay = (ToggleButton) findViewById(R.id.play);
		mPlay.setOnClickListener(this);
		radio_list = (ListView) findViewById(R.id.radio_list);
		radio_list.setOnItemClickListener(this);
		findViewById(R.id.radio_share).setOnClickListener(this);
		findViewById(R.id.radio_previous).setOnClickListener(this);
		findViewById(R.id.radio_next).setOnClickListener(this);
		findViewById(R.id.radio_name).setOnClickListener(this);
		findViewById(R.id.radio_liuyan).setOnClickListener(this);
		// An intent tag takes priority; otherwise the tag saved by the last successful play is
		// used, defaulting to name_910.
		radio = getIntent().getStringExtra("radio");
		if (radio != null) {
			fromSpeaker = true;
		} else {
			radio = getSharedPreferences(ConfigUtils.Apk, MODE_PRIVATE)
					.getString("lastRadioTag", "name_910");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.radio_share:
			showFont();
			break;
		case R.id.radio_previous:// 上一个
			// Previous wraps to the end: with 6 stations, index 0 becomes -1 and is reset to 5
			// before selectRadio.
			if (currentRadioIndex != -1 && adapter != null) {
				currentRadioIndex--;
				if (currentRadioIndex == -1) {
					currentRadioIndex = adapter.getCount() - 1;
				}
				selectRadio(currentRadioIndex);
			}
			break;
		case R.id.play:
			startRadio();
			break;
		case R.id.radio_next:// 下一个
			// Next wraps to the start: with 6 stations, index 5 becomes 6, equals the count, and
			// is reset to 0.
			if (currentRadioIndex != -1 && adapter != null) {
				currentRadioIndex++;
				if (currentRadioIndex == adapter.getCount()) {
					currentRadioIndex = 0;
				}
				selectRadio(currentRadioIndex);
			}
			break;
		case R.id.radio_liuyan:
			// An empty uid means no logged-in user, so the login screen opens instead of the
			// message screen.
			if (MyApplication.getInstance().uid.isEmpty()) {
				Intent intent = new Intent(this, Login.class);
				startActivity(intent);
				break;
			}

			Intent intent = new Intent(this, RadioMessage.class);
			// Maps the current tag to a title and tag for the message screen; any tag outside
			// these six opens it with neither extra.
			if ("name_910".equals(radio)) {
				intent.putExtra("title", "电台留言");
				intent.putExtra("radio", "name_910");
			} else if ("name_930".equals(radio)) {
				intent.putExtra("title", "私家车电台留言");
				intent.putExtra("radio", "name_930");
			} else if ("name_950".equals(radio)) {
				intent.putExtra("title", "音乐电台留言");
				intent.putExtra("radio", "name_950");
			} else if ("name_970".equals(radio)) {
				intent.putExtra("title", "女主播电台留言");
				intent.putExtra("radio", "name_970");
			} else if ("name_1003".equals(radio)) {
				intent.putExtra("title", "交通广播电台留言");
				intent.putExtra("radio", "name_1003");
			} else if ("name_bbr".equals(radio)) {
				intent.putExtra("title", "北部湾之声电台留言");
				intent.putExtra("radio", "name_bbr");
			}
			startActivity(intent);
			break;
		}
	}

	/**
	 * Acts on the toggle's state as it is after the click: checked prepares and plays the current
	 * station, unchecked stops recording if active and resets the player. Returns quietly until
	 * the service is bound.
	 */
	public void startRadio() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			return;
		}
		if (mPlaybackService3 == null) {
			return;
		}
		if (mPlay.isChecked()) {
			txt_name.setText(radio_name);
			mCurrentInfo.setText("加载中...");
			postData();
			// Only prepares with a buffer time of 3; playback starts later in handleMessage when
			// WHAT_ON_PREPARED arrives.
			prepareAsync(radio_mms, radio_name, 3);
			SharedPreferences settings = getSharedPreferences(ConfigUtils.Apk,
					MODE_PRIVATE);
			// Saving the tag here is what initView reads back as lastRadioTag on the next launch.
			settings.edit().putString("lastRadioTag", radio).commit();
			tongji();
		} else {
			mCurrentInfo.setText("已停止");
			if (mPlaybackService3.isRecording()) {
				mPlaybackService3.stopRecording();
			}
			reset();
		}
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		// Enables the toggle only once a service exists, then syncs the toggle with any playback
		// already running in the service.
		public void onServiceConnected(ComponentName className, IBinder service) {
			Slog.d("onServiceConnected");
			mPlaybackService3 = ((MmsService.LocalBinder) service).getService();
			mPlaybackService3.registerCallback(mCallback3);
			mPlay.setEnabled(true);
			updatePlayingState();
			// Auto-plays only when opened with a station tag and nothing is already playing, so an
			// existing stream is not restarted.
			if (!mPlaybackService3.isPlaying() && fromSpeaker) {
				mPlay.setChecked(true);
				startRadio();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			Slog.d("onServiceDisconnected");
			// Dropping the reference makes startRadio return early until the service reconnects.
			mPlaybackService3 = null;
			mPlay.setEnabled(false);
		}
	};

	private static final byte WHAT_ON_PREPARED = 0;
	private static final byte WHAT_ON_ERROR = 1;
	private static final byte WHAT_ON_COMPLETION = 2;
	private static final byte WHAT_ON_BUFFERING_UPDATE = 3;
	private static final byte WHAT_ON_BUFFERING_COMPLETE = 4;

	/**
	 * Converts each player event into a Message so all view updates happen in handleMessage rather
	 * than in the callback itself.
	 */
	private IPlaybackCallback3 mCallback3 = new IPlaybackCallback3() {
		@Override
		public void onPrepared(MmsPlayer.MediaInfo info) {
			Message msg = mHandler.obtainMessage(WHAT_ON_PREPARED, info);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onError(int what, int extra) {
			Message msg = mHandler.obtainMessage(WHAT_ON_ERROR, what, extra);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onCompletion() {
			mHandler.sendEmptyMessage(WHAT_ON_COMPLETION);
		}

		@Override
		public void onBufferingUpdate(int percent) {
			Message msg = mHandler.obtainMessage(WHAT_ON_BUFFERING_UPDATE,
					percent, 0);
			mHandler.sendMessage(msg);
		}

		@Override
		public void onBufferingComplete() {
			mHandler.sendEmptyMessage(WHAT_ON_BUFFERING_COMPLETE);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so messages are handled there
	 * and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_ON_PREPARED:
				MmsPlayer.MediaInfo info = (MmsPlayer.MediaInfo) (msg.obj);
				Slog.d(info.toString());
				start();
				break;

			// An error or completion unchecks the toggle and resets the player, so the next tap on
			// play prepares the stream again.
			case WHAT_ON_ERROR:
				int what = msg.arg1;
				int extra = msg.arg2;
				mCurrentInfo.setText(String.format("%s 加载错误, what: %d, extra: %d",
						radio_name, what, extra));
				mPlay.setChecked(false);
				reset();
				break;

			case WHAT_ON_COMPLETION:
				mCurrentInfo.setText(String.format("%s 完成", radio_name));
				mPlay.setChecked(false);
				reset();
				break;

			case WHAT_ON_BUFFERING_UPDATE:
				int percent = msg.arg1;
				mCurrentInfo.setText(String.format("%s,缓冲 %d%%", radio_name,
						percent));
				break;

			case WHAT_ON_BUFFERING_COMPLETE:
				mCurrentInfo.setText(String.format("%s, 播放中...", radio_name));
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Stops MyradioNotifyService each time this screen becomes visible.
		intent = new Intent(this, MyradioNotifyService.class);
		stopService(intent);

		Intent intent = new Intent(getApplicationContext(), MmsService.class);
		// Starting as well as binding keeps MmsService running after onStop unbinds, so playback
		// can continue off screen.
		startService(intent);
		bindService(intent, mConnection, BIND_AUTO_CREATE);
		mIsBound = true;

	}

	@Override
	protected void onStop() {
		super.onStop();

		Slog.d("onStop");
		// mIsBound prevents unbinding twice; the callback is removed first so no events target
		// this stopped screen.
		if (mIsBound) {
			if (mPlaybackService3 != null) {
				mPlaybackService3.unregisterCallback(mCallback3);
			}
			unbindService(mConnection);
			mIsBound = false;
		}
	}

	private void prepareAsync(String url, String name, int bufferTime) {
		mPlaybackService3.prepareAsync(url, name, bufferTime);
	}

	private void start() {
		mPlaybackService3.start();
	}

	private void reset() {
		mPlaybackService3.reset();
	}

	/**
	 * Only sets text when playing; when idle the toggle is unchecked and the status text is left
	 * as it was.
	 */
	private void updatePlayingState() {
		boolean isPlaying = mPlaybackService3.isPlaying();

		if (isPlaying) {
			mCurrentInfo.setText("播放中...");
			mPlay.setChecked(true);
		} else {
			Slog.d("Update mCurrentChannelName & mCurrentChannelUrl");
			mPlay.setChecked(false);
		}
	}

	/**
	 * Posts the station tag, uid, city, district and location to the radio statistics endpoint on
	 * a background thread; the response is ignored.
	 */
	public void postData() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			return;
		}
		new AsyncTask<Object, Object, String>() {

			@Override
			protected String doInBackground(Object... params) {
				String url = ConfigUtils.baseurl
						+ "index.php?c=api&m=stat_radio_save";
				RequestParams p = new RequestParams();
				p.addBodyParameter("radio", radio);
				p.addBodyParameter("uid", String.valueOf(app.uid));
				p.addBodyParameter("city", app.city);
				p.addBodyParameter("district", app.district);
				p.addBodyParameter("lnglat", app.longlat);
				return HttpUtils.httpPost(url, p);
			}

			@Override
			protected void onPostExecute(String result) {
			}
		}.execute();
	}

	/**
	 * Sends a GET with the station tag in the query string; the result is not used.
	 */
	private void postLike(View view) {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			return;
		}
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... p) {
				String url = ConfigUtils.baseurl
						+ "index.php?c=api&m=stat_like&radio=" + radio;
				return HttpUtils.httpGet(url);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * Loads the station list in the background; each row is a map whose id, title, mms and tag
	 * keys selectRadio reads.
	 */
	public void getRadioList() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			return;
		}
		new AsyncTask<Object, Object, List<Map<String, String>>>() {
			@Override
			protected List<Map<String, String>> doInBackground(Object... params) {
				String url = ConfigUtils.baseurl + "index.php?c=api&m=radio_list";
				return Common.getList(url);
			}

			protected void onPostExecute(List<Map<String, String>> result) {
				if (result == null) {
					toast("加载广播节目失败");
				} else {
					if (radio_name != null) {
						txt_name.setText(radio_name);
					}
					// A first load starts at index 0 so previous/next work even before a station
					// is picked.
					if (RadioActivity.currentRadioIndex == -1) {
						RadioActivity.currentRadioIndex = 0;
					}
					adapter = new RadioList(context, result, app);
					radio_list.setAdapter(adapter);
					// speakHelperIndex is assigned in onCreate after this task is launched, but
					// onPostExecute runs on the main thread after onCreate returns, so the intent
					// value is already set here.
					speakHelperSelectRadio(speakHelperIndex);
				}

			};
		}.execute();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectRadio(position);
	}

	private int speakHelperIndex = 100 ;
	/**
	 *  根据传过来的speakHelperIndex值，选择对应的电台
	 */
	public void speakHelperSelectRadio(int num) {
		switch(num) {
		case 0:
			selectRadio(0);
			break;
		case 1:
			selectRadio(1);
			break;
		case 2:
			selectRadio(2);
			break;
		case 3:
			selectRadio(3);
			break;
		case 4:
			selectRadio(4);
			break;
		case 5:
			selectRadio(5);
			break;
		case 6:
			selectRadio(11);
			break;
		}
	}

	/**
	 * Checks the toggle before calling startRadio so it takes the play branch; the row's id must
	 * be an integer string for Integer.valueOf.
	 */
	public void selectRadio(int position) {
		currentRadioIndex = position;
		Map<String, String> map = (Map<String, String>) adapter.getItem(position);
		if (map != null) {
			mPlay.setChecked(true);
			adapter.setShowId(map.get("id"));
			radio_id = Integer.valueOf(map.get("id"));
			radio_name = map.get("title");
			radio_mms = map.get("mms");
			radio = map.get("tag");
			startRadio();
		}
	}

	public void showFont() {
		Intent i = new Intent(RadioActivity.this, TrafficTextShare.class);
		i.putExtra("sharetext", "我正在收听：" + radio_name);
		startActivity(i);
	}

	/**
	 * Posts the uid and the current radio_id to the per-station statistics endpoint; radio_id is
	 * passed as the task argument p[0].
	 */
	private void tongji() {
		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... p) {
				String pathString = ConfigUtils.baseurl
						+ "index.php?c=stat&m=radios";
				RequestParams params = new RequestParams();
				params.addBodyParameter("uid", String.valueOf(app.uid));
				params.addBodyParameter("radio_id", p[0]);
				return HttpUtils.httpPost(pathString, params);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			}
		}.execute(String.valueOf(radio_id));
	}
}
