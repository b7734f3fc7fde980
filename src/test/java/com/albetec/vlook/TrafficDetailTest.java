/*
 * Tests a traffic report's detail screen and its comments. The detail screen shows the report, the
 * comment count and the newest 4 comments, with a link to all of them when more exist. A new
 * comment is written on TrafficTextPingLun, which the detail screen starts for a result; the test
 * builds that screen itself and hands its result code back. The full comment list pages 10 at a
 * time when pulled up. Commenting needs a login and some text.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.TrafficTextCommentActivity;
import com.albetec.vlook.ui.TrafficTextDetail;
import com.albetec.vlook.ui.TrafficTextPingLun;
import com.albetec.vlook.ui.TrafficTextTabsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrafficDetailTest extends TrafficTestBase {

	@Test
	public void aReportShowsWithItsCommentsAndTakesANewComment() throws Exception {
		login("1");
		TrafficTextTabsActivity tabs = trafficTab();
		ListView latest = list(tabs, 0);
		// The first row of the latest list is expected to be report 212, the report the new
		// comment is filed under.
		latest.performItemClick(latest.getChildAt(0), 0, 0);
		final TrafficTextDetail detail = next(tabs, TrafficTextDetail.class);
		final ListView comments = (ListView) detail.findViewById(R.id.trafficdetial_list);
		waitFor(() -> comments.getAdapter() != null);
		assertEquals("李四", text(detail.getWindow().getDecorView(), R.id.trafficdetail_name));
		assertEquals("民族大道南湖路段严重拥堵f012", text(detail.getWindow().getDecorView(), R.id.trafficdetail_textcontent));
		assertEquals("拥堵", text(detail.getWindow().getDecorView(), R.id.trafficdetail_roadstate));
		assertEquals("6\"", text(detail.getWindow().getDecorView(), R.id.trafficdetail_audio_time));
		// Report 212 has 5 comments. The detail screen shows only the newest 4, so the link to the
		// full list is visible.
		assertEquals("评论 | 5 条", text(detail.getWindow().getDecorView(), R.id.trafficdetial_plnum));
		// the newest 4 comments, and a way to all of them
		assertEquals(4, comments.getAdapter().getCount());
		assertEquals("堵了二十分钟了", text(row(comments, 0), R.id.pinglun_content));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.trafficdetial_listadd).getVisibility());

		// a comment written on the comment screen shows first, and is counted
		detail.findViewById(R.id.trafficdetail_pinglun).performClick();
		Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
		// Robolectric records the request but does not launch it, so the comment screen is built
		// from the recorded intent.
		TrafficTextPingLun pingLun = Robolectric.buildActivity(TrafficTextPingLun.class, asked).setup().get();
		((EditText) pingLun.findViewById(R.id.pinglun_editText1)).setText("已经通了");
		pingLun.findViewById(R.id.pinglun_sendweibo).performClick();
		waitFor(pingLun::isFinishing);
		assertEquals("评论成功", toast());
		// Handing the comment screen's own result code back to the detail screen makes it reload.
		// The new comment then comes first, and the count rises from 5 to 6.
		shadowOf(detail).receiveResult(asked, shadowOf(pingLun).getResultCode(), null);
		waitFor(() -> text(row(comments, 0), R.id.pinglun_content).equals("已经通了"));
		assertEquals("评论 | 6 条", text(detail.getWindow().getDecorView(), R.id.trafficdetial_plnum));
		// The stored comment carries the logged-in user's nickname.
		assertEquals("张三", server.store.find("comments", "tid", "212").get("nickname"));

		// all comments, a page at a time
		for (int i = 1; i <= 8; i++) {
			Map<String, Object> c = new LinkedHashMap<String, Object>(server.store.find("comments", "id", "201"));
			c.remove("id");
			c.put("content", "第" + i + "条");
			c.put("addtime", String.valueOf(1765000000 + i));
			server.store.insert("comments", c);
		}
		detail.findViewById(R.id.trafficdetial_listadd).performClick();
		TrafficTextCommentActivity all = next(detail, TrafficTextCommentActivity.class);
		final ListView allList = (ListView) all.findViewById(android.R.id.list);
		waitFor(() -> allList.getAdapter() != null);
		// The first page holds 10. Pulling up from the last row adds the remaining 4, for 14, and
		// the oldest seeded comment ends up last at index 13.
		assertEquals(10, allList.getAdapter().getCount());
		allList.setSelection(9);
		waitFor(() -> allList.getLastVisiblePosition() == 9);
		pull(all.findViewById(R.id.pull_refresh_list), false);
		waitFor(() -> allList.getAdapter().getCount() == 14);
		assertEquals("南湖大桥下来就开始堵了", text(row(allList, 13), R.id.pinglun_content));
	}

	@Test
	public void commentingNeedsALoginAndSomeWords() throws Exception {
		final TrafficTextDetail detail = Robolectric.buildActivity(TrafficTextDetail.class,
				new Intent(context(), TrafficTextDetail.class).putExtra("id", "203")).setup().get();
		// Report 203 has no comments, so the count reads 0 and the link to all comments is hidden.
		waitFor(() -> text(detail.getWindow().getDecorView(), R.id.trafficdetial_plnum).equals("评论 | 0 条"));
		assertEquals(View.GONE, detail.findViewById(R.id.trafficdetial_listadd).getVisibility());
		detail.findViewById(R.id.trafficdetail_pinglun).performClick();
		assertEquals(Login.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		login("1");
		detail.findViewById(R.id.trafficdetail_pinglun).performClick();
		TrafficTextPingLun pingLun = Robolectric.buildActivity(TrafficTextPingLun.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
		// Sending empty text only shows a toast. The screen stays open and nothing is stored for
		// report 203.
		pingLun.findViewById(R.id.pinglun_sendweibo).performClick();
		assertEquals("请输入评论内容。。。！", toast());
		assertFalse(pingLun.isFinishing());
		assertEquals(0, server.store.where("comments", "tid", "203").size());
	}
}
