/*
 * Checks the app's shared helpers against the test server: Common's JSON fetching and parsing,
 * HttpUtils' GET and multipart POST, and MessageDB's unread counts per tag. Each helper is also
 * called on the DOWN address, so the failure values are pinned down as well as the parsed results.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.albetec.vlook.db.MessageDB;
import com.albetec.vlook.model.MessageItem;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class FoundationTest extends VroadTest {

	/**
	 * This is port 1 on the loopback host. Every request to it is expected to fail, which is how
	 * the tests reach the helpers' failure branches.
	 */
	private static final String DOWN = "http://127.0.0.1:1/vroad/index.php?c=api&m=notice_one";

	@Test
	public void commonParsesRepliesAndAnswersNullOnFailure() {
		List<Map<String, String>> tags = Common.getList(ConfigUtils.baseurl + "index.php?c=groups&m=tag_list");
		assertEquals(2, tags.size());
		assertEquals("group_road", tags.get(0).get("group_tag"));
		assertNull(Common.getList(DOWN));
		assertNull(Common.getMapContent(DOWN));
		// On a failed request, getList and getMapContent return null, but getDetail returns an
		// empty collection. Callers of the three must check for different things.
		assertTrue(Common.getDetail(DOWN).isEmpty());
		// a list reply read as one object gives its first element
		assertEquals("group_road", Common.getMapContent(ConfigUtils.baseurl + "index.php?c=groups&m=tag_list").get("group_tag"));
		assertTrue(Common.str2mapstr(null).isEmpty());
		assertNull(Common.strtolist(null));
		assertEquals(Boolean.TRUE, Common.str2map("{\"isuse\":true,\"num\":3}").get("isuse"));
		// str2mapstr turns JSON numbers into strings, so 3 reads back as "3". str2map, by
		// contrast, keeps the JSON boolean as Boolean.TRUE.
		assertEquals("3", Common.str2mapstr("{\"num\":3,\"sub\":[{\"a\":1}]}").get("num"));
		// After str2mapstr, the nested array's toString is valid JSON again, so strtolist can
		// parse it. The inner 1 also reads back as the string "1".
		assertEquals("1", Common.strtolist(Common.str2mapstr("{\"sub\":[{\"a\":1}]}").get("sub").toString()).get(0).get("a"));
	}

	@Test
	public void httpUtilsPostsFormsAndFilesAndAnswersNullOnFailure() throws Exception {
		assertNull(HttpUtils.httpGet(DOWN));
		assertNull(HttpUtils.httpPost(DOWN, new RequestParams()));
		assertEquals("民族大道今晚22点起封闭施工，请绕行。", HttpUtils.httpGet(ConfigUtils.baseurl + "index.php?c=api&m=notice_one"));

		File avatar = File.createTempFile("avatar", ".jpg");
		Files.write(avatar.toPath(), "头像的字节".getBytes("UTF-8"));
		RequestParams params = new RequestParams();
		params.addBodyParameter("avatar", avatar);
		String reply = HttpUtils.httpPost(ConfigUtils.baseurl + "index.php?c=member&m=avatar_save&uid=1", params);
		String url = (String) Common.str2mapstr(reply).get("msg");
		assertEquals("头像的字节", HttpUtils.httpGet(url));
		assertTrue(HttpUtils.httpPost(ConfigUtils.baseurl + "index.php?c=member&m=avatar_save&uid=99", params).contains("error_code"));
	}

	@Test
	public void messageDbCountsAndClearsUnreadByTag() {
		MessageDB db = MyApplication.getInstance().getMessageDB();
		db.saveMsg("group_910", new MessageItem(1, "", 1L, "你好", "", true, 1));
		db.saveMsg("group_910", new MessageItem(1, "", 2L, "在吗", "", true, 1));
		db.saveMsg("group_road", new MessageItem(1, "", 3L, "堵车", "", true, 1));
		// Unread counts are kept per tag. Clearing group_910 leaves group_road's one message
		// counted, and a tag that was never used gives no positive count.
		assertEquals(2, db.getNewCount("group_910"));
		db.clearNewCount("group_910");
		assertEquals(0, db.getNewCount("group_910"));
		assertEquals(1, db.getNewCount("group_road"));
		assertFalse(db.getNewCount("nobody") > 0);
	}
}
