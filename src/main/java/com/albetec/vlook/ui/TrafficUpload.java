/*
 * Screen for composing and posting a report: location text, a road-status choice, a
 * compass-derived direction, an optional photo from the live camera preview or the gallery, and an
 * optional hold-to-record voice clip, all sent as one multipart POST from a background AsyncTask.
 * The capture handlers and postData share camerimagepathString, audiofiletemppath and AudioTime,
 * where an empty path means nothing to attach. The camera is opened when the preview surface is
 * created and released when it is destroyed. The sensors are registered in onResume and
 * unregistered in onPause. A long press on the shutter sets ISLONGTOUCH, so the picture callback
 * submits by itself once the photo step finishes.
 */
package com.albetec.vlook.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.utils.AudioUtils;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.ExpressionUtil;
import com.albetec.vlook.utils.FileUtils;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.ImageUtils;
import com.albetec.vlook.utils.PictureHelper;
import com.albetec.vlook.utils.UIHelper;
import com.albetec.vlook.utilsVlook.ChangeOrientationHandler;
import com.albetec.vlook.utilsVlook.LocationUtils;
import com.albetec.vlook.utilsVlook.MainUtil;
import com.albetec.vlook.utilsVlook.OrientationSensorListener;
import com.albetec.vlook.utilsVlook.ShareUtils;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TrafficUpload extends BaseActivity implements View.OnClickListener {

	/**
	 * Read by the picture callback to choose the rotation: 1 gives 90 degrees, 2 gives 0 and 3
	 * gives 180; any other value leaves the bitmap null, and the capture is then reported as
	 * failed.
	 */
	public static int screenOrientation = 1;
	TextView district, roadLoadText, roadstatusText, directionText, address;
	ImageButton moreselectImageBut, TextoraudioBut, TalkAddExp;
	Button selectpictureBut, recordBut, takephotoBut, sendphotobut, selectwaybut, roadCTBut, roadHXBut,
			roadRDBut, roadSGBut, SubmitBut;
	ImageView uploadimageView, closecompass, isopencompass, dialog_img, dialog_cancel, photopreview,compassImageView;

	/**
	 * Its text is sent as the "title" field and is part of the shared text, and ExpressionUtil is
	 * given this field in initView.
	 */
	public static EditText roadcontentEdit;
	LayoutInflater Inflater;
	LinearLayout trafficuploadTop;

	// view相关
	PopupWindow audioPopupWindow, cancelPopupWindow;
	/**
	 * Created once in initView; showSubmitDialog replaces its content on each submit, and
	 * onPostExecute dismisses it.
	 */
	Dialog submitDialog;

	/*** 相机预览 ***/
	Camera camera;
	SurfaceView surfaceView;
	SurfaceHolder mSurfaceHolder;
	MediaRecorder mediaRecorder;

	/*** 罗盘变换 ***/
	RotateAnimation animation;
	sensorLister lister;
	SensorManager sensorManager;
	Handler handler;
	private OrientationSensorListener ACCELEROMETER_listener;
	Sensor acceSenor;

	/*** 拍摄声音 ***/
	SoundPool mSoundPool;
	/**
	 * Handle returned by SoundPool.load in initView; the photo task plays it when it begins
	 * processing a capture.
	 */
	int soundID;

	/**
	 * Directory for captured photos, created in initView if missing; each capture gets a
	 * millisecond-timestamp file name inside it.
	 */
	File filet;
	boolean iscamera = true;

	/**
	 * Press and release times in milliseconds for the voice recording, used for the 1-second
	 * minimum and for AudioTime.
	 */
	long opentime, closetime;

	private SharedPreferences info;
	Intent intent;

	/**
	 * Destination of the scaled copy that postData uploads instead of the original when
	 * ImageUtils.ImageSize reports the photo as too large.
	 */
	String newimagepath;

	/**
	 * Hold-to-record handler for recordBut. It returns false so the Button's own touch handling
	 * consumes the gesture, which keeps MOVE and UP events coming to this listener.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Set while the finger is past the slide threshold and read on release to discard the
		// clip; it lives in the listener, so it carries over between gestures.
		boolean ISCANCEL = false;
		int Y1 = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// When no user is logged in, a press opens the login screen and no recording starts.
			if (!ISLogin()) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Intent intent = new Intent(TrafficUpload.this, Login.class);
					startActivity(intent);
				}
			} else {
				int Y2 = 0;
				switch (event.getAction()) {
				// Y1 keeps the Y of the last ACTION_DOWN, so a MOVE compares the finger's Y
				// with the press point. Beyond 80 px the cancel popup replaces the
				// recording popup and release discards the file.
				case MotionEvent.ACTION_MOVE:
					if (RECODE_STATE == RECORD_ING)
					{
						Y2 = (int) Math.abs(event.getY());
						if (Math.abs(Y1 - Y2) > 80)
						{
							audioUtils.DismissAudioPopupWindow();
							if (!audioUtils.cancelPopupWindow.isShowing())
							{
								audioUtils.ShowCancelPopupWindow(SubmitBut);
								ISCANCEL = true;
							}
						}
						else
						{
							audioUtils.DismissCancelPopupWindow();
							if (!audioUtils.audioPopupWindow.isShowing())
							{
								audioUtils.ShowAudiopopupWindow(SubmitBut);
								ISCANCEL = false;
							}
						}
					}
					break;
				case MotionEvent.ACTION_DOWN:
					Y1 =  (int) Math.abs(event.getY());
					audioUtils.ShowAudiopopupWindow(SubmitBut);
					recordBut.setBackgroundResource(R.drawable.audio_open);

					opentime = System.currentTimeMillis();
					// The state guard keeps a second DOWN during a recording from starting another
					// recorder.
					if (RECODE_STATE != RECORD_ING)
					{
						RECODE_STATE = RECORD_ING;
						audiofiletemppath = AudioUtils.StartAudiorecorder();
						ISCANCEL = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Reset on every release so a too-short or slid-away clip leaves AudioTime at
					// 0, and postData then sends no audio_time.
					AudioTime = 0;
					audioUtils.DismissAudioPopupWindow();
					audioUtils.DismissCancelPopupWindow();
					recordBut.setBackgroundResource(R.drawable.audio_close);
					
					if (RECODE_STATE == RECORD_ING)
					{
						RECODE_STATE = RECODE_ED;
						AudioUtils.stopAudiorecorder();
					}
					
					closetime = System.currentTimeMillis();
					// Example: a release 600 ms after the press deletes the file and clears
					// audiofiletemppath, so postData's length check skips the audio part.
					if (closetime - opentime < 1000) {
						Toast.makeText(TrafficUpload.this, "录音时间小于1S，请重新录制！", Toast.LENGTH_LONG).show();
						File file = new File(audiofiletemppath);
						if (file.exists()) {
							file.delete();
							audiofiletemppath = "";
						}
					} else {
						if (ISCANCEL) {
							toast("滑动取消录音！");
							File file = new File(audiofiletemppath);
							if (file.exists()) {
								file.delete();
								audiofiletemppath = "";
							}
						} else 	{
							// The division is done in float, so Math.round rounds to the nearest second.
							// For example, 2900 ms gives 3 seconds, and 0 means no audio_time
							// field is sent.
							AudioTime = Math.round((closetime - opentime)/1000f);
							recordBut.setBackgroundResource(R.drawable.audio_exist);
						}
					}
					break;
				// The gesture was taken from the view, so the clip is dropped through
				// cancelAudiorecorder and the path is cleared, which means nothing is uploaded.
				case MotionEvent.ACTION_CANCEL:
					audioUtils.DismissAudioPopupWindow();
					audioUtils.DismissCancelPopupWindow();
					recordBut.setBackgroundResource(R.drawable.audio_close);
					if (RECODE_STATE == RECORD_ING)
					{
						RECODE_STATE = RECODE_ED;
						AudioUtils.cancelAudiorecorder(audiofiletemppath);
						audiofiletemppath = "";
					}
					break;
				default:
					break;
				}
			}
			return false;
		}
	};

	/**
	 * Path of the photo to upload, set by the camera task or the gallery result; postData attaches
	 * it only when it is longer than 4 characters.
	 */
	String camerimagepathString = "";
	/**
	 * Latest azimuth truncated to whole degrees. startposition holds the end angle of the previous
	 * compass animation, so each rotation starts where the last one stopped.
	 */
	int degree = 0;
	float startposition = 0;
	

	/*** 声音变量 ***/
	boolean ISAUDIO = true;
	/**
	 * Recorded clip path; an empty string means no audio is attached.
	 */
	String audiofiletemppath = "";
	int AudioTime;
	AudioUtils audioUtils;

	/*** 地理位置 ***/
	LocationUtils locationUtils;
	/**
	 * Copied from the application object by getLocation and posted as "longlat".
	 */
	String longlat = "";
	
	/*** 表情 ***/
	ExpressionUtil expressionUtil;
	/*** 是否打开更多选项图标 ***/
	boolean isopenmoreresid = false;
	/*** 是否打开表情图标 ***/
	boolean isopenexpression = false;
	/*** 长按拍照提交 ***/
	boolean ISLONGTOUCH = false;
	
	PopMenu popMenu;
	/*** 分享类 ***/
	ShareUtils shareUtils;
    
    /*** appliacation ***/
    public MyApplication app;

    /*** 发布类别 ***/
    String category = "1";
    
    LinearLayout layoutmore;
	/**
	 * The order matters: app is assigned before initView because initView calls getLocation, which
	 * reads app. finish() for a logged-out user does not return early, so the views are still
	 * built before the activity closes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*** 去除标题栏 ***/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.trafficupload);
		
		app = (MyApplication) getApplication();
		if (MyApplication.getInstance().uid.isEmpty()) {
			intent = new Intent(TrafficUpload.this, Login.class);
			startActivity(intent);
			finish();
		}

		initView();
		initviewBut();
		
		ISOPENCOMPASS = true;
		

		// Category "1" shows the road-status bar and requires a status before posting. "2", "3"
		// and "4" hide the bar and only change the title. A missing extra falls back to "1", and
		// any other value keeps the title set in initView.
		if (getIntent().getStringExtra("category") != null) {
            category = getIntent().getStringExtra("category");
            if (category.equals("1")) {
            	trafficuploadTop.setVisibility(View.VISIBLE);
    			header_title.setText("上报路况");
			} else if (category.equals("2"))
			{
				trafficuploadTop.setVisibility(View.GONE);
				header_title.setText("我要爆料");
			}else if (category.equals("3"))
			{
				trafficuploadTop.setVisibility(View.GONE);
				header_title.setText("我要求助");
			}else if (category.equals("4"))
			{
				trafficuploadTop.setVisibility(View.GONE);
				header_title.setText("分享便民");
			}
                
        }else {
        	category = "1";
        }
		// These preferences are read after a successful post to decide whether to share the
		// report.
		info = getSharedPreferences(ConfigUtils.Apk, MODE_PRIVATE);
		shareUtils = new ShareUtils(this);
	}

	/**
	 * New listener objects are registered on each resume and removed in onPause. sensorManager
	 * comes from initView, so onCreate must have run first.
	 */
	@Override
	protected void onResume() {
		lister = new sensorLister();
		/* 注册listener，第三个参数是检测的精确度 */
		/*
		 * SENSOR_DELAY_FASTEST 最灵敏
		 * SENSOR_DELAY_GAME 游戏开发中使用
		 * SENSOR_DELAY_NORMAL 正常速度
		 * SENSOR_DELAY_UI 更新UI时使用
		 */
		// 方向传感器
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// SENSOR_DELAY_GAME gives the compass frequent updates, while the accelerometer for
		// orientation uses the slower NORMAL rate.
		sensorManager.registerListener(lister, sensor, SensorManager.SENSOR_DELAY_GAME);

		handler = new ChangeOrientationHandler(this);
		ACCELEROMETER_listener = new OrientationSensorListener(handler);
		// 加速度传感器
		acceSenor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(ACCELEROMETER_listener, acceSenor, SensorManager.SENSOR_DELAY_NORMAL);
		
		
		getLocation();
		super.onResume();
	}

	/**
	 * Unregisters both listeners so no sensor events arrive while the screen is hidden.
	 */
	@Override
	protected void onPause() {
		sensorManager.unregisterListener(lister);
		sensorManager.unregisterListener(ACCELEROMETER_listener);
		super.onPause();
	}

	/**
	 * Stops the location updates that setLocation may have started and frees the SoundPool loaded
	 * in initView.
	 */
	@Override
	protected void onDestroy() {
		if (locationUtils != null) {
			locationUtils.stopLocation();
			locationUtils = null;
		}
		mSoundPool.release();
		
		super.onDestroy();
	}
	
	/**
	 * Binds the views, creates the shared helpers, registers the surface callback that opens the
	 * camera, makes the photo directory and loads the shutter sound. The base class's initView
	 * supplies header_title and header_upload.
	 */
	@Override
	public void initView() {

		super.initView();
		header_title.setText("上报路况");
		header_upload.setVisibility(View.INVISIBLE);
		findViewById(R.id.header_right_line).setVisibility(View.GONE);
		
		trafficuploadTop = (LinearLayout)findViewById(R.id.trafficupload_top);
		
		Inflater = getLayoutInflater();
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		submitDialog = new Dialog(this, R.style.Dialog);

		compassImageView = (ImageView) findViewById(R.id.uploadtraffic_compass);

		district = (TextView) findViewById(R.id.district);
		roadLoadText = (TextView) findViewById(R.id.uploadtraffic_roadLoadText);
		directionText = (TextView) findViewById(R.id.uploadtraffic_directionText);
		roadstatusText = (TextView) findViewById(R.id.uploadtraffic_roadstatusText);
		photopreview = (ImageView) findViewById(R.id.uploadtraffic_photopreview);
		roadcontentEdit = (EditText) findViewById(R.id.uploadtraffic_roadcontentEdit);
		moreselectImageBut = (ImageButton) findViewById(R.id.uploadtraffic_moreselectImageBut);
		
		findViewById(R.id.trafficupload_expressionbut).setOnClickListener(this);
		findViewById(R.id.trafficupload_selectimage).setOnClickListener(this);
		layoutmore = (LinearLayout) findViewById(R.id.linearlayout_moreselect);
		moreselectImageBut.setOnClickListener(this);
		

		surfaceView = (SurfaceView) findViewById(R.id.uploadtraffic_surfaceView);
		// PUSH_BUFFERS is the surface type camera preview needs on old platforms; newer ones set
		// it automatically and ignore this call.
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().setFixedSize(surfaceView.getLayoutParams().width, surfaceView.getLayoutParams().height);
		surfaceView.setFocusable(true);
		surfaceView.setFocusableInTouchMode(true);
		surfaceView.getHolder().addCallback(new surfacecallback());

		popMenu = new PopMenu(this);
		popMenu.addItems(new String[] { " 请选择道路状况！" });
		popMenu.popMenulayout.setBackgroundResource(R.drawable.popmenu_bg);
		
		audioUtils = new AudioUtils(this);
		// 地理信息
		getLocation();
		
		// mkdirs also creates any missing parent directories of the cache path.
		filet = new File(android.os.Environment.getExternalStorageDirectory().getAbsoluteFile() + ConfigUtils.cachePath + "Imagetemp/");
		if (!filet.exists()) {
			filet.mkdirs();// 若不存在 则立即创建
		}

		// At most 3 simultaneous streams on the music stream; the load is asynchronous, so soundID
		// may not be playable right away.
		mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		soundID = mSoundPool.load(this, R.raw.camera_click, 0);
		newimagepath = ConfigUtils.SDcardPath + "trafficuploadtemp.jpg";
		
		expressionUtil = new ExpressionUtil(this, roadcontentEdit);
		expressionUtil.initView();
		expressionUtil.initViewPager();
	}

	/**
	 * recordBut gets both a click and a touch listener, but onClick has no case for its id, so
	 * only the touch listener acts. The shutter button captures on a tap and captures then submits
	 * on a long press.
	 */
	private void initviewBut() {
		roadCTBut = (Button) findViewById(R.id.uploadtraffic_CT);
		roadHXBut = (Button) findViewById(R.id.uploadtraffic_HX);
		roadRDBut = (Button) findViewById(R.id.uploadtraffic_RD);
		roadSGBut = (Button) findViewById(R.id.uploadtraffic_SG);
		SubmitBut = (Button) findViewById(R.id.uploadtraffic_submit);
		recordBut = (Button) findViewById(R.id.uploadtraffic_audio);
		takephotoBut = (Button) findViewById(R.id.uploadtraffic_takephoto);
		TextoraudioBut = (ImageButton) findViewById(R.id.uploadtraffic_Textoraudio);
		roadCTBut.setOnClickListener(this);
		roadHXBut.setOnClickListener(this);
		roadRDBut.setOnClickListener(this);
		roadSGBut.setOnClickListener(this);
		SubmitBut.setOnClickListener(this);
		recordBut.setOnClickListener(this);
		takephotoBut.setOnClickListener(this);
		takephotoBut.setOnLongClickListener(new takePhotoLongTime());
		TextoraudioBut.setOnClickListener(this);
		recordBut.setOnTouchListener(onTouchListener);

		findViewById(R.id.trafficupload_location).setOnClickListener(this);
	}

	/**
	 * 自定义Toast消息
	 * 
	 * @param str
	 */
	@Override
	public void toast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Single click dispatcher for the buttons registered in initView and initviewBut, chosen by
	 * view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			UIHelper.showHome(this);
			break;
		// ISOPENCOMPASS controls whether sensorLister rotates the compass image and rewrites the
		// direction text.
		case R.id.uploadtraffic_isopencompass:
			ISOPENCOMPASS = true;
			isopencompass.setVisibility(View.GONE);
			closecompass.setVisibility(View.VISIBLE);
			compassImageView.setVisibility(View.VISIBLE);
			break;
		case R.id.uploadtraffic_closecompass:
			ISOPENCOMPASS = false;
			isopencompass.setVisibility(View.VISIBLE);
			closecompass.setVisibility(View.GONE);
			compassImageView.setVisibility(View.GONE);
			break;
		// Submit and shutter stay disabled until the photo task's onPostExecute or a failure
		// branch re-enables them, which blocks a second capture or a submit while a photo is being
		// saved.
		case R.id.uploadtraffic_takephoto:
			if (camera != null) 	{
				SubmitBut.setEnabled(false);
				takephotoBut.setEnabled(false);
				camera.takePicture(null, null, new picturecallback());
				ISLONGTOUCH = false;
			}else
			{
				toast("相机拍摄失败,请重新拍摄！");
			}
			break;
		// Switches between text input and the hold-to-record button. Entering voice mode also
		// closes the more-options panel and the expression panel.
		case R.id.uploadtraffic_Textoraudio:
			if (ISAUDIO) {
				ISAUDIO = false;
				TextoraudioBut.setImageResource(R.drawable.trafficupload_audio_keyboard_icon);
				recordBut.setVisibility(View.VISIBLE);
				roadcontentEdit.setVisibility(View.GONE);
				moreselectImageBut.setVisibility(View.GONE);
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression = false;
				expressionUtil.SetViewPagerGone();
				expressionUtil.SetLayoutExpGone();
				
			} else	{
				TextoraudioBut.setImageResource(R.drawable.trafficupload_audio_icon);
				recordBut.setVisibility(View.GONE);
				roadcontentEdit.setVisibility(View.VISIBLE);
				moreselectImageBut.setVisibility(View.VISIBLE);
				ISAUDIO = true;
			}
			break;
		// Refreshes the location text each time, and closes the expression panel whichever way the
		// panel toggles.
		case R.id.uploadtraffic_moreselectImageBut:
			getLocation();
			if (isopenmoreresid) {
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression = false;
				expressionUtil.SetViewPagerGone();
				expressionUtil.SetLayoutExpGone();
			}else {
				isopenmoreresid = true;
				layoutmore.setVisibility(View.VISIBLE);
				isopenexpression = false;
				expressionUtil.SetViewPagerGone();
				expressionUtil.SetLayoutExpGone();
			}
			break;
		case R.id.uploadtraffic_submit:
			if (!ISLogin()) {
				Intent intent = new Intent(TrafficUpload.this, Login.class);
				startActivity(intent);
			}else {
				postData();
			}
			break;
		// Opening the expression panel closes the more-options panel, so at most one of the two is
		// shown.
		case R.id.trafficupload_expressionbut:
			if (isopenexpression) {
				isopenexpression = false;
				expressionUtil.SetViewPagerGone();
				expressionUtil.SetLayoutExpGone();
			}else {
				isopenexpression = true;
				expressionUtil.SetViewPagerVisible();
				expressionUtil.SetLayoutExpVisible();
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
			}
			break;
		// The chosen image returns through onActivityResult with REQUESTCODE.
		case R.id.trafficupload_selectimage:
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, REQUESTCODE);
			break;
		case R.id.trafficupload_location:
			setLocation();
			break;
		// Each status button writes the text posted as "typename", clears all four highlights,
		// then highlights itself.
		case R.id.uploadtraffic_CT:
			roadstatusText.setText("畅通");
			traffiButReset();
			roadCTBut.setBackgroundResource(R.drawable.traffic_ct02);
			break;
		case R.id.uploadtraffic_HX:
			roadstatusText.setText("缓行");
			traffiButReset();
			roadHXBut.setBackgroundResource(R.drawable.traffic_hx02);
			break;
		case R.id.uploadtraffic_RD:
			roadstatusText.setText("拥堵");
			traffiButReset();
			roadRDBut.setBackgroundResource(R.drawable.traffic_yd02);
			break;
		case R.id.uploadtraffic_SG:
			roadstatusText.setText("事故");
			traffiButReset();
			roadSGBut.setBackgroundResource(R.drawable.traffic_sg02);
			break;
		default:
			break;
		}
	}

	/**
	 * Restores the unselected background on all four status buttons.
	 */
	private void traffiButReset() {
		roadCTBut.setBackgroundResource(R.drawable.trafficupload_changtong);
		roadHXBut.setBackgroundResource(R.drawable.trafficupload_huanxing);
		roadRDBut.setBackgroundResource(R.drawable.trafficupload_yongdu);
		roadSGBut.setBackgroundResource(R.drawable.trafficupload_shigu);
	}

	/***
	 * 提交数据 上报路面
	 */
	public void postData() {
		// Checks run in this order: login, double-tap throttle, network, then for category "1" a
		// non-empty status. Only when all pass is the dialog shown and the upload started.
		if (!ISLogin()) {
			intent = new Intent(TrafficUpload.this, Login.class);
			startActivity(intent);
		}else {
			if (Common.isFastDoubleClick()) {
				toast("操作太快请稍后！");
			}else if (!app.isNetworkConnected()) {
				toast("请先连接网络");
			}else {
				getLocation();
				if (roadstatusText.getText().toString().length() < 1	&& category.equals("1")) {
					// With no status in category "1", the hint menu appears and the same status as
					// the HX button is preselected, but nothing is posted; the user must press
					// submit again.
					popMenu.showAsDropDownmiddle(roadHXBut);
					roadstatusText.setText("缓行");
					traffiButReset();
					roadHXBut.setBackgroundResource(R.drawable.traffic_hx02);
				}else {
					
					showSubmitDialog(getString(R.string.trafficupload_submit));
					new AsyncTask<Void, Integer, String>() {

						@Override
						protected void onProgressUpdate(Integer... values) {
							super.onProgressUpdate(values);
						}

						@Override
						protected void onPostExecute(String result) {
							if (submitDialog.isShowing()) {
								submitDialog.dismiss();
							}
							// Success is judged only from the response body: an empty string or
							// one containing "error_code" counts as failure, and any other body
							// counts as success.
							if (result.length() == 0 || result.contains("error_code")) {
								Toast.makeText(TrafficUpload.this, "上传失败！", Toast.LENGTH_LONG).show();
							} else {

								// Text for the optional share: district, road, status and content
								// joined by single spaces.
								String text = district.getText().toString()+" " + roadLoadText.getText().toString() + " " + roadstatusText.getText().toString() + " " + roadcontentEdit.getText().toString();
								// Sharing happens only when the stored flag is exactly 1, and the
								// photo is attached only when its path passes the same length
								// check used for upload.
								int isopenweibo = info.getInt("isopenweibo", 0);
								if (isopenweibo == 1) {
									if (camerimagepathString.length() > 4) {
										sendTrafficToSina(text, camerimagepathString);
									} else {
										sendTrafficToSina(text, "");
									}
								}
								Toast.makeText(TrafficUpload.this, "发布成功！", Toast.LENGTH_LONG).show();
								// Clears the photo path, then opens the main tab screen with the
								// "trafficupload" extra and closes this screen.
								camerimagepathString = "";
								intent = new Intent(TrafficUpload.this,	MainTabActivity.class);
								intent.putExtra("trafficupload", "trafficupload");
								startActivity(intent);
								TrafficUpload.this.finish();
							}
							super.onPostExecute(result);
						}

						@Override
						protected String doInBackground(Void... params) {
							// Multipart form POST; the form field names below must match what this
							// endpoint reads.
							String url = ConfigUtils.baseurl + "index.php?c=map&m=traffictext_save";
							RequestParams requestParams = new RequestParams();
							// "street" combines the road text and the compass direction text with
							// a space.
							requestParams.addBodyParameter("uid", app.uid+"");
							requestParams.addBodyParameter("client", "1");
							requestParams.addBodyParameter("category", category);
							requestParams.addBodyParameter("groupid", app.groupid + "");
							requestParams.addBodyParameter("longlat", longlat.toString());
							requestParams.addBodyParameter("district", district.getText().toString());
							requestParams.addBodyParameter("street",roadLoadText.getText().toString()+ " " + directionText.getText().toString());
							requestParams.addBodyParameter("typename", roadstatusText.getText().toString());
							requestParams.addBodyParameter("title", roadcontentEdit.getText().toString());
							// Sent only for a kept recording; 0 means no clip or a discarded one.
							if (AudioTime != 0) {
								requestParams.addBodyParameter("audio_time", String.valueOf(AudioTime));
							}
							// When ImageUtils.ImageSize returns true, the scaled copy written to
							// newimagepath is uploaded instead of the original file.
							if (camerimagepathString.length() > 4) {
								File file = new File(camerimagepathString);
								if (ImageUtils.ImageSize(file)) {
									file = ImageUtils.ZoomImageView(camerimagepathString, newimagepath);
									requestParams.addBodyParameter("thumb", file);
								} else {
									requestParams.addBodyParameter("thumb", file);
								}
							}
							// Short, cancelled or slid-away clips have their path cleared to "",
							// so they fail this check and are not sent.
							if (audiofiletemppath.length() > 4) {
								requestParams.addBodyParameter("audio",	new File(audiofiletemppath));
							}
							String str = HttpUtils.httpPost(url, requestParams);
							return str;
						}

					}.execute();
				}
			}
		}
	}

	/**
	 * 推送交通动态到新浪微博
	 * @param text
	 * @param imagpath
	 */
	private void sendTrafficToSina(String text, String imagpath) {
		// An empty path shares the text alone; otherwise the image path is passed along with the
		// text.
		if (imagpath.equals("")) {
			shareUtils.ShareSinaWeiBoNoInterface(text, "");
		}else {
			shareUtils.ShareSinaWeiBoNoInterface(text, imagpath);
		}
	}

	/**
	 * Opens and starts a preview only when no camera is held. If attaching the surface throws, the
	 * camera is released and left null, so the shutter handlers take their no-camera branches.
	 */
	private void initCamera() {
		if (camera == null) {
			camera = Camera.open();
			try {
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(mSurfaceHolder);
				camera.startPreview();
			} catch (IOException e) {
				camera.release();
				camera = null;
			}
		}

	}

	/**
	 * Clears the preview callback before stopping and releasing. Setting camera to null lets
	 * surfaceCreated reopen it and makes shutter taps show the failure toast.
	 */
	private void resetCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * Picks the supported picture size whose pixel count is closest to 1,000,000. Example: 640x480
	 * (diff 692800), 1280x720 (diff 78400) and 1600x1200 (diff 920000) give 1280x720. Ties keep
	 * the earlier size because the comparison is strict.
	 */
	private void setPictureSize(Camera.Parameters params) {
		List<Camera.Size> pictureSize = params.getSupportedPictureSizes();
		if (pictureSize == null || pictureSize.size() == 0) {
			return;
		}
		Camera.Size ssSize = pictureSize.get(0);
		int MaxSize = 1000 * 1000;
		int MinSize = 512 * 1000;

		// 选取像素数最接近MaxSize的尺寸
		for (int i = 0; i < pictureSize.size(); i++) {
			// From the first size on, MinSize holds the smallest difference seen so far rather
			// than a size.
			int Temp = pictureSize.get(i).width * pictureSize.get(i).height;
			if (i == 0)
			{
				params.setPictureSize(pictureSize.get(i).width, pictureSize.get(i).height);
				MinSize = Math.abs(Temp - MaxSize);
			}
			else
			{
				int tt = Math.abs(Temp - MaxSize);
				if (tt < MinSize)
				{
					MinSize = tt;
					ssSize = pictureSize.get(i);
				}
			}
		}
		
		params.setPictureSize(ssSize.width, ssSize.height);
	}

	/***
	 * 弹出提交对话框，包括进度条和文字
	 */
	private void showSubmitDialog(String tipString) {
		// Rebuilds the content each call, an 80x80 px spinner beside 20sp white text, into the one
		// reused dialog.
		ProgressBar progressBar = new ProgressBar(TrafficUpload.this);
		TextView textView = new TextView(TrafficUpload.this);
		textView.setText(tipString);
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(20);
		LinearLayout linearLayout = new LinearLayout(getApplicationContext());
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(80, 80));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.addView(progressBar);
		linearLayout.addView(textView);
		linearLayout.setGravity(Gravity.CENTER);
		submitDialog.setContentView(linearLayout);
		submitDialog.show();
	}

	/***
	 * 拍摄照片事件处理器
	 * 
	 */
	private class picturecallback implements Camera.PictureCallback {
		/**
		 * Checks run in order: storage mounted, free space, then a non-empty image. takePicture
		 * stops the preview, so each failure branch re-enables the buttons and restarts it.
		 */
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				Toast.makeText(TrafficUpload.this, "内存卡不存在", Toast.LENGTH_LONG).show();
				SubmitBut.setEnabled(true);
				takephotoBut.setEnabled(true);
				camera.startPreview();
			}else
			{
				boolean isEnough = FileUtils.isSKCardSpaceEnough();
				if (!isEnough)
				{
					toast("内存卡不可用或者空间不足...请检查！");
					SubmitBut.setEnabled(true);
					takephotoBut.setEnabled(true);
					camera.startPreview();
				}
				else
				{
					MainUtil.setVlookFile();
					// An empty JPEG buffer is treated as a failed shot instead of being saved.
					if (data.length == 0) {
						toast("相机拍摄失败,请重新拍摄！");
						SubmitBut.setEnabled(true);
						takephotoBut.setEnabled(true);
						camera.startPreview();
					}else
					{
					new AsyncTask<Void, Void, Bitmap>() {
						@Override
						protected Bitmap doInBackground(Void... params) {
							// The shutter sound plays when processing starts, after the picture
							// data has already arrived.
							mSoundPool.play(soundID, 1, 1, 0, 0, 1);

							// The path is set before the bitmap is built, so onPostExecute must
							// clear it if the result is null.
							camerimagepathString = filet.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
							Bitmap tempbitmap = null;
							// Maps screenOrientation to a rotation angle so the saved photo is
							// upright for how the phone was held.
							if (screenOrientation == 1) {
								tempbitmap = ImageUtils.RotateBitmap(camerimagepathString, data, 90);
							} else if (screenOrientation == 2) {
								tempbitmap = ImageUtils.RotateBitmap(camerimagepathString, data, 0);
							} else if (screenOrientation == 3) {
								tempbitmap = ImageUtils.RotateBitmap(camerimagepathString, data, 180);
							}
							return tempbitmap;
						}
	
						@Override
						protected void onPostExecute(Bitmap result) {
							super.onPostExecute(result);
							SubmitBut.setEnabled(true);
							takephotoBut.setEnabled(true);
							// A null result clears the path so postData attaches no photo.
							if (result != null) {
								photopreview.setVisibility(View.VISIBLE);
								photopreview.setImageDrawable(null);
								photopreview.setImageBitmap(result);
								// 重新开始预览
								if (camera != null) 	{
									camera.startPreview();
								}
							} else {
								camerimagepathString = "";
								toast("相机拍摄失败,请重新拍摄！");
							}
							// After a long-press capture, submission runs here once the photo step
							// is done, so postData sees the path just set or cleared.
							if (ISLONGTOUCH)
							{
								postData();
							}
						};
					}.execute();
					}
				}
			}
			
		}
	}

	/***
	 * 类名：SurfaceCallback 功能：SurfaceView事件处理器
	 * 
	 */
	public class surfacecallback implements SurfaceHolder.Callback {
		/**
		 * Ties the camera's lifetime to the preview surface: opened on create and released on
		 * destroy; size changes are ignored.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

			// Camera.open throws RuntimeException when the camera is in use or unavailable; the
			// toast reports it and camera stays null.
			if (camera == null) {

				try {
					camera = Camera.open();
				} catch (RuntimeException e) {
					toast("打开相机预览失败");
					return;
				}


				try {
					mSurfaceHolder = holder;
					Camera.Parameters params = camera.getParameters();
					// setDisplayOrientation exists from API 8. Older devices get string parameters
					// instead, with rotation 90 in both portrait and landscape.
					if (Build.VERSION.SDK_INT >= 8) {
						camera.setDisplayOrientation(90);
					} else {
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							params.set("orientation", "portrait");
							params.set("rotation", 90);
						}
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							params.set("orientation", "landscape");
							params.set("rotation", 90);
						}
					}

					// The size is chosen on params before setParameters so that it takes effect.
					setPictureSize(params);

					camera.setParameters(params);
					// 通过SurfaceView显示取景画面
					camera.setPreviewDisplay(mSurfaceHolder);
					camera.startPreview();
				} catch (IOException e) {
					camera.release();
					camera = null;
				}

			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releases the camera when the surface goes away, for example when the screen is
			// hidden, so other apps can use it and surfaceCreated can reopen it.
			resetCamera();
		}
	}

	/***
	 * 功能：选择图片的请求码
	 */
	static int REQUESTCODE = 1;

	/***
	 * 功能：相册选取的图片同拍摄的照片一样预览并随路况提交
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with this request code is handled. A path that cannot be resolved
		// leaves the current photo unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE && resultCode == RESULT_OK) {
			String path = PictureHelper.getPath(this, data.getData());
			if (path != null) {
				camerimagepathString = path;
				photopreview.setVisibility(View.VISIBLE);
				// The preview shows a downsampled bitmap, while the upload uses the original file
				// at path.
				photopreview.setImageBitmap(decodePreviewBitmap(path));
			}
		}
	}

	/**
	 * The first decode reads only the image bounds. The sample size then doubles while halving
	 * again still keeps both sides at least the screen size. Example: a 4000x3000 image on a
	 * 720x1280 screen gives 2, so the image decodes at 2000x1500.
	 */
	private Bitmap decodePreviewBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int reqWidth = getResources().getDisplayMetrics().widthPixels;
		int reqHeight = getResources().getDisplayMetrics().heightPixels;
		options.inSampleSize = 1;
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/***
	 * 功能：设置控制罗盘开关全局变量 默认使用罗盘
	 */
	static boolean ISOPENCOMPASS = true;

	/**
	 * 功能：长按照片处理拍摄事件
	 **/
	public class takePhotoLongTime implements View.OnLongClickListener {
		/**
		 * Same capture as a tap, but ISLONGTOUCH makes the picture callback submit afterwards. The
		 * callback runs later on the main thread, so setting the flag after takePicture is in
		 * time.
		 */
		@Override
		public boolean onLongClick(View v) {
			if (camera != null) {
				SubmitBut.setEnabled(false);
				takephotoBut.setEnabled(false);
				camera.takePicture(null, null, new picturecallback());
				ISLONGTOUCH = true;
			}
			return false;
		}
	}

	/***
	 * 类名：Sensorlister 功能：传感器监听方向传感器返回过来的数据
	 */
	public class sensorLister implements SensorEventListener {
		/* values[0]:Azimuth,方位角
		 * values[1]:Pitch,倾斜角
		 * values[2]:Roll,滚动角
		 */
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		/**
		 * values[0] of the orientation sensor is the azimuth in degrees from 0 to 360. The compass
		 * turns the opposite way so that north stays pointing north, over 800 ms.
		 */
		@Override
		public void onSensorChanged(SensorEvent event) {
			degree = (int) event.values[0];
			if (ISOPENCOMPASS) {
				// Pivots at the centre of the image (0.5, 0.5 relative to itself).
				animation = new RotateAnimation(startposition, -degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, (float) 0.5);
				animation.setDuration(800);
				compassImageView.setAnimation(animation);
				startposition = -degree;
				switch (degree) {
				case 0:
					directionText.setText("正北方");
					break;
				case 90:
					directionText.setText("正东方");
					break;
				case 180:
					directionText.setText("正南方");
					break;
				case 270:
					directionText.setText("正西方");
					break;
				default:
					// Example: 100 degrees falls in the 90–135 range. Exact values of 45, 135, 225
					// and 315 match no range, so the previous text stays.
					int v = degree;
					if (v > 0 && v < 45) {
						directionText.setText(" 南向北 ");
					}
					if (v > 45 && v < 90) {
						directionText.setText(" 西向东");
					}
					if (v > 90 && v < 135) {
						directionText.setText(" 西向东 ");
					}
					if (v > 135 && v < 180) {
						directionText.setText(" 北向南");
					}
					if (v > 180 && v < 225) {
						directionText.setText(" 北向南");
					}
					if (v > 225 && v < 270) {
						directionText.setText(" 东向西");
					}
					if (v > 270 && v < 315) {
						directionText.setText(" 东向西");
					}
					if (v > 315 && v < 360) {
						directionText.setText(" 南向北");
					}
					break;
				}
			}
		}
	}

	/**
	 * Orientation-sensor handle, looked up again in each onResume.
	 */
	private Sensor sensor;

	/***
	 * 功能：判断是否已经登录
	 * @return
	 */
	public boolean ISLogin() {
		// A user counts as logged in when the application's uid is non-empty.
		return !MyApplication.getInstance().uid.isEmpty();
	}

	/**
	 * Back first closes the expression panel, then the more-options panel. Returning false without
	 * calling super keeps the activity open for that press.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isopenexpression)	{
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression = false;
				expressionUtil.SetViewPagerGone();
				expressionUtil.SetLayoutExpGone();
				return false;
			}else if (isopenmoreresid) {
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression = false;
				expressionUtil.SetViewPagerGone();
				expressionUtil.SetLayoutExpGone();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/***
	 * 功能：判断手机屏幕方向
	 * @return
	 */
	public int getscreenOrientation() {
		// Returns 1 for portrait, 2 for landscape and 0 otherwise, the same codes
		// screenOrientation uses for 1 and 2.
		int orientation = 0;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientation = 1;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = 2;
		}
		return orientation;
	}
	
	/*** 声音按钮事件
	 * 说明：录音时间最小设置为1S，如果小于1S，录音文件会被自动删除
	 */
	static int RECODE_STATE = 0, RECORD_ING = 1, RECODE_ED = 2;
	
	/**
	 * Only copies the values the application already holds into longlat and the text views; it
	 * does not request a new fix.
	 */
	public void getLocation() {
		longlat = app.longlat;
		district.setText(app.city+" "+app.district);
		roadLoadText.setText(app.street);
	}
	
	/**
	 * Creates the LocationUtils instance once and reuses it, then reads the cached values at once
	 * without waiting for a new result.
	 */
	public void setLocation()
	{
		if (locationUtils == null) {
			locationUtils = new LocationUtils(this);
		}
		locationUtils.startLocation();
		getLocation();
	}
}
