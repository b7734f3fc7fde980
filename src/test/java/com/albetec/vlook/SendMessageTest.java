/*
 * Drives the private-letter screen under Robolectric against the test server. A signed-in user
 * sends one letter as words and one as a voice clip, and a guest's send is refused. Each check
 * reads either the latest toast or the row the server stored in its messages table, so the checks
 * follow the screen's calls in order.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.albetec.vlook.ui.Login;
import com.albetec.vlook.ui.SendMessage;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Map;

/** 发私信 to a member (the host starts the screen with to_uid; nothing in the app does). */
public class SendMessageTest extends OfficialBase {

	/**
	 * Looks up the messages table with no field filter. The tests call it only after a send has
	 * finished, and they read its result as the letter just sent.
	 */
	private Map<String, Object> lastLetter() {
		return server.store.find("messages", null, null);
	}

	@Test
	@Config(shadows = TalkBase.Microphone.class)
	public void aLetterIsSentAsWordsOrAsAVoiceClip() throws Exception {
		login("1");
		SendMessage words = open(SendMessage.class, "to_uid", "2");
		click(words, R.id.sendButton);
		// Sending while the content field is still empty shows only a prompt toast.
		assertEquals("请输入私信内容", toast());
		((TextView) words.findViewById(R.id.contentText)).setText("明天见");
		click(words, R.id.sendButton);
		// The screen finishes itself once the server accepts the letter, so waiting on isFinishing
		// marks the point where the stored row can be read.
		waitFor(words::isFinishing);
		assertEquals("私信发送成功！", toast());
		assertEquals("明天见", lastLetter().get("title"));
		assertEquals("2", lastLetter().get("to_uid"));

		SendMessage voice = open(SendMessage.class, "to_uid", "2");
		View record = voice.findViewById(R.id.send_audio);
		// A 100 ms hold is under the one-second minimum and gives the too-short toast. The 1100 ms
		// hold that slides away cancels the recording instead.
		TalkBase.hold(record, 100, false);
		assertEquals("录音时间小于1S，请重新录制！", toast());
		TalkBase.hold(record, 1100, true);
		assertEquals("滑动取消录音！", toast());
		click(voice, R.id.sendButton);
		// A cancelled recording leaves nothing to send, so the empty-content prompt appears again.
		assertEquals("请输入私信内容", toast());
		TalkBase.hold(record, 1100, false);
		click(voice, R.id.sendButton);
		waitFor(voice::isFinishing);
		// The 1100 ms hold is stored as a whole second, "1", and the title is empty because no
		// words were typed.
		assertEquals("1", lastLetter().get("audio_time"));
		assertTrue(lastLetter().get("audio").toString().startsWith("uploads/"));
		assertEquals("", lastLetter().get("title"));
	}

	@Test
	public void aGuestsLetterFailsAndRecordingAsksForALogin() throws Exception {
		SendMessage screen = open(SendMessage.class, "to_uid", "2");
		((TextView) screen.findViewById(R.id.contentText)).setText("你好");
		click(screen, R.id.sendButton);
		// With no uid stored, the server refuses the letter and the screen stays open instead of
		// finishing.
		waitFor(() -> "私信发送失败！".equals(toast()));
		assertFalse(screen.isFinishing());
		// A guest pressing the record button is sent to Login, even with a zero-length hold.
		TalkBase.hold(screen.findViewById(R.id.send_audio), 0, false);
		started(screen, Login.class);
		click(screen, R.id.backButton);
		assertTrue(screen.isFinishing());
	}
}
