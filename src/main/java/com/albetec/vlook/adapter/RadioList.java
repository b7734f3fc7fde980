/*
 * Binds a list of string maps to radio rows that show a title, plus menu and like buttons only on
 * the row whose "id" equals the selected id. The selected id is a static field shared by every
 * instance; setShowId replaces it and calls notifyDataSetChanged so visible rows rebind and the
 * highlight moves. The title listener instead changes views directly, remembering the last
 * selected row's buttons and layout in fields.
 */
package com.albetec.vlook.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;

import java.util.List;
import java.util.Map;

public class RadioList extends BaseAdapter {

	private Context context;
	public List<Map<String, String>> datas;
	/**
	 * Static, so setting it through one adapter changes the selected row for all of them.
	 */
	private static String showId = "";
	/**
	 * Views of the row last selected through the title listener, used to undo its highlight when
	 * another row is chosen.
	 */
	ImageButton menuBT, likeBt;
	LinearLayout layoutLL;
	private MyApplication app;
	public RadioList(Context context, List<Map<String, String>> data,MyApplication _app) {
		this.context = context;
		this.datas = data;
		app=_app;
	}

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		RadioList.showId = showId;
		this.notifyDataSetChanged();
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

	/**
	 * Kept as a field and reassigned on every getView call, so it only points at the row currently
	 * being bound.
	 */
	ListItemView listItemView = null;

	public View getView(int position, View view, ViewGroup arg2) {

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.radio_item,
					null);
			listItemView = new ListItemView();
			listItemView.linearLayout = (LinearLayout) view
					.findViewById(R.id.radio_item_ll);
			listItemView.title = (TextView) view.findViewById(R.id.radio_title);
			listItemView.menu = (ImageButton) view.findViewById(R.id.radio_menu);
			listItemView.like = (ImageButton) view.findViewById(R.id.radio_like);
			view.setTag(listItemView);
		} else {
			listItemView = (ListItemView) view.getTag();
		}
		Map<String, String> data = datas.get(position);
		listItemView.title.setText(data.get("title"));
		// Fresh listeners are attached on every bind rather than once per inflated row.
		listItemView.menu.setOnClickListener(new menuOnClickListener());
		listItemView.like.setOnClickListener(new likeOnClickListener());
		// showId must not be null here, since equals is called on it; the selected row gets
		// notice_bg and all others radio_item_bg1.
		if (showId.equals(data.get("id"))) {
			listItemView.menu.setVisibility(View.VISIBLE);
			listItemView.like.setVisibility(View.VISIBLE);
			listItemView.linearLayout.setBackgroundResource(R.drawable.notice_bg);
		} else {
			listItemView.menu.setVisibility(View.GONE);
			listItemView.like.setVisibility(View.GONE);
			listItemView.linearLayout.setBackgroundResource(R.drawable.radio_item_bg1);
		}

		return view;
	}

	static class ListItemView {
		public ImageButton like;
		public ImageButton menu;
		public LinearLayout linearLayout;
		public TextView title;
	}

	/**
	 * Moves the highlight by hand: it hides the previously remembered row's buttons, resets its
	 * background, then stores and highlights this row with radio_item_bg2 and records its id as
	 * showId.
	 */
	private class titleOnClickListener implements View.OnClickListener {
		Map<String, String> data;
		ImageButton menu, like;
		LinearLayout layout;

		public titleOnClickListener(Map<String, String> _data,
				ImageButton _meun, ImageButton _like, LinearLayout _layout) {
			this.menu = _meun;
			this.like = _like;
			this.data = _data;
			this.layout = _layout;
		}

		public void onClick(View v) {
			if (menuBT != null) {
				menuBT.setVisibility(View.GONE);
			}
			if (likeBt != null) {
				likeBt.setVisibility(View.GONE);
			}
			if (layoutLL != null) {
				layoutLL.setBackgroundResource(R.drawable.radio_item_bg1);;
			}
			showId = data.get("id");
			menuBT = menu;
			likeBt = like;
			layoutLL = layout;
			menuBT.setVisibility(View.VISIBLE);
			likeBt.setVisibility(View.VISIBLE);
			layoutLL.setBackgroundResource(R.drawable.radio_item_bg2);
			Message message = new Message();
			message.obj = data;
		}
	}

	// 点击"我喜欢"按钮时
	private class likeOnClickListener implements View.OnClickListener {

		public likeOnClickListener() {

		}

		public void onClick(View v) {
		}
	}

	// 点击"菜单"按钮时
	private class menuOnClickListener implements View.OnClickListener {

		public menuOnClickListener() {

		}

		public void onClick(View v) {

		}
	}

}
