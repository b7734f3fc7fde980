package com.albetec.vlook.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.ui.MyRadioKLActivity;
import com.albetec.vlook.utils.BitmapManager;
import com.albetec.vlook.utils.ToastUtils;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of hosts. Each map is read for nickname, avatar, groupid, group_tag and id.
 */
public class HostActivitydapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, String>> mList;
	private Map<String, String> maps;
	private ImageLoader mImageLoader;
	private BitmapManager mBitmapManager;

	public HostActivitydapter(Context context, List<Map<String, String>> _mList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.mList = _mList;
		maps = new HashMap<String, String>();
		mImageLoader = ImageLoader.getInstance();
		mBitmapManager = new BitmapManager();
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ImageOnClickListener implements View.OnClickListener {

		Context context;
		String path;
		Map<String, String> dataMap;

		public ImageOnClickListener(Context context, Map<String, String> dataMap) {
			this.context = context;
			this.dataMap = dataMap;
		}

		@Override
		public void onClick(View v) {
			// A groupid of "0" means the host has no group yet, so only a toast is shown. groupid
			// must be non-null.
			if (dataMap.get("groupid").equals("0")) {
				ToastUtils.showShort(context, "主持人尚未开通群！");
			} else {
				// The unread count is cleared before the group opens, so the next bind of this
				// cell reads zero and hides the badge.
				MyApplication.getInstance().getMessageDB()
						.clearNewCount(dataMap.get("group_tag"));
				Intent intent = new Intent(context, MyRadioKLActivity.class);
				intent.putExtra("host_name", dataMap.get("nickname"));
				intent.putExtra("host_id", dataMap.get("id"));
				intent.putExtra("group_id", dataMap.get("groupid"));
				intent.putExtra("group_tag", dataMap.get("group_tag"));
				context.startActivity(intent);
			}
		}

	}

	public class ViewHolder {
		ImageView imageView;
		TextView textView;
		TextView isNewTv;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(
					R.layout.item_hostactivity_gridview, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.hostactivity_gridview_item_iv);
			holder.textView = (TextView) convertView
					.findViewById(R.id.hostactivity_gridview_item_tt);
			holder.isNewTv = (TextView) convertView
					.findViewById(R.id.hostactivity_gridview_item_isnew_tt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, String> dataMap = mList.get(position);
		holder.textView.setText(dataMap.get("nickname"));

		// An avatar of eight characters or fewer is treated as no image and is not loaded. The
		// value must be non-null.
		if (dataMap.get("avatar").length() > 8) {
			mImageLoader.displayImage(dataMap.get("avatar"), holder.imageView,
					ImageLoaderHelper.getUsericonDisplayImageOptions());
		}
		holder.imageView
				.setOnClickListener(new ImageOnClickListener(context, dataMap));

		// Read from the message database on every bind, so the badge follows new messages whenever
		// the grid redraws.
		int num = MyApplication.getInstance().getMessageDB()
				.getNewCount(dataMap.get("group_tag"));
		if (num > 0) {
			holder.isNewTv.setVisibility(View.VISIBLE);
			// Counts above 99 are capped for display: 150 shows "99+" and 99 shows "99".
			if (num > 99) {
				holder.isNewTv.setText("99+");
			} else {
				String n = String.valueOf(num);
				holder.isNewTv.setText(n);
			}
		} else {
			holder.isNewTv.setVisibility(View.GONE);
		}

		return convertView;
	}
}
