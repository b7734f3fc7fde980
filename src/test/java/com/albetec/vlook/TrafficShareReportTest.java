/*
 * Checks the share sheet and the abuse report screen. The first test opens a new sheet for each
 * share target, because a tap finishes the sheet, and clears the toast record between targets. It
 * then authorises Sina Weibo and clears every sign-in through the sheet's sign-in dialog. The
 * second test starts the report screen through ReportMessageDao from a plain activity and checks
 * the row stored on the test server.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.albetec.vlook.dao.ReportMessageDao;
import com.albetec.vlook.ui.TrafficTextReport;
import com.albetec.vlook.ui.TrafficTextShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

public class TrafficShareReportTest extends TrafficTestBase {

	@Test
	public void theShareSheetSharesTheTextAndManagesSignIns() throws Exception {
		// The loop covers six share buttons, each on a sheet of its own.
		for (int target : new int[] { R.id.share_wechat, R.id.share_wechatconments, R.id.share_sinaweibo, R.id.share_qq,
				R.id.share_tweibo, R.id.share_email }) {
			TrafficTextShare sheet = sheet();
			sheet.findViewById(target).performClick();
			assertTrue(sheet.isFinishing());
			waitFor(() -> "分享成功".equals(toast()));
			// Without this reset, the success toast left by the previous target would satisfy the
			// next wait at once.
			ShadowToast.reset();
		}
		// sign-ins: Sina Weibo authorised, then every sign-in cleared; the sheet stays
		TrafficTextShare sheet = sheet();
		sheet.findViewById(R.id.share_oauth).performClick();
		// The sign-in dialog lists its choices under the first child of its content root: index 0
		// authorises Sina Weibo, and index 2 clears every sign-in.
		ViewGroup choices = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		choices.getChildAt(0).performClick();
		// Authorisation finishes asynchronously, so the test waits for the platform to report
		// itself valid.
		waitFor(() -> ShareSDK.getPlatform(sheet, SinaWeibo.NAME).isValid());
		sheet.findViewById(R.id.share_oauth).performClick();
		choices = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		choices.getChildAt(2).performClick();
		assertEquals("清除授权信息成功！", toast());
		assertFalse(ShareSDK.getPlatform(sheet, SinaWeibo.NAME).isValid());
		// Managing sign-ins leaves the sheet open; only cancel finishes it.
		assertFalse(sheet.isFinishing());
		sheet.findViewById(R.id.share_cancel).performClick();
		assertTrue(sheet.isFinishing());
	}

	@Test
	public void aReportOfAbuseNeedsAReasonAndIsStored() throws Exception {
		login("1");
		Map<String, String> row = new HashMap<String, String>();
		row.put("id", "212");
		row.put("uid", "2");
		row.put("nickname", "李四");
		row.put("title", "民族大道南湖路段严重拥堵");
		// as the ask-the-way screen reports a post
		Activity askWay = Robolectric.buildActivity(Activity.class).setup().get();
		// The row map holds the fields the report screen shows and sends; the third argument, 6,
		// is stored as the report's type.
		ReportMessageDao.reportMessageText(askWay, row, "6");
		TrafficTextReport report = next(askWay, TrafficTextReport.class);
		assertEquals("您举报了李四的路况信息：", text(report.getWindow().getDecorView(), R.id.traffictextreport_title));
		assertEquals("民族大道南湖路段严重拥堵", text(report.getWindow().getDecorView(), R.id.traffictextreport_text));
		report.findViewById(R.id.traffictextreport_submit).performClick();
		// Submitting an empty reason only shows a prompt and leaves the screen open.
		assertEquals("请输入内容", toast());
		((EditText) report.findViewById(R.id.traffictextreport_content)).setText("内容不实");
		report.findViewById(R.id.traffictextreport_submit).performClick();
		waitFor(report::isFinishing);
		assertEquals("举报成功!", toast());
		Map<String, Object> stored = server.store.find("reports", null, null);
		// In the stored row, the post id becomes report_id, the poster becomes publisher, the
		// logged-in member becomes reporter and the reason becomes title.
		assertEquals("212", stored.get("report_id"));
		assertEquals("2", stored.get("publisher"));
		assertEquals("1", stored.get("reporter"));
		assertEquals("内容不实", stored.get("title"));
		assertEquals("6", stored.get("type"));
	}

	/** The share sheet as the radio, chat and ask-the-way screens start it. */
	private static TrafficTextShare sheet() {
		// setup runs create, start and resume, so the sheet's views exist before the caller
		// clicks.
		return Robolectric.buildActivity(TrafficTextShare.class,
				new Intent(context(), TrafficTextShare.class).putExtra("sharetext", "民族大道南湖路段严重拥堵")).setup().get();
	}
}
