/*
 * Tests the comment list for official notices: paging with a pull-up, voice playback, and deleting
 * only one's own comments. comments() reaches the list the way a user does, from the notice
 * detail's action bar, and waits for its adapter. comment() adds a text comment to the fake
 * server's official_comments table by copying a row of that uid, so each test shapes the data
 * before the screen loads.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.albetec.vlook.ui.TrafficTextOfficialCommentActivity;
import com.albetec.vlook.ui.TrafficTextOfficialDetail;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

/** The comments on the official notices, as the notice screen's 评论 opens them. */
public class OfficialCommentTest extends OfficialBase {

	private TrafficTextOfficialCommentActivity comments() throws Exception {
		TrafficTextOfficialDetail detail = open(TrafficTextOfficialDetail.class);
		// The back button toggles the bars. The first press shows the action bar that holds 评论.
		click(detail, R.id.trafficdetail_back);
		click(detail, R.id.trafficdetail_pinglun);
		TrafficTextOfficialCommentActivity comments = follow(detail, TrafficTextOfficialCommentActivity.class);
		waitFor(() -> list(comments).getAdapter() != null);
		return comments;
	}

	/**
	 * Copies an existing row of that uid and removes id and addtime so the copy does not carry the
	 * original's. It also blanks both audio fields so the row is a text comment.
	 */
	private void comment(String uid, String content) {
		Map<String, Object> c = new LinkedHashMap<String, Object>(server.store.find("official_comments", "uid", uid));
		c.remove("id");
		c.remove("addtime");
		c.put("content", content);
		c.put("audio", "");
		c.put("audio_time", "");
		server.store.insert("official_comments", c);
	}

	@Test
	public void theCommentsShowAPageAtATimeAndPlayTheirVoice() throws Exception {
		// Ten new comments fill the first page of ten, newest first, so 第10条 is row 0. A pull-up
		// then appends the three fixture comments, for 13 in all.
		for (int i = 1; i <= 10; i++) {
			comment("2", "第" + i + "条");
		}
		TrafficTextOfficialCommentActivity comments = comments();
		ListView list = list(comments);
		assertEquals(10, list.getCount());
		assertEquals("第10条", text(row(list, 0), R.id.pinglun_content));
		TalkBase.pull(comments.findViewById(R.id.pull_refresh_list), false);
		waitFor(() -> list.getCount() == 13);
		assertEquals("竹溪立交封了要绕多远？", text(row(list, 12), R.id.pinglun_content));

		// Row 11 is a fixture voice comment. Its text is hidden, its length shows as 3", and
		// tapping it starts a service with the clip's URL.
		View voice = row(list, 11);
		assertEquals("张三", text(voice, R.id.pinglun_username));
		assertEquals("3\"", text(voice, R.id.pinglun_audio_time));
		assertEquals(View.GONE, voice.findViewById(R.id.pinglun_content).getVisibility());
		voice.findViewById(R.id.pinglun_image_audio).performClick();
		assertEquals(ConfigUtils.baseurl + "static/traffic_voice.amr", service().getStringExtra("path"));
	}

	@Test
	public void aMemberDeletesOnlyTheirOwnComments() throws Exception {
		// Signed in as uid 1, with one new comment on top of the three fixture ones.
		login("1");
		comment("1", "已经通了");
		TrafficTextOfficialCommentActivity comments = comments();
		ListView list = list(comments);
		// Row 1 belongs to another member, so its delete button is hidden. Row 2 is uid 1's (id
		// 302), and deleting it leaves 3 rows.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.traffictext_pinglun_item_delete).getVisibility());
		row(list, 2).findViewById(R.id.traffictext_pinglun_item_delete).performClick();
		confirm("是否要删除这条路况信息！");
		waitFor(() -> "删除成功！".equals(toast()));
		assertEquals(3, list.getCount());
		assertNull(server.store.find("official_comments", "id", "302"));

		// deleted elsewhere meanwhile: the delete fails and the row stays
		server.store.delete("official_comments", server.store.find("official_comments", "uid", "1").get("id").toString());
		row(list, 0).findViewById(R.id.traffictext_pinglun_item_delete).performClick();
		confirm("是否要删除这条路况信息！");
		waitFor(() -> "删除失败！".equals(toast()));
		// The failed delete keeps the count at 3 and keeps the row in place.
		assertEquals(3, list.getCount());
		assertEquals("已经通了", text(row(list, 0), R.id.pinglun_content));
	}
}
