/*
 * Volume popup for the music stream. initdata reads the stream's current and maximum volume into
 * the seek bar, and every progress change is written straight back to STREAM_MUSIC. Lifting a
 * touch on the main layout, or pressing back, closes the screen.
 */
package com.albetec.vlook.ui;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.albetec.vlook.R;
import com.albetec.vlook.utils.LogHelper;

/**
 * 音量控制类
 */
public class VolumeActivity extends BaseActivity implements OnTouchListener {

	// 音量控件
	private SeekBar mVolumeSeekBar;
	private AudioManager am;
	private int currentVolume;
	private int maxVolume;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_volume);
		initView();
		initdata();
	}

	public void initView() {
		mVolumeSeekBar = (SeekBar) findViewById(R.id.volume_activity_voice_seekbar);
		findViewById(R.id.volume_activity_main_layout).setOnTouchListener(this);
	}

	private void initdata() {
		am = (AudioManager) getSystemService(AUDIO_SERVICE);
		// 获取当前音乐音量，范围 0 ~ maxVolume
		currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);// 获取音量的最大值
		// The bar's default maximum is 100, so the current volume isn't clipped here as long as it
		// is at most 100; setMax then fixes the true range.
		mVolumeSeekBar.setProgress(currentVolume);
		mVolumeSeekBar.setMax(maxVolume);
		// The listener is attached after setProgress, so the initial sync doesn't write the volume
		// back.
		mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and returns true without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	public boolean onTouch(View v, MotionEvent event) {
		LogHelper.e("onTouch");
		if (event.getAction() == MotionEvent.ACTION_UP) {
			finish();
		}
		// Returning true for ACTION_DOWN is what makes the view receive the later ACTION_UP that
		// closes the screen.
		return true;
	}

	// 拖动进度条时设置音乐音量
	private class SeekBarChangeListener implements OnSeekBarChangeListener {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Flags of 0 change the volume without showing the system volume panel or playing a
			// sound.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
