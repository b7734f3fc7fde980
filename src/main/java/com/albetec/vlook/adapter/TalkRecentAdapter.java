/*
 * Home-screen recent-chats list. uploadMsg swaps in a whole new list, removeData drops one row,
 * and getView binds title, preview text, time, image and unread badge. A row's unread count comes
 * from its own "count" field when present, and otherwise from MessageDB through the application
 * singleton, so every bind of a group row runs a database query.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.StringUtils;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页最近聊天列表。第 0 行是新闻（title、count，其余键为 ""），后面是群组
 * （title、thumb 图片网址、content、last_title 最后一条、last_time、group_tag）。
 * 未读数：新闻行取 count，群组取 MessageDB 里 group_tag 的新消息数。
 */
public class TalkRecentAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
	private ImageLoader mImageLoader;

	public TalkRecentAdapter(Context context) {
		this.context = context;
		mImageLoader = ImageLoader.getInstance();
	}

	// 换成新的列表并刷新
	public void uploadMsg(List<Map<String, String>> list) {
		// Only the reference is assigned, so later changes the caller makes to the list appear on
		// the next refresh.
		datas = list;
		notifyDataSetChanged();
	}

	public void removeData(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list.
		datas.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_talkrecent, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.talkrecentactivity_item_imageview);
			holder.title = (TextView) convertView.findViewById(R.id.talkrecentactivity_item_tt);
			holder.isNewTv = (TextView) convertView.findViewById(R.id.talkrecentactivity_item_isnew_tt);
			holder.content = (TextView) convertView.findViewById(R.id.talkrecentactivity_content);
			holder.time = (TextView) convertView.findViewById(R.id.talkrecentactivity_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = datas.get(position);
		holder.title.setText(map.get("title"));
		// 没有最后一条消息时显示群简介
		String lastTitle = map.get("last_title");
		// For example, an empty last_title shows the group's content text instead.
		holder.content.setText(lastTitle == null || lastTitle.isEmpty() ? map.get("content") : lastTitle);
		holder.time.setText(map.get("last_time"));

		String thumb = map.get("thumb");
		// A thumb must be longer than eight characters to be loaded. Otherwise row 0 gets the news
		// icon and every other row the default user icon, e.g. a news row with thumb "" shows the
		// news icon.
		if (thumb != null && thumb.length() > 8) {
			mImageLoader.displayImage(thumb, holder.imageView, ImageLoaderHelper.getUsericonDisplayImageOptions());
		} else if (position == 0) {
			holder.imageView.setImageResource(R.drawable.appmainselectactivity_news_icon);
		} else {
			holder.imageView.setImageResource(R.drawable.user_icon);
		}

		int num;
		// This tests whether the key is present, not its value, so a row holding "count" with an
		// empty value still skips the database.
		if (map.containsKey("count")) {
			num = StringUtils.toInt(map.get("count"));
		} else {
			// getNewCount passes the tag through String.valueOf, so a row without group_tag
			// queries for the text "null".
			num = MyApplication.getInstance().getMessageDB().getNewCount(map.get("group_tag"));
		}
		// 超过 99 显示 "99+"
		if (num > 0) {
			holder.isNewTv.setVisibility(View.VISIBLE);
			holder.isNewTv.setText(num > 99 ? "99+" : String.valueOf(num));
		} else {
			holder.isNewTv.setVisibility(View.GONE);
		}
		return convertView;
	}
}
