/*
 * Robolectric tests for MyradioSearchActivity: search() types the words and submits, and each test
 * waits for its own result. "南宁" returns two programme rows and "小雨" returns one host row. Each
 * row kind starts MyRadioKLActivity with different extras. A failed audio/search call must surface
 * as a toast.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.albetec.vlook.ui.MyRadioKLActivity;
import com.albetec.vlook.ui.MyradioSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The MyRadio search (as TalkRecentActivity starts it) and what its rows open. */
public class RadioSearchTest extends RadioBase {

	private MyradioSearchActivity search(String words) throws Exception {
		// The intent has no extras.
		MyradioSearchActivity search = Robolectric.buildActivity(MyradioSearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyradioSearchActivity.class)).setup().get();
		((EditText) search.findViewById(R.id.myradio_search_activity_edit)).setText(words);
		// search() returns straight after the click. Callers wait for the list or the toast
		// themselves.
		search.findViewById(R.id.myradio_search_activity_submit).performClick();
		return search;
	}

	@Test
	public void aFoundProgrammeOpensItsHostAndPlays() throws Exception {
		MyradioSearchActivity search = search("南宁");
		ListView list = (ListView) search.findViewById(R.id.myradio_search_activity_listView);
		// The second of the two results is 南宁夜市 by 主播小雨.
		settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("南宁夜市", row(list, 1).get("title"));
		assertEquals("主播小雨", row(list, 1).get("nickname"));
		// A programme row's intent names host 501. A page built from that intent starts programme
		// 507 without any row click.
		list.performItemClick(null, 1, 1);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals("501", open.getStringExtra("host_id"));

		MyRadioKLActivity page = Robolectric.buildActivity(MyRadioKLActivity.class, open).setup().get();
		settle(() -> player().isPlaying());
		assertTrue(playing("507"));
		assertEquals("南宁夜市", text(page, R.id.myradio_activity_listen_title_tt));
	}

	@Test
	public void aFoundHostOpensItsPage() throws Exception {
		MyradioSearchActivity search = search("小雨");
		ListView list = (ListView) search.findViewById(R.id.myradio_search_activity_listView);
		settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// A host row passes host_id and group_tag but no userinfo_shoucang_id.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(MyRadioKLActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("501", open.getStringExtra("host_id"));
		assertEquals("group_1003", open.getStringExtra("group_tag"));
		assertNull(open.getStringExtra("userinfo_shoucang_id"));
	}

	@Test
	public void aFailedSearchIsReported() throws Exception {
		// The audio/search call is made to fail before the search is submitted.
		failCall("audio", "search");
		search("南宁");
		settle(() -> "数据加载有误，请稍候尝试！".equals(toast()));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> row(ListView list, int position) {
		// Result rows are Map<String, String>, hence the unchecked cast.
		return (Map<String, String>) list.getAdapter().getItem(position);
	}
}
