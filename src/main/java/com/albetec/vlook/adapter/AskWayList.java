/*
 * Binds the ask-the-way list. Each server row map fills a recycled holder with the poster name,
 * avatar, emoticon-rendered text, time and comment count, plus a play button when the post has
 * audio. Tapping play reuses a single service intent: it overwrites the "path" extra and starts
 * MediaService with the full audio URL.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.service.MediaService;
import com.albetec.vlook.utils.BitmapManager;
import com.albetec.vlook.utils.ExpressionUtil;

import java.util.List;
import java.util.Map;

/**
 * 问路列表（index.php?c=askway&m=lists）。每行：头像 avatar、昵称 nickname（uid 为 "0" 显示游客）、
 * 内容 title（含表情代码）、语音 audio 与时长 audio_time、时间 addtime、评论数 comments。
 */
public class AskWayList extends BaseAdapter {

	public Context context;
	public List<Map<String, String>> datas;
	BitmapManager bmpManager = new BitmapManager();
	/**
	 * All rows share this one intent. Each click sets "path" just before startService, so the
	 * service receives the path of the row that was tapped.
	 */
	Intent audioIntent;

	public AskWayList(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.datas = data;
		audioIntent = new Intent(context, MediaService.class);
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.askway_item, null);
			listItemView = new ListItemView();
			listItemView.icon = (ImageView) convertView.findViewById(R.id.user_icon);
			listItemView.name = (TextView) convertView.findViewById(R.id.pinglun_username);
			listItemView.content = (TextView) convertView.findViewById(R.id.pinglun_content);
			listItemView.audio = (ImageView) convertView.findViewById(R.id.pinglun_image_audio);
			listItemView.audio_time = (TextView) convertView.findViewById(R.id.pinglun_audio_time);
			listItemView.time = (TextView) convertView.findViewById(R.id.pinglun_time);
			listItemView.num = (TextView) convertView.findViewById(R.id.askway_num);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Every row map must contain uid, avatar and audio, because getView calls equals or length
		// on them directly.
		Map<String, String> data = datas.get(position);

		// 与问路详情相同：uid 为 "0" 是游客；头像路径长于 4 个字符才加载
		if (data.get("uid").equals("0")) {
			listItemView.name.setText("游客");
		} else {
			listItemView.name.setText(data.get("nickname"));
		}
		if (data.get("avatar").length() > 4) {
			// Server paths are relative, so the root URL is prefixed, e.g. "upload/a.jpg" becomes
			// baseurl + "upload/a.jpg".
			bmpManager.loadBitmap(ConfigUtils.baseurl + data.get("avatar"), listItemView.icon);
		} else {
			listItemView.icon.setImageResource(R.drawable.user_icon);
		}

		listItemView.content.setText(SwitchExpression(context, data.get("title")));
		listItemView.time.setText(data.get("addtime"));
		// For example, comments "3" shows "评论 | 3 条".
		listItemView.num.setText("评论 | " + data.get("comments") + " 条");

		// 语音路径长于 8 个字符才算有语音
		if (data.get("audio").length() > 8) {
			listItemView.audio.setVisibility(View.VISIBLE);
			listItemView.audio_time.setVisibility(View.VISIBLE);
			// A double quote is appended to the duration, e.g. audio_time "12" shows 12".
			listItemView.audio_time.setText(data.get("audio_time") + "\"");
			final String path = ConfigUtils.baseurl + data.get("audio");
			// A new listener is set on every bind, so a recycled row always plays its current
			// item's audio.
			listItemView.audio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					audioIntent.putExtra("path", path);
					context.startService(audioIntent);
				}
			});
		} else {
			// Both views are hidden here so that a recycled row that showed audio before does not
			// keep showing it.
			listItemView.audio.setVisibility(View.GONE);
			listItemView.audio_time.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 解析表情文字
	 */
	private SpannableString SwitchExpression(Context context, String msg) {
		// The pattern matches f000 to f099 and f100 to f107, 108 codes in all, and is passed to
		// ExpressionUtil to build the styled text for msg.
		String zhengze = "f0[0-9]{2}|f10[0-7]";
		return ExpressionUtil.getExpressionString(context, msg, zhengze);
	}

	/**
	 * The holder is cached in the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	class ListItemView {
		ImageView icon;
		TextView name;
		TextView content;
		ImageView audio;
		TextView audio_time;
		TextView time;
		TextView num;
	}
}
