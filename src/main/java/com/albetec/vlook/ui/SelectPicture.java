/*
 * Runs the pick-or-take-photo screen and hands the chosen image back to the calling activity. For
 * a camera shot, onClick makes a millisecond-stamped file path under DCIM/Camera on external
 * storage and passes it to the camera app as EXTRA_OUTPUT. That path is kept in camerapath so
 * onActivityResult can find the image after the camera returns. In both flows the image goes
 * through ImageUtils.ZoomImageView into a ConfigUtils destination, and an "issuccess" extra
 * records whether a File came back. The activity then finishes with result code TAKE_PHOTO or
 * PICK_PHOTO.
 */
package com.albetec.vlook.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.ImageUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.PictrueTools;
import com.albetec.vlook.utils.PictureHelper;

import java.io.File;

public class SelectPicture extends Activity implements View.OnClickListener {

	/**
	 * Each constant is both the request code sent to the other app and the result code returned to
	 * this activity's caller, so the caller tells the flows apart by these values, not by
	 * RESULT_OK.
	 */
	public static final int TAKE_PHOTO = 11;
	public static final int PICK_PHOTO = 22;
	/**
	 * Set only when the take-photo button is pressed, and read in onActivityResult once the camera
	 * reports RESULT_OK.
	 */
	String camerapath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selec_picture);
		Button takePicButton = (Button) findViewById(R.id.btn_take_photo);
		Button PickPicButton = (Button) findViewById(R.id.btn_pick_photo);
		Button cancelPicButton = (Button) findViewById(R.id.btn_cancel);
		takePicButton.setOnClickListener(this);
		PickPicButton.setOnClickListener(this);
		cancelPicButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:
			String state = Environment.getExternalStorageState();
			// Without mounted external storage the capture is dropped with only a log line, and
			// the screen stays open.
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile", "SD card 不存在，请检查SD card ！");
				return;
			}
			String fpath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String path = 	fpath + "/DCIM/Camera/";
			File fMkdir = new File(path);
			// Creates the directory first so the camera app has somewhere to write the output
			// file.
			if (!fMkdir.exists()) {
				fMkdir.mkdirs();
			}
			// The millisecond timestamp gives each capture a new file name, so an earlier shot is
			// not overwritten.
			camerapath = path + System.currentTimeMillis() + ".jpg";
			Uri uri = Uri.fromFile(new File(camerapath));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			PictrueTools.getPicture(this);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private void pickphoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, PICK_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == TAKE_PHOTO) {

			String pathString = ConfigUtils.SDcardPath
					+ ConfigUtils.cameraimagepath;
			boolean issuccess = false;
			File file = ImageUtils.ZoomImageView(camerapath, pathString);
			if (file != null) {
				issuccess = true;
			}
			Intent takephotoIntent = new Intent();
			takephotoIntent.putExtra("issuccess", issuccess);
			// Uses TAKE_PHOTO as the result code; a failed ZoomImageView still returns it, with
			// issuccess false.
			setResult(TAKE_PHOTO, takephotoIntent);
			finish();
		} else {

			if (resultCode == Activity.RESULT_OK) {

				if (null == data) {
					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				}
				// Gallery results take one of two routes: code 6 resolves the Uri through
				// PictureHelper, and code 5 queries MediaStore. Any other code is ignored.
				if (requestCode == 6) {
					Uri uri = data.getData();
					getPhotoFileINKITKAT(uri);
				} else if (requestCode == 5) {
					dopickphoto(requestCode, data);
				}
			}
			// Reached for every result except a successful camera shot, including cancelled or
			// failed ones.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** 通过PictureHelper将图片的uri转换为文件路径
	 * @param uri 图片的uri
	 */
	private void getPhotoFileINKITKAT(Uri uri) {
		String imageFilePath = PictureHelper.getPath(this, uri);
		startPhotoForResoult(imageFilePath);
	}

	private void dopickphoto(int requestCode, Intent data) {
		Uri uri = data.getData();
		String picPath = null;
		if (null == uri) {
			Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
		} else {
			// Asks for the DATA column. picPath stays null if the cursor is null, the column is
			// missing or no row comes back, and startPhotoForResoult then shows an error toast
			// instead of finishing.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, proj, null, null,
					null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndex(proj[0]);
				if (column_index >= 0 && cursor.moveToFirst()) {
					picPath = cursor.getString(column_index);
				}
				cursor.close();
			}
			startPhotoForResoult(picPath);

		}
	}

	private void startPhotoForResoult(String imageFilePath) {
		Intent pickIntent = new Intent();
		boolean issuccess;
		// A null path leaves the activity open with a toast, so the user can choose again.
		if (imageFilePath != null) {
			// 存储文件位置

			String pathString = ConfigUtils.SDcardPath
					+ ConfigUtils.pickimagepath;
			LogHelper.e(pathString);
			issuccess = false;
			File file = ImageUtils.ZoomImageView(imageFilePath, pathString);
			if (file != null) {
				issuccess = true;
			}
			pickIntent.putExtra("issuccess", issuccess);
			// The picked image is reported with PICK_PHOTO whichever request code brought it here.
			setResult(PICK_PHOTO, pickIntent);
			finish();
		} else {
			Toast.makeText(this, "选择文件不正确", Toast.LENGTH_LONG).show();
		}
	}
}
