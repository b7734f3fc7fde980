/*
 * Lets the user mark cities from R.array.city_name as downloaded, and keeps that set in the
 * "offline_citys" preference. The local list's adapter holds the marked names, and each change
 * goes through localAdapter and then saveCitys, which writes the adapter's current items back as
 * one comma-joined string. select stores the picked index in selected, which the start and stop
 * buttons read. city_name and city_id are read by the same index, so both arrays need the same
 * order and length.
 */
package com.albetec.vlook.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Offline maps. The map SDK stand-in has no offline map data, so this keeps only the list of
 * cities marked as downloaded (preference "offline_citys", names joined by ","): pick a city from
 * R.array.city_name, "start" adds it, "stop" takes it out again, and each row of the local list
 * can be removed.
 */
public class MapsOffline extends BaseActivity {
	/**
	 * Parallel arrays: cityIds[i] is shown as the id of cityNames[i].
	 */
	private String[] cityNames, cityIds;
	/**
	 * -1 until a city is picked. While it is -1, start shows a prompt and stop does nothing.
	 */
	private int selected = -1;
	private TextView cityText, cityIdText, stateText;
	private ArrayAdapter<String> localAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
		initView();
		cityNames = getResources().getStringArray(R.array.city_name);
		cityIds = getResources().getStringArray(R.array.city_id);
		cityText = (TextView) findViewById(R.id.city);
		cityIdText = (TextView) findViewById(R.id.cityid);
		stateText = (TextView) findViewById(R.id.state);
		findViewById(R.id.start).setOnClickListener(this);
		findViewById(R.id.stop).setOnClickListener(this);

		ListView allCityList = (ListView) findViewById(R.id.allcitylist);
		allCityList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, cityNames));
		allCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(position);
			}
		});

		String saved = getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE).getString(
				"offline_citys", "");
		List<String> localCitys = new ArrayList<String>();
		// An empty preference would split into one empty name, so it is skipped. Example: "A,B"
		// becomes the two rows A and B.
		if (!saved.isEmpty()) {
			localCitys.addAll(Arrays.asList(saved.split(",")));
		}
		localAdapter = new ArrayAdapter<String>(this, R.layout.offline_localmap_list, R.id.title,
				localCitys) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				((TextView) view.findViewById(R.id.ratio)).setText("已下载");
				// The remove listener is set again on each getView, so a recycled row removes the
				// city it shows now.
				final String name = getItem(position);
				view.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeCity(name);
					}
				});
				return view;
			}
		};
		((ListView) findViewById(R.id.localmaplist)).setAdapter(localAdapter);
	}

	private void select(int position) {
		selected = position;
		cityText.setText(cityNames[position]);
		cityIdText.setText(cityIds[position]);
		// getPosition compares names with equals, so the download state is found by name, not by
		// index.
		stateText.setText(localAdapter.getPosition(cityNames[position]) >= 0 ? "已下载" : "未下载");
	}

	private void removeCity(String name) {
		localAdapter.remove(name);
		saveCitys();
	}

	private void saveCitys() {
		List<String> names = new ArrayList<String>();
		// The names are read back from the adapter, so the saved order follows the list on screen.
		for (int i = 0; i < localAdapter.getCount(); i++) {
			names.add(localAdapter.getItem(i));
		}
		getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE).edit()
				.putString("offline_citys", TextUtils.join(",", names)).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			if (selected < 0) {
				toast("请先选择城市");
			} else if (localAdapter.getPosition(cityNames[selected]) < 0) {
				localAdapter.add(cityNames[selected]);
				saveCitys();
				stateText.setText("已下载");
			}
			break;
		case R.id.stop:
			if (selected >= 0) {
				// Removing a name that is not listed leaves the adapter unchanged, but the
				// preference is still written again.
				removeCity(cityNames[selected]);
				stateText.setText("未下载");
			}
			break;
		default:
			// Any other click is passed on to BaseActivity.
			super.onClick(v);
			break;
		}
	}
}
