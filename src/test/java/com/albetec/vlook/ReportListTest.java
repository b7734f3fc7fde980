/*
 * Robolectric tests for ReportInfo, the list of reported road reports, built on OfficialBase.
 * reports() opens the screen and waits for its adapter. The tests check each row's text, distance,
 * voice and picture, the screens its buttons start, and deleting a row, including a delete that
 * the server refuses. They also check that a guest is sent to Login while the list still pages.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.albetec.vlook.service.LocationService;
import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.MapsActivity;
import com.albetec.vlook.ui.ReportInfo;
import com.albetec.vlook.ui.TrafficTextPreviewImage;
import com.albetec.vlook.ui.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

/** 举报信息: the reports members reported as abuse (the host starts the screen; nothing in the app does). */
public class ReportListTest extends OfficialBase {

	private ReportInfo reports() throws Exception {
		ReportInfo screen = open(ReportInfo.class);
		waitFor(() -> list(screen).getAdapter() != null);
		return screen;
	}

	@Test
	public void theReportedReportsShowWithDistanceVoiceAndPicture() throws Exception {
		login("1");
		// Creating LocationService fills MyApplication's longlat. This is awaited before the
		// screen opens so the rows can show a distance such as 614米.
		Robolectric.buildService(LocationService.class).create();
		waitFor(() -> !MyApplication.getInstance().longlat.isEmpty());
		ReportInfo screen = reports();
		ListView list = list(screen);
		assertEquals("举报信息", text(screen, R.id.header_title));
		assertEquals(2, list.getCount());
		View voice = row(list, 0);
		assertEquals("李四", text(voice, R.id.reportinfo_name));
		assertTrue(text(voice, R.id.reportinfo_textcontent).startsWith("民族大道南湖路段严重拥堵"));
		assertEquals("拥堵 | 来自微路客户端", text(voice, R.id.reportinfo_roadstate));
		assertEquals("评论 | 5 条", text(voice, R.id.reportinfo_PL));
		assertEquals("614米", text(voice, R.id.distance));
		assertEquals("6\"", text(voice, R.id.reportinfo_audio_time));
		// Tapping the voice icon starts a service whose path is the voice file under
		// ConfigUtils.baseurl.
		voice.findViewById(R.id.reportinfo_image_audio).performClick();
		assertEquals(ConfigUtils.baseurl + "static/traffic_voice.amr", service().getStringExtra("path"));
		// The avatar opens UserInfo for publisher 2. The map button opens MapsActivity with the
		// report's longlat.
		voice.findViewById(R.id.reportinfo_icon).performClick();
		assertEquals("2", started(screen, UserInfo.class).getStringExtra("uid"));
		voice.findViewById(R.id.reportinfo_maps).performClick();
		assertEquals("108.360,22.817", started(screen, MapsActivity.class).getStringExtra("longlat"));

		View photo = row(list, 1);
		// The picture row hides the audio control, and tapping its image previews the file under
		// ConfigUtils.baseurl.
		assertEquals(View.GONE, photo.findViewById(R.id.reportinfo_image_audio).getVisibility());
		photo.findViewById(R.id.reportinfo_imagecontent).performClick();
		assertEquals(ConfigUtils.baseurl + "static/traffic_photo.png", started(screen, TrafficTextPreviewImage.class).getStringExtra("thumb"));
	}

	@Test
	public void aReportedReportIsDeleted() throws Exception {
		login("1");
		ReportInfo screen = reports();
		ListView list = list(screen);
		// Deleting row 0 (report 212) after the confirm dialog removes both its traffic row and
		// its reports row, and shrinks the list to one row.
		row(list, 0).findViewById(R.id.reportinfo_delete).performClick();
		confirm("是否要删除这条路况信息！");
		waitFor(() -> "删除成功！".equals(toast()));
		assertEquals(1, list.getCount());
		assertNull(server.store.find("traffic", "id", "212"));
		assertNull(server.store.find("reports", "report_id", "212"));

		// deleted elsewhere meanwhile: the delete fails and the row stays
		server.store.delete("traffic", "211");
		// Row 0 is now 211, which has already gone from the store. The server refuses the delete
		// and the row stays.
		row(list, 0).findViewById(R.id.reportinfo_delete).performClick();
		confirm("是否要删除这条路况信息！");
		waitFor(() -> "删除失败！".equals(toast()));
		assertEquals(1, list.getCount());
	}

	@Test
	public void aGuestIsAskedToLogInAndTheListPages() throws Exception {
		// Member 1 files a report against every category-1 traffic row, so there is more than one
		// page of reports.
		for (Map<String, Object> t : server.store.where("traffic", "category", "1")) {
			Map<String, Object> report = new LinkedHashMap<String, Object>();
			report.put("report_id", t.get("id"));
			report.put("publisher", t.get("uid"));
			report.put("reporter", "1");
			report.put("title", "不实");
			report.put("type", "3");
			server.store.insert("reports", report);
		}
		// Without a login the screen starts Login, yet it still lists the first ten reports.
		ReportInfo screen = reports();
		started(screen, Login.class);
		ListView list = list(screen);
		assertEquals(10, list.getCount());
		// Pulling loads the rest, until the count equals the number of category-1 traffic rows.
		TalkBase.pull(screen.findViewById(R.id.pull_refresh_list), false);
		waitFor(() -> list.getCount() == server.store.where("traffic", "category", "1").size());
	}
}
