/*
 * Runs the home screen: it looks up its panels by tag, shows random panel animations and drifting
 * clouds, and fetches the unread traffic count, weather and usage statistics from the server. It
 * also checks for a newer build and can start voice recognition from the proximity sensor.
 * onResume starts the animations, registers the sensor and fires the background requests. onPause
 * stops the animations and unregisters the sensor. The back-panel animation keeps itself going:
 * each run posts the next run through handleranim. Results from the background tasks are written
 * into fields such as weathers and TrafficTextType, which the dialogs and badge read later.
 */
package com.albetec.vlook.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.OauthWebView.OAuthV2AuthorizeWebView;
import com.albetec.vlook.OauthWebView.TokenStore;
import com.albetec.vlook.R;
import com.albetec.vlook.service.LocationService;
import com.albetec.vlook.service.MmsService;
import com.albetec.vlook.tweibo.UserWeibo;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.FileUtils;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.UIHelper;
import com.albetec.vlook.utils.UpdateApk;
import com.albetec.vlook.utilsVlook.AnimationUtil;
import com.albetec.vlook.utilsVlook.MainUtil;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.tencent.weibo.oauthv2.OAuthV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Main extends BaseActivity implements SensorEventListener {
	
	/**
	 * Built once by LoginTecent and reused on later calls, so the title, message and buttons are
	 * set only the first time.
	 */
	AlertDialog.Builder Tecentbuilder;
	/**
	 * -1 marks that no proximity reading has arrived yet; onSensorChanged uses it to skip the
	 * first event.
	 */
	private float lastVal = -1;
	/**
	 * Set to true inside postStat's background task, so later onResume calls within this activity
	 * instance skip the report.
	 */
	boolean isPostStat =false;
	private SensorManager mgr;
	private Sensor proximity;
	PopupWindow menuPopup;
	TextView traffictext_pop,cityname;
	/**
	 * Holds "all" while the unread-traffic badge is shown and "" while it is hidden.
	 */
	String TrafficTextType = "";
	/**
	 * Three weather lines, empty until getWeather gets a reply containing "today"; dialogWeather
	 * shows them as list items.
	 */
	String[] weathers = new String[]{"","","",};
	/**
	 * Created on the first call to dialogWeather and shown again on later calls.
	 */
	AlertDialog.Builder weatherDialog;
	/**
	 * Set by checkTecentOauth, passed to the authorize web view by LoginTecent and replaced by the
	 * result in onActivityResult.
	 */
	public OAuthV2 oAuth;
	
	public View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
        	event.getAction();
        	
        	return false;
            
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.main);
		initView();
		// R has no ids for these views: main.xml tags each one with its field name.
		View root = getWindow().getDecorView();
		yunIV1 = (ImageView) root.findViewWithTag("yunIV1");
		yunIV2 = (ImageView) root.findViewWithTag("yunIV2");
		traffictext_pop = (TextView) root.findViewWithTag("traffictext_pop");
		ll_traffic = (LinearLayout) root.findViewWithTag("ll_traffic");
		ll_traffictext = (LinearLayout) root.findViewWithTag("ll_traffictext");
		ll_upload = (LinearLayout) root.findViewWithTag("ll_upload");
		ll_news = (LinearLayout) root.findViewWithTag("ll_news");
		ll_radio = (LinearLayout) root.findViewWithTag("ll_radio");
		ll_talk = (LinearLayout) root.findViewWithTag("ll_talk");
		tv_traffic = (LinearLayout) root.findViewWithTag("tv_traffic");
		tv_traffictext = (LinearLayout) root.findViewWithTag("tv_traffictext");
		tv_upload = (LinearLayout) root.findViewWithTag("tv_upload");
		tv_news = (LinearLayout) root.findViewWithTag("tv_news");
		tv_radio = (LinearLayout) root.findViewWithTag("tv_radio");
		tv_talk = (LinearLayout) root.findViewWithTag("tv_talk");
		// The proximity sensor is only looked up here; listening starts in onResume and stops in
		// onPause.
		mgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximity = mgr.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		// Runs once per creation, not on every resume, so the update dialog appears at most once
		// for each activity instance.
		checkVersion();
		// Must exist before onResume, which posts the animation runnable to this handler.
		handleranim = new Handler();
	}
	
	LinearLayout animationLayout;
	Intent locationservice;
	/************vlook**************************************/
	  /******************VloogView*****************************/
	   AnimationUtil animationUtil;
	   Animation transAnimation;
	   Animation transAnimation_front;
	   Animation TranslateYun;
	   Handler handleranim;
	   LinearLayout ll_anim,ll_anim_front;
	   ImageView yunIV1,yunIV2;
	   LinearLayout animationfrontLayout;
	   LinearLayout ll_traffic,ll_news,ll_upload,ll_talk,ll_radio,ll_traffictext;
	   LinearLayout tv_traffic,tv_news,tv_upload,tv_talk,tv_radio,tv_traffictext;
	
	@Override
	protected void onResume() {  
	    super.onResume();  
	    // Paired with unregisterListener in onPause, so recognition is only triggered while the
	    // screen is in front.
	    mgr.registerListener(this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
	    // Each call replaces TranslateYun, so after these two lines it refers to yunIV2's
	    // animation, and the reset and startNow below act on that one.
	    setAinmationTranslateYun(yunIV1, R.anim.main_translate_yun);
	    setAinmationTranslateYun(yunIV2, R.anim.main_translate_yun1);
	    TranslateYun.reset();
	    TranslateYun.startNow();
	    // The count, weekday, statistics, weather and notice requests are issued again on every
	    // resume.
	    setTraffictextNumber();
	    setMianAnimationTranslate();
	    getWeekday();
	    postStat();
	    getWeather();
	    super.getNotice();
	}  
		
	@Override
	protected void onPause() {
		// Relies on onResume having assigned TranslateYun; it cancels the animation assigned last.
		TranslateYun.cancel();
		mgr.unregisterListener(this);
		resetlinearlayout();
		// Removes any pending panel run, so the animation loop does not fire while paused.
		handleranim.removeCallbacks(runnable);
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Stops both background services and releases the shared map manager before the activity
		// goes away.
		intent = new Intent(this, MmsService.class);
	    stopService(intent);
	    
	    locationservice = new Intent(this, LocationService.class);
	    stopService(locationservice);
	    
	    if (app.mBMapManager != null) {
	    	app.mBMapManager.destroy();
	    	app.mBMapManager = null;
        }
		super.onDestroy();
		// Ends the whole process after the superclass teardown, so no other component of the app
		// outlives this screen.
		System.exit(0);
	}
	
	/**
	 * 语音识别
	 */
	RecognizerDialogListener recognizeListener = new RecognizerDialogListener(){
		
		// Text accumulates across onResults calls. It is cleared when onEnd handles a
		// session, with or without error.
		String voiceString = "";
	
		List<String[]> liststrings = MainUtil.getVoiceWords();
		
        // Appends every partial result in arrival order, so a phrase split over several callbacks
        // becomes one string.
        public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
                for (int i = 0; i < results.size(); i++) {
                	voiceString += results.get(i).text;
                }
        
        }
	
        /**
         * 识别完毕时调用
         */
		public void onEnd(SpeechError error) {
				// On error the partial text is dropped and logged, so it cannot leak into the next
				// session.
				if (error != null) {
			        LogHelper.w(error.toString());
			        voiceString = "";
			    } else {
			    	// A result of 0 means MainUtil.startActivitys found nothing to open for the
			    	// spoken text, and the user gets a toast.
			    	int result = MainUtil.startActivitys(Main.this,voiceString);
			    	if(result == 0){
			    		toast("没有找到您要的内容。");
			    	}
			    	voiceString = "";
			    }
		}
	};
	
	/**
	 * 开始识别
	 */
	public void startRecognizer() {
		// A new dialog is created for each start, but all of them share recognizeListener and its
		// accumulated text.
		RecognizerDialog isrDialog = new RecognizerDialog(this,ConfigUtils.iflyCode);
		// The engine name and parameter string are passed to the recognizer exactly as written.
		isrDialog.setEngine("sms", "vad_bos=2000", null);
		isrDialog.setListener(recognizeListener);
		isrDialog.show(); 
	}
	
	//获取未读路况数量
	public void setTraffictextNumber(){
		
		// When offline, only a toast is shown and the badge keeps its current state.
		if(!app.isNetworkConnected()){
    		toast("请先连接网络");
    	}else{
    		 new AsyncTask<Object, Object, String>(){

        		@Override
        		protected String doInBackground(Object... params) {
        	        
        			//以本地记录的最后一次路况时间查询未读数量
        			String url = ConfigUtils.baseurl + "index.php?c=map&m=traffictext_noread&lasttime="+app.getLastTraffictextTime();

        	        String json = HttpUtils.httpGet(url);
        	        
        	        return json;
        		}
        		
        		protected void onPostExecute(String result){
        			if(result!=null){
        				
		        		// Treats "0", an empty reply or anything over five characters as no unread
		        		// items. For example "3" shows a badge reading 3, while a long error page
		        		// is hidden. A null reply leaves the badge as it was.
		        		if(result.equals("0") || result.length()>5 || result.isEmpty()){
		        			traffictext_pop.setVisibility(View.INVISIBLE);
		        			TrafficTextType="";
		        		}else{
		        			traffictext_pop.setText(result);
		        			traffictext_pop.setVisibility(View.VISIBLE);
		        			TrafficTextType="all";
		        		}
        			}
        		}
        		
        	}.execute();	
    	}
		
	}
	
	/**
	 * When online, waits three seconds on a background thread and then makes notice visible; when
	 * offline it does nothing.
	 */
	public void getRoadNotice(){
		
		if(app.isNetworkConnected()){
    		 new AsyncTask<Object, Object, String>(){

        		@Override
        		protected String doInBackground(Object... params) {
        			
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return "";
        		}
        		
        		protected void onPostExecute(String result){
        			notice.setVisibility(View.VISIBLE);
        		}
        		
        	}.execute();	
    	}
		
	}
	
	/**
	 * Runs without a network check; Common.getMapContent parses the reply into keys.
	 */
	public void getWeather(){
	

		new AsyncTask<Object, Object, Map<String,String>>(){

    		@Override
    		protected Map<String,String> doInBackground(Object... params) {
    			Map<String,String> result =  Common.getMapContent(ConfigUtils.baseurl + "index.php?c=api&m=weather");
    			return result;
    		}
    		
    		@Override
    		protected void onPostExecute(Map<String,String> result){

    			// The weather lines are replaced only when the reply contains "today". Missing
    			// weather1 to weather3 keys put empty lines into the array.
    			if(result!=null && !result.isEmpty() && result.containsKey("today")){
    				weathers[0] = nonNull(result.get("weather1"));
    				weathers[1] = nonNull(result.get("weather2"));
    				weathers[2] = nonNull(result.get("weather3"));
        			
        		}
    		}
    		
    	}.execute();
	}
	
	/**
	 * Turns a missing map value into an empty line so the dialog list never holds null.
	 */
	private static String nonNull(String s){
		return s == null ? "" : s;
	}
	
	/**
	 * Requests the weekday endpoint in the background, or shows a toast when offline.
	 */
	public void getWeekday(){
		
		if(!app.isNetworkConnected()){
    		toast("请先连接网络");
    	}else{
    		 new AsyncTask<Object, Object, String>(){

        		@Override
        		protected String doInBackground(Object... params) {
        	        
        			String url = ConfigUtils.baseurl + "index.php?c=api&m=weekday";

        	        String json = HttpUtils.httpGet(url);
        	        
        	        return json;
        		}
        		
        		protected void onPostExecute(String result){

        			if(result!=null && result.length()>2){
        				result.length();
        			}
        			
        		}
        		
        	}.execute();	
    	}
	}
	
	
	/****************************动画效果*************************************************/
	
	public Runnable runnable = new Runnable(){  
        @Override  
        public void run() {  
        	// (int)(Math.random()*5) yields 0 to 4, and the same index picks the matching back and
        	// front panel.
        	int num = (int) (Math.random()*5);

        	// The back panel is made visible by selectView before it is animated, and its
        	// animation end restarts the loop.
        	setAinmationTranslate(selectView(num)); 
        	setAinmationTranslate_front(selectView_front(num));

        }  
    };  
    /******************VloogView*****************************/
    //恢复不停刷新
    public void setMianAnimationTranslate(){
    	// Hides all back panels and clears any pending run before posting a new one, so only one
    	// run is pending at a time and the next panel appears three seconds later.
    	resetlinearlayout();
    	handleranim.removeCallbacks(runnable);
    	handleranim.postDelayed(runnable, 3000);
    }
	
	/******************VloogView*****************************/
	/*************************后层动画********************************/
	
	public void setAinmationTranslate(LinearLayout ll) {
		
		// A fresh animation is loaded on each call, so every panel gets its own listener.
		transAnimation = AnimationUtils.loadAnimation(context, R.anim.main_translate_traffic);
		
		ll.startAnimation(transAnimation);

		// The listener is attached after startAnimation, which still works because the end
		// callback only comes when the animation finishes.
		transAnimation.setAnimationListener(new Animation.AnimationListener() {  
		
			public void onAnimationStart(Animation animation) { 
				  
			}  
			public void onAnimationRepeat(Animation animation) {  
			
			}  
			public void onAnimationEnd(Animation animation) { 
				
				// Closes the loop: the end of the back animation hides the panels and schedules
				// the next random run.
				setMianAnimationTranslate();
			
			}  
		});
	
	}
	
	/*************************前置动画********************************/
	
	public void setAinmationTranslate_front(LinearLayout ll) {
		
		// The front animation has no end action; only the back animation drives the loop.
		transAnimation_front = AnimationUtils.loadAnimation(context, R.anim.main_translate_traffic_front);
		
		ll.startAnimation(transAnimation_front);
		
		transAnimation_front.setAnimationListener(new Animation.AnimationListener() {  	
			public void onAnimationStart(Animation animation) { 
				
			} 
			public void onAnimationRepeat(Animation animation) {  
			
			}  
			public void onAnimationEnd(Animation animation) { 
			
			}  
		});
	
	}
	
	/*************************云朵动画********************************/
	
	public void setAinmationTranslateYun(View v,int mantimation) {
		
		// Stores the animation in TranslateYun so onResume and onPause can start and cancel it.
		TranslateYun = AnimationUtils.loadAnimation(context, mantimation);

		// setAnimation only attaches the animation; it begins when startNow is called in onResume.
		v.setAnimation(TranslateYun);
		
	}
	
	/**
	 * Makes the chosen tv_ panel visible and records it in ll_anim; any index outside 0 to 5 falls
	 * back to tv_traffic.
	 */
	public LinearLayout selectView(int ll){
		
		switch(ll){
		case 0:
			tv_traffic.setVisibility(View.VISIBLE);
			ll_anim = tv_traffic;
			break;
		case 1:
			tv_traffictext.setVisibility(View.VISIBLE);
			ll_anim = tv_traffictext;
			break;
		case 2:
			tv_upload.setVisibility(View.VISIBLE);
			ll_anim =  tv_upload;
			break;
		case 3:
			tv_news.setVisibility(View.VISIBLE);
			ll_anim = tv_news;
			break;
		case 4:
			tv_radio.setVisibility(View.VISIBLE);
			ll_anim = tv_radio;
			break;
		case 5:
			tv_talk.setVisibility(View.VISIBLE);
			ll_anim = tv_talk;
			break;
		default:
			tv_traffic.setVisibility(View.VISIBLE);
			ll_anim = tv_traffic;
			break;
		
		}
		
		return ll_anim;
	}
	
	/**
	 * Maps the same index to the ll_ panel, with ll_traffic as the fallback, without changing its
	 * visibility.
	 */
	private LinearLayout selectView_front(int ll){
		
		switch(ll){
		case 0:
			ll_anim_front = ll_traffic;
			break;
		case 1:
			ll_anim_front = ll_traffictext;
			break;
		case 2:
			ll_anim_front = ll_upload;
			break;
		case 3:
			ll_anim_front = ll_news;
			break;
		case 4:
			ll_anim_front = ll_radio;
			break;
		case 5:
			ll_anim_front = ll_talk;
			break;
		default:
			ll_anim_front = ll_traffic;
			break;
		}
		
		return ll_anim_front;
	}
	
	
	/**
	 * Hides every back panel, so only the one picked by the next run is shown.
	 */
	private void resetlinearlayout(){
		tv_traffic.setVisibility(View.GONE);
	    tv_traffictext.setVisibility(View.GONE);
	    tv_upload.setVisibility(View.GONE);
	    tv_news.setVisibility(View.GONE);
	    tv_radio.setVisibility(View.GONE);
	    tv_talk.setVisibility(View.GONE);
	}
	
	
	/************vlook**************************************/
	
  
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed, back goes to UIHelper.Exit, and all other keys go to the
		// default handling.
		boolean b = true;
    	if (keyCode == KeyEvent.KEYCODE_MENU) {
    		b = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
        	UIHelper.Exit(this);
        }else{
        	b = super.onKeyDown(keyCode, event);
        }
    	return b;
	}
	

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	//当距离改变时桌面的操作
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the proximity reading; each event compares it with the previous one.
		float thisVal = event.values[0];
        if (lastVal == -1) {
                // 第一次,不做任何操作
                lastVal = thisVal;
        } else {
                // 数值未减小时启动语音识别
        		if(!(thisVal<lastVal)){
        			startRecognizer();
        		}
        		lastVal = thisVal;
        }
        String msg = "Current val: " + lastVal;
        LogHelper.d(msg);
	}
	
	public boolean onCreateOptionsMenu(final Menu menu) {
		LogHelper.e("onCreateOptionsMenu");
		
		// Adds a single item titled "menu".
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onMenuOpened(int featureId, Menu menu) {
		LogHelper.e("onMenuOpened");
		return false;
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

    
	public  void dialogWeather() {
		
		 // Once the builder exists, later calls just show it again.
		 if(weatherDialog == null)
		 {
			weatherDialog = new AlertDialog.Builder(context);
			
			weatherDialog.setTitle("南宁天气情况：");
			 
			// Tapping any weather line only dismisses the dialog.
			weatherDialog.setItems(weathers,
			   new DialogInterface.OnClickListener() 
			{					
				public void onClick(DialogInterface dialog, int which) {
				  dialog.dismiss();
				}
			});
			  weatherDialog.setNegativeButton("关闭",null);
			  weatherDialog.show(); 
	       }
		 else
		     weatherDialog.show();
		
		
	}
	
	//汇报统计
	public void postStat(){

		// Needs a connection and no earlier report; offline resumes leave the flag false so a
		// later resume can still report.
		if(app.isNetworkConnected() && !isPostStat){

    		 new AsyncTask<Object, Object, String>(){

        		@Override
        		protected String doInBackground(Object... params) {
			        
        			String url = ConfigUtils.baseurl + "index.php?c=stat&m=base_save";
        	        
        	        Map<String,Object> paramsmap = new HashMap<String,Object>();

        	        PackageInfo pinfo = app.getPackageInfo();

        	        // Without package info the version field is left out of the report.
        	        if (pinfo!=null) {
        	            paramsmap.put("version", pinfo.versionName);
        	        }
           		
           		 	paramsmap.put("uid", app.uid);
           		 	paramsmap.put("city", app.city);
               	    paramsmap.put("district", app.district);
               	    paramsmap.put("lnglat", app.longlat);
           		
           		    paramsmap.put("OSVersion", Build.VERSION.RELEASE);
           		    paramsmap.put("PhoneModel", android.os.Build.MODEL);
           		    paramsmap.put("PhoneBrand", android.os.Build.BRAND);
           		    paramsmap.put("PhoneOS", 1);
           		    // The flag is set before the post is sent, so a failed post is not retried
           		    // while this activity lives.
           		    isPostStat = true;
           		 	
        	        String json = HttpUtils.httpPost(url,paramsmap,null);

        	        return json;
        		}
        		
        		protected void onPostExecute(String version){
        			
        		}
        		
        	}.execute();
    	}	
	}
	//检测升级版本
	public void checkVersion(){
    		if(app.isNetworkConnected()){
    		// Read on the UI thread and captured by the background task for the version request.
    		final PackageInfo pinfo = app.getPackageInfo();
    		new AsyncTask<Object, Object, String>(){
        		
        		@Override
        		protected String doInBackground(Object... params) {
        			
        			String url = ConfigUtils.baseurl + "index.php?c=api&m=version";

        	        Map<String,Object> paramsmap = new HashMap<String,Object>();

        	        paramsmap.put("version", pinfo.versionName);

        	        String json = HttpUtils.httpPost(url,paramsmap,null);

        	        return json;
        		}
        		
        		protected void onPostExecute(String version){
        			
        			// Only replies containing "version" are parsed; any other reply, or null,
        			// shows nothing.
        			if(version!=null && version.contains("version")){
        				
        				Map<String,String> map = Common.str2mapstr(version);
        				
	                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	                    builder.setTitle("微路有新的版本啦,V"+map.get("version"));
	                    builder.setMessage(map.get("message"));
	    				builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
	    					public void onClick(DialogInterface dialog,int which) {
	    					   toast("开始下载新版本安装包...");
	    					   // The download starts only when FileUtils reports enough storage
	    					   // card space; otherwise a long toast asks the user to check the
	    					   // card.
	    					   boolean isEnough = FileUtils.isSKCardSpaceEnough();
	    					   if(isEnough){
	    						   MainUtil.setVlookFile();
	    						   UpdateApk upateapk = new UpdateApk(Main.this);
	    						   upateapk.doNewVersionUpdate();
	    					   }else{
	    						   Toast.makeText(Main.this, "内存卡不可用或者空间不足...请检查后再进行下载！", Toast.LENGTH_LONG).show();
	    					   }    					   
	    					   
	    				    }
	    				});
	    				builder.setNegativeButton("暂不", null);
	    				builder.show();
        			}
        		}
        		
        	}.execute();
      }
	
	}
	
	
	/**
	 * Starts from an OAuthV2 built from the configured client values and replaces it with the
	 * stored one when that has an access token; returns whether a stored token was found.
	 */
	private boolean checkTecentOauth() {
		
		oAuth = new OAuthV2(ConfigUtils.redirectUri);
		oAuth.setClientId(ConfigUtils.clientId);
		oAuth.setClientSecret(ConfigUtils.clientSecret);
		boolean isOauth = false;
		TokenStore tokenStore = new TokenStore();
		if(tokenStore.getoauth(Main.this).getAccessToken() != null){
			oAuth = tokenStore.getoauth(Main.this);
			isOauth = true;
		} 
		return isOauth;
	}

	
	private void LoginTecent() {
		
		// The builder and its button listener are built once; the confirm button sends the current
		// oAuth field.
		if (Tecentbuilder==null) {
		Tecentbuilder = new AlertDialog.Builder(this);
		Tecentbuilder.setIcon(R.drawable.tencentweibo_icon);
		Tecentbuilder.setTitle("登录");
		Tecentbuilder.setMessage("您需要登录腾讯微博账号，才能进行浏览、评论、转发微博！");
		
		Tecentbuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(Main.this, OAuthV2AuthorizeWebView.class);
                intent.putExtra("oauth", oAuth);
		        // Request code 2 is the one onActivityResult checks for.
		        startActivityForResult(intent, 2);				
			}
		});
		Tecentbuilder.setNegativeButton("取消", null);
		Tecentbuilder.show();
		} else
			  Tecentbuilder.show();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Both the request and result codes must be 2. The returned OAuthV2 replaces the field,
		// and a status of 0 counts as a successful login that opens UserWeibo.
		if (requestCode == 2 && resultCode == 2) {
			oAuth = (OAuthV2) data.getExtras().getSerializable("oauth");
			if (oAuth.getStatus() == 0){
				Toast.makeText(this, "登陆成功",  Toast.LENGTH_SHORT).show();
				intent = new Intent(this,UserWeibo.class);
				intent.putExtra("FMID", "weiborx910");
				startActivity(intent);
			}
			else
				Toast.makeText(this, "登陆失败！",  Toast.LENGTH_SHORT).show();
		}
		}

}
