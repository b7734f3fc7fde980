/*
 * Tests private letters: the inbox reached from the user page with its paging, voice playback and
 * avatar link; a conversation that pages back to older messages; sending words with an emoticon,
 * voice or a picture; and refusing to send without words or a login. conversation() opens the chat
 * with 李四 (uid 2) and waits for its adapter. lastLetter reads the messages row that find returns
 * with no filter, so tests can compare it before and after a send.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.SelectPicture;
import com.albetec.vlook.ui.SendPrivateMessage;
import com.albetec.vlook.ui.UserInfo;
import com.albetec.vlook.ui.UserPrivateLetter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** 我的私聊: the inbox on my page, a conversation with its older pages, and writing in it. */
public class PrivateLetterTest extends OfficialBase {

	private SendPrivateMessage conversation() throws Exception {
		SendPrivateMessage chat = open(SendPrivateMessage.class, "name", "李四", "to_uid", "2");
		waitFor(() -> list(chat).getAdapter() != null);
		return chat;
	}

	private Map<String, Object> lastLetter() {
		return server.store.find("messages", null, null);
	}

	@Test
	public void theInboxOpensAConversationThatPagesBack() throws Exception {
		// Signed in as uid 1, the inbox opens from the user page and holds two conversations.
		login("1");
		UserInfo me = open(UserInfo.class);
		click(me, R.id.userinfo_letter);
		UserPrivateLetter inbox = follow(me, UserPrivateLetter.class);
		ListView letters = list(inbox);
		waitFor(() -> letters.getAdapter() != null);
		assertEquals("我的私聊", text(inbox, R.id.header_title));
		assertEquals(2, letters.getCount());
		assertEquals("晓雪", text(row(letters, 0), R.id.pinglun_username));
		assertEquals("张三，今晚的路况直播你听了吗？", text(row(letters, 0), R.id.pinglun_content));
		// ten conversations a page: a pull-up adds page 2 only
		for (int i = 0; i < 9; i++) {
			// Nine more letters from uid 1 to different uids make eleven conversations. The two
			// already shown stay, and the pull adds only page two's single item, 第1封, giving 3
			// rows.
			Map<String, Object> older = new java.util.LinkedHashMap<String, Object>();
			older.put("id", String.valueOf(201 + i));
			older.put("from_uid", "1");
			older.put("to_uid", String.valueOf(20 + i));
			older.put("title", "第" + (i + 1) + "封");
			older.put("audio", "");
			server.store.insert("messages", older);
		}
		TalkBase.pull(inbox.findViewById(R.id.pull_refresh_list), false);
		waitFor(() -> letters.getCount() == 3);
		assertEquals("第1封", TalkBase.row(letters, 2).get("title"));
		// Row 1 is a voice letter from 李四. Its length shows as 5", tapping plays it through a
		// service, and its avatar opens UserInfo for uid 2.
		View voice = row(letters, 1);
		assertEquals("李四", text(voice, R.id.pinglun_username));
		assertEquals("5\"", text(voice, R.id.pinglun_audio_time));
		voice.findViewById(R.id.pinglun_image_audio).performClick();
		assertEquals(ConfigUtils.baseurl + "static/traffic_voice.amr", service().getStringExtra("path"));
		voice.findViewById(R.id.user_icon).performClick();
		assertEquals("2", started(inbox, UserInfo.class).getStringExtra("uid"));

		// Tapping that row opens the conversation, titled with the peer's name.
		TalkBase.tap(letters, 1);
		SendPrivateMessage chat = follow(inbox, SendPrivateMessage.class);
		ListView talk = list(chat);
		waitFor(() -> talk.getAdapter() != null);
		assertEquals("李四", text(chat, R.id.header_title));
		// the newest ten, oldest first: mine on the right, his on the left under his name
		assertEquals(10, talk.getCount());
		assertEquals("走竹溪还是走民族？", text(row(talk, 0), R.id.talk_content_right));
		assertEquals(View.GONE, row(talk, 0).findViewById(R.id.talk_left_linear).getVisibility());
		assertEquals("5\"", text(row(talk, 9), R.id.talk_tv_l_audiotime));
		assertEquals("李四", text(row(talk, 9), R.id.talk_username));
		// Pulling with true loads the older page and puts it in front, so the two oldest messages
		// land at rows 0 and 1 and the list holds 12.
		TalkBase.pull(chat.findViewById(R.id.pull_refresh_list), true);
		waitFor(() -> talk.getCount() == 12);
		assertEquals("明天早上一起走民族大道吗？", text(row(talk, 0), R.id.talk_content_right));
		assertEquals("好啊，七点半出发", text(row(talk, 1), R.id.talk_content));
	}

	@Test
	@Config(shadows = TalkBase.Microphone.class)
	public void wordsAndVoiceAreSent() throws Exception {
		login("1");
		SendPrivateMessage chat = conversation();
		ListView talk = list(chat);
		// The older page is loaded first so the list holds 12. The wait after sending expects 10
		// rows with the new text last, which shows that a send reloads the newest ten instead of
		// appending.
		TalkBase.pull(chat.findViewById(R.id.pull_refresh_list), true);
		waitFor(() -> talk.getCount() == 12);
		TalkBase.type(chat, "我到会展中心了");
		// Opening the emoticon pager and clicking the first cell appends f000 to the typed text
		// before it is sent.
		click(chat, R.id.talk_expressionbut);
		ViewPager emoticons = (ViewPager) chat.findViewById(R.id.viewpager);
		waitFor(() -> emoticons.getChildCount() > 0);
		GridView first = (GridView) emoticons.getChildAt(0);
		first.performItemClick(first.getChildAt(0), 0, 0);
		click(chat, R.id.submit);
		waitFor(() -> talk.getCount() == 10 && "我到会展中心了f000".equals(TalkBase.row(talk, 9).get("title")));
		assertEquals("我到会展中心了f000", text(row(talk, 9), R.id.talk_content_right));
		assertEquals("", text(chat, R.id.message));
		assertEquals("2", lastLetter().get("to_uid"));
		assertEquals("1", lastLetter().get("from_uid"));

		// This switch hides the text box for voice. A 1100 ms hold sends a letter shown as 1" and
		// stored with an uploads/ path.
		click(chat, R.id.talk_choice);
		assertEquals(View.GONE, chat.findViewById(R.id.message).getVisibility());
		TalkBase.hold(chat.findViewById(R.id.talk_audio), 1100, false);
		waitFor(() -> "1".equals(TalkBase.row(talk, 9).get("audio_time")));
		assertEquals("1\"", text(row(talk, 9), R.id.talk_tv_r_audiotime));
		assertTrue(lastLetter().get("audio").toString().startsWith("uploads/"));
		assertEquals("1", lastLetter().get("audio_time"));
	}

	@Test
	public void aPictureFromThePickerIsPosted() throws Exception {
		login("1");
		SendPrivateMessage chat = conversation();
		// The picture button starts SelectPicture for a result.
		click(chat, R.id.talk_selectimage);
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(SelectPicture.class.getName(), pick.intent.getComponent().getClassName());
		// The test writes a file at the pick path and returns code 22 with issuccess true. The
		// chat then uploads it as one new talks row from uid 1 with an uploads/ thumb.
		TalkBase.write(ConfigUtils.SDcardPath + ConfigUtils.pickimagepath, "朝阳路照片");
		// The count is taken before the result, so the wait sees exactly one row added.
		int talks = server.store.table("talks").size();
		shadowOf(chat).receiveResult(pick.intent, 22, new Intent().putExtra("issuccess", true));
		waitFor(() -> server.store.table("talks").size() == talks + 1);
		Map<String, Object> picture = server.store.find("talks", null, null);
		assertEquals("1", picture.get("uid"));
		assertTrue(picture.get("thumb").toString().startsWith("uploads/"));
	}

	@Test
	public void nothingIsSentWithoutWordsOrALogin() throws Exception {
		login("1");
		SendPrivateMessage chat = conversation();
		Map<String, Object> last = lastLetter();
		// With an empty box, submit sends nothing, and the newest letter is unchanged after
		// idling.
		click(chat, R.id.submit);
		TalkBase.idle();
		assertEquals(last, lastLetter());
		// Signed out, submit with text opens Login and stores no letter.
		login("");
		TalkBase.type(chat, "在吗");
		click(chat, R.id.submit);
		started(chat, Login.class);
		assertEquals(last, lastLetter());
	}
}
