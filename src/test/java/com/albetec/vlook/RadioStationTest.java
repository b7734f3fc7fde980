/*
 * Robolectric tests for the live-station screen RadioActivity, backed by MmsService, and for a
 * station's message board, RadioMessage. open() brings up MmsService before the activity and waits
 * for the station list. The tests play, step, share and stop stations, and check the play and
 * statistics rows on the fake server. They also page the board, post to it, copy a message and
 * report one, and check that empty or anonymous posts are refused. pullUp, the drag that loads a
 * list's next page, is shared with RadioMyRadioTest.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.service.MmsService;
import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.RadioActivity;
import com.albetec.vlook.ui.RadioMessage;
import com.albetec.vlook.ui.TrafficTextReport;
import com.albetec.vlook.ui.TrafficTextShare;
import com.albetec.vlook.utils.ClipboardManagerUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** Live stations (RadioActivity, MmsService, MmsPlayer) and a station's message board (RadioMessage). */
public class RadioStationTest extends RadioBase {

	private RadioActivity open(Intent intent) throws Exception {
		// The service is created first. Later, the same helper returns that service so its
		// isPlaying can be checked.
		service(MmsService.class);
		RadioActivity radio = Robolectric.buildActivity(RadioActivity.class, intent).setup().get();
		final ListView list = (ListView) radio.findViewById(R.id.radio_list);
		settle(() -> list.getAdapter() != null);
		return radio;
	}

	@Test
	public void stationsPlayStepAroundAndStop() throws Exception {
		// as the app centre's radio entry starts it
		RadioActivity radio = open(new Intent(RuntimeEnvironment.getApplication(), RadioActivity.class));
		ListView list = (ListView) radio.findViewById(R.id.radio_list);
		// There are twelve stations. Row 3 is 私家车930, with radio id 503 and stats name name_930.
		assertEquals(12, list.getAdapter().getCount());
		list.performItemClick(null, 3, 3);
		settle(() -> text(radio, R.id.mCurrentInfo).equals("私家车930, 播放中..."));
		assertEquals("私家车930", text(radio, R.id.radio_name));
		assertTrue(((ToggleButton) radio.findViewById(R.id.play)).isChecked() && service(MmsService.class).isPlaying());
		// One play of row 3 adds exactly one radio_plays row and one radio_stats row.
		settle(() -> server.store.table("radio_plays").size() == 1 && server.store.table("radio_stats").size() == 1);
		assertEquals("503", server.store.table("radio_plays").get(0).get("radio_id"));
		assertEquals("name_930", server.store.table("radio_stats").get(0).get("radio"));

		// Next from 私家车930 plays 交通1003. Picking row 0 and pressing Previous plays 八颗牙齿.
		radio.findViewById(R.id.radio_next).performClick();
		settle(() -> text(radio, R.id.mCurrentInfo).equals("交通1003, 播放中..."));
		list.performItemClick(null, 0, 0);
		radio.findViewById(R.id.radio_previous).performClick();
		settle(() -> text(radio, R.id.mCurrentInfo).equals("八颗牙齿, 播放中..."));

		// The share text is "我正在收听：" followed by the station now playing.
		radio.findViewById(R.id.radio_share).performClick();
		Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(TrafficTextShare.class.getName(), share.getComponent().getClassName());
		assertEquals("我正在收听：八颗牙齿", share.getStringExtra("sharetext"));

		// Turning the play toggle off updates the info text and stops the service at once, without
		// waiting.
		radio.findViewById(R.id.play).performClick();
		assertEquals("已停止", text(radio, R.id.mCurrentInfo));
		assertFalse(service(MmsService.class).isPlaying());
	}

	@Test
	public void aFailedStationListIsReported() throws Exception {
		// The api/radio_list call fails, and the screen reports this with a toast.
		failCall("api", "radio_list");
		service(MmsService.class);
		Robolectric.buildActivity(RadioActivity.class).setup();
		settle(() -> "加载广播节目失败".equals(toast()));
	}

	@Test
	public void messageBoardPagesAndTakesAMessage() throws Exception {
		login("1");
		RadioActivity radio = open(new Intent(RuntimeEnvironment.getApplication(), RadioActivity.class));
		// With no station picked, the message button opens the board for name_910.
		radio.findViewById(R.id.radio_liuyan).performClick();
		Intent next = shadowOf(radio).getNextStartedActivity();
		assertEquals("name_910", next.getStringExtra("radio"));

		RadioMessage board = Robolectric.buildActivity(RadioMessage.class, next).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) board.findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		// The first page holds ten of the twelve seeded messages, newest first, so 第12条 is at the
		// top.
		settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		assertEquals("第12条留言：今天路况不错", row(list, 0).get("content"));

		((EditText) board.findViewById(R.id.radio_message_ed)).setText("民族大道很通畅");
		// The posted message goes to the top of the list under member 1's nickname 张三, and is
		// stored against name_910.
		board.findViewById(R.id.radio_message_submit).performClick();
		settle(() -> "留言成功".equals(toast()) && "民族大道很通畅".equals(row(list, 0).get("content")));
		assertEquals("张三", row(list, 0).get("nickname"));
		assertEquals("name_910", server.store.find("guestbook", "content", "民族大道很通畅").get("radio"));

		// 12 seeded messages plus 1 new one make 13 rows after the next page loads. The oldest,
		// 第1条, is last.
		pullUp(pull);
		settle(() -> list.getAdapter().getCount() == 13);
		assertEquals("第1条留言：今天路况不错", row(list, 12).get("content"));

		// long-press a message: copy it, report it
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildCount() > 1);
		list.getChildAt(1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("第12条留言：今天路况不错", ClipboardManagerUtils.paste(board));
		list.getChildAt(1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent report = shadowOf(board).getNextStartedActivity();
		assertEquals(TrafficTextReport.class.getName(), report.getComponent().getClassName());
		assertEquals("5", report.getStringExtra("reportType"));
		assertEquals("511", report.getStringExtra("report_id"));
	}

	@Test
	public void messageBoardRefusesEmptyAndAnonymousMessages() throws Exception {
		// An empty message is refused by a toast, with no login check reached.
		login("1");
		RadioMessage board = Robolectric.buildActivity(RadioMessage.class, new Intent().putExtra("radio", "name_930"))
				.setup().get();
		board.findViewById(R.id.radio_message_submit).performClick();
		assertEquals("请输入内容。。。！", toast());

		// After logout, submitting opens Login, keeps the typed text, and stores nothing.
		login("");
		((EditText) board.findViewById(R.id.radio_message_ed)).setText("我没登录");
		board.findViewById(R.id.radio_message_submit).performClick();
		assertEquals(Login.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
		assertEquals("我没登录", text(board, R.id.radio_message_ed));
		assertEquals(null, server.store.find("guestbook", "content", "我没登录"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> row(ListView list, int position) {
		return (Map<String, String>) list.getAdapter().getItem(position);
	}

	/** The user scrolls to the end of the list and drags it up past the footer. */
	static void pullUp(PullToRefreshListView pull) throws Exception {
		// Scrolls to the last row and waits until it is visible, since the pull only loads more
		// once the list is at its end.
		ListView list = pull.getRefreshableView();
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// DOWN at half height, then moves of 40 and 340 px upward, then UP. All events share the
		// same time and x = 10.
		float y = pull.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		for (float[] step : new float[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, y - 40 },
				{ MotionEvent.ACTION_MOVE, y - 340 }, { MotionEvent.ACTION_UP, y - 340 } }) {
			MotionEvent event = MotionEvent.obtain(t, t, (int) step[0], 10, step[1], 0);
			pull.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
