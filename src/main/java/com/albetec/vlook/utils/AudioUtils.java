/*
 * Records microphone audio to AMR files and shows popups around a press-to-record gesture. All
 * recording state is one static MediaRecorder: StartAudiorecorder replaces it, stopAudiorecorder
 * resets, releases and nulls it, and cancelAudiorecorder stops it and then deletes the file. The
 * static context is set by the constructor, so an instance must exist before StartAudiorecorder
 * can show its no-storage toast. The popup methods are per instance: the show methods build a new
 * PopupWindow each time, and the dismiss methods act only on one that is showing.
 */
package com.albetec.vlook.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;

import java.io.File;
import java.io.IOException;

public class AudioUtils {
	private static MediaRecorder mediaRecorder;
	/**
	 * Static, so it holds whichever instance was constructed most recently.
	 */
	static Context context;
	private LayoutInflater Inflater;
	public PopupWindow audioPopupWindow;
	public PopupWindow cancelPopupWindow;
	/**
	 * Replaced by ShowAudiopopupWindow on each call; ShowCancelPopupWindow changes the icon and
	 * text of whichever inflation is current.
	 */
	private View popview;

	public AudioUtils(Context ctx) {
		context = ctx;
		Inflater = LayoutInflater.from(ctx);
		popview = Inflater.inflate(R.layout.audiopopupwindow, null);
		audioPopupWindow = new PopupWindow(popview, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		cancelPopupWindow = new PopupWindow(popview, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Records from the microphone into a timestamped .amr file under SDcardPath/Audio. It returns
	 * that path, or "" when external storage is not mounted or recording could not start.
	 */
	public static String StartAudiorecorder() {
		// Created before the storage check, so even the unmounted branch leaves a new recorder in
		// the field for stopAudiorecorder to release.
		mediaRecorder = new MediaRecorder();
		String filepath = "";
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File file = null;
			try {
				File filetemp = new File(ConfigUtils.SDcardPath + "/Audio/");
				if (!filetemp.exists()) {
					filetemp.mkdirs();
				}
				// A clock value of 1234567 ms gives the name "1234567.amr" in the Audio folder.
				file = new File(filetemp.getAbsolutePath().toString() + "/"
						+ System.currentTimeMillis()
						+ ".amr");
				// MediaRecorder needs this order: source, format, encoder, output file, then
				// prepare and start; any other order throws IllegalStateException.
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mediaRecorder.setOutputFile(file.getAbsolutePath());
				mediaRecorder.prepare();
				mediaRecorder.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				// Releasing on failure frees the microphone, and "" tells callers no clip exists,
				// the same as the no-storage case.
				stopAudiorecorder();
				return "";
			} catch (IOException e) {
				e.printStackTrace();
				stopAudiorecorder();
				return "";
			}
			// The path is returned only when prepare and start succeeded.
			filepath = file.getAbsolutePath();
		} else {
			Toast.makeText(context, "内存卡不存在", Toast.LENGTH_LONG).show();
		}
		return filepath;
	}

	public static void stopAudiorecorder() {
		if (mediaRecorder != null) {
			// Nulling after release makes a second stop or cancel do nothing to the recorder.
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * A press the system cancelled (ACTION_CANCEL): stops the recorder and deletes the clip it was
	 * writing to path.
	 */
	public static void cancelAudiorecorder(String path) {
		stopAudiorecorder();
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	// 显示录音对话框
	public void ShowAudiopopupWindow(View view) {
		// A fresh inflation starts from the layout's default icon and title, even if the cancel
		// popup edited the previous view.
		popview = Inflater.inflate(R.layout.audiopopupwindow, null);
		audioPopupWindow = new PopupWindow(popview, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// A transparent background drawable is what lets setOutsideTouchable dismiss the popup on
		// an outside touch.
		audioPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		audioPopupWindow.setFocusable(true);
		audioPopupWindow.setOutsideTouchable(true);
		audioPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void DismissAudioPopupWindow() {
		// Checking isShowing makes a repeated dismiss, or one before any show, do nothing.
		if (audioPopupWindow.isShowing()) {
			audioPopupWindow.dismiss();
		}
	}

	public void ShowCancelPopupWindow(View view) {
		ImageView image = (ImageView) popview.findViewById(R.id.APopup_image);
		TextView title = (TextView) popview.findViewById(R.id.APopup_title);
		image.setImageResource(R.drawable.record_cancel_icon);
		title.setText("滑动取消录音!");
		title.setTextColor(Color.RED);
		cancelPopupWindow = new PopupWindow(popview, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		cancelPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		cancelPopupWindow.setFocusable(true);
		cancelPopupWindow.setOutsideTouchable(true);
		cancelPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	public void DismissCancelPopupWindow() {
		if (cancelPopupWindow.isShowing()) {
			cancelPopupWindow.dismiss();
		}
	}

}
