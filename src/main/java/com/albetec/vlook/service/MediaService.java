package com.albetec.vlook.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.albetec.vlook.adapter.ReportInfoList;
import com.albetec.vlook.adapter.SendPrivateMessageList;
import com.albetec.vlook.adapter.TalkList;
import com.albetec.vlook.adapter.TalkListAdapter;
import com.albetec.vlook.adapter.TrafficDatialCommentAdapter;
import com.albetec.vlook.adapter.TrafficOfficialCommentAdapter;
import com.albetec.vlook.adapter.TrafficTextList;
import com.albetec.vlook.adapter.UserPrivateLetterList;
import com.albetec.vlook.ui.AskWayDetial;
import com.albetec.vlook.ui.TrafficTextDetail;

/**
 * Plays one voice clip at a time from the "path" extra. Each start stops the current clip and plays
 * the new one. When a clip ends or fails, the screens' speaker animations are stopped.
 */
public class MediaService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static AudioAnimationListener mAnimationListener;
	private MediaPlayer mediaPlayer;

	public interface AudioAnimationListener {
		void stopAnimation();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("path") != null) {
			play(intent.getStringExtra("path"));
		}
		return START_NOT_STICKY;
	}

	private void play(String path) {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
		}
		// reset() drops the clip that is playing without a completion callback.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			clipEnded();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		clipEnded();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mp.reset();
		clipEnded();
		return true;
	}

	/**
	 * Only one clip plays at a time, so every speaker animation still running belongs to the clip
	 * that just ended.
	 */
	private void clipEnded() {
		if (mAnimationListener != null) {
			mAnimationListener.stopAnimation();
		}
		Handler[] handlers = { ReportInfoList.handler, TalkList.leftHandler, TalkList.rightHandler,
				TalkListAdapter.leftHandler, TalkListAdapter.rightHandler,
				SendPrivateMessageList.leftHandler, SendPrivateMessageList.rightHandler,
				UserPrivateLetterList.handler, TrafficOfficialCommentAdapter.handler,
				TrafficDatialCommentAdapter.handler, TrafficTextList.handler,
				AskWayDetial.hanlerAudio, TrafficTextDetail.hanlerAudio };
		for (Handler handler : handlers) {
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
}
