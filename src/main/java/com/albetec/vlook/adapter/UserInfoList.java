/*
 * Binds a list of traffic-post rows, each a string map, to item_userinfo views for a list. getView
 * reuses row views through a holder kept in the view tag, fills the text, image, audio and status
 * fields from the row's map, and attaches click listeners that open the map, the image preview,
 * the posting screen or a share dialog. SetTrafficTextState and SetTrafficTextStatePL turn the
 * row's typename into HTML font markup for the status and comment labels. The delete listener asks
 * for confirmation, sends an HTTP GET off the main thread and, on success, removes the row from
 * datas and refreshes the list.
 */
package com.albetec.vlook.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.ui.MapsActivity;
import com.albetec.vlook.ui.Talk;
import com.albetec.vlook.ui.TrafficTextPreviewImage;
import com.albetec.vlook.utils.BitmapManager;
import com.albetec.vlook.utils.ExpressionUtil;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utilsVlook.ShareUtils;

import java.util.List;
import java.util.Map;

public class UserInfoList extends BaseAdapter {
	/**
	 * Holds the holder of the row most recently bound; getView overwrites it on every call, so it
	 * only describes the row being bound during a single getView.
	 */
	ListItemView listItemView = null;
	private Context context;
	/**
	 * Public and changed by the delete flow; anyone else who changes it must call
	 * notifyDataSetChanged so getCount and getView read the same list.
	 */
	public List<Map<String, String>> datas;
	BitmapManager bmpManager;

	public UserInfoList(Context context, List<Map<String, String>> data) {
		this.context = context;
		this.datas = data;
		bmpManager = new BitmapManager();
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

	private MyApplication app;
	/**
	 * Shared by the MyLocation listener, which replaces it with a new Intent on every click.
	 */
	Intent intent;

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		// A null contentView means there is no recycled row, so the layout is inflated and its
		// child views are cached in a ListItemView tag, letting later binds skip findViewById.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.item_userinfo, null);
			listItemView = new ListItemView();
			listItemView.content = (TextView) contentView
					.findViewById(R.id.traffictext_textcontent);// 路况信息
			listItemView.thumb = (ImageView) contentView
					.findViewById(R.id.traffictext_imagecontent);// 路况中图片
			listItemView.audio = (ImageView) contentView
					.findViewById(R.id.traffictext_image_audio);// 路况中音频
			listItemView.maps = (ImageView) contentView
					.findViewById(R.id.traffictext_maps);// 路况中的位置信息
			listItemView.roadstate = (TextView) contentView
					.findViewById(R.id.traffictext_roadstate);// 路况状态
			listItemView.MyLocation = (TextView) contentView
					.findViewById(R.id.traffictext_mylocation);// 我的位置
			listItemView.PingLun = (TextView) contentView
					.findViewById(R.id.traffictext_PL);// 评论
			listItemView.ZhuanFa = (TextView) contentView
					.findViewById(R.id.traffictext_ZF);// 转发
			listItemView.delete = (TextView) contentView
					.findViewById(R.id.userinfo_delete);// 删除
			listItemView.time = (TextView) contentView
					.findViewById(R.id.userinfo_time);// 时间
			contentView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) contentView.getTag();
		}

		Map<String, String> data = datas.get(position);
		// Only the poster sees the time and delete controls: a row whose uid differs from the uid
		// returned by getSpUtil().getUid(), including a row with no uid, hides both. Both branches
		// set visibility because a recycled view keeps the previous row's state.
		String uid = MyApplication.getInstance().getSpUtil().getUid();
		if (!uid.equals(data.get("uid"))) {
			listItemView.time.setVisibility(View.GONE);
			listItemView.delete.setVisibility(View.GONE);
		} else {
			listItemView.time.setVisibility(View.VISIBLE);
			listItemView.delete.setVisibility(View.VISIBLE);
		}

		listItemView.content.setText(SwitchExpression(context,
				data.get("title")));

		// 时间
		listItemView.time.setText(data.get("addtime"));

		// 图片
		if (data.get("thumb").length() < 8) {
			// Paths shorter than 8 characters count as no image. An empty string hides the
			// thumbnail, while "upload/a.jpg" (12 characters) is loaded from ConfigUtils.baseurl.
			// The row must carry non-null thumb and audio values, because length() is called on
			// both and audio uses the same rule.
			listItemView.thumb.setVisibility(View.GONE);
		} else {
			listItemView.thumb.setVisibility(View.VISIBLE);
			// The same full URL is loaded into the thumbnail and handed to the preview listener.
			String pathString = ConfigUtils.baseurl + data.get("thumb");
			bmpManager.loadBitmap(ConfigUtils.baseurl + data.get("thumb"),
					listItemView.thumb);
			listItemView.thumb
					.setOnClickListener(new ImageOnClickListener(context,
							pathString));
		}
		// 语音
		if (data.get("audio").length() < 8) {
			listItemView.audio.setVisibility(View.GONE);
		} else {
			listItemView.audio.setVisibility(View.VISIBLE);
		}

		// 状态
		String roadstate = SetTrafficTextState(data.get("typename"));
		// Html.fromHtml renders the font tags built by SetTrafficTextState, so the label shows in
		// the status colour.
		listItemView.roadstate.setText(Html.fromHtml(roadstate));

		// plnum is an adapter field that serves here only as scratch space for the comment label.
		plnum = SetTrafficTextStatePL(data.get("typename"),
				data.get("comments"));
		listItemView.PingLun.setText(Html.fromHtml(plnum));
		// 地图位置
		listItemView.maps.setOnClickListener(new mapsonclickListener(context,
				data.get("longlat")));
		// 跳转到发布信息
		listItemView.MyLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				intent = new Intent(context, Talk.class);
				intent.putExtra("type", "location");
				intent.putExtra("title", "我的位置路况");
				context.startActivity(intent);
			}
		});

		listItemView.ZhuanFa.setOnClickListener(new ZFonClickListener(data
				.get("title")));

		// 删除路况信息
		listItemView.delete.setOnClickListener(new deleteOnClickListener(
				position, data.get("id")));

		return contentView;
	}

	/**
	 * Caches a row's child views and is stored in the row's tag, so recycled views can be rebound
	 * without lookups.
	 */
	static class ListItemView { // 自定义控件集合
		public TextView content;// 显示内容
		public ImageView thumb;// 图片
		public ImageView audio;// 语音
		public ImageView maps;// 位置
		public TextView roadstate;// 道路状态
		public TextView MyLocation;// 我的位置
		public TextView PingLun;// 评论
		public TextView ZhuanFa;// 转发
		public TextView delete;// 删除
		public TextView time;// 时间
	}

	/**
	 * The pattern handed to ExpressionUtil matches f000 through f099 and f100 through f107. The
	 * title is shown as whatever SpannableString ExpressionUtil returns for it.
	 */
	private SpannableString SwitchExpression(Context context, String title) {
		String zhengze = "f0[0-9]{2}|f10[0-7]"; // 正则表达式，用来判断消息内是否有表情
		return ExpressionUtil.getExpressionString(context, title, zhengze);
	}

	/**
	 * Captures the row's longlat string at bind time and passes it unchanged to MapsActivity under
	 * the same extra key.
	 */
	private class mapsonclickListener implements OnClickListener {
		Context context;
		String longlat = "";

		public mapsonclickListener(Context context, String loglat) {
			this.context = context;
			this.longlat = loglat;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(context, MapsActivity.class);
			intent.putExtra("longlat", longlat);
			context.startActivity(intent);
		}

	}

	private String showId = "";
	String roadstate = "";
	String plnum = "";

	/**
	 * 根据传进来的路况状态返回对应颜色的string
	 * 
	 * @param _text
	 *            路况状态
	 * @return String text 对应颜色的String
	 */
	public String SetTrafficTextState(String _text) {
		// A null or empty status returns an empty string. The four known statuses wrap a label in
		// a font tag; for example, 缓行 gives an orange #f47920 span around 道路缓行. Any other status
		// is returned as it is, so it renders as plain text.
		String text = "", color;
		if (_text == null) {
			return text;
		} else if (_text.isEmpty()) {
			return text;
		} else {
			text = _text;
		}
		if (text.equals("畅通")) {
			color = "<font color=\"#007d65\">";
			text = color + " 道路畅通 " + " </font>";
		} else if (text.equals("缓行")) {
			color = "<font color=\"#f47920\">";
			text = color + " 道路缓行" + " </font>";
		} else if (text.equals("拥堵")) {
			color = "<font color=\"#d71345\">";
			text = color + " 道路拥堵 " + " </font>";
		} else if (text.equals("事故")) {
			color = "<font color=\"#d71345\">";
			text = color + " 道路事故 " + " </font>";
		}

		return text;
	}

	public TextView SetTrafficTextState(String _text, TextView textView) {
		String text = _text;
		if (_text.isEmpty()) {
		} else if (text.equals("畅通")) {
		} else if (text.equals("缓行")) {
		} else if (text.equals("拥堵")) {
		} else if (text.equals("事故")) {
		}
		return textView;
	}

	public String SetTrafficTextStatePL(String _text, String data) {
		String text = "";
		// Returns an empty string when either argument is null or the status is empty. For known
		// statuses the comment count is coloured; for example, 拥堵 with a count of 3 gives a
		// #ff0000 span around 评论 :3. Unknown statuses return an uncoloured label with a full-width
		// colon.
		if ((_text == null) || (data == null)) {
			return text;
		} else if (_text.isEmpty()) {
			return text;
		} else {
			text = _text;
		}

		if (text.equals("畅通")) {
			text = "<font color=\"#02ae0a\">　评论 :" + data + "</font>";
		} else if (text.equals("缓行")) {
			text = "<font color=\"#ff6600\">　评论 :" + data + "</font>";
		} else if (text.equals("拥堵")) {
			text = "<font color=\"#ff0000\">　评论 :" + data + "</font>";
		} else if (text.equals("事故")) {
			text = "<font color=\"#666666\">　评论 :" + data + "</font>";
		} else {
			text = "　评论 ：" + data;
		}

		return text;
	}

	/**
	 * Opens TrafficTextPreviewImage with the full image URL under the thumb extra.
	 */
	private class ImageOnClickListener implements OnClickListener {
		Context context;
		String path;

		public ImageOnClickListener(Context context, String path) {
			this.context = context;
			this.path = path;
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(context, TrafficTextPreviewImage.class);
			intent.putExtra("thumb", path);
			context.startActivity(intent);
		}
	}

	/**
	 * Shares the raw title, before any expression processing, through ShareUtils, using the
	 * adapter's context and the clicked view.
	 */
	private class ZFonClickListener implements OnClickListener {
		String text;

		public ZFonClickListener(String _text) {
			this.text = _text;
		}

		@Override
		public void onClick(View arg0) {
			ShareUtils shareUtils = new ShareUtils(context);
			shareUtils.shareWechatDialog(text, context, arg0);
		}
	}

	/**
	 * Holds the row position, row entry and post id as they were when the row was bound. On
	 * success it removes that row entry from datas.
	 */
	private class deleteOnClickListener implements OnClickListener {
		int position = 0;
		String id = "";
		Map<String, String> item;

		public deleteOnClickListener(int _position, String _id) {
			this.position = _position;
			this.id = _id;
			// The entry is captured now so that the later remove works by object rather than by
			// index. If rows shift while the dialog or request is pending, the same entry is still
			// removed, and an entry that is already gone leaves datas unchanged.
			this.item = datas.get(_position);
		}

		@Override
		public void onClick(View arg0) {
			new AlertDialog.Builder(context)
					.setTitle("删除")
					.setIcon(android.R.drawable.ic_delete)
					.setMessage("是否要删除这条路况信息！")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The delete request passes both the logged-in uid and the
									// post id as query parameters.
									String path = ConfigUtils.baseurl
											+ "index.php?c=map&m=traffictext_delete&uid="
											+ MyApplication.getInstance()
													.getSpUtil().getUid()
											+ "&id=" + id;
									new AsyncTask<Void, Void, String>() {
										@Override
										protected void onPostExecute(
												String result) {
											// A null response shows nothing. A response that
											// contains the text error_code counts as a failure,
											// and every other response counts as a success.
											if (result != null) {
												String errorCode = "error_code";
												if (result.indexOf(errorCode) != -1) {
													Toast.makeText(context,
															"删除失败！",
															Toast.LENGTH_LONG)
															.show();
												} else {
													// onPostExecute runs on the main thread, so datas
													// can be changed and the list refreshed here.
													datas.remove(item);
													UserInfoList.this
															.notifyDataSetChanged();
													Toast.makeText(context,
															"删除成功！",
															Toast.LENGTH_LONG)
															.show();
												}
												super.onPostExecute(result);
											}
										}

										@Override
										protected String doInBackground(
												Void... params) {
											String respose = HttpUtils
													.httpGet(path);
											return respose;
										}

									}.execute();
								}
							}).setNeutralButton("取消", null).show();
		}
	}
}
