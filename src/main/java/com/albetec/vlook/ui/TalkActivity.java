/*
 * Runs a one-to-one chat screen. It loads the conversation with the user in to_useId page by page
 * from the chat_list endpoint. It sends text, recorded voice and photos to chat_save, then appends
 * each saved message to the shared adapter and scrolls to the end. Push payloads reach
 * onMessageXGOne only while the screen is resumed; they pass through mXGHandler, and a private
 * message from the current partner triggers a chat_detail fetch for its id. The ISAUDIO,
 * isopenexpression and isopenmoreresid flags track which bottom panel is shown, and initviewexp
 * must run before initViewPager because it creates the viewPager and listGrid that initViewPager
 * fills.
 */
package com.albetec.vlook.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.albetec.vlook.ConfigUtils;
import com.albetec.vlook.MyApplication;
import com.albetec.vlook.R;
import com.albetec.vlook.adapter.TalkListAdapter;
import com.albetec.vlook.broadcast.XGMessageReceiver;
import com.albetec.vlook.pull.PullToRefreshBase;
import com.albetec.vlook.pull.PullToRefreshListView;
import com.albetec.vlook.utils.AudioUtils;
import com.albetec.vlook.utils.Common;
import com.albetec.vlook.utils.Expressions;
import com.albetec.vlook.utils.FileUtils;
import com.albetec.vlook.utils.HttpUtils;
import com.albetec.vlook.utils.ImageUtils;
import com.albetec.vlook.utils.LogHelper;
import com.albetec.vlook.utils.NetUtil;
import com.albetec.vlook.utils.ToastUtils;
import com.albetec.vlook.utilsVlook.MyJsonUtils;
import com.albetec.vlook.utilsVlook.SharePreferenceUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天界面
 */
public class TalkActivity extends BaseActivity implements XGMessageReceiver.XGOneEventHandler {
	/**
	 * Static, so the push handler and every AsyncTask reach the list through this field;
	 * getNewsList replaces it with a new instance on each first-page load, so code must read it
	 * fresh rather than keep a reference.
	 */
	public static TalkListAdapter adapter;
	private PullToRefreshListView mPullRefreshListView;// 下拉刷新列表
	private ListView listView1;// listview
	private EditText message;//发送信息内容
	private LinearLayout layoutmore;//发送如图片,照片之类的选择条
	private ImageButton choiceAudio,TalkAddExp;// 聊天内容选择：语音或文字，聊天表情
	private Button AudioBT,submit;//发送语音按钮，发送文字按钮
	private ProgressDialog progressDialog;//进度条
	private AudioUtils audioUtils;//语音工具类
	/**
	 * 聊天用户ID
	 */
	public static String to_useId = "2";
	/**
	 * Recorder state shared by the touch listener: it moves to RECORD_ING on press and to
	 * RECODE_ED on release or cancel, so a second ACTION_DOWN during a recording does not start
	 * another recorder. Being static, the value outlives this Activity instance.
	 */
	private static int RECODE_STATE = 0;// 录音的状态
	private static int RECORD_ING = 1;// 正在录音
	private static int RECODE_ED = 2;// 完成录音
	private int AudioTime;//录音时间
	/**
	 * Set on ACTION_DOWN and ACTION_UP; their difference in milliseconds decides whether a
	 * recording is too short and how many seconds are sent.
	 */
	private long opentime,closetime;//压下录音按钮,放开按钮的时间
	/**
	 * Holds the file returned by AudioUtils.StartAudiorecorder until it is uploaded or deleted; it
	 * is reset to an empty string after a discard or a successful send.
	 */
	private String audiofiletemppath = "";//录音保存路径
	private ImageButton back;
	//拍摄
	private String camerapath = "";
	private static int SELECTPICKTURE = 1;//照片选择标识
	public static final int TAKE_CAMREA = 11;
	public static final int PICK_PHOTO = 22;
	
	
	SharePreferenceUtil sharePreferenceUtil;//客户端本地数据
	final Timer timer = new Timer();
	
	/**
	 * Created as a field of the Activity, so it is bound to the main thread's looper;
	 * onMessageXGOne posts to it and the parsing and task start below then run on the UI thread.
	 */
	private Handler mXGHandler = new Handler() {//开启信鸽通道
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String message = (String) msg.obj;
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(message);
				String type = customJson.getString("type");
				// Only private messages whose sender equals the partner currently open are
				// fetched; pushes for other conversations are dropped here.
				if (type != null && type.equals("private")) {
					String to_uid = customJson.getString("from_uid");
					if (to_uid.equals(to_useId)) {
						String id = customJson.getString("id");
						if (id != null) {
							getPushMessage(id);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Fetches the full message for a pushed id in the background, appends it through the adapter
	 * and jumps to the last row so the new message is visible.
	 */
	private void getPushMessage(final String id) {//获取推送的信息
		new AsyncTask<Void, Void, Map<String, String>>() {
			@Override
			protected Map<String, String> doInBackground(Void... arg0) {
				String url = ConfigUtils.baseurl
						+ "index.php?c=chat&m=chat_detail&id=" + id;
				Map<String, String> dataMap = Common.getDetail(url);
				LogHelper.e(dataMap.toString());
				return dataMap;
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				super.onPostExecute(result);
				// Uses whatever adapter is current at completion time, which may be a newer
				// instance than the one present when the push arrived.
				adapter.upDataMessage(result);
				if (adapter.getCount() > 0) {
					listView1.setSelection(adapter.getCount() - 1);
				}
			}
		}.execute();
	}

	private String typeString = "";
	private int catid = 0;
	private ImageView page0,page1,page2;// 底部小圆圈
	/**
	 * Page index sent to chat_list: 1 means newest messages, and each pull toward older history
	 * increments it before the request.
	 */
	private int page = 1;// 消息请求页数
	private String listurl;//请求消息url
	private ViewPager viewPager;//表情页
	private EditText editText;//收字性内容
	private List<GridView> listGrid;//表情
	private GridView gView1,gView2,gView3;//gridview
	private int[] expressionImages,expressionImages1,expressionImages2;//表情资源
	private String[] expressionImageNames,expressionImageNames1,expressionImageNames2;//表情名称
	/**
	 * These two flags are kept mutually exclusive by onClick, resetBottomBar and onKeyDown:
	 * opening one panel always clears the other.
	 */
	private boolean isopenmoreresid = false;//是否打开图片选择条
	private boolean ISAUDIO = false;//是否录音
	private LinearLayout linearLayout_exp;
	private boolean isopenexpression = false;//是否打开表情

	/**
	 * 删除消息
	 * @param position
	 * @param id
	 */
	private void deleteMyMsg(final int position, final String id) {
		if (NetUtil.isNetConnected(this)) {

			final String url = ConfigUtils.baseurl
					+ "index.php?d=android&c=talk&m=p2p_delete"
					+ "&id=" + id;
			header_progreBar.setVisibility(View.VISIBLE);
			new AsyncTask<Void, Void, String>() {

				@Override
				protected void onPostExecute(String result) {
					header_progreBar.setVisibility(View.GONE);
					// A null response only hides the progress bar, with no toast.
					if (result != null) {					
						String str = "error_code";
						if (result.indexOf(str) == -1) {
							// The row is located by id instead of by the position argument, so
							// rows prepended by a paging load while the request was in flight do
							// not make it remove the wrong message. Only the first matching row is
							// removed.
							for (int i = 0; i < adapter.datas.size(); i++) {
								if (TextUtils.equals(id, adapter.datas.get(i).get("id"))) {
									adapter.removeMsg(i);
									break;
								}
							}
							Toast.makeText(TalkActivity.this, "删除成功！",
									Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(TalkActivity.this, "删除失败！",
									Toast.LENGTH_LONG).show();
						}
						super.onPostExecute(result);
					}
				}

				@Override
				protected String doInBackground(Void... params) {
					String respose = HttpUtils.getString(url);
					return respose;
				}
			}.execute();
		}
	}

	/**
	 * ListView的Item中建监听时间
	 */
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map map = (Map) adapter.getItem(position);
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The keyboard is hidden right after the layout is set, so the message field does not open
		// it when the screen appears.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_private);
		InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imeManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		sharePreferenceUtil=new SharePreferenceUtil(this,ConfigUtils.Apk);
		initView();
		initviewexp();
		initViewPager();
		
		// Both extras are required. The title overwrites the placeholder that initView sets, which
		// is why this runs after initView.
		if(getIntent().getStringExtra("title")!=null&&getIntent().getStringExtra("to_uid")!=null){
			header_title.setText(getIntent().getStringExtra("title").toString());
			to_useId=getIntent().getStringExtra("to_uid").toString();
		}else{
			// finish() does not end this method; the refresh listener and the first load below
			// still run.
			finish();
		}
		
		//上拉刷新
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// When getCurrentMode() returns 2 the list reloads from page 1; in any other mode
				// the next older page is requested.
				if (mPullRefreshListView.getCurrentMode() == 2) {
					page = 1;
					getNewsList();
				} else {
					page++;
					getNewsList();
				}
			}
		});
		getNewsList();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here and registering in onResume limits push delivery to the time the chat
		// is in the foreground.
		XGMessageReceiver.XGOneList.remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XGMessageReceiver.XGOneList.add(this);
		// Opening the conversation clears its unread counter in the local message database.
		MyApplication.getInstance().getMessageDB().clearNewCount(to_useId);
	}

	@Override
	protected void onDestroy() {
		// The shared Timer is cancelled so its thread does not outlive the Activity.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 初始化界面
	 */
	@Override
	public void initView() {
		super.initView();
		header_title.setText("聊天室");
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		listView1 = mPullRefreshListView.getRefreshableView();
		listView1.setOnItemClickListener(clickListener);
		listView1.setOnItemLongClickListener(new onItemLongClick());

		// An empty adapter is attached first so the list is valid before getNewsList returns its
		// first page and replaces it.
		adapter = new TalkListAdapter(this);
		listView1.setAdapter(adapter);
		message = (EditText) findViewById(R.id.message);
		submit = (Button) findViewById(R.id.submit);
		choiceAudio=(ImageButton) findViewById(R.id.talk_choice);
		AudioBT=(Button) findViewById(R.id.talk_audio);
		AudioBT.setOnTouchListener(onTouchListener);
		
		submit.setOnClickListener(this);
		message.setOnClickListener(this);
		choiceAudio.setOnClickListener(this);
		findViewById(R.id.talk_expressionbut).setOnClickListener(this);//选择表情
		
		findViewById(R.id.talk_selectimage_photo).setOnClickListener(this);//选择相册
		findViewById(R.id.talk_selectimage_camera).setOnClickListener(this);//拍照
		
		layoutmore = (LinearLayout) findViewById(R.id.linearlayout_moreselect);
		audioUtils = new AudioUtils(this);
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在发送");
		
	}
	 private View.OnTouchListener onTouchListener = new View.OnTouchListener(){
  	   // ISCANCEL records whether the finger was last outside the cancel band, and Y1 is the press
  	   // height used to measure the slide.
  	   boolean ISCANCEL=false;
  	   int Y1=0;//记录开始点击时y值
  		@Override
  		public boolean onTouch(View v, MotionEvent event) {
  			switch(event.getAction()){
  			case MotionEvent.ACTION_DOWN:
  				Y1=(int) Math.abs(event.getY());//记录开始点击时y值
  				// The recording popup is anchored to the header title view.
  				audioUtils.ShowAudiopopupWindow(header_title);
  				AudioBT.setBackgroundResource(R.drawable.audio_open);				
  				opentime=System.currentTimeMillis();			
  				if (RECODE_STATE != RECORD_ING) {
  					RECODE_STATE = RECORD_ING;				
  					audiofiletemppath=AudioUtils.StartAudiorecorder();
  					ISCANCEL=false;
  				}
  				break;
  			case MotionEvent.ACTION_MOVE:
  				if(RECODE_STATE == RECORD_ING){
  					int Y2=(int) Math.abs(event.getY());
  					int chabiaoY=Y1-Y2;
  					// Sliding more than 80 pixels up or down from the press point switches to the
  					// cancel popup. For example, pressing at y = 300 and moving to y = 210 gives a
  					// difference of 90, so releasing there discards the recording.
  					if(Math.abs(chabiaoY)>80){//如果当前y值与开始的y值相差超过80个像素点则取消录音
  						audioUtils.DismissAudioPopupWindow();
  						if(!audioUtils.cancelPopupWindow.isShowing()){
  							audioUtils.ShowCancelPopupWindow(header_title);
  							ISCANCEL=true;
  						}
  					}else{
  						audioUtils.DismissCancelPopupWindow();
  						if(!audioUtils.audioPopupWindow.isShowing()){
  	  						audioUtils.ShowAudiopopupWindow(header_title);
  	  						ISCANCEL=false;
  	  					}  						
  					}   					
  				}
  				break;
  			case MotionEvent.ACTION_UP:
  				// AudioTime is zeroed before the length checks so a discarded recording never
  				// carries an old duration into postAudioTalk.
  				AudioTime=0;
  				audioUtils.DismissAudioPopupWindow();
  				audioUtils.DismissCancelPopupWindow();
  				AudioBT.setBackgroundResource(R.drawable.audio_close);				
  				if (RECODE_STATE == RECORD_ING) {
  					RECODE_STATE = RECODE_ED;
  					AudioUtils.stopAudiorecorder();				
  				}
  				closetime=System.currentTimeMillis();
  				//判断时间
  				if(closetime-opentime<1000){
  					Toast.makeText(TalkActivity.this, "录音时间小于1S，请重新录制！", Toast.LENGTH_LONG).show();
  					File file = new File(audiofiletemppath);  					
  					if(file.exists()){
  						file.delete();
  						audiofiletemppath="";
  					}
  				}else if(ISCANCEL){
  					ToastUtils.show(TalkActivity.this, "滑动取消录音！", Toast.LENGTH_LONG);
  					File file = new File(audiofiletemppath);  					
  					if(file.exists()){
  						file.delete();
  						audiofiletemppath="";
  					}
  				}else{
  					//发送时间
  					AudioTime=Math.round((closetime-opentime)/1000f);
					postAudioTalk();
  				}       			
  				break;
  			case MotionEvent.ACTION_CANCEL:
  				// A cancelled gesture hides both popups and hands the file path to
  				// cancelAudiorecorder instead of uploading it.
  				audioUtils.DismissAudioPopupWindow();
  				audioUtils.DismissCancelPopupWindow();
  				AudioBT.setBackgroundResource(R.drawable.audio_close);
  				if (RECODE_STATE == RECORD_ING) {
  					RECODE_STATE = RECODE_ED;
  					AudioUtils.cancelAudiorecorder(audiofiletemppath);
  					audiofiletemppath="";
  				}
  				break;
  			}
  		
  			// Returning false lets the button's own touch handling keep running alongside this
  			// listener.
  			return false;
       }
  	   };
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submit:
			// An empty text box shows a toast and sends nothing; postTalk checks the same
			// condition again.
			if (message.getText().toString().isEmpty()) {
				ToastUtils.show(TalkActivity.this, "内容不能为空", 1);
				return;
			}
			postTalk();
			break;
		case R.id.talk_choice://选择录音界面
			// Toggles between text and voice input. Voice mode hides the text field, send button,
			// add button and the emoji pager, and shows the hold-to-talk button.
			if(ISAUDIO){
				ISAUDIO=false;
				choiceAudio.setImageResource(R.drawable.audioselect);
				TalkAddExp.setVisibility(View.VISIBLE);
				submit.setVisibility(View.VISIBLE);
				editText.setVisibility(View.VISIBLE);
				AudioBT.setVisibility(View.GONE);
			}else{
				ISAUDIO=true;
				AudioBT.setVisibility(View.VISIBLE);
				choiceAudio.setImageResource(R.drawable.keyboardicon);
				editText.setVisibility(View.GONE);
				TalkAddExp.setVisibility(View.GONE);
				submit.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			}
			break;
		case R.id.talk_expressionbut://选择表情
			// Opening the emoji pager closes the picker strip so only one panel shows at a time.
			if(isopenexpression){
				isopenexpression=false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			}else{
				isopenexpression=true;				
				viewPager.setVisibility(View.VISIBLE);
				linearLayout_exp.setVisibility(View.VISIBLE);
				isopenmoreresid=false;
				layoutmore.setVisibility(View.GONE);
			}
			break;
		case R.id.talk_selectimage_photo://相册
			// The gallery is opened only when FileUtils.SDCardExist reports storage; the result
			// arrives in onActivityResult under PICK_PHOTO.
			if(FileUtils.SDCardExist(this)){
				Intent intent=new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);				
				startActivityForResult(intent, PICK_PHOTO);
			}
			break;
		case R.id.talk_selectimage_camera://拍照
			takeCamera();
			break;
		case R.id.talk_add:
			// Both branches hide the emoji pager; the only difference is whether the picker strip
			// ends up shown or hidden.
			if(isopenmoreresid){
				isopenmoreresid=false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression=false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			}else{
				isopenmoreresid=true;				
				layoutmore.setVisibility(View.VISIBLE);
				isopenexpression=false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * 获取网络消息
	 */
	private void getNewsList() {
		if (NetUtil.isNetConnected(this)) {
			// The URL is stored in the field listurl so doInBackground reads the page number that
			// was current when this call was made.
			listurl = ConfigUtils.baseurl
					+ "index.php?c=chat&m=chat_list&from_uid="+sharePreferenceUtil.getUid()+"&to_uid="+to_useId
					+ "&page=" + page;//请求消息的url	
			header_progreBar.setVisibility(View.VISIBLE);
			new AsyncTask<Object, Object, List<Map<String, String>>>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					mPullRefreshListView.setRefreshing();
				}
				
				@Override
				protected List<Map<String, String>> doInBackground(
						Object... params) {
					String aaa = HttpUtils.getString(listurl);
					// Common.strtolist receives the raw body; onPostExecute treats a null list as
					// a load failure.
					return Common.strtolist(aaa);
				}

				@Override
				protected void onPostExecute(List<Map<String, String>> result) {
					mPullRefreshListView.onRefreshComplete();
					header_progreBar.setVisibility(View.GONE);
					if (result == null) {
						ToastUtils.showShort(TalkActivity.this, "数据加载有误，请稍候尝试！");
						return;
					}
					// Page 1 rebuilds the adapter from scratch; later pages hold older messages
					// and are inserted at index 0 so the list stays in time order.
					if (page == 1) {
						adapter = new TalkListAdapter(TalkActivity.this, result);
						listView1.setAdapter(adapter);
					} else {
						// An empty later page means there is no older history, so only a toast is
						// shown.
						if (result.isEmpty()) {
							ToastUtils.showShort(TalkActivity.this,
									"信息已经加载完毕！");
						} else {
							adapter.datas.addAll(0, result);
							adapter.notifyDataSetChanged();
						}
					}
					super.onPostExecute(result);
				}
			}.execute();
		} else {
			mPullRefreshListView.onRefreshComplete();
			// When offline, the page increment made by the refresh listener is undone so the next
			// attempt asks for the same page.
			if (page > 1) page--;
		}
	}

	/**
	 * 发信息
	 */
	private void postTalk() {
		if (NetUtil.isNetConnected(this)) {
			if (message.getText().toString().isEmpty()) {
				return;
			}
			// Open panels are collapsed before sending so the new message is not hidden behind
			// them.
			resetBottomBar();			
			header_progreBar.setVisibility(View.VISIBLE);
			// The text is captured and the box cleared before the task starts, and the send button
			// stays disabled until the response arrives, so a second tap cannot resend the same
			// text.
			final String messageString = message.getText().toString();
			message.setText("");
			submit.setEnabled(false);
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... param) {
					String url = ConfigUtils.baseurl
							+ "index.php?c=chat&m=chat_save";//提交消息的url	
					RequestParams requestParams = new RequestParams();		
					requestParams.addBodyParameter("from_uid",  sharePreferenceUtil.getUid());
					requestParams.addBodyParameter("to_uid", to_useId);
					requestParams.addBodyParameter("title", messageString);
					return HttpUtils.httpPost(url, requestParams);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					header_progreBar.setVisibility(View.GONE);
					submit.setEnabled(true);
					// MyJsonUtils.isPostSuccess decides success; on failure the cleared text is
					// not restored to the box.
					if (!MyJsonUtils.isPostSuccess(result)) {
						ToastUtils.showShort(TalkActivity.this, "发送失败");
					} else {
						// The server reply gives the saved record, and the local fields are added
						// so the adapter can draw an outgoing text row with the user's own avatar
						// and empty audio and image fields.
						Map<String, String> map = Common.str2mapstr(result);
						map.put("from_uid", sharePreferenceUtil.getUid());
						map.put("title", messageString);
						map.put("audio", "");
						map.put("audio_time", "");
						map.put("thumb", "");
						map.put("member_thumb",MyApplication.getInstance().getSpUtil().getHeadIcon());
						adapter.upDataMessage(map);
						if (adapter.getCount() > 0) {
							listView1.setSelection(adapter.getCount() - 1);
						}
						audiofiletemppath="";
					}
				}
			}.execute();
			// The keyboard is hidden as soon as the request starts, without waiting for the
			// result.
			InputMethodManager imeManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imeManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * 发语音
	 */
	private void postAudioTalk(){
		if (NetUtil.isNetConnected(this)) {
			// Returns early only when no file path is held and AudioTime is non-zero.
			if (audiofiletemppath.isEmpty()&&AudioTime!=0) {
				return;
			}
			progressDialog.show();
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... param) {
					String url = ConfigUtils.baseurl
							+ "index.php?c=chat&m=chat_save";//提交消息的url	
					RequestParams requestParams = new RequestParams();		
					requestParams.addBodyParameter("from_uid",  sharePreferenceUtil.getUid());
					requestParams.addBodyParameter("to_uid", to_useId);
					requestParams.addBodyParameter("audio_time", String.valueOf(AudioTime));
					// The audio file is attached only when the path is longer than four
					// characters; otherwise only the duration is posted.
					if (audiofiletemppath.length() > 4) {
						File file=new File(audiofiletemppath);
						requestParams.addBodyParameter("audio", file);
					}
					return HttpUtils.httpPost(url, requestParams);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					progressDialog.dismiss();					
					if (!MyJsonUtils.isPostSuccess(result)) {
						ToastUtils.showShort(TalkActivity.this, "发送失败");
					} else {
						
						Map<String, String> map = Common.str2mapstr(result);
						LogHelper.e(map.toString());
						map.put("from_uid", sharePreferenceUtil.getUid());
						// The local file path is stored as the message audio, so the new row plays
						// the file on this device.
						map.put("audio", audiofiletemppath);
						map.put("audio_time",String.valueOf(AudioTime));
						map.put("title", "");
						map.put("thumb", "");
						map.put("member_thumb",MyApplication.getInstance().getSpUtil().getHeadIcon());
						adapter.upDataMessage(map);
						if (adapter.getCount() > 0) {
							listView1.setSelection(adapter.getCount() - 1);
						}
						// The path and duration are cleared only on success; a failed upload
						// leaves them set.
						audiofiletemppath="";
						AudioTime=0;
					}					
				}
			}.execute();
		}
	}
	/**
	 * 发图片
	 */
	private void postTalkImage(final String path) {
		if (NetUtil.isNetConnected(this)) {
			// Paths that are null or shorter than eight characters are ignored with no message to
			// the user.
			if(path==null||path.length()<8){
				return;
			}
			progressDialog.show();
			resetBottomBar();
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... param) {
					String url = ConfigUtils.baseurl
							+ "index.php?c=chat&m=chat_save";//提交消息的url	
					RequestParams requestParams = new RequestParams();		
					requestParams.addBodyParameter("from_uid",  sharePreferenceUtil.getUid());
					requestParams.addBodyParameter("to_uid", to_useId);
					if (path
							.length() > 4) {
						File file = new File(path);
						// When ImageUtils.ImageSize reports a large image, the file returned by
						// ImageUtils.ZoomImageView is uploaded in place of the original.
						boolean isBigImageFile=ImageUtils.ImageSize(file);
						if(isBigImageFile){
							file=ImageUtils.ZoomImageView(path, path);
							requestParams.addBodyParameter("thumb", file);
						}else{
							requestParams.addBodyParameter("thumb", file);
						}
						
					}
					return HttpUtils.httpPost(url, requestParams);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					progressDialog.dismiss();
					// This method checks the response itself: a null body means a network error,
					// and any body containing "error_code" counts as a failed send.
					if(result==null){
						ToastUtils.showShort(TalkActivity.this, "网络错误,请稍候尝试!");
					}else if (result
							.contains("error_code")) {
						ToastUtils.showShort(TalkActivity.this, "发送失败");
					} else {
						LogHelper.e(result);
						Map<String, String> map = Common.str2mapstr(result);
						LogHelper.e(map.toString());
						map.put("from_uid", sharePreferenceUtil.getUid());
						map.put("audio", "");
						map.put("audio_time", "");
						map.put("title", "");
						// The image URL for the new row is taken from the "content" field of the
						// server reply.
						map.put("thumb", map.get("content").toString());
						map.put("member_thumb",MyApplication.getInstance().getSpUtil().getHeadIcon());
						adapter.upDataMessage(map);
						if (adapter.getCount() > 0) {
							listView1.setSelection(adapter.getCount() - 1);
						}
					}
				}
			}.execute();
		}
	}
	/**
	 * 关闭底部图片和表情
	 */
	private void resetBottomBar(){
		// Collapses whichever panel is open. Both branches close both panels, so the result is the
		// same whichever flag was set.
		if(isopenexpression){
			isopenmoreresid=false;
			layoutmore.setVisibility(View.GONE);
			isopenexpression=false;
			viewPager.setVisibility(View.GONE);
			linearLayout_exp.setVisibility(View.GONE);
		}else if(isopenmoreresid){
			isopenmoreresid=false;
			layoutmore.setVisibility(View.GONE);
			isopenexpression=false;
			viewPager.setVisibility(View.GONE);
			linearLayout_exp.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化表情资源
	 */
	private void initviewexp(){
		viewPager=(ViewPager) findViewById(R.id.viewpager);
		// Looks up the same view as the message field; emoji spans appended here go into the text
		// that postTalk sends.
		editText=(EditText) findViewById(R.id.message);
		expressionImages=Expressions.expressionImgs;
		expressionImageNames=Expressions.expressionImgNames;
		expressionImages1=Expressions.expressionImgs1;
		expressionImageNames1=Expressions.expressionImgNames1;
		expressionImages2=Expressions.expressionImgs2;
		expressionImageNames2=Expressions.expressionImgNames2;
		page0=(ImageView) findViewById(R.id.page0_select);
		page1=(ImageView) findViewById(R.id.page1_select);
		page2=(ImageView) findViewById(R.id.page2_select);
		
		// The add button is wired here instead of in initView, so onClick depends on this method
		// having run.
		TalkAddExp=(ImageButton) findViewById(R.id.talk_add);
		TalkAddExp.setOnClickListener(this);
		linearLayout_exp=(LinearLayout) findViewById(R.id.page_select);
		// Filled by initViewPager; the PagerAdapter there serves its pages straight from this
		// list.
		listGrid = new ArrayList<GridView>();
	}
	/**
	 * 显示表情界面
	 */
	private void initViewPager() {
		
		
		LayoutInflater inflater = getLayoutInflater();
		gView1 = (GridView)inflater.inflate(R.layout.talk_grid1, null);

        
        // 生成24个表情的gridview
        /* 新建一个List集合，准备存入gridview的Item项 */
	    List<Map<String, Object>> list = new
	    		ArrayList<Map<String, Object>>();
	    // Each grid holds exactly 24 emoji, so every expression array read here needs at least 24
	    // entries.
	    for (int i = 0; i < 24; i++) {
	    	 /* Map对应着Item上的ImageView的内容 */
	         Map<String, Object> map = new HashMap<String, Object>();
	         map.put("image", expressionImages[i]);
	         list.add(map);
	    }
	    SimpleAdapter sim_adapter = new SimpleAdapter(this, list,
	                                    R.layout.talk_gridview_image, new String[] { "image" },
	                                    new int[] { R.id.imageView1 });
	         gView1.setAdapter(sim_adapter);
	    
	    
	    gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				gridviewonclickListener(expressionImages, expressionImageNames, position);
			}
	    });
	    listGrid.add(gView1);

        // The second and third grids start with no items; they get an adapter only when their page
        // is selected in GuidePageChangeListener.
        gView2 = (GridView)inflater.inflate(R.layout.talk_grid2, null);
        listGrid.add(gView2);
        
        gView3 = (GridView)inflater.inflate(R.layout.talk_grid3, null);
        listGrid.add(gView3);
        
        // 每个页面的view数据
        PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages are the GridView objects themselves, so a page view and its key are the
				// same object.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return listGrid.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView((View)listGrid.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(listGrid.get(position));
				return listGrid.get(position);
			}
			
		};

		viewPager.setAdapter(mPagerAdapter);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    
	}
	
	/**
	 * 当页面切换时
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		// 当页面在滑动的时候会调用此方法，在滑动被停止之前，此方法回一直被调用。其中第一个参数是当前页面，第二个参数是当前页面偏移的百分比，第三个参数是当前页面偏移的像素位置。
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 当页面已经选择后，此方法会发调用，其中参数position是当前选择的页面。
		@Override
		public void onPageSelected(int arg0) {
			// Moves the focused dot to the selected page. Pages 1 and 2 also build a new 24-item
			// adapter and click listener for their grid on every selection, so their content comes
			// from expressionImages1 and expressionImages2.
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				// 生成24个表情的gridview
		        /* 新建一个List集合，准备存入gridview的Item项 */
			    List<Map<String, Object>> list1 = new
			    		ArrayList<Map<String, Object>>();
			    for (int i = 0; i < 24; i++) {
			    	 /* Map对应着Item上的ImageView的内容 */
			         Map<String, Object> map1 = new HashMap<String, Object>();
			         map1.put("image", expressionImages1[i]);
			         list1.add(map1);
			    }
			    SimpleAdapter sim_adapter1 = new SimpleAdapter(TalkActivity.this, list1,
			                                    R.layout.talk_gridview_image, new String[] { "image" },
			                                    new int[] { R.id.imageView1 });
			         gView2.setAdapter(sim_adapter1);
			         gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			 			@Override
			 			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			 					long arg3) {
			 				gridviewonclickListener(expressionImages1, expressionImageNames1, position);
			 			}
			 	    });
				break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
				// 生成24个表情的gridview
		        /* 新建一个List集合，准备存入gridview的Item项 */
			    List<Map<String, Object>> list2 = new
			    		ArrayList<Map<String, Object>>();
			    for (int i = 0; i < 24; i++) {
			    	 /* Map对应着Item上的ImageView的内容 */
			         Map<String, Object> map2 = new HashMap<String, Object>();
			         map2.put("image", expressionImages2[i]);
			         list2.add(map2);
			    }
			    SimpleAdapter sim_adapter2 = new SimpleAdapter(TalkActivity.this, list2,
			                                    R.layout.talk_gridview_image, new String[] { "image" },
			                                    new int[] { R.id.imageView1 });
			         gView3.setAdapter(sim_adapter2);
			         gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			 			@Override
			 			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			 					long arg3) {
			 				gridviewonclickListener(expressionImages2, expressionImageNames2, position);
			 			}
			 	    });
				break;
			}

		}

		// 当滑动状态改变时会调用此方法
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
	/**
	 * 对表情监听，并添加到EditText中
	 * @param imageRID
	 * @param imagename
	 * @param position
	 */
	private void gridviewonclickListener(int[] imageRID,String[] imagename, int position){
		// The modulo keeps the drawable index inside the image array; the name index is used as
		// given, so both arrays need matching lengths.
		Bitmap bitmap=BitmapFactory.decodeResource(this.getResources(), imageRID[position % imageRID.length]);
		ImageSpan imageSpan = new ImageSpan(this,bitmap);
		// The first and last characters of the emoji name are dropped and the span covers the
		// rest. For a name of 6 characters, the text is characters 1 to 4, and the span runs from
		// 0 to 4, which is its full length.
		String str = imagename[position].substring(1, imagename[position].length()-1);
		SpannableString spannableString = new SpannableString(str); //得到要显示图片的表情
		spannableString.setSpan(imageSpan, 0, imagename[position].length()-2,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);			
		// The text behind the image is what is sent, since postTalk reads the plain string from
		// the message field.
		editText.append(spannableString);
	}
	/**
	 * 打开拍照
	 */
	private void takeCamera(){
		// 如果外存不存在，退出
		   if( !Environment.getExternalStorageState().equals(
		     Environment.MEDIA_MOUNTED)){
		    Log.v("TestFile",
		      "内存卡不存在，请检查内存卡 ！");
			}else{
			 // Photos go into DCIM/Camera on external storage, and the folder is created when it
			 // is missing.
			 String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";
			  File file = new File(filePath);
			  if (!file.exists()){
			   file.mkdirs();
			  }
			// A millisecond timestamp gives each capture its own file name.
			camerapath=filePath+System.currentTimeMillis()+".jpg";
			// 指定照片的输出路径
		   Uri uri = Uri.fromFile(new File(camerapath));
		   Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		   // 根据Uri来存储照片
		   intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		   startActivityForResult(intent, TAKE_CAMREA);
		   
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The two request codes are checked independently; a cancelled capture or pick sends
		// nothing.
		if (requestCode == TAKE_CAMREA
				&& resultCode == android.app.Activity.RESULT_OK) {
			// Uses the path chosen in takeCamera, since the result intent need not carry the image
			// when EXTRA_OUTPUT was set.
			if (!camerapath.isEmpty()) {
				postTalkImage(camerapath);
			} else {
				// 如果没有内容回传
				ToastUtils.show(this, "拍照失败", 1);
			}
		}
		if (requestCode == PICK_PHOTO//从相册获得图片
				&& resultCode == android.app.Activity.RESULT_OK) {
			dopickphoto(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back first closes an open emoji or picker panel and returns false without calling
			// super, so the Activity stays open; only a press with no panel open reaches the
			// default handling.
			if(isopenexpression){
				isopenmoreresid=false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression=false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
				result = false;
			}else if(isopenmoreresid){
				isopenmoreresid=false;
				layoutmore.setVisibility(View.GONE);
				isopenexpression=false;
				viewPager.setVisibility(View.GONE);
				linearLayout_exp.setVisibility(View.GONE);
				result = false;
			}
			else{
				result = super.onKeyDown(keyCode, event);
			}
		}else{
			result=super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Turns a gallery result into a file path by querying the MediaStore DATA column of the
	 * returned URI, and then uploads it through postTalkImage.
	 */
	private void dopickphoto(Intent data){
	     if(data==null){
	    	 Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
	     }
	     else{
	    	Uri photoUri = data.getData();
	    		if(photoUri == null ){
	    			Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
	    	      }else{
	    	    	  String[] pojo = {MediaStore.Images.Media.DATA};
	    	    	  
	    	    	  Cursor cursor = getContentResolver().query(photoUri, pojo, null, null,null);
	    	    	  String picPath=null;
	    	    	  if(cursor!=null){
	    	    		  int columnIndex = cursor.getColumnIndex(pojo[0]);
	    	              // The path stays null when the provider has no DATA column or returns no
	    	              // rows, and that leads to the "wrong file" toast.
	    	              if(columnIndex>=0&&cursor.moveToFirst()){
	    	            	  picPath=cursor.getString(columnIndex);
	    	              }
	    	              cursor.close();
	    	    	  }	    	         
	    	          if(picPath!=null){
	    	        	  postTalkImage(picPath);
	    	        	  
	    	          }else{
	    	        	  Toast.makeText(this, "选择文件不正确", Toast.LENGTH_LONG).show();
	    	          }
	    	      }
	      }
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes hide the soft keyboard.
		InputMethodManager imeManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imeManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onMessageXGOne(String xg) {//信鸽消息处理
		// Hands the payload to mXGHandler so parsing and the fetch run on the main thread.
		Message msg = new Message();
		msg.obj = xg;
		mXGHandler.sendMessage(msg);		
	}

	@Override
	public void onNotifyXGOne(String title, String content) {
	}

	@Override
	public void onNetChangeXGOne(boolean connected) {
	}
	/**
	 * 举报聊天信息
	 * 
	 * @param dataMap
	 */
	public void reportMessageText(Map<String, String> dataMap) {
		// Opens the report screen with the message id, sender, text and the partner name from the
		// header. reportType is fixed to "1".
		Intent intent = new Intent(this, TrafficTextReport.class);
		intent.putExtra("report_id", dataMap.get("id"));
		intent.putExtra("report_uid", dataMap.get("from_uid"));
		intent.putExtra("report_title", dataMap.get("title"));
		intent.putExtra("reportType", "1");
		intent.putExtra("report_nickname", header_title.getText());
		startActivity(intent);
	}
	private class onItemLongClick implements AdapterView.OnItemLongClickListener {
		private AlertDialog.Builder builder;
		int pos;

		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View v,
				int position, long arg3) {
			// The builder and its confirm listener are created on the first long press only and
			// reused after that; pos is a field, so the dialog deletes the row long-pressed most
			// recently.
			final Map<String, String> dataMap = (Map<String, String>) ((Adapter) adapterView.getAdapter()).getItem(position);
			pos = position;
			// 不能删除别人的信息,只能删除自己的
			if (dataMap.get("from_uid").equals(MyApplication.getInstance().getSpUtil().getUid())) {
				if (builder == null) {
					builder = new AlertDialog.Builder(TalkActivity.this);
					builder.setTitle("删除");
					builder.setMessage("是否要清除这条聊天信息？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The id is read again from the current adapter at confirm
									// time, using the position saved from the latest long press.
									String id = ((Map<String, String>) adapter.getItem(pos)).get("id");
									deleteMyMsg(pos, id);
								}
							});

					builder.setNegativeButton("取消", null);
				}
				builder.show();
			}
			// Returning false leaves the long press unconsumed, so the list's default long-click
			// handling still runs.
			return false;
		}

	}
}
