/*
 * Lets the user type a start or end place, runs a Baidu POI keyword search on each keystroke,
 * lists the hits and returns the chosen point to the caller as an activity result. Typing in
 * either field calls poiSearchInCity. MySearchListener.onGetPoiResult turns the reply into the
 * shared list through getListAllPoi and binds it to the ListView. A row click copies that row's
 * coordinates into LongitudeE6/LatitudeE6 and sets isChioce. The header button returns a result
 * only when isChioce is set. MKSearch is set up in initView and destroyed in onDestroy.
 */
package com.albetec.vlook.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionInfo;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//导航搜索
public class MapsRouteSearch extends BaseActivity {
	ProgressDialog progressDialog;
	ListView listView;
	/**
	 * Current result rows, each a map with keys city, name, address, LongitudeE6 and LatitudeE6;
	 * replaced by every successful search and indexed by row position on click.
	 */
	List<Map<String, Object>> list;
	EditText startText;
	EditText endText;
	private MapView mMapView = null;
	MKSearch mMKSearch = null;
	/**
	 * True when the start field holds "我的位置" and the user picks the end; a row click then writes
	 * into endText, otherwise into startText. Sent back so the caller knows which end the picked
	 * point is.
	 */
	boolean is_start_from_here = true;
	/**
	 * Coordinates of the last picked row as integer degrees times 1,000,000, so 108.3 degrees is
	 * 108300000.
	 */
	int LongitudeE6;
	int LatitudeE6;
	/**
	 * Set true only by picking a list row and cleared by every searched keystroke and by the
	 * switch button, so the header button returns a place picked after the last edit.
	 */
	boolean isChioce = false;//默认没有选择地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, which looks up views in this layout.
		setContentView(R.layout.maps_routesearch);
		initView();
	}

	public void initView() {
		super.initView();
		header_title.setText("路线搜索");
		header_upload.setImageResource(R.drawable.search_icon);
		listView = (ListView) findViewById(R.id.maps_route_resultlist);
		startText = (EditText) findViewById(R.id.maps_route_start);//起点
		endText = (EditText) findViewById(R.id.maps_route_end);//终点
		// One EditTextChange type watches both fields, so editing either one starts a search.
		findViewById(R.id.maps_route_switch).setOnClickListener(this);
		listView.setOnItemClickListener(new ListViewOnItemOnClick());
		startText.addTextChangedListener(new EditTextChange());//监听起点输入框的输入
		endText.addTextChangedListener(new EditTextChange());//监听终点输入框的输入

		//百度地图
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中！");
		list = new ArrayList<Map<String, Object>>();
		mMapView = new MapView(this);
		mMKSearch = new MKSearch();
		// Binds every search callback to MySearchListener; results arrive later, not as a return
		// value of the search calls.
		mMKSearch.init(app.mBMapManager, new MySearchListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_upload:
				// Only the picked place's coordinates are returned; the other end is "my
				// location", as given by is_start_from_here.
				if (isChioce == true) {
					Intent intent = new Intent(MapsRouteSearch.this, MapsActivity.class);
					intent.putExtra("is_start_from_here", is_start_from_here);
					intent.putExtra("LongitudeE6", LongitudeE6);
					intent.putExtra("LatitudeE6", LatitudeE6);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					toast("请选择一个详细的搜索地址！");
				}

				break;
			case R.id.goback:
				finish();
				break;
			case R.id.maps_route_switch:
				// Moves "我的位置" to the other field and clears the field being typed in. The setText
				// calls fire onTextChanged, but those two values are skipped there, so no search
				// starts. isChioce is cleared because any earlier pick belonged to the other
				// field.
				if (is_start_from_here != true) {
					startText.setText("我的位置");
					endText.setText("");
					is_start_from_here = true;
				} else {
					endText.setText("我的位置");
					startText.setText("");
					is_start_from_here = false;
				}
				isChioce = false;
				break;
			default:
				break;
		}
	}

	public class EditTextChange implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence str, int start, int before, int count) {
			String searchString = str.toString();
			// Skips the label the switch writes and empty text, so switching or clearing a field
			// sends no query.
			if (searchString.equals("我的位置") || searchString.isEmpty()) {

			} else {
				isChioce = false;
				// The city is fixed, so only matches in that city come back. Each keystroke sends
				// a new query.
				mMKSearch.poiSearchInCity("南宁", searchString);
			}
		}

	}


	public class ListViewOnItemOnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// list becomes null when the latest reply had no POIs; the click is then ignored.
			if (list != null) {
				Map<String, Object> dataMap = list.get(position);
				if (is_start_from_here != true) {
					startText.setText(dataMap.get("city") + "   " + dataMap.get("name"));
					LongitudeE6 = (Integer) dataMap.get("LongitudeE6");
					LatitudeE6 = (Integer) dataMap.get("LatitudeE6");

				} else {
					endText.setText(dataMap.get("city") + "   " + dataMap.get("name"));
					LongitudeE6 = (Integer) dataMap.get("LongitudeE6");
					LatitudeE6 = (Integer) dataMap.get("LatitudeE6");
				}
				// Must come after setText: setText fires onTextChanged, which clears isChioce and
				// starts a search on the picked text. Setting the flag last keeps the pick valid.
				isChioce = true;
			}

		}

	}

	public class MySearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {
		}

		//poi的查询数据(根据城市poi关键字搜索)
		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int iError) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Code 100 gets one toast. Code 0 with a result rebuilds the rows. Every other case
			// gets the second toast.
			if (iError == 100) {// 未找到结果
				toast("抱歉，未找到结果");
			} else if (iError == 0 && result != null) {
				// list is replaced before the adapter so that click positions match the rows
				// shown. A null list leaves the old adapter in place.
				list = getListAllPoi(result);
				if (list != null) {

					// Only city, name and address go into the row views; the coordinate keys stay
					// in the maps for the click handler.
					SimpleAdapter adapter = new SimpleAdapter(MapsRouteSearch.this, list, R.layout.maps_route_list_item,
							new String[]{"city", "name", "address",}, new int[]{R.id.maps_route_list_city,
							R.id.maps_route_list_name, R.id.maps_route_list_address});
					listView.setAdapter(adapter);
				}
			} else {
				toast("亲 。。未找到结果");
			}

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type, int error) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult result, int iError) {
			// Suggestions are only logged, not shown.
			for (MKSuggestionInfo info : result.getAllSuggestions()) {
				LogHelper.e(info.city + "  " + info.district + "   " + info.key);
			}
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
		}

	}

	/**
	 * Returns null for a null result or zero POIs, otherwise one map per POI in result order. A
	 * POI whose pt reports 108300000 stores that value boxed as an Integer under "LongitudeE6",
	 * and onItemClick casts it back.
	 */
	public List<Map<String, Object>> getListAllPoi(MKPoiResult result) {
		if (result == null || result.getNumPois() == 0) {
			return null;
		} else {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (MKPoiInfo info : result.getAllPoi()) {
				Map<String, Object> data = new HashMap<String, Object>();
				data.put("city", info.city);
				data.put("name", info.name);
				data.put("address", info.address);
				data.put("LongitudeE6", info.pt.getLongitudeE6());
				data.put("LatitudeE6", info.pt.getLatitudeE6());
				list.add(data);

			}
			return list;
		}

	}

	protected void onDestroy() {
		// The search object is released before the base teardown.
		mMKSearch.destory();
		super.onDestroy();
	}

}
