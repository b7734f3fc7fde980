/*
 * Binds a list of string maps to news rows, each showing a time and up to four news items with
 * titles and thumbnails. getView reuses a view holder kept in the row's tag, counts the items a
 * map carries by testing "id4" down to "id1", and then shows or hides the matching lines and
 * images. Tapping a title or the lead image opens the detail web activity for that item's id,
 * while the listen icon posts the row position to NewsActivity's static handler. Thumbnails are
 * loaded through one shared BitmapManager from ConfigUtils.baseurl plus the stored path.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.ui.NewsActivity;
import com.albetec.vlook.ui.NewsDetialWebActivity;
import com.albetec.vlook.utils.BitmapManager;

import java.util.List;
import java.util.Map;

public class NewsListAdapter extends BaseAdapter {

	public MyApplication app = new MyApplication();

	private Context context;
	/**
	 * Held by reference, not copied, so getCount and getItem always read whatever the caller
	 * currently keeps in this list.
	 */
	public List<Map<String, String>> datas;

	public NewsListAdapter(Context context,
			List<Map<String, String>> data) {
		this.context = context;
		this.datas = data;
		bitmapManager= new BitmapManager();

	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	/**
	 * The id is just the position, so it is not stable when items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}
	/**
	 * A single BitmapManager serves every row this adapter binds.
	 */
	BitmapManager bitmapManager;
	/**
	 * Overwritten on every getView call, so it only holds the item count of the row being bound at
	 * that moment.
	 */
	int num=1;
	public View getView(int position, View view, ViewGroup arg2) {
		ListItemView listItemView = null;
		// Child views are looked up once per inflated row and cached in the tag, so recycled rows
		// skip findViewById.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_activity_news, null);
			listItemView = new ListItemView();
			listItemView.news_timeTextView = (TextView) view
					.findViewById(R.id.news_time);
			listItemView.news_image_title = (ImageView) view
					.findViewById(R.id.news_image_title);
			listItemView.news_image_title_tt = (TextView) view
					.findViewById(R.id.news_image_title_tt);
			listItemView.news_title_1 = (TextView) view
					.findViewById(R.id.news_title_1);
			listItemView.news_title_2 = (TextView) view
					.findViewById(R.id.news_title_2);
			listItemView.news_title_3 = (TextView) view
					.findViewById(R.id.news_title_3);
			listItemView.news_title_4 = (TextView) view
					.findViewById(R.id.news_title_4);
			listItemView.news_image_1 = (ImageView) view
					.findViewById(R.id.news_image_1);
			listItemView.news_image_2 = (ImageView) view
					.findViewById(R.id.news_image_2);
			listItemView.news_image_3 = (ImageView) view
					.findViewById(R.id.news_image_3);
			listItemView.news_image_4 = (ImageView) view
					.findViewById(R.id.news_image_4);
			listItemView.newLayout1=(LinearLayout) view .findViewById(R.id.news_line1);
			listItemView.newLayout2=(LinearLayout) view .findViewById(R.id.news_line2);
			listItemView.newLayout3=(LinearLayout) view .findViewById(R.id.news_line3);
			listItemView.newLayout4=(LinearLayout) view .findViewById(R.id.news_line4);
			listItemView.news_listen = (ImageView) view
					.findViewById(R.id.news_listen);	
			view.setTag(listItemView);
		} else {
			listItemView = (ListItemView) view.getTag();
		}
		Map<String, String> data = datas.get(position);
		listItemView.news_timeTextView.setText(data.get("time"));
		
		// The count is the highest id key present, checked from the top: a map with id1, id2 and
		// id3 gives 3, and one with only id2 still gives 2.
		if (data.get("id4")!=null) {
			num=4;
		}else if (data.get("id3")!=null) {
			num=3;
		}else if (data.get("id2")!=null) {
			num=2;
		}else if (data.get("id1")!=null) {
			num=1;
		}else {
			num=0;
		}
		
		
		// Hidden first so a recycled row does not keep the lead image from its previous item.
		listItemView.news_image_title.setVisibility(View.GONE);
		// A path of 4 characters or fewer counts as no image; thumbN must be present for each N
		// tested, since toString is called on it. Only the first matching branch runs: with num 3,
		// a short thumb1 and a long thumb2, news_image_2 is shown and the lead image stays hidden.
		if (num>=1&&data.get("thumb1").toString().length()>4) {
			listItemView.news_image_title.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+data.get("thumb1"),listItemView.news_image_title);
			listItemView.news_image_title
					.setOnClickListener(new OpenOneNewsListenOnClick(context,data
							.get("id1")));
		}else if (num>=2&&data.get("thumb2").toString().length()>4) {
			listItemView.news_image_2.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+data.get("thumb2"),listItemView.news_image_2);
		}else if (num>=3&&data.get("thumb3").toString().length()>4) {
			listItemView.news_image_3.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+data.get("thumb3"),listItemView.news_image_3);
		}else if (num==4&&data.get("thumb4").toString().length()>4) {
			listItemView.news_image_4.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+data.get("thumb4"),listItemView.news_image_4);
		}else {
			listItemView.news_image_title.setVisibility(View.GONE);
			listItemView.news_image_1.setVisibility(View.GONE);
			listItemView.news_image_2.setVisibility(View.GONE);
			listItemView.news_image_3.setVisibility(View.GONE);
			listItemView.news_image_4.setVisibility(View.GONE);
		}
		// The lead title takes title1 whenever the row has at least one item.
		if (num>=1) {
			listItemView.news_image_title_tt.setVisibility(View.VISIBLE);
			listItemView.news_image_title_tt.setText(data.get("title1"));
		}else {
			listItemView.news_image_title_tt.setVisibility(View.GONE);
		}
		
		// recycled rows may have had their lines hidden, so show them again when needed
		if (num>=2) {
			listItemView.newLayout2.setVisibility(View.VISIBLE);
			listItemView.news_title_2.setVisibility(View.VISIBLE);
			listItemView.news_title_2.setText(data.get("title2"));
			listItemView.news_title_2
					.setOnClickListener(new OpenOneNewsListenOnClick(context,data
							.get("id2")));
		}else {
			listItemView.newLayout2.setVisibility(View.GONE);
		}
		if (num>=3) {
			listItemView.newLayout3.setVisibility(View.VISIBLE);
			listItemView.news_title_3.setVisibility(View.VISIBLE);
			listItemView.news_title_3.setText(data.get("title3"));
			listItemView.news_title_3
					.setOnClickListener(new OpenOneNewsListenOnClick(context,data
							.get("id3")));
		}else {
			listItemView.newLayout3.setVisibility(View.GONE);
		}
		
		if (num==4) {
			listItemView.newLayout4.setVisibility(View.VISIBLE);
			listItemView.news_title_4.setVisibility(View.VISIBLE);
			listItemView.news_title_4.setText(data.get("title4"));
			listItemView.news_title_4
					.setOnClickListener(new OpenOneNewsListenOnClick(context,data
							.get("id4")));
		}else {
			listItemView.newLayout4.setVisibility(View.GONE);
		}

		// All four small images are reset after the branch chain above, so their final visibility
		// comes only from the independent checks below.
		listItemView.news_image_1.setVisibility(View.GONE);
		listItemView.news_image_2.setVisibility(View.GONE);
		listItemView.news_image_3.setVisibility(View.GONE);
		listItemView.news_image_4.setVisibility(View.GONE);
		
		// Unlike the chain above, each check stands alone, so any mix of the four thumbnails can
		// be visible at once.
		if (num>=1&&data.get("thumb1").toString().length()>4) {
			listItemView.news_image_1.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+data.get("thumb1"),listItemView.news_image_1);
		}
		if (num>=2&&data.get("thumb2").toString().length()>4) {
			listItemView.news_image_2.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+data.get("thumb2"),listItemView.news_image_2);
		}
		if (num>=3&&data.get("thumb3").toString().length()>4) {
			listItemView.news_image_3.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+data.get("thumb3"),listItemView.news_image_3);
		}
		if (num==4&&data.get("thumb4").toString().length()>4) {
			listItemView.news_image_4.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+data.get("thumb4"),listItemView.news_image_4);
		}

		// A new listener per bind captures the current position, so a recycled view never reports
		// the row it showed before.
		listItemView.news_listen
				.setOnClickListener(new OpenNewsListenOnClick(position));

		return view;
	}

	/**
	 * Holder for one row's child views, stored as the row view's tag.
	 */
	static class ListItemView {
		public TextView news_timeTextView;
		public ImageView news_image_title;
		public TextView news_image_title_tt;
		public TextView news_title_1;
		public TextView news_title_2;
		public TextView news_title_3;
		public TextView news_title_4;
		public ImageView news_image_1;
		public ImageView news_image_2;
		public ImageView news_image_3;
		public ImageView news_image_4;
		public ImageView news_listen;
		public LinearLayout newLayout1;
		public LinearLayout newLayout2;
		public LinearLayout newLayout3;
		public LinearLayout newLayout4;
	}

	
	/**
	 * Opens the detail activity with the bound id as the "news_id" extra; the id is null when that
	 * key is absent from the map.
	 */
	private class OpenOneNewsListenOnClick implements View.OnClickListener {
		String id = "";
		Context context;

		public OpenOneNewsListenOnClick(Context context, String id) {
			this.context = context;
			this.id = id;
		}

		public void onClick(View v) {
			Intent intent = new Intent(context,NewsDetialWebActivity.class);
			intent.putExtra("news_id", id);
			context.startActivity(intent);

		}
	}
	
	private class OpenNewsListenOnClick implements View.OnClickListener {
		int id;

		public OpenNewsListenOnClick(int id) {
			this.id = id;
		}

		/**
		 * Sends what 1 with the row position boxed as an Integer; NewsActivity.handler must be set
		 * before the icon is tapped.
		 */
		public void onClick(View v) {
			Message message = new Message();
			message.what = 1;
			message.obj = id;
			NewsActivity.handler.sendMessage(message);
		
		}
	}
	
}
