/*
 * Wraps a list view that subclasses create with pull-to-refresh. The constructor reads the allowed
 * mode, builds and measures the header and footer, wraps the list, and hides both ends behind
 * negative padding. onInterceptTouchEvent uses the drag direction and the list position to decide
 * whether a pull starts. onTouchEvent then scrolls the whole container by half the finger
 * distance, and on release past the header or footer height calls setRefreshing and the listener.
 * The caller ends the refresh with onRefreshComplete, which re-enables pulling and scrolls back.
 */
package com.albetec.vlook.pull;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.vlook.R;

/**
 * 下拉刷新 / 上拉加载：竖向 LinearLayout，依次是头部（layout pull_to_refresh_header）、列表、底部（同一 layout）。
 * 负的上下 padding 把头部和底部藏在可见区之外，拉动时整体滚动露出它们。
 * 列表在顶端时往下拉，超过头部高度松手 → 模式 1 并 onRefresh；在底端往上拉，超过底部高度松手 → 模式 2 并 onRefresh。
 * XML 属性 mode（styleable PullToRefresh）：1 只下拉，2 只上拉，3 两者（默认）。
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	static final int MODE_PULL_DOWN_TO_REFRESH = 1;
	static final int MODE_PULL_UP_TO_REFRESH = 2;
	static final int MODE_BOTH = 3;
	/**
	 * Finger distance is divided by this, so a 200 px drag scrolls 100 px.
	 */
	static final float FRICTION = 2.0f;

	T refreshableView;
	private View headerLayout, footerLayout;
	private int headerHeight, footerHeight;
	private int mode;
	/**
	 * Records which end is active, so the refresh listener can use getCurrentMode to tell a top
	 * refresh from a bottom load.
	 */
	private int currentMode;
	/**
	 * While true, touches are not intercepted, so no new pull can start until onRefreshComplete is
	 * called.
	 */
	private boolean refreshing = false;
	private boolean pulling = false;
	private float startY, lastY;
	/**
	 * Minimum vertical move, in pixels, before a drag can count as a pull; smaller moves go to the
	 * list.
	 */
	private int touchSlop;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_BOTH);
		a.recycle();
		// In up-only mode it starts at the bottom end; in the other modes it starts at the top, so
		// an early setRefreshing shows the header.
		currentMode = mode == MODE_PULL_UP_TO_REFRESH ? MODE_PULL_UP_TO_REFRESH : MODE_PULL_DOWN_TO_REFRESH;

		headerLayout = createLoadingView(context, R.drawable.ic_pulltorefresh_arrow);
		// Uses the measurement made in createLoadingView, because no layout pass has run yet
		// inside the constructor.
		headerHeight = headerLayout.getMeasuredHeight();
		addView(headerLayout);

		// 列表放在 FrameLayout 里，使用者可以按 FrameLayout 设置它的布局参数
		refreshableView = createRefreshableView(context, attrs);
		FrameLayout frame = new FrameLayout(context);
		frame.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Height 0 with weight 1 gives the list all the space left after the header and footer.
		addView(frame, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		footerLayout = createLoadingView(context, R.drawable.ic_pulltorefresh_arrow_up);
		footerHeight = footerLayout.getMeasuredHeight();
		addView(footerLayout);

		// For example, a 60 px header and a 60 px footer give padding of -60 at top and bottom, so
		// at scroll 0 only the list is visible.
		setPadding(0, -headerHeight, 0, -footerHeight);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** 1 = 由顶端下拉（刷新），2 = 由底端上拉（下一页） */
	public int getCurrentMode() {
		return currentMode;
	}

	/** 显示正在刷新（头部或底部，按当前模式），不回调监听器 */
	public void setRefreshing() {
		refreshing = true;
		pulling = false;
		if (currentMode == MODE_PULL_DOWN_TO_REFRESH) {
			setLabel(headerLayout, R.string.pull_to_refresh_refreshing_label, true, false);
			// A negative y moves the content down and exposes exactly the header; the positive
			// footer height below exposes exactly the footer.
			scrollTo(0, -headerHeight);
		} else {
			setLabel(footerLayout, R.string.pull_to_refresh_refreshing_label, true, false);
			scrollTo(0, footerHeight);
		}
	}

	/** 刷新结束，收起头部和底部 */
	public void onRefreshComplete() {
		refreshing = false;
		pulling = false;
		setLabel(headerLayout, R.string.pull_to_refresh_pull_label, false, false);
		setLabel(footerLayout, R.string.pull_to_refresh_pull_label, false, false);
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (refreshing) {
			// While a refresh runs, every touch goes straight to the list.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			// mode is tested bitwise: 3 allows both directions, 1 only down and 2 only up.
			if (Math.abs(dy) > touchSlop) {
				if (dy > 0 && (mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isFirstItemVisible(refreshableView)) {
					currentMode = MODE_PULL_DOWN_TO_REFRESH;
					pulling = true;
				} else if (dy < 0 && (mode & MODE_PULL_UP_TO_REFRESH) != 0 && isLastItemVisible(refreshableView)) {
					currentMode = MODE_PULL_UP_TO_REFRESH;
					pulling = true;
				}
				// Resetting both references here measures the pull in onTouchEvent from the point
				// where the drag passed the slop, not from the first touch.
				startY = lastY = event.getY();
			}
			break;
		}
		// Returning true takes the rest of the gesture from the list and sends its events to
		// onTouchEvent.
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// For example, startY 100 with the finger at 300 gives (100 - 300) / 2 = -100, a 100
			// px scroll that exposes the header. With a 60 px header this is past the threshold,
			// so the label switches to release and the arrow flips.
			int distance = Math.round((startY - event.getY()) / FRICTION);
			if (currentMode == MODE_PULL_DOWN_TO_REFRESH) {
				// Clamped so that a down pull never scrolls toward the footer; the branch below
				// clamps an up pull the same way.
				distance = Math.min(distance, 0);
				setLabel(headerLayout, -distance > headerHeight ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label, false, -distance > headerHeight);
			} else {
				distance = Math.max(distance, 0);
				setLabel(footerLayout, distance > footerHeight ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label, false, distance > footerHeight);
			}
			scrollTo(0, distance);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// getScrollY is negative for a top pull, so the absolute value lets either end be
			// compared with its own height.
			int pulled = Math.abs(getScrollY());
			if (pulled > (currentMode == MODE_PULL_DOWN_TO_REFRESH ? headerHeight : footerHeight)) {
				// setRefreshing snaps the scroll to exactly the header or footer height before the
				// listener is called.
				setRefreshing();
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			} else {
				// A release short of the threshold snaps back without a refresh.
				scrollTo(0, 0);
			}
			return true;
		}
		// Any other action during a pull is consumed.
		return true;
	}

	/** 列表为空，或第一项完整露在顶端 */
	public static boolean isFirstItemVisible(AbsListView list) {
		View first = list.getChildAt(0);
		// An empty list counts as being at the top, so a pull works with no items. Requiring the
		// first child's top to be 0 or more means that child is not partly scrolled off.
		return list.getCount() == 0
				|| (list.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0);
	}

	/** 列表为空，或最后一项完整露在底端 */
	public static boolean isLastItemVisible(AbsListView list) {
		View last = list.getChildAt(list.getChildCount() - 1);
		// Same rule at the bottom: the last child's bottom must not extend past the list height.
		return list.getCount() == 0
				|| (list.getLastVisiblePosition() == list.getCount() - 1 && last != null
						&& last.getBottom() <= list.getHeight());
	}

	// 头部/底部：文字、箭头、进度条；先按布局里的高度量好
	private View createLoadingView(Context context, int arrow) {
		View view = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		((ImageView) view.findViewById(R.id.pull_to_refresh_image)).setImageResource(arrow);
		setLabel(view, R.string.pull_to_refresh_pull_label, false, false);
		// A fixed pixel height is measured exactly. wrap_content and match_parent are negative
		// constants, so they fall to the unspecified measure.
		int height = view.getLayoutParams().height;
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), height > 0
				? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view;
	}

	// 正在刷新时显示进度条、隐藏箭头；可以松手时箭头倒转
	private void setLabel(View view, int text, boolean showProgress, boolean release) {
		((TextView) view.findViewById(R.id.pull_to_refresh_text)).setText(text);
		View image = view.findViewById(R.id.pull_to_refresh_image);
		image.setVisibility(showProgress ? View.INVISIBLE : View.VISIBLE);
		// The 180 degree rotation flips the arrow to show that releasing will refresh.
		image.setRotation(release ? 180 : 0);
		// The progress bar is GONE when idle so it takes no space, while the arrow is only
		// INVISIBLE during a refresh, so it keeps its place in the layout.
		view.findViewById(R.id.pull_to_refresh_progress).setVisibility(showProgress ? View.VISIBLE : View.GONE);
	}
}
