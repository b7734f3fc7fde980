/*
 * Adapter that fills a ListView with traffic posts, each given as a map of strings. A row shows
 * the avatar, name, time and text with expression codes replaced, a road-state label and text
 * coloured by type, an optional thumbnail and audio clip, a map link, and an inline comment list
 * that can be expanded. The field Listid holds the id of the post whose comments are open. getView
 * reopens that panel when a recycled row shows the same id, and getPingLunList toggles it. Audio
 * clicks swap the row icon for an animation and start MediaService; stopAnimation or handler
 * message 0 puts the icon back.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.service.MediaService;
import com.albetec.vlook.ui.MapsActivity;
import com.albetec.vlook.ui.TrafficTextDetail;
import com.albetec.vlook.ui.TrafficTextPreviewImage;
import com.albetec.vlook.ui.UserInfo;
import com.albetec.vlook.utils.BitmapManager;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.ExpressionUtil;
import com.albetec.vlook.utils.ListViewUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utilsVlook.ImageLoaderHelper;
import com.albetec.vlook.utilsVlook.MainUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class TrafficTextList extends BaseAdapter implements
		MediaService.AudioAnimationListener {
	private Intent broadintent;
	/**
	 * Id of the post whose comment panel is open, or "" when none is open; getView and the async
	 * callbacks compare it with each row's list tag.
	 */
	private String Listid="";
	/**
	 * One intent reused for every playback; each click overwrites its "path" extra before starting
	 * the service.
	 */
	private Intent audioIntent;
	private int color;

	public List<Map<String, String>> datas;// 数据
	public Context context;// 上下文
	public ListItemView listItemView = null;// 自定义控件集合
	private BitmapManager bmpManager = new BitmapManager();
	/**
	 * Number of rows exposed once the data holds more than 7 items; it starts at 8 and grows
	 * through setCount.
	 */
	public int count = 8;
	private String client = "";
	private ImageLoader mImageLoader;

	/**
	 * The animation currently shown on an audio icon; each audio click replaces it with a fresh
	 * instance.
	 */
	public AnimationDrawable animationDrawable;
	private Bitmap defaultbitmap;
	private Intent intent;

	/**
	 * Static, so each new adapter replaces the handler, and message what 0 acts on the newest
	 * adapter's animation and image.
	 */
	public static Handler handler;

	public TrafficTextList(Context context, List<Map<String, String>> datas) {
		this.context = context;
		this.datas = datas;
		audioIntent = new Intent(context, MediaService.class);
		animationDrawable = (AnimationDrawable) context.getResources()
				.getDrawable(R.drawable.image_animation);
		context.getResources().getDrawable(R.drawable.without);
		defaultbitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.without);
		mImageLoader = ImageLoader.getInstance();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();
					}
					if (image != null) {
						image.setImageResource(R.drawable.audio_icon);
					}
					break;
				default:
					break;
				}
			}
		};
		// The most recently built adapter gets MediaService's animation callbacks, until a clip is
		// played from another list (imageaudioonListener takes them over).
		MediaService.mAnimationListener = this;
	}

	public void upTraffictext(List<Map<String, String>> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * With 5 items this returns 5; with 20 items it returns count, which is 8 until setCount
	 * raises it.
	 */
	public int getCount() {

		return datas.size() > 7 ? count : datas.size();
	}

	/**
	 * Adds to the current count and clamps it to the data size: count 8, setCount(8) with 12 items
	 * gives 16, clamped to 12.
	 */
	public void setCount(int count) {
		this.count += count;
		if (this.count >= datas.size()) {
			this.count = datas.size();
		}
	}

	public Object getItem(int position) {

		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows need non-null avatar, thumb, audio and id values, because length() and toString() are
	 * called on them.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The layout is chosen only when a view is inflated, so a recycled view keeps
			// whichever layout was in effect when it was created.
			int openImage = context.getSharedPreferences(ConfigUtils.Apk, Context.MODE_PRIVATE)
					.getInt("isopenimage", 0);
			if (openImage == 1) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.traffictext_item, null);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.traffictext_item1, null);
			}

			// 优化加载项
			listItemView = new ListItemView();
			listItemView.icon = (ImageView) convertView
					.findViewById(R.id.traffictext_icon);
			listItemView.name = (TextView) convertView
					.findViewById(R.id.traffictext_name);
			listItemView.time = (TextView) convertView
					.findViewById(R.id.traffictext_time);
			listItemView.content = (TextView) convertView
					.findViewById(R.id.traffictext_textcontent);
			listItemView.thumb = (ImageView) convertView
					.findViewById(R.id.traffictext_imagecontent);
			listItemView.audio = (ImageView) convertView
					.findViewById(R.id.traffictext_image_audio);
			listItemView.audio_time = (TextView) convertView
					.findViewById(R.id.traffictext_audio_time);
			listItemView.maps = (ImageView) convertView
					.findViewById(R.id.traffictext_maps);
			listItemView.roadstate = (TextView) convertView
					.findViewById(R.id.traffictext_roadstate);
			listItemView.OfficialIcon = (ImageView) convertView
					.findViewById(R.id.traffictext_official);
			listItemView.distance = (TextView) convertView
					.findViewById(R.id.distance);
			listItemView.PingLun = (TextView) convertView
					.findViewById(R.id.traffictext_PL);
			listItemView.pingLunListView = (ListView) convertView
					.findViewById(R.id.traffictext_listview);

			// close is assigned after setTag, which still works because the tag holds the same
			// holder object.
			convertView.setTag(listItemView);
			listItemView.close=(ImageView) convertView.findViewById(R.id.traffictext_close);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		Map<String, String> map = datas.get(position);
		// Avatar paths of 4 characters or fewer get the built-in placeholder; longer ones are
		// loaded from baseurl.
		if (map.get("avatar").length() > 4) {
			bmpManager.loadBitmap(ConfigUtils.baseurl + map.get("avatar"),
					listItemView.icon);
		} else {
			listItemView.icon.setImageResource(R.drawable.user_icon1);
		}
		listItemView.icon.setOnClickListener(new userIconOnLister(context, map
				.get("uid")));

		listItemView.name.setText(map.get("nickname"));
		listItemView.time.setText(map.get("addtime"));
		if (map.get("distance") != null) {
			listItemView.distance.setText(map.get("distance"));
		}

		// 为当前的评论文字进行键盘表情替换
		listItemView.content.setText(SwitchExpression(context,
				map.get("title")));

		// The client suffix is appended straight after typename in the road-state label.
		client = MainUtil.setTrafficTextClient(map.get("client")); // 通过状态为其设置客户端是来至于何处
		listItemView.roadstate
				.setText(new StringBuilder().append(map
						.get("typename")).append(client).toString());

		// One colour, looked up from typename, is applied to both the label and the post text.
		color = context.getResources().getColor(
				MainUtil.setTrafficTextColor(map.get("typename")));
		listItemView.roadstate.setTextColor(color);

		listItemView.content.setTextColor(color);

		// Thumbnail paths shorter than 8 characters hide the image; otherwise the full URL is
		// displayed and also passed to the preview screen on click.
		if (map.get("thumb").length() < 8) {
			listItemView.thumb.setVisibility(View.GONE);
		} else {
			listItemView.thumb.setVisibility(View.VISIBLE);
			String thumb = ConfigUtils.baseurl + map.get("thumb");
			mImageLoader.displayImage(thumb, listItemView.thumb,
					ImageLoaderHelper.getDisplayImageOptions());
			// 图片点击弹出大图
			listItemView.thumb.setOnClickListener(new ImageOnClickListener(
					context, thumb));
		}

		// Same length rule as the thumbnail: audio paths under 8 characters hide both the play
		// icon and the duration.
		if (map.get("audio").length() < 8) {
			listItemView.audio.setVisibility(View.GONE);
			listItemView.audio_time.setVisibility(View.GONE);
		} else {
			listItemView.audio.setVisibility(View.VISIBLE);
			String audioPath = ConfigUtils.baseurl + map.get("audio");
			// 音频播放按钮
			listItemView.audio.setOnClickListener(new imageaudioonListener(
					context, audioPath));
			// 音频图标
			listItemView.audio.setImageResource(R.drawable.audio_icon);
			// 数字
			listItemView.audio_time.setVisibility(View.VISIBLE);
			// Adds a double quote after the seconds value, so "12" is shown as 12".
			listItemView.audio_time.setText(new StringBuilder().append(
					map.get("audio_time")).append('"').toString());
		}

		// 地理位置
		listItemView.maps.setOnClickListener(new mapsonclickListener(context,
				map.get("longlat"), map.get("groupid")));

		// The post id is stored as the list's tag so async results can check that the recycled row
		// still shows this post.
		listItemView.pingLunListView.setTag(map.get("id"));
		// A recycled row that lands on the open post shows its panel again and fetches the
		// comments anew.
		if (map.get("id").toString().equals(Listid)) {
			listItemView.pingLunListView.setVisibility(View.VISIBLE);
			listItemView.close.setVisibility(View.VISIBLE);
			getdata(listItemView.pingLunListView, map.get("id").toString());
		} else {
			listItemView.pingLunListView.setVisibility(View.GONE);
			listItemView.close.setVisibility(View.GONE);
		}

		// / 评论 取消
		listItemView.PingLun.setOnClickListener(new getPingLunList(
				listItemView.pingLunListView,listItemView.close,  map));
		listItemView.PingLun.setText(map.get("comments"));
		// Replaces the comment count with the coloured HTML built by SetTrafficTextStatePL.
		listItemView.PingLun.setText(Html.fromHtml(SetTrafficTextStatePL(
				map.get("typename"), (map.get("comments")))));
		return convertView;
	}

	/**
	 * Fetches the comment list for a post with Common.getList on a background thread. The result
	 * is applied only if it is non-null, the list's tag still equals the id and Listid still
	 * equals the id, so a row that was recycled or closed in the meantime is left alone.
	 */
	public void getdata(ListView _pingLunListView,final String id) {
		final ListView pingLunListView = _pingLunListView;
		final String idString1 = new StringBuilder().append(ConfigUtils.baseurl)
				.append("index.php?c=api&m=comment_list_tid&tid=").append(id)
				.toString();
		new AsyncTask<Void, Void, List<Map<String, String>>>() {
			@Override
			protected List<Map<String, String>> doInBackground(Void... params) {
				return Common.getList(idString1);
			}

			@Override
			protected void onPostExecute(List<Map<String, String>> datas) {
				if (datas != null && id.equals(pingLunListView.getTag()) && id.equals(Listid)) {
					pingLunListView.setVisibility(View.VISIBLE);
					TrafficDatialCommentAdapter ras = new TrafficDatialCommentAdapter(
							context, datas);
					// When there are more than 4 comments, setCount(4) is called on the comment
					// adapter.
					if (datas.size() > 4) {
						ras.setCount(4);
					}

					pingLunListView.setAdapter(ras);
					// The nested ListView sits inside a list row, so its height is set explicitly
					// from its children.
					ListViewUtils.setListViewHeightBasedOnChildren(pingLunListView);
					super.onPostExecute(datas);
				}
			}

		}.execute();
	}

	// 转译表情信息
	private SpannableString SwitchExpression(Context context, String string) {
		// Matches expression codes f000 to f099 and f100 to f107.
		String zhengze = "f0[0-9]{2}|f10[0-7]";
		SpannableString spannableString = ExpressionUtil
				.getExpressionString(context, string, zhengze);
		return spannableString;
	}

	// /为文字左边的道路状态 备注其后面的客户端是来至于那里
	public String SetTrafficTextState(String type) {
		String html = type;
		if (!html.isEmpty()) {
			if (html.equals("畅通")) {
				html = "<font color=\"#02ae0a\">道路畅通" + "  | 来自微路客户端" + "</font>";
			} else if (html.equals("缓行")) {
				html = "<font color=\"#ff6600\">道路缓行" + "  | 来自微路客户端" + "</font>";
			} else if (html.equals("拥堵")) {
				html = "<font color=\"#ff0000\">道路拥堵" + "  | 来自微路客户端" + "</font>";
			} else if (html.equals("事故")) {
				html = "<font color=\"#666666\">道路事故" + "  | 来自微路客户端" + "</font>";
			} else {
				html = html + (" 来自微路客户端");
			}
		}
		return html;
	}

	// 为评论进行着色
	public String SetTrafficTextStatePL(String type, String logtext) {
		if (type == null || logtext == null) {
			return "";
		}

		String html = type;

		if (!html.isEmpty()) {
			if (html.equals("畅通")) {
				html = "<font color=\"#02ae0a\">　评论 :" + logtext + "</font>";
			} else if (html.equals("缓行")) {
				html = "<font color=\"#ff6600\">　评论 :" + logtext + "</font>";
			} else if (html.equals("拥堵")) {
				html = "<font color=\"#ff0000\">　评论 :" + logtext + "</font>";
			} else if (html.equals("事故")) {
				html = "<font color=\"#666666\">　评论 :" + logtext + "</font>";
			} else {
				html = ("　评论 ：").concat(logtext);
			}
		} else {
			html = ("　评论 ：").concat(logtext);
		}
		return html;
	}

	/**
	 * View holder stored as the row's tag so findViewById runs only when a view is first inflated.
	 */
	public class ListItemView { // 自定义控件集合
		public TextView time;
		public TextView roadstate;
		public TextView distance;
		public TextView name;
		public TextView content;
		public ImageView icon;
		public ImageView thumb;
		public ImageView audio;
		public TextView audio_time;
		public ImageView OfficialIcon;
		public ImageView maps;
		public TextView MyLocation;
		public TextView PingLun; // 评论
		public TextView ZhuanFa;
		public ListView pingLunListView;
		public ImageView close;
	}

	// 用户头像的点击事件 进入到用户信息
	public class userIconOnLister implements OnClickListener {
		String uid = "";
		Context context;

		public userIconOnLister(Context context, String uid) {
			this.uid = uid;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, UserInfo.class);
			intent.putExtra("uid", uid);
			context.startActivity(intent);
		}
	}

	// 进入到地图界面
	private class mapsonclickListener implements OnClickListener {
		String longlat = "";
		String groupidString = "";
		Context context;

		public mapsonclickListener(Context context, String loglat,
				String groupid) {
			this.context = context;
			this.longlat = loglat;
			groupidString = groupid;

		}

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(context, MapsActivity.class);
			intent.putExtra("longlat", longlat);
			intent.putExtra("groupid", groupidString);
			context.startActivity(intent);
		}
	}

	// 评论列表的点击事件 展开或收起评论
	private class getPingLunList implements OnClickListener {
		String listurl;
		ListView pingLunListView;
		ImageView imageView;
		String id;
		public getPingLunList(ListView _pingLunListView,ImageView _imageView, Map<String, String> map) {
			id=map.get("id");
			imageView=_imageView;
			pingLunListView = _pingLunListView;
			listurl = new StringBuilder().append(ConfigUtils.baseurl)
					.append("index.php?c=api&m=comment_list_tid&tid=")
					.append(map.get("id").toString()).toString();
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					imageView.setVisibility(View.GONE);
					pingLunListView.setVisibility(View.GONE);
					Listid="";
				}
			});
		}

		@Override
		public void onClick(View v) {
			// Listid is set before the fetch, so the id check in getdata passes for this post
			// while the request is running.
			Listid=id;
			new AsyncTask<Void, Void, List<Map<String, String>>>() {
				@Override
				protected List<Map<String, String>> doInBackground(
						Void... params) {
					return Common.getList(listurl);
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> datas) {

					// The panel only collapses after the fetch finishes, so a second tap on an
					// open panel closes it and clears Listid.
					if (pingLunListView.getVisibility() == View.VISIBLE) {
						pingLunListView.setVisibility(View.GONE);
						imageView.setVisibility(View.GONE);
						Listid="";
					} else {
						// A failed fetch leaves the panel hidden but keeps Listid set to this id.
						if (datas == null) {
							return;
						}
						// If the post has no comments, the panel is not opened; the detail screen
						// opens instead.
						if (datas.size() == 0) {
							Listid="";
							Intent intent=new Intent(context, TrafficTextDetail.class);
							intent.putExtra("id", id);
							context.startActivity(intent);
						} else if (id.equals(pingLunListView.getTag())) {
							imageView.setVisibility(View.VISIBLE);
							pingLunListView.setVisibility(View.VISIBLE);
							TrafficDatialCommentAdapter ras = new TrafficDatialCommentAdapter(
									context,datas);
							if (datas.size() > 4) {
								ras.setCount(4);
							}

							pingLunListView.setAdapter(ras);
							ListViewUtils.setListViewHeightBasedOnChildren(pingLunListView);
						}
					}

					super.onPostExecute(datas);
				}

			}.execute();
		}

	}

	// 转发的点击事件
	private class ZFonClickListener implements OnClickListener {
		String text;

		@SuppressWarnings("unused")
		public ZFonClickListener(String _text) {
			text = _text;
		}

		@Override
		public void onClick(View v) {

		}
	}

	// 录音播放 进入
	public class imageaudioonListener implements OnClickListener {
		String path;
		Context context;

		public imageaudioonListener(Context context, String path) {
			this.context = context;
			this.path = path;
		}

		@Override
		public void onClick(View V) {
			// Stops the previous animation and restores the previously tapped icon, so only one
			// icon animates at a time.
			animationDrawable.stop();
			if (imagetemp != null) {
				imagetemp.setImageResource(R.drawable.audio_icon);
				imagetemp = null;
			}
			animationDrawable = (AnimationDrawable) context.getResources()
					.getDrawable(R.drawable.image_animation);
			image = (ImageView) V;
			image.setImageDrawable(animationDrawable);
			// The drawable is read back from the view so that the instance started, and later
			// stopped, is the one on screen.
			animationDrawable = (AnimationDrawable) image.getDrawable();
			animationDrawable.start();
			audioIntent.putExtra("path", path);
			// Reclaims MediaService's callback for this adapter, since a newer adapter may have
			// taken it in its constructor.
			MediaService.mAnimationListener = TrafficTextList.this;
			context.startService(audioIntent);
			imagetemp = image;
		}
	}

	// 播放完毕后停止动画
	public ImageView image;
	/**
	 * Icon tapped last, restored on the next tap.
	 */
	public ImageView imagetemp;

	/**
	 * Callback from MediaService when playback ends; it does the same reset as handler message 0
	 * and then logs.
	 */
	@Override
	public void stopAnimation() {
		if (animationDrawable.isRunning()) {
			animationDrawable.stop();
		}
		if (image != null) {
			image.setImageResource(R.drawable.audio_icon);
		}
		LogHelper.e("stopAnimation");
	}

	// 点击微路大图 进入到图片预览
	private class ImageOnClickListener implements View.OnClickListener {
		String path;
		Context context;

		public ImageOnClickListener(Context context, String path) {
			this.context = context;
			this.path = path;

		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, TrafficTextPreviewImage.class);
			intent.putExtra("thumb", path);
			context.startActivity(intent);
		}
	}

}
