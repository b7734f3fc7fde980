/*
 * Binds grouped news rows into a list, where each map in datas holds a shared time plus up to four
 * entries keyed id1..id4, title1..title4 and thumb1..thumb4. getView inflates a row or reuses one
 * through the ListItemView holder kept in the view tag. It then counts the group's entries, shows
 * or hides the matching lines and thumbnails, and loads each thumbnail through BitmapManager from
 * ConfigUtils.baseurl plus the thumb value. Tapping the top image or the titles of entries 2 to 4
 * opens DongMengDetialWebActivity with that entry's id, while the listen button posts the row
 * position to DongMentActivity.handler.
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
import com.albetec.vlook.ui.DongMengDetialWebActivity;
import com.albetec.vlook.ui.DongMentActivity;
import com.albetec.vlook.utils.BitmapManager;

import java.util.List;
import java.util.Map;

public class DongMentListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * getCount, getItem and getView read this list directly; the constructor stores the caller's
	 * list as is, so the caller's later changes appear after notifyDataSetChanged.
	 */
	public List<Map<String, String>> datas;	
	public MyApplication app=new MyApplication();
	/**
	 * One loader is shared by every row, and each loadBitmap call targets the ImageView passed to
	 * it.
	 */
	BitmapManager bitmapManager;
	
	/**
	 * Holds the entry count of the row being bound; getView sets it to 0 before use, so the
	 * starting value of 1 does not affect binding.
	 */
	int num=1;
	public DongMentListAdapter(Context context, List<Map<String, String>> data) {
		this.mContext = context;
		this.datas = data;
		bitmapManager = new BitmapManager();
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
	
	/**
	 * Caches a row's child views so a recycled row skips findViewById; it is stored as the row's
	 * tag.
	 */
	static class ListItemView {
		public TextView news_timeTextView;
		public ImageView news_image_title;
		public TextView news_image_title_tt;
		public LinearLayout newLayout1,newLayout2,newLayout3,newLayout4;
		public TextView news_title_1,news_title_2,news_title_3,news_title_4;
		public ImageView news_listen, news_image_1,news_image_2,news_image_3,news_image_4;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// children are cached; otherwise the cached holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_news, null);
			listItemView = new ListItemView();
			listItemView.news_timeTextView=(TextView)convertView.findViewById(R.id.news_time);
			listItemView.news_image_title=(ImageView)convertView.findViewById(R.id.news_image_title);
			listItemView.news_image_title_tt=(TextView)convertView.findViewById(R.id.news_image_title_tt);
			listItemView.news_title_1=(TextView)convertView.findViewById(R.id.news_title_1);
			listItemView.news_title_2=(TextView)convertView.findViewById(R.id.news_title_2);
			listItemView.news_title_3=(TextView)convertView.findViewById(R.id.news_title_3);
			listItemView.news_title_4=(TextView)convertView.findViewById(R.id.news_title_4);
			listItemView.news_image_1=(ImageView)convertView.findViewById(R.id.news_image_1);
			listItemView.news_image_2=(ImageView)convertView.findViewById(R.id.news_image_2);
			listItemView.news_image_3=(ImageView)convertView.findViewById(R.id.news_image_3);
			listItemView.news_image_4=(ImageView)convertView.findViewById(R.id.news_image_4);
			listItemView.newLayout1=(LinearLayout)convertView.findViewById(R.id.news_line1);
			listItemView.newLayout2=(LinearLayout)convertView.findViewById(R.id.news_line2);
			listItemView.newLayout3=(LinearLayout)convertView.findViewById(R.id.news_line3);
			listItemView.newLayout4=(LinearLayout)convertView.findViewById(R.id.news_line4);
			listItemView.news_listen=(ImageView)convertView.findViewById(R.id.news_listen);
			
			// The tag must be set here so the else branch can fetch the holder when this view is
			// recycled.
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		Map<String, String> map =datas.get(position);
		
		listItemView.news_timeTextView.setText(map.get("time"));
		
		// number of news entries in this group, taken from the highest present id
		num=0;
		// For example, a map with id1 and id2 but no id3 or id4 gives num=2, and a map with none
		// of the ids keeps num=0.
		if(map.get("id4")!=null) {
			num=4;
		} else if(map.get("id3")!=null) {
			num=3;
		} else if(map.get("id2")!=null) {
			num=2;
		} else if(map.get("id1")!=null) {
			num=1;
		}
		
		// The top image starts hidden on every bind so a recycled row drops the previous group's
		// picture; at most one branch below runs, the first whose thumb value is longer than four
		// characters.
		listItemView.news_image_title.setVisibility(View.GONE);
		// With num>=1 and thumb1 longer than four characters, the top image shows thumb1 and opens
		// entry id1 when tapped; testing num first skips the thumb lookups for an empty group.
		if(num>=1 && map.get("thumb1").toString().length()>4) {
			listItemView.news_image_title.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+map.get("thumb1"), listItemView.news_image_title);
			listItemView.news_image_title.setOnClickListener(new OpenOneNewsListenOnClick(mContext, map.get("id1")));
		} else if(num>=2 && map.get("thumb2").toString().length()>4) {
			// Whatever this chain does to news_image_2..4 is reset further down, where all four
			// small images are hidden and then set again.
			listItemView.news_image_2.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+map.get("thumb2"), listItemView.news_image_2);
		} else if(num>=3 && map.get("thumb3").toString().length()>4) {
			listItemView.news_image_3.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+map.get("thumb3"), listItemView.news_image_3);
		} else if(num==4 && map.get("thumb4").toString().length()>4) {
			listItemView.news_image_4.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+map.get("thumb4"), listItemView.news_image_4);
		} else {
			listItemView.news_image_title.setVisibility(View.GONE);
			listItemView.news_image_1.setVisibility(View.GONE);
			listItemView.news_image_2.setVisibility(View.GONE);
			listItemView.news_image_3.setVisibility(View.GONE);
			listItemView.news_image_4.setVisibility(View.GONE);
		}
		
		// Entry 1's title is shown as the caption text; news_title_1 and newLayout1 are not set in
		// this method.
		if(num>=1) {
			listItemView.news_image_title_tt.setVisibility(View.VISIBLE);
			listItemView.news_image_title_tt.setText(map.get("title1"));
		}
		// Each further line needs both branches, because hiding the layout for a shorter group
		// stops a recycled row from showing a longer group's entries.
		if(num>=2) {
			listItemView.newLayout2.setVisibility(View.VISIBLE);
			listItemView.news_title_2.setVisibility(View.VISIBLE);
			listItemView.news_title_2.setText(map.get("title2"));
			listItemView.news_title_2.setOnClickListener(new OpenOneNewsListenOnClick(mContext, map.get("id2")));
		} else {
			listItemView.newLayout2.setVisibility(View.GONE);
		}
		if(num>=3) {
			listItemView.newLayout3.setVisibility(View.VISIBLE);
			listItemView.news_title_3.setVisibility(View.VISIBLE);
			listItemView.news_title_3.setText(map.get("title3"));
			listItemView.news_title_3.setOnClickListener(new OpenOneNewsListenOnClick(mContext, map.get("id3")));
		} else {
			listItemView.newLayout3.setVisibility(View.GONE);
		}
		if(num==4) {
			listItemView.newLayout4.setVisibility(View.VISIBLE);
			listItemView.news_title_4.setVisibility(View.VISIBLE);
			listItemView.news_title_4.setText(map.get("title4"));
			listItemView.news_title_4.setOnClickListener(new OpenOneNewsListenOnClick(mContext, map.get("id4")));
		} else {
			listItemView.newLayout4.setVisibility(View.GONE);
		}
		
		// All four small images are hidden first, and each is shown again only if its entry exists
		// and its thumb value is longer than four characters; for example, num=3 with an empty
		// thumb2 shows images 1 and 3.
		listItemView.news_image_1.setVisibility(View.GONE);
		listItemView.news_image_2.setVisibility(View.GONE);
		listItemView.news_image_3.setVisibility(View.GONE);
		listItemView.news_image_4.setVisibility(View.GONE);
		if(num>=1 && map.get("thumb1").toString().length()>4) {
			listItemView.news_image_1.setVisibility(View.VISIBLE);
			// thumb1 is loaded here as well as into the top image above when both qualify.
			bitmapManager.loadBitmap(ConfigUtils.baseurl+map.get("thumb1"), listItemView.news_image_1);
		} 
		
		if(num>=2 && map.get("thumb2").toString().length()>4) {
			listItemView.news_image_2.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+map.get("thumb2"), listItemView.news_image_2);
		}
		if(num>=3 && map.get("thumb3").toString().length()>4) {
			listItemView.news_image_3.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+map.get("thumb3"), listItemView.news_image_3);
		}
		if(num==4 && map.get("thumb4").toString().length()>4) {
			listItemView.news_image_4.setVisibility(View.VISIBLE);
			bitmapManager.loadBitmap(ConfigUtils.baseurl+map.get("thumb4"), listItemView.news_image_4);
		} 
		
		// The listen button passes the row position to DongMentActivity, not an entry id.
		listItemView.news_listen.setOnClickListener(new OpenNewsListenOnClick(position));
		
		return convertView;
	}
	
	/**
	 * Posts what=1 to the static DongMentActivity.handler, with the position boxed as an Integer in
	 * obj.
	 */
	private class OpenNewsListenOnClick implements View.OnClickListener {
		/**
		 * The row position passed in by getView; it is autoboxed to Integer when placed in
		 * msg.obj.
		 */
		int id;
		public OpenNewsListenOnClick(int id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Message msg=new Message();
			msg.what=1;
			msg.obj=id;
			// The static handler is read at click time, so it must be non-null when the button is
			// tapped.
			DongMentActivity.handler.sendMessage(msg);
		}
	}
	
	/**
	 * Opens the detail page for one news entry, passing its id as the news_id extra.
	 */
	private class OpenOneNewsListenOnClick implements View.OnClickListener {
		Context mContext;
		/**
		 * The constructor always overwrites this default, so a missing map id arrives as null, not
		 * as an empty string.
		 */
		String id="";
		public OpenOneNewsListenOnClick(Context context, String id) {
			mContext=context;
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, DongMengDetialWebActivity.class);
			intent.putExtra("news_id", id);
			mContext.startActivity(intent);
		}
	}

}
