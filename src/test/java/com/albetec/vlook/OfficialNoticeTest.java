/*
 * Tests the official notice screen: paged notices, the action bar the back button toggles, reading
 * notices aloud, report and share, and posting text and voice comments along with their
 * preconditions. detail() opens the screen and waits for its adapter, because notices load
 * asynchronously from the fake server. Tests change server.store tables first to shape what loads,
 * and login sets the member as Login would.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.TrafficTextOfficialCommentActivity;
import com.albetec.vlook.ui.TrafficTextOfficialDetail;
import com.albetec.vlook.ui.TrafficTextReport;
import com.albetec.vlook.ui.TrafficTextShare;
import com.albetec.vlook.ui.TrafficUpload;
import com.albetec.vlook.utilsVlook.TTSUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** 官方路况 as the traffic tab's header opens it: the notices, reading them aloud, the actions and commenting. */
public class OfficialNoticeTest extends OfficialBase {

	private TrafficTextOfficialDetail detail() throws Exception {
		TrafficTextOfficialDetail detail = open(TrafficTextOfficialDetail.class);
		waitFor(() -> list(detail).getAdapter() != null);
		return detail;
	}

	@Test
	public void theNoticesShowNewestFirstAPageAtATime() throws Exception {
		// Eleven new notices with rising addtime sit on top of two fixture ones. Page one shows
		// ten, with 通告11 first. One pull-up adds the last three (13), and a second pull finds
		// nothing and toasts.
		for (int i = 1; i <= 11; i++) {
			Map<String, Object> notice = new LinkedHashMap<String, Object>();
			notice.put("title", "通告" + i);
			notice.put("content", "");
			notice.put("addtime", String.valueOf(1765009300 + i));
			server.store.insert("officials", notice);
		}
		TrafficTextOfficialDetail detail = detail();
		ListView list = list(detail);
		assertEquals("路况详情", text(detail, R.id.header_title));
		assertEquals("官方路况", text(detail, R.id.trafficdetail_name));
		assertEquals(10, list.getCount());
		assertEquals("通告11", text(row(list, 0), R.id.traffic_official_activity_item_content));
		assertEquals("2025-12-06 16:21", text(row(list, 0), R.id.traffic_official_activity_item_addtime));
		TalkBase.pull(detail.findViewById(R.id.pull_refresh_list), false);
		waitFor(() -> list.getCount() == 13);
		assertEquals("今日7时至9时民族大道车流量较大，请提前出行", text(row(list, 12), R.id.traffic_official_activity_item_content));
		TalkBase.pull(detail.findViewById(R.id.pull_refresh_list), false);
		waitFor(() -> "信息加载完，暂无更多信息！".equals(toast()));
		assertEquals(13, list.getCount());
	}

	@Test
	public void theActionBarReadsTheNewestNoticesAloudReportsAndSharesThem() throws Exception {
		TrafficTextOfficialDetail detail = detail();
		// The first back press shows the action bar and hides the comment bar. The last press in
		// the test swaps them back.
		click(detail, R.id.trafficdetail_back);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.trafficdetail_bottomlayout).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.trafficdetail_pinglunlayout).getVisibility());

		// Listening toasts and sets TTSUtils.ISOPEN until the reading ends.
		click(detail, R.id.trafficdetail_open_listen);
		assertEquals("开始播报官方路况，请注意收听！", toast());
		assertTrue(TTSUtils.ISOPEN);
		// read in segments of 30 characters to the last one: the stand-in speaks 50 ms a character
		int length = (text(row(list(detail), 0), R.id.traffic_official_activity_item_content)
				+ text(row(list(detail), 1), R.id.traffic_official_activity_item_content)).length();
		// The reading takes 50 ms per character of the two newest notices. With the fixtures' 18 +
		// 22 = 40 characters that is 2000 ms, so ISOPEN must still be set at 1900 ms and cleared a
		// second later, which shows exactly those two notices are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50L * length - 100));
		assertTrue(TTSUtils.ISOPEN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(TTSUtils.ISOPEN);

		// The report extras must carry the newest notice's id, title and the 官方路况 name.
		click(detail, R.id.trafficdetail_report);
		Intent report = started(detail, TrafficTextReport.class);
		assertEquals("202", report.getStringExtra("report_id"));
		assertEquals("0", report.getStringExtra("report_uid"));
		assertEquals("竹溪立交今晚22时起封闭施工，请绕行", report.getStringExtra("report_title"));
		assertEquals("3", report.getStringExtra("reportType"));
		assertEquals("官方路况", report.getStringExtra("report_nickname"));
		click(detail, R.id.trafficdetail_fenxiang);
		assertEquals("竹溪立交今晚22时起封闭施工，请绕行", started(detail, TrafficTextShare.class).getStringExtra("sharetext"));
		// Repost and favourite only toast. Upload opens TrafficUpload.
		click(detail, R.id.trafficdetail_zhuanbo);
		assertEquals("暂未开启。。。！", toast());
		click(detail, R.id.trafficdetail_shoucang);
		assertEquals("暂未开启！", toast());
		click(detail, R.id.header_upload);
		started(detail, TrafficUpload.class);

		click(detail, R.id.trafficdetail_back);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.trafficdetail_pinglunlayout).getVisibility());
	}

	@Test
	public void aTextCommentIsPostedAndTheCommentsOpen() throws Exception {
		// On success the comment box is cleared and the comment list opens with the new comment
		// first under the member's name. The stored row has uid 1.
		login("1");
		TrafficTextOfficialDetail detail = detail();
		((TextView) detail.findViewById(R.id.trafficdetail_pingluncontentEdit)).setText("竹溪立交几点恢复通行？");
		click(detail, R.id.trafficdetail_submit);
		waitFor(() -> "评论成功".equals(toast()));
		assertEquals("", text(detail, R.id.trafficdetail_pingluncontentEdit));
		TrafficTextOfficialCommentActivity comments = follow(detail, TrafficTextOfficialCommentActivity.class);
		waitFor(() -> list(comments).getAdapter() != null);
		View mine = row(list(comments), 0);
		assertEquals("竹溪立交几点恢复通行？", text(mine, R.id.pinglun_content));
		assertEquals("张三", text(mine, R.id.pinglun_username));
		assertEquals("1", server.store.find("official_comments", null, null).get("uid"));
	}

	@Test
	@Config(shadows = TalkBase.Microphone.class)
	public void aVoiceCommentIsPostedWhenHeldLongEnough() throws Exception {
		login("1");
		TrafficTextOfficialDetail detail = detail();
		// This switch hides the text box and shows the hold-to-record button. TalkBase.hold
		// presses it, with the Microphone shadow supplying the recording.
		click(detail, R.id.trafficdetail_Textoraudio);
		View record = detail.findViewById(R.id.trafficdetail_pinglunaudio);
		assertEquals(View.VISIBLE, record.getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.trafficdetail_pingluncontentEdit).getVisibility());
		// A 1300 ms hold posts a voice comment stored with audio_time 1, an uploads/ path and
		// empty content.
		TalkBase.hold(record, 1300, false);
		waitFor(() -> "评论成功".equals(toast()));
		Map<String, Object> voice = server.store.find("official_comments", null, null);
		assertEquals("1", voice.get("audio_time"));
		assertTrue(voice.get("audio").toString().startsWith("uploads/"));
		assertEquals("", voice.get("content"));
		started(detail, TrafficTextOfficialCommentActivity.class);

		// too short, or slid away: nothing is posted
		TalkBase.hold(record, 100, false);
		assertEquals("录音时间太短，请重新录制！", toast());
		TalkBase.hold(record, 1300, true);
		assertEquals("取消录音！", toast());
		// Idling lets any pending post finish before checking that the newest stored comment is
		// still the earlier voice one.
		TalkBase.idle();
		assertEquals(voice, server.store.find("official_comments", null, null));
	}

	@Test
	public void commentingNeedsALoginAndWordsAndListeningNeedsNotices() throws Exception {
		// Signed out, submit opens Login. Signed in with an empty box, it only toasts, and the
		// table keeps its 3 fixture comments.
		TrafficTextOfficialDetail detail = detail();
		click(detail, R.id.trafficdetail_submit);
		started(detail, Login.class);
		login("1");
		click(detail, R.id.trafficdetail_submit);
		assertEquals("请输入评论内容。。。！", toast());
		assertEquals(3, server.store.table("official_comments").size());

		// An empty officials table gives an empty list, so listening has nothing to read.
		server.store.table("officials").clear();
		TrafficTextOfficialDetail empty = detail();
		click(empty, R.id.trafficdetail_open_listen);
		assertEquals("暂无内容！", toast());

		// offline no notices load, and listening says there is nothing
		shadowOf((ConnectivityManager) empty.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Without a network no adapter is expected, so the screen is opened without waiting for
		// one.
		TrafficTextOfficialDetail offline = open(TrafficTextOfficialDetail.class);
		assertEquals("请先连接网络", toast());
		click(offline, R.id.trafficdetail_open_listen);
		assertEquals("暂无内容！", toast());
	}
}
