/*
 * Exercises the ask-the-way board: its paged question list, posting by text or by voice, the
 * emoticon pager, the long-press row menu and the header buttons. open sets the user id, builds
 * the activity without extras and waits for a first page of ten rows. pull drives the
 * PullToRefreshListView with raw touch events, either to load more or to refresh. Results are read
 * back from adapter rows, toasts, started intents, the clipboard and the server store.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.ui.AskWay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

public class MapsAskWayTest extends MapsBase {

	AskWay ask;
	ListView list;

	/** The app centre opens the board for a logged-in user (no extras); it loads the first page. */
	private void open(String uid) throws Exception {
		MyApplication.getInstance().uid = uid;
		ask = Robolectric.buildActivity(AskWay.class, new Intent()).setup().get();
		list = ((PullToRefreshListView) ask.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
	}

	/** Pulls the list down from its top, or up from its bottom. */
	private void pull(boolean up) {
		View pull = ask.findViewById(R.id.pull_refresh_list);
		// For an upward pull to count as load-more, the list must sit at its last row; for a
		// refresh it must sit at its first. The short idle lets the selection settle before any
		// touch.
		list.setSelection(up ? list.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// dir is -1 for an upward drag and 1 for a downward one. The finger moves 20 px and then
		// 300 px from mid-height, and lifts at the far point.
		float y = pull.getHeight() / 2f, dir = up ? -1 : 1;
		touch(pull, MotionEvent.ACTION_DOWN, 10, y);
		touch(pull, MotionEvent.ACTION_MOVE, 10, y + dir * 20);
		touch(pull, MotionEvent.ACTION_MOVE, 10, y + dir * 300);
		touch(pull, MotionEvent.ACTION_UP, 10, y + dir * 300);
	}

	private String row(int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void questionsPageByPageAndOpenOne() throws Exception {
		open("1");
		assertEquals("去南宁东站，民族大道堵吗？", row(0, R.id.pinglun_content));
		assertEquals("张三", row(0, R.id.pinglun_username));
		assertEquals("评论 | 2 条", row(0, R.id.askway_num));
		assertEquals("5\"", row(0, R.id.pinglun_audio_time));
		assertEquals("游客", row(2, R.id.pinglun_username));
		// The first load-more takes the list from 10 to 12 rows, so the second page holds two. A
		// further pull finds nothing and only shows a toast, and a pull from the top reloads the
		// first ten.
		pull(true);
		waitFor(() -> list.getAdapter().getCount() == 12);
		pull(true);
		waitFor(() -> "路况信息加载完，暂无更多信息！".equals(toast()));
		pull(false);
		waitFor(() -> list.getAdapter().getCount() == 10);

		// Tapping row 0 passes that question's id, 611, to the detail screen.
		shadowOf(list).performItemClick(0);
		Intent detail = next(ask);
		assertEquals("com.albetec.vlook.ui.AskWayDetial", screen(detail));
		assertEquals("611", detail.getStringExtra("id"));
	}

	@Test
	public void askByText() throws Exception {
		// With an empty uid, submit opens Login instead of posting.
		open("");
		ask.findViewById(R.id.submit).performClick();
		assertEquals("com.albetec.vlook.ui.Login", screen(next(ask)));
		MyApplication.getInstance().uid = "2";
		ask.findViewById(R.id.submit).performClick();
		assertEquals("内容不能为空", toast());
		((EditText) ask.findViewById(R.id.message)).setText("火车站到青秀山坐几路车？");
		ask.findViewById(R.id.submit).performClick();
		// Once posted, the new question shows at the top of the list and the message box is
		// emptied.
		waitFor(() -> "发布成功！".equals(toast()) && row(0, R.id.pinglun_content).equals("火车站到青秀山坐几路车？"));
		assertEquals("李四", row(0, R.id.pinglun_username));
		assertEquals("", ((EditText) ask.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void askByVoice() throws Exception {
		open("1");
		ask.findViewById(R.id.askway_choice).performClick();
		View audio = ask.findViewById(R.id.askway_audio);
		assertEquals(View.VISIBLE, audio.getVisibility());
		assertEquals(View.GONE, ask.findViewById(R.id.message).getVisibility());
		// These are the same three holds as on the detail screen, but the board uses its own toast
		// texts.
		hold(audio, 0, 0);
		assertEquals("录音时间小于1S，请重新录制！", toast());
		hold(audio, 1500, 100);
		assertEquals("滑动取消录音！", toast());
		hold(audio, 1500, 0);
		// the length is rounded to the nearest second
		waitFor(() -> "发布成功！".equals(toast()) && row(0, R.id.pinglun_audio_time).equals("2\""));
		// The stored question keeps the rounded length as a string, so a 1.5 s hold gives "2", and
		// its audio is a clip name ending in .amr.
		Map<String, Object> saved = server.store.find("askways", null, null);
		assertEquals("2", saved.get("audio_time"));
		assertTrue(saved.get("audio").toString().endsWith(".amr"));
	}

	@Test
	public void emoticonsAndTheRowActions() throws Exception {
		open("1");
		ask.findViewById(R.id.askway_expressionbut).performClick();
		View pager = ask.findViewById(R.id.viewpager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		// The pager needs this idle before its first emoticon grid exists as child 0. Picking that
		// grid's first cell writes into the message box.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		shadowOf((GridView) ((android.view.ViewGroup) pager).getChildAt(0)).performItemClick(0);
		assertTrue(((EditText) ask.findViewById(R.id.message)).getText().length() > 0);
		// Back closes the emoticon pager instead of leaving the screen.
		ask.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, pager.getVisibility());

		// Each pass reopens the menu on row 0 and picks item 0, 1, then 2. The checks below show
		// these are copy, report and share.
		for (int action = 0; action < 3; action++) {
			// the long press is taken, so the row's click does not open the question too
			assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(action);
		}
		ClipboardManager clipboard = (ClipboardManager) ask.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("去南宁东站，民族大道堵吗？", clipboard.getText().toString());
		// The report intent carries the question id and report type 6, both as strings.
		Intent report = next(ask);
		assertEquals("611", report.getStringExtra("report_id"));
		assertEquals("6", report.getStringExtra("reportType"));
		Intent share = next(ask);
		assertEquals("com.albetec.vlook.ui.TrafficTextShare", screen(share));
		assertEquals("去南宁东站，民族大道堵吗？", share.getStringExtra("sharetext"));
	}

	@Test
	public void pictureUploadAndBackButtons() throws Exception {
		open("1");
		ask.findViewById(R.id.askway_selectimage).performClick();
		// Picking an image starts a screen for a result, with request code 1.
		assertEquals(1, shadowOf(ask).getNextStartedActivityForResult().requestCode);
		ask.findViewById(R.id.header_upload).performClick();
		assertEquals("com.albetec.vlook.ui.TrafficUpload", screen(next(ask)));
		ask.findViewById(R.id.goback).performClick();
		assertTrue(ask.isFinishing());
	}
}
