/*
 * Shows a Baidu map centred on Nanning and lets the user switch server-fed layers on and off: red
 * and yellow congestion lines, event and accident markers, one-way street markers and the device's
 * own position. Each show method is a toggle keyed on its overlay field. While the field is null
 * it fetches rows with Common.getList in an AsyncTask, builds the overlay on the UI thread and
 * stores it; otherwise it removes the overlay and nulls the field. Taps on markers, lines and
 * search results open TextView popups pinned to a GeoPoint, and a plain click on the map clears
 * them. Route and nearby searches run through MKSearch after the route and nearby screens return,
 * and their results clear the overlay list before drawing.
 */
package com.albetec.vlook.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapTouchListener;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PoiOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.BitmapManager;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utilsVlook.TrafficMaps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 交通地图
 * 
 */
public class MapsActivity extends BaseActivity {
	/** 地图视图 */
	MapView mMapView = null;
	/** 地图控制器对象 */
	MapController mMapController = null;
	/** 百度地图搜索工具 */
	MKSearch mMKSearch = null;
	/** 按钮：实时路况、单行线、定位 */
	ImageButton traffic, single, location;
	/** 按钮：搜索提交 */
	Button submit, btn_single;
	/** 文本框：搜索关键词 */
	EditText keywords;
	/**
	 * Side menu bar; showLeftBar flips it between shown and hidden, and a plain map click hides it
	 * with GONE.
	 */
	public static LinearLayout leftLayout;
	/** 实时路况图层 */
	GraphicsOverlay trafficOverlay = null;
	/**
	 * Yellow congestion lines; showTrafficYellow owns this field the same way showTraffic owns
	 * trafficOverlay, where null means the layer is off.
	 */
	GraphicsOverlay trafficOverlayYellow = null;
	/** 发现事故图层 */
	MarkerAccidentOverlay accidentOverlay = null;
	/** 单行线图层 */
	GraphicsOverlay singleOverlay = null;
	/** 单行线 点图层 */
	MarkerSingleOverlay markerSingleOverlay = null;
	/** 我的位置图层*/
	locationOverlay myLocationOverlay = null;
	/** 默认位置图层弹出窗口 */
	public static TextView popLocation = null;
	/** 单行线、事件、路况弹出窗口 */
	TextView popWindow;
	/** 事件弹出窗口 */
	View popAccident;

	/** 定位是否已停止 */
	boolean isLocationClientStop = false;
	/**
	 * Popup for a tapped search result; MyPoiOverlay fills it with the POI name and address, and a
	 * map click removes it.
	 */
	public static TextView popPoiOverlay = null;

	/**
	 * Passed to startActivityForResult for the route screen; onActivityResult matches it to start
	 * a driving search.
	 */
	public static int requestCodeMapsRoute = 6;
	/**
	 * Passed for the nearby-search screen; a matching result starts a POI search around
	 * app.longlat.
	 */
	public static int requestCodeMapsNearly = 8;
	
	/***
	 * 定位交通信息--------------------开始---------------------
	 */
	/** 经纬度信息 */
	LocationData locData = null;
	/** 是否手动触发请求定位 */
	boolean isRequest = false;
	/** 是否第一次定位 */
	boolean isFirstLoc = true;
	/** 默认位置 - 百度位置 */
	LocationClient mLocationClient = null;
	/** 默认位置 - 百度位置监听 */
	BDLocationListener myListener = new MyLocationListener();
	/** 默认位置 - 百度位置详细地址(城区信息) */
	String district = "";
	/***
	 * 定位交通信息--------------------结束---------------------
	 */

	/** 单行线总数据 */
	List<Map<String, String>> singleList = null;
	/** 红色线信息，用于红色线点击监听 */
	List<Map<String, String>> redData = new ArrayList<Map<String, String>>();
	/** 选中事件的ID，用于查看详细 */
	String TrafficTextID = "";
	/** 初始化时定位到的经纬度 */
	String longlat = null;
	/** 初始化定位到的标记图片数据所属类型 */
	String groupid = "";

	/**
	 * Reads the optional "longlat" and "groupid" extras, builds the views and loads the event
	 * markers. When no point is passed the map starts on the device position instead. longlat is
	 * set to "" rather than left null because showTrafficText's callback later calls
	 * longlat.isEmpty().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);

		mMapView = (MapView) findViewById(R.id.bmapsView);

		longlat = getIntent().getStringExtra("longlat");
		groupid = getIntent().getStringExtra("groupid");

		// Must run before showMyLocation and showTrafficText, which need the map controller, the
		// location button and the popups created there.
		initView();

		// 没有传入定位点，直接显示我的位置
		if (longlat == null) {
			longlat = "";
			showMyLocation();
		}
		
		// 默认分组为0
		if (groupid == null) {
			// showOneTraffic calls groupid.equals("3"), so groupid must not be null by the time
			// the event fetch finishes.
			groupid = "0";
		}
		// Loads the event markers at start-up. Because the method is a toggle, it fetches only
		// while accidentOverlay is still null, as it is here.
		showTrafficText();
	}

	/***
	 * 定位交通信息--------------------开始---------------------
	 */
	@Override
	protected void onResume() {
		// Cleared so MyLocationListener accepts fixes again once the activity is back in front.
		isLocationClientStop = false;
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// While paused, MyLocationListener drops each fix it receives, so locData and the map are
		// left alone. The client itself keeps running until onDestroy.
		isLocationClientStop = true;
		mMapView.onPause();
		super.onPause();
	}

	/***
	 * 定位交通信息--------------------结束---------------------
	 */

	@Override
	protected void onDestroy() {
		// The client exists only once showMyLocation has created it.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		// Set after stopping, so any fix that still arrives is ignored before the map view is
		// destroyed below.
		isLocationClientStop = true;
		mMKSearch.destory();
		mMapView.destroy();
		super.onDestroy();
	}

	/**
	 * Sends every clickable view to this activity's onClick and builds the popup views once for
	 * reuse. It also sets the map's start centre, zoom and gesture limits and registers the touch,
	 * view and search listeners.
	 */
	@Override
	public void initView() { 
		super.initView();
		super.getNotice();
		header_title.setText("路况地图"); 
		
		findViewById(R.id.left_menu).setOnClickListener(this);
		findViewById(R.id.left_myroad).setOnClickListener(this);
		findViewById(R.id.left_office).setOnClickListener(this);
		findViewById(R.id.left_friend).setOnClickListener(this);
		findViewById(R.id.left_nearly).setOnClickListener(this);
		findViewById(R.id.left_talk).setOnClickListener(this);
		findViewById(R.id.left_offlinemap).setOnClickListener(this);
		leftLayout = (LinearLayout) findViewById(R.id.left_bar);
		
		findViewById(R.id.maps_bottom_xl).setOnClickListener(this);
		findViewById(R.id.maps_bottom_nearly).setOnClickListener(this);
		
		keywords = (EditText) findViewById(R.id.keywords);
		keywords.setOnClickListener(this);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		
		traffic = (ImageButton) findViewById(R.id.traffic);
		traffic.setOnClickListener(this);
		single = (ImageButton) findViewById(R.id.single);
		single.setOnClickListener(this);
		location = (ImageButton) findViewById(R.id.location);
		location.setOnClickListener(this);
		btn_single = (Button) findViewById(R.id.btn_single);
		btn_single.setOnClickListener(this);

		// 弹出窗口设置处理
		popWindow = new TextView(context);
		popWindow.setBackgroundResource(R.drawable.pop_buttom);
		popWindow.setTextColor(Color.WHITE);
		popWindow.setTextSize(16);

		/** 弹出窗口事件示信息 */
		popAccident = LayoutInflater.from(context).inflate(R.layout.map_pop_accident, null);
		popAccident.setOnClickListener(this);

		/** 默认位置的popView */
		popLocation = new TextView(this);
		popLocation.setBackgroundResource(R.drawable.pop_buttom);
		
		/** 搜索默认的popView */
		popPoiOverlay = new TextView(this);
		popPoiOverlay.setBackgroundResource(R.drawable.pop_buttom);
		popPoiOverlay.setMaxEms(12);
		
		mMapView.setBuiltInZoomControls(false);// 设置是否在地图上显示用于控制缩放的控件

		mMapController = mMapView.getController();
		mMapView.getController().enableClick(true);

		// 地址当前定位到南宁
		GeoPoint point = new GeoPoint(22819527, 108351501);
		// The centre point above is in micro-degrees, latitude first, the same form the location
		// code builds with value * 1E6.
		mMapController.setCenter(point);// 设置地图中心点
		mMapController.setZoom(17);// 设置地图Zoom级别
		mMapController.setOverlookingGesturesEnabled(false);// 设置手势禁用俯视
		mMapController.setRotationGesturesEnabled(false);// 设置手势禁用旋转

		// 地图点击事件回调函数
		mMapView.regMapTouchListner(mapTouchListener);
		mMapView.regMapViewListener(app.mBMapManager, mapViewListener);

		// 初始化搜索工具
		mMKSearch = new MKSearch();
		// Search results go to MySearchListener; onActivityResult repeats this pairing whenever it
		// replaces mMKSearch.
		mMKSearch.init(app.mBMapManager, new MySearchListener());
	}

	/**
	 * Dispatches by view id after super.onClick has run. The intent field it fills is inherited.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submit:
			// 搜索搜地址
			EditText keywords = (EditText) findViewById(R.id.keywords);
			if (keywords.getText().length() > 0) {
				mMKSearch.poiSearchInCity("南宁", keywords.getText().toString());
			} else {
				toast("搜索关键词不能为空！");
			}
			break;
		case R.id.left_myroad:
			intent = new Intent(this, TrafficText.class);
			intent.putExtra("Maps_trafficText", "Maps");
			intent.putExtra("type", "myroad");
			startActivity(intent);
			break;

		case R.id.left_office:
			intent = new Intent(this, TrafficText.class);
			intent.putExtra("Maps_trafficText", "Maps");
			intent.putExtra("type", "new");
			startActivity(intent);
			break;
		case R.id.left_friend:
			toast("暂未开启，敬请期待！");
			break;

		// The nearby and talk entries finish this activity after starting the next one; the road,
		// office and offline entries keep it on the back stack.
		case R.id.left_nearly:
			intent = new Intent(this, TrafficText.class);
			intent.putExtra("Maps_trafficText", "Maps");
			intent.putExtra("type", "nearly");
			startActivity(intent);
			finish();
			break;
		case R.id.left_talk:
			intent = new Intent(this, TalkChoice.class);
			startActivity(intent);
			finish();
			break;
		case R.id.left_offlinemap:
			intent = new Intent(this, MapsOffline.class);
			startActivity(intent);
			break;

		case R.id.traffic:
			showTraffic();
			break;
		case R.id.single:
			showSingleMarker();
			break;
		case R.id.location:
			showMyLocation();
			break;
		case R.id.btn_single:
			dialogSingle();
			break;
		case R.id.left_menu:
			showLeftBar();
			break;
			
		// The chosen destination comes back through onActivityResult under requestCodeMapsRoute.
		case R.id.maps_bottom_xl:
			intent = new Intent(this,MapsRouteSearch.class);
			startActivityForResult(intent, requestCodeMapsRoute);
			break;
		case R.id.maps_bottom_nearly:
			intent = new Intent(this,MapsNearlySearch.class);
			startActivityForResult(intent, requestCodeMapsNearly);
			break;
		// TrafficTextID is the ID taken from the last event marker tap in
		// MarkerAccidentOverlay.onTap, or "" if none has been tapped yet.
		case R.id.popTraffic:
			intent = new Intent(this, TrafficTextDetail.class);
			intent.putExtra("id", TrafficTextID);
			startActivity(intent);
			break;
		case R.id.notice:
			intent = new Intent(this, AboutusActivity.class);
			intent.putExtra("notice", "通知");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	public void showLeftBar(){
		// getVisibility gives 0 for VISIBLE, 4 for INVISIBLE and 8 for GONE. Any hidden state
		// becomes VISIBLE, and a visible bar becomes INVISIBLE.
		if (leftLayout.getVisibility() > 0) {
			leftLayout.setVisibility(View.VISIBLE);
		} else {
			leftLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 显示实时路况层 从服务器获取路况数据并绘制到地图上
	 */

	public void showTraffic() {
		// Off while trafficOverlay is null. A tap during a fetch starts another fetch, since the
		// field is set only in onPostExecute.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else if (trafficOverlay != null) {
			// Turning off drops both Baidu's own traffic layer and the server lines. Clearing
			// redData stops map clicks from looking up lines.
			mMapView.setTraffic(false);
			traffic.setImageResource(R.drawable.maps_traffic01);
			mMapView.getOverlays().remove(trafficOverlay);
			mMapView.refresh();
			trafficOverlay = null;
			redData.clear();
		} else {
			// The icon and Baidu's traffic layer switch on at once; the server lines appear only
			// when the fetch finishes.
			toast("请稍等,实时路况加载中...");
			traffic.setImageResource(R.drawable.maps_traffic02);
			mMapView.setTraffic(true);

			new AsyncTask<Object, Object, List<Map<String, String>>>() {
				@Override
				protected List<Map<String, String>> doInBackground(Object... arg0) {
					List<Map<String, String>> datalist = new ArrayList<Map<String, String>>();

					String trafficmap_url = ConfigUtils.baseurl + "index.php?c=map&m=trafficmap_red";
					String trafficBlockUrl = ConfigUtils.baseurl + "index.php?c=map&m=trafficmap_block";
					String trafficmap_version = ConfigUtils.baseurl + "index.php?c=map&m=trafficmap_version";

					// onPostExecute treats a null list as a failed fetch and draws nothing.
					datalist = Common.getList(trafficmap_url);

					return datalist;
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> datalist) {

					// Created after the null check, so a failed fetch leaves the field null and
					// the next tap on the traffic button fetches again.
					if (mMapView == null || datalist == null) {
						return;
					}
					trafficOverlay = new GraphicsOverlay(mMapView);
					// The raw rows are kept so a later map click can be matched to a line by
					// TrafficMaps.getClickLineId.
					redData.addAll(datalist);
					// Each Symbol.Color takes 0 to 255 channels; every line symbol here is 6 wide.
					Symbol symbolGreen = new Symbol();
					Symbol.Color colorGreen = symbolGreen.new Color();
					colorGreen.red = 80;
					colorGreen.green = 191;
					colorGreen.blue = 57;
					colorGreen.alpha = 255;
					symbolGreen.setLineSymbol(colorGreen, 6);

					Symbol symbolYellow = new Symbol();
					Symbol.Color colorYellow = symbolYellow.new Color();
					colorYellow.red = 255;
					colorYellow.green = 159;
					colorYellow.blue = 25;
					colorYellow.alpha = 255;
					symbolYellow.setLineSymbol(colorYellow, 6);

					Symbol symbolRed = new Symbol();
					Symbol.Color colorRed = symbolRed.new Color();
					colorRed.red = 242;
					colorRed.green = 48;
					colorRed.blue = 48;
					colorRed.alpha = 255;
					symbolRed.setLineSymbol(colorRed, 6);

					// Each row's "path" string becomes a polyline through TrafficMaps.str2points,
					// and one Graphic per row is passed to setData with the red symbol.
					for (Map<String, String> row : datalist) {
						Geometry palaceGeometry = new Geometry();
						palaceGeometry.setPolyLine(TrafficMaps.str2points(row.get("path")));

						Graphic palaceGraphic = new Graphic(palaceGeometry, symbolRed);
						trafficOverlay.setData(palaceGraphic);
					}

					// The overlay is added only after all graphics are in, followed by one
					// refresh.
					mMapView.getOverlays().add(trafficOverlay);
					mMapView.refresh();

				}
			}.execute();
		}
	}

	/**
	 * 显示实时路况层---------------黄线
	 */

	public void showTrafficYellow() {
		// Same toggle as showTraffic, keyed on trafficOverlayYellow; it leaves Baidu's own traffic
		// layer and the button icon alone.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else if (trafficOverlayYellow != null) {
			mMapView.getOverlays().remove(trafficOverlayYellow);
			mMapView.refresh();
			trafficOverlayYellow = null;
			redData.clear();
		} else {
			new AsyncTask<Object, Object, List<Map<String, String>>>() {
				@Override
				protected List<Map<String, String>> doInBackground(Object... arg0) {
					List<Map<String, String>> datalist = new ArrayList<Map<String, String>>();

					String trafficmap_url = ConfigUtils.baseurl + "index.php?c=map&m=trafficmap_yellow";
					String trafficBlockUrl = ConfigUtils.baseurl + "index.php?c=map&m=trafficmap_block";
					String trafficmap_version = ConfigUtils.baseurl + "index.php?c=map&m=trafficmap_version";

					datalist = Common.getList(trafficmap_url);
					return datalist;
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> datalist) {
					if (mMapView == null || datalist == null) {
						return;
					}
					trafficOverlayYellow = new GraphicsOverlay(mMapView);
					Symbol symbolGreen = new Symbol();
					Symbol.Color colorGreen = symbolGreen.new Color();
					colorGreen.red = 80;
					colorGreen.green = 191;
					colorGreen.blue = 57;
					colorGreen.alpha = 255;
					symbolGreen.setLineSymbol(colorGreen, 6);

					Symbol symbolYellow = new Symbol();
					Symbol.Color colorYellow = symbolYellow.new Color();
					colorYellow.red = 255;
					colorYellow.green = 159;
					colorYellow.blue = 25;
					colorYellow.alpha = 255;
					symbolYellow.setLineSymbol(colorYellow, 6);

					Symbol symbolRed = new Symbol();
					Symbol.Color colorRed = symbolRed.new Color();
					colorRed.red = 242;
					colorRed.green = 48;
					colorRed.blue = 48;
					colorRed.alpha = 255;
					symbolRed.setLineSymbol(colorRed, 6);

					for (Map<String, String> row : datalist) {
						Geometry palaceGeometry = new Geometry();
						palaceGeometry.setPolyLine(TrafficMaps.str2points(row.get("path")));

						// Every yellow row is drawn with the orange-yellow symbol (255, 159, 25).
						Graphic palaceGraphic = new Graphic(palaceGeometry, symbolYellow);
						trafficOverlayYellow.setData(palaceGraphic);
					}

					// Removing and re-adding the event layer keeps it last in the overlay list,
					// after the new yellow lines.
					if (accidentOverlay != null) {
						mMapView.getOverlays().remove(accidentOverlay);
					}
					mMapView.getOverlays().add(trafficOverlayYellow);
					if (accidentOverlay != null) {
						mMapView.getOverlays().add(accidentOverlay);
					}
					mMapView.refresh();
				}
			}.execute();
		}
	}

	/**
	 * 生成并显示发现事故层 从服务器获取事故数据并添加标记
	 */
	public void showAccident() {
		// Shares accidentOverlay with showTrafficText, so either method turns off markers the
		// other one added.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else if (accidentOverlay != null) {
			mMapView.getOverlays().remove(accidentOverlay);
			mMapView.refresh();
			accidentOverlay = null;
		} else {
			new AsyncTask<Object, Object, List<Map<String, String>>>() {
				@Override
				protected List<Map<String, String>> doInBackground(Object... arg0) {
					String trafficmap_url = ConfigUtils.baseurl + "index.php?c=map&m=accident_list";
					List<Map<String, String>> datalist = Common.getList(trafficmap_url);
					return datalist;
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> datalist) {
					if (mMapView == null || datalist == null) {
						return;
					}
					// No default marker is passed; every item below sets its own drawable.
					accidentOverlay = new MarkerAccidentOverlay(null, mMapView);
					Drawable mark = getResources().getDrawable(R.drawable.marker_red);

					for (Map<String, String> row : datalist) {
						// The row title becomes the item title. MarkerAccidentOverlay.onTap splits
						// it on "&&" and ignores items with fewer than six fields.
						OverlayItem item1 = new OverlayItem(TrafficMaps.str2point(row.get("path")), row.get("title").toString(), "描述");
						item1.setMarker(mark);
						accidentOverlay.addItem(item1);
					}

					mMapView.getOverlays().add(accidentOverlay);
					mMapView.refresh();

					super.onPostExecute(datalist);
				}
			}.execute();
		}
	}

	/**
	 * 【路况信息】 从服务器获取事件信息，按类型添加标记到地图上
	 */
	public void showTrafficText() {
		// Called from onCreate and after a driving route is drawn. With accidentOverlay set it
		// removes the event layer instead of fetching.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else if (accidentOverlay != null) {
			mMapView.getOverlays().remove(accidentOverlay);
			mMapView.refresh();
			accidentOverlay = null;
		} else {
			new AsyncTask<Object, Object, List<Map<String, String>>>() {
				@Override
				protected List<Map<String, String>> doInBackground(Object... arg0) {
					String trafficmap_url = ConfigUtils.baseurl + "index.php?c=map&m=traffictext_list_map";
					List<Map<String, String>> datalist = Common.getList(trafficmap_url);
					return datalist;
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> datalist) {
					if (mMapView == null || datalist == null) {
						return;
					}
					accidentOverlay = new MarkerAccidentOverlay(null, mMapView);
					Drawable mark = getResources().getDrawable(R.drawable.marker_red);
					for (Map<String, String> row : datalist) {
						// Rows whose "longlat" has fewer than 3 characters, such as "" or "0", are
						// skipped instead of placed on the map.
						if (row.get("longlat").length() >= 3) {
							OverlayItem item1 = new OverlayItem(TrafficMaps.str2point(row.get("longlat")), row.get("content"), "");

							// Group "3" picks the marker_offic_* drawables and any other group
							// picks marker_*. A typename outside the four handled values keeps the
							// drawable from the previous row, starting from marker_red.
							if (row.get("groupid").equals("3")) {
								if (row.get("typename").equals("畅通")) {
									mark = getResources().getDrawable(R.drawable.marker_offic_green);
								} else if (row.get("typename").equals("缓行")) {
									mark = getResources().getDrawable(R.drawable.marker_offic_yellow);
								} else if (row.get("typename").equals("拥堵")) {
									mark = getResources().getDrawable(R.drawable.marker_offic_red);
								} else if (row.get("typename").equals("事故")) {
									mark = getResources().getDrawable(R.drawable.marker_offic_red);
								}
							} else {
								if (row.get("typename").equals("畅通")) {
									mark = getResources().getDrawable(R.drawable.marker_green);
								} else if (row.get("typename").equals("缓行")) {
									mark = getResources().getDrawable(R.drawable.marker_yellow);
								} else if (row.get("typename").equals("拥堵")) {
									mark = getResources().getDrawable(R.drawable.marker_red);
								} else if (row.get("typename").equals("事故")) {
									mark = getResources().getDrawable(R.drawable.marker_red);
								}
							}
							item1.setMarker(mark);
							accidentOverlay.addItem(item1);
						}
					}

					// The point passed in by the intent is marked only after the event layer
					// exists, because showOneTraffic adds to accidentOverlay.
					if (mMapView != null && accidentOverlay != null) {
						mMapView.getOverlays().add(accidentOverlay);
						mMapView.refresh();
					}

					// 是否定位到某一个点
					if (!longlat.isEmpty()) {
						showOneTraffic(longlat, groupid);
					}
				}
			}.execute();
		}
	}

	/**
	 * 【路况信息】 初始化定位到某一个点
	 */
	public void showOneTraffic(String longlat, String groupid) {
		// Centres the map on one "longlat" string and marks it in blue, using the office drawable
		// for group "3". Precondition: accidentOverlay is non-null, as showTrafficText ensures
		// before calling.
		LogHelper.w(longlat);
		if (mMapView == null || longlat.isEmpty()) {
			return;
		}
		GeoPoint point = TrafficMaps.str2point(longlat);
		mMapController.setCenter(point);

		MarkerAccidentOverlay oneOverlay = new MarkerAccidentOverlay(null, mMapView);
		OverlayItem item1 = new OverlayItem(point, "null", "描述");
		Drawable mark;

		if (groupid.equals("3")) {
			mark = getResources().getDrawable(R.drawable.marker_offic_blue);
		} else {
			mark = getResources().getDrawable(R.drawable.marker_blue);
		}
		item1.setMarker(mark);

		oneOverlay.addItem(item1);
		// The item goes into the event layer, so it disappears when that layer is toggled off. Its
		// title "null" splits into one field, so tapping it makes MarkerAccidentOverlay.onTap
		// return false with no popup.
		accidentOverlay.addItem(item1);
		mMapView.refresh();
	}

	/**
	 * 生成并显示单行线图层 从服务器获取单行线数据并绘制
	 */
	public void showSingleline() {
		// Toggle keyed on singleOverlay that draws one-way streets as blue lines.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else if (singleOverlay != null) {
			mMapView.getOverlays().remove(singleOverlay);
			mMapView.refresh();
			singleOverlay = null;
		} else {
			new AsyncTask<Object, Object, List<Map<String, String>>>() {
				@Override
				protected List<Map<String, String>> doInBackground(Object... arg0) {
					String trafficmap_url = ConfigUtils.baseurl + "index.php?c=map&m=singleline_list";
					List<Map<String, String>> datalist = Common.getList(trafficmap_url);
					return datalist;
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> datalist) {
					if (mMapView == null || datalist == null) {
						// The toast also shows when the map view is gone, not only when the list
						// is null.
						toast("数据为空");
						return;
					}
					singleOverlay = new GraphicsOverlay(mMapView);

					// Blue (19, 94, 216), width 6, for every row's "path" polyline.
					Symbol symbolBlue = new Symbol();
					Symbol.Color colorYellow = symbolBlue.new Color();
					colorYellow.red = 19;
					colorYellow.green = 94;
					colorYellow.blue = 216;
					colorYellow.alpha = 255;
					symbolBlue.setLineSymbol(colorYellow, 6);

					for (Map<String, String> row : datalist) {
						Geometry palaceGeometry = new Geometry();
						palaceGeometry.setPolyLine(TrafficMaps.str2points(row.get("path")));

						Graphic palaceGraphic = new Graphic(palaceGeometry, symbolBlue);
						singleOverlay.setData(palaceGraphic);
					}

					mMapView.getOverlays().add(singleOverlay);
					mMapView.refresh();

					super.onPostExecute(datalist);
				}
			}.execute();
		}
	}

	/**
	 * 生成并显示单行线监控点 从服务器获取单行线标记数据并显示
	 */
	public void showSingleMarker() {
		// Toggle keyed on markerSingleOverlay. The road-filter button is visible only while this
		// layer is on.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else if (markerSingleOverlay != null) {
			single.setImageResource(R.drawable.maps_single01);
			btn_single.setVisibility(View.INVISIBLE);
			mMapView.getOverlays().remove(markerSingleOverlay);
			mMapView.refresh();
			markerSingleOverlay = null;
		} else {
			toast("请稍等,单行线加载中...");
			single.setImageResource(R.drawable.maps_single02);
			// btn_single opens dialogSingle, which narrows the layer to a single road through
			// showSingleOne.
			btn_single.setVisibility(View.VISIBLE); // 监听所有路段，筛选显示

			new AsyncTask<Object, Object, List<Map<String, String>>>() {
				@Override
				protected List<Map<String, String>> doInBackground(Object... arg0) {
					String trafficmap_url = ConfigUtils.baseurl + "index.php?c=map&m=singlemarker_list";
					// Stored on the background thread and kept after the call, because
					// showSingleOne filters this full list later.
					singleList = Common.getList(trafficmap_url);
					return singleList;
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> datalist) {
					if (mMapView == null || datalist == null) {
						toast("获取数据为空");
						return;
					}
					markerSingleOverlay = new MarkerSingleOverlay(null, mMapView);
					Drawable mark = getResources().getDrawable(R.drawable.marker_red);

					for (Map<String, String> row : datalist) {
						// Status strings "10" to "18" each pick a drawable. Any other value keeps
						// the drawable of the previous row, starting from marker_red.
						if (row.get("status").equals("10")) {
							mark = getResources().getDrawable(R.drawable.marker_banleft);
						} else if (row.get("status").equals("11")) {
							mark = getResources().getDrawable(R.drawable.single_12);
						} else if (row.get("status").equals("12")) {
							mark = getResources().getDrawable(R.drawable.single_1);
						} else if (row.get("status").equals("13")) {
							mark = getResources().getDrawable(R.drawable.single_3);
						} else if (row.get("status").equals("14")) {
							mark = getResources().getDrawable(R.drawable.single_4);
						} else if (row.get("status").equals("15")) {
							mark = getResources().getDrawable(R.drawable.single_6);
						} else if (row.get("status").equals("16")) {
							mark = getResources().getDrawable(R.drawable.single_7);
						} else if (row.get("status").equals("17")) {
							mark = getResources().getDrawable(R.drawable.single_9);
						} else if (row.get("status").equals("18")) {
							mark = getResources().getDrawable(R.drawable.single_10);
						}

						OverlayItem item1 = new OverlayItem(TrafficMaps.str2point(row.get("path")), row.get("title").toString(), "描述");
						item1.setMarker(mark);
						markerSingleOverlay.addItem(item1);
					}

					mMapView.getOverlays().add(markerSingleOverlay);
					mMapView.refresh();
					// After loading, the map pans to a fixed point in micro-degrees.
					mMapView.getController().animateTo(new GeoPoint(22819930, 108350226));
				}
			}.execute();
		}
	}

	/**
	 * 加载单个路段
	 * 
	 * @param roadName
	 */
	public void showSingleOne(String roadName) {
		// Needs singleList from an earlier showSingleMarker fetch; before that it only shows a
		// toast.
		if (mMapView == null || singleList == null) {
			toast("暂无数据");
			return;
		}
		// The whole marker layer is replaced, so only rows for the chosen road stay on the map.
		mMapView.getOverlays().remove(markerSingleOverlay);
		mMapView.refresh();
		markerSingleOverlay = new MarkerSingleOverlay(null, mMapView);
		Drawable mark = getResources().getDrawable(R.drawable.marker_red);

		String firstPoint = "";
		for (Map<String, String> row : singleList) {
			// A substring match on the title: any title that contains roadName anywhere is kept,
			// not only exact matches.
			if (row.get("title").indexOf(roadName) != -1) {

				// 记录第一个标记位置，用于地图居中
				if (firstPoint.isEmpty()) {
					firstPoint = row.get("path");
				}

				if (row.get("status").equals("11")) {
					mark = getResources().getDrawable(R.drawable.single_12);
				} else if (row.get("status").equals("12")) {
					mark = getResources().getDrawable(R.drawable.single_1);
				} else if (row.get("status").equals("13")) {
					mark = getResources().getDrawable(R.drawable.single_3);
				} else if (row.get("status").equals("14")) {
					mark = getResources().getDrawable(R.drawable.single_4);
				} else if (row.get("status").equals("15")) {
					mark = getResources().getDrawable(R.drawable.single_6);
				} else if (row.get("status").equals("16")) {
					mark = getResources().getDrawable(R.drawable.single_7);
				} else if (row.get("status").equals("17")) {
					mark = getResources().getDrawable(R.drawable.single_9);
				} else if (row.get("status").equals("18")) {
					mark = getResources().getDrawable(R.drawable.single_10);
				}

				OverlayItem item1 = new OverlayItem(TrafficMaps.str2point(row.get("path")), row.get("title").toString(), "描述");
				item1.setMarker(mark);
				markerSingleOverlay.addItem(item1);
			}

		}
		mMapView.getOverlays().add(markerSingleOverlay);
		mMapView.refresh();
		// The map pans to the first matching row's "path", recorded in the loop above.
		mMapView.getController().animateTo(TrafficMaps.str2point(firstPoint));
	}

	/**
	 * 【我的位置】 显示我的位置，调用百度定位功能
	 */
	public void showMyLocation() {
		// Three states. If the location layer is on the map it is removed. If it was built before,
		// it is re-added and a fresh fix is requested. Otherwise the Baidu client and the layer
		// are created once.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else if (mMapView != null) {
			// 是否显示
			if (mMapView.getOverlays().contains(myLocationOverlay)) {
				location.setImageResource(R.drawable.maps_location01);
				mMapView.getOverlays().remove(myLocationOverlay);
				mMapView.refresh();
			} else {
				// 是否已经加载过
				if (myLocationOverlay != null) {
					location.setImageResource(R.drawable.maps_location02);
					requestLocClick(); // 触发定位
					mMapView.getOverlays().add(myLocationOverlay);
					mMapView.refresh();
					// Re-showing pans to the last fix still held in locData, before the newly
					// requested fix arrives.
					mMapView.getController().animateTo(new GeoPoint((int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6)));
				} else {
					location.setImageResource(R.drawable.maps_location02);
					// 定位初始化
					locData = new LocationData();
					mLocationClient = new LocationClient(getApplicationContext());
					mLocationClient.registerLocationListener(myListener);
					LocationClientOption option = new LocationClientOption();
					// Address data is requested so MyLocationListener can build the district and
					// street text for the popup.
					option.setIsNeedAddress(true);
					option.setOpenGps(true);
					option.setAddrType("all");
					option.setCoorType("bd09ll");
					option.setScanSpan(10000); // 设置发起定位请求的间隔时间为10000ms
					mLocationClient.setLocOption(option);
					mLocationClient.start();

					// 我的位置图层
					myLocationOverlay = new locationOverlay(mMapView);
					myLocationOverlay.setData(locData);
					myLocationOverlay.enableCompass();
					mMapView.getOverlays().add(myLocationOverlay);
					mMapView.refresh();

					// 地位启动判断
					if (mLocationClient != null && mLocationClient.isStarted()) {
						isRequest = true;
						mLocationClient.requestLocation();
					} else {
						Log.d("LocSDK3", "locClient is null or not started");
					}
				}
			}
		}
	}

	/**
	 * 默认位置图层事件覆盖物
	 */
	public class locationOverlay extends MyLocationOverlay {
		/**
		 * Location marker whose tap toggles popLocation, showing the district text at the last
		 * fix.
		 */
		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			// A second tap removes the popup instead of adding it twice.
			if (popLocation.isShown()) {
				mMapView.removeView(popLocation);
				mMapView.refresh();
			} else {
				popLocation.setText(district);
				popLocation.setTextSize(18);

				MapView.LayoutParams layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, new GeoPoint(
						(int) (locData.latitude * 1E6), (int) (locData.longitude * 1E6)), 81);
				popLocation.setTextColor(getResources().getColor(R.color.white));
				mMapView.addView(popLocation, layoutParam);
			}

			return true;
		}
	}

	/**
	 * 实现定位功能接口 BDLocationListener---------------------------收取到定位后回调函数
	 */
	public class MyLocationListener implements BDLocationListener {
		/**
		 * Copies each fix into locData, rebuilds the district text and redraws. Fixes arrive every
		 * 10000 ms from setScanSpan and on each requestLocation.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || isLocationClientStop) {
				return;
			}

			locData.latitude = location.getLatitude();
			locData.longitude = location.getLongitude();
			locData.accuracy = location.getRadius();
			locData.direction = location.getDirection();

			district = "城区： " + location.getDistrict() + "  街道： " + location.getStreet();
			myLocationOverlay.setData(locData);
			mMapView.refresh();
			// Only the first fix and fixes asked for through isRequest pan the map; periodic fixes
			// just move the marker. For example, after requestLocClick, the next fix pans and
			// clears isRequest, and the fix 10 s later does not.
			if (isRequest || isFirstLoc) {
				mMapView.getController().animateTo(new GeoPoint((int) (locData.latitude * 1e6), (int) (locData.longitude * 1e6)));
				isRequest = false;
			}
			isFirstLoc = false;
		}

		public void onReceivePoi(BDLocation poiLocation) {}
	}

	/**
	 * 手动触发一次定位请求
	 */
	public void requestLocClick() {
		// Precondition: mLocationClient was created by showMyLocation; it is only called from that
		// method after the client exists.
		isRequest = true;
		mLocationClient.requestLocation();
	}

	/**
	 * 弹出单选框，单行线「16条」
	 */
	public void dialogSingle() {
		// Sixteen road names. The first is pre-checked, and choosing any one dismisses the dialog
		// and passes that name to showSingleOne.
		final String[] singleRoads = { "建政路", "思贤路", "新竹路", "天桃路", "星湖路北一里", "星湖路北二里", "鲤湾路", "华东路", "华西路", "中山路", "共和路", "民生路", "当阳街",
				"云景路", "金湖南路", "金湖北路" };
		new AlertDialog.Builder(context)
				.setTitle("选择单行道路：")
				.setSingleChoiceItems(singleRoads, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showSingleOne(singleRoads[which]);
					}
				}).setNegativeButton("取 消", null).show();

	}

	/**
	 * Search result layer whose marker tap toggles popPoiOverlay with the POI's name and address.
	 */
	private class MyPoiOverlay extends PoiOverlay {
		MKSearch mSearch;

		public MyPoiOverlay(Activity activity, MapView mapview, MKSearch search) {
			super(activity, mapview);
			mSearch = search;
		}

		/**
		 * 覆写此方法以改变默认点击行为
		 */
		@Override
		protected boolean onTap(int i) {
			// A tap on an index with no POI info is still reported as handled.
			MKPoiInfo info = getPoi(i);

			if (info != null) {
				String textString = info.name + "\n" + info.address;

				// A second tap on any result closes the open popup instead of moving it.
				if (popPoiOverlay.isShown()) {
					mMapView.removeView(popPoiOverlay);
					mMapView.refresh();
				} else {
					GeoPoint pt = info.pt;

					popPoiOverlay.setText(textString);
					popPoiOverlay.setTextSize(18);
					MapView.LayoutParams layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,pt, 81);
					popPoiOverlay.setTextColor(getResources().getColor(R.color.white));
					mMapView.addView(popPoiOverlay, layoutParam);
				}
			}
			return true;
		}
	}

	/**
	 * 地图启动时监听---------------------------实现地图生命周期管理接口
	 */
	MKMapViewListener mapViewListener = new MKMapViewListener() {

		// Every map view callback here is a no-op apart from onMapMoveFinish reading the zoom
		// level.
		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {}

		@Override
		public void onGetCurrentMap(Bitmap b) {}

		@Override
		public void onMapAnimationFinish() {}

		@Override
		public void onMapLoadFinish() {}

		@Override
		public void onMapMoveFinish() {
			mMapView.getZoomLevel();
		}
	};

	/**
	 * 地图事件点击监听---------------------------实现地图事件响应
	 */
	MKMapTouchListener mapTouchListener = new MKMapTouchListener() {
		// Any plain map click closes all three popups and hides an open side menu.
		@Override
		public void onMapClick(GeoPoint point) {
			// 点击地图，弹出窗口移除
			mMapView.removeView(popAccident);
			mMapView.removeView(popLocation);
			mMapView.removeView(popPoiOverlay);
			if (leftLayout != null && leftLayout.getVisibility() == View.VISIBLE) {
				leftLayout.setVisibility(View.GONE);
			}

			// redData is filled only while showTraffic's red lines are loaded, so the click is
			// matched to a line only then.
			if (!redData.isEmpty()) {
				showRedLineInfo(point);
			}
		}

		@Override
		public void onMapDoubleClick(GeoPoint point) {}

		@Override
		public void onMapLongClick(GeoPoint point) {}

	};

	/**
	 * 地图搜索返回事件监听---------------------------实现搜索返回事件
	 */
	public class MySearchListener implements MKSearchListener {
		/**
		 * Receives MKSearch results on the UI side. Only driving routes, POI searches and
		 * suggestions are handled; the other callbacks do nothing.
		 */
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {}

		public void onGetBusDetailResult(MKBusLineResult result, int iError) {}

		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			// Error 4 gets the ambiguity toast; error 0 with a result draws the route; any other
			// case says nothing was found.
			if (error == 4) {
				Toast.makeText(MapsActivity.this, "抱歉，结果有歧义", Toast.LENGTH_SHORT).show();
			} else if (error == 0 && res != null) {
				RouteOverlay routeOverlay = new RouteOverlay(MapsActivity.this, mMapView);
				// Only the first route of the first plan is drawn.
				routeOverlay.setData(res.getPlan(0).getRoute(0));
				// Clearing removes every layer, including events, lines and location. The map then
				// zooms to the route span and pans to its start.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(routeOverlay);
				mMapView.refresh();
				mMapView.getController().zoomToSpan(routeOverlay.getLatSpanE6(), routeOverlay.getLonSpanE6());
				mMapView.getController().animateTo(res.getStart().pt);
				
				// Nulling the field makes showTrafficText fetch and re-add the event markers
				// rather than treat the call as a toggle-off.
				accidentOverlay = null;
				showTrafficText();
			} else {
				Toast.makeText(MapsActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * 搜索中心周边信息结果
		 */
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			LogHelper.e("maps");
			// Error 100 means no results. Any other non-zero code, or a null result, shows the
			// generic error toast.
			if (iError == 100) {
				toast("抱歉，未找到结果");
			} else {
				if (iError == 0 && result != null) {
					MyPoiOverlay poiOverlay = new MyPoiOverlay(MapsActivity.this, mMapView, mMKSearch);
					poiOverlay.setData(result.getAllPoi());
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(poiOverlay);
					mMapView.refresh();

					// Pans to the first POI that has a point; POIs without one are skipped.
					for (MKPoiInfo info : result.getAllPoi()) {
						if (info.pt == null) {
							continue;
						}
						mMapView.getController().animateTo(info.pt);
						break;
					}

				} else {
					toast("搜索出错啦..");
				}

			}
		}
		
		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {}

		public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
			// Suggestions are only written to the log.
			for (MKSuggestionInfo info : result.getAllSuggestions()) {

				LogHelper.e(info.city + "  " + info.district+  "   "+ info.key);
			}
		}

		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {}

		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {}
	}

	/**
	 * 获取红色线路的点击信息
	 * 
	 * @param point
	 */
	public void showRedLineInfo(GeoPoint point) {
		// Looks up which red line was clicked, fetches its record and shows its "title" in
		// popWindow at the click point.
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			// An empty id means the click matched no line in redData, so nothing is fetched.
			final String lineId = TrafficMaps.getClickLineId(point, redData);
			if (lineId.isEmpty()) {
				return;
			}

			new AsyncTask<Object, Object, Map<String, String>>() {
				@Override
				protected Map<String, String> doInBackground(Object... arg0) {
					// The line id is appended as the "id" query parameter of the single-line
					// request.
					String trafficmap_url = ConfigUtils.baseurl + "index.php?c=map&m=trafficmap_one&id=" + lineId;
					Map<String, String> data = Common.getMapContent(trafficmap_url);
					return data;
				}

				@Override
				protected void onPostExecute(Map<String, String> data) {
					// A null or empty record shows no popup.
					if (mMapView == null || data == null || data.isEmpty()) {
						return;
					}
					popWindow.setText(data.get("title"));
					// The popup has a fixed width of 420 and wraps its height, anchored at the
					// clicked point.
					MapView.LayoutParams layoutParam = new MapView.LayoutParams(420, MapView.LayoutParams.WRAP_CONTENT, point,
							81);
					mMapView.addView(popWindow, layoutParam);
				}
			}.execute();
		}
	}

	/**** PopupOverlay 地图事件的覆盖物。目前包括：单行线、事件 ****/

	/**
	 * 0、事件的覆盖物
	 *
	 */
	private class MarkerAccidentOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * Event marker layer. A tap fills popAccident from the item title, and a tap on the map
		 * removes popWindow.
		 */
		public MarkerAccidentOverlay(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			// Removed first so the single popAccident view is never added twice.
			mMapView.removeView(popAccident);

			TextView district = (TextView) popAccident.findViewById(R.id.district);
			TextView typename = (TextView) popAccident.findViewById(R.id.typename);
			TextView title = (TextView) popAccident.findViewById(R.id.title);
			TextView addtime = (TextView) popAccident.findViewById(R.id.addtime);
			ImageView thumb = (ImageView) popAccident.findViewById(R.id.thumb);
			
			// The item is read from the accidentOverlay field, which holds the layer currently on
			// the map.
			OverlayItem item1 = accidentOverlay.getItem(index);

			// 标题格式：ID&&城区&&类型&&内容&&时间&&图片
			String[] content = item1.getTitle().split("&&", -1);
			if (content.length < 6) {
				return false;
			}
			TrafficTextID = content[0];
			district.setText(content[1]);
			typename.setText(content[2]);
			// The two characters backslash and n in the text become real line breaks.
			title.setText(content[3].replace("\\n", "\n"));
			addtime.setText(content[4]);
			
			// An image path longer than 4 characters is loaded relative to ConfigUtils.baseurl;
			// anything shorter shows the "without" drawable.
			if (content[5].length() > 4) {
				final BitmapManager bitmapManager = new BitmapManager();
				bitmapManager.loadBitmap(ConfigUtils.baseurl + content[5].trim(), thumb);
			} else {
				thumb.setImageResource(R.drawable.without);
			}

			GeoPoint geoPoint = item1.getPoint();
			MapView.LayoutParams layoutParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, geoPoint, 81);
			mMapView.addView(popAccident, layoutParam);
			return true;
		}

		/**
		 * Removes popWindow before the base handling and returns false, so the tap is not claimed
		 * by this layer.
		 */
		public boolean onTap(GeoPoint pt, MapView mapView) {
			mMapView.removeView(popWindow);
			super.onTap(pt, mapView);
			return false;
		}
	}

	/**
	 * 1、单行线的覆盖物
	 *
	 */
	class MarkerSingleOverlay extends ItemizedOverlay<OverlayItem> {
		/**
		 * One-way marker layer; a tap shows the item title in popWindow, rendered as HTML.
		 */
		public MarkerSingleOverlay(Drawable mark, MapView mapView) {
			super(mark, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			mMapView.removeView(popWindow);
			// The item is read from the markerSingleOverlay field, which showSingleMarker and
			// showSingleOne replace.
			OverlayItem item1 = markerSingleOverlay.getItem(index);

			popWindow.setText(Html.fromHtml(item1.getTitle()));
			GeoPoint pt = item1.getPoint();
			MapView.LayoutParams layoutParam = new MapView.LayoutParams(420, MapView.LayoutParams.WRAP_CONTENT, pt,
					81);
			// The popup is fixed at width 420 and anchored at the marker's point.
			mMapView.addView(popWindow, layoutParam);
			return true;
		}

		public boolean onTap(GeoPoint pt, MapView mapView) {
			mMapView.removeView(popWindow);
			super.onTap(pt, mapView);
			return false;
		}
	}

	/**
	 * Runs the route or nearby search chosen on the screen that returns with RESULT_OK. MKSearch
	 * is destroyed and rebuilt with a fresh MySearchListener each time.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestCodeMapsRoute && resultCode == Activity.RESULT_OK) {
			mMKSearch.destory();
			mMKSearch = new MKSearch(); //初始化
			mMKSearch.init(app.mBMapManager, new MySearchListener());
			
			// 是否从当前位置出发
			boolean is_start_from_here = data.getBooleanExtra("is_start_from_here",true);	
			
			MKPlanNode stNode = new MKPlanNode();
			// The start node is the app-wide "longlat" string turned into a point.
			stNode.pt = TrafficMaps.str2point(app.longlat);
			MKPlanNode enNode = new MKPlanNode();
			// The destination comes back as micro-degree extras; a missing extra defaults to 0.
			enNode.pt = new GeoPoint(data.getIntExtra("LatitudeE6", 0),data.getIntExtra("LongitudeE6", 0));
			
			// When the route does not start from here, the nodes are swapped so the chosen place
			// becomes the start.
			if (is_start_from_here) {
				mMKSearch.drivingSearch("南宁", stNode, "南宁", enNode);
			} else {
				mMKSearch.drivingSearch("南宁", enNode, "南宁", stNode);
			}
		}
		
		if (requestCode == requestCodeMapsNearly && resultCode == Activity.RESULT_OK) {
			mMKSearch.destory();
			mMKSearch = new MKSearch(); //初始化
			mMKSearch.init(app.mBMapManager, new MySearchListener());

			// Needs both a keyword and a point from app.longlat. The search covers a radius of
			// 5000 around that point, and results reach onGetPoiResult.
			if (data.getStringExtra("MapsNearlyResult")!= null && TrafficMaps.str2point(app.longlat) != null) {
				String key = data.getStringExtra("MapsNearlyResult").toString();
				mMKSearch.poiSearchNearBy(key, TrafficMaps.str2point(app.longlat), 5000);
			}else{
				toast("搜索有误");
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view saves and restores its own state alongside the activity's bundle.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 离线地图监听---------------------------
	 */
	public class MapsOffLineListener implements MKOfflineMapListener {
		/**
		 * Every offline map event falls to the default case and is ignored.
		 */
		@Override
		public void onGetOfflineMapState(int type, int state) {
			switch (type) {
			default:
				return;
			}
		}

	}

}
