/*
 * Shows official traffic notices, one row per map, with the map's "title" in the content view and
 * "addtime" beside it. uploadMsg appends to the caller's list and refreshes. getCount reads
 * mList.size() directly, so the row count always follows the list.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetec.vlook.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficOfficailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Map<String, String>> mList;
	private Context mContext;
	/**
	 * Holds the holder of the row bound most recently; each getView reassigns it before use.
	 */
	private ViewHolder viewHolder;
	/**
	 * The initial HashMap is only a placeholder; getView replaces it with the row's own map.
	 */
	private Map<String, String> dataMap;
	
	
	public TrafficOfficailAdapter(Context context, List<Map<String, String>> list) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Keeps the caller's list reference, so uploadMsg mutates that same list.
		mList = list;
		dataMap = new HashMap<String, String>();
	}
	
	/**
	 * Same item as getItem, typed as a map so callers need no cast.
	 */
	public Map<String, String> GetItemData(int position){
		return mList.get(position);
	}
	
	public void uploadMsg(Map<String, String> map){
		mList.add(map);
		this.notifyDataSetChanged();
	}
	
	public void uploadMsg(List<Map<String, String>> map){
		mList.addAll(map);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates and looks up the two TextViews once per row view, caching them in the tag for
		// recycled views.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_activity_traffic_official,null);
			viewHolder.content = (TextView) convertView.findViewById(R.id.traffic_official_activity_item_content);
			viewHolder.addTime = (TextView) convertView.findViewById(R.id.traffic_official_activity_item_addtime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		dataMap = mList.get(position);
		viewHolder.content.setText(dataMap.get("title"));
		viewHolder.addTime.setText(dataMap.get("addtime"));
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView content;
		TextView addTime;
	}

}
