/*
 * Wraps a PopupWindow that shows a list of strings. When a row is tapped, it closes the popup and
 * passes the row's position to one OnItemClickListener. Items build up in itemList, the list the
 * adapter shows, so addItems appends and the index passed back counts across all calls. The show
 * methods place the same window below or above an anchor. The centred ones first measure the
 * content, limited to the screen size, because the window has no measured size before it is shown.
 */
package com.albetec.vlook.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.albetec.vlook.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 弹出菜单：layout popmenu（popmenu 里是列表 listView），每项 layout pomenu_item（文字 textView）。
 * 点某项时把它在所加文字中的下标交给监听器，并关闭菜单。
 */
public class PopMenu {

	public interface OnItemClickListener {
		void onItemClick(int index);
	}

	private Context context;
	/**
	 * This is the adapter's own list, so adding here and calling notifyDataSetChanged is how rows
	 * appear.
	 */
	private List<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private PopupWindow popupWindow;
	private OnItemClickListener listener;
	/**
	 * null keeps the text color from pomenu_item. Once set, getView applies it to every row.
	 */
	private Integer itemTextColor;
	public View popMenulayout;

	public PopMenu(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		popMenulayout = view.findViewById(R.id.popmenu);
		ListView listView = (ListView) view.findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView, itemList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				if (itemTextColor != null) {
					((TextView) row.findViewById(R.id.textView)).setTextColor(itemTextColor);
				}
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts from the first item ever added. Example: after
				// addItems({"A","B"}) and then addItems({"C"}), tapping C passes 2.
				popupWindow.dismiss();
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景时点菜单外面才会关闭
		popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
		// Focusable lets the window receive key presses, so the back key closes it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void addItems(String[] items) {
		itemList.addAll(Arrays.asList(items));
		adapter.notifyDataSetChanged();
	}

	public void setPopBackground(int resid) {
		popMenulayout.setBackgroundResource(resid);
	}

	public void setItemTextColor(int color) {
		itemTextColor = color;
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	// 在 anchor 下方，左边对齐
	public void showAsDropDown(View anchor) {
		popupWindow.showAsDropDown(anchor);
	}

	// 在 anchor 下方居中
	public void showAsDropDownmiddle(View anchor) {
		View content = measureContent();
		// The x offset centres the menu. Example: a 300 px anchor and a 200 px menu give (300 -
		// 200) / 2 = 50.
		popupWindow.showAsDropDown(anchor, (anchor.getWidth() - content.getMeasuredWidth()) / 2, 0);
	}

	// 在 anchor 上方居中
	public void ShowAtLocationAbove(View anchor) {
		View content = measureContent();
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// These are screen coordinates with NO_GRAVITY. y is the anchor's top minus the menu
		// height, so the menu's bottom edge meets the anchor's top.
		popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
				location[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2,
				location[1] - content.getMeasuredHeight());
	}

	// 弹出前量出菜单的大小（最大为屏幕大小）
	private View measureContent() {
		View content = popupWindow.getContentView();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// AT_MOST lets the content take its own size, but no more than the screen's width and
		// height.
		content.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
		return content;
	}
}
