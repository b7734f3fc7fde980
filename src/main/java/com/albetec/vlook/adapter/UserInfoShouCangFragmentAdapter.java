/*
 * Lists saved or searched programmes. Each row map fills a recycled holder with the programme
 * name, the host nickname and an image that the shared ImageLoader fetches from the thumb URL. The
 * caller's list is used directly, so a caller that changes it must call notifyDataSetChanged to
 * update the view.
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
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 收藏 / 搜索到的节目列表。每行：图片 thumb、节目名 title、主持人 nickname。
 */
public class UserInfoShouCangFragmentAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, and getCount reads its current size on each call.
	 */
	private List<Map<String, String>> datas;

	public UserInfoShouCangFragmentAdapter(Context context, List<Map<String, String>> datas) {
		this.context = context;
		this.datas = datas;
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
		ImageView icon;
		TextView title;
		/**
		 * Shows the host nickname, not the programme name.
		 */
		TextView jiemu;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.userinfo_shoucang_fragment_adapter, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.userinfo_shoucang_item_iv_icon);
			holder.title = (TextView) convertView.findViewById(R.id.userinfo_shoucang_item_tv_title);
			holder.jiemu = (TextView) convertView.findViewById(R.id.userinfo_shoucang_item_tv_jiemu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map = datas.get(position);
		holder.title.setText(map.get("title"));
		holder.jiemu.setText(map.get("nickname"));
		// Called on every bind, so a recycled row is pointed at the thumb of its new item.
		ImageLoader.getInstance().displayImage(map.get("thumb"), holder.icon,
				ImageLoaderHelper.getDisplayImageOptions());
		return convertView;
	}
}
