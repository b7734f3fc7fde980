/*
 * Drives the ask-the-way detail screen through Robolectric: a question opened by its id, its
 * answer list, playing its voice clip, and answering by text or by voice as a guest and as a
 * signed-in user. open sets the user id before the activity is built, then waits until the answer
 * adapter holds the expected number of rows, so each test starts from a loaded screen. The
 * assertions read screen text, started intents, toasts and the server store. Together they follow
 * a reply from the form into the list, into the comment counter and into the stored question.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.service.LocationService;
import com.albetec.vlook.service.MediaService;
import com.albetec.vlook.ui.AskWayDetial;
import com.albetec.vlook.ui.TrafficTextCommentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class MapsAskWayDetailTest extends MapsBase {

	AskWayDetial detail;
	ListView answers;

	/** A question as the board opens it (extra id), once its answers are in. */
	private void open(String uid, String id, int rows) throws Exception {
		// uid is read while the screen is built, so it must be set before buildActivity. An empty
		// string leads to the Login screen in the answer tests.
		MyApplication.getInstance().uid = uid;
		detail = Robolectric.buildActivity(AskWayDetial.class, new Intent().putExtra("id", id)).setup().get();
		answers = (ListView) detail.findViewById(R.id.askway_detial_list);
		waitFor(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == rows);
	}

	private String text(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row view from the adapter instead of reading a child that is already
	 * attached, so rows that are off screen can be checked too.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void questionWithItsAnswersAndTheAsker() throws Exception {
		// The location service is created before the screen in this test only, and this is the one
		// test that asserts the distance text.
		Robolectric.buildService(LocationService.class).create();
		open("", "611", 2);
		assertEquals("张三", text(R.id.askway_detial_name));
		assertEquals("去南宁东站，民族大道堵吗？", text(R.id.askway_detial_textcontent));
		assertEquals("5\"", text(R.id.askway_detial_audio_time));
		assertEquals("12-07 00:46", text(R.id.askway_detial_time));
		assertEquals("评论 | 2 条", text(R.id.askway_detial_plnum));
		assertEquals("2.6千米", text(R.id.askway_detial_location));
		assertEquals("3\"", row(answers, 0, R.id.pinglun_audio_time));
		assertEquals("李四", row(answers, 1, R.id.pinglun_username));
		assertEquals("走竹溪大道上凤岭北路", row(answers, 1, R.id.pinglun_content));
		// With two answers the more-answers row stays hidden. The fifth-answer test covers the
		// case where it appears.
		assertEquals(View.GONE, detail.findViewById(R.id.askway_detial_listadd).getVisibility());

		detail.findViewById(R.id.askway_detial_usericon).performClick();
		Intent user = next(detail);
		assertEquals("com.albetec.vlook.ui.UserInfo", screen(user));
		assertEquals("1", user.getStringExtra("uid"));
	}

	@Test
	public void theQuestionsClipPlaysToItsEnd() throws Exception {
		open("", "611", 2);
		String clip = ConfigUtils.baseurl + "static/askway611.amr";
		// Registers the clip's URL as 5000 ms long, so playback ends between the 4 s and 6 s
		// points idled below.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ImageView audio = (ImageView) detail.findViewById(R.id.askway_detial_audio);
		audio.performClick();
		assertTrue(audio.getDrawable() instanceof AnimationDrawable);
		// Playback goes through MediaService. The test builds that service by hand from the
		// captured intent, because Robolectric only records started services and does not run
		// them.
		Intent play = shadowOf(detail).getNextStartedService();
		assertEquals(clip, play.getStringExtra("path"));
		Robolectric.buildService(MediaService.class, play).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// At 4 s the 5 s clip is still playing, so the animation is still shown. After 2 s more it
		// has ended and the still icon is back.
		assertTrue(audio.getDrawable() instanceof AnimationDrawable);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(R.drawable.audio_icon, shadowOf(audio.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void answerByText() throws Exception {
		open("", "611", 2);
		detail.findViewById(R.id.askway_detial_Textoraudio).performClick();
		EditText box = (EditText) detail.findViewById(R.id.askway_detial_pingluncontentEdit);
		assertEquals(View.VISIBLE, box.getVisibility());
		detail.findViewById(R.id.askway_detial_submit).performClick();
		assertEquals("com.albetec.vlook.ui.Login", screen(next(detail)));
		// a guest's press on the record button opens one sign-in, not one for each touch event
		View audio = detail.findViewById(R.id.askway_detial_pinglunaudio);
		// DOWN, MOVE and UP together must start exactly one Login. The null check below would fail
		// if each touch event had started its own.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			touch(audio, action, 10, 100);
		}
		assertEquals("com.albetec.vlook.ui.Login", screen(next(detail)));
		assertNull(shadowOf(detail).getNextStartedActivity());
		MyApplication.getInstance().uid = "2";
		detail.findViewById(R.id.askway_detial_submit).performClick();
		// A signed-in user with an empty box is refused with a toast before anything is sent.
		assertEquals("请输入评论内容。。。！", toast());
		box.setText("民族大道现在畅通");
		detail.findViewById(R.id.askway_detial_submit).performClick();
		// A successful reply shows a toast and reloads the list to three rows, with the new answer
		// on top. The counter label's wording then differs from the one shown on open.
		waitFor(() -> "回复成功".equals(toast()) && answers.getAdapter().getCount() == 3);
		assertEquals("民族大道现在畅通", row(answers, 0, R.id.pinglun_content));
		assertEquals("回复 | 3 条", text(R.id.askway_detial_plnum));
		// The server-side comment count of question 611 rises from 2 to 3 and is stored as a
		// string.
		assertEquals("3", server.store.find("askways", "id", "611").get("comments"));
	}

	@Test
	public void answerByVoice() throws Exception {
		// Question 600 has no answers, so open waits for an empty adapter. uid "1" makes the user
		// signed in.
		open("1", "600", 0);
		View audio = detail.findViewById(R.id.askway_detial_pinglunaudio);
		// A 0 ms hold is too short. A 1500 ms hold that slides up 100 px is cancelled. Only the
		// last hold, 1500 ms with no slide, is sent.
		hold(audio, 0, 0);
		assertEquals("录音时间太短，请重新录制！", toast());
		hold(audio, 1500, 100);
		assertEquals("取消录音！", toast());
		hold(audio, 1500, 0);
		waitFor(() -> "回复成功".equals(toast()) && answers.getAdapter().getCount() == 1);
		// The same 1500 ms hold that the ask-the-way board shows as 2" appears here as 1". This
		// screen does not round the length up.
		assertEquals("1\"", row(answers, 0, R.id.pinglun_audio_time));
		assertEquals("张三", row(answers, 0, R.id.pinglun_username));
	}

	@Test
	public void aFifthAnswerShowsMoreWhichOpensTheFullList() throws Exception {
		// Three extra answers bring question 611 to five, one more than the four rows the detail
		// screen lists.
		for (int i = 0; i < 3; i++) {
			Map<String, Object> answer = new HashMap<String, Object>();
			answer.put("askway_id", "611");
			answer.put("uid", "2");
			answer.put("content", "回答" + i);
			answer.put("audio", "");
			answer.put("audio_time", "0");
			server.store.insert("askway_answers", answer);
		}
		// The detail list shows four rows even though five answers exist.
		open("", "611", 4);
		View more = detail.findViewById(R.id.askway_detial_listadd);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		// The intent started by the more row is passed straight into building the full-list
		// screen.
		TrafficTextCommentActivity all = Robolectric.buildActivity(TrafficTextCommentActivity.class, next(detail)).setup().get();
		ListView list = ((PullToRefreshListView) all.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// The newest answer comes first, so the last one inserted leads the full list.
		assertEquals("回答2", row(list, 0, R.id.pinglun_content));
	}
}
