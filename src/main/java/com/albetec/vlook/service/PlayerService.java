/*
 * Plays one MyRadio track at a time in a single MediaPlayer, created in onCreate and released in
 * onDestroy, and reports its state through broadcasts. The prepared and paused flags follow that
 * player: play resets both and starts asynchronous preparation, onPrepared sets prepared and calls
 * startPlaying, command 2 sets paused, and completion or error clear paused. Commands 2 and 7 do
 * nothing until prepared is true, because MediaPlayer rejects pause and seek before preparation.
 * While a track plays, currentTask posts itself again every second to broadcast the position.
 */
package com.albetec.vlook.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.albetec.vlook.ui.MyRadioActivity;

/**
 * MyRadio music player, driven by startService with action com.vlook.media.MUSIC_SERVICE and the
 * int extra "MSG": 1 play "url", 2 pause, 4 continue (resume a paused track, else play "url"),
 * 7 seek to "progress" ms. It reports back with the broadcasts whose actions MyRadioActivity
 * declares and MyRadioKLActivity also receives.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private MediaPlayer mediaPlayer;
	/**
	 * True from onPrepared until the next reset or error. Pause and seek check it so they are
	 * never called on an unprepared player.
	 */
	private boolean prepared = false;
	/**
	 * Set only when command 2 pauses a playing track, so that command 4 resumes it instead of
	 * starting it again.
	 */
	private boolean paused = false;
	private Handler handler = new Handler();

	/**
	 * Sends the position once a second while a track plays; started by startPlaying.
	 */
	private Runnable currentTask = new Runnable() {
		@Override
		public void run() {
			// The task stops posting itself once playback pauses, completes or the player resets,
			// and startPlaying posts it again.
			if (prepared && mediaPlayer.isPlaying()) {
				Intent intent = new Intent(MyRadioActivity.MUSIC_CURRENT);
				intent.putExtra("currentTime", mediaPlayer.getCurrentPosition());
				intent.putExtra("duration", mediaPlayer.getDuration());
				sendBroadcast(intent);
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		String url = intent.getStringExtra("url");
		switch (intent.getIntExtra("MSG", 0)) {
		case 1:
			// listPosition defaults to -1 when the extra is missing and is only passed back in the
			// UPDATE_ACTION broadcast.
			play(url, intent.getIntExtra("listPosition", -1));
			break;
		case 2:
			if (prepared && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				paused = true;
				sendOpenState(false);
			}
			break;
		case 4:
			// Example: after MSG 2, paused is true, so MSG 4 resumes at the same position. With
			// nothing paused or playing and a url given, it plays that url from the start. While a
			// track is playing, it does nothing.
			if (paused) {
				startPlaying();
			} else if (url != null && !(prepared && mediaPlayer.isPlaying())) {
				play(url, intent.getIntExtra("listPosition", -1));
			}
			break;
		case 7:
			if (prepared) {
				// The position is in milliseconds, and a missing "progress" seeks to the start.
				mediaPlayer.seekTo(intent.getIntExtra("progress", 0));
			}
			break;
		}
		return START_NOT_STICKY;
	}

	private void play(String url, int listPosition) {
		// reset puts the player back to idle, so setDataSource is accepted even while another
		// track is playing. The broadcast goes out before preparation, so the screen marks the new
		// row at once.
		mediaPlayer.reset();
		prepared = false;
		paused = false;
		Intent intent = new Intent(MyRadioActivity.UPDATE_ACTION);
		intent.putExtra("listPosition", listPosition);
		sendBroadcast(intent);
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			mediaPlayer.reset();
			sendBroadcast(new Intent(MyRadioActivity.MUSIC_FINISH));
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		Intent intent = new Intent(MyRadioActivity.MUSIC_DURATION);
		intent.putExtra("duration", mp.getDuration());
		sendBroadcast(intent);
		startPlaying();
	}

	private void startPlaying() {
		mediaPlayer.start();
		paused = false;
		sendOpenState(true);
		// Removing the callback before posting keeps only one ticker queued. Without it, repeated
		// starts would broadcast the position more than once a second.
		handler.removeCallbacks(currentTask);
		handler.post(currentTask);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// prepared stays true after completion, so command 7 can still seek within the finished
		// track.
		paused = false;
		sendBroadcast(new Intent(MyRadioActivity.MUSIC_FINISH));
	}

	/**
	 * A track that cannot be played ends like a finished one.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.reset();
		prepared = false;
		paused = false;
		sendBroadcast(new Intent(MyRadioActivity.MUSIC_FINISH));
		return true;
	}

	private void sendOpenState(boolean is_open) {
		Intent intent = new Intent(MyRadioActivity.OPEN_BTN_CHANGE);
		intent.putExtra("is_open", is_open);
		sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(currentTask);
		mediaPlayer.release();
		super.onDestroy();
	}
}
