/*
 * Shows a paged news list fetched from the server's dm_news endpoint and reads items aloud through
 * the iFlytek SynthesizerPlayer. getNewsList loads page 1 on create and on pull-down, and appends
 * later pages on pull-up. loadRead joins the four title fields of the item at currentIndex and
 * speaks them. The previous, next and play buttons, the static handler and the synthesizer's end
 * callback all move currentIndex and call loadRead, so finishing one item starts the next until
 * the last. The player exists only between onResume and onPause, and loadRead does nothing while
 * it is null or before any list has loaded.
 */
package com.albetec.vlook.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.DongMentListAdapter;
import com.albetec.vlook.service.MmsService;
import com.albetec.vlook.tweibo.PullToRefreshView;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.LogHelper;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;

import java.util.List;
import java.util.Map;

/**
 * 在线东盟类
 */
public class DongMentActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private LinearLayout loading;
	private DongMentListAdapter mAdapter;
	private ListView newslist;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Created in onResume, then destroyed and nulled in onPause; loadRead skips reading while it
	 * is null.
	 */
	private SynthesizerPlayer player = null;
	private ImageView newsplay;
	private ImageView news_trafficupload;
	/**
	 * Static so that other code can post a message with what 1 and an Integer index to jump to
	 * that item and read it; each onCreate replaces it.
	 */
	public static Handler handler; // 继续播放
	/**
	 * Only the play button and onPause change this; previous, next and auto-advance read without
	 * touching it.
	 */
	private int isplaying = -1; // 是否开始播放 0 暂停 1 播放 -1未开始播放
	/**
	 * 1-based page number appended to the list URL; page 1 replaces the list, higher pages append
	 * to it.
	 */
	private int page = 1;
	/**
	 * Adapter position of the item that loadRead speaks.
	 */
	private int currentIndex = 0; // 当前选项

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		// Stops MmsService on entry, reusing the inherited intent field.
		intent = new Intent(DongMentActivity.this, MmsService.class);
		stopService(intent);
		initView();
		// initView must run first because getNewsList and its callback use loading, newslist and
		// pullToRefreshView.
		getNewsList();

		// A message with what 1 sets currentIndex from msg.obj, which must be an Integer, and
		// reads that item; other codes are ignored.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					Integer id = (Integer) msg.obj;
					currentIndex = id;
					loadRead();
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void initView() {
		super.initView();
		header_title.setText("在线东盟");
		loading = (LinearLayout) findViewById(R.id.loading);
		newslist = (ListView) findViewById(R.id.newslist);
		newslist.setOnItemClickListener(clickListener);
		newsplay = (ImageView) findViewById(R.id.news_play);
		newsplay.setOnClickListener(this);
		findViewById(R.id.news_previous).setOnClickListener(this);
		findViewById(R.id.news_next).setOnClickListener(this);

		pullToRefreshView = (PullToRefreshView) findViewById(R.id.pulltorefresh_weibolistview);
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);

		// Seconds since the epoch, e.g. 1,234,567 ms gives 1234, stored as a decimal string
		// through setTimeDongMengNews.
		int nowTime = (int) (System.currentTimeMillis() / 1000);
		MyApplication.getInstance().getSpUtil().setTimeDongMengNews(nowTime + "");
	}

	/**
	 * 页面点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.news_previous: // 上一条新闻页面加载
			// At the first item the toast is shown and the same item is read again instead of
			// moving.
			if (currentIndex == 0) {
				toast("到达顶部");
				loadRead();
				break;
			}
			if (currentIndex >= 0) {
				currentIndex--;
				loadRead();
			}
			break;
		case R.id.news_play: // 播放控制
			// Play cycle: -1 (never started) starts from item 0, 1 pauses, 0 resumes.
			if (isplaying == 1) { // 是播放的状态点击后暂停
				isplaying = 0;
				player.pause();
				newsplay.setImageResource(R.drawable.news_open);
			} else if (isplaying == 0) {
				isplaying = 1;
				player.resume();
				newsplay.setImageResource(R.drawable.news_pause);
			} else if (isplaying == -1) {
				// Starting needs a loaded, non-empty list; otherwise the press does nothing and
				// isplaying stays -1.
				if (mAdapter != null && mAdapter.getCount() > 0) {
					newsplay.setImageResource(R.drawable.news_pause);
					currentIndex = 0;
					isplaying = 1;
					loadRead();
				}
			}
			break;
		case R.id.news_next: // 下一条新闻页面加载
			if (mAdapter != null) {
				// At the last item the same item is read again; e.g. with 10 items, index 9
				// repeats while index 8 moves to 9.
				if (currentIndex == mAdapter.getCount() - 1) {
					toast("到达底部");
					loadRead();
					break;
				}
				if (currentIndex < mAdapter.getCount() - 1) {
					currentIndex++;
					loadRead();
				}

			}
			break;
		case R.id.notice: // 路况
			intent = new Intent(DongMentActivity.this, TrafficText.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	SynthesizerPlayerListener synbgListener = new SynthesizerPlayerListener() {
		@Override
		public void onBufferPercent(int arg0, int arg1, int arg2) {
		}

		@Override
		public void onEnd(SpeechError arg0) {
			// Auto-advance: when an item ends the next one is read, stopping after the last; e.g.
			// with 5 items, ending index 4 reads nothing further.
			if (currentIndex < mAdapter.datas.size() - 1) {
				currentIndex++;
				loadRead();
			}
		}

		@Override
		public void onPlayBegin() {
		}

		@Override
		public void onPlayPaused() {
			// The loading view is shown while the engine reports a pause and hidden again when it
			// resumes.
			loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPlayPercent(int arg0, int arg1, int arg2) {
		}

		@Override
		public void onPlayResumed() {
			loading.setVisibility(View.GONE);
		}
	};

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		getNewsList();
	}

	/**
	 * 上拉加载
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The next page number is set before the fetch so that the request URL uses it.
		page = page + 1;
		getNewsList();
	}

	/**
	 * list 点击事件
	 */
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long itemid) {

		}
	};

	public void getNewsList() {
		// Without a network only the loading view is hidden and a toast shown; no request is made.
		if (!app.isNetworkConnected()) {
			loading.setVisibility(View.GONE);
			toast("请先连接网络");
		} else {
			new AsyncTask<Object, Object, List<Map<String, String>>>() {
				@Override
				protected List<Map<String, String>> doInBackground(
						Object... params) {
					// Runs off the main thread; page is read when the task runs, so it uses the
					// value set by the refresh callback.
					return Common.getList(ConfigUtils.baseurl + "index.php?c=dm_news&m=dm_news_list&page=" + page);
				}

				protected void onPostExecute(List<Map<String, String>> result) {
					loading.setVisibility(View.GONE);
					LogHelper.e(String.valueOf(result));
					// When result is null, the list is left as it was.
					if (result != null) {
						// Page 1 builds a new adapter from the result and drops earlier pages;
						// later pages append to adapter.datas, or create the adapter if none
						// exists yet.
						if (page == 1) {
							mAdapter = new DongMentListAdapter(context, result);
							newslist.setAdapter(mAdapter);
							pullToRefreshView.onHeaderRefreshComplete();
						} else {
							if (mAdapter == null) {
								mAdapter = new DongMentListAdapter(context, result);
								newslist.setAdapter(mAdapter);
							} else {
								mAdapter.datas.addAll(result);
								mAdapter.notifyDataSetChanged();
							}
							// The header or footer spinner is completed according to page, whether
							// or not data arrived.
							pullToRefreshView.onFooterRefreshComplete();
						}

					} else if (page == 1) {
						pullToRefreshView.onHeaderRefreshComplete();
					} else {
						pullToRefreshView.onFooterRefreshComplete();
					}
					super.onPostExecute(result);
				};
			}.execute();
		}
	}

	/**
	 * 语音朗读当前选项
	 */
	public void loadRead() {
		if (mAdapter != null && player != null) {
			if (!app.isNetworkConnected()) {
				loading.setVisibility(View.GONE);
				toast("请先连接网络");
			} else {
				toast("请稍等，语音加载中...");
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) mAdapter
						.getItem(currentIndex);
				// Concatenates the non-empty values of title1 to title4 with no separator, e.g.
				// "A", "", "B", "" gives "AB"; each key must be present in the item map.
				String content = "";
				if (!map.get("title1").isEmpty()) {
					content = map.get("title1");
				}
				if (!map.get("title2").isEmpty()) {
					content = content + map.get("title2");
				}
				if (!map.get("title3").isEmpty()) {
					content = content + map.get("title3");
				}
				if (!map.get("title4").isEmpty()) {
					content = content + map.get("title4");
				}
				// Passing synbgListener makes its onEnd run when this text finishes, which drives
				// auto-advance.
				player.playText(content, null, synbgListener);
			}
		}
	}

	@Override
	protected void onPause() {
		if (player != null) {
			// The player is released whenever the activity pauses and created again on resume.
			player.destory();
			player = null;
			// Reset so that the next play press starts again from item 0.
			isplaying = -1;
			newsplay.setImageResource(R.drawable.news_open);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh player is built on every resume with the configured app code, the xiaoyan voice
		// and full volume.
		player = SynthesizerPlayer.createSynthesizerPlayer(
				getApplicationContext(), ConfigUtils.iflyCode);
		player.setVoiceName("xiaoyan"); // 设置合成发音人
		player.setVolume(100); // 设置合成音量
	}

}
