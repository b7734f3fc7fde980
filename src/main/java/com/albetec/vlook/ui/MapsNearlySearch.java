/*
 * Shows a grid of nearby-search category buttons and hands the tapped button's label back as a
 * search keyword. initView registers this activity as the click listener on thirty buttons, six in
 * each of five groups. onClick handles the header's back and upload ids itself and treats any
 * other clicked view as a category Button, putting its text under the "MapsNearlyResult" extra
 * with RESULT_OK and finishing.
 */
package com.albetec.vlook.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.albetec.vlook.R;

public class MapsNearlySearch extends BaseActivity {	
	// 结果处理
	public static final int MapsNearlyResult = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps_nearlysearch);
		initView();
	}
	/**
	 * 初始化控件
	 */
	@Override
	public void initView() {
		// Runs before header_title is used on the next line, since that field comes from
		// BaseActivity.
		super.initView();
		// 设置头部标题
		header_title.setText("\u9644\u8fd1\u641c\u7d22");
		// 美食餐馆控件
		findViewById(R.id.maps_nearly_food_cc).setOnClickListener(this);
		findViewById(R.id.maps_nearly_food_xc).setOnClickListener(this);
		findViewById(R.id.maps_nearly_food_yp).setOnClickListener(this);
		findViewById(R.id.maps_nearly_food_zc).setOnClickListener(this);
		findViewById(R.id.maps_nearly_food_zz).setOnClickListener(this);
		findViewById(R.id.maps_nearly_food_xckc).setOnClickListener(this);
		
		//宾馆酒店控件
		findViewById(R.id.maps_nearly_hotel_kj).setOnClickListener(this);
		findViewById(R.id.maps_nearly_hotel_lg).setOnClickListener(this);
		findViewById(R.id.maps_nearly_hotel_ls).setOnClickListener(this);
		findViewById(R.id.maps_nearly_hotel_tj).setOnClickListener(this);
		findViewById(R.id.maps_nearly_hotel_xj).setOnClickListener(this);
		findViewById(R.id.maps_nearly_hotel_zd).setOnClickListener(this);
		
		//休闲娱乐控件
		findViewById(R.id.maps_nearly_xiuxian_dy).setOnClickListener(this);
		findViewById(R.id.maps_nearly_xiuxian_jb).setOnClickListener(this);
		findViewById(R.id.maps_nearly_xiuxian_kf).setOnClickListener(this);
		findViewById(R.id.maps_nearly_xiuxian_ktv).setOnClickListener(this);
		findViewById(R.id.maps_nearly_xiuxian_sc).setOnClickListener(this);
		findViewById(R.id.maps_nearly_xiuxian_wb).setOnClickListener(this);
		
		//交通设施控件
		findViewById(R.id.maps_nearly_traffic_ct).setOnClickListener(this);
		findViewById(R.id.maps_nearly_traffic_gj).setOnClickListener(this);
		findViewById(R.id.maps_nearly_traffic_hc).setOnClickListener(this);
		findViewById(R.id.maps_nearly_traffic_hcds).setOnClickListener(this);
		findViewById(R.id.maps_nearly_traffic_jy).setOnClickListener(this);
		findViewById(R.id.maps_nearly_traffic_tc).setOnClickListener(this);
		
		//生活服务控件
		findViewById(R.id.maps_nearly_life_atm).setOnClickListener(this);
		findViewById(R.id.maps_nearly_life_cs).setOnClickListener(this);
		findViewById(R.id.maps_nearly_life_ggcs).setOnClickListener(this);
		findViewById(R.id.maps_nearly_life_yd).setOnClickListener(this);
		findViewById(R.id.maps_nearly_life_yh).setOnClickListener(this);
		findViewById(R.id.maps_nearly_life_yy).setOnClickListener(this);
	}	
	@Override
	public void onClick(View v) {
		Button btn = null;
		Intent intent = null;
		// Only goback and header_upload are matched explicitly; every other id falls to the
		// default branch and is cast to Button.
		switch (v.getId()) {
		case R.id.goback:
			MapsNearlySearch.this.finish();
			break;
		case R.id.header_upload:
			// Opens TrafficUpload on top and leaves this screen running, unlike the other two
			// branches, which finish it.
			intent = new Intent(MapsNearlySearch.this, TrafficUpload.class);
			startActivity(intent);
			break;
		default:
			// 其余按钮均为搜索类别，把按钮文字作为搜索关键字返回
			btn = (Button)v;
			// The label text itself becomes the keyword, so changing a button's text in the layout
			// changes what gets searched.
			String searchText = btn.getText().toString();
			// This intent only carries the result; setResult hands its extras to whichever
			// activity started this one for a result, and MapsActivity is not started here.
			intent = new Intent(MapsNearlySearch.this, MapsActivity.class);
			intent.putExtra("MapsNearlyResult", searchText);
			this.setResult(Activity.RESULT_OK, intent);
			this.finish();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
