/*
 * Shows a paged news list and reads items aloud with iFlytek's SynthesizerPlayer. onCreate stops
 * two services, builds the views, loads page 1 and installs a static handler that reads the item
 * whose index arrives in a what-1 message. getNewsList fetches the current page in an AsyncTask:
 * page 1 replaces the adapter, and later pages append to it. loadRead joins the current item's
 * title fields and speaks them. onEnd then advances currentIndex, so reading continues down the
 * list. The player exists only between onResume and onPause, and isplaying drives the play
 * button's three states.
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
import com.albetec.vlook.adapter.NewsListAdapter;
import com.albetec.vlook.service.MmsService;
import com.albetec.vlook.service.MyradioNotifyService;
import com.albetec.vlook.tweibo.PullToRefreshView;
import com.albetec.vlook.utils.Common;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;

import java.util.List;
import java.util.Map;

// 新闻播报
public class NewsActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	ListView newslist;
	ImageView newsplay;
	LinearLayout loading;
	NewsListAdapter adapter;
	PullToRefreshView pullToRefreshView;
	ImageView news_trafficupload;
	SynthesizerPlayer player = null;
	int isplaying = -1;// 播放状态：1 播放，0 暂停，-1 未开始
	/**
	 * Page sent to the server; a failed footer load steps it back so the next pull asks for the
	 * same page again.
	 */
	int page = 1;// 刷新页数
	/**
	 * Position in the adapter that loadRead speaks; changed by the buttons, the handler and onEnd.
	 */
	int currentIndex = 0;// 当前播报的新闻的索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		// intent is an inherited field, reused here for each of the two services being stopped.
		intent = new Intent(this, MmsService.class);
		stopService(intent);
		intent = new Intent(this, MyradioNotifyService.class);
		stopService(intent);
		initView();
		getNewsList();
		// The static handler is replaced by each new instance. A what-1 message must carry an
		// Integer index in obj; other messages do nothing.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					int id = (Integer) msg.obj;
					currentIndex = id;
					loadRead();
				} else {
					int id = msg.what;
				}
				super.handleMessage(msg);
			}
		};
	}

	public void initView() {
		super.initView();
		header_title.setText("新闻播报");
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

		// Current time in whole seconds, stored as a string; 12,345,678 ms becomes "12345".
		int time = (int) (System.currentTimeMillis() / 1000);
		MyApplication.getInstance().getSpUtil().setTimeNews(time + "");// 记录获取时间
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.news_previous:// 上一段
			// At index 0 the first item is read again instead of moving back.
			if (currentIndex == 0) {
				toast("到达顶部");
				loadRead();
			} else if (currentIndex >= 0) {
				currentIndex -= 1;
				loadRead();
			}
			break;
		case R.id.news_play:// 播放或暂停
			// Press cycles: 1 pauses, 0 resumes, and -1 starts from item 0, but only once the
			// adapter has rows.
			if (isplaying == 1) {// 点击暂停
				isplaying = 0;
				player.pause();
				newsplay.setImageResource(R.drawable.news_open);
			} else if (isplaying == 0) {// 点击开始
				isplaying = 1;
				player.resume();
				newsplay.setImageResource(R.drawable.news_pause);
			} else if (isplaying == -1 && adapter != null
					&& adapter.getCount() > 0) {// 首次点击播放
				newsplay.setImageResource(R.drawable.news_pause);
				currentIndex = 0;
				isplaying = 1;
				loadRead();
			}
			break;
		case R.id.news_next:// 下一段
			if (adapter != null) {
				// At the last index the last item is read again; with no adapter the press does
				// nothing.
				if (currentIndex == adapter.getCount() - 1) {
					toast("到达底部");
					loadRead();
				} else if (currentIndex < adapter.getCount() - 1) {
					currentIndex += 1;
					loadRead();
				}
			}
			break;
		case R.id.notice:
			intent = new Intent(this, TrafficText.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		getNewsList();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Incremented before the fetch; getNewsList undoes it on failure. For example, page 2
		// becomes 3, the load fails, and page returns to 2.
		page++;
		getNewsList();
	}

	public void getNewsList() {
		if (app.isNetworkConnected() == false) {
			loading.setVisibility(View.GONE);
			toast("请先连接网络");
			if (page == 1) {
				pullToRefreshView.onHeaderRefreshComplete();
			} else {
				page--;
				pullToRefreshView.onFooterRefreshComplete();
			}
		} else {
			new AsyncTask<Object, Object, List<Map<String, String>>>() {

				@Override
				protected List<Map<String, String>> doInBackground(
						Object... params) {
					try {
						// The one-second delay runs on the worker thread before the fetch, not on
						// the UI thread.
						Thread.sleep(1000);// 延时1秒
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Common.getList is given the full URL with the page number; a null return is
					// treated as a failed load.
					List<Map<String, String>> list = Common
							.getList(ConfigUtils.baseurl
									+ "index.php?c=api&m=news_list&page="
									+ page);
					return list;
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> result) {
					loading.setVisibility(View.GONE);
					if (result != null) {
						// Page 1 builds a new adapter. Later pages append to adapter.datas, or
						// build the adapter if no page 1 load has succeeded.
						if (page == 1) {
							adapter = new NewsListAdapter(context, result);
							newslist.setAdapter(adapter);
							pullToRefreshView.onHeaderRefreshComplete();
						} else {
							if (adapter == null) {
								adapter = new NewsListAdapter(context, result);
								newslist.setAdapter(adapter);
							} else {
								adapter.datas.addAll(result);
								adapter.notifyDataSetChanged();
							}
							pullToRefreshView.onFooterRefreshComplete();
						}
					} else if (page == 1) {
						pullToRefreshView.onHeaderRefreshComplete();
					} else {
						page--;
						pullToRefreshView.onFooterRefreshComplete();
					}
					super.onPostExecute(result);
				}
			}.execute();
		}
	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterview, View view,
				int position, long itemid) {

		}
	};

	// 播报音频
	public void loadRead() {
		if (adapter != null && player != null) {
			if (app.isNetworkConnected() == false) {
				loading.setVisibility(View.GONE);
				toast("请先连接网络");
			} else {
				toast("请稍等，语音加载中...");
				isplaying = 1;
				newsplay.setImageResource(R.drawable.news_pause);
				Map<String, String> map = (Map<String, String>) adapter
						.getItem(currentIndex);
				String text = "";
				if (!map.get("title1").isEmpty()) {
					text = map.get("title1");
				}
				if (!map.get("title2").isEmpty()) {
					text += map.get("title2");
				}
				if (!map.get("title3").isEmpty()) {
					text += map.get("title3");
				}
				if (!map.get("title4").isEmpty()) {
					text += map.get("title4");
				}
				// synbgListener's onEnd chains to the next item when this text finishes.
				player.playText(text, null, synbgListener);
			}
		}
	}

	public static Handler handler;

	// 语音合成接口
	SynthesizerPlayerListener synbgListener = new SynthesizerPlayerListener() {
		public void onBufferPercent(int arg0, int arg1, int arg2) {
		}

		public void onEnd(SpeechError arg0) {
			// Stops chaining at the last row of adapter.datas; earlier rows move on one step.
			if (currentIndex < adapter.datas.size() - 1) {
				currentIndex += 1;
				loadRead();
			}
		}

		public void onPlayBegin() {
		}

		public void onPlayPaused() {
			// The loading view is shown while the player reports a pause and hidden again on
			// resume.
			loading.setVisibility(View.VISIBLE);
		}

		public void onPlayPercent(int arg0, int arg1, int arg2) {
		}

		public void onPlayResumed() {
			loading.setVisibility(View.GONE);
		}
	};

	protected void onPause() {
		if (player != null) {
			// The player is destroyed on pause and rebuilt in onResume.
			player.destory();
			player = null;
			// Reset so the next play press takes the first-press branch and starts from item 0 on
			// the new player.
			isplaying = -1;
			newsplay.setImageResource(R.drawable.news_open);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new player is built on every resume, replacing the one destroyed in onPause.
		player = SynthesizerPlayer.createSynthesizerPlayer(
				getApplicationContext(), ConfigUtils.iflyCode);
		player.setVoiceName("xiaoyan");// 音色
		player.setVolume(100);// 音量
	}
}
