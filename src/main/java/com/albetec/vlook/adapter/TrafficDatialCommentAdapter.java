/*
 * Binds a list of comment maps to rows that show nickname, time, avatar, and either the comment
 * text or a voice-clip button with its duration. Tapping a voice button first sends empty message
 * 0 to the detail screens' audio handlers. It then resets the icon that was playing, starts a
 * fresh frame animation on the tapped icon, and starts MediaService with the clip URL as the
 * "path" extra. PingLunaudio, imagetemp and PingLunanimationDrawable are shared by all rows, so
 * only one icon animates at a time. The static handler resets that icon when any message reaches
 * it, and getCount reports the count field rather than the list size.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.service.MediaService;
import com.albetec.vlook.ui.AskWayDetial;
import com.albetec.vlook.ui.TrafficTextDetail;
import com.albetec.vlook.utils.BitmapManager;

import java.util.List;
import java.util.Map;

public class TrafficDatialCommentAdapter extends BaseAdapter {
	private Context context;
	public List<Map<String, String>> mList;
	ListItemView listItemView = null;
	/**
	 * Shared by all instances: each new adapter replaces it, and any message posted to it restores
	 * the playing icon to audio_icon and stops the animation, whatever the message holds.
	 */
	public static Handler handler;
	/**
	 * PingLunaudio is the icon of the clip last tapped; imagetemp keeps the same reference so the
	 * next tap can restore its static image.
	 */
	public ImageView PingLunaudio, imagetemp;
	public AnimationDrawable PingLunanimationDrawable;
	 Intent intent;
	BitmapManager bmpManager;
	MyApplication app = new MyApplication();
	/**
	 * Constructor and both uploadMsg overloads set this to mList.size(), but setCount can set any
	 * value; for example, setCount(0) shows no rows while mList still holds them.
	 */
	public int count = 0;
 
	    
	/**
	 * Appends one comment and re-syncs count before refreshing, otherwise getCount would keep
	 * reporting the old size and the new row would not appear.
	 */
	public void uploadMsg(Map<String, String> map){
		mList.add(map);
		count = mList.size();
		this.notifyDataSetChanged();
	}
	
	public void uploadMsg(List<Map<String, String>> map){
		mList.addAll(map);
		count = mList.size();
		this.notifyDataSetChanged();
	}
	
	public TrafficDatialCommentAdapter(Context context,
			List<Map<String, String>> mList) {
		// One Intent is reused by every audio click; only its "path" extra is overwritten before
		// each startService.
		intent = new Intent(context,MediaService.class);
		this.context = context;
		this.mList = mList;
		count= mList.size();
		// Loaded up front so the first click's stop() call has a drawable to act on.
		PingLunanimationDrawable = (AnimationDrawable) context.getResources()
				.getDrawable(R.drawable.image_animation);
		
		// The Handler binds to the Looper of the thread running this constructor, so its messages
		// are handled on that thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (PingLunaudio != null)
					PingLunaudio.setImageResource(R.drawable.audio_icon);
				if (PingLunanimationDrawable != null)
					PingLunanimationDrawable.stop();
				super.handleMessage(msg);
			}

		};
	}
	
	@Override
	public int getCount() {
		return count;
	}

	public void setCount(int num) {
		count = num;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new BitmapManager is created each time a row is bound.
		bmpManager = new BitmapManager();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.traffictext_pinglunitem, null);
			listItemView = new ListItemView();
			listItemView.name = (TextView) convertView.findViewById(R.id.pinglun_username);
			listItemView.content = (TextView) convertView.findViewById(R.id.pinglun_content);
			listItemView.time = (TextView) convertView.findViewById(R.id.pinglun_time);
			listItemView.usericon = (ImageView) convertView.findViewById(R.id.user_icon);
			listItemView.audio = (ImageView) convertView.findViewById(R.id.pinglun_image_audio);
			listItemView.audio_time = (TextView) convertView.findViewById(R.id.pinglun_audio_time);
			convertView.setTag(listItemView);
		}else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// The map must hold content, avatar and audio; a missing one throws NullPointerException
		// on the calls below.
		Map<String, String> map = mList.get(position);
		listItemView.name.setText(map.get("nickname"));
		listItemView.time.setText(map.get("addtime"));
		// Whitespace-only content, such as "  ", trims to length 0 and shows as empty text.
		if(map.get("content").trim().length()>0){
			listItemView.content.setText(map.get("content"));
		}else{
			listItemView.content.setText("");
		}
		
		Map<String, String> dataMap = mList.get(position); 
		
		// Avatars longer than 4 characters are treated as paths appended to ConfigUtils.baseurl; a
		// value such as "" or "null" falls back to the default icon.
		if (dataMap.get("avatar").length() > 4) {
		bmpManager.loadBitmap(ConfigUtils.baseurl
					+ dataMap.get("avatar"), listItemView.usericon);
		}else{
			listItemView.usericon.setImageResource(R.drawable.user_icon);
		}
		
		// Audio values longer than 8 characters count as a clip. Both branches set all three
		// visibilities because a recycled row keeps the previous row's state.
		if (dataMap.get("audio").length() > 8) {
			listItemView.audio.setVisibility(View.VISIBLE);
			listItemView.content.setVisibility(View.GONE);
			String pathString = ConfigUtils.baseurl + dataMap.get("audio");
			listItemView.audio.setOnClickListener(new audioOnClickListener(context, pathString));
			listItemView.audio_time.setVisibility(View.VISIBLE);
			// The duration gets a trailing double-quote mark, e.g. "12" shows as 12".
			listItemView.audio_time.setText(map.get("audio_time")+"\"");
		}
		else {
			listItemView.audio.setVisibility(View.GONE);
			listItemView.audio_time.setVisibility(View.GONE);
			listItemView.content.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * One listener per bound row, holding the full clip URL for that row.
	 */
	private class audioOnClickListener implements View.OnClickListener {
		Context context;
		String path;

		public audioOnClickListener(Context context, String path) {
			this.context = context;
			this.path = path;
		}

		@Override
		public void onClick(View v) {
			// Detail screens are told first so their own playback icons reset before this adapter
			// starts a new clip.
			if(TrafficTextDetail.hanlerAudio!=null)
			TrafficTextDetail.hanlerAudio.sendEmptyMessage(0);
			if(AskWayDetial.hanlerAudio!=null)
			AskWayDetial.hanlerAudio.sendEmptyMessage(0);
			// Stops the running animation and restores the previously tapped icon before switching
			// to the new one.
			PingLunanimationDrawable.stop();
			if (imagetemp != null) {
				imagetemp.setImageResource(R.drawable.audio_icon);
				imagetemp = null;
			}

			// A freshly loaded AnimationDrawable is attached to the tapped icon instead of
			// restarting the stopped one.
			PingLunanimationDrawable = (AnimationDrawable) context
					.getResources().getDrawable(R.drawable.image_animation);
			PingLunaudio = (ImageView) v;
			PingLunaudio.setImageDrawable(PingLunanimationDrawable);
			PingLunanimationDrawable.start();
			intent.putExtra("path", path); 
			context.startService(intent);

			// Remembered so the next click or handler message can restore this icon.
			imagetemp = PingLunaudio;
		}
	}
	
	public class ListItemView {  
        public TextView name;
        public TextView time;
        public TextView content;
        public TextView audio_time;
        public ImageView usericon;
        public ImageView audio;
    } 

}
