/*
 * Robolectric tests for MyRadioActivity, the full player screen, opened with only host_id 501.
 * open() returns the ActivityController so a test can take the screen through pause, stop and
 * destroy and then build a fresh one. One test steps previous and next through the hot programmes,
 * plays one to its end, opens the chat, and checks that a new instance restores the last
 * programme. The other test opens VolumeActivity and sets the music stream to its maximum by
 * dragging.
 */
package com.albetec.vlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.albetec.vlook.ui.MyRadioActivity;
import com.albetec.vlook.ui.TalkActivity;
import com.albetec.vlook.ui.VolumeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * MyRadioActivity, the player with previous/next, the chat and volume buttons. Nothing in the app starts
 * it; it is opened with the intent its own notification builder makes (host_id).
 */
public class RadioPlayerScreenTest extends RadioBase {

	private ActivityController<MyRadioActivity> open() throws Exception {
		// Only host_id is passed. The screen loads its header, its ten programme rows and the host
		// introduction from that id alone.
		ActivityController<MyRadioActivity> controller = Robolectric.buildActivity(MyRadioActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyRadioActivity.class).putExtra("host_id", "501")).setup();
		MyRadioActivity player = controller.get();
		settle(() -> text(player, R.id.head_action_both_title).equals("主播小雨")
				&& RadioMyRadioTest.list(player).getAdapter().getCount() == 10);
		return controller;
	}

	@Test
	public void previousAndNextStepThroughTheHotProgrammesAndTheLastOneComesBack() throws Exception {
		ActivityController<MyRadioActivity> controller = open();
		MyRadioActivity screen = controller.get();
		// The "无法获取信息" toast is expected, yet the host introduction still shows.
		settle(() -> "无法获取信息".equals(toast()));
		assertEquals("每天早上七点，陪你听路况、聊南宁。", text(screen, R.id.myradio_activity_host_introduction_tt));
		// the programme list slides in beside the player
		screen.findViewById(R.id.myradio_activity_program_iv).performClick();
		// The programme button makes the shared list visible beside the player.
		assertEquals(android.view.View.VISIBLE, RadioMyRadioTest.list(screen).getVisibility());

		// Next steps through the hot order 503, then 506. Previous returns to 503, and a second
		// Previous only shows "没有上一首了".
		screen.findViewById(R.id.myradio_activity_bot_next_iv).performClick();
		settle(() -> player().isPlaying() && playing("503"));
		screen.findViewById(R.id.myradio_activity_bot_next_iv).performClick();
		settle(() -> playing("506"));
		assertEquals("老友粉的故事", text(screen, R.id.myradio_activity_listen_title_tt));
		screen.findViewById(R.id.myradio_activity_bot_previous_iv).performClick();
		settle(() -> playing("503"));
		screen.findViewById(R.id.myradio_activity_bot_previous_iv).performClick();
		assertEquals("没有上一首了", toast());
		settle(() -> "6".equals(server.store.find("audios", "id", "503").get("playtimes")));

		// Running the RadioBase length LENGTH to the end does not start another programme. The
		// open flag clears and the seek bar goes back to 0.
		elapse(LENGTH);
		settle(() -> !MyApplication.myradio_music_is_open);
		assertEquals(0, ((SeekBar) screen.findViewById(R.id.myradio_activity_music_seekBar)).getProgress());

		// The message button opens a one-to-one TalkActivity whose to_uid is the host id.
		screen.findViewById(R.id.myradio_activity_bot_message_iv).performClick();
		Intent chat = shadowOf(screen).getNextStartedActivity();
		assertEquals(TalkActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("501", chat.getStringExtra("to_uid"));

		// The first instance is fully torn down, then a new one is built with a bare intent. Its
		// listen title must be 503's, the last programme played.
		controller.pause().stop().destroy();
		MyRadioActivity again = Robolectric.buildActivity(MyRadioActivity.class,
				new Intent().putExtra("host_id", "501")).setup().get();
		settle(() -> text(again, R.id.myradio_activity_listen_title_tt).equals("周末出行指南"));
	}

	@Test
	public void theVolumeScreenSetsTheMusicVolume() throws Exception {
		MyRadioActivity screen = open().get();
		// The volume button starts VolumeActivity. That intent is then built into a real activity.
		screen.findViewById(R.id.myradio_activity_bot_volume_iv).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(VolumeActivity.class.getName(), next.getComponent().getClassName());

		VolumeActivity volume = Robolectric.buildActivity(VolumeActivity.class, next).setup().get();
		SeekBar bar = (SeekBar) volume.findViewById(R.id.volume_activity_voice_seekbar);
		// drag() computes x from the bar's width, so the bar must be laid out first. With zero
		// width, x would sit at the left padding.
		waitFor(() -> bar.getWidth() > 0);
		// Dragging to the right end must set STREAM_MUSIC to the AudioManager's maximum.
		RadioMyRadioTest.drag(bar, 1f);
		AudioManager audio = (AudioManager) volume.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		long t = SystemClock.uptimeMillis();
		// An ACTION_UP touch at (5, 5) on the main layout must finish the activity.
		volume.findViewById(R.id.volume_activity_main_layout)
				.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(volume.isFinishing());
	}

}
