/*
 * Shows a pull-to-refresh list of traffic text posts fetched page by page from the server, with
 * header rows for the latest news item and the latest official notice, and adds shake-triggered
 * spoken playback and automatic help posts. onCreateView builds the views, clears street and page,
 * starts both header fetches, applies the category and street arguments, then calls getNewsList,
 * which builds listurl from page, category, street, groupid and the my-posts flag and replaces or
 * extends the adapter. When the isopenyaoyiyao preference is 1, onResume registers an
 * accelerometer listener whose message 1 makes TrafficTextListenhandler reload nearby posts, read
 * up to three titles aloud through ttsUtils, and post a help request at most once per five-minute
 * window. A broadcast receiver registered in onCreate and unregistered in onDestroy reloads the
 * list when the upload action arrives.
 */
package com.albetec.vlook.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.TrafficTextList;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.service.LocationService;
import com.albetec.vlook.service.MmsService;
import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.MapsActivity;
import com.albetec.vlook.ui.NewsActivity;
import com.albetec.vlook.ui.PopMenu;
import com.albetec.vlook.ui.TrafficTextDetail;
import com.albetec.vlook.ui.TrafficTextOfficialDetail;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.NetUtil;
import com.albetec.vlook.utils.StringUtils;
import com.albetec.vlook.utilsVlook.MainUtil;
import com.albetec.vlook.utilsVlook.ShareUtils;
import com.albetec.vlook.utilsVlook.TTSUtils;
import com.albetec.vlook.utilsVlook.TrafficMaps;
import com.albetec.vlook.utilsVlook.TrafficTextSensorListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 *  路况文字 界面
 */
@SuppressLint("ValidFragment")
public class TrafficTextFragment extends Fragment implements View.OnClickListener {
	/**
	 * Static, so it is shared by every instance of this fragment.
	 */
	public static Handler handlerPopSelect;
	/**
	 * Static and shared across instances; onDestroy releases it and sets it to null, and initView
	 * always replaces it with a new instance.
	 */
	public static TTSUtils ttsUtils;// 语音播报控制
	/**
	 * Broadcast action that TrafficUploadReceiver listens for; receiving it reloads the list
	 * through getNewsList.
	 */
	public static String TREFFIC_UPLOAD_ACTION = "com.vlook.action.traffic_upload_action";

	private static Dialog ShareDialog;
	private PopupWindow TrafficTextListenPop;
	private Context mContext = getActivity();
	private SensorManager sensorManager;// 感应器管理类
	private TrafficTextSensorListener sensorListener;
	private TrafficUploadReceiver trafficUploadReceiver;
	private View v;
	private LayoutInflater inflater;

	private Intent intent;
	private PopMenu popMenu;
	private PopMenu popSelect;// 选择分类
	private TextView headerNews;// 新闻
	private TextView OfficialTrafficTV;// 官方新闻
	private TextView officialTimeTV;// 官方时间
	private Intent locationservice;// 定位的后台service

	private Dialog mYaoyiyaoDialog;// 摇一摇播报弹出框
	private TrafficTextList adapter;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private AlertDialog.Builder ttsBuilder;

	/**
	 * Set to totalItemCount when the scroll listener reveals more rows, and passed to setSelection
	 * after a later page loads so the list stays at the same spot.
	 */
	private int scrolled;// 记录滑动到底部时的条目数，给PULL-up滑动提供定位
	private boolean isPostStat = false;
	/**
	 * One-based page index: pulling down sets it back to 1, pulling up adds one before the fetch.
	 */
	private int page = 1;
	/**
	 * Adds a groupid parameter to the list URL only while greater than 0.
	 */
	private int groupid = 0;
	private String street = "";// 地址 用于传给后台搜索
	/**
	 * Sent as the category parameter; the "category" argument in onCreateView can replace it.
	 */
	private String category = "1";// 分类
	/**
	 * The background task reads it only when it runs, not when it is started.
	 */
	private String listurl;// 路况短文 列表地址
	/**
	 * Kept apart from listurl so the shake fetch does not change the address that getNewsList and
	 * initializeList use.
	 */
	private String ttslisturl = "";// 摇一摇播报 列表地址
	private String url = ConfigUtils.baseurl
			+ "index.php?c=map&m=traffictext_list";// 路况 列表地址
	private final String url_one_news = ConfigUtils.baseurl
			+ "index.php?c=api&m=news_top";// 最新新闻地址
	private final String url_official = ConfigUtils.baseurl
			+ "index.php?c=map&m=official_lastone&limit=1";// 官方新闻


	private int Selectposition = 0;
	/**
	 * One-shot flag: getNewsList uses the per-user URL once and then clears it.
	 */
	private boolean ISMYTRAFFICTEXT = false;// 是否点击我的路况
	private boolean ISPALYING = false;// 是否正在播报
	/**
	 * 0 means no help post has been checked yet, so checkTime's first call returns true.
	 */
	private long lasttime = 0;// 记录上次发布求助时间
	private long nowtime = 0;// 当前时间
	private MyApplication app = MyApplication.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registering here and unregistering in onDestroy keeps the receiver alive for the whole
		// fragment lifetime, even while its view is gone.
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		trafficUploadReceiver = new TrafficUploadReceiver();
		mContext.registerReceiver(trafficUploadReceiver, new IntentFilter(TREFFIC_UPLOAD_ACTION));
	}

	@Override
	public void onResume() {
		// The shake listener is only set up when the preference value is exactly 1; the default is
		// 0, which means off.
		int isopenyaoyiyao = getActivity()
				.getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE)
				.getInt("isopenyaoyiyao", 0);
		if (isopenyaoyiyao == 1) {
			if (ttsUtils == null) {
				ttsUtils = new TTSUtils(getActivity(), ttsHandler);
			}
			// A new listener is made on every resume; onPause unregisters it, so each resume and
			// pause pair registers exactly one.
			sensorListener = new TrafficTextSensorListener(getActivity(),
					TrafficTextListenhandler);
			sensorManager = (SensorManager) getActivity().getSystemService(
					Context.SENSOR_SERVICE);
			// 注册监听器
			sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			// 第一个参数是Listener，第二个参数是所得传感器类型，第三个参数值获取传感器信息的频率
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Reads the preference again so it unregisters only in the case where onResume registered.
		int isopenyaoyiyao = getActivity()
				.getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE)
				.getInt("isopenyaoyiyao", 0);
		if (isopenyaoyiyao == 1) {
			if (sensorManager != null && sensorListener != null) {
				sensorManager.unregisterListener(sensorListener);
			}
		}

		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Stops the message and location services and releases the TTS engine, so no speech or
		// location work continues after the fragment is gone.
		Intent intent = new Intent(mContext, MmsService.class);
		mContext.stopService(intent);
		locationservice = new Intent(mContext, LocationService.class);
		mContext.stopService(locationservice);
		// Must match the registerReceiver call in onCreate; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		mContext.unregisterReceiver(trafficUploadReceiver);
		if (ttsUtils != null) {
			ttsUtils.onDestory();
			ttsUtils = null;
		}

		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView has to run first because the refresh listener and the fetches below use the
		// views it finds.
		initView();

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 2 为上拉加载下一页
						if (mPullRefreshListView.getCurrentMode() == 2) {
							page++;
							getNewsList();
						} else {
							page = 1;
							getNewsList();
						}
					}
				});

		// resetURL clears the street that initView copied from the application, so only a "street"
		// argument can set it for the first load.
		resetURL();
		getOneOfficialDtetail();
		getOneNewsDtetail();
		// The fragment must be created with an arguments bundle, because getArguments() is
		// dereferenced with no null check.
		if(getArguments().getString("category")!=null){
			category=getArguments().getString("category");
		}
		if(getArguments().getString("street")!=null){
			street=getArguments().getString("street");
		}
		// Runs after the arguments are applied, so the first page uses the passed category and
		// street.
		getNewsList();
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Inflates the layout into the v field that onCreateView returns, and connects the list's
	 * click, long-press and scroll listeners.
	 */
	public void initView() {
		if (!app.street.isEmpty()) {
			street = app.street;
		}
		inflater = LayoutInflater.from(mContext);
		v = inflater.inflate(R.layout.traffictextfragment, null);
		// The TTS helper gets ttsHandler, so it can show or dismiss the playback dialog through
		// message codes 0 and 1.
		ttsUtils = new TTSUtils(getActivity(), ttsHandler);
		v.findViewById(R.id.main_top_map).setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();
		listView.setOnItemClickListener(clickListener);
		listView.setOnScrollListener(onScrollListener);
		listView.setOnItemLongClickListener(listviewLongClickListener);// 增加分享长按功能

		headerNews = (TextView) v.findViewById(R.id.head_news_text);
		OfficialTrafficTV = (TextView) v.findViewById(R.id.head_official_text);
		officialTimeTV = (TextView) v.findViewById(R.id.head_official_time);
		v.findViewById(R.id.head_news).setOnClickListener(this);
		v.findViewById(R.id.head_official).setOnClickListener(this);

		// Builds the playback dialog ahead of time, because ttsHandler shows it without checking
		// for null.
		ttsPopOpen();// 初始化语音播报弹出框
	}

	@Override
	public void onClick(View v) {
		// traffic_select is not in this fragment's layout listeners, so that case runs only if a
		// view with that id is given this listener somewhere else.
		switch (v.getId()) {
		case R.id.head_official:
			intent = new Intent(mContext, TrafficTextOfficialDetail.class);
			startActivity(intent);
			break;

		case R.id.head_news:
			intent = new Intent(mContext, NewsActivity.class);
			startActivity(intent);
			break;

		case R.id.main_top_map:
			intent = new Intent(mContext, MapsActivity.class);
			startActivity(intent);
			break;

		case R.id.traffic_select:
			popSelect.showAsDropDownmiddle(v);
			break;

		default:
			break;
		}
	}

	/**
	 * Sets the list back to the first page with no street filter; it does not touch category or
	 * groupid.
	 */
	private void resetURL() {
		street = "";
		page = 1;
	}

	/*
	 * 获取最新一条新闻
	 */
	public void getOneNewsDtetail() {
		// The GET runs off the main thread, and the header text changes only in onPostExecute on
		// the main thread; a null or empty reply hides the header row.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return HttpUtils.httpGet(url_one_news);
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null && !result.isEmpty()) {
					headerNews.setVisibility(View.VISIBLE);
					headerNews.setText(result);
				} else {
					headerNews.setVisibility(View.GONE);
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/*
	 * 获取最新一条官方新闻
	 */
	public void getOneOfficialDtetail() {
		// Expects a map with "title" and "addtime" keys; on a null or empty map the official
		// header keeps its old text.
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... params) {
				Map<String, String> result = Common.getMapContent(url_official);
				return result;
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				if (result != null && !result.isEmpty()) {
					OfficialTrafficTV.setText(result.get("title"));
					officialTimeTV.setText(result.get("addtime"));
				}
				super.onPostExecute(result);
			}
		}.execute();
	}

	/**
	 * 获取路况列表
	 */
	public void getNewsList() {
		// Without a network this stops the refresh indicator, shows a toast and returns.
		if (!NetUtil.isNetConnected(mContext)) {
			mPullRefreshListView.onRefreshComplete();
			toast("请先连接网络");
			return;
		}
		// Later assignments replace earlier ones. The my-posts URL wins over all others, and the
		// groupid URL wins over the street URL and drops the street. For example, page 2, category
		// "1", street "A", groupid 0 gives ...&page=2&category=1&street= followed by the encoded
		// "A".
		listurl = ConfigUtils.baseurl
				+ "index.php?c=map&m=traffictext_list&page=" + page
				+ "&category=" + category;
		if (street.length() > 0) {
			listurl = ConfigUtils.baseurl
					+ "index.php?c=map&m=traffictext_list&page=" + page
					+ "&category=" + category + "&street="
					+ StringUtils.URLEncoderChange(street);
		}
		if (groupid > 0) {
			listurl = ConfigUtils.baseurl
					+ "index.php?c=map&m=traffictext_list&page=" + page
					+ "&category=" + category + "&groupid=" + groupid;
		}
		// 请求我的路况
		if (ISMYTRAFFICTEXT) {
			// The my-posts request always asks for page 1, whatever page holds.
			listurl = ConfigUtils.baseurl + "index.php?c=map&m=traffic_uid&uid="
					+ app.uid + "&page=" + 1;
			ISMYTRAFFICTEXT = false;
		}
		new AsyncTask<Void, Object, List<Map<String, String>>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shows the refreshing state; every result path below ends it with
				// onRefreshComplete.
				mPullRefreshListView.setRefreshing();
			}

			protected List<Map<String, String>> doInBackground(Void... params) {
				// If app.longlat is set, TrafficMaps adds a distance to each row before the list
				// goes back to the main thread.
				List<Map<String, String>> result = Common.getList(listurl);
				if (!app.longlat.isEmpty()) {
					result = TrafficMaps.addDistance(app.longlat, result);
				}
				return result;
			}

			protected void onPostExecute(List<Map<String, String>> result) {
				// A null result means the request failed or could not be parsed; the adapter and
				// its rows stay as they were.
				if (result == null) {
					mPullRefreshListView.onRefreshComplete();
					toast("暂无路况信息！");
				} else {
					// Page 1 swaps in a new adapter, which drops all earlier rows; later pages add
					// to the existing data.
					if (page == 1) {
						adapter = new TrafficTextList(mContext, result);
						listView.setAdapter(adapter);
					} else {
						if (adapter == null) {
							adapter = new TrafficTextList(mContext, new ArrayList<Map<String, String>>());
							listView.setAdapter(adapter);
						}
						if (result.isEmpty()) {
							// An empty later page adds no rows but still restores the scroll
							// position that was saved.
							listView.setSelection(scrolled);
						} else {
							adapter.datas.addAll(result);
							adapter.notifyDataSetChanged();
							listView.setSelection(scrolled);
						}
					}
					mPullRefreshListView.onRefreshComplete();
					app.setLastTraffictextTime();
					super.onPostExecute(result);
				}
			}
		}.execute();
	}

	/**
	 * 初始化当前位置的路况
	 */
	public void initializeList() {
		// Reloads page 1 for the current street field with category 1 and groupid 0, ignoring the
		// category and groupid fields, and writes the shared listurl.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			return;
		}
		listurl = ConfigUtils.baseurl
				+ "index.php?c=map&m=traffictext_list&page=1&groupid=0&category=1&street="
				+ StringUtils.URLEncoderChange(street);

		new AsyncTask<Void, Object, List<Map<String, String>>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mPullRefreshListView.setRefreshing();
			}

			protected List<Map<String, String>> doInBackground(Void... params) {
				List<Map<String, String>> result = Common.getList(listurl);
				if (!app.longlat.isEmpty()) {
					result = TrafficMaps.addDistance(app.longlat, result);
				}
				return result;
			}

			protected void onPostExecute(List<Map<String, String>> result) {
				mPullRefreshListView.onRefreshComplete();
				if (result == null) {
					toast("当前位置暂无路况！");
				} else {
					// Both branches replace the adapter; only a non-empty result also shows the
					// loading toast.
					if (result.size() == 0) {
						adapter = new TrafficTextList(mContext, result);
						listView.setAdapter(adapter);
					} else {
						toast("加载当前位置路况！");
						adapter = new TrafficTextList(mContext, result);
						listView.setAdapter(adapter);
					}
					if (app != null) {
						app.setLastTraffictextTime();
					}
					super.onPostExecute(result);
				}
			}
		}.execute();
	}

	/**
	 * 初始化当前位置的路况 摇一摇播报
	 */
	private void ttsInitializeList() {
		// Fetch used by the shake feature. The local street shadows the field, so it always
		// searches by app.street and leaves the list filter unchanged.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			return;
		}
		String street = StringUtils.URLEncoderChange(app.street);
		ttslisturl = ConfigUtils.baseurl
				+ "index.php?c=map&m=traffictext_list&page=1&category=1"
				+ "&street=" + street;
		new AsyncTask<Void, Object, List<Map<String, String>>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected List<Map<String, String>> doInBackground(Void... params) {
				List<Map<String, String>> result = Common.getList(ttslisturl);
				if (!app.longlat.isEmpty()) {
					result = TrafficMaps.addDistance(app.longlat, result);
				}
				return result;
			}

			protected void onPostExecute(List<Map<String, String>> result) {
				// A null result does nothing, so no dialog opens and nothing is spoken.
				if (result != null) {
					if (adapter == null) {
						adapter = new TrafficTextList(mContext, result);
						listView.setAdapter(adapter);
					} else {
						adapter.upTraffictext(result);
					}
					// The dialog opens before speech starts; the speech text comes from the
					// adapter rows just updated.
					ttsHandler.sendEmptyMessage(0);
					startOpenNearlyListen();
					super.onPostExecute(result);
				}
			}
		}.execute();
	}

	// 点击事件监听
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long itemid) {
			if (!app.isNetworkConnected()) {
				toast("请先连接网络");
			} else {
				// The row map's "id" value is the only thing passed to the detail screen.
				Map<String, String> map = (Map<String, String>) adapter.getItem(position);
				Intent intent = new Intent(mContext, TrafficTextDetail.class);
				intent.putExtra("id", map.get("id"));
				startActivity(intent);
			}
		}
	};

	private AdapterView.OnItemLongClickListener listviewLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			Map<String,String>map=(Map<String,String>)adapter.getItem(position);
			// Shares only the row's title; the + "" turns a missing title into the text "null"
			// rather than a null reference.
			ShareUtils shareUtils = new ShareUtils(getActivity());
			shareUtils.shareWechatDialog(map.get("title") + "", getActivity(),
					view);
			// Returning true consumes the long press, so the row click does not fire.
			return true;
		}

	};

	/*
	 * ttsPopOpen 语音播报按钮弹出pop
	 */
	private void ttsPopOpen() {
		// Inflated once per initView; the dialog object is kept, and only its content view is
		// replaced.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.traffictexttts_pop, null);
		Button button = (Button) view.findViewById(R.id.traffictexttts_pop_close);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pauses speech only; the dialog closes by touch outside, by back, or by message 1
				// on ttsHandler.
				ttsUtils.onPause();
			}
		});
		if (mYaoyiyaoDialog == null) {
			mYaoyiyaoDialog = new Dialog(getActivity(), R.style.Dialog);
		}
		mYaoyiyaoDialog.setCancelable(true);
		mYaoyiyaoDialog.setCanceledOnTouchOutside(true);
		mYaoyiyaoDialog.setContentView(view);
	}

	/**
	 * Message code 0 shows the playback dialog and code 1 dismisses it; other codes are ignored.
	 */
	public Handler ttsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				mYaoyiyaoDialog.show();
			} else if (msg.what == 1) {
				mYaoyiyaoDialog.dismiss();
			}
		}
	};

	/**
	 * Message code 1 comes from the shake listener that is given this handler in onResume.
	 */
	private Handler TrafficTextListenhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 摇一摇
			if (msg.what == 1) {
				// The fetch runs asynchronously, so the time check and help post below go ahead
				// before the nearby list arrives.
				ttsInitializeList();
				boolean time = checkTime(System.currentTimeMillis());// 是否超过5分钟
				if (time) {// 距上次超过5分钟，发布求助信息
					toast("为您发布附近路况求助信息，请到求助信息栏目查看！");
					postHelperData();
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reads at most the first three rows of adapter.datas, chosen by adapter.getCount(). Three or
	 * more rows are joined with "!" between the titles, while two rows are joined with no
	 * separator. With zero rows it shows a toast and still speaks the default "no broadcast" text.
	 */
	public void startOpenNearlyListen() {
		String traffictext = "暂无"+app.street+"路况播报";
		// With no adapter nothing is spoken, not even the default text.
		if (adapter != null) {
			String aa = "!";
			if (adapter.getCount() >= 3) {
				Map<String,String>data1=adapter.datas.get(0);
				Map<String,String>data2=adapter.datas.get(1);
				Map<String,String>data3=adapter.datas.get(2);
				traffictext = "开始播报" + app.street + "语音文字路况请注意收听!"
						+ data1.get("title") + aa + data2.get("title")+ aa+
						data3.get("title") + "语音路况播报完毕";
			} else if (adapter.getCount() == 2) {
				Map<String,String>data1=adapter.datas.get(0);
				Map<String,String>data2=adapter.datas.get(1);
				traffictext = "开始播报 " + app.street + "语音文字路况请注意收听!"
						+ data1.get("title") + data2.get("title") + "语音路况播报完毕";
			} else if (adapter.getCount() == 1) {
				Map<String,String>data1=adapter.datas.get(0);
				traffictext = "开始播报 " + app.street + "语音文字路况请注意收听!"
						+ data1.get("title") + "语音路况播报完毕";
			} else {
				toast("暂无" + app.street + "路况播报");
			}
			ttsUtils.loadRead(traffictext);
		}
	};

	/**
	 * Same selection as startOpenNearlyListen but without the street name in either the speech or
	 * the toast.
	 */
	public void startOpenTrafficTextListen() {
		String traffictext = "暂无路况播报";
		if (adapter != null) {
			String aa = "!";
			if (adapter.getCount() >= 3) {
				Map<String,String>data1=adapter.datas.get(0);
				Map<String,String>data2=adapter.datas.get(1);
				Map<String,String>data3=adapter.datas.get(2);
				traffictext = "开始播报语音文字路况请注意收听!" + data1.get("title") + aa
						+ data2.get("title") + aa +
						data3.get("title") + "语音路况播报完毕";
			} else if (adapter.getCount() == 2) {
				Map<String,String>data1=adapter.datas.get(0);
				Map<String,String>data2=adapter.datas.get(1);
				traffictext = "开始播报语音文字路况请注意收听!" + data1.get("title")
						+ data2.get("title") + "语音路况播报完毕";
			} else if (adapter.getCount() == 1) {
				Map<String,String>data1=adapter.datas.get(0);
				traffictext = "开始播报语音文字路况请注意收听!" + data1.get("title")
						+ "语音路况播报完毕";
			} else {
				toast("暂无路况播报");
			}
			ttsUtils.loadRead(traffictext);
		}
	};

	// 滑动效果
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Runs on every scroll callback and does nothing until the first adapter exists.
			if (adapter == null)
				return;
			// 判断滚动到底部
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				// More than 8 hidden rows left: calls setCount(8). Between 1 and 8 left: the count
				// becomes the full data size.
				if (adapter.datas.size() - adapter.count > 8) {
					adapter.setCount(8);
					scrolled = totalItemCount;
					adapter.notifyDataSetChanged();
				} else {
					if (adapter.datas.size() - adapter.count <= 8
							&& adapter.datas.size() - adapter.count > 0) {
						adapter.setCount(adapter.datas.size());
						scrolled = totalItemCount;
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	// 讯飞语音返回
	RecognizerDialogListener recognizeListener = new RecognizerDialogListener() {
		// Builds up text across onResults calls; it is cleared at the end of every attempt.
		String voiceString = "";

		@Override
		public void onResults(ArrayList<RecognizerResult> results,
				boolean isLast) {
			for (int i = 0; i < results.size(); i++) {
				voiceString += results.get(i).text + "";
			}
		}

		@Override
		public void onEnd(SpeechError error) {
			// On success the whole recognized text is handed to MainUtil.startActivitys, and a
			// return of 0 means it matched nothing; on error the text is discarded with no
			// message.
			if (error == null) {
				int result = MainUtil
						.startActivitys(mContext, voiceString);
				if (result == 0) {
					// 没有匹配结果
					TrafficTextFragment.this.toast("没有找到您要的内容...");
				}
			}
			voiceString = "";
		}
	};

	/**
	 * 语音搜索 启动recognizer
	 */

	public void startRecognizer() {
		// Builds a new dialog on each call, so each call starts a fresh recognition; results go to
		// recognizeListener.
		RecognizerDialog isrDialog = new RecognizerDialog(mContext,
				ConfigUtils.iflyCode);
		isrDialog.setEngine("sms", "vad_bos=2000", null);
		isrDialog.setListener(recognizeListener);
		isrDialog.show();
	}

	/**
	 * 距上次小于5分钟 不处理
	 * 
	 * @return 首次或距上次超过5分钟时为true
	 */
	public boolean checkTime(long nowtime) {
		// 300000 ms is five minutes. Every call moves lasttime to now, so the window is counted
		// from the latest shake, not the latest post. For example, lasttime 1,000,000 and now
		// 1,200,000 gives a gap of 200,000, so it returns false and lasttime becomes 1,200,000;
		// shakes four minutes apart never post again.
		boolean result = true;
		if (lasttime == 0) {
			lasttime = nowtime;
		} else {
			if ((nowtime - lasttime) > 300000) {
				lasttime = nowtime;
			} else {
				result = false;
				lasttime = nowtime;
			}
		}
		return result;
	}

	// 发布求助
	public void postHelperData() {
		// Without a logged-in uid it opens the login screen and posts nothing;
		// Common.isFastDoubleClick then blocks repeats in quick succession.
		if (MyApplication.getInstance().uid.isEmpty()) {
			intent = new Intent(mContext, Login.class);
			startActivity(intent);
		} else if (!Common.isFastDoubleClick()) {
			if (!app.isNetworkConnected()) {
				toast("请先连接网络");
			} else {
				new AsyncTask<Void, Void, String>() {
					@Override
					protected void onPostExecute(String result) {
						result.length();
						super.onPostExecute(result);
					}

					@Override
					protected String doInBackground(Void... params) {
						// The help post is a form body with category "3" and client "1", the
						// user's group and position, and a title made from the street name plus a
						// question about traffic.
						RequestParams requestParams = new RequestParams();
						String url = ConfigUtils.baseurl
								+ "index.php?c=map&m=traffictext_save";

						requestParams.addBodyParameter("uid", String.valueOf(app.uid));
						requestParams.addBodyParameter("client", "1");
						requestParams.addBodyParameter("category", "3");
						requestParams.addBodyParameter("groupid", String.valueOf(app.groupid));
						requestParams.addBodyParameter("longlat", app.longlat);
						requestParams.addBodyParameter("district", app.district);
						requestParams.addBodyParameter("street", app.street);
						requestParams.addBodyParameter("typename", "");
						requestParams.addBodyParameter("title",
								app.street + "路况怎么样？");
						return HttpUtils.httpPost(url, requestParams);
					}
				}.execute();
			}
		}
	}

	/**
	 * Uses mContext, which onCreate sets to the host activity.
	 */
	public void toast(String message) {
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * Registered only for TREFFIC_UPLOAD_ACTION; on that action it reloads using the current page,
	 * category, street and groupid.
	 */
	public class TrafficUploadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(
					context,
					"Action is:" + intent.getAction() + "\n"+ " msg is:"
							+ intent.getStringExtra("msg"), Toast.LENGTH_LONG)
					.show();
			if(intent.getAction().equals(TREFFIC_UPLOAD_ACTION)){
				getNewsList();
				Toast.makeText(context, "sfsdfsfsfsdfsdf", Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
