/*
 * Stand-in for the bundled ViewFlow widget (not the original): shows one view of its Adapter at a time
 * and, once startAutoFlowTimer() is called, moves to the next one every time span (wrapping at the end).
 */
package com.view.FlowView;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Adapter adapter;
	private int position;
	private int sideBuffer;
	private long timeSpan = 3000;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			if (adapter != null && adapter.getCount() > 0) {
				show((position + 1) % adapter.getCount());
			}
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter, int initialPosition) {
		this.adapter = adapter;
		if (adapter.getCount() > 0) {
			show(Math.min(initialPosition, adapter.getCount() - 1));
		}
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		handler.removeCallbacks(next);
		handler.postDelayed(next, timeSpan);
	}

	private void show(int index) {
		position = index;
		removeAllViews();
		addView(adapter.getView(index, null, this));
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
