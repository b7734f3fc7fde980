/*
 * Binds message rows, each a string map, to traffictext_pinglunitem views that show the sender's
 * name, the time, an avatar, and either text or a playable voice clip. Tapping the avatar opens
 * UserInfo for the row's from_uid; tapping a voice icon swaps it for an animation and starts
 * MediaService with the clip URL. The animating icon and its animation are kept in adapter fields,
 * and the static handler resets them on any message, so the end of playback is signalled by
 * posting to that handler. The row count comes from the count field, not directly from datas.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.service.MediaService;
import com.albetec.vlook.ui.UserInfo;
import com.albetec.vlook.utils.BitmapManager;

import java.util.List;
import java.util.Map;

public class UserPrivateLetterList extends BaseAdapter {
	ListItemView listItemView = null;
	MyApplication app = new MyApplication();
	private Context context;
	public List<Map<String, String>> datas;
	BitmapManager bmpManager;
	/**
	 * Taken from datas.size() at construction. getCount returns this value, so after datas grows
	 * or shrinks, setCount must be called before notifyDataSetChanged.
	 */
	public int count = 0;
	Intent intent;

	public UserPrivateLetterList(Context context, List<Map<String, String>> data) {
		// One MediaService intent is kept for the adapter's lifetime; each voice click overwrites
		// its path extra before starting the service.
		intent = new Intent(context, MediaService.class);
		this.context = context;
		this.datas = data;
		this.count = datas.size();
		PingLunanimationDrawable = (AnimationDrawable) context.getResources()
				.getDrawable(R.drawable.image_animation);
		// The handler is static, so each new adapter replaces the previous one's. Any message
		// restores the audio icon and stops the animation.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (null != PingLunaudio) {
					PingLunaudio.setImageResource(R.drawable.audio_icon);
				}
				if (null != PingLunanimationDrawable) {
					PingLunanimationDrawable.stop();
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public int getCount() {
		return count;
	}

	public void setCount(int temp) {
		this.count = temp;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		bmpManager = new BitmapManager();
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.traffictext_pinglunitem, null);
			listItemView = new ListItemView();
			listItemView.name = (TextView) contentView
					.findViewById(R.id.pinglun_username);
			listItemView.content = (TextView) contentView
					.findViewById(R.id.pinglun_content);
			listItemView.time = (TextView) contentView
					.findViewById(R.id.pinglun_time);
			listItemView.usericon = (ImageView) contentView
					.findViewById(R.id.user_icon);
			listItemView.audio = (ImageView) contentView
					.findViewById(R.id.pinglun_image_audio);// 显示动画的控件
			listItemView.audio_time = (TextView) contentView
					.findViewById(R.id.pinglun_audio_time);
			contentView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) contentView.getTag();
		}
		Map<String, String> map = datas.get(position);
		listItemView.name.setText(map.get("nickname"));
		listItemView.time.setText(map.get("addtime"));

		// The title must be non-null; a blank title such as "  " is shown as empty text.
		if (map.get("title").trim().length() > 0) {
			listItemView.content.setText(map.get("title"));
		} else {
			listItemView.content.setText("");
		}
		// 头像
		Map<String, String> data = datas.get(position);
		// Avatar paths of four characters or fewer fall back to the bundled user_icon. The default
		// is set explicitly because the view may be recycled.
		if (data.get("avatar").length() > 4) {
			bmpManager.loadBitmap(ConfigUtils.baseurl + data.get("avatar"),
					listItemView.usericon);
		} else {
			listItemView.usericon.setImageResource(R.drawable.user_icon);
		}
		listItemView.usericon.setOnClickListener(new userIconOnLister(context,
				data.get("from_uid")));
		// 语音点击事件
		if (data.get("audio").length() > 8) {
			// An audio path longer than 8 characters makes the row a voice message: the text is
			// hidden, the icon is wired to play the clip, and audio_time gets a trailing quote, so
			// 12 is shown as 12".
			listItemView.audio.setVisibility(View.VISIBLE);
			listItemView.content.setVisibility(View.GONE);
			String pathString = ConfigUtils.baseurl + data.get("audio");
			listItemView.audio.setOnClickListener(new audioOnClickListener(
					context, pathString));
			listItemView.audio_time.setVisibility(View.VISIBLE);
			listItemView.audio_time.setText(map.get("audio_time") + "\"");
		} else {
			listItemView.audio.setVisibility(View.GONE);
			listItemView.audio_time.setVisibility(View.GONE);
			listItemView.content.setVisibility(View.VISIBLE);
		}
		return contentView;
	}

	public AnimationDrawable PingLunanimationDrawable;
	public static Handler handler;
	public ImageView PingLunaudio;
	public ImageView imagetemp;

	/**
	 * Caches a row's child views and is stored in the row's tag, so recycled views skip
	 * findViewById.
	 */
	public class ListItemView { // 自定义控件集合
		public TextView name;
		public TextView content;
		public TextView time;
		public ImageView usericon;
		public ImageView audio;
		public TextView audio_time;
	}

	public class userIconOnLister implements OnClickListener {
		String uid = "";
		Context context;

		public userIconOnLister(Context context, String uid) {
			this.uid = uid;
			this.context = context;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(context, UserInfo.class);
			intent.putExtra("uid", uid);
			context.startActivity(intent);
		}
	}

	/**
	 * 语音click事件
	 * 
	 */
	private class audioOnClickListener implements OnClickListener {
		Context context;
		String path;

		public audioOnClickListener(Context context, String audioPath) {
			this.context = context;
			this.path = audioPath;
		}

		@Override
		public void onClick(View arg0) {
			// Stopping the previous animation and restoring the previous icon first keeps only one
			// row animating at a time. A fresh AnimationDrawable is then loaded, so the handler's
			// later stop call acts on this clip's animation.
			PingLunanimationDrawable.stop();
			if (imagetemp != null) {
				imagetemp.setImageResource(R.drawable.audio_icon);
				imagetemp = null;
			}
			PingLunanimationDrawable = (AnimationDrawable) context
					.getResources().getDrawable(R.drawable.image_animation);
			PingLunaudio = (ImageView) arg0;
			PingLunaudio.setImageDrawable(PingLunanimationDrawable);
			PingLunanimationDrawable.start();
			intent.putExtra("path", path);
			context.startService(intent);
			// imagetemp remembers the animating view so the next voice click can reset its icon.
			imagetemp = PingLunaudio;
		}
	}
}
