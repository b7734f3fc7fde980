/*
 * Home-screen group list with a fixed number of rows: one per entry of groupNames, each shown with
 * the icon at the same index. changDate replaces the per-row summary list. For each position,
 * getView fills the last message, time and unread badge from the summary map at that position when
 * one exists, and leaves them empty otherwise.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.vlook.R;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页群组列表：固定的群名与图标（两数组同序），每行另显示最后一条消息、时间和未读数。
 * changDate 收到 index.php?c=talk&m=home 的 JSON 数组，第 i 个对象对应第 i 个群，
 * 读 last_title、last_time、count。
 */
public class AppMainSelectAdapter extends BaseAdapter {
	private Context context;
	private String[] groupNames;
	private int[] groupIcons;
	/**
	 * Starts empty so getView works before the first changDate call. Rows past its size show blank
	 * texts and no badge.
	 */
	private List<Map<String, String>> datas = new ArrayList<Map<String, String>>();

	public AppMainSelectAdapter(Context context, String[] groupNames, int[] groupIcons) {
		this.context = context;
		this.groupNames = groupNames;
		this.groupIcons = groupIcons;
	}

	public void changDate(String json) {
		// The parsed list replaces the old one whole. The row count stays groupNames.length
		// however many entries the JSON has.
		datas = Common.strtolist(json);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// groupIcons must be at least this long, since getView indexes it with the same position.
		return groupNames.length;
	}

	@Override
	public Object getItem(int position) {
		return groupNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView imageView;
		TextView title;
		TextView isNewTv;
		TextView content;
		TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_appmainselectactivity, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.appmainselectactivity_item_imageview);
			holder.title = (TextView) convertView.findViewById(R.id.appmainselectactivity_item_tt);
			holder.isNewTv = (TextView) convertView.findViewById(R.id.appmainselectactivity_item_isnew_tt);
			holder.content = (TextView) convertView.findViewById(R.id.appmainselectactivity_content);
			holder.time = (TextView) convertView.findViewById(R.id.appmainselectactivity_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imageView.setImageResource(groupIcons[position]);
		holder.title.setText(groupNames[position]);

		int num = 0;
		if (position < datas.size()) {
			Map<String, String> map = datas.get(position);
			holder.content.setText(map.get("last_title"));
			holder.time.setText(map.get("last_time"));
			num = StringUtils.toInt(map.get("count"));
		} else {
			holder.content.setText("");
			holder.time.setText("");
		}
		// 超过 99 显示 "99+"
		if (num > 0) {
			// For example, count "7" shows 7. A zero or negative count falls to the else branch,
			// where GONE hides the badge and frees its space.
			holder.isNewTv.setVisibility(View.VISIBLE);
			holder.isNewTv.setText(num > 99 ? "99+" : String.valueOf(num));
		} else {
			holder.isNewTv.setVisibility(View.GONE);
		}
		return convertView;
	}
}
