/*
 * Runs a chat room screen: it loads message pages from the server into a pull-to-refresh list, and
 * sends text, voice recordings and pictures, each by a POST to talk_save followed by a refetch of
 * the list. Older pages are put in front of the rows already shown, while the SendMessage flag,
 * set by the senders, makes the next getNewsList fetch page 1 instead. While the screen is resumed
 * it is registered with XGMessageReceiver, and private push messages are fetched by id and
 * appended unless they came from the current user. initViewPager uses the arrays, pager and grid
 * list that initviewexp sets, so onCreate must call it after initviewexp.
 */
package com.albetec.vlook.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.TalkList;
import com.albetec.vlook.broadcast.XGMessageReceiver;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.utils.AudioUtils;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.Expressions;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.ImageUtils;
import com.albetec.vlook.utils.LogHelper;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室
 */
public class Talk extends BaseActivity implements XGMessageReceiver.XGOneEventHandler {

	/**
	 * Replaced with a new TalkList each time getNewsList loads page 1, so every user of adapter
	 * sees whichever instance is current at that moment.
	 */
	TalkList adapter;
	int catid = 0;
	/**
	 * Filled from the "type" intent extra and sent with list and save requests; getNewsList always
	 * sends it, the other requests only when it is longer than one character.
	 */
	String typeString = "";
	/**
	 * Paging position for getNewsList: a pull-down raises it, a pull-up sets it back to 1, and an
	 * offline fetch undoes the raise.
	 */
	int page = 1;
	private PullToRefreshListView mPullRefreshListView;
	private ProgressBar mProgressBar;
	ListView listView1;
	EditText message;
	String listurl;
	Button submit;
	/**
	 * isopenmoreresid and isopenexpression mirror the visibility of the more-options panel and the
	 * emoji pager; onClick and onKeyDown set them together with setVisibility.
	 */
	boolean isopenmoreresid = false;
	LinearLayout layoutmore;
	/**
	 * True while the hold-to-talk button replaces the text input.
	 */
	boolean ISAUDIO = false;
	
	ImageButton choiceAudio;
	Button AudioBT;
	boolean isopenexpression = false;
	// 表情翻页
	ViewPager viewPager;// 用来放置表情页的
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	EditText editText;
	
	
	
	/** 更多选项按钮，返回键 */
	ImageButton TalkAddExp,back;
	/** 第一页表情--资源 */
	private int[] expressionImages;
	/** 第二页表情--资源 */
	private int[] expressionImages1;
	/** 第三页表情--资源 */
	private int[] expressionImages2;
	/** 第一页表情--名称 */
	private String[] expressionImageNames;
	/** 第二页表情--名称 */
	private String[] expressionImageNames1;
	/** 第三页表情--名称 */
	private String[] expressionImageNames2;

	/** 第一页 */
	private GridView gView1;

	/** 第二页 */
	private GridView gView2;

	/** 第三页 */
	private GridView gView3;

	/** 底部表情选择器 */
	List<GridView> listGrid;

	/** 表情页指示点 */
	LinearLayout linearLayout_exp;
	/**
	 * Path of the latest recording; cleared after upload, discard or cancel, and an empty value
	 * stops postAudioTalk from uploading.
	 */
	String audiofiletemppath = "";
	AudioUtils  audioUtils;
	
	
	/**
	 * Recorder state, static and so shared by every Talk instance: 0 at first, RECORD_ING while
	 * recording, RECODE_ED after stop or cancel.
	 */
	static int RECODE_STATE = 0;
	static int RECORD_ING = 1;
	static int RECODE_ED = 2;
	int AudioTime;
	/**
	 * Press start and release times in milliseconds; their difference decides both the
	 * under-one-second discard and AudioTime.
	 */
	long opentime,closetime;
	
	/**
	 * Request code for the picture picker, checked in onActivityResult.
	 */
	static int SELECTPICKTURE = 1;
	
	Handler handler;
	
	
	// 刚发送消息，刷新列表时只追加最新一条
	boolean SendMessage = false;
	
	
	/**
	 * Receives push payloads from onMessageXGOne and handles them on the looper of the thread that
	 * constructs the activity.
	 */
	private Handler mXGHandler = new Handler() {
    	 @Override
         public void handleMessage(Message msg) {
             super.handleMessage(msg);
             String s = (String) msg.obj;
             try {
            	 
			    	  JSONObject  customJson = new JSONObject(s);
			    		   
			    	  // Only a "private" payload whose from_uid is empty leads to a detail fetch
			    	  // by its id; getString throws JSONException for a missing key, which the
			    	  // catch below takes.
			    	  if(customJson.getString("type") != null && customJson.getString("type").equals("private")){
			       
						    
						        if(customJson.getString("from_uid").equals("")){
						        	
						        	if(customJson.getString("id") != null ){
						        		String id = customJson.getString("id");
						        		getPushMessage(id);
						        	}
						        }
			        	 
				          
					}	 

														
			} catch (JSONException e) {
				// A payload that is not JSON or lacks one of the keys read above ends here with a
				// stack trace and no change to the list.
				e.printStackTrace();
			}
        	
             
         }
	};
	
	/**
	 * Posts message 1 to handler, whose handleMessage runs realupdate; handler is only created in
	 * onCreate, so this must not run before that.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
		}
	};
	
	/**
	 * Fetches one message's fields by id in the background, then on the UI thread appends it
	 * through TalkList.uploadMsg and scrolls to the bottom.
	 */
	private void getPushMessage(String id){
		
		new AsyncTask<Void, Void, Map<String, String>>()    
		{    
	      		@Override    
	       protected Map<String, String> doInBackground(Void... arg0)    
	       {    
	    	  
	    	  Map<String, String> dataMap =
						Common.getDetail(ConfigUtils.baseurl
								+ "index.php?d=android&c=talk&m=p2p_detail&id=" +id);
	    	 	    	
	    	  LogHelper.e(dataMap.toString());   	  
	    	  
	    	  return dataMap;
	    	  
	       }    
	     
	      @Override
			protected void onPostExecute(Map<String, String> dic) {
				super.onPostExecute(dic);
				
			
					
				    if(dic.containsKey("uid")){
				    	// A push whose uid equals the logged-in user's is not appended here; that
				    	// user's own sends reach the list through getNewsList instead.
				    	if(!dic.get("uid").equals(app.uid)){
				    		
				    			adapter.uploadMsg(dic);
													
								if (adapter.getCount() > 0) {
									listView1.setSelection(adapter.getCount() - 1);
								}
							
				    	}
				    	
				    } 
					
					
				
			}
	  
	      }.execute(); 
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk);
		InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //强制隐藏键盘
		initView();// 初始化界面
		initviewexp(); // 初始化表情图片，和图片指引点

		initViewPager();// 数据绑定事件、实例化表情列表
		
		// handler runs realupdate for any message it gets, whatever its what value.
		handler = new Handler(){  
	        @Override  
	        public void handleMessage(Message msg) {  
	     realupdate();
	                super.handleMessage(msg);  
	        }  
	    }; 
		
		// Loads the first page, since page starts at 1 and SendMessage at false.
		getNewsList();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering only between onResume and onPause means push messages reach onMessageXGOne
		// just while this screen is in the foreground.
		XGMessageReceiver.XGOneList.add(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		XGMessageReceiver.XGOneList.remove(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initView() {
		super.initView();
		header_title.setText("聊天室");
		ImageButton header_upload = (ImageButton)findViewById(R.id.header_upload);
		header_upload.setImageResource(R.drawable.talk_host_selector);
		header_upload.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView1 = mPullRefreshListView.getRefreshableView();
		listView1.setOnItemClickListener(clickListener);
		// Pulling down loads the next, older page; pulling up (mode 2) reloads page 1.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mPullRefreshListView.getCurrentMode() == 2) {
					page = 1;
				} else {
					page++;
				}
				getNewsList();
			}
		});
		message =(EditText)findViewById(R.id.message);
		submit = (Button)findViewById(R.id.submit);
		back = (ImageButton)findViewById(R.id.goback);
		choiceAudio = (ImageButton)findViewById(R.id.talk_choice);
		
		AudioBT = (Button)findViewById(R.id.talk_audio);
		AudioBT.setOnTouchListener(onTouchListener);
		
		
		
		submit.setOnClickListener(this);
		message.setOnClickListener(this);
		back.setOnClickListener(this);
		choiceAudio.setOnClickListener(this);
		findViewById(R.id.talk_expressionbut).setOnClickListener(this);
		findViewById(R.id.talk_selectimage).setOnClickListener(this);
		
		layoutmore = (LinearLayout)findViewById(R.id.linearlayout_moreselect);
	
		if(getIntent().getStringExtra("type") != null){
			typeString = getIntent().getStringExtra("type");
		 }
		
		if(getIntent().getStringExtra("title") != null){
			header_title.setText(getIntent().getStringExtra("title"));
		 }
		
		audioUtils = new AudioUtils(Talk.this);
		
		// An empty adapter is made here and not set on the list; getNewsList replaces it and sets
		// it on listView1 once page 1 arrives.
		adapter = new TalkList(Talk.this,app);
		mProgressBar = (ProgressBar) findViewById(R.id.header_progressBar);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.message:

			// Tapping the input box scrolls the list to its last row; a null or empty data list is
			// skipped so size()-1 is never -1.
			if(adapter.datas != null && adapter.datas.size() != 0)
				listView1.setSelection(adapter.datas.size() -1);
			break;
			
		case R.id.submit:
			if (!ISLogin()) { // 先登陆，然后在进行下一步操作。
				Intent intent = new Intent(Talk.this, Login.class);
				startActivity(intent);
				return;
			}else{
	  		
	  		 postTalk();
	  		
			}
			break;
			
			
		case R.id.talk_add:

			
		
			
			// Toggles the more-options panel; either way the emoji pager and its dots are closed,
			// and opening the pager closes this panel, so at most one of the two is open.
			if (isopenmoreresid) {
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);

				

			} else {
				isopenmoreresid = true;
				layoutmore.setVisibility(View.VISIBLE);
				
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);


			}
			break;
			
			
		case R.id.talk_choice:
			// Voice mode shows the hold-to-talk button and hides the text box, add button, send
			// button and emoji pager; switching back restores the first three but does not reopen
			// the pager.
			if (ISAUDIO) {
				
				ISAUDIO = false;
				choiceAudio.setImageResource(R.drawable.audioselect);
				TalkAddExp.setVisibility(View.VISIBLE);
				submit.setVisibility(View.VISIBLE);
				editText.setVisibility(View.VISIBLE);
				
				AudioBT.setVisibility(View.GONE);
			} else {
				ISAUDIO = true;
				AudioBT.setVisibility(View.VISIBLE);
				choiceAudio.setImageResource(R.drawable.keyboardicon);
				editText.setVisibility(View.GONE);
				TalkAddExp.setVisibility(View.GONE);
				submit.setVisibility(View.GONE);
				
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
				
				
			}
			break;
			
		
		case R.id.talk_expressionbut:
			if (isopenexpression) {
				isopenexpression = false;

				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);

			} else {
				isopenexpression = true;

				viewPager.setVisibility(View.VISIBLE);
				linearLayout_exp.setVisibility(View.VISIBLE);
				
				//收起更多选项
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);

			}
			break;
			
			
		case R.id.talk_selectimage:
			
			if (!ISLogin()) { // 先登陆，然后在进行下一步操作。
				Intent intent = new Intent(Talk.this, Login.class);
				startActivity(intent);
				return;
			}
			
			// SelectPicture reports back through onActivityResult with request code
			// SELECTPICKTURE.
			Intent intent = new Intent(Talk.this, SelectPicture.class);
			startActivityForResult(intent, SELECTPICKTURE);
			break;
			
		case R.id.goback:
			finish();
			break;

		default:
			break;
		}
	}
	
	// 语音界面触摸事件
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		// Y1 and ISCANCEL are fields of the listener, so they keep their values from ACTION_DOWN
		// through the MOVE events to ACTION_UP of one press.
		int Y1;
		boolean ISCANCEL = false;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// A user who is not logged in is sent to Login once per press, and no recording
			// starts.
			if(!ISLogin()){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					Intent intent = new Intent(Talk.this,Login.class);
					startActivity(intent);
				}
				
			}else{
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
					Y1 = (int) Math.abs(event.getY());
					
					audioUtils.ShowAudiopopupWindow(header_title);
					
					AudioBT.setBackgroundResource(R.drawable.audio_open);
					
					opentime = System.currentTimeMillis();
					
					// A second DOWN while RECODE_STATE is RECORD_ING starts no new recorder,
					// though opentime above is still reset.
					if(RECODE_STATE != RECORD_ING){
						
						RECODE_STATE = RECORD_ING;
						// StartAudiorecorder returns the path of the file being recorded; the UP
						// and CANCEL branches upload or remove that file through this path.
						audiofiletemppath = AudioUtils.StartAudiorecorder();
						
						
						ISCANCEL = false;
					}
					
					break;

				case MotionEvent.ACTION_MOVE:
					
					
					
					
					if(RECODE_STATE == RECORD_ING){
						
						int Y2 = (int) Math.abs(event.getY());
						 
						// Moving more than 80 pixels vertically from the press point swaps to the
						// cancel popup and marks the press cancelled, e.g. down at 300 and now at
						// 200 gives 100; coming back within 80 swaps the popups back and clears
						// ISCANCEL.
						if(Math.abs(Y1 - Y2)> 80){
							
							
							audioUtils.DismissAudioPopupWindow();
							 
							if(!audioUtils.cancelPopupWindow.isShowing()){
								
								audioUtils.ShowCancelPopupWindow(header_title);
								
								ISCANCEL = true;
							}
						 
						}else {
							
							audioUtils.DismissCancelPopupWindow();
						
							if(!audioUtils.audioPopupWindow.isShowing()){
								
								audioUtils.ShowAudiopopupWindow(header_title);
								
								ISCANCEL = false;
							}
						
						}
						
					
					}
					
					break;
				case MotionEvent.ACTION_UP:
					
					
					// Releasing always closes both popups and stops the recorder if one was
					// running, then press length and ISCANCEL decide whether the file is discarded
					// or uploaded.
					AudioTime = 0;
					audioUtils.DismissAudioPopupWindow();
					audioUtils.DismissCancelPopupWindow();
					AudioBT.setBackgroundResource(R.drawable.audio_close);
					
					if(RECODE_STATE == RECORD_ING){
						RECODE_STATE = RECODE_ED;
						
						AudioUtils.stopAudiorecorder();
						
					}
					
					closetime = System.currentTimeMillis();
					
					//时间小于1秒，提示放弃录音
					if(closetime - opentime <1000){
						Toast.makeText(Talk.this, "录音时间小于1S，请重新录制！", Toast.LENGTH_LONG).show();
						
						// A press shorter than 1000 ms, e.g. 700 ms, deletes the file and clears
						// the path; the cancel check below is then not reached.
						File file = new File(audiofiletemppath);
						if(file.exists()){
							file.delete();
							audiofiletemppath = "";
						}
						
						
					}else if(ISCANCEL){
						toast("滑动取消录音！");
						// A press released while the cancel popup was up also deletes its file,
						// even when it lasted longer than a second.
						File file = new File(audiofiletemppath);
						if(file.exists()){
							file.delete();
							audiofiletemppath = "";
						}
					}else{
						// The duration is whole seconds. The division is done in float, so
						// Math.round rounds to the nearest second: 2900 ms gives 3.
						AudioTime = Math.round((closetime - opentime)/1000f);
						//上传录音
						postAudioTalk();
					}
					
					break;
				// A system-cancelled gesture passes the path to cancelAudiorecorder and clears it;
				// no toast is shown and nothing is uploaded.
				case MotionEvent.ACTION_CANCEL:
					audioUtils.DismissAudioPopupWindow();
					audioUtils.DismissCancelPopupWindow();
					AudioBT.setBackgroundResource(R.drawable.audio_close);
					if(RECODE_STATE == RECORD_ING){
						RECODE_STATE = RECODE_ED;
						AudioUtils.cancelAudiorecorder(audiofiletemppath);
						audiofiletemppath = "";
					}
					break;
				}
			}
			
			// Returning false lets the Button's own touch handling also see each event.
			return false;
		}
	};
	
	
	// 获取聊天列表
	public void getNewsList() {

		// After a send SendMessage forces page 1, so the reply holds the newest rows, while page
		// itself keeps the paging position.
		listurl = ConfigUtils.baseurl + "index.php?c=api&m=talk_list&page="
				+ (SendMessage ? 1 : page) + "&type=" + typeString;
		
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
			mPullRefreshListView.onRefreshComplete();
			// Offline, the raise made by a pull-down is undone so the next pull asks for the same
			// older page again; page never drops below 1 here.
			if (!SendMessage && page > 1) page--;
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			new AsyncTask<Object, Object, List<Map<String, String>>>() {

				@Override
				protected void onPreExecute() {
				
					super.onPreExecute();
					mPullRefreshListView.setRefreshing();
				}

				@Override
				protected List<Map<String, String>> doInBackground(
						Object... arg0) {
					return Common.getList(listurl);
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> result) {
					mPullRefreshListView.onRefreshComplete();
					mProgressBar.setVisibility(View.GONE);
					if (result != null) {
						// At page 1 the adapter is rebuilt from the reply and SendMessage cleared;
						// this is also the path taken after a send when the user has not paged
						// back.
						if (page == 1) {
							
							adapter = new TalkList(Talk.this,result , app);
							listView1.setAdapter(adapter);
							SendMessage = false;
							
						} else {
							// After a send while older pages are shown, the rows are kept and only
							// the last row of the page-1 reply is appended and scrolled to; with
							// no rows shown nothing is added, but the flag is still cleared.
							if (SendMessage) {
								if(adapter.datas != null && adapter.datas.size() != 0){
									adapter.datas.add(adapter.datas.size(), result.get(result.size()-1));
									
									adapter.notifyDataSetChanged();
									listView1.setSelection(adapter.datas.size() - 1);
								}
								SendMessage = false;
							}else{
								// An older page goes in front of the current rows; selecting index
								// result.size() keeps the former top row in view, e.g. 20
								// prepended rows put it at index 20.
								adapter.datas.addAll(0, result);
								adapter.notifyDataSetChanged();
								listView1.setSelection(result.size());
							}

						}

						super.onPostExecute(result);
						
					
					}
				}
			}.execute();
		}
	}
	
	
	private void realupdate() {
		
		// Polls page 1 only, whatever page the user has reached, and adds the type only when it is
		// longer than one character.
		listurl = ConfigUtils.baseurl + "index.php?c=api&m=talk_list&page="
				+ 1;
		if(typeString.length() > 1){
			listurl += "&type=" + typeString;	
		}
		
		if (app.isNetworkConnected()) {
			
			new AsyncTask<Object, Object, List<Map<String, String>>>() {

				@Override
				protected void onPreExecute() {
				
					super.onPreExecute();
				}

				@Override
				protected List<Map<String, String>> doInBackground(
						Object... arg0) {
					return Common.getList(listurl);
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> result) {
					
					if (result != null) {
						// id is that of the last row shown, 0 when the list is empty; ids must be
						// numeric strings for Integer.valueOf.
						int id = 0; 
						if(adapter.datas != null && adapter.datas.size() != 0){
							 id = Integer.valueOf(adapter.datas.get(adapter.datas.size()-1).get("id"));
						
						}
						// At page 1 the reply replaces the rows inside the existing adapter object
						// rather than building a new one.
						if (page == 1) {
							
							adapter.datas =result ;
							adapter.notifyDataSetChanged();
							
						} else {
					
							
							// Beyond page 1 only rows newer than the last shown are appended, e.g.
							// last id 105 and reply ids 100 to 110 adds 106 to 110, scrolling to
							// the bottom after each.
							for(int i=0;i<result.size();i++){
								int newid =Integer.valueOf(result.get(i).get("id"));
								
								if(newid >id){
									
									adapter.datas.add(adapter.datas.size(), result.get(i));
									adapter.notifyDataSetChanged();
									listView1.setSelection(adapter.datas.size() -1);
								}
							}
						
						}

						super.onPostExecute(result);
					}
				}
			}.execute();
		}
	}
	
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			Map<String, String> data = 
					(Map<String, String>) adapter.getItem(position);
			
			
		}
	};

	// 文本发送
	public void postTalk() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			// An empty input box sends nothing and leaves the keyboard as it is.
			if (!message.getText().toString().isEmpty()) {
				mProgressBar.setVisibility(View.VISIBLE);
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... param) {
						String url = ConfigUtils.baseurl
								+ "index.php?c=api&m=talk_save";
						// The type goes in the query string only when longer than one character,
						// as in realupdate and the other senders.
						if(typeString.length() > 1){
							url += "&type=" + typeString;	
						}
						RequestParams requestParams  = new RequestParams();

				
						// 表单数据
						requestParams.addBodyParameter("message", message.getText().toString());
						requestParams.addBodyParameter("uid", String.valueOf(app.uid));
						// audio_time sends the current AudioTime field along with the text.
						requestParams.addBodyParameter("audio_time", String.valueOf(AudioTime));
							
						if(message.getText().toString().length() > 0 ){
							
							String response = HttpUtils.httpPost(url, requestParams);
							// SendMessage is set once the POST returns, so the getNewsList called
							// from onPostExecute fetches page 1 rather than the current page.
							SendMessage = true;
							return response;
							
						}else{
							return "content_null";
						}
						
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						mProgressBar.setVisibility(View.GONE);
								
						
						// After a send, the input box is cleared and the list is fetched again.
						if (!result.equals("content_null")) {
							Map<String,Object> params = new HashMap<String,Object>();
							
							params.put("message", message.getText().toString());
							params.put("uid", app.uid);
							params.put("audio_time", AudioTime);
							
							
							audiofiletemppath = "";
					
							// The box is cleared only after the reply, so the text stays in place
							// while the POST is under way.
							message.setText("");
							getNewsList();
								
					
							
						
						}
					}

				}.execute();
				
				// The keyboard is hidden as soon as the task starts, not after the reply.
				InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //强制隐藏键盘

			}
				
		}

	}
	
	// 上传语音
	public void postAudioTalk() {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
			// No upload happens without a recorded path; the UP handler clears the path for short
			// or cancelled presses.
			if (!audiofiletemppath.toString().isEmpty()) {
				mProgressBar.setVisibility(View.VISIBLE);
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... param) {
						String url = ConfigUtils.baseurl
								+ "index.php?c=api&m=talk_save";
						
						if(typeString.length() > 1){
							url += "&type=" + typeString;	
						}
						
						RequestParams requestParams  = new RequestParams();

						
						
						// 表单数据
						requestParams.addBodyParameter("uid", String.valueOf(app.uid));
						requestParams.addBodyParameter("audio_time", String.valueOf(AudioTime));
						// 录音
						if (audiofiletemppath.length()> 4){
							
							File file = new File(audiofiletemppath);
							requestParams.addBodyParameter("audio", file);
						}

						
						
						if(!audiofiletemppath.isEmpty()){
							
							String response = HttpUtils.httpPost(url, requestParams);
							SendMessage = true;
							return response;
							
						}else{
							return "content_null";
						}
						
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						mProgressBar.setVisibility(View.GONE);
								
						
						// Once the upload gets a reply, the list is refetched.
						if (!result.equals("content_null")) {
							
							// After the reply the path and duration are cleared, so a later text
							// send reports audio_time 0.
							audiofiletemppath = "";
							AudioTime = 0;
							getNewsList();
						}
					}

				}.execute();
				
				InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //强制隐藏键盘

			}
				
		}

	}
	
	//上传图片
	public void postTalkImage(final String path) {
		if (!app.isNetworkConnected()) {
			toast("请先连接网络");
		} else {
				mProgressBar.setVisibility(View.VISIBLE);
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... param) {
						String url = ConfigUtils.baseurl
								+ "index.php?c=api&m=talk_save";
						RequestParams requestParams  = new RequestParams();
						
						if(typeString.length() > 1){
							url += "&type=" + typeString;	
						}
						
						
						// uid is sent only when a user is logged in; the picker is only opened
						// after a login check in onClick.
						if(!MyApplication.getInstance().uid.isEmpty()){
							requestParams.addBodyParameter("uid", app.uid);
						}
						
						if (path.length() > 4) {
							File file = new File(path);
							// When ImageUtils.ImageSize returns true for the file, the file that
							// ZoomImageView returns, given the same path as source and target, is
							// sent as "thumb" instead of the picked one.
							if(ImageUtils.ImageSize(file)){
								
								file = ImageUtils.ZoomImageView(path, path);
								requestParams.addBodyParameter("thumb", file);
								
							}else{
								requestParams.addBodyParameter("thumb", file);
							}
							
							// SendMessage is set only when a file is attached; otherwise the
							// refetch below loads the current page.
							SendMessage = true;
						}
						return HttpUtils.httpPost(url, requestParams);
						
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						mProgressBar.setVisibility(View.GONE);
						// The list is refetched whatever the reply, with no check for content_null
						// as the other senders make.
						getNewsList();
						
					}

				}.execute();

		}

	}
	
	
	

	
	 /** 
     * 初始化表情
     */  
	  
	private void initviewexp() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// editText is bound to the same R.id.message view as message, so emoji added here become
		// part of the text postTalk sends.
		editText = (EditText)findViewById(R.id.message);
		
		
		this.expressionImages = Expressions.expressionImgs;
		this.expressionImageNames = Expressions.expressionImgNames;
		this.expressionImages1 = Expressions.expressionImgs1;
		this.expressionImageNames1 = Expressions.expressionImgNames1;
		this.expressionImages2 = Expressions.expressionImgs2;
		this.expressionImageNames2 = Expressions.expressionImgNames2;
		

		// 表情页指示点
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		
		TalkAddExp = (ImageButton)findViewById(R.id.talk_add);
		TalkAddExp.setOnClickListener(this);
		
		linearLayout_exp = (LinearLayout)findViewById(R.id.page_select);

		// listGrid starts empty; initViewPager adds the three grids in page order and the pager
		// adapter reads it by position.
		listGrid = new ArrayList<GridView>();
	}
	
	/** 
     * 初始化表情gridview
     */  
	private void initViewPager() {

		LayoutInflater inflater = getLayoutInflater();
		// Only the first grid gets its images and click handler now; grids two and three stay
		// empty until their page is selected in GuidePageChangeListener.
		gView1 = (GridView) inflater.inflate(R.layout.talk_grid1, null);

		List<Map<String, Object>> expressList = new ArrayList<Map<String, Object>>();// 建立Map列表
		// Exactly 24 entries are read here and in onPageSelected, so each image array must hold at
		// least 24 items.
		for (int i = 0; i < 24; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", expressionImages[i]);
			expressList.add(map);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, expressList,
				R.layout.talk_gridview_image, new String[] { "image" },
				new int[] { R.id.imageView1 });
		gView1.setAdapter(simpleAdapter);// 配置适配器
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				gridviewonclickListener(expressionImages,expressionImageNames, position);
			}
		});
		listGrid.add(gView1);

		gView2 = (GridView) inflater.inflate(R.layout.talk_grid2, null);
		listGrid.add(gView2);

		gView3 = (GridView) inflater.inflate(R.layout.talk_grid3, null);

		listGrid.add(gView3);

		// The prebuilt GridViews themselves serve as page keys, so isViewFromObject is an identity
		// check and destroyItem removes the same view instantiateItem added.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return listGrid.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {

				((ViewPager) container).removeView(listGrid.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {

				((ViewPager) container).addView(listGrid.get(position));
				return listGrid.get(position);

			}
		};

		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());

	}

	/**
	 * 指引页面改监听器
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Moves the focused dot to the selected page; for pages 1 and 2 a fresh 24-item
			// adapter and click handler are built and set on every selection.
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;

			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));

				List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages1[i]);
					listItems1.add(listItem);
				}
				SimpleAdapter simpleAdapter1 = new SimpleAdapter(Talk.this, listItems1,
						R.layout.talk_gridview_image, new String[] { "image" },
						new int[] { R.id.imageView1 });
				gView2.setAdapter(simpleAdapter1);
				gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
					
						gridviewonclickListener(expressionImages1,expressionImageNames1, position);
					
						
					}
				});

				break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));

				List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages2[i]);
					listItems2.add(listItem);
				}
				SimpleAdapter simpleAdapter2 = new SimpleAdapter(Talk.this, listItems2,
						R.layout.talk_gridview_image, new String[] { "image" },
						new int[] { R.id.imageView1 });
				gView3.setAdapter(simpleAdapter2);
				gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						gridviewonclickListener(expressionImages2,expressionImageNames2, position);
					}
				});

				break;
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	

	/**
	 * Appends the tapped emoji to the input box as text with an image span over it; the bitmap
	 * index wraps by modulo but the name index does not, so position must lie inside the name
	 * array.
	 */
	private void gridviewonclickListener(int[] ImageRsourceID ,final String[] ImageRespathid,int position){
		@SuppressWarnings("deprecation")
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ImageRsourceID[position % ImageRsourceID.length]);
		ImageSpan imageSpan = new ImageSpan(Talk.this, bitmap);
		// The name loses its first and last characters and the span covers all that is left, e.g.
		// a 6-character name gives 4 characters spanned from 0 to 4; the box shows the picture
		// while its text keeps those characters.
		SpannableString spannableString = new SpannableString(ImageRespathid[position]
				.substring(1, ImageRespathid[position].length() - 1));
		spannableString.setSpan(imageSpan, 0, ImageRespathid[position].length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editText.append(spannableString);
		
	}

	public boolean ISLogin() {

		// A non-empty uid on the application singleton counts as logged in; the send button,
		// recorder and picture picker all check this.
		return !MyApplication.getInstance().uid.isEmpty();
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == SELECTPICKTURE) {
			// Result code 11 uploads the picture at the camera path and 22 the one at the pick
			// path, both built from ConfigUtils; issuccess false only shows a toast.
			if (resultCode == 11) {
				boolean issuccess = data.getBooleanExtra("issuccess", false);
				if (issuccess) {
					
					String photopath = ConfigUtils.SDcardPath+ConfigUtils.cameraimagepath;
					postTalkImage(photopath);
				}else {
					toast("拍照失败");
				}
			}

			if (resultCode == 22) {
				boolean issuccess = data.getBooleanExtra("issuccess", false);
				if (issuccess) {
					
					String aaString = ConfigUtils.SDcardPath+ConfigUtils.pickimagepath;
					postTalkImage(aaString);
				}else {
					toast("拍照失败");
				}
			}

		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	 

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听退出键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes whichever panel is open, both branches hiding both, and returns false so
			// the activity stays; only with neither panel open does Back get the default handling.
			if (isopenexpression) {
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);

			} else if (isopenmoreresid) {
				isopenmoreresid = false;
				layoutmore.setVisibility(View.GONE);
				
				isopenexpression = false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);

			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	

	
	/* 点击屏幕关闭输入键盘 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			
			// Touches that no child view consumed reach here and hide the soft keyboard before the
			// default handling.
			InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //强制隐藏键盘
		
			return super.onTouchEvent(event);
		}
	

		@Override
		public void onMessageXGOne(String text) {
					// The push text is handed to mXGHandler, so JSON parsing and the detail fetch
					// start on that handler's looper rather than in the caller.
					Message msg = new Message();
					msg.obj = text;
					mXGHandler.sendMessage(msg);
			
		}

		@Override
		public void onNotifyXGOne(String title, String text) {
			
		}
		@Override
		public void onNetChangeXGOne(boolean isNetConnected) {
			
		}
		

}
