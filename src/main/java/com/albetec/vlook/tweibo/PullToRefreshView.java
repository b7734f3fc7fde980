/*
 * Wraps the one list given in the layout between a header and a footer that negative padding
 * hides, and scrolls the whole layout to reveal them while the user drags past either end of the
 * list. onInterceptTouchEvent takes a gesture only when the finger moves more than the touch slop
 * down at the first item or up at the last. onTouchEvent then scrolls by half the finger's travel
 * and switches the label and arrow once the pull passes the header or footer height. Letting go
 * beyond that height holds the view on the refreshing header or footer and calls the listener. New
 * gestures are ignored until the caller calls onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.albetec.vlook.tweibo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.vlook.R;
import com.albetec.vlook.pull.PullToRefreshBase;

/**
 * 竖向 LinearLayout，包住布局里给它的列表：前面加头部（layout weibo_refresh_header），后面加底部
 * （layout weibo_refresh_footer），负的上下 padding 把两者藏在可见区外，拉动时整体滚动露出。
 * 列表在顶端往下拉超过头部高度松手 → onHeaderRefresh；在底端往上拉超过底部高度松手 → onFooterRefresh。
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_DOWN = 1, PULL_UP = 2;

	private View headerView, footerView;
	private int headerHeight, footerHeight;
	private AbsListView listView;
	/**
	 * 0 while no pull is running, otherwise PULL_DOWN or PULL_UP. A non-zero value makes
	 * onInterceptTouchEvent take the gesture and onTouchEvent handle it.
	 */
	private int pullState = 0;
	private boolean refreshing = false;
	/**
	 * startY is where the pull began, and the scroll distance is measured from it. lastY is the
	 * reference point for the slop check.
	 */
	private float startY, lastY;
	private int touchSlop;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The list must be the only child at inflation and is read as child 0 before the header is
		// inserted. Weight 1 with height 0 gives it all the height that is left.
		listView = (AbsListView) getChildAt(0);
		listView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		LayoutInflater inflater = LayoutInflater.from(getContext());
		headerView = inflater.inflate(R.layout.weibo_refresh_header, this, false);
		((ImageView) headerView.findViewById(R.id.pull_to_refresh_image)).setImageResource(R.drawable.pulltorefresh_down_arrow);
		footerView = inflater.inflate(R.layout.weibo_refresh_footer, this, false);
		((ImageView) footerView.findViewById(R.id.pull_to_load_image)).setImageResource(R.drawable.pulltorefresh_up_arrow);
		// The complete methods set the starting labels and arrows, and reset refreshing and the
		// scroll, before the heights are measured.
		onHeaderRefreshComplete();
		onFooterRefreshComplete();
		headerHeight = measureHeight(headerView);
		footerHeight = measureHeight(footerView);
		addView(headerView, 0);
		addView(footerView);
		// Padding equal to minus each height puts the header above and the footer below the
		// visible area while the scroll is 0.
		setPadding(0, -headerHeight, 0, -footerHeight);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		setHeaderState(R.string.pull_to_refresh_pull_label, false, false);
		scrollTo(0, 0);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		setFooterState(R.string.pull_to_refresh_footer_pull_label, false, false);
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			pullState = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			// A direction is chosen only after the move passes touchSlop, so taps and small
			// movements still reach the list. startY is reset at that point so the scroll starts
			// from 0 and does not jump by the slop.
			if (Math.abs(dy) > touchSlop) {
				if (dy > 0 && PullToRefreshBase.isFirstItemVisible(listView)) {
					pullState = PULL_DOWN;
				} else if (dy < 0 && PullToRefreshBase.isLastItemVisible(listView)) {
					pullState = PULL_UP;
				}
				startY = lastY = event.getY();
			}
			break;
		}
		return pullState != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pullState == 0) {
			return false;
		}
		// The view moves by half the finger's travel. Example: dragging 200 px down gives startY -
		// y = -200, so distance is -100 and scrollTo(0, -100) shows 100 px of header.
		int distance = Math.round((startY - event.getY()) / 2);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (pullState == PULL_DOWN) {
				// Clamping stops a down pull from scrolling the other way when the finger moves
				// back above its start.
				distance = Math.min(distance, 0);
				// Example: with an 80 px header, the label switches to release after the finger
				// has travelled more than 160 px.
				boolean release = -distance > headerHeight;
				setHeaderState(release ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label,
						false, release);
			} else {
				distance = Math.max(distance, 0);
				boolean release = distance > footerHeight;
				setFooterState(release ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label, false, release);
			}
			scrollTo(0, distance);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int state = pullState;
			pullState = 0;
			// getScrollY is negative while the header is showing, so its negation is compared with
			// the header height.
			if (state == PULL_DOWN && -getScrollY() > headerHeight) {
				refreshing = true;
				setHeaderState(R.string.pull_to_refresh_refreshing_label, true, false);
				// Holds the whole header in view until onHeaderRefreshComplete scrolls back to 0.
				scrollTo(0, -headerHeight);
				if (onHeaderRefreshListener != null) {
					onHeaderRefreshListener.onHeaderRefresh(this);
				}
			} else if (state == PULL_UP && getScrollY() > footerHeight) {
				refreshing = true;
				setFooterState(R.string.pull_to_refresh_footer_refreshing_label, true, false);
				scrollTo(0, footerHeight);
				if (onFooterRefreshListener != null) {
					onFooterRefreshListener.onFooterRefresh(this);
				}
			} else {
				scrollTo(0, 0);
			}
			break;
		}
		// Every event of a pull that has been taken is consumed here, so none of it reaches the
		// list.
		return true;
	}

	private void setHeaderState(int text, boolean refreshing, boolean release) {
		setState(headerView, R.id.pull_to_refresh_text, R.id.pull_to_refresh_image, R.id.pull_to_refresh_progress,
				text, refreshing, release);
	}

	private void setFooterState(int text, boolean refreshing, boolean release) {
		setState(footerView, R.id.pull_to_load_text, R.id.pull_to_load_image, R.id.pull_to_load_progress, text,
				refreshing, release);
	}

	// 刷新中显示进度条、隐藏箭头；可以松手时箭头倒转
	private void setState(View view, int textId, int imageId, int progressId, int text, boolean refreshing,
			boolean release) {
		((TextView) view.findViewById(textId)).setText(text);
		View image = view.findViewById(imageId);
		image.setVisibility(refreshing ? View.INVISIBLE : View.VISIBLE);
		// The arrow is turned 180 degrees while letting go would start a refresh.
		image.setRotation(release ? 180 : 0);
		view.findViewById(progressId).setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	// 按布局里的高度量
	private int measureHeight(View view) {
		// A fixed positive height from the layout is measured exactly. wrap_content and
		// match_parent are not positive, so those are measured with no limit and give the natural
		// height.
		int height = view.getLayoutParams().height;
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), height > 0
				? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view.getMeasuredHeight();
	}
}
